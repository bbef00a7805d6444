/*
 * Holds all the state of one faction in the game and keeps listeners informed as it changes:
 * money, fleets, agents, designs, relations, demands, messages, news, alerts, sightings and a set
 * of integer-keyed AI scratch maps. Nearly every method takes the shared BigLock, so calls can
 * nest on one thread and all faction state is guarded by that single lock. The constructor picks a
 * daily fleet action by faction kind. init wires in the DiasporaContext, the toolbar actions and
 * the player-only clock and game-state hooks, and recover then rebuilds links from saved UIDs and
 * starts the self-rescheduling relation ticker. Each day dailyTick runs the fleet action over
 * every fleet to recompute threat, and player-facing events slow the clock and open the message
 * window on the Swing event thread.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.command.ToolAction;
import diaspora.faction.diplomacy.DefaultFactionRelation;
import diaspora.faction.diplomacy.FactionDiplomacyViewPanel;
import diaspora.faction.diplomacy.FactionDiplomaticRelationsViewPanel;
import diaspora.faction.diplomacy.FactionDiplomaticTreatiesViewPanel;
import diaspora.faction.diplomacy.FactionGovernmentViewPanel;
import diaspora.faction.diplomacy.FactionRelatedNewsViewPanel;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.SelfFactionRelation;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.FactionMessageViewPanel;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.correspondence.RecoveredMessage;
import diaspora.faction.diplomacy.demand.ContainmentFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.diplomacy.demand.FactionDemandViewPanel;
import diaspora.faction.diplomacy.demand.RecoveredFactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.faction.diplomacy.news.FactionNewsViewPanel;
import diaspora.faction.diplomacy.news.NewsCategory;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.faction.diplomacy.news.RecoveredNewsItem;
import diaspora.faction.variable.definition.FactionVariableDefinitionSet;
import diaspora.faction.variable.global.FactionGlobalVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.game.GameState;
import diaspora.game.GameStateListener;
import diaspora.game.RecoveryYellowPages;
import diaspora.info.InfoFrame;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.factory.Factory;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.DefaultSkillModel;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.sound.DiasporaAudioClip;
import diaspora.sound.DiasporaAudioPlaybackParameters;
import diaspora.storyline.Storyline;
import diaspora.storyline.StorylineAIContextViewPanel;
import diaspora.swing.AbstractHistoryItem;
import diaspora.time.ClockRateListener;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

public class Faction implements Comparable<Faction>, FactionManagerListener {
   /**
    * Fixed balance given to every non-player faction at construction; setDrams replaces any new
    * amount with it, so an AI balance never moves away from this value.
    */
   private static final BigInteger			AI_DRAMS				= BigInteger.valueOf(100000000000L);
									 // TODO Magic number!

   private final String						uid;
   private final long						seed;
   private String							name;
   private final Group						group;
   private Government						government;
   private final FactionColours					factionColours;
   private final boolean					playerFaction;
   private final FactionVariableDefinitionSet			variableDefinitions;
   private final FactionGlobalVariableSet			globalVariables;
   private final FactionSystemVariableSet			systemVariables;
   private final FactionGovernmentMetrics			governmentMetrics;
   /**
    * Ordered list of proposals; listeners are always sent a full copy of it, never a single added
    * or removed item.
    */
   private final List<PendingLegislation>			pendingLegislation		= new LinkedList<PendingLegislation>();
   private BigInteger						drams					= BigInteger.ZERO;
   /**
    * Saved relations keyed by target UID, waiting for their target Faction to be resolved;
    * getRelationTo moves an entry into relations the first time that target is asked for.
    */
   private Map<String, FactionRelation>				recoveredRelations		= new TreeMap<String, FactionRelation>();
   /**
    * Live relations, created lazily by getRelationTo, so a faction only appears here once someone
    * has asked about it. Faction ordering and equality both use the UID, so keys match across
    * instances with the same UID.
    */
   private Map<Faction, FactionRelation>			relations				= new TreeMap<Faction, FactionRelation>();
   /**
    * Fleets keyed by fleet UID; a fleet with a UID already present replaces the stored one.
    */
   private Map<String, Fleet>					fleets					= new TreeMap<String, Fleet>();
   private Set<Agent>						agents					= new TreeSet<Agent>();
   private Set<MobileHullDesign>				shipDesigns				= new TreeSet<MobileHullDesign>();
   private Set<StaticHullDesign>				structureDesigns		= new TreeSet<StaticHullDesign>();
   private Map<String, FreightStoreLimits>			freightStoreLimits		= new TreeMap<String, FreightStoreLimits>();
   private Map<String, PlayerRouteConstraint>		routeConstraints		= new TreeMap<String, PlayerRouteConstraint>();
   private final List<RecoveredFactionDemand>		recoveredDemands		= new LinkedList<RecoveredFactionDemand>();
   /**
    * Demands grouped by the faction that issued them (demand.getFaction()), not by the faction
    * they are addressed to.
    */
   private final Map<Faction, List<FactionDemand>>	demands					= new TreeMap<Faction, List<FactionDemand>>();
   /**
    * Tribute demands per issuing faction, at most one per freight type; a second tribute of the
    * same type replaces the entry here.
    */
   private final Map<Faction, Map<FreightType, FactionDemand>>	tributeDemands= new TreeMap<Faction, Map<FreightType, FactionDemand>>();
   private final List<FactionAlert>				alerts					= new LinkedList<FactionAlert>();
   /**
    * Only Containment demands, kept apart so occupation changes can check limits without scanning
    * every demand.
    */
   private final List<FactionDemand>				containmentDemands		= new LinkedList<FactionDemand>();
   private final List<RecoveredMessage>			recoveredMessages		= new LinkedList<RecoveredMessage>();
   private final List<Message>					messages				= new LinkedList<Message>();
   private final List<RecoveredNewsItem>			recoveredNews			= new LinkedList<RecoveredNewsItem>();
   /**
    * Declared as LinkedList so recover can call getLast for the newest item.
    */
   private final LinkedList<NewsItem>			news					= new LinkedList<NewsItem>();
   /**
    * UID lookup for designs, filled by setShipDesigns and addShipDesign and trimmed by
    * removeShipDesign.
    */
   private Map<String, MobileHullDesign>			shipDesignsByUID		= new TreeMap<String, MobileHullDesign>();
   private Map<String, StaticHullDesign>			structureDesignsByUID	= new TreeMap<String, StaticHullDesign>();
   /**
    * Copy-on-write lists let notification loops keep running while a listener adds or removes
    * itself, with no ConcurrentModificationException.
    */
   private final List<FactionListener>				listeners				= new CopyOnWriteArrayList<FactionListener>();
   private final List<FactionAlertListener>		alertListeners			= new CopyOnWriteArrayList<FactionAlertListener>();
   private final List<FactionBottleneckListener>	bottleneckListeners		= new CopyOnWriteArrayList<FactionBottleneckListener>();
   private DiasporaContext				context;
   private ToolAction						propertiesAction;
   private ToolAction						messagesAction;
   private ToolAction						alertsAction;
   private FactionController				factionController;
   /**
    * Integer-keyed scratch maps whose keys are slot numbers; the accessors below create inner sets
    * and maps on first use.
    */
   private Map<Integer, String>			aiStringContext			= new TreeMap<Integer, String>();
   /**
    * Slots read or written in this class: 50 holds the peak mobile threat, 54 the auto-pacify
    * flag, 59 the bottleneck threshold, 138 the time the current alliance was joined, and 144 the
    * cultural output received through cultural-exchange treaties.
    */
   private Map<Integer, Long>			aiIntegerContext		= new TreeMap<Integer, Long>();
   private Map<Integer, Set<String>>	aiStringSetContext		= new TreeMap<Integer, Set<String>>();
   private Map<Integer, Map<String, Long>>	aiIntegerMapContext		= new TreeMap<Integer, Map<String, Long>>();
   private Map<Integer, List<Long>>				aiIntegerListContext	= new TreeMap<Integer, List<Long>>();
   private Map<Integer, List<Double>>				aiDoubleListContext		= new TreeMap<Integer, List<Double>>();
   /**
    * Saved sightings as fleet UID to system UID, resolved in recover; an entry whose fleet or
    * system cannot be found is dropped there.
    */
   private final Map<String, String>				recoveredFleetSystemSightings	= new TreeMap<String, String>();
   /**
    * fleetSystemSightings and systemFleetSightings are two views of the same sightings and are
    * changed together: each fleet is recorded under at most one system, and a system whose set
    * becomes empty is removed, so no empty set is ever stored.
    */
   private final Map<Fleet, SolarModel>			fleetSystemSightings	= new TreeMap<Fleet, SolarModel>();
   private final Map<SolarModel, Set<Fleet>>	systemFleetSightings	= new TreeMap<SolarModel, Set<Fleet>>();
   private final Set<SolarModel>				occupiedSystems			= new TreeSet<SolarModel>();
   /**
    * Factories currently reported as bottlenecked; the add and remove methods notify bottleneck
    * listeners only when membership actually changes.
    */
   private final Set<Factory>					bottleneckedFactories	= new HashSet<Factory>();
   /**
    * Default used until recover reloads it from AI slot 59; updateBottleneckThreshold writes
    * changes back to that slot so they are kept with the AI context.
    */
   private int								bottleneckThreshold		= 75;
   /**
    * updateAlertAudio adds and removes these exact instances from the clip's player, so the same
    * object must be used for both calls.
    */
   private static final DiasporaAudioPlaybackParameters	SOUND_ALERT	= new DiasporaAudioPlaybackParameters("GQ09.wav", 1, 0);
   private static final DiasporaAudioPlaybackParameters	SOUND_INFO	= new DiasporaAudioPlaybackParameters("GQ02.wav", 1, 1);
   /**
    * Delay in milliseconds passed to scheduleReal before an auto-pacified alert is pacified.
    */
   private static final int						ALERT_TIME_MS			= 6000;
   /**
    * True while an unpacified warning is sounding, so updateAlertAudio forces the clock rate to 1
    * only when a warning episode starts, not on every pass.
    */
   private boolean							alerting				= false;
   /**
    * Last pause state seen by the clock listener; init seeds it so the first rate change is
    * compared against the real state.
    */
   private boolean							clockPaused				= false;
   private final FactionKnowledge			factionKnowledge;
   private DiplomacyInfoGenerator			diplomacyInfoGenerator;
   private InfoGenerator					factionInfoGenerator;
   private InfoGenerator					factionMessageInfoGenerator;
   private FactionDiplomaticRelationsViewPanel	relationsViewPanel;
   private FactionDiplomaticTreatiesViewPanel	treatiesViewPanel;
   private FactionGovernmentViewPanel			governmentViewPanel;
   private FactionOccupiedSystemsViewPanel		occupiedSystemsViewPanel;
   private FactionRelatedNewsViewPanel			relatedNewsViewPanel;
   private FactionVisibleFleetsViewPanel		visibleFleetsViewPanel;
   private Alliance						alliance;
   private DailyFactionFleetAction			dailyFleetAction;
   private final FactionIdentifier				factionIdentifier;
   private double							threat;
   private double							discoveredThreat;
   /**
    * The player faction reloads this from AI slot 54 in init; when true, every raised or escalated
    * alert is pacified ALERT_TIME_MS after it appears.
    */
   private boolean							autoPacifyAlert	= true;
   private boolean							destroyed = false;
   /**
    * Relation returned for questions about this faction itself; it is never stored in relations.
    */
   private final SelfFactionRelation				RELATION_SELF = new SelfFactionRelation();
   /**
    * At most one faction window and one message window exist at a time; each is reused while
    * showing and replaced otherwise.
    */
   private InfoFrame						lastInfoFrame;
   private InfoFrame						lastMessageFrame;

   /**
    * Ticks every relation and then schedules itself again at the next time boundary, so relations
    * advance once per period for as long as tasks run; recover schedules the first run.
    */
   private final Runnable						relationTicker	= new Runnable() {
										@Override
										public void run() {
									       ReentrantLock lock = getLock();
									       lock.lock();
									       try {
											// Runs under the lock so getRelationTo cannot add a
											// relation while the map is being iterated.
											for (Iterator<FactionRelation> iterator = relations.values().iterator(); iterator.hasNext();) {
											   FactionRelation relation = iterator.next();
											   relation.tick();
											}

											// Masking clears the low 28 bits, rounding the clock
											// down to a multiple of 0x10000000, and 0x100000000 /
											// 16 is that same 0x10000000, so the next run falls on
											// the following multiple. For a time of 0x30000005 the
											// result is 0x30000000 + 0x10000000 = 0x40000000.
											// Because the start is rounded down, a late run still
											// lands on the next boundary instead of drifting.
											long nextRun = (context.getClock().getTimeInMillans() & 0xFFFFFFFFF0000000L) + (0x100000000L / 16);
											context.getTaskManager().scheduleAbsolute(this, nextRun);
								          }
								          finally {
								             lock.unlock();
								          }
										}
									};

   /**
    * A single instance reused every day; dailyTick sets its player asset volume before queueing
    * it.
    */
   private final DailyTicker			dailyTicker		= new DailyTicker();

   /**
    * Player factions get no controller here and start with a zero balance; AI factions get the
    * fixed AI_DRAMS balance, a controller from the storyline and that controller's ship designs.
    * The controller is assigned before the AI fleet action is built because that action keeps a
    * reference to it. Abandoned factions use a fleet action that does nothing, so their daily
    * threat is always zero.
    */
   public Faction(Storyline storyline, String uid, long seed, String name, Group group, Government government, FactionColours factionColours, boolean playerFaction, FactionKnowledge factionKnowledge, FactionVariableDefinitionSet factionVariableDefinitions, FactionGlobalVariableSet factionGlobalVariables, FactionSystemVariableSet factionSystemVariables, FactionGovernmentMetrics factionGovernmentMetrics, Collection<PendingLegislation> pendingLegislation) {
      this.uid = uid;
      this.seed = seed;
      this.name = name;
      this.group = group;
      this.government = government;
      this.factionColours = factionColours;
      this.playerFaction = playerFaction;
      this.factionKnowledge = factionKnowledge;
      this.variableDefinitions = factionVariableDefinitions;
      this.globalVariables = factionGlobalVariables;
      this.systemVariables = factionSystemVariables;
      this.governmentMetrics = factionGovernmentMetrics;
      this.factionIdentifier = new FactionIdentifier(this);
      // Copies the given proposals in, so later changes to the caller's collection do not reach
      // this faction.
      this.pendingLegislation.addAll(pendingLegislation);

      if (playerFaction)
         dailyFleetAction = new PlayerDailyFactionFleetAction(this);
      else {
         drams = AI_DRAMS;
         factionController = storyline.getFactionController(this);

         if (group == Group.Abandoned)
            dailyFleetAction = new AbandonedDailyFactionFleetAction();
         else
            dailyFleetAction = new AIDailyFactionFleetAction(this, factionController);

         // Goes through setShipDesigns so each design is given this faction's knowledge and
         // indexed by UID.
         setShipDesigns(factionController.getShipDesigns());
      }
   }

   public int getGovernmentMetric(GovernmentMetric metric) {
      return governmentMetrics.get(metric);
   }

   public void setGovernmentMetric(GovernmentMetric metric, int value) {
      governmentMetrics.set(metric, value);
   }

   public void incrementGovernmentMetric(GovernmentMetric metric, int increment) {
      governmentMetrics.inc(metric, increment);
   }

   public FactionGovernmentMetrics getGovernmentMetrics() {
      return governmentMetrics;
   }

   public FactionColours getFactionColours() {
      return factionColours;
   }

   /**
    * Replaces the balance and tells every listener, even when the value is unchanged. For
    * non-player factions the argument is overwritten with AI_DRAMS first, so incDrams and
    * incTradingDrams leave their balance at the fixed amount.
    */
   public void setDrams(BigInteger drams) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (!isPlayerFaction())
            drams = AI_DRAMS;

         this.drams = drams;

         for (FactionListener factionListener : listeners)
            factionListener.factionDramsUpdated(this, drams);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Adds a signed amount to the balance and, for a faction with a controller and a known
    * counterpart, records the absolute amount as turnover: a payment of -500 lowers the balance by
    * 500 and counts 500 of turnover. The player faction has no controller unless one is set, so
    * only its balance changes.
    */
   public void incTradingDrams(BigInteger drams, Faction counterpart) {
      incDrams(drams);

      if (factionController != null && counterpart != null)
         factionController.incTurnover(counterpart, drams.abs());
   }

   /**
    * Records aid with the controller only; the balance is not touched. The sign is dropped, so
    * -200 and 200 both count as 200.
    */
   public void incForeignAid(BigInteger drams, Faction counterpart) {
      if (factionController != null && counterpart != null)
         factionController.incForeignAid(counterpart, drams.abs());
   }

   public void incDrams(long drams) {
      incDrams(BigInteger.valueOf(drams));
   }

   /**
    * Reads and writes under one lock hold so two increments cannot both start from the same old
    * balance; the lock is reentrant, so the nested lock taken in setDrams does not block.
    */
   public void incDrams(BigInteger drams) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         setDrams(this.drams.add(drams));
      }
      finally {
         lock.unlock();
      }
   }

   public BigInteger getDrams() {
      return drams;
   }

   /**
    * Sum of fleet threat, recomputed by recover and replaced by each daily tick.
    */
   public double getThreat() {
      return threat;
   }

   /**
    * For AI factions this counts only fleets in systems the player has scanned or monitors; the
    * player's fleet action reports its full threat here.
    */
   public double getDiscoveredThreat() {
      return discoveredThreat;
   }

   /**
    * Uses the alliance's combined threat while this faction is in one, else its own.
    */
   public double getAlliedThreat() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Alliance alliance = getAlliance();
         if (alliance != null)
            return alliance.getThreat();
         return getThreat();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Sums the threat of every faction this one is hostile towards. Only relations already created
    * by getRelationTo are seen, so a faction never asked about is not counted.
    */
   public double getHostileThreat() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         double threat = 0.0;
         for (FactionRelation relation : relations.values()) {
            if (relation.isHostile())
               threat += relation.getTarget().getThreat();
         }
         return threat;
      }
      finally {
         lock.unlock();
      }
   }

   public double getAlliedHostileThreat() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Alliance alliance = getAlliance();
         if (alliance != null)
            return alliance.getHostileThreat();
         return getHostileThreat();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * The four setRecovered methods only store saved data; recover resolves it in one pass, so they
    * must be called before recover.
    */
   public void setRecoveredFactionDemands(List<RecoveredFactionDemand> recoveredDemands) {
      this.recoveredDemands.addAll(recoveredDemands);
   }

   public void setRecoveredCorrespondence(List<RecoveredMessage> recoveredMessages) {
      this.recoveredMessages.addAll(recoveredMessages);
   }

   public void setRecoveredFleetSystemSightings(Map<String, String> recoveredSightings) {
      this.recoveredFleetSystemSightings.putAll(recoveredSightings);
   }

   public void setRecoveredNews(List<RecoveredNewsItem> recoveredNews) {
      this.recoveredNews.addAll(recoveredNews);
   }

   /**
    * Returns the live map, not a copy; like the other sighting methods it takes no lock.
    */
   public Map<Fleet, SolarModel> getFleetSystemSightings() {
      return fleetSystemSightings;
   }

   /**
    * Returns null, not an empty set, when nothing is sighted in the system, because empty sets are
    * removed.
    */
   public Set<Fleet> getFleetSightings(SolarModel system) {
      return systemFleetSightings.get(system);
   }

   /**
    * Clears any earlier sighting of the fleet first, so moving a sighting from system A to system
    * B leaves the fleet only under B.
    */
   public void addFleetSystemSighting(Fleet fleet, SolarModel system) {
      removeFleetSighting(fleet);
      fleetSystemSightings.put(fleet, system);

      Set<Fleet> systemSightings = systemFleetSightings.get(system);
      if (systemSightings == null) {
         systemSightings = new TreeSet<Fleet>();
         systemFleetSightings.put(system, systemSightings);
      }
      systemSightings.add(fleet);
   }

   public void removeFleetSystemSighting(Fleet fleet, SolarModel system) {
      // The two-argument remove drops the entry only while the fleet is currently mapped to this
      // system.
      fleetSystemSightings.remove(fleet, system);

      Set<Fleet> systemSightings = systemFleetSightings.get(system);
      if (systemSightings != null) {
         systemSightings.remove(fleet);
         if (systemSightings.size() == 0)
            systemFleetSightings.remove(system);
      }
   }

   /**
    * Forgets the system and every fleet sighted in it, keeping both maps in step.
    */
   public void removeSystemSighting(SolarModel system) {
      Set<Fleet> systemSightings = systemFleetSightings.remove(system);
      if (systemSightings == null)
         return;

      for (Fleet fleet : systemSightings)
         fleetSystemSightings.remove(fleet);
   }

   /**
    * Looks up the fleet's system through the first map so only that one set needs updating.
    */
   public void removeFleetSighting(Fleet fleet) {
      SolarModel system = fleetSystemSightings.remove(fleet);
      if (system == null)
         return;

      Set<Fleet> systemSightings = systemFleetSightings.get(system);
      if (systemSightings != null) {
         systemSightings.remove(fleet);
         if (systemSightings.size() == 0)
            systemFleetSightings.remove(system);
      }
   }

   public Group getGroup() {
      return group;
   }

   /**
    * Compared by identity; listeners hear only of a real change.
    */
   public void setGovernment(Government government) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (government != this.government) {
            this.government = government;

            for (FactionListener factionListener : listeners)
               factionListener.governmentUpdated(this, government);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public Government getGovernment() {
      return government;
   }

   /**
    * AI factions use their controller's model; the player faction falls back to a default one.
    */
   public SkillModel createSkillModel() {
      if (factionController != null)
         return factionController.createSkillModel();
      return new DefaultSkillModel();
   }

   /**
    * Asks how the player regards this faction, not the reverse; isHostileTowardsPlayer below asks
    * from this faction's side. These helpers need init to have set the context.
    */
   public Attitude getPlayerAttitude() {
      return context.getFactionManager().getPlayerFaction().getAttitudeTowards(this);
   }

   public boolean isPlayerHostile() {
      return context.getFactionManager().getPlayerFaction().isHostileTowards(this);
   }

   public boolean hasPlayerSeen() {
      return context.getFactionManager().getPlayerFaction().hasSeen(this);
   }

   public boolean isHostileTowardsPlayer() {
      return isHostileTowards(context.getFactionManager().getPlayerFaction());
   }

   /**
    * Creates the relation if it does not exist yet, as every caller of getRelationTo does.
    */
   public boolean isAlliedWith(Faction other) {
      FactionRelation factionRelatiion = getRelationTo(other);
      return factionRelatiion.isAllied();
   }

   public int getOpinionOf(Faction other) {
      FactionRelation factionRelatiion = getRelationTo(other);
      return factionRelatiion.getOpinion();
   }

   public boolean isAlliedWithPlayer() {
      return isAlliedWith(context.getFactionManager().getPlayerFaction());
   }

   /**
    * Looks up the relation, creating it on first request: a saved relation for the target's UID is
    * claimed and removed from recoveredRelations, otherwise a new default one is made, and either
    * way it is initialised with this faction and the target before being stored. Asking about this
    * faction itself returns RELATION_SELF and stores nothing.
    */
   public FactionRelation getRelationTo(Faction target) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (target == this)
            return RELATION_SELF;

         FactionRelation factionRelation = relations.get(target);
         if (factionRelation == null) {
            factionRelation = recoveredRelations.remove(target.getUID());
            if (factionRelation == null)
               factionRelation = new DefaultFactionRelation();
	    // init reads the context, so relations must not be requested before this faction's init
	    // has run.
	    factionRelation.init(context, this, target);
            relations.put(target, factionRelation);
         }
         return factionRelation;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * The self check comes first, so a faction is never hostile to itself whatever RELATION_SELF
    * reports.
    */
   public boolean isHostileTowards(Faction target) {
      if (target == this)
         return false;

      FactionRelation factionRelatiion = getRelationTo(target);
      return factionRelatiion.isHostile();
   }

   public boolean hasSeen(Faction target) {
      FactionRelation factionRelatiion = getRelationTo(target);
      return factionRelatiion.isSeen();
   }

   /**
    * Answers from the relation's hostility; unlike isHostileTowards it has no self check, so for
    * this faction it answers from RELATION_SELF.
    */
   public boolean wouldInterdict(Faction target) {
      FactionRelation factionRelatiion = getRelationTo(target);
      return factionRelatiion.isHostile();
   }

   public Attitude getAttitudeTowards(Faction target) {
      FactionRelation factionRelatiion = getRelationTo(target);
      return factionRelatiion.getAttitude();
   }

   /**
    * Spreads a relation change: the storyline hears of hostilities only on a change from not
    * hostile to hostile, every fleet of both factions gets the new attitude, and both controllers,
    * where present, get the before and after summaries.
    */
   void notifyAttitudeChange(Faction other, RelationSummary before, RelationSummary after) {
      if (!before.isHostile() && after.isHostile())
         context.getStoryline().beginHostilies(this, other);

      for (Fleet fleet : fleets.values())
         fleet.factionAttitudeChanged(this, other, after.getAttitude());

      // getFleets returns a copy, so the other faction's fleet map is not iterated directly.
      for (Fleet fleet : other.getFleets())
         fleet.factionAttitudeChanged(this, other, after.getAttitude());

      if (factionController != null)
         factionController.factionAttitudeChanged(this, other, before, after);

      if (other.factionController != null)
         other.factionController.factionAttitudeChanged(this, other, before, after);
   }

   /**
    * The summary is taken before the change so receivers can compare both states; nothing is sent
    * when setSeen reports no change.
    */
   public void setSeen(Faction target, boolean seen) {
      FactionRelation factionRelatiion = getRelationTo(target);
      RelationSummary before = factionRelatiion.getRelationSummary();

      if (factionRelatiion.setSeen(seen)) {
         notifyAttitudeChange(target, before, factionRelatiion.getRelationSummary());
      }
   }

   /**
    * Same as above, also passing the system where the sighting happened to the relation.
    */
   public void setSeen(Faction target, boolean seen, SolarModel reference) {
      FactionRelation factionRelatiion = getRelationTo(target);
      RelationSummary before = factionRelatiion.getRelationSummary();

      if (factionRelatiion.setSeen(seen, reference)) {
         notifyAttitudeChange(target, before, factionRelatiion.getRelationSummary());
      }
   }

   /**
    * Marks every system this faction occupies as scanned by the player.
    */
   public void revealSystems() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         for (SolarModel occupiedSystem : occupiedSystems) {
            occupiedSystem.getVolume().setPlayerScanned(true);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public boolean isConvenienceFaction() {
      return group.getType() == GroupType.Convenience;
   }

   public boolean isIndependentFaction() {
      return group == Group.Independent;
   }

   /**
    * Declares war: independent factions on either side are exempt, and if the two are allied this
    * faction leaves its whole alliance. Any armistice between them is cancelled before the war
    * treaty is added.
    */
   public void setHostileTowards(Faction target) {
      if (isIndependentFaction() || target.isIndependentFaction())
         return;

      if (isAlliedWith(target))
         leaveAlliance();

      context.getFactionManager().cancelTreaty(this, target, TreatyType.Armistice);
      context.getFactionManager().addTreaty(this, target, TreatyType.War);
   }

   /**
    * These relations will be "claimed" as they're asked for. This method is not thread safe.
    */
   public void setRecoveredRelations(Map<String, FactionRelation> factionRelations) {
      this.recoveredRelations.putAll(factionRelations);
   }

   /**
    * Returns the map of relations from this faction. This method is not thread safe.
    */
   public Map<Faction, FactionRelation> getRelations() {
      return relations;
   }

   /**
    * Adds to the existing map rather than replacing it, so fleets already held stay; a fleet whose
    * UID is present replaces the old one. No listener is told, unlike addFleet.
    */
   public void setFleets(Set<Fleet> fleets) {
      for (Fleet fleet : fleets)
         this.fleets.put(fleet.getUID(), fleet);
   }

   /**
    * Stores the caller's set itself, so later changes made by the caller show up here; no listener
    * is told.
    */
   public void setAgents(Set<Agent> agents) {
      this.agents = agents;
   }

   /**
    * Replaces the design set with a sorted copy, gives each design this faction's knowledge and
    * adds it to the UID index.
    */
   public void setShipDesigns(Collection<MobileHullDesign> shipDesigns) {
      this.shipDesigns = new TreeSet<MobileHullDesign>(shipDesigns);
      for (MobileHullDesign design : shipDesigns) {
         design.setFactionKnowledge(factionKnowledge);
         this.shipDesignsByUID.put(design.getUID(), design);
      }
   }

   public void setStructureDesigns(Collection<StaticHullDesign> structureDesigns) {
      this.structureDesigns = new TreeSet<StaticHullDesign>(structureDesigns);
      for (StaticHullDesign design : structureDesigns) {
         design.setFactionKnowledge(factionKnowledge);
         this.structureDesignsByUID.put(design.getUID(), design);
      }
   }

   /**
    * Stores the caller's map itself; the add and remove methods below change that same map, and
    * none of them take the lock.
    */
   public void setFreightStoreLimits(Map<String, FreightStoreLimits> freightStoreLimits) {
      this.freightStoreLimits = freightStoreLimits;
   }

   public Map<String, FreightStoreLimits> getFreightStoreLimits() {
      return freightStoreLimits;
   }

   public void addFreightStoreLimits(String uid, FreightStoreLimits limits) {
      freightStoreLimits.put(uid, limits);
   }

   /**
    * A null UID returns null instead of reaching the TreeMap, whose get would throw on a null key.
    */
   public FreightStoreLimits getFreightStoreLimits(String uid) {
      if(uid == null)
    	  return null;

      return freightStoreLimits.get(uid);
   }

   public void removeFreightStoreLimits(String uid) {
      freightStoreLimits.remove(uid);
   }
   
   /**
    * Scans every fleet under the lock and stops at the first whose limit ID equals the given UID.
    */
   public boolean isFreightStoreLimitsUsed(String uid){
	   ReentrantLock lock = getLock();
	   lock.lock();
	   try {
		   for(Fleet fleet : fleets.values()){
			   // Compares the given UID against each fleet's limit ID; a fleet received from
			   // another cluster has none.
			   if(uid.equals(fleet.getFreightStoreLimitID())){
				   return true;
			   }
		   }	   
	   } finally{
		   lock.unlock();
	   }
	   return false;
   }

   public void setRouteConstraints(Map<String, PlayerRouteConstraint> playerRouteConstraints) {
      this.routeConstraints = playerRouteConstraints;
   }

   public Map<String, PlayerRouteConstraint> getRouteConstraints() {
      return routeConstraints;
   }

   public void addRouteConstraint(String uid, PlayerRouteConstraint route) {
      routeConstraints.put(uid, route);
   }

   public PlayerRouteConstraint getRouteConstraint(String uid) {
      if(uid == null)
    	  return null;

      return routeConstraints.get(uid);
   }

   public void removeRouteConstraint(String uid) {
      routeConstraints.remove(uid);
   }
   
   
   /**
    * Compares by identity, so an equal but distinct constraint object does not count as used.
    */
   public boolean isRouteConstraintUsed(PlayerRouteConstraint route){
	   ReentrantLock lock = getLock();
	   lock.lock();
	   try {
		   for(Fleet fleet : fleets.values()){
			   if(fleet.getRouteConstraint() == route){
				   return true;
			   }
		   }	   
	   } finally{
		   lock.unlock();
	   }
	   return false;
   }

   /**
    * This method is not thread safe.
    */
   public void setFactionController(FactionController factionController) {
      this.factionController = factionController;
   }

   /**
    * Wires the faction to the game: initialises the controller, the fleet action and the self
    * relation, builds the toolbar actions, initialises every fleet and agent and binds each fleet
    * to this faction. The player faction also reads its auto-pacify flag from AI slot 54 (default
    * 1, any nonzero value meaning true) and registers the clock and game-state listeners. The
    * pause state is then seeded and the faction registers for faction-manager events. recover
    * needs the context set here, so this must run first.
    */
   public void init(final DiasporaContext context) {
      this.context = context;

      if (factionController != null)
         factionController.init(context);

      dailyFleetAction.init(context);

      RELATION_SELF.init(context, this, this);

      final String iconPlayerPath = "diaspora/icons/dias_flag_blue.png";
      final String iconOtherPath = "diaspora/icons/dias_flag_red.png";
      String iconPath;
      // The player faction gets the blue flag, every other faction the red one.
      if(this == context.getFactionManager().getPlayerFaction()){
        iconPath = iconPlayerPath;
      } else {
        iconPath = iconOtherPath;
      }

      propertiesAction = new ToolAction(IconLoader.getIcon(iconPath), getName()) {

         @Override
         public void actionPerformed(ActionEvent e) {
        	 // The event source, when it is a component, anchors the new window; otherwise the
        	 // window is placed with no parent.
        	 final Component comp = (e.getSource() instanceof Component) ? (Component)e.getSource() : null; 
        	 showInfoFrame(comp, null);
         }
      };

      messagesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_email.png"), "Messages") {

         @Override
         public void actionPerformed(ActionEvent e) {
        	 final Component comp = (e.getSource() instanceof Component) ? (Component)e.getSource() : null; 
        	 showMessageFrame(comp, null);
         }
      };

      // The text "0" is the starting alert count; raiseAlert and retractAlert rewrite it on the
      // event thread.
      alertsAction = new ToolAction("0", IconLoader.getIcon("diaspora/icons/dias_alert_error.png"), "Alerts") {

         @Override
         public void actionPerformed(ActionEvent e) {
        	final Component comp = (e.getSource() instanceof Component) ? (Component)e.getSource() : null; 
            showMessageFrame(comp, "Alerts");
         }
      };

      for (Fleet fleet : fleets.values()) {
         fleet.init(context);
         fleet.setFaction(this);
      }

      for (Agent agent : agents) {
         agent.init(context, this);
      }

      if (playerFaction) {
         autoPacifyAlert = getAIIntegerValue(54, 1) == 0 ? false : true;

         // On each pause or resume the alert sounds are re-evaluated: pausing silences both,
         // resuming restarts them, and when an alert is pending the Alerts tab is shown.
         context.getClock().addClockRateListener(new ClockRateListener() {

            @Override
            public void clockRateChanged() {
               boolean paused = context.getClock().isPaused();
               if (paused != clockPaused) {
                  clockPaused = paused;
                  boolean info = updateAlertAudio();
                  if (info)
                     showMessageFrame(null, "Alerts");
               }
            }
         });

         // When play becomes active and unpaused, pending alerts take priority: they set the clock
         // rate to 1 and open the Alerts tab; otherwise any unread message does the same with the
         // Messages tab.
         context.getGameStatusManager().addGameStateListener(new GameStateListener() {

            @Override
            public void gameStateChanged(GameState newState) {
               if (newState == GameState.ACTIVE && context.getClock().isPaused() == false) {
                  int unreadMessageCount = 0;
                  for (Message message : getMessagesList()) {
                     if (message.isRead() == false)
                        ++unreadMessageCount;
                  }

                  boolean info = updateAlertAudio();
                  if (info) {

                     context.getClockController().setRate(1);
                     Faction.this.showMessageFrame(null, "Alerts");

                  }
                  else if (unreadMessageCount > 0) {
                     context.getClockController().setRate(1);
                     Faction.this.showMessageFrame(null, "Messages");
                  }
               }
            }
         });
      }

      // Seeds the value the clock listener compares against, so its first call acts only on a real
      // change.
      clockPaused = context.getClock().isPaused();

      context.getFactionManager().addFactionManagerListener(this);
   }

   public void showInfoFrame(final Component parent, final String tabTitle) {
       showInfoFrame(parent, tabTitle, null);
   }

   /**
    * Swing components must be touched on the event dispatch thread, so calls from other threads
    * are queued there with invokeLater.
    */
   public void showInfoFrame(final Component parent, final String tabTitle, final Object selectedItem) {
       if(EventQueue.isDispatchThread()){
           showInfoFrameImpl(parent, tabTitle, selectedItem);
       }
       else {
           EventQueue.invokeLater(new Runnable(){
               @Override
               public void run() {
                 showInfoFrameImpl(parent, tabTitle, selectedItem);
               }
           });
       }
   }

   /**
    * Builds fresh panels on every call. The player sees a longer set of management panels, plus AI
    * context panels in wizard mode; other factions get a shorter set, plus the controller's own
    * panel in wizard mode when it offers one.
    */
   private List<InfoPanel> getInfoPanels() {
      List<InfoPanel> panels = new LinkedList<InfoPanel>();

      if (isPlayerFaction()) {
         panels.add(new FactionAssetViewPanel(context, this));
         panels.add(new FactionAgentViewPanel(context, this));
         panels.add(new FactionDesignViewPanel(context, this));
         panels.add(new FactionKnowledgeViewPanel(context, this));
         panels.add(new FactionDiplomacyViewPanel(context, this));
         panels.add(new FactionRouteConstraintsViewPanel(context, this));
         panels.add(new FactionFreightLimitsViewPanel(context, this));
         panels.add(new FactionMarketQuotesViewPanel(context, this));
         panels.add(new FactionVariablesViewPanel(context, this));

         if (context.isWizardMode()) {
            panels.add(new FactionAIContextViewPanel(context, this));
            panels.add(new StorylineAIContextViewPanel(context));
         }
      }
      else {

         panels.add(new FactionAssetViewPanel(context, this));
         panels.add(new FactionAgentViewPanel(context, this));
         panels.add(new FactionDesignViewPanel(context, this));
         panels.add(new FactionKnowledgeViewPanel(context, this));
         panels.add(new FactionDiplomacyViewPanel(context, this));

         if (context.isWizardMode() && factionController != null) {
            InfoPanel panel = factionController.getInfoPanel(context);
            if (panel != null)
               panels.add(panel);
         }
      }

      return panels;
   }

   /**
    * Only one faction window exists: a showing window is raised and switched to the requested tab,
    * while a hidden one is disposed and deregistered before a new one replaces it. The new window
    * always uses the blue flag image.
    */
   private void showInfoFrameImpl(final Component parent, final String tabTitle, final Object selectedItem) {
        if (lastInfoFrame != null) {
            if (lastInfoFrame.isShowing()) {
                lastInfoFrame.toFront();

                if (tabTitle != null)
                    lastInfoFrame.selectTab(tabTitle, selectedItem);
                return;
            }

            lastInfoFrame.setVisible(false);
            lastInfoFrame.dispose();
            context.getFrameManager().deregisterFrame(lastInfoFrame);
        }

      lastInfoFrame = new InfoFrame(getFactionInfoGenerator(), "Faction View", IconLoader.getImage("diaspora/icons/dias_flag_blue.png"));
        lastInfoFrame.setLocationRelativeTo(parent);
        lastInfoFrame.setVisible(true);
        lastInfoFrame.toFront();
        context.getFrameManager().registerFrame(lastInfoFrame);

        if (tabTitle != null)
            lastInfoFrame.selectTab(tabTitle, selectedItem);
    }

   public void showMessageFrame(final Component parent, final String tabTitle) {
       showMessageFrame(parent, tabTitle, null);
   }

   public void showMessageFrame(final Component parent, final String tabTitle, final Object selectedItem) {
       if(EventQueue.isDispatchThread()){
           showMessageFrameImpl(parent, tabTitle, selectedItem);
       }
       else {
           EventQueue.invokeLater(new Runnable(){
               @Override
               public void run() {
                 showMessageFrameImpl(parent, tabTitle, selectedItem);
               }
           });
       }
   }

   /**
    * Built fresh on each call, one panel each for messages, news, demands, bottlenecked factories
    * and alerts.
    */
   private List<InfoPanel> getMessageInfoPanels() {
      List<InfoPanel> panels = new LinkedList<InfoPanel>();

      panels.add(new FactionMessageViewPanel(context, this));
      panels.add(new FactionNewsViewPanel(context, this));
      panels.add(new FactionDemandViewPanel(context, this));
      panels.add(new FactionBottleneckedFactoryViewPanel(context, this));
      panels.add(new FactionAlertViewPanel(context, this));

      return panels;
   }

   /**
    * Only the player faction has a message window, so for others this does nothing; otherwise it
    * raises and switches tab when showing, or replaces the window, as the faction window does.
    */
   private void showMessageFrameImpl(final Component parent, final String tabTitle, final Object selectedItem) {
        if (!isPlayerFaction())
            return;

        if (lastMessageFrame != null) {
            if (lastMessageFrame.isShowing()) {
                lastMessageFrame.toFront();

                if (tabTitle != null)
                    lastMessageFrame.selectTab(tabTitle, selectedItem);
                return;
            }

            lastMessageFrame.setVisible(false);
            lastMessageFrame.dispose();
            context.getFrameManager().deregisterFrame(lastMessageFrame);
        }

      lastMessageFrame = new InfoFrame(getFactionMessageInfoGenerator(), "Message View", IconLoader.getImage("diaspora/icons/dias_email.png"));
        lastMessageFrame.setLocationRelativeTo(parent);
        lastMessageFrame.setVisible(true);
        lastMessageFrame.toFront();
        context.getFrameManager().registerFrame(lastMessageFrame);

        if (tabTitle != null)
            lastMessageFrame.selectTab(tabTitle, selectedItem);
    }

   /**
    * Rebuilds links that saving reduced to UIDs, in order: the bottleneck threshold from AI slot
    * 59, relations whose target UID resolves (others are skipped), demands, messages and news,
    * fleet recovery with both threat sums, agents, variable sets, sightings and the controller.
    * Demands, messages and news go through the Impl methods, so no listener fires and no window
    * opens. It then hooks a knowledge listener that refreshes every fleet, schedules the first
    * relation tick, and shows the newest news item in the galaxy frame.
    */
   public void recover(RecoveryYellowPages yellowPages) {
      bottleneckThreshold = (int) getAIIntegerValue(59, 75L);
      // This snapshot is used to recover the fleets below. The knowledge listener reads the live
      // fleet map instead.
      List<Fleet> fleetsList = getFleets();

      for (Map.Entry<String, FactionRelation> relationEntry : recoveredRelations.entrySet()) {
         String factionUID = relationEntry.getKey();
         FactionRelation factionRelation = relationEntry.getValue();

         Faction targetFaction = yellowPages.getFaction(factionUID);
         if (targetFaction != null) {
	    factionRelation.init(context, this, targetFaction);
            // Stored directly, so getRelationTo finds these in relations and never claims them
            // again.
            relations.put(targetFaction, factionRelation);
         }
      }
      for (RecoveredFactionDemand recoveredDemand : recoveredDemands) {
         FactionDemand demand = recoveredDemand.recover(context, yellowPages);
         if (demand != null) {
            addDemandImpl(demand);
         }
      }

      for (RecoveredMessage message : recoveredMessages) {
         Message message2 = message.recover(context, yellowPages);
         if (message2 != null)
            addMessageImpl(message2);
      }

      for (RecoveredNewsItem recoveredItem : recoveredNews) {
         NewsItem item = recoveredItem.recover(context, yellowPages);
         if (item != null)
            addNewsItemImpl(item);
      }

      // Both sums are rebuilt from scratch here; the first daily tick later replaces them with the
      // fleet action's totals.
      threat = 0.0;
      discoveredThreat = 0.0;
      for (Fleet fleet : fleetsList) {
         fleet.recover(yellowPages);
         threat += fleet.getThreat();
         SolarModel volume = fleet.getSolarModel();
         // Only fleets in systems the player has scanned or monitors add to the discovered threat.
         if (volume != null && (volume.getVolume().isPlayerScanned() || volume.getVolume().isPlayerMonitored()))
            discoveredThreat += fleet.getThreat();
      }

      for (Agent agent : agents) {
         agent.recover(yellowPages);
      }

      globalVariables.recover(yellowPages);
      systemVariables.recover(yellowPages);

      for (Map.Entry<String, String> fleetSystemSighting : recoveredFleetSystemSightings.entrySet()) {
         String fleetAUID = fleetSystemSighting.getKey();
         String systemUID = fleetSystemSighting.getValue();

         Fleet fleet = yellowPages.getFleet(fleetAUID);
         if (fleet == null)
            continue;

         SolarModel systemModel = yellowPages.getSolarModel(systemUID);
         if (systemModel == null)
            continue;

         addFleetSystemSighting(fleet, systemModel);
      }

      if (factionController != null)
         factionController.recover(yellowPages);

      factionKnowledge.addFactionKnowledgeListener(new FactionKnowledgeListener() {

         @Override
         public void factionProficiencyChanged(FactionKnowledge factionKnowledge, Proficiency proficiency, ProficiencyLevel proficientLevel) {
            updateFleets();
         }

         @Override
         public void factionKnowledgeImage(FactionKnowledge factionKnowledge, Map<Proficiency, ProficiencyLevel> skillLevels) {
            updateFleets();
         }

         private void updateFleets() {
            ReentrantLock lock = getLock();
            lock.lock();
            try {
               for (Fleet fleet : fleets.values()) {
                  fleet.updateFactionKnowledge();
               }
            }
            finally {
               lock.unlock();
            }
         }
      });

      // Same boundary arithmetic as relationTicker, so the first tick falls on the next multiple
      // of 0x10000000.
      long nextRun = (context.getClock().getTimeInMillans() & 0xFFFFFFFFF0000000L) + (0x100000000L / 16);
      context.getTaskManager().scheduleAbsolute(relationTicker, nextRun);

      // getLast needs at least one item, hence the size check.
      if (news.size() > 0)
         context.getFrameManager().getGalaxyFrame().updateLatestNews(news.getLast());
   }

   public String getUID() {
      return uid;
   }

   public long getSeed() {
      return seed;
   }

   public String getName() {
      return name;
   }

   /**
    * Ignores a name equal to the current one; otherwise tells listeners and each info generator
    * built so far, so anything watching them sees the new name.
    */
   public void setName(String name) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (this.name.equals(name))
            return;

         this.name = name;

         for (FactionListener factionListener : listeners)
            factionListener.factionNameChanged(this, name);

         if(diplomacyInfoGenerator != null)
             diplomacyInfoGenerator.fireUpdated();

            if(factionInfoGenerator != null)
              factionInfoGenerator.fireUpdated();

            if(factionMessageInfoGenerator != null)
              factionMessageInfoGenerator.fireUpdated();
        }
        finally {
            lock.unlock();
        }
    }

    public Alliance getAlliance() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            return alliance;
        }
        finally {
            lock.unlock();
        }
    }

    public String getAllianceUID() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if(alliance == null)
                return null;
            return alliance.getUID();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Read by the message and faction info generators through isRemoved.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Moves this faction between alliances: it leaves the old one, joins the new one and tells
     * listeners. Passing the current alliance does nothing, and null leaves without joining.
     */
    public void setAlliance(Alliance alliance) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if(this.alliance == alliance)
                return;

            if(this.alliance != null){
                this.alliance.removeMember(this);
            }

            this.alliance = alliance;

            if(alliance != null){
                alliance.addMember(this);
            }

            for(FactionListener listener : listeners)
                listener.factionAllianceUpdated(this, alliance);
        }
        finally {
            lock.unlock();
        }
   }

    /**
     * Records the join time in AI slot 138 before joining; leaveAlliance removes that slot again.
     */
    public void joinAlliance(Alliance alliance){
        ReentrantLock lock = getLock();
        lock.lock();
        try {
          putAIIntegerValue(138, context.getClock().getTimeInMillans());
          setAlliance(alliance);
        }
        finally {
            lock.unlock();
        }
    }

    public void leaveAlliance(){
        ReentrantLock lock = getLock();
        lock.lock();
        try {
          removeAIIntegerValue(138);
          setAlliance(null);
        }
        finally {
            lock.unlock();
        }
   }

   /**
    * Returns a copy, so callers can iterate after the lock is released.
    */
   public ArrayList<Fleet> getFleets() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<Fleet>(fleets.values());
      }
      finally {
         lock.unlock();
      }
   }

   public boolean hasFleets() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return fleets.size() > 0;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * These list and set getters all return fresh copies taken under the lock.
    */
   public ArrayList<Agent> getAgentsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<Agent>(agents);
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<MobileHullDesign> getShipDesignsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<MobileHullDesign>(shipDesigns);
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<StaticHullDesign> getStructureDesignsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<StaticHullDesign>(structureDesigns);
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<FactionAlert> getAlertsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<FactionAlert>(alerts);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Flattens the per-issuer lists in issuer UID order.
    */
   public ArrayList<FactionDemand> getDemandsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         ArrayList<FactionDemand> list = new ArrayList<FactionDemand>();
         for (Map.Entry<Faction, List<FactionDemand>> entry : demands.entrySet())
            list.addAll(entry.getValue());
         return list;
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<Message> getMessagesList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<Message>(messages);
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<NewsItem> getNewsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<NewsItem>(news);
      }
      finally {
         lock.unlock();
      }
   }

   public Set<SolarModel> getOccupiedSystemsSet() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new TreeSet<SolarModel>(occupiedSystems);
      }
      finally {
         lock.unlock();
      }
   }

   public ArrayList<Fleet> getFleetsList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<Fleet>(fleets.values());
      }
      finally {
         lock.unlock();
      }
   }

   public TreeSet<Fleet> getFleetsSet() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new TreeSet<Fleet>(fleets.values());
      }
      finally {
         lock.unlock();
      }
   }

   public TreeSet<Agent> getAgentsSet() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new TreeSet<Agent>(agents);
      }
      finally {
         lock.unlock();
      }
   }

   public TreeSet<MobileHullDesign> getShipDesignsSet() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new TreeSet<MobileHullDesign>(shipDesigns);
      }
      finally {
         lock.unlock();
      }
   }

   public TreeSet<StaticHullDesign> getStructureDesignsSet() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new TreeSet<StaticHullDesign>(structureDesigns);
      }
      finally {
         lock.unlock();
      }
   }

   public boolean isPlayerFaction() {
      return playerFaction;
   }

   /**
    * Listeners hear only of a newly added system, but containment limits are rechecked on every
    * call.
    */
   public void addOccupiedSystem(SolarModel system) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (occupiedSystems.add(system)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionOccupiedSystemAdded(this, system);
         }

         checkContainmentDemands();
      }
      finally {
         lock.unlock();
      }
   }

   public void removeOccupiedSystem(SolarModel system) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (occupiedSystems.remove(system)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionOccupiedSystemRemoved(this, system);
         }

         checkContainmentDemands();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Answers whether occupying a new system would break a containment demand: an already occupied
    * system never does, and a demand is breached when the count already equals its limit. With a
    * limit of 3 and 3 systems held, one more makes 4, which checkContainmentDemands treats as a
    * breach.
    */
   public final boolean occupationWillBreachContainmentDemand(SolarModel system) {
      if (occupiedSystems.contains(system))
         return false;

      int occupied = occupiedSystems.size();

      for (FactionDemand demand : containmentDemands) {
         ContainmentFactionDemandModel containment = (ContainmentFactionDemandModel) demand.getModel();
         if (occupied == containment.getOccupiedSystemLimit())
            return true;
      }

      return false;
   }

   /**
    * Gives each containment demand the current count and removes every one whose limit is
    * exceeded, telling the storyline about those with a positive storyline ID. Breached demands
    * are gathered first because removeDemand also removes them from containmentDemands, which
    * would break this loop over that list.
    */
   private final void checkContainmentDemands() {
      int occupied = occupiedSystems.size();
      if (containmentDemands.size() > 0) {
         List<FactionDemand> breached = new LinkedList<FactionDemand>();

         for (FactionDemand demand : containmentDemands) {
            ContainmentFactionDemandModel containment = (ContainmentFactionDemandModel) demand.getModel();
            containment.setCurrentOccupied(occupied);

            if (occupied > containment.getOccupiedSystemLimit()) {
               breached.add(demand);
               if (demand.getStorylineID() > 0)
                  context.getStoryline().storylineDemandBreached(this, demand);
            }
         }

         for (FactionDemand deletable : breached)
            removeDemand(deletable);
      }
   }

   /**
    * A new UID brings the fleet under the controller's control and tells listeners; a repeated UID
    * replaces the stored fleet without either.
    */
   public void addFleet(Fleet fleet) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (fleets.put(fleet.getUID(), fleet) == null) {
            if (factionController != null)
               factionController.establishControl(fleet);

            for (FactionListener factionListener : listeners)
               factionListener.factionFleetAdded(this, fleet);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns false when no fleet with this UID was held; source is passed on to listeners.
    */
   public boolean removeFleet(Fleet fleet, SolarModel source) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (fleets.remove(fleet.getUID()) == null)
            return false;

         for (FactionListener factionListener : listeners)
            factionListener.factionFleetRemoved(this, fleet, source);
         
         return true;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Listeners hear only of agents not already in the set.
    */
   public void addAgent(Agent agent) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (agents.add(agent)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionAgentAdded(this, agent);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public void removeAgent(Agent agent) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (agents.remove(agent)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionAgentRemoved(this, agent);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Gives the design this faction's knowledge even when it is already in the set; only a new
    * design is indexed and announced.
    */
   public void addShipDesign(MobileHullDesign shipDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         shipDesign.setFactionKnowledge(factionKnowledge);

         if (shipDesigns.add(shipDesign)) {
            this.shipDesignsByUID.put(shipDesign.getUID(), shipDesign);
            for (FactionListener factionListener : listeners)
               factionListener.factionShipDesignAdded(this, shipDesign);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Refreshes the design's knowledge and announces the change; it does not check that the design
    * belongs to this faction.
    */
   public void updateShipDesign(MobileHullDesign shipDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         shipDesign.setFactionKnowledge(factionKnowledge);

         for (FactionListener factionListener : listeners)
            factionListener.factionShipDesignUpdated(this, shipDesign);
      }
      finally {
         lock.unlock();
      }
   }

   public MobileHullDesign getShipDesign(String uid) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return this.shipDesignsByUID.get(uid);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Removes from the UID index only when the design was in the set.
    */
   public void removeShipDesign(MobileHullDesign shipDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (shipDesigns.remove(shipDesign)) {
            this.shipDesignsByUID.remove(shipDesign.getUID());
            for (FactionListener factionListener : listeners)
               factionListener.factionShipDesignRemoved(this, shipDesign);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public void addStructureDesign(StaticHullDesign structureDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         structureDesign.setFactionKnowledge(factionKnowledge);

         if (structureDesigns.add(structureDesign)) {
            this.structureDesignsByUID.put(structureDesign.getUID(), structureDesign);
            for (FactionListener factionListener : listeners)
               factionListener.factionStructureDesignAdded(this, structureDesign);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public void updateStructureDesign(StaticHullDesign structureDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         structureDesign.setFactionKnowledge(factionKnowledge);

         for (FactionListener factionListener : listeners)
            factionListener.factionStructureDesignUpdated(this, structureDesign);
      }
      finally {
         lock.unlock();
      }
   }

   public StaticHullDesign getStructureDesign(String uid) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return this.structureDesignsByUID.get(uid);
      }
      finally {
         lock.unlock();
      }
   }

   public void removeStructureDesign(StaticHullDesign structureDesign) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (structureDesigns.remove(structureDesign)) {
            this.structureDesignsByUID.remove(structureDesign.getUID());
            for (FactionListener factionListener : listeners)
               factionListener.factionStructureDesignRemoved(this, structureDesign);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Sends the new listener a full image of fleets, agents, designs, occupied systems, demands,
    * messages, pending legislation and news under the same lock hold, so no change can slip
    * between the image and the later events.
    */
   public void addFactionListener(FactionListener factionListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         listeners.add(factionListener);

         factionListener.factionFleetImage(this, getFleetsList());
         factionListener.factionAgentImage(this, getAgentsList());
         factionListener.factionShipDesignImage(this, getShipDesignsList());
         factionListener.factionStructureDesignImage(this, getStructureDesignsList());
         factionListener.factionOccupiedSystemImage(this, getOccupiedSystemsSet());
         factionListener.factionDemandImage(this, getDemandsList());
         factionListener.factionMessageImage(this, getMessagesList());
         factionListener.factionPendingLegislationImage(this, getPendingLegislation());
         factionListener.factionNewsImage(this, getNewsList());
      }
      finally {
         lock.unlock();
      }
   }

   public void removeFactionListener(FactionListener factionListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         listeners.remove(factionListener);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * The new listener first receives every current alert.
    */
   public void addFactionAlertListener(FactionAlertListener factionAlertListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         alertListeners.add(factionAlertListener);

         factionAlertListener.factionAlertImage(this, getAlertsList());
      }
      finally {
         lock.unlock();
      }
   }

   public void removeFactionAlertListener(FactionAlertListener factionAlertListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         alertListeners.remove(factionAlertListener);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Every faction shares this one program-wide lock, so holding it also excludes other factions
    * and any other code that takes BigLock.
    */
   private ReentrantLock getLock() {
      return BigLock.getLock();
   }

   /**
    * Needs init to have built the actions; factions other than the player get only the properties
    * action.
    */
   public ToolAction[] getActions() {
      if (isPlayerFaction())
         return new ToolAction[] { propertiesAction, messagesAction, alertsAction };

      return new ToolAction[] { propertiesAction };
   }

   public FactionController getFactionController() {
      return factionController;
   }

   /**
    * Sums the volume of every fleet.
    */
   public double getAssetVolume() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         double assetVolume = 0;
         for (Fleet fleet : fleets.values()) {
            assetVolume += fleet.getVolume();
         }
         return assetVolume;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * The get and set context methods hand over the live maps; the lock covers only the field
    * access, so changes made later through a returned map are not covered by it.
    */
   public final Map<Integer, String> getAIStringContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringContext;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Adopts the caller's map itself rather than copying it.
    */
   public final void setAIStringContext(Map<Integer, String> aiStringContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiStringContext = aiStringContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<Integer, Long> getAIIntegerContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final void setAIIntegerContext(Map<Integer, Long> aiIntegerContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiIntegerContext = aiIntegerContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<Integer, Set<String>> getAIStringSetContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringSetContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final void setAIStringSetContext(Map<Integer, Set<String>> aiStringSetContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiStringSetContext = aiStringSetContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<Integer, Map<String, Long>> getAIIntegerMapContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerMapContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final void setAIIntegerMapContext(Map<Integer, Map<String, Long>> aiIntegerMapContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiIntegerMapContext = aiIntegerMapContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<Integer, List<Long>> getAIIntegerListContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerListContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final void setAIIntegerListContext(Map<Integer, List<Long>> aiIntegerListContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiIntegerListContext = aiIntegerListContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<Integer, List<Double>> getAIDoubleListContext() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiDoubleListContext;
      }
      finally {
         lock.unlock();
      }
   }

   public final void setAIDoubleListContext(Map<Integer, List<Double>> aiDoubleListContext) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         this.aiDoubleListContext = aiDoubleListContext;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns the previous value, or null when the slot was empty.
    */
   public final String getAndPutAIStringValue(int index, String value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   public final void putAIStringValue(int index, String value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         aiStringContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   public final String getAIStringValue(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringContext.get(index);
      }
      finally {
         lock.unlock();
      }
   }

   public final String removeAIStringValue(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   public final Long getAndPutAIIntegerValue(int index, Long value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   public final void putAIIntegerValue(int index, long value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         aiIntegerContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * A missing slot counts as 0, so a first increment of 5 stores 5.
    */
   public final void incAIIntegerValue(int index, long increment) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         long old = aiIntegerContext.getOrDefault(index, 0L);
         aiIntegerContext.put(index, old + increment);
      }
      finally {
         lock.unlock();
      }
   }

   public final Long getAIIntegerValue(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerContext.get(index);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns 0 when the slot was empty, so an empty slot and a stored 0 look the same to the
    * caller.
    */
   public final long getAndSetAIIntegerValue(int index, long value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Long previous = aiIntegerContext.put(index, value);
         return previous == null ? 0 : previous;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * A slot holding 7 with an increment of 3 stores and returns 10; an empty slot with the same
    * increment gives 3.
    */
   public final long incAndGetAIIntegerValue(int index, long increment) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         long old = aiIntegerContext.getOrDefault(index, 0L);
         old += increment;
         aiIntegerContext.put(index, old);
         return old;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns def when the slot is empty; recover uses this with 75 for the bottleneck threshold.
    */
   public final long getAIIntegerValue(int index, long def) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Long value = aiIntegerContext.get(index);
         return value == null ? def : value;
      }
      finally {
         lock.unlock();
      }
   }

   public final Long removeAIIntegerValue(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   public final void putAIIntegerList(int index, List<Long> value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         aiIntegerListContext.put(index, value);

      }
      finally {
         lock.unlock();
      }
   }

   /**
    * An absent slot yields a new empty list that is not stored, so adding to it keeps nothing
    * unless the list is passed back with putAIIntegerList; a present slot yields the live list.
    */
   public final List<Long> getAIIntegerList(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         List<Long> listResult = aiIntegerListContext.get(index);
         return listResult != null ? listResult : new LinkedList<Long>();
      }
      finally {
         lock.unlock();
      }
   }

   public final List<Long> removeAIIntegerList(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerListContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   public final void putAIDoubleList(int index, List<Double> value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         aiDoubleListContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Same rule as getAIIntegerList: an empty result for a missing slot is not stored.
    */
   public final List<Double> getAIDoubleList(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         List<Double> listResult = aiDoubleListContext.get(index);
         return listResult != null ? listResult : new LinkedList<Double>();
      }
      finally {
         lock.unlock();
      }
   }

   public final List<Double> removeAIDoubleList(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiDoubleListContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Creates the slot's TreeSet on first use; returns false when the value was already present.
    */
   public final boolean addAIStringSetValue(int index, String value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Set<String> stringSet = aiStringSetContext.get(index);
         if (stringSet == null) {
            stringSet = new TreeSet<String>();
            aiStringSetContext.put(index, stringSet);
         }

         return stringSet.add(value);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * An absent slot yields an unstored empty set; a present one yields the live set.
    */
   public final Set<String> getAIStringSetValues(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Set<String> setResult = aiStringSetContext.get(index);
         return setResult != null ? setResult : new TreeSet<String>();
      }
      finally {
         lock.unlock();
      }
   }

   public final void putAIStringSet(int index, Set<String> value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         aiStringSetContext.put(index, value);
      }
      finally {
         lock.unlock();
      }
   }

   public final Set<String> removeAIStringSet(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiStringSetContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns false both when the slot is missing and when the value was not in it.
    */
   public final boolean removeAIStringSetValue(int index, String value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Set<String> set = aiStringSetContext.get(index);
         if (set == null)
            return false;

         return set.remove(value);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Creates the slot's TreeMap on first use and returns the key's previous value, or null.
    */
   public final Long addAIIntegerMapValue(int index, String key, Long value) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<String, Long> map = aiIntegerMapContext.get(index);
         if (map == null) {
            map = new TreeMap<String, Long>();
            aiIntegerMapContext.put(index, map);
         }
         return map.put(key, value);
      }
      finally {
         lock.unlock();
      }
   }

   public final Long getAIIntegerMapValue(int index, String key) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<String, Long> map = aiIntegerMapContext.get(index);
         if (map == null)
            return null;

         return map.get(key);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Falls back to the default when either the slot or the key is missing.
    */
   public final long getOrDefaultAIIntegerMapValue(int index, String key, long defaultValue) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<String, Long> map = aiIntegerMapContext.get(index);
         if (map == null)
            return defaultValue;

         return map.getOrDefault(key, defaultValue);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * An absent slot yields an unstored empty map; a present one yields the live map.
    */
   public final Map<String, Long> getAIIntegerMap(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<String, Long> mapResult = aiIntegerMapContext.get(index);
         return mapResult != null ? mapResult : new TreeMap<String, Long>();
      }
      finally {
         lock.unlock();
      }
   }

   public final Map<String, Long> removeAIIntegerMap(int index) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return aiIntegerMapContext.remove(index);
      }
      finally {
         lock.unlock();
      }
   }

   public final void removeAIIntegerMapKey(int index, String key) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<String, Long> map = aiIntegerMapContext.get(index);
         if (map != null)
            map.remove(key);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Iterates over a copy of the fleets, so the action can add or remove fleets without disturbing
    * the loop.
    */
   public final void apply(FactionFleetAction action) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         List<Fleet> fleetCopy = new LinkedList<Fleet>(fleets.values());
         for (Fleet fleet : fleetCopy)
            action.apply(fleet);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Re-opens an alert: marks it unpacified and sets the clock rate to 1. For the player in
    * active, unpaused play it refreshes the sounds and opens the Alerts tab; with auto-pacify on,
    * the alert is pacified again ALERT_TIME_MS later.
    */
   public void escalateAlert(final FactionAlert alert) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         alert.setPacified(false);
         context.getClockController().setRate(1);

         if (playerFaction && context.getGameStatusManager().getGameState() == GameState.ACTIVE && context.getClock().isPaused() == false) {
            updateAlertAudio();
            showMessageFrame(null, "Alerts");
         }

         if (autoPacifyAlert) {
            Runnable pacifier = new Runnable() {

               @Override
               public void run() {
                  pacifyAlert(alert);
               }
            };

            context.getTaskManager().scheduleReal(pacifier, ALERT_TIME_MS);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Records a new alert stamped with the game clock, updates the count on the alerts button and
    * tells alert listeners. In the player's active, unpaused play the sounds are refreshed and
    * only a WARNING opens the Alerts tab. With auto-pacify on, the alert is pacified ALERT_TIME_MS
    * later.
    */
   public FactionAlert raiseAlert(FactionAlertLevel level, FactionAlertType type, String message, Fleet fleet, SolarModel solarModel) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         final FactionAlert alert = new FactionAlert(context.getClock().getTimeInMillans(), level, type, message, fleet, solarModel);
         alerts.add(alert);

         SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
               // Reads the count when this runs on the event thread, so the button shows the size
               // at that moment, not at the time of the call.
               alertsAction.setName(Integer.toString(alerts.size()));
            }
         });

         for (FactionAlertListener factionAlertListener : alertListeners)
            factionAlertListener.factionAlertAdded(this, alert);

         if (playerFaction && context.getGameStatusManager().getGameState() == GameState.ACTIVE && context.getClock().isPaused() == false) {
            updateAlertAudio();
            if(level == FactionAlertLevel.WARNING)
              showMessageFrame(null, "Alerts");
         }

         if (autoPacifyAlert) {
            Runnable pacifier = new Runnable() {

               @Override
               public void run() {
                  pacifyAlert(alert);
               }
            };

            context.getTaskManager().scheduleReal(pacifier, ALERT_TIME_MS);
         }

         return alert;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Chooses which sound plays and returns true when the player should be shown alerts. While
    * paused both sounds stop and it returns false. Otherwise it walks the alerts in order: each
    * unpacified INFO alert is pacified and marks info, and the first unpacified WARNING starts the
    * alert sound, sets the clock rate to 1 once per episode and returns true at once, leaving
    * later alerts untouched.
    */
   private boolean updateAlertAudio() {
      if (playerFaction == false)
         return false;

      if (context.getClock().isPaused()) {
         DiasporaAudioClip alertClip = context.getAudioManager().getClip(SOUND_ALERT.getClipName());
         if(alertClip != null)
            context.getAudioManager().getPlayer(alertClip).remove(SOUND_ALERT);
         DiasporaAudioClip infoClip = context.getAudioManager().getClip(SOUND_INFO.getClipName());
         if(infoClip != null)
            context.getAudioManager().getPlayer(infoClip).remove(SOUND_INFO);

         return false;
      }

      boolean info = false;
      for (FactionAlert alert : alerts) {
         if (alert.isPacified())
            continue;

         switch (alert.getLevel()) {
            case INFO :
               alert.setPacified(true);
               info = true;
               break;
            case WARNING :
               if (alerting == false) {
                  context.getClockController().setRate(1);
                  alerting = true;
               }

               DiasporaAudioClip alertClip = context.getAudioManager().getClip(SOUND_ALERT.getClipName());
               if(alertClip != null)
                  context.getAudioManager().getPlayer(alertClip).add(SOUND_ALERT);

               return true;
            default :
               break;
         }
      }

      // No warning is left, so the episode ends and the next warning will set the clock rate
      // again; the info sound plays only if an INFO alert was found in this pass.
      alerting = false;
      DiasporaAudioClip alertClip = context.getAudioManager().getClip(SOUND_ALERT.getClipName());
      if(alertClip != null)
         context.getAudioManager().getPlayer(alertClip).remove(SOUND_ALERT);
      DiasporaAudioClip infoClip = context.getAudioManager().getClip(SOUND_INFO.getClipName());
      if(infoClip != null){
         if(info)
            context.getAudioManager().getPlayer(infoClip).add(SOUND_INFO);
         else
            context.getAudioManager().getPlayer(infoClip).remove(SOUND_INFO);
      }
      return info;
   }

   public boolean hasAlert(FactionAlert alert) {
      if (alert == null)
         return false;

      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return alerts.contains(alert);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Removes the alert, updates the button count, tells listeners and re-evaluates sounds;
    * listeners are told even when the alert was not held.
    */
   public void retractAlert(FactionAlert alert) {
      if (alert == null)
         return;

      ReentrantLock lock = getLock();
      lock.lock();
      try {
         alerts.remove(alert);

         SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
               alertsAction.setName(Integer.toString(alerts.size()));
            }
         });

         for (FactionAlertListener factionAlertListener : alertListeners)
            factionAlertListener.factionAlertRemoved(this, alert);

         if (playerFaction)
            updateAlertAudio();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Marks the alert handled and, for the player, recomputes sounds, so the last warning going
    * quiet stops the alert sound.
    */
   public void pacifyAlert(FactionAlert alert) {
      if (alert == null)
         return;

      ReentrantLock lock = getLock();
      lock.lock();
      try {
         alert.setPacified(true);

         if (playerFaction)
            updateAlertAudio();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Keyed by issuing faction, then by freight type; no lock is taken.
    */
   public FactionDemand getTributeDemand(Faction faction, FreightType freightType) {
      Map<FreightType, FactionDemand> factionMap = tributeDemands.get(faction);
      if (factionMap == null)
         return null;

      return factionMap.get(freightType);
   }

   /**
    * Returns an immutable empty map when there are none, the live map otherwise.
    */
   public Map<FreightType, FactionDemand> getTributeDemands(Faction faction) {
      Map<FreightType, FactionDemand> factionMap = tributeDemands.get(faction);
      if (factionMap == null)
         return Collections.emptyMap();

      return factionMap;
   }

   /**
    * Returns an immutable empty list when the faction has issued no demands, the live list
    * otherwise.
    */
   public List<FactionDemand> getFactionDemands(Faction faction) {
      List<FactionDemand> factionDemands = demands.get(faction);
      if (factionDemands == null)
         factionDemands = Collections.emptyList();

      return factionDemands;
   }

   /**
    * Files a demand without notifying listeners: under its issuer, on the encroached system for
    * Encroachment, in containmentDemands for Containment, and by freight type for Tribute. When
    * this is the player faction, the issuer's controller is also told.
    */
   private void addDemandImpl(FactionDemand demand) {
      List<FactionDemand> factionDemands = demands.get(demand.getFaction());
      if (factionDemands == null) {
         factionDemands = new LinkedList<FactionDemand>();
         demands.put(demand.getFaction(), factionDemands);
      }
      factionDemands.add(demand);

      if (demand.getType() == FactionDemandType.Encroachment) {
         SolarModel encroachedSystem = demand.getReferenceSolarModel();
         if (encroachedSystem != null)
            encroachedSystem.addDemand(demand);
      }

      if (demand.getType() == FactionDemandType.Containment) {
         containmentDemands.add(demand);

         // The containment check is queued on the task manager rather than run here, so it happens
         // after this call has returned.
         context.getTaskManager().execute(new Runnable() {

            @Override
            public void run() {
               checkContainmentDemands();
            }
         });
      }

      if (demand.getType() == FactionDemandType.Tribute) {
         TributeFactionDemandModel tribute = (TributeFactionDemandModel) demand.getModel();

         Map<FreightType, FactionDemand> factionTributes = tributeDemands.get(demand.getFaction());
         if (factionTributes == null) {
            factionTributes = new EnumMap<FreightType, FactionDemand>(FreightType.class);
            tributeDemands.put(demand.getFaction(), factionTributes);
         }

         factionTributes.put(tribute.getFreightType(), demand);
      }

      FactionController faction = demand.getFaction().getFactionController();
      if (playerFaction && faction != null)
         faction.playerDemandAdded(demand);
   }

   /**
    * Files the demand and tells listeners; for the player in active play it sets the clock rate to
    * 1 and opens the Demands tab, and unlike alerts this happens even while paused.
    */
   public void addDemand(FactionDemand demand) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         addDemandImpl(demand);

         for (FactionListener factionListener : listeners)
            factionListener.factionDemandAdded(this, demand);

         if (playerFaction && context.getGameStatusManager().getGameState() == GameState.ACTIVE) {
            context.getClockController().setRate(1);
            showMessageFrame(null, "Demands");
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Listeners are told only when the demand was in its issuer's list, but the system, containment
    * and tribute entries are cleared and the issuer's controller is told either way.
    */
   public void removeDemand(FactionDemand demand) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         List<FactionDemand> factionDemands = demands.get(demand.getFaction());
         if (factionDemands != null && factionDemands.remove(demand)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionDemandRemoved(this, demand);
         }

         if (demand.getType() == FactionDemandType.Encroachment) {
            SolarModel encroachedSystem = demand.getReferenceSolarModel();
            if (encroachedSystem != null)
               encroachedSystem.removeDemand(demand);
         }

         if (demand.getType() == FactionDemandType.Containment) {
            containmentDemands.remove(demand);
         }

         if (demand.getType() == FactionDemandType.Tribute) {
            TributeFactionDemandModel tribute = (TributeFactionDemandModel) demand.getModel();

            Map<FreightType, FactionDemand> factionTributes = tributeDemands.get(demand.getFaction());
            if (factionTributes != null)
               factionTributes.remove(tribute.getFreightType());
         }

         FactionController faction = demand.getFaction().getFactionController();
         if (playerFaction && faction != null)
            faction.playerDemandRemoved(demand);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Urgent messages also set the clock rate to 1; in the player's active play every new message
    * opens the Messages tab.
    */
   public void addMessage(Message message) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         addMessageImpl(message);

         for (FactionListener factionListener : listeners)
            factionListener.factionMessageAdded(this, message);

         if (playerFaction && context.getGameStatusManager().getGameState() == GameState.ACTIVE) {
            if (message.isUrgent())
               context.getClockController().setRate(1);
            showMessageFrame(null, "Messages");
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Used by recover as well, so restored messages fire no listener and open no window.
    */
   private void addMessageImpl(Message message) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         messages.add(message);
      }
      finally {
         lock.unlock();
      }
   }

   public void removeMessage(Message message) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (messages.remove(message)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionMessageRemoved(this, message);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Also pushes the item to the galaxy frame's latest-news display for whichever faction receives
    * it; only urgent items in the player's active play set the clock rate to 1 and open the News
    * tab on that item.
    */
   public void addNewsItem(NewsItem newsItem) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         addNewsItemImpl(newsItem);

         for (FactionListener factionListener : listeners)
            factionListener.factionNewsItemAdded(this, newsItem);

         context.getFrameManager().getGalaxyFrame().updateLatestNews(newsItem);

         if (newsItem.isUrgent() && playerFaction && context.getGameStatusManager().getGameState() == GameState.ACTIVE) {
            context.getClockController().setRate(1);
            showMessageFrame(null, "News", newsItem);
         }
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Used by recover as well, so restored news fires no listener.
    */
   private void addNewsItemImpl(NewsItem newsItem) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         news.add(newsItem);
      }
      finally {
         lock.unlock();
      }
   }

   public void removeNewsItem(NewsItem newsItem) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (news.remove(newsItem)) {
            for (FactionListener factionListener : listeners)
               factionListener.factionNewsItemRemoved(this, newsItem);
         }
      }
      finally {
         lock.unlock();
      }
   }

   public FactionKnowledge getFactionKnowledge() {
      return factionKnowledge;
   }

   public FactionVariableDefinitionSet getFactionVariableDefinitions() {
      return variableDefinitions;
   }

   public FactionGlobalVariableSet getFactionGlobalVariables() {
      return globalVariables;
   }

   public FactionSystemVariableSet getFactionSystemVariables() {
      return systemVariables;
   }

   /**
    * hashCode, compareTo and equals all use the UID, so sorted maps and hash sets keyed by Faction
    * agree on which factions are the same.
    */
   @Override
   public int hashCode() {
      return uid.hashCode();
   }

   @Override
   public int compareTo(Faction other) {
      if (this == other)
         return 0;
      return uid.compareTo(other.uid);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other)
         return true;

      if (other instanceof Faction) {
         Faction o = (Faction) other;
         return this.uid.equals(o.uid);
      }

      return false;
   }

   /**
    * Built on the first call and bound to the faction passed then; later calls return that same
    * generator whatever faction they pass.
    */
   public InfoGenerator getDiplomacyInfoGenerator(Faction other) {
      if(diplomacyInfoGenerator != null)
          return diplomacyInfoGenerator;
      diplomacyInfoGenerator = new DiplomacyInfoGenerator(this, other);
      return diplomacyInfoGenerator;
   }

   /**
    * Built once and reused, so setName can tell it when the name changes.
    */
   public InfoGenerator getFactionInfoGenerator() {
      if(factionInfoGenerator != null)
          return factionInfoGenerator;
      factionInfoGenerator = new FactionInfoGenerator(this);
      return factionInfoGenerator;
   }

   public InfoGenerator getFactionMessageInfoGenerator() {
      if(factionMessageInfoGenerator != null)
          return factionMessageInfoGenerator;
      factionMessageInfoGenerator = new FactionMessageInfoGenerator(this);
      return factionMessageInfoGenerator;
   }

   /**
    * Feeds a window with this faction's diplomatic panels as seen from other; its name cannot be
    * edited and it never reports removal.
    */
   private static final class DiplomacyInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
      private final Faction	faction;
      private final Faction	other;

      public DiplomacyInfoGenerator(Faction faction, Faction other) {
         this.faction = faction;
         this.other = other;
      }

      @Override
      public Object getSource() {
         return faction;
      }

      @Override
      public List<InfoPanel> getPanels() {
         return faction.getDiplomaticInfoPanels(other);
      }

      @Override
      public String getName() {
         return faction.getName();
      }

      @Override
      public boolean isRemoved() {
         return false;
      }

      @Override
      public void setName(String name) {
      }

      @Override
      public String getParentName() {
         return null;
      }

      @Override
      public boolean isNameEditable() {
         return false;
      }

      @Override
      public void showParent() {
      }

   }

   /**
    * Feeds the message window; its name can be edited, which renames the faction, and it reports
    * removal once the faction is destroyed.
    */
   private static final class FactionMessageInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
      private final Faction	faction;

      public FactionMessageInfoGenerator(Faction faction) {
         this.faction = faction;
      }

      @Override
      public Object getSource() {
         return faction;
      }

      @Override
      public List<InfoPanel> getPanels() {
         return faction.getMessageInfoPanels();
      }

      @Override
      public String getName() {
         return faction.getName();
      }

      @Override
      public boolean isRemoved() {
         return faction.destroyed;
      }

      @Override
      public void setName(String name) {
         faction.setName(name);
      }

      @Override
      public boolean isNameEditable() {
         return true;
      }

      @Override
      public String getParentName() {
         return null;
      }

      @Override
      public void showParent() {
      }
   }

   /**
    * Feeds the faction window in the same way, using the faction's general panels.
    */
   private static final class FactionInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
      private final Faction	faction;

      public FactionInfoGenerator(Faction faction) {
         this.faction = faction;
      }

      @Override
      public Object getSource() {
         return faction;
      }

      @Override
      public List<InfoPanel> getPanels() {
         return faction.getInfoPanels();
      }

      @Override
      public String getName() {
         return faction.getName();
      }

      @Override
      public boolean isRemoved() {
         return faction.destroyed;
      }

      @Override
      public void setName(String name) {
         faction.setName(name);
      }

      @Override
      public boolean isNameEditable() {
         return true;
      }

      @Override
      public String getParentName() {
         return null;
      }

      @Override
      public void showParent() {
      }
   }

   // Panels are created once and reused by later calls
   private List<InfoPanel> getDiplomaticInfoPanels(Faction other) {
      // Each cached panel keeps the other faction it was first built with, so later calls show
      // panels for that first faction.
      List<InfoPanel> panels = new LinkedList<InfoPanel>();

      if (relationsViewPanel == null)
         relationsViewPanel = new FactionDiplomaticRelationsViewPanel(context, this, other);
      panels.add(relationsViewPanel);

      if (treatiesViewPanel == null)
         treatiesViewPanel = new FactionDiplomaticTreatiesViewPanel(context, this, other);
      panels.add(treatiesViewPanel);

      if (governmentViewPanel == null)
         governmentViewPanel = new FactionGovernmentViewPanel(context, this, other);
      panels.add(governmentViewPanel);

      if (relatedNewsViewPanel == null)
         relatedNewsViewPanel = new FactionRelatedNewsViewPanel(context, this);
      panels.add(relatedNewsViewPanel);

      if (occupiedSystemsViewPanel == null)
         occupiedSystemsViewPanel = new FactionOccupiedSystemsViewPanel(context, this);
      panels.add(occupiedSystemsViewPanel);

      if (visibleFleetsViewPanel == null)
         visibleFleetsViewPanel = new FactionVisibleFleetsViewPanel(context, this);
      panels.add(visibleFleetsViewPanel);

      return panels;
   }

   /**
    * The player faction sums inhabitants, while AI factions sum accommodation.
    */
   public double getPopulation() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         double population = 0;
         if (isPlayerFaction()) {
            for (Fleet fleet : fleets.values())
               population += fleet.getTotalInhabitants();
         }
         else {
            for (Fleet fleet : fleets.values())
               population += fleet.getTotalAccommodation();
         }

         return population;
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Runs one day for this faction on the task manager: the controller's daily tick, then the
    * fleet action is reset by prepare and applied to every fleet, and its totals become threat and
    * discovered threat. prepare must come first because it clears the previous day's sums.
    */
   private final class DailyTicker implements Runnable {
      private double playerAssetVolume = 0;

      public void setPlayerAssetVolume(double assetVolume) {
         this.playerAssetVolume = assetVolume;
      }

      @Override
      public void run() {
         ReentrantLock lock = getLock();
         lock.lock();
         try {
            if (factionController != null)
               factionController.dailyTick(playerAssetVolume);

            dailyFleetAction.prepare();
            apply(dailyFleetAction);
            threat = dailyFleetAction.getThreat();
            discoveredThreat = dailyFleetAction.getDiscoveredThreat();

            // For the player, the day's cultural output is added to AI slot 144 of every other
            // faction whose relation to the player has an active cultural-exchange treaty.
            if (isPlayerFaction()) {
               long culturalImpact = dailyFleetAction.getCulturalOutput();
               for (Faction faction : context.getFactionManager().getFactions()) {
				 if (faction == Faction.this)
                     continue;

                 FactionRelation relation = faction.getRelationTo(Faction.this);
                 if(relation.isActiveTreaty(TreatyType.CulturalExchange))
                     faction.incAIIntegerValue(144, culturalImpact);
			   }
            }
         }
         finally {
            lock.unlock();
         }
      }

      @Override
      public String toString() {
         return getName() + " dailyTicker";
      }
   }

   /**
    * Queues the tick on the task manager rather than running it on the caller's thread; the asset
    * volume is passed on to the controller's daily tick.
    */
   public void dailyTick(double assetVolume) {
      dailyTicker.setPlayerAssetVolume(assetVolume);
      context.getTaskManager().execute(dailyTicker);
   }

   /**
    * Only AI factions have a controller by default, so for the player this usually does nothing.
    */
   public void yearlyTick() {
      if (factionController != null)
         factionController.yearlyTick();
   }

   /**
    * Per-fleet daily work chosen in the constructor: init once, prepare before each day's pass,
    * apply for each fleet, then read the totals.
    */
   private interface DailyFactionFleetAction extends FactionFleetAction {
      public void init(DiasporaContext context);

      public void prepare();

      /**
       * Returns zero until <em>apply(Fleet)</em> has been called.
       */
      public double getThreat();

      public double getDiscoveredThreat();

      public long getCulturalOutput();
   }

   /**
    * Used for abandoned factions: does nothing and reports zero for every total.
    */
   private static final class AbandonedDailyFactionFleetAction implements DailyFactionFleetAction {

      @Override
      public void apply(Fleet fleet) {
      }

      @Override
      public void init(DiasporaContext context) {
      }

      @Override
      public void prepare() {
      }

      @Override
      public double getThreat() {
         return 0;
      }

      @Override
      public double getDiscoveredThreat() {
         return 0;
      }

      @Override
      public long getCulturalOutput() {
         return 0;
      }
   }

   /**
    * AI daily pass: a viable faction repairs its fleets, while a non-viable one lets them decay.
    * It also totals threat, discovered threat and the largest single mobile fleet threat.
    */
   private static final class AIDailyFactionFleetAction implements DailyFactionFleetAction {
      private final Faction			faction;
      private final FactionController	factionController;
      private DiasporaContext	context;
      private boolean					factionViable	= false;
      private double					threat			= 0.0;
      private double					discoveredThreat= 0.0;
      private long					maxMobileThreat	= 0;

      public AIDailyFactionFleetAction(Faction faction, FactionController factionController) {
         this.faction = faction;
         this.factionController = factionController;
      }

      @Override
      public void init(DiasporaContext context) {
         this.context = context;
      }

      @Override
      public void prepare() {
         // Saves the previous day's largest mobile threat to AI slot 50 before resetting it, so
         // the slot holds a full day's peak.
         faction.putAIIntegerValue(50, maxMobileThreat);
         factionViable = factionController.isFactionViable();
         threat = 0.0;
         discoveredThreat = 0.0;
         maxMobileThreat = 0;
      }

      @Override
      public void apply(Fleet fleet) {
         fleet.decTracked();

         if (factionViable)
            fleet.repairAI();
         else
         {
            for (FleetMember member : fleet.getConstituents()) {
               // nextInt(100) < 5 is true for 0 to 4, so each member has a 5 in 100 chance of
               // damage on a given day.
               if (context.getRandomizer().nextInt(100) < 5) {
                  // TODO Magic number!
                  double percent = 0.01;
                  // Damage is 1% of the member's volume split over 50 hits of at least 1 each:
                  // volume 10,000 gives 100 in hits of 2, while volume 1,000 gives hits of 0.2,
                  // cut to 0 and raised to 1, so 50 in all.
                  long totalDamage = (long) (member.getVolume() * percent);

                  // TODO Magic number!
                  int damageRounds = 50;
                  for (int i = 0; i < damageRounds; ++i) {
                     long damage = (long) (totalDamage / (double) damageRounds);
                     member.receiveDamage(Math.max(1, damage));
                  }
               }
            }

            // A fleet left with no members is destroyed; otherwise its capabilities are recomputed
            // after the damage.
            if (fleet.getNumberOfMembers() == 0)
               fleet.destroy();
            else
               fleet.updateFleetCapabilities();
         }

         // Only mobile fleets count towards the peak, which is the largest single fleet, not a
         // sum.
         if (fleet.isMobile()) {
            long currentMobileThreat = (long) fleet.getThreat();
            if (currentMobileThreat > maxMobileThreat)
               maxMobileThreat = currentMobileThreat;
         }

         threat += fleet.getThreat();

         SolarModel volume = fleet.getSolarModel();
         if (volume != null && (volume.getVolume().isPlayerScanned() || volume.getVolume().isPlayerMonitored()))
        	 discoveredThreat += fleet.getThreat();
      }

      @Override
      public double getThreat() {
         return threat;
      }

      @Override
      public double getDiscoveredThreat() {
         return discoveredThreat;
      }

      @Override
      public long getCulturalOutput(){
         return 0;
      }
   }

   /**
    * Player daily pass: ticks each fleet, totals threat and cultural output (cultural factor times
    * inhabitants), and raises the stored peak mobile threat in AI slot 50 whenever a fleet beats
    * it, so the peak only ever grows.
    */
   private static final class PlayerDailyFactionFleetAction implements DailyFactionFleetAction {
      private final Faction	faction;
      private double			threat						= 0.0;
      private long				culturalOutput				= 0;
      private long				peakMobileThreat			= 0;

      public PlayerDailyFactionFleetAction(Faction faction) {
         this.faction = faction;
      }

      @Override
      public void init(DiasporaContext context) {
      }

      @Override
      public void prepare() {
         threat = 0;
         culturalOutput = 0;
         // Loaded from slot 50 while still zero, so a restored game continues from the saved peak.
         if (peakMobileThreat == 0)
            peakMobileThreat = faction.getAIIntegerValue(50, 0L);
      }

      @Override
      public void apply(Fleet fleet) {
         long mobileThreat = 0;
         fleet.playerDailyTick();

         if (fleet.isMobile()) {
            mobileThreat = (long) fleet.getThreat();

            if (mobileThreat > peakMobileThreat) {
               peakMobileThreat = mobileThreat;
               faction.putAIIntegerValue(50, mobileThreat);
            }
         }

         threat += fleet.getThreat();
         culturalOutput += fleet.getCulturalFactor() * fleet.getTotalInhabitants();
      }

      @Override
      public double getThreat() {
         return threat;
      }

      /**
       * Player fleets are all counted as discovered, so this returns the full threat.
       */
      @Override
      public double getDiscoveredThreat() {
         return threat;
      }

      @Override
      public long getCulturalOutput(){
         return culturalOutput;
      }
   }

   @Override
   public String toString() {
      return name;
   }

   /**
    * The Involved group takes plural verbs; every other group takes singular ones.
    */
   public String getPresentPerfectTense() {
      switch (getGroup()) {
         case Involved :
            return "have";
         default :
            return "has";
      }
   }

   public String getPresentTense() {
      switch (getGroup()) {
         case Involved :
            return "are";
         default :
            return "is";
      }
   }

   /**
    * Involved, Federation and Empire names stand alone; other groups get a phrase of the form:
    * the, the group, faction and the quoted name, starting with a capital The when caps is true.
    */
   public String getFullName(boolean caps) {
      switch (getGroup()) {
         case Involved :
         case Federation:
         case Empire:
            return getName();
         default :
           if(caps)
             return "The " + group + " faction \"" + getName() + "\"";
           else
             return "the " + group + " faction \"" + getName() + "\"";
      }
   }

   /**
    * Percent of the way from creation to deadline of the first tribute demand in freight-type
    * order: created at 1000, deadline 3000 and now 2500 gives 1500 * 100 / 2000 = 75. Returns null
    * with no tribute or a non-positive duration, and values can pass 100 once the deadline is
    * over.
    */
   public Double getTributeTimeElapsedPercent(Faction counterpart) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Map<FreightType, FactionDemand> tributeMap = getTributeDemands(counterpart);
         if (tributeMap.size() <= 0)
            return null;

         for (Map.Entry<FreightType, FactionDemand> entry : tributeMap.entrySet()) {
            FactionDemand demand = entry.getValue();
            long demandDuration = demand.getDeadlineMillans() - demand.getCreatedMillans();
            long demandElapsed = context.getClock().getTimeInMillans() - demand.getCreatedMillans();
            if (demandDuration <= 0)
               return null;
            return demandElapsed * 100.0 / demandDuration;
         }
         return null;
      }
      finally {
         lock.unlock();
      }
   }

   public int getNumberOccupiedSystems() {
      return occupiedSystems.size();
   }

   public Fleet getFleetByUID(String uid) {
      return fleets.get(uid);
   }

   public FactionIdentifier getFactionIdentifier() {
      return factionIdentifier;
   }

   /**
    * Relations to new factions are made on demand by getRelationTo, so the image and added events
    * need no work here.
    */
   @Override
   public void factionImage(FactionManager factionManager, Collection<Faction> allFactions) {
   }

   @Override
   public void factionAdded(FactionManager factionManager, Faction added) {
   }

   /**
    * Drops the relation, so the removed faction no longer counts in hostility queries or threat
    * sums.
    */
   @Override
   public void factionRemoved(FactionManager factionManager, Faction removed) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         relations.remove(removed);
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Returns a new HashSet, or the shared immutable empty set when there are none, so callers must
    * not add to the result.
    */
   public Set<Faction> getHostileFactions() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Set<Faction> hostileFactions = null;
         for (Map.Entry<Faction, FactionRelation> entry : relations.entrySet()) {
            if (entry.getValue().isHostile()) {
               if (hostileFactions == null)
                  hostileFactions = new HashSet<Faction>();
               hostileFactions.add(entry.getKey());
            }
         }

         if (hostileFactions != null)
            return hostileFactions;
         else
            return Collections.emptySet();
      }
      finally {
         lock.unlock();
      }
   }

   /**
    * Counts only hostile factions whose group is a major faction, among relations already created.
    */
   public int getHostileMajorFactionCount() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         int count = 0;
         for (Map.Entry<Faction, FactionRelation> entry : relations.entrySet()) {
            if (entry.getKey().getGroup().isMajorFaction() && entry.getValue().isHostile()) {
               ++count;
            }
         }

         return count;
      }
      finally {
         lock.unlock();
      }
   }

   public Set<Faction> getHostileMajorFactions() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         Set<Faction> hostileFactions = null;
         for (Map.Entry<Faction, FactionRelation> entry : relations.entrySet()) {
            if (entry.getKey().getGroup().isMajorFaction() && entry.getValue().isHostile()) {
               if (hostileFactions == null)
                  hostileFactions = new HashSet<Faction>();
               hostileFactions.add(entry.getKey());
            }
         }

         if (hostileFactions != null)
            return hostileFactions;
         else
            return Collections.emptySet();
      }
      finally {
         lock.unlock();
      }
   }

   public List<FactionNeighbour> getFactionNeighbours(Group group) {
      return getFactionNeighbours(EnumSet.of(group));
   }

   public List<FactionNeighbour> getFactionNeighbours(Group group0, Group group1) {
      return getFactionNeighbours(EnumSet.of(group0, group1));
   }

   public List<FactionNeighbour> getFactionNeighbours(Group group0, Group group1, Group group2) {
      return getFactionNeighbours(EnumSet.of(group0, group1, group2));
   }

   public List<FactionNeighbour> getFactionNeighbours(Group group0, Group group1, Group group2, Group group3) {
      return getFactionNeighbours(EnumSet.of(group0, group1, group2, group3));
   }

   /**
    * EnumSet.of with a first element and varargs covers any number of groups.
    */
   public List<FactionNeighbour> getFactionNeighbours(Group group, Group... otherGroups) {
      return getFactionNeighbours(EnumSet.of(group, otherGroups));
   }

   public List<FactionNeighbour> getFactionNeighbours() {
      return getFactionNeighbours(EnumSet.allOf(Group.class));
   }

   /**
    * Returns the factions sovereign over systems adjacent to this faction's occupied systems, restricted to the given groups.
    */
   public List<FactionNeighbour> getFactionNeighbours(EnumSet<Group> groups) {
      // Counts one adjacency per pair of occupied system and adjacent system: if occupied systems
      // A and B both border C held by F, F's count is 2. Unowned systems, this faction and groups
      // not asked for are skipped, and the result is sorted by FactionNeighbour's own ordering.
      Map<Faction, FactionNeighbour> factionMap = new TreeMap<Faction, FactionNeighbour>();

      for (SolarModel occupiedSystem : getOccupiedSystemsSet()) {
         for (SolarModel adjacentModel : occupiedSystem.getAIAdjacentModels()) {
            Faction adjacentController = adjacentModel.getPrimarySovereign();
            if (adjacentController == null)
               continue;

            if (adjacentController == this)
               continue;

            if (groups.contains(adjacentController.getGroup()) == false)
               continue;

            FactionNeighbour neighbour = factionMap.get(adjacentController);
            if (neighbour == null) {
               neighbour = new FactionNeighbour(adjacentController);
               factionMap.put(adjacentController, neighbour);
            }

            neighbour.incAdjacency();
         }
      }

      List<FactionNeighbour> neighbours = new ArrayList<FactionNeighbour>(factionMap.size());
      neighbours.addAll(factionMap.values());
      Collections.sort(neighbours);
      return neighbours;
   }

   public void setAutoPacifyAlert(boolean autoPacifyAlert) {
      this.autoPacifyAlert = autoPacifyAlert;
   }

   public boolean isAutoPacifyAlert() {
      return autoPacifyAlert;
   }

   public int getBottleneckThreshold() {
		return bottleneckThreshold;
	}

	/**
	 * A changed threshold is stored, saved to AI slot 59 and announced to every fleet; an equal
	 * value does nothing.
	 */
	public void updateBottleneckThreshold(int threshold) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if(bottleneckThreshold == threshold)
				return;

			bottleneckThreshold = threshold;
			putAIIntegerValue(59, threshold);

			for(Fleet fleet : fleets.values())
    			fleet.bottleneckThresholdUpdated();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Bottleneck listeners hear only of factories newly added.
	 */
	public void addBottleneckedFactory(Factory f) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (bottleneckedFactories.add(f)) {
            for (FactionBottleneckListener listener : bottleneckListeners)
				listener.factionBottleneckAdded(this, f);
         }
      }
      finally {
         lock.unlock();
      }
	}

	/**
	 * Bottleneck listeners hear only of factories that were actually held.
	 */
	public void removeBottleneckedFactory(Factory f) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         if (bottleneckedFactories.remove(f)) {
            for (FactionBottleneckListener listener : bottleneckListeners)
				listener.factionBottleneckRemoved(this, f);
         }
      }
      finally {
         lock.unlock();
      }
	}

	public ArrayList<Factory> getBottleneckedFactoriesList() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         return new ArrayList<Factory>(bottleneckedFactories);
      }
      finally {
         lock.unlock();
      }
	}

	/**
	 * The new listener first gets the full current list.
	 */
	public void addFactionBottleneckListener(FactionBottleneckListener factionBottleneckListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         bottleneckListeners.add(factionBottleneckListener);
         factionBottleneckListener.factionBottleneckImage(this, getBottleneckedFactoriesList());
      }
      finally {
         lock.unlock();
      }
	}

	public void removeFactionBottleneckListener(FactionBottleneckListener factionBottleneckListener) {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
         bottleneckListeners.remove(factionBottleneckListener);
      }
      finally {
         lock.unlock();
      }
	}

	public Collection<PendingLegislation> getPendingLegislation() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return new ArrayList<PendingLegislation>(pendingLegislation);
		} finally {
			lock.unlock();
		}
	}

	public int getPendingLegislationCount() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return pendingLegislation.size();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Appends a proposal, sends listeners a fresh copy of the whole list and, when the player has
	 * seen this faction, posts a Politics news item about the proposal to the player.
	 */
	public void addPendingLegislation(PendingLegislation legislation) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			pendingLegislation.add(legislation);

			if(listeners.size() > 0){
				Collection<PendingLegislation> legislationImage = getPendingLegislation();
				for(FactionListener listener : listeners)
					listener.factionPendingLegislationImage(this, legislationImage);
			}

			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			if(playerFaction.hasSeen(this)){
				NewsItem newsItem = new NewsItem(
                   context.getClock().getTimeInMillans(),
                   NewsCategory.Politics,
                   getPolicyProposedHeadline(legislation),
                   getFullName(true) + " " + getPresentPerfectTense() + " proposed the policy \"" + legislation.getPolicy() + "\"", false);

				newsItem.addFaction(this);
				playerFaction.addNewsItem(newsItem);
            }
         }
         finally {
             lock.unlock();
         }
     }

     /**
      * Without a headline summary the text is the name followed by "policy proposed"; with one it
      * is the name, "proposes" and the summary.
      */
     protected String getPolicyProposedHeadline(PendingLegislation legislation){
       String summary = legislation.getHeadlineSummary();
       if(summary == null)
         return getName() + " policy proposed";

       return getName() + " proposes " + summary;
     }

     /**
      * Listeners are told only when something was removed.
      */
     public void removePendingLegislation(PendingLegislation legislation) {
       ReentrantLock lock = getLock();
       lock.lock();
       try{
          if(pendingLegislation.remove(legislation) && listeners.size() > 0){
             Collection<PendingLegislation> legislationImage = getPendingLegislation();
             for(FactionListener listener : listeners)
                listener.factionPendingLegislationImage(this, legislationImage);
          }
       } finally{
           lock.unlock();
       }
     }

     /**
      * Nothing is sent when the list was already empty.
      */
     public void clearPendingLegislation(){
       ReentrantLock lock = getLock();
       lock.lock();
       try{
          if(pendingLegislation.size() > 0){
             pendingLegislation.clear();
             if(listeners.size() > 0){
               Collection<PendingLegislation> legislationImage = getPendingLegislation();
               for(FactionListener listener : listeners)
                  listener.factionPendingLegislationImage(this, legislationImage);
             }
          }
       }finally{
         lock.unlock();
       }
     }
}
