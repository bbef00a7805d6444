/*
 * Spinner model that keeps a BigInteger value between min and max in its own fields and overrides
 * SpinnerNumberModel's accessors to use them. Stepping moves by one and returns null at a bound.
 * setValue converts any Number, clamps it and notifies listeners.
 */
package diaspora.swing;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.SpinnerNumberModel;

public class BigIntegerSpinnerNumberModel extends SpinnerNumberModel {
	private BigInteger value;
	private final BigInteger min;
	private final BigInteger max;

	public BigIntegerSpinnerNumberModel(BigInteger value, BigInteger min, BigInteger max) {
		this.value = value;
		this.min = min;
		this.max = max;
	}

	@Override
	public BigInteger getNextValue() {
		// Example: value 10 with max 10 gives null, so there is no next step.
		if (value.compareTo(max) >= 0) {
			return null;
		}

		return value.add(BigInteger.ONE);
	}

	@Override
	public BigInteger getPreviousValue() {
		if (value.compareTo(min) <= 0) {
			return null;
		}

		return value.subtract(BigInteger.ONE);
	}

	@Override
	public BigInteger getValue() {
		return value;
	}

	@Override
	public void setValue(Object bi) {
		if (bi instanceof BigInteger) {
			value = (BigInteger)bi;
		} else if (bi instanceof BigDecimal) {
			// BigDecimal input, such as what the spinner editor parses, loses its fraction through
			// toBigInteger.
			value = ((BigDecimal)bi).toBigInteger();
		} else if (bi instanceof Number) {
			// Other Number types pass through longValue, so a Double 3.7 becomes 3.
			value = new BigInteger(Long.toString(((Number)bi).longValue()));
		} else {
			throw new IllegalArgumentException("argument must be a number");
		}

		// Clamping: with min 0, a value of -5 becomes 0; the max check follows, so if min exceeded
		// max the max would win.
		if (value.compareTo(min) <= 0) {
			value = min;
		}

		if (value.compareTo(max) >= 0) {
			value = max;
		}

		// Listeners are notified even when the value did not change.
		fireStateChanged();
	}
}
