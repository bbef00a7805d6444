package diaspora.storyline.classic.factions.outcast;
import diaspora.faction.Faction;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements
		SettingsListener {

	private static final Logger logger = Logger
			.getLogger(OutcastClassicFactionController.class.getName());

	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

	/**
	 * Per-fleet wander tick that reschedules itself. It is bound to the fleet's control serial at
	 * creation.
	 */
	private final class FleetScoutTick implements Runnable {

		private final Fleet fleet;
		private final int controlSN;

		public FleetScoutTick(final Fleet fleet) {

			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {

			// This check sits outside the try, so a destroyed fleet, or one whose control serial
			// changed after this tick was created, is never rescheduled and the chain ends. The
			// early returns inside the try still reschedule through the finally block.
			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
				return;
			}

			try {
				// While a jump recorded under key 111 is still travelling, the tick does nothing
				// but reschedule.
				if (fleet.getAIStringValue(111) != null
						&& fleet.hasActiveTravelTask()) {
					return;
				}

				Long diagramTimeMillans = fleet.getAIIntegerValue(108);

				// Once the deadline under key 108 has passed, it is cleared and the fleet heads
				// for the system stored under key 109. If it is already there, it waits; the next
				// tick starts a new wander with a fresh deadline. If key 109 is missing or
				// unknown, it wanders without setting a new deadline this tick.
				if (diagramTimeMillans != null
						&& context.getClock().getTimeInMillans() > diagramTimeMillans) {
					fleet.removeAIIntegerValue(108);
					String returnToSolarModelUid = fleet
							.getAIStringValue(109);

					if (returnToSolarModelUid != null) {
						SolarModel returnToSolarModel = context
								.getGalacticModel().getSolarModelByUID(
										returnToSolarModelUid);
						if (returnToSolarModel != null) {
							if (fleet.getSolarModel() == returnToSolarModel) {
								return;
							}

							fleet.putAIStringValue(111,
									returnToSolarModel.getUID());
							fleet.sacrificeForJump();
							fleet.generalJump(returnToSolarModel,
									DEFAULT_TASK_CALLBACK,
									passiveRouteConstraint);

							return;
						}
					}
				}

				if (context.getRandomizer().nextInt(100) < 30) {
					orbitRandom(fleet);
				} else {
					List<SolarModel> adjacent = new ArrayList<SolarModel>(fleet
							.getSolarModel().getAIAdjacentModels());
					Set<String> hostileZones = faction
							.getAIStringSetValues(104);

					Iterator<SolarModel> i = adjacent.iterator();
					while (i.hasNext()) {
						SolarModel sm = i.next();

						// Until the neutral zone dissolves, only systems at 0.85 or more of the
						// proportional distance from the centre are candidates.
						if (!isNeutralZoneDissolved()
								&& sm.getProportionalDistanceFromCentre() < 0.85) {
							i.remove();
							continue;
						}
						// Zones under faction key 104 are avoided only while the faction is
						// hostile towards the player.
						if (faction.isHostileTowardsPlayer()
								&& hostileZones.contains(sm.getUID())) {
							i.remove();
							continue;
						}
						// The break is required: after i.remove() the same element must not be
						// removed again, which would make the iterator throw
						// IllegalStateException.
						for (Faction f : sm.getOccupyingFactions()) {
							if (f != faction && !f.isPlayerFaction()
									&& f.isHostileTowards(faction)) {
								i.remove();
								break;
							}
						}
					}

					String prevSolarModelUid = fleet
							.getAIStringValue(107);
					// The previous system is dropped only when at least two candidates remain, so
					// a system with a single usable exit can still lead back the way the fleet
					// came.
					if (prevSolarModelUid != null && adjacent.size() > 1) {
						SolarModel prevSolarModel = context
								.getGalacticModel().getSolarModelByUID(
										prevSolarModelUid);

						if (prevSolarModel != null) {
							adjacent.remove(prevSolarModel);
						}
					}

					if (adjacent.size() > 0) {
						SolarModel nextSolarModel = adjacent.get(context
								.getRandomizer().nextInt(adjacent.size()));

						// The current system is recorded as the previous one before jumping, so
						// the next wander avoids stepping straight back.
						fleet.putAIStringValue(107, fleet.getSolarModel()
								.getUID());
						fleet.putAIStringValue(111, nextSolarModel.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(nextSolarModel,
								DEFAULT_TASK_CALLBACK, passiveRouteConstraint);

						// A new deadline is set only if none existed this tick. The offset is
						// 8589934592, which is 2^33 millans.
						if (diagramTimeMillans == null) {
							fleet.putAIIntegerValue(
									108,
									context.getClock().getTimeInMillans()
											+ 8589934592L);
						}
					} else {
						orbitRandom(fleet);
					}
				}
			} finally {
				// Every path that enters the try reschedules here and records the next tick time
				// under key 105.
				long tickTime = context.getClock().getTimeInMillans()
						+ getScoutTickDurationMillans();
				fleet.putAIIntegerValue(105, tickTime);
				context.getTaskManager().scheduleAbsolute(this, tickTime);
			}
		}
	}

	/**
	 * Per-fleet shipyard tick that reschedules itself. It is bound to the fleet's control serial
	 * and runs under the controller lock.
	 */
	private final class FleetShipyardTick implements Runnable {

		private final Fleet fleet;
		private final int controlSN;

		public FleetShipyardTick(final Fleet fleet) {

			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {

			// The start time is taken before locking, so the logged duration includes time spent
			// waiting for the lock.
			long startTime = System.currentTimeMillis();

			final ReentrantLock lock = getLock();

			lock.lock();
			try {
				// These returns skip scheduling, ending the tick chain, but the finally block
				// still unlocks.
				if (fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
					return;
				}

				SolarModel solarModel = fleet.getSolarModel();
				if (solarModel == null) {
					return;
				}

				// shipyardFleetComposition is one buffer shared by every shipyard tick of this
				// controller and is refilled here. It must only be used while the lock is held.
				fleet.getFleetComposition(shipyardFleetComposition);

				// With no shipyard capacity, or free freight capacity of 10000 or less, nothing is
				// built and key 103 keeps its old value, but the tick is still rescheduled.
				if (shipyardFleetComposition.getTotalShipyardCapacity() <= 0L
						|| fleet.getFreightStore().getAvailableCapacity() <= 10000L) {
					// Insufficient production capacity
				} else {
					Long storeAndBuildRate = fleet
							.getAIIntegerValue(103);
					// A missing or negative stored budget counts as 0.
					long storeAndBuildRateLong = storeAndBuildRate == null ? 0
							: storeAndBuildRate;

					if (storeAndBuildRateLong < 0) {
						storeAndBuildRateLong = 0;
					}

					final long minBuildRate = 1;
					// For example, a stored value of 100 and an AI build rate of 0.5 give 1 + 50 =
					// 51, truncated toward zero. The stored value then becomes 151 before the cap
					// is applied.
					long buildRate = (long) (minBuildRate + storeAndBuildRateLong
							* context.getSettingsManager().getAIBuildRate());

					storeAndBuildRateLong += buildRate;

					// The cap is a thirtieth of the shipyard capacity: 3000 gives 100. A capacity
					// under 30 gives 0, which clamps the budget to 0.
					long maxBuildRate = shipyardFleetComposition
							.getTotalShipyardCapacity() / 30L;

					if (storeAndBuildRateLong > maxBuildRate) {
						storeAndBuildRateLong = maxBuildRate;
					}

					// The top-up from the faction pool under key 150 is limited by the headroom,
					// this tick's build rate and the pool itself, so it never passes the cap. For
					// example, cap 100, budget 80, build rate 30 and pool 5 give min(20, 30) = 20
					// wanted, 5 drawn, and a budget of 85.
					long maxAdditional = maxBuildRate - storeAndBuildRateLong;

					if (maxAdditional > 0L) {
						long wanted = Math.min(maxAdditional, buildRate);
						long factionStore = faction.getAIIntegerValue(150, 0L);

						if (wanted > 0L && factionStore > 0L) {
							long additional = Math.min(factionStore,
									wanted);
							faction.incAIIntegerValue(150, -additional);

							if (additional > 0) {
								storeAndBuildRateLong += additional;
							}
						}
					}

					// The holder lets each check method see, and possibly change, the shared
					// budget. Whatever it holds after the checks is saved under key 103.
					final AtomicLong storeAndBuildRateRef = new AtomicLong(
							storeAndBuildRateLong);

					boolean built = false;
					Long preference = fleet
							.getAIIntegerValue(100);

					// Each case tries the builds in priority order and stops at the first one that
					// succeeds. Cases differ only in the primary-fleet check and the AI-support
					// divisors. A missing or unlisted preference builds nothing.
					if (preference != null) {
						int fleetScale = getFleetScale(fleet);

						switch (preference.intValue()) {
						case 2:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBeltBasePrimaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 30,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 3,
										storeAndBuildRateRef);
							}
							break;
						case 12:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkFilamentBasePrimaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 300,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 30,
										storeAndBuildRateRef);
							}
							break;
						case 16:
						case 18:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 2,
										storeAndBuildRateRef);
							}
							break;
						case 19:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 50,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 5,
										storeAndBuildRateRef);
							}
							break;
						case 1:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 50,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 5,
										storeAndBuildRateRef);
							}
							break;
						default:
							break;
						}
					}

					// When nothing was built, the saved budget is 0, even after topping up from
					// the faction pool this tick. So the budget never carries over idle ticks.
					if (!built) {
						storeAndBuildRateRef.set(0);
					}

					fleet.putAIIntegerValue(103, storeAndBuildRateRef.get());
				}

				// Schedule next tick
				long shipyardTickTime = context.getClock().getTimeInMillans()
						+ getShipyardTickDurationMillans();
				fleet.putAIIntegerValue(102, shipyardTickTime);
				context.getTaskManager().scheduleAbsolute(this, shipyardTickTime);
			} finally {
				lock.unlock();

				long duration = System.currentTimeMillis() - startTime;

				// Warnings
				if (duration > 1000L) {
					logger.info(String.format(
							"%s/%s long duration shipyard tick %.2fs%n",
							faction, fleet, duration / 1000d));
				}
			}
		}
	}
}
