/*
 * Hands out unique identifiers by pairing a counter for each kind of object with a three-letter
 * prefix. Each obtain call formats the counter's value as prefix plus decimal number, then
 * advances that counter. The getters and setters read each counter's next value and let it be
 * restored before more IDs are obtained; setting a counter back to a value already handed out
 * makes later IDs repeat. Ship IDs are the exception: they are returned as bare long values with
 * no prefix.
 */
package diaspora.uid;

import java.util.concurrent.atomic.AtomicLong;

/*
 * An object of this class produces simulation-global unique UIDs 
 * for various object types.
 */
public class UIDManager {
	// Type-unique UID prefixes
	public static final String UIDPrefix_System = "sys";
	public static final String UIDPrefix_Link = "lnk";
	public static final String UIDPrefix_Star = "sta";
	
	// Prefixes of UIDs handed out by this manager
	private static final String UIDPrefix_Faction = "fac";
	private static final String UIDPrefix_Fleet = "flt";
	private static final String UIDPrefix_Agent = "agt";
	private static final String UIDPrefix_Behaviour = "beh";
	private static final String UIDPrefix_Service = "svc";
	private static final String UIDPrefix_ShipDesign = "shd";
	private static final String UIDPrefix_StructureDesign = "std";
	private static final String UIDPrefix_Alliance = "aly";

	// Id counters
	private final AtomicLong nextFaction = new AtomicLong(0);
	/**
	 * These counters are AtomicLong, so getAndIncrement reads and advances in one atomic step, and
	 * concurrent obtain calls for the same kind never get the same number.
	 */
	private final AtomicLong nextFleet = new AtomicLong(0);
	private final AtomicLong nextShip = new AtomicLong(0);
	private final AtomicLong nextAgent = new AtomicLong(0);
	private final AtomicLong nextBehaviour = new AtomicLong(0);
	private final AtomicLong nextService = new AtomicLong(0);
	private final AtomicLong nextShipDesign = new AtomicLong(0);
	private final AtomicLong nextStructureDesign = new AtomicLong(0);
	private final AtomicLong nextAlliance = new AtomicLong(0);
	
	/**
	 * Sets the number the next obtainFactionUID call will use: after setNextFaction(5) that call
	 * returns fac5 and leaves the counter at 6.
	 */
	public void setNextFaction(long value) {
		this.nextFaction.set(value);
	}

	public long getNextFaction() {
		return this.nextFaction.get();
	}
	
	public long getNextFleet() {
		return this.nextFleet.get();
	}

	public void setNextFleet(long value) {
		this.nextFleet.set(value);		
	}
	
	public long getNextShip() {
		return this.nextShip.get();
	}
	
	public void setNextShip(long value) {
		this.nextShip.set(value);
	}
	
	public long getNextAgent() {
		return this.nextAgent.get();
	}
	
	public void setNextAgent(long value) {
		this.nextAgent.set(value);
	}
	
	public long getNextBehaviour() {
		return this.nextBehaviour.get();
	}
	
	public void setNextBehaviour(long value) {
		this.nextBehaviour.set(value);
	}
	
	public long getNextService() {
		return this.nextService.get();
	}
	
	public void setNextService(long value) {
		this.nextService.set(value);
	}
	
	public long getNextShipDesign() {
		return this.nextShipDesign.get();
	}
	
	public void setNextShipDesign(long value) {
		this.nextShipDesign.set(value);
	}
	
	public long getNextStructureDesign() {
		return this.nextStructureDesign.get();
	}

	public void setNextStructureDesign(long value) {
		this.nextStructureDesign.set(value);		
	}

	public void setNextAlliance(long value) {
		this.nextAlliance.set(value);
	}
	
	public long getNextAlliance() {
		return this.nextAlliance.get();
	}
	
	public String obtainFactionUID() {
		// The %s%d format gives fac0 on a fresh manager's first call and fac1 on the next.
		return String.format("%s%d", UIDManager.UIDPrefix_Faction, this.nextFaction.getAndIncrement());
	}

	public String obtainFleetUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_Fleet, this.nextFleet.getAndIncrement());
	}

	/**
	 * Returns the raw counter value instead of a prefixed string, so ship IDs count 0, 1, 2 unless
	 * setNextShip moves the counter.
	 */
	public long obtainShipUID() {
		return this.nextShip.getAndIncrement();
	}

	public String obtainAgentUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_Agent, this.nextAgent.getAndIncrement());
	}

	public String obtainBehaviourUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_Behaviour, this.nextBehaviour.getAndIncrement());
	}

	public String obtainShipDesignUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_ShipDesign, this.nextShipDesign.getAndIncrement());
	}
	
	public String obtainStructureDesignUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_StructureDesign, this.nextStructureDesign.getAndIncrement());
	}

	public String obtainServiceUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_Service, this.nextService.getAndIncrement());
	}
	
	public String obtainAllianceUID() {
		return String.format("%s%d", UIDManager.UIDPrefix_Alliance, this.nextAlliance.getAndIncrement());
	}
}
