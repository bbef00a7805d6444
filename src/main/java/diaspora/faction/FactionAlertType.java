package diaspora.faction;

public enum FactionAlertType {
}
