/*
 * Shows a faction's AI context as a sortable table inside a titled info panel, and refreshes it
 * every five seconds while the parent frame is visible. The table reads from a
 * FactionAIContextView model. setParentFrameVisible starts or cancels a repeating task on the
 * context's renderer executor, and the shared BigLock guards renderFuture so that show and hide
 * calls cannot interleave.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class FactionAIContextViewPanel extends InfoPanel {
	
	private final DiasporaContext context;
	private final Faction faction;
	private final FactionAIContextView view;
	private final JTable table;
	private final JToolBar toolbar;
	/**
	 * The scheduled task runs this on the Swing event thread, so the model refreshes on the same
	 * thread that paints the table.
	 */
	private final Runnable renderRunnable=new Runnable() {
		public void run() {
			view.update();
		}
	};
	private ScheduledFuture<?> renderFuture;
	
	
	public FactionAIContextViewPanel(DiasporaContext context, Faction faction) {
		super("AI Context");
		this.toolbar=new JToolBar(JToolBar.VERTICAL);
		this.context=context;
		this.faction=faction;
		this.view=new FactionAIContextView(context, faction);
		this.setLayout(new BorderLayout());
		this.table=new JTable(view);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Starts sorted ascending on column 0. This needs the row sorter created by
		// setAutoCreateRowSorter above, because getRowSorter returns null otherwise.
		table.getRowSorter().toggleSortOrder(0);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.add(new JScrollPane(table), BorderLayout.CENTER);
		toolbar.setFloatable(false);
		this.add(toolbar, BorderLayout.EAST);
		this.setPreferredSize(new Dimension(400, 200));
	}
	@Override
	public void dispose() {
	}
	
	@Override
	public void setParentFrameVisible(boolean visible) {
		ReentrantLock lock=getLock();
		lock.lock();
		try {
			if(visible) {
				// A live task is left alone, so repeated show calls never stack a second refresh
				// loop.
				if(renderFuture==null || renderFuture.isCancelled()) {
					renderFuture=context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							try {
								// invokeAndWait holds the executor thread until the update ends,
								// so each five-second delay counts from the end of a refresh and
								// refreshes never overlap.
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception ex) {
								//let the exception be replaced by a future update
							}
						}
					}, 0, 5, TimeUnit.SECONDS);
				}
			} else {
				if(renderFuture!=null) {
					renderFuture.cancel(false); //If it is running, let it finish
					// Clearing the field lets the next show call schedule a new task.
					renderFuture=null;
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
