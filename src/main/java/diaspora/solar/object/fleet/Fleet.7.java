package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.agent.AgentLink;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionController;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.galactic.object.GalacticObject;
import diaspora.renderer.DoubleProperty;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.composition.FleetComposition;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.task.FleetTask;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class for a fleet of ships.
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {

	/**
	 * These are aggregates rebuilt from the members by updateFleetCapabilities. The mobile fields
	 * sum only members that are mobile.
	 */
	private static final class FleetCapabilities {
		private boolean isMobile;
		private double acceleration;
		private long volume;
		private long mobileVolume;
		private String [] description;
		private FleetDrawProperties drawProperties;
		private long accommodation;
		private long recreation;
		private double jumpDriveRange;
		private double threat;
		private double mobileThreat;
		private double sewRange;
		private long maintenance;
		private boolean sovereign;
		private long mobileMaintenance;
		private boolean constructionSuspended;
		private boolean jumpDriveInoperative;
	}

	private final static class FleetFreightAlert {
		private FactionAlert alert;
		private long lastBreachTimeMillans = 0;
	}


	private abstract static class MunitionState {
		private long desired;
		private long current;
		private long remainder;

		/**
		 * reset leaves remainder untouched, so it carries over between recalculations.
		 */
		public void reset() {
			desired = 0;
			current = 0;
		}

		/**
		 * This is negative when the current stock exceeds the desired amount.
		 */
		public long getNeed() { return desired - current; }

		public abstract FreightType getFreightType();
		public abstract List<ManifestItem> getManifest();
		public abstract void setMemberCurrent(MunitionModel model, long value);
		public abstract long getMemberDesired(MunitionModel model);
	}


	protected Faction faction;
	protected AgentLink agentLink;
	protected double speed;
	protected volatile FleetTask task = null; 
	protected volatile FleetTask lastTask = null;
	protected volatile OrbitingConfiguration orbitingConfiguration;
	protected volatile Planet linkedPlanet; 
	protected List<Fleet> interceptors = new LinkedList<Fleet>();
	protected Fleet intercepting = null;
	private FactionAlert intrusionAlert = null;
	private FactionAlert replenishmentsAlert = null;
	private FactionAlert sparesAlert = null;
	/**
	 * There is one slot per FreightType value. destroy clears every slot, including empty ones.
	 */
	private FleetFreightAlert[] freightAlerts = new FleetFreightAlert[FreightType.values().length];

	private final FleetMunitions fleetMunitions = new FleetMunitions();
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities(); 
	private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();
	private final List<FleetMember> constituents = new LinkedList<FleetMember>();
	private List<FleetTaskListener> taskListeners = new LinkedList<FleetTaskListener>();
	private final FreightStore freightStore; 
	protected FleetDescriptor descriptor;
	private long [] maleInhabitants = new long[256];
	private long [] femaleInhabitants = new long[256];
	private Fleet joined = null;


	/**
	 * Setting a task equal to the current one returns at once, with no restart and no
	 * notification. Otherwise the old task is disposed or interrupted before the new one starts.
	 * lastTask takes the old task even when null is passed.
	 */
	public void setTask(FleetTask task, boolean dispose) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (this.task != null) {
				if (task != null && this.task.equals(task)) return;
				if (dispose) this.task.dispose();
				else this.task.interrupt();
			}
			lastTask = this.task;
			this.task = task;
			if (task != null) task.start();
			for (FleetTaskListener l: taskListeners) l.fleetTaskUpdated(this, task);
		} finally {
			lock.unlock();
		}
	}


	/**
	 * This runs without the lock and reads the volatile task field.
	 */
	public void fireTaskUpdated() {
		for (FleetTaskListener l: taskListeners) l.fleetTaskUpdated(this, task);
	}


	/**
	 * A non-terminal task takes precedence, then a landed planet, then the orbit description. This
	 * may return null.
	 */
	public String getTaskDescription() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (task != null && !task.isTerminal()) return task.getDescription();
			if (linkedPlanet != null) {
				return "landed on " + linkedPlanet.getName();
			} else {
				if (this.orbitingConfiguration == null) return null;
				return this.orbitingConfiguration.getDescription();
			}
		} finally {
			lock.unlock();
		}
	}


	public void addInterceptor(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			interceptors.add(fleet);
			context.getInterceptionManager().addFleet(this);
		} finally {
			lock.unlock();
		}
	}


	public void removeInterceptor(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			interceptors.remove(fleet);
			// The fleet stays registered with the interception manager while anything intercepts
			// it or while it is itself intercepting. addInterceptor registers it again on every
			// call.
			if (interceptors.size() == 0 && intercepting == null) {
				context.getInterceptionManager().removeFleet(this);
			}
		} finally {
			lock.unlock();
		}
	}


	@Override
	public String toString() {
		return name;
	}


	/**
	 * All fleets share one global lock. It is reentrant, so locked methods can call each other,
	 * such as setFaction calling updateFleetCapabilities.
	 */
	private final static ReentrantLock getLock() {
		return BigLock.getLock();
	}


	public void setJoined(Fleet joined) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.joined = joined;
		} finally {
			lock.unlock();
		}
	}


	public Fleet getJoined() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return this.joined;
		} finally {
			lock.unlock();
		}
	}


	@Override
	public void destroy() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			super.destroy();

			// Remove constituent ships.
			Iterator<FleetMember> mit = new LinkedList<FleetMember>(constituents).iterator();
			while (mit.hasNext()) {
				FleetMember member = mit.next();
				member.destroy();
			}

			if (task != null) task.dispose();

			if (linkedPlanet != null) {
				linkedPlanet.removeLinkedFleet(this);
				linkedPlanet = null;
			}

			// The model is kept in a local because removeSolarObject may clear this.solarModel,
			// and faction.removeFleet still needs the model the fleet was in.
			SolarModel solarModel = this.solarModel;
			if (this.solarModel != null) {
				this.solarModel.removeSolarObject(this);
			}

			if (faction != null) faction.removeFleet(this, solarModel);

			freightStore.removeFreightStoreMarketListener(this);
			freightStore.destroy();

			agentLink.destroy();
			if (intrusionAlert != null) {
				context.getFactionManager().getPlayerFaction().retractAlert(intrusionAlert);
				intrusionAlert = null;
			}

			context.getFactionManager().getPlayerFaction().removeFleetSighting(this);

			if (sparesAlert != null) {
				this.faction.retractAlert(sparesAlert);
				sparesAlert = null;
			}

			if (replenishmentsAlert != null) {
				this.faction.retractAlert(replenishmentsAlert);
				replenishmentsAlert = null;
			}

			for (int i = 0; i < freightAlerts.length; i++) {
				FleetFreightAlert fa = freightAlerts[i];
				if (fa != null) faction.retractAlert(fa.alert);
				freightAlerts[i] = null;
			}

			updateInfoGenerator();

		} finally {
			lock.unlock();
		}
	}


	public Faction getFaction() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return this.faction;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * The new faction must not be null, since addFleet is called on it. Agents are cleared and
	 * alerts are retracted from the old faction because they belong to it.
	 */
	public void setFaction(Faction faction) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (this.faction == faction) return;

			this.agentLink.setAgent(null); // remove all agents.

			if (this.faction != null) {
				// The replenishments alert may be outdated now.
				if (this.replenishmentsAlert != null) {
					this.faction.retractAlert(replenishmentsAlert);
					replenishmentsAlert = null;
				}

				// The spares alert may be outdated now.
				if (this.sparesAlert != null) {
					this.faction.retractAlert(sparesAlert);
					sparesAlert = null;
				}

				this.faction.removeFleet(this, this.solarModel);
			}

			this.faction = faction;

			faction.addFleet(this);

			// Let all members know of change so they get updates
			// to spares etc.
			for (FleetMember member: this.constituents) {
				member.updateFactionKnowledge(this.faction);
			}

			this.updateFleetCapabilities();

		} finally {
			lock.unlock();
		}
	}


	@Override
	public SolarModel getSolarModel() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return solarModel;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * @return the descriptor
	 */
	public FleetDescriptor getDescriptor() {
		return descriptor;
	}


	@Override
	public String getName() {
		return descriptor.getName();
	}

	

	/**
	 * Adds a fleet listener.
	 * @param listener
	 */
	public final void addFleetListener(FleetListener listener) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add(listener);
			// A new listener gets a full snapshot at once. The inhabitant arrays are cloned so the
			// listener cannot alter fleet state.
			listener.fleetImage(this, getConstituents(), fleetCapabilities.accommodation, maleInhabitants.clone(), femaleInhabitants.clone(), getReplenishmentsDays(), getSparesDays());
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Removes a fleet listener.
	 * @param listener
	 */
	public final void removeFleetListener(FleetListener listener) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Add a member to the fleet.
	 * @param fleetMember
	 */
	public void add(FleetMember fleetMember) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// LinkedList.add always returns true, so adding a member twice lists it twice and
			// notifies twice. Listener registration and recalculation run regardless.
			if (constituents.add(fleetMember)) {
				// Notify the fleet listeners.
				for (FleetListener listener: this.listeners)
					listener.fleetMemberAdded(this, fleetMember);
			}

			fleetMember.addFleetMemberListener(this);

			this.updateFleetCapabilities();

			this.redistributePlayerMunitions();

			if (fleetMember.getDesiredRepair() > 0) {
				this.memberNeedsRepairs();
			}

		} finally {
			lock.unlock();
		}
	}


	/**
	 * Re-adds a fleet-member that's just been recovered.
	 * @param member
	 */
	public void recoverMember(FleetMember member) {
		// Unlike add, this neither notifies fleet listeners nor recalculates capabilities.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			constituents.add(member);
			member.addFleetMemberListener(this);
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Remove a member from the fleet.
	 * @param fleetMember
	 */
	public void remove(FleetMember fleetMember) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Listeners hear of a removal only if the member was present. Unhooking and
			// recalculation run either way.
			if (constituents.remove(fleetMember)) {
				// Notify the fleet listeners.
				for (FleetListener listener: this.listeners)
					listener.fleetMemberRemoved(this, fleetMember);
			}

			fleetMember.removeFleetMemberListener(this);

			this.updateFleetCapabilities();

		} finally {
			lock.unlock();
		}
	}


	/**
	 * Gets the constituent fleet members.
	 * @return a collection of fleet members.
	 */
	public final List<FleetMember> getConstituents() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The caller gets a copy, and changing it does not affect the fleet.
			return new LinkedList<FleetMember>(constituents);
		} finally {
			lock.unlock();
		}
	}


	public final int getNumberOfMembers() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			return constituents.size();
		} finally {
			lock.unlock();
		}
	}


	public void leavePlanet() {
		if (linkedPlanet != null) {

			this.linkedPlanet.removeLinkedFleet(this);
			this.setLinkedPlanet(null);
		}
	}


	public void updateFleetCapabilities() {
		boolean wasMobile = fleetCapabilities.isMobile;
		double previousSEWRange = fleetCapabilities.sewRange;

		updateFleetCapabilities(fleetCapabilities);

		// The player SEW range is recalculated only when this fleet's SEW range actually changed.
		if (solarModel != null && fleetCapabilities.sewRange != previousSEWRange) {
			this.solarModel.recalcPlayerSEWRange();
		}

		// Only a change in mobility matters. Becoming mobile drops the player's sighting. Becoming
		// immobile adds a sighting of a foreign fleet in a player-monitored system and links the
		// fleet to a visitable planet it orbits, if that planet has no linked fleet yet.
		if (wasMobile != fleetCapabilities.isMobile) {
			if (fleetCapabilities.isMobile) {
				this.context.getFactionManager().getPlayerFaction().removeFleetSighting(this);
			} else {
				// Only the player faction gets sightings of foreign fleets.
				if (solarModel != null && solarModel.getVolume().isPlayerMonitored() && !this.faction.isPlayerFaction())
					this.context.getFactionManager().getPlayerFaction().addFleetSystemSighting(this, solarModel);

				// Establish a link with the parking orbit.
				final Orbitable o = getOrbiting();
				if (o != null && o instanceof VisitablePlanet) {
					Planet p = (Planet) o;
					if (p.getLinkedFleet() == null) {
						setLinkedPlanet(p);
						p.setLinkedFleet(this);
					}
				}
			}
		}
	}


	public void updateFactionKnowledge() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Let all members know of change so they get updates to spares etc.
			for (FleetMember member: this.constituents) {
				member.updateFactionKnowledge(this.faction);
			}
			this.updateFleetCapabilities();

		} finally {
			lock.unlock();
		}
	}


	public FleetComposition getFleetComposition(FleetComposition fleetComposition) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			fleetComposition.reset();
			for (FleetMember member: this.constituents) {
				fleetComposition.add(member);
			}
			return fleetComposition;
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Recalculates the fleet capabilities into the given snapshot.
	 * @param capabilities The snapshot object to populate.
	 */
	private final void updateFleetCapabilities(FleetCapabilities capabilities) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			FactionController factionController = null;
			if (this.faction != null) factionController = this.faction.getFactionController();
			boolean wasSovereign = capabilities.sovereign;
			long prevVolume = capabilities.volume;
			long prevAccommodation = capabilities.accommodation;

			// Reset calculated properties.
			capabilities.isMobile = true;
			if (factionController != null) {
				capabilities.sovereign = factionController.isSovereign(this);
			} else {
				capabilities.sovereign = false;
			}

			capabilities.accommodation = 0;
			capabilities.volume = 0;
			capabilities.mobileVolume = 0;
			capabilities.recreation = 0;
			capabilities.threat = 0;
			capabilities.mobileThreat = 0;
			capabilities.sewRange = 0;
			capabilities.maintenance = 0;
			capabilities.mobileMaintenance = 0;
			capabilities.constructionSuspended = false;
			capabilities.jumpDriveInoperative = false;

			fleetMunitions.reset();

			if (this.constituents.size() == 0) {
				capabilities.acceleration = 0;

				if (this.faction != null && !this.faction.isPlayerFaction()) {
					capabilities.description = new String [] { this.getName(), "Fleet", this.faction.getName(), "0 members", "0 SCU" };
				} else {
					capabilities.description = new String [] { this.getName(), "Fleet", "0 members", "0 SCU" };
				}

				capabilities.volume = 0;
				this.freightStore.setCapacity(0);

				capabilities.drawProperties = FleetDrawPropertiesFactory.getFleetDrawProperties(this);
				// This early return for an empty fleet skips the accommodation notification and
				// the primary-faction recalculation further down, even if the accommodation,
				// sovereignty or volume changed.
				return;

			} else {
				int memberCount = 0;
				// -1 means no undocked member has been seen yet. If every member is docked,
				// acceleration and jump range both stay -1. For undocked accelerations of 2.0 and
				// 0.5, the result is 0.5.
				double acceleration = -1;
				double jumpRange = -1;
				long freightCapacity = 0;
				boolean allJumpDrivesDesired = true;

				for (FleetMember member: this.constituents) {	
					freightCapacity += member.getCargoCapacity();

					capabilities.accommodation += member.getInhabitantCapacity();
					capabilities.recreation += member.getRecreationModules();

					capabilities.isMobile = capabilities.isMobile && member.isMobile();

					capabilities.threat += member.getThreatValue();

					capabilities.maintenance += member.getMaintenance();

					// A sovereign member makes the fleet sovereign even when the faction
					// controller says it is not.
					capabilities.sovereign |= member.isSovereign();

					capabilities.constructionSuspended |= member.isConstructionSuspended();

					if (member.isMobile()) {
						capabilities.mobileMaintenance += member.getMaintenance();
						capabilities.mobileThreat+= member.getThreatValue();
						capabilities.mobileVolume += member.getVolume();
					}

					// Only undocked members count towards these properties.
					if (member.getDockedWith() == null) {
						if (acceleration < 0) acceleration = member.getAcceleration();
						else acceleration = Math.min(acceleration, member.getAcceleration());

						DoubleProperty jumpRangeProp = member.getJumpDriveRangeProperty();

						if (jumpRange < 0) jumpRange = jumpRangeProp.getCurrent();
						else jumpRange = Math.min(jumpRange, jumpRangeProp.getCurrent());

						allJumpDrivesDesired &= (jumpRangeProp.getDesired() > 0);

						capabilities.sewRange = Math.max(capabilities.sewRange, member.getSEWRange());

						capabilities.volume += member.getVolume();
						memberCount++;
					}

					MunitionModel mm = member.getMunitionModel();
					mm.calcDesires();

					// Nova and complex nova share the same desired total, as do antimatter and
					// collapsed antimatter. Their current totals are summed separately.
					fleetMunitions.nova.desired += mm.getDesiredNova();
					fleetMunitions.complexNova.desired += mm.getDesiredNova();
					fleetMunitions.antimatter.desired += mm.getDesiredAntimatter();
					fleetMunitions.collapsedAntimatter.desired += mm.getDesiredAntimatter();
					fleetMunitions.mirrorField.desired += mm.getDesiredMirrorField();
					fleetMunitions.ablativeArmour.desired += mm.getDesiredAblativeArmour();

					fleetMunitions.nova.current += mm.getNova();
					fleetMunitions.antimatter.current += mm.getAntimatter();
					fleetMunitions.complexNova.current += mm.getComplexNova();
					fleetMunitions.collapsedAntimatter.current += mm.getCollapsedAntimatter();
					fleetMunitions.mirrorField.current += mm.getMirrorField();
					fleetMunitions.ablativeArmour.current += mm.getAblativeArmour();

				}

				// Inoperative when every drive wants range but the fleet has none.
				capabilities.jumpDriveInoperative = allJumpDrivesDesired && jumpRange == 0;

				capabilities.acceleration = acceleration;
				capabilities.jumpDriveRange = jumpRange;

				this.freightStore.setCapacity(freightCapacity);

				if (this.faction != null && !this.faction.isPlayerFaction()) {
					if (isTracked()) {
						// The volume is wrapped in BigDecimal because %g rejects a long. A volume
						// of 12345 prints as "1.23e+04 SCU" and 123 prints as "123 SCU".
						capabilities.description = new String [] { this.getName(), "Fleet", faction.getName(), memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)), "[Tracked]" };

					} else {
						capabilities.description = new String [] { this.getName(), "Fleet", faction.getName(), memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)) };
					}

				} else {
					capabilities.description = new String [] { this.getName(), "Fleet", memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)) };
				}
				capabilities.drawProperties = FleetDrawPropertiesFactory.getFleetDrawProperties(this);
			}

			if (prevAccommodation != capabilities.accommodation) {
				for (FleetListener listener: this.listeners) listener.fleetAccommodationUpdated(this, this.fleetCapabilities.accommodation);
			}
			
			if (this.solarModel != null) {
				// The primary faction depends on sovereignty and undocked volume, so it is
				// recalculated only when one of them changed.
				if (wasSovereign != capabilities.sovereign || prevVolume != capabilities.volume) {
					this.solarModel.recalcPrimaryFaction();
				}
			}

		} finally {
			lock.unlock();
		}
	}

	public FreightStore getFreightStore() {
		return freightStore;
	}


	public void spawnFrom(Fleet parentFleet) {
		spawnFrom(parentFleet, parentFleet.getFaction());
	}


	public void spawnFrom(Fleet parentFleet, Faction faction) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// setFaction also recalculates capabilities, so the faction is settled before anything
			// else here.
			this.setFaction(faction);

			if (!faction.isPlayerFaction()) {
				parentFleet.getFreightStore().dumpOverLimit();
			}

			// The parent's position is brought up to the current clock before it is copied, so the
			// new fleet starts where the parent is now.
			parentFleet.updateNavigationalConfiguration(this.context.getClock().getTimeInMillans());
			this.setLocation(parentFleet.x, parentFleet.y);
			this.rotate(parentFleet.angle);
			parentFleet.solarModel.addSolarObject(this);
			this.speed = parentFleet.speed;
			FleetMember biggest = null;
			// The designation comes from the member with the largest volume, and on a tie the
			// first one wins. With no members, the parent's designation is used.
			for (FleetMember member: this.constituents) {
				if (biggest == null) {
					biggest = member;
				} else {
					// Set the designation of the new fleet to be 
					// that of the largest constituent.

					if (member.getVolume() > biggest.getVolume()) {
						biggest = member;
					}
				}
			}

			if (biggest != null)
				this.setDesignation(biggest.getDesignation());
			else
				this.setDesignation(parentFleet.getDesignation());

			this.setFreightStoreLimitID(parentFleet.getFreightStoreLimitID());
			updateFleetCapabilities();

			if (parentFleet.orbitingConfiguration != null)
				this.orbitingConfiguration = parentFleet.orbitingConfiguration.copy();
			else
				this.stop();

		} finally {
			lock.unlock();
		}
	}

}
