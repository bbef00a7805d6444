/*
 * Hull section for a lightweight base. It wraps a LightweightBaseControlPanel and, while the
 * parent frame is visible, has the context's renderer executor call that panel's renderTick every
 * 50 ms. setParentFrameVisible(true) starts one repeating task and false cancels it. Both run
 * under BigLock, so concurrent calls cannot both find renderFuture empty and schedule twice.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class LightweightBaseConfigurationPanel extends InfoPanel {

	  private LightweightBaseFleetMember member;

	  private final DiasporaContext context;
	  /**
	   * This reads realEstateControlPanel when it runs. That field is set in the constructor, and
	   * the runnable is only scheduled afterwards.
	   */
	  private final Runnable renderRunnable = new Runnable() { public void run() { realEstateControlPanel.renderTick(); } };
	  private ScheduledFuture<?> renderFuture;

	  private LightweightBaseControlPanel realEstateControlPanel;
	  
	  public LightweightBaseConfigurationPanel( final LightweightBaseFleetMember member, final DiasporaContext context ) {
	    super( "Configuration" );

	    this.member = member;
	    this.context = context;

	    this.setLayout( new BorderLayout() );
	    this.setBorder( new TitledBorder( "Hull" ) );

	    realEstateControlPanel = new LightweightBaseControlPanel( context, member );

	    this.add( realEstateControlPanel, BorderLayout.CENTER );

	    // Hard-coded preferred size.
	    setPreferredSize( new Dimension( 300, 400 ) );
	  }

	  public void dispose() {
	    // noop
	  }

	  private final ReentrantLock getLock() {
	    return BigLock.getLock();
	  }

	  public void setParentFrameVisible(boolean visible) {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      if ( visible ) {
	        // Scheduling only when no live task exists means repeated true calls do not stack
	        // extra tasks.
	        if ( null == renderFuture || renderFuture.isCancelled() ) {
	          renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay( new Runnable() {
	              public void run() {
	                try {
	                  // invokeAndWait blocks the executor thread until renderTick returns on the
	                  // event thread; renderTick itself only queues another event. Exceptions are
	                  // swallowed because an exception escaping a fixed-delay task would stop its
	                  // later runs.
	                  SwingUtilities.invokeAndWait( renderRunnable );
	                } catch ( Exception e ) {
	                  // ignored
	                }
	              }
	            }, 50, 50, TimeUnit.MILLISECONDS );
	        }
	      } else {
	        if ( null != renderFuture ) {
	          // cancel(false) lets a tick that is already running finish, and clearing the field
	          // lets the next visible call schedule again.
	          renderFuture.cancel( false );
	          renderFuture = null;
	        }
	      }
	    } finally {
	      lock.unlock();
	    }
	  }
	
}
