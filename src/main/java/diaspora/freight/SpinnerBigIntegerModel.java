/*
 * Spinner model over arbitrary-size BigInteger values, shaped like Swing's SpinnerNumberModel. A
 * null minimum or maximum means no bound on that side. Each setter notifies listeners only when
 * the stored value actually changes.
 */
package diaspora.freight;

import java.math.BigInteger;

import javax.swing.AbstractSpinnerModel;

public class SpinnerBigIntegerModel
extends AbstractSpinnerModel {
    private BigInteger stepSize;
    private BigInteger value;
    private BigInteger minimum;
    private BigInteger maximum;

    public SpinnerBigIntegerModel (
                                   BigInteger value, 
                                   BigInteger minimum, 
                                   BigInteger maximum, 
                                   BigInteger stepSize) {
        // Value and step are required, and bounds are optional, but a supplied bound must contain
        // the initial value.
        if ((value == null) || (stepSize == null)) {
            throw new IllegalArgumentException("value and stepSize must be non-null");
        }
        if (((minimum != null) && (minimum.compareTo(value) > 0)) ||
            ((maximum != null) && (maximum.compareTo(value) < 0))) {
            throw new IllegalArgumentException(
                                               "(minimum <= value <= maximum) is false");
        }
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
        this.stepSize = stepSize;
    }

    public void setMinimum(BigInteger minimum) {
        // The comparison handles null on both sides: null to null fires nothing, and null to a
        // value or a value to null fires once.
        if ((minimum == null) ? this.minimum != null : !minimum.equals(this.minimum)) {
            this.minimum = minimum;
            fireStateChanged();
        }
    }

    /**
     * Changing a bound does not re-check or clamp the current value.
     */
    public BigInteger getMinimum() {
        return minimum;
    }

    public void setMaximum(BigInteger maximum) {
        if ((maximum == null) ? this.maximum != null : !maximum.equals(this.maximum)) {
            this.maximum = maximum;
            fireStateChanged();
        }
    }

    public BigInteger getMaximum() {
        return maximum;
    }

    public void setStepSize(BigInteger stepSize) {
        if (stepSize == null) {
            throw new IllegalArgumentException("null stepSize");
        }
        if (!stepSize.equals(this.stepSize)) {
            this.stepSize = stepSize;
            fireStateChanged();
        }
    }

    public BigInteger getStepSize() {
        return stepSize;
    }

    // Returns value + dir * stepSize, or null if that falls outside the bounds.
    private BigInteger incrValue(int dir) {
        BigInteger newValue = 
            value.add(stepSize.multiply(BigInteger.valueOf(dir)));

        if ((maximum != null) && (maximum.compareTo(newValue) < 0)) {
            return null;
        }
        if ((minimum != null) && (minimum.compareTo(newValue) > 0)) {
            return null;
        }

        return newValue;
    }

    @Override
    public Object getNextValue() {
        return incrValue(+1);
    }

    @Override
    public Object getPreviousValue() {
        return incrValue(-1);
    }

    public BigInteger getNumber() {
        return value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // Rejects anything but BigInteger, so a Long from an editor throws instead of being
        // converted.
        if ((value == null) || !(value instanceof BigInteger)) {
            throw new IllegalArgumentException("illegal value");
        }

        // Uses BigInteger.equals, so setting an equal value fires no event.
        if (!value.equals(this.value)) {
            this.value = (BigInteger) value;
            fireStateChanged();
        }
    }
}
