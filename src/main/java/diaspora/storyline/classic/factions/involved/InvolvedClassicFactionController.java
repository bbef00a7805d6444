/*
 * Runs one AI faction. At world creation it places stations and bases in a system. Each fleet it
 * owns gets a type number under AI integer key 100, and that number picks the fleet's
 * self-rescheduling tasks. Base fleets get shipyard, seed and freight ticks. The shipyard tick
 * walks a fixed chain of build and fleet-forming checks and stops at the first one that reports
 * true. Those checks split members off into new guard, tackle, interdiction, transport, contact,
 * SV and seed fleets. Faction-wide ticks adjust treaty opinion, watch for player encroachment,
 * move cargo inside the watched system and top up base stations daily. Per-fleet ticks capture the
 * fleet's control serial and quit once it changes, and much of the work runs under the lock from
 * getLock.
 */
package diaspora.storyline.classic.factions.involved;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Controller of the "Involved" faction in the classic game
 *
 * This controller seeds a faction's stations and bases per system and sets their fleet type under
 * AI integer key 100. It also reacts to those fleets being lost or removed.
 */
public class InvolvedClassicFactionController extends AbstractClassicFactionController
{
	/**
	 * Only the shipyard tick writes to this logger, and only when one run takes more than a second
	 * of wall-clock time.
	 */
	private static final Logger logger = Logger
			.getLogger(InvolvedClassicFactionController.class.getName());

    //constants
    private static final int ASSAULT_MAX_FLEET_SIZE = 1000;

    /**
     * Holds the same 1000 that getDefenceFleetMaxSize returns. ASSAULT_MAX_FLEET_SIZE likewise
     * equals the value of getAssaultFleetMaxSize.
     */
    private static final int DEFENCE_MAX_FLEET_SIZE = 1000;

    //large amounts of mass for the Big O
    private static final long BIG_O_MODULES = 8000000000000L;

    //generic large base
    private static final long MAJOR_OUTPOST_MODULES = 50000000;

    //generic small base
    private static final long MINOR_OUTPOST_MODULES = 5000000;

    //module base in a manufacturing base (per room)
    private static final long MANUFACTURING_MODULE_BASE = 100;

    //module base in a filament base (per room)
    private static final long FILAMENT_MODULE_BASE = 400;

    //nominal modules built at a habitat
    private static final long HABITAT_MODULES = 20000;

    //the constants below act as base tick times, in millans
    private static final long BASE_ENCROACHMENT_TICK_TIME_MILLANS = 1 << 29;

    /**
     * The same 2^26 is the fixed part of getShipyardTickDurationMillans, which adds a random extra
     * of up to a quarter of it.
     */
    private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 1 << 26;

    /**
     * The same 2^26 is the fixed part of getFreightTickDurationMillans, which adds a random extra
     * of up to a quarter of it.
     */
    private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 1 << 26;

    /**
     * The same 2^27 is the fixed part of getContactTickDurationMillans, which adds a random extra
     * of up to half of it.
     */
    private static final long BASE_CONTACT_TICK_TIME_MILLANS = 1 << 27;

    /**
     * The same 2^29 is the fixed part of getSeedTickDurationMillans, which adds a random extra of
     * up to half of it.
     */
    private static final long BASE_SEED_TICK_TIME_MILLANS = 1 << 29;

    /**
     * The L suffix keeps the shift in long arithmetic. An int shift by 32 would wrap around to 1.
     * The value equals the fixed part of getAssaultTickDurationMillans.
     */
    private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1L << 32;

    /**
     * The L suffix is needed here too, because an int 1 << 31 is negative. The value equals the
     * fixed part of getDefenceTickDurationMillans.
     */
    private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 1L << 31;

    /**
     * The same 2^31 is the fixed part of getSVTransitTickDurationMillans, which adds a random
     * extra of up to a quarter of it.
     */
    private static final long BASE_SV_TRANSIT_TICK_TIME_MILLANS = 1L << 31;

    /**
     * The same 2^22 is the fixed part of getTrafficTickDurationMillans. That makes the traffic
     * tick by far the most frequent task here.
     */
    private static final long BASE_TRAFFIC_TICK_TIME_MILLANS = 1 << 22;

    /**
     * The same 2^32 is the fixed part of getTreatyOpinionTickDurationMillans, which adds a random
     * extra of up to half of it.
     */
    private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 1L << 32;

    /**
     * Holds merchandise base prices and answers getQuote. init registers HUB_LIMITS with it, and
     * initMarket then feeds it the merchandise base prices.
     */
    private final ClassicFactionMerchandisePrices merchandisePrices;

    /**
     * Counter shared by all fleets this controller takes over. establishControlImpl stamps the
     * next value on a fleet. Each per-fleet tick captures the stamp at creation and exits once the
     * fleet carries a newer one.
     */
    private int controlSN = 0;

    /**
     * Fleets of type 13. checkInterSystemTransportFleet compares the size of this set with the
     * number of occupied systems, and factionFleetRemoved takes lost fleets out again.
     */
    private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();

    /**
     * Fleets of type 31. checkSVTransitFleet allows one per occupied system, and
     * factionFleetRemoved prunes the set so lost fleets can be replaced.
     */
    private final Set<Fleet> svFleets = new HashSet<>();

	/**
	 * Fleets of type 29. checkContactFleet allows one per occupied system, and factionFleetRemoved
	 * prunes the set.
	 */
	private final Set<Fleet> contactFleets=new HashSet<>();

    //local market data
    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

    /**
     * establishControlImpl gives these limits to the freight stores of types 1, 2, 12, 22 and 23.
     * initMarket fills in only the foreign-aid entry. Type 16 hubs get HUB_LIMITS instead.
     */
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

    /**
     * Route filter for the general jumps ordered here, also returned by getRouteConstraint. A
     * system is refused as soon as either test fails, so a route must avoid both hostile third
     * factions and, when the faction is hostile to the player, any player fleet.
     */
    private final RouteConstraint passiveRouteConstraint = new RouteConstraint()
    {
        @Override
        public boolean accepts(SolarModel solarModel)
        {
            //don't travel through other hostile factions, or the player
            for(Faction f0 : solarModel.getOccupyingFactions())
            {
                // The faction itself and the player faction are skipped in this loop. The player
                // is judged by the separate fleet test below, which looks at fleets present rather
                // than occupation.
                if(f0 != faction && !f0.isPlayerFaction() && f0.isHostileTowards(faction))
                {
                    return false;
                }
            }

            //don't travel through player fleets if the faction is hostile to the player
            if(solarModel.hasPlayerFleets() && faction.isHostileTowardsPlayer())
            {
                // Only player fleets in the system matter here. A system the player owns but has
                // no fleet in still passes.
                return false;
            }

            return true;
        }
    };

    /**
     * Buffer reused by every shipyard tick. Each run refills it from its own fleet before reading
     * it, and the whole run holds the controller lock.
     */
    private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

    /**
     * dispatchSeed fills this buffer once. createSeedFleet then reads its largest shipyard
     * capacity for every candidate system in the same pass.
     */
    private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

    /** Creates a new controller for a faction
     * 
     * @param faction the faction which this runs to control
     */
    public InvolvedClassicFactionController(Faction faction)
    {
        // The InvolvedNameFactory passed up here supplies the system, hub and outpost names used
        // in seed and when bases take control.
        super(faction, new InvolvedNameFactory());

        this.merchandisePrices = new ClassicFactionMerchandisePrices(faction);
    }

    /**{@inheritDoc}
     *
     * Initializes the faction.  Registers the faction's tickers with the task manager.
     * 
     */
    @Override
    public void init(DiasporaContext ctx)
    {
        super.init(ctx);

        // HUB_LIMITS is registered as a market before initMarket fills in its limits and prices.
        // updateMarkets then runs once over the completed data.
        merchandisePrices.init(ctx);
        merchandisePrices.addMarket(HUB_LIMITS);

        initMarket();

        merchandisePrices.updateMarkets();

        //the faction knows the player from the start
        faction.getRelationTo(ctx.getFactionManager().getPlayerFaction()).setSeen(true);
        
        // Government metrics are drawn from the context randomizer, so their values depend on the
        // random state at init time.
        faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), ctx.getRandomizer());

        //next daily tick time
        Long nextTimeLong = faction.getAIIntegerValue(123);

        // A daily tick is restored only when a pending time was saved under key 123. Without one,
        // none runs until dailyTick schedules it.
        if(nextTimeLong != null)
        {
            ctx.getTaskManager().scheduleAbsolute(DAILY_TICK, nextTimeLong);
        }

        //next treaty opinion tick time
        Long nextTreatyOpinionTick = faction.getAIIntegerValue(117);
        long ticTim;

        // The first run draws a fresh time and stores it under key 117, so a later init reuses
        // that time instead of drawing again. The tick itself rewrites key 117 each time it
        // reschedules.
        if(nextTreatyOpinionTick == null)
        {
            ticTim = ctx.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
            faction.putAIIntegerValue(117, ticTim);
        }
        else
        {
            ticTim = nextTreatyOpinionTick.longValue();
        }

        ctx.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(), ticTim);

        //next encroachment tick time
        Long nextEncroachmentTick = faction.getAIIntegerValue(119);
        long ticTim2;

        // Same pattern as above, using key 119 for the encroachment tick.
        if(nextEncroachmentTick == null)
        {
            ticTim2 = ctx.getClock().getTimeInMillans() + getEncroachmentTickDurationMillans();
            faction.putAIIntegerValue(119, ticTim2);
        }
        else
        {
            ticTim2 = nextEncroachmentTick.longValue();
        }

        ctx.getTaskManager().scheduleAbsolute(new FactionEncroachmentTick(), ticTim2);

        // The traffic tick time is never stored. Each init therefore starts it again, between 2^22
        // and 1.25×2^22 millans from now.
        long trafficTickTime = ctx.getClock().getTimeInMillans() + getTrafficTickDurationMillans();
        ctx.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), trafficTickTime);
    }

    /**{@inheritDoc}
     * 
     * Recovers previously-saved transient data.
     */
    @Override
    public void recover(RecoveryYellowPages yellowPages)
    {
        // Nothing is recovered beyond what the base class restores.
        super.recover(yellowPages);
    }

    /**Checks if a solar system is suitable for a seed base
     * 
     * @param model the solar system to check
     * @return true if the system is suitable
     */
    private boolean isSeedCandidate(SolarModel model)
    {
        // The ownership, player, threat and neutral-zone tests come first. A system that fails any
        // of them is never a candidate, whatever resources it has.
        if(checkSeedPrecondition(model))
        {
            // Gathers the system's filament field and both asteroid fields. The loop below strikes
            // out any field that one of this faction's immobile fleets already orbits.
            Set<OrbitalResourceField> filFields = new HashSet<OrbitalResourceField>();
            OrbitalResourceField filamentField = model.getFilamentField();

            if(filamentField != null)
            {
                filFields.add(filamentField);
            }

            OrbitalResourceField oField = model.getInnerAsteroidField();

            if(oField != null)
            {
                filFields.add(oField);
            }

            oField = model.getOuterAsteroidField();

            if(oField != null)
            {
                filFields.add(oField);
            }

            boolean primaryTaken = false;

            // Only immobile fleets count as claims. A base linked to the primary orbitable, or
            // orbiting it, marks the primary as taken.
            for(Fleet fleet : model.getFactionFleets(faction))
            {
                if(!fleet.isMobile())
                {
                    OrbitalResourceField orField = fleet.getOrbitingResourceField();

                    if(orField != null)
                    {
                        filFields.remove(orField);
                    }

                    if(fleet.getLinkedPlanet() == model.getPrimaryOrbitable() ||
                            fleet.getOrbiting() == model.getPrimaryOrbitable())
                    {
                        primaryTaken = true;
                    }
                }
            }

            // Free fields, planets and satellites make a system a candidate only when it has a
            // filament field. Without one, only the primary test further down can succeed.
            if(filamentField != null)
            {
                //if any resource fields remain unclaimed, recommend it
                if(filFields.size() > 0)
                {
                    return true;
                }

                //habitability:
                for(RockyPlanet rp : model.getRockyPlanets())
                {
                    // A candidate planet already linked to any fleet is passed over, whichever
                    // faction owns that fleet.
                    if(InvolvedGroupStaticData.isSeedCandidate(rp))
                    {
                        if(rp.getLinkedFleet() == null)
                        {
                            return true;
                        }
                    }
                }

                for(Satellite sat : model.getSatellites())
                {
                    if(InvolvedGroupStaticData.isSeedCandidate(sat))
                    {
                        if(sat.getLinkedFleet() == null)
                        {
                            return true;
                        }
                    }
                }
                
            }

            //recommend it if the primary has no base yet and suits an outpost or orbital
            if(!primaryTaken)
            {
                // Example: a system with no filament field and an unclaimed primary that passes
                // isMinorOutpostCandidate still returns true here.
                if(InvolvedGroupStaticData.isMajorOutpostCandidate(model) ||
                        InvolvedGroupStaticData.isMinorOutpostCandidate(model) ||
                        InvolvedGroupStaticData.isOrbitalCandidate(model))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Daily pass over the faction's fleets, applied from DAILY_TICK while the lock is held. It
     * adds missing station members to bases whose type and anchor object match.
     */
    private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction()
    {
        // One composition buffer serves every fleet in the pass. Each apply call refills it before
        // any check reads it.
        private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

        @Override
        public void apply(Fleet fleet)
        {
            fleet.getFleetComposition(fleetComposition);

            //automated build order lens of the fleet
            Long buildOrderLens = fleet.getAIIntegerValue(100);

            // Fleets without a type value are skipped. Types with no case below, such as guard,
            // transport or contact fleets, also pass through untouched.
            if(buildOrderLens != null)
            {
                // The getFleetScale result goes in as the utilisation argument. Of the six checks,
                // only checkPlanetaryBaseComposition reads it.
                int fleetScale = getFleetScale(fleet);

                switch(buildOrderLens.intValue())
                {
                // Each case first checks that the fleet still has the anchor its composition check
                // needs. A base that has lost its planet, field or orbit is therefore left alone.
                case 1:
                    if(fleet.getLinkedPlanet() != null)
                    {
                        checkPlanetaryBaseComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                case 2:
                    if(fleet.getOrbitingResourceField() != null)
                    {
                        checkBeltBaseComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                case 12:
                    if(fleet.getOrbitingResourceField() != null)
                    {
                        checkFilamentBaseComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                case 16:
                    if(fleet.getOrbiting() != null)
                    {
                        checkOrbitalComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                case 22:
                    if(fleet.getOrbiting() != null)
                    {
                        checkMajorOutpostComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                case 23:
                    if(fleet.getOrbiting() != null)
                    {
                        checkMinorOutpostComposition(fleet, fleetScale, fleetComposition);
                    }

                    break;
                }

            }
        }
    };

    /**
     * Runs the desired-volume pass once per scheduling. dailyTick schedules the next run, so this
     * runnable never reschedules itself.
     */
    private final Runnable DAILY_TICK = new Runnable()
    {
        @Override
        public void run()
        {
            ReentrantLock lock = getLock();
            lock.lock();

            try
            {
                // After the pass, the stored time under key 123 is removed. A later init then does
                // not schedule this already-used run again.
                faction.apply(FLEET_DESIRED_VOLUME_ACTION);

                //clear the tick time
                faction.removeAIIntegerValue(123);
            }
            finally
            {
                lock.unlock();
            }
        }
        
        @Override
        public String toString()
        {
            return faction.getName() + " daily ticker";
        }
    };

    /**
     * Buffer shared by checkBattleFleet and the top-up form of checkInterdictionFleet. Each
     * refills it from its target fleet before counting classes.
     */
    private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

    /**
     * Peacetime SV designs. checkBasicSVFleet builds one per class in array order, and
     * checkSVFleet weights its random pick over this array when not at war.
     */
    private final static MobileHullDesign[] SVs = new MobileHullDesign[]
    {
        InvolvedGroupStaticData.LSV_BLUE,
        InvolvedGroupStaticData.LSV_AIR,
        InvolvedGroupStaticData.LSV_TUNDRA,
        InvolvedGroupStaticData.MSV_DESERT,
        InvolvedGroupStaticData.MSV_STEPPE,
        InvolvedGroupStaticData.MSV_SHELF,
        InvolvedGroupStaticData.GSV_OCEAN,
        InvolvedGroupStaticData.GSV_RANGE,
        InvolvedGroupStaticData.GSV_PLATE,
        InvolvedGroupStaticData.GSV_CONTINENT,
        InvolvedGroupStaticData.GSV_EQUATOR,
        InvolvedGroupStaticData.GSV_ATMOSPHERE,
        InvolvedGroupStaticData.GSV_SYSTEM
    };

    /**
     * The (M) counterparts, in the same order as SVs. Both SV checks switch to this array once
     * onWarFooting reports true.
     */
    private final static MobileHullDesign[] SVMs = new MobileHullDesign[]
    {
        InvolvedGroupStaticData.LSVM_BLUE,
        InvolvedGroupStaticData.LSVM_AIR,
        InvolvedGroupStaticData.LSVM_TUNDRA,
        InvolvedGroupStaticData.MSVM_DESERT,
        InvolvedGroupStaticData.MSVM_STEPPE,
        InvolvedGroupStaticData.MSVM_SHELF,
        InvolvedGroupStaticData.GSVM_OCEAN,
        InvolvedGroupStaticData.GSVM_RANGE,
        InvolvedGroupStaticData.GSVM_PLATE,
        InvolvedGroupStaticData.GSVM_CONTINENT,
        InvolvedGroupStaticData.GSVM_EQUATOR,
        InvolvedGroupStaticData.GSVM_ATMOSPHERE,
        InvolvedGroupStaticData.GSVM_SYSTEM
    };

    /**
     * This one model is returned by getMunitionModel for every fleet the controller runs.
     */
    private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

    //hull types for military contact fleets
    private final static MobileHullTypeDesigns[] MILITARY_CONTACT = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("LCU", 8, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LCU_SCREE,
            InvolvedGroupStaticData.LCU_RIDGE
        }),
        new MobileHullTypeDesigns("GCV", 4, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GCV_PLAINS
        }),
        new MobileHullTypeDesigns("GCU", 10, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GCU_TRENCH,
            InvolvedGroupStaticData.GCU_ESCARPMENT,
            InvolvedGroupStaticData.GCU_MOUNTAIN
        })
    };

    //hull types for military war fleets
    private final static MobileHullTypeDesigns[] MILITARY_WAR = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("LMP", 10, 100, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LMP_STILETTO,
            InvolvedGroupStaticData.LMP_GLADIUS,
            InvolvedGroupStaticData.LMP_RAPIER,
            InvolvedGroupStaticData.LMP_ESTOC
        }),
        new MobileHullTypeDesigns("LOU", 10, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LOU_KILLER,
            InvolvedGroupStaticData.LOU_HOOLIGAN,
            InvolvedGroupStaticData.LOU_TROUBLEMAKER
        }),
        new MobileHullTypeDesigns("ROU", 10, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.ROU_TORTURER,
            InvolvedGroupStaticData.ROU_GANGSTER,
            InvolvedGroupStaticData.ROU_PSYCHOPATH
        }),
        new MobileHullTypeDesigns("GOU", 10, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GOU_MURDERER,
            InvolvedGroupStaticData.GOU_DELINQUENT,
            InvolvedGroupStaticData.GOU_ABOMINATOR
        })
    };

    //hull types for guard fleets in peace
    private final static MobileHullTypeDesigns[] GUARD_PEACE = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("LCU", 1, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LCU_SCREE,
            InvolvedGroupStaticData.LCU_RIDGE
        }),
        new MobileHullTypeDesigns("GCV", 1, 10, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GCV_PLAINS
        }),
        new MobileHullTypeDesigns("GCU", 1, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GCU_TRENCH,
            InvolvedGroupStaticData.GCU_ESCARPMENT,
            InvolvedGroupStaticData.GCU_MOUNTAIN
        }),
        new MobileHullTypeDesigns("LSV", 1, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LSV_BLUE,
            InvolvedGroupStaticData.LSV_AIR,
            InvolvedGroupStaticData.LSV_TUNDRA
        }),
        new MobileHullTypeDesigns("MSV", 1, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.MSV_DESERT,
            InvolvedGroupStaticData.MSV_STEPPE,
            InvolvedGroupStaticData.MSV_SHELF
        }),
        new MobileHullTypeDesigns("GSV", 1, 100, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GSV_OCEAN,
            InvolvedGroupStaticData.GSV_RANGE,
            InvolvedGroupStaticData.GSV_PLATE,
            InvolvedGroupStaticData.GSV_CONTINENT,
            InvolvedGroupStaticData.GSV_EQUATOR,
            InvolvedGroupStaticData.GSV_ATMOSPHERE,
            InvolvedGroupStaticData.GSV_SYSTEM
        })
    };

    //hull types for guard fleets in war
    private final static MobileHullTypeDesigns[] GUARD_WAR = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("LMP", 2, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LMP_STILETTO,
            InvolvedGroupStaticData.LMP_GLADIUS,
            InvolvedGroupStaticData.LMP_RAPIER,
            InvolvedGroupStaticData.LMP_ESTOC
        }),
        new MobileHullTypeDesigns("LOU", 2, 30, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LOU_KILLER,
            InvolvedGroupStaticData.LOU_HOOLIGAN,
            InvolvedGroupStaticData.LOU_TROUBLEMAKER
        }),
        new MobileHullTypeDesigns("ROU", 2, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.ROU_TORTURER,
            InvolvedGroupStaticData.ROU_GANGSTER,
            InvolvedGroupStaticData.ROU_PSYCHOPATH
        }),
        new MobileHullTypeDesigns("GOU", 2, 60, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GOU_MURDERER,
            InvolvedGroupStaticData.GOU_DELINQUENT,
            InvolvedGroupStaticData.GOU_ABOMINATOR
        }),
        new MobileHullTypeDesigns("LSV(M)", 1, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LSVM_AIR,
            InvolvedGroupStaticData.LSVM_TUNDRA
        }),
        new MobileHullTypeDesigns("MSV(M)", 1, 80, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.MSVM_STEPPE,
            InvolvedGroupStaticData.MSVM_SHELF
        }),
        new MobileHullTypeDesigns("GSV(M)", 1, 100, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GSVM_PLATE,
            InvolvedGroupStaticData.GSVM_EQUATOR,
            InvolvedGroupStaticData.GSVM_ATMOSPHERE,
            InvolvedGroupStaticData.GSVM_SYSTEM
        })
    };

    //hull types for military tackle fleets
    private final static MobileHullTypeDesigns[] MILITARY_TACKLE = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("LMP", 2, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LMP_STILETTO,
            InvolvedGroupStaticData.LMP_GLADIUS,
            InvolvedGroupStaticData.LMP_RAPIER,
            InvolvedGroupStaticData.LMP_ESTOC
        }),
        new MobileHullTypeDesigns("LOU", 2, 30, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LOU_KILLER,
            InvolvedGroupStaticData.LOU_HOOLIGAN,
            InvolvedGroupStaticData.LOU_TROUBLEMAKER
        }),
        new MobileHullTypeDesigns("LSV(M)", 1, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LSVM_BLUE
        }),
        new MobileHullTypeDesigns("MSV(M)", 1, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.MSVM_DESERT
        }),
        new MobileHullTypeDesigns("GSV(M)", 1, 100, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GSVM_OCEAN
        })
    };

    //hull types for military interdiction fleets
    private final static MobileHullTypeDesigns[] MILITARY_INTERDICTION = new MobileHullTypeDesigns[]
    {
        new MobileHullTypeDesigns("ROU", 2, 20, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.ROU_TORTURER,
            InvolvedGroupStaticData.ROU_GANGSTER,
            InvolvedGroupStaticData.ROU_PSYCHOPATH
        }),
        new MobileHullTypeDesigns("LSV(M)", 1, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.LSVM_AIR
        }),
        new MobileHullTypeDesigns("MSV(M)", 1, 40, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.MSVM_STEPPE
        }),
        new MobileHullTypeDesigns("GSV(M)", 1, 100, new MobileHullDesign[]
        {
            InvolvedGroupStaticData.GSVM_RANGE,
            InvolvedGroupStaticData.GSVM_CONTINENT,
            InvolvedGroupStaticData.GSVM_ATMOSPHERE,
            InvolvedGroupStaticData.GSVM_SYSTEM
        })
    };

    /**
     * Groups designs of one hull type with two limits. minClassCount is the number per design
     * class a fleet should hold. maxTypeCount caps how many members of the type a top-up may bring
     * in. The defence checks read only minClassCount; checkBattleFleet reads both.
     */
    private static final class MobileHullTypeDesigns
    {
        /**
         * This is a label only. checkBattleFleet builds its limit keys from each design's own
         * getType, not from this string.
         */
        private final String type;
        private final int minClassCount;
        private final int maxTypeCount;
        private final MobileHullDesign[] designs;

        public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs)
        {
            this.type = type;
            this.minClassCount = minClassCount;
            this.maxTypeCount = maxTypeCount;
            this.designs = designs;
        }
    }

	/**
	 * Called from FleetSeedTick for a base fleet. It finds neighbouring systems worth seeding and
	 * sends an idle or newly split seed fleet to each. One unserved target is remembered under
	 * faction key 125 for a later tick.
	 */
	private void dispatchSeed(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			SolarModel solarModel = fleet.getSolarModel();
			// A base outside any system has no neighbours, so the method does nothing.
			if (solarModel == null) return;
			// Filled once here. createSeedFleet reads this snapshot for every candidate in the
			// loop, so later candidates see the capacity from before any split.
			fleet.getFleetComposition(seedFleetComposition);
			Set<AbstractClassicFactionController.SystemNeighbour> candidates = new HashSet<AbstractClassicFactionController.SystemNeighbour>();
			for (AbstractClassicFactionController.SystemNeighbour neighbour : getNeighbouringSystems(solarModel))
			{
				if (isSeedCandidate(neighbour.neighbour))
				{
					candidates.add(neighbour);
				}
			}
			// fall back to a previously remembered seed target
			String seedTargetUID = faction.getAIStringValue(125);
			// The remembered target is used only when no neighbour qualifies, and only if it still
			// passes isSeedCandidate. It is then wrapped as a neighbour of the current system.
			if ((candidates.size() == 0) && (seedTargetUID != null))
			{
				SolarModel seedTarget = context.getGalacticModel().getSolarModelByUID(seedTargetUID);
				if ((seedTarget != null) && isSeedCandidate(seedTarget))
				{
					candidates.add(new AbstractClassicFactionController.SystemNeighbour(solarModel, seedTarget));
				}
			}
			if (candidates.size() > 0)
			{
				// Keeps two candidate entries that name the same neighbour from each getting a
				// seed fleet.
				Set<SolarModel> dispatched = new TreeSet<SolarModel>();
				for (AbstractClassicFactionController.SystemNeighbour neighbour : candidates)
				{
					if (dispatched.contains(neighbour.neighbour)) continue;
					// An idle seed fleet near the target is preferred. Only when there is none is
					// a new fleet split off this base.
					Fleet seedFleet = getNearestIdleSeedFleet(neighbour.neighbour);
					if (seedFleet == null)
					{
						seedFleet = createSeedFleet(fleet, seedFleetComposition);
					}
					if (seedFleet != null)
					{
						// Key 109 records the system the seed fleet starts from. seed and
						// resetAssault return it there when its target does not work out.
						seedFleet.putAIStringValue(109, seedFleet.getSolarModel().getUID());
						// A fleet already in the target seeds at once. Otherwise destination key
						// 111 is set, so factionFleetArrivedImpl calls seed when the fleet gets
						// there.
						if (neighbour.neighbour == seedFleet.getSolarModel())
						{
							seed(seedFleet, seedFleet.getSolarModel());
						}
						else
						{
							seedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
							seedFleet.sacrificeForJump();
							seedFleet.generalJump(neighbour.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						}
						dispatched.add(neighbour.neighbour);
						// Once the remembered target has been served, the faction forgets it.
						if ((seedTargetUID != null) && seedTargetUID.equals(neighbour.neighbour.getUID()))
						{
							faction.removeAIStringValue(125);
						}
						// Skips the remembering step below. That step runs only when no seed fleet
						// could be found or made for this neighbour.
						continue;
					}
					// Only one target fits under key 125. A later unserved candidate overwrites an
					// earlier one unless isSeedTarget returns true for it.
					if (!isSeedTarget(neighbour.neighbour.getUID()))
					{
						faction.putAIStringValue(125, neighbour.neighbour.getUID());
					}
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Moves a jump-capable fleet on. It goes first to a pending destination under key 111,
	 * otherwise back to its home system under key 109, and orbits that system's primary if it is
	 * already there.
	 */
	@Override
	public void resetAssault(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) return;
			String targetUID = fleet.getAIStringValue(111);
			if (targetUID != null)
			{
				SolarModel target = context.getGalacticModel().getSolarModelByUID(targetUID);
				// A destination equal to the current system counts as reached, and control falls
				// through to the home-system check.
				if ((target != null) && (fleet.getSolarModel() != target))
				{
					fleet.sacrificeForJump();
					fleet.generalJump(target, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}
			String baseGroupUID = fleet.getAIStringValue(109);
			if (baseGroupUID == null) return;
			SolarModel base = context.getGalacticModel().getSolarModelByUID(baseGroupUID);
			if (base == null) return;
			if (fleet.getSolarModel() == base)
			{
				orbitPrimary(fleet);
				return;
			}
			// The home system is recorded as the destination. factionFleetArrivedImpl then
			// recognises the arrival as the end of the trip.
			fleet.putAIStringValue(111, base.getUID());
			fleet.sacrificeForJump();
			fleet.generalJump(base, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Copies the set into a list before shuffling, so the caller's set is not touched.
	 * Collections.shuffle uses its own default random source, not the context randomizer.
	 */
	private ArrayList<SolarModel> shuffle(Set<SolarModel> set)
	{
		ArrayList<SolarModel> list = new ArrayList<SolarModel>(set);
		Collections.shuffle(list);
		return list;
	}

	private final long getShipyardTickDurationMillans()
	{
		// 6.7108864E07 is 2^26 and 1.6777216E07 is 2^24, so the result lies in [2^26, 1.25×2^26)
		// millans.
		return (long) (6.7108864E07 + context.getRandomizer().nextDouble() * 1.6777216E07);
	}

	private final long getFreightTickDurationMillans()
	{
		// Same range as the shipyard tick. Only type 16 hubs run freight ticks.
		return (long) (6.7108864E07 + context.getRandomizer().nextDouble() * 1.6777216E07);
	}

	private final long getTrafficTickDurationMillans()
	{
		// 4.194304E06 is 2^22 and 1.048576E06 is 2^20, giving [2^22, 1.25×2^22) millans.
		return (long) (4.194304E06 + context.getRandomizer().nextDouble() * 1.048576E06);
	}

	private final long getSVTransitTickDurationMillans()
	{
		// 2.147483648E09 is 2^31 and 5.36870912E08 is 2^29, giving [2^31, 1.25×2^31) millans.
		return (long) (2.147483648E09 + context.getRandomizer().nextDouble() * 5.36870912E08);
	}

	private final long getContactTickDurationMillans()
	{
		// 1.34217728E08 is 2^27 and 6.7108864E07 is 2^26, giving [2^27, 1.5×2^27) millans.
		return (long) (1.34217728E08 + context.getRandomizer().nextDouble() * 6.7108864E07);
	}

	private final long getSeedTickDurationMillans()
	{
		// 5.36870912E08 is 2^29 and 2.68435456E08 is 2^28, giving [2^29, 1.5×2^29) millans.
		return (long) (5.36870912E08 + context.getRandomizer().nextDouble() * 2.68435456E08);
	}

	@Override
	protected long getAssaultTickDurationMillans()
	{
		// 4.294967296E09 is 2^32 and 1.073741824E09 is 2^30, giving [2^32, 1.25×2^32) millans.
		return (long) (4.294967296E09 + context.getRandomizer().nextDouble() * 1.073741824E09);
	}

	@Override
	protected long getDefenceTickDurationMillans()
	{
		// 2^31 plus up to 2^30, giving [2^31, 1.5×2^31) millans.
		return (long) (2.147483648E09 + context.getRandomizer().nextDouble() * 1.073741824E09);
	}

	private final long getEncroachmentTickDurationMillans()
	{
		// Same range as the seed tick: [2^29, 1.5×2^29) millans.
		return (long) (5.36870912E08 + context.getRandomizer().nextDouble() * 2.68435456E08);
	}

	private final long getTreatyOpinionTickDurationMillans()
	{
		// 2^32 plus up to 2^31, giving [2^32, 1.5×2^32) millans.
		return (long) (4.294967296E09 + context.getRandomizer().nextDouble() * 2.147483648E09);
	}

	@Override
	public void yearlyTick()
	{
		// Keeps a rolling list of up to 8 threat values under key 122, newest at index 0. A ninth
		// entry pushes the oldest off the end before the list is stored back.
		double threat = faction.getThreat();
		List<Double> aiThreat = faction.getAIDoubleList(122);
		aiThreat.add(0, threat);
		if (aiThreat.size() > 8) aiThreat.remove(aiThreat.size() - 1);
		faction.putAIDoubleList(122, aiThreat);
	}

	@Override
	public void dailyTick(double threatScore)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			super.dailyTick(threatScore);
			// Player key 50 defaults to 0 when absent, so a missing value never triggers the war
			// footing.
			Long playerThreatScore = context.getFactionManager().getPlayerFaction().getAIIntegerValue(50, 0l);
			// establish whether we need to go onto a war footing
			if ((threatScore > 1E15) || (playerThreatScore > 5E6))
			{
				// This sets the war flag that onWarFooting reads. No code in this class clears it.
				faction.putAIIntegerValue(131, 1l);
			}
			// The delay is random×2^24/256, which is always below 2^16 = 65536 millans. The time
			// is stored under key 123 so that init can restore it.
			long time = context.getClock().getTimeInMillans() + (long) (context.getRandomizer().nextDouble() * 1.6777216E07 / 256.0);
			faction.putAIIntegerValue(123, time);
			context.getTaskManager().scheduleAbsolute(DAILY_TICK, time);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Adds one orbital station member when the base has a home object UID, freight capacity above
	 * 10000, and no orbital member yet. The module target 8000×10^12 equals BIG_O_MODULES.
	 */
	private void checkOrbitalComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		// need an orbital
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation()) == 0))
		{
			// The member is created with storage space 1. Its size comes from the desired-modules
			// target set right after construction.
			addBigOFleetMember(context, fleet, 1l).setDesiredModules(8000l * 1000l * 1000l * 1000l);
		}
	}

	private void checkMajorOutpostComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		// Same rule as the orbital check, but with an outpost member targeting 50×10^6 modules,
		// which equals MAJOR_OUTPOST_MODULES.
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation()) == 0))
		{
			addOutpostFleetMember(context, fleet, 1l).setDesiredModules(50 * 1000l * 1000l);
		}
	}

	private void checkMinorOutpostComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		// The same outpost test with a 5×10^6 module target, which equals MINOR_OUTPOST_MODULES.
		// Major and minor outposts share one template designation.
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation()) == 0))
		{
			addOutpostFleetMember(context, fleet, 1l).setDesiredModules(5 * 1000l * 1000l);
		}
	}

	private void checkBeltBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000))
		{
			int stationCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			OrbitalResourceField field = fleet.getOrbitingResourceField();
			if ((stationCount == 0) && (field != null))
			{
				// The target is 100 times the field's AI extraction, as in
				// MANUFACTURING_MODULE_BASE. Example: an extraction of 300 gives 30000 modules.
				addManufacturingStationFleetMember(context, fleet, 1l).setDesiredModules(100l * field.getAIExtraction());
			}
		}
	}

	private void checkFilamentBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000))
		{
			// Counts members built from STATION_BELT_TEMPLATE, the same template as belt bases.
			int stationCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			OrbitalResourceField field = fleet.getOrbitingResourceField();
			if ((stationCount == 0) && (field != null))
			{
				// Four times the belt rate, as in FILAMENT_MODULE_BASE. Example: an extraction of
				// 300 gives 120000 modules.
				addManufacturingStationFleetMember(context, fleet, 1l).setDesiredModules(400l * field.getAIExtraction());
			}
		}
	}

	private void checkPlanetaryBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		Planet planet = fleet.getLinkedPlanet();
		// Freight capacity above 10000 and a linked planet are required; no home object UID is
		// needed here.
		if ((fleet.getFreightStore().getCapacity() > 10000) && (planet != null))
		{
			int habitatCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());
			// Example: with utilisation 2 and one habitat present, one more is added. Utilisation
			// 20 is capped at 12 habitats.
			while (habitatCount < Math.min(utilisation, 12))
			{
				// Each new habitat targets 100 times the planet's AI support value.
				addBaseHabitatFleetMember(context, fleet, 1l).setDesiredModules(100l * planet.getAISupport());
				habitatCount++;
			}
			int manufactureCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			// At most one manufacturing member is added per pass, and only when none exists.
			if (manufactureCount < 1)
			{
				addBaseManufacturingFleetMember(context, fleet, 1l).setDesiredModules(100l * planet.getAISupport());				
			}
			int extractionCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
			// Example: utilisation 2 targets min(14, 21) = 14 extraction members, and any
			// utilisation of 3 or more targets 21.
			while (extractionCount < Math.min(utilisation * 7, 21))
			{
				LightweightBaseFleetMember member = addBaseExtractionFleetMember(context, fleet, 1l);
				long modules = 20l * planet.getAIExtraction();
				// One draw in three quadruples the target, giving 80 times the extraction value
				// instead of 20 times.
				if (context.getRandomizer().nextInt(3) == 0)
				{
					modules *= 4;
				}
				member.setDesiredModules(modules);
				extractionCount++;
			}
		}
	}

	private boolean onWarFooting()
	{
		// Reads faction key 131. An absent value counts as 0, which means peace.
		return faction.getAIIntegerValue(131, 0l) != 0;
	}

	/**
	 * Builds base defence members in two passes: contact designs always, war designs only on a war
	 * footing. It returns true once a build fails, which stops the shipyard tick's later checks.
	 * It returns false when nothing more is needed or affordable.
	 */
	private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long utilisation, AtomicLong usage)
	{
		if (checkContactBaseDefenceFleet(fleet, composition, utilisation, usage)) return true;

		if (!onWarFooting()) return false;
		
		// Each build is given 1/30 of the total shipyard capacity as its chunk. The same divisor
		// is used by every shipyard check here.
		long maxShipyard = composition.getTotalShipyardCapacity() / 30;
		// The budget is the passed utilisation (threatMove from the shipyard tick) minus the
		// mobile maintenance already carried. Example: 100 - 70 leaves 30. Designs costing 12 each
		// get built twice, leaving 6, and the next is skipped.
		double limit = utilisation - fleet.getMobileMaintenanceSCU();
		if (limit <= 0) return false;
		
		for (int j = 0 ; j < MILITARY_WAR.length ; j++)
		{
			MobileHullTypeDesigns typeDesigns = MILITARY_WAR[j];
			for (int i = 0 ; i < typeDesigns.designs.length ; i++)
			{
				double maintenance = typeDesigns.designs[i].getMaintenanceSCU();
				// A design is built only when three things hold: its class count is below the
				// type's minClassCount, its volume fits the largest single shipyard, and the
				// remaining budget covers its maintenance.
				if ((composition.getMemberClassCount(typeDesigns.designs[i].getTypeClass()) < typeDesigns.minClassCount) && 
						(composition.getMaxShipyardCapacity() >= typeDesigns.designs[i].getVolume()) &&
						(limit >= maintenance))
				{
					if (!tryBuildMember(fleet, typeDesigns.designs[i], usage, maxShipyard))
					{
						return true;
					}
					// Maintenance is deducted only for builds that went ahead, so a design skipped
					// by the class or size tests costs nothing.
					limit -= maintenance;
				}
			}
		}
		return false;
	}

	/**
	 * Applies the same budget rule to MILITARY_CONTACT. checkBaseDefenceFleet calls it first, so
	 * contact members come before war members.
	 */
	private boolean checkContactBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long utilisation, AtomicLong usage)
	{
		long maxShipyard = composition.getTotalShipyardCapacity() / 30;
		double limit = utilisation - fleet.getMobileMaintenanceSCU();
		if (limit <= 0) return false;
		
		for (int j = 0 ; j < MILITARY_CONTACT.length ; j++)
		{
			MobileHullTypeDesigns typeDesigns = MILITARY_CONTACT[j];
			for (int i = 0 ; i < typeDesigns.designs.length ; i++)
			{
				double maintenance = typeDesigns.designs[i].getMaintenanceSCU();
				if ((composition.getMemberClassCount(typeDesigns.designs[i].getTypeClass()) < typeDesigns.minClassCount) && 
						(composition.getMaxShipyardCapacity() >= typeDesigns.designs[i].getVolume()) &&
						(limit >= maintenance))
				{
					if (!tryBuildMember(fleet, typeDesigns.designs[i], usage, maxShipyard))
					{
						return true;
					}
					limit -= maintenance;
				}
			}
		}
		return false;
	}

	private boolean checkSVTransitFleet(Fleet fleet, int utilisation, DefaultFleetComposition composition, AtomicLong usage)
	{
		// One SV transit fleet per occupied system. Because factionFleetRemoved prunes svFleets, a
		// lost fleet frees a slot for a new one.
		if (svFleets.size() < getOccupiedSystems().size())
		{
			return createSVTransitFleet(fleet, utilisation, composition);
		}
		return false;
	}

	private void scheduleShipyard(Fleet fleet)
	{
		// Reuses the pending time under fleet key 102 if there is one, otherwise draws and stores
		// a new one. The tick rewrites 102 each time it reschedules.
		Long timeMillans = fleet.getAIIntegerValue(102);
		if (timeMillans == null)
		{
			timeMillans = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
			fleet.putAIIntegerValue(102, timeMillans);
		}
		context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), timeMillans);
	}

	@Override
	protected final void establishControlImpl(Fleet fleet)
	{
		// Destroyed fleets and fleets outside any system return before getting a new serial, so
		// their existing ticks keep their old one.
		if ((fleet.isDestroyed()) || (fleet.getSolarModel() == null)) return;
		
		// The counter belongs to this controller, not to the fleet. A new serial makes every tick
		// scheduled under the old serial exit on its next run.
		fleet.setControlSN(++controlSN);
		
		Long fleetClass = fleet.getAIIntegerValue(100);
		// A fleet without a type value gets the serial but no tasks.
		if (fleetClass == null) return;
		
		String baseGroupUID;
		
		switch (fleetClass.intValue())
		{
			// Planet, belt, filament and minor-outpost bases get shipyard and seed ticks, a
			// sovereignty claim, an AI system name, the system listener and OTHER_LIMITS. Unlike
			// types 16 and 22, they get no system threat check.
			case 1:
			case 2:
			case 12:
			case 23:
			{
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				fleet.getFreightStore().setLimits(OTHER_LIMITS);
				break;
			}
			case 3:
			{
				// Guard fleets default their home system under key 109 to the system where control
				// is taken, then register under it.
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerGuardFleet(baseGroupUID, fleet);
				checkSystemGuard(fleet.getSolarModel());
				break;
			}
			case 5:
			{
				// Tackle fleets follow the same home-system pattern as guards, registering with
				// registerTackleFleet.
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerTackleFleet(baseGroupUID, fleet);
				checkSystemTackle(fleet.getSolarModel());
				break;
			}
			case 8:
			{
				// Type 8 only gets the listener and an offence check here. Its movement is handled
				// in factionFleetArrivedImpl.
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				checkOffence(fleet.getSolarModel());
				break;
			}
			case 10:
			{
				// Interdiction fleets register like guards, then start the base-class interdiction
				// tick, reusing a pending time under key 105.
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerInterdictionFleet(baseGroupUID, fleet);
				checkSystemInterdiction(fleet.getSolarModel());
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetInterdictionTick(fleet), timeMillans);
				break;
			}
			case 13:
			{
				// Inter-system transports are tracked for the per-system count and driven by the
				// base-class transport tick under key 105.
				interSystemTransportFleets.add(fleet);
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetTransportTick(fleet), timeMillans);
				break;
			}
			case 16:
			{
				// The hub gets everything the other bases get, plus a freight tick under key 116,
				// HUB_LIMITS on its store and a system threat check.
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				Long timeMillans = fleet.getAIIntegerValue(116);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
					fleet.putAIIntegerValue(116, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new FleetFreightTick(fleet), timeMillans);
				fleet.getFreightStore().setLimits(HUB_LIMITS);
				scheduleSystemThreatCheck(fleet);
				break;
			}
			case 22:
			{
				// Major outposts match the type 1 group, with a system threat check added.
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				fleet.getFreightStore().setLimits(OTHER_LIMITS);
				scheduleSystemThreatCheck(fleet);
				break;
			}
			case 29:
			{
				// Contact fleets are tracked for the per-system count. They run FleetContactTick
				// under key 105 and watch their system for offence.
				contactFleets.add(fleet);
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getContactTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new FleetContactTick(fleet), timeMillans);
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				checkOffence(fleet.getSolarModel());
				break;
			}
			case 31:
			{
				// SV transit fleets reuse the base-class transport tick and its duration, rather
				// than getSVTransitTickDurationMillans.
				svFleets.add(fleet);
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetTransportTick(fleet), timeMillans);
				break;
			}
			// Other types, such as the seed (15), interdiction transfer (11) and trading (28)
			// fleets made here, get only the new serial.
			default:
				break;
		}
	}

	/**
	 * Splits 1 to 10 randomly chosen SV members, of plain or (M) types, off the shipyard into a
	 * new type 31 fleet. It returns false when the shipyard holds no SV member.
	 */
	private boolean createSVTransitFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition)
	{
		List<FleetMember> eligible=new LinkedList<>();
		
		for(FleetMember member:shipyard.getConstituents())
		{
			if(member.getType().equals("GSV")||member.getType().equals("MSV")||member.getType().equals("LSV")
					||member.getType().equals("GSV(M)")||member.getType().equals("MSV(M)")||
					member.getType().equals("LSV(M)"))
				eligible.add(member);
		}
		
		List<FleetMember> createMembers=new LinkedList<>();
		// nextInt(10) gives 0 to 9, so the limit runs from 1 to 10. Fewer members are taken when
		// the shipyard holds fewer SVs.
		int limit=1+context.getRandomizer().nextInt(10);
		
		for(int n=0;n<limit&&eligible.size()>0;++n)
			createMembers.add(eligible.remove(context.getRandomizer().nextInt(eligible.size())));
		
		if(createMembers.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomSVFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember createMember:createMembers)
			{
				// Every fleet split in this class follows the same order. Init the new fleet,
				// undock each member and move it over, set the type under key 100, then spawnFrom
				// the source fleet.
				createMember.getDockModel().removeAll();
				createMember.setFleet(created);
			}
			
			created.putAIIntegerValue(100,31L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.General);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean checkInterSystemTransportFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		if(interSystemTransportFleets.size()<getOccupiedSystems().size())
			return createInterSystemTransportFleet(shipyard,desiredVolume,maxFleetComposition);
		
		return false;
	}

	/**
	 * Forms a cargo fleet with up to 4 GTC members, plus escorts when at war. At least one GTC
	 * must be found, or nothing is created.
	 */
	private boolean createInterSystemTransportFleet(Fleet shipyard,int desiredVolume,
			DefaultFleetComposition maxFleetComposition)
	{
		// The largest shipyard must be able to hold a GTC hull at all, even when GTC members
		// already sit in the shipyard.
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.GTC_INTERSTELLAR.getVolume())
			return false;
		
		int countGTC=0;
		int countGOUMurderer=0;
		int countGOUDelinquent=0;
		int countGOUAbominator=0;
		int countLMPGladius=0;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();
		
		// Sorting the list from getConstituents largest first means the biggest matching members
		// are taken when there are more than the caps allow.
		Collections.sort(sources,new Comparator<FleetMember>() {
			public int compare(FleetMember m1,FleetMember m2)
			{
				return Long.compare(m2.getVolume(),m1.getVolume());
			}
		});

		for(FleetMember source:sources)
		{
			// At war, up to 4 Abominator, 8 Delinquent and 16 Murderer members join. Gladius
			// members are added up to the number of GOU members taken earlier in the sorted order.
			if(onWarFooting())
			{
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_ABOMINATOR.getTypeClass())
						&&countGOUAbominator<4)
				{
					create.add(source);
					++countGOUAbominator;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_DELINQUENT.getTypeClass())
						&&countGOUDelinquent<8)
				{
					create.add(source);
					++countGOUDelinquent;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.GOU_MURDERER.getTypeClass())
						&&countGOUMurderer<16)
				{
					create.add(source);
					++countGOUMurderer;
				}
				
				if(source.getTypeClass().equals(InvolvedGroupStaticData.LMP_GLADIUS.getTypeClass())
						&&countLMPGladius<countGOUMurderer+countGOUDelinquent+countGOUAbominator)
				{
					create.add(source);
					++countLMPGladius;
				}
			}
			
			if(source.getTypeClass().equals(InvolvedGroupStaticData.GTC_INTERSTELLAR.getTypeClass())
					&&countGTC<4)
			{
				create.add(source);
				++countGTC;
			}
		}
		
		// Escorts alone never form a fleet. The countGTC test is the one that decides, since any
		// GTC taken also makes create non-empty.
		if(create.size()>0&&countGTC>=1)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomInterSystemTransportFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,13L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Cargo);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean checkContactFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		// One contact fleet per occupied system, counted from contactFleets.
		if(contactFleets.size()<getOccupiedSystems().size())
			return createContactFleet(shipyard,desiredVolume,maxFleetComposition);
		
		return false;
	}

	/**
	 * A contact fleet is exactly one GCV Plains plus random GCU and LCU members. It is created
	 * only when there are more than six members in total.
	 */
	private boolean createContactFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.GCV_PLAINS.getVolume())
			return false;
		
		int countGCVPlains=0;
		int countGCU=0;
		int countLCU=0;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();
		
		Collections.sort(sources,new Comparator<FleetMember>() {
			public int compare(FleetMember m1,FleetMember m2)
			{
				return Long.compare(m2.getVolume(),m1.getVolume());
			}
		});
		
		List<FleetMember> possibleGCU=new LinkedList<>();
		List<FleetMember> possibleLCU=new LinkedList<>();

		for(FleetMember source:sources)
		{
			// Only the first GCV Plains in size order is taken. Later ones drop to the GCU and LCU
			// tests, whose type strings they do not match, so they stay behind.
			if(source.getTypeClass().equals(InvolvedGroupStaticData.GCV_PLAINS.getTypeClass())&&countGCVPlains<1)
			{
				create.add(source);
				++countGCVPlains;
			}
			else if(source.getType().equals("GCU"))
				possibleGCU.add(source);
			else if(source.getType().equals("LCU"))
				possibleLCU.add(source);
		}
		
		Collections.shuffle(possibleGCU);
		
		// The limit is drawn from 0 to min(size,9)-1 (0 for an empty pool), so at most 8 GCU. A draw
		// of 0 adds none.
		for(int n=0,limit=context.getRandomizer().nextInt(Math.max(Math.min(possibleGCU.size(),9),1));n<limit&&
				possibleGCU.size()>0;++n) //Done like this to randomise if a contact fleet should exist at all
		{ 
			create.add(possibleGCU.remove(0));
		}
		
		Collections.shuffle(possibleLCU);
		
		// The LCU draw is capped at min(size, 5) - 1, so at most 4 LCU join. With up to 8 GCU, the
		// fleet holds at most 13 members.
		for(int n=0,limit=context.getRandomizer().nextInt(Math.max(Math.min(possibleLCU.size(),5),1));n<limit&&
				possibleLCU.size()>0;++n) //Done like this to randomise if a contact fleet should exist at all
		{
			create.add(possibleLCU.remove(0));
		}
		
		// Example: 1 GCV, 4 GCU and 2 LCU make 7 members, which is just enough. 1 GCV with 5
		// others stays in the shipyard, and those members are not moved.
		if(create.size()>6&&countGCVPlains>=1)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomContactFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,29L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Military);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,long desiredVolumeSCU,
			AtomicLong outResponse)
	{
		// Forms a guard fleet for the shipyard's system when none exists. Otherwise it sends
		// reinforcements to the existing guard.
		Fleet guard=getGuardFleet(shipyard.getSolarModel());
		
		if(guard==null)
			return createGuardFleet(shipyard,maxFleetComposition);
		else
			return checkGuardFleet(shipyard,maxFleetComposition,guard,desiredVolumeSCU,outResponse);
	}

	private boolean createGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(!onWarFooting())
			return createPeacetimeGuardFleet(shipyard,maxFleetComposition);
		
		return createWarGuardFleet(shipyard,maxFleetComposition);
	}

	/**
	 * The peacetime guard takes up to 2 Scree, 2 Ridge and 1 Trench, in constituent order. Any
	 * single match is enough to form the fleet.
	 */
	private boolean createPeacetimeGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		// Capacity is tested against the LCU_SCREE hull. A shipyard too small for it forms no
		// peacetime guard.
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LCU_SCREE.getVolume())
			return false;
		
		int desireLCU=2;
		int desireLCURidge=2;
		int desireGCUTrench=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_SCREE.getTypeClass())&&desireLCU>0)
			{
				create.add(member);
				--desireLCU;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_RIDGE.getTypeClass())&&desireLCURidge>0)
			{
				create.add(member);
				--desireLCURidge;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_TRENCH.getTypeClass())&&desireGCUTrench>0)
			{
				create.add(member);
				--desireGCUTrench;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,3L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean createWarGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		// The war guard checks capacity against the LMP_GLADIUS hull, then takes up to 4 Killer, 2
		// Hooligan and 1 Troublemaker.
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LMP_GLADIUS.getVolume())
			return false;
		
		int desireLou=4;
		int desireLouB=2;
		int desireLouC=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_KILLER.getTypeClass())&&desireLou>0)
			{
				create.add(member);
				--desireLou;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_HOOLIGAN.getTypeClass())&&desireLouB>0)
			{
				create.add(member);
				--desireLouB;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_TROUBLEMAKER.getTypeClass())&&desireLouC>0)
			{
				create.add(member);
				--desireLouC;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,3L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet guard,
			long desiredVolumeSCU,AtomicLong outResponse)
	{
		// Reinforcements draw from GUARD_PEACE or GUARD_WAR with a third of the budget. The
		// transfer fleets they produce get type 4.
		if(!onWarFooting())
			return checkBattleFleet(shipyard,maxFleetComposition,guard,GUARD_PEACE,desiredVolumeSCU/3,4);

		return checkBattleFleet(shipyard,maxFleetComposition,guard,GUARD_WAR,desiredVolumeSCU/3,4);
	}

	/**
	 * Reinforces battleFleet from the shipyard in two steps. The chosen members travel in one
	 * transfer fleet that meets the target by rendezvous. Returns true only when such a transfer
	 * was sent.
	 */
	private boolean checkBattleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet battleFleet,
			MobileHullTypeDesigns designs[],long desiredVolumeSCU,int priority)
	{
		// A fleet whose maintenance already exceeds the budget receives nothing.
		if(battleFleet.getMaintenanceSCU()>desiredVolumeSCU) //Going over budget!
			return false;
		
		battleFleet.getFleetComposition(battleFleetComposition);
			
		List<FleetMember> create=new LinkedList<>();
		// Step one subtracts what tryObtainMultiple returns and stops early once the budget is
		// spent. Step two then recomputes desired from scratch, rather than carrying on from step
		// one's remainder.
		double desired=desiredVolumeSCU-battleFleet.getMaintenanceSCU();
		
		if(desired<0) //Going over budget!
			return false;
		
		//Step One: Minimum
		
		for(int n=0;n<designs.length&&!(desired<=0);++n)
		{
			for(int o=0;o<designs[n].designs.length;++o)
			{
				int countClass=battleFleetComposition.getMemberClassCount(designs[n].designs[o].getTypeClass());

				if(countClass<designs[n].minClassCount)
					desired-=tryObtainMultiple(designs[n].designs[o],designs[n].minClassCount-countClass,create,
							battleFleetComposition,shipyard);
			}
		}
		
		//Step Two: Type limits
		
		desired=desiredVolumeSCU-battleFleet.getMaintenanceSCU();
		
		if(desired>0)
		{
			Set<String> limitTypeClassNames=new TreeSet<>();
			Map<String,Integer> limitTypeMap=new TreeMap<>();
			
			for(MobileHullTypeDesigns design:designs)
			{
				for(int n=0;n<design.designs.length;++n)
				{
					// Eligibility is keyed on type and class together, so only designs listed in
					// the array qualify. The per-type cap comes from the group's maxTypeCount.
					limitTypeClassNames.add(design.designs[n].getType()+"/"+design.designs[n].getTypeClass());
					limitTypeMap.put(design.designs[n].getType(),design.maxTypeCount);
				}
			}
			
			// Candidates come from the shipyard's composition snapshot. They are shuffled so that
			// different members are picked on different ticks.
			List<FleetMember> possible=maxFleetComposition.getMilitaryMobileMembers();
			
			Collections.shuffle(possible);
			
			for(FleetMember member:possible)
			{
				String name=member.getType()+"/"+member.getTypeClass();
				
				if(limitTypeClassNames.contains(name))
				{
					int remaining=limitTypeMap.getOrDefault(member.getType(),0);
				
					// Example: maxTypeCount 20 with 18 LCU already in the fleet. The first LCU
					// candidate passes (20 > 18) and the cap drops to 19. The second passes (19 >
					// 18) and the cap drops to 18. The third fails, so two LCU are added.
					if(remaining>battleFleetComposition.getMemberTypeCount(member.getType()))
					{
						limitTypeMap.put(member.getType(),remaining-1);
						create.add(member);
						desired-=member.getMaintenanceSCU();
						
						if(desired<=0) //Satisfy desired.
							break;
					}
				}
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),"Transfer");
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			// The priority value becomes the transfer fleet's type: 4 for guard top-ups and 6 for
			// tackle top-ups.
			created.putAIIntegerValue(100,priority);
			created.spawnFrom(shipyard);
			// The transfer is given a rendezvous task towards battleFleet with a
			// JoinRendezvousAction, instead of an orbit like newly formed fleets.
			created.setTask(new RendezvousTask(created,context,DEFAULT_TASK_CALLBACK,battleFleet,Fleet.RANGE,
				new JoinRendezvousAction()));
			return true;
		}
		
		return false;
	}

	private boolean checkTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,long desiredVolumeSCU,
			AtomicLong outResponse)
	{
		// Tackle fleets are neither formed nor reinforced in peacetime.
		if(!onWarFooting()) //Only deploy when in war.
			return false;
		
		Fleet guard=getTackleFleet(shipyard.getSolarModel());
		
		if(guard==null)
			return createTackleFleet(shipyard,maxFleetComposition);
		else
			return checkTackleFleet(shipyard,maxFleetComposition,guard,desiredVolumeSCU,outResponse);
	}

	/**
	 * A tackle fleet takes up to 4 Stiletto, 2 Gladius, 2 Rapier and 2 Estoc, plus one each of the
	 * three LOU designs. It gets type 5.
	 */
	private boolean createTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LMP_GLADIUS.getVolume())
			return false;
		
		int desireLMPStiletto=4;
		int desireLMPGladius=2;
		int desireLMPRapier=2;
		int desireLMPEstoc=2;
		int desireLouA=1;
		int desireLouB=1;
		int desireLouC=1;
		List<FleetMember> create=new LinkedList<>();
		List<FleetMember> sources=shipyard.getConstituents();

		for(FleetMember member:sources)
		{
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass())&&desireLMPStiletto>0)
			{
				create.add(member);
				--desireLMPStiletto;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_GLADIUS.getTypeClass())&&desireLMPGladius>0)
			{
				create.add(member);
				--desireLMPGladius;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_RAPIER.getTypeClass())&&desireLMPRapier>0)
			{
				create.add(member);
				--desireLMPRapier;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LMP_ESTOC.getTypeClass())&&desireLMPEstoc>0)
			{
				create.add(member);
				--desireLMPEstoc;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_KILLER.getTypeClass())&&desireLouA>0)
			{
				create.add(member);
				--desireLouA;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_HOOLIGAN.getTypeClass())&&desireLouB>0)
			{
				create.add(member);
				--desireLouB;
			}
			
			if(member.getTypeClass().equals(InvolvedGroupStaticData.LOU_TROUBLEMAKER.getTypeClass())&&desireLouC>0)
			{
				create.add(member);
				--desireLouC;
			}
		}
		
		if(create.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomTackleFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			created.putAIIntegerValue(100,5L);
			created.spawnFrom(shipyard);
			orbitPrimary(created);
			return true;
		}
		
		return false;
	}

	private boolean checkTackleFleet(Fleet shipyard,DefaultFleetComposition maxFleetComposition,Fleet guard,
			long desiredVolumeSCU,AtomicLong outResponse)
	{
		// Tackle top-ups use MILITARY_TACKLE and a sixth of the budget. Their transfer fleets get
		// type 6.
		return checkBattleFleet(shipyard,maxFleetComposition,guard,MILITARY_TACKLE,desiredVolumeSCU/6,6);
	}

	/**
	 * Returns null when the largest shipyard cannot hold an LSV Blue, or when the shipyard has no
	 * SV member. Otherwise it returns the new fleet, already orbiting the primary.
	 */
	private Fleet createSeedFleet(Fleet shipyard,ShipyardCapacityFleetComposition maxFleetComposition)
	{
		if(maxFleetComposition.getMaxShipyardCapacity()<InvolvedGroupStaticData.LSV_BLUE.getVolume())
			return null;
		
		List<FleetMember> eligible=new LinkedList<>();
		
		for(FleetMember member:shipyard.getConstituents())
		{
			if(member.getType().equals("GSV")||member.getType().equals("MSV")||member.getType().equals("LSV")
					||member.getType().equals("GSV(M)")||member.getType().equals("MSV(M)")||
					member.getType().equals("LSV(M)"))
				eligible.add(member);
		}
		
		// Escort caps: 1 Mountain, 2 Escarpment and 2 Ridge always. At war, 2 Abominator, 4
		// Delinquent and 8 Murderer are added.
		int countGCUMountain=1;
		int countGCUEscarpment=2;
		int countLCURidge=2;
		int countGOUAbominator=2;
		int countGOUDelinquent=4;
		int countGOUMurderer=8;
		
		if(eligible.size()>0)
		{
			List<FleetMember> create=new LinkedList<>();
			
			// One SV is drawn at random before any escort is considered, so every seed fleet
			// carries the chosen SV.
			create.add(eligible.remove(context.getRandomizer().nextInt(eligible.size())));
			
			for(FleetMember member:shipyard.getConstituents())
			{
				if(onWarFooting())
				{
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_ABOMINATOR.getTypeClass())
							&&countGOUAbominator>0)
					{
						create.add(member);
						--countGOUAbominator;
					}
					
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_DELINQUENT.getTypeClass())
							&&countGOUDelinquent>0)
					{
						create.add(member);
						--countGOUDelinquent;
					}
					
					if(member.getTypeClass().equals(InvolvedGroupStaticData.GOU_MURDERER.getTypeClass())
							&&countGOUMurderer>0)
					{
						create.add(member);
						--countGOUMurderer;
					}
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_MOUNTAIN.getTypeClass())
						&&countGCUMountain>0)
				{
					create.add(member);
					--countGCUMountain;
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.GCU_ESCARPMENT.getTypeClass())
						&&countGCUEscarpment>0)
				{
					create.add(member);
					--countGCUEscarpment;
				}
				
				if(member.getTypeClass().equals(InvolvedGroupStaticData.LCU_RIDGE.getTypeClass())&&countLCURidge>0)
				{
					create.add(member);
					--countLCURidge;
				}
			}
			
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
					InvolvedGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
			Fleet created=new Fleet(descriptor);
			
			created.init(context);
			
			for(FleetMember member:create)
			{
				member.getDockModel().removeAll();
				member.setFleet(created);
			}
			
			// Type 15 tells factionFleetArrivedImpl to call seed when the fleet reaches the system
			// under key 111.
			created.putAIIntegerValue(100,15L);
			created.spawnFrom(shipyard);
			created.setDesignation(Designation.Habitat);
			orbitPrimary(created);
			return created;
		}
		
		return null;
	}

	private boolean checkBeltBasePrimaryFleet(Fleet shipyard,int desiredVolume,DefaultFleetComposition maxFleetComposition,
			AtomicLong outResponse)
	{
		int countLMPStiletto=maxFleetComposition.getMemberClassCount(InvolvedGroupStaticData.LMP_STILETTO.getTypeClass());
		int countSLBoulder=maxFleetComposition.getMemberClassCount(InvolvedGroupStaticData.SL_BOULDER.getTypeClass());
		// The chunk is fixed before any builds, so the loops below all use the same 1/30 share.
		long constructUnit=maxFleetComposition.getTotalShipyardCapacity()/30; //Base it on 1/30 of the cap.
		
		//desiredVolume is not considered here
		
		while(countLMPStiletto<4&&maxFleetComposition.getMaxShipyardCapacity()>=
				InvolvedGroupStaticData.LMP_STILETTO.getVolume())
		{
			if(!tryBuildMember(shipyard,InvolvedGroupStaticData.LMP_STILETTO,outResponse,constructUnit))
				return true; //Give up and go for something else.
			
			++countLMPStiletto;
		}
		
		while(countSLBoulder<4&&maxFleetComposition.getMaxShipyardCapacity()>=
				InvolvedGroupStaticData.SL_BOULDER.getVolume())
		{
			if(!tryBuildMember(shipyard,InvolvedGroupStaticData.SL_BOULDER,outResponse,constructUnit))
				return true; //Give up and go for something else.
			
			++countSLBoulder;
		}
		
		return false;
	}

    /**
     * Keeps up to 4 Stiletto. A hull that does not fit ends the loop quietly, while a failed build
     * returns true at once.
     */
    private boolean checkOutpostPrimaryFleet(Fleet solarModelFleet, int factionTechLevel, DefaultFleetComposition fleetComposition, AtomicLong tmp) {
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
     * Same rule as the outpost primary check, applied to orbital hubs.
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
     * Builds one member of each SV class not yet present, in array order, switching to SVMs at
     * war. It stops with true on the first failed build.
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

        // Adds SVs by weighted random pick while mobile maintenance stays under maintBudget. The
        // shipyard tick passes ration, or a fraction of it, depending on the base type.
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
            // The weight sum counts only designs that fit the largest shipyard.
            for (int i = 0; i < svs.length; i++)
                if (svs[i].getVolume() <= fleetComposition.getMaxShipyardCapacity())
                    ttl += svs[i].getCombatInitiative();
            if (ttl > 0) {
                int sel = context.getRandomizer().nextInt(ttl);
                int cum = 0;
                sv = null;
                // The second pass adds every design's initiative in array order and takes the
                // first whose running total reaches sel. Example: initiatives 3, 5 and 2, all
                // fitting, give ttl 10. sel 0 to 3 picks the first design, 4 to 8 the second, and
                // 9 the third.
                for (int i = 0; i < svs.length; i++) {
                    cum += svs[i].getCombatInitiative();
                    if (cum >= sel) {
                        sv = svs[i];
                        break;
                    }
                }
                if (sv != null) {
                    // A class is capped at 50 members. At the cap the method still returns true,
                    // which ends the tick's chain.
                    if (fleetComposition.getMemberClassCount(sv.getTypeClass()) < 50) {
                        if (!tryBuildMember(solarModelFleet, sv, tmp, maxShipyardCapacity)) {
                            // A failed build stores the design UID under key 113.
                            // checkExistingBuild then retries it first on the next tick.
                            solarModelFleet.putAIStringValue(113, sv.getUID());
                            return true;
                        }
                        // After a build, returns true while some budget remains, so later ticks
                        // keep adding SVs.
                        return maintBudget - solarModelFleet.getMobileMaintenanceSCU() > 0;
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps up to 4 Stiletto and 2 Boulder, in that order. The same fit and failure rules apply as
     * in the other primary checks.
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
     * Fills fixed quotas in this order: 4 each of Scree, Ridge, Trench, Escarpment and Mountain; 2
     * Plains; min(level, 2) each of LTC and MTC; 1 GTC; 1 MSV Desert. A quota whose hull does not
     * fit is skipped, while a failed build returns true.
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

        // factionTechLevel receives getFleetScale from the shipyard tick. A value of 0 or less
        // skips LTC and MTC entirely.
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
        // The Cliff quota is min((level - 2) × 2, 24). Level 5 gives 6, level 14 or more gives 24,
        // and level 2 or less builds none.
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
        // Filament bases keep a flat quota of 4 Cliff members, whatever the level.
        for (; count < 4; count++) {
            if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.SL_CLIFF.getVolume())
                break;
            if (!tryBuildMember(solarModelFleet, InvolvedGroupStaticData.SL_CLIFF, tmp, maxShipyardCapacity))
                return true;
        }

        return false;
    }

    private boolean checkInterdictionFleet(Fleet solarModelFleet, DefaultFleetComposition fleetComposition, long maintBudget, AtomicLong tmp) {
        // Interdiction fleets exist only at war. One is formed for the shipyard's system if
        // missing, otherwise the existing one is topped up.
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

        // Capacity is tested against LOU_HOOLIGAN. The new fleet then takes at most one Stiletto
        // and one Torturer, gets type 10, and orbits the primary.
        if (fleetComposition.getMaxShipyardCapacity() < InvolvedGroupStaticData.LOU_HOOLIGAN.getVolume())
            return false;

        int stilettos = 1;
        int torturers = 1;
        FleetMember member;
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
                member.getDockModel().removeAll();
                member.setFleet(interdictionFleet);
            }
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

        // The top-up budget is a third of maintBudget, like the guard top-up.
        maintBudget = maintBudget / 3;
        mdesigns = MILITARY_INTERDICTION;

        // Transfers are sent only within one system. An interdiction fleet elsewhere gets nothing
        // from this shipyard.
        if (solarModelFleet.getSolarModel() != interdictionFleet.getSolarModel())
            return false;

        spaceAvailable = maintBudget - interdictionFleet.getMaintenanceSCU();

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
                    if (battleFleetComposition.getMemberClassCount(mdesign.designs[j].getTypeClass()) <
                            mdesigns[i].minClassCount)
                        spaceAvailable -= tryObtainMultiple(mdesign.designs[j],
                                mdesigns[i].minClassCount,
                                preSort,
                                battleFleetComposition,
                                solarModelFleet);
                }
            }

        // Unlike checkBattleFleet, step two has no per-type cap. Listed members are taken until
        // the budget reaches zero or below.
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
            // Type 11 marks interdiction transfers. Guard and tackle transfers use 4 and 6
            // instead.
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
        // Every task, recovered or new, reports to the same shared callback.
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
        // Once the faction has no fleets left in the system, the listener is detached, so that
        // system's events stop reaching aiSolarModelListener.
        if (solarModel.getFactionFleets(faction).size() == 0)
            solarModel.removeSolarModelListener(aiSolarModelListener);
    }

    @Override
    public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel) {
        // Arrival handling is handed to the task manager's execute and runs under the controller
        // lock.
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
        // Reads three keys: 100 for the type, 109 for the home or target system, and 111 for the
        // pending destination.
        Long aiFleetType = fleet.getAIIntegerValue(100);
        String targetUID = fleet.getAIStringValue(109);
        String destinationUID = fleet.getAIStringValue(111);

        if (aiFleetType != null)
            switch ((int) (long) aiFleetType) {
                case 8:
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    // Type 8 at its destination: if the target is this system, it orbits the
                    // primary and re-checks offence; any other destination starts an assault. A
                    // fleet just passing through only re-checks offence.
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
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
                    // A transport at its destination holds an export rendezvous with the transport
                    // target, or orbits the primary when there is none.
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
                    // A seed fleet seeds only in the system named under key 111. Passing through
                    // other systems does nothing.
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        seed(fleet, solarModel);
                    }
                    break;
                case 29:
                    // A contact fleet orbits randomly at its destination. The listener and offence
                    // check run on every arrival.
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        orbitRandom(fleet);
                    }
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    checkOffence(solarModel);
                    break;

                // Type 34 runs checkFactionDefence on every arrival. At its destination it first
                // clears key 111 and orbits the primary.
                case 34:
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        fleet.removeAIStringValue(111);
                        orbitPrimary(fleet);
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
        // Claims a field not yet in the seeded set. It records the field under key 120 and orders
        // an orbital build there.
        if (beltField != null && !belts.contains(beltField.getUID())) {
            fleet.putAIStringValue(120, beltField.getUID());
            fleet.buildOrbital(beltField, null);
            return true;
        }
        return false;
    }

    // AI string value 109 holds the targeted system, 120 the targeted object
    private void seed(Fleet fleet, SolarModel solarModel)
    {
        // Picks one spot in a fixed order (filament field, inner belt, outer belt, primary
        // station, rocky planet, satellite) and orders a build there. It orbits the primary if
        // nothing qualifies. A system owned by another faction, or held by the player, sends the
        // fleet back home instead.
        String AISystem = null;
        // Same ownership rule as the first two tests in checkSeedPrecondition. A recent conquest
        // by this faction overrides player occupation.
        if (!isNonPlayerOccupied(solarModel) &&
                (!solarModel.isPlayerOccupied() || solarModel.isRecentConquest(this.faction)))
        {
            // Key 109 now names this system, so later fallbacks return the fleet here.
            fleet.putAIStringValue(109, solarModel.getUID());

            Orbitable orbitable = solarModel.getPrimaryOrbitable();
            Set<String> seeded = this.getSeededObjects(solarModel);
            String systemName = this.nameFactory.getSystemName(this.faction, solarModel);

            // Try to seed a belt
            OrbitalResourceField filamentField = solarModel.getFilamentField();
            // Belts, planets and satellites are tried only when the system has a filament field,
            // matching isSeedCandidate.
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, filamentField, seeded)) return;
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, solarModel.getInnerAsteroidField(), seeded)) return;
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, solarModel.getOuterAsteroidField(), seeded)) return;

            // Try to seed an orbital
            if (orbitable != null && !seeded.contains(orbitable.getUID()))
            {
                // All three primary tests lead to the same buildOrbital call.
                // addOrbitalFleetMember applies the same tests in the same order to choose the
                // station type.
                if (InvolvedGroupStaticData.isOrbitalCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
                else if (InvolvedGroupStaticData.isMajorOutpostCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
                else if (InvolvedGroupStaticData.isMinorOutpostCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
            }

            // Try to seed a planet
            for (RockyPlanet p : solarModel.getRockyPlanets())
            {
                // A planet is skipped if any fleet is already linked to it, or if its UID is
                // already in the seeded set.
                if (filamentField != null && InvolvedGroupStaticData.isSeedCandidate(p) && p.getLinkedFleet() == null && !seeded.contains(p.getUID()))
                {
                    fleet.putAIStringValue(120, p.getUID());
                    fleet.buildBase(p, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }

            // Try to seed a satellite
            for (Satellite s : solarModel.getSatellites())
            {
                if (filamentField != null && InvolvedGroupStaticData.isSeedCandidate(s) &&  s.getLinkedFleet() == null && !seeded.contains(s.getUID()))
                {
                    fleet.putAIStringValue(120, s.getUID());
                    fleet.buildBase(s, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }

            // With nothing left to claim, the seed fleet simply orbits the primary and stays in
            // the system.
            this.orbitPrimary(fleet);
        }
        else if (((AISystem = fleet.getAIStringValue(109)) != null) &&
                 ((solarModel = this.context.getGalacticModel().getSolarModelByUID(AISystem)) != null))
        {
            // Jumps to the home system recorded earlier. Nothing happens if no key 109 value
            // exists or its system cannot be found.
            fleet.generalJump(solarModel, DEFAULT_TASK_CALLBACK, this.passiveRouteConstraint);
        }
    }

    // AI integer value 100 holds the fleet type
    @Override
    public void factionFleetPostPlayerCombat(SolarModel solarModel, Fleet fleet, Fleet opposingFleet, long velocity)
    {
        // Lost bases of types 1, 2, 16, 22 and 23 trigger checkPlayerArmistice. Other lost fleets
        // cause nothing, and surviving fleets are reset.
        if (fleet.isDestroyed())
        {
            Long type = fleet.getAIIntegerValue(100);
            if (type != null)
            {
                switch((int)type.intValue())
                {
                    case 1: 
                    case 2: 
                    case 16: 
                    case 22: 
                    case 23: 
                        this.checkPlayerArmistice();
                        return;
                }
            }
        }
        else
            this.resetFleet(fleet);
    }

    @Override
    public void factionFleetPostAICombat(SolarModel solarModel, Fleet fleet, Fleet opposingFleet, long velocity)
    {
        // Only survivors are reset after AI combat. Losses to other AI factions have no armistice
        // handling.
        if (!fleet.isDestroyed())
        {
            this.resetFleet(fleet);
        }
    }

    @Override
    public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel source)
    {
        // Taking the fleet out of its tracking set lets the per-system count checks in the
        // shipyard tick replace it.
        super.factionFleetRemoved(faction, fleet, source);
        Long fType = fleet.getAIIntegerValue(100);
        // Untyped fleets map to 0 and match no case.
        switch(fType == null ? 0 : fType.intValue())
        {
            case 13:
                this.interSystemTransportFleets.remove(fleet);
                break;
            case 31:
                this.svFleets.remove(fleet);
                break;
            case 29:
                this.contactFleets.remove(fleet);
                break;
        }
    }

    @Override
    public void resetScout(Fleet fleet)
    {
        ReentrantLock rl = this.getLock();
        rl.lock();
        try
        {
            // Fleets that cannot jump are left as they are. The rest orbit a random object in
            // their current system.
            if (fleet.isDestroyed() || !fleet.isJumpCapable())
                return;
            this.orbitRandom(fleet);
        }
        finally
        {
            rl.unlock();
        }
    }

    @Override
    public Set<MobileHullDesign> getShipDesigns()
    {
        return InvolvedGroupStaticData.SHIP_DESIGNS;
    }

    @Override
    public SkillModel createSkillModel()
    {
        return InvolvedGroupStaticData.createSkillModel();
    }

    /**
     * Seeds one system at world creation, with no ownership checks. A filament field brings a
     * filament base (12), seed-candidate planet and satellite bases (1), and belt bases (2). The
     * primary independently gets an orbital (16), else a major (22), else a minor outpost (23).
     */
    @Override
    public void seed(Volume universe, DiasporaContext context, Faction faction)
    {
        SolarModel model = universe.getSolarModel();
            
        OrbitalResourceField filamentField = model.getFilamentField();
        if (filamentField != null)
        {
            Fleet fleet = InvolvedGroupStaticData.FLEET_SEED_FILAMENT.create(model.getName() + " fb", faction, this.nameFactory, context);
            model.addSolarObject(fleet);
            fleet.putAIIntegerValue(100, 12L);

            OrbitalConfiguration orbitalConfiguration = filamentField.getOrbitalConfiguration();

            // Offset and right ascension start at 0. Period, radius and speed copy the field's own
            // orbit.
            long orbitalOffset = 0;
            double rightAscension = 0;
            long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
            double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
            double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
            
            fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                    filamentField,
                    orbitalOffset,
                    orbitalPeriod2,
                    rightAscension,
                    orbitalRadius,
                    orbitalVelocity                    
            ));

            // The third argument is maxStorageSpace, here 400 times the extraction, as in
            // FILAMENT_MODULE_BASE.
            this.addManufacturingStationFleetMember(context, fleet, (400L * filamentField.getAIExtraction()));

            for(RockyPlanet planet : model.getRockyPlanets())
            {
                if (InvolvedGroupStaticData.isSeedCandidate(planet))
                {
                    Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_PLANET.create(planet.getName(), faction, this.nameFactory, context);
                    model.addSolarObject(fleet2);
                    fleet2.putAIIntegerValue(100, 1L);
                    // A rocky planet base starts with a habitat of 500000, a manufacturing member
                    // of 100 times support, and seven extraction members totalling 220000.
                    this.addBaseHabitatFleetMember(context, fleet2, 500000);
                    this.addBaseManufacturingFleetMember(context, fleet2, 100L * planet.getAISupport());
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);
                    
                    // The link is set in both directions, so isSeedCandidate and seed later treat
                    // this planet as taken.
                    fleet2.setLinkedPlanet(planet);
                    planet.setLinkedFleet(fleet2);
                }
            }

            for(Satellite sat : model.getSatellites())
            {
                if (InvolvedGroupStaticData.isSeedCandidate(sat))
                {
                    Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_SATELLITE.create(sat.getName(), faction, this.nameFactory, context);
                    model.addSolarObject(fleet2);
                    fleet2.putAIIntegerValue(100, 1L);
                    // A satellite base is smaller: a habitat of 200000 and extraction members
                    // totalling 95000.
                    this.addBaseHabitatFleetMember(context, fleet2, 200000);
                    this.addBaseManufacturingFleetMember(context, fleet2, 100L * sat.getAISupport());
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 5000);                    
                    
                    fleet2.setLinkedPlanet(sat);
                    sat.setLinkedFleet(fleet2);
                }
            }

            
            OrbitalResourceField outerAsteroidField = model.getOuterAsteroidField();
            if (outerAsteroidField != null)
            {
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_BELT.create(model.getName() + " ob", faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 2L);
                OrbitalConfiguration outerOrbitalConfiguration = outerAsteroidField.getOrbitalConfiguration();

                long _ra = 0;
                double _rightAscension = 0;
                long _orbitalPeriod = outerOrbitalConfiguration.getOrbitalPeriod();
                double _orbitalRadius = outerOrbitalConfiguration.getOrbitalRadius();
                double _orbitalVelocity = outerOrbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        outerAsteroidField,
                        _ra,
                        _orbitalPeriod,
                        _rightAscension,
                        _orbitalRadius,
                        _orbitalVelocity                    
                ));
                // Belt bases get 100 times the field's extraction, a quarter of the filament rate.
                this.addManufacturingStationFleetMember(context, fleet2, (100L * outerAsteroidField.getAIExtraction()));
            }
            
            OrbitalResourceField innerAsteroidField = model.getInnerAsteroidField();
            if (innerAsteroidField != null)
            {
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_BELT.create(model.getName() + " ib", faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 2L);
                OrbitalConfiguration outerOrbitalConfiguration = innerAsteroidField.getOrbitalConfiguration();

                long _ra = 0;
                double _rightAscension = 0;
                long _orbitalPeriod = outerOrbitalConfiguration.getOrbitalPeriod();
                double _orbitalRadius = outerOrbitalConfiguration.getOrbitalRadius();
                double _orbitalVelocity = outerOrbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        innerAsteroidField,
                        _ra,
                        _orbitalPeriod,
                        _rightAscension,
                        _orbitalRadius,
                        _orbitalVelocity                    
                ));
                this.addManufacturingStationFleetMember(context, fleet2, (100L * innerAsteroidField.getAIExtraction()));
            }
        }

        // The primary station is seeded whether or not the system has a filament field.
        Orbitable primaryOrbitable = model.getPrimaryOrbitable();
        if (primaryOrbitable != null)
        {
            if (InvolvedGroupStaticData.isOrbitalCandidate(model))
            {
                String name = this.nameFactory.getHubName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_ORBITAL.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 16L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));
                // The same figure as BIG_O_MODULES, passed here as storage space rather than as a
                // module target.
                this.addBigOFleetMember(context, fleet2, 8000000000000L);
            }
            else if (InvolvedGroupStaticData.isMajorOutpostCandidate(model))
            {
                String name = this.nameFactory.getOutpostName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 22L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));

                this.addOutpostFleetMember(context, fleet2, 50000000L);
            }
            else if (InvolvedGroupStaticData.isMinorOutpostCandidate(model))
            {
                String name = this.nameFactory.getOutpostName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 23L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                double orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));
                this.addOutpostFleetMember(context, fleet2, 5000000L);
            }
        }
    }

    public LightweightBaseFleetMember addBigOFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        // Every add*FleetMember method follows the same steps: take a new ship UID with the given
        // storage and template, init it, attach it to the fleet, then recover. They differ only in
        // the template they use.
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_ORBITAL_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addOutpostFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addManufacturingStationFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BELT_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover(); 
        
        return shipFleetMember;
    }

    @Override
    public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet)
    {
        // Builds a planet base: type 1, the planet's name, General designation, then a habitat.
        // Both rocky planets and satellites get 20000 modules. Returns null for any other planet
        // kind or when no planet is linked.
        Planet planet = fleet.getLinkedPlanet();
        if (planet != null)
        {
            if (planet instanceof RockyPlanet)
            {
                RockyPlanet rockyPlanet = (RockyPlanet) planet;
                fleet.putAIIntegerValue(100, 1L);
                fleet.setName(rockyPlanet.getName());
                fleet.setDesignation(Designation.General);
                // establishControl runs while the fleet still has no habitat member.
                this.establishControl(fleet);

                LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                // 500000/25 is 20000, the same as the satellite case and HABITAT_MODULES.
                baseHab.setDesiredModules(500000/25);
                return baseHab;
            }
            if (planet instanceof Satellite)
            {
                Satellite satellite = (Satellite) planet;
                fleet.putAIIntegerValue(100, 1L);
                fleet.setName(satellite.getName());
                fleet.setDesignation(Designation.General);
                this.establishControl(fleet);

                LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                baseHab.setDesiredModules(20000);
                return baseHab;
            }
        }
        return null;
    }

    @Override
    public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet)
    {
        // Chooses a station by anchor, in this order: resource field (filament gives 12, any other
        // belt gives 2), then linked planet, then orbit of the primary (16, 22 or 23). Returns
        // null when none applies, including orbits of non-primary objects.
        OrbitalResourceField resourceField = fleet.getOrbitingResourceField();
        if (resourceField != null)
        {
            SolarModel solarModel = resourceField.getSolarModel();
            
            fleet.setName(resourceField.getName());
            switch(resourceField.getBeltType())
            {
                case Filament:
                    fleet.putAIIntegerValue(100, 12L);
                    fleet.setDesignation(Designation.Extraction);
                    this.establishControl(fleet);
                    LightweightBaseFleetMember resourceBelt = this.addManufacturingStationFleetMember(context, fleet, 1);
                    resourceBelt.setDesiredModules(400L * resourceField.getAIExtraction());
                    return resourceBelt;
                default:
                    fleet.putAIIntegerValue(100, 2L);
                    fleet.setDesignation(Designation.Extraction);
                    this.establishControl(fleet);
                    resourceBelt = this.addManufacturingStationFleetMember(context, fleet, 1);
                    resourceBelt.setDesiredModules(100L * resourceField.getAIExtraction());
                    return resourceBelt;
           }
        }
        else
        {
            Planet planet = fleet.getLinkedPlanet();
            if (planet != null)
            {
                String systemName = this.nameFactory.getSystemName(this.faction, planet.getSolarModel());
                
                if (planet instanceof RockyPlanet)
                {
                    RockyPlanet rockyPlanet = (RockyPlanet) planet;
                    fleet.putAIIntegerValue(100, 1L);
                    // The name is the system name followed by NameUtil.toRomanNumerals of the
                    // planet's ordinal.
                    fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
                    fleet.setDesignation(Designation.General);
                    this.establishControl(fleet);
    
                    LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                    baseHab.setDesiredModules(500000/25);
                    return baseHab;
                }
                if (planet instanceof Satellite)
                {
                    Satellite satellite = (Satellite) planet;
                    fleet.putAIIntegerValue(100, 1L);
                    fleet.setDesignation(Designation.General);
                    // Example: satellite ordinal 2 of parent planet 3 gives 'a' + 1 = 'b'. The
                    // name is then the system name, the numeral for 3, and "b".
                    char satName = (char) ('a' + (satellite.getOrdinal() - 1));
                    fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satName));
                    this.establishControl(fleet);
    
                    LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                    baseHab.setDesiredModules(20000);
                    return baseHab;
                }
            }

            Orbitable orbitable = fleet.getOrbiting();
            if (orbitable != null)
            {
                SolarModel toObject = orbitable.getSolarModel();
                // Only a fleet orbiting the system's primary gets a hub or outpost. Orbits of
                // other objects fall through to null.
                if (orbitable == toObject.getPrimaryOrbitable())
                {
                    if (InvolvedGroupStaticData.isOrbitalCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 16L);
                        fleet.setName(this.nameFactory.getHubName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        LightweightBaseFleetMember orbital = this.addBigOFleetMember(context, fleet, 1);
                        orbital.setDesiredModules(8000000000000L);
                        return orbital;
                    }
                    else if (InvolvedGroupStaticData.isMajorOutpostCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 22L);
                        fleet.setName(this.nameFactory.getOutpostName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        LightweightBaseFleetMember outpost = this.addOutpostFleetMember(context, fleet, 1);
                        outpost.setDesiredModules(50000000L);
                        return outpost;
                    }
                    else if (InvolvedGroupStaticData.isMinorOutpostCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 23L);
                        fleet.setName(this.nameFactory.getOutpostName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        LightweightBaseFleetMember outpost = this.addOutpostFleetMember(context, fleet, 1);
                        outpost.setDesiredModules(5000000L);
                        return outpost;
                    }               
                }
            }
        }
        return null;
    }

    public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

	/**
	 * Self-rescheduling faction tick without the controller lock. It adjusts the cultural,
	 * non-aggression and alliance opinion modifiers towards the player.
	 */
	private final class FactionTreatyOpinionTick implements Runnable
		{
		/*
		 * Recomputes the treaty-based opinion modifiers towards the player, then reschedules itself
		 */
		public FactionTreatyOpinionTick()
			{
			}

		public void run()
			{
			try
				{
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(playerFaction);
				if (relation.isActiveTreaty(TreatyType.CulturalExchange))
					{
					double factionSize = faction.getPopulation();
					// Reads key 144 and zeroes it in one call, so what has accumulated since the
					// last run is consumed exactly once.
					long thaw = faction.getAndSetAIIntegerValue(144, 0L);
					if (factionSize > 0 && thaw > 0)
						{
						int mod = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// Example: population 1000 with modifier 2 gives 4000. A thaw above 8000
						// may raise the modifier to 3 (capped at 20), and below 4000 may lower it.
						// In between it stays. Each change has a 50% chance.
						factionSize *= Math.pow(2, mod);
						if (thaw > factionSize * 2)
							{
							if (mod < 20 && context.getRandomizer().nextDouble() < 0.5)
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, mod + 1);
							}
						else if (thaw < factionSize)
							{
							if (context.getRandomizer().nextDouble() < 0.5)
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					else
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				else
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);

				Treaty treaty = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if (treaty != null)
					{
					long timeElapsedMillans = context.getClock().getTimeInMillans() - treaty.getCreationTimeMillans();
					// Elapsed millans are divided by 2^32 and then by 16, capped at 10. Example:
					// an elapsed time of 40×2^32 gives 2.
					int timeElapsedYears = (int) Math.min(10, timeElapsedMillans / 4294967296L / 16);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, timeElapsedYears);
					}

				if (faction.isAlliedWith(playerFaction))
					{
					// Key 138 holds the alliance start time, defaulting to 0 when absent.
					long allianceTime = Math.max(faction.getAIIntegerValue(138, 0L),
							faction.getAIIntegerValue(138, 0L));
					// Same scale with divisor 8, capped at 20. Example: 40×2^32 elapsed gives 5.
					int timeElapsedYears = (int) Math.min(20, (context.getClock().getTimeInMillans() - allianceTime) / 4294967296L / 8);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, timeElapsedYears);
					}
				}
			finally
				{
				// Runs in finally, so the tick updates key 117 and reschedules even if the body
				// throws.
				long runTimeMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, runTimeMillans);
				context.getTaskManager().scheduleAbsolute(this, runTimeMillans);
				}
			}
		}

	/**
	 * Self-rescheduling faction tick that puts the faction on a war footing when enough player
	 * ships gather near the galactic centre. Once at war, it only reschedules.
	 */
	private final class FactionEncroachmentTick implements Runnable
		{
		/*
		 * Puts the faction on a war footing when too many player ships gather near the centre, then reschedules itself
		 */
		public void run()
			{
			final ReentrantLock lock = getLock();
			lock.lock();
			try
				{
				if (!onWarFooting())
					{
					double encroachmentFleetStrength = 0;
					for (Fleet fleet : context.getFactionManager().getPlayerFaction().getFleets())
						{
						SolarModel solarModel = fleet.getSolarModel();
						if (solarModel != null)
							if (solarModel.getProportionalDistanceFromCentre() < 0.3)
								encroachmentFleetStrength += fleet.getNumberOfMembers();
						}

					// Compares the member count of player fleets in systems closer than 0.3 to the
					// centre with 50 per hub fleet. Example: 2 hub fleets means more than 100
					// members triggers war.
					if (encroachmentFleetStrength > hubFleets.size() * 50)
						faction.putAIIntegerValue(131, 1L);
					}
				}
			finally
				{
				// The lock is released before rescheduling. The next time is saved under key 119.
				lock.unlock();
				long runTimeMillans = context.getClock().getTimeInMillans() + getEncroachmentTickDurationMillans();
				faction.putAIIntegerValue(119, runTimeMillans);
				context.getTaskManager().scheduleAbsolute(this, runTimeMillans);
				}
			}
		}

	public LightweightBaseTemplate getBaseTemplate(String implementation)
		{
		// Base templates come straight from InvolvedGroupStaticData, without taking the lock.
		return InvolvedGroupStaticData.getBaseTemplate(implementation);
		}

	/**
	 * Fills a mounting list with PhysicalDissociators at index and pairs of ElectroMagnetic mounts
	 * at index/2, doubling index each round. Extraction and manufacturing members work with half
	 * the hardpoint volume.
	 */
	public MountingList getBaseMountingList(FleetMember member)
		{
		int attempts;

		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			long volume = member.getHardpointVolumeLimit();
			int count = member.getHardpointCountLimit();
			MountingList mountingList = new MountingList();
			// The loop exits only through break. Each failure resets index to 200, and the fifth
			// failure ends the loop with whatever was mounted.
			attempts = 4;
			switch (member.getDesignation())
				{
				case Extraction:
				case Manufacturing:
					volume /= 2;
					break;
				}
			outerloop: for (int index = 200;;)
				{
				if (!tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, index, 1, volume, count))
					{
					if (--attempts < 0) // Give up after repeated failures, keeping whatever was mounted so far
						break outerloop;
					index = 200;
					continue outerloop;
					}
				if (!tryAddMounting(mountingList, EmplacementType.ElectroMagnetic, index / 2, 2, volume, count))
					{
					if (--attempts < 0)
						break outerloop;
					index = 200;
					continue outerloop;
					}
				// 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 100000 (limit), then start over from 200
				if (index >= 100000)
					index = 200;
				else
					index = Math.min(100000, index * 2);
				}

			return mountingList;
			}
		finally
			{
			lock.unlock();
			}
		}

	public void initMarket()
		{
// METALS/MINERALS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_RARE, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, 100, 0, null);

// CHEMICALS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_WATER, 100, 0, null);

// FILAMENTS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, 20, 0, null);

// XENOTECH
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_EPM_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_HULL_PLATING, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WARP_INDUCTORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);

// MERCHANDISE
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_BEVERAGE, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FRUIT, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_SPICES, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PSYCHOACTIVE, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_GEMSTONES, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PETS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FLOWERS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_ESSENTIAL_OILS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 50, 0, 10000);

// LIFEFORMS
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_REFUGEES, 100, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_PIRATES, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_PRISONERS, 50, null, 10000);

// PRICES
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, null, 2L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, null, 3L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_RARE, null, 8L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, null, 10L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, null, 1L);

		setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_WATER, null, 1L);

		setMarketPrice(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, null, 2L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, null, 10L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, null, 8L);

		// Merchandise prices go to merchandisePrices as base prices rather than through
		// setMarketPrice, so getQuote serves them.
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 23L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 15L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 71L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 26L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 52L);

		setMarketPrice(HUB_LIMITS, FreightType.LIVE_REFUGEES, 2L, null);
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_PIRATES, 1L, null);
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_PRISONERS, 1L, null);

		// Foreign aid that the hub's freight tick dumps is added to faction key 150, the reserve
		// the shipyard tick draws from.
		setFreightLimits(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 500, 0, 10000);
		setMarketPrice(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		}

	public RouteConstraint getRouteConstraint(Fleet fleet)
		{
		return passiveRouteConstraint;
		}

	public MunitionModel getMunitionModel()
		{
		return munitionModel;
		}

	/**
	 * No faction counts as a rival.
	 */
	protected boolean isRival(Faction faction)
		{
		return false;
		}

	/**
	 * Sends a jump-capable fleet away. It goes to a pending destination under key 111 if there is
	 * one, otherwise to a random neighbour.
	 */
	public void evacuateFleet(Fleet fleet)
		{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			if (fleet.isDestroyed() || !fleet.isJumpCapable())
				return;

			String aiStringValue = fleet.getAIStringValue(111);
			if (aiStringValue != null)
				{
				SolarModel targetSystem = context.getGalacticModel().getSolarModelByUID(aiStringValue);
				if (targetSystem != null)
					if (fleet.getSolarModel() != targetSystem)
						{
						fleet.sacrificeForJump();
						fleet.generalJump(targetSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						return;
						}
				}

			// The test list is a copy, so removing player-held systems from it leaves targetList
			// whole for the fallback.
			List<SolarModel> targetList = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			List<SolarModel> testList = new ArrayList<SolarModel>(targetList);
			for (Iterator<SolarModel> iterator = testList.iterator(); iterator.hasNext();)
				{
				SolarModel model = iterator.next();
				if (faction.isHostileTowardsPlayer() && model.hasPlayerFleets())
					iterator.remove();
				}

			// Neighbours without player fleets are preferred. If every neighbour is excluded, any
			// neighbour is chosen.
			SolarModel selectSystem = selectRandom(testList);
			if (selectSystem == null)
				selectSystem = selectRandom(targetList);

			if (selectSystem != null)
				{
				// The origin goes under key 107, which FleetContactTick reads to avoid heading
				// straight back.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, selectSystem.getUID());
				fleet.sacrificeForJump();
				// This jump uses transfuseJump with no route constraint, unlike the general jumps
				// elsewhere.
				fleet.transfuseJump(selectSystem, DEFAULT_TASK_CALLBACK);
				}
			else
				{
				// Fallback - no adjacent system to flee to.
				orbitRandom(fleet);
				}
			}
		finally
			{
			lock.unlock();
			}
		}

	private SolarModel selectRandom(List<SolarModel> list)
		{
		if (list.size() == 0)
			return null;
		return list.get(context.getRandomizer().nextInt(list.size()));
		}

	public Fleet getPrimarySovereignFleet(SolarModel solarModel)
		{
		// Returns the first fleet of type 16, 22 or 23 in iteration order, or null if the system
		// has none.
		for (Fleet sub : solarModel.getFactionFleets(faction))
			{
			Long desig = sub.getAIIntegerValue(100);
			if (desig != null)
				{
				switch (desig.intValue())
					{
					case 16:
					case 22:
					case 23:
						return sub;
					}
				}
			}
		return null;
		}

	protected void beginHostilities(Faction aggressor)
		{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			// Declares war under key 131, then collects every system holding a faction fleet while
			// the lock is held.
			faction.putAIIntegerValue(131, 1L);
			final Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet : faction.getFleetsList())
				if (fleet.getSolarModel() != null)
					systems.add(fleet.getSolarModel());

			// The four checks per system run later through the task manager, on the set collected
			// above.
			context.getTaskManager().execute(new Runnable()
				{
				public void run()
					{
					for (SolarModel solarModel : systems)
						{
						checkOffence(solarModel);
						checkSystemGuard(solarModel);
						checkSystemTackle(solarModel);
						checkSystemInterdiction(solarModel);
						}
					}
				});
			}
		finally
			{
			lock.unlock();
			}
		}

	/**
	 * @return Whether the recorded build is still in progress.
	 */
	private boolean checkExistingBuild(Fleet fleet, int designation, DefaultFleetComposition composition, AtomicLong maxBudget)
		{
		// Same 1/30 chunk as the other shipyard checks.
		long lastBuildCapacityChunk = composition.getTotalShipyardCapacity() / 30;
		// Key 113 is written by checkSVFleet when a build fails.
		String lastBuildUID = fleet.getAIStringValue(113);
		if (lastBuildUID != null)
			{
			try
				{
				MobileHullDesign lastDesign = faction.getShipDesign(lastBuildUID);
				if (lastDesign != null && composition.getMaxShipyardCapacity() >= lastDesign.getVolume())
					if (!tryBuildMember(fleet, lastDesign, maxBudget, lastBuildCapacityChunk))
						return true;
				}
			catch (ArrayIndexOutOfBoundsException e)
				{
				}
			// Cleared after a successful retry, when the design is unknown or too large, or when
			// getShipDesign throws ArrayIndexOutOfBoundsException. It is kept only when the retry
			// fails again.
			fleet.removeAIStringValue(113);
			}
		return false;
		}

	private void scheduleSeed(final Fleet fleet)
		{
		long seedMillans = 0;
		// Same reuse pattern as scheduleShipyard, using fleet key 112 for the seed tick.
		Long mark = fleet.getAIIntegerValue(112);
		if (mark == null)
			{
			seedMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, seedMillans);
			}
		else
			seedMillans = mark;
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), seedMillans);
		}

	public boolean isFactionViable()
		{
		return true;
		}

	protected int getAssaultFleetMaxSize()
		{
		return 1000;
		}

	protected int getDefenceFleetMaxSize()
		{
		return 1000;
		}

	protected void militaryJump(Fleet fleet, SolarModel solarModel)
		{
		// The jump starts asynchronously and uses the passive route constraint.
		fleet.asyncGeneralJump(solarModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
		}

	protected Set<SolarModel> getDiscoveredPlayerSystems()
		{
		// Collects every system currently holding a player fleet. No visibility test is made here.
		Set<SolarModel> retreatenclaves = new TreeSet<SolarModel>();
		Faction player = context.getFactionManager().getPlayerFaction();
		for (Fleet fleet : player.getFleets())
			{
			SolarModel model = fleet.getSolarModel();
			if (model != null)
				retreatenclaves.add(model);
			}
		return retreatenclaves;
		}

	protected String getAssaultFleetName(Fleet fleet, SolarModel targetSystem)
		{
		return InvolvedGroupStaticData.getRandomAssaultFleetName(context.getRandomizer());
		}

	protected String getDefenceFleetName(Fleet commander, SolarModel systemModel)
		{
		return InvolvedGroupStaticData.getRandomDefenceFleetName(context.getRandomizer());
		}

	protected void prepareDefence()
		{
		// Defence preparation runs only on a war footing.
		if (!onWarFooting())
			return;
		
		super.prepareDefence();
		}

	protected int getDesiredNumberDefenceFleets()
		{
		// Example: 12 hub fleets give 1 + 12/5 = 3 defence fleets.
		return 1 + hubFleets.size() / 5;
		}

	public boolean wouldJoinAlliance(Alliance alliance)
		{
		// This faction neither joins alliances nor accepts members into one.
		return false;
		}

	public boolean wouldAcceptFactionInAlliance(Faction aspirant, Alliance alliance)
		{
		return false;
		}

	public boolean checkSeedPrecondition(SolarModel solarModel)
		{
		// Outside a dissolved neutral zone, only systems nearer than 0.85 to the centre pass. A
		// hostile faction also requires a desired threat of 0. Example: a system at 0.9 fails
		// until the zone dissolves.
		boolean candidate = !isNonPlayerOccupied(solarModel) &&
				(!solarModel.isPlayerOccupied() || solarModel.isRecentConquest(faction)) &&
				(!faction.isPlayerHostile() || getDesiredThreat(solarModel) == 0) &&
				(isNeutralZoneDissolved() || solarModel.getProportionalDistanceFromCentre() < 0.85);
		return candidate;
		}

	public FactionMarketQuote getQuote(FreightType type)
		{
		return merchandisePrices.getQuote(type);
		}

	/**
	 * Per-base seed tick. It captures the control serial at creation and calls dispatchSeed on
	 * each run.
	 */
	private final class FleetSeedTick implements Runnable
		{
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(Fleet fleet)
			{
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
			}

		public void run()
			{
			// Returns before the try, so a destroyed or stale tick is not rescheduled and its
			// chain ends.
			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
				return;
			try
				{
				dispatchSeed(fleet);
				}
			finally
				{
				// Runs in finally, so a failure in dispatchSeed does not stop the chain. The next
				// time is saved under key 112.
				long seedMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
				fleet.putAIIntegerValue(112, seedMillans);
				context.getTaskManager().scheduleAbsolute(this, seedMillans);
				}
			}
		}

	/**
	 * Self-rescheduling faction tick that moves a few cargo members between two bases in
	 * watchedSystem.
	 */
	private final class FactionTrafficTick implements Runnable{
		public FactionTrafficTick() {
		}

		@Override
		public void run() {
			try {
				// When watchedSystem is null, the tick returns early, but finally still
				// reschedules it.
				SolarModel model = watchedSystem;
				if(model == null)
					return;
				List<Fleet> fleets = new LinkedList<Fleet>();

				for (Fleet f : model.getFactionFleets(faction)) {
					// fleet theater role
					Long l = f.getAIIntegerValue(100);
					if(l != null) {
						switch(l.intValue()) {
						case 1:
						case 2:
						case 12:
						case 16:
						case 22:
						case 23:
							fleets.add(f);
							break;
						default:
							// the rest get no default traffic handling
							break;
						}
					}
				}

				// Needs at least two base fleets. The source is removed from the list before the
				// sink is drawn, so the two always differ.
				if(fleets.size() > 1) {

					Fleet sourceFleet = fleets.remove(context.getRandomizer().nextInt(fleets.size()));
					Fleet sinkFleet = fleets.get(context.getRandomizer().nextInt(fleets.size()));

					List<FleetMember> available = new LinkedList<FleetMember>();
					for(FleetMember m : sourceFleet.getConstituents()) {
						if(m.getType().equals("GTC") || m.getType().equals("MTC") || m.getType().equals("LTC")) {
							available.add(m);
						}
					}

					List<FleetMember> trading = new LinkedList<FleetMember>();
					// Takes 1 to 4 random GTC, MTC or LTC members, or fewer if the source has
					// fewer.
					int c = 1 + context.getRandomizer().nextInt(4);
					for(int i = 0; i < c; i++) {
						if(available.size() <= 0)
							break;

						trading.add(available.remove(context.getRandomizer().nextInt(available.size())));
					}

					if(trading.size() > 0) {

						// spawn fleet
						FleetDescriptor trdfd = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), 
								InvolvedGroupStaticData.getRandomIntraSystemTransportFleetName(context.getRandomizer()));
						Fleet tradingFleet = new Fleet(trdfd);
						tradingFleet.init(context);
						for(FleetMember member : trading) {
							// removefromparent
							member.getDockModel().removeAll();
							member.setFleet(tradingFleet);
						}
						// intra-system trading role
						tradingFleet.putAIIntegerValue(100, 28L);
						tradingFleet.spawnFrom(sourceFleet);
						tradingFleet.setDesignation(Designation.Cargo);

						tradingFleet.rendezvous(sinkFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK); 
					}
				}
			}
			finally {
				long t = context.getClock().getTimeInMillans() + getTrafficTickDurationMillans();
				context.getTaskManager().scheduleAbsolute(this, t);
			}
		}

	}

	/**
	 * Per-fleet tick for type 29 contact fleets. Each run either wanders within the system or
	 * jumps to a neighbour.
	 */
	private final class FleetContactTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetContactTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			if(fleet.isDestroyed() || fleet.getControlSN() != controlSN)
				return;

			// A fleet still travelling to its key 111 destination skips this run. The finally
			// block still schedules the next one.
			try {
				// if the supposed destination hasn't been reached, exit
				if(fleet.getAIStringValue(111) != null 
						&& fleet.hasActiveTravelTask()){
					return;
				}
				// Even odds between a random orbit and a jump.
				if(context.getRandomizer().nextInt(100) < 50) {
					orbitRandom(fleet);
				}
				else {
					ArrayList<SolarModel> tryModels = new ArrayList<SolarModel> (fleet.getSolarModel().getAIAdjacentModels());
					// last origin UID
					String lastUID = fleet.getAIStringValue(107);
					// The last origin is removed only when another neighbour remains, so a
					// dead-end system still allows the way back.
					if(lastUID != null && tryModels.size() > 1) {
						SolarModel lastModel = context.getGalacticModel().getSolarModelByUID(lastUID);
						if(lastModel != null)
							tryModels.remove(lastModel);
					}
					if(tryModels.size() > 0) {
						SolarModel destModel = tryModels.get(context.getRandomizer().nextInt(tryModels.size()));
						fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, destModel.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(destModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
					else {
						orbitRandom(fleet);
					}
				}			}
			finally {
				// The next time is saved under key 105, the key establishControlImpl reuses for
				// contact fleets.
				long t = context.getClock().getTimeInMillans() + getContactTickDurationMillans();
				// next contact tick time
				fleet.putAIIntegerValue(105, t);
				context.getTaskManager().scheduleAbsolute(this, t);
			}			
		}
	}

	/**
	 * Per-base shipyard tick. It works out a launch allowance, then runs the type's chain of build
	 * and fleet checks until one returns true.
	 */
	private final class FleetShipyardTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetShipyardTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			// System.currentTimeMillis is wall-clock time, separate from game millans, and is used
			// only for the slow-tick log.
			long ws = System.currentTimeMillis();
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				if(fleet.isDestroyed() || fleet.getControlSN() != controlSN)
					return;

				// only run shipyard if fleet is in a model
				if(fleet.getSolarModel() == null)
					return;

				fleet.getFleetComposition(shipyardFleetComposition);

				// Checks run only with some shipyard capacity and more than 10000 free freight.
				// The tick still reschedules when these fail.
				if(shipyardFleetComposition.getTotalShipyardCapacity() > 0 && fleet.getFreightStore().getAvailableCapacity() > 10000L) {

					// shipyard launch rate
					Long integerValue = fleet.getAIIntegerValue(103);

					long lr = integerValue == null? 0 : integerValue.longValue();

					if(lr < 0)
						lr = 0;

					// Example: stored rate 10 and AI build rate 0.5 give launchDelta (long)(1 + 5)
					// = 6, so lr becomes 16. With a total capacity of 600, the cap is 20. The
					// delta min(4, 6) = 4 is drawn from a reserve of 3, so lr ends at 19.
					long launchDelta = (long)(1.0 + lr * context.getSettingsManager().getAIBuildRate());

					lr += launchDelta;

					long maxLaunchRate = shipyardFleetComposition.getTotalShipyardCapacity() / 30;
					if(lr > maxLaunchRate) {
						lr = maxLaunchRate;
					}

					long allowanceDelta = maxLaunchRate - lr;
					if(allowanceDelta > 0) {
						allowanceDelta = Math.min(allowanceDelta, launchDelta);

						// try to draw support from reserve
						long availableReserve = faction.getAIIntegerValue(150, 0L);
						if(allowanceDelta > 0 && availableReserve > 0) {
							allowanceDelta = Math.min(availableReserve, allowanceDelta);

							// Draws the extra from faction reserve key 150, which the hub's
							// freight tick fills from dumped foreign aid.
							faction.incAIIntegerValue(150, -allowanceDelta);
							if(allowanceDelta > 0)
								lr += allowanceDelta;
						}
					}

					// Handed to every check and stored back under key 103 afterwards, so the rate
					// carries over between ticks.
					AtomicLong allowance = new AtomicLong(lr);

					// set once one of the checks has built something
					boolean bb = false;

					// The defence budget is 6 times the system's AI support at war and 2 times in
					// peace. The SV ration is double that.
					long threatMove = onWarFooting()? fleet.getSolarModel().getAISupport() * 6: fleet.getSolarModel().getAISupport() * 2;
					long ration = threatMove * 2;

					// fleet theater role
					Long theaterRoleLO = fleet.getAIIntegerValue(100);
					if(theaterRoleLO != null) {
						int scale = getFleetScale(fleet);
						// Each base type runs a fixed chain that stops at the first true. The
						// types differ in their primary and ancillary checks and in how much of
						// the ration goes to checkSVFleet.
						switch(theaterRoleLO.intValue()) {
						case 22:
						case 23:
							bb |= checkOutpostPrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVTransitFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration, allowance);
							break;
						case 16:
							bb |= checkOrbitalPrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVTransitFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration, allowance);  
							break;
						case 12:
							bb |= checkFilamentBasePrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkFilamentBaseAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							// Filament bases give SVs a twentieth of the ration, belt bases half,
							// and planet bases a quarter.
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 20, allowance);
							break;
						case 2:
							bb |= checkBeltBasePrimaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkBeltBaseAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 2, allowance);
							break;
						case 1:
							bb |= checkExistingBuild(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkGeneralAncillaryFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkBasicSVFleet(fleet, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkGuardFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterSystemTransportFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkTackleFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkInterdictionFleet(fleet, shipyardFleetComposition, threatMove, allowance);
							if(!bb)
								bb |= checkContactFleet(fleet, scale, shipyardFleetComposition, allowance);
							if(!bb)
								bb |= checkSVFleet(fleet, shipyardFleetComposition, ration / 4, allowance);

							break;
						}
					}
					// When nothing was built, the stored rate drops to 0 and the next tick starts
					// its ramp over.
					if (!bb) {
						allowance.set(0);
					}

					fleet.putAIIntegerValue(103, allowance.get());
				}

				// Rescheduling sits inside the try after the early returns. A destroyed, stale or
				// system-less fleet therefore ends its tick chain.
				long nextTickTime = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
				// next shipyard tick time
				fleet.putAIIntegerValue(102, nextTickTime);
				context.getTaskManager().scheduleAbsolute(this, nextTickTime);
			}
			finally {
				lock.unlock();
				long ed = System.currentTimeMillis();
				long dur = ed-ws;
				// Durations over one second are logged with the faction, fleet and seconds taken.
				if(dur > 1000) {
					logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", faction, fleet, dur/1000.0));
				}
			}
		}



	}

	/**
	 * Per-hub freight tick. It dumps lifeforms and some xenotech, adds local goods, and
	 * reschedules itself under key 116.
	 */
	private final class FleetFreightTick implements Runnable {

		private final Fleet fleet;

		public FleetFreightTick(final Fleet fleet) {
			this.fleet = fleet;
		}

		/**
		 * Returns a value in [base/2, base). Example: base 1000 gives 500 to 999.
		 */
		private long randomAmount(final long base) {
			return (base / 2)
					+ (long) ((InvolvedClassicFactionController.this.context.getRandomizer().nextDouble() * base) / 2D);
		}

		@Override
		public void run() {
			final ReentrantLock lock = InvolvedClassicFactionController.this.getLock();
			lock.lock();
			try {
				if (this.fleet.isDestroyed())
					return;
				final SolarModel solarModel = this.fleet.getSolarModel();
				if (solarModel == null)
					return;
				final long capacity = this.fleet.getFreightStore().getCapacity();
				final Long aiIntegerValue = this.fleet.getAIIntegerValue(100);
				if (aiIntegerValue != null) {
					switch (aiIntegerValue.intValue()) {
						case 16:
							// Dumps up to the full capacity of each lifeform type, emptying them
							// on every run.
							this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
							this.fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
							this.fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS,
									this.randomAmount(capacity / 100));
							this.fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS,
									this.randomAmount(capacity / 100));
							// Each merchandise type is added when the system has the matching life
							// and dumped in smaller amounts otherwise. The /100 versus /250 split
							// gives adds about 2.5 times the size of dumps.
							if (solarModel.hasLife(IndigenousLife.BEVERAGE))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_BEVERAGE,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.FRUIT))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FRUIT,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.SPICE))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_SPICES,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.PSYCHOACTIVE))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE,
										this.randomAmount(capacity / 250));
							// Pets, ornamental minerals and gemstones use tenfold smaller amounts,
							// /1000 to add and /2500 to dump.
							if (solarModel.hasLife(IndigenousLife.PETS))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PETS,
										this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS,
										this.randomAmount(capacity / 2500));
							if (solarModel.hasLife(IndigenousLife.FLOWERS))
								this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FLOWERS,
										this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS,
										this.randomAmount(capacity / 250));
							if (solarModel.hasLife(IndigenousLife.OILS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS,
												this.randomAmount(capacity / 100)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS,
										this.randomAmount(capacity / 250));
							if (solarModel.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
												this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
										this.randomAmount(capacity / 2500));
							if (solarModel.hasResource(ResourceType.MERCHANDISE_GEMSTONES))
								this.fleet.getFreightStore().addUpdate(new FreightItem(
										FreightType.MERCHANDISE_GEMSTONES, this.randomAmount(capacity / 1000)));
							else
								this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES,
										this.randomAmount(capacity / 2500));
							// The amount dump returns is credited to faction reserve key 150 for
							// the shipyard tick.
							final long foreignAid = this.fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID,
									this.randomAmount(capacity / 100));
							if (foreignAid > 0)
								InvolvedClassicFactionController.this.faction.incAIIntegerValue(150, foreignAid);
							// Common metals, industrial goods, compounds, water and K filaments
							// are added on every run, whatever the system.
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_FERROUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_NONFERROUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_PRECIOUS,
									this.randomAmount(capacity / 20)));
							this.fleet.getFreightStore().addUpdate(
									new FreightItem(FreightType.REFINED_INDUSTRIAL, this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC,
									this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(
									FreightType.REFINED_COMPOUNDS_INORGANIC, this.randomAmount(capacity / 50)));
							this.fleet.getFreightStore().addUpdate(
									new FreightItem(FreightType.REFINED_WATER, this.randomAmount(capacity / 30)));
							this.fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_K_FILAMENTS,
									this.randomAmount(capacity / 20)));
							// Rare metals, superheavy metals and Q and E filaments are added or
							// dumped at the same /50 rate, depending on local resources.
							if (solarModel.hasResource(ResourceType.METALS_RARE))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_METALS_RARE,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.METALS_SUPERHEAVY))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.Q_FILAMENTS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_Q_FILAMENTS,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS,
										this.randomAmount(capacity / 50));
							if (solarModel.hasResource(ResourceType.E_FILAMENTS))
								this.fleet.getFreightStore().addUpdate(
										new FreightItem(FreightType.REFINED_E_FILAMENTS,
												this.randomAmount(capacity / 50)));
							else
								this.fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS,
										this.randomAmount(capacity / 50));
							break;
					}
					// Rescheduling happens only for typed fleets. A destroyed or system-less fleet
					// returns earlier, and its chain ends.
					final long tickTime = InvolvedClassicFactionController.this.context.getClock().getTimeInMillans()
							+ InvolvedClassicFactionController.this.getFreightTickDurationMillans();
					this.fleet.putAIIntegerValue(116, tickTime);
					InvolvedClassicFactionController.this.context.getTaskManager().scheduleAbsolute(this, tickTime);
				}
			} finally {
				lock.unlock();
			}
		}
	}
}
