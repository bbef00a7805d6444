package diaspora.faction;

public class FactionBottleneckedFactoryViewPanel {
}
