/*
 * Swing table model showing construction progress for an installation's sections in three columns.
 * It has one row each for hull, cargo, dock, shipyard, equipment, accommodation, recreation and
 * industrial. getValueAt sends each column to a helper that switches on the row and reads the
 * InstallationConstruction's installation on every call, plus its design for the modules column,
 * so nothing is cached. update() tells the table to redraw those live values.
 */
package diaspora.solar.object.fleet.member;

import diaspora.installation.Construction;
import diaspora.installation.Installation;
import diaspora.installation.InstallationConstruction;
import diaspora.installation.InstallationDesign;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TimedTaskProgress;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class MobileHullModulesConstructionView extends
		AbstractTableModel {
	private static final int COL_DESCRIPTION = 0;
	private static final int COL_MODULES = 1;
	private static final int COL_CONSTRUCTION = 2;

	private final InstallationConstruction construction;

	public MobileHullModulesConstructionView(
			InstallationConstruction construction) {
		this.construction = construction;
	}

	@Override
	public int getRowCount() {
		// Fixed at eight to match the ROW_ constants. Adding a section needs a new constant, a
		// change to this count and a case in each of the three row helpers.
		return 8;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_DESCRIPTION:
				return "Description";
			case COL_MODULES:
				return "Modules";
			case COL_CONSTRUCTION:
				return "Construction";
			default:
				return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_DESCRIPTION:
				return Construction.class;
			case COL_MODULES:
				return LongProgress.class;
			case COL_CONSTRUCTION:
				return TimedTaskProgress.class;
			default:
				return Object.class;
		}
	}

	private static final int ROW_HULL = 0;
	private static final int ROW_CARGO = 1;
	private static final int ROW_DOCK = 2;
	private static final int ROW_SHIPYARD = 3;
	private static final int ROW_EQUIPMENT = 4;
	private static final int ROW_ACCOMMODATION = 5;
	/**
	 * Shown with the label "Recreation" and backed by the recreation model.
	 */
	private static final int ROW_LANDSCAPE = 6;
	private static final int ROW_INDUSTRIAL = 7;

	/**
	 * Pairs a display name with the section's construction manifest, and gives the string "???"
	 * for an unknown row.
	 */
	private final Object getDescription(int rowIndex) {
		Installation installation = construction.getInstallation();
		switch (rowIndex) {
			case ROW_HULL:
				return new Construction(
						"Hull",
						installation.getRealEstateModel()
								.getConstructionManifest());
			case ROW_CARGO:
				return new Construction(
						"Cargo",
						installation.getCargoBayModel()
								.getConstructionManifest());
			case ROW_DOCK:
				return new Construction(
						"Dock",
						installation.getDockModel()
								.getConstructionManifest());
			case ROW_SHIPYARD:
				return new Construction(
						"Shipyard",
						installation.getShipyardModel()
								.getConstructionManifest());
			case ROW_EQUIPMENT:
				return new Construction(
						"Equipment",
						installation.getEquipmentBayModel()
								.getConstructionManifest());
			case ROW_ACCOMMODATION:
				return new Construction(
						"Accommodation",
						installation.getAccommodationModel()
								.getConstructionManifest());
			case ROW_LANDSCAPE:
				return new Construction(
						"Recreation",
						installation.getRecreationModel()
								.getConstructionManifest());
			case ROW_INDUSTRIAL:
				return new Construction(
						"Industrial",
						installation.getIndustrialModel()
								.getConstructionManifest());
			default:
				return "???";
		}
	}

	/**
	 * Builds a LongProgress from the installation's current module count for the section first and
	 * the design's planned count second. The hull row uses the design's total real estate modules.
	 */
	private final Object getProgress(int rowIndex) {
		Installation installation = construction.getInstallation();
		InstallationDesign installationDesign = construction.getInstallationDesign();
		switch (rowIndex) {
			case ROW_HULL:
				return new LongProgress(
						installation.getRealEstateModel().getModules(),
						installationDesign.getRealEstateModules());
			case ROW_CARGO:
				return new LongProgress(
						installation.getCargoBayModel().getModules(),
						installationDesign.getCargoModules());
			case ROW_DOCK:
				return new LongProgress(
						installation.getDockModel().getModules(),
						installationDesign.getDockModules());
			case ROW_SHIPYARD:
				return new LongProgress(
						installation.getShipyardModel().getModules(),
						installationDesign.getShipyardModules());
			case ROW_EQUIPMENT:
				return new LongProgress(
						installation.getEquipmentBayModel().getModules(),
						installationDesign.getEquipmentModules());
			case ROW_ACCOMMODATION:
				return new LongProgress(
						installation.getAccommodationModel().getModules(),
						installationDesign.getAccommodationModules());
			case ROW_LANDSCAPE:
				return new LongProgress(
						installation.getRecreationModel().getModules(),
						installationDesign.getRecreationModules());
			case ROW_INDUSTRIAL:
				return new LongProgress(
						installation.getIndustrialModel().getModules(),
						installationDesign.getIndustrialModules());
			default:
				return null;
		}
	}

	/**
	 * Returns each section model's own construction progress object directly rather than building
	 * a new one.
	 */
	private final Object getConstruction(int rowIndex) {
		Installation installation = construction.getInstallation();
		switch (rowIndex) {
			case ROW_HULL:
				return installation.getRealEstateModel()
						.getConstructionProgress();
			case ROW_CARGO:
				return installation.getCargoBayModel()
						.getConstructionProgress();
			case ROW_DOCK:
				return installation.getDockModel()
						.getConstructionProgress();
			case ROW_SHIPYARD:
				return installation.getShipyardModel()
						.getConstructionProgress();
			case ROW_EQUIPMENT:
				return installation.getEquipmentBayModel()
						.getConstructionProgress();
			case ROW_ACCOMMODATION:
				return installation.getAccommodationModel()
						.getConstructionProgress();
			case ROW_LANDSCAPE:
				return installation.getRecreationModel()
						.getConstructionProgress();
			case ROW_INDUSTRIAL:
				return installation.getIndustrialModel()
						.getConstructionProgress();
			default:
				return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case COL_DESCRIPTION:
				return getDescription(rowIndex);
			case COL_MODULES:
				return getProgress(rowIndex);
			case COL_CONSTRUCTION:
				return getConstruction(rowIndex);
			default:
				return null;
		}
	}

	/**
	 * Can be called from any thread, since the event is posted to the Swing event thread. It marks
	 * all eight rows changed, so the table re-reads every cell through getValueAt.
	 */
	public void update() {
		SwingUtilities.invokeLater(
				new Runnable() {
					@Override
					public void run() {
						fireTableRowsUpdated(0, getRowCount() - 1);
					}
				});
	}
}
