/*
 * Immutable snapshot of a countdown that holds the clock time, the full duration and the deadline,
 * or a shared expired marker once the clock reaches the deadline. Because the constructor is
 * private, instances come only from getProgress and getExpired. getProgress returns the single
 * EXPIRED object whenever the clock is at or past the deadline, so every expired instance is that
 * one object. Equality and ordering look only at the expired flag and the deadline, not at the
 * clock or the duration.
 */
package diaspora.renderer;

public class DeadlineProgress implements Comparable<DeadlineProgress> {

	private final boolean expired;
	private final long clockTimeMillans;
	private final long durationMillans;
	private final long deadlineTimeMillans;
	private static final DeadlineProgress EXPIRED = new DeadlineProgress(true,
			0, 0, 0);

	public static DeadlineProgress getExpired() {
		return EXPIRED;
	}

	public static DeadlineProgress getProgress(long clockTimeMillans,
			long durationMillans, long deadlineTimeMillans) {
		// Reaching the deadline exactly counts as expired: a clock of 5000 with a deadline of 5000
		// yields EXPIRED.
		if (clockTimeMillans >= deadlineTimeMillans)
			return EXPIRED;
		else
			return new DeadlineProgress(false, clockTimeMillans,
					durationMillans, deadlineTimeMillans);
	}

	private DeadlineProgress(boolean expired, long clockTimeMillans,
			long durationMillans, long deadlineTimeMillans) {
		super();
		this.expired = expired;
		this.clockTimeMillans = clockTimeMillans;
		this.deadlineTimeMillans = deadlineTimeMillans;
		this.durationMillans = durationMillans;
	}

	public boolean isExpired() {
		return expired;
	}

	public long getDurationMillans() {
		return durationMillans;
	}

	public long getDeadlineTimeMillans() {
		return deadlineTimeMillans;
	}

	public long getClockTimeMillans() {
		return clockTimeMillans;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		else if (object instanceof DeadlineProgress) {
			DeadlineProgress other = (DeadlineProgress) object;
			return expired == other.expired
					&& deadlineTimeMillans == other.deadlineTimeMillans;
		}
		return false;
	}

	/**
	 * Expired progress sorts before all live progress, and live entries are ordered by deadline,
	 * earliest first.
	 */
	public int compareTo(DeadlineProgress other) {
		if (other == this)
			return 0;
		if (other.expired == expired
				&& other.deadlineTimeMillans == deadlineTimeMillans)
			return 0;
		if (expired)
			// Both can't be expired here, so the other one is bigger.
			return -1;
		else if (other.expired)
			return 1;
		int c = Long.compare(deadlineTimeMillans, other.deadlineTimeMillans);
		if (c != 0)
			return c;
		else
			return 0;
	}

}
