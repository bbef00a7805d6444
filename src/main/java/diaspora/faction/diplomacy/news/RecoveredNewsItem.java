/*
 * Holds a news item's fields, with its location and factions kept as UID strings. recover turns
 * these into a NewsItem, using a RecoveryYellowPages to map the UIDs to live objects. Faction UIDs
 * are gathered with addFactionUID before recover is called.
 */
package diaspora.faction.diplomacy.news;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;

import java.util.Set;
import java.util.TreeSet;

public class RecoveredNewsItem {
	private final long timestampMillans;
	private final NewsCategory category;
	private final String headline;
	private final String message;
	private final boolean urgent;
	private final boolean read;
	/**
	 * A TreeSet, so a UID added twice is kept once, and factions are looked up in sorted UID
	 * order.
	 */
	private final Set<String> factionUIDs = new TreeSet<>();
	private final String locationUID;
 
	public RecoveredNewsItem(long timestampMillans, NewsCategory category, String headline, String message, boolean urgent, boolean read, String locationUID) {
		this.timestampMillans = timestampMillans;
		this.category = category;
		this.headline = headline;
		this.message = message;
		this.urgent = urgent;
		this.read = read;
		this.locationUID = locationUID;
	}
	public void addFactionUID(String uid) {
		factionUIDs.add(uid);
	}

	public NewsItem recover(DiasporaContext context, RecoveryYellowPages recoveryYellowPages) {
		SolarModel sm = null;
		// A null locationUID gives a NewsItem with a null SolarModel.
		if (locationUID != null) {
			sm = recoveryYellowPages.getSolarModel(locationUID);
		}
		NewsItem news = new NewsItem(timestampMillans, category, headline, message, sm, urgent, read);
		// UIDs that the yellow pages cannot resolve are skipped, so the item keeps only the
		// factions that were found.
		for (String fuid : factionUIDs) {
			Faction f = recoveryYellowPages.getFaction(fuid);
			if (f != null) {
				news.addFaction(f);
			}
		}
		return news;
	}

}
