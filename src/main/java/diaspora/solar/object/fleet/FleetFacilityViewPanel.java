package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.installation.research.FacilityType;
import diaspora.installation.research.ResearchInputParameters;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.FacilityTypeRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.ResearchInputParametersRenderer;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TaskDescriptorRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * The research facilities on all the members of a fleet, with what each is doing.
 */
public class FleetFacilityViewPanel extends InfoPanel {

	private final DiasporaContext context;
	private final FleetFacilityView facilityView;

	/** Periodic refresh task to cancel when the frame is no longer shown. */
	private ScheduledFuture<?> renderFuture;

	private final Runnable renderRunnable = new Runnable() {
		public void run() {
			facilityView.update();
		}
	};

	public FleetFacilityViewPanel(final Fleet fleet, final DiasporaContext context) {
		super("Facilities");
		this.context = context;
		setLayout(new BorderLayout());

		facilityView = new FleetFacilityView(fleet);
		final JTable table = new JTable(facilityView);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		final TableRowSorter<FleetFacilityView> sorter = new TableRowSorter<FleetFacilityView>(facilityView);
		sorter.setSortsOnUpdates(true);
		sorter.toggleSortOrder(FleetFacilityView.COL_MEMBER);
		table.setRowSorter(sorter);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(FacilityType.class, new FacilityTypeRenderer());
		table.setDefaultRenderer(ResearchInputParameters.class, new ResearchInputParametersRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
		table.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
		table.setDefaultRenderer(TaskDescriptor.class, new TaskDescriptorRenderer());
		table.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 300));
	}

	@Override
	public void dispose() {
		setParentFrameVisible(false);
		facilityView.dispose();
	}

	/**
	 * While the frame is shown, the table is refreshed every 100 ms.
	 */
	@Override
	public void setParentFrameVisible(boolean active) {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (active) {
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						public void run() {
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
							}
						}
					}, 100, 100, TimeUnit.MILLISECONDS);
				}
			} else if (renderFuture != null) {
				renderFuture.cancel(false);
				renderFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
