package diaspora.faction.diplomacy;

public enum OpinionModifierTrigger {
}
