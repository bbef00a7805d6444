/*
 * A fleet tab that shows the fleet's managing agent in a details table and offers link, unlink and
 * properties tools. The panel registers with the AgentLink, which calls agentChanged. That method
 * moves to the event thread, swaps in a new AgentDetailsView after disposing the old one, and
 * enables or disables the unlink and properties tools. The link and unlink tools only call
 * setAgent on the fleet; the table follows when the link reports the change. dispose unregisters
 * from the link, then releases the model.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.AgentStateRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Fleet tab showing the agent that manages the fleet, with tools to link one of the faction's
 * agents, unlink it, and open the agent's properties.
 */
public class AgentLinkPanel extends InfoPanel {

	private final AgentLink agentLink;

	private final JTable table = new JTable();

	/**
	 * Model currently in the table; replaced and disposed in agentChanged, null while no agent is
	 * linked, and touched only on the event thread.
	 */
	private AgentDetailsView view = null;

	/**
	 * The linked agent as last delivered on the event thread; the link dialog preselects it and
	 * the properties tool opens it.
	 */
	private Agent agent = null;

	private final ToolAction linkAction;

	private final ToolAction unlinkAction;

	private final ToolAction propertiesAction;

	public AgentLinkPanel(final DiasporaContext context, final AgentLink agentLink) {
		super("Agent");

		this.agentLink = agentLink;

		setLayout(new BorderLayout());

		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(AgentState.class, new AgentStateRenderer());
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(400, 60));
		panel.add(scrollPane, BorderLayout.CENTER);

		linkAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_connect.png"), "link agent") {
			public void actionPerformed(ActionEvent event) {
				Fleet fleet = agentLink.getMember();
				List<Agent> agents = fleet.getFaction().getAgentsList();
				if (agents.isEmpty()) {
					JOptionPane.showMessageDialog(AgentLinkPanel.this, "The faction has no agents.", "Link agent", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The dialog lists the faction's agents by their toString and preselects the
				// current agent, or the first one when none is linked.
				Object chosen = JOptionPane.showInputDialog(AgentLinkPanel.this, "Agent to manage " + fleet.getName(), "Link agent",
						JOptionPane.QUESTION_MESSAGE, null, agents.toArray(), agent != null ? agent : agents.get(0));
				// Cancelling leaves the current link in place.
				if (chosen != null)
					fleet.setAgent((Agent) chosen);
			}
		};

		unlinkAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"), "unlink agent") {
			public void actionPerformed(ActionEvent event) {
				// Unlinking sets the fleet's agent to null; the resulting agentChanged(null)
				// empties the table and disables this tool and the properties tool.
				agentLink.getMember().setAgent(null);
			}
		};

		propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "properties for agent") {
			public void actionPerformed(ActionEvent event) {
				if (agent != null)
					context.getFrameManager().getAgentFrame().showInfo(agent.getInfoGenerator());
			}
		};

		JToolBar bar = new JToolBar(SwingConstants.VERTICAL);
		bar.add(new JButton(linkAction));
		bar.add(new JButton(unlinkAction));
		bar.add(new JButton(propertiesAction));
		bar.setFloatable(false);
		panel.add(bar, BorderLayout.EAST);
		panel.setBorder(new TitledBorder("Managing Agent"));

		add(panel, BorderLayout.NORTH);

		// Registering delivers the current agent at once.
		agentLink.addView(this);
	}

	/**
	 * Called by the link, under its lock, whenever the managing agent changes; the table is
	 * rebuilt on the event thread.
	 */
	public void agentChanged(final Agent agent) {
		// The link may call this from any thread, so every field and table update is deferred to
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AgentLinkPanel.this.agent = agent;
				if (view != null)
					view.dispose();
				if (agent != null) {
					view = new AgentDetailsView(agent);
					table.setModel(view);
				} else {
					view = null;
					// An empty DefaultTableModel clears the table when no agent is linked.
					table.setModel(new DefaultTableModel());
				}
				unlinkAction.setEnabled(agent != null);
				propertiesAction.setEnabled(agent != null);
			}
		});
	}

	@Override
	public void dispose() {
		// Unregistering first stops further agentChanged calls from the link; the model is then
		// disposed on the event thread, where view is always handled.
		agentLink.removeView(this);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (view != null)
					view.dispose();
				view = null;
			}
		});
	}
}
