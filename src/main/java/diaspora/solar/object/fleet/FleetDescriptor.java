/*
 * Holds a fleet's fixed UID and its changeable name, and tells each registered listener of every
 * rename with the old and new names.
 */
package diaspora.solar.object.fleet;

import java.util.concurrent.CopyOnWriteArrayList;

public class FleetDescriptor {

	private final String uid;
	private String name;
	/**
	 * Copy-on-write lets listeners be added or removed while a rename notification is iterating.
	 */
	private final CopyOnWriteArrayList<FleetDescriptorListener> listeners = new CopyOnWriteArrayList<FleetDescriptorListener>();

	public FleetDescriptor(String uid, String name) {
		this.uid = uid;
		this.name = name;
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		for(FleetDescriptorListener l : listeners) {
			l.nameChanged(this, oldName, name);
		}
	}

	public void addFleetDescriptorListener(FleetDescriptorListener l) {
		listeners.add(l);
	}

	public void removeFleetDescriptorListener(FleetDescriptorListener l) {
		listeners.remove(l);
	}
	
}
