package diaspora.storyline.classic.factions.outcast;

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
import diaspora.solar.SolarModel;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.VisitablePlanet;
import diaspora.storyline.classic.ClassicGroupStaticData;

import java.util.EnumMap;
import java.util.Random;

/**
 * Shared static data of the outcast factions: their knowledge, skills and attributes, the station
 * templates, where they settle, and the names new outcast factions are given. Outcasts settle the
 * harsh worlds that the interior passes over, as long as a filament field is at hand.
 */
public class OutcastGroupStaticData {
	/**
	 * Every attribute starts at level 14; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(14));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(14));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(14));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(14));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(14));
	}

	/**
	 * Must stay below the block that fills defaultAttributes. Static initializers run in textual
	 * order, so moving this up would hand the model the map before any attribute is in it.
	 */
	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	/**
	 * The block below runs when the class is initialized, before any outside code can read this
	 * field. Most proficiencies are 1.2 and extraction is 1.3. Targetting, Evasion,
	 * FleetCoordination and HullArchitecture take larger values.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.2);
		factionKnowledge.set(Proficiency.NovaYield, 1.2);
		factionKnowledge.set(Proficiency.EMYield, 1.2);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.2);
		factionKnowledge.set(Proficiency.Targetting, 18);
		factionKnowledge.set(Proficiency.Evasion, 25);
		factionKnowledge.set(Proficiency.FleetCoordination, 200);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.2);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.2);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.2);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.2);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.2);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.2);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.2);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.2);
		factionKnowledge.set(Proficiency.EPMAgency, 1.2);
		factionKnowledge.set(Proficiency.EPMStrength, 1.2);
		factionKnowledge.set(Proficiency.HullArchitecture, 35);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.2);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.2);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.2);
		factionKnowledge.set(Proficiency.JumpRange, 1.2);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.2);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.3);
	}

	private static final EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
	static {
		SKILLS.put(Skill.Construction, new SkillLevel(80));
		SKILLS.put(Skill.Command, new SkillLevel(80));
		SKILLS.put(Skill.Barrage, new SkillLevel(80));
		SKILLS.put(Skill.Evasion, new SkillLevel(80));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(80));
		SKILLS.put(Skill.EM, new SkillLevel(80));
		SKILLS.put(Skill.EPM, new SkillLevel(80));
	}

	/**
	 * Declared after the SKILLS block for the same ordering reason as ATTRIBUTES. Only the seven
	 * skills put there, all at 80, are in the map.
	 */
	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}

	/**
	 * Must stay above the templates. Their initializers call DATA.station, and DATA would still be
	 * null if it were declared after them.
	 */
	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Outcast", ATTRIBUTES, 134217728L);

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_HUB_TEMPLATE = DATA.station("Hub", Designation.General, 0.2, 0.1, 0.2, 0.1, 0.25, 0.1, 0.05);
	public static final LightweightBaseTemplate STATION_ORBITAL_TEMPLATE = DATA.station("Orbital", Designation.Military, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = DATA.station("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = DATA.station("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = DATA.station("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return DATA.getBaseTemplate(templateID);
	}

	/**
	 * A body with an atmosphere is settled, however cold or hot, in a system with a filament
	 * field.
	 */
	private static boolean isSeedCandidate(SolarModel model, VisitablePlanet planet) {
		// All three must hold: a filament field in the system, some atmosphere, and a surface
		// below 400. A body at exactly 400 is not a candidate.
		return model.getFilamentField() != null && planet.getAtmosphericPressure() > 0
				&& planet.getSurfaceTemperature() < 400;
	}

	/**
	 * Planets and satellites share one rule, so a change to isSeedCandidate changes both.
	 */
	public static boolean isPlanetSeedCandidate(SolarModel model, RockyPlanet planet) {
		return isSeedCandidate(model, planet);
	}

	public static boolean isSatelliteSeedCandidate(SolarModel model, Satellite satellite) {
		return isSeedCandidate(model, satellite);
	}

	/**
	 * A planet without air is mined when it has anything to extract.
	 */
	public static boolean isPlanetMineCandidate(RockyPlanet planet) {
		// Only an exactly zero pressure counts. Because seeding needs pressure above zero, no
		// planet is both a seed candidate and a mine candidate.
		return planet.getAtmosphericPressure() == 0 && planet.getAIExtraction() > 0;
	}

	/**
	 * An outcast faction is named after a made-up leader or clan, such as "Kharadun Clans".
	 */
	private static final String[] FACTION_SUFFIXES = { "Clans", "Horde", "Brotherhood", "Exiles", "Kindred", "Remnant" };

	public static String getRandomFactionName(Random random) {
		// The name part draws first, then the suffix, each suffix equally likely. Keeping this
		// order keeps names repeatable for a seeded Random.
		return OutcastNames.getMajorName(random, 2 + random.nextInt(2)) + " " + FACTION_SUFFIXES[random.nextInt(FACTION_SUFFIXES.length)];
	}
}
