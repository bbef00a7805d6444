package diaspora.faction;

public enum Government {
}
