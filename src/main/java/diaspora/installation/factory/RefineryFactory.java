package diaspora.installation.factory;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.resource.ResourceType;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Factory refining raw resources. Only part of the raw volume is recovered, depending on the
 * installation's refining mastery; fractions of a unit are carried over to the next batch in the
 * refining remainder, counted in hundredths.
 */
public class RefineryFactory extends AbstractFactory {

	/**
	 * The specialization time is exactly half the manufacturing time.
	 */
	private static final long BASE_MANUFACTURING_TIME_MILLANS = 16777216L;
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;

	/**
	 * Raw volume consumed per batch; at full recovery the whole of it comes out refined.
	 */
	private static final long RAW_PER_BATCH = 4L;

	private static final Map<FreightType, ManufacturingParameters> PARAMETERS = new EnumMap<FreightType, ManufacturingParameters>(
			FreightType.class);

	static {
		add(FreightType.REFINED_COMPOUNDS_INORGANIC, 1.0, ResourceType.MINERALS_INORGANIC);
		add(FreightType.REFINED_COMPOUNDS_ORGANIC, 1.0, ResourceType.MINERALS_ORGANIC);
		add(FreightType.REFINED_INDUSTRIAL, 1.0, ResourceType.MINERALS_INDUSTRIAL);
		add(FreightType.REFINED_WATER, 1.0, ResourceType.WATER);
		add(FreightType.REFINED_METALS_FERROUS, 1.0, ResourceType.METALS_FERROUS);
		add(FreightType.REFINED_METALS_NONFERROUS, 1.5, ResourceType.METALS_NONFERROUS);
		add(FreightType.REFINED_METALS_PRECIOUS, 2.0, ResourceType.METALS_PRECIOUS);
		add(FreightType.REFINED_METALS_RARE, 2.5, ResourceType.METALS_RARE);
		add(FreightType.REFINED_METALS_SUPERHEAVY, 3.0, ResourceType.METALS_SUPERHEAVY);
		add(FreightType.REFINED_E_FILAMENTS, 2.0, ResourceType.E_FILAMENTS);
		add(FreightType.REFINED_Q_FILAMENTS, 2.0, ResourceType.Q_FILAMENTS);
		// K filaments have no deposit of their own; they are spun from E and Q filaments.
		add(FreightType.REFINED_K_FILAMENTS, 3.0, ResourceType.E_FILAMENTS,
				ResourceType.Q_FILAMENTS);
	}

	private static void add(FreightType output, double complexity,
			ResourceType... sources) {
		ManifestItem[] items = new ManifestItem[sources.length];
		for (int i = 0; i < sources.length; i++) {
			// Integer division splits the raw volume evenly among the sources. One source takes
			// all 4, and two sources, as for K filaments, take 2 each.
			items[i] = new ManifestItem(sources[i].getFreightType(),
					RAW_PER_BATCH / sources.length);
		}
		// Batch output is RAW_PER_BATCH whatever the number of sources, so recovery is always
		// measured against 4 units.
		PARAMETERS.put(output, new ManufacturingParameters(output, complexity,
				RAW_PER_BATCH, items));
	}

	/**
	 * Hundredths of a refined unit left over from earlier batches.
	 */
	private int refiningRemainder = 0;

	public int getRefiningRemainder() {
		return refiningRemainder;
	}

	/**
	 * getOutput keeps the remainder between 0 and 99, but a value set here is added as it stands
	 * to the next output.
	 */
	public void setRefiningRemainder(int refiningRemainder) {
		this.refiningRemainder = refiningRemainder;
	}

	@Override
	public FactoryType getFactoryType() {
		return FactoryType.Refinery;
	}

	@Override
	protected long getBaseManufacturingTimeMillans() {
		return BASE_MANUFACTURING_TIME_MILLANS;
	}

	@Override
	protected ManufacturingParameters getManufacturingParameters(
			FreightType specialization) {
		return PARAMETERS.get(specialization);
	}

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}

	/**
	 * Percentage of the raw volume recovered: half at no mastery, three quarters at mastery 50,
	 * all of it from mastery 100.
	 */
	private int getRecoveryPercent() {
		SkillModel skillModel = installation.getInstallationContainer()
				.getSkillModel();
		AttributeModel attributeModel = installation.getInstallationContainer()
				.getAttributeModel();
		// A negative mastery counts as none, so recovery never falls below 50%.
		int mastery = Math.max(0,
				skillModel.getMasteryLevel(Skill.Refining, attributeModel));
		// Integer division: mastery 31 gives 50 + 15 = 65%. From mastery 100 up the result is
		// capped at 100.
		return Math.min(100, 50 + mastery / 2);
	}

	/**
	 * Refined output of the batches, scaled by the recovery percentage. The fraction of a unit
	 * that does not come out whole is kept for the next task. Example: 3 batches of 4 at 75% with
	 * a remainder of 50 gives 950 hundredths, so 9 units and a remainder of 50.
	 */
	@Override
	protected FreightItem getOutput(long completedModules,
			List<FreightItem> insufficientFreightItems) {
		ManufacturingParameters manufacturingParameters = getManufacturingParameters();
		// Without a specialization in the table nothing is produced, and the remainder is left
		// untouched.
		if (manufacturingParameters == null) {
			return null;
		}

		long hundredths = completedModules
				* manufacturingParameters.getBatchOutput()
				* getRecoveryPercent() + refiningRemainder;
		// The remainder is under 100, so it fits an int.
		refiningRemainder = (int) (hundredths % 100L);
		return new FreightItem(manufacturingParameters.getType(),
				hundredths / 100L);
	}
}
