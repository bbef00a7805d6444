/*
 * Runs an agent that drives a managed fleet: on each tick it ticks its services, lets each
 * behaviour bid a utility, picks the winner as the active behaviour, and holds a belief set. Most
 * reads and writes of its lists, fleet, suspension flag and active index happen under the lock
 * from BigLock, and registered AgentListeners hear of each change. addAgentListener first sends a
 * full image so a listener can build its view from it. The lifecycle is: construct, optionally set
 * lists and fleet UID, init (stores the context, registers with the agent manager, inits
 * children), recover for restored agents, repeated tick, then destroy. copy builds a new agent
 * from this one's services, unbound behaviours and beliefs.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.belief.Belief;
import diaspora.agent.belief.BeliefSet;
import diaspora.agent.belief.BeliefSetViewPanel;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceState;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.swing.AbstractHistoryItem;
import diaspora.uid.Identifiable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

public class Agent implements Comparable<Agent>, Identifiable {
	
	private final AgentDescriptor descriptor;
	private final BeliefSet beliefSet;
	private final List<Behaviour> behaviours = new ArrayList<Behaviour>();
	private final List<Service> services = new ArrayList<Service>();
	/**
	 * Index into behaviours of the behaviour chosen by the last tick, or -1 when none;
	 * removeBehaviour shifts it so it keeps pointing at the same behaviour.
	 */
	private int activeBehaviourIndex = -1;
	private DiasporaContext context;
	private Faction faction;
	private ToolAction propertiesAction;
	private Fleet managing = null;
	private String fleetUID = null; //for restored agents, resolved in recover()
    /**
     * Copy-on-write set: each firing loop iterates over a snapshot, so a listener may add or
     * remove listeners while being notified, and adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<AgentListener> listeners = new CopyOnWriteArraySet<AgentListener>();
	private AgentInfoGenerator infoGenerator;
	private final Random random = new Random();
	private boolean suspended = false;
	/**
	 * Set by destroy and read without the lock by AgentInfoGenerator.isRemoved, so the info view
	 * can show the agent as removed.
	 */
	private boolean destroyed = false;
	
	public Agent(AgentDescriptor descriptor) {
		this(descriptor, new BeliefSet());
	}
	
	public Agent(AgentDescriptor descriptor, BeliefSet beliefSet) {
		this.descriptor = descriptor;
		this.beliefSet = beliefSet;
		// Renaming the descriptor refreshes the info view on the Swing event thread; infoGenerator
		// is only created on demand, so there may be nothing to refresh.
		descriptor.addAgentDescriptorListener(new AgentDescriptorListener() {
			@Override
			public void nameChanged(AgentDescriptor source, String oldName,
					String newName) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (infoGenerator != null)
							infoGenerator.fireUpdated();
					}
				});
			}
		});
	}
	
	public void setFleetUID(String fleetUID) {
		this.fleetUID = fleetUID;
	}
	
	/**
	 * Returns the UID of the fleet currently managed, not the value stored by setFleetUID; it
	 * stays null until a fleet is bound, for example by recover.
	 */
	public String getFleetUID() {
		return (managing==null?null:managing.getUID());
	}
	
	/**
	 * Must run before destroy, copy, the properties action or the info panels, since they all use
	 * context. Children are initialised last, after the agent is registered with the agent
	 * manager.
	 */
	public void init(final DiasporaContext context, Faction faction) {
		this.context = context;
		this.faction = faction;

		//actions
		this.propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), //$NON-NLS-1$ 
				"properties" + " for agent") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void actionPerformed(ActionEvent event) {
				// The info generator is created here on first use if it does not yet exist.
				context.getFrameManager().getAgentFrame().showInfo(getInfoGenerator());
			}
		};

		//register
		context.getAgentManager().addAgent(this);
		
		//init children
		beliefSet.init(this);
		for (Behaviour b : behaviours)
			b.init(context, this);
		for (Service s : services)
			s.init(context, this);
	}
	
	/**
	 * Under the lock, marks the agent destroyed, asks the managed fleet to drop its agent, queues
	 * a refresh of the info view on the Swing thread and unregisters from the agent manager. The
	 * managing field itself is not cleared in this method.
	 */
	public void destroy() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	destroyed = true;
        	
    		//release managing fleet
    		if (managing != null) {
    			managing.setAgent(null);
    		}
    		
    		//fire update
    		SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
    				if (infoGenerator != null)
    					infoGenerator.fireUpdated();
    			}
    		});
    		
    		//unregister
    		context.getAgentManager().removeAgent(this);
        } finally {
        	lock.unlock();
        }
	}
	
	/**
	 * Replaces the list wholesale. It fires no listener events, does not call init on the new
	 * entries and does not reset activeBehaviourIndex. Entries set before init are initialised by
	 * init.
	 */
	public void setBehaviours(List<Behaviour> behaviours) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
    		this.behaviours.clear();
    		this.behaviours.addAll(behaviours);
        } finally {
        	lock.unlock();
        }
	}
	
	public List<Behaviour> getBehaviours() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	// Returns a copy so callers can iterate without holding the lock.
        	return new ArrayList<Behaviour>(behaviours);
        } finally {
        	lock.unlock();
        }
	}
	
	public void setServices(List<Service> services) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
    		this.services.clear();
    		this.services.addAll(services);
        } finally {
        	lock.unlock();
        }
	}
	
	public List<Service> getServices() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	return new ArrayList<Service>(services);
        } finally {
        	lock.unlock();
        }
	}
	
	/**
	 * Not locked. If the stored fleetUID is known to pages, binds that fleet by asking it to set
	 * this agent; an unknown UID leaves the agent without a fleet. Then recovers the belief set,
	 * behaviours and services, in that order.
	 */
	public void recover(RecoveryYellowPages pages) {
		//find the managing fleet and bind it to this agent
		if (fleetUID != null) {
			Fleet foundFleet = pages.getFleet(fleetUID);
			if (foundFleet != null)
				foundFleet.setAgent(this);
		}
		
		//recursively recover children
		beliefSet.recover(pages);
		for (Behaviour b : behaviours)
			b.recover(pages); //recursively
		for (Service s : services)
			s.recover(pages);
	}
	
	/**
	 * Sets managing fleet.
	 * @param managing fleet
	 */
	public final void setManaging(Fleet managing) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	Fleet oldValue = this.managing;
        	this.managing = managing;
        	// Listeners are called while the lock is held, as in the other mutators, so they run
        	// on the caller's thread.
        	for (AgentListener l : listeners)
        		l.agentManagingChanged(this, oldValue, this.managing);
        } finally {
        	lock.unlock();
        }
	}

	/**
	 * Adds behaviour to agent unless it is already present.
	 * @param behaviour
	 */
	public final void addBehaviour(Behaviour behaviour) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	if (behaviours.contains(behaviour))
        		return;
        	behaviours.add(behaviour);
        	//fire event
        	for (AgentListener l : listeners)
        		l.behaviourAdded(this, behaviour);
        } finally {
        	lock.unlock();
        }		
	}
	
	public final void removeBehaviour(Behaviour behaviour) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	int index = behaviours.indexOf(behaviour);
        	if (index < 0)
        		return;
        	behaviours.remove(index);
        	// Keeps activeBehaviourIndex on the same behaviour. With active index 3: removing
        	// index 1 shifts it to 2, removing index 3 clears it to -1, and removing index 5
        	// leaves it at 3.
        	if (index == activeBehaviourIndex)
        		activeBehaviourIndex = -1;
        	else if (index < activeBehaviourIndex)
        		activeBehaviourIndex--;
        	//fire event
        	for (AgentListener l : listeners)
        		l.behaviourRemoved(this, behaviour);
        	// The behaviour is destroyed only after listeners have been told, and only when it was
        	// present.
        	behaviour.destroy();
        } finally {
        	lock.unlock();
        }		
	}
	
	public final void addService(Service service) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	// There is no duplicate check here, unlike addBehaviour, so the same service can be
        	// added twice and fires serviceAdded each time.
        	services.add(service);
        	//fire event
        	for (AgentListener l : listeners)
        		l.serviceAdded(this, service);
        } finally {
        	lock.unlock();
        }		
	}

	public final void removeService(Service service) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	// List.remove drops only the first equal entry; nothing fires when the service was
        	// absent. The service is not destroyed here.
        	if (!services.remove(service))
        		return;
        	//fire event
        	for (AgentListener l : listeners)
        		l.serviceRemoved(this, service);
        } finally {
        	lock.unlock();
        }		
	}

	public AgentDescriptor getDescriptor() {
		return descriptor;
	}
	
	public String getName() {
		return descriptor.getName();
	}
	
	@Override
	public String getUID() {
		return descriptor.getUID();
	}

	public Faction getFaction() {
		return faction;
	}

	public final Fleet getManaging() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	return managing;
        } finally {
        	lock.unlock();
        }
	}
	
	public final SolarModel getSolarModel() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	if (managing==null) return null;
        	return managing.getSolarModel();
        } finally {
        	lock.unlock();
        }
	}

	public final Designation getDesignation() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	if (managing==null) return null;
        	return managing.getDesignation();
        } finally {
        	lock.unlock();
        }
	}

	/**
	 * Every locked method takes this lock from BigLock. Because it is a ReentrantLock, nested
	 * locked calls such as addAgentListener calling getBehaviours do not deadlock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	public final void addAgentListener(AgentListener listener) {
    	final ReentrantLock lock = getLock();
    	lock.lock();
    	try {
        	listeners.add(listener);
        	// The new listener receives an image of fleet, behaviours and services under the same
        	// lock, so no add or remove can slip in between the image and later events.
        	listener.agentImage(this, managing, getBehaviours(), getServices());
    	} 
    	finally {
    		lock.unlock();
    	}
    }
	
	public final void removeAgentListener(AgentListener listener) {
    	final ReentrantLock lock = getLock();
    	lock.lock();
    	try {
        	listeners.remove(listener);
    	} 
    	finally {
    		lock.unlock();
    	}
    }

	@Override
	public boolean equals(Object obj) {
		// Identity equality: two agents sharing a descriptor are still different.
		return this == obj;
	}

	@Override
	public int compareTo(Agent o) {
		if (this == o) return 0;
		// Orders by descriptor UID; distinct agents with the same UID compare as 0 even though
		// equals is false.
		return descriptor.getUID().compareTo(o.getDescriptor().getUID());
	}
	
	@Override
	public String toString() {
		return getDescriptor().getName();
	}

	public ToolAction[] getActions() {
		return new ToolAction[] { propertiesAction };
	}
	
	
	/**
	 * Runs one scheduling step under the lock: services tick, each non-suspended behaviour ticks
	 * and reports a utility, the highest wins, and every behaviour and service then gets its
	 * state. With no fleet or while suspended, nothing ticks and no behaviour is active.
	 */
	public void tick(long currentTimeMillans) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	Double maxUtility = null;
        	if (managing == null || suspended) {
        		activeBehaviourIndex = -1;
        	}
        	else {
        		//compute services
        		for (Service s : services) {
        			// Services tick before any behaviour, in list order.
        			s.tick();
        		}
        		
        		//compute active behaviour and pending utilities
        		long lastTime = Long.MAX_VALUE;
        		int foundIndex = -1;
        		for (int i=0; i<behaviours.size(); i++) {
        			Behaviour	behaviour = behaviours.get(i);
        			// The last-active time is read before the behaviour ticks, and kept as
        			// lastTime whenever this behaviour takes the lead.
        			long behaviourLastTime = behaviour.getLastActiveTimeMillans();
        			if (!behaviour.isSuspended()) {
        				Double utility = behaviour.tick();
                		// A null utility means the behaviour does not bid this tick. It is skipped
                		// here and ends up Pending or Inactive below, depending on its effective
                		// utility.
                		if (utility == null)
                			continue;
                		// A strictly higher utility always takes the lead, whatever was active
                		// before.
                		if (maxUtility == null || utility > maxUtility) {
                			maxUtility = utility; 
                			lastTime = behaviourLastTime; 
                			foundIndex = i;
                		}
                		else if (utility.equals(maxUtility)) {
                			if (i == activeBehaviourIndex && behaviour.getState() == BehaviourState.Active) {
                				foundIndex = i;
                			}
                			else if  (activeBehaviourIndex < 0 || foundIndex != activeBehaviourIndex) {
                    			//select older
                    			if (behaviour.getLastActiveTimeMillans() < lastTime) {
                    				lastTime = behaviourLastTime;
                    				foundIndex = i;
                    			}
                			}
                		}
        			}
        		} //for (i) each behaviour
        		
        		//set selection index
        		activeBehaviourIndex = foundIndex;
        	}

        	//set behaviour's states
        	for (int i=0; i<behaviours.size(); i++) {
        		Behaviour behaviour = behaviours.get(i);
        		behaviour.getState();
        		// State precedence is: agent suspended, then behaviour suspended, then chosen
        		// (Active), then Pending if it has an effective utility, else Inactive. This also
        		// runs without a fleet, where no behaviour can be Active.
        		BehaviourState state = null;
        		if (suspended)
        			state = BehaviourState.AgentSuspended;
        		else if (behaviour.isSuspended())
        			state = BehaviourState.Suspended;
        		else if (activeBehaviourIndex == i)
        			state = BehaviourState.Active;
        		else if (behaviour.getEffectiveUtility() != null)
        			state = BehaviourState.Pending;
        		else 
        			state = BehaviourState.Inactive;
        		//set state
        		behaviour.setState(state);
        	}

        	//set service's states
        	for (Service s : services) {
        		if (suspended) {
        			s.setState(ServiceState.AgentSuspended); //just change state!
        		}
        		else if (s.isSuspended())
        			s.setState(ServiceState.Suspended);
        	}
        }
        finally {
        	lock.unlock();
        }
	}

	/**
	 * Not locked; listeners are called on whatever thread reports the change.
	 */
	public final void fireBehaviourStateChanged(Behaviour behaviour, BehaviourState oldState, BehaviourState newState, Double utility) {
    	for (AgentListener l : listeners)
    		l.behaviourStateChanged(this, behaviour, oldState, newState, utility);
	}

	public void fireServiceStateChanged(Service service, ServiceState oldState, ServiceState newState) {
    	for (AgentListener l : listeners)
    		l.serviceStateChanged(this, service, oldState, newState);
	}

	public BeliefSet getBeliefSet() {
		return beliefSet;
	}
	
	/**
	 * Created on first use and reused afterwards; not locked.
	 */
	public InfoGenerator getInfoGenerator() {
		if (infoGenerator != null)
			return infoGenerator;
		infoGenerator = new AgentInfoGenerator(this);
		return infoGenerator;
	}
	
	/**
	 * Builds four new panels each time the generator is asked; needs context from init.
	 */
	private List<InfoPanel> getInfoPanels() {
		List<InfoPanel> panels = new LinkedList<InfoPanel>();
		panels.add(new AgentViewPanel(context, this));
		panels.add(new AgentBehaviourViewPanel(context, this));
		panels.add(new AgentServiceViewPanel(context, this));
		panels.add(new BeliefSetViewPanel(context, this));
		return panels;
	}
	
	/**
	 * Info-view adapter that forwards name and panels to the agent. Renames go through the agent's
	 * descriptor, whose listener then refreshes this generator.
	 */
	private final static class AgentInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
		private final Agent agent;
		
		public AgentInfoGenerator(Agent agent) {
			this.agent = agent;
		}

		@Override
		public Object getSource() {
			return agent;
		}

		@Override
		public List<InfoPanel> getPanels() {
			return agent.getInfoPanels();
		}

		@Override
		public String getName() {
			return agent.getName();
		}

		@Override
		public boolean isRemoved() {
			return agent.destroyed;
		}
		
		@Override
		public void setName(String name) {
			agent.setName(name);
		}
		
		@Override
		public boolean isNameEditable() {
			return true;
		}

		@Override
		public String getParentName() {
			return null;
		}

		@Override
		public void showParent() {
			//nop
		}
		
	};

	public int getActiveBehaviourIndex() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return activeBehaviourIndex;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * No range check: callers must pass -1 or a valid index into behaviours, because
	 * getActiveBehaviourName indexes the list with it. The next tick overwrites it.
	 */
	public void setActiveBehaviourIndex(int activeBehaviourIndex) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.activeBehaviourIndex = activeBehaviourIndex;
		} finally {
			lock.unlock();
		}
	}

	//UI
	private final String getInfoFrameTitle() {
		return "[Agent]: " + getName();
	}

	public void setName(String name) {
		descriptor.setName(name);
	}

	/**
	 * Create "near" copy of agent
	 * @param descriptor new descriptor (UID)
	 * @return copy of agent
	 */
	public Agent copy(AgentDescriptor descriptor) {
		Agent copy = new Agent(descriptor);
		
		//services, initialized by copy.init() below
		for (Service s : services) {
			Service newService = s.copy(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(), s.getName()));
			copy.addService(newService);
		}
		
		//behaviours without service bindings, initialized by copy.init() below
		for (Behaviour b : behaviours) {
			if (b.getServiceBinding() == null) {
				Behaviour newBehaviour = b.copy(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(), b.getName()));
				copy.addBehaviour(newBehaviour);
			}
		}
		
		//copy beliefset 
		for (Map.Entry<String, Belief> e : beliefSet.getBeliefs().entrySet()) {
			String key = e.getKey();
			Belief b = e.getValue();
			copy.getBeliefSet().add(key, b.getType(), b.getTerm());
		}

		//init agent
		copy.init(context, this.faction);
		
		return copy;
	}
	
	/**
	 * Searches services before behaviours and returns the name of the first one that depends on
	 * the variable, or null.
	 */
	public String depends(String var) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
			for (Service s : services)
				if (s.depends(var))
					return s.getName();
			for (Behaviour b : behaviours)
				if (b.depends(var))
					return b.getName();
			return null;
        } finally {
        	lock.unlock();
        }
	}

	public String dependsFactionVariable(String var) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
			for (Service s : services)
				if (s.dependsFactionVariable(var))
					return s.getName();
			for (Behaviour b : behaviours)
				if (b.dependsFactionVariable(var))
					return b.getName();
			return null;
        } finally {
        	lock.unlock();
        }
	}

	/**
	 * Not locked, unlike depends.
	 */
	public void clearVariables() {
		beliefSet.clearVariables();
		for (Service s : services)
			s.clearVariables();
		for (Behaviour b : behaviours)
			b.clearVariables();
	}

	/**
	 * Fires agentStateChanged only when the derived state changes. Suspending an agent with no
	 * fleet moves it from Idle to Suspended, but setting the same flag again fires nothing.
	 */
	public void setSuspended(boolean suspended) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	AgentState oldState = getState();
        	this.suspended = suspended;
        	AgentState newState = getState();
        	if (oldState != newState) {
        		for (AgentListener l : listeners)
        			l.agentStateChanged(this, oldState, newState);
        	}
        } finally {
        	lock.unlock();
        }
	}

	public boolean isSuspended() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	return suspended;
        } finally {
        	lock.unlock();
        }
	}

	public AgentState getState() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	// Suspension takes precedence over having no fleet, so a suspended agent without a
        	// fleet is Suspended, not Idle.
        	if (suspended)
        		return AgentState.Suspended;
        	if (managing == null)
        		return AgentState.Idle;
        	return AgentState.Active;
        } finally {
        	lock.unlock();
        }
	}

	public String getActiveBehaviourName() {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
        	// Assumes the index still matches the list. removeBehaviour keeps it in step; setBehaviours does
        	// not reset it, as the decoder sets the saved index first.
        	if (activeBehaviourIndex < 0) return null;
        	return behaviours.get(activeBehaviourIndex).getName();
        } finally {
        	lock.unlock();
        }
	}

}
