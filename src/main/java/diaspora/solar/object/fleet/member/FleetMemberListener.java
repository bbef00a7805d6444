/*
 * Callback interface for fleet member changes. The name, designation, hull-model and fleet
 * callbacks also receive the previous value, and the factory and facility callbacks receive the
 * item added or removed.
 */
package diaspora.solar.object.fleet.member;

import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.solar.object.fleet.Fleet;

public interface FleetMemberListener {

	void fleetMemberNameChanged(FleetMember member, String old);

	void fleetMemberDesignationChanged(FleetMember member, Designation old);

	void fleetMemberHullModelUpdated(FleetMember member, FleetMemberHullModel oldHullModel);

	void fleetMemberEquipmentUpdated(FleetMember member);

	void fleetMemberMountsUpdated(FleetMember member);

	void fleetMemberFactoryAdded(FleetMember member, Factory factory);

	void fleetMemberFactoryRemoved(FleetMember member, Factory factory);

	void fleetMemberFleetChanged(FleetMember member, Fleet oldFleet);

	void fleetMemberFacilityAdded(FleetMember member, Facility facility);

	void fleetMemberFacilityRemoved(FleetMember member, Facility facility);

}
