package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.DeliverTributeRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Sets up a rendezvous with one fleet and delivers the tribute owed to it once it gets within
 * Fleet.RANGE.
 */
public class DeliverTributeAgentTask extends RendezvousActionAgentTask
{
	/**
	 * Java calls the parent's no-argument constructor here, which sets up the default slots.
	 */
	public DeliverTributeAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public DeliverTributeAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		return "DeliverTribute";
	}

	@Override
	protected RendezvousAction createAction()
	{
		return new DeliverTributeRendezvousAction();
	}
}
