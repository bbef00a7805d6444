package diaspora.game;

/**
 * Told by the GameStatusManager when the game state changes.
 */
public interface GameStateListener {
	/**
	 * Runs on the thread that called setGameState, once per call, even if the state did not
	 * change.
	 */
	public void gameStateChanged(GameState newState);
}
