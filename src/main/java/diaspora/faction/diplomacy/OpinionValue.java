package diaspora.faction.diplomacy;

public class OpinionValue {
}
