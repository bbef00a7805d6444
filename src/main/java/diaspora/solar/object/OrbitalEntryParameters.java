/*
 * Immutable entry result: the speed, the centre of the final turn, and that turn's heading in
 * radians.
 */
package diaspora.solar.object;

import java.awt.geom.Point2D;

public class OrbitalEntryParameters {
	public final double speed;
	public final Point2D.Double finalTurnCentre;
	public final double finalTurnTheta;
	
	public OrbitalEntryParameters(double speed, Point2D.Double finalTurnCentre, double finalTurnTheta) {
		this.speed = speed;
		this.finalTurnCentre = finalTurnCentre;
		this.finalTurnTheta = finalTurnTheta;
	}
}
