package diaspora.faction;

public interface FactionFleetAction {
}
