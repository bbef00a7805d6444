package diaspora.agent.task;

import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.ImportRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Sets up a rendezvous with one fleet and imports what it has for this fleet once it gets within
 * Fleet.RANGE.
 */
public class ImportAgentTask extends RendezvousActionAgentTask
{
	public ImportAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public ImportAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	/**
	 * Wraps one fleet term as the single slot.
	 */
	public ImportAgentTask( FleetTerm fleet )
	{
		this( new Term[] { fleet } );
	}

	@Override
	public String getName()
	{
		return "Import";
	}

	@Override
	protected RendezvousAction createAction()
	{
		return new ImportRendezvousAction();
	}
}
