/*
 * Wraps the context table in an info panel and refreshes it every five seconds while the parent
 * frame is visible. Showing the frame schedules a repeating task on the context's renderer
 * executor, and hiding it cancels that task. Each run calls view.update() on the event thread,
 * which in turn queues the actual rebuild. renderFuture is read and written only under the BigLock
 * lock.
 */
package diaspora.storyline;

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

public class StorylineAIContextViewPanel extends InfoPanel {

    private final DiasporaContext context;
    private final StorylineAIContextView view;
    private final JTable table;
    private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
    
    private final Runnable renderRunnable = new Runnable() {
    	@Override
    	public void run() {
    		view.update();
    	}
    };
    
    private ScheduledFuture<?> renderFuture;

    public StorylineAIContextViewPanel(DiasporaContext context) {
    	super("Storyline Context");
    	this.context = context;	
    	view = new StorylineAIContextView(context);
    	setLayout(new BorderLayout());
    	table = new JTable(view);
    	table.setAutoCreateRowSorter(true);
    	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    	table.getTableHeader().setReorderingAllowed(false);
        // Sorts on the tag column, ascending on this first toggle.
        table.getRowSorter().toggleSortOrder(0);
    	table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	
    	add(new JScrollPane(table), BorderLayout.CENTER);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);
		setPreferredSize(new Dimension(400, 200));
    }
    
    @Override
    public void dispose() {
    	// nothing
    }

    @Override
    public void setParentFrameVisible(boolean visible) {
    	ReentrantLock lock = getLock();
    	lock.lock();
    	try {
	    	if (visible) {
	    		// A new task is scheduled only when no live one exists, so repeated show events do
	    		// not start parallel refresh loops.
	    		if (renderFuture == null || renderFuture.isCancelled()) {
	    			// The first run starts immediately, and each later run starts 5 seconds after
	    			// the previous one finishes. invokeAndWait returns once update() has queued
	    			// its rebuild, not once the rebuild is done.
	    			renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
	    				@Override
	    				public void run() {
	    					try {
	    						// Exceptions are caught because a fixed-delay task that throws is
	    						// never run again.
	    						SwingUtilities.invokeAndWait(renderRunnable);
	    					} catch (Exception e) {
	    						// nothing
	    					}
	    				}
	    			}, 0, 5, TimeUnit.SECONDS);
	    		}
	    	} else {
				if (renderFuture != null) {
					// cancel(false) lets a run already in progress finish. Clearing the field lets
					// the next show schedule a fresh task.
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
