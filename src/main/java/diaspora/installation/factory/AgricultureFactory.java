/*
 * Holds the agricultural factory's fixed manufacturing options. A static map ties each output
 * freight type to its ManufacturingParameters, and the overrides give AbstractFactory the factory
 * type, the two base times and a lookup into that map. Two options use this factory's own outputs:
 * proteins take grains, and beverages take fruit and vegetables.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory growing agricultural produce from water, fertilizer and soil.
 * One batch per module consumes the listed constituents.
 */
public class AgricultureFactory extends AbstractFactory {

	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	/**
	 * This is exactly half the base manufacturing time: 8388608 against 16777216 millans.
	 */
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// Static initializers run in textual order, so PARAMETERS must stay declared above this
		// block, or add would meet a null map.
		add(new ManufacturingParameters(FreightType.AGRICULTURE_GRAINS, 1.0, 4L,
				new ManifestItem(FreightType.REFINED_WATER, 2),
				new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 1),
				new ManifestItem(FreightType.MATERIALS_SOIL, 1)));
		add(new ManufacturingParameters(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 1.5, 4L,
				new ManifestItem(FreightType.REFINED_WATER, 3),
				new ManifestItem(FreightType.CHEMICALS_FERTILIZER, 1),
				new ManifestItem(FreightType.MATERIALS_SOIL, 1)));
		add(new ManufacturingParameters(FreightType.AGRICULTURE_PROTEINS, 2.0, 3L,
				new ManifestItem(FreightType.AGRICULTURE_GRAINS, 3),
				new ManifestItem(FreightType.REFINED_WATER, 2),
				new ManifestItem(FreightType.CHEMICALS_PHARMACEUTICALS, 1)));
		add(new ManufacturingParameters(FreightType.AGRICULTURE_BEVERAGES, 1.5, 4L,
				new ManifestItem(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 2),
				new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 2)));
	}

	/**
	 * The map is keyed by the parameters' own type, so a second entry with the same type would
	 * replace the first.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Agricultural;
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
		// An EnumMap lookup gives null, not an exception, for any of the four unregistered types
		// or for null.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
