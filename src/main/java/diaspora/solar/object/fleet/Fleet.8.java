package diaspora.solar.object.fleet;
import diaspora.agent.Agent;
import diaspora.agent.AgentLink;
import diaspora.agent.AgentLinkPanel;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionAlertLevel;
import diaspora.faction.FactionAlertType;
import diaspora.faction.FactionController;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.freight.FreightType;
import diaspora.freight.LuxuryStore;
import diaspora.freight.ManifestItem;
import diaspora.freight.MarketViewPanel;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.util.ProbabilityFunction;
import diaspora.util.StatisticsUtil;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {
	public static int FLAG_RestrictReproduction = 0x0010;
	private static final Random RANDOM = new Random();

	protected Faction faction;
	protected AgentLink agentLink;
	protected double speed;
	protected volatile FleetTask task = null;
	protected volatile OrbitingConfiguration orbitingConfiguration;
	protected List<Fleet> interceptors = new LinkedList<Fleet>();
	protected Fleet intercepting = null;
	protected Point2D.Double interceptPoint = null;
	
	private FactionAlert replenishmentsAlert = null;
	private FactionAlert sparesAlert = null;
	private FactionAlert jumpDriveAlert = null;
	
	private final FleetMunitions fleetMunitions = new FleetMunitions();
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();
	private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();
	private final FreightStore freightStore;
	private FleetInfoGenerator infoGenerator;

	private long totalInhabitants = 0l;
	/**
	 * Indexed by age in years, from 0 to 255.
	 */
	private long[] maleInhabitants = new long[256];
	private long[] femaleInhabitants = new long[256];
	private long replenishments;
	private long spares;
	private final LuxuryStore luxuryStore = new LuxuryStore();
	private long lastSparesTime = 0l;
	private int culturalFactor = 1;
	private long hullRepairRemainder = 0;
	
	private final String[] newCommandDescription = new String[] { "[New task]" };
	private final String[] appendCommandDescription = new String[] { "[Append task]" };
	private SolarPointAction[] solarPointActions;
	private SolarObjectAction[] solarObjectActions;
	private GalacticPointAction[] galacticPointActions;
	private GalacticObjectAction[] galacticObjectActions;

	private static final List<ManifestItem> SUPPLIES = new LinkedList<ManifestItem>();
	private static final List<ManifestItem> SPARES;
	static {
		SUPPLIES.add(new ManifestItem(FreightType.SUPPLIES_REPLENISHMENTS, 1d));
		SPARES = new LinkedList<ManifestItem>();
		SPARES.add(new ManifestItem(FreightType.SUPPLIES_SPARE_PARTS, 1d));
	}
	
	public void teleportTo(Fleet teleportTarget) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			setLocation(teleportTarget.x, teleportTarget.y);
		} finally {
			lock.unlock();
		}
	}
	
	public String getSystemUID() {
		return (solarModel == null ? null : solarModel.getUID());
	}

	public NavigationalConfiguration getNavigationalConfiguration() {
		return new NavigationalConfiguration(x, y, angle, speed, false);
	}
	
	public double getSpeed() {
		return speed;
	}
	
	public double getAcceleration() {
		return fleetCapabilities.acceleration;
	}
	
	public double getJumpRange() {
		return fleetCapabilities.jumpDriveRange;
	}
	
	public long getVolume() {
		return fleetCapabilities.volume;
	}
	
	public long getMobileVolume() {
		return fleetCapabilities.mobileVolume;
	}
	
	public double getThreat() {
		return fleetCapabilities.threat;
	}
	
	public double getMobileThreat() {
		return fleetCapabilities.mobileThreat;
	}
	
	public OrbitingConfiguration getOrbitingConfiguration() {
		return orbitingConfiguration;
	}

	public void setIntercepting(Fleet fleet) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The fleet must leave the old target's interceptor list before joining the new one.
			// Otherwise the old target keeps a stale interceptor.
			if (intercepting != null)
				intercepting.removeInterceptor(this);
			intercepting = fleet;
			interceptPoint = null;
			if (intercepting != null) {
				intercepting.addInterceptor(this);
				context.getInterceptionManager().addFleet(this);
			} else if (interceptors.size() == 0 && intercepting == null)
				context.getInterceptionManager().removeFleet(this);
		} finally {
			lock.unlock();
		}
	}

	public void updateFleetDocked() {
		updateFleetCapabilities();
	}
	
	public boolean isMobile() {
		return fleetCapabilities.isMobile;
	}
	
	public void fleetMemberNameChanged(FleetMember source, String oldName) {
	}

	public void fleetMemberDesignationChanged(FleetMember source, Designation oldDesignation) {
	}

	public void fleetMemberHullModelUpdated(FleetMember source, FleetMemberHullModel oldModel) {
		updateFleetCapabilities();
	}

	public void fleetMemberEquipmentUpdated(FleetMember source) {
		updateFleetCapabilities();
	}

	public void fleetMemberMountsUpdated(FleetMember source) {
		updateFleetCapabilities();
		redistributePlayerMunitions();
	}
	
	public void fleetMemberFactoryAdded(FleetMember source, Factory factory) {
	}
	
	public void fleetMemberFactoryRemoved(FleetMember source, Factory factory) {
	}

	public void fleetMemberFacilityAdded(FleetMember source, Facility facility) {
	}
	
	public void fleetMemberFacilityRemoved(FleetMember source, Facility facility) {
	}

	public void setAgent(Agent agent) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			agentLink.setAgent(agent);
		} finally {
			lock.unlock();
		}
	}
	
	public void updateFleetShipyard() {
		updateFleetCapabilities();
	}
	
	/**
	 * Created on first request and reused afterwards.
	 */
	public InfoGenerator getInfoGenerator() {
		if (infoGenerator != null)
			return infoGenerator;
		infoGenerator = new FleetInfoGenerator(this);
		return infoGenerator;
	}

	private List<InfoPanel> getInfoPanels() {
		final List<InfoPanel> list = new LinkedList<InfoPanel>();

		if (faction != null) {
			// The player's fleets get management panels. Other factions' fleets get market and
			// export views, plus extra panels in wizard mode.
			if (faction.isPlayerFaction()) {
				list.add(new DefaultFleetViewPanel(this, context));
				list.add(new FreightStoreViewPanel(this, faction, freightStore, context, false));
				list.add(new FleetFactoryViewPanel(this, context));
				list.add(new FleetFacilityViewPanel(this, context));
				list.add(new FleetShipyardViewPanel(this, context));
				
				list.add(new FleetInhabitantsViewPanel(this, context));
				list.add(new AgentLinkPanel(context, agentLink));

			} else {
				list.add(new ForeignFleetViewPanel(this, context));
				list.add(new MarketViewPanel(this, faction, freightStore, context));
				list.add(new ExportFleetViewPanel(this, context));
				if (context.isWizardMode()) {
					list.add(new FreightStoreViewPanel(this, faction, freightStore, context, true));						
					final FactionController controller = faction.getFactionController();
					if (controller != null) {
						final InfoPanel infoPanel = controller.getInfoPanel(context, this);
						if (infoPanel != null)
							list.add(infoPanel);
					}
				}
			}
		}
		
		return list;
	}

	public void querySolarCommand(int screenY) {
		// The low bit of screenY chooses between appending to an appendable task and replacing it;
		// when a new task is queried, 0 is passed instead of screenY.
		if ((screenY & 1) != 0 && task != null && task.isAppendable())
			context.getFrameManager().getSolarFrame().queryAction(this, appendCommandDescription, screenY, solarPointActions, solarObjectActions);
		else
			context.getFrameManager().getSolarFrame().queryAction(this, newCommandDescription, 0, solarPointActions, solarObjectActions);
	}

	public void queryGalacticCommand(int screenY) {
		if ((screenY & 1) != 0 && task != null && task.isAppendable())
			context.getFrameManager().getGalaxyFrame().queryAction(this, appendCommandDescription, screenY, galacticPointActions, galacticObjectActions);
		else
			context.getFrameManager().getGalaxyFrame().queryAction(this, newCommandDescription, 0, galacticPointActions, galacticObjectActions);
	}
	
	private static long trim(long amount, int age) {
		// Every cohort loses a small share each year, and the rate grows by 5% per year above 64.
		// Once the rate reaches 1, from age 239 upward (1.05^175 is over 5000), the whole cohort
		// is removed.
		double baseCulling = 0.0002d;
		if (age > 64)
			baseCulling *= Math.pow(1.05d, age - 64);
		if (baseCulling >= 1d)
			return 0;
		return amount - StatisticsUtil.getTestResult(amount, baseCulling);
	}
	
	private void updateInhabitants() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Listeners receive copies, so their changes cannot reach the live cohort arrays.
			final long[] newMale = maleInhabitants.clone();
			final long[] newFemale = femaleInhabitants.clone();
			for (final FleetListener listener : listeners)
				listener.fleetInhabitantsUpdated(this, newMale, newFemale);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Only counts are moved. The caller must keep counts non-negative and within the target's
	 * accommodation.
	 */
	private void transferInhabitants(Fleet targetFleet, int age, long maleCount, long femaleCount) {
		targetFleet.maleInhabitants[age] += maleCount;
		maleInhabitants[age] -= maleCount;
		targetFleet.femaleInhabitants[age] += femaleCount;
		femaleInhabitants[age] -= femaleCount;
		targetFleet.totalInhabitants += maleCount + femaleCount;
		totalInhabitants -= maleCount + femaleCount;
	}
	
	private void transferRandomInhabitants(Fleet targetFleet, int startAge, int endAge, double baseTransferProbability) {
		// endAge is inclusive, so it is moved past the last age and clamped to the array length.
		// The two-argument overload's 256 therefore becomes 256 and not 257.
		endAge = Math.min(endAge + 1, maleInhabitants.length);
		long toTransfer = 0;
		for (int age = startAge; age < endAge; age++)
			toTransfer += maleInhabitants[age] + femaleInhabitants[age];
		toTransfer = StatisticsUtil.getTestResult(toTransfer, baseTransferProbability);
		// The target never receives more people than it has free accommodation.
		toTransfer = Math.min(targetFleet.getTotalAccommodation() - targetFleet.totalInhabitants, toTransfer);
		final double transferRatio = (double)toTransfer / totalInhabitants;
		// People move in proportion to each cohort first. Rounding down leaves a remainder, which
		// the loop below moves one person at a time.
		for (int age = startAge; age < endAge; age++) {
			final long maleCount = (long)(maleInhabitants[age] * transferRatio);
			final long femaleCount = (long)(femaleInhabitants[age] * transferRatio);
			transferInhabitants(targetFleet, age, maleCount, femaleCount);
			toTransfer -= maleCount + femaleCount;
		}
		while (toTransfer > 0) {
			toTransfer--;
			// A random position within the whole population picks the person to move. Each pass
			// moves at most one person.
			long remainder = Math.round(context.getRandomizer().nextDouble() * totalInhabitants);
			for (int age = startAge; age < endAge; age++) {
				remainder -= maleInhabitants[age];
				if (remainder < 0) {
					transferInhabitants(targetFleet, age, 1, 0);
					break;
				}
				remainder -= femaleInhabitants[age];
				if (remainder < 0) {
					transferInhabitants(targetFleet, age, 0, 1);
					break;
				}
			}
		}
	}
	
	public void transferPassengers(Fleet targetFleet) {
		transferPassengers(targetFleet, 0, 256);
	}
	
	public void transferPassengers(Fleet targetFleet, int startAge, int endAge) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// People are pulled from the target at 50% if this fleet holds at least ten days of
			// replenishments or the target holds fewer. They are pushed to the target at 0.5% only
			// when the target holds at least ten days.
			if (getReplenishmentsDays() >= 10L || targetFleet.getReplenishmentsDays() < 10L)
				targetFleet.transferRandomInhabitants(this, startAge, endAge, 0.5d);
			if (targetFleet.getReplenishmentsDays() >= 10L)
				transferRandomInhabitants(targetFleet, startAge, endAge, 0.005d);
			updateInhabitants();
			targetFleet.updateInhabitants();
		} finally {
			lock.unlock();
		}
	}
	
	public static long breedInhabitants(long[] male, long[] female, long accommodation, long replenishments, long recreation, boolean allowReproduction) {
		long total = 0;
		long potentialFathers = 0;
		long potentialMothers = 0;
		long deaths = 0;
		// every cohort ages by one year, losing some members on the way
		for (int age = male.length - 1; age > 0; age--) {
			// The loop runs from the oldest index down so that each age-1 cohort is read before it
			// is overwritten; whoever sat in the last index is dropped without being counted in
			// deaths.
			final long maleDeadDrop = male[age - 1];
			final long femaleDeadDrop = female[age - 1];
			final long maleDrop = trim(male[age - 1], age);
			final long femaleDrop = trim(female[age - 1], age);
			deaths += (maleDeadDrop - maleDrop) + (femaleDeadDrop - femaleDrop);
			// Parents are counted at their new age, so only cohorts aged 30 to 100 after this tick
			// contribute to births.
			if (age >= 30 && age <= 100) {
				potentialFathers += maleDrop;
				potentialMothers += femaleDrop;
			}
			total += maleDrop + femaleDrop;
			male[age] = maleDrop;
			female[age] = femaleDrop;
		}
		female[0] = male[0] = 0; // zero population growth if not enough supplies
		if (allowReproduction && replenishments > 0) {
			// Births are limited by whichever sex is scarcer: each father counts for ten births
			// and every two mothers count for one. For example, 5 fathers and 300 mothers give
			// min(50, 150) = 50.
			double rawBirths = Math.min(potentialFathers * 10d, potentialMothers / 2d);
			if (rawBirths > 0 && recreation < total)
				rawBirths = Math.max(1d, (long)(rawBirths * 0.1d + recreation / (double)total * rawBirths * 0.9d));
			rawBirths = Math.ceil(rawBirths);
			// The two random terms each add or remove up to a fifth, so births land between about
			// 60% and 100% of rawBirths.
			final long births = Math.round(rawBirths * 4d / 5d + RANDOM.nextDouble() * rawBirths / 5d - RANDOM.nextDouble() * rawBirths / 5d);
			// The population is held to 95% of accommodation, and births per tick are capped at 1%
			// of that limit plus one. For example, accommodation 1000 gives maxPop 950 and at most
			// 10 births.
			final long maxPop = Math.round(accommodation * 0.95d);
			final long actualBirths = Math.min(maxPop - total - deaths, Math.min(births, 1l + maxPop / 100l));
			if (actualBirths > 0) {
				total += actualBirths;
				male[0] = StatisticsUtil.getTestResult(actualBirths, 0.5d);
				female[0] = actualBirths - male[0];
			}
		}
		return total;
	}
	
	public void breedInhabitants() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Capabilities are refreshed first so that accommodation and recreation match the
			// current members.
			updateFleetCapabilities();
			totalInhabitants = breedInhabitants(maleInhabitants, femaleInhabitants, fleetCapabilities.accommodation, replenishments, fleetCapabilities.recreation, !isFlag(FLAG_RestrictReproduction));
			final long[] newMale = maleInhabitants.clone();
			final long[] newFemale = femaleInhabitants.clone();
			for (final FleetListener listener : listeners)
				listener.fleetInhabitantsUpdated(this, newMale, newFemale);
			if (task != null)
				task.inhabitantTick();
		} finally {
			lock.unlock();
		}
	}
	
	public void killInhabitants(ProbabilityFunction pf) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (int age = 0; age < maleInhabitants.length; age++) {
				// Each cohort loses members with the probability pf gives for its age.
				// totalInhabitants is adjusted to match.
				long maleDeaths = StatisticsUtil.getTestResult(maleInhabitants[age], pf.p(age));
				long femaleDeaths = StatisticsUtil.getTestResult(femaleInhabitants[age], pf.p(age));
				maleInhabitants[age] -= maleDeaths;
				femaleInhabitants[age] -= femaleDeaths;
				totalInhabitants -= maleDeaths + femaleDeaths;
			}
			final long[] newMale = maleInhabitants.clone();
			final long[] newFemale = femaleInhabitants.clone();
			for (final FleetListener listener : listeners)
				listener.fleetInhabitantsUpdated(this, newMale, newFemale);
		} finally {
			lock.unlock();
		}
	}

	public long getTotalInhabitants() {
		return totalInhabitants;
	}
	
	public long getTotalAccommodation() {
		return fleetCapabilities.accommodation;
	}
	
	public long getTotalMaintenance() {
		return fleetCapabilities.maintenance;
	}
	
	public double getMaintenanceSCU() {
		return fleetCapabilities.maintenance / 2048d;
	}
	
	public double getMobileMaintenanceSCU() {
		return fleetCapabilities.mobileMaintenance / 2048d;
	}

	public long getReplenishments() {
		return replenishments;
	}
	
	public void setReplenishments(long replenishments) {
		this.replenishments = replenishments;
	}

	public Map<FreightType, Long> getLuxuries() {
		return luxuryStore.getStores();
	}
	
	public void setLuxuries(Map<FreightType, Long> luxuries) {
		this.luxuryStore.setStores(luxuries);
	}
	
	public void setCulturalFactor(int culturalFactor) {
		this.culturalFactor = culturalFactor;
	}
	
	public int getCulturalFactor() {
		return culturalFactor;
	}
	
	public long getSpares() {
		return spares;
	}
	
	public void setSpares(long spares) {
		this.spares = spares;
	}
	
	public long getLastSparesTime() {
		return lastSparesTime;
	}
	
	public void setLastSparesTime(long lastSparesTime) {
		this.lastSparesTime = lastSparesTime;
	}

	public long getMunitionsAblativeArmourRemainder() {
		return fleetMunitions.ablativeArmour.remainder;
	}
	
	public void setMunitionsAblativeArmourRemainder(long remainder) {
		// Remainders are clamped so they never go negative.
		fleetMunitions.ablativeArmour.remainder = Math.max(0l, remainder);
	}

	public long getMunitionsMirrorFieldRemainder() {
		return fleetMunitions.mirrorField.remainder;
	}
	
	public void setMunitionsMirrorFieldRemainder(long remainder) {
		fleetMunitions.mirrorField.remainder = Math.max(0l, remainder);
	}

	public long getMunitionsNovaRemainder() {
		return fleetMunitions.nova.remainder;
	}
	
	public void setMunitionsNovaRemainder(long remainder) {
		fleetMunitions.nova.remainder = Math.max(0l, remainder);
	}

	public long getMunitionsComplexNovaRemainder() {
		return fleetMunitions.complexNova.remainder;
	}
	
	public void setMunitionsComplexNovaRemainder(long remainder) {
		fleetMunitions.complexNova.remainder = Math.max(0l, remainder);
	}

	public long getMunitionsAntimatterRemainder() {
		return fleetMunitions.antimatter.remainder;
	}
	
	public void setMunitionsAntimatterRemainder(long remainder) {
		fleetMunitions.antimatter.remainder = Math.max(0l, remainder);
	}

	public long getMunitionsCollapsedAntimatterRemainder() {
		return fleetMunitions.collapsedAntimatter.remainder;
	}
	
	public void setMunitionsCollapsedAntimatterRemainder(long remainder) {
		fleetMunitions.collapsedAntimatter.remainder = Math.max(0l, remainder);
	}
	
	public long getHullRepairRemainder() {
		return hullRepairRemainder;
	}
	
	public void setHullRepairRemainder(long hullRepairRemainder) {
		this.hullRepairRemainder = hullRepairRemainder;
	}

	public void acquireReplenishments(FreightStore source) {
		// A store above the cap is only trimmed here. Nothing is acquired in the same call.
		if (replenishments > fleetCapabilities.accommodation * 1024L)
			replenishments = fleetCapabilities.accommodation * 1024L;
		else if (replenishments < fleetCapabilities.accommodation * 513L)
		{
			// One freight unit is worth 512 replenishments. The store is capped at 1024 per
			// accommodation and topped up to just over 513 per accommodation when it falls below
			// that. For example, accommodation 100 and 20000 held give 1 + 31300/512 = 62 units,
			// so the store reaches 51744.
			long targetAmount = 1 + (fleetCapabilities.accommodation * 513L - replenishments) / 512L;
			// A foreign source supplies no more than it is willing to export, while the fleet's
			// own store is drawn on freely.
			if (source != freightStore)
				targetAmount = Math.min(targetAmount, source.getExportAmount(FreightType.SUPPLIES_REPLENISHMENTS));
			final long acquiredAmount = source.acquire(SUPPLIES, new LinkedList<ManifestItem>(), targetAmount, new LinkedList<ManifestItem>());
			replenishments += acquiredAmount * 512L;
		}			
	}
	
	public void acquireLuxuries() {
		luxuryStore.acquireLuxuries(freightStore, totalInhabitants);
	}

	public void acquireSpareParts(FreightStore source) {
		if (spares > fleetCapabilities.maintenance * 600L)
			spares = fleetCapabilities.maintenance * 600L;
		else if (spares < fleetCapabilities.maintenance * 512L)
		{
			// One spare-parts unit is worth 2048 spares, the same scale used by getMaintenanceSCU.
			// Spares are capped at 600 per maintenance point and topped up toward 512 per
			// maintenance point.
			long targetAmount = 1 + (fleetCapabilities.maintenance * 512L - spares) / 2048L;
			if (source != freightStore)
				targetAmount = Math.min(targetAmount, source.getExportAmount(FreightType.SUPPLIES_SPARE_PARTS));
			final long acquiredAmount = source.acquire(SPARES, new LinkedList<ManifestItem>(), targetAmount, new LinkedList<ManifestItem>());
			// lastSparesTime only advances when at least one unit actually arrived.
			if (acquiredAmount > 0)
				lastSparesTime = context.getClock().getTimeInMillans();
			spares += acquiredAmount * 2048L;
		}			
	}
	
	public void checkDailyAlerts() {
		if (faction != null && faction.isPlayerFaction()) {
			// The alert is raised when stocks drop below one per inhabitant and retracted only
			// above 32 per inhabitant. This gap stops it from toggling every day.
			if (replenishments < totalInhabitants) {
				// The alert is raised again if the faction no longer holds the earlier one.
				if (replenishmentsAlert == null || !faction.hasAlert(replenishmentsAlert))
					replenishmentsAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.Supplies, getName() + " has run out of replenishments", this, null);
			} else {
				if (replenishmentsAlert != null) {
					if (replenishments > totalInhabitants * 32L) {
						faction.retractAlert(replenishmentsAlert);
						replenishmentsAlert = null;
					}
				}
			}

			if (spares < fleetCapabilities.maintenance) {
				if (sparesAlert == null || !faction.hasAlert(sparesAlert))
					sparesAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.Supplies, getName() + " has run out of spare parts", this, null);
			} else {
				if (sparesAlert != null) {
					if (spares > fleetCapabilities.maintenance * 32L) {
						faction.retractAlert(sparesAlert);
						sparesAlert = null;
					}
				}
			}

			// The jump drive alert is only ever retracted here, once the drive works again.
			if (!fleetCapabilities.jumpDriveInoperative && jumpDriveAlert != null) {
				faction.retractAlert(jumpDriveAlert);
				jumpDriveAlert = null;
			}
		}
	}
}
