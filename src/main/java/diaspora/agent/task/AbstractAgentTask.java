package diaspora.agent.task;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

import java.util.Map;

/**
 * Agent task over an array of terms. Subclasses give the name, the type of each slot and the
 * fleet task; copying, binding, recovery and editing go through the terms.
 */
public abstract class AbstractAgentTask implements AgentTask
{
	/**
	 * Slots may be null while a task is being edited, so every loop below skips null terms. The
	 * editors from prepareEditors write straight into this array.
	 */
	protected Term[] terms;
	protected DiasporaContext context;

	protected AbstractAgentTask( Term[] terms )
	{
		// The array is kept as given, not copied. Subclass constructors fill its slots after this
		// call.
		this.terms = terms;
	}

	@Override
	public void init( DiasporaContext context, Agent agent )
	{
		this.context = context;
		// Null slots are skipped, so an unfinished task can still be initialised.
		for( Term term : terms )
			if( term != null )
				term.init( agent );
	}

	@Override
	public void recover( RecoveryYellowPages pages )
	{
		for( Term term : terms )
			if( term != null )
				term.recover( pages );
	}

	@Override
	public Term[] getTerms()
	{
		return terms;
	}

	/**
	 * Tasks that work on no fleet keep this default.
	 */
	@Override
	public Fleet getTarget( Agent agent )
	{
		return null;
	}

	@Override
	public AgentTask copy()
	{
		// Each term is copied on its own, so editing the copy never changes this task's terms.
		// Null slots stay null.
		Term[] copies = new Term[ terms.length ];
		for( int i = 0; i < terms.length; i++ )
			copies[ i ] = terms[ i ] == null ? null : terms[ i ].copy();
		// The copy is built through newTask, so it keeps this task's subclass.
		return newTask( copies );
	}

	@Override
	public AgentTask bindFleetClient( Fleet client )
	{
		// Same shape as copy, but each term is rebound to the client fleet instead of copied.
		Term[] bound = new Term[ terms.length ];
		for( int i = 0; i < terms.length; i++ )
			bound[ i ] = terms[ i ] == null ? null : terms[ i ].bindFleetClient( client );
		return newTask( bound );
	}

	/**
	 * Every agent task has a public constructor taking its term array, which loading uses too.
	 */
	private AgentTask newTask( Term[] newTerms )
	{
		try
		{
			// The cast to Object passes the array as the single constructor argument. Without it,
			// varargs would spread it into separate arguments.
			return getClass().getConstructor( Term[].class ).newInstance( (Object)newTerms );
		}
		catch( ReflectiveOperationException e )
		{
			// A subclass without a public Term[] constructor fails here at run time, not at
			// compile time.
			throw new IllegalStateException( "Cannot copy " + getClass(), e );
		}
	}

	@Override
	public boolean depends( String key )
	{
		for( Term term : terms )
			if( term != null && term.depends( key ) )
				return true;
		return false;
	}

	@Override
	public boolean dependsFactionVariable( String key )
	{
		for( Term term : terms )
			if( term != null && term.dependsFactionVariable( key ) )
				return true;
		return false;
	}

	@Override
	public void renameFactionVariable( String oldKey, String newKey )
	{
		for( Term term : terms )
			if( term != null )
				term.renameFactionVariable( oldKey, newKey );
	}

	@Override
	public void clearVariables()
	{
		for( Term term : terms )
			if( term != null )
				term.clearVariables();
	}

	/**
	 * Writes the task as html, its name linked under key and each term linked under key.i, and
	 * puts an editor for each term slot under the same key.i.
	 */
	@Override
	public void prepareEditors( String key, Map<String, TermEditor> editors, StringBuilder sb )
	{
		TermEditorUtil.appendLink( sb, key, getName() );
		sb.append( "(" );
		for( int i = 0; i < terms.length; i++ )
		{
			// The editor classes need a fixed index, and i changes on every pass.
			final int index = i;
			String termKey = key + "." + i;
			editors.put( termKey, new TermEditor()
			{
				@Override
				public void set( Term term )
				{
					// Setting a term changes this task in place, not a copy.
					terms[ index ] = term;
				}

				@Override
				public TermType getType()
				{
					return getTermType( index );
				}

				@Override
				public Term get()
				{
					return terms[ index ];
				}
			} );
			// Gives "Name( a, b )" for two terms and "Name()" for none, matching toString.
			sb.append( i == 0 ? " " : ", " );
			if( terms[ i ] == null )
				TermEditorUtil.appendLink( sb, termKey, "?" );
			else
				terms[ i ].prepareEditors( termKey, editors, sb );
		}
		sb.append( terms.length == 0 ? ")" : " )" );
	}

	/**
	 * Fleet task that first jumps to the system when the fleet is elsewhere and then carries on
	 * with the given task; the task alone when the fleet is already there. Returns null when the
	 * fleet cannot reach the system.
	 */
	protected FleetTask travelTo( Fleet fleet, SolarModel system, FleetTask task, Behaviour behaviour )
	{
		// A null system means no jump is wanted. The task may itself be null, as in JumpTo.
		if( system == null || system == fleet.getSolarModel() )
			return task;
		return fleet.calculateBestJump( system, task, behaviour );
	}
}
