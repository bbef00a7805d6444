/*
 * Pairs a primary colour with a secondary colour, black or white, that is picked once in the
 * constructor from the primary's weighted brightness.
 */
package diaspora.color;

import java.awt.Color;

public class GeneralColours
{
	private final Color primaryColor;
	private final Color secondaryColor;

	public GeneralColours(Color primaryColor)
	{
		this.primaryColor = primaryColor;
		secondaryColor = getSecondaryColor(primaryColor);
	}

	public Color getPrimaryColor()
	{
		return primaryColor;
	}

	public Color getSecondaryColor()
	{
		return secondaryColor;
	}

	private static final Color getSecondaryColor(Color target)
	{
		if (getBrightness(target) >= 128)
			return Color.BLACK;
		else
			return Color.WHITE;
	}

	private static final int getBrightness(Color target)
	{
		// Red, green and blue are weighted 299, 587 and 114 per mille. Pure yellow (255,255,0)
		// gives (76245+149685)/1000 = 225 after integer division, which is at least 128, so yellow
		// gets black.
		return (299 * target.getRed() + 587 * target.getGreen() + 114 * target.getBlue()) / 1000;
	}
}
