package diaspora.faction.diplomacy;

public enum TreatyType {
}
