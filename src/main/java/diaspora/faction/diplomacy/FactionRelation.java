package diaspora.faction.diplomacy;

public interface FactionRelation {
}
