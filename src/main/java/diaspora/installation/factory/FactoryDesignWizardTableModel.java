/*
 * Builds the candidate factory designs shown by the new-factory dialog, each with one module, and
 * exposes them as a two-column table of type and specialization. The rows are computed once, in
 * the constructor.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FactoryDesignWizardTableModel extends AbstractTableModel {

	private ArrayList<FactoryDesign> designs = new ArrayList<FactoryDesign>();
	
	private static final int COL_TYPE = 0;
	private static final int COL_SPECIALIZATION = 1;
	
	public FactoryDesignWizardTableModel(InstallationExtractionParameters params, boolean allowVacantFactory) {
		super();
		// An allowed extraction design goes first and uses the installation's own specialization,
		// not one of the type's output options.
		if (params.isExtractionAllowed()) {
			designs.add(new FactoryDesign(FactoryType.Extraction, 1L, params.getSpecialization()));
		}
		
		// Every type except Vacant, Extraction included, adds one row for each output option that
		// params.supports accepts. Vacant adds a single unspecialized row, and only when it is
		// allowed.
		for (FactoryType type: FactoryType.values()) {
			if (type == FactoryType.Vacant) {
				if (allowVacantFactory) {
					designs.add(new FactoryDesign(type, 1));
				}
			} else {
				for (FreightType specialization: type.getOutputOptions()) {
					if (params.supports(specialization)) {
						designs.add(new FactoryDesign(type, 1, specialization));
					}
				}
			}
		}						
	}
	
	public List<FactoryDesign> getDesigns() {
		return designs;
	}

	public FactoryDesign getDesign(int row) {
		return designs.get(row);
	}

	@Override
	public int getRowCount() {
		return designs.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_TYPE: return "Type";
		case COL_SPECIALIZATION: return "Specialization";
		}
		return "col " + column;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TYPE: return FactoryType.class;
		case COL_SPECIALIZATION: return FreightType.class;
		}
		return Object.class;		
	}

	@Override
	public Object getValueAt(int row, int column) {		
		FactoryDesign design = designs.get(row);
		switch (column) {
		case COL_TYPE: return design.getFactoryType();
		case COL_SPECIALIZATION: return design.getSpecialization();
		}
		return null;		
	}		
	
}
