package diaspora.storyline.classic.factions.outcast;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.faction.FleetDesign;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Faction controller for the Outcast faction in the classic storyline.
 * 
 * @see Emplacement
 */
public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
    /** Class logger */
    private static final Logger logger = Logger.getLogger(OutcastClassicFactionController.class.getName());
    /** Cutter designation */
    private static final String CUTTER_TYPE = "ACU";
    /** Corvette designation */
    private static final String CORVETTE_TYPE = "ACO";
    /** Destroyer designation */
    private static final String DESTROYER_TYPE = "ADG";
    /** Cruiser designation */
    private static final String CRUISER_TYPE = "ACR";
    /** Battlecruiser designation */
    private static final String BATTLECRUISER_TYPE = "ABC";
    /** Battleship designation */
    private static final String BATTLESHIP_TYPE = "ABB";
    /** Cargo designation */
    private static final String CARGO_SHIP_TYPE = "LGR";
    /** Passenger designation */
    private static final String PASSENGER_SHIP_TYPE = "TKR";
    /** Extraction ship designation */
    private static final String EXTRACTION_SHIP_TYPE = "MNR";
    /** Manufacturing ship designation */
    private static final String MANUFACTURING_SHIP_TYPE = "BLR";
    /** The assault fleet max size */
    private static final int ASSAULT_MAX_FLEET_SIZE = 600;
    /** Base time between ship constructions */
    private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 1024 * 1024 * 128;
    /** Base time between Scout launching */
    private static final long BASE_SCOUT_TICK_TIME_MILLANS = 1024 * 1024 * 256 + 128 * 1024 * 1024;
    /** Number of millans scouts take to come back home */
    private static final long SCOUT_ENDURANCE_MILLANS = 1024 * 1024 * 1024 * 8L;
    /** Base time between seed ships producing fields */
    private static final long BASE_SEED_TICK_TIME_MILLANS = 1024 * 1024 * 1024 * 2L;
    /** Base time between assault fleet atomic assignments */
    private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1024 * 1024 * 1024 * 4L;
    /** Base time between defence fleet atomic assignments */
    private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 1024 * 1024 * 1024 * 4L;
    /** Base time between sending demands to the player */
    private static final long BASE_DEMAND_TICK_TIME_MILLANS = 1024L * 1024L * 1024L * 32L;
    /** Base time between redirecting transport freighters */
    private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 1024 * 1024 * 64;
    /** Base time between adjusting local traffic */
    private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 1024 * 1024 * 32;
    /** Base time between legislative events */
    private static final long BASE_LEGISLATIVE_TICK_TIME_MILLANS = 1024 * 1024 * 512;
    /** Inter-system transport fleets */
    private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();
    /** Scout fleets by solar model UID */
    private final Map<String,Fleet> scoutFleetsBySolarModelUID = new TreeMap<String,Fleet>();
    /** Filament fleets */
    private final Set<Fleet> filamentFleets = new HashSet<Fleet>();
    /** Any tribute demands currently active */
    protected Set<FactionDemand> tributeDemands = new HashSet<FactionDemand>();
    /** Freight types demanded */
    protected Set<FreightType> demandedFreight = EnumSet.noneOf(FreightType.class);
    /** The merchandise prices controller */
    private final ClassicFactionMerchandisePrices merchandisePrices;
    /** The route constraint avoiding systems held by hostile factions */
    private final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
        @Override
        public boolean accepts(SolarModel model) {
            for (Faction faction : model.getOccupyingFactions()) {
                // This faction's own presence never blocks a route.
                if (faction == OutcastClassicFactionController.this.faction)
                    continue;
                // Player presence is not judged by faction hostility here; it is handled by the
                // separate test below.
                if (faction.isPlayerFaction())
                    continue;
                // The test is whether the occupying faction is hostile towards this one. A single
                // hostile non-player occupant is enough to reject the system.
                if (faction.isHostileTowards(OutcastClassicFactionController.this.faction))
                    return false;
            }
            // Player fleets reject a system only when all three conditions hold: player fleets are
            // present, this faction is hostile to the player, and the system's UID is in AI string
            // set 104. Otherwise player fleets do not block the route.
            if (model.hasPlayerFleets() && 
                    OutcastClassicFactionController.this.faction.isHostileTowardsPlayer() &&
                    OutcastClassicFactionController.this.faction.getAIStringSetValues(104).contains(model.getUID()))
                return false;
            // A system with no occupants, or with only neutral or friendly ones, is accepted.
            return true;
        }
    };
    /** Chosen ship designs to construct */
    private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();
    /** Combat designs */
    private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<MobileHullDesign>();
    /** Cargo designs */
    private final List<MobileHullDesign> cargoDesigns = new LinkedList<MobileHullDesign>();
    /** Passenger designs */
    private final List<MobileHullDesign> passengerDesigns = new LinkedList<MobileHullDesign>();
    /** Extraction designs */
    private final List<MobileHullDesign> extractionDesigns = new LinkedList<MobileHullDesign>();
    /** Manufacturing designs */
    private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<MobileHullDesign>();
    /** The seed fleet design */
    private FleetDesign seedFleetDesign;
    /** Demand multiplier for this faction */
    private final double factionDemandMultiplier;
    /** The fleet member name factory */
    private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new OutcastFleetMemberNameFactory();
    /** The shipyard fleet composition */
    private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();
    /** Control sequence number */
    private int controlSN = 0;
    /** Base time between treaty opinion updates */
    private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 4294967296L;
    
    /** The fleet desired volume action */
    private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = 
        new FactionFleetAction() {
            /** Fleet composition - reused to avoid allocating new objects per run */
            private final DesignationCountFleetComposition fleetComposition 
                    = new DesignationCountFleetComposition();
            
            @Override
            public void apply(Fleet fleet) {
                // The composition object is shared by every call and overwritten here, so calls
                // must not overlap. The daily tick runs this action while holding the controller
                // lock.
                fleet.getFleetComposition(fleetComposition);
                // AI integer value 100 selects which refill check runs. A fleet without that value
                // is left untouched, although its composition has already been read.
                Long aiIntegerValue = fleet.getAIIntegerValue(100);
                if (aiIntegerValue != null) {
                    // The scale is computed once per fleet and passed unchanged to every check
                    // that runs for it.
                    int fleetScale = getFleetScale(fleet);
                    switch (aiIntegerValue.intValue()) {
                        case 1:
                            // refill surface infrastructure
                            if (fleet.getLinkedPlanet() != null)
                                checkPlanetaryBaseComposition(
                                        fleet, fleetScale, fleetComposition);
                            break;
                        case 2:
                            // refill belt infrastructure
                            if (fleet.getOrbitingResourceField() != null)
                                checkBeltBaseComposition(
                                        fleet, fleetScale, fleetComposition);
                            break;
                        case 12:
                            // refill filament infrastructure
                            if (fleet.getOrbitingResourceField() != null)
                                checkFilamentBaseComposition(
                                        fleet, fleetScale, fleetComposition);
                            break;
                        case 16:
                            // refill orbital infrastructure
                            if (fleet.getOrbiting() != null)
                                checkHubComposition(
                                        fleet, fleetScale, fleetComposition);
                            break;
                        case 18:
                            // refill orbital and surface infrastructure
                            if (fleet.getLinkedPlanet() != null) {
                                checkHubComposition(
                                        fleet, fleetScale, fleetComposition);
                                checkPlanetaryBaseComposition(
                                        fleet, fleetScale, fleetComposition);
                            }
                            break;
                        case 19:
                            // refill planetary mine infrastructure
                            if (fleet.getLinkedPlanet() != null)
                                checkPlanetaryMineComposition(
                                        fleet, fleetScale, fleetComposition);
                            break;
                        // Values not listed above do nothing.
                        default:
                            break;
                    }
                }
            }
        };
        
    /** The daily ticker */
    private final Runnable DAILY_TICK = new Runnable() {
        @Override
        public void run() {
            ReentrantLock lock = getLock();
            // The lock is taken before the try, so unlock only runs once the lock is actually
            // held. The finally block releases it even if an apply or demand step throws.
            lock.lock();
            try {
                faction.apply(FLEET_DESIRED_VOLUME_ACTION);
                // process terminated demands
                List<FactionDemand> factionRemovals = new LinkedList<FactionDemand>();
                Faction playerFaction = context.getFactionManager().getPlayerFaction();
                for (FactionDemand demand : tributeDemands) {
                    if (demand.isExpired()) {
                        // Expired demands are only collected here. They are removed from the
                        // player faction after the loop over tributeDemands has finished.
                        factionRemovals.add(demand);
                        // Every entry in tributeDemands must carry a TributeFactionDemandModel.
                        // Any other model type fails this cast with a ClassCastException, which
                        // aborts the rest of the tick while the lock is still released by the
                        // finally block.
                        double remainingProportion =
                            ((TributeFactionDemandModel) demand.getModel()).getRemainingProportion();
                        // unpaid tribute gives an opinion penalty of at least 1
                        if (remainingProportion > 0.0d) {
                            // Unpaid tribute costs at least 1 opinion point and at most 10. The
                            // value is -10 times the unpaid share, capped at -1, and the int cast
                            // truncates toward zero. For example, a remaining share of 0.35 gives
                            // -3.5, which becomes -3. A share of 0.05 gives -0.5, which the cap
                            // turns into -1. A fully unpaid demand gives -10. A share of exactly
                            // 0.0 is skipped and costs nothing.
                            int opinionChange = (int) Math.min(-1d, (remainingProportion * -10d));
                            faction.getRelationTo(context.getFactionManager().getPlayerFaction()).
                                incrementOpinionModifier(OpinionModifierTrigger.Tribute, opinionChange);
                        }
                    }
                }
                // remove forcibly
                for (FactionDemand demand : factionRemovals)
                    playerFaction.removeDemand(demand);
            } finally {
                lock.unlock();
            }
        }
        
        @Override
        public String toString() {
            return faction.getName() + " daily ticker";
        }
    };
           
    /** The battle fleet composition */
    private final DefaultFleetComposition battleFleetComposition
            = new DefaultFleetComposition();
    /** The seed fleet composition */
    private final DefaultFleetComposition seedFleetComposition
            = new DefaultFleetComposition();
    
    /** The hub freight limits */
    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
    /** The other freight limits */
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

    /** The munition model */
    private final MunitionModel munitionModel;
    
    /** Creates a new instance of OutcastClassicFactionController */
    public OutcastClassicFactionController(Faction faction) {
        // The constructor ends by setting the demand multiplier to 1.0 plus nextInt(100) / 10.0
        // from a Random seeded with the faction seed. It therefore lies between 1.0 and 10.9 in
        // steps of 0.1 and is the same for every controller built with the same seed. For example,
        // a draw of 37 gives 4.7.
        super(faction, new OutcastNameFactory());
        // set size and price limits
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_RARE, 200, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, 200, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, 200, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_WATER, 50, 0, null);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, 5000, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, 5000, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, 5000, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_COMMAND_SYSTEMS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_EPM_SYSTEMS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_HULL_PLATING, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_JUMP_ACTUATORS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WARP_INDUCTORS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WEAPON_SYSTEMS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DREDGE_COMPONENTS, 25, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_BEVERAGE, 500, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FRUIT, 500, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_SPICES, 500, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PSYCHOACTIVE, 200, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_GEMSTONES, 800, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PETS, 1000, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FLOWERS, 200, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_ESSENTIAL_OILS, 200, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 500, 0, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.LIVE_REFUGEES, 100, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.LIVE_PIRATES, 50, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.LIVE_PRISONERS, 50, null, 10000);
        setFreightLimits(HUB_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 100, 0, 10000);
        // refined goods
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, null, 10L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, null, 16L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, null, 20L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_RARE, null, 20L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, null, 32L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, null, 3L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, null, 14L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, null, 12L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_WATER, null, 4L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, null, 32L);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, null, 24L);
        // clear prices of rare metals and filaments
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_RARE, null, null);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, null, null);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, null, null);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, null, null);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, null, null);
        setMarketPrice(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, null, null);
        // xenotech
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_COMMAND_SYSTEMS, 8L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 5L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 4L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_EPM_SYSTEMS, 6L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_HULL_PLATING, 4L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_JUMP_ACTUATORS, 1L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_WARP_INDUCTORS, 2L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_WEAPON_SYSTEMS, 6L, null);
        setMarketPrice(HUB_LIMITS, FreightType.XENOTECH_DREDGE_COMPONENTS, 12L, null);
        // live cargo and supplies
        setMarketPrice(HUB_LIMITS, FreightType.LIVE_REFUGEES, 10L, null);
        setMarketPrice(HUB_LIMITS, FreightType.LIVE_PIRATES, 10L, null);
        setMarketPrice(HUB_LIMITS, FreightType.LIVE_PRISONERS, 10L, null);
        setMarketPrice(HUB_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
        // other limits
        setFreightLimits(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 500, 0, 10000);
        // OTHER_LIMITS receives only the foreign aid entry; every other freight type here is
        // configured on HUB_LIMITS alone.
        setMarketPrice(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);

        // create munition model
        munitionModel = new InfiniteMunitionModel(1d, 2d, false, false);
        // create the merchandise price manager
        merchandisePrices = new ClassicFactionMerchandisePrices(faction, 1L, 2L);
        // create ship hull designs
        createShipDesigns();
        // create default seed fleet Design
        seedFleetDesign = createSeedFleetDesign();
        // set factionDemandMultiplier
        factionDemandMultiplier = 1.0 + 
                new Random(faction.getSeed()).nextInt(100) / 10.0;
    }

    /**
     * The UID for a ship design.
     * @param faction the faction that owns the ship design.
     * @param designKey the design key. 
     * @param iCount the count of ship designs.
     * @return the ship design UID.
     */
    private String getShipDesignUID(Faction faction, String designKey, int iCount) {
        // The UID is faction UID, slash, design key, dash, count. For example, faction UID "f",
        // key "ACR" and count 2 give "f/ACR-2". UIDs stay distinct only while each faction uses a
        // different count for each design of the same key.
        return String.format("%s/%s-%d",faction.getUID(),designKey,iCount);
    }
    
    /**
     * Returns the mounting proportions used to produce transport ship hulls.
     * @return the mounting proportions.
     */
    private List<Emplacement> getTransportMountingProportions() {
        // warp propulsion, nova emission and antimatter
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // A new list is built on every call, so callers may change the returned list without
        // affecting later calls.
        mountingProportions.add(new Emplacement(EmplacementType.Warp, 4, 1));
        mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
        mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
        return mountingProportions;
    }
    
    /**
     * Returns the mounting proportions used to produce extraction ship hulls.
     * @return the mounting proportions.
     */
    private List<Emplacement> getExtractionMountingProportions() {
        // extractors, nova emission and antimatter
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // This matches the transport layout, with Extractor in place of Warp.
        mountingProportions.add(new Emplacement(EmplacementType.Extractor, 4, 1));
        mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
        mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
        return mountingProportions;
    }
    
    /**
     * Returns the mounting proportions used to produce manufacturing ship hulls.
     * @return the mounting proportions.
     */
    private List<Emplacement> getIndustryMountingProportions() {
        // infrastructure, nova emission and antimatter
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // This matches the transport layout, with Infrastructure in place of Warp.
        mountingProportions.add(new Emplacement(EmplacementType.Infrastructure, 4, 1));
        mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
        mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
        return mountingProportions;
    }
    
    /**
     * Returns the mounting proportions used to produce small ship hulls.
     * @return the mounting proportions.
     */
    private List<Emplacement> getSmallMountingProportions() {
        // nova emission and antimatter
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // The small layout has no role-specific emplacement; it keeps only the NovaEmission and
        // AntiMatter entries that every other layout also carries.
        mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
        mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
        return mountingProportions;
    }
    
    /**
     * Returns the mounting proportions used to produce medium ship hulls,
     * picking one of two layouts at random.
     * @param random the random source to use.
     * @return the mounting proportions.
     */
    private List<Emplacement> getMediumMountingProportions(Random random) {
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // nextInt(2) only returns 0 or 1, so the default branch is never reached and the returned
        // list is never empty. Each call consumes one value from the given source, which shifts
        // every later draw from it.
        switch (random.nextInt(2)) {
            case 0:
                // Layout 0 carries two NovaEmission entries with different arguments. Layout 1 has
                // the same entries minus the first one.
                mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
                mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
                mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
                break;
            case 1:
                mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
                mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
                break;
            default:
                break;
        }
        return mountingProportions;
    }
}
