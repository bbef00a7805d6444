/*
 * Table model listing equipment designs in two columns: type and module count. The constructor
 * starts from the installed designs, kept as given, and appends a zero-module design for each
 * EquipmentType that none of them uses. When showAllTypes is false, missing warp and jump drives
 * are left out. getDesigns returns the backing list itself, so changes made through it alter the
 * rows without firing table events.
 */
package diaspora.installation.equipment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EquipmentDesignsView extends AbstractTableModel {
	private ArrayList<EquipmentDesign> designs = new ArrayList<EquipmentDesign>();
	private static final int COL_TYPE = 0;
	private static final int COL_MODULES = 1;
	
	/**
	 * For example, an installed [Armour 5] with showAllTypes false yields Armour 5 followed by
	 * zero-module DeflectorField, DeflectorStabliser, EPMShell and EPMAgency rows, in enum order.
	 */
	public EquipmentDesignsView(final Collection<EquipmentDesign> installedEquipment,boolean showAllTypes) {
		designs.addAll(installedEquipment);
		for (EquipmentType t : EquipmentType.values()) {
			// Add "missing" types automatically
			boolean found = false;
			for (EquipmentDesign design : installedEquipment)
				if (design.getType() == t) {
					found = true;
					break;
				}
			if (!found) {
				if (showAllTypes)
					designs.add(new EquipmentDesign(t,0));
				else {
					// Warp and jump drives are only offered
					// when all types are shown
					switch (t) {
					case WarpDrive:
					case JumpDrive:
						break;
					default:
						designs.add(new EquipmentDesign(t,0));
					}
					
				}
			}
		}
	}
	
	public List<EquipmentDesign> getDesigns() {
		return designs;
	}
	
	public EquipmentDesign getDesign(int row) {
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
		case COL_TYPE:		return "Type";
		case COL_MODULES:	return "Modules";
		default:
			return "col "+ column;
		}
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
		case COL_TYPE:		return EquipmentType.class;
		case COL_MODULES:	return Long.class;
		default:
			return Object.class;
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		EquipmentDesign design = designs.get(row);
		switch (column) {
		case COL_TYPE:		return design.getType();
		case COL_MODULES:	return design.getModules();
		default:
			return null;
		}
	}
}
