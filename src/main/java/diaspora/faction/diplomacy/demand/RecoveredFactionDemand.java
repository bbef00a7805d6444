/*
 * Saves a demand as plain values plus the UIDs of its faction, reference fleet and reference
 * system, and rebuilds a live FactionDemand later through recover. Building from a live demand
 * goes through the object-form constructor, which turns each reference into a UID and keeps null
 * for an absent fleet or system. The model object is stored as it is, not converted to an ID.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

public class RecoveredFactionDemand {

	private final int storylineID;
	private final long createdMillans;
	private final long updatedMillans;
	private final long deadlineMillans;
	private final FactionDemandModel model;
	private final String factionUID;
	private final String referenceFleetUID;
	private final String referenceSolarModelUID;

	public RecoveredFactionDemand(FactionDemand demand) {
		this( demand.getStorylineID(),
			demand.getCreatedMillans(),
			demand.getUpdatedMillans(),
			demand.getDeadlineMillans(),
			demand.getFaction(),
			demand.getModel(),
			demand.getReferenceFleet(),
			demand.getReferenceSolarModel() );
	}
	
	public RecoveredFactionDemand(int storylineID, long createdMillans, long updatedMillans, long deadlineMillans, Faction faction, FactionDemandModel model, Fleet referenceFleet, SolarModel referenceSolarModel) {
		// faction must be non-null, as getUID is called on it directly, while a null fleet or
		// system simply stores a null UID.
		this( storylineID,
			createdMillans,
			updatedMillans,
			deadlineMillans,
			faction.getUID(),
			model,
			(referenceFleet != null) ? referenceFleet.getUID() : null,
			(referenceSolarModel != null) ? referenceSolarModel.getUID() : null);
	}
	
	public RecoveredFactionDemand(int storylineID, long createdMillans, long updatedMillans, long deadlineMillans, String factionUID, FactionDemandModel model, String referenceFleetUID, String referenceSolarModelUID) {
		this.storylineID = storylineID;
		this.createdMillans = createdMillans;
		this.updatedMillans = updatedMillans;
		this.deadlineMillans = deadlineMillans;
		this.model = model;
		this.factionUID = factionUID;
		this.referenceFleetUID = referenceFleetUID;
		this.referenceSolarModelUID = referenceSolarModelUID;
	}
	
	/**
	 * Returns null if the faction is not found, or if a fleet or system UID was saved but no
	 * longer resolves, so a demand is never rebuilt with a reference silently dropped. A null
	 * saved UID just gives a null reference.
	 */
	public FactionDemand recover(DiasporaContext context, RecoveryYellowPages pages) {
		Faction faction = pages.getFaction(factionUID);
		if( faction == null ) {
			return null;
		}
		Fleet referenceFleet = null;
		if( referenceFleetUID != null ) {
			referenceFleet = pages.getFleet(referenceFleetUID);
			if( referenceFleet == null ) {
				return null;
			}
		}
		SolarModel referenceSolarModel = null;
		if( referenceSolarModelUID != null ) {
			referenceSolarModel = pages.getSolarModel(referenceSolarModelUID);
			if( referenceSolarModel == null ) {
				return null;
			}
		}

		// The context is not saved and comes from the caller; the saved update time is restored,
		// not reset to the creation time.
		return new FactionDemand(context, storylineID, createdMillans, updatedMillans, deadlineMillans, faction, model, referenceFleet, referenceSolarModel);
	}
	
}
