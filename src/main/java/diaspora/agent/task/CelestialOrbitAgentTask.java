/*
 * Resolves one orbitable term to a body and its system. It picks a star orbit for stars and a
 * relative orbit for any other body, then passes that task through travelTo, so the fleet jumps to
 * the body's system first when needed. evaluate uses the context set by init.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;

/**
 * Orbits a star, planet or moon, jumping to its system first when the fleet is elsewhere.
 */
public class CelestialOrbitAgentTask extends AbstractAgentTask
{
	public CelestialOrbitAgentTask()
	{
		this( new Term[ 1 ] );
		terms[ 0 ] = new SystemPrimaryStar( new LocalSystemConstant() );
	}
	
	public CelestialOrbitAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public CelestialOrbitAgentTask( OrbitableTerm celestial )
	{
		// Wraps the single term in the one-slot array.
		this( new Term[] { celestial } );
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
			case 0: return TermType.Orbitable;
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
		return "CelestialOrbit";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		OrbitableTerm celestialTerm = (OrbitableTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		OrbitableValue celestial = celestialTerm.evaluate( agent );
		
		// Both the value and the body inside it are checked, since the term may yield a value with
		// no body.
		if( fleet == null || celestial == null || celestial.getOrbitable() == null )
			return null;
		
		Orbitable orbitable = celestial.getOrbitable();
		FleetTask orbitTask;
		// Stars get StarOrbitTask; every other orbitable gets RelativeOrbitTask.
		if( orbitable instanceof OrbitableStar )
			orbitTask = new StarOrbitTask( fleet, context, behaviour, (OrbitableStar)orbitable, null );
		else
			orbitTask = new RelativeOrbitTask( fleet, context, behaviour, orbitable, null );
		
		// The system comes from the value rather than from a separate term, so a body in another
		// system still sends the fleet there. If getSystem gives null, travelTo returns the orbit
		// task unchanged.
		return travelTo( fleet, celestial.getSystem(), orbitTask, behaviour );
	}

}
