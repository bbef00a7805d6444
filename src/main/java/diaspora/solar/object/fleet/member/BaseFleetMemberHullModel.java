/*
 * Holds a base's installation, mountings, munitions and crew models and joins them to one fleet
 * member. init() must run first: it hands the member and context to each part and registers this
 * hull as the container of the installation and mountings. Their change events come back through
 * the fire methods, which recompute the equipment capabilities under the global lock when hull,
 * equipment or mounts change, then pass the event on to the member. Fleet, faction, solar model
 * and population queries go through the member to its fleet and give null, an empty list or zero
 * while there is none. destroy() takes down the installation, mountings and member once.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionKnowledge;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationConfigurationPanel;
import diaspora.installation.InstallationContainer;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The hull of a planetary base: an immobile installation of a class, built up module by module,
 * with its mountings, munitions and crew. It is the installation's container, so the
 * installation's models draw on the fleet's freight store and report to the fleet member. A base
 * trades in the resource of its zone, if it has one. Stations and ships extend it.
 */
public class BaseFleetMemberHullModel implements FleetMemberHullModel, InstallationContainer {

	/**
	 * Materials of one hull module of a structure.
	 */
	private static final List<ManifestItem> STATIC_MODULE_COST = new LinkedList<ManifestItem>();

	/**
	 * What one hull module of a structure gives back when taken down.
	 */
	private static final List<FreightItem> STATIC_MODULE_REFUND = new LinkedList<FreightItem>();

	/**
	 * Two times sixteen times two to the twentieth millans for a structure's hull module.
	 */
	private static final long STATIC_EXTENSION_TIME_MILLANS = 2L * 16L * 1024L * 1024L;

	static {
		// Building a module takes three prefab and one heavy machinery; taking it down returns two
		// prefab and no machinery. These lists are shared by every base and handed out as they are
		// by getModuleExtensionCost and getModuleDeconstructionRefund.
		STATIC_MODULE_COST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 3));
		STATIC_MODULE_COST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
		STATIC_MODULE_REFUND.add(new FreightItem(FreightType.PRODUCTS_PREFAB, 2));
	}

	private final ResourceType resourceType;
	private final String typeClass;
	private final Installation installation;
	private final MountingList hardpoints;
	private final AttributeModel attributeModel;
	private final SkillModel skillModel;
	/**
	 * Stays in its initial state until updateCapabilities runs, from recover() or a hull,
	 * equipment or mount event.
	 */
	private final EquipmentCapabilities capabilities = new EquipmentCapabilities();
	private final DefaultMunitionModel munitionModel;
	/**
	 * Null until init(); every method that forwards to the member or its fleet checks for that.
	 */
	private FleetMember fleetMember;
	protected DiasporaContext context;
	private boolean destroyed = false;
	private InfoPanel configurationPanel;

	/**
	 * @param resourceType the resource the base trades in, or null
	 * @param typeClass the class of the structure
	 */
	public BaseFleetMemberHullModel(ResourceType resourceType, String typeClass, Installation installation,
			MountingList hardpoints, MunitionSupply munitionSupply, AttributeModel attributeModel, SkillModel skillModel) {
		this.resourceType = resourceType;
		this.typeClass = typeClass;
		this.installation = installation;
		this.hardpoints = hardpoints;
		this.attributeModel = attributeModel;
		this.skillModel = skillModel;
		// The munition model is tied to this hull, and its initial stocks come from the supply's
		// six values.
		this.munitionModel = new DefaultMunitionModel(this);
		munitionModel.setNova(munitionSupply.getNova());
		munitionModel.setComplexNova(munitionSupply.getComplexNova());
		munitionModel.setAntimatter(munitionSupply.getAntimatter());
		munitionModel.setCollapsedAntimatter(munitionSupply.getCollapsedAntimatter());
		munitionModel.setMirrorField(munitionSupply.getMirrorField());
		munitionModel.setAblativeArmour(munitionSupply.getAblativeArmour());
	}

	protected final ReentrantLock getLock() {
		// One process-wide lock, so capability recalculation and destruction cannot interleave
		// with other code holding it; the method is final, so subclasses cannot swap it.
		return BigLock.getLock();
	}

	@Override
	public void init(FleetMember fleetMember, DiasporaContext context) {
		this.fleetMember = fleetMember;
		this.context = context;
		// The installation and mountings get this hull as their container, so their events return
		// through the fire methods below.
		installation.init(context, this);
		hardpoints.init(context, this);
		attributeModel.init(fleetMember);
		skillModel.init(fleetMember);
	}

	@Override
	public void recover() {
		// The installation and mountings recover first because updateCapabilities reads their
		// equipment and mountings.
		installation.recover();
		hardpoints.recover();
		updateCapabilities();
	}

	/**
	 * The resource the base trades in, or null.
	 */
	public ResourceType getResourceType() {
		return resourceType;
	}

	@Override
	public String getType() {
		return "Base";
	}

	@Override
	public String getTypeClass() {
		return typeClass;
	}

	@Override
	public Installation getInstallation() {
		return installation;
	}

	@Override
	public MountingList getHardpoints() {
		return hardpoints;
	}

	public FleetMember getFleetMember() {
		return fleetMember;
	}

//----------------------------------------------------------------------------------
//  Capabilities
//----------------------------------------------------------------------------------

	/**
	 * Sums the capabilities of the installed equipment again, under the faction's knowledge.
	 */
	protected void updateCapabilities() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Resetting before summing drops the share of removed equipment; the mountings'
			// abilities and the munition desires are then recomputed after the new sum.
			capabilities.reset();
			for (Equipment equipment : installation.getEquipmentBayModel().getEquipment()) {
				equipment.addCapabilities(capabilities);
			}
			hardpoints.calcAbilities();
			munitionModel.calcDesires();
		} finally {
			lock.unlock();
		}
	}

	public EquipmentCapabilities getCapabilities() {
		return capabilities;
	}

	@Override
	public void updateFactionKnowledge(FactionKnowledge fk) {
		// Only the knowledge is stored; no recalculation is done here.
		capabilities.setFactionKnowledge(fk);
	}

	@Override
	public double getAcceleration() {
		// 9.8 m/s² per g; with the zero acceleration of a base this is always 0.
		return getAccelerationInG() * 9.8;
	}

	@Override
	public double getAccelerationInG() {
		return 0.0;
	}

	@Override
	public DoubleProperty getAccelerationInGProperty() {
		return DoubleProperty.ZERO;
	}

	@Override
	public double getJumpDriveRange() {
		// A base has no jump drive, so its range is zero.
		return 0.0;
	}

	@Override
	public DoubleProperty getJumpDriveRangeProperty() {
		return DoubleProperty.ZERO;
	}

	@Override
	public double getSEWRange() {
		return hardpoints.getSEWRange();
	}

	@Override
	public double getDredgeFactor() {
		return hardpoints.getDredgeFactor();
	}

	@Override
	public double getInfrastructureFactor() {
		return hardpoints.getInfrastructureFactor();
	}

	@Override
	public double getWarpBoost() {
		return hardpoints.getWarpBoost();
	}

	@Override
	public long getVolume() {
		return installation.getRealEstateModel().getVolume();
	}

	@Override
	public long getSpecifiedVolume() {
		return installation.getRealEstateModel().getSpecifiedVolume();
	}

	@Override
	public long getDamage() {
		return installation.getRealEstateModel().getDamage();
	}

	@Override
	public long getCargoCapacity() {
		return installation.getCargoBayModel().getCargoCapacity();
	}

	@Override
	public long getAccommodation() {
		return installation.getAccommodationModel().getInhabitantCapacity();
	}

	/**
	 * Has a jump drive: never for a structure.
	 */
	@Override
	public boolean isMobile() {
		return false;
	}

	@Override
	public boolean isSovereign() {
		return true;
	}

	@Override
	public boolean isExtensible() {
		return true;
	}

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	@Override
	public AttributeModel getAttributeModel() {
		return attributeModel;
	}

	@Override
	public SkillModel getSkillModel() {
		return skillModel;
	}

	@Override
	public InfoPanel getConfigurationPanel() {
		// Built on first request and reused afterwards; context is set by init(), so the panel is
		// meant to be requested after it.
		if (configurationPanel == null) {
			configurationPanel = new InstallationConfigurationPanel(installation, context);
		}
		return configurationPanel;
	}

//----------------------------------------------------------------------------------
//  Hardpoint container
//----------------------------------------------------------------------------------

	@Override
	public int getHardpointCountLimit() {
		// One more than the hull class of the built volume: a hull of class 3 allows 4 hardpoints.
		// The specified limits below use the specified volume and the allocated modules, the size
		// the base is being built towards.
		return 1 + EquipmentCapabilities.getHullClass(getVolume());
	}

	@Override
	public long getHardpointVolumeLimit() {
		return diaspora.hardpoint.HardpointUtil.getHardpointVolume(installation.getRealEstateModel().getModules());
	}

	@Override
	public int getSpecifiedHardpointCountLimit() {
		return 1 + EquipmentCapabilities.getHullClass(getSpecifiedVolume());
	}

	@Override
	public long getSpecifiedHardpointVolumeLimit() {
		return diaspora.hardpoint.HardpointUtil.getHardpointVolume(installation.getRealEstateModel().getAllocatedModules());
	}

	@Override
	public FreightStore getFreightStore() {
		Fleet fleet = getFleet();
		// Null while the member is not in a fleet, so mountings must cope with having no store.
		return fleet == null ? null : fleet.getFreightStore();
	}

	@Override
	public void fireMountsUpdated() {
		// Capabilities are recomputed before the event is forwarded, so the member's listeners
		// read current values.
		updateCapabilities();
		if (fleetMember != null) {
			fleetMember.fireMountsUpdated();
		}
	}

//----------------------------------------------------------------------------------
//  Installation container
//----------------------------------------------------------------------------------

	@Override
	public List<ManifestItem> getModuleExtensionCost() {
		return STATIC_MODULE_COST;
	}

	@Override
	public List<FreightItem> getModuleDeconstructionRefund() {
		return STATIC_MODULE_REFUND;
	}

	@Override
	public long getExtensionConstructionTimeMillans() {
		return STATIC_EXTENSION_TIME_MILLANS;
	}

	@Override
	public void fireHullModelUpdated() {
		updateCapabilities();
		if (fleetMember != null) {
			fleetMember.fireHullModelUpdated();
		}
	}

	@Override
	public void fireEquipmentUpdated() {
		updateCapabilities();
		if (fleetMember != null) {
			fleetMember.fireEquipmentUpdated();
		}
	}

	@Override
	public void fireDockContentsChanged() {
		// Dock, shipyard, factory and facility changes do not touch capabilities, so these are
		// only forwarded.
		if (fleetMember != null) {
			fleetMember.fireDockContentsChanged();
		}
	}

	@Override
	public void fireShipyardContentsChanged() {
		if (fleetMember != null) {
			fleetMember.fireShipyardContentsChanged();
		}
	}

	@Override
	public void fireFactoryAdded(Factory factory) {
		if (fleetMember != null) {
			fleetMember.fireFactoryAdded(factory);
		}
	}

	@Override
	public void fireFactoryRemoved(Factory factory) {
		if (fleetMember != null) {
			fleetMember.fireFactoryRemoved(factory);
		}
	}

	@Override
	public void fireFacilityAdded(Facility facility) {
		if (fleetMember != null) {
			fleetMember.fireFacilityAdded(facility);
		}
	}

	@Override
	public void fireFacilityRemoved(Facility facility) {
		if (fleetMember != null) {
			fleetMember.fireFacilityRemoved(facility);
		}
	}

	@Override
	public Fleet getFleet() {
		return fleetMember == null ? null : fleetMember.getFleet();
	}

	@Override
	public Faction getFaction() {
		Fleet fleet = getFleet();
		return fleet == null ? null : fleet.getFaction();
	}

	@Override
	public SolarModel getSolarModel() {
		Fleet fleet = getFleet();
		return fleet == null ? null : fleet.getSolarModel();
	}

	@Override
	public String getName() {
		// Before init() the name is the type class.
		return fleetMember == null ? typeClass : fleetMember.getName();
	}

	@Override
	public Designation getDesignation() {
		return fleetMember == null ? Designation.None : fleetMember.getDesignation();
	}

	/**
	 * The zone of the base's resource among those where its fleet is, or null.
	 */
	@Override
	public ResourceZone getResourceZone() {
		// A base with no resource type has no zone of its own.
		if (resourceType == null) {
			return null;
		}
		// The first zone of the base's resource type, in the order the fleet lists its local
		// zones.
		for (ResourceZone zone : getResourceZones()) {
			if (zone.getType() == resourceType) {
				return zone;
			}
		}
		return null;
	}

	/**
	 * The resource zones where the fleet is.
	 */
	@Override
	public Collection<ResourceZone> getResourceZones() {
		Fleet fleet = getFleet();
		if (fleet == null) {
			return Collections.emptyList();
		}
		List<ResourceZone> zones = fleet.getLocalResourceZones();
		// A null list from the fleet is treated as empty, so callers can loop without a check.
		return zones == null ? Collections.<ResourceZone>emptyList() : zones;
	}

	/**
	 * The zone where the fleet is that yields the given freight when mined, or null.
	 */
	@Override
	public ResourceZone getResourceZone(FreightType input) {
		for (ResourceZone zone : getResourceZones()) {
			// Matches by the freight type the zone's resource yields, not by the base's own
			// resource type.
			if (zone.getType().getFreightType() == input) {
				return zone;
			}
		}
		return null;
	}

	@Override
	public void killInhabitants(long val) {
		Fleet fleet = getFleet();
		if (fleet != null) {
			// Kills inhabitants across the whole fleet, not just this hull.
			fleet.killInhabitants(val);
		}
	}

	@Override
	public long getTotalInhabitants() {
		Fleet fleet = getFleet();
		// The fleet's totals, unlike getAccommodation, which gives this hull's capacity.
		return fleet == null ? 0L : fleet.getTotalInhabitants();
	}

	@Override
	public long getTotalAccommodation() {
		Fleet fleet = getFleet();
		return fleet == null ? 0L : fleet.getTotalAccommodation();
	}

//----------------------------------------------------------------------------------
//  Destruction
//----------------------------------------------------------------------------------

	/**
	 * Destroying the hull takes down the installation and mountings, and its member with them.
	 */
	@Override
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A second call returns at once; the flag is set before the destroy calls, so a
			// re-entrant call from the same thread, which the reentrant lock lets in, also stops
			// here.
			if (destroyed) {
				return;
			}
			destroyed = true;
			installation.destroy();
			hardpoints.destroy();
			// The member is destroyed only if it is not already, so a member that destroys its
			// hull and a hull that destroys its member do not call each other endlessly.
			if (fleetMember != null && !fleetMember.isDestroyed()) {
				fleetMember.destroy();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}
}
