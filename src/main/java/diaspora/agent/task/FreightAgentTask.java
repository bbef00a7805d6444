/*
 * Shared base for moves of a single freight type. evaluate resolves the partner fleet, a freight
 * type and a volume, packs them into a one-entry Manifest and hands it to the subclass's
 * createAction; the resulting action runs inside a RendezvousTask. Subclasses supply only getName
 * and createAction, while the term layout, formatting and getTarget all live here.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Sets up a rendezvous with one fleet and moves the given volume of one freight type between the
 * two once it gets within Fleet.RANGE; subclasses give the name and the direction.
 */
public abstract class FreightAgentTask extends AbstractAgentTask
{
	protected FreightAgentTask()
	{
		this( new Term[ 3 ] );
		terms[ 0 ] = new FleetConstant();
		// The cast picks the FreightType overload of the constructor for the null argument, so the
		// type stays unset until it is edited.
		terms[ 1 ] = new FreightTypeConstant( (FreightType)null );
		terms[ 2 ] = new NumberConstant();
	}
	
	protected FreightAgentTask( Term[] terms )
	{
		super( terms );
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
			case 1: return TermType.FreightType;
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
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		FreightTypeTerm itemTerm = (FreightTypeTerm)terms[ 1 ];
		NumberTerm volumeTerm = (NumberTerm)terms[ 2 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		FreightType item = itemTerm.evaluate( agent );
		// Number terms yield a Double, so a missing number arrives as null and is caught by the
		// check below.
		Double volume = volumeTerm.evaluate( agent );
		
		if( fleet == null || otherFleet == null || item == null || volume == null )
			return null;
		
		// The volume is truncated to whole units.
		Manifest cargo = new Manifest();
		// longValue drops the fraction, so 12.9 becomes 12 and 0.7 becomes 0.
		cargo.setVolume( item, volume.longValue() );
		
		// The manifest is built fresh on each call, so the action shares no value with any term.
		return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, createAction( cargo ) );
	}

	/**
	 * The rendezvous action that moves the cargo the subclass's way.
	 */
	protected abstract FreightRendezvousAction createAction( Manifest cargo );

	@Override
	public Fleet getTarget( Agent agent )
	{
		// Evaluates the fleet term alone, so it returns the partner even when evaluate would
		// return null.
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
