package diaspora.galactic.object;

/**
 * A point given as a distance from the origin and a bearing in degrees (0 to 360, measured from
 * the x axis towards the y axis).
 */
public final class PolarCoordinates {
	private final double radius;
	/**
	 * Boxed so the origin can carry null in place of a bearing.
	 */
	private final Double degrees;

	private PolarCoordinates(double radius, Double degrees) {
		this.radius = radius;
		this.degrees = degrees;
	}

	/**
	 * @return the polar form of the point (x, y); the origin has no bearing (null degrees)
	 */
	public static PolarCoordinates getPolarCoordinates(double x, double y) {
		double radius = Math.sqrt(x * x + y * y);

		// Only the origin gives exactly zero. There atan2 would return a bearing that means
		// nothing, so null is stored instead.
		if (radius == 0)
			return new PolarCoordinates(0, null);

		double degrees = Math.toDegrees(Math.atan2(y, x));
		// atan2 gives -180 to 180 degrees; negatives are shifted up, so -90 becomes 270.
		if (degrees < 0)
			degrees += 360;

		return new PolarCoordinates(radius, degrees);
	}

	public double getRadius() {
		return radius;
	}

	public Double getDegrees() {
		return degrees;
	}
}
