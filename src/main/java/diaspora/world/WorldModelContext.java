package diaspora.world;

import diaspora.frame.FrameManager;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Interface used by the WorldModel in order to acquire resources.
 */
public interface WorldModelContext {

	/**
	 * Get the WorldFrame.
	 * @return
	 */
	public WorldFrame getWorldFrame ();
	
	/**
	 * Get the FrameManager
	 * @return
	 */
	public FrameManager getFrameManager ();

	/**
	 * Get the WorldPatchCache.
	 * @return
	 */
	public WorldPatchCache getWorldPatchCache ();

	/**
	 * Get the executor service used to asynchronously generate BufferedImage instances.
	 * @return
	 */
	public ScheduledExecutorService getRendererExecutorService ();
}
