package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * A sorted table of one view of a fleet, refreshed while its frame is shown. Subclasses add the
 * renderers their columns need and say how the view is updated and disposed.
 */
public abstract class FleetTableViewPanel<V extends AbstractTableModel> extends InfoPanel {

	protected final DiasporaContext context;
	protected final V view;
	protected final JTable table;

	/** Periodic refresh task to cancel when the frame is no longer shown. */
	private ScheduledFuture<?> renderFuture;

	/**
	 * One instance is reused by every scheduled tick and always runs on the event thread, where
	 * the table model may be touched.
	 */
	private final Runnable renderRunnable = new Runnable() {
		public void run() {
			updateView();
		}
	};

	protected FleetTableViewPanel(final String title, final DiasporaContext context, final V view, final int sortColumn) {
		super(title);
		this.context = context;
		this.view = view;
		setLayout(new BorderLayout());

		table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// The sorter reorders rows after each refresh, and the single toggle sorts the given
		// column ascending from the start.
		final TableRowSorter<V> sorter = new TableRowSorter<V>(view);
		sorter.setSortsOnUpdates(true);
		sorter.toggleSortOrder(sortColumn);
		table.setRowSorter(sorter);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 300));
	}

	/** Fires an update of every row of the view. */
	protected abstract void updateView();

	/** Detaches the view from the fleet. */
	protected abstract void disposeView();

	@Override
	public void dispose() {
		// Refreshing stops before the view is detached, so no new tick is started against a
		// disposed view.
		setParentFrameVisible(false);
		disposeView();
	}

	/**
	 * While the frame is shown, the table is refreshed every 100 ms.
	 */
	@Override
	public void setParentFrameVisible(boolean active) {
		// renderFuture is read and replaced only under the big lock, so two show calls cannot
		// start two refresh tasks.
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (active) {
				// Showing an already shown frame keeps the running task; only a missing or
				// cancelled one is replaced.
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						public void run() {
							try {
								// Waiting here holds the renderer thread until the update is done,
								// and with a fixed delay the next tick starts 100 ms after that,
								// so ticks never pile up.
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
							}
						}
					}, 100, 100, TimeUnit.MILLISECONDS);
				}
			} else if (renderFuture != null) {
				// A tick already running is allowed to finish.
				renderFuture.cancel(false);
				renderFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
