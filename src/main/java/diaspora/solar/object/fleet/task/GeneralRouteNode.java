/*
 * Route node for a transfuse jump: seed, system, next-link radius.
 */
package diaspora.solar.object.fleet.task;

import diaspora.solar.SolarModel;

public interface GeneralRouteNode {
   public long getSeed();
   public SolarModel getSolarModel();
   public int getNextLinkMinorAxis();
}
