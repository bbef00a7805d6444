/*
 * Holds what every concrete fleet member here inherits: its UID and name, the fleet it belongs to
 * through a FleetMembership, the dock it carries and the carrier it sits in, its listeners, and
 * the EquipmentCapabilities that the defence, resistance and yield figures are read from. Fleet
 * changes, docking and undocking run under the one shared lock from BigLock. Each change of name
 * or fleet notifies the listeners and then queues a refresh of the info generator on the Swing
 * event thread. Volume, damage, hardpoints, munitions and designation are supplied by subclasses,
 * and the loot helpers turn them into freight.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Group;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.XenotechFreightSubType;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.info.InfoGenerator;
import diaspora.installation.equipment.EquipmentCapabilities;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.solar.object.fleet.Fleet;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * What a full fleet member and a lightweight mobile one share: identity, fleet membership,
 * docking, listeners, the capabilities the combat figures are read from, loot amounts and the
 * info generator.
 */
public abstract class AbstractFleetMember implements FleetMember, LightweightDockContainer {

	/**
	 * One unseeded generator is shared by all members for loot amounts.
	 */
	private static final Random LOOT_RANDOM = new Random();

	protected long uid;
	protected String name;
	protected DiasporaContext context;
	/**
	 * Tracks which fleet the member is in; getFleet, setFleet and recoverFleet all go through it.
	 */
	protected final FleetMembership fleetMembership = new FleetMembership(this);
	protected final LightweightDockModel dockModel;
	/**
	 * Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove listeners
	 * while being notified without disturbing the loop.
	 */
	protected final CopyOnWriteArrayList<FleetMemberListener> listeners = new CopyOnWriteArrayList<FleetMemberListener>();
	protected final EquipmentCapabilities capabilities = new EquipmentCapabilities();
	/**
	 * The live carrier this member sits in, or null; while set, it takes precedence over
	 * dockedWithUID.
	 */
	protected FleetMember dockedWith;
	/**
	 * The saved carrier UID, held only until redock resolves it against the fleet.
	 */
	protected Long dockedWithUID;
	/**
	 * Once true, the threat value is zero, docking is refused and loot amounts fall to the
	 * destroyed range.
	 */
	protected boolean destroyed = false;
	/**
	 * Created lazily by getInfoGenerator; until then, update events go nowhere.
	 */
	protected FleetMemberInfoGenerator infoGenerator;

	/**
	 * @param dockedWithUID the UID of the member this one was docked with when saved, or null
	 * @param dockModules the modules the member's dock starts with
	 */
	protected AbstractFleetMember(long uid, Long dockedWithUID, long dockModules) {
		this.uid = uid;
		this.dockedWithUID = dockedWithUID;
		// The dock is built around this member as its container.
		this.dockModel = new LightweightDockModel(this, dockModules);
	}

	/**
	 * Every member shares the one BigLock lock, so fleet changes, docking and undocking for all
	 * members are serialised against one another.
	 */
	protected final ReentrantLock getLock() {
		return BigLock.getLock();
	}

//----------------------------------------------------------------------------------
//  Lifecycle
//----------------------------------------------------------------------------------

	@Override
	public void recoverFleet(Fleet fleet) {
		fleetMembership.recoverFleet(fleet);
	}

//----------------------------------------------------------------------------------
//  Identity
//----------------------------------------------------------------------------------

	@Override
	public long getUID() {
		return uid;
	}

	@Override
	public void setUID(long uid) {
		this.uid = uid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		// The old name is kept so that listeners learn both the new name, through this, and the
		// previous one.
		String old = this.name;
		this.name = name;
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberNameChanged(this, old);
		}
		fireInfoUpdated();
	}

	/**
	 * The UID of the member this one is docked with, or null.
	 */
	public Long getDockedWithUID() {
		// The field is read once into a local, so the null check and getUID see the same carrier;
		// before redock the saved UID is reported instead.
		FleetMember carrier = dockedWith;
		return carrier != null ? Long.valueOf(carrier.getUID()) : dockedWithUID;
	}

	@Override
	public String toString() {
		return name;
	}

//----------------------------------------------------------------------------------
//  Fleet
//----------------------------------------------------------------------------------

	/**
	 * Moves the member, and the members in its dock, to the fleet.
	 */
	@Override
	public void setFleet(final Fleet fleet) {
		// The lock is reentrant, and the docked members' setFleet calls below need that, since
		// they take the same lock while this thread holds it.
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Fleet old = fleetMembership.getFleet();
			fleetMembership.setFleet(fleet);
			// Each member in this dock is moved too, and its own setFleet moves whatever it
			// carries in turn, so a whole tree of docked members changes fleet together.
			dockModel.apply(new DockModel.DockAction() {
				@Override
				public void act(FleetMember member) {
					member.setFleet(fleet);
				}
			});
			// A null fleet, or a fleet with no faction, skips the faction knowledge update.
			if (fleet != null && fleet.getFaction() != null) {
				updateFactionKnowledge(fleet.getFaction());
			}
			// Listeners get the previous fleet, which is null when the member had none.
			for (FleetMemberListener listener : listeners) {
				listener.fleetMemberFleetChanged(this, old);
			}
			fireInfoUpdated();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Fleet getFleet() {
		return fleetMembership.getFleet();
	}

	@Override
	public void addFleetMemberListener(FleetMemberListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeFleetMemberListener(FleetMemberListener listener) {
		listeners.remove(listener);
	}

//----------------------------------------------------------------------------------
//  Docking
//----------------------------------------------------------------------------------

	/**
	 * Docks again with the member of the fleet this one was docked with when saved.
	 */
	protected void redock() {
		Fleet fleet = getFleet();
		// Only members of the same fleet are searched; with no saved UID or no fleet, nothing is
		// docked.
		if (dockedWithUID != null && fleet != null) {
			for (FleetMember carrier : fleet.getConstituents()) {
				if (carrier != this && carrier.getUID() == dockedWithUID.longValue()) {
					setDocked(carrier);
					break;
				}
			}
		}
		// The saved UID is dropped even when no carrier matched, so a later redock does nothing
		// and getDockedWithUID then reports only a live carrier.
		dockedWithUID = null;
	}

	@Override
	public FleetMember getDockedWith() {
		return dockedWith;
	}

	/**
	 * Docks in the carrier's dock if there is room.
	 *
	 * @return true if docked
	 */
	@Override
	public boolean setDocked(FleetMember carrier) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A member cannot dock with nothing, with itself, or once destroyed.
			if (carrier == null || carrier == this || destroyed) {
				return false;
			}
			// The old carrier is left before the new dock is checked, so a refused dock leaves
			// this member undocked from both.
			undock();
			DockModel dock = carrier.getDockModel();
			if (dock == null || !dock.canDock(this)) {
				return false;
			}
			// A DockOverflowException from add, even after canDock agreed, is turned into false,
			// and dockedWith stays null.
			try {
				dock.add(this);
			} catch (DockOverflowException e) {
				return false;
			}
			// dockedWith is set only after the dock has accepted the member.
			dockedWith = carrier;
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void undock() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Only a docked member has anything to undo; a second undock call does nothing.
			if (dockedWith != null) {
				DockModel dock = dockedWith.getDockModel();
				dockedWith = null;
				if (dock != null) {
					dock.remove(this);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public DockModel getDockModel() {
		return dockModel;
	}

	@Override
	public DockSummary getDockSummary() {
		return dockModel.getSummary();
	}

//----------------------------------------------------------------------------------
//  Events
//----------------------------------------------------------------------------------

	protected void fireInfoUpdated() {
		// The refresh runs later on the Swing event thread rather than inside the caller, which
		// may still hold the lock; with no info generator yet, nothing is queued.
		if (infoGenerator != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					infoGenerator.fireUpdated();
				}
			});
		}
	}

	@Override
	public void fireFactoryAdded(Factory factory) {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberFactoryAdded(this, factory);
		}
	}

	@Override
	public void fireFactoryRemoved(Factory factory) {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberFactoryRemoved(this, factory);
		}
	}

	@Override
	public void fireFacilityAdded(Facility facility) {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberFacilityAdded(this, facility);
		}
	}

	@Override
	public void fireFacilityRemoved(Facility facility) {
		for (FleetMemberListener listener : listeners) {
			listener.fleetMemberFacilityRemoved(this, facility);
		}
	}

//----------------------------------------------------------------------------------
//  Hull
//----------------------------------------------------------------------------------

	@Override
	public int getHullClass() {
		// The hull class comes from the volume alone.
		return EquipmentCapabilities.getHullClass(getVolume());
	}

	@Override
	public CapabilitiesView getCapabilitiesView() {
		return new CapabilitiesView(this);
	}

//----------------------------------------------------------------------------------
//  Combat
//----------------------------------------------------------------------------------

	/**
	 * The root of the weapons' impact times the root of the defences over 80, and never less than
	 * the hull class.
	 */
	@Override
	public long getThreatValue() {
		if (destroyed) {
			return 0L;
		}
		long impact = 0L;
		for (HardpointModel hardpoint : getHardpoints()) {
			Emplacement emplacement = hardpoint.getEmplacement();
			// Only active hardpoints with one of the four weapon types add their base impact;
			// other emplacement types count for nothing here.
			if (emplacement != null && hardpoint.isActive()) {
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
		// For example, defences summing to 320 give √(320/80) = 2, and a weapon impact of 400 then
		// gives √400 × 2 = 40; a lower result is raised to the hull class. Damage lowers the
		// defence term through getIntegrity.
		double defence = Math.sqrt((getArmourStrength() + getDeflectorFieldStrength() + getEPMStrength()) / 80);
		return Math.max(getHullClass(), (long) (Math.sqrt(impact) * defence));
	}

	/**
	 * The share of the hull still whole, which scales the defences.
	 */
	private double getIntegrity() {
		// A volume of zero or less counts as no integrity, which also keeps it out of the divisor.
		long volume = getVolume();
		if (volume <= 0) {
			return 0.0;
		}
		// Volume 100 with damage 25 gives 0.75; damage beyond the volume is held at 0 rather than
		// going negative.
		return Math.max(0.0, 1.0 - (double) getDamage() / volume);
	}

	@Override
	public double getArmourStrength() {
		return getIntegrity() * capabilities.getArmourStrength(getVolume());
	}

	@Override
	public double getDeflectorFieldStrength() {
		return getIntegrity() * capabilities.getDeflectorFieldStrength(getVolume());
	}

	@Override
	public double getEPMStrength() {
		return getIntegrity() * capabilities.getEPMStrength(getVolume());
	}

	@Override
	public boolean generateMirrorField() {
		return getMunitionModel().acquireMirrorField(1);
	}

	@Override
	public boolean installAblativeArmour() {
		return getMunitionModel().acquireAblativeArmour(1);
	}

	@Override
	public double getArmourResistanceMultiplier(EmplacementType type) {
		return capabilities.getArmourResistanceMultiplier(type);
	}

	@Override
	public double getDeflectorResistanceMultiplier(EmplacementType type) {
		return capabilities.getDeflectorResistanceMultiplier(type);
	}

	@Override
	public double getDeflectorStabiliserBoost() {
		return capabilities.getDeflectorStabiliserBoost(getVolume());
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
	public double getEMYieldMultiplier() {
		return capabilities.getEMYieldMultiplier();
	}

	@Override
	public double getDissociatorYieldMultiplier() {
		return capabilities.getDissociatorYieldMultiplier();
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
	public double getEPMAgencyBoost() {
		return capabilities.getEPMAgencyBoost(getVolume());
	}

	@Override
	public double getEPMResistanceMultiplier() {
		return capabilities.getEPMResistanceMultiplier();
	}

	@Override
	public double getHullResistanceMultiplier(EmplacementType type) {
		return capabilities.getHullResistanceMultiplier(type);
	}

//----------------------------------------------------------------------------------
//  Hardpoint container
//----------------------------------------------------------------------------------

	@Override
	public FreightStore getFreightStore() {
		Fleet fleet = getFleet();
		// A member outside any fleet has no freight store and gets null.
		return fleet == null ? null : fleet.getFreightStore();
	}

//----------------------------------------------------------------------------------
//  Loot
//----------------------------------------------------------------------------------

	/**
	 * Xenotech of the owner's group from the command systems, defences, hull and the weapons among
	 * the mountings, in that order.
	 */
	protected void addXenotechLoot(FreightStore store, double sack, XenotechFreightSubType subType, long core, long deflectorField, long deflectorStabiliser, long epmSystems) {
		// Unlike the threat value, weapon volume here counts every weapon emplacement, active or
		// not.
		long weaponSystems = 0L;
		for (HardpointModel hardpoint : getHardpoints()) {
			Emplacement emplacement = hardpoint.getEmplacement();
			if (emplacement != null) {
				switch (emplacement.getType()) {
				case AntiMatter:
				case ElectroMagnetic:
				case NovaEmission:
				case PhysicalDissociator:
					weaponSystems += emplacement.getVolume();
					break;
				default:
					break;
				}
			}
		}
		// core / 4 is whole-number division on a long, so a core of 10 becomes 2 before the sack
		// multiplies it; hull plating uses the full core.
		store.addUpdate(new FreightItem(FreightType.XENOTECH_COMMAND_SYSTEMS, subType, getLootAmount(core / 4 * sack)), false);
		store.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, subType, getLootAmount(deflectorField * sack)), false);
		store.addUpdate(new FreightItem(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, subType, getLootAmount(deflectorStabiliser * sack)), false);
		store.addUpdate(new FreightItem(FreightType.XENOTECH_EPM_SYSTEMS, subType, getLootAmount(epmSystems * sack)), false);
		store.addUpdate(new FreightItem(FreightType.XENOTECH_HULL_PLATING, subType, getLootAmount(core * sack)), false);
		store.addUpdate(new FreightItem(FreightType.XENOTECH_WEAPON_SYSTEMS, subType, getLootAmount(weaponSystems * sack)), false);
	}

	/**
	 * The crew as pirates of a privateer group, as prisoners of a military member or else as
	 * refugees; an abandoned member yields none.
	 */
	protected void addCrewLoot(FreightStore store, double sack, Group group, long liveCrew) {
		// Privateer crews become pirates whatever the designation; abandoned members add no crew.
		if (group == Group.Privateer) {
			store.addUpdate(new FreightItem(FreightType.LIVE_PIRATES, getLootAmount(liveCrew * sack)), false);
		} else if (group != Group.Abandoned) {
			// Among the other groups, military members give prisoners and any other designation
			// gives refugees.
			FreightType crew = getDesignation() == Designation.Military ? FreightType.LIVE_PRISONERS : FreightType.LIVE_REFUGEES;
			store.addUpdate(new FreightItem(crew, getLootAmount(liveCrew * sack)), false);
		}
	}

	/**
	 * Between 10% and 60% of the sack value, or 0.5% to 3% once destroyed.
	 */
	protected long getLootAmount(double sack) {
		// A sack of 1000 gives 100 up to just under 600 for a whole member, and 5 up to just under
		// 30 once destroyed; the cast drops any fraction.
		if (destroyed) {
			return (long) (sack / 200 + LOOT_RANDOM.nextDouble() * sack / 40);
		} else {
			return (long) (sack / 10 + LOOT_RANDOM.nextDouble() * sack / 2);
		}
	}

//----------------------------------------------------------------------------------
//  Info
//----------------------------------------------------------------------------------

	@Override
	public InfoGenerator getInfoGenerator() {
		// Built on first request with whatever context is held at that moment.
		if (infoGenerator == null) {
			infoGenerator = new FleetMemberInfoGenerator(this, context);
		}
		return infoGenerator;
	}

//----------------------------------------------------------------------------------
//  Destruction
//----------------------------------------------------------------------------------

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}
}
