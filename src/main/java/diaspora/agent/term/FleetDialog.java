/*
 * Modal dialog in which the user picks one fleet, either from the given faction's own fleets or
 * from fleets that faction has sighted, grouped by owning faction. The constructor builds one
 * FleetListView per faction and fills the faction combo box: the given faction first, then the
 * sighted owners sorted by name. Choosing a faction swaps the table's model and re-points the
 * sorter at it. The name, system and designation fields install a RowFilter, and the name and
 * system texts are also written to static fields on FleetSelectionDialog. A dialog opened within a
 * minute of the last filter change restores them. After the dialog closes, the caller checks
 * isCancelled and reads the choice from getFleet.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetListView;
import diaspora.solar.object.fleet.FleetSelectionDialog;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class FleetDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(FleetDialog.class.getName());
    private final DiasporaContext context;
    private final Faction faction;
    /**
     * Starts true, so closing the window without pressing Ok also counts as cancelled.
     */
    private boolean cancelled = true;
    private final DefaultComboBoxModel<Faction> factionModel = new DefaultComboBoxModel<Faction>();
    /**
     * Holds one view per faction, all built in the constructor; updateFleetTable only looks views
     * up here and never creates one.
     */
    private final Map<Faction, FleetListView> factionModels = new HashMap<Faction, FleetListView>();
    private final JComboBox<Faction> cbFaction;
    private final JTable table;
    /**
     * Current model shown in the table; it is reassigned whenever the selected faction changes.
     */
    private FleetListView tableModel;
    private TableRowSorter<FleetListView> tableSorter;

    public FleetDialog(final Window parent, final DiasporaContext context, final Faction faction, final Fleet selectedFleet) {
        super(parent, "Fleet Selection", Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        this.context = context;
        this.faction = faction;
        // Groups the sighted fleets by owning faction. TreeMap and TreeSet order keys by natural
        // ordering, so Faction and Fleet must be Comparable here.
        final Map<Faction, Set<Fleet>> fleetMap = new TreeMap<Faction, Set<Fleet>>();
        for (Fleet f : faction.getFleetSystemSightings().keySet()) {
            Faction fo = f.getFaction();
            // Sighted fleets with no owning faction are skipped and appear under no entry.
            if (fo != null) {
                Set<Fleet> fleets = fleetMap.get(fo);
                if (fleets == null) {
                    fleets = new TreeSet<Fleet>();
                    fleetMap.put(fo, fleets);
                }
                fleets.add(f);
            }
        }
        // The requesting faction always comes first, and its view is built from its own fleet
        // list, not from its sightings.
        factionModel.addElement(faction);
        factionModels.put(faction, new FleetListView(faction.getFleets()));
        List<Faction> fleetFactions = new LinkedList<Faction>();
        fleetFactions.addAll(fleetMap.keySet());
        // Re-sorts the sighted factions by name, so the combo box order does not depend on the
        // TreeMap key order.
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
        // With a preselected fleet, the dialog opens on that fleet's owner; otherwise it opens on
        // the requesting faction.
        if (selectedFleet != null) {
            cbFaction.setSelectedItem(selectedFleet.getFaction());
            tableModel = factionModels.get(selectedFleet.getFaction());
        } else {
            cbFaction.setSelectedItem(faction);
            tableModel = factionModels.get(faction);
        }
        table = new JTable(tableModel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        tableSorter = new TableRowSorter<FleetListView>(tableModel);
        // Sorts ascending by the first column when the dialog opens.
        tableSorter.toggleSortOrder(0);
        // Keeps the rows sorted when the model reports changes.
        tableSorter.setSortsOnUpdates(true);
        table.setRowSorter(tableSorter);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        // Enables Ok only when exactly one row is selected. This works in the constructor because
        // field initializers, including ok, have already run.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Ignores the intermediate events fired while a selection is still being dragged.
                if (!e.getValueIsAdjusting()) {
                    int[] s = table.getSelectedRows();
                    ok.setEnabled(s.length == 1);
                }
            }
        });
        // Runs before the combo listener is attached and before the table is wrapped in its scroll
        // pane; select defers the real work with invokeLater.
        select(selectedFleet);
        // Attached after the initial setSelectedItem, so the preselection does not trigger
        // updateFleetTable.
        cbFaction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateFleetTable();
            }
        });
        add(getMainPanel(), BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(800, 600));
        // Restores the last filter only if it was set less than 60 * 1000 ms, one minute, ago.
        // setFilter then stamps the time again.
        if (System.currentTimeMillis() - FleetSelectionDialog.filterTimeMillis < 60 * 1000L) {
            // Read before setText, because a caret event from tfName can run setFilter and
            // overwrite the static filterSystem with the still-empty system field.
            final String savedSystem = FleetSelectionDialog.filterSystem;
            if (FleetSelectionDialog.filterName != null) {
                tfName.setText(FleetSelectionDialog.filterName);
            }
            if (savedSystem != null) {
                tfSystem.setText(savedSystem);
            }
            // By this point getMainPanel has filled the designation combo, whose first item is the
            // "--" any-designation entry, so setFilter always finds a selected item.
            setFilter();
        }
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
     * Lays out the faction combo box above a "Fleet" section that holds the filter panel and the
     * scrolling table.
     */
    private final Component getMainPanel() {
        final JPanel p = new JPanel(new BorderLayout());

        final JPanel factionPanel = new JPanel(new BorderLayout());
        factionPanel.setBorder(new TitledBorder("Faction"));
        factionPanel.add(cbFaction, BorderLayout.CENTER);
        p.add(factionPanel, BorderLayout.NORTH);

        final JPanel fleetsPanel = new JPanel(new BorderLayout());
        fleetsPanel.setBorder(new TitledBorder("Fleet"));
        fleetsPanel.add(getFilterPanel(), BorderLayout.NORTH);
        fleetsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        p.add(fleetsPanel, BorderLayout.CENTER);
        return p;
    }

    /**
     * Called when the faction combo fires. The model and sorter are changed only when the selected
     * faction maps to a different view.
     */
    private final void updateFleetTable() {
        final Faction faction = (Faction) cbFaction.getSelectedItem();
        final FleetListView flv = factionModels.get(faction);
        if (flv != tableModel) {
            tableModel = flv;
            table.setModel(tableModel);
            // The sorter keeps its own model reference, so it must be re-pointed at the new model
            // along with the table.
            tableSorter.setModel(tableModel);
            tableSorter.toggleSortOrder(0);
        }
    }

    /**
     * Selects and scrolls to the given fleet. A null fleet, or one missing from the current view,
     * does nothing.
     */
    private void select(final Fleet fleet) {
        if (fleet != null) {
            final int index = tableModel.indexOf(fleet);
            if (index >= 0) {
                // Deferred so that it runs after the constructor has placed the table inside its
                // JScrollPane. Only then is table.getParent() the JViewport that the cast needs.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // Maps the model index through the sorter. It returns -1 when the current
                        // row filter hides the fleet.
                        final int tableIndex = table.convertRowIndexToView(index);
                        if (tableIndex < 0) {
                            return;
                        }
                        final JViewport vp = (JViewport) table.getParent();
                        table.getSelectionModel().setSelectionInterval(tableIndex, tableIndex);
                        final Rectangle rc = table.getCellRect(tableIndex, 0, true);
                        final Rectangle vpr = vp.getVisibleRect();
                        // Scrolls to a viewport-sized rectangle anchored at the row's cell, so the
                        // row lands as near the top as scrolling allows.
                        table.scrollRectToVisible(new Rectangle(rc.x, rc.y, vpr.width, vpr.height));
                    }
                });
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Maps the selected view row back to a model index, because sorting and filtering reorder
     * rows. Returns null when nothing is selected.
     */
    public Fleet getFleet() {
        Fleet fleet = null;
        final int r = table.getSelectedRow();
        if (r >= 0) {
            fleet = tableModel.getMember(table.convertRowIndexToModel(r));
        }
        return fleet;
    }

    /**
     * Initialized with the other fields before the constructor body runs, so the constructor's
     * selection listener can already use it.
     */
    private final JButton ok = new JButton("Ok");

    private Component getButtonsPanel() {
        final JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Both buttons set the flag before hiding and disposing, so isCancelled is settled
                // before setVisible returns to the caller.
                cancelled = true;
                FleetDialog.this.setVisible(false);
                FleetDialog.this.dispose();
            }
        });
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                FleetDialog.this.setVisible(false);
                FleetDialog.this.dispose();
            }
        });
        p.add(ok);
        p.add(cancel);
        return p;
    }
    //---------------------
    // Filtering
    private final JTextField tfName = new JTextField(15);
    private final JTextField tfSystem = new JTextField(20);

    /**
     * Builds the name, system and designation filters. Every edit or caret move in a text field,
     * and every combo change, re-runs setFilter.
     */
    private JPanel getFilterPanel() {
        final JPanel p = new JPanel(new FlowLayout());
        p.setBorder(new TitledBorder("Filters"));

        p.add(wrap(tfName, "Name"));
        tfName.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent ce) {
                setFilter();
            }
        });
        p.add(wrap(tfSystem, "System"));
        tfSystem.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent ce) {
                setFilter();
            }
        });

        // The null entry means any designation and is the combo's first, default item.
        fleetDesignationFilter.addItem(new DesignationFilter(null));
        for (Designation d : Designation.values()) {
            fleetDesignationFilter.addItem(new DesignationFilter(d));
        }
        fleetDesignationFilter.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                setFilter();
            }
        });
        p.add(wrap(fleetDesignationFilter, "Designation"));
        return p;
    }

    /**
     * Combo item that wraps a designation; a null designation matches every fleet and is shown as
     * "--".
     */
    private final class DesignationFilter {

        private final Designation designation;

        public DesignationFilter(final Designation designation) {
            this.designation = designation;
        }

        @Override
        public String toString() {
            return designation == null ? "--" : designation.toString();
        }
    }
    /**
     * Filled in getFilterPanel, which the constructor reaches through getMainPanel before it calls
     * setFilter.
     */
    private final JComboBox<DesignationFilter> fleetDesignationFilter = new JComboBox<DesignationFilter>();

    /**
     * Wraps a component in a panel with a titled border.
     */
    private Component wrap(final Component c, final String title) {
        final JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder(title));
        p.add(c, BorderLayout.CENTER);
        return p;
    }

    /**
     * Saves the trimmed filter texts and the current time in FleetSelectionDialog's static fields,
     * then installs a new row filter on the sorter.
     */
    private void setFilter() {
        FleetSelectionDialog.filterTimeMillis = System.currentTimeMillis();
        FleetSelectionDialog.filterName = tfName.getText().trim();
        FleetSelectionDialog.filterSystem = tfSystem.getText().trim();
        // The designation choice is captured now, while the name and system texts are read from
        // the static fields on every include call.
        final DesignationFilter desig = (DesignationFilter) fleetDesignationFilter.getSelectedItem();
        // Clears the selection so that a row hidden by the new filter cannot stay selected; the
        // selection listener then disables Ok.
        table.clearSelection();
        tableSorter.setRowFilter(new RowFilter<FleetListView, Integer>() {

            @Override
            public boolean include(Entry<? extends FleetListView, ? extends Integer> entry) {
                // The entry identifier is the model row index, so this maps straight to the fleet.
                final Fleet fleet = entry.getModel().getMember(entry.getIdentifier());
                // The match is case-sensitive. For example, the filter "Al" keeps "Alpha" but
                // drops "alpha", and an empty filter keeps every fleet.
                if (FleetSelectionDialog.filterName.length() > 0 && !fleet.getName().contains(FleetSelectionDialog.filterName)) {
                    return false;
                }
                if (FleetSelectionDialog.filterSystem.length() > 0) {
                    SolarModel system = fleet.getSolarModel();
                    // Once a system filter is set, a fleet with no solar model is always filtered
                    // out.
                    if (system == null || !system.getName().contains(FleetSelectionDialog.filterSystem)) {
                        return false;
                    }
                }
                if (desig.designation != null) {
                    if (fleet.getDesignation() != desig.designation) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
