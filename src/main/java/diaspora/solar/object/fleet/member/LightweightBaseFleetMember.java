/*
 * A stationary base fleet member whose size is a module count. setModules splits that count into
 * cargo, dock, shipyard, equipment, accommodation, recreation and industrial shares using the
 * template's proportions, and rebuilds equipment capabilities and dock size from those shares.
 * Construction moves modules toward desiredModules through a timed task that reschedules itself:
 * scheduleConstruction registers IncrementConstructionRunnable, which calls incrementConstruction,
 * which grows the base and calls scheduleConstruction again. Armour, deflector and EPM strength
 * scale with undamaged volume. inflate turns the base into a full DefaultFleetMember whose
 * Installation is built from the same shares. Methods that change shared state hold the global
 * BigLock.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointContainer;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.HardpointViewPanel;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.equipment.DefaultEquipment;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.AbstractFactory;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Implements the fleet member, dock container and hardpoint container roles. Movement, jump,
 * factory, facility and shipyard queries get fixed answers here (zero, false, null or empty), and
 * the matching setters and events do nothing.
 */
public class LightweightBaseFleetMember implements FleetMember, LightweightDockContainer, HardpointContainer {
	// State
	private long uid;
	/**
	 * Final, and read by setModules inside the constructor, so it must be non-null at
	 * construction. It supplies the proportions, name, designation, attribute model and
	 * construction time.
	 */
	private final LightweightBaseTemplate template;
	/**
	 * Stays null until setName or the first getName, which asks the template for a name.
	 */
	private String name;
	/**
	 * Null until init. scheduleConstruction skips while it is null. receiveDamage, getHardpoints,
	 * checkSoulIntegrity and the construction step dereference it, so they need init first.
	 */
	private DiasporaContext context;
	private final FleetMembership fleetMembership = new FleetMembership(this);
	/**
	 * Read and written under BigLock. It makes destroy run once, stops further construction steps,
	 * and lowers the loot yield in getLootAmount.
	 */
	private boolean destroyed = false;

	/**
	 * Measured on the same scale as getVolume(): receiveDamage and checkSoulIntegrity turn it into
	 * a percentage with damage * 100 / volume.
	 */
	private long damage;

	// Dock
	private final LightweightDockModel dockModel;

	// Skill model
	private final SkillModel skillModel;

	// Base modules
	private long modules;
	/**
	 * Target size. Construction raises modules toward it, and getSpecifiedVolume reports it as
	 * volume.
	 */
	private long desiredModules;

	// Construction
	private long constructionCompletionTimeMillans;

	// Capacities
	private long cargoModules;
	/**
	 * Each share is (long)(modules * proportion), so fractions are truncated and the shares can
	 * add up to less than modules. For example, 7 modules at 0.15 gives 1.
	 */
	private long dockModules;
	private long shipyardModules;
	private long equipmentModules;
	private long accommodationModules;
	private long recreationModules;
	private long industrialModules;

	// Info generator
	private FleetMemberInfoGenerator infoGenerator;
	
	// Capabilities
	private final EquipmentCapabilities capabilities = new EquipmentCapabilities();

	// Listeners
	private CopyOnWriteArrayList<FleetMemberListener> listeners = null;

	// Mountings
	private long mountingsCreatedMillans = 0L;
	/**
	 * Built lazily by getHardpoints. mountingsCreatedMillans records the build time that decides
	 * when the list is rebuilt.
	 */
	private MountingList mountings = null;
	/**
	 * Cached result of recalcThreat. It changes only when recover or a construction step
	 * recomputes it.
	 */
	private long threatValue;
	
	// UI
	private LightweightBaseConfigurationPanel configurationPanel = null;

	// Infinite munitions
	private static final MunitionModel INFINITE_MUNITIONS = new InfiniteMunitionModel();

	// Dockless dock model
	private static final DockModel NO_DOCK = new DockModel() {
		// A dock with no room. Every size query reports zero, canDock refuses, add throws
		// DockOverflowException, and the remaining actions do nothing.
		private final DockSummary summary = new DockSummary() {
			@Override
			public long getDockLoad() {
				return 0;
			}

			@Override
			public long getDockCapacity() {
				return 0;
			}
		};

		@Override
		public void remove(FleetMember member) {
		}

		@Override
		public DockSummary getSummary() {
			return summary;
		}

		@Override
		public long getLoad() {
			return 0;
		}

		@Override
		public long getDockCapacity() {
			return 0;
		}

		@Override
		public long getAvailableCapacity() {
			return 0;
		}

		@Override
		public boolean canDock(FleetMember member) {
			return false;
		}

		@Override
		public void add(FleetMember member) throws DockOverflowException {
			throw new DockOverflowException("no dock");
		}

		@Override
		public void apply(DockModel.DockAction action) {
		}

		@Override
		public void destroy() {
		}

		@Override
		public void removeAll() {
		}
	};

	// Construction
	private final Runnable incrementConstructionRunnable = new IncrementConstructionRunnable();
	/**
	 * Stops recover from registering the construction task more than once on the same instance.
	 */
	private boolean recovered = false;

	// Looting
	private static final Random LOOT_RANDOM = new Random();

	// Factories
	private static final List<FactoryDesign> FACTORY_TEMPLATE = new LinkedList<FactoryDesign>();
	/**
	 * Total module count of FACTORY_TEMPLATE, fixed once by the static block. getFactoryDesigns
	 * divides by it to rescale the template to industrialModules.
	 */
	private static final long FACTORY_TEMPLATE_SZ;
	static {
		// Reference factory mix: each entry gives a factory type, a module count and the freight
		// it specialises in. Only the relative counts matter, because getFactoryDesigns rescales
		// them.
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			80000,
			FreightType.REFINED_METALS_FERROUS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			80000,
			FreightType.REFINED_METALS_NONFERROUS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			80000,
			FreightType.REFINED_METALS_PRECIOUS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			40000,
			FreightType.REFINED_INDUSTRIAL
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			20000,
			FreightType.REFINED_COMPOUNDS_ORGANIC
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			20000,
			FreightType.REFINED_COMPOUNDS_INORGANIC
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Refinery,
			6000,
			FreightType.REFINED_WATER
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Chemicals,
			10000,
			FreightType.CHEMICALS_POLYMERS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Chemicals,
			1000,
			FreightType.CHEMICALS_FERTILIZER
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Chemicals,
			1000,
			FreightType.CHEMICALS_PHARMACEUTICALS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Chemicals,
			1000,
			FreightType.CHEMICALS_MINERALIZED_WATER
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Chemicals,
			1000,
			FreightType.CHEMICALS_COMPRESSED_AIR
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Agricultural,
			1000,
			FreightType.AGRICULTURE_PROTEINS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Agricultural,
			1000,
			FreightType.AGRICULTURE_FRUIT_VEGETABLES
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Agricultural,
			1000,
			FreightType.AGRICULTURE_GRAINS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Agricultural,
			1000,
			FreightType.AGRICULTURE_BEVERAGES
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			40000,
			FreightType.MATERIALS_ALLOYS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			20000,
			FreightType.MATERIALS_EXOTICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			20000,
			FreightType.MATERIALS_COMPOSITES
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			10000,
			FreightType.MATERIALS_SUPERCONDUCTORS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			5000,
			FreightType.MATERIALS_SEMICONDUCTORS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			5000,
			FreightType.MATERIALS_PLASTICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			500,
			FreightType.MATERIALS_FABRICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			500,
			FreightType.MATERIALS_FINISHES
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			500,
			FreightType.MATERIALS_SUBSTRATE
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Materials,
			500,
			FreightType.MATERIALS_SOIL
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			5000,
			FreightType.COMPONENTS_NANOTECH
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			5000,
			FreightType.COMPONENTS_ELECTRONICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			5000,
			FreightType.COMPONENTS_FIELD_GENERATORS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			2000,
			FreightType.COMPONENTS_INTELLIGENCE_ARRAYS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			2000,
			FreightType.COMPONENTS_POWER_CONVERTERS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			1000,
			FreightType.COMPONENTS_STRUCTURAL
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			1000,
			FreightType.COMPONENTS_PLATING
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			1000,
			FreightType.COMPONENTS_ENCASEMENTS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			1000,
			FreightType.COMPONENTS_MECHANICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			1000,
			FreightType.COMPONENTS_ROBOTICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			500,
			FreightType.COMPONENTS_HYDROPONICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			500,
			FreightType.COMPONENTS_UPHOLSTERY
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Components,
			500,
			FreightType.COMPONENTS_CLOTHING
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			2000,
			FreightType.PRODUCTS_DROIDS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			2000,
			FreightType.PRODUCTS_SOUL_FABRIC
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			2000,
			FreightType.PRODUCTS_HEAVY_MACHINERY
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_PREFAB
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_TOOLS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_CONTROL_SYSTEMS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_POWER_SUPPLIES
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_FIELD_PROJECTORS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_SENSORS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_SCIENTIFIC
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_WARP_INDUCTOR
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_JUMP_ACTUATOR
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_COMMUNICATIONS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			1000,
			FreightType.PRODUCTS_WEAPON_SYSTEMS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			500,
			FreightType.PRODUCTS_LIFE_SUPPORT
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			500,
			FreightType.PRODUCTS_LANDSCAPING
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			500,
			FreightType.PRODUCTS_CONSUMER_ELECTRONICS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Products,
			500,
			FreightType.PRODUCTS_FURNISHINGS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Supplies,
			5000,
			FreightType.SUPPLIES_SPARE_PARTS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Supplies,
			1000,
			FreightType.SUPPLIES_REPLENISHMENTS
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Supplies,
			500,
			FreightType.SUPPLIES_HULL_REPAIR
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Munitions,
			500,
			FreightType.MUNITIONS_ANTIMATTER
		));
		FACTORY_TEMPLATE.add(new FactoryDesign(
			FactoryType.Munitions,
			500,
			FreightType.MUNITIONS_NOVA
		));
		
		// The counts listed above add up to 498000.
		var sz = 0L;
		for (FactoryDesign design: FACTORY_TEMPLATE) {
			sz += design.getModules();
		}
		FACTORY_TEMPLATE_SZ = sz;
	}

	/**
	 * No context is available yet, so no construction is scheduled here. modules starts equal to
	 * desiredModules, so the base begins fully built.
	 */
	public LightweightBaseFleetMember(
		long uid,
		long desiredModules,
		LightweightBaseTemplate template,
		SkillModel skillModel
	) {
		this.uid = uid;
		this.template = template;
		this.skillModel = skillModel;
		// Must exist before setModules below, which resizes it.
		dockModel = new LightweightDockModel(this, 0);
		this.desiredModules = desiredModules;
		// listeners is still null at this point, so the hull update fired by setModules reaches no
		// one.
		setModules(desiredModules);
	}

	// Modules
	public long getModules() {
		return modules;
	}

	/**
	 * Recomputes every share from the new total. Example: 250 modules with cargo proportion 0.3
	 * gives 75 cargo modules. With equipment proportion 0.2 that is 50 equipment modules, and an
	 * armour proportion of 0.5 then gives 25 armour modules. The threat value is not recomputed
	 * here; incrementConstruction does that afterwards.
	 */
	public void setModules(long modules) {
		this.modules = modules;
		cargoModules = (long) (modules * template.getCargoProportion());
		dockModules = (long) (modules * template.getDockProportion());
		shipyardModules = (long) (modules * template.getShipyardProportion());
		equipmentModules = (long) (modules * template.getEquipmentProportion());
		accommodationModules = (long) (modules * template.getAccommodationProportion());
		recreationModules = (long) (modules * template.getRecreationProportion());
		industrialModules = (long) (modules * template.getIndustrialProportion());

		// Equipment subtypes are fractions of equipmentModules, not of modules, and are truncated
		// the same way.
		var armourModules = (long) (equipmentModules * template.getEquipmentArmourProportion());
		var deflectorFieldModules = (long) (equipmentModules * template.getEquipmentDeflectorFieldProportion());
		var deflectorStabiliserModules = (long) (equipmentModules * template.getEquipmentDeflectorStabiliserProportion());
		var epmShellModules = (long) (equipmentModules * template.getEquipmentEPMShellProportion());
		var epmAgencyModules = (long) (equipmentModules * template.getEquipmentEPMAgencyProportion());
		
		// Capabilities are cleared, then added again on every call, including each construction step.
		capabilities.reset();
		EquipmentDesign.addCapabilities(
			EquipmentType.Armour,
			armourModules,
			armourModules,
			capabilities
		);
		EquipmentDesign.addCapabilities(
			EquipmentType.DeflectorField,
			deflectorFieldModules,
			deflectorFieldModules,
			capabilities
		);
		EquipmentDesign.addCapabilities(
			EquipmentType.DeflectorStabliser,
			deflectorStabiliserModules,
			deflectorStabiliserModules,
			capabilities
		);
		EquipmentDesign.addCapabilities(
			EquipmentType.EPMShell,
			epmShellModules,
			epmShellModules,
			capabilities
		);
		EquipmentDesign.addCapabilities(
			EquipmentType.EPMAgency,
			epmAgencyModules,
			epmAgencyModules,
			capabilities
		);
		
		// Keeps the dock's module count equal to dockModules after every resize.
		dockModel.setModules(dockModules);

		// Listeners receive null as the second argument.
		fireHullModelUpdated();
	}

	// Lifecycle
	@Override
	public void init(DiasporaContext context) {
		// Must run before recover, getHardpoints, receiveDamage and any construction scheduling,
		// since all of them read context.
		this.context = context;
		fleetMembership.init(context);
	}

	@Override
	public void recover() {
		// A nonzero persisted completion time means a step was pending, so the task is registered
		// again at that same absolute time. Otherwise scheduleConstruction decides whether to
		// start one. recalcThreat goes through getHardpoints, which reads getFleet().getFaction(),
		// so the fleet must be set before this runs.
		if (!recovered) {
			if (constructionCompletionTimeMillans > 0) {
				context.getTaskManager().scheduleAbsolute(
					incrementConstructionRunnable,
					constructionCompletionTimeMillans
				);
			} else {
				scheduleConstruction();
			}
			recalcThreat();

			recovered = true;
		}
	}

	@Override
	public void recoverFleet(Fleet fleet) {
		fleetMembership.recoverFleet(fleet);
	}

	@Override
	public void setFleet(final Fleet fleet) {
		var lock = getLock();
		lock.lock();
		try {
			// Docked members are moved to the same fleet under the same lock, so the base and its
			// dock contents never belong to different fleets.
			fleetMembership.setFleet(fleet);
			getDockModel().apply(new DockModel.DockAction() {
				@Override
				public void act(FleetMember member) {
					member.setFleet(fleet);
				}
			});
			if (listeners != null) {
				for (FleetMemberListener listener: listeners) {
					listener.fleetMemberFleetChanged(this, fleet);
				}
			}
			// The info refresh is queued for the Swing event thread and runs after this lock is
			// released.
			SwingUtilities.invokeLater(new InfoGeneratorUpdate());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Fleet getFleet() {
		return fleetMembership.getFleet();
	}

	// Members
	@Override
	public void setName(String name) {
		// Not locked. A null name makes the next getName fetch the template name again.
		this.name = name;
		SwingUtilities.invokeLater(new InfoGeneratorUpdate());
	}

	/**
	 * The designation always comes from the template, so a value passed here is ignored.
	 */
	@Override
	public void setDesignation(Designation designation) {
		// Do nothing
	}

	@Override
	public Designation getDesignation() {
		return template.getDesignation();
	}

	@Override
	public void fireHullModelUpdated() {
		var lock = getLock();
		lock.lock();
		try {
			if (listeners != null) {
				for (FleetMemberListener listener: listeners) {
					listener.fleetMemberHullModelUpdated(this, null);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void fireMountsUpdated() {
		// Do nothing
	}

	@Override
	public void fireEquipmentUpdated() {
		var lock = getLock();
		lock.lock();
		try {
			if (listeners != null) {
				for (FleetMemberListener listener: listeners) {
					listener.fleetMemberEquipmentUpdated(this);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void fireFactoryAdded(Factory factory) {
		// Do nothing
	}

	@Override
	public void fireFactoryRemoved(Factory factory) {
		// Do nothing
	}

	@Override
	public void fireFacilityAdded(Facility facility) {
		// Do nothing
	}

	@Override
	public void fireFacilityRemoved(Facility facility) {
		// Do nothing
	}

	@Override
	public String getName() {
		// Caches the template name on first use, so later calls return the same string.
		if (name == null) {
			name = template.getName(this);
		}
		return name;
	}

	/**
	 * The list is created on the first add and dropped back to null when it empties, which is why
	 * every fire method checks for null. Loops iterate over a copy-on-write snapshot, so a
	 * listener that removes itself during a callback does not disturb the loop.
	 */
	@Override
	public void addFleetMemberListener(FleetMemberListener listener) {
		var lock = getLock();
		lock.lock();
		try {
			if (listeners == null) {
				listeners = new CopyOnWriteArrayList<FleetMemberListener>();
			}
			listeners.add(listener);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void removeFleetMemberListener(FleetMemberListener listener) {
		var lock = getLock();
		lock.lock();
		try {
			if (listeners != null) {
				listeners.remove(listener);
				if (listeners.size() == 0) {
					listeners = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * All instances share one global reentrant lock. Nested calls on the same thread, such as
	 * incrementConstruction to setModules to fireHullModelUpdated, therefore do not deadlock.
	 */
	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	@Override
	public void destroy() {
		var lock = getLock();
		lock.lock();
		try {
			// A repeat call returns at once, so membership, dock and mountings are torn down only
			// once.
			if (destroyed) {
				return;
			}
			undock();
			destroyed = true;
			fleetMembership.destroy();
			dockModel.destroy();
			// Mountings exist only if getHardpoints has run.
			if (mountings != null) {
				mountings.destroy();
			}
			SwingUtilities.invokeLater(new InfoGeneratorUpdate());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isDestroyed() {
		var lock = getLock();
		lock.lock();
		try {
			return destroyed;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void undock() {
		// Do nothing
	}

	@Override
	public DockModel getDockModel() {
		return dockModel;
	}

	@Override
	public boolean setDocked(FleetMember member) {
		// Do nothing
		return false;
	}

	@Override
	public FleetMember getDockedWith() {
		// Do nothing
		return null;
	}

	@Override
	public void fireDockContentsChanged() {
		var lock = getLock();
		lock.lock();
		try {
			// After destruction, dock changes no longer reach the fleet.
			if (isDestroyed()) {
				return;
			}
			if (fleetMembership.getFleet() != null) {
				fleetMembership.getFleet().updateFleetDocked();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public InstallationShipyardModel getShipyardModel() {
		// Do nothing
		return null;
	}

	@Override
	public void fireShipyardContentsChanged() {
		// Do nothing
	}

	private ImageIcon getIcon(String iconName) {
		return IconLoader.getIcon(iconName);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Returns a new list with new panels on every call.
	 */
	@Override
	public List<InfoPanel> getInfoPanels() {
		List<InfoPanel> list = new LinkedList<InfoPanel>();
		list.add(new FleetMemberViewPanel(context, this));
		list.add(new HardpointViewPanel(context, this));
		return list;
	}

	// Objects
	@Override
	public long getUID() {
		return uid;
	}

	@Override
	public void setUID(long uid) {
		this.uid = uid;
	}

	// Geometry
	@Override
	public boolean isMobile() {
		return false;
	}

	// HullModel
	@Override
	public long getVolume() {
		// Each module counts as 30 volume units, so 250 modules gives 7500.
		return modules * 30L;
	}

	@Override
	public long getSpecifiedVolume() {
		return desiredModules * 30L;
	}

	@Override
	public double getAcceleration() {
		return 0;
	}

	@Override
	public double getAccelerationInG() {
		return 0;
	}

	@Override
	public int getHullClass() {
		// The hull class is derived from the current built volume, not from the desired volume.
		return EquipmentCapabilities.getHullClass(getVolume());
	}

	@Override
	public CapabilitiesView getCapabilitiesView() {
		return new CapabilitiesView(this);
	}

	@Override
	public AttributeModel getAttributeModel() {
		return template.getAttributeModel();
	}

	@Override
	public long getDamage() {
		return damage;
	}

	public void setDamage(long damage) {
		this.damage = damage;
	}
	
	@Override
	public long getThreatValue() {
		return threatValue;
	}
	
	/**
	 * Adds the base impact of emplacements of the four weapon types; other emplacement types add
	 * nothing. The threat is max(hull class, (long)(sqrt(impact) * sqrt((armour + deflector + EPM)
	 * / 80))). Example: impact 400 gives 20, and defences totalling 2000 give sqrt(25) = 5, so the
	 * threat is 100 unless the hull class is higher. Because the defences already include damage,
	 * the value reflects damage at the time of the call.
	 */
	private void recalcThreat() {
		if (destroyed) {
			threatValue = 0;
		} else {
			var impact = 0L;
			for (HardpointModel hardpoint: getHardpoints()) {
				var empl = hardpoint.getEmplacement();
				if (empl != null) {
					switch (empl.getType()) {
					case AntiMatter:
					case ElectroMagnetic:
					case NovaEmission:
					case PhysicalDissociator:
						impact += empl.getBaseImpact();
					default:
						// Do nothing
					}
				}
			}
			var impactRoot = Math.sqrt(impact);
			var defence = Math.sqrt((
				getArmourStrength() +
				getDeflectorFieldStrength() +
				getEPMStrength()
			) / 80);
			threatValue = Math.max(
				getHullClass(), (long)(impactRoot * defence)
			);
		}
	}
	
	@Override
	public void healAll() {
		damage = 0;
		// Uses the mountings field directly, so getHardpoints must have built it first.
		mountings.healAll();
	}

	@Override
	public InfoPanel getConfigurationPanel() {
		// Created on first request and reused afterwards.
		if (configurationPanel == null) {
			configurationPanel = new LightweightBaseConfigurationPanel(this, context);
		}
		return configurationPanel;
	}

	@Override
	public void receiveDamage(long damage) {
		// Zero or negative damage changes nothing, including hardpoints.
		if (damage <= 0) {
			// Do nothing
		} else {
			var volume = getVolume();
			this.damage += damage;
			var randomizer = context.getRandomizer();
			// ps is the total damage as a percentage of volume, and dp is this hit's percentage. A
			// zero volume sets both to 100, so any positive hit destroys the base.
			var ps = volume == 0 ? 100 : (int)(this.damage * 100 / volume);
			var dp = volume == 0 ? 100 : (int)(damage * 100 / volume);
			// Destruction is possible only past 60 percent damage. Example: volume 1000, prior
			// damage 550 and a hit of 100 give ps 65 and dp 10, so v = 75 plus two 0–9 rolls, and
			// the base is destroyed when the rolls sum to more than 5.
			if (ps > 60) {
				var v = randomizer.nextInt(10) + randomizer.nextInt(10) + ps + dp;
				if (v > 80) {
					destroy();
				}
			}
			// Hardpoints take the full hit even when this call has just destroyed the base.
			getHardpoints().receiveDamage(damage);
		}
	}
	
	@Override
	public SkillModel getSkillModel() {
		return skillModel;
	}

	// Description
	@Override
	public String getType() {
		return template.getType();
	}

	@Override
	public String getTypeClass() {
		return template.getTypeClass();
	}

	// Capacities
	@Override
	public long getCargoCapacity() {
		// Each cargo module holds 20 units.
		return cargoModules * 20L;
	}

	/**
	 * The base has no drives or extraction tools, so this range and the four values below are
	 * fixed at zero.
	 */
	@Override
	public double getJumpDriveRange() {
		return 0.0;
	}

	@Override
	public double getSEWRange() {
		return 0.0;
	}

	@Override
	public double getDredgeFactor() {
		return 0.0;
	}

	@Override
	public double getInfrastructureFactor() {
		return 0.0;
	}

	@Override
	public double getWarpBoost() {
		return 0.0;
	}

	// Hardpoints
	@Override
	public MountingList getHardpoints() {
		var lock = getLock();
		lock.lock();
		try {
			long now = context.getClock().getTimeInMillans();
			// Mountings are rebuilt once they are older than 536870912 millans
			if (
				mountings == null ||
				now - mountingsCreatedMillans > 536870912L
			) {
				mountingsCreatedMillans = now;
				// Needs a fleet with a faction. Without a controller the base gets a default
				// MountingList instead of the controller's base list.
				FactionController controller = getFleet().getFaction().getFactionController();
				if (controller != null) {
					mountings = controller.getBaseMountingList(this);
				} else {
					mountings = new MountingList();
				}
				// A freshly built list is initialised and recovered before it is cached and
				// returned.
				mountings.init(context, this);
				mountings.recover();
			}
			return mountings;
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public DoubleProperty getAccelerationInGProperty() {
		return DoubleProperty.ZERO;
	}

	@Override
	public DoubleProperty getJumpDriveRangeProperty() {
   	    return DoubleProperty.ZERO;		
	}

	@Override
	public boolean isSovereign() {
		return true;
	}

	@Override
	public int getHardpointCountLimit() {
		// One hardpoint, plus one more per hull class.
		return 1 + EquipmentCapabilities.getHullClass(getVolume());
	}

	@Override
	public long getHardpointVolumeLimit() {
		return HardpointUtil.getHardpointVolume(modules);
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
	public FreightStore getFreightStore() {
		// The base has no store of its own; freight lives with its fleet, so a fleet is required.
		return getFleet().getFreightStore();
	}

	// Equipment capabilities
	@Override
	public void updateFactionKnowledge(Faction faction) {
		// A null faction leaves the previously set knowledge in place.
		if (faction != null) {
			capabilities.setFactionKnowledge(faction.getFactionKnowledge());
		}
	}
	
	@Override
	public double getArmourStrength() {
		// Scales linearly with the undamaged fraction: damage 250 of volume 1000 gives 0.75 of
		// full strength. The Desired variants and the stabiliser and agency boosts ignore damage.
		return (1 - (double) damage / getVolume()) * capabilities.getArmourStrength(getVolume());
	}

	@Override
	public double getDesiredArmourStrength() {
		return capabilities.getArmourStrength(getVolume());
	}

	@Override
	public double getDeflectorFieldStrength() {
		return (1 - (double) damage / getVolume()) * capabilities.getDeflectorFieldStrength(getVolume());
	}

	@Override
	public double getDesiredDeflectorFieldStrength() {
		return capabilities.getDeflectorFieldStrength(getVolume());
	}

	@Override
	public double getDeflectorStabiliserBoost() {
		return capabilities.getDeflectorStabiliserBoost(getVolume());
	}

	@Override
	public double getEPMStrength() {
		return (1 - (double) damage / getVolume()) * capabilities.getEPMStrength(getVolume());
	}

	@Override
	public double getDesiredEPMStrength() {
		return capabilities.getEPMStrength(getVolume());
	}

	@Override
	public double getEPMAgencyBoost() {
		return capabilities.getEPMAgencyBoost(getVolume());
	}

	@Override
	public double getDeflectorResistanceMultiplier(EmplacementType type) {
		return capabilities.getDeflectorResistanceMultiplier(type);
	}

	@Override
	public double getAntiMatterYieldMultiplier() {
		return capabilities.getAntiMatterYieldMultiplier();
	}

	@Override
	public double getNovaYieldMultiplier() {
		return capabilities.getNovaYieldMultiplier();
	}

	@Override
	public double getDissociatorYieldMultiplier() {
		return capabilities.getDissociatorYieldMultiplier();
	}

	@Override
	public double getEMYieldMultiplier() {
		return capabilities.getEMYieldMultiplier();
	}

	@Override
	public double getEPMResistanceMultiplier() {
		return capabilities.getEPMResistanceMultiplier();
	}

	@Override
	public int getTargettingBonus() {
		return capabilities.getTargettingBonus();
	}

	@Override
	public int getEvasionBonus() {
		return capabilities.getEvasionBonus();
	}

	@Override
	public double getArmourResistanceMultiplier(EmplacementType type) {
		return capabilities.getArmourResistanceMultiplier(type);
	}

	@Override
	public double getHullResistanceMultiplier(EmplacementType type) {
		return capabilities.getHullResistanceMultiplier(type);
	}

	// Munitions
	@Override
	public void rearm() {
		// Do nothing
	}
	
	@Override
	public MunitionModel getMunitionModel() {
		// Falls back to the shared infinite model when the fleet, its faction or the faction's
		// controller is absent. Mirror fields and ablative armour are drawn from whichever model
		// is returned.
		var fleet = getFleet();
		if (fleet != null) {
			var faction = fleet.getFaction();
			if (faction != null) {
				var controller = faction.getFactionController();
				if (controller != null) {
					return controller.getMunitionModel();
				}
			}
		}
		return INFINITE_MUNITIONS;
	}

	// Capacities
	@Override
	public long getRecreationModules() {
		return recreationModules;
	}

	@Override
	public long getInhabitantCapacity() {
		// Five inhabitants per accommodation module.
		return accommodationModules * 5L;
	}

	// Maintenance
	@Override
	public long getMaintenance() {
		// Weighted module sum. Example: 10 accommodation, 20 cargo, 5 equipment, 4 dock, 2
		// shipyard and 3 industrial give 10 + 40 + 50 + 8 + 10 + 30 = 148.
		return
			accommodationModules +
			cargoModules * 2 +
			equipmentModules * 10 +
			dockModules * 2 +
			shipyardModules * 5 +
			industrialModules * 10;
	}

	@Override
	public double getMaintenanceSCU() {	
		// The division happens on longs before widening to double, so the result is a whole
		// number: 5000 gives 2.0 and 148 gives 0.0.
		return getMaintenance() / 2048L;
	}

	@Override
	public boolean checkSoulIntegrity() {
		// Passes when the damage percentage plus a 0–9 roll is at most 30. An undamaged base
		// passes on any roll, while 31 percent damage or a zero volume fails on any roll.
		var randomizer = context.getRandomizer();
		long volume = getVolume();
		int ps = volume == 0 ? 100 : (int)(damage * 100 / volume);
		int v = randomizer.nextInt(10) + ps;
		return v <= 30;
	}

	@Override
	public void sparesShortfall(double proportion) {
		// Do nothing
	}

	@Override
	public long getDesiredRepair() {
		// No damage means no repair request. Otherwise the request is capped by getMaxRepair.
		if (damage == 0) {
			return 0;
		} else {
			return Math.min(damage, getMaxRepair());
		}
	}

	private long getMaxRepair() {
		var v = getVolume();
		// Grows with the intact volume. Example: volume 7500 and damage 500 give 1 +
		// (long)(7000^0.666), about 364, so getDesiredRepair returns 364 when damage exceeds that
		// cap and the damage itself otherwise.
		return 1 + (long) Math.pow(v - damage, 0.666);
	}

	@Override
	public void repair(long amount) {
		// Non-positive amounts leave damage unchanged, and damage is clamped at zero. The
		// mountings are healed either way, so the same precondition as healAll applies.
		if (amount > 0) {
			damage = Math.max(0, damage - amount);
		}
		mountings.healAll();
	}

	@Override
	public boolean generateMirrorField() {
		return getMunitionModel().acquireMirrorField(1);
	}

	@Override
	public boolean installAblativeArmour() {
		return getMunitionModel().acquireAblativeArmour(1);
	}

	// Installations
	@Override
	public boolean containsInstallation(Installation installation) {
		// Do nothing
		return false;
	}

	/**
	 * Factories exist only in the Installation built by inflate; the base itself reports none.
	 */
	@Override
	public List<Factory> getFactories() {
		// Do nothing
		return Collections.emptyList();
	}

	@Override
	public List<Facility> getFacilities() {
		// Do nothing
		return Collections.emptyList();
	}

	@Override
	public DockSummary getDockSummary() {
		return dockModel.getSummary();
	}

	@Override
	public ShipyardSummary getShipyardSummary() {
		// A new summary is returned per call. Its capacity reads shipyardModules live at 20 per
		// module, so it follows later resizes, and its load is always zero.
		return new ShipyardSummary() {
			@Override
			public long getShipyardLoad() {
				return 0;
			}

			@Override
			public long getShipyardCapacity() {
				return shipyardModules * 20L;
			}
		};
	}

	@Override
	public boolean isExtensible() {
		return false;
	}

	@Override
	public void scale(int pc) {
		// Do nothing
	}
	
	@Override
	public boolean isConstructionSuspended() {
		return false;
	}
	
	@Override
	public void suspendConstruction(boolean suspended) {
		// Do nothing
	}

	// Exports
	@Override
	public long getExportPrice() {
		return 0;
	}

	@Override
	public ResourceZone getResourceZone() {
		return null;
	}

	// Design
	public String getTemplateID() {
		return template.getTemplateID();
	}

	public long getDesiredModules() {
		return desiredModules;
	}

	public void setDesiredModules(long desiredModules) {
		// An unchanged target does nothing. Lowering the target below modules shrinks nothing,
		// because scheduleConstruction only acts when modules is below the target.
		if (this.desiredModules == desiredModules) {
			// Do nothing
		} else {
			this.desiredModules = desiredModules;
			scheduleConstruction();
		}
	}

	public long getConstructionCompletionTimeMillans() {
		return constructionCompletionTimeMillans;
	}

	/**
	 * recover treats a nonzero value as a pending step to register again.
	 */
	public void setConstructionCompletionTimeMillans(long constructionCompletionTimeMillans) {
		this.constructionCompletionTimeMillans = constructionCompletionTimeMillans;
	}

	private void incrementConstruction() {
		var lock = getLock();
		lock.lock();
		try {
			if (isDestroyed()) {
				return;
			}
			// The step grows roughly with modules^(2/3). Example: 1000 modules at build rate 1.0
			// gives (long)(1 + 1.6 * 99.5), which is 160. The sum is capped at desiredModules.
			var construction = (long)(1 + 1.6 * Math.pow(
				this.modules, 0.666
			) * context.getSettingsManager().getAIBuildRate());
			long modules = Math.min(
				this.desiredModules,
				this.modules + construction
			);
			var fleet = getFleet();
			var shortfall = this.desiredModules - modules;
			// Any shortfall can also be covered from the faction's AI integer value under key 150,
			// taking at most one more step's worth and never more than the shortfall. Example:
			// target 2000, 1000 built, step 160 gives 1160 with a shortfall of 840. With a faction
			// value of 100, that 100 is taken, the value drops to 0 and modules reaches 1260.
			if (fleet != null && shortfall > 0) {
				// Try to steal from the fleet's factions' resources
				var willSteal = Math.min(shortfall, construction);
				var faction = fleet.getFaction();
				if (faction != null) {
					var integer = faction.getAIIntegerValue(150, 0);
					if (willSteal > 0 && integer > 0) {
						var estimatedSteal = Math.min(integer, willSteal);
						faction.incAIIntegerValue(150, -estimatedSteal);
						if (estimatedSteal > 0) {
							modules += estimatedSteal;
						}
					}
				}
			}
			// Because the stolen amount never exceeds the shortfall, modules never passes
			// desiredModules here.
			setModules(modules);
			// Must be cleared before scheduleConstruction, which only schedules when no completion
			// time is pending. Clearing it lets the next step chain.
			constructionCompletionTimeMillans = 0;
			recalcThreat();
			scheduleConstruction();
		} finally {
			lock.unlock();
		}
	}
	
	private void scheduleConstruction() {
		var lock = getLock();
		lock.lock();
		try {
			// Schedules only with a context, no pending step, and the base below its target, so
			// repeated calls cannot stack tasks.
			if (context != null && constructionCompletionTimeMillans == 0 && modules < desiredModules) {
				// The delay is 75 percent of the template time plus a random extra of up to a
				// quarter of that. Example: a template time of 400000 gives a completion between
				// now + 300000 and now + 375000.
				var scheduled = (long)(
					0.75 * template.getConstructionTimeMillans(getFleet())
				);
				var deviation = 0.25 * scheduled;
				scheduled += (long)(context.getRandomizer().nextDouble() * deviation);
				var now = context.getClock().getTimeInMillans();
				// The absolute time is stored so that recover can register the same moment again.
				constructionCompletionTimeMillans = now + scheduled;
				context.getTaskManager().scheduleAbsolute(
					incrementConstructionRunnable,
					constructionCompletionTimeMillans
				);
			}
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void bottleneckThresholdUpdated() {
		// Do nothing
	}
	
	// Loot
	@Override
	public void addLoot(FreightStore store, double sack) {
		// Core modules
		var core = modules / 10;

		// Command systems
		var commandSystems = core / 4;

		// Deflector field generators
		var deflectorField = (long)(
			template.getEquipmentDeflectorFieldProportion() *
			template.getEquipmentProportion() *
			modules
		);

		// Deflector field stabilisers
		var deflectorStabiliser = (long)(
			template.getEquipmentDeflectorStabiliserProportion() *
			template.getEquipmentProportion() *
			modules
		);

		// EPM systems
		var epmSystems = (long)(
			template.getEquipmentEPMShellProportion() *
			template.getEquipmentProportion() *
			modules
		);

		// Hull plating
		var hullPlating = core;

		// Live crew
		var liveCrew = (long)(
			template.getAccommodationProportion() * modules
		);

		// Weapon systems
		long weaponSystems = 0;
		// Weapon loot counts emplacement volume of the four weapon types, the same types
		// recalcThreat counts, but by volume rather than base impact.
		for (HardpointModel hardpoint: getHardpoints()) {
			var empl = hardpoint.getEmplacement();
			if (empl != null) {
				switch (empl.getType()) {
				case AntiMatter:
				case ElectroMagnetic:
				case NovaEmission:
				case PhysicalDissociator:
					weaponSystems += empl.getVolume();
				default:
					// Do nothing
				}
			}
		}

		// Needs a fleet and a faction. Each base quantity above is multiplied by sack and passed
		// through getLootAmount. Example: 1000 modules gives a core of 100, 25 command systems and
		// 100 hull plating.
		var subType = new XenotechFreightSubType(getFleet().getFaction().getGroup());
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_COMMAND_SYSTEMS,
				subType,
				getLootAmount(commandSystems * sack)
			),
			false
		);
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS,
				subType,
				getLootAmount(deflectorField * sack)
			),
			false
		);
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS,
				subType,
				getLootAmount(deflectorStabiliser * sack)
			),
			false
		);
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_EPM_SYSTEMS,
				subType,
				getLootAmount(epmSystems * sack)
			),
			false
		);
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_HULL_PLATING,
				subType,
				getLootAmount(hullPlating * sack)
			),
			false
		);
		store.addUpdate(
			new FreightItem(
				FreightType.XENOTECH_WEAPON_SYSTEMS,
				subType,
				getLootAmount(weaponSystems * sack)
			),
			false
		);

		// The crew's fate depends on the faction group: Privateer crews become pirates and
		// Abandoned yields no crew. Any other group yields prisoners for a Military designation
		// and refugees otherwise.
		if (getFleet().getFaction().getGroup() == Group.Privateer) {
			store.addUpdate(
				new FreightItem(
					FreightType.LIVE_PIRATES,
					getLootAmount(liveCrew * sack)
				),
				false
			);
		} else if (getFleet().getFaction().getGroup() == Group.Abandoned) {
			// Nothing salvageable
		} else {
			if (template.getDesignation() == Designation.Military) {
				store.addUpdate(
					new FreightItem(
						FreightType.LIVE_PRISONERS,
						getLootAmount(liveCrew * sack)
					),
					false
				);
			} else {
				store.addUpdate(
					new FreightItem(
						FreightType.LIVE_REFUGEES,
						getLootAmount(liveCrew * sack)
					),
					false
				);
			}
		}
	}

	/**
	 * A destroyed base yields far less. With sack 1000, a destroyed base gives 5 to 30 and an
	 * intact one gives 100 to 600, both truncated. Uses the static LOOT_RANDOM, not the context
	 * randomizer.
	 */
	private long getLootAmount(double sack) {
		if (destroyed) {
			return (long)(sack / 200 + LOOT_RANDOM.nextDouble() * sack / 40);
		} else {
			return (long)(sack / 10 + LOOT_RANDOM.nextDouble() * sack / 2);
		}
	}

	// Info generator
	@Override
	public InfoGenerator getInfoGenerator() {
		// Created on first request. InfoGeneratorUpdate does nothing until this has happened.
		if (infoGenerator != null) {
			return infoGenerator;
		} else {
			infoGenerator = new FleetMemberInfoGenerator(this, context);
			return infoGenerator;
		}
	}

	/**
	 * One instance is held in a field and registered again for every construction step.
	 */
	private final class IncrementConstructionRunnable implements Runnable {
		@Override
		public void run() {
			incrementConstruction();
		}
	}

	// Inflation
	public FleetMember inflate(SkillModel fleetSkillModel, boolean attachment) {
		// attachment picks the station hull model instead of the base hull model. Both get a fully
		// built installation, a copy of the current hardpoints and a new munition supply.
		FleetMemberHullModel hullModel;
		if (attachment) {
			hullModel = new StationFleetMemberHullModel(
				null,
				template.getTypeClass(),
				createCompleteInstallation(),
				getHardpoints().copy(),
				new MunitionSupply(),
				getAttributeModel(),
				fleetSkillModel
			);
		} else {
			hullModel = new BaseFleetMemberHullModel(
				null,
				template.getTypeClass(),
				createCompleteInstallation(),
				getHardpoints().copy(),
				new MunitionSupply(),
				getAttributeModel(),
				fleetSkillModel
			);
		}
		// Keeps the same UID and name as this base, so the inflated member stands in for it.
		FleetMember member = new DefaultFleetMember(
			getUID(),
			getName(),
			hullModel
		);
		member.setDesignation(getDesignation());
		member.init(context);
		// Damage above 100 is applied as 100 separate hits of damage / 100 (at least 1). Example:
		// 1234 becomes 100 hits of 12, totalling 1200.
		if (damage > 100) {
			for (var i = 0; i < 100; i++) {
				member.receiveDamage(Math.max(1, damage / 100));
			}
		} else if (damage > 0) {
			member.receiveDamage(damage);
		}
		return member;
	}

	/**
	 * Each bay's specified, allocated and built counts are all set to the same share, so the
	 * installation starts fully built. The real estate model gets allocated and built counts only.
	 */
	private Installation createCompleteInstallation() {
		var installation = new Installation();
		installation.getRealEstateModel().setAllocatedModules(modules);
		installation.getRealEstateModel().setModules(modules);
		installation.getCargoBayModel().setSpecifiedModules(cargoModules);
		installation.getCargoBayModel().setAllocatedModules(cargoModules);
		installation.getCargoBayModel().setModules(cargoModules);
		installation.getDockModel().setSpecifiedModules(dockModules);
		installation.getDockModel().setAllocatedModules(dockModules);
		installation.getDockModel().setModules(dockModules);
		installation.getShipyardModel().setSpecifiedModules(shipyardModules);
		installation.getShipyardModel().setAllocatedModules(shipyardModules);
		installation.getShipyardModel().setModules(shipyardModules);
		installation.getEquipmentBayModel().setSpecifiedModules(equipmentModules);
		installation.getEquipmentBayModel().setAllocatedModules(equipmentModules);
		installation.getEquipmentBayModel().setModules(equipmentModules);
		installation.getAccommodationModel().setSpecifiedModules(accommodationModules);
		installation.getAccommodationModel().setAllocatedModules(accommodationModules);
		installation.getAccommodationModel().setModules(accommodationModules);
		installation.getRecreationModel().setSpecifiedModules(recreationModules);
		installation.getRecreationModel().setAllocatedModules(recreationModules);
		installation.getRecreationModel().setModules(recreationModules);
		installation.getIndustrialModel().setSpecifiedModules(industrialModules);
		installation.getIndustrialModel().setAllocatedModules(industrialModules);
		installation.getIndustrialModel().setModules(industrialModules);
		
		// Factories
		List<Factory> factories = new LinkedList<Factory>();
		for (var factoryDesign: getFactoryDesigns()) {
			// Each factory is set fully allocated and built at its specified size and given its
			// desired specialization. A null result is skipped.
			var factory = (AbstractFactory)factoryDesign.createFactory();
			if (factory != null) {
				factory.setAllocatedModules(factory.getSpecifiedModules());
				factory.setModules(factory.getSpecifiedModules());
				factory.setSpecialization(factory.getDesiredSpecialization());
				factories.add(factory);
			}
		}
		installation.getIndustrialModel().setFactories(factories);
		
		// Equipment
		var equipment = new LinkedList<Equipment>();
		// The same five equipment subtype shares that setModules feeds into the capabilities.
		equipment.add(createEquipment(
			EquipmentType.Armour,
			(long)(equipmentModules * template.getEquipmentArmourProportion())
		));
		equipment.add(createEquipment(
			EquipmentType.DeflectorField,
			(long)(equipmentModules * template.getEquipmentDeflectorFieldProportion())
		));
		equipment.add(createEquipment(
			EquipmentType.DeflectorStabliser,
			(long)(equipmentModules * template.getEquipmentDeflectorStabiliserProportion())
		));
		equipment.add(createEquipment(
			EquipmentType.EPMShell,
			(long)(equipmentModules * template.getEquipmentEPMShellProportion())
		));
		equipment.add(createEquipment(
			EquipmentType.EPMAgency,
			(long)(equipmentModules * template.getEquipmentEPMAgencyProportion())
		));
		installation.getEquipmentBayModel().setEquipment(equipment);
		
		return installation;
	}
	
	/**
	 * Specified, allocated and built counts are all equal, so the item starts complete.
	 */
	private Equipment createEquipment(EquipmentType type, long modules) {
		var e = new DefaultEquipment(type);
		e.setSpecifiedModules(modules);
		e.setAllocatedModules(modules);
		e.setModules(modules);
		return e;
	}
	
	private List<FactoryDesign> getFactoryDesigns() {
		// Example: 996 industrial modules gives a ratio of 0.002, so an 80000 refinery becomes 160
		// and a 500-module design becomes 1. At 400 industrial modules the 500-module designs
		// truncate to 0 and are left out.
		var ratio = (double)industrialModules / FACTORY_TEMPLATE_SZ;
		List<FactoryDesign> designs = new LinkedList<FactoryDesign>();
		for (FactoryDesign design: FACTORY_TEMPLATE) {
			var sz = (long)(design.getModules() * ratio);
			if (sz > 0) {
				designs.add(new FactoryDesign(
					design.getFactoryType(),
					sz,
					design.getSpecialization()
				));
			}
		}
		return designs;
	}

	private final class InfoGeneratorUpdate implements Runnable {
		@Override
		public void run() {
			// Runs on the Swing event thread. It does nothing until getInfoGenerator has created
			// the generator.
			if (infoGenerator != null) {
				infoGenerator.fireUpdated();
			}
		}
	}
}
