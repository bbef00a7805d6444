/*
 * Builds a modal, multi-select picker of fleets with one table model per faction. The constructor
 * groups each sighted fleet of another faction under its owner. It lists the dialog's own faction
 * first with its own fleets, then the other factions sorted by name, and keeps one FleetListView
 * per faction in factionModels. Choosing a faction in the combo box points the single table and
 * its sorter at that faction's view. After the dialog closes, the caller checks isCancelled and
 * reads getFleets, which maps the selected view rows back to model rows.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetListView;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * Modal dialog for picking several fleets at once, from the given faction's own fleets or those
 * it has sighted, grouped by owning faction as in FleetDialog.
 */
public class MultiFleetDialog extends JDialog {

    /**
     * Starts true, so closing the window any way other than Ok counts as a cancel; only the Ok
     * listener sets it false.
     */
    private boolean cancelled = true;
    private final DefaultComboBoxModel<Faction> factionModel = new DefaultComboBoxModel<Faction>();
    /**
     * Holds one view per entry of factionModel, with the same faction keys; updateFleetTable looks
     * up the selected faction here.
     */
    private final Map<Faction, FleetListView> factionModels = new HashMap<Faction, FleetListView>();
    private final JComboBox<Faction> cbFaction;
    private final JTable table;
    /**
     * The view the table currently shows; getFleets must read from this one, because the table's
     * selected rows refer to it.
     */
    private FleetListView tableModel;
    private final TableRowSorter<FleetListView> tableSorter;
    private final JButton ok = new JButton("Ok");

    /**
     * If selectedFleet is non-null, its faction's table is shown first; otherwise the given
     * faction's own fleets are shown.
     */
    public MultiFleetDialog(final Window parent, final DiasporaContext context, final Faction faction, final Fleet selectedFleet) {
        super(parent, "Fleets Selection", Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        // TreeMap and TreeSet order their entries by the natural ordering of Faction and Fleet, so
        // both types must be comparable; the faction order is then redone by name below.
        final Map<Faction, Set<Fleet>> fleetMap = new TreeMap<Faction, Set<Fleet>>();
        for (Fleet f : faction.getFleetSystemSightings().keySet()) {
            final Faction fo = f.getFaction();
            // Skips fleets with no faction and sightings of the dialog's own faction; the own
            // faction's list comes from faction.getFleets() instead.
            if (fo != null && fo != faction) {
                Set<Fleet> fleets = fleetMap.get(fo);
                if (fleets == null) {
                    fleets = new TreeSet<Fleet>();
                    fleetMap.put(fo, fleets);
                }
                fleets.add(f);
            }
        }
        // The dialog's own faction comes first and lists its own fleets; the others follow in
        // name order.
        factionModel.addElement(faction);
        factionModels.put(faction, new FleetListView(faction.getFleets()));
        // Re-sorted by name, because the TreeMap key order follows Faction's natural ordering
        // rather than getName.
        final List<Faction> fleetFactions = new LinkedList<Faction>(fleetMap.keySet());
        Collections.sort(fleetFactions, new Comparator<Faction>() {

            @Override
            public int compare(Faction o1, Faction o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (Faction f : fleetFactions) {
            factionModel.addElement(f);
            factionModels.put(f, new FleetListView(fleetMap.get(f)));
        }
        cbFaction = new JComboBox<Faction>(factionModel);
        Faction shown = faction;
        // Uses the selected fleet's faction only if it has a table. For example, an unsighted
        // foreign fleet falls back to the dialog's own faction.
        if (selectedFleet != null && factionModels.containsKey(selectedFleet.getFaction())) {
            shown = selectedFleet.getFaction();
        }
        cbFaction.setSelectedItem(shown);
        tableModel = factionModels.get(shown);
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        tableSorter = new TableRowSorter<FleetListView>(tableModel);
        // Toggling once sorts ascending on column 0 from the start.
        tableSorter.toggleSortOrder(0);
        // Keeps the shown order sorted when the view's rows change while the dialog is open.
        tableSorter.setSortsOnUpdates(true);
        table.setRowSorter(tableSorter);
        // Lets the user pick any set of rows, contiguous or not; getFleets returns all of them.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Ok is usable while at least one row is selected.
                    ok.setEnabled(table.getSelectedRowCount() > 0);
                }
            }
        });
        // Registered only after setSelectedItem and after the table exists. A listener added
        // earlier would run updateFleetTable while table was still null.
        cbFaction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateFleetTable();
            }
        });
        add(getMainPanel(), BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        // Takes effect only if the caller packs the dialog before showing it.
        setPreferredSize(new Dimension(800, 600));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private final Component getMainPanel() {
        final JPanel p = new JPanel(new BorderLayout());

        final JPanel factionPanel = new JPanel(new BorderLayout());
        factionPanel.setBorder(new TitledBorder("Faction"));
        factionPanel.add(cbFaction, BorderLayout.CENTER);
        p.add(factionPanel, BorderLayout.NORTH);

        final JPanel fleetsPanel = new JPanel(new BorderLayout());
        fleetsPanel.setBorder(new TitledBorder("Fleets"));
        fleetsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(fleetsPanel, BorderLayout.CENTER);
        return p;
    }

    /**
     * Swaps in the chosen faction's table; the selection of the previous table is dropped.
     */
    private final void updateFleetTable() {
        final FleetListView flv = factionModels.get(cbFaction.getSelectedItem());
        // Re-choosing the faction already shown skips the swap, so its sort and selection stay as
        // they are.
        if (flv != tableModel) {
            tableModel = flv;
            table.setModel(tableModel);
            tableSorter.setModel(tableModel);
            tableSorter.toggleSortOrder(0);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The fleets of the selected rows, in the order shown.
     */
    public List<Fleet> getFleets() {
        final List<Fleet> fleets = new LinkedList<Fleet>();
        for (int r : table.getSelectedRows()) {
            // The sorter reorders rows, so each view index is converted to a model index first.
            // For example, the first row shown may be model row 3.
            fleets.add(tableModel.getMember(table.convertRowIndexToModel(r)));
        }
        return fleets;
    }

    private Component getButtonsPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                MultiFleetDialog.this.setVisible(false);
                MultiFleetDialog.this.dispose();
            }
        });
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                MultiFleetDialog.this.setVisible(false);
                MultiFleetDialog.this.dispose();
            }
        });
        // Starts disabled; the selection listener in the constructor enables it once a row is
        // selected.
        ok.setEnabled(false);
        p.add(ok);
        p.add(cancel);
        return p;
    }
}
