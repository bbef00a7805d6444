/*
 * Builds the game's frames and hands them out. init creates the galaxy, both solar and world
 * frames and gives each the context. getSolarFrame picks between the two solar frames on every
 * call from the current game state, so init must run before it. The seven info slots sit in a
 * list, and other windows sit in a registered set. closeAdditionalFrames empties both; dispose
 * does that first and then disposes of the four main frames.
 */
package diaspora.frame;

import diaspora.DiasporaContext;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.GameGalacticFrame;
import diaspora.game.GameState;
import diaspora.solar.ChooseGalaxySolarFrame;
import diaspora.solar.GameSolarFrame;
import diaspora.solar.SolarFrame;
import diaspora.world.GameWorldFrame;
import diaspora.world.WorldFrame;

import java.awt.Window;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The frames of a desktop game: the galaxy window (GameGalacticFrame), the solar window, the world
 * window (GameWorldFrame) and one info frame per kind of object. The solar window is the one for
 * choosing the system to arrive in (ChooseGalaxySolarFrame) while a new game is set up, and the one
 * for play (GameSolarFrame) once the game is active.
 */
public class DefaultFrameManager implements FrameManager {
	/**
	 * Null until init; getSolarFrame reads the game state through it.
	 */
	private DiasporaContext context;
	private GameGalacticFrame galaxyFrame;
	private ChooseGalaxySolarFrame chooseSolarFrame;
	private GameSolarFrame gameSolarFrame;
	private GameWorldFrame worldFrame;

	private final InfoFrameSlot systemInfoFrame = new InfoFrameSlot("System View", "diaspora/icons/dias_moon_full.png");
	private final InfoFrameSlot fleetFrame = new InfoFrameSlot("Fleet View", "diaspora/icons/dias_target4.png");
	private final InfoFrameSlot fleetMemberFrame = new InfoFrameSlot("Fleet Member View", "diaspora/icons/dias_target4.png");
	private final InfoFrameSlot agentFrame = new InfoFrameSlot("Agent View", "diaspora/icons/dias_chart_organisation.png");
	private final InfoFrameSlot diplomacyFrame = new InfoFrameSlot("Diplomacy View", "diaspora/icons/dias_flag_red.png");
	private final InfoFrameSlot designFrame = new InfoFrameSlot("Design View", "diaspora/icons/dias_brick_edit.png");
	private final InfoFrameSlot constructionFrame = new InfoFrameSlot("Construction View", "diaspora/icons/dias_cog.png");

	/**
	 * Kept in constructor order for closeAdditionalFrames to dispose of; a new slot left out of
	 * this list would survive a game change.
	 */
	private final List<InfoFrameSlot> infoFrames = new LinkedList<InfoFrameSlot>();

	/**
	 * Windows registered by their owners, such as the factions' info and message frames.
	 */
	private final Set<Window> registeredFrames = new LinkedHashSet<Window>();

	public DefaultFrameManager() {
		infoFrames.add(systemInfoFrame);
		infoFrames.add(fleetFrame);
		infoFrames.add(fleetMemberFrame);
		infoFrames.add(agentFrame);
		infoFrames.add(diplomacyFrame);
		infoFrames.add(designFrame);
		infoFrames.add(constructionFrame);
	}

	/**
	 * Each call builds fresh frames and replaces the references without disposing of earlier ones.
	 */
	@Override
	public void init(DiasporaContext context) {
		this.context = context;

		galaxyFrame = new GameGalacticFrame();
		galaxyFrame.init(context);

		chooseSolarFrame = new ChooseGalaxySolarFrame();
		chooseSolarFrame.init(context);

		gameSolarFrame = new GameSolarFrame();
		gameSolarFrame.init(context);

		worldFrame = new GameWorldFrame();
		worldFrame.init(context);
	}

	@Override
	public GalaxyFrame getGalaxyFrame() {
		return galaxyFrame;
	}

	@Override
	public SolarFrame getSolarFrame() {
		// While a new game is set up, the arrival chooser is returned; in any other state, the
		// play frame is.
		if (context.getGameStatusManager().getGameState() == GameState.INITIALIZE)
			return chooseSolarFrame;
		return gameSolarFrame;
	}

	@Override
	public WorldFrame getWorldFrame() {
		return worldFrame;
	}

	@Override
	public InfoFrameSlot getSystemInfoFrame() {
		return systemInfoFrame;
	}

	@Override
	public InfoFrameSlot getFleetFrame() {
		return fleetFrame;
	}

	@Override
	public InfoFrameSlot getFleetMemberFrame() {
		return fleetMemberFrame;
	}

	@Override
	public InfoFrameSlot getAgentFrame() {
		return agentFrame;
	}

	@Override
	public InfoFrameSlot getDiplomacyFrame() {
		return diplomacyFrame;
	}

	@Override
	public InfoFrameSlot getDesignFrame() {
		return designFrame;
	}

	@Override
	public InfoFrameSlot getConstructionFrame() {
		return constructionFrame;
	}

	@Override
	public void registerFrame(Window frame) {
		// Guarded by the set's own monitor, as in closeAdditionalFrames; the linked set keeps
		// registration order and ignores a window added twice.
		synchronized (registeredFrames) {
			registeredFrames.add(frame);
		}
	}

	@Override
	public void deregisterFrame(Window frame) {
		synchronized (registeredFrames) {
			registeredFrames.remove(frame);
		}
	}

	@Override
	public void closeAdditionalFrames() {
		for (InfoFrameSlot infoFrame : infoFrames)
			infoFrame.dispose();

		// The set is copied and cleared under the lock, then windows are hidden and disposed
		// outside it. A deregisterFrame call made while a window closes therefore finds the set
		// already empty and cannot disturb the loop.
		List<Window> frames;
		synchronized (registeredFrames) {
			frames = new LinkedList<Window>(registeredFrames);
			registeredFrames.clear();
		}
		for (Window frame : frames) {
			frame.setVisible(false);
			frame.dispose();
		}
	}

	@Override
	public void dispose() {
		closeAdditionalFrames();

		// The null checks let dispose run even if init never did; the info slots already check for
		// a missing frame themselves.
		if (galaxyFrame != null)
			galaxyFrame.dispose();
		if (chooseSolarFrame != null)
			chooseSolarFrame.dispose();
		if (gameSolarFrame != null)
			gameSolarFrame.dispose();
		if (worldFrame != null)
			worldFrame.dispose();
	}
}
