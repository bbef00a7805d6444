package diaspora.solar.object.fleet.engagement;

import java.awt.Color;

/**
 * Outcome of an effector's last action, with a display label, a background colour and a text
 * colour. EffectPD records Hit or Miss, and Effector resets the outcome to None when it is not
 * locked.
 */
public enum EffectorResult {
	None("None", new Color(160, 160, 160), Color.BLACK),
	Miss("Miss", new Color(250, 250, 0), Color.BLACK),
	Hit("Hit", new Color(0, 240, 0), Color.BLACK);

	private final String description;
	private final Color primaryColor;
	private final Color secondaryColor;
	
	private EffectorResult(String description, Color primaryColor, Color secondaryColor) {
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
