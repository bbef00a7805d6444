package diaspora.faction;

public class FactionVisibleFleetsViewPanel {
}
