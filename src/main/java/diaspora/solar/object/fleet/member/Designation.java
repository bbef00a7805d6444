/*
 * Lists the roles a fleet member can carry, each with a fixed primary and secondary AWT colour.
 */
package diaspora.solar.object.fleet.member;

import java.awt.Color;

public enum Designation {
	/**
	 * The secondary colour is black for most roles and white for Merchant, Habitat and None.
	 */
	Military(new Color(50, 255, 255), Color.BLACK),
	Cargo(new Color(50, 255, 50), Color.BLACK),
	Merchant(new Color(180, 50, 140), Color.WHITE),
	Extraction(new Color(255, 200, 50), Color.BLACK),
	Manufacturing(new Color(255, 50, 50), Color.BLACK),
	Replenishment(new Color(255, 200, 200), Color.BLACK),
	Habitat(new Color(64, 64, 255), Color.WHITE),
	Research(new Color(200, 250, 100), Color.BLACK),
	General(new Color(255, 50, 255), Color.BLACK),
	None(new Color(128, 128, 128), Color.WHITE);

	private final Color primaryColor;
	private final Color secondaryColor;

	private Designation(Color primaryColor, Color secondaryColor) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}

	public Color getPrimaryColor() {
		return this.primaryColor;
	}

	public Color getSecondaryColor() {
		return this.secondaryColor;
	}

}
