package diaspora.util;

/*
 * Various useful object equality ideas
 */
public final class Equals {

	private Equals() {}
	
	/*
	 * Verifies that two objects are either both null, or equal returns true.  If
	 * one object is null, but not the other, or if two non-null objects are unequal, 
	 * returns false.
	 */
	public static final boolean safeEquals(Object one, Object two) {
		// Two nulls count as equal; a null never equals a non-null.
		if (one == null) {
			return two == null;
		}
		if (two == null) {
			return false;
		}
		// Uses the first argument's equals, so an asymmetric equals can give a different result if
		// the arguments are swapped.
		return one.equals(two);
	}
}
