/*
 * Holds static conversions between metres and screen pixels at a fixed scale, plus SI physical
 * constants.
 */
package diaspora.solar.object;

public final class SolarScale {
	private SolarScale() {} // noninstantiable
	
	/**
	 * At ten million metres per pixel, 1.5E11 metres maps to 15000 pixels.
	 */
	public static double metresToPixels(double metres) { return metres / METRES_PER_PIXEL; }
	public static double pixelsToMetres(double pixels) { return pixels * METRES_PER_PIXEL; }

	public static final int METRES_PER_PIXEL = 10 * 1000 * 1000;
	
	// SI-based physical units
	public static final double G = 6.6738E-11D;
	public static final double mu0 = 1.2566E-6D;
	public static final double epsilon0 = 8.8542E-12D;
	public static final double h = 6.6261E-34D;
	public static final double c = 2.9979E08D;

	// useful stuff
	public static final double kHorizon = 1.7893201667376637E10D;
}
