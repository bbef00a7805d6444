/*
 * Groups the fleet members that take part in an interdiction for one fleet, wrapping each chosen
 * member in a Participant.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.LinkedList;
import java.util.List;

public class Force {

	private final Fleet fleet;
	private final List<Participant> participants = new LinkedList<Participant>();

	public Force(Fleet fleet) {
		this.fleet = fleet;

		// A player fleet fields every constituent, docked or not.
		if (fleet.getFaction().isPlayerFaction()) {
			for (FleetMember fm : fleet.getConstituents()) {
				participants.add(new Participant(fm));
			}
		} else {
			// non-player fleets only field members that are not docked
			for (FleetMember fm : fleet.getConstituents()) {
				if (fm.getDockedWith() == null)
					participants.add(new Participant(fm));
			}
		}
	}
	
	public Fleet getFleet() {
		return fleet;
	}

	/**
	 * Returns the internal list itself, so callers share and can alter it.
	 */
	public List<Participant> getParticipants() {
		return participants;
	}
	
	@Override public String toString() {
		return fleet.getName();
	}
}
