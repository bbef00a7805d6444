package diaspora.resource;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the mining record of every resource zone that has been worked, keyed by zone UID, and
 * bounds each day's extraction by the zone's abundance. It is created with the game and saved
 * with it.
 */
public class ResourceZoneManager {
	private final Map<String,ResourceZoneActivity> activities = new TreeMap<String,ResourceZoneActivity>();
	private Map<String,ResourceZoneActivity> recoveredActivities;

	/**
	 * Every method takes the global BigLock, so extraction serializes with all other work holding
	 * that lock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	public void init(DiasporaContext context) {
		// Zones and extraction need nothing from the context.
	}

	/**
	 * Keeps the activity read from a save until recover installs it.
	 */
	public void setRecoveredActivityMap(Map<String,ResourceZoneActivity> activityMap) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.recoveredActivities = activityMap;
		} finally {
			lock.unlock();
		}
	}

	public void recover(RecoveryYellowPages recoveryYellowPages) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (recoveredActivities != null) {
				// Saved entries replace any with the same UID. Clearing the field keeps a second
				// recover from reapplying them.
				activities.putAll(recoveredActivities);
				recoveredActivities = null;
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A copy of the activity of every zone worked so far, for saving.
	 */
	public Map<String,ResourceZoneActivity> getRecoverableResourceZoneActivity() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String,ResourceZoneActivity> val = new TreeMap<String,ResourceZoneActivity>();
			for (Map.Entry<String,ResourceZoneActivity> e : activities.entrySet()) {
				ResourceZoneActivity a = e.getValue();
				// Each entry is copied, so the snapshot being saved does not change with later
				// extraction.
				val.put(e.getKey(), new ResourceZoneActivity(a.getCurrentExtractionRate(), a.getExtracted()));
			}
			return val;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Extracts one day's worth from the zone: as much of the requested amount as its maximum daily
	 * extraction allows. The amount and the share of the maximum taken are recorded.
	 *
	 * @return the amount extracted, in SCU
	 */
	public long extract(ResourceZone zone, long requested) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			long max = zone.getMaxDailyExtraction();
			// Negative requests extract nothing. The cap applies to each call alone, since nothing
			// here tracks the day.
			long amount = Math.max(0L, Math.min(requested, max));
			ResourceZoneActivity activity = activities.get(zone.getUID());
			if (activity == null) {
				activity = new ResourceZoneActivity(0.0, 0L);
				activities.put(zone.getUID(), activity);
			}
			// Example: 5,000 taken from a maximum of 10,000 records 0.5. A maximum of 0 records 0
			// rather than dividing by zero.
			activity.record(amount, max > 0 ? (double) amount / max : 0.0);
			return amount;
		} finally {
			lock.unlock();
		}
	}
}
