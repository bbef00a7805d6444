package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;

/**
 * A volume that the player sees only once it has been detected: by player fleets in it, or by
 * the sensor range of player fleets nearby.
 */
public abstract class StealthyVolume extends Volume {
	/**
	 * Starts false. DeepSpace sets it the first time it draws and finds player fleets in its
	 * model.
	 */
	protected boolean playerDetected = false;

	public StealthyVolume(double x, double y, SolarModel solarModel, DiasporaContext context) {
		super(x, y, solarModel, context);
	}

	/**
	 * Detection latches: once detected, the volume stays on the player's map.
	 */
	public void setPlayerDetected(boolean playerDetected) {
		this.playerDetected = playerDetected;
	}

	@Override
	public boolean isPlayerDetected() {
		return playerDetected;
	}
}
