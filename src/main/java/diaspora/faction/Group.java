package diaspora.faction;

import diaspora.color.GeneralColours;

import java.awt.Color;

/**
 * The group a faction belongs to. The group decides whether its factions take part in diplomacy,
 * whether they count as major powers, how readily their ships are captured and how hard their
 * technology is to analyse.
 */
public enum Group
{
	/**
	 * Arguments in order: group type, diplomatic, major faction, capture chance from 0 to 1,
	 * technical complexity relative to human technology at 1.0, primary colour.
	 */
	Human(GroupType.Civilisation, true, true, 0.25, 1.0, new Color(40, 90, 255)),
	Empire(GroupType.Civilisation, true, true, 0.1, 2.0, new Color(160, 60, 200)),
	Federation(GroupType.Civilisation, true, true, 0.1, 2.0, new Color(0, 170, 80)),
	Interior(GroupType.Civilisation, true, true, 0.15, 1.5, new Color(230, 140, 30)),
	Involved(GroupType.Civilisation, true, true, 0.05, 3.0, new Color(0, 200, 200)),
	Outcast(GroupType.Civilisation, true, true, 0.15, 1.5, new Color(200, 30, 30)),
	Roamer(GroupType.Civilisation, true, true, 0.2, 2.5, new Color(230, 220, 40)),
	/**
	 * Independent takes part in diplomacy but is not a major power.
	 */
	Independent(GroupType.Civilisation, true, false, 0.2, 1.0, new Color(190, 190, 190)),
	/**
	 * Groups of convenience are neither diplomatic nor major.
	 */
	Privateer(GroupType.Convenience, false, false, 0.3, 1.0, new Color(80, 80, 80)),
	Aegis(GroupType.Convenience, false, false, 0.05, 4.0, new Color(220, 240, 255)),
	Abandoned(GroupType.Convenience, false, false, 0.5, 1.0, new Color(140, 110, 80));

	private final GroupType type;
	private final boolean diplomatic;
	private final boolean majorFaction;
	private final double captureChance;
	private final double technicalComplexity;
	private final Color primaryColor;
	private final Color secondaryColor;

	private Group(GroupType type, boolean diplomatic, boolean majorFaction, double captureChance, double technicalComplexity, Color primaryColor)
	{
		this.type = type;
		this.diplomatic = diplomatic;
		this.majorFaction = majorFaction;
		this.captureChance = captureChance;
		this.technicalComplexity = technicalComplexity;
		this.primaryColor = primaryColor;
		// The secondary colour is always derived from the primary colour when the enum loads.
		// Changing a primary colour also changes its secondary colour.
		this.secondaryColor = new GeneralColours(primaryColor).getSecondaryColor();
	}

	public GroupType getType()
	{
		return type;
	}

	/**
	 * Whether factions of the group can be talked to: they appear in the diplomacy view, announce
	 * their treaties when discovered and can be communicated with.
	 */
	public boolean isDiplomatic()
	{
		return diplomatic;
	}

	/**
	 * Whether factions of the group are powers whose wars and rivalries shape the cluster.
	 */
	public boolean isMajorFaction()
	{
		return majorFaction;
	}

	/**
	 * The chance, from 0 to 1, that each surviving ship of a beaten fleet of the group is
	 * captured.
	 */
	public double getCaptureChance()
	{
		return captureChance;
	}

	/**
	 * How many times harder than human technology the group's technology is to analyse.
	 */
	public double getTechnicalComplexity()
	{
		return technicalComplexity;
	}

	public Color getPrimaryColor()
	{
		return primaryColor;
	}

	public Color getSecondaryColor()
	{
		return secondaryColor;
	}
}
