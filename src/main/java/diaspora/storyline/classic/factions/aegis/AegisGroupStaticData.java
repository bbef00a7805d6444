/*
 * Builds the fixed data for the Aegis faction at class load: attribute levels, proficiency values,
 * one station core base template, thirteen mobile hull designs A to M, tier arrays that group
 * them, a seed fleet, a skill model, and helpers that draw random names. Java runs static
 * initializers in textual order, so later fields read earlier ones. The designs and the base
 * template share the attribute model. The seed fleet and the design set read the finished designs,
 * and the template map reads the core template. Callers read the public fields, call the static
 * lookups, and pass in their own Random, so a seeded generator reproduces the same names.
 */
package diaspora.storyline.classic.factions.aegis;

import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.Faction;
import diaspora.faction.FactionKnowledge;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.Proficiency;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Attribute;
import diaspora.solar.object.fleet.member.AttributeLevel;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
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
 * Everything here is static and is filled when the class loads. Declaration order matters where an
 * initializer reaches a field through a method call: a field not yet initialized reads as null
 * there, and the compiler does not report it.
 */
public class AegisGroupStaticData {

	/**
	 * Holds the level for each of five attributes, all 20. The static block fills this map before
	 * the attribute model below is built from it.
	 */
	private static final EnumMap<Attribute,AttributeLevel> defaultAttributes = new EnumMap<Attribute,AttributeLevel>(Attribute.class);
	static {
		// An EnumMap iterates in enum declaration order, not in the order of these put calls, so
		// reordering these lines changes nothing about iteration.
		defaultAttributes.put(Attribute.Perception,  new AttributeLevel(20));
		defaultAttributes.put(Attribute.Reaction,    new AttributeLevel(20));
		defaultAttributes.put(Attribute.Prediction,  new AttributeLevel(20));
		defaultAttributes.put(Attribute.Planning,    new AttributeLevel(20));
		defaultAttributes.put(Attribute.Creativity,  new AttributeLevel(20));
	}
	/**
	 * This one model is shared by every agent design and returned by every base template. It must
	 * stay declared above the agent creators, because they read it inside method bodies and would
	 * receive null instead of failing to compile.
	 */
	public static final AttributeModel attributes = new StaticAttributeModel(defaultAttributes);
	
	/**
	 * Faction-wide proficiency values. The reference is final, but the object has a set method, so
	 * any later set call changes what every reader of this shared instance sees.
	 */
	public static final FactionKnowledge factionKnowledge = new DefaultFactionKnowledge();
	static {
		// Most proficiencies get 4.0. The exceptions are Targetting and Evasion at 100,
		// FleetCoordination at 500, HullArchitecture at 2000, JumpRange at 2.0 and
		// WarpAcceleration at 2.5.
		factionKnowledge.set(Proficiency.AntiMatterYield, 4.0);
		factionKnowledge.set(Proficiency.NovaYield, 4.0);
		factionKnowledge.set(Proficiency.EMYield, 4.0);
		factionKnowledge.set(Proficiency.DissociatorYield, 4.0);
		factionKnowledge.set(Proficiency.Targetting, 100);
		factionKnowledge.set(Proficiency.Evasion, 100);
		factionKnowledge.set(Proficiency.FleetCoordination, 500);
		factionKnowledge.set(Proficiency.ArmourAntiMatterResistance, 4.0);
		factionKnowledge.set(Proficiency.ArmourNovaResistance, 4.0);
		factionKnowledge.set(Proficiency.ArmourStrength, 4.0);
		factionKnowledge.set(Proficiency.DeflectorDissociatorResistance, 4.0);
		factionKnowledge.set(Proficiency.DeflectorAntiMatterResistance, 4.0);
		factionKnowledge.set(Proficiency.DeflectorNovaResistance, 4.0);
		factionKnowledge.set(Proficiency.DeflectorStabilization, 4.0);
		factionKnowledge.set(Proficiency.DeflectorStrength, 4.0);
		factionKnowledge.set(Proficiency.EPMAgency, 4.0);
		factionKnowledge.set(Proficiency.EPMStrength, 4.0);
		factionKnowledge.set(Proficiency.HullArchitecture, 2000);
		factionKnowledge.set(Proficiency.HullAntiMatterResistance, 4.0);
		factionKnowledge.set(Proficiency.HullNovaResistance, 4.0);
		factionKnowledge.set(Proficiency.HullDissociatorResistance, 4.0);
		factionKnowledge.set(Proficiency.JumpRange, 2.0);
		factionKnowledge.set(Proficiency.WarpAcceleration, 2.5);
	}

	/**
	 * The only base template, and the only entry in the template map, where it is keyed by its
	 * template ID. Its seven module proportions add up to 1.00 (0.30 + 0.05 + 0.20 + 0.15 + 0.00 +
	 * 0.00 + 0.30), so raising one without lowering another pushes the total past one.
	 */
	static final LightweightBaseTemplate STATION_BASE_CORE_TEMPLATE = new AbstractAegisBaseTemplate() {
		@Override
		public String getTypeClass() {
			return "Core";
		}
		@Override
		public String getType() {
			return "Base";
		}
		@Override
		public Designation getDesignation() {
			// Manufacturing here, whereas every agent design is set to Military.
			return Designation.Manufacturing;
		}
		@Override
		public String getTemplateID() {
			// The core template is stored in the template map under this exact string. Changing it
			// changes the key that getBaseTemplate callers must pass.
			return "Aegis/Station/Base/Core";
		}
		@Override
		public double getCargoProportion() {
			return 0.30;
		}
		@Override
		public double getDockProportion() {
			return 0.05;
		}
		@Override
		public double getShipyardProportion() {
			return 0.20;
		}
		@Override
		public double getEquipmentProportion() {
			return 0.15;
		}
		@Override
		public double getAccommodationProportion() {
			// Accommodation and recreation get no share, so the whole 1.00 is split among cargo,
			// dock, shipyard, equipment and industrial.
			return 0.00;
		}
		@Override
		public double getRecreationProportion() {
			return 0.00;
		}
		@Override
		public double getIndustrialProportion() {
			return 0.30;
		}
		@Override
		public String getName(LightweightBaseFleetMember member) {
			Fleet fleet = member.getFleet();
			if (fleet != null) {
				return fleet.getName();
			}
			else {
				return "???";
			}
		}
	};
	
	
	/**
	 * Shared defaults for Aegis base templates: attribute model, equipment split and construction
	 * time. A concrete template such as the core one adds identity, module proportions and naming.
	 * As a nested static class it can be declared below the field that subclasses it.
	 */
	private abstract static class AbstractAegisBaseTemplate implements LightweightBaseTemplate {
		@Override
		public AttributeModel getAttributeModel() {
			return attributes;
		}
		@Override
		public double getEquipmentArmourProportion() {
			return 0.30;
		}
		@Override
		public double getEquipmentDeflectorFieldProportion() {
			return 0.40;
		}
		@Override
		public double getEquipmentDeflectorStabiliserProportion() {
			return 0.15;
		}
		@Override
		public double getEquipmentEPMShellProportion() {
			return 0.10;
		}
		@Override
		public double getEquipmentEPMAgencyProportion() {
			return 0.05;
		}
		@Override
		public long getConstructionTimeMillans(Fleet fleet) {
			return 67108864;
		}
	}

	/**
	 * Each agent field is built once, at class load, by its creator method. The arrays and the set
	 * further down name these fields directly, so each must stay declared above them.
	 */
	public static final MobileHullDesign AGENT_A = createAgentA();

	/**
	 * Builds the smallest agent: a hull with zero cargo, dock, shipyard, accommodation and
	 * recreation modules, seven equipment entries and four hardpoints. Creators A to M all follow
	 * these same steps with different sizes, so a layout change has to be made in all thirteen.
	 */
	private static MobileHullDesign createAgentA() {
		InstallationDesign hull = new InstallationDesign();
		// Only these five module counts are set. Every agent sets them to zero, so none of the
		// designs carries cargo, docking, shipyard, accommodation or recreation modules.
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		// In every agent the Armour and DeflectorField entries are equal, DeflectorStabliser and
		// EPMShell are half of that, and EPMAgency is half again, rounded down. Here that gives
		// 162, 81 and 40, since 81 / 2 = 40.5.
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		// A is the only design whose JumpDrive (1050) exceeds its WarpDrive (554). From B onward
		// WarpDrive is the larger of the two drive entries.
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 554));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 1050));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 162));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 162));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 81));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 81));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 40));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		// In every agent the NovaEmission and AntiMatter entries mirror each other in both
		// numbers, and Sensor and ElectroMagnetic entries always take 1 as the last argument. Here
		// all four share 38 as the middle argument.
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 38, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 38, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 38, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 38, 1)));
		// The first argument follows "Aegis/Agent/" plus the letter, the second is the family
		// "Agent" and the third the letter. Every design receives the same shared attribute model.
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/A", "Agent", "A", hull, hardpoints, attributes);
		// Every agent design is Military, although the seed fleet that contains them is declared
		// Manufacturing.
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_B = createAgentB();

	/**
	 * Repeats A's layout with larger sizes. The equipment keeps the same halving (4730, 2365, then
	 * 2365 / 2 = 1182.5 kept as 1182), and all four hardpoints use 129.
	 */
	private static MobileHullDesign createAgentB() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 6435));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 2491));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 4730));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 4730));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 2365));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 2365));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 1182));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 129, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 129, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 129, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 129, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/B", "Agent", "B", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_C = createAgentC();

	/**
	 * The first design with more than one entry per hardpoint type. NovaEmission and AntiMatter
	 * each add a smaller entry ending in 4, and ElectroMagnetic adds one ending in 1, for seven
	 * hardpoints in total.
	 */
	private static MobileHullDesign createAgentC() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 141364));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 52105));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 100727));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 100727));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 50363));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 50363));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 25181));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 419, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 503, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  83, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 503, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  83, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 419, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 83, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/C", "Agent", "C", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_D = createAgentD();

	/**
	 * Ten hardpoints: one Sensor, three NovaEmission and three AntiMatter entries (last arguments
	 * 1, 2 and 4), and three ElectroMagnetic entries. The equipment halving again rounds down,
	 * 755029 / 2 = 377514.5 giving 377514.
	 */
	private static MobileHullDesign createAgentD() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 1081740));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 386048));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 755029));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 755029));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 377514));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 377514));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 188757));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 1070, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 1337, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  802, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  133, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 1337, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  802, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  133, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 1070, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  668, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  133, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/D", "Agent", "D", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_E = createAgentE();

	/**
	 * Thirteen hardpoints: one Sensor and four each of NovaEmission, AntiMatter and
	 * ElectroMagnetic. The NovaEmission and AntiMatter last arguments run 1, 2, 4 and 8.
	 */
	private static MobileHullDesign createAgentE() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 16646117));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 5688362));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 11297708));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 11297708));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 5648854));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 5648854));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 2824427));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 3065, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 4087, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 2043, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 1226, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 204, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 4087, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 2043, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 1226, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 204, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 3065, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 1634, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 1021, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 204, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/E", "Agent", "E", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_F = createAgentF();

	/**
	 * Sixteen hardpoints: one Sensor and five each of the other three types. The fifth
	 * NovaEmission and AntiMatter entries repeat 8 as the last argument instead of doubling again.
	 */
	private static MobileHullDesign createAgentF() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 45719281));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 15374777));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 30707561));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 30707561));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 15353780));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 15353780));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 7676890));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 3515, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 7031, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 2812, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 1406, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  843, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  140, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 7031, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 2812, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 1406, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  843, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  140, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 3515, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 2109, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 1124, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  703, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  140, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/F", "Agent", "F", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_G = createAgentG();

	/**
	 * Keeps F's sixteen-hardpoint shape with larger numbers. The smallest NovaEmission, AntiMatter
	 * and ElectroMagnetic entries all use 314.
	 */
	private static MobileHullDesign createAgentG() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 231592814));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 75901433));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 152951195));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 152951195));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 76475597));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 76475597));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 38237798));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 7861, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 15723, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  6289, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  3144, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1886, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   314, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 15723, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  6289, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  3144, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1886, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   314, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 7861, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 4717, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 2515, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 1572, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  314, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/G", "Agent", "G", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_H = createAgentH();

	/**
	 * Nineteen hardpoints: one Sensor and six each of the other three types. Unlike A to G, the
	 * Sensor shares its number, 5150, with the second ElectroMagnetic entry rather than the first.
	 */
	private static MobileHullDesign createAgentH() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 453807618));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 147149716));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 297611907));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 297611907));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 148805953));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 148805953));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 74402976));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 5150, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 20603, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 10301, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  4120, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  2060, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1236, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   206, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 20603, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 10301, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  4120, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  2060, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1236, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   206, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 10301, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  5150, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  3090, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1648, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1030, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   206, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/H", "Agent", "H", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_I = createAgentI();

	/**
	 * Twenty-two hardpoints: one Sensor and seven each of the other three types. The equipment
	 * entries here are the largest that still fit in int, the biggest being 1441119373.
	 */
	private static MobileHullDesign createAgentI() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 1441119373));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 458798592));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 933726667));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 933726667));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 466863333));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 466863333));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 233431666));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 4342, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 34740, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 17370, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  8685, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  3474, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1737, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1042, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   173, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 34740, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 17370, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  8685, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  3474, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1737, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1042, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   173, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 17370, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  8685, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  4342, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  2779, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1389, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   868, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   173, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/I", "Agent", "I", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_J = createAgentJ();

	/**
	 * Keeps I's twenty-two-hardpoint shape. J is the first design whose equipment values pass the
	 * int range.
	 */
	private static MobileHullDesign createAgentJ() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		// 5855353178 exceeds Integer.MAX_VALUE (2147483647), so the L suffix is required or the
		// file does not compile. 1823101636 on the next line fits in int and is written without
		// one.
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 5855353178L));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 1823101636));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 3738150528L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 3738150528L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 1869075264));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 1869075264));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 934537632));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 8704, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 69638, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 34819, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 17409, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  6963, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  3481, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  2089, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   348, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 69638, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 34819, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 17409, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  6963, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  3481, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  2089, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   348, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 34819, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 17409, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  8704, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  5571, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  2785, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1740, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   348, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/J", "Agent", "J", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_K = createAgentK();

	/**
	 * Twenty-five hardpoints: one Sensor and eight each of the other three types. Only EPMAgency,
	 * 1392887013, still fits in int and is written without L.
	 */
	private static MobileHullDesign createAgentK() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 8764467372L));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 2711457484L));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 5571548054L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 5571548054L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 2785774027L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 2785774027L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 1392887013));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 4863, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 97262, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 38904, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 19452, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  9726, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  3890, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1945, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1167, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   194, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 97262, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 38904, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 19452, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  9726, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  3890, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1945, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1167, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   194, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 38904, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 19452, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  9726, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  4863, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  2917, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1556, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   972, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   194, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/K", "Agent", "K", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_L = createAgentL();

	/**
	 * Keeps K's twenty-five-hardpoint shape. Every equipment value now exceeds int range and
	 * carries the L suffix.
	 */
	private static MobileHullDesign createAgentL() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 25553714098L));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 7772391337L));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 16060956368L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 16060956368L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 8030478184L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 8030478184L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 4015239092L));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 8268, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 165372, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  66149, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  33074, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  16537, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   6614, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   3307, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   1984, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,    330, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 165372, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  66149, 2)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  33074, 4)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  16537, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   6614, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   3307, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   1984, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,    330, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 66149, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 33074, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 16537, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  8268, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  4961, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  2645, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1653, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   330, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/L", "Agent", "L", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign AGENT_M = createAgentM();

	/**
	 * The largest design, with twenty-eight hardpoints: one Sensor and nine each of the other
	 * three types. Every NovaEmission and AntiMatter entry ends in 8, whereas earlier designs
	 * start those entries at 1.
	 */
	private static MobileHullDesign createAgentM() {
		InstallationDesign hull = new InstallationDesign();
		hull.setCargoModules(0);
		hull.setDockModules(0);
		hull.setShipyardModules(0);
		hull.setAccommodationModules(0);
		hull.setRecreationModules(0);
		List<EquipmentDesign> equipments = new LinkedList<EquipmentDesign>();
		equipments.add(new EquipmentDesign(EquipmentType.WarpDrive, 47543020493L));
		equipments.add(new EquipmentDesign(EquipmentType.JumpDrive, 14318829328L));
		equipments.add(new EquipmentDesign(EquipmentType.Armour, 29684602526L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorField, 29684602526L));
		equipments.add(new EquipmentDesign(EquipmentType.DeflectorStabliser, 14842301263L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMShell, 14842301263L));
		equipments.add(new EquipmentDesign(EquipmentType.EPMAgency, 7421150631L));
		hull.setEquipmentDesigns(equipments);
		MountingList hardpoints = new MountingList();
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, 6377, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 63776, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 31888, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission, 12755, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  6377, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  3188, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,  1275, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   637, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,   382, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.NovaEmission,    63, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 63776, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 31888, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter, 12755, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  6377, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  3188, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,  1275, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   637, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,   382, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.AntiMatter,    63, 8)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 31888, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic, 12755, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  6377, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  3188, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,  1594, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   956, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   510, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,   318, 1)));
		hardpoints.add(new HardpointModel(new Emplacement(EmplacementType.ElectroMagnetic,    63, 1)));
		MobileHullDesign design = new MobileHullDesign("Aegis/Agent/M", "Agent", "M", hull, hardpoints, attributes);
		design.setDesignation(Designation.Military);
		return design;
	}

	public static final MobileHullDesign[] SHIP_CLASSES = {
		AGENT_A, AGENT_B, AGENT_C, AGENT_D, 
		AGENT_E, AGENT_F, AGENT_G, AGENT_H, AGENT_I, 
		AGENT_J, AGENT_K, AGENT_L, AGENT_M, 
	};
	
	/**
	 * The four threat constants rise through 1000, 50000, 600000 and 5000000, each declared just
	 * above one tier array. Nothing in this class reads them, so their pairing with the arrays
	 * comes from placement only.
	 */
	public static final long SMALL_THREAT = 1000; 
	public static final MobileHullDesign[] SHIP_CLASSES_SMALL = {
		AGENT_A, AGENT_B, AGENT_C, 
	};

	public static final long MEDIUM_THREAT = 50000; 
	public static final MobileHullDesign[] SHIP_CLASSES_MEDIUM = {
		AGENT_D, 
		AGENT_E, AGENT_F, 
	};

	public static final long LARGE_THREAT = 600000; 
	public static final MobileHullDesign[] SHIP_CLASSES_LARGE = {
		AGENT_G, AGENT_H, AGENT_I, 
	};

	public static final long HUGE_THREAT = 5000000; 
	public static final MobileHullDesign[] SHIP_CLASSES_HUGE = {
		AGENT_J, AGENT_K, AGENT_L, AGENT_M, 
	};
	
	/**
	 * A TreeSet without a comparator orders by natural ordering. A design that is not Comparable
	 * would throw ClassCastException on add, surfacing as a class-load failure. Two designs that
	 * compare as equal would leave fewer than thirteen entries.
	 */
	static final Set<MobileHullDesign> SHIP_DESIGNS = new TreeSet<MobileHullDesign>();
	static {
		SHIP_DESIGNS.add(AGENT_A);
		SHIP_DESIGNS.add(AGENT_B);
		SHIP_DESIGNS.add(AGENT_C);
		SHIP_DESIGNS.add(AGENT_D);
		SHIP_DESIGNS.add(AGENT_E);
		SHIP_DESIGNS.add(AGENT_F);
		SHIP_DESIGNS.add(AGENT_G);
		SHIP_DESIGNS.add(AGENT_H);
		SHIP_DESIGNS.add(AGENT_I);
		SHIP_DESIGNS.add(AGENT_J);
		SHIP_DESIGNS.add(AGENT_K);
		SHIP_DESIGNS.add(AGENT_L);
		SHIP_DESIGNS.add(AGENT_M);
	}

	/**
	 * Adds one member of each agent, A to M, in each of 31 passes, giving 31 × 13 = 403 members in
	 * repeating A to M order. It runs during class load, so every agent field it reads must be
	 * declared above FLEET_SEED_PLANET; a field declared below would be read as null without a
	 * compile error.
	 */
	private static FleetDesign createPlanetSeedFleetDesign() {
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
		for (int i = 0; i < 31; ++i) {
			members.add(new FleetDesignMember(AGENT_A));
			members.add(new FleetDesignMember(AGENT_B));
			members.add(new FleetDesignMember(AGENT_C));
			members.add(new FleetDesignMember(AGENT_D));
			members.add(new FleetDesignMember(AGENT_E));
			members.add(new FleetDesignMember(AGENT_F));
			members.add(new FleetDesignMember(AGENT_G));
			members.add(new FleetDesignMember(AGENT_H));
			members.add(new FleetDesignMember(AGENT_I));
			members.add(new FleetDesignMember(AGENT_J));
			members.add(new FleetDesignMember(AGENT_K));
			members.add(new FleetDesignMember(AGENT_L));
			members.add(new FleetDesignMember(AGENT_M));
		}
		// The fleet design is Manufacturing even though every member design is Military.
		FleetDesign designation = new FleetDesign(Designation.Manufacturing, members);
		return designation;
	}
	static final FleetDesign FLEET_SEED_PLANET = createPlanetSeedFleetDesign();

	/**
	 * Seven skills, all at level 175. The static block fills the map before SKILL_MODEL is built
	 * from it, which works only because the block comes first in the file.
	 */
	private static EnumMap<Skill,SkillLevel> SKILLS = new EnumMap<Skill,SkillLevel>(Skill.class);
	static {
		SKILLS.put(Skill.Construction,        new SkillLevel(175));
		SKILLS.put(Skill.Command,             new SkillLevel(175));
		SKILLS.put(Skill.Barrage,             new SkillLevel(175));
		SKILLS.put(Skill.Evasion,             new SkillLevel(175));
		SKILLS.put(Skill.DeflectorModulation, new SkillLevel(175));
		SKILLS.put(Skill.EM,                  new SkillLevel(175));
		SKILLS.put(Skill.EPM,                 new SkillLevel(175));
	}

	private static final SkillModel SKILL_MODEL = new StaticSkillModel(SKILLS);
	
	/**
	 * Every call returns the one shared SKILL_MODEL instance, not a fresh model, so all callers
	 * hold the same object.
	 */
	public static SkillModel createSkillModel() {
		return SKILL_MODEL;
	}
	
	/**
	 * Maps template ID to base template. The static block below puts in the core template only,
	 * under its own getTemplateID value.
	 */
	private static final Map<String,LightweightBaseTemplate> BASE_TEMPLATES = new TreeMap<String,LightweightBaseTemplate>();
	static {
		BASE_TEMPLATES.put(STATION_BASE_CORE_TEMPLATE.getTemplateID(), STATION_BASE_CORE_TEMPLATE);
	}
	
	/**
	 * Returns null for any ID other than "Aegis/Station/Base/Core". A null ID makes TreeMap.get
	 * throw NullPointerException, because natural-order keys cannot be compared with null.
	 */
	public static LightweightBaseTemplate getBaseTemplate(String templateID) {
		return BASE_TEMPLATES.get(templateID);
	}
	
	/**
	 * nextInt(498) yields 0 to 497, so the result runs from 2 × 2 = 4 to 2 × 499 = 998 and is
	 * always even. For example, a draw of 10 gives 2 × 12 = 24.
	 */
	public static int getRandomFleetNumber(Random r) {
		return 2 * (2 + r.nextInt(498)); 
	}
	
	/**
	 * 'A' plus 0 to 25 gives codes 65 to 90, 'A' to 'Z'. Those values fit in a byte, so the byte
	 * cast leaves them unchanged.
	 */
	public static char getRandomletter(Random r) {
		return (char) (byte) ('A' + r.nextInt(26));
	}
	
	/**
	 * Java evaluates the arguments left to right, so the Random is drawn for the first letter,
	 * then the number, then the last letter. Draws of 3, 10 and 25 give the suffix "-D024Z", with
	 * %03d padding 24 to "024". The number never exceeds 998, so it always takes exactly three
	 * digits.
	 */
	public static String getRandomFleetName(Faction source, Random r) {
		return String.format("%s-%c%03d%c", source.getName(), getRandomletter(r), getRandomFleetNumber(r), getRandomletter(r));
	}
	
	/**
	 * Accepts surface temperatures from 200 up to but not including 320. So 200 and 319 qualify,
	 * while 199 and 320 do not.
	 */
	public static boolean isCoreCandidate(VisitablePlanet planet) {
		int surfaceTemparature = planet.getSurfaceTemperature();
		return surfaceTemparature >= 200 && surfaceTemparature < 320;
	}
	
	/**
	 * 1 + nextInt(0xFFFF) gives 1 to 65535, printed as four uppercase hex digits. Names therefore
	 * run from "Aegis-0001" to "Aegis-FFFF", and "Aegis-0000" never occurs.
	 */
	public static String getRandomFactionName(Random r) {
		return String.format("Aegis-%04X", 1 + r.nextInt(0xFFFF));
	}
}
