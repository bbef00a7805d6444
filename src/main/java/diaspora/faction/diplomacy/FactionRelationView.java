package diaspora.faction.diplomacy;

public class FactionRelationView {
}
