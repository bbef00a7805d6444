package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The fleets of a faction that the player can see: those the player has sighted and those in
 * systems the player monitors. In wizard mode every fleet is shown. The filter is reapplied every
 * second while the frame is visible, so fleets appear and vanish as they are seen.
 */
@SuppressWarnings("serial")
public class FactionVisibleFleetsViewPanel extends InfoPanel {
	private final DiasporaContext context;
	private final Faction faction;
	private final FactionVisibleFleetsView view;
	private final JTable table;
	private final TableRowSorter<FactionVisibleFleetsView> tableSorter;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

	/**
	 * The sorter applies the filter only when it is set, so the refresh re-sets it each second to
	 * pick up fleets whose visibility changed.
	 */
	private final RowFilter<FactionVisibleFleetsView, Integer> rowFilter = new RowFilter<FactionVisibleFleetsView, Integer>() {

		@Override
		public boolean include(Entry<? extends FactionVisibleFleetsView, ? extends Integer> entry) {
			return isVisible(entry.getModel().getMember(entry.getIdentifier()));
		}
	};

	private final Runnable renderRunnable = new Runnable() {

		@Override
		public void run() {
			// The model is updated before the filter is applied again, so the filter sees the
			// current rows.
			view.update();
			tableSorter.setRowFilter(rowFilter);
		}
	};

	/**
	 * Null or cancelled while the frame is hidden; set only under the lock in
	 * setParentFrameVisible.
	 */
	private ScheduledFuture<?> renderFuture;

	/**
	 * Whether the view is registered with the faction. The panel is cached by the faction and may
	 * be shown again after its frame has closed and disposed it.
	 */
	private boolean attached = true;

	public FactionVisibleFleetsViewPanel(final DiasporaContext context, final Faction faction) {
		super("Fleets");
		this.context = context;
		this.faction = faction;
		this.view = new FactionVisibleFleetsView(faction);

		setLayout(new BorderLayout());

		table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		tableSorter = new TableRowSorter<FactionVisibleFleetsView>(view);
		// Rows start sorted by system. setSortsOnUpdates keeps that order as rows change.
		tableSorter.toggleSortOrder(FactionVisibleFleetsView.COL_SYSTEM);
		tableSorter.setSortsOnUpdates(true);
		table.setRowSorter(tableSorter);
		// Single selection, because the locate and information actions act on exactly one fleet.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());

		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate fleet") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
			}
		};
		locateAction.setEnabled(false);

		final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show fleet information") {

			@Override
			public void actionPerformed(ActionEvent e) {
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getFleetFrame().showInfo(fleet.getInfoGenerator());
			}
		};
		informationAction.setEnabled(false);

		toolbar.add(new JButton(locateAction));
		toolbar.add(new JButton(informationAction));

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// Both actions act on a single fleet, so they are enabled only while exactly
					// one row is selected.
					boolean selected = table.getSelectedRowCount() == 1;
					locateAction.setEnabled(selected);
					informationAction.setEnabled(selected);
				}
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);
		// The filter is in place before the first fleets arrive from the faction.
		tableSorter.setRowFilter(rowFilter);

		setPreferredSize(new Dimension(400, 200));
	}

	private Fleet getSelectedFleet() {
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		// The view row is converted because sorting and filtering reorder and hide model rows.
		return view.getMember(table.convertRowIndexToModel(row));
	}

	/**
	 * Whether the player can see the fleet.
	 */
	private boolean isVisible(Fleet fleet) {
		if (context.isWizardMode())
			return true;
		Faction player = context.getFactionManager().getPlayerFaction();
		// A sighted fleet is visible wherever it is.
		if (player.getFleetSystemSightings().containsKey(fleet))
			return true;
		SolarModel system = fleet.getSolarModel();
		// A fleet with no system is shown only if it has been sighted.
		return system != null && system.getVolume().isPlayerMonitored();
	}

	@Override
	public void dispose() {
		// Cleared so that showing the frame again registers the view with the faction once more.
		attached = false;
		view.dispose();
	}

	/**
	 * Starts the periodic refresh when the frame is shown and stops it when the frame is hidden.
	 */
	@Override
	public void setParentFrameVisible(final boolean visible) {
		// The lock guards the attached flag and renderFuture against calls made at the same time.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				// Registering again delivers the current fleets as an image.
				if (!attached) {
					attached = true;
					faction.addFactionListener(view);
				}
				// Keeps a second refresh task from being scheduled while one is already running.
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

						@Override
						public void run() {
							// invokeAndWait makes the executor thread wait for the Swing thread,
							// and with a fixed delay the next run starts a second after this one
							// ends, so runs never pile up. Exceptions are caught here because a
							// run that throws would stop the scheduled task from running again.
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							}
							catch (Exception e) {
								// Refresh failures are ignored; the next run tries again.
							}
						}
					}, 1, 1, TimeUnit.SECONDS);
				}
			}
			else if (renderFuture != null) {
				// false lets a refresh that is already running finish.
				renderFuture.cancel(false);
				// Cleared so that the next show schedules a new task.
				renderFuture = null;
			}
		}
		finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
