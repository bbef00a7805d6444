package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.HardpointViewPanel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationDesign;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ship of an AI faction that keeps only a reference to its design and the damage it has taken:
 * its capacities and capabilities are read from the design, and it never builds or changes. It is
 * inflated into a full member when it passes to a faction that runs its ships in full.
 */
public class LightweightMobileFleetMember extends AbstractFleetMember {

	/**
	 * Returned by getMunitionModel whenever the ship has no fleet, faction or controller to supply
	 * munitions; one instance serves every lightweight ship.
	 */
	private static final MunitionModel INFINITE_MUNITIONS = new InfiniteMunitionModel();

	private final MobileHullDesign design;
	private final SkillModel skillModel;
	private long damage = 0L;
	private final MountingList mountings;
	private boolean recovered = false;

	/**
	 * @param dockedWithUID the UID of the member this one was docked with when saved, or null
	 */
	public LightweightMobileFleetMember(long uid, MobileHullDesign design, SkillModel skillModel, Long dockedWithUID) {
		super(uid, dockedWithUID, design.getInstallationDesign().getDockModules());
		this.design = design;
		this.skillModel = skillModel;
		// The member damages, heals and destroys its own mountings, so it works on the list
		// returned by copy() rather than on the design's list.
		this.mountings = design.getMountings().copy();
		// Capabilities are built once, here, from every equipment design of the design's
		// installation.
		for (EquipmentDesign equipment : design.getInstallationDesign().getEquipmentDesigns()) {
			EquipmentDesign.addCapabilities(equipment.getType(), equipment.getModules(), equipment.getModules(), capabilities);
		}
		// The name is obtained after design is assigned, since obtainMemberName is handed this
		// member.
		this.name = design.obtainMemberName(this);
	}

	public MobileHullDesign getDesign() {
		return design;
	}

	public String getDesignUID() {
		return design.getUID();
	}

	@Override
	public long getDamage() {
		return damage;
	}

	public void setDamage(long damage) {
		this.damage = damage;
	}

//----------------------------------------------------------------------------------
//  Lifecycle
//----------------------------------------------------------------------------------

	@Override
	public void init(DiasporaContext context) {
		// The context is set first so that the membership, mountings and skill model initialised
		// after it can reach it.
		this.context = context;
		fleetMembership.init(context);
		mountings.init(context, this);
		skillModel.init(this);
	}

	/**
	 * Returns to the dock the member was saved in.
	 */
	@Override
	public void recover() {
		// The recovered flag makes a second call a no-op, so the mountings, faction knowledge and
		// dock are restored only once.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (recovered) {
				return;
			}
			recovered = true;
			// Abilities are recalculated and faction knowledge applied before redocking, so the
			// ship is complete when it rejoins its dock.
			mountings.calcAbilities();
			Fleet fleet = getFleet();
			if (fleet != null && fleet.getFaction() != null) {
				updateFactionKnowledge(fleet.getFaction());
			}
			redock();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A full member of the same ship, crewed in the given skill model: it has the design's
	 * installation complete and takes on the damage, dealt as up to 100 equal hits. It takes them
	 * in a fleet of its own, whose store its installation and hardpoints draw on, and stays there
	 * until it joins another.
	 */
	public FleetMember inflate(SkillModel fleetSkillModel) {
		// The designation is copied before init, and the fleet is set before any damage, so the
		// hits land on a member whose installation can draw on the fleet's store.
		DefaultFleetMember member = new DefaultFleetMember(uid, name, design.createHullModel(fleetSkillModel));
		member.setDesignation(getDesignation());
		member.init(context);
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		fleet.init(context);
		member.setFleet(fleet);
		// Integer division drops the remainder: 1,050 damage becomes 100 hits of 10, so 1,000 is
		// dealt. Damage of 100 or less is dealt as a single hit.
		if (damage > 100) {
			for (int i = 0; i < 100; i++) {
				member.receiveDamage(Math.max(1, damage / 100));
			}
		} else if (damage > 0) {
			member.receiveDamage(damage);
		}
		return member;
	}

//----------------------------------------------------------------------------------
//  Identity and fleet
//----------------------------------------------------------------------------------

	/**
	 * The design's designation; a lightweight ship has none of its own.
	 */
	@Override
	public void setDesignation(Designation d) {
		// The designation belongs to the design.
	}

	@Override
	public Designation getDesignation() {
		return design.getDesignation();
	}

	@Override
	public String getType() {
		return design.getType();
	}

	@Override
	public String getTypeClass() {
		return design.getTypeClass();
	}

//----------------------------------------------------------------------------------
//  Docking
//----------------------------------------------------------------------------------

	/**
	 * A lightweight ship builds nothing, so it has no shipyard model.
	 */
	@Override
	public InstallationShipyardModel getShipyardModel() {
		// Callers get null here and must handle it.
		return null;
	}

	@Override
	public ShipyardSummary getShipyardSummary() {
		// Load is always zero because nothing is ever built; the capacity still comes from the
		// design.
		return new ShipyardSummary() {
			@Override
			public long getShipyardLoad() {
				return 0L;
			}

			@Override
			public long getShipyardCapacity() {
				return design.getShipyardCapacity();
			}
		};
	}

	@Override
	public void fireDockContentsChanged() {
		Fleet fleet = getFleet();
		// A destroyed ship no longer updates its fleet's docking.
		if (fleet != null && !destroyed) {
			fleet.updateFleetDocked();
		}
	}

	@Override
	public void fireShipyardContentsChanged() {
		// Nothing is built in a lightweight ship.
	}

	@Override
	public void fireEquipmentUpdated() {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberEquipmentUpdated(this);
		}
	}

	@Override
	public void fireHullModelUpdated() {
		for (FleetMemberListener listener : listeners) {
			// There is no hull model of its own to pass, so listeners receive null.
			listener.fleetMemberHullModelUpdated(this, null);
		}
	}

	@Override
	public void fireMountsUpdated() {
		// Abilities are recalculated before listeners are told, so they read the new values.
		mountings.calcAbilities();
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberMountsUpdated(this);
		}
	}

//----------------------------------------------------------------------------------
//  Hull, from the design
//----------------------------------------------------------------------------------

	@Override
	public long getVolume() {
		return design.getVolume();
	}

	@Override
	public long getSpecifiedVolume() {
		return design.getVolume();
	}

	/**
	 * A lightweight ship keeps the size of its design.
	 */
	@Override
	public boolean isExtensible() {
		return false;
	}

	/**
	 * A lightweight ship keeps the size of its design, so there is nothing to scale.
	 */
	@Override
	public void scale(int scale) {
		// The size belongs to the design.
	}

	@Override
	public AttributeModel getAttributeModel() {
		return design.getAttributeModel();
	}

	@Override
	public SkillModel getSkillModel() {
		return skillModel;
	}

	/**
	 * Nothing is under construction in a lightweight ship.
	 */
	@Override
	public void suspendConstruction(boolean suspend) {
		// Nothing to suspend.
	}

	@Override
	public boolean isConstructionSuspended() {
		return false;
	}

	@Override
	public boolean isMobile() {
		return true;
	}

	@Override
	public void healAll() {
		damage = 0L;
		mountings.healAll();
	}

	/**
	 * Munitions come from the faction controller, so there is nothing to load.
	 */
	@Override
	public void rearm() {
		// The controller's munition model supplies the ship.
	}

	@Override
	public double getAcceleration() {
		// One g is taken as 9.8 m/s².
		return getAccelerationInG() * 9.8;
	}

	@Override
	public double getAccelerationInG() {
		return capabilities.getWarpAccelerationG(getVolume(), mountings.getWarpBoost());
	}

	@Override
	public DoubleProperty getAccelerationInGProperty() {
		return capabilities.getWarpAccelerationGProperty(getVolume(), mountings.getWarpBoost());
	}

	@Override
	public DoubleProperty getJumpDriveRangeProperty() {
		return capabilities.getJumpDriveRangeProperty(getVolume());
	}

	/**
	 * Nothing to configure in a lightweight ship.
	 */
	@Override
	public InfoPanel getConfigurationPanel() {
		return null;
	}

	@Override
	public long getCargoCapacity() {
		return design.getCargoCapacity();
	}

	@Override
	public long getInhabitantCapacity() {
		return design.getInhabitantCapacity();
	}

	@Override
	public long getRecreationModules() {
		return design.getInstallationDesign().getRecreationModules();
	}

	@Override
	public double getJumpDriveRange() {
		return capabilities.getJumpDriveRange(getVolume());
	}

	@Override
	public double getSEWRange() {
		return mountings.getSEWRange();
	}

	@Override
	public double getDredgeFactor() {
		return mountings.getDredgeFactor();
	}

	@Override
	public double getInfrastructureFactor() {
		return mountings.getInfrastructureFactor();
	}

	@Override
	public double getWarpBoost() {
		return mountings.getWarpBoost();
	}

	@Override
	public MountingList getHardpoints() {
		return mountings;
	}

	@Override
	public List<Factory> getFactories() {
		return Collections.emptyList();
	}

	@Override
	public List<Facility> getFacilities() {
		return Collections.emptyList();
	}

	@Override
	public boolean containsInstallation(Installation installation) {
		return false;
	}

//----------------------------------------------------------------------------------
//  Combat
//----------------------------------------------------------------------------------

	/**
	 * Holds while the damage percentage plus a d10 stays at or below 30.
	 */
	@Override
	public boolean checkSoulIntegrity() {
		long volume = getVolume();
		// Zero volume counts as 100% damaged, so the check always fails. With 1,000 volume and 250
		// damage, ps is 25, and the check holds for rolls 0 to 5 of nextInt(10)'s 0 to 9.
		int ps = volume == 0 ? 100 : (int) (damage * 100 / volume);
		return context.getRandomizer().nextInt(10) + ps <= 30;
	}

	/**
	 * Destruction is rolled once total damage passes 60% of the volume: two d10 plus the total
	 * and the new damage percentages above 80 destroy the ship.
	 */
	@Override
	public void receiveDamage(long damage) {
		// Non-positive hits and hits on a destroyed ship change nothing, not even the total.
		if (damage <= 0 || destroyed) {
			return;
		}
		long volume = getVolume();
		// The hit is added before rolling, so ps includes it.
		this.damage += damage;
		Random randomizer = context.getRandomizer();
		int ps = volume == 0 ? 100 : (int) (this.damage * 100 / volume);
		int dp = volume == 0 ? 100 : (int) (damage * 100 / volume);
		// With 1,000 volume, 700 total and a hit of 100, ps is 70 and dp is 10. The two rolls then
		// need only sum above 0, so the ship survives only when both roll 0 (1 in 100). The
		// mountings are damaged only if the ship survives.
		if (ps > 60 && randomizer.nextInt(10) + randomizer.nextInt(10) + ps + dp > 80) {
			destroy();
		} else {
			mountings.receiveDamage(damage);
		}
	}

	@Override
	public double getDesiredArmourStrength() {
		return capabilities.getArmourStrength(getVolume());
	}

	@Override
	public double getDesiredDeflectorFieldStrength() {
		return capabilities.getDeflectorFieldStrength(getVolume());
	}

	@Override
	public double getDesiredEPMStrength() {
		return capabilities.getEPMStrength(getVolume());
	}

//----------------------------------------------------------------------------------
//  Upkeep
//----------------------------------------------------------------------------------

	/**
	 * At most one plus the undamaged volume to the power 0.666 per repair.
	 */
	@Override
	public long getDesiredRepair() {
		if (damage == 0) {
			return 0L;
		}
		// With 1,000 volume and 200 damage, 800^0.666 is about 85.8, so the repair is min(200, 86)
		// = 86. If damage exceeds the volume, pow of a negative base is NaN, which casts to 0,
		// giving 1.
		return Math.min(damage, 1L + (long) Math.pow(getVolume() - damage, 0.666));
	}

	@Override
	public void repair(long volume) {
		if (volume > 0) {
			// Damage never goes below zero. The mountings are healed on every call, even when no
			// volume is repaired.
			damage = Math.max(0L, damage - volume);
		}
		mountings.healAll();
	}

	/**
	 * The faction controller's munitions; without a fleet, faction or controller they are
	 * unlimited.
	 */
	@Override
	public MunitionModel getMunitionModel() {
		Fleet fleet = getFleet();
		if (fleet != null) {
			Faction faction = fleet.getFaction();
			if (faction != null) {
				FactionController controller = faction.getFactionController();
				if (controller != null) {
					return controller.getMunitionModel();
				}
			}
		}
		return INFINITE_MUNITIONS;
	}

	@Override
	public long getMaintenance() {
		return design.getMaintenance();
	}

	@Override
	public double getMaintenanceSCU() {
		return design.getMaintenanceSCU();
	}

	@Override
	public boolean isSovereign() {
		return false;
	}

	/**
	 * The design is fixed, so spares shortages wear nothing away.
	 */
	@Override
	public void sparesShortfall(double supplyRatio) {
		// Nothing to break down.
	}

	/**
	 * A lightweight ship has no factories to bottleneck.
	 */
	@Override
	public void bottleneckThresholdUpdated() {
		// No factories.
	}

	/**
	 * The price the owner asks for ships of the design.
	 */
	@Override
	public long getExportPrice() {
		return design.getExportPrice();
	}

	@Override
	public ResourceZone getResourceZone() {
		return null;
	}

	@Override
	public int getHardpointCountLimit() {
		// One hardpoint more than the hull class.
		return 1 + getHullClass();
	}

	@Override
	public long getHardpointVolumeLimit() {
		return HardpointUtil.getHardpointVolume(design.getHullModules());
	}

	@Override
	public int getSpecifiedHardpointCountLimit() {
		return getHardpointCountLimit();
	}

	@Override
	public long getSpecifiedHardpointVolumeLimit() {
		return getHardpointVolumeLimit();
	}

	@Override
	public void updateFactionKnowledge(Faction f) {
		// A null faction leaves the current knowledge unchanged.
		if (f != null) {
			capabilities.setFactionKnowledge(f.getFactionKnowledge());
		}
	}

//----------------------------------------------------------------------------------
//  Loot
//----------------------------------------------------------------------------------

	/**
	 * Xenotech of the owner's group from the design's command systems, defences, hull, drives and
	 * weapons, and the crew as prisoners, pirates or refugees. A destroyed ship yields far less.
	 */
	@Override
	public void addLoot(FreightStore store, double sack) {
		Fleet fleet = getFleet();
		// The xenotech subtype and the crew loot depend on the owner's group, so a ship without a
		// faction yields nothing.
		if (fleet == null || fleet.getFaction() == null) {
			return;
		}
		InstallationDesign installation = design.getInstallationDesign();
		// One core per ten hull modules, rounded down: 95 modules give 9.
		long core = design.getHullModules() / 10;
		long deflectorField = 0L;
		long deflectorStabiliser = 0L;
		long epmSystems = 0L;
		long jumpDrive = 0L;
		for (EquipmentDesign equipment : installation.getEquipmentDesigns()) {
			switch (equipment.getType()) {
			case DeflectorField:
				deflectorField += equipment.getModules();
				break;
			case DeflectorStabliser:
				deflectorStabiliser += equipment.getModules();
				break;
			case EPMShell:
			// Both EPM equipment types count towards the EPM systems loot.
			case EPMAgency:
				epmSystems += equipment.getModules();
				break;
			case JumpDrive:
				jumpDrive += equipment.getModules();
				break;
			default:
				break;
			}
		}
		Group group = fleet.getFaction().getGroup();
		XenotechFreightSubType subType = new XenotechFreightSubType(group);
		addXenotechLoot(store, sack, subType, core, deflectorField, deflectorStabiliser, epmSystems);
		// Jump actuators scale with the jump drive modules times the sack factor.
		store.addUpdate(new FreightItem(FreightType.XENOTECH_JUMP_ACTUATORS, subType, getLootAmount(jumpDrive * sack)), false);
		addCrewLoot(store, sack, group, installation.getAccommodationModules());
	}

//----------------------------------------------------------------------------------
//  Info and destruction
//----------------------------------------------------------------------------------

	@Override
	public List<InfoPanel> getInfoPanels() {
		List<InfoPanel> list = new LinkedList<InfoPanel>();
		list.add(new FleetMemberViewPanel(context, this));
		list.add(new HardpointViewPanel(context, this));
		return list;
	}

	@Override
	public void destroy() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Destroying twice does nothing. Docked members are destroyed through this method too,
			// and a ReentrantLock lets the same thread take the lock again.
			if (destroyed) {
				return;
			}
			// Undocking happens before destroyed is set; once it is set, fireDockContentsChanged
			// no longer updates the fleet.
			undock();
			destroyed = true;
			// Members docked inside go down with this ship, and they are destroyed before the dock
			// model itself.
			dockModel.apply(new DockModel.DockAction() {
				@Override
				public void act(FleetMember member) {
					member.destroy();
				}
			});
			fleetMembership.destroy();
			dockModel.destroy();
			mountings.destroy();
			fireInfoUpdated();
		} finally {
			lock.unlock();
		}
	}
}
