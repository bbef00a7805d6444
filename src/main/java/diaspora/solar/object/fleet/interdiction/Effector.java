/*
 * Pairs one emplacement with the participant and hardpoint model it belongs to, so a table row can
 * name the participant alongside the emplacement.
 */
package diaspora.solar.object.fleet.interdiction;

import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;

public class Effector implements Comparable<Effector> {

	private final Participant participant;
	private final HardpointModel hardpoint;
	private final Emplacement emplacement;

	public Effector(Participant participant, HardpointModel hardpoint, Emplacement emplacement) {
		this.participant = participant;
		this.hardpoint = hardpoint;
		this.emplacement = emplacement;
	}

	public Participant getParticipant() {
		return participant;
	}

	public HardpointModel getHardpoint() {
		return hardpoint;
	}

	public Emplacement getEmplacement() {
		return emplacement;
	}

	/**
	 * Sorting follows the emplacement's own ordering; participant and hardpoint play no part.
	 */
	public int compareTo(Effector e) {
		return emplacement.compareTo(e.emplacement);
	}
	
	/**
	 * Equality also rests on the emplacement alone, so two effectors sharing one emplacement are
	 * equal whatever their participants.
	 */
	@Override public boolean equals(Object o) {
		if (o instanceof Effector)
			return ((Effector)o).emplacement.equals(emplacement);
		else
			return false;
	}
	
	@Override public String toString() {
		return emplacement.toString();
	}
}
