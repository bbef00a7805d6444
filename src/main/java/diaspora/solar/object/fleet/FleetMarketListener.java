package diaspora.solar.object.fleet;

import diaspora.freight.MarketQuote;

import java.util.ArrayList;

/**
 * Receives the market quotes of a fleet's freight store, with the fleet as their source.
 */
public interface FleetMarketListener {

	/**
	 * Each call names its fleet, so one listener can follow several fleets.
	 */
	public void quoteImage(Fleet fleet, ArrayList<MarketQuote> quotes);

}
