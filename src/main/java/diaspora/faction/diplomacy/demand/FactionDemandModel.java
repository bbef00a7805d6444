/*
 * Contract for a demand's type and its editable message text.
 */
package diaspora.faction.diplomacy.demand;

public interface FactionDemandModel {

	public FactionDemandType getType();
	
	public String getMessage();
	
	public void setMessage(String message);
	
}
