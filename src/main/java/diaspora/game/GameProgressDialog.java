package diaspora.game;

/**
 * Progress reporting for long game operations (saving, loading, restoring the cluster). The calls
 * may come from any thread.
 */
public interface GameProgressDialog {
	/**
	 * Adds a line of text to the progress log.
	 */
	public void appendProgressText(String text);

	/**
	 * Starts a new stage of work running from min to max.
	 */
	public void initProgress(int min, int max);

	/**
	 * Moves the progress of the current stage to value.
	 */
	public void updateProgress(int value);

	/**
	 * Closes the dialog once the work is over.
	 */
	public void destroy();
}
