package diaspora.storyline.classic.factions.federation;

import diaspora.faction.Faction;
import diaspora.faction.Government;
import diaspora.storyline.classic.factions.interior.InteriorClassicFactionController;

import java.util.EnumSet;

/**
 * The Federation settles, trades and fights as the interior factions do; unlike them it may stay
 * a federation, and it keeps its name when its government changes.
 */
public class FederationClassicFactionController extends InteriorClassicFactionController
{
	public FederationClassicFactionController(Faction faction)
	{
		super(faction);
	}

	/**
	 * The interior set, with the federation added back whenever the faction's metrics allow it.
	 */
	@Override
	protected EnumSet<Government> getCompatibleGovernments()
	{
		EnumSet<Government> governments = super.getCompatibleGovernments();
		// Federation is added only while the current metrics allow it; otherwise the set is
		// returned as the superclass gives it.
		if (Government.Federation.isCompatibleWith(faction.getGovernmentMetrics()))
		{
			governments.add(Government.Federation);
		}
		return governments;
	}

	@Override
	protected String getNewFactionName(Government government)
	{
		// Any government keeps the current name.
		return faction.getName();
	}
}
