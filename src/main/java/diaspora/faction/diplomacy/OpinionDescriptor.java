package diaspora.faction.diplomacy;

import java.awt.Color;

/**
 * Bands of opinion, from the lowest to the highest, each with the least opinion it covers and the
 * colours it is shown in.
 */
public enum OpinionDescriptor
{
	Hatred(Integer.MIN_VALUE, new Color(255, 0, 0), Color.BLACK),
	Hostile(-74, new Color(255, 90, 60), Color.BLACK),
	Unfriendly(-49, new Color(255, 160, 80), Color.BLACK),
	Wary(-19, new Color(255, 220, 130), Color.BLACK),
	Indifferent(0, new Color(255, 255, 180), Color.BLACK),
	Cordial(20, new Color(200, 255, 160), Color.BLACK),
	Friendly(50, new Color(120, 255, 120), Color.BLACK),
	Devoted(75, new Color(100, 255, 255), Color.BLACK);

	private final int minimum;
	private final Color primaryColor;
	private final Color secondaryColor;

	private OpinionDescriptor(int minimum, Color primaryColor, Color secondaryColor)
	{
		this.minimum = minimum;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	public Color getPrimaryColor()
	{
		return primaryColor;
	}

	public Color getSecondaryColor()
	{
		return secondaryColor;
	}

	/**
	 * The band that holds the opinion.
	 */
	public static OpinionDescriptor getDescriptor(int opinion)
	{
		OpinionDescriptor[] values = values();
		// Searches from the highest band down, so the constants must stay in ascending order of
		// minimum. Index 0 is never tested: Hatred covers everything below Hostile. For example,
		// -50 is below Unfriendly's -49, so it falls in Hostile.
		for (int i = values.length - 1; i > 0; i--)
			if (opinion >= values[i].minimum)
				return values[i];
		return values[0];
	}
}
