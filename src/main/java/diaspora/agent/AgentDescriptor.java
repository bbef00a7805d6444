/*
 * Holds an agent's fixed UID and its changeable name, and tells each registered listener the old
 * and new name whenever setName runs. Listeners are kept in a CopyOnWriteArrayList, so a listener
 * may add or remove listeners during a notification without disturbing the loop.
 */
package diaspora.agent;

import java.util.concurrent.CopyOnWriteArrayList;

public class AgentDescriptor {
    
    private final String uid;
    
    private String name;

    private final CopyOnWriteArrayList<AgentDescriptorListener> listeners = new CopyOnWriteArrayList<AgentDescriptorListener>();

    public AgentDescriptor(String uid,
                           String name) {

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
     * Notifies even when the new name equals the old one; listeners run on the caller's thread.
     */
    public void setName(String name) {

        String oldName = this.name;

        this.name = name;

        for (AgentDescriptorListener listener : listeners) {

            listener.nameChanged(this,
                                 oldName,
                                 name);

        }

    }
    
    public void addAgentDescriptorListener(AgentDescriptorListener listener) {
    
        listeners.add(listener);
        
    }
    
    public void removeAgentDescriptorListener(AgentDescriptorListener listener) {
        
        listeners.remove(listener);
        
    }
    
    /**
     * Components that render values through toString show the descriptor by its name.
     */
    @Override
    public String toString() {
        
        return name;
        
    }

}
