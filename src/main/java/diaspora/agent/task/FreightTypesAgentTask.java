package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.freight.FreightTypeSet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Sets up a rendezvous with one fleet and moves only freight of the types given by term 1 once it
 * gets within Fleet.RANGE; subclasses give the name and the direction.
 */
public abstract class FreightTypesAgentTask extends AbstractAgentTask
{
	protected FreightTypesAgentTask()
	{
		// The defaults are an unset fleet constant and a type set constant.
		this( new Term[ 2 ] );
		terms[ 0 ] = new FleetConstant();
		terms[ 1 ] = new FreightTypeSetConstant();
	}
	
	protected FreightTypesAgentTask( Term[] terms )
	{
		super( terms );
	}

	@Override
	public int getNumberOfTerms()
	{
		return 2;
	}

	@Override
	public TermType getTermType( int index )
	{
		switch( index )
		{
			case 0: return TermType.Fleet;
			case 1: return TermType.FreightTypeSet;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s( %s, %s )", getName(), terms[ 0 ], terms[ 1 ] );
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		// Slot 1 must hold a FreightTypeSetTerm.
		FreightTypeSetTerm typesTerm = (FreightTypeSetTerm)terms[ 1 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		// The set is handed to the action as evaluated; only null is rejected here.
		FreightTypeSet types = typesTerm.evaluate( agent );
		
		// An empty type set is still passed on. Only a missing fleet or set gives no task.
		if( fleet != null && otherFleet != null && types != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, createAction( types ) );
		
		return null;
	}

	/**
	 * The rendezvous action that moves freight of the given types the subclass's way.
	 */
	protected abstract RendezvousAction createAction( FreightTypeSet types );

	@Override
	public Fleet getTarget( Agent agent )
	{
		// Evaluated again on each call. It may be null.
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
