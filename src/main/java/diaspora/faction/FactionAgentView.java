/*
 * Keeps a Swing table model of a faction's agents, with one row per agent and columns read live
 * from each agent and the fleet it manages. It listens to the faction for the whole agent list and
 * for single additions and removals. It also listens to each listed agent and its descriptor for
 * name, fleet, state and image changes. Every listener callback posts its work to the Swing event
 * thread with invokeLater, so the members list changes only there and the table's reads and
 * changes run on one thread in event order. update() posts a refresh of all rows the same way.
 */
package diaspora.faction;

import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.AgentDescriptorListener;
import diaspora.agent.AgentListener;
import diaspora.agent.AgentState;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.alliance.Alliance;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.PlainString;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactionAgentView extends AbstractTableModel implements
		FactionListener, AgentDescriptorListener, AgentListener {
	
	
	private final Faction faction;
	/**
	 * Rows follow the order in which agents arrived. The list is replaced wholesale on an agent
	 * image and otherwise grows or shrinks in place, and this model is registered as listener on
	 * each agent in it and on that agent's descriptor.
	 */
	private ArrayList<Agent> members=new ArrayList<Agent>();
	
	/**
	 * getColumnName, getColumnClass and getValueAt all use these indices. getColumnCount returns
	 * 8, one past COL_BEHAVIOUR, so adding a column means changing all four.
	 */
	public final static int COL_NAME=0;
	public final static int COL_FLEET=1;
	public final static int COL_DESIGNATION=2;
	public final static int COL_STATE=3;
	public final static int COL_SYSTEM=4;
	public final static int COL_MEMBERS=5;
	public final static int COL_VOLUME=6;
	public final static int COL_BEHAVIOUR=7;
	

	/**
	 * Registers with the faction at once, so rows stay empty until the faction delivers an agent
	 * image or additions.
	 */
	public FactionAgentView(final Faction faction) {
		this.faction = faction;
		faction.addFactionListener(this);
	}
	
	/**
	 * The row is a model index into members, so a caller holding a row from the sorted view must
	 * convert it first.
	 */
	public Agent getAgent(final int row) {
		return members.get(row);
	}
	
	/**
	 * The faction listener is removed at once so no new faction events arrive. The per-agent
	 * removal is posted to the event thread, so it runs after any addition already queued there
	 * and also covers that agent.
	 */
	public void dispose() {
		faction.removeFactionListener(this);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(Agent agent:members) {
					agent.getDescriptor().removeAgentDescriptorListener(FactionAgentView.this);
					agent.removeAgentListener(FactionAgentView.this);
				}		
			}
		});
	}
	
	@Override
	public int getRowCount() {
		return members.size();
	}
	
	@Override
	public int getColumnCount() {
		return 8;
	}
	
	@Override
	public String getColumnName(final int column) {
		switch(column) {
		case COL_NAME: return "Name";
		case COL_FLEET: return "Fleet";
		case COL_DESIGNATION: return "Designation";
		case COL_STATE: return "State";
		case COL_SYSTEM: return "System";
		case COL_MEMBERS: return "Members";
		case COL_VOLUME: return "Volume (SCU)";
		case COL_BEHAVIOUR: return "Behaviour";
		// Fallback label for any index past the eight defined columns.
		default: return "col "+column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(final int col) {
		// These declared cell types are what JTable uses to pick a renderer per column and what
		// the row sorter uses to compare cells.
		switch(col) {
		case COL_NAME: return PlainString.class;
		case COL_FLEET: return DesignatedString.class;
		case COL_DESIGNATION: return Designation.class;
		case COL_STATE: return AgentState.class;
		case COL_SYSTEM: return String.class;
		case COL_MEMBERS: return Long.class;
		case COL_VOLUME: return Long.class;
		case COL_BEHAVIOUR: return String.class;
		default: return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(final int row, final int col) {
		// The managed fleet is read once per cell. When there is no fleet, every fleet-based
		// column is null while name, state and behaviour still show.
		Agent agent=members.get(row);
		Fleet managing=agent.getManaging();
		
		switch(col) {
		case COL_NAME:
			return new PlainString(agent.getName());
		case COL_FLEET:
			return managing==null ? null : new DesignatedString(managing.getName(), managing.getDesignation());
		case COL_DESIGNATION:
			return managing==null ? null : managing.getDesignation();
		case COL_STATE:
			return agent.getState();
		case COL_SYSTEM:
			// System also stays null when the fleet exists but has no solar model.
			return managing==null || managing.getSolarModel()==null ? null : managing.getSolarModel().getName();
		case COL_MEMBERS:
			return managing==null ? null : managing.getNumberOfMembers();
		case COL_VOLUME:
			return managing==null ? null : managing.getVolume();
		case COL_BEHAVIOUR:
			return agent.getActiveBehaviourName();
		default: return null;
		}
	}
	
	/**
	 * Fleet columns read the managed fleet live, so on screen they change only when an agent event
	 * or update() refreshes the row, not on faction fleet events.
	 */
	@Override
	public void factionFleetImage(final Faction source,
			final Collection<Fleet> image) {
		//ignore
	}
	@Override
	public void factionFleetAdded(final Faction source, final Fleet fleet) {
		//ignore
	}
	@Override
	public void factionFleetRemoved(final Faction source, final Fleet fleet,
			final SolarModel solarModel) {
		//ignore
	}
	@Override
	public void factionShipDesignImage(final Faction source,
			final Collection<MobileHullDesign> image) {
		//ignore
	}
	@Override
	public void factionShipDesignAdded(final Faction source,
			final MobileHullDesign design) {
		//ignore
	}
	@Override
	public void factionShipDesignUpdated(final Faction source,
			final MobileHullDesign deisgn) {
		//ignore
	}
	@Override
	public void factionShipDesignRemoved(final Faction source,
			final MobileHullDesign design) {
		//ignore
	}
	/**
	 * Listeners are removed from all current members before the new list is built, so an agent in
	 * both lists is removed then added again rather than registered twice. The image is copied
	 * when this runs on the event thread. fireTableDataChanged is used because the new rows may
	 * differ from the old ones in any way.
	 */
	@Override
	public void factionAgentImage(final Faction source,
			final Collection<Agent> image) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(Agent agent:members) {
					agent.getDescriptor().removeAgentDescriptorListener(FactionAgentView.this);
					agent.removeAgentListener(FactionAgentView.this);
				}
				members=new ArrayList<Agent>(image);
				for(Agent agent:members) {
					agent.getDescriptor().addAgentDescriptorListener(FactionAgentView.this);
					agent.addAgentListener(FactionAgentView.this);
				}
				fireTableDataChanged();				
			}
		});	
	}
	@Override
	public void factionAgentAdded(final Faction source, final Agent agent) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The size taken before add is the new row's index: with 3 rows the agent goes at
				// index 3 and rows 3..3 are reported inserted.
				int index=members.size();
				members.add(agent);
				agent.getDescriptor().addAgentDescriptorListener(FactionAgentView.this);
				agent.addAgentListener(FactionAgentView.this);
				fireTableRowsInserted(index, index);				
			}
		});
	}
	@Override
	public void factionAgentRemoved(final Faction source, final Agent agent) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The agent must already be a row. Its index is found before removal so the same
				// number goes into the deletion event; for example, removing the second of four
				// agents reports row 1.
				int index=members.indexOf(agent);
				members.remove(index);
				agent.getDescriptor().removeAgentDescriptorListener(FactionAgentView.this);
				agent.removeAgentListener(FactionAgentView.this);
				fireTableRowsDeleted(index, index);			
			}
		});		
	}
	@Override
	public void factionDramsUpdated(final Faction source,
			final BigInteger newValue) {
		//ignore
	}
	@Override
	public void factionStructureDesignImage(final Faction source,
			final Collection<StaticHullDesign> image) {
		//ignore		
	}
	@Override
	public void factionStructureDesignAdded(final Faction source,
			final StaticHullDesign design) {
		//ignore	
	}
	@Override
	public void factionStructureDesignUpdated(final Faction source,
			final StaticHullDesign design) {
		//ignore		
	}
	@Override
	public void factionStructureDesignRemoved(final Faction source,
			final StaticHullDesign design) {
		//ignore
	}
	@Override
	public void factionDemandImage(final Faction source,
			final Collection<FactionDemand> image) {
		//ignore		
	}
	@Override
	public void factionDemandAdded(final Faction source,
			final FactionDemand demand) {
		//ignore 		
	}
	@Override
	public void factionDemandRemoved(final Faction source,
			final FactionDemand demand) {
		//ignore		
	}
	@Override
	public void factionMessageImage(final Faction source,
			final Collection<Message> image) {
		//ignore		
	}
	@Override
	public void factionMessageAdded(final Faction source,
			final Message message) {
		//ignore	
	}
	@Override
	public void factionMessageRemoved(final Faction source,
			final Message message) {
		//ignore
	}
	@Override
	public void factionNewsImage(final Faction source,
			final Collection<NewsItem> image) {
		//ignore		
	}
	@Override
	public void factionNewsItemAdded(final Faction source,
			final NewsItem newsItem) {
		//ignore	
	}
	@Override
	public void factionNewsItemRemoved(final Faction source,
			final NewsItem newsItem) {
		//ignore
	}
	@Override
	public void factionOccupiedSystemImage(final Faction source,
			final Collection<SolarModel> image) {
		//ignore		
	}
	@Override
	public void factionOccupiedSystemAdded(final Faction source,
			final SolarModel system) {
		//ignore		
	}
	@Override
	public void factionOccupiedSystemRemoved(final Faction source,
			final SolarModel system) {
		//ignore		
	}
	@Override
	public void factionAllianceUpdated(final Faction source,
			final Alliance alliance) {
		//ignore		
	}
	@Override
	public void factionNameChanged(final Faction source, final String name) {
		//ignore		
	}
	@Override
	public void nameChanged(final AgentDescriptor source, final String oldName,
			final String newName) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<members.size();i++) {
					// Matches on descriptor identity and keeps scanning, so every row whose agent
					// holds that descriptor is repainted.
					if(members.get(i).getDescriptor()==source) {
						fireTableRowsUpdated(i, i);
					}
				}				
			}
		});
	}
	@Override
	public void agentImage(final Agent source, final Fleet fleet,
			final List<Behaviour> behaviours, final List<Service> services) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Compares by identity rather than equals and does not stop at the first match, so
				// an agent listed twice updates both rows.
				for(int i=0;i<members.size();i++) {
					if(members.get(i)==source) {
						fireTableRowsUpdated(i, i);
					}
				}				
			}
		});
	}
	@Override
	public void agentManagingChanged(final Agent source, final Fleet oldFleet,
			final Fleet newFleet) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<members.size();i++) {
					if(members.get(i)==source) {
						fireTableRowsUpdated(i, i);
					}
				}				
			}
		});
	}
	@Override
	public void agentStateChanged(final Agent source, final AgentState oldState,
			final AgentState newState) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<members.size();i++) {
					if(members.get(i)==source) {
						fireTableRowsUpdated(i, i);
					}
				}				
			}
		});
	}
	/**
	 * The Behaviour column reads the active behaviour name at paint time, so a behaviour change
	 * shows only once another event or update() refreshes the row.
	 */
	@Override
	public void behaviourAdded(final Agent source, final Behaviour behaviour) {
		//ignore		
	}
	@Override
	public void behaviourRemoved(final Agent source, final Behaviour behaviour) {
		//ignore
	}
	@Override
	public void behavioursChanged(final Agent source,
			final List<Behaviour> behaviours) {
		//ignore		
	}
	@Override
	public void behaviourStateChanged(final Agent agent,
			final Behaviour behaviour, final BehaviourState oldState,
			final BehaviourState state,
			final Double priority) {
		//ignore		
	}
	@Override
	public void serviceAdded(final Agent source, final Service service) {
		//ignore		
	}
	@Override
	public void serviceRemoved(final Agent source, final Service service) {
		//ignore		
	}
	@Override
	public void servicesChanged(final Agent source, final List<Service> services) {
		//ignore		
	}
	@Override
	public void serviceStateChanged(final Agent source, final Service service,
			final ServiceState oldState, final ServiceState newState) {
		//ignore		
	}
	@Override
	public void factionPendingLegislationImage(final Faction source,
			final java.util.Collection<PendingLegislation> image) {
		//ignore
	}
	@Override
	public void governmentUpdated(final Faction source,
			final Government government) {
		//ignore
	}
	
	/**
	 * Refreshes every row; for example, 5 rows fires rows 0..4. An empty table is skipped because
	 * rows-1 would be -1.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				int rows=getRowCount();
				if(rows>0) {
					fireTableRowsUpdated(0, rows-1);
				}
			}
		});
	}
}
