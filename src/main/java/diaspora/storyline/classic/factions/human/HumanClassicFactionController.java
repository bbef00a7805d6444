package diaspora.storyline.classic.factions.human;

import diaspora.faction.Faction;
import diaspora.faction.Government;
import diaspora.storyline.classic.factions.interior.InteriorClassicFactionController;

/**
 * Runs a human faction that is not the player's. Humans came from the interior, so such a faction
 * settles, trades and fights as the interior factions do; it keeps its own name when its
 * government changes.
 */
public class HumanClassicFactionController extends InteriorClassicFactionController
{
	public HumanClassicFactionController(Faction faction)
	{
		super(faction);
	}

	@Override
	protected String getNewFactionName(Government government)
	{
		// The government is ignored, so a human faction keeps its current name after any change of
		// government.
		return faction.getName();
	}
}
