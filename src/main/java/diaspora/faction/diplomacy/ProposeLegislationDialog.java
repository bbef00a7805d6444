package diaspora.faction.diplomacy;

public class ProposeLegislationDialog {
}
