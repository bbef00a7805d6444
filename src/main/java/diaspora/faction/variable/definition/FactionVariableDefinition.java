/*
 * Names a faction variable by its key and gives it a TermType.
 */
package diaspora.faction.variable.definition;

import diaspora.agent.term.TermType;

public class FactionVariableDefinition implements Comparable<FactionVariableDefinition> {

	private final String key;
	private final TermType type;

	public FactionVariableDefinition(String key, TermType type) {
		super();
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public TermType getType() {
		return type;
	}

	/**
	 * Equality needs both key and type to match, but compareTo looks at the key alone. So two
	 * definitions with the same key and different types compare as 0 yet are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FactionVariableDefinition) {
			FactionVariableDefinition other = (FactionVariableDefinition) obj;
			return key.equals(other.key) && type == other.type;
		}
		return false;
	}

	@Override
	public int compareTo(FactionVariableDefinition other) {
		return this.key.compareTo(other.key);
	}

	@Override
	public String toString() {
		return key + " (" + type + ")";
	}
}
