package diaspora.game;

import diaspora.freight.FreightStoreLimits;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * Field formats of version 3: freight store limits carry the import and export limit prices after
 * their four threshold maps, as CargoLimitEncoder writes them. Every other field is read as in
 * version 1.
 */
public class AbstractDecoder3 extends AbstractDecoder1 {

    public AbstractDecoder3(InputStream inputStream, GameProgressDialog progressDialog) {
        super(inputStream, progressDialog);
    }

    // Four limit maps, then the import and export limit prices, in the order AbstractEncoder
    // writes them.
    @Override
    protected FreightStoreLimits readFreightStoreLimits() throws IOException {
        // The four maps share a format, so only their order tells them apart; swapping two reads
        // would misassign thresholds silently.
        Map<String, Integer> limits = readFreightLimits();
        Map<String, Integer> importThresholds = readFreightLimits();
        Map<String, Integer> exportThresholds = readFreightLimits();
        Map<String, Integer> alertThresholds = readFreightLimits();
        Map<String, Long> importLimitPrices = readLimitPrices();
        Map<String, Long> exportLimitPrices = readLimitPrices();
        return new FreightStoreLimits(limits, importThresholds, exportThresholds, alertThresholds, importLimitPrices, exportLimitPrices);
    }

    // Entries whose optional price is absent are left out of the map.
    protected final Map<String, Long> readLimitPrices() throws IOException {
        // The freight type is read even when its price is absent, keeping the stream aligned; a
        // repeated type keeps its last price.
        Map<String, Long> prices = new TreeMap<String, Long>();
        int count = readInt();
        for (int i = 0; i < count; i++) {
            String freightType = readString();
            Long price = readOptionalLong();
            if (price != null) {
                prices.put(freightType, price);
            }
        }
        return prices;
    }

}
