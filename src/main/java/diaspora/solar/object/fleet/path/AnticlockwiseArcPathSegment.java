/*
 * Locates an anticlockwise arc on its turning circle. It starts at angle theta and ends at theta
 * minus the extent, both read from the shared circle configuration.
 */
package diaspora.solar.object.fleet.path;

import java.awt.geom.Point2D;

/**
 * Extension of the ArcPathSegment representing an anticlockwise turn.
 */
public class AnticlockwiseArcPathSegment extends ArcPathSegment {
		
	public AnticlockwiseArcPathSegment(TurningCircleConfiguration turnCircleConfig, double extent) {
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
		// Moving anticlockwise lowers the angle, and one wrap by 2π keeps it non-negative. For
		// example, theta π/4 and extent π/2 give -π/4, which becomes 7π/4.
		double endTheta = turnCircleConfig.theta - extent;
		if (endTheta < 0) {
			endTheta += 2 * Math.PI;
		}
		double endY = turnCircleConfig.circleCentre.y + turnCircleConfig.radius * Math.sin(endTheta);
		double endX = turnCircleConfig.circleCentre.x + turnCircleConfig.radius * Math.cos(endTheta);
		return new Point2D.Double(endX, endY);
	}
	
	@Override
	public double getEndBearing() {
		// The tangent lies a quarter turn behind the end angle. It is not wrapped, so it can be
		// negative.
		return turnCircleConfig.theta - extent - Math.PI / 2;
	}
	
	@Override
	public String toString() {
		return "Anticlockwise turn radius " + turnCircleConfig.radius + " " + (extent * 180 / Math.PI) + " degrees";
	}
}
