package diaspora.solar.object.fleet.path;

import java.awt.geom.Point2D;

/**
 * PathSegment is an interface representing, as its name suggests, a path segment.
 */

public interface PathSegment {

	// --------------
	// Public methods
	// --------------

	/**
	 * Gets the starting point of the segment.
	 */
	public Point2D.Double getStartPoint();

	/**
	 * Gets the end point of the segment.
	 */
	public Point2D.Double getEndPoint();
	
	/**
	 * Gets the length of the segment
	 */
	public double getPathLength();

	/**
	 * Gets the angle of the end of the segment.
	 */
	public double getEndBearing();
}
