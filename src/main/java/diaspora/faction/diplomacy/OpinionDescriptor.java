package diaspora.faction.diplomacy;

public enum OpinionDescriptor {
}
