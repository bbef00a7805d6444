package diaspora.faction;

public class FactionFreightLimitsViewPanel {
}
