/*
 * Runs one faction's AI in the classic storyline: it places starting stations, tags fleets with a
 * role number in AI integer value 100, and drives task-manager ticks that build ships, split off
 * escort, scout, seed and transport fleets, trade hub freight and adjust opinion of the player.
 * establishControlImpl reads the role and schedules the matching ticks, most of which store their
 * next absolute time in an AI integer value so that a reload resumes them. Ticks that fill shared
 * scratch compositions take the lock from getLock(), and the seed, scout and shipyard ticks
 * compare a control serial number so re-registration retires older ticks. FleetShipyardTick walks
 * an ordered chain of check methods sharing one budget.
 */
package diaspora.storyline.classic.factions.empire;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Group;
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
 * Faction controller that registers fleets by their AI control role and schedules the periodic
 * ticks each role needs. It also owns the controller's market limits and listens for settings
 * changes.
 *
 * Fleet-building checks follow one convention: true means a build failed and this pass should
 * stop, false means nothing more is needed or nothing could be done.
 *
 * Faction controller for the Empire: reacts to combat outcomes, seeds the starting bases of a
 * solar system, picks interdiction targets and fills in base fleet members for fleets it takes over.
 *
 * Empire faction controller of the Classic storyline.
 */
public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
	/** Logger reference for this class. */
	private static final Logger logger = Logger.getLogger(EmpireClassicFactionController.class.getName());

  /**
   * Same size, 1000, that getAssaultFleetMaxSize returns as a literal.
   */
  private static final int ASSAULT_MAX_FLEET_SIZE = 1000;

  /**
   * Same size, 1000, that getDefenceFleetMaxSize returns as a literal.
   */
  private static final int DEFENCE_MAX_FLEET_SIZE = 1000;

  /**
   * 2^27 = 134217728 millans, the fixed part of getShipyardTickDurationMillans, which adds up to a
   * further 2^25.
   */
  private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 1 << 27;

  /**
   * 2^26 millans, the fixed part of getFreightTickDurationMillans, which adds up to 2^24 more.
   */
  private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 1 << 26;

  /**
   * 3 * 2^26 = 201326592 millans, the fixed part of getScoutTickDurationMillans; the random part
   * there adds up to half of this again.
   */
  private static final long BASE_SCOUT_TICK_TIME_MILLANS = 3 * (1 << 26);

  /**
   * 2^33 millans, the same span FleetScoutTick writes into AI value 108 when a roaming scout
   * jumps, after which it heads back to its home system.
   */
  private static final long SCOUT_ENDURANCE_MILLANS = 1L << 33;

  /**
   * 2^29 millans, the fixed part of getSeedTickDurationMillans (512 * 1024 * 1024).
   */
  private static final long BASE_SEED_TICK_TIME_MILLANS = 1 << 29;

  /**
   * 2^32 millans; the long literal is needed because an int shift by 32 leaves 1. This matches the
   * fixed part of getAssaultTickDurationMillans.
   */
  private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1L << 32;

  /**
   * 2^31 millans; it must be a long shift because 1 << 31 as an int is negative. This matches the
   * fixed part of getDefenceTickDurationMillans.
   */
  private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 1L << 31;

  /**
   * 2^22 millans, the fixed part of getLocalTrafficTickDurationMillans and the shortest of these
   * periods.
   */
  private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 1 << 22;

  /**
   * Fleets registered under role 13 by establishControlImpl and dropped again in
   * factionFleetRemoved; checkInterSystemTransportFleet compares its size with the number of
   * occupied systems, so an entry left here after its fleet is gone would keep a replacement from
   * forming.
   */
  private final Set<Fleet> interSystemTransportFleets = new HashSet<>();

  /**
   * Maps a scout's group UID (AI string 109, which defaults to the system it registered in) to the
   * scout; a second scout with the same group replaces the first. getScoutFleet looks this up by
   * the current system's UID and evicts destroyed entries.
   */
  private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<>();

  /**
   * Created in the constructor but only usable after init calls its init; it holds both hub limit
   * sets as markets and answers getQuote.
   */
  private final ClassicFactionMerchandisePrices merchandisePrices;

  /**
   * Passive route constraint. Rejects models occupied by a non-player faction hostile to this faction, and models
   * holding player fleets that the storyline lists in AI string set 3 while this faction is hostile to the player.
   */
  protected final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
    @Override
    public boolean accepts(SolarModel model) {
      // The faction itself and the player are skipped in this loop; the player is handled only by
      // the storyline-set test below, so player presence alone does not block a route.
      for (Faction occupier : model.getOccupyingFactions()) {
        if ((occupier != faction) && !occupier.isPlayerFaction() && occupier.isHostileTowards(faction)) {
          return false;
        }
      }
      // Storyline AI string set 3 gains a system UID in factionFleetPostPlayerCombat when a scout
      // of this faction dies while its AI string 111 names a system holding player fleets; the
      // test here also needs player fleets in the system now and this faction hostile to the
      // player.
      if (model.hasPlayerFleets() && faction.isHostileTowardsPlayer() && context.getStoryline().getAIStringSetValues(3).contains(model.getUID())) {
        return false;
      }
      return true;
    }
  };

  /**
   * Scratch composition refilled by every FleetShipyardTick run and then read by the whole check
   * chain; it is shared across fleets, so it is only consistent while the controller lock is held.
   */
  private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();

  /**
   * Scratch composition filled in dispatchSeed under the lock and handed on to isSeedSource and
   * createSeedFleet for the same fleet.
   */
  private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

  /**
   * Source of fleet control serial numbers: each establishControlImpl call that gets past its
   * early returns increments it and stamps the fleet, so ticks built for an earlier registration
   * see a different number and stop.
   */
  private int controlSN = 0;

  /**
   * 2^32 millans, the fixed part of getTreatyOpinionTickDurationMillans, which adds up to 2^31
   * more.
   */
  private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 1L << 32;

  /**
   * Applied to every fleet of the faction by DAILY_TICK; it reads the role in AI integer value 100
   * and sends the fleet to the composition check that adds missing station members for that role.
   * Roles not listed, and fleets without a role, are left alone.
   */
  private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction() {
    private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

    @Override
    public void apply(Fleet fleet) {
      // The fleet writes its own members into the shared composition, so the count checks below
      // see only this fleet; the action is reused for each fleet in turn.
      fleet.getFleetComposition(fleetComposition);
      // AI integer value 100 holds the fleet's designation
      Long entityDesignation = fleet.getAIIntegerValue(100);
      if (entityDesignation != null) {
        // getFleetScale's result is passed as the supply figure; the planetary base and planetary
        // mine checks use it to size their habitat and extraction counts.
        int i = getFleetScale(fleet);
        // Each case first checks the anchor its check needs: an orbited body for roles 16, 22 and
        // 23, a linked planet for roles 1 and 19, and an orbited resource field for roles 2 and
        // 12.
        switch (entityDesignation.intValue()) {
        case 16:
          if (fleet.getOrbiting() != null) {
            checkNavalBaseComposition(fleet, i, fleetComposition);
          }
          break;
        case 1:
          if (fleet.getLinkedPlanet() != null) {
            checkPlanetaryBaseComposition(fleet, i, fleetComposition);
          }
          break;
        case 22:
          if (fleet.getOrbiting() != null) {
            checkMajorOutpostComposition(fleet, i, fleetComposition);
          }
          break;
        case 23:
          if (fleet.getOrbiting() != null) {
            checkMinorOutpostComposition(fleet, i, fleetComposition);
          }
          break;
        case 2:
          if (fleet.getOrbitingResourceField() != null) {
            checkBeltBaseComposition(fleet, i, fleetComposition);
          }
          break;
        case 12:
          if (fleet.getOrbitingResourceField() != null) {
            checkFilamentBaseComposition(fleet, i, fleetComposition);
          }
          break;
        case 19:
          if (fleet.getLinkedPlanet() != null) {
            checkPlanetaryMineComposition(fleet, i, fleetComposition);
          }
          break;
        }
      }
    }
  };

  /**
   * Runs the desired-volume pass under the controller lock, then clears AI value 123; dailyTick
   * stores that value when it schedules this runnable, so after a reload init only reschedules a
   * daily pass that had not yet run.
   */
  private final Runnable DAILY_TICK = new Runnable() {

    @Override
    public void run() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
        faction.apply(FLEET_DESIRED_VOLUME_ACTION);
        faction.removeAIIntegerValue(123);
      } finally {
        lock.unlock();
      }
    }

    @Override
    public String toString() {
      return faction.getName() + " daily ticker";
    }
  };

  /**
   * Cargo and industry hulls that checkBasicExportFleet orders for role-16 fleets, as the last
   * step of their shipyard chain; for every listed design whose class has fewer members than
   * minClassCount, one is ordered per pass if it fits the largest shipyard.
   */
  private static final MobileHullTypeDesigns[] EXPORT = {
    new MobileHullTypeDesigns("XGA" , 2 , 5 , new MobileHullDesign[] {
      EmpireGroupStaticData.XGA_VENTURE
    }) ,
    new MobileHullTypeDesigns("XFAS", 2 , 6 , new MobileHullDesign[] {
      EmpireGroupStaticData.XFA_SWORD ,
      EmpireGroupStaticData.XFA_TRIUMPH
    }) ,
    new MobileHullTypeDesigns("XFB" , 1 , 4 , new MobileHullDesign[] {
      EmpireGroupStaticData.XFB_FABRICATOR
    }) ,
    new MobileHullTypeDesigns("XFR" , 1 , 4 , new MobileHullDesign[] {
      EmpireGroupStaticData.XFR_REFINERY
    }) ,
    new MobileHullTypeDesigns("XPV" , 1 , 2 , new MobileHullDesign[] {
      EmpireGroupStaticData.XPV_FERRY
    }) ,
    new MobileHullTypeDesigns("XTV" , 2 , 4 , new MobileHullDesign[] {
      EmpireGroupStaticData.XTV_TYPE_II
    })
  };

  /**
   * Minimum garrison read by checkBasicBaseDefenceFleet: every listed design whose class count is
   * below minClassCount and which fits the largest shipyard is ordered once per pass, within the
   * system's AI support measured in maintenance SCU.
   */
  private static final MobileHullTypeDesigns[] MILITARY_STATIC = {
    new MobileHullTypeDesigns("ISL" , 4 , 20 , new MobileHullDesign[] {
      EmpireGroupStaticData.ISL_MARKSMAN
    }) ,
    new MobileHullTypeDesigns("IPL" , 2 , 20 , new MobileHullDesign[] {
      EmpireGroupStaticData.IPL_UPHOLDER
    }) ,
    new MobileHullTypeDesigns("IGL" , 2 , 20 , new MobileHullDesign[] {
      EmpireGroupStaticData.IGL_HALBERD ,
      EmpireGroupStaticData.IGL_HERALD ,
      EmpireGroupStaticData.IGL_HAVOC ,
      EmpireGroupStaticData.IGL_HURRICANE ,
      EmpireGroupStaticData.IGL_HUNTER
    }) ,
    new MobileHullTypeDesigns("IGA" , 1 , 20 , new MobileHullDesign[] {
      EmpireGroupStaticData.IGA_ENDEAVOUR ,
      EmpireGroupStaticData.IGA_ESCAPADE
    }) ,
    new MobileHullTypeDesigns("IFA" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IFA_GLADIATOR ,
      EmpireGroupStaticData.IFA_GAUNTLET ,
      EmpireGroupStaticData.IFA_GLORY ,
      EmpireGroupStaticData.IFA_GALLANT
    }) ,
    new MobileHullTypeDesigns("IFX" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IFX_DECADE ,
      EmpireGroupStaticData.IFX_DISPATCH ,
      EmpireGroupStaticData.IFX_DEVASTATION ,
      EmpireGroupStaticData.IFX_DEFIANCE
    }) ,
    new MobileHullTypeDesigns("IFL" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IFL_CONFLICT ,
      EmpireGroupStaticData.IFL_CRESCENT ,
      EmpireGroupStaticData.IFL_CHIEFTAIN ,
      EmpireGroupStaticData.IFL_CONQUEST
    }) ,
    new MobileHullTypeDesigns("IDA" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IDA_PALADIN ,
      EmpireGroupStaticData.IDA_PATHFINDER ,
      EmpireGroupStaticData.IDA_PATRIOT ,
      EmpireGroupStaticData.IDA_PRUDENT ,
      EmpireGroupStaticData.IDA_PROTECTOR ,
      EmpireGroupStaticData.IDA_POWERFUL
    }) ,
    new MobileHullTypeDesigns("IDX" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IDX_RANGER ,
      EmpireGroupStaticData.IDX_RAPID ,
      EmpireGroupStaticData.IDX_ROBUST ,
      EmpireGroupStaticData.IDX_REPULSE ,
      EmpireGroupStaticData.IDX_REGENT ,
      EmpireGroupStaticData.IDX_RESOLUTE
    }) ,
    new MobileHullTypeDesigns("IDL" , 1 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IDL_FIERCE ,
      EmpireGroupStaticData.IDL_FENCER ,
      EmpireGroupStaticData.IDL_FEARLESS ,
      EmpireGroupStaticData.IDL_FERVENT ,
      EmpireGroupStaticData.IDL_FURIOUS ,
      EmpireGroupStaticData.IDL_FORMIDABLE
    }) ,
    new MobileHullTypeDesigns("ICA" , 1 , 80 , new MobileHullDesign[] {
      EmpireGroupStaticData.ICA_TORRENT ,
      EmpireGroupStaticData.ICA_TEMPEST ,
      EmpireGroupStaticData.ICA_THUNDERER ,
      EmpireGroupStaticData.ICA_TORNADO ,
      EmpireGroupStaticData.ICA_TEMPLAR ,
      EmpireGroupStaticData.ICA_TURBULENT ,
      EmpireGroupStaticData.ICA_TORMENTOR ,
      EmpireGroupStaticData.ICA_TENACIOUS
    }) ,
    new MobileHullTypeDesigns("ICX" , 1 , 80 , new MobileHullDesign[] {
      EmpireGroupStaticData.ICX_AGGRESSOR ,
      EmpireGroupStaticData.ICX_AFFRAY ,
      EmpireGroupStaticData.ICX_ASSAULT ,
      EmpireGroupStaticData.ICX_AVENGER ,
      EmpireGroupStaticData.ICX_ADAMANT ,
      EmpireGroupStaticData.ICX_ASSURANCE ,
      EmpireGroupStaticData.ICX_ASCENSION ,
      EmpireGroupStaticData.ICX_ARROGANT
    }) ,
    new MobileHullTypeDesigns("ICL" , 1 , 80 , new MobileHullDesign[] {
      EmpireGroupStaticData.ICL_SABRE ,
      EmpireGroupStaticData.ICL_STALKER ,
      EmpireGroupStaticData.ICL_SCIMITAR ,
      EmpireGroupStaticData.ICL_SCEPTRE ,
      EmpireGroupStaticData.ICL_SENTINEL ,
      EmpireGroupStaticData.ICL_STORM ,
      EmpireGroupStaticData.ICL_STAUNCH ,
      EmpireGroupStaticData.ICL_STOIC
    }) ,
    new MobileHullTypeDesigns("IBB" , 1 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBB_VENDETTA ,
      EmpireGroupStaticData.IBB_VINDICTIVE ,
      EmpireGroupStaticData.IBB_VALOROUS ,
      EmpireGroupStaticData.IBB_VALIANT ,
      EmpireGroupStaticData.IBB_VICTORY ,
      EmpireGroupStaticData.IBB_VANQUISHER ,
      EmpireGroupStaticData.IBB_VENERABLE ,
      EmpireGroupStaticData.IBB_VENGEANCE
    }) ,
    new MobileHullTypeDesigns("IBX" , 1 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBX_INTEGRITY ,
      EmpireGroupStaticData.IBX_INDIGNANT ,
      EmpireGroupStaticData.IBX_IMPERIAL ,
      EmpireGroupStaticData.IBX_IMPLACABLE ,
      EmpireGroupStaticData.IBX_INDOMITABLE ,
      EmpireGroupStaticData.IBX_IRRESISTABLE
    }) ,
    new MobileHullTypeDesigns("IBL" , 1 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBL_DEFENCE ,
      EmpireGroupStaticData.IBL_DISRUPTOR ,
      EmpireGroupStaticData.IBL_DIRECTOR
    }) ,
    new MobileHullTypeDesigns("IBA" , 1 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBA_EXECUTOR
    })
  };

  /**
   * Designs checkBaseDefenceFleet picks from at random. It counts the entries whose volume fits
   * the largest shipyard and then draws an index from the first that many entries, so the order of
   * this array decides what can be chosen; listing designs in non-decreasing volume makes that
   * prefix the fitting set.
   */
  private static final MobileHullDesign[] MILITARY_EXCESS = {
    EmpireGroupStaticData.IGA_ENDEAVOUR ,
    EmpireGroupStaticData.IGA_ESCAPADE ,
    EmpireGroupStaticData.IGL_HURRICANE ,
    EmpireGroupStaticData.IGL_HUNTER ,
    EmpireGroupStaticData.IFX_DISPATCH ,
    EmpireGroupStaticData.IFX_DECADE ,
    EmpireGroupStaticData.IFL_CRESCENT ,
    EmpireGroupStaticData.IFL_CONFLICT ,
    EmpireGroupStaticData.IFA_GLADIATOR ,
    EmpireGroupStaticData.IFA_GAUNTLET ,
    EmpireGroupStaticData.IFX_DEVASTATION ,
    EmpireGroupStaticData.IFX_DEFIANCE ,
    EmpireGroupStaticData.IFL_CONQUEST ,
    EmpireGroupStaticData.IFL_CHIEFTAIN ,
    EmpireGroupStaticData.IFA_GLORY ,
    EmpireGroupStaticData.IFA_GALLANT ,
    EmpireGroupStaticData.IDX_RAPID ,
    EmpireGroupStaticData.IDX_RANGER ,
    EmpireGroupStaticData.IDL_FIERCE ,
    EmpireGroupStaticData.IDL_FENCER ,
    EmpireGroupStaticData.IDA_PALADIN ,
    EmpireGroupStaticData.IDA_PATHFINDER ,
    EmpireGroupStaticData.IDL_FEARLESS ,
    EmpireGroupStaticData.IDL_FERVENT ,
    EmpireGroupStaticData.IDX_ROBUST ,
    EmpireGroupStaticData.IDX_REPULSE ,
    EmpireGroupStaticData.IDA_PATRIOT ,
    EmpireGroupStaticData.IDA_PRUDENT ,
    EmpireGroupStaticData.IDX_REGENT ,
    EmpireGroupStaticData.IDX_RESOLUTE ,
    EmpireGroupStaticData.IDL_FURIOUS ,
    EmpireGroupStaticData.IDL_FORMIDABLE ,
    EmpireGroupStaticData.IDA_PROTECTOR ,
    EmpireGroupStaticData.IDA_POWERFUL ,
    EmpireGroupStaticData.ICX_AGGRESSOR ,
    EmpireGroupStaticData.ICX_AFFRAY ,
    EmpireGroupStaticData.ICL_SABRE ,
    EmpireGroupStaticData.ICL_STALKER ,
    EmpireGroupStaticData.ICA_TORRENT ,
    EmpireGroupStaticData.ICA_TEMPEST ,
    EmpireGroupStaticData.ICX_ASSAULT ,
    EmpireGroupStaticData.ICX_AVENGER ,
    EmpireGroupStaticData.ICL_SCIMITAR ,
    EmpireGroupStaticData.ICL_SCEPTRE ,
    EmpireGroupStaticData.ICA_THUNDERER ,
    EmpireGroupStaticData.ICA_TORNADO ,
    EmpireGroupStaticData.ICX_ADAMANT ,
    EmpireGroupStaticData.ICX_ASSURANCE ,
    EmpireGroupStaticData.ICA_TEMPLAR ,
    EmpireGroupStaticData.ICA_TURBULENT ,
    EmpireGroupStaticData.ICL_SENTINEL ,
    EmpireGroupStaticData.ICL_STORM ,
    EmpireGroupStaticData.ICX_ASCENSION ,
    EmpireGroupStaticData.ICX_ARROGANT ,
    EmpireGroupStaticData.ICL_STAUNCH ,
    EmpireGroupStaticData.ICL_STOIC ,
    EmpireGroupStaticData.ICA_TORMENTOR ,
    EmpireGroupStaticData.ICA_TENACIOUS ,
    EmpireGroupStaticData.IBB_VENDETTA ,
    EmpireGroupStaticData.IBX_INTEGRITY ,
    EmpireGroupStaticData.IBB_VINDICTIVE ,
    EmpireGroupStaticData.IBX_INDIGNANT ,
    EmpireGroupStaticData.IBL_DEFENCE ,
    EmpireGroupStaticData.IBB_VALOROUS ,
    EmpireGroupStaticData.IBX_IMPERIAL ,
    EmpireGroupStaticData.IBB_VALIANT ,
    EmpireGroupStaticData.IBX_IMPLACABLE ,
    EmpireGroupStaticData.IBL_DISRUPTOR ,
    EmpireGroupStaticData.IBB_VICTORY ,
    EmpireGroupStaticData.IBX_INDOMITABLE ,
    EmpireGroupStaticData.IBB_VANQUISHER ,
    EmpireGroupStaticData.IBX_IRRESISTABLE ,
    EmpireGroupStaticData.IBL_DIRECTOR ,
    EmpireGroupStaticData.IBB_VENERABLE ,
    EmpireGroupStaticData.IBB_VENGEANCE ,
    EmpireGroupStaticData.IBA_EXECUTOR ,
  };

  /**
   * Guard-fleet template for checkBattleFleet: each design's class is topped up to minClassCount,
   * then spare members are added up to maxTypeCount per hull type, all within one third of the
   * system's AI support.
   */
  private static final MobileHullTypeDesigns[] MILITARY_GUARD = {
    new MobileHullTypeDesigns("IGA" , 2 , 20 , new MobileHullDesign[] {
      EmpireGroupStaticData.IGA_ENDEAVOUR ,
      EmpireGroupStaticData.IGA_ESCAPADE
    }) ,
    new MobileHullTypeDesigns("IFA" , 2 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IFA_GLADIATOR ,
      EmpireGroupStaticData.IFA_GAUNTLET ,
      EmpireGroupStaticData.IFA_GLORY ,
      EmpireGroupStaticData.IFA_GALLANT
    }) ,
    new MobileHullTypeDesigns("IDA" , 2 , 40 , new MobileHullDesign[] {
      EmpireGroupStaticData.IDA_PALADIN ,
      EmpireGroupStaticData.IDA_PATHFINDER ,
      EmpireGroupStaticData.IDA_PATRIOT ,
      EmpireGroupStaticData.IDA_PRUDENT ,
      EmpireGroupStaticData.IDA_PROTECTOR ,
      EmpireGroupStaticData.IDA_POWERFUL
    }) ,
    new MobileHullTypeDesigns("ICA" , 2 , 80 , new MobileHullDesign[] {
      EmpireGroupStaticData.ICA_TORRENT ,
      EmpireGroupStaticData.ICA_TEMPEST ,
      EmpireGroupStaticData.ICA_THUNDERER ,
      EmpireGroupStaticData.ICA_TORNADO ,
      EmpireGroupStaticData.ICA_TEMPLAR ,
      EmpireGroupStaticData.ICA_TURBULENT ,
      EmpireGroupStaticData.ICA_TORMENTOR ,
      EmpireGroupStaticData.ICA_TENACIOUS
    }) ,
    new MobileHullTypeDesigns("IBB" , 2 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBB_VENDETTA ,
      EmpireGroupStaticData.IBB_VINDICTIVE ,
      EmpireGroupStaticData.IBB_VALOROUS ,
      EmpireGroupStaticData.IBB_VALIANT ,
      EmpireGroupStaticData.IBB_VICTORY ,
      EmpireGroupStaticData.IBB_VANQUISHER ,
      EmpireGroupStaticData.IBB_VENERABLE ,
      EmpireGroupStaticData.IBB_VENGEANCE
    }) ,
    new MobileHullTypeDesigns("IBA" , 1 , 100 , new MobileHullDesign[] {
      EmpireGroupStaticData.IBA_EXECUTOR
    })
  };

  /**
   * One hull type's entry in a fleet template: the designs that may fill it, the minimum per
   * design class and the cap per hull type. Instances are only created in the static arrays of
   * this class.
   */
  private static final class MobileHullTypeDesigns {
    private final String type;
    /**
     * Minimum members per design class, checked against each design's getTypeClass, so a type
     * listing five designs with minimum 2 can ask for up to ten ships.
     */
    private final int minClassCount;
    /**
     * Cap on members of the hull type in a battle fleet, read by checkBattleFleet's second phase;
     * when two entries share a hull type, the later entry's cap wins.
     */
    private final int maxTypeCount;
    private final MobileHullDesign[] designs;

    public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs) {
      this.type = type;
      this.minClassCount = minClassCount;
      this.maxTypeCount = maxTypeCount;
      this.designs = designs;
    }
  }

    /**
     * Tackle-fleet template: checkTackleFleet passes it to checkBattleFleet with one sixth of the
     * system's AI support as the maintenance limit.
     */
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

    /**
     * Interdiction template: checkInterdictionFleet passes it to checkBattleFleet with one third
     * of the system's AI support as the maintenance limit.
     */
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

    /**
     * Scratch composition for the battle fleet being topped up in checkBattleFleet, kept apart
     * from the base fleet's composition that the caller passes in.
     */
    private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();

	/**
	 * Ordinary hub store limits.
	 */
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();

	/**
	 * Hub store limits while taking on refugees.
	 */
	private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();

    /**
     * Store limits for non-hub stations (roles 1, 2, 12, 19, 22 and 23 in establishControlImpl);
     * initMarket gives it only a foreign-aid entry.
     */
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

    /**
     * One model instance returned by getMunitionModel for all of the faction's fleets.
     */
    private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

    /**
     * The name factory passed up becomes nameFactory, which names systems, stations, hubs and
     * outposts; the price table is built here but needs init(context) before use.
     */
    public EmpireClassicFactionController(Faction faction) {
        super(faction, new EmpireNameFactory());
        this.merchandisePrices = new ClassicFactionMerchandisePrices(faction);
    }

    @Override
    public void init(DiasporaContext context) {
        // Order matters: both hub limit sets are registered as markets before initMarket fills
        // them, and updateMarkets runs only after the base prices are in place.
        super.init(context);
        merchandisePrices.init(context);

        merchandisePrices.addMarket(HUB_LIMITS);
        merchandisePrices.addMarket(HUB_LIMITS_REFUGEES);

        initMarket();
        merchandisePrices.updateMarkets();

        /* Init governance metrics */
        faction.getGovernment().initMetrics(
                faction.getGovernmentMetrics(), context.getRandomizer());

        // A stored value means a daily pass was scheduled and had not run when the state was
        // saved; DAILY_TICK removes it when it runs, so a missing value leaves scheduling to the
        // next dailyTick call.
        Long dailyMillans = faction.getAIIntegerValue(123);
        if (dailyMillans != null) {
            context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyMillans);
        }

        // The treaty tick's first time is stored at once in AI value 117, so a reload before it
        // runs resumes at the same moment rather than drawing a new delay.
        Long touch = faction.getAIIntegerValue(117);
        if (touch == null) {
            touch = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
            faction.putAIIntegerValue(117, touch);
        }
        context.getTaskManager().scheduleAbsolute(new FactionTreatyOpinionTick(), touch);

        // The traffic tick keeps no stored time, so each init draws a fresh delay between 2^22 and
        // 2^22 + 2^20 millans.
        touch = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
        context.getTaskManager().scheduleAbsolute(new FactionTrafficTick(), touch);

        // Registering here lets interiorHostilityChanged recompute animosity towards the player
        // whenever that setting moves.
        context.getSettingsManager().addSettingsListener(this);
    }

    @Override
    public void recover(RecoveryYellowPages pages) {
        super.recover(pages);

        /*
         * Set the initial opinion modifiers towards each faction by its group.
         */
        for (Faction faction : context.getFactionManager().getFactions()) {
            // Null slots in the faction list are skipped. The loop variable hides the field, so
            // this.faction names the controller's own faction.
            if (faction == null) {
                continue;
            }
            // Groups map to fixed modifiers: Outcast -20 and Federation -10 Animosity, Empire +20
            // and Interior +10 Kindred; any other group is left unchanged.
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

        // Runs after the loop so its Animosity value towards the player replaces any group-based
        // Animosity set above for the player's faction.
        updatePlayerAnimosity();
    }

    /**
     * Tells whether a system passes checkSeedPrecondition and still has something this faction
     * could seed. With a filament field, any resource field not orbited by a static fleet of the
     * faction qualifies, as does an unlinked rocky planet or satellite passing the static-data
     * tests; separately, a system with no static fleet at its primary qualifies if it could host
     * an outpost or naval base. The filament requirement matches seed(), which only seeds belts
     * and bodies when a filament field exists.
     */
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
            for (Fleet fleet : model.getFactionFleets(faction)) {
                // Only static fleets count as holding a field or the primary; a mobile fleet
                // passing through claims nothing.
                if (!fleet.isMobile()) {
                    OrbitalResourceField field = fleet.getOrbitingResourceField();
                    if (field != null) {
                        fields.remove(field);
                    }
                    // Either link counts as anchoring: a base linked to the primary body or a
                    // station orbiting it.
                    if (fleet.getLinkedPlanet() == model.getPrimaryOrbitable()
                            || fleet.getOrbiting() == model.getPrimaryOrbitable()) {
                        anchorage = true;
                    }
                }
            }

            // Example: a system with a filament field and an inner asteroid field, where a static
            // fleet orbits only the filament field, leaves the inner field in the set and returns
            // true here.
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
        // The whole pass runs under the controller lock because it fills the shared
        // seedFleetComposition and writes faction AI values.
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            SolarModel solarModel = fleet.getSolarModel();
            if (solarModel == null) {
                return;
            }

            // A fleet without a fabricator-sized shipyard stops here only at conflict stage 0;
            // from stage 1 it goes on, so it can still send an idle seed fleet, record a target
            // for later or name a roamer, even though createSeedFleet would refuse it.
            int phase = getConflictStage();
            fleet.getFleetComposition(seedFleetComposition);
            if (!isSeedSource(seedFleetComposition) && phase < 1) {
                return;
            }

            // Collect neighbouring seed candidates and roamer factions occupying the other neighbours.
            Set<SystemNeighbour> targets = new HashSet<>();
            Set<Faction> roamers = new HashSet<>();
            // Each neighbour lands in exactly one branch: a seed candidate becomes a target;
            // otherwise its occupiers are examined for the player and for roamers.
            for (SystemNeighbour s : getNeighbouringSystems(solarModel)) {
                SolarModel neighbour = s.neighbour;
                if (isSeedCandidate(neighbour)) {
                    targets.add(s);
                } else {
                    for (Faction faction : neighbour.getOccupyingFactions()) {
                        if (faction.isPlayerFaction()) {
                            // At interior hostility 3 or more, when not allied, each
                            // player-occupied neighbour that is not a candidate has a 5 in 100
                            // chance per pass of lowering the BorderTension modifier by one.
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


            // Faction AI string 125 holds a remembered seed target; it is used only when no
            // neighbour qualifies and only while it still passes isSeedCandidate.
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
                // The scheduled set stops two fleets being sent to the same system in one pass.
                for (SystemNeighbour s : targets) {
                    if (scheduled.contains(s.neighbour)) {
                        continue;
                    }

                    // An idle seed fleet is preferred; only when none is found is a new one carved
                    // out of this fleet, which may fail and give null.
                    Fleet fr = getNearestIdleSeedFleet(s.neighbour);
                    if (fr == null) {
                        fr = createSeedFleet(fleet, seedFleetComposition);
                    }

                    if (fr != null) {
                        // AI string 109 records where the seed fleet starts, so seed() can send it
                        // back there if the target turns out to be occupied.
                        fr.putAIStringValue(109, fr.getSolarModel().getUID());
                        // A fleet already in the target seeds at once; otherwise AI string 111
                        // records the destination, and factionFleetArrivedImpl calls seed when a
                        // role-15 fleet arrives where 111 points.
                        if (s.neighbour == fr.getSolarModel()) {
                            seed(fr, fr.getSolarModel());
                        } else {
                            fr.putAIStringValue(111, s.neighbour.getUID());
                            fr.sacrificeForJump();
                            fr.generalJump(s.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                        }
                        scheduled.add(s.neighbour);
                        // Once a fleet is sent to the remembered target the memory is cleared, so
                        // later passes do not send a second one.
                        if (target != null && target.equals(s.neighbour.getUID())) {
                            this.faction.removeAIStringValue(125);
                        }
                    } else {
                        // With no fleet to send, the system is remembered in faction AI string 125
                        // for a later pass, but only past stage 0 and only if isSeedTarget does
                        // not already report it.
                        if (!isSeedTarget(s.neighbour.getUID()) && phase > 0) {
                            // Remember the system to seed it later
                            this.faction.putAIStringValue(125, s.neighbour.getUID());
                        }
                    }
                }
            }

            if (roamers.size() > 0 && phase > 0) {
                // A HashSet has no defined order, so which roamer is considered is arbitrary; only
                // one is considered per pass.
                Faction roamer = roamers.iterator().next();
                // Example: own threat 10 plus the roamer's hostile threat 4 makes 14, above the
                // roamer's allied threat 6 plus own hostile threat 5, so the roamer's UID goes
                // into AI string 145; preAssault later consumes it with a 1-in-20 chance of war.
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

    /**
     * Resumes the shipyard tick at the time stored in AI value 102, or draws a new delay and
     * stores it first; FleetShipyardTick rewrites 102 each time it reschedules.
     */
    private void scheduleShipyard(Fleet fleet) {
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
        // Destroyed fleets and fleets outside any system are left unregistered and keep their old
        // serial number.
        if (fleet.isDestroyed()) {
            return;
        }

        SolarModel solarModel = fleet.getSolarModel();
        if (solarModel == null) {
            return;
        }

        // Example: a fleet registered as serial 5 is registered again and becomes 6; ticks built
        // with 5 stop at their next run, and only the ticks scheduled below continue.
        fleet.setControlSN(++controlSN);
        Long l_value;
        Long touch;
        // AI control role of the fleet
        Long value = fleet.getAIIntegerValue(100);
        // A fleet with no role still gets a new serial number, which retires its older ticks, but
        // nothing new is scheduled.
        if (value != null) {
            switch (value.intValue()) {
                case 7:
                    // Role 7 is what createScoutFleet gives new scouts. The group defaults to the
                    // current system and is stored, so getScoutFleet for that system keeps finding
                    // this scout after it moves away.
                    String group = fleet.getAIStringValue(109);
                    if (group == null) {
                        group = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, group);
                    }

                    scoutFleetsBySolarModelUID.put(group, fleet);
                    // value is reused here for the scout tick time, resumed from AI value 105 when
                    // present.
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
                    // Role-8 fleets only join the system listener and trigger an offence check; no
                    // tick is scheduled for them here.
                    fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
                    checkOffence(fleet.getSolarModel());
                    break;

                case 3:
                    // Role 3 comes from createGuardFleet; the group UID defaults to the current
                    // system, the same key convention as for scouts.
                    String creationGroup = fleet.getAIStringValue(109);
                    if (creationGroup == null) {
                        creationGroup = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, creationGroup);
                    }

                    registerGuardFleet(creationGroup, fleet);
                    checkSystemGuard(fleet.getSolarModel());
                    break;
                case 5:
                    // Role 5 comes from createTackleFleet and follows the guard pattern.
                    String tackleGroup = fleet.getAIStringValue(109);
                    if (tackleGroup == null) {
                        tackleGroup = fleet.getSolarModel().getUID();
                        fleet.putAIStringValue(109, tackleGroup);
                    }

                    registerTackleFleet(tackleGroup, fleet);
                    checkSystemTackle(fleet.getSolarModel());
                    break;
                case 10:
                    // Role 10 comes from createInterdictionFleet and, unlike guard and tackle
                    // fleets, also gets a periodic tick resumed from AI value 105.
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

                // Static station roles get shipyard and seed ticks, a sovereignty claim, an AI
                // system name from the name factory, the system listener and the non-hub store
                // limits; roles 2, 12, 19 and 23 below repeat these steps, and role 22 adds a
                // system threat check.
                case 1:
                    {
                        scheduleShipyard(fleet);
                        scheduleSeed(fleet);
                        addSovereigntyClaim(fleet.getSolarModel());
                        fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
                        fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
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
                // Role 13 comes from createInterSystemTransportFleet; the set filled here is what
                // checkInterSystemTransportFleet counts.
                case 13:
                    interSystemTransportFleets.add(fleet);

                    touch = fleet.getAIIntegerValue(105);
                    if (touch == null) {
                        touch = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
                        fleet.putAIIntegerValue(105, touch);
                    }
                    context.getTaskManager().scheduleAbsolute(new FleetTransportTick(fleet), touch);

                    break;
                // Role 16 is what seed(Volume, …) gives naval-base fleets. It gets a freight tick
                // resumed from AI value 116 and the hub store limits; FleetFreightTick may swap
                // those for the refugee limits, and registering again resets them to HUB_LIMITS.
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

    /**
     * Returns the live scout registered for the system, removing a destroyed one from the map so
     * checkScoutFleet then forms a replacement.
     */
    private final Fleet getScoutFleet(SolarModel solarModel) {
        Fleet fleet = scoutFleetsBySolarModelUID.get(solarModel.getUID());
        if (fleet == null) {
            return null;
        }
        if (fleet.isDestroyed()) {
            scoutFleetsBySolarModelUID.remove(solarModel.getUID());
            return null;
        }
        return fleet;
    }

    /**
     * Uniform between 2^27 and 2^27 + 2^25 millans; with nextDouble 0.5 the delay is 134217728 +
     * 16777216 = 150994944.
     */
    private final long getShipyardTickDurationMillans() {
        return (long)(1.34217728E08 + context.getRandomizer().nextDouble()*3.3554432E07);
    }

    /**
     * Between 2^26 and 2^26 + 2^24 millans; the cast truncates toward zero.
     */
    private final long getFreightTickDurationMillans() {
        return (long)(6.7108864E07 + context.getRandomizer().nextDouble()*1.6777216E07);
    }

    /**
     * Between 2^22 and 2^22 + 2^20 millans.
     */
    private final long getLocalTrafficTickDurationMillans() {
        return (long)(4.194304E06 + context.getRandomizer().nextDouble()*1.048576E06);
    }

    /**
     * Between 3 * 2^26 and 4.5 * 2^26 millans, since the random part reaches 3 * 2^25.
     */
    private final long getScoutTickDurationMillans() {
        return (long)(2.01326592E08 + context.getRandomizer().nextDouble()*1.00663296E08);
    }

	// daily tick
	
	private final long getSeedTickDurationMillans()
	{
		// Between 2^29 and 2^29 + 2^28 millans.
		return (long)(512.0*1024.0*1024.0+context.getRandomizer().nextDouble()*256.0*1024.0*1024.0);
	}

	@Override
	protected long getAssaultTickDurationMillans()
	{
		// Between 2^32 and 2^32 + 2^30 millans; computing in doubles keeps the products from
		// overflowing int.
		return (long)(4096.0*1024.0*1024.0+context.getRandomizer().nextDouble()*1024.0*1024.0*1024.0);
	}

	@Override
	protected long getDefenceTickDurationMillans()
	{
		// Between 2^31 and 2^31 + 2^30 millans.
		return (long)(2048.0*1024.0*1024.0+context.getRandomizer().nextDouble()*1024.0*1024.0*1024.0);
	}

	private final long getTreatyOpinionTickDurationMillans()
	{
		// Between 2^32 and 2^32 + 2^31 millans.
		return (long)(4096.0*1024.0*1024.0+context.getRandomizer().nextDouble()*2048.0*1024.0*1024.0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void yearlyTick()
	{
		// Keeps a rolling record of faction threat in AI double list 122, newest first. Example:
		// with eight entries stored, the new value goes to index 0 and the oldest, pushed to index
		// 8, is dropped.
		double threat=faction.getThreat();
		
		// threat history, newest first, at most eight entries
		List<Double> history=(List<Double>)faction.getAIDoubleList(122);
		
		history.add(0,Double.valueOf(threat));
		
		// Only one entry is removed per call, so the list stays at eight only if it held at most
		// eight before.
		if (history.size()>8)
		{
			history.remove(history.size()-1);
		}
		
		// Writing the list back updates the stored value whether or not the getter handed out the
		// stored instance.
		faction.putAIDoubleList(122,history);
	}

	@Override
	public void dailyTick(double exp)
	{
		@SuppressWarnings("resource")
		ReentrantLock lock=getLock();
		
		lock.lock();

		try
		{
			// The superclass's daily work runs first, under the same lock as the rescheduling
			// below.
			super.dailyTick(exp);
			
			// The delay is a random fraction of 16 * 1024 * 1024 / 256 = 65536 millans; nextDouble
			// 0.5 gives 32768.
			long nextTick=context.getClock().getTimeInMillans()+(long)(context.getRandomizer().nextDouble()*16.0*1024.0*1024.0/256.0);
			
			// Storing the time before scheduling lets init resume this pass after a reload;
			// DAILY_TICK clears it when it runs.
			faction.putAIIntegerValue(123,nextTick);
			
			context.getTaskManager().scheduleAbsolute(DAILY_TICK,nextTick);
		}
		finally
		{
			lock.unlock();
		}
	}

// composition check

	private void checkNavalBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		// A naval base fleet is filled only when it has a base object UID and a freight store
		// above 10000; a naval base member is added only if none exists, starting with one module
		// and a desired count of 10000000000.
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int baseCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_NAVALBASE_TEMPLATE.getDesignation());
			
			if (baseCount==0)
			{
				addNavalBaseFleetMember(context,f,1L).setDesiredModules(10000000000L);
			}
		}
	}

	private void checkMajorOutpostComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			// Same rule as the naval base, with the outpost template and a desired count of
			// 50000000.
			int baseCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation());
			
			if (baseCount==0)
			{
				addOutpostFleetMember(context,f,1L).setDesiredModules(50000000L);
			}
		}
	}

	private void checkMinorOutpostComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			// Counts every static member designated Military rather than the outpost template, so
			// any static military member stops a new outpost member here; the desired count is
			// 5000000.
			int militaryCount=composition.getStaticMemberCount(Designation.Military);
			
			if (militaryCount==0)
			{
				addOutpostFleetMember(context,f,1L).setDesiredModules(5000000L);
			}
		}
	}

	private void checkBeltBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int beltCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			
			OrbitalResourceField field=f.getOrbitingResourceField();
			
			// A belt base gets one station member whose desired modules are random between 2500
			// and 5000 times the field's AI extraction; for extraction 4 that is 10000 to 19999.
			if (beltCount==0 && field!=null)
			{
				addManufacturingStationFleetMember(context,f,1L).setDesiredModules(getRandomModules(2500L*field.getAIExtraction(),context.getRandomizer()));
			}
		}
	}

	private void checkFilamentBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		if (f.getBaseObjectUID()!=null && f.getFreightStore().getCapacity()>10000L)
		{
			int beltCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			
			OrbitalResourceField field=f.getOrbitingResourceField();
			
			if (beltCount==0 && field!=null)
			{
				// The filament base uses the belt station template with a smaller factor: 1500 to
				// 3000 times the field's AI extraction.
				addManufacturingStationFleetMember(context,f,1L).setDesiredModules(getRandomModules(1500L*field.getAIExtraction(),context.getRandomizer()));
			}
		}
	}

	private void checkPlanetaryBaseComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		Planet p=f.getLinkedPlanet();
	
		// The store-size test and the link are the only gates here; unlike the station checks, no
		// base object UID is required.
		if (f.getFreightStore().getCapacity()>10000L && p!=null)
		{
			int habitatCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());
			
			// Habitats are topped up to min(supply, 12), each asking for 50 to 100 times the
			// planet's AI support. Example: supply 3 with one habitat adds two more; supply 0 or
			// below adds none.
			while (habitatCount<Math.min(supply,12))
			{
				addBaseHabitatFleetMember(context,f,1L).setDesiredModules(getRandomModules(50L*p.getAISupport(),context.getRandomizer()));
				habitatCount++;
			}
			
			int manufacturingCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			
			// One manufacturing member at most, asking for 4000 to 8000 times the planet's AI
			// support.
			if (manufacturingCount<1)
			{
				addBaseManufacturingFleetMember(context,f,1L).setDesiredModules(getRandomModules(4000L*p.getAISupport(),context.getRandomizer()));
			}

			int extractionCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
	
			// Extraction members are topped up to min(9 * supply, 18): supply 1 allows 9, supply 2
			// or more allows 18. Each asks for 50 to 100 times the planet's AI extraction, and one
			// in three asks for four times that.
			while (extractionCount<Math.min(9*supply,18))
			{
				LightweightBaseFleetMember station=addBaseExtractionFleetMember(context,f,1L);
			
				long modules=getRandomModules(50L*p.getAIExtraction(),context.getRandomizer());
				
				if (context.getRandomizer().nextInt(3)==0)
				{
					modules*=4;
				}
				
				station.setDesiredModules(modules);
				
				extractionCount++;
			}
		}
	}

	private void checkPlanetaryMineComposition(Fleet f, int supply, DesignationCountFleetComposition composition)
	{
		Planet p=f.getLinkedPlanet();
	
		if (f.getFreightStore().getCapacity()>10000L && p!=null)
		{
			// A planetary mine gets no habitats; its manufacturing member asks for 40 to 80 times
			// the planet's AI support.
			int manufacturingCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			
			if (manufacturingCount<1)
			{
				addBaseManufacturingFleetMember(context,f,1L).setDesiredModules(getRandomModules(40L*p.getAISupport(),context.getRandomizer()));
			}

			int extractionCount=composition.getStaticMemberCount(EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
	
			// Extraction is capped at min(9 * supply, 16), so supply 1 allows 9 and supply 2 or
			// more allows 16; each asks for 5 to 10 times the planet's AI extraction, quadrupled
			// one time in three.
			while (extractionCount<Math.min(9*supply,16))
			{
				LightweightBaseFleetMember station=addBaseExtractionFleetMember(context,f,1L);
			
				long modules=getRandomModules(5L*p.getAIExtraction(),context.getRandomizer());
				
				if (context.getRandomizer().nextInt(3)==0)
				{
					modules*=4;
				}
				
				station.setDesiredModules(modules);
				
				extractionCount++;
			}
		}
	}

	/**
	 * Orders the minimum garrison from MILITARY_STATIC within the system's AI support, measured
	 * against the upkeep of the fleet's mobile members. Returns true only when an order fails,
	 * which stops the caller's chain; finishing without a failure returns false even if ships were
	 * ordered.
	 */
	private boolean checkBasicBaseDefenceFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		// One thirtieth of the fleet's total shipyard capacity is passed to tryBuildMember as the
		// supply figure; the other checks in the chain derive it the same way.
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		long max=f.getSolarModel().getAISupport();
		
		// When mobile upkeep already exceeds the system's support there is no room, which counts
		// as nothing to do rather than a failure.
		if (f.getMobileMaintenanceSCU()>max)
		{
			return false;
		}
		
		double remainingSCU=max-f.getMobileMaintenanceSCU();

		for (int i=0;i<MILITARY_STATIC.length;i++)
		{
			EmpireClassicFactionController.MobileHullTypeDesigns spec=MILITARY_STATIC[i];
		
			for (int j=0;j<spec.designs.length;j++)
			{
				double localSCU=spec.designs[j].getMaintenanceSCU();
				
				// The composition is not refreshed inside the loop, so each qualifying design is
				// ordered at most once per pass even if its class stays below the minimum.
				if (composition.getMemberClassCount(spec.designs[j].getTypeClass())<spec.minClassCount && composition.getMaxShipyardCapacity()>=spec.designs[j].getVolume())
				{
					// Example: support 100 and upkeep 90 leave 10 SCU; a design costing 4 is
					// ordered and leaves 6, and a design costing 7 is then skipped.
					if (remainingSCU>=localSCU)
					{
						boolean success=tryBuildMember(f,spec.designs[j],shipyardCapacityPool,supply);
						
						if (!success)
						{
							return true;
						}

						remainingSCU-=localSCU;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Same walk as the garrison check but over EXPORT and with no maintenance limit: every export
	 * design whose class is below its minimum and which fits the largest shipyard is ordered once.
	 */
	private boolean checkBasicExportFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		for (int i=0;i<EXPORT.length;i++)
		{
			EmpireClassicFactionController.MobileHullTypeDesigns spec=EXPORT[i];
		
			for (int j=0;j<spec.designs.length;j++)
			{
				if (composition.getMemberClassCount(spec.designs[j].getTypeClass())<spec.minClassCount && composition.getMaxShipyardCapacity()>=spec.designs[j].getVolume())
				{
					boolean success=tryBuildMember(f,spec.designs[j],shipyardCapacityPool,supply);
					
					if (!success)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Adds extra warships picked at random from MILITARY_EXCESS until the caller's maintenance
	 * limit is used up or ten picks have been tried; the caller sets the limit as a fraction of
	 * the system's AI support that depends on the fleet's role.
	 */
	private boolean checkBaseDefenceFleet(Fleet f, DefaultFleetComposition composition, long max, AtomicLong shipyardCapacityPool)
	{
		if (f.getMobileMaintenanceSCU()>max)
		{
			return false;
		}
		
		long supply=composition.getTotalShipyardCapacity()/30L;
		
		int excessCount=0;
		
		// Counts designs that fit the largest shipyard; the random pick below uses this count as
		// the bound on the array index.
		for (int i=0;i<MILITARY_EXCESS.length;i++)
		{
			if (MILITARY_EXCESS[i].getVolume()<=composition.getMaxShipyardCapacity())
			{
				excessCount++;
			}
		}
		
		if (excessCount>0)
		{
			int tries=0;
			
			double d=max-f.getMobileMaintenanceSCU();
			
			// The try counter ends the loop when picks keep being rejected, since d only falls
			// after a successful order.
			while (d>0.0 && tries<10)
			{
				tries++;
				
				int index=context.getRandomizer().nextInt(excessCount);
				
				MobileHullDesign design=MILITARY_EXCESS[index];
				
				int classCount=composition.getMemberClassCount(design.getTypeClass());
				int typeCount=composition.getMemberTypeCount(design.getType());
				
				double localSCU=design.getMaintenanceSCU();

				// A pick is rejected when the fleet already holds 20 of its class or 60 of its
				// hull type, or when its upkeep exceeds what is left.
				if (classCount<20 && typeCount<60)
				{
					if (d>=localSCU)
					{
						boolean success=tryBuildMember(f,design,shipyardCapacityPool,supply);
						
						if (!success)
						{
							// failed to build
							
							f.putAIStringValue(113,design.getUID());
							
							// AI string 113 is read by checkExistingBuild at the start of the next
							// pass, so the failed design is tried first again.
							return true;
						}
						
						d-=localSCU;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Forms one inter-system transport while there are fewer registered transports than occupied
	 * systems; the creation result is returned, so a new transport also ends the shipyard chain
	 * for this pass.
	 */
	private boolean checkInterSystemTransportFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		if (interSystemTransportFleets.size()<getOccupiedSystems().size())
		{
			boolean success=createInterSystemTransportFleet(f,maintenanceCapacity,composition);
			return success;
		}
		
		return false;
	}

	private boolean createInterSystemTransportFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition)
	{
		// Nothing can form when the largest shipyard cannot hold a CTV Type I, which counts as
		// nothing to do.
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.CTV_TYPE_I.getVolume())
		{
			return false;
		}
		
		// One to four transports are wanted. A faction hostile to the player adds escorts:
		// ctvCount + nextInt(3 * ctvCount) each of IGA and IFA and ctvCount + nextInt(2 *
		// ctvCount) of IDA, so two transports bring 2 to 7 IGA and IFA and 2 to 5 IDA.
		int ctvCount=1+context.getRandomizer().nextInt(4);
		
		boolean isPlayerHostile=faction.isHostileTowardsPlayer();
		
		int igaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*3):0);
		int ifaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*3):0);
		int idaCount=(isPlayerHostile?ctvCount+context.getRandomizer().nextInt(ctvCount*2):0);

		List<FleetMember> members=new LinkedList<FleetMember>();
		
		List<FleetMember> constituents=f.getConstituents();
		
		// Shuffling makes the chosen members a random pick among the fleet's constituents.
		Collections.shuffle(constituents);

		for (FleetMember member : constituents)
		{
			if (member.getType().equals("CTV") && ctvCount>0)
			{
				members.add(member);
				ctvCount--;
			}

			if (member.getType().equals("IGA") && igaCount>0)
			{
				members.add(member);
				igaCount--;
			}

			if (member.getType().equals("IFA") && ifaCount>0)
			{
				members.add(member);
				ifaCount--;
			}

			if (member.getType().equals("IDA") && idaCount>0)
			{
				members.add(member);
				idaCount--;
			}
		}
		
		// The fleet forms only if every wanted transport was found; missing escorts do not stop
		// it.
		if (members.size()>0 && ctvCount==0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomGeneralTransportFleetName(context.getRandomizer()));
			Fleet intersystem=new Fleet(descriptor);
			
			intersystem.init(context);
			
			for (FleetMember member : members)
			{
				member.getDockModel().removeAll();
				member.setFleet(intersystem);
			}		
			
			// Role 13 is what establishControlImpl and factionFleetRemoved use to track transports
			// in interSystemTransportFleets.
			intersystem.putAIIntegerValue(100,13L);
			
			intersystem.spawnFrom(f);
			
			intersystem.setDesignation(Designation.Cargo);
			
			orbitPrimary(intersystem);
			
			return true;
		}
		
		return false;
	}

	private boolean checkScoutFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		// Only a missing or destroyed scout for this system leads to a new one; an existing scout
		// is never topped up.
		Fleet scout=getScoutFleet(f.getSolarModel());
		
		if (scout==null)
		{
			boolean success=createScoutFleet(f,maintenanceCapacity,composition);
			return success;
		}
		
		return false;
	}

	private boolean createScoutFleet(Fleet f, int maintenanceCapacity, DefaultFleetComposition composition)
	{
		// The largest shipyard must fit an IGA Escapade before any scout can form.
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.IGA_ESCAPADE.getVolume())
		{
			return false;
		}
		
		List<FleetMember> members=new LinkedList<FleetMember>();
		
		List<FleetMember> constituents=f.getConstituents();
		
		LinkedList<FleetMember> iga=new LinkedList<FleetMember>();
		LinkedList<FleetMember> ifx=new LinkedList<FleetMember>();
		LinkedList<FleetMember> idx=new LinkedList<FleetMember>();
		LinkedList<FleetMember> icx=new LinkedList<FleetMember>();
		
		// Members are sorted into four hull-type buckets; other types are ignored.
		for (FleetMember member : constituents)
		{
			if (member.getType().equals("IGA"))
			{
				iga.add(member);
			}
			else
			if (member.getType().equals("IFX"))
			{
				ifx.add(member);
			}
			else
			if (member.getType().equals("IDX"))
			{
				idx.add(member);
			}
			else
			if (member.getType().equals("ICX"))
			{
				icx.add(member);
			}
		}
		
		Collections.shuffle(iga);
		
		// Counts drawn: 4 to 8 IGA, 4 to 6 IFX, 2 to 4 IDX and 1 to 2 ICX, each limited by what
		// the fleet holds.
		int n=4+context.getRandomizer().nextInt(5);
		
		for (int i=0;i<n && iga.size()>0;i++)
		{
			members.add(iga.removeFirst());
		}
		
		Collections.shuffle(ifx);
		
		n=4+context.getRandomizer().nextInt(3);

		for (int i=0;i<n && ifx.size()>0;i++)
		{
			members.add(ifx.removeFirst());
		}

		Collections.shuffle(idx);
		
		n=2+context.getRandomizer().nextInt(3);

		for (int i=0;i<n && idx.size()>0;i++)
		{
			members.add(idx.removeFirst());
		}

		Collections.shuffle(icx);
		
		n=1+context.getRandomizer().nextInt(2);

		for (int i=0;i<n && icx.size()>0;i++)
		{
			members.add(icx.removeFirst());
		}
		
		// At least seven members are needed. Example: five IGA and two IFX with no IDX or ICX give
		// seven and a scout forms; six members in all form nothing.
		if (members.size()>6)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomScoutFleetName(context.getRandomizer()));
			Fleet scout=new Fleet(descriptor);
			
			scout.init(context);
			
			for (FleetMember member : members)
			{
				member.getDockModel().removeAll();
				member.setFleet(scout);
			}		
			
			scout.putAIIntegerValue(100,7L);
			
			scout.spawnFrom(f);
			
			scout.setDesignation(Designation.Military);
			
			orbitPrimary(scout);
			
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet f, DefaultFleetComposition composition, AtomicLong shipyardCapacityPool)
	{
		SolarModel model=f.getSolarModel();
		
		if (model!=null)
		{
			// With no guard a new one is carved from the base; with one, it is topped up through
			// checkBattleFleet.
			Fleet guard=getGuardFleet(f.getSolarModel());
			
			if (guard==null)
			{
				boolean success=createGuardFleet(f,composition);
				return success;
			}
			else
			{
				// The system's AI support is passed on; the five-argument overload divides it by
				// three.
				long max=model.getAISupport();
				
				boolean success=checkGuardFleet(f,composition,guard,max,shipyardCapacityPool);
				
				return success;
			}
		}
		
		return false;
	}

	private boolean createGuardFleet(Fleet f, DefaultFleetComposition composition)
	{
		if (composition.getMaxShipyardCapacity()<EmpireGroupStaticData.IGA_ESCAPADE.getVolume())
		{
			return false;
		}
		
		// Up to two members of the Escapade class, two of the Endeavour class and one of the
		// Gladiator class, taken in constituent order with no shuffle; any one member is enough to
		// form a guard.
		int escapade=2;
		int endeavour=2;
		int gladiator=1;
		
		List<FleetMember> members=new LinkedList<FleetMember>();
		
		for (FleetMember member : f.getConstituents())
		{
			if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ESCAPADE.getTypeClass()) && escapade>0)
			{
				members.add(member);
				escapade--;
			}

			if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavour>0)
			{
				members.add(member);
				endeavour--;
			}

			if (member.getTypeClass().equals(EmpireGroupStaticData.IFA_GLADIATOR.getTypeClass()) && gladiator>0)
			{
				members.add(member);
				gladiator--;
			}
		}
		
		if (members.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),EmpireGroupStaticData.getRandomGuardFleetName(context.getRandomizer()));
			Fleet guard=new Fleet(descriptor);
			
			guard.init(context);
			
			for (FleetMember member : members)
			{
				member.getDockModel().removeAll();
				member.setFleet(guard);
			}		
			
			// Role 3 makes establishControlImpl register the fleet as this system's guard.
			guard.putAIIntegerValue(100,3L);
			
			guard.spawnFrom(f);
			
			orbitPrimary(guard);
			
			return true;
		}
		
		return false;
	}

	private boolean checkGuardFleet(Fleet f, DefaultFleetComposition composition, Fleet guard, long max, AtomicLong shipyardCapacityPool)
	{
		// A guard may cost up to one third of the system's AI support in upkeep; 4 becomes the
		// role of the transfer fleet that carries new members over.
		return checkBattleFleet(f,composition,guard,MILITARY_GUARD,max/3L,4);
	}

	/**
	 * Tops up an existing battle fleet from the base's members in two phases and sends the chosen
	 * members across in a new transfer fleet that joins by rendezvous. Returns true when a
	 * transfer fleet is sent, which ends the caller's chain; otherwise false.
	 */
	private boolean checkBattleFleet(Fleet base, DefaultFleetComposition composition, Fleet battle, MobileHullTypeDesigns[] spec, long max, int fleetAndTransferType)
	{
		// Upkeep already over the limit means nothing to add.
		if (battle.getMaintenanceSCU()>max)
		{
			return false;
		}
		
		battle.getFleetComposition(battleFleetComposition);
		
		List<FleetMember> purchaseDesigns=new LinkedList<FleetMember>();
		
		double remainingSCU=max-battle.getMaintenanceSCU();
		
		if (remainingSCU>0)
		{
			// Phase one meets each design class's minimum; tryObtainMultiple collects up to the
			// shortfall into purchaseDesigns and reports the upkeep taken, which comes off the
			// remaining SCU.
			for (int i=0;i<spec.length && remainingSCU>0;i++)
			{
				MobileHullTypeDesigns clazz=spec[i];
				
				for (int j=0;j<clazz.designs.length;j++)
				{
					int actualTypeClassCount=battleFleetComposition.getMemberClassCount(clazz.designs[j].getTypeClass());
					
					if (actualTypeClassCount<clazz.minClassCount)
					{
						double newSCU=tryObtainMultiple(clazz.designs[j],clazz.minClassCount-actualTypeClassCount,purchaseDesigns,battleFleetComposition,base);
						remainingSCU-=newSCU;
					}
				}
			}
		}
		
		if (remainingSCU>0)
		{
			Set<String> okType=new TreeSet<String>();
			Map<String,Integer> okClassMax=new TreeMap<String,Integer>();
			
			for (MobileHullTypeDesigns clazz : spec)
			{
				for (int j=0;j<clazz.designs.length;j++)
				{
					// Allowed members are matched on hull type and class together, joined with a
					// slash.
					okType.add(clazz.designs[j].getType()+"/"+clazz.designs[j].getTypeClass());
					// The per-type cap comes from the entry's maxTypeCount; a later entry with the
					// same hull type replaces an earlier cap.
					okClassMax.put(clazz.designs[j].getType(),clazz.maxTypeCount);
				}
			}
			
			// Phase two draws from the base's military mobile members in random order.
			List<FleetMember> members=composition.getMilitaryMobileMembers(); 
			
			Collections.shuffle(members);
			
			for (FleetMember member : members)
			{
				String type=member.getType()+"/"+member.getTypeClass();
				
				if (okType.contains(type))
				{
					Integer localMax=okClassMax.getOrDefault(member.getType(),Integer.valueOf(0));
					
					int actualTypeCount=battleFleetComposition.getMemberTypeCount(member.getType());
					
					// Each accepted member lowers its type's remaining cap by one while the battle
					// fleet's count stays fixed during the loop. Example: cap 20 with 18 already
					// in the fleet accepts two members, since 20 > 18 and 19 > 18 but 18 > 18
					// fails.
					if (localMax.intValue()>actualTypeCount)
					{
						okClassMax.put(member.getType(),Integer.valueOf(localMax-1));
						purchaseDesigns.add(member);
						remainingSCU-=member.getMaintenanceSCU();
						
						// The last accepted member may take the remaining SCU below zero; the loop
						// stops only once it reaches zero or below.
						if (remainingSCU<=0.0)
						{
							break;
						}
					}
				}
			}
		}
		
		if (purchaseDesigns.size()>0)
		{
			FleetDescriptor descriptor=new FleetDescriptor(context.getUIDManager().obtainFleetUID(),"Transfer");
			Fleet transferFleet=new Fleet(descriptor);
			
			transferFleet.init(context);
			
			for (FleetMember member : purchaseDesigns)
			{
				member.getDockModel().removeAll();
				member.setFleet(transferFleet);
			}		
			
			// The transfer fleet carries the caller's code as its role: 4 for guards, 6 for tackle
			// and 11 for interdiction.
			transferFleet.putAIIntegerValue(100,fleetAndTransferType);
			
			transferFleet.spawnFrom(base);
			
			// The rendezvous task targets the battle fleet with Fleet.RANGE and a join action, so
			// the members merge into it when they meet.
			transferFleet.setTask(new RendezvousTask(transferFleet,context,DEFAULT_TASK_CALLBACK,battle,Fleet.RANGE,new JoinRendezvousAction()));
			
			return true;
		}

		return false;
	}

// Private ------------------------------------------------------------------------------------------------------------------

    private boolean checkTackleFleet(Fleet factionFleet, DefaultFleetComposition composition, AtomicLong capacity) {
        // Mirrors checkGuardFleet for tackle fleets: create when missing, otherwise top up.
        SolarModel solarModel = factionFleet.getSolarModel();
        if (solarModel != null) {
            Fleet tackleFleet = getTackleFleet(solarModel);
            if (tackleFleet == null) {
                return createTackleFleet(factionFleet, composition);
            } else {
                return checkTackleFleet(factionFleet, composition, tackleFleet, solarModel.getAISupport(), capacity);
            }
        } else {
            return false;
        }
    }

    private boolean createTackleFleet(Fleet factionFleet, DefaultFleetComposition composition) {
        if (composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.IGA_ENDEAVOUR.getVolume()) {
            // Up to two members of the Havoc class, two of the Herald class and one of the
            // Endeavour class, in constituent order; the shipyard gate is the Endeavour volume.
            int havocLimit = 2;
            int heraldLimit = 2;
            int endeavourLimit = 1;

            List<FleetMember> members = new LinkedList<>();
            for (FleetMember member : factionFleet.getConstituents()) {
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGL_HAVOC.getTypeClass()) && havocLimit > 0) {
                    members.add(member);
                    havocLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGL_HERALD.getTypeClass()) && heraldLimit > 0) {
                    members.add(member);
                    heraldLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavourLimit > 0) {
                    members.add(member);
                    endeavourLimit--;
                }
            }
            if (members.size() > 0) {
                FleetDescriptor tackleDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                        EmpireGroupStaticData.getRandomTackleFleetName(context.getRandomizer()));
                Fleet tackleFleet = new Fleet(tackleDescriptor);
                tackleFleet.init(context);
                for (FleetMember member : members) {
                    member.getDockModel().removeAll();
                    member.setFleet(tackleFleet);
                }
                tackleFleet.putAIIntegerValue(100, 5L);
                tackleFleet.spawnFrom(factionFleet);
                orbitPrimary(tackleFleet);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean checkTackleFleet(Fleet factionFleet, DefaultFleetComposition composition, Fleet tackleFleet,
            long aiSupport, @SuppressWarnings("unused") AtomicLong capacity) {
        // A tackle fleet may cost up to one sixth of the system's AI support; transfer fleets get
        // role 6.
        return checkBattleFleet(factionFleet, composition, tackleFleet, MILITARY_TACKLE, aiSupport / 6, 6);
    }

    /**
     * A fleet can found seed fleets only if its largest shipyard fits a CFB Fabricator.
     */
    private boolean isSeedSource(ShipyardCapacityFleetComposition composition) {
        return composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CFB_FABRICATOR.getVolume();
    }

    /**
     * Carves a seed fleet out of the given fleet, taking members from a shuffled copy of the
     * constituent list so the fleet's own list order is untouched. A role-15 Habitat fleet forms
     * only when a fabricator, a refinery, three CTV and three CPV were all found; escorts and
     * extractors are optional. Returns null otherwise.
     */
    private Fleet createSeedFleet(Fleet factionFleet, ShipyardCapacityFleetComposition composition) {
        if (!isSeedSource(composition)) {
            return null;
        }

        int fabricatorLimit = 1;
        int refineryLimit = 1;

        // Members are taken in random order, up to a limit per type
        int transportLimit = 3;
        int shuttleLimit = 3;
        int igaLimit = 4;
        int ifaLimit = 4;
        int idaLimit = 2;
        int extractorLimit = 4;

        List<FleetMember> members = new LinkedList<>();
        List<FleetMember> workingMembers = new LinkedList<FleetMember>(factionFleet.getConstituents());
        Collections.shuffle(workingMembers);
        for (FleetMember member : workingMembers) {
            if (member.getType().equals("IGA") && igaLimit > 0) {
                members.add(member);
                igaLimit--;
            }
            if (member.getType().equals("IFA") && ifaLimit > 0) {
                members.add(member);
                ifaLimit--;
            }
            if (member.getType().equals("IDA") && idaLimit > 0) {
                members.add(member);
                idaLimit--;
            }
            if (member.getType().equals("CTV") && transportLimit > 0) {
                members.add(member);
                transportLimit--;
            }
            if (member.getType().equals("CPV") && shuttleLimit > 0) {
                members.add(member);
                shuttleLimit--;
            }
            if (member.getType().equals("CEV") && extractorLimit > 0) {
                members.add(member);
                extractorLimit--;
            }
            if (member.getTypeClass().equals(EmpireGroupStaticData.CFB_FABRICATOR.getTypeClass()) && fabricatorLimit > 0) {
                members.add(member);
                fabricatorLimit--;
            }
            if (member.getTypeClass().equals(EmpireGroupStaticData.CFR_REFINERY.getTypeClass()) && refineryLimit > 0) {
                members.add(member);
                refineryLimit--;
            }
        }
        // A seed fleet needs a fabricator, a refinery and the full count of transports and shuttles
        if (fabricatorLimit == 0 && refineryLimit == 0 && transportLimit == 0 && shuttleLimit == 0) {
            FleetDescriptor seedDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                    EmpireGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
            Fleet seedFleet = new Fleet(seedDescriptor);
            seedFleet.init(context);
            for (FleetMember member : members) {
                member.getDockModel().removeAll();
                member.setFleet(seedFleet);
            }
            // Role 15 is the seed role factionFleetArrivedImpl acts on when the fleet reaches the
            // system named in its AI string 111.
            seedFleet.putAIIntegerValue(100, 15L);
            seedFleet.spawnFrom(factionFleet);
            seedFleet.setDesignation(Designation.Habitat);
            orbitPrimary(seedFleet);
            return seedFleet;
        } else {
            return null;
        }
    }

    private boolean checkBeltBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors - up to 5
        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < 5
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        return false;
    }

    /**
     * Always false, so outposts move straight on to the next check in their chain.
     */
    private boolean checkOutpostPrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        return false;
    }

    /**
     * Always false, so naval bases move straight on to the next check in their chain.
     */
    private boolean checkNavalBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        return false;
    }

    /**
     * Same as the belt version but stops at two extractors.
     */
    private boolean checkFilamentBasePrimaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors - up to 2
        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < 2
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        return false;
    }

    /**
     * Orders support craft in sets sized by the fleet scale, with tryBuildMultiple taking the
     * target count. Example: scale 8 asks for 5 shuttles, 4 ferries, 1 liner, then 4, 2 and 1 of
     * Type I, II and III for both extractors and transports, plus one fabricator and one refinery.
     * The first failed order stops the chain.
     */
    private boolean checkGeneralAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        long chunk = composition.getTotalShipyardCapacity() / 30;
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_SHUTTLE, Math.min(skipFactor, 5), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_FERRY, Math.min(skipFactor, 4), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CPV_LINER, Math.min(skipFactor / 5, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_I, Math.min(skipFactor / 2, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_II, Math.min(skipFactor / 4, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CEV_TYPE_III, Math.min(skipFactor / 8, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_I, Math.min(skipFactor / 2, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_II, Math.min(skipFactor / 4, 10), anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CTV_TYPE_III, Math.min(skipFactor / 8, 10), anchor, composition, chunk, capacity)) {
            return true;
        }

        if (!tryBuildMultiple(EmpireGroupStaticData.CFB_FABRICATOR, 1, anchor, composition, chunk, capacity)) {
            return true;
        }
        if (!tryBuildMultiple(EmpireGroupStaticData.CFR_REFINERY, 1, anchor, composition, chunk, capacity)) {
            return true;
        }

        return false;
    }

    private boolean checkBeltBaseAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors of each type, scaled by the skip factor and capped at 10 each

        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < Math.min(skipFactor * 2, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        int extractorIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_II.getTypeClass());
        while (extractorIICount < Math.min(skipFactor - 4, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_II.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_II, capacity, chunk)) {
                return true;
            }
            extractorIICount++;
        }

        int extractorIIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_III.getTypeClass());
        while (extractorIIICount < Math.min(skipFactor - 10, 10)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_III.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_III, capacity, chunk)) {
                return true;
            }
            extractorIIICount++;
        }

        return false;
    }

    private boolean checkFilamentBaseAncillaryFleet(Fleet anchor, int skipFactor, DefaultFleetComposition composition,
            AtomicLong capacity) {
        // Extractors of each type, scaled by the skip factor with small caps

        int extractorCount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_I.getTypeClass());
        long chunk = composition.getTotalShipyardCapacity() / 30;
        while (extractorCount < Math.min(skipFactor * 2, 2)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_I.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_I, capacity, chunk)) {
                return true;
            }
            extractorCount++;
        }

        int extractorIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_II.getTypeClass());
        while (extractorIICount < Math.min(skipFactor - 4, 4)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_II.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_II, capacity, chunk)) {
                return true;
            }
            extractorIICount++;
        }

        int extractorIIICount = composition.getMemberClassCount(EmpireGroupStaticData.CEV_TYPE_III.getTypeClass());
        while (extractorIIICount < Math.min(skipFactor - 10, 2)
                && composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.CEV_TYPE_III.getVolume()) {
            if (!tryBuildMember(anchor, EmpireGroupStaticData.CEV_TYPE_III, capacity, chunk)) {
                return true;
            }
            extractorIIICount++;
        }

        return false;
    }

    /**
     * Mirrors checkGuardFleet for interdiction fleets: create when missing, otherwise top up.
     */
    private boolean checkInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition, AtomicLong capacity) {
        SolarModel solarModel = factionFleet.getSolarModel();
        if (solarModel != null) {
            Fleet interdictionFleet = getInterdictionFleet(factionFleet.getSolarModel());
            if (interdictionFleet == null) {
                return createInterdictionFleet(factionFleet, composition);
            } else {
                return checkInterdictionFleet(factionFleet, composition, interdictionFleet, solarModel.getAISupport(),
                        capacity);
            }
        } else {
            return false;
        }
    }

    /**
     * Up to two Escapade-class, two Endeavour-class and one Decade-class member, in constituent
     * order; any one member forms a role-10 fleet.
     */
    private boolean createInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition) {
        if (composition.getMaxShipyardCapacity() >= EmpireGroupStaticData.IGA_ESCAPADE.getVolume()) {
            int escapadeLimit = 2;
            int endeavourLimit = 2;
            int decadeLimit = 1;
            List<FleetMember> members = new LinkedList<>();
            for (FleetMember member : factionFleet.getConstituents()) {
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ESCAPADE.getTypeClass()) && escapadeLimit > 0) {
                    members.add(member);
                    escapadeLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IGA_ENDEAVOUR.getTypeClass()) && endeavourLimit > 0) {
                    members.add(member);
                    endeavourLimit--;
                }
                if (member.getTypeClass().equals(EmpireGroupStaticData.IFX_DECADE.getTypeClass()) && decadeLimit > 0) {
                    members.add(member);
                    decadeLimit--;
                }
            }
            if (members.size() > 0) {
                FleetDescriptor interdictionDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
                        EmpireGroupStaticData.getRandomInterdictionFleetName(context.getRandomizer()));
                Fleet interdictionFleet = new Fleet(interdictionDescriptor);
                interdictionFleet.init(context);
                for (FleetMember member : members) {
                    member.getDockModel().removeAll();
                    member.setFleet(interdictionFleet);
                }
                interdictionFleet.putAIIntegerValue(100, 10L);
                interdictionFleet.spawnFrom(factionFleet);
                orbitPrimary(interdictionFleet);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean checkInterdictionFleet(Fleet factionFleet, DefaultFleetComposition composition, Fleet interdictionFleet,
            long aiSupport, @SuppressWarnings("unused") AtomicLong capacity) {
        // An interdiction fleet may cost up to one third of the system's AI support; transfer
        // fleets get role 11.
        return checkBattleFleet(factionFleet, composition, interdictionFleet, MILITARY_INTERDICTION, aiSupport / 3, 11);
    }

    /**
     * Every fleet uses the same default callback whatever task is being recovered.
     */
    @Override
    public FleetTaskCallback getTaskCallback(Fleet factionFleet, RecoverableTask recoverableTask) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public FleetTaskCallback getDefaultTaskCallback(Fleet source) {
        return DEFAULT_TASK_CALLBACK;
    }

    @Override
    public void factionFleetLeft(Fleet factionFleet, SolarModel solarModel) {
        // Stops listening to a system once no fleet of this faction remains there.
        if (solarModel.getFactionFleets(faction).size() == 0) {
            solarModel.removeSolarModelListener(aiSolarModelListener);
        }
    }

    @Override
    public void factionFleetArrived(final Fleet factionFleet, final SolarModel solarModel) {
        // Arrival handling is handed to the task manager rather than done in the caller; the
        // runnable takes the controller lock itself.
        context.getTaskManager().execute(new Runnable() {
            @Override
            public void run() {
                ReentrantLock lock = getLock();
                lock.lock();
                try {
                    factionFleetArrivedImpl(factionFleet, solarModel);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void factionFleetArrivedImpl(Fleet factionFleet, final SolarModel solarModel) {
        // The player check runs for every arriving fleet, whatever its role.
        checkForPlayer(solarModel);
        
        // AI integer 100 is the role, AI string 109 the fleet's home or primary system and 111 its
        // current destination; each case clears 111 only on reaching that destination.
        Long orders = factionFleet.getAIIntegerValue(100);
        String primaryUID = factionFleet.getAIStringValue(109);
        String destinationUID = factionFleet.getAIStringValue(111);

        if (orders != null) {
            switch (orders.intValue()) {
                // A scout reaching its destination orbits a random body; in every case it listens
                // to the system and checks for offence.
                case 7: {
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        orbitRandom(factionFleet);
                    }
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    checkOffence(solarModel);
                    break;
                }
                // At its destination a role-8 fleet that is also at its primary system takes up
                // orbit there, while any other destination starts an assault; passing through only
                // checks for offence.
                case 8: {
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        // Check to see if we're at our primary objective
                        if (Objects.equals(primaryUID, solarModel.getUID())) {
                            orbitPrimary(factionFleet);
                            checkOffence(solarModel);
                        } else {
                            beginAssault(factionFleet, solarModel);
                        }
                    } else {
                        checkOffence(solarModel);
                    }
                    break;
                }
                // Role-13 transports act only at their destination: they hand cargo to the
                // system's transport target through an export rendezvous, or orbit the primary
                // when there is none.
                case 13: {
                    // Transport: meet the export target, or hold at the primary
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        Fleet targetFleet = getTransportTarget(solarModel);
                        if (targetFleet != null) {
                            factionFleet.rendezvous(targetFleet, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
                        } else {
                            orbitPrimary(factionFleet);
                        }
                    }
                    break;
                }
                // Role-15 seed fleets call seed on arrival at the destination dispatchSeed
                // recorded.
                case 15: {
                    // Seed fleet reached its destination
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        seed(factionFleet, solarModel);
                    }
                    break;
                }
                // Role-34 fleets always check faction defence; at their destination they first
                // take up orbit at the primary.
                case 34: {
                    solarModel.addSolarModelListener(aiSolarModelListener);
                    if (destinationUID != null && destinationUID.equals(solarModel.getUID())) {
                        factionFleet.removeAIStringValue(111);
                        orbitPrimary(factionFleet);
                        checkFactionDefence(factionFleet);
                    } else {
                        checkFactionDefence(factionFleet);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts an orbital build on a resource field not yet seeded, recording the field's UID in the
     * fleet's AI string 120. Returns false for a null field or one already in the seeded set, so
     * seed() moves to its next choice.
     */
    private boolean trySeedBelt(Fleet anchor, SolarModel sourceModel, String factionUID, OrbitalResourceField belt,
            Set<String> bases) {
        if (belt != null && !bases.contains(belt.getUID())) {
            anchor.putAIStringValue(120, belt.getUID());
            anchor.buildOrbital(belt, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call starts at most one build: fields first, then the primary body, then rocky planets,
     * then satellites; with nothing left the fleet orbits the primary. A held system sends the
     * fleet back to the system in AI string 109 instead.
     */
    private void seed(Fleet anchor, SolarModel solarModel) {
        // Same occupancy rule as the first two terms of checkSeedPrecondition: a system occupied
        // by another non-player faction, or by the player unless this faction recently conquered
        // it, cannot be seeded.
        if (isNonPlayerOccupied(solarModel) || (solarModel.isPlayerOccupied() && !solarModel.isRecentConquest(faction))) {
            // System is held by someone else, so jump back to the recorded system
            String destinationUID = anchor.getAIStringValue(109);
            if (destinationUID != null) {
                SolarModel destination = context.getGalacticModel().getSolarModelByUID(destinationUID);
                if (destination != null) {
                    anchor.generalJump(destination, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
                }
            }
        } else {
            // The current system becomes the fleet's home, so a later retreat returns here.
            anchor.putAIStringValue(109, solarModel.getUID());
            
            Orbitable primary = solarModel.getPrimaryOrbitable();
            Set<String> bases = getSeededObjects(solarModel);
            String factionUID = nameFactory.getSystemName(faction, solarModel);
            
            // Belts and bodies are seeded only in systems with a filament field, the same rule
            // isSeedCandidate applies.
            OrbitalResourceField centralBelt = solarModel.getFilamentField();
            if (centralBelt != null) {
                if (trySeedBelt(anchor, solarModel, factionUID, centralBelt, bases)) {
                    return;
                }
                if (trySeedBelt(anchor, solarModel, factionUID, solarModel.getInnerAsteroidField(), bases)) {
                    return;
                }
                if (trySeedBelt(anchor, solarModel, factionUID, solarModel.getOuterAsteroidField(), bases)) {
                    return;
                }
            }
            
            // Naval base is tested first, then major and minor outposts; each starts the same
            // orbital build on the primary.
            if (primary != null && !bases.contains(primary.getUID())) {
                if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                } else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                } else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
                    anchor.putAIStringValue(120, primary.getUID());
                    anchor.buildOrbital(primary);
                    return;
                }
            }

            // A rocky planet qualifies when unlinked and unseeded and it passes either the seed or
            // the mine test; both start an industrial-minerals base.
            for (RockyPlanet candidate : solarModel.getRockyPlanets()) {
                if (centralBelt != null && candidate.getLinkedFleet() == null && !bases.contains(candidate.getUID())) {
                    if (EmpireGroupStaticData.isPlanetSeedCandidate(candidate)) {
                        anchor.putAIStringValue(120, candidate.getUID());
                        anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                        return;
                    } else if (EmpireGroupStaticData.isPlanetMineCandidate(candidate)) {
                        anchor.putAIStringValue(120, candidate.getUID());
                        anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                        return;
                    }
                }
            }
                
            // Satellites follow the same rule with the satellite seed test.
            for (Satellite candidate : solarModel.getSatellites()) {
                if (centralBelt != null && EmpireGroupStaticData.isSatelliteSeedCandidate(candidate)
                        && candidate.getLinkedFleet() == null && !bases.contains(candidate.getUID())) {
                    anchor.putAIStringValue(120, candidate.getUID());
                    anchor.buildBase(candidate, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }
            
            // Nothing left to seed here, so hold at the primary
            orbitPrimary(anchor);
        }
    }

	@Override
	public void factionFleetPostPlayerCombat(SolarModel model, Fleet fleet, Fleet otherFleet, long time) {
		// A destroyed station of role 1, 2, 16, 22 or 23 produces refugees and an armistice check
		// with the player. A destroyed scout bound for a system holding player fleets marks that
		// system in storyline AI string set 3, which the route constraint, evacuateFleet and
		// FleetScoutTick avoid while this faction is hostile to the player. Surviving fleets are
		// reset.
		if (fleet.isDestroyed()) {
			Long type = fleet.getAIIntegerValue(100);
			if (type != null) {
				switch ((int) type.longValue()) {
				case 1 : 
				case 2 : 
				case 16 : 
				case 22 : 
				case 23: {
					createRefugees(model, time);
					
					checkPlayerArmistice();
				} break;
				case 7: {
					String systemUID = fleet.getAIStringValue(111);
					if (systemUID != null) {
						SolarModel otherModel = context.getGalacticModel().getSolarModelByUID(systemUID);
						if (otherModel != null) {
							if (otherModel.hasPlayerFleets()) {
								context.getStoryline().addAIStringSetValue(3, systemUID);
							}
						}
					}
				} break;
				}
			}
		} else {
			resetFleet(fleet);
		}
	}

	@Override
	public void factionFleetPostAICombat(SolarModel model, Fleet fleet, Fleet otherFleet, long time) {
		// Against other AI factions only refugees follow a station's loss; there is no armistice
		// check and no marking of systems.
		if (fleet.isDestroyed()) {
			Long type = fleet.getAIIntegerValue(100);
			if (type != null) {
				switch ((int) type.longValue()) {
				case 1 : 
				case 2 : 
				case 16 : 
				case 22 : 
				case 23: {
					createRefugees(model, time);
				} break;
				}
			}
		} else {
			resetFleet(fleet);
		}
	}

	/**
	 * Chooses the fleet whose threat is closest to this fleet's among those with at least half its
	 * threat; ties keep the earlier fleet and no match gives null. Example: own threat 10 with
	 * candidates 4, 6 and 13 skips 4 (below 5) and picks 13, since |10 - 13| = 3 beats |10 - 6| =
	 * 4.
	 */
	@Override
	public Fleet queryInterdict(Fleet fleet, List<Fleet> fleets) {
		double threat = fleet.getThreat();
		Fleet target = null;
		double bestDelta = 0;
		for (Fleet otherFleet : fleets) {
			double otherThreat = otherFleet.getThreat();
			if (otherThreat >= (threat/2)) {
				if (target == null) {
					target = otherFleet;
					bestDelta = Math.abs(threat - otherThreat);
				} else {
					double delta = Math.abs(threat - otherThreat);
					if (delta < bestDelta) {
						target = otherFleet;
						bestDelta = delta;
					}
				}
			}
		}
		return target;
	}

	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel model) {
		super.factionFleetRemoved(faction, fleet, model);
		
		Long type = fleet.getAIIntegerValue(100);
		// A missing role maps to 0 so the switch never unboxes null.
		switch ((type == null) ? 0 : (int) type.longValue()) {
		case 13: {
			// Dropping the transport lowers the count checkInterSystemTransportFleet compares
			// against occupied systems, letting a replacement form.
			interSystemTransportFleets.remove(fleet);		
		} break;
		}		
	}

	@Override
	public void resetScout(Fleet fleet) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Destroyed fleets and fleets that cannot jump keep their state.
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			} 

			orbitRandom(fleet);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Uniform in [base, 2 * base); base 1000 gives 1000 to 1999, and base 0 gives 0.
	 */
	private final static long getRandomModules(long base, Random randomizer) {
		return (long) (base + (randomizer.nextDouble()*base));
	}

	/**
	 * Places the starting stations of a system for a faction. Every belt and body station depends
	 * on a filament field; the primary station is placed in any system with a primary body.
	 * Members added here start at the drawn module count, unlike the daily composition checks,
	 * which add one module and set a desired count.
	 */
	@Override
	public void seed(Volume volume, DiasporaContext context, Faction faction) {
		SolarModel solarModel = volume.getSolarModel();
		String systemName = nameFactory.getSystemName(faction, solarModel);
		Random randomiser = context.getRandomizer();
		
		// place the filament station ... 
		{
			OrbitalResourceField field = solarModel.getFilamentField();
			if (field != null) {
				String stationName = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
				Fleet stationFleet = EmpireGroupStaticData.FLEET_SEED_FILAMENT.create(stationName, faction, nameFactory, context);
				solarModel.addSolarObject(stationFleet);	
				
				// register the simple ai
				stationFleet.putAIIntegerValue(100, 12L);
				
				// position in orbit ...
				OrbitalConfiguration fieldOrbit = field.getOrbitalConfiguration();
				fieldOrbit.getOrbitalPeriod();
				fieldOrbit.getOrbitalRadius();
				// The station shares the field's orbital period, radius and speed with a zero
				// phase offset.
				stationFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(field, 0L, fieldOrbit.getOrbitalPeriod(), 0.0, fieldOrbit.getOrbitalRadius(), fieldOrbit.getOrbitalSpeed()));
				
				// get the station running ...
				addManufacturingStationFleetMember(context, stationFleet, getRandomModules(1500L*field.getAIExtraction(), randomiser));				
		
				// the remaining seeds are only placed in systems with a filament field
		
				// place the planet seeds ...
				for (RockyPlanet planet : solarModel.getRockyPlanets()) {
					// Seed candidates get role 1 with one habitat, a manufacturing member and
					// seven extraction members of falling size; mine candidates get role 19 and no
					// habitat.
					if (EmpireGroupStaticData.isPlanetSeedCandidate(planet)) {
						String name = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_PLANET.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 1L);

						// get the station running ...
						addBaseHabitatFleetMember(context, fleet, getRandomModules(10000000000L, randomiser));
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(40000L*planet.getAISupport(), randomiser));
						
						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(planet);
						// Planet and fleet are linked both ways; isSeedCandidate, seed() and the
						// daily composition check all read these links.
						planet.setLinkedFleet(fleet);
						
					} else if (EmpireGroupStaticData.isPlanetMineCandidate(planet)) {
						String name = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_PLANET.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 19L);

						// get the station running ...
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(400L*planet.getAISupport(), randomiser));

						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(planet);
						planet.setLinkedFleet(fleet);
						

					}
				}
				
				// place the satellite seeds ...
				for (Satellite satellite : solarModel.getSatellites()) {
					if (EmpireGroupStaticData.isSatelliteSeedCandidate(satellite)) {
						// Satellites are lettered by ordinal: ordinal 1 gives 'a', 2 gives 'b'.
						// Example: satellite ordinal 2 around the body with ordinal 3 in system S
						// is named "S IIIb".
						char ord = (char) ('a' + (satellite.getOrdinal()-1));
						String name = String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), ord);
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_SATELLITE.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 1L);

						// get the station running ...
						addBaseHabitatFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(40000L*satellite.getAISupport(), randomiser));
						
						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(satellite);
						satellite.setLinkedFleet(fleet);
						
					}
				}
				
				// place the mining stations ...
				{
					// Both asteroid belts get role-2 stations with the filament station's name
					// pattern and module draws at 2500 times the field's AI extraction.
					OrbitalResourceField outer = solarModel.getOuterAsteroidField();
					OrbitalResourceField inner = solarModel.getInnerAsteroidField();
					
					// outer field...
					if (outer != null) {
						String name = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_BELT.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 2L);
						
						// position in orbit ...
						OrbitalConfiguration orbit = outer.getOrbitalConfiguration();
						fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(outer, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
						
						// get the station running ...
						addManufacturingStationFleetMember(context, fleet, getRandomModules(2500L*outer.getAIExtraction(), randomiser));				
					}
					
					// inner
					if (inner != null) {
						String name = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_BELT.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 2L);
						
						// position in orbit ...
						OrbitalConfiguration orbit = inner.getOrbitalConfiguration();
						fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(inner, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
						
						// get the station running ...
						addManufacturingStationFleetMember(context, fleet, getRandomModules(2500L*inner.getAIExtraction(), randomiser));				
					}

					
				}	
			}
		}
		
		// place a base?
		{
			// Only one primary station is placed: naval base first, then major outpost, then minor
			// outpost, with roles 16, 22 and 23.
			Orbitable primary = solarModel.getPrimaryOrbitable();
			if (primary != null) {
				if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
					String name = nameFactory.getHubName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_NAVALBASE.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 16L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					// The cast treats the primary orbitable as a SolarObject, the type
					// AbsoluteOrbitingConfiguration takes.
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addNavalBaseFleetMember(context, fleet, getRandomModules(10000000000L, randomiser));	
				} else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
					String name = nameFactory.getOutpostName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 22L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addOutpostFleetMember(context, fleet, 50000000L);
					
				} else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
					String name = nameFactory.getOutpostName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 23L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addOutpostFleetMember(context, fleet, 5000000L);
				}
			}
		}
	}

	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		// Ship designs and skill models come from the faction group's static data.
		return EmpireGroupStaticData.SHIP_DESIGNS;
	}

	@Override
	public SkillModel createSkillModel() {
		return EmpireGroupStaticData.createSkillModel();
	}

	/**
	 * Builds a base member from a template with a new ship UID and skill model, initialises it,
	 * attaches it to the fleet and then recovers it. The other add…FleetMember methods follow the
	 * same four steps and differ only in the template.
	 */
	public LightweightBaseFleetMember addNavalBaseFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_NAVALBASE_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addOutpostFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_OUTPOST_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addManufacturingStationFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_BELT_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	/**
	 * Turns a newly built orbital fleet into a station. A resource field decides first: filament
	 * gives role 12, any other belt role 2. Without a field a linked planet decides, and otherwise
	 * the orbited primary. Each branch sets role, name and designation and calls establishControl
	 * before adding a one-module member with a desired count, so ticks are scheduled under the new
	 * role. Returns null when nothing matches.
	 */
	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		OrbitalResourceField ring = fleet.getOrbitingResourceField();
		if (ring != null) {				
			SolarModel model = ring.getSolarModel();
			switch (ring.getBeltType()) {			
			case Filament: {
				fleet.setName(nameFactory.getStationName(faction, model, "Imperial Supply Base"));
				fleet.putAIIntegerValue(100, 12L);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember member = addManufacturingStationFleetMember(context, fleet, 1);
				member.setDesiredModules(getRandomModules(1500L*ring.getAIExtraction(), context.getRandomizer()));
				return member;
			}
			default: {
				fleet.setName(nameFactory.getStationName(faction, model, "Imperial Supply Base"));
				fleet.putAIIntegerValue(100, 2L);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember member = addManufacturingStationFleetMember(context, fleet, 1);
				member.setDesiredModules(getRandomModules(2500L*ring.getAIExtraction(), context.getRandomizer()));
				return member;
			}}
	
		} else {					
			Planet linkedPlanet = fleet.getLinkedPlanet();
			if (linkedPlanet != null) {
				String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
	
				SolarModel solarModel = linkedPlanet.getSolarModel();
				Orbitable primary = solarModel.getPrimaryOrbitable();
				
				if (linkedPlanet instanceof RockyPlanet) {
					RockyPlanet rockyPlanet = (RockyPlanet) linkedPlanet;
					// A rocky primary becomes a minor outpost whatever the static-data tests say.
					if (rockyPlanet == primary) {
						// an outpost ...
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(5000000);
						return member;
					} else if (EmpireGroupStaticData.isPlanetSeedCandidate(rockyPlanet)) {
						// A seed candidate gets a habitat asking for 200000; a mine candidate gets
						// a manufacturing member asking for 40 to 80 times the planet's AI
						// support. A rocky planet passing neither falls through to the orbit test
						// below.
						fleet.putAIIntegerValue(100, 1L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1);
						member.setDesiredModules(200000);
						return member;
					} else if (EmpireGroupStaticData.isPlanetMineCandidate(rockyPlanet)) {
						fleet.putAIIntegerValue(100, 19L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						LightweightBaseFleetMember member = addBaseManufacturingFleetMember(context, fleet, 1);
						member.setDesiredModules(getRandomModules(40L*linkedPlanet.getAISupport(), context.getRandomizer()));
						return member;
					}				
				} else if (linkedPlanet instanceof Satellite) {
					Satellite moon = (Satellite) linkedPlanet;
					// Every satellite becomes a role-1 habitat base, named by parent numeral and
					// ordinal letter as in seed(Volume, …).
					fleet.putAIIntegerValue(100, 1L);
					fleet.setDesignation(Designation.General);
					char ord = (char) ('a' + (moon.getOrdinal()-1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(moon.getParentOrdinal()), ord));
					
					establishControl(fleet);
					LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1);
					member.setDesiredModules(200000);
					return member;
				}
			}
			
			// fall back to the orbited body
			Orbitable orbiting = fleet.getOrbiting();
			if (orbiting != null) {
				SolarModel solarModel = orbiting.getSolarModel();
				
				// Only a fleet orbiting the system's primary can become a hub or outpost here; the
				// tests run in the same order as in seed(Volume, …).
				if (orbiting == solarModel.getPrimaryOrbitable()) {
				
					if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 16L);
						fleet.setName(nameFactory.getHubName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addNavalBaseFleetMember(context, fleet, 1);
						member.setDesiredModules(10000000000L);
						return member;
					} else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 22L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(50000000);
						return member;
					} else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(5000000);
						return member;
					}
				}
			}
		}		
		return null;	
	}

	/**
	 * Recurring seed dispatch for one station fleet. It stops for good once the fleet is destroyed
	 * or registered again; otherwise it reschedules in finally even if dispatchSeed throws,
	 * storing the time in AI value 112 for scheduleSeed to resume.
	 */
	private final class FleetSeedTick implements Runnable
	{
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(final Fleet fleet)
		{
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run()
		{
			if (!fleet.isDestroyed() && fleet.getControlSN() == controlSN)
			{
				try
				{
					dispatchSeed(fleet);
				}
				finally
				{
					long callTimeForward = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
					fleet.putAIIntegerValue(112, callTimeForward);
					context.getTaskManager().scheduleAbsolute(this, callTimeForward);
				}
			}
		}
	}

	/**
	 * Same role assignment as the linked-planet branch of addOrbitalFleetMember, except that every
	 * rocky planet that is not a seed candidate becomes a role-19 mine without the mine test.
	 * Returns null for fleets with no linked planet.
	 */
	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
		Planet planet = fleet.getLinkedPlanet();
		if (planet != null) {
			String systemName = nameFactory.getSystemName(faction, planet.getSolarModel());
			if (planet instanceof RockyPlanet) {
				RockyPlanet gaia = (RockyPlanet) planet;
				if (EmpireGroupStaticData.isPlanetSeedCandidate(gaia)) {
					// AI value 100: fleet persona
					fleet.putAIIntegerValue(100, 1L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(gaia.getOrdinal())));
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					
					LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1L);
					member.setDesiredModules(200000L);
					return member;
				} else {
					fleet.putAIIntegerValue(100, 19L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(gaia.getOrdinal())));
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					LightweightBaseFleetMember member = addBaseManufacturingFleetMember(context, fleet, 1L);
					member.setDesiredModules(getRandomModules(40L * planet.getAISupport(), context.getRandomizer()));
					return member;
				}
			} else if (planet instanceof Satellite) {
				Satellite luna = (Satellite) planet;
				fleet.putAIIntegerValue(100, 1L);
				fleet.setDesignation(Designation.General);
				char code = (char) ('a' + (luna.getOrdinal() - 1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(luna.getParentOrdinal()), code));
				establishControl(fleet);
				
				LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1L);
				member.setDesiredModules(200000L);
				return member;
			}
		}
		return null;
	}

	/**
	 * The count argument is passed to the member as its module count.
	 */
	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String ordinason) {
		return EmpireGroupStaticData.getBaseTemplate(ordinason);
	}

	/**
	 * Builds a defence mounting list within the lead member's hardpoint volume and count limits,
	 * under the controller lock. Extraction and Manufacturing members get half the volume, through
	 * the fall-through into default.
	 */
	@Override
	public MountingList getBaseMountingList(FleetMember leadMember) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			long capacity = leadMember.getHardpointVolumeLimit();
			int emplacements = leadMember.getHardpointCountLimit();
			
			MountingList mountingList = new MountingList();
			switch(leadMember.getDesignation()) {
			case Extraction:
			case Manufacturing:
				capacity /= 2;
			default:
				break;
			}
			// grow the mount size while mountings fit; restart from the smallest size after a failure,
			// giving up after the fifth failure
			int mountSize = 200;
			// Mount sizes run 200, 400, 800 … 51200, then 100000, then back to 200 after a success
			// at 100000; each failure restarts at 200 and uses one of five allowances.
			int defenceClass = 4;
			while (true) {
				if (tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, mountSize, 1, capacity, emplacements)) {
					if (mountSize >= 100000) mountSize = 200;
					else mountSize = Math.min(100000, mountSize * 2);
				} else {
					if (--defenceClass < 0) return mountingList;
					mountSize = 200;
				}
			}
		} finally {
			reentrantLock.unlock();
		}
	}

	/**
	 * Fills both hub store-limit sets and OTHER_LIMITS; init calls it once, after both hub sets
	 * are registered with the price table.
	 */
	public void initMarket() {
		// Refined goods get a buy limit of 0 and no sell limit, and further down only a sell
		// price; xenotech below gets a sell limit of 10000 and only a buy price.
		setFreightLimits(FreightType.REFINED_METALS_FERROUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_NONFERROUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_PRECIOUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_RARE, 20, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_SUPERHEAVY, 20, 0, null);
		setFreightLimits(FreightType.REFINED_INDUSTRIAL, 100, 0, null);
		setFreightLimits(FreightType.REFINED_COMPOUNDS_ORGANIC, 100, 0, null);
		setFreightLimits(FreightType.REFINED_COMPOUNDS_INORGANIC, 100, 0, null);
		setFreightLimits(FreightType.REFINED_WATER, 100, 0, null);
		setFreightLimits(FreightType.REFINED_K_FILAMENTS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_Q_FILAMENTS, 20, 0, null);
		setFreightLimits(FreightType.REFINED_E_FILAMENTS, 20, 0, null);
		
		setFreightLimits(FreightType.XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_EPM_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_HULL_PLATING, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_WARP_INDUCTORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);
		
		// Merchandise quantities differ by good but all share a buy limit of 0 and a sell limit of
		// 10000; their prices come from the price table rather than setMarketPrice.
		setFreightLimits(FreightType.MERCHANDISE_BEVERAGE, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_FRUIT, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_SPICES, 24, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_PSYCHOACTIVE, 20, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_GEMSTONES, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_PETS, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_FLOWERS, 16, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_ESSENTIAL_OILS, 16, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 32, 0, 10000);
		
		// Refugees, pirates and prisoners share the sell limit of 10000; only refugees have a buy
		// limit.
		setFreightLimits(FreightType.LIVE_REFUGEES, 100, 0, 10000);
		setFreightLimits(FreightType.LIVE_PIRATES, 50, null, 10000);
		setFreightLimits(FreightType.LIVE_PRISONERS, 50, null, 10000);
		
		setFreightLimits(FreightType.SUPPLIES_FOREIGN_AID, 100, 0, 10000);
		
		setMarketPrice(FreightType.REFINED_METALS_FERROUS, null, 2L);
		setMarketPrice(FreightType.REFINED_METALS_NONFERROUS, null, 4L);
		setMarketPrice(FreightType.REFINED_METALS_PRECIOUS, null, 5L);
		setMarketPrice(FreightType.REFINED_METALS_RARE, null, 12L);
		setMarketPrice(FreightType.REFINED_METALS_SUPERHEAVY, null, 24L);
		setMarketPrice(FreightType.REFINED_INDUSTRIAL, null, 2L);
		setMarketPrice(FreightType.REFINED_COMPOUNDS_ORGANIC, null, 3L);
		setMarketPrice(FreightType.REFINED_COMPOUNDS_INORGANIC, null, 3L);
		setMarketPrice(FreightType.REFINED_WATER, null, 1L);
		setMarketPrice(FreightType.REFINED_K_FILAMENTS, null, 8L);
		setMarketPrice(FreightType.REFINED_Q_FILAMENTS, null, 16L);
		setMarketPrice(FreightType.REFINED_E_FILAMENTS, null, 12L);
		
		// Base prices for merchandise are kept in merchandisePrices, which getQuote reads.
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 22L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 75L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 26L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 55L);
		
		setMarketPrice(FreightType.XENOTECH_COMMAND_SYSTEMS, 12L, null);
		setMarketPrice(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 5L, null);
		setMarketPrice(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 6L, null);
		setMarketPrice(FreightType.XENOTECH_EPM_SYSTEMS, 7L, null);
		setMarketPrice(FreightType.XENOTECH_HULL_PLATING, 5L, null);
		setMarketPrice(FreightType.XENOTECH_JUMP_ACTUATORS, 3L, null);
		setMarketPrice(FreightType.XENOTECH_WARP_INDUCTORS, 2L, null);
		setMarketPrice(FreightType.XENOTECH_WEAPON_SYSTEMS, 9L, null);
		setMarketPrice(FreightType.XENOTECH_DREDGE_COMPONENTS, 8L, null);
		
		
		// refugees: first price on HUB_LIMITS, second price on HUB_LIMITS_REFUGEES
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_REFUGEES, 12L, null);
		// The two hub sets differ only here: the ordinary set buys refugees at 12, the refugee set
		// sells them at 0. FleetFreightTick switches a hub between them.
		setMarketPrice(HUB_LIMITS_REFUGEES, FreightType.LIVE_REFUGEES, null, 0L);
		
		
		setMarketPrice(FreightType.LIVE_PIRATES, 2L, null);
		setMarketPrice(FreightType.LIVE_PRISONERS, 2L, null);
		
		
		setMarketPrice(FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		
		// The only entry in OTHER_LIMITS: foreign aid, quantity 500, buy price 0.
		setFreightLimits(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 500, 0, 10000);
		setMarketPrice(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		
	}

	/** Set the store limits for the specified good in both hub FreightStoreLimits. */
	protected final void setFreightLimits(FreightType good, int quantity, Integer buyLimit, Integer sellLimit) {
		// Keeps both hub sets identical for every good that is not set on one set directly.
		setFreightLimits(HUB_LIMITS, good, quantity, buyLimit, sellLimit);
		setFreightLimits(HUB_LIMITS_REFUGEES, good, quantity, buyLimit, sellLimit);
	}

	/** Set the prices for the specified good in both hub FreightStoreLimits. */
	protected final void setMarketPrice(FreightType good, Long buyPrice, Long sellPrice) {
		setMarketPrice(HUB_LIMITS, good, buyPrice, sellPrice);
		setMarketPrice(HUB_LIMITS_REFUGEES, good, buyPrice, sellPrice);
	}

	/**
	 * Every fleet gets the same passive constraint.
	 */
	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {
		return passiveRouteConstraint;
	}

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	@Override
	protected boolean isRival(Faction rival) {
		// Federation factions are always rivals; any other group falls back to the superclass
		// rule.
		switch (rival.getGroup()) {
		case Federation:
			return true;
		default:
			return super.isRival(rival);
		}
	}

	@Override
	public void evacuateFleet(Fleet fleet) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			// Moves a fleet out of its system under the lock: to its recorded destination if that
			// is another known system, otherwise to a random adjacent system, otherwise back home.
			// Destroyed or non-jumping fleets stay.
			if (fleet.isDestroyed()) return;
			if (!fleet.isJumpCapable()) return;
			
			// AI value 111: UID of the jump target system
			String targetHomeSystemUID = fleet.getAIStringValue(111);
			// AI string 111 naming the current system falls through to the adjacency choice.
			if (targetHomeSystemUID != null) {
				SolarModel systemModel = context.getGalacticModel().getSolarModelByUID(targetHomeSystemUID);
				if (systemModel != null) {
					if (fleet.getSolarModel() != systemModel) {
						fleet.sacrificeForJump();
						fleet.generalJump(systemModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						return;
					}
				}
			}
			
			ArrayList<SolarModel> adjacent = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> attackedSystems = context.getStoryline().getAIStringSetValues(3);
			for (Iterator<SolarModel> it = adjacent.iterator(); it.hasNext();) {
				SolarModel adjacentSystemModel = it.next();
				// While hostile to the player, systems in storyline AI string set 3 are dropped
				// from the choice.
				if (faction.isHostileTowardsPlayer() && attackedSystems.contains(adjacentSystemModel.getUID())) {
					it.remove();
				}
			}
			if (adjacent.size() > 0) {
				SolarModel targetSystem = adjacent.get(context.getRandomizer().nextInt(adjacent.size()));
				// AI value 107: UID of the system being evacuated
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, targetSystem.getUID());
				fleet.sacrificeForJump();
				// The adjacent move uses transfuseJump rather than generalJump, and no route
				// constraint is passed.
				fleet.transfuseJump(targetSystem, DEFAULT_TASK_CALLBACK);
			} else {
				// With no allowed neighbour the fleet heads home along a constrained route; no
				// home, or already home, leaves it in place.
				SolarModel targetSystem = getHomeSystem(fleet);
				if (targetSystem == null) return;
				if (fleet.getSolarModel() == targetSystem) return;
				
				fleet.putAIStringValue(111, targetSystem.getUID());
				fleet.sacrificeForJump();
				fleet.generalJump(targetSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
			}
		} finally {
			reentrantLock.unlock();
		}
	}

	/**
	 * AI string 109 missing, or naming a system the galactic model does not know, gives null.
	 */
	private SolarModel getHomeSystem(Fleet fleet) {
		// AI value 109: UID of the home system
		String homeSystemUID = fleet.getAIStringValue(109);
		if (homeSystemUID == null) return null;
		return context.getGalacticModel().getSolarModelByUID(homeSystemUID);
	}

	/**
	 * Returns the first fleet of role 16, 22 or 23 in the system's iteration order, or null.
	 */
	@Override
	public Fleet getPrimarySovereignFleet(SolarModel solarModel) {
		for (Fleet fleet: solarModel.getFactionFleets(faction)) {
			Long persona = fleet.getAIIntegerValue(100);
			if (persona != null) {
				switch(persona.intValue()) {
				case 16:
				case 22:
				case 23:
					return fleet;
				default: continue;
				}
			}
		}
		return null;
	}

	@Override
	protected void beginHostilities(Faction rival) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			// Systems are gathered under the lock; the checks then run later in a task-manager
			// runnable that does not take the lock itself.
			Set<SolarModel> systems = new HashSet<>();
			for(Fleet fleet : faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) systems.add(fleet.getSolarModel());
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel system: systems) {
						checkOffence(system);
						checkSystemGuard(system);
						checkSystemTackle(system);
						checkSystemInterdiction(system);
					}
				}
			});
		} finally {
			reentrantLock.unlock();
		}
	}

	/**
	 * Retries the design a failed order left in AI string 113. The entry is cleared and the chain
	 * goes on when the design is unknown, no longer fits the largest shipyard, or the retry
	 * succeeds; a second failure keeps it and returns true to stop the chain.
	 */
	private boolean checkExistingBuild(Fleet fleet, int persona, DefaultFleetComposition reserves, AtomicLong budget) {
		long minMemberCapacity = (reserves.getTotalShipyardCapacity() / 30);
		// AI value 113: design of the pending build order
		String aiStringValue = fleet.getAIStringValue(113);
		if (aiStringValue != null) {
			try {
				MobileHullDesign design = faction.getShipDesign(aiStringValue);
				if (design == null || reserves.getMaxShipyardCapacity() < design.getVolume()
						|| tryBuildMember(fleet, design, budget, minMemberCapacity)) {
					fleet.removeAIStringValue(113);
					return false;
				}
				return true;
			} catch (ArrayIndexOutOfBoundsException e) {
				fleet.removeAIStringValue(113);
				return false;
			}
		}
		return false;
	}

	/**
	 * Resumes the seed tick at the time in AI value 112, storing a newly drawn time first when
	 * there is none.
	 */
	private void scheduleSeed(Fleet fleet) {
		Long tickTimeLong = fleet.getAIIntegerValue(112);
		long tickTime;
		if (tickTimeLong == null) {
			tickTime = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, tickTime);
		} else {
			tickTime = tickTimeLong.longValue();
		}
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), tickTime);
	}

	@Override
	public boolean isFactionViable() {
		// Viable while it occupies at least one system; preAssault hands fleets to the player
		// otherwise.
		return (faction.getNumberOccupiedSystems() > 0);
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 1000;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return 1000;
	}

	@Override
	protected void preAssault()
	{
		super.preAssault();

		//força uma guerra se necessário
		String neighbourFactionUID = faction.removeAIStringValue(145);
		// AI string 145 is removed on every call, so a roamer named by dispatchSeed gets one
		// 1-in-20 chance of war before it must be named again.
		if (neighbourFactionUID != null && context.getRandomizer().nextInt(20) == 0)
		{
			Faction otherFaction = context.getFactionManager().getFactionByUID(neighbourFactionUID);
			if (otherFaction != null)
				declareWar(otherFaction);
		}

		//atualiza a hostilidade
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		// With interior hostility 2 or more and no alliance, Rivalry follows the threat ratio:
		// player threat 5 against own threat 10 gives (int)(0.5 * -40) = -20. A threat of zero or
		// less leaves the modifier as it was.
		if (!faction.isAlliedWith(playerFaction) && context.getSettingsManager().getInteriorHostility() >= 2)
		{
			double threat = faction.getThreat();
			if (threat > 0)
			{
				double hostility = playerFaction.getThreat() / threat;
				FactionRelation rel = faction.getRelationTo(playerFaction);
				int animosity = (int) (hostility * -40);
				rel.setOpinionModifier(OpinionModifierTrigger.Rivalry, animosity);
			}
		}
		else
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);

		//declara guerra a um vizinho quando não está em guerra e o conflito está avançado
		int conflictStage = getConflictStage();

		// War seeking only runs at peace with major factions and from conflict stage 2.
		int wars = faction.getHostileMajorFactions().size();
		if (wars == 0 && conflictStage >= 2)
		{
			// The attempt counter in AI value 133 is read before it is lowered, floored at zero; a
			// search happens only when it was already zero or below.
			long attempts = faction.getAIIntegerValue(133, 0L);
			faction.putAIIntegerValue(133, Math.max(0, attempts - 1L));

			// Lower factors make war easier: victim strength is scaled by 1.5 below stage 5, 1.25
			// at 5, 1 at 6 and 0.75 from 7.
			double warMod;
			if (conflictStage >= 7)
				warMod = 0.75;
			else if (conflictStage >= 6)
				warMod = 1;
			else if (conflictStage >= 5)
				warMod = 1.25;
			else
				warMod = 1.5;

			if (attempts <= 0)
			{
				List<FactionNeighbour> neighbours;
				// The neighbour pool widens with stage: Outcast only below 4; Interior, Outcast
				// and Human at 4; Federation added from 5.
				if (conflictStage >= 5)
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Federation, Group.Human);
				else if (conflictStage >= 4)
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Human);
				else
					neighbours = getHubNeighbours(Group.Outcast);

				//escolhe o vizinho não aliado com a menor ameaça líquida
				double minThreat = faction.getAlliedThreat();
				Faction victim = null;
				double victimThreat = 0;
				// The victim is the non-allied neighbour with the least net threat, allied threat
				// minus allied hostile threat; the player qualifies only at opinion -50 or below.
				for (FactionNeighbour neighbour : neighbours)
				{
					Faction fac = neighbour.getFaction();
					if (!faction.isAlliedWith(fac))
					{
						if (fac.isPlayerFaction())
						{
							if (faction.getRelationTo(fac).getOpinion() <= -50)
							{
								double count = fac.getAlliedThreat() - fac.getAlliedHostileThreat();
								if (victim == null || count < victimThreat)
								{
									victim = fac;
									victimThreat = count;
								}
							}
						}
						else
						{
							double count = fac.getAlliedThreat() - fac.getAlliedHostileThreat();
							if (victim == null || count < victimThreat)
							{
								victim = fac;
								victimThreat = count;
							}
						}
					}
				}
				// Example at stage 5: own allied threat 30 against a victim at 20 gives 30 > 25,
				// so war is declared.
				if (victim != null && minThreat > victimThreat * warMod)
				{
					declareWar(victim);
					// After a war the counter is set to 4 to 8, and it only counts down during
					// later peace.
					faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(3) + context.getRandomizer().nextInt(3));
					switch (victim.getGroup())
					{
						// Wars on Interior or Federation factions raise storyline AI value 15 by
						// one.
						case Interior:
						case Federation:
							//aumenta o total de guerra global ao atacar as grandes facções
							context.getStoryline().incAIIntegerValue(15, 1L);
							break;
						default:
							break;
					}
				}
			}
		}

		//facção inviável entrega as suas frotas ao jogador
		if (!isFactionViable() && !faction.isHostileTowardsPlayer())
		{
			// Each fleet's handover is delayed by a random amount up to 16777216 * 64 = 2^30
			// millans, and at run time goes ahead only if the fleet survives, is in a system and
			// the opinion of the player is positive.
			for (final Fleet fleet : faction.getFleets())
			{
				context.getTaskManager().scheduleRelative(new Runnable()
				{
					@Override
					public void run()
					{
						SolarModel solarModel = fleet.getSolarModel();
						if (!fleet.isDestroyed() && solarModel != null)
						{
							Faction player = context.getFactionManager().getPlayerFaction();
							if (faction.getRelationTo(context.getFactionManager().getPlayerFaction()).getOpinion() > 0)
								giveFleetToPlayer(fleet, solarModel, player, fleet.getName(), "Mayday Mayday Mayday! This is " + fleet.getName() + ". Our position is " + solarModel.getName() + ".\n\n" + "Our government has collapsed; we are low on supplies and require immediate assistance\n\n");
						}
					}

					@Override
					public String toString()
					{
						return fleet + " handover";
					}
				}, (long) (context.getRandomizer().nextDouble() * 16777216.0 * 64.0));
			}
		}
	}

	@Override
	protected void militaryJump(Fleet fleet, SolarModel model)
	{
		// Military jumps are asynchronous and follow the passive route constraint.
		fleet.asyncGeneralJump(model, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel model)
	{
		return EmpireGroupStaticData.getRandomAssaultFleetName(context.getRandomizer());
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel model)
	{
		return EmpireGroupStaticData.getRandomDefenceFleetName(context.getRandomizer());
	}

	@Override
	public void resetAssault(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (fleet != null)
			{
				// The system is read before the superclass reset runs, so the checks below use the
				// system the fleet was in when the reset began.
				SolarModel solarModel = fleet.getSolarModel();
				super.resetAssault(fleet);
				// An unclaimed system that could hold a naval base or major outpost gets a new
				// primary station seeded from the assault fleet, unless a role 16, 22 or 23 fleet
				// of this faction is already there.
				if (solarModel != null && solarModel.getPrimarySovereign() == null
						&& (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)
						|| EmpireGroupStaticData.isNavalBaseCandidate(solarModel)))
				{
					//procura uma base ou posto já existente no sistema
					Fleet existingBase = null;
					for (Fleet other : solarModel.getFactionFleets(faction))
					{
						Long fleetType = other.getAIIntegerValue(100);
						if (fleetType != null)
						{
							switch (fleetType.intValue())
							{
								case 16:
								case 22:
								case 23:
									existingBase = other;
									break;
								default:
									break;
							}
						}
					}
					if (existingBase == null)
						assaultSeedPrimary(solarModel, fleet);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Carves up to two IGA, two IFA and one IDA, picked at random, into a role-15 Habitat fleet;
	 * any one member is enough. assaultSeedPrimary replaces the role and designation straight
	 * after.
	 */
	private Fleet createAssaultSeedFleet(Fleet fleet)
	{
		int remainingIGA = 2;
		int remainingIFA = 2;
		int remainingIDA = 1;
		List<FleetMember> selectedShips = new LinkedList<FleetMember>();
		List<FleetMember> ships = new LinkedList<FleetMember>(fleet.getConstituents());
		Collections.shuffle(ships);
		for (FleetMember ship : ships)
		{
			if (ship.getType().equals("IGA") && remainingIGA > 0)
			{
				selectedShips.add(ship);
				remainingIGA--;
			}
			if (ship.getType().equals("IFA") && remainingIFA > 0)
			{
				selectedShips.add(ship);
				remainingIFA--;
			}
			if (ship.getType().equals("IDA") && remainingIDA > 0)
			{
				selectedShips.add(ship);
				remainingIDA--;
			}
		}
		if (selectedShips.size() > 0)
		{
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), EmpireGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
			Fleet seedFleet = new Fleet(descriptor);
			seedFleet.init(context);
			for (FleetMember ship : selectedShips)
			{
				ship.getDockModel().removeAll();
				ship.setFleet(seedFleet);
			}
			seedFleet.putAIIntegerValue(100, 15L);
			seedFleet.spawnFrom(fleet);
			seedFleet.setDesignation(Designation.Habitat);
			orbitPrimary(seedFleet);
			return seedFleet;
		}
		return null;
	}

	/**
	 * Naval base is tested first, then major and minor outpost. The new fleet gets the station
	 * role, the primary in AI string 120, an orbital build, a name and Military designation, and
	 * establishControl runs last so registration sees the final role.
	 */
	private void assaultSeedPrimary(SolarModel model, Fleet fleet)
	{
		Orbitable primary = model.getPrimaryOrbitable();
		if (primary != null)
		{
			if (EmpireGroupStaticData.isNavalBaseCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 16L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getHubName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
			else if (EmpireGroupStaticData.isMajorOutpostCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 22L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getOutpostName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
			else if (EmpireGroupStaticData.isMinorOutpostCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 23L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getOutpostName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
		}
	}

	@Override
	protected int getDesiredNumberDefenceFleets()
	{
		// One defence fleet plus one per five hub fleets: 12 hubs give 1 + 2 = 3.
		return 1 + hubFleets.size() / 5;
	}

	@Override
	public boolean wouldJoinAlliance(Alliance alliance)
	{
		// This faction never joins alliances.
		return false;
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel model)
	{
		// All four must hold: no other non-player occupier, no player occupation unless recently
		// conquered by this faction, no desired threat in the system while hostile to the player,
		// and a position inside 0.85 of the distance from the centre unless the neutral zone is
		// dissolved.
		return !isNonPlayerOccupied(model)
				&& (!model.isPlayerOccupied() || model.isRecentConquest(faction))
				&& (!faction.isPlayerHostile() || getDesiredThreat(model) == 0)
				&& (isNeutralZoneDissolved() || model.getProportionalDistanceFromCentre() < 0.85);
	}

	@Override
	public FactionMarketQuote getQuote(FreightType type)
	{
		return merchandisePrices.getQuote(type);
	}

	@Override
	protected void updateWarWeariness()
	{
		// War weariness in AI value 146 rises by one with a 50% chance per call while at war and
		// falls by two per call at peace while positive; a value of 1 at peace becomes -1 and
		// stays there until the next war.
		long value = faction.getAIIntegerValue(146, 0L);
		if (faction.getHostileMajorFactionCount() > 0)
		{
			//a facção está em guerra
			if (context.getRandomizer().nextDouble() < 0.5)
				faction.putAIIntegerValue(146, value + 1);
		}
		else if (value > 0)
			//decaimento
			faction.putAIIntegerValue(146, value - 2);
	}

	/**
	 * Only interior hostility affects this controller; the other settings notifications do
	 * nothing.
	 */
	@Override
	public void playerBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void aiBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void storylineProgressionRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void flagsChanged(SettingsManager manager, int oldFlags, int newFlags)
	{
	}

	@Override
	public void interiorHostilityChanged(SettingsManager manager, int oldValue, int newValue)
	{
		updatePlayerAnimosity();
	}

	@Override
	public void outcastHostilityChanged(SettingsManager manager, int oldValue, int newValue)
	{
	}

	protected void updatePlayerAnimosity()
	{
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		// Animosity towards the player is -10 at interior hostility 2 or more without an alliance,
		// and 0 otherwise.
		if (context.getSettingsManager().getInteriorHostility() >= 2 && !faction.isAlliedWith(playerFaction))
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
		else
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
	}

	/**
	 * Periodic update of three opinion modifiers towards the player: cultural influence,
	 * non-aggression pact and alliance. It reschedules itself in finally and stores the time in
	 * faction AI value 117.
	 */
	private final class FactionTreatyOpinionTick implements Runnable
	{
		public FactionTreatyOpinionTick()
		{
		}

		@Override
		public void run()
		{
			try
			{
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation rel = faction.getRelationTo(playerFaction);
				if (rel.isActiveTreaty(TreatyType.CulturalExchange))
				{
					double population = faction.getPopulation();
					// The prestige in AI value 144 is consumed each run, reset to zero as it is
					// read.
					long prestige = faction.getAndSetAIIntegerValue(144, 0L);
					if (population > 0 && prestige > 0)
					{
						int opinionMod = Math.max(0, rel.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// Influence doubles with each point of the modifier. Example: population
						// 100 and modifier 3 give 800; prestige above 1600 may raise the modifier,
						// prestige below 800 may lower it, and anything between leaves it.
						double influence = population * Math.pow(2, opinionMod);
						if (prestige > influence * 2)
						{
							// Each step has a 50% chance, and the modifier stops rising at 20.
							if (opinionMod < 20 && (context.getRandomizer().nextDouble() < 0.5))
								rel.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, opinionMod + 1);
						}
						else if (prestige < influence)
						{
							if (context.getRandomizer().nextDouble() < 0.5)
								rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
						}
					}
					else
						rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}
				else
					rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);

				Treaty nonAggPact = rel.getActiveTreaty(TreatyType.NonAggressionPact);
				if (nonAggPact != null)
				{
					// One point per 16 * 2^32 = 2^36 millans since the pact was made, capped at
					// 10; a pact 3 * 2^36 millans old gives 3.
					int opinionMod = (int) Math.min(10, (context.getClock().getTimeInMillans() - nonAggPact.getCreationTimeMillans()) / 0x100000000L / 16L);
					rel.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, opinionMod);
				}
				if (faction.isAlliedWith(playerFaction))
				{
					long alliance = Math.max(faction.getAIIntegerValue(138, 0L), faction.getAIIntegerValue(138, 0L));
					// AI value 138 is taken as the alliance's start time, defaulting to 0; one
					// point per 8 * 2^32 = 2^35 millans, capped at 20.
					int opinionMod = (int) Math.min(20, (context.getClock().getTimeInMillans() - alliance) / 0x100000000L / 8L);
					rel.setOpinionModifier(OpinionModifierTrigger.Alliance, opinionMod);
				}
			}
			finally
			{
				// Rescheduling sits in finally so an exception in the updates does not end the
				// tick.
				long callTimeForward = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, callTimeForward);
				context.getTaskManager().scheduleAbsolute(this, callTimeForward);
			}
		}
	}

	/**
	 * Moves cargo ships between the faction's stations in the watched system. Every run
	 * reschedules in finally, including the early return when no system is watched.
	 */
	private final class FactionTrafficTick implements Runnable
	{
		public FactionTrafficTick()
		{
		}

		@Override
		public void run()
		{
			try
			{
				SolarModel solarModel = watchedSystem;
				if (solarModel == null)
					return;
				List<Fleet> choices = new LinkedList<Fleet>();
				for (final Fleet fleet : solarModel.getFactionFleets(faction))
				{
					final Long fleetType = fleet.getAIIntegerValue(100);
					if (fleetType != null)
					{
						// Only static station roles are candidates: 1, 2, 12, 16, 19, 22 and 23.
						switch ((int) (long) fleetType)
						{
							case 1:
							case 2:
							case 12:
							case 16:
							case 19:
							case 22:
							case 23:
							{
								choices.add(fleet);
								break;
							}
						}
					}
				}
				// At least two stations are needed; the dispatcher is removed from the list before
				// the target is drawn, so the two always differ.
				if (choices.size() > 1)
				{
					Fleet dispatchFleet = choices.remove(context.getRandomizer().nextInt(choices.size()));
					Fleet targetFleet = choices.get(context.getRandomizer().nextInt(choices.size()));
					LinkedList<FleetMember> cargoShips = new LinkedList<FleetMember>();
					for (FleetMember ship : dispatchFleet.getConstituents())
					{
						// Only mobile Cargo or Habitat members with positive acceleration can
						// travel.
						if (ship.isMobile() && ship.getAcceleration() > 0)
						{
							switch (ship.getDesignation())
							{
								case Cargo:
								case Habitat:
									cargoShips.add(ship);
							}
						}
					}
					Collections.shuffle(cargoShips);
					List<FleetMember> selectedShips = new LinkedList<FleetMember>();
					// One or two ships are sent, fewer if fewer are available.
					int maxCount = Math.min(cargoShips.size(), 1 + context.getRandomizer().nextInt(2));
					for (int i = 0; i < maxCount; i++)
						selectedShips.add(cargoShips.removeFirst());
					if (selectedShips.size() > 0)
					{
						final FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), EmpireGroupStaticData.getRandomIntraSystemTransportFleetName(context.getRandomizer()));
						Fleet newFleet = new Fleet(descriptor);
						newFleet.init(context);
						for (FleetMember ship : selectedShips)
						{
							ship.getDockModel().removeAll();
							ship.setFleet(newFleet);
						}
						// The new fleet gets role 28 and General designation, and joins the target
						// by rendezvous.
						newFleet.putAIIntegerValue(100, 28L);
						newFleet.spawnFrom(dispatchFleet);
						newFleet.setDesignation(Designation.General);
						newFleet.rendezvous(targetFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
					}
				}
			}
			finally
			{
				long callTimeForward = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
				context.getTaskManager().scheduleAbsolute(this, callTimeForward);
			}
		}
	}

	/**
	 * Recurring movement of one scout. It stops for good when the fleet is destroyed or registered
	 * again; every other path, including the early returns, reschedules through finally and stores
	 * the time in AI value 105.
	 */
	private final class FleetScoutTick implements Runnable {
		
		private final Fleet fleet;
		private final int controlSN;
		
		public FleetScoutTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			if (fleet.isDestroyed())
				return;
			
			if (fleet.getControlSN() != controlSN) return;
			
			try {
				// A scout still travelling to the destination in AI string 111 is left alone this
				// run.
				if (fleet.getAIStringValue(111) != null) 
					if (fleet.hasActiveTravelTask()) return;
				// Next look to see if we have an alternative preferred destination
				Long ce = fleet.getAIIntegerValue(108);
				// AI value 108 holds the time after which the scout heads back to the home system
				// in AI string 109. Once passed it is cleared; a scout already home does nothing
				// further this run.
				if (ce != null && (context.getClock().getTimeInMillans() > ce)) {
					fleet.removeAIIntegerValue(108);
					String uid = fleet.getAIStringValue(109);
					if (uid != null) {
						SolarModel ssm = context.getGalacticModel().getSolarModelByUID(uid);
						if (ssm != null) {
							// If we are already at the preferred destination, do nothing this turn
							if (fleet.getSolarModel() == ssm)
								return;
							fleet.putAIStringValue(111, ssm.getUID());
							fleet.sacrificeForJump();
							fleet.generalJump(ssm, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
							return;
						}
					} 
				}
				
				// Occasionally orbit a random body instead of jumping.
				int decision = context.getRandomizer().nextInt(100);
				// 30 in 100 runs orbit a random body; the rest try to jump to a neighbour.
				if (decision < 30) {
					orbitRandom(fleet);
				}
				else {
					ArrayList<SolarModel> adjacentSystems = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
					Set<String> playerKnownSystems = context.getStoryline().getAIStringSetValues(3);
					// Neighbours are removed if beyond the neutral zone while it stands, known
					// through set 3 while this faction is hostile to the player, or occupied by
					// another non-player faction hostile to this one.
					for (Iterator<SolarModel> i = adjacentSystems.iterator(); i.hasNext();) {
						SolarModel ssm = i.next();
						
						// Check neutral zone restriction
						if (!isNeutralZoneDissolved() && ssm.getProportionalDistanceFromCentre() >= 1) {
							i.remove();
							continue;
						}
						
						// A faction hostile to the player avoids systems known to the player.
						if (faction.isHostileTowardsPlayer()) {
							if (playerKnownSystems.contains(ssm.getUID())) {
								i.remove();
								continue;
							}
						}
						// Avoid systems occupied by factions hostile to us (the player excepted)
						for (Iterator<Faction> fi = ssm.getOccupyingFactions().iterator(); fi.hasNext();) {
							Faction f = fi.next();
							if (f == faction)
								continue;
							if (f.isPlayerFaction()) continue;
							if (f.isHostileTowards(faction)) {
								i.remove();
								break;
							}
						}
					}
					// Strip out the previous system
					String previousUID = fleet.getAIStringValue(107);
					// The previous system is removed only when another choice remains, so a dead
					// end can still be left by backtracking.
					if (previousUID != null)
						if (adjacentSystems.size() > 1) {
							SolarModel ssm = context.getGalacticModel().getSolarModelByUID(previousUID);
							if (ssm != null)
								adjacentSystems.remove(ssm);
						}
					if (adjacentSystems.size() > 0) {
						int d = context.getRandomizer().nextInt(adjacentSystems.size());
						SolarModel ssm = adjacentSystems.get(d);
						// AI string 107 records where the scout came from and 111 where it goes.
						fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
						fleet.putAIStringValue(111, ssm.getUID());
						
						fleet.sacrificeForJump();
						fleet.generalJump(ssm, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						// The return deadline is set only when none is pending, so later jumps do
						// not push it back: a deadline set at time T stays at T + 2^33.
						if (ce == null)
							fleet.putAIIntegerValue(108, context.getClock().getTimeInMillans() + (1L << 33));
						return;
					} 
					else
						orbitRandom(fleet);
				}
			} finally {
				long nextTick = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
				fleet.putAIIntegerValue(105, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}

	/**
	 * Recurring shipyard pass for one station fleet. It stops for good when the fleet is
	 * destroyed, registered again or outside a system; otherwise it adds to the build budget in AI
	 * value 103, runs the role's check chain and reschedules with the time in AI value 102.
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
			// Wall-clock timing of the pass; runs longer than one second are logged after the lock
			// is released.
			long t0 = System.currentTimeMillis();
			ReentrantLock mutex = getLock();
			mutex.lock();
			try {
				if (fleet.isDestroyed())
					return;
				
				if (fleet.getControlSN() != controlSN) return;
				
				if (fleet.getSolarModel() == null)
					return;
				fleet.getFleetComposition(shipyardFleetComposition);
				// Without shipyard capacity, or with no more than 10000 free freight space, the
				// stored budget is left as it is and only the next tick is scheduled.
				if (shipyardFleetComposition.getTotalShipyardCapacity() > 0
						&& fleet.getFreightStore().getAvailableCapacity() > 10000) {
					Long build = fleet.getAIIntegerValue(103);
					long existingBuild = build == null ? 0 : build;
					if (existingBuild < 0)
						existingBuild = 0;
					// The budget grows by 1 plus its current value times the AI build rate, then
					// is capped at one thirtieth of shipyard capacity. Example: capacity 3000 caps
					// it at 100; a budget of 40 at rate 0.5 grows by 21 to 61.
					long influx = (long)(1 + (existingBuild * context.getSettingsManager().getAIBuildRate()));
					existingBuild += influx;
					// Throttle this...
					long maxBuild = shipyardFleetComposition.getTotalShipyardCapacity() / 30;
					if (existingBuild > maxBuild)
						existingBuild = maxBuild;
					// Get some help from the faction funds
					long existingBudget = maxBuild - existingBuild;
					// Headroom under the cap is topped up from the faction pool in AI value 150,
					// at most one influx's worth. Continuing the example: headroom 39 and influx
					// 21 allow 21; a pool of 10 gives all 10, so the budget becomes 71 and the
					// pool 0.
					if (existingBudget > 0) {
						long delta = Math.min(existingBudget, influx);
						long x = faction.getAIIntegerValue(150, 0L);
						if (delta > 0 && x > 0) {
							x = Math.min(x, delta);
							faction.incAIIntegerValue(150, -x);
							existingBuild = (x > 0) ? existingBuild + x : existingBuild;
						}
					}
					// The same AtomicLong is passed to every check, which hand it to
					// tryBuildMember.
					AtomicLong parameter = new AtomicLong(existingBuild);
					boolean build_scheduled = false;
					Long fleetType = fleet.getAIIntegerValue(100);
					if (fleetType != null) {
						// Each chain runs its checks in order until one returns true; while
						// build_scheduled is false, |= acts as plain assignment. Chains differ in
						// which primary check comes first and in the share of AI support given to
						// checkBaseDefenceFleet: a quarter for roles 1 and 19, a half for 16, 22
						// and 23, a thirtieth for 12 and a third for 2.
						int fs = getFleetScale(fleet);
						// Build priorities depend on the fleet's type
						switch (fleetType.intValue()) {
						case 1:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 4, parameter);
							break;
						case 19:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 4, parameter);
							break;
						case 16:
							build_scheduled = checkNavalBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 2, parameter);
							// Only role 16 goes on to order export hulls.
							if (!build_scheduled)
								build_scheduled |= checkBasicExportFleet(fleet, shipyardFleetComposition, parameter);
							break;
						case 12:
							build_scheduled = checkFilamentBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkFilamentBaseAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 30, parameter);
							break;
						case 22:
						case 23:
							build_scheduled = checkOutpostPrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 2, parameter);
							break;
						case 2:
							build_scheduled = checkExistingBuild(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBeltBasePrimaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBasicBaseDefenceFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBeltBaseAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGeneralAncillaryFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkGuardFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterSystemTransportFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkTackleFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkInterdictionFleet(fleet, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkScoutFleet(fleet, fs, shipyardFleetComposition, parameter);
							if (!build_scheduled)
								build_scheduled |= checkBaseDefenceFleet(fleet, shipyardFleetComposition, fleet.getSolarModel().getAISupport() / 3, parameter);
							break;
						}
					}
					// When no check stopped the chain the unspent budget is dropped; when one did,
					// the remainder is kept for the next pass. Roles without a chain always end at
					// zero.
					if (!build_scheduled)
						parameter.set(0);
					
					fleet.putAIIntegerValue(103, parameter.get());
				}
				long nextTick = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
				fleet.putAIIntegerValue(102, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			} finally {
				mutex.unlock();
				long t1 = System.currentTimeMillis();
				long delta = t1 - t0;
				if (delta > 1000)
					logger.info(String.format("%s/%s long duration shipyard tick %.2fs%n", faction, fleet, (double)delta / 1000d));
			}
		}		
	}

	/**
	 * Fleet tick event.
	 */
	private final class FleetFreightTick implements Runnable
	{
		/**
		 * Fleet body.
		 */
		private final Fleet fleet;

		/**
		 * Constructs tick event.
		 *
		 * @param fleet fleet.
		 */
		public FleetFreightTick(final Fleet fleet)
		{
			this.fleet = fleet;
		}

		/**
		 * Returns a random amount between half and the whole of the given amount.
		 *
		 * @param  amount base amount.
		 * @return new amount. 
		 */
		private long randomAmount(long amount)
		{
			// Example: amount 1000 gives 500 to 999; amounts below 2 give 0.
			return amount / 2 + (long)(context.getRandomizer().nextDouble() * (amount / 2.0));
		}

		@Override
		public void run()
		{
			// Only role-16 hubs trade here; other roles just reschedule, and a fleet with no role
			// is not rescheduled at all. Destroyed fleets and fleets outside a system stop the
			// tick.
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				if (fleet.isDestroyed()) {
					return;
				}
				final SolarModel solarModel = fleet.getSolarModel();
				if (solarModel == null) {
					return;
				}
				final long capacity = fleet.getFreightStore().getCapacity();
				final Long aiIntegerValue = fleet.getAIIntegerValue(100);
				if (aiIntegerValue != null) {
					switch (aiIntegerValue.intValue()) {
						case 16:
							// standard processing!
							long fleetRefugees = fleet.getAIIntegerValue(130, 0L);
							// Pending refugees in AI value 130 switch the hub to the refugee
							// limits; with none pending, a hub in refugee mode sheds refugees in
							// steps and returns to the ordinary limits once the hold is empty.
							boolean withRefugees = (fleet.getFreightStore().getLimits() == HUB_LIMITS_REFUGEES);
							if (fleetRefugees > 0) {
								if (!withRefugees) {
									fleet.getFreightStore().setLimits(HUB_LIMITS_REFUGEES);
								}
								// empty one slot first
								fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, 1 + randomAmount(capacity / 5000));
								// add refugees
								long refugeeAmount = 1 + randomAmount(fleetRefugees);
								// 1 + randomAmount of the pending total is offered each run; 100
								// pending offers 51 to 100.
								long errorAmount = fleet.getFreightStore().addUpdate(new FreightItem(FreightType.LIVE_REFUGEES, refugeeAmount));
								if (errorAmount > 0) {
									// reduce the pending refugees by the amount taken on
									fleet.putAIIntegerValue(130, fleetRefugees - errorAmount);
								}
							} else {
								if (withRefugees) {
									// go back to normal settings
									fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, 1 + randomAmount(capacity / 5000));
									if (fleet.getFreightStore().getLoad(FreightType.LIVE_REFUGEES) == 0) {
										// switch to ordinary store
										fleet.getFreightStore().setLimits(HUB_LIMITS);
									}
								} else {
									// purge all refugees
									fleet.getFreightStore().dump(FreightType.LIVE_REFUGEES, capacity);
								}
							}
							// purge all pirates
							fleet.getFreightStore().dump(FreightType.LIVE_PIRATES, capacity);
							// purge all prisoners
							fleet.getFreightStore().dump(FreightType.LIVE_PRISONERS, capacity);
							// purge xenotech
							fleet.getFreightStore().dump(FreightType.XENOTECH_WARP_INDUCTORS, randomAmount(capacity / 100));
							// Every xenotech good drains at half to all of capacity / 100 per run.
							fleet.getFreightStore().dump(FreightType.XENOTECH_JUMP_ACTUATORS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_WEAPON_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_COMMAND_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_HULL_PLATING, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_EPM_SYSTEMS, randomAmount(capacity / 100));
							fleet.getFreightStore().dump(FreightType.XENOTECH_DREDGE_COMPONENTS, randomAmount(capacity / 100));
							// produce merchandise based on life
							if (solarModel.hasLife(IndigenousLife.BEVERAGE)) {
								// Each good the local life or resources supply is produced;
								// otherwise its stock drains at a lower rate. Example: capacity
								// 100000 adds 500 to 999 beverage per run, or drains 200 to 399
								// without it.
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_BEVERAGE, randomAmount(capacity / 250));
							}
							if (solarModel.hasLife(IndigenousLife.FRUIT)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_FRUIT, randomAmount(capacity / 250));
							}
							if (solarModel.hasLife(IndigenousLife.SPICE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 200)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_SPICES, randomAmount(capacity / 500));
							}
							if (solarModel.hasLife(IndigenousLife.PSYCHOACTIVE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PSYCHOACTIVE, randomAmount(capacity / 1000)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_PSYCHOACTIVE, randomAmount(capacity / 2500));
							}
							if (solarModel.hasLife(IndigenousLife.PETS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 500)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_PETS, randomAmount(capacity / 1250));
							}
							if (solarModel.hasLife(IndigenousLife.FLOWERS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_FLOWERS, randomAmount(capacity / 500));
							}
							if (solarModel.hasLife(IndigenousLife.OILS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_ESSENTIAL_OILS, randomAmount(capacity / 100)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_ESSENTIAL_OILS, randomAmount(capacity / 250));
							}
							if (solarModel.hasResource(ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, randomAmount(capacity / 400)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, randomAmount(capacity / 1000));
							}
							if (solarModel.hasResource(ResourceType.MERCHANDISE_GEMSTONES)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.MERCHANDISE_GEMSTONES, randomAmount(capacity / 400)));
							} else {
								fleet.getFreightStore().dump(FreightType.MERCHANDISE_GEMSTONES, randomAmount(capacity / 1000));
							}
							// supply freight from stores if any
							long errorSupplies = fleet.getFreightStore().dump(FreightType.SUPPLIES_FOREIGN_AID, randomAmount(capacity / 100));
							// The amount dump returns for foreign aid is added to faction AI value
							// 150, the pool FleetShipyardTick draws extra build budget from.
							if (errorSupplies > 0) {
								faction.incAIIntegerValue(150, errorSupplies);
							}
							// produce any refined resources
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_FERROUS, randomAmount(capacity / 20)));
							// The common refined goods are produced every run; the rarer ones
							// below only where the system holds the resource, and drain otherwise.
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_NONFERROUS, randomAmount(capacity / 20)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_PRECIOUS, randomAmount(capacity / 20)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_INDUSTRIAL, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_ORGANIC, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_COMPOUNDS_INORGANIC, randomAmount(capacity / 50)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_WATER, randomAmount(capacity / 30)));
							fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_K_FILAMENTS, randomAmount(capacity / 20)));
							if (solarModel.hasResource(ResourceType.METALS_RARE)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_METALS_RARE, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.METALS_SUPERHEAVY)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_METALS_SUPERHEAVY, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.Q_FILAMENTS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_Q_FILAMENTS, randomAmount(capacity / 50));
							}
							if (solarModel.hasResource(ResourceType.E_FILAMENTS)) {
								fleet.getFreightStore().addUpdate(new FreightItem(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 50)));
							} else {
								fleet.getFreightStore().dump(FreightType.REFINED_E_FILAMENTS, randomAmount(capacity / 50));
							}
							break;
						default:
							// do nothing!
							break;
					}
					// Rescheduling sits inside the role test, so a fleet whose role is missing
					// stops receiving freight ticks.
					final long nextTickMillans = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
					fleet.putAIIntegerValue(116, nextTickMillans);
					context.getTaskManager().scheduleAbsolute(this, nextTickMillans);
				}
			} finally {
				lock.unlock();
			}
		}
	}
}
