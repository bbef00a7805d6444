package diaspora.storyline.classic;

import diaspora.faction.FactionController;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTaskCallback;

/**
 * The controller of an AI faction in the classic storyline. Beside what every faction controller
 * does, it hands its fleets back and forth with the intercept AIs: they ask it for task callbacks
 * and for the sovereign fleet of a system, and hand a fleet back to it once an intercept is over.
 */
public interface ClassicFactionController
	extends FactionController
{
	/**
	 * The callback for tasks that this controller gives the fleet outside of a recovery.
	 */
	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet);

	/**
	 * The fleet that holds this faction's sovereignty in the system, or null when it has none
	 * there.
	 */
	public Fleet getPrimarySovereignFleet(SolarModel solarModel);

	/**
	 * The fleet that guards the system for this faction, or null when it has none there.
	 */
	public Fleet getGuardFleet(SolarModel solarModel);

	/**
	 * Hands an assault fleet back to the controller, which sends it on to its next target.
	 */
	public void resetAssault(Fleet fleet);

	/**
	 * Hands a scout fleet back to the controller, which sends it on to its next system.
	 */
	public void resetScout(Fleet fleet);

	/**
	 * Withdraws the fleet from its system to a safer one of this faction.
	 */
	public void evacuateFleet(Fleet fleet);
}
