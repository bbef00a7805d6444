package diaspora.storyline.classic.factions.empire;
import diaspora.faction.Faction;
import diaspora.faction.FactionFleetAction;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
  private static final Logger logger = Logger.getLogger(EmpireClassicFactionController.class.getName());

  /**
   * This caps assault fleet size, and it is the same value as the defence cap.
   */
  private static final int ASSAULT_MAX_FLEET_SIZE = 1000;

  private static final int DEFENCE_MAX_FLEET_SIZE = 1000;

  /**
   * These periods are built with shifts: 1 << 27 is 134217728 and 1 << 29 is 536870912. Int shifts
   * are safe only up to 1 << 30, because 1 << 31 overflows to a negative int. Any period of 2^31
   * or more must start from a long literal (1L), as the assault, defence, scout-endurance and
   * treaty values do.
   */
  private static final long BASE_SHIPYARD_TICK_TIME_MILLANS = 1 << 27;
  private static final long BASE_FREIGHT_TICK_TIME_MILLANS = 1 << 26;
  /**
   * 3 * (1 << 26) is 201326592 and still fits in an int, so no long literal is needed here.
   */
  private static final long BASE_SCOUT_TICK_TIME_MILLANS = 3 * (1 << 26);
  private static final long SCOUT_ENDURANCE_MILLANS = 1L << 33;
  private static final long BASE_SEED_TICK_TIME_MILLANS = 1 << 29;
  /**
   * 1L << 32 is 4294967296, which is twice the defence period and half the scout endurance.
   */
  private static final long BASE_ASSAULT_TICK_TIME_MILLANS = 1L << 32;
  private static final long BASE_DEFENCE_TICK_TIME_MILLANS = 1L << 31;
  private static final long BASE_LOCAL_TRAFFIC_TICK_TIME_MILLANS = 1 << 22;

  /**
   * This is a hash set, so iteration order over transport fleets is not defined, and the same
   * fleet can only be held once.
   */
  private final Set<Fleet> interSystemTransportFleets = new HashSet<>();
  /**
   * A TreeMap keeps scout fleets ordered by model UID. Iteration order is therefore stable across
   * runs, which a HashMap would not guarantee. There is one scout fleet per model UID, and a
   * second put for the same UID replaces the first.
   */
  private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<>();

  private final ClassicFactionMerchandisePrices merchandisePrices;
  /**
   * Passive route constraint. Rejects models occupied by a non-player faction hostile to this faction, and models
   * holding player fleets that the storyline lists in AI string set 3 while this faction is hostile to the player.
   */
  protected final RouteConstraint passiveRouteConstraint = new RouteConstraint() {
    @Override
    public boolean accepts(SolarModel model) {
      for (Faction occupier : model.getOccupyingFactions()) {
        // The faction itself and the player faction are excluded here, so only hostile AI
        // occupiers block a route. Player presence is handled separately by the check below.
        if ((occupier != faction) && !occupier.isPlayerFaction() && occupier.isHostileTowards(faction)) {
          return false;
        }
      }
      // A system with player fleets is rejected only when all three conditions hold. If the
      // faction is at peace with the player, or the UID is not in string set 3, player fleets do
      // not block the route.
      if (model.hasPlayerFleets() && faction.isHostileTowardsPlayer() && context.getStoryline().getAIStringSetValues(3).contains(model.getUID())) {
        return false;
      }
      // An unoccupied model, or one with only friendly or neutral occupants, is accepted.
      return true;
    }
  };

  private final DefaultFleetComposition shipyardFleetComposition = new DefaultFleetComposition();
  private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();
  /**
   * controlSN starts at zero for every new controller.
   */
  private int controlSN = 0;
  /**
   * This uses the same 1L << 32 value as the assault period, so changing one does not change the
   * other.
   */
  private static final long BASE_TREATY_OPINION_TICK_TIME_MILLANS = 1L << 32;
  /**
   * This is an instance field despite its constant-style name, because the action reads
   * faction-specific state through the helper methods. A single DesignationCountFleetComposition
   * is refilled for every fleet, so the action must not run for two fleets at once. DAILY_TICK
   * calls it while holding the faction lock.
   */
  private final FactionFleetAction FLEET_DESIRED_VOLUME_ACTION = new FactionFleetAction() {
    private final DesignationCountFleetComposition fleetComposition = new DesignationCountFleetComposition();

    @Override
    public void apply(Fleet fleet) {
      // This overwrites the shared composition with this fleet's counts before any check reads it.
      // Without this call, a check would see the previous fleet's ships.
      fleet.getFleetComposition(fleetComposition);
      // AI integer value 100 holds the fleet's designation
      Long entityDesignation = fleet.getAIIntegerValue(100);
      // Fleets with no designation are left untouched. Designations not listed in the switch also
      // do nothing, because there is no default branch.
      if (entityDesignation != null) {
        // The scale is computed once and passed to whichever composition check applies.
        int i = getFleetScale(fleet);
        switch (entityDesignation.intValue()) {
        case 16:
          // Each check runs only when the fleet has the anchor that check depends on. Naval bases
          // and outposts need an orbit, planetary bases and mines need a linked planet, and belt
          // and filament bases need a resource field. A fleet that has lost its anchor is skipped,
          // not corrected.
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
  private final Runnable DAILY_TICK = new Runnable() {

    @Override
    public void run() {
      // The lock is held across both steps so no other controller work sees the fleets adjusted
      // while AI value 123 is still set.
      ReentrantLock lock = getLock();
      lock.lock();
      try {
        faction.apply(FLEET_DESIRED_VOLUME_ACTION);
        // AI integer value 123 is cleared only after every fleet has been processed. It is cleared
        // on each daily tick whether or not any fleet changed.
        faction.removeAIIntegerValue(123);
      } finally {
        // Unlocking in finally keeps the faction lock from staying held if a fleet check throws.
        lock.unlock();
      }
    }

    @Override
    public String toString() {
      // The faction name in the ticker's text tells the tickers of different factions apart.
      return faction.getName() + " daily ticker";
    }
  };

  /**
   * Each row gives a hull type code, a minimum class count, a maximum type count and the designs
   * that may be built for that type. In this table the minimums are 1 or 2 and the maximums 2 to
   * 6, far below the military limits.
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
   * This is the full military roster. Minimum class counts are 4 for ISL and 2 for IPL and IGL,
   * and 1 for the rest. Maximum type counts rise with hull size, from 20 up to 100.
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
   * This is a flat design list, not grouped by type, and its order is kept exactly as written.
   * Every entry here also appears in MILITARY_STATIC, so a design added there may need a matching
   * entry here. The trailing comma is legal Java and adds no element.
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
   * These types are a subset of MILITARY_STATIC with the same maximum counts. Every type except
   * IBA has a minimum class count of 2, while MILITARY_STATIC has 1 for these types.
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
   * This is an immutable holder for one hull type row. The designs array is stored as passed, so
   * the static tables above own their arrays and nothing should modify them.
   */
  private static final class MobileHullTypeDesigns {
    private final String type;
    private final int minClassCount;
    private final int maxTypeCount;
    private final MobileHullDesign[] designs;

    public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs) {
      this.type = type;
      this.minClassCount = minClassCount;
      this.maxTypeCount = maxTypeCount;
      this.designs = designs;
    }
  }

}
