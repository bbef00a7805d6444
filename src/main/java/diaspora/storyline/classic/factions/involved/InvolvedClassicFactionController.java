package diaspora.storyline.classic.factions.involved;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.freight.FreightStoreLimits;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/** Controller of the "Involved" faction in the classic game
 * 
 *
 */
public class InvolvedClassicFactionController extends AbstractClassicFactionController
{
    private static final Logger logger = Logger.getLogger(InvolvedClassicFactionController.class.getName());

    //constants
    private static final int ASSAULT_MAX_FLEET_SIZE = 1000;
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
     * 1 << 26 is 67,108,864 millans, so the shipyard and freight ticks run eight times as often as
     * the seed tick.
     */
    private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 1 << 26;
    private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 1 << 26;
    private static final long BASE_CONTACT_TICK_TIME_MILLANS = 1 << 27;
    /**
     * An int shift is fine up to 30 bits: 1 << 29 is 536,870,912 and is widened to long without
     * change.
     */
    private static final long BASE_SEED_TICK_TIME_MILLANS = 1 << 29;
    /**
     * Written as 1L because an int shift by 32 wraps to a shift by 0 and would give 1; 1L << 32 is
     * 4,294,967,296 millans.
     */
    private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1L << 32;
    /**
     * 1L is needed here too: the int 1 << 31 overflows to -2,147,483,648, while 1L << 31 stays at
     * 2,147,483,648.
     */
    private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 1L << 31;
    private static final long BASE_SV_TRANSIT_TICK_TIME_MILLANS = 1L << 31;
    /**
     * The shortest base interval here: 1 << 22 is 4,194,304 millans, 128 times shorter than the
     * encroachment tick.
     */
    private static final long BASE_TRAFFIC_TICK_TIME_MILLANS = 1 << 22;
    private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 1L << 32;

    private final ClassicFactionMerchandisePrices merchandisePrices;

    private int controlSN = 0;

    private final Set<Fleet> interSystemTransportFleets = new HashSet<>();
    private final Set<Fleet> svFleets = new HashSet<>();
    private final Set<Fleet> contactFleets = new HashSet<>();

    //local market data
    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

    private final RouteConstraint passiveRouteConstraint = new RouteConstraint()
    {
        @Override
        public boolean accepts(SolarModel solarModel)
        {
            //don't travel through other hostile factions, or the player
            for(Faction f0 : solarModel.getOccupyingFactions())
            {
                // The faction's own presence never blocks a route. The player faction is skipped
                // here because player presence is judged only by the fleet check below.
                if(f0 != faction && !f0.isPlayerFaction() && f0.isHostileTowards(faction))
                {
                    return false;
                }
            }

            //don't travel through player fleets if the faction is hostile to the player
            if(solarModel.hasPlayerFleets() && faction.isHostileTowardsPlayer())
            {
                // A system holding player fleets is still open to routes while the faction is not
                // hostile to the player.
                return false;
            }

            return true;
        }
    };

    private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

    private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

    /** Creates a new controller for a faction
     * 
     * @param faction the faction which this runs to control
     */
    public InvolvedClassicFactionController(Faction faction)
    {
        // The price tables are created here but take no part until init calls their own init and
        // registers markets.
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
        // The base class is initialised first, because the code below uses the faction's AI values
        // and the context's clock and task manager.
        super.init(ctx);

        merchandisePrices.init(ctx);
        // The hub market is registered before initMarket and before updateMarkets, so the first
        // price update already includes it.
        merchandisePrices.addMarket(HUB_LIMITS);

        initMarket();

        merchandisePrices.updateMarkets();

        //the faction knows the player from the start
        faction.getRelationTo(ctx.getFactionManager().getPlayerFaction()).setSeen(true);
        
        faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), ctx.getRandomizer());

        //next daily tick time
        Long nextTimeLong = faction.getAIIntegerValue(123);

        // A saved daily tick time is resumed as an absolute time. If none is stored, no daily tick
        // is scheduled here.
        if(nextTimeLong != null)
        {
            ctx.getTaskManager().scheduleAbsolute(DAILY_TICK, nextTimeLong);
        }

        //next treaty opinion tick time
        Long nextTreatyOpinionTick = faction.getAIIntegerValue(117);
        long ticTim;

        // On first start the treaty opinion tick time is stored. A later init then resumes at the
        // same absolute time instead of restarting the full interval.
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

        // Same resume-or-store rule as the treaty opinion tick, keyed separately.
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

        // The traffic tick is not stored, so every init schedules it one full interval after the
        // current time.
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
        // Adds nothing to the base-class recovery. Tick times survive through the faction's stored
        // AI values, which init reads.
        super.recover(yellowPages);
    }

    /**Checks if a solar system is suitable for a seed base
     * 
     * @param model the solar system to check
     * @return true if the system is suitable
     */
    private boolean isSeedCandidate(SolarModel model)
    {
        // If the precondition fails, no other rule can make the system a candidate.
        if(checkSeedPrecondition(model))
        {
            // Collects up to three resource fields. The set drops duplicates if the same field is
            // returned more than once.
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

            for(Fleet fleet : model.getFactionFleets(faction))
            {
                // Only immobile fleets claim a field or the primary. Passing mobile fleets block
                // nothing.
                if(!fleet.isMobile())
                {
                    OrbitalResourceField orField = fleet.getOrbitingResourceField();

                    if(orField != null)
                    {
                        // Removing a field that is not in the set, such as one from another
                        // system, has no effect.
                        filFields.remove(orField);
                    }

                    if(fleet.getLinkedPlanet() == model.getPrimaryOrbitable() ||
                            fleet.getOrbiting() == model.getPrimaryOrbitable())
                    {
                        primaryTaken = true;
                    }
                }
            }

            // Unclaimed fields and habitable bodies count only when the system has a filament
            // field. Without one, only the primary-body rule below can recommend the system. For
            // example, a system with a claimed filament field and an unclaimed inner asteroid
            // field returns true here.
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
                    if(InvolvedGroupStaticData.isSeedCandidate(rp))
                    {
                        // A body that already has a linked fleet is taken, whatever faction owns
                        // that fleet.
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

    private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction()
    {
        // One composition object is reused for every fleet and refilled at the start of each
        // apply. Apply is therefore not reentrant; it runs under the controller lock in the daily
        // tick.
        private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

        @Override
        public void apply(Fleet fleet)
        {
            fleet.getFleetComposition(fleetComposition);

            //automated build order lens of the fleet
            Long buildOrderLens = fleet.getAIIntegerValue(100);

            if(buildOrderLens != null)
            {
                // Computed once per fleet and shared by whichever composition check applies.
                int fleetScale = getFleetScale(fleet);

                switch(buildOrderLens.intValue())
                {
                case 1:
                    // Each case checks its anchor first (linked planet, resource field or orbited
                    // body), so a fleet that has lost its anchor is skipped rather than checked.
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

    private final Runnable DAILY_TICK = new Runnable()
    {
        @Override
        public void run()
        {
            ReentrantLock lock = getLock();
            // The lock is taken before the fleet pass and released in finally, so an exception
            // while applying to a fleet cannot leave it held.
            lock.lock();

            try
            {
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

    private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

    /**
     * Kept in the same order as SVMs, one entry per design family.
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
     * A group of hull designs under one type label with two count limits. The designs array is
     * stored as given, not copied, so it must not be changed after construction.
     */
    private static final class MobileHullTypeDesigns
    {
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

}
