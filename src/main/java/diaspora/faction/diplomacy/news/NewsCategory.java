package diaspora.faction.diplomacy.news;

public enum NewsCategory {
}
