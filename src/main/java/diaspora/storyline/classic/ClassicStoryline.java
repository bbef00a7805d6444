/*
 * Runs the classic storyline: it supplies per-group faction knowledge and controllers, and it
 * advances a timeline of scheduled events. The timeline includes neutral-zone containment reviews,
 * the zone's dissolution, arrivals of damaged player fleet remnants, disclosure of privateer
 * bases, staged conflict news and alliance formation among Roamer and Interior factions. All
 * persistent state lives in the storyline's AI integer values under small numeric keys. Each event
 * stores its next absolute clock time under its key before scheduling itself with the task
 * manager, so recover can rebuild the same schedule after loading. Dissolving the neutral zone
 * stops the containment and privateer timers and starts conflict escalation. A change to the
 * progression rate rescales whatever is still pending.
 */
package diaspora.storyline.classic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.diplomacy.news.NewsCategory;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModel;
import diaspora.game.InitialFleetSize;
import diaspora.game.RecoveryYellowPages;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.AbstractStoryline;
import diaspora.storyline.StorylineConstants;
import diaspora.storyline.classic.factions.abandoned.AbandonedClassicFactionController;
import diaspora.storyline.classic.factions.abandoned.AbandonedGroupStaticData;
import diaspora.storyline.classic.factions.aegis.AegisClassicFactionController;
import diaspora.storyline.classic.factions.aegis.AegisGroupStaticData;
import diaspora.storyline.classic.factions.empire.EmpireClassicFactionController;
import diaspora.storyline.classic.factions.empire.EmpireGroupStaticData;
import diaspora.storyline.classic.factions.federation.FederationClassicFactionController;
import diaspora.storyline.classic.factions.federation.FederationGroupStaticData;
import diaspora.storyline.classic.factions.human.HumanClassicFactionController;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.storyline.classic.factions.independent.IndependentClassicFactionController;
import diaspora.storyline.classic.factions.interior.InteriorClassicFactionController;
import diaspora.storyline.classic.factions.interior.InteriorGroupStaticData;
import diaspora.storyline.classic.factions.involved.InvolvedClassicFactionController;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.storyline.classic.factions.outcast.OutcastClassicFactionController;
import diaspora.storyline.classic.factions.outcast.OutcastGroupStaticData;
import diaspora.storyline.classic.factions.privateer.PrivateerClassicFactionController;
import diaspora.storyline.classic.factions.privateer.PrivateerGroupStaticData;
import diaspora.storyline.classic.factions.roamer.RoamerClassicFactionController;
import diaspora.storyline.classic.factions.roamer.RoamerGroupStaticData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * AI integer keys used here: 1 is the dissolved flag; 2, 4, 5, 11, 12, 10 and 14 hold the next
 * times for containment, dissolution, remnant arrival, privateer disclosure, escalation and the
 * Roamer and Interior alliances. 6 counts remnants still to come and 13 is the conflict stage. 7,
 * 8 and 9 count destroyed Roamer, Empire/Interior/Federation and Outcast factions, and 15 gates
 * escalation past stage 4. Keys 10 and 14 are only written once their alliance has been triggered.
 */
public class ClassicStoryline extends AbstractStoryline implements SettingsListener {
    private static final Logger logger = Logger.getLogger((ClassicStoryline.class.getName()));

    /**
     * Set by init and used by nearly every method, so init must run before recover, startGame or
     * any scheduled task.
     */
    private DiasporaContext context;
    /**
     * Found by scanning factions in recover; if several Involved factions exist, the last one
     * wins, and it stays null when none exists, which the welcome flow and containment reviews
     * check for.
     */
    private Faction involvedFaction;
    /**
     * Filled in by recover and read only by PrivateerBaseDiscovery; dissolveNeutralZone looks the
     * privateer faction up from the faction manager instead.
     */
    private Faction privateerFaction;

    private final StorylineConstants constants = new ClassicStorylineConstants();

    /**
     * Handles to the currently scheduled runnables, kept so storylineProgressionRateChanged can
     * cancel them before scheduling replacements at rescaled times.
     */
    private PrivateerBaseDiscovery privateerBaseDiscovery;
    private PlayerContainmentTick playerContainmentTick;
    private NeutralZoneDissolution neutralZoneDissolution;
    /**
     * Closing lines for a mayday message while more remnants are still due; the final remnant gets
     * a fixed line instead.
     */
    private static final String[] randomRemnantSuffices = new String[] {
            "We were scheduled to follow your fleet but were attacked shortly after departure and scattered.",
            "We are a part of the 7th fleet that was attacked before we reached relativistic speeds.",
            "We lost contact with the rest of our fleet when it was attacked shortly after departure.",
            "The 7th fleet was attacked just after departure and scattered, others are still on their way.",
            "We were scattered after departure and unable to re-form and made our way here on our own.",
            "We could not reform with the rest of our fleet after it was scattered.",
            "More of us are on their way, all heavily damaged.",
            "We were attacked as we departed. As we looked back all our homeworlds blinked out one by one.",
            "We came under attack as we left the homeworld. We only just made it out."};
    private FleetRemnantArrival fleetRemnantArrival;

    /**
     * Durations are built in units of 1 << 32 clock millans: this base is 25 units, conflict
     * initialisation and long escalation are 24, short escalation is 12, and 1 << 37 equals 32
     * units.
     */
    private static final long BASE_NEUTRAL_ZONE_DISSOLUTION_TIME_MILLANS = 25l << 32;
    private static final long BASE_CONFLICT_INITIALIZATION_TIME_MILLANS = 24l << 32;
    private static final long BASE_VERY_LONG_CONFLICT_ESCALATION_TIME_MILLANS = 1l << 37;
    private static final long BASE_LONG_CONFLICT_ESCALATION_TIME_MILLANS = 24l << 32;
    private static final long BASE_SHORT_CONFLICT_ESCALATION_TIME_MILLANS = 12l << 32;

    /**
     * Computes the wait until the next containment review, which shrinks as the player occupies
     * more systems. With 0 occupied, (8 - 0) / 2 = 4, giving 4 to 5 units. With 3 occupied,
     * integer division gives 2, so 2 to 3 units. From 6 occupied upwards the max clamps the factor
     * to 1, so the wait is 1 to 2 units. The result is divided by the storyline progression rate.
     */
    private final long getPlayerContainmentTickDurationMillans(int currentOccupied)
    {
        double ret = ((1l << 32) * Math.max(1, (8 - currentOccupied) / 2) + context.getRandomizer().nextDouble() * (1l << 32));
        return (long)(ret / context.getSettingsManager().getStorylineProgressionRate());
    }

    /**
     * Gives 25 to 29 units divided by the progression rate; at rate 2.0 that is 12.5 to 14.5
     * units. recover stores and schedules the value as an absolute clock time without adding the
     * current time.
     */
    private final long getNeutralZoneDissolutionTimeMillans()
    {
        long time = (long)((BASE_NEUTRAL_ZONE_DISSOLUTION_TIME_MILLANS + context.getRandomizer().nextDouble()
                * (1l << 32) * 4.0d) / context.getSettingsManager().getStorylineProgressionRate());
        return time;
    }

    /**
     * Delay from dissolution to the first escalation step: 24 to 28 units. Unlike the containment
     * and remnant delays, it is not divided by the progression rate.
     */
    private final long getConflictInitializationTimeMillans()
    {
        long time = (long)(BASE_CONFLICT_INITIALIZATION_TIME_MILLANS + context.getRandomizer().nextDouble()
                * (1l << 32) * 4.0d);
        return time;
    };

    /**
     * Picks the wait before the next escalation step from the stage just reached. Stages 1, 2, 4
     * and 6 get 12 to 16 units, stage 5 gets 32 to 36 units, and all other stages (0, 3 and 7 in
     * practice) get 24 to 28 units. For example, right after stage 5 is reached the next step
     * comes at least 32 units later.
     */
    private final long getConflictEscalationTimeMillans(int stage)
    {
        long time;
        switch (stage) {
            case 1:
            case 2:
            case 4:
            case 6:
                time = (long)(BASE_SHORT_CONFLICT_ESCALATION_TIME_MILLANS + context.getRandomizer().nextDouble()
                        * (1l << 32) * 4.0d);
                break;
            case 5:
                time = (long)(BASE_VERY_LONG_CONFLICT_ESCALATION_TIME_MILLANS +
                        context.getRandomizer().nextDouble() * (1l << 32) * 4.0d);
                break;
            default:
                time = (long)(BASE_LONG_CONFLICT_ESCALATION_TIME_MILLANS + context.getRandomizer().nextDouble()
                        * (1l << 32) * 4.0d);
        }
        return time;
    };

    /**
     * Gap between remnant arrivals: 0.5 to 1.5 units (1 << 31 plus up to 1 << 32) divided by the
     * progression rate, so at rate 0.5 it becomes 1 to 3 units.
     */
    private final long getFleetRemnantTimeMillans()
    {
        double ret = ((1l << 31) + context.getRandomizer().nextDouble() * (1l << 32));
        return (long)(ret / context.getSettingsManager().getStorylineProgressionRate());
    }

    /**
     * Gap between Roamer alliance rounds: 1 << 26 plus up to 16 × (1 << 24), i.e. up to 1 << 28
     * more; this is far shorter than the other storyline delays and is not scaled by progression
     * rate.
     */
    private final long getRoamerAllianceNegotiationTimeMillans()
    {
        long ret = ((1l << 26)
                + (long)(context.getRandomizer().nextDouble() * (1l << 24) * 16.0d));
        return ret;
    }

    /**
     * Same shape as the Roamer gap but with a base twice as long (1 << 27).
     */
    private final long getInteriorAllianceNegotiationTimeMillans()
    {
        long ret = ((1l << 27)
                + (long)(context.getRandomizer().nextDouble() * (1l << 24) * 16.0d));
        return ret;
    }

    /**
     * Gap between privateer base disclosures: 1 to 3 units divided by the progression rate.
     */
    private final long getPrivateerBaseDiscoveryTimeMillans()
    {
        double ret = ((1l << 32) + context.getRandomizer().nextDouble() * (1l << 32) * 2d);
        return (long)(ret / context.getSettingsManager().getStorylineProgressionRate());
    }

    /**
     * Registering as a settings listener is what routes progression-rate changes to
     * storylineProgressionRateChanged.
     */
    public void init(DiasporaContext context)
    {
        this.context = context;
        this.context.getSettingsManager().addSettingsListener(this);
    }

    /**
     * Rebuilds runtime state from the stored AI values: it relocates the Involved and Privateer
     * factions and reschedules each pending event at its stored absolute time. When a time is
     * missing, a fresh one is computed and stored first, so later saves and rate changes find it.
     */
    public void recover(RecoveryYellowPages pdd)
    {
        for (Faction faction : context.getFactionManager().getFactions()) {
            switch (faction.getGroup()) {
                case Involved:
                    involvedFaction = faction;
                    break;
                case Privateer:
                    privateerFaction = faction;
                    break;
            }
        }
        if (involvedFaction == null) {
            logger.info("No involved faction! (recover)");
        }
        // Key 6 defaults to 1 when absent, so a state without that key still schedules one remnant
        // arrival.
        if (getAIIntegerValue(6, 1) > 0) {
            Long fleetRemnantTimeValue = getAIIntegerValue(5);
            long fleetRemnantTime;
            if (fleetRemnantTimeValue == null) {
                fleetRemnantTime = context.getClock().getTimeInMillans() + getFleetRemnantTimeMillans();
                putAIIntegerValue(5, fleetRemnantTime);
            }
            else {
                fleetRemnantTime = fleetRemnantTimeValue.longValue();
            }
            fleetRemnantArrival = new FleetRemnantArrival();
            context.getTaskManager().scheduleAbsolute(fleetRemnantArrival, fleetRemnantTime);
        }
        // The containment, dissolution and privateer timers only run while the zone stands; after
        // dissolution their keys are left unused.
        if (!isNeutralZoneDissolved()) {
            Long neutralZoneDissolutionTimeValue = getAIIntegerValue(4);
            long neutralZoneDissolutionTime;
            if (neutralZoneDissolutionTimeValue == null) {
                // Used directly as an absolute time, so it counts from clock zero rather than from
                // now.
                neutralZoneDissolutionTime = getNeutralZoneDissolutionTimeMillans();
                putAIIntegerValue(4, neutralZoneDissolutionTime);
            }
            else {
                neutralZoneDissolutionTime = neutralZoneDissolutionTimeValue.longValue();
            }
            neutralZoneDissolution = new NeutralZoneDissolution();
            context.getTaskManager().scheduleAbsolute(neutralZoneDissolution, neutralZoneDissolutionTime);

            Long containmentTimeValue = getAIIntegerValue(2);
            long containmentTime;
            if (containmentTimeValue == null) {
                containmentTime = context.getClock().getTimeInMillans() + getPlayerContainmentTickDurationMillans(0);
                putAIIntegerValue(2, containmentTime);
            }
            else {
                containmentTime = containmentTimeValue.longValue();
            }
            playerContainmentTick = new PlayerContainmentTick();
            context.getTaskManager().scheduleAbsolute(playerContainmentTick, containmentTime);

            Long privateerBaseTimeValue = getAIIntegerValue(11);
            long privateerBaseTime;
            if (privateerBaseTimeValue == null) {
                privateerBaseTime = context.getClock().getTimeInMillans() + getPrivateerBaseDiscoveryTimeMillans();
                putAIIntegerValue(11, privateerBaseTime);
            }
            else {
                privateerBaseTime = privateerBaseTimeValue.longValue();
            }
            privateerBaseDiscovery = new PrivateerBaseDiscovery();
            context.getTaskManager().scheduleAbsolute(privateerBaseDiscovery, privateerBaseTime);
        }
        // The alliance timers are only restored if factionDestroyed (or an earlier alliance round)
        // stored a time for them; otherwise they stay dormant.
        Long roamerAllianceTimeValue = getAIIntegerValue(10);
        if (roamerAllianceTimeValue != null) {
            context.getTaskManager().scheduleAbsolute(new RoamerAllianceFormation(), roamerAllianceTimeValue.longValue());
        }
        Long interiorAllianceTimeValue = getAIIntegerValue(14);
        if (interiorAllianceTimeValue != null) {
            context.getTaskManager().scheduleAbsolute(new InteriorAllianceFormation(), interiorAllianceTimeValue.longValue());
        }
        // Re-evaluated rather than using an else, since escalation belongs to the dissolved state;
        // a missing key 12 is treated as starting at stage 0 timing.
        if (isNeutralZoneDissolved()) {
            Long conflictEscalationTimeValue = getAIIntegerValue(12);
            long conflictEscalationTime;
            if (conflictEscalationTimeValue == null) {
                conflictEscalationTime = context.getClock().getTimeInMillans() + getConflictEscalationTimeMillans(0);
                putAIIntegerValue(12, conflictEscalationTime);
            }
            else {
                conflictEscalationTime = conflictEscalationTimeValue.longValue();
            }
            context.getTaskManager().scheduleAbsolute(new ConflictEscalation(), conflictEscalationTime);
        }
    }

    /**
     * Seeds the storyline state for a new game. It chooses how many remnants follow, sets first
     * timers and, when an Involved faction exists, sends the welcome message and imposes the
     * containment demand that later breaches and reviews act on.
     */
    public void startGame()
    {
        // Key 57 on the player faction holds the chosen InitialFleetSize ordinal, defaulting to 1.
        int initialFleetSize = (int)context.getFactionManager().getPlayerFaction().getAIIntegerValue(57, 1);
        int remnants = 0;
        // With the Eccentric setting no remnants follow; any other setting gives 4 to 7 remnants
        // (4 plus nextInt(4)).
        if (initialFleetSize != InitialFleetSize.Eccentric.ordinal()) {
            remnants = 4 + context.getRandomizer().nextInt(4);
            // Stored as a bare duration rather than now plus a duration, and recover schedules key
            // 5 as an absolute time.
            putAIIntegerValue(5, getFleetRemnantTimeMillans());
        }
        putAIIntegerValue(6, remnants);
        // The first privateer disclosure is pushed to twice the normal random delay, again stored
        // without the current clock added.
        putAIIntegerValue(11, 2 * getPrivateerBaseDiscoveryTimeMillans());
        if (involvedFaction != null) {
            Faction playerFaction = context.getFactionManager().getPlayerFaction();
            long time = context.getClock().getTimeInMillans();
            int numRoamers = 0;
            for (Faction faction : context.getFactionManager().getFactions()) {
                if (faction.getGroup() == Group.Roamer) {
                    numRoamers++;
                }
            }
            String message = "We have been monitoring your progress towards our cluster for many yan.\n" +
                    "\n" +
                    "Our cluster is disunited, having suffered protracted conflicts up until a few hundred yan ago. " +
                    "After the last great cluster wars, the most belligerent factions were forced out of the cluster " +
                    "proper and the more peaceable remained. The outcast factions continue to war amongst each other " +
                    "periodically. A neutral zone buffer was provided around the edge of the cluster to keep the " +
                    "peoples apart. No major factions are allowed to settle, or exploit the resources within this " +
                    "zone. It is in this neutral zone that you find yourself today.\n" +
                    "\n" +
                    "We have reached a consensus that for now your people will be allowed to settle in this zone, as " +
                    "long as you remain at peace with the major factions both inside and outside of the cluster " +
                    "proper. For now you will only be permitted to permanently settle in a single system, but we " +
                    "will allow you to exploit resources in other systems as long as you do not build permanent " +
                    "structures there.\n" +
                    "\n" +
                    "The Convocation of Major Factions will continue to meet and discuss your future. It is no easy " +
                    "matter to decide how to integrate your peoples without outraging others, so there can be no " +
                    "guarantees.";
            // The Roamer paragraph is appended only when at least one Roamer faction exists, so
            // the text never mentions absent companies.
            if (numRoamers > 0) {
                playerFaction.addMessage(new Message(time, involvedFaction, "Welcome", message +
                        "\n\n" +
                        "Aside from the major factions, some independent companies formed over the years, which " +
                        "became known as \"Roamers\". We have tolerated the exploitation of resources in the " +
                        "neutral zone from these companies as long as they did not build any permanent settlements. " +
                        "Your arrival will certainly unnerve these companies and you should tread carefully. " +
                        "Whilst tolerated, these companies are not recognized as sovereign factions, so we will not " +
                        "intervene in any violence between yourselves and the Roamer companies", true));
            }
            else {
                playerFaction.addMessage(new Message(time, involvedFaction, "Welcome", message, true));
            }
            // Both directions are marked seen so the two factions know each other from the start.
            playerFaction.getRelationTo(involvedFaction).setSeen(true);
            involvedFaction.getRelationTo(playerFaction).setSeen(true);

            // Storyline ID 1 ties this demand to storylineDemandBreached, dissolveNeutralZone and
            // the containment reviews, which find it by that ID or by its Containment type and
            // Involved issuer.
            playerFaction.addDemand(new FactionDemand(context, 1, time, 0l, involvedFaction,
                    new ContainmentFactionDemandModel(1, 0), null, null));
        }
        else {
            logger.info("No involved faction (start game)!");
        }
    }

    /**
     * Maps each group to its static knowledge; Independent has no entry here and, like any
     * unlisted group, raises IllegalArgumentException.
     */
    public FactionKnowledge getGroupFactionKnowledge(Group group)
    {
        switch (group) {
            case Aegis:
                return AegisGroupStaticData.factionKnowledge;
            case Empire:
                return EmpireGroupStaticData.factionKnowledge;
            case Federation:
                return FederationGroupStaticData.factionKnowledge;
            case Human:
                return HumanGroupStaticData.factionKnowledge;
            case Interior:
                return InteriorGroupStaticData.factionKnowledge;
            case Outcast:
                return OutcastGroupStaticData.factionKnowledge;
            case Privateer:
                return PrivateerGroupStaticData.factionKnowledge;
            case Involved:
                return InvolvedGroupStaticData.factionKnowledge;
            case Roamer:
                return RoamerGroupStaticData.factionKnowledge;
            case Abandoned:
                return AbandonedGroupStaticData.factionKnowledge;
            default:
                throw new IllegalArgumentException("Unknown group " + group);
        }
    }

    /**
     * Creates a fresh controller for every non-player faction by group; the player faction gets
     * null, which callers such as factionMining and the alliance tasks check for.
     */
    public FactionController getFactionController(Faction faction)
    {
        if (faction.isPlayerFaction()) {
            return null;
        }
        switch (faction.getGroup()) {
            case Aegis:
                return new AegisClassicFactionController(faction);
            case Empire:
                return new EmpireClassicFactionController(faction);
            case Federation:
                return new FederationClassicFactionController(faction);
            case Human:
                return new HumanClassicFactionController(faction);
            case Interior:
                return new InteriorClassicFactionController(faction);
            case Outcast:
                return new OutcastClassicFactionController(faction);
            case Privateer:
                return new PrivateerClassicFactionController(faction);
            case Involved:
                return new InvolvedClassicFactionController(faction);
            case Roamer:
                return new RoamerClassicFactionController(faction);
            case Abandoned:
                return new AbandonedClassicFactionController(faction);
            case Independent:
                return new IndependentClassicFactionController(faction);
            default:
                throw new IllegalArgumentException("Unknown group " + "\"" + faction.getGroup() + "\"");
        }
    }

    /**
     * Only storyline ID 1 (the containment demand) is handled; any other ID is logged and
     * otherwise ignored.
     */
    public void storylineDemandBreached(Faction faction, FactionDemand demand)
    {
        switch (demand.getStorylineID()) {
            case 1:
                // A breach while the zone stands dissolves it, which also removes this demand,
                // then broadcasts the violation and tells the breaching faction why. After
                // dissolution a leftover demand is simply removed.
                if (!isNeutralZoneDissolved()) {
                    dissolveNeutralZone();
                    context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.ViolationNeutralZone,
                            faction, null));
                    String message = "As a result of your impertinent expansion in the neutral zone no faction is " +
                            "willing to respect the agreement.\n\n" +
                            "Expansion into the neutral zone from all factions is to be expected and the potential " +
                            "for conflict has increased.";
                    faction.addMessage(new Message(context.getClock().getTimeInMillans(),
                            demand.getFaction(), "Neutral Zone Dissolved", message, true));
                } else {
                    faction.removeDemand(demand);
                }
                break;
            default:
                logger.warning("unknown storyline demand breached :" + demand.getStorylineID());
        }
    }

    /**
     * Performs the shared dissolution steps for every trigger (breach, player hostilities, timed
     * dissolution). It sets flag key 1, starts the conflict escalation timer, lifts the player's
     * containment demand and sets standing hostilities toward the Privateer and Abandoned
     * factions.
     */
    private void dissolveNeutralZone()
    {
        // Set first so every later check of isNeutralZoneDissolved, including the running
        // containment and privateer tasks, sees the new state.
        putAIIntegerValue(1, 1);
        // The start time is kept in key 12 so recover can reschedule escalation after a reload.
        long time = context.getClock().getTimeInMillans() + getConflictInitializationTimeMillans();
        putAIIntegerValue(12, time);
        context.getTaskManager().scheduleAbsolute(new ConflictEscalation(), time);
        Faction playerFaction = context.getFactionManager().getPlayerFaction();
        // Removes only the first storyline-1 demand and stops iterating right after the removal.
        for (FactionDemand demand : playerFaction.getDemandsList()) {
            if (demand.getStorylineID() == 1) {
                playerFaction.removeDemand(demand);
                break;
            }
        }
        Faction privateerFaction = context.getFactionManager().getPrivateerFaction();
        Faction abandonedFaction = context.getFactionManager().getAbandonedFaction();
        // Empire factions turn hostile only toward the Abandoned faction; Outcast, Interior,
        // Federation, Involved and Roamer factions turn hostile toward both. Every other group,
        // and any missing target faction, is left unchanged.
        for (Faction faction : context.getFactionManager().getFactions()) {
            switch (faction.getGroup()) {
                case Empire:
                    if (abandonedFaction != null) {
                        faction.setHostileTowards(abandonedFaction);
                    }
                    break;
                case Outcast:
                case Interior:
                case Federation:
                case Involved:
                case Roamer:
                    if (privateerFaction != null) {
                        faction.setHostileTowards(privateerFaction);
                    }
                    if (abandonedFaction != null) {
                        faction.setHostileTowards(abandonedFaction);
                    }
                    break;
            }
        }
    }

    /**
     * When the player mines a system, each non-player occupant that has a controller is notified
     * so it can react; mining by any other faction is ignored.
     */
    public void factionMining(Faction faction, SolarModel solarModel)
    {
        if (faction.isPlayerFaction()) {
            Set<Faction> factions = solarModel.getOccupyingFactions();
            if (factions.size() > 0) {
                for (Faction occupyingFaction : factions) {
                    if (!occupyingFaction.isPlayerFaction()) {
                        FactionController factionController = occupyingFaction.getFactionController();
                        if (factionController != null) {
                            factionController.playerMiningSystem(solarModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * A system counts as neutral zone when its proportional distance from the centre is in [0.85,
     * 1.0] and the zone has not dissolved. For example, 0.9 qualifies until dissolution, while
     * 0.84 never does.
     */
    public boolean isNeutralZone(SolarModel solarModel)
    {
        double proportionalDistanceFromCentre = solarModel.getProportionalDistanceFromCentre();
        return (proportionalDistanceFromCentre >= 0.85d && proportionalDistanceFromCentre <= 1.0d &&
                !isNeutralZoneDissolved());
    }

    /**
     * Asks the player to confirm mining only when the system holds an occupant that is neither the
     * player nor allied with the player. Without such an occupant, or for a non-player faction,
     * extraction goes ahead with true.
     */
    public boolean confirmExtraction(Faction faction, SolarModel solarModel, Component parent)
    {
        if (faction.isPlayerFaction()) {
            Set<Faction> factions = solarModel.getOccupyingFactions();
            if (factions.size() > 0) {
                boolean hostileFactionsPresent = false;
                for (Faction occupyingFaction : factions) {
                    if (!occupyingFaction.isPlayerFaction() && !occupyingFaction.isAlliedWithPlayer()) {
                        hostileFactionsPresent = true;
                        break;
                    }
                }
                if (hostileFactionsPresent) {
                    int rc = JOptionPane.showConfirmDialog(parent,
                            "Resource extraction here will upset an occupying faction. Proceed?",
                            "Confirm extraction", JOptionPane.YES_NO_OPTION);
                    return rc == JOptionPane.YES_OPTION;
                }
            }
        }
        return true;
    }

    public StorylineConstants getConstants()
    {
        return constants;
    }

    /**
     * Only hostilities started by the player against a major-faction group dissolve the zone; the
     * message is sent in the name of the other faction.
     */
    public void beginHostilies(Faction faction, Faction otherFaction)
    {
        if (faction.isPlayerFaction()) {
            Group otherGroup = otherFaction.getGroup();
            if (otherGroup.isMajorFaction()) {
                if (!isNeutralZoneDissolved()) {
                    dissolveNeutralZone();
                    String message = "Hostilities involving yourselves have broken the fragile peace accord and the " +
                            "neutral zone agreement is no longer in effect.\n\n" +
                            "Expansion into the neutral zone from all factions is to be expected and the potential " +
                            "for widespread conflict has increased.";
                    faction.addMessage(new Message(context.getClock().getTimeInMillans(),
                            otherFaction, "Neutral Zone Dissolved", message, true));
                }
            }
        }
    }

    /**
     * The flag counts as set only when key 1 equals exactly 1; absent or any other value means the
     * zone still stands.
     */
    public boolean isNeutralZoneDissolved()
    {
        return 1l == getAIIntegerValue(1, 0l);
    }

    /**
     * Key 13 holds the last stage reached by ConflictEscalation, 0 before the first step and at
     * most 7.
     */
    public int getConflictStage()
    {
        return (int)getAIIntegerValue(13, 0l);
    }

    /**
     * A missing key counts as 0, so the first call stores and returns 1.
     */
    private long incrementAIIntegerValue(int key)
    {
        long v = getAIIntegerValue(key, 0l) + 1l;
        putAIIntegerValue(key, v);
        return v;
    }

    /**
     * Counts destroyed factions per category. When the second Empire, Interior or Federation
     * faction falls, the Interior alliance timer starts; when the second Roamer falls, the Roamer
     * timer starts. The null checks on keys 14 and 10 keep later destructions from scheduling
     * duplicate tasks. Outcast losses are only counted.
     */
    public void factionDestroyed(Faction faction)
    {
        Long time;
        switch (faction.getGroup()) {
            case Empire:
            case Interior:
            case Federation:
                if (incrementAIIntegerValue(8) >= 2l) {
                    if (getAIIntegerValue(14) == null) {
                        time = context.getClock().getTimeInMillans() + getInteriorAllianceNegotiationTimeMillans();
                        putAIIntegerValue(14, time);
                        context.getTaskManager().scheduleAbsolute(new InteriorAllianceFormation(), time);
                    }
                }
                break;
            case Outcast:
                incrementAIIntegerValue(9);
                break;
            case Roamer:
                if (incrementAIIntegerValue(7) >= 2l) {
                    if (getAIIntegerValue(10) == null) {
                        time = context.getClock().getTimeInMillans() + getRoamerAllianceNegotiationTimeMillans();
                        putAIIntegerValue(10, time);
                        context.getTaskManager().scheduleAbsolute(new RoamerAllianceFormation(), time);
                    }
                }
                break;
        }
    }

    /**
     * All storyline tasks that take a lock share this one global lock from BigLock.
     */
    protected final ReentrantLock getLock()
    {
        return BigLock.getLock();
    }

    /**
     * Halves the effect of the rate on pending times: rate 1.0 gives 1.0, rate 2.0 gives 1.5 and
     * rate 0.5 gives 0.75.
     */
    private static final double timeShiftFactor(double progressionRate)
    {
        return 1.0d + ((progressionRate - 1.0d) * 0.5d);
    }

    public void playerBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
    {}

    public void aiBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
    {}

    /**
     * Rescales the remaining time of each pending rate-sensitive event. Each old runnable is
     * cancelled (the task manager still holds it, and its canceled flag turns it into a no-op), a
     * new one is scheduled at the rescaled time, and the time is stored. Escalation and alliance
     * timers are not touched.
     */
    public void storylineProgressionRateChanged(SettingsManager manager, double oldRate, double newRate)
    {
        // Example: going from rate 1.0 to 2.0 gives 1.0 / 1.5 ≈ 0.667, so an event 3 units away
        // moves to 2 units away; going back multiplies by 1.5.
        double timeShift = timeShiftFactor(oldRate) / timeShiftFactor(newRate);
        long now = context.getClock().getTimeInMillans();
        if (getAIIntegerValue(6, 1l) > 0l) {
            Long fleetRemnantTimeValue = getAIIntegerValue(5);
            if (fleetRemnantTimeValue != null) {
                if (fleetRemnantArrival != null) {
                    fleetRemnantArrival.cancel();
                }
                // Only the part still in the future is scaled; an event already past now keeps a
                // time at or before now after scaling.
                long fleetRemnantTime = now + (long)((double)(fleetRemnantTimeValue.longValue() - now) * timeShift);
                fleetRemnantArrival = new FleetRemnantArrival();
                putAIIntegerValue(5, fleetRemnantTime);
                context.getTaskManager().scheduleAbsolute(fleetRemnantArrival, fleetRemnantTime);
            }
        }
        if (!isNeutralZoneDissolved()) {
            Long neutralZoneDissolutionTimeValue = getAIIntegerValue(4);
            if (neutralZoneDissolutionTimeValue != null) {
                if (neutralZoneDissolution != null) {
                    neutralZoneDissolution.cancel();
                }
                long neutralZoneDissolutionTime = now + (long)((double)(neutralZoneDissolutionTimeValue.longValue() -
                        now) * timeShift);
                neutralZoneDissolution = new NeutralZoneDissolution();
                putAIIntegerValue(4, neutralZoneDissolutionTime);
                context.getTaskManager().scheduleAbsolute(neutralZoneDissolution, neutralZoneDissolutionTime);
            }
            Long containmentTimeValue = getAIIntegerValue(2);
            if (containmentTimeValue != null) {
                if (playerContainmentTick != null) {
                    playerContainmentTick.cancel();
                }
                long containmentTime = now + (long)((double)(containmentTimeValue.longValue() - now) * timeShift);
                playerContainmentTick = new PlayerContainmentTick();
                putAIIntegerValue(2, containmentTime);
                context.getTaskManager().scheduleAbsolute(playerContainmentTick, containmentTime);
            }
            Long privateerBaseTimeValue = getAIIntegerValue(11);
            if (privateerBaseTimeValue != null) {
                if (privateerBaseDiscovery != null) {
                    privateerBaseDiscovery.cancel();
                }
                long privateerBaseTime = now + (long)((double)(privateerBaseTimeValue.longValue() - now) * timeShift);
                privateerBaseDiscovery = new PrivateerBaseDiscovery();
                putAIIntegerValue(11, privateerBaseTime);
                context.getTaskManager().scheduleAbsolute(privateerBaseDiscovery, privateerBaseTime);
            }
        }
    }

    public void flagsChanged(SettingsManager settingsManager, int oldFlags, int newFlags)
    {}

    public void interiorHostilityChanged(SettingsManager manager, int oldHostility, int newHostility)
    {
    }

    public void outcastHostilityChanged(SettingsManager manager, int oldHostility, int newHostility)
    {
    }

    /**
     * Periodic review of the player's containment permit while the zone stands. At each tick, if
     * the player already fills the permitted number of systems, the Convocation may raise the
     * limit by one or veto. The tick then reschedules itself at a pace that depends on current
     * occupation.
     */
    private final class PlayerContainmentTick implements Runnable
    {
        /**
         * Set by cancel when a rate change replaces this task; a cancelled instance returns
         * immediately, and the flag is never cleared.
         */
        private boolean canceled = false;

        public PlayerContainmentTick()
        {
        }

        public void cancel()
        {
            canceled = true;
        }

        public void run()
        {
            // Returning without rescheduling ends this instance; its replacement carries the
            // timeline on.
            if (canceled) {
                return;
            }
            if (involvedFaction == null) {
                logger.info("No involved faction! (containment)");
                return;
            }
            // After dissolution there is nothing left to contain, so the stored time is dropped
            // and the chain ends.
            if (isNeutralZoneDissolved()) {
                removeAIIntegerValue(2);
                return;
            }
            Faction playerFaction = context.getFactionManager().getPlayerFaction();
            long now = context.getClock().getTimeInMillans();
            long nextTime = -1l;
            // Only the first Containment demand issued by the Involved faction is considered; the
            // break after it prevents a second review in the same tick.
            for (FactionDemand factionDemand : playerFaction.getDemandsList()) {
                if (factionDemand.getType() == FactionDemandType.Containment &&
                        factionDemand.getFaction() == involvedFaction) {
                    ContainmentFactionDemandModel cfdm = (ContainmentFactionDemandModel)factionDemand.getModel();
                    // Expansion is reviewed only when the player is exactly at the limit; below it
                    // the tick just reschedules.
                    if (cfdm.getCurrentOccupied() == cfdm.getOccupiedSystemLimit()) {
                        // The veto chance grows by 10% per permitted system above 12: a limit of
                        // 13 gives 0.1, a limit of 22 gives 1.0 (always vetoed), and limits of 12
                        // or less give zero or less, so the random veto never fires.
                        double vetoRate = (double)(cfdm.getOccupiedSystemLimit() - 12) * 0.1d;
                        if (context.getRandomizer().nextDouble() < vetoRate) {
                            String message = "The Convocation has not reached a consensus on allowing you to " +
                                    "expand in the Neutral Zone.\n\n" +
                                    "The Convocation will continue to discuss how to best integrate you into the " +
                                    "cluster.";
                            playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(),
                                    involvedFaction, "Neutral Zone Expansion Vetoed", message, true));
                        } else {
                            boolean factionsHostile = false;
                            // Even without a random veto, any non-player major faction whose
                            // opinion of the player is below -20 blocks the increase.
                            for (Faction faction : context.getFactionManager().getFactions()) {
                                if (!faction.isPlayerFaction() && faction.getGroup().isMajorFaction()) {
                                    if (faction.getRelationTo(playerFaction).getOpinion() < -20) {
                                        factionsHostile = true;
                                        break;
                                    }
                                }
                            }
                            if (!factionsHostile) {
                                int newOcculpationLimit = cfdm.getOccupiedSystemLimit() + 1;
                                cfdm.setOccupiedSystemLimit(newOcculpationLimit);
                                String message = "The Convocation has agreed to allow you to settle " +
                                        newOcculpationLimit + " systems in the Neutral Zone.\n\n" +
                                        "You are reminded that expansion beyond these limits would have serious " +
                                        "consequences. The Convocation will continue to discuss how to best " +
                                        "integrate you into the cluster.";
                                playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(),
                                        involvedFaction, "Neutral Zone Expansion Permit", message, true));
                            } else {
                                String message = "The Convocation has not reached a consensus on allowing you to " +
                                        "expand in the Neutral Zone.\n\n" +
                                        "The Convocation will continue to discuss how to best integrate you into the " +
                                        "cluster. In the meantime you may seek to improve relations with other " +
                                        "factions to have a better chance next time.";
                                playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(),
                                        involvedFaction, "Neutral Zone Expansion Vetoed", message, true));
                            }
                        }
                    }
                    // The next delay is based on occupation at this moment, so a player who has
                    // spread out is reviewed more often.
                    nextTime = now +
                            getPlayerContainmentTickDurationMillans(cfdm.getCurrentOccupied());
                    break;
                }
            }
            // nextTime stays -1 when no matching containment demand exists, which ends the chain
            // and clears key 2.
            if (nextTime >= 0l) {
                putAIIntegerValue(2, nextTime);
                context.getTaskManager().scheduleAbsolute(this, nextTime);
            }
            else {
                removeAIIntegerValue(2);
            }
        }
    }

    /**
     * One-shot timed dissolution of the neutral zone. If another trigger has dissolved it first,
     * the run does nothing; otherwise the player is told through a cluster news item rather than a
     * message.
     */
    private final class NeutralZoneDissolution implements Runnable
    {
        private boolean canceled = false;
        public NeutralZoneDissolution()
        {
        }

        public void cancel()
        {
            canceled = true;
        }

        public void run()
        {
            if (canceled) {
                return;
            }
            if (!isNeutralZoneDissolved()) {
                dissolveNeutralZone();
                Faction playerFaction = context.getFactionManager().getPlayerFaction();
                long time = context.getClock().getTimeInMillans();
                String message = "The Convocation no longer has a consensus regarding the sustainment of the " +
                        "Neutral Zone.\n\n" +
                        "Expansion into the neutral zone from all factions is to be expected and the potential " +
                        "for conflict has increased.";
                playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(), NewsCategory.Cluster,
                        "Neutral Zone Dissolved!", message, true));
            }
        }
    }

    /**
     * Delivers one damaged player fleet remnant per run and, while more remain, schedules the next
     * arrival. The arrival system is a random starter system the player does not occupy. The fleet
     * is built from generated members, seeded with population and supplies, placed in orbit,
     * announced by a mayday message and then damaged.
     */
    private final class FleetRemnantArrival implements Runnable
    {
        private boolean canceled = false;
        public FleetRemnantArrival()
        {
        }

        public void cancel()
        {
            canceled = true;
        }

        public void run()
        {
            if (canceled) {
                return;
            }
            // Key 6 defaults to 1 here too, so a missing counter still yields a single remnant.
            long fleetRemnantsRemaining = getAIIntegerValue(6, 1l);
            if (fleetRemnantsRemaining > 0l) {
                Faction playerFaction = context.getFactionManager().getPlayerFaction();
                long currentTime = context.getClock().getTimeInMillans();
                // Copies all systems into a mutable list so the filter below can remove entries
                // without touching the galactic model.
                LinkedList<SolarModel> potentialSystems = new LinkedList<SolarModel>(context.getGalacticModel().getSolarModelsByUID().values());
                Iterator<SolarModel> revocationCandidatesIter = potentialSystems.iterator();
                // only starter systems not occupied by the player remain candidates
                while (revocationCandidatesIter.hasNext()) {
                    SolarModel sm = revocationCandidatesIter.next();
                    if (sm.isStarterSystem() && !sm.getOccupyingFactions().contains(context.getFactionManager().getPlayerFaction())) {
                        continue;
                    }
                    revocationCandidatesIter.remove();
                }
                // Shuffling makes the first remaining entry a uniformly random candidate. If no
                // candidate or no fleet members are available, nothing happens and neither the
                // counter nor the schedule changes.
                Collections.shuffle(potentialSystems);
                Iterator<SolarModel> potentialSystemsIter = potentialSystems.iterator();
                List<FleetMember> fleetMembers = HumanGroupStaticData.generateFleetRemnant(context);
                if (fleetMembers.size() > 0) {
                    if (potentialSystemsIter.hasNext()) {
                        SolarModel arrivalSystem = potentialSystemsIter.next();
                        // Sorts by volume, largest first, so the next line picks the largest
                        // member to name the fleet and set its designation.
                        Collections.sort(fleetMembers, new Comparator<FleetMember>() {
                            public int compare(FleetMember a, FleetMember b)
                            {
                                return Long.compare(b.getVolume(), a.getVolume());
                            }
                        });
                        FleetMember largest = fleetMembers.iterator().next();
                        Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), largest.getName()));
                        fleet.init(context);
                        for (FleetMember fm : fleetMembers) {
                            fm.setFleet(fleet);
                            fm.init(context);
                            fm.recover();
                        }
                        fleet.setDesignation(largest.getDesignation());
                        fleet.setFaction(playerFaction);
                        // Two 256-slot arrays are passed together to breedInhabitants; both start
                        // with slot 30 seeded to a tenth of accommodation. For example,
                        // accommodation 5000 seeds 500 in that slot before 2000 breeding rounds
                        // run. A fleet with zero accommodation keeps all slots at zero.
                        long[] totalInhabitants = new long[256];
                        long[] totalInhabitantsScratchpad = new long[256];
                        long totalAccommodation = fleet.getTotalAccommodation();
                        if (totalAccommodation > 0l) {
                            totalInhabitants[30] = totalAccommodation / 10l;
                            totalInhabitantsScratchpad[30] = totalAccommodation / 10l;
                            for (int i = 0; i < 2000; ++i) {
                                Fleet.breedInhabitants(totalInhabitants, totalInhabitantsScratchpad,
                                        totalAccommodation, Long.MAX_VALUE, Long.MAX_VALUE, true);
                            }
                        }
                        fleet.setInhabitants(totalInhabitants, totalInhabitantsScratchpad);
                        long totalStorage = fleet.getFreightStore().getCapacity();
                        // Replenishments and spares are both set to 600 times the fleet's
                        // accommodation and maintenance totals respectively.
                        fleet.setReplenishments(fleet.getTotalAccommodation() * 600l);
                        fleet.setSpares(fleet.getTotalMaintenance() * 600l);
                        fleet.setFreightStoreLimitID("Seed");
                        // Every munitions, products and supplies freight type is filled to
                        // whatever capacity the store reports available for it; other freight
                        // classes stay empty.
                        for (FreightType freightType : FreightType.values()) {
                            switch (freightType.getFreightClass()) {
                                case MUNITIONS:
                                    fleet.getFreightStore().addUpdate(new FreightItem(freightType,
                                            fleet.getFreightStore().getAvailableCapacity(freightType)));
                                    break;
                                case PRODUCTS:
                                    fleet.getFreightStore().addUpdate(new FreightItem(freightType,
                                            fleet.getFreightStore().getAvailableCapacity(freightType)));
                                    break;
                                case SUPPLIES:
                                    fleet.getFreightStore().addUpdate(new FreightItem(freightType,
                                            fleet.getFreightStore().getAvailableCapacity(freightType)));
                                    break;
                            }
                        }
                        arrivalSystem.addSolarObject(fleet);
                        // When the system has a primary orbitable, the fleet copies its period,
                        // radius and speed into an absolute orbit around it; without one, no orbit
                        // is set.
                        Orbitable primaryOrbitingBody = arrivalSystem.getPrimaryOrbitable();
                        if (primaryOrbitingBody != null) {
                            OrbitalConfiguration oc = primaryOrbitingBody.getOrbitalConfiguration();
                            fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject)primaryOrbitingBody, 0l,
                                    oc.getOrbitalPeriod(), 0.0d, oc.getOrbitalRadius(), oc.getOrbitalSpeed()));
                        }
                        String remnantsMessage;
                        // A counter of 1 means this is the final remnant, which gets the fixed
                        // closing line; larger counts get a random one.
                        switch ((int)fleetRemnantsRemaining) {
                            case 1:
                                remnantsMessage = "We are the last remnants of the 7th fleet. Please save our souls.";
                                break;
                            default:
                                remnantsMessage = randomRemnantSuffices[context.getRandomizer().nextInt(randomRemnantSuffices.length)];
                        }
                        String message = "Mayday Mayday Mayday! This is " + fleet.getName() + ". " +
                                "Our position is " + arrivalSystem.getName() + ".\n" +
                                "\n" +
                                "We are heavily damaged and require immediate assistance\n" +
                                "\n" +
                                remnantsMessage;
                        playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(),
                                playerFaction, fleet.getName() + " Mayday", message, fleet, arrivalSystem, true));
                        // Damage is applied after the mayday is sent. Each member takes 10 to 24%
                        // of its volume split into 50 equal hits of at least 1. For example,
                        // volume 1000 at 20% gives 200, or 50 hits of 4; volume 40 at 10% gives 4,
                        // and each hit rounds up to 1, so 50 in total.
                        for (FleetMember fm : fleetMembers) {
                            int damagePercent = 10 + context.getRandomizer().nextInt(15);
                            long damage = (long)((double)fm.getVolume() * damagePercent / 100.0d);
                            for (int i = 0; i < 50; ++i) {
                                fm.receiveDamage(Math.max(1l, (long) ((double) damage / 50.0d)));
                            }
                        }
                        // The decremented counter is stored before rescheduling; at zero no
                        // further arrival is scheduled and key 5 keeps its last value.
                        --fleetRemnantsRemaining;
                        putAIIntegerValue(6, fleetRemnantsRemaining);
                        if (fleetRemnantsRemaining > 0l) {
                            long time = context.getClock().getTimeInMillans() + getFleetRemnantTimeMillans();
                            putAIIntegerValue(5, time);
                            context.getTaskManager().scheduleAbsolute(this, time);
                        }
                    }
                }
            }
        }
    }

    /**
     * Periodically discloses one privateer base to the player. The base chosen is the one nearest
     * the system of the player's largest fleet among bases not yet disclosed. It is tagged with
     * the nearest Interior or Federation sovereign, marked as scanned and announced in the news.
     * It runs under the global lock and stops for good once the zone dissolves or no privateer
     * faction is known.
     */
    private final class PrivateerBaseDiscovery implements Runnable
    {
        private boolean canceled = false;
        public PrivateerBaseDiscovery()
        {
        }

        /**
         * Stores the next time in key 11 before scheduling, so recover and rate changes see the
         * same time that is pending.
         */
        private void scheduleNext()
        {
            long time = context.getClock().getTimeInMillans() + getPrivateerBaseDiscoveryTimeMillans();
            putAIIntegerValue(11, time);
            context.getTaskManager().scheduleAbsolute(this, time);
        }

        public void cancel()
        {
            canceled = true;
        }

        public void run()
        {
            if (canceled) {
                return;
            }
            // The whole run holds the global lock; the finally block releases it on every early
            // return.
            final ReentrantLock lock = getLock();
            lock.lock();
        try {
            if (isNeutralZoneDissolved()) {
                return;
            }
            if (privateerFaction == null) {
                return;
            }
            PrivateerClassicFactionController cf = (PrivateerClassicFactionController) privateerFaction
                    .getFactionController();
            // Copied into a new list before iterating; without bases the task just tries again
            // later.
            List<Fleet> baseFleets = new ArrayList<Fleet>(cf.getBases());
            if (baseFleets.size() == 0) {
                scheduleNext();
                return;
            }
            SolarModel playerSolarModel = null;
            long playerFleetVolume = 0l;
            // Picks the system of the non-destroyed player fleet with the greatest volume; the
            // first fleet found sets the baseline, and on equal volume the earlier fleet is kept.
            for (Fleet playerFleet : context.getFactionManager().getPlayerFaction().getFleets()) {
                if (!playerFleet.isDestroyed()) {
                    SolarModel solarModel = playerFleet.getSolarModel();
                    if (solarModel != null) {
                        if (playerSolarModel == null || playerFleet.getVolume() > playerFleetVolume) {
                            playerSolarModel = solarModel;
                            playerFleetVolume = playerFleet.getVolume();
                        }
                    }
                }
            }
            if (playerSolarModel == null) {
                scheduleNext();
                return;
            }

            Fleet baseFleet = null;
            SolarModel baseSolarModel = null;
            double closestParsecs = 0.0d;
            for (Fleet privateerBase : baseFleets) {
                // AI string 128 marks a base as already disclosed, so each base is reported at
                // most once; destroyed bases and bases outside any system are skipped.
                if (!privateerBase.isDestroyed() &&
                        privateerBase.getAIStringValue(128) == null) {
                    SolarModel privateerSolarModel = privateerBase.getSolarModel();
                    if (privateerSolarModel != null) {
                        double parsecsToPlayer = GalacticModel.getParsecDistance(
                                privateerSolarModel.getVolume(), playerSolarModel.getVolume());
                        if (baseSolarModel == null || parsecsToPlayer < closestParsecs) {
                            baseFleet = privateerBase;
                            baseSolarModel = privateerSolarModel;
                            closestParsecs = parsecsToPlayer;
                        }
                    }
                }
            }
            if (baseFleet == null || baseSolarModel == null) {
                scheduleNext();
                return;
            }

            Faction closestInteriorFaction = null;
            double parsecsToInterior = 0.0d;
            // Searches every system whose primary sovereign is Interior or Federation for the one
            // nearest the chosen base, and keeps that sovereign.
            for (SolarModel solarModel : context.getGalacticModel().getSolarModelsByUID().values()) {
                Faction primarySovereign = solarModel.getPrimarySovereign();
                if (primarySovereign != null && (primarySovereign.getGroup() == Group.Interior ||
                        primarySovereign.getGroup() == Group.Federation )) {
                    double parsecs = GalacticModel.getParsecDistance(solarModel.getVolume(),
                            baseSolarModel.getVolume());
                    if (closestInteriorFaction == null || parsecs < parsecsToInterior) {
                        parsecsToInterior = parsecs;
                        closestInteriorFaction = primarySovereign;
                    }
                }
            }
            // Without any Interior or Federation sovereign the base stays undisclosed and
            // untagged, so it can be picked again on a later run.
            if (closestInteriorFaction != null) {
                baseSolarModel.getVolume().setPlayerScanned(true);
                baseFleet.addTracked(-1l);
                // The disclosing faction's UID is stored on the base; any non-null value here
                // excludes the base from future disclosures.
                baseFleet.putAIStringValue(128, closestInteriorFaction.getUID());
                String message = "Marauders are known to be operating out of " + baseSolarModel.getName() + ", " +
                        "conducting raids in nearby systems.\n" +
                        "Due to restrictions in the Neutral Zone treaty interior factions are unable to respond " +
                        "except in self-defence.\n" +
                        "Vessels should navigate with extreme caution in the vicinity and avoid transiting " +
                        "this system.\n";

                context.getFactionManager().getPlayerFaction().addNewsItem(new NewsItem(
                        context.getClock().getTimeInMillans(), NewsCategory.Conflict,
                        "Marauder Incursions in " + baseSolarModel.getName(), message, baseSolarModel, true));
            }
            // Reached after both a disclosure and a fruitless search, so the chain continues until
            // the zone dissolves.
            scheduleNext();

        } finally {
            lock.unlock();
        }
        }
    }

    /**
     * Advances the post-dissolution conflict one stage per run, from 0 up to 7, and posts cluster
     * news that fits each new stage. It keeps rescheduling itself while the zone is dissolved,
     * even after stage 7, where it no longer changes anything. If the zone is not dissolved, it
     * does nothing and stops.
     */
    private final class ConflictEscalation implements Runnable
    {
        public ConflictEscalation()
        {
        }

        public void run()
        {
            final ReentrantLock lock = getLock();
            lock.lock();
        try {
        if (isNeutralZoneDissolved()) {
        // Negative stored values are clamped to 0 before use.
        int conflictStage = Math.max(0, (int)getAIIntegerValue(13, 0l));
        if (conflictStage < 7) {
        switch (conflictStage) {
            // Advancing past stage 4 waits until key 15 is at least 1; until then the task
            // rechecks every unit of 1 << 32 without raising the stage. It stores that time in key
            // 12 first so a reload keeps polling.
            case 4:
                if (getAIIntegerValue(15, 0l) < 1l) {
                    long l = context.getClock().getTimeInMillans() + (1l << 32);
                    putAIIntegerValue(12, l);
                    context.getTaskManager().scheduleAbsolute(this, l);
                    return;
                }
            default:
                break;
        }
        // The stage is raised and stored before the news switch, so the news and the following
        // delay both use the new stage.
        ++conflictStage;
        putAIIntegerValue(13, conflictStage);
        Faction playerFaction = context.getFactionManager().getPlayerFaction();
        long time = context.getClock().getTimeInMillans();
        switch (conflictStage) {
            // Stage 1 reports Outcast unrest, but only if an Outcast faction exists; like every
            // stage, the stage still advances when no news is posted.
            case 1: {
                int count = 0;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    if (faction.getGroup() == Group.Outcast) {
                        count++;
                    }
                }
                if (count > 0) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, "Increased military activity in former " + "neutral zone",
                            "The Outcast factions are showing signs of increased military activity and " +
                                    "belligerence along their borders.", true));
                }
                break;
            }
            // Stage 2 needs both an Empire faction (the last one found is named) and at least one
            // Outcast.
            case 2: {
                Faction empireFaction = null;
                int count = 0;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    switch (faction.getGroup()) {
                        case Empire:
                            empireFaction = faction;
                            break;
                        case Outcast:
                            count++;
                            break;
                    }
                }
                if (empireFaction != null && count > 0) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, empireFaction.getName() + " appear to be gearing up for " +
                            "war", "In an official announcement " +
                            empireFaction.getFullName(false) + " stated that they can no longer tolerate the " +
                            "unchecked expansion of their former enemies the Outcasts.", true));
                }
                break;
            }
            // Stage 3 reports border disputes only when an Interior faction exists.
            case 3: {
                int count = 0;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    if (faction.getGroup() == Group.Interior) {
                        count++;
                    }
                }
                if (count > 0) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, "Border disputes escalate in former neutral " + "zone",
                            "Governments of formerly passive interior factions are under increasing " +
                                    "pressure to deal with aggressive neighbours probing their borders.", true));
                }
                break;
            }
            // Stage 4 issues the Empire warning, naming the last Empire faction found.
            case 4: {
                Faction empireFaction = null;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    if (faction.getGroup() == Group.Empire) {
                        empireFaction = faction;
                    }
                }
                if (empireFaction != null) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, empireFaction.getName() + " delivers warning to " +
                            "neighbours", "In a strongly worded statement " +
                            empireFaction.getFullName(false) + " warned that smuggling, espionage and " +
                            "state-sponsored terrorism within or close to their borders is akin to an act of "
                            + "war.", true));
                }
                break;
            }
            // Stage 5 announces the Convocation's collapse, gated only on Interior factions
            // existing.
            case 5: {
                int count = 0;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    switch (faction.getGroup()) {
                        case Interior:
                            count++;
                            break;
                    }
                }
                if (count > 0) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, "Disintegration of The Convocation of Major " +
                            "Factions", "After the explusion of The Second Colonial Empire, The " +
                            "Convocation of Major Factions has disintegrated; increased conflict " +
                            "is to be expected.", true));
                }
                break;
            }
            // Stage 6 needs a Federation, an Empire and at least one Interior faction; stage 7
            // posts nothing.
            case 6: {
                Faction federationFaction = null;
                Faction empireFaction = null;
                int count = 0;
                for (Faction faction : context.getFactionManager().getFactions()) {
                    switch (faction.getGroup()) {
                        case Federation:
                            federationFaction = faction;
                            break;
                        case Empire:
                            empireFaction = faction;
                            break;
                        case Interior:
                            count++;
                            break;
                    }
                }
                if (federationFaction != null && empireFaction != null && count > 0) {
                    playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                            NewsCategory.Cluster, "League of Free Systems isolationism comes to an end",
                            "The League of Free Systems longstanding reluctance to become involved in the " +
                                    "wars of the interior appears to be coming to an end.", true));
                }
                break;
            }
            default:
                break;
        }
        }
            // Runs for every stage, including 7, so the task keeps rescheduling itself with the
            // long delay once the final stage is reached.
            long next = context.getClock().getTimeInMillans() + getConflictEscalationTimeMillans(conflictStage);
            putAIIntegerValue(12, next);
            context.getTaskManager().scheduleAbsolute(this, next);
        }

        } finally{
            lock.unlock();
        }
        }
    }

    /**
     * Repeatedly groups unallied Roamer factions that have a home system into a new alliance. It
     * runs under the global lock and reschedules only while at least two candidates remain. Once
     * fewer remain, the chain ends and key 10 keeps its last time.
     */
    private final class RoamerAllianceFormation implements Runnable
    {
        public RoamerAllianceFormation()
        {
        }

        public void run()
        {
            final ReentrantLock lock = getLock();
            lock.lock();
        try {
        ArrayList<FactionBase> factionBases = new ArrayList<FactionBase>();
        for (Faction faction : context.getFactionManager().getFactions()) {
            // Only Roamers without an alliance whose controller is a
            // RoamerClassicFactionController with a known home take part.
            if (faction.getGroup() == Group.Roamer && faction.getAlliance() == null) {
                FactionController fc = faction.getFactionController();
                if (fc != null && fc instanceof RoamerClassicFactionController) {
                    RoamerClassicFactionController rcfc = (RoamerClassicFactionController)fc;
                    SolarModel home = rcfc.getHome();
                    if (home != null) {
                        factionBases.add(new FactionBase(faction, home));
                    }
                }
            }
        }
        // Sorting by home base name makes the candidate order stable, so the random window below
        // picks contiguous neighbours in that order.
        if (factionBases.size() > 1) {
            Collections.sort(factionBases);
            Random random = context.getRandomizer();
            // Alliance size is 3 to 8, capped by the candidate count; with only 2 candidates both
            // join.
            int allianceMembers = Math.min(factionBases.size(), 3 + random.nextInt(6));
            int offset = 0;
            // A random start offset picks the window. For example, 10 candidates and 5 members
            // give an offset from 0 to 4, so indices 0..4 up to 4..8.
            if (allianceMembers < factionBases.size()) {
                offset = Math.max(0, random.nextInt(factionBases.size() - allianceMembers));
            }
            Faction integralFaction = null;
            Faction playerFaction = context.getFactionManager().getPlayerFaction();
            Alliance newAlliance = context.getAllianceManager().createNewAlliance();
            for (int i = 0; i < allianceMembers; ++i) {
                Faction faction = factionBases.get(i + offset).faction;
                faction.joinAlliance(newAlliance);
                // The news is posted only if the player has seen at least one new member;
                // otherwise the alliance forms silently.
                if (playerFaction.hasSeen(faction)) {
                    integralFaction = faction;
                }
            }
            if (integralFaction != null) {
                playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                        NewsCategory.Cluster, "New Alliance \"" +  newAlliance.getName() + "\" Formed",
                        "A new alliance \"" + newAlliance.getName() + "\" has been formed.", false));
            }
            long time = context.getClock().getTimeInMillans() + getRoamerAllianceNegotiationTimeMillans();
            putAIIntegerValue(10, time);
            context.getTaskManager().scheduleAbsolute(this, time);
        }

        } finally {
            lock.unlock();
        }
        }
    }

    /**
     * Repeatedly forms a 2 to 3 member alliance among unallied Interior factions with a primary
     * base, preferring factions of like government. It cancels any war between a joining faction
     * and the members already in the new alliance. It runs under the global lock and reschedules
     * only while at least two candidates are in the chosen pool.
     */
    private final class InteriorAllianceFormation implements Runnable
    {
        public InteriorAllianceFormation()
        {
        }

        public void run()
        {
            final ReentrantLock lock = getLock();
            lock.lock();
        try {
        ArrayList<FactionBase> factionBases = new ArrayList<FactionBase>();
        ArrayList<FactionBase> republics = new ArrayList<FactionBase>();
        ArrayList<FactionBase> aristocracys = new ArrayList<FactionBase>();
        ArrayList<FactionBase> communists = new ArrayList<FactionBase>();
        for (Faction faction : context.getFactionManager().getFactions()) {
            if (faction.getGroup() == Group.Interior && faction.getAlliance() == null) {
                FactionController fc = faction.getFactionController();
                if (fc != null && fc instanceof InteriorClassicFactionController) {
                    InteriorClassicFactionController icfc = (InteriorClassicFactionController)fc;
                    SolarModel home = icfc.getPrimaryBase();
                    if (home != null) {
                        FactionBase factionBase = new FactionBase(faction, home);
                        factionBases.add(factionBase);
                        // Each candidate stays in the full list and is also sorted into a
                        // government bucket; governments not listed belong to no bucket.
                        switch (faction.getGovernment()) {
                            case Aristocracy:
                                aristocracys.add(factionBase);
                                break;
                            case Republic:
                            case Meritocracy:
                                republics.add(factionBase);
                                break;
                            case Communist:
                            case Socialist:
                                communists.add(factionBase);
                                break;
                        }
                    }
                }
            }
        }
        List<FactionBase> factionBasesSelectedForAlliance;
        // Priority order: republics (Republic or Meritocracy), then aristocracies, then communist
        // or socialist, each needing at least two members. Otherwise all candidates together are
        // used.
        if (republics.size() > 1) {
            factionBasesSelectedForAlliance = (List<FactionBase>)republics;
        } else if (aristocracys.size() > 1) {
            factionBasesSelectedForAlliance = (List<FactionBase>)aristocracys;
        } else {
            if (communists.size() > 1) {
                factionBasesSelectedForAlliance = (List<FactionBase>)communists;
            } else {
                factionBasesSelectedForAlliance = (List<FactionBase>)factionBases;
            }
        }
        if (factionBasesSelectedForAlliance.size() > 1) {
            Collections.sort(factionBasesSelectedForAlliance);
            Random random = context.getRandomizer();
            // Size is 2 or 3, capped by the pool size; the offset then selects a contiguous window
            // as in the Roamer alliance.
            int allianceMembers = Math.min(factionBasesSelectedForAlliance.size(), 2 + random.nextInt(2));
            int offset = 0;
            if (allianceMembers < factionBasesSelectedForAlliance.size()) {
                offset = Math.max(0, random.nextInt(factionBasesSelectedForAlliance.size() -
                        allianceMembers));
            }
            Faction integralFaction = null;
            Faction playerFaction = context.getFactionManager().getPlayerFaction();
            Alliance newAlliance = context.getAllianceManager().createNewAlliance();
            for (int i = 0; i < allianceMembers; ++i) {
                Faction newallyFaction = factionBasesSelectedForAlliance.get(i + offset).faction;
                // Checked before joining, against members already added in this round, so no two
                // members of the new alliance start out at war.
                for (Faction member : newAlliance.getMembers()) {
                    if (newallyFaction.isHostileTowards(member)) {
                        context.getFactionManager().cancelTreaty(newallyFaction, member, TreatyType.War);
                    }
                }
                newallyFaction.joinAlliance(newAlliance);
                if (playerFaction.hasSeen(newallyFaction)) {
                    integralFaction = newallyFaction;
                }
            }
            if (integralFaction != null) {
                playerFaction.addNewsItem(new NewsItem(context.getClock().getTimeInMillans(),
                        NewsCategory.Cluster, "New Alliance \"" +  newAlliance.getName() + "\" Formed",
                        "A new alliance \"" + newAlliance.getName() + "\" has been formed.", false));
            }
            long time = context.getClock().getTimeInMillans() + getInteriorAllianceNegotiationTimeMillans();
            putAIIntegerValue(14, time);
            context.getTaskManager().scheduleAbsolute(this, time);
        }

        } finally {
            lock.unlock();
        }
        }
    }

    /**
     * Pairs a faction with its home system so alliance candidates can be sorted by the home
     * system's base name.
     */
    private class FactionBase implements Comparable<FactionBase>
    {
        private final Faction faction;
        private final SolarModel primaryHome;

        public FactionBase(Faction faction, SolarModel home)
        {
            this.faction = faction;
            this.primaryHome = home;
        }

        /**
         * Equality is identity only, so two entries for the same faction and home are still
         * distinct.
         */
        public boolean equals(Object o)
        {
            return o == this;
        }

        /**
         * Orders entries by home base name as the String comparison defines it; equal names
         * compare as 0, so their relative order depends on the sort.
         */
        public int compareTo(FactionBase other)
        {
            return primaryHome.getBaseName().compareTo(other.primaryHome.getBaseName());
        }
    }
}
