/*
 * Reads the fleet payload exactly as FleetEncoder writes it: three strings, freight store,
 * designation, members, inhabitants, replenishments, spares, cultural factor, last spares time,
 * then counted luxury entries. It returns an EncodedFleet that the caller turns into a live Fleet
 * with create.
 */
package diaspora.game;

import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.InhabitantDatum;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FleetDecoder2 extends AbstractDecoder9 implements FleetDecoderImpl {

    public FleetDecoder2(InputStream in) {
        super(in, null);
    }

    public EncodedFleet readEncodedFleet() throws IOException {
        String fleetUUID = readString();
        String schwarzschildUUID = readString();
        String name = readString();
        FreightStore freightStore = readFreightStore(null);
        Designation designation = readDesignation();
        List<FleetMember> members = readFleetMembers(null);
        Collection<InhabitantDatum> inhabitants = readInhabitants();
        long replenishments = readLong();
        long spares = readLong();
        int culturalFactor = readInt();
        // Read between the cultural factor and the luxury count, the same position FleetEncoder
        // writes it in.
        long lastSparesTime = readLong();
        // EnumMap orders luxuries by FreightType declaration order, and a name repeated in the
        // stream keeps the last amount.
        Map<FreightType,Long> luxuries = new EnumMap<FreightType,Long>(FreightType.class);
        int luxuryCount = readInt();
        for (int i = 0; i < luxuryCount; i++) {
            String type = readString();
            // The amount is read before the name is checked, so an unknown entry is still fully
            // consumed and the next entry starts at the right byte.
            long amount = readLong();
            try {
                // valueOf needs the exact constant name, which is what FleetEncoder writes with
                // name().
                luxuries.put(FreightType.valueOf(type), amount);
            } catch (IllegalArgumentException e) {
                // unknown freight types are skipped
            }
        }
        return new EncodedFleet(fleetUUID, schwarzschildUUID, name, freightStore, designation, members, inhabitants, replenishments, spares, culturalFactor, lastSparesTime, luxuries);
    }

}
