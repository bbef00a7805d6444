/*
 * Builds a Swing popup menu from which a user picks which kind of agent task to put into a task
 * editor. Each item has its own listener. On a click, the listener constructs a task of one fixed
 * class and initializes it with the captured context and agent. It then installs the task in the
 * editor and asks the term container to refresh with the caller's task context. Item labels are
 * display text showing each task's call form, and the order items appear in is set only by the add
 * calls at the end.
 */
package diaspora.agent.task;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.term.TermEditorContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class TaskEditorUtil
{
	/**
	 * The class offers only a static method, so the private constructor keeps it from being
	 * instantiated.
	 */
	private TaskEditorUtil() {}

	/**
	 * Returns a new menu on every call and does not show it; the caller decides where it appears.
	 * The listeners capture context, agent, editor, container and taskContext, so these must stay
	 * usable for as long as the menu can be clicked. The listeners run later on the Swing event
	 * thread, not during this call.
	 */
	public static final JPopupMenu getTaskPopupMenu( DiasporaContext context, Component component, Agent agent, TaskEditor editor, TermEditorContainer container, Object taskContext )
	{
		JPopupMenu menu = new JPopupMenu();

		// The text in parentheses lists the parameters the chosen task expects; it is only a label
		// and is never parsed.
		JMenuItem idle = new JMenuItem( "Idle()" );
		// Every listener below repeats these same three steps and differs only in the task class
		// it creates. A new entry means copying a block, changing the class and label, and adding
		// the item to the menu further down.
		idle.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				// A new task is built on each click, so picking the same item twice replaces the
				// editor's task with a fresh instance instead of reusing the previous one.
				AgentTask task = new IdleAgentTask();
				// init runs before setTask, so the editor never receives a task that has not yet
				// been given the context and agent.
				task.init( context, agent );
				editor.setTask( task );
				// The refresh comes last, after the editor holds the new task, and passes
				// taskContext through untouched; this method never reads that object itself.
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem asteroidOrbit = new JMenuItem( "AsteroidOrbit( system, belt )" );
		asteroidOrbit.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new AsteroidOrbitAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem filamentOrbit = new JMenuItem( "FilamentOrbit( system )" );
		filamentOrbit.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new FilamentOrbitAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem celestialOrbit = new JMenuItem( "CelestialOrbit( celestial )" );
		celestialOrbit.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new CelestialOrbitAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem move = new JMenuItem( "MoveTo( system, x, y )" );
		move.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new MoveToAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem jump = new JMenuItem( "JumpTo( system )" );
		jump.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new JumpToAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem give = new JMenuItem( "Give( fleet, item, volume )" );
		give.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new GiveAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );


		JMenuItem take = new JMenuItem( "Take( fleet, item, volume )" );
		take.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new TakeAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem exchange = new JMenuItem( "Exchange( fleet, in, out )" );
		exchange.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new ExchangeAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem importFleet = new JMenuItem( "Import( fleet )" );
		importFleet.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new ImportAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		// This shares the Import call form with the one-argument entry above but creates a
		// separate task class; here only the labels tell them apart.
		JMenuItem importTypes = new JMenuItem( "Import( fleet, freightTypes )" );
		importTypes.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new ImportTypesAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem exportFleet = new JMenuItem( "Export( fleet )" );
		exportFleet.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new ExportAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem exportTypes = new JMenuItem( "Export( fleet, freightTypes )" );
		exportTypes.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new ExportTypesAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem deliver = new JMenuItem( "DeliverTribute( fleet )" );
		deliver.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new DeliverTributeAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem transfer = new JMenuItem( "TransferPassengers( fleet )" );
		transfer.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new TransferPassengersAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		// TransferLimitedPassengersAgentTask reports the same name as TransferPassengersAgentTask,
		// so the label's three-parameter list is what distinguishes the two in the menu.
		JMenuItem transferLimited = new JMenuItem( "TransferPassengers( fleet, minAge, maxAge )" );
		transferLimited.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new TransferLimitedPassengersAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );


		JMenuItem rearm = new JMenuItem( "Rearm( fleet )" );
		rearm.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new RearmAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );


		JMenuItem intercept = new JMenuItem( "Intercept( fleet )" );
		intercept.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new InterceptAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );
		
		JMenuItem rendezvous = new JMenuItem( "Rendezvous( fleet )" );
		rendezvous.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new RendezvousAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		JMenuItem track = new JMenuItem( "Track( fleet )" );
		track.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent event )
			{
				AgentTask task = new TrackAgentTask();
				task.init( context, agent );
				editor.setTask( task );
				container.refreshTermEditor( taskContext );
			}
		} );

		// Display order is fixed here and differs from creation order above: FilamentOrbit, MoveTo
		// and JumpTo come after Rearm. An item that is built but not added here never appears.
		menu.add( idle );
		// The separator sets Idle, the only entry without parameters, apart from the rest.
		menu.addSeparator();
		menu.add( asteroidOrbit );
		menu.add( celestialOrbit );
		menu.add( give );
		menu.add( take );
		menu.add( exchange );
		menu.add( importFleet );
		menu.add( importTypes );
		menu.add( exportFleet );
		menu.add( exportTypes );
		menu.add( deliver );
		menu.add( transfer );
		menu.add( transferLimited );
		menu.add( rearm );
		menu.add( filamentOrbit );
		menu.add( move );
		menu.add( jump );
		menu.add( intercept );
		menu.add( rendezvous );
		menu.add( track );
		
		
		return menu;
	}

}
