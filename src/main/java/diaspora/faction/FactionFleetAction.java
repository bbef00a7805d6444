package diaspora.faction;

import diaspora.solar.object.fleet.Fleet;

/**
 * An action run on each fleet of a faction, through Faction.apply.
 */
public interface FactionFleetAction
{
	/**
	 * Faction.apply calls this for each fleet of the faction in turn.
	 */
	public void apply(Fleet fleet);
}
