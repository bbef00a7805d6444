package diaspora.galactic.object;

import java.awt.geom.Point2D;

/**
 * Names a region of deep space by its galactic coordinates and a seed. The seed and the link axis
 * play the part that the system seed and the next link axis play for a system, when fleets jump in
 * and out. Keys are equal when their coordinates are.
 */
public final class DeepSpaceKey {
	/**
	 * The radius, in system units, at which fleets enter and leave deep space.
	 */
	private static final int NEXT_LINK_MINOR_AXIS = 10000;

	private final double x;
	private final double y;
	private final long seed;

	/**
	 * A key whose seed follows from its coordinates, so the same point always gives the same key.
	 */
	public DeepSpaceKey(double x, double y) {
		// The seed mixes the bit patterns of both coordinates, and long overflow wraps. Because
		// 0.0 and -0.0 have different bits, they give different seeds.
		this(x, y, 31L * Double.doubleToLongBits(x) + Double.doubleToLongBits(y));
	}

	public DeepSpaceKey(double x, double y, long seed) {
		this.x = x;
		this.y = y;
		this.seed = seed;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public long getSeed() {
		return seed;
	}

	public int getNextLinkMinorAxis() {
		return NEXT_LINK_MINOR_AXIS;
	}

	/**
	 * @return the distance in parsecs (20000 galactic units) to the target
	 */
	public double getStraightLineDistance(Point2D.Double target) {
		double rx = target.getX() - x;
		double ry = target.getY() - y;
		// For example, 30000 units east and 40000 north give 50000 units, which is 2.5 parsecs.
		return Math.sqrt(rx * rx + ry * ry) / 20000.0;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeepSpaceKey))
			return false;
		DeepSpaceKey other = (DeepSpaceKey) o;
		// Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, which matches
		// hashCode. The seed is not compared.
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		// Prints parsecs; for example, (30000, -10000) prints (1.50, -0.50). The decimal separator
		// follows the default locale.
		return String.format("(%.2f, %.2f)", x / 20000.0, y / 20000.0);
	}
}
