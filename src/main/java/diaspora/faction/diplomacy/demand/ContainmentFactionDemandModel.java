/*
 * Holds a containment demand's system limit and current occupied count and keeps the message text
 * in step with them. The constructor and both setters rebuild the text through the static
 * formatter and pass it to the inherited message setter, so changing either number also refreshes
 * the message.
 */
package diaspora.faction.diplomacy.demand;

public class ContainmentFactionDemandModel extends AbstractFactionDemandModel {

	private int occupiedSystemLimit;
	private int currentOccupied;
	
	public ContainmentFactionDemandModel(int occupiedSystemLimit, int currentOccupied) {
		// The formatter is static because it must run before the superclass constructor returns,
		// when this object's fields are not yet set.
		super(FactionDemandType.Containment, getMessage(occupiedSystemLimit, currentOccupied));
		this.occupiedSystemLimit = occupiedSystemLimit;
		this.currentOccupied = currentOccupied;
	}

	public void setOccupiedSystemLimit(int occupiedSystemLimit) {
		this.occupiedSystemLimit = occupiedSystemLimit;
		setMessage(getMessage(occupiedSystemLimit, currentOccupied));
	}
		
	public int getOccupiedSystemLimit() {
		return occupiedSystemLimit;
	}

	public int getCurrentOccupied() {
		return currentOccupied;
	}
	
	public void setCurrentOccupied(int currentOccupied) {
		this.currentOccupied = currentOccupied;
		setMessage(getMessage(occupiedSystemLimit, currentOccupied));
	}
	
	/**
	 * Singular wording is used only for a limit of exactly 1; otherwise both counts are formatted
	 * with grouping separators, e.g. limit 3 and 5 current gives "Do not occupy more than 3
	 * systems (5 current)".
	 */
	private static String getMessage(int occupiedSystemLimit, int currentOccupied) {
		if( occupiedSystemLimit == 1 ) {
			return String.format("Do not occupy more than 1 system (%,d current)", 
					 currentOccupied );
		}
		else {
			return String.format("Do not occupy more than %,d systems (%,d current)", 
					 occupiedSystemLimit, currentOccupied );
		}
	}
	
}
