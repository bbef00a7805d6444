package diaspora.storyline.classic.factions.empire;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.NameUtil;
import diaspora.faction.Proficiency;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.solar.SolarModel;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticSkillModel;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Shared static data of the Empire: its knowledge, skills and attributes, the station templates,
 * the ship designs every Empire faction builds, the seed fleets that found its settlements, and
 * the names of its fleets.
 */
public class EmpireGroupStaticData {
	/**
	 * Every attribute starts at level 18; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(18));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(18));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(18));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(18));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(18));
	}

	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.4);
		factionKnowledge.set(Proficiency.NovaYield, 1.4);
		factionKnowledge.set(Proficiency.EMYield, 1.4);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.4);
		factionKnowledge.set(Proficiency.Targetting, 25);
		factionKnowledge.set(Proficiency.Evasion, 20);
		factionKnowledge.set(Proficiency.FleetCoordination, 250);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.4);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.4);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.4);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.4);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.4);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.4);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.4);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.4);
		factionKnowledge.set(Proficiency.EPMAgency, 1.4);
		factionKnowledge.set(Proficiency.EPMStrength, 1.4);
		factionKnowledge.set(Proficiency.HullArchitecture, 45);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.4);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.4);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.4);
		factionKnowledge.set(Proficiency.JumpRange, 1.1);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.1);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.2);
	}

	private static final EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
	static {
		SKILLS.put(Skill.Construction, new SkillLevel(100));
		SKILLS.put(Skill.Command, new SkillLevel(100));
		SKILLS.put(Skill.Barrage, new SkillLevel(100));
		SKILLS.put(Skill.Evasion, new SkillLevel(100));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(100));
		SKILLS.put(Skill.EM, new SkillLevel(100));
		SKILLS.put(Skill.EPM, new SkillLevel(100));
	}

	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}

	/**
	 * A station layout: the shares of the base given over to each use, and the equipment split.
	 */
	private static final class StationTemplate implements LightweightBaseTemplate {
		private final String typeClass;
		private final Designation designation;
		private final double cargo, dock, shipyard, equipment, accommodation, recreation, industrial;

		StationTemplate(String typeClass, Designation designation, double cargo, double dock, double shipyard,
				double equipment, double accommodation, double recreation, double industrial) {
			this.typeClass = typeClass;
			this.designation = designation;
			this.cargo = cargo;
			this.dock = dock;
			this.shipyard = shipyard;
			this.equipment = equipment;
			this.accommodation = accommodation;
			this.recreation = recreation;
			this.industrial = industrial;
		}

		@Override
		public String getTemplateID() {
			return "Empire/Station/" + typeClass;
		}

		@Override
		public String getType() {
			return "Station";
		}

		@Override
		public String getTypeClass() {
			return typeClass;
		}

		@Override
		public Designation getDesignation() {
			return designation;
		}

		@Override
		public AttributeModel getAttributeModel() {
			return ATTRIBUTES;
		}

		@Override
		public double getCargoProportion() {
			return cargo;
		}

		@Override
		public double getDockProportion() {
			return dock;
		}

		@Override
		public double getShipyardProportion() {
			return shipyard;
		}

		@Override
		public double getEquipmentProportion() {
			return equipment;
		}

		@Override
		public double getAccommodationProportion() {
			return accommodation;
		}

		@Override
		public double getRecreationProportion() {
			return recreation;
		}

		@Override
		public double getIndustrialProportion() {
			return industrial;
		}

		@Override
		public double getEquipmentArmourProportion() {
			return 0.3;
		}

		@Override
		public double getEquipmentDeflectorFieldProportion() {
			return 0.4;
		}

		@Override
		public double getEquipmentDeflectorStabiliserProportion() {
			return 0.15;
		}

		@Override
		public double getEquipmentEPMShellProportion() {
			return 0.1;
		}

		@Override
		public double getEquipmentEPMAgencyProportion() {
			return 0.05;
		}

		@Override
		public long getConstructionTimeMillans(Fleet fleet) {
			return 167772160L;
		}

		@Override
		public String getName(LightweightBaseFleetMember base) {
			return typeClass;
		}
	}

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_NAVALBASE_TEMPLATE = new StationTemplate("NavalBase", Designation.Military, 0.2, 0.1, 0.25, 0.25, 0.1, 0.05, 0.05);
	public static final LightweightBaseTemplate STATION_OUTPOST_TEMPLATE = new StationTemplate("Outpost", Designation.Military, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	public static final LightweightBaseTemplate STATION_BELT_TEMPLATE = new StationTemplate("Belt", Designation.Extraction, 0.3, 0.05, 0.15, 0.1, 0.1, 0.1, 0.2);
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = new StationTemplate("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = new StationTemplate("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = new StationTemplate("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	/**
	 * Keyed by template ID; an unknown ID gives null.
	 */
	private static final Map<String, LightweightBaseTemplate> BASE_TEMPLATES = new TreeMap<String, LightweightBaseTemplate>();
	static {
		BASE_TEMPLATES.put(STATION_NAVALBASE_TEMPLATE.getTemplateID(), STATION_NAVALBASE_TEMPLATE);
		BASE_TEMPLATES.put(STATION_OUTPOST_TEMPLATE.getTemplateID(), STATION_OUTPOST_TEMPLATE);
		BASE_TEMPLATES.put(STATION_BELT_TEMPLATE.getTemplateID(), STATION_BELT_TEMPLATE);
		BASE_TEMPLATES.put(STATION_BASE_HABITAT_TEMPLATE.getTemplateID(), STATION_BASE_HABITAT_TEMPLATE);
		BASE_TEMPLATES.put(STATION_BASE_EXTRACTION_TEMPLATE.getTemplateID(), STATION_BASE_EXTRACTION_TEMPLATE);
		BASE_TEMPLATES.put(STATION_BASE_MANUFACTURING_TEMPLATE.getTemplateID(), STATION_BASE_MANUFACTURING_TEMPLATE);
	}

	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return BASE_TEMPLATES.get(templateID);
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
	 * A warship of the given type code and class name; the UID is "Empire/type/class". Hulls of
	 * class 14 and above take the larger mountings, and a sensor range gives the hull a sensor
	 * emplacement.
	 */
	private static MobileHullDesign military(String type, String typeClass, int hullClass, double accelerationG,
			double sensorRange) {
		return MobileHullDesignFactory.createMobileHullDesign("Empire/" + type + "/" + typeClass, type, typeClass,
				hullClass, accelerationG, 1.0, 0L, 0L, 0L, 2L, 0L, 0L, null, MILITARY_EQUIPMENT, sensorRange,
				hullClass >= 14 ? getLargeMountings() : getSmallMountings(), ATTRIBUTES, Designation.Military);
	}

	/**
	 * A civilian hull; factories (if any) take the vacant share of the hull.
	 */
	private static MobileHullDesign civilian(String type, String typeClass, int hullClass, long cargoModules,
			long accommodationModules, long vacantModules, List<FactoryDesign> factories, Designation designation) {
		return MobileHullDesignFactory.createMobileHullDesign("Empire/" + type + "/" + typeClass, type, typeClass,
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

	/**
	 * A fleet design of the given members, each design listed as often as it should be built.
	 */
	private static FleetDesign fleetDesign(Designation designation, MobileHullDesign... designs) {
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
		for (MobileHullDesign design : designs) {
			members.add(new FleetDesignMember(design));
		}
		return new FleetDesign(designation, members);
	}

	/*
	 * Warships: the type code gives the hull (S scout, P patrol, G gunboat, F frigate, D destroyer,
	 * C cruiser, B battleship) and the role (L light, A line, X heavy with sensors, B main line);
	 * the designs of one type spread over three hull classes from the type's base class.
	 */
	public static final MobileHullDesign ISL_MARKSMAN = military("ISL", "Marksman", 5, 2.5, 0);
	public static final MobileHullDesign IPL_UPHOLDER = military("IPL", "Upholder", 6, 2.5, 0);
	public static final MobileHullDesign IGL_HALBERD = military("IGL", "Halberd", 8, 2.5, 0);
	public static final MobileHullDesign IGL_HERALD = military("IGL", "Herald", 9, 2.5, 0);
	public static final MobileHullDesign IGL_HAVOC = military("IGL", "Havoc", 10, 2.5, 0);
	public static final MobileHullDesign IGL_HURRICANE = military("IGL", "Hurricane", 8, 2.5, 0);
	public static final MobileHullDesign IGL_HUNTER = military("IGL", "Hunter", 9, 2.5, 0);
	public static final MobileHullDesign IGA_ENDEAVOUR = military("IGA", "Endeavour", 8, 2.25, 4.0);
	public static final MobileHullDesign IGA_ESCAPADE = military("IGA", "Escapade", 9, 2.25, 4.0);
	public static final MobileHullDesign IFL_CHIEFTAIN = military("IFL", "Chieftain", 10, 2.5, 0);
	public static final MobileHullDesign IFL_CONFLICT = military("IFL", "Conflict", 11, 2.5, 0);
	public static final MobileHullDesign IFL_CONQUEST = military("IFL", "Conquest", 12, 2.5, 0);
	public static final MobileHullDesign IFL_CRESCENT = military("IFL", "Crescent", 10, 2.5, 0);
	public static final MobileHullDesign IFA_GLADIATOR = military("IFA", "Gladiator", 11, 2.25, 0);
	public static final MobileHullDesign IFA_GAUNTLET = military("IFA", "Gauntlet", 12, 2.25, 0);
	public static final MobileHullDesign IFA_GLORY = military("IFA", "Glory", 13, 2.25, 0);
	public static final MobileHullDesign IFA_GALLANT = military("IFA", "Gallant", 11, 2.25, 0);
	public static final MobileHullDesign IFX_DECADE = military("IFX", "Decade", 12, 2.0, 6.0);
	public static final MobileHullDesign IFX_DISPATCH = military("IFX", "Dispatch", 13, 2.0, 6.0);
	public static final MobileHullDesign IFX_DEVASTATION = military("IFX", "Devastation", 14, 2.0, 6.0);
	public static final MobileHullDesign IFX_DEFIANCE = military("IFX", "Defiance", 12, 2.0, 6.0);
	public static final MobileHullDesign IDL_FEARLESS = military("IDL", "Fearless", 14, 2.25, 0);
	public static final MobileHullDesign IDL_FENCER = military("IDL", "Fencer", 15, 2.25, 0);
	public static final MobileHullDesign IDL_FERVENT = military("IDL", "Fervent", 16, 2.25, 0);
	public static final MobileHullDesign IDL_FIERCE = military("IDL", "Fierce", 14, 2.25, 0);
	public static final MobileHullDesign IDL_FORMIDABLE = military("IDL", "Formidable", 15, 2.25, 0);
	public static final MobileHullDesign IDL_FURIOUS = military("IDL", "Furious", 16, 2.25, 0);
	public static final MobileHullDesign IDA_PALADIN = military("IDA", "Paladin", 15, 2.0, 0);
	public static final MobileHullDesign IDA_PATHFINDER = military("IDA", "Pathfinder", 16, 2.0, 0);
	public static final MobileHullDesign IDA_PATRIOT = military("IDA", "Patriot", 17, 2.0, 0);
	public static final MobileHullDesign IDA_POWERFUL = military("IDA", "Powerful", 15, 2.0, 0);
	public static final MobileHullDesign IDA_PROTECTOR = military("IDA", "Protector", 16, 2.0, 0);
	public static final MobileHullDesign IDA_PRUDENT = military("IDA", "Prudent", 17, 2.0, 0);
	public static final MobileHullDesign IDX_RANGER = military("IDX", "Ranger", 16, 1.75, 8.0);
	public static final MobileHullDesign IDX_RAPID = military("IDX", "Rapid", 17, 1.75, 8.0);
	public static final MobileHullDesign IDX_REGENT = military("IDX", "Regent", 18, 1.75, 8.0);
	public static final MobileHullDesign IDX_REPULSE = military("IDX", "Repulse", 16, 1.75, 8.0);
	public static final MobileHullDesign IDX_RESOLUTE = military("IDX", "Resolute", 17, 1.75, 8.0);
	public static final MobileHullDesign IDX_ROBUST = military("IDX", "Robust", 18, 1.75, 8.0);
	public static final MobileHullDesign ICL_SABRE = military("ICL", "Sabre", 19, 2.0, 0);
	public static final MobileHullDesign ICL_SCEPTRE = military("ICL", "Sceptre", 20, 2.0, 0);
	public static final MobileHullDesign ICL_SCIMITAR = military("ICL", "Scimitar", 21, 2.0, 0);
	public static final MobileHullDesign ICL_SENTINEL = military("ICL", "Sentinel", 19, 2.0, 0);
	public static final MobileHullDesign ICL_STALKER = military("ICL", "Stalker", 20, 2.0, 0);
	public static final MobileHullDesign ICL_STAUNCH = military("ICL", "Staunch", 21, 2.0, 0);
	public static final MobileHullDesign ICL_STOIC = military("ICL", "Stoic", 19, 2.0, 0);
	public static final MobileHullDesign ICL_STORM = military("ICL", "Storm", 20, 2.0, 0);
	public static final MobileHullDesign ICA_TEMPEST = military("ICA", "Tempest", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TEMPLAR = military("ICA", "Templar", 22, 1.75, 0);
	public static final MobileHullDesign ICA_TENACIOUS = military("ICA", "Tenacious", 23, 1.75, 0);
	public static final MobileHullDesign ICA_THUNDERER = military("ICA", "Thunderer", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TORMENTOR = military("ICA", "Tormentor", 22, 1.75, 0);
	public static final MobileHullDesign ICA_TORNADO = military("ICA", "Tornado", 23, 1.75, 0);
	public static final MobileHullDesign ICA_TORRENT = military("ICA", "Torrent", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TURBULENT = military("ICA", "Turbulent", 22, 1.75, 0);
	public static final MobileHullDesign ICX_ADAMANT = military("ICX", "Adamant", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_AFFRAY = military("ICX", "Affray", 24, 1.5, 10.0);
	public static final MobileHullDesign ICX_AGGRESSOR = military("ICX", "Aggressor", 25, 1.5, 10.0);
	public static final MobileHullDesign ICX_ARROGANT = military("ICX", "Arrogant", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASCENSION = military("ICX", "Ascension", 24, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASSAULT = military("ICX", "Assault", 25, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASSURANCE = military("ICX", "Assurance", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_AVENGER = military("ICX", "Avenger", 24, 1.5, 10.0);
	public static final MobileHullDesign IBL_DEFENCE = military("IBL", "Defence", 27, 1.75, 0);
	public static final MobileHullDesign IBL_DIRECTOR = military("IBL", "Director", 28, 1.75, 0);
	public static final MobileHullDesign IBL_DISRUPTOR = military("IBL", "Disruptor", 29, 1.75, 0);
	public static final MobileHullDesign IBB_VALIANT = military("IBB", "Valiant", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VALOROUS = military("IBB", "Valorous", 31, 1.5, 0);
	public static final MobileHullDesign IBB_VANQUISHER = military("IBB", "Vanquisher", 32, 1.5, 0);
	public static final MobileHullDesign IBB_VENDETTA = military("IBB", "Vendetta", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VENERABLE = military("IBB", "Venerable", 31, 1.5, 0);
	public static final MobileHullDesign IBB_VENGEANCE = military("IBB", "Vengeance", 32, 1.5, 0);
	public static final MobileHullDesign IBB_VICTORY = military("IBB", "Victory", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VINDICTIVE = military("IBB", "Vindictive", 31, 1.5, 0);
	public static final MobileHullDesign IBX_IMPERIAL = military("IBX", "Imperial", 33, 1.25, 12.0);
	public static final MobileHullDesign IBX_IMPLACABLE = military("IBX", "Implacable", 34, 1.25, 12.0);
	public static final MobileHullDesign IBX_INDIGNANT = military("IBX", "Indignant", 35, 1.25, 12.0);
	public static final MobileHullDesign IBX_INDOMITABLE = military("IBX", "Indomitable", 33, 1.25, 12.0);
	public static final MobileHullDesign IBX_INTEGRITY = military("IBX", "Integrity", 34, 1.25, 12.0);
	public static final MobileHullDesign IBX_IRRESISTABLE = military("IBX", "Irresistable", 35, 1.25, 12.0);
	public static final MobileHullDesign IBA_EXECUTOR = military("IBA", "Executor", 40, 1.25, 12.0);
	public static final MobileHullDesign XGA_VENTURE = military("XGA", "Venture", 8, 2.25, 0);
	public static final MobileHullDesign XFA_SWORD = military("XFA", "Sword", 11, 2.25, 0);
	public static final MobileHullDesign XFA_TRIUMPH = military("XFA", "Triumph", 12, 2.25, 0);

	/*
	 * Civilian hulls: extraction, transport, passenger, fabricator and refinery vessels.
	 */
	public static final MobileHullDesign CEV_TYPE_I = extraction("CEV", "Type I", 6);
	public static final MobileHullDesign CEV_TYPE_II = extraction("CEV", "Type II", 9);
	public static final MobileHullDesign CEV_TYPE_III = extraction("CEV", "Type III", 12);
	public static final MobileHullDesign CTV_TYPE_I = cargo("CTV", "Type I", 6);
	public static final MobileHullDesign CTV_TYPE_II = cargo("CTV", "Type II", 9);
	public static final MobileHullDesign CTV_TYPE_III = cargo("CTV", "Type III", 12);
	public static final MobileHullDesign CPV_SHUTTLE = passenger("CPV", "Shuttle", 5);
	public static final MobileHullDesign CPV_FERRY = passenger("CPV", "Ferry", 8);
	public static final MobileHullDesign CPV_LINER = passenger("CPV", "Liner", 12);
	public static final MobileHullDesign CFB_FABRICATOR = manufacturing("CFB", "Fabricator", 12);
	public static final MobileHullDesign CFR_REFINERY = refinery("CFR", "Refinery", 12);
	public static final MobileHullDesign XFB_FABRICATOR = manufacturing("XFB", "Fabricator", 12);
	public static final MobileHullDesign XFR_REFINERY = refinery("XFR", "Refinery", 12);
	public static final MobileHullDesign XPV_FERRY = passenger("XPV", "Ferry", 8);
	public static final MobileHullDesign XTV_TYPE_II = cargo("XTV", "Type II", 9);

	/**
	 * Every design above; a TreeSet, as the faction keeps its designs.
	 */
	public static final Set<MobileHullDesign> SHIP_DESIGNS = new TreeSet<MobileHullDesign>();
	static {
		SHIP_DESIGNS.add(ISL_MARKSMAN);
		SHIP_DESIGNS.add(IPL_UPHOLDER);
		SHIP_DESIGNS.add(IGL_HALBERD);
		SHIP_DESIGNS.add(IGL_HERALD);
		SHIP_DESIGNS.add(IGL_HAVOC);
		SHIP_DESIGNS.add(IGL_HURRICANE);
		SHIP_DESIGNS.add(IGL_HUNTER);
		SHIP_DESIGNS.add(IGA_ENDEAVOUR);
		SHIP_DESIGNS.add(IGA_ESCAPADE);
		SHIP_DESIGNS.add(IFL_CHIEFTAIN);
		SHIP_DESIGNS.add(IFL_CONFLICT);
		SHIP_DESIGNS.add(IFL_CONQUEST);
		SHIP_DESIGNS.add(IFL_CRESCENT);
		SHIP_DESIGNS.add(IFA_GLADIATOR);
		SHIP_DESIGNS.add(IFA_GAUNTLET);
		SHIP_DESIGNS.add(IFA_GLORY);
		SHIP_DESIGNS.add(IFA_GALLANT);
		SHIP_DESIGNS.add(IFX_DECADE);
		SHIP_DESIGNS.add(IFX_DISPATCH);
		SHIP_DESIGNS.add(IFX_DEVASTATION);
		SHIP_DESIGNS.add(IFX_DEFIANCE);
		SHIP_DESIGNS.add(IDL_FEARLESS);
		SHIP_DESIGNS.add(IDL_FENCER);
		SHIP_DESIGNS.add(IDL_FERVENT);
		SHIP_DESIGNS.add(IDL_FIERCE);
		SHIP_DESIGNS.add(IDL_FORMIDABLE);
		SHIP_DESIGNS.add(IDL_FURIOUS);
		SHIP_DESIGNS.add(IDA_PALADIN);
		SHIP_DESIGNS.add(IDA_PATHFINDER);
		SHIP_DESIGNS.add(IDA_PATRIOT);
		SHIP_DESIGNS.add(IDA_POWERFUL);
		SHIP_DESIGNS.add(IDA_PROTECTOR);
		SHIP_DESIGNS.add(IDA_PRUDENT);
		SHIP_DESIGNS.add(IDX_RANGER);
		SHIP_DESIGNS.add(IDX_RAPID);
		SHIP_DESIGNS.add(IDX_REGENT);
		SHIP_DESIGNS.add(IDX_REPULSE);
		SHIP_DESIGNS.add(IDX_RESOLUTE);
		SHIP_DESIGNS.add(IDX_ROBUST);
		SHIP_DESIGNS.add(ICL_SABRE);
		SHIP_DESIGNS.add(ICL_SCEPTRE);
		SHIP_DESIGNS.add(ICL_SCIMITAR);
		SHIP_DESIGNS.add(ICL_SENTINEL);
		SHIP_DESIGNS.add(ICL_STALKER);
		SHIP_DESIGNS.add(ICL_STAUNCH);
		SHIP_DESIGNS.add(ICL_STOIC);
		SHIP_DESIGNS.add(ICL_STORM);
		SHIP_DESIGNS.add(ICA_TEMPEST);
		SHIP_DESIGNS.add(ICA_TEMPLAR);
		SHIP_DESIGNS.add(ICA_TENACIOUS);
		SHIP_DESIGNS.add(ICA_THUNDERER);
		SHIP_DESIGNS.add(ICA_TORMENTOR);
		SHIP_DESIGNS.add(ICA_TORNADO);
		SHIP_DESIGNS.add(ICA_TORRENT);
		SHIP_DESIGNS.add(ICA_TURBULENT);
		SHIP_DESIGNS.add(ICX_ADAMANT);
		SHIP_DESIGNS.add(ICX_AFFRAY);
		SHIP_DESIGNS.add(ICX_AGGRESSOR);
		SHIP_DESIGNS.add(ICX_ARROGANT);
		SHIP_DESIGNS.add(ICX_ASCENSION);
		SHIP_DESIGNS.add(ICX_ASSAULT);
		SHIP_DESIGNS.add(ICX_ASSURANCE);
		SHIP_DESIGNS.add(ICX_AVENGER);
		SHIP_DESIGNS.add(IBL_DEFENCE);
		SHIP_DESIGNS.add(IBL_DIRECTOR);
		SHIP_DESIGNS.add(IBL_DISRUPTOR);
		SHIP_DESIGNS.add(IBB_VALIANT);
		SHIP_DESIGNS.add(IBB_VALOROUS);
		SHIP_DESIGNS.add(IBB_VANQUISHER);
		SHIP_DESIGNS.add(IBB_VENDETTA);
		SHIP_DESIGNS.add(IBB_VENERABLE);
		SHIP_DESIGNS.add(IBB_VENGEANCE);
		SHIP_DESIGNS.add(IBB_VICTORY);
		SHIP_DESIGNS.add(IBB_VINDICTIVE);
		SHIP_DESIGNS.add(IBX_IMPERIAL);
		SHIP_DESIGNS.add(IBX_IMPLACABLE);
		SHIP_DESIGNS.add(IBX_INDIGNANT);
		SHIP_DESIGNS.add(IBX_INDOMITABLE);
		SHIP_DESIGNS.add(IBX_INTEGRITY);
		SHIP_DESIGNS.add(IBX_IRRESISTABLE);
		SHIP_DESIGNS.add(IBA_EXECUTOR);
		SHIP_DESIGNS.add(XGA_VENTURE);
		SHIP_DESIGNS.add(XFA_SWORD);
		SHIP_DESIGNS.add(XFA_TRIUMPH);
		SHIP_DESIGNS.add(CEV_TYPE_I);
		SHIP_DESIGNS.add(CEV_TYPE_II);
		SHIP_DESIGNS.add(CEV_TYPE_III);
		SHIP_DESIGNS.add(CTV_TYPE_I);
		SHIP_DESIGNS.add(CTV_TYPE_II);
		SHIP_DESIGNS.add(CTV_TYPE_III);
		SHIP_DESIGNS.add(CPV_SHUTTLE);
		SHIP_DESIGNS.add(CPV_FERRY);
		SHIP_DESIGNS.add(CPV_LINER);
		SHIP_DESIGNS.add(CFB_FABRICATOR);
		SHIP_DESIGNS.add(CFR_REFINERY);
		SHIP_DESIGNS.add(XFB_FABRICATOR);
		SHIP_DESIGNS.add(XFR_REFINERY);
		SHIP_DESIGNS.add(XPV_FERRY);
		SHIP_DESIGNS.add(XTV_TYPE_II);
	}

	/*
	 * Seed fleets: the ships that come with each new settlement.
	 */
	public static final FleetDesign FLEET_SEED_NAVALBASE = fleetDesign(Designation.Military, IGA_ENDEAVOUR, IGA_ENDEAVOUR,
			IFA_GLADIATOR, IFA_GLADIATOR, IFX_DECADE, CTV_TYPE_II, CPV_FERRY);
	public static final FleetDesign FLEET_SEED_OUTPOST = fleetDesign(Designation.Military, IGA_ENDEAVOUR, IFA_GLADIATOR, CTV_TYPE_I);
	public static final FleetDesign FLEET_SEED_PLANET = fleetDesign(Designation.General, IGA_ENDEAVOUR, CTV_TYPE_I, CPV_SHUTTLE,
			CEV_TYPE_I, CFB_FABRICATOR);
	public static final FleetDesign FLEET_SEED_SATELLITE = fleetDesign(Designation.General, IGA_ENDEAVOUR, CTV_TYPE_I, CPV_SHUTTLE,
			CEV_TYPE_I);
	public static final FleetDesign FLEET_SEED_BELT = fleetDesign(Designation.Extraction, CEV_TYPE_I, CEV_TYPE_I, CFR_REFINERY,
			CTV_TYPE_I);
	public static final FleetDesign FLEET_SEED_FILAMENT = fleetDesign(Designation.Extraction, CEV_TYPE_II, CFR_REFINERY,
			CTV_TYPE_I);

	/**
	 * A body is settled when it is temperate (200 to 319 K) and holds an atmosphere.
	 */
	public static boolean isPlanetSeedCandidate(VisitablePlanet planet) {
		int temperature = planet.getSurfaceTemperature();
		return temperature >= 200 && temperature < 320 && planet.getAtmosphericPressure() > 0;
	}

	/**
	 * A planet that cannot be settled is mined when it has anything to extract.
	 */
	public static boolean isPlanetMineCandidate(RockyPlanet planet) {
		return !isPlanetSeedCandidate(planet) && planet.getAIExtraction() > 0;
	}

	public static boolean isSatelliteSeedCandidate(Satellite satellite) {
		return isPlanetSeedCandidate(satellite);
	}

	/**
	 * An outpost system has a filament field to supply it.
	 */
	public static boolean isMajorOutpostCandidate(SolarModel model) {
		return model.getFilamentField() != null;
	}

	/**
	 * Any system with some support can hold a small outpost.
	 */
	public static boolean isMinorOutpostCandidate(SolarModel model) {
		return model.getAISupport() > 0;
	}

	/**
	 * A naval base guards a junction: a system with a filament field and at least three
	 * neighbours.
	 */
	public static boolean isNavalBaseCandidate(SolarModel model) {
		return model.getFilamentField() != null && model.getAIAdjacentModels().size() >= 3;
	}

	/**
	 * A fleet name is an ordinal from 1st to 99th and one of the words given.
	 */
	private static String getRandomFleetName(String[] words, Random random) {
		return NameUtil.getOrdinal(1 + random.nextInt(99)) + " " + words[random.nextInt(words.length)];
	}

	private static final String[] ASSAULT_FLEET_NAME_WORDS = { "Imperial Strike Fleet", "Imperial Battle Fleet", "Assault Squadron" };

	/**
	 * Names an assault fleet, such as "3rd Imperial Battle Fleet".
	 */
	public static String getRandomAssaultFleetName(Random random) {
		return getRandomFleetName(ASSAULT_FLEET_NAME_WORDS, random);
	}

	private static final String[] DEFENCE_FLEET_NAME_WORDS = { "Imperial Home Fleet", "Defence Squadron", "Reserve Fleet" };

	/**
	 * Names a defence fleet.
	 */
	public static String getRandomDefenceFleetName(Random random) {
		return getRandomFleetName(DEFENCE_FLEET_NAME_WORDS, random);
	}

	private static final String[] GENERAL_TRANSPORT_FLEET_NAME_WORDS = { "Imperial Merchant Convoy", "Supply Convoy", "Transport Flotilla" };

	/**
	 * Names a transport fleet between systems.
	 */
	public static String getRandomGeneralTransportFleetName(Random random) {
		return getRandomFleetName(GENERAL_TRANSPORT_FLEET_NAME_WORDS, random);
	}

	private static final String[] GUARD_FLEET_NAME_WORDS = { "System Guard", "Imperial Guard", "Picket Squadron" };

	/**
	 * Names a system guard fleet.
	 */
	public static String getRandomGuardFleetName(Random random) {
		return getRandomFleetName(GUARD_FLEET_NAME_WORDS, random);
	}

	private static final String[] INTERDICTION_FLEET_NAME_WORDS = { "Interdiction Squadron", "Imperial Cordon", "Blockade Squadron" };

	/**
	 * Names an interdiction fleet.
	 */
	public static String getRandomInterdictionFleetName(Random random) {
		return getRandomFleetName(INTERDICTION_FLEET_NAME_WORDS, random);
	}

	private static final String[] INTRA_SYSTEM_TRANSPORT_FLEET_NAME_WORDS = { "Local Transport", "Orbital Shuttle Group", "Tender Group" };

	/**
	 * Names a transport fleet within a system.
	 */
	public static String getRandomIntraSystemTransportFleetName(Random random) {
		return getRandomFleetName(INTRA_SYSTEM_TRANSPORT_FLEET_NAME_WORDS, random);
	}

	private static final String[] SCOUT_FLEET_NAME_WORDS = { "Reconnaissance Flight", "Survey Flight", "Scout Wing" };

	/**
	 * Names a scout fleet.
	 */
	public static String getRandomScoutFleetName(Random random) {
		return getRandomFleetName(SCOUT_FLEET_NAME_WORDS, random);
	}

	private static final String[] SEED_FLEET_NAME_WORDS = { "Colonial Expedition", "Settlement Flotilla", "Pioneer Group" };

	/**
	 * Names a seed fleet that founds a settlement.
	 */
	public static String getRandomSeedFleetName(Random random) {
		return getRandomFleetName(SEED_FLEET_NAME_WORDS, random);
	}

	private static final String[] TACKLE_FLEET_NAME_WORDS = { "Pursuit Squadron", "Interceptor Wing", "Hunter Group" };

	/**
	 * Names a tackle fleet.
	 */
	public static String getRandomTackleFleetName(Random random) {
		return getRandomFleetName(TACKLE_FLEET_NAME_WORDS, random);
	}
}
