/*
 * Shows a faction's fleets in a sortable table backed by a FactionAssetView model, with four
 * toolbar actions that work on the selected rows. A selection listener enables each action by how
 * many rows are selected and by whether the faction is the player's, and every action maps view
 * rows to model rows before fetching a fleet. Refresh is driven by setParentFrameVisible: showing
 * the frame schedules a fixed-delay task on the context's renderer executor that runs view.update
 * on the Swing event thread, and hiding it cancels the task. The scheduling state is guarded by
 * the BigLock, and dispose hands off to the model's dispose.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.SuspendableLong;
import diaspora.renderer.SuspendableLongRenderer;
import diaspora.renderer.SuspendableString;
import diaspora.renderer.SuspendableStringRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel listing every fleet of a faction with its cargo, inhabitants and supplies, and a vertical
 * toolbar of fleet actions. While the parent frame is visible the table is refreshed every 50 ms.
 */
@SuppressWarnings("serial")
public class FactionAssetViewPanel extends InfoPanel {
	/**
	 * Source of the frame manager the actions open views through, and of the renderer executor
	 * that runs the refresh.
	 */
	private final DiasporaContext context;
	private final Faction faction;
	/**
	 * Table model; the actions read fleets from it by model row index, and the refresh task calls
	 * its update.
	 */
	private final FactionAssetView view;
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

	/**
	 * Executed on the Swing event thread through invokeAndWait, the same thread on which the table
	 * reads the model.
	 */
	private final Runnable renderRunnable = new Runnable() {

		@Override
		public void run() {
			view.update();
		}
	};

	/**
	 * Handle of the scheduled refresh, null while none is scheduled; read and written only under
	 * the BigLock in setParentFrameVisible.
	 */
	private ScheduledFuture<?> renderFuture;

	public FactionAssetViewPanel(final DiasporaContext context, final Faction faction) {
		super("Assets");
		this.context = context;
		this.faction = faction;
		this.view = new FactionAssetView(faction);

		setLayout(new BorderLayout());

		table = new JTable(view);
		// With an auto row sorter the user can reorder rows by clicking headers, so a view row and
		// a model row can differ.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Starts sorted by designation, so every action converts view rows to model rows.
		table.getRowSorter().toggleSortOrder(FactionAssetView.COL_DESIGNATION);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate fleet") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow gives the first selected view row, or -1 with nothing selected;
				// the action is enabled only when exactly one row is selected.
				int row = table.getSelectedRow();
				if (row >= 0) {
					Fleet fleet = view.getMember(table.convertRowIndexToModel(row));
					context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
				}
			}
		};
		// Stays disabled until the selection listener sees exactly one selected row.
		locateAction.setEnabled(false);

		final ToolAction trackAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "track fleet") {

			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if (row >= 0) {
					Fleet fleet = view.getMember(table.convertRowIndexToModel(row));
					context.getFrameManager().getSolarFrame().watch(fleet);
				}
			}
		};
		trackAction.setEnabled(false);

		final ToolAction designationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"), "change designation") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result means the user cancelled and nothing changes.
				Designation designation = (Designation) JOptionPane.showInputDialog(FactionAssetViewPanel.this, "Select designation",
						"Change designation", JOptionPane.QUESTION_MESSAGE, null, Designation.values(), null);
				if (designation != null) {
					for (int row : table.getSelectedRows()) {
						int index = table.convertRowIndexToModel(row);
						view.getMember(index).setDesignation(designation);
						// Tells the table this row changed so the new designation shows at once
						// instead of on the next refresh tick.
						view.fireTableRowsUpdated(index, index);
					}
				}
			}
		};
		// Disabled until rows are selected in the player's faction.
		designationAction.setEnabled(false);

		final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show fleet information") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens one info view per selected fleet.
				for (int row : table.getSelectedRows()) {
					Fleet fleet = view.getMember(table.convertRowIndexToModel(row));
					context.getFrameManager().getFleetFrame().showInfo(fleet.getInfoGenerator());
				}
			}
		};
		informationAction.setEnabled(false);

		toolbar.add(new JButton(locateAction));
		toolbar.add(new JButton(trackAction));
		toolbar.add(new JButton(designationAction));
		toolbar.add(new JButton(informationAction));

		// Default renderers are chosen by the column class the model reports, so every column of
		// one of these classes gets the matching renderer.
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		table.setDefaultRenderer(SuspendableLong.class, new SuspendableLongRenderer());
		table.setDefaultRenderer(SuspendableString.class, new SuspendableStringRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		// Supplies and spares show their values only; the other progress columns keep the bar.
		table.getColumnModel().getColumn(FactionAssetView.COL_SUPPLIES).setCellRenderer(new LongProgressValueOnlyRenderer());
		table.getColumnModel().getColumn(FactionAssetView.COL_SPARES).setCellRenderer(new LongProgressValueOnlyRenderer());

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag or shift-click selection and acts once
				// the selection settles.
				if (!e.getValueIsAdjusting()) {
					int[] rows = table.getSelectedRows();
					// Locate and track act on one fleet, so they need exactly one row; selecting
					// three rows, for example, disables both while information stays enabled.
					locateAction.setEnabled(rows.length == 1);
					trackAction.setEnabled(rows.length == 1);
					// Only the player may redesignate its fleets.
					designationAction.setEnabled(rows.length > 0 && faction.isPlayerFaction());
					informationAction.setEnabled(rows.length > 0);
				}
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);
		// Keeps the toolbar docked at the east edge; it cannot be dragged out.
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(400, 200));
	}

	/**
	 * Unhooks the table model from the faction.
	 */
	@Override
	public void dispose() {
		view.dispose();
	}

	/**
	 * Starts the periodic refresh when the frame is shown and stops it when the frame is hidden.
	 */
	@Override
	public void setParentFrameVisible(boolean visible) {
		// Serialises start and stop, so the check and the scheduling below cannot interleave and
		// two concurrent shows cannot schedule two refresh tasks.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				// Showing a frame that is already refreshing schedules nothing; a cancelled future
				// is replaced.
				if (renderFuture == null || renderFuture.isCancelled()) {
					// First run after 50 ms, then 50 ms after each run ends, so a slow update
					// delays the next run instead of letting runs pile up.
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

						@Override
						public void run() {
							try {
								// Blocks the executor thread until the update has run on the event
								// thread, so the fixed delay counts from the end of the update.
								SwingUtilities.invokeAndWait(renderRunnable);
							}
							catch (Exception e) {
								// Refresh failures are ignored; the next run tries again.
							}
						}
					}, 50, 50, TimeUnit.MILLISECONDS);
				}
			}
			else if (renderFuture != null) {
				// cancel(false) lets an update already under way finish but stops further runs;
				// clearing the field makes the next show schedule afresh.
				renderFuture.cancel(false);
				renderFuture = null;
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the static BigLock, shared with any other code that calls BigLock.getLock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
