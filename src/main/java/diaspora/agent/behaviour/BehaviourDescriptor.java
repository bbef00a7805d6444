/*
 * Holds a behaviour's fixed UID and its changeable name, and notifies registered listeners after
 * each rename.
 */
package diaspora.agent.behaviour;

import java.util.concurrent.CopyOnWriteArrayList;

public class BehaviourDescriptor {
	private final String uid;
	private String name;
	/**
	 * Copy-on-write lets listeners be added or removed while a rename notification runs; each loop
	 * walks a snapshot.
	 */
	private final CopyOnWriteArrayList<BehaviourDescriptorListener> listeners = new CopyOnWriteArrayList<BehaviourDescriptorListener>();

	public BehaviourDescriptor(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Notifies listeners even when the new name equals the old one.
	 */
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;

		for (BehaviourDescriptorListener listener : listeners)
			listener.nameChanged(this, oldName, name);
	}

	public void addBehaviourDescriptorListener(BehaviourDescriptorListener listener) {
		listeners.add(listener);
	}

	public void removeBehaviourDescriptorListener(BehaviourDescriptorListener listener) {
		listeners.remove(listener);
	}

	public String toString() {
		return name;
	}
}
