/*
 * Builds the "Demands" info panel: a sortable, single-selection table over a FactionDemandView,
 * plus a vertical toolbar whose three actions act on the selected demand. A model listener keeps
 * the tab label showing the row count. While the parent frame is visible, a task on the renderer
 * executor has the Swing thread ask the view to refresh all rows every 50 ms, so deadline progress
 * keeps moving; hiding the frame cancels that task. Starting and stopping the task happen under
 * the global BigLock. dispose clears the open flag and unregisters the view from the faction.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.DeadlineProgress;
import diaspora.renderer.DeadlineProgressRenderer;
import diaspora.renderer.FactionDemandModelRenderer;
import diaspora.renderer.FactionRenderer;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.TabComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FactionDemandViewPanel extends InfoPanel {

	private final DiasporaContext context;
	private final Faction faction;
	private final FactionDemandView view;
	
	public boolean open = true;
	
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	
	/**
	 * Run on the Swing thread by the scheduled task; view.update() then queues a change event
	 * covering every row.
	 */
	private final Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			view.update();
		}
	};
	private ScheduledFuture<?> renderFuture;
	
	public FactionDemandViewPanel(final DiasporaContext context, Faction faction) {
		super("Demands");
		this.context = context;		
		this.faction = faction;
		view = new FactionDemandView(faction);
		
		// Runs on every model change, including full refreshes. E.g. 3 demands gives "Demands [3]"
		// with the count in bold, and zero rows restores the plain label.
		view.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if( view.getRowCount() > 0 ) {
					tabComponent.updateLabel("<html>Demands <b>["+view.getRowCount()+"]</b></html>");
				}
				else {
					tabComponent.updateLabel("Demands");
				}
			}
		});
		
		setLayout(new BorderLayout());
		
		table = new JTable(view);
		// Users can re-sort the rows, so each action converts the selected view row to a model row
		// before asking the view for the demand.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Starts sorted ascending on the deadline column; the order among DeadlineProgress values
		// is decided by how the sorter compares that class.
		sortKeys.add(new RowSorter.SortKey(FactionDemandView.COL_DEADLINE, SortOrder.ASCENDING));
		table.getRowSorter().setSortKeys(sortKeys);
		
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate demand") {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				if( selectedRow >= 0 ) {
					int unsortedRow = table.convertRowIndexToModel(selectedRow);
					FactionDemand demand = view.getDemand(unsortedRow);
					Fleet fleet = demand.getReferenceFleet();
					SolarModel system = demand.getReferenceSolarModel();
					// A fleet takes priority and is located in its solar view. With only a system,
					// the galaxy frame is centred on that system's volume. With neither, nothing
					// happens.
					if( fleet != null ) {
						context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
					}
					else if( system != null ) {
						context.getFrameManager().getGalaxyFrame().locateGalactic(system.getVolume());
					}
				}
			}
		};
		// Each action stays disabled until the selection listener sees exactly one selected row.
		locateAction.setEnabled(false);
		
		final ToolAction trackAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "go to system") {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				if( selectedRow >= 0 ) {
					int unsortedRow = table.convertRowIndexToModel(selectedRow);
					FactionDemand demand = view.getDemand(unsortedRow);
					
					SolarFrame frame = context.getFrameManager().getSolarFrame();
					
					SolarModel location = demand.getReferenceLocation();
					Fleet fleet = demand.getReferenceFleet();
					// The fleet is shown inside its current system if it has one. If it has none,
					// the fallback location can only be the explicit reference system, since
					// getReferenceLocation would otherwise have returned that same null fleet
					// system.
					if( fleet != null ) {
						SolarModel system = fleet.getSolarModel();
						if( system != null ) {
							frame.setSolarModel(system, fleet);
							frame.setVisible(true);
							frame.toFront();
						}
						else if( location != null ) {
							frame.setSolarModel(location);
							frame.setVisible(true);
							frame.toFront();
						}
					}
					else if( location != null ) {
						frame.setSolarModel(location);
						frame.setVisible(true);
						frame.toFront();
					}
				}
			}
		};
		trackAction.setEnabled(false);
		
		final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show diplomatic information") {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = table.getSelectedRow();
				if( selectedRow >= 0 ) {
					// We have to convert the selected row in the JTable in case it is sorted in a special way.
					int unsortedRow = table.convertRowIndexToModel(selectedRow);
					FactionDemand demand = view.getDemand(unsortedRow);
					// Shows the demanding faction's diplomacy info as generated for this panel's
					// faction.
					context.getFrameManager().getDiplomacyFrame().showInfo(demand.getFaction().getDiplomacyInfoGenerator(faction));
				}
			}
		};
		informationAction.setEnabled(false);
		
		toolbar.add(new JButton(locateAction));
		toolbar.add(new JButton(trackAction));
		toolbar.add(new JButton(informationAction));
		
		table.setDefaultRenderer(Faction.class, new FactionRenderer());
		table.setDefaultRenderer(DeadlineProgress.class, new DeadlineProgressRenderer());
		table.setDefaultRenderer(FactionDemandModel.class, new FactionDemandModelRenderer());
		
		// These are preferred widths only; AUTO_RESIZE_ALL_COLUMNS still scales every column to
		// fit the table.
		table.getColumnModel().getColumn(FactionDemandView.COL_FACTION).setPreferredWidth(50);
		table.getColumnModel().getColumn(FactionDemandView.COL_DEADLINE).setPreferredWidth(100);
		table.getColumnModel().getColumn(FactionDemandView.COL_MESSAGE).setPreferredWidth(400);
		table.getColumnModel().getColumn(FactionDemandView.COL_SYSTEM).setPreferredWidth(100);
		
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while a selection is still being dragged are skipped.
				if( !e.getValueIsAdjusting() ) {
					int[] selectedRows = table.getSelectedRows();
					locateAction.setEnabled(selectedRows.length == 1);
					trackAction.setEnabled(selectedRows.length == 1);
					informationAction.setEnabled(selectedRows.length == 1);
				}
			}
		});
		
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);
		
		setPreferredSize(new Dimension(400, 200));
	}
	
	@Override
	public TabComponent getTabComponent() {
		return tabComponent;
	}
	
	@Override
	public void dispose() {
		open = false;
		view.dispose();
	}
	
	@Override
	public void setParentFrameVisible(boolean newValue) {
		// The global lock keeps the check-then-schedule and the cancel from interleaving with
		// other holders of the same lock.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if( newValue ) {
				// A task is scheduled only when none is live, so repeated show calls never stack
				// refresh tasks.
				if( renderFuture == null || renderFuture.isCancelled() ) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							// An exception escaping run would stop all later runs of a fixed-delay
							// schedule, so it is caught here.
							try {
								// Blocks the executor thread until renderRunnable has run on the
								// Swing thread; the 50 ms delay counts from then.
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
								// Ignored; the next scheduled refresh tries again.
							}
						}
					}, 50L, 50L, TimeUnit.MILLISECONDS);
				}
			}
			else {
				if( renderFuture != null ) {
					// cancel(false) lets a refresh already running finish. Clearing the field lets
					// the next show schedule a new task.
					renderFuture.cancel(false);
					renderFuture = null;
				}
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
