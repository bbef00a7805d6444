/*
 * Events a solar model sends to its listeners: watch state, fleet added, removed or tracked,
 * sovereignty claims, and name changes.
 */
package diaspora.solar;

import diaspora.solar.object.fleet.Fleet;

public interface SolarModelListener {
  void watchStateChanged(SolarModel model, boolean watchState);
  void fleetAdded(SolarModel model, Fleet fleet);
  void fleetRemoved(SolarModel model, Fleet fleet);
  void fleetTrackedStateChanged(SolarModel model, Fleet fleet, boolean tracked);
  void sovereigntyClaimAdded(SovereigntyClaim claim);
  void sovereigntyClaimRemoved(SovereigntyClaim claim);
  void nameChanged(SolarModel model, String name);
}
