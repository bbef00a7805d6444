/*
 * Accumulates statistics over fleet members fed one at a time through add after a reset. Members
 * are grouped by type class and by type in name-sorted maps. Mobile military members are listed
 * separately, and the total and largest shipyard capacity are tracked. The member lists the
 * getters return are the live internal ones, so later add and reset calls change them.
 */
package diaspora.solar.object.fleet.composition;

import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultFleetComposition implements FleetComposition {
	private final LinkedList<FleetMember> militaryMobileMembers = new LinkedList<FleetMember>();
	private final Map<String, LinkedList<FleetMember>> memberClassList = new TreeMap<String, LinkedList<FleetMember>>();
	private final Map<String, LinkedList<FleetMember>> memberTypeList = new TreeMap<String, LinkedList<FleetMember>>();
	/**
	 * Both capacity figures start at 0, so the maximum stays 0 unless some member reports a
	 * positive capacity.
	 */
	private long maxShipyardCapacity = 0;
	private long totalShipyardCapacity = 0;

	@Override
	public void reset() {
		militaryMobileMembers.clear();
		memberClassList.clear();
		memberTypeList.clear();
		maxShipyardCapacity = 0;
		totalShipyardCapacity = 0;
	}
	
	private void add(Designation designation, FleetMember member, Map<Designation, LinkedList<FleetMember>> map) {
		if (designation != null) {
			LinkedList<FleetMember> list = map.get(designation);
			if (list == null) {
				list = new LinkedList<FleetMember>();
				map.put(designation, list);
			}
			list.add(member);
		}
	}
	
	private void addMemberClass(FleetMember member) {
		String typeClass = member.getTypeClass();
		LinkedList<FleetMember> list = memberClassList.get(typeClass);
		if (list == null) {
			list = new LinkedList<FleetMember>();
			memberClassList.put(typeClass, list);
		}
		list.add(member);
	}
	
	private void addMemberType(FleetMember member) {
		String type = member.getType();
		LinkedList<FleetMember> list = memberTypeList.get(type);
		if (list == null) {
			list = new LinkedList<FleetMember>();
			memberTypeList.put(type, list);
		}
		list.add(member);
	}
	
	@Override
	public void add(FleetMember member) {
		addMemberClass(member);
		addMemberType(member);
		long shipyardCapacity = member.getShipyardSummary().getShipyardCapacity();
		this.totalShipyardCapacity += shipyardCapacity;
		if (shipyardCapacity > maxShipyardCapacity) {
			this.maxShipyardCapacity = shipyardCapacity;
		}
		// Only members that are both mobile and of Military designation are listed here.
		if (member.isMobile() && member.getDesignation() == Designation.Military) {
			militaryMobileMembers.add(member);
		}
	}

	/**
	 * Returns the internal list itself, so a later reset clears what callers hold.
	 */
	public List<FleetMember> getMilitaryMobileMembers() {
		return militaryMobileMembers;
	}

	public int getMemberClassCount(String typeClass) {
		List<FleetMember> list = memberClassList.get(typeClass);
		return list == null? 0 : list.size();
	}
	
	public int getMemberTypeCount(String type) {
		List<FleetMember> list = memberTypeList.get(type);
		return list == null ? 0: list.size();
	}
	
	/**
	 * An absent class yields the static EMPTY_LIST, the same object for every miss.
	 */
	public LinkedList<FleetMember> getClassMembers(String typeClass) {
		return memberClassList.getOrDefault(typeClass, EMPTY_LIST);
	}
	
	public LinkedList<FleetMember> getTypeMembers(String type) {
		return memberTypeList.getOrDefault(type, EMPTY_LIST);
	}

	public long getTotalShipyardCapacity() {
		return totalShipyardCapacity;
	}

	public long getMaxShipyardCapacity() {
		return maxShipyardCapacity;
	}
	
	/**
	 * Integer division of the total by 30; for example, a total of 95 gives 3 modules.
	 */
	public long getShipyardMaxModules() {
		return this.getTotalShipyardCapacity() / 30;
	}
	
	private static final LinkedList<FleetMember> EMPTY_LIST = new LinkedList<>();
}
