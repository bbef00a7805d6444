package diaspora.faction;

/**
 * Declared from most to least important, so ordinal order can be used for sorting alerts.
 */
public enum FactionAlertPrecedence
{
    /**
     * A WARNING alert is more important than an INFO alert.
     */
    WARNING, WARNING_PACIFIED, INFO, INFO_PACIFIED;
}
