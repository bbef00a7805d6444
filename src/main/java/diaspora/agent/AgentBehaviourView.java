/*
 * Serves one agent's behaviours to a Swing table as rows of name, state and effective utility,
 * kept current by listening to the agent and to each behaviour's descriptor. Every change to the
 * row list is queued with invokeLater, so the list is only touched on the Swing event thread, in
 * the order the events arrived. Registering in the constructor triggers agentImage, which replaces
 * the whole list; later add, remove and state events patch single rows. dispose stops listening to
 * the agent and, on the event thread, to every descriptor.
 */
package diaspora.agent;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourDescriptorListener;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AgentBehaviourView extends AbstractTableModel implements BehaviourDescriptorListener, AgentListener {
	
	private final Agent agent;
	/**
	 * Not final because behavioursChanged swaps in a new copy; changed only inside runnables
	 * queued on the event thread.
	 */
	private ArrayList<Behaviour> behaviours = new ArrayList<Behaviour>();

	private final static int COL_NAME		=	0;
	private final static int COL_STATE		=	1;
	private final static int COL_UTILITY	=	2;
	
	public final static String COLNAME_NAME 	= "Name";
	public final static String COLNAME_STATE 	= "State";
	public final static String COLNAME_UTILITY = "Effective Utility";
	
	public AgentBehaviourView(Agent agent) {
		this.agent = agent;
		// addAgentListener calls agentImage at once, so the first rows arrive through a queued
		// behavioursChanged rather than being filled here; the table is empty until that runnable
		// runs.
		this.agent.addAgentListener(this);
	}
	
	public int indexOf(Behaviour behaviour) { return behaviours.indexOf(behaviour); }
	public Behaviour getBehaviour(int index) { return behaviours.get(index); }
	
	public void dispose() {
		agent.removeAgentListener(this);
		// Descriptor listeners are removed on the event thread, so this runs after any queued
		// runnables that subscribed them.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (Iterator<Behaviour> it=behaviours.iterator(); it.hasNext();) {
					Behaviour b = it.next();
					b.getDescriptor().removeBehaviourDescriptorListener(AgentBehaviourView.this);
				}
			}
			
		});
	}
	
	@Override
	public int getRowCount() {
		return behaviours.size();
	}

	@Override
	public int getColumnCount() {
		return 3; //name & state & utility
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_NAME:
				return COLNAME_NAME;
			case COL_STATE:
				return COLNAME_STATE;
			case COL_UTILITY:
				return COLNAME_UTILITY;
		}
		return "col " + column;
	}	

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case COL_NAME: return String.class;
			case COL_STATE: return BehaviourState.class;
		}
		// The utility column falls back to Object.
		return Object.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Behaviour behaviour = behaviours.get(rowIndex);
		switch (columnIndex) {
			case COL_NAME: 		return behaviour.getName();
			case COL_STATE: 	return behaviour.getState();
			case COL_UTILITY: 	return behaviour.getEffectiveUtility();
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case COL_NAME:
				return true;
			default:
				return false;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Null edits are ignored, and so is a name that is empty after trimming, so a behaviour
		// cannot be given a blank name from the table.
		if (aValue == null) return;
		Behaviour behaviour = behaviours.get(rowIndex);
		switch (columnIndex) {
			case COL_NAME: {
				String val = aValue.toString().trim();
				if (val.length()>0) {
					behaviour.setName(val);
					fireTableCellUpdated(rowIndex, columnIndex);
				}
				break;
			}
		}
	}

	@Override
	public void agentImage(Agent source, Fleet managing,
			List<Behaviour> behaviours, List<Service> services) {
		behavioursChanged(source, behaviours);
	}

	@Override
	public void agentManagingChanged(Agent source, Fleet oldValue,
			Fleet newValue) {
		//nop
	}
	
	@Override
	public void behaviourAdded(Agent source, final Behaviour behaviour) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Appends as the last row, in step with addBehaviour appending to the agent's
				// list.
				int index = behaviours.size();
				behaviours.add(behaviour);
				behaviour.getDescriptor().addBehaviourDescriptorListener(AgentBehaviourView.this);
				fireTableRowsInserted(index, index);
			}
		});
	}
	
	@Override
	public void behaviourRemoved(Agent source, final Behaviour behaviour) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The row is looked up when the runnable runs, since earlier queued runnables may
				// have shifted it.
				int index = behaviours.indexOf(behaviour);
				behaviours.remove(index);
				behaviour.getDescriptor().removeBehaviourDescriptorListener(AgentBehaviourView.this);
				fireTableRowsDeleted(index, index);
			}
		});
	}

	@Override
	public void behavioursChanged(Agent source, final List<Behaviour> behaviours) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				//unsubscribe
				for (Behaviour b : AgentBehaviourView.this.behaviours) {
					b.getDescriptor().removeBehaviourDescriptorListener(AgentBehaviourView.this);
				}
				//update model
				AgentBehaviourView.this.behaviours = new ArrayList<Behaviour>(behaviours);
				//subscribe
				for (Behaviour b : behaviours) {
					b.getDescriptor().addBehaviourDescriptorListener(AgentBehaviourView.this);
				}
				//update view
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void behaviourStateChanged(Agent source, final Behaviour behaviour,
			BehaviourState oldState, BehaviourState newState, Double utility) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int index = behaviours.indexOf(behaviour);
				// Only repaints the row; getValueAt reads the new state and utility from the
				// behaviour.
				fireTableRowsUpdated(index, index);
			}
		});
	}


	@Override
	public void nameChanged(BehaviourDescriptor source, String oldValue,
			String newValue) {
		final BehaviourDescriptor descriptor = source;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (int i=0; i<behaviours.size(); i++) {
					Behaviour b = behaviours.get(i);
					// Matches by descriptor identity and repaints every row that uses it.
					if (b.getDescriptor() == descriptor) {
						fireTableRowsUpdated(i, i);
					}
				}
			}
		});
	}

	@Override
	public void serviceAdded(Agent source, Service service) {
		//nop
	}

	@Override
	public void serviceRemoved(Agent source, Service service) {
		//nop
	}

	@Override
	public void servicesChanged(Agent source, List<Service> services) {
		//nop
	}

	@Override
	public void serviceStateChanged(Agent source, Service service,
			ServiceState oldState, ServiceState newState) {
		//nop		
	}

	@Override
	public void agentStateChanged(Agent source, AgentState oldState,
			AgentState newState) {
		//nop
	}

}
