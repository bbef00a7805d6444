package diaspora.renderer;

/**
 * {@link #Idle} means it's a valid potential use of time but nothing of importance occurs one way or the other based on how it's configured.
 * 
 * {@link #Active} means it's actually doing something of this nature at this point in time.
 * 
 * {@link #PendingSuspended} means at this point in time it is available but won't be allowed to do anything if something of more importance demands the
 * resources.
 * 
 * {@link #Blocked} means there's a problem stalling this process.
 */
public enum TaskState
{
	/**
	 * Suspended has no description above. TaskDescriptorRenderer shows it in blue.
	 */
	Idle,
	Active,
	PendingSuspended,
	Suspended,
	Blocked
}
