/*
 * Builds a window for an InfoGenerator with three parts: a name header that may carry a rename
 * button, one tab per InfoPanel, and, when the generator's source is Commandable, a vertical
 * toolbar of that source's info actions. The frame registers itself as the generator's history
 * listener so the header label is refreshed on the Swing event thread. Frame size is saved to user
 * preferences on every resize or window-state change and restored when the frame is built. Closing
 * the window disposes the panels and detaches actions from the toolbar buttons, and visibility
 * changes are forwarded to every panel.
 */
package diaspora.info;

import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.swing.HistoryItem;
import diaspora.swing.HistoryItemListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implements a tabbed-panel info display. Uses an InfoGenerator to load 
 * the tabs, and if the generator supports Commandable, also adds info toolbar
 * items.
 * 
 */
public class InfoFrame extends JFrame implements HistoryItemListener
{
	private final InfoGenerator generator;
	/**
	 * Null when the source is not Commandable; the close handler checks for this.
	 */
	private final JButton[] toolButtons;
	
	/**
	 * Fetched once; tabs are added in this list's order, so a tab index is also a list index,
	 * which selectTab relies on.
	 */
	private final List<InfoPanel> panels;
	private final JTabbedPane tabbed = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
    private final JLabel nameLabel = new JLabel();
    private final JButton editName = new JButton(IconLoader.getIcon("diaspora/icons/dias_page_edit.png"));

	public InfoFrame(final InfoGenerator generator, final String title)
	{
		this(generator, title, null);
	}
	
	public InfoFrame(final InfoGenerator generator, final String title, final Image logo)
	{		
		super(title);
		this.generator = generator;
		this.panels = generator.getPanels();
		
		setLayout(new BorderLayout());
		
        final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        nameLabel.setText(generator.getName());
        nameLabel.setFont(nameLabel.getFont().deriveFont(16f));
        namePanel.add(nameLabel);
        
        // The rename button exists only if the name was editable at construction; the click
        // handler checks again because editability can change later.
        if (generator.isNameEditable())
        {
            editName.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (generator != null && generator.isNameEditable())
                    {
                        String name = JOptionPane.showInputDialog(
                                InfoFrame.this,
                                "Enter new name", generator.getName());
                        // A cancelled dialog gives null, and input that trims to empty (such as "
                        // ") leaves the name unchanged; the label is not set here but only through
                        // historyItemUpdated.
                        if (name != null)
                        {
                            name = name.trim();
                            if (name.length() > 0)
                            {
                                generator.setName(name);
                            }
                        }
                    }
                }
            });
            editName.setToolTipText("Edit name");
            namePanel.add(editName);
        }
        
        add(namePanel, BorderLayout.NORTH);
        
		for (final InfoPanel panel : panels)
		{
			tabbed.add(panel);
			// The custom tab component replaces the default title, and selectTab matches on this
			// component's name.
			tabbed.setTabComponentAt(tabbed.getTabCount() - 1, panel.getTabComponent());
		}
		
		add(tabbed, BorderLayout.CENTER);
		
		final Object source = generator.getSource();
		if (source instanceof Commandable)
		{
			final Commandable commandable = (Commandable)(source);
			
			final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
			
			toolBar.setFloatable(false);
			
			final ToolAction[] toolActions = commandable.getInfoActions();
			
			toolButtons = new JButton[toolActions.length];
			
			for (int tbi = 0; tbi < toolActions.length; tbi++)
			{
				toolButtons[tbi] = new JButton(toolActions[tbi]);
				toolBar.add(toolButtons[tbi]);
			}
			
			add(toolBar, BorderLayout.EAST);
		}
		else
		{
			toolButtons = null;
		}
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(final WindowEvent e)
			{
				for (final InfoPanel infoPanel : panels)
				{
					infoPanel.dispose();
				}
				
				if (toolButtons != null)
				{
					for (final JButton button : toolButtons)
					{
						// Clearing the action unbinds the button from its ToolAction once the
						// window is closed.
						button.setAction(null);
					}
				}
			}
		});
		// DISPOSE_ON_CLOSE makes closing run the dispose override and then the windowClosed
		// handler above.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		recover();
		
		if (logo != null)
		{
			setIconImage(logo);
		}
		
		// Set after recover(), so a smaller stored or fallback size, such as 600x400, is enlarged
		// to 800x600 by Window.setMinimumSize.
		setMinimumSize(new Dimension(800, 600));
		
		// Registered last; dispose() removes it again.
		generator.addHistoryItemListener(this);
	}
	
	/**
	 * Runs later on the event thread. A null tabName does nothing, and a name matching no tab
	 * component selects nothing. toSelect is passed only to the matched panel, found by the same
	 * index because tab order equals panel order.
	 */
	public void selectTab(final String tabName, final Object toSelect)
	{
		if (tabName != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (int p = 0; p < tabbed.getTabCount(); p++)
					{
						if (tabName.equals(tabbed.getTabComponentAt(p).getName()))
						{
							tabbed.setSelectedIndex(p);
							
							if (toSelect != null)
							{
								panels.get(p).select(toSelect);
							}
							break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Installs listeners that save the size on every resize or state change, then restores the
	 * size stored under "jframe.size", or 600x400 when nothing is stored.
	 */
	private final void recover()
	{
		addComponentListener(new ComponentListener()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{
				persist();
			}
			
			@Override
			public void componentMoved(final ComponentEvent e)
			{
			}
			
			@Override
			public void componentShown(final ComponentEvent e)
			{
			}
			
			@Override
			public void componentHidden(final ComponentEvent e)
			{
			}
		});
		
		addWindowStateListener(new WindowStateListener()
		{
			@Override
			public void windowStateChanged(final WindowEvent e)
			{
				persist();
			}
		});
		
		final Preferences preferences = getUserPrefs();
		
		final Dimension recoveredDimension = (Dimension)(Utilities.recoverEncodedObject(preferences, "jframe.size"));
		if (recoveredDimension != null)
		{
			setSize(recoveredDimension);
		}
		else
		{
			setSize(new Dimension(600, 400));
		}
	}
	
	/**
	 * One node per package, so every InfoFrame shares a single stored size.
	 */
	protected static Preferences getUserPrefs()
	{
		return Preferences.userNodeForPackage(InfoFrame.class);
	}
	
	protected void persist()
	{
		// Writes the XML-encoded current size under the key that recover() reads back.
		getUserPrefs().put("jframe.size", Utilities.xmlEncode(getSize()));
	}
	
	/**
	 * Hides the frame first so the panels get setParentFrameVisible(false), then unregisters from
	 * the generator before disposing.
	 */
	public void dispose()
	{
		setVisible(false);
		
		generator.removeHistoryItemListener(this);
		
		super.dispose();
	}
	
	public void setVisible(final boolean value)
	{
		super.setVisible(value);
		
		for (final InfoPanel infoPanel : panels)
		{
			infoPanel.setParentFrameVisible(value);
		}
	}

    @Override
    public void historyItemUpdated(HistoryItem item)
    {
        // The label change is posted to the Swing event thread whatever thread delivers the
        // update.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                nameLabel.setText(generator.getName());
            }
        });
    }
}
