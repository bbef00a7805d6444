package diaspora.faction;

public class FactionFleetAIContextViewPanel {
}
