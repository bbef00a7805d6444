/*
 * Demand model whose type and message are both given by the caller.
 */
package diaspora.faction.diplomacy.demand;

public class DefaultFactionDemandModel extends AbstractFactionDemandModel {

	public DefaultFactionDemandModel(FactionDemandType type, String message) {
		super(type, message);
	}
	
}
