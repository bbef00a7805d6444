package diaspora.solar.object.fleet;

import diaspora.solar.object.fleet.member.FleetMember;

import java.util.Collection;

/**
 * Receives a fleet's state: first a full image when registered, then changes to its members,
 * inhabitants, accommodation and supplies.
 */
public interface FleetListener {

	/**
	 * The state at registration: members, accommodation, inhabitants per age (male, female) and
	 * the days of replenishments and spares held.
	 */
	public void fleetImage(Fleet fleet, Collection<FleetMember> fleetMembers, long fleetAccommodation, long[] maleInhabitants, long[] femaleInhabitants, long replenishmentsDays, long sparesDays);

	/**
	 * Listeners that follow members, as FleetFactoryView does, register with the member here and
	 * detach in fleetMemberRemoved.
	 */
	public void fleetMemberAdded(Fleet fleet, FleetMember member);

	public void fleetMemberRemoved(Fleet fleet, FleetMember member);

	/**
	 * Inhabitants per age, male and female.
	 */
	public void fleetInhabitantsUpdated(Fleet fleet, long[] maleInhabitants, long[] femaleInhabitants);

	/**
	 * FleetInhabitantsViewPanel replaces its stored accommodation with this value.
	 */
	public void fleetAccommodationUpdated(Fleet fleet, long accommodation);

	/**
	 * Days of replenishments and of spares held.
	 */
	public void fleetSuppliesUpdated(Fleet fleet, long replenishmentsDays, long sparesDays);

}
