/*
 * Records which fleet a single member belongs to and keeps that fleet's own membership list in
 * step, doing all reads and writes under the shared BigLock. setFleet moves the member from its
 * current fleet to a new one, recoverFleet rebinds through recoverMember without removing the
 * member anywhere, and destroy detaches the member.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

import java.util.concurrent.locks.ReentrantLock;

public class FleetMembership {
	private final FleetMember member;
	private DiasporaContext context;
	private Fleet fleet;
	
	public FleetMembership( final FleetMember member ) {
		this.member = member;
	}
	
	public void init( final DiasporaContext context ) {
		this.context = context;
	}
	
	public FleetMember getMember() {
		return member;
	}
	
	public Fleet getFleet() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleet;
		} finally {
			lock.unlock();
		}
	}
	
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
	
	/**
	 * This sets the field and calls recoverMember rather than add, and it does not remove the
	 * member from any fleet held before.
	 */
	public void recoverFleet( final Fleet fleet ) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.fleet = fleet;
			if ( null != this.fleet ) {
				this.fleet.recoverMember( member );
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * The old fleet is left before the new one is joined. Passing the current fleet removes the
	 * member and adds it back, and passing null only detaches it.
	 */
	public void setFleet( final Fleet fleet ) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if ( null != this.fleet ) {
				this.fleet.remove( member );
			}
			this.fleet = fleet;
			if ( null != this.fleet ) {
				this.fleet.add( member );
			}
		} finally {
			lock.unlock();
		}
	}
	
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if ( null != this.fleet ) {
				this.fleet.remove( member );
				this.fleet = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
