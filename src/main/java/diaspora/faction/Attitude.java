package diaspora.faction;

import java.awt.Color;

/**
 * Represents a faction's attitude towards another.
 */
public enum Attitude
{
	Unseen(new Color(255, 150, 255), Color.BLACK),
	Allied(new Color(100, 255, 255), Color.BLACK),
	Neutral(new Color(255, 255, 0), Color.BLACK),
	Unregulated(new Color(255, 130, 60), Color.BLACK),
	/**
	 * Every secondary colour is black, so each primary colour has to stay light enough for black
	 * text on it.
	 */
	Hostile(new Color(255, 0, 0), Color.BLACK),;

	private final Color primaryColor;
	private final Color secondaryColor;

	// kind of like a 2-tuple
	private Attitude(Color primaryColor, Color secondaryColor)
	{
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	/**
	 * @return the color associated with this attitude.
	 */
	public Color getPrimaryColor()
	{
		return primaryColor;
	}

	/**
	 * @return the color associated with this attitude.
	 */
	public Color getSecondaryColor()
	{
		return secondaryColor;
	}
}
