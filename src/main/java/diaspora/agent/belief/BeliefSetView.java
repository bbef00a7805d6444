package diaspora.agent.belief;

import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel for viewing a BeliefSet.
 * 
 */
public class BeliefSetView extends AbstractTableModel implements
		BeliefSetListener {

	/**
	 * The belief set to which this view views.
	 */
	private final BeliefSet beliefSet;

	/**
	 * The sorted list of beliefs in the belief set.
	 */
	private ArrayList<Belief> beliefs;

	/**
	 * Key column index.
	 */
	private static final int COL_KEY = 0;

	/**
	 * Type column index.
	 */
	private static final int COL_TYPE = 1;

	/**
	 * Value column index.
	 */
	private static final int COL_VALUE = 2;

	/**
	 * Comparator for belief keys.
	 */
	private static final Comparator<Belief> COMPARATOR = new Comparator<Belief>() {
		@Override
		public int compare( Belief first, Belief second ) {
			// Rows are ordered by key, matching the BeliefSet's TreeMap, so binarySearch on the
			// list finds the same key.
			return first.getKey().compareTo( second.getKey() );
		}
	};

	/**
	 * Create a new view of a belief set.
	 * 
	 * @param beliefSet the belief set to view
	 */
	public BeliefSetView( BeliefSet beliefSet ) {
		beliefs = new ArrayList<Belief>();
		this.beliefSet = beliefSet;
		// Registering runs beliefImage at once, which replaces the empty list set just above.
		beliefSet.addBeliefSetListener( this );
	}

	/**
	 * Get the Belief at a given row index.
	 * 
	 * @param row row index
	 * @return corresponding belief
	 */
	public Belief getBelief( int row ) {
		return beliefs.get( row );
	}

	/**
	 * Remove listener from belief set. Use to dispose of view.
	 */
	public void dispose() {
		// Without this, the belief set keeps a reference to the view and keeps sending it events.
		beliefSet.removeBeliefSetListener( this );
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return beliefs.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName( int columnIndex ) {
		switch ( columnIndex ) {
			case COL_KEY:
				return "Key";
			case COL_TYPE:
				return "Type";
			case COL_VALUE:
				return "Value";
			default:
				return "col " + columnIndex;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass( int columnIndex ) {
		switch ( columnIndex ) {
			case COL_KEY:
				return String.class;
			case COL_TYPE:
				return TermType.class;
			case COL_VALUE:
				return ConstantTerm.class;
			default:
				return Object.class;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt( int row, int col ) {
		Belief belief = beliefs.get( row );
		switch ( col ) {
			case COL_KEY:
				return belief.getKey();
			case COL_TYPE:
				return belief.getType();
			case COL_VALUE:
				return belief.getTerm();
			default:
				return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * diaspora.agent.belief.BeliefSetListener#beliefImage(diaspora.agent.belief
	 * .BeliefSet, java.util.ArrayList)
	 */
	@Override
	public void beliefImage( BeliefSet set, final ArrayList<Belief> image ) {
		// Events come from whatever thread changed the belief set, so all list changes are moved
		// to the Swing event thread.
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				// The image is a fresh list of copies, so the view can own and sort it.
				beliefs = image;
				Collections.sort( beliefs, COMPARATOR );
				fireTableDataChanged();
			}
		} );
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * diaspora.agent.belief.BeliefSetListener#beliefAdded(diaspora.agent.belief
	 * .BeliefSet, diaspora.agent.belief.Belief)
	 */
	@Override
	public void beliefAdded( BeliefSet set, final Belief belief ) {
		addUpdate( belief );
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * diaspora.agent.belief.BeliefSetListener#beliefUpdated(diaspora.agent.belief
	 * .BeliefSet, diaspora.agent.belief.Belief)
	 */
	@Override
	public void beliefUpdated( BeliefSet set, final Belief belief ) {
		addUpdate( belief );
	}

	/**
	 * Perform swing-able update on belief table.
	 * 
	 * @param belief belief to update
	 */
	private void addUpdate( final Belief belief ) {
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				// A new key gives a negative index; for example -3 means insertion at 2, which
				// keeps the list sorted.
				int index = Collections.binarySearch( beliefs, belief, COMPARATOR );
				if ( index < 0 ) {
					int insertion = -index - 1;
					beliefs.add( insertion, belief );
					fireTableRowsInserted( insertion, insertion );
				}
				else {
					// A key already present has its row replaced by the newer copy, so add and
					// update share one path.
					beliefs.set( index, belief );
					fireTableRowsUpdated( index, index );
				}
			}
		} );
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * diaspora.agent.belief.BeliefSetListener#beliefRemoved(diaspora.agent.belief
	 * .BeliefSet, diaspora.agent.belief.Belief)
	 */
	@Override
	public void beliefRemoved( BeliefSet set, final Belief belief ) {
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				int index = Collections.binarySearch( beliefs, belief, COMPARATOR );
				// A key not in the list is ignored, for example when removal arrives for a row
				// that was never shown.
				if ( index >= 0 ) {
					beliefs.remove( index );
					fireTableRowsDeleted( index, index );
				}
			}
		} );
	}

}
