/*
 * Action aimed at a point rather than an object, with a validity check and an act method.
 */
package diaspora.galactic.action;

import diaspora.time.DiasporaClock;

import java.awt.geom.Point2D;

public interface GalacticPointAction extends GalacticAction {
	public boolean isValid();
	public void act(Point2D.Double targetPoint, int fleet, DiasporaClock systemTime);
}
