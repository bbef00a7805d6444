/*
 * Builds a Swing frame around a WorldCanvas, with a Save button that writes the current world
 * model as a bitmap file. An Elevation check box switches the model between an elevation palette
 * and a greyscale palette. init lays out the components and restores saved state; setWorldModel
 * then supplies a model, which the frame initialises, colours with the current palette and passes
 * to the canvas. The last save directory and the frame's size and location are kept in user
 * Preferences and read back on the next init.
 */
package diaspora.world;

import diaspora.DiasporaContext;
import diaspora.Utilities;
import diaspora.bitmap.Bitmap;
import diaspora.world.palette.ElevationPalette;
import diaspora.world.palette.GreyscalePalette;
import diaspora.world.palette.Palette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Displays the in-game world map through a world canvas object
 */
public class GameWorldFrame extends WorldFrame {
	
	private static final Palette ELEVATION_PALETTE = new ElevationPalette();
	private static final Palette GREYSCALE_PALETTE = new GreyscalePalette();

	private WorldModel worldModel;
	private WorldCanvas worldCanvas = new WorldCanvas();
	/**
	 * Starts as elevation to match the check box, which init creates already selected;
	 * setWorldModel applies it to each new model.
	 */
	private Palette currentPalette = ELEVATION_PALETTE;
	/**
	 * Stays null until a directory is stored; JFileChooser treats a null directory as the user's
	 * default directory.
	 */
	private File saveDirectory = null; //current save directory

	public GameWorldFrame() {
		super("Diaspora World Frame");		
	}
	
	public void init(DiasporaContext context) {
		this.saveDirectory = this.restoreSaveDirectory();
		
		setLayout(new BorderLayout());
		
		//center/view panel instance 
		worldCanvas.setPreferredSize(new Dimension(800, 400));
		add(worldCanvas, BorderLayout.CENTER);
		
		//bottom panel
		JPanel bottomPanel = new JPanel(new FlowLayout());
		add(bottomPanel, BorderLayout.SOUTH);
		JButton saveButton = new JButton("Save");
		bottomPanel.add(saveButton);

		//save bitmap button
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saving does nothing until a world model has been set.
				if (worldModel == null) {
					return;
				}
				JFileChooser fc = new JFileChooser(saveDirectory);
				int ret = fc.showSaveDialog(GameWorldFrame.this);
				if (ret == JFileChooser.APPROVE_OPTION) {
					Bitmap b = worldModel.getAsBitmap();
					File file = fc.getSelectedFile();
					try {
						BufferedOutputStream m = new BufferedOutputStream(new FileOutputStream(file));
						b.write(m);
						m.close();
						// The directory is remembered only after a successful write, so a failed
						// save keeps the previous choice.
						storeSaveDirectory(fc.getCurrentDirectory());
					} catch (IOException e1) {
						JOptionPane.showMessageDialog(GameWorldFrame.this, 
								e1.getMessage(), 
								"Error saving", JOptionPane.ERROR_MESSAGE);
						
					}
				}
			}
		});
		
		//north panel
		JPanel northPanel = new JPanel(new FlowLayout());
		final JCheckBox cbElevation = new JCheckBox("Elevation", true);
		northPanel.add(cbElevation);
		add(northPanel, BorderLayout.NORTH);
		
		cbElevation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (cbElevation.isSelected()) {
					currentPalette = ELEVATION_PALETTE;
				} else {
					currentPalette = GREYSCALE_PALETTE;
				}
				// A palette change affects every pixel, so the whole background is redrawn, not
				// just the foreground.
				worldModel.setPalette(currentPalette);
				worldCanvas.redrawAll();
				worldCanvas.repaint();
			}
		});
		
		// Hiding instead of disposing keeps the frame and its components ready to be shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		//preference management
		this.recover();
	}

	@Override
	public void setWorldModel(WorldModel worldModel) {
		// The previous model is disposed before it is replaced; the new one is initialised and
		// given the current palette before the canvas starts drawing it.
		if (this.worldModel != null) {
			this.worldModel.dispose();
		}
		this.worldModel = worldModel;
		this.worldModel.init();
		this.worldModel.setPalette(this.currentPalette);
		this.worldCanvas.setWorldModel(worldModel);
	}

	private final void storeSaveDirectory(File saveDirectory) {
		this.saveDirectory = saveDirectory;
		getUserPrefs().put("saveDirectory", saveDirectory.getAbsolutePath());
	}
	
	private final File restoreSaveDirectory() {
		String s = getUserPrefs().get("saveDirectory", null);
		return s == null ? null : new File(s);
	}
	
	/**
	 * The listeners are registered before the saved size is applied, and each move, resize or
	 * window-state change writes the current size and location back.
	 */
	private final void recover() {
		//Listen for frame size changes and persist them
		this.addComponentListener(new ComponentListener() {
			@Override
			public void componentHidden(ComponentEvent arg0) {}

			@Override
			public void componentMoved(ComponentEvent arg0) {
				persist();
			}

			@Override
			public void componentResized(ComponentEvent arg0) {
				persist();
			}

			@Override
			public void componentShown(ComponentEvent arg0) {}
		});
		
		this.addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent arg0) {
				persist();
			}
		});
		
		//recover frame state
		Preferences prefs = getUserPrefs();
		Dimension dimension = (Dimension) Utilities.recoverEncodedObject(prefs, "jframe.size");
		// With no stored size the frame is packed to its preferred size, built from the 800 by 400
		// canvas and the two button panels.
		if (dimension != null) {
			this.setSize(dimension);
		} else {
			this.pack();
		}
		Point pt = (Point) Utilities.recoverEncodedObject(prefs, "jframe.location");
		if (pt != null) {
			this.setLocation(pt);
		}
	}
	
	/**
	 * Every instance shares this one per-package node, so keys such as saveDirectory and
	 * jframe.size are shared across all frames for the user.
	 */
	protected static Preferences getUserPrefs() {
		// preferences node used to persist and restore the frame state
		return Preferences.userNodeForPackage(GameWorldFrame.class);
	}
	
	protected void persist() {
		Preferences prefs = getUserPrefs();
		// Stored as strings from Utilities.xmlEncode under the same keys that recover reads.
		prefs.put("jframe.size", Utilities.xmlEncode(getSize()));
		prefs.put("jframe.location", Utilities.xmlEncode(getLocation()));
	}
}
