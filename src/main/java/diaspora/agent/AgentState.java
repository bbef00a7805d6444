package diaspora.agent;

import java.awt.Color;

/**
 * State of an agent as Agent.getState derives it: Suspended wins over the fleet, an agent without
 * a managed fleet is Idle, otherwise Active.
 */
public enum AgentState {
	/**
	 * The description is the text shown wherever the state is printed.
	 */
	Active("Active", new Color(0, 240, 0), Color.BLACK),
	Idle("Idle", new Color(160, 160, 160), Color.BLACK),
	Suspended("Suspended", new Color(250, 250, 0), Color.BLACK);

	private final String description;
	private final Color primaryColor;
	private final Color secondaryColor;

	private AgentState(String description, Color primaryColor, Color secondaryColor) {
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

	/**
	 * Returns the description rather than the constant name; for every constant here the two
	 * match.
	 */
	public String toString() {
		return description;
	}
}
