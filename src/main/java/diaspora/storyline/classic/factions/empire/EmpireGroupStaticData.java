/*
 * Holds, in static fields set once at class load, everything the Empire factions share:
 * attributes, a knowledge table and a skill model, station templates and hull designs made through
 * one ClassicGroupStaticData instance, seed fleet designs built from those hulls, and random fleet
 * names. Java runs the static initialisers in text order, so each group must stay below the ones
 * it reads: the attribute map before ATTRIBUTES, ATTRIBUTES before DATA, DATA before the templates
 * and designs, and the designs before SHIP_DESIGNS and the seed fleets. The predicates decide
 * which bodies are settled or mined and which systems hold outposts or naval bases. The name
 * methods draw from a Random that the caller passes in.
 */
package diaspora.storyline.classic.factions.empire;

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
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillLevel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.member.StaticAttributeModel;
import diaspora.solar.object.fleet.member.StaticSkillModel;
import diaspora.storyline.classic.ClassicGroupStaticData;

import static diaspora.storyline.classic.ClassicGroupStaticData.fleetDesign;

import java.util.EnumMap;
import java.util.Random;
import java.util.Set;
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

	/**
	 * Public, and filled through set(...) just below. Every yield and resistance is 1.4, jump
	 * range and warp acceleration are 1.1, and extraction yield is 1.2. Targetting 25, Evasion 20,
	 * FleetCoordination 250 and HullArchitecture 45 are passed as whole numbers.
	 */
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

	/**
	 * All seven listed skills share level 100.
	 */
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

	/**
	 * Built from SKILLS once the block above has filled it, which the text order guarantees.
	 */
	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);

	/**
	 * Returns the same shared model on every call.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}

	/**
	 * Must stay below ATTRIBUTES, which it reads, and above every template and design that calls
	 * DATA. Placed higher, it would receive null for ATTRIBUTES; placed lower, the first DATA call
	 * would throw a NullPointerException.
	 */
	private static final ClassicGroupStaticData DATA = new ClassicGroupStaticData("Empire", ATTRIBUTES, 167772160L);

	/**
	 * The seven shares of each template sum to 1.0.
	 */
	public static final LightweightBaseTemplate STATION_NAVALBASE_TEMPLATE = DATA.station("NavalBase", Designation.Military, 0.2, 0.1, 0.25, 0.25, 0.1, 0.05, 0.05);
	/**
	 * The naval base template has no counterpart in the ruins' list, which has a Hub instead. The
	 * Outpost, Belt, Habitat, Extraction and Manufacturing templates repeat the ruins' shares
	 * exactly, but they are separate calls, so editing one group leaves the other unchanged.
	 */
	public static final LightweightBaseTemplate STATION_OUTPOST_TEMPLATE = DATA.station("Outpost", Designation.Military, 0.3, 0.05, 0.1, 0.3, 0.1, 0.05, 0.1);
	public static final LightweightBaseTemplate STATION_BELT_TEMPLATE = DATA.station("Belt", Designation.Extraction, 0.3, 0.05, 0.15, 0.1, 0.1, 0.1, 0.2);
	public static final LightweightBaseTemplate STATION_BASE_HABITAT_TEMPLATE = DATA.station("Habitat", Designation.Habitat, 0.1, 0.05, 0.05, 0.1, 0.5, 0.15, 0.05);
	public static final LightweightBaseTemplate STATION_BASE_EXTRACTION_TEMPLATE = DATA.station("Extraction", Designation.Extraction, 0.3, 0.05, 0.05, 0.1, 0.1, 0.05, 0.35);
	public static final LightweightBaseTemplate STATION_BASE_MANUFACTURING_TEMPLATE = DATA.station("Manufacturing", Designation.Manufacturing, 0.25, 0.05, 0.15, 0.1, 0.1, 0.05, 0.3);

	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return DATA.getBaseTemplate(templateID);
	}

	/*
	 * Warships: the type code gives the hull (S scout, P patrol, G gunboat, F frigate, D destroyer,
	 * C cruiser, B battleship) and the role (L light, A line, X heavy with sensors, B main line);
	 * the designs of one type spread over three hull classes from the type's base class.
	 */
	public static final MobileHullDesign ISL_MARKSMAN = DATA.military("ISL", "Marksman", 5, 2.5, 0);
	/**
	 * ISL and IPL have one design each. From IGL on, the third argument within a type climbs by
	 * one from its lowest value and then wraps back to it. For example, IGL runs 8, 9, 10, 8, 9,
	 * and ICL runs 19, 20, 21, 19, 20, 21, 19, 20.
	 */
	public static final MobileHullDesign IPL_UPHOLDER = DATA.military("IPL", "Upholder", 6, 2.5, 0);
	public static final MobileHullDesign IGL_HALBERD = DATA.military("IGL", "Halberd", 8, 2.5, 0);
	public static final MobileHullDesign IGL_HERALD = DATA.military("IGL", "Herald", 9, 2.5, 0);
	public static final MobileHullDesign IGL_HAVOC = DATA.military("IGL", "Havoc", 10, 2.5, 0);
	public static final MobileHullDesign IGL_HURRICANE = DATA.military("IGL", "Hurricane", 8, 2.5, 0);
	public static final MobileHullDesign IGL_HUNTER = DATA.military("IGL", "Hunter", 9, 2.5, 0);
	/**
	 * The fifth argument is zero for most designs. Only IGA, IFX, IDX, ICX, IBX and IBA carry a
	 * nonzero value, which grows with the hull: 4.0 here, then 6.0, 8.0, 10.0 and 12.0.
	 */
	public static final MobileHullDesign IGA_ENDEAVOUR = DATA.military("IGA", "Endeavour", 8, 2.25, 4.0);
	public static final MobileHullDesign IGA_ESCAPADE = DATA.military("IGA", "Escapade", 9, 2.25, 4.0);
	public static final MobileHullDesign IFL_CHIEFTAIN = DATA.military("IFL", "Chieftain", 10, 2.5, 0);
	public static final MobileHullDesign IFL_CONFLICT = DATA.military("IFL", "Conflict", 11, 2.5, 0);
	public static final MobileHullDesign IFL_CONQUEST = DATA.military("IFL", "Conquest", 12, 2.5, 0);
	public static final MobileHullDesign IFL_CRESCENT = DATA.military("IFL", "Crescent", 10, 2.5, 0);
	/**
	 * The fourth argument falls as the hull grows, from 2.5 for the light scout, patrol, gunboat
	 * and frigate types to 1.25 for IBX and IBA. Within one hull letter, the A, B and X roles sit
	 * below L; for example, frigates run L 2.5, A 2.25 and X 2.0.
	 */
	public static final MobileHullDesign IFA_GLADIATOR = DATA.military("IFA", "Gladiator", 11, 2.25, 0);
	public static final MobileHullDesign IFA_GAUNTLET = DATA.military("IFA", "Gauntlet", 12, 2.25, 0);
	public static final MobileHullDesign IFA_GLORY = DATA.military("IFA", "Glory", 13, 2.25, 0);
	public static final MobileHullDesign IFA_GALLANT = DATA.military("IFA", "Gallant", 11, 2.25, 0);
	public static final MobileHullDesign IFX_DECADE = DATA.military("IFX", "Decade", 12, 2.0, 6.0);
	public static final MobileHullDesign IFX_DISPATCH = DATA.military("IFX", "Dispatch", 13, 2.0, 6.0);
	public static final MobileHullDesign IFX_DEVASTATION = DATA.military("IFX", "Devastation", 14, 2.0, 6.0);
	public static final MobileHullDesign IFX_DEFIANCE = DATA.military("IFX", "Defiance", 12, 2.0, 6.0);
	public static final MobileHullDesign IDL_FEARLESS = DATA.military("IDL", "Fearless", 14, 2.25, 0);
	public static final MobileHullDesign IDL_FENCER = DATA.military("IDL", "Fencer", 15, 2.25, 0);
	public static final MobileHullDesign IDL_FERVENT = DATA.military("IDL", "Fervent", 16, 2.25, 0);
	public static final MobileHullDesign IDL_FIERCE = DATA.military("IDL", "Fierce", 14, 2.25, 0);
	public static final MobileHullDesign IDL_FORMIDABLE = DATA.military("IDL", "Formidable", 15, 2.25, 0);
	public static final MobileHullDesign IDL_FURIOUS = DATA.military("IDL", "Furious", 16, 2.25, 0);
	public static final MobileHullDesign IDA_PALADIN = DATA.military("IDA", "Paladin", 15, 2.0, 0);
	public static final MobileHullDesign IDA_PATHFINDER = DATA.military("IDA", "Pathfinder", 16, 2.0, 0);
	public static final MobileHullDesign IDA_PATRIOT = DATA.military("IDA", "Patriot", 17, 2.0, 0);
	public static final MobileHullDesign IDA_POWERFUL = DATA.military("IDA", "Powerful", 15, 2.0, 0);
	public static final MobileHullDesign IDA_PROTECTOR = DATA.military("IDA", "Protector", 16, 2.0, 0);
	public static final MobileHullDesign IDA_PRUDENT = DATA.military("IDA", "Prudent", 17, 2.0, 0);
	public static final MobileHullDesign IDX_RANGER = DATA.military("IDX", "Ranger", 16, 1.75, 8.0);
	public static final MobileHullDesign IDX_RAPID = DATA.military("IDX", "Rapid", 17, 1.75, 8.0);
	public static final MobileHullDesign IDX_REGENT = DATA.military("IDX", "Regent", 18, 1.75, 8.0);
	public static final MobileHullDesign IDX_REPULSE = DATA.military("IDX", "Repulse", 16, 1.75, 8.0);
	public static final MobileHullDesign IDX_RESOLUTE = DATA.military("IDX", "Resolute", 17, 1.75, 8.0);
	public static final MobileHullDesign IDX_ROBUST = DATA.military("IDX", "Robust", 18, 1.75, 8.0);
	public static final MobileHullDesign ICL_SABRE = DATA.military("ICL", "Sabre", 19, 2.0, 0);
	public static final MobileHullDesign ICL_SCEPTRE = DATA.military("ICL", "Sceptre", 20, 2.0, 0);
	public static final MobileHullDesign ICL_SCIMITAR = DATA.military("ICL", "Scimitar", 21, 2.0, 0);
	public static final MobileHullDesign ICL_SENTINEL = DATA.military("ICL", "Sentinel", 19, 2.0, 0);
	public static final MobileHullDesign ICL_STALKER = DATA.military("ICL", "Stalker", 20, 2.0, 0);
	public static final MobileHullDesign ICL_STAUNCH = DATA.military("ICL", "Staunch", 21, 2.0, 0);
	public static final MobileHullDesign ICL_STOIC = DATA.military("ICL", "Stoic", 19, 2.0, 0);
	public static final MobileHullDesign ICL_STORM = DATA.military("ICL", "Storm", 20, 2.0, 0);
	public static final MobileHullDesign ICA_TEMPEST = DATA.military("ICA", "Tempest", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TEMPLAR = DATA.military("ICA", "Templar", 22, 1.75, 0);
	public static final MobileHullDesign ICA_TENACIOUS = DATA.military("ICA", "Tenacious", 23, 1.75, 0);
	public static final MobileHullDesign ICA_THUNDERER = DATA.military("ICA", "Thunderer", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TORMENTOR = DATA.military("ICA", "Tormentor", 22, 1.75, 0);
	public static final MobileHullDesign ICA_TORNADO = DATA.military("ICA", "Tornado", 23, 1.75, 0);
	public static final MobileHullDesign ICA_TORRENT = DATA.military("ICA", "Torrent", 21, 1.75, 0);
	public static final MobileHullDesign ICA_TURBULENT = DATA.military("ICA", "Turbulent", 22, 1.75, 0);
	public static final MobileHullDesign ICX_ADAMANT = DATA.military("ICX", "Adamant", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_AFFRAY = DATA.military("ICX", "Affray", 24, 1.5, 10.0);
	public static final MobileHullDesign ICX_AGGRESSOR = DATA.military("ICX", "Aggressor", 25, 1.5, 10.0);
	public static final MobileHullDesign ICX_ARROGANT = DATA.military("ICX", "Arrogant", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASCENSION = DATA.military("ICX", "Ascension", 24, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASSAULT = DATA.military("ICX", "Assault", 25, 1.5, 10.0);
	public static final MobileHullDesign ICX_ASSURANCE = DATA.military("ICX", "Assurance", 23, 1.5, 10.0);
	public static final MobileHullDesign ICX_AVENGER = DATA.military("ICX", "Avenger", 24, 1.5, 10.0);
	public static final MobileHullDesign IBL_DEFENCE = DATA.military("IBL", "Defence", 27, 1.75, 0);
	public static final MobileHullDesign IBL_DIRECTOR = DATA.military("IBL", "Director", 28, 1.75, 0);
	public static final MobileHullDesign IBL_DISRUPTOR = DATA.military("IBL", "Disruptor", 29, 1.75, 0);
	public static final MobileHullDesign IBB_VALIANT = DATA.military("IBB", "Valiant", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VALOROUS = DATA.military("IBB", "Valorous", 31, 1.5, 0);
	public static final MobileHullDesign IBB_VANQUISHER = DATA.military("IBB", "Vanquisher", 32, 1.5, 0);
	public static final MobileHullDesign IBB_VENDETTA = DATA.military("IBB", "Vendetta", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VENERABLE = DATA.military("IBB", "Venerable", 31, 1.5, 0);
	public static final MobileHullDesign IBB_VENGEANCE = DATA.military("IBB", "Vengeance", 32, 1.5, 0);
	public static final MobileHullDesign IBB_VICTORY = DATA.military("IBB", "Victory", 30, 1.5, 0);
	public static final MobileHullDesign IBB_VINDICTIVE = DATA.military("IBB", "Vindictive", 31, 1.5, 0);
	/**
	 * IBX and IBA share 1.25 and 12.0. IBA_EXECUTOR is the lone IBA design and, at 40, sits above
	 * the 33 to 35 of IBX.
	 */
	public static final MobileHullDesign IBX_IMPERIAL = DATA.military("IBX", "Imperial", 33, 1.25, 12.0);
	public static final MobileHullDesign IBX_IMPLACABLE = DATA.military("IBX", "Implacable", 34, 1.25, 12.0);
	public static final MobileHullDesign IBX_INDIGNANT = DATA.military("IBX", "Indignant", 35, 1.25, 12.0);
	public static final MobileHullDesign IBX_INDOMITABLE = DATA.military("IBX", "Indomitable", 33, 1.25, 12.0);
	public static final MobileHullDesign IBX_INTEGRITY = DATA.military("IBX", "Integrity", 34, 1.25, 12.0);
	public static final MobileHullDesign IBX_IRRESISTABLE = DATA.military("IBX", "Irresistable", 35, 1.25, 12.0);
	public static final MobileHullDesign IBA_EXECUTOR = DATA.military("IBA", "Executor", 40, 1.25, 12.0);
	/**
	 * The three X-prefixed warships reuse the third and fourth arguments of IGA and IFA designs
	 * (8, 11 and 12 with 2.25). However, they carry a zero fifth argument where IGA_ENDEAVOUR has
	 * 4.0.
	 */
	public static final MobileHullDesign XGA_VENTURE = DATA.military("XGA", "Venture", 8, 2.25, 0);
	public static final MobileHullDesign XFA_SWORD = DATA.military("XFA", "Sword", 11, 2.25, 0);
	public static final MobileHullDesign XFA_TRIUMPH = DATA.military("XFA", "Triumph", 12, 2.25, 0);

	/*
	 * Civilian hulls: extraction, transport, passenger, fabricator and refinery vessels.
	 */
	public static final MobileHullDesign CEV_TYPE_I = DATA.extraction("CEV", "Type I", 6);
	/**
	 * Each civilian hull takes a single number. The CEV and CTV types run 6, 9 and 12, and the
	 * passenger hulls 5, 8 and 12.
	 */
	public static final MobileHullDesign CEV_TYPE_II = DATA.extraction("CEV", "Type II", 9);
	public static final MobileHullDesign CEV_TYPE_III = DATA.extraction("CEV", "Type III", 12);
	public static final MobileHullDesign CTV_TYPE_I = DATA.cargo("CTV", "Type I", 6);
	public static final MobileHullDesign CTV_TYPE_II = DATA.cargo("CTV", "Type II", 9);
	public static final MobileHullDesign CTV_TYPE_III = DATA.cargo("CTV", "Type III", 12);
	public static final MobileHullDesign CPV_SHUTTLE = DATA.passenger("CPV", "Shuttle", 5);
	public static final MobileHullDesign CPV_FERRY = DATA.passenger("CPV", "Ferry", 8);
	public static final MobileHullDesign CPV_LINER = DATA.passenger("CPV", "Liner", 12);
	public static final MobileHullDesign CFB_FABRICATOR = DATA.manufacturing("CFB", "Fabricator", 12);
	public static final MobileHullDesign CFR_REFINERY = DATA.refinery("CFR", "Refinery", 12);
	/**
	 * The X-prefixed civilian hulls repeat the numbers of their C counterparts: XFB and XFR take
	 * 12 like CFB and CFR, XPV_FERRY takes 8 like CPV_FERRY, and XTV_TYPE_II takes 9 like
	 * CTV_TYPE_II.
	 */
	public static final MobileHullDesign XFB_FABRICATOR = DATA.manufacturing("XFB", "Fabricator", 12);
	public static final MobileHullDesign XFR_REFINERY = DATA.refinery("XFR", "Refinery", 12);
	public static final MobileHullDesign XPV_FERRY = DATA.passenger("XPV", "Ferry", 8);
	public static final MobileHullDesign XTV_TYPE_II = DATA.cargo("XTV", "Type II", 9);

	/**
	 * Every design above; a TreeSet, as the faction keeps its designs.
	 */
	public static final Set<MobileHullDesign> SHIP_DESIGNS = new TreeSet<MobileHullDesign>();
	static {
		// Must stay below every design field: a field declared after this block would still be
		// null when added, and a TreeSet in natural order throws NullPointerException on null.
		// TreeSet also needs MobileHullDesign to be Comparable and keeps just one of any designs
		// that compare equal. It iterates by that ordering, not by the order of these calls. A new
		// design is listed only when it is added here by hand.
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
	/**
	 * Like SHIP_DESIGNS, these must follow the design fields they name, or they would receive
	 * null. The naval base seed above passes seven hulls, listing IGA_ENDEAVOUR and IFA_GLADIATOR
	 * twice each; the outpost seed passes three.
	 */
	public static final FleetDesign FLEET_SEED_OUTPOST = fleetDesign(Designation.Military, IGA_ENDEAVOUR, IFA_GLADIATOR, CTV_TYPE_I);
	/**
	 * The planet and satellite seeds are both General fleets and differ only by CFB_FABRICATOR,
	 * which the planet seed adds. The naval base and outpost seeds are Military.
	 */
	public static final FleetDesign FLEET_SEED_PLANET = fleetDesign(Designation.General, IGA_ENDEAVOUR, CTV_TYPE_I, CPV_SHUTTLE,
			CEV_TYPE_I, CFB_FABRICATOR);
	public static final FleetDesign FLEET_SEED_SATELLITE = fleetDesign(Designation.General, IGA_ENDEAVOUR, CTV_TYPE_I, CPV_SHUTTLE,
			CEV_TYPE_I);
	/**
	 * The belt and filament seeds are Extraction fleets with no warship. The belt passes two
	 * CEV_TYPE_I, where the filament passes one CEV_TYPE_II.
	 */
	public static final FleetDesign FLEET_SEED_BELT = fleetDesign(Designation.Extraction, CEV_TYPE_I, CEV_TYPE_I, CFR_REFINERY,
			CTV_TYPE_I);
	public static final FleetDesign FLEET_SEED_FILAMENT = fleetDesign(Designation.Extraction, CEV_TYPE_II, CFR_REFINERY,
			CTV_TYPE_I);

	/**
	 * A body is settled when it is temperate (200 to 319 K) and holds an atmosphere.
	 */
	public static boolean isPlanetSeedCandidate(VisitablePlanet planet) {
		// Unlike the ruins' test, no AI support is needed. Example: 200 K with positive pressure
		// passes, while 199 K or 320 K fails. Pressure is read only once the temperature is in
		// range.
		int temperature = planet.getSurfaceTemperature();
		return temperature >= 200 && temperature < 320 && planet.getAtmosphericPressure() > 0;
	}

	/**
	 * A planet that cannot be settled is mined when it has anything to extract.
	 */
	public static boolean isPlanetMineCandidate(RockyPlanet planet) {
		// A settleable planet is never mined, so the two tests never both hold. Example: a 150 K
		// planet with positive extraction is a mine candidate. A 250 K planet with an atmosphere
		// is not, whatever its extraction, and one with zero extraction never is. Extraction is
		// read only for planets that fail the seed test.
		return !isPlanetSeedCandidate(planet) && planet.getAIExtraction() > 0;
	}

	public static boolean isSatelliteSeedCandidate(Satellite satellite) {
		// Satellite is accepted here as a VisitablePlanet. Unlike rocky planets, satellites have
		// no mining test in this class.
		return isPlanetSeedCandidate(satellite);
	}

	/**
	 * An outpost system has a filament field to supply it.
	 */
	public static boolean isMajorOutpostCandidate(SolarModel model) {
		// Every naval base candidate passes this test too, since isNavalBaseCandidate demands the
		// same field.
		return model.getFilamentField() != null;
	}

	/**
	 * Any system with some support can hold a small outpost.
	 */
	public static boolean isMinorOutpostCandidate(SolarModel model) {
		// Zero or negative support fails.
		return model.getAISupport() > 0;
	}

	/**
	 * A naval base guards a junction: a system with a filament field and at least three
	 * neighbours.
	 */
	public static boolean isNavalBaseCandidate(SolarModel model) {
		// The neighbour list is fetched only when a field exists. Example: a field with two
		// neighbours fails, and a field with three passes.
		return model.getFilamentField() != null && model.getAIAdjacentModels().size() >= 3;
	}

	/**
	 * A fleet name is an ordinal from 1st to 99th and one of the words given.
	 */
	private static String getRandomFleetName(String[] words, Random random) {
		// nextInt(99) gives 0 to 98, so the ordinal runs from 1 to 99, and the word index covers
		// the whole array. The ordinal is drawn first, so a Random in the same state always gives
		// the same name. Example: draws of 2 then 1 with the assault words give getOrdinal(3) and
		// "Imperial Battle Fleet". An empty word array would make nextInt(0) throw
		// IllegalArgumentException.
		return NameUtil.getOrdinal(1 + random.nextInt(99)) + " " + words[random.nextInt(words.length)];
	}

	/**
	 * Each word array here holds three entries, so each word is equally likely to be picked.
	 */
	private static final String[] ASSAULT_FLEET_NAME_WORDS = { "Imperial Strike Fleet", "Imperial Battle Fleet", "Assault Squadron" };

	/**
	 * Names an assault fleet, such as "3rd Imperial Battle Fleet".
	 */
	public static String getRandomAssaultFleetName(Random random) {
		// Takes two draws from the caller's Random, moving it two draws on; every name method
		// below does the same.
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
		// Guard names, like the others, may repeat, since nothing here tracks names already handed
		// out.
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
		// All nine name methods share getRandomFleetName, so a change to its ordinal range or word
		// pick alters every kind of fleet name at once.
		return getRandomFleetName(TACKLE_FLEET_NAME_WORDS, random);
	}
}
