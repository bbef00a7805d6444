/*
 * Counts fleet members per designation, with mobile and static members kept apart; reset clears
 * both maps, and add increments exactly one of them.
 */
package diaspora.solar.object.fleet.composition;

import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.EnumMap;
import java.util.Map;

public class DesignationCountFleetComposition implements FleetComposition {
	private final EnumMap<Designation, Integer> mobileDesignationCount = new EnumMap<Designation, Integer>(Designation.class);
	private final EnumMap<Designation, Integer> staticDesignationCount = new EnumMap<Designation, Integer>(Designation.class);

	@Override
	public void reset() {
		mobileDesignationCount.clear();
		staticDesignationCount.clear();
	}
	
	/**
	 * The first sighting of a designation stores 1 and later ones increment it; a null designation
	 * throws on put, since EnumMap rejects null keys.
	 */
	private static void add(Map<Designation, Integer> map, Designation designation) {
		Integer integer = map.get(designation);
		if (integer != null) {
			map.put(designation, integer + 1);
		} else {
			map.put(designation, 1);
		}
	}
	
	@Override
	public void add(FleetMember member) {
		if (member.isMobile()) {
			add(mobileDesignationCount, member.getDesignation());
		} else {
			add(staticDesignationCount, member.getDesignation());
		}
	}
	
	/**
	 * Designations never added read as 0 rather than null.
	 */
	public int getMobileMemberCount(Designation designation) {
		Integer integer = this.mobileDesignationCount.get(designation);
		return integer != null ? integer : 0;
	}

	public int getStaticMemberCount(Designation designation) {
		Integer integer = this.staticDesignationCount.get(designation);
		return integer != null ? integer : 0;
	}
}
