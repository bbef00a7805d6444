/*
 * Resolves a system term and two number terms into a MoveToTask toward point (x, y) in that
 * system. The task is wrapped in travelTo, so a fleet in another system jumps there first. A null
 * fleet, system or coordinate makes evaluate return null. The context set by init is passed on to
 * the move task.
 */
package diaspora.agent.task;

import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.MoveToTask;

/**
 * Moves to a point in a system and stops there, jumping to the system first when the fleet is
 * elsewhere.
 */
public class MoveToAgentTask extends AbstractAgentTask
{
	public MoveToAgentTask()
	{
		this( new Term[ 3 ] );
		// The defaults are the local system and two no-argument number constants for the
		// coordinates.
		terms[ 0 ] = new LocalSystemConstant();
		terms[ 1 ] = new NumberConstant();
		terms[ 2 ] = new NumberConstant();
	}
	
	public MoveToAgentTask( Term[] terms )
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
			case 0: return TermType.System;
			// Slots 1 and 2 are the x and y coordinates, and evaluate reads them in that order.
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
		return "MoveTo";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		SystemTerm systemTerm = (SystemTerm)terms[ 0 ];
		NumberTerm xTerm = (NumberTerm)terms[ 1 ];
		NumberTerm yTerm = (NumberTerm)terms[ 2 ];
		
		Fleet fleet = agent.getManaging();
		SolarModel system = systemTerm.evaluate( agent );
		Double x = xTerm.evaluate( agent );
		// The coordinates stay as Double so that an unresolved number shows up as null.
		Double y = yTerm.evaluate( agent );
		
		// All four values must resolve. For example, x = 120.0 and y = -40.0 in another system
		// give a jump followed by a move to that point.
		if( fleet == null || system == null || x == null || y == null )
			return null;
		
		// A target speed of 0 brings the fleet to rest at the point.
		return travelTo( fleet, system, new MoveToTask( fleet, context, behaviour, x.doubleValue(), y.doubleValue(), 0.0 ), behaviour );
	}

}
