/*
 * Builds a freight rendezvous from three terms: the partner fleet and two manifests. evaluate
 * resolves all three against the agent and returns a RendezvousTask carrying a
 * FreightRendezvousAction only when each one is non-null. getTarget resolves the fleet term again
 * on its own, so callers can learn the partner without building a task. No travelTo is involved
 * here.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Sets up a rendezvous with one fleet and, once within Fleet.RANGE, takes the cargo of term 1 in
 * and hands the cargo of term 2 out.
 */
public class ExchangeAgentTask extends AbstractAgentTask
{
	public ExchangeAgentTask()
	{
		// The defaults are a no-argument fleet constant and two empty manifests.
		this( new Term[ 3 ] );
		terms[ 0 ] = new FleetConstant();
		terms[ 1 ] = new ManifestConstant( new Manifest() );
		terms[ 2 ] = new ManifestConstant( new Manifest() );
	}
	
	public ExchangeAgentTask( Term[] terms )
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
		// Slots 1 and 2 share a type, so the editor accepts any manifest term in either one.
		switch( index )
		{
			case 0: return TermType.Fleet;
			case 1: return TermType.Manifest;
			case 2: return TermType.Manifest;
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
		return "Exchange";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		ManifestTerm inTerm = (ManifestTerm)terms[ 1 ];
		ManifestTerm outTerm = (ManifestTerm)terms[ 2 ];
		
		Fleet fleet = agent.getManaging();
		// Each term is evaluated afresh on every call, so the result follows the agent's current
		// state.
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		Manifest in = inTerm.evaluate( agent );
		Manifest out = outTerm.evaluate( agent );
		
		// The manifests are copied so the action never changes the terms' own values.
		if( fleet != null && otherFleet != null && in != null && out != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, new FreightRendezvousAction( in.copy(), out.copy() ) );
		
		// Null tells the caller there is nothing to do, for example when the partner fleet no
		// longer resolves.
		return null;
	}


	/**
	 * Unlike evaluate, this returns the partner even when the managed fleet or a manifest is null.
	 */
	@Override
	public Fleet getTarget( Agent agent )
	{
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
