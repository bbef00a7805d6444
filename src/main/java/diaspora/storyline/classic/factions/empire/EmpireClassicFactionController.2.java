package diaspora.storyline.classic.factions.empire;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.freight.FreightStoreLimits;
import diaspora.game.RecoveryYellowPages;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Faction controller that registers fleets by their AI control role and schedules the periodic
 * ticks each role needs. It also owns the controller's market limits and listens for settings
 * changes.
 */
public class EmpireClassicFactionController extends AbstractClassicFactionController implements
        SettingsListener {

    private final Set<Fleet> interSystemTransportFleets = new HashSet<>();
    private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<>();
    private final ClassicFactionMerchandisePrices merchandisePrices;
    private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

    private static final class MobileHullTypeDesigns {

        private final String type;
        private final int minClassCount;
        private final int maxTypeCount;
        private final MobileHullDesign[] designs;

        public MobileHullTypeDesigns(
                String type,
                int minClassCount,
                int maxTypeCount,
                MobileHullDesign[] designs) {
            this.type = type;
            this.minClassCount = minClassCount;
            this.maxTypeCount = maxTypeCount;
            this.designs = designs;
        }
    }

    private static final MobileHullTypeDesigns[] MILITARY_TACKLE = new MobileHullTypeDesigns[] {
            new MobileHullTypeDesigns("ISL", 2, 20, new MobileHullDesign[] {
                    EmpireGroupStaticData.ISL_MARKSMAN }),
            new MobileHullTypeDesigns("IPL", 2, 20, new MobileHullDesign[]{
                    EmpireGroupStaticData.IPL_UPHOLDER }),
            new MobileHullTypeDesigns("IGL", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IGL_HALBERD,
                    EmpireGroupStaticData.IGL_HERALD,
                    EmpireGroupStaticData.IGL_HAVOC,
                    EmpireGroupStaticData.IGL_HURRICANE,
                    EmpireGroupStaticData.IGL_HUNTER
            }),
            new MobileHullTypeDesigns("IGA", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IGA_ENDEAVOUR,
                    EmpireGroupStaticData.IGA_ESCAPADE
            }),
            new MobileHullTypeDesigns("IFL", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IFL_CONFLICT,
                    EmpireGroupStaticData.IFL_CRESCENT,
                    EmpireGroupStaticData.IFL_CHIEFTAIN,
                    EmpireGroupStaticData.IFL_CONQUEST,
            }),
            new MobileHullTypeDesigns("IDL", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IDL_FIERCE,
                    EmpireGroupStaticData.IDL_FENCER,
                    EmpireGroupStaticData.IDL_FEARLESS,
                    EmpireGroupStaticData.IDL_FERVENT,
                    EmpireGroupStaticData.IDL_FURIOUS,
                    EmpireGroupStaticData.IDL_FORMIDABLE,
            }),
            new MobileHullTypeDesigns("ICL", 2, 80, new MobileHullDesign[] {
                    EmpireGroupStaticData.ICL_SABRE,
                    EmpireGroupStaticData.ICL_STALKER,
                    EmpireGroupStaticData.ICL_SCIMITAR,
                    EmpireGroupStaticData.ICL_SCEPTRE,
                    EmpireGroupStaticData.ICL_SENTINEL,
                    EmpireGroupStaticData.ICL_STORM,
                    EmpireGroupStaticData.ICL_STAUNCH,
                    EmpireGroupStaticData.ICL_STOIC
            }),
            new MobileHullTypeDesigns("IBL", 1, 100, new MobileHullDesign[]{
                    EmpireGroupStaticData.IBL_DEFENCE,
                    EmpireGroupStaticData.IBL_DISRUPTOR,
                    EmpireGroupStaticData.IBL_DIRECTOR
            })
    };
    private static final MobileHullTypeDesigns[] MILITARY_INTERDICTION = new MobileHullTypeDesigns[] {
            new MobileHullTypeDesigns("IGA", 2, 20, new MobileHullDesign[] {
                    EmpireGroupStaticData.IGA_ENDEAVOUR,
                    EmpireGroupStaticData.IGA_ESCAPADE
            }),
            new MobileHullTypeDesigns("IFX", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IFX_DECADE,
                    EmpireGroupStaticData.IFX_DISPATCH,
                    EmpireGroupStaticData.IFX_DEVASTATION,
                    EmpireGroupStaticData.IFX_DEFIANCE,
            }),
            new MobileHullTypeDesigns("IDX", 2, 40, new MobileHullDesign[] {
                    EmpireGroupStaticData.IDX_RANGER,
                    EmpireGroupStaticData.IDX_RAPID,
                    EmpireGroupStaticData.IDX_ROBUST,
                    EmpireGroupStaticData.IDX_REPULSE,
                    EmpireGroupStaticData.IDX_REGENT,
                    EmpireGroupStaticData.IDX_RESOLUTE,
            }),
            new MobileHullTypeDesigns("ICX", 2, 80, new MobileHullDesign[] {
                    EmpireGroupStaticData.ICX_AGGRESSOR,
                    EmpireGroupStaticData.ICX_AFFRAY,
                    EmpireGroupStaticData.ICX_ASSAULT,
                    EmpireGroupStaticData.ICX_AVENGER,
                    EmpireGroupStaticData.ICX_ADAMANT,
                    EmpireGroupStaticData.ICX_ASSURANCE,
                    EmpireGroupStaticData.ICX_ASCENSION,
                    EmpireGroupStaticData.ICX_ARROGANT
            }),
            new MobileHullTypeDesigns("IBX", 1, 100, new MobileHullDesign[]{
                    EmpireGroupStaticData.IBX_INTEGRITY,
                    EmpireGroupStaticData.IBX_INDIGNANT,
                    EmpireGroupStaticData.IBX_IMPERIAL,
                    EmpireGroupStaticData.IBX_IMPLACABLE,
                    EmpireGroupStaticData.IBX_INDOMITABLE,
                    EmpireGroupStaticData.IBX_IRRESISTABLE
            })
    };
    private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
    private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();
    /**
     * The munition model is shared by every fleet this controller uses it for.
     */
    private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);
    private int controlSN = 0;

    public EmpireClassicFactionController(Faction faction) {
        super(faction, new EmpireNameFactory());
        this.merchandisePrices = new ClassicFactionMerchandisePrices(faction);
    }

    @Override
    public void init(DiasporaContext context) {
        super.init(context);
        merchandisePrices.init(context);

        // Only the two hub limit sets are registered as markets. OTHER_LIMITS is never added here.
        merchandisePrices.addMarket(HUB_LIMITS);
        merchandisePrices.addMarket(HUB_LIMITS_REFUGEES);

        initMarket();
        merchandisePrices.updateMarkets();

        /* Init governance metrics */
        faction.getGovernment().initMetrics(
                faction.getGovernmentMetrics(), context.getRandomizer());

        // The daily tick is scheduled only if a due time was already stored. When the value is
        // absent, this init schedules no daily tick.
        Long dailyMillans = faction.getAIIntegerValue(123);
        if (dailyMillans != null) {
            context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyMillans);
        }

        // The treaty opinion tick keeps its absolute due time in the faction's AI values, so it
        // survives recovery and is not pushed back on each init. The local traffic tick below
        // stores nothing and is always rescheduled from the current clock.
        Long touch = faction.getAIIntegerValue(117);
        if (touch == null) {
            touch = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
            faction.putAIIntegerValue(117, touch);
        }
        context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(), touch);

        touch = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
        context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), touch);

        context.getSettingsManager().addSettingsListener(this);
    }

    @Override
    public void recover(RecoveryYellowPages pages) {
        super.recover(pages);

        /*
         * Set the initial opinion modifiers towards each faction by its group.
         */
        for (Faction faction : context.getFactionManager().getFactions()) {
            // The faction list can contain null entries, so those are skipped.
            if (faction == null) {
                continue;
            }
            // These opinion modifiers are set on every recover rather than added, so repeating a
            // recovery does not stack them. Groups not listed get no modifier.
            switch (faction.getGroup()) {
            case Outcast:
                this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Animosity, -20);
                break;
            case Empire:
                this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Kindred, 20);
                break;
            case Interior:
                this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Kindred, 10);
                break;
            case Federation:
                this.faction.getRelationTo(faction).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
                break;
            default:
                break;
            }
        }

        updatePlayerAnimosity();
    }


    private boolean isSeedCandidate(SolarModel model) {
        if (checkSeedPrecondition(model)) {
            // Resource fields of the system not yet held by a static fleet of this faction
            Set<OrbitalResourceField> fields = new HashSet<>();
            OrbitalResourceField filamentField = model.getFilamentField();
            if (filamentField != null) {
                fields.add(filamentField);
            }
            OrbitalResourceField innerAsteroidField = model.getInnerAsteroidField();
            if (innerAsteroidField != null) {
                fields.add(innerAsteroidField);
            }
            OrbitalResourceField outerAsteroidField = model.getOuterAsteroidField();
            if (outerAsteroidField != null) {
                fields.add(outerAsteroidField);
            }

            boolean anchorage = false;
            // Only static fleets count here. Mobile fleets neither hold resource fields nor anchor
            // the primary body.
            for (Fleet fleet : model.getFactionFleets(faction)) {
                if (!fleet.isMobile()) {
                    OrbitalResourceField field = fleet.getOrbitingResourceField();
                    if (field != null) {
                        fields.remove(field);
                    }
                    if (fleet.getLinkedPlanet() == model.getPrimaryOrbitable()
                            || fleet.getOrbiting() == model.getPrimaryOrbitable()) {
                        anchorage = true;
                    }
                }
            }

            // Free fields, free planets and free satellites count as seed targets only in systems
            // that have a filament field. Without one, only the outpost and naval base checks
            // below apply.
            if (filamentField != null) {
                if (fields.size() > 0) {
                    return true;
                }

                for (RockyPlanet planet : model.getRockyPlanets()) {
                    if (planet.getLinkedFleet() == null &&
                            (EmpireGroupStaticData.isPlanetSeedCandidate(planet) ||
                            EmpireGroupStaticData.isPlanetMineCandidate(planet))) {
                        return true;
                    }
                }
                for (Satellite satellite : model.getSatellites()) {
                    if (EmpireGroupStaticData.isSatelliteSeedCandidate(satellite) && satellite.getLinkedFleet() == null) {
                        return true;
                    }
                }
            }
            if (!anchorage &&
                    (EmpireGroupStaticData.isMajorOutpostCandidate(model) ||
                            EmpireGroupStaticData.isMinorOutpostCandidate(model) ||
                            EmpireGroupStaticData.isNavalBaseCandidate(model))) {

                /* No static fleet is anchored at the primary, so the system may host an outpost or naval base */
                return true;
            }
        }
        return false;
    }

    /**
     * Sends seed fleets towards neighbouring systems that are seed candidates,
     * and updates border tension and roamer targets on the way.
     *
     * @param fleet
     */
    private void dispatchSeed(Fleet fleet) {
        // The faction lock guards the scan and every write to fleet and faction AI values. It is
        // released in finally even when the method returns early.
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            SolarModel solarModel = fleet.getSolarModel();
            if (solarModel == null) {
                return;
            }

            int phase = getConflictStage();
            fleet.getFleetComposition(seedFleetComposition);
            // Only the composition of this fleet, read just above into the shared
            // seedFleetComposition, decides whether it can act as a seed source. A non-source
            // fleet still continues once the conflict stage is 1 or higher.
            if (!isSeedSource(seedFleetComposition) && phase < 1) {
                return;
            }

            // Collect neighbouring seed candidates and roamer factions occupying the other neighbours.
            Set<SystemNeighbour> targets = new HashSet<>();
            Set<Faction> roamers = new HashSet<>();
            for (SystemNeighbour s : getNeighbouringSystems(solarModel)) {
                SolarModel neighbour = s.neighbour;
                if (isSeedCandidate(neighbour)) {
                    targets.add(s);
                } else {
                    for (Faction faction : neighbour.getOccupyingFactions()) {
                        if (faction.isPlayerFaction()) {
                            // Border tension is applied only when interior hostility is at least
                            // 3, the player is not allied, and a 5% roll succeeds. When all three
                            // hold, the opinion drops by one per matching neighbour on each call.
                            if (context.getSettingsManager().getInteriorHostility() >= 3 &&
                                    !this.faction.isAlliedWith(faction) && context.getRandomizer().nextInt(100) < 5) {
                                // Diminish opinion of the player by one
                                this.faction.getRelationTo(faction).incrementOpinionModifier(
                                        OpinionModifierTrigger.BorderTension, -1);


                            }
                        } else if (faction.getGroup() == Group.Roamer) {
                            roamers.add(faction);
                        }
                    }
                }
            }


            // A target remembered from an earlier call is used only when no neighbouring system
            // qualifies. It is checked again here, because it may have stopped being a candidate
            // since it was stored.
            String target = this.faction.getAIStringValue(125);
            if (targets.size() == 0 && target != null) {
                SolarModel map = context.getGalacticModel().getSolarModelByUID(target);
                if (map != null && isSeedCandidate(map)) {
                    targets.add(new SystemNeighbour(solarModel, map));
                }
            }

            if (targets.size() > 0) {
                // Use the nearest idle seed fleet; if there is none, create one.
                Set<SolarModel> scheduled = new TreeSet<>();
                for (SystemNeighbour s : targets) {
                    if (scheduled.contains(s.neighbour)) {
                        continue;
                    }

                    Fleet fr = getNearestIdleSeedFleet(s.neighbour);
                    if (fr == null) {
                        fr = createSeedFleet(fleet, seedFleetComposition);
                    }

                    if (fr != null) {
                        // The fleet's group is set to the system it currently occupies before any
                        // jump, so it is the departure system, not the target.
                        fr.putAIStringValue(109, fr.getSolarModel().getUID());
                        // If the fleet chosen is already in the target system, it seeds there
                        // directly without jumping.
                        if (s.neighbour == fr.getSolarModel()) {
                            seed(fr, fr.getSolarModel());
                        } else {
                            fr.putAIStringValue(111, s.neighbour.getUID());
                            fr.sacrificeForJump();
                            fr.generalJump(s.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                        }
                        scheduled.add(s.neighbour);
                        // The remembered target is cleared only after a fleet has actually been
                        // dispatched to it.
                        if (target != null && target.equals(s.neighbour.getUID())) {
                            this.faction.removeAIStringValue(125);
                        }
                    } else {
                        // The system is remembered only when no fleet could be found or created,
                        // and only from conflict stage 1 onward. Since only one value is stored, a
                        // later miss overwrites an earlier one.
                        if (!isSeedTarget(s.neighbour.getUID()) && phase > 0) {
                            // Remember the system to seed it later
                            this.faction.putAIStringValue(125, s.neighbour.getUID());
                        }
                    }
                }
            }

            if (roamers.size() > 0 && phase > 0) {
                // Only one roamer is examined per call. HashSet iteration order is unspecified, so
                // which roamer that is can vary.
                Faction roamer = roamers.iterator().next();
                // Both sides' threats are compared before recording the roamer as a target, and a
                // roamer we are already hostile towards is never recorded.
                if (!this.faction.isHostileTowards(roamer) &&
                        this.faction.getThreat() + roamer.getHostileThreat() >
                                roamer.getAlliedThreat() + this.faction.getHostileThreat()) {
                    /* Our side outweighs the roamer's, so record it as a target */
                    this.faction.putAIStringValue(145, roamer.getUID());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void scheduleShipyard(Fleet fleet) {
        // Stored wake-up times are absolute clock values and are kept on the fleet, so a recovered
        // fleet resumes on its old schedule. A new random delay is drawn only when no time has
        // been stored yet.
        Long touch = fleet.getAIIntegerValue(102);
        if (touch == null) {
            touch = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
            fleet.putAIIntegerValue(102, touch);
        }
        context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), touch);
    }

    /**
     * Registers the fleet with the controller according to its AI control role
     * and schedules the ticks that role needs.
     *
     * @param fleet
     */
    @Override
    protected final void establishControlImpl(Fleet fleet) {
        if (fleet.isDestroyed()) {
            return;
        }

        SolarModel solarModel = fleet.getSolarModel();
        if (solarModel == null) {
            return;
        }

        // Each call takes a fresh, strictly increasing control serial number, including calls for
        // a fleet that already had control established. A fleet that returns early above
        // (destroyed, or with no solar model) consumes no number.
        fleet.setControlSN(++controlSN);
        Long l_value;
        Long touch;
        // AI control role of the fleet
        Long value = fleet.getAIIntegerValue(100);
        if (value != null) {
            switch (value.intValue()) {
                case 7:
                    // A missing group defaults to the current system's UID and is stored on the
                    // fleet, so later calls see the same group even after the fleet moves.
                    String group = fleet.getAIStringValue(109);
                    if (group == null) {
                        group = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, group);
                    }

                    // One scout is kept per group UID, and a later scout with the same group
                    // replaces the earlier one in this map.
                    scoutFleetsBySolarModelUID.put(group, fleet);
                    value = fleet.getAIIntegerValue(105);
                    if (value == null) {
                        value = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
                        fleet.putAIIntegerValue(105, value);
                    }
                    context.getTaskManager().scheduleAbsolute(new FleetScoutTick(fleet), value);
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                    checkOffence(fleet.getSolarModel());
                    break;

                case 8:
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                    checkOffence(fleet.getSolarModel());
                    break;

                case 3:
                    String creationGroup = fleet.getAIStringValue(109);
                    if (creationGroup == null) {
                        creationGroup = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, creationGroup);
                    }

                    registerGuardFleet(creationGroup, fleet);
                    checkSystemGuard(fleet.getSolarModel());
                    break;
                case 5:
                    String tackleGroup = fleet.getAIStringValue(109);
                    if (tackleGroup == null) {
                        tackleGroup = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, tackleGroup);
                    }

                    registerTackleFleet(tackleGroup, fleet);
                    checkSystemTackle(fleet.getSolarModel());
                    break;
                case 10:
                    String interdictionGroup = fleet.getAIStringValue(109);
                    if (interdictionGroup == null) {
                        interdictionGroup = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, interdictionGroup);
                    }

                    registerInterdictionFleet(interdictionGroup, fleet);
                    checkSystemInterdiction(fleet.getSolarModel());

                    l_value = fleet.getAIIntegerValue(105);
                    if (l_value == null) {
                        l_value = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
                        fleet.putAIIntegerValue(105, l_value);
                    }
                    context.getTaskManager().scheduleAbsolute(new FleetInterdictionTick(fleet), l_value);
                    break;

                case 1:
                    {
                        scheduleShipyard(fleet);
                        scheduleSeed(fleet);
                        addSovereigntyClaim(fleet.getSolarModel());
                        fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
                        fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                        // Roles 1, 2, 12, 19, 22 and 23 share the same setup, with role 22 adding
                        // a threat check. Role 16 instead gets a freight tick and hub limits.
                        fleet.getFreightStore().setLimits(OTHER_LIMITS);
                    }
                    break;
                case 2:
                case 12:
                case 19:
                case 23:
                    scheduleShipyard(fleet);
                    scheduleSeed(fleet);
                    addSovereigntyClaim(fleet.getSolarModel());
                    fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                    fleet.getFreightStore().setLimits(OTHER_LIMITS);
                    break;

                case 22:
                    scheduleShipyard(fleet);
                    scheduleSeed(fleet);
                    addSovereigntyClaim(fleet.getSolarModel());
                    fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                    fleet.getFreightStore().setLimits(OTHER_LIMITS);
                    scheduleSystemThreatCheck(fleet);
                    break;
                case 13:
                    interSystemTransportFleets.add(fleet);

                    touch = fleet.getAIIntegerValue(105);
                    if (touch == null) {
                        touch = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
                        fleet.putAIIntegerValue(105, touch);
                    }
                    context.getTaskManager().scheduleAbsolute(new FleetTransportTick(fleet), touch);

                    break;
                case 16:
                    scheduleShipyard(fleet);
                    scheduleSeed(fleet);
                    addSovereigntyClaim(fleet.getSolarModel());
                    fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);

                    touch = fleet.getAIIntegerValue(116);
                    if (touch == null) {
                        touch = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
                        fleet.putAIIntegerValue(116, touch);
                    }
                    context.getTaskManager().scheduleAbsolute(new FleetFreightTick(fleet), touch);
                    fleet.getFreightStore().setLimits(HUB_LIMITS);
                    scheduleSystemThreatCheck(fleet);
                    break;
                default:
                    break;
            }
        }
    }

    private final Fleet getScoutFleet(SolarModel solarModel) {
        Fleet fleet = scoutFleetsBySolarModelUID.get(solarModel.getUID());
        if (fleet == null) {
            return null;
        }
        // Destroyed scouts are removed lazily, at the point of lookup.
        if (fleet.isDestroyed()) {
            scoutFleetsBySolarModelUID.remove(solarModel.getUID());
            return null;
        }
        return fleet;
    }

    private final long getShipyardTickDurationMillans() {
        // The delay is uniform in [134217728, 167772160) millans, a base of 2^27 plus up to a
        // quarter of it (2^25). The cast truncates the fractional part.
        return (long)(1.34217728E08 + context.getRandomizer().nextDouble()*3.3554432E07);
    }

    private final long getFreightTickDurationMillans() {
        // The delay is uniform in [67108864, 83886080) millans, a base of 2^26 plus up to a
        // quarter of it (2^24).
        return (long)(6.7108864E07 + context.getRandomizer().nextDouble()*1.6777216E07);
    }

    private final long getLocalTrafficTickDurationMillans() {
        // The delay is uniform in [4194304, 5242880) millans, a base of 2^22 plus up to a quarter
        // of it (2^20).
        return (long)(4.194304E06 + context.getRandomizer().nextDouble()*1.048576E06);
    }

    private final long getScoutTickDurationMillans() {
        // The delay is uniform in [201326592, 301989888) millans, a base of 3 * 2^26 plus up to
        // half of it.
        return (long)(2.01326592E08 + context.getRandomizer().nextDouble()*1.00663296E08);
    }
}
