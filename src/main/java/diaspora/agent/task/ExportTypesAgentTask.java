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
import diaspora.solar.object.fleet.ExportTypesRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * Like ExportAgentTask, but only freight of the types given by term 1 is exported.
 */
public class ExportTypesAgentTask extends AbstractAgentTask
{
	public ExportTypesAgentTask()
	{
		this( new Term[ 2 ] );
		terms[ 0 ] = new FleetConstant();
		terms[ 1 ] = new FreightTypeSetConstant();
	}
	
	public ExportTypesAgentTask( Term[] terms )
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
	public String getName()
	{
		return "Export";
	}

	@Override
	public FleetTask evaluate( Agent agent, Behaviour behaviour )
	{
		FleetTerm otherFleetTerm = (FleetTerm)terms[ 0 ];
		FreightTypeSetTerm typesTerm = (FreightTypeSetTerm)terms[ 1 ];
		
		Fleet fleet = agent.getManaging();
		Fleet otherFleet = otherFleetTerm.evaluate( agent );
		FreightTypeSet types = typesTerm.evaluate( agent );
		
		if( fleet != null && otherFleet != null && types != null )
			return new RendezvousTask( fleet, context, behaviour, otherFleet, Fleet.RANGE, new ExportTypesRendezvousAction( types ) );
		
		return null;
	}


	@Override
	public Fleet getTarget( Agent agent )
	{
		return ((FleetTerm)terms[ 0 ]).evaluate( agent );
	}
}
