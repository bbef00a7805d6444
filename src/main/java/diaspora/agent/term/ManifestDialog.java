/*
 * Shows a modal table editor, titled Rendezvous, for the volume held for each freight type in a
 * manifest, and gives the edited manifest back to the caller. The constructor edits the result of
 * copy() on the given manifest, or a new empty Manifest, and wraps it in a ManifestView used as
 * the JTable model. The toolbar actions write volumes through view.getManifest(). Ok and Cancel
 * only record the outcome and close, so after the modal call returns the caller reads
 * isCancelled() and getManifest(). The dialog size is saved to user preferences on resize and
 * restored during construction.
 */
package diaspora.agent.term;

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
import java.awt.Dialog;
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

public class ManifestDialog extends JDialog {

    private final Manifest manifest;
    private final ManifestView view;
    private final DiasporaContext context;
    /**
     * Stays true for Cancel and for closing from the window frame; only Ok sets it false.
     */
    private boolean cancelled = true;

    private final JPanel getTitledComponent(JComponent c, String title) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

    private JButton getJButton(String label, ActionListener l) {
        JButton b = new JButton(label);
        b.addActionListener(l);
        return b;
    }

    /**
     * Both actions close over the table and the view, so they act on the selection at click time
     * and change the manifest held by the view.
     */
    private JPanel getManifestPanel(final ManifestView view, String title) {
        JPanel result = new JPanel(new BorderLayout());
        final JTable table = new JTable(view);
        table.setAutoCreateRowSorter(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);

        table.setDefaultRenderer(FreightClass.class, new FreightClassRenderer());
        table.setDefaultRenderer(FreightType.class, new FreightTypeRenderer());
        // Columns whose class is Long use LongRenderer, and FreightClass and FreightType columns
        // get their own renderers; other columns keep the JTable defaults.
        table.setDefaultRenderer(Long.class, new LongRenderer());
        result.add(new JScrollPane(table), BorderLayout.CENTER);
        final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "set volume") {

            public void actionPerformed(ActionEvent e) {
                // The selection is read before the prompt opens, so the rows changed are the ones
                // selected when the action fired.
                int[] selectedRows = table.getSelectedRows();
                if (selectedRows.length > 0) {
                    // The prompt is modal to this dialog; a null return means no volume was given,
                    // and no row changes.
                    Long volume = VolumeInputDialog.showInputDialog(ManifestDialog.this, "set volume");
                    if (volume != null) {
                        // One entered volume goes to every selected row. For example, with rows 1
                        // and 3 selected and 500 entered, each of those rows' freight types gets
                        // setVolume(type, 500).
                        for (int i : selectedRows) {
                            int modelRow = table.convertRowIndexToModel(i);
                            FreightType ft = view.getType(modelRow);
                            view.getManifest().setVolume(ft, volume);
                        }
                    }
                }
            }
        };
        // Disabled at first because a new table has no selection; the listener below enables it.
        editAction.setEnabled(false);

        final ToolAction removeAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"), "clear volume") {

            public void actionPerformed(ActionEvent e) {
                for (int i : table.getSelectedRows()) {
                    int modelRow = table.convertRowIndexToModel(i);
                    FreightType ft = view.getType(modelRow);
                    // Clearing writes a volume of 0 for each selected row's type through the same
                    // setVolume call that set volume uses.
                    view.getManifest().setVolume(ft, 0l);
                }
            }
        };
        removeAction.setEnabled(false);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Acts only on settled selection events, enabling both actions when one or more
                // rows are selected and disabling them when none are.
                if (!e.getValueIsAdjusting()) {
                    boolean b = table.getSelectedRows().length > 0;
                    editAction.setEnabled(b);
                    removeAction.setEnabled(b);
                }
            }
        });

        JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        toolBar.add(new JButton(editAction));
        toolBar.add(new JButton(removeAction));
        toolBar.setFloatable(false);
        result.add(toolBar, BorderLayout.EAST);
        result.setBorder(new TitledBorder(title));
        return result;
    }

    public ManifestDialog(Window owner, Manifest m, DiasporaContext context) {
        super(owner, "Rendezvous", Dialog.ModalityType.APPLICATION_MODAL);
        this.context = context;
        if (m != null) {
            // Edits go to the object returned by copy(), and the caller sees them through
            // getManifest().
            this.manifest = m.copy();
        } else {
            this.manifest = new Manifest();
        }
        this.view = new ManifestView(this.manifest);
        this.add(getManifestPanel(view, "Manifest"), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(getJButton("Ok", new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                cancelled = false;
                close();
            }
        }));
        buttonPanel.add(getJButton("Cancel", new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                cancelled = true;
                close();
            }
        }));
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        // The default close is turned off, so the windowClosing listener above closes the dialog
        // and cancelled stays true.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        recover();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hiding ends the caller's blocking setVisible(true), and dispose then frees the native window
     * while the manifest stays readable.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }

    // Restores the stored dialog size and stores it again whenever it changes.
    private final void recover() {
        this.addComponentListener(new ComponentListener() {

            public void componentResized(ComponentEvent e) {
                persist();
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
        this.addWindowStateListener(new WindowStateListener() {

            public void windowStateChanged(WindowEvent e) {
                persist();
            }
        });

        // A null result means no size was stored, so the 600 by 400 default below applies.
        Dimension d = (Dimension) Utilities.recoverEncodedObject(getUserPrefs(), "jframe.size");

        if (d != null) {
            this.setSize(d);
        } else {
            this.setSize(new java.awt.Dimension(600, 400));
        }
    }

    /**
     * Resolves to the same package node as FreightTypeSetDialog, so both dialogs read and write
     * the same jframe.size key.
     */
    protected static Preferences getUserPrefs() {
        return Preferences.userNodeForPackage(ManifestDialog.class);
    }

    /**
     * Returns the working manifest whether the dialog ended with Ok or Cancel; isCancelled() tells
     * which.
     */
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * Stores the current size as an XML-encoded string under the key that recover() reads,
     * replacing the previous value.
     */
    protected void persist() {
        getUserPrefs().put("jframe.size", Utilities.xmlEncode(getSize()));
    }
}
