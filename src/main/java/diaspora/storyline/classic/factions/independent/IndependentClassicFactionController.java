/*
 * Runs the AI for a non-player faction whose only active fleets are single-ship merchant
 * freighters that wander between star systems. The constructor builds a catalogue of freighter
 * hull designs from the faction seed, so the same seed yields the same designs. init starts a
 * repeating spawn tick, and recover gathers the interior systems and sets the freighter quota.
 * Each spawned freighter is tagged with control type 35 in AI integer slot 100, given random
 * cargo, and driven by its own FreighterTick; string slots 107 and 111 hold its origin and
 * destination. Combat and removal callbacks drop lost freighters from the tracked set so
 * replacements can spawn, and many inherited military, alliance and market hooks do nothing or
 * return fixed values.
 */
package diaspora.storyline.classic.factions.independent;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.FactionMarketQuote;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class IndependentClassicFactionController extends
		AbstractClassicFactionController {
	/**
	 * Class UID embedded in every freighter design UID, giving for example "<factionUID>/IFR-3".
	 */
	private static final String FREIGHTER_TYPE = "IFR";
	/**
	 * 2^28 = 268,435,456 millans: freighter ticks wait between 1 and 1.5 times this, and spawn
	 * ticks wait between 0.5 and 1 times this.
	 */
	private static final long BASE_FREIGHTER_TICK_TIME_MILLANS = (1L << 28);
	/**
	 * Route filter for every generalJump and asyncGeneralJump this controller issues: a system is
	 * refused only when a player faction occupies it and this faction's opinion of that player is
	 * below zero, so an opinion of exactly 0 still passes.
	 */
	private final RouteConstraint standardRouteConstraint = new RouteConstraint() {
		@Override
		public boolean accepts(SolarModel solarModel) {
			// A system with no occupying factions passes, because the loop never runs and true is
			// returned.
			for (Faction controller : solarModel.getOccupyingFactions()) {
				if (controller.isPlayerFaction()
						&& faction.getRelationTo(controller).getOpinion() < 0)
					return false;
			}
			return true;
		}
	};
	/**
	 * Holds every design this faction can build and is returned directly by getShipDesigns;
	 * freighterDesigns holds the same freighter designs in a list that is sorted by volume once
	 * construction finishes.
	 */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();
	private final LinkedList<MobileHullDesign> freighterDesigns = new LinkedList<MobileHullDesign>();
	/**
	 * Filled by recover and reordered by every spawnFreighter call through Collections.shuffle.
	 */
	private final ArrayList<SolarModel> interiorSystems = new ArrayList<SolarModel>();
	/**
	 * Live freighters counted against desiredFreighters: establishControlImpl adds them, and
	 * destruction in player combat or removal from play takes them out, which frees a spawn slot.
	 */
	private final Set<Fleet> freighters = new HashSet<Fleet>();
	/**
	 * Stays 0 until recover runs, so until then the check in spawnFreighter fails and no freighter
	 * is created.
	 */
	private int desiredFreighters = 0;

	private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new IndependentFleetMemberNameFactory();
	/**
	 * Bumped on every successful establishControlImpl; a FreighterTick remembers the value it saw
	 * and stops once the fleet carries a newer one.
	 */
	private int controlSN = 0;
	private final MunitionModel munitionModel = new InfiniteMunitionModel(2,
			2, true, true);

	/**
	 * Designs are built at once from faction.getSeed(), before init gives the controller a
	 * context.
	 */
	public IndependentClassicFactionController(Faction faction) {
		super(faction, new IndependentNameFactory());
		createShipDesigns();
	}

	/**
	 * Example: faction UID "F1", class "IFR", number 7 gives "F1/IFR-7".
	 */
	private String getShipDesignUID(Faction faction, String classUID,
			int classNumber) {
		return String.format("%s/%s-%d", faction.getUID(), classUID,
				classNumber);
	}

	/**
	 * Chooses the mounting layout by hull volume: 10 or less is small, 11 to 20 is medium, and
	 * anything larger is large, so volume 15 gets a medium layout.
	 */
	private List<Emplacement> getFreighterMountingProportions(int volume,
			Random random) {
		if (volume <= 10) {
			return getSmallFreighterMountingProportions(random);
		} else if (volume <= 20) {
			return getMediumFreighterMountingProportions(random);
		} else {
			return getLargeFreighterMountingProportions(random);
		}
	}

	private List<Emplacement> getMediumFreighterMountingProportions(
			Random random) {
		List<Emplacement> emplacements = new LinkedList<Emplacement>();
		// Takes one draw from the shared design Random. Any change to the number of draws here
		// shifts every later design made from the same seed.
		switch (random.nextInt(3)) {
		case 0:
			emplacements.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
			emplacements.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
			emplacements.add(new Emplacement(
					EmplacementType.PhysicalDissociator, 6, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 8, 1));
			break;
		case 1:
			emplacements.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
			emplacements.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
			emplacements.add(new Emplacement(
					EmplacementType.PhysicalDissociator, 3, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 4, 1));
			break;
		case 2:
			// Adds two NovaEmission/AntiMatter pairs, giving six emplacements in this variant.
			for (int i = 0; i < 2; i++) {
				emplacements.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
				emplacements.add(new Emplacement(EmplacementType.AntiMatter, 2, 1));
			}
			emplacements.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 4, 1));
			break;
		}
		return emplacements;
	}

	private List<Emplacement> getSmallFreighterMountingProportions(
			Random random) {
		List<Emplacement> emplacements = new LinkedList<Emplacement>();
		// The small layout takes a single nextBoolean draw, whereas the medium and large layouts
		// each take one nextInt(3) draw.
		if (random.nextBoolean()) {
			emplacements.add(new Emplacement(EmplacementType.NovaEmission, 3, 1));
			emplacements.add(new Emplacement(EmplacementType.AntiMatter, 3, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 8, 1));
		} else {
			emplacements.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
			emplacements.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 4, 1));
		}
		return emplacements;
	}

	private List<Emplacement> getLargeFreighterMountingProportions(
			Random random) {
		List<Emplacement> emplacements = new LinkedList<Emplacement>();
		switch (random.nextInt(3)) {
		case 0:
			for (int i = 0; i < 2; i++) {
				emplacements.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
				emplacements.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
			}
			emplacements.add(new Emplacement(EmplacementType.PhysicalDissociator, 6, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 6, 1));
			break;
		case 1:
			emplacements.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
			emplacements.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
			emplacements.add(new Emplacement(EmplacementType.PhysicalDissociator, 3, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 4, 1));
			break;
		case 2:
			for (int i = 0; i < 2; i++) {
				emplacements.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
				emplacements.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
			}
			emplacements.add(new Emplacement(EmplacementType.PhysicalDissociator, 5, 1));
			emplacements.add(new Emplacement(EmplacementType.Warp, 6, 1));
			break;
		}
		return emplacements;
	}

	/**
	 * Every design gets the shared static name factory before it is stored, so all freighter hulls
	 * name their members the same way.
	 */
	private void addShipDesign(MobileHullDesign shipDesign) {
		shipDesign.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(shipDesign);
	}

	private List<ShipManufacturer> createShipManufacturers() {
		// Seeded with the faction seed, so a faction always gets the same manufacturers; each one
		// receives its own seed from nextLong and a name of two or three parts.
		Random shipRandom = new Random(faction.getSeed());
		List<ShipManufacturer> shipManufacturers = new LinkedList<ShipManufacturer>();
		for (int i = 0; i < 8 + shipRandom.nextInt(5); i++) {
			String name = IndependentNames.getMajorName(shipRandom,
					2 + shipRandom.nextInt(2));
			shipManufacturers.add(new ShipManufacturer(name, shipRandom
					.nextLong()));
		}
		return shipManufacturers;
	}

	private void createShipDesigns() {
		List<ShipManufacturer> shipManufacturers = createShipManufacturers();
		// A second Random with the same seed starts its sequence afresh, so the design rolls do
		// not depend on how many draws the manufacturer step used.
		Random random = new Random(faction.getSeed());
		int classNumber = 0;
		createFreighters(random, shipManufacturers);
		// Orders freighterDesigns from smallest to largest volume; createFreighterFleetDesign
		// still picks among them uniformly.
		Collections.sort(freighterDesigns, new Comparator<MobileHullDesign>() {
			@Override
			public int compare(MobileHullDesign arg0, MobileHullDesign arg1) {
				return Long.compare(arg0.getVolume(), arg1.getVolume());
			}
		});
	}

	private void createFreighters(Random random,
			List<ShipManufacturer> shipManufacturers) {
		// One map holding these rolled amounts is passed to every freighter design this faction
		// creates.
		Map<EquipmentType, Integer> standardEquipment = new EnumMap<EquipmentType, Integer>(
				EquipmentType.class);
		standardEquipment.put(EquipmentType.DeflectorField,
				80 + random.nextInt(50));
		standardEquipment.put(EquipmentType.DeflectorStabliser,
				40 + random.nextInt(20));
		standardEquipment.put(EquipmentType.EPMShell, 40 + random.nextInt(10));
		standardEquipment.put(EquipmentType.EPMAgency, 20 + random.nextInt(5));
		int index = 0;
		// Produces 40 to 49 freighter designs.
		int numberFreighters = 40 + random.nextInt(10);
		for (int i = 1; i <= numberFreighters; i++) {
			// threat ranges from 2.5 to 3.22 in steps of 0.12, and combatSpeed ranges from 0.5 to
			// 0.9 in steps of 0.05.
			double threat = 2.5 + random.nextInt(7) * 0.12;
			double combatSpeed = 0.5 + random.nextInt(9) * 0.05;
			// Volume rises with the loop index through integer division. For example, i=1 gives 5
			// to 10 (small), i=30 gives 20 to 25 (medium or large), and the largest possible value
			// is 5+24+5=34 at i=49.
			int volume = 5 + i / 2
					+ random.nextInt(6);
			List<Emplacement> mountingProportions = getFreighterMountingProportions(
					volume, random);
			// index starts at 0, so the first design gets UID suffix "-0" and every design UID is
			// distinct.
			MobileHullDesign freighterDesign = createFreighter(index++,
					FREIGHTER_TYPE, volume, random, threat, combatSpeed,
					standardEquipment, mountingProportions, shipManufacturers);
			addShipDesign(freighterDesign);
			freighterDesigns.add(freighterDesign);
		}
	}

	private MobileHullDesign createFreighter(int index, String classUID,
			int volume, Random random, double threat, double combatSpeed,
			Map<EquipmentType, Integer> standardEquipment,
			List<Emplacement> mountingProportions,
			List<ShipManufacturer> shipManufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(
				getShipDesignUID(faction, classUID, index++), classUID,
				IndependentNameFactory.getShipTypeClass(faction, classUID,
						volume, random, shipManufacturers), volume, threat,
				combatSpeed, 0, 0, 1000,
				2, 1, 0, null, standardEquipment, 0, mountingProportions,
				IndependentGroupStaticData.ATTRIBUTES, Designation.Merchant);
	}

	@Override
	public void init(DiasporaContext context) {
		super.init(context);
		long now;
		// Slot 127 holds the absolute time of the next spawn tick. On the first init it is set to
		// now plus a spawn interval, and after recovery the saved time is reused so the schedule
		// carries on where it stopped.
		Long nextSpawn = faction.getAIIntegerValue(127);
		if (nextSpawn == null) {
			now = context.getClock().getTimeInMillans()
					+ getFleetSpawnTickDurationMillans();
			faction.putAIIntegerValue(127, now);
		} else {
			now = nextSpawn;
		}
		context.getTaskManager().scheduleAbsolute(
				new FactionFreighterSpawnTick(), now);
	}

	@Override
	public void recover(RecoveryYellowPages yellowPages) {
		super.recover(yellowPages);
		// Interior systems are those with a proportional distance from centre below 0.85 and at
		// least one star, and only they can serve as spawn points.
		for (SolarModel solarModel : context.getGalacticModel()
				.getSolarModelsByUID().values()) {
			if (solarModel.getProportionalDistanceFromCentre() < 0.85
					&& solarModel.getNumberOfStars() > 0) {
				interiorSystems.add(solarModel);
			}
		}
		// Example: 400 solar systems give 3 × 20 = 60 freighters.
		desiredFreighters = (int) (3 * Math.sqrt(context.getGalacticModel().getGeneratorKey().getTotalSolarSystems()));
	}

	/**
	 * Sums the mobile threat of the player fleets in the system, counting only jump-capable ones.
	 */
	private double getPlayerMobileThreat(SolarModel solarModel) {
		double playerThreat = 0;
		for (Fleet fleet : solarModel.getPlayerFleets()) {
			if (fleet.isJumpCapable())
				playerThreat += fleet.getMobileThreat();
		}
		return playerThreat;
	}

	/**
	 * Returns 1 plus half the larger of the summed player threat and the player mobile volume
	 * divided by 100000. For example, threat 4 and volume 600000 give max(4, 6) = 6, so the result
	 * is 1 + 3 = 4.
	 */
	private double getDesiredAssaultThreat(SolarModel origin) {
		double desired = 0;
		double mobileVolume = 0;
		for (Fleet enemyFleet : origin.getPlayerFleets()) {
			desired += enemyFleet.getMobileThreat();
			mobileVolume += enemyFleet.getMobileVolume();
		}
		return 1 + Math.max(desired, mobileVolume / 100000.0) / 2.0;
	}

	@Override
	public void resetScout(Fleet scout) {
		// Fleets that are destroyed or not jump-capable are left alone; orbitRandom takes the same
		// ReentrantLock again, which a reentrant lock allows.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!scout.isDestroyed() && scout.isJumpCapable()) {
				orbitRandom(scout);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Assault fleets are never dispatched by this controller, so there is nothing to reset.
	 */
	@Override
	public void resetAssault(Fleet fleet) {
	}

	/**
	 * Does nothing while the freighter count is at or above desiredFreighters. Otherwise, after
	 * shuffling, it takes the first interior system that has a non-player primary sovereign and is
	 * not watched; if there is no such system, this tick spawns nothing.
	 */
	public void spawnFreighter() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (freighters.size() < desiredFreighters) {
				Collections.shuffle(interiorSystems);
				SolarModel spawnPoint = null;
				for (SolarModel solarModel : interiorSystems) {
					Faction sovereign = solarModel.getPrimarySovereign();
					if (sovereign != null && !sovereign.isPlayerFaction()
							&& !solarModel.isWatched()) {
						spawnPoint = solarModel;
						break;
					}
				}
				if (spawnPoint != null) {
					Fleet freighter = createFreighterFleetDesign().create(
							faction, nameFactory, context);
					prepareFreighter(freighter);
					// The order of these steps matters: establishControlImpl skips fleets without
					// a solar model and acts only on control type 35, so the fleet must be placed
					// and tagged before that call.
					spawnPoint.addSolarObject(freighter);
					freighter.putAIIntegerValue(100, 35L);
					establishControlImpl(freighter);
					orbitPrimary(freighter);
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	

	/**
	 * Loads random cargo into a new freighter. A roll below 10 gives two merchandise lots (10%), a
	 * roll from 10 to 49 gives one lot (40%), and otherwise there are none. There is also a 30%
	 * chance of refugees.
	 */
	private final Fleet prepareFreighter(Fleet fleet) {
		long unusedSpace = fleet.getFreightStore().getAvailableCapacity();
		int merchandiseRoll = context.getRandomizer().nextInt(100);
		int merchandiseCount;
		if(merchandiseRoll < 10)
		{
			merchandiseCount = 2;
		}
		else if(merchandiseRoll < 50)
		{
			merchandiseCount = 1;
		}
		else
		{
			merchandiseCount = 0;
		}
		for(int i = 0; i < merchandiseCount;i++)
		{
			int merchandiseIndex = context.getRandomizer().nextInt(MERCHANDISE_TYPES.length);
			FreightType merchType = MERCHANDISE_TYPES[merchandiseIndex];
			// Each lot is 10% to 39% of the capacity measured before any loading, so two lots
			// together can fill up to 78%. For example, capacity 1000 and a draw of 15 give
			// (10+15)% = 250 units.
			long merchandiseVolume = (long) ( unusedSpace * (10 + context.getRandomizer().nextInt(30)) / 100.0);
			if(merchandiseVolume > 0)
			{
				fleet.getFreightStore().addUpdate(new FreightItem(merchType, merchandiseVolume), false);
			}
		}
		if(context.getRandomizer().nextInt(100) < 30)
		{
			// The refugee count is capped at a tenth of capacity. For example, capacity 1000 and a
			// draw of 150 give min(100, 151) = 100.
			long refugeeVolume = Math.min(unusedSpace / 10, 1 + context.getRandomizer().nextInt(200));
			if(refugeeVolume > 0)
			{
				fleet.getFreightStore().addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, refugeeVolume), false);
			}
		}
		return fleet;
	}

	@Override
	public void dispatchAssault() {
	}

	/**
	 * Only live fleets that are in a system are taken over; each takeover stamps a fresh control
	 * serial, so any earlier FreighterTick for this fleet stops at its next run.
	 */
	@Override
	protected final void establishControlImpl(Fleet fleet) {
		if (!fleet.isDestroyed() && fleet.getSolarModel() != null) {
			fleet.setControlSN(++controlSN);
			Long controlType = fleet.getAIIntegerValue(100);
			if (controlType != null) {
				switch (controlType.intValue()) {
				case 35:
					fleet.getSolarModel().addSolarModelListener(
							aiSolarModelListener);
					checkOffence(fleet.getSolarModel());
					// Slot 105 holds the next freighter tick time; a saved value is reused after
					// recovery so the fleet's schedule carries on unchanged.
					Long nextTick = fleet.getAIIntegerValue(105);
					if (nextTick == null) {
						nextTick = context.getClock().getTimeInMillans()
								+ getFreighterTickDurationMillans();
						fleet.putAIIntegerValue(105, nextTick);
					}
					context.getTaskManager().scheduleAbsolute(
							new FreighterTick(fleet), nextTick);
					// freighters is a set, so a repeated takeover of the same fleet does not raise
					// the count.
					freighters.add(fleet);
					break;
				default:
					break;
				}
			}
		}
	}

	private final long getFreighterTickDurationMillans() {
		return (long)(BASE_FREIGHTER_TICK_TIME_MILLANS + context
				.getRandomizer().nextDouble() * (BASE_FREIGHTER_TICK_TIME_MILLANS / 2));
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return 0;
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return 0;
	}

	private final long getFleetSpawnTickDurationMillans() {
		return (long)(BASE_FREIGHTER_TICK_TIME_MILLANS / 2 + context
				.getRandomizer().nextDouble() * (BASE_FREIGHTER_TICK_TIME_MILLANS / 2));
	}

	@Override
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
		return DEFAULT_TASK_CALLBACK;
	}

	/**
	 * The listener is removed only once no fleet of this faction remains in the system.
	 */
	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
		if (solarModel.getFactionFleets(faction).size() == 0) {
			solarModel.removeSolarModelListener(aiSolarModelListener);
		}
	}

	@Override
	public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel) {
		// Arrival is processed later on the task manager and under the controller lock, not on the
		// caller's thread.
		context.getTaskManager().execute(new Runnable() {
			@Override
			public void run() {
				ReentrantLock lock = getLock();
				lock.lock();
				try {
					factionFleetArrivedImpl(fleet, solarModel);
				} finally {
					lock.unlock();
				}
			}
		});
	}
	
	/**
	 * The destination in slot 111 is cleared only when the fleet reaches that system. In an
	 * intermediate system along the route the destination is kept, so FreighterTick sees it as
	 * still travelling.
	 */
	private void factionFleetArrivedImpl(Fleet fleet, SolarModel solarModel)
	{
		checkForPlayer(solarModel);
		Long controlType = fleet.getAIIntegerValue(100);
		String moveTarget = fleet.getAIStringValue(111);
		if (controlType != null) {
			switch (controlType.intValue()) {
			case 35:
				if(moveTarget != null && moveTarget.equals(solarModel.getUID()))
				{
					fleet.removeAIStringValue(111);
					orbitRandom(fleet);
				}
				solarModel.addSolarModelListener(aiSolarModelListener);
				checkOffence(solarModel);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void factionFleetPostPlayerCombat(SolarModel solarModel,
			Fleet controlledFleet, Fleet opposingFleet, long processingTime) {
		// A destroyed freighter leaves the tracked set and frees a spawn slot, while a fleet that
		// survives goes back to its routine through resetFleet.
		if (controlledFleet.isDestroyed()) {
			Long controlType = controlledFleet.getAIIntegerValue(100);
			if (controlType != null) {
				switch (controlType.intValue()) {
				case 35:
					freighters.remove(controlledFleet);
					break;
				default:
					break;
				}
			}
		} else {
			resetFleet(controlledFleet);
		}
	}

	@Override
	public void factionFleetPostAICombat(SolarModel solarModel,
			Fleet controlledFleet, Fleet opposingFleet, long processingTime) {
		if (!controlledFleet.isDestroyed())
			resetFleet(controlledFleet);
	}

	/**
	 * For a freighter with a destination that still resolves, the jump to it is issued again.
	 * Other control types go to their primary orbit, and fleets with no control type are left
	 * alone.
	 */
	@Override
	protected void resetFleet(Fleet controlledFleet) {
		if (controlledFleet.isDestroyed())
			return;
		Long controlType = controlledFleet.getAIIntegerValue(100);
		if (controlType != null) {
			switch (controlType.intValue()) {
			case 35:
				String moveTarget = controlledFleet.getAIStringValue(111);
				if (moveTarget != null) {
					SolarModel solarModel = context.getGalacticModel()
							.getSolarModelByUID(moveTarget);
					if (solarModel != null) {
						controlledFleet.putAIStringValue(111, moveTarget);
						controlledFleet.sacrificeForJump();
						controlledFleet.generalJump(solarModel,
								DEFAULT_TASK_CALLBACK, standardRouteConstraint);
					}
				}
				break;
			default:
				orbitPrimary(controlledFleet);
				break;
			}
		}
	}

	@Override
	protected void checkDefence(SolarModel solarModel) {
	}

	@Override
	protected final void checkOffence(SolarModel solarModel) {
	}

	@Override
	public void factionFleetRemoved(Faction fleetFaction, Fleet fleet,
			SolarModel solarModel) {
		Long controlType = fleet.getAIIntegerValue(100);
		// A missing control type is treated as 0 and falls into the default branch.
		switch (controlType == null ? 0 : controlType.intValue()) {
		case 35:
			freighters.remove(fleet);
			break;
		default:
			break;
		}
	}

	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		return shipDesigns;
	}

	@Override
	public SkillModel createSkillModel() {
		return IndependentGroupStaticData.createSkillModel();
	}

	/**
	 * Copies the linked list into an ArrayList for indexed access and builds a one-member merchant
	 * fleet from a design chosen uniformly at random.
	 */
	private FleetDesign createFreighterFleetDesign() {
		ArrayList<MobileHullDesign> list = new ArrayList<MobileHullDesign>(
				freighterDesigns);
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
		MobileHullDesign primary = list.get(context.getRandomizer().nextInt(
				list.size()));
		members.add(new FleetDesignMember(primary));
		return new FleetDesign(Designation.Merchant, members);
	}

	@Override
	public void seed(Volume volume, DiasporaContext context, Faction faction) {
	}

	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(
			DiasporaContext context, Fleet fleet) {
		return null;
	}

	@Override
	public LightweightBaseFleetMember addBaseFleetMember(
			DiasporaContext context, Fleet fleet) {
		return null;
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String seedType) {
		return IndependentGroupStaticData.getBaseTemplate(seedType);
	}

	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {
		return standardRouteConstraint;
	}

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	/**
	 * Turns a random reporting number from 1 to 999 into an ordinal.
	 */
	public String getRandomFleetNumber(Random random) {
		return NameUtil.getOrdinal(getRandomFleetReportingNumber(random));
	}

	public int getRandomFleetReportingNumber(Random random) {
		return (1 + random.nextInt(999));
	}

	/**
	 * Returns a letter from 'A' to 'Z'.
	 */
	public static char getRandomFleetRouteIdentifier(Random random) {
		return (char) ('A' + random.nextInt(26));
	}

	@Override
	protected boolean isRival(Faction faction) {
		return false;
	}

	@Override
	protected void updateTreaties(FactionRelation factionRelation) {
	}

	@Override
	public void incTurnover(Faction alterFaction, BigInteger turnover) {
	}

	@Override
	public void incForeignAid(Faction alterFaction, BigInteger foreignAid) {
	}

	/**
	 * Orbits the outer asteroid field when the system has one, falls back to the primary
	 * orbitable, and does nothing when neither exists or the fleet is in no system.
	 */
	protected final void orbitFieldOrPrimary(Fleet fleet) {
		SolarModel solarModel = fleet.getSolarModel();
		if (solarModel == null)
			return;
		OrbitalResourceField ast = solarModel.getOuterAsteroidField();
		Orbitable primary = solarModel.getPrimaryOrbitable();
		if (ast != null) {
			fleet.orbit(ast);
		} else if (primary != null) {
			fleet.orbit(primary);
		}
	}

	/**
	 * Records the current system as the origin (107) and the target as the destination (111)
	 * before jumping, so FreighterTick and the arrival handler can recognise the trip.
	 */
	private final void moveFleetTo(Fleet fleet, SolarModel target) {
		if (fleet != null && !fleet.isDestroyed() && target != null) {
			fleet.putAIStringValue(107,
					fleet.getSolarModel().getUID());
			fleet.putAIStringValue(111, target.getUID());
			fleet.sacrificeForJump();
			fleet.generalJump(target, DEFAULT_TASK_CALLBACK,
					standardRouteConstraint);
		}
	}

	/**
	 * A destination elsewhere in slot 111 takes priority. Without one, the fleet moves to a random
	 * adjacent system that has stars, and edge systems (distance 1.0 or more) are excluded while
	 * the neutral zone is still in place. This path uses transfuseJump with no route constraint.
	 */
	@Override
	public void evacuateFleet(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!fleet.isDestroyed() && fleet.isJumpCapable()) {
				String targetUID = fleet.getAIStringValue(111);
				if (targetUID != null) {
					SolarModel target = context.getGalacticModel()
							.getSolarModelByUID(targetUID);
					if (target != null
							&& fleet.getSolarModel() != target) {
						fleet.sacrificeForJump();
						fleet.generalJump(target, DEFAULT_TASK_CALLBACK,
								standardRouteConstraint);
						return;
					}
				}
				ArrayList<SolarModel> adjacent = new ArrayList<SolarModel>(fleet
						.getSolarModel().getAIAdjacentModels());
				Iterator<SolarModel> adjIt = adjacent.iterator();
				while (adjIt.hasNext()) {
					SolarModel as = adjIt.next();
					if (!isNeutralZoneDissolved()
							&& as.getProportionalDistanceFromCentre() >= 1.0) {
						adjIt.remove();
					} else if (as.getNumberOfStars() < 1) {
						adjIt.remove();
					}
				}
				if (adjacent.size() > 0) {
					SolarModel target = adjacent.get(context.getRandomizer().nextInt(
							adjacent.size()));
					fleet.putAIStringValue(107, fleet
							.getSolarModel().getUID());
					fleet.putAIStringValue(111,
							target.getUID());
					fleet.sacrificeForJump();
					fleet.transfuseJump(target, DEFAULT_TASK_CALLBACK);
				} else {
					// With no usable neighbour the fleet stays and is sent to orbit.
					orbitRandom(fleet);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public final Fleet getGuardFleet(SolarModel solarModel) {
		return null;
	}

	@Override
	public Fleet getPrimarySovereignFleet(SolarModel solarModel) {
		return null;
	}

	/**
	 * Collects the systems under the lock, then runs the checks on the task manager outside it;
	 * both checks are empty in this class.
	 */
	@Override
	protected void beginHostilities(Faction enemy) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet : faction.getFleetsList())
			{
				if (fleet.getSolarModel() != null)
					systems.add(fleet.getSolarModel());
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel system : systems) {
						checkOffence(system);
						checkDefence(system);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns 0 straight away when the system has no player fleets; otherwise it sums getThreat
	 * over the mobile ones.
	 */
	private double getMobilePlayerThreat(SolarModel solarModel) {
		if (!solarModel.hasPlayerFleets())
			return 0;
		double threat = 0;
		for (Fleet fleet : solarModel.getPlayerFleets()) {
			if (fleet.isMobile())
				threat += fleet.getThreat();
		}
		return threat;
	}

	/**
	 * Only in watchedSystem does the fleet rendezvous with a random sovereign fleet of the
	 * system's primary sovereign, falling back to the inherited behaviour when there is none. In
	 * any other system it orbits the primary.
	 */
	@Override
	protected void orbitRandom(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			SolarModel solarModel = fleet.getSolarModel();
			if(solarModel != null)
			{
				if (solarModel == watchedSystem) {
					Faction sov = solarModel.getPrimarySovereign();
					if (sov != null) {
						Fleet orbit = null;
						int i=0;
						// pick one of the sovereign fleets uniformly at random
						for (Fleet sovFleet : solarModel.getFactionFleets(sov)) {
							if (sovFleet.isSovereign()) {
								i++;
								// With three sovereign fleets, the first is taken outright, the
								// second replaces it with probability 1/2 and the third with
								// probability 1/3, which leaves each at 1/3.
								if (orbit != null && !(context.getRandomizer()
										.nextDouble() < (1.0 / i))) {
									continue;
								}
								orbit = sovFleet;
							}
						}
						if (orbit != null) {
							fleet.rendezvous(orbit);
						}
						else
							super.orbitRandom(fleet);
					}
					else
						super.orbitRandom(fleet);
				} else
					orbitPrimary(fleet);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Repeats forever: the finally block reschedules even if spawnFreighter throws, and it stores
	 * the new time in slot 127 so that init can resume the chain after recovery.
	 */
	private final class FactionFreighterSpawnTick implements Runnable {
		public FactionFreighterSpawnTick() {
		}

		@Override
		public void run() {
			try
			{
				spawnFreighter();
			}
			finally
			{
				long now = context.getClock().getTimeInMillans()
						+ getFleetSpawnTickDurationMillans();
				faction.putAIIntegerValue(127, now);
				context.getTaskManager().scheduleAbsolute(this, now);
			}
		}
	}

	/**
	 * One per freighter takeover. It ends its chain without rescheduling once the fleet is
	 * destroyed or has a newer control serial, so only the latest tick keeps driving the fleet.
	 */
	private final class FreighterTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FreighterTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
				return;
			try {
				// A freighter still travelling to its destination is left alone; the return runs
				// through finally, so the tick is still rescheduled.
				if (fleet.getAIStringValue(111) != null)
				{
					if(fleet.hasActiveTravelTask())
						return;
				}
				// There is a 30% chance to stay and re-orbit and a 70% chance to jump to a
				// neighbouring system.
				if(context.getRandomizer().nextInt(100) < 30)
				{
					orbitRandom(fleet);
				}
				else
				{
					ArrayList<SolarModel> adjacent = new ArrayList<SolarModel>(fleet
							.getSolarModel().getAIAdjacentModels());
					Iterator<SolarModel> adjIt = adjacent.iterator();
					while (adjIt.hasNext()) {
						SolarModel as = adjIt.next();
						if (!isNeutralZoneDissolved()
								&& as.getProportionalDistanceFromCentre() >= 1.0) {
							adjIt.remove();
						} else if (as.getNumberOfStars() < 1) {
							adjIt.remove();
						}
					}
					String origin = fleet.getAIStringValue(107);
					// The origin is dropped only when another choice remains, so in a dead end the
					// fleet may go back. For example, neighbours {A, B} with origin A give B, and
					// neighbours {A} alone still give A.
					if (origin != null && adjacent.size() > 1) {
						SolarModel originModel = context.getGalacticModel()
								.getSolarModelByUID(origin);
						if (originModel != null) {
							adjacent.remove(originModel);
						}
					}
					if (adjacent.size() > 0) {
						SolarModel target = adjacent.get(context
								.getRandomizer().nextInt(adjacent.size()));
						fleet.putAIStringValue(107, fleet
								.getSolarModel().getUID());
						fleet.putAIStringValue(111, target.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(target, DEFAULT_TASK_CALLBACK,
								standardRouteConstraint);
					} else {
						orbitRandom(fleet);
					}
				}
			} finally {
				long now = context.getClock().getTimeInMillans()
						+ getFreighterTickDurationMillans();
				// Stores the next tick time so that, after recovery, establishControlImpl resumes
				// the tick at that time.
				fleet.putAIIntegerValue(105, now);
				context.getTaskManager().scheduleAbsolute(this, now);
			}
		}
	}

	@Override
	protected void updatePlayerOpinion(FactionRelation playerRelation,
			int opinionModifier, int modifierValue) {
	}

	@Override
	public boolean isFactionDead() {
		return false;
	}

	/**
	 * Returns the inherited hubFleets set itself, not a copy made here.
	 */
	public Set<Fleet> getBases() {
		return hubFleets;
	}

	@Override
	public boolean isFactionViable() {
		return true;
	}

	@Override
	protected boolean isAssaultCandidate(Fleet fleet) {
		return false;
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 0;
	}

	/**
	 * Uses the asynchronous jump with the same route filter as the other jumps.
	 */
	@Override
	protected void militaryJump(final Fleet fleet, final SolarModel target) {
		fleet.asyncGeneralJump(target, DEFAULT_TASK_CALLBACK,
				standardRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel focus) {
		return fleet.getName();
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel focus) {
		return fleet.getName();
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return 0;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return 0;
	}

	@Override
	protected double getDesiredDefenceFleetThreat() {
		return 0;
	}

	@Override
	public void preAssault() {
	}

	@Override
	public boolean wouldJoinAlliance(Alliance alliance) {
		return false;
	}

	@Override
	public boolean wouldAcceptFactionInAlliance(Faction faction,
			Alliance alliance) {
		return false;
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel solarModel) {
		return false;
	}

	@Override
	public FactionMarketQuote getQuote(FreightType product) {
		return null;
	}

	/**
	 * Ignores events this faction caused. Hostilities aimed at this faction add a -5 Hostilities
	 * modifier to its opinion of the agent; once that opinion falls below zero,
	 * standardRouteConstraint refuses systems that the agent occupies if the agent is a player
	 * faction.
	 */
	@Override
	public void processDiplomaticEvent(DiplomaticEvent event) {
		Faction agent = event.getAgent();
		Faction patient = event.getObject();
		if (agent == faction)
			return;
		switch (event.getType()) {
		case Hostilities:
			if (patient == faction)
				faction.getRelationTo(agent).incrementOpinionModifier(
						OpinionModifierTrigger.Hostilities, -5);
			break;
		default:
			break;
		}
	}
}
