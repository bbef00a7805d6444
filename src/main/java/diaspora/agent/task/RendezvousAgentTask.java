/*
 * Resolves one fleet term against an agent into a RendezvousTask toward that fleet. The task
 * carries a follow-on orbit task, chosen from where the target fleet sits at the moment evaluate
 * runs. The choice is made once, during evaluation, and is not revisited by this class. getTarget
 * resolves the same term separately on each call.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;

/**
 * Sets up a rendezvous with one fleet and then stays by it: the fleet goes into the orbit the
 * other fleet is in, as a manual rendezvous does.
 */
public class RendezvousAgentTask extends AbstractAgentTask
{
	public RendezvousAgentTask()
	{
		this( new Term[ 1 ] );
		// Gives a new task a FleetConstant in its single slot, so the casts in evaluate, getTarget
		// and toString find a fleet term there.
		terms[ 0 ] = new FleetConstant();
	}
	
	public RendezvousAgentTask( Term[] terms )
	{
		super( terms );
	}
	
	public RendezvousAgentTask( FleetTerm fleet )
	{
		// Wraps the single fleet term as the one-entry term array the other constructor expects.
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
		// Indices other than 0 have no type, matching the single term counted by getNumberOfTerms.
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
		return "Rendezvous";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		
		// No rendezvous can be set up without both fleets, so null is returned and no orbit task
		// is built.
		if( fleet == null || otherFleet == null )
			return null;
		
		// The follow-on orbit copies where the other fleet sits: its linked planet first, then
		// what it orbits, then its resource field.
		Planet planet = otherFleet.getLinkedPlanet();
		Orbitable orbiter = otherFleet.getOrbiting();
		OrbitalResourceField field = otherFleet.getOrbitingResourceField();
		// Stays null when the other fleet has no linked planet, orbiter or resource field; the
		// RendezvousTask is then built with no follow-on task.
		FleetTask orbitTask = null;
		// The order decides ties. A linked planet wins even if the fleet also orbits something.
		// With no linked planet, a fleet orbiting a star gets a StarOrbitTask, one orbiting any
		// other orbitable gets a RelativeOrbitTask around that, and the field is used only when
		// nothing is orbited.
		if( planet != null )
			orbitTask = new RelativeOrbitTask( fleet, context, behaviour, planet, null );
		else if( orbiter instanceof OrbitableStar )
			orbitTask = new StarOrbitTask( fleet, context, behaviour, (OrbitableStar)orbiter, null );
		else if( orbiter != null )
			orbitTask = new RelativeOrbitTask( fleet, context, behaviour, orbiter, null );
		else if( field != null )
			orbitTask = new EnterAsteroidFieldTask( fleet, context, behaviour, field, null );
		
		// The sixth argument, which RendezvousActionAgentTask fills with its action, is null here,
		// and the chosen orbit task is passed as a seventh argument.
		return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, null, orbitTask );
	}


	@Override
	public Fleet getTarget( Agent agent )
	{
		// Resolves the term anew on each call, so the result can differ from the fleet used when
		// evaluate last ran.
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
