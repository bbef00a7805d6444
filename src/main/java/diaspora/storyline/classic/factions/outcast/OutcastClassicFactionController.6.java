package diaspora.storyline.classic.factions.outcast;

import diaspora.DiasporaContext;
import diaspora.ai.ActiveAI;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.NameUtil;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.RogueSystem;
import diaspora.galactic.object.Volume;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

    private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();

    private final Set<Fleet> filamentFleets = new HashSet<Fleet>();

    private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();

    private FleetDesign seedFleetDesign;

    private void seed(final Fleet fleet, final SolarModel originalSolarModel) {
        // A fleet is seeded here only if no other non-player faction holds the system, and the
        // player is either absent or the system counts as a recent conquest for this faction.
        // Otherwise it is sent back to its origin.
        if (!isNonPlayerOccupied(originalSolarModel)
                && (!originalSolarModel.isPlayerOccupied() || originalSolarModel.isRecentConquest(faction))) {
            seedImpl(fleet, originalSolarModel);
        } else {
            // jump back to the system the fleet was seeded for
            final String originalSolarModelUID = fleet.getAIStringValue(109);
            // The origin is known only if seedImpl stored it under key 109 earlier. With no stored
            // UID, or no system for that UID, the fleet gets no order here.
            if (originalSolarModelUID != null) {
                final SolarModel solarModel = context.getGalacticModel().getSolarModelByUID(originalSolarModelUID);
                if (solarModel != null) {
                    fleet.generalJump(solarModel, DEFAULT_TASK_CALLBACK,
                            passiveRouteConstraint);
                }
            }
        }
    }

    private boolean trySeedBelt(final Fleet fleet, final SolarModel originalSolarModel,
            final String name, final OrbitalResourceField field, final Set<String> set) {
        // A null field, or one whose UID is already in the seeded set, yields false so the caller
        // moves on to the next candidate.
        if (field != null) {
            if (!set.contains(field.getUID())) {
                // Key 120 holds the UID of the object the fleet is now building on.
                fleet.putAIStringValue(120, field.getUID());
                fleet.buildOrbital(field, null);
                return true;
            }
        }
        return false;
    }

    private void seedImpl(final Fleet fleet, final SolarModel originalSolarModel) {
        // The origin UID is stored before any target is chosen, so a later seed() call can route
        // the fleet back here even if nothing gets built.
        fleet.putAIStringValue(109, originalSolarModel.getUID());

        final Orbitable primaryOrbitable = originalSolarModel.getPrimaryOrbitable();

        final Set<String> seededObjects = getSeededObjects(originalSolarModel);
        final String sn = nameFactory.getSystemName(faction, originalSolarModel);

        // resource belts first: filament, inner and outer asteroid fields, then planetary rings
        if (trySeedBelt(fleet, originalSolarModel, sn, originalSolarModel.getFilamentField(), seededObjects)) return;
        if (trySeedBelt(fleet, originalSolarModel, sn, originalSolarModel.getInnerAsteroidField(), seededObjects)) return;
        if (trySeedBelt(fleet, originalSolarModel, sn, originalSolarModel.getOuterAsteroidField(), seededObjects)) return;

        for (final OrbitalResourceField ring : originalSolarModel.getPlanetaryRings()) {
            if (trySeedBelt(fleet, originalSolarModel, sn, ring, seededObjects)) return;
        }

        if (primaryOrbitable != null && !seededObjects.contains(primaryOrbitable.getUID())) {
            fleet.putAIStringValue(120, primaryOrbitable.getUID());
            fleet.buildOrbital(primaryOrbitable);
            return;
        }

        for (final RockyPlanet rockyPlanet : originalSolarModel.getRockyPlanets()) {
            // Planets that already carry a linked fleet are skipped. seed(Volume, ...) sets that
            // link for every base it places.
            if (rockyPlanet.getLinkedFleet() == null && !seededObjects.contains(rockyPlanet.getUID())) {
                if (OutcastGroupStaticData.isPlanetSeedCandidate(originalSolarModel, rockyPlanet)) {
                    fleet.putAIStringValue(120, rockyPlanet.getUID());
                    fleet.buildBase(rockyPlanet, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                } else
                    if (OutcastGroupStaticData.isPlanetMineCandidate(rockyPlanet)) {
                    fleet.putAIStringValue(120, rockyPlanet.getUID());
                    fleet.buildBase(rockyPlanet, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
        }

        for (final Satellite satellite: originalSolarModel.getSatellites()) {
            if (OutcastGroupStaticData.isSatelliteSeedCandidate(originalSolarModel, satellite)) {
                // Satellites are checked for candidacy before the linked-fleet and seeded-set
                // tests. Planets above use the opposite order.
                if (satellite.getLinkedFleet() == null && !seededObjects.contains(satellite.getUID())) {
                    fleet.putAIStringValue(120, satellite.getUID());
                    fleet.buildBase(satellite, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
        }

        orbitPrimary(fleet);
    }

    private void allOutAssault() {
        final AssaultTargets assaultTargets = getAssaultTargets();

        // Works on a copy, so the loops below are not disturbed if destroying or jumping a fleet
        // changes the faction's own fleet collection. The async task also sees only the fleets
        // that existed at this moment.
        final List<Fleet> allFleets = new LinkedList<Fleet>(faction.getFleets());

        // With nothing left to attack, every surviving fleet is destroyed rather than left idle.
        if (assaultTargets.size() <= 0) {
            for (final Fleet fleet : allFleets) {
                if (!fleet.isDestroyed()) {
                    fleet.destroy();
                }
            }
        } else {
            // Retargeting runs on the async executor, not on the caller's thread.
            context.getAsyncExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    final SolarModel destinationSolarModel;
                    // Target tiers are tried in order: primary, then secondary, then tertiary.
                    // Only the first entry of the first non-empty tier is used, so all fleets
                    // converge on one system.
                    if (assaultTargets.primaryTargets.size() > 0) {
                        destinationSolarModel = assaultTargets.primaryTargets.get(0).getSolarModel();
                    }
                    else if (assaultTargets.secondaryTargets.size() > 0) {
                        destinationSolarModel = assaultTargets.secondaryTargets.get(0).getSolarModel();
                    }
                    else if (assaultTargets.tertiaryTargets.size() > 0) {
                        destinationSolarModel = assaultTargets.tertiaryTargets.get(0).getSolarModel();
                    }
                    else {
                        return;
                    }

                    for (final Fleet fleet : allFleets) {
                        if (!fleet.isDestroyed()) {
                            final ActiveAI activeAI = fleet.getActiveAI();
                            if (activeAI != null) {
                                // The current AI is disposed before the role is rewritten to 8, so
                                // it cannot act on the fleet's old role.
                                activeAI.dispose();
                            }
                            fleet.putAIIntegerValue(100, 8L);

                            fleet.setName(getRandomAssaultFleetName(fleet.getSolarModel(), context.getRandomizer()));

                            // Key 111 keeps the destination system's UID. Post-combat handling
                            // reads it back to decide whether that system should be marked.
                            fleet.putAIStringValue(111, destinationSolarModel.getUID());

                            fleet.sacrificeForJump();

                            fleet.generalJump(destinationSolarModel, DEFAULT_TASK_CALLBACK,
                                    passiveRouteConstraint);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void factionFleetPostPlayerCombat(final SolarModel solarModel, final Fleet fleet,
            final Fleet playerFleet, final long turn) {
        if (fleet.isDestroyed()) {
            final Long value = fleet.getAIIntegerValue(100);
            if (value != null) {
                // Losing a fleet with role 1, 16 or 18 triggers an armistice check.
                switch ((int)value.longValue()) {
                case 1:
                case 16:
                case 18:
                    checkPlayerArmistice();
                    break;
                case 7:
                    // mark the fleet's target system for attack if the player is still there
                    final String originalSolarModelUID = fleet.getAIStringValue(111);
                    if (originalSolarModelUID != null) {
                        final SolarModel originalSolarModel = context.getGalacticModel().getSolarModelByUID(originalSolarModelUID);
                        if (originalSolarModel != null) {
                            if (originalSolarModel.hasPlayerFleets()) {
                                faction.addAIStringSetValue(104, originalSolarModelUID);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        } else {
            // Survivors of combat are reset, whoever the opponent was.
            resetFleet(fleet);
        }
    }

    @Override
    public void factionFleetPostAICombat(final SolarModel solarModel, final Fleet fleet,
            final Fleet enemyFleet, final long turn) {
        if (!fleet.isDestroyed()) {
            resetFleet(fleet);
        }
    }

    @Override
    protected void checkForPlayer(final SolarModel solarModel) {
        // Key 104 is read and written from several places, so the update is made under the
        // controller lock.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (solarModel.hasPlayerFleets()) {
                faction.getRelationTo(context.getFactionManager().getPlayerFaction()).setSeen(true);
                // The player counts as seen even in deep space. Only non-deep-space systems are
                // added to the key 104 target set. Leaving any system removes its entry.
                if (!(solarModel.getVolume() instanceof DeepSpace)) {
                    faction.addAIStringSetValue(104, solarModel.getUID());
                }
            } else {
                faction.removeAIStringSetValue(104, solarModel.getUID());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void factionFleetRemoved(final Faction faction, final Fleet fleet, final SolarModel solarModel) {
        final Long value = fleet.getAIIntegerValue(100);
        // AI integer key 100 holds the fleet's role code. A missing value is treated as 0 and
        // falls through to default, so such fleets are never dropped from any tracking set.
        switch (value == null ? 0 : (int)value.longValue()) {
        case 16:
            hubFleets.remove(fleet);
            break;
        case 18:
            hubFleets.remove(fleet);
            break;
        case 13:
            interSystemTransportFleets.remove(fleet);
            break;
        case 12:
            filamentFleets.remove(fleet);
            break;
        default:
            break;
        }

        // Once no hub fleets and no filament fleets remain, the rest of the faction turns to an
        // all-out assault. Roles not listed above, such as 2 and 1, do not hold this off.
        if (hubFleets.size() == 0 && filamentFleets.size() == 0) {
            allOutAssault();
        }
    }

    @Override
    public Set<MobileHullDesign> getShipDesigns() {
        return shipDesigns;
    }

    @Override
    public SkillModel createSkillModel() {
        return OutcastGroupStaticData.createSkillModel();
    }

    /**
     * Returns a value in [base, 2 × base), truncated toward zero. For example, base 2500000 with
     * nextDouble() = 0.4 gives 3500000. A base of 0 always gives 0.
     */
    private static final long getRandomModules(final long baseModules, final Random random) {
        return (long)(baseModules + random.nextDouble() * baseModules);
    }

    @Override
    public void seed(final Volume volume, final DiasporaContext context, final Faction faction) {
        final SolarModel solarModel = volume.getSolarModel();

        final String sn = nameFactory.getSystemName(faction, solarModel);
        final Random randomizer = context.getRandomizer();

        final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();

        // A primary that is not a rocky planet gets a standalone hub fleet with role 16. A rocky
        // primary instead gets its hub member added to the planet's base, with role 18.
        if (primaryOrbitable != null && !(primaryOrbitable instanceof RockyPlanet)) {
            final String fleetName = nameFactory.getHubName(faction, solarModel);
            final Fleet fleet = seedFleetDesign.create(fleetName, faction, nameFactory, context);
            solarModel.addSolarObject(fleet);
            fleet.putAIIntegerValue(100, 16L);
            final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
            // The hub uses the primary's own orbital period and radius, with phase and offset set
            // to 0.
            fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(primaryOrbitable, 0L, orbitalPeriod, orbitalRadius, 0.0));
            addHubFleetMember(context, fleet, getRandomModules(2500000L, randomizer));
            fleet.setDesignation(Designation.General);
        }

        for (final RockyPlanet rockyPlanet : solarModel.getRockyPlanets()) {
            if (OutcastGroupStaticData.isPlanetSeedCandidate(solarModel, rockyPlanet)) {
                final String fleetName;
                // The primary planet's base takes the bare system name. Other planets append their
                // ordinal as Roman numerals.
                if (rockyPlanet == primaryOrbitable) {
                    fleetName = sn;
                } else {
                    fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal()));
                }

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                addBaseHabitatFleetMember(context, group, getRandomModules(200000L, randomizer));
                // Manufacturing scales with the planet's AI support. For example, support 20 gives
                // base 1000, which yields a value from 1000 to 1999.
                addBaseManufacturingFleetMember(context, group, getRandomModules(50L * rockyPlanet.getAISupport(), randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));

                if (rockyPlanet == primaryOrbitable) {
                    addHubFleetMember(context, group, getRandomModules(2500000L, randomizer));
                    group.putAIIntegerValue(100, 18L);
                } else {
                    group.putAIIntegerValue(100, 1L);
                }

                // The planet and the fleet are linked both ways. seedImpl relies on the planet
                // side of this link.
                group.setLinkedPlanet(rockyPlanet);
                rockyPlanet.setLinkedFleet(group);

                group.setDesignation(Designation.General);
            }
            else if (OutcastGroupStaticData.isPlanetSeedCandidate(solarModel, rockyPlanet)) {
                final String fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal()));

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                addBaseManufacturingFleetMember(context, group, getRandomModules(50L * rockyPlanet.getAISupport(), randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(100L, randomizer));

                group.putAIIntegerValue(100, 19L);

                group.setLinkedPlanet(rockyPlanet);
                rockyPlanet.setLinkedFleet(group);

                group.setDesignation(Designation.Extraction);
            }
        }

        for (final Satellite satellite : solarModel.getSatellites()) {
            if (OutcastGroupStaticData.isSatelliteSeedCandidate(solarModel, satellite)) {
                final String fleetName;
                if (solarModel.getVolume() instanceof RogueSystem) {
                    fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(satellite.getOrdinal()));
                } else {
                    // Satellite ordinals are taken as 1-based: ordinal 1 gives 'a' and ordinal 3
                    // gives 'c'. A satellite 2 of parent 3 in system "Sn" is therefore named "Sn
                    // IIIb". Rogue systems use the satellite's own ordinal in Roman numerals
                    // instead.
                    final char suffix = (char)('a' + (satellite.getOrdinal() - 1));
                    fleetName = String.format("%s %s%c", sn, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), suffix);
                }

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                group.putAIIntegerValue(100, 1L);

                addBaseHabitatFleetMember(context, group, getRandomModules(50000L, randomizer));
                // For satellites the factor is 500 per point of AI support, against 50 for
                // planets.
                addBaseManufacturingFleetMember(context, group, getRandomModules(500L * satellite.getAISupport(), randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(2000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(2000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(2000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));

                group.setLinkedPlanet(satellite);
                satellite.setLinkedFleet(group);

                group.setDesignation(Designation.General);
            }
        }

        OrbitalResourceField resourceField;

        resourceField = solarModel.getFilamentField();
        if (resourceField != null) {
            final String streamName = nameFactory.getStationName(faction, solarModel, sn + " Outpost");
            final Fleet group = seedFleetDesign.create(streamName, faction, nameFactory, context);
            solarModel.addSolarObject(group);
            // Filament outposts carry role 12. Asteroid fields and rings use role 2.
            group.putAIIntegerValue(100, 12L);
            final OrbitalConfiguration orbitalConfiguration = resourceField.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double majorSemiAxis = orbitalConfiguration.getOrbitalRadius();
            // The station follows the field's own period, radius and speed, starting at phase 0.
            group.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(resourceField, 0L, orbitalPeriod, 0.0, majorSemiAxis, orbitalConfiguration.getOrbitalSpeed()));
            group.setDesignation(Designation.Extraction);
            // The hive size for a filament field is 200 × the field's extraction value. Asteroid
            // fields and rings use 500 ×.
            addHiveFleetMember(context, group, getRandomModules(200L * resourceField.getAIExtraction(), randomizer));
        }

        resourceField = solarModel.getInnerAsteroidField();
        if (resourceField != null) {
            final String streamName = nameFactory.getStationName(faction, solarModel, sn + " Outpost");
            final Fleet group = seedFleetDesign.create(streamName, faction, nameFactory, context);
            solarModel.addSolarObject(group);
            group.putAIIntegerValue(100, 2L);
            final OrbitalConfiguration orbitalConfiguration = resourceField.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double majorSemiAxis = orbitalConfiguration.getOrbitalRadius();
            group.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(resourceField, 0L, orbitalPeriod, 0.0, majorSemiAxis, orbitalConfiguration.getOrbitalSpeed()));
            group.setDesignation(Designation.Extraction);
            addHiveFleetMember(context, group, getRandomModules(500L * resourceField.getAIExtraction(), randomizer));
        }

        resourceField = solarModel.getOuterAsteroidField();
        if (resourceField != null) {
            final String streamName = nameFactory.getStationName(faction, solarModel, sn + " Outpost");
            final Fleet group = seedFleetDesign.create(streamName, faction, nameFactory, context);
            solarModel.addSolarObject(group);
            group.putAIIntegerValue(100, 2L);
            final OrbitalConfiguration orbitalConfiguration = resourceField.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double majorSemiAxis = orbitalConfiguration.getOrbitalRadius();
            group.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(resourceField, 0L, orbitalPeriod, 0.0, majorSemiAxis, orbitalConfiguration.getOrbitalSpeed()));
            group.setDesignation(Designation.Extraction);
            addHiveFleetMember(context, group, getRandomModules(500L * resourceField.getAIExtraction(), randomizer));
        }

        // Every planetary ring gets its own outpost, all named after the system.
        for (final OrbitalResourceField ring : solarModel.getPlanetaryRings()) {
            final String streamName = nameFactory.getStationName(faction, solarModel, sn + " Outpost");
            final Fleet group = seedFleetDesign.create(streamName, faction, nameFactory, context);
            solarModel.addSolarObject(group);
            group.putAIIntegerValue(100, 2L);
            final OrbitalConfiguration orbitalConfiguration = ring.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double majorSemiAxis = orbitalConfiguration.getOrbitalRadius();
            group.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(ring, 0L, orbitalPeriod, 0.0, majorSemiAxis, orbitalConfiguration.getOrbitalSpeed()));
            group.setDesignation(Designation.Extraction);
            addHiveFleetMember(context, group, getRandomModules(500L * ring.getAIExtraction(), randomizer));
        }

    }

    /**
     * Both member factories follow the same order: init against the context, attach to the fleet,
     * then recover. A fresh ship UID is taken from the UID manager on each call.
     */
    public LightweightBaseFleetMember addHubFleetMember(final DiasporaContext context, final Fleet fleet, final long cost) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(),
                cost, OutcastGroupStaticData.STATION_HUB_TEMPLATE, createSkillModel());
        fleetMember.init(context);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

    public LightweightBaseFleetMember addHiveFleetMember(final DiasporaContext context, final Fleet fleet, final long cost) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(),
                cost, OutcastGroupStaticData.STATION_ORBITAL_TEMPLATE, createSkillModel());
        fleetMember.init(context);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

}
