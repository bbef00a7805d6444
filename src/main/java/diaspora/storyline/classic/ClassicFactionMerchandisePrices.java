package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The merchandise prices of one faction. Each merchandise type has a base price; the faction bids
 * a margin below it and offers a margin above it, on every market (freight store limits) that is
 * registered here.
 */
public class ClassicFactionMerchandisePrices
{
	/**
	 * A margin of 1 turns a base price of 10 into a bid of 9 and an offer of 11.
	 */
	private static final long DEFAULT_BID_MARGIN = 1L;
	private static final long DEFAULT_OFFER_MARGIN = 1L;

	private final Faction faction;
	private final long bidMargin;
	private final long offerMargin;

	private final Map<FreightType, Long> basePrices = new EnumMap<FreightType, Long>(FreightType.class);
	private final List<FreightStoreLimits> markets = new LinkedList<FreightStoreLimits>();

	private DiasporaContext context;

	public ClassicFactionMerchandisePrices(final Faction faction)
	{
		this(faction, DEFAULT_BID_MARGIN, DEFAULT_OFFER_MARGIN);
	}

	/**
	 * @param bidMargin how far below the base price the faction buys
	 * @param offerMargin how far above the base price the faction sells
	 */
	public ClassicFactionMerchandisePrices(final Faction faction, final long bidMargin, final long offerMargin)
	{
		this.faction = faction;
		this.bidMargin = bidMargin;
		this.offerMargin = offerMargin;
	}

	/**
	 * Starts from no markets and no prices; the controller registers its markets and base prices
	 * after this, then calls updateMarkets.
	 */
	public void init(final DiasporaContext context)
	{
		this.context = context;
		// Clearing both makes a second init start over instead of keeping the markets and prices
		// of the first.
		markets.clear();
		basePrices.clear();
	}

	public void addMarket(final FreightStoreLimits market)
	{
		// The check keeps each market in the list once, so updateMarkets writes to it once per
		// type.
		if (!markets.contains(market))
		{
			markets.add(market);
		}
	}

	public void initBasePrice(final FreightType freightType, final long basePrice)
	{
		// A second call for the same type replaces the earlier base price.
		basePrices.put(freightType, basePrice);
	}

	/**
	 * Writes the bid and offer of every priced merchandise type into every registered market.
	 */
	public void updateMarkets()
	{
		for (final Map.Entry<FreightType, Long> entry : basePrices.entrySet())
		{
			// Bid and offer are worked out once per type and written unchanged into every market.
			final Long bid = getBid(entry.getValue());
			final Long offer = getOffer(entry.getValue());
			for (final FreightStoreLimits market : markets)
			{
				market.setLimitPrices(entry.getKey(), bid, offer);
			}
		}
	}

	/**
	 * The faction's quote for the freight type, or null when it does not trade in it.
	 */
	public FactionMarketQuote getQuote(final FreightType freightType)
	{
		final Long basePrice = basePrices.get(freightType);
		if (basePrice == null)
		{
			return null;
		}
		return new FactionMarketQuote(getBid(basePrice), getOffer(basePrice));
	}

	/**
	 * A bid never falls below one dram.
	 */
	private Long getBid(final long basePrice)
	{
		// Base 10 with margin 1 bids 9; base 1 with margin 1 would bid 0, so it bids 1 instead.
		return Math.max(1L, basePrice - bidMargin);
	}

	private Long getOffer(final long basePrice)
	{
		// The offer has no bound: base 10 with margin 1 offers 11.
		return basePrice + offerMargin;
	}

	@Override
	public String toString()
	{
		return "Merchandise prices of " + faction + " on " + markets.size() + " markets"
				+ (context == null ? " (not initialised)" : "");
	}
}
