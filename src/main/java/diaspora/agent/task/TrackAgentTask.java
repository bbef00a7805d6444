/*
 * Agent task with a single fleet term. It makes the agent's managed fleet follow whatever fleet
 * that term resolves to, returning a rendezvous fleet task with a tracking action and range
 * Fleet.RANGE.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.TrackRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

public class TrackAgentTask extends AbstractAgentTask
{
	public TrackAgentTask()
	{
		// The default form starts with a FleetConstant in its only slot, matching the one term
		// type getTermType reports.
		this( new Term[ 1 ] );
		terms[ 0 ] = new FleetConstant();
	}
	
	public TrackAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public TrackAgentTask( FleetTerm fleet )
	{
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
		return "Track";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		// The cast relies on slot 0 holding a FleetTerm. When the agent manages no fleet, or the
		// term resolves to no fleet, null is returned instead of a task.
		FleetTerm trackedFleetTerm = (FleetTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		Fleet trackedFleet = trackedFleetTerm.evaluate( agent );
		
		if( fleet != null && trackedFleet != null )
			return new RendezvousTask( fleet, context, behaviour, trackedFleet, Fleet.RANGE, new TrackRendezvousAction() );
		
		return null;
		
	}
	

	@Override
	public Fleet getTarget( Agent agent )
	{
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
	

}
