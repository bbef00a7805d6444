/*
 * Holds one alert raised for a faction: a fixed timestamp and type, plus a level, message, fleet,
 * solar model and pacified flag that can all change. getPrecedence combines the level with the
 * pacified flag to rank alerts.
 */
package diaspora.faction;

import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * Represents an alert raised for a faction.
 */
public class FactionAlert
{
    private final long timeMillans;
    private final FactionAlertType type;

    private String message;
    private SolarModel solarModel;
    private Fleet fleet;
    private FactionAlertLevel level;

    private boolean pacified = false;
    private boolean alerted = false;

    public FactionAlert(final long timeMillans, final FactionAlertLevel level, final FactionAlertType type, final String message, final Fleet fleet, final SolarModel solarModel)
    {
        this.timeMillans = timeMillans;
        this.level = level;
        this.type = type;
        this.message = message;
        this.fleet = fleet;
        this.solarModel = solarModel;
    }

    public long getTimeMillans()
    {
        return timeMillans;
    }

    public void setLevel(FactionAlertLevel level)
    {
        this.level = level;
    }

    public FactionAlertLevel getLevel()
    {
        return level;
    }

    public FactionAlertType getType()
    {
        return type;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setFleet(final Fleet fleet)
    {
        this.fleet = fleet;
    }

    public Fleet getFleet()
    {
        return fleet;
    }

    public void setSolarModel(final SolarModel solarModel)
    {
        this.solarModel = solarModel;
    }

    public SolarModel getSolarModel()
    {
        // A solar model set directly wins over the fleet's solar model. With neither one set, the
        // result is null.
        if (solarModel != null) return solarModel;
        if (fleet != null) return fleet.getSolarModel();
        return null;
    }

    public void setPacified(final boolean pacified)
    {
        this.pacified = pacified;
    }

    public boolean isPacified()
    {
        return pacified;
    }

    public FactionAlertPrecedence getPrecedence()
    {
        // WARNING maps to the warning precedences and every other level maps to the info ones; for
        // example, a pacified WARNING alert gives WARNING_PACIFIED.
        switch (level)
        {
            case WARNING:
                return pacified ? FactionAlertPrecedence.WARNING_PACIFIED : FactionAlertPrecedence.WARNING;
            default:
                return pacified ? FactionAlertPrecedence.INFO_PACIFIED : FactionAlertPrecedence.INFO;
        }
    }
}
