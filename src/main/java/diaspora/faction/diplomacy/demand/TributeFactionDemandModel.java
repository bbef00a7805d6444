package diaspora.faction.diplomacy.demand;

public class TributeFactionDemandModel {
}
