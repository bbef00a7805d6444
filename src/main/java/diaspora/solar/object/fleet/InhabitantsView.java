package diaspora.solar.object.fleet;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table model of inhabitants by age: one row per age, with the males, females and total of
 * that age. It works on the arrays it is given, so edits through {@link #add(int, long, long)}
 * show in {@link #getMaleInhabitants()} and {@link #getFemaleInhabitants()}.
 */
public class InhabitantsView extends AbstractTableModel
{
	/**
	 * Column indices; getColumnCount must stay one more than the highest.
	 */
	public static final int COL_AGE = 0;
	public static final int COL_MALES = 1;
	public static final int COL_FEMALES = 2;
	public static final int COL_TOTAL = 3;
	
	private long[] maleInhabitants;
	private long[] femaleInhabitants;
	
	/**
	 * Both arrays are indexed by age and must be of the same length.
	 */
	public InhabitantsView(long[] maleInhabitants, long[] femaleInhabitants)
	{
		// The arrays are kept, not copied, so callers and this view share the same counts.
		this.maleInhabitants = maleInhabitants;
		this.femaleInhabitants = femaleInhabitants;
	}
	
	public long[] getMaleInhabitants()
	{
		return maleInhabitants;
	}
	
	public long[] getFemaleInhabitants()
	{
		return femaleInhabitants;
	}
	
	/**
	 * Replaces both arrays, as when the fleet shown reports new counts.
	 */
	public void setInhabitants(long[] maleInhabitants, long[] femaleInhabitants)
	{
		this.maleInhabitants = maleInhabitants;
		this.femaleInhabitants = femaleInhabitants;
		fireTableDataChanged();
	}
	
	/**
	 * Adds the given numbers (negative to take away) to the age's counts. The counts change at
	 * once; the tables hear of it afterwards, so a caller working through selected rows sees them
	 * keep their places until it is done.
	 */
	public void add(final int age, long males, long females)
	{
		// age must be from 0 to the arrays' length minus one, or an ArrayIndexOutOfBoundsException
		// is thrown before any event.
		maleInhabitants[age] += males;
		femaleInhabitants[age] += females;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				fireTableRowsUpdated(age, age);
			}
		});
	}
	
	/**
	 * Drops the tables that show this view.
	 */
	public void dispose()
	{
		// The listeners come back as an array, so removing them during the loop does not disturb
		// it.
		for (TableModelListener listener : getTableModelListeners())
			removeTableModelListener(listener);
	}

	/**
	 * The number of ages comes from the male array; the female array must be at least as long.
	 */
	@Override
	public int getRowCount() { return maleInhabitants.length; }

	@Override
	public int getColumnCount() { return 4; }
	
	@Override
	public String getColumnName(int c)
	{
		switch (c)
		{
		case COL_AGE:
			return "Age";
		case COL_MALES:
			return "Males";
		case COL_FEMALES:
			return "Females";
		case COL_TOTAL:
			return "Total";
		default:
			return "col " + c;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int c)
	{
		return c == COL_AGE ? Integer.class : Long.class;
	}

	/**
	 * The row is the age.
	 */
	@Override
	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
		case COL_AGE:
			// The age is the row index, returned as an Integer to match getColumnClass.
			return row;
		case COL_MALES:
			return maleInhabitants[row];
		case COL_FEMALES:
			return femaleInhabitants[row];
		case COL_TOTAL:
			// Summed as longs; e.g. 3 males and 4 females give 7.
			return maleInhabitants[row] + femaleInhabitants[row];
		default:
			return null;
		}
	}
}
