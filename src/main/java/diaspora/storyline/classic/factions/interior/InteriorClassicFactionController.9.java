package diaspora.storyline.classic.factions.interior;
import diaspora.faction.Faction;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * AI controller for interior factions.
 */
public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
    /** Pick fleets at random and move cargo and habitat members between them. */
    private final class FactionTrafficTick implements Runnable
    {
        public FactionTrafficTick()
        {
        }

        @Override
        public void run()
        {
            try
            {
                final SolarModel model = watchedSystem;
                if (model == null)
                {
                    return;
                }

                final List<Fleet> fleetList = new LinkedList<>();
                // The lock is held only while the candidate fleets are gathered. The transfer
                // itself runs without it.
                final ReentrantLock lock = getLock();
                lock.lock();
                try
                {
                    for (final Fleet fleet : model.getFactionFleets(faction))
                    {
                        final Long classicAIType = fleet.getAIIntegerValue(100);
                        if (classicAIType != null)
                        {
                            switch (classicAIType.intValue())
                            {
                                case 1:
                                case 2:
                                case 12:
                                case 16:
                                case 19:
                                case 22:
                                case 23:
                                    fleetList.add(fleet);
                                    break;
                            }
                        }
                    }
                }
                finally
                {
                    lock.unlock();
                }

                if (fleetList.size() > 1)
                {
                    // Removing the source before drawing the destination means the two fleets
                    // always differ. The size check above guarantees at least one candidate is
                    // left to draw from.
                    final Fleet sourceFleet = fleetList.remove(context.getRandomizer().nextInt(fleetList.size()));
                    final Fleet destinationFleet = fleetList.get(context.getRandomizer().nextInt(fleetList.size()));
                    final LinkedList<FleetMember> cargoList = new LinkedList<>();
                    for (final FleetMember member : sourceFleet.getConstituents())
                    {
                        if (member.isMobile() && member.getAcceleration() > 0.0)
                        {
                            switch (member.getDesignation())
                            {
                                case Cargo:
                                case Habitat:
                                    cargoList.add(member);
                                    break;
                            }
                        }
                    }

                    Collections.shuffle(cargoList);
                    final List<FleetMember> transferList = new LinkedList<>();
                    // One or two members are moved, capped by what is available. With no eligible
                    // cargo the count is 0 and no fleet is created.
                    final int transferCount = Math.min(cargoList.size(), 1 + context.getRandomizer().nextInt(2));
                    for (int i = 0; i < transferCount; i++)
                    {
                        transferList.add(cargoList.removeFirst());
                    }

                    if (transferList.size() > 0)
                    {
                        final FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                                getRandomGeneralFleetName(context.getRandomizer()));
                        final Fleet newFleet = new Fleet(fleetDescriptor);
                        newFleet.init(context);
                        for (final FleetMember member : transferList)
                        {
                            // Each member's dock is emptied before it is reassigned to the new
                            // fleet.
                            member.getDockModel().removeAll();
                            member.setFleet(newFleet);
                        }
                        // The AI type is tagged before the fleet is spawned, so the new fleet
                        // already carries its type when it appears beside the source.
                        newFleet.putAIIntegerValue(100, 28L);
                        newFleet.spawnFrom(sourceFleet);
                        newFleet.setDesignation(Designation.General);
                        // The new fleet travels to the destination and joins it on arrival, which
                        // completes the transfer.
                        newFleet.rendezvous(destinationFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
                    }
                }
            }
            finally
            {
                // This runs in finally, so the traffic tick reschedules itself even after an early
                // return for a null system or after an exception. The chain never ends on its own.
                final long tickTimeMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
                context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
            }
        }
    }

	private static final Logger logger = Logger.getLogger(InteriorClassicFactionController.class.getName());
	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

	/** Scout individual fleets around the neighbourhood. */
	private final class FleetScoutTick implements Runnable
	{
	    private final Fleet fleet;
	    private final int controlSN;

	    public FleetScoutTick(final Fleet fleet)
	    {
	        this.fleet = fleet;
	        this.controlSN = fleet.getControlSN();
	    }

	    @Override
        public void run()
	    {
	        // This check sits outside the try, so a destroyed fleet or a changed control serial
	        // ends the scout chain without rescheduling. The serial is captured at construction,
	        // so a tick created under earlier control stops itself.
	        if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
	        {
	            return;
	        }

	        try
	        {
	            final String pendingSystemUID = fleet.getAIStringValue(111);
	            // While a recorded jump is still travelling, the tick only waits. The finally
	            // block still reschedules it.
	            if (pendingSystemUID != null && fleet.hasActiveTravelTask())
	            {
	                return;
	            }

	            final Long disengageTimeMillans = fleet.getAIIntegerValue(108);
	            // Once the disengage deadline has passed it is cleared and the fleet heads home.
	            // If the fleet is already home, the tick just returns and reschedules, and normal
	            // scouting resumes on the next tick.
	            if (disengageTimeMillans != null && context.getClock().getTimeInMillans() > disengageTimeMillans)
	            {
	                fleet.removeAIIntegerValue(108);
	                final String homeSystemUID = fleet.getAIStringValue(109);
	                if (homeSystemUID != null)
	                {
	                    final SolarModel homeModel = context.getGalacticModel().getSolarModelByUID(homeSystemUID);
	                    if (homeModel != null)
	                    {
	                        if (fleet.getSolarModel() == homeModel)
	                        {
	                            return;
	                        }

                            // The pending destination is recorded before jumping, so later ticks
                            // can see that a jump is in progress.
                            fleet.putAIStringValue(111, homeModel.getUID());
                            fleet.sacrificeForJump();
	                        fleet.generalJump(homeModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	                        return;
	                    }
	                }
	            }

	            // Roughly 30% of ticks orbit locally instead of jumping.
	            if (context.getRandomizer().nextInt(100) < 30)
	            {
	                orbitRandom(fleet);
	            }
	            else
	            {
	                // The adjacent models are copied so that removing candidates does not alter
	                // the model's own collection.
	                final ArrayList<SolarModel> modelList = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
	                final Set<String> guardedUIDSet = context.getStoryline().getAIStringSetValues(3);
	                for (final Iterator<SolarModel> it = modelList.iterator(); it.hasNext(); )
	                {
	                    final SolarModel model = it.next();

	                    // Skip models outside the neutral zone while it has not yet dissolved.
	                    if (!isNeutralZoneDissolved() && model.getProportionalDistanceFromCentre() >= 1.0)
	                    {
	                        it.remove();
	                        continue;
	                    }

	                    // Skip models in the storyline's UID set if we are hostile to player.
	                    if (faction.isHostileTowardsPlayer() && guardedUIDSet.contains(model.getUID()))
	                    {
	                        it.remove();
	                        continue;
	                    }

	                    // Skip hostile factions.
	                    for (Faction model_faction : model.getOccupyingFactions())
	                    {
	                        // The player faction never excludes a system here. The faction itself
	                        // never does either, and only other hostile factions do.
	                        if (model_faction != faction && !model_faction.isPlayerFaction() && model_faction.isHostileTowards(faction))
	                        {
	                            it.remove();
	                            break;
	                        }
	                    }
	                }

	                final String lastSystemUID = fleet.getAIStringValue(107);
                    // The previous system is dropped only when another candidate remains, so a
                    // dead end still allows backtracking. This runs after filtering, so the last
                    // system may already be gone.
                    if (lastSystemUID != null && modelList.size() > 1)
	                {
	                    final SolarModel lastModel = context.getGalacticModel().getSolarModelByUID(lastSystemUID);
	                    if (lastModel != null)
	                    {
	                        modelList.remove(lastModel);
	                    }
	                }

	                if (modelList.size() > 0)
	                {
	                    final SolarModel destModel = modelList.get(context.getRandomizer().nextInt(modelList.size()));
	                    // The current system is stored as the last one before leaving, for the
	                    // anti-backtracking check on a later tick.
	                    fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
                        fleet.putAIStringValue(111, destModel.getUID());
	                    fleet.sacrificeForJump();
	                    fleet.generalJump(destModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);

	                    // The disengage deadline is set only when none exists. Later jumps do not
	                    // extend it, and it is cleared only once it expires.
	                    if (disengageTimeMillans == null)
	                    {
	                        fleet.putAIIntegerValue(108, context.getClock()
	                                .getTimeInMillans() + 8589934592L);
	                    }
	                }
	                else
	                {
	                    orbitRandom(fleet);
	                }
	            }
	        }
	        finally
	        {
	            final long tickTimeMillans = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
	            // The next tick time is stored on the fleet as well as scheduled.
	            fleet.putAIIntegerValue(105, tickTimeMillans);
	            context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
	        }
	    }
	}

	/** Assign manufacturing tasks to the fleet's shipyards. */
	private final class FleetShipyardTick implements Runnable
	{
	    private final Fleet fleet;
	    private final int controlSN;

	    public FleetShipyardTick(final Fleet fleet)
	    {
	        this.fleet = fleet;
	        this.controlSN = fleet.getControlSN();
	    }

	    @Override
        public void run()
	    {
            // Wall-clock timing starts before the lock is taken, so the logged duration includes
            // time spent waiting for it.
            final long startTimeMillis = System.currentTimeMillis();

	        // The lock is held for the whole shipyard pass, including the reuse of the shared
	        // composition object.
	        final ReentrantLock lock = getLock();
	        lock.lock();
	        try
	        {
	            // These early returns skip the rescheduling below it, so a destroyed, transferred
	            // or system-less fleet ends its shipyard chain.
	            if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
	            {
	                return;
	            }

	            final SolarModel solarModel = fleet.getSolarModel();
	            if (solarModel == null)
	            {
	                return;
	            }

	            // shipyardFleetComposition is a single field refilled for each fleet. It depends
	            // on the lock above so that ticks do not overwrite each other's data.
	            fleet.getFleetComposition(shipyardFleetComposition);
	            if (shipyardFleetComposition.getTotalShipyardCapacity() > 0L)
	            {
	                if (fleet.getFreightStore().getAvailableCapacity() > 10000L)
	                {
                        final Long buildTicksValue = fleet.getAIIntegerValue(103);
                        long bp = (buildTicksValue == null ? 0L : buildTicksValue.longValue());
	                    if (bp < 0L)
	                    {
	                        bp = 0L;
	                    }
	                    // The gain grows with the banked points and is always at least 1. For
	                    // example, bp=100 with a rate of 0.5 gives bh=(long)(1+50)=51, so bp
	                    // becomes 151.
	                    final long bh = (long)(1.0 + bp * context.getSettingsManager().getAIBuildRate());
	                    bp += bh;

	                    // The cap is one thirtieth of shipyard capacity. A capacity of 3000 gives
	                    // 100, so bp=151 would be clamped to 100.
	                    final long threshold = shipyardFleetComposition.getTotalShipyardCapacity() / 30L;
	                    if (bp > threshold) // don't get too far ahead of shipyard capacity
	                    {
	                        bp = threshold;
	                    }

	                    // The faction fund is drawn on only while bp is below the cap. For
	                    // example, capacity 9000 gives a threshold of 300. With bp=151 the diff is
	                    // 149 and inc=min(149,51)=51. A fund of 20 gives allot=20, so the fund
	                    // drops by 20 and bp becomes 171.
	                    final long diff = threshold - bp;
	                    if (diff > 0L)
	                    {
	                        final long inc = Math.min(diff, bh);
	                        final long buildTicksFund = faction.getAIIntegerValue(150, 0L);
	                        if (inc > 0L && buildTicksFund > 0L)
	                        {
	                            final long allot = Math.min(buildTicksFund, inc);
	                            faction.incAIIntegerValue(150, -allot);
	                            if (allot > 0L)
	                            {
	                                bp += allot;
	                            }
	                        }
	                    }

	                    // The AtomicLong lets each check method read and consume the banked points
	                    // in place.
	                    final AtomicLong bpAtomic = new AtomicLong(bp);
	                    final int fleetScale;
	                    boolean found = false;
                        final Long classicAIType = fleet.getAIIntegerValue(100);
                        if (classicAIType != null)
	                    {
	                        fleetScale = getFleetScale(fleet);
	                        // For each type, the first check that returns true ends the chain, so
	                        // the order sets build priority. Types without a case build nothing,
	                        // and their points reset below.
	                        switch (classicAIType.intValue())
	                        {
	                            case 1:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    // The base-defence weight is the system's AI support
	                                    // divided by a per-type divisor: 4 here, 3, 30 or 2 in the
	                                    // other cases.
	                                    final long supportWeight = fleetModel.getAISupport() / 4L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            case 2:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkBeltBaseAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 3L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            case 12:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkFilamentBaseAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 30L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            case 16:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 2L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    // Only type 16 tries an export fleet, and only after every
	                                    // other option has failed.
	                                    found |= checkBasicExportFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                break;
	                            case 22:
	                            case 23:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 2L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                        }
	                    }

	                    // When nothing was started, the banked points are discarded rather than
	                    // carried to the next tick.
	                    if (!found)
	                    {
	                        bpAtomic.set(0L);
	                    }
	                    fleet.putAIIntegerValue(103, bpAtomic.get());
	                }
	            }
	            // Rescheduling is inside the try, after the early returns, so only fleets that
	            // pass the checks tick again. It runs even when shipyard capacity or free freight
	            // space is too low.
	            final long tickTimeMillans = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
	            fleet.putAIIntegerValue(102, tickTimeMillans);
	            context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
	        }
	        finally
	        {
	            lock.unlock();

                final long endTimeMillis = System.currentTimeMillis();
                final long duration = endTimeMillis - startTimeMillis;
                // Only passes longer than one second are logged.
                if (duration > 1000L)
                {
                    logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", InteriorClassicFactionController.this.faction, fleet, (double)duration / 1000.0));
                }
	        }
	    }
	}
}
