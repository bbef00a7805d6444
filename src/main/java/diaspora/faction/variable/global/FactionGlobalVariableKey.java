/*
 * Identifies a faction global variable by its definition alone: equality, ordering and the printed
 * name all delegate to that definition, so two keys built from equal definitions act as the same
 * map entry.
 */
package diaspora.faction.variable.global;

import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.game.RecoveryYellowPages;

public class FactionGlobalVariableKey implements Comparable<FactionGlobalVariableKey> {

    private final FactionVariableDefinition definition;

    public FactionGlobalVariableKey(FactionVariableDefinition definition) {
        this.definition = definition;
    }

    public FactionVariableDefinition getDefinition() {
        return definition;
    }

    public void recover(RecoveryYellowPages ryp) {
    }

    /**
     * Wraps the same definition object in a new key, so the copy equals this one and compares as
     * equal to it.
     */
    public FactionGlobalVariableKey copy() {
        return new FactionGlobalVariableKey(this.definition);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FactionGlobalVariableKey) {
            FactionGlobalVariableKey other = (FactionGlobalVariableKey) o;
            return this.definition.equals(other.definition);
        }
        return false;
    }

    @Override
    public int compareTo(FactionGlobalVariableKey o) {
        return this.definition.compareTo(o.definition);
    }

    /**
     * Prints the definition's key string, which also appears in setTerm's error messages.
     */
    @Override
    public String toString() {
        return this.definition.getKey();
    }
}
