/*
 * Builds a two-tab diplomacy panel for one root faction: a faction table over FactionRelationView
 * and an alliance table over AlliancesView. Each table has a TableRowSorter whose RowFilter hides
 * rows the root faction has not seen, unless wizard mode is on. Toolbar actions act on the single
 * selected row after converting its view index to a model index, and a selection listener on each
 * table enables or disables them. While the parent frame is visible, a task on the renderer
 * executor refreshes both models on the Swing thread once a second and reapplies the filters.
 * Wizard-state changes add or remove extra toolbar buttons and refilter.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.WizardStateListener;
import diaspora.alliance.Alliance;
import diaspora.alliance.AllianceIdentifier;
import diaspora.alliance.AlliancesView;
import diaspora.color.GeneralColours;
import diaspora.command.ToolAction;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.FactionIdentifier;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.info.InfoPanel;
import diaspora.renderer.AlertNonZeroIntegerRenderer;
import diaspora.renderer.AllianceIdentifierRenderer;
import diaspora.renderer.AllianceRenderer;
import diaspora.renderer.AttitudeRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.FactionIdentifierRenderer;
import diaspora.renderer.GovernmentRenderer;
import diaspora.renderer.GroupRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.OpinionValueRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The diplomacy view. Shows a table of factions, that root faction has seen, and a table of alliances.
 */
@SuppressWarnings("serial")
public class FactionDiplomacyViewPanel extends InfoPanel implements WizardStateListener {

    /**
     * Supplies the faction and alliance managers, the wizard state, the frame manager and the
     * renderer executor used throughout the panel.
     */
    private final DiasporaContext context;

    /**
     * Root faction whose view of the world is shown. It is the subject of every hasSeen and isSeen
     * check and the target of the create, join and leave alliance actions.
     */
    private final Faction faction;

    private final FactionRelationView   factionView;
    private JTable                      factionTable;
    private TableRowSorter<FactionRelationView> factionTableSorter;
    private JToolBar                    factionToolbar;
    /**
     * The two wizard-only buttons, created once so the constructor and wizardStateChanged can add
     * and remove the same instances.
     */
    private JButton[]                   factionWizardTools;

    private final AlliancesView         allianceView;
    private JTable                      allianceTable;
    private TableRowSorter<AlliancesView>       allianceTableSorter;
    private JToolBar                    allianceToolbar;

    /**
     * These three controls are read afresh by updateFactionFilter each time any of them changes.
     */
    private final JTextField factionNameFilter = new JTextField(15);
    private final JComboBox<GroupFilter>   factionGroupFilter = new JComboBox<>();
    private final JComboBox<GovernmentFilter>   factionGovernmentFilter = new JComboBox<>();


    /**
     * Field initializers, including factionRowFilter, allianceRowFilter and renderRunnable, run
     * before this body, so setFactionFilter and setAllianceFilter inside the create methods
     * install real filters rather than null. The wizard listener is registered before the tabs
     * exist, but its callback only posts work to the Swing event queue.
     */
    public FactionDiplomacyViewPanel(final DiasporaContext context, final Faction faction) {
        super("Diplomacy");
        this.context = context;
        this.faction = faction;
        this.factionView = new FactionRelationView(faction, context.getFactionManager());
        this.allianceView = new AlliancesView(faction, context.getAllianceManager());
        context.getWizardState().addWizardStateListener(this);
        setLayout(new BorderLayout());

        // JTabbedPane.add(Component) takes each tab title from the component name, which the
        // create methods set with setName.
        JTabbedPane tabs = new JTabbedPane();
        tabs.add(createFactionsPanel());
        tabs.add(createAlliancesPanel());
        add(tabs, BorderLayout.CENTER);
    }



    private JPanel createFactionsPanel() {
        JPanel factionsPanel = new JPanel(new BorderLayout());
        factionsPanel.setName("Factions");
        this.factionTable = new JTable(this.factionView);
        this.factionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.factionTable.getTableHeader().setReorderingAllowed(false);
        // The sorter starts descending on model column 8. The filter is then installed by
        // setFactionFilter, which uses whatever factionRowFilter currently holds.
        this.factionTableSorter = new TableRowSorter<>(this.factionView);
        List<RowSorter.SortKey> keys = new ArrayList<>(1);
        keys.add(new RowSorter.SortKey(8, SortOrder.DESCENDING));
        this.factionTableSorter.setSortKeys(keys);
        this.factionTable.setRowSorter(this.factionTableSorter);
        setFactionFilter();
        this.factionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.factionToolbar = new JToolBar(SwingConstants.VERTICAL);
        // Opens the diplomacy frame's info view for each selected faction, with info generated
        // relative to the root faction. Single selection limits this to at most one row.
        final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show diplomatic information") {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (int row : FactionDiplomacyViewPanel.this.factionTable.getSelectedRows() ) {
                    Faction faction = FactionDiplomacyViewPanel.this.factionView.getFaction(FactionDiplomacyViewPanel.this.factionTable.convertRowIndexToModel(row));
                    FactionDiplomacyViewPanel.this.context.getFrameManager().getDiplomacyFrame().showInfo(faction.getDiplomacyInfoGenerator(FactionDiplomacyViewPanel.this.faction));
                }
            }
        };
        // Starts disabled; the selection listener below enables it only when a non-player faction
        // is selected.
        informationAction.setEnabled(false);
        this.factionToolbar.add(new JButton(informationAction));
        // Invitation needs three things: the root faction is in an alliance, a row is selected,
        // and the selected faction's controller exists and accepts through wouldJoinAlliance. Only
        // then is confirmation asked and the alliance set.
        final ToolAction joinAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_connect.png"), "invite to alliance") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Alliance alliance = FactionDiplomacyViewPanel.this.faction.getAlliance();
                int row = FactionDiplomacyViewPanel.this.factionTable.getSelectedRow();
                if ( alliance != null && row >= 0 ) {
                    Faction faction = FactionDiplomacyViewPanel.this.factionView.getFaction(FactionDiplomacyViewPanel.this.factionTable.convertRowIndexToModel(row));
                    FactionController controller = faction.getFactionController();
                    if ( controller != null && controller.wouldJoinAlliance(alliance) ) {

                        // Confirmation of invitation.
                        if ( JOptionPane.showConfirmDialog(FactionDiplomacyViewPanel.this, 
                                "Invite faction to alliance?", 
                                "Confirm join alliance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
                            // Declining returns before setEnabled(false), so the action stays
                            // enabled and the invitation can be retried. Every other path leaves
                            // it disabled until the selection changes.
                            return;
                        }
                        faction.setAlliance(alliance);
                    }
                }
                setEnabled(false);
            }
        };
        joinAction.setEnabled(false);
        this.factionToolbar.add(joinAction);

        // Held in an array so wizardStateChanged can move exactly these buttons in and out of the
        // toolbar.
        this.factionWizardTools = new JButton[2];
        this.factionWizardTools[0] = new JButton(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_flag_red.png"), "show details") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Use the event source as owner of the info frame, if it is a component.
                Component         owner = null;
                // The info frame owner stays null when the event source is not a Component.
                if ( e.getSource() instanceof Component ) {
                    owner = (Component)e.getSource();
                }
                for (int row : FactionDiplomacyViewPanel.this.factionTable.getSelectedRows() ) {
                    row = FactionDiplomacyViewPanel.this.factionTable.convertRowIndexToModel(row);
                    Faction faction = FactionDiplomacyViewPanel.this.factionView.getFaction(row);
                    faction.showInfoFrame(owner, null);
                }
            }
        });

        // Manually add Drams!
        this.factionWizardTools[1] = new JButton(new ToolAction("+1m", "add drams") {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Adds exactly 1,000,000 drams to the root faction, not to the selected one.
                FactionDiplomacyViewPanel.this.faction.incDrams(BigInteger.valueOf(1000000));
            }
        });
        // Wizard mode at construction time decides whether the tools appear now; later switches
        // are handled by wizardStateChanged.
        if ( this.context.isWizardMode() ) {
            for (JButton factionWizardTool : this.factionWizardTools) {
                this.factionToolbar.add(factionWizardTool);
            }
        }

        // JTable picks these renderers by each column's declared class, so each one applies to
        // every column of the matching type.
        this.factionTable.setDefaultRenderer(Attitude.class, new AttitudeRenderer());
        this.factionTable.setDefaultRenderer(FactionIdentifier.class, new FactionIdentifierRenderer());
        this.factionTable.setDefaultRenderer(AllianceIdentifier.class, new AllianceIdentifierRenderer());
        this.factionTable.setDefaultRenderer(Alliance.class, new AllianceRenderer());
        this.factionTable.setDefaultRenderer(Group.class, new GroupRenderer());
        this.factionTable.setDefaultRenderer(Government.class, new GovernmentRenderer());
        this.factionTable.setDefaultRenderer(OpinionValue.class, new OpinionValueRenderer());
        this.factionTable.setDefaultRenderer(Double.class, new DoubleRenderer());
        this.factionTable.setDefaultRenderer(LongProgress.class, new LongProgressValueOnlyRenderer());
        // A per-column renderer takes priority over the class defaults above, so column 7 uses
        // AlertNonZeroIntegerRenderer whatever its class.
        this.factionTable.getColumnModel().getColumn(7).setCellRenderer(new AlertNonZeroIntegerRenderer());
        // These widths are starting preferences that AUTO_RESIZE_ALL_COLUMNS then stretches or
        // shrinks to fit the viewport.
        this.factionTable.getColumnModel().getColumn(0).setPreferredWidth(400);
        this.factionTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        this.factionTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        this.factionTable.getColumnModel().getColumn(3).setPreferredWidth(100);
        this.factionTable.getColumnModel().getColumn(4).setPreferredWidth(100);
        this.factionTable.getColumnModel().getColumn(5).setPreferredWidth(100);
        this.factionTable.getColumnModel().getColumn(6).setPreferredWidth(100);
        this.factionTable.getColumnModel().getColumn(7).setPreferredWidth(100);

        this.factionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a selection drag are ignored; only the settled
                // selection recomputes which actions are enabled.
                if ( !e.getValueIsAdjusting() ) {
                    // getSelectedRow returns a view index, which must be converted before
                    // getFaction because sorting and filtering reorder and hide model rows. A
                    // value of -1 means nothing is selected.
                    int tableIndex = FactionDiplomacyViewPanel.this.factionTable.getSelectedRow();
                    if ( tableIndex >= 0 ) {
                        Faction faction = FactionDiplomacyViewPanel.this.factionView.getFaction(FactionDiplomacyViewPanel.this.factionTable.convertRowIndexToModel(tableIndex));
                        // The player faction can never be inspected through the information
                        // action.
                        informationAction.setEnabled(!faction.isPlayerFaction());

                    } else {
                        informationAction.setEnabled(false);
                    }
                    Alliance alliance = FactionDiplomacyViewPanel.this.faction.getAlliance();
                    if ( alliance == null || tableIndex < 0 ) {
                        joinAction.setEnabled(false);
                    } else {
                        FactionController controller = FactionDiplomacyViewPanel.this.factionView.
                                getFaction(FactionDiplomacyViewPanel.this.factionTable.convertRowIndexToModel(tableIndex)).getFactionController();
                        // Uses the same controller and wouldJoinAlliance test as the invite
                        // action, so the button state matches what a click would do.
                        joinAction.setEnabled(controller != null && controller.wouldJoinAlliance(alliance));
                    }
                }
            }
        });

        factionsPanel.add(new JScrollPane(this.factionTable), BorderLayout.CENTER);
        this.factionToolbar.setFloatable(false);
        factionsPanel.add(this.factionToolbar, BorderLayout.EAST);
        // The filter bar sits above the table, and its controls drive updateFactionFilter.
        factionsPanel.add(getFactionFilterPanel(), BorderLayout.NORTH);

        return factionsPanel;
    }

    private JPanel getFactionFilterPanel() {
        final JPanel filterPanel = new JPanel(new FlowLayout());
        filterPanel.setBorder(new TitledBorder("Filters"));
        filterPanel.add(wrap(this.factionNameFilter, "Name"));
        // A caret event fires on every edit and on every caret move, so the filter is rebuilt on
        // each keystroke.
        this.factionNameFilter.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                updateFactionFilter();
            }
        });
        // Add 'any' -- which is a null filter
        // the nulls will cause the match logic to 
        // assume that any item has been matched
        this.factionGroupFilter.addItem(new GroupFilter(null)); 
        // Only diplomatic groups are offered, matching the groups the visibility rule lets through
        // outside wizard mode.
        for (Group group : Group.values()) {
            if (group.isDiplomatic()) {
                this.factionGroupFilter.addItem(new GroupFilter(group));
            }
        }
        this.factionGroupFilter.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateFactionFilter();
            }
        });
        filterPanel.add(wrap(this.factionGroupFilter, "Group"));

        // A null 'any' entry comes first, followed by every government.
        this.factionGovernmentFilter.addItem(new GovernmentFilter(null));
        for (Government government : Government.values()) {
            this.factionGovernmentFilter.addItem(new GovernmentFilter(government));
        }
        this.factionGovernmentFilter.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateFactionFilter();                
            }
        });
        filterPanel.add(wrap(this.factionGovernmentFilter, "Government"));
        return filterPanel;
        
    }
    
    /**
     * Puts a control inside a titled border that serves as its label.
     */
    private Component wrap(Component c, String label) {
        JPanel container = new JPanel(new BorderLayout());
        container.setBorder(new TitledBorder(label));
        container.add(c, BorderLayout.CENTER);
        return container;
    }

    /**
     * Snapshots the current text, group and government choices into final locals and builds a new
     * RowFilter closed over them, replacing factionRowFilter. Later refreshes by renderRunnable
     * keep reusing this filter until the controls change again.
     */
    private void updateFactionFilter() {
        final String currentFactionFilter = this.factionNameFilter.getText().trim();
        final GroupFilter currentGroupFilter = (GroupFilter) this.factionGroupFilter.getSelectedItem();
        final GovernmentFilter currentGovernmentFilter = (GovernmentFilter) this.factionGovernmentFilter.getSelectedItem();
        // Smart case: text that is all lowercase matches case-insensitively, otherwise case must
        // match exactly. For example, "ter" matches "Terran", but "Ter" does not match "TERRAN".
        final boolean factionFilterAllLower = currentFactionFilter.toLowerCase().equals(currentFactionFilter);
        // Clearing the selection first avoids leaving it on a row that may disappear; the
        // selection listeners then disable the row actions.
        this.factionTable.clearSelection();
        this.factionRowFilter = new RowFilter<FactionRelationView, Integer>() {
            @Override
            public boolean include(Entry<? extends FactionRelationView, ? extends Integer> entry) {
                Faction f = entry.getModel().getFaction(entry.getIdentifier());
                // Same visibility rule as the default filter. A faction is rejected unless it is
                // diplomatic and seen by the root faction, wizard mode is on, or it is the root
                // faction itself.
                if ( (!(f.getGroup().isDiplomatic() && FactionDiplomacyViewPanel.this.faction.hasSeen(f)) 
                        && !FactionDiplomacyViewPanel.this.context.isWizardMode()) 
                        && f != FactionDiplomacyViewPanel.this.faction) {
                    return false;
                }
                Alliance alliance = f.getAlliance();
                // Empty text skips name matching. Otherwise a row passes if the text occurs in the
                // faction name or, failing that, in its alliance's name; a faction with no
                // alliance is judged by its own name only.
                if (currentFactionFilter.length() > 0) {
                    if (factionFilterAllLower) {
                        if (!f.getName().toLowerCase().contains(currentFactionFilter))
                            if (alliance == null || !alliance.getName().toLowerCase().contains(currentFactionFilter))
                                return false;
                    } else {
                        if (!f.getName().contains(currentFactionFilter))
                            if (alliance == null || !alliance.getName().contains(currentFactionFilter))
                                return false;
                    }
                }
                // The null 'any' entry turns the group check off; any other entry needs an exact
                // group match, and this applies to the root faction too.
                if (currentGroupFilter.group != null && f.getGroup() != currentGroupFilter.group) {
                    return false;
                }
                // Once a government is chosen, the root faction is excluded outright, even if its
                // own government matches.
                if (currentGovernmentFilter.government != null && (f == FactionDiplomacyViewPanel.this.faction || f.getGovernment() != currentGovernmentFilter.government)) {
                    return false;
                }
                return true;
            }
        };
        setFactionFilter();
    }

    /**
     * Default filter, used until the first updateFactionFilter call; it applies only the
     * visibility rule.
     */
    private RowFilter<FactionRelationView, Integer> factionRowFilter = new RowFilter<FactionRelationView, Integer>() {
        @Override
        public boolean include(Entry<? extends FactionRelationView, ? extends Integer> entry) {
            // Check if the player faction has seen this faction, or we're in wizard mode.
            // If the faction is not known then reject it.
            Faction faction = entry.getModel().getFaction(entry.getIdentifier());
            // The root faction is always shown by this filter, whatever its group or the wizard
            // mode.
            if ( faction == FactionDiplomacyViewPanel.this.faction ) {
                return true;
            }
            // Java evaluates && before ||, so this reads as (diplomatic and seen) or wizard mode.
            if ( faction.getGroup().isDiplomatic() && FactionDiplomacyViewPanel.this.faction.hasSeen(faction) ||
                    FactionDiplomacyViewPanel.this.context.isWizardMode() ) {
                return true;
            }
            return false;
        }
    };

    /**
     * Shows an alliance only if the root faction has seen it, unless wizard mode is on. This
     * filter is never replaced.
     */
    private final RowFilter<AlliancesView, Integer> allianceRowFilter = new RowFilter<AlliancesView, Integer>() {
        @Override
        public boolean include(RowFilter.Entry<? extends AlliancesView, ? extends Integer> entry) {
            if ( !entry.getModel().getAlliance(entry.getIdentifier()).isSeen(FactionDiplomacyViewPanel.this.faction) && !FactionDiplomacyViewPanel.this.context.isWizardMode()) {
                return false;
            }
            return true;
        }
    };


    private JPanel createAlliancesPanel() {
        JPanel alliancesPanel = new JPanel(new BorderLayout());
        alliancesPanel.setName("Alliances");
        this.allianceTable = new JTable(this.allianceView);
        this.allianceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.allianceTable.getTableHeader().setReorderingAllowed(false);
        this.allianceTableSorter = new TableRowSorter<>(this.allianceView);
        // toggleSortOrder on an unsorted column sorts it ascending.
        this.allianceTableSorter.toggleSortOrder(0);
        this.allianceTable.setRowSorter(this.allianceTableSorter);
        setAllianceFilter();
        this.allianceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.allianceToolbar = new JToolBar(SwingConstants.VERTICAL);
        // Asks to leave any current alliance, then for a name, then for a colour. Cancelling any
        // dialog or entering an empty name aborts with nothing changed.
        final ToolAction createAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "create alliance") {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Check if the root faction has an alliance.
                if ( FactionDiplomacyViewPanel.this.faction.getAlliance() != null ) {
                    // With YES_NO_CANCEL, both No and Cancel abort.
                    if ( JOptionPane.showConfirmDialog(FactionDiplomacyViewPanel.this, 
                            "This will remove you from your existing alliance. Are you sure?", "Confirm new alliance", JOptionPane.YES_NO_CANCEL_OPTION) != JOptionPane.YES_OPTION ) {
                        return;
                    }
                }

                // Get a name for the new alliance from the user.
                String name = JOptionPane.showInputDialog(FactionDiplomacyViewPanel.this, "Enter alliance name", "Create new alliance", JOptionPane.QUESTION_MESSAGE);
                if (name == null || name.length() <= 0) return;

                // Get a color for the new alliance from the user.
                Color allianceColor = JColorChooser.showDialog(FactionDiplomacyViewPanel.this, "Choose Alliance Color", Color.WHITE);
                if ( allianceColor == null ) {
                    return;
                }

                // Create the new alliance.
                try {
                    // Any exception from creating the alliance or assigning it is shown in an
                    // error dialog instead of propagating to the Swing thread.
                    Alliance alliance = FactionDiplomacyViewPanel.this.context.getAllianceManager().createNewAlliance(name, new GeneralColours(allianceColor));
                    FactionDiplomacyViewPanel.this.faction.setAlliance(alliance);
                } catch (Exception ise) {
                    JOptionPane.showMessageDialog(FactionDiplomacyViewPanel.this, ise.toString(), "Failed to create new alliance", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        createAction.setEnabled(true);
        this.allianceToolbar.add(createAction);

        // Create the join alliance action.
        final ToolAction joinAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_connect.png"), "join alliance") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = FactionDiplomacyViewPanel.this.allianceTable.getSelectedRow();
                if ( row >= 0 ) {
                    Alliance alliance = FactionDiplomacyViewPanel.this.allianceView.getAlliance(FactionDiplomacyViewPanel.this.allianceTable.convertRowIndexToModel(row));
                    if ( FactionDiplomacyViewPanel.this.faction.getAlliance() != alliance ) {

                        // Confirmation of join if the root faction is a player.
                        if ( FactionDiplomacyViewPanel.this.faction.isPlayerFaction() ) {
                            // If a player faction cannot join the selected alliance, nothing
                            // changes except that the action is disabled.
                            if ( alliance.factionJoinable(FactionDiplomacyViewPanel.this.faction) ) {
                                if ( JOptionPane.showConfirmDialog(FactionDiplomacyViewPanel.this, 
                                        "Do you want to join this alliance?", "Confirm join alliance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
                                    return;
                                }
                                FactionDiplomacyViewPanel.this.faction.setAlliance(alliance);
                            }
                        } else {
                            FactionDiplomacyViewPanel.this.faction.setAlliance(alliance);
                        }
                    }
                }
                // Reached after a join or a no-op. Only a declined confirmation returns early,
                // which leaves the button enabled.
                setEnabled(false);
            }
        };
        joinAction.setEnabled(false);
        this.allianceToolbar.add(joinAction);

        // Acts only when the selected alliance is the root faction's own; after confirmation the
        // faction's alliance is set to null.
        final ToolAction leaveAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"), "leave alliance") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = FactionDiplomacyViewPanel.this.allianceTable.getSelectedRow();
                if ( row >= 0 ) {
                    Alliance alliance = FactionDiplomacyViewPanel.this.allianceView.getAlliance(FactionDiplomacyViewPanel.this.allianceTable.convertRowIndexToModel(row));
                    if ( alliance == FactionDiplomacyViewPanel.this.faction.getAlliance() ) {
                        if ( JOptionPane.showConfirmDialog(FactionDiplomacyViewPanel.this, 
                                "Do you want to leave the alliance?", "Confirm leave alliance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
                            return;
                        }
                        FactionDiplomacyViewPanel.this.faction.setAlliance(null);
                    }
                }
                this.setEnabled(false);
            }
        };
        leaveAction.setEnabled(false);
        this.allianceToolbar.add(leaveAction);

        this.allianceTable.setDefaultRenderer(AllianceIdentifier.class, new AllianceIdentifierRenderer());
        this.allianceTable.setDefaultRenderer(Attitude.class, new AttitudeRenderer());
        // Alliance columns of other types keep JTable's default renderers.
        this.allianceTable.setDefaultRenderer(OpinionValue.class, new OpinionValueRenderer());
        
        this.allianceTable.getColumnModel().getColumn(0).setPreferredWidth(400);
        this.allianceTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        this.allianceTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        this.allianceTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        this.allianceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if ( !e.getValueIsAdjusting() ) {
                    int tableIndex = FactionDiplomacyViewPanel.this.allianceTable.getSelectedRow();
                    if ( tableIndex >= 0 ) {
                        Alliance alliance = FactionDiplomacyViewPanel.this.allianceView.getAlliance(FactionDiplomacyViewPanel.this.allianceTable.convertRowIndexToModel(tableIndex));
                        // Leave is enabled only for the root faction's own alliance. Join is
                        // enabled only for other alliances, gated by factionJoinable for a player
                        // faction and always on otherwise.
                        leaveAction.setEnabled(alliance == FactionDiplomacyViewPanel.this.faction.getAlliance());
                        if ( FactionDiplomacyViewPanel.this.faction.getAlliance() != alliance ) {
                            if ( FactionDiplomacyViewPanel.this.faction.isPlayerFaction() ) {
                                joinAction.setEnabled(alliance.factionJoinable(FactionDiplomacyViewPanel.this.faction));
                            } else {
                                joinAction.setEnabled(true);
                            }
                        } else {
                            joinAction.setEnabled(false);
                        }
                    } else {
                        joinAction.setEnabled(false);
                        leaveAction.setEnabled(false);
                    }
                }
            }
        });
        alliancesPanel.add(new JScrollPane(this.allianceTable), BorderLayout.CENTER);
        this.allianceToolbar.setFloatable(false);
        alliancesPanel.add(this.allianceToolbar, BorderLayout.EAST);
        return alliancesPanel;
    }

    /**
     * setRowFilter makes the sorter refilter and resort, so calling this with an unchanged filter
     * still re-evaluates every row against the current model data.
     */
    private void setFactionFilter() {
        this.factionTableSorter.setRowFilter(this.factionRowFilter);
    }

    private void setAllianceFilter() {
        this.allianceTableSorter.setRowFilter(this.allianceRowFilter);
    }

    /**
     * Releases both views and stops further wizard-state callbacks to this panel.
     */
    @Override
    public void dispose() {
        this.factionView.dispose();
        this.allianceView.dispose();
        this.context.getWizardState().removeWizardStateListener(this);
    }

    /**
     * Starts or stops the periodic refresh while holding the shared lock, so concurrent calls
     * cannot create two schedules.
     */
    @Override
    public void setParentFrameVisible(final boolean visible) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if ( visible ) {
                // A new task is scheduled only when none exists or the old one was cancelled.
                if ( this.renderFuture == null || this.renderFuture.isCancelled() ) {
                    // The first refresh comes after 1 second, then 1 second after each run
                    // completes; with a fixed delay, runs never overlap.
                    this.renderFuture = this.context.getRendererExecutorService().scheduleWithFixedDelay(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // invokeAndWait blocks the executor thread until the Swing
                                        // thread finishes, so the delay counts from the end of the
                                        // model update. Exceptions are swallowed because an
                                        // exception escaping a scheduleWithFixedDelay task
                                        // suppresses all of its later runs.
                                        SwingUtilities.invokeAndWait(FactionDiplomacyViewPanel.this.renderRunnable);
                                    } catch (Exception ignore) {
                                        // ignore
                                    }
                                }          
                            }, 1, 1, TimeUnit.SECONDS);
                }

            } else if ( this.renderFuture != null ) {
                // cancel(false) lets a refresh already in progress finish.
                this.renderFuture.cancel(false);
                this.renderFuture = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs on the Swing thread. The models are updated first so that reapplying the filters sees
     * current data, such as newly seen factions.
     */
    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            // Update the data models and reapply the filters.
            FactionDiplomacyViewPanel.this.factionView.update();
            FactionDiplomacyViewPanel.this.allianceView.update();
            setFactionFilter();
            setAllianceFilter();
        }
    };

    /**
     * The scheduled refresh, or null when none is running; it is read and written only under
     * getLock in setParentFrameVisible.
     */
    private ScheduledFuture<?>  renderFuture;

    /**
     * Returns the global lock from BigLock, which is shared beyond this panel.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * May be called from any thread, so the toolbar and sorter changes are posted to the Swing
     * thread. Under AWT Container rules, adding a component that is already in the toolbar moves
     * it rather than adding a second copy.
     */
    @Override
    public void wizardStateChanged(final boolean wizardState) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if ( wizardState ) {
                    for (JButton factionWizardTool : FactionDiplomacyViewPanel.this.factionWizardTools) {
                        FactionDiplomacyViewPanel.this.factionToolbar.add(factionWizardTool);
                    }
                } else {
                    for (JButton factionWizardTool : FactionDiplomacyViewPanel.this.factionWizardTools) {
                        FactionDiplomacyViewPanel.this.factionToolbar.remove(factionWizardTool);
                    }
                }
                FactionDiplomacyViewPanel.this.factionToolbar.revalidate();
                FactionDiplomacyViewPanel.this.factionToolbar.repaint();
                // Both filters read isWizardMode each time they run, so reapplying them shows or
                // hides unseen rows at once.
                setFactionFilter();
                setAllianceFilter();
            }
        });
    }

    /**
     * Combo item that wraps a group; null means any group and displays as "--".
     */
    private final class GroupFilter {
        private final Group group;

        public GroupFilter(Group group) {
            super();
            this.group = group;
        }

        @Override
        public String toString() {
            return this.group == null ? "--" : this.group.toString();
        }        
    }

    /**
     * Combo item that wraps a government; null means any government and displays as "--".
     */
    private final class GovernmentFilter {
        private final Government government;

        public GovernmentFilter(Government government) {
            super();
            this.government = government;
        }

        @Override
        public String toString() {
            return this.government == null ? "--" : this.government.toString();
        }        
    }

}
