package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.FreightRendezvousAction;

/**
 * Sets up a rendezvous with one fleet and hands it the given volume of one freight type once it
 * gets within Fleet.RANGE.
 */
public class GiveAgentTask extends FreightAgentTask
{
	public GiveAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public GiveAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		return "Give";
	}

	@Override
	protected FreightRendezvousAction createAction( Manifest cargo )
	{
		// The empty first manifest means nothing is taken in; only the cargo is handed out.
		return new FreightRendezvousAction( new Manifest(), cargo );
	}
}
