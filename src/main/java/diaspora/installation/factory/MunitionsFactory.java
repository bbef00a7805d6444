/*
 * Registers fixed manufacturing parameters for each munitions freight type in a static EnumMap
 * built at class load. The factory supplies the Munitions factory type, its base times and a
 * lookup into that map. Most recipes take components, refined metals or filaments; two take the
 * factory's own earlier outputs.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory filling munitions and defensive stocks.
 * One batch per module consumes the listed constituents.
 */
public class MunitionsFactory extends AbstractFactory {

	/**
	 * 1.5 times the Materials and Refinery base time. Specialization again takes half of it.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 25165824L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 12582912L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		add(new ManufacturingParameters(FreightType.MUNITIONS_NOVA, 2.0, 4L,
				new ManifestItem(FreightType.REFINED_METALS_SUPERHEAVY, 1),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
		// Consumes two nova units, an output type of this same factory, to make two complex nova
		// units.
		add(new ManufacturingParameters(FreightType.MUNITIONS_COMPLEX_NOVA, 3.0, 2L,
				new ManifestItem(FreightType.MUNITIONS_NOVA, 2),
				new ManifestItem(FreightType.COMPONENTS_NANOTECH, 1)));
		add(new ManufacturingParameters(FreightType.MUNITIONS_ANTIMATTER, 2.0, 4L,
				new ManifestItem(FreightType.REFINED_Q_FILAMENTS, 1),
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1)));
		// Consumes two antimatter units, an output type of this same factory, plus exotics from
		// MaterialsFactory.
		add(new ManufacturingParameters(FreightType.MUNITIONS_COLLAPSED_ANTIMATTER, 3.0, 2L,
				new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 2),
				new ManifestItem(FreightType.MATERIALS_EXOTICS, 1)));
		add(new ManufacturingParameters(FreightType.MUNITIONS_ABLATIVE_ARMOUR, 1.5, 4L,
				new ManifestItem(FreightType.COMPONENTS_PLATING, 2),
				new ManifestItem(FreightType.MATERIALS_COMPOSITES, 1)));
		add(new ManufacturingParameters(FreightType.MUNITIONS_MIRROR_FIELD, 2.0, 4L,
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1),
				new ManifestItem(FreightType.REFINED_E_FILAMENTS, 1)));
	}

	/**
	 * Keyed by each entry's own type; adding a type again replaces the earlier entry.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Munitions;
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
		// Null for any type outside the six registered above, including null.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
