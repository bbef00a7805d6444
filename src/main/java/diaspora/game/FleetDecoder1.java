/*
 * Reads a fleet payload whose layout has no last spares time. The fields are three strings,
 * freight store, designation, members, inhabitants, two longs and an int, followed by a count of
 * luxury entries, each a freight type name and an amount. The result is an EncodedFleet whose
 * lastSparesTime is zero.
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

public class FleetDecoder1 extends AbstractDecoder7 implements FleetDecoderImpl {

    public FleetDecoder1(InputStream in) {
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
        // The luxury count follows the cultural factor directly, with no time value between them.
        int culturalFactor = readInt();
        // EnumMap orders luxuries by FreightType declaration order, and a name repeated in the
        // stream keeps the last amount.
        Map<FreightType,Long> luxuries = new EnumMap<FreightType,Long>(FreightType.class);
        int luxuryCount = readInt();
        for (int i = 0; i < luxuryCount; i++) {
            String type = readString();
            // Both the name and the amount are read before the name is checked, so a skipped entry
            // still consumes its amount and the stream stays aligned.
            long amount = readLong();
            try {
                luxuries.put(FreightType.valueOf(type), amount);
            } catch (IllegalArgumentException e) {
                // unknown freight types are skipped
            }
        }
        // lastSparesTime is passed as 0 because this layout carries none.
        return new EncodedFleet(fleetUUID, schwarzschildUUID, name, freightStore, designation, members, inhabitants, replenishments, spares, culturalFactor, 0L, luxuries);
    }

}
