/*
 * Builds a Swing panel for one installation's shipyard. The top half lists the queued hull
 * constructions, which the user can abort, redesignate, reorder, suspend or resume. The bottom
 * half lists the faction's ship designs, which can be queued one or four at a time. The design
 * table's row filter is rebuilt by updateDesignsFilter from the text fields, the designation
 * combo, the shipyard capacity and the faction's HullArchitecture level. While the parent frame is
 * visible, a scheduled task reapplies that filter every five seconds on the event thread. dispose
 * detaches the views and the knowledge listener and cancels that task.
 */
package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.FactionKnowledgeListener;
import diaspora.faction.FactionShipDesignView;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.SuspendableString;
import diaspora.renderer.SuspendableStringRenderer;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullConstruction;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class InstallationShipyardViewPanel extends InfoPanel {
	
	/**
	 * Formats whole numbers with thousands grouping and no decimals, for example 12345 becomes
	 * "12,345".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
	/**
	 * Shared by the orders table only; the designs table creates its own LongRenderer instance.
	 */
	private static final TableCellRenderer LONG_RENDERER = new LongRenderer();
	private static final TableCellRenderer SUSPENDABLE_STRING_RENDERER = new SuspendableStringRenderer();
	
	/**
	 * Every locked section in this panel uses the application-wide BigLock, so queue reordering
	 * and filter refreshes never interleave with other holders of that lock.
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}
	
	private final DiasporaContext context;
	private final InstallationShipyardModel model;
	private final InstallationShipyardView ordersView;
	
	private final FactionShipDesignView designsView;
	/**
	 * Assigned in createDesignsPanel before the first updateDesignsFilter call; the filter method
	 * dereferences it, so it must not run earlier.
	 */
	private TableRowSorter<FactionShipDesignView> designsSorter;
	private final FleetMember fleetMember;
	private final Faction faction;
	
	public InstallationShipyardViewPanel(final FleetMember fleetMember, final DiasporaContext context, final InstallationShipyardModel model) {
		super("Shipyard");
		
		this.fleetMember = fleetMember;
		this.faction = fleetMember.getFleet().getFaction();
		this.context = context;
		this.model = model;
		
		ordersView = new InstallationShipyardView(model);
		designsView = new FactionShipDesignView(faction);
		
		maxShipHullClassLabel.setFont(maxShipHullClassLabel.getFont().deriveFont(16.0f));
		// The initial text is unpadded, while listener updates pad the value to 24 characters, so
		// the label's width can change after the first proficiency event.
		maxShipHullClassLabel.setText(DECIMAL_FORMAT.format(fleetMember.getFleet().getFaction().getFactionKnowledge().get(Proficiency.HullArchitecture).intValue()));
		// Registered here and removed in dispose; without that removal the faction knowledge would
		// keep this panel reachable.
		faction.getFactionKnowledge().addFactionKnowledgeListener(factionKnowledgerListener);
		
		setLayout(new BorderLayout());
		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setTopComponent(createOrdersPanel());
		split.setBottomComponent(createDesignsPanel());
		// A weight of 0.5 gives each half an equal share of extra height when the split pane is
		// resized.
		split.setResizeWeight(0.5);
		split.setOneTouchExpandable(true);
		add(split, BorderLayout.CENTER);
		
		final JPanel progressPanel = new JPanel(new BorderLayout());
		progressPanel.setBorder(new TitledBorder("Capacity"));
		// The capacity bar is a component supplied by ordersView, so it tracks the same model as
		// the orders table.
		progressPanel.add(ordersView.getCapacityProgress(), BorderLayout.CENTER);
		add(progressPanel, BorderLayout.NORTH);
		
		setPreferredSize(new Dimension(400, 200));
	}
	
	public FleetMember getFleetMember() {
		return fleetMember;
	}
	
	private JPanel createOrdersPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Orders"));
		
		final JTable table = new JTable(ordersView);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		table.setDefaultRenderer(Long.class, LONG_RENDERER);
		table.setDefaultRenderer(SuspendableString.class, SUSPENDABLE_STRING_RENDERER);
		// The move actions rely on a contiguous selection: they use only the first and last
		// selected rows and the selection count.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		final ToolAction destroyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "abort construction") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final int[] rows = table.getSelectedRows();
				
				if (rows.length > 0) {
					final String message = rows.length == 1 ? "Really abort construction?" : "Really abort " + rows.length + " constructions?";
					if (JOptionPane.showOptionDialog(InstallationShipyardViewPanel.this, 
							message, 
							"Confirm Abort", 
							JOptionPane.OK_CANCEL_OPTION, 
							JOptionPane.QUESTION_MESSAGE, 
							null, null, null) == JOptionPane.OK_OPTION) {
						
						// Members are collected before any removal, because each removal shifts
						// later rows and would invalidate the remaining selected indices.
						final MobileHullConstruction[] members = new MobileHullConstruction[rows.length];
						for (int i = 0; i < rows.length; ++i) {
							members[i] = ordersView.getMember(table.convertRowIndexToModel(rows[i]));
						}
						
						for (final MobileHullConstruction member : members) {
							// Each member leaves the queue before it is destroyed.
							model.remove(member);
							member.destroy();
						}
					}
				}
			}
		};
		destroyAction.setEnabled(false);
		
		final ToolAction designationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"), "change designation") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// showInputDialog returns null when the user cancels, and the null check below
				// then does nothing.
				final Designation[] designations = Designation.values();
				final Designation designation = (Designation) JOptionPane.showInputDialog(InstallationShipyardViewPanel.this, "Select designation", "Change designation", JOptionPane.QUESTION_MESSAGE, null, designations, null);
				
				if (designation != null) {
					for (final int selectedRow : table.getSelectedRows()) {
						final int row = table.convertRowIndexToModel(selectedRow);
						ordersView.getMember(row).setDesignation(designation);
						// Fires a per-row update so the changed designation is repainted
						// immediately.
						ordersView.fireTableRowsUpdated(row, row);
					}
				}
			}
		};
		designationAction.setEnabled(false);
		
		final ToolAction moveUpAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_up.png"), "increase priority") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The lock is held across the shift and the reselection, so the selected indices
				// still match the model when they are moved.
				final ReentrantLock lock = getLock();
				lock.lock();
				try {
					final int[] selectedRows = table.getSelectedRows();
					final int rowsCount = selectedRows.length;
					if (rowsCount > 0) {
						// View indices are passed to model.shift unconverted; this table has no
						// row sorter, so view and model rows coincide.
						final int firstIndex = selectedRows[0];
						if (firstIndex > 0) {
							// moves the entry above the selection to just below it
							model.shift(firstIndex - 1, firstIndex + rowsCount - 1);
							table.getSelectionModel().setSelectionInterval(selectedRows[0] - 1, selectedRows[selectedRows.length-1] - 1);
						}
					}
				} finally {
					lock.unlock();
				}
			}
		};
		moveUpAction.setEnabled(false);
		
		final ToolAction moveDownAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_down.png"), "decrease priority") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final ReentrantLock lock = getLock();
				lock.lock();
				try {
					final int[] selectedRows = table.getSelectedRows();
					final int rowsCount = selectedRows.length;
					if (rowsCount > 0) {
						final int lastIndex = selectedRows[rowsCount - 1];
						// Nothing moves when the selection already includes the last row, just as
						// move up does nothing at row 0.
						if (lastIndex < ordersView.getRowCount() - 1) {
							// moves the entry below the selection to just above it
							model.shift(lastIndex + 1, lastIndex - rowsCount + 1);
							table.getSelectionModel().setSelectionInterval(selectedRows[0] + 1, selectedRows[selectedRows.length-1] + 1);
						}
					}
				} finally {
					lock.unlock();
				}
			}
		};
		moveDownAction.setEnabled(false);
		
		final ToolAction propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show build properties") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Opens one info display in the construction frame for each selected row.
				for (final int selectedRow : table.getSelectedRows()) {
					final int row = table.convertRowIndexToModel(selectedRow);
					final MobileHullConstruction member = ordersView.getMember(row);
					final InfoGenerator infoGenerator = member.getInfoGenerator();
					context.getFrameManager().getConstructionFrame().showInfo(infoGenerator);
				}
			}
		};
		propertiesAction.setEnabled(false);
		
		final JButton play = new JButton(IconLoader.getIcon("diaspora/icons/dias_brick_go.png"));
		final JButton stop = new JButton(IconLoader.getIcon("diaspora/icons/dias_brick_error.png"));
		
		play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				for (final int selectedRow : table.getSelectedRows()) {
					final int row = table.convertRowIndexToModel(selectedRow);
					final MobileHullConstruction member = ordersView.getMember(row);
					// Suspension is stored on the installation's real estate model rather than on
					// the construction itself. model.update then refreshes that member's row.
					member.getInstallationConstruction().getInstallation().getRealEstateModel().updateConstructionSuspended(false);
					model.update(member);
				}
				// Only resuming calls checkQueue, presumably so resumed work can be picked up;
				// suspending does not call it.
				model.checkQueue();
				// The buttons flip at once; the selection listener recomputes both states on the
				// next selection change.
				play.setEnabled(false);
				stop.setEnabled(true);
			}
		});
		play.setEnabled(false);
		play.setToolTipText("resume construction");
		
		stop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				for (final int selectedRow : table.getSelectedRows()) {
					final int row = table.convertRowIndexToModel(selectedRow);
					final MobileHullConstruction member = ordersView.getMember(row);
					member.getInstallationConstruction().getInstallation().getRealEstateModel().updateConstructionSuspended(true);
					model.update(member);
				}
				stop.setEnabled(false);
				play.setEnabled(true);
			}
		});
		stop.setEnabled(false);
		stop.setToolTipText("suspend construction");
		
		final JButton destroyButton = new JButton(destroyAction);
		final JButton designationButton = new JButton(designationAction);
		final JButton moveUpButton = new JButton(moveUpAction);
		final JButton moveDownButton = new JButton(moveDownAction);
		final JButton propertiesButton = new JButton(propertiesAction);
		final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		
		toolbar.add(destroyButton);
		toolbar.add(designationButton);
		toolbar.add(moveUpButton);
		toolbar.add(moveDownButton);
		toolbar.add(propertiesButton);
		toolbar.add(play);
		toolbar.add(stop);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Intermediate events sent while a drag selection is still in progress are
				// ignored.
				if (e.getValueIsAdjusting() == false) {
					final int[] rows = table.getSelectedRows();
					destroyAction.setEnabled(rows.length > 0);
					designationAction.setEnabled(rows.length > 0);
					moveUpAction.setEnabled(rows.length > 0);
					moveDownAction.setEnabled(rows.length > 0);
					propertiesAction.setEnabled(rows.length > 0);
					
					// Example: if one selected row is suspended and another is running, both play
					// and stop are enabled. With an empty selection, both are disabled.
					boolean suspended = false;
					boolean notSuspended = false;
					
					for (final int sr : rows) {
						final MobileHullConstruction member = ordersView.getMember(table.convertRowIndexToModel(sr));
						final boolean constructionSuspended = member.getInstallationConstruction().getInstallation().getRealEstateModel().isConstructionSuspended();
						suspended = suspended || constructionSuspended;
						notSuspended = notSuspended || !constructionSuspended;
					}
					
					stop.setEnabled(notSuspended);
					play.setEnabled(suspended);
				}
			}
		});
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.EAST);
		panel.setPreferredSize(new Dimension(800, 400));
		
		return panel;
	}
	
	
	/**
	 * The inputs are read once and captured by a new RowFilter, so later edits take effect only on
	 * the next call. Type and class are case-sensitive substring matches, and blank text skips
	 * that check.
	 */
	public void updateDesignsFilter() {
		final String type = tfType.getText().trim();
		final String clazz = tfClass.getText().trim();
		final DesignationFilter desig = (DesignationFilter) memberDesignationFilter.getSelectedItem();
		
		designsSorter.setRowFilter(new RowFilter<FactionShipDesignView, Integer>() {
			@Override
			public boolean include(final Entry<? extends FactionShipDesignView, ? extends Integer> entry) {
				final MobileHullDesign member = entry.getModel().getMember(entry.getIdentifier());
				if (type.length() > 0 && !member.getType().contains(type)) {
					return false;
				}
				if (clazz.length() > 0 && !member.getTypeClass().contains(clazz)) {
					return false;
				}
				// The "--" entry carries a null designation, which matches every design.
				if (desig.designation != null && member.getDesignation() != desig.designation) {
					return false;
				}
				// only designs that fit the shipyard and the faction's hull architecture level
				if (member.getVolume() <= model.getSpecifiedShipyardCapacity()
						&& member.getCombatInitiative() <= fleetMember.getFleet().getFaction().getFactionKnowledge().get(Proficiency.HullArchitecture).intValue()) {
					// Both bounds are inclusive. With a specified capacity of 500, a design of
					// volume 500 is shown and one of volume 501 is hidden.
					return true;
				}
				return false;
			}	
		});
	}
	
	/**
	 * Combo entry wrapping a nullable designation; toString supplies the displayed text, with "--"
	 * meaning no designation filter.
	 */
	private final class DesignationFilter {
		private final Designation designation;
		public DesignationFilter(final Designation designation) {
			super();
			this.designation = designation;
		};
		public String toString() {
			return designation == null ? "--" : designation.toString();
		}
	};
	/**
	 * Run on the event thread by the periodic task set up in setParentFrameVisible, and it takes
	 * the BigLock while rebuilding the filter.
	 */
	private final Runnable filterRunnable = new Runnable() {
		public void run() {
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				updateDesignsFilter();
			} finally {
				lock.unlock();
			}
		}
	};
	private final JComboBox<DesignationFilter> memberDesignationFilter = new JComboBox<DesignationFilter>();
	private final JTextField tfType = new JTextField(15);
	private final JTextField tfClass = new JTextField(20);
	/**
	 * Non-null only while a periodic refresh is scheduled; setParentFrameVisible reads and writes
	 * it under the BigLock.
	 */
	private ScheduledFuture<?> filterFuture;
	private final JLabel maxShipHullClassLabel = new JLabel("--");
	/**
	 * Both callbacks post the label change through invokeLater, so the label is only touched on
	 * the event thread.
	 */
	private final FactionKnowledgeListener factionKnowledgerListener = new FactionKnowledgeListener() {
		
		@Override
		public void factionKnowledgeImage(FactionKnowledge sender, Map<Proficiency, ProficiencyLevel> image) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// %24s right-aligns the text in 24 characters, so "3" becomes 23 spaces
					// followed by "3".
					maxShipHullClassLabel.setText(String.format("%24s", DECIMAL_FORMAT.format(sender.get(Proficiency.HullArchitecture).intValue())));
				}
			});
		}
		
		@Override
		public void factionProficiencyChanged(FactionKnowledge sender, Proficiency proficiency, ProficiencyLevel value) {
			// Changes to any other proficiency leave the label alone.
			if (proficiency == Proficiency.HullArchitecture) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						maxShipHullClassLabel.setText(String.format("%24s", DECIMAL_FORMAT.format(value.intValue())));
					}
				});
			}
		}
	};
	
	private JPanel getOptionsFilterPanel() {
		final JPanel panel = new JPanel(new FlowLayout());
		panel.setBorder(new TitledBorder("Filters"));
		
		panel.add(getTitledComponent(tfType, "Type"));
		// Caret events fire on every keystroke and caret move, so the table filters live as the
		// user types.
		tfType.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(final CaretEvent e) {
				updateDesignsFilter();
			}
		});
		
		panel.add(getTitledComponent(tfClass, "Class"));
		tfClass.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(final CaretEvent e) {
				updateDesignsFilter();
			}
		});
		
		// The match-all entry is added first; a combo selects the first item added to it, so it is
		// the default selection.
		memberDesignationFilter.addItem(new DesignationFilter(null));
		for (final Designation designation : Designation.values()) {
			memberDesignationFilter.addItem(new DesignationFilter(designation));
		}
		// An item listener receives both the deselect and the select event, so one combo change
		// rebuilds the filter twice with the same result.
		memberDesignationFilter.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				updateDesignsFilter();
			}
		});
		
		panel.add(getTitledComponent(memberDesignationFilter, "Designation"));
		
		panel.add(getTitledComponent(maxShipHullClassLabel, "Max Hull Class"));
		return panel;
	}
	
	
	private JPanel createDesignsPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Designs"));
		
		panel.add(getOptionsFilterPanel(), BorderLayout.NORTH);
		
		final JTable shipTable = new JTable(designsView);
		shipTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		shipTable.getTableHeader().setReorderingAllowed(false);
		designsSorter = new TableRowSorter<FactionShipDesignView>(designsView);
		// Column 4 is toggled twice to make it descending. Toggling column 0 then makes it the
		// ascending primary key, and TableRowSorter keeps column 4 descending as the secondary
		// key.
		designsSorter.toggleSortOrder(4);
		designsSorter.toggleSortOrder(4);
		designsSorter.toggleSortOrder(0);
		shipTable.setRowSorter(designsSorter);
		// Applies the initial filter. This needs designsSorter to be assigned and the combo to be
		// filled, since getSelectedItem would otherwise return null.
		updateDesignsFilter();
		
		shipTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		panel.add(new JScrollPane(shipTable), BorderLayout.CENTER);
		
		final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		
		final ToolAction propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show design") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final int[] rows = shipTable.getSelectedRows();
				// Acts only on a single selection, which matches the enabling rule in the
				// selection listener below.
				if (rows.length == 1) {
					final InfoGenerator infoGenerator = designsView.getMember(shipTable.convertRowIndexToModel(rows[0])).getInfoGenerator(context, faction.getFactionKnowledge());
					context.getFrameManager().getDesignFrame().showInfo(infoGenerator);
				}
			}
		};
		propertiesAction.setEnabled(false);
		
		final ToolAction addSingleAction = new ToolAction("x1", "add single") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final int[] rows = shipTable.getSelectedRows();
				MobileHullDesign member;
				for (int i = 0; i < rows.length; ++i) {
					member = designsView.getMember(shipTable.convertRowIndexToModel(rows[i]));
					try {
						// An overflow exception means the shipyard rejected the addition. It is
						// swallowed, and the remaining selected designs are still tried.
						model.add(member.createHullConstruction(context.getUIDManager().obtainShipUID()));
					} catch (final InstallationShipyardOverflowException eno) {
					}
				}
			}
		};
		addSingleAction.setEnabled(false);
		
		final ToolAction addFourAction = new ToolAction("x4", "add four") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final int[] rows = shipTable.getSelectedRows();
				MobileHullDesign member;
				for (int i = 0; i < rows.length; ++i) {
					member = designsView.getMember(shipTable.convertRowIndexToModel(rows[i]));
					// All four additions share one try. Example: if the second add overflows, the
					// third and fourth copies of that design are skipped, but the loop continues
					// with the next design.
					try {
						model.add(member.createHullConstruction(context.getUIDManager().obtainShipUID()));
						model.add(member.createHullConstruction(context.getUIDManager().obtainShipUID()));
						model.add(member.createHullConstruction(context.getUIDManager().obtainShipUID()));
						model.add(member.createHullConstruction(context.getUIDManager().obtainShipUID()));
					} catch (final InstallationShipyardOverflowException eno) {
					}
				}
			}
		};
		addFourAction.setEnabled(false);
		
		toolbar.add(new JButton(propertiesAction));
		toolbar.add(new JButton(addSingleAction));
		toolbar.add(new JButton(addFourAction));
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.EAST);
		
		shipTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (e.getValueIsAdjusting() == false) {
					final int[] rows = shipTable.getSelectedRows();
					addSingleAction.setEnabled(rows.length > 0);
					addFourAction.setEnabled(rows.length > 0);
					// Queuing accepts any number of selected designs, but the design view needs
					// exactly one.
					propertiesAction.setEnabled(rows.length == 1);
				}
			}
		});
		
		shipTable.setDefaultRenderer(Designation.class, new DesignationRenderer());
		shipTable.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		shipTable.setDefaultRenderer(Long.class, new LongRenderer());
		
		panel.setPreferredSize(new Dimension(800, 400));
		
		return panel;
	}
	
	@Override
	public void dispose() {
		// Releases both table views before unregistering the listener and stopping the refresh.
		// Unlike setParentFrameVisible, this does not take the BigLock.
		ordersView.dispose();
		designsView.dispose();
		faction.getFactionKnowledge().removeFactionKnowledgeListener(factionKnowledgerListener);
		if (filterFuture != null) {
			// cancel(false) lets a refresh that is already running finish instead of interrupting
			// it.
			filterFuture.cancel(false);
			filterFuture = null;
		}
	}
	
	@Override
	public void setParentFrameVisible(final boolean visible) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				// refresh the design filter periodically while the frame is shown
				if (filterFuture == null || filterFuture.isCancelled()) {
					// The first run happens after 5 seconds; after that, each run starts 5 seconds
					// after the previous one ends.
					filterFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							try {
								// Blocks the executor thread until the event thread has applied
								// the filter. Catching every exception keeps the fixed-delay
								// schedule alive, because an exception escaping run would suppress
								// all later runs.
								SwingUtilities.invokeAndWait(filterRunnable);
							} catch (final Exception e) {
							}
						}
					}, 5L, 5L, TimeUnit.SECONDS);
				}
			} else if (filterFuture != null) {
				filterFuture.cancel(false);
				filterFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Wraps the component in a panel with a titled border, so each filter control gets its own
	 * caption.
	 */
	private final Component getTitledComponent(final Component component, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

}
