/*
 * Base for turning arcs that holds the circle configuration, the turn extent in radians and the
 * arc length derived from them.
 */
package diaspora.solar.object.fleet.path;

/**
 * Abstract PathSegment sub-class representing an arc.
 */
public abstract class ArcPathSegment implements PathSegment {
	protected TurningCircleConfiguration turnCircleConfig;
	protected final double extent;
	protected final double pathLength;
	
	public ArcPathSegment(TurningCircleConfiguration turnCircleConfig, double extent) {
		this.turnCircleConfig = turnCircleConfig;
		this.extent = extent;
		// Arc length is radius times extent in radians, so radius 10 and extent π/2 give about
		// 15.71.
		this.pathLength = turnCircleConfig.radius * extent;
	}
	
	@Override
	public double getPathLength() {
		return pathLength;
	}

	public final TurningCircleConfiguration getTurningCircleConfig() {
		return turnCircleConfig;
	}

	public final double getExtent() {
		return extent;
	}	
}
