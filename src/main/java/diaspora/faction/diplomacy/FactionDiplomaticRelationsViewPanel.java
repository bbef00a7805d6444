package diaspora.faction.diplomacy;

public class FactionDiplomaticRelationsViewPanel {
}
