package diaspora.agent.term.constant;

import diaspora.agent.term.StringTerm;
import diaspora.agent.term.Term;

/**
 * Constant string, such as the name of a behaviour.
 */
public class StringConstant extends ConstantTerm<String> implements StringTerm {

    /**
     * No value; shows as "?".
     */
    public StringConstant() {
        super(null);
    }

    public StringConstant(final String value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new StringConstant(getValue());
    }

    /**
     * Quoted, so "Engage" reads as a string beside the names of terms.
     */
    @Override
    public String toString() {
        // A null value shows as a bare "?", so it is not mistaken for the string "?", which shows
        // quoted.
        return getValue() == null ? "?" : "\"" + getValue() + "\"";
    }
}
