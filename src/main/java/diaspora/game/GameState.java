package diaspora.game;

/**
 * The phase the game is in: INITIALIZE while a new game is being set up (initial fleet, galaxy,
 * start system), ACTIVE once play runs.
 */
public enum GameState {
	/**
	 * A GameStatusManager starts in this state.
	 */
	INITIALIZE,
	ACTIVE
}
