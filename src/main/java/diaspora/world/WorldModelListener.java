package diaspora.world;

/**
 * Listener interface.
 */
public interface WorldModelListener {

	/**
	 * Method called when a patch was updated.
	 */
	public void patchUpdated ();
}
