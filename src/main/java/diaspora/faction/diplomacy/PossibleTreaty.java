package diaspora.faction.diplomacy;

public class PossibleTreaty {
}
