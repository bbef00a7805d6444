/*
 * Resolves one system term and asks travelTo for a jump there with no follow-up task.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * Jumps to a system by the best route. Once the fleet is there nothing is left to do.
 */
public class JumpToAgentTask extends AbstractAgentTask
{
	public JumpToAgentTask()
	{
		this( new Term[ 1 ] );
		// The default is a no-argument SystemConstant, not the local-system constant that the
		// orbit and move tasks use.
		terms[ 0 ] = new SystemConstant();
	}
	
	public JumpToAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public int getNumberOfTerms()
	{
		return 1;
	}

	@Override
	public TermType getTermType( int index )
	{
		switch( index )
		{
			case 0: return TermType.System;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s( %s )", getName(), terms[ 0 ] );
	}

	@Override
	public String getName()
	{
		return "JumpTo";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		SystemTerm systemTerm = (SystemTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate( agent );
		
		if( fleet == null || system == null )
			return null;
		
		// With a null follow-up, travelTo returns null once the fleet is in the target system,
		// which is how this task reports arrival. Elsewhere it returns calculateBestJump's plan
		// with nothing after the jump.
		return travelTo( fleet, system, null, behaviour );
	}

}
