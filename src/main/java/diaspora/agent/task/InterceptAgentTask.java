/*
 * Turns one fleet term into an InterceptTask against that fleet, with Fleet.RANGE as the distance.
 * evaluate gives null when the agent manages no fleet, when the term yields nothing or when the
 * target is destroyed. getTarget reports the target regardless of those checks.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;

/**
 * Intercepts one fleet, following it until it is within Fleet.RANGE.
 */
public class InterceptAgentTask extends AbstractAgentTask
{
	public InterceptAgentTask()
	{
		this( new Term[ 1 ] );
		terms[ 0 ] = new FleetConstant();
	}
	
	public InterceptAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public InterceptAgentTask( FleetTerm fleet )
	{
		// Wraps the single fleet term in the one-slot array.
		this( new Term[] { fleet } );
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
			case 0: return TermType.Fleet;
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
		return "Intercept";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm targetTerm = (FleetTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		Fleet target = targetTerm.evaluate( agent );
		
		// The isDestroyed check means no task is built against a destroyed target.
		if( fleet != null && target != null && !target.isDestroyed() )
			return new InterceptTask( fleet, context, behaviour, target, Fleet.RANGE );
		
		return null;
	}


	@Override
	public Fleet getTarget( Agent agent )
	{
		// Unlike evaluate, this does not check isDestroyed, so it can still return a destroyed
		// fleet.
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
