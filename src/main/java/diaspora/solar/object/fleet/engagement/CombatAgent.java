/*
 * Runs one side's tactical choices in an engagement. Each act call can push staged units forward,
 * pull an enemy staging unit forward, send heavy staged units to the rear, and give targets to its
 * forward units' effectors; auto flags decide which steps run. Targeting builds Threat records for
 * enemy forward units and scores every option as expected effect times threat value. Effectors
 * then pick greedily, and each pick adds expected damage to the shared records, so later effectors
 * tend to spread fire. checkDisengagement runs separately; it compares threat lost on both sides
 * and sets the flag that desiresDisengage returns.
 */
package diaspora.solar.object.fleet.engagement;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CombatAgent {

    // Global instances of effects
    private static final EffectNova EFFECT_NOVA = new EffectNova();

    private static final EffectAM EFFECT_AM = new EffectAM();

    private static final EffectPD EFFECT_PD = new EffectPD();

    // Fields
    private final Force force;

    private final Force opposingForce;

    private final boolean playerAgent;

    /**
     * Written only by checkDisengagement; it stays false until that method has run once.
     */
    private boolean desireDisengage = false;

    private int lastTurnHullDamageCaused = 0;

    /**
     * None of the three auto flags is consulted when fullAuto is true, because act checks fullAuto
     * first in each step.
     */
    private boolean autoShuffle = true;

    private boolean autoDeploy = true;

    private boolean autoTarget = true;

    private boolean fullAuto = false;

    /**
     * When true, selectTargets also lists enemy forward units whose deployment is Disabled, so
     * effectors can keep firing at them.
     */
    private boolean shootToKill = false;

    // Sorting
    private static final Comparator<Participant> adjustedThreatComparator = new Comparator<Participant >() {
        @Override
        public int compare(Participant p1, Participant p2) {
            double p1ThreatInt = (double)p1.getAdjustedThreatValue() / p1.getVolume();
            double p2ThreatInt = (double)p2.getAdjustedThreatValue() / p2.getVolume();
            if (p1ThreatInt > p2ThreatInt) {
                return -1;
            } else if (p1ThreatInt < p2ThreatInt) {
                return 1;
            } else {
                return Long.compare(p1.getMember().getUID(), p2.getMember().getUID());
            }
        }};

    private static final Comparator<Participant> threatComparator = new Comparator<Participant >() {
        @Override
        public int compare(Participant p1, Participant p2) {
            double p1ThreatInt = (double)p1.getTargettingThreatValue() / p1.getVolume();
            double p2ThreatInt = (double)p2.getTargettingThreatValue() / p2.getVolume();
            if (p1ThreatInt > p2ThreatInt) {
                return -1;
            } else if (p1ThreatInt < p2ThreatInt) {
                return 1;
            } else {
                return Long.compare(p1.getMember().getUID(), p2.getMember().getUID());
            }
        }};

    /**
     * Orders by deployment cost, highest first, with ties broken by UID. chooseRetreat uses it so
     * the costliest heavy units are offered for retreat first.
     */
    private static final Comparator<Participant> deploymentCostComparator = new Comparator<Participant >() {
        @Override
        public int compare(Participant p1, Participant p2) {
            int p1Vol = p1.getDeploymentCost();
            int p2Vol = p2.getDeploymentCost();
            if (p1Vol > p2Vol) {
                return -1;
            } else if (p1Vol < p2Vol) {
                return 1;
            } else {
                return Long.compare(p1.getMember().getUID(), p2.getMember().getUID());
            }
        }};

    /**
     * The force's fleet and faction must be non-null, since playerAgent is read from them here.
     */
    public CombatAgent(Force force, Force opposingForce) {
        this.force = force;
        this.opposingForce = opposingForce;
        this.playerAgent = force.getFleet().getFaction().isPlayerFaction();
    }

    public void setShootToKill(boolean state) {
        shootToKill = state;
    }

    public boolean isShootToKill() {
        return shootToKill;
    }

    public void setAutoShuffle(boolean state) {
        this.autoShuffle = state;
    }

    public boolean isAutoShuffle() {
        return autoShuffle;
    }

    public void setAutoDeploy(boolean state) {
        this.autoDeploy = state;
    }

    public boolean isAutoDeploy() {
        return autoDeploy;
    }

    public void setAutoTarget(boolean state) {
        this.autoTarget = state;
    }

    public boolean isAutoTarget() {
        return autoTarget;
    }

    public void setFullAuto(boolean state) {
        this.fullAuto = state;
    }

    public boolean isFullAuto() {
        return fullAuto;
    }

    /**
     * The steps run in a fixed order: deployment and interdiction, then retreat, then targeting.
     * Each step is gated by its own flag or by fullAuto. The tick argument is not read.
     */
    public void act(int tick) {
        // Deploy Forces
        if(fullAuto || autoDeploy) {
            chooseDeployment();
            chooseInterdiction();
        }
        // Determine Retreat
        if(fullAuto || autoShuffle) {
            chooseRetreat();
        }
        // Choose Targets
        if(fullAuto || autoTarget) {
            chooseTargetting();
        }
    }

    /**
     * The flag is reset first and set only on a clear case. If own initial threat is zero or less,
     * the force disengages; if the enemy's is, it stays. Otherwise it disengages only when it has
     * lost more than half its threat and either the enemy lost nothing or its loss ratio is more
     * than twice the enemy's. Example: own 100 to 40 gives 0.6, enemy 100 to 80 gives 0.2, and
     * 0.6/0.2 = 3 > 2, so it disengages.
     */
    public final void checkDisengagement(int tick) {
        desireDisengage = false;
        // If my force is destroyed, then is it to retreat or surrender?
        double a0 = force.getInitialThreat();
        double b0 = opposingForce.getInitialThreat();
        if (a0 <= 0) {
            desireDisengage = true;
        } else if (b0 <= 0) {
            desireDisengage = false;
        } else {
            double a1 = force.getActiveThreat();
            double b1 = opposingForce.getActiveThreat();
            // 1.) determine fraction of own fleet lost
            double ar = 1. - a1 / a0;
            // 2.) determine fraction of enemy fleet lost
            double br = 1. - b1 / b0;
            if (ar > .5) {
                if (br <= 0) {
                    desireDisengage = true;
                    return;
                } else if ( (ar/br) > 2) {
                    desireDisengage = true;
                    return;
                }
            }
        }
    }

    public final void chooseDeployment() {
        // The loop walks a copy, so any changes setPendingForward makes to the force's staging
        // list cannot disturb it.
        List<Participant> deployments = new LinkedList<>(force.getStaging());
        // Units are offered densest threat first, and each moves to pending forward only if
        // force.checkDeploy accepts it.
        Collections.sort(deployments, adjustedThreatComparator);
        // Deploy Participants
        for(final Participant p : deployments) {
            if (force.checkDeploy(p)) {
                force.setPendingForward(p);
            }
        }
    }

    /**
     * Heavy units are staged units whose cost is above max deployment points + 1; light units are
     * rear units at or below that line. Example: with max 10, a staged unit costing 12 is heavy
     * and a rear unit costing 11 is light. Heavy units are sent back, costliest first and each
     * subject to checkRetreat, only while at least one light unit waits in the rear.
     */
    public final void chooseRetreat() {
        List<Participant> retreatHeavy = new LinkedList<>();
        for(final Participant participant : force.getStaging()) {
            if (participant.getDeploymentCost() > force.getMaxDeploymentPoints() + 1) {
                retreatHeavy.add(participant);
            }
        }
        List<Participant> rearLight = new LinkedList<>();
        for(final Participant participant : force.getRear()) {
            if (participant.getDeploymentCost() <= force.getMaxDeploymentPoints() + 1) {
                rearLight.add(participant);
            }
        }
        Collections.sort(retreatHeavy, deploymentCostComparator);
        // Retreat heavy participants while lighter ones wait in the rear
        if (rearLight.size() > 0) {
            for (Participant heavy : retreatHeavy) {
                if (force.checkRetreat(heavy)) {
                    force.setPendingRear(heavy);
                }
            }
        }
    }

    /**
     * Acts only when the enemy has no active forward unit. After sorting enemy staging by threat
     * density, the last entry is the lowest-density unit (highest UID among ties). If
     * checkInterdict allows, that unit is moved into the enemy's pending forward list.
     */
    public final void chooseInterdiction() {
        if (!opposingForce.hasActiveForward()) {
            LinkedList<Participant> deployments = new LinkedList<>(opposingForce.getStaging());
            if (deployments.size() > 0) {
                // Interdict the lowest value unit of the enemy force
                Collections.sort(deployments, adjustedThreatComparator);
                if(force.checkInterdict(opposingForce, deployments.getLast())) {
                    opposingForce.setPendingForward(deployments.getLast());
                }
            }
        }
    }

    public final void chooseTargetting() {
        // 1. Select Targets for each Effector
        selectTargets();
        // 2. TODO: Select Targetting Estimations for each Effector
    }

    /**
     * Threat records are rebuilt on every call, so expected damage adds up only within one
     * targeting pass. Enemy units with deployment Forward are always listed, Disabled ones only
     * under shootToKill, and any other state is skipped.
     */
    private final void selectTargets() {
        List<Participant> myParticipants = force.getForward();
        List<Threat> targets = new LinkedList<>();
        for (Participant participant : opposingForce.getForward()) {
            switch (participant.getDeployment()) {
                // TODO: Add Code for GCS Units
                case Forward:
                    targets.add(new Threat(participant));
                    break;
                case Disabled:
                    if (shootToKill) {
                        targets.add(new Threat(participant));
                    }
                default:
                    break;
            }
        }
        for (Participant participant : myParticipants) {
            // Effectors are handled in list order, and earlier ones claim targets first, because
            // each choice raises the expected damage that later effectors see.
            for (Effector effector : participant.getEffectors()) {
                // Effectors in these four states are left untouched, so they keep any target set
                // earlier.
                switch (effector.getState()) {
                    case Depleted:
                    case Destroyed:
                    case Disabled:
                    case Undeployed:
                        break;
                    default:
                        // Emplacement types outside these four cases also keep their existing
                        // target.
                        switch (effector.getEmplacement().getType()) {
                            case NovaEmission:
                                chooseNovaTarget(participant, effector, targets);
                                break;
                            case AntiMatter:
                                chooseAMTarget(participant, effector, targets);
                                break;
                            case ElectroMagnetic:
                                chooseEMTarget(participant, effector, targets);
                                break;
                            case PhysicalDissociator:
                                choosePDTarget(participant, effector, targets);
                                break;
                            default:
                                // Other emplacement types are not targeted here
                                break;
                            // TODO: PTF Targets are not chosen yet
                        }
                }
            }
        }
    }

    private final void chooseNovaTarget(Participant participant, Effector effector, List<Threat> targets) {
        chooseTarget(participant, effector, EFFECT_NOVA, targets);
    }

    private final void chooseAMTarget(Participant participant, Effector effector, List<Threat> targets) {
        chooseTarget(participant, effector, EFFECT_AM, targets);
    }

    private final void choosePDTarget(Participant participant, Effector effector, List<Threat> targets) {
        chooseTarget(participant, effector, EFFECT_PD, targets);
    }

    /**
     * Builds one option for each pair of enemy participant and enemy effector, using that
     * effector's own disable effect. Utility is the expected disable fraction times the enemy
     * effector's threat value, doubled when this effector already disables that exact effector.
     * Example: 0.4 × 50 = 20, or 40 if already targeted; if that effector's expected damage is
     * already saturated, 20 drops to 0.2.
     */
    private final void chooseEMTarget(Participant participant, Effector effector, List<Threat> targets) {
        LinkedList<EMTarget> options = new LinkedList<>();
        for (Threat target : targets) {
            for (ThreatEffector targetEffector : target.effectors) {
                double expectedDamage = targetEffector.disableEffect.getExpectedEffect(participant, effector,
                        target.participant, effector.getAmmunitionImpactMultipler());
                double utility = expectedDamage * targetEffector.effector.getThreatValue();
                if (effector.getTarget() == target.participant) {
                    Effect currentEffect = effector.getEffect();
                    if (currentEffect != null
                            && currentEffect instanceof EffectDisableEffector
                            && ((EffectDisableEffector) currentEffect).getTargetEffector() == targetEffector.effector) {
                        // Favour keeping the current target
                        utility *= 2.0;
                    }
                }
                // Saturation here is reached at exactly 1.0 (>=), while chooseTarget only counts
                // it above 1.0.
                if (targetEffector.expectedDamage >= 1.0) {
                    utility /= 100.0;
                }
                options.add(new EMTarget(target, targetEffector, expectedDamage, utility));
            }
        }
        // Collections.sort is stable, so options with equal utility keep the order of the target
        // and effector lists.
        Collections.sort(options);
        if (options.size() > 0) {
            // Set the target of the effector to the highest utility option
            EMTarget choice = options.getFirst();
            effector.setTarget(choice.threat.participant, choice.effector.disableEffect);
            // The gain goes on the enemy effector's record, not on the participant's Threat, so EM
            // saturation is tracked per effector.
            choice.effector.expectedDamage += choice.damage;
        } else {
            // An empty option list, meaning no enemy targets, clears any earlier target.
            effector.setTarget(null, null);
        }
    }

    /**
     * Utility is the expected damage fraction times the target's targeting threat value, doubled
     * for the current target and divided by 100 once that target's accumulated expected damage is
     * over 1.0. Example: 0.3 × 80 = 24, or 48 for the current target; on a target already expected
     * to be destroyed, 24 becomes 0.24.
     */
    private final void chooseTarget(Participant participant, Effector effector, Effect effect, List<Threat> targets) {
        LinkedList<Target> options = new LinkedList<>();
        for (Threat target : targets) {
            double expectedDamage = effect.getExpectedEffect(participant, effector,
                    target.participant, effector.getAmmunitionImpactMultipler()) ;
            double utility = expectedDamage * target.participant.getTargettingThreatValue();
            if (effector.getTarget() == target.participant) {
                // Favour keeping the current target
                utility *= 2.0;
            }
            if (target.expectedDamage > 1.0) {
                utility /= 100.0;
            }
            options.add(new Target(target, effect, expectedDamage, utility));
        }
        Collections.sort(options);
        if (options.size() > 0) {
            // Set the target of the effector to the highest utility option
            Target choice = options.getFirst();
            effector.setTarget(choice.threat.participant, choice.effect);
            // Recording the expected damage on the Threat lets later effectors in the same pass
            // see this target as more used up.
            choice.threat.expectedDamage += choice.damage;
        } else {
            effector.setTarget(null, null);
        }
    }

    public boolean desiresDisengage() {
        return desireDisengage;
    }

    /**
     * Internal class for mapping between threats and effectors
     */
    private static final class EMTarget implements Comparable<EMTarget> {

        private final Threat threat;

        private final ThreatEffector effector;

        private final double damage;

        private final double utility;

        public EMTarget(Threat participant, ThreatEffector effector, double damage, double utility) {
            this.threat = participant;
            this.effector = effector;
            this.damage = damage;
            this.utility = utility;
        }

        /**
         * Sorts by utility, highest first, so getFirst after sorting returns the best option.
         */
        @Override
        public int compareTo(EMTarget o) {
            if (utility < o.utility) {
                return 1;
            } else if (utility > o.utility) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality, like compareTo, looks only at utility.
            if(obj instanceof EMTarget) {
                return ((EMTarget)obj).utility == utility;
            } else {
                return false;
            }
        }
    }

    /**
     * Internal class for mapping between threats and effects
     */
    private static final class Target implements Comparable<Target> {

        private final Threat threat;

        private final Effect effect;

        private final double damage;

        private final double utility;

        public Target(Threat participant, Effect effector, double damage, double utility) {
            this.threat = participant;
            this.effect = effector;
            this.damage = damage;
            this.utility = utility;
        }

        /**
         * Sorts by utility, highest first, so getFirst after sorting returns the best option.
         */
        @Override
        public int compareTo(Target o) {
            if (utility < o.utility) {
                return 1;
            } else if (utility > o.utility) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof Target) {
                return ((Target)obj).utility == utility;
            } else {
                return false;
            }
        }
    }

    /**
     * Internal class for mapping between threat effectors and expected damage
     */
    private static final class ThreatEffector {

        private final Effector effector;

        /**
         * Sum of the expected disable fractions that effectors have assigned to this enemy
         * effector during the current targeting pass.
         */
        private double expectedDamage = 0;

        /**
         * Built once per enemy effector per targeting pass, and handed to effector.setTarget when
         * this option wins.
         */
        private final EffectDisableEffector disableEffect;

        public ThreatEffector(Effector effector) {
            this.effector = effector;
            this.disableEffect = new EffectDisableEffector(effector);
        }
    }

    /**
     * Internal class for mapping between threats and expected damage
     */
    private static final class Threat {

        private final Participant participant;

        private final long threat;

        private final List<ThreatEffector> effectors = new LinkedList<>();

        /**
         * Sum of the expected damage fractions assigned to this participant by effectors earlier
         * in the same pass.
         */
        private double expectedDamage = 0;

        public Threat(Participant participant) {
            this.participant = participant;
            this.threat = participant.getTargettingThreatValue();
            for (Effector effector : participant.getEffectors()) {
                effectors.add(new ThreatEffector(effector));
            }
        }
    }

    /**
     * Set of deployments with their combined utility and cost
     */
    private static final class DeploymentSet implements Comparable<DeploymentSet > {

        private final List<Participant > deployments = new LinkedList<>();

        private int utility = 0;

        private int cost = 0;

        public DeploymentSet() {

        }

        public DeploymentSet(DeploymentSet deploymentSet) {
            this.deployments.addAll(deploymentSet.deployments);
            this.utility = deploymentSet.utility;
            this.cost = deploymentSet.cost;
        }

        public void add(Participant participant) {
            deployments.add(participant);
            for (Effector e : participant.getEffectors()) {
                this.utility  += e.getEmplacement().getUnits() * e.getEmplacement().getUnitSize();
            }
            this.cost += participant.getDeploymentCost();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DeploymentSet) {
                DeploymentSet other = (DeploymentSet)o;
                return this.deployments.equals(other.deployments);
            } else {
                return false;
            }
        }

        @Override
        public int compareTo(DeploymentSet o) {
            return Integer.compare(o.utility, this.utility);
        }
    }
}
