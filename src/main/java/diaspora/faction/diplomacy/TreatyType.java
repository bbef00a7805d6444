package diaspora.faction.diplomacy;

import java.awt.Color;

/**
 * Kinds of treaty between two factions, with the colours they are shown in. A treaty that cannot
 * be cancelled unilaterally ends only through another treaty, as war ends through an armistice.
 */
public enum TreatyType
{
	/**
	 * The last argument says whether one party may cancel alone; War, Armistice and Restitution
	 * cannot be, and end only through another treaty.
	 */
	War("War", new Color(255, 0, 0), Color.BLACK, false),
	Armistice("Armistice", new Color(255, 255, 255), Color.BLACK, false),
	NonAggressionPact("Non-Aggression Pact", new Color(255, 255, 0), Color.BLACK, true),
	Trade("Trade", new Color(0, 200, 90), Color.BLACK, true),
	CulturalExchange("Cultural Exchange", new Color(100, 255, 255), Color.BLACK, true),
	Restitution("Restitution", new Color(255, 150, 255), Color.BLACK, false);

	private final String displayName;
	private final Color primaryColor;
	private final Color secondaryColor;
	private final boolean unilaterallyCancelable;

	private TreatyType(String displayName, Color primaryColor, Color secondaryColor, boolean unilaterallyCancelable)
	{
		this.displayName = displayName;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.unilaterallyCancelable = unilaterallyCancelable;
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
	 * Whether either party may end the treaty on its own.
	 */
	public boolean canUnilaterallyCancel()
	{
		return unilaterallyCancelable;
	}

	@Override
	public String toString()
	{
		// Returns the display name rather than the constant name, so "Non-Aggression Pact" keeps
		// its spaces and hyphen wherever the type is printed.
		return displayName;
	}
}
