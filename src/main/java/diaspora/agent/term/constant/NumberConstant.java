/*
 * Holds a fixed, possibly null, Double as a number term; copying shares the same boxed value, and
 * toString renders it compactly.
 */
package diaspora.agent.term.constant;

import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;

/**
 * Constant number.
 */
public class NumberConstant extends ConstantTerm<Double> implements NumberTerm {

    public NumberConstant() {
        super(null);
    }

    public NumberConstant(final Double value) {
        super(value);
    }

    @Override
    public Term copy() {
        return new NumberConstant(getValue());
    }

    /**
     * Whole numbers show without a fraction, so 10.0 shows as "10" and 2.5 as "2.5".
     */
    @Override
    public String toString() {
        final Double value = getValue();
        if (value == null) {
            return "?";
        }
        // Infinities fail the magnitude bound and NaN fails the equality, so both fall through to
        // Double.toString; -3.0 prints as "-3" and 1e20 as "1.0E20".
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString(value.longValue());
        }
        return value.toString();
    }
}
