/*
 * Holds a percentage as an Integer count of hundredths of a percent, with MAX standing for 100%,
 * and compares and orders these values with null handled.
 */
package diaspora.renderer;

public class BasisPointsPercentage implements Comparable<BasisPointsPercentage>{

	/**
	 * 10000 basis points equal 100%, so 2550 means 25.50%.
	 */
	public static final int MAX = 10000;
	private final Integer value;
	
	public BasisPointsPercentage(Integer value) {
		this.value = value;
	}
	
	public Integer getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object object) {
		if(object instanceof BasisPointsPercentage) {
			BasisPointsPercentage other = (BasisPointsPercentage) object;
			if(other.value== null)
				return value == null;
			else if(value == null)
				return false;
			else
				return other.value.equals(value);
		} else
			return false;
	}

	public int compareTo(BasisPointsPercentage other) {
		// A null value sorts after every non-null one.
		if(value == null)
			if(other.value == null)
				return 0;
			else
				return 1;
		else if(other.value == null)
			return -1;
		else
			return value.compareTo(other.value);
	}

	
}
