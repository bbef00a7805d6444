/*
 * Defines a research facility that raises one faction proficiency at a time, using a fixed table
 * of freight inputs for each proficiency. It sets the base times for specialization and research.
 * It also overrides getResearchInputParameters, getMaterialProficiency and getComplexity to give
 * the target level and the difficulty for the current specialization. When a task finishes,
 * researchComplete runs under the facility lock. It rates the crew with three skill checks and
 * rolls the task's trials against a chance that falls as the level moves further ahead of the
 * human baseline. On any success it writes the task's target level into the owning faction's
 * knowledge, then clears the task and schedules the next one.
 */
package diaspora.installation.research;

import diaspora.faction.FactionKnowledge;
import diaspora.faction.Proficiency;
import diaspora.faction.ProficiencyLevel;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillCheckResult;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.factions.human.HumanGroupStaticData;
import diaspora.storyline.classic.factions.involved.InvolvedGroupStaticData;
import diaspora.util.StatisticsUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class IncrementalResearchFacility extends AbstractFacility
{
    /**
     * 2^23 millans; the research base below is 2^27, sixteen times longer.
     */
    private static final long BASE_SPECIALIZATION_TIME_MILLANS =
        8388608L;

    private static final long BASE_RESEARCH_TIME_MILLANS =
        134217728L;

    /**
     * Each entry names the proficiency it serves, two numeric settings and the freight items with
     * their quantities. For antimatter yield these are 8 weapon systems, 4 antimatter munitions
     * and 2 scientific products. These are instance fields, so each facility holds its own set.
     */
    private final ResearchInputParameters PARAMETERS_AMYield =
        new ResearchInputParameters(
            Proficiency.AntiMatterYield,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 8),
            new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 4),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_NovaYield =
        new ResearchInputParameters(
            Proficiency.NovaYield,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 8),
            new ManifestItem(FreightType.MUNITIONS_NOVA, 4),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_PDYield =
        new ResearchInputParameters(
            Proficiency.DissociatorYield,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_EMYield =
        new ResearchInputParameters(
            Proficiency.EMYield,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_WEAPON_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_Targetting =
        new ResearchInputParameters(
            Proficiency.Targetting,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_SENSORS, 6),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_Evasion =
        new ResearchInputParameters(
            Proficiency.Evasion,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_SENSORS, 6),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_FleetCoordination =
        new ResearchInputParameters(
            Proficiency.FleetCoordination,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_COMMUNICATIONS, 4),
            new ManifestItem(FreightType.PRODUCTS_SENSORS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_ArmourAMResistance = new ResearchInputParameters(
            Proficiency.ArmourAntiMatterResistance,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_ArmourNovaResistance = new ResearchInputParameters(
            Proficiency.ArmourNovaResistance,
            2,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.MUNITIONS_NOVA, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_ArmourStrength =
        new ResearchInputParameters(
            Proficiency.ArmourStrength,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_DeflectorAMResistance = new ResearchInputParameters(
            Proficiency.DeflectorAntiMatterResistance,
            2,
            1,
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 2),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_DeflectorPDResistance = new ResearchInputParameters(
            Proficiency.DeflectorDissociatorResistance,
            2,
            1,
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 4),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_DeflectorNovaResistance = new ResearchInputParameters(
            Proficiency.DeflectorNovaResistance,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.MUNITIONS_NOVA, 2),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_DeflectorStrength = new ResearchInputParameters(
            Proficiency.DeflectorStrength,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 4),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_DeflectorStablization = new ResearchInputParameters(
            Proficiency.DeflectorStabilization,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 4),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    /**
     * Same numbers and freight as the armour antimatter entry; only the proficiency differs.
     */
    private final ResearchInputParameters
        PARAMETERS_HullAMResistance = new ResearchInputParameters(
            Proficiency.HullAntiMatterResistance,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_HullNovaResistance = new ResearchInputParameters(
            Proficiency.HullNovaResistance,
            2,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.MUNITIONS_NOVA, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_HullPDResistance =
        new ResearchInputParameters(
            Proficiency.HullDissociatorResistance,
            2,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 8),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 2),
            new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_HullArchitecture = new ResearchInputParameters(
            Proficiency.HullArchitecture,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_PREFAB, 6),
            new ManifestItem(FreightType.PRODUCTS_WARP_INDUCTOR, 2),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_EPMAgency =
        new ResearchInputParameters(
            Proficiency.EPMAgency,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 4),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_EPMStrength =
        new ResearchInputParameters(
            Proficiency.EPMStrength,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 6),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 4),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_JumpRange =
        new ResearchInputParameters(
            Proficiency.JumpRange,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_JUMP_ACTUATOR, 6),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 4),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters PARAMETERS_WarpAcceleration =
        new ResearchInputParameters(
            Proficiency.WarpAcceleration,
            3,
            1,
            new ManifestItem(FreightType.PRODUCTS_WARP_INDUCTOR, 6),
            new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 4),
            new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 2),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));
    private final ResearchInputParameters
        PARAMETERS_ExtractionYield = new ResearchInputParameters(
            Proficiency.ExtractionYield,
            4,
            1,
            new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 6),
            new ManifestItem(FreightType.PRODUCTS_FIELD_PROJECTORS, 6),
            new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 2));

    @Override
    protected long getBaseSpecializationTimeMillans()
    {
        // Returned to the base class in place of a shared default, so specialization timing for
        // this facility type is set only here.
        return BASE_SPECIALIZATION_TIME_MILLANS;
    }

    @Override
    protected long getBaseResearchTimeMillans()
    {
        return BASE_RESEARCH_TIME_MILLANS;
    }

    @Override
    public FacilityType getFacilityType()
    {
        // Fixed type for this class; FacilityView shows it in its Type column.
        return FacilityType.Incremental;
    }

    @Override
    public Facility copy()
    {
        // Only the three module counts and the desired and current specialization are set on the
        // copy. No task or progress is passed from this instance.
        IncrementalResearchFacility f = new IncrementalResearchFacility();

        f.setModules(modules);
        f.setSpecifiedModules(specifiedModules);
        f.setAllocatedModules(allocatedModules);

        f.setDesiredSpecialization(desiredSpecialization);
        f.setSpecialization(getSpecialization());

        return f;
    }

    /**
     * Maps a proficiency to its entry in the table above by identity, so every facility with the
     * same specialization returns the same instance from this object's fields.
     */
    @Override
    protected ResearchInputParameters getResearchInputParameters (
        Proficiency specialization)
    {
        ResearchInputParameters researchInputParameters = null;

        // A null specialization, or any Proficiency constant without a case below, yields null.
        if (specialization != null)
        {
            switch (specialization)
            {
            case AntiMatterYield:
                researchInputParameters = PARAMETERS_AMYield;
                break;
            case ArmourAntiMatterResistance:
                researchInputParameters = PARAMETERS_ArmourAMResistance;
                break;
            case ArmourNovaResistance:
                researchInputParameters = PARAMETERS_ArmourNovaResistance;
                break;
            case ArmourStrength:
                researchInputParameters = PARAMETERS_ArmourStrength;
                break;
            case DeflectorAntiMatterResistance:
                researchInputParameters = PARAMETERS_DeflectorAMResistance;
                break;
            case DeflectorNovaResistance:
                researchInputParameters = PARAMETERS_DeflectorNovaResistance;
                break;
            case DeflectorDissociatorResistance:
                researchInputParameters = PARAMETERS_DeflectorPDResistance;
                break;
            case DeflectorStrength:
                researchInputParameters = PARAMETERS_DeflectorStrength;
                break;
            case DeflectorStabilization:
                researchInputParameters = PARAMETERS_DeflectorStablization;
                break;
            case DissociatorYield:
                researchInputParameters = PARAMETERS_PDYield;
                break;
            case EMYield:
                researchInputParameters = PARAMETERS_EMYield;
                break;
            case EPMAgency:
                researchInputParameters = PARAMETERS_EPMAgency;
                break;
            case EPMStrength:
                researchInputParameters = PARAMETERS_EPMStrength;
                break;
            case Evasion:
                researchInputParameters = PARAMETERS_Evasion;
                break;
            case ExtractionYield:
                researchInputParameters = PARAMETERS_ExtractionYield;
                break;
            case FleetCoordination:
                researchInputParameters = PARAMETERS_FleetCoordination;
                break;
            case HullAntiMatterResistance:
                researchInputParameters = PARAMETERS_HullAMResistance;
                break;
            case HullNovaResistance:
                researchInputParameters = PARAMETERS_HullNovaResistance;
                break;
            case HullDissociatorResistance:
                researchInputParameters = PARAMETERS_HullPDResistance;
                break;
            case HullArchitecture:
                researchInputParameters = PARAMETERS_HullArchitecture;
                break;
            case JumpRange:
                researchInputParameters = PARAMETERS_JumpRange;
                break;
            case NovaYield:
                researchInputParameters = PARAMETERS_NovaYield;
                break;
            case Targetting:
                researchInputParameters = PARAMETERS_Targetting;
                break;
            case WarpAcceleration:
                researchInputParameters = PARAMETERS_WarpAcceleration;
                break;
            }
        }
        return researchInputParameters;
    }

    // The chance drops the further the level is ahead of the human baseline.
    private double getResearchSuccessChance (ProficiencyLevel pl)
    {
        // Returns a chance in the range used by researchComplete as the per-trial base before
        // skill and complexity scaling.
        double chance = 0;

        // The baseline is the human group's static knowledge for this proficiency, not the owning
        // faction's.
        BigDecimal factionLevel =
            HumanGroupStaticData.factionKnowledge.get(pl.getProficiency())
                .get();

        BigDecimal increment = pl.getProficiency().getResearchIncrement();

        // This is the gap measured in whole increments. With baseline 1.0, increment 0.5 and level
        // 2.0, levelDiff is 2. Any fractional remainder is dropped by longValue.
        long levelDiff = pl.get().subtract(factionLevel).divide(increment)
            .longValue();

        // new BigDecimal(0.5d) is exact because 0.5 is a power of two; only its double value is
        // used.
        BigDecimal bdChance = new BigDecimal(0.5d);

        // Zero is handled separately because Math.pow(0, 0.85) is 0 and the division would give
        // infinity.
        if (levelDiff == 0)
        {
            chance = bdChance.doubleValue();
        }
        else
        {
            // A gap of 1 also gives 0.5, since 1^0.85 is 1. A gap of 2 gives 0.5/2^0.85, about
            // 0.277, and a gap of 4 gives about 0.154.
            chance = bdChance.doubleValue() / Math.pow(levelDiff, 0.85);
        }

        return chance;
    }

    @Override
    protected BigDecimal getMaterialProficiency (
        long materialQuantity,
        List<FreightItem> freight)
    {
        BigDecimal proficiency = BigDecimal.ZERO;

        // Reads the facility's current input parameters through the no-argument variant;
        // materialQuantity and freight play no part in the result.
        ResearchInputParameters inputs = getResearchInputParameters();
        if (inputs != null)
        {
            Proficiency specialization = inputs.getSpecialization();
            if (specialization != null)
            {
                // The ceiling is the involved group's static level for this proficiency.
                BigDecimal spec =
                    InvolvedGroupStaticData.factionKnowledge.get(
                        specialization).get();
                // The owning faction's present level for the facility's specialization.
                BigDecimal f =
                    getFactionProficiency(getSpecialization()).get();
                BigDecimal increment = specialization.getResearchIncrement();
                // Below the ceiling, the target is one increment above the faction's level. For
                // example, level 1.0 with increment 0.5 gives 1.5, and stripTrailingZeros reduces
                // a scale such as 1.50 to 1.5. At or above the ceiling, the target is the ceiling
                // itself.
                if (f.compareTo(spec) < 0)
                {
                    proficiency = f.add(increment).stripTrailingZeros();
                }
                else
                {
                    proficiency = spec;
                }
            }
        }

        // Stays ZERO when there are no input parameters or they carry no specialization.
        return proficiency;
    }

    @Override
    protected double getComplexity (long quantity, List<FreightItem> freight)
    {
        // Defaults to 1.0 when no input parameters are set, so the chance in researchComplete is
        // divided by 1 and left unscaled.
        double complexity = 1.0d;

        ResearchInputParameters inputs = getResearchInputParameters();
        if (inputs != null)
        {
            complexity = inputs.getComplexity();
        }

        return complexity;
    }

    @Override
    public void researchComplete (FacilityResearchTask task)
    {
        // The task, the sequence markers and the rescheduling are all handled under the facility
        // lock. The finally block releases it on every path, including the early returns.
        ReentrantLock lock = getLock();
        lock.lock();
        try
        {
            // A destroyed facility, or one with no modules, returns here without clearing its task
            // or scheduling another.
            if (isDestroyed() || modules == 0)
            {
                return;
            }

            long trials = task.getTrials();

            // Zero trials means there is nothing to roll. The task is cleared and the next one
            // scheduled without calling postResearch or making skill checks.
            if (trials == 0)
            {
                this.task = null;
                fireTaskUpdated();

                // Both markers are set to -1 before scheduleTask, so any earlier record of a
                // freight shortfall is not carried into the next scheduling attempt.
                lastInsufficientConstructionFreightStoreSequenceNumber = -1;
                lastInsufficientResearchFreightStoreSequenceNumber = -1;

                scheduleTask();
                return;
            }

            // Only a true result from postResearch lets this task change faction knowledge. The
            // task is still cleared and rescheduled either way.
            boolean success = postResearch();

            if (success)
            {
                AttributeModel attributeModel =
                    installation.getInstallationContainer().getAttributeModel();

                SkillModel skillModel =
                    installation.getInstallationContainer().getSkillModel();

                // Three checks, each with modifier 0, against the container's attribute model.
                // Each result is turned into a factor by getSuccessModifier.
                SkillCheckResult checkMath =
                    skillModel.skillCheck(Skill.GeneralMathematics,
                        attributeModel, 0);
                SkillCheckResult checkPhysics =
                    skillModel.skillCheck(Skill.AppliedPhysics, attributeModel,
                        0);
                SkillCheckResult checkEngineering =
                    skillModel.skillCheck(Skill.SystemsEngineering,
                        attributeModel, 0);

                // The global research rate times the three skill factors. With rate 1.0 and
                // critical success, marginal success and marginal failure, this gives 1.5 × 1.0 ×
                // 0.5 = 0.75. A single check outside the three graded results makes the whole
                // product 0.
                double modifier =
                    context.getSettingsManager().getResearchRate()
                        * getSuccessModifier(checkMath)
                        * getSuccessModifier(checkPhysics)
                        * getSuccessModifier(checkEngineering);

                // A zero modifier skips the roll altogether, so no knowledge can change.
                if (modifier > 0)
                {
                    BigDecimal materialProficiency =
                        task.getMaterialProficiency();
                    double complexity = task.getComplexity();

                    ProficiencyLevel facilityLevel =
                        getFactionProficiency(getSpecialization());

                    // Rolls only while the faction is still below the target level recorded on the
                    // task.
                    if (facilityLevel.get().compareTo(materialProficiency) < 0)
                    {
                        // For example, base chance 0.5, modifier 0.75 and complexity 2 give 0.1875
                        // per trial.
                        double chance =
                            getResearchSuccessChance(facilityLevel)
                                * modifier / complexity;

                        // Takes the trial count and the per-trial chance. Any positive return
                        // counts as success, and the level moves to the single target no matter
                        // how many trials succeeded.
                        long successes =
                            StatisticsUtil.getTestResult(trials, chance);
                        if (successes > 0)
                        {
                            // Knowledge is written to the faction that owns the fleet of the
                            // installation's container.
                            FactionKnowledge factionKnowledge =
                                installation.getInstallationContainer()
                                    .getFleetMember().getFleet().getFaction()
                                    .getFactionKnowledge();

                            if (materialProficiency.compareTo(facilityLevel
                                .get()) > 0)
                            {
                                // The level is set straight to the target rather than added to, so
                                // several successes on the same target don't stack.
                                factionKnowledge.set(
                                    facilityLevel.getProficiency(),
                                    materialProficiency);
                            }
                        }
                    }
                }
            }

            // Reached after both success and failure: clear the task, notify listeners, reset the
            // freight markers and schedule the next task, as on the zero-trial path.
            this.task = null;

            fireTaskUpdated();

            lastInsufficientConstructionFreightStoreSequenceNumber = -1;
            lastInsufficientResearchFreightStoreSequenceNumber = -1;

            scheduleTask();
        }
        finally
        {
            lock.unlock();
        }
    }

    private static double getSuccessModifier (SkillCheckResult result)
    {
        // Any result other than the three graded ones keeps 0, which zeroes the whole modifier in
        // researchComplete.
        double modifier = 0;

        switch (result)
        {
        // Critical success gives 1.5, marginal success 1.0 and marginal failure 0.5.
        case CriticalSuccess:
            modifier = 1.5;
            break;
        case MarginalSuccess:
            modifier = 1.0;
            break;
        case MarginalFailure:
            modifier = 0.5;
            break;
        default:
            modifier = 0;
            break;
        }

        return modifier;
    }
}
