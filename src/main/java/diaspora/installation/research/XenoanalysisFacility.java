/*
 * Researches faction proficiencies from xenotech freight. A per-instance table maps each supported
 * proficiency to its recipe. The overrides rate a batch: material proficiency is the
 * volume-weighted knowledge of the groups that made each xenotech item, and complexity is their
 * volume-weighted technical complexity. researchComplete runs under the facility lock and rolls a
 * skill check. If the material is ahead, it lifts the faction's proficiency toward the material
 * level. Otherwise it tries for one increment, up to the group ceiling. It then clears the task
 * and schedules the next one.
 */
package diaspora.installation.research;

import diaspora.faction.FactionKnowledge;
import diaspora.faction.Group;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightSubType;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.freight.XenotechFreightSubType;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.util.StatisticsUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class XenoanalysisFacility extends AbstractFacility {
	private static final long BASE_SPECIALIZATION_TIME_MILLANS = 8388608L;
	/**
	 * The research base is 32 times the specialization base, since 268435456 / 8388608 = 32.
	 */
	private static final long BASE_RESEARCH_TIME_MILLANS = 268435456L;
	
	/**
	 * Each entry uses one trial per batch and 14 units of a xenotech freight type, with a
	 * complexity from 2 to 4. These are instance fields, so every facility builds its own table.
	 */
	private final ResearchInputParameters PARAMETERS_AMYield = new ResearchInputParameters(
			Proficiency.AntiMatterYield, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_WEAPON_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_NovaYield = new ResearchInputParameters(
			Proficiency.NovaYield, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_WEAPON_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_PDYield = new ResearchInputParameters(
			Proficiency.DissociatorYield, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_WEAPON_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_EMYield = new ResearchInputParameters(
			Proficiency.EMYield, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_WEAPON_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_Targetting = new ResearchInputParameters(
			Proficiency.Targetting, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_COMMAND_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_Evasion = new ResearchInputParameters(
			Proficiency.Evasion, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_COMMAND_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_FleetCoordination = new ResearchInputParameters(
			Proficiency.FleetCoordination, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_COMMAND_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_ArmourAMResistance = new ResearchInputParameters(
			Proficiency.ArmourAntiMatterResistance, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_ArmourNovaResistance = new ResearchInputParameters(
			Proficiency.ArmourNovaResistance, 2, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_ArmourStrength = new ResearchInputParameters(
			Proficiency.ArmourStrength, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_DeflectorAMResistance = new ResearchInputParameters(
			Proficiency.DeflectorAntiMatterResistance, 2, 1L, 
			new ManifestItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 14L));
	private final ResearchInputParameters PARAMETERS_DeflectorPDResistance = new ResearchInputParameters(
			Proficiency.DeflectorDissociatorResistance, 2, 1L, 
			new ManifestItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 14L));
	private final ResearchInputParameters PARAMETERS_DeflectorNovaResistance = new ResearchInputParameters(
			Proficiency.DeflectorNovaResistance, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 14L));
	private final ResearchInputParameters PARAMETERS_DeflectorStrength = new ResearchInputParameters(
			Proficiency.DeflectorStrength, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 14L));
	private final ResearchInputParameters PARAMETERS_DeflectorStablization = new ResearchInputParameters(
			Proficiency.DeflectorStabilization, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 14L));
	private final ResearchInputParameters PARAMETERS_HullAMResistance = new ResearchInputParameters(
			Proficiency.HullAntiMatterResistance, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_HullNovaResistance = new ResearchInputParameters(
			Proficiency.HullNovaResistance, 2, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_HullPDResistance = new ResearchInputParameters(
			Proficiency.HullDissociatorResistance, 2, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_HullArchitecture = new ResearchInputParameters(
			Proficiency.HullArchitecture, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_HULL_PLATING, 14L));
	private final ResearchInputParameters PARAMETERS_EPMAgency = new ResearchInputParameters(
			Proficiency.EPMAgency, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_EPM_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_EPMStrength = new ResearchInputParameters(
			Proficiency.EPMStrength, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_EPM_SYSTEMS, 14L));
	private final ResearchInputParameters PARAMETERS_JumpRange = new ResearchInputParameters(
			Proficiency.JumpRange, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_JUMP_ACTUATORS, 14L));
	private final ResearchInputParameters PARAMETERS_WarpAcceleration = new ResearchInputParameters(
			Proficiency.WarpAcceleration, 3, 1L, 
			new ManifestItem(FreightType.XENOTECH_WARP_INDUCTORS, 14L));
	private final ResearchInputParameters PARAMETERS_ExtractionYield = new ResearchInputParameters(
			Proficiency.ExtractionYield, 4, 1L, 
			new ManifestItem(FreightType.XENOTECH_DREDGE_COMPONENTS, 14L));

	@Override
	protected long getBaseSpecializationTimeMillans() {
		return BASE_SPECIALIZATION_TIME_MILLANS;
	}

	@Override
	protected long getBaseResearchTimeMillans() {
		return BASE_RESEARCH_TIME_MILLANS;
	}

	@Override
	public FacilityType getFacilityType() {
		return FacilityType.Xenoanalysis;
	}
	
	@Override
	public Facility copy() {
		// Only the module counts and the specialization settings carry over. The new instance
		// builds its own parameter table through its field initialisers.
		XenoanalysisFacility copy = new XenoanalysisFacility();
		copy.setModules(modules);
		copy.setSpecifiedModules(specifiedModules);
		copy.setAllocatedModules(allocatedModules);
		copy.setDesiredSpecialization(desiredSpecialization);
		copy.setSpecialization(getSpecialization());
		return copy;
	}

	@Override
	protected ResearchInputParameters getResearchInputParameters(Proficiency specialization) {
		// Null input and any proficiency without a table entry both give null. The rating methods
		// here then fall back to zero proficiency and complexity 1.
		if (specialization == null) {
			return null;
		}
		else {
			switch (specialization) {
			case AntiMatterYield:
				return PARAMETERS_AMYield;
			case ArmourAntiMatterResistance:
				return PARAMETERS_ArmourAMResistance;
			case ArmourNovaResistance:
				return PARAMETERS_ArmourNovaResistance;
			case ArmourStrength:
				return PARAMETERS_ArmourStrength;
			case DeflectorAntiMatterResistance:
				return PARAMETERS_DeflectorAMResistance;
			case DeflectorNovaResistance:
				return PARAMETERS_DeflectorNovaResistance;
			case DeflectorDissociatorResistance:
				return PARAMETERS_DeflectorPDResistance;
			case DeflectorStrength:
				return PARAMETERS_DeflectorStrength;
			case DeflectorStabilization:
				return PARAMETERS_DeflectorStablization;
			case DissociatorYield:
				return PARAMETERS_PDYield;
			case EMYield:
				return PARAMETERS_EMYield;
			case EPMAgency:
				return PARAMETERS_EPMAgency;
			case EPMStrength:
				return PARAMETERS_EPMStrength;
			case Evasion:
				return PARAMETERS_Evasion;
			case ExtractionYield:
				return PARAMETERS_ExtractionYield;
			case FleetCoordination:
				return PARAMETERS_FleetCoordination;
			case HullAntiMatterResistance:
				return PARAMETERS_HullAMResistance;
			case HullNovaResistance:
				return PARAMETERS_HullNovaResistance;
			case HullDissociatorResistance:
				return PARAMETERS_HullPDResistance;
			case HullArchitecture:
				return PARAMETERS_HullArchitecture;
			case JumpRange:
				return PARAMETERS_JumpRange;
			case NovaYield:
				return PARAMETERS_NovaYield;
			case Targetting:
				return PARAMETERS_Targetting;
			case WarpAcceleration:
				return PARAMETERS_WarpAcceleration;
			default:
				return null;
			}
		}
	}

	/**
	 * Without a recipe the batch counts as zero proficiency.
	 */
	@Override
	protected BigDecimal getMaterialProficiency(long batchTrials, List<FreightItem> batchConstituents) {
		ResearchInputParameters params = getResearchInputParameters();
		if (params == null) {
			return BigDecimal.ZERO;
		}
		BigDecimal materialProficiency = BigDecimal.ZERO;
		long volume = 0L;
		Proficiency proficiency = params.getSpecialization();
		// This is a volume-weighted average. Non-xenotech items add volume but nothing to the sum,
		// so they dilute it. For example, 10 units from a group at knowledge 2 plus 30 plain units
		// give (2 × 10) / 40 = 0.5.
		for (FreightItem item : batchConstituents) {
			FreightSubType subType = item.getSubType();
			volume += item.getVolume();
			if (subType != null && subType instanceof XenotechFreightSubType) {
				XenotechFreightSubType xtype = (XenotechFreightSubType) subType;
				Group or = xtype.getGroup();
				materialProficiency = materialProficiency.add(
						context.getStoryline().getGroupFactionKnowledge(or).get(proficiency).get().
						multiply(BigDecimal.valueOf(item.getVolume())));
			}
		}
		// BigDecimal.divide with no MathContext throws ArithmeticException when the quotient does
		// not terminate. For example, 1 / 3 falls back to double division, giving about 0.333.
		try {
			return materialProficiency.divide(BigDecimal.valueOf(volume));
		} catch (ArithmeticException e) {
			return BigDecimal.valueOf(materialProficiency.doubleValue() / volume);
		}
	}

	// the chance shrinks with the number of research increments the faction is ahead of the material
	private double getIncrementalResearchSuccessChance(ProficiencyLevel proficiency, BigDecimal materialProficiency) {
		BigDecimal incrementalLevels = proficiency.getProficiency().getResearchIncrement();
		// longValue drops the fraction. For example, faction 1.5, material 1.0 and increment 0.25
		// give 2 increments and a chance of 0.5 / 2 = 0.25. A gap under one increment gives 0 and
		// the full 0.5. The only caller reaches this when the material is not ahead, so the gap is
		// never negative.
		long incrementCount = proficiency.get().subtract(materialProficiency).divide(incrementalLevels).longValue();
		double chance = 1.0 / 2;
		return incrementCount == 0 ? chance : chance / incrementCount;
	}

	/**
	 * Without a recipe the batch complexity is 1.
	 */
	@Override
	protected double getComplexity(long batchTrials, List<FreightItem> batchConstituents) {
		ResearchInputParameters params = getResearchInputParameters();
		if (params == null) {
			return 1.0;
		}
		double complexity = 0;
		long volume = 0L;
		Proficiency proficiency = params.getSpecialization();
		// Non-xenotech items add volume with zero complexity. For example, 10 units at complexity
		// 3 plus 10 plain units give 30 / 20 = 1.5. The result is never below 1.0 for a batch with
		// positive volume.
		for (FreightItem item : batchConstituents) {
			FreightSubType subType = item.getSubType();
			volume += item.getVolume();
			if (subType != null && subType instanceof XenotechFreightSubType) {
				XenotechFreightSubType xtype = (XenotechFreightSubType) subType;
				Group or = xtype.getGroup();
				complexity += or.getTechnicalComplexity() * item.getVolume();
			}
		}
		return Math.max(1.0, complexity / volume);
	}
	
	/**
	 * The lock is held for the whole method and released in finally, including on the early
	 * returns.
	 */
	@Override
	public void researchComplete(FacilityResearchTask task) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed facility or one with no modules returns at once, leaving the task set
			// and scheduling nothing.
			if (isDestroyed() || modules == 0) {
				return;
			}
			long trials = task.getTrials();
			BigDecimal materialProficiency = task.getMaterialProficiency();
			double complexity = task.getComplexity();
			// A task with zero trials, or a false postResearch, ends like a normal completion but
			// changes no knowledge.
			if (trials == 0 || !postResearch()) {
				this.task = null;
				fireTaskUpdated();
				lastInsufficientConstructionFreightStoreSequenceNumber = -1;
				lastInsufficientResearchFreightStoreSequenceNumber = -1;
				scheduleTask();
				return;
			}
			ProficiencyLevel factionProficiency = getFactionProficiency(getSpecialization());
			Skill skill = getFacilityType().getSkill();
			AttributeModel attributeModel = installation.getInstallationContainer().getAttributeModel();
			SkillModel skillModel = installation.getInstallationContainer().getSkillModel();
			// Mastery is at least 1, so the per-trial value below is not zeroed by a low mastery
			// level.
			int mastery = Math.max(1, skillModel.getMasteryLevel(skill, attributeModel));
			double successFactor = 1;
			// A skill check with modifier 0 sets the factor. A critical failure gives 0 and a
			// marginal failure 0.1. A critical success keeps 1 and doubles the trials. Any other
			// outcome keeps 1.
			switch (skillModel.skillCheck(skill, attributeModel, 0)) {
			case CriticalFailure:
				successFactor = 0;
				break;
			case MarginalFailure:
				successFactor = 0.1;
				break;
			case CriticalSuccess:
				successFactor = 1;
				trials *= 2;
				break;
			default:
				successFactor = 1;
				break;
			}
			successFactor *= context.getSettingsManager().getResearchRate();
			BigDecimal proficiencyIncrement = factionProficiency.getProficiency().getResearchIncrement();
			// When the material is ahead, the gain is the smaller of the gap in whole increments
			// and the test result over the trials. The per-trial value is mastery × successFactor
			// / complexity / 500. For example, material 2.0, faction 1.0 and increment 0.25 give a
			// gap of 4. Mastery 5, factor 1 and complexity 2 give 5 / 2 / 500 = 0.005.
			if (materialProficiency.compareTo(factionProficiency.get()) > 0) {
				long increment = Math.min(
						materialProficiency.subtract(factionProficiency.get()).
						divide(proficiencyIncrement).longValue(), 
						StatisticsUtil.getTestResult(trials, mastery * successFactor / complexity / 500.0));
				if (increment > 0) {
					FactionKnowledge knowledge = installation.getInstallationContainer().
							getFleetMember().getFleet().getFaction().getFactionKnowledge();
					// Adds increment × count and strips trailing zeros. For example, 1.0 + 0.25 ×
					// 2 = 1.50, stored as 1.5.
					BigDecimal nextProficiency = factionProficiency.get().add(
							proficiencyIncrement.multiply(BigDecimal.valueOf(increment))).stripTrailingZeros();
					// The new level is written to the faction of the fleet that owns this
					// installation's container.
					knowledge.set(factionProficiency.getProficiency(), nextProficiency);
				}
			}
			else {
				// When the material is not ahead, the faction can still gain one increment. This
				// only happens while its level is below the static group level for this
				// specialization, which acts as the ceiling.
				BigDecimal groupProficiency = InvolvedGroupStaticData.factionKnowledge.
						get(getSpecialization()).get();
				if (factionProficiency.get().compareTo(groupProficiency) < 0) {
					double chance = getIncrementalResearchSuccessChance(factionProficiency, materialProficiency);
					chance *= successFactor;
					// For example, a base chance of 0.25 with factor 1 and complexity 1.5 gives
					// about 0.167 per trial.
					chance /= complexity;
					// Any positive test result grants exactly one increment, however many trials
					// passed.
					if (StatisticsUtil.getTestResult(trials, chance) > 0) {
						FactionKnowledge knowledge = installation.getInstallationContainer().
								getFleetMember().getFleet().getFaction().getFactionKnowledge();
						knowledge.set(factionProficiency.getProficiency(), 
								factionProficiency.get().add(proficiencyIncrement).stripTrailingZeros());
					}
				}
			}
			// Every path past the early checks ends here. It clears the task, notifies listeners,
			// resets both insufficient-freight sequence markers to -1 and schedules the next task.
			this.task = null;
			fireTaskUpdated();
			lastInsufficientConstructionFreightStoreSequenceNumber = -1;
			lastInsufficientResearchFreightStoreSequenceNumber = -1;
			scheduleTask();
		}
		finally {
			lock.unlock();
		}
	}
	
}
