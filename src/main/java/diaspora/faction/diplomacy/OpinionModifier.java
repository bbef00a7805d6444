package diaspora.faction.diplomacy;

public class OpinionModifier {
}
