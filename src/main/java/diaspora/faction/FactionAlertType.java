/*
 * Fixes the four alert categories, each carrying a readable name and two colours that callers
 * fetch through the getters.
 */
package diaspora.faction;

import java.awt.Color;

/**
 * What an alert is about, with the colours its type cell is shown in.
 */
public enum FactionAlertType
{
	/**
	 * Each constant pairs its own primary colour with black as the secondary colour.
	 */
	Intrusion("Intrusion", new Color(255, 0, 0), Color.BLACK),
	Supplies("Supplies", new Color(255, 200, 0), Color.BLACK),
	JumpDrive("Jump Drive", new Color(100, 255, 255), Color.BLACK),
	FreightLimit("Freight Limit", new Color(255, 150, 255), Color.BLACK);

	private final String displayName;
	private final Color primaryColor;
	private final Color secondaryColor;

	private FactionAlertType(String displayName, Color primaryColor, Color secondaryColor)
	{
		this.displayName = displayName;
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

	@Override
	public String toString()
	{
		// Returns the display name, so any component that shows the constant as a string prints
		// Jump Drive rather than JumpDrive.
		return displayName;
	}
}
