/*
 * A Swing table model listing effectors in three columns: the effector itself, its state with the
 * name of its current target, and its result text. setParticipants and setEffectors replace the
 * rows, and update marks every row changed. All three defer their work through
 * SwingUtilities.invokeLater, so the list changes and the table events run on the event dispatch
 * thread. Row indexes are model indexes, so callers with sorted tables must convert view rows
 * first.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.renderer.EffectorResultString;
import diaspora.renderer.EffectorStateString;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class EffectorView
	extends AbstractTableModel
{
	///////////////
	// CONSTANTS //
	///////////////
	public final static int COL_EFFECTOR = 0;
	public final static int COL_STATE = 1;
	public final static int COL_RESULT = 2;

	
	///////////////
	// VARIABLES //
	///////////////
	private final ArrayList<Effector> effectors;
	
	//////////////////
	// CONSTRUCTORS //
	//////////////////
	public EffectorView()
	{
		effectors = new ArrayList<Effector>();
	}
	
	///////////////////////
	// GETTERS & SETTERS // 
	///////////////////////
	public Effector getEffector(int y)
	{
		// Expects a model row index. An index outside the list makes ArrayList.get throw
		// IndexOutOfBoundsException.
		return(effectors.get(y));
	}
	
	/////////////////////////
	// ABSTRACTTABLE STUFF //
	/////////////////////////
	@Override
	public int getRowCount()
	{
		return(effectors.size());
	}

	@Override
	public int getColumnCount()
	{
		// Must agree with the three COL_ constants used by the switches below.
		return(3);
	}
	
	@Override
	public String getColumnName(int x)
	{
		switch (x)
		{
		case COL_EFFECTOR:
			return("Effector");
			
		case COL_STATE:
			return("State");
			
		case COL_RESULT:
			return("Result");
			
		default:
			return("col " + x);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int x)
	{
		// These classes decide which default renderer a JTable picks for each column, matching the
		// renderers the targetting dialog registers.
		switch (x)
		{
		case COL_EFFECTOR:
			return(Effector.class);
			
		case COL_STATE:
			return(EffectorStateString.class);
			
		case COL_RESULT:
			return(EffectorResultString.class);
			
		default:
			return(Object.class);
		}
	}

	@Override
	public Object getValueAt(int y, int x)
	{
		Effector effector = effectors.get(y);
		
		effector.getEmplacement();
		effector.getParticipant();
		
		// The target may be null. In that case the state cell gets an empty suffix instead of the
		// bracketed name, for example "[Alpha]".
		Participant target = effector.getTarget();
		switch (x)
		{
		case COL_EFFECTOR:
			return(effector);
			
		case COL_STATE:
			if (target != null)
			{
				return(new EffectorStateString(effector.getState(),effector.getEPM(),String.format("[%s]",target.getName())));
			}
			
			return(new EffectorStateString(effector.getState(),effector.getEPM(),""));
			
		case COL_RESULT:
			return(effector.getResultString());
			
		default:
			return(null);
		}
	}
	
	public void setParticipants(final List<Participant> participants)
	{
		// The work is deferred, so the participants' effectors are read when the runnable runs,
		// not when this method is called.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Clearing first ensures rows from the previous participants do not stay in the
				// table.
				effectors.clear();
				
				/* load in */
				for (Participant p : participants)
				{
					effectors.addAll(p.getEffectors());
				}
				
				fireTableDataChanged();
			}
		});
	}
	
	public void setEffectors(final List<Effector> effectors)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The outer-class prefix is needed because the parameter has the same name as the
				// field.
				EffectorView.this.effectors.clear();
				EffectorView.this.effectors.addAll(effectors);
				EffectorView.this.fireTableDataChanged();
			}
		});
	}
	
	public void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// With no rows the last index would be -1, so no update event is fired.
				if (effectors.size() > 0)
				{
					fireTableRowsUpdated(0,effectors.size() - 1);
				}
			}
		});
	}
}
