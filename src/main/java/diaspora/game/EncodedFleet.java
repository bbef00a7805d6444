/*
 * Holds a fleet read from a save (cargo, designation, members, inhabitants and supply counters)
 * and rebuilds a live Fleet from it for a given context and faction. create builds the fleet with
 * a new navigation configuration and sets its saved values. It then initialises the fleet and
 * assigns the faction; only after that does each member get a new ship UID and get initialised,
 * attached and recovered. The two UUID strings are only exposed through getters and are not used
 * by create.
 */
package diaspora.game;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.InhabitantDatum;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EncodedFleet {

    /**
     * Read from the stream and returned by getters; create names the fleet with its
     * uniqueIdentifier argument instead.
     */
    private final String fleetUUID;
    private final String schwarzschildUUID;
    private final String name;
    private final FreightStore freightStore;
    private final Designation designation;
    private final List<FleetMember> members;
    private final Collection<InhabitantDatum> inhabitants;
    private final long replenishments;
    private final long spares;
    private final int culturalFactor;
    /**
     * Zero when the fleet was read by FleetDecoder1, whose layout has no such field.
     */
    private final long lastSparesTime;
    private final Map<FreightType,Long> luxuries;

    public EncodedFleet(String fleetUUID, String schwarzschildUUID, String name, FreightStore freightStore, Designation designation, List<FleetMember> members, Collection<InhabitantDatum> inhabitants, long replenishments, long spares, int culturalFactor, long lastSparesTime, Map<FreightType,Long> luxuries) {
        this.fleetUUID = fleetUUID;
        this.schwarzschildUUID = schwarzschildUUID;
        this.name = name;
        this.freightStore = freightStore;
        this.designation = designation;
        this.members = members;
        this.inhabitants = inhabitants;
        this.replenishments = replenishments;
        this.spares = spares;
        this.culturalFactor = culturalFactor;
        this.lastSparesTime = lastSparesTime;
        this.luxuries = luxuries;
    }

    public Fleet create(DiasporaContext context, Faction faction, String uniqueIdentifier) {
        // Only the descriptor, freight store, a new NavigationalConfiguration and an empty
        // LinkedList come from here; the remaining constructor arguments are null.
        Fleet fleet = new Fleet(new FleetDescriptor(uniqueIdentifier, name), freightStore, null, new NavigationalConfiguration(), null, new LinkedList<>(), null, null, null);
        fleet.setDesignation(designation);
        fleet.setInhabitantData(inhabitants);
        fleet.setReplenishments(replenishments);
        fleet.setSpares(spares);
        fleet.setCulturalFactor(culturalFactor);
        fleet.setLastSparesTime(lastSparesTime);
        fleet.setLuxuries(luxuries);
        // the fleet is initialised before its members are attached and recovered
        fleet.init(context);
        // The faction is set after init and before any member is attached.
        fleet.setFaction(faction);
        for (FleetMember member : members) {
            // Each member gets a fresh UID from the context's UID manager, replacing whatever UID
            // it carried when decoded.
            member.setUID(context.getUIDManager().obtainShipUID());
            member.init(context);
            member.setFleet(fleet);
            // recover is called after setFleet, so the member is already tied to this fleet when
            // it recovers.
            member.recover();
        }
        // The rebuilt fleet always starts at the origin with zero rotation, since no position is
        // kept in the encoded form.
        fleet.setLocation(0.0, 0.0);
        fleet.rotate(0.0);
        return fleet;
    }

    public String getFleetUUID() {
        return fleetUUID;
    }

    public String getSchwarzschildUUID() {
        return schwarzschildUUID;
    }

}
