package diaspora.faction.diplomacy;

public interface FactionRelationListener {
}
