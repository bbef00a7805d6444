/*
 * Callbacks a Faction sends about its state. Fleets, agents, ship designs, structure designs,
 * demands, messages, news and occupied systems each get an image method that delivers the whole
 * current collection, plus one call per addition and removal; the two design groups also report
 * in-place updates. Drams, alliance, name and government are reported as single new values, and
 * pending legislation only as a whole collection. The market panel extends FactionAdapter so that
 * it can override just factionDramsUpdated.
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

public interface FactionListener {
    /*
     * Fleet Data
     */
    public void factionFleetImage(Faction faction, Collection<Fleet> fleets);

    public void factionFleetAdded(Faction faction, Fleet fleet);

    /**
     * Removal carries a SolarModel argument that the add callback lacks.
     */
    public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel system);

    /*
     * Agent Data
     */
    public void factionAgentImage(Faction faction, Collection<Agent> agents);

    public void factionAgentAdded(Faction faction, Agent agent);

    public void factionAgentRemoved(Faction faction, Agent agent);

    /*
     * Ship Designs
     */
    public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> designs);

    public void factionShipDesignAdded(Faction faction, MobileHullDesign design);

    /**
     * A design changed in place, as opposed to one added or removed.
     */
    public void factionShipDesignUpdated(Faction faction, MobileHullDesign design);

    public void factionShipDesignRemoved(Faction faction, MobileHullDesign design);

    /*
     * Structure Designs
     */
    public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> designs);

    public void factionStructureDesignAdded(Faction faction, StaticHullDesign design);

    public void factionStructureDesignUpdated(Faction faction, StaticHullDesign design);

    public void factionStructureDesignRemoved(Faction faction, StaticHullDesign design);

    /**
     * Demands follow the same image, add and remove pattern, without a section comment.
     */
    public void factionDemandImage(Faction faction, Collection<FactionDemand> demands);

    public void factionDemandAdded(Faction faction, FactionDemand demand);

    public void factionDemandRemoved(Faction faction, FactionDemand demand);

    /*
     * Faction Messages
     */
    public void factionMessageImage(Faction faction, Collection<Message> messages);

    public void factionMessageAdded(Faction faction, Message message);

    public void factionMessageRemoved(Faction faction, Message message);

    /*
     * Faction News
     */
    public void factionNewsImage(Faction faction, Collection<NewsItem> news);

    public void factionNewsItemAdded(Faction faction, NewsItem newsItem);

    public void factionNewsItemRemoved(Faction faction, NewsItem newsItem);

    /*
     * Faction Occupied Systems
     */
    public void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> models);

    public void factionOccupiedSystemAdded(Faction faction, SolarModel model);

    public void factionOccupiedSystemRemoved(Faction faction, SolarModel model);

    /*
     * Other Updates
     */
    public void factionDramsUpdated(Faction faction, BigInteger drams);

    public void factionAllianceUpdated(Faction faction, Alliance alliance);

    public void factionNameChanged(Faction faction, String name);

    /**
     * There are no per-item calls for pending legislation, so implementers get the whole
     * collection each time.
     */
    public void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> pendingLegislation);

    public void governmentUpdated(Faction faction, Government government);

}
