/*
 * Swing table model over a list of factory designs with type, specialization and module columns.
 * Only the module column can be edited, and only when the view was created as editable. Additions
 * and removals are posted to the Swing event thread so that each list change and its table event
 * happen there together. The constructor copies the designs into a list of its own, but the design
 * objects are shared, so module edits change the caller's objects.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactoryDesignsView extends AbstractTableModel {

	private ArrayList<FactoryDesign> designs = new ArrayList<FactoryDesign>();
	
	private static final int COL_TYPE = 0;
	private static final int COL_SPECIALIZATION = 1;
	private static final int COL_MODULES = 2;

	private final boolean editable;
	
	public FactoryDesignsView(Collection<FactoryDesign> designs, boolean editable) {
		super();
		this.designs.addAll(designs);
		this.editable = editable;
	}

	public List<FactoryDesign> getDesigns() {
		return designs;
	}

	public FactoryDesign getDesign(int row) {
		return designs.get(row);
	}

	public void addFactoryDesign(final FactoryDesign d) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// combine extraction designs
				if (d.getFactoryType() == FactoryType.Extraction) {
					for (int i = 0; i < designs.size(); i++) {
						FactoryDesign design = designs.get(i);
						if (design.getFactoryType() == FactoryType.Extraction) {
							design.setModules(design.getModules() + d.getModules());
							design.setSpecialization(d.getSpecialization());
							fireTableRowsUpdated(i, i);
							return;
						}
					}
					int i = designs.size();
					designs.add(d);
					fireTableRowsInserted(i, i);
				} else {
					int i = designs.size();
					designs.add(d);
					fireTableRowsInserted(i, i);
				}
			}
		});
	}
		
	public void removeFactoryDesign(final FactoryDesign d) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// indexOf uses equals, which FactoryDesign does not override, so only the same
				// object is found; a design that is merely equal by value is not removed.
				int i = designs.indexOf(d);
				if (i >= 0) {
					designs.remove(i);
					fireTableRowsDeleted(i, i);
				}
			}
		});
	}
		
	@Override
	public int getRowCount() {
		return designs.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TYPE: return "Type";
		case COL_SPECIALIZATION: return "Specialization";
		case COL_MODULES: return "Modules";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TYPE: return FactoryType.class;
		case COL_SPECIALIZATION: return FreightType.class;
		case COL_MODULES: return Long.class;
		}
		return Object.class;		
	}

	@Override
	public Object getValueAt(int row, int column) {		
		FactoryDesign design = designs.get(row);
		switch (column) {
		case COL_TYPE: return design.getFactoryType();
		case COL_SPECIALIZATION: return design.getSpecialization();
		case COL_MODULES: return design.getModules();
		}
		return null;		
	}		

	@Override
	public boolean isCellEditable(int row, int column) {
		return editable && (column == COL_MODULES);
	}

	@Override
	public void setValueAt(Object value, final int rowIndex, int columnIndex) {
		
		final FactoryDesign design = designs.get(rowIndex);
		
		if ((columnIndex == COL_MODULES) && (value instanceof Number)) {
			// The design changes at once on the calling thread, while only the repaint event is
			// posted for later; values that are not numbers are ignored.
			design.setModules(((Number) value).longValue());
			SwingUtilities.invokeLater(new Runnable() {				
				public void run() {										
					fireTableRowsUpdated(rowIndex, rowIndex);
				}
			});			
		}
		
	}
	
	
}
