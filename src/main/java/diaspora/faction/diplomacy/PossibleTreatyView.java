package diaspora.faction.diplomacy;

public class PossibleTreatyView {
}
