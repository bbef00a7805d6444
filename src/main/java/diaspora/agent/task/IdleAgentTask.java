/*
 * Takes no terms and hands off to the managed fleet's own idle task. Null means the agent manages
 * no fleet.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * Orbits the primary of the system the fleet is in.
 */
public class IdleAgentTask extends AbstractAgentTask
{
	public IdleAgentTask()
	{
		// With an empty array, the base-class loops do nothing and prepareEditors writes only the
		// name and brackets.
		this( new Term[ 0 ] );
	}
	
	public IdleAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public int getNumberOfTerms()
	{
		return 0;
	}

	@Override
	public TermType getTermType( int index )
	{
		// Every index returns null because there are no slots.
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s()", getName() );
	}

	@Override
	public String getName()
	{
		return "Idle";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		Fleet fleet = agent.getManaging();
		
		if( fleet != null )
			return fleet.getIdleTask( behaviour );
		
		return null;
	}

}
