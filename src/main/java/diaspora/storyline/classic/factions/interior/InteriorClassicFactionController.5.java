package diaspora.storyline.classic.factions.interior;
import diaspora.faction.Faction;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.DefaultAssaultInterceptAI;
import diaspora.storyline.classic.DefaultScoutInterceptAI;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
    private final Set<Fleet> interSystemTransportFleets = new HashSet<>();

    private final List<MobileHullTypeDesigns> militaryInterdiction = new LinkedList<>();
    private final List<MobileHullDesign> cargoDesigns = new LinkedList<>();
    private final List<MobileHullDesign> passengerDesigns = new LinkedList<>();
    private final List<MobileHullDesign> extractionDesigns = new LinkedList<>();
    private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<>();

    /**
     * Builds at most one ship per call, in priority order: cargo (TT, up to 10), passenger (TP,
     * 8), manufacturing (TF, 4), extraction (TX, 4), each cap also bounded by maxCount. With
     * maxCount 5 the cargo cap is 5 and the TF cap stays 4. Returns true as soon as one build
     * succeeds.
     */
    private boolean checkGeneralAncillaryFleet(Fleet fleet, int maxCount, DefaultFleetComposition composition, AtomicLong budget)
    {
        if (composition.getMemberTypeCount("TT") < Math.min(maxCount, 10))
        {
            if (buildRandom(fleet, cargoDesigns, composition, budget))
            {
                return true;
            }
        }
        if (composition.getMemberTypeCount("TP") < Math.min(maxCount, 8))
        {
            if (buildRandom(fleet, passengerDesigns, composition, budget))
            {
                return true;
            }
        }
        if (composition.getMemberTypeCount("TF") < Math.min(maxCount, 4))
        {
            if (buildRandom(fleet, manufacturingDesigns, composition, budget))
            {
                return true;
            }
        }
        if (composition.getMemberTypeCount("TX") < Math.min(maxCount, 4))
        {
            if (buildRandom(fleet, extractionDesigns, composition, budget))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Belt bases only take extraction ships, up to 24 or maxCount, whichever is lower.
     */
    private boolean checkBeltBaseAncillaryFleet(Fleet fleet, int maxCount, DefaultFleetComposition composition, AtomicLong budget)
    {
        if (composition.getMemberTypeCount("TX") < Math.min(maxCount, 24))
        {
            if (buildRandom(fleet, extractionDesigns, composition, budget))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Filament bases take extraction ships up to 6 or maxCount, whichever is lower.
     */
    private boolean checkFilamentBaseAncillaryFleet(Fleet fleet, int maxCount, DefaultFleetComposition composition, AtomicLong budget)
    {
        if (composition.getMemberTypeCount("TX") < Math.min(maxCount, 6))
        {
            if (buildRandom(fleet, extractionDesigns, composition, budget))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Without a solar model there is no AI support value, so nothing is built.
     */
    private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong budget)
    {
        SolarModel solarModel = fleet.getSolarModel();

        if (solarModel != null)
        {
            // The first call in a system founds the interdiction fleet; later calls top it up.
            Fleet interdictionFleet = getInterdictionFleet(fleet.getSolarModel());

            if (interdictionFleet == null)
            {
                return createInterdictionFleet(fleet, composition, solarModel.getAISupport());
            }
            else
            {
                return checkInterdictionFleet(fleet, composition, interdictionFleet, solarModel.getAISupport(), budget);
            }
        }

        return false;
    }

    private boolean createInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport)
    {
        long budget;

        // No interdiction fleet is founded unless the shipyard capacity is at least 500000.
        if (composition.getMaxShipyardCapacity() < 500000L)
        {
            return false;
        }

        budget = aiSupport;

        return createBattleFleet(fleet, composition, budget, militaryInterdiction, 10,
                getRandomMilitaryFleetName(fleet.getSolarModel(), context.getRandomizer()));
    }

    private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, Fleet interdictionFleet,
                                           long budget, AtomicLong unusedBudget)
    {
        // Reinforcement gets a quarter of the system's AI support, e.g. 400000 becomes 100000; the
        // passed AtomicLong is not consulted.
        return checkBattleFleet(fleet, composition, interdictionFleet, militaryInterdiction,
                budget / 4L, 11);
    }

    @Override
    public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task)
    {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public FleetTaskCallback getDefaultTaskCallback(Fleet fleet)
    {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public void factionFleetLeft(Fleet fleet, SolarModel model)
    {
        // The AI listener is dropped only when the faction's last fleet leaves; arrivals may add
        // it again, so adding and removing must stay paired per system.
        if (model.getFactionFleets(faction).size() == 0)
        {
            model.removeSolarModelListener(aiSolarModelListener);
        }
    }

    @Override
    public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel)
    {
        context.getTaskManager().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Arrival handling runs on the task manager, but takes the same controller lock as
                // checkOffence and resetScout so AI state is never changed by two threads at once.
                ReentrantLock lock = getLock();

                lock.lock();

                try
                {
                    factionFleetArrivedImpl(fleet, solarModel);
                }
                finally
                {
                    lock.unlock();
                }
            }
        });
    }

    private void factionFleetArrivedImpl(Fleet fleet, SolarModel model)
    {
        checkForPlayer(model);

        // AI integer 100 selects the fleet's role, AI string 109 holds a home or target system
        // UID, and 111 holds the system the fleet was sent to; each case clears 111 once the fleet
        // reaches that system, so the arrival is handled only once.
        Long aiIntegerValue = fleet.getAIIntegerValue(100);
        String aiStringValue = fleet.getAIStringValue(109);
        String assignedUid = fleet.getAIStringValue(111);

        if (aiIntegerValue != null)
        {
            switch (aiIntegerValue.intValue())
            {
            case 7:
            {
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);
                    orbitRandom(fleet);
                }

                // The listener is added whether or not this was the assigned system, so any system
                // a scout passes through is watched.
                model.addSolarModelListener(aiSolarModelListener);
                checkOffence(model);
                break;
            }
            case 8:
            {
                model.addSolarModelListener(aiSolarModelListener);

                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

                    // If the target system in 109 is this system the fleet defends it; otherwise
                    // it has arrived somewhere it must take by assault.
                    if (Objects.equals(aiStringValue, model.getUID()))
                    {
                        orbitPrimary(fleet);
                        checkOffence(model);
                    }
                    else
                    {
                        beginAssault(fleet, model);
                    }
                }
                else
                {
                    checkOffence(model);
                }

                break;
            }
            case 13:
            {
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

                    // With no transport target in the system the fleet just parks at the primary
                    // and waits.
                    Fleet transportTarget = getTransportTarget(model);

                    if (transportTarget != null)
                    {
                        fleet.rendezvous(transportTarget, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
                    }
                    else
                    {
                        orbitPrimary(fleet);
                    }
                }

                break;
            }
            case 15:
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

                    seed(fleet, model);
                }
                break;
            case 34:
            {
                model.addSolarModelListener(aiSolarModelListener);

                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);
                    orbitPrimary(fleet);
                }

                checkFactionDefence(fleet);
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Seeds a field only when it exists and its UID is not yet among the system's seeded objects;
     * AI string 120 records the chosen target before the build order is issued.
     */
    private boolean trySeedBelt(Fleet fleet, SolarModel model, String systemName, 
                                OrbitalResourceField field, Set<String> seededObjects)
    {
        if ((field != null) && !seededObjects.contains(field.getUID()))
        {
            fleet.putAIStringValue(120, field.getUID());
            fleet.buildOrbital(field, null);
            
            return true;
        }
        
        return false;
    }

    private void seed(Fleet fleet, SolarModel model)
    {
        // A fleet only seeds unclaimed systems or ones the faction itself recently took from the
        // player; otherwise it jumps back toward the system recorded in AI string 109, if that
        // system still exists.
        if (isNonPlayerOccupied(model) || (model.isPlayerOccupied() && !model.isRecentConquest(faction)))
        {
            String aiStringValue = fleet.getAIStringValue(109);
            
            if (aiStringValue != null)
            {
                SolarModel solarModelByUID = context.getGalacticModel().getSolarModelByUID(aiStringValue);
                
                if (solarModelByUID != null)
                {
                    fleet.generalJump(solarModelByUID, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                }
            }
            
            return;
        }
        
        // Recording this system in 109 before choosing a target lets a later seed call in an
        // occupied system jump the fleet back here.
        fleet.putAIStringValue(109, model.getUID());
        
        Orbitable primaryOrbitable = model.getPrimaryOrbitable();
        Set<String> seededObjects = getSeededObjects(model);
        String systemName = nameFactory.getSystemName(faction, model);

        // Try filament asteroid belt.
        OrbitalResourceField filamentField = model.getFilamentField();

        // A null field makes trySeedBelt return false, so every later guard on filamentField also
        // gates the inner and outer belts, planets and moons; a system without a filament field
        // falls straight through to the primary orbitable and then orbitPrimary.
        if (filamentField != null && trySeedBelt(fleet, model, systemName, filamentField, seededObjects))
        {
            return;
        }

        // Try inner asteroid belt.
        if (filamentField != null && trySeedBelt(fleet, model, systemName, model.getInnerAsteroidField(), seededObjects))
        {
            return;
        }

        // Try outer asteroid belt.
        if (filamentField != null && trySeedBelt(fleet, model, systemName, model.getOuterAsteroidField(), seededObjects))
        {
            return;
        }

        // Try the primary orbitable as hub or outpost.
        if (primaryOrbitable != null && !seededObjects.contains(primaryOrbitable.getUID()))
        {
            if (InteriorGroupStaticData.isHubCandidate(model))
            {
                fleet.putAIStringValue(120, primaryOrbitable.getUID());
                fleet.buildOrbital(model.getPrimaryOrbitable());
                return;
            }

            if (InteriorGroupStaticData.isMajorOutpostCandidate(model))
            {
                fleet.putAIStringValue(120, primaryOrbitable.getUID());
                fleet.buildOrbital(model.getPrimaryOrbitable());
                return;
            }

            if (InteriorGroupStaticData.isMinorOutpostCandidate(model))
            {
                fleet.putAIStringValue(120, primaryOrbitable.getUID());
                fleet.buildOrbital(model.getPrimaryOrbitable());
                return;
            }
        }

        // Then try planet.
        for (RockyPlanet planet : model.getRockyPlanets())
        {
            if (filamentField != null && (planet.getLinkedFleet() == null) && !seededObjects.contains(planet.getUID()))
            {
                if (InteriorGroupStaticData.isPlanetSeedCandidate(planet))
                {
                    fleet.putAIStringValue(120, planet.getUID());
                    fleet.buildBase(planet, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }

                if (InteriorGroupStaticData.isPlanetMineCandidate(planet))
                {
                    fleet.putAIStringValue(120, planet.getUID());
                    fleet.buildBase(planet, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
        }

        // Then try a moon.
        for (Satellite satellite : model.getSatellites())
        {
            if (filamentField != null && InteriorGroupStaticData.isSatelliteSeedCandidate(satellite))
            {
                if (satellite.getLinkedFleet() == null && !seededObjects.contains(satellite.getUID()))
                {
                    fleet.putAIStringValue(120, satellite.getUID());
                    fleet.buildBase(satellite, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
        }

        // Couldn't find anything. Just orbit the primary.
        orbitPrimary(fleet);
    }

    @Override
    public void factionFleetPostPlayerCombat(SolarModel model, Fleet fleet, Fleet otherFleet, long value)
    {
        // Only destroyed fleets trigger aftermath; survivors are reset so they resume normal
        // tasks.
        if (fleet.isDestroyed())
        {
            Long aiIntegerValue = fleet.getAIIntegerValue(100);

            if (aiIntegerValue != null)
            {
                switch (aiIntegerValue.intValue())
                {
                // These roles carry population, so losing one creates refugees scaled by the
                // combat value.
                case 1:
                case 2:
                case 16:
                case 22:
                case 23:
                    createRefugees(model, value);
                    // Player-caused losses of these roles also reconsider an armistice with the
                    // player.
                    checkPlayerArmistice();
                    break;
                case 7:
                {
                    // A scout lost on its way to a system with player fleets has that system UID
                    // added to storyline string set 3.
                    String aiStringValue = fleet.getAIStringValue(111);
                    
                    if (aiStringValue != null)
                    {
                        SolarModel solarModelByUID = context.getGalacticModel().getSolarModelByUID(aiStringValue);
                        
                        if (solarModelByUID != null && solarModelByUID.hasPlayerFleets())
                        {
                            context.getStoryline().addAIStringSetValue(3, aiStringValue);
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
        else
        {
            resetFleet(fleet);
        }
    }

    @Override
    public void factionFleetPostAICombat(SolarModel model, Fleet fleet, Fleet otherFleet, long value)
    {
        if (fleet.isDestroyed())
        {
            Long aiIntegerValue = fleet.getAIIntegerValue(100);

            if (aiIntegerValue != null)
            {
                switch (aiIntegerValue.intValue())
                {
                case 1:
                case 2:
                case 16:
                case 22:
                case 23:
                    createRefugees(model, value);
                    break;
                default:
                    break;
                }
            }
        }
        else
        {
            resetFleet(fleet);
        }
    }

    /**
     * Returns the first faction fleet other than the given one whose role is 8, or null if none.
     */
    private Fleet getAssaultExcept(SolarModel model, Fleet fleet)
    {
        for (Fleet other : model.getFactionFleets(faction))
        {
            if (other != fleet)
            {
                Long aiIntegerValue = other.getAIIntegerValue(100);

                if (aiIntegerValue != null)
                {
                    switch (aiIntegerValue.intValue())
                    {
                    case 8:
                    {
                        return other;
                    }
                    default:
                        break;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected final void checkOffence(SolarModel model)
    {
        ReentrantLock lock = getLock();

        lock.lock();

        try
        {
            checkForPlayer(model);

            // Intercept AIs are attached only while hostiles are present, and only to scouts (7)
            // and assault fleets (8) that have no active AI yet, so repeated checks never stack
            // AIs.
            if (model.hasHostileFleets(faction))
            {
                for (Fleet fleet : model.getFactionFleets(faction))
                {
                    Long aiIntegerValue = fleet.getAIIntegerValue(100);

                    if (aiIntegerValue != null)
                    {
                        switch (aiIntegerValue.intValue())
                        {
                        case 7:
                            if (fleet.getActiveAI() == null)
                            {
                                DefaultScoutInterceptAI ai = new DefaultScoutInterceptAI(this, context, faction, fleet);

                                fleet.setActiveAI(context.getAIManager().addAI(ai));
                            }

                            break;
                        case 8:
                            if (fleet.getActiveAI() == null)
                            {
                                DefaultAssaultInterceptAI ai = new DefaultAssaultInterceptAI(this, context, faction, fleet);

                                fleet.setActiveAI(context.getAIManager().addAI(ai));
                            }

                            break;
                        }
                    }
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel model)
    {
        super.factionFleetRemoved(faction, fleet, model);

        Long aiIntegerValue = fleet.getAIIntegerValue(100);

        // A missing role is treated as 0 so removal never unboxes a null.
        switch (aiIntegerValue == null ? 0 : aiIntegerValue.intValue())
        {
        case 13:
            interSystemTransportFleets.remove(fleet);
            break;
        }
    }

    @Override
    public void resetScout(Fleet fleet)
    {
        ReentrantLock lock = getLock();

        lock.lock();

        try
        {
            // Destroyed fleets and fleets that cannot jump are left where they are.
            if (fleet.isDestroyed() || !fleet.isJumpCapable())
            {
                return;
            }

            orbitRandom(fleet);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns a value in [base, 2*base): e.g. base 10 with nextDouble 0.5 gives 15.
     */
    private static final long getRandomModules(long base, Random random)
    {
        return (long) (base + random.nextDouble() * base);
    }
}
