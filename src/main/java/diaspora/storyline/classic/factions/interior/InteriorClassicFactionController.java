package diaspora.storyline.classic.factions.interior;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.faction.FleetDesign;
import diaspora.faction.NameUtil;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
	private static final class MilitaryTypeTemplate
	{
		private final List<Emplacement> mountingProportions;

		public MilitaryTypeTemplate(List<Emplacement> mountingProportions)
		{
			this.mountingProportions = mountingProportions;
		}
	}

	private static final class MobileHullTypeDesigns
	{
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final List<MobileHullDesign> designs;

		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, List<MobileHullDesign> designs)
		{
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
	}

	private static final Logger logger = Logger.getLogger(InteriorClassicFactionController.class.getName());

	/** Max fleet size before stopping further incremental growth. */
	private static final int ASSAULT_MAX_FLEET_SIZE = 1000;
	/** Max fleet size before stopping further incremental growth. */
	private static final int DEFENCE_MAX_FLEET_SIZE = 1000;
	/** Max fleet size before stopping further incremental growth. */
	private static final int MOBILE_GUARD_FLEET_SIZE = 600;

	private static final char FRIGATE_TYPE_BASE = 'F';
	private static final char DESTROYER_TYPE_BASE = 'D';
	private static final char CRUISER_TYPE_BASE = 'C';
	private static final char BATTLESHIP_TYPE_BASE = 'B';
	private static final String CARGO_SHIP_TYPE = "TT";
	private static final String PASSENGER_SHIP_TYPE = "TP";
	private static final String EXTRACTION_SHIP_TYPE = "TX";
	private static final String MANUFACTURING_SHIP_TYPE = "TF";

	/** Tick time for ship build time. */
	private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 134217728L;
	/** Tick time for freight management. */
	private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 67108864L;
	/** Tick time for resource survey related missions. */
	private static final long BASE_SCOUT_TICK_TIME_MILLANS = 268435456L;
	private static final long SCOUT_ENDURANCE_MILLANS = 8589934592L;
	/** Tick time for seeding new objects. */
	private static final long BASE_SEED_TICK_TIME_MILLANS = 536870912L;
	/** Tick time for organising a number of possible assaults. */
	private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 4294967296L;
	private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 2147483648L;
	private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 4194304L;
	private static final long BASE_LEGISLATIVE_TICK_TIME_MILLANS = 536870912L;

	private final Set<Fleet> interSystemTransportFleets = new HashSet<>();
	private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<>();

	private FreightType increasedDemandMerchandise = null;
	private FreightType decreasedDemandMerchandise = null;
	private final ClassicFactionMerchandisePrices merchandisePrices;

	private final RouteConstraint passiveRouteConstraint = new RouteConstraint()
	{
		@Override
		public boolean accepts(SolarModel model)
		{
			// Avoid systems occupied by hostile non-player factions.
			for (Faction faction : model.getOccupyingFactions())
			{
				// A system is refused if any other faction that is not the player and is hostile
				// to this one occupies it. The player's own presence is handled separately below.
				if (faction != InteriorClassicFactionController.this.faction && (!faction.isPlayerFaction()) && faction.isHostileTowards(InteriorClassicFactionController.this.faction)) { return false; }
			}
			// Avoid listed systems holding player fleets while hostile towards the player.
			if (model.hasPlayerFleets() && faction.isHostileTowardsPlayer())
			{
				// Systems holding player fleets are refused only when listed in storyline AI
				// string set 3, and only while this faction is hostile to the player.
				if (context.getStoryline().getAIStringSetValues(3).contains(model.getUID())) { return false; }
			}
			return true;
		}
	};

	/** All the ship designs. */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<>();

	private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<>();

	private final List<MobileHullTypeDesigns> export = new LinkedList<>();

	private final List<MobileHullTypeDesigns> militaryAll = new LinkedList<>();
	private final List<MobileHullTypeDesigns> militaryGuard = new LinkedList<>();
	private final List<MobileHullTypeDesigns> militaryInterdiction = new LinkedList<>();

	private final List<MobileHullTypeDesigns> militaryTackle = new LinkedList<>();

	private final List<MobileHullDesign> cargoDesigns = new LinkedList<>();
	private final List<MobileHullDesign> passengerDesigns = new LinkedList<>();
	private final List<MobileHullDesign> extractionDesigns = new LinkedList<>();
	private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<>();

	private final List<MobileHullTypeDesigns> militaryExport = new LinkedList<>();
	private final List<MobileHullDesign> exportCargoDesigns = new LinkedList<>();
	private final List<MobileHullDesign> exportPassengerDesigns = new LinkedList<>();
	private final List<MobileHullDesign> exportExtractionDesigns = new LinkedList<>();
	private final List<MobileHullDesign> exportManufacturingDesigns = new LinkedList<>();

	private FleetDesign seedFleetFilament;
	private FleetDesign seedFleetBelt;
	private FleetDesign seedFleetPlanet;
	private FleetDesign seedFleetSatellite;
	private FleetDesign seedFleetHub;
	private FleetDesign seedFleetOutpost;
	private MobileHullDesign military1;
	private MobileHullDesign military2;
	private MobileHullDesign military3;

	private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new InteriorFleetMemberNameFactory();

	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

	private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

	private int controlSN = 0;

	private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 4294967296L;

	private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction()
	{
		private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

		@Override
		public void apply(Fleet fleet)
		{
			// Fills the shared composition object for the current fleet. This makes the action
			// safe only when fleets are processed one at a time, as the daily tick does under the
			// lock.
			fleet.getFleetComposition(fleetComposition);
			// AI value 100 holds the kind of installation the fleet guards.
			Long aiIntegerValue = fleet.getAIIntegerValue(100);
			if (aiIntegerValue != null)
			{
				int fleetScale = getFleetScale(fleet);
				// Each case also needs the fleet anchored to the matching object: a planet, an
				// orbit or a resource field. Fleets that lack it, or have an unlisted kind, are
				// left unchanged.
				switch ((int) aiIntegerValue.longValue())
				{
					case 19:
						if (fleet.getLinkedPlanet() != null)
						{
							checkPlanetaryMineComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 23:
						if (fleet.getOrbiting() != null)
						{
							checkMinorOutpostComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 22:
						if (fleet.getOrbiting() != null)
						{
							checkMajorOutpostComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 1:
						if (fleet.getLinkedPlanet() != null)
						{
							checkPlanetaryBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 2:
						if (fleet.getOrbitingResourceField() != null)
						{
							checkBeltBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 16:
						if (fleet.getOrbiting() != null)
						{
							checkHubComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 12:
						if (fleet.getOrbitingResourceField() != null)
						{
							checkFilamentBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					default:
						break;
				}
			}
		}
	};

	private final Runnable DAILY_TICK = new Runnable()
	{

		@Override
		public void run()
		{
			// Holds the controller lock so composition checks and clearing AI value 123 do not
			// interleave with other controller work.
			ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				faction.apply(FLEET_DESIRED_VOLUME_ACTION);
				faction.removeAIIntegerValue(123);
			}
			finally
			{
				lock.unlock();
			}
		}

		@Override
		public String toString()
		{
			return faction.getName() + " daily ticker";
		}
	};

	private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

	private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

	public InteriorClassicFactionController(Faction faction)
	{
		super(faction, new InteriorNameFactory());

		// Seeding from the faction seed makes the merchandise choice repeatable. The same faction
		// always gets the same raised and lowered demand goods.
		Random rnd = new Random(faction.getSeed());
		this.increasedDemandMerchandise = MERCHANDISE_TYPES[rnd.nextInt(MERCHANDISE_TYPES.length)];
		// Loops until the two goods differ, so a faction never raises and lowers demand for one
		// good. MERCHANDISE_TYPES needs at least two entries or this never ends.
		do
		{
			this.decreasedDemandMerchandise = MERCHANDISE_TYPES[rnd.nextInt(MERCHANDISE_TYPES.length)];
		} while (this.decreasedDemandMerchandise == this.increasedDemandMerchandise);

		this.merchandisePrices = new ClassicFactionMerchandisePrices(faction);

		// createShipDesigns must run before the lists below are merged. It fills militaryGuard,
		// militaryTackle, militaryInterdiction and military1 to military3.
		createShipDesigns();

		// militaryAll is a flat copy of the three role lists as they stand now. Designs added to
		// those lists later will not appear in it.
		militaryAll.addAll(militaryGuard);
		militaryAll.addAll(militaryTackle);
		militaryAll.addAll(militaryInterdiction);

		combatDesigns.add(military1);
		combatDesigns.add(military2);
		combatDesigns.add(military3);
		for (MobileHullTypeDesigns typeDesigns : militaryAll)
		{
			combatDesigns.addAll(typeDesigns.designs);
		}

		// The seed fleet designs are built after combatDesigns is filled but before it is sorted.
		this.seedFleetFilament = createFilamentSeedFleetDesign();
		this.seedFleetBelt = createBeltSeedFleetDesign();
		this.seedFleetPlanet = createPlanetSeedFleetDesign();
		this.seedFleetSatellite = createSatelliteSeedFleetDesign();
		this.seedFleetHub = createHubSeedFleetDesign();
		this.seedFleetOutpost = createOutpostSeedFleetDesign();

		// Sorts combat designs by ascending hull volume, so the smallest design comes first.
		Collections.sort(combatDesigns, new Comparator<MobileHullDesign>()
		{
			@Override
			public int compare(MobileHullDesign o1, MobileHullDesign o2)
			{
				return Long.compare(o1.getVolume(), o2.getVolume());
			}
		});
	}

	private String getShipDesignUID(Faction faction, String codePrefix, int serial)
	{
		// Produces "<factionUID>/<prefix>-<serial>", for example "X/PI-2". Serials must be unique
		// per prefix to keep UIDs distinct.
		return String.format("%s/%s-%d", faction.getUID(), codePrefix, serial);
	}

	private boolean isEMFaction()
	{
		// About one seed in five, the seeds divisible by 5, gives an EM faction. Negative
		// multiples of 5 also give 0 here and count as well.
		return faction.getSeed() % 5 == 0;
	}

	private List<Emplacement> getTransportMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One warp engine.
		mountingProportions.add(new Emplacement(EmplacementType.Warp, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getExtractionMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One extractor.
		mountingProportions.add(new Emplacement(EmplacementType.Extractor, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getIndustryMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One infrastructure mounting.
		mountingProportions.add(new Emplacement(EmplacementType.Infrastructure, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getSmallMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getMediumMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getLargeMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 5, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 5, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 2, 1));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));

		return mountingProportions;
	}

	private List<Emplacement> getVeryLargeMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 5, 1));

		return mountingProportions;
	}

	private List<Emplacement> getMassiveMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// Massive hulls carry two sizes of each main weapon, and EM factions add two EM mounts of
		// different sizes.
		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 10, 1));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 10, 1));
		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		if (isEMFaction())
		{
			mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 10, 1));
			mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 5, 1));
		}

		return mountingProportions;
	}

	private void addShipDesign(MobileHullDesign design)
	{
		// Every design gets the shared name factory before it is registered. shipDesigns is a set,
		// so adding the same design twice keeps one entry.
		design.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(design);
	}

	private List<ShipManufacturer> createMilitaryShipManufacturers()
	{
		// Uses the same seed as the Random in createShipDesigns, so both generators produce the
		// same sequence of numbers. The manufacturer list is fixed for a given faction.
		Random random = new Random(faction.getSeed());

		List<ShipManufacturer> shipManufacturers = new LinkedList<>();
		// Guarantee somebody makes warships.
		for (int i = 0; i < 3 + random.nextInt(4); i++)
		{
			String name = NameUtil.getMajorName(random, 2 + random.nextInt(2));
			long designStyleSeed = random.nextLong();
			shipManufacturers.add(new ShipManufacturer(name, designStyleSeed));
		}
		return shipManufacturers;
	}

	private List<ShipManufacturer> createCivilianShipManufacturers()
	{
		// The bitwise complement of the seed gives civilian manufacturers a different sequence
		// from military ones, while staying repeatable.
		Random random = new Random(~faction.getSeed());

		List<ShipManufacturer> shipManufacturers = new LinkedList<>();
		// A few civilian shipbuilders.
		for (int i = 0; i < 2 + random.nextInt(2); i++)
		{
			String name = NameUtil.getMajorName(random, 2 + random.nextInt(2));
			long designStyleSeed = random.nextLong();
			shipManufacturers.add(new ShipManufacturer(name, designStyleSeed));
		}
		return shipManufacturers;
	}

	private void createShipDesigns()
	{
		List<ShipManufacturer> militaryShipManufacturers = createMilitaryShipManufacturers();
		List<ShipManufacturer> civilianShipManufacturers = createCivilianShipManufacturers();

		// Every draw below depends on call order from this one generator. Reordering or adding
		// random calls changes every design produced for an existing seed.
		Random random = new Random(faction.getSeed());

		// smallSize ranges over 2.5 to 4.0 in steps of 0.25. For example, a draw of 3 gives 3.25,
		// reducedSize 2.25, specialSize 2.6 and pinnace size 4.875.
		double smallSize = 2.5 + random.nextInt(7) * .25;
		double mediumSize = smallSize + 0.0;
		double reducedSize = smallSize - 1.0;
		double specialSize = mediumSize * 0.8;

		// smallMassRatio ranges over 0.5 to 0.7 in steps of 0.025, and largeMassRatio doubles it,
		// so a draw of 4 gives 0.6 and 1.2.
		double smallMassRatio = .5 + random.nextInt(9) * .025;
		double mediumMassRatio = smallMassRatio * 1.0;
		double largeMassRatio = smallMassRatio * 2.0;
		double specialMassRatio = mediumMassRatio * 0.9;

		int index = 0;

		double pinnaceDesignSize = smallSize * 1.5;
		List<Emplacement> militaryMountingProportions;
		militaryMountingProportions = getSmallMountingProportions();
		// All combat hull builders share this one map. Every military design a faction produces
		// gets the same equipment amounts.
		Map<EquipmentType, Integer> propulsionEquipment = new EnumMap<>(EquipmentType.class);
		propulsionEquipment.put(EquipmentType.Armour, 100 + random.nextInt(50));
		propulsionEquipment.put(EquipmentType.DeflectorField, 100 + random.nextInt(50));
		propulsionEquipment.put(EquipmentType.DeflectorStabliser, 50 + random.nextInt(25));
		// EM factions get about two and a half times the EPM equipment, for example shell 50 to 74
		// against 20 to 29.
		if (isEMFaction())
		{
			propulsionEquipment.put(EquipmentType.EPMShell, 50 + random.nextInt(25));
			propulsionEquipment.put(EquipmentType.EPMAgency, 25 + random.nextInt(12));
		}
		else
		{
			propulsionEquipment.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
			propulsionEquipment.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));
		}

		List<MobileHullDesign> pinnaceDesigns = new LinkedList<>();

		military1 = createPinnace(index++, "PI", 1, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military1);
		pinnaceDesigns.add(military1);
		military2 = createPinnace(index++, "PI", 2, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military2);
		pinnaceDesigns.add(military2);
		military3 = createPinnace(index++, "PI", 3, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military3);
		pinnaceDesigns.add(military3);

		// The three pinnace designs form the tackle group, with a class minimum of 4 and a type
		// maximum of 20.
		militaryTackle.add(new MobileHullTypeDesigns("PI", 4, 20, pinnaceDesigns));

		militaryMountingProportions = getMediumMountingProportions();
		List<Emplacement> capitalMountingProportions = getLargeMountingProportions();
		List<Emplacement> capitalTipMountingProportions = getVeryLargeMountingProportions();
		List<Emplacement> capitalTipMountingPropoertions2 = getMassiveMountingProportions();

		// Each key is a class letter from getMilitaryTypeBase. Every letter it can return must be
		// present here.
		Map<Character, MilitaryTypeTemplate> militaryTypeTemplates = new HashMap<>();
		militaryTypeTemplates.put(FRIGATE_TYPE_BASE, new MilitaryTypeTemplate(militaryMountingProportions));
		militaryTypeTemplates.put(DESTROYER_TYPE_BASE, new MilitaryTypeTemplate(capitalMountingProportions));
		militaryTypeTemplates.put(CRUISER_TYPE_BASE, new MilitaryTypeTemplate(capitalTipMountingProportions));
		militaryTypeTemplates.put(BATTLESHIP_TYPE_BASE, new MilitaryTypeTemplate(capitalTipMountingPropoertions2));

		createHeavyCapitalShips(mediumSize, mediumMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createInterdictionCapitalShips(reducedSize, largeMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createLightCapitalShips(pinnaceDesignSize, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createCargoShips(mediumSize, mediumMassRatio, random, civilianShipManufacturers);
		createPassengerShips(pinnaceDesignSize, mediumMassRatio, random, civilianShipManufacturers);
		createExtractionShips(reducedSize, mediumMassRatio, random, civilianShipManufacturers);
		createManufacturingShips(reducedSize, mediumMassRatio, random, civilianShipManufacturers);

		// Export designs are built last, from the same generator, after all the domestic designs.
		createExportCapitalShips(specialSize, specialMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createExportCargoShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportPassengerShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportExtractionShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportManufacturingShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
	}

	private void createHeavyCapitalShips(double weightRatio, double massRatio, Map<EquipmentType, Integer> propulsionEquipment,
			Map<Character, MilitaryTypeTemplate> militaryTypeTemplates, Random random, List<ShipManufacturer> manufacturers)
	{
		int indexHU = 5 + random.nextInt(2);
		int index = 0;
		// A TreeMap keeps the type keys sorted, so militaryGuard is filled in the same order for a
		// given seed.
		Map<String, List<MobileHullDesign>> subMap = new TreeMap<>();
		// Hull indices run from 5 or 6 up to at most 50. getMilitaryTypeBase maps each index to a
		// class letter, so a class with no index inside its band gets no designs and no entry in
		// subMap.
		while (indexHU <= 50)
		{
			// Every letter returned here must have an entry in militaryTypeTemplates. Otherwise
			// template is null and template.mountingProportions throws.
			char typeBase = getMilitaryTypeBase(indexHU);
			MilitaryTypeTemplate template = militaryTypeTemplates.get(typeBase);
			String type = typeBase + "A";
			MobileHullDesign design = createCapital(index++, type, indexHU, random, weightRatio, massRatio, propulsionEquipment, template.mountingProportions,
					massRatio, manufacturers);
			addShipDesign(design);
			List<MobileHullDesign> designs = subMap.get(type);
			if (designs == null)
			{
				designs = new LinkedList<MobileHullDesign>();
				subMap.put(type, designs);
			}
			designs.add(design);
			// Step growth is the square root of the hull index, truncated and capped at 4, plus
			// one. At indexHU 5 the step is 1 or 2, at 16 it is 1 to 4, and it never exceeds 4
			// above that, so heavy designs stay denser than interdiction ones.
			indexHU += 1 + random.nextInt(Math.min(4, (int) Math.pow(indexHU, 0.5)));
		}
		for (Map.Entry<String, List<MobileHullDesign>> subEntry : subMap.entrySet())
		{
			MobileHullTypeDesigns mobileTypeDesigns = new MobileHullTypeDesigns(subEntry.getKey(), 2, 100, subEntry.getValue());
			militaryGuard.add(mobileTypeDesigns);
		}
	}

	private void createInterdictionCapitalShips(double weightRatio, double massRatio, Map<EquipmentType, Integer> propulsionEquipment,
			Map<Character, MilitaryTypeTemplate> militaryTypeTemplates, Random random, List<ShipManufacturer> manufacturers)
	{
		int indexHU = 5 + random.nextInt(2);
		int index = 0;
		Map<String, List<MobileHullDesign>> subMap = new TreeMap<>();
		while (indexHU <= 50)
		{
			char typeBase = getMilitaryTypeBase(indexHU);
			MilitaryTypeTemplate template = militaryTypeTemplates.get(typeBase);
			String type = typeBase + "S";
			MobileHullDesign design = createCapital(index++, type, indexHU, random, weightRatio, massRatio, propulsionEquipment, template.mountingProportions,
					1.5 * massRatio, manufacturers);
			addShipDesign(design);
			List<MobileHullDesign> designs = subMap.get(type);
			if (designs == null)
			{
				designs = new LinkedList<MobileHullDesign>();
				subMap.put(type, designs);
			}
			designs.add(design);
			// Math.pow(indexHU, 0.5) truncates to at least 2 because indexHU starts at 5 or more,
			// so nextInt never gets zero. Unlike the heavy loop there is no cap of 4, so steps
			// near 50 can reach 7. A start of 5 gives steps of 1 or 2.
			indexHU += 1 + random.nextInt((int) Math.pow(indexHU, 0.5));
		}
		for (Map.Entry<String, List<MobileHullDesign>> subEntry : subMap.entrySet())
		{
			MobileHullTypeDesigns mobileTypeDesigns = new MobileHullTypeDesigns(subEntry.getKey(), 2, 100, subEntry.getValue());
			militaryInterdiction.add(mobileTypeDesigns);
		}
	}

	/**
	 * Maps a hull index to a class letter: 32 and up is a battleship, 22 to 31 a cruiser, 12 to 21
	 * a destroyer, below 12 a frigate. The checks must run from highest to lowest, since each test
	 * only sets a lower bound.
	 */
	private char getMilitaryTypeBase(int indexHU)
	{
		if (indexHU >= 32)
		{
			return BATTLESHIP_TYPE_BASE;
		}
		if (indexHU >= 22)
		{
			return CRUISER_TYPE_BASE;
		}
		if (indexHU >= 12)
		{
			return DESTROYER_TYPE_BASE;
		}
		return FRIGATE_TYPE_BASE;
	}
}
