package diaspora.storyline.classic.factions.empire;
import diaspora.faction.Faction;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

	/** Logger reference for this class. */
	private static final Logger logger = Logger.getLogger(EmpireClassicFactionController.class.getName());

	private final class FleetScoutTick implements Runnable {
		
		private final Fleet fleet;
		private final int controlSN;
		
		public FleetScoutTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			if (fleet.isDestroyed())
				return;
			
			// A changed control serial number means the fleet has been handed to other logic since
			// this tick was created. Returning here still reaches the finally block, so the tick
			// is rescheduled.
			if (fleet.getControlSN() != controlSN) return;
			
			try {
				// When a destination is recorded under key 111 and the travel task is still
				// active, the fleet is left alone until it arrives.
				if (fleet.getAIStringValue(111) != null) 
					if (fleet.hasActiveTravelTask()) return;
				// Next look to see if we have an alternative preferred destination
				Long ce = fleet.getAIIntegerValue(108);
				// Key 108 holds the deadline after which the fleet heads for the preferred system
				// under key 109. The deadline is removed before use, so this diversion fires at
				// most once per deadline.
				if (ce != null && (context.getClock().getTimeInMillans() > ce)) {
					fleet.removeAIIntegerValue(108);
					String uid = fleet.getAIStringValue(109);
					if (uid != null) {
						SolarModel ssm = context.getGalacticModel().getSolarModelByUID(uid);
						if (ssm != null) {
							// If we are already at the preferred destination, do nothing this turn
							if (fleet.getSolarModel() == ssm)
								return;
							fleet.putAIStringValue(111, ssm.getUID());
							// Jumps always go through sacrificeForJump first, and the destination
							// is stored under key 111 so that later ticks wait for the trip to
							// end.
							fleet.sacrificeForJump();
							fleet.generalJump(ssm, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
							return;
						}
					} 
				}
				
				// Occasionally orbit a random body instead of jumping.
				int decision = context.getRandomizer().nextInt(100);
				// Roughly 30 of every 100 ticks the fleet orbits a random body instead of jumping.
				if (decision < 30) {
					orbitRandom(fleet);
				}
				else {
					// The adjacent systems are copied so that filtering them never changes the
					// model's own list.
					ArrayList<SolarModel> adjacentSystems = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
					Set<String> playerKnownSystems = context.getStoryline().getAIStringSetValues(3);
					for (Iterator<SolarModel> i = adjacentSystems.iterator(); i.hasNext();) {
						SolarModel ssm = i.next();
						
						// Check neutral zone restriction
						if (!isNeutralZoneDissolved() && ssm.getProportionalDistanceFromCentre() >= 1) {
							i.remove();
							continue;
						}
						
						// A faction hostile to the player avoids systems known to the player.
						if (faction.isHostileTowardsPlayer()) {
							if (playerKnownSystems.contains(ssm.getUID())) {
								i.remove();
								continue;
							}
						}
						// Avoid systems occupied by factions hostile to us (the player excepted)
						for (Iterator<Faction> fi = ssm.getOccupyingFactions().iterator(); fi.hasNext();) {
							Faction f = fi.next();
							// The fleet's own faction and the player never exclude a system here.
							// Hostility to the player is handled by the known-systems filter
							// above.
							if (f == faction)
								continue;
							if (f.isPlayerFaction()) continue;
							if (f.isHostileTowards(faction)) {
								i.remove();
								// One hostile occupier is enough to drop the system, so the inner
								// loop stops.
								break;
							}
						}
					}
					// Strip out the previous system
					String previousUID = fleet.getAIStringValue(107);
					if (previousUID != null)
						if (adjacentSystems.size() > 1) {
							SolarModel ssm = context.getGalacticModel().getSolarModelByUID(previousUID);
							if (ssm != null)
								adjacentSystems.remove(ssm);
						}
					if (adjacentSystems.size() > 0) {
						int d = context.getRandomizer().nextInt(adjacentSystems.size());
						SolarModel ssm = adjacentSystems.get(d);
						// The current system is recorded as the previous one before jumping, so
						// the next pick can avoid returning straight back.
						fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, ssm.getUID());
						
						fleet.sacrificeForJump();
						fleet.generalJump(ssm, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						// The preferred-destination deadline is set only if none existed. It is
						// set 2^33 ms ahead, about 99.4 days of game clock.
						if (ce == null)
							fleet.putAIIntegerValue(108, context.getClock().getTimeInMillans() + (1L << 33));
						// Return still runs the finally block, so every path reschedules the tick.
						return;
					} 
					else
						orbitRandom(fleet);
				}
			} finally {
				// The next tick time is also stored under key 105 alongside scheduling.
				long nextTick = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
				fleet.putAIIntegerValue(105, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}

	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();
	
	private final class FleetShipyardTick implements Runnable {

		private final Fleet fleet;
		private final int controlSN;
		
		public FleetShipyardTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}
		
		@Override
		public void run() {
			long t0 = System.currentTimeMillis();
			// The whole shipyard tick runs under the controller lock, and the lock is always
			// released in the finally block.
			ReentrantLock mutex = getLock();
			mutex.lock();
			try {
				if (fleet.isDestroyed())
					return;
				
				if (fleet.getControlSN() != controlSN) return;
				
				if (fleet.getSolarModel() == null)
					return;
				// This fills a single shared composition object. It relies on the lock held above
				// so that two ticks never fill it at the same time.
				fleet.getFleetComposition(shipyardFleetComposition);
				if (shipyardFleetComposition.getTotalShipyardCapacity() > 0
						&& fleet.getFreightStore().getAvailableCapacity() > 10000) {
					Long build = fleet.getAIIntegerValue(103);
					long existingBuild = build == null ? 0 : build;
					// A negative stored build is treated as zero so that it cannot reduce the
					// influx.
					if (existingBuild < 0)
						existingBuild = 0;
					// Growth compounds: the stored build plus one, times the AI build rate. With a
					// stored 500 and a rate of 0.1, influx is (long)(1 + 50) = 51, so the total
					// becomes 551 before throttling.
					long influx = (long)(1 + (existingBuild * context.getSettingsManager().getAIBuildRate()));
					existingBuild += influx;
					// Throttle this...
					long maxBuild = shipyardFleetComposition.getTotalShipyardCapacity() / 30;
					if (existingBuild > maxBuild)
						existingBuild = maxBuild;
					// Get some help from the faction funds
					long existingBudget = maxBuild - existingBuild;
					if (existingBudget > 0) {
						long delta = Math.min(existingBudget, influx);
						long x = faction.getAIIntegerValue(150, 0L);
						if (delta > 0 && x > 0) {
							// Takes no more than the headroom, the influx or the funds held. The
							// amount taken is debited from the faction, so the same funds are
							// never spent twice.
							x = Math.min(x, delta);
							faction.incAIIntegerValue(150, -x);
							existingBuild = (x > 0) ? existingBuild + x : existingBuild;
						}
					}
					// The checks may consume part of this value through the shared AtomicLong.
					// Whatever is left is stored back under key 103.
					AtomicLong parameter = new AtomicLong(existingBuild);
					boolean build_scheduled = false;
					Long fleetType = fleet.getAIIntegerValue(100);
					if (fleetType != null) {
						int fs = getFleetScale(fleet);
						// Build priorities depend on the fleet's type
						switch (fleetType.intValue()) {
						case 1:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 4, parameter);
							break;
						case 19:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 4, parameter);
							break;
						case 16:
							build_scheduled = checkNavalBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 2, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicExportFleet(fleet, shipyardFleetComposition, parameter);
							break;
						case 12:
							build_scheduled = checkFilamentBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkFilamentBaseAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 30, parameter);
							break;
						case 22:
						case 23:
							build_scheduled = checkOutpostPrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 2, parameter);
							break;
						case 2:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBeltBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBeltBaseAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 3, parameter);
							break;
						}
					}
					// If no check scheduled a build, the stored build is reset to zero. Unspent
					// build therefore never carries over, and the next tick starts again from an
					// influx of 1.
					if (!build_scheduled)
						parameter.set(0);
					
					fleet.putAIIntegerValue(103, parameter.get());
				}
				// Rescheduling happens only on the paths that get this far. Returning early for a
				// destroyed fleet, a changed control serial number or a fleet with no solar model
				// ends this tick chain.
				long nextTick = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
				fleet.putAIIntegerValue(102, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			} finally {
				mutex.unlock();
				long t1 = System.currentTimeMillis();
				long delta = t1 - t0;
				// Ticks longer than 1 s are logged. The time measured includes waiting for the
				// lock.
				if (delta > 1000)
					logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", faction, fleet, (double)delta / 1000d));
			}
		}		
	}
}
