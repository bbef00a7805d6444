/*
 * Implements every SolarModelListener callback as a no-op, so a subclass overrides only the events
 * it needs; being abstract, it is used only through such subclasses.
 */
package diaspora.solar;

import diaspora.solar.object.fleet.Fleet;

public abstract class SolarModelAdapter implements SolarModelListener {

  @Override
  public void watchStateChanged(SolarModel model, boolean watchState) {}

  @Override
  public void fleetAdded(SolarModel model, Fleet vessel) {}

  @Override
  public void fleetRemoved(SolarModel model, Fleet vessel) {}

  @Override
  public void fleetTrackedStateChanged(SolarModel model, Fleet fleet, boolean tracked) {}

  @Override
  public void sovereigntyClaimAdded(SovereigntyClaim claim) {}

  @Override
  public void sovereigntyClaimRemoved(SovereigntyClaim claim) {}

  @Override
  public void nameChanged(SolarModel model, String name) {}
}
