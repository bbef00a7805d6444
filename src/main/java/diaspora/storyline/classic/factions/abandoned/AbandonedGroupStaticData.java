/*
 * Holds, in static fields set once at class load, the fixed numbers the abandoned ruins are built
 * from: an attribute model, a faction knowledge table, a skill model, and station templates made
 * through one ClassicGroupStaticData instance. The fields depend on each other in text order,
 * because Java runs static initialisers from top to bottom: the attribute map is filled before
 * ATTRIBUTES is made, ATTRIBUTES before DATA, and DATA before the templates. The static predicates
 * decide where ruins go. isHubCandidate builds on isPlanetSeedCandidate, so changing the
 * temperature, pressure or support tests moves hubs as well as seeded bodies.
 */
package diaspora.storyline.classic.factions.abandoned;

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
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.VisitablePlanet;
import diaspora.storyline.classic.ClassicGroupStaticData;

import java.util.EnumMap;

/**
 * Shared static data of the abandoned ruins: the knowledge, skills and attributes they were left
 * with, the templates of their ruined stations, and where ruins are found.
 */
public class AbandonedGroupStaticData {
	/**
	 * Every attribute starts at level 10; the block fills the map before ATTRIBUTES wraps it.
	 */
	private static final EnumMap<Attribute, AttributeLevel> defaultAttributes = new EnumMap<Attribute, AttributeLevel>(Attribute.class);
	static {
		defaultAttributes.put(Attribute.Perception, new AttributeLevel(10));
		defaultAttributes.put(Attribute.Reaction, new AttributeLevel(10));
		defaultAttributes.put(Attribute.Prediction, new AttributeLevel(10));
		defaultAttributes.put(Attribute.Planning, new AttributeLevel(10));
		defaultAttributes.put(Attribute.Creativity, new AttributeLevel(10));
	}

	public static final AttributeModel ATTRIBUTES = new StaticAttributeModel(defaultAttributes);

	/**
	 * Public, and filled through set(...) in the block below, so readers see these values only
	 * once the class has finished loading. The yields and resistances all stay at 1.0. Targetting
	 * and Evasion take 10, FleetCoordination 100 and HullArchitecture 30, all passed as whole
	 * numbers.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		factionKnowledge.set(Proficiency.AntiMatterYield, 1.0);
		factionKnowledge.set(Proficiency.NovaYield, 1.0);
		factionKnowledge.set(Proficiency.EMYield, 1.0);
		factionKnowledge.set(Proficiency.DissociatorYield, 1.0);
		factionKnowledge.set(Proficiency.Targetting, 10);
		factionKnowledge.set(Proficiency.Evasion, 10);
		factionKnowledge.set(Proficiency.FleetCoordination, 100);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 1.0);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 1.0);
		factionKnowledge.set(Proficiency.ArmourStrength, 1.0);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 1.0);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 1.0);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 1.0);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 1.0);
		factionKnowledge.set(Proficiency.DeflectorStrength, 1.0);
		factionKnowledge.set(Proficiency.EPMAgency, 1.0);
		factionKnowledge.set(Proficiency.EPMStrength, 1.0);
		factionKnowledge.set(Proficiency.HullArchitecture, 30);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 1.0);
		factionKnowledge.set(Proficiency.HullNovaResistance, 1.0);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 1.0);
		factionKnowledge.set(Proficiency.JumpRange, 1.0);
		factionKnowledge.set(Proficiency.WarpAcceleration, 1.0);
		factionKnowledge.set(Proficiency.ExtractionYield, 1.0);
	}

	/**
	 * All seven listed skills share level 40.
	 */
	private static final EnumMap<Skill, SkillLevel> SKILLS = new EnumMap<Skill, SkillLevel>(Skill.class);
	static {
		SKILLS.put(Skill.Construction, new SkillLevel(40));
		SKILLS.put(Skill.Command, new SkillLevel(40));
		SKILLS.put(Skill.Barrage, new SkillLevel(40));
		SKILLS.put(Skill.Evasion, new SkillLevel(40));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(40));
		SKILLS.put(Skill.EM, new SkillLevel(40));
		SKILLS.put(Skill.EPM, new SkillLevel(40));
	}

	/**
	 * Built once from SKILLS; the text order guarantees the block above has filled it first.
	 */
	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}

	/**
	 * Must stay below ATTRIBUTES, which it reads, and above the templates, which call
	 * DATA.station. Placed higher, it would receive null for ATTRIBUTES; placed below a template,
	 * that template's initialiser would throw a NullPointerException.
	 */
	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Abandoned", ATTRIBUTES, 167772160L);

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_HUB_TEMPLATE = DATA.station("Hub", Designation.General, 0.2, 0.1, 0.2, 0.1, 0.25, 0.1, 0.05);
	public static final LightweightBaseTemplate STATION_OUTPOST_TEMPLATE = DATA.station("Outpost", Designation.Military, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	public static final LightweightBaseTemplate STATION_BELT_TEMPLATE = DATA.station("Belt", Designation.Extraction, 0.3, 0.05, 0.15, 0.1, 0.1, 0.1, 0.2);
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = DATA.station("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = DATA.station("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = DATA.station("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return DATA.getBaseTemplate(templateID);
	}

	/**
	 * A body is settled when it is temperate (200 to 319 K), holds an atmosphere and gives AI
	 * support, by which its seed base is sized.
	 */
	public static <P extends Planet & VisitablePlanet> boolean isPlanetSeedCandidate(P planet) {
		// Because of the short-circuit, pressure and support are read only once the temperature is
		// in range. Example: 250 K with some pressure and positive support passes. 320 K fails on
		// the strict upper bound even with everything else in place, and zero pressure or zero
		// support fails at any temperature.
		int temperature = planet.getSurfaceTemperature();
		return temperature >= 200 && temperature < 320 && planet.getAtmosphericPressure() > 0 && planet.getAISupport() > 0;
	}

	public static boolean isSatelliteSeedCandidate(Satellite satellite) {
		// The generic bound of isPlanetSeedCandidate accepts Satellite, so satellites face the
		// same three tests as rocky planets.
		return isPlanetSeedCandidate(satellite);
	}

	/**
	 * A hub is built where a filament field meets a settled body.
	 */
	public static boolean isHubCandidate(SolarModel model) {
		// Checked first, so a system without a field returns at once without scanning any body.
		if (model.getFilamentField() == null) {
			return false;
		}
		// Returns on the first settleable body. Satellites are read only when no rocky planet
		// qualifies, and a system with neither kind of body ends at false.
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
		// Every hub candidate passes this test too, since isHubCandidate demands the same field.
		return model.getFilamentField() != null;
	}

	/**
	 * Any system with some support can hold a small outpost.
	 */
	public static boolean isMinorOutpostCandidate(SolarModel model) {
		// Zero or negative support fails, and no body is inspected.
		return model.getAISupport() > 0;
	}
}
