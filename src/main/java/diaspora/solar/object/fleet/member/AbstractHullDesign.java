package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.faction.DefaultFactionKnowledge;
import diaspora.faction.FactionKnowledge;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.installation.AbstractInstallationGenericModel;
import diaspora.installation.InstallationRealEstateModel;
import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.AbstractFacility;
import diaspora.installation.research.Facility;
import diaspora.swing.AbstractHistoryItem;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * What ship and structure designs share: the installation layout, the hardpoint mountings and the
 * crew attributes of the hulls built from them, and the capabilities that follow from these under
 * the owning faction's knowledge. Designs are ordered and told apart by UID.
 */
public abstract class AbstractHullDesign implements Comparable<AbstractHullDesign> {

	/**
	 * Used in place of a null knowledge, so capabilities can always be reckoned.
	 */
	private static final FactionKnowledge DEFAULT_FACTION_KNOWLEDGE = new DefaultFactionKnowledge();

	/**
	 * Maintenance points that make one SCU of spares.
	 */
	public static final double MAINTENANCE_PER_SCU = 2048.0;

	private final String uid;
	private String typeClass;
	private String namePrefix;
	private final InstallationDesign installationDesign;
	private final MountingList mountings;
	private final AttributeModel attributeModel;
	private Designation designation = Designation.None;
	/**
	 * Hull numbering starts at 1.
	 */
	private int nextClassID = 1;
	private boolean removed = false;
	private FactionKnowledge factionKnowledge = DEFAULT_FACTION_KNOWLEDGE;

	protected AbstractHullDesign(String uid, String typeClass, String namePrefix,
			InstallationDesign installationDesign, MountingList mountings, AttributeModel attributeModel) {
		this.uid = uid;
		this.typeClass = typeClass;
		this.namePrefix = namePrefix;
		this.installationDesign = installationDesign;
		this.mountings = mountings;
		this.attributeModel = attributeModel;
	}

	public String getUID() {
		return uid;
	}

	public String getTypeClass() {
		return typeClass;
	}

	/**
	 * The start of the names of hulls built from the design; a running class number follows it.
	 */
	public String getNamePrefix() {
		return namePrefix;
	}

	public InstallationDesign getInstallationDesign() {
		return installationDesign;
	}

	public MountingList getMountings() {
		return mountings;
	}

	public AttributeModel getAttributeModel() {
		return attributeModel;
	}

	public synchronized Designation getDesignation() {
		return designation;
	}

	public synchronized void setDesignation(Designation designation) {
		// Null becomes None, so the designation is never null.
		this.designation = designation == null ? Designation.None : designation;
	}

	/**
	 * The class number the next hull built from the design is named with.
	 */
	public synchronized int getNextClassID() {
		return nextClassID;
	}

	public synchronized void setNextClassID(int nextClassID) {
		this.nextClassID = nextClassID;
	}

	/**
	 * The name of a new hull: the prefix and the next class number, which is then used up.
	 */
	protected synchronized String obtainHullName() {
		// Synchronized, so two hulls never get the same number. Example: prefix "Scout" with 3
		// next gives "Scout 3", and 4 is next.
		return namePrefix + " " + (nextClassID++);
	}

	/**
	 * Changes the descriptive fields, for the design editor.
	 */
	protected synchronized void setDescription(String typeClass, String namePrefix) {
		this.typeClass = typeClass;
		this.namePrefix = namePrefix;
	}

	public synchronized boolean isRemoved() {
		return removed;
	}

	/**
	 * Marks the design as taken out of its faction, so views showing it can tell.
	 */
	public synchronized void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public synchronized FactionKnowledge getFactionKnowledge() {
		return factionKnowledge;
	}

	/**
	 * The knowledge of the owning faction sets the capabilities of the equipment.
	 */
	public synchronized void setFactionKnowledge(FactionKnowledge factionKnowledge) {
		// Null falls back to the default knowledge.
		this.factionKnowledge = factionKnowledge == null ? DEFAULT_FACTION_KNOWLEDGE : factionKnowledge;
	}

	/**
	 * The capabilities of the design's equipment, all of it built and usable.
	 */
	protected EquipmentCapabilities getCapabilities() {
		return getCapabilities(getFactionKnowledge());
	}

	/**
	 * The capabilities of the design's equipment under the given knowledge.
	 */
	protected EquipmentCapabilities getCapabilities(FactionKnowledge knowledge) {
		EquipmentCapabilities capabilities = new EquipmentCapabilities(knowledge == null ? DEFAULT_FACTION_KNOWLEDGE : knowledge);
		for (EquipmentDesign design : installationDesign.getEquipmentDesigns()) {
			// The modules count both as built and as usable.
			EquipmentDesign.addCapabilities(design.getType(), design.getModules(), design.getModules(), capabilities);
		}
		return capabilities;
	}

	public long getHullModules() {
		return installationDesign.getRealEstateModules();
	}

	public long getVolume() {
		// The volume uses the total volume per module, while the capacities below use the usable
		// volume.
		return getHullModules() * InstallationRealEstateModel.MODULE_TOTAL_VOLUME;
	}

	/**
	 * The hull class of the volume; a faction builds only hulls up to its hull architecture.
	 */
	public long getCombatInitiative() {
		return EquipmentCapabilities.getHullClass(getVolume());
	}

	public long getCargoCapacity() {
		return installationDesign.getCargoModules() * InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	/**
	 * Five inhabitants per accommodation module.
	 */
	public long getInhabitantCapacity() {
		return installationDesign.getAccommodationModules() * 5L;
	}

	public long getDockCapacity() {
		return installationDesign.getDockModules() * InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	public long getShipyardCapacity() {
		return installationDesign.getShipyardModules() * InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	/**
	 * Sensor reach, from the volume of the sensor mountings: (volume / 100) ^ (1/3).
	 */
	public double getSEWRange() {
		long sensorVolume = 0L;
		for (HardpointModel mounting : mountings) {
			Emplacement emplacement = mounting.getEmplacement();
			// Only sensor mountings that hold an emplacement add volume.
			if (emplacement != null && emplacement.getType() == diaspora.hardpoint.EmplacementType.Sensor) {
				sensorVolume += emplacement.getVolume();
			}
		}
		// An exponent near 1/3 gives the cube root. Example: 800 gives about 2, and no sensors
		// gives 0.
		return Math.pow(sensorVolume / 100.0, 0.333333);
	}

	/**
	 * Upkeep in maintenance points: each kind of module costs its share, and the mountings theirs.
	 */
	public long getMaintenance() {
		// Weights per module: accommodation 1, cargo and dock 2, shipyard 5, equipment, industrial
		// and research 10. Recreation and vacant modules cost nothing. Example: 10 cargo and 4
		// equipment modules cost 60 plus the mountings.
		return installationDesign.getAccommodationModules()
			+ installationDesign.getCargoModules() * 2
			+ installationDesign.getEquipmentModules() * 10
			+ installationDesign.getDockModules() * 2
			+ installationDesign.getShipyardModules() * 5
			+ installationDesign.getIndustrialModules() * 10
			+ installationDesign.getResearchModules() * 10
			+ mountings.getSpecifiedMaintenance();
	}

	public double getMaintenanceSCU() {
		// Example: 1024 points make 0.5 SCU.
		return getMaintenance() / MAINTENANCE_PER_SCU;
	}

	/**
	 * The fighting strength of a hull built from the design: the root of its weapons' impact
	 * times the root of its defences over 80, and never less than its hull class.
	 */
	public long getThreat() {
		return getThreat(getCapabilities());
	}

	protected long getThreat(EquipmentCapabilities capabilities) {
		long impact = 0L;
		// Unlike a built member's threat value, this counts every mounted weapon, active or not,
		// and the hull is taken as undamaged.
		for (HardpointModel mounting : mountings) {
			Emplacement emplacement = mounting.getEmplacement();
			if (emplacement != null) {
				switch (emplacement.getType()) {
				case AntiMatter:
				case ElectroMagnetic:
				case NovaEmission:
				case PhysicalDissociator:
					impact += emplacement.getBaseImpact();
					break;
				default:
					break;
				}
			}
		}
		long volume = getVolume();
		double defence = Math.sqrt((capabilities.getArmourStrength(volume)
				+ capabilities.getDeflectorFieldStrength(volume)
				+ capabilities.getEPMStrength(volume)) / 80);
		return Math.max(getCombatInitiative(), (long) (Math.sqrt(impact) * defence));
	}

	/**
	 * An installation with every module, factory, facility and piece of equipment of the design
	 * built, for hulls that come into being complete.
	 */
	protected Installation createCompleteInstallation() {
		Installation installation = installationDesign.createInstallation();
		long hullModules = getHullModules();
		// The real estate is sized to the whole hull before the bays are filled.
		installation.getRealEstateModel().setAllocatedModules(hullModules);
		installation.getRealEstateModel().setModules(hullModules);
		AbstractInstallationGenericModel[] models = {
			installation.getEquipmentBayModel(),
			installation.getCargoBayModel(),
			installation.getDockModel(),
			installation.getShipyardModel(),
			installation.getAccommodationModel(),
			installation.getRecreationModel(),
			installation.getIndustrialModel(),
			installation.getResearchModel()
		};
		// Each bay is allocated and built at its specified size.
		for (AbstractInstallationGenericModel model : models) {
			model.setAllocatedModules(model.getSpecifiedModules());
			model.setModules(model.getSpecifiedModules());
		}
		// Only these implementations are completed. Others stay as createInstallation made them.
		for (Factory factory : installation.getIndustrialModel().getFactories()) {
			if (factory instanceof AbstractFactory) {
				AbstractFactory f = (AbstractFactory) factory;
				f.setAllocatedModules(f.getSpecifiedModules());
				f.setModules(f.getSpecifiedModules());
				f.setSpecialization(f.getDesiredSpecialization());
			}
		}
		for (Facility facility : installation.getResearchModel().getFacilities()) {
			if (facility instanceof AbstractFacility) {
				AbstractFacility f = (AbstractFacility) facility;
				f.setAllocatedModules(f.getSpecifiedModules());
				f.setModules(f.getSpecifiedModules());
				f.setSpecialization(f.getDesiredSpecialization());
			}
		}
		for (Equipment equipment : installation.getEquipmentBayModel().getEquipment()) {
			if (equipment instanceof DefaultEquipment) {
				DefaultEquipment e = (DefaultEquipment) equipment;
				e.setAllocatedModules(e.getSpecifiedModules());
				e.setModules(e.getSpecifiedModules());
			}
		}
		return installation;
	}

	/**
	 * Whether the two designs would build the same hull, whatever their names and UIDs.
	 */
	protected boolean layoutEquals(AbstractHullDesign design) {
		// Names, UIDs and designation do not take part.
		InstallationDesign a = installationDesign;
		InstallationDesign b = design.installationDesign;
		if (a.getRealEstateModules() != b.getRealEstateModules()
				|| a.getCargoModules() != b.getCargoModules()
				|| a.getDockModules() != b.getDockModules()
				|| a.getShipyardModules() != b.getShipyardModules()
				|| a.getAccommodationModules() != b.getAccommodationModules()
				|| a.getRecreationModules() != b.getRecreationModules()
				|| a.getVacantRealEstateModules() != b.getVacantRealEstateModules()
				|| a.getIndustrialModules() != b.getIndustrialModules()
				|| a.getResearchModules() != b.getResearchModules()
				|| a.getEquipmentDesigns().size() != b.getEquipmentDesigns().size()) {
			return false;
		}
		// Equipment is compared in list order, so the same equipment listed in another order
		// counts as a different layout.
		for (int i = 0; i < a.getEquipmentDesigns().size(); i++) {
			EquipmentDesign ea = a.getEquipmentDesigns().get(i);
			EquipmentDesign eb = b.getEquipmentDesigns().get(i);
			if (ea.getType() != eb.getType() || ea.getModules() != eb.getModules()) {
				return false;
			}
		}
		return mountings.designEquals(design.mountings) && attributeModel.equals(design.attributeModel);
	}

	/**
	 * A copy of the layout for a new design: its own installation design and mountings.
	 */
	protected InstallationDesign copyInstallationDesign() {
		InstallationDesign d = new InstallationDesign();
		d.setVacantRealEstateModules(installationDesign.getVacantRealEstateModules());
		d.setCargoModules(installationDesign.getCargoModules());
		d.setDockModules(installationDesign.getDockModules());
		d.setShipyardModules(installationDesign.getShipyardModules());
		d.setAccommodationModules(installationDesign.getAccommodationModules());
		d.setRecreationModules(installationDesign.getRecreationModules());
		// The lists are new, so editing the copy's lists leaves this design's alone. The factory
		// and facility designs in them are the same objects.
		d.setFactoryDesigns(new java.util.LinkedList<diaspora.installation.factory.FactoryDesign>(installationDesign.getFactoryDesigns()));
		d.setFacilityDesigns(new java.util.LinkedList<diaspora.installation.research.FacilityDesign>(installationDesign.getFacilityDesigns()));
		// Each equipment design is copied, so the two designs never share one.
		for (EquipmentDesign e : installationDesign.getEquipmentDesigns()) {
			d.addEquipmentDesign(e.copy());
		}
		return d;
	}

	/**
	 * The name shown for the design in lists and frames.
	 */
	public abstract String getDisplayName();

	/**
	 * The rows of the design's property table: name and value.
	 */
	protected List<Object[]> getProperties(EquipmentCapabilities capabilities) {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { "UID", uid });
		rows.add(new Object[] { "Class", getTypeClass() });
		rows.add(new Object[] { "Designation", getDesignation() });
		rows.add(new Object[] { "Hull class", getCombatInitiative() });
		rows.add(new Object[] { "Volume", getVolume() });
		rows.add(new Object[] { "Hull modules", getHullModules() });
		rows.add(new Object[] { "Cargo capacity", getCargoCapacity() });
		rows.add(new Object[] { "Inhabitants", getInhabitantCapacity() });
		rows.add(new Object[] { "Dock capacity", getDockCapacity() });
		rows.add(new Object[] { "Shipyard capacity", getShipyardCapacity() });
		rows.add(new Object[] { "Industrial modules", installationDesign.getIndustrialModules() });
		rows.add(new Object[] { "Research modules", installationDesign.getResearchModules() });
		rows.add(new Object[] { "Recreation modules", installationDesign.getRecreationModules() });
		for (EquipmentDesign e : installationDesign.getEquipmentDesigns()) {
			rows.add(new Object[] { e.getType().toString(), e.getModules() + " modules" });
		}
		for (HardpointModel mounting : mountings) {
			Emplacement emplacement = mounting.getEmplacement();
			rows.add(new Object[] { "Mounting", emplacement == null ? "empty (" + mounting.getVolume() + ")" : emplacement.toString() });
		}
		// The SEW range shows two decimals and maintenance three significant digits, for example
		// 0.0293.
		rows.add(new Object[] { "SEW range", String.format("%.2f", getSEWRange()) });
		rows.add(new Object[] { "Threat", getThreat(capabilities) });
		rows.add(new Object[] { "Maintenance (SCU)", String.format("%.3g", getMaintenanceSCU()) });
		return rows;
	}

	/**
	 * Shows the design's properties in the design frame, its capabilities reckoned with the given
	 * faction knowledge.
	 */
	public InfoGenerator getInfoGenerator(final DiasporaContext context, final FactionKnowledge factionKnowledge) {
		return new DesignInfoGenerator(factionKnowledge);
	}

	private final class DesignInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
		private final FactionKnowledge factionKnowledge;

		private DesignInfoGenerator(FactionKnowledge factionKnowledge) {
			this.factionKnowledge = factionKnowledge;
		}

		@Override
		public Object getSource() {
			return AbstractHullDesign.this;
		}

		@Override
		public String getParentName() {
			return null;
		}

		@Override
		public void showParent() {
		}

		@Override
		public String getName() {
			return getDisplayName();
		}

		@Override
		public void setName(String name) {
		}

		@Override
		public boolean isNameEditable() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return AbstractHullDesign.this.isRemoved();
		}

		@Override
		public List<InfoPanel> getPanels() {
			// The rows are built afresh each time panels are asked for, so they reflect the design
			// as it is then.
			return Collections.<InfoPanel>singletonList(new DesignPanel(getProperties(getCapabilities(factionKnowledge))));
		}
	}

	@SuppressWarnings("serial")
	private static final class DesignPanel extends InfoPanel {
		private DesignPanel(final List<Object[]> rows) {
			super("Design");
			setLayout(new BorderLayout());
			JTable table = new JTable(new AbstractTableModel() {
				@Override
				public int getRowCount() {
					return rows.size();
				}

				@Override
				public int getColumnCount() {
					return 2;
				}

				@Override
				public String getColumnName(int col) {
					return col == 0 ? "Property" : "Value";
				}

				@Override
				public Object getValueAt(int row, int col) {
					return rows.get(row)[col];
				}
			});
			table.getTableHeader().setReorderingAllowed(false);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}

		@Override
		public void dispose() {
		}
	}

	@Override
	public int compareTo(AbstractHullDesign o) {
		// UIDs compare as strings, so "D10" sorts before "D9".
		return uid.compareTo(o.uid);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
