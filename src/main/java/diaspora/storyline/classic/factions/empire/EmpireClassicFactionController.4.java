package diaspora.storyline.classic.factions.empire;

import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fleet-building checks follow one convention: true means a build failed and this pass should
 * stop, false means nothing more is needed or nothing could be done.
 */
public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

// Private ------------------------------------------------------------------------------------------------------------------

    private boolean checkTackleFleet(Fleet factionFleet, DefaultFleetComposition composition, AtomicLong capacity) {
        // A fleet outside any solar system gets no tackle fleet and reports false.
        SolarModel solarModel = factionFleet.getSolarModel();
        if (solarModel != null) {
            Fleet tackleFleet = getTackleFleet(solarModel);
            if (tackleFleet == null) {
                // With no tackle fleet in the system yet, one is formed from existing ships
                // instead of building new ones.
                return createTackleFleet(factionFleet, composition);
            } else {
                return checkTackleFleet(factionFleet, composition, tackleFleet, solarModel.getAISupport(), capacity);
            }
        } else {
            return false;
        }
    }

    private boolean createTackleFleet(Fleet factionFleet, DefaultFleetComposition composition) {
        // Nothing is formed unless the shipyard could hold an Endeavour, even though the new fleet
        // may end up without one.
        if (composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.IGA_ENDEAVOUR.getVolume()) {
            int havocLimit = 2;
            int heraldLimit = 2;
            int endeavourLimit = 1;

            // At most two Havocs, two Heralds and one Endeavour are taken, in the order the
            // constituents are listed.
            List<FleetMember> members = new LinkedList<>();
            for (FleetMember member : factionFleet.getConstituents()) {
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGL_HAVOC.getTypeClass()) && havocLimit > 0) {
                    members.add(member);
                    havocLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGL_HERALD.getTypeClass()) && heraldLimit > 0) {
                    members.add(member);
                    heraldLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavourLimit > 0) {
                    members.add(member);
                    endeavourLimit--;
                }
            }
            // One matching ship is enough to form the fleet; the limits are caps, not
            // requirements.
            if (members.size() > 0) {
                FleetDescriptor tackleDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                        EmpireGroupStaticData.getRandomTackleFleetName(context.getRandomizer()));
                Fleet tackleFleet = new Fleet(tackleDescriptor);
                tackleFleet.init(context);
                for (FleetMember member : members) {
                    // Each ship's dock is emptied before it is moved, so nothing docked on it
                    // stays behind in the faction fleet.
                    member.getDockModel().removeAll();
                    member.setFleet(tackleFleet);
                }
                // Key 100 holds the fleet's orders value; the arrival handler switches on this
                // key.
                tackleFleet.putAIIntegerValue(100, 5L);
                // The new fleet takes the faction fleet's position before it is sent into orbit.
                tackleFleet.spawnFrom(factionFleet);
                orbitPrimary(tackleFleet);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean checkTackleFleet(Fleet factionFleet, DefaultFleetComposition composition, Fleet tackleFleet,
            long aiSupport, @SuppressWarnings("unused") AtomicLong capacity) {
        // The tackle fleet gets a sixth of the system's AI support, with 6 as the last argument;
        // for example, support 600 gives a budget of 100.
        return checkBattleFleet(factionFleet, composition, tackleFleet, MILITARY_TACKLE, aiSupport / 6, 6);
    }

    private boolean isSeedSource(ShipyardCapacityFleetComposition composition) {
        // A shipyard too small to hold a fabricator can never produce a seed fleet.
        return composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CFB_FABRICATOR.getVolume();
    }

    private Fleet createSeedFleet(Fleet factionFleet, ShipyardCapacityFleetComposition composition) {
        if (!isSeedSource(composition)) {
            return null;
        }

        int fabricatorLimit = 1;
        int refineryLimit = 1;

        // Members are taken in random order, up to a limit per type
        int transportLimit = 3;
        int shuttleLimit = 3;
        int igaLimit = 4;
        int ifaLimit = 4;
        int idaLimit = 2;
        int extractorLimit = 4;

        List<FleetMember> members = new LinkedList<>();
        // The shuffle works on a copy, so the faction fleet's own constituent order is left
        // unchanged.
        List<FleetMember> workingMembers = new LinkedList<FleetMember>(factionFleet.getConstituents());
        Collections.shuffle(workingMembers);
        // The IGA, IFA, IDA and extractor picks are optional escorts and cargo; only the checks
        // below decide whether the fleet forms.
        for (FleetMember member : workingMembers) {
            if (member.getType().equals("IGA") && igaLimit > 0) {
                members.add(member);
                igaLimit--;
            }
            if (member.getType().equals("IFA") && ifaLimit > 0) {
                members.add(member);
                ifaLimit--;
            }
            if (member.getType().equals("IDA") && idaLimit > 0) {
                members.add(member);
                idaLimit--;
            }
            if (member.getType().equals("CTV") && transportLimit > 0) {
                members.add(member);
                transportLimit--;
            }
            if (member.getType().equals("CPV") && shuttleLimit > 0) {
                members.add(member);
                shuttleLimit--;
            }
            if (member.getType().equals("CEV") && extractorLimit > 0) {
                members.add(member);
                extractorLimit--;
            }
            if (member.getTypeClass().equals(EmpireGroupStaticData.CFB_FABRICATOR.getTypeClass()) && fabricatorLimit > 0) {
                members.add(member);
                fabricatorLimit--;
            }
            if (member.getTypeClass().equals(EmpireGroupStaticData.CFR_REFINERY.getTypeClass()) && refineryLimit > 0) {
                members.add(member);
                refineryLimit--;
            }
        }
        // A seed fleet needs a fabricator, a refinery and the full count of transports and shuttles
        if (fabricatorLimit == 0 && refineryLimit == 0 && transportLimit == 0 && shuttleLimit == 0) {
            // If the check fails, no ships have been moved, so the faction fleet stays intact.
            FleetDescriptor seedDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                    EmpireGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
            Fleet seedFleet = new Fleet(seedDescriptor);
            seedFleet.init(context);
            for (FleetMember member : members) {
                member.getDockModel().removeAll();
                member.setFleet(seedFleet);
            }
            // Orders value 15 matches the arrival case that calls seed() once the fleet reaches
            // its destination.
            seedFleet.putAIIntegerValue(100, 15L);
            seedFleet.spawnFrom(factionFleet);
            // The Habitat designation is set after spawning and before the fleet is sent to orbit.
            seedFleet.setDesignation(Designation.Habitat);
            orbitPrimary(seedFleet);
            return seedFleet;
        } else {
            return null;
        }
    }

    private boolean checkBeltBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors - up to 5
        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        // The build budget per step is a thirtieth of total shipyard capacity; for example, 3000
        // gives chunks of 100.
        long chunk = composition.getTotalShipyardCapacity() / 30;
        // Existing extractors count toward the cap of 5, so only the shortfall is built, and only
        // while the shipyard can still fit one.
        while (extractorCount < 5
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            // A failed build ends the pass with true, leaving the extractor count short until the
            // next check.
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        return false;
    }

    private boolean checkOutpostPrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        return false;
    }

    private boolean checkNavalBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        return false;
    }

    private boolean checkFilamentBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors - up to 2
        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < 2
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        return false;
    }

    private boolean checkGeneralAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        long chunk = composition.getTotalShipyardCapacity() / 30;
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_SHUTTLE, Math.min(skipFactor, 5), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_FERRY, Math.min(skipFactor, 4), anchor, composition, chunk, capacity)) {
            return true;
        }
        // Liners need a skip factor of at least 5 before any is built, because of the integer
        // division.
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_LINER, Math.min(skipFactor / 5, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_I, Math.min(skipFactor / 2, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_II, Math.min(skipFactor / 4, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_III, Math.min(skipFactor / 8, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_I, Math.min(skipFactor / 2, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_II, Math.min(skipFactor / 4, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_III, Math.min(skipFactor / 8, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        // The fabricator and refinery come last, so they are reached only after every earlier type
        // has been built.
        if (!tryBuildMultiple(EmpireGroupStaticData.CFB_FABRICATOR, 1, anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CFR_REFINERY, 1, anchor, composition, chunk, capacity)) {
            return true;
        }

        return false;
    }

    private boolean checkBeltBaseAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors of each type, scaled by the skip factor and capped at 10 each

        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < Math.min(skipFactor * 2, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        int extractorIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_II.getTypeClass());
        // Below a skip factor of 5 the target is zero or negative, so no type II extractors are
        // built.
        while (extractorIICount < Math.min(skipFactor - 4, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_II.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_II, capacity, chunk)) {
                return true;
            }
            extractorIICount++;
        }

        int extractorIIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_III.getTypeClass());
        // Type III extractors start only above a skip factor of 10.
        while (extractorIIICount < Math.min(skipFactor - 10, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_III.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_III, capacity, chunk)) {
                return true;
            }
            extractorIIICount++;
        }

        return false;
    }

    private boolean checkFilamentBaseAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors of each type, scaled by the skip factor with small caps

        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < Math.min(skipFactor * 2, 2)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        int extractorIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_II.getTypeClass());
        // A skip factor of 8 or more reaches the cap of 4 type II extractors.
        while (extractorIICount < Math.min(skipFactor - 4, 4)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_II.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_II, capacity, chunk)) {
                return true;
            }
            extractorIICount++;
        }

        int extractorIIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_III.getTypeClass());
        while (extractorIIICount < Math.min(skipFactor - 10, 2)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_III.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_III, capacity, chunk)) {
                return true;
            }
            extractorIIICount++;
        }

        return false;
    }

    private boolean checkInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition, AtomicLong capacity) {
        SolarModel solarModel = factionFleet.getSolarModel();
        if (solarModel != null) {
            Fleet interdictionFleet = getInterdictionFleet(factionFleet.getSolarModel());
            if (interdictionFleet == null) {
                return createInterdictionFleet(factionFleet, composition);
            } else {
                return checkInterdictionFleet(factionFleet, composition, interdictionFleet, solarModel.getAISupport(),
                        capacity);
            }
        } else {
            return false;
        }
    }

    /**
     * Formation needs a shipyard that could hold an Escapade; up to two Escapades, two Endeavours
     * and one Decade are taken from existing ships.
     */
    private boolean createInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition) {
        if (composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.IGA_ESCAPADE.getVolume()) {
            int escapadeLimit = 2;
            int endeavourLimit = 2;
            int decadeLimit = 1;
            List<FleetMember> members = new LinkedList<>();
            for (FleetMember member : factionFleet.getConstituents()) {
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ESCAPADE.getTypeClass()) && escapadeLimit > 0) {
                    members.add(member);
                    escapadeLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavourLimit > 0) {
                    members.add(member);
                    endeavourLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IFX_DECADE.getTypeClass()) && decadeLimit > 0) {
                    members.add(member);
                    decadeLimit--;
                }
            }
            if (members.size() > 0) {
                FleetDescriptor interdictionDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                        EmpireGroupStaticData.getRandomInterdictionFleetName(context.getRandomizer()));
                Fleet interdictionFleet = new Fleet(interdictionDescriptor);
                interdictionFleet.init(context);
                for (FleetMember member : members) {
                    member.getDockModel().removeAll();
                    member.setFleet(interdictionFleet);
                }
                // Orders value 10 is stored under the same key 100 that the arrival handler reads.
                interdictionFleet.putAIIntegerValue(100, 10L);
                interdictionFleet.spawnFrom(factionFleet);
                orbitPrimary(interdictionFleet);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean checkInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition, Fleet interdictionFleet,
            long aiSupport, @SuppressWarnings("unused") AtomicLong capacity) {
        // Interdiction gets a third of AI support, with 11 as the last argument; for example,
        // support 600 gives a budget of 200.
        return checkBattleFleet(factionFleet, composition, interdictionFleet, MILITARY_INTERDICTION, aiSupport / 3, 11);
    }

    @Override
    public FleetTaskCallback getTaskCallback(Fleet factionFleet, RecoverableTask recoverableTask) {
        return DEFAULT_TASK_CALLBACK;
    }
    
    @Override
    public FleetTaskCallback getDefaultTaskCallback(Fleet source) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public void factionFleetLeft(Fleet factionFleet, SolarModel solarModel) {
        // The listener is removed only after the faction's last fleet leaves; arrivals with orders
        // 7, 8 or 34 add it again.
        if (solarModel.getFactionFleets(faction).size() == 0) {
            solarModel.removeSolarModelListener(aiSolarModelListener);
        }
    }

    @Override
    public void factionFleetArrived(final Fleet factionFleet, final SolarModel solarModel) {
        // The arrival work is deferred to the task manager and runs under the controller lock, so
        // it cannot interleave with other locked work.
        context.getTaskManager().execute(new Runnable() {
            @Override
            public void run() {
                ReentrantLock lock = getLock();
                lock.lock();
                try {
                    factionFleetArrivedImpl(factionFleet, solarModel);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void factionFleetArrivedImpl(Fleet factionFleet, final SolarModel solarModel) {
        checkForPlayer(solarModel);
        
        // Key 109 holds the primary system's UID and key 111 the pending destination's UID; a
        // matching destination is cleared on arrival so it is handled only once.
        Long orders = factionFleet.getAIIntegerValue(100);
        String primaryUID = factionFleet.getAIStringValue(109);
        String destinationUID = factionFleet.getAIStringValue(111);

        // A fleet with no orders, or with a value not listed below, does nothing on arrival.
        if (orders != null) {
            switch (orders.intValue()) {
                case 7: {
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        orbitRandom(factionFleet);
                    }
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    checkOffence(solarModel);
                    break;
                }
                case 8: {
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        // Check to see if we're at our primary objective
                        if (Objects.equals(primaryUID, solarModel.getUID())) {
                            orbitPrimary(factionFleet);
                            checkOffence(solarModel);
                        } else {
                            // A fleet that reached its destination but not its primary objective
                            // attacks this system instead of holding orbit.
                            beginAssault(factionFleet, solarModel);
                        }
                    } else {
                        checkOffence(solarModel);
                    }
                    break;
                }
                case 13: {
                    // Transport: meet the export target, or hold at the primary
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        // With no transport target in the system, the fleet waits at the primary.
                        Fleet targetFleet = getTransportTarget(solarModel);
                        if (targetFleet != null) {
                            factionFleet.rendezvous(targetFleet, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
                        } else {
                            orbitPrimary(factionFleet);
                        }
                    }
                    break;
                }
                case 15: {
                    // Seed fleet reached its destination
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        seed(factionFleet, solarModel);
                    }
                    break;
                }
                case 34: {
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        orbitPrimary(factionFleet);
                        // Defence is checked whether or not this system was the destination; only
                        // orbiting the primary depends on it.
                        checkFactionDefence(factionFleet);
                    } else {
                        checkFactionDefence(factionFleet);
                    }
                    break;
                }
            }
        }
    }

    private boolean trySeedBelt(Fleet anchor, SolarModel sourceModel, String factionUID, OrbitalResourceField belt,
            Set<String> bases) {
        // A belt that is missing or already seeded is skipped, so the caller can try the next one.
        if (belt != null && !bases.contains(belt.getUID())) {
            // Key 120 records the object being built on before construction starts.
            anchor.putAIStringValue(120, belt.getUID());
            anchor.buildOrbital(belt, null);
            return true;
        } else {
            return false;
        }
    }

    private void seed(Fleet anchor, SolarModel solarModel) {
        // A system recently conquered by this faction still counts as free to seed, even if the
        // player occupies it.
        if (isNonPlayerOccupied(solarModel) || (solarModel.isPlayerOccupied() && !solarModel.isRecentConquest(faction))) {
            // System is held by someone else, so jump back to the recorded system
            String destinationUID = anchor.getAIStringValue(109);
            // The fleet stays where it is if no system was recorded or the UID no longer resolves.
            if (destinationUID != null) {
                SolarModel destination = context.getGalacticModel().getSolarModelByUID(destinationUID);
                if (destination != null) {
                    anchor.generalJump(destination, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                }
            }
        } else {
            // Recording this system under key 109 means a later failed seed elsewhere returns
            // here.
            anchor.putAIStringValue(109, solarModel.getUID());
            
            Orbitable primary = solarModel.getPrimaryOrbitable();
            Set<String> bases = getSeededObjects(solarModel);
            String factionUID = nameFactory.getSystemName(faction, solarModel);
            
            OrbitalResourceField centralBelt = solarModel.getFilamentField();
            // The inner and outer asteroid belts are tried only in systems that have a filament
            // field.
            if (centralBelt != null) {
                if (trySeedBelt(anchor, solarModel, factionUID, centralBelt, bases)) {
                    return;
                }
                if (trySeedBelt(anchor, solarModel, factionUID, solarModel.getInnerAsteroidField(), bases)) {
                    return;
                }
                if (trySeedBelt(anchor, solarModel, factionUID, solarModel.getOuterAsteroidField(), bases)) {
                    return;
                }
            }
            
            // The naval, major and minor outpost checks all build on the primary; the first
            // candidate type that matches ends the search.
            if (primary != null && !bases.contains(primary.getUID())) {
                if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                } else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                } else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                }
            }

            for (RockyPlanet candidate : solarModel.getRockyPlanets()) {
                // Planets are considered only in systems with a filament field, and never when a
                // fleet is already linked to them or they are already seeded.
                if (centralBelt != null && candidate.getLinkedFleet() == null && !bases.contains(candidate.getUID())) {
                    if (EmpireGroupStaticData.isPlanetSeedCandidate(candidate)) {
                        anchor.putAIStringValue(120, candidate.getUID());
                        // Both the seed and mine candidate checks build a base for industrial
                        // minerals.
                        anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                        return;
                    } else if (EmpireGroupStaticData.isPlanetMineCandidate(candidate)) {
                        anchor.putAIStringValue(120, candidate.getUID());
                        anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                        return;
                    }
                }
            }
                
            for (Satellite candidate : solarModel.getSatellites()) {
                // Satellites follow the same rules as planets and are tried only after no planet
                // qualified.
                if (centralBelt != null && EmpireGroupStaticData.isSatelliteSeedCandidate(candidate)
                        && candidate.getLinkedFleet() == null && !bases.contains(candidate.getUID())) {
                    anchor.putAIStringValue(120, candidate.getUID());
                    anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
            
            // Nothing left to seed here, so hold at the primary
            orbitPrimary(anchor);
        }
    }

}
