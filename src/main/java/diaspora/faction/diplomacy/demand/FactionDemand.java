/*
 * Represents one demand made by a faction, tying a message model to its creation, last-update and
 * deadline times and to an optional fleet or star system it concerns. Time checks read the game
 * clock held by the context, so isExpired and getDeadlineProgress change as that clock advances
 * without any call to this object. Type and message calls are passed through to the model.
 * getReferenceLocation prefers the explicit system over the fleet's current system.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DeadlineProgress;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class FactionDemand {

	private final DiasporaContext context;
	private final int storylineID;
	/**
	 * Times use the same units as context.getClock().getTimeInMillans(), which the expiry and
	 * progress checks compare them against.
	 */
	private final long createdMillans;
	private final long deadlineMillans;
	
	private Faction faction;
	private FactionDemandModel model;
	private long updatedMillans;
	private Fleet referenceFleet;
	private SolarModel referenceSolarModel;
	
	/**
	 * Creates a demand whose update time equals its creation time.
	 */
	public FactionDemand(DiasporaContext context, int storylineID, long createdMillans, long deadlineMillans, Faction faction, FactionDemandModel model, Fleet referenceFleet, SolarModel referenceSolarModel) {
		this(context, storylineID, createdMillans, createdMillans, deadlineMillans, faction, model, referenceFleet, referenceSolarModel);
	}
	
	public FactionDemand(DiasporaContext context, int storylineID, long createdMillans, long updatedMillans, long deadlineMillans, Faction faction, FactionDemandModel model, Fleet referenceFleet, SolarModel referenceSolarModel) {
		this.context = context;
		this.storylineID = storylineID;
		this.createdMillans = createdMillans;
		this.updatedMillans = updatedMillans;
		this.deadlineMillans = deadlineMillans;
		this.faction = faction;
		this.model = model;
		this.referenceFleet = referenceFleet;
		this.referenceSolarModel = referenceSolarModel;
	}

	public int getStorylineID() {
		return storylineID;
	}
	
	public long getCreatedMillans() {
		return createdMillans;
	}
	
	/**
	 * @return 0L if there is no deadline.
	 */
	public long getDeadlineMillans() {
		return deadlineMillans;
	}
	
	public boolean isExpired() {
		// A plain comparison with the current clock time, so a deadline of 0L gives true for any
		// non-negative clock time.
		return context.getClock().getTimeInMillans() >= deadlineMillans;
	}
	
	/**
	 * @return null if there is no deadline.
	 */
	public DeadlineProgress getDeadlineProgress() {
		if( deadlineMillans == 0L ) {
			return null;
		}
		else {
			// The second argument is the full span of the demand, e.g. created at 1000 with
			// deadline 5000 gives a span of 4000, measured against the current clock time.
			return DeadlineProgress.getProgress(context.getClock().getTimeInMillans(), deadlineMillans-createdMillans, deadlineMillans);
		}
	}
	
	/**
	 * Sets the time of the most recent update.
	 */
	public void setUpdatedMillans(long updatedMillans) {
		this.updatedMillans = updatedMillans;
	}
	
	/**
	 * @return The time of the most recent update.
	 */
	public long getUpdatedMillans() {
		return updatedMillans;
	}
	
	public FactionDemandModel getModel() {
		return model;
	}
	
	public FactionDemandType getType() {
		return model.getType();
	}
	
	public void setMessage(String message) {
		model.setMessage(message);
	}
	
	public String getMessage() {
		return model.getMessage();
	}
	
	public Faction getFaction() {
		return faction;
	}
	
	public void setReferenceFleet(Fleet referenceFleet) {
		this.referenceFleet = referenceFleet;
	}
	
	public Fleet getReferenceFleet() {
		return referenceFleet;
	}
	
	public void setReferenceSolarModel(SolarModel referenceSolarModel) {
		this.referenceSolarModel = referenceSolarModel;
	}
	
	public SolarModel getReferenceSolarModel() {
		return referenceSolarModel;
	}

	/**
	 * The explicit system wins. Otherwise the fleet's current system is used, which can itself be
	 * null. With neither reference set, the result is null.
	 */
	public SolarModel getReferenceLocation() {
		if( referenceSolarModel != null ) {
			return referenceSolarModel;
		}
		if( referenceFleet != null ) {
			return referenceFleet.getSolarModel();
		}
		return null;
	}

}
