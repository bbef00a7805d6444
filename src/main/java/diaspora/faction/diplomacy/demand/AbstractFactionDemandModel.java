package diaspora.faction.diplomacy.demand;

/**
 * Holds the type and the message that every demand model shares; subclasses keep the message in
 * step with their own data through setMessage.
 */
public abstract class AbstractFactionDemandModel implements FactionDemandModel {

	private final FactionDemandType type;
	/**
	 * Not final: subclasses replace it when their data changes, and toString returns it, so lists
	 * show the current text.
	 */
	private String message;
	
	protected AbstractFactionDemandModel(FactionDemandType type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public FactionDemandType getType() {
		return type;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		return message;
	}
	
}
