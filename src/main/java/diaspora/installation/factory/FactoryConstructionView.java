/*
 * Swing table model that lists each factory of an installation with its type, its built modules
 * against its specified modules, and its construction progress. The factory list is copied once
 * from the installation's industrial model when the view is built, so factories added later do not
 * get rows. update only asks the table to repaint the existing rows, and every cell is read fresh
 * from its factory at paint time.
 */
package diaspora.installation.factory;

import diaspora.installation.Installation;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactoryConstructionView extends AbstractTableModel {

	private static final int COL_TYPE = 0;
	private static final int COL_MODULES = 1;
	private static final int COL_CONSTRUCTION = 2;
	
	private final Installation installation;

	private final ArrayList<Factory> factories = new ArrayList<Factory>();
	
	public FactoryConstructionView(Installation installation) {
		super();			
		this.installation = installation;
		this.factories.addAll(installation.getIndustrialModel().getFactories());		
	}

	public void update() {
		// Posts the repaint to the Swing event thread; the size check avoids firing with a last
		// row of -1 when there are no factories.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {							
				if (factories.size() > 0) {
					fireTableRowsUpdated(0, factories.size() - 1);
				}										
			}
		});		
	}
	
	@Override
	public int getRowCount() {
		return factories.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TYPE: return "Type";
		case COL_MODULES: return "Modules";
		case COL_CONSTRUCTION: return "Construction";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TYPE: return FactoryType.class;
		case COL_MODULES: return LongProgress.class;
		case COL_CONSTRUCTION: return TimedTaskProgress.class;
		}
		return Object.class;		
	}

	@Override
	public Object getValueAt(int row, int column) {		
		Factory factory = factories.get(row);
		switch (column) {
		case COL_TYPE: return factory.getFactoryType();
		// A new progress value is built on every read, pairing the built module count with the
		// specified count.
		case COL_MODULES: return new LongProgress(factory.getModules(), factory.getSpecifiedModules());
		case COL_CONSTRUCTION: return factory.getConstructionProgress();
		}
		return null;		
	}
	
	
}
