/*
 * Resolves one system term and enters that system's filament field, using travelTo to jump there
 * first when the fleet is elsewhere. evaluate returns null when the agent manages no fleet, when
 * the term yields no system or when the system has no filament field. It needs the context set by
 * init.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;

/**
 * Enters the filament field of a system, jumping there first when the fleet is elsewhere.
 */
public class FilamentOrbitAgentTask extends AbstractAgentTask
{
	public FilamentOrbitAgentTask()
	{
		this( new Term[ 1 ] );
		terms[ 0 ] = new LocalSystemConstant();
	}
	
	public FilamentOrbitAgentTask( Term[] terms )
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
		return "FilamentOrbit";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		SystemTerm systemTerm = (SystemTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate( agent );
		
		if( fleet == null || system == null )
			return null;
		
		// This is the same field that AsteroidOrbitAgentTask picks for its Filament belt type.
		OrbitalResourceField field = system.getFilamentField();
		if( field == null )
			return null;
		
		// When the fleet is already in the system, travelTo returns the enter task itself.
		return travelTo( fleet, system, new EnterAsteroidFieldTask( fleet, context, behaviour, field, null ), behaviour );
	}

}
