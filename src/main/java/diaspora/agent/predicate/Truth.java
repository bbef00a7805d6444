package diaspora.agent.predicate;

/**
 * Result of a predicate: a term that evaluates to nothing (no fleet, no number) leaves the
 * predicate Unknown, and negation keeps Unknown, so a negated predicate over a missing value does
 * not hold either.
 */
public enum Truth {
	True, False, Unknown;

	public static Truth valueOf(final boolean value) {
		return value ? True : False;
	}

	/**
	 * Unknown counts like False here; only True passes.
	 */
	public boolean isTrue() {
		return this == True;
	}

	/**
	 * Swaps True and False; Unknown stays Unknown.
	 */
	public Truth not() {
		switch (this) {
		case True:
			return False;
		case False:
			return True;
		default:
			// Unknown is the only value left, so negating a test over a missing term never makes
			// it hold.
			return Unknown;
		}
	}
}
