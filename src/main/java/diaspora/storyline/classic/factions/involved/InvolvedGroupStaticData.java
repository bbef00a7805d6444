/*
 * Static reference data for the Involved group, all built once when the class loads: attribute
 * levels, proficiency values, skills, six station templates, fifty hull designs, six seed fleets
 * and fleet-name word lists. Static initialisers run from top to bottom, so each value is declared
 * after what it uses: ATTRIBUTES after its map, DATA after ATTRIBUTES, the templates and most
 * designs through DATA, SHIP_DESIGNS after every design, and the seed fleets after their ships.
 * Four predicates test a body or a SolarModel for settlement, orbital and outpost sites. Each
 * fleet-name getter pairs a random ordinal with one entry from its own word list.
 */
package diaspora.storyline.classic.factions.involved;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.FleetDesign;
import diaspora.faction.NameUtil;
import diaspora.faction.Proficiency;
import diaspora.solar.SolarModel;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticSkillModel;
import diaspora.storyline.classic.ClassicGroupStaticData;

import static diaspora.storyline.classic.ClassicGroupStaticData.CIVILIAN_EQUIPMENT;
import static diaspora.storyline.classic.ClassicGroupStaticData.MILITARY_EQUIPMENT;
import static diaspora.storyline.classic.ClassicGroupStaticData.fleetDesign;
import static diaspora.storyline.classic.ClassicGroupStaticData.getCivilianMountings;
import static diaspora.storyline.classic.ClassicGroupStaticData.getLargeMountings;

import java.util.EnumMap;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shared static data of the Involved: their knowledge, skills and attributes, the station
 * templates, the ship designs every Involved faction builds, the seed fleets that found their
 * settlements, and the names of their fleets.
 */
public class InvolvedGroupStaticData {
	/**
	 * Every attribute starts at level 24; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		// Only five attributes are set; an Attribute constant not put here has no entry in the
		// EnumMap handed to StaticAttributeModel.
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(24));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(24));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(24));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(24));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(24));
	}

	/**
	 * ATTRIBUTES is passed both to DATA and to every systems vehicle design built by
	 * systemsVehicle below.
	 */
	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	/**
	 * One knowledge object is shared by every user of this class, and the static block below fills
	 * its values at class load.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		// Most proficiencies take 1.8, while Targetting (40), Evasion (35), FleetCoordination
		// (400) and HullArchitecture (60) take much larger values, and JumpRange, WarpAcceleration
		// and ExtractionYield sit between 1.3 and 1.5.
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.8);
		factionKnowledge.set(Proficiency.NovaYield, 1.8);
		factionKnowledge.set(Proficiency.EMYield, 1.8);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.8);
		factionKnowledge.set(Proficiency.Targetting, 40);
		factionKnowledge.set(Proficiency.Evasion, 35);
		factionKnowledge.set(Proficiency.FleetCoordination, 400);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.8);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.8);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.8);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.8);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.8);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.8);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.8);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.8);
		factionKnowledge.set(Proficiency.EPMAgency, 1.8);
		factionKnowledge.set(Proficiency.EPMStrength, 1.8);
		factionKnowledge.set(Proficiency.HullArchitecture, 60);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.8);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.8);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.8);
		factionKnowledge.set(Proficiency.JumpRange, 1.4);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.3);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.5);
	}

	/**
	 * Seven skills, each at level 150; the map is private, so outside code reaches it only through
	 * SKILL_MODEL.
	 */
	private static final EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
	static {
		SKILLS.put(Skill.Construction, new SkillLevel(150));
		SKILLS.put(Skill.Command, new SkillLevel(150));
		SKILLS.put(Skill.Barrage, new SkillLevel(150));
		SKILLS.put(Skill.Evasion, new SkillLevel(150));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(150));
		SKILLS.put(Skill.EM, new SkillLevel(150));
		SKILLS.put(Skill.EPM, new SkillLevel(150));
	}

	/**
	 * Declared after the SKILLS block, so the map is already filled when the model is constructed
	 * from it.
	 */
	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}

	/**
	 * DATA is declared after ATTRIBUTES because its constructor takes it; the group name and the
	 * long value are passed to ClassicGroupStaticData as given, and every station template plus
	 * the military, cargo and extraction designs below are built through this one instance.
	 */
	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Involved", ATTRIBUTES, 134217728L);

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_ORBITAL_TEMPLATE = DATA.station("Orbital", Designation.General, 0.2, 0.1, 0.2, 0.1, 0.25, 0.1, 0.05);
	/**
	 * Outpost is the only template whose fourth share is above 0.1; it puts 0.3 there and 0.3 on
	 * the first.
	 */
	public static final LightweightBaseTemplate STATION_OUTPOST_TEMPLATE = DATA.station("Outpost", Designation.General, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	/**
	 * Belt shares the Extraction designation with the Extraction base but spreads its weight more
	 * evenly, 0.2 on the last share against 0.35.
	 */
	public static final LightweightBaseTemplate STATION_BELT_TEMPLATE = DATA.station("Belt", Designation.Extraction, 0.3, 0.05, 0.15, 0.1, 0.1, 0.1, 0.2);
	/**
	 * Habitat puts half its weight, 0.5, on the fifth share.
	 */
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = DATA.station("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = DATA.station("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	/**
	 * Manufacturing weights the last share 0.3 and the first 0.25, close to Extraction but with
	 * 0.15 on the third share instead of 0.05.
	 */
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = DATA.station("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	/**
	 * Delegates to DATA, the same instance that built the six templates above; what an unknown ID
	 * yields is decided by ClassicGroupStaticData.
	 */
	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return DATA.getBaseTemplate(templateID);
	}

	/**
	 * A systems vehicle: a large hull with docks and a shipyard. The military version gives
	 * accommodation over to weapons.
	 */
	private static MobileHullDesign systemsVehicle(String type, String typeClass, int hullClass, Designation designation) {
		// Only Military is treated as military here; any other designation, General or Extraction
		// alike, gets the civilian capacities, equipment and mountings.
		boolean military = designation == Designation.Military;
		// The design ID is "Involved/<type>/<typeClass>", for example "Involved/LSV(M)/Blue", so a
		// civilian and a military vehicle with the same class name get different IDs. Two values
		// scale with the hull class: for the System vehicle, class 40, they are 20*40 = 800 and
		// 40*40 = 1600. The military version takes 20 instead of 200 and 0 instead of 50 in the
		// next two slots.
		return MobileHullDesignFactory.createMobileHullDesign("Involved/" + type + "/" + typeClass, type, typeClass,
				hullClass, 1.5, 1.0, 20L * hullClass, 40L * hullClass, 200L, military ? 20L : 200L, military ? 0L : 50L, 0L,
				null, military ? MILITARY_EQUIPMENT : CIVILIAN_EQUIPMENT, 12.0,
				military ? getLargeMountings() : getCivilianMountings(), ATTRIBUTES, designation);
	}

	/*
	 * Warships: contact units (CU, CV) keep watch, offensive units (OU) fight, light military
	 * patrols (LMP) escort; the L, R, G prefixes run from light to general.
	 */
	public static final MobileHullDesign LMP_STILETTO = DATA.military("LMP", "Stiletto", 5, 2.75, 0);
	/**
	 * Each call passes type, class name, hull class, a fourth value and a fifth value; the fifth
	 * is 0 for LMP, LOU and GOU, and 6.0 to 10.0 for LCU, ROU, GCV and GCU.
	 */
	public static final MobileHullDesign LMP_RAPIER = DATA.military("LMP", "Rapier", 6, 2.75, 0);
	public static final MobileHullDesign LMP_ESTOC = DATA.military("LMP", "Estoc", 7, 2.75, 0);
	/**
	 * Gladius shares hull class 5 with Stiletto, so the LMP hull classes do not rise strictly in
	 * declaration order.
	 */
	public static final MobileHullDesign LMP_GLADIUS = DATA.military("LMP", "Gladius", 5, 2.75, 0);
	public static final MobileHullDesign LCU_SCREE = DATA.military("LCU", "Scree", 8, 2.5, 6.0);
	public static final MobileHullDesign LCU_RIDGE = DATA.military("LCU", "Ridge", 9, 2.5, 6.0);
	public static final MobileHullDesign LOU_HOOLIGAN = DATA.military("LOU", "Hooligan", 9, 2.5, 0);
	public static final MobileHullDesign LOU_TROUBLEMAKER = DATA.military("LOU", "Troublemaker", 10, 2.5, 0);
	public static final MobileHullDesign LOU_KILLER = DATA.military("LOU", "Killer", 11, 2.5, 0);
	public static final MobileHullDesign ROU_GANGSTER = DATA.military("ROU", "Gangster", 11, 2.75, 8.0);
	public static final MobileHullDesign ROU_PSYCHOPATH = DATA.military("ROU", "Psychopath", 12, 2.75, 8.0);
	public static final MobileHullDesign ROU_TORTURER = DATA.military("ROU", "Torturer", 13, 2.75, 8.0);
	/**
	 * GCV_PLAINS is the only GCV design; its fourth value, 2.25, matches the other G-prefix
	 * warships.
	 */
	public static final MobileHullDesign GCV_PLAINS = DATA.military("GCV", "Plains", 12, 2.25, 8.0);
	public static final MobileHullDesign GCU_ESCARPMENT = DATA.military("GCU", "Escarpment", 14, 2.25, 10.0);
	public static final MobileHullDesign GCU_MOUNTAIN = DATA.military("GCU", "Mountain", 15, 2.25, 10.0);
	public static final MobileHullDesign GCU_TRENCH = DATA.military("GCU", "Trench", 16, 2.25, 10.0);
	public static final MobileHullDesign GOU_DELINQUENT = DATA.military("GOU", "Delinquent", 16, 2.25, 0);
	public static final MobileHullDesign GOU_MURDERER = DATA.military("GOU", "Murderer", 17, 2.25, 0);
	public static final MobileHullDesign GOU_ABOMINATOR = DATA.military("GOU", "Abominator", 18, 2.25, 0);

	/*
	 * Systems vehicles carry docks and shipyards; the (M) versions are armed for war.
	 */
	public static final MobileHullDesign LSV_BLUE = systemsVehicle("LSV", "Blue", 20, Designation.General);
	/**
	 * Hull classes step by one within each size band (20 to 22, 27 to 29, 34 to 40), with gaps
	 * between the bands.
	 */
	public static final MobileHullDesign LSV_AIR = systemsVehicle("LSV", "Air", 21, Designation.General);
	public static final MobileHullDesign LSV_TUNDRA = systemsVehicle("LSV", "Tundra", 22, Designation.General);
	public static final MobileHullDesign MSV_DESERT = systemsVehicle("MSV", "Desert", 27, Designation.General);
	public static final MobileHullDesign MSV_STEPPE = systemsVehicle("MSV", "Steppe", 28, Designation.General);
	public static final MobileHullDesign MSV_SHELF = systemsVehicle("MSV", "Shelf", 29, Designation.General);
	public static final MobileHullDesign GSV_OCEAN = systemsVehicle("GSV", "Ocean", 34, Designation.General);
	public static final MobileHullDesign GSV_RANGE = systemsVehicle("GSV", "Range", 35, Designation.General);
	public static final MobileHullDesign GSV_PLATE = systemsVehicle("GSV", "Plate", 36, Designation.General);
	public static final MobileHullDesign GSV_CONTINENT = systemsVehicle("GSV", "Continent", 37, Designation.General);
	public static final MobileHullDesign GSV_EQUATOR = systemsVehicle("GSV", "Equator", 38, Designation.General);
	public static final MobileHullDesign GSV_ATMOSPHERE = systemsVehicle("GSV", "Atmosphere", 39, Designation.General);
	public static final MobileHullDesign GSV_SYSTEM = systemsVehicle("GSV", "System", 40, Designation.General);
	/**
	 * Each (M) version reuses a civilian hull class and class name; only the type string, and with
	 * it the ID, plus two capacities, equipment and mountings differ.
	 */
	public static final MobileHullDesign LSVM_BLUE = systemsVehicle("LSV(M)", "Blue", 20, Designation.Military);
	public static final MobileHullDesign LSVM_AIR = systemsVehicle("LSV(M)", "Air", 21, Designation.Military);
	public static final MobileHullDesign LSVM_TUNDRA = systemsVehicle("LSV(M)", "Tundra", 22, Designation.Military);
	public static final MobileHullDesign MSVM_DESERT = systemsVehicle("MSV(M)", "Desert", 27, Designation.Military);
	public static final MobileHullDesign MSVM_STEPPE = systemsVehicle("MSV(M)", "Steppe", 28, Designation.Military);
	public static final MobileHullDesign MSVM_SHELF = systemsVehicle("MSV(M)", "Shelf", 29, Designation.Military);
	public static final MobileHullDesign GSVM_OCEAN = systemsVehicle("GSV(M)", "Ocean", 34, Designation.Military);
	public static final MobileHullDesign GSVM_RANGE = systemsVehicle("GSV(M)", "Range", 35, Designation.Military);
	public static final MobileHullDesign GSVM_PLATE = systemsVehicle("GSV(M)", "Plate", 36, Designation.Military);
	public static final MobileHullDesign GSVM_CONTINENT = systemsVehicle("GSV(M)", "Continent", 37, Designation.Military);
	public static final MobileHullDesign GSVM_EQUATOR = systemsVehicle("GSV(M)", "Equator", 38, Designation.Military);
	public static final MobileHullDesign GSVM_ATMOSPHERE = systemsVehicle("GSV(M)", "Atmosphere", 39, Designation.Military);
	public static final MobileHullDesign GSVM_SYSTEM = systemsVehicle("GSV(M)", "System", 40, Designation.Military);

	/*
	 * Transport craft (TC) and superlifters (SL).
	 */
	public static final MobileHullDesign LTC_CELESTIAL = DATA.cargo("LTC", "Celestial", 6);
	/**
	 * cargo and extraction take only type, class name and hull class; the rest of each design is
	 * supplied by DATA.
	 */
	public static final MobileHullDesign MTC_ASTRAL = DATA.cargo("MTC", "Astral", 10);
	public static final MobileHullDesign GTC_INTERSTELLAR = DATA.cargo("GTC", "Interstellar", 14);
	public static final MobileHullDesign SL_BOULDER = DATA.extraction("SL", "Boulder", 8);
	public static final MobileHullDesign SL_CLIFF = DATA.extraction("SL", "Cliff", 10);

	/**
	 * Every design above; a TreeSet, as the faction keeps its designs.
	 */
	public static final Set<MobileHullDesign> SHIP_DESIGNS = new TreeSet<MobileHullDesign>();
	static {
		// Adds each of the 50 designs declared above; Java rejects a simple-name read of a static
		// field declared further down, so this block must stay below all of them. A TreeSet orders
		// by MobileHullDesign's own comparison and keeps one of any two designs that compare
		// equal.
		SHIP_DESIGNS.add(LMP_STILETTO);
		SHIP_DESIGNS.add(LMP_RAPIER);
		SHIP_DESIGNS.add(LMP_ESTOC);
		SHIP_DESIGNS.add(LMP_GLADIUS);
		SHIP_DESIGNS.add(LCU_SCREE);
		SHIP_DESIGNS.add(LCU_RIDGE);
		SHIP_DESIGNS.add(LOU_HOOLIGAN);
		SHIP_DESIGNS.add(LOU_TROUBLEMAKER);
		SHIP_DESIGNS.add(LOU_KILLER);
		SHIP_DESIGNS.add(ROU_GANGSTER);
		SHIP_DESIGNS.add(ROU_PSYCHOPATH);
		SHIP_DESIGNS.add(ROU_TORTURER);
		SHIP_DESIGNS.add(GCV_PLAINS);
		SHIP_DESIGNS.add(GCU_ESCARPMENT);
		SHIP_DESIGNS.add(GCU_MOUNTAIN);
		SHIP_DESIGNS.add(GCU_TRENCH);
		SHIP_DESIGNS.add(GOU_DELINQUENT);
		SHIP_DESIGNS.add(GOU_MURDERER);
		SHIP_DESIGNS.add(GOU_ABOMINATOR);
		SHIP_DESIGNS.add(LSV_BLUE);
		SHIP_DESIGNS.add(LSV_AIR);
		SHIP_DESIGNS.add(LSV_TUNDRA);
		SHIP_DESIGNS.add(MSV_DESERT);
		SHIP_DESIGNS.add(MSV_STEPPE);
		SHIP_DESIGNS.add(MSV_SHELF);
		SHIP_DESIGNS.add(GSV_OCEAN);
		SHIP_DESIGNS.add(GSV_RANGE);
		SHIP_DESIGNS.add(GSV_PLATE);
		SHIP_DESIGNS.add(GSV_CONTINENT);
		SHIP_DESIGNS.add(GSV_EQUATOR);
		SHIP_DESIGNS.add(GSV_ATMOSPHERE);
		SHIP_DESIGNS.add(GSV_SYSTEM);
		SHIP_DESIGNS.add(LSVM_BLUE);
		SHIP_DESIGNS.add(LSVM_AIR);
		SHIP_DESIGNS.add(LSVM_TUNDRA);
		SHIP_DESIGNS.add(MSVM_DESERT);
		SHIP_DESIGNS.add(MSVM_STEPPE);
		SHIP_DESIGNS.add(MSVM_SHELF);
		SHIP_DESIGNS.add(GSVM_OCEAN);
		SHIP_DESIGNS.add(GSVM_RANGE);
		SHIP_DESIGNS.add(GSVM_PLATE);
		SHIP_DESIGNS.add(GSVM_CONTINENT);
		SHIP_DESIGNS.add(GSVM_EQUATOR);
		SHIP_DESIGNS.add(GSVM_ATMOSPHERE);
		SHIP_DESIGNS.add(GSVM_SYSTEM);
		SHIP_DESIGNS.add(LTC_CELESTIAL);
		SHIP_DESIGNS.add(MTC_ASTRAL);
		SHIP_DESIGNS.add(GTC_INTERSTELLAR);
		SHIP_DESIGNS.add(SL_BOULDER);
		SHIP_DESIGNS.add(SL_CLIFF);
	}

	/*
	 * Seed fleets: the ships that come with each new settlement.
	 */
	public static final FleetDesign FLEET_SEED_ORBITAL = fleetDesign(Designation.General, LSV_BLUE, LCU_SCREE, LCU_SCREE,
			MTC_ASTRAL, SL_BOULDER);
	/**
	 * The outpost seed is the only General seed that includes a patrol ship, LMP_STILETTO; the
	 * orbital seed is the only one with a systems vehicle.
	 */
	public static final FleetDesign FLEET_SEED_OUTPOST = fleetDesign(Designation.General, LCU_SCREE, LMP_STILETTO, LTC_CELESTIAL);
	/**
	 * Planet and satellite seeds take identical ship lists under the same designation.
	 */
	public static final FleetDesign FLEET_SEED_PLANET = fleetDesign(Designation.General, LCU_SCREE, LTC_CELESTIAL, SL_BOULDER);
	public static final FleetDesign FLEET_SEED_SATELLITE = fleetDesign(Designation.General, LCU_SCREE, LTC_CELESTIAL, SL_BOULDER);
	/**
	 * Belt and filament seeds use the Extraction designation; the belt seed lists SL_BOULDER
	 * twice, while the filament seed takes one SL_CLIFF of hull class 10 against 8.
	 */
	public static final FleetDesign FLEET_SEED_BELT = fleetDesign(Designation.Extraction, LMP_STILETTO, SL_BOULDER, SL_BOULDER,
			LTC_CELESTIAL);
	public static final FleetDesign FLEET_SEED_FILAMENT = fleetDesign(Designation.Extraction, LMP_STILETTO, SL_CLIFF,
			LTC_CELESTIAL);

	/**
	 * A body is settled when it is temperate (200 to 319 K) and holds an atmosphere.
	 */
	public static boolean isSeedCandidate(VisitablePlanet planet) {
		// Example: 319 K with any pressure above 0 qualifies, while 320 K, or 250 K with pressure
		// 0, does not.
		int temperature = planet.getSurfaceTemperature();
		return temperature >= 200 && temperature < 320 && planet.getAtmosphericPressure() > 0;
	}

	/**
	 * A big orbital is built where a filament field meets a settled body.
	 */
	public static boolean isOrbitalCandidate(SolarModel model) {
		// Without a filament field no body is checked at all, so a system with a temperate world
		// that has an atmosphere still fails here.
		if (model.getFilamentField() == null) {
			return false;
		}
		// Rocky planets are checked before satellites and the first match returns at once; false
		// comes back only when no body in either list qualifies.
		for (RockyPlanet planet : model.getRockyPlanets()) {
			if (isSeedCandidate(planet)) {
				return true;
			}
		}
		for (Satellite satellite : model.getSatellites()) {
			if (isSeedCandidate(satellite)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An outpost system has a filament field to supply it.
	 */
	public static boolean isMajorOutpostCandidate(SolarModel model) {
		// No temperate body is needed here, so every orbital candidate is also a major outpost
		// candidate, but not the other way round.
		return model.getFilamentField() != null;
	}

	/**
	 * Any system with some support can hold a small outpost.
	 */
	public static boolean isMinorOutpostCandidate(SolarModel model) {
		// Only a positive AI support value passes; zero or a negative value fails.
		return model.getAISupport() > 0;
	}

	/**
	 * A fleet name is an ordinal from 1st to 99th and one of the words given.
	 */
	private static String getRandomFleetName(String[] words, Random random) {
		// The ordinal is drawn first and the word second, both from the caller's Random, so the
		// same Random state always yields the same name. Example: draws of 6 and then 2 give the
		// ordinal for 7 followed by the third word of the list. An empty words array would make
		// nextInt throw IllegalArgumentException.
		return NameUtil.getOrdinal(1 + random.nextInt(99)) + " " + words[random.nextInt(words.length)];
	}

	/**
	 * Each word list has three entries, giving 99 * 3 = 297 possible names for one fleet kind, and
	 * no entry appears in two lists, so a generated name always shows which kind of fleet it
	 * belongs to.
	 */
	private static final String[] ASSAULT_FLEET_NAME_WORDS = { "Intervention Group", "Correction Force", "Enforcement Group" };

	/**
	 * Names an assault fleet.
	 */
	public static String getRandomAssaultFleetName(Random random) {
		return getRandomFleetName(ASSAULT_FLEET_NAME_WORDS, random);
	}

	private static final String[] CONTACT_FLEET_NAME_WORDS = { "Contact Section", "Observation Group", "Liaison Section" };

	/**
	 * Names a contact fleet that watches other factions.
	 */
	public static String getRandomContactFleetName(Random random) {
		// Shares getRandomFleetName with every other fleet kind; only the word list differs.
		return getRandomFleetName(CONTACT_FLEET_NAME_WORDS, random);
	}

	private static final String[] DEFENCE_FLEET_NAME_WORDS = { "Protection Group", "Home Guard", "Shield Section" };

	/**
	 * Names a defence fleet.
	 */
	public static String getRandomDefenceFleetName(Random random) {
		return getRandomFleetName(DEFENCE_FLEET_NAME_WORDS, random);
	}

	private static final String[] GUARD_FLEET_NAME_WORDS = { "Watch Section", "Sentinel Group", "Warden Section" };

	/**
	 * Names a system guard fleet.
	 */
	public static String getRandomGuardFleetName(Random random) {
		return getRandomFleetName(GUARD_FLEET_NAME_WORDS, random);
	}

	private static final String[] INTER_SYSTEM_TRANSPORT_FLEET_NAME_WORDS = { "Interstellar Transit", "Long Haul Group", "Transit Section" };

	/**
	 * Names a transport fleet between systems.
	 */
	public static String getRandomInterSystemTransportFleetName(Random random) {
		// The inter-system and intra-system lists share no entry, so the two transport kinds
		// cannot produce the same name.
		return getRandomFleetName(INTER_SYSTEM_TRANSPORT_FLEET_NAME_WORDS, random);
	}

	private static final String[] INTERDICTION_FLEET_NAME_WORDS = { "Exclusion Section", "Quarantine Group", "Barrier Section" };

	/**
	 * Names an interdiction fleet.
	 */
	public static String getRandomInterdictionFleetName(Random random) {
		return getRandomFleetName(INTERDICTION_FLEET_NAME_WORDS, random);
	}

	private static final String[] INTRA_SYSTEM_TRANSPORT_FLEET_NAME_WORDS = { "Local Transit", "Orbital Transit", "Shuttle Section" };

	/**
	 * Names a transport fleet within a system.
	 */
	public static String getRandomIntraSystemTransportFleetName(Random random) {
		return getRandomFleetName(INTRA_SYSTEM_TRANSPORT_FLEET_NAME_WORDS, random);
	}

	private static final String[] S_V_FLEET_NAME_WORDS = { "Systems Group", "Vehicle Section", "Mothership Group" };

	/**
	 * Names a systems vehicle fleet.
	 */
	public static String getRandomSVFleetName(Random random) {
		// The name is drawn from S_V_FLEET_NAME_WORDS, the list for systems vehicle fleets.
		return getRandomFleetName(S_V_FLEET_NAME_WORDS, random);
	}

	private static final String[] SEED_FLEET_NAME_WORDS = { "Settlement Section", "Foundation Group", "Seed Section" };

	/**
	 * Names a seed fleet that founds a settlement.
	 */
	public static String getRandomSeedFleetName(Random random) {
		return getRandomFleetName(SEED_FLEET_NAME_WORDS, random);
	}

	private static final String[] TACKLE_FLEET_NAME_WORDS = { "Pursuit Section", "Restraint Group", "Capture Section" };

	/**
	 * Names a tackle fleet.
	 */
	public static String getRandomTackleFleetName(Random random) {
		// Like every getter above, this draws exactly two values from random, which advances a
		// seeded generator by the same amount on each call.
		return getRandomFleetName(TACKLE_FLEET_NAME_WORDS, random);
	}
}
