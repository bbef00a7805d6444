package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.AgentStateRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.StringRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetSelectionDialog;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * View to provide a textual description of Agents.
 * 
 */
public class AgentViewPanel extends InfoPanel implements AgentListener {

	private final static Logger logger = Logger.getLogger(AgentViewPanel.class.getName());

	private final DiasporaContext context;

	private final Agent agent;

	private final Faction faction;

	private Fleet currentFleet;

	private final JToolBar fleetToolbar = new JToolBar(SwingConstants.HORIZONTAL);

	private final LinkedList<JButton> fleetToolButtons = new LinkedList<JButton>();

	private final JButton linkButton;

	private final JButton unlinkButton;

	private final JButton enableButton;

	private final JButton disableButton;

	private final DefaultComboBoxModel<Fleet> fleetsModel = new DefaultComboBoxModel<Fleet>();

	private final AgentDetailsView agentDetailsView;

	/**
	 * Shared by the periodic render task, which runs it on the Swing event thread.
	 */
	private final Runnable renderRunnable = new Runnable() {

		public void run() {
			agentDetailsView.update();
		}
	};

	private ScheduledFuture<?> renderFuture;

	/**
	 * Create a new agent info view for the particular {@link Agent}.
	 * 
	 * @param agent
	 *            the {@link Agent} to show info for
	 */
	public AgentViewPanel(final DiasporaContext context, final Agent agent) {
		super("Fleet");

		setLayout(new BorderLayout());

		this.context = context;
		this.agent = agent;

		this.agentDetailsView = new AgentDetailsView(agent);

		// Unlink starts disabled because no fleet is known until the first fleetChanged call.
		this.unlinkButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"));
		unlinkButton.setToolTipText("unlink");
		unlinkButton.setEnabled(false);

		this.linkButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_connect.png"));
		linkButton.setToolTipText("link");
		linkButton.setEnabled(true);

		this.enableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"));
		enableButton.setToolTipText("enable");
		enableButton.setEnabled(true);

		this.disableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));
		disableButton.setToolTipText("disable");
		disableButton.setEnabled(true);

		this.faction = agent.getFaction();
		// Registered before the UI exists. Callbacks reach Swing components only through
		// invokeLater, so they queue behind this constructor's event-thread work.
		agent.addAgentListener(this);

		add(getMainPanel(), BorderLayout.CENTER);

		this.setPreferredSize(new Dimension(400, 200));
	}

	private Component getMainPanel() {
		final JPanel jMainPanel = new JPanel();
		jMainPanel.setLayout(new BoxLayout(jMainPanel, BoxLayout.PAGE_AXIS));

		final JTable jAgentTable = new JTable(this.agentDetailsView);
		// This scroll pane is created and then discarded. The table and its header are added
		// directly to the main panel instead.
		new JScrollPane(jAgentTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER).setPreferredSize(new Dimension(200, 40));

		jAgentTable.setDefaultRenderer(Designation.class, new DesignationRenderer());
		jAgentTable.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		jAgentTable.setDefaultRenderer(Long.class, new LongRenderer());
		jAgentTable.setDefaultRenderer(String.class, new StringRenderer());
		jAgentTable.setDefaultRenderer(AgentState.class, new AgentStateRenderer());

		this.fleetToolbar.add(enableButton);
		this.fleetToolbar.add(disableButton);

		this.fleetToolbar.add(linkButton);
		this.fleetToolbar.add(unlinkButton);

		enableButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent event) {
				agent.setSuspended(false);
			}
		});

		disableButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent event) {
				agent.setSuspended(true);
			}
		});

		linkButton.addActionListener(new ActionListener() {

			private final PauseLock pauseLock = new PauseLock("link agent");

			public void actionPerformed(final ActionEvent event) {

				// The game clock stays paused while the modal fleet dialog is open. The finally
				// block releases the pause even if the dialog throws.
				context.getClock().pause(pauseLock);
				try {
					final FleetSelectionDialog dialog = new FleetSelectionDialog(SwingUtilities
							.getWindowAncestor(AgentViewPanel.this), "Select fleet to link", context,
							faction, currentFleet);
					dialog.pack();
					dialog.setVisible(true);

					// Nothing is linked if the dialog was cancelled or no fleet was chosen.
					if (!dialog.isCancelled()) {
						Fleet fleet = dialog.getFleet();
						if (fleet != null) {
							fleet.setAgent(agent);
						}
					}
				} finally {
					context.getClock().release(pauseLock);
				}
			}
		});

		unlinkButton.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent event) {
				if (currentFleet != null) {
					// Unlinking clears the fleet's agent. The resulting managing-changed callback
					// refreshes this panel.
					currentFleet.setAgent(null);
				}
			}
		});

		this.fleetToolbar.setFloatable(false);
		this.fleetToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);

		jAgentTable.setAlignmentX(Component.LEFT_ALIGNMENT);
		jAgentTable.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);

		jMainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		jMainPanel.add(jAgentTable.getTableHeader());
		jMainPanel.add(jAgentTable);
		jMainPanel.add(this.fleetToolbar);

		return jMainPanel;
	}

	/**
	 * Remove any old tool buttons that may belong to a previous fleet.
	 */
	private final void clearFleetToolButtons() {
		for (JButton toolButton : this.fleetToolButtons) {
			// Detaching the action lets the old fleet's actions stop referencing the buttons being
			// dropped.
			toolButton.setAction(null);
		}
		this.fleetToolButtons.clear();
	}

	/**
	 * Free all resources.
	 */
	@Override
	public void dispose() {
		this.agentDetailsView.dispose();
		// Listener removal comes last, after the view and buttons are torn down. A callback
		// already queued with invokeLater can still run afterwards.
		clearFleetToolButtons();
		this.agent.removeAgentListener(this);
	}

	/**
	 * Called whenever the {@link Agent} is loading or reloading its image.
	 * 
	 * @param fleet
	 *            the actual {@link Fleet} which is the definitive source of information
	 * @param behaviours
	 *            the current list of {@link Behaviour}s
	 * @param services
	 *            the current list of {@link Service}s
	 */
	public void agentImage(final Agent agent, final Fleet fleet, final List<Behaviour> behaviours,
			final List<Service> services) {
		fleetChanged(fleet);
	}

	/**
	 * React to changes to fleet.
	 * 
	 * @param fleet
	 *            the new {@link Fleet}.
	 */
	private final void fleetChanged(final Fleet fleet) {
		// Listener callbacks may arrive off the Swing thread, so all component changes are posted
		// to the event thread.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				currentFleet = fleet;
				unlinkButton.setEnabled(currentFleet != null);

				clearFleetToolButtons();

				// The toolbar is rebuilt from scratch so the fixed buttons always come first,
				// followed by the current fleet's actions. A null fleet leaves only the fixed
				// four.
				AgentViewPanel.this.fleetToolbar.removeAll();
				AgentViewPanel.this.fleetToolbar.add(enableButton);
				AgentViewPanel.this.fleetToolbar.add(disableButton);
				AgentViewPanel.this.fleetToolbar.add(linkButton);
				AgentViewPanel.this.fleetToolbar.add(unlinkButton);
				if (currentFleet != null) {
					for (ToolAction action : currentFleet.getTabularActions()) {
						JButton button = new JButton(action);
						AgentViewPanel.this.fleetToolButtons.add(button);
						AgentViewPanel.this.fleetToolbar.add(button);
					}
				}
				AgentViewPanel.this.fleetToolbar.revalidate();
				AgentViewPanel.this.fleetToolbar.repaint();

				agentDetailsView.update();
			}
		});
	}

	/**
	 * Called whenever a new {@link Fleet} takes over management of the {@link Agent} or the fleet
	 * hands over control to a different one.
	 * 
	 * @param agent
	 *            the agent which is moved to a different fleet
	 * @param previousFleet
	 *            the previous fleet
	 * @param newFleet
	 *            the new fleet
	 */
	public void agentManagingChanged(final Agent agent, final Fleet previousFleet, final Fleet newFleet) {
		fleetChanged(newFleet);
	}

	/**
	 * Gets called whenever a new {@link Behaviour} is added to the current agent.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Behaviour} is added
	 * @param behaviour
	 *            the new {@link Behaviour}
	 */
	public void behaviourAdded(Agent agent, Behaviour behaviour) {
	}

	/**
	 * Gets called whenever a {@link Behaviour} is removed from the current agent.
	 * 
	 * @param agent
	 *            the {@link Agent} from which the {@link Behaviour} is removed
	 * @param behaviour
	 *            the {@link Behaviour} which is removed
	 */
	public void behaviourRemoved(Agent agent, Behaviour behaviour) {
	}

	/**
	 * Gets called whenever the {@link List} of {@link Behaviour}s gets recreated, for instance
	 * after deserialization.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Behaviour}s belong
	 * @param behaviours
	 *            the {@link List} of {@link Behaviour}s
	 */
	public void behavioursChanged(Agent agent, List<Behaviour> behaviours) {
	}

	/**
	 * Called when the state of a {@link Behaviour} changes.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Behaviour} belongs
	 * @param behaviour
	 *            the {@link Behaviour} which changed
	 * @param oldState
	 *            the previous state
	 * @param newState
	 *            the new state
	 * @param value
	 *            the value provided by the behaviour
	 */
	public void behaviourStateChanged(Agent agent, Behaviour behaviour, BehaviourState oldState,
			BehaviourState newState, Double value) {
	}

	/**
	 * Gets called whenever a {@link Service} is added to the current {@link Agent}.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Service} is added
	 * @param service
	 *            the {@link Service} which was added
	 */
	public void serviceAdded(Agent agent, Service service) {
	}

	/**
	 * Gets called whenever a {@link Service} is removed from the current {@link Agent}.
	 * 
	 * @param agent
	 *            the {@link Agent} from which the {@link Service} is removed
	 * @param service
	 *            the {@link Service} which is removed
	 */
	public void serviceRemoved(Agent agent, Service service) {

	}

	/**
	 * Gets called whenever the {@link List} of {@link Service}s gets recreated, for instance after
	 * deserialization.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Service}s belong
	 * @param services
	 *            the {@link List} of {@link Service}s
	 */
	public void servicesChanged(Agent agent, List<Service> services) {
	}

	/**
	 * Called when the state of a {@link Service} changes.
	 * 
	 * @param agent
	 *            the {@link Agent} to which the {@link Service} belongs
	 * @param service
	 *            the {@link Service} which changed
	 * @param oldState
	 *            the previous state
	 * @param newState
	 *            the new state of the {@link Service}
	 */
	public void serviceStateChanged(Agent agent, Service service, ServiceState oldState, ServiceState newState) {
	}

	/**
	 * Called when the state of the agent changes.
	 * 
	 * @param agent
	 *            the agent for which the state changed
	 * @param oldState
	 *            the previous state
	 * @param newState
	 *            the new state
	 */
	public void agentStateChanged(final Agent agent, final AgentState oldState, final AgentState newState) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Exactly one of enable and disable is active: enable only while the agent is
				// Suspended.
				AgentViewPanel.this.enableButton.setEnabled(newState == AgentState.Suspended);
				AgentViewPanel.this.disableButton.setEnabled(newState != AgentState.Suspended);
			}
		});
		// Called on the notifying thread, not inside the invokeLater block.
		this.agentDetailsView.update();
	}

	/**
	 * React to scheduled visibility of this frame.
	 * 
	 * @param visible
	 *            whether this frame should be visible
	 */
	@Override
	public void setParentFrameVisible(boolean visible) {
		ReentrantLock lock = getLock();
		lock.lock();
		// The shared global lock serialises starting and stopping of the render task, so that two
		// visibility changes cannot both schedule a task.
		try {
			if (visible) {
				// Rendering is scheduled only if no task is active, so repeated show calls do not
				// stack tasks.
				if ((this.renderFuture == null) || this.renderFuture.isCancelled()) {
					this.renderFuture =
							this.context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

								public void run() {
									try {
										// Every 50 ms the details are refreshed on the event
										// thread. The scheduler thread waits for that refresh to
										// finish, so refreshes never queue up. Exceptions are
										// swallowed so the periodic task is not cancelled by a
										// failure.
										SwingUtilities.invokeAndWait(renderRunnable);
									} catch (Exception ex) {
									}
								}
							}, 50, 50, TimeUnit.MILLISECONDS);
				}
			} else {
				if (this.renderFuture != null) {
					// An update already running is allowed to finish. Clearing the field lets the
					// next show create a fresh task.
					this.renderFuture.cancel(false);
					this.renderFuture = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
