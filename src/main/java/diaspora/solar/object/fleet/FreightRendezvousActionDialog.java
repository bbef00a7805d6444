/*
 * A modal dialog where the player fills two freight manifests, labelled In and Out, and turns them
 * into a FreightRendezvousAction. Each manifest sits behind a ManifestView table with a side
 * toolbar that sets or clears volumes for the selected freight types, editing the manifest in
 * place. Ok clears the canceled flag before closing, while Cancel and the window close button
 * leave it true, so callers check isCanceled before getRendezvousAction. The dialog size is saved
 * to user preferences on resize and restored when the dialog is built.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.command.ToolAction;
import diaspora.freight.FreightClass;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.freight.ManifestView;
import diaspora.freight.VolumeInputDialog;
import diaspora.renderer.FreightClassRenderer;
import diaspora.renderer.FreightTypeRenderer;
import diaspora.renderer.LongRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FreightRendezvousActionDialog extends JDialog {
	/**
	 * Both manifests start empty and are handed by reference to the views and later to the action,
	 * so volume edits made in the tables are what the action receives.
	 */
	private final Manifest inCargo = new Manifest();
	private final Manifest outCargo = new Manifest();
	private final ManifestView inView;
	private final ManifestView outView;
	private final DiasporaContext context; 
	/**
	 * Starts true so that any way of closing other than the Ok button counts as a cancel.
	 */
	private boolean canceled = true;

	private final JPanel getTitledComponent(JComponent comp, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	private JButton getJButton(final String text, final ActionListener listener) {
		final JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * The actions capture this table and view, so the In and Out panels each edit only their own
	 * manifest.
	 */
	private JPanel getManifestPanel(final ManifestView manifestView,
			final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		final JTable table = new JTable(manifestView);
		table.setAutoCreateRowSorter(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(FreightType.class,
				new FreightTypeRenderer());
		table.setDefaultRenderer(FreightClass.class,
				new FreightClassRenderer());

		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		final ToolAction editAction = new ToolAction(IconLoader
				.getIcon("diaspora/icons/dias_add.png"), "set volume") {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				final int[] selectedRows = table.getSelectedRows();
				if (selectedRows.length > 0) {
					final Long inputDialog = VolumeInputDialog
							.showInputDialog(
									FreightRendezvousActionDialog.this,
									"set volume");
					// A null answer means the volume dialog was dismissed and nothing changes;
					// otherwise the same volume goes to every selected type, e.g. entering 500
					// with three rows selected sets each of the three types to 500.
					if (inputDialog != null) {
						for (final int row : selectedRows) {
							// Selected indices are view rows, so they are mapped to model rows
							// before the freight type is looked up.
							final FreightType type = manifestView
									.getType(table
											.convertRowIndexToModel(row));
							manifestView.getManifest().setVolume(type,
									inputDialog);
						}
					}
				}
			}
		};
		editAction.setEnabled(false);
		final ToolAction removeAction = new ToolAction(IconLoader
				.getIcon("diaspora/icons/dias_cancel.png"),
				"clear volume") {
			@Override
			public void actionPerformed(final ActionEvent arg0) {
				for (final int row : table.getSelectedRows()) {
					final FreightType type = manifestView.getType(table
							.convertRowIndexToModel(row));
					// Clearing writes a volume of zero rather than removing the type from the
					// manifest.
					manifestView.getManifest().setVolume(type, 0L);
				}
			}
		};
		removeAction.setEnabled(false);

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(final ListSelectionEvent e) {
						// Skipping adjusting events updates the buttons once a drag selection
						// settles, not on every step; both actions are enabled together whenever
						// at least one row is selected.
						if (!e.getValueIsAdjusting()) {
							final boolean enabled = table.getSelectedRows().length > 0;
							editAction.setEnabled(enabled);
							removeAction.setEnabled(enabled);
						}
					}
				});

		final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.add(new JButton(editAction));
		toolBar.add(new JButton(removeAction));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);

		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	public FreightRendezvousActionDialog(Window frame, 
			Fleet fleet, Fleet fleetWith, DiasporaContext context) {
		super(frame, "Rendezvous",
				ModalityType.APPLICATION_MODAL);
		this.context = context;

		inView = new ManifestView(inCargo);
		outView = new ManifestView(outCargo);
		add(getManifestPanel(inView, "In"), BorderLayout.WEST);
		add(getManifestPanel(outView, "Out"), BorderLayout.CENTER);

		JPanel btnPanel = new JPanel(new FlowLayout());
		btnPanel.add(getJButton("Ok", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				canceled = false;
				close();
			}
		}));

		btnPanel.add(getJButton("Cancel", new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				canceled = true;
				close();
			}
		}));
		add(btnPanel, BorderLayout.SOUTH);

		// Window close is routed to close() so the dialog is disposed too; canceled keeps its
		// value, which is true unless Ok was pressed.
		addWindowListener(new WindowAdapter() { 
			@Override
			public void windowClosing(WindowEvent arg0) {
				close();				
			}			
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		recover();
	}

	public boolean isCanceled() {
		return canceled;
	}
	private void close() {
		setVisible(false);
		dispose();		
	}

	/**
	 * Registers the persist listeners first, then restores the saved size, falling back to 600 by
	 * 400 when the recovered value is null.
	 */
	private final void recover() {
        // listen for resizes, persist
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e)
            { persist(); }            
            public void componentMoved(ComponentEvent e) { }            
            public void componentShown(ComponentEvent e) { }            
            public void componentHidden(ComponentEvent e) { }
        });
         this.addWindowStateListener(new WindowStateListener() {
             public void windowStateChanged(WindowEvent e)
             { persist(); }
         });

        // recover info
        Dimension size = (Dimension) Utilities.recoverEncodedObject(getUserPrefs(), "jframe.size");
        if (size != null) {
            setSize(size);
        }
        else {
            setSize(new Dimension(600, 400));
        }		
	}
    /** get JVM user preferences */
    protected static Preferences getUserPrefs() {
        // The node is per package, not per class, so the jframe.size key lives in a node shared by
        // every class of this package that asks for it.
        return Preferences.userNodeForPackage(FreightRendezvousActionDialog.class);
    }	

	public RendezvousAction getRendezvousAction() {
		// Builds a new action on each call from the dialog's own manifest objects; the canceled
		// flag is not consulted here.
		return new FreightRendezvousAction(inCargo, outCargo);
	}

	protected void persist() {
        // Written XML-encoded under the same key recover reads; since this runs on every resize,
        // the last size before closing is the one restored next time.
        getUserPrefs().put("jframe.size",
                Utilities.xmlEncode(getSize()));
	}
}
