/*
 * Drives a faction that builds seeded warship and freighter hull designs at construction. Once
 * init and recover have run, it spawns raiding fleets into systems lying from 0.85 to 1.0 of the
 * galaxy's proportional distance from centre. Each fleet carries a control index in AI integer 100
 * (22 from spawnBase, 26 from spawnMarauders, 27 from spawnAssault), and every later callback
 * switches on that index. Self-rescheduling runnables keep the spawn and wander cycles going and
 * store their next fire times in AI values, so a recovered game resumes them. Most public entry
 * points take the controller's reentrant lock, so nested calls such as dispatchAssault into
 * spawnAssault re-acquire it without blocking.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.galactic.object.RogueSystem;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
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

public class PrivateerClassicFactionController extends AbstractClassicFactionController {
	/**
	 * Type codes go into each design UID, giving for example "<faction UID>/XSL-0" for the first
	 * combat design. They are also passed to PrivateerNameFactory when the hull class name is
	 * chosen.
	 */
	private final static String SLOOP_TYPE = "XSL";
	private final static String SCHOONER_TYPE = "XSH";
	private final static String BRIG_TYPE = "XBG";
	private final static String FRIGATE_TYPE = "XFR";
	private final static String GALLEON_TYPE = "XGG";
	private final static String MANOWAR_TYPE = "XMW";
	
	/**
	 * Base periods in clock millans: 1<<28 is 268,435,456 and 1<<33 is 8,589,934,592. The duration
	 * helpers further down add a random spread on top of these.
	 */
	private static final long BASE_MARAUDER_TICK_TIME_MILLANS = 1l << 28;
	private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1l << 33;
	
	/**
	 * Kept apart from combatDesigns because every military fleet design starts with one sloop,
	 * whatever its threat.
	 */
	private MobileHullDesign sloopDesign;
	/**
	 * Used for ordinary relocation jumps. A system is accepted only when its proportional distance
	 * from centre lies in the inclusive band 0.85 to 1.0, the same band recover uses to pick spawn
	 * systems.
	 */
	private final RouteConstraint standardRouteConstraint = new RouteConstraint() {
		@Override
		public boolean accepts(SolarModel model) {
			double fromCentre = model.getProportionalDistanceFromCentre();
			if (fromCentre < .85 || fromCentre > 1) {
				return false;
			}
			return true;
		}
	};
	/**
	 * Stricter constraint for marauder and assault travel. Besides the 0.85–1.0 band, it rejects
	 * any system occupied by a faction hostile to this one, not counting the player or this
	 * faction itself. While this faction is hostile to the player, it also rejects any storyline
	 * target system that currently holds player fleets.
	 */
	private final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
		@Override
		public boolean accepts(SolarModel model) {
			for (Faction faction: model.getOccupyingFactions()) {
				if (faction == PrivateerClassicFactionController.this.faction ||
					faction.isPlayerFaction())
				{
					continue;
				} else if (faction.isHostileTowards(PrivateerClassicFactionController.this.faction)) {
					return false;
				}
			}
			if (model.hasPlayerFleets() && faction.isHostileTowardsPlayer()) {
				// The storyline's string set 3 holds the system UIDs that getPlayerAssaultTargets
				// also reads as assault targets.
				Set<String> primaryTargets = context.getStoryline().getAIStringSetValues(3);
				if (primaryTargets.contains(model.getUID())) {
					return false;
				}
			}
			
			double fromCentre = model.getProportionalDistanceFromCentre();
			if (fromCentre < .85 || fromCentre > 1) {
				return false;
			}
			return true;
		}
	};
	
	/**
	 * Every design built at construction, returned as-is by getShipDesigns. combatDesigns and
	 * cargoDesigns hold the same objects split by role and sorted by hull volume.
	 */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();
	private final LinkedList<MobileHullDesign> combatDesigns = new LinkedList<MobileHullDesign>();
	private final LinkedList<MobileHullDesign> cargoDesigns = new LinkedList<MobileHullDesign>();

	/**
	 * Filled only by recover, with in-band star systems and in-band starless rogue systems. Until
	 * recover runs both lists stay empty, so the spawn methods find no system and return.
	 */
	private final LinkedList<SolarModel> marauderSystems = new LinkedList<SolarModel>();
	private final LinkedList<SolarModel> rogueSystems = new LinkedList<SolarModel>();
	/**
	 * Live fleets with control index 26. They are added in establishControlImpl and removed on
	 * destruction or removal, and spawnMarauders compares the set's size with desiredMarauders.
	 */
	private final Set<Fleet> marauders = new HashSet<Fleet>();
	/**
	 * Both stay 0 until recover sets them. At 0, spawnMarauders and spawnBase return at once,
	 * because any set's size is at least 0.
	 */
	private int desiredMarauders = 0;
	private int desiredBases = 0;
	
	/**
	 * Designs are built here, before init, because they depend only on the faction seed.
	 * addShipDesign reads the static MEMBER_NAME_FACTORY, which already exists by then.
	 */
	public PrivateerClassicFactionController(Faction faction) {
		super(faction, new PrivateerNameFactory());
		createShipDesigns();
	}
	
	private String getShipDesignUID(Faction faction, String type, int index) {
		return String.format("%s/%s-%d", faction.getUID(), type, index);
	}
	
	/**
	 * Fixed layout for the smallest combat hull. It draws nothing from the random source, so it
	 * never shifts later seeded draws.
	 */
	private List<Emplacement> getSmallMountingProportions()
	{
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		return mountings;
	}
	
	/**
	 * Consumes exactly one draw from the seeded Random to choose between two layouts.
	 * createCombatShips calls it twice in a row with the same generator, so the schooner and brig
	 * can end up with different layouts.
	 */
	private List<Emplacement> getMediumMountingProportions(Random random)
	{
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		switch (random.nextInt(2)) {
		case 0:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 2, 1));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
			break;
			
		case 1:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 2, 1));
			break;
		}
		
		return mountings;
	}
	
	/**
	 * One draw picks among four layouts. Layout 2 repeats a three-emplacement group twice, giving
	 * six entries.
	 */
	private List<Emplacement> getLargeMountingProportions(Random random)
	{
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		switch (random.nextInt(4)) {
		case 0:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
			break;
			
		case 1:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 2, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 3, 1));
			break;
			
		case 2:
			for (int i = 0; i < 2; ++i) {
				mountings.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
				mountings.add(new Emplacement(EmplacementType.AntiMatter, 2, 1));
				mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
			}
			break;
			
		case 3:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
			break;
		}
		
		return mountings;
	}
	
	/**
	 * One draw picks among three layouts of six emplacements each; some types appear as several
	 * separate entries.
	 */
	private List<Emplacement> getMassiveMountingProportions(Random random)
	{
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		
		switch (random.nextInt(3)) {		
		case 0:
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 10, 1));
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 9, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 9, 1));
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
			break;
			
		case 1:
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
			break;
			
		case 2:
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
			mountings.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
			mountings.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
			mountings.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
			mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
			break;
		}
		
		return mountings;
	}
	
	/**
	 * Every design gets the shared static member name factory before being registered in
	 * shipDesigns.
	 */
	private void addShipDesign(MobileHullDesign design) {
		design.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(design);
	}
	
	private List<ShipManufacturer> createShipManufacturers()
	{
		// Seeded with the faction seed, so a given faction always yields the same manufacturer
		// names and seeds. Because of the redrawn bound, the count lands between 3 and 6.
		Random random = new Random(faction.getSeed());
		
		List<ShipManufacturer> manufacturers = new LinkedList<ShipManufacturer>();
		// the bound is drawn again on every pass
		for (int i = 0; i < 3 + random.nextInt(4); ++i)
		{
			String name = PrivateerNames.getMajorName(random, 2 + random.nextInt(2));
			manufacturers.add(new ShipManufacturer(name, random.nextLong()));
		}
		
		return manufacturers;
	}
	
	private void createShipDesigns()
	{
		List<ShipManufacturer> manufacturers = createShipManufacturers();
		// A second Random from the same seed restarts the sequence rather than continuing after
		// the draws the manufacturers used. Keeping both seeded makes each faction's designs
		// identical across runs.
		Random random = new Random(faction.getSeed());
		
		int index = 0;
		
		// baseSize is 1.5, 1.62, 1.74 or 1.86, and baseMass is 0.40 to 0.60 in 0.05 steps. Combat
		// hulls get twice the size, so a base of 1.62 gives a combat hSize of 3.24.
		double baseSize = 1.5 + random.nextInt(4) * .12;
		double baseMass = .4 + random.nextInt(5) * .05;
		createCombatShips(baseSize * 2, baseMass, random, manufacturers);
		// Sorted ascending by hull volume. The fleet builders copy this list before shuffling or
		// drawing from it, so the stored order is never disturbed.
		Collections.sort(combatDesigns, new Comparator<MobileHullDesign>()
				{
					public int compare(MobileHullDesign design1, MobileHullDesign design2) {
						return Long.compare(design1.getVolume(), design2.getVolume());
					}
				});
		createCargoShips(baseSize, baseMass, random, manufacturers);
		Collections.sort(cargoDesigns, new Comparator<MobileHullDesign>()
				{
					public int compare(MobileHullDesign design1, MobileHullDesign design2) {
						return Long.compare(design1.getVolume(), design2.getVolume());
					}
				});
	}
		
	/**
	 * All calls run in a fixed order against one seeded Random. Moving any of them changes what
	 * every later call draws, and with it every faction's combat designs.
	 */
	private void createCombatShips(double hSize, double hMass, Random random, List<ShipManufacturer> manufacturers)
	{
		List<Emplacement> mountingProportions;
		Map<EquipmentType, Integer> equipmentCapacities = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		
		mountingProportions = getSmallMountingProportions();
		// Capacity rolls: armour 120–169, deflector field 80–129, stabiliser and EPM shell 20–29
		// each, EPM agency 10–14. The same map object is handed to all four combat hulls.
		equipmentCapacities.put(EquipmentType.Armour, 120 + random.nextInt(50));
		equipmentCapacities.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
		equipmentCapacities.put(EquipmentType.DeflectorStabliser, 20 + random.nextInt(10));
		equipmentCapacities.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
		equipmentCapacities.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));
		int index = 0;
		// Design sizes go 4, 6, 9, 12 while the hangar argument goes hMass/4, /3, /2 and the full
		// hMass. With hMass 0.5 that is 0.125, about 0.167, 0.25 and 0.5.
		sloopDesign = createCapitalCombat(index++, SLOOP_TYPE, 4, random, hSize, hMass, hMass / 4, equipmentCapacities, mountingProportions, manufacturers);
		addShipDesign(sloopDesign);
		combatDesigns.add(sloopDesign);

		mountingProportions = getMediumMountingProportions(random); 
		MobileHullDesign design;
		design = createCapitalCombat(index++, SCHOONER_TYPE, 6, random, hSize, hMass, hMass / 3, equipmentCapacities, mountingProportions, manufacturers);
		addShipDesign(design);
		combatDesigns.add(design);

		mountingProportions = getMediumMountingProportions(random); 
		design = createCapitalCombat(index++, BRIG_TYPE, 9, random, hSize, hMass, hMass / 2, equipmentCapacities, mountingProportions, manufacturers);
		addShipDesign(design);
		combatDesigns.add(design);

		mountingProportions = getLargeMountingProportions(random); 
		design = createCapitalCombat(index++, FRIGATE_TYPE, 12, random, hSize, hMass, hMass, equipmentCapacities, mountingProportions, manufacturers);
		addShipDesign(design);
		combatDesigns.add(design);		
	}
	
	/**
	 * Thin wrapper fixing the military arguments of MobileHullDesignFactory. Compared with
	 * createCargo, it differs in the 5 versus 1000 argument, the hangar volume and the
	 * designation.
	 */
	private MobileHullDesign createCapitalCombat(
			int index,
			String type,
			int designSize,
			Random random,
			double hSize,
			double hMass,
			double fighterHangerVolume,
			Map<EquipmentType, Integer> equipmentCapacities,
			List<Emplacement> mountingProportions,
			List<ShipManufacturer> manufacturers)
	{
		return MobileHullDesignFactory.createMobileHullDesign(
				getShipDesignUID(faction, type, index),
				type,
				PrivateerNameFactory.getShipTypeClass(faction, type, designSize, random, manufacturers),
				designSize,
				hSize,
				hMass,
				0l,
				0l,
				5l,
				2,
				0l,
				0l,
				null,
				equipmentCapacities,
				fighterHangerVolume,
				mountingProportions,
				PrivateerGroupStaticData.ATTRIBUTES,
				Designation.Military);
	}
	
	/**
	 * Cargo layout pairs a Warp emplacement with one small nova mount and one small antimatter
	 * mount. It takes no random draw.
	 */
	private List<Emplacement> getTransportMountingProportions()
	{
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.Warp, 4, 1));
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		return mountings;
	}
	
	/**
	 * Cargo sizes start at 7 or 8, and each step adds 4 plus a draw below half the current size,
	 * stopping once past 20. Starting at 8, the second size is at most 8+4+3 = 15, so at least two
	 * designs are always made. Steps of at least 4 from 7 cap it at four designs (7, 11, 15, 19).
	 */
	private void createCargoShips(double size, double baseMass, Random random, List<ShipManufacturer> manufacturers)
	{
		int designSize = 7 + random.nextInt(2);
		Map<EquipmentType, Integer> equipmentCapacities = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		// Cargo capacities are armour 10–14, deflector field 50–74 and stabiliser 5–7, and this
		// one map is shared by every cargo design.
		equipmentCapacities.put(EquipmentType.Armour, 10 + random.nextInt(5));
		equipmentCapacities.put(EquipmentType.DeflectorField, 50 + random.nextInt(25));
		equipmentCapacities.put(EquipmentType.DeflectorStabliser, 5 + random.nextInt(3));
		
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		
		int index = 0;
		while (designSize <= 20) {
			MobileHullDesign design = createCargo(index++, GALLEON_TYPE, designSize, random, size, baseMass, equipmentCapacities, mountingProportions, manufacturers);
			addShipDesign(design);
			cargoDesigns.add(design);
			designSize += 4 + random.nextInt(designSize / 2); 
		}
	}
	
	/**
	 * Every cargo design receives GALLEON_TYPE, so their UIDs differ only by the index the caller
	 * passes in.
	 */
	private MobileHullDesign createCargo(
			int index,
			String type,
			int designSize,
			Random random,
			double hSize,
			double hMass,
			Map<EquipmentType, Integer> equipmentCapacities,
			List<Emplacement> mountingProportions,
			List<ShipManufacturer> manufacturers)
	{
		return MobileHullDesignFactory.createMobileHullDesign(
				getShipDesignUID(faction, type, index++),
				type,
				PrivateerNameFactory.getShipTypeClass(faction, type, designSize, random, manufacturers),
				designSize,
				hSize,
				hMass,
				0l,
				0l,
				1000l,
				2,
				0l,
				0l,
				null,
				equipmentCapacities,
				0l,
				mountingProportions,
				PrivateerGroupStaticData.ATTRIBUTES,
				Designation.Cargo);
	}
	
	/**
	 * Forces hostility toward the player, then schedules the two spawn cycles. Each next fire time
	 * is read from faction integers 127 and 129, so a loaded game keeps its pending time. Only
	 * when a value is absent is a new time computed and stored before scheduling.
	 */
	public void init(DiasporaContext context)
	{	
		super.init(context);
		
		if (!faction.isHostileTowardsPlayer()) {
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			faction.setHostileTowards(playerFaction);
		}
		
		Long time = faction.getAIIntegerValue(127);
		if (time == null) {
			// With the base period 2^28, the first marauder spawn lands 67,108,864 to about
			// 100,663,296 millans from now.
			time = context.getClock().getTimeInMillans() + getMarauderSpawnTickDurationMillans();
			faction.putAIIntegerValue(127, time);
		}
		context.getTaskManager().scheduleAbsolute(new FactionMarauderSpawnTick(), time);
		
		time = faction.getAIIntegerValue(129);
		if (time == null) {
			// Base spawns wait far longer: 2^32 plus up to 2^33 millans, roughly 4.29e9 to 12.9e9.
			time = context.getClock().getTimeInMillans() + getBaseSpawnTickDurationMillans();
			faction.putAIIntegerValue(129, time);
		}
		context.getTaskManager().scheduleAbsolute(new FactionBaseSpawnTick(), time);
	}
	
	/**
	 * Derives spawn targets from galaxy size, sorts eligible systems and sets animosity. Example:
	 * 400 solar systems give (int)(3*20) = 60 marauders and 60/5 = 12 bases, while 10 systems give
	 * (int)9.49 = 9 marauders and 1 base.
	 */
	@Override
	public void recover(RecoveryYellowPages pages)
	{
		super.recover(pages);
		
		desiredMarauders = (int) (3 * Math.sqrt(context.getGalacticModel().getGeneratorKey().getTotalSolarSystems()));
		desiredBases = desiredMarauders / 5;
		
		for (SolarModel model: context.getGalacticModel().getSolarModelsByUID().values()) {
			double fromCentre = model.getProportionalDistanceFromCentre();
			if (fromCentre < .85 || fromCentre > 1) {
				continue;
			}
			// Systems with stars become marauder spawn points. Starless systems count only when
			// their volume is a RogueSystem, and those host bases.
			if (model.getNumberOfStars() > 0) {
				marauderSystems.add(model);
			} else if (model.getVolume() instanceof RogueSystem) {
				rogueSystems.add(model);
			}
		}
		
		// Animosity is set to -90 toward factions whose group is Human and to -20 toward every
		// other group, for each non-null faction the manager lists.
		for (Faction faction: context.getFactionManager().getFactions()) {
			if (faction == null) {
				continue;
			}
			switch (faction.getGroup()) {
			case Human:
				this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Animosity, -90);
				break;
			default:
				this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Animosity, -20);
				break;
			}
		}
	}
	
	/**
	 * Sums mobile threat only over player fleets that are jump capable. dispatchAssault totals
	 * this across a target's adjacent systems and skips the target at 10000 or more.
	 */
	private double getPlayerMobileThreat(SolarModel model)
	{
		double mobileThreat = 0;
		for (Fleet playerFleet: model.getPlayerFleets()) {
			if (!playerFleet.isJumpCapable()) {
				continue;
			}
			mobileThreat += playerFleet.getMobileThreat();
		}
		return mobileThreat;
	}
	
	/**
	 * Counts every player fleet in the system, jump capable or not, and converts volume at 1 per
	 * 100000. Example: threat 200 with volume 1,000,000 gives max(200, 10) = 200, so the result is
	 * 1 + 100 = 101. An empty system gives 1.
	 */
	private double getDesiredAssaultThreat(SolarModel model)
	{
		double volume = 0;
		double mobileThreat = 0;
		for (Fleet playerFleet: model.getPlayerFleets()) {
			mobileThreat += playerFleet.getMobileThreat();
			volume += playerFleet.getMobileVolume();
		}
		return 1 + Math.max(mobileThreat, volume / 100000) / 2;
	}
	
	/**
	 * A live, jump-capable fleet is sent to orbit a random inter-system link of its current
	 * system, or the inherited fallback when the system has none.
	 */
	public void resetScout(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			}
			
			orbitRandom(fleet);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Resumes travel to the destination UID stored in AI string 111. A fleet without one just
	 * orbits. A fleet already in the target system, or one whose stored UID names no known system,
	 * is left untouched.
	 */
	public void resetAssault(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			}
			
			String targetUID = fleet.getAIStringValue(111);
			if (targetUID == null) {
				orbitRandom(fleet);
				return;
			}
			
			SolarModel model = context.getGalacticModel().getSolarModelByUID(targetUID);
			if (model == null) {
				return;
			}
			
			if (fleet.getSolarModel() != model) {
				fleet.sacrificeForJump();
				fleet.generalJump(model, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Splits storyline target UIDs by current ownership. Player-sovereign systems become primary
	 * targets, and other systems become secondary only while they hold player fleets. Everything
	 * else, including unknown UIDs, is dropped, and the tertiary set is always empty here.
	 */
	private AssaultTargets getPlayerAssaultTargets()
	{		
		Set<String> priTargets =
			context.getStoryline().getAIStringSetValues(3);
		
		Set<TargetSystem> primaryTargets = new HashSet<TargetSystem>();
		Set<TargetSystem> secondaryTargets = new HashSet<TargetSystem>();
		Set<TargetSystem> tertiaryTargets = new HashSet<TargetSystem>();
		
		for (String target: priTargets) {
			
			SolarModel model = context.getGalacticModel().getSolarModelByUID(target);
			if (model == null) {
				continue;
			}
			Faction sovereign = model.getPrimarySovereign();
			if (sovereign == null || !sovereign.isPlayerFaction()) {

				if (model.hasPlayerFleets()) {
					secondaryTargets.add(new TargetSystem(model, getDesiredThreat(model)));
					continue;
				}
				
			} else {
				primaryTargets.add(new TargetSystem(model, getDesiredThreat(model)));
			}
		}
		
		return new AssaultTargets(primaryTargets, secondaryTargets, tertiaryTargets);
	}
	
	/**
	 * Spawns at most one marauder fleet per call. After shuffling, it takes the first system with
	 * no player monitoring, none of this faction's fleets and no occupying faction. If none
	 * qualifies, nothing is created.
	 */
	public void spawnMarauders() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (marauders.size() >= desiredMarauders ||
					isNeutralZoneDissolved())
			{
				return;
			}
		
			Collections.shuffle(marauderSystems);
			SolarModel spawnSystem = null;
			for (SolarModel model: marauderSystems) {
				if (model.getVolume().isPlayerMonitored() ||
						!model.getFactionFleets(faction).isEmpty() ||
						!model.getOccupyingFactions().isEmpty())
				{
					continue;
				}
				spawnSystem = model;
				break;
			}
			if (spawnSystem == null) {
				return;
			}
			
			// Player integer 50 defaults to 1. The threat target is a fifth of it capped at 500,
			// so a value of 1000 aims for 200 and anything from 2500 up aims for 500.
			long playerCV = context.getFactionManager().getPlayerFaction().getAIIntegerValue(50, 1L);
			double desiredThreat = Math.min(500.0, playerCV / 5.0);
			
			Fleet fleet = createAssaultFleetDesign(desiredThreat).create(
					getRandomMarauderFleetName(spawnSystem, context.getRandomizer()),
					faction,
					nameFactory,
					context);
			// Cargo is loaded before the fleet enters the system. The control index is set before
			// establishControlImpl, which reads index 26 to start the wander tick and count the
			// fleet in marauders.
			prepareMarauder(fleet);
			
			spawnSystem.addSolarObject(fleet);
			
			fleet.putAIIntegerValue(100, 26L);
			
			establishControlImpl(fleet);
			orbitPrimary(fleet);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Same shape as spawnMarauders, but it draws from rogue systems and is limited by the
	 * inherited hubFleets set. Index 22 makes establishControlImpl register the fleet as a hub.
	 */
	public void spawnBase() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (hubFleets.size() >= desiredBases ||
					isNeutralZoneDissolved())
			{
				return;
			}
		
			Collections.shuffle(rogueSystems);
			SolarModel spawnSystem = null;
			for (SolarModel model: rogueSystems) {
				if (model.getVolume().isPlayerMonitored() ||
						!model.getFactionFleets(faction).isEmpty() ||
						!model.getOccupyingFactions().isEmpty())
				{
					continue;
				}
				spawnSystem = model;
				break;
			}
			if (spawnSystem == null) {
				return;
			}
			
			Fleet fleet = createBaseFleetDesign().create(
					getRandomMarauderFleetName(spawnSystem, context.getRandomizer()),
					faction,
					nameFactory,
					context);
			prepareBase(fleet);
			
			spawnSystem.addSolarObject(fleet);
			
			fleet.putAIIntegerValue(100, 22L);
			
			establishControlImpl(fleet);
			orbitPrimary(fleet);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Loads random cargo. A roll below 10 gives two merchandise lots, 10–49 gives one, and 50–99
	 * gives none. Each lot is 10–39% of the capacity measured before loading, so with capacity
	 * 1000 a draw of 25 adds 350 units. Two lots may pick the same type.
	 */
	private final Fleet prepareMarauder(Fleet fleet)
	{
		long capacity = fleet.getFreightStore().getAvailableCapacity();
		int r = context.getRandomizer().nextInt(100);
		
		int types = 1;
		if (r < 10) {
			types = 2;
		} else if (r < 50) {
			types = 1;
		} else {
			types = 0;
		}
		
		for (int i = 0; i < types; ++i) {
			FreightType type = MERCHANDISE_TYPES[context.getRandomizer().nextInt(MERCHANDISE_TYPES.length)];
			
			long amount = (long) ((double) capacity * (10 + context.getRandomizer().nextInt(30)) / 100);
			
			if (amount > 0) {
				fleet.getFreightStore().addUpdate(new FreightItem(type, amount), false);
			}
		}
		
		// A 30% chance adds 1–200 refugees, capped at a tenth of the original capacity. Capacity
		// 1000 caps it at 100, and a capacity below 10 gives a cap of 0, so nothing is added.
		if (context.getRandomizer().nextInt(100) < 30) {
			long amount = 1 + context.getRandomizer().nextInt(200);
			if (amount > capacity / 10) {
				amount = capacity / 10;
			}
			if (amount > 0) {
				fleet.getFreightStore().addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, amount), false);
			}
		}
		
		return fleet;
	}
	
	/**
	 * Bases carry more: 10% get four lots, 20% three, 30% two and 40% one, each 10–19% of the
	 * starting capacity.
	 */
	private final Fleet prepareBase(Fleet fleet)
	{
		long capacity = fleet.getFreightStore().getAvailableCapacity();
		int r = context.getRandomizer().nextInt(100);
		
		int types = 1;
		if (r < 10) {
			types = 4;
		} else if (r < 30) {
			types = 3;
		} else if (r < 60) {
			types = 2;
		} else {
			types = 1;
		}
		
		for (int i = 0; i < types; ++i) {
			FreightType type = MERCHANDISE_TYPES[context.getRandomizer().nextInt(MERCHANDISE_TYPES.length)];
			
			long amount = (long) ((double) capacity * (10 + context.getRandomizer().nextInt(10)) / 100);
			
			if (amount > 0) {
				fleet.getFreightStore().addUpdate(new FreightItem(type, amount), false);
			}
		}
		
		// Refugees appear 70% of the time, 1–800 of them, under the same tenth-of-capacity cap.
		if (context.getRandomizer().nextInt(100) < 70) {
			long amount = 1 + context.getRandomizer().nextInt(800);
			if (amount > capacity / 10) {
				amount = capacity / 10;
			}
			if (amount > 0) {
				fleet.getFreightStore().addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, amount), false);
			}
		}
		
		return fleet;
	}
	
	/**
	 * Unlike the routine spawns, this ignores desired counts, existing fleets and occupiers, and
	 * needs only an unmonitored marauder system. It returns null when none exists, and
	 * dispatchAssault then skips that target.
	 */
	public Fleet spawnAssault(double desiredThreat) {

		ReentrantLock lock = getLock();
		lock.lock();
		try {
			
			Collections.shuffle(marauderSystems);
			SolarModel spawnSystem = null;
			for (SolarModel model: marauderSystems) {
				if (model.getVolume().isPlayerMonitored()) {
					continue;
				}
				spawnSystem = model;
				break;
			}
			if (spawnSystem == null) {
					return null;
			}
			
			FleetDesign design = createAssaultFleetDesign(desiredThreat);
			Fleet fleet = design.create(
					getRandomMarauderFleetName(spawnSystem, context.getRandomizer()),
					faction,
					nameFactory,
					context);
			spawnSystem.addSolarObject(fleet);
			
			// Index 27 makes establishControlImpl attach the listener and run the offence check.
			// It starts no wander tick and adds the fleet to no tracked set.
			fleet.putAIIntegerValue(100, 27L);
			
			establishControlImpl(fleet);
			orbitPrimary(fleet);
			
			return fleet;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * For each player-owned storyline target, spawns one assault fleet and queues its jump, unless
	 * the target is already too strongly held.
	 */
	public void dispatchAssault()
	{		
		ReentrantLock lock = getLock();
		lock.lock();
		try {

			if (!faction.isHostileTowardsPlayer()) {
				return;
			}
			
			if (isNeutralZoneDissolved()) {
				return;
			}
			
			AssaultTargets assaultTargets = getPlayerAssaultTargets();
			if (assaultTargets.size() <= 0) {
				return;
			}
			
			for (TargetSystem target: assaultTargets.primaryTargets) {
				final SolarModel model = target.getSolarModel();
				double threat = getDesiredAssaultThreat(model);
				double adjacencyThreat = 0;
				for (SolarModel adjacent: model.getAIAdjacentModels()) {
					adjacencyThreat += getPlayerMobileThreat(adjacent); 
				}
				// Example: a target with threat 101 and neighbours summing 3000 goes ahead. A
				// threat of 5000 or more, or 10000 or more nearby, skips it.
				if (threat >= 5000.0 ||
					adjacencyThreat >= 10000.0)
				{
					continue;
				}
				
				long playerCV = context.getFactionManager().getPlayerFaction().getAIIntegerValue(50, 1L);
				
				// The spawn threat is the larger of the local need and half the player integer,
				// capped at 5000. With that integer at 4000 and a need of 101, the fleet aims for
				// 2000.
				final Fleet fleet = spawnAssault(Math.max(threat, Math.min(5000.0, playerCV / 2.0)));
				if (fleet == null) {
					continue;
				}
				// The jump runs later on the task manager, so it rechecks destruction first. It
				// records the destination in AI string 111 before jumping, because resetFleet and
				// the arrival handler read that key.
				context.getTaskManager().execute(new Runnable() {
					@Override
					public void run() {
						if (fleet.isDestroyed()) {
							return;
						}
						fleet.putAIStringValue(111, model.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(model, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
					@Override
					public String toString() {
						return fleet.getName() + " assault jump";
					}
				});
			}
			
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Every call bumps the shared controlSN and stamps it on the fleet, so any MarauderTick
	 * scheduled earlier for that fleet sees a mismatch and stops. Fleets in no system, or without
	 * a control index, get nothing further.
	 */
	@Override
	protected final void establishControlImpl(Fleet fleet)
	{
		if (fleet.isDestroyed() || fleet.getSolarModel() == null) {
			return;
		}
		
		fleet.setControlSN(++controlSN);
		
		Long controlIndex = fleet.getAIIntegerValue(100);
		if (controlIndex == null) {
			return;
		}
		
		switch (controlIndex.intValue()) 
		{
		case 22:
			fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
			checkOffence(fleet.getSolarModel());
			
			registerHubFleet(fleet);
			break;
			
		case 27:
			fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
			checkOffence(fleet.getSolarModel());
			break;
			
		case 26:
			
			fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
			checkOffence(fleet.getSolarModel());
			
			// The tick time stored in AI integer 105 is reused when present, so a recovered fleet
			// keeps its schedule. Otherwise a fresh time 2^28 to 1.5·2^28 millans ahead is stored.
			Long tick = fleet.getAIIntegerValue(105);
			if (tick == null) {
				tick = context.getClock().getTimeInMillans() + getMarauderTickDurationMillans(); 
				fleet.putAIIntegerValue(105, tick);
			}
			context.getTaskManager().scheduleAbsolute(new MarauderTick(fleet), tick);
			
			// Adding to a set keeps the count right when control is re-established for a fleet
			// that is already present.
			marauders.add(fleet);
			break;
		}
	}
	
	/**
	 * Example: a draw of 0.5 gives 268,435,456 + 67,108,864 = 335,544,320 millans.
	 */
	private final long getMarauderTickDurationMillans() {
		return (long) (BASE_MARAUDER_TICK_TIME_MILLANS + context.getRandomizer().nextDouble() * (BASE_MARAUDER_TICK_TIME_MILLANS / 2));
	}
	
	/**
	 * Spans 2^33 up to 1.5·2^33 millans.
	 */
	protected long getAssaultTickDurationMillans() {
		return (long) (BASE_ASSAULT_TICK_TIME_MILLANS + context.getRandomizer().nextDouble() * (BASE_ASSAULT_TICK_TIME_MILLANS / 2));
	}
	
	protected long getDefenceTickDurationMillans() {
		return 0L;
	}
	
	private final long getMarauderSpawnTickDurationMillans() {
		return (long) (BASE_MARAUDER_TICK_TIME_MILLANS / 4 + context.getRandomizer().nextDouble() * (BASE_MARAUDER_TICK_TIME_MILLANS / 8));
	}
	
	private final long getBaseSpawnTickDurationMillans() {
		return (long) (BASE_ASSAULT_TICK_TIME_MILLANS / 2 + context.getRandomizer().nextDouble() * (BASE_ASSAULT_TICK_TIME_MILLANS / 1));
	}
	
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
		return DEFAULT_TASK_CALLBACK;
	}
	
	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
		return DEFAULT_TASK_CALLBACK;
	}

	/**
	 * Drops the listener only when no fleet of this faction is left in the system, so any
	 * remaining fleets still trigger checks there.
	 */
	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel model) {
		if (model.getFactionFleets(faction).size() == 0) {
			model.removeSolarModelListener(aiSolarModelListener);
		}
	}
	
	/**
	 * Hands the arrival handling to the task manager, which runs it under the controller lock.
	 */
	public void factionFleetArrived(final Fleet fleet, final SolarModel model) {
		context.getTaskManager().execute(new Runnable() {
			@Override
			public void run() {
				ReentrantLock lock = getLock();
				lock.lock();
				try {
				
					factionFleetArrivedImpl(fleet, model);
					
				} finally {
					lock.unlock();
				}
			}
		});
	}
	
	/**
	 * Clears the destination key once the fleet reaches the system it names, then orbits a random
	 * link; fleets only passing through keep their destination. Every tracked index re-arms the
	 * listener and the offence check at the arrival system.
	 */
	private void factionFleetArrivedImpl(Fleet fleet, SolarModel model) {
		checkForPlayer(model);
		
		Long controlIndex = fleet.getAIIntegerValue(100);
		String destinationUID = fleet.getAIStringValue(111);
		if (controlIndex == null) {
			return;
		}
		switch (controlIndex.intValue()) {
		
		case 22:
		case 26:
		case 27:
			if (destinationUID != null && destinationUID.equals(model.getUID())) {
				fleet.removeAIStringValue(111);
				orbitRandom(fleet);
			}
			model.addSolarModelListener(aiSolarModelListener);
			checkOffence(model);
			
			break;
		}
		
	}

	/**
	 * When a base (22) is destroyed, the faction whose UID is stored in AI string 128 gets 5 more
	 * HostilitiesVRival opinion toward the player, and the base leaves hubFleets. A destroyed
	 * marauder leaves marauders. Surviving fleets go back to their task through resetFleet.
	 */
	public void factionFleetPostPlayerCombat(SolarModel model, Fleet fleet, Fleet opponent, long duration)
	{
		if (fleet.isDestroyed()) {
			
			Long index = fleet.getAIIntegerValue(100);
			if (index == null) {
				return;
			}

			switch (index.intValue()) {
			case 22:
				String uid = fleet.getAIStringValue(128);
				if (uid != null) {
					Faction rival = context.getFactionManager().getFactionByUID(uid);
					if (rival != null) {
						rival.getRelationTo(context.getFactionManager().getPlayerFaction()).incrementOpinionModifier(OpinionModifierTrigger.HostilitiesVRival, 5);
					}
				}
				hubFleets.remove(fleet);
				break;
			case 26:
				marauders.remove(fleet);
				break;
			}

		} else {
			resetFleet(fleet);
		}
	}
	
	public void factionFleetPostAICombat(SolarModel model, Fleet fleet, Fleet opponent, long duration)
	{
		if (!fleet.isDestroyed()) {
			resetFleet(fleet);
		}
	}
	
	/**
	 * Marauders and assault fleets with a known destination jump there again under the band-only
	 * standard constraint; those without one stay put. Any other indexed fleet, such as a base,
	 * orbits its primary.
	 */
	protected void resetFleet(Fleet fleet)
	{
		if (fleet.isDestroyed()) {
			return;
		}
		Long controlIndex = fleet.getAIIntegerValue(100);
		if (controlIndex == null) {
			return;
		}

		switch (controlIndex.intValue()) {
		case 26:
		case 27:
			String targetUID = fleet.getAIStringValue(111);
			if (targetUID == null) {
				return;
			}
			SolarModel targetModel = context.getGalacticModel().getSolarModelByUID(targetUID);
			if (targetModel == null) {
				return;
			}
			fleet.putAIStringValue(111, targetUID);
			fleet.sacrificeForJump();
			fleet.generalJump(targetModel, DEFAULT_TASK_CALLBACK, standardRouteConstraint);
			break;
			
		default:
			orbitPrimary(fleet);
			break;
		}
	}

	/**
	 * Defence checks do nothing for this faction, although beginHostilities still calls this.
	 */
	@Override
	protected void checkDefence(SolarModel model)
	{
	}
	
	/**
	 * Reacts only when hostile fleets are present. Each faction fleet without an active AI gets
	 * one by control index: bases and marauders get a MarauderInterceptAI, and assault fleets a
	 * RaiderInterceptAI. A fleet already running an AI keeps it.
	 */
	@Override
	protected final void checkOffence(SolarModel model)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			
			checkForPlayer(model);

			if (!model.hasHostileFleets(faction)) {
				return;
			}
			
			Set<Fleet> fleets = model.getFactionFleets(faction);
			for (Fleet fleet: fleets) {
				
				Long controlIndex = fleet.getAIIntegerValue(100);
				if (controlIndex == null) {
					continue;
				}

				switch (controlIndex.intValue()) {
				
				case 22:
					if (fleet.getActiveAI() == null) {
						MarauderInterceptAI ai = new MarauderInterceptAI(this, context, faction, fleet);
						fleet.setActiveAI(context.getAIManager().addAI(ai));
					}
					break;
					
				case 26:
					if (fleet.getActiveAI() == null) {
						MarauderInterceptAI ai = new MarauderInterceptAI(this, context, faction, fleet);
						fleet.setActiveAI(context.getAIManager().addAI(ai));
					}
					break;
				
				case 27:
					if (fleet.getActiveAI() == null) {
						RaiderInterceptAI ai = new RaiderInterceptAI(this, context, faction, fleet);
						fleet.setActiveAI(context.getAIManager().addAI(ai));
					}
					break;
				}
				
			}
			
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A missing index maps to 0, which matches no case, so untracked fleets are ignored. Index 27
	 * fleets are never added to a set, so they need no removal.
	 */
	@Override
	public void factionFleetRemoved(Faction originFaction, Fleet fleet, SolarModel model)
	{
		Long controlIndex = fleet.getAIIntegerValue(100);
		
		int index = controlIndex == null ? 0 : controlIndex.intValue(); 
		switch (index) {
		
		case 26:
			marauders.remove(fleet);
			break;
			
		case 22:
			hubFleets.remove(fleet);
			break;
		}
	}

	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		return shipDesigns;
	}

	@Override
	public SkillModel createSkillModel() {
		return PrivateerGroupStaticData.createSkillModel();
	}

	@Override
	protected boolean isAssaultCandidate(Fleet fleet) {
		return false;
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel targetModel) {
		return fleet.getName();
	}
	
	/**
	 * Static, so it already exists when the constructor's call to addShipDesign runs.
	 */
	private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new PrivateerFleetMemberNameFactory();
	
	/**
	 * Counter shared by all fleets of this controller. Only equality matters, and MarauderTick is
	 * what checks it.
	 */
	private int controlSN = 0;
	
	/**
	 * Returns a value in [base, 2·base); a base of 100 gives 100 to 199.
	 */
	private static final long getRandomModules(long base, Random random)
	{
		return (long) (base + random.nextDouble() * base);
	}
	
	/**
	 * Always adds one sloop first, even if its threat alone exceeds the target. Designs above the
	 * target are dropped, then each round shuffles and adds the first design that still fits,
	 * until none fits; the sloop stays eligible and can appear again. Example: target 100, sloop
	 * 20, schooner 40, brig 70. After the sloop, a brig may follow (90), after which nothing fits.
	 * Alternatively two schooners (100) may follow.
	 */
	private void addMilitaryMembers(List<FleetDesignMember> members, double desiredThreat)
	{		
		ArrayList<MobileHullDesign> designs = new ArrayList<MobileHullDesign>(
				combatDesigns);
		
		Iterator<MobileHullDesign> iter = designs.iterator();
		while (iter.hasNext()) {
			if (iter.next().getThreat() > desiredThreat) {
				iter.remove();
			}
		}
		
		members.add(new FleetDesignMember(sloopDesign));
		long totalMilitaryThreat = sloopDesign.getThreat();
		
		boolean stop = false;
		do {
			Collections.shuffle(designs);
			stop = true;
			for (MobileHullDesign design: designs) {
				if (totalMilitaryThreat + design.getThreat() > desiredThreat) {
					continue;
				}
					
				members.add(new FleetDesignMember(design));
				totalMilitaryThreat += design.getThreat();
				stop = false;
				break;
			}
		} while (!stop);
	}
	
	private FleetDesign createAssaultFleetDesign(double desiredThreat)
	{
		LinkedList<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
				
		addMilitaryMembers(members, desiredThreat);
		
		return new FleetDesign(Designation.Military, members);
	}
	
	/**
	 * Bases get a military escort aiming for 5000 threat, plus 2–6 freighters drawn with
	 * repetition from the cargo designs.
	 */
	private FleetDesign createBaseFleetDesign()
	{
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
				
		addMilitaryMembers(members, 5000.0);
		
		Random random = context.getRandomizer();
		int cargoCount = 2 + random.nextInt(5);
		ArrayList<MobileHullDesign> designs = new ArrayList<MobileHullDesign>(
				cargoDesigns);
		for (int i = 0; i < cargoCount; ++i) {
			members.add(new FleetDesignMember(designs.get(random.nextInt(designs.size()))));
		}
		
		return new FleetDesign(Designation.Military, members);
	}
	
	/**
	 * A sloop plus up to four random draws (the limit is 0–4). Each draw is kept only when the
	 * running total stays strictly below the target, a fifth of player integer 50. A draw that
	 * does not fit is skipped, not retried.
	 */
	private FleetDesign createMarauderFleetDesign()
	{
		double desiredThreat = context.getFactionManager().getPlayerFaction().getAIIntegerValue(50, 1L) / 5;
		
		ArrayList<MobileHullDesign> designs = new ArrayList<MobileHullDesign>(combatDesigns);
		LinkedList<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
		members.add(new FleetDesignMember(sloopDesign));
		
		double threat = sloopDesign.getThreat();
		for (int i = 0, limit = context.getRandomizer().nextInt(5); i < limit; ++i) {
			MobileHullDesign design = designs.get(context.getRandomizer().nextInt(designs.size()));
			if (threat + design.getThreat() < desiredThreat) {
				members.add(new FleetDesignMember(design));
				threat += design.getThreat();
			}
		}
		
		return new FleetDesign(Designation.Military, members);
	}

	/**
	 * Places one base (index 22) and two marauders (index 26) into the given volume's system. When
	 * the system has a primary, each fleet is set on a relative orbit matching the primary's own
	 * period and radius. establishControlImpl runs before that orbit is set.
	 */
	public void seed(Volume volume, DiasporaContext context, Faction faction)
	{
		SolarModel solarModel = volume.getSolarModel();
		
		Orbitable primaries = solarModel.getPrimaryOrbitable();
		
		Fleet fleet = createBaseFleetDesign().create(
				getRandomMarauderFleetName(volume.getSolarModel(), context.getRandomizer()),
				faction,
				nameFactory,
				context);
		prepareBase(fleet);
		
		volume.getSolarModel().addSolarObject(fleet);
		
		fleet.putAIIntegerValue(100, 22L);
		
		establishControlImpl(fleet);
		
		if (primaries != null) {
			OrbitalConfiguration orbitalData = primaries.getOrbitalConfiguration();
			long basePeriod = orbitalData.getOrbitalPeriod();
			double baseRadius = orbitalData.getOrbitalRadius();
			fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(
					primaries,
					0,
					basePeriod,
					baseRadius,
					0));
		}

		for (int i = 0; i < 2; ++i) {
			fleet = createMarauderFleetDesign().create(
					getRandomMarauderFleetName(volume.getSolarModel(), context.getRandomizer()),
					faction,
					nameFactory,
					context);
			
			volume.getSolarModel().addSolarObject(fleet);
			
			fleet.putAIIntegerValue(100, 26L);
			establishControlImpl(fleet);
			
			if (primaries != null) {
				OrbitalConfiguration orbitalData = primaries.getOrbitalConfiguration();
				long basePeriod = orbitalData.getOrbitalPeriod();
				double baseRadius = orbitalData.getOrbitalRadius();
				fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(
						primaries,
						0,
						basePeriod,
						baseRadius,
						0));
			}
		}
		
	}

	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		return null;
	}
	
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet)
	{
		return null;
	}

	public LightweightBaseTemplate getBaseTemplate(String templateName)
	{
		return PrivateerGroupStaticData.getBaseTemplate(templateName);
	}

	/**
	 * Builds a base's armament from nova and antimatter mounts added in pairs of one size. The
	 * size doubles from 50 up to a cap of 100000 (50, 100, …, 51200, then 100000) and wraps back
	 * to 50 after the cap. Any failed add resets the size to 50 and costs one of five allowed
	 * failures; the fifth failure returns the list. Extraction and manufacturing members get half
	 * the hardpoint volume.
	 */
	@Override
	public MountingList getBaseMountingList(FleetMember member) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			
			long volumeLimit = member.getHardpointVolumeLimit();
			int hardpoints = member.getHardpointCountLimit();

			MountingList mountingList = new MountingList();
			
			switch (member.getDesignation()) {
			case Extraction:
			case Manufacturing:
				volumeLimit /= 2;
				break;
			}
			
			int mountingSize = 50;
			int iterations = 4;
			for (;;) {
				
				// If the nova mount fails, the antimatter mount is not tried at that size, because
				// || short-circuits.
				if (!tryAddMounting(mountingList, EmplacementType.NovaEmission, mountingSize, 4, volumeLimit, hardpoints) ||
					!tryAddMounting(mountingList, EmplacementType.AntiMatter, mountingSize, 4, volumeLimit, hardpoints))
				{
					if (--iterations < 0) {
						return mountingList;
					}
					
					mountingSize = 50;
					continue;
				}
				
				if (mountingSize < 100000) {
					mountingSize *= 2;
					mountingSize = Math.min(100000, mountingSize);
				} else {
					mountingSize = 50;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public RouteConstraint getRouteConstraint(Fleet fleet)
	{
		return standardRouteConstraint;
	}
	
	/**
	 * One shared infinite munition model, returned for every request.
	 */
	private final MunitionModel munitionModel = new InfiniteMunitionModel(1.0, 1.0, false, false);

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}
	
	/**
	 * Runs a spawn attempt and always reschedules in finally, even if spawning throws. The new
	 * time is stored under faction integer 127 so init can resume it.
	 */
	private final class FactionMarauderSpawnTick implements Runnable {

		@Override
		public void run() {
			try {
			
				spawnMarauders();

			} finally {
				long timeMillans = context.getClock().getTimeInMillans() + getMarauderSpawnTickDurationMillans();
				faction.putAIIntegerValue(127, timeMillans);
				context.getTaskManager().scheduleAbsolute(this, timeMillans);
			}
		}
		
	}
	
	/**
	 * Same cycle for bases, with the next time stored under faction integer 129.
	 */
	private final class FactionBaseSpawnTick implements Runnable {

		@Override
		public void run() {
			try {
			
				spawnBase();

			} finally {
				long timeMillans = context.getClock().getTimeInMillans() + getBaseSpawnTickDurationMillans();
				faction.putAIIntegerValue(129, timeMillans);
				context.getTaskManager().scheduleAbsolute(this, timeMillans);
			}
		}		
	}
	
	/**
	 * Per-fleet wander cycle that captures the fleet's controlSN when created. Once control is
	 * re-established, the old tick returns before its try block, so it neither acts nor
	 * reschedules, which ends that chain.
	 */
	private final class MarauderTick implements Runnable
	{
		private final Fleet fleet;
		private final int controlSN;
		
		public MarauderTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}
		
		@Override
		public void run() {
			if (fleet.isDestroyed() ||
				fleet.getControlSN() != controlSN)
			{
				return;
			}
			
			try
			{
				String targetUID = fleet.getAIStringValue(111);
				// Returning here still runs finally, so a travelling fleet is simply checked again
				// on the next tick.
				if (targetUID != null && fleet.hasActiveTravelTask()) {
					return;
				}
				
				// On 10% of ticks outside player monitoring, the fleet damages itself instead of
				// moving. Each undamaged member takes 30 hits of baseDamage/30, where baseDamage
				// is 20–29% of its volume. Volume 3000 with a roll of 5 gives 750 and 30 hits of
				// 25. Volume 10 gives a base of 2, but each hit is at least 1, so 30 in total.
				if (context.getRandomizer().nextInt(100) < 10 && !fleet.getSolarModel().getVolume().isPlayerMonitored()) {
					
					for (FleetMember member: fleet.getConstituents()) {
						if (member.getDamage() != 0) {
							continue;
						}
						long baseDamage = (long) ((double) member.getVolume() * (20 + context.getRandomizer().nextInt(10)) / 100);
						for (int i = 0; i < 30; ++i) {
							member.receiveDamage(Math.max(1, (long) (baseDamage / 30)));
						}
					}
					fleet.updateFleetCapabilities();
					
				} else {
					
					// Neighbours are filtered by the same rules as passiveRouteConstraint: in
					// band, not a player-held storyline target while hostile, and not occupied by
					// a faction hostile to this one.
					ArrayList<SolarModel> adjacent = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
					Iterator<SolarModel> iter = adjacent.iterator();
					Set<String> priTargets = context.getStoryline().getAIStringSetValues(3);
					
					while (iter.hasNext()) {
						SolarModel model = iter.next();
						double distanceFromCentre =	model.getProportionalDistanceFromCentre();
						if (distanceFromCentre < .85 || distanceFromCentre > 1) {
							iter.remove();
							continue;
						}
						if (faction.isHostileTowardsPlayer() &&
							priTargets.contains(model.getUID()) &&
							model.hasPlayerFleets())
						{
							iter.remove();
							continue;
						}
						for (Faction attacker: model.getOccupyingFactions()) {
							if (attacker == faction ||
								attacker.isPlayerFaction())
							{
								continue;
							} else if (attacker.isHostileTowards(faction)) {
								iter.remove();
								break;
							}
						}
					}

					// The system left last time (AI string 107) is excluded only when another
					// option remains, so a dead end still allows doubling back.
					String previousUID = fleet.getAIStringValue(107);
					if (previousUID != null && adjacent.size() > 1) {
						SolarModel previousTarget = context.getGalacticModel().getSolarModelByUID(previousUID);
						if (previousTarget != null) {
							adjacent.remove(previousTarget);
						}
					}
					// Records where the fleet came from and where it is heading before jumping.
					// With no candidate, the fleet orbits a random link and tries again next tick.
					if (adjacent.size() > 0) {
						SolarModel target = adjacent.get(context.getRandomizer().nextInt(adjacent.size()));
						fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, target.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(target, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					} else {
						orbitRandom(fleet);
					}
				}
				
			} finally {
				// Stored under fleet integer 105 so establishControlImpl can resume this time
				// after recovery.
				long timeMillans = context.getClock().getTimeInMillans() + getMarauderTickDurationMillans();
				fleet.putAIIntegerValue(105, timeMillans);
				context.getTaskManager().scheduleAbsolute(this, timeMillans);
			}
		}
	}
	
	public String getRandomFleetNumber(Random random)
	{
		return NameUtil.getOrdinal(getRandomFleetReportingNumber(random));
	}
	
	/**
	 * Returns 1 to 999 inclusive.
	 */
	public int getRandomFleetReportingNumber(Random random)
	{
		return 1 + random.nextInt(999);
	}
	
	public String getRandomMarauderFleetName(SolarModel model, Random random) {
		// Draws from the context randomizer. Draws 10 and 11 both fall to the default, so
		// "Marauders" comes up 2 times in 12, twice as often as each other suffix.
		switch (context.getRandomizer().nextInt(12)) {
		case 0:
			return nameFactory.getSystemName(faction, model) + " Raiders";
		case 1:
			return nameFactory.getSystemName(faction, model) + " Bandits";
		case 2:
			return nameFactory.getSystemName(faction, model) + " Looters";
		case 3:
			return nameFactory.getSystemName(faction, model) + " Corsairs";
		case 4:
			return nameFactory.getSystemName(faction, model) + " Freebooters";
		case 5:
			return nameFactory.getSystemName(faction, model) + " Plunderers";
		case 6:
			return nameFactory.getSystemName(faction, model) + " Ravagers";
		case 7:
			return nameFactory.getSystemName(faction, model) + " Robbers";
		case 8:
			return nameFactory.getSystemName(faction, model) + " Brigands";
		case 9:
			return nameFactory.getSystemName(faction, model) + " Pillagers";
		default:
			return nameFactory.getSystemName(faction, model) + " Marauders";
		}
	}
	
	public static char getRandomFleetRouteIdentifier(Random random)
	{
		// Adds 0–25 to 'A', giving a capital letter from A to Z.
		return (char) ((byte) 'A' + random.nextInt(26));
	}

	@Override
	protected boolean isRival(Faction faction) {
		return false;
	}

	@Override
	protected void updateTreaties(FactionRelation relation) {
	}

	@Override
	public void incTurnover(Faction faction, BigInteger turnoverGeneratedAtPlanet) {
	}

	@Override
	public void incForeignAid(Faction faction, BigInteger funds) {
	}

	@Override
	public void preAssault() {}

	/**
	 * Prefers the outer asteroid field and falls back to the primary. With neither, the fleet's
	 * orbit is left unchanged.
	 */
	protected final void orbitFieldOrPrimary(Fleet fleet)
	{
		SolarModel model = fleet.getSolarModel();
		if (model == null) {
			return;
		}
		OrbitalResourceField field = model.getOuterAsteroidField();
		Orbitable primaries = model.getPrimaryOrbitable();
		
		if (field != null) {
			fleet.orbit(field);
		} else if (primaries != null) {
			fleet.orbit(primaries);
		}
	}
	
	
	/**
	 * Records the current system under 107 and the destination under 111, as MarauderTick does,
	 * then jumps under the band-only constraint.
	 */
	private final void moveFleetTo(Fleet fleet, SolarModel model)
	{
		if (fleet == null ||
			fleet.isDestroyed() ||
			model == null)
		{
			return;
		}

		fleet.putAIStringValue(107, 
				fleet.getSolarModel().getUID());
		fleet.putAIStringValue(111, model.getUID());
		
		fleet.sacrificeForJump();
		fleet.generalJump(model, DEFAULT_TASK_CALLBACK, standardRouteConstraint);
	}

	/**
	 * A fleet with a pending destination elsewhere resumes that jump. Otherwise it picks a random
	 * in-band neighbour, excluding storyline target systems while hostile to the player whether or
	 * not player fleets are there, and leaves by transfuseJump. With no neighbour it orbits a
	 * link.
	 */
	@Override
	public void evacuateFleet(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			}
			
			String targetUID = fleet.getAIStringValue(111);
			SolarModel targetModel;
			if (targetUID != null) {
				targetModel = context.getGalacticModel().getSolarModelByUID(targetUID);
				if (targetModel != null && fleet.getSolarModel() != targetModel) {
					fleet.sacrificeForJump();
					fleet.generalJump(targetModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}
			ArrayList<SolarModel> adjacent = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> primaryTargets = context.getStoryline().getAIStringSetValues(3);
			Iterator<SolarModel> iter = adjacent.iterator();
			while (iter.hasNext()) {
				SolarModel model = iter.next();
				double fromCentre = model.getProportionalDistanceFromCentre();
				if (fromCentre < .85 || fromCentre > 1) {
					iter.remove();
					continue;
				}
				if (faction.isHostileTowardsPlayer() &&
					primaryTargets.contains(model.getUID())) {
					iter.remove();
					continue;
				}
			}
			if (adjacent.size() > 0) {
				targetModel = adjacent.get(context.getRandomizer().nextInt(adjacent.size()));
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, targetModel.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(targetModel, DEFAULT_TASK_CALLBACK);
			} else {
				orbitRandom(fleet);
			}
			
		} finally {
			lock.unlock();
		}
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
	public final Fleet getGuardFleet(SolarModel model) {
		return null;
	}

	@Override
	public Fleet getPrimarySovereignFleet(SolarModel model) {
		return null;
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		return false;
	}

	@Override
	protected void beginHostilities(Faction enemy) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {

			// Systems are collected under the lock, and a set means each system is checked only
			// once. The checks then run in a separate task, where checkOffence takes the lock
			// itself.
			Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet: faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) {
					systems.add(fleet.getSolarModel());
				}
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel systemModel: systems) {
						checkOffence(systemModel);
						checkDefence(systemModel);
					}
				}
			});
			
		} finally {
			lock.unlock();
		}
	}

	@Override
	public FactionMarketQuote getQuote(FreightType type) {
		return null;
	}
	
	/**
	 * Counts the full threat of mobile player fleets only, and returns 0 early for a system with
	 * no player fleets.
	 */
	private double getMobilePlayerThreat(SolarModel model) {

		if (!model.hasPlayerFleets()) {
			return 0;
		}
		
		double threat = 0;
		for (Fleet fleet: model.getPlayerFleets()) {
			if (fleet.isMobile()) {
				threat += fleet.getThreat();
			}
		}
		return threat;
	}
	
	/**
	 * Orbits a random inter-system link when the system has any, and defers to the superclass only
	 * when it has none. A fleet outside any system is left alone.
	 */
	protected void orbitRandom(Fleet fleet)
	{
		SolarModel model = fleet.getSolarModel();
		if (model == null) {
			return;
		}
		List<InterSystemLink> interSystemLinks = model.getInterSystemLinkSortedList();
		if (interSystemLinks.size() > 0) {
			fleet.orbit(interSystemLinks.get(context.getRandomizer().nextInt(interSystemLinks.size())));
		} else {
			super.orbitRandom(fleet);
		}
	}

	@Override
	protected void updatePlayerOpinion(FactionRelation relation, int turn, int stateTick) {
	}

	@Override
	public boolean isFactionDead() {
		return false;
	}

	/**
	 * Inherited military jumps use the asynchronous jump with the passive constraint, so they also
	 * skip hostile-held systems.
	 */
	@Override
	protected void militaryJump(Fleet fleet, SolarModel destinationModel) {
		fleet.asyncGeneralJump(destinationModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel targetModel) {
		return fleet.getName();
	}

	/**
	 * Returns the live hubFleets set itself, so callers see later additions and removals.
	 */
	public Set<Fleet> getBases() {
		return hubFleets;
	}

	@Override
	public boolean isFactionViable() {
		return true;
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 0;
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
	
}
