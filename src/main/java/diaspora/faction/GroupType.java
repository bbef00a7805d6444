package diaspora.faction;

public enum GroupType {
}
