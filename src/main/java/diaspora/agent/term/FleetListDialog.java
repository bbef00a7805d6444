/*
 * Modal dialog for editing an ordered list of fleets. The given FleetList is snapshotted into a
 * FleetFactionListView that backs the table; a null list gives an empty model. Toolbar actions add
 * fleets chosen in a MultiFleetDialog, delete the selected rows, and move the selected block up or
 * down a row through the model's swap. The table has no row sorter, so view row indexes equal
 * model indexes, and these actions pass selected rows straight to the model. After the dialog
 * closes, the caller checks isCancelled and reads getFleetList.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.FactionIdentifierRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetFactionListView;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FleetListDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(FleetListDialog.class.getName());
    private final DiasporaContext context;
    private final Faction faction;
    /**
     * Starts true, so closing the window without pressing Ok counts as cancelled.
     */
    private boolean cancelled = true;
    private final JTable table;
    private FleetFactionListView tableModel;

    public FleetListDialog(final Window parent, final DiasporaContext context, final Faction faction, final FleetList fleets) {
        super(parent, "Fleet List", Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        this.context = context;
        this.faction = faction;
        if (fleets == null) {
            tableModel = new FleetFactionListView();
        } else {
            // getFleets returns a copy, so edits in this dialog go to the model and not to the
            // caller's FleetList.
            tableModel = new FleetFactionListView(fleets.getFleets());
        }
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // Several rows may be selected, which the delete and move actions act on together.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.setDefaultRenderer(FactionIdentifier.class, new FactionIdentifierRenderer());
        add(getMainPanel(), BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(800, 400));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Wraps a component in a panel with a titled border.
     */
    private final Component getTitledComponent(final Component c, final String title) {
        final JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

    /**
     * Lays out the fleet table with a vertical toolbar on its right. Delete and both moves start
     * disabled until the selection listener enables them.
     */
    private final Component getMainPanel() {
        final JPanel p = new JPanel(new BorderLayout());
        final JPanel fleetsPanel = new JPanel(new BorderLayout());
        fleetsPanel.setBorder(new TitledBorder("Fleets"));
        fleetsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(fleetsPanel, BorderLayout.CENTER);

        final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
        final ToolAction addFleet = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add fleet") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The picker is modal, so setVisible blocks until it closes; fleets are added only
                // if it was not cancelled.
                MultiFleetDialog multiFleetDialog = new MultiFleetDialog(FleetListDialog.this, context, faction, null);
                multiFleetDialog.pack();
                multiFleetDialog.setVisible(true);
                if (!multiFleetDialog.isCancelled()) {
                    for (Fleet f : multiFleetDialog.getFleets()) {
                        tableModel.add(f);
                    }
                }
            }
        };
        final ToolAction deleteFleet = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete fleet") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                int[] r = table.getSelectedRows();
                if (r.length > 0) {
                    // Removes from the highest selected index down, because removing a lower row
                    // first would shift the rows still to be removed. getSelectedRows lists rows
                    // in ascending order.
                    for (int i = r.length - 1; i >= 0; i--) {
                        tableModel.remove(r[i]);
                    }
                }
            }
        };
        deleteFleet.setEnabled(false);
        final ToolAction moveUpFleet = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_up.png"), "move up") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                int[] r = table.getSelectedRows();
                final int n = r.length;
                if (n > 0) {
                    // Does nothing when the block already starts at row 0. For example, with rows
                    // 2 to 4 selected (n = 3), it calls swap(1, 4) and then selects rows 1 to 3.
                    if (r[0] > 0) {
                        tableModel.swap(r[0] - 1, r[0] + n - 1);
                        // Shifts the selection up one row so that it follows the moved fleets.
                        table.getSelectionModel().setSelectionInterval(r[0] - 1, r[r.length - 1] - 1);
                    }
                }
            }
        };
        moveUpFleet.setEnabled(false);
        final ToolAction moveDownFleet = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_down.png"), "move down") {

            @Override
            public void actionPerformed(ActionEvent ae) {
                int[] r = table.getSelectedRows();
                final int n = r.length;
                if (n > 0) {
                    // Does nothing when the last selected row is already the bottom row. With rows
                    // 2 to 4 of 6 selected, it calls swap(5, 2) and then selects rows 3 to 5.
                    if (r[n - 1] < tableModel.getRowCount() - 1) {
                        tableModel.swap(r[n - 1] + 1, r[n - 1] - n + 1);
                        table.getSelectionModel().setSelectionInterval(r[0] + 1, r[r.length - 1] + 1);
                    }
                }
            }
        };
        moveDownFleet.setEnabled(false);
        toolBar.add(new JButton(addFleet));
        toolBar.add(new JButton(deleteFleet));
        toolBar.add(new JButton(moveUpFleet));
        toolBar.add(new JButton(moveDownFleet));
        toolBar.setFloatable(false);
        p.add(toolBar, BorderLayout.EAST);

        // Enables delete, move up and move down only while at least one row is selected; add
        // always stays enabled.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int[] r = table.getSelectedRows();
                    deleteFleet.setEnabled(r.length > 0);
                    moveUpFleet.setEnabled(r.length > 0);
                    moveDownFleet.setEnabled(r.length > 0);
                }
            }
        });

        return p;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns the model's list whether or not the dialog was cancelled; isCancelled tells whether
     * Ok was pressed.
     */
    public FleetList getFleetList() {
        return tableModel.getFleetList();
    }

    private Component getButtonsPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both buttons set the flag before hiding and disposing, so isCancelled is settled
                // when setVisible returns.
                cancelled = true;
                FleetListDialog.this.setVisible(false);
                FleetListDialog.this.dispose();
            }
        });
        final JButton ok = new JButton("Ok");
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                FleetListDialog.this.setVisible(false);
                FleetListDialog.this.dispose();
            }
        });
        p.add(ok);
        p.add(cancel);
        return p;
    }
}
