/*
 * Follows one weapon emplacement of a participant through an engagement: its targeting state,
 * target, effect, ammunition multiplier and EPM level. setTarget chooses a target,
 * commitTargetting turns Tracking into Locked, and effect fires only while getState reports
 * Locked, storing the outcome through setLastResult. EM hits drain the EPM fraction and can
 * disable the effector; decEPMDamage recharges it and brings it back to Idle. getState lets the
 * participant's deployment and ammunition override the stored state.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;
import diaspora.renderer.EffectorResultString;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongProgress;

public class Effector implements Comparable<Effector> {
	private final Participant participant;
	private final HardpointModel hardpoint;
	private final Emplacement emplacement;

	private EffectorState state = EffectorState.Idle;

	private EffectorResult lastResult = EffectorResult.None;
	private String resultDescription = null;
	
	private Participant target;
	private Effect effect;
	
	/**
	 * Fraction of EPM capacity left, kept between 0 and 1.
	 */
	private double epmRemaining = 1.0;
	private boolean recoveringDisabled = false;
	
	/**
	 * Set from checkAmmunition at construction and from acquireAmmunition on each shot; zero or
	 * less makes getState report Depleted.
	 */
	private double ammoImpactMultiplier = 0;

	public Effector(Participant participant, HardpointModel hardpoint, Emplacement emplacement) {
		this.participant = participant;
		this.hardpoint = hardpoint;
		this.emplacement = emplacement;
		this.ammoImpactMultiplier = emplacement.checkAmmunition(participant.getMember());
	}

	private double getEffectorEPMStrength() {
		// The hardpoint adds the square of a tenth of its volume: volume 20 adds 4.
		return participant.getMember().getEPMStrength() + Math.pow(((double)hardpoint.getVolume()) / 10, 2);
	}

	private double getDesiredEffectorEPMStrength() {
		return participant.getMember().getDesiredEPMStrength() + Math.pow(((double)hardpoint.getVolume()) / 10, 2);
	}

	public void incEPMDamage(long damage) {
		double epmStrength = getEffectorEPMStrength() * 100;
		if (epmStrength <= 0) {
			this.epmRemaining = 0;
		} else {
			// Capacity is strength times 100, so with strength 5 a hit of 100 removes 0.2.
			this.epmRemaining = Math.max(0, epmRemaining - ((double)damage / epmStrength));
		}
	}
	
	public void decEPMDamage(double epmRecharge) {
		if (epmRemaining < 1) {
			double epmStrength = getEffectorEPMStrength() * 100;
			if (epmStrength <= 0) {
				this.epmRemaining = 0;
			} else {
				// Recharge counts ten-fold: strength 5 and recharge 25 restore 250 / 500 = 0.5.
				this.epmRemaining = Math.min(1, epmRemaining + ((epmRecharge * 10) / epmStrength));
			}
			// On a disabled effector, a first call that leaves some EPM only sets the flag; the next
			// one resets the state to Idle. receiveEMHit clears the flag when it disables.
			if (epmRemaining > 0 && state == EffectorState.Disabled) {
				if (recoveringDisabled) {
					state = EffectorState.Idle;
					recoveringDisabled = false;
				} else {
					recoveringDisabled = true;
				}
			}
		}
	}

	public LongFieldProgress getEPM() {
		// Scaled by 10000 to keep precision in a long. The maximum uses the larger of current and
		// desired strength, so the bar shows a shortfall when current strength is lower.
		long maxEpm = (long)(Math.max(
			getEffectorEPMStrength(),
			getDesiredEffectorEPMStrength()) * 10000
		);
		long epm = (long)((long)(getEffectorEPMStrength() * 10000) * epmRemaining);
		return new LongFieldProgress(
				epm,
				maxEpm,
				(epm / 10000));
	}

	public long getRemainingEPMCapacity() {
		return (long)(getEffectorEPMStrength() * 100 * epmRemaining);
	}

	public Participant getParticipant() {
		return participant;
	}

	public HardpointModel getHardpoint() {
		return hardpoint;
	}

	public Emplacement getEmplacement() {
		return emplacement;
	}

	public void setState(EffectorState state) {
		this.state = state;
	}
	
	public void setTarget(Participant target, Effect effect) {
		if (!isHardpointOperative()) {
			this.target = null;
			this.effect = null;
			this.state = EffectorState.Disabled;
		} else if (target == null) {
			this.target = null;
			this.effect = null;
			this.state = EffectorState.Idle;
		} else if (target == this.target) {
			this.effect = effect;
		} else {
			this.target = target;
			this.effect = effect;
			this.state = EffectorState.Tracking;
			// Declare hostile
			this.participant.getMember().getFleet().getFaction().setHostileTowards(target.getMember().getFleet().getFaction());
		}
	}
	
	public double getAmmunitionImpactMultipler() {
		return emplacement.checkAmmunition(participant.getMember());
	}
	
	private boolean isHardpointOperative() {
		// Only an Active or Repairing hardpoint that is not disabled may target or fire.
		switch (hardpoint.getStatus()) {
		case Active:
		case Repairing:
			return !hardpoint.isDisabled();
		default:
			return false;
		}
	}

	/**
	 * @return is locked on & ready to fire
	 */
	public boolean effect() {
		if (isHardpointOperative()) {
			switch (getState()) {
			case Locked:
				if (target != null && effect != null) {
					// ammunition
					ammoImpactMultiplier = emplacement.acquireAmmunition(participant.getMember());
					// effect
					if (ammoImpactMultiplier > 0) {
						effect.effect(participant, this, target, ammoImpactMultiplier);
					}
				}
				return true;
			default:
				// Clears the previous result so that an effector which is not locked shows None
				// instead of an old outcome.
				setLastResult(EffectorResult.None, null);
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void commitTargetting() {
		if (!isHardpointOperative()) {
			this.state = EffectorState.Disabled;
			this.target = null;
		}
		// Runs after the operative check, so a destroyed target wins when both apply.
		if (target != null && target.getDeployment() == DeploymentArea.Destroyed) {
			this.state = EffectorState.Destroyed;
			this.target = null;
		}
		
		switch (getState()) {
		case Disabled:
			target = null;
			break;
		case Tracking:
			// injured targets count as "locked" - only blowing them up loses the
			// lock.
			state = EffectorState.Locked;
			break;
		}
	}
	
	public EffectorState getState() {
		// Deployment comes first; the stored state is shown only for Forward participants that
		// still have ammunition.
		switch (participant.getDeployment()) {
		case Forward:
			if (ammoImpactMultiplier <= 0) {
				return EffectorState.Depleted;
			} else {
				return state;
			}
		case Disabled:
			return EffectorState.Disabled;
		case Destroyed:
			return EffectorState.Destroyed;
		default:
			return EffectorState.Undeployed;
		}
	}
	
	public Participant getTarget() {
		return target;
	}
	
	public Effect getEffect() {
		return effect;
	}

	public EffectorResultString getResultString() {
		if (resultDescription == null) {
			return new EffectorResultString(lastResult.toString(), "", lastResult);
		} else {
			return new EffectorResultString(lastResult.toString(), String.format("[%s]", resultDescription), lastResult);
		}
	}
	
	@Override
	public int compareTo(Effector other) {
		return this.emplacement.compareTo(other.emplacement);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Effector) {
			return ((Effector)obj).emplacement.equals(this.emplacement);
		} else {
			return false;
		}
	}
	
	// --- API used by effects ---

	public void setLastResult(EffectorResult result, String resultDescription) {
		this.lastResult = result;
		this.resultDescription = resultDescription;
	}
	
	public String toString() {
		return emplacement.toString();
	}

	/**
	 * Apply EM Hit to this effector
	 * @param damage Unadjusted damage
	 * @param strength Adjusted strength
	 */
	public void receiveEMHit(long damage, double strength) {
		if (participant.getMember().isDestroyed()) {
			// ignore EM hits on destroyed targets
			return;
		}
		// EPM
		if (damage > 0) {
			double resistance = participant.getMember().getEPMResistanceMultiplier();
			// Higher strength lowers the multiplier. Resistance 2 against strength 1 gives 2, so
			// damage 100 costs 50 EPM while the field absorbs twice its strength.
			double multiplier = resistance / strength;
			// Read before incEPMDamage, so absorption uses the field as it stood before this hit.
			long absorbed = (long)(this.getEPM().getFieldStrength() * multiplier);
			incEPMDamage((long)(damage / multiplier));
			damage -= absorbed;
		}
		if (damage > 0) {
			// disable if damaged
			if (epmRemaining < 0.25) {
				state = EffectorState.Disabled;
				recoveringDisabled = false;
			}
		}
	}

	public long getThreatValue() {
		switch (participant.getDeployment()) {
		case Disabled:
		case Destroyed:
			return 0;
		default:
			switch (state) {
			case Destroyed:
				return 0;
			default:
				// Adding 1 keeps a zero-impact emplacement counted as a threat.
				return 1 + emplacement.getBaseImpact();
			}
		}
	}

	public LongProgress getIntegrity() {
		return hardpoint.getIntegrity();
	}
}
