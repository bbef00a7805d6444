/*
 * Shows a fleet member's mirror field and ablative armour as a two-row table model, where each
 * stock cell is a LongProgress of current against desired amount, read from the MunitionModel on
 * every call. update posts the refresh through invokeLater, so it may be called from any thread.
 */
package diaspora.installation;

import diaspora.renderer.LongProgress;
import diaspora.solar.object.fleet.member.MunitionModel;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of a fleet member's defensive munitions: mirror field and ablative armour, each as stock
 * against the amount its deflector and armour modules want.
 */
public class InstallationDefensiveMunitionView extends AbstractTableModel
{
	private static final int ROW_MIRROR_FIELD = 0;
	private static final int ROW_ABLATIVE_ARMOUR = 1;
	private static final int COL_DEFENCE = 0;
	private static final int COL_STOCK = 1;

	private final MunitionModel model;

	public InstallationDefensiveMunitionView(MunitionModel model)
	{
		this.model = model;
	}

	@Override
	public int getRowCount()
	{
		// Fixed at two to match ROW_MIRROR_FIELD and ROW_ABLATIVE_ARMOUR; a new defence needs this
		// raised and a case in getValueAt.
		return 2;
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		switch(column)
		{
			case COL_DEFENCE: return "Defence";
			case COL_STOCK: return "Stock";
			default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch(column)
		{
			case COL_DEFENCE: return String.class;
			case COL_STOCK: return LongProgress.class;
			default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		switch(row)
		{
			case ROW_MIRROR_FIELD:
				// Any column but COL_DEFENCE gets the progress, built fresh on each call so it
				// reflects current figures.
				return column == COL_DEFENCE ? "Mirror Field" : new LongProgress(model.getMirrorField(), model.getDesiredMirrorField());
			case ROW_ABLATIVE_ARMOUR:
				return column == COL_DEFENCE ? "Ablative Armour" : new LongProgress(model.getAblativeArmour(), model.getDesiredAblativeArmour());
			default:
				return null;
		}
	}

	/**
	 * Refreshes all rows on the Swing event thread.
	 */
	public void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// getRowCount() - 1 is 1, so rows 0 to 1 are refreshed.
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		});
	}
}
