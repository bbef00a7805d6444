/*
 * Builds the "Alerts" tab: a sortable table over a FactionAlertView, a vertical toolbar of four
 * actions on the selected alerts, and a checkbox mirroring the faction's auto-pacify setting. A
 * model listener rewrites the tab label with the row count on every change, and a selection
 * listener enables each action according to how many rows are selected and whether the single
 * selected alert has a fleet. While the parent frame is visible, a fixed-delay task repaints all
 * rows every 250 ms on the event dispatch thread. setParentFrameVisible starts and stops that task
 * under the shared BigLock.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.renderer.FactionAlertPrecedenceRenderer;
import diaspora.renderer.FactionAlertTypeRenderer;
import diaspora.renderer.TimeRenderer;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.TabComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FactionAlertViewPanel extends InfoPanel {
	private final DiasporaContext context;
	private final Faction faction;
	private final FactionAlertView view;
	// Cleared once the panel is disposed
	public boolean open = true;

	// Components
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	private final JCheckBox cbAutoPacify = new JCheckBox("Auto pacify", true);

	/**
	 * view.update fires an updated event for every row, so the time and state cells re-render even
	 * when no alert changed.
	 */
	private final Runnable renderRunnable = new Runnable() {
		public void run() {
			view.update();
		}
	};
	/**
	 * Non-null only while a repaint task is scheduled, and read or written only under the lock in
	 * setParentFrameVisible.
	 */
	private ScheduledFuture<?> renderFuture;

	public FactionAlertViewPanel(DiasporaContext context, final Faction faction) {
		super("Alerts");
		this.context = context;
		this.faction = faction;

		this.view = new FactionAlertView(faction);
		// Replaces the checkbox's default of true with the faction's current setting.
		cbAutoPacify.setSelected(faction.isAutoPacifyAlert());
		// TODO is listener attached to button thread safe?
		cbAutoPacify.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the new flag both to the faction setting and, as 1 or 0, to AI value slot
				// 54.
				boolean flag = cbAutoPacify.isSelected();
				faction.setAutoPacifyAlert(flag);
				faction.putAIIntegerValue(54, flag ? 1L : 0L);
			}
		});
		
		view.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Shows the count in bold, e.g. "Alerts [3]" for three rows, and plain "Alerts"
				// when the table is empty.
				if (view.getRowCount() > 0) {
					tabComponent.updateLabel("<html>Alerts <b>["+view.getRowCount()+"]</b></html>");
				}
				else {
					tabComponent.updateLabel("Alerts");
				}
			}
		});

		setLayout(new BorderLayout());

		table = new JTable(view);
		// With sorting on, view rows differ from model rows, so every action below converts
		// indices with convertRowIndexToModel before calling getAlert.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Sorts by precedence ascending, then by time descending. For example, two alerts with
		// equal precedence at times 1000 and 2000 show the 2000 one first.
		List<SortKey> sortKeys = new ArrayList<SortKey>();
		sortKeys.add(new RowSorter.SortKey(FactionAlertView.COL_STATE,
				SortOrder.ASCENDING));
		sortKeys.add(new RowSorter.SortKey(FactionAlertView.COL_TIME,
				SortOrder.DESCENDING));
		table.getRowSorter().setSortKeys(sortKeys);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		ToolAction a_pacify = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"), "pacify alert") {
			public void actionPerformed(ActionEvent e) {
				// Pacifies each selected row, then fires an update for that model row so its state
				// cell repaints.
				int[] rowIndexs = table.getSelectedRows();
				for(int rowIndex : rowIndexs) {
					int reletiveRowIndex = table.convertRowIndexToModel(rowIndex);
					FactionAlert alert = view.getAlert(reletiveRowIndex);
					faction.pacifyAlert(alert);
					view.fireTableRowsUpdated(reletiveRowIndex, reletiveRowIndex);
				}
			}
		};
		// All four actions start disabled until the selection listener enables them.
		a_pacify.setEnabled(false);

		ToolAction a_locate = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate fleet") {
			public void actionPerformed(ActionEvent e) {
				int rowIndex = table.getSelectedRow();
				if (rowIndex >= 0) {
					int reletiveRowIndex = table.convertRowIndexToModel(rowIndex);
					FactionAlert alert = view.getAlert(reletiveRowIndex);
					Fleet fleet = alert.getFleet();
					SolarModel solarModel = alert.getSolarModel();
					// A fleet takes priority. With a fleet, the galaxy frame locates the fleet;
					// otherwise it centres on the system's volume, and with neither nothing
					// happens.
					if (fleet != null) {
						context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
					}
					else if (solarModel != null) {
						context.getFrameManager().getGalaxyFrame().locateGalactic(solarModel.getVolume());
					}
				}
			}
		};
		a_locate.setEnabled(false);

		ToolAction a_track = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "go to system") {
			public void actionPerformed(ActionEvent e) {
				int rowIndex = table.getSelectedRow();
				if (rowIndex >= 0) {
					int reletiveRowIndex = table.convertRowIndexToModel(rowIndex);
					FactionAlert alert = view.getAlert(reletiveRowIndex);
					if (alert.getSolarModel() != null) {
						SolarFrame solarFrame = context.getFrameManager().getSolarFrame();
						// When the alert has a fleet, the system view opens with that fleet passed
						// in as well as the system.
						if (alert.getFleet() != null) {
							solarFrame.setSolarModel(alert.getSolarModel(), alert.getFleet());
						}
						else {
							solarFrame.setSolarModel(alert.getSolarModel());
						}
						solarFrame.setVisible(true);
						solarFrame.toFront();
					}
				}
			}
		};
		a_track.setEnabled(false);
		
		ToolAction a_info = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show information") {
			public void actionPerformed(ActionEvent e) {
				int rowIndex = table.getSelectedRow();
				if (rowIndex >= 0) {
					int relativeRowIndex = table.convertRowIndexToModel(rowIndex);
					FactionAlert alert = view.getAlert(relativeRowIndex);
					Fleet fleet = alert.getFleet();
					alert.getSolarModel();
					// Only fleet alerts have information to show, which matches the rule that
					// enables this action.
					if (fleet != null) {
						InfoGenerator source = fleet.getInfoGenerator();
						context.getFrameManager().getFleetFrame().showInfo(source);
					}
				}
			}
		};
		a_info.setEnabled(false);

		toolbar.add(a_pacify);
		toolbar.add(a_locate);
		toolbar.add(a_track);
		toolbar.add(a_info);

		// setup renderer.
		table.setDefaultRenderer(FactionAlertType.class, new FactionAlertTypeRenderer());
		// Renderers are bound by the class that getColumnClass reports, so TimeRenderer reaches
		// only the time column, the only one reporting Long.
		table.setDefaultRenderer(FactionAlertPrecedence.class, new FactionAlertPrecedenceRenderer(context));
		table.setDefaultRenderer(Long.class, new TimeRenderer());

		// Widths are looked up by model index, which stays valid because header reordering is
		// disabled.
		table.getColumnModel().getColumn(FactionAlertView.COL_STATE).setPreferredWidth(50);
		table.getColumnModel().getColumn(FactionAlertView.COL_TIME).setPreferredWidth(100);
		table.getColumnModel().getColumn(FactionAlertView.COL_TYPE).setPreferredWidth(50);
		table.getColumnModel().getColumn(FactionAlertView.COL_MESSAGE).setPreferredWidth(400);
		table.getColumnModel().getColumn(FactionAlertView.COL_SYSTEM).setPreferredWidth(100);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while a selection is still being dragged.
				if (!e.getValueIsAdjusting()) {
					int[] rowIndexes = table.getSelectedRows();
					// Locate and track need exactly one selected row, while pacify accepts any
					// non-zero count.
					a_locate.setEnabled(rowIndexes.length == 1);
					a_track.setEnabled(rowIndexes.length == 1);
					a_pacify.setEnabled(rowIndexes.length > 0);
					if (rowIndexes.length == 1) {
						int relativeRowIndex = table.convertRowIndexToModel(rowIndexes[0]);
						FactionAlert alert = view.getAlert(relativeRowIndex);
						if (alert.getFleet() != null) {
							a_info.setEnabled(true);
						}
						else {
							a_info.setEnabled(false);
						}
					}
					else {
						a_info.setEnabled(false);
					}
				}
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(cbAutoPacify, BorderLayout.EAST);
		add(panel, BorderLayout.NORTH);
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
		// Detaches the model from the faction, so no more alert events reach this table.
		open = false;
		view.dispose();
	}

	// InfoPanel methods
	
	public void setParentFrameVisible(boolean b) {
		// Holding the shared BigLock serializes starting and stopping the task with other code
		// that holds the same lock.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (b) {
				// Schedules only when no task is pending, so repeated visible calls do not stack
				// repaint tasks.
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						public void run() {
							try {
								// invokeAndWait blocks the executor thread until the repaint is
								// done. With a fixed delay, the next run therefore starts 250 ms
								// after the previous repaint finished.
								SwingUtilities.invokeAndWait(renderRunnable);
							}
							catch(Exception ex) {
							}
						}
					}, 250, 250, TimeUnit.MILLISECONDS);
				}
			} else {
				// Catching every exception keeps the schedule alive, because a task that throws
				// suppresses all later runs of scheduleWithFixedDelay.
				if (renderFuture != null) {
					// Passing false lets a repaint already running finish. Clearing the field lets
					// the next visible call schedule a fresh task.
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
