package diaspora.faction.diplomacy;

public class PendingLegislationView {
}
