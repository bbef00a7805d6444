package diaspora.faction.diplomacy;

public class Treaty {
}
