/*
 * Holds everything one running game needs and hands it out through getters; it also serves as the
 * WorldModelContext for the world code. The managers, clock, executors and the two name maps come
 * from the constructor and never change afterwards, while the Random, wizard state and world patch
 * cache are created with each context. The galactic model and the world frame are not stored but
 * looked up through the frame manager on every call, so they follow whatever frames it holds. Each
 * name map is locked on its own monitor by its get and put methods.
 */
package diaspora;

import diaspora.agent.AgentManager;
import diaspora.ai.AIManager;
import diaspora.alliance.AllianceManager;
import diaspora.faction.FactionManager;
import diaspora.frame.FrameManager;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.GalaxyFrame;
import diaspora.game.GameStatusManager;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.InterceptionManager;
import diaspora.sound.AudioManager;
import diaspora.storyline.Storyline;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;
import diaspora.time.UserClockController;
import diaspora.uid.UIDManager;
import diaspora.world.DefaultWorldPatchCache;
import diaspora.world.WorldFrame;
import diaspora.world.WorldModelContext;
import diaspora.world.WorldPatchCache;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The running game: every manager, the clock, the executors, the wizard state and the names that
 * the player and the AI have given to objects. One context is built per game (see
 * GameFactory.createGame) and handed to everything that takes part in it.
 */
public class DiasporaContext implements WorldModelContext {
	private final DiasporaClock clock;
	private final UserClockController clockController;
	/**
	 * Two separate executors: the renderer one is also what WorldModelContext callers receive,
	 * while the async one is not part of that interface.
	 */
	private final ScheduledExecutorService rendererExecutorService;
	private final ScheduledExecutorService asyncExecutorService;
	private final InterceptionManager interceptionManager;
	private final FrameManager frameManager;
	private final GameStatusManager gameStatusManager;
	private final AudioManager audioManager;
	private final TaskManager taskManager;
	private final AllianceManager allianceManager;
	private final FactionManager factionManager;
	private final UIDManager uidManager;
	private final AgentManager agentManager;
	private final AIManager aiManager;
	/**
	 * Names given by the player, by object UID; written back to the save file.
	 */
	private final Map<String, String> playerNamedObjects;
	/**
	 * Names given by the AI, by object UID; written back to the save file.
	 */
	private final Map<String, String> aiNamedObjects;
	private final ResourceZoneManager resourceZoneManager;
	private final SettingsManager settingsManager;
	private final Storyline storyline;

	/**
	 * One Random per context, shared by every caller of getRandomizer, so draws from different
	 * parts of the game come from the same sequence.
	 */
	private final Random randomizer = new Random();
	/**
	 * Created with the context rather than passed in, and it starts with wizard mode off.
	 */
	private final WizardState wizardState = new WizardState();
	private final WorldPatchCache worldPatchCache = new DefaultWorldPatchCache();

	/**
	 * Stores each argument as given, without null checks or copies, so the two name maps are the
	 * caller's own objects: entries already in them are visible at once, and later puts show up in
	 * the caller's maps too.
	 */
	public DiasporaContext(
			DiasporaClock clock,
			UserClockController clockController,
			ScheduledExecutorService rendererExecutorService,
			ScheduledExecutorService asyncExecutorService,
			InterceptionManager interceptionManager,
			FrameManager frameManager,
			GameStatusManager gameStatusManager,
			AudioManager audioManager,
			TaskManager taskManager,
			AllianceManager allianceManager,
			FactionManager factionManager,
			UIDManager uidManager,
			AgentManager agentManager,
			AIManager aiManager,
			Map<String, String> playerNamedObjects,
			Map<String, String> aiNamedObjects,
			ResourceZoneManager resourceZoneManager,
			SettingsManager settingsManager,
			Storyline storyline) {
		this.clock = clock;
		this.clockController = clockController;
		this.rendererExecutorService = rendererExecutorService;
		this.asyncExecutorService = asyncExecutorService;
		this.interceptionManager = interceptionManager;
		this.frameManager = frameManager;
		this.gameStatusManager = gameStatusManager;
		this.audioManager = audioManager;
		this.taskManager = taskManager;
		this.allianceManager = allianceManager;
		this.factionManager = factionManager;
		this.uidManager = uidManager;
		this.agentManager = agentManager;
		this.aiManager = aiManager;
		this.playerNamedObjects = playerNamedObjects;
		this.aiNamedObjects = aiNamedObjects;
		this.resourceZoneManager = resourceZoneManager;
		this.settingsManager = settingsManager;
		this.storyline = storyline;
	}

	/**
	 * @return the game's shared source of random numbers
	 */
	public Random getRandomizer() {
		return randomizer;
	}

	public DiasporaClock getClock() {
		return clock;
	}

	public UserClockController getClockController() {
		return clockController;
	}

	@Override
	public ScheduledExecutorService getRendererExecutorService() {
		return rendererExecutorService;
	}

	public ScheduledExecutorService getAsyncExecutorService() {
		return asyncExecutorService;
	}

	public InterceptionManager getInterceptionManager() {
		return interceptionManager;
	}

	@Override
	public FrameManager getFrameManager() {
		return frameManager;
	}

	public GameStatusManager getGameStatusManager() {
		return gameStatusManager;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}

	public AllianceManager getAllianceManager() {
		return allianceManager;
	}

	public FactionManager getFactionManager() {
		return factionManager;
	}

	public UIDManager getUIDManager() {
		return uidManager;
	}

	public AgentManager getAgentManager() {
		return agentManager;
	}

	public AIManager getAIManager() {
		return aiManager;
	}

	public ResourceZoneManager getResourceZoneManager() {
		return resourceZoneManager;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public Storyline getStoryline() {
		return storyline;
	}

	/**
	 * @return the cluster shown in the galaxy frame, or null before one has been generated
	 */
	public GalacticModel getGalacticModel() {
		// Asked of the frame manager on each call instead of being kept, so the result follows the
		// galaxy frame it currently holds; while it has none, this gives null rather than
		// throwing.
		GalaxyFrame galaxyFrame = frameManager.getGalaxyFrame();

		return galaxyFrame == null ? null : galaxyFrame.getGalacticModel();
	}

	public WizardState getWizardState() {
		return wizardState;
	}

	public boolean isWizardMode() {
		// Reads WizardState's volatile flag, so any thread sees the latest setEnabled without
		// taking a lock.
		return wizardState.isEnabled();
	}

	@Override
	public WorldFrame getWorldFrame() {
		// Like getGalacticModel, not cached: each call asks the frame manager.
		return frameManager.getWorldFrame();
	}

	@Override
	public WorldPatchCache getWorldPatchCache() {
		return worldPatchCache;
	}

	public String getPlayerObjectName(String uid) {
		// Locks on the map object itself, as putPlayerObjectName does; a UID with no player name
		// gives null.
		synchronized (playerNamedObjects) {
			return playerNamedObjects.get(uid);
		}
	}

	/**
	 * Replaces any earlier name for the same UID, since the map keeps one entry per key.
	 */
	public void putPlayerObjectName(String uid, String name) {
		synchronized (playerNamedObjects) {
			playerNamedObjects.put(uid, name);
		}
	}

	public String getAIObjectName(String uid) {
		// Same locking as the player pair but on the AI map, so player and AI names never wait on
		// each other.
		synchronized (aiNamedObjects) {
			return aiNamedObjects.get(uid);
		}
	}

	public void putAIObjectName(String uid, String name) {
		synchronized (aiNamedObjects) {
			aiNamedObjects.put(uid, name);
		}
	}

	/**
	 * Returns the live map, not a copy; a caller that iterates it while other threads call
	 * putPlayerObjectName should hold the map's monitor, the one the get and put methods use.
	 */
	public Map<String, String> getPlayerNamedObjects() {
		return playerNamedObjects;
	}

	public Map<String, String> getAINamedObjects() {
		return aiNamedObjects;
	}
}
