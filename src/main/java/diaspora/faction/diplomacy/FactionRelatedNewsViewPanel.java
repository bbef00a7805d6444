package diaspora.faction.diplomacy;

public class FactionRelatedNewsViewPanel {
}
