/*
 * Runs the interior faction's AI. It derives a fixed catalogue of ship designs from the faction
 * seed, populates new star systems with station fleets, and keeps its fleets working through
 * self-rescheduling tasks chosen by the role number under AI integer key 100. The constructor
 * builds the designs and the seed fleet designs; init starts the faction-wide ticks, and
 * establishControlImpl starts per-fleet shipyard, seed, scout, freight and other ticks for each
 * role. Many entry points take the faction lock from getLock, which also covers the reused
 * composition objects. Shipyard, seed, scout, freight, treaty opinion and legislation ticks store
 * their next run time in AI integer keys, so init and establishControlImpl can resume them after a
 * restore. The shipyard, seed and scout ticks capture the fleet's control serial and stop once
 * control is re-established.
 */
package diaspora.storyline.classic.factions.interior;

import diaspora.DiasporaContext;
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
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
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
import diaspora.storyline.classic.DefaultAssaultInterceptAI;
import diaspora.storyline.classic.DefaultScoutInterceptAI;
import diaspora.storyline.classic.FactionMarketQuote;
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
import static diaspora.freight.FreightType.*;

/**
 * Builds and maintains fleets for the interior faction: base installations, defence and export
 * ships, and split-off scout, guard, tackle, transport and seed fleets. Each check method returns
 * true when it has started something that should end this round of decisions for the fleet.
 *
 * Seeds and re-staffs the stations of one faction in a star system. Each fleet gets an AI integer
 * under key 100 that differs by role. The same role also gets the same name pattern and
 * designation in seed, addOrbitalFleetMember and addBaseFleetMember, so a change to one path
 * should be matched in the others.
 *
 * AI controller for interior factions.
 *
 * The logic for controlling the Interior faction of a Classic storyline game.
 */
public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
	/**
	 * Holds the mounting proportions shared by every capital design of one type base letter.
	 * createShipDesigns builds four of these, keyed by the frigate, destroyer, cruiser and
	 * battleship letters. The capital ship creators pick one through getMilitaryTypeBase, so every
	 * design whose class falls in one band gets the same weapon mix.
	 */
	private static final class MilitaryTypeTemplate {
		private final List<Emplacement> mountingProportions;
		
		public MilitaryTypeTemplate(List<Emplacement> mountingProportions) {
			super();
			this.mountingProportions = mountingProportions;
		}
	}

	/**
	 * Groups the designs that share one type code, with two counts that drive fleet building.
	 * minClassCount is how many of each class checkBasicBaseDefenceFleet, checkBasicExportFleet,
	 * createBattleFleet and checkBattleFleet try to reach. maxTypeCount caps how many members of
	 * that type the second pass of checkBattleFleet lets a battle fleet hold. Pinnaces use 4 and
	 * 20, guard, tackle and interdiction capitals use 2 and 100, and export capitals use 2 and 10.
	 */
	private static final class MobileHullTypeDesigns {
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final List<MobileHullDesign> designs;
		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, List<MobileHullDesign> designs) {
			super();
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
		
	}

	/**
	 * Used only by FleetShipyardTick, to report ticks that took more than one second of wall-clock
	 * time.
	 */
	private static final Logger logger = Logger.getLogger(InteriorClassicFactionController.class.getName());

	/** Max fleet size before stopping further incremental growth. */
	private static final int ASSAULT_MAX_FLEET_SIZE = 1000;

	/** Max fleet size before stopping further incremental growth. */
	private static final int DEFENCE_MAX_FLEET_SIZE = 1000;

	/** Max fleet size before stopping further incremental growth. */
	private static final int MOBILE_GUARD_FLEET_SIZE = 600;

	/**
	 * Type base letters returned by getMilitaryTypeBase. Each capital creator appends a suffix, A,
	 * S, L or X, which gives type codes such as FA, DS or CX. createSeedFleet and
	 * createInterSystemTransportFleet match FA, DA and CA, while createScoutFleet matches FS, DS
	 * and CS.
	 */
	private static final char FRIGATE_TYPE_BASE = 'F';

	private static final char DESTROYER_TYPE_BASE = 'D';

	private static final char CRUISER_TYPE_BASE = 'C';

	private static final char BATTLESHIP_TYPE_BASE = 'B';

	/**
	 * Same text as the type code that createCargoShips passes as a literal and that
	 * checkGeneralAncillaryFleet counts. The passenger, extraction and manufacturing codes below
	 * pair the same way with TP, TX and TF, and the export creators put an X in front.
	 */
	private static final String CARGO_SHIP_TYPE = "TT";

	private static final String PASSENGER_SHIP_TYPE = "TP";

	private static final String EXTRACTION_SHIP_TYPE = "TX";

	private static final String MANUFACTURING_SHIP_TYPE = "TF";

	/** Tick time for ship build time. */
	private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 134217728L;

	/** Tick time for freight management. */
	private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 67108864L;

	/** Tick time for resource survey related missions. */
	private static final long BASE_SCOUT_TICK_TIME_MILLANS = 268435456L;

	/**
	 * Equal to the literal that FleetScoutTick adds to the clock when it first sets a scout's
	 * return deadline under fleet key 108.
	 */
	private static final long SCOUT_ENDURANCE_MILLANS = 8589934592L;

	/** Tick time for seeding new objects. */
	private static final long BASE_SEED_TICK_TIME_MILLANS = 536870912L;

	/** Tick time for organising a number of possible assaults. */
	private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 4294967296L;

	/**
	 * getDefenceTickDurationMillans starts from this value and adds a random amount of up to half
	 * of it again.
	 */
	private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 2147483648L;

	/**
	 * getLocalTrafficTickDurationMillans starts from this value and adds up to a quarter of it, so
	 * FactionTrafficTick runs far more often than any other tick in this class.
	 */
	private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 4194304L;

	/**
	 * getLegislativeTickDurationMillans starts from this value and adds up to a quarter of it.
	 * NewLegislationTick stores the result under faction key 149.
	 */
	private static final long BASE_LEGISLATIVE_TICK_TIME_MILLANS = 536870912L;

	/**
	 * Transport fleets of role 13. establishControlImpl adds them and factionFleetRemoved drops
	 * them. checkInterSystemTransportFleet compares the size of this set with the number of
	 * occupied systems, so the entry count limits how many transport fleets the shipyards split
	 * off.
	 */
	private final Set<Fleet> interSystemTransportFleets = new HashSet<>();

	/**
	 * One scout fleet per system UID, keyed by the UID in the scout's fleet key 109. getScoutFleet
	 * removes an entry once its fleet is destroyed, which lets checkScoutFleet form a replacement
	 * on a later shipyard tick.
	 */
	private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<>();

	/**
	 * Picked once from a Random seeded with the faction seed, so a given faction always favours
	 * the same merchandise. setBaseMerchandiseMarketPrice raises its base price by one.
	 */
	private FreightType increasedDemandMerchandise = null;

	/**
	 * Also drawn from the seeded Random. The constructor's loop keeps it different from
	 * increasedDemandMerchandise, and setBaseMerchandiseMarketPrice lowers its base price by one.
	 */
	private FreightType decreasedDemandMerchandise = null;

	/**
	 * Initialised in init, where it is also given both hub markets; getQuote reads its quotes from
	 * here.
	 */
	private final ClassicFactionMerchandisePrices merchandisePrices;

	/**
	 * Route filter passed to every generalJump call in this class. getRouteConstraint returns it
	 * for all fleets, and militaryJump uses it as well.
	 */
	private final RouteConstraint passiveRouteConstraint = new RouteConstraint()
	{
		@Override
		public boolean accepts(SolarModel model)
		{
			// Avoid systems occupied by hostile non-player factions.
			for (Faction faction : model.getOccupyingFactions())
			{
				// A system held by another non-player faction that is hostile towards this one is
				// refused. The player's own presence does not block a route at this step.
				if (faction != InteriorClassicFactionController.this.faction && (!faction.isPlayerFaction()) && faction.isHostileTowards(InteriorClassicFactionController.this.faction)) { return false; }
			}
			// Avoid listed systems holding player fleets while hostile towards the player.
			if (model.hasPlayerFleets() && faction.isHostileTowardsPlayer())
			{
				// Storyline set 3 gains a system UID when a scout of this faction is destroyed by
				// the player while player fleets are still in its destination system. Such systems
				// are avoided only while this faction is hostile towards the player.
				if (context.getStoryline().getAIStringSetValues(3).contains(model.getUID())) { return false; }
			}
			return true;
		}
	};

	/**
	 * Every design built by createShipDesigns lands here through addShipDesign. getShipDesigns
	 * returns this same set object.
	 */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();

	/**
	 * Holds the pinnaces plus every design in militaryAll, sorted by ascending volume at the end
	 * of the constructor. checkBaseDefenceFleet counts the designs that fit the shipyard and draws
	 * a random index below that count. That draw only yields buildable designs because of this
	 * ordering, so any design added here has to be followed by a re-sort.
	 */
	private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<>();

	private final List<MobileHullTypeDesigns> export = new LinkedList<>();

	/**
	 * Guard, tackle and interdiction groups, joined in that order by the constructor once
	 * createShipDesigns has filled them. checkBasicBaseDefenceFleet walks the groups in this
	 * order.
	 */
	private final List<MobileHullTypeDesigns> militaryAll = new LinkedList<>();

	/**
	 * Heavy capital groups with type suffix A, one group per type code. They come out of a
	 * TreeMap, so the order is alphabetical: BA, CA, DA, then FA. addMilitarySeed's get(0) to
	 * get(2) therefore pick the battleship, cruiser and destroyer groups.
	 */
	private final List<MobileHullTypeDesigns> militaryGuard = new LinkedList<>();

	/**
	 * Interdiction capital groups with suffix S, also in alphabetical type order: BS, CS, DS, FS.
	 */
	private final List<MobileHullTypeDesigns> militaryInterdiction = new LinkedList<>();

	/**
	 * Starts with the pinnace group added in createShipDesigns, followed by the light capital
	 * groups BL, CL, DL and FL in alphabetical order. get(0) is therefore always the pinnace
	 * group.
	 */
	private final List<MobileHullTypeDesigns> militaryTackle = new LinkedList<>();

	/**
	 * Civilian design lists, each in creation order, which is ascending class. The seed fleet
	 * designs read get(0) and get(1) of the extraction and manufacturing lists. The loop bounds in
	 * createExtractionShips and createManufacturingShips always produce at least two entries.
	 */
	private final List<MobileHullDesign> cargoDesigns = new LinkedList<>();

	private final List<MobileHullDesign> passengerDesigns = new LinkedList<>();

	private final List<MobileHullDesign> extractionDesigns = new LinkedList<>();

	private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<>();

	private final List<MobileHullTypeDesigns> militaryExport = new LinkedList<>();

	/**
	 * Export civilian designs, each with an export price set to the square of its maintenance.
	 * Their creators start at class 10 to 13 and stop early, so a list can hold a single design.
	 */
	private final List<MobileHullDesign> exportCargoDesigns = new LinkedList<>();

	private final List<MobileHullDesign> exportPassengerDesigns = new LinkedList<>();

	private final List<MobileHullDesign> exportExtractionDesigns = new LinkedList<>();

	private final List<MobileHullDesign> exportManufacturingDesigns = new LinkedList<>();

	/**
	 * Template fleets used only by seed(Volume, ...). The filament and belt designs share one
	 * composition with Extraction designation. The planet, satellite and hub designs share another
	 * with General designation. The outpost design carries one cargo ship and one passenger ship
	 * plus the military seed.
	 */
	private FleetDesign seedFleetFilament;

	private FleetDesign seedFleetBelt;

	private FleetDesign seedFleetPlanet;

	private FleetDesign seedFleetSatellite;

	private FleetDesign seedFleetHub;

	private FleetDesign seedFleetOutpost;

	/**
	 * The three pinnace designs, classes 1 to 3. Besides their pinnace group, the constructor adds
	 * them to combatDesigns directly, and four of each go into every seed fleet design.
	 */
	private MobileHullDesign military1;

	private MobileHullDesign military2;

	private MobileHullDesign military3;

	/**
	 * Static, so every design of every interior faction shares this one name factory through
	 * addShipDesign.
	 */
	private static final FleetMemberNameFactory MEMBER_NAME_FACTORY = new InteriorFleetMemberNameFactory();

	/**
	 * Scratch composition. FleetShipyardTick refills it under the faction lock and passes it to
	 * every check method of one tick, so those methods all see the fleet as it was when the tick
	 * started.
	 */
	private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

	/**
	 * Scratch composition for seed decisions. dispatchSeed and createSeedFleet(SolarModel) both
	 * fill it while holding the faction lock, then hand it to createSeedFleet.
	 */
	private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

	/**
	 * Counter bumped by each establishControlImpl call and stamped on the fleet. Shipyard, seed
	 * and scout ticks remember the stamp they were created with and stop once it no longer
	 * matches, so re-establishing control retires the older tasks instead of running two copies.
	 */
	private int controlSN = 0;

	/**
	 * getTreatyOpinionTickDurationMillans starts from this value and adds up to half of it.
	 * FactionTreatyOpinionTick stores the result under faction key 117.
	 */
	private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 4294967296L;

	/**
	 * Applied to the faction's fleets by DAILY_TICK. For station roles it adds missing
	 * installations through the check*Composition methods, passing the scale from getFleetScale as
	 * their readiness input.
	 */
	private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction()
	{
		// One composition reused for each fleet in turn. DAILY_TICK holds the faction lock while
		// the action runs.
		private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

		@Override
		public void apply(Fleet fleet)
		{
			// Refreshes the shared composition first, because the check methods read static member
			// counts from it to decide what is missing.
			fleet.getFleetComposition(fleetComposition);
			// AI value 100 holds the kind of installation the fleet guards.
			Long aiIntegerValue = fleet.getAIIntegerValue(100);
			if (aiIntegerValue != null)
			{
				int fleetScale = getFleetScale(fleet);
				// Each role is checked only when the anchor its method reads is present: a linked
				// planet for 1 and 19, an orbited object for 23, 22 and 16, and a resource field
				// for 2 and 12. Roles with no case, such as scouts or guard fleets, are left
				// alone.
				switch ((int) aiIntegerValue.longValue())
				{
					case 19:
						if (fleet.getLinkedPlanet() != null)
						{
							checkPlanetaryMineComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 23:
						if (fleet.getOrbiting() != null)
						{
							checkMinorOutpostComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 22:
						if (fleet.getOrbiting() != null)
						{
							checkMajorOutpostComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 1:
						if (fleet.getLinkedPlanet() != null)
						{
							checkPlanetaryBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 2:
						if (fleet.getOrbitingResourceField() != null)
						{
							checkBeltBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 16:
						if (fleet.getOrbiting() != null)
						{
							checkHubComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					case 12:
						if (fleet.getOrbitingResourceField() != null)
						{
							checkFilamentBaseComposition(fleet, fleetScale, fleetComposition);
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Deferred daily work. dailyTick schedules it at a random time shortly after each day and
	 * writes that time to faction key 123. init reschedules it from the same key after a restore.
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
				faction.apply(FLEET_DESIRED_VOLUME_ACTION);
				// Clearing key 123 once the work has run means a restore from this point will not
				// schedule the same daily work a second time.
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
	 * Scratch composition of the battle fleet being topped up. Only checkBattleFleet fills and
	 * reads it, and it runs under the shipyard tick's lock.
	 */
	private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

  //// Properties
  private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

  /**
   * Gets the same limits and prices as HUB_LIMITS through the overloads that take no limits set.
   * It differs only in the refugee price set at the end of initMarket. FleetFreightTick switches a
   * hub between these two sets while refugees are being handled.
   */
  private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();

	/**
	 * Store limits for non-hub stations, set in establishControlImpl. initMarket gives this set
	 * only the foreign aid limit and price.
	 */
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

	/**
	 * One model shared by all fleets of this faction through getMunitionModel.
	 */
	private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

	/**
	 * Builds the whole design catalogue before any other controller method runs, and the order
	 * matters. createShipDesigns fills the lists that militaryAll, combatDesigns and the seed
	 * fleet designs read. The seed designs index into those lists, so creating them any earlier
	 * would throw.
	 */
	public InteriorClassicFactionController(Faction faction)
	{
		super(faction, new InteriorNameFactory());

		// Seeded from the faction, so the same faction picks the same demand shifts on every run.
		Random rnd = new Random(faction.getSeed());
		this.increasedDemandMerchandise = MERCHANDISE_TYPES[rnd.nextInt(MERCHANDISE_TYPES.length)];
		// Redraws until the two picks differ. This needs MERCHANDISE_TYPES to hold at least two
		// different values, or the loop never ends.
		do
		{
			this.decreasedDemandMerchandise = MERCHANDISE_TYPES[rnd.nextInt(MERCHANDISE_TYPES.length)];
		} while (this.decreasedDemandMerchandise == this.increasedDemandMerchandise);

		this.merchandisePrices = new ClassicFactionMerchandisePrices(faction);

		// Every random draw for designs comes from Randoms seeded with the faction seed, so the
		// catalogue, the class names and the UIDs are the same each time this faction's controller
		// is constructed.
		createShipDesigns();

		// The guard, tackle and interdiction lists are filled only by createShipDesigns, so this
		// concatenation has to follow it.
		militaryAll.addAll(militaryGuard);
		militaryAll.addAll(militaryTackle);
		militaryAll.addAll(militaryInterdiction);

		combatDesigns.add(military1);
		combatDesigns.add(military2);
		combatDesigns.add(military3);
		for (MobileHullTypeDesigns typeDesigns : militaryAll)
		{
			combatDesigns.addAll(typeDesigns.designs);
		}

		// Every seed fleet design calls addMilitarySeed, which indexes militaryGuard,
		// militaryTackle and militaryInterdiction up to get(2). These calls therefore need the
		// lists filled above.
		this.seedFleetFilament = createFilamentSeedFleetDesign();
		this.seedFleetBelt = createBeltSeedFleetDesign();
		this.seedFleetPlanet = createPlanetSeedFleetDesign();
		this.seedFleetSatellite = createSatelliteSeedFleetDesign();
		this.seedFleetHub = createHubSeedFleetDesign();
		this.seedFleetOutpost = createOutpostSeedFleetDesign();

		// checkBaseDefenceFleet relies on this ascending volume order when it draws only from the
		// leading designs that fit the shipyard.
		Collections.sort(combatDesigns, new Comparator<MobileHullDesign>()
		{
			@Override
			public int compare(MobileHullDesign o1, MobileHullDesign o2)
			{
				return Long.compare(o1.getVolume(), o2.getVolume());
			}
		});
	}

	/**
	 * Builds a design UID from the faction UID, the type code and a serial; type DA with serial 3
	 * yields the faction UID followed by /DA-3. Serials restart at zero in each create method, so
	 * uniqueness rests on each method using its own type codes.
	 */
	private String getShipDesignUID(Faction faction, String codePrefix, int serial)
	{
		return String.format("%s/%s-%d", faction.getUID(), codePrefix, serial);
	}

	/**
	 * Seeds that divide evenly by five count as EM factions. Java's remainder keeps the sign, so a
	 * seed of -15 qualifies just as 15 does, while 7 or -7 does not. The flag adds electromagnetic
	 * mounts and raises the EPM equipment counts.
	 */
	private boolean isEMFaction()
	{
		return faction.getSeed() % 5 == 0;
	}

	/**
	 * The transport, extraction and industry lists each hold one emplacement and never consult the
	 * EM flag, so civilian mounting lists do not depend on the faction seed.
	 */
	private List<Emplacement> getTransportMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One warp engine.
		mountingProportions.add(new Emplacement(EmplacementType.Warp, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getExtractionMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One extractor.
		mountingProportions.add(new Emplacement(EmplacementType.Extractor, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getIndustryMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		// One infrastructure mounting.
		mountingProportions.add(new Emplacement(EmplacementType.Infrastructure, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getSmallMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 1));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 1));

		return mountingProportions;
	}

	/**
	 * From the medium list upwards, the EM flag adds electromagnetic entries. The large, very
	 * large and massive lists also add a physical dissociator entry.
	 */
	private List<Emplacement> getMediumMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 1, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 1, 2));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 1, 1));

		return mountingProportions;
	}

	private List<Emplacement> getLargeMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 5, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 5, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 2, 1));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 4, 1));

		return mountingProportions;
	}

	private List<Emplacement> getVeryLargeMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		if (isEMFaction()) mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 5, 1));

		return mountingProportions;
	}

	private List<Emplacement> getMassiveMountingProportions()
	{
		List<Emplacement> mountingProportions = new LinkedList<>();

		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 10, 1));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 10, 1));
		mountingProportions.add(new Emplacement(EmplacementType.NovaEmission, 6, 2));
		mountingProportions.add(new Emplacement(EmplacementType.AntiMatter, 6, 2));

		mountingProportions.add(new Emplacement(EmplacementType.PhysicalDissociator, 4, 1));
		if (isEMFaction())
		{
			mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 10, 1));
			mountingProportions.add(new Emplacement(EmplacementType.ElectroMagnetic, 5, 1));
		}

		return mountingProportions;
	}

	/**
	 * Every design passes through here, which attaches the shared name factory and registers the
	 * design for getShipDesigns.
	 */
	private void addShipDesign(MobileHullDesign design)
	{
		design.setNameFactory(MEMBER_NAME_FACTORY);
		shipDesigns.add(design);
	}

	/**
	 * The loop bound 3 + random.nextInt(4) is redrawn on every pass. The count of makers is
	 * therefore at least three and at most six but not evenly spread, and each draw also advances
	 * the stream that supplies the names and style seeds.
	 */
	private List<ShipManufacturer> createMilitaryShipManufacturers()
	{
		Random random = new Random(faction.getSeed());

		List<ShipManufacturer> shipManufacturers = new LinkedList<>();
		// Guarantee somebody makes warships.
		for (int i = 0; i < 3 + random.nextInt(4); i++)
		{
			String name = NameUtil.getMajorName(random, 2 + random.nextInt(2));
			long designStyleSeed = random.nextLong();
			shipManufacturers.add(new ShipManufacturer(name, designStyleSeed));
		}
		return shipManufacturers;
	}

	/**
	 * Uses the bitwise complement of the faction seed, so civilian makers follow a different
	 * stream from the military ones. As in the military list, the bound 2 + random.nextInt(2) is
	 * redrawn on each pass, giving two or three makers.
	 */
	private List<ShipManufacturer> createCivilianShipManufacturers()
	{
		Random random = new Random(~faction.getSeed());

		List<ShipManufacturer> shipManufacturers = new LinkedList<>();
		// A few civilian shipbuilders.
		for (int i = 0; i < 2 + random.nextInt(2); i++)
		{
			String name = NameUtil.getMajorName(random, 2 + random.nextInt(2));
			long designStyleSeed = random.nextLong();
			shipManufacturers.add(new ShipManufacturer(name, designStyleSeed));
		}
		return shipManufacturers;
	}

	/**
	 * Builds every design from one seeded Random in a fixed call order. Inserting or reordering a
	 * create call shifts the draws for every call after it, which changes those designs and their
	 * class names.
	 */
	private void createShipDesigns()
	{
		List<ShipManufacturer> militaryShipManufacturers = createMilitaryShipManufacturers();
		List<ShipManufacturer> civilianShipManufacturers = createCivilianShipManufacturers();

		Random random = new Random(faction.getSeed());

		// nextInt(7) gives 0 to 6, so smallSize runs from 2.5 to 4.0 in quarter steps. For a draw
		// of 2, small and medium are 3.0, reduced is 2.0, special is 2.4 and pinnaceDesignSize is
		// 4.5.
		double smallSize = 2.5 + random.nextInt(7) * .25;
		double mediumSize = smallSize + 0.0;
		double reducedSize = smallSize - 1.0;
		double specialSize = mediumSize * 0.8;

		// nextInt(9) gives 0 to 8, so smallMassRatio runs from 0.5 to 0.7. A draw of 4 gives 0.6,
		// with large 1.2 and special 0.54.
		double smallMassRatio = .5 + random.nextInt(9) * .025;
		double mediumMassRatio = smallMassRatio * 1.0;
		double largeMassRatio = smallMassRatio * 2.0;
		double specialMassRatio = mediumMassRatio * 0.9;

		int index = 0;

		double pinnaceDesignSize = smallSize * 1.5;
		List<Emplacement> militaryMountingProportions;
		militaryMountingProportions = getSmallMountingProportions();
		Map<EquipmentType, Integer> propulsionEquipment = new EnumMap<>(EquipmentType.class);
		// One map instance shared by the pinnaces and all military capital designs. EM factions
		// get 50 to 74 EPM shells and 25 to 36 EPM agencies; the others get 20 to 29 and 10 to 14.
		propulsionEquipment.put(EquipmentType.Armour, 100 + random.nextInt(50));
		propulsionEquipment.put(EquipmentType.DeflectorField, 100 + random.nextInt(50));
		propulsionEquipment.put(EquipmentType.DeflectorStabliser, 50 + random.nextInt(25));
		if (isEMFaction())
		{
			propulsionEquipment.put(EquipmentType.EPMShell, 50 + random.nextInt(25));
			propulsionEquipment.put(EquipmentType.EPMAgency, 25 + random.nextInt(12));
		}
		else
		{
			propulsionEquipment.put(EquipmentType.EPMShell, 20 + random.nextInt(10));
			propulsionEquipment.put(EquipmentType.EPMAgency, 10 + random.nextInt(5));
		}

		List<MobileHullDesign> pinnaceDesigns = new LinkedList<>();

		// The three pinnaces share this method's index counter, so their UIDs end in PI-0, PI-1
		// and PI-2, while their class IDs are 1, 2 and 3.
		military1 = createPinnace(index++, "PI", 1, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military1);
		pinnaceDesigns.add(military1);
		military2 = createPinnace(index++, "PI", 2, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military2);
		pinnaceDesigns.add(military2);
		military3 = createPinnace(index++, "PI", 3, random, pinnaceDesignSize, propulsionEquipment, militaryMountingProportions, militaryShipManufacturers);
		addShipDesign(military3);
		pinnaceDesigns.add(military3);

		// Added first, so the pinnace group stays at index 0 of militaryTackle, ahead of the light
		// capital groups.
		militaryTackle.add(new MobileHullTypeDesigns("PI", 4, 20, pinnaceDesigns));

		militaryMountingProportions = getMediumMountingProportions();
		List<Emplacement> capitalMountingProportions = getLargeMountingProportions();
		List<Emplacement> capitalTipMountingProportions = getVeryLargeMountingProportions();
		List<Emplacement> capitalTipMountingPropoertions2 = getMassiveMountingProportions();

		// Maps class bands to increasingly heavy mounting lists: frigates get the medium list,
		// destroyers the large one, cruisers the very large one and battleships the massive one.
		Map<Character, MilitaryTypeTemplate> militaryTypeTemplates = new HashMap<>();
		militaryTypeTemplates.put(FRIGATE_TYPE_BASE, new MilitaryTypeTemplate(militaryMountingProportions));
		militaryTypeTemplates.put(DESTROYER_TYPE_BASE, new MilitaryTypeTemplate(capitalMountingProportions));
		militaryTypeTemplates.put(CRUISER_TYPE_BASE, new MilitaryTypeTemplate(capitalTipMountingProportions));
		militaryTypeTemplates.put(BATTLESHIP_TYPE_BASE, new MilitaryTypeTemplate(capitalTipMountingPropoertions2));

		// Military lines come first, then civilian, then export. The capital creators reuse the
		// same propulsion map and templates, while each civilian creator builds its own equipment
		// map.
		createHeavyCapitalShips(mediumSize, mediumMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createInterdictionCapitalShips(reducedSize, largeMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createLightCapitalShips(pinnaceDesignSize, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createCargoShips(mediumSize, mediumMassRatio, random, civilianShipManufacturers);
		createPassengerShips(pinnaceDesignSize, mediumMassRatio, random, civilianShipManufacturers);
		createExtractionShips(reducedSize, mediumMassRatio, random, civilianShipManufacturers);
		createManufacturingShips(reducedSize, mediumMassRatio, random, civilianShipManufacturers);

		// Export designs use specialSize and specialMassRatio, which are 0.8 times the medium size
		// and 0.9 times the medium mass ratio.
		createExportCapitalShips(specialSize, specialMassRatio, propulsionEquipment, militaryTypeTemplates, random, militaryShipManufacturers);
		createExportCargoShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportPassengerShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportExtractionShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
		createExportManufacturingShips(specialSize, specialMassRatio, random, civilianShipManufacturers);
	}

	/**
	 * Fills militaryGuard with heavy capital designs of suffix A. Heavy designs pass massRatio as
	 * both the export argument and the merchandise argument of createCapital. The interdiction
	 * line raises the merchandise argument to 1.5 times, and the light line sets both to zero.
	 */
	private void createHeavyCapitalShips(double weightRatio, double massRatio, Map<EquipmentType, Integer> propulsionEquipment,
			Map<Character, MilitaryTypeTemplate> militaryTypeTemplates, Random random, List<ShipManufacturer> manufacturers)
	{
		// Class IDs start at 5 or 6 and rise to at most 50. The step is 1 plus nextInt(min(4,
		// floor of the square root)): from class 5 it is 1 or 2, and from 16 upwards it is 1 to 4.
		// Because steps never exceed 4, every class band, and so every type base letter, gets at
		// least one design.
		int indexHU = 5 + random.nextInt(2);
		int index = 0;
		Map<String, List<MobileHullDesign>> subMap = new TreeMap<>();
		while (indexHU <= 50)
		{
			char typeBase = getMilitaryTypeBase(indexHU);
			MilitaryTypeTemplate template = militaryTypeTemplates.get(typeBase);
			String type = typeBase + "A";
			MobileHullDesign design = createCapital(index++, type, indexHU, random, weightRatio, massRatio, propulsionEquipment, template.mountingProportions,
					massRatio, manufacturers);
			addShipDesign(design);
			List<MobileHullDesign> designs = subMap.get(type);
			if (designs == null)
			{
				designs = new LinkedList<MobileHullDesign>();
				subMap.put(type, designs);
			}
			designs.add(design);
			indexHU += 1 + random.nextInt(Math.min(4, (int) Math.pow(indexHU, 0.5)));
		}
		for (Map.Entry<String, List<MobileHullDesign>> subEntry : subMap.entrySet())
		{
			// Entries leave the TreeMap in alphabetical type order, so the groups are added as BA,
			// CA, DA, FA.
			MobileHullTypeDesigns mobileTypeDesigns = new MobileHullTypeDesigns(subEntry.getKey(), 2, 100, subEntry.getValue());
			militaryGuard.add(mobileTypeDesigns);
		}
	}

	/**
	 * Fills militaryInterdiction with suffix S designs, using reducedSize and largeMassRatio.
	 */
	private void createInterdictionCapitalShips(double weightRatio, double massRatio, Map<EquipmentType, Integer> propulsionEquipment,
			Map<Character, MilitaryTypeTemplate> militaryTypeTemplates, Random random, List<ShipManufacturer> manufacturers)
	{
		int indexHU = 5 + random.nextInt(2);
		int index = 0;
		Map<String, List<MobileHullDesign>> subMap = new TreeMap<>();
		while (indexHU <= 50)
		{
			char typeBase = getMilitaryTypeBase(indexHU);
			MilitaryTypeTemplate template = militaryTypeTemplates.get(typeBase);
			String type = typeBase + "S";
			MobileHullDesign design = createCapital(index++, type, indexHU, random, weightRatio, massRatio, propulsionEquipment, template.mountingProportions,
					1.5 * massRatio, manufacturers);
			addShipDesign(design);
			List<MobileHullDesign> designs = subMap.get(type);
			if (designs == null)
			{
				designs = new LinkedList<MobileHullDesign>();
				subMap.put(type, designs);
			}
			designs.add(design);
			// Unlike the heavy line, the step is not capped at 4; from class 49 it can reach 7.
			// Steps stay at 5 or below while the class is under 32, so all four type bands still
			// appear.
			indexHU += 1 + random.nextInt((int) Math.pow(indexHU, 0.5));
		}
		for (Map.Entry<String, List<MobileHullDesign>> subEntry : subMap.entrySet())
		{
			MobileHullTypeDesigns mobileTypeDesigns = new MobileHullTypeDesigns(subEntry.getKey(), 2, 100, subEntry.getValue());
			militaryInterdiction.add(mobileTypeDesigns);
		}
	}

	/**
	 * Maps a class ID to its band. Classes 11 and below give F, 12 to 21 give D, 22 to 31 give C,
	 * and 32 and above give B.
	 */
	private char getMilitaryTypeBase(int indexHU)
	{
		if (indexHU >= 32)
		{
			return BATTLESHIP_TYPE_BASE;
		}
		if (indexHU >= 22)
		{
			return CRUISER_TYPE_BASE;
		}
		if (indexHU >= 12)
		{
			return DESTROYER_TYPE_BASE;
		}
		return FRIGATE_TYPE_BASE;
	}

	/**
	 * Light capital line with suffix L, added to militaryTackle after the pinnace group. Both
	 * later ratio arguments to createCapital are zero, and pinnaceDesignSize goes into the first
	 * size argument.
	 */
	private void createLightCapitalShips(double overallMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,Map<Character, MilitaryTypeTemplate> typeTemplates,Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(2);
		final Map<String,List<MobileHullDesign>> byType = new TreeMap<String,List<MobileHullDesign>>();
		while (shipClass <= 50) {
			char typeCode = getMilitaryTypeBase(shipClass);
			MilitaryTypeTemplate mtt = typeTemplates.get(typeCode);
			String designation = typeCode+"L";
			MobileHullDesign lc = createCapital(index++,designation,shipClass,randomiser,overallMaintenance,0d,equipmentMaxCounts,mtt.mountingProportions,0d, manufacturers);
			addShipDesign(lc);
			List<MobileHullDesign> designs = byType.get(designation);
			if(designs==null) { 
				designs = new LinkedList<MobileHullDesign>();
				byType.put(designation, designs);
			}
			designs.add(lc);
			
			shipClass += 1 + randomiser.nextInt((int)Math.pow(shipClass,0.5d));
		}
		final Set<Map.Entry<String, List<MobileHullDesign>>> entries = byType.entrySet();
		for(Map.Entry<String, List<MobileHullDesign>> entry:entries) {
			militaryTackle.add(new MobileHullTypeDesigns(entry.getKey(), 2, 100, entry.getValue()));
		}
	}

	/**
	 * Export capital line with suffix X. Classes stop at 25, so only frigate, destroyer and
	 * cruiser type codes appear. The merchandise argument is 1.1 times the export ratio, and each
	 * design is priced at the square of its maintenance.
	 */
	private void createExportCapitalShips(double overallMaintenance,double civilianExportValue, Map<EquipmentType, Integer> equipmentMaxCounts,Map<Character, MilitaryTypeTemplate> typeTemplates,Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(2);
		final Map<String,List<MobileHullDesign>> byType = new TreeMap<String,List<MobileHullDesign>>();
		while (shipClass <= 25) {
			char typeCode = getMilitaryTypeBase(shipClass);
			MilitaryTypeTemplate mtt = typeTemplates.get(typeCode);
			String designation = typeCode+"X";
			MobileHullDesign lc = createCapital(index++,designation,shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mtt.mountingProportions,civilianExportValue * 1.1d, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			// The square is truncated to a whole number: a maintenance of 12.5 gives 156.25,
			// stored as 156.
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			List<MobileHullDesign> designs = byType.get(designation);
			if(designs==null) { 
				designs = new LinkedList<MobileHullDesign>();
				byType.put(designation, designs);
			}
			designs.add(lc);
			shipClass += 1 + randomiser.nextInt((int)Math.pow(shipClass,0.5d));
		}
		final Set<Map.Entry<String, List<MobileHullDesign>>> entries = byType.entrySet();
		for(Map.Entry<String, List<MobileHullDesign>> entry:entries) {
			// Export groups need two ships of each class, which checkBasicExportFleet builds on
			// hub fleets.
			militaryExport.add(new MobileHullTypeDesigns(entry.getKey(), 2, 10, entry.getValue()));
		}
	}

	/**
	 * Cargo designs start at class 5 to 8 and go up to 30. The step is 4 plus nextInt(class / 2),
	 * so from class 6 it is 4 to 6. The class is never below 5, so the nextInt bound is never
	 * zero.
	 */
	private void createCargoShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 50+randomiser.nextInt(25));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 5+randomiser.nextInt(3));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 30) {
			MobileHullDesign lc = createCargo(index++,"TT",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			cargoDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * Export cargo starts at class 10 to 13 and stops at 20. From 13 the next class lands between
	 * 17 and 22, so the list can end with a single design.
	 */
	private void createExportCargoShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 50+randomiser.nextInt(25));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 5+randomiser.nextInt(3));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 20) {
			MobileHullDesign lc = createCargo(index++,"XTT",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportCargoDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * Passenger designs get Designation.Habitat from createPassenger, so createSeedFleet and
	 * FactionTrafficTick treat them as habitat ships.
	 */
	private void createPassengerShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 1+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 25) {
			MobileHullDesign lc = createPassenger(index++,"TP",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			passengerDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	private void createExportPassengerShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 10+randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 1+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getTransportMountingProportions();
		while (shipClass <= 20) {
			MobileHullDesign lc = createPassenger(index++,"XTP",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportPassengerDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * Extraction designs start at class 5 to 8 and go up to 35. The filament and belt seed designs
	 * use the first two entries.
	 */
	private void createExtractionShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 5 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getExtractionMountingProportions();
		while (shipClass <= 35) {
			MobileHullDesign lc = createExtraction(index++,"TX",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			extractionDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	private void createExportExtractionShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getExtractionMountingProportions();
		while (shipClass <= 22) {
			MobileHullDesign lc = createExtraction(index++,"XTX",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportExtractionDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * Manufacturing starts at class 10 to 13, so its first design always falls in the 1600 storage
	 * tier of createManufacturing. The seed designs use the first two entries.
	 */
	private void createManufacturingShips(double overallMaintenance,double exportMaintenance, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getIndustryMountingProportions();
		while (shipClass <= 40) {
			MobileHullDesign lc = createManufacturing(index++,"TF",shipClass,randomiser,overallMaintenance,exportMaintenance,equipmentMaxCounts,mountingProportions, manufacturers);
			addShipDesign(lc);
			manufacturingDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * Export manufacturing uses the XTF code that checkBasicExportFleet counts, and stops at class
	 * 24.
	 */
	private void createExportManufacturingShips(double overallMaintenance,double civilianExportValue, Random randomiser, List<ShipManufacturer> manufacturers) {
		int index = 0;
		int shipClass = 10 + randomiser.nextInt(4);
		final Map<EquipmentType, Integer> equipmentMaxCounts = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		equipmentMaxCounts.put(EquipmentType.Armour, randomiser.nextInt(5));
		equipmentMaxCounts.put(EquipmentType.DeflectorField, 30+randomiser.nextInt(10));
		equipmentMaxCounts.put(EquipmentType.DeflectorStabliser, 3+randomiser.nextInt(4));
		List<Emplacement> mountingProportions = getIndustryMountingProportions();
		while (shipClass <= 24) {
			MobileHullDesign lc = createManufacturing(index++,"XTF",shipClass,randomiser,overallMaintenance,civilianExportValue,equipmentMaxCounts,mountingProportions, manufacturers);
			double maintenanceSCU = lc.getMaintenanceSCU();
			lc.setExportPrice((long)(maintenanceSCU*maintenanceSCU));
			addShipDesign(lc);
			exportManufacturingDesigns.add(lc);
			shipClass += 4 + randomiser.nextInt(shipClass/2);
		}
	}

	/**
	 * The type argument is used only for the UID and the class name; the design type recorded is
	 * always PI. The class name comes from InteriorNameFactory and draws from the shared random.
	 */
	private MobileHullDesign createPinnace(int index, String type,int shipClassID,Random randomiser,double overallMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, type, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, type, index), "PI", className, shipClassID, overallMaintenance,0, 0, 0, 0, 3, 0, 0, null, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Military);
	}

	/**
	 * All capital lines share this builder. Each design gets Designation.Military and the interior
	 * attribute set.
	 */
	private MobileHullDesign createCapital(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, double merchandiseSpace, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID, overallMaintenance,exportMaintenance, 0, 0, 5, 1, 1, 0, null, equipmentMaxCounts, merchandiseSpace, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Military);
	}

	/**
	 * Cargo hulls get Designation.Cargo, which createSeedFleet, createInterSystemTransportFleet
	 * and FactionTrafficTick select on.
	 */
	private MobileHullDesign createCargo(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance, double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, 0, 1000, 1, 1, 0, null, equipmentMaxCounts,0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Cargo);
	}

	/**
	 * Passenger hulls are given Designation.Habitat, not a passenger designation of their own.
	 */
	private MobileHullDesign createPassenger(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID, overallMaintenance,exportMaintenance, 0, 0, 2, 50, 50, 0, null, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Habitat);
	}

	/**
	 * Extraction hulls carry the refinery factory template and Designation.Extraction.
	 */
	private MobileHullDesign createExtraction(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, 0, 75, 1, 1, 500, MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Extraction);
	}

	/**
	 * Storage space depends on class: above 20 gives 10000, 16 to 20 gives 5000, and 15 or below
	 * gives 1600. A class 18 design gets 5000.
	 */
	private MobileHullDesign createManufacturing(int index,String typeCode,int shipClassID,Random randomiser,double overallMaintenance,double exportMaintenance,Map<EquipmentType, Integer> equipmentMaxCounts,List<Emplacement> mountingProportions, List<ShipManufacturer> manufacturers) {
		final String className = InteriorNameFactory.getShipTypeClass(faction, typeCode, shipClassID, randomiser,manufacturers);
		int storageSpace;
		if(shipClassID>20) storageSpace = 10000;
		else if(shipClassID>15) storageSpace = 5000;
		else storageSpace = 1600;
		return MobileHullDesignFactory.createMobileHullDesign(getShipDesignUID(faction, typeCode, index++), typeCode, className, shipClassID,  overallMaintenance,exportMaintenance, 0, storageSpace, 400, 1, 1, 500, MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE, equipmentMaxCounts, 0d, mountingProportions, InteriorGroupStaticData.ATTRIBUTES, Designation.Manufacturing);
	}

	// Stores the time of the next tick before proposing legislation, then reschedules itself
	private final class NewLegislationTick implements Runnable {
		public NewLegislationTick() {
			super();
		}
		@Override
		public void run() {
			// The next tick time is computed and stored under faction key 149 before proposing,
			// and the finally block reschedules from that value. A failure while proposing
			// therefore neither loses the schedule nor moves it.
			long nowMillans = context.getClock().getTimeInMillans();
			long nextTick = nowMillans + getLegislativeTickDurationMillans();
			faction.putAIIntegerValue(149, nextTick);
			try {
				addPendingLegislation(nowMillans);
			} finally {
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
					
		} 
	}

	/**
	 * Order matters here. super.init supplies the context used below; the markets are registered
	 * before initMarket fills their limits and prices, and updateMarkets runs after both. Each
	 * faction-wide tick is then scheduled, resuming from its stored key where one exists.
	 */
	@Override
	public void init(DiasporaContext context) {
		super.init(context);
		merchandisePrices.init(context);
		merchandisePrices.addMarket(HUB_LIMITS);
		merchandisePrices.addMarket(HUB_LIMITS_REFUGEES);
		initMarket();
		merchandisePrices.updateMarkets();
		faction.getGovernment().initMetrics(faction.getGovernmentMetrics(), context.getRandomizer());
		
		// Key 123 is present only while a daily tick is pending, so nothing is scheduled here when
		// it is absent; dailyTick will schedule the next one.
		Long nextTickMillansLong = faction.getAIIntegerValue(123);
		if(nextTickMillansLong!=null) {
			context.getTaskManager().scheduleAbsolute(DAILY_TICK,nextTickMillansLong);
		}
		
		// The treaty opinion and legislation ticks are created fresh when their key is missing,
		// and the new time is stored so that a later restore resumes it.
		nextTickMillansLong= faction.getAIIntegerValue(117);
		long nextTickMillans;
		if(nextTickMillansLong==null) {
			nextTickMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
			faction.putAIIntegerValue(117, nextTickMillans);	
		}else {
			nextTickMillans = nextTickMillansLong.longValue(); 
		}
		context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(),nextTickMillans);
		
		
		// With pending legislation, the checker first runs at the earliest deadline: deadlines of
		// 500 and 300 schedule it at 300. With none pending, it waits one default interval.
		if(faction.getPendingLegislationCount()>0) {
			long firstTick = -1;
			for(PendingLegislation pl:faction.getPendingLegislation()) {
				if(firstTick<0 || pl.getDeadlineMillans()<firstTick) {
					firstTick = pl.getDeadlineMillans();
				}
			}
			context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),firstTick);
		}else {
			context.getTaskManager().scheduleAbsolute(new CheckPendingLegislationTick(),context.getClock().getTimeInMillans() + getPendingLegislationTickTimeMillans());
		}
		nextTickMillansLong= faction.getAIIntegerValue(149);
		if(nextTickMillansLong==null) {
			nextTickMillans = context.getClock().getTimeInMillans() + getLegislativeTickDurationMillans();
			faction.putAIIntegerValue(149, nextTickMillans);	
		}else {
			nextTickMillans = nextTickMillansLong.longValue(); 
		}
		context.getTaskManager().scheduleAbsolute(new NewLegislationTick(),nextTickMillans);
		
		// The traffic tick stores no time and always starts one fresh interval after init.
		nextTickMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
		context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(),nextTickMillans);
		// Registered last, so that setting changes such as interior hostility reach
		// updatePlayerAnimosity.
		context.getSettingsManager().addSettingsListener(this);
	}

	/**
	 * On each recover, sets kinship and animosity opinion modifiers towards every faction by
	 * group: Interior 20, Empire and Federation 10, Outcast -20. Other groups are left unchanged.
	 * Player animosity is then recomputed from the current settings.
	 */
	@Override
	public void recover(RecoveryYellowPages recoveryYellowPages) {
		super.recover(recoveryYellowPages);
		
		for(Faction otherFaction:context.getFactionManager().getFactions()) {
			if(otherFaction==null) continue;
			switch(otherFaction.getGroup()) {
			case Interior : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Kindred, 20);
				break;
			}
			case Empire : 
			case Federation : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Kindred, 10);
				break;
			}
			case Outcast : {
				faction.getRelationTo(otherFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -20);
				break;
			}
			}
		}
		updatePlayerAnimosity();
	}

    /**
     * True when a system passes checkSeedPrecondition and still offers something to settle.
     * Resource fields already orbited by a stationary fleet of this faction are struck off. A
     * stationary fleet linked to or orbiting the primary marks the primary as taken.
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
            // Set when the primary already hosts a stationary fleet of this faction, which rules
            // out the hub and outpost options below.
            boolean mobileSave = false;
            for (Fleet fleet : model.getFactionFleets (faction)) {
                // Only stationary fleets count as occupying a field or the primary.
                if (!fleet.isMobile ()) {
                    OrbitalResourceField orbitingResourceField = fleet.getOrbitingResourceField ();
                    if (orbitingResourceField != null) {
                        resourceSet.remove (orbitingResourceField);
                    }
                    // Compared by identity: the linked planet or the orbited object must be the
                    // primary object itself.
                    if ((fleet.getLinkedPlanet () == model.getPrimaryOrbitable ()) ||
                        (fleet.getOrbiting () == model.getPrimaryOrbitable ()))
                    {
                        mobileSave =true;
                    }
                }
            }
            // Belts, rocky planets and satellites count only when the system has a filament field.
            // For example, a system with a filament field and an inner belt, where only the
            // filament field is occupied, still returns true through the inner belt.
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

    /**
     * Run from FleetSeedTick for station fleets. It acts only when this fleet can supply a seed
     * fleet or the faction is at conflict stage 1 or above. It sends one seed fleet to each
     * neighbouring candidate system, falls back to the target stored under key 125, and may note a
     * roamer faction under key 145 as a war target.
     */
    private void dispatchSeed (Fleet fleet)
    {
        ReentrantLock lock = getLock ();
        lock.lock ();
        try {
            SolarModel model = fleet.getSolarModel ();
            // A fleet between systems has no model and is skipped this round; FleetSeedTick still
            // reschedules.
            if (model == null) {
                return;
            }
            int conflictStage = getConflictStage ();
            // Fills the shared seed composition from this fleet; createSeedFleet later reads it to
            // check shipyard capacity.
            fleet.getFleetComposition (seedFleetComposition);

            // Conflict stage 1 or above lets a station that cannot supply seed fleets still look
            // for targets, so that a target can be remembered under key 125.
            if ((isSeedSource (seedFleetComposition)) || (getConflictStage () >= 1)) {
                Set <SystemNeighbour> leftoverNearbyModels = new HashSet <> ();
                Set <Faction> roamerFactions = new HashSet <> ();
                // Neighbours that are seed candidates become targets; the others are scanned for
                // their occupiers instead.
                for (SystemNeighbour neighbour : getNeighbouringSystems (model)) {
                    SolarModel neighbourModel = neighbour.neighbour;
                    if (isSeedCandidate (neighbourModel)) {
                        leftoverNearbyModels.add (neighbour);
                    } else {
                        // build up for hostility assessment
                        for (Faction occupyingFaction : neighbourModel.getOccupyingFactions ()) {
                            if (occupyingFaction.isPlayerFaction ()) {
                                // Border tension towards the player grows only with interior
                                // hostility of 3 or more, an aggressive government and no
                                // alliance. Even then it happens only on a 5 in 100 draw per
                                // neighbouring system and check.
                                if (context.getSettingsManager ().getInteriorHostility () >= 3) {
                                    if (faction.getGovernment ().isAggressive ()) {
                                        if (!faction.isAlliedWith (occupyingFaction)) {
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
                // When no neighbour qualifies, the system remembered under key 125 is tried, as
                // long as it still exists and is still a candidate.
                if ((leftoverNearbyModels.size () == 0) && (destinationSystemModelUID != null)) {
                    SolarModel backupModel = context.getGalacticModel ().getSolarModelByUID (destinationSystemModelUID);
                    if ((backupModel != null) && (isSeedCandidate (backupModel))) {
                        leftoverNearbyModels.add (new SystemNeighbour (model, backupModel));
                    }
                }

                if (leftoverNearbyModels.size () > 0) {
                    // Tracks the targets already served in this call, so one system never receives
                    // two seed fleets from the same call.
                    Set <SolarModel> usedNearbyModels = new TreeSet <> ();
                    for (SystemNeighbour neighbour : leftoverNearbyModels) {
                        if (!usedNearbyModels.contains (neighbour.neighbour)) {
                            // An idle seed fleet nearest the target is preferred. Otherwise one is
                            // split off this fleet, and that returns null unless the quotas in
                            // createSeedFleet can be met.
                            Fleet seedFleet = getNearestIdleSeedFleet (neighbour.neighbour);
                            if (seedFleet == null) {
                                seedFleet = createSeedFleet (fleet, seedFleetComposition);
                            }
                            if (seedFleet != null) {
                                // Key 109 records the seed fleet's current system, which
                                // seed(Fleet, SolarModel) and getHomeSystem then use as its home.
                                seedFleet.putAIStringValue (109, seedFleet.getSolarModel ().getUID ());
                                // A seed fleet already in the target system settles at once.
                                // Otherwise the target goes under key 111, which
                                // factionFleetArrivedImpl compares on arrival before calling seed.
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
                                // Reaching the remembered target clears key 125, so it is not
                                // chosen again.
                                if ((destinationSystemModelUID != null) && (destinationSystemModelUID.equals (neighbour.neighbour.getUID ()))) {
                                    faction.removeAIStringValue (125);
                                }
                            } else {
                                // With no seed fleet available, the target is remembered under key
                                // 125 during conflict, unless isSeedTarget already reports it.
                                if (!isSeedTarget (neighbour.neighbour.getUID ())) {
                                    if (getConflictStage () >= 1) {
                                        faction.putAIStringValue (125, neighbour.neighbour.getUID ());
                                    }
                                }
                            }
                        }
                    }
                }
                // Only the first roamer found is considered. If this faction's threat plus the
                // roamer's hostile threat exceeds the roamer's allied threat plus this faction's
                // hostile threat, the roamer's UID goes under key 145; with 50 + 10 against 30 +
                // 20 it is recorded. preAssault reads and clears that key.
                if (roamerFactions.size () > 0) {
                    if (conflictStage > 0) {
                        if (faction.getGovernment ().isAggressive ()) {
                            Faction roamer = roamerFactions.iterator ().next (); // just pick the first one for now...
                            if (!faction.isHostileTowards (roamer)) {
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

    /**
     * Reuses the time under fleet key 102 when one is present, so a restored fleet keeps its
     * shipyard schedule. Otherwise a time one interval from now is stored.
     */
    private void scheduleShipyard (Fleet fleet)
    {
        Long time = fleet.getAIIntegerValue (102);
        if (time == null) {
            time = context.getClock ().getTimeInMillans () + getShipyardTickDurationMillans ();
            fleet.putAIIntegerValue (102, time);
        }
        context.getTaskManager ().scheduleAbsolute (new FleetShipyardTick (fleet), time);
    }

    /**
     * Starts the tasks a fleet needs for its role under key 100. Destroyed fleets and fleets
     * outside any system are ignored. The fresh control serial makes older ticks for this fleet
     * stop; roles without a case, such as 15 or 28, get only the new serial.
     */
    @Override
    protected final void establishControlImpl (Fleet fleet)
    {
        if (!fleet.isDestroyed ()) {
            if (fleet.getSolarModel () != null) {
                // The fleet carries the new serial before the ticks below are created, since their
                // constructors read it.
                fleet.setControlSN (++controlSN);
                // 100: fleet role
                Long droneID = fleet.getAIIntegerValue (100);
                if (droneID != null) {
                    switch (droneID.intValue ()) {
                        // Roles 1, 2, 12, 19 and 23 are the planet, belt, filament, mine and minor
                        // outpost stations placed by seed. They get shipyard and seed ticks, a
                        // sovereignty claim, a system name, the solar model listener and the
                        // non-hub store limits.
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
                        // Guard fleets take their home system from key 109, or failing that the
                        // current system, and store it so that later calls agree.
                        case 3: {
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
                        // Scouts register as their home system's scout, resume the scout tick from
                        // key 105, and check at once for hostile fleets.
                        case 7: {
                            String guardingModelUID = fleet.getAIStringValue (109);
                            if (guardingModelUID == null) {
                                guardingModelUID = fleet.getSolarModel ().getUID ();
                                fleet.putAIStringValue (109, guardingModelUID);
                            }
                            // A later scout registered for the same system replaces the earlier
                            // entry in the map.
                            scoutFleetsBySolarModelUID.put (guardingModelUID, fleet);
                            Long time = fleet.getAIIntegerValue (105);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getScoutTickDurationMillans ();
                                fleet.putAIIntegerValue (105, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetScoutTick (fleet), time);

                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);

                            checkOffence (fleet.getSolarModel ());
                        } break;
                        // Assault fleets need only the listener and an immediate offence check.
                        case 8: {
                            fleet.getSolarModel ().addSolarModelListener (aiSolarModelListener);

                            checkOffence (fleet.getSolarModel ());
                        } break;
                        // Hubs also get a freight tick resumed from key 116, the hub store limits,
                        // which FleetFreightTick may swap for the refugee set, and a threat check.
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
                        // Transport fleets join interSystemTransportFleets, which counts towards
                        // the limit in checkInterSystemTransportFleet.
                        case 13: {
                            interSystemTransportFleets.add (fleet);
                            Long time = fleet.getAIIntegerValue (105);
                            if (time == null) {
                                time = context.getClock ().getTimeInMillans () + getTransportTickDurationMillans ();
                                fleet.putAIIntegerValue (105, time);
                            }
                            context.getTaskManager ().scheduleAbsolute (new FleetTransportTick (fleet), time);
                        } break;
                        // Major outposts match the station case above, except that they also get a
                        // threat check.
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

    /**
     * Returns this system's scout, and drops the map entry once its fleet is destroyed.
     */
    private final Fleet getScoutFleet (SolarModel model)
    {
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

    /**
     * Base of 134217728 plus up to a quarter more; a random draw of 0.5 gives 150994944.
     */
    private final long getShipyardTickDurationMillans ()
    {
        return ((long) (1.34217728E08 + context.getRandomizer ().nextDouble () * 3.3554432E07));
    }

    /**
     * Base of 67108864 plus up to a quarter more.
     */
    private final long getFreightTickDurationMillans ()
    {
        return ((long) (6.7108864E07 + context.getRandomizer ().nextDouble () * 1.6777216E07));
    }

    /**
     * Base of 4194304 plus up to a quarter more.
     */
    private final long getLocalTrafficTickDurationMillans ()
    {
        return ((long) (4.194304E06 + context.getRandomizer ().nextDouble () * 1.048576E06));
    }

    /**
     * Base of 268435456 plus up to half as much again.
     */
    private final long getScoutTickDurationMillans ()
    {
        return ((long) (2.68435456E08 + context.getRandomizer ().nextDouble () * 1.34217728E08));
    }

    /**
     * Base of 536870912 plus up to half as much again.
     */
    private final long getSeedTickDurationMillans ()
    {
        return ((long) (5.36870912E08 + context.getRandomizer ().nextDouble () * 2.68435456E08));
    }

    /**
     * Base of 4294967296 plus up to a quarter more.
     */
    @Override
    protected long getAssaultTickDurationMillans ()
    {
        return ((long) (4.294967296E09 + context.getRandomizer ().nextDouble () * 1.073741824E09));
    }

    /**
     * Base of 536870912 plus up to a quarter more.
     */
    protected long getLegislativeTickDurationMillans ()
    {
        return ((long) (5.36870912E08 + context.getRandomizer ().nextDouble () * 1.34217728E08));
    }

    @Override
    protected long getDefenceTickDurationMillans ()
    {
        return ((long) (2.147483648E09 + context.getRandomizer ().nextDouble () * 1.073741824E09));
    }

    private final long getTreatyOpinionTickDurationMillans ()
    {
        return ((long) (4.294967296E09 + context.getRandomizer ().nextDouble () * 2.147483648E09));
    }

    /**
     * Keeps the last eight yearly threat readings under faction key 122, newest first. With eight
     * already stored, the new reading goes in front and the oldest is dropped.
     */
    @Override
    public void yearlyTick ()
    {
        double threat = faction.getThreat ();
        // 122: history of yearly threat values, newest first
        @SuppressWarnings ("unchecked")
        List <Double> threatList = (List <Double>) faction.getAIDoubleList (122);
        // The list read from key 122 is changed in place and then written back.
        threatList.add (0, threat);
        if (threatList.size () > 8) {
            threatList.remove (threatList.size () - 1);
        }
        faction.putAIDoubleList (122, threatList);
    }

    /**
     * The deferred daily work runs at most 0x1000000 / 256 = 65536 millans later; a draw of 0.5
     * gives 32768. The time is stored under key 123 so that init can resume it.
     */
    @Override
    public void dailyTick (double dayAmount)
    {
        ReentrantLock lock = getLock ();
        lock.lock ();
        try {
            super.dailyTick (dayAmount);
            long time = context.getClock ().getTimeInMillans () + (long) (0x1000000L * context.getRandomizer ().nextDouble () / 256);
            faction.putAIIntegerValue (123, time);
            context.getTaskManager ().scheduleAbsolute (DAILY_TICK, time);
        } finally {
            lock.unlock ();
        }
    }

    /**
     * Adds a single outpost installation with a desired size of 30000000 when the fleet has a base
     * object, a store capacity above 10000 and no outpost member yet.
     */
    private void checkMajorOutpostComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getBaseObjectUID () != null) {
            if (fleet.getFreightStore ().getCapacity () > 10000L) {
                if (composition.getStaticMemberCount (InteriorGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation ()) == 0) {
                    // The member starts with one module; the desired size is then set on the
                    // returned member.
                    addOutpostFleetMember (context, fleet, 1L).setDesiredModules (30000000L);
                }
            }
        }
    }

    /**
     * Same rule as the major outpost, with a desired size of 3000000.
     */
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

    /**
     * Same rule for hubs, with a desired size of 100000000.
     */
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
     * Unlike the outpost and filament checks, this one does not require a base object. A missing
     * belt installation is added with a desired size between 2000 and 4000 times the field's
     * extraction value; a value of 5 gives 10000 to 20000.
     */
    private void checkBeltBaseComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        if (fleet.getFreightStore ().getCapacity () > 10000L) {
            int minerCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BELT_TEMPLATE.getDesignation ());
            OrbitalResourceField resourceField = fleet.getOrbitingResourceField ();
            if (minerCount == 0) {
                if (resourceField != null) {
                    addManufacturingStationFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (2000L * resourceField.getAIExtraction (), context.getRandomizer ()));
                }
            }
        }
    }

    /**
     * Same as the belt check at half the size, 1000 to 2000 times the extraction value, and only
     * with a base object.
     */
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

    /**
     * Tops a planetary base up to min(readiness, 12) habitats, one manufacturing installation and
     * min(9 × readiness, 18) extractors. Readiness 1 gives 1 habitat and 9 extractors, readiness 2
     * gives 2 and 18, and any higher readiness keeps extractors at 18.
     */
    private void checkPlanetaryBaseComposition (Fleet fleet, int readiness, DesignationCountFleetComposition composition)
    {
        Planet planet = fleet.getLinkedPlanet ();
        if (fleet.getFreightStore ().getCapacity () > 10000L) {
            if (planet != null) {
                int habitatCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation ());
                // The composition counts do not change as members are added, so the local counter
                // drives the loop.
                while (habitatCount < Math.min (readiness, 12)) {
                    // Habitat size is random between 50 and 100 times the planet's AI support.
                    addBaseHabitatFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (50L * planet.getAISupport (), context.getRandomizer ()));
                    habitatCount++;
                }
                int manufacturerCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation ());
                if (manufacturerCount < 1) {
                    addBaseManufacturingFleetMember (context, fleet, 1L).setDesiredModules (getRandomModules (4000L * planet.getAISupport (), context.getRandomizer ()));
                }
                int extractorCount = composition.getStaticMemberCount (InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation ());
                while (extractorCount < Math.min (9 * readiness, 18)) {
                    LightweightBaseFleetMember member = addBaseExtractionFleetMember (context, fleet, 1L);
                    long desiredModules = getRandomModules (50L * planet.getAIExtraction (), context.getRandomizer ());
                    // One extractor in three is made four times larger.
                    if (context.getRandomizer ().nextInt (3) == 0) {
                        desiredModules *= 4L;
                    }
                    member.setDesiredModules (desiredModules);
                    extractorCount++;
                }
            }
        }
    }

  /**
   * Mine bases get no habitats. They get one manufacturing installation sized from 40 times the
   * planet support, and up to min(9 × level, 16) extractors sized from 5 times its extraction
   * value, one in three of them quadrupled.
   */
  private void checkPlanetaryMineComposition(Fleet fleet, int populationLevel, DesignationCountFleetComposition composition)
  {
    Planet planet = fleet.getLinkedPlanet();

    if (fleet.getFreightStore().getCapacity() > 10000 && planet != null) {
      if (composition.getStaticMemberCount(InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation()) < 1) {
        LightweightBaseFleetMember installation =
          addBaseManufacturingFleetMember(context, fleet, 1);

        long modules = getRandomModules(40L * planet.getAISupport(), context.getRandomizer());
        installation.setDesiredModules(modules);
      }

      int extractionCount = composition.getStaticMemberCount(InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
      while (extractionCount < Math.min(9 * populationLevel, 16)) {
        LightweightBaseFleetMember installation =
          addBaseExtractionFleetMember(context, fleet, 1);

        long modules = getRandomModules(5L * planet.getAIExtraction(), context.getRandomizer());
        if (context.getRandomizer().nextInt(3) == 0) modules *= 4;
        installation.setDesiredModules(modules);

        ++extractionCount;
      }
    }
  }

  /**
   * Fleet key 113 holds the UID of a design whose build has not finished. While the key is set and
   * the design still fits the shipyard, the build is retried, and a false from tryBuildMember
   * returns true, which ends this tick's chain. Once the build succeeds, or the design is unknown
   * or too large, the key is cleared and the chain continues.
   */
  private boolean checkExistingBuild(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    // The rate handed to tryBuildMember is one thirtieth of the total shipyard capacity, for
    // example 20000 for 600000. This is the same cap that FleetShipyardTick puts on build points.
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    String rebuildClass = fleet.getAIStringValue(113);

    if (rebuildClass != null) {
      try {
        MobileHullDesign siblingDesign = faction.getShipDesign(rebuildClass);
        // A design too large for the shipyard is not retried but still clears the key below, so
        // the chain can move on.
        if (siblingDesign != null && composition.getMaxShipyardCapacity() >= siblingDesign.getVolume()
          && !tryBuildMember(fleet, siblingDesign, credits, finitRate)) {
          // Pending build not finished yet; keep waiting
          return true;
        }
      }
      catch (ArrayIndexOutOfBoundsException exception) {  // Stale design reference; drop the pending build
      }

      fleet.removeAIStringValue(113);
    }

    return false;
  }

  /**
   * Builds towards minClassCount of every class in militaryAll, guard groups first, then tackle
   * and interdiction. The budget is the system's AI support less the fleet's current mobile
   * maintenance. Counts come from the tick's start, so at most one ship per design is started per
   * call.
   */
  private boolean checkBasicBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong credits)
  {
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    long supportCostLimit = fleet.getSolarModel().getAISupport();
    // A fleet already over its support budget builds nothing here and lets the chain move on.
    if (fleet.getMobileMaintenanceSCU() > supportCostLimit) return false;

    double supportUpperLimit = supportCostLimit - fleet.getMobileMaintenanceSCU();

    for (MobileHullTypeDesigns mobileHullTypeDesigns : militaryAll) {
      List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
      for (MobileHullDesign design : designs) {
        double designMaintenance = design.getMaintenanceSCU();
        if (composition.getMemberClassCount(design.getTypeClass()) < mobileHullTypeDesigns.minClassCount) {
          if (composition.getMaxShipyardCapacity() >= design.getVolume()) {
            if (supportUpperLimit >= designMaintenance) {
              // On success the design's maintenance comes off the local budget, so later designs
              // in this call see less room.
              if (tryBuildMember(fleet, design, credits, finitRate)) {
                supportUpperLimit -= designMaintenance;
              } else {
                return true;
              }
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Export check used only by hubs. It first builds export capitals up to two per class, then
   * export civilian ships until there are 2 XTT, 1 XTP, 1 XTF and 4 XTX. Any stalled build stops
   * the rest.
   */
  private boolean checkBasicExportFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong credits)
  {
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    for (MobileHullTypeDesigns mobileHullTypeDesigns : militaryExport) {
      List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
      for (MobileHullDesign design : designs) {
        if (composition.getMemberClassCount(design.getTypeClass()) < mobileHullTypeDesigns.minClassCount) {
          if (composition.getMaxShipyardCapacity() >= design.getVolume()) {
            if (!tryBuildMember(fleet, design, credits, finitRate)) {
              return true;
            }
          }
        }
      }
    }

    // Export civilian ships are built in a fixed order, cargo first. buildRandom records a stalled
    // design under key 113 for checkExistingBuild.
    if (composition.getMemberTypeCount("XTT") < 2) if (buildRandom(fleet, exportCargoDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTP") < 1) if (buildRandom(fleet, exportPassengerDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTF") < 1) if (buildRandom(fleet, exportManufacturingDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTX") < 4) if (buildRandom(fleet, exportExtractionDesigns, composition, credits)) return true;

    return false;
  }

  /**
   * Adds random combat designs until the support budget passed in by FleetShipyardTick, a fraction
   * of the system's AI support, is used up. Only designs that fit the shipyard are drawn, and a
   * pick is skipped once its class has 20 members or its type 60. There are at most ten draws per
   * call.
   */
  private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit, AtomicLong credits)
  {
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    if (fleet.getMobileMaintenanceSCU() > supportLimit) return false;

    // Counts the designs that fit. Because combatDesigns is sorted by volume, these are its first
    // designCount entries, so a random index below the count always fits.
    int designCount = 0;
    for (MobileHullDesign design : combatDesigns) {
      if (design.getVolume() <= composition.getMaxShipyardCapacity()) ++designCount;
    }

    if (designCount > 0) {
      int buildAttempts = 0;
      double supportUpperLimit = supportLimit - fleet.getMobileMaintenanceSCU();
      // Example: an AI support of 1000 with the role 1 divisor gives 250; a fleet already costing
      // 200 leaves 50, so only designs with maintenance of 50 or less are started.
      while (supportUpperLimit > 0 && buildAttempts < 10) {
        ++buildAttempts;
        int choice = context.getRandomizer().nextInt(designCount);
        MobileHullDesign design = combatDesigns.get(choice);
        int existing = composition.getMemberClassCount(design.getTypeClass());
        int same = composition.getMemberTypeCount(design.getType());
        double designMaintenance = design.getMaintenanceSCU();
        // The 20 and 60 limits use the counts from the tick's start.
        if (existing < 20 && same < 60 && supportUpperLimit >= designMaintenance) {
          if (!tryBuildMember(fleet, design, credits, finitRate)) {
            fleet.putAIStringValue(113, design.getUID());
            // Wait for ship to finish producing before producing another (see checkExistingBuild)
            return true;
          }
          // The budget is recomputed from the fleet's current mobile maintenance, rather than by
          // subtracting the design's cost.
          supportUpperLimit = supportLimit - fleet.getMobileMaintenanceSCU();
        }
      }
    }

    return false;
  }

  /**
   * One transport per occupied system: with three occupied systems and two transports, another one
   * is split off.
   */
  private boolean checkInterSystemTransportFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    // One transport fleet per occupied system
    if (interSystemTransportFleets.size() < getOccupiedSystems().size()) {
      return createInterSystemTransportFleet(fleet, populationLevel, composition);
    }

    return false;
  }

  /**
   * Splits a transport of one to four cargo ships off a fleet whose largest shipyard reaches
   * 500000. Escorts are added only while the faction is hostile towards the player. The fleet
   * forms only when every cargo quota is met; escorts are taken as available. With two cargo ships
   * and hostility, it asks for 2 to 7 FA, 2 to 5 DA and 1 or 2 CA ships.
   */
  private boolean createInterSystemTransportFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition)
  {
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    int totalCargoShips = 1 + context.getRandomizer().nextInt(4);

    int fighterCount = 0;
    int destroyerCount = 0;
    int cruiserCount = 0;
    boolean hostile = faction.isHostileTowardsPlayer();

    if (hostile) {
      fighterCount = totalCargoShips + context.getRandomizer().nextInt(totalCargoShips * 3);
      destroyerCount = totalCargoShips + context.getRandomizer().nextInt(totalCargoShips * 2);
      cruiserCount = 1 + context.getRandomizer().nextInt(2);
    }

    int cargoShips = totalCargoShips;

    List<FleetMember> forExport = new LinkedList<>();

    // Shuffling spreads the picks across the fleet instead of always taking the first members
    // listed.
    List<FleetMember> shuffledMembers = new LinkedList<>(fleet.getConstituents());
    Collections.shuffle(shuffledMembers);
    for (FleetMember member : shuffledMembers) {
      if (member.isMobile()) {
        if (member.getType().equals("FA") && fighterCount > 0) {
          forExport.add(member);
          --fighterCount;
        }
        if (member.getType().equals("DA") && destroyerCount > 0) {
          forExport.add(member);
          --destroyerCount;
        }
        if (member.getType().equals("CA") && cruiserCount > 0) {
          forExport.add(member);
          --cruiserCount;
        }

        if (member.getDesignation() == Designation.Cargo && cargoShips > 0) {
          forExport.add(member);
          --cargoShips;
        }
      }
    }

    // forExport cannot be empty once cargoShips reaches zero, since at least one cargo ship was
    // taken.
    if (forExport.size() > 0 && cargoShips == 0) {
      Fleet interSystem;
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
        getRandomGeneralFleetName(context.getRandomizer()));
      interSystem = new Fleet(fleetDescriptor);
      interSystem.init(context);

      for (FleetMember member : forExport) {
        member.getDockModel().removeAll();
        member.setFleet(interSystem);
      }

      // The role is set before spawnFrom; establishControlImpl and factionFleetArrivedImpl both
      // switch on it.
      interSystem.putAIIntegerValue(100, 13L);
      interSystem.spawnFrom(fleet);

      interSystem.setDesignation(Designation.Cargo);

      orbitPrimary(interSystem);

      return true;
    }

    return false;
  }

  /**
   * Allows one scout per system. getScoutFleet drops destroyed scouts, so a lost scout is
   * replaced.
   */
  private boolean checkScoutFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    if (getScoutFleet(fleet.getSolarModel()) == null) {
      return createScoutFleet(fleet, populationLevel, composition);
    }

    return false;
  }

  /**
   * Gathers up to 4 to 6 FS, 2 to 4 DS and 1 or 2 CS members, shuffling each kind, and forms a
   * role 7 scout only with more than five of them. For example, 3 FS, 2 DS and 1 CS make six and
   * succeed; 4 FS and 1 DS make five and fail.
   */
  private boolean createScoutFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition)
  {
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    List<FleetMember> scoutComposition = new LinkedList<>();

    List<FleetMember> members = fleet.getConstituents();
    LinkedList<FleetMember> scouts = new LinkedList<>();
    LinkedList<FleetMember> smallScouts = new LinkedList<>();
    LinkedList<FleetMember> largeScouts = new LinkedList<>();
    for (FleetMember member : members) {
      if (member.getType().equals("FS")) scouts.add(member);
      else if (member.getType().equals("DS")) smallScouts.add(member);
      else if (member.getType().equals("CS")) largeScouts.add(member);
    }

    Collections.shuffle(scouts);

    // Each size is shuffled separately, so which scouts go is random within a size, while the mix
    // is fixed by the drawn caps.
    int maxScouts = 4 + context.getRandomizer().nextInt(3);
    for (int i = 0; i < maxScouts; ++i) {
      if (scouts.size() > 0) scoutComposition.add(scouts.removeFirst());
      else break;
    }

    Collections.shuffle(smallScouts);

    maxScouts = 2 + context.getRandomizer().nextInt(3);
    for (int i = 0; i < maxScouts; ++i) {
      if (smallScouts.size() > 0) scoutComposition.add(smallScouts.removeFirst());
      else break;
    }

    Collections.shuffle(largeScouts);

    maxScouts = 1 + context.getRandomizer().nextInt(2);
    for (int i = 0; i < maxScouts; ++i) {
      if (largeScouts.size() > 0) scoutComposition.add(largeScouts.removeFirst());
      else break;
    }

    if (scoutComposition.size() > 5) {
      Fleet scoutFleet;
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
        getRandomMilitaryFleetName(fleet.getSolarModel(), context.getRandomizer()));
      scoutFleet = new Fleet(fleetDescriptor);
      scoutFleet.init(context);

      for (FleetMember member : scoutComposition) {
        member.getDockModel().removeAll();
        member.setFleet(scoutFleet);
      }

      scoutFleet.putAIIntegerValue(100, 7L);
      scoutFleet.spawnFrom(fleet);

      scoutFleet.setDesignation(Designation.Military);

      orbitPrimary(scoutFleet);

      return true;
    }
    return false;
  }

  /**
   * Creates the system's guard fleet from the full AI support, or tops an existing one up using a
   * third of it.
   */
  private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong credits)
  {
    SolarModel solarModel = fleet.getSolarModel();
    if (solarModel != null) {
      Fleet guardFleet = getGuardFleet(fleet.getSolarModel());

      if (guardFleet == null) {
        return createGuardFleet(fleet, composition, solarModel.getAISupport());
      } else {
        return checkGuardFleet(fleet, composition, guardFleet, solarModel.getAISupport(), credits);
      }
    }
    return false;
  }

  /**
   * Guard fleets get role 3 and need a shipyard of at least 500000.
   */
  private boolean createGuardFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit)
  {
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    return createBattleFleet(fleet, composition, supportLimit, militaryGuard, 3, getRandomMilitaryFleetName(fleet.getSolarModel(), context.getRandomizer()));
  }

  /**
   * Ships sent to join the guard fleet carry role 4 while they travel.
   */
  private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, Fleet guardFleet, long supportLimit, AtomicLong credits)
  {
    return checkBattleFleet(fleet, composition, guardFleet, militaryGuard, supportLimit / 3, 4);
  }

  /**
   * Walks every design of the given groups in order and asks tryObtainMultiple for minClassCount
   * of each, subtracting its result from the budget until the budget is spent. Each call gets a
   * fresh empty composition, so nothing counts as already present. A fleet forms if anything was
   * obtained.
   */
  private boolean createBattleFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit, List<MobileHullTypeDesigns> types, int roleClass, String name)
  {
    List<FleetMember> guardComposition = new LinkedList<>();

    long guardSupportUpperLimit = supportLimit;
    for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
      List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
      for (MobileHullDesign design : designs) {
        if (guardSupportUpperLimit > 0) {
          // Once the budget reaches zero or below, no further designs are asked for.
          guardSupportUpperLimit -= tryObtainMultiple(design, mobileHullTypeDesigns.minClassCount, guardComposition, new DefaultFleetComposition(), fleet);
        }
      }
    }

    if (guardComposition.size() > 0) {
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name);
      Fleet guardFleet = new Fleet(fleetDescriptor);
      guardFleet.init(context);

      for (FleetMember member : guardComposition) {
        member.getDockModel().removeAll();
        member.setFleet(guardFleet);
      }

      // roleClass is the role number stored under key 100: 3 for guard, 5 for tackle, 10 for
      // interdiction.
      guardFleet.putAIIntegerValue(100, roleClass);
      guardFleet.spawnFrom(fleet);

      orbitPrimary(guardFleet);

      return true;
    }

    return false;
  }

  /**
   * Tops up an existing battle fleet from the parent fleet within supportLimit. The first pass
   * fills each class to minClassCount. If budget remains, a second pass moves shuffled military
   * members of matching type and class until each type reaches maxTypeCount. The moved members
   * travel as a Transfer fleet with roleClass, which rendezvous with the target and joins it.
   */
  private boolean checkBattleFleet(Fleet fleet, DefaultFleetComposition composition, Fleet other, List<MobileHullTypeDesigns> types, long supportLimit, int roleClass)
  {
    // A target already above its budget receives nothing.
    if (other.getMaintenanceSCU() > supportLimit) return false;

    other.getFleetComposition(battleFleetComposition);

    List<FleetMember> transferComposition = new LinkedList<>();

    double supportUpperLimit = supportLimit - other.getMaintenanceSCU();

    if (supportUpperLimit > 0) {
      for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
        if (supportUpperLimit <= 0) break;

        List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
        for (MobileHullDesign design : designs) {
          int existing = battleFleetComposition.getMemberClassCount(design.getTypeClass());
          if (existing < mobileHullTypeDesigns.minClassCount) {
            supportUpperLimit -= tryObtainMultiple(design, mobileHullTypeDesigns.minClassCount - existing, transferComposition, battleFleetComposition, fleet);
          }
        }
      }
    }

    // The budget left after the first pass decides whether the second pass runs.
    if (supportUpperLimit > 0) {
      Set<String> typeClassCombinations = new TreeSet<>();
      Map<String, Integer> maxTypeCounts = new TreeMap<>();
      for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
        List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
        for (MobileHullDesign design : designs) {
          typeClassCombinations.add(design.getType() + "/" + design.getTypeClass());
          maxTypeCounts.put(design.getType(), mobileHullTypeDesigns.maxTypeCount);
        }
      }

      List<FleetMember> mobileMembers = composition.getMilitaryMobileMembers();
      Collections.shuffle(mobileMembers);
      for (FleetMember member : mobileMembers) {
        String combination = member.getType() + "/" + member.getTypeClass();
        if (typeClassCombinations.contains(combination)) {
          Integer maxType = maxTypeCounts.getOrDefault(member.getType(), 0);
          // The per-type limit shrinks with each transfer. With a limit of 20 and 17 already
          // present, exactly three are moved: 20, 19 and 18 each exceed 17, and 17 does not.
          if (maxType > battleFleetComposition.getMemberTypeCount(member.getType())) {
            maxTypeCounts.put(member.getType(), maxType - 1);
            transferComposition.add(member);
            supportUpperLimit -= member.getMaintenanceSCU();
            if (supportUpperLimit <= 0) break;
          }
        }
      }
    }

    // Members gathered by both passes travel together in one Transfer fleet.
    if (transferComposition.size() > 0) {
      Fleet tenderFleet;
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
      tenderFleet = new Fleet(fleetDescriptor);
      tenderFleet.init(context);

      for (FleetMember member : transferComposition) {
        member.getDockModel().removeAll();
        member.setFleet(tenderFleet);
      }

      tenderFleet.putAIIntegerValue(100, roleClass);
      tenderFleet.spawnFrom(fleet);

      tenderFleet.setTask(new RendezvousTask(tenderFleet, context, DEFAULT_TASK_CALLBACK, other, Fleet.RANGE, new JoinRendezvousAction()));

      return true;
    }

    return false;
  }

  /**
   * Tackle fleets mirror the guard logic with militaryTackle: role 5 when created, and a sixth of
   * the AI support with role 6 for top-ups.
   */
  private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong credits)
  {
    SolarModel solarModel = fleet.getSolarModel();
    if (solarModel != null) {
      Fleet tackleFleet = getTackleFleet(fleet.getSolarModel());

      if (tackleFleet == null) {
        return createTackleFleet(fleet, composition, solarModel.getAISupport());
      } else {
        return checkTackleFleet(fleet, composition, tackleFleet, solarModel.getAISupport(), credits);
      }
    }
    return false;
  }

  private boolean createTackleFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit)
  {
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    return createBattleFleet(fleet, composition, supportLimit, militaryTackle, 5, getRandomMilitaryFleetName(fleet.getSolarModel(), context.getRandomizer()));
  }

  private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, Fleet tackleFleet, long supportLimit, AtomicLong credits)
  {
    return checkBattleFleet(fleet, composition, tackleFleet, militaryTackle, supportLimit / 6, 6);
  }

  /**
   * Only fleets whose largest shipyard reaches 500000 can supply seed fleets.
   */
  private boolean isSeedSource(ShipyardCapacityFleetComposition composition)
  {
    return composition.getMaxShipyardCapacity() >= 500000;
  }

  /**
   * Seed fleets are to be used for seeding of systems.
   * Contains habitats, cargo, extraction and manufacturing ships and escorts.
   */
  private Fleet createSeedFleet(Fleet fleet, ShipyardCapacityFleetComposition composition)
  {
    // Splits off a seed fleet of 3 to 6 extraction ships, 2 to 4 cargo ships, 1 or 2 habitat ships
    // and one manufacturing ship, escorted by 4 to 8 FA, 2 to 4 DA and 1 or 2 CA. It forms only
    // when the manufacturing, cargo and habitat quotas are all met; miners and escorts are taken
    // as available.
    if (!isSeedSource(composition)) return null;

    int fleetMinerCount = 3 + context.getRandomizer().nextInt(4);
    int fleetCargoCount = 2 + context.getRandomizer().nextInt(3);
    int habitatCount = 1 + context.getRandomizer().nextInt(2);
    int baseManufacturingCount = 1;

    int fighterCount = 4 + context.getRandomizer().nextInt(5);
    int destroyerCount = 2 + context.getRandomizer().nextInt(3);
    int cruiserCount = 1 + context.getRandomizer().nextInt(2);

    List<FleetMember> forExport = new LinkedList<>();

    List<FleetMember> shuffledMembers = new LinkedList<>(fleet.getConstituents());
    Collections.shuffle(shuffledMembers);
    for (FleetMember member : shuffledMembers) {
      if (member.isMobile()) {
        if (member.getType().equals("FA") && fighterCount > 0) {
          forExport.add(member);
          --fighterCount;
        }
        if (member.getType().equals("DA") && destroyerCount > 0) {
          forExport.add(member);
          --destroyerCount;
        }
        if (member.getType().equals("CA") && cruiserCount > 0) {
          forExport.add(member);
          --cruiserCount;
        }

        if (member.getDesignation() == Designation.Cargo && fleetCargoCount > 0) {
          forExport.add(member);
          --fleetCargoCount;
        }
        // Passenger designs count here, since createPassenger gives them Designation.Habitat.
        if (member.getDesignation() == Designation.Habitat && habitatCount > 0) {
          forExport.add(member);
          --habitatCount;
        }
        if (member.getDesignation() == Designation.Extraction && fleetMinerCount > 0) {
          forExport.add(member);
          --fleetMinerCount;
        }
        if (member.getDesignation() == Designation.Manufacturing && baseManufacturingCount > 0) {
          forExport.add(member);
          --baseManufacturingCount;
        }
      }
    }

    // Miners and escorts do not block the split, so a seed fleet can form with no extraction
    // ships.
    if (baseManufacturingCount == 0 && fleetCargoCount == 0 && habitatCount == 0) {
      Fleet seeder;
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
        getRandomGeneralFleetName(context.getRandomizer()));
      seeder = new Fleet(fleetDescriptor);
      seeder.init(context);

      for (FleetMember member : forExport) {
        member.getDockModel().removeAll();
        member.setFleet(seeder);
      }

      // Role 15 makes factionFleetArrivedImpl call seed when this fleet reaches the system stored
      // under key 111.
      seeder.putAIIntegerValue(100, 15L);
      seeder.spawnFrom(fleet);

      seeder.setDesignation(Designation.Habitat);

      orbitPrimary(seeder);

      return seeder;
    }

    return null;
  }

  /**
   * Picks a random design that fits the largest shipyard and tries to build it. Here the rate
   * passed to tryBuildMember is the shipyard's maximum modules, not a thirtieth of capacity. A
   * stalled build records the design under key 113; an empty list, or one with no fitting design,
   * returns false.
   */
  private boolean buildRandom(Fleet fleet, List<MobileHullDesign> exportDesignList, DefaultFleetComposition composition, AtomicLong credits)
  {
    LinkedList<MobileHullDesign> designList = new LinkedList<>();
    for (MobileHullDesign design : exportDesignList) {
      if (design.getVolume() <= composition.getMaxShipyardCapacity()) designList.add(design);
    }

    if (designList.size() > 0) {
      Collections.shuffle(designList);
      MobileHullDesign design = designList.removeFirst();
      if (!tryBuildMember(fleet, design, credits, composition.getShipyardMaxModules())) {
        fleet.putAIStringValue(113, design.getUID());
        // Wait for ship to finish producing before producing another (see checkExistingBuild)
        return true;
      }
    }
    return false;
  }

    /**
     * Keeps cargo, passenger, manufacturing and extraction ships up to the fleet scale, capped at
     * 10, 8, 4 and 4. With a scale of 3, each type is built until three exist. The checks run in
     * that order, and the first stalled build ends the call.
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
     * Belt stations keep extraction ships up to the fleet scale, at most 24.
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
     * Filament stations keep extraction ships up to the fleet scale, at most 6.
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
     * Interdiction fleets get the full AI support when created, with role 10, and a quarter of it
     * for top-ups sent with role 11.
     */
    private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong budget)
    {
        SolarModel solarModel = fleet.getSolarModel();

        if (solarModel != null)
        {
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
        return checkBattleFleet(fleet, composition, interdictionFleet, militaryInterdiction,
                budget / 4L, 11);
    }

    /**
     * Every task uses the same callback, whatever the fleet or task.
     */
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

    /**
     * Detaches the listener once no fleet of this faction remains in the system.
     */
    @Override
    public void factionFleetLeft(Fleet fleet, SolarModel model)
    {
        if (model.getFactionFleets(faction).size() == 0)
        {
            model.removeSolarModelListener(aiSolarModelListener);
        }
    }

    /**
     * Defers the arrival handling to the task manager and takes the faction lock there, so the AI
     * logic does not run on the caller's thread.
     */
    @Override
    public void factionFleetArrived(final Fleet fleet, final SolarModel solarModel)
    {
        context.getTaskManager().execute(new Runnable()
        {
            @Override
            public void run()
            {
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

    /**
     * Reacts to a fleet's arrival according to its role. Key 111 holds the destination set before
     * the jump and is cleared when the fleet arrives there.
     */
    private void factionFleetArrivedImpl(Fleet fleet, SolarModel model)
    {
        checkForPlayer(model);

        Long aiIntegerValue = fleet.getAIIntegerValue(100);
        String aiStringValue = fleet.getAIStringValue(109);
        String assignedUid = fleet.getAIStringValue(111);

        if (aiIntegerValue != null)
        {
            switch (aiIntegerValue.intValue())
            {
            // Scouts take a random orbit at their destination, and check for hostile fleets
            // wherever they arrive.
            case 7:
            {
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);
                    orbitRandom(fleet);
                }

                model.addSolarModelListener(aiSolarModelListener);
                checkOffence(model);
                break;
            }
            // An assault fleet arriving at its destination orbits if that system is its home under
            // key 109, and starts an assault otherwise. Arriving anywhere else only triggers an
            // offence check.
            case 8:
            {
                model.addSolarModelListener(aiSolarModelListener);

                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

                    // Objects.equals covers a fleet with no home under key 109, which counts as a
                    // different system.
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
            // Transports deliver to the fleet from getTransportTarget through an export
            // rendezvous, or orbit the primary if there is none.
            case 13:
            {
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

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
            // Seed fleets settle only at their destination.
            case 15:
                if (assignedUid != null && assignedUid.equals(model.getUID()))
                {
                    fleet.removeAIStringValue(111);

                    seed(fleet, model);
                }
                break;
            // Role 34 fleets check the faction's defence wherever they arrive.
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
     * Records the field under fleet key 120 and starts building an orbital there, unless the field
     * is missing or already seeded.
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

    /**
     * Settles one object per call. If another faction holds the system, or the player holds it and
     * it is not a recent conquest, the fleet heads back to its home under key 109 instead.
     * Otherwise the system becomes its home, and targets are tried in order: filament field, inner
     * and outer belts, the primary as hub or outpost, rocky planets, satellites, and finally an
     * orbit of the primary.
     */
    private void seed(Fleet fleet, SolarModel model)
    {
        // An aborted seed sends the fleet home only when key 109 names a known system; otherwise
        // it stays where it is.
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
        
        // Overwrites the home, so that evacuations and later returns lead to this system.
        fleet.putAIStringValue(109, model.getUID());
        
        Orbitable primaryOrbitable = model.getPrimaryOrbitable();
        Set<String> seededObjects = getSeededObjects(model);
        String systemName = nameFactory.getSystemName(faction, model);

        // Try filament asteroid belt.
        OrbitalResourceField filamentField = model.getFilamentField();

        // Belts, planets and satellites are considered only when the system has a filament field,
        // as in isSeedCandidate.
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
            // All three cases build the same orbital at the primary and record it under key 120.
            // The test order matches the primary branch of addOrbitalFleetMember.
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
            // Planets already linked to a fleet or already seeded are skipped. Seed and mine
            // candidates both get a base built for MINERALS_INDUSTRIAL.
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
            // Satellites must be seed candidates, unlinked and not yet seeded.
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

    /**
     * A destroyed station of role 1, 2, 16, 22 or 23 creates refugees and checks for an armistice.
     * A destroyed scout marks its destination in storyline set 3 when player fleets are still
     * there. A surviving fleet is reset.
     */
    @Override
    public void factionFleetPostPlayerCombat(SolarModel model, Fleet fleet, Fleet otherFleet, long value)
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
                    checkPlayerArmistice();
                    break;
                case 7:
                {
                    String aiStringValue = fleet.getAIStringValue(111);
                    
                    if (aiStringValue != null)
                    {
                        SolarModel solarModelByUID = context.getGalacticModel().getSolarModelByUID(aiStringValue);
                        
                        if (solarModelByUID != null && solarModelByUID.hasPlayerFleets())
                        {
                            // Adds the scout's destination under key 111, which need not be the
                            // system where the combat took place.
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

    /**
     * Against AI enemies only station losses matter; they create refugees but trigger no armistice
     * check.
     */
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
     * Returns the first role 8 fleet of this faction in the system other than the given one, or
     * null when there is none.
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

    /**
     * Only when the system holds fleets hostile to this faction, attaches an intercept AI to each
     * scout or assault fleet that has none. Fleets already running an AI keep it.
     */
    @Override
    protected final void checkOffence(SolarModel model)
    {
        ReentrantLock lock = getLock();

        lock.lock();

        try
        {
            checkForPlayer(model);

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

        // A fleet without a role switches on 0, which matches no case.
        switch (aiIntegerValue == null ? 0 : aiIntegerValue.intValue())
        {
        case 13:
            interSystemTransportFleets.remove(fleet);
            break;
        }
    }

    /**
     * Sends a live, jump-capable scout to a random orbit.
     */
    @Override
    public void resetScout(Fleet fleet)
    {
        ReentrantLock lock = getLock();

        lock.lock();

        try
        {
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
     * Returns a value from base up to, but not including, twice base; base 1000 with a draw of
     * 0.25 gives 1250. A base of 0 gives 0.
     */
    private static final long getRandomModules(long base, Random random)
    {
        return (long) (base + random.nextDouble() * base);
    }

	/**
	 * Populates a new system for this faction. With a filament field it places a filament station,
	 * bases on suitable rocky planets and satellites, and one station per asteroid belt.
	 * Independently of that, the primary gets a hub, or failing that a major or minor outpost.
	 * Each fleet gets its role under key 100 when it is created.
	 */
	@Override
	public void seed(final Volume volume, final DiasporaContext context, final Faction faction) {

		// The star system to seed
		final SolarModel solarModel = volume.getSolarModel();
		final String systemName = nameFactory.getSystemName(faction, solarModel);
		final Random randomizer = context.getRandomizer();

		// Seed the orbital resource field with a single fleet
		final OrbitalResourceField filamentField = solarModel.getFilamentField();
		// Everything in this block depends on the filament field, including the planets,
		// satellites and belts.
		if (filamentField != null) {

			final String stationName = nameFactory.getStationName(faction, solarModel, "Outpost");
			final Fleet fleet = seedFleetFilament.create(stationName, faction, nameFactory, context);
			solarModel.addSolarObject(fleet);
			
			// Role 12 marks the fleet as a filament station for establishControlImpl,
			// FLEET_DESIRED_VOLUME_ACTION and FleetShipyardTick.
			fleet.putAIIntegerValue(100, 12L);

			final OrbitalConfiguration orbitalConfiguration = filamentField.getOrbitalConfiguration();
			
			// Stations copy their anchor's orbital period, radius and speed, and start with phase
			// and anomaly at zero.
			final int startingPhase = 0;
			final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
			final double initialAnomaly = 0;
			final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
			final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
			
			// Place the fleet in orbit
			final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
				filamentField,
				startingPhase,
				orbitalPeriod,
				initialAnomaly,
				semimajorAxis,
				orbitalSpeed);
			fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

			// Seed some ships into this fleet
			final long extractionMass = 1000L * filamentField.getAIExtraction();
			// Sized from 1000 times the field's extraction value, as in
			// checkFilamentBaseComposition.
			addManufacturingStationFleetMember(context, fleet, getRandomModules(extractionMass, randomizer));
			
			// Seed colonies and mines on suitable rocky planets
			for (RockyPlanet planet : solarModel.getRockyPlanets()) {
				// Seed candidates become role 1 bases with one habitat, a manufacturing
				// installation and seven extractors of falling size. Mine candidates become role
				// 19 bases with no habitat and smaller installations.
				if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {					
					
					final String fleetName = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
					final Fleet planetFleet = seedFleetPlanet.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(planetFleet);
					
					// Role 1 is the base role that checkPlanetaryBaseComposition later tops up.
					planetFleet.putAIIntegerValue(100, 1L);
					
					addBaseHabitatFleetMember(context, planetFleet, getRandomModules(100000000L, randomizer));
					addBaseManufacturingFleetMember(context, planetFleet, getRandomModules(4000L * planet.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(500L, randomizer));					
					
					// Establish the link
					planetFleet.setLinkedPlanet(planet);
					// The link goes both ways; isSeedCandidate and seed(Fleet, SolarModel) skip
					// planets whose linked fleet is set.
					planet.setLinkedFleet(planetFleet);
					
				} else if (InteriorGroupStaticData.isPlanetMineCandidate(planet)) {					
					
					final String fleetName = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
					final Fleet planetFleet = seedFleetPlanet.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(planetFleet);
					
					// Role 19 bases are topped up by checkPlanetaryMineComposition;
					// FleetShipyardTick has no case for them.
					planetFleet.putAIIntegerValue(100, 19L);		
					
					addBaseManufacturingFleetMember(context, planetFleet, getRandomModules(400L * planet.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(100L, randomizer));
					
					// Establish the link
					planetFleet.setLinkedPlanet(planet);
					planet.setLinkedFleet(planetFleet);
					
				}
				
			}
			
			// Seed colonies on suitable satellites
			for (Satellite satellite : solarModel.getSatellites()) {
				if (InteriorGroupStaticData.isSatelliteSeedCandidate(satellite)) {					
					
					// Satellite ordinal 1 gives a and 2 gives b; the letter follows the parent
					// planet's numeral with no space between.
					final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
					final String fleetName = String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal);
					final Fleet satelliteFleet = seedFleetSatellite.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(satelliteFleet);					

					satelliteFleet.putAIIntegerValue(100, 1L);
					
					addBaseHabitatFleetMember(context, satelliteFleet, getRandomModules(10000L, randomizer));
					addBaseManufacturingFleetMember(context, satelliteFleet, getRandomModules(4000L * satellite.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(10L, randomizer));
					
					// Establish the link
					satelliteFleet.setLinkedPlanet(satellite);
					satellite.setLinkedFleet(satelliteFleet);
					
				}
			}			
			
			// Seed a single fleet in each asteroid belt
			final OrbitalResourceField outerAsteroidField = solarModel.getOuterAsteroidField();
			final OrbitalResourceField innerAsteroidField = solarModel.getInnerAsteroidField();
			// Outer and inner belts each get their own role 2 station, sized from 2000 times the
			// field's extraction value.
			if (outerAsteroidField != null) {

				final String beltStationName = nameFactory.getStationName(faction, solarModel, "Outpost");
				final Fleet beltFleet = seedFleetBelt.create(beltStationName, faction, nameFactory, context);
				solarModel.addSolarObject(beltFleet);
				
				beltFleet.putAIIntegerValue(100, 2L);

				final OrbitalConfiguration beltOrbitalConfiguration = outerAsteroidField.getOrbitalConfiguration();
				
				final int beltStartingPhase = 0;
				final long beltOrbitalPeriod = beltOrbitalConfiguration.getOrbitalPeriod();
				final double beltInitialAnomaly = 0;
				final double beltSemimajorAxis = beltOrbitalConfiguration.getOrbitalRadius();
				final double beltOrbitalSpeed = beltOrbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration beltOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					outerAsteroidField,
					beltStartingPhase,
					beltOrbitalPeriod,
					beltInitialAnomaly,
					beltSemimajorAxis,
					beltOrbitalSpeed);
				beltFleet.setOrbitingConfiguration(beltOrbitingConfiguration);

				// Seed some ships into this fleet
				final long beltExtractionMass = 2000L * outerAsteroidField.getAIExtraction();
				addManufacturingStationFleetMember(context, beltFleet, getRandomModules(beltExtractionMass, randomizer));
				
			}
			if (innerAsteroidField != null) {

				final String beltStationName = nameFactory.getStationName(faction, solarModel, "Outpost");
				final Fleet beltFleet = seedFleetBelt.create(beltStationName, faction, nameFactory, context);
				solarModel.addSolarObject(beltFleet);

				beltFleet.putAIIntegerValue(100, 2L);
				
				final OrbitalConfiguration beltOrbitalConfiguration = innerAsteroidField.getOrbitalConfiguration();
				
				final int beltStartingPhase = 0;
				final long beltOrbitalPeriod = beltOrbitalConfiguration.getOrbitalPeriod();
				final double beltInitialAnomaly = 0;
				final double beltSemimajorAxis = beltOrbitalConfiguration.getOrbitalRadius();
				final double beltOrbitalSpeed = beltOrbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration beltOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					innerAsteroidField,
					beltStartingPhase,
					beltOrbitalPeriod,
					beltInitialAnomaly,
					beltSemimajorAxis,
					beltOrbitalSpeed);
				beltFleet.setOrbitingConfiguration(beltOrbitingConfiguration);

				// Seed some ships into this fleet
				final long beltExtractionMass = 2000L * innerAsteroidField.getAIExtraction();
				addManufacturingStationFleetMember(context, beltFleet, getRandomModules(beltExtractionMass, randomizer));
				
			}
			
		}		
		
		// Only one primary station is placed: a hub first, then a major outpost, then a minor
		// outpost.
		final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
		if (primaryOrbitable != null) {
			// The tests run in this order, so a system that is a hub candidate never gets an
			// outpost.
			if (InteriorGroupStaticData.isHubCandidate(solarModel)) {

				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetHub.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				fleet.putAIIntegerValue(100, 16L);

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet
				addHubFleetMember(context, fleet, getRandomModules(100000000L, randomizer));
				
			} else if (InteriorGroupStaticData.isMajorOutpostCandidate(solarModel)) {
			
				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetOutpost.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				// Major outposts get role 22 and 30000000 modules, minor ones role 23 and 3000000.
				// Both are built from the outpost design and named through getHubName.
				fleet.putAIIntegerValue(100, 22L);			

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet				
				addOutpostFleetMember(context, fleet, 30000000L);
				
			} else if (InteriorGroupStaticData.isMinorOutpostCandidate(solarModel)) {
			
				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetOutpost.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				fleet.putAIIntegerValue(100, 23L);				

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet				
				addOutpostFleetMember(context, fleet, 3000000L);
				
			}
		}
	
	}

	/**
	 * Returns the live set, not a copy.
	 */
	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		return shipDesigns;
	}

	@Override
	public SkillModel createSkillModel() {
		return InteriorGroupStaticData.createSkillModel();
	}

	/**
	 * Creates a new hub station component.
	 */
	public LightweightBaseFleetMember addHubFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		// Each add*FleetMember helper follows the same steps: a fresh ship UID with the given
		// starting modules and one template, init with the context, attachment to the fleet, then
		// recover. Callers that top up stations pass 1 and set the desired size afterwards.
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_HUB_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Creates a new outpost component.
	 */
	public LightweightBaseFleetMember addOutpostFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_OUTPOST_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Creates a new manufacturing station component.
	 */
	public LightweightBaseFleetMember addManufacturingStationFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_BELT_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Gives a fleet that has just built an orbital its role, name and designation, establishes
	 * control and adds its first installation. Resource fields give role 12 for filament belts and
	 * 2 otherwise; linked planets and satellites, then an orbited primary, are tried next. Returns
	 * null when nothing matches.
	 */
	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(final DiasporaContext simulationContext, final Fleet fleet) {
		
		final OrbitalResourceField orbitingResourceField = fleet.getOrbitingResourceField();
		// A fleet orbiting a resource field takes this branch and never reaches the planet or
		// primary tests.
		if (orbitingResourceField != null) {
			
			final SolarModel solarModel = orbitingResourceField.getSolarModel();
			switch (orbitingResourceField.getBeltType()) {
				case Filament: {
					
					fleet.setName(nameFactory.getStationName(faction, solarModel, "Outpost"));
					// The role has to be stored before establishControl, which picks the tasks to
					// start from key 100.
					fleet.putAIIntegerValue(100, 12L);
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addManufacturingStationFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(1000L * orbitingResourceField.getAIExtraction(), simulationContext.getRandomizer()));
					return fleetMember;					
				}
				// Any belt type other than Filament gets the belt role 2 and twice the filament
				// size.
				default: {
					
					fleet.setName(nameFactory.getStationName(faction, solarModel, "Outpost"));
					fleet.putAIIntegerValue(100, 2L);
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addManufacturingStationFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(2000L * orbitingResourceField.getAIExtraction(), simulationContext.getRandomizer()));
					return fleetMember;
					
				}				
			}
			
		} else {
			
			final Planet linkedPlanet = fleet.getLinkedPlanet();
			if (linkedPlanet != null) {
				
				final String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
				final SolarModel solarModel = linkedPlanet.getSolarModel();
				final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
				if (linkedPlanet instanceof RockyPlanet) { 
					
					final RockyPlanet planet = (RockyPlanet)linkedPlanet;
					
					// A rocky planet that is the system primary becomes a role 23 minor outpost,
					// whatever the candidate tests below would say.
					if (planet == primaryOrbitable) {
						
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(3000000L);
						return fleetMember;
					}
					
					// A rocky planet that is neither a seed nor a mine candidate falls through to
					// the orbit check below.
					if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {
					
						fleet.putAIIntegerValue(100, 1L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(200000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isPlanetMineCandidate(planet)) {
						
						fleet.putAIIntegerValue(100, 19L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addBaseManufacturingFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(getRandomModules(40L * linkedPlanet.getAISupport(), simulationContext.getRandomizer()));
						return fleetMember;
						
					}
					
				} else if (linkedPlanet instanceof Satellite) { 					
					
					// Every satellite becomes a role 1 base here, with no candidate test.
					final Satellite satellite = (Satellite)linkedPlanet;
					
					fleet.putAIIntegerValue(100, 1L);
					fleet.setDesignation(Designation.General);
					final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal));						
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(200000L);
					return fleetMember;					
					
				}
				
			}
			
			// Hub, major outpost and minor outpost are tried in that order, as in seed(Volume,
			// ...).
			final Orbitable orbiting = fleet.getOrbiting();
			if (orbiting != null) {
				
				final SolarModel solarModel = orbiting.getSolarModel();
				// Only the primary counts; an orbit around any other object returns null.
				if (orbiting == solarModel.getPrimaryOrbitable()) {
					
					if (InteriorGroupStaticData.isHubCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 16L);
						fleet.setName(nameFactory.getHubName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addHubFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(100000000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isMajorOutpostCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 22L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(30000000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isMinorOutpostCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(3000000L);
						return fleetMember;
						
					}
					
				}
				
			}
			
		}
		
		return null;
	
	}

	/**
	 * Works like the planet branch of addOrbitalFleetMember, except that a rocky planet that is
	 * not a seed candidate always becomes a role 19 mine, and a primary planet is not made an
	 * outpost.
	 */
	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext simulationContext, Fleet fleet) {
		
		final Planet linkedPlanet = fleet.getLinkedPlanet();
		if (linkedPlanet != null) {
			
			final String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
			if (linkedPlanet instanceof RockyPlanet) { 
				
				final RockyPlanet planet = (RockyPlanet)linkedPlanet;
				
				if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {
				
					fleet.putAIIntegerValue(100, 1L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(200000L);
					return fleetMember;
					
				} else {
					
					fleet.putAIIntegerValue(100, 19L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseManufacturingFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(40L * linkedPlanet.getAISupport(), simulationContext.getRandomizer()));
					return fleetMember;
					
				}
				
			} else if (linkedPlanet instanceof Satellite) { 					
			
				final Satellite satellite = (Satellite)linkedPlanet;
				
				fleet.putAIIntegerValue(100, 1L);
				fleet.setDesignation(Designation.General);
				final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal));						
				establishControl(fleet);
				
				// Seed some ships into this fleet
				final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
				fleetMember.setDesiredModules(200000L);
				return fleetMember;
				
			}
			
		}
		
		return null;
	
	}

	/**
	 * Creates a new inhabited space station component.
	 */
	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext simulationContext, Fleet fleet, long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_BASE_HABITAT_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

    /**
     * The third argument fills the same constructor slot that the other helpers name
     * initialModules.
     */
    public LightweightBaseFleetMember addBaseExtractionFleetMember(final DiasporaContext diasporaContext,
                                                                   final Fleet fleet, final long designNumber) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(diasporaContext.getUIDManager().obtainShipUID(),
                designNumber, InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
        fleetMember.init(diasporaContext);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

    public LightweightBaseFleetMember addBaseManufacturingFleetMember(final DiasporaContext diasporaContext,
                                                                      final Fleet fleet, final long designNumber) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(diasporaContext.getUIDManager().obtainShipUID(),
                designNumber, InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
        fleetMember.init(diasporaContext);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

    @Override
    public LightweightBaseTemplate getBaseTemplate(final String designName) {
        return InteriorGroupStaticData.getBaseTemplate(designName);
    }

    /**
     * Four each of the first two extraction designs, two cargo and two passenger ships and the
     * first two manufacturing designs, plus the military seed: 14 civilian and 30 military
     * members.
     */
    private FleetDesign createFilamentSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(0)));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(1)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(cargoDesigns.get(0)));
            members.add(new FleetDesignMember(passengerDesigns.get(0)));
        }
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.Extraction, members);
    }

    /**
     * Same composition as the filament design.
     */
    private FleetDesign createBeltSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(0)));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(1)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(cargoDesigns.get(0)));
            members.add(new FleetDesignMember(passengerDesigns.get(0)));
        }
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.Extraction, members);
    }

    /**
     * Hub, planet and satellite designs carry one cargo ship, one passenger ship and the first two
     * manufacturing designs: 4 civilian plus 30 military members.
     */
    private FleetDesign createHubSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    /**
     * Outposts get only one cargo ship and one passenger ship besides the military seed.
     */
    private FleetDesign createOutpostSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    private FleetDesign createPlanetSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    private FleetDesign createSatelliteSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    /**
     * Adds 30 members: four of each pinnace, then two of the lowest-class design in each of the
     * first three guard, tackle and interdiction groups. Given the group orders, that is
     * battleship, cruiser and destroyer capitals for guard and interdiction, but pinnaces,
     * battleships and cruisers for tackle, since the pinnace group leads militaryTackle.
     */
    private void addMilitarySeed(final List<FleetDesignMember> members) {
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military1));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military2));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military3));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(2).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(2).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(2).designs.get(0)));
        }
    }

    /**
     * Fills a mounting list with physical dissociators within the fleet member's hardpoint limits,
     * all under the faction lock.
     */
    @Override
    public MountingList getBaseMountingList(final FleetMember fleetMember) {
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            long volumeLimit = fleetMember.getHardpointVolumeLimit();
            final int countLimit = fleetMember.getHardpointCountLimit();
            final MountingList mountingList = new MountingList();
            switch (fleetMember.getDesignation()) {
            case Manufacturing:
            case Extraction:
                // Manufacturing and extraction members get half the volume limit, and the halving
                // happens before the loop.
                volumeLimit /= 2;
                break;
            default:
                break;
            }
            // Keep adding dissociators of doubling size; a failed attempt restarts at the smallest size,
            // and the fifth failure ends the search.
            int initialValue = 200;
            int remainingCount = 4;
            while (true) {
                if (!tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, initialValue,
                        1, volumeLimit, countLimit)) {
                    --remainingCount;
                    if (remainingCount < 0) {
                        break;
                    }
                    initialValue = 200;
                    continue;
                }
                // Sizes double from 200: 200, 400 and so on up to 51200, after which 102400 is
                // capped to 100000. After a success at 100000 the next try starts again at 200.
                // The loop ends only through failures, so it relies on tryAddMounting failing once
                // the limits are reached.
                if (initialValue >= 100000) {
                    initialValue = 200;
                    continue;
                }
                initialValue = Math.min(100000, initialValue * 2);
            }
            return mountingList;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Fills both hub limit sets through the overloads below, which apply each call to HUB_LIMITS
     * and HUB_LIMITS_REFUGEES; the last four calls target single sets. Merchandise base prices go
     * to merchandisePrices instead, shifted for the two demand picks.
     */
    public void initMarket() {
        setFreightLimits(REFINED_METALS_FERROUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_NONFERROUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_PRECIOUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_RARE, 20, 0, 10000);
        setFreightLimits(REFINED_METALS_SUPERHEAVY, 20, 0, 10000);
        setFreightLimits(REFINED_INDUSTRIAL, 100, 0, 10000);
        setFreightLimits(REFINED_COMPOUNDS_ORGANIC, 100, 0, 10000);
        setFreightLimits(REFINED_COMPOUNDS_INORGANIC, 100, 0, 10000);
        setFreightLimits(REFINED_WATER, 100, 0, 10000);
        setFreightLimits(REFINED_K_FILAMENTS, 100, 0, 10000);
        setFreightLimits(REFINED_Q_FILAMENTS, 20, 0, 10000);
        setFreightLimits(REFINED_E_FILAMENTS, 20, 0, 10000);
        // Xenotech and the live pirate and prisoner entries pass a null store minimum, while the
        // other goods pass 0.
        setFreightLimits(XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
        setFreightLimits(XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
        setFreightLimits(XENOTECH_EPM_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_HULL_PLATING, 50, null, 10000);
        setFreightLimits(XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
        setFreightLimits(XENOTECH_WARP_INDUCTORS, 50, null, 10000);
        setFreightLimits(XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);
        setFreightLimits(MERCHANDISE_BEVERAGE, 32, 0, 10000);
        setFreightLimits(MERCHANDISE_FRUIT, 32, 0, 10000);
        setFreightLimits(MERCHANDISE_SPICES, 28, 0, 10000);
        setFreightLimits(MERCHANDISE_PSYCHOACTIVE, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_GEMSTONES, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_PETS, 16, 0, 10000);
        setFreightLimits(MERCHANDISE_FLOWERS, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_ESSENTIAL_OILS, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_MINERALS_ORNAMENTAL, 28, 0, 10000);
        setFreightLimits(SUPPLIES_FOREIGN_AID, 500, 0, 10000);
        setFreightLimits(LIVE_REFUGEES, 100, 0, 10000);
        setFreightLimits(LIVE_PIRATES, 50, null, 10000);
        setFreightLimits(LIVE_PRISONERS, 50, null, 10000);
        // Refined goods get a forced price and no initial price; xenotech and live goods further
        // down get an initial price and no forced one.
        setMarketPrice(REFINED_METALS_FERROUS, null, 2L);
        setMarketPrice(REFINED_METALS_NONFERROUS, null, 4L);
        setMarketPrice(REFINED_METALS_PRECIOUS, null, 5L);
        setMarketPrice(REFINED_METALS_RARE, null, 12L);
        setMarketPrice(REFINED_METALS_SUPERHEAVY, null, 24L);
        setMarketPrice(REFINED_INDUSTRIAL, null, 2L);
        setMarketPrice(REFINED_COMPOUNDS_ORGANIC, null, 3L);
        setMarketPrice(REFINED_COMPOUNDS_INORGANIC, null, 3L);
        setMarketPrice(REFINED_WATER, null, 1L);
        setMarketPrice(REFINED_K_FILAMENTS, null, 4L);
        setMarketPrice(REFINED_Q_FILAMENTS, null, 16L);
        setMarketPrice(REFINED_E_FILAMENTS, null, 12L);
        setMarketPrice(SUPPLIES_FOREIGN_AID, 0L, null);
        setBaseMerchandiseMarketPrice(MERCHANDISE_BEVERAGE, 22);
        setBaseMerchandiseMarketPrice(MERCHANDISE_FRUIT, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_SPICES, 13);
        setBaseMerchandiseMarketPrice(MERCHANDISE_PSYCHOACTIVE, 15);
        setBaseMerchandiseMarketPrice(MERCHANDISE_GEMSTONES, 74);
        setBaseMerchandiseMarketPrice(MERCHANDISE_PETS, 26);
        setBaseMerchandiseMarketPrice(MERCHANDISE_FLOWERS, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_ESSENTIAL_OILS, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_MINERALS_ORNAMENTAL, 54);
        setMarketPrice(XENOTECH_COMMAND_SYSTEMS, 13L, null);
        setMarketPrice(XENOTECH_DEFLECTOR_FIELD_GENERATORS, 6L, null);
        setMarketPrice(XENOTECH_DEFLECTOR_FIELD_STABILISERS, 7L, null);
        setMarketPrice(XENOTECH_EPM_SYSTEMS, 8L, null);
        setMarketPrice(XENOTECH_HULL_PLATING, 6L, null);
        setMarketPrice(XENOTECH_JUMP_ACTUATORS, 4L, null);
        setMarketPrice(XENOTECH_WARP_INDUCTORS, 3L, null);
        setMarketPrice(XENOTECH_WEAPON_SYSTEMS, 10L, null);
        setMarketPrice(XENOTECH_DREDGE_COMPONENTS, 10L, null);
        setMarketPrice(LIVE_PIRATES, 8L, null);
        setMarketPrice(LIVE_PRISONERS, 4L, null);
        // This pair is the only difference between the two hub sets: HUB_LIMITS starts refugees at
        // a price of 12, while HUB_LIMITS_REFUGEES forces their price to 0.
        setMarketPrice(HUB_LIMITS, LIVE_REFUGEES, 12L, null);
        setMarketPrice(HUB_LIMITS_REFUGEES, LIVE_REFUGEES, null, 0L);
        // Non-hub stations trade only foreign aid.
        setFreightLimits(OTHER_LIMITS, SUPPLIES_FOREIGN_AID, 500, 0, 10000);
        setMarketPrice(OTHER_LIMITS, SUPPLIES_FOREIGN_AID, 0L, null);
    }

    /**
     * Applies one freight limit to both hub sets, so the two stay identical.
     */
    protected final void setFreightLimits(final FreightType freightType, final int limit,
                                          final Integer storeMin, final Integer storeMax) {
        setFreightLimits(HUB_LIMITS, freightType, limit, storeMin, storeMax);
        setFreightLimits(HUB_LIMITS_REFUGEES, freightType, limit, storeMin, storeMax);
    }

    protected final void setMarketPrice(final FreightType freightType,
                                        final Long initialMarketPrice, final Long forcedMarketPrice) {
        setMarketPrice(HUB_LIMITS, freightType, initialMarketPrice, forcedMarketPrice);
        setMarketPrice(HUB_LIMITS_REFUGEES, freightType, initialMarketPrice, forcedMarketPrice);
    }

    /**
     * With a base of 22, the increased-demand pick starts at 23 and the decreased-demand pick at
     * 21.
     */
    private void setBaseMerchandiseMarketPrice(final FreightType freightType, final long baseValue) {
        if (freightType == increasedDemandMerchandise) {
            merchandisePrices.initBasePrice(freightType, baseValue + 1);
        } else if (freightType == decreasedDemandMerchandise) {
            merchandisePrices.initBasePrice(freightType, baseValue - 1);
        } else {
            merchandisePrices.initBasePrice(freightType, baseValue);
        }
    }

    @Override
    public RouteConstraint getRouteConstraint(final Fleet fleet) {
        return passiveRouteConstraint;
    }

    @Override
    public MunitionModel getMunitionModel() {
        return munitionModel;
    }

    /**
     * Ordinal text for a number from 1 to 999.
     */
    public String getRandomFleetNumber(final Random random) {
        return NameUtil.getOrdinal(getRandomFleetReportingNumber(random));
    }

    public int getRandomFleetReportingNumber(final Random random) {
        return 1 + random.nextInt(999);
    }

    /**
     * The ordinal, the system name and the word Fleet, separated by spaces.
     */
    public String getRandomMilitaryFleetName(final SolarModel solarModel, final Random random) {
        return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, solarModel) + " Fleet";
    }

    /**
     * Two random capital letters and a three-digit, zero-padded number: letters Q and B with 7
     * give QB007.
     */
    public String getRandomGeneralFleetName(final Random random) {
        return String.format("%c%c%03d", getRandomFleetRouteIdentifier(random),
                getRandomFleetRouteIdentifier(random), getRandomFleetReportingNumber(random));
    }

    // A random upper-case letter A-Z.
    public char getRandomFleetRouteIdentifier(final Random random) {
        // 65 plus 0 to 25 covers the character codes of A to Z.
        return (char) (byte) (65 + random.nextInt(26));
    }

	/**
	 * Moves a live, jump-capable fleet away. It goes to its pending destination under key 111 if
	 * that is elsewhere; otherwise to a random adjacent system, skipping those in storyline set 3
	 * while hostile towards the player; and failing that, home via key 109.
	 */
	@Override
	public void evacuateFleet(final Fleet fleet) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			if (fleet.isDestroyed()) {
				// Fleet has already been destroyed
				return;
			}
			if (!fleet.isJumpCapable()) {
				return;
			}

			String evacUID = fleet.getAIStringValue(111);
			if (evacUID != null) {
				// If an evacuation destination is set and the fleet is not already there, jump to it
				SolarModel evacModel = context.getGalacticModel().getSolarModelByUID(evacUID);
				if (evacModel != null && fleet.getSolarModel() != evacModel) {
					fleet.sacrificeForJump();
					fleet.generalJump(evacModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}

			// Otherwise, pick a system to send our fleet to
			final List<SolarModel> possibleNeighbours = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> besieged = context.getStoryline().getAIStringSetValues(3);
			for (Iterator<SolarModel> itr = possibleNeighbours.iterator(); itr.hasNext();) {
				SolarModel model = itr.next();
				if (faction.isHostileTowardsPlayer() && besieged.contains(model.getUID())) {
					// Skip listed systems while hostile towards the player
					itr.remove();
				}
			}
			if (possibleNeighbours.size() > 0) {
				final SolarModel system = possibleNeighbours.get(context.getRandomizer().nextInt(possibleNeighbours.size()));
				// Key 107 keeps the system being left and key 111 the destination; FleetScoutTick
				// uses the same keys to avoid doubling back.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, system.getUID());
				fleet.sacrificeForJump();
				// This is a transfuse jump and takes no route constraint, unlike the generalJump
				// calls in this class.
				fleet.transfuseJump(system, DEFAULT_TASK_CALLBACK);
			} else {
				// No adjacent systems, jump to home system if possible
				SolarModel homeSystem = getHomeSystem(fleet);
				if (homeSystem != null) {
					if (fleet.getSolarModel() != homeSystem) {
						fleet.putAIStringValue(111, homeSystem.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(homeSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	/**
	 * Returns null when key 109 is unset or names an unknown system.
	 */
	private SolarModel getHomeSystem(Fleet fleet) {
		String homeSystemUID = fleet.getAIStringValue(109);
		if (homeSystemUID != null) {
			SolarModel model = context.getGalacticModel().getSolarModelByUID(homeSystemUID);
			if (model != null) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Only hubs and outposts, roles 16, 22 and 23, count as sovereign fleets; planet and belt
	 * stations do not.
	 */
	@Override
	public Fleet getPrimarySovereignFleet(SolarModel model) {
		for (Fleet fleet : model.getFactionFleets(faction)) {
			Long fleetTypeLong = fleet.getAIIntegerValue(100);
			if (fleetTypeLong != null) {
				switch (fleetTypeLong.intValue()) {
				case 16:
				case 22:
				case 23:
					return fleet;
				default:
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the systems holding this faction's fleets under the lock, then runs offence, guard,
	 * tackle and interdiction checks for each one in a separate task.
	 */
	@Override
	protected void beginHostilities(Faction enemyFaction) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			// The HashSet keeps each system once, even when several fleets share it.
			Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet : faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) {
					systems.add(fleet.getSolarModel());
				}
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel model : systems) {
						// Issue strike orders to a fleet at any system with assets under our control
						checkOffence(model);
						checkSystemGuard(model);
						checkSystemTackle(model);
						checkSystemInterdiction(model);
					}
				}
			});
		} finally {
			factionLock.unlock();
		}
	}

	/**
	 * Resumes from fleet key 112 when present and otherwise stores a fresh time, the same pattern
	 * as scheduleShipyard.
	 */
	private void scheduleSeed(Fleet fleet) {
		long nextRunMillans;
		Long nextRunMillansLong = fleet.getAIIntegerValue(112);
		if (nextRunMillansLong == null) {
			nextRunMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, nextRunMillans);
		} else {
			nextRunMillans = nextRunMillansLong;
		}
		context.getTaskManager().scheduleAbsolute(new InteriorClassicFactionController.FleetSeedTick(fleet), nextRunMillans);
	}

	@Override
	public boolean isFactionViable() {
		// Faction is considered viable if is has at least one system
		return faction.getNumberOccupiedSystems() > 0;
	}

	/**
	 * An unallied faction makes peace with each hostile major Outcast or Interior faction that is
	 * also unallied, when neither government feels antipathy towards the other. The faction
	 * parameter hides the field of the same name.
	 */
	@Override
	public void governmentUpdated(Faction faction, Government government) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			if (faction.getAlliance() == null) {
				// Interior factions that aren't in an alliance can make peace with other major factions that are in conflict
				for (Faction otherFaction : faction.getHostileMajorFactions()) {
					if (otherFaction.getAlliance() == null) {
						switch (otherFaction.getGroup()) {
							case Outcast:
							case Interior:
								// Antipathy is tested in both directions, so either side's dislike
								// blocks the peace.
								if (!isAntipathy(government, otherFaction.getGovernment())
									&& !isAntipathy(otherFaction.getGovernment(), government)) {

									effectNPCPeace(faction, otherFaction);
								}
								break;
							default:
								break;
						}
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	/**
	 * Runs before assaults are organised. It may declare war on a roamer recorded by dispatchSeed,
	 * counts down the peace period under key 133, picks the weakest eligible neighbour by allied
	 * threat minus allied hostile threat, and rolls a war chance. A faction that is no longer
	 * viable and not hostile to the player schedules the handover of its fleets.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void preAssault() {
		super.preAssault();

		// Occasionally declare war on the faction recorded under this key
		String formerEnemyUID = this.faction.removeAIStringValue(145);
		// Key 145 is read and removed on every call, so a recorded roamer gets a single
		// one-in-twenty chance.
		if (formerEnemyUID != null && context.getRandomizer().nextInt(20) == 0) {
			Faction formerEnemy = context.getFactionManager().getFactionByUID(formerEnemyUID);
			if (formerEnemy != null) {
				declareWar(formerEnemy);
			}
		}

		// Decide whether we should declare war against one of our neighbours
		int conflictStage = getConflictStage();
		if (faction.getHostileMajorFactions().size() == 0 &&  conflictStage >= 3) {
			// The countdown runs only while at peace with every major faction and at conflict
			// stage 3 or more. A stored 1 becomes 0 and this call still waits, because the test
			// reads the value from before the decrement.
			long peaceDuration = this.faction.getAIIntegerValue(133, 0l);
			this.faction.putAIIntegerValue(133, Math.max(0l, peaceDuration - 1));

			if (peaceDuration <= 0l) {
				final List<FactionNeighbour> neighbours;
				// Stage 5 and above widens the targets to Interior, Outcast and Human hub
				// neighbours; below that, only Outcasts are targeted.
				if (conflictStage >= 5) {
					// Preferred targets
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Human);
				} else {
					// Preferred target: Outcast
					neighbours = getHubNeighbours(Group.Outcast);
				}

				// No war is considered while the faction's allied threat is zero.
				double threat = faction.getAlliedThreat();
				if (threat > 0.0d) {
					double lowestStrengthRatio = 0.0;
					Faction selectedFaction = null;
					for (FactionNeighbour neighbour : neighbours) {
						Faction neighbourFaction = neighbour.getFaction();

						// The player is judged by settings and opinion, other factions by
						// government antipathy.
						if (neighbourFaction.isPlayerFaction()) {
							if (!faction.isAlliedWith(neighbourFaction)
								&& context.getSettingsManager().getInteriorHostility() >= 4
								&& faction.getGovernment().isAggressive()) {

								double myThreat = faction.getThreat();
								if (myThreat > 0.0d) {
									// Rivalry is -40 times the player's threat divided by this
									// faction's threat: 30 against 60 gives -20.
									double neighbourOpinionModifier = neighbourFaction.getThreat() / myThreat;
									// Increase rivalry towards player if we have less military power
									faction.getRelationTo(neighbourFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, (int)(neighbourOpinionModifier * -40.0d));
								}
								// The player becomes a target only once the overall opinion is -50
								// or lower.
								if (faction.getRelationTo(neighbourFaction).getOpinion() <= -50) {
									double strengthRatio = neighbourFaction.getAlliedThreat() - neighbourFaction.getAlliedHostileThreat();
									if (selectedFaction == null || strengthRatio < lowestStrengthRatio) {
										selectedFaction = neighbourFaction;
										lowestStrengthRatio = strengthRatio;
									}
								}
							} else {
								// Reset rivalry
								faction.getRelationTo(neighbourFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);
							}
						} else if (!faction.isAlliedWith(neighbourFaction)) {
							if (isAntipathy(faction.getGovernment(), neighbourFaction.getGovernment())) {
								double strengthRatio = neighbourFaction.getAlliedThreat() - neighbourFaction.getAlliedHostileThreat();
								if (selectedFaction == null || strengthRatio < lowestStrengthRatio) {
									selectedFaction = neighbourFaction;
									lowestStrengthRatio = strengthRatio;
								}
							}
						}
					}
					if (selectedFaction != null) {
						// The war chance is min(0.10, (threat / ratio - 1.5) × 0.01), or 0.10 when
						// the ratio is zero or below, less 0.005 per point of war fatigue under
						// key 146. A threat of 400 against a ratio of 100 gives 0.025, and a
						// fatigue of 2 leaves 0.015.
						long warFatigue = this.faction.getAIIntegerValue(146, 0l);
						double declareWarProbability = Math.min(
								0.10d,
								lowestStrengthRatio <= 0.0d
								? 0.10d
								: (threat / lowestStrengthRatio - 1.50d) * 0.01d)
							- warFatigue * 0.005d;

						// A chance of zero or below, for example from high war fatigue, never
						// declares war.
						if (declareWarProbability > 0.0d && context.getRandomizer().nextDouble() <= declareWarProbability) {
							this.declareWar(selectedFaction);
							// After a declaration the peace countdown restarts at 4 to 10 calls.
							this.faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(4) + context.getRandomizer().nextInt(4));
						}
					}
				}
			}
		}

		// Each fleet is offered to the player after a random delay of up to 0x1000000 × 0x40 =
		// 1073741824 millans. The handover happens only if the player opinion is still positive
		// then and the fleet has survived in a system.
		if (!isFactionViable() && !faction.isHostileTowardsPlayer()) {
			for (final Fleet fleet : faction.getFleets()) {
				context.getTaskManager().scheduleRelative(new Runnable() {
					@Override
					public void run() {
						SolarModel solarModel = fleet.getSolarModel();
						if (!fleet.isDestroyed() && solarModel != null) {
							Faction playerFaction = context.getFactionManager().getPlayerFaction();
							if (faction.getRelationTo(context.getFactionManager().getPlayerFaction()).getOpinion() > 0) {
								giveFleetToPlayer(
										fleet,
										solarModel,
										playerFaction,

										fleet.getName(),

										"Mayday Mayday Mayday! This is " + fleet.getName() + ". "
											+ "Our position is " + solarModel.getName() + ".\n"
											+ "\n"
											+ "Our government has collapsed; we are low on supplies "
											+ "and require immediate assistance\n\n");
							}
						}
					}

					@Override
					public String toString() {
						return fleet + " handover";
					}
				}, (long)(context.getRandomizer().nextDouble() * 0x1000000l * 0x40l));
			}
		}
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 1000;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return 1000;
	}

	/**
	 * Military jumps run asynchronously and still use the passive route constraint.
	 */
	@Override
	protected void militaryJump(Fleet fleet, SolarModel destination) {
		// Interior factions use the passive route constraint for military jumps
		fleet.asyncGeneralJump(destination, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet proposedFleet, SolarModel destination) {
		return getRandomFleetNumber(context.getRandomizer()) + " "
				+ nameFactory.getSystemName(faction, destination) + " Wing";
	}

	@Override
	protected String getDefenceFleetName(Fleet proposedFleet, SolarModel destination) {
		return getRandomFleetNumber(context.getRandomizer()) + " "
				+ nameFactory.getSystemName(faction, destination) + " Squadron";
	}

	/**
	 * After the base reset, a system that was attacked, is not held by this faction and is still a
	 * seed candidate gets a seed fleet from the first neighbouring system this faction holds. That
	 * fleet is either an idle one or one split from that neighbour's stations.
	 */
	@Override
	public void resetAssault(Fleet fleet) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			if (fleet != null) {
				SolarModel systemAttacked = fleet.getSolarModel();

				super.resetAssault(fleet);

				// The idle seed fleet is looked up once, nearest the attacked system, before the
				// neighbours are scanned.
				Fleet idleSeedFleet = getNearestIdleSeedFleet(systemAttacked);
				if (systemAttacked != null
						&& systemAttacked.getPrimarySovereign() != faction
						&& isSeedCandidate(systemAttacked)) {

					Set<SystemNeighbour> neighbours = getNeighbouringSystems(systemAttacked);
					for (SystemNeighbour neighbour : neighbours) {
						if (neighbour.neighbour.getPrimarySovereign() == faction) {
							if (idleSeedFleet == null) {
								idleSeedFleet = createSeedFleet(neighbour.neighbour);
							}
							if (idleSeedFleet != null) {
								idleSeedFleet.putAIStringValue(109, idleSeedFleet.getSolarModel().getUID());
								idleSeedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
								idleSeedFleet.sacrificeForJump();
								idleSeedFleet.generalJump(systemAttacked, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
								break;
							}
						}
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	/**
	 * Tries each station fleet in the system in turn and returns the first seed fleet one of them
	 * can supply.
	 */
	protected Fleet createSeedFleet(SolarModel model) {
		for (Fleet fleet : model.getFactionFleets(faction)) {
			Long fleetTypeLong = fleet.getAIIntegerValue(100);
			if (fleetTypeLong != null) {
				switch (fleetTypeLong.intValue()) {
				case 1:
				case 2:
				case 12:
				case 16:
				case 19:
				case 22:
				case 23:
					fleet.getFleetComposition(seedFleetComposition);
					Fleet seedFleet = createSeedFleet(fleet, seedFleetComposition);
					if (seedFleet != null) {
						return seedFleet;
					}
					break;
				default:
					break;
				}
			}
		}
		return null;
	}

	/**
	 * One defence fleet plus one per five hubs: 12 hubs give 3.
	 */
	@Override
	protected int getDesiredNumberDefenceFleets() {
		return 1 + hubFleets.size() / 5;
	}

	/**
	 * Blocks systems held by another non-player faction, player systems other than recent
	 * conquests, and systems with a desired threat while the faction is player-hostile. Until the
	 * neutral zone dissolves, it also blocks systems at 0.85 or more of the distance from the
	 * centre.
	 */
	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		return  !isNonPlayerOccupied(model)
				&& (!model.isPlayerOccupied() || model.isRecentConquest(faction))
				&& (!faction.isPlayerHostile() || getDesiredThreat(model) == 0.0d)
				&& (isNeutralZoneDissolved() || model.getProportionalDistanceFromCentre() < 0.85d);
	}

	@Override
	public boolean canProposeLegislation() {
		return true;
	}

	@Override
	public FactionMarketQuote getQuote(FreightType freightType) {
		return merchandisePrices.getQuote(freightType);
	}

	/**
	 * Build and progression rate changes need no action here.
	 */
	@Override
	public void playerBuildRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	public void aiBuildRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	public void storylineProgressionRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	protected String getNewFactionName(Government government) {
		return InteriorGroupStaticData.getNewFactionName(new Random(faction.getSeed()), government);
	}

	@Override
	public void flagsChanged(SettingsManager settingsManager, int oldFlags, int newFlags) {
	}

	/**
	 * A change of interior hostility re-evaluates the animosity towards the player at once.
	 */
	@Override
	public void interiorHostilityChanged(SettingsManager settingsManager, int oldLevel, int newLevel) {
		updatePlayerAnimosity();
	}

	@Override
	public void outcastHostilityChanged(SettingsManager settingsManager, int oldLevel, int newLevel) {
	}

	/**
	 * An interior hostility of 4 or more, an aggressive government and no alliance give -10
	 * animosity towards the player; otherwise the modifier is reset to 0.
	 */
	protected void updatePlayerAnimosity() {
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		if (context.getSettingsManager().getInteriorHostility() >= 4
				&& faction.getGovernment().isAggressive()
				&& !faction.isAlliedWith(playerFaction)) {
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
		} else {
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
		}
	}

	/**
	 * Removes Federation from the governments offered by the base class.
	 */
	@Override
	protected EnumSet<Government> getCompatibleGovernments() {
		EnumSet<Government> governments = super.getCompatibleGovernments();
		governments.remove(Government.Federation);
		return governments;
	}

	/**
	 * Adjusts treaty-based opinion modifiers towards the player, then always reschedules and
	 * stores the time under key 117.
	 */
	private final class FactionTreatyOpinionTick implements Runnable {
		public FactionTreatyOpinionTick() {
		}

		@Override
		public void run() {
			try {
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(playerFaction);

				// Increase treaty opinion bonuses over time
				if (relation.isActiveTreaty(TreatyType.CulturalExchange)) {
					double population = faction.getPopulation();
					// The cultural score under key 144 is read and reset to zero on each run.
					long _culturalScore = faction.getAndSetAIIntegerValue(144, 0l);
					if (population > 0l && _culturalScore > 0l) {
						double culturalScore = _culturalScore;
						int highestOpinion = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// The expected score grows by half for each point of influence; a
						// population of 1000 at influence 8 expects 1000. A score above 2000
						// raises influence with even odds, up to 20; a score below 1000 lets it
						// decay with even odds.
						double normalCulturalLevel = population * Math.pow(1.5, highestOpinion - 8);

						if (culturalScore > normalCulturalLevel * 2) {
							// Increase cultural influence at a moderate rate
							if (highestOpinion < 20 && context.getRandomizer().nextDouble() < 0.5) {
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, highestOpinion + 1);
							}
						} else if (culturalScore < normalCulturalLevel) {
							if (context.getRandomizer().nextDouble() < 0.5) {
								// Decay cultural influence already present
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					} else {
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				} else {
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}

				// Increase non-aggression opinion bonuses over time
				Treaty nonAggressionTreaty = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if (nonAggressionTreaty != null) {
					// One point per 16 × 0x100000000 millans since the pact began, capped at 10.
					int opinionBonus = (int)Math.min(
							10L,
							(context.getClock().getTimeInMillans() - nonAggressionTreaty.getCreationTimeMillans()) / 0x100000000l / 16l);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, opinionBonus);
				}

				// Increase alliance opinion bonuses over time
				if (faction.isAlliedWith(playerFaction)) {
					long lastAllianceRevision = Math.max(
							faction.getAIIntegerValue(138, 0l),
							faction.getAIIntegerValue(138, 0l));
					// One point per 8 × 0x100000000 millans since the time under key 138, capped
					// at 20; with no stored time the default of 0 is used.
					int opinionBonus = (int)Math.min(20L, (context.getClock().getTimeInMillans() - lastAllianceRevision) / 0x100000000l / 8l);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, opinionBonus);
				}
			} finally {
				// The finally block reschedules even if an opinion update throws.
				long nextRunMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, nextRunMillans);
				context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
			}
		}
	}

	/**
	 * Checks pending legislation and reschedules at the earliest remaining deadline, or after the
	 * default interval when none remain.
	 */
	private final class CheckPendingLegislationTick implements Runnable {
		public CheckPendingLegislationTick() {
		}

		@Override
		public void run() {
			// The time is read before the check, so the fallback interval counts from the start of
			// this run.
			long currentTimeMillans = context.getClock().getTimeInMillans();
			try {
				checkPendingLegislation(currentTimeMillans);
			} finally {
				if (faction.getPendingLegislationCount() > 0) {
					// Run again at the earliest pending deadline
					long nextRunMillans = -1l;
					for (PendingLegislation legislation : faction.getPendingLegislation()) {
						if (nextRunMillans < 0l || legislation.getDeadlineMillans() < nextRunMillans) {
							nextRunMillans = legislation.getDeadlineMillans();
						}
					}
					context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
				} else {
					context.getTaskManager().scheduleAbsolute(this, currentTimeMillans + getPendingLegislationTickTimeMillans());
				}
			}
		}
	}

	/**
	 * Runs dispatchSeed for one fleet until the fleet is destroyed or its control serial changes;
	 * a stale tick is not rescheduled.
	 */
	private final class FleetSeedTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			if (!fleet.isDestroyed() && fleet.getControlSN() == controlSN) {
				try {
					dispatchSeed(fleet);
				} finally {
					// Stores the next time under key 112, so scheduleSeed resumes it after a
					// restore.
					long nextRunMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
					fleet.putAIIntegerValue(112, nextRunMillans);
					context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
				}
			}
		}
	}

    /** Pick fleets at random and move cargo and habitat members between them. */
    private final class FactionTrafficTick implements Runnable
    {
        public FactionTrafficTick()
        {
        }

        /**
         * Moves one or two mobile cargo or habitat members with nonzero acceleration from a random
         * station in the watched system to another station, as a role 28 fleet that joins the
         * destination. The tick always reschedules, even when no system is watched.
         */
        @Override
        public void run()
        {
            try
            {
                final SolarModel model = watchedSystem;
                if (model == null)
                {
                    return;
                }

                final List<Fleet> fleetList = new LinkedList<>();
                final ReentrantLock lock = getLock();
                lock.lock();
                try
                {
                    for (final Fleet fleet : model.getFactionFleets(faction))
                    {
                        final Long classicAIType = fleet.getAIIntegerValue(100);
                        if (classicAIType != null)
                        {
                            switch (classicAIType.intValue())
                            {
                                case 1:
                                case 2:
                                case 12:
                                case 16:
                                case 19:
                                case 22:
                                case 23:
                                    fleetList.add(fleet);
                                    break;
                            }
                        }
                    }
                }
                finally
                {
                    lock.unlock();
                }

                // Moving ships needs at least two stations in the system.
                if (fleetList.size() > 1)
                {
                    // The source is removed from the list before the destination is drawn, so the
                    // two always differ.
                    final Fleet sourceFleet = fleetList.remove(context.getRandomizer().nextInt(fleetList.size()));
                    final Fleet destinationFleet = fleetList.get(context.getRandomizer().nextInt(fleetList.size()));
                    final LinkedList<FleetMember> cargoList = new LinkedList<>();
                    for (final FleetMember member : sourceFleet.getConstituents())
                    {
                        if (member.isMobile() && member.getAcceleration() > 0.0)
                        {
                            switch (member.getDesignation())
                            {
                                case Cargo:
                                case Habitat:
                                    cargoList.add(member);
                                    break;
                            }
                        }
                    }

                    Collections.shuffle(cargoList);
                    final List<FleetMember> transferList = new LinkedList<>();
                    // One or two members move, or fewer when the source has fewer candidates.
                    final int transferCount = Math.min(cargoList.size(), 1 + context.getRandomizer().nextInt(2));
                    for (int i = 0; i < transferCount; i++)
                    {
                        transferList.add(cargoList.removeFirst());
                    }

                    if (transferList.size() > 0)
                    {
                        final FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                                getRandomGeneralFleetName(context.getRandomizer()));
                        final Fleet newFleet = new Fleet(fleetDescriptor);
                        newFleet.init(context);
                        for (final FleetMember member : transferList)
                        {
                            member.getDockModel().removeAll();
                            member.setFleet(newFleet);
                        }
                        // Role 28 has no case in establishControlImpl or factionFleetArrivedImpl;
                        // the rendezvous with JoinRendezvousAction is all that drives this fleet.
                        newFleet.putAIIntegerValue(100, 28L);
                        newFleet.spawnFrom(sourceFleet);
                        newFleet.setDesignation(Designation.General);
                        newFleet.rendezvous(destinationFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
                    }
                }
            }
            finally
            {
                final long tickTimeMillans = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
                context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
            }
        }
    }

	/** Scout individual fleets around the neighbourhood. */
	private final class FleetScoutTick implements Runnable
	{
	    private final Fleet fleet;
	    private final int controlSN;

	    public FleetScoutTick(final Fleet fleet)
	    {
	        this.fleet = fleet;
	        this.controlSN = fleet.getControlSN();
	    }

	    /**
	     * Each run either waits while the scout travels, heads home once the return deadline under
	     * key 108 has passed, takes a random orbit with a 30 in 100 chance, or jumps to a filtered
	     * adjacent system. A stale or destroyed scout returns before the try block, so it is not
	     * rescheduled.
	     */
	    @Override
        public void run()
	    {
	        if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
	        {
	            return;
	        }

	        try
	        {
	            final String pendingSystemUID = fleet.getAIStringValue(111);
	            // A scout still travelling to the destination under key 111 skips this round but
	            // is rescheduled.
	            if (pendingSystemUID != null && fleet.hasActiveTravelTask())
	            {
	                return;
	            }

	            final Long disengageTimeMillans = fleet.getAIIntegerValue(108);
	            if (disengageTimeMillans != null && context.getClock().getTimeInMillans() > disengageTimeMillans)
	            {
	                fleet.removeAIIntegerValue(108);
	                final String homeSystemUID = fleet.getAIStringValue(109);
	                if (homeSystemUID != null)
	                {
	                    final SolarModel homeModel = context.getGalacticModel().getSolarModelByUID(homeSystemUID);
	                    if (homeModel != null)
	                    {
	                        // Already home: the deadline has been cleared and the scout waits for
	                        // the next round.
	                        if (fleet.getSolarModel() == homeModel)
	                        {
	                            return;
	                        }

                            fleet.putAIStringValue(111, homeModel.getUID());
                            fleet.sacrificeForJump();
	                        fleet.generalJump(homeModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	                        return;
	                    }
	                }
	            }

	            if (context.getRandomizer().nextInt(100) < 30)
	            {
	                orbitRandom(fleet);
	            }
	            else
	            {
	                // Adjacent systems are filtered in three ways before the draw: outside the
	                // neutral zone, in storyline set 3 while hostile, or held by a hostile
	                // non-player faction.
	                final ArrayList<SolarModel> modelList = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
	                final Set<String> guardedUIDSet = context.getStoryline().getAIStringSetValues(3);
	                for (final Iterator<SolarModel> it = modelList.iterator(); it.hasNext(); )
	                {
	                    final SolarModel model = it.next();

	                    // Skip models outside the neutral zone while it has not yet dissolved.
	                    if (!isNeutralZoneDissolved() && model.getProportionalDistanceFromCentre() >= 1.0)
	                    {
	                        it.remove();
	                        continue;
	                    }

	                    // Skip models in the storyline's UID set if we are hostile to player.
	                    if (faction.isHostileTowardsPlayer() && guardedUIDSet.contains(model.getUID()))
	                    {
	                        it.remove();
	                        continue;
	                    }

	                    // Skip hostile factions.
	                    for (Faction model_faction : model.getOccupyingFactions())
	                    {
	                        if (model_faction != faction && !model_faction.isPlayerFaction() && model_faction.isHostileTowards(faction))
	                        {
	                            it.remove();
	                            break;
	                        }
	                    }
	                }

	                final String lastSystemUID = fleet.getAIStringValue(107);
                    // The system just left, under key 107, is dropped only when another choice
                    // remains, so a scout with a single exit can still go back.
                    if (lastSystemUID != null && modelList.size() > 1)
	                {
	                    final SolarModel lastModel = context.getGalacticModel().getSolarModelByUID(lastSystemUID);
	                    if (lastModel != null)
	                    {
	                        modelList.remove(lastModel);
	                    }
	                }

	                if (modelList.size() > 0)
	                {
	                    final SolarModel destModel = modelList.get(context.getRandomizer().nextInt(modelList.size()));
	                    fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
                        fleet.putAIStringValue(111, destModel.getUID());
	                    fleet.sacrificeForJump();
	                    fleet.generalJump(destModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);

	                    // The deadline is set only on the first outbound jump, so a scout's time
	                    // away counts from that jump.
	                    if (disengageTimeMillans == null)
	                    {
	                        fleet.putAIIntegerValue(108, context.getClock()
	                                .getTimeInMillans() + 8589934592L);
	                    }
	                }
	                else
	                {
	                    orbitRandom(fleet);
	                }
	            }
	        }
	        finally
	        {
	            // Stores the next time under key 105 for establishControlImpl.
	            final long tickTimeMillans = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
	            fleet.putAIIntegerValue(105, tickTimeMillans);
	            context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
	        }
	    }
	}

	/** Assign manufacturing tasks to the fleet's shipyards. */
	private final class FleetShipyardTick implements Runnable
	{
	    private final Fleet fleet;
	    private final int controlSN;

	    public FleetShipyardTick(final Fleet fleet)
	    {
	        this.fleet = fleet;
	        this.controlSN = fleet.getControlSN();
	    }

	    /**
	     * Adds build points to the station, then runs the role's chain of checks until one starts
	     * a build or waits on one. A destroyed, stale or system-less fleet returns without
	     * rescheduling.
	     */
	    @Override
        public void run()
	    {
            final long startTimeMillis = System.currentTimeMillis();

	        final ReentrantLock lock = getLock();
	        lock.lock();
	        try
	        {
	            if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
	            {
	                return;
	            }

	            final SolarModel solarModel = fleet.getSolarModel();
	            if (solarModel == null)
	            {
	                return;
	            }

	            // Refreshed once per tick; every check method below reads this snapshot.
	            fleet.getFleetComposition(shipyardFleetComposition);
	            if (shipyardFleetComposition.getTotalShipyardCapacity() > 0L)
	            {
	                // Building needs some shipyard capacity and more than 10000 of free store
	                // capacity.
	                if (fleet.getFreightStore().getAvailableCapacity() > 10000L)
	                {
                        final Long buildTicksValue = fleet.getAIIntegerValue(103);
                        // A missing or negative stored value starts from zero.
                        long bp = (buildTicksValue == null ? 0L : buildTicksValue.longValue());
	                    if (bp < 0L)
	                    {
	                        bp = 0L;
	                    }
	                    // Build points under key 103 grow by 1 plus the current points times the
	                    // AI build rate, are capped at a thirtieth of shipyard capacity, and may
	                    // be topped up from the faction pool under key 150. Example: 100 points at
	                    // rate 0.5 gain 51, making 151; with a cap of 20000, up to 51 more come
	                    // from the pool.
	                    final long bh = (long)(1.0 + bp * context.getSettingsManager().getAIBuildRate());
	                    bp += bh;

	                    final long threshold = shipyardFleetComposition.getTotalShipyardCapacity() / 30L;
	                    if (bp > threshold) // don't get too far ahead of shipyard capacity
	                    {
	                        bp = threshold;
	                    }

	                    // The difference is zero when the cap was reached, and then nothing is
	                    // drawn from the pool.
	                    final long diff = threshold - bp;
	                    if (diff > 0L)
	                    {
	                        final long inc = Math.min(diff, bh);
	                        // Key 150 collects the foreign aid that hubs dump in FleetFreightTick.
	                        final long buildTicksFund = faction.getAIIntegerValue(150, 0L);
	                        if (inc > 0L && buildTicksFund > 0L)
	                        {
	                            final long allot = Math.min(buildTicksFund, inc);
	                            faction.incAIIntegerValue(150, -allot);
	                            if (allot > 0L)
	                            {
	                                bp += allot;
	                            }
	                        }
	                    }

	                    // Passed as an AtomicLong, so the build attempts in the check methods
	                    // share one balance.
	                    final AtomicLong bpAtomic = new AtomicLong(bp);
	                    final int fleetScale;
	                    boolean found = false;
                        final Long classicAIType = fleet.getAIIntegerValue(100);
                        if (classicAIType != null)
	                    {
	                        fleetScale = getFleetScale(fleet);
	                        switch (classicAIType.intValue())
	                        {
	                            // Planet bases: the general ancillary check comes before the
	                            // guard, transport, tackle, interdiction and scout checks, and a
	                            // quarter of the AI support goes to extra defence.
	                            case 1:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 4L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            // Belt stations add extraction ships before the general ancillary
	                            // check and spend a third of the support on extra defence.
	                            case 2:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkBeltBaseAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 3L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            // Filament stations use the filament extraction cap and spend a
	                            // thirtieth of the support on extra defence.
	                            case 12:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkFilamentBaseAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 30L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                            // Hubs spend half the support on extra defence and then check
	                            // export builds.
	                            case 16:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 2L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkBasicExportFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                break;
	                            // Outposts follow the hub order without the export step.
	                            case 22:
	                            case 23:
	                                found |= checkExistingBuild(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                if (!found)
	                                {
	                                    found |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGeneralAncillaryFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkGuardFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterSystemTransportFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkTackleFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkInterdictionFleet(fleet, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    found |= checkScoutFleet(fleet, fleetScale, shipyardFleetComposition, bpAtomic);
	                                }
	                                if (!found)
	                                {
	                                    final SolarModel fleetModel = fleet.getSolarModel();
	                                    final long supportWeight = fleetModel.getAISupport() / 2L;
	                                    found |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, supportWeight, bpAtomic);
	                                }
	                                break;
	                        }
	                    }

	                    // Points are kept only while something is being built or waited on; an
	                    // idle tick resets them to zero. Roles without a case, such as 19, always
	                    // reset.
	                    if (!found)
	                    {
	                        bpAtomic.set(0L);
	                    }
	                    // Stored even when zero, so the next tick starts from the reset value.
	                    fleet.putAIIntegerValue(103, bpAtomic.get());
	                }
	            }
	            // Reached only for a live fleet in a system; the next time goes under key 102 for
	            // scheduleShipyard.
	            final long tickTimeMillans = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
	            fleet.putAIIntegerValue(102, tickTimeMillans);
	            context.getTaskManager().scheduleAbsolute(this, tickTimeMillans);
	        }
	        finally
	        {
	            lock.unlock();

                final long endTimeMillis = System.currentTimeMillis();
                final long duration = endTimeMillis - startTimeMillis;
                // Measured in wall-clock time, including the time spent waiting for the lock.
                if (duration > 1000L)
                {
                    logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", InteriorClassicFactionController.this.faction, fleet, (double)duration / 1000.0));
                }
	        }
	    }
	}

  //// Inner Classes
  private final class FleetFreightTick implements Runnable
  {
    private final Fleet fleet;

    public FleetFreightTick(Fleet aFleet)
    {
      this.fleet = aFleet;
    }

    /**
     * A whole number from 0 up to, but not including, the maximum; a maximum of 0 gives 0.
     */
    private long randomAmount(long aMaxAmount)
    {
      return (long)(InteriorClassicFactionController.this.context.getRandomizer().nextDouble()
          * aMaxAmount);
    }

    /**
     * Does real work only for hubs, role 16: it handles refugees, dumps live cargo and xenotech,
     * trades merchandise according to local life and resources, and loads refined goods. A fleet
     * with any role reschedules under key 116, while a destroyed or system-less fleet stops.
     */
    @Override
    public void run()
    {
      ReentrantLock lock = InteriorClassicFactionController.this.getLock();

      lock.lock();

      try
      {
        // Early exit if the fleet is destroyed
        if (this.fleet.isDestroyed()) return;
        SolarModel current = this.fleet.getSolarModel();
        if (current == null) return;
        // Find the fleet capacity
        long capacity = this.fleet.getFreightStore().getCapacity();
        // Freight depends on type of fleet (AI value 100 holds the fleet behaviour)
        Long behaviour = this.fleet.getAIIntegerValue(100);
        if (behaviour != null)
        {
          switch (behaviour.intValue())
          {
            case 16 :
              // AI value 130 holds the refugees still to be collected
              long refugeesToPick = this.fleet.getAIIntegerValue(130, 0L);
              // Key 130 counts the refugees still to collect; while it is positive the hub uses
              // the refugee store limits.
              boolean isRefugeeLimits =
                  this.fleet.getFreightStore().getLimits()
                      == InteriorClassicFactionController.this.HUB_LIMITS_REFUGEES;
              // Each run dumps 1 plus up to capacity / 5000 refugees and adds 1 plus up to the
              // outstanding count, then lowers key 130 by the figure addUpdate returns.
              if (refugeesToPick > 0L)
              {
                if (!isRefugeeLimits)
                  this.fleet.getFreightStore().setLimits(
                      InteriorClassicFactionController.this.HUB_LIMITS_REFUGEES);
                // Dump some of the refugees
                this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES,
                    1L + randomAmount(capacity / 5000L));
                // Pick some up
                long amountToPick = 1L + randomAmount(refugeesToPick);
                // Store as much as possible
                long unloaded =
                    this.fleet.getFreightStore().addUpdate(
                        new FreightItem(FreightType.LIVE_REFUGEES, amountToPick));
                // Update records
                if (unloaded > 0L)
                  this.fleet.putAIIntegerValue(130, refugeesToPick - unloaded);
              }
              else
              {
                // Once none are outstanding, a hub still on the refugee limits drains gradually
                // and returns to HUB_LIMITS when empty; otherwise all refugees are dumped at once.
                boolean isRemovingRefugees = isRefugeeLimits;
                if (isRemovingRefugees)
                {
                  this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES,
                      1L + this.randomAmount(capacity / 5000L));
                  if (this.fleet.getFreightStore().getLoad(FreightType.LIVE_REFUGEES) == 0L)
                    this.fleet.getFreightStore().setLimits(
                        InteriorClassicFactionController.this.HUB_LIMITS);
                }
                else
                {
                  // Dump all refugees
                  this.fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
                }
              }
              // Other live freight and xenotech are dumped
              this.fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
              this.fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(
                  FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(
                  FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS,
                  randomAmount(capacity / 100L));
              this.fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS,
                  randomAmount(capacity / 100L));
              // Merchandise depends on the local life and resources
              if (current.hasLife(IndigenousLife.BEVERAGE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE,
                    randomAmount(capacity / 250L));
              // Each merchandise type is added when the system has the matching life or resource,
              // and otherwise dumped at a lower rate. With a capacity of 1000000, fruit is added
              // in amounts under 10000 or dumped in amounts under 4000.
              if (current.hasLife(IndigenousLife.FRUIT))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT,
                    randomAmount(capacity / 250L));
              if (current.hasLife(IndigenousLife.SPICE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 200L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES,
                    randomAmount(capacity / 500L));
              if (current.hasLife(IndigenousLife.PSYCHOACTIVE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE,
                        randomAmount(capacity / 500L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE,
                    randomAmount(capacity / 1250L));
              if (current.hasLife(IndigenousLife.PETS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 1000L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS,
                    randomAmount(capacity / 2500L));
              if (current.hasLife(IndigenousLife.FLOWERS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS,
                    randomAmount(capacity / 250L));
              if (current.hasLife(IndigenousLife.OILS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS,
                        randomAmount(capacity / 100L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS,
                    randomAmount(capacity / 250L));
              if (current.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
                        randomAmount(capacity / 400L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
                    randomAmount(capacity / 1000L));
              if (current.hasResource(ResourceType.MERCHANDISE_GEMSTONES))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.MERCHANDISE_GEMSTONES,
                        randomAmount(capacity / 500L)));
              else
                this.fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES,
                    randomAmount(capacity / 1250L));
              // Dumped foreign aid is added to the faction's AI value 150
              long aidDumped =
                  this.fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID,
                      randomAmount(capacity / 100L));
              // Dumped foreign aid feeds the faction pool under key 150, which FleetShipyardTick
              // draws build points from.
              if (aidDumped > 0L) InteriorClassicFactionController.this.faction
                  .incAIIntegerValue(150, aidDumped);
              // Load refined metals
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_FERROUS, randomAmount(capacity / 20L)));
              // Common refined goods are always loaded; with a capacity of 1000000, ferrous metals
              // arrive in amounts under 50000 each run.
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_NONFERROUS,
                      randomAmount(capacity / 20L)));
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_METALS_PRECIOUS,
                      randomAmount(capacity / 20L)));
              // Load refined industrial
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_INDUSTRIAL, randomAmount(capacity / 50L)));
              // Load refined compounds and organics
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC,
                      randomAmount(capacity / 50L)));
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC,
                      randomAmount(capacity / 50L)));
              // Load water
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_WATER, randomAmount(capacity / 30L)));
              // Load K Filaments
              this.fleet.getFreightStore().addUpdate(
                  new FreightItem(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 20L)));
              // Special refined metals depend on the local resources
              if (current.hasResource(ResourceType.METALS_RARE))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE,
                    randomAmount(capacity / 50L));
              // Rare and superheavy metals and Q and E filaments follow the merchandise rule,
              // loading when the resource is present and dumping otherwise, both at capacity / 50.
              if (current.hasResource(ResourceType.METALS_SUPERHEAVY))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY,
                    randomAmount(capacity / 50L));
              // Special compound commodities depend on the local resources
              if (current.hasResource(ResourceType.Q_FILAMENTS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_Q_FILAMENTS,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS,
                    randomAmount(capacity / 50L));
              if (current.hasResource(ResourceType.E_FILAMENTS))
                this.fleet.getFreightStore().addUpdate(
                    new FreightItem(FreightType.REFINED_E_FILAMENTS,
                        randomAmount(capacity / 50L)));
              else
                this.fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS,
                    randomAmount(capacity / 50L));
              break;
            default :
              break;
          }
          // Schedule the next tick and record its time in AI value 116
          long nextTime =
              InteriorClassicFactionController.this.context.getClock().getTimeInMillans()
                  + InteriorClassicFactionController.this.getFreightTickDurationMillans();
          this.fleet.putAIIntegerValue(116, nextTime);
          InteriorClassicFactionController.this.context.getTaskManager().scheduleAbsolute(this,
              nextTime);
        }
      }
      finally
      {
        lock.unlock();
      }
    }
  };
}
