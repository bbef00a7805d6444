/*
 * Writes one fleet in the version 2 layout that FleetDecoder2 reads. Each value goes out in a
 * fixed order after the application and version integers, with luxuries last as a count followed
 * by name and amount pairs. Any change of order here must be matched in FleetDecoder2.
 */
package diaspora.game;

import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.Fleet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class FleetEncoder extends AbstractEncoder {

    private static final int APPLICATION = 990951;
    private static final int VERSION = 2;

    public FleetEncoder(OutputStream outputStream) {
        super(outputStream, null);
    }

    public void persistFleet(String fleetUUID, String schwarzschildUUID, Fleet fleet) throws IOException {
        writeInt(APPLICATION);
        writeInt(VERSION);
        writeString(fleetUUID);
        writeString(schwarzschildUUID);
        // Only the descriptor name is stored; EncodedFleet.create gives the fleet a new unique
        // identifier.
        writeString(fleet.getDescriptor().getName());
        writeFreightStore(fleet.getFreightStore());
        writeDesignation(fleet.getDesignation());
        writeFleetMembers(fleet.getConstituents());
        writeInhabitants(fleet.getInhabitantData());
        writeLong(fleet.getReplenishments());
        writeLong(fleet.getSpares());
        writeInt(fleet.getCulturalFactor());
        // Written between the cultural factor and the luxury count, where FleetDecoder2 expects
        // it.
        writeLong(fleet.getLastSparesTime());
        Map<FreightType,Long> luxuries = fleet.getLuxuries();
        // The count comes from size(), so the decoder reads exactly as many pairs as follow.
        writeInt(luxuries.size());
        for (Map.Entry<FreightType,Long> entry : luxuries.entrySet()) {
            // Keys are written by name() so that FleetDecoder2 can map them back with valueOf.
            writeString(entry.getKey().name());
            writeLong(entry.getValue());
        }
    }

}
