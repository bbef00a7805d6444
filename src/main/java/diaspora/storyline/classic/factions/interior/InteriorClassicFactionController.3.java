package diaspora.storyline.classic.factions.interior;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.freight.FreightStoreLimits;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class InteriorClassicFactionController
    extends AbstractClassicFactionController
    implements SettingsListener
{
    private final Set <Fleet> interSystemTransportFleets = new HashSet <> ();
    private final Map <String, Fleet> scoutFleetsBySolarModelUID = new TreeMap <> ();
    private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition ();
    private int controlSN = 0;

    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits ();

    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits ();

    /**
     * A system qualifies when the seed precondition holds and either it has a free resource field,
     * a free mineable rocky planet or a free seed satellite (only checked when a filament field
     * exists), or no immobile own fleet sits at the primary orbitable and an outpost or hub could
     * move in.
     */
    private boolean isSeedCandidate (SolarModel model)
    {
        if (checkSeedPrecondition (model)) {
            Set <OrbitalResourceField> resourceSet = new HashSet <> ();
            OrbitalResourceField filamentField = model.getFilamentField ();
            if (filamentField != null) {
                resourceSet.add (filamentField);
            }
            OrbitalResourceField asteroidInnerField = model.getInnerAsteroidField ();
            if (asteroidInnerField != null) {
                resourceSet.add (asteroidInnerField);
            }
            OrbitalResourceField asteroidOuterField = model.getOuterAsteroidField ();
            if (asteroidOuterField != null) {
                resourceSet.add (asteroidOuterField);
            }
            boolean mobileSave = false;
            // Only immobile own fleets count: each one claims the resource field it orbits, and
            // one linked to or orbiting the primary orbitable blocks the outpost option below.
            for (Fleet fleet : model.getFactionFleets (faction)) {
                if (!fleet.isMobile ()) {
                    OrbitalResourceField orbitingResourceField = fleet.getOrbitingResourceField ();
                    if (orbitingResourceField != null) {
                        resourceSet.remove (orbitingResourceField);
                    }
                    if ((fleet.getLinkedPlanet () == model.getPrimaryOrbitable ()) ||
                        (fleet.getOrbiting () == model.getPrimaryOrbitable ()))
                    {
                        mobileSave =true;
                    }
                }
            }
            // Planet and satellite slots are examined only in systems that have a filament field;
            // without one, only the outpost and hub test below can succeed.
            if (filamentField != null) {
                if (resourceSet.size () > 0) {
                    // stations can be attached to asteriod and dust belts
                    return true;
                }
                for (RockyPlanet planet : model.getRockyPlanets ()) {
                    if (planet.getLinkedFleet () == null) {
                        if ((InteriorGroupStaticData.isPlanetSeedCandidate (planet))  || (InteriorGroupStaticData.isPlanetMineCandidate (planet))) {
                            // planetary stations can be attached to mineable rocky planets
                            return true;
                        }
                    }
                }
                for (Satellite satellite : model.getSatellites ()) {
                    if (InteriorGroupStaticData.isSatelliteSeedCandidate (satellite)) {
                        if (satellite.getLinkedFleet () == null) {
                            return true;
                        }
                    }
                }
            }
            if (!mobileSave) {
                // possibility to move in major or minor sized outpost
                if ((InteriorGroupStaticData.isMajorOutpostCandidate (model)) ||
                    (InteriorGroupStaticData.isMinorOutpostCandidate (model)) ||
                    (InteriorGroupStaticData.isHubCandidate (model)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void dispatchSeed (Fleet fleet)
    {
        // The whole dispatch runs under the controller lock, since it reads and writes faction AI
        // values and spawns fleets.
        ReentrantLock lock = getLock ();
        lock.lock ();
        try {
            SolarModel model = fleet.getSolarModel ();
            if (model == null) {
                return;
            }
            int conflictStage = getConflictStage ();
            // Fills the shared seedFleetComposition field in place; it is reused by
            // createSeedFleet below, so this must run before that call and only while the lock is
            // held.
            fleet.getFleetComposition (seedFleetComposition);

            // Seeding proceeds when this fleet can act as a seed source, or at any conflict stage
            // of 1 or more regardless of composition.
            if ((isSeedSource (seedFleetComposition)) || (getConflictStage () >= 1)) {
                Set <SystemNeighbour> leftoverNearbyModels = new HashSet <> ();
                Set <Faction> roamerFactions = new HashSet <> ();
                for (SystemNeighbour neighbour : getNeighbouringSystems (model)) {
                    SolarModel neighbourModel = neighbour.neighbour;
                    if (isSeedCandidate (neighbourModel)) {
                        leftoverNearbyModels.add (neighbour);
                    } else {
                        // build up for hostility assessment
                        for (Faction occupyingFaction : neighbourModel.getOccupyingFactions ()) {
                            if (occupyingFaction.isPlayerFaction ()) {
                                if (context.getSettingsManager ().getInteriorHostility () >= 3) {
                                    if (faction.getGovernment ().isAggressive ()) {
                                        if (!faction.isAlliedWith (occupyingFaction)) {
                                            // A 5 percent chance per aggressive check, at interior
                                            // hostility 3 or above, to lower border-tension
                                            // opinion by 1 toward an unallied player faction.
                                            if (context.getRandomizer ().nextInt (100) < 5) {
                                                faction.getRelationTo (occupyingFaction).incrementOpinionModifier (OpinionModifierTrigger.BorderTension, -1);
                                            }
                                        }
                                    }
                                }
                            } else if (occupyingFaction.getGroup () == Group.Roamer) {
                                roamerFactions.add (occupyingFaction);
                            }
                        }
                    }
                }
                // 125: pending seed target system UID
                String destinationSystemModelUID = faction.getAIStringValue (125);
                // When no neighbour qualifies, the pending target stored under key 125 is tried
                // instead, but only if that system still exists and still qualifies.
                if ((leftoverNearbyModels.size () == 0) && (destinationSystemModelUID != null)) {
                    SolarModel backupModel = context.getGalacticModel ().getSolarModelByUID (destinationSystemModelUID);
                    if ((backupModel != null) && (isSeedCandidate (backupModel))) {
                        leftoverNearbyModels.add (new SystemNeighbour (model, backupModel));
                    }
                }

                if (leftoverNearbyModels.size () > 0) {
                    // Guards against sending two seed fleets to the same system when several
                    // neighbour entries point at it.
                    Set <SolarModel> usedNearbyModels = new TreeSet <> ();
                    for (SystemNeighbour neighbour : leftoverNearbyModels) {
                        if (!usedNearbyModels.contains (neighbour.neighbour)) {
                            Fleet seedFleet = getNearestIdleSeedFleet (neighbour.neighbour);
                            if (seedFleet == null) {
                                seedFleet = createSeedFleet (fleet, seedFleetComposition);
                            }
                            if (seedFleet != null) {
                                // Key 109 records the system the seed fleet departs from, and key
                                // 111 its jump destination.
                                seedFleet.putAIStringValue (109, seedFleet.getSolarModel ().getUID ());
                                // A seed fleet already in the target system seeds at once instead
                                // of jumping.
                                if (neighbour.neighbour == seedFleet.getSolarModel ()) {
                                    seed (seedFleet, seedFleet.getSolarModel ());
                                } else {
                                    seedFleet.putAIStringValue (111, neighbour.neighbour.getUID ());
                                    seedFleet.sacrificeForJump ();
                                    seedFleet.generalJump (neighbour.neighbour,
                                                           DEFAULT_TASK_CALLBACK,
                                                           passiveRouteConstraint);
                                }
                                usedNearbyModels.add (neighbour.neighbour);
                                // The pending target is cleared only once a fleet has actually
                                // been sent to it.
                                if ((destinationSystemModelUID != null) && (destinationSystemModelUID.equals (neighbour.neighbour.getUID ()))) {
                                    faction.removeAIStringValue (125);
                                }
                            } else {
                                // With no fleet available, the system is remembered as the pending
                                // target for a later dispatch, but only during conflict and only
                                // if it is not already a seed target.
                                if (!isSeedTarget (neighbour.neighbour.getUID ())) {
                                    if (getConflictStage () >= 1) {
                                        faction.putAIStringValue (125, neighbour.neighbour.getUID ());
                                    }
                                }
                            }
                        }
                    }
                }
                if (roamerFactions.size () > 0) {
                    if (conflictStage > 0) {
                        if (faction.getGovernment ().isAggressive ()) {
                            Faction roamer = roamerFactions.iterator ().next (); // just pick the first one for now...
                            if (!faction.isHostileTowards (roamer)) {
                                // A roamer is marked under key 145 only when this faction's threat
                                // plus the roamer's hostile threat outweighs the roamer's allied
                                // threat plus this faction's hostile threat.
                                if (faction.getThreat () + roamer.getHostileThreat () >
                                    roamer.getAlliedThreat () + faction.getHostileThreat ())
                                {
                                    faction.putAIStringValue (145, roamer.getUID ());
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            lock.unlock ();
        }
    }

    private void scheduleShipyard (Fleet fleet)
    {
        // A stored time under key 102 is reused so a reloaded or re-controlled fleet keeps its
        // pending shipyard tick; a new random time is drawn and saved only when none exists.
        Long time = fleet.getAIIntegerValue (102);
        if (time == null) {
            time = context.getClock ().getTimeInMillans () + getShipyardTickDurationMillans ();
            fleet.putAIIntegerValue (102, time);
        }
        context.getTaskManager ().scheduleAbsolute (new FleetShipyardTick (fleet), time);
    }

    @Override
    protected final void establishControlImpl (Fleet fleet)
    {
        if (!fleet.isDestroyed ()) {
            if (fleet.getSolarModel () != null) {
                // Every control pass takes a new, strictly increasing serial number.
                fleet.setControlSN (++controlSN);
                // 100: fleet role
                Long droneID = fleet.getAIIntegerValue (100);
                if (droneID != null) {
                    // Unlisted role values get the control serial but no scheduling or
                    // registration.
                    switch (droneID.intValue ()) {
                        case 1:
                        case 2:
                        case 12:
                        case 19:
                        case 23: {
                            scheduleShipyard (fleet);
                            scheduleSeed (fleet);
                            addSovereigntyClaim (fleet.getSolarModel ());
                            fleet.getSolarModel ().setAIName (nameFactory.getSystemName (faction, fleet.getSolarModel ()));
                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);
                            fleet.getFreightStore ().setLimits (OTHER_LIMITS);
                        } break;
                        case 3: {
                            // Key 109 holds the guarded system UID; when absent it defaults to the
                            // current system and is stored so later passes keep the same
                            // assignment.
                            String guardingModelUID = fleet.getAIStringValue (109);
                            if (guardingModelUID == null) {
                                guardingModelUID = fleet.getSolarModel ().getUID ();
                                fleet.putAIStringValue (109, guardingModelUID);
                            }
                            registerGuardFleet (guardingModelUID, fleet);
                            checkSystemGuard (fleet.getSolarModel ());
                        } break;
                        case 5: {
                            String guardingModelUID = fleet.getAIStringValue (109);
                            if (guardingModelUID == null) {
                                guardingModelUID = fleet.getSolarModel ().getUID ();
                                fleet.putAIStringValue (109, guardingModelUID);
                            }
                            registerTackleFleet (guardingModelUID, fleet);
                            checkSystemTackle (fleet.getSolarModel ());
                        } break;
                        case 7: {
                            String guardingModelUID = fleet.getAIStringValue (109);
                            if (guardingModelUID == null) {
                                guardingModelUID = fleet.getSolarModel ().getUID ();
                                fleet.putAIStringValue (109, guardingModelUID);
                            }
                            // Only one scout is kept per system UID; a later scout for the same
                            // system replaces the earlier entry.
                            scoutFleetsBySolarModelUID.put (guardingModelUID, fleet);
                            // Key 105 holds the next tick time for scout, interdiction and
                            // transport roles alike; an existing value is reused rather than
                            // redrawn.
                            Long time = fleet.getAIIntegerValue (105);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getScoutTickDurationMillans ();
                                fleet.putAIIntegerValue (105, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetScoutTick (fleet), time);

                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);

                            checkOffence (fleet.getSolarModel ());
                        } break;
                        case 8: {
                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);

                            checkOffence (fleet.getSolarModel ());
                        } break;
                        case 16: {
                            scheduleShipyard (fleet);
                            scheduleSeed (fleet);
                            addSovereigntyClaim (fleet.getSolarModel ());
                            fleet.getSolarModel ().setAIName (nameFactory.getSystemName (faction, fleet.getSolarModel ()));
                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);

                            Long time = fleet.getAIIntegerValue (116);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getFreightTickDurationMillans ();
                                fleet.putAIIntegerValue (116, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetFreightTick (fleet), time);

                            // Hub role fleets get hub freight limits; other base roles get
                            // OTHER_LIMITS.
                            fleet.getFreightStore ().setLimits (HUB_LIMITS);

                            scheduleSystemThreatCheck (fleet);
                        } break;
                        case 10: {
                            String guardingModelUID = fleet.getAIStringValue (109);
                            if (guardingModelUID == null) {
                                guardingModelUID = fleet.getSolarModel ().getUID ();
                                fleet.putAIStringValue (109, guardingModelUID);
                            }
                            registerInterdictionFleet (guardingModelUID, fleet);
                            checkSystemInterdiction (fleet.getSolarModel ());

                            Long time = fleet.getAIIntegerValue (105);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getInterdictionTickDurationMillans ();
                                fleet.putAIIntegerValue (105, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetInterdictionTick (fleet), time);
                        } break;
                        case 13: {
                            interSystemTransportFleets.add (fleet);
                            Long time = fleet.getAIIntegerValue (105);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getTransportTickDurationMillans ();
                                fleet.putAIIntegerValue (105, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetTransportTick (fleet), time);
                        } break;
                        case 22: {
                            scheduleShipyard (fleet);
                            scheduleSeed (fleet);
                            addSovereigntyClaim (fleet.getSolarModel ());
                            fleet.getSolarModel ().setAIName (nameFactory.getSystemName (faction, fleet.getSolarModel ()));
                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);
                            fleet.getFreightStore ().setLimits (OTHER_LIMITS);
                            scheduleSystemThreatCheck (fleet);
                        } break;
                    }
                }
            }
        }
    }

    private final Fleet getScoutFleet (SolarModel model)
    {
        // A destroyed scout is dropped from the map on lookup, so callers only ever receive a live
        // fleet or null.
        Fleet fleet = scoutFleetsBySolarModelUID.get (model.getUID ());
        if (fleet == null) {
            return null;
        }
        if (fleet.isDestroyed ()) {
            scoutFleetsBySolarModelUID.remove (model.getUID ());
            return null;
        }
        return fleet;
    }

    private final long getShipyardTickDurationMillans ()
    {
        // Each tick interval is a fixed base plus a random share of up to a quarter more; here the
        // delay falls between 134217728 and 167772160 ms.
        return ((long) (1.34217728E08 + context.getRandomizer ().nextDouble () * 3.3554432E07));
    }
    private final long getFreightTickDurationMillans ()
    {
        // Delay between 67108864 and 83886080 ms.
        return ((long) (6.7108864E07 + context.getRandomizer ().nextDouble () * 1.6777216E07));
    }
    private final long getLocalTrafficTickDurationMillans ()
    {
        // Delay between 4194304 and 5242880 ms.
        return ((long) (4.194304E06 + context.getRandomizer ().nextDouble () * 1.048576E06));
    }
    private final long getScoutTickDurationMillans ()
    {
        // Delay between 268435456 and 402653184 ms, a base plus up to half again.
        return ((long) (2.68435456E08 + context.getRandomizer ().nextDouble () * 1.34217728E08));
    }
    private final long getSeedTickDurationMillans ()
    {
        // Delay between 536870912 and 805306368 ms.
        return ((long) (5.36870912E08 + context.getRandomizer ().nextDouble () * 2.68435456E08));
    }
    @Override
    protected long getAssaultTickDurationMillans ()
    {
        // Delay between 4294967296 and 5368709120 ms; the literal is a double, so this exceeds int
        // range without overflow before the cast to long.
        return ((long) (4.294967296E09 + context.getRandomizer ().nextDouble () * 1.073741824E09));
    }
    protected long getLegislativeTickDurationMillans ()
    {
        // Delay between 536870912 and 671088640 ms.
        return ((long) (5.36870912E08 + context.getRandomizer ().nextDouble () * 1.34217728E08));
    }
    @Override
    protected long getDefenceTickDurationMillans ()
    {
        // Delay between 2147483648 and 3221225472 ms.
        return ((long) (2.147483648E09 + context.getRandomizer ().nextDouble () * 1.073741824E09));
    }
    private final long getTreatyOpinionTickDurationMillans ()
    {
        // Delay between 4294967296 and 6442450944 ms.
        return ((long) (4.294967296E09 + context.getRandomizer ().nextDouble () * 2.147483648E09));
    }

    @Override
    public void yearlyTick ()
    {
        double threat = faction.getThreat ();
        // 122: history of yearly threat values, newest first
        @SuppressWarnings ("unchecked")
        List <Double> threatList = (List <Double>) faction.getAIDoubleList (122);
        // Newest value goes in at index 0 and the oldest falls off the end, so the list never
        // holds more than 8 yearly entries; with 8 already stored, adding a ninth pushes the size
        // to 9 and the last element is dropped.
        threatList.add (0, threat);
        if (threatList.size () > 8) {
            threatList.remove (threatList.size () - 1);
        }
        faction.putAIDoubleList (122, threatList);
    }

    @Override
    public void dailyTick (double dayAmount)
    {
        ReentrantLock lock = getLock ();
        lock.lock ();
        try {
            // The base daily tick runs under the same lock as the rescheduling below, so another
            // thread never sees the tick half done.
            super.dailyTick (dayAmount);
            // The next daily tick fires after a random delay of 0x1000000 / 256 = 65536 ms scaled
            // by nextDouble, so between 0 and just under 65536 ms from now; the time is also
            // stored under AI key 123.
            long time = context.getClock ().getTimeInMillans () + (long) (0x1000000L * context.getRandomizer ().nextDouble () / 256);
            faction.putAIIntegerValue (123, time);
            context.getTaskManager ().scheduleAbsolute (DAILY_TICK, time);
        } finally {
            lock.unlock ();
        }
    }

    /**
     * Adds one outpost member only when the fleet has a base, freight capacity above 10000 and no
     * outpost member yet.
     */
    private void checkMajorOutpostComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getBaseObjectUID () != null) {
            if (fleet.getFreightStore ().getCapacity () > 10000L) {
                if (composition.getStaticMemberCount (InteriorGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation ()) == 0) {
                    addOutpostFleetMember (context, fleet, 1L).setDesiredModules (30000000L);
                }
            }
        }
    }
    private void checkMinorOutpostComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getBaseObjectUID () != null) {
            if (fleet.getFreightStore ().getCapacity () > 10000L) {
                if (composition.getStaticMemberCount (InteriorGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation ()) == 0) {
                    addOutpostFleetMember (context, fleet, 1L).setDesiredModules (3000000L);
                }
            }
        }
    }
    private void checkHubComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getBaseObjectUID () != null) {
            if (fleet.getFreightStore ().getCapacity () > 10000L) {
                if (composition.getStaticMemberCount (InteriorGroupStaticData.STATION_HUB_TEMPLATE.getDesignation ()) == 0) {
                    addHubFleetMember (context, fleet, 1L).setDesiredModules (100000000L);
                }
            }
        }
    }

    /**
     * Unlike the filament check, this one does not require a base object UID.
     */
    private void checkBeltBaseComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getFreightStore ().getCapacity () > 10000L) {
            int minerCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BELT_TEMPLATE.getDesignation ());
            OrbitalResourceField resourceField = fleet.getOrbitingResourceField ();
            if (minerCount == 0) {
                if (resourceField != null) {
                    // Module target scales with the field's extraction: 2000 per unit, against
                    // 1000 per unit for filament fields.
                    addManufacturingStationFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (2000L * resourceField.getAIExtraction (), context.getRandomizer ()));
                }
            }
        }
    }
    private void checkFilamentBaseComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getBaseObjectUID () != null) {
            if (fleet.getFreightStore ().getCapacity () > 10000L) {
                int minerCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BELT_TEMPLATE.getDesignation ());
                OrbitalResourceField resourceField = fleet.getOrbitingResourceField ();
                if (minerCount == 0) {
                    if (resourceField != null) {
                        addManufacturingStationFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (1000L * resourceField.getAIExtraction (), context.getRandomizer ()));
                    }
                }
            }
        }
    }
    private void checkPlanetaryBaseComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        Planet planet = fleet.getLinkedPlanet ();
        if (fleet.getFreightStore ().getCapacity () > 10000L) {
            if (planet != null) {
                int habitatCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation ());
                // Habitats are topped up to the readiness level, never beyond 12.
                while (habitatCount < Math.min (readiness, 12)) {
                    addBaseHabitatFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (50L * planet.getAISupport (), context.getRandomizer ()));
                    habitatCount++;
                }
                int manufacturerCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation ());
                if (manufacturerCount < 1) {
                    addBaseManufacturingFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (4000L * planet.getAISupport (), context.getRandomizer ()));
                }
                int extractorCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation ());
                // Extractors are topped up to 9 per readiness level, capped at 18, so a readiness
                // of 2 or more already reaches the cap.
                while (extractorCount < Math.min (9 * readiness, 18)) {
                    LightweightBaseFleetMember member = addBaseExtractionFleetMember (context, fleet, 1L);
                    long desiredModules = getRandomModules (50L * planet.getAIExtraction (), context.getRandomizer ());
                    // One in three new extractors gets four times the module target.
                    if (context.getRandomizer ().nextInt (3) == 0) {
                        desiredModules *= 4L;
                    }
                    member.setDesiredModules (desiredModules);
                    extractorCount++;
                }
            }
        }
    }
}
