package diaspora.solar.object.fleet;

/**
 * Picks fleets out of a collection, for instance the ones that may be chosen as a target.
 */
public interface FleetFilter {

	/**
	 * Returning true keeps the fleet. The selection dialog never asks about destroyed fleets.
	 */
	public boolean accepts(Fleet fleet);

}
