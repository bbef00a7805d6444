/*
 * Agent task with one fleet term. When the agent manages a fleet and the term resolves to another
 * fleet, it returns a rendezvous fleet task within Fleet.RANGE whose action transfers passengers
 * with no age limits.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.TransferPassengersRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

public class TransferPassengersAgentTask extends AbstractAgentTask
{
	public TransferPassengersAgentTask()
	{
		this( new Term[ 1 ] );
		terms[ 0 ] = new FleetConstant();
	}
	
	public TransferPassengersAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public TransferPassengersAgentTask( FleetTerm fleet )
	{
		// This goes straight to super instead of through the Term[] constructor, as
		// TrackAgentTask's fleet constructor does, but the result is the same one-slot term array.
		super( new Term[] { fleet } );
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
		return "TransferPassengers";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		
		// Returns null instead of a task when either fleet is missing; getTarget evaluates the
		// same term again without this check.
		if( fleet != null && otherFleet != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, new TransferPassengersRendezvousAction() );
		
		return null;
		
	}
	

	@Override
	public Fleet getTarget( Agent agent )
	{
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
