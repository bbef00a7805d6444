package diaspora.faction;

public class FactionGovernmentMetrics {
}
