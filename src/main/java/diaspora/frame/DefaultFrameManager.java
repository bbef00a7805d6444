package diaspora.frame;

import diaspora.DiasporaContext;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.GameGalacticFrame;
import diaspora.solar.ChooseGalaxySolarFrame;
import diaspora.solar.SolarFrame;
import diaspora.world.GameWorldFrame;
import diaspora.world.WorldFrame;

import java.awt.Window;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The frames of a desktop game: the galaxy window (GameGalacticFrame), the solar window
 * (ChooseGalaxySolarFrame), the world window (GameWorldFrame) and one info frame per kind of
 * object.
 */
public class DefaultFrameManager implements FrameManager {
	private GameGalacticFrame galaxyFrame;
	private ChooseGalaxySolarFrame solarFrame;
	private GameWorldFrame worldFrame;

	private final InfoFrameSlot systemInfoFrame = new InfoFrameSlot("System View", "diaspora/icons/dias_moon_full.png");
	private final InfoFrameSlot fleetFrame = new InfoFrameSlot("Fleet View", "diaspora/icons/dias_target4.png");
	private final InfoFrameSlot fleetMemberFrame = new InfoFrameSlot("Fleet Member View", "diaspora/icons/dias_target4.png");
	private final InfoFrameSlot agentFrame = new InfoFrameSlot("Agent View", "diaspora/icons/dias_chart_organisation.png");
	private final InfoFrameSlot diplomacyFrame = new InfoFrameSlot("Diplomacy View", "diaspora/icons/dias_flag_red.png");
	private final InfoFrameSlot designFrame = new InfoFrameSlot("Design View", "diaspora/icons/dias_brick_edit.png");
	private final InfoFrameSlot constructionFrame = new InfoFrameSlot("Construction View", "diaspora/icons/dias_cog.png");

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

	@Override
	public void init(DiasporaContext context) {
		galaxyFrame = new GameGalacticFrame();
		galaxyFrame.init(context);

		solarFrame = new ChooseGalaxySolarFrame();
		solarFrame.init(context);

		worldFrame = new GameWorldFrame();
		worldFrame.init(context);
	}

	@Override
	public GalaxyFrame getGalaxyFrame() {
		return galaxyFrame;
	}

	@Override
	public SolarFrame getSolarFrame() {
		return solarFrame;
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

		if (galaxyFrame != null)
			galaxyFrame.dispose();
		if (solarFrame != null)
			solarFrame.dispose();
		if (worldFrame != null)
			worldFrame.dispose();
	}
}
