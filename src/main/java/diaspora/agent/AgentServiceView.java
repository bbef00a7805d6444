/*
 * Table model of one agent's services, with a name column and a state column. It subscribes to the
 * agent in its constructor and unsubscribes in dispose. The image and servicesChanged events
 * replace the local copy, add and remove events edit single rows, and state events repaint them;
 * fleet, agent state and behaviour events are ignored. Only the name column is editable, and edits
 * go straight to the Service.
 */
package diaspora.agent;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Swing table of an agent's services. Every change of the local list is posted to the event
 * thread, so the table model is only touched there.
 */
public class AgentServiceView extends AbstractTableModel implements AgentListener {
	
	private final Agent agent;
	/**
	 * Event-thread copy of the service list. It is rebuilt from the agent image on subscription.
	 */
	private ArrayList<Service> services = new ArrayList<Service>();

	private final static int COL_NAME		=	0;
	private final static int COL_STATE		=	1;
	
	public final static String COLNAME_NAME 	= "Name";
	public final static String COLNAME_STATE 	= "State";
	
	/**
	 * Registering makes the agent send agentImage, so rows appear only once the posted replacement
	 * runs; until then the table is empty.
	 */
	public AgentServiceView(Agent agent) {
		this.agent = agent;
		this.agent.addAgentListener(this);
	}
	
	/**
	 * Indexes the event-thread copy, so row numbers match the table's model rows; an index past
	 * the end throws.
	 */
	public Service getService(int index) { return services.get(index); }
	
	public void dispose() {
		agent.removeAgentListener(this);
	}
	
	@Override
	public int getRowCount() {
		return services.size();
	}

	@Override
	public int getColumnCount() {
		return 2; //name & state
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_NAME:
				return COLNAME_NAME;
			case COL_STATE:
				return COLNAME_STATE;
		}
		return "col " + column;
	}	

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case COL_NAME: return String.class;
			case COL_STATE: return ServiceState.class;
		}
		return Object.class;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Service service = services.get(rowIndex);
		switch (columnIndex) {
			case COL_NAME: 		return service.getName();
			// State is read live from the service on each paint, so a state change needs only a
			// repaint of the row.
			case COL_STATE: 	return service.getState();
		}
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == COL_NAME;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Blank names are ignored after trimming, so a service name never becomes empty from here.
		if (aValue == null) return;
		if (columnIndex == COL_NAME) {
			String val = aValue.toString().trim();
			if (val.length()>0) {
				// The new name goes straight to the service, and this model fires the cell update
				// itself.
				services.get(rowIndex).setName(val);
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}

	@Override
	public void agentImage(Agent source, Fleet managing,
			List<Behaviour> behaviours, List<Service> services) {
		servicesChanged(source, services);
	}

	@Override
	public void agentManagingChanged(Agent source, Fleet oldValue,
			Fleet newValue) {
		//nop
	}

	@Override
	public void agentStateChanged(Agent source, AgentState oldState,
			AgentState newState) {
		//nop
	}
	
	@Override
	public void behaviourAdded(Agent source, Behaviour behaviour) {
		//nop
	}
	
	@Override
	public void behaviourRemoved(Agent source, Behaviour behaviour) {
		//nop
	}

	@Override
	public void behavioursChanged(Agent source, List<Behaviour> behaviours) {
		//nop
	}

	@Override
	public void behaviourStateChanged(Agent source, Behaviour behaviour,
			BehaviourState oldState, BehaviourState newState, Double utility) {
		//nop
	}

	@Override
	public void serviceAdded(Agent source, final Service service) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Appended at the end, matching Agent.addService.
				int index = services.size();
				services.add(service);
				fireTableRowsInserted(index, index);
			}
		});
	}

	@Override
	public void serviceRemoved(Agent source, final Service service) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int index = services.indexOf(service);
				// A service missing from the copy is skipped, which happens if a full replacement
				// already ran before this posted removal.
				if (index < 0) return;
				services.remove(index);
				fireTableRowsDeleted(index, index);
			}
		});
	}

	@Override
	public void servicesChanged(Agent source, final List<Service> services) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Copied, so later changes to the agent's list do not alter the rows without a
				// table event.
				AgentServiceView.this.services = new ArrayList<Service>(services);
				fireTableDataChanged();
			}
		});
	}

	@Override
	public void serviceStateChanged(Agent source, final Service service,
			ServiceState oldState, ServiceState newState) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int index = services.indexOf(service);
				// Only a repaint is fired, since nothing in the copy changes and the state is read
				// live.
				if (index >= 0)
					fireTableRowsUpdated(index, index);
			}
		});
	}
}
