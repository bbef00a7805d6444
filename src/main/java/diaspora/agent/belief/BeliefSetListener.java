package diaspora.agent.belief;

import java.util.ArrayList;

/**
 * Interface for classes that listen for changes to the belief variables from a
 * BeliefSet.
 * 
 */
public interface BeliefSetListener {

	/**
	 * Take an image of the beliefs of the BeliefSet.
	 * 
	 * @param set the belief set with the image
	 * @param image the current belief set
	 */
	public void beliefImage( BeliefSet set, ArrayList<Belief> image );

	/**
	 * Add a belief variable to the set. Called when the variable is added.
	 * 
	 * @param set the belief set to add to
	 * @param belief the new variable
	 */
	public void beliefAdded( BeliefSet set, Belief belief );

	/**
	 * Change a belief variable from the set. Will just modify the value if the
	 * variable already exists.
	 * 
	 * @param set the belief set to change
	 * @param belief the changed variable
	 */
	public void beliefUpdated( BeliefSet set, Belief belief );

	/**
	 * Remove a belief variable from the set. Will have no effect if it doesn't
	 * exist.
	 * 
	 * @param set the belief set to change
	 * @param belief the removed variable
	 */
	public void beliefRemoved( BeliefSet set, Belief belief );
}
