package diaspora.game;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the game's state and tells its listeners when it changes.
 */
public class GameStatusManager {
	/**
	 * Volatile, so a state set on one thread is seen by readers on other threads.
	 */
	private volatile GameState gameState = GameState.INITIALIZE;

	/**
	 * Copy-on-write, so a listener can be added while a notification is running.
	 */
	private final List<GameStateListener> listeners = new CopyOnWriteArrayList<GameStateListener>();

	public GameState getGameState() {
		return gameState;
	}

	/**
	 * Sets the state; every listener is told of the new one.
	 */
	public void setGameState(GameState gameState) {
		this.gameState = gameState;

		for (GameStateListener listener : listeners)
			listener.gameStateChanged(gameState);
	}

	public void addGameStateListener(GameStateListener listener) {
		listeners.add(listener);
	}
}
