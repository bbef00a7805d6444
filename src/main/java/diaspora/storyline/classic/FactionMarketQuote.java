package diaspora.storyline.classic;

/**
 * A faction's prices on one market: the bid it pays for the freight and the offer it sells it at.
 * Either may be null when the faction does not buy, or does not sell.
 */
public class FactionMarketQuote
{
	/**
	 * The quotes from ClassicFactionMerchandisePrices always set both sides.
	 */
	private final Long bid;
	private final Long offer;

	public FactionMarketQuote(final Long bid, final Long offer)
	{
		this.bid = bid;
		this.offer = offer;
	}

	public Long getBid()
	{
		return bid;
	}

	public Long getOffer()
	{
		return offer;
	}

	@Override
	public String toString()
	{
		// A missing side prints as "null".
		return "bid " + bid + ", offer " + offer;
	}
}
