/*
 * Shows a faction's bottlenecked factories in a table and lets the user change the faction's
 * bottleneck threshold. The inner model registers with the faction as a bottleneck listener. It
 * moves each image, addition and removal call onto the Swing event thread with invokeLater, so its
 * row list is touched only there. While the parent frame is visible, a task on the renderer
 * executor repaints the rows each second so that utilization figures stay current; that schedule
 * is started and stopped under the shared big lock. Threshold edits reach the faction on the task
 * manager's thread.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.freight.FreightType;
import diaspora.info.InfoPanel;
import diaspora.installation.InstallationContainer;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryType;
import diaspora.renderer.FactoryTypeRenderer;
import diaspora.renderer.FreightTypeRenderer;
import diaspora.renderer.Utilization;
import diaspora.renderer.UtilizationRenderer;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.DiasporaSwingUtilities;
import diaspora.swing.IntegerSpinnerNumberModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The factories of a faction that are fully built and working at or above the faction's
 * bottleneck threshold, so that their output holds up production. The threshold, in percent of
 * utilization, is set at the top.
 */
@SuppressWarnings("serial")
public class FactionBottleneckedFactoryViewPanel extends InfoPanel {
	private final DiasporaContext context;
	private final Faction faction;
	/**
	 * Built at field initialization, so it exists before the constructor builds the table on it
	 * and registers it with the faction.
	 */
	private final BottleneckView view = new BottleneckView();
	private final JTable table;
	private final IntegerSpinnerNumberModel thresholdModel;

	/**
	 * Run on the Swing thread by the scheduled refresh; it only marks the current rows as changed
	 * and never alters the row list.
	 */
	private final Runnable renderRunnable = new Runnable() {

		@Override
		public void run() {
			view.update();
		}
	};

	/**
	 * Handle of the running refresh schedule, or null when none runs; setParentFrameVisible reads
	 * and writes it only while holding the big lock.
	 */
	private ScheduledFuture<?> renderFuture;

	public FactionBottleneckedFactoryViewPanel(final DiasporaContext context, final Faction faction) {
		super("Bottlenecks");
		this.context = context;
		this.faction = faction;

		setLayout(new BorderLayout());

		// The spinner starts at the faction's current threshold and is bounded to 0 through 100
		// percent.
		thresholdModel = new IntegerSpinnerNumberModel(faction.getBottleneckThreshold(), 0, 100);
		thresholdModel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Read on the Swing thread and captured as a final int, so the task applies the
				// value at the moment of the change, not whatever the spinner holds when the task
				// runs.
				final int threshold = thresholdModel.getValue().intValue();
				// The fleets are told of the change on the task thread, away from the Swing thread.
				context.getTaskManager().execute(new Runnable() {

					@Override
					public void run() {
						faction.updateBottleneckThreshold(threshold);
					}
				});
			}
		});
		JPanel thresholdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		thresholdPanel.add(DiasporaSwingUtilities.createIntegerJSpinner(thresholdModel));
		thresholdPanel.setBorder(new TitledBorder("Threshold (% utilization)"));
		add(thresholdPanel, BorderLayout.NORTH);

		// Sorting is enabled, so view row indexes can differ from model indexes; getSelectedFleet
		// converts between them.
		table = new JTable(view);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(FactoryType.class, new FactoryTypeRenderer());
		table.setDefaultRenderer(FreightType.class, new FreightTypeRenderer());
		table.setDefaultRenderer(Utilization.class, new UtilizationRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);

		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate fleet") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Both actions work on the fleet of the selected factory's installation container,
				// and do nothing when getSelectedFleet returns null.
				Fleet fleet = getSelectedFleet();
				if (fleet != null)
					context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
			}
		};
		// Stays disabled until a row is selected, as the selection listener below decides.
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

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// With single selection mode this is true whenever any row is selected.
					boolean selected = table.getSelectedRowCount() == 1;
					locateAction.setEnabled(selected);
					informationAction.setEnabled(selected);
				}
			}
		});

		JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		toolbar.add(new JButton(locateAction));
		toolbar.add(new JButton(informationAction));
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		// Registering delivers the factories already bottlenecked.
		faction.addFactionBottleneckListener(view);

		setPreferredSize(new Dimension(400, 200));
	}

	private Fleet getSelectedFleet() {
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		// The selected row is a view index and must be converted before indexing the model list;
		// for example, after sorting by utilization, view row 0 may be model row 3.
		return view.getFactory(table.convertRowIndexToModel(row)).getInstallation().getInstallationContainer().getFleet();
	}

	@Override
	public void dispose() {
		// Stops the model from receiving further bottleneck events; the refresh schedule is
		// stopped separately, by setParentFrameVisible(false).
		faction.removeFactionBottleneckListener(view);
	}

	/**
	 * Redraws the rows every second while the frame is visible, as utilization changes.
	 */
	@Override
	public void setParentFrameVisible(final boolean visible) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				// A schedule starts only when none is running, so repeated visible calls do not
				// stack schedules.
				if (renderFuture == null || renderFuture.isCancelled()) {
					// The first refresh runs after one second, and each later one runs a second
					// after the previous one ends. invokeAndWait holds the executor thread until
					// the Swing update is done, so refreshes never overlap.
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

						@Override
						public void run() {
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
				// cancel(false) lets a refresh that is already running finish; clearing the handle
				// lets the next visible call start a new schedule.
				renderFuture.cancel(false);
				renderFuture = null;
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * The shared global lock; every call here takes this same lock to guard renderFuture.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * The bottlenecked factories; the row list is only changed on the Swing event thread.
	 */
	private final class BottleneckView extends AbstractTableModel implements FactionBottleneckListener {
		private static final int COL_FLEET = 0;
		private static final int COL_INSTALLATION = 1;
		private static final int COL_SYSTEM = 2;
		private static final int COL_FACTORY = 3;
		private static final int COL_PRODUCT = 4;
		private static final int COL_UTILIZATION = 5;

		/**
		 * Not final, because factionBottleneckImage swaps in a whole new list; it is changed only
		 * on the Swing thread.
		 */
		private ArrayList<Factory> factories = new ArrayList<Factory>();

		public Factory getFactory(int row) {
			return factories.get(row);
		}

		@Override
		public int getRowCount() {
			return factories.size();
		}

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case COL_FLEET:
					return "Fleet";
				case COL_INSTALLATION:
					return "Installation";
				case COL_SYSTEM:
					return "System";
				case COL_FACTORY:
					return "Factory";
				case COL_PRODUCT:
					return "Product";
				case COL_UTILIZATION:
					return "Utilization";
			}
			return "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case COL_FLEET:
				case COL_INSTALLATION:
				case COL_SYSTEM:
					return String.class;
				case COL_FACTORY:
					return FactoryType.class;
				case COL_PRODUCT:
					return FreightType.class;
				case COL_UTILIZATION:
					return Utilization.class;
			}
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Called by the table on the Swing thread; each value is read live from the factory,
			// so a repaint shows the factory's current state.
			Factory factory = factories.get(rowIndex);
			InstallationContainer container = factory.getInstallation().getInstallationContainer();
			switch (columnIndex) {
				case COL_FLEET:
					Fleet fleet = container.getFleet();
					// The fleet and system cells are null when the container has no fleet or no
					// solar model.
					return fleet != null ? fleet.getName() : null;
				case COL_INSTALLATION:
					return container.getName();
				case COL_SYSTEM:
					SolarModel system = container.getSolarModel();
					return system != null ? system.getName() : null;
				case COL_FACTORY:
					return factory.getFactoryType();
				case COL_PRODUCT:
					return factory.getSpecialization();
				case COL_UTILIZATION:
					return factory.getUtilization();
			}
			return null;
		}

		public void update() {
			// An empty table fires nothing, because fireTableRowsUpdated needs a valid range; with
			// 3 rows it fires rows 0 to 2.
			int rows = getRowCount();
			if (rows > 0)
				fireTableRowsUpdated(0, rows - 1);
		}

		@Override
		public void factionBottleneckImage(Faction faction, Collection<Factory> image) {
			// Copied on the calling thread, before the hand-off, so later changes to the faction's
			// collection do not reach the table's list.
			final ArrayList<Factory> copy = new ArrayList<Factory>(image);
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					factories = copy;
					fireTableDataChanged();
				}
			});
		}

		@Override
		public void factionBottleneckAdded(Faction faction, final Factory factory) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// The index is taken before the add, so the new factory goes at the end; with
					// 4 rows, for example, it becomes row 4.
					int row = factories.size();
					factories.add(factory);
					fireTableRowsInserted(row, row);
				}
			});
		}

		@Override
		public void factionBottleneckRemoved(Faction faction, final Factory factory) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// indexOf matches by equals; a factory that is not in the list leaves the
					// table unchanged.
					int row = factories.indexOf(factory);
					if (row >= 0) {
						factories.remove(row);
						fireTableRowsDeleted(row, row);
					}
				}
			});
		}
	}
}
