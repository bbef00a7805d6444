/*
 * Runs a fleet engagement inside one modal dialog as a series of stages: the initial view, combat,
 * then loot. Each stage method swaps the contents of mainPanel and revalidates it, and every stage
 * panel receives this dialog. Closing through the window frame does nothing, so the dialog has to
 * be ended by code. startLoot picks which opposing members can be captured by rolling against the
 * opposing faction's capture chance.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EngagementDialog 
	extends JDialog
{
	/////////////
	// HELPERS //
	/////////////
	private final JPanel getTitledPanel(Component component,String title)
	{
		JPanel result = new JPanel(new BorderLayout());
		result.add(component,BorderLayout.CENTER);
		result.setBorder(new TitledBorder(title));
		
		return(result);
	}
	
	///////////////
	// VARIABLES //
	///////////////
	private final Fleet friendlyFleet;
	private final Fleet opposingFleet;
	private final JPanel mainPanel;
	private final DiasporaContext context;
	
	//////////////////
	// CONSTRUCTORS //
	//////////////////
	public EngagementDialog(Window parent, Fleet friendlyFleet, Fleet opposingFleet,DiasporaContext context)
	{
		super(parent,"Engagement",ModalityType.APPLICATION_MODAL);
		
		this.mainPanel = new JPanel(new BorderLayout());
		this.context = context;

		this.friendlyFleet = friendlyFleet;
		this.opposingFleet = opposingFleet;

		setLayout(new BorderLayout());
		
		add(mainPanel,BorderLayout.CENTER);
		
		// Clicking the close button is ignored, so leaving the engagement is left to the stage
		// panels.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		initializeEngagement();
		
		setPreferredSize(new Dimension(1200,800));
	}
	
	public void initializeEngagement()
	{
		// The opposing fleet's members are undocked before the initial view is shown.
		for (FleetMember member : opposingFleet.getConstituents())
		{
			member.undock();
		}

		// revalidate is required after swapping children so the layout picks up the new panel.
		// nextLoot follows the same pattern.
		mainPanel.removeAll();
		mainPanel.add(new InitialViewPanel(context, this,friendlyFleet));
		mainPanel.revalidate();
	}
	
	public void startEngagement()
	{
		// Both forces draw from the same context randomizer.
		Force friendly = new Force(friendlyFleet,context.getRandomizer());
		Force opposing = new Force(opposingFleet,context.getRandomizer());
		
		// Each agent takes its own force first and the opposing force second.
		CombatAgent friendlyAgent = new CombatAgent(friendly,opposing);
		CombatAgent opposingAgent = new CombatAgent(opposing,friendly);
		
		Faction faction = context.getFactionManager().getPlayerFaction();

		/* player's pilot hints: auto shuffle, auto deploy, auto target */
		friendlyAgent.setAutoShuffle(faction.getAIIntegerValue(51,1L) != 0L);
		friendlyAgent.setAutoDeploy(faction.getAIIntegerValue(52,0L) != 0L);
		friendlyAgent.setAutoTarget(faction.getAIIntegerValue(53,1L) != 0L);

		mainPanel.removeAll();

		EngagementPanel panel = new EngagementPanel(this,friendly,friendlyAgent,opposing,opposingAgent,context);
		mainPanel.add(panel);
		panel.registerDefaultButton();
		mainPanel.revalidate();
	}
	
	public void startLoot()
	{
		List<FleetMember> opposition = new LinkedList<FleetMember>();
		
		for (FleetMember fleetMember : opposingFleet.getConstituents())
		{
			// Only members that are not destroyed and are lightweight get inflated, using the
			// friendly faction's skill model. The inflated member is checked again and dropped if
			// it is destroyed.
			if (!fleetMember.isDestroyed() && (fleetMember instanceof LightweightMobileFleetMember))
			{
				FleetMember inflated = ((LightweightMobileFleetMember)fleetMember).inflate(friendlyFleet.getFaction().createSkillModel());
				
				if (!inflated.isDestroyed())
				{
					opposition.add(inflated);
				}
			}
		}
	
		// Each candidate stays only when a roll of nextDouble() is below the chance. Example: with
		// a chance of 0.25, a roll of 0.1 keeps the member and 0.3 removes it. Removal goes
		// through the iterator to avoid a ConcurrentModificationException.
		double chance = opposingFleet.getFaction().getGroup().getCaptureChance();
		
		for (Iterator<FleetMember> i = opposition.iterator(); i.hasNext();)
		{
			i.next();
			
			if (context.getRandomizer().nextDouble() >= chance)
			{
				i.remove();
			}
		}
		
		// The commodity panel is always built. When captures remain, the capture panel is shown
		// first and receives the commodity panel as its last argument.
		JPanel panel = new EngagementLootCommodityPanel(this,friendlyFleet,opposingFleet,context); 

		if (opposition.size() > 0)
		{
			panel = new EngagementLootCapturePanel(this,friendlyFleet,opposingFleet,opposition,context,panel);
		}

		nextLoot(panel);
	}

	/**
	 * Public so that loot panels can swap in the next panel of the sequence.
	 */
	public void nextLoot(JPanel panel)
	{
		mainPanel.removeAll();
		mainPanel.add(panel);
		mainPanel.revalidate();
	}
}
