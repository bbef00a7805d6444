/*
 * Turns a system term and a belt-type term into a fleet task. evaluate resolves both against the
 * agent, maps the belt type to one of the system's three resource fields and wraps an
 * EnterAsteroidFieldTask in the base class's travelTo. The context it passes on is set by init, so
 * init must run before evaluate. A null anywhere along the way, from the managed fleet to the
 * chosen field, makes evaluate return null.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * Enters the asteroid belt of the given type in a system, jumping there first when the fleet is
 * elsewhere.
 */
public class AsteroidOrbitAgentTask extends AbstractAgentTask
{
	public AsteroidOrbitAgentTask()
	{
		// Delegates to the array constructor first, then fills both slots, so a fresh task
		// defaults to the local system's inner belt.
		this( new Term[ 2 ] );
		terms[ 0 ] = new LocalSystemConstant();
		terms[ 1 ] = new AsteroidBeltTypeConstant( ResourceBeltType.Inner );
	}
	
	public AsteroidOrbitAgentTask( Term[] terms )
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
		// Indexes other than 0 and 1 fall through to null; the editors built by prepareEditors ask
		// this for each slot's type.
		switch( index )
		{
			case 0: return TermType.System;
			case 1: return TermType.AsteroidBeltType;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.format( "%s( %s, %s )", getName(), terms[ 0 ], terms[ 1 ] );
	}

	@Override
	public String getName()
	{
		return "AsteroidOrbit";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		// The casts rely on each slot holding a term of the type getTermType reports for that
		// index.
		SystemTerm systemTerm = (SystemTerm)terms[ 0 ];
		AsteroidBeltTypeTerm beltTerm = (AsteroidBeltTypeTerm)terms[ 1 ];
		
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate( agent );
		ResourceBeltType belt = beltTerm.evaluate( agent );
		
		if( fleet == null || system == null || belt == null )
			return null;
		
		OrbitalResourceField field = getField( system, belt );
		if( field == null )
			return null;
		
		// When the fleet is already in that system, travelTo returns the enter task alone;
		// otherwise it returns the jump that carries on with it.
		return travelTo( fleet, system, new EnterAsteroidFieldTask( fleet, context, behaviour, field, null ), behaviour );
	}


	private static OrbitalResourceField getField( SolarModel system, ResourceBeltType belt )
	{
		// A system without the requested field yields null here, which evaluate treats as nothing
		// to do.
		switch( belt )
		{
			case Inner: return system.getInnerAsteroidField();
			case Outer: return system.getOuterAsteroidField();
			case Filament: return system.getFilamentField();
		}
		return null;
	}
}
