package diaspora.agent.term;

/**
 * The types of the agent language. Each has its term interface (FleetTerm for Fleet ...), and
 * beliefs and faction variables are declared with one of them.
 */
public enum TermType {
    /**
     * AsteroidBeltType terms yield a ResourceBeltType, and MiningResourceType terms yield a
     * ResourceType.
     */
    AsteroidBeltType,
    Attitude,
    Designation,
    Faction,
    Fleet,
    FleetList,
    FreightType,
    FreightTypeSet,
    Manifest,
    MiningResourceType,
    Number,
    Orbitable,
    Predicate,
    String,
    System,
    SystemList
}
