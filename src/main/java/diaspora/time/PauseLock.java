package diaspora.time;

/**
 * A reason for holding the clock paused.
 */
public class PauseLock {
	private final String reason;

	public PauseLock(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
