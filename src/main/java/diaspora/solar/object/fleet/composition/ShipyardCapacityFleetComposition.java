/*
 * Tracks the summed and the largest shipyard capacity of members added since the last reset.
 */
package diaspora.solar.object.fleet.composition;

import diaspora.solar.object.fleet.member.FleetMember;

public class ShipyardCapacityFleetComposition implements FleetComposition {
	private long maxShipyardCapacity = 0;
	private long totalShipyardCapacity = 0;

	@Override
	public void reset() {
		maxShipyardCapacity = 0;
		totalShipyardCapacity = 0;
	}
	
	@Override
	public void add(FleetMember member) {
		long shipyardCapacity = member.getShipyardSummary().getShipyardCapacity();
		this.totalShipyardCapacity += shipyardCapacity;
		// The maximum starts at 0, so when every capacity is zero or negative it stays 0.
		if (shipyardCapacity > maxShipyardCapacity) {
			this.maxShipyardCapacity = shipyardCapacity;
		}
	}
	
	public long getTotalShipyardCapacity() {
		return totalShipyardCapacity;
	}

	public long getMaxShipyardCapacity() {
		return maxShipyardCapacity;
	}
	
	/**
	 * Total divided by 30 with truncation; for example, a total of 59 gives 1.
	 */
	public long getShipyardMaxModules() {
		return this.getTotalShipyardCapacity() / 30;
	}
}
