/*
 * Mutable pair of current and desired double amounts that can be reset with clear or added to with
 * inc. Pairs are ordered by the desired amount first and the current amount second.
 */
package diaspora.renderer;

public class DoubleProperty implements Comparable<DoubleProperty> {

	public static final DoubleProperty ZERO = new DoubleProperty();

	private double current;
	private double desired;

	public DoubleProperty() {
		this(0, 0);
	}

	public DoubleProperty(double current, double desired) {
		super();
		this.desired = desired;
		this.current = current;
	}

	public void clear() {
		desired = 0;
		current = 0;
	}

	public void inc(double currentDelta, double desiredDelta) {
		current += currentDelta;
		desired += desiredDelta;
	}

	public double getCurrent() {
		return current;
	}

	public double getDesired() {
		return desired;
	}

	public boolean equals(Object object) {
		if (object instanceof DoubleProperty) {
			DoubleProperty other = (DoubleProperty) object;
			return other.desired == desired && other.current == current;
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(DoubleProperty other) {
		// For example, (current 5, desired 10) sorts before (current 1, desired 20) because the
		// desired amount decides first, and the current amount only breaks ties.
		int c = Double.compare(desired, other.desired);
		if(c != 0)
			return c;
		c = Double.compare(current, other.current);
		if(c != 0)
			return c;
		return 0;
	}
	

}
