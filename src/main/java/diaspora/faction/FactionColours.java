package diaspora.faction;

import diaspora.color.GeneralColours;

import java.awt.Color;

/**
 * A faction's colours: the primary colour it is drawn in, a text colour that reads on it, and two
 * translucent shades of the primary for drawing on maps: a faded one for outlines and plans, and a
 * faint one for filling sensor ranges.
 */
public class FactionColours extends GeneralColours
{
	/**
	 * Opacity, 0 to 255, of the faded shade.
	 */
	private static final int FADED_ALPHA = 160;

	/**
	 * Opacity, 0 to 255, of the range shade; low, so that what lies in range shows through.
	 */
	private static final int RANGE_ALPHA = 40;

	/**
	 * Both shades are fixed when the object is built and do not follow later changes.
	 */
	private final Color fadedColor;
	private final Color rangeColor;

	public FactionColours(Color primaryColor)
	{
		super(primaryColor);
		// These keep the primary's red, green and blue and differ only in opacity. A primary of
		// (200, 60, 60) gives a faded shade of (200, 60, 60, 160), about 63% opaque, and a range
		// shade about 16% opaque.
		fadedColor = new Color(primaryColor.getRed(), primaryColor.getGreen(), primaryColor.getBlue(), FADED_ALPHA);
		rangeColor = new Color(primaryColor.getRed(), primaryColor.getGreen(), primaryColor.getBlue(), RANGE_ALPHA);
	}

	public Color getFadedColor()
	{
		return fadedColor;
	}

	public Color getRangeColor()
	{
		return rangeColor;
	}
}
