package diaspora.installation;

import diaspora.renderer.LongProgress;
import diaspora.renderer.TimedTaskProgress;

import javax.swing.table.AbstractTableModel;

/**
 * Single-row table of an installation's research modules: built against specified, the modules
 * not yet given to a facility, and their construction.
 */
public class InstallationResearchRealEstateTableModel extends AbstractTableModel
{
	private final InstallationResearchModel model;

	public InstallationResearchRealEstateTableModel(InstallationResearchModel model)
	{
		this.model = model;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		switch(column)
		{
			case 0: return LongProgress.class;
			case 1: return Long.class;
			case 2: return TimedTaskProgress.class;
			default: return Object.class;
		}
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
			case 0: return "Modules";
			case 1: return "Free";
			case 2: return "Construction";
			default: return "Column " + column;
		}
	}

	@Override
	public int getRowCount()
	{
		return 1;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		switch(column)
		{
			// Built modules against specified modules.
			case 0: return new LongProgress(model.getModules(), model.getSpecifiedModules());
			// Negative free-module counts are shown as zero.
			case 1: return Math.max(0L, model.getSpecifiedFreeModules());
			case 2: return model.getConstructionProgress();
			default: return null;
		}
	}

	/**
	 * Called on the Swing thread by the panel's refresh.
	 */
	public void update()
	{
		// Only row 0 exists.
		fireTableRowsUpdated(0, 0);
	}
}
