/*
 * Reads the version 3 payload of freight store limits, which is the layout CargoLimitEncoder
 * writes: an entry count, then that many pairs of a string key and a limits record, read with
 * AbstractDecoder3 primitives.
 */
package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

public class CargoLimitDecoder3 extends AbstractDecoder3 implements CargoLimitDecoderImpl {

    public CargoLimitDecoder3(InputStream in) {
        // Passes null where the game decoders pass their progress dialog.
        super(in, null);
    }

    public Map<String, FreightStoreLimits> readFreightStoreLimitCollection() throws IOException {
        // A TreeMap keeps the keys sorted, and a key repeated in the stream keeps the last record
        // read.
        Map<String, FreightStoreLimits> map = new TreeMap<String, FreightStoreLimits>();
        int size = readInt();
        for (int i = 0; i < size; i++) {
            String type = readString();
            FreightStoreLimits freightStoreLimits = readFreightStoreLimits();
            map.put(type, freightStoreLimits);
        }
        return map;
    }

}
