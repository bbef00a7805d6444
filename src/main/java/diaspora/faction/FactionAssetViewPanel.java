package diaspora.faction;

public class FactionAssetViewPanel {
}
