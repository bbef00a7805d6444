package diaspora.frame;

import diaspora.DiasporaContext;
import diaspora.galactic.GalaxyFrame;
import diaspora.solar.SolarFrame;
import diaspora.world.WorldFrame;

import java.awt.Window;

/**
 * Holds the windows of one game: the galaxy frame, the solar frame, the world frame, the info
 * frames for each kind of object, and any other window that registers itself. When the game is
 * replaced they are all disposed of.
 */
public interface FrameManager {
	/**
	 * Builds the game's frames; called once the context holds every manager.
	 */
	public void init(DiasporaContext context);

	public GalaxyFrame getGalaxyFrame();

	/**
	 * In DefaultFrameManager the result depends on the game state, so it is fetched on each use.
	 */
	public SolarFrame getSolarFrame();

	public WorldFrame getWorldFrame();

	public InfoFrameSlot getSystemInfoFrame();

	public InfoFrameSlot getFleetFrame();

	public InfoFrameSlot getFleetMemberFrame();

	public InfoFrameSlot getAgentFrame();

	public InfoFrameSlot getDiplomacyFrame();

	public InfoFrameSlot getDesignFrame();

	public InfoFrameSlot getConstructionFrame();

	/**
	 * Adds a window that is to be closed with the game's other additional frames.
	 */
	public void registerFrame(Window frame);

	/**
	 * Removes a window so closeAdditionalFrames leaves it open; a window never registered is
	 * ignored by DefaultFrameManager.
	 */
	public void deregisterFrame(Window frame);

	/**
	 * Closes the info frames and every registered window.
	 */
	public void closeAdditionalFrames();

	/**
	 * Disposes of every frame of the game.
	 */
	public void dispose();
}
