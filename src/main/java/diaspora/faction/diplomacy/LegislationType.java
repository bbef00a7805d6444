package diaspora.faction.diplomacy;

public enum LegislationType {
}
