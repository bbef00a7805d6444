package diaspora.solar.object.fleet;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionAlertLevel;
import diaspora.faction.FactionAlertType;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.LuxuryStore;
import diaspora.freight.ManifestItem;
import diaspora.galactic.GalacticViewMode;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.GeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.GeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToSystemTask;
import diaspora.util.ProbabilityFunction;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fleet of spaceships.
 * 
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {

	/**
	 * <code>FLAG_AssimilateRefugees</code> whether or not the fleet should take on refugee populations.
	 */
	public static int FLAG_AssimilateRefugees = 2;
	
	/**
	 * <code>FLAG_AssimilatePirates</code> whether or not the fleet should take on pirate populations.
	 */
	public static int FLAG_AssimilatePirates = 4;
	
	/**
	 * <code>FLAG_AssimilatePrisoners</code> whether or not the fleet should take on prisoners.
	 */
	public static int FLAG_AssimilatePrisoners = 8;


	/**
	 * <code>faction</code> the faction that owns this fleet.
	 */
	protected Faction faction;

	/**
	 * <code>task</code> task being implemented by this fleet (if any).
	 */
	protected volatile FleetTask task = null;

	/**
	 * <code>jumpDriveAlert</code> alert which is generated if the fleet is jump incapable.
	 */
	private FactionAlert jumpDriveAlert = null;

	/**
	 * <code>fleetMunitions</code> munitions carried by the fleet.
	 */
	private final FleetMunitions fleetMunitions = new FleetMunitions();

	/**
	 * <code>fleetCapabilities</code> the collected capabilities of all of the member ships.
	 */
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

	/**
	 * <code>listeners</code> listeners to this fleet.
	 */
	private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();

	/**
	 * <code>constituents</code> constituent fleet members.
	 */
	private final List<FleetMember> constituents = new LinkedList<FleetMember>();

	/**
	 * <code>freightStore</code> all of the freight carried by this fleet.
	 */
	private final FreightStore freightStore;

	/**
	 * <code>totalInhabitants</code> total inhabitants of the fleet.
	 */
	private long totalInhabitants = 0L;

	/**
	 * <code>maleInhabitants</code> the male demographial profile for this fleet.
	 */
	private long[] maleInhabitants = new long[256];

	/**
	 * <code>femaleInhabitants</code> the female demographial profile for this fleet.
	 */
	private long[] femaleInhabitants = new long[256];

	/**
	 * <code>replenishments</code> amount of replenishments owned by this fleet, in units.
	 */
	private long replenishments;

	/**
	 * <code>spares</code> amount of spares carried by this fleet.
	 */
	private long spares;

	/**
	 * <code>luxuryStore</code> arbitrary luxuries of various kinds transferred onto this fleet.
	 */
	private final LuxuryStore luxuryStore = new LuxuryStore();

	/**
	 * <code>culturalFactor</code> factor derived from daily luxury consumption, zero when out of replenishments.
	 */
	private int culturalFactor = 1;

	/**
	 * <code>hullRepairRemainder</code> amount of hull structure points remaining on the fleet's balance after desired repairs have
	 * been achieved.
	 */
	private long hullRepairRemainder = 0L;

	/**
	 * <code>PIRATES</code> manifest of pirates.
	 */
	private static final List<ManifestItem> PIRATES;

	/**
	 * <code>PRISONERS</code> manifest of prisoners.
	 */
	private static final List<ManifestItem> PRISONERS;

	/**
	 * <code>REFUGEES</code> manifest of refugees.
	 */
	private static final List<ManifestItem> REFUGEES;

	/**
	 * <code>SUPPLIES_REPAIR</code> manifest of hull repair supplies.
	 */
	private static final List<ManifestItem> SUPPLIES_REPAIR;

	/**
	 * <code>needsRepairs</code> whether player ships constituent in the fleet need repairs.
	 */
	private boolean needsRepairs = true;
	
	/**
	 * <code>lastMunitionsCheckStoreReceivedSequenceNumber</code> last store received sequence number when a munitions check was last
	 * performed.
	 */
	private long lastMunitionsCheckStoreReceivedSequenceNumber = -1L;

	/**
	 * <code>SparesShortfall</code> event happens on the fleet at unpredictable times to cause breakdowns in functioning.
	 */
	private final class SparesShortfall implements Runnable {

		/**
		 * <code>failureChance</code> chance of failure for any one thing going wrong.
		 */
		private final double failureChance;

		/**
		 * Constructs a SparesShortfall.
		 * @param failureChance double chance of failure
		 */
		public SparesShortfall(double failureChance) {
			this.failureChance = failureChance;
		}

		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				for (FleetMember member : constituents) {
					// Each member independently has a 1 in 20 chance of suffering the shortfall.
					if (context.getRandomizer().nextInt(20) == 0) {
						member.sparesShortfall(failureChance);
					}
				}
				// Clears the pending-shortfall time and chance stored by playerDailyTick once the
				// event has run.
				removeAIIntegerValue(147);
				removeAIIntegerValue(148);
			} finally {
				lock.unlock();
			}
		}

		@Override
		public String toString() {
			return getName() + " spares shortfall";
		}

	}

	/**
	 * Death chance for a fleet without enough replenishments, as a function of x.
	 */
	private final class NoReplenishmentDeathChance implements ProbabilityFunction {

		/**
		 * <code>basicDeathChance</code> the basic death chance per person per day.
		 */
		private final double basicDeathChance;

		/**
		 * Constructs a NoReplenishmentDeathChance.
		 * @param basicDeathChance double basic death chance
		 */
		public NoReplenishmentDeathChance(double basicDeathChance) {
			this.basicDeathChance = basicDeathChance;
		}

		public double p(double x) {
			// the chance grows exponentially above 64
			if (x > 64) {
				// Above 64 the chance grows by 5% per unit. Example: x = 78 gives about 1.98 times
				// the basic chance.
				return basicDeathChance * Math.pow(1.05, x - 64);
			} else {
				return basicDeathChance;
			}
		}

	}

	/**
	 * Tracks one munition type across the whole fleet. reset() clears desired and current but
	 * leaves remainder, so unallocated resupply survives a recount.
	 */
	private abstract static class MunitionState {

		/**
		 * <code>remainder</code> resupply amount received but not yet allocated amongst the members.
		 */
		private long desired, current, remainder;

		/**
		 * Resets the desired and current values to zero.
		 */
		public void reset() {
			desired = 0L;
			current = 0L;
		}

		/**
		 * Can be zero or negative when members already hold their desired amount. acquireMunitions
		 * then does nothing.
		 */
		public long getNeed() {
			return desired - current;
		}

		public abstract FreightType getFreightType();

		public abstract List<ManifestItem> getManifest();

		public abstract void setMemberCurrent(MunitionModel munitionModel, long v2);

		public abstract long getMemberDesired(MunitionModel munitionModel);

	}

	public void raiseJumpIncapableAlert() {
		// Only player fleets get the alert, and only one at a time. A new one is raised once the
		// faction no longer holds the previous one.
		if (faction.isPlayerFaction() && (jumpDriveAlert == null || !faction.hasAlert(jumpDriveAlert))) {
			jumpDriveAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.JumpDrive, getName()
					+ " is jump incapable", Fleet.this, null);
		}
	}

	/**
	 * Call this once a day for the player's faction fleets.
	 */
	public void playerDailyTick() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			acquireLuxuries();
			// Luxuries are consumed first so the modifier is ready for the cultural factor below.
			int luxuryModifier = luxuryStore.consume(totalInhabitants);

			acquireReplenishments(freightStore);
			if (replenishments < totalInhabitants) {
				// The per-person death chance scales with the fraction left unfed. Example: 1000
				// inhabitants with 250 replenishments gives 0.0001 * 750 / 1000 = 0.000075.
				// totalInhabitants cannot be zero here because replenishments is never negative.
				final double deathChance = 0.0001 * (totalInhabitants - replenishments) / totalInhabitants;
				killInhabitants(new NoReplenishmentDeathChance(deathChance));
			}
			// Clamped so that a shortfall day leaves zero rather than a negative stock.
			this.replenishments = Math.max(0L, this.replenishments - this.totalInhabitants);

			acquireSpareParts(freightStore);
			if (spares < fleetCapabilities.maintenance) {
				// maintenance is nonzero here because it exceeds spares. Example: maintenance 200,
				// spares 50 gives 0.1 * 150 / 200 = 0.075, recorded in value 148 as 7.
				final double failureChance = 0.1 * (fleetCapabilities.maintenance - spares) / fleetCapabilities.maintenance;
				// The shortfall fires at a random moment up to 0x1000000 / 2 = 8,388,608 clock
				// units after now. Values 147 and 148 record when, and how badly, until it runs.
				final long time = context.getClock().getTimeInMillans()
						+ (long) (context.getRandomizer().nextDouble() * 0x1000000 / 2);
				putAIIntegerValue(147, time);
				putAIIntegerValue(148, (long) (failureChance * 100.0));
				context.getTaskManager().scheduleAbsolute(new SparesShortfall(failureChance), time);
			}
			spares = Math.max(0L, spares - fleetCapabilities.maintenance);

			// Days remaining are reported after today's consumption.
			long supplyDays = getReplenishmentsDays();
			long sparesDays = getSparesDays();
			for (FleetListener fleetListener : listeners) {
				fleetListener.fleetSuppliesUpdated(this, supplyDays, sparesDays);
			}

			repairPlayer();
			dailyMunitionsCheck();

			checkDailyAlerts();

			// Checked after today's consumption, so running out today drops the factor to zero at
			// once.
			if (replenishments > 0L) {
				culturalFactor = 1 + (luxuryModifier * 5);
			} else {
				culturalFactor = 0;
			}

			boolean demographialUpdate = false;
			if (isFlag(FLAG_AssimilateRefugees)) {
				final long assimilatedNeutrals = getAssimilatedNeutrals(REFUGEES);
				if (assimilatedNeutrals > 0L) {
					demographialUpdate = true;
					totalInhabitants += assimilatedNeutrals;
					for (int count = 0; count < assimilatedNeutrals; count++) {
						// Refugees are spread uniformly over the 300 slots: indices 0..149 of the
						// male profile and 0..149 of the female profile. The loop runs once per
						// assimilated person.
						int demo = context.getRandomizer().nextInt(150 * 2);
						if (demo < 150) {
							maleInhabitants[demo] += 1L;
						} else {
							femaleInhabitants[demo - 150] += 1L;
						}
					}
				}
			}
			if (isFlag(FLAG_AssimilatePirates)) {
				final long assimilatedHostiles = getAssimilatedHostiles(PIRATES);
				if (assimilatedHostiles > 0L) {
					demographialUpdate = true;
					totalInhabitants += assimilatedHostiles;
					for (int count = 0; count < assimilatedHostiles; count++) {
						int demo = context.getRandomizer().nextInt(50 * 2);
						if (demo < 50) {
							// Pirates and prisoners only land in index 20..69 of either profile:
							// males at 20 + demo for demo 0..49, females at demo - 30 for demo
							// 50..99.
							maleInhabitants[20 + demo] += 1L;
						} else {
							femaleInhabitants[demo - 30] += 1L;
						}
					}
				}
			}
			if (isFlag(FLAG_AssimilatePrisoners)) {
				final long assimilatedHostiles = getAssimilatedHostiles(PRISONERS);
				if (assimilatedHostiles > 0L) {
					demographialUpdate = true;
					totalInhabitants += assimilatedHostiles;
					for (int count = 0; count < assimilatedHostiles; count++) {
						int demo = context.getRandomizer().nextInt(50 * 2);
						if (demo < 50) {
							maleInhabitants[20 + demo] += 1L;
						} else {
							femaleInhabitants[demo - 30] += 1L;
						}
					}
				}
			}
			if (demographialUpdate) {
				// Listeners receive copies, so they cannot alter the fleet's profiles.
				long[] maleCounts = maleInhabitants.clone();
				long[] femaleCounts = femaleInhabitants.clone();
				for (FleetListener fleetListener : listeners) {
					fleetListener.fleetInhabitantsUpdated(this, maleCounts, femaleCounts);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	private long getAssimilatedNeutrals(List<ManifestItem> prey) {
		// Asks for max(50, accommodation / 5000) scaled by (1 + Gaussian), capped by free
		// accommodation. A full fleet, or a draw below -1, gives zero and nothing is acquired.
		// Example: accommodation 1,000,000 gives base 200; a draw of 0.5 asks for 300.
		long desiredAssimilation = Math.min(fleetCapabilities.accommodation - totalInhabitants, (long) (Math.max(50L,
				fleetCapabilities.accommodation / 5000L) * (1.0 + context.getRandomizer().nextGaussian())));
		return desiredAssimilation > 0L ? freightStore.acquire(prey, new LinkedList(), desiredAssimilation,
				new LinkedList()) : 0L;
	}

	private long getAssimilatedHostiles(List<ManifestItem> prey) {
		long desiredAssimilation = Math.min(fleetCapabilities.accommodation - totalInhabitants,
				(long) (Math.max(5L, fleetCapabilities.accommodation / 100000L) * (context.getRandomizer().nextGaussian() - 1.0D)));
		return desiredAssimilation > 0L ? freightStore.acquire(prey, new LinkedList(), desiredAssimilation,
				new LinkedList()) : 0L;
	}

	/**
	 * Inform the fleet that a member of it needs repairs.
	 */
	public void memberNeedsRepairs() {
		needsRepairs = true;
	}

	/**
	 * Runs inside playerDailyTick's lock; the reentrant lock allows the nested lock. The flag
	 * skips the member scan until memberNeedsRepairs is called.
	 */
	private final void repairPlayer() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (!needsRepairs) {
				return;
			}

			long desiredRepair = 0L;
			long remainder = hullRepairRemainder;
			for (FleetMember memberShip : constituents) {
				desiredRepair += memberShip.getDesiredRepair();
			}
			// Nothing to repair, so scanning stops until the next memberNeedsRepairs call.
			if (desiredRepair <= 0L) {
				needsRepairs = false;
				return;
			}

			if (remainder < desiredRepair) {
				// Repair supplies come in busloads of 32 hull points, and 1 + deficit / 32 rounds
				// up. Example: desired 100, remainder 10 gives deficit 90, so 3 busloads are
				// requested. 96 points bring the balance to 106, and after full repair 6 points
				// carry over to the next day.
				long busloads = 1L + ((desiredRepair - remainder) / 32L);
				remainder += (freightStore.acquire(SUPPLIES_REPAIR, new LinkedList(), busloads,
						new LinkedList()) * 32L);
			}
			if (remainder >= desiredRepair) {
				for (FleetMember memberShip : constituents) {
					long memberRepair = memberShip.getDesiredRepair();
					memberShip.repair(memberRepair);
					remainder -= memberRepair;
				}
			} else {
				// Too little to repair fully, so every member gets the same fraction of its
				// desired repair. Truncation to long leaves a few points in the balance. Example:
				// remainder 50 against desired 100 repairs each member by half, rounded down.
				double modifier = 1.0 * remainder / desiredRepair;
				for (FleetMember memberShip : constituents) {
					long memberRepair = (long) (memberShip.getDesiredRepair() * modifier);
					memberShip.repair(memberRepair);
					remainder -= memberRepair;
				}
			}
			hullRepairRemainder = remainder;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Automatically repairs the fleet - used to emulate normal behaviour of AI fleets. Does not use a repair remainder, it all goes,
	 * and does not used up supplies.
	 */
	public final void repairAI() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Capabilities are recomputed only when some member actually changed.
			boolean repaired = false;
			for (FleetMember memberShip : constituents) {
				long memberRepair = memberShip.getDesiredRepair();
				if (memberRepair > 0L) {
					memberShip.repair(memberRepair);
					repaired = true;
				}
			}
			if (repaired) {
				updateFleetCapabilities();
			}
		} finally {
			lock.unlock();
		}
	}

	private final void dailyMunitionsCheck() {
		final int munitionsReceivedSequenceNumber = freightStore.getMunitionsReceivedSequenceNumber();
		// Redistribution only runs when the store reports new munitions since the last check. The
		// initial -1 forces the first check unless the store itself reports -1.
		if (munitionsReceivedSequenceNumber != lastMunitionsCheckStoreReceivedSequenceNumber) {
			redistributePlayerMunitions();
		}
		lastMunitionsCheckStoreReceivedSequenceNumber = munitionsReceivedSequenceNumber;
	}

	/**
	 * Call this to transfer all munitions back into the ships from the freight store.
	 */
	public final void redistributePlayerMunitions() {
		acquireMunitions(freightStore);
	}

	private final void acquireMunitions(MunitionState munitionState, FreightStore freightStore) {
		if (munitionState.getNeed() > 0L) {
			// Munitions come in busloads of 512 units, and 1 + need / 512 rounds up. Only the
			// fleet's own store is unrestricted. A foreign store cannot supply more than its
			// export amount.
			long needBusloads = 1L + munitionState.getNeed() / 512L;
			if (freightStore != this.freightStore) {
				needBusloads = Math.min(needBusloads, freightStore.getExportAmount(munitionState.getFreightType()));
			}
			long hopeful = freightStore.acquire(munitionState.getManifest(), new LinkedList(), needBusloads,
					new LinkedList());
			// The pool is what members already hold, plus unallocated carry-over, plus new
			// busloads. It is then reallocated from scratch: every member is emptied, filled
			// fully, or scaled proportionally.
			long remainder = munitionState.current + munitionState.remainder
					+ (hopeful * 512L);
			if (remainder == 0L) {
				for (FleetMember memberShip : constituents) {
					munitionState.setMemberCurrent(memberShip.getMunitionModel(), 0L);
				}
				munitionState.current = munitionState.remainder = 0L;
			} else {
				if (remainder >= munitionState.desired) {
					for (FleetMember memberShip : constituents) {
						MunitionModel memberAmmo = memberShip.getMunitionModel();
						munitionState.setMemberCurrent(memberAmmo, munitionState.getMemberDesired(memberAmmo));
					}
					munitionState.current = munitionState.desired;
					munitionState.remainder = 0L;
				} else {
					// Proportional share with truncation. Example: desired 2000, current 500,
					// remainder 100 and one busload give a pool of 1112, so each member gets about
					// 55.6% of its desired amount. The rounding loss is kept in remainder.
					final double modifier = 1.0 * remainder / munitionState.desired;
					long reallocated = 0L;
					for (FleetMember memberShip : constituents) {
						MunitionModel memberAmmo = memberShip.getMunitionModel();
						long memberAmount = (long) (munitionState.getMemberDesired(memberAmmo) * modifier);
						munitionState.setMemberCurrent(memberAmmo, memberAmount);
						reallocated += memberAmount;
					}
					munitionState.current = reallocated;
					munitionState.remainder = Math.max(0L, remainder - reallocated);
				}
			}
		}
	}

	/**
	 * Redistributes munitions basically as far as they'll go amongst the member ships.
	 * @param freightStore freight store which munitions might be obtainable from
	 */
	public final void acquireMunitions(FreightStore freightStore) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Each munition type is handled independently, in this fixed order, under one lock
			// hold.
			acquireMunitions(fleetMunitions.nova, freightStore);
			acquireMunitions(fleetMunitions.antimatter, freightStore);
			acquireMunitions(fleetMunitions.complexNova, freightStore);
			acquireMunitions(fleetMunitions.collapsedAntimatter, freightStore);
			acquireMunitions(fleetMunitions.mirrorField, freightStore);
			acquireMunitions(fleetMunitions.ablativeArmour, freightStore);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Calculates the number of days of replenishments left, given the current inhabitants of the fleet.
	 * @return long number of days of replenishments left (or 0L)
	 */
	public long getReplenishmentsDays() {
		// Integer division floors. Example: 2500 replenishments for 1000 inhabitants is 2 days.
		// 1024 stands for a stock with nobody to consume it.
		if (totalInhabitants > 0L) {
			return replenishments / totalInhabitants;
		} else if (replenishments > 0L) {
			return 1024L;
		} else {
			return 0L;
		}
	}

	/**
	 * Calculates the number of days of maintenance supplies left.
	 * @return long number of days left
	 */
	public long getSparesDays() {
		if (fleetCapabilities.maintenance > 0L) {
			return spares / fleetCapabilities.maintenance;
		} else if (spares > 0L) {
			return 1024L;
		} else {
			return 0L;
		}
	}

	/**
	 * @see diaspora.galactic.object.GalacticObject#getGalacticX()
	 */
	public double getGalacticX() {
		return solarModel.getVolume().getGalacticX();
	}

	/**
	 * @see diaspora.galactic.object.GalacticObject#getGalacticY()
	 */
	public double getGalacticY() {
		return solarModel.getVolume().getGalacticY();
	}

	/**
	 * @see diaspora.galactic.object.GalacticObject#getGalacticPickName()
	 */
	public String getGalacticPickName() {
		return getName();
	}

	/**
	 * @see diaspora.galactic.object.GalacticObject#getGalacticPositionalTransform()
	 */
	public AffineTransform getGalacticPositionalTransform() {
		return solarModel.getVolume().getGalacticPositionalTransform();
	}

	/**
	 * @see diaspora.galactic.object.GalacticObject#drawGalacticBackground(java.awt.Graphics2D, double, diaspora.galactic.GalacticViewMode)
	 */
	public void drawGalacticBackground(Graphics2D g, double galacticZoom, GalacticViewMode viewMode) {
		// Draws the chain of planned jumps for player-commandable fleets, restoring the caller's
		// stroke at the end. Only the first task in the chain uses the primary colour. Stroke
		// widths are divided by zoom.
		Stroke stroke = g.getStroke();
		FleetTask task = this.task;
		double x = this.solarModel.getX(), y = this.solarModel.getY();
		SolarModel lastSystem = this.solarModel;
		boolean primary = true;
		if (this.isPlayerCommandable()) {
			while (task != null && !task.isTerminal()) {
				// An intercept is drawn through its system-change subtask, which then goes through
				// the checks below.
				if (task instanceof InterceptTask) {
					task = ((InterceptTask) task).getChangeSystemSubTask();
				}
				if (task instanceof ArterialJumpTask) {
					ArterialJumpTask jumpTask = (ArterialJumpTask) task;
					if (primary) {
						g.setColor(faction.getFactionColours().getPrimaryColor());
					} else {
						g.setColor(faction.getFactionColours().getFadedColor());
					}
					g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
					SolarModel nextSystem = jumpTask.getLink().getForeignSystem();
					g.draw(new Line2D.Double(x, y, nextSystem.getX(), nextSystem.getY()));
					for (SolarModel onward : jumpTask.getOnwardRoute()) {
						g.draw(new Line2D.Double(nextSystem.getX(), nextSystem.getY(), onward.getX(),
								onward.getY()));
						nextSystem = onward;
					}
					lastSystem = nextSystem;
					x = nextSystem.getX();
					y = nextSystem.getY();
				} else if (task instanceof TransfuseJumpToSystemTask) {
					TransfuseJumpToSystemTask jumpTask = (TransfuseJumpToSystemTask) task;
					g.setColor(faction.getFactionColours().getFadedColor());
					g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
					g.draw(new Line2D.Double(x, y, jumpTask.getTargetX(), jumpTask.getTargetY()));
					x = jumpTask.getTargetX();
					y = jumpTask.getTargetY();
					lastSystem = jumpTask.getTarget();
				} else if (task instanceof TransfuseJumpToDeepSpaceTask) {
					TransfuseJumpToDeepSpaceTask jumpTask = (TransfuseJumpToDeepSpaceTask) task;
					g.setColor(faction.getFactionColours().getFadedColor());
					g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
					g.draw(new Line2D.Double(x, y, jumpTask.getTargetX(), jumpTask.getTargetY()));
					x = jumpTask.getTargetX();
					y = jumpTask.getTargetY();
					// Deep space has no system, so a following waypoint leg cannot count as
					// arterial.
					lastSystem = null;
				} else if (task instanceof GeneralJumpToSystemTask) {
					GeneralJumpToSystemTask jumpTask = (GeneralJumpToSystemTask) task;
					LinkedList<SolarModel> waypoints = jumpTask.getWaypoints();
					if (waypoints.size() > 0) {
						for (Iterator<SolarModel> waypointIt = waypoints.iterator(); waypointIt.hasNext();) {
							SolarModel waypoint = waypointIt.next();
							// A waypoint leg is drawn thick only if the previous system has an
							// arterial link to it.
							if (lastSystem != null && lastSystem.getArterialLink(waypoint) != null) {
								if (primary) {
									g.setColor(faction.getFactionColours().getPrimaryColor());
								} else {
									g.setColor(faction.getFactionColours().getFadedColor());
								}
								g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
							} else {
								g.setColor(faction.getFactionColours().getFadedColor());
								g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
							}
							g.draw(new Line2D.Double(x, y, waypoint.getX(), waypoint.getY()));
							lastSystem = waypoint;
							x = waypoint.getX();
							y = waypoint.getY();
						}
					}
					// The final thin leg is only drawn when the waypoints did not already end at
					// the target.
					if (lastSystem != jumpTask.getTarget()) {
						g.setColor(faction.getFactionColours().getFadedColor());
						g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
						g.draw(new Line2D.Double(x, y, jumpTask.getTarget().getX(), jumpTask.getTarget().getY()));
					}
					lastSystem = jumpTask.getTarget();
					x = lastSystem.getX();
					y = lastSystem.getY();
				} else if (task instanceof GeneralJumpToDeepSpaceTask) {
					GeneralJumpToDeepSpaceTask jumpTask = (GeneralJumpToDeepSpaceTask) task;
					LinkedList<SolarModel> waypoints = jumpTask.getWaypoints();
					if (waypoints.size() > 0) {
						for (Iterator<SolarModel> waypointIt = waypoints.iterator(); waypointIt.hasNext();) {
							SolarModel waypoint = waypointIt.next();
							if (lastSystem != null && lastSystem.getArterialLink(waypoint) != null) {
								if (primary) {
									g.setColor(faction.getFactionColours().getPrimaryColor());
								} else {
									g.setColor(faction.getFactionColours().getFadedColor());
								}
								g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
							} else {
								g.setColor(faction.getFactionColours().getFadedColor());
								g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
							}
							g.draw(new Line2D.Double(x, y, waypoint.getX(), waypoint.getY()));
							lastSystem = waypoint;
							x = waypoint.getX();
							y = waypoint.getY();
						}
					}
					g.setColor(faction.getFactionColours().getFadedColor());
					g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
					g.draw(new Line2D.Double(x, y, jumpTask.getTarget().getX(), jumpTask.getTarget().getY()));
					lastSystem = null;
					x = jumpTask.getTarget().getX();
					y = jumpTask.getTarget().getY();
				}
				// The intercept subtask may be null, which ends the walk here.
				if (task != null) {
					task = task.getChainedTask();
				} else {
					task = null;
				}
				primary = false;
			}
		}
		g.setStroke(stroke);
	}

}
