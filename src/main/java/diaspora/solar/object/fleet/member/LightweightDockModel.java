/*
 * Keeps the members docked at a lightweight base. Capacity is 20 per module, load is the total
 * volume of docked members, and add and remove keep the load and the list in step while notifying
 * the container. Every locked access takes the global BigLock, which is reentrant, so add can call
 * canDock while holding it. Once destroyed, the model refuses new members; destroy calls destroy
 * on each docked member, and removeAll calls undock on each.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.destructable.Destructable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class LightweightDockModel implements DockModel, Destructable {

	  private final LightweightDockContainer container;
	  
	  private long dockCapacity = 0;
	  private long load = 0;
	  private final ArrayList<FleetMember> docked = new ArrayList<FleetMember>();

	  private boolean destroyed = false;
	  
	  /**
	   * The summary reads through the getters each time, so it always reflects the current load
	   * and capacity.
	   */
	  private final DockSummary summary = new DockSummary() {
	      public long getDockLoad() {
	        return LightweightDockModel.this.getLoad();
	      }

	      public long getDockCapacity() {
	        return LightweightDockModel.this.getDockCapacity();
	      }
	    };

	  public LightweightDockModel( final LightweightDockContainer container, final long initialCapacity ) {
	    this.container = container;
	    setModules( initialCapacity );
	  }

	  public void setModules( final long modules ) {
	    // For example, 3 modules give a capacity of 60. The current load is not checked here.
	    dockCapacity = 20 * modules;	    
	  }

	  private ReentrantLock getLock() {
	    return BigLock.getLock(); 
	  }
	  
	  public long getAvailableCapacity() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return dockCapacity - load;
	    } finally {
	      lock.unlock();
	    }
	  }
	  
	  public long getDockCapacity() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return dockCapacity;
	    } finally {
	      lock.unlock();
	    }
	  }

	  public long getLoad() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return load;
	    } finally {
	      lock.unlock();
	    }
	  }

	  private final ArrayList<FleetMember> getDockedCopy() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return new ArrayList<FleetMember>( docked );
	    } finally {
	      lock.unlock();
	    }
	  }

	  /**
	   * The action runs over the live list while the lock is held. If it docks or undocks a
	   * member, the ArrayList iterator throws ConcurrentModificationException.
	   */
	  public final void apply( final DockAction action ) {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      for ( final FleetMember member : docked ) {
	        action.act( member );
	      }
	    } finally {
	      lock.unlock();
	    }
	  }  

	  /**
	   * This compares the volume with total capacity, not free space; add checks the load
	   * separately.
	   */
	  public boolean canDock( final FleetMember item ) {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return dockCapacity >= item.getVolume();
	    } finally {
	      lock.unlock();
	    }
	  }

	  public void add( final FleetMember item ) throws DockOverflowException {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      if ( destroyed ) {
	        throw new DockOverflowException( "Dock destroyed" );
	      }
	      // This call takes the same lock again, which works because the lock is reentrant.
	      if ( !canDock( item ) ) {
	        throw new DockOverflowException( String.format( "Dock cannot contain %s", item.getName() ) );
	      }
	      final long incrementalLoad = item.getVolume();
	      final long newLoad = load + incrementalLoad;
	      // For example, with capacity 60, load 45 and volume 20, the new load of 65 exceeds 60,
	      // so this throws and nothing changes.
	      if ( newLoad > dockCapacity ) {
	        throw new DockOverflowException( String.format( "Dock full: item volume=%s current load=%s capacity=%s", item.getVolume(), load, dockCapacity ) );	
	      }
	      load = newLoad;
	      int oldDockSize = docked.size();
	      docked.add( item );
	      // The container is notified while the lock is still held, after both the load and the
	      // list have been updated.
	      container.fireDockContentsChanged();
	    } finally {
	      lock.unlock();
	    }
	  }

	  public void remove( final FleetMember item ) {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      // indexOf matches with equals and only the first match is removed. An item that is not
	      // docked is ignored, with no notification.
	      final int index = docked.indexOf( item );
	      if ( index >= 0 ) {
		docked.remove( index );
		// The volume is read again at removal and subtracted from the load.
		load -= item.getVolume();
		container.fireDockContentsChanged();
	      }
	    } finally {
	      lock.unlock();
	    }	    
	  }

	  public void destroy() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      destroyed = true;
	      // Iterating over a copy lets the docked list change during the loop, for example if a
	      // member undocks while being destroyed, without throwing
	      // ConcurrentModificationException.
	      for ( FleetMember member : new LinkedList<FleetMember>( docked ) ) {
	        member.destroy();
	      }
	    } finally {
	      lock.unlock();
	    }
	  }

	  public boolean isDestroyed() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      return destroyed;
	    } finally {
	      lock.unlock();
	    }
	  }

	  public DockSummary getSummary() {
	    return summary;
	  }
	  
	  public void removeAll() {
	    final ReentrantLock lock = getLock();
	    lock.lock();
	    try {
	      // A copy is used for the same reason as in destroy, because undocking may change the
	      // docked list during the loop.
	      for ( final FleetMember dockedMember : new ArrayList<FleetMember>( docked ) ) {
	        dockedMember.undock();
	      }
	    } finally {
	      lock.unlock();
	    }
	  }
	}
