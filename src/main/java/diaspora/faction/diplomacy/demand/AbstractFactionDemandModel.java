package diaspora.faction.diplomacy.demand;

public abstract class AbstractFactionDemandModel {
}
