/*
 * Registers the manufacturing parameters for each finished product in a static EnumMap built at
 * class load. Its eighteen entries match the Products output options one for one. The factory
 * supplies the Products factory type, its base times and the lookup into that map. Recipes mostly
 * take components; landscaping and life support also take materials and chemicals.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory assembling finished products from components.
 * One batch per module consumes the listed constituents.
 */
public class ProductFactory extends AbstractFactory {

	/**
	 * The longest base times among the shown factories: twice the Materials and Refinery values
	 * and 4/3 of the Munitions value. Specialization takes half.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 33554432L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 16777216L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// Same inputs as consumer electronics, but communications yields 2 units at complexity 2.0
		// against 3 units at 1.5.
		add(new ManufacturingParameters(FreightType.PRODUCTS_COMMUNICATIONS, 2.0, 2L,
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 2),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_CONSUMER_ELECTRONICS, 1.5, 3L,
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 2),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2.5, 2L,
				new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 1),
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 2)));
		// Four input units yield one droid at complexity 3.0.
		add(new ManufacturingParameters(FreightType.PRODUCTS_DROIDS, 3.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_ROBOTICS, 2),
				new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 1),
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_FIELD_PROJECTORS, 3.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_FURNISHINGS, 1.0, 3L,
				new ManifestItem(FreightType.COMPONENTS_UPHOLSTERY, 2),
				new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_HEAVY_MACHINERY, 2.0, 2L,
				new ManifestItem(FreightType.COMPONENTS_MECHANICS, 2),
				new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 2),
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1)));
		// Complexity 4.0, the highest in any table shown, shared only with soul fabric.
		add(new ManufacturingParameters(FreightType.PRODUCTS_JUMP_ACTUATOR, 4.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 2),
				new ManifestItem(FreightType.COMPONENTS_NANOTECH, 1),
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 1)));
		// Takes soil made by MaterialsFactory alongside hydroponic components.
		add(new ManufacturingParameters(FreightType.PRODUCTS_LANDSCAPING, 1.0, 3L,
				new ManifestItem(FreightType.COMPONENTS_HYDROPONICS, 2),
				new ManifestItem(FreightType.MATERIALS_SOIL, 2)));
		// The only recipe here with a chemical input, compressed air.
		add(new ManufacturingParameters(FreightType.PRODUCTS_LIFE_SUPPORT, 2.0, 2L,
				new ManifestItem(FreightType.COMPONENTS_HYDROPONICS, 1),
				new ManifestItem(FreightType.COMPONENTS_MECHANICS, 1),
				new ManifestItem(FreightType.CHEMICALS_COMPRESSED_AIR, 2)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_POWER_SUPPLIES, 2.0, 2L,
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
		// Prefab appears in the construction manifest of every FactoryType except Vacant, so this
		// entry feeds all factory construction.
		add(new ManufacturingParameters(FreightType.PRODUCTS_PREFAB, 1.0, 3L,
				new ManifestItem(FreightType.COMPONENTS_STRUCTURAL, 2),
				new ManifestItem(FreightType.COMPONENTS_PLATING, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_SCIENTIFIC, 3.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 1),
				new ManifestItem(FreightType.COMPONENTS_NANOTECH, 1),
				new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_SENSORS, 2.5, 1L,
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 2),
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1)));
		// Four input units yield one unit at the top complexity of 4.0.
		add(new ManufacturingParameters(FreightType.PRODUCTS_SOUL_FABRIC, 4.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_INTELLIGENCE_ARRAYS, 2),
				new ManifestItem(FreightType.COMPONENTS_NANOTECH, 2)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_TOOLS, 1.0, 3L,
				new ManifestItem(FreightType.COMPONENTS_MECHANICS, 2),
				new ManifestItem(FreightType.COMPONENTS_ENCASEMENTS, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_WARP_INDUCTOR, 3.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1),
				new ManifestItem(FreightType.COMPONENTS_POWER_CONVERTERS, 2),
				new ManifestItem(FreightType.COMPONENTS_PLATING, 1)));
		add(new ManufacturingParameters(FreightType.PRODUCTS_WEAPON_SYSTEMS, 3.0, 1L,
				new ManifestItem(FreightType.COMPONENTS_FIELD_GENERATORS, 1),
				new ManifestItem(FreightType.COMPONENTS_MECHANICS, 1),
				new ManifestItem(FreightType.COMPONENTS_ELECTRONICS, 1)));
	}

	/**
	 * Keyed by each entry's own type; a repeated type would overwrite the earlier entry.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Products;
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
		// Null for a type not registered above, or for null.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
