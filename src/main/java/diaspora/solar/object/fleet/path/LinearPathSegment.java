/*
 * Straight segment between two points whose length and direction are computed once, in the
 * constructor. The direction, in radians within [0, 2π), is returned as the end bearing.
 */
package diaspora.solar.object.fleet.path;

import java.awt.geom.Point2D;

/**
 * Class representing a straight path between two points. 
 */

public class LinearPathSegment implements PathSegment {

	private final Point2D.Double startPoint, endPoint;
	private final double angle, pathLength;
	
	public LinearPathSegment(Point2D.Double startPoint, Point2D.Double endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		double dY = endPoint.y - startPoint.y;
		double dX = endPoint.x - startPoint.x;
		this.pathLength = Math.sqrt(dX * dX + dY * dY);
		
		// Vertical moves avoid dividing by zero. Upward dY gives π/2, and any other dY, including
		// a zero-length segment, gives 3π/2.
		if (dX == 0) {
			if (dY > 0) {
				this.angle = Math.PI / 2;
			}
			else {
				this.angle = 3 * Math.PI / 2;
			}
		}
		else {
			double radian = Math.atan(dY / dX);
			// atan only covers -π/2 to π/2, so leftward moves add π. For example, dX -1 and dY 1
			// turn -π/4 into 3π/4, while dX 1 and dY -1 leave -π/4, which is wrapped below to
			// 7π/4.
			if (dX < 0) {
				radian += Math.PI;
			}
			if (radian < 0) {
				radian += 2 * Math.PI;
			}
			else if (radian > 2 * Math.PI) {
				radian -= 2 * Math.PI;
			}
			this.angle = radian;
		}
	}

	@Override
	public final Point2D.Double getStartPoint() {
		return startPoint;
	}

	@Override
	public final Point2D.Double getEndPoint() {
		return endPoint;
	}

	@Override
	public final double getPathLength() {
		return pathLength;
	}
	
	@Override
	public double getEndBearing() {
		return angle;
	}
	
	@Override
	public String toString() {
		return "Linear path " + (angle * 180 / Math.PI) + " degrees";
	}
}
