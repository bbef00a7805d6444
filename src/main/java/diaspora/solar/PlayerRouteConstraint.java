/*
 * Named filter that decides whether a route may pass through a solar system. accepts checks, in
 * order, a UID blacklist, an optional UID whitelist, then two bit flags for avoiding hostile
 * systems and keeping to the player's own territory. Both flags share one int changed through the
 * private bit helpers. copy makes a separate instance with the same settings under a new name.
 */
package diaspora.solar;

import diaspora.faction.Attitude;
import diaspora.faction.Faction;

import java.util.Set;
import java.util.TreeSet;

public class PlayerRouteConstraint implements RouteConstraint {
	/**
	 * Bit values 1 and 2; flags holds both, so 3 means both are set and 0 means neither.
	 */
	private static final int FLAG_AVOID_HOSTILE = 1 << 0;
	private static final int FLAG_FRIENDLY_ONLY = 1 << 1;
	
	private final String name;
	
	private int flags;
	
	private final Set<String> whitelist;
	private final Set<String> blacklist;
	
	public PlayerRouteConstraint(String name) {
		this.name = name;
		
		whitelist = new TreeSet<String>();
		blacklist = new TreeSet<String>();
	}
	
	/**
	 * The given sets are copied into new sorted TreeSets, so the caller's sets are not shared.
	 */
	public PlayerRouteConstraint(String name, int flags, Set<String> whitelist, Set<String> blacklist) {
		this.name = name;
		this.flags = flags;
		
		this.whitelist = new TreeSet<String>();
		this.whitelist.addAll(whitelist);
		
		this.blacklist = new TreeSet<String>();
		this.blacklist.addAll(blacklist);
	}

	public String getName() {
		return name;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Returns the live set, so changes made through it affect accepts.
	 */
	public Set<String> getWhitelist() {
		return whitelist;
	}

	public Set<String> getBlacklist() {
		return blacklist;
	}
	
	public void setAvoidHostile(boolean enable) {
		if (enable) setFlag(FLAG_AVOID_HOSTILE);
		else clearFlag(FLAG_AVOID_HOSTILE);
	}

	public boolean isAvoidHostile() {
		return checkFlag(FLAG_AVOID_HOSTILE);
	}

	public void setFriendlyOnly(boolean enable) {
		if (enable) setFlag(FLAG_FRIENDLY_ONLY);
		else clearFlag(FLAG_FRIENDLY_ONLY);
	}
	
	public boolean isFriendlyOnly() {
		return checkFlag(FLAG_FRIENDLY_ONLY);
	}

	private void setFlag(int flag) {
		flags |= flag;
	}
	
	private void clearFlag(int flag) {
		flags &= ~flag;
	}
	
	private boolean checkFlag(int flag) {
		return (flags & flag) != 0;
	}
	
	@Override
	public boolean accepts(SolarModel model) {
		String uid = model.getUID();
		
		if (blacklist.contains(uid)) return false;
		// The blacklist wins over the whitelist; an empty whitelist admits every UID, a non-empty
		// one only listed UIDs.
		if (whitelist.size() > 0 && !whitelist.contains(uid)) return false;
		
		if (checkFlag(FLAG_AVOID_HOSTILE)) {
			boolean hostile = false;
			
			// Uses the system's own attitude when its volume is player-monitored, otherwise the
			// primary sovereign's stance; a system with no sovereign counts as not hostile.
			if (model.getVolume().isPlayerMonitored()) {
				hostile = model.getSystemAttitude() == Attitude.Hostile;
			}
			else {
				Faction primarySovereign = model.getPrimarySovereign();
				if (primarySovereign != null)  {
					hostile = primarySovereign.isPlayerHostile();
				}
			}
			
			if (hostile) return false;
		}
		
		if (checkFlag(FLAG_FRIENDLY_ONLY)) {
			Faction primarySovereign = model.getPrimarySovereign();
			// Friendly-only rejects systems with no sovereign or one that is not the player's
			// faction.
			if (primarySovereign == null || !primarySovereign.isPlayerFaction()) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	public PlayerRouteConstraint copy(String name) {
		return new PlayerRouteConstraint(name, flags, whitelist, blacklist);
	}
}
