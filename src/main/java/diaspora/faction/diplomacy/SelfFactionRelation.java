package diaspora.faction.diplomacy;

public class SelfFactionRelation {
}
