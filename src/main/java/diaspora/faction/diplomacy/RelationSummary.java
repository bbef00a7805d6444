package diaspora.faction.diplomacy;

public class RelationSummary {
}
