package diaspora.storyline.classic.factions.interior;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds and maintains fleets for the interior faction: base installations, defence and export
 * ships, and split-off scout, guard, tackle, transport and seed fleets. Each check method returns
 * true when it has started something that should end this round of decisions for the fleet.
 */
public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener
{
  private static final class MobileHullTypeDesigns
  {
    private final String type;
    private final int minClassCount;  // at least this many of each class
    private final int maxTypeCount;   // at most this many of each type
    private final List<MobileHullDesign> designs;

    public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, List<MobileHullDesign> designs)
    {
      this.type = type;
      this.minClassCount = minClassCount;
      this.maxTypeCount = maxTypeCount;
      this.designs = designs;
    }
  }

  private final Set<Fleet> interSystemTransportFleets = new HashSet<>();
  private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<>();
  private final List<MobileHullTypeDesigns> militaryAll = new LinkedList<>();
  private final List<MobileHullTypeDesigns> militaryGuard = new LinkedList<>();
  private final List<MobileHullTypeDesigns> militaryTackle = new LinkedList<>();
  private final List<MobileHullTypeDesigns> militaryExport = new LinkedList<>();
  private final List<MobileHullDesign> exportCargoDesigns = new LinkedList<>();
  private final List<MobileHullDesign> exportPassengerDesigns = new LinkedList<>();
  private final List<MobileHullDesign> exportExtractionDesigns = new LinkedList<>();
  private final List<MobileHullDesign> exportManufacturingDesigns = new LinkedList<>();

  private final DefaultFleetComposition battleFleetComposition = new DefaultFleetComposition();


  private void checkPlanetaryMineComposition(Fleet fleet, int populationLevel, DesignationCountFleetComposition composition)
  {
    Planet planet = fleet.getLinkedPlanet();

    // Installations are added only to fleets linked to a planet with more than 10000 freight
    // capacity. The planet's AI values scale the module counts.
    if (fleet.getFreightStore().getCapacity() > 10000 && planet != null) {
      if (composition.getStaticMemberCount(InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation()) < 1) {
        LightweightBaseFleetMember installation =
          addBaseManufacturingFleetMember(context, fleet, 1);

        long modules = getRandomModules(40L * planet.getAISupport(), context.getRandomizer());
        installation.setDesiredModules(modules);
      }

      int extractionCount = composition.getStaticMemberCount(InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
      // Adds extraction installations until there are 9 per population level, capped at 16; for
      // example level 1 gives 9 and level 2 or more gives 16. Counting starts from those already
      // present, so repeated calls add none once the target is met.
      while (extractionCount < Math.min(9 * populationLevel, 16)) {
        LightweightBaseFleetMember installation =
          addBaseExtractionFleetMember(context, fleet, 1);

        long modules = getRandomModules(5L * planet.getAIExtraction(), context.getRandomizer());
        // On average one installation in three gets four times the random module count.
        if (context.getRandomizer().nextInt(3) == 0) modules *= 4;
        installation.setDesiredModules(modules);

        ++extractionCount;
      }
    }
  }

  private boolean checkExistingBuild(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    // One thirtieth of the total shipyard capacity; for example 900000 gives 30000. The same rate
    // is passed to tryBuildMember in every check method.
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    // AI string slot 113 holds the UID of a design whose build is still pending;
    // checkBaseDefenceFleet and buildRandom write it.
    String rebuildClass = fleet.getAIStringValue(113);

    if (rebuildClass != null) {
      try {
        MobileHullDesign siblingDesign = faction.getShipDesign(rebuildClass);
        // The pending build is retried only while the largest shipyard can still hold the design.
        // If the retry succeeds, or the design is missing or too large, the slot is cleared and
        // other checks may run.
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

  private boolean checkBasicBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong credits)
  {
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    long supportCostLimit = fleet.getSolarModel().getAISupport();
    // When maintenance already exceeds the system's AI support, nothing is built; this also keeps
    // the remaining budget from going negative.
    if (fleet.getMobileMaintenanceSCU() > supportCostLimit) return false;

    double supportUpperLimit = supportCostLimit - fleet.getMobileMaintenanceSCU();

    for (MobileHullTypeDesigns mobileHullTypeDesigns : militaryAll) {
      List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
      for (MobileHullDesign design : designs) {
        double designMaintenance = design.getMaintenanceSCU();
        // Each design is built at most once per call, and only while its class is below the type's
        // minimum count. A failed build returns true, which stops further spending this round.
        if (composition.getMemberClassCount(design.getTypeClass()) < mobileHullTypeDesigns.minClassCount) {
          if (composition.getMaxShipyardCapacity() >= design.getVolume()) {
            if (supportUpperLimit >= designMaintenance) {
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

    // Cargo, passenger, manufacturing and extraction types are topped up to 2, 1, 1 and 4 in this
    // order, and the first pending build stops the rest.
    if (composition.getMemberTypeCount("XTT") < 2) if (buildRandom(fleet, exportCargoDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTP") < 1) if (buildRandom(fleet, exportPassengerDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTF") < 1) if (buildRandom(fleet, exportManufacturingDesigns, composition, credits)) return true;
    if (composition.getMemberTypeCount("XTX") < 4) if (buildRandom(fleet, exportExtractionDesigns, composition, credits)) return true;

    return false;
  }

  private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit, AtomicLong credits)
  {
    long finitRate = composition.getTotalShipyardCapacity() / 30L;

    if (fleet.getMobileMaintenanceSCU() > supportLimit) return false;

    int designCount = 0;
    for (MobileHullDesign design : combatDesigns) {
      if (design.getVolume() <= composition.getMaxShipyardCapacity()) ++designCount;
    }

    if (designCount > 0) {
      int buildAttempts = 0;
      double supportUpperLimit = supportLimit - fleet.getMobileMaintenanceSCU();
      // Capped at 10 attempts, because a random pick that fails the limits spends no budget and
      // would otherwise loop forever.
      while (supportUpperLimit > 0 && buildAttempts < 10) {
        ++buildAttempts;
        // Picks only from the first designCount entries, so the random choice is correct only if
        // combatDesigns is ordered so that every design fitting the shipyard comes before those
        // that don't.
        int choice = context.getRandomizer().nextInt(designCount);
        MobileHullDesign design = combatDesigns.get(choice);
        int existing = composition.getMemberClassCount(design.getTypeClass());
        int same = composition.getMemberTypeCount(design.getType());
        double designMaintenance = design.getMaintenanceSCU();
        // A design is built only while fewer than 20 of its class and fewer than 60 of its type
        // exist, and while its maintenance fits in the remaining support budget.
        if (existing < 20 && same < 60 && supportUpperLimit >= designMaintenance) {
          if (!tryBuildMember(fleet, design, credits, finitRate)) {
            fleet.putAIStringValue(113, design.getUID());
            // Wait for ship to finish producing before producing another (see checkExistingBuild)
            return true;
          }
          // The budget is recomputed from the fleet's live maintenance after each build rather
          // than by subtracting the design's maintenance, so it reflects whatever tryBuildMember
          // actually added.
          supportUpperLimit = supportLimit - fleet.getMobileMaintenanceSCU();
        }
      }
    }

    return false;
  }

  private boolean checkInterSystemTransportFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    // One transport fleet per occupied system
    if (interSystemTransportFleets.size() < getOccupiedSystems().size()) {
      return createInterSystemTransportFleet(fleet, populationLevel, composition);
    }

    return false;
  }

  private boolean createInterSystemTransportFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition)
  {
    // Only fleets whose largest shipyard holds at least 500000 can spawn transports, scouts,
    // guards, tackle or seed fleets.
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    int totalCargoShips = 1 + context.getRandomizer().nextInt(4);

    int fighterCount = 0;
    int destroyerCount = 0;
    int cruiserCount = 0;
    boolean hostile = faction.isHostileTowardsPlayer();

    if (hostile) {
      // Hostile factions escort each transport; with 2 cargo ships this gives 2 to 7 fighters and
      // 2 to 5 destroyers. nextInt needs a positive bound, which holds because totalCargoShips is
      // at least 1.
      fighterCount = totalCargoShips + context.getRandomizer().nextInt(totalCargoShips * 3);
      destroyerCount = totalCargoShips + context.getRandomizer().nextInt(totalCargoShips * 2);
      cruiserCount = 1 + context.getRandomizer().nextInt(2);
    }

    int cargoShips = totalCargoShips;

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

        // This is a separate if, so a member of type FA, DA or CA that also has Cargo designation
        // can be added to the list twice.
        if (member.getDesignation() == Designation.Cargo && cargoShips > 0) {
          forExport.add(member);
          --cargoShips;
        }
      }
    }

    // A transport is formed only when every requested cargo ship was found; escorts can fall
    // short.
    if (forExport.size() > 0 && cargoShips == 0) {
      Fleet interSystem;
      FleetDescriptor fleetDescriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(),
        getRandomGeneralFleetName(context.getRandomizer()));
      interSystem = new Fleet(fleetDescriptor);
      interSystem.init(context);

      for (FleetMember member : forExport) {
        // Each member is cleared from its dock before it changes fleet.
        member.getDockModel().removeAll();
        member.setFleet(interSystem);
      }

      // AI integer slot 100 holds the fleet's role; this file uses 13 for transports, 7 for
      // scouts, 3 and 4 for guards, 5 and 6 for tackle, and 15 for seed fleets.
      interSystem.putAIIntegerValue(100, 13L);
      interSystem.spawnFrom(fleet);

      interSystem.setDesignation(Designation.Cargo);

      orbitPrimary(interSystem);

      return true;
    }

    return false;
  }

  private boolean checkScoutFleet(Fleet fleet, int populationLevel, DefaultFleetComposition composition, AtomicLong credits)
  {
    if (getScoutFleet(fleet.getSolarModel()) == null) {
      return createScoutFleet(fleet, populationLevel, composition);
    }

    return false;
  }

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

    // Up to 6 FS, 4 DS and 2 CS scouts are taken, but a fleet forms only with at least 6 members
    // in total.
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

  private boolean createGuardFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit)
  {
    if (composition.getMaxShipyardCapacity() < 500000) return false;

    return createBattleFleet(fleet, composition, supportLimit, militaryGuard, 3, getRandomMilitaryFleetName(fleet.getSolarModel(), context.getRandomizer()));
  }

  private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, Fleet guardFleet, long supportLimit, AtomicLong credits)
  {
    // A guard fleet may use up to a third of the system's AI support, and tackle up to a sixth.
    // The create paths use the full support.
    return checkBattleFleet(fleet, composition, guardFleet, militaryGuard, supportLimit / 3, 4);
  }

  private boolean createBattleFleet(Fleet fleet, DefaultFleetComposition composition, long supportLimit, List<MobileHullTypeDesigns> types, int roleClass, String name)
  {
    List<FleetMember> guardComposition = new LinkedList<>();

    long guardSupportUpperLimit = supportLimit;
    for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
      List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
      for (MobileHullDesign design : designs) {
        if (guardSupportUpperLimit > 0) {
          // Each design's maintenance cost, as returned by tryObtainMultiple, is subtracted from
          // the budget. Once the budget reaches zero or below, the remaining designs are skipped,
          // though the last one taken may overshoot.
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

      guardFleet.putAIIntegerValue(100, roleClass);
      guardFleet.spawnFrom(fleet);

      orbitPrimary(guardFleet);

      return true;
    }

    return false;
  }

  private boolean checkBattleFleet(Fleet fleet, DefaultFleetComposition composition, Fleet other, List<MobileHullTypeDesigns> types, long supportLimit, int roleClass)
  {
    if (other.getMaintenanceSCU() > supportLimit) return false;

    // This fills the shared battleFleetComposition field with the target fleet's current makeup,
    // so this method is not reentrant.
    other.getFleetComposition(battleFleetComposition);

    List<FleetMember> transferComposition = new LinkedList<>();

    double supportUpperLimit = supportLimit - other.getMaintenanceSCU();

    if (supportUpperLimit > 0) {
      for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
        if (supportUpperLimit <= 0) break;

        List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
        for (MobileHullDesign design : designs) {
          int existing = battleFleetComposition.getMemberClassCount(design.getTypeClass());
          // The first pass fills each class up to its minimum count. The second pass adds members
          // of matching type and class from the source fleet until the type maximums or the budget
          // run out.
          if (existing < mobileHullTypeDesigns.minClassCount) {
            supportUpperLimit -= tryObtainMultiple(design, mobileHullTypeDesigns.minClassCount - existing, transferComposition, battleFleetComposition, fleet);
          }
        }
      }
    }

    if (supportUpperLimit > 0) {
      Set<String> typeClassCombinations = new TreeSet<>();
      Map<String, Integer> maxTypeCounts = new TreeMap<>();
      for (MobileHullTypeDesigns mobileHullTypeDesigns : types) {
        List<MobileHullDesign> designs = mobileHullTypeDesigns.designs;
        for (MobileHullDesign design : designs) {
          typeClassCombinations.add(design.getType() + "/" + design.getTypeClass());
          // Where several hull types share a type, the last maxTypeCount put for it wins.
          maxTypeCounts.put(design.getType(), mobileHullTypeDesigns.maxTypeCount);
        }
      }

      List<FleetMember> mobileMembers = composition.getMilitaryMobileMembers();
      Collections.shuffle(mobileMembers);
      for (FleetMember member : mobileMembers) {
        String combination = member.getType() + "/" + member.getTypeClass();
        if (typeClassCombinations.contains(combination)) {
          Integer maxType = maxTypeCounts.getOrDefault(member.getType(), 0);
          // Lowering the stored maximum by one per member taken stops the same type being
          // transferred beyond its cap.
          if (maxType > battleFleetComposition.getMemberTypeCount(member.getType())) {
            maxTypeCounts.put(member.getType(), maxType - 1);
            transferComposition.add(member);
            supportUpperLimit -= member.getMaintenanceSCU();
            if (supportUpperLimit <= 0) break;
          }
        }
      }
    }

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

      // Transferred ships travel as a separate fleet that joins the target fleet on arrival
      // instead of being moved into it at once.
      tenderFleet.setTask(new RendezvousTask(tenderFleet, context, DEFAULT_TASK_CALLBACK, other, Fleet.RANGE, new JoinRendezvousAction()));

      return true;
    }

    return false;
  }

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

    // Miner and escort counts may fall short, but manufacturing, cargo and habitat ships must all
    // be found. Otherwise null is returned and no members are moved.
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

      seeder.putAIIntegerValue(100, 15L);
      seeder.spawnFrom(fleet);

      seeder.setDesignation(Designation.Habitat);

      orbitPrimary(seeder);

      return seeder;
    }

    return null;
  }

  private boolean buildRandom(Fleet fleet, List<MobileHullDesign> exportDesignList, DefaultFleetComposition composition, AtomicLong credits)
  {
    LinkedList<MobileHullDesign> designList = new LinkedList<>();
    for (MobileHullDesign design : exportDesignList) {
      // Only designs that fit the largest shipyard are candidates; if none fit, nothing is built
      // and false is returned.
      if (design.getVolume() <= composition.getMaxShipyardCapacity()) designList.add(design);
    }

    if (designList.size() > 0) {
      Collections.shuffle(designList);
      MobileHullDesign design = designList.removeFirst();
      // Unlike the other build paths, this passes the shipyard's maximum module count as the rate.
      if (!tryBuildMember(fleet, design, credits, composition.getShipyardMaxModules())) {
        fleet.putAIStringValue(113, design.getUID());
        // Wait for ship to finish producing before producing another (see checkExistingBuild)
        return true;
      }
    }
    return false;
  }
}
