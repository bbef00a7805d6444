package diaspora.faction.diplomacy;

public class InfluenceLegislationDialog {
}
