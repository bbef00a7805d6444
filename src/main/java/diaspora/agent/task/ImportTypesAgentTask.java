package diaspora.agent.task;

import diaspora.agent.term.Term;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.ImportTypesRendezvousAction;
import diaspora.solar.object.fleet.RendezvousAction;

/**
 * Like ImportAgentTask, but only freight of the types given by term 1 is imported.
 */
public class ImportTypesAgentTask extends FreightTypesAgentTask
{
	public ImportTypesAgentTask()
	{
	}
	
	/**
	 * Needed by copy and bindFleetClient, which build tasks through this constructor.
	 */
	public ImportTypesAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public String getName()
	{
		// Shares the name Import with ImportAgentTask, so the name alone does not tell the two
		// apart.
		return "Import";
	}

	@Override
	protected RendezvousAction createAction( FreightTypeSet types )
	{
		return new ImportTypesRendezvousAction( types );
	}
}
