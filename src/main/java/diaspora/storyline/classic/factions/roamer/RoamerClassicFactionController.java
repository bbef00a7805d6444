/*
 * Runs the AI of one Roamer-group faction, from a seeded catalogue of ship designs to the hub
 * fleets that grow, split and roam between systems. The constructor builds a repeatable set of
 * hull designs from the faction seed. At runtime, self-rescheduling tasks (shipyard, seed, scout,
 * interdiction, local traffic and daily) read and write per-fleet AI integer and string slots,
 * chiefly the role in slot 100. establishControlImpl, factionFleetArrivedImpl and resetFleet
 * switch on that role to decide what a fleet does next. Registries keyed by root-system UID hold
 * the scout, filament, guard and interdiction fleets, and their getters drop stale entries. Losing
 * the last hub turns every remaining fleet into an all-out assault, or destroys them all when
 * there is nothing to attack.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.DiasporaContext;
import diaspora.ai.ActiveAI;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.Group;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.SolarModelListener;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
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
import diaspora.storyline.classic.DefaultAssaultInterceptAI;
import diaspora.storyline.classic.FactionMarketQuote;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Specialises the classic controller with Roamer ship designs, role-driven fleet behaviour and hub
 * shipyard logic. Unqualified members used here such as hubFleets, guardFleetsBySolarModelUID,
 * interdictionFleetsBySolarModelUID, DEFAULT_TASK_CALLBACK, nameFactory, watchedSystem,
 * orbitPrimary and getAssaultTargets come from the superclass chain, because the class is
 * top-level and does not declare them.
 */
public class RoamerClassicFactionController extends AbstractClassicFactionController {
  /**
   * Combat hull type codes. Each is passed as shipClass when a design is created, and is later
   * matched against FleetMember.getType() and the composition type counts when detachments are
   * picked, so the same string has to be used in both places.
   */
  private static final String GUNBOAT_TYPE = "RGB";
  private static final String CUTTER_TYPE = "RCU";
  private static final String CORVETTE_TYPE = "RCO";
  private static final String FRIGATE_TYPE = "RFF";
  private static final String DESTROYER_TYPE = "RDD";
  private static final String CRUISER_TYPE = "RCA";
  private static final String BATTLESHIP_TYPE = "RBA";
  private static final String COLONY_TYPE = "RCC";

  /**
   * Non-combat type codes for the shipyard, cargo, passenger, extraction and manufacturing hulls.
   * The ancillary, filament, seed and traffic logic counts or selects members by these strings.
   */
  private static final String SHIPYARD_TYPE = "MSY";
  private static final String CARGO_SHIP_TYPE = "MCC";
  private static final String PASSENGER_SHIP_TYPE = "MPA";
  private static final String EXTRACTION_SHIP_TYPE = "MEX";
  private static final String MANUFACTURING_SHIP_TYPE = "MMF";
  
	private static final int ASSAULT_MAX_FLEET_SIZE = 600;

  /**
   * Base tick periods in millans. Each duration getter adds a random fraction of the base on top,
   * so successive ticks of the same kind, and ticks of different fleets, drift apart instead of
   * firing together.
   */
  private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 268435456L;
  private static final long BASE_SCOUT_TICK_TIME_MILLANS = 402653184L;
  /**
   * How long a scout roams after its first jump. FleetScoutTick stores now plus this value in slot
   * 108, and once the clock passes it the scout is sent back to its root system.
   */
  private static final long SCOUT_ENDURANCE_MILLANS = 34359738368L;
  private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 4294967296L;
  private static final long BASE_SEED_TICK_TIME_MILLANS = 4294967296L;
	private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 33554432L; 
  
	/**
	 * LIMITS_REFUGEES is configured in initMarket and applied to a colony hub's freight store
	 * while refugees are being loaded. LIMITS is put back once the refugee load reaches zero.
	 * FleetShipyardTick tells the two apart by reference identity, not by content.
	 */
	private final FreightStoreLimits LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits LIMITS_REFUGEES = new FreightStoreLimits();
  
  private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();
	/**
	 * Maps a root-system UID to the scout launched from it. checkScoutFleet creates a new scout
	 * only while no entry exists for the hub's system. TreeMap keeps the keys ordered by UID.
	 */
	private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<String, Fleet>();
	/**
	 * Maps a root-system UID to its filament fleet. Reads go through getFilamentFleet, which
	 * removes an entry once its fleet is destroyed or no longer has role 24.
	 */
	private final Map<String, Fleet> filamentFleetsBySolarModelUID = new TreeMap<String, Fleet>();
  /**
   * The current colony hub (role 21), set by establishControlImpl. getHomeAISupport and getHome
   * read it, and it is cleared when that hub is destroyed in player combat or removed.
   */
  private Fleet colonyFleet;
  
  /**
   * Route filter handed to the general and military jumps this controller orders. A system is
   * rejected when any other non-player faction occupying it is hostile to this faction. It is also
   * rejected when player fleets are present, this faction is hostile to the player, and the system
   * is in storyline set 3.
   */
  private final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
    @Override
    public boolean accepts(SolarModel solarModel) {
      for (Faction faction : solarModel.getOccupyingFactions()) {
        // The own faction and the player are skipped here because the player case is handled
        // separately below, by the revelation set rather than by the hostility flag.
        if (faction == RoamerClassicFactionController.this.faction) continue;        
        if (faction.isPlayerFaction()) continue;
        if (faction.isHostileTowards(RoamerClassicFactionController.this.faction)) {
          return false;
        }
      }  
      
      if (solarModel.hasPlayerFleets()) {
        if (RoamerClassicFactionController.this.faction.isHostileTowardsPlayer()) {
          // storyline set 3: systems where a scout was lost to player fleets
				  Set<String> revelationSystemUIDSet = 
            context.getStoryline().getAIStringSetValues(3);

		  		if (revelationSystemUIDSet.contains(solarModel.getUID())) {
            return false;
          }
        }
      }
      return true;
    }

  };
  
  /**
   * Every generated design, as returned by getShipDesigns. Apart from the colony and shipyard
   * hulls, which are kept in named fields, each design is also placed in exactly one of the role
   * lists below.
   */
  private final Set<MobileHullDesign> shipDesigns = 
    new HashSet<MobileHullDesign>();
              
  /**
   * Sorted by ascending volume at the end of createShipDesigns. checkBaseDefenceFleet relies on
   * this order when it picks random indexes below the count of designs that fit the shipyard.
   */
  private final LinkedList<MobileHullDesign> combatDesigns = 
    new LinkedList<MobileHullDesign>();             
	/**
	 * Filled in increasing size order by the create loops. createColonyFleetDesign and
	 * createFilamentFleetDesign read indexes 0 and 1, so each of these lists has to hold at least
	 * two designs.
	 */
	private final List<MobileHullDesign> cargoDesigns = 
		new LinkedList<MobileHullDesign>();              
	private final List<MobileHullDesign> passengerDesigns = 
		new LinkedList<MobileHullDesign>();              
	private final List<MobileHullDesign> extractionDesigns = 
		new LinkedList<MobileHullDesign>();              
	private final List<MobileHullDesign> manufacturingDesigns = 
		new LinkedList<MobileHullDesign>();              

	/**
	 * Direct references to the fixed-size combat hulls and the two hub hulls. The fleet designs
	 * and the seed and filament detachment pickers use them without searching the lists.
	 */
	private MobileHullDesign gunboatDesign;              
	private MobileHullDesign cutterDesign;              
	private MobileHullDesign corvetteDesign;
	private MobileHullDesign frigateDesign;
	private MobileHullDesign destroyerDesign;
	private MobileHullDesign cruiserDesign;
	private MobileHullDesign colonyDesign;
	private MobileHullDesign shipyardDesign;
          
  /**
   * One name factory shared by every design; addShipDesign attaches it.
   */
  private static final FleetMemberNameFactory MEMBER_NAME_FACTORY =
    new RoamerFleetMemberNameFactory();

  /**
   * Scratch composition refilled by getFleetComposition at the start of each FleetShipyardTick
   * build pass. It is shared across all hub fleets, so its contents are valid only within one
   * tick, and that tick holds the controller lock while using it.
   */
  private final DefaultFleetComposition shipyardFleetComposition = 
    new DefaultFleetComposition();
  
  /**
   * Bumped each time establishControlImpl runs and stamped onto the fleet. Tick objects capture
   * the fleet's number when created, so when control is re-established the older tick chains see a
   * mismatch and stop, leaving only the newest chain running.
   */
  private int controlSN = 0; 
  
  /**
   * Daily station-growth task, scheduled by dailyTick and re-armed in init from faction slot 123.
   * Once the neutral zone has dissolved, each hub fleet that is mobile and not destroyed gains one
   * manufacturing station. The station's desired modules are 2000 times the AI extraction of the
   * field the hub orbits, or else of its linked planet, plus a random amount of up to the same
   * again. Hubs with neither a field nor a planet get nothing.
   */
  private final Runnable DAILY_TICK = new Runnable() {
    @Override
    public void run() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
        for (Fleet fleet : hubFleets) {
          
          // The dissolution check sits inside the loop, so while it returns false every hub is
          // skipped and no station is added.
          if ((isNeutralZoneDissolved() == false) || 
						  (fleet.isDestroyed()) || (fleet.isMobile() == false)) {
					  continue;
          }
				  OrbitalResourceField orbitingResourceField = 
            fleet.getOrbitingResourceField();
	
          Planet linkedPlanet = fleet.getLinkedPlanet();
				
				  // An orbited resource field takes priority over a linked planet. For example, a
				  // field extraction of 3 gives a base of 6000, and getRandomModules then yields
				  // 6000 up to just under 12000.
				  if (orbitingResourceField != null) {	  
					  addManufacturingStationFleetMember(context, fleet, 1L)
						  .setDesiredModules(getRandomModules(
                2000L*
								  orbitingResourceField.getAIExtraction(), context.getRandomizer()));
				  } else if (linkedPlanet != null) {
					  addManufacturingStationFleetMember(context, fleet, 1L)
						  .setDesiredModules(getRandomModules(
                2000L*
							  linkedPlanet.getAIExtraction(), context.getRandomizer()));
          }
        }
        
        // faction integer 123: time of the next scheduled daily tick
        faction.removeAIIntegerValue(123);
      } finally {
        lock.unlock();
      }
    }
  };
  
  /**
   * Returns the base period plus up to a quarter of it, so 33554432 up to just under 41943040
   * millans, truncated toward zero.
   */
  private final long getLocalTrafficTickDurationMillans() {
		return (long)(BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS + 
			context.getRandomizer().nextDouble()*BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS/4D);
  }
    	
  /**
   * Returns the base period plus up to a quarter of it, so 268435456 up to just under 335544320
   * millans.
   */
  private final long getShipyardTickDurationMillans() {
		return (long)(BASE_SHIPYARD_TICK_TIME_MILLANS + 
			context.getRandomizer().nextDouble()*BASE_SHIPYARD_TICK_TIME_MILLANS/4D);
  }
    	
  /**
   * Returns the base period plus up to half of it, so 402653184 up to just under 603979776
   * millans.
   */
  private final long getScoutTickDurationMillans() {
		return (long)(BASE_SCOUT_TICK_TIME_MILLANS + 
			context.getRandomizer().nextDouble()*BASE_SCOUT_TICK_TIME_MILLANS/2D);
  }
    	
  /**
   * Returns the base period plus up to half of it, so 4294967296 up to just under 6442450944
   * millans.
   */
  private final long getSeedTickDurationMillans() {
		return (long)(BASE_SEED_TICK_TIME_MILLANS + 
			context.getRandomizer().nextDouble()*BASE_SEED_TICK_TIME_MILLANS/2D);
  }
    	
  /**
   * Returns the base period plus up to a quarter of it, so 4294967296 up to just under 5368709120
   * millans.
   */
  @Override
  protected long getAssaultTickDurationMillans() {
		return (long)(BASE_ASSAULT_TICK_TIME_MILLANS + 
			context.getRandomizer().nextDouble()*BASE_ASSAULT_TICK_TIME_MILLANS/4D);
  }
    	
  @Override
  protected long getDefenceTickDurationMillans() {
		return 0L;
  }
    	
  /**
   * Returns a value in the range base to just under twice the base, truncated toward zero. For
   * example, a base of 4000 with nextDouble 0.5 gives 6000. A zero base gives zero.
   */
  private static final long getRandomModules(long baseModuleLevel, Random random) {
    return (long)(baseModuleLevel + random.nextDouble()*baseModuleLevel);
  }
  
  private final DefaultFleetComposition filamentFleetComposition = 
    new DefaultFleetComposition();
  
  private final DefaultFleetComposition battleFleetComposition = 
    new DefaultFleetComposition();

  /**
   * A single instance returned by getMunitionModel, so every fleet of this faction shares it.
   */
  private final MunitionModel munitionModel =
    new InfiniteMunitionModel(1d, 1d, false, false);

  /**
   * Designs are generated here, before init, because they depend only on the faction seed. Each
   * call appends to the role lists, so createShipDesigns must run exactly once per controller.
   */
  public RoamerClassicFactionController(Faction faction) {
    super(faction, new RoamerNameFactory());
    
    createShipDesigns();
  }
  
	/**
	 * Builds a design UID as factionUID/type-index. For example, faction UID "F7", type RCU and
	 * index 1 give "F7/RCU-1". Each create method restarts its index at zero, so it is the type
	 * part that keeps UIDs from different families apart.
	 */
	private String getShipDesignUID(Faction faction, String type, int i) {
    return String.format("%s/%s-%d", faction.getUID(), type, i);    	
	}
	     		     	
	/**
	 * Emplacement lists handed to MobileHullDesignFactory. The transport, extraction and industry
	 * variants differ only in their first entry. These three and the small variant use no
	 * randomness, so they do not shift the seeded draw sequence.
	 */
	private List<Emplacement> getTransportMountingProportions() {
		List<Emplacement> em = new LinkedList<Emplacement>();

		em.add(new Emplacement(EmplacementType.Warp, 4, 1));
		em.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		em.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		
		return em;
	}	

	private List<Emplacement> getExtractionMountingProportions() {
		List<Emplacement> em = new LinkedList<Emplacement>();

		em.add(new Emplacement(EmplacementType.Extractor, 4, 1));
		em.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		em.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		
		return em;
	}	

	private List<Emplacement> getIndustryMountingProportions() {
		List<Emplacement> em = new LinkedList<Emplacement>();

		em.add(new Emplacement(EmplacementType.Infrastructure, 4, 1));
		em.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		em.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		
		return em;
	}	

	private List<Emplacement> getSmallMountingProportions() {
		List<Emplacement> em = new LinkedList<Emplacement>();

		em.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		em.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));
		em.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
		
		return em;
	}	


	/**
	 * Picks one of two layouts with random.nextInt(2). The Random is seeded from the faction, so a
	 * given faction always gets the same layout at the same point in the draw sequence.
	 */
	private List<Emplacement> getMediumMountingProportions(Random random) {
		List<Emplacement> em = new LinkedList<Emplacement>();

		switch (random.nextInt(2)) {
	  case 0:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 2, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
		  break;		  
	  case 1:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 2, 1));
		  break;		  
		}
	
		return em;
	}	
	
	/**
	 * Picks one of four layouts. Case 2 appends the same three-entry group twice, which gives six
	 * entries.
	 */
	private List<Emplacement> getLargeMountingProportions(Random random) {
		List<Emplacement> em = new LinkedList<Emplacement>();

		switch (random.nextInt(4)) {
	  case 0:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		  break;		  
	  case 1:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 3, 2));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 3, 2));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 2, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 3, 1));
		  break;		  
	  case 2:
		  for (int i = 0; i < 2; i++) {
				em.add(new Emplacement(EmplacementType.NovaEmission, 2, 1));
				em.add(new Emplacement(EmplacementType.AntiMatter, 2, 1));
				em.add(new Emplacement(EmplacementType.PhysicalDissociator, 1, 1));
      }
		  break;		  
	  case 3:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  break;		  
		}
		
		return em;
	}
	
  /**
   * Picks one of three six-entry layouts for cruiser and battleship hulls. Some emplacement types
   * appear twice with different first arguments.
   */
  private List<Emplacement> getMassiveMountingProportions(Random random) {
		List<Emplacement> em = new LinkedList<Emplacement>();

		switch (random.nextInt(3)) {
	  case 0:
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 10, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 9, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 9, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  break;		  
	  case 1:
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
		  break;		  
	  case 2:
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  break;		  
		}
		
		return em;
	}
	
  /**
   * Picks one of three layouts. createShipDesigns uses this table for both the colony and the
   * shipyard hull, and draws it separately for each.
   */
  private List<Emplacement> getColonyMountingProportions(Random random) {
		List<Emplacement> em = new LinkedList<Emplacement>();

		switch (random.nextInt(3)) {
	  case 0:
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 10, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 10, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 8, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 8, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  break;		  
	  case 1:
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 6, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 6, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 4, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 4, 1));
		  break;		  
	  case 2:
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.PhysicalDissociator, 8, 1));
		  em.add(new Emplacement(EmplacementType.NovaEmission, 6, 1));
		  em.add(new Emplacement(EmplacementType.AntiMatter, 6, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  em.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));
		  break;		  
		}
		
		return em;
	}
	
  /**
   * Attaches the shared member name factory and registers the design in shipDesigns. Role lists
   * and named fields are filled by the callers.
   */
  private void addShipDesign(MobileHullDesign mobileHullDesign) {
		mobileHullDesign.setNameFactory(MEMBER_NAME_FACTORY);
	
		shipDesigns.add(mobileHullDesign);
	}	
  
  /**
   * Uses its own Random seeded from the faction seed, so the same faction always gets the same
   * manufacturers. The loop bound re-draws random.nextInt(4) on every pass, so the count is only
   * known when the loop ends; it is always between three and six.
   */
  private List<ShipManufacturer> createShipManufacturers() {
    Random random = new Random(faction.getSeed());
    
    List<ShipManufacturer> n =
      new LinkedList<ShipManufacturer>();
      
    for (int i = 0; i < 3 + random.nextInt(4); i++) {
      String manufacturerClass = RoamerNames.getMajorName(random, 2 + random.nextInt(2));
      
      n.add(new ShipManufacturer(manufacturerClass, random.nextLong()));
    }
    
    return n;
  }
  
  /**
   * A second Random with the same seed as createShipManufacturers drives every design choice,
   * which makes the whole catalogue repeatable per faction. The order of draws matters: adding,
   * removing or reordering any random call here or in the helpers changes every design generated
   * after it.
   */
  private void createShipDesigns() {
    List<ShipManufacturer> manufacturers = createShipManufacturers();
    
    Random random = new Random(faction.getSeed());
    
    int index = 0;
       
		// maxThrustToMass is 2.0 to 2.75 in steps of 0.25. langCoeff is 0.6 to 1.0 in steps of
		// 0.05. Combat hulls get 1.5 times the thrust, so 2.25 becomes 3.375.
		double maxThrustToMass = 2d + random.nextInt(4)*0.25D;
		double langCoeff = 0.6D + random.nextInt(9)*0.05D;
		double combatThrustToMass = maxThrustToMass*1.5D;

    // Chooses one of four hub scales. The colony sizes are 50, 40, 30 and 20, paired with shipyard
    // sizes 27, 21, 15 and 12, and the extra volumes shrink with them. For example, case 2 gives a
    // 200000 extra-volume colony and a 50000 shipyard.
    switch (random.nextInt(4)) {
    case 0:
      colonyDesign = createColony(index++, COLONY_TYPE, 50, random,
        1000000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      shipyardDesign = createShipyard(index++, SHIPYARD_TYPE, 27, random,
        300000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      break;
    case 1:
      colonyDesign = createColony(index++, COLONY_TYPE, 40, random,
        500000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      shipyardDesign = createShipyard(index++, SHIPYARD_TYPE, 21, random,
        150000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      break;
    case 2:
      colonyDesign = createColony(index++, COLONY_TYPE, 30, random,
        200000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      shipyardDesign = createShipyard(index++, SHIPYARD_TYPE, 15, random,
        50000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      break;
    default:
      colonyDesign = createColony(index++, COLONY_TYPE, 20, random,
        100000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      shipyardDesign = createShipyard(index++, SHIPYARD_TYPE, 12, random,
        25000L, maxThrustToMass, langCoeff, getColonyMountingProportions(random), manufacturers);
      break;
    }
    
		addShipDesign(colonyDesign);
		addShipDesign(shipyardDesign);
		
    // Only the combat family receives combatThrustToMass; cargo, passenger, extraction and
    // manufacturing hulls share the base value.
    createCombatShips(combatThrustToMass, langCoeff, random, manufacturers);
    createCargoShips(maxThrustToMass, langCoeff, random, manufacturers);
    createPassengerShips(maxThrustToMass, langCoeff, random, manufacturers);
    createExtractionShips(maxThrustToMass, langCoeff, random, manufacturers);
    createManufacturingShips(maxThrustToMass, langCoeff, random, manufacturers);
    
    // The sort is by ascending volume. Long.compare avoids the overflow that subtracting two long
    // volumes could produce.
    Collections.sort(combatDesigns, new Comparator<MobileHullDesign>() {
      @Override
      public int compare(MobileHullDesign paramT1, MobileHullDesign paramT2) {
        return Long.compare(paramT1.getVolume(), paramT2.getVolume());
      }
    });    	
  }
  
	/**
	 * All combat hulls share one equipment map drawn here. Fixed sizes 5, 7, 9, 12, 15 and 18 come
	 * first. Their warp argument is a quarter, a third or half of langCoeff for the three smallest
	 * and full langCoeff from the frigate up. One index i runs across the whole family, so every
	 * combat UID is distinct.
	 */
	private void createCombatShips(double maxThrustToMass, double langCoeff, Random random, List<ShipManufacturer> manufacturers) {
		int i = 0;
		int size = 0;
		
		List<Emplacement> em = getSmallMountingProportions();

		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, 120 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorStabliser, 20 + random.nextInt(10));
    equip.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
    equip.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));    	
    
		size = 5;
		// The gunboat uses the fixed small emplacement list; the larger hulls draw their layouts
		// from the seeded Random.
		gunboatDesign = createCapitalCombat(i++, GUNBOAT_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff/4D, equip, em, manufacturers);
    addShipDesign(gunboatDesign);
    combatDesigns.add(gunboatDesign);

		size = 7;
		cutterDesign = createCapitalCombat(i++, CUTTER_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff/3D, equip, getMediumMountingProportions(random), manufacturers);
    addShipDesign(cutterDesign);
    combatDesigns.add(cutterDesign);

		size = 9;
		corvetteDesign = createCapitalCombat(i++, CORVETTE_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff/2D, equip, getMediumMountingProportions(random), manufacturers);
    addShipDesign(corvetteDesign);
    combatDesigns.add(corvetteDesign);

		size = 12;
		frigateDesign = createCapitalCombat(i++, FRIGATE_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff, equip, getLargeMountingProportions(random), manufacturers);
    addShipDesign(frigateDesign);
    combatDesigns.add(frigateDesign);
		
		size = 15;
		destroyerDesign = createCapitalCombat(i++, DESTROYER_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff, equip, getLargeMountingProportions(random), manufacturers);
    addShipDesign(destroyerDesign);
    combatDesigns.add(destroyerDesign);
		
		size = 18;
		cruiserDesign = createCapitalCombat(i++, CRUISER_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff, equip, getMassiveMountingProportions(random), manufacturers);
    addShipDesign(cruiserDesign);
    combatDesigns.add(cruiserDesign);
		
		// Extra cruiser-typed hulls start at 20 or 21 and step by 2 or 3 while the size is at most
		// 28. The loop leaves size at the first value above 28, which the battleship loop then
		// continues from.
		for (size = 18 + 2 + random.nextInt(2); 
      size <= 28; size += (2 + random.nextInt(2))) {

			MobileHullDesign batMD = createCapitalCombat(i++, CRUISER_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff, equip, getMassiveMountingProportions(random), manufacturers);
      addShipDesign(batMD);
      combatDesigns.add(batMD);
		}
		
		// The step is 2 plus nextInt(min(3, floor(sqrt(size)))). From size 29 upward the square
		// root is above 5, so each step is 2, 3 or 4. For example, 30, 33, 35, 39 and then 41,
		// which ends the loop.
		for (; size <= 40; size += (2 + random.nextInt(Math.min(3, (int)Math.pow(size, 0.5D))))) {
			MobileHullDesign batMD = createCapitalCombat(i++, BATTLESHIP_TYPE, size, random, maxThrustToMass, langCoeff, langCoeff, equip, getMassiveMountingProportions(random), manufacturers);
      addShipDesign(batMD);
      combatDesigns.add(batMD);
		}
	}
  
  /**
   * Creates a Military-designation design with no cargo, fuel, fuel scoop or factory volume and an
   * accommodation limit of 2. Warp speed comes from the caller, which scales it per hull size.
   */
  private MobileHullDesign createCapitalCombat(int i, String shipClass, int size, Random random, double maxThrustToMass, double langCoeff, 
			double warpSpeedLightYearsPerMillan, Map<EquipmentType, Integer> equip, List<Emplacement> emp, List<ShipManufacturer> manufacturers) {
		int fuelScoopLimit = 0;
		long additionalVolume = 0L;
		int cargoLimit = 0;
		int accommodationLimit = 2;
		int fuelLimit = 0;
		int factoryVolume = 0;
		
		return MobileHullDesignFactory.createMobileHullDesign(
		  getShipDesignUID(faction, shipClass, i), shipClass, RoamerNameFactory.getShipTypeClass(faction,
        shipClass, size, random, manufacturers), size, maxThrustToMass,
			langCoeff, fuelScoopLimit, additionalVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, null, 
      equip, warpSpeedLightYearsPerMillan, emp, RoamerGroupStaticData.ATTRIBUTES, Designation.Military);
	}
	
  /**
   * Creates a General-designation hub hull with cargo, accommodation and fuel limits of 50 each
   * and its own seeded equipment draws. langCoeff is also passed as the warp-speed argument.
   */
  private MobileHullDesign createColony(int i, String shipClass, int size, Random random, 
      long additionalVolume, double maxThrustToMass, double langCoeff, 
			List<Emplacement> emp, List<ShipManufacturer> manufacturers) {
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, 80 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorStabliser, 40 + random.nextInt(10));
    equip.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
    equip.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));    	

		int fuelScoopLimit = 0;
		int cargoLimit = 50;
		int accommodationLimit = 50;
		int fuelLimit = 50;
		int factoryVolume = 0;

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i), shipClass, RoamerNameFactory.getShipTypeClass(faction,
        shipClass, size, random, manufacturers), size, maxThrustToMass,
			langCoeff, fuelScoopLimit, additionalVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, null, 
      equip, langCoeff, emp, RoamerGroupStaticData.ATTRIBUTES, Designation.General);
	}
  
  /**
   * Creates a Manufacturing-designation hull with zero cargo, accommodation and fuel. Its size and
   * extra volume come from the scale chosen in createShipDesigns.
   */
  private MobileHullDesign createShipyard(int i, String shipClass, int size, Random random, 
      long additionalVolume, double maxThrustToMass, double langCoeff, 
			List<Emplacement> emp, List<ShipManufacturer> manufacturers) {
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, 80 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorField, 80 + random.nextInt(50));
    equip.put(EquipmentType.DeflectorStabliser, 40 + random.nextInt(10));
    equip.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
    equip.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));    	

		int fuelScoopLimit = 0;
		int cargoLimit = 0;
		int accommodationLimit = 0;
		int fuelLimit = 0;
		int factoryVolume = 0;

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i), shipClass, RoamerNameFactory.getShipTypeClass(faction,
        shipClass, size, random, manufacturers), size, maxThrustToMass,
			langCoeff, fuelScoopLimit, additionalVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, null, 
      equip, langCoeff, emp, RoamerGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}
	
	/**
	 * Sizes start at 6 or 7 and grow by 4 plus nextInt(size/2) until they pass 40. For example,
	 * from 6 the next size is 10 to 12. size/2 is at least 3 here, so nextInt always gets a
	 * positive bound.
	 */
	private void createCargoShips(double maxThrustToMass, double langCoeff, Random random, List<ShipManufacturer> manufacturers) {
		int i = 0;
		int size = 0;
		
  	size = 6 + random.nextInt(2);
		
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, 10 + random.nextInt(5));
    equip.put(EquipmentType.DeflectorField, 50 + random.nextInt(25));
    equip.put(EquipmentType.DeflectorStabliser, 5 + random.nextInt(3));
		
		List<Emplacement> em = getTransportMountingProportions();
		
		for(; size <= 40; size += (4 + random.nextInt(size/2))) {
			MobileHullDesign cargoMD = createCargo(i++, CARGO_SHIP_TYPE, size, 
        random, maxThrustToMass, langCoeff, equip, em, manufacturers);
    	addShipDesign(cargoMD);
			cargoDesigns.add(cargoMD);
		}
	}
	
	/**
	 * Passenger sizes start at 6 to 9 and step by 3 plus nextInt(size/2). For example, from 9 the
	 * step is 3 to 6, giving 12 to 15.
	 */
	private void createPassengerShips(double maxThrustToMass, double langCoeff, Random random, List<ShipManufacturer> manufacturers) {
		int i = 0;
		int size = 0;
		
    size = 6 + random.nextInt(4);

		
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, random.nextInt(5));
    equip.put(EquipmentType.DeflectorField, 10 + random.nextInt(5));
    equip.put(EquipmentType.DeflectorStabliser, 1 + random.nextInt(4));
		
		List<Emplacement> em = getTransportMountingProportions();
		
		for(; size <= 40; size += (3 + random.nextInt(size/2))) {
			MobileHullDesign passengerMD = createPassenger(i++, PASSENGER_SHIP_TYPE, size, 
        random, maxThrustToMass, langCoeff, equip, em, manufacturers);
    	addShipDesign(passengerMD);
			passengerDesigns.add(passengerMD);
		}
	}
	
	/**
	 * Extraction sizes start at 6 to 9 and step by 4 plus nextInt(size/2), using the extraction
	 * emplacement list.
	 */
	private void createExtractionShips(double maxThrustToMass, double langCoeff, Random random, List<ShipManufacturer> manufacturers) {
		int i = 0;
		int size = 0;
		
    size = 6 + random.nextInt(4);

		
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, random.nextInt(5));
    equip.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
    equip.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));
		
		List<Emplacement> em = getExtractionMountingProportions();
		
		for(; size <= 40; size += (4 + random.nextInt(size/2))) {
			MobileHullDesign mexMD = createExtraction(i++, EXTRACTION_SHIP_TYPE, size, 
        random, maxThrustToMass, langCoeff, equip, em, manufacturers);
    	addShipDesign(mexMD);
			extractionDesigns.add(mexMD);
		}
	}
	
	/**
	 * Manufacturing sizes start at 8 to 11 and grow the same way, using the industry emplacement
	 * list.
	 */
	private void createManufacturingShips(double maxThrustToMass, double langCoeff, Random random, List<ShipManufacturer> manufacturers) {
		int i = 0;
		int size = 0;
		
		size = 8 + random.nextInt(4);

		
		Map<EquipmentType, Integer> equip = 
			new EnumMap<EquipmentType, Integer>(EquipmentType.class);
     
    equip.put(EquipmentType.Armour, random.nextInt(5));
    equip.put(EquipmentType.DeflectorField, 30 + random.nextInt(10));
    equip.put(EquipmentType.DeflectorStabliser, 3 + random.nextInt(4));
		
		List<Emplacement> em = getIndustryMountingProportions();
		
		for(; size <= 40; size += (4 + random.nextInt(size/2))) {
			MobileHullDesign mmfMD = createManufacturing(i++, MANUFACTURING_SHIP_TYPE, size, 
        random, maxThrustToMass, langCoeff, equip, em, manufacturers);
    	addShipDesign(mmfMD);
			manufacturingDesigns.add(mmfMD);
		}
	}
	
  /**
   * Creates a Cargo-designation design with a cargo limit of 1000, accommodation of 2 and a
   * warp-speed argument of 0D.
   */
  private MobileHullDesign createCargo(int i, String shipClass, int size, Random random, double maxThrustToMass, double langCoeff, 
			Map<EquipmentType, Integer> equip, List<Emplacement> em, List<ShipManufacturer> manufacturers) {
		long extraVolume = 0L;
		int fuelScoopLimit = 0;
		int cargoLimit = 1000;
		int accommodationLimit = 2;
		int fuelLimit = 0;
		int factoryVolume = 0;

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i++), shipClass, 
      RoamerNameFactory.getShipTypeClass(faction, shipClass, size, random, manufacturers), 
      size, maxThrustToMass,
			langCoeff, fuelScoopLimit, extraVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, null, 
      equip, 0D, em, RoamerGroupStaticData.ATTRIBUTES, Designation.Cargo);
	}
  
  /**
   * Creates a Habitat-designation design with an accommodation limit of 80 and small cargo and
   * fuel limits of 10.
   */
  private MobileHullDesign createPassenger(int i, String shipClass, int size, 
      Random random, double maxThrustToMass, 
      double langCoeff, 
			Map<EquipmentType, Integer> equip, List<Emplacement> em, List<ShipManufacturer> manufacturers) {
		long extraVolume = 0L;
		int fuelScoopLimit = 0;
		int cargoLimit = 10;
		int accommodationLimit = 80;
		int fuelLimit = 10;
		int factoryVolume = 0;

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i++), shipClass, 
      RoamerNameFactory.getShipTypeClass(faction, shipClass, size, random, manufacturers), 
      size, maxThrustToMass,
			langCoeff, fuelScoopLimit, extraVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, null, 
      equip, 0D, em, RoamerGroupStaticData.ATTRIBUTES, Designation.Habitat);
	}
	
  /**
   * Creates an Extraction-designation design with cargo 75 and factory volume 500, using the
   * extraction-refinery factory template.
   */
  private MobileHullDesign createExtraction(int i, String shipClass, int size, Random random, double maxThrustToMass, double langCoeff, 
      Map<EquipmentType, Integer> equip, List<Emplacement> em, 
			List<ShipManufacturer> manufacturers) {
		long extraVolume = 0L;
		int fuelScoopLimit = 0;
		int cargoLimit = 75;
		int accommodationLimit = 2;
		int fuelLimit = 0;
		int factoryVolume = 500;

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i++), 
      shipClass, RoamerNameFactory.getShipTypeClass(faction, shipClass, 
      size, random, manufacturers), size, maxThrustToMass,
			langCoeff, fuelScoopLimit, extraVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, 
      MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE, 
      equip, 0D, em, RoamerGroupStaticData.ATTRIBUTES, Designation.Extraction);
	}
	
  /**
   * Creates a Manufacturing-designation design with cargo 400, factory volume 500 and the
   * manufacturing factory template. Hulls larger than size 15 also get 7000 extra volume.
   */
  private MobileHullDesign createManufacturing(int i, String shipClass, int size, Random random, double maxThrustToMass, double langCoeff, 
      Map<EquipmentType, Integer> equip, List<Emplacement> em, List<ShipManufacturer> manufacturers) {
		long extraVolume = 0L;
		int fuelScoopLimit = 0;
		int cargoLimit = 400;
		int accommodationLimit = 2;
		int fuelLimit = 0;
		int factoryVolume = 500;

    if (size > 15) {
  		extraVolume = 7000L;
    }

		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, shipClass, i++), 
      shipClass, RoamerNameFactory.getShipTypeClass(faction, shipClass, 
      size, random, manufacturers), size, maxThrustToMass,
			langCoeff, fuelScoopLimit, extraVolume, cargoLimit, accommodationLimit, fuelLimit, factoryVolume, 
			MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE, 
      equip, 0D, em, RoamerGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}

  /**
   * Sets up only LIMITS_REFUGEES, for live refugees. It runs from init, so the limits exist before
   * any FleetShipyardTick can switch a colony hub's store to them.
   */
  public void initMarket() {
    setFreightLimits(LIMITS_REFUGEES, FreightType.LIVE_REFUGEES, 100, 0, 10000);
    setMarketPrice(LIMITS_REFUGEES, FreightType.LIVE_REFUGEES, null, 0L);
  } 

  
  
  /**
   * The superclass init comes first because everything after it reads the context. Slot 123 holds
   * a daily-tick time saved by dailyTick, so a controller initialised while one is pending re-arms
   * it at the original time. The first local traffic tick is then scheduled, and it reschedules
   * itself from then on.
   */
  @Override
  public void init(DiasporaContext context) {
    super.init(context);
    
    initMarket();

    faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), 
      context.getRandomizer());

    Long dailyTick = faction.getAIIntegerValue(123);
    if (dailyTick != null) context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyTick.longValue());
    
		long localTrafficTick =
			context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
  	
		context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), 
			localTrafficTick);
  }
  
  /**
   * Re-applies the fixed opinion modifiers on every recovery. Factions in the Roamer group get
   * Kindred +10, Human-group factions get Animosity -50, and every other group gets Animosity -20.
   * Null entries in the faction list are skipped.
   */
  @Override
  public void recover(RecoveryYellowPages yellowPages) {
    super.recover(yellowPages);
    
    for (Faction faction : context.getFactionManager().getFactions()) {
      if (faction != null) {
        switch (faction.getGroup()) {
        case Roamer:
          this.faction.getRelationTo(faction).setOpinionModifier(
            OpinionModifierTrigger.Kindred, 10);
          break;
        case Human:
          this.faction.getRelationTo(faction).setOpinionModifier(
            OpinionModifierTrigger.Animosity, -50);
          break;
        default:
          this.faction.getRelationTo(faction).setOpinionModifier(
            OpinionModifierTrigger.Animosity, -20);
          break;
        }
      }
    }
    
  }

  
  /**
   * Under the lock, re-sends a surviving jump-capable scout to a random orbit; destroyed fleets
   * and fleets that cannot jump are left alone.
   */
  @Override
  public void resetScout(final Fleet fleet) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
			if (fleet.isDestroyed() || (fleet.isJumpCapable() == false)) return;
				
			
			orbitRandom(fleet);
    } finally {
      lock.unlock();
    }
  }
	
	/**
	 * Each hub's adjacent systems are scanned for player occupation. The count grows once per
	 * occupying player entry, so a system next to two hubs counts twice, but only a count above
	 * zero matters. Storyline integer 7 above zero adds Mistrust -5. Targeting and dispatch happen
	 * only when getAssaultTargets returns at least one target.
	 */
	@Override
	public void dispatchAssault() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Faction playerFaction = context.getFactionManager().getPlayerFaction();
      int playerFactionAdjacencyCount = 0;
      
      for(Fleet hubFleet : hubFleets) {
        SolarModel solarModel = hubFleet.getSolarModel();
		  			
        if (solarModel != null) {
          for (SolarModel adjacentSolarModel : solarModel.getAIAdjacentModels()) {
            for (Faction occupyingFaction : adjacentSolarModel.getOccupyingFactions()) {
              if (occupyingFaction.isPlayerFaction()) playerFactionAdjacencyCount++;
            }
          }
        }
      }
      
      if (playerFactionAdjacencyCount > 0) faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Proximity, -5);

			if (context.getStoryline().getAIIntegerValue(7, 0L) > 0L) {
        faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Mistrust, -5);
      }
      
      AssaultTargets assaultTargets = getAssaultTargets();
      
      if (assaultTargets.size() <= 0) return;
      
      dispatchAssault(assaultTargets);
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Gathers this faction's assault candidates and sorts them by descending threat, so the
   * strongest fleets meet the primary targets. Fleets left over after the primary targets are
   * spent on secondary targets, one fleet per target.
   */
  private void dispatchAssault(AssaultTargets assaultTargets) {
    LinkedList<Fleet> assaultCapableAssaultFleets = new LinkedList<Fleet>();
		
    for (Fleet fleet : faction.getFleets()) {
			if (isAssaultCandidate(fleet)) assaultCapableAssaultFleets.add(fleet);
		}
		
		Collections.sort(assaultCapableAssaultFleets, new Comparator<Fleet>() {
      @Override
			public int compare(Fleet f1, Fleet f2) {
				return Double.compare(f2.getThreat(), f1.getThreat());
			}
		});
        
    dispatchAssault(assaultCapableAssaultFleets, assaultTargets.primaryTargets);
    
    dispatchAssault(assaultCapableAssaultFleets, assaultTargets.secondaryTargets);
  }
  
  /**
   * Takes one fleet per target in list order and stops as soon as the fleets run out. Each fleet
   * gets its root system stored in slot 109 if it lacks one. A former interdiction fleet is
   * dropped from the interdiction registry so that its system can raise a new one. The fleet is
   * then given role 8, renamed and sent off.
   */
  private void dispatchAssault(LinkedList<Fleet> assaultCapableAssaultFleets,
    List<TargetSystem> primarySet) {
    for (TargetSystem target : primarySet) {
			if (assaultCapableAssaultFleets.size() == 0) return;

      SolarModel targetSolarModel = target.getSolarModel();
      
      double targetThreat = target.getThreat();

      Fleet assaultFleet = assaultCapableAssaultFleets.removeFirst();
                  
      // AI string 109: the fleet's root system
			String sourceUID = assaultFleet.getAIStringValue(109);

			if (sourceUID == null) {
		    sourceUID = assaultFleet.getSolarModel().getUID();
				
				assaultFleet.putAIStringValue(109, sourceUID);
			}
			
      // AI integer 100: the fleet's role
      Long lastRole = assaultFleet.getAIIntegerValue(100);

			if (lastRole != null) {
	      switch(lastRole.intValue()) {
	      case 10: // interdiction
		      interdictionFleetsBySolarModelUID.remove(sourceUID);
	        break;
	      }
			}
			
      assaultFleet.putAIIntegerValue(100, 8L);

      assaultFleet.setName(getRandomAssaultFleetName(assaultFleet.getSolarModel(),
        context.getRandomizer()));
      
      sendAssault(assaultFleet, targetSolarModel);
    }    
  } 
  
  /**
   * Reuses a time already stored in slot 102, so a fleet brought back under control keeps its
   * earlier shipyard schedule. A new time is drawn only when the slot is empty. The tick object
   * captures the fleet's current controlSN.
   */
  private void scheduleShipyard(Fleet fleet) {
    Long shipyardTick = fleet.getAIIntegerValue(102);
        
    if (shipyardTick == null) {
      shipyardTick = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
      fleet.putAIIntegerValue(102, shipyardTick);
    } 
    
    context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), shipyardTick);
  }
  
  /**
   * Returns the first of this faction's fleets in the system with role 21. An established hub with
   * role 22 is not returned here; getPrimarySovereignFleet accepts both.
   */
  @Override
  protected Fleet getHub(SolarModel solarModel) {
    for (Fleet fleet : solarModel.getFactionFleets(faction)) {
      Long roleAsLong = fleet.getAIIntegerValue(100);      
  
      if (roleAsLong == null) continue;
      
      int role = roleAsLong.intValue();
      
      switch (role) {
      case 21: // colony hub
        return fleet;
      default:
        break;
      }        
    }
    return null;
  }
  
  /**
   * Wires a fleet into the scheduling, registries and listeners that match its role in slot 100.
   * Destroyed or system-less fleets are ignored. Fleets without a role still get
   * checkForRemarkable and a new controlSN but nothing else. Roles without a case here, such as 15
   * for seed or 28 for transport, return with no further setup.
   */
  @Override
  protected final void establishControlImpl(Fleet fleet) {
    if (fleet.isDestroyed()) {
      return;
    }
    if (fleet.getSolarModel() == null) return;
    
    checkForRemarkable(fleet.getSolarModel());
    
    // This has to happen before any tick object is built below, so the new ticks capture the fresh
    // number and the ticks from earlier calls stop.
    fleet.setControlSN(++controlSN);

    Long roleAsLong = fleet.getAIIntegerValue(100);      
    
    if (roleAsLong == null) return;
    
    int role = roleAsLong.intValue();
    
		String sourceUID = null;

    switch (role) {
		// Interdiction uses slot 105 for its tick time, as the scout case does. A time already
		// saved there is reused, otherwise a new one is drawn.
		case 10: // interdiction
		  sourceUID = fleet.getAIStringValue(109);
		  
	    if (sourceUID == null) {
		    sourceUID = fleet.getSolarModel().getUID();
				
				fleet.putAIStringValue(109, sourceUID);
			}

      registerInterdictionFleet(sourceUID, fleet);
      
      checkSystemInterdiction(fleet.getSolarModel());

      Long interdictionTick = fleet.getAIIntegerValue(105);
      
      if (interdictionTick == null) {
        interdictionTick = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
        fleet.putAIIntegerValue(105, interdictionTick);
      } 
      
      context.getTaskManager().scheduleAbsolute(new FleetInterdictionTick(fleet), interdictionTick);
			break;
    // An assault fleet only needs the system listener and an offence check, because it carries no
    // repeating tick of its own.
    case 8: // assault
    	fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
      checkOffence(fleet.getSolarModel());
      break;
    case 3: // guard
			sourceUID = fleet.getAIStringValue(109);
		  
	    if (sourceUID == null) {
		    sourceUID = fleet.getSolarModel().getUID();
				
				fleet.putAIStringValue(109, sourceUID);
			}

			registerGuardFleet(sourceUID, fleet);
      checkSystemGuard(fleet.getSolarModel());
      break;
    // A scout registers under its root UID, which replaces any earlier scout from the same root,
    // and then starts or resumes its tick chain from slot 105.
    case 7: // scout
			sourceUID = fleet.getAIStringValue(109);
		  
	    if (sourceUID == null) {
		    sourceUID = fleet.getSolarModel().getUID();
				
				fleet.putAIStringValue(109, sourceUID);
			}

			scoutFleetsBySolarModelUID.put(sourceUID, fleet);

			Long scoutTickTime =
				fleet.getAIIntegerValue(105);

			if (scoutTickTime == null) {
				scoutTickTime =
					context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
		      
				fleet.putAIIntegerValue(105, scoutTickTime);
			} 
	      
			context.getTaskManager().scheduleAbsolute(new FleetScoutTick(fleet), scoutTickTime);

	    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);

      checkOffence(fleet.getSolarModel());
      break;
		// A filament fleet is registered and listened for but gets no tick. The hub's shipyard
		// tick tops it up through checkFilamentFleet.
		case 24: // filament
			sourceUID = fleet.getAIStringValue(109);
		  
			if (sourceUID == null) {
		    sourceUID = fleet.getSolarModel().getUID();
				
				fleet.putAIStringValue(109, sourceUID);
			}

			filamentFleetsBySolarModelUID.put(sourceUID, fleet);

	    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
			break;
		// The colony hub becomes the controller's home for getHomeAISupport and getHome. It starts
		// both the seed and shipyard chains, names its system and joins hubFleets.
		case 21: // colony hub
			this.colonyFleet = fleet;
	    scheduleSeed(fleet);
	    scheduleShipyard(fleet);
			fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction,
        fleet.getSolarModel()));
			fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
      registerHubFleet(fleet);
			break;
		// An established hub does the same as the colony hub except that it does not replace
		// colonyFleet.
		case 22: // established hub
	    scheduleSeed(fleet);
	    scheduleShipyard(fleet);
			fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction,
        fleet.getSolarModel()));
			fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
      registerHubFleet(fleet);
			break;
    default:
      return;
    }
  }
  
  /**
   * After the inherited daily work, arms DAILY_TICK at a random time within 65536 millans
   * (16777216/256). The time is also stored in faction slot 123 so that init can re-arm it.
   */
  @Override
  public void dailyTick(double days) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      super.dailyTick(days);
      
      long nextTick = context.getClock().getTimeInMillans() + 
        (long)(context.getRandomizer().nextDouble()*16777216D/256D);
        
      faction.putAIIntegerValue(123, nextTick);

      context.getTaskManager().scheduleAbsolute(DAILY_TICK, nextTick);
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Resumes a build recorded in slot 113. An unknown design, one too large for the largest
   * shipyard, or a lookup throwing ArrayIndexOutOfBoundsException clears the slot and returns
   * false. Returns true only when the design still fits but tryBuildMember fails, which keeps the
   * slot so the next tick tries again while the budget is carried forward. A successful build
   * clears the slot and returns false, so the later checks can still run.
   */
  private boolean checkExistingBuild(Fleet fleet,
    int scale,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
    
    // The resource cap is a thirtieth of the total shipyard capacity; for example, 300000 gives
    // 10000.
    long constructionResourceCap = defaultFleetComposition.getTotalShipyardCapacity()/30L;
  
    // AI string 113: design UID of a build still pending
    String buildType = 
      fleet.getAIStringValue(113);
  
    if (buildType != null){
      try {
    	  MobileHullDesign design = 
          faction.getShipDesign(buildType);
        
        if ((design == null) || 
          (defaultFleetComposition.getMaxShipyardCapacity() < design.getVolume())) {
        	fleet.removeAIStringValue(113);
          return false;
        }
        
        if (!tryBuildMember(fleet, design, budget, constructionResourceCap)) {
          return true;
        }
      } catch(ArrayIndexOutOfBoundsException e) {
        fleet.removeAIStringValue(113);
        return false;
      }
      fleet.removeAIStringValue(113);
    }  
    return false;
  }
  
  /**
   * Aims for at least two members of each combat type class that fits the shipyard, within the
   * hub's home support. Returns false at once when the hub already exceeds that support. For
   * example, support 1000 and fleet maintenance 700 leave 300 to spend. A failed build returns
   * true without recording slot 113, so the next tick starts this scan again.
   */
  private boolean checkBaseBasicDefenceFleet(Fleet fleet,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
      
    long constructionResourceCap = defaultFleetComposition.getTotalShipyardCapacity()/30L;

		long maintenanceSupport = getHomeAISupport();
	
		if (fleet.getMobileMaintenanceSCU() > maintenanceSupport) {
				return false;
		}
    
    double remainingMaintenanceSCU = 
	    maintenanceSupport - fleet.getMobileMaintenanceSCU();

    for (MobileHullDesign sd : combatDesigns) {
      double maintenanceOfSMD = sd.getMaintenanceSCU();
      
      // All three conditions must hold: fewer than two of the class, a volume the largest shipyard
      // can take, and enough remaining maintenance for this design.
      if ((defaultFleetComposition.getMemberClassCount(sd.getTypeClass()) < 2) && 
        (defaultFleetComposition.getMaxShipyardCapacity() >= sd.getVolume()) &&
        (remainingMaintenanceSCU >= maintenanceOfSMD)) {
        if (tryBuildMember(fleet, sd, budget, constructionResourceCap)) {
          remainingMaintenanceSCU -= maintenanceOfSMD;        
        } else {
          return true;
        }
      }
    }      

    return false;  
  }
	
  /**
   * The standing defence grows in random steps within a quarter of the home support. It stops when
   * the fleet already exceeds that share or has more than 200 members. A failed build records the
   * design in slot 113 and returns true, so checkExistingBuild resumes it on a later tick.
   */
  private boolean checkBaseDefenceFleet(Fleet fleet,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
    long constructionResourceCap = defaultFleetComposition.getTotalShipyardCapacity()/30L;

    Long maintenanceSupportCap = getHomeAISupport()/4L;
    
    if ((maintenanceSupportCap == null) 
		  || (fleet.getMobileMaintenanceSCU() > maintenanceSupportCap)) {
      return false;
    }

		long maxSize = 200;
		
		if (fleet.getNumberOfMembers() > maxSize) return false;

    double remainingMaintenanceSCU = 
		  maintenanceSupportCap - fleet.getMobileMaintenanceSCU();
    
    // Counts the designs that fit the largest shipyard. Because combatDesigns is sorted by volume,
    // these are exactly the first compatible entries, so a random index below this count always
    // picks a buildable design.
    int compatible = 0;
    
    for (MobileHullDesign sd : combatDesigns) {
      if (sd.getVolume() <= defaultFleetComposition.getMaxShipyardCapacity()) {
		    ++compatible;
      }
    }      
    
    if (compatible <= 0) return false;
    
    // The loop makes at most 10 random picks per tick, even when picks are skipped for hitting the
    // caps, so a full composition cannot loop forever.
    int attempts = 0;

    // designs are sorted by volume, so the first 'compatible' ones fit the shipyard
    while ((remainingMaintenanceSCU > 0D) && (attempts < 10)) {
      ++attempts;
      
      int index = context.getRandomizer().nextInt(compatible);

      MobileHullDesign smd =
        combatDesigns.get(index);

      int ttc = defaultFleetComposition.getMemberClassCount(smd.getTypeClass());
      int ttt = defaultFleetComposition.getMemberTypeCount(smd.getType());
		
      double maintenanceOfSMD = smd.getMaintenanceSCU();
      
      // Caps of 20 per type class and 60 per type stop a single cheap hull from filling the fleet.
      if ((ttc < 20) && (ttt < 60) &&
        (remainingMaintenanceSCU >= maintenanceOfSMD)) {
        if (tryBuildMember(fleet, smd, budget, constructionResourceCap)) {
          remainingMaintenanceSCU -= maintenanceOfSMD;

          continue;
        } else {
		      fleet.putAIStringValue(113, smd.getUID());

          return true;
        }        
      }
    }      

    return false;
  }
  
  /**
   * Tries one random design from the list that fits the largest shipyard. The budget cap here is
   * getShipyardMaxModules, not the capacity/30 cap used elsewhere. Success returns false so the
   * caller goes on; failure records slot 113 and returns true. An empty fitting list returns
   * false.
   */
  private boolean buildRandom(
    Fleet fleet,
    List<MobileHullDesign> designSet,
		DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {

	  LinkedList<MobileHullDesign> linkedList = new LinkedList<MobileHullDesign>();
	  
	  for (MobileHullDesign sd : designSet) {
		  if (sd.getVolume() <= defaultFleetComposition.getMaxShipyardCapacity()) {
			  linkedList.add(sd);
			}
		}
    if (linkedList.size() > 0) {
			Collections.shuffle(linkedList);
			
			MobileHullDesign randomSD = linkedList.removeFirst();
			
			if (tryBuildMember(fleet, randomSD, budget, 
				defaultFleetComposition.getShipyardMaxModules())) {
				return false;
			} else {
		    fleet.putAIStringValue(113, randomSD.getUID());
		  
		    return true;
		  }
		}
		
		return false;
	}
	
  /**
   * Checks the support hull counts in fixed priority: extraction below 12, shipyard below 3, cargo
   * below 6, passenger below 6, manufacturing below 4. A true result anywhere stops the chain. A
   * successful shipyard build returns false straight away, so the lower-priority types wait until
   * the next tick.
   */
  private boolean checkGeneralAncillaryFleet(Fleet fleet,
    int scale,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {

		
	  if (defaultFleetComposition.getMemberTypeCount(EXTRACTION_SHIP_TYPE) < 12) {
			if (buildRandom(fleet, extractionDesigns, defaultFleetComposition, 
				budget)) return true;
    }      
			
	  if (defaultFleetComposition.getMemberTypeCount(SHIPYARD_TYPE) < 3) {
			if (tryBuildMember(fleet, shipyardDesign, budget, 
				defaultFleetComposition.getShipyardMaxModules())) {
				return false;
			} else {
	      fleet.putAIStringValue(113, shipyardDesign.getUID());
		  
	      return true;
	    }
    }      
			
	  if (defaultFleetComposition.getMemberTypeCount(CARGO_SHIP_TYPE) < 6) {
			if (buildRandom(fleet, cargoDesigns, defaultFleetComposition, 
				budget)) return true;
    }      
			
	  if (defaultFleetComposition.getMemberTypeCount(PASSENGER_SHIP_TYPE) < 6) {
			if (buildRandom(fleet, passengerDesigns, defaultFleetComposition, 
				budget)) return true;
    }      
			
	  if (defaultFleetComposition.getMemberTypeCount(MANUFACTURING_SHIP_TYPE) < 4) {
			if (buildRandom(fleet, manufacturingDesigns, defaultFleetComposition, 
				budget)) return true;
    }      
    
    return false;    
  }
	
  /**
   * Creates the hub system's filament fleet when none is registered. Otherwise it reinforces the
   * existing one with an eighth of the home support as the military budget, using role 25 for the
   * reinforcements.
   */
  private boolean checkFilamentFleet(Fleet fleet,
    int scale,
		DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
    SolarModel solarModel = fleet.getSolarModel();
    
    if (solarModel != null) {
      Fleet filamentFleet = getFilamentFleet(solarModel);
		
      if (filamentFleet == null) {
        return createFilamentFleet(fleet, defaultFleetComposition);
      }
			
      // role 25: reinforcements joining the filament fleet
      return checkFilamentFleet(fleet, scale, defaultFleetComposition,
		  	filamentFleet, getHomeAISupport()/8L, 25);
    }
    
    return false;
	}			
	
  /**
   * Detaches a filament fleet from the hub's mobile members in shuffled order. It takes 2 to 5
   * corvettes, 2 to 4 frigates, 1 to 2 destroyers, and up to two each of manufacturing, cargo and
   * extraction hulls. It returns false without moving anything unless at least one extraction and
   * one manufacturing hull were found.
   */
  private boolean createFilamentFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition) {
		int required_mex = 0;
		int required_mcc = 0;
		int required_mmf = 0;
		
		int required_smd1 = 2 + context.getRandomizer().nextInt(4);
		int required_smd2 = 2 + context.getRandomizer().nextInt(3);
		int required_smd3 = 1 + context.getRandomizer().nextInt(2);
		  
  	List<FleetMember> shipsToBeReturned =
			new LinkedList<FleetMember>();
    
		List<FleetMember> constituents = new LinkedList<FleetMember>(fleet.getConstituents());
		
		Collections.shuffle(constituents);
    
		// Each member has a single type, so at most one of the checks below adds it, even though
		// they are separate ifs.
		for (FleetMember fm : constituents) {
			if (fm.isMobile() == false) continue;
			
			if (fm.getType().equals(CORVETTE_TYPE) && (required_smd1 > 0)) {
				shipsToBeReturned.add(fm);
				--required_smd1;
			}
			
			if (fm.getType().equals(FRIGATE_TYPE) && (required_smd2 > 0)) {
				shipsToBeReturned.add(fm);
				--required_smd2;
			}
			
			if (fm.getType().equals(DESTROYER_TYPE) && (required_smd3 > 0)) {
				shipsToBeReturned.add(fm);
				--required_smd3;
			}
			
			if (fm.getType().equals(MANUFACTURING_SHIP_TYPE) && (required_mmf < 2)) {
				shipsToBeReturned.add(fm);
				++required_mmf;
			}
			
			if (fm.getType().equals(CARGO_SHIP_TYPE) && (required_mcc < 2)) {
				shipsToBeReturned.add(fm);
				++required_mcc;
			}
			
			if (fm.getType().equals(EXTRACTION_SHIP_TYPE) && (required_mex < 2)) {
				shipsToBeReturned.add(fm);
				++required_mex;
			}
		}
		
		if ((shipsToBeReturned.size() <= 0) || (required_mex <= 0) || 
			(required_mmf <= 0)) return false;

		// Members are moved only after the checks above pass, so a refused detachment leaves the
		// hub intact.
		FleetDescriptor fd = new FleetDescriptor(
		  context.getUIDManager().obtainFleetUID(), 
      getRandomFilamentFleetName(fleet.getSolarModel(), context.getRandomizer()));
		    	  	
		Fleet dispatchFleet = new Fleet(fd);
		
  	dispatchFleet.init(context);
		
		// Each member's docked craft are cleared before it changes fleet.
		for(FleetMember fm : shipsToBeReturned) {
	  	fm.getDockModel().removeAll();
	  	fm.setFleet(dispatchFleet);
	  }
	  
		// Role 24 is set before spawnFrom so the new fleet is already a filament fleet when it
		// enters the system.
		dispatchFleet.putAIIntegerValue(100, 24L);
    
		dispatchFleet.spawnFrom(fleet);

		dispatchFleet.setDesignation(Designation.Extraction);
			
	  // AI string 111: the fleet's target system
	  String targetSystemUID = fleet.getAIStringValue(111);
		
		// The new fleet follows the hub's slot-111 target when it points elsewhere; otherwise it
		// takes up orbit on the filament.
		if (targetSystemUID != null) {
      SolarModel targetSystem =
        context.getGalacticModel().getSolarModelByUID(targetSystemUID);
			
			if ((targetSystem != null) && (dispatchFleet.getSolarModel() != targetSystem)) {
				moveFleetTo(dispatchFleet, targetSystem);
			} else {
				orbitFilament(dispatchFleet);
			}
		} else {
			orbitFilament(dispatchFleet);
		}
		
		return true;			
	}
	
  /**
   * Reinforces a filament fleet. Support hulls from the hub are sent to it in a Transfer fleet
   * with the given role and a rendezvous task that joins them to it. The result is then taken from
   * checkMilitaryFleet, which handles the combat escort.
   */
  private boolean checkFilamentFleet(Fleet fleet,
    int scale,
    DefaultFleetComposition defaultFleetComposition,
		Fleet filamentFleet, long supportLeft, 
		int role) {
		// filamentFleetComposition is a shared scratch object refilled here, so the counts below
		// describe the target filament fleet, not the hub.
		filamentFleet.getFleetComposition(filamentFleetComposition);
		
		List<FleetMember> s = new LinkedList<FleetMember>();

		int ttex = filamentFleetComposition.getMemberTypeCount(EXTRACTION_SHIP_TYPE);
		int ttcc = filamentFleetComposition.getMemberTypeCount(CARGO_SHIP_TYPE);
		int ttmmf = filamentFleetComposition.getMemberTypeCount(MANUFACTURING_SHIP_TYPE);
		
		int maxExtractors = 6;
		int maxCargo = 3;
		int maxManufacturing = 3;

		if (ttex < maxExtractors) {
      List<FleetMember> typeMembers = defaultFleetComposition.getTypeMembers(EXTRACTION_SHIP_TYPE);
			
			Collections.shuffle(typeMembers);
			
			for (int i = ttex; i <= maxExtractors; i++) {
				for (FleetMember fm : typeMembers) {
							s.add(fm);
					}
			}
		}	

		if (ttcc < maxCargo) {
      List<FleetMember> typeMembers = defaultFleetComposition.getTypeMembers(CARGO_SHIP_TYPE);
			
			Collections.shuffle(typeMembers);
			
			for (int i = ttcc; i <= maxCargo; i++) {
				for (FleetMember fm : typeMembers) {
							s.add(fm);
					}
			}
		}	

		if (ttmmf < maxManufacturing) {
      List<FleetMember> typeMembers = defaultFleetComposition.getTypeMembers(MANUFACTURING_SHIP_TYPE);
			
			Collections.shuffle(typeMembers);
			
			for (int i = ttmmf; i <= maxManufacturing; i++) {
				for (FleetMember fm : typeMembers) {
							s.add(fm);
					}
			}
		}	
		
		if (s.size() > 0) {
	    FleetDescriptor fd = new FleetDescriptor(
		    context.getUIDManager().obtainFleetUID(), "Transfer");
		    	    	
		  Fleet dispatchFleet = new Fleet(fd);
		    		
  		dispatchFleet.init(context);
		    
		  for(FleetMember fm : s) {
  	    fm.getDockModel().removeAll();
        fm.setFleet(dispatchFleet);
      }
		    
			dispatchFleet.putAIIntegerValue(100, role);

			dispatchFleet.spawnFrom(fleet);

			dispatchFleet.setTask(new RendezvousTask(dispatchFleet, context, 
        DEFAULT_TASK_CALLBACK, filamentFleet, Fleet.RANGE, new JoinRendezvousAction()));			
		}

	  return checkMilitaryFleet(fleet, defaultFleetComposition, 
		  filamentFleet, supportLeft, role);
	}
	
  /**
   * Guard fleets work from a sixth of the home support. For example, support 6000 gives 1000.
   */
  private boolean checkGuardFleet(Fleet fleet,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
	  
	  
	  if (fleet.getSolarModel() != null) {
	    Fleet guardFleet = getGuardFleet(fleet.getSolarModel());
		
	    if (guardFleet == null) {
	      return createGuardFleet(fleet, defaultFleetComposition,
				  getHomeAISupport()/6L);
	    }
			
	    return checkGuardFleet(fleet, defaultFleetComposition, 
				guardFleet,	getHomeAISupport()/6L, budget);
	  }
	  
	  return false;
  }
  
  /**
   * A guard fleet is created only when the hub's largest shipyard has a capacity of at least
   * 100000. It takes role 3 and a Watch name.
   */
  private boolean createGuardFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition, long supportLeft) {
	if (defaultFleetComposition.getMaxShipyardCapacity() < 100000L) return false;
		
	return createMilitaryFleet(fleet, defaultFleetComposition, 
		supportLeft, 3, getRandomDefenceFleetName(fleet.getSolarModel(), context.getRandomizer()));
  }
  
  /**
   * Takes up to two members of each combat design through tryObtainMultiple, subtracting the
   * maintenance it returns, until the support is spent. Each call gets a fresh empty composition.
   * A non-empty selection becomes a new fleet with the given role, spawned from the hub. It is
   * sent to the hub's slot-111 target or else orbits the primary.
   */
  private boolean createMilitaryFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition, 
		long supportLeft, int role, String fleetName) {
		List<FleetMember> s = new LinkedList<FleetMember>();

		int maxNumberOfEach = 2;
		
		for (MobileHullDesign sd : combatDesigns) {
			if (supportLeft > 0L) {
			  supportLeft -= tryObtainMultiple(sd, maxNumberOfEach, s, 
				  new DefaultFleetComposition(), fleet);
      }
    }
		
		
		if (s.size() > 0) {
	    FleetDescriptor fd = new FleetDescriptor(
		    context.getUIDManager().obtainFleetUID(), fleetName);
		    	    	    
		  Fleet dispatchFleet = new Fleet(fd);
		    
  		dispatchFleet.init(context);
		    
		  for(FleetMember fm : s) {
				fm.getDockModel().removeAll();
		    fm.setFleet(dispatchFleet);
		  }
		    
			dispatchFleet.putAIIntegerValue(100, role);

			dispatchFleet.spawnFrom(fleet);

		  String targetSystemUID = fleet.getAIStringValue(111);
		
		  if (targetSystemUID != null) {
        SolarModel targetSystem =
          context.getGalacticModel().getSolarModelByUID(targetSystemUID);
			
			  if ((targetSystem != null) && (dispatchFleet.getSolarModel() != targetSystem)) {
				  moveFleetTo(dispatchFleet, targetSystem);
			  } else {
				  orbitPrimary(dispatchFleet);
			  }
		  } else {
			  orbitPrimary(dispatchFleet);
		  }
			return true;
		}
		return false;
  }
  
  /**
   * Sends combat members from the hub to join checkFleet. Nothing happens if checkFleet's mobile
   * maintenance already exceeds the support or it has more than 400 members. The spend limit is
   * support minus checkFleet's maintenance; for example, 500 minus 320 leaves 180.
   */
  private boolean checkMilitaryFleet(Fleet fleet,
    DefaultFleetComposition defaultFleetComposition,
		Fleet checkFleet, long supportLeft, int role) {
    long maintenanceSupport = supportLeft;
		
		if ((checkFleet.getMobileMaintenanceSCU() > maintenanceSupport) || 
			(checkFleet.getNumberOfMembers() > 400)) return false;
		
		checkFleet.getFleetComposition(battleFleetComposition);
		
		List<FleetMember> s = new LinkedList<FleetMember>();

		double supportLimit = maintenanceSupport - 
			checkFleet.getMaintenanceSCU();

		// First pass: fill each combat type class up to two members in checkFleet, drawing from
		// the hub.
		if (supportLimit > 0D) {		
		  int maxNumberOfEach = 2;
		
      for (MobileHullDesign sd : combatDesigns) {
			  if (supportLimit <= 0D) break;
			  		
			  int ttc = battleFleetComposition.getMemberClassCount(sd.getTypeClass());
		
			  if (ttc < 2) {
				  supportLimit -= tryObtainMultiple(sd, maxNumberOfEach - ttc, 
					  s, battleFleetComposition, fleet);
        }
      }
		}
		
		// Second pass: with support still left, shuffled unused military members are added until
		// their summed maintenance uses it up. The member that crosses the limit is kept.
		if (supportLimit > 0D) {
			List<FleetMember> unusedMilitaryFleetMembers =
        defaultFleetComposition.getMilitaryMobileMembers();
			
			Collections.shuffle(unusedMilitaryFleetMembers);
			
			for (FleetMember fm : unusedMilitaryFleetMembers) {
						s.add(fm);
						if ((supportLimit -= fm.getMaintenanceSCU()) <= 0D) break;
				}
    }

		if (s.size() > 0) {
	    FleetDescriptor fd = new FleetDescriptor(
		    context.getUIDManager().obtainFleetUID(), "Transfer");
		    	    	
		  Fleet dispatchFleet = new Fleet(fd);
		    		
  		dispatchFleet.init(context);
		    
		  for(FleetMember fm : s) {
  	    fm.getDockModel().removeAll();
        fm.setFleet(dispatchFleet);
      }
		    
			dispatchFleet.putAIIntegerValue(100, role);

			dispatchFleet.spawnFrom(fleet);

			// The Transfer fleet joins checkFleet on meeting it. If checkFleet is gone, resetFleet
			// decides what happens by the role set above.
			dispatchFleet.setTask(new RendezvousTask(dispatchFleet, context, 
        DEFAULT_TASK_CALLBACK, checkFleet, Fleet.RANGE, new JoinRendezvousAction()));
			return true;
		}

	  return false;
  }
  
  private boolean checkGuardFleet(Fleet fleet,
    DefaultFleetComposition defaultFleetComposition,
		Fleet guardFleet, long supportLeft,
    AtomicLong budget) {
		// role 4: reinforcements joining the guard fleet
		return checkMilitaryFleet(fleet, defaultFleetComposition, 
			guardFleet, supportLeft, 4);
	}
  
  /**
   * Keeps one scout per hub system. A new one is created only when no scout is registered under
   * that system's UID.
   */
  private boolean checkScoutFleet(Fleet fleet,
    int scale,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
    
    SolarModel solarModel = fleet.getSolarModel();
    
    if (solarModel != null) {
			Fleet scoutFleet =
				scoutFleetsBySolarModelUID.get(solarModel.getUID());
			
			if (scoutFleet == null) {
	      return createScoutFleet(fleet, defaultFleetComposition);
			}
    }
    return false;
  }
  
  /**
   * Detaches one to three shuffled unused military members as a Picket with role 7 and Military
   * designation. It needs a largest shipyard capacity of at least 100000. The fleet heads for the
   * hub's slot-111 target when that is elsewhere, otherwise it orbits the primary.
   */
  private boolean createScoutFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition) {
		if (defaultFleetComposition.getMaxShipyardCapacity() < 100000L) return false;
		
	  List<FleetMember> fleetMemberList =
      new LinkedList<FleetMember>();
      
	  fleet.getConstituents();
	  	
		
		List<FleetMember> unusedMilitaryFleetMembers =
      defaultFleetComposition.getMilitaryMobileMembers();
		
		Collections.shuffle(unusedMilitaryFleetMembers);
		
		int required = 1 + context.getRandomizer().nextInt(3);

		for (FleetMember fm : unusedMilitaryFleetMembers) {
			fleetMemberList.add(fm);
			if (--required <= 0) break;
    }
		  
	  if (fleetMemberList.size() > 0) {
		  FleetDescriptor fd = new FleetDescriptor(
		  context.getUIDManager().obtainFleetUID(), 
      getRandomScoutFleetName(fleet.getSolarModel(), context.getRandomizer()));
		  	  
			Fleet dispatchFleet = new Fleet(fd);
			
  		dispatchFleet.init(context);
			
			for(FleetMember fm : fleetMemberList) {
		  	fm.getDockModel().removeAll();
        fm.setFleet(dispatchFleet);
      }
		  
			dispatchFleet.putAIIntegerValue(100, 7L);

			dispatchFleet.spawnFrom(fleet);
	
			dispatchFleet.setDesignation(Designation.Military);
		
			String targetSystemUID = fleet.getAIStringValue(111);
		
			if (targetSystemUID != null) {
        SolarModel targetSystem =
          context.getGalacticModel().getSolarModelByUID(targetSystemUID);
				
				if ((targetSystem != null) && (dispatchFleet.getSolarModel() != targetSystem)) {
					moveFleetTo(dispatchFleet, targetSystem);
				} else {
					orbitPrimary(dispatchFleet);
				}
			} else {
				orbitPrimary(dispatchFleet);
			}
			return true;
		}
		return false;
	}			
	
	/**
	 * Builds one random extraction hull while the hub has fewer than required of them, capped at
	 * 32.
	 */
	private boolean checkRingBasePrimaryFleet(Fleet fleet, int required,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
		if (defaultFleetComposition.getMemberTypeCount(EXTRACTION_SHIP_TYPE) < Math.min(required, 32)) {
			if (buildRandom(fleet, extractionDesigns, defaultFleetComposition, 
				budget)) return true;
    }
		
		return false;
	}
  
	/**
	 * Same as the ring-base check, but with the required count capped at 12.
	 */
	private boolean checkFilamentBasePrimaryFleet(Fleet fleet, int required,
    DefaultFleetComposition defaultFleetComposition,
    AtomicLong budget) {
		if (defaultFleetComposition.getMemberTypeCount(EXTRACTION_SHIP_TYPE) < Math.min(required, 12)) {
			if (buildRandom(fleet, extractionDesigns, defaultFleetComposition, 
				budget)) return true;
    }
		
		return false;
	}
  
  /**
   * Returns zero when there is no living colony hub, so every support-based check then builds or
   * sends nothing. Otherwise it divides the home system's AI support by 32 for a mobile hub and by
   * 8 for a static one; for example, 64000 gives 2000 or 8000. Callers divide again by 4, 6 or 8.
   */
  private long getHomeAISupport() {
    if ((this.colonyFleet == null) || (this.colonyFleet.isDestroyed())) return 0L;
		
		SolarModel homeSystem = this.colonyFleet.getSolarModel();
		
		if (this.colonyFleet.isMobile()) {
      return homeSystem.getAISupport()/32L;
		} else {
      return homeSystem.getAISupport()/8L;
		}
  }
  
  /**
   * Interdiction uses an eighth of the home support, both when creating a fleet and when
   * reinforcing one.
   */
  private boolean checkInterdictionFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition, AtomicLong budget) {
		
	  SolarModel solarModel = fleet.getSolarModel();
    
    if (solarModel != null) {
			Fleet interdictionFleet =
				getInterdictionFleet(solarModel);
			
			if (interdictionFleet == null) {
	      return createInterdictionFleet(fleet, defaultFleetComposition,
				  getHomeAISupport()/8L);
	    }
			
	    return checkInterdictionFleet(fleet, defaultFleetComposition, 
				interdictionFleet, getHomeAISupport()/8L, budget);
    }
    
    return false;
	}			
	
  /**
   * Interdiction fleets need a largest shipyard capacity of at least 500000, a higher bar than
   * guards and scouts. They take role 10 and a Hunters name.
   */
  private boolean createInterdictionFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition, long supportLeft) {
		if (defaultFleetComposition.getMaxShipyardCapacity() < 500000L) return false;
		
		return createMilitaryFleet(fleet, defaultFleetComposition, 
			supportLeft, 10, getRandomInterdictionFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}
	
  /**
   * Reinforcements for an existing interdiction fleet go through checkMilitaryFleet with role 11,
   * which resetFleet later promotes or merges.
   */
  private boolean checkInterdictionFleet(Fleet fleet, 
		DefaultFleetComposition defaultFleetComposition, 
		Fleet interdictionFleet, long supportLeft, AtomicLong budget) {
		// role 11: reinforcements joining the interdiction fleet
		return checkMilitaryFleet(fleet, defaultFleetComposition, 
			interdictionFleet, supportLeft, 11);
	}
  
  /**
   * Attaches a RoamerGuardInterceptAI to the system's guard fleet when hostile or player fleets
   * are present and the guard has no active AI yet, so a second call does not stack AIs.
   */
  @Override
  protected void checkSystemGuard(SolarModel systemQueued) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Fleet guardFleet = getGuardFleet(systemQueued);
      
      if (guardFleet != null) {
        ActiveAI guardFleetActiveAI = guardFleet.getActiveAI();
        
  			if ((systemQueued.hasHostileFleets(faction) ||
			  	systemQueued.hasPlayerFleets()) && (guardFleetActiveAI == null)) {
		      
          RoamerGuardInterceptAI guardActiveAI =
            new RoamerGuardInterceptAI(
              this,
              context,
              faction,
              guardFleet);
          
          guardFleet.setActiveAI(context.getAIManager().addAI(guardActiveAI));
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  @Override
  protected void checkSystemTackle(SolarModel system) {
  }
  
  /**
   * An interdiction fleet that is in its registered system gets a RoamerTackleInterceptAI on
   * contact with hostile or player fleets. One that is elsewhere is recalled by jump only for
   * hostile fleets, not for player fleets alone.
   */
  @Override
  protected void checkSystemInterdiction(SolarModel system) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Fleet interdictionFleet = interdictionFleetsBySolarModelUID.get(system.getUID());
      
      if (interdictionFleet != null) {
				if (interdictionFleet.getSolarModel() == system) {
	        ActiveAI interdictionFleetActiveAI = interdictionFleet.getActiveAI();
					
  	      if ((system.hasHostileFleets(faction) ||
						system.hasPlayerFleets()) && (interdictionFleetActiveAI == null)) {
		        RoamerTackleInterceptAI interdictionActiveAI =
			        new RoamerTackleInterceptAI(
			          this,
			          context,
			          faction,
			          interdictionFleet);
						
		        interdictionFleet.setActiveAI(context.getAIManager().addAI(interdictionActiveAI));
					}
				} else {

					if (system.hasHostileFleets(faction)) {
						
					  interdictionFleet.sacrificeForJump();
            
					  interdictionFleet.generalJump(system,
					    DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
				}
      }
    } finally {
      lock.unlock();
    }
  }
  
  @Override
  public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask task) {
    return DEFAULT_TASK_CALLBACK;
  }

  @Override
  public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
    return DEFAULT_TASK_CALLBACK;
  }
  
  /**
   * Detaches the shared listener once no fleet of this faction remains in the system.
   */
  @Override
  public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
    if (solarModel.getFactionFleets(faction).size() == 0) solarModel.
      removeSolarModelListener(aiSolarModelListener);
  }

  /**
   * Arrival handling is deferred to the task manager and runs under the controller lock, not on
   * the caller's thread.
   */
  @Override
  public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel) {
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
  
  /**
   * Handles a fleet's arrival by its role. A role's special action fires only when the arrival
   * system matches the slot-111 target, and that slot is cleared first so a later arrival
   * elsewhere does not repeat it.
   */
  private void factionFleetArrivedImpl(Fleet fleet, SolarModel solarModel) {
    checkForPlayer(solarModel);
    
    checkForRemarkable(solarModel);
    
		Long roleAsLong = fleet.getAIIntegerValue(100);      
  
		String sourceSystemUID = fleet.getAIStringValue(109);
		String targetSystemUID = fleet.getAIStringValue(111);
      
    if (roleAsLong != null) {
      int role = roleAsLong.intValue();

      switch(role) {
	    case 7: // scout
				if ((targetSystemUID != null) && targetSystemUID.equals(solarModel.getUID())) {				
					fleet.removeAIStringValue(111);
					
					orbitRandom(fleet);
				}
        
        solarModel.addSolarModelListener(aiSolarModelListener);
		    checkOffence(solarModel);
			  break;
			case 8: // assault
				solarModel.addSolarModelListener(aiSolarModelListener);
		    
				if ((targetSystemUID != null) && targetSystemUID.equals(solarModel.getUID())) {				
					fleet.removeAIStringValue(111);

					// An assault fleet whose target turned out to be its own root system settles
					// into orbit and re-checks offence instead of attacking.
					if (Objects.equals(sourceSystemUID, solarModel.getUID())) {
						orbitPrimary(fleet);
					  checkOffence(solarModel);
					} else {
				    beginAssault(fleet, solarModel);
          }					
			  } else {
					checkOffence(solarModel);
				}				
				break;
			case 15: // seed
				if ((targetSystemUID != null) && targetSystemUID.equals(solarModel.getUID())) {				
					fleet.removeAIStringValue(111);
					
				  seed(fleet, solarModel);
				}				
				break;
			case 21: // colony hub
				// A colony hub arriving at its target settles on the outer asteroid field or the
				// primary.
				if (targetSystemUID != null) {
					if (targetSystemUID.equals(solarModel.getUID())) {				
				    fleet.removeAIStringValue(111);
						
						orbitFieldOrPrimary(fleet);
				  }
				}
    	  solarModel.addSolarModelListener(aiSolarModelListener);
				break;
			case 24: // filament
				if ((targetSystemUID != null) && targetSystemUID.equals(solarModel.getUID())) {				
					fleet.removeAIStringValue(111);
					
				  orbitFilament(fleet);
				}				

    	  solarModel.addSolarModelListener(aiSolarModelListener);
				
				break;
			}
		}
	}
	
  
  /**
   * With no assault targets, every fleet of the faction is destroyed. Otherwise, on the async
   * executor, one target is chosen: the first primary, else the first secondary, else the first
   * tertiary. Every surviving fleet then drops its active AI, becomes an assault fleet aimed
   * there, and jumps. The fleet list is copied first, so destruction or jumps do not disturb the
   * iteration.
   */
  private void allOutAssault() {
    AssaultTargets assaultTargets = getAssaultTargets();
    
		final List<Fleet> allFleets = new LinkedList<Fleet>(faction.getFleets());
			
    if (assaultTargets.size() <= 0) {
		  for (Fleet allFleet : allFleets) {
        if (allFleet.isDestroyed() == false) allFleet.destroy();
      }
		} else {
			context.getAsyncExecutorService().execute(new Runnable() {
				  public void run() {
						SolarModel solarModel;
						
						if (assaultTargets.primaryTargets.size() > 0) {
							solarModel = assaultTargets.primaryTargets.get(0).getSolarModel();
						} else if (assaultTargets.secondaryTargets.size() > 0) {
							solarModel = 
								assaultTargets.secondaryTargets.get(0).getSolarModel();
						} else if (assaultTargets.tertiaryTargets.size() > 0) {
							solarModel = assaultTargets.tertiaryTargets.get(0).getSolarModel();
						} else return;
						
						for (Fleet sf : allFleets) {
	            if (sf.isDestroyed() == false) {
				        ActiveAI activeAI = 
	                sf.getActiveAI();
				                
				        // Disposing the old AI first stops guard or interdiction intercept logic
				        // from running on a fleet that is now an assault fleet.
				        if (activeAI != null) activeAI.dispose();
				                
						    sf.putAIIntegerValue(100, 8L);

        		    sf.setName(getRandomAssaultFleetName(sf.getSolarModel(), context.getRandomizer()));
				  				
	              sf.putAIStringValue(111, solarModel.getUID());

								sf.sacrificeForJump();
				  			
				        militaryJump(sf, solarModel);
				      }
				    }
			  	}
  		});		
		}
  }
  
  /**
   * A destroyed scout whose target system still holds player fleets adds that system to storyline
   * set 3. The route filter, scouts and evacuations then avoid it while this faction is hostile to
   * the player. A destroyed hub leaves hubFleets, and losing the last one triggers allOutAssault.
   * Surviving fleets go through resetFleet.
   */
  @Override
  public void factionFleetPostPlayerCombat(SolarModel solarModel,
    final Fleet fleet,
    final Fleet opposingFleet,
    long timeElapsed) {

    if (fleet.isDestroyed()) {
      Long roleAsLong = fleet.getAIIntegerValue(100);
    
      if (roleAsLong == null) return;
      
      int role = roleAsLong.intValue();
      
      switch (role) {
			case 7: // scout
				String targetSystemUID = 
					fleet.getAIStringValue(111);
					
				if (targetSystemUID != null) {
					SolarModel solarModel2 =
						context.getGalacticModel().getSolarModelByUID(targetSystemUID);
							
					if ((solarModel2 != null) && solarModel2.hasPlayerFleets()) {	
            context.getStoryline().addAIStringSetValue(3,
              targetSystemUID);	
					}
				}
	  		break;
			// The colony hub also clears colonyFleet, which drops getHomeAISupport to zero until
			// another role-21 fleet is put under control.
			case 21: // colony hub
        colonyFleet = null;
        hubFleets.remove(fleet);
		    if (hubFleets.size() == 0) allOutAssault();
        else checkPlayerArmistice();
        break;
			case 22: // established hub
        hubFleets.remove(fleet);
		    if (hubFleets.size() == 0) allOutAssault();
        else checkPlayerArmistice();
        break;
      }
    } else {
      resetFleet(fleet);
    }
  }		
        
  /**
   * Only fleet1 is reset; fleet2 is left unchanged here.
   */
  @Override
  public void factionFleetPostAICombat(SolarModel solarModel, 
    Fleet fleet1, 
    Fleet fleet2, 
    long timeElapsed) {
    if (fleet1.isDestroyed() == false) {
      resetFleet(fleet1);
    }
  }
  
  /**
   * Returns a surviving fleet to its standing behaviour. A guard reinforcement (4) becomes the
   * guard when none exists, otherwise it rejoins the guard; interdiction reinforcements (11) are
   * handled the same way against role 10. A colony hub (21) is left alone, and every other role,
   * including fleets that already are guards, orbits the primary.
   */
  @Override
  protected final void resetFleet(Fleet fleet) {
    if (fleet.isDestroyed()) return;
    
    Long roleAsLong = fleet.getAIIntegerValue(100);
    
    if (roleAsLong == null) return;
    
    int role = roleAsLong.intValue();

    switch(role){
    case 4: // guard reinforcements
			Fleet anotherFleet = getGuardFleet(fleet.getSolarModel());
			
      // Promotion writes the registry directly, so getGuardFleet finds this fleet from now on.
      if (anotherFleet == null) {
				fleet.putAIIntegerValue(100, 3L);

        guardFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), fleet);

				orbitPrimary(fleet);
      } else {
				fleet.setTask(new RendezvousTask(fleet, context,
		 			DEFAULT_TASK_CALLBACK, anotherFleet, Fleet.RANGE, new JoinRendezvousAction()));
			}
      break;
    case 11: // interdiction reinforcements
				Fleet anotherFleet1 = null;
			
			  Fleet foundFleet = interdictionFleetsBySolarModelUID.get(fleet.getSolarModel().getUID());
			  			  	
				// The map is read directly here, so a destroyed entry is filtered by hand rather
				// than through getInterdictionFleet.
				if ((foundFleet != null) && foundFleet.isDestroyed() == false) {
          anotherFleet1 = foundFleet;
        }
        
        if (anotherFleet1 != null) {
				  fleet.setTask(new RendezvousTask(fleet, context,
		 			  DEFAULT_TASK_CALLBACK, anotherFleet1, Fleet.RANGE, new JoinRendezvousAction()));
			  } else {
  		    fleet.putAIIntegerValue(100, 10L);
  
          interdictionFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), fleet);
  
  				orbitPrimary(fleet);
			  }
      break;
    case 21: // colony hub
			break;
    default:
			orbitPrimary(fleet);
      break;
		}
	}
  
  /**
   * Records a system as a seeding candidate in faction set 126 only when it has remarks and a
   * filament field. Systems are never removed from the set here; dispatchSeed filters them each
   * time.
   */
  private final void checkForRemarkable(SolarModel solarModel) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
			if (solarModel.hasRemarks() &&
         (solarModel.getFilamentField() != null)) {
        // faction string set 126: candidate systems for seeding
        faction.addAIStringSetValue(126, solarModel.getUID());
			}
		} finally {
      lock.unlock();
    }
  }
  
  /**
   * With no hostile fleets in the system, the assault is reset. Otherwise a
   * DefaultAssaultInterceptAI is attached unless the fleet already has an active AI.
   */
  @Override
  protected final void beginAssault(Fleet fleet, SolarModel solarModel) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
  		if (solarModel.hasHostileFleets(faction) == false) {
        resetAssault(fleet);
      } else {
        ActiveAI interceptAI = fleet.getActiveAI();
        
        if (interceptAI == null) {
          DefaultAssaultInterceptAI assaultAI = 
            new DefaultAssaultInterceptAI(
              this, context, faction, fleet);
          
          fleet.setActiveAI(context.getAIManager().addAI(assaultAI));
        }
  		}
  	} finally {
      lock.unlock();
    }
	}
  
  /**
   * Removing a hub takes it out of hubFleets. When hubFleets is empty, allOutAssault runs on every
   * removal, including removals of non-hub fleets and faction arguments other than this one.
   */
  @Override
  public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel solarModel) {
		Long roleAsLong = fleet.getAIIntegerValue(100);
			    	
		int role = (roleAsLong == null) ? 0 : roleAsLong.intValue();

		switch (role) {
		case 21: // colony hub
      this.colonyFleet = null;
      hubFleets.remove(fleet);
			break;
		case 22: // established hub
      hubFleets.remove(fleet);
	  	break;
    }
        
		if (hubFleets.size() == 0) allOutAssault();
  }

  @Override
  public Set<MobileHullDesign> getShipDesigns() {
    return shipDesigns;
  }

  @Override
  public SkillModel createSkillModel() {
    return RoamerGroupStaticData.createSkillModel();
  }
    
	/**
	 * The starting colony fleet has 74 members: colony and shipyard, 12 extraction hulls from the
	 * two smallest extraction designs, 4 cargo, 4 passenger, 4 manufacturing, 16 gunboats, 12
	 * cutters, 8 corvettes, and 4 each of frigate, destroyer and cruiser.
	 */
	private FleetDesign createColonyFleetDesign() {
  	List<FleetDesignMember> fleetDesignMemberList =
			new LinkedList<FleetDesignMember>();
			
		fleetDesignMemberList.add(new FleetDesignMember(colonyDesign));	

		fleetDesignMemberList.add(new FleetDesignMember(shipyardDesign));	
		
		for (int i = 0; i < 8; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(extractionDesigns.get(0)));	
		}

		for (int i = 0; i < 4; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(extractionDesigns.get(1)));	
		}
				
		for (int i = 0; i < 2; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(cargoDesigns.get(0)));	
			fleetDesignMemberList.add(new FleetDesignMember(cargoDesigns.get(1)));	
			fleetDesignMemberList.add(new FleetDesignMember(passengerDesigns.get(0)));	
			fleetDesignMemberList.add(new FleetDesignMember(passengerDesigns.get(1)));	
		}
		
		for (int i = 0; i < 2; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(manufacturingDesigns.get(0)));	
			fleetDesignMemberList.add(new FleetDesignMember(manufacturingDesigns.get(1)));	
		}

		for (int i = 0; i < 16; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(gunboatDesign));	
		}
			
		for (int i = 0; i < 12; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(cutterDesign));	
		}
			
		for (int i = 0; i < 8; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(corvetteDesign));	
		}

		for (int i = 0; i < 4; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(frigateDesign));	
		}

		for (int i = 0; i < 4; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(destroyerDesign));	
		}
			
		for (int i = 0; i < 4; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(cruiserDesign));	
		}
			
		return new FleetDesign(Designation.General, fleetDesignMemberList);
	}
	
	/**
	 * The starting filament fleet has 14 members: 6 extraction, 4 cargo and 4 manufacturing, all
	 * from the two smallest designs of each list.
	 */
	private FleetDesign createFilamentFleetDesign() {
  	List<FleetDesignMember> fleetDesignMemberList =
			new LinkedList<FleetDesignMember>();
			
		for (int i = 0; i < 4; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(extractionDesigns.get(0)));	
		}

		for (int i = 0; i < 2; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(extractionDesigns.get(1)));	
		}
				
		for (int i = 0; i < 2; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(cargoDesigns.get(0)));	
			fleetDesignMemberList.add(new FleetDesignMember(cargoDesigns.get(1)));	
		}
		
		for (int i = 0; i < 2; i++) {
			fleetDesignMemberList.add(new FleetDesignMember(manufacturingDesigns.get(0)));	
			fleetDesignMemberList.add(new FleetDesignMember(manufacturingDesigns.get(1)));	
		}

		return new FleetDesign(Designation.Extraction, fleetDesignMemberList);
	}
	
  /**
   * Places a new faction in a system. A system with a filament field first gets a role-24 filament
   * fleet orbiting that field. A role-21 colony fleet is always added after that. It links to the
   * first remarkable unlinked rocky planet, else satellite, else orbits the inner asteroid field
   * if it has remarks, else the outer one. If none applies, its orbit is left as created.
   */
  @Override
  public void seed(Volume volume, DiasporaContext context, Faction faction) {
		SolarModel solarModel = volume.getSolarModel();
		
		nameFactory.getSystemName(faction, solarModel);
		
		OrbitalResourceField filamentField = solarModel.getFilamentField();
		
		if (filamentField != null) {
			Fleet filamentFleet = createFilamentFleetDesign().create(
				getRandomFilamentFleetName(solarModel, context.getRandomizer()),
        faction, nameFactory, context);
		    	  	
			solarModel.addSolarObject(filamentFleet);
				
			filamentFleet.putAIIntegerValue(100, 24L);
			
			OrbitalConfiguration orbitalConfiguration = filamentField.getOrbitalConfiguration();
			
			// The fleet takes the field's own orbital period, radius and speed, so it travels with
			// the field.
			filamentFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
				filamentField, 0L, orbitalConfiguration.getOrbitalPeriod(), 
				0D, orbitalConfiguration.getOrbitalRadius(), 
				orbitalConfiguration.getOrbitalSpeed()));
	}

	// This local shadows the colonyFleet field, which is set only when establishControlImpl later
	// handles the role-21 fleet.
	Fleet colonyFleet = createColonyFleetDesign().create(
	  nameFactory.getHubName(faction, solarModel), faction, nameFactory, context);
		    	  	
	solarModel.addSolarObject(colonyFleet);
	
	colonyFleet.putAIIntegerValue(100, 21L);

	final OrbitalResourceField innerAsteroidFieldOrNull =
		solarModel.getInnerAsteroidField();

  final OrbitalResourceField outerAsteroidFieldOrNull =
	  solarModel.getOuterAsteroidField();

	// Linking is two-way, fleet to planet and planet to fleet, so later seeding sees the planet as
	// taken. The early return skips the asteroid-field placement below.
	for (RockyPlanet rockyPlanet : solarModel.getRockyPlanets()) {
		if (rockyPlanet.isRemarkable() && (rockyPlanet.getLinkedFleet() == null)) {
			colonyFleet.setLinkedPlanet(rockyPlanet);
			rockyPlanet.setLinkedFleet(colonyFleet);
			
			return;
		}
	}
	
	for (Satellite satellite : solarModel.getSatellites()) {
		if (satellite.isRemarkable() && (satellite.getLinkedFleet() == null)) {
			colonyFleet.setLinkedPlanet(satellite);
			satellite.setLinkedFleet(colonyFleet);
			
			return;
		}
	}
	
	
	if ((innerAsteroidFieldOrNull != null) && (innerAsteroidFieldOrNull.getRemarks().size() > 0)) {
		OrbitalConfiguration o = 
      innerAsteroidFieldOrNull.getOrbitalConfiguration();
		
    double period = o.getOrbitalPeriod();
    double orbitRadius = o.getOrbitalRadius();
		
		colonyFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
			innerAsteroidFieldOrNull, 0L, o.getOrbitalPeriod(), 
			0D, o.getOrbitalRadius(), o.getOrbitalSpeed()));			    
	} else if (outerAsteroidFieldOrNull != null) {
		OrbitalConfiguration o = outerAsteroidFieldOrNull.getOrbitalConfiguration();
		
    double period = o.getOrbitalPeriod();
    double orbitRadius = o.getOrbitalRadius();
			
	  colonyFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
			outerAsteroidFieldOrNull, 0L, o.getOrbitalPeriod(), 
			0D, o.getOrbitalRadius(), o.getOrbitalSpeed()));			    
	}
  }
  
  @Override
  public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
    return null;
  }
  
  @Override
  public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
    return null;
  }

  @Override
  public LightweightBaseTemplate getBaseTemplate(String uid) {
    return RoamerGroupStaticData.getBaseTemplate(uid);
  }
  
  /**
   * Fills a mounting list with NovaEmission and AntiMatter pairs, 4 per call, within the member's
   * hardpoint limits. Manufacturing and Extraction members get only half the volume.
   */
  @Override
  public MountingList getBaseMountingList(FleetMember fleetMember) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
			long maximumVolume = fleetMember.getHardpointVolumeLimit();
			int maxEmplacement = fleetMember.getHardpointCountLimit();
			
			MountingList mountingList = new MountingList();
			
			switch (fleetMember.getDesignation()) {
			case Manufacturing:
			case Extraction:
				maximumVolume = maximumVolume/2;
				break;
			default:
				break;
			}
			
			// doubles after each successful pair of mountings, capped at 100000
			int mountingSize = 50;
			
			// Ends after the fifth failed pair. Each failure also resets the size to 50, so
			// smaller mountings can still fill leftover room.
			int counter = 4;
			
			while (true) {
				if (tryAddMounting(mountingList, EmplacementType.NovaEmission, mountingSize, 
					4, maximumVolume, 
					maxEmplacement) &&  
				  tryAddMounting(mountingList, EmplacementType.AntiMatter, mountingSize, 
					4, 
					maximumVolume, maxEmplacement)) {
					// Sizes run 50, 100, 200 and so on up to 51200, then 100000, after which a
					// further success restarts at 50. If only the first mounting of a pair fits,
					// it stays in the list.
					if (mountingSize < 100000) {
						mountingSize = Math.min(100000, mountingSize*2);
					} else mountingSize = 50;
				} else if (--counter < 0) return mountingList;
				else mountingSize = 50;
			}
		} finally {
      lock.unlock();
    }
	}

  /**
   * Every fleet gets the same passive route filter, whatever its role.
   */
  @Override
  public RouteConstraint getRouteConstraint(Fleet fleet) {
    return passiveRouteConstraint;
  }

  @Override
  public MunitionModel getMunitionModel() {
    return munitionModel;
  }

  /**
   * Returns the ordinal form of a number from 1 to 999 drawn by getRandomFleetReportingNumber.
   */
  public String getRandomFleetNumber(Random random) {
    return NameUtil.getOrdinal(getRandomFleetReportingNumber(random));
  }

  public int getRandomFleetReportingNumber(Random random) {
    return 1 + random.nextInt(999);
  }

  /**
   * Names are the fleet ordinal, the system's AI name and a role suffix; the variants below differ
   * only in the suffix.
   */
  public String getRandomInterdictionFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Hunters";
  }
  
  public String getRandomAssaultFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Raiders";
  }
  
  public String getRandomDefenceFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Watch";
  }
  
  public String getRandomScoutFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Picket";
  }
  
  public String getRandomPioneerFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Pioneer";
  }
  
  public String getRandomFilamentFleetName(SolarModel solarModel, Random random) {
    return getRandomFleetNumber(random) + " " +
			nameFactory.getSystemName(faction, solarModel) + " Scourers";
  }
  
  /**
   * Returns an uppercase letter A to Z, since 65 is 'A' in ASCII.
   */
  public static char getRandomFleetRouteIdentifier(Random random) {
    return (char)(65 + random.nextInt(26));
  }
  
  @Override
  protected void updateTreaties(FactionRelation factionRelation) {
  }
  
  @Override
  public void incTurnover(Faction faction, BigInteger paramBigInteger) { }

  @Override
  public void incForeignAid(Faction faction, BigInteger paramBigInteger) { }
	
	/**
	 * Prefers the outer asteroid field and falls back to the primary. When the fleet has no
	 * system, or the system has neither, nothing changes.
	 */
	protected final void orbitFieldOrPrimary(Fleet fleet) {
    SolarModel solarModel = fleet.getSolarModel();
		
		if (solarModel != null) {
	    OrbitalResourceField outerOrbitalResourceField = 
        solarModel.getOuterAsteroidField();
		
		  Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
			
			if (outerOrbitalResourceField != null) {
				fleet.orbit(outerOrbitalResourceField);
			} else if (primaryOrbitable != null) {
				fleet.orbit(primaryOrbitable);
			}
		}
	}

	/**
	 * Stores the departure system in slot 107 and the destination in slot 111 before jumping.
	 * factionFleetArrivedImpl compares slot 111 on arrival to know the fleet has reached its goal.
	 * The fleet must currently be in a system.
	 */
	private final void moveFleetTo(Fleet fleet, SolarModel destination) {
		if ((fleet == null) || fleet.isDestroyed() || (destination == null)) return;
			
		// AI string 107: the system the fleet last left
		fleet.putAIStringValue(107, 
	    fleet.getSolarModel().getUID());
			
		fleet.putAIStringValue(111, destination.getUID());
			
		fleet.sacrificeForJump();
			
		fleet.generalJump(destination, DEFAULT_TASK_CALLBACK, 
			passiveRouteConstraint);
  }
  
	/**
	 * Evacuation tries three exits in order. First it continues to a slot-111 target elsewhere.
	 * Next it takes a random adjacent rim system. Last it falls back to the root system in slot
	 * 109. With no root system the fleet orbits at random, and a fleet already home is left as it
	 * is.
	 */
	@Override
	public void evacuateFleet(Fleet fleet) { 
    ReentrantLock lock = getLock();
    lock.lock();	
		try {
			if (fleet.isDestroyed() || (fleet.isJumpCapable() == false)) return;
				
			String targetSystemUID = fleet.getAIStringValue(111);
				
			if (targetSystemUID != null) {
				SolarModel solarModel2 =
					context.getGalacticModel().getSolarModelByUID(targetSystemUID);
					
				if ((solarModel2 != null) && (fleet.getSolarModel() != solarModel2)) {
					fleet.sacrificeForJump();
					fleet.generalJump(solarModel2, DEFAULT_TASK_CALLBACK, 
						passiveRouteConstraint);
					
					return;
				}
			}
			
			ArrayList<SolarModel> traversableSystemList =
				new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			
			Set<String> revelationSystemUIDSet = 
        context.getStoryline().getAIStringSetValues(3);
					
			Iterator<SolarModel> iterator = traversableSystemList.iterator();
					
			while (iterator.hasNext()) {
				SolarModel system = iterator.next();
							
				double proportionalDistanceFromCentre =
					system.getProportionalDistanceFromCentre();
						
				// Only systems with a proportional distance from the centre between 0.85 and 1.0
				// stay in the list; for example, 0.9 is kept and 0.8 is dropped.
				if ((proportionalDistanceFromCentre < 0.85D) ||
				  (proportionalDistanceFromCentre > 1D)) { 
					iterator.remove();
							
					continue;
				}
				
				if (faction.isHostileTowardsPlayer() && revelationSystemUIDSet.contains(system.getUID())) {
			    iterator.remove();
					continue;
				}
			}
					
			if (traversableSystemList.size() > 0) {
				SolarModel destination =
					traversableSystemList.get(context.getRandomizer().nextInt(traversableSystemList.size()));
				
				fleet.putAIStringValue(107,  
			    fleet.getSolarModel().getUID());
						
				fleet.putAIStringValue(111,  destination.getUID());
			
				fleet.sacrificeForJump();
			
				// This branch uses transfuseJump with no route constraint, since the destination
				// is adjacent.
				fleet.transfuseJump(destination, DEFAULT_TASK_CALLBACK);
				return;
			}
			
			final SolarModel end = getHomeSystem(fleet);
				
			if (end == null) {
				orbitRandom(fleet);
				return;
			}
				
			if (fleet.getSolarModel() != end) {
				fleet.putAIStringValue(111, end.getUID());
			
			  fleet.sacrificeForJump();
					
				fleet.generalJump(end, DEFAULT_TASK_CALLBACK, 
					passiveRouteConstraint);			
				return;
			}
		} finally {
      lock.unlock();
    }
  }
  
  /**
   * Returns the registered guard only while it survives with role 3. Otherwise the entry is
   * removed, which lets checkGuardFleet create a replacement.
   */
  @Override
  public final Fleet getGuardFleet(SolarModel solarModel) {
		Fleet guardFleet = guardFleetsBySolarModelUID.get(solarModel.getUID());
		
		if (guardFleet == null) return null;
		
		Long roleAsLong = guardFleet.getAIIntegerValue(100);
			          
		if (guardFleet.isDestroyed() || 
				(roleAsLong == null) || (roleAsLong.intValue() != 3)) {
			guardFleetsBySolarModelUID.remove(solarModel.getUID());
			
			return null;
		}
		
		return guardFleet;
  }
  
  /**
   * The same pruning as getGuardFleet, keyed on role 10.
   */
  @Override
  public final Fleet getInterdictionFleet(SolarModel solarModel) {
		Fleet interdictionFleet = interdictionFleetsBySolarModelUID.get(solarModel.getUID());
		
		if (interdictionFleet == null) return null;
		
		Long roleAsLong = interdictionFleet.getAIIntegerValue(100);
			          
		if (interdictionFleet.isDestroyed() || 
				(roleAsLong == null) || (roleAsLong.intValue() != 10)) {
			interdictionFleetsBySolarModelUID.remove(solarModel.getUID());
			
			return null;
		}
		
		return interdictionFleet;
  }
  
  /**
   * The same pruning, keyed on role 24.
   */
  public final Fleet getFilamentFleet(SolarModel solarModel) {
		Fleet filamentFleet = filamentFleetsBySolarModelUID.get(solarModel.getUID());
		
		if (filamentFleet == null) return null;
		
		Long roleAsLong = filamentFleet.getAIIntegerValue(100);
			          
		if (filamentFleet.isDestroyed() || 
				(roleAsLong == null) || (roleAsLong.intValue() != 24)) {
			filamentFleetsBySolarModelUID.remove(solarModel.getUID());
			
			return null;
		}
		
		return filamentFleet;
  }
  
  /**
   * Returns the first hub of role 21 or 22 this faction has in the system, or null.
   */
  @Override
  public Fleet getPrimarySovereignFleet(SolarModel solarModel) {
		for (Fleet fleet : solarModel.getFactionFleets(faction)) {
			Long roleAsLong = fleet.getAIIntegerValue(100);
			    	
			int role = (roleAsLong == null) ? 0 : roleAsLong.intValue();
		
			switch (role) {
			case 21:
      case 22:
				return fleet;
			}
		}
		
		return null;
	}
  
  /**
   * Under the lock, this only collects the systems where this faction has fleets; the parameter
   * shadows the faction field, so this.faction is used. The offence, guard and interdiction checks
   * run later on the task manager and take the lock themselves.
   */
  @Override
  protected void beginHostilities(Faction faction) {
		ReentrantLock lock = getLock();
    lock.lock();
		try {
			final Set<SolarModel> solarModelSet = new HashSet<SolarModel>();
				
			for (Fleet fleet : this.faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) {
					solarModelSet.add(fleet.getSolarModel());
				}
			}
					
			context.getTaskManager().execute(new Runnable() {
	  		public void run() {
	      	for (SolarModel solarModel2 : solarModelSet) {
	        	checkOffence(solarModel2);
						checkSystemGuard(solarModel2);
						checkSystemInterdiction(solarModel2);
					}
		    }
			});
		} finally {
			lock.unlock();
		}
  }

	/**
	 * Sums the threat of mobile player fleets in the system, and returns zero when there are none.
	 */
	private double getMobilePlayerThreat(SolarModel solarModel) {
		if (solarModel.hasPlayerFleets() == false)  return 0D;
			
		double playerThreat = 0D;
      
		for (Fleet f : solarModel.getPlayerFleets()) {
		  if (f.isMobile() == false) continue;
			
		  playerThreat += f.getThreat();
		}

		return playerThreat;
	}

  /**
   * Creates a station member with a new ship UID, the station-belt template and a new skill model.
   * It is initialised, moved into the fleet and recovered, and then returned so callers such as
   * DAILY_TICK can set its desired modules.
   */
  public LightweightBaseFleetMember addManufacturingStationFleetMember(DiasporaContext context,
    Fleet fleet, long priority) {
    LightweightBaseFleetMember baseFleetMember =
      new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(),
        priority,
        RoamerGroupStaticData.STATION_BELT_TEMPLATE,
        createSkillModel());
      
    baseFleetMember.init(context);
    baseFleetMember.setFleet(fleet);

    baseFleetMember.recover();
    
    return baseFleetMember;
  }
	
	/**
	 * Resolves the root system from slot 109, or returns null when the slot is empty.
	 */
	private SolarModel getHomeSystem(Fleet fleet) {
		String sourceSystemUID = fleet.getAIStringValue(109);
		
		if (sourceSystemUID != null) {
	  	return context.getGalacticModel().getSolarModelByUID(sourceSystemUID);
		}
		
		return null;
	}


  /**
   * Same reuse rule as scheduleShipyard, using slot 112 for the seed time.
   */
  private void scheduleSeed(Fleet fleet) {
    Long seedTick = fleet.getAIIntegerValue(112);
	  
	  long actual = 0L;
        
    if (seedTick == null) {
    	actual = 
    		context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
      fleet.putAIIntegerValue(112, actual);
    } else {
      actual = seedTick.longValue();
    }
    
    context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), actual);
  }
	
	/**
	 * Picks a seeding destination from faction set 126 and sends a pioneer fleet there. A
	 * candidate is kept when it has a remarked asteroid or filament field no fleet orbits, or a
	 * remarkable unlinked planet or satellite. A system is added once for the field check and once
	 * more for each such body, so systems with more free sites are likelier to come first after
	 * the shuffle.
	 */
	public void dispatchSeed(Fleet fleet) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
			final SolarModel sourceSystem = fleet.getSolarModel();
			
			if (fleet.isDestroyed() || (sourceSystem == null))  return;
			
			final Set<SolarModel> systemSet = new HashSet<SolarModel>();
			
			for (String seedSiteUID : faction.getAIStringSetValues(126)) {
				SolarModel solarModel = context.getGalacticModel().getSolarModelByUID(seedSiteUID);
				
				if (solarModel != null) {
					systemSet.add(solarModel);
				}
			}
			
			final LinkedList<SolarModel> seedTargets = new LinkedList<SolarModel>();

			for (SolarModel candidateSystem : systemSet) {
				// Systems held by other non-player factions or by another Roamer hub are skipped.
				if (isNonPlayerOccupied(candidateSystem) || (isOtherRoamerOccupied(candidateSystem))) continue;

				// A player-occupied system qualifies only as a recent conquest by this faction.
				if (candidateSystem.isPlayerOccupied() && (candidateSystem.isRecentConquest(faction) == false)) {
					continue;
				}

				// While hostile to the player, only systems with a desired threat of exactly zero
				// qualify.
				if (faction.isPlayerHostile()) {
					if (getDesiredThreat(candidateSystem) != 0D) continue;
				}

				final Set<OrbitalResourceField> orbitalResourceFieldSet = new HashSet<OrbitalResourceField>();
										
				final OrbitalResourceField filamentField =
			    candidateSystem.getFilamentField();
					
				if ((filamentField != null) && (filamentField.getRemarks().size() > 0)) {
						orbitalResourceFieldSet.add(filamentField);
				}
					
				final OrbitalResourceField innerAsteroidFieldOrNull =
					candidateSystem.getInnerAsteroidField();
				
				if ((innerAsteroidFieldOrNull != null) && (innerAsteroidFieldOrNull.getRemarks().size() > 0)) {
					orbitalResourceFieldSet.add(innerAsteroidFieldOrNull);
				}
				
				final OrbitalResourceField outerAsteroidFieldOrNull =
					candidateSystem.getOuterAsteroidField();
				
				if ((outerAsteroidFieldOrNull != null) && (outerAsteroidFieldOrNull.getRemarks().size() > 0)) {
					orbitalResourceFieldSet.add(outerAsteroidFieldOrNull);
				}

        // Fields already orbited by any fleet, of any faction, are removed from the free set.
        for (Fleet f : candidateSystem.getFleets()) {
					OrbitalResourceField orbitalResourceField = f.getOrbitingResourceField();
				
					if (orbitalResourceField == null) continue;
						
					orbitalResourceFieldSet.remove(orbitalResourceField);
				}

				
        if (orbitalResourceFieldSet.size() > 0) {
				  seedTargets.add(candidateSystem);
        }

				for (RockyPlanet rp : candidateSystem.getRockyPlanets()) {
					if (rp.isRemarkable() && (rp.getLinkedFleet() == null)) {
						seedTargets.add(candidateSystem);
					}
				}
					
				for (Satellite s : candidateSystem.getSatellites()) {
					if (s.isRemarkable() && (s.getLinkedFleet() == null)) {
						seedTargets.add(candidateSystem);
					}
				}
			}
		
			if (seedTargets.size() > 0) {
				Collections.shuffle(seedTargets);
				
				SolarModel destination = seedTargets.getFirst();
				
				// An idle seed fleet near the source is reused first; only when there is none is a
				// new pioneer detached from this hub.
				Fleet idleColonySurface = getNearestIdleSeedFleet(sourceSystem);
				
				if (idleColonySurface == null) {
					idleColonySurface = createSeedFleet(fleet);
				}
				
				// The pioneer's root becomes the system it is in now, so a failed seed sends it
				// back there.
				if (idleColonySurface != null) {
					idleColonySurface.putAIStringValue(109, 
						idleColonySurface.getSolarModel().getUID());
						
					if (destination == idleColonySurface.getSolarModel()) {
						seed(idleColonySurface, idleColonySurface.getSolarModel());
					} else {
				    idleColonySurface.putAIStringValue(111,  destination.getUID());
			      
						idleColonySurface.sacrificeForJump();
				  
				    idleColonySurface.generalJump(
					    destination, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
				}
			}
		} finally {
      lock.unlock();
    }
	}
    
	/**
	 * Detaches a pioneer from the hub's mobile members in shuffled order. It takes 2 to 5
	 * gunboats, 2 to 4 cutters, 1 to 2 corvettes, up to six extraction hulls, and one each of
	 * cargo, passenger, manufacturing and shipyard. It returns null, moving nothing, unless all
	 * four single hulls were found; the combat and extraction counts may fall short.
	 */
	private Fleet createSeedFleet(Fleet fleet) {
		int required_mex = 6;
		int required_mcc = 1;
		int required_mpa = 1;
		int required_mmf = 1;
		int required_msy = 1;
		
		int required_smd1 = 2 + context.getRandomizer().nextInt(4);
		int required_smd2 = 2 + context.getRandomizer().nextInt(3);
		int required_smd3 = 1 + context.getRandomizer().nextInt(2);
		  
		List<FleetMember> s =
			new LinkedList<FleetMember>(); 
		
		List<FleetMember> constituents = new LinkedList<FleetMember>(fleet.getConstituents());
		
		Collections.shuffle(constituents);
		
		for (FleetMember fm : constituents) {
			if (fm.isMobile() == false) continue;
			
			if (fm.getType().equals(GUNBOAT_TYPE) && (required_smd1 > 0)) {
				s.add(fm);
				--required_smd1;
			}
			
			if (fm.getType().equals(CUTTER_TYPE)&& (required_smd2 > 0)) {
				s.add(fm);
				--required_smd2;
			}
			
			if (fm.getType().equals(CORVETTE_TYPE) && (required_smd3 > 0)) {
				s.add(fm);
				--required_smd3;
			}
			
			if (fm.getType().equals(CARGO_SHIP_TYPE) && (required_mcc > 0)) {
				s.add(fm);
				--required_mcc;
			}
			
			if (fm.getType().equals(PASSENGER_SHIP_TYPE) && (required_mpa > 0)) {
				s.add(fm);
				--required_mpa;
			}
			
			if (fm.getType().equals(EXTRACTION_SHIP_TYPE) && (required_mex > 0)) {
				s.add(fm);
				--required_mex;
			}
			
			if (fm.getType().equals(MANUFACTURING_SHIP_TYPE) && (required_mmf > 0)) {
				s.add(fm);
				--required_mmf;
			}
			
			if (fm.getType().equals(SHIPYARD_TYPE) && (required_msy > 0)) {
				s.add(fm);
				--required_msy;
			}
		}

		if ((required_mmf != 0) || (required_msy != 0) || (required_mcc != 0) || (required_mpa != 0)) return null;
		
		FleetDescriptor fd = new FleetDescriptor(
		  context.getUIDManager().obtainFleetUID(), 
      getRandomPioneerFleetName(fleet.getSolarModel(), context.getRandomizer()));
		    	  	
		Fleet dispatchFleet = new Fleet(fd);
		
  	dispatchFleet.init(context);
		
		for(FleetMember fm : s) {
	  	fm.getDockModel().removeAll();
	  	fm.setFleet(dispatchFleet);
	  }
	  
		// Role 15 makes factionFleetArrivedImpl call seed when the fleet reaches its slot-111
		// target.
		dispatchFleet.putAIIntegerValue(100, 15L);

		dispatchFleet.spawnFrom(fleet);

		dispatchFleet.setDesignation(Designation.General);
			
		orbitPrimary(dispatchFleet);
		
		return dispatchFleet;
	}
	
	/**
	 * Turns a pioneer into an established hub (role 22) at the first free site, in this order: an
	 * unorbited remarked asteroid field, a remarkable unlinked rocky planet, then a satellite. The
	 * last option is the outer asteroid field, taken when the filament field has remarks and
	 * nothing orbits it. An occupied system, or one with no site, sends the fleet back to its
	 * root.
	 */
	private void seed(Fleet fleet, SolarModel solarModel) {
    ReentrantLock lock = getLock();
    lock.lock();
		try {
  		// These are the occupation rules of checkSeedPrecondition, rechecked on arrival because
  		// the system may have changed while the pioneer was travelling.
  		if ((isNonPlayerOccupied(solarModel) == true) || isOtherRoamerOccupied(solarModel) || ((solarModel.isPlayerOccupied() == true) && (solarModel.isRecentConquest(faction) == false))) {
	    	String sourceSystemUID = fleet.getAIStringValue(109);
			
		    if (sourceSystemUID != null) {
		    	SolarModel sourceSystem = 
		      context.getGalacticModel().getSolarModelByUID(sourceSystemUID);
				
		     	if (sourceSystem != null) {
		        fleet.generalJump(sourceSystem,
					    DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
		   	  }		
		    }
				
				return;
			}
					
			final Set<OrbitalResourceField> orbitalResourceFieldSet = new HashSet<OrbitalResourceField>();
										
			final OrbitalResourceField innerAsteroidFieldOrNull =
				solarModel.getInnerAsteroidField();
				
			if ((innerAsteroidFieldOrNull != null) && (innerAsteroidFieldOrNull.getRemarks().size() > 0)) {
				orbitalResourceFieldSet.add(innerAsteroidFieldOrNull);
			}
				
			final OrbitalResourceField outerAsteroidFieldOrNull =
				solarModel.getOuterAsteroidField();
				
			if ((outerAsteroidFieldOrNull != null) && (outerAsteroidFieldOrNull.getRemarks().size() > 0)) {
				orbitalResourceFieldSet.add(outerAsteroidFieldOrNull);
			}
      final OrbitalResourceField filamentField =
		    solarModel.getFilamentField();
				
			boolean fieldAlreadyTaken = false;
			
			for (Fleet f : solarModel.getFleets()) {
				OrbitalResourceField orbitalResourceField = f.getOrbitingResourceField();
				
				if (orbitalResourceField != null)  orbitalResourceFieldSet.remove(orbitalResourceField);
          
				// When filamentField is null this also matches fleets that orbit no field, but the
				// final branch requires a non-null filament field, so the flag only matters when
				// one exists.
				if (orbitalResourceField == filamentField) fieldAlreadyTaken = true;
			}
		
			if (orbitalResourceFieldSet.size() > 0) {
				// With two free fields, which one is taken depends on HashSet iteration order.
				OrbitalResourceField orbitTarget = orbitalResourceFieldSet.iterator().next();
				    	
		    fleet.setName(nameFactory.getHubName(faction, solarModel));
	    
			  fleet.putAIIntegerValue(100, 22L);
			
				fleet.putAIStringValue(109, solarModel.getUID());
						
			  fleet.setDesignation(Designation.General);

		    fleet.orbit(orbitTarget);
        
				// Each success path calls establishControl, which starts this hub's seed and
				// shipyard ticks and registers it in hubFleets.
				establishControl(fleet);
				return;
			}
				
			for (RockyPlanet rp : solarModel.getRockyPlanets()) {
				if (rp.isRemarkable() && (rp.getLinkedFleet() == null)) {
		      fleet.setName(nameFactory.getHubName(faction, solarModel));
						
		      fleet.putAIIntegerValue(100, 22L);

					fleet.putAIStringValue(109, solarModel.getUID());
          
          fleet.planetaryLanding(rp);
					
          establishControl(fleet);
					
				  fleet.setDesignation(Designation.General);
					return;
            
				}
			}
			
			for (Satellite s : solarModel.getSatellites()) {
				if (s.isRemarkable() && (s.getLinkedFleet() == null)) {
		      fleet.setName(nameFactory.getHubName(faction, solarModel));
						
		      fleet.putAIIntegerValue(100, 22L);

					fleet.putAIStringValue(109, solarModel.getUID());
					
          fleet.planetaryLanding(s);
					
          establishControl(fleet);
					
				  fleet.setDesignation(Designation.General);
					return;
            
				}
			}
			
			if ((outerAsteroidFieldOrNull != null) && (filamentField != null) && 
				(filamentField.getRemarks().size() > 0) && 
         (fieldAlreadyTaken == false)) {
		    fleet.setName(nameFactory.getHubName(faction, solarModel));
					
		    fleet.putAIIntegerValue(100, 22L);

				fleet.putAIStringValue(109, solarModel.getUID());
              
		    fleet.orbit(outerAsteroidFieldOrNull);
        
				establishControl(fleet);
				
				fleet.setDesignation(Designation.General);
				return;
			}
     	
  		String sourceSystemUID = fleet.getAIStringValue(109);
			
	    if (sourceSystemUID != null) {
	    	SolarModel sourceSystem = 
	      context.getGalacticModel().getSolarModelByUID(sourceSystemUID);
			
	     	if (sourceSystem != null) {
	        fleet.generalJump(sourceSystem,
				    DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	   	  }		
	    }
			
		} finally {
      lock.unlock();
    }	
	}	
	
	/**
	 * True when another faction of the Roamer group has a colony or established hub in the system.
	 * Its other fleets do not count.
	 */
	protected boolean isOtherRoamerOccupied(SolarModel solarModel) {
		for (Fleet fleet : solarModel.getFleets()) {
			if ((fleet.getFaction() != faction) && (fleet.getFaction().getGroup() == Group.Roamer)) {
				Long roleAsLong = fleet.getAIIntegerValue(100);			  	
    		if (roleAsLong == null) continue;
        int roleInt = roleAsLong.intValue();
      
        switch (roleInt) {
			  case 21:
			  case 22:
				  return true;
        }
			}
		}
			  
		return false;
	}
	
	public SolarModel getHome() {
		if ((this.colonyFleet == null) || this.colonyFleet.isDestroyed()) return null;
		
		return this.colonyFleet.getSolarModel();
	}	
	
  /**
   * A fleet counts as sovereign only as a role 21 or 22 hub that is anchored to a linked planet or
   * an orbited resource field.
   */
  @Override
  public boolean isSovereign(Fleet fleet) {
		Long roleAsLong = fleet.getAIIntegerValue(100);
		    	    	
		int role = (roleAsLong == null) ? 0 : roleAsLong.intValue();
		
		if ((roleAsLong != null) && (fleet.getLinkedPlanet() != null ||
			fleet.getOrbitingResourceField() != null)) {
			switch (role) {
			case 21:
			case 22:
				return true;
			}
		}

		return false;
  }
  
  /**
   * Returns a new listener each time it is called. It removes itself from a system once no fleet
   * of this faction remains there. When a hostile or player fleet is added, it queues checkDefence
   * and checkOffence on the task manager. Watch-state changes set watchedSystem, which
   * FactionTrafficTick reads.
   */
  @Override
  protected SolarModelListener getAISolarModelListener() {
    return new SolarModelAdapter() {
      @Override
      public void fleetRemoved(SolarModel solarModel, Fleet fleet) {
        if (solarModel.getFactionFleets(faction).size() == 0) solarModel.
          removeSolarModelListener(this);
      }
      
      @Override
      public void fleetAdded(final SolarModel m, final Fleet fleet) {
        if (m.getFactionFleets(faction).size() == 0) {
          m.removeSolarModelListener(this);
        } else {
          if (faction.isHostileTowards(fleet.getFaction()) ||
            (fleet.getFaction().isPlayerFaction())) {
            context.getTaskManager().execute(new Runnable() {
              @Override
              public void run() {
		  					checkDefence(m);
		  					checkOffence(m);
		    	    }
			    	});
				}
  		} 
		}
    
      @Override
      public void watchStateChanged(SolarModel solarModel, boolean watchState) {
        if (watchState) {
          watchedSystem = solarModel;
        } else {
          	if (watchedSystem == solarModel) watchedSystem = null;
      		}
    	}
		};
	}

	/**
	 * The faction counts as viable while it occupies at least one system.
	 */
	@Override
	public boolean isFactionViable() {
		return faction.getNumberOccupiedSystems() > 0;
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 0;
	}

	/**
	 * Military jumps are asynchronous but use the same passive route filter as the other jumps.
	 */
	@Override
	protected void militaryJump(Fleet fleet, final SolarModel solarModel) {
		fleet.asyncGeneralJump(solarModel, DEFAULT_TASK_CALLBACK, 
			passiveRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet detachedFleet, SolarModel detachedSolarModel) {
  	return detachedFleet.getName();
	}

	@Override
	protected String getDefenceFleetName(Fleet detachedFleet, SolarModel detachedSolarModel) {
		return detachedFleet.getName();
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
		return 0D;
	}

  /**
   * Joins only alliances this faction is not already in and whose members are all Roamer-group and
   * not targets of its hostility. When already allied, the move must not lower its threat; for
   * example, a current allied threat of 50 against 30 + 15 = 45 refuses the switch.
   */
  @Override
  public boolean wouldJoinAlliance(Alliance alliance) {
    if (faction.getAlliance() == alliance) return false;

    for (Faction candidateFaction : alliance.getMembers()) {
      if (faction.isHostileTowards(candidateFaction)) return false;
      
      if (candidateFaction.getGroup() != Group.Roamer) return false;      
    }
    
    if (faction.getAlliance() != null) {
      double defenceMetric1 = faction.getAlliedThreat();
      double defenceMetric2 = alliance.getThreat() + faction.getThreat();
      
      if (defenceMetric2 < defenceMetric1) return false;
    }
    
    return true;
  }

  @Override
  public boolean wouldAcceptFactionInAlliance(Faction candidateFaction, Alliance alliance) {
    if (faction.isHostileTowards(candidateFaction)) return false;
    
    return (candidateFaction.getGroup() == Group.Roamer);
  }
  
  /**
   * The same occupation and threat filters that dispatchSeed applies to each candidate system.
   */
  @Override
  public boolean checkSeedPrecondition(SolarModel solarModel) {
    if (isNonPlayerOccupied(solarModel) == true) return false;

	  if (isOtherRoamerOccupied(solarModel)) return false;

		if (solarModel.isPlayerOccupied() && (solarModel.isRecentConquest(faction) == false)) {
      return false;
		}

		if (faction.isPlayerHostile()) {
		  if (getDesiredThreat(solarModel) != 0D) return false;
		}
      
    return true;
  }

  @Override
  public FactionMarketQuote getQuote(FreightType freightType) {
    return null;
  }
  
  
	/**
	 * Repeating local traffic in the watched system, and only there. Each run picks two different
	 * trade points among hubs (21, 22), filament fleets (24) and role-12 fleets. It moves one or
	 * two mobile, accelerating Cargo members from the source into a role-28 transport that
	 * rendezvous with the destination and joins it.
	 */
	private final class FactionTrafficTick implements Runnable {
		public FactionTrafficTick() { }

    public void run() {
			try {
			  // Copied into a local because watchedSystem can be changed by the listener while
			  // this run is in progress.
			  SolarModel watchedSystem2 = watchedSystem;
				
				if (watchedSystem2 == null) return;
				
				List<Fleet> tradePoints =
					new LinkedList<Fleet>();
				
				for (Fleet f : watchedSystem2.getFactionFleets(faction)) {
					Long role = f.getAIIntegerValue(100);

					if (role == null) continue;
					
					switch (role.intValue()) {
					case 21:
					case 22:
					case 24:
					case 12:
  					tradePoints.add(f);
						break;
					}
				}
				
				if (tradePoints.size() > 1) {
  				// Removing the source before drawing the destination guarantees the two differ;
  				// this is why at least two trade points are required.
  				Fleet source = tradePoints.remove(context.getRandomizer().nextInt(tradePoints.size()));
	  			Fleet dest = tradePoints.get(context.getRandomizer().nextInt(tradePoints.size()));
					
					LinkedList<FleetMember> transportMembers =
						new LinkedList<FleetMember>();
					
					for (FleetMember fmember : source.getConstituents()) {
				  	if (fmember.isMobile() == false) continue;
					
					  if (fmember.getAcceleration() > 0D) {
						  switch (fmember.getDesignation()) {
							case Cargo:
								transportMembers.add(fmember);
							}
						}
					}
						
					Collections.shuffle(transportMembers);
						
					int maxTransport = Math.min(transportMembers.size(), 1 + context.getRandomizer().nextInt(2));
						
					LinkedList<FleetMember> transferList = new LinkedList<FleetMember>();
						
					for (int i = 0; i < maxTransport; i++) {
  					transferList.add(transportMembers.removeFirst());
					}
						
					if (transferList.size() > 0) {
				    FleetDescriptor fleetDescriptor = new FleetDescriptor(
				      context.getUIDManager().obtainFleetUID(), 
				      nameFactory.getSystemName(faction, watchedSystem2) + " Filament Transport");
		    	
		  		  Fleet dispatchFleet = new Fleet(fleetDescriptor);
						
  					dispatchFleet.init(context);
				
				    for(FleetMember fmember : transferList) {
				  	  fmember.getDockModel().removeAll();
				  	  fmember.setFleet(dispatchFleet);
				    }
				    
						dispatchFleet.putAIIntegerValue(100, 28L);

						dispatchFleet.spawnFrom(source);

            dispatchFleet.setDesignation(Designation.Cargo);
						
						dispatchFleet.rendezvous(dest, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
					}
				}
			} finally {
			  // Rescheduling in finally keeps the chain alive across early returns and exceptions;
			  // this tick has no controlSN check, so it never stops.
			  long minorTickTime =
			  	context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
		
    		context.getTaskManager().scheduleAbsolute(this, minorTickTime);
			}
		}
	}
  
  
	/**
	 * The seed chain of one hub. The captured controlSN makes the chain end once control of the
	 * fleet is re-established, because that starts a new chain.
	 */
	private final class FleetSeedTick implements Runnable {
    private final Fleet fleet;
    private final int controlSN;
    
		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
        
			controlSN = fleet.getControlSN();
		}
    
    public void run() {
			// A stale or destroyed run returns before the try, so no reschedule follows and this
			// chain ends.
			if (fleet.isDestroyed() || (fleet.getControlSN() != controlSN)) return;
			
			try {
				dispatchSeed(fleet);
			} finally {
			  // The next time is saved in slot 112 so scheduleSeed can resume it after control is
			  // re-established.
			  long seedTime =
			  	context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
					
			fleet.putAIIntegerValue(112, seedTime);
		
    			context.getTaskManager().scheduleAbsolute(this, seedTime);
			}
		}
	}
  
  /**
   * The roaming chain of one scout, stopped in the same way by controlSN. Each run returns home
   * after the endurance window, or orbits at random one time in five. Otherwise it jumps to an
   * adjacent rim system that is neither revealed nor held by hostile factions, and it avoids
   * doubling back when there is another choice.
   */
  private final class FleetScoutTick implements Runnable {
    private final Fleet fleet;
    private final int controlSN;
    
    public FleetScoutTick(Fleet fleet) {
      this.fleet = fleet;
        
      controlSN = fleet.getControlSN();
    }
    
    public void run() {
      if (fleet.isDestroyed() || (fleet.getControlSN() != controlSN)) return;
			
			try {
				// A scout still travelling to its slot-111 target is left alone, but finally still
				// reschedules it.
				if ((fleet.getAIStringValue(111) != null) && fleet.hasActiveTravelTask()) return;
				
				// AI integer 108: time after which the scout heads home
				Long lastReset = 
					fleet.getAIIntegerValue(108);
				
				// Once the endurance window has passed, slot 108 is cleared before the scout turns
				// home. A scout already at home therefore starts a fresh window on its next jump.
				if ((lastReset != null) && (context.getClock().
					getTimeInMillans() > lastReset)) {
					fleet.removeAIIntegerValue(108);

					String sourceUID = fleet.getAIStringValue(109);
					
					if (sourceUID != null) {
						SolarModel parentSystem =
							context.getGalacticModel().getSolarModelByUID(sourceUID);
				
			      if (parentSystem != null) {
							if (fleet.getSolarModel() == parentSystem) return;
							
							fleet.putAIStringValue(111, parentSystem.getUID());
				
				      fleet.sacrificeForJump();
				  			
				      fleet.generalJump(parentSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
							return;
				    }
				  }
				}	
			  
				// Draws from 0 to 99, so values below 20 give a 20% chance of a local reposition
				// instead of a jump.
				if (context.getRandomizer().nextInt(100) < 20) {
				  orbitRandom(fleet);
        } else {
        
				  ArrayList<SolarModel> traversableSystemList =
					  new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
				
				  Set<String> revelationSystemUIDSet = 
           context.getStoryline().getAIStringSetValues(3);
					
				  Iterator<SolarModel> iterator = traversableSystemList.iterator();
					
				  while (iterator.hasNext()) {
					  SolarModel system = iterator.next();
							
					  double proportionalDistanceFromCentre =
						  system.getProportionalDistanceFromCentre();
						
					  // The same rim band, 0.85 to 1.0, as evacuateFleet.
					  if ((proportionalDistanceFromCentre < 0.85D) ||
					    (proportionalDistanceFromCentre > 1D)) { 
						  iterator.remove();
							
						  continue;
					  }
				
				    if (faction.isHostileTowardsPlayer() && revelationSystemUIDSet.contains(system.getUID())) {
			        iterator.remove();
					    continue;
				    }
					
					  for (Faction occupyingFaction : system.getOccupyingFactions()) {
						  if ((occupyingFaction == faction) || occupyingFaction.isPlayerFaction()) continue;
					
						  if (occupyingFaction.isHostileTowards(faction)) {
						    iterator.remove();
	
						    break;
					    }	
					  }	
				  }
					
					String sourceUID = null;
					sourceUID = fleet.getAIStringValue(107);
					
					// The system last left (slot 107) is excluded only when there is more than one
					// option, so a dead end still allows the way back.
					if ((sourceUID != null) && (traversableSystemList.size() > 1)) {
						SolarModel parentRoot = 
							context.getGalacticModel().getSolarModelByUID(sourceUID);
							
						if (parentRoot != null) {
						  traversableSystemList.remove(parentRoot);
						}
					}
					
					if (traversableSystemList.size() > 0) {
						SolarModel dest =
							traversableSystemList.get(context.getRandomizer().nextInt(traversableSystemList.size()));
						fleet.putAIStringValue(
							107, 
							fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, 
							dest.getUID());
				
				    fleet.sacrificeForJump();
				  			
				    fleet.generalJump(dest, DEFAULT_TASK_CALLBACK, 
							passiveRouteConstraint);
							
						// The endurance clock starts only on the first jump of a roam, not on
						// every jump.
						if (lastReset == null) {
						  fleet.putAIIntegerValue(108,  context.getClock().
								getTimeInMillans() + SCOUT_ENDURANCE_MILLANS);
            }            
					} else {
						orbitRandom(fleet);
					}
				}
			} finally {
			  // Saved in slot 105 so the schedule survives establishControlImpl reading it back.
			  long scoutTime =
			  	context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
					
			fleet.putAIIntegerValue(105, scoutTime);
		
    			context.getTaskManager().scheduleAbsolute(this, scoutTime);
			}
    }
  }
	
	
	/**
	 * The shipyard chain of one hub, run under the controller lock. A colony hub first handles
	 * refugees. The hub then grows a build budget and runs the build checks in priority order, and
	 * finally reschedules itself. Early returns for a stale, destroyed or system-less fleet skip
	 * the reschedule, so that chain ends.
	 */
	private final class FleetShipyardTick implements Runnable {
    private final Fleet fleet;
    private final int controlSN;
    
		public FleetShipyardTick(Fleet fleet) {
			this.fleet = fleet;
        
			controlSN = fleet.getControlSN();
		}
    
    /**
     * Returns a value from 0 up to just under max_, truncated toward zero; zero gives zero.
     */
    private long randomAmount(long max_) {
			return (long)(context.getRandomizer().nextDouble()*max_);
		}
    	    
    public void run() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
			  if (fleet.isDestroyed() || (fleet.getControlSN() != controlSN)) return;
			    
			  if (fleet.getSolarModel() == null) {
			      return;
			    }
			    
				
				// Refugee handling applies only to the colony hub, role 21.
				if (fleet.getAIIntegerValue(100, -1L) == 21L) {				
          long storeCapacity = fleet.getFreightStore().getCapacity();
          
          // AI integer 130: refugees still to be taken aboard
          if (faction.getHostileMajorFactionCount() > 0) {
						// Slot 130 is set once, while hostile major factions exist, to a tenth of
						// the accommodation plus up to half of it. For example, 1000 accommodation
						// gives 100 plus up to 500.
						if (fleet.getAIIntegerValue(130) == null) {
  						long accommodationDAU = fleet.getTotalAccommodation();
				      long useable = (accommodationDAU/10L + 
					      (long)(context.getRandomizer().nextDouble()*(accommodationDAU/2L)));
				      fleet.putAIIntegerValue(130, useable);
						}
          }
						
					long availableRefugeeCapacity = 
						fleet.getAIIntegerValue(130, 0L);
						
					boolean fleetFreightStoreAtRefugeeLimits = 
						(fleet.getFreightStore().getLimits() == LIMITS_REFUGEES);
						
				  // While capacity remains, the store is switched to refugee limits, a random
				  // number of refugees up to a five-thousandth of store capacity is dumped, and 1
				  // plus up to the remaining capacity is added. Only the amount actually accepted
				  // is deducted from slot 130.
				  if (availableRefugeeCapacity > 0) {
				  	if (fleetFreightStoreAtRefugeeLimits == false) {
      					fleet.getFreightStore().setLimits(LIMITS_REFUGEES);
          	}
				  					  				  	
				    fleet.getFreightStore().
				      dump(FreightType.LIVE_REFUGEES, 
				        1L + randomAmount(storeCapacity/5000L));

            long refugees = 1L + randomAmount(availableRefugeeCapacity);
            
						long amountChanged = 
							fleet.getFreightStore().addUpdate(
                new FreightItem(FreightType.LIVE_REFUGEES, refugees));
						
						if (amountChanged > 0L) {
  						availableRefugeeCapacity -= amountChanged;
						
				      fleet.putAIIntegerValue(130,
						    availableRefugeeCapacity);
            } 
					} else if (fleetFreightStoreAtRefugeeLimits) {
				    // Once capacity is used up, refugees keep being dumped each tick, and the
				    // normal limits are restored only when the load reaches zero.
				    fleet.getFreightStore().
				      dump(FreightType.LIVE_REFUGEES, 
				        1L + randomAmount(storeCapacity/5000L));
					
						if (fleet.getFreightStore().getLoad(FreightType.LIVE_REFUGEES) == 0L) {
      					fleet.getFreightStore().setLimits(LIMITS);
						}
          }			
        }
				
				fleet.getFleetComposition(shipyardFleetComposition);
				
			    // No build happens without shipyard capacity or with 10000 or less free freight
			    // capacity, and in that case slot 103 keeps its old value.
			    if ((shipyardFleetComposition.getTotalShipyardCapacity() <= 0) ||
            (fleet.getFreightStore().getAvailableCapacity() <= 10000L)) {
				
					
				} else {
				    // AI integer 103: accumulated build resource
				    Long cumulativeResourceAsLong = fleet.getAIIntegerValue(103);
					
			  		long cumulativeResource = (cumulativeResourceAsLong == null) ? 0L : cumulativeResourceAsLong.longValue();

						// The budget grows as c + (long)(1 + c * buildRate). From zero it becomes
						// 1; 1000 at a rate of 0.1 becomes 2101.
						long a = cumulativeResource + (long)(1d + cumulativeResource*context.getSettingsManager().getAIBuildRate());
            		
						long constructionResourceCap = 
		  					shipyardFleetComposition.getTotalShipyardCapacity()/30L;
            		
		    			// The cap is a thirtieth of total shipyard capacity; 300000 limits the
		    			// budget to 10000.
		    			if (a > constructionResourceCap) a = constructionResourceCap;
						
		    			AtomicLong budget =
		    				new AtomicLong(a);
							
				      boolean newBuild = false;
							
				      Long roleAsLong = fleet.getAIIntegerValue(100);
				        
				      if (roleAsLong != null) {
				        int scale = getFleetScale(fleet);
								
				        // Only hubs (21, 22) build. The checks run in priority order: pending
				        // build, filament, basic defence, ancillaries, scout, guard, interdiction,
				        // wider defence. The first true result skips the rest.
				        switch (roleAsLong.intValue()) {
				        case 21:
				        case 22:
					        newBuild |= checkExistingBuild(fleet,scale,
	    									shipyardFleetComposition, budget);
										if (newBuild == false) {
				              newBuild |= checkFilamentFleet(fleet, scale,
	    									shipyardFleetComposition, budget);
                    }		        		    				
										if (newBuild == false) {
				              newBuild |= checkBaseBasicDefenceFleet(fleet,
	    									shipyardFleetComposition, budget);
                    }		        		    				
										if (newBuild == false) {
				              newBuild |= checkGeneralAncillaryFleet(fleet, scale,
	    									shipyardFleetComposition, budget);
                    }		        		    				
										if (newBuild == false) {
				              newBuild |= checkScoutFleet(fleet,scale,
	    									shipyardFleetComposition, budget);
                    }
										if (newBuild == false) {
								      newBuild |= checkGuardFleet(fleet,
	    									shipyardFleetComposition, budget);
                    }
										if (newBuild == false) {
  								    newBuild |= checkInterdictionFleet(fleet,
	    									shipyardFleetComposition, budget);
                    }	
										if (newBuild == false) {
	  									newBuild |= checkBaseDefenceFleet(fleet,
	    									shipyardFleetComposition, budget);
						          } 
				         		break;
				        }
				      }
							
				      // If nothing reported a pending or started build, the budget resets to zero
				      // instead of being carried forward.
				      if (newBuild == false) {
				        budget.set(0L);
			        }
							
				      // Whatever remains in budget after the checks is stored as the next tick's
				      // starting amount.
				      fleet.putAIIntegerValue(103, budget.get());
						}
            
				// Saved in slot 102 before rescheduling, so scheduleShipyard resumes from this
				// time.
				long nextShipyardTick =
			    	context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
	
				fleet.putAIIntegerValue(102, nextShipyardTick);
		
				context.getTaskManager().scheduleAbsolute(this, nextShipyardTick);
			} finally {
        lock.unlock();
      }
		}
	}
}
