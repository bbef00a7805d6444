package diaspora.storyline.classic.factions.involved;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class InvolvedClassicFactionController extends AbstractClassicFactionController {
    private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

    /**
     * Holds a hull type, the per-design minimum count used by the interdiction top-up, and the
     * designs array as passed in.
     */
    private static final class MobileHullTypeDesigns {
        private final String type;
        private final int minClassCount;
        private final int maxTypeCount;
        private final MobileHullDesign[] designs;

        public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs) {
            this.type = type;
            this.minClassCount = minClassCount;
            this.maxTypeCount = maxTypeCount;
            this.designs = designs;
        }
    }

    /**
     * Builds stilettos until four exist, counting those already present. Returns true as soon as
     * tryBuildMember returns false. Returns false once the target is met or the largest shipyard
     * cannot hold the hull.
     */
    private boolean checkOutpostPrimaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int count;
        long maxShipyardCapacity;

        count = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass());
        // One thirtieth of total shipyard capacity is passed to every tryBuildMember call, e.g.
        // 900 gives 30. Integer division makes totals below 30 give 0.
        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;
        for (; count < 4; count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LMP_STILETTO.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LMP_STILETTO, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    /**
     * Same rule as the outpost check: top up to four stilettos.
     */
    private boolean checkOrbitalPrimaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int count;
        long maxShipyardCapacity;

        count = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass());
        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;
        for (; count < 4; count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LMP_STILETTO.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LMP_STILETTO, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    /**
     * Builds one of each design missing from the composition, using SVMs on war footing and SVs
     * otherwise.
     */
    private boolean checkBasicSVFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        MobileHullDesign[] svs;
        long maxShipyardCapacity;
        MobileHullDesign sv;

        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;

        if (onWarFooting())
            svs = SVMs;
        else
            svs = SVs;

        for (int i = 0; i < svs.length; i++) {
            sv = svs[i];
            if (fleetComposition.getMemberClassCount(sv.getTypeClass()) < 1)
                if (fleetComposition.getMaxShipyardCapacity() >= sv.getVolume())
                    if (!tryBuildMember(solarModelFleet, sv, tmp, maxShipyardCapacity))
                        return true;
        }

        return false;
    }

    private boolean checkSVFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition, long maintBudget, AtomicLong tmp) {
        MobileHullDesign[] svs;
        long maxShipyardCapacity;
        MobileHullDesign sv;

        // Maintenance already above budget returns false at once. Exactly at budget passes this
        // check but fails the one below, so nothing is built.
        if (solarModelFleet.getMobileMaintenanceSCU() > maintBudget)
            return false;

        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;

        if (onWarFooting())
            svs = SVMs;
        else
            svs = SVs;

        if (maintBudget - solarModelFleet.getMobileMaintenanceSCU() > 0) {
            // weighted random pick by combat initiative
            int ttl = 0;
            // Only designs whose volume fits the largest shipyard add to the total. When none fit,
            // ttl stays 0, nothing is built and the method returns false.
            for (int i = 0; i < svs.length; i++)
                if (svs[i].getVolume() <= fleetComposition.getMaxShipyardCapacity())
                    ttl += svs[i].getCombatInitiative();
            if (ttl > 0) {
                // nextInt(ttl) yields 0 to ttl-1, and the first design whose running initiative
                // total reaches it is taken. With initiatives 3 and 5 (ttl 8), a draw of 0 to 3
                // picks the first design and 4 to 7 picks the second.
                int sel = context.getRandomizer().nextInt(ttl);
                int cum = 0;
                sv = null;
                for (int i = 0; i < svs.length; i++) {
                    cum += svs[i].getCombatInitiative();
                    if (cum >= sel) {
                        sv = svs[i];
                        break;
                    }
                }
                if (sv != null) {
                    // Each design class is capped at 50 members. At the cap the method still
                    // returns true without building.
                    if (fleetComposition.getMemberClassCount(sv.getTypeClass()) < 50) {
                        if (!tryBuildMember(solarModelFleet, sv, tmp, maxShipyardCapacity)) {
                            // Records the UID of the design that could not be built under AI
                            // string key 113.
                            solarModelFleet.putAIStringValue(113, sv.getUID());
                            return true;
                        }
                        // After a successful build, true is returned only while maintenance is
                        // still under budget.
                        return maintBudget - solarModelFleet.getMobileMaintenanceSCU() > 0;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stilettos are topped up to four before boulders to two. A failed stiletto build returns
     * before any boulder is tried.
     */
    private boolean checkFilamentBasePrimaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int count;
        int boulderCount;
        long maxShipyardCapacity;

        count = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass());
        boulderCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.SL_BOULDER.getTypeClass());
        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;
        for (; count < 4; count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LMP_STILETTO.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LMP_STILETTO, tmp, maxShipyardCapacity))
                return true;
        }

        for (; boulderCount < 2; boulderCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.SL_BOULDER.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.SL_BOULDER, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    /**
     * Types are topped up in the order below, so a failed build leaves every later type unbuilt.
     * Each loop stops early once the largest shipyard is too small for that hull.
     */
    private boolean checkGeneralAncillaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int lcuScreeCount;
        int lcuRidgeCount;
        int gcuTrenchCount;
        int gcuEscarpmentCount;
        int gcuMountainCount;
        int gcvPlainsCount;
        int ltcCelestialCount;
        int mtcAstralCount;
        int gtcInterstellarCount;
        int msvDesertCount;
        long maxShipyardCapacity;

        lcuScreeCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LCU_SCREE.getTypeClass());
        lcuRidgeCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LCU_RIDGE.getTypeClass());
        gcuTrenchCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.GCU_TRENCH.getTypeClass());
        gcuEscarpmentCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.GCU_ESCARPMENT.getTypeClass());
        gcuMountainCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.GCU_MOUNTAIN.getTypeClass());
        gcvPlainsCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.GCV_PLAINS.getTypeClass());
        ltcCelestialCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.LTC_CELESTIAL.getTypeClass());
        mtcAstralCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.MTC_ASTRAL.getTypeClass());
        gtcInterstellarCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.GTC_INTERSTELLAR.getTypeClass());
        msvDesertCount = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.MSV_DESERT.getTypeClass());

        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;

        for (; lcuScreeCount < 4; lcuScreeCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LCU_SCREE.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LCU_SCREE, tmp, maxShipyardCapacity))
                return true;
        }

        for (; lcuRidgeCount < 4; lcuRidgeCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LCU_RIDGE.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LCU_RIDGE, tmp, maxShipyardCapacity))
                return true;
        }

        for (; gcuTrenchCount < 4; gcuTrenchCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.GCU_TRENCH.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.GCU_TRENCH, tmp, maxShipyardCapacity))
                return true;
        }

        for (; gcuEscarpmentCount < 4; gcuEscarpmentCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.GCU_ESCARPMENT.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.GCU_ESCARPMENT, tmp, maxShipyardCapacity))
                return true;
        }

        for (; gcuMountainCount < 4; gcuMountainCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.GCU_MOUNTAIN.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.GCU_MOUNTAIN, tmp, maxShipyardCapacity))
                return true;
        }

        for (; gcvPlainsCount < 2; gcvPlainsCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.GCV_PLAINS.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.GCV_PLAINS, tmp, maxShipyardCapacity))
                return true;
        }

        // Tech level caps this at two: level 0 builds none and level 1 builds one.
        for (; ltcCelestialCount < Math.min(factionTechLevel, 2); ltcCelestialCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LTC_CELESTIAL.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.LTC_CELESTIAL, tmp, maxShipyardCapacity))
                return true;
        }

        for (; mtcAstralCount < Math.min(factionTechLevel, 2); mtcAstralCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.MTC_ASTRAL.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.MTC_ASTRAL, tmp, maxShipyardCapacity))
                return true;
        }

        for (; gtcInterstellarCount < 1; gtcInterstellarCount++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.GTC_INTERSTELLAR.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.GTC_INTERSTELLAR, tmp, maxShipyardCapacity))
                return true;
        }

        if (msvDesertCount < 1) {
            if (fleetComposition.getMaxShipyardCapacity() >= InvolvedGroupStaticData.MSV_DESERT.getVolume()) {
                if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.MSV_DESERT, tmp, maxShipyardCapacity))
                    return true;
                msvDesertCount++;
            }
        }

        return false;
    }

    private boolean checkBeltBaseAncillaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int count;
        long maxShipyardCapacity;

        count = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.SL_CLIFF.getTypeClass());
        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;
        // The target is (tech - 2) * 2, capped at 24. Tech 5 gives 6, tech 2 or below gives none,
        // and the cap is reached at tech 14.
        for (; count < Math.min((factionTechLevel - 2) * 2, 24); count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.SL_CLIFF.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.SL_CLIFF, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    private boolean checkFilamentBaseAncillaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
        int count;
        long maxShipyardCapacity;

        count = fleetComposition.getMemberClassCount(InvolvedGroupStaticData.SL_CLIFF.getTypeClass());
        maxShipyardCapacity = fleetComposition.getTotalShipyardCapacity() / 30;
        for (; count < 4; count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.SL_CLIFF.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.SL_CLIFF, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    /**
     * Only on war footing. Creates the interdiction fleet when this model has none, otherwise tops
     * up the existing one.
     */
    private boolean checkInterdictionFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition, long maintBudget, AtomicLong tmp) {
        if (!onWarFooting())
            return false;

        Fleet interdictionFleet = getInterdictionFleet(solarModelFleet.getSolarModel());
        if (interdictionFleet == null) {
            return createInterdictionFleet(solarModelFleet, fleetComposition);
        } else {
            return checkInterdictionFleet(solarModelFleet, fleetComposition, interdictionFleet, maintBudget, tmp);
        }
    }

    private boolean createInterdictionFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition) {
        if (!onWarFooting())
            return false;

        if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LOU_HOOLIGAN.getVolume())
            return false;

        int stilettos = 1;
        int torturers = 1;
        FleetMember member;
        // Takes at most one stiletto and one torturer from the source fleet. If neither exists, no
        // fleet is created and false is returned.
        List<FleetMember> preSort = new LinkedList<>();
        List<FleetMember> fleetMembers = solarModelFleet.getConstituents();
        Iterator<FleetMember> it = fleetMembers.iterator();
        while (it.hasNext()) {
            member = it.next();
            if (member.getTypeClass().equals(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass()))
                if (stilettos > 0) {
                    preSort.add(member);
                    stilettos--;
                }
            if (member.getTypeClass().equals(InvolvedGroupStaticData.ROU_TORTURER.getTypeClass()))
                if (torturers > 0) {
                    preSort.add(member);
                    torturers--;
                }
        }

        if (preSort.size() > 0) {
            FleetDescriptor interFleetDescriptor =
                    new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                            InvolvedGroupStaticData.getRandomInterdictionFleetName(context.getRandomizer()));
            Fleet interdictionFleet = new Fleet(interFleetDescriptor);
            interdictionFleet.init(context);

            it = preSort.iterator();
            while (it.hasNext()) {
                member = it.next();
                // Each member's dock is emptied before it changes fleet.
                member.getDockModel().removeAll();
                member.setFleet(interdictionFleet);
            }
            // AI integer key 100 holds the fleet type that factionFleetArrivedImpl switches on.
            // Types 10 and 11 have no case there, so arrival does nothing for them.
            interdictionFleet.putAIIntegerValue(100, 10L);
            interdictionFleet.spawnFrom(solarModelFleet);
            orbitPrimary(interdictionFleet);
            return true;
        }

        return false;
    }

    private boolean checkInterdictionFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition, Fleet interdictionFleet, long maintBudget, AtomicLong tmp) {
        double spaceAvailable;
        MobileHullTypeDesigns[] mdesigns;
        MobileHullTypeDesigns mdesign;
        Iterator<FleetMember> it;
        FleetMember member;
        List<FleetMember> preSort;
        Fleet transferFleet;

        // The interdiction fleet may use a third of the budget, e.g. 900 becomes 300.
        maintBudget = maintBudget / 3;
        mdesigns = MILITARY_INTERDICTION;

        // Members only move between fleets in the same solar model.
        if (solarModelFleet.getSolarModel() != interdictionFleet.getSolarModel())
            return false;

        spaceAvailable = maintBudget - interdictionFleet.getMaintenanceSCU();

        // Fills the shared battleFleetComposition field with the interdiction fleet's members, so
        // each call overwrites the previous contents.
        interdictionFleet.getFleetComposition(battleFleetComposition);
        preSort = new LinkedList<>();

        if (spaceAvailable > 0)
            for (int i = 0; i < mdesigns.length; i++) {
                if (spaceAvailable <= 0)
                    break;
                mdesign = mdesigns[i];

                for (int j = 0; j < mdesigns[i].designs.length; j++) {
                    if (spaceAvailable <= 0)
                        break;
                    // First pass: each design below its minClassCount asks tryObtainMultiple for
                    // members, and the result is taken off the remaining space. Designs are tried
                    // in array order until the space runs out.
                    if (battleFleetComposition.getMemberClassCount(mdesign.designs[j].getTypeClass()) <
                            mdesigns[i].minClassCount)
                        spaceAvailable -= tryObtainMultiple(mdesign.designs[j],
                                mdesigns[i].minClassCount,
                                preSort,
                                battleFleetComposition,
                                solarModelFleet);
                }
            }

        // Second pass: shuffled military members whose "type/typeClass" pair matches any
        // interdiction design are added until the space is used up. Random order spreads which
        // ships get moved.
        if (spaceAvailable > 0) {
            Set<String> classes = new TreeSet<>();
            for (int i = 0; i < mdesigns.length; i++)
                for (int j = 0; j < mdesigns[i].designs.length; j++)
                    classes.add(mdesigns[i].designs[j].getType() + "/" + mdesigns[i].designs[j].getTypeClass());
            List<FleetMember> fleetMembers = fleetComposition.getMilitaryMobileMembers();
            Collections.shuffle(fleetMembers);
            it = fleetMembers.iterator();
            while (it.hasNext()) {
                member = it.next();
                if (classes.contains(member.getType() + "/" + member.getTypeClass())) {
                    preSort.add(member);
                    spaceAvailable -= member.getMaintenanceSCU();
                    if (spaceAvailable <= 0)
                        break;
                }
            }
        }

        if (preSort.size() > 0) {
            FleetDescriptor transFleetDescriptor =
                    new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
            transferFleet = new Fleet(transFleetDescriptor);
            transferFleet.init(context);

            it = preSort.iterator();
            while (it.hasNext()) {
                member = it.next();
                member.getDockModel().removeAll();
                member.setFleet(transferFleet);
            }
            // AI type 11 marks the transfer fleet. It joins the interdiction fleet when within
            // Fleet.RANGE.
            transferFleet.putAIIntegerValue(100, 11L);
            transferFleet.spawnFrom(solarModelFleet);
            transferFleet.setTask(new RendezvousTask(transferFleet, context, DEFAULT_TASK_CALLBACK,
                    interdictionFleet, Fleet.RANGE, new JoinRendezvousAction()));
            return true;
        }

        return false;
    }

    @Override
    public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
        // The listener is removed only once no fleet of this faction remains in the model.
        if (solarModel.getFactionFleets(faction).size() == 0)
            solarModel.removeSolarModelListener(aiSolarModelListener);
    }

    @Override
    public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel) {
        // The arrival handling is queued on the task manager and runs under getLock(). The unlock
        // in finally also runs when the handler throws.
        context.getTaskManager().execute(new Runnable() {
            public void run() {
                ReentrantLock lock = getLock();
                lock.lock();
                try {
                    factionFleetArrivedImpl(fleet, solarModel);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void factionFleetArrivedImpl(Fleet fleet, SolarModel solarModel) {
        // AI keys used here: 100 is the fleet type, 109 the target UID and 111 the destination
        // UID. A null type or an unlisted type does nothing.
        Long aiFleetType = fleet.getAIIntegerValue(100);
        String targetUID = fleet.getAIStringValue(109);
        String destinationUID = fleet.getAIStringValue(111);

        if (aiFleetType != null)
            switch ((int) (long) aiFleetType) {
                case 8:
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        // The destination key is cleared on reaching it, so later arrivals of the
                        // same fleet take the non-destination path.
                        fleet.removeAIStringValue(111);
                        // When the target is this model the fleet only orbits and checks offence.
                        // Any other target, including null, starts an assault here.
                        if (Objects.equals(targetUID, solarModel.getUID())) {
                            orbitPrimary(fleet);
                            checkOffence(solarModel);
                        } else {
                            beginAssault(fleet, solarModel);
                        }
                    } else
                        checkOffence(solarModel);
                    break;

                case 13:
                    // Transport and seeding fleets do nothing when arriving anywhere but their
                    // destination.
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        Fleet targetFleet = getTransportTarget(solarModel);
                        if (targetFleet != null)
                            fleet.rendezvous(targetFleet, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
                        else
                            orbitPrimary(fleet);
                    }
                    break;

                case 15:
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        seed(fleet, solarModel);
                    }
                    break;
                case 29:
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        orbitRandom(fleet);
                    }
                    // Type 29 registers the listener and checks offence whether or not this is its
                    // destination.
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    checkOffence(solarModel);
                    break;

                case 34:
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        orbitPrimary(fleet);
                        // Both branches check faction defence. Only arrival at the destination
                        // orbits the primary first.
                        checkFactionDefence(fleet);
                    } else {
                        checkFactionDefence(fleet);
                    }
                    break;
            }
    }

    private boolean trySeedBelt(Fleet fleet, SolarModel solarModel, String faction,
                                OrbitalResourceField beltField,
                                Set<String> belts) {
        // A null field, or one whose UID is already in belts, is skipped and false is returned.
        // The field UID is stored under AI key 120 before the orbital is built.
        if (beltField != null && !belts.contains(beltField.getUID())) {
            fleet.putAIStringValue(120, beltField.getUID());
            fleet.buildOrbital(beltField, null);
            return true;
        }
        return false;
    }
}
