/*
 * Presents an installation's eight module models as a fixed eight-row, three-column Swing table
 * model. Each row index maps to one module model (cargo bay, dock, shipyard and so on) and each
 * column to a view of it: a Construction pairing a label with the model's construction manifest, a
 * LongProgress of built versus specified modules, and the model's own TimedTaskProgress. Cell
 * values are rebuilt from the installation on every getValueAt call rather than cached, so
 * update() only has to tell listeners that all rows changed, which it does on the Swing event
 * thread.
 */
package diaspora.installation;

import diaspora.renderer.LongProgress;
import diaspora.renderer.TimedTaskProgress;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Container for installation modules model, table mapping for
 * installation status view.
 */
public class InstallationModulesView extends AbstractTableModel {
	/**
	 * Read on every cell request and never replaced, so the table always reflects the
	 * installation's current models.
	 */
	private final Installation installation;
	private static final int COL_DESCRIPTION = 0;
	private static final int COL_MODULES = 1;
	private static final int COL_CONSTRUCTION = 2;
	/**
	 * Row constants must stay contiguous from 0 to 7 to match getRowCount's 8 and the switches in
	 * getModule, getDescription, getProgress and getConstruction; adding a module means changing
	 * all of them together.
	 */
	private static final int ROW_CARGO = 0;
	private static final int ROW_DOCK = 1;
	private static final int ROW_SHIPYARD = 2;
	private static final int ROW_EQUIPMENT = 3;
	private static final int ROW_ACCOMMODATION = 4;
	private static final int ROW_RECREATION = 5;
	private static final int ROW_INDUSTRIAL = 6;
	private static final int ROW_RESEARCH = 7;

	public InstallationModulesView(Installation installation) {
		this.installation = installation;
	}
	
	/**
	 * Returns the model behind a row, for example row 2 gives the shipyard model; any row outside
	 * 0..7 gives null.
	 */
	public InstallationGenericModel getModule(int row) {
		switch(row) {
			case ROW_CARGO: return installation.getCargoBayModel();
			case ROW_DOCK: return installation.getDockModel();
			case ROW_SHIPYARD: return installation.getShipyardModel();
			case ROW_EQUIPMENT: return installation.getEquipmentBayModel();
			case ROW_ACCOMMODATION: return installation.getAccommodationModel();
			case ROW_RECREATION: return installation.getRecreationModel();
			case ROW_INDUSTRIAL: return installation.getIndustrialModel();
			case ROW_RESEARCH: return installation.getResearchModel();
			default: return null;
		}
	}
	
	@Override
	public int getRowCount() {
		return 8;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
			case COL_DESCRIPTION: return "Description";
			case COL_MODULES: return "Modules";
			case COL_CONSTRUCTION: return "Construction";
			default: return "col " + column;
		}
	}
	
	/**
	 * The declared classes let the table pick a renderer per column: Construction for the
	 * description, LongProgress for module counts, TimedTaskProgress for construction state.
	 */
	@Override
	public Class<?> getColumnClass(int column) {
		switch(column) {
			case COL_DESCRIPTION: return Construction.class;
			case COL_MODULES: return LongProgress.class;
			case COL_CONSTRUCTION: return TimedTaskProgress.class;
			default: return Object.class;
		}
	}

	/**
	 * Builds a new Construction on each call from the row's label and its model's module
	 * construction manifest.
	 */
	private final Object getDescription(int row) {
		switch(row) {
			case ROW_CARGO: return new Construction("Cargo", installation.getCargoBayModel().getConstructionManifest());
			case ROW_DOCK: return new Construction("Dock", installation.getDockModel().getConstructionManifest());
			case ROW_SHIPYARD: return new Construction("Shipyard", installation.getShipyardModel().getConstructionManifest());
			case ROW_EQUIPMENT: return new Construction("Equipment", installation.getEquipmentBayModel().getConstructionManifest());
			case ROW_ACCOMMODATION: return new Construction("Accommodation", installation.getAccommodationModel().getConstructionManifest());
			case ROW_RECREATION: return new Construction("Recreation", installation.getRecreationModel().getConstructionManifest());
			case ROW_INDUSTRIAL: return new Construction("Industrial", installation.getIndustrialModel().getConstructionManifest());
			case ROW_RESEARCH: return new Construction("Research", installation.getResearchModel().getConstructionManifest());
			default: return "???"; // should not happen
		}
	}
	
	/**
	 * Pairs built modules with the specified target, for example 3 built of 5 specified for a row
	 * still under construction.
	 */
	private final Object getProgress(int row) {
		switch(row) {
			case ROW_CARGO: return new LongProgress(installation.getCargoBayModel().getModules(), installation.getCargoBayModel().getSpecifiedModules());
			case ROW_DOCK: return new LongProgress(installation.getDockModel().getModules(), installation.getDockModel().getSpecifiedModules());
			case ROW_SHIPYARD: return new LongProgress(installation.getShipyardModel().getModules(), installation.getShipyardModel().getSpecifiedModules());
			case ROW_EQUIPMENT: return new LongProgress(installation.getEquipmentBayModel().getModules(), installation.getEquipmentBayModel().getSpecifiedModules());
			case ROW_ACCOMMODATION: return new LongProgress(installation.getAccommodationModel().getModules(), installation.getAccommodationModel().getSpecifiedModules());
			case ROW_RECREATION: return new LongProgress(installation.getRecreationModel().getModules(), installation.getRecreationModel().getSpecifiedModules());
			case ROW_INDUSTRIAL: return new LongProgress(installation.getIndustrialModel().getModules(), installation.getIndustrialModel().getSpecifiedModules());
			case ROW_RESEARCH: return new LongProgress(installation.getResearchModel().getModules(), installation.getResearchModel().getSpecifiedModules());
			default: return null; // should not happen
		}
	}

	
	/**
	 * Passes through whatever the row's model reports, null included; rows outside 0..7 also give
	 * null.
	 */
	private final Object getConstruction(int row) {
		switch(row) {
			case ROW_CARGO: return installation.getCargoBayModel().getConstructionProgress();
			case ROW_DOCK: return installation.getDockModel().getConstructionProgress();
			case ROW_SHIPYARD: return installation.getShipyardModel().getConstructionProgress();
			case ROW_EQUIPMENT: return installation.getEquipmentBayModel().getConstructionProgress();
			case ROW_ACCOMMODATION: return installation.getAccommodationModel().getConstructionProgress();
			case ROW_RECREATION: return installation.getRecreationModel().getConstructionProgress();
			case ROW_INDUSTRIAL: return installation.getIndustrialModel().getConstructionProgress();
			case ROW_RESEARCH: return installation.getResearchModel().getConstructionProgress();
			default: return null;
		}
	}

	/**
	 * Dispatches on the column to one of the three row helpers; unknown columns give null.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		switch(column) {
			case COL_DESCRIPTION: return getDescription(row);
			case COL_MODULES: return getProgress(row);
			case COL_CONSTRUCTION: return getConstruction(row);
			default: return null;
		}
	}

	/**
	 * Refreshes all rows on the Swing event thread.
	 */
	public void update() {
		// invokeLater lets update() be called from any thread; the event is delivered later on the
		// event thread, not before update() returns.
		SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() { 
						int max = getRowCount();
						if(max > 0) {
							// The range passed to fireTableRowsUpdated is inclusive, hence max -
							// 1, and the guard keeps an empty table from firing an invalid range.
							fireTableRowsUpdated(0, max - 1);
						}
					}
				});
	}
}
