/*
 * Kinds of demand a faction can make, each with a readable label, e.g. MiningViolation reads
 * "Mining Violation".
 */
package diaspora.faction.diplomacy.demand;

public enum FactionDemandType {

	Containment("Containment"),
	Encroachment("Encroachment"),
	MiningViolation("Mining Violation"),
	Tribute("Tribute");
	
	private final String description;
	
	private FactionDemandType(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
}
