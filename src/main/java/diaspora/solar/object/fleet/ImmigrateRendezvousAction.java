/*
 * Holds per-age counts of males and females to move from one fleet into another and applies that
 * move at rendezvous. Ages index two 256-slot arrays, which getInhabitantData and the collection
 * constructor convert to and from InhabitantDatum records.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Transfer inhabitants fleet1 <---> fleet2
 */
public class ImmigrateRendezvousAction implements RendezvousAction {
	private long[] maleInhabitants = new long[256];
	private long[] femaleInhabitants = new long[256];

	public ImmigrateRendezvousAction(long[] maleInhabitants, long[] femaleInhabitants) {
		this.maleInhabitants = maleInhabitants;
		this.femaleInhabitants = femaleInhabitants;
	}

	public ImmigrateRendezvousAction(Collection<InhabitantDatum> inhabitantData) {
		for (InhabitantDatum immigrationDatum : inhabitantData) {
			maleInhabitants[immigrationDatum.getAge()] = immigrationDatum.getMale();
			femaleInhabitants[immigrationDatum.getAge()] = immigrationDatum.getFemale();
		}
	}

	public Collection<InhabitantDatum> getInhabitantData() {
		List<InhabitantDatum> inhabitantData = new LinkedList<InhabitantDatum>();
		for (int i = 0; i < maleInhabitants.length; i++) {
			// Only ages with a positive count in either array are reported, so an all-zero action
			// yields an empty list.
			if (maleInhabitants[i] > 0 || femaleInhabitants[i] > 0) {
				inhabitantData.add(new InhabitantDatum(
						i, maleInhabitants[i], femaleInhabitants[i]));
			}
		}
		return inhabitantData;
	}

	public void doRendezvous(Fleet fleet1, Fleet fleet2) {
		
		// same faction
		if (fleet1.getFaction() == fleet2.getFaction()) {			
			for (int i = 0; i < maleInhabitants.length; i++) {
				// Free space is recomputed for each age from fleet1's current totals, so younger
				// ages take space first and females of an age are placed before males; e.g. with
				// 100 free, 70 females and 50 males of one age move 70 and 30, leaving later ages
				// nothing.
				long totalSpace = (fleet1.getTotalAccommodation() - fleet1.getTotalInhabitants());

				long femaleSpaceNeeded = Math.min(totalSpace, femaleInhabitants[i]);
				if (femaleSpaceNeeded > 0) {
					fleet1.addInhabitants(i, 0, femaleSpaceNeeded);
					fleet2.addInhabitants(i, 0, -femaleSpaceNeeded);					
					totalSpace -= femaleSpaceNeeded;
				}
				long maleSpaceNeeded = Math.min(totalSpace, maleInhabitants[i]);
				if (maleSpaceNeeded > 0) {
					fleet1.addInhabitants(i, maleSpaceNeeded, 0);
					fleet2.addInhabitants(i, -maleSpaceNeeded, 0);					
				}
			}

		}
	}

	public void recover(DiasporaContext context, RecoveryYellowPages recoveryYP) { 
		
	}

	public void inhabitantTick() {
		// Copying from the top down moves each age into the next slot before that slot is read;
		// age 0 is then zeroed and the former age-255 count is dropped.
		for (int i = maleInhabitants.length-1; i > 0; i--) {
			maleInhabitants[i] = maleInhabitants[i-1];
			femaleInhabitants[i] = femaleInhabitants[i-1];
		}
		maleInhabitants[0] = 0;
		femaleInhabitants[0] = 0;
	}
}
