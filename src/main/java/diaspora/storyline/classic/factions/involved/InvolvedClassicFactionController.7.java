package diaspora.storyline.classic.factions.involved;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class InvolvedClassicFactionController extends AbstractClassicFactionController {
	private static final Logger logger = Logger
			.getLogger(InvolvedClassicFactionController.class.getName());

	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

	/**
	 * Runs forever once scheduled: the finally block reschedules it even when there is no watched
	 * system or an exception escapes.
	 */
	private final class FactionTrafficTick implements Runnable{
		public FactionTrafficTick() {
		}

		@Override
		public void run() {
			try {
				SolarModel model = watchedSystem;
				if(model == null)
					return;
				List<Fleet> fleets = new LinkedList<Fleet>();

				// Only fleets with theater roles 1, 2, 12, 16, 22 or 23 take part as source or
				// sink; fleets with no role value are skipped.
				for (Fleet f : model.getFactionFleets(faction)) {
					// fleet theater role
					Long l = f.getAIIntegerValue(100);
					if(l != null) {
						switch(l.intValue()) {
						case 1:
						case 2:
						case 12:
						case 16:
						case 22:
						case 23:
							fleets.add(f);
							break;
						default:
							// the rest get no default traffic handling
							break;
						}
					}
				}

				if(fleets.size() > 1) {

					// The source is removed from the list before the sink is drawn, so the two are
					// always different fleets.
					Fleet sourceFleet = fleets.remove(context.getRandomizer().nextInt(fleets.size()));
					Fleet sinkFleet = fleets.get(context.getRandomizer().nextInt(fleets.size()));

					List<FleetMember> available = new LinkedList<FleetMember>();
					for(FleetMember m : sourceFleet.getConstituents()) {
						if(m.getType().equals("GTC") || m.getType().equals("MTC") || m.getType().equals("LTC")) {
							available.add(m);
						}
					}

					List<FleetMember> trading = new LinkedList<FleetMember>();
					// Between 1 and 4 transports are drawn without repetition; fewer move if the
					// source has fewer GTC, MTC or LTC members.
					int c = 1 + context.getRandomizer().nextInt(4);
					for(int i = 0; i < c; i++) {
						if(available.size() <= 0)
							break;

						trading.add(available.remove(context.getRandomizer().nextInt(available.size())));
					}

					if(trading.size() > 0) {

						// spawn fleet
						FleetDescriptor trdfd = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), 
								InvolvedGroupStaticData.getRandomIntraSystemTransportFleetName(context.getRandomizer()));
						Fleet tradingFleet = new Fleet(trdfd);
						tradingFleet.init(context);
						for(FleetMember member : trading) {
							// removefromparent
							member.getDockModel().removeAll();
							member.setFleet(tradingFleet);
						}
						// intra-system trading role
						tradingFleet.putAIIntegerValue(100, 28L);
						// The new fleet starts at the source fleet's position and then joins the
						// sink.
						tradingFleet.spawnFrom(sourceFleet);
						tradingFleet.setDesignation(Designation.Cargo);

						tradingFleet.rendezvous(sinkFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK); 
					}
				}
			}
			finally {
				long t = context.getClock().getTimeInMillans() + getTrafficTickDurationMillans();
				context.getTaskManager().scheduleAbsolute(this, t);
			}
		}

	}

	/**
	 * Each instance is bound to the control serial number the fleet had when it was created.
	 */
	private final class FleetContactTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetContactTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			// This return comes before the try, so a stale or destroyed fleet's tick is not
			// rescheduled and the chain ends here.
			if(fleet.isDestroyed() || fleet.getControlSN() != controlSN)
				return;

			try {
				// if the supposed destination hasn't been reached, exit
				if(fleet.getAIStringValue(111) != null 
						&& fleet.hasActiveTravelTask()){
					return;
				}
				// Even odds between staying in the system and jumping to a neighbour.
				if(context.getRandomizer().nextInt(100) < 50) {
					orbitRandom(fleet);
				}
				else {
					ArrayList<SolarModel> tryModels = new ArrayList<SolarModel> (fleet.getSolarModel().getAIAdjacentModels());
					// last origin UID
					String lastUID = fleet.getAIStringValue(107);
					// The last origin is excluded only when another neighbour remains, so a system
					// with a single neighbour still lets the fleet go back.
					if(lastUID != null && tryModels.size() > 1) {
						SolarModel lastModel = context.getGalacticModel().getSolarModelByUID(lastUID);
						if(lastModel != null)
							tryModels.remove(lastModel);
					}
					if(tryModels.size() > 0) {
						SolarModel destModel = tryModels.get(context.getRandomizer().nextInt(tryModels.size()));
						// Origin and destination are recorded before the jump, so the next tick
						// can avoid the origin and can wait for arrival.
						fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, destModel.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(destModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
					else {
						orbitRandom(fleet);
					}
				}			}
			finally {
				long t = context.getClock().getTimeInMillans() + getContactTickDurationMillans();
				// next contact tick time
				fleet.putAIIntegerValue(105, t);
				context.getTaskManager().scheduleAbsolute(this, t);
			}			
		}
	}

	private final class FleetShipyardTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetShipyardTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			// Start time is taken before the lock is acquired, so the logged duration includes
			// time spent waiting for the lock.
			long ws = System.currentTimeMillis();
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				// These early returns skip the rescheduling below, so the shipyard chain stops for
				// this fleet.
				if(fleet.isDestroyed() || fleet.getControlSN() != controlSN)
					return;

				// only run shipyard if fleet is in a model
				if(fleet.getSolarModel() == null)
					return;

				// The shared scratch composition is filled and read only while the lock is held.
				fleet.getFleetComposition(shipyardFleetComposition);

				// Without shipyard capacity or with 10000 or less free freight space, value 103 is
				// left unchanged.
				if(shipyardFleetComposition.getTotalShipyardCapacity() > 0 && fleet.getFreightStore().getAvailableCapacity() > 10000L) {

					// shipyard launch rate
					Long integerValue = fleet.getAIIntegerValue(103);

					long lr = integerValue == null? 0 : integerValue.longValue();

					if(lr < 0)
						lr = 0;

					// The cast truncates, e.g. lr 10 with build rate 0.5 gives a delta of 6 and a
					// new lr of 16.
					long launchDelta = (long)(1.0 + lr * context.getSettingsManager().getAIBuildRate());

					lr += launchDelta;

					// With capacity 600 the cap is 20; capacity below 30 gives a cap of 0 and
					// forces lr to 0.
					long maxLaunchRate = shipyardFleetComposition.getTotalShipyardCapacity() / 30;
					if(lr > maxLaunchRate) {
						lr = maxLaunchRate;
					}

					// With lr 16 and cap 20 the gap is 4, limited to the delta of 6. A reserve of
					// 100 then gives 4, lr becomes 20 and the reserve drops to 96.
					long allowanceDelta = maxLaunchRate - lr;
					if(allowanceDelta > 0) {
						allowanceDelta = Math.min(allowanceDelta, launchDelta);

						// try to draw support from reserve
						long availableReserve = faction.getAIIntegerValue(150, 0L);
						if(allowanceDelta > 0 && availableReserve > 0) {
							allowanceDelta = Math.min(availableReserve, allowanceDelta);

							faction.incAIIntegerValue(150, -allowanceDelta);
							if(allowanceDelta > 0)
								lr += allowanceDelta;
						}
					}

					// Held in an AtomicLong so the check methods can change it, and whatever
					// remains is stored as the next launch rate.
					AtomicLong allowance = new AtomicLong(lr);

					// set once one of the checks has built something
					boolean bb = false;

					// Support 5 gives a threat of 30 on war footing or 10 otherwise; the ration is
					// twice that.
					long threatMove = onWarFooting()? fleet.getSolarModel().getAISupport() * 6: fleet.getSolarModel().getAISupport() * 2;
					long ration = threatMove * 2;

					// fleet theater role
					Long theaterRoleLO = fleet.getAIIntegerValue(100);
					// Each chain stops at the first check that builds, so the order sets priority.
					// The role-specific primary fleet check, where there is one, comes first.
					if(theaterRoleLO != null) {
						int scale = getFleetScale(fleet);
						switch(theaterRoleLO.intValue()) {
						case 22:
						case 23:
							bb |= checkOutpostPrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVTransitFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration, allowance);
							break;
						case 16:
							bb |= checkOrbitalPrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVTransitFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration, allowance);  
							break;
						case 12:
							bb |= checkFilamentBasePrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkFilamentBaseAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 20, allowance);
							break;
						case 2:
							bb |= checkBeltBasePrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkBeltBaseAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 2, allowance);
							break;
						case 1:
							bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 4, allowance);

							break;
						}
					}
					// If nothing was built, including for roles not handled here, the launch rate
					// restarts from 0 on the next tick.
					if (!bb) {
						allowance.set(0);
					}

					fleet.putAIIntegerValue(103, allowance.get());
				}

				long nextTickTime = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
				// next shipyard tick time
				fleet.putAIIntegerValue(102, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
			finally {
				lock.unlock();
				long ed = System.currentTimeMillis();
				long dur = ed-ws;
				if(dur > 1000) {
					logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", faction, fleet, dur/1000.0));
				}
			}
		}



	}

}
