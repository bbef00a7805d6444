package diaspora.faction;

/**
 * Severity of an alert. Warning alerts take precedence over info alerts.
 */
public enum FactionAlertLevel
{
    /**
     * Declared in severity order, most severe first.
     */
    WARNING,
    INFO;
}
