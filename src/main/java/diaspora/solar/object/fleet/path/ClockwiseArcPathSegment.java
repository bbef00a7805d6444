/*
 * Locates a clockwise arc on its turning circle. It starts at angle theta and ends at theta plus
 * the extent, both read from the shared circle configuration.
 */
package diaspora.solar.object.fleet.path;

import java.awt.geom.Point2D;

/**
 * Extension of the ArcPathSegment representing a clockwise turn.
 */
public class ClockwiseArcPathSegment extends ArcPathSegment {
	
	public ClockwiseArcPathSegment(TurningCircleConfiguration turnCircleConfig, double extent) {
		super(turnCircleConfig, extent);
	}
	
	@Override
	public Point2D.Double getStartPoint() {
		double startY = turnCircleConfig.circleCentre.y + turnCircleConfig.radius * Math.sin(turnCircleConfig.theta);
		double startX = turnCircleConfig.circleCentre.x + turnCircleConfig.radius * Math.cos(turnCircleConfig.theta);
		return new Point2D.Double(startX, startY);
	}
	
	@Override
	public Point2D.Double getEndPoint() {
		// Moving clockwise raises the angle, and one subtraction of 2π wraps it back. For example,
		// theta 3π/2 and extent π give 5π/2, which becomes π/2.
		double endTheta = turnCircleConfig.theta + extent;
		if (endTheta > 2 * Math.PI) {
			endTheta -= 2 * Math.PI;
		}
		double endY = turnCircleConfig.circleCentre.y + turnCircleConfig.radius * Math.sin(endTheta);
		double endX = turnCircleConfig.circleCentre.x + turnCircleConfig.radius * Math.cos(endTheta);
		return new Point2D.Double(endX, endY);
	}
	
	@Override
	public double getEndBearing() {
		// The tangent lies a quarter turn ahead of the end angle. It is not wrapped, so it can
		// exceed 2π.
		return turnCircleConfig.theta + extent + Math.PI / 2;
	}
	
	@Override
	public String toString() {
		return "Clockwise turn radius " + turnCircleConfig.radius + " " + (extent * 180 / Math.PI) + " degrees";
	}
}
