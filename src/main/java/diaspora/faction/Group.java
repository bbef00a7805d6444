package diaspora.faction;

public enum Group {
}
