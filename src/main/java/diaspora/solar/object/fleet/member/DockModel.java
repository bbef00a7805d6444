/*
 * Contract for a member's docking bay: capacity and load queries, admission checks, adding and
 * removing members, and per-member actions.
 */
package diaspora.solar.object.fleet.member;

public interface DockModel {

	long getAvailableCapacity();

	long getDockCapacity();

	long getLoad();

	boolean canDock(FleetMember ship);

	void removeAll();

	void add(FleetMember ship) throws DockOverflowException;

	void remove(FleetMember ship);

	DockSummary getSummary();

	void apply(DockAction action);

	void destroy();

	interface DockAction {

		void act(FleetMember fm);

	}

}
