/*
 * Builds MobileHullDesign objects from a hull class plus drive, section and weapon requirements,
 * and holds four preset factory lists for the factoryDesigns argument. Both create methods follow
 * the same path. They take the class's module count and size a WarpDrive and an optional JumpDrive
 * from a volume of 30 per module, then subtract the drives. What is left is split among sections
 * in proportion to the requested shares, and the hardpoint volume of the resulting real estate is
 * split between a sensor and the listed emplacements. createMobileHullDesign fixes dock and
 * shipyard sizes and can turn the vacant share into scaled factories, while
 * createCarrierHullDesign shares dock and shipyard proportionally and keeps the vacant share as
 * vacant real estate.
 */
package diaspora.solar.object.fleet.member;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class MobileHullDesignFactory {
	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private MobileHullDesignFactory() {
	}

	/**
	 * Shared mutable lists filled once in the static block. When one is passed as factoryDesigns
	 * only the relative module counts matter, because createMobileHullDesign rescales every entry
	 * to the vacant share.
	 */
	public static List<FactoryDesign> REFINERY_FACTORY_TEMPLATE;
	public static List<FactoryDesign> MANUFACTURING_FACTORY_TEMPLATE;
	public static List<FactoryDesign> EXTRACTION_FACTORY_TEMPLATE;
	public static List<FactoryDesign> EXTRACTION_REFINERY_FACTORY_TEMPLATE;

	static {
		REFINERY_FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
		// Five passes append an 8-module and a 2-module Refinery entry alternately, giving ten
		// entries and 50 modules in all.
		for (int i = 0; i < 5; i++) {
			REFINERY_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Refinery, 8, null)); // 40
			REFINERY_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Refinery, 2, null)); // 10
		}

		MANUFACTURING_FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
		// Each pass appends the same eleven entries totalling 730 modules, so five passes give
		// 3650. The Vacant entry below brings the total to 4000, so Vacant gets 350/4000 of
		// whatever vacant share the list is scaled into.
		for (int i = 0; i < 5; i++) {
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Chemicals, 60, null)); // 300
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Materials, 300, null)); // 1500
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Materials, 200, null)); // 1000
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Components, 60, null)); // 300
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Components, 40, null)); // 200
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Components, 20, null)); // 100
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Products, 10, null)); // 50
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Products, 10, null)); // 50
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Products, 5, null)); // 25
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Products, 5, null)); // 25
			MANUFACTURING_FACTORY_TEMPLATE.add(
					new FactoryDesign(FactoryType.Supplies, 20, null)); // 100
		}
		MANUFACTURING_FACTORY_TEMPLATE.add(
				new FactoryDesign(FactoryType.Vacant, 350, null));

		EXTRACTION_FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
		EXTRACTION_FACTORY_TEMPLATE.add(
				new FactoryDesign(FactoryType.Extraction, 1, null));

		EXTRACTION_REFINERY_FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
		// Ratio 3:1, so 400 vacant modules scale to Extraction 300 and Refinery 100.
		EXTRACTION_REFINERY_FACTORY_TEMPLATE.add(
				new FactoryDesign(FactoryType.Extraction, 3, null));
		EXTRACTION_REFINERY_FACTORY_TEMPLATE.add(
				new FactoryDesign(FactoryType.Refinery, 1, null));
	}

	public static MobileHullDesign createMobileHullDesign(
			String name, String shortName, String description,
			int hullClass, double accelerationG, double jumpRange,
			long dockModules, long shipyardModules, long cargoModules,
			long accommodationModules, long recreationModules,
			long vacantModules, List<FactoryDesign> factoryDesigns,
			Map<EquipmentType, Integer> equipment,
			double sewRange, List<Emplacement> emplacements,
			AttributeModel attributeModel, Designation designation) {
		// maxHullModules is used up as a running budget from here on. hullVolume is taken before
		// any subtraction, so both drive sizes depend on the full hull.
		long maxHullModules = EquipmentCapabilities.getMaxHullModulesForClass(
				hullClass);
		long hullVolume = maxHullModules * 30;

		InstallationDesign installationDesign = new InstallationDesign();
		long modulesForAccelerationG =
				getModulesForAccelerationG(hullVolume, accelerationG);
		// The WarpDrive entry is added even when acceleration is zero or less and its size is 0,
		// unlike the JumpDrive below, which is added only when positive.
		installationDesign.addEquipmentDesign(
				new EquipmentDesign(
						EquipmentType.WarpDrive, modulesForAccelerationG));
		maxHullModules -= modulesForAccelerationG;

		long modulesForJumpRange = getModulesForJumpRange(
				hullVolume, jumpRange);
		if (modulesForJumpRange > 0) {
			installationDesign.addEquipmentDesign(
					new EquipmentDesign(
							EquipmentType.JumpDrive, modulesForJumpRange));
			maxHullModules -= modulesForJumpRange;
		}

		// Dock and shipyard take their exact requested sizes before the proportional split, so
		// they shrink the pool the other sections share.
		installationDesign.setDockModules(dockModules);
		maxHullModules -= dockModules;
		installationDesign.setShipyardModules(shipyardModules);
		maxHullModules -= shipyardModules;

		// Shares are weights, not module counts: cargo 1, accommodation 1, recreation 1, vacant 1
		// and no equipment give totalParts 4, so with 800 modules left each section gets 200. Each
		// product is a long multiplication divided by a double and truncated, and the lost
		// fractions are not reassigned.
		double totalParts = (double) cargoModules + (double) accommodationModules +
				(double) recreationModules + (double) vacantModules;
		for (Integer shareModules: equipment.values()) {
			totalParts += (double) shareModules;
		}
		// With every share zero nothing is set here, no equipment beyond the drives is added, and
		// the sections keep whatever values InstallationDesign starts with.
		if (totalParts > 0) {
			installationDesign.setCargoModules(
					(long) (cargoModules * maxHullModules / totalParts));
			installationDesign.setAccommodationModules(
					(long) (accommodationModules * maxHullModules / totalParts));
			installationDesign.setRecreationModules(
					(long) (recreationModules * maxHullModules / totalParts));
			long vacantRealEstateModules = (long) (vacantModules * maxHullModules / totalParts);
			// A factory list consumes the vacant share instead of leaving it as vacant real
			// estate. Each entry is scaled by vacant modules over the list's total, and entries
			// that truncate to 0 are dropped; an empty list yields an empty factory list.
			if (factoryDesigns != null) {
				int factoryTotalModules = 0;
				for (FactoryDesign fd: factoryDesigns) {
					factoryTotalModules += fd.getModules();
				}
				double modulesPerFactoryModule = (double) vacantRealEstateModules / (double) factoryTotalModules;
				List<FactoryDesign> newFactoryDesigns =
					new LinkedList<FactoryDesign>();
				for (FactoryDesign factoryDesign: factoryDesigns) {
					long modules = (long) ((double) factoryDesign.getModules()
							* modulesPerFactoryModule);
					if (modules > 0) {
						newFactoryDesigns.add(
								new FactoryDesign(
										factoryDesign.getFactoryType(),
										modules,
										factoryDesign.getSpecialization()));
					}
				}
				installationDesign.setFactoryDesigns(newFactoryDesigns);
			} else {
				installationDesign.setVacantRealEstateModules(
						vacantRealEstateModules);
			}
			// Equipment shares use the same weights and budget as the sections, and an entry whose
			// share truncates to 0 is left out entirely.
			for (Map.Entry<EquipmentType, Integer> equipmentEntry: equipment.entrySet()) {
				long equipmentModules =
						(long) (equipmentEntry.getValue().intValue()
								* maxHullModules / totalParts);
				if (equipmentModules > 0) {
					installationDesign.addEquipmentDesign(
							new EquipmentDesign(
									equipmentEntry.getKey(), equipmentModules));
				}
			}
		}

		MountingList mountingList = new MountingList();
		// Hardpoint space comes from the real estate modules of the design built above, so this
		// must follow all the section setters.
		long remainingHardpointSpace = HardpointUtil.getHardpointVolume(
				installationDesign.getRealEstateModules());
		// The sensor is raised to at least the Sensor minimum size. If that exceeds the available
		// space the sensor is skipped rather than shrunk, and the whole space goes to the
		// emplacements.
		if (sewRange > 0) {
			int sensorSize = (int) Math.max(
					EmplacementType.Sensor.getMinSize(),
					MobileHullDesignFactory.getMountingSizeForSEWRange(
							sewRange));
			if (sensorSize <= remainingHardpointSpace) {
				mountingList.add(
						new HardpointModel(
								new Emplacement(
										EmplacementType.Sensor,
										sensorSize, 1)));
				remainingHardpointSpace -= sensorSize;
			}
		}
		double totalUnits = 0;
		// Emplacement volumes are weights too: with 1000 space left and volumes 3 and 1, the sizes
		// are 750 and 250. A 4-unit first entry then mounts 4 units of 187 each, losing the
		// remainder of the integer division, and entries with zero size or zero units are skipped.
		for (Emplacement emplacement: emplacements) {
			totalUnits += emplacement.getVolume();
		}
		if (totalUnits > 0) {
			for (Emplacement emplacement: emplacements) {
				int emplacementSize = (int)
						(emplacement.getVolume() * remainingHardpointSpace / totalUnits);
				int emplacementUnits = emplacement.getUnits();
				if (emplacementSize > 0 && emplacementUnits > 0) {
					mountingList.add(
							new HardpointModel(
									new Emplacement(
											emplacement.getType(),
											emplacementSize / emplacementUnits,
											emplacementUnits)));
				}
			}
		}

		MobileHullDesign mobileHullDesign = new MobileHullDesign(
				name, shortName, description, installationDesign,
				mountingList, attributeModel);
		mobileHullDesign.setDesignation(designation);
		return mobileHullDesign;
	}

	public static MobileHullDesign createCarrierHullDesign(
			String name, String shortName, String description,
			int hullClass, double accelerationG, double jumpRange,
			long dockModules, long shipyardModules, long cargoModules,
			long accommodationModules, long recreationModules,
			long vacantModules, Map<EquipmentType, Integer> equipment,
			double sewRange, List<Emplacement> emplacements,
			AttributeModel attributeModel, Designation designation) {
		long maxHullModules = EquipmentCapabilities.getMaxHullModulesForClass(
				hullClass);
		long hullVolume = maxHullModules * 30;

		InstallationDesign installationDesign = new InstallationDesign();
		long modulesForAccelerationG =
			MobileHullDesignFactory.getModulesForAccelerationG(
					hullVolume, accelerationG);
		installationDesign.addEquipmentDesign(
				new EquipmentDesign(
						EquipmentType.WarpDrive, modulesForAccelerationG));
		maxHullModules -= modulesForAccelerationG;
		long modulesForJumpRange = getModulesForJumpRange(
				hullVolume, jumpRange);
		if (modulesForJumpRange > 0) {
			installationDesign.addEquipmentDesign(
					new EquipmentDesign(
							EquipmentType.JumpDrive, modulesForJumpRange));
			maxHullModules -= modulesForJumpRange;
		}
		// Unlike createMobileHullDesign, dock and shipyard here are weights in the proportional
		// split rather than fixed sizes. There is no factory option, so the vacant share always
		// becomes vacant real estate.
		double totalParts = (double) dockModules + (double) shipyardModules +
				(double) cargoModules + (double) accommodationModules +
				(double) recreationModules + (double) vacantModules;
		for (Integer shareModules: equipment.values()) {
			totalParts += (double) shareModules;
		}
		if (totalParts > 0) {
			installationDesign.setDockModules(
					(long) (dockModules * maxHullModules / totalParts));
			installationDesign.setShipyardModules(
					(long) (shipyardModules * maxHullModules / totalParts));
			installationDesign.setCargoModules(
					(long) (cargoModules * maxHullModules / totalParts));
			installationDesign.setAccommodationModules(
					(long) (accommodationModules * maxHullModules / totalParts));
			installationDesign.setRecreationModules(
					(long) (recreationModules * maxHullModules / totalParts));
			long vacantRealEstateModules =
					(long) (vacantModules * maxHullModules / totalParts);
			installationDesign.setVacantRealEstateModules(
					vacantRealEstateModules);
			for (Map.Entry<EquipmentType, Integer> equipmentEntry: equipment.entrySet()) {
				long equipmentModules =
						(long) (equipmentEntry.getValue().intValue()
								* maxHullModules / totalParts);
				if (equipmentModules > 0) {
					installationDesign.addEquipmentDesign(
							new EquipmentDesign(
									equipmentEntry.getKey(), equipmentModules));
				}
			}
		}

		MountingList mountingList = new MountingList();
		long remainingHardpointSpace = HardpointUtil.getHardpointVolume(
				installationDesign.getRealEstateModules());
		// The sensor is shrunk to fit the remaining space instead of being skipped, and no Sensor
		// minimum applies. A sewRange of 0 gives size 0, so no sensor is mounted and nothing is
		// taken from the space.
		int sensorSize = (int) Math.min(
				remainingHardpointSpace,
				MobileHullDesignFactory.getMountingSizeForSEWRange(sewRange));
		if (sensorSize > 0) {
			mountingList.add(
					new HardpointModel(
							new Emplacement(
									EmplacementType.Sensor, sensorSize, 1)));
		}
		remainingHardpointSpace -= sensorSize;
		double totalUnits = 0;
		for (Emplacement emplacement: emplacements) {
			totalUnits += emplacement.getVolume();
		}
		if (totalUnits > 0) {
			for (Emplacement emplacement: emplacements) {
				int emplacementSize = (int)
						(emplacement.getVolume() * remainingHardpointSpace / totalUnits);
				int emplacementUnits = emplacement.getUnits();
				if (emplacementSize > 0 && emplacementUnits > 0) {
					mountingList.add(
							new HardpointModel(
									new Emplacement(
											emplacement.getType(),
											emplacementSize / emplacementUnits,
											emplacementUnits)));
				}
			}
		}

		MobileHullDesign mobileHullDesign = new MobileHullDesign(
				name, shortName, description, installationDesign,
				mountingList, attributeModel);
		mobileHullDesign.setDesignation(designation);
		return mobileHullDesign;
	}

	/**
	 * Returns 0 for acceleration of zero or less. Otherwise it returns (accelerationG *
	 * hullVolume^1.26 / 30)^0.8 / 20 truncated, so doubling acceleration raises the size by a
	 * factor of about 2^0.8, roughly 1.74.
	 */
	private static long getModulesForAccelerationG(
			long hullVolume, double accelerationG) {
		if (accelerationG <= 0) {
			return 0;
		}
		return (long) (Math.pow(accelerationG *
				Math.pow((double) hullVolume, 1.26) /
				30.0, 0.8) /
				20.0);
	}

	/**
	 * Ranges of 0.1 or less give no drive. Any larger range is computed from the excess over 0.1
	 * and gets at least 1050 modules, so even a small jump capability costs that much of the hull
	 * budget.
	 */
	private static long getModulesForJumpRange(
			long hullVolume, double jumpRange) {
		if (jumpRange <= 0.1) {
			return 0;
		}
		long modules = (long) (Math.pow((jumpRange - 0.1) *
				Math.pow((double) hullVolume, 1.24) /
				10.0, 0.8) /
				20.0);
		if (modules < 1050) {
			modules = 1050;
		}
		return modules;
	}

	/**
	 * Grows with the cube of the range: 0.5 gives ceil(12.5) = 13 and 2 gives 800.
	 */
	private static long getMountingSizeForSEWRange(double sewRange) {
		return (long) Math.ceil(Math.pow(sewRange, 3.0) * 100.0);
	}
}
