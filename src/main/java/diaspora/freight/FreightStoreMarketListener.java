package diaspora.freight;

import java.util.ArrayList;

/**
 * Receives the market quotes of a freight store whenever they change.
 */
public interface FreightStoreMarketListener {
    /**
     * FreightStoreMarketView keeps this list as its rows, replacing its previous rows.
     */
    void quoteImage(FreightStore freightStore, ArrayList<MarketQuote> quotes);
}
