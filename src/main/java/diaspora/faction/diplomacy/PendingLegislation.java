package diaspora.faction.diplomacy;

public class PendingLegislation {
}
