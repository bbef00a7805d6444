package diaspora.faction;

public class FactionVariablesViewPanel {
}
