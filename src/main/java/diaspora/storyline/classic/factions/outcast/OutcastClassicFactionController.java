/*
 * Runs one faction's AI in the classic storyline. The constructor builds a seeded catalogue of
 * hull designs, a seed fleet design, and the freight limits and prices for stations. init then
 * starts self-rescheduling faction tasks, whose next fire times are kept in faction AI integers.
 * establishControlImpl reads each fleet's role from AI integer 100 and starts that fleet's
 * shipyard, seed, scout, freight or transport ticks. Shipyard ticks run ordered build checks until
 * one builds or splits off a fleet, and seed ticks send colony fleets to neighbouring systems
 * where seedImpl builds stations. Tribute demands on the player are raised, tracked and penalised
 * here.
 */
package diaspora.storyline.classic.factions.outcast;

import diaspora.DiasporaContext;
import diaspora.ai.ActiveAI;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.RogueSystem;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.installation.equipment.EquipmentType;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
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

	/**
	 * Holds one entry per freight type named by an open tribute demand. playerDemandAdded adds the
	 * type and playerDemandRemoved removes it, so when two demands share a type, closing either
	 * one removes the entry. FleetFreightTick dumps any type in this set at up to a hundred times
	 * the usual amount.
	 */
	protected Set<FreightType> demandedFreight = EnumSet.noneOf(FreightType.class);

    /** The merchandise prices controller */
    private final ClassicFactionMerchandisePrices merchandisePrices;

    /** The route constraint avoiding systems held by hostile factions */
    private final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
        // A system is rejected if another non-player faction present there is hostile to this
        // faction. It is also rejected if this faction is hostile to the player, player fleets are
        // present, and the system is already in AI string set 104. The constraint is passed to
        // this controller's generalJump calls and is returned by getRouteConstraint.
        @Override
        public boolean accepts(SolarModel model) {
            // Occupying factions are checked one at a time, and the first hostile non-player
            // faction ends the check with false.
            for (Faction faction : model.getOccupyingFactions()) {
                if (faction == OutcastClassicFactionController.this.faction)
                    continue;
                // The player faction is skipped here. Player presence is judged only by the set
                // 104 test below.
                if (faction.isPlayerFaction())
                    continue;
                if (faction.isHostileTowards(OutcastClassicFactionController.this.faction))
                    return false;
            }
            // All three conditions must hold. checkForPlayer is what adds a system to set 104,
            // when it meets player fleets there outside deep space.
            if (model.hasPlayerFleets() && 
                    OutcastClassicFactionController.this.faction.isHostileTowardsPlayer() &&
                    OutcastClassicFactionController.this.faction.getAIStringSetValues(104).contains(model.getUID()))
                return false;
            return true;
        }
    };

    /** Chosen ship designs to construct */
    private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();

	/**
	 * Holds the combat hulls in ascending volume, sorted at the end of createShipDesigns.
	 * checkBaseDefenceFleet depends on this order, and the attack and defence fleet builders walk
	 * the list smallest first.
	 */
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

	/**
	 * Static, so one instance is shared by every Outcast controller. addShipDesign sets it on each
	 * design.
	 */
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
            
            // Applied through faction.apply from DAILY_TICK. It reads the fleet's role from AI
            // integer 100 and tops up any missing stations. Roles 1 and 18 check the planetary
            // base, role 2 the belt, role 12 the filament outpost, roles 16 and 18 the hub, and
            // role 19 the planetary mine. Any other role, or a fleet with no role, is left alone.
            @Override
            public void apply(Fleet fleet) {
                // fleetComposition is a field of this action and is overwritten for each fleet, so
                // calls must not overlap. DAILY_TICK holds the controller lock while it runs the
                // action.
                fleet.getFleetComposition(fleetComposition);
                Long aiIntegerValue = fleet.getAIIntegerValue(100);
                if (aiIntegerValue != null) {
                    // getFleetScale's result reaches the check methods as their controlSN
                    // parameter. There it caps how many habitat and extraction stations are kept.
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
                                // Both checks run only when a planet is linked, although the hub
                                // check itself reads no planet.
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
            // The lock serialises station top-ups and tribute bookkeeping with the other ticks
            // that change fleets or tributeDemands.
            ReentrantLock lock = getLock();
            lock.lock();
            try {
                faction.apply(FLEET_DESIRED_VOLUME_ACTION);
                // process terminated demands
                List<FactionDemand> factionRemovals = new LinkedList<FactionDemand>();
                // The player faction is looked up once for the removal loop below. The opinion
                // change reads it again inside the loop.
                Faction playerFaction = context.getFactionManager().getPlayerFaction();
                // Expired demands are collected here and removed in a second loop. This keeps
                // tributeDemands unchanged while it is being iterated, since playerDemandRemoved
                // removes entries from that set.
                for (FactionDemand demand : tributeDemands) {
                    if (demand.isExpired()) {
                        factionRemovals.add(demand);
                        // The cast holds because playerDemandAdded puts only Tribute demands into
                        // tributeDemands.
                        double remainingProportion =
                            ((TributeFactionDemandModel) demand.getModel()).getRemainingProportion();
                        // unpaid tribute gives an opinion penalty of at least 1
                        if (remainingProportion > 0.0d) {
                            // Math.min keeps the more negative value. With 35% unpaid the value is
                            // -3.5, and the cast truncates it to -3. With 5% unpaid the value is
                            // -0.5, so -1 is kept.
                            int opinionChange = (int) Math.min(-1d, (remainingProportion * -10d));
                            // This is the Tribute modifier that getRestitutionDrams prices and
                            // acceptRestitution resets to zero.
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
        // Field initialisers such as HUB_LIMITS run before this body, so those objects already
        // exist here. createShipDesigns must run before createSeedFleetDesign, because the latter
        // reads the design lists the former fills.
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
        // For design key ACR and count 3, the result is the faction UID followed by /ACR-3.
        return String.format("%s/%s-%d",faction.getUID(),designKey,iCount);
    }

    /**
     * Returns the mounting proportions used to produce transport ship hulls.
     * @return the mounting proportions.
     */
    private List<Emplacement> getTransportMountingProportions() {
        // warp propulsion, nova emission and antimatter
        List<Emplacement> mountingProportions = new LinkedList<Emplacement>();
        // Each call returns a new list, so cargo and passenger hulls are built from separate list
        // instances.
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
        // This draws from the shared design Random, so it shifts every later design draw. Both
        // outcomes add a NovaEmission and AntiMatter pair, and outcome 0 adds an extra
        // NovaEmission entry first.
        switch (random.nextInt(2)) {
            case 0:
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

	/**
	 * Wraps one mounting list so the designation map can hold it. createCombatShips puts the same
	 * list into two templates for ADG and ACR, and again for ABC and ABB.
	 */
	private final static class MilitaryTypeTemplate {
		private final List<Emplacement> mountingProportions;

		public MilitaryTypeTemplate(List<Emplacement> mountingProportions) {
			this.mountingProportions = mountingProportions;
		}
	}

	/**
	 * Picks one of four layouts with a single draw from the design Random.
	 */
	private List<Emplacement> getLargeMountingProportions(Random random) {
		List<Emplacement> mountingProportions = new LinkedList<Emplacement>();

		// Every case adds NovaEmission and AntiMatter entries in equal numbers: two pairs in cases
		// 0 to 2 and one pair in case 3.
		switch (random.nextInt(4)) {
			case 0: {
				// Nova Emission Cannon / Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				break;
			}
			case 1: {
				// Nova Emission Cannon / Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				break;
			}
			case 2: {
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m2v
				for (int i = 0; i < 2; i++) {
					mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
					mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
				}
				break;
			}
			case 3: {
				// Nova Emission Cannon / Anti Matter Launch Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
		}

		return mountingProportions;
	}

	/**
	 * Picks one of three layouts with a single draw from the design Random.
	 */
	private List<Emplacement> getMassiveMountingProportions(Random random) {
		List<Emplacement> mountingProportions = new LinkedList<Emplacement>();

		// Entries are always added in NovaEmission and AntiMatter pairs: three pairs in cases 0
		// and 1, and four in case 2.
		switch (random.nextInt(3)) {
			case 0: {
				// Nova Emission Cannon †: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 10, 1));
				// Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 10, 1));
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
			case 1: {
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
				// Nova Emission Cannon †: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 4, 2));
				// Anti Matter Launches Amatron†: 0m2v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 4, 2));
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
			case 2: {
				// Nova Emission Cannon †: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 8, 1));
				// Anti Matter Launches Amatron†: 0m1v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 8, 1));
				// Nova Emission Cannon †: 0m2v
				// Anti Matter Launch Amatron†: 0m2v
				for (int i = 0; i < 2; i++) {
					mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 4, 2));
					mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 4, 2));
				}
				// Nova Emission Cannon †: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 4));
				// Anti Matter Launches Amatron†: 0m4v
				mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 4));
				break;
			}
		}

		return mountingProportions;
	}

	/**
	 * Every hull passes through here, so each one gets the shared name factory and joins
	 * shipDesigns, the set that getShipDesigns returns. The typed lists are filled separately by
	 * the callers.
	 */
	private void addShipDesign(MobileHullDesign mobileHullDesign) {
		mobileHullDesign.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(mobileHullDesign);
	}

	/**
	 * Uses its own Random seeded with the faction seed. The manufacturer list is therefore fixed
	 * per faction and does not depend on the draws createShipDesigns makes.
	 */
	private List<ShipManufacturer> createShipManufacturers() {
		Random random = new Random(faction.getSeed());
		// The bound is compared again on each pass, so the loop only stops once i reaches 3 plus a
		// fresh draw. The list therefore holds 3 to 6 manufacturers.
		List<ShipManufacturer> manufacturers = new LinkedList<ShipManufacturer>();
		// The bound is drawn again on every iteration
		for (int i = 0; i < 3 + random.nextInt(4); i++) {
			String manufacturerPrefix = OutcastNames.getMajorName(random, 2 + random.nextInt(2));
			ShipManufacturer shipManufacturer = new ShipManufacturer(manufacturerPrefix, random.nextLong());
			manufacturers.add(shipManufacturer);
		}
		return manufacturers;
	}

	private void createShipDesigns() {
		List<ShipManufacturer> manufacturers = createShipManufacturers();
		// This second Random also starts from the faction seed. Every design category below draws
		// from it in call order.
		Random random = new Random(faction.getSeed());
		int designId = 0;
		// Gives 3.0, 3.25, 3.5 or 3.75. Combat hulls receive 1.5 times this, from 4.5 to 5.625.
		double engineMassPerGravity = 3 + random.nextInt(4) * 0.25;
		// Nine steps from 0.6 to 1.0. Combat hulls of size 10 and above also use this value as
		// their jump drive handling.
		double engineHandling = 0.6 + random.nextInt(9) * 0.05;

		// All five calls share one Random, so their order fixes which numbers each category draws.
		// Reordering the calls, or adding a draw, changes every hull created afterwards for the
		// same faction seed.
		createCombatShips((engineMassPerGravity * 1.5), engineHandling, random, manufacturers);

		createCargoShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createPassengerShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createExtractionShips(engineMassPerGravity, engineHandling, random, manufacturers);

		createManufacturingShips(engineMassPerGravity, engineHandling, random, manufacturers);

		// Volume decides the final order, not the order in which hulls were added.
		// checkBaseDefenceFleet's random pick among fitting designs relies on ascending volume.
		Collections.sort(combatDesigns, new Comparator<MobileHullDesign>() {
			@Override
			public int compare(MobileHullDesign o1, MobileHullDesign o2) {
				return Long.compare(o1.getVolume(), o2.getVolume());
			}
		});
	}

	/**
	 * Maps hull size to designation: 5 gives ACU, 6 to 9 ACO, 10 to 15 ADG, 16 to 23 ACR, 24 to 31
	 * ABC, and 32 and above ABB.
	 */
	private String getMilitaryType(int size) {
		if (size >= 32) { // 32
			return "ABB";
		} else if (size >= 24) { // 24
			return "ABC";
		} else if (size >= 16) { // 16
			return "ACR";
		} else if (size >= 10) { // 10
			return "ADG";
		} else if (size >= 6) { // 6
			return "ACO";
		}
		return "ACU";
	}

	/**
	 * Draws the medium, large and massive layouts in that order, then the equipment, then one hull
	 * per size step from 5 to 40.
	 */
	private void createCombatShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// 0m3v 5hull
		List<Emplacement> shuttleMountingProportions = getSmallMountingProportions();
		// 0m4v 10hull
		List<Emplacement> destroyerMountingProportions = getMediumMountingProportions(random);
		// 6m6v 16hull
		List<Emplacement> warshipMountingProportions = getLargeMountingProportions(random);
		// 10m10v 24hull
		List<Emplacement> dreadnoughtMountingProportions = getMassiveMountingProportions(random);

		// Six designation keys map onto four mounting lists. Every type that getMilitaryType can
		// return has an entry, so the map lookup below cannot miss.
		Map<String, MilitaryTypeTemplate> militaryTypeTemplates = new HashMap<String, MilitaryTypeTemplate>();
		militaryTypeTemplates.put("ACU", new MilitaryTypeTemplate(shuttleMountingProportions));
		militaryTypeTemplates.put("ACO", new MilitaryTypeTemplate(destroyerMountingProportions));
		militaryTypeTemplates.put("ADG", new MilitaryTypeTemplate(warshipMountingProportions));
		militaryTypeTemplates.put("ACR", new MilitaryTypeTemplate(warshipMountingProportions));
		militaryTypeTemplates.put("ABC", new MilitaryTypeTemplate(dreadnoughtMountingProportions));
		militaryTypeTemplates.put("ABB", new MilitaryTypeTemplate(dreadnoughtMountingProportions));

		// Drawn once for all combat hulls. Armour is 120 to 169, deflector field 80 to 129,
		// stabiliser and EPM shell 20 to 29 each, and EPM agency 10 to 14.
		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, 120 + random.nextInt(50));
		equipment.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
		equipment.put(EquipmentType.DeflectorStabliser, 20 + random.nextInt(10));
		equipment.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
		equipment.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));

		int designId = 0;
		// Sizes run from 5 up to 40. From 5 the step is 1 or 2, since the whole square root of 5
		// is 2. From 16 the step is 1 to 4.
		for (int size = 5; size <= 40;) {
			String type = getMilitaryType(size);
			MilitaryTypeTemplate militaryTypeTemplate = militaryTypeTemplates.get(type);
			// Only ADG and larger get a jump drive
			MobileHullDesign m = createCombat(designId++, type, size, random, engineMassPerGravity, engineHandling, (size < 10 ? 0.0 : engineHandling), equipment, militaryTypeTemplate.mountingProportions, manufacturers);
			addShipDesign(m);
			combatDesigns.add(m);
			// +1 to +ROOT(size)
			size += 1 + random.nextInt((int) Math.pow(size, 0.5));
		}
	}

	private MobileHullDesign createCombat(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, double jumpDriveHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		// Engine values, equipment and the mounting list come in from the caller. Only size, type,
		// class name and jump handling differ between hulls of one designation.
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 2, 2, 0, 0, null, equipment, jumpDriveHandling, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Military);
	}

	private void createCargoShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// Cargo hulls start at size 5 or 6. Each step is 4 to 3 plus half the current size, so
		// from 6 the step is 4 to 6.
		int baseTypeSize = 5 + random.nextInt(2);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, 10 + random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 50 + random.nextInt(25));
		equipment.put(EquipmentType.DeflectorStabliser, 5 + random.nextInt(3));

		List<Emplacement> mountingProportions = getTransportMountingProportions();

		int designId = 0;
		// For example, the sizes can run 6, 10, 17, 28 and then stop, because the next step from
		// 28 exceeds 40.
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createCargo(designId++, "LGR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			cargoDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createPassengerShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// Passenger, extraction and manufacturing hulls start at a size from 5 to 8, a wider range
		// than cargo.
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 10 + random.nextInt(5));
		equipment.put(EquipmentType.DeflectorStabliser, 1 + random.nextInt(4));

		List<Emplacement> mountingProportions = getTransportMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createPassenger(designId++, "TKR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			passengerDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createExtractionShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
		equipment.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));

		List<Emplacement> mountingProportions = getExtractionMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createExtraction(designId++, "MNR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			extractionDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private void createManufacturingShips(double engineMassPerGravity, double engineHandling, Random random, List<ShipManufacturer> manufacturers) {
		// Manufacturing hulls follow the same size walk. createManufacturing then chooses their
		// cargo capacity by size.
		int baseTypeSize = 5 + random.nextInt(4);

		Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipment.put(EquipmentType.Armour, random.nextInt(5));
		equipment.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
		equipment.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));

		List<Emplacement> mountingProportions = getIndustryMountingProportions();

		int designId = 0;
		for (int typeSize = baseTypeSize; typeSize <= 40;) {
			MobileHullDesign m = createManufacturing(designId++, "BLR", typeSize, random, engineMassPerGravity, engineHandling, equipment, mountingProportions, manufacturers);
			addShipDesign(m);
			manufacturingDesigns.add(m);
			// +4 to +3+size/2
			typeSize += 4 + random.nextInt(typeSize / 2);
		}
	}

	private MobileHullDesign createCargo(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 1000 * 1, 2, 0, 0, null, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Cargo);
	}

	private MobileHullDesign createPassenger(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 10 * 1, 8 * 10, 1 * 10, 0, null, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Habitat);
	}

	private MobileHullDesign createExtraction(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, 0, 75 * 1, 2, 0, 500 * 1, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Extraction);
	}

	private MobileHullDesign createManufacturing(int designId, String type, int typeSize, Random random, double engineMassPerGravity, double engineHandling, Map<EquipmentType, Integer> equipment, List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		// Sizes above 20 get 10000, sizes 16 to 20 get 5000, and smaller hulls get 1600. A size-16
		// hull, for example, gets 5000.
		int cargoCapacity = 0;
		if(typeSize > 20) {
			cargoCapacity = 2000*5;
		} else if(typeSize > 15) {
			cargoCapacity = 1000*5;
		} else {
			cargoCapacity = 320*5;
		}
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, designId++), type, OutcastNameFactory.getShipTypeClass(faction, type, typeSize, random, manufacturers), typeSize, engineMassPerGravity, engineHandling, 0, cargoCapacity, 50 * 8, 2, 0, 500 * 1, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE, equipment, 0, mountingProportions, OutcastGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}

	private FleetDesign createSeedFleetDesign() {
		// The result is the template that seed(Volume, ...) uses for every station group it
		// creates. It holds four each of the two smallest extraction hulls, two each of the
		// smallest cargo and passenger hulls, the two smallest manufacturing hulls, and two of
		// every ACU, ACO and ADG hull.
		List<FleetDesignMember> members = new LinkedList<FleetDesignMember>();

		// Extraction
		for (int k = 0; k < 4; k++) {
			members.add(new FleetDesignMember(extractionDesigns.get(0)));
		}
		for (int k = 0; k < 4; k++) {
			members.add(new FleetDesignMember(extractionDesigns.get(1)));
		}

		// Transport
		for (int k = 0; k < 2; k++) {
			members.add(new FleetDesignMember(cargoDesigns.get(0)));
			members.add(new FleetDesignMember(passengerDesigns.get(0)));
		}

		// Manufacturing
		members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
		members.add(new FleetDesignMember(manufacturingDesigns.get(1)));

		// Military
		for (MobileHullDesign mobileHullDesign : combatDesigns) {
			// These types come from getMilitaryType, so every combat hull below size 16 enters
			// twice.
			if (mobileHullDesign.getType().equals("ACU") || mobileHullDesign.getType().equals("ACO") || mobileHullDesign.getType().equals("ADG")) {
				members.add(new FleetDesignMember(mobileHullDesign));
				members.add(new FleetDesignMember(mobileHullDesign));
			}
		}

		return new FleetDesign(Designation.General, members);
	}

    /**
     * Self-rescheduling legislation task. init schedules its first run at the time in AI integer
     * 149, or at a freshly drawn time.
     */
    private final class NewLegislationTick implements Runnable
    {
        public NewLegislationTick()
        {}

        @Override
        public void run()
        {
            // The next time is stored in AI integer 149 before any work is done. Even if
            // addPendingLegislation throws, a later init finds a valid time and the finally block
            // still reschedules.
            long prevTick = context.getClock().getTimeInMillans();
            long nextTick = prevTick + getLegislativeTickDurationMillans();

            faction.putAIIntegerValue(149, nextTick);

            try
            {
                addPendingLegislation(prevTick);
            }
            finally
            {
                // Rescheduled in finally, so an exception in the work does not end the cycle.
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }

    /**
     * Self-rescheduling demand task. Here the next time is computed after considerDemand finishes,
     * so the interval counts from the end of the work.
     */
    private final class FactionDemandTick implements Runnable
    {
        public FactionDemandTick()
        {}

        @Override
        public void run()
        {
            try
            {
                considerDemand();
            }
            finally
            {
                // The interval is 2^35 millans plus up to half as much again, from
                // getDemandTickDurationMillans.
                long millans = context.getClock().getTimeInMillans();
                long nextTick = millans + getDemandTickDurationMillans();

                // Saved so that init reuses this time instead of drawing a new one.
                faction.putAIIntegerValue(121, nextTick);
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }

    @Override
    public void init(DiasporaContext context)
    {
        super.init(context);

        // HUB_LIMITS is the only registered market. Nine merchandise types receive base prices
        // before updateMarkets runs, and getQuote later answers from this object.
        merchandisePrices.init(context);
        merchandisePrices.addMarket(HUB_LIMITS);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 21L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 14L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 13L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 75L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 27L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 11L);
        merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 53L);
        merchandisePrices.updateMarkets();

        faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), context.getRandomizer());

        // The daily ticker is rescheduled only when a time was saved. On a fresh faction AI
        // integer 123 is null, and the first dailyTick call stores and schedules it.
        Long dailyTickMillans = faction.getAIIntegerValue(123);

        if (dailyTickMillans != null)
            context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyTickMillans);

        // The treaty opinion, demand and new legislation tasks follow one pattern. Each reuses the
        // time saved in its faction AI integer (117, 121 and 149), or draws and saves a new one,
        // and then schedules a fresh task object.
        Long factionOpinionMillans = faction.getAIIntegerValue(117);

        if (factionOpinionMillans == null) {
            factionOpinionMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
            faction.putAIIntegerValue(117, factionOpinionMillans);
        }

        context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(), factionOpinionMillans);

        Long factionDemandAtMillans = faction.getAIIntegerValue(121);

        if (factionDemandAtMillans == null) {
            factionDemandAtMillans = context.getClock().getTimeInMillans() + getDemandTickDurationMillans();
            faction.putAIIntegerValue(121, factionDemandAtMillans);
        }

        context.getTaskManager().scheduleAbsolute(new FactionDemandTick(), factionDemandAtMillans);

        // Check pending legislation at its earliest deadline.
        if (faction.getPendingLegislationCount() > 0) {
            // -1 means no deadline has been seen yet, and the first pending item always replaces
            // it. The wake time is recomputed from the deadlines on every init, rather than read
            // from a stored value.
            long scheduleAtMillans = -1;

            for (PendingLegislation l : faction.getPendingLegislation()) {
                if (scheduleAtMillans < 0 || l.getDeadlineMillans() < scheduleAtMillans)
                    scheduleAtMillans = l.getDeadlineMillans();
            }

            context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(), scheduleAtMillans);
        }
        else {
            // With nothing pending, the check simply wakes after
            // getPendingLegislationTickTimeMillans.
            context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),
                context.getClock().getTimeInMillans() + getPendingLegislationTickTimeMillans());
        }

        Long newLegislationAtMillans = faction.getAIIntegerValue(149);

        if (newLegislationAtMillans == null) {
            newLegislationAtMillans = context.getClock().getTimeInMillans() + getLegislativeTickDurationMillans();
            faction.putAIIntegerValue(149, newLegislationAtMillans);
        }

        context.getTaskManager().scheduleAbsolute(new NewLegislationTick(), newLegislationAtMillans);

        // The traffic time is never stored, so each init draws a fresh one 2^25 millans plus up to
        // a quarter more ahead.
        long trafficAtMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
        context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), trafficAtMillans);

        // Of the settings callbacks, only outcastHostilityChanged acts, and it recomputes player
        // animosity.
        context.getSettingsManager().addSettingsListener(this);
    }

    @Override
    public void recover(RecoveryYellowPages readypoint)
    {
        super.recover(readypoint);

        // Animosity is recomputed from the current settings and government. Afterwards, a faction
        // with no hub or filament fleet left starts allOutAssault.
        updateAnimosity();

        // No fleets left: rebuild.
        if (hubFleets.size() == 0 && filamentFleets.size() == 0)
            allOutAssault();
    }

    protected void updatePlayerAnimosity()
    {
        Faction player = context.getFactionManager().getPlayerFaction();

        // The result is -10 only at outcast hostility 4 or more, with an aggressive government and
        // no alliance with the player. Every other case sets 0, so lowering the setting clears an
        // earlier penalty.
        if (context.getSettingsManager().getOutcastHostility() >= 4) {
            if (faction.getGovernment().isAggressive() && !faction.isAlliedWith(player))
                faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
            else
                faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
        }
        else
            faction.getRelationTo(player).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
    }

    protected void updateAnimosity()
    {
        updatePlayerAnimosity();

        for (Faction f : context.getFactionManager().getFactions()) {
            if (f == null || f.isPlayerFaction())
                continue;

            // Another faction gets 0 only once the neutral zone is dissolved and either this
            // government is not demanding or the other faction is Outcast. An Autocracy, for
            // example, keeps -10 towards Interior factions even after dissolution.
            if (isNeutralZoneDissolved() && (!isDemanding(faction.getGovernment()) || f.getGroup() == Group.Outcast)) {
                faction.getRelationTo(f).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
            }
            else
                faction.getRelationTo(f).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
        }
    }

    private boolean isSeedCandidate(SolarModel model)
    {
        // A system is a seed candidate if it has a free planet or satellite, an unsettled resource field,
        // or no settlement of ours at its primary.
        Set<OrbitalResourceField> available = new HashSet<OrbitalResourceField>();

        OrbitalResourceField field;
        field = model.getFilamentField();
        if (field != null)
            available.add(field);

        field = model.getInnerAsteroidField();
        if (field != null)
            available.add(field);

        field = model.getOuterAsteroidField();
        if (field != null)
            available.add(field);

        for (OrbitalResourceField ring : model.getPlanetaryRings())
            available.add(ring);

        // A free qualifying planet or satellite answers true at once, before fleets are checked. A
        // linked fleet from any faction makes the body count as taken.
        for (RockyPlanet planet : model.getRockyPlanets())
            if (OutcastGroupStaticData.isPlanetSeedCandidate(model, planet))
                if (planet.getLinkedFleet() == null)
                    return true;

        for (Satellite satellite : model.getSatellites())
            if (OutcastGroupStaticData.isSatelliteSeedCandidate(model, satellite))
                if (satellite.getLinkedFleet() == null)
                    return true;

        boolean hasPrimary = false;

        // Only this faction's non-mobile fleets count. Each removes its resource field from the
        // available set, and one orbiting or linked to the primary marks the primary as held.
        for (Fleet f : model.getFactionFleets(faction)) {
            if (!f.isMobile()) {
                field = f.getOrbitingResourceField();
                if (field != null)
                    available.remove(field);

                if (f.getOrbiting() == model.getPrimaryOrbitable() || f.getLinkedPlanet() == model.getPrimaryOrbitable())
                    hasPrimary = true;
            }
        }

        // A system where every field is settled and the primary is held is not a candidate. A
        // system with no settlement of ours is one, because hasPrimary stays false.
        if (available.size() > 0 || !hasPrimary)
            return true;

        return false;
    }

    private void dispatchSeed(Fleet seedFleet)
    {
        // Called from FleetSeedTick for a station fleet. It picks neighbouring seed targets, falls
        // back to a destination remembered in faction AI string 125, and sends a seed fleet to
        // each target. With no target, it may mark an adjacent Roamer for war.
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            SolarModel model = seedFleet.getSolarModel();
            // A fleet between systems has no model and dispatches nothing. FleetSeedTick still
            // reschedules it.
            if (model == null)
                return;

            Set<SystemNeighbour> targets = new HashSet<SystemNeighbour>();
            Set<Faction> adjacentRoamers = new HashSet<Faction>();

            for (SystemNeighbour neighbour : getNeighbouringSystems(model)) {
                SolarModel candidateModel = neighbour.neighbour;
                // Stay outside the neutral zone unless it has been dissolved.
                if (isNeutralZoneDissolved() || candidateModel.getProportionalDistanceFromCentre() > 1.0) {
                    // && binds tighter than ||, so the last clause means this faction is player
                    // hostile and the desired threat is non-zero. Any of the three clauses blocks
                    // seeding, but the system's occupants are still examined.
                    if (isNonPlayerOccupied(candidateModel) || (candidateModel.isPlayerOccupied() && !candidateModel.isRecentConquest(faction)) || faction.isPlayerHostile() && getDesiredThreat(candidateModel) != 0.0) {
                        for (Faction f : candidateModel.getOccupyingFactions()) {
                            if (f.isPlayerFaction()) {
                                if (context.getSettingsManager().getOutcastHostility() >= 3 && faction.getGovernment().isAggressive() && !faction.isAlliedWith(f)) {
                                    // There is a 5% chance per such system per seed tick, and each
                                    // hit moves BorderTension by -1.
                                    if (context.getRandomizer().nextInt(100) < 5) {
                                        faction.getRelationTo(f).incrementOpinionModifier(OpinionModifierTrigger.BorderTension, -1);
                                    }
                                }
                            }
                            else if (f.getGroup() == Group.Roamer)
                                adjacentRoamers.add(f);
                        }
                    }
                    else if (isSeedCandidate(candidateModel))
                        targets.add(neighbour);
                }
            }

            // The remembered destination is taken out of key 125 here. It is written back only if
            // a target again cannot get a fleet.
            String destinationUID = faction.removeAIStringValue(125);
            // The remembered destination is used only when no neighbour qualified. It skips the
            // neutral zone test and allows no recent-conquest exception for player systems.
            if (targets.size() == 0 && destinationUID != null) {
                SolarModel destinationModel = context.getGalacticModel().getSolarModelByUID(destinationUID);

                if (destinationModel != null)
                    if (isSeedCandidate(destinationModel))
                        if (!isNonPlayerOccupied(destinationModel) && !destinationModel.isPlayerOccupied())
                            if (!faction.isPlayerHostile() || getDesiredThreat(destinationModel) == 0.0)
                                targets.add(new SystemNeighbour(model, destinationModel));
            }

            if (targets.size() > 0) {
                // One dispatch per system, even if two neighbour entries share a model. TreeSet
                // requires SolarModel ordering.
                Set<SolarModel> dispatchedTo = new TreeSet<SolarModel>();
                for (SystemNeighbour neighbour : targets) {
                    if (dispatchedTo.contains(neighbour.neighbour))
                        continue;

                    Fleet idleSeedFleet = getNearestIdleSeedFleet(neighbour.neighbour);

                    // A fleet is split off the station only when no idle seed fleet is found.
                    // createSeedFleet returns null below 200000 shipyard capacity, or without
                    // enough cargo, habitat and manufacturing members.
                    if (idleSeedFleet == null)
                        idleSeedFleet = createSeedFleet(seedFleet);

                    if (idleSeedFleet != null) {

                        // Remember where the seed set out from
                        idleSeedFleet.putAIStringValue(109, idleSeedFleet.getSolarModel().getUID());

                        // A fleet already in the target seeds at once. Otherwise AI string 111
                        // records the target, and factionFleetArrivedImpl seeds on arrival for a
                        // role 15 fleet, such as those createSeedFleet makes.
                        if (neighbour.neighbour == idleSeedFleet.getSolarModel()) {
                            seed(idleSeedFleet, idleSeedFleet.getSolarModel());
                        }
                        else {
                            // This will be where it goes
                            idleSeedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
                            idleSeedFleet.sacrificeForJump();
                            idleSeedFleet.generalJump(neighbour.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                        }

                        dispatchedTo.add(neighbour.neighbour);

                        if (destinationUID != null)
                            if (destinationUID.equals(neighbour.neighbour.getUID()))
                                faction.removeAIStringValue(125);
                    }
                    else {
                        // When no fleet can be had, the target is remembered in key 125 for a
                        // later tick, unless isSeedTarget returns true for it.
                        if (isSeedTarget(neighbour.neighbour.getUID()))
                            continue;

                        faction.putAIStringValue(125, neighbour.neighbour.getUID());
                    }
                }
            }
            else if (getConflictStage() > 0 && adjacentRoamers.size() > 0) {
                if (faction.getGovernment().isAggressive()) {
                    Iterator<Faction> it = adjacentRoamers.iterator();
                    // Only the first Roamer the HashSet yields is considered, and the method
                    // returns if it is already hostile.
                    Faction roamer = it.next();
                    if (faction.isHostileTowards(roamer))
                        return;

                    if (context.getRandomizer().nextDouble() < 0.1)
                        if (faction.getThreat() + roamer.getHostileThreat() > roamer.getAlliedThreat() + faction.getHostileThreat()) {
                            faction.putAIStringValue(145, roamer.getUID());
                        }
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void resetScout(Fleet scout)
    {
        // Destroyed or jump-incapable scouts are left as they are. Others get a random orbit in
        // their current system.
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (scout.isDestroyed())
                return;

            if (!scout.isJumpCapable())
                return;

            orbitRandom(scout);
        }
        finally {
            lock.unlock();
        }
    }

    private void initiateDemand()
    {
        // The player's largest sovereign fleet by volume anchors the demand. The nearest system
        // this faction occupies, by parsec distance, then becomes the demand's system.
        Fleet sovereignFleet = null;
        SolarModel sovereignFleetModel = null;

        Faction player = context.getFactionManager().getPlayerFaction();

        // Fleets outside any system are ignored, and ties keep the first fleet found.
        for (Fleet fx : player.getFleets()) {
            SolarModel fxModel = fx.getSolarModel();
            if (fxModel == null)
                continue;

            if (fx.isSovereign()) {
                if (sovereignFleet == null || sovereignFleet.getVolume() < fx.getVolume()) {
                    sovereignFleet = fx;
                    sovereignFleetModel = fxModel;
                }
            }
        }

        // With no sovereign player fleet in a system, no demand is made and the round counter in
        // AI integer 106 does not advance.
        if (sovereignFleetModel == null)
            return;

        SolarModel nearestSystem = null;
        double distance = 0;

        // With no occupied system the method also returns before the counter is saved.
        for (SolarModel model : faction.getOccupiedSystemsSet()) {
            double parsecDistance = GalacticModel.getParsecDistance(sovereignFleetModel.getVolume(), model.getVolume());

            if (nearestSystem == null || parsecDistance < distance) {
                nearestSystem = model;
                distance = parsecDistance;
            }
        }

        if (nearestSystem == null)
            return;

        // The demand round starts at 1. It seeds the Random below and raises the K filament amount
        // until round 10.
        Long iterationCount = faction.getAIIntegerValue(106);
        if (iterationCount == null)
            iterationCount = 1L;
        else
            iterationCount++;

        long currentTime = context.getClock().getTimeInMillans();
        // The deadline is 2^35 millans from now, the same figure considerDemand uses as its
        // earliest start time.
        long deadline = currentTime + 34359738368L;

        isNeutralZoneDissolved();
        FreightType freightId;

        // Seed plus round makes the freight choice and random extras repeatable. Round 3 of a
        // given faction always draws the same sequence.
        Random r = new Random(faction.getSeed() + iterationCount);

        // K filaments are demanded unless the neutral zone is dissolved while filament fleets remain.
        boolean demandsKFilaments = !(isNeutralZoneDissolved() && filamentFleets.size() != 0);

        if (demandsKFilaments) {
            initiateDemandKFilaments(nearestSystem, iterationCount, currentTime, deadline, r);
        }

        // Holds the freight types the player's own systems hold, from resources and indigenous
        // life.
        Set<FreightType> availableRares = getAvailableRares(player);

        // && binds before ||. A second demand from the full table is made after round 7 when K
        // filaments are not demanded, and after round 21 in every case.
        if (!demandsKFilaments && iterationCount > 7 || iterationCount > 21) {
            // Twenty equal outcomes. Rare metals, superheavy metals, E filaments and gemstones
            // take 3 each, Q filaments 2, spices, fruit, psychoactives and ornamental minerals 1
            // each, and pets the 2 left through default.
            switch (r.nextInt(20)) {
            case 0:
            case 1:
            case 2:
                freightId = FreightType.REFINED_METALS_RARE;
                break;
            case 3:
            case 4:
            case 5:
                freightId = FreightType.REFINED_METALS_SUPERHEAVY;
                break;
            case 6:
            case 7:
                freightId = FreightType.REFINED_Q_FILAMENTS;
                break;
            case 8:
            case 9:
            case 10:
                freightId = FreightType.REFINED_E_FILAMENTS;
                break;
            case 11:
            case 12:
            case 13:
                freightId = FreightType.MERCHANDISE_GEMSTONES;
                break;
            case 14:
                freightId = FreightType.MERCHANDISE_SPICES;
                break;
            case 15:
                freightId = FreightType.MERCHANDISE_FRUIT;
                break;
            case 16:
                freightId = FreightType.MERCHANDISE_PSYCHOACTIVE;
                break;
            case 17:
                freightId = FreightType.MERCHANDISE_MINERALS_ORNAMENTAL;
                break;
            default:
                freightId = FreightType.MERCHANDISE_PETS;
                break;
            }

            if (freightId != null) {
                long demandVolume;

                // baseVolume divides the player's asset volume, so a smaller base means a larger
                // demand. A freight the player holds uses 100000, five times the demand of one it
                // does not.
                if (availableRares.contains(freightId))
                    demandVolume = 100000L;
                else
                    demandVolume = 500000L;

                // Halving the divisor when K filaments are not demanded doubles this demand.
                if (!demandsKFilaments)
                    demandVolume /= 2;

                initiateDemandRare(nearestSystem, freightId, currentTime, deadline, demandVolume, r);
            }
        }
        else if ((!demandsKFilaments || iterationCount > 7) && availableRares.size() > 0) {
            // Between the thresholds, one of the player's own rares is picked at random through
            // the seeded shuffle.
            List<FreightType> rarePool = new ArrayList<FreightType>(availableRares);
            Collections.shuffle(rarePool, r);

            long demandVolume = 200000L;
            // When K filaments are also demanded the divisor drops to 100000, which doubles this
            // demand.
            if (demandsKFilaments)
                demandVolume /= 2;

            initiateDemandRare(
                nearestSystem, rarePool.get(0),
                currentTime, deadline,
                demandVolume,
                r
                );
        }

        // Saved only when the round got past the early returns. Whether a demand was actually
        // added depends on the volume checks in the initiate methods.
        faction.putAIIntegerValue(106, iterationCount);

        nearestSystem.getVolume().setPlayerScanned(true);
    }

    private void initiateDemandRare(SolarModel demandModel, FreightType freightId, long currentTime, long deadline, long baseVolume, Random r)
    {
        // The demand is capped at half the available capacity for this freight, summed over all
        // hub fleets.
        double availableRares = 0;

        for (Fleet fx : hubFleets) {
            availableRares += fx.getFreightStore().getAvailableCapacity(freightId) / 2.0;
        }

        Faction player = context.getFactionManager().getPlayerFaction();

        // With multiplier 4.7, asset volume 2,000,000 and base 100,000 the result is 94. The
        // random extra adds up to half again, for 94 to 141.
        double minVolume = factionDemandMultiplier * (player.getAssetVolume() / baseVolume);
        minVolume += r.nextDouble() * minVolume * 0.5;

        minVolume = Math.min(minVolume, availableRares);

        // No hub space, or no player assets, means no demand is added.
        if (minVolume <= 0)
            return;

        BigDecimal demandVolume = BigDecimal.valueOf(minVolume);
        // Rounds to two significant digits. For 137.25, with precision 5 and scale 2, the new
        // scale is -1, giving 1.4E+2, which is 140. For 94.6 the scale becomes 0, giving 95.
        demandVolume = demandVolume.setScale(2 - demandVolume.precision() + demandVolume.scale(), RoundingMode.HALF_UP);
        // Any fraction left is dropped. 3.46 rounds to 3.5 and becomes 3.
        BigInteger demandBigVolume = demandVolume.toBigInteger();

        // The same rounded amount fills both amount arguments of the tribute model. The demand
        // runs from now until the deadline.
        player.addDemand(new FactionDemand(
            context,
            0,
            currentTime,
            deadline,
            faction,
            new TributeFactionDemandModel(freightId, demandBigVolume, demandBigVolume),
            null,
            demandModel
        ));
    }

    private void initiateDemandKFilaments(SolarModel demandModel, long iterationCount, long currentTime, long deadline, Random r)
    {
        double availableKFilaments = 0;

        for (Fleet fx : hubFleets) {
            availableKFilaments += fx.getFreightStore().getAvailableCapacity(FreightType.REFINED_K_FILAMENTS) / 2.0;
        }

        Faction player = context.getFactionManager().getPlayerFaction();

        // Ramps from 0.1 in round 1 to 1.0 from round 10 on.
        double iterationMultiplier = (Math.min(10.0, iterationCount) / 10.0);

        // With multiplier 2.0, assets 1,000,000 and round 5, the result is 2.0 × 500 × 0.5 = 500
        // before the random extra of up to half.
        double minVolume = factionDemandMultiplier * (player.getAssetVolume() / 2000.0) * iterationMultiplier;
        minVolume += r.nextDouble() * minVolume * 0.5;

        // Do our best with what we have.
        minVolume = Math.min(minVolume, availableKFilaments);

        if (minVolume <= 0)
            return;

        BigDecimal demandVolume = BigDecimal.valueOf(minVolume);
        demandVolume = demandVolume.setScale(2 - demandVolume.precision() + demandVolume.scale(), RoundingMode.HALF_UP);
        BigInteger maxVolumeBigVolume = demandVolume.toBigInteger();

        player.addDemand(new FactionDemand(
            context,
            0,
            currentTime,
            deadline,
            faction,
            new TributeFactionDemandModel(FreightType.REFINED_K_FILAMENTS, maxVolumeBigVolume, maxVolumeBigVolume),
            null,
            demandModel
        ));
    }

    private static boolean isDemanding(Government g)
    {
        // Only Autocracy and Dictatorship raise tribute. governmentUpdated withdraws open demands
        // when the government leaves this pair.
        switch (g) {
        case Autocracy:
        case Dictatorship:
            return true;
        default:
            return false;
        }
    }

    public void considerDemand()
    {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // No demand is made before the clock passes 2^35 millans.
            if (context.getClock().getTimeInMillans() < 34359738368L)
                return;

            if (!isDemanding(faction.getGovernment()))
                return;

            // Requires outcast hostility of at least 2. dispatchSeed's border tension needs 3, and
            // player animosity needs 4.
            if (context.getSettingsManager().getOutcastHostility() < 2)
                return;

            boolean inPlayerSystem = false;

            // A faction already hostile to the player makes no tribute demand.
            if (faction.isHostileTowardsPlayer())
                return;

            // At least one system in set 104 must have the player as primary sovereign.
            for (SolarModel discoveredModel : getDiscoveredPlayerSystems()) {
                Faction sov = discoveredModel.getPrimarySovereign();
                if (sov != null && sov.isPlayerFaction()) {
                    inPlayerSystem = true;
                    break;
                }
            }

            if (!inPlayerSystem)
                return;

            Faction player = context.getFactionManager().getPlayerFaction();

            FactionRelation relation = faction.getRelationTo(player);
            double hostile = player.getHostileThreat() + faction.getAlliedThreat();

            // The demand goes ahead while opinion is below 10 and the player's hostile threat plus
            // this faction's allied threat exceeds half the player's threat. For example, 30 + 25
            // > 100 / 2.
            if (relation.getOpinion() < 10 && hostile > player.getThreat() / 2.0) {
                initiateDemand();
            }
        }
        finally {
            lock.unlock();
        }
    }

	private final void scheduleShipyard(Fleet fleet) {
		// Reuses the time in AI integer 102 when one is present. Otherwise it draws 2^27 millans
		// plus up to a quarter more from now and stores it. FleetShipyardTick rewrites key 102
		// whenever it reschedules.
		Long aiIntegerValue = fleet.getAIIntegerValue(102);

		if (aiIntegerValue == null) {
			aiIntegerValue = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
			fleet.putAIIntegerValue(102, aiIntegerValue);
		}

		context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), aiIntegerValue);
	}

	@Override
	protected final void establishControlImpl(Fleet fleet) {
		// Destroyed fleets and fleets outside any system are skipped.
		if (!fleet.isDestroyed() &&
				fleet.getSolarModel() != null) {
			// A new serial per call. Seed, scout and shipyard ticks compare against the serial
			// they captured, so controlling a fleet again retires its older ticks of those kinds.
			fleet.setControlSN(++controlSN);

			// AI value 100 selects the role the fleet plays
			Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (aiIntegerValue != null) {
				switch (aiIntegerValue.intValue()) {
				case 7: {
					// Role 7 keeps its home system in AI string 109, set to the current system on
					// first control.
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					// Indexed by home UID. checkScoutFleet consults this map, so a home with a
					// live scout does not spawn another.
					scoutFleetsBySolarModelUID.put(aiStringValue, fleet);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					// The scout tick times itself with AI integer 105. Roles 10 and 13 also keep
					// their own tick times under key 105.
					context.getTaskManager().scheduleAbsolute(new FleetScoutTick(fleet), aiIntegerValue2);
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					checkOffence(fleet.getSolarModel());
					break;
				}
				case 8:
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					checkOffence(fleet.getSolarModel());
					break;
				// Roles 1, 2 and 19 are the planet, belt and mine stations made by seed(). They
				// build, seed and claim the system, use OTHER_LIMITS and get no freight tick.
				case 1:
				case 2:
				case 19: {
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					fleet.getFreightStore().setLimits(OTHER_LIMITS);
					break;
				}
				// Hub roles 16 and 18 do the same, and also get a freight tick timed by AI integer
				// 116 and use HUB_LIMITS.
				case 16:
				case 18: {
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(116);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
						fleet.putAIIntegerValue(116, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetFreightTick(fleet), aiIntegerValue2);
					fleet.getFreightStore().setLimits(HUB_LIMITS);
					break;
				}
				case 12: {
					// Filament outposts are tracked here. When both this set and hubFleets are
					// empty, recover and factionFleetRemoved start allOutAssault.
					filamentFleets.add(fleet);
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					fleet.getFreightStore().setLimits(OTHER_LIMITS);
					break;
				}
				case 3: {
					// Roles 3, 10 and 5 register by the home UID in key 109 as guard, interdiction
					// and tackle fleets, and their system is then checked.
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerGuardFleet(aiStringValue, fleet);
					checkSystemGuard(fleet.getSolarModel());
					break;
				}
				case 10: {
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerInterdictionFleet(aiStringValue, fleet);
					checkSystemInterdiction(fleet.getSolarModel());
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetInterdictionTick(fleet), aiIntegerValue2);
					break;
				}
				case 5: {
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerTackleFleet(aiStringValue, fleet);
					checkSystemTackle(fleet.getSolarModel());
					break;
				}
				case 13: {
					// Transport fleets join interSystemTransportFleets.
					// checkInterSystemTransportFleet compares the size of that set with the number
					// of occupied systems.
					interSystemTransportFleets.add(fleet);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetTransportTick(fleet), aiIntegerValue2);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	private final Fleet getScoutFleet(SolarModel solarModel) {
		// Destroyed scouts are purged lazily, when looked up here. A null result lets
		// checkScoutFleet build a new scout fleet.
		Fleet scoutFleet = scoutFleetsBySolarModelUID.get(solarModel.getUID());

		if (scoutFleet == null) {
			return null;
		}

		if (scoutFleet.isDestroyed()) {
			scoutFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}

		return scoutFleet;
	}

	protected long getLegislativeTickDurationMillans() {
		// Every duration below is a base plus a uniform random share. Here it is 2^29 plus up to a
		// quarter more.
		return (long)(536870912d + context.getRandomizer().nextDouble() * 134217728d);
	}

	private final long getLocalTrafficTickDurationMillans() {
		// 2^25 plus up to a quarter more.
		return (long)(33554432d + context.getRandomizer().nextDouble() * 8388608d);
	}

	private final long getShipyardTickDurationMillans() {
		// 2^27 plus up to a quarter more.
		return (long)(134217728d + context.getRandomizer().nextDouble() * 33554432d);
	}

	private final long getScoutTickDurationMillans() {
		// 1.5 × 2^28 plus up to half as much again.
		return (long)(402653184d + context.getRandomizer().nextDouble() * 201326592d);
	}

	private final long getSeedTickDurationMillans() {
		// 2^31 plus up to half again.
		return (long)(2147483648d + context.getRandomizer().nextDouble() * 1073741824d);
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		// 2^32 plus up to a quarter more.
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 1073741824d);
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		// 2^32 plus up to half again.
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 2147483648d);
	}

	private final long getDemandTickDurationMillans() {
		// 2^35 plus up to half again.
		return (long)(34359738368d + context.getRandomizer().nextDouble() * 17179869184d);
	}

	private final long getFreightTickDurationMillans() {
		// 2^26 plus up to a quarter more.
		return (long)(67108864d + context.getRandomizer().nextDouble() * 16777216d);
	}

	private final long getTreatyOpinionTickDurationMillans() {
		// 2^32 plus up to half again.
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 2147483648d);
	}

	@Override
	public void yearlyTick() {
		double threat = faction.getThreat();
		List<Double> aiDoubleList = faction.getAIDoubleList(122);
		// The newest threat goes in at index 0, so the list runs from newest to oldest and the
		// removal drops the oldest.
		aiDoubleList.add(0, threat);

		// keeps the threat history of the last eight years
		if (aiDoubleList.size() > 8) {
			aiDoubleList.remove(aiDoubleList.size() - 1);
		}

		// The edited list is stored back under key 122 after the change.
		faction.putAIDoubleList(122, aiDoubleList);
	}

	@Override
	public void dailyTick(double timeStepDays) {
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			super.dailyTick(timeStepDays);
			// DAILY_TICK runs within 2^24 / 256 = 65536 millans of now. The time is stored in AI
			// integer 123 so that init can reschedule it.
			long dailyTickMillans = context.getClock().getTimeInMillans() + (long)(context.getRandomizer().nextDouble() * 16777216d / 256);
			faction.putAIIntegerValue(123, dailyTickMillans);
			context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyTickMillans);
		} finally {
			lock.unlock();
		}
	}

	private void checkHubComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		// A hub station is added only to a fleet with a base object, more than 10000 freight
		// capacity, and no member of the hub designation.
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_HUB_TEMPLATE.getDesignation());

			if (count == 0) {
				SolarModel solarModel = fleet.getSolarModel();

				if (solarModel == null) {
					return;
				}

				// getRandomModules gives base to twice base. AI support 40, for example, gives
				// 2000 to 4000 desired modules.
				addHubFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(50L * solarModel.getAISupport(), context.getRandomizer()));
			}
		}
	}

	private void checkBeltBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		// Same pattern as the hub check, keyed on the orbital station designation, with 500 to
		// 1000 modules per point of field extraction.
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation());
			OrbitalResourceField orbitalResourceField = fleet.getOrbitingResourceField();

			if (count == 0 &&
					orbitalResourceField != null) {
				addHiveFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(500L * orbitalResourceField.getAIExtraction(), context.getRandomizer()));
			}
		}
	}

	private void checkFilamentBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation());
			OrbitalResourceField orbitalResourceField = fleet.getOrbitingResourceField();

			if (count == 0 &&
					orbitalResourceField != null) {
				// Filament outposts get 200 to 400 modules per point of extraction.
				addHiveFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(200L * orbitalResourceField.getAIExtraction(), context.getRandomizer()));
			}
		}
	}

	private void checkPlanetaryBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		Planet planet = fleet.getLinkedPlanet();

		if (fleet.getFreightStore().getCapacity() > 10000 &&
				planet != null) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());

			// Habitats are topped up to min(scale, 6) and extraction stations to min(7 × scale,
			// 21), one per pass, so a whole shortfall is filled in one call. At scale 2 that means
			// 2 habitats and 14 extraction stations.
			while (count < Math.min(controlSN, 6)) {
				addBaseHabitatFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(20L * planet.getAISupport(), context.getRandomizer()));
				++count;
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());

			// One manufacturing station is always kept.
			if (count < 1) {
				addBaseManufacturingFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(200L * planet.getAIExtraction(), context.getRandomizer()));
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());

			while (count < Math.min(7 * controlSN, 21)) {
				addBaseExtractionFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(10L * planet.getAIExtraction(), context.getRandomizer()));
				++count;
			}
		}
	}

	private void checkPlanetaryMineComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		Planet planet = fleet.getLinkedPlanet();

		if (fleet.getFreightStore().getCapacity() > 10000 &&
				planet != null) {
			// A mine has no habitats. Its manufacturing station is sized at 50 to 100 modules per
			// point of extraction.
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());

			if (count < 1) {
				addBaseManufacturingFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(50L * planet.getAIExtraction(), context.getRandomizer()));
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());

			// Scale 1 allows 7 extraction stations, and scale 2 or more allows 14.
			while (count < Math.min(7 * controlSN, 14)) {
				addBaseExtractionFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(5L * planet.getAIExtraction(), context.getRandomizer()));
				++count;
			}
		}
	}

	private boolean checkExistingBuild(Fleet fleet, int controlSN, DefaultFleetComposition composition, AtomicLong m) {
		// A thirtieth of total shipyard capacity is passed to tryBuildMember.
		long capacity = composition.getTotalShipyardCapacity() / 30;

		// AI value 113 holds the UID of a design whose build is still pending
		String targetDesignUID = fleet.getAIStringValue(113);

		// AI string 113 holds a design whose build failed on an earlier tick. A true result means
		// the build is still pending, and it stops FleetShipyardTick's chain.
		if (targetDesignUID != null) {
			try {
				MobileHullDesign specification = faction.getShipDesign(targetDesignUID);

				// The pending UID is dropped when the design is gone, too large for the shipyard,
				// or built at last. In each of those cases the later checks run.
				if (specification == null ||
						composition.getMaxShipyardCapacity() < specification.getVolume() ||
						tryBuildMember(fleet, specification, m, capacity)) {
					fleet.removeAIStringValue(113);
					return false;
				} else {
					return true;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				fleet.removeAIStringValue(113);
				return false;
			}
		}

		return false;
	}

	private boolean checkBasicBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		// The budget is the system's AI support less the fleet's mobile maintenance. For example,
		// support 100 and maintenance 70 leave 30, so a design costing 12 fits twice.
		long capacity = composition.getTotalShipyardCapacity() / 30;
		long mass = fleet.getSolarModel().getAISupport();

		if (fleet.getMobileMaintenanceSCU() > mass) {
			return false;
		}

		double remainingMaintenance = mass - fleet.getMobileMaintenanceSCU();

		for (MobileHullDesign design : combatDesigns) {
			if (design.getType().equals("ACU") ||
					design.getType().equals("ACO") ||
					design.getType().equals("ADG") ||
					design.getType().equals("ACR")) {
				double designMaintenance = design.getMaintenanceSCU();

				// At most two per class, for the four smallest combat types only.
				if (composition.getMemberClassCount(design.getTypeClass()) < 2 &&
						composition.getMaxShipyardCapacity() >= design.getVolume() &&
						remainingMaintenance >= designMaintenance) {
					if (tryBuildMember(fleet, design, m, capacity)) {
						remainingMaintenance -= designMaintenance;
						continue;
					} else {
						// A failed build returns true and halts the tick. Successful builds return
						// false, so later checks in the same tick still run.
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean checkStandardBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		long capacity = composition.getTotalShipyardCapacity() / 30;
		long mass = fleet.getSolarModel().getAISupport();

		if (fleet.getMobileMaintenanceSCU() > mass) {
			return false;
		}

		double remainingMaintenance = mass - fleet.getMobileMaintenanceSCU();

		for (MobileHullDesign design : combatDesigns) {
			double designMaintenance = design.getMaintenanceSCU();

			// Same as the basic check, but every combat type qualifies.
			if (composition.getMemberClassCount(design.getTypeClass()) < 2 &&
					composition.getMaxShipyardCapacity() >= design.getVolume() &&
					remainingMaintenance >= designMaintenance) {
				if (tryBuildMember(fleet, design, m, capacity)) {
					remainingMaintenance -= designMaintenance;
					continue;
				} else {
					return true;
				}
			}
		}

		return false;
	}

	private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		// This check alone uses its maintenance argument as the budget. The caller passes a share
		// of AI support.
		if (fleet.getMobileMaintenanceSCU() > maintenance) {
			return false;
		}

		long capacity = composition.getTotalShipyardCapacity() / 30;
		int count = 0;

		// Because combatDesigns is sorted by volume, the designs that fit the shipyard are exactly
		// the first count entries. A random index below count therefore never picks one that is
		// too large.
		for (MobileHullDesign design : combatDesigns) {
			if (design.getVolume() <= composition.getMaxShipyardCapacity()) {
				++count;
			}
		}

		if (count > 0) {
			int iteration = 0;
			double remainingMaintenance = maintenance - fleet.getMobileMaintenanceSCU();

			while (remainingMaintenance > 0 &&
					iteration < 10) {
				++iteration;

				// Up to ten random picks. Each class is limited to 20 and each type to 60.
				int designIndex = context.getRandomizer().nextInt(count);
				MobileHullDesign design = combatDesigns.get(designIndex);
				int typeClassMemberCount = composition.getMemberClassCount(design.getTypeClass());
				int typeMemberCount = composition.getMemberTypeCount(design.getType());
				double designMaintenance = design.getMaintenanceSCU();

				if (typeClassMemberCount < 20 &&
						typeMemberCount < 60 &&
						remainingMaintenance >= designMaintenance) {
					if (tryBuildMember(fleet, design, m, capacity)) {
						remainingMaintenance -= designMaintenance;
					} else { 
						// The design is remembered in key 113 so that checkExistingBuild retries
						// it next tick.
						fleet.putAIStringValue(113, design.getUID());
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean buildRandom(Fleet fleet, List<MobileHullDesign> availableDesigns, DefaultFleetComposition composition, AtomicLong m) {
		// Picks one random design that fits the shipyard.
		LinkedList<MobileHullDesign> designs = new LinkedList<MobileHullDesign>();

		for (MobileHullDesign design : availableDesigns) {
			if (design.getVolume() <= composition.getMaxShipyardCapacity()) {
				designs.add(design);
			}
		}

		if (designs.size() > 0) {
			Collections.shuffle(designs);
			MobileHullDesign design = designs.removeFirst();

			// True here means a build succeeded, so the method returns false and the caller's
			// chain continues. The same holds when nothing fits.
			if (tryBuildMember(fleet, design, m, composition.getShipyardMaxModules())) {
				return false;
			} else { 
				// A failed build is left pending in key 113, and true stops the chain.
				fleet.putAIStringValue(113, design.getUID());
				return true;
			}
		}

		return false;
	}

	private boolean checkGeneralAncillaryFleet(Fleet fleet, int controlSN, DefaultFleetComposition composition, AtomicLong m) {
		// Targets grow with scale: cargo to min(scale, 10), passenger to min(scale, 8), and
		// manufacturing and extraction to min(scale, 4). Each type below its target gets one
		// attempt, in this order.
		if (composition.getMemberTypeCount("LGR") < Math.min(controlSN, 10) &&
				buildRandom(fleet, cargoDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("TKR") < Math.min(controlSN, 8) &&
				buildRandom(fleet, passengerDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("BLR") < Math.min(controlSN, 4) &&
				buildRandom(fleet, manufacturingDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("MNR") < Math.min(controlSN, 4) &&
				buildRandom(fleet, extractionDesigns, composition, m)) {
			return true;
		}

		return false;
	}

	private boolean checkInterSystemTransportFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong aiSupport) {
		// A transport fleet is split off only while there are fewer transport fleets than occupied
		// systems.
		if(interSystemTransportFleets.size() < getOccupiedSystems().size()){
			return createInterSystemTransportFleet(fleet, number, composition);
		}
		return false;
	}

	private boolean createInterSystemTransportFleet(Fleet fleet, int number, DefaultFleetComposition composition) {
		// Requires shipyard capacity of at least 500000.
		if(composition.getMaxShipyardCapacity() < 500_000){
			return false;
		}
		// n is 1 to 4. From the shuffled members, up to n mobile ACR hulls and up to n cargo hulls
		// are taken.
		int freighters = 1 + context.getRandomizer().nextInt(4);
		int trs = freighters;
		List<FleetMember> candidates = new LinkedList<>();
		List<FleetMember> constituents = new LinkedList<>(fleet.getConstituents());
		Collections.shuffle(constituents);
		for (FleetMember fleetMember : constituents) {
			if(fleetMember.isMobile()){
				if(fleetMember.getType().equals("ACR") && freighters > 0){
					candidates.add(fleetMember);
					freighters--;
				}
				if(fleetMember.getDesignation() == Designation.Cargo && trs > 0){
					candidates.add(fleetMember);
					trs--;
				}
			}
		}
		// The fleet forms only if all n cargo hulls were found, whatever the ACR count.
		if(candidates.size() > 0 && trs == 0){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			// Role 13 and Cargo designation. establishControlImpl starts a transport tick and
			// tracking for role 13.
			newFleet.putAIIntegerValue(100, 13);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Cargo);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong aiSupport) {
		// Creates the guard fleet when none is registered for this system, and otherwise tops the
		// existing one up.
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet guardFleet = getGuardFleet(fleet.getSolarModel());
			if (guardFleet == null) {
				return createGuardFleet(fleet, composition, solarModel.getAISupport());
			} else {
				return checkGuardFleet(fleet, composition, guardFleet, solarModel.getAISupport(), aiSupport);
			}
		}
		return false;
	}

	private boolean createGuardFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		// A guard fleet needs shipyard capacity of at least 100000.
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		// The whole AI support is the first budget. The new fleet gets role 3 through the sequence
		// argument.
		return createDefenceFleet(fleet, composition, aiSupport, 3, getRandomDefenceFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean createAttackFleet(Fleet fleet, DefaultFleetComposition composition, long budget, int	sequence, String name) {
		// Walks combat designs smallest first, asking for one of each while budget remains.
		// tryObtainMultiple's return value is subtracted from the budget.
		List<FleetMember> candidates = new LinkedList<>();
		long remaining = budget;
		for (MobileHullDesign designObject : combatDesigns) {
			MobileHullDesign design = designObject;
			if(remaining > 0){
				remaining -= tryObtainMultiple(design, 1, candidates, new DefaultFleetComposition(), fleet);
			}
		}
		if(candidates.size() > 0) {
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name);
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			newFleet.putAIIntegerValue(100, sequence);
			newFleet.spawnFrom(fleet);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkAttackFleet(Fleet fleet, DefaultFleetComposition composition, Fleet attackFleet, long maxSCU, int sequence) {
		// A fleet already at or over maxSCU gets no reinforcements.
		if(attackFleet.getMaintenanceSCU() > maxSCU){
			return false;
		} else {
			attackFleet.getFleetComposition(battleFleetComposition);
			List<FleetMember> candidates = new LinkedList<>();
			double delta = maxSCU - attackFleet.getMaintenanceSCU();
			if(delta > 0) {
				for (MobileHullDesign mobileHullDesign : combatDesigns) {
					if(delta <= 0) {
						break;
					}
					MobileHullDesign design = mobileHullDesign;
					// First, one of each class the target fleet lacks.
					if (battleFleetComposition.getMemberClassCount(design.getTypeClass()) < 1) {
						delta -= tryObtainMultiple(design, 1, candidates, battleFleetComposition, fleet);
					}
				}
			}
			if(delta > 0){
				// Then random station members fill the remaining delta, up to 20 per class
				// counting those already in the target. A class with 15 there, for example, can
				// send 5 more.
				List<FleetMember> members = composition.getMilitaryMobileMembers();
				Collections.shuffle(members);
				Map<String, Integer> map = new TreeMap<>();
				for (FleetMember member : members) {
					int limit = map.getOrDefault(member.getTypeClass(), 20);
					if (limit > battleFleetComposition.getMemberClassCount(member.getTypeClass())){
						map.put(member.getTypeClass(), limit - 1);
						candidates.add(member);
						delta -= member.getMaintenanceSCU();
						if(delta <= 0){
							break;
						}
					}
				}
			}
			if(candidates.size() > 0){
				// Reinforcements travel as a Transfer fleet with the given role, which rendezvous
				// with the target fleet and joins it.
				FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
				Fleet newFleet = new Fleet(descriptor);
				newFleet.init(context);
				for (FleetMember candidate : candidates) {
					candidate.getDockModel().removeAll();
					candidate.setFleet(newFleet);
				}
				newFleet.putAIIntegerValue(100, sequence);
				newFleet.spawnFrom(fleet);
				newFleet.setTask(new RendezvousTask(newFleet, context, DEFAULT_TASK_CALLBACK, attackFleet, Fleet.RANGE, new JoinRendezvousAction()));
				return true;
			}
			return false;
		}
	}

	private boolean createDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long budget, int	sequence, String name) {
		List<FleetMember> candidates = new LinkedList<>();
		long remaining = budget;
		for (MobileHullDesign designObject : combatDesigns) {
			MobileHullDesign design = designObject;
			if(remaining > 0){
				// Like createAttackFleet, but asks for two of each design.
				remaining -= tryObtainMultiple(design, 2, candidates, new DefaultFleetComposition(), fleet);
			}
		}
		if(candidates.size() > 0) {
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name);
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			newFleet.putAIIntegerValue(100, sequence);
			newFleet.spawnFrom(fleet);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkDefenceFleet(Fleet fleet, DefaultFleetComposition composition, Fleet defenceFleet, long maxSCU, int sequence) {
		if(defenceFleet.getMaintenanceSCU() > maxSCU){
			return false;
		} else {
			defenceFleet.getFleetComposition(battleFleetComposition);
			List<FleetMember> candidates = new LinkedList<>();
			double delta = maxSCU - defenceFleet.getMaintenanceSCU();
			if(delta < 0){
				return false;
			}
			for (MobileHullDesign mobileHullDesign : combatDesigns) {
				if(delta <= 0) {
					break;
				}
				MobileHullDesign design = mobileHullDesign;
				int typeCount = battleFleetComposition.getMemberClassCount(design.getTypeClass());
				// Fills each class up to two, then tops up from station members to 40 per class. A
				// class with 35 present, for example, can take 5.
				if (typeCount < 2) {
					delta -= tryObtainMultiple(design, 2 - typeCount, candidates, battleFleetComposition, fleet);
				}
			}
			if(delta > 0){
				List<FleetMember> members = composition.getMilitaryMobileMembers();
				Collections.shuffle(members);
				Map<String, Integer> map = new TreeMap<>();
				for (FleetMember member : members) {
					int limit = map.getOrDefault(member.getTypeClass(), 40);
					if (limit > battleFleetComposition.getMemberClassCount(member.getTypeClass())){
						map.put(member.getTypeClass(), limit - 1);
						candidates.add(member);
						delta -= member.getMaintenanceSCU();
						if(delta <= 0){
							break;
						}
					}
				}
			}
			if(candidates.size() > 0){
				FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
				Fleet newFleet = new Fleet(descriptor);
				newFleet.init(context);
				for (FleetMember candidate : candidates) {
					candidate.getDockModel().removeAll();
					candidate.setFleet(newFleet);
				}
				newFleet.putAIIntegerValue(100, sequence);
				newFleet.spawnFrom(fleet);
				newFleet.setTask(new RendezvousTask(newFleet, context, DEFAULT_TASK_CALLBACK, defenceFleet, Fleet.RANGE, new JoinRendezvousAction()));
				return true;
			}
			return false;
		}
	}

	private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, Fleet guardFleet, long aiSupport, AtomicLong aiAvailability) {
		// Guard top-ups use a sixth of AI support as the budget, and their transfer fleets carry
		// role 4.
		return checkDefenceFleet(fleet, composition, guardFleet, aiSupport / 6, 4);
	}

	private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong occupation) {
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet tackleFleet = getTackleFleet(fleet.getSolarModel());
			if (tackleFleet == null) {
				return createTackleFleet(fleet, composition, solarModel.getAISupport());
			}
			return checkTackleFleet(fleet, composition, tackleFleet, solarModel.getAISupport(), occupation);
		}
		return false;
	}

	private boolean createTackleFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		return createDefenceFleet(fleet, composition, aiSupport, 5, getRandomDefenceFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, Fleet tackleFleet, long aiSupport, AtomicLong aiAvailability) {
		// Tackle top-ups use a sixth of AI support as the budget, and their transfer fleets carry
		// role 6. New tackle fleets get role 5.
		return checkDefenceFleet(fleet, composition, tackleFleet, aiSupport / 6, 6);
	}

	private boolean checkScoutFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		// A scout fleet is built only when this home has no live scout.
		if(getScoutFleet(fleet.getSolarModel()) == null) {
			return createScoutFleet(fleet, composition);
		}
		return false;
	}

	private Fleet createSeedFleet(Fleet fleet) {
		fleet.getFleetComposition(seedFleetComposition);
		// Requires shipyard capacity of at least 200000.
		if(seedFleetComposition.getMaxShipyardCapacity() < 200_000L){
			return null;
		}
		// Quotas are 2 to 4 extraction, 1 or 2 cargo, 1 or 2 habitat, one manufacturing and 2 to 4
		// ACR members.
		int minerCount = 2 + context.getRandomizer().nextInt(3);
		int tr = 1 + context.getRandomizer().nextInt(2);
		int pgm = 1 + context.getRandomizer().nextInt(2);
		int zuc = 1;
		int acr = 2 + context.getRandomizer().nextInt(3);
		List<FleetMember> candidates = new LinkedList<>();
		List<FleetMember> fcmList = new LinkedList<>(fleet.getConstituents());
		Collections.shuffle(fcmList);
		for (FleetMember fmc : fcmList) {
			if(fmc.isMobile()){
				if(fmc.getType().equals("ACR") && acr > 0){
					candidates.add(fmc);
					acr--;
				}
				if(fmc.getDesignation() == Designation.Cargo && tr > 0){
					candidates.add(fmc);
					tr--;
				}
				if(fmc.getDesignation() == Designation.Habitat && pgm > 0){
					candidates.add(fmc);
					pgm--;
				}
				if(fmc.getDesignation() == Designation.Extraction && minerCount > 0){
					candidates.add(fmc);
					minerCount--;
				}
				if(fmc.getDesignation() == Designation.Manufacturing && zuc > 0){
					candidates.add(fmc);
					zuc--;
				}
			}
		}
		// Only the cargo, habitat and manufacturing quotas must be met in full. Extraction and ACR
		// may fall short.
		if(zuc == 0 && tr == 0 && pgm == 0){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);

			}
			// Role 15 is the seed role that factionFleetArrivedImpl acts on.
			newFleet.putAIIntegerValue(100, 15);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Habitat);
			orbitPrimary(newFleet);
			return newFleet;
		}
		return null;
	}

	private boolean createScoutFleet(Fleet fleet, DefaultFleetComposition composition) {
		// Requires shipyard capacity of at least 100000.
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		List<FleetMember> candidates = new LinkedList<>();
		List<FleetMember> fcmList = fleet.getConstituents();
		List<FleetMember> tmpList = new LinkedList<>();
		for (FleetMember fmc : fcmList) {
			if(fmc.getType().equals("ACU") || fmc.getType().equals("ACO") || fmc.getType().equals("ADG")){
				tmpList.add(fmc);
			}
		}
		Collections.shuffle(tmpList);
		// Takes 3 to 5 random ACU, ACO or ADG members and needs at least three.
		int count = 3 + context.getRandomizer().nextInt(3);
		for (int i = 0; i < count && tmpList.size() > 0; i++){
			candidates.add(tmpList.remove(0));
		}
		if(candidates.size() >= 3){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomScoutFleetName(fleet.getSolarModel(), context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			newFleet.putAIIntegerValue(100, 7);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Military);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkBeltBasePrimaryFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		// Belt stations build miners up to min(scale, 24).
		if(composition.getMemberTypeCount("MNR") < Math.min(number, 24)){
			if(buildRandom(fleet, extractionDesigns, composition, occupation)){
				return true;
			}
		}
		return false;
	}

	private boolean checkFilamentBasePrimaryFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		// Filament outposts build miners up to min(scale, 6).
		if(composition.getMemberTypeCount("MNR") < Math.min(number, 6)){
			if(buildRandom(fleet, extractionDesigns, composition, occupation)){
				return true;
			}
		}
		return false;
	}

	private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong occupation) {
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet interdictionFleet = getInterdictionFleet(solarModel);
			if (interdictionFleet == null) {
				return createInterdictionFleet(fleet, composition, solarModel.getAISupport());
			}
			return checkInterdictionFleet(fleet, composition, interdictionFleet, solarModel.getAISupport(), occupation);
		}
		return false;
	}

	private boolean createInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		// An interdiction fleet needs shipyard capacity of at least 500000 and starts with role
		// 10.
		if(composition.getMaxShipyardCapacity() < 500_000L){
			return false;
		}
		return createAttackFleet(fleet, composition, aiSupport, 10, getRandomInterdictionFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, Fleet interdictionFleet, long aiSupport, AtomicLong occupation) {
		// Top-ups use half the AI support as the budget, and their transfer fleets carry role 11.
		return checkAttackFleet(fleet, composition, interdictionFleet, aiSupport / 2, 11);
	}

	@Override
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask recoverableTask) {
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
		// Stops listening to a system once no fleet of this faction remains there.
		if(solarModel.getFactionFleets(faction).size() == 0){
			solarModel.removeSolarModelListener(aiSolarModelListener);
		}
	}

	@Override
	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {
		// The handling runs later, through the task manager, under the controller lock.
		context.getTaskManager().execute(new Runnable() {
			@Override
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

		// Each arrival first refreshes the system's entry in set 104.
		checkForPlayer(solarModel);
		// AI value 100 holds the fleet's command type
		Long intValue = fleet.getAIIntegerValue(100);
		String initialLocation = fleet.getAIStringValue(109);
		String finalLocation = fleet.getAIStringValue(111);
		if(intValue != null) {
			switch (intValue.intValue()) {
				case 7:
					// A scout that reaches its key 111 target clears the key and takes a random
					// orbit. Intermediate stops keep the key.
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())){
						fleet.removeAIStringValue(111);
						orbitRandom(fleet);
					}
					solarModel.addSolarModelListener(aiSolarModelListener);
					checkOffence(solarModel);
					break;
				case 8:
					solarModel.addSolarModelListener(aiSolarModelListener);
					// An assault fleet that reaches its target clears key 111.
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						// Back at its home in key 109 it orbits the primary. Anywhere else it
						// begins the assault.
						if (Objects.equals(initialLocation, solarModel.getUID())) {
							orbitPrimary(fleet);
							checkOffence(solarModel);
						} else {
							beginAssault(fleet, solarModel);
						}
					} else {
						checkOffence(solarModel);
					}
					break;
				case 13:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						// A transport at its target delivers through an export rendezvous, or
						// orbits the primary when no transport target exists.
						Fleet taskFleet = getTransportTarget(solarModel);
						if (taskFleet != null) {
							fleet.rendezvous(taskFleet, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
						} else {
							orbitPrimary(fleet);
						}
					}
					break;
				case 15:
					// Seed fleets at their target seed through seed(), which checks occupancy.
					// Role 20 uses aggressiveSeed.
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						seed(fleet, solarModel);
					}
					break;
				case 20:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						aggressiveSeed(fleet, solarModel);
					}
					break;
			}
		}
	}

	private void aggressiveSeed(Fleet fleet, SolarModel solarModel) {
		// Another non-player occupant sends the fleet home to key 109. Otherwise it seeds
		// directly, without seed()'s player checks.
		if(isNonPlayerOccupied(solarModel)){
			String initialLocation = fleet.getAIStringValue(109);
			if(initialLocation != null) {
				SolarModel initialModel = context.getGalacticModel().getSolarModelByUID(initialLocation);
				if(initialModel != null){
					fleet.generalJump(initialModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
				}
			}
		} else {
			seedImpl(fleet, solarModel);
		}
	}

    private void seed(final Fleet fleet, final SolarModel originalSolarModel) {
        // Seeding goes ahead where no other non-player faction is present and the player is absent
        // or this is a recent conquest.
        if (!isNonPlayerOccupied(originalSolarModel)
                && (!originalSolarModel.isPlayerOccupied() || originalSolarModel.isRecentConquest(faction))) {
            seedImpl(fleet, originalSolarModel);
        } else {
            // jump back to the system the fleet was seeded for
            final String originalSolarModelUID = fleet.getAIStringValue(109);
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
        if (field != null) {
            // A field already in the seeded set is passed over. Key 120 records the object being
            // built.
            if (!set.contains(field.getUID())) {
                fleet.putAIStringValue(120, field.getUID());
                fleet.buildOrbital(field, null);
                return true;
            }
        }
        return false;
    }

    private void seedImpl(final Fleet fleet, final SolarModel originalSolarModel) {
        // Key 109 is set to this system, so later returns come back here.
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

        // Each call builds on one target and returns. The order is belts, then the primary, then
        // rocky planets, then satellites.
        if (primaryOrbitable != null && !seededObjects.contains(primaryOrbitable.getUID())) {
            fleet.putAIStringValue(120, primaryOrbitable.getUID());
            fleet.buildOrbital(primaryOrbitable);
            return;
        }

        for (final RockyPlanet rockyPlanet : originalSolarModel.getRockyPlanets()) {
            // Seed candidates and mine candidates both get a base built on industrial minerals.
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
                if (satellite.getLinkedFleet() == null && !seededObjects.contains(satellite.getUID())) {
                    fleet.putAIStringValue(120, satellite.getUID());
                    fleet.buildBase(satellite, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
        }

        // With every target taken, the fleet simply orbits the primary.
        orbitPrimary(fleet);
    }

    private void allOutAssault() {
        final AssaultTargets assaultTargets = getAssaultTargets();

        // Fleets are snapshotted before any are destroyed or retasked.
        final List<Fleet> allFleets = new LinkedList<Fleet>(faction.getFleets());

        // With no target at all, every fleet is destroyed.
        if (assaultTargets.size() <= 0) {
            for (final Fleet fleet : allFleets) {
                if (!fleet.isDestroyed()) {
                    fleet.destroy();
                }
            }
        } else {
            // Otherwise every live fleet is retasked in an asynchronous task.
            context.getAsyncExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    final SolarModel destinationSolarModel;
                    // Only the first target of the highest non-empty tier is used, so every fleet
                    // heads to one system.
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
                                activeAI.dispose();
                            }
                            // Role 8 together with key 111 means factionFleetArrivedImpl begins
                            // the assault on arrival.
                            fleet.putAIIntegerValue(100, 8L);

                            fleet.setName(getRandomAssaultFleetName(fleet.getSolarModel(), context.getRandomizer()));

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
                switch ((int)value.longValue()) {
                // Losing a station of role 1, 16 or 18 triggers the armistice check.
                case 1:
                case 16:
                case 18:
                    checkPlayerArmistice();
                    break;
                case 7:
                    // mark the fleet's target system for attack if the player is still there
                    final String originalSolarModelUID = fleet.getAIStringValue(111);
                    // A destroyed scout adds its target system to set 104 if player fleets are
                    // still there.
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
            // Surviving fleets are reset.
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
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Set 104 gains a system when player fleets are there outside deep space, and loses it
            // when a check finds none.
            if (solarModel.hasPlayerFleets()) {
                faction.getRelationTo(context.getFactionManager().getPlayerFaction()).setSeen(true);
                // In deep space the relation is marked seen, but nothing is recorded.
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
        // Inside this method, faction names the parameter, not the controller's field.
        final Long value = fleet.getAIIntegerValue(100);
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

        // Losing the last hub or filament fleet sends what remains on an all-out assault.
        if (hubFleets.size() == 0 && filamentFleets.size() == 0) {
            allOutAssault();
        }
    }

    @Override
    public Set<MobileHullDesign> getShipDesigns() {
        // Returns the controller's own set that addShipDesign fills.
        return shipDesigns;
    }

    @Override
    public SkillModel createSkillModel() {
        return OutcastGroupStaticData.createSkillModel();
    }

    private static final long getRandomModules(final long baseModules, final Random random) {
        // Uniform between base and twice base. 2500000, for example, gives 2500000 to 5000000.
        return (long)(baseModules + random.nextDouble() * baseModules);
    }

    @Override
    public void seed(final Volume volume, final DiasporaContext context, final Faction faction) {
        // Builds a starting colony in one system. Every group comes from seedFleetDesign, so it
        // carries that design's ships, and gets a role in AI integer 100.
        final SolarModel solarModel = volume.getSolarModel();

        final String sn = nameFactory.getSystemName(faction, solarModel);
        final Random randomizer = context.getRandomizer();

        final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();

        // A rocky primary is handled by the planet loop instead, which adds the hub to that
        // planet's group with role 18.
        if (primaryOrbitable != null && !(primaryOrbitable instanceof RockyPlanet)) {
            final String fleetName = nameFactory.getHubName(faction, solarModel);
            final Fleet fleet = seedFleetDesign.create(fleetName, faction, nameFactory, context);
            solarModel.addSolarObject(fleet);
            fleet.putAIIntegerValue(100, 16L);
            final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
            fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(primaryOrbitable, 0L, orbitalPeriod, orbitalRadius, 0.0));
            // Hub modules are 2.5 to 5 million.
            addHubFleetMember(context, fleet, getRandomModules(2500000L, randomizer));
            fleet.setDesignation(Designation.General);
        }

        for (final RockyPlanet rockyPlanet : solarModel.getRockyPlanets()) {
            if (OutcastGroupStaticData.isPlanetSeedCandidate(solarModel, rockyPlanet)) {
                final String fleetName;
                // The group on the primary takes the bare system name, while other planets add
                // their ordinal as a numeral.
                if (rockyPlanet == primaryOrbitable) {
                    fleetName = sn;
                } else {
                    fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal()));
                }

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                // Habitat modules are 200000 to 400000. Seven extraction stations follow, three at
                // 10000, three at 5000 and one at 1000, each up to double.
                addBaseHabitatFleetMember(context, group, getRandomModules(200000L, randomizer));
                // Manufacturing modules are 50 to 100 per point of the planet's AI support.
                addBaseManufacturingFleetMember(context, group, getRandomModules(50L * rockyPlanet.getAISupport(), randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(10000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(5000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));

                // A rocky primary also hosts the hub, and role 18 marks the group as hub plus
                // base.
                if (rockyPlanet == primaryOrbitable) {
                    addHubFleetMember(context, group, getRandomModules(2500000L, randomizer));
                    group.putAIIntegerValue(100, 18L);
                } else {
                    group.putAIIntegerValue(100, 1L);
                }

                // The group and the planet are linked both ways.
                group.setLinkedPlanet(rockyPlanet);
                rockyPlanet.setLinkedFleet(group);

                group.setDesignation(Designation.General);
            }
            else if (OutcastGroupStaticData.isPlanetMineCandidate(rockyPlanet)) {
                // Mines always carry the ordinal, even on the primary.
                final String fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal()));

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                // A mine's extraction stations are a tenth of a base's.
                addBaseManufacturingFleetMember(context, group, getRandomModules(50L * rockyPlanet.getAISupport(), randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(1000L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(500L, randomizer));
                addBaseExtractionFleetMember(context, group, getRandomModules(100L, randomizer));

                // Role 19 is the mine role checked by checkPlanetaryMineComposition.
                group.putAIIntegerValue(100, 19L);

                group.setLinkedPlanet(rockyPlanet);
                rockyPlanet.setLinkedFleet(group);

                group.setDesignation(Designation.Extraction);
            }
        }

        for (final Satellite satellite : solarModel.getSatellites()) {
            if (OutcastGroupStaticData.isSatelliteSeedCandidate(solarModel, satellite)) {
                final String fleetName;
                // Rogue systems name a satellite by its own ordinal as a numeral. Elsewhere the
                // parent's numeral is followed by a letter.
                if (solarModel.getVolume() instanceof RogueSystem) {
                    fleetName = String.format("%s %s", sn, NameUtil.toRomanNumerals(satellite.getOrdinal()));
                } else {
                    // Satellite ordinal 1 gives a, and ordinal 2 gives b.
                    final char suffix = (char)('a' + (satellite.getOrdinal() - 1));
                    fleetName = String.format("%s %s%c", sn, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), suffix);
                }

                final Fleet group = seedFleetDesign.create(fleetName, faction, nameFactory, context);
                solarModel.addSolarObject(group);

                group.putAIIntegerValue(100, 1L);

                addBaseHabitatFleetMember(context, group, getRandomModules(50000L, randomizer));
                // Satellite manufacturing modules are 500 to 1000 per point of AI support.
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

        // Resource fields get outposts: role 12 for the filament field, and role 2 for asteroid
        // fields and rings.
        resourceField = solarModel.getFilamentField();
        if (resourceField != null) {
            final String streamName = nameFactory.getStationName(faction, solarModel, sn + " Outpost");
            final Fleet group = seedFleetDesign.create(streamName, faction, nameFactory, context);
            solarModel.addSolarObject(group);
            group.putAIIntegerValue(100, 12L);
            final OrbitalConfiguration orbitalConfiguration = resourceField.getOrbitalConfiguration();
            final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
            final double majorSemiAxis = orbitalConfiguration.getOrbitalRadius();
            group.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(resourceField, 0L, orbitalPeriod, 0.0, majorSemiAxis, orbitalConfiguration.getOrbitalSpeed()));
            group.setDesignation(Designation.Extraction);
            // Filament outposts get 200 to 400 modules per point of extraction.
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
            // Asteroid outposts get 500 to 1000 modules per point of extraction.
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

        // Each planetary ring gets its own outpost.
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

    public LightweightBaseFleetMember addHubFleetMember(final DiasporaContext context, final Fleet fleet, final long cost) {
        // Callers that pass cost 1 set desired modules on the returned member afterwards. seed()
        // passes the module figure here directly.
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(),
                cost, OutcastGroupStaticData.STATION_HUB_TEMPLATE, createSkillModel());
        fleetMember.init(context);
        fleetMember.setFleet(fleet);
        // Each add method here calls init, setFleet and recover, in that order.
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

	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		// Chooses the station from what the fleet is attached to, in order: a resource field, then
		// a linked planet, then an orbit of the primary. Each branch sets name, role and
		// designation and calls establishControl before adding the member.
		OrbitalResourceField field = fleet.getOrbitingResourceField();
		if(field != null) {
			SolarModel model = field.getSolarModel();
			String systemName = nameFactory.getSystemName(faction, model);
			// A filament field gives role 12, and any other belt gives role 2.
			switch(field.getBeltType()) {
			case Filament:
				fleet.setName(nameFactory.getStationName(faction, model, systemName + " Outpost"));
				fleet.putAIIntegerValue(100, 12l);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember1 = addHiveFleetMember(context, fleet, 1);
				baseMember1.setDesiredModules(200l*field.getAIExtraction());
				return baseMember1;
			default:
				fleet.setName(nameFactory.getStationName(faction, model, systemName + " Outpost"));
				fleet.putAIIntegerValue(100, 2l);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember2 = addHiveFleetMember(context, fleet, 1);
				baseMember2.setDesiredModules(500l*field.getAIExtraction());
				return baseMember2;
			}
		}
		Planet linkedPlanet = fleet.getLinkedPlanet();
		if(linkedPlanet != null) {
			String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
			SolarModel model = linkedPlanet.getSolarModel();
			Orbitable primaryOrbitable = model.getPrimaryOrbitable();
			if(linkedPlanet instanceof RockyPlanet) {
				RockyPlanet planet = (RockyPlanet)linkedPlanet;
				// A rocky primary becomes a hub, role 18.
				if(planet == primaryOrbitable) {
					//Hub.
					fleet.putAIIntegerValue(100, 18l);
					fleet.setName(systemName);
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addHubFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(getRandomModules(2500000l, context.getRandomizer()));
					return baseMember;
				} else {
					// A seed candidate planet becomes habitat role 1, and a mine candidate becomes
					// role 19. A rocky planet that is neither falls through to the orbit test.
					if(OutcastGroupStaticData.isPlanetSeedCandidate(model, planet)) {
						//Habitat.
						fleet.putAIIntegerValue(100, 1l);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
						baseMember.setDesiredModules(200000l);
						return baseMember;
					} else if(OutcastGroupStaticData.isPlanetMineCandidate(planet)) {
						//Mine.
						fleet.putAIIntegerValue(100, 19l);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						LightweightBaseFleetMember baseMember = addBaseManufacturingFleetMember(context, fleet, 1);
						baseMember.setDesiredModules(getRandomModules(50l*linkedPlanet.getAIExtraction(), context.getRandomizer()));
						return baseMember;
					}
				}
			} else if(linkedPlanet instanceof Satellite) {
				// A satellite always becomes a habitat, role 1.
				Satellite satellite = (Satellite)linkedPlanet;
				//Habitat.
				fleet.putAIIntegerValue(100, 1l);
				fleet.setDesignation(Designation.General);
				char satelliteIdentifier = (char)('a'+(satellite.getOrdinal()-1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteIdentifier));
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(200000l);
				return baseMember;
			}
		}
		Orbitable orbiting = fleet.getOrbiting();
		// A fleet orbiting the primary becomes hub role 16.
		if(orbiting != null) {
			SolarModel model = orbiting.getSolarModel();
			if(orbiting == model.getPrimaryOrbitable()) {
				//Hub around the primary.
				fleet.putAIIntegerValue(100, 16l);
				fleet.setName(nameFactory.getHubName(faction, model));
				fleet.setDesignation(Designation.General);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addHubFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(getRandomModules(2500000l, context.getRandomizer()));
				return baseMember;
			}
		}
		// Null when the fleet matches none of the cases.
		return null;
	}

	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
		// Unlike addOrbitalFleetMember, every rocky planet that is not a seed candidate becomes a
		// mine, the primary included. Habitats ask for 25000 modules.
		Planet linkedPlanet = fleet.getLinkedPlanet();
		if(linkedPlanet!=null) {
			SolarModel model = linkedPlanet.getSolarModel();
			Orbitable primaryOrbitable = model.getPrimaryOrbitable();
			String systemName = nameFactory.getSystemName(faction, model);
			if(linkedPlanet instanceof RockyPlanet) {
				RockyPlanet planet = (RockyPlanet)linkedPlanet;
				if(OutcastGroupStaticData.isPlanetSeedCandidate(linkedPlanet.getSolarModel(), planet)) {
					//Habitat.
					fleet.putAIIntegerValue(100, 1l);
					if(planet == primaryOrbitable) {
						fleet.setName(systemName);
					} else {
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					}
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(25000l);
					return baseMember;
				} else {
					//Mine.
					fleet.putAIIntegerValue(100, 19l);
					// A mine on the primary takes the bare system name.
					if(planet == primaryOrbitable) {
						fleet.setName(systemName);
					} else {
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					}
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addBaseManufacturingFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(getRandomModules(50l*linkedPlanet.getAIExtraction(), context.getRandomizer()));
					return baseMember;
				}
			} else if(linkedPlanet instanceof Satellite) {
				Satellite satellite = (Satellite)linkedPlanet;
				//Habitat.
				fleet.putAIIntegerValue(100, 1l);
				fleet.setDesignation(Designation.General);
				// Satellite naming follows the same rule as in seed().
				if(model.getVolume() instanceof RogueSystem) {
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(satellite.getOrdinal())));
				} else {
					char satelliteIdentifier = (char)('a'+(satellite.getOrdinal()-1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteIdentifier));
				}
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(25000l);
				return baseMember;
			}
		}
		return null;
	}

	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		// engageability fills the same constructor slot that cost fills in addHubFleetMember.
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String reference) {
		return OutcastGroupStaticData.getBaseTemplate(reference);
	}

	@Override
	public MountingList getBaseMountingList(FleetMember baseMember) {
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			// The member's hardpoint limits bound the list.
			long volumeCap = baseMember.getHardpointVolumeLimit();
			int countCap = baseMember.getHardpointCountLimit();
			MountingList mountingList = new MountingList();
			Designation des = baseMember.getDesignation();
			// Extraction and manufacturing stations get half the volume limit.
			switch(des) {
			case Extraction:
			case Manufacturing:
				volumeCap /= 2;
				break;
			default:
				break;
			}

			//Keep adding mounting pairs with growing size; after a failure restart at the smallest size, until retries run out.
			int size = 50;
			// Five failures end the loop, because retries runs from 4 down past 0.
			int retries = 4;
			while(true) {
				// Because of &&, AntiMatter is tried only when NovaEmission fits. A NovaEmission
				// added without its AntiMatter partner stays in the list.
				if(tryAddMounting(mountingList, EmplacementType.NovaEmission, size, 4, volumeCap, countCap) && tryAddMounting(mountingList,
						EmplacementType.AntiMatter, size, 4, volumeCap, countCap)) {
					// Sizes double 50, 100, ..., 51200 and then cap at 100000, after which they
					// restart at 50.
					if(size >= 100000) {
						size = 50;
					} else {
						size = Math.min(100000, size*2);
					}
					continue;
				}
				// A failed pair costs a retry and restarts at size 50.
				retries--;
				if(retries < 0) {
					break;
				}
				size = 50;
			}

			return mountingList;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {
		return passiveRouteConstraint;
	}

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	public String getRandomFleetNumber(Random random) {
		// getRandomFleetReportingNumber gives 1 to 999.
		int num = getRandomFleetReportingNumber(random);
		return NameUtil.getOrdinal(num);
	}

	public int getRandomFleetReportingNumber(Random random) {
		return 1+random.nextInt(999);
	}

	public String getRandomInterdictionFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Interceptors";
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel targetModel){
		return getRandomAssaultFleetName(targetModel, context.getRandomizer());
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel model){
		return getRandomDefenceFleetName(model, context.getRandomizer());
	}

	public String getRandomAssaultFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Berserkers";
	}

	public String getRandomDefenceFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Guards";
	}

	public String getRandomScoutFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Seekers";
	}

	public String getRandomGeneralFleetName(Random random) {
		// Gives AG, a capital letter and three zero-padded digits, for example AGK007.
		return String.format("AG%c%03d", getRandomFleetRouteIdentifier(random), getRandomFleetReportingNumber(random));
	}

	public static char getRandomFleetRouteIdentifier(Random random) {
		// 'Z' - 'A' + 1 is 26, so any capital letter A to Z.
		return (char)((byte)('A')+random.nextInt('Z'-'A'+1));
	}

	@Override
	protected int getCulturalExchangeTreatyPrerequisite(){
		return 10;
	}

	@Override
	public BigInteger getRestitutionDrams(FactionRelation relation){
		// Reads the Tribute modifier that DAILY_TICK lowers and the MiningViolation modifier.
		int tributePressure = relation.getOpinionModifier(OpinionModifierTrigger.Tribute);
		int miningPressure = relation.getOpinionModifier(OpinionModifierTrigger.MiningViolation);
		// Null when neither modifier is negative.
		if(tributePressure >= 0 && miningPressure >= 0) {
			//No restitution required.
			return null;
		}
		// 20000000 per point, with the tribute part scaled by factionDemandMultiplier. Tribute -3,
		// mining -2 and multiplier 4.7 give 282000000 + 40000000 = 322000000.
		return BigInteger.valueOf((long)(20000000*-tributePressure*factionDemandMultiplier) + 20000000*-miningPressure);
	}

	@Override
	public void acceptRestitution(Faction requisitor){
		FactionRelation tradeFactionRel = faction.getRelationTo(requisitor);
		// Paying restitution resets both modifiers to zero.
		tradeFactionRel.setOpinionModifier(OpinionModifierTrigger.Tribute, 0);
		tradeFactionRel.setOpinionModifier(OpinionModifierTrigger.MiningViolation, 0);
	}

	@Override
	public void playerDemandAdded(FactionDemand demand){
		super.playerDemandAdded(demand);

		switch(demand.getType()) {
			case Tribute:
				// Only tribute demands are tracked, and DAILY_TICK's cast depends on that.
				tributeDemands.add(demand);
				TributeFactionDemandModel tributeModel = (TributeFactionDemandModel)demand.getModel();
				// The freight type is recorded so FleetFreightTick dumps it heavily.
				demandedFreight.add(tributeModel.getFreightType());
				break;
			default:
				break;
		}
	}

	@Override
	public void playerDemandRemoved(FactionDemand demand){
		super.playerDemandRemoved(demand);

		switch(demand.getType()) {
			case Tribute:
				TributeFactionDemandModel tributeModel = (TributeFactionDemandModel)demand.getModel();
				// A demand removed while unexpired and satisfied shrinks the Tribute modifier by
				// 1. Expired ones were already penalised in DAILY_TICK.
				if(!demand.isExpired() && tributeModel.isSatisfied()) {
					faction.getRelationTo(context.getFactionManager().getPlayerFaction())
						.shrinkOpinionModifier(OpinionModifierTrigger.Tribute, 1);
				}
				// Both the demand and its freight type leave the tracking sets.
				tributeDemands.remove(demand);
				demandedFreight.remove(tributeModel.getFreightType());
				break;
			default:
				break;
		}
	}

	@Override
	public void evacuateFleet(Fleet fleet){
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			// Destroyed or jump-incapable fleets stay put.
			if(fleet.isDestroyed()) {
				return;
			}
			if(!fleet.isJumpCapable()) {
				return;
			}
			//Proceed to evac target...
			String evacTargetUID = fleet.getAIStringValue(111);
			// First choice is the system in key 111, if it differs from the current one.
			if(evacTargetUID != null) {
				SolarModel evacTarget = context.getGalacticModel().getSolarModelByUID(evacTargetUID);
				if(evacTarget != null && fleet.getSolarModel() != evacTarget) {
					fleet.sacrificeForJump();
					fleet.generalJump(evacTarget, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}
			//Otherwise jump to a random adjacent system.
			ArrayList<SolarModel> adjSystems = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
			// While hostile to the player, adjacent systems in set 104 are dropped.
			Set<String> knownSet = faction.getAIStringSetValues(104);
			Iterator<SolarModel> itAdj = adjSystems.iterator();
			while(itAdj.hasNext()) {
				SolarModel adj = itAdj.next();
				if(faction.isHostileTowardsPlayer() && knownSet.contains(adj.getUID())) {
					//Avoid venturing into possibly patrolled systems!
					itAdj.remove();
				}
			}
			if(adjSystems.size() > 0) {
				SolarModel jumpTarget = adjSystems.get(context.getRandomizer().nextInt(adjSystems.size()));
				// Key 107 records the origin, and key 111 the destination.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, jumpTarget.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(jumpTarget, DEFAULT_TASK_CALLBACK);
			} else {
				//Fall back to the home system.
				SolarModel homeSystem = getHomeSystem(fleet);
				// Without a home in key 109 the fleet stays.
				if(homeSystem==null) {
					return;
				}
				// A fleet already at home waits there.
				if(fleet.getSolarModel() == homeSystem) {
					//If fleet is already in home system, wait it out.
					return;
				}
				fleet.putAIStringValue(111, homeSystem.getUID());
				fleet.sacrificeForJump();
				fleet.generalJump(homeSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
			}
		} finally {
			lock.unlock();
		}
	}

	private SolarModel getHomeSystem(Fleet fleet) {
		// Key 109 holds the home system UID, set on first control or by seeding.
		String uid = fleet.getAIStringValue(109);
		if(uid != null) {
			return context.getGalacticModel().getSolarModelByUID(uid);
		} else {
			return null;
		}
	}

	@Override
	public Fleet getPrimarySovereignFleet(SolarModel model){
		// Returns the first fleet here with role 2, 16 or 18. Roles 1, 12 and 19 never count.
		for(Fleet fleet : model.getFactionFleets(faction)) {
			Long key = fleet.getAIIntegerValue(100);
			if(key != null) {
				switch(key.intValue()) {
					case 2:
					case 16:
					case 18:
						return fleet;
					default:
						break;
				}
			}
		}
		return null;
	}

	@Override
	protected void beginHostilities(Faction hostileFaction){
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Collects the systems holding this faction's fleets while the lock is held.
			Set<SolarModel> systems = new HashSet<>();
			for(Fleet fleet : faction.getFleetsList()) {
				if(fleet.getSolarModel() != null) {
					systems.add(fleet.getSolarModel());
				}
			}

			// The four checks run later for each system, through the task manager.
			context.getTaskManager().execute(new Runnable(){
				@Override
				public void run() {
					for(SolarModel model : systems) {
						checkOffence(model);
						checkSystemGuard(model);
						checkSystemTackle(model);
						checkSystemInterdiction(model);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}

	private Set<FreightType>getAvailableRares(Faction faction) {
		// Maps resources and indigenous life across the given faction's occupied systems to
		// freight types. initiateDemand passes the player.
		Set<FreightType> rares = new HashSet<FreightType>();
		for(final SolarModel model: faction.getOccupiedSystemsSet()) {
			for(final ResourceType resource: model.getResourceTypes()) {
				// Other resource types are skipped by the continue in default.
				switch(resource) {
				case MERCHANDISE_GEMSTONES:
					rares.add(FreightType.MERCHANDISE_GEMSTONES);
					break;
				case MERCHANDISE_MINERALS_ORNAMENTAL:
					rares.add(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL);
					break;
				case E_FILAMENTS:
					rares.add(FreightType.REFINED_E_FILAMENTS);
					break;
				case Q_FILAMENTS:
					rares.add(FreightType.REFINED_Q_FILAMENTS);
					break;

				case METALS_RARE:
					rares.add(FreightType.REFINED_METALS_RARE);
					break;

				case METALS_SUPERHEAVY:
					rares.add(FreightType.REFINED_METALS_SUPERHEAVY);
					break;

				default:
					continue;
				}
			}
			
			// Each indigenous life type maps to one merchandise freight type.
			for(final IndigenousLife life: model.getIndigenousLife()) {
				switch(life) {
				case BEVERAGE:
					rares.add(FreightType.MERCHANDISE_BEVERAGE);
					break;
				case FRUIT:
					rares.add(FreightType.MERCHANDISE_FRUIT);
					break;
				case PETS:
					rares.add(FreightType.MERCHANDISE_PETS);
					break;
				case PSYCHOACTIVE:
					rares.add(FreightType.MERCHANDISE_PSYCHOACTIVE);
					break;
				case SPICE:
					rares.add(FreightType.MERCHANDISE_SPICES);
					break;
				case FLOWERS:
					rares.add(FreightType.MERCHANDISE_FLOWERS);
					break;
				case OILS:
					rares.add(FreightType.MERCHANDISE_ESSENTIAL_OILS);
					break;
				}
			}
		}
		return rares;
	}

	private void scheduleSeed(Fleet fleet) {
		// Reuses the time in key 112, or draws 2^31 plus up to half again from now and stores it.
		final Long nextTickTime = fleet.getAIIntegerValue(112);
		long nextTick;
		if(nextTickTime == null) {
			nextTick = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, nextTick);
		} else {
			nextTick = nextTickTime;
		}
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), nextTick);
	}

	@Override
	public boolean isFactionViable() {
		return faction.getNumberOccupiedSystems() > 0;
	}

	@Override
	protected void militaryJump(final Fleet fleet, final SolarModel target) {
		// The jump is asynchronous and keeps to passiveRouteConstraint.
		fleet.asyncGeneralJump(target, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	public void governmentUpdated(Faction faction, Government value) {
		// Inside this method, faction names the parameter, not the field.
		ReentrantLock mutex = getLock();
		
		mutex.lock();
		try {
			updateAnimosity();
			// A non-demanding government withdraws every open tribute demand and clears the
			// Tribute modifier.
			if(!isDemanding(value)) {
				Faction pf = context.getFactionManager().getPlayerFaction();
				if(tributeDemands.size() > 0) {
					// Iterates a copy, because playerDemandRemoved removes entries from
					// tributeDemands.
					for(FactionDemand d: new HashSet<FactionDemand>(tributeDemands)) {
						pf.removeDemand(d);
					}
				}
				FactionRelation relation = faction.getRelationTo(pf);
				relation.setOpinionModifier(OpinionModifierTrigger.Tribute, 0);
			}
			
			// Only an unallied faction makes peace, and only with unallied hostile majors.
			if(faction.getAlliance() == null) {
				for(Faction f: faction.getHostileMajorFactions()) {
					if(f.getAlliance() != null) {
						continue;
					}

					
					// Only Interior and Outcast majors are considered.
					switch(f.getGroup()) {
					case Interior:
					case Outcast:
						break;

					default:
						continue;
					}
					
					// Peace needs no antipathy in either direction between the two governments.
					if(!isAntipathy(value, f.getGovernment()) && !isAntipathy(f.getGovernment(), value)) {
						effectNPCPeace(faction, f);
					}
				}
			}
		} finally {
			mutex.unlock();
		}

	}

	@Override
	protected void preAssault() {
		super.preAssault();
		
		// A Roamer recorded by dispatchSeed in key 145 faces war with a 1 in 20 chance. The key is
		// cleared either way.
		String uid = faction.removeAIStringValue(145);
		if(uid != null && context.getRandomizer().nextInt(20) == 0) {
			Faction other = context.getFactionManager().getFactionByUID(uid);
			if(other != null) {
				declareWar(other);
			}
		}
	
		final int conflictStage = getConflictStage();
		// The backstab test runs only at peace with every major and at conflict stage above 0.
		if(faction.getHostileMajorFactions().size() == 0  && conflictStage > 0) {
			// Key 133 counts ticks down to the next test and floors at zero.
			long nextTestTick = faction.getAIIntegerValue(133, 0l);
			faction.putAIIntegerValue(133, Math.max(0l, nextTestTick - 1l));
			
			if(nextTestTick <= 0l) {
				List<FactionNeighbour> neighbours = faction.getFactionNeighbours();
				double threat = faction.getAlliedThreat();
				if(threat > 0.0) {

					Faction backstab = null;
					double deficit = 0.0;
					
					for(FactionNeighbour n: neighbours) {
						Faction political = n.getFaction();
						if(political.isPlayerFaction()) {
							// A player neighbour is judged only at hostility 4, with an aggressive
							// government and no alliance. Otherwise its rivalry is reset to 0.
							if(!faction.isAlliedWith(political) && 
									context.getSettingsManager().getOutcastHostility() >= 4 && faction.getGovernment().isAggressive()) {
								// From stage 3, rivalry is -40 times the player's threat over own
								// threat. A ratio of 0.5, for example, gives -20.
								if(conflictStage >= 3) {
									double selfThreat = faction.getThreat();
									if(selfThreat > 0.0) {
										double ratio = political.getThreat() / selfThreat;
										faction.getRelationTo(political).setOpinionModifier(OpinionModifierTrigger.Rivalry, (int)(ratio * -40.0));
									}
									// An opinion of -50 or below makes the player a backstab
									// candidate.
									if(faction.getRelationTo(political).getOpinion() <= -50) {
										selfThreat =  political.getAlliedThreat() - political.getAlliedHostileThreat();
										if(backstab == null || selfThreat < deficit) {
											backstab = political;
											deficit = selfThreat;
										}
									}
								}
							} else {
								faction.getRelationTo(political).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);
							}
							continue;
						}
						
						// Other neighbours qualify when unallied and the governments show
						// antipathy. The lowest allied minus allied hostile threat wins.
						if(!faction.isAlliedWith(political) && isAntipathy(faction.getGovernment(), political.getGovernment())) {
							double selfThreat = political.getAlliedThreat() - political.getAlliedHostileThreat();
							if(backstab == null || selfThreat < deficit) {
								backstab = political;
								deficit = selfThreat;
							}
						}
					}

					if(backstab != null) {
						long wearyness = faction.getAIIntegerValue(146, 0l);
						// Threat 100 and deficit 50 give (2 - 1.1) × 0.05 = 0.045, less 0.005 per
						// weariness point, so weariness 3 leaves 0.03. A deficit at or below zero
						// starts from the 0.1 cap.
						double prob = Math.min(0.1, deficit <= 0.0 ? 0.1 : (threat / deficit - 1.1) * 0.05) - wearyness * 0.005;
						if(prob > 0.0 && context.getRandomizer().nextDouble() <= prob) {
							declareWar(backstab);
							// A declared war sets the countdown to 4 to 8 ticks.
							faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(3) + context.getRandomizer().nextInt(3));
						}
					}
				}
			}
			
		}
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 600;
	}

	@Override
	protected Set<SolarModel> getDiscoveredPlayerSystems() {
		// UIDs that no longer resolve are dropped.
		Set<String> playerSystems = faction.getAIStringSetValues(104);
		Set<SolarModel> discovered = new TreeSet<SolarModel>();
		for(String uid: playerSystems) {
			SolarModel system = context.getGalacticModel().getSolarModelByUID(uid);
			if(system != null) {
				discovered.add(system);
			}
		}
		return discovered;
	}

	@Override
	public void resetAssault(Fleet fleet) {
		ReentrantLock mutex = getLock();
		mutex.lock();
		try {
			if(fleet != null) {
				SolarModel old = fleet.getSolarModel();
				super.resetAssault(fleet);
				// An unclaimed seed candidate left behind without a hub of role 16 or 18 gets one
				// founded by the assault fleet.
				if(old != null && old.getPrimarySovereign() == null && isSeedCandidate(old)) {
					Fleet seed = null;
					for(Fleet f: old.getFactionFleets(faction)) {
						final Long aiValue = f.getAIIntegerValue(100);
						if(aiValue == null) {
							continue;
						}
						switch(aiValue.intValue()) {
						case 16:
						case 18:
							seed = f;
							break;
							
						default:
						}
					}
					
					// Only when no hub was found there.
					if(seed == null) {
						assaultSeedPrimary(old, fleet);
					}
				}
			}
		} finally {
			mutex.unlock();
		}
	}

	private Fleet createAssaultSeedFleet(Fleet assault) {
		// Up to two mobile ACR members are taken, and one is enough.
		int count = 2;
		List<FleetMember> availableSeedComponents = new LinkedList<FleetMember>();
		
		List<FleetMember> constituents = new LinkedList<FleetMember>(assault.getConstituents());
		Collections.shuffle(constituents);
		
		for(FleetMember member: constituents) {
			if(!member.isMobile() || !member.getType().equals("ACR")) {
				continue;
			}
			
			if(count > 0) {
				availableSeedComponents.add(member);
				--count;
			}
		}
		
		if(availableSeedComponents.size() > 0) {
			FleetDescriptor fd = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet fleet = new Fleet(fd);
			fleet.init(context);
			
			for(FleetMember member: availableSeedComponents) {
				member.getDockModel().removeAll();
				member.setFleet(fleet);
			}
			
			// Role 15 and Habitat designation are replaced by assaultSeedPrimary.
			fleet.putAIIntegerValue(100, 15L);
			fleet.spawnFrom(assault);
			fleet.setDesignation(Designation.Habitat);
			orbitPrimary(fleet);
			return fleet;
		}
		
		return null;
	}

	private void assaultSeedPrimary(SolarModel target, Fleet assault) {
		// No primary means no hub.
		Orbitable primary = target.getPrimaryOrbitable();
		if(primary == null) {
			return;
		}
		
		Fleet newlyOwnedHub = createAssaultSeedFleet(assault);
		if(newlyOwnedHub == null) {
			return;
		}
		
		// A rocky primary gets role 18 and the system name. Any other primary gets role 16 and a
		// hub name.
		if(primary instanceof RockyPlanet) {
			String name = nameFactory.getSystemName(faction, target);
			
			newlyOwnedHub.putAIIntegerValue(100, 18L);

			newlyOwnedHub.setName(name);
		} else {
			newlyOwnedHub.putAIIntegerValue(100, 16L);
			newlyOwnedHub.setName(nameFactory.getHubName(faction, target));
		}
		// Key 120 records the primary being built on.
		newlyOwnedHub.putAIStringValue(120, primary.getUID());
		
		newlyOwnedHub.buildOrbital(primary);
		newlyOwnedHub.setDesignation(Designation.General);
		// Called last, so the hub's role-specific ticks start.
		establishControl(newlyOwnedHub);
	}

	@Override
	public boolean canProposeLegislation() {
		return true;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return 0;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return 0;
	}

	@Override
	protected double getDesiredDefenceFleetThreat() {
		return 0;
	}

	@Override
	protected void updateWarWeariness() {
		long weariness = faction.getAIIntegerValue(146, 0l);
		// At war with any major, weariness rises by 1 with a 50% chance per call.
		if(faction.getHostileMajorFactionCount() > 0) {
			if(context.getRandomizer().nextDouble() < 0.5) {
				faction.putAIIntegerValue(146, weariness + 1l);
			}
		} else if(weariness > 0l) {
			// At peace it falls by 2 per call while positive. preAssault takes 0.005 per point off
			// the backstab chance.
			faction.putAIIntegerValue(146, weariness - 2l);
		}
	}

	@Override
	protected EnumSet<Government> getCompatibleGovernments() {
		// Federation is removed from the base set.
		EnumSet<Government> compatible = super.getCompatibleGovernments();
		compatible.remove(Government.Federation);
		return compatible;
	}

	@Override
	public void playerBuildRateChanged(SettingsManager source, double oldValue, double newValue) {
	}

	@Override
	public void aiBuildRateChanged(SettingsManager source, double oldValue, double newValue) {
	}

	@Override
	public void storylineProgressionRateChanged(SettingsManager source, double oldValue, double newValue) {
		
	}

	@Override
	public void flagsChanged(SettingsManager source, int oldValue, int newValue) {
	}

	@Override
	public void interiorHostilityChanged(SettingsManager source, int oldValue, int newValue) {
	}

	@Override
	public void outcastHostilityChanged(SettingsManager source, int oldValue, int newValue) {
		// Only player animosity depends on this setting here.
		updatePlayerAnimosity();
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		// Inside proportional distance 1.0 there is no seeding until the neutral zone is
		// dissolved.
		if(!isNeutralZoneDissolved() && model.getProportionalDistanceFromCentre() < 1.0) {
			return false;
		}
		// Uses the same occupancy and threat tests that dispatchSeed applies to neighbours.
		return !isNonPlayerOccupied(model) && (!model.isPlayerOccupied() || model.isRecentConquest(faction)) && (!faction.isPlayerHostile() || getDesiredThreat(model) == 0.0);
	}

	private final class FleetSeedTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;
		
		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
			// Captured at creation. A later establishControl gives the fleet a new serial and this
			// tick stops.
			this.controlSN = fleet.getControlSN();
		}
		@Override
		public void run() {
			// stop once the fleet is gone or has been taken over by another controller
			if(fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
				return;
			}
			try {
				dispatchSeed(fleet);
			} finally {
				// Rescheduled even if dispatchSeed throws. Key 112 lets scheduleSeed reuse the
				// time on the next establishControl.
				long nextTick = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
				fleet.putAIIntegerValue(112, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}

	@Override
	public FactionMarketQuote getQuote(FreightType freight) {
		return merchandisePrices.getQuote(freight);
	}

	private final class FactionTreatyOpinionTick implements Runnable {
		public FactionTreatyOpinionTick() {
		}

		@Override
		public final void run() {
			try {
				Faction pf = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(pf);
				if(relation.isActiveTreaty(TreatyType.CulturalExchange)) {
					double population = faction.getPopulation();
					// Reads and zeroes the culture points in AI integer 144.
					long culturePoints = faction.getAndSetAIIntegerValue(144, 0l);
					if(population > 0.0 && culturePoints > 0l) {
						// Negative modifiers count as 0.
						int sensitivity = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// The expectation doubles per point. Population 1000 at sensitivity 3
						// expects 8000, so above 16000 the modifier may rise, to at most 20, and
						// below 8000 it may shrink, each with a 50% chance.
						double expectation = population * Math.pow(2.0, sensitivity);
						if(culturePoints > 2.0 * expectation) {
							if(sensitivity < 20 && context.getRandomizer().nextDouble() < 0.5) {
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, sensitivity + 1);
							}
						} else if(culturePoints < expectation) {
							if(context.getRandomizer().nextDouble() < 0.5) {
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					} else {
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				} else {
					// Without an active cultural exchange the modifier shrinks by 1 per tick.
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}
				
				Treaty looping = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if(looping != null) {
					// goodwill grows with the age of the pact, capped at the maximum modifier
					final int maxOpinionModifier = 10;
					final int periods = 16;
					// One point per 16 periods of 2^32 millans since the pact began, capped at 10.
					// An age of 40 × 2^32, for example, gives 2.
					int goodWill = (int)Math.min(maxOpinionModifier, (context.getClock().getTimeInMillans() - looping.getCreationTimeMillans()) / 4294967296L / periods);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, goodWill);
				}

				if(faction.isAlliedWith(pf)) {
					long allianceTime = Math.max(faction.getAIIntegerValue(138, 0l), faction.getAIIntegerValue(138, 0l));
					// One loyalty point per 8 periods of 2^32 millans since key 138, capped at 20.
					int loyalty = (int)Math.min(20, (context.getClock().getTimeInMillans() - allianceTime) / 4294967296L / 8);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, loyalty);
				}
			} finally {
				long nextTick = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				// Stored in key 117, which init reuses.
				faction.putAIIntegerValue(117, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);			
			}
		}
	}

	private final class CheckPendingLegislationTick implements Runnable {
		public CheckPendingLegislationTick() {
		}

		@Override
		public void run() {
			// now is read before the work, so the fallback interval counts from the start.
			final long now = context.getClock().getTimeInMillans();
			try {
				checkPendingLegislation(now);
			} finally {
				// Wakes at the earliest pending deadline.
				if(faction.getPendingLegislationCount() > 0) {
					// wake up at the earliest pending deadline
					long next = -1l;
					for(PendingLegislation pending: faction.getPendingLegislation()) {
						if(next < 0l || pending.getDeadlineMillans() < next) {
							next = pending.getDeadlineMillans();
						}
					}
					context.getTaskManager().scheduleAbsolute(this, next);
				} else {
					// With nothing pending it wakes after the fallback interval.
					context.getTaskManager().scheduleAbsolute(this, now + getPendingLegislationTickTimeMillans());
				}
			}
		}
	}

	private final class FleetScoutTick implements Runnable {

		private final Fleet fleet;
		private final int controlSN;

		public FleetScoutTick(final Fleet fleet) {

			this.fleet = fleet;
			// Captured so the tick stops once the fleet is controlled again.
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {

			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
				return;
			}

			try {
				// A scout still travelling to its key 111 target is left alone. finally still
				// reschedules it.
				if (fleet.getAIStringValue(111) != null
						&& fleet.hasActiveTravelTask()) {
					return;
				}

				// Key 108 is the trip deadline, 2^33 millans after the first outbound jump. Once
				// it has passed, the scout heads back to key 109.
				Long diagramTimeMillans = fleet.getAIIntegerValue(108);

				if (diagramTimeMillans != null
						&& context.getClock().getTimeInMillans() > diagramTimeMillans) {
					fleet.removeAIIntegerValue(108);
					String returnToSolarModelUid = fleet
							.getAIStringValue(109);

					if (returnToSolarModelUid != null) {
						SolarModel returnToSolarModel = context
								.getGalacticModel().getSolarModelByUID(
										returnToSolarModelUid);
						if (returnToSolarModel != null) {
							// Already home: 108 stays cleared, and the next trip starts a new
							// deadline.
							if (fleet.getSolarModel() == returnToSolarModel) {
								return;
							}

							fleet.putAIStringValue(111,
									returnToSolarModel.getUID());
							fleet.sacrificeForJump();
							fleet.generalJump(returnToSolarModel,
									DEFAULT_TASK_CALLBACK,
									passiveRouteConstraint);

							return;
						}
					}
				}

				// 30% of ticks just reorbit.
				if (context.getRandomizer().nextInt(100) < 30) {
					orbitRandom(fleet);
				} else {
					List<SolarModel> adjacent = new ArrayList<SolarModel>(fleet
							.getSolarModel().getAIAdjacentModels());
					Set<String> hostileZones = faction
							.getAIStringSetValues(104);

					Iterator<SolarModel> i = adjacent.iterator();
					while (i.hasNext()) {
						SolarModel sm = i.next();

						// Scouts may come closer to the centre than seeding does: 0.85 here,
						// against 1.0.
						if (!isNeutralZoneDissolved()
								&& sm.getProportionalDistanceFromCentre() < 0.85) {
							i.remove();
							continue;
						}
						if (faction.isHostileTowardsPlayer()
								&& hostileZones.contains(sm.getUID())) {
							i.remove();
							continue;
						}
						for (Faction f : sm.getOccupyingFactions()) {
							if (f != faction && !f.isPlayerFaction()
									&& f.isHostileTowards(faction)) {
								i.remove();
								break;
							}
						}
					}

					String prevSolarModelUid = fleet
							.getAIStringValue(107);
					// The previous system in key 107 is avoided only while another choice remains,
					// so a dead end still allows going back.
					if (prevSolarModelUid != null && adjacent.size() > 1) {
						SolarModel prevSolarModel = context
								.getGalacticModel().getSolarModelByUID(
										prevSolarModelUid);

						if (prevSolarModel != null) {
							adjacent.remove(prevSolarModel);
						}
					}

					if (adjacent.size() > 0) {
						SolarModel nextSolarModel = adjacent.get(context
								.getRandomizer().nextInt(adjacent.size()));

						// Key 107 keeps the origin for the next tick's filter.
						fleet.putAIStringValue(107, fleet.getSolarModel()
								.getUID());
						fleet.putAIStringValue(111, nextSolarModel.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(nextSolarModel,
								DEFAULT_TASK_CALLBACK, passiveRouteConstraint);

						// Set only when no deadline is running, so it counts from a trip's first
						// jump.
						if (diagramTimeMillans == null) {
							fleet.putAIIntegerValue(
									108,
									context.getClock().getTimeInMillans()
											+ 8589934592L);
						}
					} else {
						// With no allowed neighbour the scout reorbits.
						orbitRandom(fleet);
					}
				}
			} finally {
				long tickTime = context.getClock().getTimeInMillans()
						+ getScoutTickDurationMillans();
				fleet.putAIIntegerValue(105, tickTime);
				context.getTaskManager().scheduleAbsolute(this, tickTime);
			}
		}
	}

	private final class FleetShipyardTick implements Runnable {

		private final Fleet fleet;
		private final int controlSN;

		public FleetShipyardTick(final Fleet fleet) {

			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {

			// Wall-clock time, used only for the slow-tick log.
			long startTime = System.currentTimeMillis();

			final ReentrantLock lock = getLock();

			lock.lock();
			try {
				// A stale tick from an earlier control stops here, without rescheduling.
				if (fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
					return;
				}

				SolarModel solarModel = fleet.getSolarModel();
				if (solarModel == null) {
					return;
				}

				fleet.getFleetComposition(shipyardFleetComposition);

				// No shipyard capacity, or at most 10000 free freight space, means nothing is
				// built this tick, but the tick still reschedules.
				if (shipyardFleetComposition.getTotalShipyardCapacity() <= 0L
						|| fleet.getFreightStore().getAvailableCapacity() <= 10000L) {
					// Insufficient production capacity
				} else {
					// Key 103 carries a stored build amount between ticks.
					Long storeAndBuildRate = fleet
							.getAIIntegerValue(103);
					long storeAndBuildRateLong = storeAndBuildRate == null ? 0
							: storeAndBuildRate;

					if (storeAndBuildRateLong < 0) {
						storeAndBuildRateLong = 0;
					}

					final long minBuildRate = 1;
					// Store 10 at build rate 0.5 gives 1 + 5 = 6, which raises the store to 16.
					long buildRate = (long) (minBuildRate + storeAndBuildRateLong
							* context.getSettingsManager().getAIBuildRate());

					storeAndBuildRateLong += buildRate;

					long maxBuildRate = shipyardFleetComposition
							.getTotalShipyardCapacity() / 30L;

					// Capped at a thirtieth of total shipyard capacity. Capacity 3000, for
					// example, caps the store at 100.
					if (storeAndBuildRateLong > maxBuildRate) {
						storeAndBuildRateLong = maxBuildRate;
					}

					long maxAdditional = maxBuildRate - storeAndBuildRateLong;

					if (maxAdditional > 0L) {
						long wanted = Math.min(maxAdditional, buildRate);
						// Room left below the cap draws up to buildRate more from the faction pool
						// in key 150, which FleetFreightTick fills from dumped foreign aid.
						long factionStore = faction.getAIIntegerValue(150, 0L);

						if (wanted > 0L && factionStore > 0L) {
							long additional = Math.min(factionStore,
									wanted);
							faction.incAIIntegerValue(150, -additional);

							if (additional > 0) {
								storeAndBuildRateLong += additional;
							}
						}
					}

					// Passed to each check, which forwards it to tryBuildMember.
					final AtomicLong storeAndBuildRateRef = new AtomicLong(
							storeAndBuildRateLong);

					// true stops the chain. A check returns true when it splits off a fleet or
					// leaves a build pending.
					boolean built = false;
					Long preference = fleet
							.getAIIntegerValue(100);

					if (preference != null) {
						// getFleetScale sets the caps on miners, ancillaries and station members.
						int fleetScale = getFleetScale(fleet);

						switch (preference.intValue()) {
						// Belt stations run in order: pending build, miners, basic defence, scout,
						// standard defence, ancillaries, guard, transport, tackle, interdiction,
						// and finally random defence at a third of AI support.
						case 2:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBeltBasePrimaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 30,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								// Only this last check uses the maintenance argument it is given.
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 3,
										storeAndBuildRateRef);
							}
							break;
						// Filament outposts cap miners at 6, and their final defence budget is a
						// thirtieth of AI support.
						case 12:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkFilamentBasePrimaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 300,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 30,
										storeAndBuildRateRef);
							}
							break;
						// Hubs build no miners, and their final defence budget is half of AI
						// support.
						case 16:
						case 18:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 2,
										storeAndBuildRateRef);
							}
							break;
						// Mines use a fifth of AI support for final defence.
						case 19:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 50,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 5,
										storeAndBuildRateRef);
							}
							break;
						// Planet bases follow the same chain and budget as mines.
						case 1:
							built |= checkExistingBuild(fleet, fleetScale,
									shipyardFleetComposition,
									storeAndBuildRateRef);

							if (!built) {
								built |= checkBasicBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 50,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkScoutFleet(fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkStandardBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 20,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGeneralAncillaryFleet(fleet,
										fleetScale, shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkGuardFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterSystemTransportFleet(
										fleet, fleetScale,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkTackleFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkInterdictionFleet(fleet,
										shipyardFleetComposition,
										storeAndBuildRateRef);
							}

							if (!built) {
								built |= checkBaseDefenceFleet(
										fleet,
										shipyardFleetComposition,
										fleet.getSolarModel().getAISupport() / 5,
										storeAndBuildRateRef);
							}
							break;
						default:
							break;
						}
					}

					// A tick where nothing happened zeroes the store.
					if (!built) {
						storeAndBuildRateRef.set(0);
					}

					// Stored for the next tick.
					fleet.putAIIntegerValue(103, storeAndBuildRateRef.get());
				}

				// Schedule next tick
				long shipyardTickTime = context.getClock().getTimeInMillans()
						+ getShipyardTickDurationMillans();
				// Stored in key 102 so that scheduleShipyard reuses it.
				fleet.putAIIntegerValue(102, shipyardTickTime);
				context.getTaskManager().scheduleAbsolute(this, shipyardTickTime);
			} finally {
				lock.unlock();

				// Logs when a tick takes over a second of wall time.
				long duration = System.currentTimeMillis() - startTime;

				// Warnings
				if (duration > 1000L) {
					logger.info(String.format(
							"%s/%s long duration shipyard tick %.2fs%n",
							faction, fleet, duration / 1000d));
				}
			}
		}
	}

    private final class FleetFreightTick implements Runnable {

        private final Fleet fleet;

        public FleetFreightTick(Fleet fleet) {
            // No control serial is captured.
            this.fleet = fleet;
        }

        private long randomAmount(long maxAmount) {
            // Uniform from 0 up to maxAmount.
            return (long) (context.getRandomizer().nextDouble() * maxAmount);
        }

        // Demanded freight is dumped in far larger amounts
        private void dump(Fleet fleet, FreightType type, long maxAmount) {
            // With capacity 100000 and beverage, the usual dump is up to 1000, and up to 100000
            // while the type is demanded.
            if (demandedFreight.contains(type)) {
                fleet.getFreightStore().dump(type, randomAmount(maxAmount * 100));
            } else {
                fleet.getFreightStore().dump(type, randomAmount(maxAmount));
            }
        }

        @Override
        public void run() {
            ReentrantLock lock = OutcastClassicFactionController.this.getLock();
            lock.lock();
            try {
                // Returns without rescheduling when the fleet is destroyed, outside a system, or
                // has no role.
                if (fleet.isDestroyed()) {
                    return;
                }

                SolarModel solarModel = fleet.getSolarModel();
                if (solarModel == null) {
                    return;
                }

                // Every amount below is a share of this capacity.
                long capacity = fleet.getFreightStore().getCapacity();

                Long aiIntegerValue = fleet.getAIIntegerValue(100);
                if (aiIntegerValue != null) {
                    // Only hubs trade. Every other role just reschedules.
                    switch (aiIntegerValue.intValue()) {
                        case 16:
                        case 18: {
                            // Live cargo is dumped up to the full capacity.
                            fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
                            fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
                            fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);

                            // Each xenotech type is dumped up to a hundredth of capacity.
                            fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS, randomAmount(capacity / 100));
                            fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS, randomAmount(capacity / 100));

                            // Local merchandise is added at half the rate that absent merchandise
                            // is dumped. Beverage, for example, adds up to capacity / 200, or
                            // dumps up to capacity / 100.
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

                            // Dumped foreign aid is credited to the faction pool in key 150, which
                            // FleetShipyardTick draws on.
                            long foreignAidDumped = fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID, randomAmount(capacity / 100));
                            if (foreignAidDumped > 0) {
                                faction.incAIIntegerValue(150, foreignAidDumped);
                            }

                            // Rare metals and filaments are dumped up to a tenth of capacity each.
                            fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 10));
                            fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 10));

                            // Refined basics are generated each tick, from ferrous at up to a
                            // tenth of capacity down to water at a hundredth.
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

                    // Stored in key 116, which establishControlImpl reuses.
                    long nextTick = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
                    fleet.putAIIntegerValue(116, nextTick);
                    context.getTaskManager().scheduleAbsolute(this, nextTick);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    private final class FactionTrafficTick implements Runnable {

        public FactionTrafficTick() {
        }

        @Override
        public void run() {
            try {
                // watchedSystem comes from the base class. With none set, the tick only
                // reschedules.
                SolarModel model = watchedSystem;
                if (model == null) {
                    return;
                }

                // Roles 1, 2, 12, 16, 19, 22 and 23 exchange local traffic.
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

                // Needs two eligible fleets. The source is removed from the list first, so the
                // destination is always a different fleet.
                if (eligibleFleets.size() > 1) {
                    Fleet fleet = eligibleFleets.remove(context.getRandomizer().nextInt(eligibleFleets.size()));
                    Fleet rendezvousFleet = eligibleFleets.get(context.getRandomizer().nextInt(eligibleFleets.size()));

                    LinkedList<FleetMember> transferable = new LinkedList<>();
                    // Only mobile cargo and habitat members with positive acceleration move.
                    for (FleetMember member : fleet.getConstituents()) {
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
                    // One or two members, fewer if fewer are available.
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
                            member.getDockModel().removeAll();
                            member.setFleet(newFleet);
                        }

                        // The role 28 fleet joins the destination through JoinRendezvousAction.
                        newFleet.putAIIntegerValue(100, 28L);
                        newFleet.spawnFrom(fleet);
                        newFleet.setDesignation(Designation.General);
                        newFleet.rendezvous(rendezvousFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
                    }
                }
            } finally {
                // Rescheduled in finally, but never stored, so init draws a fresh time.
                long nextTick = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
                context.getTaskManager().scheduleAbsolute(this, nextTick);
            }
        }
    }
}
