/*
 * Registers the manufacturing parameters for every materials freight type in a static EnumMap,
 * filled once when the class loads. The factory supplies the Materials factory type, its two base
 * times and a lookup into that map. Most recipes here draw on refinery outputs, plus polymers from
 * chemicals.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * Factory turning refined resources and chemicals into materials.
 * One batch per module consumes the listed constituents.
 */
public class MaterialsFactory extends AbstractFactory {

	/**
	 * The specialization time is half the manufacturing time. RefineryFactory uses the same pair
	 * of values.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Parameters for each output option of the factory type.
	 */
	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		// Two ferrous and one nonferrous unit give three alloy units, so volume in equals volume
		// out. Most entries here keep that balance.
		add(new ManufacturingParameters(FreightType.MATERIALS_ALLOYS, 1.5, 3L,
				new ManifestItem(FreightType.REFINED_METALS_FERROUS, 2),
				new ManifestItem(FreightType.REFINED_METALS_NONFERROUS, 1)));
		add(new ManufacturingParameters(FreightType.MATERIALS_COMPOSITES, 1.5, 3L,
				new ManifestItem(FreightType.REFINED_INDUSTRIAL, 2),
				new ManifestItem(FreightType.CHEMICALS_POLYMERS, 1)));
		// Three inputs yield a single unit at complexity 3.0, the highest in this table, shared
		// only with superconductors.
		add(new ManufacturingParameters(FreightType.MATERIALS_EXOTICS, 3.0, 1L,
				new ManifestItem(FreightType.REFINED_METALS_RARE, 1),
				new ManifestItem(FreightType.REFINED_METALS_SUPERHEAVY, 1),
				new ManifestItem(FreightType.REFINED_Q_FILAMENTS, 1)));
		add(new ManufacturingParameters(FreightType.MATERIALS_FABRICS, 1.0, 3L,
				new ManifestItem(FreightType.CHEMICALS_POLYMERS, 2),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1)));
		add(new ManufacturingParameters(FreightType.MATERIALS_FINISHES, 1.5, 3L,
				new ManifestItem(FreightType.CHEMICALS_POLYMERS, 1),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1),
				new ManifestItem(FreightType.REFINED_METALS_PRECIOUS, 1)));
		// Same constituents as fabrics, but yields 4 units instead of 3 at the same complexity.
		add(new ManufacturingParameters(FreightType.MATERIALS_PLASTICS, 1.0, 4L,
				new ManifestItem(FreightType.CHEMICALS_POLYMERS, 2),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1)));
		// Four input units yield two, so half the volume is lost.
		add(new ManufacturingParameters(FreightType.MATERIALS_SEMICONDUCTORS, 2.5, 2L,
				new ManifestItem(FreightType.REFINED_INDUSTRIAL, 2),
				new ManifestItem(FreightType.REFINED_METALS_RARE, 1),
				new ManifestItem(FreightType.REFINED_E_FILAMENTS, 1)));
		add(new ManufacturingParameters(FreightType.MATERIALS_SOIL, 1.0, 4L,
				new ManifestItem(FreightType.REFINED_INDUSTRIAL, 2),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_ORGANIC, 1),
				new ManifestItem(FreightType.REFINED_WATER, 1)));
		add(new ManufacturingParameters(FreightType.MATERIALS_SUBSTRATE, 1.0, 3L,
				new ManifestItem(FreightType.REFINED_INDUSTRIAL, 2),
				new ManifestItem(FreightType.REFINED_COMPOUNDS_INORGANIC, 1)));
		// Needs K filaments, which RefineryFactory spins from E and Q filaments rather than from a
		// deposit.
		add(new ManufacturingParameters(FreightType.MATERIALS_SUPERCONDUCTORS, 3.0, 1L,
				new ManifestItem(FreightType.REFINED_METALS_SUPERHEAVY, 1),
				new ManifestItem(FreightType.REFINED_K_FILAMENTS, 1),
				new ManifestItem(FreightType.REFINED_METALS_RARE, 1)));
	}

	/**
	 * Entries are keyed by their own type, so a second add for the same type would replace the
	 * first.
	 */
	private static void add(ManufacturingParameters parameters) {
		PARAMETERS.put(parameters.getType(), parameters);
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Materials;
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
		// EnumMap.get also returns null for a null specialization instead of throwing.
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}
}
