/*
 * Supplies a FactionListener whose every callback does nothing. A subclass can override only the
 * faction events it cares about and inherit empty handlers for the rest. It holds no state and
 * calls nothing, so instances can be created freely and registered with any faction.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.Collection;

public class FactionAdapter implements FactionListener {

	public FactionAdapter() {
	}

	/**
	 * Each collection family (fleets, agents, ship designs, structure designs, demands, occupied
	 * systems, messages, news) gets an image call plus added and removed calls. FactionAgentView
	 * treats an agent image as the complete replacement for its list.
	 */
	@Override
	public void factionFleetImage(final Faction source, final Collection<Fleet> image) {
		
	}

	@Override
	public void factionFleetAdded(final Faction source, final Fleet fleet) {
		
	}

	/**
	 * This is the only callback that passes a SolarModel alongside the source and the item.
	 */
	@Override
	public void factionFleetRemoved(final Faction source, final Fleet fleet,
			final SolarModel solarModel) {
		
	}

	@Override
	public void factionAgentImage(final Faction source, final Collection<Agent> image) {
		
	}

	@Override
	public void factionAgentAdded(Faction source, Agent agent) {
		
	}

	@Override
	public void factionAgentRemoved(final Faction source, final Agent agent) {
		
	}

	@Override
	public void factionShipDesignImage(final Faction source, final Collection<MobileHullDesign> image) {
		
	}

	@Override
	public void factionShipDesignAdded(final Faction source, final MobileHullDesign design) {
		
	}

	/**
	 * Ship and structure designs are the only families that have an updated call in addition to
	 * the image, added and removed calls.
	 */
	@Override
	public void factionShipDesignUpdated(final Faction source, final MobileHullDesign deisgn) {
		
	}

	@Override
	public void factionShipDesignRemoved(final Faction source, final MobileHullDesign design) {
		
	}

	/**
	 * The drams amount arrives as a BigInteger, so an override receives it with no fixed numeric
	 * range.
	 */
	@Override
	public void factionDramsUpdated(final Faction source, final BigInteger newValue) {
		
	}
	
	@Override
	public void factionStructureDesignImage(final Faction source, final Collection<StaticHullDesign> designs) {
	}

	@Override
	public void factionStructureDesignAdded(final Faction source, final StaticHullDesign design) {
	}

	@Override
	public void factionStructureDesignUpdated(final Faction source, final StaticHullDesign design) {
	}

	@Override
	public void factionStructureDesignRemoved(final Faction source, final StaticHullDesign design) {
	}

	@Override
	public void factionDemandImage(final Faction source, final Collection<FactionDemand> image) {
	}

	@Override
	public void factionDemandAdded(final Faction source, final FactionDemand demand) {
	}

	@Override
	public void factionDemandRemoved(final Faction source, final FactionDemand demand) {
	}

	@Override
	public void factionOccupiedSystemImage(final Faction source, final Collection<SolarModel> image) {
	}

	@Override
	public void factionOccupiedSystemAdded(final Faction source, final SolarModel system) {
	}

	@Override
	public void factionOccupiedSystemRemoved(final Faction source, final SolarModel system) {
	}

	/**
	 * Alliance, faction name and government have single callbacks with no image or added and
	 * removed counterparts; each carries only the source and one value.
	 */
	@Override
	public void factionAllianceUpdated(final Faction source, final Alliance alliance) {
	}

	@Override
	public void factionMessageImage(final Faction source, final Collection<Message> image) {
		
	}

	@Override
	public void factionMessageAdded(final Faction source, final Message message) {
		
	}

	@Override
	public void factionMessageRemoved(final Faction source, final Message message) {
		
	}

	@Override
	public void factionNewsImage(final Faction source, final Collection<NewsItem> image) {
		
	}

	@Override
	public void factionNewsItemAdded(final Faction source, final NewsItem newsItem) {
		
	}

	@Override
	public void factionNewsItemRemoved(final Faction source, final NewsItem newsItem) {
		
	}

	@Override
	public void factionNameChanged(final Faction source, final String name) {
	}
	
	/**
	 * Pending legislation arrives only as a whole image, with no added or removed calls.
	 */
	@Override
	public void factionPendingLegislationImage(final Faction source, final java.util.Collection<PendingLegislation> image) {
		
	}

	@Override
	public void governmentUpdated(final Faction source, final Government government) {
		
	}

}
