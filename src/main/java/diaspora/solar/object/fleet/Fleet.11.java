package diaspora.solar.object.fleet;
import diaspora.ai.ActiveAI;
import diaspora.command.ToolAction;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionAlertLevel;
import diaspora.faction.FactionAlertType;
import diaspora.faction.FactionController;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.TradeItem;
import diaspora.galactic.object.GalacticObject;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.task.FleetTask;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.SwingUtilities;

/**
 * Fleets are sets of mobile solar bodies.
 */
public class Fleet extends SolarObject implements FleetMemberListener,
		GalacticObject, FreightStoreMarketListener {
	
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();
	private final List<FleetMember> constituents = new LinkedList<>();
	protected Faction faction;
	protected ToolAction orbitPrimaryAction;
	protected volatile LinkedList<MotionSegment> motionSegments = null;
	protected volatile FleetTask task = null;
	protected volatile OrbitingConfiguration orbitingConfiguration;
	protected volatile Planet linkedPlanet;
	protected double speed;
	private final FreightStore freightStore;
	/**
	 * Values that AI code attaches to this fleet, keyed by integer.
	 */
	protected Map<Integer, String> aiStringContext = new TreeMap<>();
	protected Map<Integer, Long> aiIntegerContext = new TreeMap<>();
	protected Map<Integer, Set<String>> aiStringSetContext = new TreeMap<>();
	private FactionAlert intrusionAlert = null;
	private FleetInfoGenerator infoGenerator;
	protected volatile ActiveAI activeAI = null;
	protected Fleet intercepting = null;
	
	public final String removeAIStringValue(final int key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiStringContext.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	public final void putAIIntegerValue(final int key, final long value) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			aiIntegerContext.put(key, value);
		} finally {
			lock.unlock();
		}
	}
	
	public final Long getAIIntegerValue(final int key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return aiIntegerContext.get(key);
		} finally {
			lock.unlock();
		}
	}
	
	public final long getAIIntegerValue(final int key, final long def) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final Long result = aiIntegerContext.get(key);
			return result == null ? def : result;
		} finally {
			lock.unlock();
		}
	}
	
	public final void incAIIntegerValue(final int key, final long inc) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A missing key counts as 0. The sum follows long arithmetic and wraps on overflow.
			final long cur = aiIntegerContext.getOrDefault(key, 0l);
			aiIntegerContext.put(key, cur + inc);
		} finally {
			lock.unlock();
		}
	}
	
	public final Long removeAIIntegerValue(final int key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return this.aiIntegerContext.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	public final boolean addAIStringSetValue(final int key,
			final String value) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The set is created on first use. Adding a value that is already present returns
			// false.
			Set<String> set = aiStringSetContext.get(key);
			if (set == null) {
				set = new TreeSet<>();
				aiStringSetContext.put(key, set);
			}
			return set.add(value);
		} finally {
			lock.unlock();
		}
	}
	
	public final Set<String> getAIStringSetValues(final int key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Returns the stored set itself, or null if nothing was ever added under the key.
			return aiStringSetContext.get(key);
		} finally {
			lock.unlock();
		}
	}
	
	public final boolean removeAIStringSetValue(final int key, final String value) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Set<String> set = aiStringSetContext.get(key);
			// An emptied set stays in the map.
			if (set == null)
				return false;
			return set.remove(value);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Injects a target storage volume level by scaling up the desired module
	 * counts of the lightweight members; counts are never scaled down.
	 * 
	 * @param volume the desired final volume to have
	 */
	public void aiSetDesiredVolume(final long volume) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Integer division: a volume below 30 gives 0, and no count changes. Example: volume
			// 3000 gives 100; with 40 desired modules in total, d is 2.5, so a member wanting 8
			// modules ends up wanting 20.
			final long dVolume = volume / 30L;
			double fMods = 0D;
			for (final FleetMember member : constituents) {
				if (member instanceof LightweightBaseFleetMember)
					fMods += ((LightweightBaseFleetMember) member)
							.getDesiredModules();
			}

			// Without any desired modules there is nothing to scale, and the division below would
			// be by zero.
			if (fMods <= 0D)
				return;

			final double d = (double) dVolume / fMods;
			// Counts only grow. A factor of 1 or less leaves every member unchanged, and the cast
			// to long truncates each scaled count.
			if (d > 1D) {
				for (final FleetMember member : constituents) {
					if (member instanceof LightweightBaseFleetMember)
						((LightweightBaseFleetMember) member)
								.setDesiredModules((long) (((LightweightBaseFleetMember) member)
										.getDesiredModules() * d));
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the AI currently controlling this fleet, or null if there is
	 *         none or it has been destroyed
	 */
	public ActiveAI getActiveAI() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed AI is cleared here, so later calls return null without asking it again.
			if (activeAI == null || activeAI.isDestroyed())
				return activeAI = null;
			else
				return activeAI;
		} finally {
			lock.unlock();
		}
	}

	public void setActiveAI(ActiveAI activeAI) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			this.activeAI = activeAI;
		} finally {
			lock.unlock();
		}
	}

	public Fleet getIntercepting() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A destroyed target reads as null, but unlike the active AI the field itself is kept.
			return intercepting == null || intercepting.isDestroyed() ? null
					: intercepting;
		} finally {
			lock.unlock();
		}
	}

	public Orbitable getOrbiting() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (orbitingConfiguration == null)
				return null;
			// A relative configuration always yields its orbitable. An absolute one yields its
			// target only if that target is Orbitable. Any other configuration yields null.
			if (orbitingConfiguration instanceof RelativeOrbitingConfiguration)
				return ((RelativeOrbitingConfiguration) orbitingConfiguration)
						.getOrbitable();
			if (orbitingConfiguration instanceof AbsoluteOrbitingConfiguration) {
				final SolarObject o = ((AbsoluteOrbitingConfiguration) orbitingConfiguration)
						.getOrbiting();
				if (o instanceof Orbitable)
					return (Orbitable) o;
			}
			return null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the resource zones being interacted with locally, either because
	 *         this fleet is in orbit of a resource zone or it has landed on a
	 *         planet with resource zones
	 */
	public List<ResourceZone> getLocalResourceZones() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// is it the orbiting orbitable
			final OrbitalResourceField orf = getOrbitingResourceField();
			// An orbited resource field takes precedence over the linked planet. When there is
			// neither, the result is null, not an empty list.
			if (orf != null)
				return orf.getResourceZones();
			// it's the linked planet...
			final Planet linkedPlanet = getLinkedPlanet();
			if (linkedPlanet != null
					&& linkedPlanet instanceof VisitablePlanet)
				return ((VisitablePlanet) linkedPlanet).getResourceZones();
			return null;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * If the fleet is not in orbit of an orbital resource field, it returns null
	 * otherwise it returns the field
	 * @return the orbited resource field, or null
	 */
	public OrbitalResourceField getOrbitingResourceField() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// instanceof is false for null, so a fleet without an orbiting configuration yields
			// null.
			if (!(orbitingConfiguration instanceof AbsoluteOrbitingConfiguration))
				return null;
			{
				final SolarObject so = ((AbsoluteOrbitingConfiguration) orbitingConfiguration)
						.getOrbiting();
				if (!(so instanceof OrbitalResourceField))
					return null;
				return (OrbitalResourceField) so;
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Destroys the undocked members that cannot jump, so that the rest of the
	 * fleet can jump. Nothing is destroyed if the fleet can already jump or if
	 * no member is docked or has a desired jump range.
	 */
	public void sacrificeForJump() {
		// This check runs before the lock is taken.
		if (getJumpRange() > 0)
			return;
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Set when any member is docked or has a desired jump range. If no member is,
			// destroying the stranded ones would destroy the whole fleet, so nothing is destroyed.
			boolean jumpie = false;
			final List<FleetMember> stranded = new LinkedList<>();
			for (FleetMember member : constituents) {
				if (member.getJumpDriveRangeProperty().getDesired() <= 0
						&& member.getDockedWith() == null)
					stranded.add(member);
				else
					jumpie = true;
			}
			if (jumpie)
				for (FleetMember member : stranded)
					member.destroy();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Docks the undocked members without jump range into the given carriers,
	 * largest members first.
	 * @param carriers the members to dock into; sorted by available capacity,
	 *            largest first
	 * @param orbital only members of this designation are docked
	 */
	public void autoDock(final List<FleetMember> carriers,
			Designation orbital) {
		final List<FleetMember> dockable = new LinkedList<>();
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (FleetMember c : constituents) {
				if (c.getDockedWith() == null && c.getJumpDriveRange() <= 0d
						&& c.getDesignation() == orbital)
					dockable.add(c);
			}
			Collections.sort(dockable, new Comparator<FleetMember>() {

				@Override
				public int compare(FleetMember o1, FleetMember o2) {
					return Long.compare(o2.getVolume(), o1.getVolume());
				}
			});
			// This sorts the caller's list in place. The order is fixed before docking starts and
			// is not re-sorted as capacity is used up.
			Collections.sort(carriers, new Comparator<FleetMember>() {

				@Override
				public int compare(FleetMember o1, FleetMember o2) {
					return Long.compare(o2.getDockModel()
							.getAvailableCapacity(), o1.getDockModel()
							.getAvailableCapacity());
				}
			});
			// once a member could not be docked, only smaller ones are tried
			long next = Long.MAX_VALUE;
			nextMember: for (FleetMember candidate : dockable) {
				// Once a member fits no carrier, members of the same or larger volume are skipped.
				// Example: for volumes 50, 50, 30, if the first 50 fails, the second is not tried
				// but the 30 is.
				if (candidate.getVolume() >= next)
					continue;
				for (FleetMember carrier : carriers) {
					if (candidate.setDocked(carrier))
						continue nextMember;
				}
				next = candidate.getVolume();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Undocks all members and then docks the members without jump range into
	 * the jump-capable members with dock capacity, largest members first.
	 */
	public void prepareForJump() {
		if (getJumpRange() > 0)
			return;
		final List<FleetMember> dockable = new LinkedList<>();
		final List<FleetMember> carriers = new LinkedList<>();
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (FleetMember c : constituents) {
				// Undocking everything first frees the carriers' capacity, so docking starts from
				// an empty state.
				c.undock();
				// Members that have jump range but no dock capacity are neither docked nor used as
				// carriers.
				if (c.getJumpDriveRange() <= 0d)
					dockable.add(c);
				else if (c.getDockModel().getDockCapacity() > 0L)
					carriers.add(c);
			}
		} finally {
			lock.unlock();
		}
		// Sorting and docking happen after the lock is released.
		Collections.sort(dockable, new Comparator<FleetMember>() {

			@Override
			public int compare(FleetMember o1, FleetMember o2) {
				return Long.compare(o2.getVolume(), o1.getVolume());
			}
		});
		Collections.sort(carriers, new Comparator<FleetMember>() {

			@Override
			public int compare(FleetMember o1, FleetMember o2) {
				return Long.compare(o2.getDockModel().getAvailableCapacity(),
						o1.getDockModel().getAvailableCapacity());
			}
		});
		long next = Long.MAX_VALUE;
		nextMember: for (FleetMember candidate : dockable) {
			if (candidate.getVolume() >= next)
				continue;
			for (FleetMember carrier : carriers) {
				if (candidate.setDocked(carrier))
					continue nextMember;
			}
			next = candidate.getVolume();
		}
	}

	@Override
	public void setSolarModel(SolarModel solarModel) {
		// Setting the same model again returns early, which avoids a second left/arrived
		// notification.
		if (this.solarModel == solarModel)
			return;

		// The faction must be non-null here. The controller may be null, and then no notifications
		// are sent.
		final FactionController fc = faction.getFactionController();
		// The departure is reported against the old model, so it has to happen before
		// super.setSolarModel replaces it.
		if (this.solarModel != null && fc != null)
			fc.factionFleetLeft(this, this.solarModel);
		super.setSolarModel(solarModel);
		// Orbit, speed and motion describe the old system and are reset on every change, including
		// a change to null.
		orbitingConfiguration = null;
		speed = 0D;
		motionSegments = null;
		
		if (!faction.isPlayerFaction() && solarModel != null) {
			checkIntrusionAlert(solarModel,
					faction.getPlayerAttitude(),
					solarModel.getVolume().isPlayerMonitored());
			if (!solarModel.getVolume().isPlayerMonitored())
				updateInfoGenerator();
		}
		// this.solarModel now holds the new model. Arrival is reported only when the new model is
		// non-null.
		if (this.solarModel != null && fc != null)
			fc.factionFleetArrived(this, this.solarModel);

		// The action is updated on the event dispatch thread. It is enabled only when there is a
		// model with a primary orbitable.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				Fleet.this.orbitPrimaryAction.setEnabled(solarModel != null
						&& solarModel.getPrimaryOrbitable() != null);
			}
		});
	}

	public void updateInfoGenerator() {
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// A fleet without an info generator is skipped.
				if (infoGenerator != null)
					infoGenerator.fireUpdated();
			}
		});
	}
	
	/**
	 * Recalculates the system attitude and, when the player faction's attitude
	 * towards this fleet's faction changed, rechecks the intrusion alert.
	 * @param faction the faction whose attitude changed
	 * @param targetFaction the faction the attitude is towards
	 * @param newAttitude the new attitude
	 */
	public void factionAttitudeChanged(
			Faction faction,
			Faction targetFaction,
			Attitude newAttitude) {
		// Read once, so the null check and the later uses see the same model.
		final SolarModel solarModel = this.solarModel;
		if (solarModel != null) {
			solarModel.recalcSystemAttitude();
			// Only the player faction's attitude towards this fleet's faction affects the
			// intrusion alert.
			if (faction.isPlayerFaction() && targetFaction == this.faction)
				checkIntrusionAlert(solarModel,
						newAttitude,
						solarModel.getVolume().isPlayerMonitored());
		}
	}
	
	/**
	 * takes travel destination into account
	 * @return the task's destination, or the current solar model if there is
	 *         none
	 */
	private SolarModel getDestination() {
		// Read once, because the field is volatile and may change between the check and the use.
		final FleetTask task = this.task;
		SolarModel result = null;
		if (task != null)
			result = task.getDestination();
		if (result != null)
			return result;
		return getSolarModel();
	}
	
	private void checkIntrusionAlert(final SolarModel solarModel,
			final Attitude newAttitude,
			final boolean playerMonitored) {
		final Faction PLAYER_FACTION = context
				.getFactionManager()
				.getPlayerFaction();
		SolarModel alertModel = null;
		// An existing alert is moved to the current system. The previous system is kept so that a
		// change of system can be detected below.
		if (intrusionAlert != null) {
			alertModel = intrusionAlert.getSolarModel();
			intrusionAlert.setSolarModel(solarModel);
		}
		// In a system that already holds hostile alerting player fleets, the current system
		// decides. Otherwise the fleet's destination decides, but only while the system is player
		// monitored.
		if (solarModel.hasHostileAlertingPlayerFleets()) {
			switch (newAttitude) {
			case Hostile: {
				final String message = newAttitude + " fleet " + getName() + " (" +
						faction.getName() + ") detected (OCCUPIED SYSTEM)";
				// A new alert is raised when there is none, or when the player faction no longer
				// holds the old one.
				if (intrusionAlert == null || !PLAYER_FACTION.hasAlert(intrusionAlert)) {
					intrusionAlert = PLAYER_FACTION.raiseAlert(
							FactionAlertLevel.WARNING,
							FactionAlertType.Intrusion,
							message,
							this,
							solarModel);
				} else if (alertModel != solarModel || !intrusionAlert
						.getMessage().endsWith("(OCCUPIED SYSTEM)")) {
					intrusionAlert.setMessage(message);
					PLAYER_FACTION.escalateAlert(intrusionAlert);
				}
				break;
			}
			// Any attitude other than Hostile withdraws the alert.
			default: {
				if (intrusionAlert != null) {
					PLAYER_FACTION.retractAlert(intrusionAlert);
					intrusionAlert = null;
				}
				break;
			}
			}
		} else if (playerMonitored) {
			final SolarModel destination = getDestination();
			if (destination != null && destination.hasHostileAlertingPlayerFleets()) {
				final String message = newAttitude + " fleet " + getName() + " (" +
						faction.getName() + ") detected";
				switch (newAttitude) {
				case Hostile: {
					if (intrusionAlert == null || !PLAYER_FACTION.hasAlert(intrusionAlert)) {
						intrusionAlert = PLAYER_FACTION.raiseAlert(
								FactionAlertLevel.WARNING,
								FactionAlertType.Intrusion,
								message,
								this,
								solarModel);
					} else
						intrusionAlert.setMessage(message);
					break;
				}
				default: {
					if (intrusionAlert != null) {
						PLAYER_FACTION.retractAlert(intrusionAlert);
						intrusionAlert = null;
					}
					break;
				}}
			} else if (intrusionAlert != null) {
				PLAYER_FACTION.retractAlert(intrusionAlert);
				intrusionAlert = null;
			}
		} else if (intrusionAlert != null) {
			PLAYER_FACTION.retractAlert(intrusionAlert);
			intrusionAlert = null;
		}
	}
	
	public void updateSolarModelMonitored(final SolarModel solarModel, final boolean playerMonitored) {
		if (!faction.isPlayerFaction()) {
			checkIntrusionAlert(solarModel,
					faction.getPlayerAttitude(),
					playerMonitored);
			if (!playerMonitored)
				updateInfoGenerator();
		}
	}
	
	public void checkIntrusion(final boolean playerMonitored) {
		if (!faction.isPlayerFaction()) {
			checkIntrusionAlert(solarModel,
					faction.getPlayerAttitude(),
					playerMonitored);
		}
	}
	
	public boolean isJumpCapable() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A fleet with jump range is still not jump capable unless it is mobile.
			return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0D;
		} finally {
			lock.unlock();
		}
	}
	
	public boolean isSovereign() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return faction.getGroup().isDiplomatic()
					&& fleetCapabilities.sovereign;
		} finally {
			lock.unlock();
		}
	}
	
	public boolean isConstructionSuspended() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return fleetCapabilities.constructionSuspended;
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void fleetMemberFleetChanged(FleetMember member, Fleet newFleet) {
	}
	
	public boolean hasExportsTo(Fleet other) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Fleets of the same faction use the friendly rules. Fleets of other factions trade
			// only under an active trade treaty.
			if (faction == other.faction)
				return freightStore.hasExportsToFriendly(other.getFreightStore());
			else if (faction.getRelationTo(other.faction)
					.isActiveTreaty(TreatyType.Trade))
				return freightStore.hasExportsToForeign(other.getFreightStore());
			else
				return false;
		} finally {
			lock.unlock();
		}
	}
	
	public boolean hasTributeFor(final Fleet other) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<FreightType, FactionDemand> demands = getFaction()
					.getTributeDemands(other.getFaction());
			return freightStore.hasTributeFor(other.getFreightStore(), demands);
		} finally {
			lock.unlock();
		}
	}
	
	public List<TradeItem> getTributeFor(final Fleet other) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<FreightType, FactionDemand> demands = getFaction()
					.getTributeDemands(other.getFaction());
			return getTributeFor(other, demands);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * @param other fleet receiving the tribute
	 * @param demands tribute demanded per freight type
	 * @return the items to hand over as tribute
	 */
	public List<TradeItem> getTributeFor(
			final Fleet other,
			Map<FreightType, FactionDemand> demands) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return freightStore.getTributeFor(other.getFreightStore(), demands);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Exports go to fleets of the same faction, or to fleets of factions with
	 * an active trade treaty.
	 * @param other fleet receiving the exports
	 * @return the items to export, empty if there is no trade
	 */
	public List<TradeItem> getExportsTo(Fleet other) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction == other.faction)
				return freightStore.getExportsToFriendly(other.getFreightStore());
			else if (faction.getRelationTo(other.faction)
					.isActiveTreaty(TreatyType.Trade))
				return
						freightStore.getExportsToForeign(
								other.getFreightStore(),
								faction != null && faction.isPlayerFaction());
			else
				return Collections.emptyList();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Distribution only happens between fleets of the same faction.
	 * @param other fleet receiving the goods
	 * @return the items to distribute, empty for fleets of other factions
	 */
	public List<TradeItem> getDistributionTo(Fleet other) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction == other.faction)
				return freightStore.getDistributionToFriendly(other.getFreightStore());
			else
				return Collections.emptyList();
		} finally {
			lock.unlock();
		}
	}
	
	public boolean hasExportsTo(final Fleet other, final FreightTypeSet typeSet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction == other.faction)
				return freightStore.hasExportsToFriendly(other.getFreightStore(), typeSet);
			else if (faction.getRelationTo(other.faction)
					.isActiveTreaty(TreatyType.Trade))
				return freightStore.hasExportsToForeign(other.getFreightStore(), typeSet);
			else
				return false;
		} finally {
			lock.unlock();
		}
	}
	
	public List<TradeItem> getExportsTo(Fleet other, final FreightTypeSet typeSet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (faction == other.faction)
				return
						freightStore.getExportsToFriendly(
								other.getFreightStore(),
								typeSet);
			else if (faction.getRelationTo(other.faction)
					.isActiveTreaty(TreatyType.Trade))
				return
						freightStore.getExportsToForeign(
								other.getFreightStore(),
								typeSet,
								faction != null && faction.isPlayerFaction());
			else
				return Collections.emptyList();
		} finally {
			lock.unlock();
		}
	}
	
	public void queryAddStructure(final Component component) {
		queryAddStructure(component, null);
	}
	
	/**
	 * Queries the addition of a structure to the fleet on the event dispatch
	 * thread.
	 * @param component the component this query is being requested from, to use
	 *            as the dialog's component
	 * @param preferredResource resource type passed on to the query, may be
	 *            null
	 */
	public void queryAddStructure(final Component component, final ResourceType preferredResource) {
		// On the event dispatch thread the query runs at once; from any other thread it is queued.
		if (EventQueue.isDispatchThread()) {
			queryAddStructureImpl(component, preferredResource);
		} else
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					queryAddStructureImpl(component, preferredResource);
				}
			});
	}
}
