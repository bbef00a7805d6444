/*
 * Contract for actions applied from an origin point at a clock time, gated by isValid.
 */
package diaspora.solar.action;

import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;

public interface SolarPointAction extends SolarAction {
	public boolean isValid();
	public void act(Point2D.Double origin, int type, DiasporaClock time);
}
