/*
 * Holds the chemical factory's fixed manufacturing options in a static map from output freight
 * type to ManufacturingParameters. The overrides pass that map to AbstractFactory along with the
 * factory type and base times. Fertilizer, mineralized water and pharmaceuticals made here are
 * inputs to the agricultural recipes, and mineralized water also feeds component hydroponics.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory processing refined compounds and water into chemicals.
 * One batch per module consumes the listed constituents.
 */
public class ChemicalFactory extends AbstractFactory {

	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	/**
	 * At 8388608 millans, this is exactly half the base manufacturing time.
	 */
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// Every option here draws only on refined freight, so no recipe depends on another output
		// of this factory.
		add(new ManufacturingParameters(FreightType.CHEMICALS_COMPRESSED_AIR, 1.0, 4L,
				new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 2),
				new ManifestItem(FreightType.REFINED_WATER, 1)));
		add(new ManufacturingParameters(FreightType.CHEMICALS_FERTILIZER, 1.0, 4L,
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1)));
		add(new ManufacturingParameters(FreightType.CHEMICALS_MINERALIZED_WATER, 1.0, 4L,
				new ManifestItem(FreightType.REFINED_WATER, 3),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1)));
		add(new ManufacturingParameters(FreightType.CHEMICALS_PHARMACEUTICALS, 3.0, 2L,
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 3),
				new ManifestItem(FreightType.REFINED_WATER, 1)));
		add(new ManufacturingParameters(FreightType.CHEMICALS_POLYMERS, 1.5, 4L,
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 2),
				new ManifestItem(FreightType.REFINED_INDUSTRIAL, 1)));
	}

	/**
	 * The parameters' own type is the key, so registering one type twice keeps only the later
	 * entry.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Chemicals;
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
		// A specialization outside the five registered types yields null from the EnumMap rather
		// than throwing.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
