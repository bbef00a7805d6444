/*
 * Shows a sortable, filtered table of a fleet's members that have a shipyard with positive
 * specified capacity, and puts the selected member's shipyard detail panel in the center. A
 * selection listener swaps the center component between a blank placeholder and a fresh
 * InstallationShipyardViewPanel, hiding and disposing the previous one first.
 * setParentFrameVisible, run under the shared BigLock, starts or cancels a 100 ms refresh that
 * calls the table model's update on the Swing event thread, and passes the visibility flag on to
 * the detail panel. dispose releases the table model and any detail panel shown.
 */
package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.InstallationShipyardViewPanel;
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
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.DockSummaryRenderer;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/** A combined table/details panel for the shipyards of a fleet's members. */
public class FleetShipyardViewPanel extends InfoPanel {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger
			.getLogger(FleetShipyardViewPanel.class.getName());
	/**
	 * Static, so every instance of this panel shares these renderers; the constructor registers
	 * them by column class.
	 */
	private static final TableCellRenderer LONG_RENDERER = new LongRenderer();
	private static final TableCellRenderer LONG_PROGRESS_RENDERER = new LongProgressMaxOnlyRenderer();
	private static final TableCellRenderer DOCKCAPACITY_RENDERER = new DockSummaryRenderer();
	private static final TableCellRenderer SHIPYARDCAPACITY_RENDERER = new ShipyardSummaryRenderer();
	private static final TableCellRenderer DESIGNATION_RENDERER = new DesignationRenderer();
	private static final TableCellRenderer LONG_EQUIPMENT_CAPABILITY_RENDERER = new LongPropertyRenderer();
	private static final TableCellRenderer DOUBLE_EQUIPMENT_CAPABILITY_RENDERER = new DoublePropertyRenderer();

	/**
	 * Kept as a field so the same placeholder can be removed and re-added; a Swing component can
	 * sit in only one container at a time.
	 */
	private final JPanel BLANK_PANEL = new JPanel();

	/** Fleet I'm rendering */
	private final Fleet fleet;

	/** Application context. */
	private final DiasporaContext context;

	/** TableModel representing the fleet. */
	private final FleetShipyardView memberView;

	/** The members table. */
	private final JTable memberTable;

	/** The sorter by which the members are sorted. */
	private TableRowSorter<FleetShipyardView> tableSorter;

	/** The shipyard panel I'm currently showing, if any. */
	private InstallationShipyardViewPanel shipyardViewPanel = null;

	/** Periodic refresh task to cancel when the frame is no longer shown. */
	private ScheduledFuture<?> renderFuture;

	/** A Runnable that will update the member table model. */
	private final Runnable renderRunnable = new Runnable() {

		// Runs only on the event thread, through invokeAndWait in the scheduled refresh, so the
		// model changes where the table reads it.
		public void run() {
			memberView.update();
		}
	};

	// =========================================================================

	/** Instantiate a rendering of this frame. */
	public FleetShipyardViewPanel(Fleet fleet, final DiasporaContext context) {
		super("Shipyards");

		this.fleet = fleet;
		this.context = context;

		memberView = new FleetShipyardView(fleet);
		setLayout(new BorderLayout());

		memberTable = new JTable(memberView);
		memberTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		memberTable.getTableHeader().setReorderingAllowed(false);
		// setSortsOnUpdates makes the sorter re-sort and re-filter when the periodic update fires
		// change events, not only when a header is clicked.
		tableSorter = new TableRowSorter<FleetShipyardView>(memberView);
		tableSorter.setSortsOnUpdates(true);
		List<RowSorter.SortKey> list = new LinkedList<RowSorter.SortKey>();
		// Model column 1 descending is the primary key, and column 0 ascending breaks ties.
		list.add(new RowSorter.SortKey(1, SortOrder.DESCENDING));
		list.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
		tableSorter.setSortKeys(list);
		// only show members that have a shipyard with capacity
		tableSorter.setRowFilter(new RowFilter<FleetShipyardView, Integer>() {

			// The entry identifier is the model row index. A row is hidden when its member has no
			// shipyard model or its specified capacity is zero or less.
			@Override
			public boolean include(Entry<? extends FleetShipyardView, ? extends Integer> entry) {
				FleetShipyardView model = entry.getModel();
				Integer index = entry.getIdentifier();
				FleetMember member = model.getMember(index);
				InstallationShipyardModel shipyardModel = member
						.getShipyardModel();
				if (shipyardModel != null
						&& shipyardModel.getSpecifiedShipyardCapacity() > 0) {
					return true;
				}
				return false;
			}
		});
		tableSorter.addRowSorterListener(new RowSorterListener() {

			public void sorterChanged(RowSorterEvent event) {
				// relayout the table when sorting changed the visible row count
				if (event.getType() == RowSorterEvent.Type.SORTED) {
					// Only a change in the visible row count, which comes from filtering, changes
					// the table's size, so a plain reorder skips the relayout.
					if (event.getPreviousRowCount() != memberTable
							.getRowCount()) {
						memberTable.revalidate();
						memberTable.repaint();
					}
				}
			}});
		memberTable.setRowSorter(tableSorter);
		memberTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		// JTable picks these renderers from the class that the model reports for each column.
		// Designation gets its own new instance rather than the shared static one.
		memberTable.setDefaultRenderer(Designation.class, new DesignationRenderer());
		memberTable.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		memberTable.setDefaultRenderer(Long.class, LONG_RENDERER);
		memberTable.setDefaultRenderer(LongProgress.class, LONG_PROGRESS_RENDERER);
		memberTable.setDefaultRenderer(DockSummary.class, DOCKCAPACITY_RENDERER);
		memberTable.setDefaultRenderer(ShipyardSummary.class, SHIPYARDCAPACITY_RENDERER);
		memberTable.setDefaultRenderer(LongProperty.class,
				LONG_EQUIPMENT_CAPABILITY_RENDERER);
		memberTable.setDefaultRenderer(DoubleProperty.class,
				DOUBLE_EQUIPMENT_CAPABILITY_RENDERER);


		// Design the left-hand side of the panel
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(memberTable), BorderLayout.CENTER);
		// The table goes on the west, and the center slot holds either the placeholder or the
		// detail panel.
		add(panel, BorderLayout.WEST);
		// Placeholder until a member is selected
		add(BLANK_PANEL, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		final JButton properties = new JButton(IconLoader
				.getIcon("diaspora/icons/dias_information.png"));
		properties.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// getSelectedRow is a view index. convertRowIndexToModel is needed because sorting
				// and filtering reorder and hide rows, and without it the wrong member would be
				// used.
				int row = memberTable.getSelectedRow();
				if (row >= 0) {
					InfoGenerator infoGenerator = memberView
							.getMember(
									memberTable.convertRowIndexToModel(row))
							.getInfoGenerator();
					context.getFrameManager().getFleetMemberFrame().showInfo(
							infoGenerator, "Shipyard");
				}
			}});
		// Stays disabled until the selection listener sees a selected row.
		properties.setEnabled(false);
		properties.setToolTipText("show member properties");
		toolBar.add(properties);
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);

		memberTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Holds the view row from the last handled event, with -1 meaning no
					// selection, so repeated events for the same row don't rebuild the detail
					// panel.
					private int lastSelected = -1;
					public void valueChanged(ListSelectionEvent e) {
						// ignore intermediate selection events
						if (e.getValueIsAdjusting()) {
							return;
						}
						int selected = memberTable.getSelectedRow();
						if (selected == lastSelected) {
							// selected row hasn't changed
							return;
						}
						lastSelected = selected;
						properties.setEnabled(selected >= 0);
						if (shipyardViewPanel != null) {
							// The old panel is removed, told it is hidden and disposed before it
							// is replaced. If there was no old panel, the placeholder is what
							// occupies the center.
							remove(shipyardViewPanel);
							shipyardViewPanel.setParentFrameVisible(false);
							shipyardViewPanel.dispose();
							shipyardViewPanel = null;
						} else {
							remove(BLANK_PANEL);
						}
						if (selected >= 0) {
							FleetMember member = memberView
									.getMember(memberTable
											.convertRowIndexToModel(selected));
							InstallationShipyardModel shipyardModel = member
									.getShipyardModel();
							// Rows that pass the filter always have a shipyard model, so the blank
							// fallback only covers the null case.
							if (shipyardModel != null) {
								shipyardViewPanel = new InstallationShipyardViewPanel(member,
										context, shipyardModel);
							    add(shipyardViewPanel, BorderLayout.CENTER);
								// The new panel is marked visible as soon as it is created.
								shipyardViewPanel.setParentFrameVisible(true);
							} else {
								// this should never happen
								add(BLANK_PANEL, BorderLayout.CENTER);
							}
						} else {
							add(BLANK_PANEL, BorderLayout.CENTER);
						}
						// Revalidating is needed because this container's children changed, and
						// without it the new center component wouldn't be laid out.
						revalidate();
						repaint();
					}});

		setPreferredSize(new Dimension(400, 200));
		// Select the first row once the table has been populated
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (memberTable.getRowCount() > 0) {
					memberTable.getSelectionModel().setSelectionInterval(0, 0);
				}
			}});
	}

	// -------------------------------------------------------------------------
	/** Utility: put a JPanel with a titled border around a component. */
	@SuppressWarnings("unused")
	private Component wrap(Component component, String title) {
		// Puts the component at the center of a new panel that has a titled border.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder(title));
		panel.add(component, BorderLayout.CENTER);
		return panel;
	}

	// -------------------------------------------------------------------------
	/** Dispose of the table model and the shipyard panel shown, if any. */
	public void dispose() {
		// The detail panel is disposed only if one is currently shown.
		memberView.dispose();

		if (shipyardViewPanel != null) {
			shipyardViewPanel.dispose();
		}
	}

	// -------------------------------------------------------------------------
	/**
	 * Sets whether this frame is currently rendered. If so, then I run a
	 * background task and update my rendering routinely; the shipyard panel
	 * shown is told the same.
	 */
	public void setParentFrameVisible(boolean active) {
		// BigLock is a lock shared through a static accessor, so visibility changes are serialized
		// with other code that holds it.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// forward on to lowest-nested guy
			if (shipyardViewPanel != null) {
				shipyardViewPanel.setParentFrameVisible(active);
			}

			if (active) {
				// A new task is scheduled only when none exists or the old one was cancelled, so
				// repeated calls with true don't stack refresh tasks.
				if (renderFuture == null || renderFuture.isCancelled()) {
					// refresh the table every 100 ms
					renderFuture = context.getRendererExecutorService()
							.scheduleWithFixedDelay(new Runnable() {

								// invokeAndWait blocks the executor thread until the event thread
								// has finished the update. With a fixed delay, the next run starts
								// 100 ms after that, so refreshes can't pile up on the event
								// thread. Catching every exception matters because
								// scheduleWithFixedDelay stops all later runs once a run throws.
								public void run() {
									try {
										SwingUtilities
												.invokeAndWait(renderRunnable);
									} catch (Exception e) {
									}
								}}, 100, 100, TimeUnit.MILLISECONDS);
				}
			} else {
				if (renderFuture != null) {
					// cancel(false) lets a refresh already in progress finish instead of
					// interrupting it. Clearing the field lets the next call with true schedule
					// again.
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	// =========================================================================
	private final ReentrantLock getLock() {
		// Every call returns the lock from BigLock.getLock, so callers share it rather than each
		// having their own.
		return BigLock.getLock();
	}
}
