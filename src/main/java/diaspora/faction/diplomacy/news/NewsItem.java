package diaspora.faction.diplomacy.news;

import diaspora.faction.Faction;
import diaspora.solar.SolarModel;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A piece of news, with the factions it concerns and, where it has one, the system it happened in.
 * Ordered by timestamp; equality is identity, as for messages.
 */
public class NewsItem implements Comparable<NewsItem> {
	private final long timestampMillans;
	private final NewsCategory category;
	private final String headline;
	private final String message;
	private final SolarModel location;
	private final boolean urgent;
	/**
	 * The only field that changes besides the factions; the news panel sets it on first view.
	 */
	private boolean read;
	/**
	 * TreeSet with natural ordering, so Faction must be Comparable. Every access holds the set's
	 * own lock.
	 */
	private final Set<Faction> factions = new TreeSet<Faction>();

	public NewsItem(long timestampMillans, NewsCategory category, String headline, String message, boolean urgent) {
		this(timestampMillans, category, headline, message, null, urgent, false);
	}

	public NewsItem(long timestampMillans, NewsCategory category, String headline, String message, SolarModel location, boolean urgent) {
		this(timestampMillans, category, headline, message, location, urgent, false);
	}

	/**
	 * Full constructor; the others pass no location and read=false.
	 */
	public NewsItem(long timestampMillans, NewsCategory category, String headline, String message, SolarModel location, boolean urgent, boolean read) {
		this.timestampMillans = timestampMillans;
		this.category = category;
		this.headline = headline;
		this.message = message;
		this.location = location;
		this.urgent = urgent;
		this.read = read;
	}

	public long getTimestampMillans() {
		return timestampMillans;
	}

	public NewsCategory getCategory() {
		return category;
	}

	public String getHeadline() {
		return headline;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The system the news happened in, or null.
	 */
	public SolarModel getLocation() {
		return location;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Marks the news as concerning the faction.
	 */
	public void addFaction(Faction faction) {
		synchronized (factions) {
			factions.add(faction);
		}
	}

	/**
	 * A copy of the factions the news concerns, in UID order.
	 */
	public Set<Faction> getFactions() {
		synchronized (factions) {
			// Copied under the lock, so callers can iterate without holding it.
			return Collections.unmodifiableSet(new TreeSet<Faction>(factions));
		}
	}

	public boolean concerns(Faction faction) {
		synchronized (factions) {
			return factions.contains(faction);
		}
	}

	@Override
	public int compareTo(NewsItem other) {
		// Compares timestamps only: two items of the same time compare as 0 while staying unequal,
		// so a sorted set keeps just one of them.
		return Long.compare(timestampMillans, other.timestampMillans);
	}

	@Override
	public String toString() {
		return headline;
	}
}
