package diaspora.solar.object.fleet.path;

import java.awt.geom.Point2D;

/**
 * Class abstracting the configuration of a turning circle: its centre, radius and an angle on it.
 */

public final class TurningCircleConfiguration {
	
	// -------
	// Fields	
	// -------

	public final Point2D.Double circleCentre;
	public final Point2D.Double boundingBox;
	public final double radius;
	public final double theta;
	
	public TurningCircleConfiguration(Point2D.Double circleCentre, double radius, double theta) {
		this.circleCentre = circleCentre;
		this.radius = radius;
		this.theta = theta;
		// Top-left corner of the square holding the circle, e.g. centre (5,5) radius 2 gives
		// (3,3).
		this.boundingBox = new Point2D.Double(circleCentre.x - radius, circleCentre.y - radius);		
	}
	
}
