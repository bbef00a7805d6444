/*
 * Contract for actions aimed at a solar object: test whether a target is valid, offer candidate
 * parameters for it, and act from an origin with one parameter at a clock time.
 */
package diaspora.solar.action;

import diaspora.solar.object.SolarObject;
import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;
import java.util.List;

public interface SolarObjectAction extends SolarAction {
	public boolean isValidTarget(int type, SolarObject target);
	public List<Object> getParameters(int type, SolarObject target);
	public void act(Point2D.Double origin, int type, SolarObject target, Object parameter, DiasporaClock time);
}
