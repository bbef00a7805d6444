package diaspora.agent.belief;

import diaspora.agent.Agent;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.StringConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.game.RecoveryYellowPages;

/**
 * A keyed, typed belief variable that an agent uses to make decisions.
 * 
 */
public class Belief {

	/**
	 * The key for this belief variable.
	 */
	private final String key;

	/**
	 * The type of this belief variable.
	 */
	private final TermType type;

	/**
	 * The current value of this belief variable.
	 */
	private ConstantTerm term;

	/**
	 * Create a new belief variable with no value.
	 * 
	 * @param key the key for this variable
	 * @param type the type of this variable
	 */
	public Belief( String key, TermType type ) {
		this.key = key;
		this.type = type;
	}

	/**
	 * Get the key associated with this belief variable.
	 * 
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Get the type of this belief variable.
	 * 
	 * @return the type
	 */
	public TermType getType() {
		return type;
	}

	/**
	 * Set the current value of this belief variable. A null term clears the
	 * value.
	 * 
	 * @param term the term
	 * @throws IllegalArgumentException if term is not of an acceptable class for
	 * this type
	 */
	public void setTerm( ConstantTerm term ) {
		// Null is accepted for every type and clears the value without any class check.
		if ( term == null ) {
			this.term = null;
			return;
		}
		// The type decides which constant class is accepted; a type with no case here accepts any
		// term, so adding a TermType value needs a matching case to keep the check.
		switch ( this.type ) {
			case AsteroidBeltType:
				if ( !(term instanceof AsteroidBeltTypeConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case Fleet:
				if ( !(term instanceof FleetConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case FreightType:
				if ( !(term instanceof FreightTypeConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case FreightTypeSet:
				if ( !(term instanceof FreightTypeSetConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case Number:
				if ( !(term instanceof NumberConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case Manifest:
				if ( !(term instanceof ManifestConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case MiningResourceType:
				if ( !(term instanceof MiningResourceTypeConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case Orbitable:
				if ( !(term instanceof OrbitableConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case String:
				if ( !(term instanceof StringConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			case System:
				if ( !(term instanceof SystemConstant) ) {
					throw new IllegalArgumentException( key + " ( " + type + "): Illegal term class " + term.getClass() );
				}
				break;
			default:
				break;
		}
		// Only reached once the class check has passed, so a rejected term leaves the previous
		// value in place.
		this.term = term;
	}

	/**
	 * Get the current value of this belief variable.
	 * 
	 * @return the term
	 */
	public ConstantTerm getTerm() {
		return term;
	}

	/**
	 * Initialize the current value for an agent.
	 * 
	 * @param agent the agent
	 */
	public void init( Agent agent ) {
		// A belief with no value has nothing to initialize, so this is a no-op.
		if ( term != null ) {
			term.init( agent );
		}
	}

	/**
	 * Recover state from yellow pages.
	 * 
	 * @param pages the yellow pages
	 */
	public void recover( RecoveryYellowPages pages ) {
		// A belief with no value has nothing to recover, so this is a no-op.
		if ( term != null ) {
			term.recover( pages );
		}
	}

	/**
	 * Make a copy of this belief variable with a copy of its current value.
	 * 
	 * @return the copy
	 */
	public Belief copy() {
		// The copy goes through setTerm, so the copied term is checked against the type again.
		Belief belief = new Belief( key, type );
		if ( term != null ) {
			// The term is copied as well, so changes to the copy's value do not reach this belief.
			belief.setTerm( (ConstantTerm) term.copy() );
		}
		return belief;
	}

}
