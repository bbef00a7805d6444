/*
 * Turns one fleet term into a rendezvous fleet task. evaluate resolves both the agent's managed
 * fleet and the target fleet against the agent. When both exist, it builds a RendezvousTask that
 * carries the action from createAction. getTarget resolves the same term on its own, so each call
 * evaluates it afresh.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Sets up a rendezvous with one fleet and carries out a rendezvous action once it gets within
 * Fleet.RANGE; subclasses give the name and the action.
 */
public abstract class RendezvousActionAgentTask extends AbstractAgentTask
{
	protected RendezvousActionAgentTask()
	{
		this( new Term[ 1 ] );
		// The default constructor fills the single slot with a FleetConstant, so terms[0] is not
		// null for a new task; evaluate, getTarget and toString all cast and use it.
		terms[ 0 ] = new FleetConstant();
	}
	
	protected RendezvousActionAgentTask( Term[] terms )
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
			case 0: return TermType.Fleet;
		}
		// Any index other than 0 has no term type, which matches the one term counted by
		// getNumberOfTerms.
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s( %s )", getName(), terms[ 0 ] );
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		
		// If there is no managed fleet, or the term resolves to no fleet, no task is made and null
		// is returned; createAction is only called once both fleets exist.
		if( fleet != null && otherFleet != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, createAction() );
		
		return null;
	}

	/**
	 * The action carried out at the rendezvous.
	 */
	protected abstract RendezvousAction createAction();

	@Override
	public Fleet getTarget( Agent agent )
	{
		// Evaluated anew on each call, independent of any task evaluate has built.
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
