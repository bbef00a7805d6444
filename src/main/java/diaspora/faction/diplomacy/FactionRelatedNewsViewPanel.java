package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.news.FactionNewsViewPanel;

/**
 * The player's news that concerns one faction, shown among that faction's diplomatic panels.
 */
@SuppressWarnings("serial")
public class FactionRelatedNewsViewPanel extends FactionNewsViewPanel {

	/**
	 * The news shown is always the player faction's, whichever faction's panels this sits among.
	 */
	public FactionRelatedNewsViewPanel(final DiasporaContext context, final Faction faction) {
		super(context, context.getFactionManager().getPlayerFaction(), faction, "News");
	}
}
