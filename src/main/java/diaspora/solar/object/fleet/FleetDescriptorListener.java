/*
 * Receives a descriptor's rename, with its name before and after.
 */
package diaspora.solar.object.fleet;

public interface FleetDescriptorListener {

	public void nameChanged(FleetDescriptor fleet, String oldName, String name);
}
