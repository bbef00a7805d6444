/*
 * Table model with one row and seven columns that summarises one agent. It shows the agent's name
 * and state and, for the fleet it manages, the name with designation, the designation, the solar
 * system, the member count and the volume. It registers with the agent and its descriptor on
 * construction, and dispose must be called to detach it. Name, image, managing and state events
 * are passed to the Swing event thread, where they refresh row 0 once the event is confirmed to
 * come from this agent. Behaviour and service events are ignored, and every fleet cell is null
 * while the agent manages no fleet.
 */
package diaspora.agent;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.renderer.DesignatedString;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AgentDetailsView extends AbstractTableModel
                              implements AgentListener,
                                         AgentDescriptorListener {
    
    private final Agent agent;
    
    /**
     * Column indices used by the switch statements below; getColumnCount returns 7 and must stay
     * in step with them.
     */
    public static final int COL_NAME = 0;
    
    public static final int COL_FLEET = 1;
    
    public static final int COL_DESIGNATION = 2;
    
    public static final int COL_STATE = 3;
    
    public static final int COL_SYSTEM = 4;
    
    public static final int COL_MEMBERS = 5;
    
    public static final int COL_VOLUME = 6;
    
    public AgentDetailsView(Agent agent) {
    
        this.agent = agent;
        
        agent.addAgentListener(this);
        
        agent.getDescriptor().addAgentDescriptorListener(this);
        
    }
    
    /**
     * Without this the agent and its descriptor keep a reference to this model and keep notifying
     * it.
     */
    public void dispose() {
    
        agent.removeAgentListener(this);
        
        agent.getDescriptor().removeAgentDescriptorListener(this);
        
    }
    
    /**
     * There is only ever the agent's own row, so getValueAt ignores its row argument.
     */
    public int getRowCount() {
    
        return 1;
        
    }
    
    public int getColumnCount() {
    
        return 7;
        
    }
    
    public String getColumnName(int col) {
    
        switch (col) {
        
            case COL_NAME:
            
                return "Name";
                
            case COL_FLEET:
            
                return "Fleet";
                
            case COL_DESIGNATION:
            
                return "Designation";
                
            case COL_STATE:
            
                return "State";
                
            case COL_SYSTEM:
            
                return "System";
                
            case COL_MEMBERS:
            
                return "Members";
                
            case COL_VOLUME:
            
                return "Volume (SCU)";
                
        }
        
        // Fallback label for an index outside the seven known columns.
        return "col " + col;
        
    }
    
    /**
     * Lets JTable choose a renderer for each column by its class.
     */
    public Class<?> getColumnClass(int col) {
    
        switch (col) {
        
            case COL_NAME:
            
                return String.class;
                
                
            case COL_FLEET:
            
                return DesignatedString.class;
                
            case COL_DESIGNATION:
            
                return Designation.class;
                
            case COL_STATE:
            
                return AgentState.class;
                
            case COL_SYSTEM:
            
                return String.class;
                
            case COL_MEMBERS:
            case COL_VOLUME:
            
                return Long.class;
                
        }
        
        return Object.class;
        
    }
    
    public Object getValueAt(int row,
                             int col) {
    
        // The managing fleet is read once, so null checks and reads in one call use the same
        // reference.
        Fleet managing = agent.getManaging();
        
        switch (col) {
        
            case COL_NAME:
            
                return agent.getName();
                
                
            case COL_FLEET:
            
                return (managing == null) ? null : new DesignatedString(managing.getName(),
                        managing.getDesignation());
                        
            case COL_DESIGNATION:
            
                return (managing == null) ? null : managing.getDesignation();
                
            case COL_STATE:
            
                return agent.getState();
                
            case COL_SYSTEM:
            
                // Also null when the fleet has no solar model.
                return (managing != null && managing.getSolarModel() != null) ? managing.getSolarModel().getName() : null;
                
            case COL_MEMBERS:
            
                return (managing == null) ? null : managing.getNumberOfMembers();
                
            case COL_VOLUME:
            
                return (managing == null) ? null : managing.getVolume();
                
        }
        
        return null;
        
    }
    
    public void nameChanged(final AgentDescriptor source,
                            String oldName,
                            String newName) {
    
        // The event may arrive on any thread; the table event is fired on the Swing event thread,
        // and the descriptor is compared when the task runs.
        SwingUtilities.invokeLater(new Runnable() {
        
            public void run() {
            
                if (source == agent.getDescriptor()) {
                
                    AgentDetailsView.this.fireTableRowsUpdated(0, 0);
                    
                }
                
            }
            
        });
        
    }
    
    /**
     * An agent image event can change any column, so the whole row is refreshed.
     */
    public void agentImage(final Agent source,
                           Fleet fleet,
                           List<Behaviour> behaviours,
                           List<Service> services) {
    
        SwingUtilities.invokeLater(new Runnable() {
        
            public void run() {
            
                if (source == agent) {
                
                    AgentDetailsView.this.fireTableRowsUpdated(0, 0);
                    
                }
                
            }
            
        });
        
    }
    
    /**
     * Fleet columns depend on the managing fleet, so the row is refreshed when it changes.
     */
    public void agentManagingChanged(final Agent source,
                                     Fleet oldFleet,
                                     Fleet newFleet) {
    
        SwingUtilities.invokeLater(new Runnable() {
        
            public void run() {
            
                if (source == agent) {
                
                    AgentDetailsView.this.fireTableRowsUpdated(0, 0);
                    
                }
                
            }
            
        });
        
    }
    
    public void agentStateChanged(final Agent source,
                                  AgentState oldState,
                                  AgentState newState) {
    
        SwingUtilities.invokeLater(new Runnable() {
        
            public void run() {
            
                if (source == agent) {
                
                    AgentDetailsView.this.fireTableRowsUpdated(0, 0);
                    
                }
                
            }
            
        });
        
    }
    
    /**
     * Behaviour and service events change no column here, so these handlers are empty.
     */
    public void behaviourAdded(Agent agent,
                               Behaviour behaviour) {
    
    }
    
    public void behaviourRemoved(Agent agent,
                                 Behaviour behaviour) {
    
    }
    
    public void behavioursChanged(Agent agent,
                                  List<Behaviour> behaviours) {
    
    }
    
    public void behaviourStateChanged(Agent agent,
                                      Behaviour behaviour,
                                      BehaviourState oldState,
                                      BehaviourState newState,
                                      Double v) {
    
    }
    
    public void serviceAdded(Agent agent,
                             Service service) {
    
    }
    
    public void serviceRemoved(Agent agent,
                               Service service) {
    
    }
    
    public void servicesChanged(Agent agent,
                                List<Service> services) {
    
    }
    
    public void serviceStateChanged(Agent agent,
                                    Service service,
                                    ServiceState oldState,
                                    ServiceState newState) {
    
    }
    
    /**
     * Refreshes every row on the Swing event thread; with one row this fires rows 0 to 0.
     */
    public void update() {
    
        SwingUtilities.invokeLater(new Runnable() {
        
            public void run() {
            
                int nrow = getRowCount();
                
                if (nrow > 0) {
                
                    fireTableRowsUpdated(0, nrow - 1);
                    
                }
                
            }
            
        });
        
    }
    
}
