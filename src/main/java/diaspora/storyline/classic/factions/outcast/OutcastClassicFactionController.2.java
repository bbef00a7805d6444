package diaspora.storyline.classic.factions.outcast;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.settings.SettingsListener;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

	/**
	 * Holds the mounting layout for one military type. Several types can hold the same list
	 * instance.
	 */
	private final static class MilitaryTypeTemplate {
		private final List<Emplacement> mountingProportions;

		public MilitaryTypeTemplate(List<Emplacement> mountingProportions) {
			this.mountingProportions = mountingProportions;
		}
	}

	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();
	private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<MobileHullDesign>();
	private final List<MobileHullDesign> cargoDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> passengerDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> extractionDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<MobileHullDesign>();
	/**
	 * Static, so all instances of this controller share one name factory.
	 */
	private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new OutcastFleetMemberNameFactory();

	/**
	 * Picks one of four layouts. Each adds NovaEmission and AntiMatter emplacements in pairs with
	 * matching numbers.
	 */
	private List<Emplacement> getLargeMountingProportions(Random random) {
		List<Emplacement> mountingProportions = new LinkedList<Emplacement>();

		switch (random.nextInt(4)) {
			case 0: {
				// Nova Emission Cannon / Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				break;
			}
			case 1: {
				// Nova Emission Cannon / Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				break;
			}
			case 2: {
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				for (int i = 0; i < 2; i++) {
					mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
					mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				}
				break;
			}
			case 3: {
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
		}

		return mountingProportions;
	}

	/**
	 * Picks one of three layouts. Each adds NovaEmission and AntiMatter emplacements in pairs with
	 * matching numbers.
	 */
	private List<Emplacement> getMassiveMountingProportions(Random random) {
		List<Emplacement> mountingProportions = new LinkedList<Emplacement>();

		switch (random.nextInt(3)) {
			case 0: {
				// Nova Emission Cannon †: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 10, 1));
				// Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 10, 1));
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
			case 1: {
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 4, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 4, 2));
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
			case 2: {
				// Nova Emission Cannon †: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 8, 1));
				// Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 8, 1));
				// Nova Emission Cannon †: 0m2v
				// Anti Matter Launch Amatron†: 0m2v
				for (int i = 0; i < 2; i++) {
					mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 4, 2));
					mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 4, 2));
				}
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
		}

		return mountingProportions;
	}

	/**
	 * Every design shares the one static name factory. shipDesigns is a set, so a design equal to
	 * one already held is not added a second time.
	 */
	private void addShipDesign(MobileHullDesign mobileHullDesign) {
		mobileHullDesign.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(mobileHullDesign);
	}

	private List<ShipManufacturer> createShipManufacturers() {
		// Seeded from the faction seed, so a faction always gets the same manufacturers.
		// createShipDesigns starts a second generator from the same seed, so its first draws
		// repeat the ones made here.
		Random random = new Random(faction.getSeed());
		// The loop bound is redrawn on each pass, so there are never fewer than 3 manufacturers
		// and never more than 6.
		List<ShipManufacturer> manufacturers = new LinkedList<ShipManufacturer>();
		// The bound is drawn again on every iteration
		for (int i = 0; i < 3 + random.nextInt(4); i++) {
			String manufacturerPrefix = OutcastNames.getMajorName(random, 2 + random.nextInt(2));
			ShipManufacturer shipManufacturer = new ShipManufacturer(manufacturerPrefix, random.nextLong());
			manufacturers.add(shipManufacturer);
		}
		return manufacturers;
	}

	private void createShipDesigns() {
		List<ShipManufacturer> manufacturers = createShipManufacturers();
		// All five create calls below draw from this one generator in turn. Adding, removing or
		// reordering any draw changes every later design for the same seed.
		Random random = new Random(faction.getSeed());
		int designId = 0;
		// This gives 3.0, 3.25, 3.5 or 3.75. Combat ships get 1.5 times this, from 4.5 to 5.625.
		double engineMassPerGravity = 3 + random.nextInt(4) * 0.25;
		// This ranges from 0.6 to 1.0 in steps of 0.05.
		double engineHandling = 0.6 + random.nextInt(9) * 0.05;

		createCombatShips((engineMassPerGravity * 1.5), engineHandling, random, manufacturers);

		createCargoShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createPassengerShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createExtractionShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createManufacturingShips(engineMassPerGravity, engineHandling, random, manufacturers);

		// Sorted by ascending volume, so createSeedFleetDesign walks military designs smallest
		// first.
		Collections.sort(combatDesigns, new Comparator<MobileHullDesign>() {
			@Override
			public int compare(MobileHullDesign o1, MobileHullDesign o2) {
				return Long.compare(o1.getVolume(), o2.getVolume());
			}
		});
	}

	/**
	 * Every type returned here must have a template in createCombatShips. An unmapped type would
	 * make the template lookup return null.
	 */
	private String getMilitaryType(int size) {
		if (size >= 32) { // 32
			return "ABB";
		} else if (size >= 24) { // 24
			return "ABC";
		} else if (size >= 16) { // 16
			return "ACR";
		} else if (size >= 10) { // 10
			return "ADG";
		} else if (size >= 6) { // 6
			return "ACO";
		}
		return "ACU";
	}

	/**
	 * The four mounting layouts are drawn before the equipment values. Changing that order changes
	 * both for a given seed.
	 */
	private void createCombatShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// 0m3v 5hull
		List<Emplacement> shuttleMountingProportions = getSmallMountingProportions();
		// 0m4v 10hull
		List<Emplacement> destroyerMountingProportions = getMediumMountingProportions(random);
		// 6m6v 16hull
		List<Emplacement> warshipMountingProportions = getLargeMountingProportions(random);
		// 10m10v 24hull
		List<Emplacement> dreadnoughtMountingProportions = getMassiveMountingProportions(random);

		// ADG and ACR share the warship list, and ABC and ABB share the dreadnought list. In each
		// pair both templates hold the same list instance.
		Map<String, MilitaryTypeTemplate> militaryTypeTemplates = new HashMap<String, MilitaryTypeTemplate>();
		militaryTypeTemplates.put("ACU", new MilitaryTypeTemplate(shuttleMountingProportions));
		militaryTypeTemplates.put("ACO", new MilitaryTypeTemplate(destroyerMountingProportions));
		militaryTypeTemplates.put("ADG", new MilitaryTypeTemplate(warshipMountingProportions));
		militaryTypeTemplates.put("ACR", new MilitaryTypeTemplate(warshipMountingProportions));
		militaryTypeTemplates.put("ABC", new MilitaryTypeTemplate(dreadnoughtMountingProportions));
		militaryTypeTemplates.put("ABB", new MilitaryTypeTemplate(dreadnoughtMountingProportions));

		// This one map is passed to every combat design of the faction.
		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, 120 + random.nextInt(50));
		equipment.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
		equipment.put(EquipmentType.DeflectorStabliser, 20 + random.nextInt(10));
		equipment.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
		equipment.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));

		int designId = 0;
		// Sizes start at 5 and stop once past 40. The first design is always ACU, and the second
		// (size 6 or 7) is always ACO.
		for (int size = 5; size <= 40;) {
			String type = getMilitaryType(size);
			MilitaryTypeTemplate militaryTypeTemplate = militaryTypeTemplates.get(type);
			// Only ADG and larger get a jump drive
			MobileHullDesign m = createCombat(designId++, type, size, random, engineMassPerGravity, engineHandling, (size < 10 ? 0.0 : engineHandling), equipment, militaryTypeTemplate.mountingProportions, manufacturers);
			addShipDesign(m);
			// The step below is 1 to floor(sqrt(size)). At 5 it is 1 or 2, and at 36 it is 1 to 6.
			// Since size starts at 5, floor(sqrt(size)) is at least 2, so the nextInt bound is
			// never zero.
			combatDesigns.add(m);
			// +1 to +ROOT(size)
			size += 1 + random.nextInt((int) Math.pow(size, 0.5));
		}
	}

	private MobileHullDesign createCombat(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, double jumpDriveHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 2, 2, 0, 0, null, equipment, jumpDriveHandling, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Military);
	}

	private void createCargoShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// The starting size is 5 or 6.
		int baseTypeSize = 5 + random.nextInt(2);

		// This one map and the mounting list below are passed to every cargo design.
		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, 10 + random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 50 + random.nextInt(25));
		equipment.put(EquipmentType.DeflectorStabliser, 5 + random.nextInt(3));

		List<Emplacement> mountingProportions = getTransportMountingProportions();

		int designId = 0;
		// Starting at 5 or more keeps typeSize / 2 at least 2, so the nextInt bound below is never
		// zero. For example, from 5 the next size is 9 or 10, and from 9 it is 13 to 16.
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createCargo(designId++, "LGR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			cargoDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createPassengerShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// The starting size is 5 to 8, the same range used by the extraction and manufacturing
		// series.
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 10 + random.nextInt(5));
		equipment.put(EquipmentType.DeflectorStabliser, 1 + random.nextInt(4));

		List<Emplacement> mountingProportions = getTransportMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createPassenger(designId++, "TKR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			passengerDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createExtractionShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
		equipment.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));

		List<Emplacement> mountingProportions = getExtractionMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createExtraction(designId++, "MNR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			extractionDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createManufacturingShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
		equipment.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));

		List<Emplacement> mountingProportions = getIndustryMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createManufacturing(designId++, "BLR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			manufacturingDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private MobileHullDesign createCargo(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 1000 * 1, 2, 0, 0, null, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Cargo);
	}

	private MobileHullDesign createPassenger(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 10 * 1, 8 * 10, 1 * 10, 0, null, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Habitat);
	}

	private MobileHullDesign createExtraction(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 75 * 1, 2, 0, 500 * 1, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Extraction);
	}

	private MobileHullDesign createManufacturing(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		int cargoCapacity = 0;
		// The thresholds give a capacity of 10000 above size 20, 5000 for sizes 16 to 20, and 1600
		// otherwise.
		if(typeSize > 20) {
			cargoCapacity = 2000*5;
		} else if(typeSize > 15) {
			cargoCapacity = 1000*5;
		} else {
			cargoCapacity = 320*5;
		}
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, cargoCapacity, 50 * 8, 2, 0, 500 * 1, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}

	/**
	 * Reads index 1 of the extraction and manufacturing lists and index 0 of cargo and passenger.
	 * Each series starts at 8 or less, and its first step is at most 4 + 3, so its second size is
	 * at most 15. That keeps at least two designs in every list.
	 */
	private FleetDesign createSeedFleetDesign() {
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();

		// Extraction
		for (int k = 0; k < 4; k++) {
			members.add(new FleetDesignMember(extractionDesigns.get(0)));
		}
		for (int k = 0; k < 4; k++) {
			members.add(new FleetDesignMember(extractionDesigns.get(1)));
		}

		// Transport
		for (int k = 0; k < 2; k++) {
			members.add(new FleetDesignMember(cargoDesigns.get(0)));
			members.add(new FleetDesignMember(passengerDesigns.get(0)));
		}

		// Manufacturing
		members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
		members.add(new FleetDesignMember(manufacturingDesigns.get(1)));

		// Military
		for (MobileHullDesign mobileHullDesign : combatDesigns) {
			// Only the three smallest military types join, two copies of each design.
			if (mobileHullDesign.getType().equals("ACU") || mobileHullDesign.getType().equals("ACO") || mobileHullDesign.getType().equals("ADG")) {
				members.add(new FleetDesignMember(mobileHullDesign));
				members.add(new FleetDesignMember(mobileHullDesign));
			}
		}

		return new FleetDesign(Designation.General, members);
	}
}
