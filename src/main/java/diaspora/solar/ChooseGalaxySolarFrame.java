/*
 * Lets the player inspect a solar system during new-game setup and accept it as the arrival
 * system. init wires the canvas, a reachability label, an Accept button and a vertical toolbar;
 * each setSolarModel call refreshes the canvas and sets the Accept button and label from
 * isStarterSystem. Selecting a pickable on the canvas rebuilds the toolbar from that object's
 * solar actions. Accepting, after a confirmation prompt, opens a modal NewGameInitializationDialog
 * for the current model. init must run before the frame is used, because the constructor only
 * creates the components.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ChooseGalaxySolarFrame extends SolarFrame {
	private SolarCanvas solarCanvas;

	private SolarModel solarModel;

	private final JToolBar toolbar;

	/**
	 * Buttons currently shown in the toolbar, kept so the next selection can detach their actions
	 * before they are replaced.
	 */
	private final LinkedList<JButton> toolbarButtons;

	private final JLabel reachability;
	private final JButton accept;

	private DiasporaContext context;

	private static final Color REACHABLE_COLOR = new Color(30, 150, 30);

	private static final Color UNREACHABLE_COLOR = new Color(200, 30, 30);

	public ChooseGalaxySolarFrame() {
		super("System");

		solarCanvas = new SolarCanvas();

		toolbar = new JToolBar(SwingConstants.VERTICAL);
		toolbarButtons = new LinkedList<JButton>();

		reachability = new JLabel("Unreachable system");
		accept = new JButton("Accept");

		this.setIconImage(IconLoader.getImage("diaspora/icons/dias_moon_full.png"));

	}

	/**
	 * Builds the frame's components.
	 * 
	 * @param context
	 *            global context
	 */
	public void init(DiasporaContext context) {
		this.setLayout(new BorderLayout());

		this.context = context;

		solarCanvas.init(context);
		solarCanvas.setPreferredSize(new Dimension(800, 400));

		JPanel buttons = new JPanel(new FlowLayout());
		accept.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Repeats the enabled-state rule, so a missing or non-starter model can never open
				// the new-game dialog even if this listener is triggered.
				if (solarModel == null || !solarModel.isStarterSystem())
					return;

				if (JOptionPane.showConfirmDialog(ChooseGalaxySolarFrame.this, "Target arrival in this system?",
						"Confirm acceptance", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

					JDialog dialog = new NewGameInitializationDialog(ChooseGalaxySolarFrame.this, context, solarModel);
					dialog.pack();
					dialog.setVisible(true);
				}
			}
		});
		// Starts disabled; only setSolarModel with a starter system enables it.
		accept.setEnabled(false);
		buttons.add(accept);

		JPanel north = new JPanel();
		north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));

		JPanel label = new JPanel(new FlowLayout());
		label.add(reachability);

		north.add(label);
		north.add(buttons);

		add(north, BorderLayout.NORTH);

		label = new JPanel(new FlowLayout());

		add(solarCanvas, BorderLayout.CENTER);

		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(1400, 800));
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		solarCanvas.setSolarSelectionCallback(new SolarCanvas.SolarSelectionCallback() {
			@Override
			public void select(Pickable pickable) {
				// Old buttons get setAction(null) so each is detached from its ToolAction before
				// the list is cleared and new buttons are built.
				toolbar.removeAll();

				for (Iterator<JButton> ib = toolbarButtons.iterator(); ib.hasNext();) {
					JButton b = ib.next();
					b.setAction(null);
				}
				toolbarButtons.clear();

				// Only Commandable selections get buttons; a null or other selection leaves the
				// toolbar empty.
				if (pickable != null && pickable instanceof Commandable) {
					Commandable cmdable = (Commandable) pickable;
					ToolAction[] actions = cmdable.getSolarActions();

					for (ToolAction a : actions) {
						JButton b = new JButton(a);
						toolbarButtons.add(b);

						toolbar.add(b);
					}
				}
				// The toolbar's children changed after layout, so it needs revalidate and repaint
				// to show the new buttons.
				toolbar.revalidate();
				toolbar.repaint();
			}
		});

		// pack sizes the frame from the preferred sizes set above, giving 1400x800 with an 800x400
		// canvas.
		this.pack();
	}

	@Override
	public void setSolarModel(SolarModel solarModel) {
		this.solarModel = solarModel;

		this.solarCanvas.setSolarModel(this.solarModel);
		// Only this variant resets the canvas view; the two-argument variant keeps it and passes
		// the new selection instead.
		this.solarCanvas.resetView();

		accept.setEnabled(solarModel.isStarterSystem());

		// Label text and colour come from the same flag as the Accept button, so they always
		// agree: a starter system shows green text and an enabled button.
		reachability.setText(solarModel.isStarterSystem() ? "system is reachable" : "system is unreachable");
		reachability.setForeground(solarModel.isStarterSystem() ? REACHABLE_COLOR : UNREACHABLE_COLOR);
	}

	@Override
	public void setSolarModel(SolarModel solarModel, SolarObject newSelectedObject) {
		this.solarModel = solarModel;

		this.solarCanvas.setSolarModel(this.solarModel, newSelectedObject);

		if (this.solarModel != null) {
			this.setTitle(solarModel.getName());

		}

		accept.setEnabled(solarModel.isStarterSystem());

		reachability.setText(solarModel.isStarterSystem() ? "system is reachable" : "system is unreachable");
		reachability.setForeground(solarModel.isStarterSystem() ? REACHABLE_COLOR : UNREACHABLE_COLOR);
	}

	/**
	 * Looks up the resource through this class's class loader and returns null, not an empty icon,
	 * when it is not found.
	 */
	public static ImageIcon getIcon(String resource) {
		ClassLoader cldr = ChooseGalaxySolarFrame.class.getClassLoader();
		URL imageURL = cldr.getResource(resource);

		if (imageURL == null)
			return null;

		return new ImageIcon(imageURL);
	}

	@Override
	public void select(Pickable p) {
		solarCanvas.select(p);
	}

	@Override
	public void watch(SolarObject o) {
		// Uses an identity comparison, so the model is replaced only when the object belongs to a
		// different system; then the frame is shown, raised and told to watch the object.
		if (o.getSolarModel() != solarModel) {
			this.setSolarModel(o.getSolarModel());
		}

		this.setVisible(true);
		this.toFront();
		solarCanvas.watch(o);
	}

	@Override
	public void queryAction(Pickable p, String[] possiblePoses, int activator, SolarPointAction[] pointActions,
			SolarObjectAction[] objectActions) {
	}
}
