/*
 * Declares read access to a planet's pressure, temperature, resource zones, indigenous life and
 * whether it has remarks.
 */
package diaspora.solar.object;

import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceZone;

import java.util.List;
import java.util.Set;

public interface VisitablePlanet {
	int getAtmosphericPressure();

	int getSurfaceTemperature();

	boolean isRemarkable();

	List<ResourceZone> getResourceZones();

	Set<IndigenousLife> getIndigenousLife();
}
