package diaspora.storyline.classic;

import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the static data of the classic groups build their station templates and ship designs
 * with: one instance a group, holding the group's UID prefix (such as "Empire"), its attributes and
 * the construction time of its stations.
 */
public class ClassicGroupStaticData {
	private final String prefix;
	private final AttributeModel attributes;
	private final long constructionTimeMillans;

	/**
	 * The station templates made by station(), keyed by template ID.
	 */
	private final Map<String, LightweightBaseTemplate> baseTemplates = new TreeMap<String, LightweightBaseTemplate>();

	public ClassicGroupStaticData(String prefix, AttributeModel attributes, long constructionTimeMillans) {
		this.prefix = prefix;
		this.attributes = attributes;
		this.constructionTimeMillans = constructionTimeMillans;
	}

	/**
	 * A station layout: the shares of the base given over to each use, and the equipment split.
	 */
	private final class StationTemplate implements LightweightBaseTemplate {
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
			// The group prefix keeps IDs apart, so two groups can both have a "Hub" type class.
			return prefix + "/Station/" + typeClass;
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
			return attributes;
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
			// The five equipment shares add up to 1.0 (0.3 + 0.4 + 0.15 + 0.1 + 0.05), the same
			// for every station of every group.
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
			// The fleet is ignored, so every station of the group takes the time given to the
			// constructor.
			return constructionTimeMillans;
		}

		@Override
		public String getName(LightweightBaseFleetMember base) {
			return typeClass;
		}
	}

	/**
	 * A station template of the group; its ID is "prefix/Station/typeClass".
	 */
	public LightweightBaseTemplate station(String typeClass, Designation designation, double cargo, double dock,
			double shipyard, double equipment, double accommodation, double recreation, double industrial) {
		LightweightBaseTemplate template = new StationTemplate(typeClass, designation, cargo, dock, shipyard, equipment,
				accommodation, recreation, industrial);
		// Templates are keyed by ID, so a second station() with the same type class replaces the
		// first in the map, and getBaseTemplate then returns the later one.
		baseTemplates.put(template.getTemplateID(), template);
		return template;
	}

	/**
	 * The station template of the given ID made by station(); an unknown ID gives null.
	 */
	public LightweightBaseTemplate getBaseTemplate(String templateID) {
		return baseTemplates.get(templateID);
	}

	/**
	 * Equipment shares of a warship; the factory spreads the hull over them.
	 */
	public static final Map<EquipmentType, Integer> MILITARY_EQUIPMENT = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
	static {
		// The military weights add up to 325.
		MILITARY_EQUIPMENT.put(EquipmentType.Armour, 100);
		MILITARY_EQUIPMENT.put(EquipmentType.DeflectorField, 100);
		MILITARY_EQUIPMENT.put(EquipmentType.DeflectorStabliser, 50);
		MILITARY_EQUIPMENT.put(EquipmentType.EPMShell, 50);
		MILITARY_EQUIPMENT.put(EquipmentType.EPMAgency, 25);
	}

	/**
	 * Equipment shares of a civilian hull: light protection only.
	 */
	public static final Map<EquipmentType, Integer> CIVILIAN_EQUIPMENT = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
	static {
		// Each civilian weight is a tenth of the military one, rounded down (25 gives 2), for a
		// total of 32.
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
		// Each call builds a new list, so no two hull designs share one mountings list.
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		return mountings;
	}

	/**
	 * Larger hulls add an electromagnetic battery and split the main batteries in two.
	 */
	public static List<Emplacement> getLargeMountings() {
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 2, 2));
		mountings.add(new Emplacement(EmplacementType.AntiMatter, 2, 2));
		mountings.add(new Emplacement(EmplacementType.ElectroMagnetic, 1, 1));
		return mountings;
	}

	/**
	 * Civilian hulls carry a single light battery for self defence.
	 */
	public static List<Emplacement> getCivilianMountings() {
		List<Emplacement> mountings = new LinkedList<Emplacement>();
		mountings.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		return mountings;
	}

	/**
	 * A warship of the given type code and class name; the UID is "prefix/type/class". Hulls of
	 * class 14 and above take the larger mountings, and a sensor range gives the hull a sensor
	 * emplacement.
	 */
	public MobileHullDesign military(String type, String typeClass, int hullClass, double accelerationG,
			double sensorRange) {
		// The UID joins prefix, type and class, e.g. "Abandoned/F/Guard". Class 13 still gets the
		// small mountings and class 14 the large ones.
		return MobileHullDesignFactory.createMobileHullDesign(prefix + "/" + type + "/" + typeClass, type, typeClass,
				hullClass, accelerationG, 1.0, 0L, 0L, 0L, 2L, 0L, 0L, null, MILITARY_EQUIPMENT, sensorRange,
				hullClass >= 14 ? getLargeMountings() : getSmallMountings(), attributes, Designation.Military);
	}

	/**
	 * A civilian hull; factories (if any) take the vacant share of the hull.
	 */
	public MobileHullDesign civilian(String type, String typeClass, int hullClass, long cargoModules,
			long accommodationModules, long vacantModules, List<FactoryDesign> factories, Designation designation) {
		// Every civilian hull has acceleration 1.0 and a sensor range of 0.
		return MobileHullDesignFactory.createMobileHullDesign(prefix + "/" + type + "/" + typeClass, type, typeClass,
				hullClass, 1.0, 1.0, 0L, 0L, cargoModules, accommodationModules, 0L, vacantModules, factories,
				CIVILIAN_EQUIPMENT, 0d, getCivilianMountings(), attributes, designation);
	}

	public MobileHullDesign cargo(String type, String typeClass, int hullClass) {
		// Mostly cargo: 1000 cargo modules, 2 accommodation and no vacant modules.
		return civilian(type, typeClass, hullClass, 1000L, 2L, 0L, null, Designation.Cargo);
	}

	public MobileHullDesign passenger(String type, String typeClass, int hullClass) {
		// Mostly accommodation: 80 accommodation modules, 10 cargo.
		return civilian(type, typeClass, hullClass, 10L, 80L, 0L, null, Designation.Habitat);
	}

	public MobileHullDesign extraction(String type, String typeClass, int hullClass) {
		// Extraction and refinery hulls have the same module counts and designation; only the
		// factory template differs.
		return civilian(type, typeClass, hullClass, 75L, 2L, 500L, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE,
				Designation.Extraction);
	}

	public MobileHullDesign refinery(String type, String typeClass, int hullClass) {
		return civilian(type, typeClass, hullClass, 75L, 2L, 500L, MobileHullDesignFactory.REFINERY_FACTORY_TEMPLATE,
				Designation.Extraction);
	}

	public MobileHullDesign manufacturing(String type, String typeClass, int hullClass) {
		// Takes 400 cargo modules against 75 for the extraction hulls.
		return civilian(type, typeClass, hullClass, 400L, 2L, 500L, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE,
				Designation.Manufacturing);
	}

	/**
	 * A fleet design of the given members, each design listed as often as it should be built.
	 */
	public static FleetDesign fleetDesign(Designation designation, MobileHullDesign... designs) {
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();
		for (MobileHullDesign design : designs) {
			// Each argument becomes its own member, so a design passed three times gives three
			// members; passing none gives an empty member list.
			members.add(new FleetDesignMember(design));
		}
		return new FleetDesign(designation, members);
	}
}
