package diaspora.faction;

public enum GovernmentMetric {
}
