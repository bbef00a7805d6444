/*
 * Table model that lists a faction's AI context as read-only tag and value rows of text. update
 * defers a rebuild to the Swing event thread, where it takes BigLock and reads the faction's six
 * AI context maps in a fixed order. Each key and value is turned into text through the storyline
 * constants. Afterwards it fires a rows-updated event when the row count is unchanged and a
 * data-changed event when it differs.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.storyline.StorylineConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Display a faction's AI context.
 */
public class FactionAIContextView extends AbstractTableModel
{
	private final Faction faction;
	private final StorylineConstants constants;

	/**
	 * Replaced in full by update, which runs on the event thread where the table also reads it.
	 */
	private ArrayList<TagValue> values = new ArrayList<TagValue>();
	private DiasporaContext context;

	private static final int COL_TAG = 0;
	private static final int COL_VALUE = 1;

	public FactionAIContextView(DiasporaContext context, Faction faction)
	{
		super();
		this.context = context;
		this.faction = faction;
		// The constants are fetched once here, so the context's storyline must already exist when
		// the view is created.
		this.constants = context.getStoryline().getConstants();
	}

	@Override
	public int getRowCount()
	{
		return values.size();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case COL_TAG:
				return "Tag";
			case COL_VALUE:
				return "Value";
			default:
				// Columns outside the two known ones get a placeholder name instead of failing.
				return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch (column)
		{
			case COL_TAG:
			case COL_VALUE:
				return String.class;

			default:
				return Object.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// ArrayList.get throws IndexOutOfBoundsException for a row past the current list, so the
		// table must only ask for rows after the matching change event.
		final TagValue tagValue = values.get(rowIndex);

		switch (columnIndex)
		{
			case COL_TAG:
				return tagValue.tag;
			case COL_VALUE:
				return tagValue.value;

			default:
				return null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	/**
	 * Left empty, since isCellEditable returns false for every cell.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	public void update()
	{
		// Running the rebuild on the event thread means values is only written on the thread that
		// JTable reads it from.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				final ReentrantLock lock = getLock();
				lock.lock();
				try
				{
					// The old count is taken before clearing so the right event can be chosen
					// below.
					final int oldRowCount = getRowCount();

					values.clear();

					for (final Entry<Integer, Long> entry : faction.getAIIntegerContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final Long value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getTagValue(key, value, context)));
					}

					for (final Entry<Integer, String> entry : faction.getAIStringContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final String value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getTagValue(key, value, context)));
					}

					for (final Entry<Integer, Set<String>> entry : faction.getAIStringSetContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final Set<String> value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getTagValue(key, value, context)));
					}

					for (final Entry<Integer, Map<String, Long>> entry : faction.getAIIntegerMapContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final Map<String, Long> value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getTagValue(key, value, context)));
					}

					// List-valued contexts go through their own list formatting methods on the
					// constants instead of getTagValue.
					for (final Entry<Integer, List<Long>> entry : faction.getAIIntegerListContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final List<Long> value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getLongListTagValue(key,
								value, context)));
					}

					for (final Entry<Integer, List<Double>> entry : faction.getAIDoubleListContext().entrySet())
					{
						final int key = entry.getKey().intValue();
						final List<Double> value = entry.getValue();

						values.add(new TagValue(constants.getTagName(key), constants.getDoubleListTagValue(key,
								value, context)));
					}

					final int newRowCount = getRowCount();

					// With 5 rows before and after, rows 0 to 4 are reported as updated; going
					// from 5 rows to 3 fires data changed. When both counts are 0, no event is
					// fired.
					if (newRowCount == oldRowCount)
					{
						if (newRowCount > 0)
							fireTableRowsUpdated(0, newRowCount - 1);
					}
					else
						fireTableDataChanged();
				}
				finally
				{
					lock.unlock();
				}
			}
		});
	}

	private ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	/**
	 * One row holding its tag and value already formatted as text.
	 */
	private class TagValue
	{
		@SuppressWarnings("hiding")
		private final String tag;
		@SuppressWarnings("hiding")
		private final String value;

		public TagValue(String tag, String value)
		{
			super();
			this.tag = tag;
			this.value = value;
		}
	}
}
