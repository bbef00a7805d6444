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
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.storyline.classic.ClassicGroupStaticData;

import static diaspora.storyline.classic.ClassicGroupStaticData.CIVILIAN_EQUIPMENT;
import static diaspora.storyline.classic.ClassicGroupStaticData.getCivilianMountings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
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
	 * Makes the human ship designs; humans build no stations, so no construction time is given.
	 */
	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Human", ATTRIBUTES, 0L);

	/*
	 * The ships of the old human fleet.
	 */
	public static final MobileHullDesign FRIGATE = DATA.military("Frigate", "Arrow", 8, 2.25, 0);
	/**
	 * These calls read DATA, which must stay declared above them; static fields initialise in file
	 * order, so a DATA declared below would still be null here.
	 */
	public static final MobileHullDesign DESTROYER = DATA.military("Destroyer", "Lance", 12, 2.0, 4.0);
	public static final MobileHullDesign CRUISER = DATA.military("Cruiser", "Bastion", 18, 1.75, 8.0);
	public static final MobileHullDesign BATTLESHIP = DATA.military("Battleship", "Citadel", 26, 1.5, 10.0);
	public static final MobileHullDesign FREIGHTER = DATA.cargo("Freighter", "Hauler", 10);
	public static final MobileHullDesign COLONY_SHIP = DATA.passenger("Colony Ship", "Ark", 14);
	public static final MobileHullDesign MINER = DATA.extraction("Miner", "Prospector", 10);
	public static final MobileHullDesign REFINERY = DATA.refinery("Refinery", "Smelter", 12);
	public static final MobileHullDesign FACTORY_SHIP = DATA.manufacturing("Factory Ship", "Forge", 14);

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
		// A TreeSet orders by the designs' own comparison, not by the order added, and drops a
		// design that compares equal to one already present.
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
		// Every call builds a new installation, equipment list and mounting list, so no two
		// structures share them.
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
		// The ID is "Human/Structure/" plus the type class, e.g. "Human/Structure/Depot"; the type
		// class is passed again as the class name.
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
		// Module counts run cargo, dock, shipyard, accommodation, recreation, vacant; only the
		// outpost has a shipyard, and only the works has vacant real estate.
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
		// The list follows the set's order, so the same draws from the randomizer always pick the
		// same designs; the tender and the warships are in it too.
		List<MobileHullDesign> designs = new ArrayList<MobileHullDesign>(SHIP_DESIGNS);
		MobileHullDesign[] warships = { FRIGATE, DESTROYER, CRUISER, BATTLESHIP };
		List<FleetMember> members = new LinkedList<FleetMember>();
		// Exactly one warship always comes first, drawn from the four warship designs alone.
		members.add(createMember(context, warships[random.nextInt(warships.length)]));
		// nextInt(4) gives 0..3, so 1 to 4 more ships and 2 to 5 in all; repeats of a design are
		// allowed.
		int others = 1 + random.nextInt(4);
		for (int i = 0; i < others; i++) {
			members.add(createMember(context, designs.get(random.nextInt(designs.size()))));
		}
		return members;
	}

	private static FleetMember createMember(DiasporaContext context, MobileHullDesign design) {
		// Each member gets a fresh ship UID, and its crew skills come from the player faction's
		// model.
		return design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(),
				context.getFactionManager().getPlayerFaction().createSkillModel());
	}
}
