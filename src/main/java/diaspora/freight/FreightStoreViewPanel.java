/*
 * Wraps a FreightStoreContentsView in a sortable JTable. The full form adds a tools row whose
 * controls act on the fleet and store directly: the limits button writes the fleet's limit ID, the
 * checkbox writes the store's alert pacification and the dump button calls store.dump for each
 * selected row. The contents view is created in the constructor and released only by dispose.
 */
package diaspora.freight;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.FreightClassRenderer;
import diaspora.renderer.FreightItemRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * Info panel listing the content of one freight store. The full panel, for the player's own
 * fleets, adds the store's limits and the tools to choose them, pacify their alerts and dump
 * cargo; the compact panel, used inside dialogs, is the table alone.
 */
@SuppressWarnings("serial")
public class FreightStoreViewPanel
extends InfoPanel {
    private final Fleet fleet;
    private final Faction faction;
    private final FreightStore store;
    private final DiasporaContext context;
    private final FreightStoreContentsView contentsView;
    private final JTable contentsTable;
    private final JLabel lLimits = new JLabel();

    /**
     * @param fleet the fleet that owns the store, or null
     * @param faction the faction the store is seen from
     * @param store the store shown
     * @param context the game context
     * @param compact true for the table alone
     */
    public FreightStoreViewPanel(Fleet fleet,
                                 Faction faction,
                                 FreightStore store,
                                 DiasporaContext context,
                                 boolean compact) {
        super("Cargo");
        setLayout(new BorderLayout());
        this.fleet = fleet;
        this.faction = faction;
        this.store = store;
        this.context = context;
        this.contentsView = new FreightStoreContentsView(store);
        this.contentsTable = new JTable(contentsView);
        contentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        contentsTable.getTableHeader().setReorderingAllowed(false);
        // The automatic sorter is off because a sorter typed to the contents view is installed
        // below; the dump action's convertRowIndexToModel maps sorted rows back through it.
        contentsTable.setAutoCreateRowSorter(false);
        contentsTable.setDefaultRenderer(FreightItem.class, new FreightItemRenderer(context, faction));
        contentsTable.setDefaultRenderer(FreightClass.class, new FreightClassRenderer());
        contentsTable.setDefaultRenderer(Long.class, new LongRenderer());
        TableRowSorter<FreightStoreContentsView> sorter = new TableRowSorter<FreightStoreContentsView>(contentsView);
        // Rows are re-sorted when the store's contents change, not only when a header is clicked.
        sorter.setSortsOnUpdates(true);
        contentsTable.setRowSorter(sorter);
        add(new JScrollPane(contentsTable), BorderLayout.CENTER);
        // The tools read and write the fleet's limit ID, so they are added only when a fleet is
        // given; a compact panel never has them.
        if (!compact && fleet != null) {
            add(createToolsPanel(), BorderLayout.SOUTH);
        }
        setPreferredSize(new Dimension(400, 200));
    }

    private final JPanel createToolsPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label shows the ID at construction and after each accepted dialog; changes made
        // elsewhere are not picked up.
        updateLimitsLabel();
        p.add(lLimits);

        JButton setLimits = new JButton("Set limits");
        setLimits.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    SetFreightStoreLimitsDialog dialog =
                        new SetFreightStoreLimitsDialog(SwingUtilities.getWindowAncestor(FreightStoreViewPanel.this),
                                                        context, faction, fleet.getFreightStoreLimitID());
                    dialog.pack();
                    dialog.setLocationRelativeTo(FreightStoreViewPanel.this);
                    dialog.setVisible(true);
                    // isCancelled is read as soon as setVisible returns, so this works only if the
                    // dialog blocks until it closes.
                    if (!dialog.isCancelled()) {
                        fleet.setFreightStoreLimitID(dialog.getLimitID());
                        updateLimitsLabel();
                    }
                }
            });
        p.add(setLimits);

        // The box starts from the store's state at construction and is not refreshed afterwards.
        final JCheckBox pacify = new JCheckBox("Pacify alerts", store.isAlertsPacified());
        pacify.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    store.setAlertsPacified(pacify.isSelected());
                }
            });
        p.add(pacify);

        JButton dump = new JButton("Dump");
        dump.setToolTipText("dump the selected cargo");
        dump.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int[] rows = contentsTable.getSelectedRows();
                    if (rows.length == 0) {
                        return;
                    }
                    Long volume = VolumeInputDialog.showInputDialog(FreightStoreViewPanel.this, "Dump volume");
                    if (volume == null) {
                        return;
                    }
                    // Rows go from the last selected to the first, so if a dump removes a row, the
                    // indexes still to be converted lie above it and do not shift.
                    for (int i = rows.length - 1; i >= 0; --i) {
                        FreightItem item = contentsView.getItem(contentsTable.convertRowIndexToModel(rows[i]));
                        // The entered volume is capped per row: entering 50 dumps 20 from a lot of
                        // 20 and 50 from a lot of 80.
                        store.dump(item.getType(), item.getSubType(), Math.min(volume, item.getVolume()));
                    }
                }
            });
        p.add(dump);
        // Set only for the full panel, where the dump button acts on every selected row.
        contentsTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        return p;
    }

    private final void updateLimitsLabel() {
        String id = fleet.getFreightStoreLimitID();
        // A fleet without a limit ID shows "none".
        lLimits.setText("Limits: " + (id == null ? "none" : id));
    }

    public JTable getContentsTable() {
        return contentsTable;
    }

    public FreightStoreContentsView getFreightStoreContentsView() {
        return contentsView;
    }

    public FreightStore getFreightStore() {
        return store;
    }

    @Override
    public void dispose() {
        // Disposes the contents view created in the constructor; the store itself is not touched.
        contentsView.dispose();
    }
}
