/*
 * Pairs a faction variable definition with a system constant to name one variable per definition
 * and system. equals and compareTo both look first at the definition and then at the system, with
 * ordering on the system's UID, which lets FactionSystemVariableSet keep these keys in a TreeMap.
 * toString joins the definition key and the system with a slash.
 */
package diaspora.faction.variable.system;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.game.RecoveryYellowPages;

/**
 * Immutable Faction system variable key.
 */
public class FactionSystemVariableKey implements Comparable<FactionSystemVariableKey> {

	/**
	 * Definition
	 */
	private final FactionVariableDefinition definition;
	
	/**
	 * System
	 */
	private final SystemConstant system;
	
	
	/**
	 * Constructor
	 */
	public FactionSystemVariableKey(FactionVariableDefinition definition, SystemConstant system) {
		this.definition = definition;
		this.system = system;
	}


	/**
	 * Get the system.
	 */
	public SystemTerm getSystem() {
		// Returns the stored SystemConstant widened to SystemTerm.
		return system;
	}


	/**
	 * Get the definition.
	 */
	public FactionVariableDefinition getDefinition() {
		return definition;
	}

	
	/**
	 * Recover the key.
	 */
	public void recover(RecoveryYellowPages recoveryYellowPages) {
		// Only the system is recovered; the definition is left as it is.
		if (system != null)
			system.recover(recoveryYellowPages);
	}

	
	/**
	 * Get a disconnected copy of the key.
	 */
	public FactionSystemVariableKey copy() {
		// Both fields are reused as they are, so the new key equals this one.
		return new FactionSystemVariableKey(definition, system);
	}
	
	
	/**
	 * equals
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FactionSystemVariableKey) {
			FactionSystemVariableKey key = (FactionSystemVariableKey) o;
			// Both fields of this key must be non-null here, since equals is called on them
			// directly.
			return definition.equals(key.definition) && system.equals(key.system);
		}
		return false;
	}

	
	/**
	 * compare / sort on definition, then system UID
	 */
	@Override
	public int compareTo(FactionSystemVariableKey o) {
		int r = definition.compareTo(o.definition);
		if (r != 0)
			return r;
		// Ties on definition are broken by system UID, so the TreeMap treats two keys as one entry
		// when their definitions compare equal and their systems' UIDs match.
		return system.getSystemUID().compareTo(o.system.getSystemUID());
	}

	
	/**
	 * toString
	 */
	public String toString() {
		return definition.getKey() + "/" + system;
	}

}
