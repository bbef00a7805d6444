/*
 * Receives the behaviours that target a fleet, first as a whole set and then as single additions
 * and removals.
 */
package diaspora.solar.object.fleet;

import diaspora.agent.behaviour.Behaviour;

import java.util.Set;

public interface FleetBehaviourTargetListener {

	public void behaviourTargetImage(Fleet fleet, Set<Behaviour> image);
	public void behaviourTargetAdded(Fleet fleet, Behaviour behaviour);
	public void behaviourTargetRemoved(Fleet fleet, Behaviour behaviour);

}
