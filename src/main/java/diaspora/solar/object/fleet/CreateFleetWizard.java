/*
 * Modal dialog that edits a fleet's membership directly. The top table lists the fleet's current
 * members and can destroy the selected ones. The bottom table lists the faction's ship designs and
 * can build one or four new members of each selected design into the fleet. Both tables sort,
 * allow multi-row selection and enable their toolbar actions only while rows are selected. Changes
 * take effect as soon as a toolbar action runs; Ok and Cancel only set the flag read through
 * isCancelled and hide the dialog. The caller shows the dialog, reads isCancelled once it returns,
 * and calls dispose to release the two table models.
 */
package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionShipDesignView;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.ShipyardSummaryRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.DoublePropertyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongProperty;
import diaspora.renderer.LongPropertyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.SuspendableLong;
import diaspora.renderer.SuspendableLongRenderer;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.DockSummaryRenderer;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class CreateFleetWizard extends JDialog {
    /**
     * These renderers are static, so one instance of each is shared by every wizard table that
     * registers it by value class in createFleetPanel.
     */
    @SuppressWarnings("unused")
    private static final TableCellRenderer SUSPENDABLE_LONG_RENDERER = new SuspendableLongRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer LONG_RENDERER = new LongRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer LONG_PROGRESS_RENDERER = new LongProgressMaxOnlyRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer DOCKCAPACITY_RENDERER = new DockSummaryRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer SHIPYARDCAPACITY_RENDERER = new ShipyardSummaryRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer DESIGNATION_RENDERER = new DesignationRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer LONG_EQUIPMENT_CAPABILITY_RENDERER = new LongPropertyRenderer();
    @SuppressWarnings("unused")
    private static final TableCellRenderer DOUBLE_EQUIPMENT_CAPABILITY_RENDERER = new DoublePropertyRenderer();


	
    /**
     * New members join this fleet through setFleet, and its faction supplies both the design list
     * and the skill models.
     */
    private final Fleet fleet;
    private final DiasporaContext context;

	/**
	 * Table model of the fleet's members; the sorter, the row lookups in the destroy action and
	 * dispose all use it.
	 */
	private final FleetView fleetView;
	/**
	 * Assigned in createFleetPanel rather than directly in the constructor, so it stays null until
	 * that call has run.
	 */
	private TableRowSorter<FleetView> fleetSorter;

	private final FactionShipDesignView optionsView;
	private final Faction faction;
    
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}
    
    /**
     * Starts true, so the dialog reports cancelled unless the Ok button was what closed it.
     */
    private boolean cancelled = true;
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * APPLICATION_MODAL makes setVisible(true) block the caller until Ok or Cancel hides the
     * dialog. Both views must exist before createFleetPanel and createOptionsPanel run, because
     * those build their tables on them; faction is only read later, when an add action fires.
     */
    public CreateFleetWizard(Window window, Fleet fleet, DiasporaContext context) {
		super(window, "Create Fleet", ModalityType.APPLICATION_MODAL);
		this.fleet = fleet;
		this.context  = context;
		
		fleetView = new FleetView(fleet);
		optionsView = new FactionShipDesignView(fleet.getFaction());
		
		faction = fleet.getFaction();
		JButton button;

		setLayout(new BorderLayout());
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(createFleetPanel());
		splitPane.setBottomComponent(createOptionsPanel());
		// A weight of 0.5 gives each pane half of any extra height when the dialog is resized.
		splitPane.setResizeWeight(0.5);
		splitPane.setOneTouchExpandable(true);
		add(splitPane, BorderLayout.CENTER);
		
        JPanel southPanel = new JPanel(new FlowLayout());
        button = new JButton("Ok");
        button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
            	// Hiding the modal dialog returns control to the code that showed it, which then
            	// reads isCancelled.
            	cancelled = false;
            	setVisible(false);
            }
        });
        southPanel.add(button);

        button = new JButton("Cancel");
        button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
            	cancelled = true;
            	setVisible(false);
            }
        });
        southPanel.add(button);
        
        add(southPanel, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(1600, 800));
	}

	private JPanel createFleetPanel(){
		final JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder("Fleet"));
        final JTable table = new JTable(fleetView);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);

        fleetSorter = new TableRowSorter<FleetView>(fleetView);
        // once to force descending and once to return...
        fleetSorter.toggleSortOrder(6);
        fleetSorter.toggleSortOrder(6);
        // DefaultRowSorter puts a newly toggled column first as ascending and reverses a column
        // that is already first. Toggling 6 gives [6 ascending], toggling it again gives [6
        // descending], and toggling 1 gives [1 ascending, 6 descending]. Rows therefore sort by
        // column 1, with column 6 descending breaking ties.
        fleetSorter.toggleSortOrder(1);
        table.setRowSorter(fleetSorter);

        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Renderers are picked by each column's value class; a column whose class is not
        // registered here falls back to JTable's defaults.
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.setDefaultRenderer(SuspendableLong.class, SUSPENDABLE_LONG_RENDERER);
        table.setDefaultRenderer(Long.class, LONG_RENDERER);
        table.setDefaultRenderer(LongProgress.class, LONG_PROGRESS_RENDERER);
        table.setDefaultRenderer(DockSummary.class, DOCKCAPACITY_RENDERER);
        table.setDefaultRenderer(ShipyardSummary.class, SHIPYARDCAPACITY_RENDERER);
        table.setDefaultRenderer(LongProperty.class, LONG_EQUIPMENT_CAPABILITY_RENDERER);
        table.setDefaultRenderer(DoubleProperty.class, DOUBLE_EQUIPMENT_CAPABILITY_RENDERER);

        final ToolAction destroyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "abort construction") {
            public void actionPerformed(ActionEvent ae) {
				// These are view rows of the sorted table, so each is mapped to its model row
				// before the member is looked up.
				int[] view = table.getSelectedRows();
                if(view.length>0){
                	FleetMember[] r = new FleetMember[view.length];
                	for(int i=0; i<view.length; i++){
                		r[i] = fleetView.getMember(table.convertRowIndexToModel(view[i]));
                	}
                	// Every member is resolved before any is destroyed, so the indices still refer
                	// to the original selection even if destroy changes the view's rows.
                	for(FleetMember member : r){
                		member.destroy();
                	}
                }
            }
        };
        // Stays disabled until the selection listener sees at least one selected row.
        destroyAction.setEnabled(false);
        JButton btn = new JButton(destroyAction);
        
        JToolBar bar = new JToolBar(JToolBar.VERTICAL);
        bar.add(btn);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse) {
				// Events fired while a selection is still being dragged are skipped; only the
				// settled selection updates the action.
				if(!lse.getValueIsAdjusting()){
					int[] view = table.getSelectedRows();
					destroyAction.setEnabled(view.length>0);
				}
			}
        });
        
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        bar.setFloatable(false);
        p.add(bar, BorderLayout.EAST);
        
        p.setPreferredSize(new Dimension(800, 400));
		return p;
	}

	private JPanel createOptionsPanel(){
		JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new TitledBorder("Options"));
        final JTable table = new JTable(optionsView);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        table.setAutoCreateRowSorter(true);
        // once to force descending and once to return...
        table.getRowSorter().toggleSortOrder(4);
        table.getRowSorter().toggleSortOrder(4);
        // Same toggle sequence as the fleet table, leaving column 0 ascending as the primary key
        // and column 4 descending as the tie-breaker.
        table.getRowSorter().toggleSortOrder(0);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        
        JToolBar bar = new JToolBar(JToolBar.VERTICAL);
        final ToolAction add1Action = new ToolAction("x1", "add single") {
            public void actionPerformed(ActionEvent ae) {
				int[] r = table.getSelectedRows();
				for(int i=0; i<r.length; i++){
					// Each new member gets its own ship UID and a fresh skill model from the
					// faction. It is then initialised with the context, attached to the fleet,
					// recovered and fully healed, in that order.
					FleetMember member = optionsView.getMember(table.convertRowIndexToModel(r[i])).createDefaultFleetMember(context.getUIDManager().obtainShipUID(), faction.createSkillModel());
					member.init(context);
					member.setFleet(fleet);
					member.recover();
					member.healAll();
				}
            }
        };
        add1Action.setEnabled(false);
        final ToolAction add4Action = new ToolAction("x4", "add four") {
            public void actionPerformed(ActionEvent ae) {
				int[] r = table.getSelectedRows();
				for(int i=0; i<r.length; i++){
					MobileHullDesign design = optionsView.getMember(table.convertRowIndexToModel(r[i]));
					// Builds four separate members per selected design, each with its own UID, so
					// selecting 3 designs creates 12 members.
					for(int k=0; k<4; k++){
						FleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), faction.createSkillModel());
						member.init(context);
						member.setFleet(fleet);
						member.recover();
						member.healAll();
					}
				}
            }
        };
        add4Action.setEnabled(false);
        bar.add(new JButton(add1Action));
        bar.add(new JButton(add4Action));
        bar.setFloatable(false);
        p.add(bar, BorderLayout.EAST);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse) {
				if(!lse.getValueIsAdjusting()){
					int[] r = table.getSelectedRows();
					// Both add actions share one rule: they are enabled exactly when at least one
					// design row is selected.
					add1Action.setEnabled(r.length>0);
					add4Action.setEnabled(r.length>0);
				}
			}
        });
        
        // Only these three value classes get custom renderers in the options table; other columns
        // use the table defaults.
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.setDefaultRenderer(Long.class, new LongRenderer());
		 
        p.setPreferredSize(new Dimension(800, 400));
		return p;
	}

	/**
	 * Releases the two table models built in the constructor.
	 */
	public void dispose(){
		fleetView.dispose();
		optionsView.dispose();
	}
    
}
