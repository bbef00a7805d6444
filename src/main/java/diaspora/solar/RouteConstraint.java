/*
 * Predicate that decides whether a route may include the given solar model.
 */
package diaspora.solar;

public interface RouteConstraint {
	public boolean accepts(SolarModel model);
}
