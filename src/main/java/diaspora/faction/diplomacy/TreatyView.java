package diaspora.faction.diplomacy;

public class TreatyView {
}
