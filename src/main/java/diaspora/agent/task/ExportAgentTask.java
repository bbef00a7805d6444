package diaspora.agent.task;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Sets up a rendezvous with one fleet and exports what this fleet has for it once it gets within
 * Fleet.RANGE.
 */
public class ExportAgentTask extends RendezvousActionAgentTask
{
	public ExportAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public ExportAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	/**
	 * Wraps one fleet term as the single slot.
	 */
	public ExportAgentTask( FleetTerm fleet )
	{
		this( new Term[] { fleet } );
	}

	@Override
	public String getName()
	{
		return "Export";
	}

	@Override
	protected RendezvousAction createAction()
	{
		return new ExportRendezvousAction();
	}
}
