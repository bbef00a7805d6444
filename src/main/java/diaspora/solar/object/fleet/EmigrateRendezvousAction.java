/*
 * Rendezvous action that moves inhabitants, bucketed by age in separate male and female arrays,
 * from the acting fleet into another fleet of the same faction. The move is limited by that
 * fleet's free accommodation. inhabitantTick ages the planned emigrants by one step per call.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EmigrateRendezvousAction implements RendezvousAction {
	/**
	 * Indexed by age. The collection constructor writes into these 256-slot arrays, so each
	 * datum's age must lie in 0..255 or an index exception is thrown.
	 */
	private long[] maleInhabitants = new long[256];
	private long[] femaleInhabitants = new long[256];
	public EmigrateRendezvousAction(long[] maleInhabitants, long[] femaleInhabitants) {
		// Keeps the given arrays themselves, so later changes the caller makes to them are seen
		// here.
		this.maleInhabitants = maleInhabitants;
		this.femaleInhabitants = femaleInhabitants;
	}
	public EmigrateRendezvousAction(Collection<InhabitantDatum> inhabitantData) {
		for(InhabitantDatum d : inhabitantData){
			maleInhabitants[d.getAge()] = d.getMale();
			femaleInhabitants[d.getAge()] = d.getFemale();
		}
	}
	public Collection<InhabitantDatum> getInhabitantData(){
		List<InhabitantDatum> list = new LinkedList<InhabitantDatum>();
		// Ages with neither males nor females are left out of the list.
		for(int i= 0; i<maleInhabitants.length; i++){
			if(maleInhabitants[i]>0 || femaleInhabitants[i]>0)
				list.add(new InhabitantDatum(i, maleInhabitants[i], femaleInhabitants[i]));
		}
		return list;
	}
	public void doRendezvous(Fleet actor, Fleet other) {
		if(!(actor.getFaction() == other.getFaction()))
			return;
		for(int i=0; i<maleInhabitants.length; i++){
			// Free space is recomputed for each age because earlier ages have already taken some
			// of it; when it is zero or negative, nothing moves. Females go first: with 10 places,
			// 6 females and 7 males, all 6 females move, then 4 males.
			long left = other.getTotalAccommodation() - other.getTotalInhabitants();
			long fem = Math.min(left, femaleInhabitants[i]);
			if(fem>0){
				other.addInhabitants(i,0, fem);
				actor.addInhabitants(i, 0, -fem);
				left -= fem;
			}
			long males = Math.min(left, maleInhabitants[i]);
			if(males>0){
				other.addInhabitants(i, males, 0);
				actor.addInhabitants(i, -males, 0);
			}
		}
	}
	public void recover(DiasporaContext context, RecoveryYellowPages recoveryPages) {
	}
	public void inhabitantTick() {
		// Shifts every count up one age, working from the top down so each slot is read before it
		// is overwritten. The count in the oldest slot is dropped, and age 0 ends up empty.
		for(int i =maleInhabitants.length-1; i>0; i--){
			maleInhabitants[i] = maleInhabitants[i-1];
			femaleInhabitants[i] = femaleInhabitants[i-1];
		}
		maleInhabitants[0] = 0;
		femaleInhabitants[0] = 0;
	}
}
