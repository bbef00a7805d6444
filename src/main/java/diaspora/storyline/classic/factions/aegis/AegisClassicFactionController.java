/*
 * Drives one faction's fleets from scheduled tasks and listener callbacks, keeping per-fleet state
 * in numbered AI values: 100 role, 102 next shipyard tick time, 103 build score, 109 home system
 * UID and 111 buffered destination. A per-faction value, 132, holds the strategic threat. Each
 * fleet passed to recover or establishControl gets a self-rescheduling FleetShipyardTick. Role 32
 * (core) fleets grow their own ships and spawn role 33 (guard) fleets when player fleets are
 * present. A listener on core systems and player-combat callbacks trigger checkSystemGuard. Combat
 * losses raise strategic threat, which sizes guard fleets and decays yearly; the scheduled tasks
 * and checkSystemGuard take the shared BigLock lock.
 */
package diaspora.storyline.classic.factions.aegis;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionAIContextViewPanel;
import diaspora.faction.FactionController;
import diaspora.faction.FactionFleetAIContextViewPanel;
import diaspora.faction.FactionListener;
import diaspora.faction.Government;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.SolarModelListener;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.FactionMarketQuote;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class AegisClassicFactionController implements FactionController, FactionListener {
	/**
	 * One static instance is used by seed for both the system part of a core fleet's name and the
	 * fleet's ship names.
	 */
	public static final AegisNameFactory shipNameFactory = new AegisNameFactory();

	private final Faction faction;
	
	private DiasporaContext context;

	/**
	 * Default for strategic threat when the faction has no value 132 yet, and the floor that
	 * yearly decay cannot go below.
	 */
	private static final long MINIMUM_GUARD_THREAT = 5000L;
	
	/**
	 * Equals 128 * 512 * 1024 = 67,108,864 millans; ticks take this plus up to a quarter more, and
	 * contact completion waits 1/128 of it (524,288).
	 */
	private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 128L * 512 * 1024;
	
	/**
	 * Holds at most one guard fleet per home system UID; stale entries (destroyed or role no
	 * longer 33) are dropped only when getGuardFleet looks them up.
	 */
	private final Map<String, Fleet> guardFleetsBySolarModelUID = new TreeMap<String, Fleet>();
	
	/**
	 * Core fleets per system UID, added by establishControlImpl and pruned lazily by
	 * getCoreFleets; a system whose list empties loses its key.
	 */
	private final Map<String, List<Fleet>> coreFleetsBySolarModelUID = new TreeMap<String, List<Fleet>>();
	
	/**
	 * Systems where a core fleet has claimed sovereignty; factionFleetRemoved drops a system when
	 * any core fleet there is removed.
	 */
	private Set<SolarModel> occupiedSystems = new HashSet<SolarModel>();
	
	/**
	 * Scratch composition refilled by getFleetComposition before each use, so its contents only
	 * describe the fleet it was last filled from; the shipyard tick and checkSystemGuard both
	 * reuse it.
	 */
	private DefaultFleetComposition fleetComposition = new DefaultFleetComposition();
	
	/**
	 * Ignores every task event and supplies no behaviour; passed to jumps and rendezvous so
	 * nothing follows their outcome.
	 */
	public static final FleetTaskCallback DEFAULT_TASK_CALLBACK = new FleetTaskCallback() {
		@Override
		public void taskInterrupted(FleetTask task) {}

		@Override
		public void taskComplete(FleetTask task) {}

		@Override
		public void taskFailed(FleetTask task) {}

		@Override
		public Behaviour getBehaviour() { return null; }

		@Override
		public void recover(FleetTask task) {}		
	};
	
	/**
	 * Instance field rather than static because completion needs context and orbitRandom from this
	 * controller; only completion reacts.
	 */
	public final FleetTaskCallback CONTACT_TASK_CALLBACK = new FleetTaskCallback() {
		@Override
		public void taskInterrupted(final FleetTask task) {}
	
		// The pause is BASE_SHIPYARD_TICK_TIME_MILLANS / 128 = 524,288 millans, after which the
		// fleet picks a random orbit in whatever system it is then in.
		@Override
		public void taskComplete(final FleetTask task) {
			// Take a bit of a break when the contact is over
			context.getTaskManager().scheduleRelative(new Runnable() {
				public void run() {
					orbitRandom(task.getFleet());
				}
			}, 
			BASE_SHIPYARD_TICK_TIME_MILLANS / 128);
		}
	
		@Override
		public void taskFailed(final FleetTask task) {}
	
		@Override
		public Behaviour getBehaviour() { return null; }

		@Override
		public void recover(FleetTask task) {}
	};

	/**
	 * Attached to each system that gains a core fleet; both handlers detach it once this faction
	 * has no fleets left there, so an emptied system stops costing checks.
	 */
	private final SolarModelListener defensiveSolarModelListener = new SolarModelAdapter() {
		@Override
		public void fleetRemoved(final SolarModel model, Fleet fleet) {			
			// A removal of any fleet triggers a guard check, while an addition only does when the
			// new fleet is the player's, since only player presence creates or recalls guards.
			if (model.getFactionFleets(faction).size() == 0) {				
				model.removeSolarModelListener(this);							
			}
			else {
				// The check is deferred to the task manager instead of running inside the listener
				// callback; checkSystemGuard then takes the lock in its own task.
				context.getTaskManager().execute(new Runnable() {
					public void run() {
						checkSystemGuard(model);
					}
				});				
			}			
		}

		@Override
		public void fleetAdded(final SolarModel model, Fleet fleet) {
			
			if (model.getFactionFleets(faction).size() == 0) {				
				model.removeSolarModelListener(this);							
			}
			else if (fleet.getFaction().isPlayerFaction()) {
				context.getTaskManager().execute(new Runnable() {
					public void run() {
						checkSystemGuard(model);
					}
				});				
			}				
		}
	};	
								
	/**
	 * Accepts every system, so jumps ordered with it may route anywhere; getRouteConstraint does
	 * not hand this out and returns null instead.
	 */
	private final RouteConstraint routeConstraint = new RouteConstraint() {

		@Override
		public boolean accepts(SolarModel model) {	
			return true;
		}			
	};
	
	/**
	 * One shared munition model returned by getMunitionModel for every fleet of this faction.
	 */
	private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

	public AegisClassicFactionController(Faction faction) {
		this.faction = faction;		
	}
			
	@Override
	public void init(DiasporaContext context) {
		// Must run before any other method, since almost every path reads context for clocks,
		// randomness, UIDs or task scheduling.
		this.context = context;		
		// Registering here is what makes factionFleetPostPlayerCombat and factionFleetRemoved fire
		// for this controller.
		faction.addFactionListener(this);
	}	
	
	@Override
	public void recover(RecoveryYellowPages recoveryYP) {
		// Runs establishControlImpl inline rather than via the task manager; fleets with a stored
		// value 102 resume their shipyard tick at that time instead of a new one.
		for (Fleet fleet : faction.getFleets()) {
			establishControlImpl(fleet);
		}
	}
	
	/**
	 * Sums threat and volume over the player fleets in the system and returns the larger of total
	 * threat and volume / 100000; e.g. threat 300 and volume 50,000,000 give max(300, 500) = 500,
	 * and no player fleets give 0.
	 */
	private double getDesiredThreat(SolarModel model) {
		double threat = 0.0;
		double volume = 0.0;
		
		for (Fleet playerFleet : model.getPlayerFleets()) {
			threat += playerFleet.getThreat();
			volume += playerFleet.getVolume();
		}
		
		return Math.max(threat, (volume / 100000));
	}

	/**
	 * Pairs each occupied system with itself and with each AI-adjacent system; SystemNeighbour
	 * keeps Object identity equality, so the set keeps every created pair even when two name the
	 * same systems.
	 */
	private Set<SystemNeighbour> getNeighbouringSystems() {
		Set<SystemNeighbour> identifiedSystems = new HashSet<SystemNeighbour>();
		
		for (SolarModel occupiedSystem : occupiedSystems) {	
			identifiedSystems.add(new SystemNeighbour(occupiedSystem, occupiedSystem));
			
			for (SolarModel neighbour : occupiedSystem.getAIAdjacentModels()) {
				identifiedSystems.add(new SystemNeighbour(occupiedSystem, neighbour));
			}
		}
		
		return identifiedSystems;
	}
			
	/**
	 * True as soon as one fleet of another faction in the system reports itself sovereign.
	 */
	private boolean isForeignOccupied(SolarModel model) {
		for (Fleet fleet : model.getFleets()) {
			if (fleet.getFaction() != faction && fleet.isSovereign()) return true;
		}
		return false;
	}

	/**
	 * Sends a jump-capable fleet back toward its buffered destination (111) or its home system
	 * (109), all under the shared lock.
	 */
	public void resetAssault(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			// Destroyed or non-jump-capable fleets are left untouched.
			if (fleet.isDestroyed()) return;
			if (!fleet.isJumpCapable()) return;
			
			// 111: buffered destination system UID
			String bufferedDestinationUID = fleet.getAIStringValue(111);
			// A buffered destination wins only when it resolves and differs from the current
			// system; a fleet already there falls through to the home-system logic.
			if (bufferedDestinationUID != null) {
				SolarModel bufferedDestination = context.getGalacticModel().getSolarModelByUID(bufferedDestinationUID);
			
				if (bufferedDestination != null) {				
					if (fleet.getSolarModel() != bufferedDestination) {
						// sacrificeForJump is always called just before generalJump on both jump
						// paths here.
						fleet.sacrificeForJump();
						fleet.generalJump(bufferedDestination, DEFAULT_TASK_CALLBACK, routeConstraint);
						return;
					}
				}
			}
			
			// 109: home system UID
			String homeSystemUID = fleet.getAIStringValue(109);
			// A fleet without a home UID, or whose home no longer resolves, is left where it is.
			if (homeSystemUID == null) return;
			
			SolarModel homeSystem = context.getGalacticModel().getSolarModelByUID(homeSystemUID);
			if (homeSystem == null) return;
			
			if (fleet.getSolarModel() == homeSystem) {
				orbitPrimary(fleet);				
			}
			else {
				// Buffering home as value 111 means a later call resumes the jump toward home even
				// if the fleet is elsewhere by then.
				fleet.putAIStringValue(111, homeSystem.getUID());
				fleet.sacrificeForJump();
				fleet.generalJump(homeSystem, DEFAULT_TASK_CALLBACK, routeConstraint);
			}
		}
		finally {
			lock.unlock();
		}
	}
	
	/**
	 * Collects occupied or adjacent systems that hold player fleets (desired threat above zero)
	 * and lie beyond proportional distance 1.0; the list is not deduplicated, so a system next to
	 * two occupied systems appears twice.
	 */
	private ArrayList<SolarModel> getNeighbouringAssaultTargets() {
		ArrayList<SolarModel> assaultTargets = new ArrayList<SolarModel>();
				
		for (SolarModel occupiedSystem : occupiedSystems) {
			if (getDesiredThreat(occupiedSystem) > 0.) {
				if (occupiedSystem.getProportionalDistanceFromCentre() > 1.0)
					assaultTargets.add(occupiedSystem);
			}
			
			for (SolarModel neighbour : occupiedSystem.getAIAdjacentModels()) {
				if (getDesiredThreat(neighbour) > 0.0) {
					if (neighbour.getProportionalDistanceFromCentre() > 1.0)
						assaultTargets.add(neighbour);
				}
			}
		}
				
		return assaultTargets;
	}
	
	/**
	 * Gets outlying systems holding player fleets, preferring large static installations,
	 * then large populated fleets, then any others.
	 */
	private ArrayList<SolarModel> getPlayerAssaultTargets() {
		// Only systems beyond proportional distance 0.9 count, and only the first non-empty tier
		// is returned, so one large static installation hides all other targets; an empty list
		// results when no player fleet qualifies.
		Set<SolarModel> superiorTargets = new HashSet<SolarModel>();
		Set<SolarModel> populousTargets = new HashSet<SolarModel>();
		Set<SolarModel> otherTargets = new HashSet<SolarModel>();
		
		for (Fleet playerFleet : context.getFactionManager().getPlayerFaction().getFleets()) {
			SolarModel model = playerFleet.getSolarModel();
			if (model != null && model.getProportionalDistanceFromCentre() > 0.9) {
				// A fleet must be both over 1,000,000 volume and immobile for this tier; a mobile
				// fleet of 2,000,000 volume with 5,000 inhabitants instead lands in the populous
				// tier.
				if (playerFleet.getVolume() > 1000000 && !playerFleet.isMobile()) {
					superiorTargets.add(model);
				}
				else if (playerFleet.getVolume() > 100000 && playerFleet.getTotalInhabitants() > 1000) {
					populousTargets.add(model);
				}
				else {
					otherTargets.add(model);
				}
			}
		}

		if (superiorTargets.size() > 0) {
			return new ArrayList<SolarModel>(superiorTargets);
		}
		if (populousTargets.size() > 0) {
			return new ArrayList<SolarModel>(populousTargets);
		}
		return new ArrayList<SolarModel>(otherTargets);
	}
	
	@Override
	public final void establishControl(final Fleet fleet) {
		// Deferred through the task manager, unlike recover, which runs the same setup inline.
		context.getTaskManager().execute(new Runnable() {
			public void run() {
				establishControlImpl(fleet);
			}		
		});
	}

	private void addSovereigntyClaim(SolarModel model) {
		// Records the system as occupied and stamps the claim with the current clock time; for a
		// faction allied with the player the system's volume is also marked scanned.
		occupiedSystems.add(model);
		model.addSovereigntyClaim(new SovereigntyClaim(faction, context.getClock().getTimeInMillans()));
		if (faction.isAlliedWithPlayer()) model.getVolume().setPlayerScanned(true);
	}
	
	/**
	 * Starts the shipyard chain for every fleet before any other check, so destroyed, systemless
	 * or role-less fleets still get a tick; the tick itself stops the chain for destroyed fleets.
	 */
	private final void establishControlImpl(final Fleet fleet) {		
		// 102: next shipyard tick time
		Long shipyardTickTime = (Long)fleet.getAIIntegerValue(102);		
		
		// Initialise a new shipyard timestamp or schedule an existing one
		if (shipyardTickTime == null) {
			// Storing the computed time as value 102 lets a later recover schedule the same moment
			// instead of drawing a new random delay.
			shipyardTickTime = context.getClock().getTimeInMillans() 
					+ getShipyardTickDurationMillans();
					
			fleet.putAIIntegerValue(102, shipyardTickTime);
		}
		
		context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), shipyardTickTime);

		if (fleet.isDestroyed() || fleet.getSolarModel() == null) return;

		// 100: fleet role
		Long role = fleet.getAIIntegerValue(100);
		// Fleets without a role get only the shipyard tick.
		if (role == null) return;
		
		switch (role.intValue()) {
			// Initialise a newly formed starbase
			case 32:
				// A core fleet claims its system, joins that system's core list (created on first
				// use) and attaches the defensive listener.
				addSovereigntyClaim(fleet.getSolarModel());				
				List<Fleet> coreFleets = coreFleetsBySolarModelUID.get(fleet.getSolarModel().getUID());
				if (coreFleets == null) {
					coreFleets = new LinkedList<Fleet>();
					coreFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), coreFleets);
				}
				coreFleets.add(fleet);
				fleet.getSolarModel().addSolarModelListener(defensiveSolarModelListener);
				break;
				
			// Initialise a newly formed guard fleet
			case 33:					
				// Guard fleets keep the UID of the system they defend; an existing value is not overwritten
				String homeSystemUID = fleet.getAIStringValue(109);
				if (homeSystemUID == null) {
					homeSystemUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, homeSystemUID);										
				}
				// Replaces any guard previously mapped to the same home UID, then checks the
				// system at once rather than deferring like the listener does.
				guardFleetsBySolarModelUID.put(homeSystemUID, fleet);				
				checkSystemGuard(fleet.getSolarModel());
				break;
		}
	}
	
	private final Fleet getGuardFleet(SolarModel model) {
		// Returns null for a missing entry and also removes and returns null for a destroyed fleet
		// or one whose role is no longer 33.
		Fleet fleet = guardFleetsBySolarModelUID.get(model.getUID());
		if (fleet == null)	return null;

		Long role = fleet.getAIIntegerValue(100);
		
		if (fleet.isDestroyed() || role == null || role.intValue() != 33) {
			guardFleetsBySolarModelUID.remove(model.getUID());
			return null;
		}
		return fleet;
	}

	/**
	 * Removes destroyed or reassigned core fleets from the list and potentially returns null.
	 */
	private final List<Fleet> getCoreFleets(SolarModel model) {
		// Prunes the stored list in place, so callers receive and may reorder the map's own list;
		// null, never an empty list, signals no core fleets.
		List<Fleet> coreFleets = coreFleetsBySolarModelUID.get(model.getUID());
		if (coreFleets == null)	return null;

		Iterator<Fleet> iterator = coreFleets.iterator(); 
		while (iterator.hasNext()) {
			Fleet fleet = iterator.next();
			Long role = fleet.getAIIntegerValue(100);
			
			if (fleet.isDestroyed() || role == null || role.intValue() != 32) {
				iterator.remove();
			}
		}
		if (coreFleets.size() == 0) {
			coreFleetsBySolarModelUID.remove(model.getUID());
			return null;
		}
		return coreFleets;
	}
	
	private final long getShipyardTickDurationMillans() {
		// tickRangeMillans is BASE / 4 = 16,777,216, so each duration lies between 67,108,864 and
		// 83,886,080 millans.
		double tickRangeMillans = BASE_SHIPYARD_TICK_TIME_MILLANS >> 2;
		return (long)(BASE_SHIPYARD_TICK_TIME_MILLANS + (tickRangeMillans * context.getRandomizer().nextDouble()));		
	}

	@Override
	public void dailyTick(double elapsedTime) {			
	}
	
	@Override
	public void yearlyTick() {
		// 132: available strategic threat
		long currThreat = faction.getAIIntegerValue(132, MINIMUM_GUARD_THREAT);
		// Decays by 1% with integer truncation and the MINIMUM_GUARD_THREAT floor; e.g. 20,000
		// becomes 19,800, while 5,050 gives 4,999 and is raised to 5,000.
		faction.putAIIntegerValue(132, Math.max(MINIMUM_GUARD_THREAT, (currThreat * 99L) / 100L));			
	}
	
	private boolean tryBuildMember(Fleet fleet, MobileHullDesign shipDesign, AtomicLong buildScore,
			long scoreUnit) {
		// A build needs a score of at least the hull module count and costs modules squared over
		// scoreUnit; with 40 modules and scoreUnit 100 it needs 40 and deducts 1,600 / 100 = 16,
		// and the deduction can exceed the score, leaving it negative.
		if (buildScore.get() >= shipDesign.getHullModules()) {
			buildScore.addAndGet(-(shipDesign.getHullModules() * shipDesign.getHullModules()) / scoreUnit);
			
			FleetMember newMember = shipDesign.createLightweightFleetMember(context.getUIDManager().obtainShipUID(), 
					createSkillModel());
			// The member is initialised, attached to the fleet and recovered immediately, so it
			// counts toward that fleet's next composition.
			newMember.init(context);
			newMember.setFleet(fleet);
			newMember.recover();
			return true;			
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Same scoring as the fleet overload, but the new member is only initialised and appended to
	 * the list; attaching it to a fleet is left to the caller.
	 */
	private boolean tryBuildMember(List<FleetMember> fleet, MobileHullDesign shipDesign, AtomicLong buildScore,
			long scoreUnit) {
		if (buildScore.get() >= shipDesign.getHullModules()) {
			buildScore.addAndGet(-(shipDesign.getHullModules() * shipDesign.getHullModules()) / scoreUnit);
			
			FleetMember newMember = shipDesign.createLightweightFleetMember(context.getUIDManager().obtainShipUID(), 
					createSkillModel());
			newMember.init(context);
			fleet.add(newMember);
			return true;			
		}
		else {
			return false;
		}		
	}
	
	private final ReentrantLock getLock() {
		// The lock is reentrant, so a holder may call other locking methods here without blocking
		// itself.
		return BigLock.getLock();
	}
	
	private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong buildScore) {
		// Equals the tick's maximum build score, so a full score covers one hull's module-squared
		// cost in thirtieths of total capacity.
		long scoreUnit = composition.getTotalShipyardCapacity() / 30L;
		
		MobileHullDesign[] classes = AegisGroupStaticData.SHIP_CLASSES;
		
		// Iterate through all ship classes, building ships as necessary to implement a full squadron	
		// within the capacity of the system
		int[] classMembers = new int[classes.length];
		
		for (int i = 0; i < classMembers.length; i++) {
			// Counts are taken once from the composition and then tracked locally as ships are
			// built, since the composition is not refilled during the loop.
			classMembers[i] = composition.getMemberClassCount(classes[i].getTypeClass());
		}
		
		for (int i = 0; i < AegisGroupStaticData.SHIP_CLASSES.length; i++) {
			
			// Fills each class in array order up to 31 members, skipping classes whose volume
			// exceeds the largest shipyard; returning true on the first unaffordable build tells
			// the tick to keep its score and not spawn guards yet.
			while (classMembers[i] < 31 && composition.getMaxShipyardCapacity() >= classes[i].getVolume()) {
				if (tryBuildMember(fleet, classes[i], buildScore, scoreUnit))
					classMembers[i]++;
				else
					return true;
			}			
		}
		
		// False means every class is full or too large, which lets the tick move on to the guard
		// check.
		return false;
	}
	
	private Fleet createGuardFleet(Fleet fleet, DefaultFleetComposition composition) {
		// Strategic threat is the budget; each chosen design's threat is subtracted, and the tier
		// is re-picked each pass, so e.g. 700,000 starts in the large tier and drops to medium
		// once under 600,001.
		long currThreat = faction.getAIIntegerValue(132, MINIMUM_GUARD_THREAT);
		
		List<FleetMember> guardSquadron = new LinkedList<FleetMember>();
		
		// Add members to squadron until the threat limit is reached 
		int count = 227;
		// The counter decrements on every pass, including ones that find no member of the chosen
		// class, so at most 227 draws happen before the loop stops.
		while (currThreat > 0 && count-- > 0) {
			MobileHullDesign[] threatClasses;
			
			if (currThreat > 5000000) {
				threatClasses = AegisGroupStaticData.SHIP_CLASSES_HUGE;
			}
			else if (currThreat > 600000) {			
				threatClasses = AegisGroupStaticData.SHIP_CLASSES_LARGE;
			}
			else if (currThreat > 50000) {
				threatClasses = AegisGroupStaticData.SHIP_CLASSES_MEDIUM;
			}
			else {
				threatClasses = AegisGroupStaticData.SHIP_CLASSES_SMALL;
			}
			
			// Select random ship design, hull as available
			MobileHullDesign design = threatClasses[context.getRandomizer()
													.nextInt(threatClasses.length)];
			LinkedList<FleetMember> members = composition.getClassMembers(design.getTypeClass());
			if (members == null || members.size() == 0) continue;
			
			currThreat -= design.getThreat();
			// removeFirst takes the member out of the composition's class list, so later draws
			// cannot pick the same ship twice.
			guardSquadron.add(members.removeFirst());
			
		}
			
		if (guardSquadron.size() > 0) {
			// Only a non-empty squadron produces a fleet; otherwise null is returned and callers
			// attach no AI.
			FleetDescriptor guardFleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), 
					AegisGroupStaticData.getRandomFleetName(faction, context.getRandomizer()));
			
			Fleet newFleet = new Fleet(guardFleetDescriptor);
			newFleet.init(context);
			
			for (FleetMember member : guardSquadron) {
				member.setFleet(newFleet);
			}
			
			// Role 33: guard fleet
			newFleet.putAIIntegerValue(100, 33L);
			// Members are moved into the new fleet, which is marked role 33 and Military and then
			// spawned from the source fleet before it orbits the primary.
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Military);
			
			orbitPrimary(newFleet);
			
			return newFleet;
		}		
		return null;
	}

	private final void orbitPrimary(Fleet fleet) {
		// Does nothing when the fleet is in no system or the system has no primary orbitable.
		SolarModel solarModel = fleet.getSolarModel();
		
		if (solarModel != null) {
			Orbitable primaryObject = solarModel.getPrimaryOrbitable();
			if (primaryObject != null) {
				fleet.orbit(primaryObject);
			}		
		}
	}
	
	private final void orbitRandom(Fleet fleet) {
		SolarModel solarModel = fleet.getSolarModel();
		
		if (solarModel != null) {
			// Roughly one time in four picks the primary; otherwise any entry of the sorted
			// orbitable list is equally likely, and an empty list leaves the fleet as it is.
			if (context.getRandomizer().nextInt(100) < 25) {
				orbitPrimary(fleet);
			}
			else {
				List<Orbitable> orbitables = solarModel.getOrbitableSortedList();
				if (orbitables.size() > 0) {
					fleet.orbit(orbitables.get(context.getRandomizer().nextInt(orbitables.size())));
				}
			}
		}
	}
	
	/**
	 * 
	 * @param fleet		Core fleet to build a guard fleet from
	 * @return		true if player fleets are present and no guard fleet existed
	 */
	private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong buildScore) {		
		// It passes this.fleetComposition to createGuardFleet rather than its composition
		// parameter; from the shipyard tick both are the same object, already filled from this
		// fleet, and buildScore is not spent here.
		Fleet guardFleet = getGuardFleet(fleet.getSolarModel());
		
			
		if (fleet.getSolarModel().hasPlayerFleets()) {
			if (guardFleet == null ) {
				Fleet newGuardFleet = createGuardFleet(fleet, this.fleetComposition);
					
				if (newGuardFleet != null) {
					GuardInterceptAI guardIntercept = new GuardInterceptAI(context, faction, newGuardFleet);
					newGuardFleet.setActiveAI(context.getAIManager().addAI(guardIntercept));				
				}					
				// Returns true whenever player fleets are present and no guard existed, even if no
				// guard could be formed, so the tick keeps its build score.
				return true;
			}
		}
		else if (guardFleet != null){
			// With no player fleets, an existing guard rejoins this core fleet through a
			// rendezvous.
			guardFleet.rendezvous(fleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
		}
		return false;
	}
	
	private final void checkSystemGuard(SolarModel model) {
		// Same guard logic as checkGuardFleet, but driven by the system rather than a shipyard
		// tick and run under the shared lock.
		ReentrantLock lock = getLock();
		lock.lock();
		
		try {
			Fleet guardFleet = getGuardFleet(model);
			List<Fleet> coreFleets = getCoreFleets(model);
			
			if (model.hasPlayerFleets()) {			
				if (guardFleet == null && coreFleets != null && coreFleets.size() > 0) {
					// Shuffling reorders the stored core list itself, so the chosen source core
					// fleet is random among those in the system.
					Collections.shuffle(coreFleets);
					Fleet targetCoreFleet = coreFleets.get(0);
					
					targetCoreFleet.getFleetComposition(fleetComposition);					
					guardFleet = createGuardFleet(targetCoreFleet, fleetComposition);					
				}
				
				// Also covers a guard that already existed but lost its AI, giving it a fresh
				// GuardInterceptAI.
				if (guardFleet != null && guardFleet.getActiveAI() == null) {
					GuardInterceptAI guardIntercept = new GuardInterceptAI(context, faction, guardFleet);
					guardFleet.setActiveAI(context.getAIManager().addAI(guardIntercept));
				}								
			}
			else {
				if (guardFleet != null && coreFleets != null && coreFleets.size() > 0) {
					guardFleet.rendezvous(coreFleets.get(0), new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
				}							
			}
		}
		finally {
			lock.unlock();
		}
	}
			
	@Override
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
		// Every recovered task gets the callback that ignores all events, whatever the fleet or
		// task.
		return DEFAULT_TASK_CALLBACK;
	}
	
	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
	}

	@Override
	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {
	}	
	
	@Override
	public void factionFleetPostPlayerCombat(final SolarModel solarModel, Fleet victor,
			Fleet vanquished, long time) {
		// When the victor was destroyed, half the vanquished fleet's threat, truncated, is added
		// to strategic threat; e.g. 12,000 threat adds 6,000. The system is then re-checked inline
		// for a guard.
		if (victor.isDestroyed()) {
			long strategicThreat = faction.getAIIntegerValue(132, MINIMUM_GUARD_THREAT);
			faction.putAIIntegerValue(132, 
					strategicThreat + (long)(vanquished.getThreat() / 2D));
			checkSystemGuard(solarModel);				
		}		
		else {
			// A surviving victor returns to orbit the system's primary.
			orbitPrimary(victor);			
		}		
	}
	
	@Override
	public void factionFleetPostAICombat(final SolarModel solarModel, Fleet victor,
			Fleet vanquished, long time) {						
	}

	@Override
	public Fleet queryInterdict(Fleet fleet, List<Fleet> playerFleets) {	
		// Returns null for any input.
		return null;
	}

	@Override
	public InfoPanel getInfoPanel(DiasporaContext context) {
		return new FactionAIContextViewPanel(context, faction);
	}
	
	@Override
	public InfoPanel getInfoPanel(DiasporaContext context, Fleet fleet) {
		return new FactionFleetAIContextViewPanel(context, faction, fleet);
	}
	
	@Override
	public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {}

	@Override
	public void factionFleetAdded(Faction faction, Fleet fleet) {}

	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel solarModel) {
		// Missing roles read as 0 and are ignored; removing a core fleet drops the whole core list
		// and the occupancy for its system, not just this fleet.
		long roleInt = fleet.getAIIntegerValue(100, 0);
		if (solarModel != null) {
			switch ((int)roleInt) {
				// Core fleet
				case 32 :
					coreFleetsBySolarModelUID.remove(solarModel.getUID());
					occupiedSystems.remove(solarModel);
					break;
			}
		}
	}

	@Override
	public void factionAgentImage(Faction faction, Collection<Agent> agents) {}

	@Override
	public void factionAgentAdded(Faction faction, Agent agent) {}

	@Override
	public void factionAgentRemoved(Faction faction, Agent agent) {}

	@Override
	public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> shipDesigns) {}

	@Override
	public void factionShipDesignAdded(Faction faction, MobileHullDesign msd) {}

	@Override
	public void factionShipDesignUpdated(Faction faction, MobileHullDesign msd) {}

	@Override
	public void factionShipDesignRemoved(Faction faction, MobileHullDesign msd) {}

	@Override
	public void factionDramsUpdated(Faction faction, BigInteger drams) {}
	
	@Override
	public void factionStructureDesignImage(Faction faction,
			Collection<StaticHullDesign> designs) {}

	@Override
	public void factionStructureDesignAdded(Faction faction,
			StaticHullDesign design) {}

	@Override
	public void factionStructureDesignUpdated(Faction faction,
			StaticHullDesign design) {}

	@Override
	public void factionStructureDesignRemoved(Faction faction,
			StaticHullDesign design) {}

	@Override
	public void factionDemandImage(Faction faction,
			Collection<FactionDemand> demands) {}

	@Override
	public void factionDemandAdded(Faction faction, FactionDemand demand) {}
	
	@Override
	public void factionDemandRemoved(Faction faction, FactionDemand demand) {}
	
	@Override
	public void factionMessageImage(Faction faction,
			Collection<Message> messages) {}

	@Override
	public void factionMessageAdded(Faction faction, Message message) {}
	
	@Override
	public void factionMessageRemoved(Faction faction, Message message) {}

	@Override
	public void factionNewsImage(Faction faction, Collection<NewsItem> items) {}

	@Override
	public void factionNewsItemAdded(Faction faction, NewsItem item) {}

	@Override
	public void factionNewsItemRemoved(Faction faction, NewsItem item) {}	

	@Override
	public void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> models) {}

	@Override
	public void factionOccupiedSystemAdded(Faction faction, SolarModel model) {}

	@Override
	public void factionOccupiedSystemRemoved(Faction Faction, SolarModel model) {}
		
	@Override
	public void factionAllianceUpdated(Faction faction, Alliance alliance) {}	
	
	@Override
	public void factionNameChanged(Faction faction, String name) {}
	
	@Override
	public void factionPendingLegislationImage(Faction faction, Collection<PendingLegislation> legislation) {}

	@Override
	public void governmentUpdated(Faction faction, Government government) {}

	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		// Every ship design comes from the shared static data, regardless of faction state.
		return AegisGroupStaticData.SHIP_DESIGNS;
	}

	@Override
	public SkillModel createSkillModel() {
		// Each built or seeded member gets a fresh skill model from the static data.
		return AegisGroupStaticData.createSkillModel();
	}
	/**
	 * Creates a core fleet linked to each core candidate planet in the volume's star system.
	 */
	@Override
	public void seed(Volume volume, DiasporaContext context, Faction faction) {
		// Each core candidate planet gets its own fleet, named after the system plus the planet's
		// ordinal in Roman numerals; it is marked role 32 here but does not go through
		// establishControl.
		SolarModel solarModel = volume.getSolarModel();		
		
		for (RockyPlanet coreWorldCandidate : solarModel.getRockyPlanets()) {
			if (AegisGroupStaticData.isCoreCandidate(coreWorldCandidate)) {
				String fleetName = String.format("%s %s", 
						shipNameFactory.getSystemName(faction, solarModel), 
						NameUtil.toRomanNumerals(coreWorldCandidate.getOrdinal()));
				Fleet newFleet = AegisGroupStaticData.FLEET_SEED_PLANET.create(fleetName, faction, shipNameFactory, context);
				
				solarModel.addSolarObject(newFleet);

				// Role 32: core fleet
				newFleet.putAIIntegerValue(100, 32L);
				
				// The core member's volume grows with the square of planet radius: 12 * r * r *
				// 200,000, so radius 3 gives 21,600,000.
				long volumePlanetProportion = 12 * coreWorldCandidate.getRadius() * coreWorldCandidate.getRadius() * 20000L * 10L;
				
				addCoreFleetMember(context, newFleet, volumePlanetProportion);
				
				// Planet and fleet are linked both ways.
				newFleet.setLinkedPlanet(coreWorldCandidate);
				coreWorldCandidate.setLinkedFleet(newFleet);
			}
		}
	}
			
	public LightweightBaseFleetMember addCoreFleetMember(DiasporaContext context, Fleet fleet, long volume) {
		// Builds a base member from the station core template with the given volume, then
		// initialises, attaches and recovers it at once, as tryBuildMember does.
		LightweightBaseFleetMember coreMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), volume, 
				AegisGroupStaticData.STATION_BASE_CORE_TEMPLATE, createSkillModel());
		coreMember.init(context);
		coreMember.setFleet(fleet);
		coreMember.recover();

		return coreMember;		
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String typeClass) {
		return AegisGroupStaticData.getBaseTemplate(typeClass);
	}
	
	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		// Orbital and base members are never added by this controller; both return null.
		return null;
	}

	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
		return null;
	}
   
	@Override
	public MountingList getBaseMountingList(FleetMember fleetMember) {
		// Fills hardpoints under the shared lock, alternating NovaEmission and AntiMatter
		// mountings of four emplacements each until a count or volume limit is hit.
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			long volumeLimit = fleetMember.getHardpointVolumeLimit();			
			int countLimit = fleetMember.getHardpointCountLimit();
			
			MountingList mountingList = new MountingList();
			
			switch (fleetMember.getDesignation()) {
				case Manufacturing: 				
				case Extraction:
					// Manufacturing and Extraction members get half the hardpoint volume; other
					// designations keep the full limit.
					volumeLimit /= 2L;					
					break;
			}
		
			int size = 50; // smallest hardpoint size
			// Sizes double from 50 after each successful pair, capped at 100000, then wrap to 50;
			// with a count limit of 3 and ample volume the result is nova 50, anti 50, nova 100,
			// because the next anti mounting would be a fourth.
			while (tryAddMounting(mountingList, EmplacementType.NovaEmission, size, 4, volumeLimit, countLimit)) {			 
				if (tryAddMounting(mountingList, EmplacementType.AntiMatter, size, 4, volumeLimit, countLimit)) {					
					if (size >= 100000) size = 50;
					else size = Math.min(100000, size * 2);					
				}
				else 
					break;
			}
			return mountingList;
		}
		finally {
			lock.unlock();
		}
	}
	
	private static boolean tryAddMounting(MountingList mountingList, EmplacementType type, int size, 
			int count, long volumeLimit, int countLimit) {	
		// The count check comes first, so a full list is rejected before any volume arithmetic.
		if (mountingList.size() + 1 > countLimit) return false;		
		if (mountingList.getSpecifiedVolume() + (size * count) > volumeLimit) return false;
		
		mountingList.add(new HardpointModel(new Emplacement(type, size, count), HardpointStatus.Active));
		return true;
	}
	
	@Override
	public boolean isSovereign(Fleet fleet) {
		// Returns false for every fleet.
		return false;
	}
	
	@Override
	public boolean isFactionViable() {
		return true;
	}
		
	@Override
	public boolean wouldJoinAlliance(Alliance alliance) {
		return false;
	}

	@Override
	public boolean wouldAcceptFactionInAlliance(Faction faction, Alliance alliance) {
		return false;
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		return false;
	}
	
	@Override
	public void factionAttitudeChanged(Faction faction, Faction theirFaction,
			RelationSummary attitude, RelationSummary opinion) {
	}
	
	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {		
		return null;
	}	
		
	@Override
	public MunitionModel getMunitionModel() {	
		return munitionModel;
	}

	@Override
	public void processDiplomaticEvent(DiplomaticEvent event) {
		Faction agent = event.getAgent();
		Faction object = event.getObject();
		
		// Events this faction caused are ignored, and only events aimed at this faction change
		// opinions.
		if (agent == faction) return;
		
		switch (event.getType()) {
			case Hostilities:
				if (object == faction) {
					FactionRelation relation = faction.getRelationTo(agent);
					// A declaration of hostilities costs a fixed 10 opinion.
					relation.incrementOpinionModifier(OpinionModifierTrigger.Hostilities, -10);
				}
				break;
			case CombatConclusion:
				if (object == faction) {
					CombatConclusionAttachment attachment = (CombatConclusionAttachment)(event.getAttachment());
					FactionRelation relation = faction.getRelationTo(agent);
					if (attachment.isSovereign()) {
						// Combat costs scale with damage and are truncated to int: 80 per unit for
						// sovereign combat and 20 otherwise, so damage 0.5 costs 40 or 10; both
						// use the Hostilities trigger.
						relation.incrementOpinionModifier(OpinionModifierTrigger.Hostilities, (int)(-80D * attachment.getDamage()));
					}
					else {
						relation.incrementOpinionModifier(OpinionModifierTrigger.Hostilities, (int)(-20D * attachment.getDamage()));
					}
				}
				break;
		}		
	}

	@Override
	public void addPlayerContestedSystem(SolarModel model) {}

	@Override
	public void removePlayerContestedSystem(SolarModel model) {}

	@Override
	public void playerMiningSystem(SolarModel model) {}

	@Override
	public void playerDemandAdded(final FactionDemand demand) {}

	@Override
	public void playerDemandRemoved(FactionDemand demand) {}

	@Override
	public void incTurnover(Faction faction,
			BigInteger targetFactionDramsPerDay) {}

	@Override
	public void incForeignAid(Faction faction, BigInteger aggregateDramsPerDay) {}

	@Override
	public boolean isFactionDead() {
		return false;
	}
	
	@Override
	public void acceptRestitution(Faction agent) {}
		
	@Override
	public void factionDestroyed(Faction destroyer) {}
	
	@Override
	public FactionMarketQuote getQuote(FreightType type) {
		return null;
	}
	
	@Override
	public boolean canProposeLegislation() {		
		return false;
	}
	
	@Override
	public Collection<PendingLegislation> getPossiblePendingLegislation() {
		return Collections.emptyList();
	}
		
	/**
	 * Pairs an occupied system with one of its neighbours (or itself), built only by
	 * getNeighbouringSystems.
	 */
	private final class SystemNeighbour {
		private final SolarModel occupied;
		private final SolarModel neighbour;
		
		public SystemNeighbour(SolarModel occupied, SolarModel neighbour) {
			this.occupied = occupied;
			this.neighbour = neighbour;
		}

		public SolarModel getOccupied() {
			return occupied;
		}

		public SolarModel getNeighbour() {
			return neighbour;
		}
		
		@Override
		public String toString() {
			return "(" + occupied + "-" + neighbour + ")"; 
		}
	}
	
	/**
	 * Per-fleet shipyard loop: each run may build ships or spawn a guard, then writes the next
	 * time to value 102 and reschedules this same instance.
	 */
	private final class FleetShipyardTick implements Runnable {
		private final Fleet fleet;
		
		public FleetShipyardTick(Fleet fleet) {
			this.fleet = fleet;
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			
			try {				
				// A destroyed fleet ends its chain here, since returning skips the reschedule.
				if (fleet.isDestroyed()) {
					return;
				}

				boolean built = false;
				
				// Refills the shared scratch composition from this fleet; everything below reads
				// it, including checkGuardFleet through this.fleetComposition.
				fleet.getFleetComposition(fleetComposition);				
				// Building needs some shipyard capacity and more than 10,000 free freight
				// capacity; otherwise the score is left untouched and only the reschedule runs.
				if (fleetComposition.getTotalShipyardCapacity() > 0
						&& fleet.getFreightStore().getAvailableCapacity() > 10000L) {
					
					// 103: shipyard credit score
					long buildScore = fleet.getAIIntegerValue(103, 0L);
					// A negative score left by a costly build is reset to 0 before growth.
					if (buildScore < 0L) buildScore = 0;
					
					// Roughly double the score each tick
					buildScore += (1L + buildScore);
					
					// Growth is score * 2 + 1, so from 0 the score runs 1, 3, 7, 15, then is
					// capped at a thirtieth of total shipyard capacity; capacity 3,000 caps it at
					// 100.
					long maxBuildScore = fleetComposition.getTotalShipyardCapacity() / 30L;
					if (buildScore > maxBuildScore) {
						buildScore = maxBuildScore; 
					}
					
					AtomicLong remainingBuildScore = new AtomicLong(buildScore);
					
					Long role = fleet.getAIIntegerValue(100);
					if (role != null) {
						switch (role.intValue()) {
							// Core fleet
							case 32:
								// Guard spawning is tried only when the base defence squadron
								// wants no more ships, so filling the core fleet takes priority.
								built |= checkBaseDefenceFleet(fleet, fleetComposition, remainingBuildScore);
								if (!built) {
									built |= checkGuardFleet(fleet, fleetComposition, remainingBuildScore);
								}
								break;
						}
					}
										
					if (!built) {
						// When neither step needs to wait, the score is zeroed so the next tick
						// restarts growth from 1.
						remainingBuildScore.set(0L);
					}

					fleet.putAIIntegerValue(103, remainingBuildScore.get());
				}
							
				long shipyardEta = context.getClock().getTimeInMillans() 
						+ getShipyardTickDurationMillans(); 
				
				fleet.putAIIntegerValue(102, shipyardEta);
				// Rescheduling runs whether or not a build happened, so a live fleet always has
				// exactly this chain's next tick pending.
				context.getTaskManager().scheduleAbsolute(this, shipyardEta);
			}
			finally {
				lock.unlock();
			}
		}
		
		@Override
		public String toString() {
			return "AegisClassicFactionController.FleetShipyardTick";
		}
	}
}
