/*
 * Callback that receives the old and new name when an agent descriptor is renamed.
 */
package diaspora.agent;

public interface AgentDescriptorListener {

    public void nameChanged(AgentDescriptor source,
                            String oldName,
                            String newName);

}
