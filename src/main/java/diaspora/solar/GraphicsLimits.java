package diaspora.solar;

/**
 * Shared numeric limits for drawing.
 */
public class GraphicsLimits {
	/**
	 * Lower limit constant for stroke width; value is {@value}.
	 */
	public static final float MIN_STROKE_WIDTH = 0.000000001f;

}
