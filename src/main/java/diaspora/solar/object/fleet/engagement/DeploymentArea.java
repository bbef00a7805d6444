package diaspora.solar.object.fleet.engagement;

import java.awt.Color;

/**
 * Location of unit.
 *
 * @see CombatAgent
 */
public enum DeploymentArea {

    /**
     * Units in the forward area.
     */
    Forward("Forward", new Color(0, 240, 0), Color.BLACK),

    /**
     * Units in staging.
     */
    Staging("Staging", new Color(0, 50, 240), Color.WHITE),

    /**
     * Units in the rear.
     */
    Rear("Rear", new Color(160, 160, 160), Color.BLACK),

    /**
     * Units pending a move forward.
     */
    PendingForward("Pending Forward", new Color(20, 240, 240), Color.BLACK),

    /**
     * Units pending a move to the rear.
     */
    PendingRear("Pending Rear", new Color(200, 10, 200), Color.WHITE),

    /**
     * Units that are disabled.
     */
    Disabled("Disabled", new Color(250, 250, 0), Color.BLACK),

    /**
     * Units that are destroyed
     */
    Destroyed("Destroyed", new Color(220, 20, 20), Color.WHITE);

    private final String description;

    private final Color primaryColor;

    private final Color secondaryColor;

    /**
     * Enumerators can not be instantiated outside of class
     */
    private DeploymentArea(String description, Color primaryColor, Color secondaryColor) {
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

    @Override
    public String toString() {
        return description;
    }

    /**
     * Only Disabled and Destroyed are inactive; pending and rear areas still count as active.
     */
    public boolean isActive() {
        boolean result;
        switch(this) {
            case Disabled:
            case Destroyed:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
