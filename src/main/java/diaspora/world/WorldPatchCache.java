package diaspora.world;

import diaspora.DiasporaContext;

/**
 * Interface for classes that provide ImagePatch images to the WorldFrame.
 */
public interface WorldPatchCache {

	/**
	 * Initialize the interface
	 */
	public void init (DiasporaContext context) throws Exception;

	/**
	 * Get the (BufferedImage) patch for the map at a given depth, row and column.
	 * @param key The patch key.
	 */
	public WorldPatch getWorldPatch (WorldPatchKey key);
}
