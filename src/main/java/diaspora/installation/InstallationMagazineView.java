package diaspora.installation;

import diaspora.hardpoint.EmplacementType;
import diaspora.renderer.EmplacementString;
import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.MunitionModel;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of a fleet member's magazine: for nova and antimatter charges the stock against the
 * amount its emplacements want, and how much of the stock is of the enhanced grade (complex nova,
 * collapsed antimatter).
 */
public class InstallationMagazineView extends AbstractTableModel
{
	/**
	 * getValueAt switches on these indexes. They must stay within getRowCount and getColumnCount.
	 */
	private static final int ROW_NOVA = 0;
	private static final int ROW_ANTIMATTER = 1;
	private static final int COL_MUNITION = 0;
	private static final int COL_STOCK = 1;
	private static final int COL_ENHANCED = 2;

	private final MunitionModel model;

	public InstallationMagazineView(MunitionModel model)
	{
		this.model = model;
	}

	@Override
	public int getRowCount()
	{
		return 2;
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int column)
	{
		switch(column)
		{
			case COL_MUNITION: return "Munition";
			case COL_STOCK: return "Stock";
			case COL_ENHANCED: return "Enhanced";
			default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch(column)
		{
			case COL_MUNITION: return EmplacementString.class;
			case COL_STOCK: return LongProgress.class;
			case COL_ENHANCED: return Long.class;
			default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		switch(row)
		{
			case ROW_NOVA:
				switch(column)
				{
					case COL_MUNITION: return new EmplacementString("Nova", EmplacementType.NovaEmission);
					// The stock counts both grades together. Example: 30 nova, 10 complex and 50
					// desired shows 40 of 50, with 10 in the enhanced column.
					case COL_STOCK: return new LongProgress(model.getNova() + model.getComplexNova(), model.getDesiredNova());
					case COL_ENHANCED: return model.getComplexNova();
					default: return null;
				}
			case ROW_ANTIMATTER:
				switch(column)
				{
					case COL_MUNITION: return new EmplacementString("Antimatter", EmplacementType.AntiMatter);
					// As for nova, collapsed antimatter counts in the stock and is also shown on
					// its own as enhanced.
					case COL_STOCK: return new LongProgress(model.getAntimatter() + model.getCollapsedAntimatter(), model.getDesiredAntimatter());
					case COL_ENHANCED: return model.getCollapsedAntimatter();
					default: return null;
				}
			default:
				// Rows outside 0 to 1 and unknown columns give null.
				return null;
		}
	}

	/**
	 * Refreshes all rows on the Swing event thread; the munition model calls this from the game
	 * thread whenever a stock or target changes.
	 */
	public void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Only values change, never the row count, so a row update for rows 0 to 1 is
				// enough.
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		});
	}
}
