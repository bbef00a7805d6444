/*
 * Wraps a fleet member for one engagement, tracking its deflector and armour as fractions of full
 * strength, its deployment area, and the weapon effectors built from its active hardpoints.
 * Incoming impacts go through receiveHit, which spends exposure on the deflector, then the armour
 * (skipped for dissociator hits), then the hull. getExpectedDamage runs the same layering without
 * changing any state. checkIntegrity reads and clears the hull-hit flag that receiveHit sets, so a
 * turn's hits must land before it is called. Threat values and compareTo use the deployment area
 * and hull class to rank participants.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.Skill;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.LinkedList;
import java.util.List;

public class Participant implements Comparable<Participant> {
	private final FleetMember member;
	private DeploymentArea deployment;
	private List<Effector> effectors;
	/**
	 * Fraction of the deflector still charged, from 0 (down) to 1 (full); the absolute capacity is
	 * this fraction times the member's field strength times 100.
	 */
	private double deflectorRemaining;
	/**
	 * Fraction of armour remaining, from 0 to 1, scaled the same way as the deflector.
	 */
	private double armourRemaining;
	private boolean hasMirrorField;
	private boolean hasAblativeArmour;
	/**
	 * Set by every hull strike and cleared by checkIntegrity, so the soul integrity check runs at
	 * most once for each turn in which the hull was hit.
	 */
	private boolean hullDamageTakenThisTurn;
	/**
	 * Fixed at construction from the member's faction.
	 */
	private final boolean playerParticipant;

	public Participant(FleetMember member) {
		effectors = new LinkedList<Effector>();
		hullDamageTakenThisTurn = false;
		deflectorRemaining = 1d; // fully charged
		armourRemaining = 1d; // 100% armour
		hasMirrorField = false;
		this.member = member;
		deployment = DeploymentArea.Rear;
		playerParticipant = member.getFleet().getFaction().isPlayerFaction();
		// Only active hardpoints whose emplacement is one of the four weapon types become
		// effectors; all other emplacement types are ignored here.
		for (HardpointModel hardpoint : member.getHardpoints()) {
			if (hardpoint.isActive()) {
				Emplacement emplacement = hardpoint.getEmplacement();
				if (emplacement != null) {
					switch (emplacement.getType()) {
					case NovaEmission:
					case AntiMatter:
					case PhysicalDissociator:
					case ElectroMagnetic:
						effectors.add(new Effector(this, hardpoint, emplacement));
						break;
					default:
						break;
					}
				}
			}
		}
		// Read only here, so these two flags keep their construction-time values for the whole
		// engagement.
		hasMirrorField = member.generateMirrorField();
		hasAblativeArmour = member.installAblativeArmour();
	}

	public FleetMember getMember() { return member; }
	public List<Effector> getEffectors() { return effectors; }
	public DeploymentArea getDeployment() { return deployment; }
	public void setDeployment(DeploymentArea deployment) { this.deployment = deployment; }

	public Designation getDesignation() { return member.getDesignation(); }
	public String getName() { return member.getName(); }
	public String getType() { return member.getType(); }
	public String getTypeClass() { return member.getTypeClass(); }
	public long getVolume() { return member.getVolume(); }
	
	/**
	 * Hull class serves as the deployment cost and as the first key in compareTo.
	 */
	public int getDeploymentCost() {
		return member.getHullClass();
	}

	/**
	 * Damage is scaled against field strength times 100: strength 5 and damage 100 lower the
	 * fraction by 100/500 = 0.2. A zero-strength field drops straight to 0, and a field already at
	 * 0 is left there.
	 */
	public void incDeflectorDamage(long damage) {
		if (this.deflectorRemaining > 0d) {
			double deflectorFieldStrength = member.getDeflectorFieldStrength() * 100d;
			if (deflectorFieldStrength <= 0d) {
				this.deflectorRemaining = 0d;
			} else {
				this.deflectorRemaining = Math.max(0d, this.deflectorRemaining - (((double) damage) / deflectorFieldStrength));				
			}
		}
	}
	
	/**
	 * Repair is multiplied by 100 before scaling, so repair 2 on strength 5 adds 200/500 = 0.4,
	 * capped at 1. A member with no field strength is forced to 0 instead.
	 */
	public void decDeflectorDamage(double repair) {
		if (deflectorRemaining < 1d) {
			double deflectorFieldStrength = member.getDeflectorFieldStrength() * 100d;
			if (deflectorFieldStrength <= 0d) {
				this.deflectorRemaining = 0d;
			} else {
				this.deflectorRemaining = Math.min(1d, this.deflectorRemaining + ((100d * repair) / deflectorFieldStrength));				
			}
		}
	}
	
	/**
	 * Uses the same scaling as the deflector but has no early exit, so armour already at 0 stays
	 * clamped there.
	 */
	public void incArmourDamage(long damage) {
		double armourStrength = member.getArmourStrength() * 100d;
		if (armourStrength <= 0d) {
			this.armourRemaining = 0d;
		} else {
			this.armourRemaining = Math.max(0d, this.armourRemaining - (((double) damage) / armourStrength));				
		}
	}

	/**
	 * Values are scaled by 10000 so fractions survive as longs, and the maximum uses the larger of
	 * current and desired strength. Example: strength 5, desired 6 and remaining 0.5 give max
	 * 60000, value 25000, and a truncated field strength of 25000/10000 = 2.
	 */
	public LongFieldProgress getDeflector() {
		long max = (long) (Math.max(member.getDeflectorFieldStrength(), member.getDesiredDeflectorFieldStrength()) * 10000d);
		long value = (long) ((long) (member.getDeflectorFieldStrength() * 10000d) * deflectorRemaining);
		return new LongFieldProgress(value, max, value / 10000L);
	}
	
	public long getRemainingDeflectorCapacity() {
		return (long) ((member.getDeflectorFieldStrength() * 100d) * deflectorRemaining);
	}
	
	public long getRemainingArmourCapacity() {
		return (long) ((member.getArmourStrength() * 100d) * armourRemaining);
	}

	/**
	 * Hull integrity is the member's volume minus its accumulated damage, out of its volume.
	 */
	public LongProgress getIntegrity() {
		return new LongProgress(member.getVolume() - member.getDamage(), member.getVolume());
	}

	public LongFieldProgress getArmour() {
		long max = (long) (Math.max(member.getArmourStrength(), member.getDesiredArmourStrength()) * 10000d);
		long value = (long) ((long) (member.getArmourStrength() * 10000d) * armourRemaining);
		return new LongFieldProgress(value, max, value / 10000L);
	}

	public double getNovaYieldMultiplier() {
		return member.getNovaYieldMultiplier();
	}

	public double getAntiMatterYieldMultiplier() {
		return member.getAntiMatterYieldMultiplier();
	}

	public double getDissociatorYieldMultiplier() {
		return member.getDissociatorYieldMultiplier();
	}

	public double getEMYieldMultiplier() {
		return member.getEMYieldMultiplier();
	}

	public int getTargettingBonus() {
		return member.getTargettingBonus();
	}

	public int getEvasionBonus() {
		return member.getEvasionBonus();
	}

	/**
	 * A mirror field doubles deflector resistance against nova hits only.
	 */
	private double getDeflectorResistanceMultiplier(EmplacementType emplacementType) {
		double resistance = member.getDeflectorResistanceMultiplier(emplacementType);
		switch (emplacementType) {
		case NovaEmission:
			if (hasMirrorField) {
				resistance *= 2d;
			}
			break;
		default:
			break;
		}
		return resistance;
	}

	/**
	 * Ablative armour doubles armour resistance against antimatter hits only.
	 */
	private double getArmourResistanceMultiplier(EmplacementType emplacementType) {
		double resistance = member.getArmourResistanceMultiplier(emplacementType);
		switch (emplacementType) {
		case AntiMatter:
			if (hasAblativeArmour) {
				resistance *= 2d;
			}
			break;
		default:
			break;
		}
		return resistance;
	}

	/**
	 * Follows the same steps as receiveHit but adds up the damage each layer would record instead
	 * of applying it. At each layer, resistance is the layer's multiplier divided by the impact's
	 * penetration multiplier. The layer records exposure divided by resistance, and exposure then
	 * falls by field strength times resistance. Example: exposure 1000, resistance 2 and deflector
	 * strength 100 record 500 and leave 800 for the next layer.
	 */
	public long getExpectedDamage(EffectorImpact impact) {
		long damage = 0L;
		if (impact.getType() == EmplacementType.PhysicalDissociator) {
			// dissociator damage goes through deflector straight to hull, bypassing armour
			long remainingExposure = impact.getEffectiveImpact();
			if (remainingExposure > 0L) {
				// deflector can resist
				double resistance = getDeflectorResistanceMultiplier(impact.getType()) / impact.getDeflectorPenetrationMultiplier();
				// The block is sized from the deflector's field strength.
				long deflectorBlock = (long) (getDeflector().getFieldStrength() * resistance);
				damage += (long) (((double) remainingExposure) / resistance);
				// Only the blocked amount is subtracted, not the recorded damage, so whatever
				// exceeds the block passes on to the next layer.
				remainingExposure -= deflectorBlock;
			}
			if (remainingExposure > 0L) {
				// hull attenuates
				double resistance = member.getHullResistanceMultiplier(impact.getType()) / impact.getHullPenetrationMultiplier();
				damage += (long) (((double) remainingExposure) / resistance);
			}
		} else {
			// all other damage goes through deflector, then armour, then hull
			long remainingExposure = impact.getEffectiveImpact();
			if (remainingExposure > 0L) {
				// deflector can resist
				double resistance = getDeflectorResistanceMultiplier(impact.getType()) / impact.getDeflectorPenetrationMultiplier();
				long deflectorBlock = (long) (getDeflector().getFieldStrength() * resistance);
				damage += (long) (((double) remainingExposure) / resistance);
				remainingExposure -= deflectorBlock;
			}
			if (remainingExposure > 0L) {
				// target armour attenuates
				double resistance = getArmourResistanceMultiplier(impact.getType()) / impact.getArmourPenetrationMultiplier();
				long armourBlock = (long) (getArmour().getFieldStrength() * resistance);
				damage += (long) (((double) remainingExposure) / resistance);
				remainingExposure -= armourBlock;
			}
			if (remainingExposure > 0L) {
				// target attenuates
				double resistance = member.getHullResistanceMultiplier(impact.getType()) / impact.getHullPenetrationMultiplier();
				damage += (long) (((double) remainingExposure) / resistance);
			}
		}
		return damage;
	}

	/**
	 * Total damage the participant can still absorb: remaining deflector and armour capacity plus
	 * the hull volume not yet lost.
	 */
	public long getDamageCapacity() {
		return getRemainingDeflectorCapacity() + getRemainingArmourCapacity() + member.getVolume() - member.getDamage();
	}

	/**
	 * Hits on a destroyed member are ignored. Each layer takes exposure divided by resistance as
	 * damage, then exposure falls by that layer's field strength times resistance. Only exposure
	 * that is still positive reaches the next layer, so a strong deflector can stop a hit before
	 * it reaches the armour or hull.
	 */
	public void receiveHit(EffectorImpact impact) {
		if (member.isDestroyed()) { return; }
		if (impact.getType() == EmplacementType.PhysicalDissociator) {
			// dissociator damage goes through deflector straight to hull, bypassing armour
			long remainingExposure = impact.getEffectiveImpact();
			if (remainingExposure > 0L) {
				// deflector can resist
				double resistance = getDeflectorResistanceMultiplier(impact.getType()) / impact.getDeflectorPenetrationMultiplier();
				long deflectorBlock = (long) (getDeflector().getFieldStrength() * resistance);
				// The block was sized on the line above, before this damage lands, so the hit's
				// own drain does not shrink its block.
				incDeflectorDamage((long) (((double) remainingExposure) / resistance));
				remainingExposure -= deflectorBlock;
			}
			if (remainingExposure > 0L) {
				// hull attenuates
				double resistance = member.getHullResistanceMultiplier(impact.getType()) / impact.getHullPenetrationMultiplier();
				receiveHullStrike((long) (((double) remainingExposure) / resistance));
			}
		} else {
			// all other damage goes through deflector, then armour, then hull
			long remainingExposure = impact.getEffectiveImpact();
			if (remainingExposure > 0L) {
				// deflector can resist
				double resistance = getDeflectorResistanceMultiplier(impact.getType()) / impact.getDeflectorPenetrationMultiplier();
				long deflectorBlock = (long) (getDeflector().getFieldStrength() * resistance);
				incDeflectorDamage((long) (((double) remainingExposure) / resistance));
				remainingExposure -= deflectorBlock;
			}
			if (remainingExposure > 0L) {
				// target armour attenuates
				double resistance = getArmourResistanceMultiplier(impact.getType()) / impact.getArmourPenetrationMultiplier();
				long armourBlock = (long) (getArmour().getFieldStrength() * resistance);
				incArmourDamage((long) (((double) remainingExposure) / resistance));
				remainingExposure -= armourBlock;
			}
			if (remainingExposure > 0L) {
				// target attenuates
				double resistance = member.getHullResistanceMultiplier(impact.getType()) / impact.getHullPenetrationMultiplier();
				receiveHullStrike((long) (((double) remainingExposure) / resistance));
			}
		}
	}
	
	/**
	 * Every hull strike sets the per-turn flag read by checkIntegrity, even one that rounds down
	 * to zero damage.
	 */
	private void receiveHullStrike(long remainingExposure) {
		member.receiveDamage(remainingExposure);
		hullDamageTakenThisTurn = true;
	}

	/**
	 * Destruction is checked before the soul check, and a failed soul check moves the participant
	 * to Disabled. The hull-hit flag is cleared only while the member is not destroyed.
	 */
	public void checkIntegrity() {
		if (member.isDestroyed()) {
			setDeployment(DeploymentArea.Destroyed);
		} else if (hullDamageTakenThisTurn) {
			if (!member.checkSoulIntegrity()) {
				setDeployment(DeploymentArea.Disabled);
			}
			hullDamageTakenThisTurn = false;
		}
		// Only Forward participants recover, so one just moved to Disabled or Destroyed above does
		// not.
		if (deployment == DeploymentArea.Forward) {
			// A fully drained deflector is not recharged here.
			if (this.deflectorRemaining > 0d) {
				// recharge deflector
				decDeflectorDamage(member.getDeflectorStabiliserBoost());
			}
			// recover effector EPM damage
			for (Effector effector : this.effectors) {
				effector.decEPMDamage(member.getEPMAgencyBoost());
			}
		}
	}

	/**
	 * Threat is scaled by the surviving hull fraction, plus 1. For example, damage 25 of volume
	 * 100 with threat 40 gives 1 + 0.75*40 = 31. Zero volume returns 0 instead of dividing by
	 * zero.
	 */
	public long getAdjustedThreatValue() {
		switch (deployment) {
		case Disabled:
		case Destroyed:
			return 0L;
		default:
			if (member.getVolume() == 0L) { return 0L; }
			return (long) (1d + ((1d - (((double) member.getDamage()) / member.getVolume())) * member.getThreatValue()));
		}
	}

	/**
	 * Disabled members stay targetable at their base threat, while active ones add 1, so an active
	 * target outranks a disabled one of equal threat.
	 */
	public long getTargettingThreatValue() {
		switch (deployment) {
		case Destroyed:
			return 0L;
		case Disabled:
			return member.getThreatValue();
		default:
			return 1L + member.getThreatValue();
		}
	}

	/**
	 * Counts only members that can still fight.
	 */
	public long getActiveThreatValue() {
		switch (deployment) {
		case Disabled:
		case Destroyed:
			return 0L;
		default:
			return 1L + member.getThreatValue();
		}
	}

	/**
	 * Orders by hull class, then targeting threat, then type class, type and name.
	 */
	@Override
	public int compareTo(Participant p2) {
		int c;
		c = Integer.compare(getDeploymentCost(), p2.getDeploymentCost());
		if (c != 0) { return c; }
		c = Long.compare(getTargettingThreatValue(), p2.getTargettingThreatValue());
		if (c != 0) { return c; }
		c = getTypeClass().compareTo(p2.getTypeClass());
		if (c != 0) { return c; }
		c = getType().compareTo(p2.getType());
		if (c != 0) { return c; }
		return getName().compareTo(p2.getName());
	}

	/**
	 * Compares hull class, type class, type and name; deployment, damage and threat play no part.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o instanceof Participant) {
			Participant p2 = (Participant) o;
			return (getDeploymentCost() == p2.getDeploymentCost())
				&& (getTypeClass().equals(p2.getTypeClass()))
				&& (getType().equals(p2.getType()))
				&& (getName().equals(p2.getName()));
		} else {
			return false;
		}
	}

	public boolean isPlayerParticipant() {
		return playerParticipant;
	}

	/**
	 * Adds each effector's expected yield: base impact times the matching yield multiplier,
	 * truncated to a long, then scaled by the mastery percentage for the governing skill. Nova and
	 * antimatter use Barrage, and EM emplacements feed mitigation instead of damage. Example: base
	 * 50, multiplier 1.5 and mastery 40 add 75*40/100 = 30.
	 */
	public void addAutoEngagementEffectors(AutoEngagementEffectors effectors) {
		SkillModel skillModel = getMember().getSkillModel();
		AttributeModel attributeModel = getMember().getAttributeModel();
		// Mastery level is treated as a percentage.
		double expChance;
		for (Effector effector : this.effectors) {
			Emplacement emplacement = effector.getEmplacement();
			if (emplacement != null) {
				switch (emplacement.getType()) {
				case NovaEmission:
					expChance = skillModel.getMasteryLevel(Skill.Barrage,
							attributeModel);
					effectors.addDamage((long) (emplacement
							.getBaseImpact() * getNovaYieldMultiplier())
							* expChance / 100d);
					break;
				case AntiMatter:
					expChance = skillModel.getMasteryLevel(Skill.Barrage,
							attributeModel);
					effectors.addDamage((long) (emplacement
							.getBaseImpact() * getAntiMatterYieldMultiplier())
							* expChance / 100d);
					break;
				case PhysicalDissociator:
					expChance = skillModel.getMasteryLevel(Skill.PD,
							attributeModel);
					effectors.addDamage((long) (emplacement
							.getBaseImpact() * getDissociatorYieldMultiplier())
							* expChance / 100d);
					break;
				case ElectroMagnetic:
					expChance = skillModel.getMasteryLevel(Skill.EM,
							attributeModel);
					effectors.addMitigation(emplacement.getBaseImpact()
							* expChance / 100d);
					break;
				default:
					break;
				}
			}
		}
		
	}

}
