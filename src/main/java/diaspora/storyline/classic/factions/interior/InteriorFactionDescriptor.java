/*
 * Holds a faction name and government fixed at construction, as getRandomFactionDescriptor pairs
 * them; neither can change afterwards, and the getters return them as given.
 */
package diaspora.storyline.classic.factions.interior;

import diaspora.faction.Government;

/**
 * The name and government a new interior faction starts with.
 */
public class InteriorFactionDescriptor
{
	private final String name;
	private final Government government;

	public InteriorFactionDescriptor(String name, Government government)
	{
		this.name = name;
		this.government = government;
	}

	public String getName()
	{
		return name;
	}

	public Government getGovernment()
	{
		return government;
	}

	@Override
	public String toString()
	{
		return name + " (" + government + ")";
	}
}
