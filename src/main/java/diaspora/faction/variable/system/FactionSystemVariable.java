/*
 * Holds one mutable constant term bound to an immutable key, and setTerm checks that the term's
 * class agrees with the TermType of the key's definition before storing it. recover passes a
 * RecoveryYellowPages first to the key and then to the term. copy builds a new variable on the
 * same key whose term is a copy passed back through setTerm, so copies go through the type check
 * again.
 */
package diaspora.faction.variable.system;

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
 * Mutable Faction system variable.
 */
public class FactionSystemVariable {
	
	/**
	 * Key.
	 */
	private final FactionSystemVariableKey key;
	
	/**
	 * term
	 */
	private ConstantTerm term;
	
	
	/**
	 * Constructor
	 */
	public FactionSystemVariable(FactionSystemVariableKey key) {
		// The key is kept as given, and setTerm later reads key.getDefinition(), so a variable
		// built with a null key fails with a NullPointerException on its first non-null term.
		this.key = key;
	}

	
	/**
	 * Get the key.
	 */
	public FactionSystemVariableKey getKey() {
		return key;
	}

	
	/**
	 * Set the term.
	 * 
	 * @throws IllegalArgumentException if the term class does not match the key definition type.
	 */
	public void setTerm(ConstantTerm term) {
		// A null term clears the value without any type check, so a variable of any definition
		// type can be emptied.
		if (term == null) {
			this.term = null;
			return;
		}
		// The expected class follows from the definition's type: a key whose definition type is
		// Number accepts only a NumberConstant, and passing a StringConstant throws with the key,
		// type and offending class in the message.
		TermType type = key.getDefinition().getType();
		switch(type) {
		case AsteroidBeltType:
			if (!(term instanceof AsteroidBeltTypeConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case Fleet:
			if (!(term instanceof FleetConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case FreightType:
			if (!(term instanceof FreightTypeConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case FreightTypeSet:
			if (!(term instanceof FreightTypeSetConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case Number:
			if (!(term instanceof NumberConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case Manifest:
			if (!(term instanceof ManifestConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case MiningResourceType:
			if (!(term instanceof MiningResourceTypeConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case Orbitable:
			if (!(term instanceof OrbitableConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case String:
			if (!(term instanceof StringConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		case System:
			if (!(term instanceof SystemConstant))
				throw new IllegalArgumentException(key + " ( " + type + "): Illegal term class " + term.getClass());
			break;
		}
		// Reached only when the check passes or the type has no case above; when an exception is
		// thrown the previous term stays in place.
		this.term = term;
	}

	
	/**
	 * Get the variable value.
	 */
	public ConstantTerm getTerm() {
		return term;
	}

	
	/**
	 * Recover the variable.
	 */
	public void recover(RecoveryYellowPages recoveryYellowPages) {
		// The key is recovered before the term, and a null term is skipped, so an empty variable
		// recovers only its key.
		key.recover(recoveryYellowPages);
		if (term != null)
			term.recover(recoveryYellowPages);
	}

	
	/**
	 * Get a disconnected copy of the system variable.
	 */
	public FactionSystemVariable copy() {
		// The copy shares this key object, while the term is copied and checked again through
		// setTerm; a null term leaves the copy empty.
		FactionSystemVariable fsv = new FactionSystemVariable(key);
		if (term != null)
			fsv.setTerm((ConstantTerm) term.copy());
		return fsv;
	}
	
}
