package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.RearmRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Sets up a rendezvous with one fleet and rearms from it once it gets within Fleet.RANGE.
 */
public class RearmAgentTask extends RendezvousActionAgentTask
{
	/**
	 * The superclass default puts a FleetConstant in the single fleet term.
	 */
	public RearmAgentTask()
	{
	}
	
	public RearmAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		return "Rearm";
	}

	@Override
	protected RendezvousAction createAction()
	{
		// Each evaluation gets a new action, so tasks do not share one.
		return new RearmRendezvousAction();
	}
}
