package diaspora.solar.object;

/**
 * Simple class to hold planar polar coordinates.
 */
public class PolarPosition {

	private final double radius;
	/**
	 * The angle is a boxed Double and may be null, unlike radius.
	 */
	private final Double angle;

	public PolarPosition(double radius, Double angle) {
		this.radius = radius;
		this.angle = angle;
	}

	/**
	 * @return radial distance
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * @return angle
	 */
	public Double getAngle() {
		return angle;
	}

}
