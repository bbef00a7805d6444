/*
 * Supplies names for things a faction creates: ships of a given hull design, systems, stations
 * within a region of a system, hubs, outposts and cities.
 */
package diaspora.faction;

import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;

public interface FactionNameFactory {
    /**
     * Give a new ship a name.
     */
    public String getShipName(Faction f, MobileHullDesign design);

    public String getSystemName(Faction f, SolarModel model);

    /**
     * The region argument names where in the system the station sits.
     */
    public String getStationName(Faction f, SolarModel model, String region);

    public String getHubName(Faction f, SolarModel model);

    public String getOutpostName(Faction f, SolarModel model);

    public String getCityName(Faction f);
}
