/*
 * Spinner model backed by long fields, with the same rules as the int version: null at the bounds,
 * truncating conversion and clamping on set, and the value pulled in when a bound moves past it.
 */
package diaspora.swing;

import javax.swing.SpinnerNumberModel;

public class LongSpinnerNumberModel extends SpinnerNumberModel {
	private long value;
	private long min;
	private long max;

	public LongSpinnerNumberModel(long value, long min, long max) {
		this.value = value;
		this.min = min;
		this.max = max;
	}

	@Override
	public Long getNextValue() {
		if (this.value >= this.max) {
			return null;
		}
		// Fixed step of one, independent of the superclass step size.
		return this.value + 1;
	}

	@Override
	public Long getPreviousValue() {
		if (this.value <= this.min) {
			return null;
		}
		return this.value - 1;
	}

	@Override
	public Long getValue() {
		return this.value;
	}

	@Override
	public void setValue(Object x) {
		if (x instanceof Number) {
			// longValue drops any fraction, so 2.5 becomes 2.
			this.value = (long)((Number)x).longValue();

			// Example with min 1 and max 100: 0 becomes 1 and 250 becomes 100; the max check runs
			// last, so it wins if the bounds cross.
			if (this.value <= this.min) {
				this.value = this.min;
			}

			if (this.value >= this.max) {
				this.value = this.max;
			}

			// Listeners hear every set, changed or not.
			fireStateChanged();

			return;
		}

		throw new IllegalArgumentException("argument must be a number");
	}

	@Override
	public void setMaximum(Comparable n) {
		if (n instanceof Number) {
			this.max = ((Number)n).longValue();
			// A new max of 50 with value 60 lowers the value to 50 and fires; otherwise only the
			// bound changes.
			if (this.value >= this.max) {
				this.value = this.max;
				fireStateChanged();
			}
			return;
		}

		throw new IllegalArgumentException("argument must be a number");
	}

	@Override
	public void setMinimum(Comparable n) {
		if (n instanceof Number) {
			this.min = ((Number)n).longValue();
			// A new min above the value raises the value to it and fires.
			if (this.value <= this.min) {
				this.value = this.min;
				fireStateChanged();
			}
			return;
		}

		throw new IllegalArgumentException("argument must be a number");
	}

	@Override
	public Comparable getMaximum() {
		return this.max;
	}

	@Override
	public Comparable getMinimum() {
		return this.min;
	}
}
