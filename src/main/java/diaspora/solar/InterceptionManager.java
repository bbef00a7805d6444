package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

/**
 * Keeps fleets updated on a periodic tick. Call init before start, because start uses the context.
 */
public interface InterceptionManager {
	/**
	 * Initialises the tick-manager.
	 * 
	 * @param context
	 *            global context
	 */
	public void init(DiasporaContext context);

	/**
	 * Starts the periodic ticker.
	 */
	public void start();

	/**
	 * Adding the same fleet twice has no extra effect in the default implementation.
	 */
	public void addFleet(Fleet fleet);

	public void removeFleet(Fleet fleet);
}
