/*
 * Lists a solar model's fleets in a table and hides, through a row filter, every fleet the player
 * may not see. A fleet is visible in wizard mode, while the system's volume is player monitored,
 * when it belongs to the player's faction, or when the player's faction has sighted it in this
 * system. While the parent frame is visible, a task on the renderer executor calls the view's
 * update on the Swing event thread every 50 ms, and because the sorter sorts on updates, each
 * refresh also re-runs the filter. A wizard state change installs a new filter. dispose
 * unregisters the listener, stops the refresh and releases the view, in that order.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.WizardStateListener;
import diaspora.command.ToolAction;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionIdentifier;
import diaspora.info.InfoPanel;
import diaspora.renderer.AttitudeRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.FactionIdentifierRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.RestrictedAccessLongProgress;
import diaspora.renderer.RestrictedAccessLongProgressRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Set;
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
 * The fleets tab of a solar model's information: the fleets the player can see in the system
 * (all of them while the system is monitored or in wizard mode, otherwise the player's own and
 * those sighted), with actions to locate, watch and inspect them. While the parent frame is
 * visible the table is refreshed every 50 ms.
 */
@SuppressWarnings("serial")
public class SolarFleetsViewPanel extends InfoPanel implements WizardStateListener {
	private final DiasporaContext context;
	private final SolarModel solarModel;
	private final SolarFleetsView view;
	private final TableRowSorter<SolarFleetsView> tableSorter;
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

	/**
	 * Executed on the Swing event thread by the scheduled task, so the table model is only updated
	 * there.
	 */
	private final Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			view.update();
		}
	};

	/**
	 * Handle of the periodic refresh, read and written only while holding BigLock; null means no
	 * refresh is scheduled.
	 */
	private ScheduledFuture<?> renderFuture;

	public SolarFleetsViewPanel(final DiasporaContext context, final SolarModel solarModel) {
		super("Fleets");
		this.context = context;
		this.solarModel = solarModel;
		this.view = new SolarFleetsView(solarModel);

		setLayout(new BorderLayout());

		table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableSorter = new TableRowSorter<SolarFleetsView>(view);
		// Visibility changes as fleets come and go, so each refresh filters again.
		tableSorter.setSortsOnUpdates(true);
		table.setRowSorter(tableSorter);
		// Installs the visibility filter once the sorter is attached; wizardStateChanged installs
		// it again later.
		setFilter();

		// Renderers are picked by the column class the view reports, so each value type is drawn
		// by its own renderer.
		table.setDefaultRenderer(Attitude.class, new AttitudeRenderer());
		table.setDefaultRenderer(FactionIdentifier.class, new FactionIdentifierRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		table.setDefaultRenderer(RestrictedAccessLongProgress.class, new RestrictedAccessLongProgressRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressValueOnlyRenderer());

		// The three actions act on the single selected fleet and do nothing when no row is
		// selected.
		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate fleet") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
			}
		};
		final ToolAction watchAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "watch fleet") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getSolarFrame().watch(fleet);
			}
		};
		final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show fleet information") {
			@Override
			public void actionPerformed(ActionEvent e) {
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getFleetFrame().showInfo(fleet.getInfoGenerator());
			}
		};
		// Disabled until a row is selected; the selection listener keeps all three in step.
		locateAction.setEnabled(false);
		watchAction.setEnabled(false);
		informationAction.setEnabled(false);

		toolbar.add(new JButton(locateAction));
		toolbar.add(new JButton(watchAction));
		toolbar.add(new JButton(informationAction));
		toolbar.setFloatable(false);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// With single selection, getSelectedRow is -1 when nothing is selected, which
					// turns all three actions off.
					boolean selected = table.getSelectedRow() >= 0;
					locateAction.setEnabled(selected);
					watchAction.setEnabled(selected);
					informationAction.setEnabled(selected);
				}
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(400, 200));
		// The panel stays registered with the wizard state until dispose removes it.
		context.getWizardState().addWizardStateListener(this);
	}

	/**
	 * Converts the selected view row to a model row before asking the view for the fleet; returns
	 * null when nothing is selected.
	 */
	private Fleet getSelectedFleet() {
		int row = table.getSelectedRow();
		return row < 0 ? null : view.getMember(table.convertRowIndexToModel(row));
	}

	/**
	 * @return true if the player can see the fleet
	 */
	private boolean isVisible(Fleet fleet) {
		// Wizard mode or a monitored volume shows every fleet, before the fleet's own faction is
		// looked at.
		if (context.isWizardMode() || solarModel.getVolume().isPlayerMonitored())
			return true;

		// A fleet with no faction is not the player's, so it falls through to the sightings check.
		Faction faction = fleet.getFaction();
		if (faction != null && faction.isPlayerFaction())
			return true;

		// A null sightings set, meaning no sightings for this system, hides the fleet.
		Set<Fleet> sightings = context.getFactionManager().getPlayerFaction().getFleetSightings(solarModel);
		return sightings != null && sightings.contains(fleet);
	}

	private void setFilter() {
		// Setting a row filter makes the sorter filter again at once, so a fresh filter applies
		// the current rules straight away.
		tableSorter.setRowFilter(new RowFilter<SolarFleetsView, Integer>() {
			@Override
			public boolean include(RowFilter.Entry<? extends SolarFleetsView, ? extends Integer> entry) {
				return isVisible(entry.getModel().getMember(entry.getIdentifier()));
			}
		});
	}

	@Override
	public void wizardStateChanged(boolean wizardState) {
		// The filter is replaced on the Swing event thread, so a change of wizard mode shows or
		// hides fleets without waiting for the next refresh.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setFilter();
			}
		});
	}

	@Override
	public void dispose() {
		context.getWizardState().removeWizardStateListener(this);
		// Refresh is stopped before the view is disposed, so no new refresh is scheduled against a
		// disposed view.
		setParentFrameVisible(false);
		view.dispose();
	}

	/**
	 * Refreshes the table (and which fleets are visible) every 50 ms while the parent frame is
	 * visible.
	 */
	@Override
	public void setParentFrameVisible(boolean visible) {
		// BigLock serialises starting and stopping the refresh with the other code that holds it.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (visible) {
				// Schedules only when no refresh is active, so repeated calls with true do not
				// stack extra tasks.
				if (renderFuture == null || renderFuture.isCancelled()) {
					// Fixed delay: the first run comes 50 ms after scheduling and each later run
					// 50 ms after the previous one ends. invokeAndWait holds the executor thread
					// until the update finishes, so refreshes never pile up on the event thread.
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							try {
								// Catching here matters: an exception escaping run would stop
								// every later run of a fixed delay task.
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
								// Refresh failures are ignored
							}
						}
					}, 50, 50, TimeUnit.MILLISECONDS);
				}
			} else if (renderFuture != null) {
				// cancel(false) lets a refresh already running finish instead of interrupting it.
				renderFuture.cancel(false);
				// Cleared so the next call with true schedules a new task.
				renderFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
