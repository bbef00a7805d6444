package diaspora.storyline.classic.factions.human;

import diaspora.DiasporaContext;
import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shared static data of the human group, the player's own: the knowledge humans start with, the
 * ship and structure designs the player starts with, and the remnants of the old fleet that turn
 * up during the game.
 */
public class HumanGroupStaticData {
	/**
	 * Every attribute starts at level 12; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(12));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(12));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(12));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(12));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(12));
	}

	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	/**
	 * The human baseline: hull architecture 30 and fleet coordination 200, every other
	 * proficiency at its default. The player faction starts at this level.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		factionKnowledge.set(Proficiency.HullArchitecture, 30);
		factionKnowledge.set(Proficiency.FleetCoordination, 200);
	}

	/**
	 * Equipment shares of a warship; the factory spreads the hull over them.
	 */
	private static final Map<EquipmentType, Integer> MILITARY_EQUIPMENT = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
	static {
		MILITARY_EQUIPMENT.put(EquipmentType.Armour, 100);
		MILITARY_EQUIPMENT.put(EquipmentType.DeflectorField, 100);
		MILITARY_EQUIPMENT.put(EquipmentType.DeflectorStabliser, 50);
		MILITARY_EQUIPMENT.put(EquipmentType.EPMShell, 50);
		MILITARY_EQUIPMENT.put(EquipmentType.EPMAgency, 25);
	}

	/**
	 * Equipment shares of a civilian hull: light protection only.
	 */
	private static final Map<EquipmentType, Integer> CIVILIAN_EQUIPMENT = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
	static {
		CIVILIAN_EQUIPMENT.put(EquipmentType.Armour, 10);
		CIVILIAN_EQUIPMENT.put(EquipmentType.DeflectorField, 10);
		CIVILIAN_EQUIPMENT.put(EquipmentType.DeflectorStabliser, 5);
		CIVILIAN_EQUIPMENT.put(EquipmentType.EPMShell, 5);
		CIVILIAN_EQUIPMENT.put(EquipmentType.EPMAgency, 2);
	}

	/**
	 * Small hulls carry one nova and one antimatter battery.
	 */
	private static List<Emplacement> getSmallMountings() {
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		return mountings;
	}

	/**
	 * Larger hulls add an electromagnetic battery and split the main batteries in two.
	 */
	private static List<Emplacement> getLargeMountings() {
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 2, 2));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 2, 2));
		mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 1, 1));
		return mountings;
	}

	/**
	 * Civilian hulls carry a single light battery for self defence.
	 */
	private static List<Emplacement> getCivilianMountings() {
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		return mountings;
	}

	/**
	 * A warship of the given type code and class name; the UID is "Human/type/class". Hulls of
	 * class 14 and above take the larger mountings, and a sensor range gives the hull a sensor
	 * emplacement.
	 */
	private static MobileHullDesign military(String type, String typeClass, int hullClass, double accelerationG,
			double sensorRange) {
		return MobileHullDesignFactory.createMobileHullDesign("Human/" + type + "/" + typeClass, type, typeClass,
				hullClass, accelerationG, 1.0, 0L, 0L, 0L, 2L, 0L, 0L, null, MILITARY_EQUIPMENT, sensorRange,
				hullClass >= 14 ? getLargeMountings() : getSmallMountings(), ATTRIBUTES, Designation.Military);
	}

	/**
	 * A civilian hull; factories (if any) take the vacant share of the hull.
	 */
	private static MobileHullDesign civilian(String type, String typeClass, int hullClass, long cargoModules,
			long accommodationModules, long vacantModules, List<FactoryDesign> factories, Designation designation) {
		return MobileHullDesignFactory.createMobileHullDesign("Human/" + type + "/" + typeClass, type, typeClass,
				hullClass, 1.0, 1.0, 0L, 0L, cargoModules, accommodationModules, 0L, vacantModules, factories,
				CIVILIAN_EQUIPMENT, 0d, getCivilianMountings(), ATTRIBUTES, designation);
	}

	private static MobileHullDesign cargo(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 1000L, 2L, 0L, null, Designation.Cargo);
	}

	private static MobileHullDesign passenger(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 10L, 80L, 0L, null, Designation.Habitat);
	}

	private static MobileHullDesign extraction(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 75L, 2L, 500L, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE,
				Designation.Extraction);
	}

	private static MobileHullDesign refinery(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 75L, 2L, 500L, MobileHullDesignFactory.REFINERY_FACTORY_TEMPLATE,
				Designation.Extraction);
	}

	private static MobileHullDesign manufacturing(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 400L, 2L, 500L, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE,
				Designation.Manufacturing);
	}

	/*
	 * The ships of the old human fleet.
	 */
	public static final MobileHullDesign FRIGATE = military("Frigate", "Arrow", 8, 2.25, 0);
	public static final MobileHullDesign DESTROYER = military("Destroyer", "Lance", 12, 2.0, 4.0);
	public static final MobileHullDesign CRUISER = military("Cruiser", "Bastion", 18, 1.75, 8.0);
	public static final MobileHullDesign BATTLESHIP = military("Battleship", "Citadel", 26, 1.5, 10.0);
	public static final MobileHullDesign FREIGHTER = cargo("Freighter", "Hauler", 10);
	public static final MobileHullDesign COLONY_SHIP = passenger("Colony Ship", "Ark", 14);
	public static final MobileHullDesign MINER = extraction("Miner", "Prospector", 10);
	public static final MobileHullDesign REFINERY = refinery("Refinery", "Smelter", 12);
	public static final MobileHullDesign FACTORY_SHIP = manufacturing("Factory Ship", "Forge", 14);

	/**
	 * A carrier of docks and a shipyard, the heart of the fleet: the shipyard holds the fleet's
	 * smaller hulls (frigates, freighters, miners).
	 */
	public static final MobileHullDesign TENDER = MobileHullDesignFactory.createMobileHullDesign("Human/Tender/Haven", "Tender",
			"Haven", 24, 1.5, 1.0, 400L, 60000L, 200L, 200L, 50L, 0L, null, CIVILIAN_EQUIPMENT, 6.0, getCivilianMountings(),
			ATTRIBUTES, Designation.General);

	/**
	 * The ship designs the player starts with.
	 */
	public static final Set<MobileHullDesign> SHIP_DESIGNS = new TreeSet<MobileHullDesign>();
	static {
		SHIP_DESIGNS.add(FRIGATE);
		SHIP_DESIGNS.add(DESTROYER);
		SHIP_DESIGNS.add(CRUISER);
		SHIP_DESIGNS.add(BATTLESHIP);
		SHIP_DESIGNS.add(FREIGHTER);
		SHIP_DESIGNS.add(COLONY_SHIP);
		SHIP_DESIGNS.add(MINER);
		SHIP_DESIGNS.add(REFINERY);
		SHIP_DESIGNS.add(FACTORY_SHIP);
		SHIP_DESIGNS.add(TENDER);
	}

	/**
	 * A structure of the given modules, lightly armoured and with one defensive battery.
	 */
	private static StaticHullDesign structure(String typeClass, long cargo, long dock, long shipyard, long accommodation,
			long recreation, long vacant, Designation designation) {
		InstallationDesign installation = new InstallationDesign();
		installation.setCargoModules(cargo);
		installation.setDockModules(dock);
		installation.setShipyardModules(shipyard);
		installation.setAccommodationModules(accommodation);
		installation.setRecreationModules(recreation);
		installation.setVacantRealEstateModules(vacant);
		List<EquipmentDesign> equipment = new LinkedList<EquipmentDesign>();
		equipment.add(new EquipmentDesign(EquipmentType.Armour, 100));
		equipment.add(new EquipmentDesign(EquipmentType.DeflectorField, 100));
		installation.setEquipmentDesigns(equipment);
		MountingList mountings = new MountingList();
		mountings.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 20, 2)));
		StaticHullDesign design = new StaticHullDesign("Human/Structure/" + typeClass, typeClass, typeClass, installation,
				mountings, ATTRIBUTES);
		design.setDesignation(designation);
		return design;
	}

	/**
	 * The structure designs the player starts with.
	 */
	public static final Set<StaticHullDesign> STRUCTURE_DESIGNS = new TreeSet<StaticHullDesign>();
	static {
		STRUCTURE_DESIGNS.add(structure("Outpost", 500L, 100L, 200L, 50L, 10L, 0L, Designation.General));
		STRUCTURE_DESIGNS.add(structure("Habitat", 100L, 20L, 0L, 1000L, 200L, 0L, Designation.Habitat));
		STRUCTURE_DESIGNS.add(structure("Depot", 2000L, 100L, 0L, 20L, 0L, 0L, Designation.Cargo));
		STRUCTURE_DESIGNS.add(structure("Works", 300L, 20L, 0L, 50L, 10L, 1000L, Designation.Manufacturing));
	}

	/**
	 * A remnant of the old fleet: a warship, and one to four other ships of the old designs,
	 * crewed as the player's own.
	 */
	public static List<FleetMember> generateFleetRemnant(DiasporaContext context) {
		Random random = context.getRandomizer();
		List<MobileHullDesign> designs = new ArrayList<MobileHullDesign>(SHIP_DESIGNS);
		MobileHullDesign[] warships = { FRIGATE, DESTROYER, CRUISER, BATTLESHIP };
		List<FleetMember> members = new LinkedList<FleetMember>();
		members.add(createMember(context, warships[random.nextInt(warships.length)]));
		int others = 1 + random.nextInt(4);
		for (int i = 0; i < others; i++) {
			members.add(createMember(context, designs.get(random.nextInt(designs.size()))));
		}
		return members;
	}

	private static FleetMember createMember(DiasporaContext context, MobileHullDesign design) {
		return design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(),
				context.getFactionManager().getPlayerFaction().createSkillModel());
	}
}
