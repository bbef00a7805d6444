/*
 * Agent task with three terms: a fleet, a minimum age and a maximum age. When all resolve and the
 * agent manages a fleet, it returns a rendezvous fleet task toward the named fleet within
 * Fleet.RANGE. That task's action is a passenger transfer built from the two ages.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.TransferLimitedPassengersRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

public class TransferLimitedPassengersAgentTask extends AbstractAgentTask
{
	public TransferLimitedPassengersAgentTask()
	{
		this( new Term[ 3 ] );
		terms[ 0 ] = new FleetConstant();
		terms[ 1 ] = new NumberConstant();
		terms[ 2 ] = new NumberConstant();
	}
	
	public TransferLimitedPassengersAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public TransferLimitedPassengersAgentTask( FleetTerm fleet, int ageMin, int ageMax )
	{
		// The integer ages are widened to double because number terms hold doubles; evaluate
		// narrows them back to int.
		super( new Term[] { fleet, new NumberConstant( (double)ageMin ), new NumberConstant( (double)ageMax ) } );
	}
	
	@Override
	public int getNumberOfTerms()
	{
		return 3;
	}

	@Override
	public TermType getTermType( int index )
	{
		switch( index )
		{
			case 0: return TermType.Fleet;
			case 1: return TermType.Number;
			case 2: return TermType.Number;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s( %s, %s, %s )", getName(), terms[ 0 ], terms[ 1 ], terms[ 2 ] );
	}

	@Override
	public String getName()
	{
		// This is the same name TransferPassengersAgentTask returns, so the name alone does not
		// tell the two apart; only toString's three terms do.
		return "TransferPassengers";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		NumberTerm minAgeTerm = (NumberTerm)terms[ 1 ];
		NumberTerm maxAgeTerm = (NumberTerm)terms[ 2 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		// Ages come back as Double and are truncated toward zero by intValue, so 17.9 becomes 17
		// and -0.5 becomes 0. If any of the four values is null, evaluate returns null instead of
		// a task.
		Double minAgeDouble = minAgeTerm.evaluate( agent );
		Double maxAgeDouble = maxAgeTerm.evaluate( agent );
		
		if( fleet != null && otherFleet != null && minAgeDouble != null && maxAgeDouble != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, new TransferLimitedPassengersRendezvousAction( minAgeDouble.intValue(), maxAgeDouble.intValue() ) );
		
		return null;
		
	}
	

	@Override
	public Fleet getTarget( Agent agent )
	{
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
	

}
