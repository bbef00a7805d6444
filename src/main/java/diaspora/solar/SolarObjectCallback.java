/*
 * Notifies that a solar object was added to or removed from a given solar model.
 */
package diaspora.solar;

import diaspora.solar.object.SolarObject;

public interface SolarObjectCallback {
  void solarObjectAdded(SolarModel solarModel, SolarObject solarObject);
  void solarObjectRemoved(SolarModel solarModel, SolarObject solarObject);
}
