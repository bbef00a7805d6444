/*
 * Action on a galactic object for a fleet index. isValidTarget tests a target, getParameters lists
 * the choices for it, and act carries out the action with a target point, a parameter and the
 * clock.
 */
package diaspora.galactic.action;

import diaspora.galactic.object.GalacticObject;
import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;
import java.util.List;

public interface GalacticObjectAction extends GalacticAction {
	public boolean isValidTarget(int fleet, GalacticObject target);
	public List<Object> getParameters(int fleet, GalacticObject target);
	public void act(Point2D.Double targetPoint, int fleet, GalacticObject target, Object parameter, DiasporaClock systemTime);
}
