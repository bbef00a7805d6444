/*
 * Keeps the game's alliances in a map keyed by UID, and takes the program-wide lock from BigLock
 * for every read and change. Adding or removing an alliance notifies each registered listener and
 * updates the colours factory's record of allocated colours. init must run before recover or
 * either creation method, because those use the stored context for the clock, task manager and UID
 * manager. recover restores each alliance and starts dailyTicker, which drops alliances that have
 * no members and then reschedules itself.
 */
package diaspora.alliance;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.color.GeneralColours;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/** DefaultAllianceManager - a generic fairly simple alliance manager */

public class DefaultAllianceManager implements AllianceManager {
	private static final Logger logger = 
		Logger.getLogger(DefaultAllianceManager.class.getName());
	
	/**
	 * Keyed by alliance UID; as a TreeMap, its values iterate in UID order.
	 */
	private Map <String,Alliance> alliances = new TreeMap<String,Alliance> ();
	private DiasporaContext context;
	private final List <AllianceManagerListener> listeners = 
		new LinkedList <AllianceManagerListener> ();
	private final AllianceColoursFactory coloursFactory = 
		new AllianceColoursFactory ();
	
	/**
	 * This runs before init, so context is still null here. listeners is also empty, so adding
	 * fires no events and only fills the map and the colours record.
	 */
	public DefaultAllianceManager (Collection <Alliance> alliances) {
		for (Alliance alliance: alliances) {
			this.addAlliance (alliance);
		}
	}
	
	public void init (DiasporaContext context) {
		this.context = context;
		for (Alliance alliance: this.alliances.values()) {
			alliance.init (context);
		}
	}
	
	public void recover (RecoveryYellowPages yp, 
			GeneralProgressDialog progressDialog) {
		
		if (null != progressDialog) {
			progressDialog.appendProgressText ("Recovering alliances...\n");
			progressDialog.initProgress (0, this.alliances.size ());
		}
			
		int counter = 0;
	
		for (Alliance alliance: this.alliances.values ()) {
			alliance.recover (yp);
			if (null != progressDialog) {
				progressDialog.updateProgress (++counter);
			}
		}

		// schedule the first daily
		long nextTime = this.context.getClock ().getTimeInMillans ();
		// Clears the low 24 bits and adds 1<<24 (16777216), giving the next multiple of 2^24
		// strictly after now. For example, 0x123456789 masks to 0x123000000 and becomes
		// 0x124000000.
		nextTime &= 0xFFFFFFFFFF000000l;
		nextTime += (1<<24); // schedule the next check at a 00.00.00 time
		this.context.getTaskManager ().scheduleAbsolute (this.dailyTicker, 
				nextTime);		
	}

	/**
	 * An alliance whose UID is already present is ignored and no one is notified. For a new one,
	 * listeners are told before its colours are recorded.
	 */
	public void addAlliance (Alliance alliance) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			if (!this.alliances.containsKey (alliance.getUID ())) {
				this.alliances.put (alliance.getUID (), alliance);
				
				for (AllianceManagerListener l: this.listeners) {
					l.allianceAdded (this, alliance);
				}
				this.coloursFactory.addAllocatedColours 
					(alliance.getAllianceColours ());
			}
		} finally {
			lock.unlock ();
		}
	}

	public void removeAlliance (Alliance alliance) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			// Removes the entry only when the UID currently maps to an alliance equal to this one.
			// Otherwise res is false and nothing is notified.
			boolean res = this.alliances.remove (alliance.getUID (), alliance);
			if (res) {
				for (AllianceManagerListener l: this.listeners) {
					l.allianceRemoved (this, alliance);
				}
				this.coloursFactory.removeAllocatedColours 
					(alliance.getAllianceColours ());
			}
		} finally {
			lock.unlock ();
		}
	}

	public Collection <Alliance> getAlliances () {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			// Returns a copy ordered by Alliance's natural ordering, so callers can iterate it
			// after the lock is released.
			return new TreeSet <Alliance> (this.alliances.values ());
		} finally {
			lock.unlock ();
		}
	}
	
	private ReentrantLock getLock () {
		return BigLock.getLock ();
	}

	public void addAllianceManagerListener (AllianceManagerListener l) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			this.listeners.add (l);
			// The current alliances are sent while the lock is still held, so no add or remove can
			// fall between this snapshot and the listener's first event.
			l.allianceImage (this, this.getAlliances());
		} finally {
			lock.unlock ();
		}
	}

	public void removeAllianceManagerListener (AllianceManagerListener l) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			this.listeners.remove (l);
		} finally {
			lock.unlock ();
		}
	}

	public Alliance getAllianceByUID (String uid) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			return this.alliances.get (uid);
		} finally {
			lock.unlock ();
		}
	}

	public Alliance createNewAlliance () {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			String allianceName = null;
			
			// Draws random names until one matches no existing alliance name; every alliance is
			// checked before the next draw.
			while (null == allianceName) {
				allianceName = AllianceUtil.getRandomAllianceName ();
				for (Alliance a: this.alliances.values ()) {
					if (a.getName ().equals (allianceName)) {
						allianceName = null;
					}
				}
			}
			
			return this.createNewAlliance (allianceName, 
					coloursFactory.getRandomAllianceColours ());
		} finally {
			lock.unlock ();
		}
	}

	public Alliance createNewAlliance (String name, GeneralColours colours) {
		ReentrantLock lock = this.getLock ();
		lock.lock ();
		try {
			Alliance alliance;
			for (Alliance existing: this.alliances.values ()) {
				// An existing alliance with this name is reused and recoloured only while it has
				// no members; if it has members, the call throws.
				if (existing.getName ().equals (name)) {
					if (existing.getMemberCount () > 0) {
						throw new IllegalArgumentException 
							("Alliance \"" + name + "\" already exists");
					}
					alliance = existing;
					alliance.setColours (colours);
					return alliance;					
				}
			}
			alliance = new Alliance (this.context.getUIDManager ()
					.obtainAllianceUID (), 
					name, colours);
			alliance.init (this.context);
			// The lock is reentrant, so addAlliance can take it again while this method holds it.
			// That call also fires the listener events for the new alliance.
			this.addAlliance (alliance);
			return alliance;
		} finally {
			lock.unlock ();
		}
	}

	/**
	 * Removes every alliance whose member count is zero, then schedules itself again with the same
	 * rounding as recover.
	 */
	private final Runnable dailyTicker = new Runnable () {
		
		public void run () {
			ReentrantLock lock = DefaultAllianceManager.this.getLock ();
			lock.lock ();
			try {
				// Empty alliances are gathered first and removed afterwards, because removing from
				// the map while iterating its values would throw ConcurrentModificationException.
				Set <Alliance> alliancesCopy = new TreeSet <Alliance> ();
				
				for (Alliance alliance: DefaultAllianceManager.this.alliances
						.values ()) {
					if (alliance.getMemberCount() == 0) {
						alliancesCopy.add (alliance);
					}
				}
				
				for (Alliance alliance: alliancesCopy) {
					DefaultAllianceManager.this.removeAlliance (alliance);
				}

				long nextTime = DefaultAllianceManager.this
					.context.getClock ().getTimeInMillans ();
				nextTime &= 0xFFFFFFFFFF000000l;
				nextTime += (1<<24); // schedule the next check 
				// at a 00.00.00 time
				DefaultAllianceManager.this.context.getTaskManager ()
					.scheduleAbsolute (DefaultAllianceManager.this.dailyTicker,
						nextTime);		
			} finally {
				lock.unlock ();
			}
		}
		
		public String toString () {
			return "DefaultAllianceManager.dailyTicker";
		}
	};}
