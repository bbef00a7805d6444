package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.ExportTypesRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Like ExportAgentTask, but only freight of the types given by term 1 is exported.
 */
public class ExportTypesAgentTask extends FreightTypesAgentTask
{
	public ExportTypesAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public ExportTypesAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		// Shares the name Export with ExportAgentTask, so the name alone does not tell the two
		// apart.
		return "Export";
	}

	@Override
	protected RendezvousAction createAction( FreightTypeSet types )
	{
		return new ExportTypesRendezvousAction( types );
	}
}
