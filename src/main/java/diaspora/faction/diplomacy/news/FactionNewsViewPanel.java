package diaspora.faction.diplomacy.news;

public class FactionNewsViewPanel {
}
