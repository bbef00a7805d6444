/*
 * Spinner model backed by int value, min and max fields instead of the superclass's Comparable
 * fields. Stepping moves by one and returns null at a bound. setValue truncates any Number and
 * clamps it, and changing a bound pulls the value in if it now lies outside.
 */
package diaspora.swing;

import javax.swing.SpinnerNumberModel;

public class IntegerSpinnerNumberModel extends SpinnerNumberModel {
	private int value;
	private int min;
	private int max;

	public IntegerSpinnerNumberModel(int value, int min, int max) {
		this.value = value;
		this.min = min;
		this.max = max;
	}

	@Override
	public Integer getNextValue() {
		if (this.value >= this.max) {
			return null;
		}
		// Always steps by one, whatever step size the superclass holds.
		return this.value + 1;
	}

	@Override
	public Integer getPreviousValue() {
		if (this.value <= this.min) {
			return null;
		}
		return this.value - 1;
	}

	@Override
	public Integer getValue() {
		return this.value;
	}

	@Override
	public void setValue(Object x) {
		if (x instanceof Number) {
			// intValue truncates, so a Double 3.9 becomes 3.
			this.value = (int)((Number)x).intValue();

			// Example with min 0 and max 10: -3 becomes 0 and 15 becomes 10. If min exceeded max,
			// say 10 and 5, an input of 7 becomes 10 and then 5.
			if (this.value <= this.min) {
				this.value = this.min;
			}

			if (this.value >= this.max) {
				this.value = this.max;
			}

			// Notifies even when the clamped value equals the old one.
			fireStateChanged();

			return;
		}

		throw new IllegalArgumentException("argument must be a number");
	}

	@Override
	public void setMaximum(Comparable n) {
		if (n instanceof Number) {
			this.max = ((Number)n).intValue();
			// Example: value 8 and a new max of 5 sets the value to 5 and notifies; a value
			// already below the new bound stays quiet.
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
			this.min = ((Number)n).intValue();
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
		// Autoboxed to Integer to satisfy the Comparable return type.
		return this.max;
	}

	@Override
	public Comparable getMinimum() {
		return this.min;
	}
}
