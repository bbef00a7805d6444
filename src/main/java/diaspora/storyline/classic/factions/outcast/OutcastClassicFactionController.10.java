package diaspora.storyline.classic.factions.outcast;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.hardpoint.Emplacement;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

    protected Set<FreightType> demandedFreight = EnumSet.noneOf(FreightType.class);

    /**
     * Recurring per-fleet task that trades freight while the fleet carries a trading AI value,
     * rescheduling itself each run.
     */
    private final class FleetFreightTick implements Runnable {

        private final Fleet fleet;

        public FleetFreightTick(Fleet fleet) {
            this.fleet = fleet;
        }

        /**
         * Returns a value from 0 up to but not including maxAmount, e.g. 50 gives 0 to 49; a
         * maxAmount of 0 always gives 0.
         */
        private long randomAmount(long maxAmount) {
            return (long) (context.getRandomizer().nextDouble() * maxAmount);
        }

        // Demanded freight is dumped in far larger amounts
        private void dump(Fleet fleet, FreightType type, long maxAmount) {
            if (demandedFreight.contains(type)) {
                fleet.getFreightStore().dump(type, randomAmount(maxAmount * 100));
            } else {
                fleet.getFreightStore().dump(type, randomAmount(maxAmount));
            }
        }

        @Override
        public void run() {
            // The controller's lock is held for the whole tick; the finally releases it on every
            // path, including the early returns.
            ReentrantLock lock = OutcastClassicFactionController.this.getLock();
            lock.lock();
            try {
                // Returning here schedules no further tick, so a destroyed or detached fleet drops
                // out of freight ticking for good.
                if (fleet.isDestroyed()) {
                    return;
                }

                SolarModel solarModel = fleet.getSolarModel();
                if (solarModel == null) {
                    return;
                }

                // All amounts below use integer division of this capacity, so small holds round to
                // nothing: with capacity 150, capacity / 200 is 0 and so is the amount.
                long capacity = fleet.getFreightStore().getCapacity();

                // Only AI values 16 and 18 trade freight; any other non-null value just
                // reschedules, and a null value ends the tick chain because nothing is scheduled.
                Long aiIntegerValue = fleet.getAIIntegerValue(100);
                if (aiIntegerValue != null) {
                    switch (aiIntegerValue.intValue()) {
                        case 16:
                        case 18: {
                            fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
                            fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
                            fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);

                            fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS, randomAmount(capacity / 100));

                            // When the system has the matching life the fleet loads the goods, at
                            // half the scale it would otherwise dump. With capacity 20000 that is
                            // up to 99 loaded, or up to 199 dumped (19999 if beverage is
                            // demanded).
                            if (solarModel.hasLife(IndigenousLife.BEVERAGE)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 200)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_BEVERAGE, capacity / 100);
                            }

                            if (solarModel.hasLife(IndigenousLife.FRUIT)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 200)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_FRUIT, capacity / 100);
                            }

                            if (solarModel.hasLife(IndigenousLife.FLOWERS)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 500)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_FLOWERS, capacity / 250);
                            }

                            if (solarModel.hasLife(IndigenousLife.OILS)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS, randomAmount(capacity / 500)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_ESSENTIAL_OILS, capacity / 250);
                            }

                            if (solarModel.hasLife(IndigenousLife.SPICE)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 400)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_SPICES, capacity / 200);
                            }

                            if (solarModel.hasLife(IndigenousLife.PSYCHOACTIVE)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE, randomAmount(capacity / 1000)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_PSYCHOACTIVE, capacity / 500);
                            }

                            if (solarModel.hasLife(IndigenousLife.PETS)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 200)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_PETS, capacity / 100);
                            }

                            if (solarModel.hasResource(ResourceType.MERCHANDISE_GEMSTONES)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_GEMSTONES, randomAmount(capacity / 200)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_GEMSTONES, capacity / 100);
                            }

                            if (solarModel.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL)) {
                                fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, randomAmount(capacity / 300)));
                            } else {
                                dump(fleet, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, capacity / 150);
                            }

                            // Only the amount the store actually dumped is added to faction value
                            // 150, and only when it is positive.
                            long foreignAidDumped = fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID, randomAmount(capacity / 100));
                            if (foreignAidDumped > 0) {
                                faction.incAIIntegerValue(150, foreignAidDumped);
                            }

                            fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 10));

                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_FERROUS, randomAmount(capacity / 10)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_NONFERROUS, randomAmount(capacity / 15)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_PRECIOUS, randomAmount(capacity / 20)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_INDUSTRIAL, randomAmount(capacity / 50)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, randomAmount(capacity / 50)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, randomAmount(capacity / 50)));
                            fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_WATER, randomAmount(capacity / 100)));

                            break;
                        }
                    }

                    // The next due time is stored on the fleet under 116 as well as scheduled.
                    long nextTick = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
                    fleet.putAIIntegerValue(116, nextTick);
                    context.getTaskManager().scheduleAbsolute(this, nextTick);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Recurring task that may split one or two Cargo or Habitat members off a random eligible
     * faction fleet and send them to join another eligible fleet in the watched system.
     */
    private final class FactionTrafficTick implements Runnable {

        public FactionTrafficTick() {
        }

        @Override
        public void run() {
            try {
                // The watched system is read once, so the whole pass works on one model.
                SolarModel model = watchedSystem;
                if (model == null) {
                    return;
                }

                List<Fleet> eligibleFleets = new LinkedList<>();
                for (Fleet fleet : model.getFactionFleets(faction)) {
                    Long aiIntegerValue = fleet.getAIIntegerValue(100);
                    if (aiIntegerValue != null) {
                        switch (aiIntegerValue.intValue()) {
                            case 1:
                            case 2:
                            case 12:
                            case 16:
                            case 19:
                            case 22:
                            case 23:
                                eligibleFleets.add(fleet);
                                break;
                        }
                    }
                }

                // At least two fleets are needed; the source is removed from the list before the
                // target is drawn, so a fleet never rendezvouses with itself.
                if (eligibleFleets.size() > 1) {
                    Fleet fleet = eligibleFleets.remove(context.getRandomizer().nextInt(eligibleFleets.size()));
                    Fleet rendezvousFleet = eligibleFleets.get(context.getRandomizer().nextInt(eligibleFleets.size()));

                    LinkedList<FleetMember> transferable = new LinkedList<>();
                    for (FleetMember member : fleet.getConstituents()) {
                        // Only Cargo and Habitat members that can move and have positive
                        // acceleration may leave their fleet.
                        if (member.isMobile() && member.getAcceleration() > 0) {
                            switch (member.getDesignation()) {
                                case Cargo:
                                case Habitat:
                                    transferable.add(member);
                                    break;
                            }
                        }
                    }

                    Collections.shuffle(transferable);

                    List<FleetMember> chosen = new LinkedList<>();
                    // Takes one or two members, never more than are available; with none, no fleet
                    // is spawned.
                    int min = Math.min(transferable.size(), (1 + context.getRandomizer().nextInt(2)));
                    for (int i = 0; i < min; i++) {
                        chosen.add(transferable.removeFirst());
                    }

                    if (chosen.size() > 0) {
                        FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                                getRandomGeneralFleetName(context.getRandomizer()));
                        Fleet newFleet = new Fleet(descriptor);
                        newFleet.init(context);

                        for (FleetMember member : chosen) {
                            // Docked contents are cleared before a member moves into the new
                            // fleet.
                            member.getDockModel().removeAll();
                            member.setFleet(newFleet);
                        }

                        // Value 28 is not among the traffic-eligible values, so a spawned fleet is
                        // never picked as a source or rendezvous target by later traffic ticks.
                        newFleet.putAIIntegerValue(100, 28L);
                        newFleet.spawnFrom(fleet);
                        newFleet.setDesignation(Designation.General);
                        newFleet.rendezvous(rendezvousFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
                    }
                }
            } finally {
                // Rescheduling sits in the finally block, so traffic keeps ticking after an early
                // return (no watched system) or an exception.
                long nextTick = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }

    private static final class MilitaryTypeTemplate {

        private final List<Emplacement> mountingProportions;

        public MilitaryTypeTemplate(List<Emplacement> mountingProportions) {
            this.mountingProportions = mountingProportions;
        }
    }
}
