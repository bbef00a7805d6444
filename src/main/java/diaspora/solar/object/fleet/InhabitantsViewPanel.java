package diaspora.solar.object.fleet;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * Shows an {@link InhabitantsView} as a table, listing only the ages at which anyone lives. The
 * row arguments of the getters are rows of the table as shown, sorted and filtered.
 */
public class InhabitantsViewPanel extends JPanel
{
	private final InhabitantsView view;
	private final JTable table;
	
	public InhabitantsViewPanel(InhabitantsView view)
	{
		super(new BorderLayout());
		this.view = view;
		table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		TableRowSorter<InhabitantsView> sorter = new TableRowSorter<InhabitantsView>(view);
		// Refilter on each update, so an age shows once someone moves in and goes once empty; the
		// table does not lay itself out again for an update, so it is told to.
		sorter.setSortsOnUpdates(true);
		sorter.addRowSorterListener(e -> table.revalidate());
		sorter.setRowFilter(new RowFilter<InhabitantsView, Integer>()
		{
			@Override
			public boolean include(Entry<? extends InhabitantsView, ? extends Integer> entry)
			{
				// The entry's identifier is the model row, which is the age.
				int age = entry.getIdentifier();
				InhabitantsView model = entry.getModel();
				// An age is hidden when both counts are zero or below.
				return model.getMaleInhabitants()[age] > 0 || model.getFemaleInhabitants()[age] > 0;
			}
		});
		table.setRowSorter(sorter);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	public JTable getTable()
	{
		return table;
	}
	
	public int getAge(int row)
	{
		// Maps a shown row back to its age; e.g. with only ages 5 and 20 occupied and no sort, row
		// 1 gives age 20.
		return table.convertRowIndexToModel(row);
	}
	
	public long getMales(int row)
	{
		return view.getMaleInhabitants()[getAge(row)];
	}
	
	public long getFemales(int row)
	{
		return view.getFemaleInhabitants()[getAge(row)];
	}
}
