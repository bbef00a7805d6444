package diaspora.storyline.classic.factions.interior;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticSkillModel;
import diaspora.faction.Government;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.VisitablePlanet;
import diaspora.storyline.classic.ClassicGroupStaticData;

import java.util.EnumMap;
import java.util.Random;

/**
 * Shared static data of the interior factions: their knowledge, skills and attributes, the station
 * templates, where they settle, and the names and governments new interior factions are given.
 */
public class InteriorGroupStaticData {
	/**
	 * Every attribute starts at level 16; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(16));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(16));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(16));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(16));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(16));
	}

	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		// The same 24 proficiencies the Involved set, each lower here; any proficiency not listed
		// keeps its DefaultFactionKnowledge value.
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.3);
		factionKnowledge.set(Proficiency.NovaYield, 1.3);
		factionKnowledge.set(Proficiency.EMYield, 1.3);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.3);
		factionKnowledge.set(Proficiency.Targetting, 20);
		factionKnowledge.set(Proficiency.Evasion, 20);
		factionKnowledge.set(Proficiency.FleetCoordination, 225);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.3);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.3);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.3);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.3);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.3);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.3);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.3);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.3);
		factionKnowledge.set(Proficiency.EPMAgency, 1.3);
		factionKnowledge.set(Proficiency.EPMStrength, 1.3);
		// 40, above the human 30 and below the Involved 60.
		factionKnowledge.set(Proficiency.HullArchitecture, 40);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.3);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.3);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.3);
		factionKnowledge.set(Proficiency.JumpRange, 1.1);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.1);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.2);
	}

	private static final EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
	static {
		// All seven skills sit at 90; the map must be filled before SKILL_MODEL wraps it in its
		// declaration below.
		SKILLS.put(Skill.Construction, new SkillLevel(90));
		SKILLS.put(Skill.Command, new SkillLevel(90));
		SKILLS.put(Skill.Barrage, new SkillLevel(90));
		SKILLS.put(Skill.Evasion, new SkillLevel(90));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(90));
		SKILLS.put(Skill.EM, new SkillLevel(90));
		SKILLS.put(Skill.EPM, new SkillLevel(90));
	}

	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		// Every caller gets this one object, so anything kept in it is shared by all of them.
		return SKILL_MODEL;
	}

	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Interior", ATTRIBUTES, 167772160L);

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_HUB_TEMPLATE = DATA.station("Hub", Designation.General, 0.2, 0.1, 0.2, 0.1, 0.25, 0.1, 0.05);
	/**
	 * The interior outpost is designated Military, where the Involved outpost with the same shares
	 * is General.
	 */
	public static final LightweightBaseTemplate STATION_OUTPOST_TEMPLATE = DATA.station("Outpost", Designation.Military, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	public static final LightweightBaseTemplate STATION_BELT_TEMPLATE = DATA.station("Belt", Designation.Extraction, 0.3, 0.05, 0.15, 0.1, 0.1, 0.1, 0.2);
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = DATA.station("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = DATA.station("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = DATA.station("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return DATA.getBaseTemplate(templateID);
	}

	/**
	 * A body is settled when it is temperate (200 to 319 K) and holds an atmosphere.
	 */
	public static boolean isPlanetSeedCandidate(VisitablePlanet planet) {
		int temperature = planet.getSurfaceTemperature();
		// 200 K passes and 320 K fails; pressure must be above zero, so an airless body at 250 K
		// fails.
		return temperature >= 200 && temperature < 320 && planet.getAtmosphericPressure() > 0;
	}

	public static boolean isSatelliteSeedCandidate(Satellite satellite) {
		// A satellite is passed as a VisitablePlanet, so it is judged by the same temperature and
		// pressure rule.
		return isPlanetSeedCandidate(satellite);
	}

	/**
	 * A planet that cannot be settled is mined when it has anything to extract.
	 */
	public static boolean isPlanetMineCandidate(RockyPlanet planet) {
		// A settleable planet is never a mine candidate, and extraction must be above zero.
		return !isPlanetSeedCandidate(planet) && planet.getAIExtraction() > 0;
	}

	/**
	 * A hub is built where a filament field meets a settled body.
	 */
	public static boolean isHubCandidate(SolarModel model) {
		// Without a filament field there is no hub, however many bodies could be settled.
		if (model.getFilamentField() == null) {
			return false;
		}
		// Returns at the first match; rocky planets are checked before satellites.
		for (RockyPlanet planet : model.getRockyPlanets()) {
			if (isPlanetSeedCandidate(planet)) {
				return true;
			}
		}
		for (Satellite satellite : model.getSatellites()) {
			if (isPlanetSeedCandidate(satellite)) {
				return true;
			}
		}
		return false;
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
		// Support must be above zero; no filament field is needed.
		return model.getAISupport() > 0;
	}

	/**
	 * The governments an interior faction may start with; a federation is never one of them.
	 */
	private static final Government[] GOVERNMENTS = {
		Government.Dictatorship, Government.Autocracy, Government.Meritocracy, Government.Oligarchy,
		Government.Plutocracy, Government.Aristocracy, Government.Theocracy, Government.Communist,
		Government.Socialist, Government.Republic
	};

	/**
	 * A name for an interior faction of the given government, such as "The Tharon Republic".
	 */
	public static String getNewFactionName(Random random, Government government) {
		// The name is drawn first for every government, so the draws taken from random do not
		// depend on the branch.
		String name = NameUtil.getMajorName(random, 1);
		switch (government) {
			// getRandomFactionDescriptor never picks Anarchy or Federation, but other callers may
			// pass any government; one with no case gets "Union", and a null government throws.
			case Anarchy:
				return "The Free Worlds of " + name;
			case Dictatorship:
				return "The " + name + " Regime";
			case Autocracy:
				return "The " + name + " Dominion";
			case Meritocracy:
				return "The " + name + " Technocracy";
			case Oligarchy:
				return "The " + name + " Directorate";
			case Plutocracy:
				return "The " + name + " Combine";
			case Aristocracy:
				return "The Principality of " + name;
			case Theocracy:
				return "The Holy " + name + " Concord";
			case Communist:
				return "The " + name + " People's Collective";
			case Socialist:
				return "The " + name + " Commonwealth";
			case Republic:
				return "The " + name + " Republic";
			case Federation:
				return "The " + name + " Federation";
			default:
				return "The " + name + " Union";
		}
	}

	/**
	 * A random government, and a name to go with it, for a new interior faction.
	 */
	public static InteriorFactionDescriptor getRandomFactionDescriptor(Random random) {
		// The government is drawn before the name, fixing the order of draws on random.
		Government government = GOVERNMENTS[random.nextInt(GOVERNMENTS.length)];
		return new InteriorFactionDescriptor(getNewFactionName(random, government), government);
	}
}
