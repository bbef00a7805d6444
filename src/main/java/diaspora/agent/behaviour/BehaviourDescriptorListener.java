/*
 * Callback receiving a descriptor's old and new names after a rename.
 */
package diaspora.agent.behaviour;

public interface BehaviourDescriptorListener {
	public void nameChanged(BehaviourDescriptor behaviour, String oldName, String newName);
}
