package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.FreightRendezvousAction;

/**
 * Sets up a rendezvous with one fleet and takes the given volume of one freight type from it once
 * it gets within Fleet.RANGE.
 */
public class TakeAgentTask extends FreightAgentTask
{
	/**
	 * Relies on the default terms set up by FreightAgentTask.
	 */
	public TakeAgentTask()
	{
	}
	
	public TakeAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		return "Take";
	}

	@Override
	protected FreightRendezvousAction createAction( Manifest cargo )
	{
		// Only the first manifest carries the cargo; the second is left empty.
		return new FreightRendezvousAction( cargo, new Manifest() );
	}
}
