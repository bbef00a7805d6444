package diaspora.faction.diplomacy;

public class GovernmentMetricsView {
}
