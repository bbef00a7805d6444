/*
 * Shows a modal table editor for a set of freight types and gives the edited set back to the
 * caller. The constructor edits the result of copy() on the given set, or a new empty set, and
 * wraps it in a FreightTypeSetView that serves as the JTable model. The toolbar actions add or
 * remove the selected rows' types through that view. Ok and Cancel only record the outcome and
 * close, so after the modal call returns the caller reads isCancelled() and getSet(). The window
 * size is saved to user preferences on each resize and restored during construction.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.command.ToolAction;
import diaspora.freight.FreightClass;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.FreightTypeSetView;
import diaspora.renderer.FreightClassRenderer;
import diaspora.renderer.FreightTypeRenderer;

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

public class FreightTypeSetDialog extends JDialog {

    private final FreightTypeSet set;
    private final FreightTypeSetView view;
    private final DiasporaContext context;
    /**
     * Starts true, so Cancel and closing from the window frame both count as a cancel; only Ok
     * sets it false.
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
     * Both actions close over the table and the view, so each click reads the selection at that
     * moment and changes the set held by the view.
     */
    private JPanel getFreightTypeSetPanel(final FreightTypeSetView view, String title) {
        JPanel result = new JPanel(new BorderLayout());
        final JTable table = new JTable(view);
        // No row sorter is installed, so view and model row indexes match; the
        // convertRowIndexToModel calls below would still map rows correctly under sorting.
        table.setAutoCreateRowSorter(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);

        // Columns whose class is FreightClass or FreightType use these renderers, and other
        // columns keep the JTable defaults.
        table.setDefaultRenderer(FreightClass.class, new FreightClassRenderer());
        table.setDefaultRenderer(FreightType.class, new FreightTypeRenderer());
        result.add(new JScrollPane(table), BorderLayout.CENTER);
        final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add") {

            public void actionPerformed(ActionEvent e) {
                // Each selected row maps to one freight type, which is added to the set behind the
                // view.
                for (int i : table.getSelectedRows()) {
                    int modelRow = table.convertRowIndexToModel(i);
                    FreightType freightType = view.getType(modelRow);
                    view.getFreightTypeSet().add(freightType);
                }
            }
        };
        // Disabled at first because a new table has no selection; the listener below enables it.
        editAction.setEnabled(false);

        final ToolAction removeAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"), "remove") {

            public void actionPerformed(ActionEvent e) {
                // Uses the same row-to-type lookup as the add action, but removes each type from
                // the set.
                for (int i : table.getSelectedRows()) {
                    int modelRow = table.convertRowIndexToModel(i);
                    FreightType freightType = view.getType(modelRow);
                    view.getFreightTypeSet().remove(freightType);
                }
            }
        };
        removeAction.setEnabled(false);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips events while a drag or shift-click is still changing the selection. For
                // example, selecting two rows enables both actions, and clearing the selection
                // disables both.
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

    public FreightTypeSetDialog(Window owner, FreightTypeSet set, DiasporaContext context) {
        // APPLICATION_MODAL makes setVisible(true) block the application's other windows until
        // this dialog closes.
        super(owner, "Freight Type Set", Dialog.ModalityType.APPLICATION_MODAL);
        this.context = context;
        // Edits go to the object returned by copy(), and the caller sees them through getSet().
        if(set != null)
            this.set = set.copy();
        else
            this.set = new FreightTypeSet();
        this.view = new FreightTypeSetView(this.set);
        add(getFreightTypeSetPanel(view, "FreightTypes"), BorderLayout.CENTER);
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
        add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        // The default close is turned off, so the windowClosing listener above closes the dialog
        // itself and cancelled stays true.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        recover();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hiding ends the caller's blocking setVisible(true), and dispose then frees the native window
     * while the set stays readable.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    // Restores the stored dialog size and stores it again whenever it changes.
    private final void recover() {
        addComponentListener(new ComponentListener() {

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
        addWindowStateListener(new WindowStateListener() {

            public void windowStateChanged(WindowEvent e) {
                persist();
            }
        });

        // A null result means no size was stored, so the 600 by 400 default below applies.
        Dimension d = (Dimension) Utilities.recoverEncodedObject(getUserPrefs(), "jframe.size");

        if (d != null) {
            setSize(d);
        } else {
            setSize(new java.awt.Dimension(600, 400));
        }
    }

    /**
     * userNodeForPackage picks the node by package, so this dialog and ManifestDialog in the same
     * package share this node and its jframe.size key.
     */
    protected static Preferences getUserPrefs() {
        return Preferences.userNodeForPackage(FreightTypeSetDialog.class);
    }

    /**
     * Returns the working set whether the dialog ended with Ok or Cancel; isCancelled() tells
     * which.
     */
    public FreightTypeSet getSet() {
        return set;
    }

    /**
     * Stores the current size as an XML-encoded string under the key that recover() reads,
     * replacing the previous value.
     */
    protected void persist() {
        getUserPrefs().put("jframe.size", Utilities.xmlEncode(getSize()));
    }
}
