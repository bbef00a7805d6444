/*
 * Packs supply freight from other goods: a fixed table maps each of four supply freight types to
 * its manufacturing parameters, and the abstract factory reads it through
 * getManufacturingParameters whenever a specialization is chosen. Unlike extraction, the table is
 * complete as soon as the class is loaded, and every entry lists a manifest of constituents to
 * acquire before each batch.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory packing supplies for fleets and populations.
 * One batch per module consumes the listed constituents.
 */
public class SupplyFactory extends AbstractFactory {

	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	/**
	 * Half of the base manufacturing time, the same pair of values the extraction factory uses.
	 */
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// The third argument is the batch output, four units here, the same role
		// EXTRACTION_PER_MODULE plays for extraction.
		add(new ManufacturingParameters(FreightType.SUPPLIES_FOREIGN_AID, 1.0, 4L,
				new ManifestItem(FreightType.AGRICULTURE_GRAINS, 2),
				new ManifestItem(FreightType.CHEMICALS_PHARMACEUTICALS, 1),
				new ManifestItem(FreightType.COMPONENTS_CLOTHING, 1)));
		add(new ManufacturingParameters(FreightType.SUPPLIES_HULL_REPAIR, 1.5, 4L,
				new ManifestItem(FreightType.COMPONENTS_PLATING, 2),
				new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 1)));
		add(new ManufacturingParameters(FreightType.SUPPLIES_REPLENISHMENTS, 1.0, 4L,
				new ManifestItem(FreightType.AGRICULTURE_PROTEINS, 1),
				new ManifestItem(FreightType.AGRICULTURE_FRUIT_VEGETABLES, 1),
				new ManifestItem(FreightType.AGRICULTURE_BEVERAGES, 1),
				new ManifestItem(FreightType.CHEMICALS_MINERALIZED_WATER, 1)));
		add(new ManufacturingParameters(FreightType.SUPPLIES_SPARE_PARTS, 1.5, 4L,
				new ManifestItem(FreightType.COMPONENTS_MECHANICS, 1),
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 1),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
	}

	/**
	 * Entries are keyed by the type the parameters carry, so a second entry for the same type
	 * would replace the first.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Supplies;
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
		// A type outside the table, such as RAW_WATER, gives null.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
