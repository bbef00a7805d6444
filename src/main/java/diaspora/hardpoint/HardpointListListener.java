/*
 * Receives notice of hardpoints added to or removed from a MountingList.
 */
package diaspora.hardpoint;

public interface HardpointListListener {
	public void hardpointAdded(MountingList hardpointList, HardpointModel hardpoint);
	public void hardpointRemoved(MountingList hardpointList, HardpointModel hardpoint);
}
