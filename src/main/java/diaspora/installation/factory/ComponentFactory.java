/*
 * Holds the component factory's fixed manufacturing options: thirteen output freight types, each
 * mapped in a static EnumMap to ManufacturingParameters that list their constituent freight,
 * mostly materials. The overrides give AbstractFactory the factory type, the base times and a
 * lookup into that map, which returns null for anything not registered.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory fabricating components from materials.
 * One batch per module consumes the listed constituents.
 */
public class ComponentFactory extends AbstractFactory {

	/**
	 * Both base times are one and a half times those of the agricultural and chemical factories:
	 * 25165824 = 1.5 × 16777216 millans for manufacturing, and specialization is again half of
	 * that.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 25165824L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 12582912L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// Entries can go in any order because the EnumMap keys them by type, but they must stay
		// below the PARAMETERS declaration so the static block sees an initialized map.
		add(new ManufacturingParameters(FreightType.COMPONENTS_CLOTHING, 1.0, 3L,
				new ManifestItem(FreightType.MATERIALS_FABRICS, 2),
				new ManifestItem(FreightType.MATERIALS_FINISHES, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_ELECTRONICS, 2.0, 3L,
				new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 1),
				new ManifestItem(FreightType.MATERIALS_PLASTICS, 1),
				new ManifestItem(FreightType.REFINED_METALS_PRECIOUS, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_ENCASEMENTS, 1.0, 3L,
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 2),
				new ManifestItem(FreightType.MATERIALS_PLASTICS, 1)));
		// Field generators, power converters and nanotech also take refined filament freight
		// directly, alongside their materials.
		add(new ManufacturingParameters(FreightType.COMPONENTS_FIELD_GENERATORS, 3.0, 1L,
				new ManifestItem(FreightType.MATERIALS_SUPERCONDUCTORS, 1),
				new ManifestItem(FreightType.MATERIALS_EXOTICS, 1),
				new ManifestItem(FreightType.REFINED_Q_FILAMENTS, 1)));
		// Hydroponics is the only option here with a chemical input, which ties it to the chemical
		// factory's mineralized water.
		add(new ManufacturingParameters(FreightType.COMPONENTS_HYDROPONICS, 1.5, 3L,
				new ManifestItem(FreightType.MATERIALS_PLASTICS, 2),
				new ManifestItem(FreightType.MATERIALS_SOIL, 1),
				new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 3.0, 1L,
				new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 2),
				new ManifestItem(FreightType.MATERIALS_SUPERCONDUCTORS, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_MECHANICS, 1.5, 3L,
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 2),
				new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_NANOTECH, 3.0, 1L,
				new ManifestItem(FreightType.MATERIALS_EXOTICS, 1),
				new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 1),
				new ManifestItem(FreightType.REFINED_E_FILAMENTS, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_PLATING, 1.0, 3L,
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 2),
				new ManifestItem(FreightType.MATERIALS_COMPOSITES, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_POWER_CONVERTERS, 2.0, 2L,
				new ManifestItem(FreightType.MATERIALS_SUPERCONDUCTORS, 1),
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 1),
				new ManifestItem(FreightType.REFINED_E_FILAMENTS, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_ROBOTICS, 2.5, 2L,
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 1),
				new ManifestItem(FreightType.MATERIALS_SEMICONDUCTORS, 1),
				new ManifestItem(FreightType.MATERIALS_COMPOSITES, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_STRUCTURAL, 1.0, 4L,
				new ManifestItem(FreightType.MATERIALS_ALLOYS, 2),
				new ManifestItem(FreightType.MATERIALS_SUBSTRATE, 1)));
		add(new ManufacturingParameters(FreightType.COMPONENTS_UPHOLSTERY, 1.0, 3L,
				new ManifestItem(FreightType.MATERIALS_FABRICS, 2),
				new ManifestItem(FreightType.MATERIALS_PLASTICS, 1)));
	}

	/**
	 * The parameters' own type is the key, so registering the same type twice keeps only the later
	 * entry.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Components;
	}

	@Override
	protected long getBaseManufacturingTimeMillans() {
		return BASE_MANUFACTURING_TIME_MILLANS;
	}

	/**
	 * Returns null for a freight type this factory cannot make.
	 */
	@Override
	protected ManufacturingParameters getManufacturingParameters(
			FreightType specialization) {
		// A null result means the specialization is not one of the thirteen registered outputs,
		// and callers must handle it.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
