/*
 * Links a fleet to at most one managing agent and keeps both sides in step. setAgent clears the
 * old agent's managing fleet and calls setAgent(null) on the fleet the new agent managed before.
 * It then points the new agent at this fleet and tells every registered AgentLinkPanel. All
 * changes hold the global reentrant BigLock, so destroy can call setAgent while already holding
 * it.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class AgentLink {
    
    private final Fleet member;

    private DiasporaContext context;
    
    private final List<AgentLinkPanel> views = new LinkedList<AgentLinkPanel>();
    
    private Agent agent;
    
    public AgentLink(Fleet member) {

        this.member = member;
        
    }
    
    public void init(DiasporaContext context) {
        
        this.context = context;
        
    }
    
    public Fleet getMember() {
        
        return member;
        
    }
    
    public Agent getAgent() {
        
        return agent;
        
    }

    /**
     * Every link shares the same lock from BigLock.
     */
    private final ReentrantLock getLock() {

        return BigLock.getLock();

    }

    public void setAgent(Agent agent) {

        ReentrantLock lock = getLock();
        
        lock.lock();
        
        try {
        
            // Setting the same agent again does nothing and notifies no panel.
            if (this.agent == agent) {
                
                return;
                
            }
            
            if (this.agent != null) {
                
                this.agent.setManaging(null);
                
            }
            
            this.agent = agent;
            
            if (this.agent != null) {
                
                // The agent's previous fleet is read before setManaging(member) replaces it, so
                // that fleet can be told to drop the agent.
                Fleet managing = this.agent.getManaging();
                
                if (managing != null) {
                    
                    managing.setAgent(null);
                    
                }
                
                this.agent.setManaging(member);
                
            }
            
            // Panels are notified while the lock is still held.
            for (AgentLinkPanel panel : views) {
                
                panel.agentChanged(this.agent);
                
            }
        }

        finally {
            
            lock.unlock();

        }

    }

    public void addView(AgentLinkPanel view) {

        ReentrantLock lock = getLock();

        lock.lock();

        try {
        
            views.add(view);
            
            // A new view is told the current agent at once, which may be null.
            view.agentChanged(agent);
            
        }

        finally {

            lock.unlock();

        }

    }

    public void removeView(AgentLinkPanel view) {

        ReentrantLock lock = getLock();

        lock.lock();

        try {
        
            views.remove(view);
            
        }

        finally {

            lock.unlock();

        }

    }
    
    /**
     * Clearing the agent resets its managing fleet to null and notifies the views.
     */
    public void destroy() {

        ReentrantLock lock = getLock();

        lock.lock();

        try {
            
            setAgent(null);

        }

        finally {

            lock.unlock();

        }
        
    }

}
