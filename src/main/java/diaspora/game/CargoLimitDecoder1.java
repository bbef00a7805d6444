/*
 * Reads the version 1 payload of freight store limits: an entry count, then that many pairs of a
 * string key and a limits record, using the version 1 primitives inherited from AbstractDecoder1.
 */
package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

public class CargoLimitDecoder1 extends AbstractDecoder1 implements CargoLimitDecoderImpl {

    public CargoLimitDecoder1(InputStream in) {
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
