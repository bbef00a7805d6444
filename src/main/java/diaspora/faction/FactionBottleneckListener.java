package diaspora.faction;

import diaspora.installation.factory.Factory;

import java.util.Collection;

/**
 * Told of the factories of a faction whose output is held up.
 */
public interface FactionBottleneckListener
{
	/**
	 * Carries every bottlenecked factory; sent when the listener is added.
	 */
	public void factionBottleneckImage(Faction faction, Collection<Factory> factories);

	/**
	 * Sent for one factory that joins the faction's bottlenecked set.
	 */
	public void factionBottleneckAdded(Faction faction, Factory factory);

	/**
	 * Sent for one factory that leaves that set.
	 */
	public void factionBottleneckRemoved(Faction faction, Factory factory);
}
