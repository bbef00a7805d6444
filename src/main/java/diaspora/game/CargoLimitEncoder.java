/*
 * Writes freight store limits in the version 3 layout: application number, version, entry count,
 * then each key string followed by its limits record. CargoLimitDecoder reads this back through
 * CargoLimitDecoder3.
 */
package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class CargoLimitEncoder extends AbstractEncoder {

    private static final int APPLICATION = 24723791;
    private static final int VERSION = 3;

    public CargoLimitEncoder(OutputStream outputStream) {
        super(outputStream, null);
    }

    public void persistFreightStoreLimits(Map<String,FreightStoreLimits> freightStoreLimitCollection) throws IOException {
        writeInt(APPLICATION);
        writeInt(VERSION);
        // The count comes from size(), so the decoder's loop reads exactly as many key and record
        // pairs as this loop writes.
        writeInt(freightStoreLimitCollection.size());
        for (Map.Entry<String,FreightStoreLimits> entry : freightStoreLimitCollection.entrySet()) {
            writeString(entry.getKey());
            // Each record directly follows its key, the order CargoLimitDecoder3 relies on.
            writeFreightStoreLimits(entry.getValue());
        }
    }

}
