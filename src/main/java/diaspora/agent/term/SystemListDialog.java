/*
 * Edits a working copy of a system list, held in listModel and shown in a multi-select JList. The
 * toolbar actions append, delete and move entries directly in listModel. A selection listener
 * enables delete and both moves only while something is selected. Ok and Cancel only set cancelled
 * and close the dialog, and getSystemList builds a new SystemList from listModel each time it is
 * called.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.command.ToolAction;
import diaspora.faction.variable.system.SystemDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog for editing an ordered system list: add picked systems or the local system, remove
 * and move entries, then read the result with getSystemList.
 */
public class SystemListDialog extends JDialog {

    private final DiasporaContext context;
    /**
     * Starts true, so closing through the window frame counts as a cancel; only Ok clears it.
     */
    private boolean cancelled = true;
    private final DefaultListModel<SystemTerm> listModel = new DefaultListModel<SystemTerm>();
    private final JList<SystemTerm> list = new JList<SystemTerm>(listModel);

    /**
     * A null systems argument starts an empty list; otherwise the list is built from a copy, so
     * Cancel leaves the caller's list untouched.
     */
    public SystemListDialog(final Window parent, final DiasporaContext context, final SystemList systems) {
        super(parent, "System List", Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        this.context = context;
        if (systems != null) {
            // copy() also copies each term, so the entries edited here are separate objects from
            // the caller's terms.
            for (SystemTerm system : systems.copy().getSystems()) {
                listModel.addElement(system);
            }
        }
        list.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(getMainPanel(), BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(400, 400));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private final Component getMainPanel() {
        final JPanel p = new JPanel(new BorderLayout());
        final JPanel systemsPanel = new JPanel(new BorderLayout());
        systemsPanel.setBorder(new TitledBorder("Systems"));
        systemsPanel.add(new JScrollPane(list), BorderLayout.CENTER);
        p.add(systemsPanel, BorderLayout.CENTER);

        final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        final ToolAction addSystem = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add system") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The picked system is appended only if the system dialog was confirmed.
                final SystemDialog dialog = new SystemDialog(SystemListDialog.this, context, null);
                dialog.pack();
                dialog.setVisible(true);
                if (!dialog.isCancelled()) {
                    // Wraps the picked system in a term through SystemConstant.getConstant, so the
                    // model holds only SystemTerm entries.
                    listModel.addElement(SystemConstant.getConstant(dialog.getSolarModel()));
                }
            }
        };
        final ToolAction addLocal = new ToolAction("local", "add the local system") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Each click appends another entry, and duplicates are not checked.
                listModel.addElement(new LocalSystemConstant());
            }
        };
        final ToolAction deleteSystem = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete system") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Removed from the highest index down so that earlier removals do not shift the
                // indices still to be removed.
                final int[] r = list.getSelectedIndices();
                for (int i = r.length - 1; i >= 0; i--) {
                    listModel.remove(r[i]);
                }
            }
        };
        // Starts disabled, because nothing is selected yet; the listener below enables it.
        deleteSystem.setEnabled(false);
        final ToolAction moveUp = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_up.png"), "move up") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                final int[] r = list.getSelectedIndices();
                // The entry above the selected block moves below it.
                if (r.length > 0 && r[0] > 0) {
                    final SystemTerm above = listModel.remove(r[0] - 1);
                    listModel.add(r[r.length - 1], above);
                    list.getSelectionModel().setSelectionInterval(r[0] - 1, r[r.length - 1] - 1);
                }
            }
        };
        moveUp.setEnabled(false);
        final ToolAction moveDown = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_down.png"), "move down") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                final int[] r = list.getSelectedIndices();
                // The entry below the selected block moves above it.
                if (r.length > 0 && r[r.length - 1] < listModel.getSize() - 1) {
                    final SystemTerm below = listModel.remove(r[r.length - 1] + 1);
                    listModel.add(r[0], below);
                    list.getSelectionModel().setSelectionInterval(r[0] + 1, r[r.length - 1] + 1);
                }
            }
        };
        moveDown.setEnabled(false);
        toolBar.add(new JButton(addSystem));
        toolBar.add(new JButton(addLocal));
        toolBar.add(new JButton(deleteSystem));
        toolBar.add(new JButton(moveUp));
        toolBar.add(new JButton(moveDown));
        toolBar.setFloatable(false);
        p.add(toolBar, BorderLayout.EAST);

        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Delete and both moves share one rule: each is enabled only while at least
                    // one entry is selected.
                    final boolean selected = list.getSelectedIndices().length > 0;
                    deleteSystem.setEnabled(selected);
                    moveUp.setEnabled(selected);
                    moveDown.setEnabled(selected);
                }
            }
        });

        return p;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns the list's current contents whether or not the dialog was cancelled; callers should
     * check isCancelled first.
     */
    public SystemList getSystemList() {
        // The model's own term objects go into the result; no further copy is made.
        final List<SystemTerm> systems = new ArrayList<SystemTerm>();
        for (int i = 0; i < listModel.getSize(); i++) {
            systems.add(listModel.get(i));
        }
        return new SystemList(systems);
    }

    private Component getButtonsPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                SystemListDialog.this.setVisible(false);
                SystemListDialog.this.dispose();
            }
        });
        // Ok is always enabled, so an empty list can be confirmed.
        final JButton ok = new JButton("Ok");
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                SystemListDialog.this.setVisible(false);
                SystemListDialog.this.dispose();
            }
        });
        p.add(ok);
        p.add(cancel);
        return p;
    }
}
