package diaspora.faction;

public class FactionIdentifier {
}
