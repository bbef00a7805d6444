package diaspora.solar.object.fleet.engagement;

import java.awt.Color;

/**
 * Targeting states of an Effector, each with a display label, a background colour and a text
 * colour. Effector stores Idle, Tracking, Locked, Disabled and Destroyed itself. Its getState
 * derives Depleted, Disabled, Destroyed and Undeployed from the participant's deployment and
 * ammunition.
 */
public enum EffectorState {
	Locked("Locked", new Color(0, 240, 0), Color.BLACK),
	Tracking("Tracking", new Color(20, 240, 240), Color.BLACK),
	Idle("Idle", new Color(0, 50, 240), Color.WHITE),
	Disabled("Disabled", new Color(250, 250, 0), Color.BLACK),
	Depleted("Depleted", new Color(220, 180, 80), Color.BLACK),
	Destroyed("Destroyed", new Color(220, 20, 20), Color.WHITE),
	Undeployed("Undeployed", new Color(160, 160, 160), Color.BLACK),
	;

	private final String description;
	private final Color primaryColor;
	private final Color secondaryColor;
	
	private EffectorState(String description, Color primaryColor, Color secondaryColor) {
		this.description = description;
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}
	
	public Color getPrimaryColor() {
		return primaryColor;
	}

	public Color getSecondaryColor() {
		return secondaryColor;
	}
	
	public String toString() {
		return description;
	}
}
