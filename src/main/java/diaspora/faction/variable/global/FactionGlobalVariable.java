/*
 * Holds one faction-wide variable: a fixed key plus a changeable constant term whose class must
 * match the term type declared by the key's definition. setTerm enforces that match. copy builds a
 * separate holder by cloning the term and passing it back through setTerm. recover hands the
 * recovery lookup to both key and term.
 */
package diaspora.faction.variable.global;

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

public class FactionGlobalVariable {

    /**
     * Fixed for the holder's life; its definition supplies the TermType that setTerm checks
     * against.
     */
    private final FactionGlobalVariableKey key;

    /**
     * Null until set, and null again after setTerm(null); getTerm, recover and copy all allow for
     * that.
     */
    private ConstantTerm term;

    public FactionGlobalVariable(FactionGlobalVariableKey key) {
        this.key = key;
    }

    public FactionGlobalVariableKey getKey() {
        return key;
    }

    /**
     * Null clears the value without any type check. Any other term must be an instance of the
     * constant class paired with the definition's type, or an IllegalArgumentException is thrown
     * and the previous term stays in place. For example, a key typed Number accepts a
     * NumberConstant but rejects a StringConstant.
     */
    public void setTerm(ConstantTerm term) {
        
        if (term == null) {
            this.term = null;
            return;
        }

        TermType type = this.key.getDefinition().getType();

        switch (type) {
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

        // Types with no case here get no class check, so any ConstantTerm is stored.
        default:
            break;
        }
        
        this.term = term;
    }

    public ConstantTerm getTerm() {
        return term;
    }

    /**
     * Recovers the key first, then the term, which is skipped when unset.
     */
    public void recover(RecoveryYellowPages ryp) {
        this.key.recover(ryp);
        if (this.term != null)
            this.term.recover(ryp);
    }

    /**
     * The key is shared rather than copied. The term is cloned and set through setTerm, so the
     * copy passes the same type check, and an unset term stays unset.
     */
    public FactionGlobalVariable copy() {
        FactionGlobalVariable copy = new FactionGlobalVariable(this.key);
        if (this.term != null)
            copy.setTerm((ConstantTerm) this.term.copy());
        return copy;
    }
}
