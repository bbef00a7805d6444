/*
 * Represents a fleet member whose figures come almost entirely from its hull model and that
 * model's installation: volumes, ranges, capacities, factories and mountings are read through.
 * This class keeps the designation, rebuilds capabilities from the installed equipment and sizes
 * its own dock from the installation's dock modules. init stores the context and passes it to the
 * fleet membership and hull model. recover then restores capabilities, dock size and docking under
 * the member's lock. Changes reach listeners through the fire methods, and destroy cascades to
 * docked members, the hull and the fleet membership.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.HardpointViewPanel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.InstallationShipyardViewPanel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A full fleet member: a hull model with its installation, mountings, munitions and crew, which
 * is built, fought, repaired and extended module by module. Members may dock in the dock of
 * another member of the same fleet.
 */
public class DefaultFleetMember extends AbstractFleetMember {

	/**
	 * Never null, because setDesignation maps null to None.
	 */
	private Designation designation = Designation.None;
	private final FleetMemberHullModel hullModel;

	public DefaultFleetMember(long uid, String name, FleetMemberHullModel hullModel) {
		this(uid, name, hullModel, null);
	}

	/**
	 * @param dockedWithUID the UID of the member this one was docked with when saved, or null
	 */
	public DefaultFleetMember(long uid, String name, FleetMemberHullModel hullModel, Long dockedWithUID) {
		// The dock's module count is set from the installation later, in recover and
		// fireHullModelUpdated.
		super(uid, dockedWithUID, 0);
		this.name = name;
		this.hullModel = hullModel;
	}

	public FleetMemberHullModel getHullModel() {
		return hullModel;
	}

	/**
	 * Every module-count query below goes through this, so it always reads whatever installation
	 * the hull model exposes at the time.
	 */
	private Installation getInstallation() {
		return hullModel.getInstallation();
	}

//----------------------------------------------------------------------------------
//  Lifecycle
//----------------------------------------------------------------------------------

	@Override
	public void init(DiasporaContext context) {
		// The context is stored before the membership and hull are initialised, and the hull model
		// is handed this member along with the context.
		this.context = context;
		fleetMembership.init(context);
		hullModel.init(this, context);
	}

	/**
	 * Resumes the hull's work and returns to the dock the member was saved in.
	 */
	@Override
	public void recover() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The hull recovers first. The capability rebuild, dock sizing and redock after it all
			// read the installation the hull model exposes.
			hullModel.recover();
			Faction faction = getFaction();
			if (faction != null) {
				// A member with no fleet, or whose fleet has no faction, skips the faction
				// knowledge update.
				updateFactionKnowledge(faction);
			}
			updateCapabilities();
			// The dock is sized from the built dock modules before redock returns this member to
			// the dock it was saved in.
			dockModel.setModules(getInstallation().getDockModel().getModules());
			redock();
		} finally {
			lock.unlock();
		}
	}

	private Faction getFaction() {
		Fleet fleet = getFleet();
		return fleet == null ? null : fleet.getFaction();
	}

	private void updateCapabilities() {
		// Reset first, so each call rebuilds the totals from the equipment installed now. Without
		// the reset, recover and every equipment update would add the same equipment again.
		capabilities.reset();
		for (Equipment equipment : getInstallation().getEquipmentBayModel().getEquipment()) {
			equipment.addCapabilities(capabilities);
		}
	}

//----------------------------------------------------------------------------------
//  Identity
//----------------------------------------------------------------------------------

	@Override
	public Designation getDesignation() {
		return designation;
	}

	@Override
	public void setDesignation(Designation d) {
		Designation old = this.designation;
		// Listeners receive the old designation, and they are told even when the new one equals
		// it.
		this.designation = d == null ? Designation.None : d;
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberDesignationChanged(this, old);
		}
	}

	@Override
	public String getType() {
		return hullModel.getType();
	}

	@Override
	public String getTypeClass() {
		return hullModel.getTypeClass();
	}

//----------------------------------------------------------------------------------
//  Docking
//----------------------------------------------------------------------------------

	@Override
	public InstallationShipyardModel getShipyardModel() {
		return getInstallation().getShipyardModel();
	}

	@Override
	public ShipyardSummary getShipyardSummary() {
		// The shipyard model is fetched once. The returned summary reads its load and capacity on
		// every call, so it follows later changes rather than holding a snapshot.
		final InstallationShipyardModel shipyard = getShipyardModel();
		return new ShipyardSummary() {
			@Override
			public long getShipyardLoad() {
				return shipyard.getShipyardLoad();
			}

			@Override
			public long getShipyardCapacity() {
				return shipyard.getShipyardCapacity();
			}
		};
	}

//----------------------------------------------------------------------------------
//  Events
//----------------------------------------------------------------------------------

	/**
	 * The fleet recounts what is docked.
	 */
	@Override
	public void fireDockContentsChanged() {
		Fleet fleet = getFleet();
		// Once the member is destroyed the fleet is not asked to recount, which holds while
		// destroy tears down the docked members. Listeners are told either way.
		if (fleet != null && !destroyed) {
			fleet.updateFleetDocked();
		}
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberHullModelUpdated(this, hullModel);
		}
	}

	@Override
	public void fireShipyardContentsChanged() {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberHullModelUpdated(this, hullModel);
		}
	}

	@Override
	public void fireEquipmentUpdated() {
		// Capabilities are rebuilt before the listeners run, so they read the new figures.
		updateCapabilities();
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberEquipmentUpdated(this);
		}
	}

	/**
	 * Sizes the dock to the built dock modules and tells the listeners, the fleet among them.
	 */
	@Override
	public void fireHullModelUpdated() {
		dockModel.setModules(getInstallation().getDockModel().getModules());
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberHullModelUpdated(this, hullModel);
		}
	}

	@Override
	public void fireMountsUpdated() {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberMountsUpdated(this);
		}
	}

//----------------------------------------------------------------------------------
//  Hull
//----------------------------------------------------------------------------------

	@Override
	public long getVolume() {
		return hullModel.getVolume();
	}

	@Override
	public long getSpecifiedVolume() {
		return hullModel.getSpecifiedVolume();
	}

	@Override
	public boolean isExtensible() {
		return hullModel.isExtensible();
	}

	/**
	 * Multiplies the specified size of every part of the installation.
	 */
	@Override
	public void scale(int scale) {
		getInstallation().scale(scale);
		// fireHullModelUpdated resizes the dock from the installation's dock modules and tells the
		// listeners.
		fireHullModelUpdated();
	}

	@Override
	public AttributeModel getAttributeModel() {
		return hullModel.getAttributeModel();
	}

	@Override
	public SkillModel getSkillModel() {
		return hullModel.getSkillModel();
	}

	@Override
	public void suspendConstruction(boolean suspend) {
		getInstallation().getRealEstateModel().updateConstructionSuspended(suspend);
	}

	@Override
	public boolean isConstructionSuspended() {
		return getInstallation().getRealEstateModel().isConstructionSuspended();
	}

	@Override
	public boolean isMobile() {
		return hullModel.isMobile();
	}

	/**
	 * Removes all damage from the hull and the mountings.
	 */
	@Override
	public void healAll() {
		getInstallation().getRealEstateModel().setDamage(0L);
		getHardpoints().healAll();
	}

	/**
	 * Fills the magazines and defensive stocks to what the mountings and equipment want.
	 */
	@Override
	public void rearm() {
		MunitionModel munitions = getMunitionModel();
		// Desires are recalculated first. Each stock is then raised to its desire but never
		// lowered: nova at 5 with a desire of 8 becomes 8, while nova at 10 stays 10.
		munitions.calcDesires();
		munitions.setNova(Math.max(munitions.getNova(), munitions.getDesiredNova()));
		munitions.setAntimatter(Math.max(munitions.getAntimatter(), munitions.getDesiredAntimatter()));
		munitions.setMirrorField(Math.max(munitions.getMirrorField(), munitions.getDesiredMirrorField()));
		munitions.setAblativeArmour(Math.max(munitions.getAblativeArmour(), munitions.getDesiredAblativeArmour()));
	}

	@Override
	public double getAcceleration() {
		return hullModel.getAcceleration();
	}

	@Override
	public double getAccelerationInG() {
		return hullModel.getAccelerationInG();
	}

	@Override
	public DoubleProperty getAccelerationInGProperty() {
		return hullModel.getAccelerationInGProperty();
	}

	@Override
	public DoubleProperty getJumpDriveRangeProperty() {
		return hullModel.getJumpDriveRangeProperty();
	}

	@Override
	public InfoPanel getConfigurationPanel() {
		return hullModel.getConfigurationPanel();
	}

	@Override
	public long getDamage() {
		return hullModel.getDamage();
	}

	@Override
	public long getCargoCapacity() {
		return hullModel.getCargoCapacity();
	}

	@Override
	public long getInhabitantCapacity() {
		// The inhabitant capacity is the hull's accommodation.
		return hullModel.getAccommodation();
	}

	@Override
	public long getRecreationModules() {
		return getInstallation().getRecreationModel().getModules();
	}

	@Override
	public double getJumpDriveRange() {
		return hullModel.getJumpDriveRange();
	}

	@Override
	public double getSEWRange() {
		return hullModel.getSEWRange();
	}

	@Override
	public double getDredgeFactor() {
		return hullModel.getDredgeFactor();
	}

	@Override
	public double getInfrastructureFactor() {
		return hullModel.getInfrastructureFactor();
	}

	@Override
	public double getWarpBoost() {
		return hullModel.getWarpBoost();
	}

	@Override
	public MountingList getHardpoints() {
		return hullModel.getHardpoints();
	}

	@Override
	public List<Factory> getFactories() {
		return getInstallation().getIndustrialModel().getFactories();
	}

	@Override
	public List<Facility> getFacilities() {
		return getInstallation().getResearchModel().getFacilities();
	}

	@Override
	public boolean containsInstallation(Installation installation) {
		// Compares identity, not equality, so only this member's own installation object matches.
		return getInstallation() == installation;
	}

//----------------------------------------------------------------------------------
//  Combat
//----------------------------------------------------------------------------------

	@Override
	public boolean checkSoulIntegrity() {
		return getInstallation().getRealEstateModel().checkSoulIntegrity();
	}

	/**
	 * The hull takes the damage, which may destroy modules or the whole member, and the mountings
	 * take it too.
	 */
	@Override
	public void receiveDamage(long damage) {
		// Zero or negative damage, or a member already destroyed, changes nothing.
		if (damage <= 0 || destroyed) {
			return;
		}
		getInstallation().getRealEstateModel().receiveDamage(damage);
		// If the hull damage destroyed the member, the mountings are not damaged as well.
		if (!destroyed) {
			getHardpoints().receiveDamage(damage);
		}
	}

	@Override
	public double getDesiredArmourStrength() {
		// Desired strengths scale with the specified volume rather than the built volume, so they
		// give what the specified hull calls for.
		return capabilities.getDesiredArmourStrength(getSpecifiedVolume());
	}

	@Override
	public double getDesiredDeflectorFieldStrength() {
		return capabilities.getDesiredDeflectorFieldStrength(getSpecifiedVolume());
	}

	@Override
	public double getDesiredEPMStrength() {
		return capabilities.getDesiredEPMStrength(getSpecifiedVolume());
	}

//----------------------------------------------------------------------------------
//  Upkeep
//----------------------------------------------------------------------------------

	@Override
	public long getDesiredRepair() {
		return getInstallation().getRealEstateModel().getDesiredRepair();
	}

	@Override
	public void repair(long volume) {
		getInstallation().getRealEstateModel().repair(volume);
		// Every repair fully heals the mountings, whatever volume is repaired.
		getHardpoints().healAll();
	}

	@Override
	public MunitionModel getMunitionModel() {
		return hullModel.getMunitionModel();
	}

	/**
	 * Upkeep in maintenance points: each kind of module costs its share, and the mountings theirs.
	 */
	@Override
	public long getMaintenance() {
		Installation installation = getInstallation();
		// Modules are weighted: accommodation 1, cargo and dock 2, shipyard 5, and equipment,
		// industry and research 10, plus the mountings' base maintenance. For example, 100
		// accommodation, 50 cargo and 10 equipment modules with mountings at 20 give 100 + 100 +
		// 100 + 20 = 320.
		return installation.getAccommodationModel().getModules()
			+ installation.getCargoBayModel().getModules() * 2
			+ installation.getEquipmentBayModel().getModules() * 10
			+ installation.getDockModel().getModules() * 2
			+ installation.getShipyardModel().getModules() * 5
			+ installation.getIndustrialModel().getModules() * 10
			+ installation.getResearchModel().getModules() * 10
			+ getHardpoints().getBaseMaintenance();
	}

	@Override
	public double getMaintenanceSCU() {
		// Converts the points using the hull design's per-SCU constant; the capabilities table's
		// Maintenance row shows this figure.
		return getMaintenance() / AbstractHullDesign.MAINTENANCE_PER_SCU;
	}

	@Override
	public boolean isSovereign() {
		return hullModel.isSovereign();
	}

	@Override
	public void sparesShortfall(double supplyRatio) {
		getInstallation().sparesShortfall(supplyRatio);
		// The installation and the mountings both take the shortfall at the same supply ratio.
		getHardpoints().sparesShortfall(supplyRatio);
	}

	@Override
	public void bottleneckThresholdUpdated() {
		// Each factory rechecks its bottleneck against the updated threshold.
		for (Factory factory : getFactories()) {
			factory.checkBottleneck();
		}
	}

	/**
	 * A faction's own ships are not for sale.
	 */
	@Override
	public long getExportPrice() {
		return 0L;
	}

	@Override
	public ResourceZone getResourceZone() {
		return hullModel.getResourceZone();
	}

//----------------------------------------------------------------------------------
//  Hardpoint container
//----------------------------------------------------------------------------------

	@Override
	public int getHardpointCountLimit() {
		return hullModel.getHardpointCountLimit();
	}

	@Override
	public long getHardpointVolumeLimit() {
		return hullModel.getHardpointVolumeLimit();
	}

	@Override
	public int getSpecifiedHardpointCountLimit() {
		return hullModel.getSpecifiedHardpointCountLimit();
	}

	@Override
	public long getSpecifiedHardpointVolumeLimit() {
		return hullModel.getSpecifiedHardpointVolumeLimit();
	}

	@Override
	public void updateFactionKnowledge(Faction f) {
		// A null faction is ignored. Otherwise the capabilities and the hull model receive the
		// same faction knowledge.
		if (f != null) {
			capabilities.setFactionKnowledge(f.getFactionKnowledge());
			hullModel.updateFactionKnowledge(f.getFactionKnowledge());
		}
	}

//----------------------------------------------------------------------------------
//  Loot
//----------------------------------------------------------------------------------

	/**
	 * What can be salvaged from the member: xenotech of its owner's group from its command
	 * systems, defences, hull and weapons, and its crew as prisoners, pirates or refugees. A
	 * destroyed member yields far less.
	 */
	@Override
	public void addLoot(FreightStore store, double sack) {
		Fleet fleet = getFleet();
		// Without a fleet or a faction there is no group to label the xenotech, so nothing is
		// added.
		if (fleet == null || fleet.getFaction() == null) {
			return;
		}
		Installation installation = getInstallation();
		// Integer division: 95 real estate modules give a core of 9.
		long core = installation.getRealEstateModel().getModules() / 10;
		long deflectorField = 0L;
		long deflectorStabiliser = 0L;
		long epmSystems = 0L;
		for (Equipment equipment : installation.getEquipmentBayModel().getEquipment()) {
			switch (equipment.getEquipmentType()) {
			case DeflectorField:
				deflectorField += equipment.getModules();
				break;
			case DeflectorStabliser:
				deflectorStabiliser += equipment.getModules();
				break;
			// Both EPM equipment types pool into one figure.
			case EPMShell:
			case EPMAgency:
				epmSystems += equipment.getModules();
				break;
			default:
				break;
			}
		}
		Group group = fleet.getFaction().getGroup();
		XenotechFreightSubType subType = new XenotechFreightSubType(group);
		addXenotechLoot(store, sack, subType, core, deflectorField, deflectorStabiliser, epmSystems);
		// Only a mobile member with jump range yields actuators, a quarter of the core scaled by
		// the sack. core / 4 is an integer division done first, so a core of 9 with a sack of 0.5
		// gives 2 * 0.5 = 1.0 before getLootAmount.
		if (isMobile() && getJumpDriveRange() > 0) {
			store.addUpdate(new FreightItem(FreightType.XENOTECH_JUMP_ACTUATORS, subType, getLootAmount(core / 4 * sack)), false);
		}
		// Crew loot is sized by the accommodation modules.
		addCrewLoot(store, sack, group, installation.getAccommodationModel().getModules());
	}

//----------------------------------------------------------------------------------
//  Info
//----------------------------------------------------------------------------------

	/**
	 * Configuration and mountings, and the shipyard and research when the installation has them.
	 */
	@Override
	public List<InfoPanel> getInfoPanels() {
		List<InfoPanel> list = new LinkedList<InfoPanel>();
		list.add(new FleetMemberViewPanel(context, this));
		list.add(new HardpointViewPanel(context, this));
		Installation installation = getInstallation();
		// These tests use specified modules rather than built ones, so the panels appear as soon
		// as the design calls for the modules.
		if (installation.getShipyardModel().getSpecifiedModules() > 0) {
			list.add(new InstallationShipyardViewPanel(this, context, installation.getShipyardModel()));
		}
		if (installation.getResearchModel().getSpecifiedModules() > 0) {
			list.add(installation.getResearchModel().getConfigurationPanel());
		}
		return list;
	}

//----------------------------------------------------------------------------------
//  Destruction
//----------------------------------------------------------------------------------

	/**
	 * The member leaves its dock and its fleet; its docked members and its hull are destroyed with
	 * it.
	 */
	@Override
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The flag is set before undocking and before the docked members are destroyed. A
			// repeat call therefore returns here, and fireDockContentsChanged skips the fleet
			// recount if the cascade triggers it.
			if (destroyed) {
				return;
			}
			destroyed = true;
			undock();
			// Docked members are destroyed through the dock before the dock model itself is
			// destroyed.
			dockModel.apply(new DockModel.DockAction() {
				@Override
				public void act(FleetMember member) {
					member.destroy();
				}
			});
			dockModel.destroy();
			hullModel.destroy();
			fleetMembership.destroy();
			// Listeners are told last, once the dock, hull and fleet membership are torn down.
			fireInfoUpdated();
		} finally {
			lock.unlock();
		}
	}
}
