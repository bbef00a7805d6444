/*
 * Models one star system. The constructor turns a SystemInitialConfiguration into stars, planets,
 * satellites, resource fields and summary data: resource zones and types, indigenous life,
 * remarks, AI support and brief display strings. Inter-system links and adjacency sets feed two
 * A*-style searches: a mixed search over linked hops and unlinked jumps, and a search over
 * arterial links only. Objects move in and out through addSolarObject and removeSolarObject. For
 * each fleet, these recompute the primary faction, sovereign, occupiers, encroachment demands,
 * system attitude and player sensor range, then tell the listeners. Mutators take the
 * ReentrantLock from getLock, and draw paints the objects in depth order under that lock.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.SystemInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.galactic.generator.VisitablePlanetInitialConfiguration;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.PolarCoordinates;
import diaspora.galactic.object.StealthyVolume;
import diaspora.galactic.object.Volume;
import diaspora.game.GameState;
import diaspora.info.InfoFrame;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.GasGiant;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.LabelProperties;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.PolarPosition;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.Star;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.tree.DefaultSolarObjectTreeNode;
import diaspora.swing.AbstractHistoryItem;
import diaspora.util.BoundedPriorityQueue;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

// links to exitlinks put in systemobjects
public class SolarModel implements Comparable<SolarModel> {
  private static final Logger logger = Logger.getLogger(SolarModel.class.getName());
  /**
   * Sorts objects by descending draw depth, so a TreeSet using it yields the deepest objects first
   * and paints shallower ones over them. Only the same instance compares as 0.
   */
  private static final Comparator<SolarObject> DRAW_COMPARATOR = new Comparator<SolarObject>() {
    public int compare(SolarObject obj1, SolarObject obj2) {
      if (obj1 == obj2) {
        return 0;
      } else {
        if (obj1.getDrawDepth() == obj2.getDrawDepth()) {
          // Objects of equal depth are ordered by hash code and never compare as 0. drawObjects is
          // a TreeSet, and a 0 would make it treat the second object as a duplicate, so that
          // object would silently never be drawn.
          return obj1.hashCode() > obj2.hashCode() ? 1 : -1;
        } else if (obj1.getDrawDepth() > obj2.getDrawDepth()) {
          return -1;
        } else {
          return 1;
        }
      }
    }
  };
  
  /**
   * Uses SolarObject's natural ordering. Every change goes through add or remove, and both of them
   * also set drawObjects to null.
   */
  private final Set<SolarObject> solarObjects; // not volatile, guarded by synchronization and invalidating copy
  /**
   * When null, it is rebuilt on the next call to draw as a TreeSet ordered by DRAW_COMPARATOR.
   * Nulling it is the only invalidation, so any code that changes solarObjects directly must null
   * it too.
   */
  private Set<SolarObject> drawObjects; // manually managed copy of solarObjects, for render thread
  private final String backgroundURL;
  private final DiasporaContext context;
  /**
   * Loaded lazily by getBackground. If loading yields null, the field stays null and the next call
   * tries to load it again.
   */
  private Image background;
  private final String uid;
  private String name; // TODO . convert to final
  private String playerName; // TODO . convert to final
  private String aiName; // TODO . convert to final
  /**
   * Set after construction through setVolume. add, remove and recalcPlayerSEWRange dereference it
   * whenever a fleet comes or goes, so it must be set before any fleet enters the system.
   */
  private Volume volume;
  private final boolean starterSystem;
  private SolarModelHistoryItem historyItem;
  /**
   * The sum of all star masses, built in initSolarSystem. It is the divisor in
   * getSolarOrbitalPeriod, so a starless system keeps 0 here.
   */
  private int solarMass;
  /**
   * The first star in the configuration, and null when there are no stars. When it is null, the
   * first planet becomes roguePlanet instead.
   */
  private OrbitableStar primaryStar;
  private Planet roguePlanet;
  private List<SolarObject> systemObjects; // all system objects, for tree
  private List<RockyPlanet> rockyPlanets;
  private List<GasGiant> gasGiants;
  private List<Satellite> satellites;
  /**
   * Incremented once per createStar call. initSolarSystem uses it to pick the leading symbol of
   * briefSystem.
   */
  private int stars;
  private Set<String> resourceFields; // for info panel
  /**
   * One letter is appended per Filament, Inner or Outer field, in configuration order. Rings add
   * nothing, so two inner belts give "II" and a ring-only system gives "".
   */
  private String briefResourceFields; // for tooltip text
  /**
   * briefSystem and visitedBriefSystem are fixed at construction. The visited form adds "*" when
   * remarks exist, and getBriefSystem chooses between them.
   */
  private String briefSystem;
  private String visitedBriefSystem;
  private final List<LabelProperties> labelList;
  private OrbitalResourceField filamentField;
  private OrbitalResourceField innerAsteroidBelt;
  private OrbitalResourceField outerAsteroidBelt;
  private List<OrbitalResourceField> planetaryRings;
  /**
   * addArterialLink puts every arterially linked model into aiAdjacentModels as well, so this set
   * is always contained in the AI adjacency set. addAIAdjacentModel can add further neighbours
   * that have no link.
   */
  private final Set<SolarModel> arterialLinkedModels;
  private final List<InterSystemLink> arterialLinks;
  private final Set<SolarModel> aiAdjacentModels;
  private final double x; // galactic coordinates
  private final double y;
  private final SolarModelFleets fleets;
  private double sewRange;
  /**
   * Stays Allied until recalcSystemAttitude first runs, which happens on the first change in the
   * fleets' faction sequence number.
   */
  private Attitude systemAttitude = Attitude.Allied;
  /**
   * Rebuilt from scratch on every recalcPrimaryFaction call. It holds the factions that have at
   * least one sovereign fleet here.
   */
  private Set<Faction> occupyingFactions;
  /**
   * Holds one claim per faction. addSovereigntyClaim keeps the earlier of two claims, so a claim's
   * time marks when that faction first claimed the system.
   */
  private Map<Faction,SovereigntyClaim> sovereigntyClaims;
  private SovereigntyClaim conquestClaim;
  private final SystemInitialConfiguration initialConfig;
  /**
   * A copy-on-write set, so notification loops iterate over a snapshot. A listener can add or
   * remove listeners during a callback without disturbing the loop.
   */
  private final CopyOnWriteArraySet<SolarModelListener> listeners;
  /**
   * draw stores the last frame interval here, not a clock timestamp.
   */
  private long lastDrawnMillis;
  private SolarModelInfoGenerator infoGenerator;
  /**
   * Kept sorted and free of duplicates by addRemarks. allRemarks is the same list joined with ",
   * ", and it stays null until a non-empty remark set is first added.
   */
  private String[] remarks; // unmodifiable
  private String allRemarks;
  private Faction primaryFaction;
  private Faction primarySovereign;
  /**
   * Holds at most one demand per non-player faction. updateEncroachmentDemands keeps these in step
   * with the demands held by the player faction.
   */
  private final Map<Faction,FactionDemand> encroachmentDemands;
  private final Map<String,ResourceZone> resourceZones;
  private final EnumSet<ResourceType> resourceTypes;
  private final EnumSet<IndigenousLife> indigenousLife;
  /**
   * Starts at 300, and each rocky planet, satellite and resource field adds its own share.
   * getAISupport then scales the total by the settings factor.
   */
  private long aiSupport;
  
  /**
   * Accepts every system. The route methods substitute it for a null constraint so their loops
   * need no null checks.
   */
  private static final RouteConstraint NULL_CONSTRAINT = new RouteConstraint() {
    public boolean accepts(SolarModel nextModel) { return true; }
  };
  /**
   * The divisor that turns straight-line distance into heuristic cost in getMixedRouteTo. For
   * example, a distance of 25 gives a heuristic of 2.5.
   */
  private static final double HEURISTIC_JUMP_PC = 10.0d;
  private InfoFrame lastInfoFrame; // for shortcut keys, etc.
  private boolean watched = false;

  /**
   * Every collection is created before initSolarSystem runs as the last step, because createStar,
   * createPlanet and the other builders fill them and call addSolarObject. Player and AI names
   * come from the context by UID, so names saved under that UID come back.
   */
  public SolarModel(DiasporaContext context, SystemInitialConfiguration initialConfig) { // to call this, SystemConfigurations must all exist
    systemObjects = new LinkedList<SolarObject>();
    rockyPlanets = new LinkedList<RockyPlanet>();
    gasGiants = new LinkedList<GasGiant>();
    satellites = new LinkedList<Satellite>();
    resourceFields = new TreeSet<String>();
    briefResourceFields = "";
    briefSystem = "";
    visitedBriefSystem = "";
    labelList = new LinkedList<LabelProperties>();
    filamentField = null;
    innerAsteroidBelt = null;
    outerAsteroidBelt = null;
    planetaryRings = new LinkedList<OrbitalResourceField>();
    arterialLinkedModels = new HashSet<SolarModel>();
    arterialLinks = new LinkedList<InterSystemLink>();
    aiAdjacentModels = new HashSet<SolarModel>();
    fleets = new SolarModelFleets();
    sewRange = 0;
    occupyingFactions = new TreeSet<Faction>();
    sovereigntyClaims = new TreeMap<Faction,SovereigntyClaim>();
    conquestClaim = null;
    listeners = new CopyOnWriteArraySet<SolarModelListener>();
    lastDrawnMillis = 0;
    remarks = new String[] {};
    primaryFaction = null;
    primarySovereign = null;
    encroachmentDemands = new TreeMap<Faction,FactionDemand>();
    resourceZones = new TreeMap<String,ResourceZone>();
    resourceTypes = EnumSet.noneOf(ResourceType.class);
    indigenousLife = EnumSet.noneOf(IndigenousLife.class);
    aiSupport = 300; // TODO . variables
    this.initialConfig = initialConfig;
    this.context = context;
    // Must exist before initSolarSystem, since addSolarObject adds each new body to it. No volume
    // is needed at this stage because none of the bodies built here is a Fleet, and only fleets
    // make add reach the volume.
    solarObjects = new TreeSet<SolarObject>();
    
    this.starterSystem = initialConfig.isStarterSystem();
    this.uid = initialConfig.getUID();
    this.name = initialConfig.getBaseName();
    // Either name may be null. getName then falls back to the next name in its order.
    this.playerName = context.getPlayerObjectName(uid);
    this.aiName = context.getAIObjectName(uid);
    this.backgroundURL = initialConfig.getBackgroundURL();
    this.x = initialConfig.getX();
    this.y = initialConfig.getY();
    this.volume = null;
    
    initSolarSystem(initialConfig);
  }
  
  public void addSolarModelListener(SolarModelListener listener) {
    listeners.add(listener);
  }
  
  public void removeSolarModelListener(SolarModelListener listener) {
    listeners.remove(listener);
  }

  public double getX() { // galactic coordinate
    return x;
  }

  public double getY() { // galactic coordinate
    return y;
  }

  public boolean isStarterSystem() {
    return starterSystem;
  }
  
  public double getProportionalDistanceFromCentre() {
    return initialConfig.getProportionalDistanceFromCentre();
  }
  
  // These linked models are for arterial routes
  public void addArterialLink(SolarModel model, LinkInitialConfiguration config) {
    arterialLinkedModels.add(model);
    aiAdjacentModels.add(model);
    
    InterSystemLink link = new InterSystemLink(config,model);
    link.init(context);
    addSolarObject(link);
    arterialLinks.add(link);
    systemObjects.add(link);

    // Pairs in both directions with any of the other model's links whose foreign system is this
    // model. If the other side has not added its link yet, nothing is paired here.
    for (InterSystemLink otherLink:model.arterialLinks) {
      if (otherLink.getForeignSystem() == this) {
        otherLink.link(link);
        link.link(otherLink);
      }
    }
  }
  
  // These linked models are for AI routes
  public void addAIAdjacentModel(SolarModel model) {
    aiAdjacentModels.add(model);
  }
  
  /**
   * A linear scan that returns null when no arterial link leads to modelTo. getMixedRouteTo uses a
   * non-null result to decide that a step is a linked hop and not an unlinked jump.
   */
  public InterSystemLink getArterialLink(SolarModel modelTo) {
    for (InterSystemLink link:arterialLinks) {
      if (link.getForeignSystem() == modelTo) {
        return link;
      }
    }
    return null;
  }
 
  public Set<SolarModel> getArterialLinkedModels() {
    return arterialLinkedModels;
  }
  
  public Set<SolarModel> getAIAdjacentModels() {
    return aiAdjacentModels;
  }
  
  /**
   * Euclidean distance in galactic coordinates, divided by 20000. For example, offsets of 30000
   * and 40000 give 50000 / 20000 = 2.5.
   */
  public double getStraightLineDistance(DeepSpaceKey target) {
    double rx = target.getX() - getX();
    double ry = target.getY() - getY();
    double frame = Math.sqrt(rx*rx + ry*ry);
    return (frame/20000.0);
  }
  
  /**
   * The same instance returns exactly 0 without computing anything.
   */
  public double getStraightLineDistance(SolarModel target) {
    if (target == this) {
      return 0;
    } else {
      double rx = target.getX() - getX();
      double ry = target.getY() - getY();
      double frame = Math.sqrt(rx*rx + ry*ry);
      return (frame/20000.0);
    }
  }

  public double getStraightLineDistance(Point2D.Double target) {
    double rx = target.getX() - getX();
    double ry = target.getY() - getY();
    double frame = Math.sqrt(rx*rx + ry*ry);
    return (frame/20000.0);
  }
  
  public LinkedList<SolarModel> getGeneralRouteTo(DeepSpaceKey target, double maxDist) {
    return getGeneralRouteTo(target,maxDist,NULL_CONSTRAINT);
  }
  
  /**
   * Routes toward a deep-space point. The jump budget is ceil(straight-line distance / maxDist).
   * The search runs to the model of the nearest linked volume, then counts the jumps still needed
   * from that model to the point. The route is returned only if the total stays under the budget.
   * Every failure returns an empty list, never null.
   */
  public LinkedList<SolarModel> getGeneralRouteTo(DeepSpaceKey target, double maxDist, RouteConstraint constraint) {
    if (constraint == null) {
      constraint = NULL_CONSTRAINT;
    }
    
    // Rejects zero and negative jump lengths before they are used as a divisor in the budget.
    if (maxDist <= 0) {
      return new LinkedList<SolarModel>();
    }
    
    // For example, a distance of 2.5 with maxDist 1.0 allows ceil(2.5) = 3 jumps.
    int maxJumps = ((int) Math.ceil(getStraightLineDistance(target)/maxDist)); // max parsecs/jump length = number of jumps
    
    Volume nearestVolume = context.getGalacticModel().getNearestLinkedVolume(target);
    if (nearestVolume == null) {
      return new LinkedList<SolarModel>();
    }
    SolarModel nearestModel = nearestVolume.getSolarModel();
    MixedRoute mixedRoute = getMixedRouteTo(nearestModel,constraint,maxDist,maxJumps);
    if ((mixedRoute == null) || (mixedRoute.getNumberOfWaypoints() <= 0)) {
      return new LinkedList<SolarModel>();
    } else {
      LinkedList<SolarModel> choice = mixedRoute.getRoute(); // starts with source
      // Counts each route entry, including the source, plus the jumps from the nearest model to
      // the point, plus the route's accumulated unlinked jumps.
      int totalJumps = choice.size()+((int) Math.ceil(nearestModel.getStraightLineDistance(target)/maxDist))+mixedRoute.transfuseJumps;
      // When the last step was an unlinked jump, its endpoint is removed from the list that is
      // returned. totalJumps was computed before the removal, so the count still includes it.
      if ((mixedRoute.lastTransfuseJumps != 0) && (choice.size() > 0)) {
        choice.removeLast();
      }
      // The comparison is strict, so a route that uses exactly the budget is rejected.
      if (totalJumps < maxJumps) {
        return choice;
      } else {
        return new LinkedList<SolarModel>();
      }
    }
  }
  
  /**
   * Does the same for a system target. Here the total is the number of route entries plus the
   * unlinked jumps, minus one for the source at the head, and it must stay strictly below
   * ceil(distance / maxDist).
   */
  public LinkedList<SolarModel> getGeneralRouteTo(SolarModel target, double maxDist, RouteConstraint constraint) {
    if (constraint == null) {
      constraint = NULL_CONSTRAINT;
    }

    if (maxDist <= 0) {
      return new LinkedList<SolarModel>();
    }

    int maxJumps = ((int) Math.ceil(getStraightLineDistance(target)/maxDist)); // max parsecs/jump length = number of jumps

    MixedRoute mixedRoute = getMixedRouteTo(target,constraint,maxDist,maxJumps);
    if ((mixedRoute == null) || (mixedRoute.getNumberOfWaypoints() <= 0)) {
      return new LinkedList<SolarModel>();
    } else {
      LinkedList<SolarModel> choice = mixedRoute.getRoute(); // starts with source
      int totalJumps = choice.size()+mixedRoute.transfuseJumps;
      // The source at the head is a starting point, not a jump, so it is taken off the count.
      if (choice.peekFirst() == this) {
        totalJumps--;
      }
      if (totalJumps < maxJumps) {
        return choice;
      } else {
        return new LinkedList<SolarModel>();
      }
    }
  }
  
  /*
   * Route finding note:
   * 
   * Routes may mix constrained link traversals and unconstrained jumps.
   * 
   * A* is used. The route to the nearest linked system is added to the queue before the main loop starts.
   * 
   * Each waypoint added costs +1; unconstrained jumps add their jump count.
   * The heuristic is the distance to the target divided by HEURISTIC_JUMP_PC.
   */
  public MixedRoute getMixedRouteTo(final SolarModel target, RouteConstraint constraint, final double fuzzJumpSize, final int maxJumps) {
    if (constraint == null) {
      constraint = NULL_CONSTRAINT; // just makes things simpler
    }

    final Set<SolarModel> visitedModels = new HashSet<SolarModel>();

    BoundedPriorityQueue frontier = new BoundedPriorityQueue(10000); // this approach has no guarantee of finding a route, if the constraints lead to nonpathsearchable dead ends
    
    // When the nearest linked volume belongs to another model, the search starts from that model
    // through a pre-grid step. Otherwise it starts from this system alone.
    Volume nearestVolume = context.getGalacticModel().getNearestLinkedVolume(getVolume());
    if (nearestVolume == null) {
      return null; // there are no volumes at all within range to take us anywhere
    }
    MixedRoute pregridBest = new MixedRoute(this,getStraightLineDistance(target)/HEURISTIC_JUMP_PC); // starting vertex
    SolarModel nearestModel = nearestVolume.getSolarModel();
    if (nearestModel != this) {
      double costToPregrid = getStraightLineDistance(nearestModel);
      double heurToTarget = nearestModel.getStraightLineDistance(target)/HEURISTIC_JUMP_PC;
      // For example, a distance of 2.5 with a jump size of 1.0 gives ceil(2.5) - 1 = 2 jumps.
      int jumpsToPregrid = (int) Math.ceil(costToPregrid/fuzzJumpSize)-1; // count back one full jump
      
      pregridBest = pregridBest.append(nearestModel,heurToTarget,jumpsToPregrid,fuzzJumpSize); // pregrid entry
    }
    frontier.add(pregridBest);
    MixedRoute currentBest = null;

    int its = 0;
    while (!frontier.isEmpty()) {
      // Allows 100000 expansions before giving up. The log line removes one frontier entry only so
      // it can print it.
      if (its++ > 100000) { // iteration cap
        StringBuilder sb = new StringBuilder(getName()+" -> "+target.getName()+" (jump="+(fuzzJumpSize)+") route finding aborted, too many iterations.");
        sb.append("best="+frontier.remove());
        sb.append("currentCompleteBest="+currentBest);
        logger.info(sb.toString());
        return currentBest;
      }
      MixedRoute best = (MixedRoute) frontier.remove();
      // The test uses the popped entry's own cost, which is its waypoints plus unlinked jumps, and
      // ignores its heuristic part.
      if ((best.pathCost+best.transfuseJumps) > ((long) maxJumps)) {
        return null; // couldn't find one at all. lowest-cost first algorithm ensures it's been exhausted.
      } else {
        SolarModel bestTip = best.getLastSystem();
        // The goal is tested when an entry is popped, not when it is pushed. The route returned is
        // therefore the lowest-priority entry that ends at the target.
        if (bestTip == target) {
          return best;
        } else {
          // A model is marked visited only when it is expanded. It may still sit in the frontier
          // several times through different routes until then.
          visitedModels.add(bestTip);
          for (SolarModel nextModel:bestTip.getAIAdjacentModels()) {
            if (!visitedModels.contains(nextModel)) {
              // A linked hop needs three things: the tip passes the constraint, the neighbour
              // passes it or is the target, and an arterial link exists from the tip to the
              // neighbour. Such a hop adds one waypoint and no jumps.
              if (((constraint.accepts(bestTip) && ((nextModel == target) || (constraint.accepts(nextModel)))) && (bestTip.getArterialLink(nextModel) != null))) {
                frontier.add(best.append(nextModel,nextModel.getStraightLineDistance(target)/HEURISTIC_JUMP_PC,0,fuzzJumpSize)); // no transfuselage involved, so zero transfuselage
              } else { // TODO . this doesn't add any matrix-induced waypoints to the route
                double costToMatrix = bestTip.getStraightLineDistance(nextModel);
                double heurToTarget = nextModel.getStraightLineDistance(target)/HEURISTIC_JUMP_PC;
                // Otherwise the neighbour is reached by jumping. A distance of 2.5 at jump size
                // 1.0 costs 2 jumps, and a distance of 0.5 costs ceil(0.5) - 1 = 0.
                int jumps = ((int) Math.ceil(costToMatrix/fuzzJumpSize)-1);
                MixedRoute appendedRoute = best.append(nextModel,heurToTarget,jumps,fuzzJumpSize); // always count back one full jump
                frontier.add(appendedRoute);
              }
            }
          }
          
          // check for jump to target
          int fuzzJumps = (int) Math.ceil(bestTip.getStraightLineDistance(target)/fuzzJumpSize)-1;
          currentBest = best.append(target,0,fuzzJumps,fuzzJumpSize);
          frontier.add(currentBest);
        }
      }
    }
    
    return null;
  }
  
  /**
   * Runs A* over arterial links only. The path cost is the sum of the hop distances, and the
   * heuristic is the straight-line distance to the target. The constraint is checked on
   * intermediate systems, never on the source, and the target is exempt. It returns null when the
   * target's volume is a StealthyVolume or no route exists. Otherwise it returns the list from
   * this system to the target.
   */
  public LinkedList<SolarModel> getArterialRouteTo(SolarModel target, RouteConstraint constraint) {
    if (constraint == null) {
      constraint = NULL_CONSTRAINT; // just makes things simpler
    }
    if (target.getVolume() instanceof StealthyVolume) {
      return null;
    }
    Set<SolarModel> visitedModels = new HashSet<SolarModel>();

    // A raw PriorityQueue, so it orders entries by ArterialRoute.compareTo, which uses path cost
    // plus heuristic.
    PriorityQueue frontier = new PriorityQueue(); // this approach has no guarantee of finding a route, if the constraints lead to nonpathsearchable dead ends
    frontier.add(new ArterialRoute(this,getStraightLineDistance(target)));
    LinkedList<SolarModel> positiveRoute = null;
    
    while (!frontier.isEmpty()) {
      ArterialRoute nextRoute = (ArterialRoute) frontier.remove();
      // The goal is tested on pop, so the first route to reach the target through the queue is the
      // one kept.
      if (nextRoute.getLastSystem() == target) {
        positiveRoute = nextRoute.getRoute();
        break;
      } else {
        SolarModel lastSystem = nextRoute.getLastSystem();
        visitedModels.add(lastSystem);
        for (SolarModel candidate:lastSystem.getArterialLinkedModels()) {
          if (!visitedModels.contains(candidate)) {
            if ((candidate == target) || (constraint.accepts(candidate))) {
              ArterialRoute newRoute = nextRoute.append(candidate,lastSystem.getStraightLineDistance(candidate),candidate.getStraightLineDistance(target));
              frontier.add(newRoute);
            }
          }
        }
      }
    }

    return positiveRoute;
  }
  
  public String getUID() {
    return uid;
  }
  
  /**
   * Returns false while no volume has been set.
   */
  public boolean isPlayerScanned() { // if this returns true, player knows object name and data
    return ((volume != null)&&(volume.isPlayerScanned()));  // TODO . THINK volume always exists to query
  }
  
  public boolean isPlayerMonitored() {
    return ((volume != null)&&(volume.isPlayerMonitored())); // TODO . THINK volume always exists to query
  }
  
  public String getCatalogName() {
    return name; // these are Virgo6-something type names. Use getName() to get a proper, playable name.
  }
  
  /**
   * Uses the player's name first. The AI name is used only once the system is scanned. Otherwise
   * the catalog name is returned, so an unscanned system with an AI name still shows its catalog
   * name.
   */
  public String getName() {
    if (playerName != null) {
      return playerName;
    } else if ((isPlayerScanned())&&(aiName != null)) {
      return aiName;
    } else {
      return name;
    }
  }
  
  /**
   * Resolves backgroundURL through the class loader and blocks the calling thread on a
   * MediaTracker until the image has loaded. It returns null if the tracker reports an error or
   * any exception is thrown, including an interrupted wait.
   */
  private final Image initBackground(Component parent) {
    URL imageURL = getClass().getClassLoader().getResource(backgroundURL);
    Image image;
    try {
      image = Toolkit.getDefaultToolkit().getImage(imageURL);
      MediaTracker tracker = new MediaTracker(parent);
      tracker.addImage(image,0);
      tracker.waitForID(0);
      if (tracker.isErrorID(0)) {
        image = null;
      }
    } catch (Exception e) {
      image = null;
    }

    return image;
  }

  /**
   * Counts the star and initialises it with the context. It then adds the star to solarObjects and
   * systemObjects, so stars come before fields and planets in the tree list.
   */
  private final OrbitableStar createStar(StarInitialConfiguration config) {
    stars++;
    OrbitableStar star = new OrbitableStar(config);
    star.init(context);
    new DefaultSolarObjectTreeNode(star);
    addSolarObject(star);
    systemObjects.add(star);
    return star;
  }
  
  /**
   * Merges the new remarks into the existing ones as a sorted, duplicate-free set and rebuilds
   * both forms. For example, {"b"} plus {"a"} gives the array [a, b] and the string "a, b". An
   * empty input changes nothing.
   */
  private void addRemarks(Set<String> newRemarks) {
    if (newRemarks.size() > 0) {
      Set<String> allRemarks = new TreeSet<String>(Arrays.asList(remarks));
      allRemarks.addAll(newRemarks);
      StringBuilder remarksBuilder = new StringBuilder();
      for (String s:allRemarks) {
        remarksBuilder.append(s).append(", ");
      }
      // The set is not empty here, so the builder always ends with ", ", and trimming two
      // characters removes exactly that separator.
      this.allRemarks = remarksBuilder.substring(0,remarksBuilder.length()-2);
      this.remarks = allRemarks.toArray(new String[allRemarks.size()]);
    }
  }
  
  public boolean hasResource(ResourceType resource) {
    return resourceTypes.contains(resource);
  }
  
  public boolean hasLife(IndigenousLife life) {
    return indigenousLife.contains(life);
  }
  
  /**
   * Visitable configurations become rocky planets, which contribute AI support, resource zones,
   * resource types, life and remarks. All other configurations become gas giants, which contribute
   * only remarks. Both kinds are initialised and registered before their satellites are built, so
   * each satellite follows its primary in systemObjects.
   */
  private final Planet createPlanet(PlanetInitialConfiguration config) {
    Planet planet;
    if (config instanceof VisitablePlanetInitialConfiguration) {
      RockyPlanet rocky = new RockyPlanet((VisitablePlanetInitialConfiguration) config);
      rockyPlanets.add(rocky);
      aiSupport += rocky.getAISupport();
      addRemarks(rocky.getRemarks());
      for (ResourceZone rz:rocky.getResourceZones()) {
        // Zones are keyed by UID, so a later zone with the same UID replaces the earlier one in
        // the map.
        resourceZones.put(rz.getUID(),rz);
        resourceTypes.add(rz.getType());
      }
      indigenousLife.addAll(rocky.getIndigenousLife());
      planet = rocky;
    } else {
      GasGiant gas = new GasGiant(config);
      gasGiants.add(gas);
      addRemarks(gas.getRemarks());
      planet = gas;
    }
    planet.init(context);
    addSolarObject(planet);
    systemObjects.add(planet);
    for (VisitablePlanetInitialConfiguration satConfig:config.getSatellites()) {
      createSatellite(satConfig,planet);
    }
    return planet;
  }

  /**
   * Builds and registers one satellite of the given primary. It adds the satellite's AI support,
   * zones, resource types, life and remarks to the system totals, as createPlanet does for rocky
   * planets.
   */
  private final void createSatellite(VisitablePlanetInitialConfiguration config, Planet primary) {
    Satellite satellite = new Satellite(config,primary);
    satellite.init(context);
    addSolarObject(satellite);
    systemObjects.add(satellite);
    satellites.add(satellite);
    aiSupport += satellite.getAISupport();
    for (ResourceZone rz:satellite.getResourceZones()) {
      resourceZones.put(rz.getUID(),rz);
      resourceTypes.add(rz.getType());
    }
    indigenousLife.addAll(satellite.getIndigenousLife());
    addRemarks(satellite.getRemarks());
  }

  /**
   * Registers the field and adds its support, zones and remarks. Its type's description goes into
   * the sorted resourceFields set, so repeated types show once there.
   */
  private final void createOrbitalResourceField(SystemResourceFieldInitialConfiguration config) {
    OrbitalResourceField field = new OrbitalResourceField(config);
    field.init(context);
    aiSupport += field.getAISupport();
    for (ResourceZone rz:field.getResourceZones()) {
      resourceZones.put(rz.getUID(),rz);
      resourceTypes.add(rz.getType());
    }
    addRemarks(field.getRemarks());
    addSolarObject(field);
    systemObjects.add(field);
    resourceFields.add(config.getType().getDescription());
    // Filament, Inner and Outer each have a single slot, so a second field of the same type
    // replaces the earlier reference. Rings are collected in a list and add no brief letter.
    switch (config.getType()) {
    case Filament: briefResourceFields+="F";filamentField = field;break;
    case Inner: briefResourceFields+="I";innerAsteroidBelt = field;break;
    case Outer: briefResourceFields+="O";outerAsteroidBelt = field;break;
    case Ring: planetaryRings.add(field);break;
    }
  }

  // inits stars, resource fields and planets in order, adding them to this system
  private final void initSolarSystem(SystemInitialConfiguration initialConfig) {
    boolean innerAsteroids = false;
    
    // The first configured star becomes primaryStar. The masses of all stars are summed into
    // solarMass.
    Iterator<StarInitialConfiguration> iS = initialConfig.getStars().iterator();
    if (iS.hasNext()) {
      primaryStar = createStar(iS.next());
      solarMass += primaryStar.getMass();
      while (iS.hasNext()) {
        StarInitialConfiguration siC = iS.next();
        Star star = createStar(siC);
        solarMass += star.getMass();
      }
    }
    for (SystemResourceFieldInitialConfiguration srfConfig:initialConfig.getResourceFields()) {
      switch (srfConfig.getType()) {
        case Inner: innerAsteroids = true;
        case Ring: innerAsteroids = true;
      }
      createOrbitalResourceField(srfConfig);
    }
    // roguePlanet is set only when there is no star, and only to the first planet built.
    for (PlanetInitialConfiguration pConfig:initialConfig.getPlanets()) {
      Planet planet = createPlanet(pConfig);
      if ((primaryStar == null)&&(roguePlanet == null)) {
        roguePlanet = planet; // without a star, the first planet is the primary orbitable
      }
    }
    
    // The leading symbol depends on the star count: one symbol for zero stars, the star type's
    // name for exactly one, and another symbol for two or more.
    switch (this.stars) {
    case 0: this.briefSystem = "\u2205"; break;
    case 1: this.briefSystem = primaryStar.getStarType().name(); break;
    default: this.briefSystem = "\u2299";
    }
    
    // A suffix then shows the content: planets and inner asteroids, planets only, inner asteroids
    // only, or neither. For example, one star with planets and an inner belt gives the type name
    // followed by "+".
    if ((initialConfig.getPlanets().size() > 0)&&(innerAsteroids)) {
      this.briefSystem += "+"; // planet and inner asteroids
    } else if (initialConfig.getPlanets().size() > 0) {
      this.briefSystem += "\u2234"; // only planets
    } else if (innerAsteroids) { // only inner asteroids
      this.briefSystem += "=";
    } else {
      this.briefSystem += "-";
    }
    
    // The visited form flags systems that have remarks with a trailing "*".
    if (this.remarks.length > 0) {
      this.visitedBriefSystem = this.briefSystem + "*";
    } else {
      this.visitedBriefSystem = this.briefSystem;
    }
  }
  
  /**
   * The fuller form is shown only when the player has scanned the system or wizard mode is on. If
   * abandoned fleets are present, the result is briefSystem with "*" whether or not remarks exist.
   */
  public String getBriefSystem() {
    if ((isPlayerScanned()) || (context.isWizardMode())) {
      if (getAbandonedFleets().size() > 0) {
        return briefSystem + "*";
      } else {
        return visitedBriefSystem;
      }
    } else {
      return briefSystem;
    }
  }
  
  public double getSolarMass() {
    return solarMass;
  }
  
  /**
   * Computes gravity × distance^1.5, where gravity = max(10, 1000000 / solarMass). With a mass of
   * 1000 and a distance of 4: 1000 × sqrt(64) = 8000. A starless system has a mass of 0, which
   * gives infinite gravity, and the long cast then yields Long.MAX_VALUE for any positive
   * distance.
   */
  public final long getSolarOrbitalPeriod(double distance) {
    double gravity = Math.max(10.0D,1000000.0D/solarMass); // at least 10, reached by high-mass systems
    return (long) (gravity*Math.pow(Math.pow(distance,3.0D),0.5D));
  }
  
  public Image getBackground(Component parent) {
    if (background == null) {
      background = initBackground(parent);
    }
    return background;
  }
  
  /**
   * Runs under the lock and does nothing if the object already belongs to this model. It adds here
   * first, then removes from the old model, then repoints the object. A fleet moving between
   * systems therefore fires fleetAdded here before fleetRemoved there.
   */
  public void addSolarObject(SolarObject object) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      SolarModel solarModel = object.getSolarModel();
      if ((solarModel != null)&&(solarModel == this)) {
        return;
      } else {
        add(object);
        if (solarModel != null) {
          solarModel.remove(object);
        }
        object.setSolarModel(this);
      }
    } finally {
      lock.unlock();
    }
  }
  
  private boolean areHostilesPresent(Faction playerFaction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      for (Faction faction:fleets.getFactions()) {
        if (faction.getRelationTo(playerFaction).isHostile()) {
          return true;
        }
      }
    } finally {
      lock.unlock();
    }
    return false;
  }
  
  /**
   * Forwards the change to every listener, with this model as the source.
   */
  public void fleetTrackedStateChanged(Fleet changed, boolean nowTracked) {
    for (SolarModelListener listener:listeners) {
      listener.fleetTrackedStateChanged(this,changed,nowTracked);
    }
  }
  
  /**
   * Also invalidates the draw cache. For fleets, attitude is recomputed only when the fleets'
   * faction sequence number changes, while the primary faction is always recomputed. A player
   * fleet refreshes the sensor range, and any other fleet is reported to the volume when the
   * volume is monitored. Listeners are notified last, once the cached state is up to date.
   */
  private final void add(SolarObject object) { // user responsible for these remaining consistent, SolarObject will call these
    solarObjects.add(object);
    drawObjects = null;
    if (object instanceof Fleet) {
      Fleet fleet = (Fleet) object;
      long oldFactionSequenceNumber = fleets.getFactionSequenceNumber();
      fleets.add(fleet);
      if (fleets.getFactionSequenceNumber() != oldFactionSequenceNumber) {
        recalcSystemAttitude();
      }
      recalcPrimaryFaction();
      if (fleet.getFaction().isPlayerFaction()) { // recalculate cached information
        recalcPlayerSEWRange();
      } else {
        if (volume.isPlayerMonitored()) {
          volume.monitoredFleetAdded(fleet);
        }
      }
      for (SolarModelListener listener:listeners) {
        listener.fleetAdded(this,fleet);
      }
    }
  }
  
  /**
   * Mirrors add step for step, with the monitored volume told of the removal and listeners
   * receiving fleetRemoved.
   */
  private final void remove(SolarObject object) {
    solarObjects.remove(object);
    drawObjects = null;
    if (object instanceof Fleet) {
      Fleet fleet = (Fleet) object;
      long oldFactionSequenceNumber = fleets.getFactionSequenceNumber();
      fleets.remove(fleet);
      if (fleets.getFactionSequenceNumber() != oldFactionSequenceNumber) {
        recalcSystemAttitude();
      }
      recalcPrimaryFaction();
      if (fleet.getFaction().isPlayerFaction()) { // recalculate cached information
        recalcPlayerSEWRange();
      } else {
        if (volume.isPlayerMonitored()) {
          volume.monitoredFleetRemoved(fleet);
        }
      }
      for (SolarModelListener listener:listeners) {
        listener.fleetRemoved(this,fleet);
      }
    }
  }
  
  // NB no checking whether the model has been discovered
  public void recalcPrimaryFaction() {
    Faction newFaction = null;
    double primaryVolume = 0;
    Faction newSovereign = null;
    double sovereignVolume = 0;
    Set<Faction> oldOccupyingFactions = new TreeSet<Faction>(occupyingFactions);
    occupyingFactions.clear();
    for (Map.Entry<Faction,Set<Fleet>> currentEntry:fleets.getFactionFleets().entrySet()) {
      Faction currentFaction = currentEntry.getKey();
      double currentVolume = 0;
      double currentSovereignVolume = 0;
      for (Fleet fleet:currentEntry.getValue()) {
        currentVolume += fleet.getVolume();
        if (fleet.isSovereign()) {
          currentSovereignVolume += fleet.getVolume();
          occupyingFactions.add(currentFaction);
          // This is called once per sovereign fleet, so a faction with several such fleets
          // registers the same system several times.
          currentFaction.addOccupiedSystem( this );
        }
      }
      if ((currentVolume > 0)&&((newFaction == null)||(currentVolume > primaryVolume))) {
        newFaction = currentFaction;
        primaryVolume = currentVolume;
      }
      if ((currentSovereignVolume > 0)&&((newSovereign == null)||(currentSovereignVolume > sovereignVolume))) {
        newSovereign = currentFaction;
        sovereignVolume = currentSovereignVolume;
      }
    }
    primaryFaction = newFaction;
    primarySovereign = newSovereign;
    // A claim stamped with the current time is filed only when exactly one faction occupies the
    // system. addSovereigntyClaim keeps an earlier claim, so repeated recalculations do not move
    // the first claim's time forward.
    if ((occupyingFactions.size() == 1) && (primarySovereign != null)) { // TODO . this is where we combine sov and occupying into a single value
      addSovereigntyClaim(new SovereigntyClaim(primarySovereign,context.getClock().getTimeInMillans()));
    }
    // After this, the set holds only the factions that occupied the system before the
    // recalculation but not after it.
    oldOccupyingFactions.removeAll(occupyingFactions);
    if (oldOccupyingFactions.size() > 0) {
      for (Faction faction:oldOccupyingFactions) {
        faction.removeOccupiedSystem( this );
      }
    }
    updateEncroachmentDemands();
  }
  
  /**
   * Has three phases. First, demands against factions that no longer occupy the system are
   * dropped; this is skipped while the faction manager is recovering. Then, if the player occupies
   * the system, a demand is ensured against every other occupying faction and each one's
   * controller marks the system contested. Otherwise every demand is withdrawn, unless recovery is
   * in progress. Each demand lives both in this map and on the player faction.
   */
  public void updateEncroachmentDemands() {
    Faction playerFaction = context.getFactionManager().getPlayerFaction();
    
    if ((encroachmentDemands.size() > 0)&&(!context.getFactionManager().isRecovering())) {
      // Removes through the iterator so the map can shrink during the loop without a
      // ConcurrentModificationException.
      for (Iterator<Map.Entry<Faction,FactionDemand>> denseIterator = encroachmentDemands.entrySet().iterator();denseIterator.hasNext();) {
        Map.Entry<Faction,FactionDemand> demand = denseIterator.next();
        Faction faction = demand.getKey();
        FactionDemand existing = demand.getValue();
        if (!occupyingFactions.contains(demand.getKey())) {
          denseIterator.remove();
          FactionController controller = faction.getFactionController();
          if (controller != null) {
            controller.removePlayerContestedSystem(this);
          }
          playerFaction.removeDemand(existing);
        }
      }
    }
    
    if (occupyingFactions.contains(playerFaction)) {
      for (Faction faction:occupyingFactions) {
        if (!faction.isPlayerFaction()) {
          FactionDemand existing = encroachmentDemands.get(faction);
          if (existing == null) {
            // The demand is stamped with the current clock time, and its text uses the system's
            // name as it stands at that moment.
            existing = new FactionDemand(context,0,context.getClock().getTimeInMillans(),0L,faction,new DefaultFactionDemandModel(FactionDemandType.Encroachment,"Remove static bases from "+getName()),null,this);
            encroachmentDemands.put(faction,existing);
            playerFaction.addDemand(existing);
          }
          FactionController controller = faction.getFactionController();
          if (controller != null) {
            controller.addPlayerContestedSystem(this);
          }
        }  
      }
    } else if ((encroachmentDemands.size() > 0)&&(!context.getFactionManager().isRecovering())) {
      // Iterates over a copy, so the loop is unaffected if a call inside it changes
      // encroachmentDemands, as this class's removeDemand does.
      for (FactionDemand demand:new LinkedList<FactionDemand>(encroachmentDemands.values())) {
        Faction faction = demand.getFaction();
        FactionController controller = faction.getFactionController();
        if (controller != null) {
          controller.removePlayerContestedSystem(this);
        }
        playerFaction.removeDemand(demand);
      }
      encroachmentDemands.clear();
    }
  }
  
  /**
   * Picks the attitude with the highest ordinal among the factions present, or Unseen if there are
   * none, so the result depends on Attitude's declaration order.
   */
  public void recalcSystemAttitude() { // TODO . test
    Attitude current = Attitude.Unseen;
    for (Faction faction:fleets.getFactions()) {
      if (faction.getPlayerAttitude().ordinal() > current.ordinal()) {
        current = faction.getPlayerAttitude();
      }
    }
    systemAttitude = current;
  }
  
  // these methods should be valid no matter where the object is situated
  public void addSovereigntyClaim(SovereigntyClaim claim) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      SovereigntyClaim existing = sovereigntyClaims.get(claim.getFaction());
      if ((existing != null)&&(existing.getTimeInMillans() < claim.getTimeInMillans())) {
        return; // an earlier claim is kept
      }
      sovereigntyClaims.put(claim.getFaction(),claim);
      for (SolarModelListener listener:listeners) {
        listener.sovereigntyClaimAdded(claim);
      }
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Listeners are notified only when a claim was actually removed.
   */
  public void removeSovereigntyClaim(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      SovereigntyClaim removed = sovereigntyClaims.remove(faction);
      if (removed != null ) {
        for (SolarModelListener listener:listeners) {
          listener.sovereigntyClaimRemoved(removed);
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  public Set<Faction> getOccupyingFactions() {
    return occupyingFactions;
  }
  
  public Map<Faction,SovereigntyClaim> getSovereigntyClaims() {
    return sovereigntyClaims;
  }
  
  public SovereigntyClaim getConquestClaim() {
    return conquestClaim;
  }
  
  /**
   * Sets conquestClaim even when addSovereigntyClaim kept an earlier claim for the same faction.
   * The nested call takes the same ReentrantLock again, which works because the lock is reentrant.
   */
  public void setConquestClaim(SovereigntyClaim claim) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      addSovereigntyClaim(claim);
      conquestClaim = claim;
    } finally {
      lock.unlock();
    }
  }
  
  public Set<Faction> getFactionsPresent() {
    return fleets.getFactions();
  }
  
  public Faction getPrimaryFaction() {
    return primaryFaction;
  }
  
  public Faction getPrimarySovereign() {
    return primarySovereign;
  }
  
  public Attitude getSystemAttitude() {
    return systemAttitude;
  }
  
  // designed to trigger only the panel-jump thing
  public boolean hasHostileAlertingPlayerFleets() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // Returns true when the player faction is the system's sovereign, without asking the fleets.
      if ((primarySovereign != null)&&(primarySovereign.isPlayerFaction())) {
        return true;
      } else {
        return fleets.hasHostileAlertingFleets(context.getFactionManager().getPlayerFaction());
      }
    } finally {
      lock.unlock();
    }
  }
  
  public boolean hasPlayerFleets() {
    return hasFactionFleets(context.getFactionManager().getPlayerFaction());
  }
  
  public Set<Fleet> getPlayerFleets() {
    return getFactionFleets(context.getFactionManager().getPlayerFaction());
  }
  
  /**
   * Fleets of the abandoned faction are what make getBriefSystem add its "*".
   */
  public Set<Fleet> getAbandonedFleets() {
    return getFactionFleets(context.getFactionManager().getAbandonedFaction());
  }
  
  public boolean hasAbandonedRuins() {
    return hasFactionFleets(context.getFactionManager().getAbandonedFaction());
  }
  
  public boolean hasFactionFleets(Faction faction) {
    return fleets.hasFactionFleets(faction);
  }
  
  public Set<Fleet> getFactionFleets(Faction faction) {
    return fleets.getFactionFleets(faction);
  }
  
  public SolarModelFleets getSolarModelFleets() {
    return fleets;
  }
  
  public Set<Fleet> getFleets() {
    return fleets.getFleets();
  }
  
  public Set<Fleet> getHostileFleets(Faction faction) {
    return fleets.getHostileFleets(faction);
  }
  
  public double getHostileThreat(Faction faction) {
    return fleets.getHostileThreat(faction);
  }
  
  public boolean hasHostileFleets(Faction faction) {
    return fleets.hasHostileFleets(faction);
  }
  
  /**
   * Takes the largest sensor range among player fleets, or 0 when there are none, and pushes it to
   * the volume.
   */
  public void recalcPlayerSEWRange() {
    double maxSEWRange = 0.0d;
    for (Fleet fleet:getPlayerFleets()) {
      maxSEWRange = Math.max(maxSEWRange,fleet.getSEWRange());
    }
    volume.setPlayerSEWRange(maxSEWRange);
  }
  
  public void removeSolarObject(SolarObject object) {
    removeSolarObject(object,null);
  }
  
  /**
   * Runs under the lock. The callback fires after the object's model has been cleared, while the
   * lock is still held.
   */
  public void removeSolarObject(SolarObject object, SolarObjectCallback callback) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      remove(object);
      object.setSolarModel(null);
      if (callback != null) {
        callback.solarObjectRemoved(this, object);
      }
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Labels are cleared and collected anew on each call. Under the lock, the sorted cache is
   * rebuilt if needed and each object draws itself; objects that report a redraw are added to
   * pickables. Labels are painted only after the lock is released and after all objects, so they
   * appear on top.
   */
  public void draw(Graphics2D frame, Rectangle2D.Double rect, double zoom, Rectangle systemRect, Rectangle paintRect, long millis, long lastFrameInterval, Set<Pickable> pickables) {
    long delta = lastFrameInterval;
        
    labelList.clear(); // flush labels each repaint
    FontMetrics frameMetrics = frame.getFontMetrics();
    
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      lastDrawnMillis = delta; // this needs to be accessible from when the object has to recalculate itself from scratch
      if (drawObjects == null) {
        drawObjects = new TreeSet<SolarObject>(DRAW_COMPARATOR);
        drawObjects.addAll(solarObjects);
      }
      for (SolarObject object:drawObjects) {
        boolean redrawn = object.drawSelf(frame,millis,lastFrameInterval,zoom,systemRect,paintRect, frameMetrics,labelList,rect);
        if (redrawn) {
          pickables.add(object);
        }
      }
    } finally {
      lock.unlock();
    }
    
    for (LabelProperties label:labelList) {
      label.drawSelf(frame);
    }
  }
  
  /**
   * Returns the primary star, or the rogue planet when there is no star, and null when the system
   * has neither.
   */
  public Orbitable getPrimaryOrbitable() {
    return (primaryStar != null) ? primaryStar : roguePlanet;
  }
  
  public OrbitableStar getPrimaryStar() {
    return primaryStar;
  }
  
  public Planet getRoguePlanet() {
    return roguePlanet;
  }
  
  public List<RockyPlanet> getRockyPlanets() {
    return rockyPlanets;
  }
  
  public List<GasGiant> getGasGiants() {
    return gasGiants;
  }
  
  public List<Satellite> getSatellites() {
    return satellites;
  }
  
  public List<OrbitalResourceField> getPlanetaryRings() {
    return planetaryRings;
  }
  
  public int getNumberOfRockyPlanets() {
    return rockyPlanets.size();
  }
  
  public int getNumberOfGasGiants() {
    return gasGiants.size();
  }
  
  public int getNumberOfSatellites() {
    return satellites.size();
  }
  
  public int getNumberOfStars() {
    return stars;
  }
  
  public Set<String> getResourceFields() {
    return resourceFields;
  }
  
  public String getBriefResourceFields() {
    return briefResourceFields;
  }
  
  // these methods all guarded by the same Lock as solarObjects
  public void setPlayerName(String name) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if ((playerName == null)||(!playerName.equals(name))) {
        this.playerName = name;
        context.putPlayerObjectName(getUID(),name);
        for (SolarModelListener listener:listeners) {
          listener.nameChanged(this, getName());
        }
        fireUpdated();
      }
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Listeners receive getName(). That may still be the player's name, or the catalog name if the
   * system is unscanned, rather than the new AI name.
   */
  public void setAIName(String name) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if ((aiName == null)||(!aiName.equals(name))) {
        this.aiName = name;
        context.putAIObjectName(getUID(),this.aiName);
        for (SolarModelListener listener:listeners) {
          listener.nameChanged(this, getName());
        }
        fireUpdated();
      }
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Builds a new list on each call, sorted by name. The same pattern is used for orbitables and
   * links below.
   */
  public List<OrbitalResourceField> getOrbitalResourceFieldsSortedList() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      List<OrbitalResourceField> fields = new ArrayList<OrbitalResourceField>();
      for (SolarObject object:solarObjects) {
        if (object instanceof OrbitalResourceField) {
          OrbitalResourceField field = (OrbitalResourceField) object;
          fields.add(field);
        }
      }
      Collections.sort(fields,new Comparator<OrbitalResourceField>() {
        public int compare(OrbitalResourceField field1, OrbitalResourceField field2) {
          return field1.getName().compareTo(field2.getName());
        }
      });
      return fields;
    } finally {
      lock.unlock();
    }
  }
  
  public List<Orbitable> getOrbitableSortedList() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      List<Orbitable> others = new ArrayList<Orbitable>();
      for (SolarObject object:solarObjects) {
        if (object instanceof Orbitable) {
          Orbitable orbitable = (Orbitable) object;
          others.add(orbitable);
        }
      }
      Collections.sort(others,new Comparator<Orbitable>() {
        public int compare(Orbitable orb1, Orbitable orb2) {
          return orb1.getName().compareTo(orb2.getName());
        }
      });
      return others;
    } finally {
      lock.unlock();
    }
  }
  
  public List<InterSystemLink> getInterSystemLinkSortedList() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      List<InterSystemLink> links = new ArrayList<InterSystemLink>();
      for (SolarObject object:solarObjects) {
        if (object instanceof InterSystemLink) {
          InterSystemLink link = (InterSystemLink) object;
          links.add(link);
        }
      }
      Collections.sort(links,new Comparator<InterSystemLink>() {
        public int compare(InterSystemLink link1, InterSystemLink link2) {
          return link1.getName().compareTo(link2.getName());
        }
      });
      return links;
    } finally {
      lock.unlock();
    }
  }
  
  public Map<String,ResourceZone> getResourceZones() {
    return resourceZones;
  }
  
  public Set<ResourceType> getResourceTypes() {
    return resourceTypes;
  }
  
  public Set<IndigenousLife> getIndigenousLife() {
    return indigenousLife;
  }
  
  /**
   * A linear scan by UID that returns null when nothing matches.
   */
  public SolarObject getByUID(String uid) {
    for (SolarObject object:solarObjects) {
      if (object.getUID().equals(uid)) {
        return object;
      }
    }
    return null;
  }
  
  public OrbitalResourceField getFilamentField() {
    return filamentField;
  }
  
  public OrbitalResourceField getInnerAsteroidField() {
    return innerAsteroidBelt;
  }
  
  public OrbitalResourceField getOuterAsteroidField() {
    return outerAsteroidBelt;
  }
  
  public String toString() {
    return this.getName();
  }
  
  public void setVolume(Volume volume) {
    this.volume = volume;
  }
  
  /**
   * This will return null if a SolarModel hasn't been added to any volume, which is an error state. A Model must
   * be in a volume.
   */
  public Volume getVolume() {
    return volume;
  }
  
  /**
   * Every lock in this class goes through this method. Reentrancy lets locking methods such as
   * setConquestClaim call other locking methods.
   */
  public ReentrantLock getLock() {
    return BigLock.getLock();
  }
  
  public boolean hasFleets() {
    return fleets.size() > 0;
  }
  
  public long getSystemSeed() {
    return initialConfig.getSystemSeed();
  }
  
  public int getNextLinkMinorAxis() {
    return initialConfig.getNextArterialLinkMinorAxis();
  }
  
  public String getBaseName() {
    return initialConfig.getBaseName();
  }
  
  public final long getLastDrawnMillis() {
    return lastDrawnMillis;
  }
  
  /**
   * Creates the generator on first use and returns the same instance afterwards.
   */
  public InfoGenerator getInfoGenerator() {
    if (infoGenerator != null) {
      return infoGenerator;
    } else {
      infoGenerator = new SolarModelInfoGenerator(this); 
      return infoGenerator;
    }
  }
  
  /**
   * The system view panel is always shown. The resource, fleet, sovereignty and faction variable
   * panels are added only while the game state is ACTIVE.
   */
  private List<InfoPanel> getInfoPanels() {
    List<InfoPanel> panels = new LinkedList<InfoPanel>();
    panels.add(new SystemViewPanel(context, this));
    if (context.getGameStatusManager().getGameState() == GameState.ACTIVE) {
      panels.add(new SystemResourcesViewPanel(context, this));
      panels.add(new SolarFleetsViewPanel(context, this));
      panels.add(new SolarSovereigntyViewPanel(context, this));
      panels.add(new SolarFactionVariablesViewPanel(context, context.getFactionManager().getPlayerFaction(), this));
    }
    return panels;
  }
  
  public List<SolarObject> getSystemObjects() {
    return systemObjects;
  }
  
  public boolean isWatched() {
    return watched;
  }
  
  /**
   * Listeners are told only when the flag actually changes.
   */
  public void setWatched(boolean watched) {
    if (this.watched != watched) {
      this.watched = watched;
      for (SolarModelListener listener:listeners) {
        listener.watchStateChanged(this, watched);
      }
    }
  }
  
  public SolarModelHistoryItem getHistoryItem() {
    if (historyItem != null) {
      return historyItem;
    } else {
      historyItem = new SolarModelHistoryItem(this);
      return (historyItem);
    }
  }
  
  // notifies the history item and info generator on the Swing thread
  public void fireUpdated() {
    // Only a history item or info generator that exists when the runnable runs on the Swing thread
    // is notified. One that does not exist yet is skipped.
    Runnable runnable = new Runnable() {
      public void run() {
        if (historyItem != null) {
          historyItem.fireUpdated();
        }
        if (infoGenerator != null) {
          infoGenerator.fireUpdated();
        }
      }
    };
    SwingUtilities.invokeLater(runnable);
  }
  
  /**
   * Identity is the UID: hashCode, equals and compareTo all use it, so hash sets and tree sets of
   * models treat two models with the same UID as one.
   */
  public int hashCode() {
    return uid.hashCode();
  }
  
  public int compareTo(SolarModel o) {
    if (this == o) {
      return 0;
    } else {
      return (uid.compareTo(o.uid));
    }
  }
  
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof SolarModel) {
      SolarModel model = (SolarModel) obj;
      return (this.uid.equals(model.uid));
    } else {
      return false;
    }
  }
  
  public boolean hasRemarks() {
    return remarks.length > 0;
  }
  
  public String[] getRemarks() {
    return remarks;
  }
  
  public String getAllRemarks() {
    return allRemarks;
  }
  
  /**
   * Only encroachment demands are stored, replacing any earlier one from the same faction. Other
   * demand types are ignored.
   */
  public void addDemand(FactionDemand demand) { // cousin to updateEncroachmentDemands()
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (demand.getType() == FactionDemandType.Encroachment) {
        encroachmentDemands.put(demand.getFaction(),demand);
      }
    } finally {
      lock.unlock();
    }
  }
  
  public void removeDemand(FactionDemand demand) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (demand.getType() == FactionDemandType.Encroachment) {
        encroachmentDemands.remove(demand.getFaction());
      }
    } finally {
      lock.unlock();
    }
  }
  
  public FactionDemand getEncroachmentDemand(Faction faction) {
    return encroachmentDemands.get(faction);
  }
  
  /**
   * Scales the total by the settings factor and quarters it when the system has no filament field.
   * For example, support of 300 with a factor of 1.0 gives 75 without a filament field and 300
   * with one.
   */
  public long getAISupport() { // not synchronized, good enough
    if (filamentField == null) {
      return (long) (context.getSettingsManager().getAISupportFactor()*aiSupport/4.0);
    } else {
      return (long) (context.getSettingsManager().getAISupportFactor()*aiSupport);
    }
  }
  
  /**
   * Converts the galactic x and y into a radius and an angle in degrees.
   */
  public PolarPosition getPosition() {
    PolarCoordinates coords = PolarCoordinates.getPolarCoordinates(x,y);
    return new PolarPosition(coords.getRadius(),coords.getDegrees());
  }
  
  /**
   * True only when the conquest claim belongs to the given faction and is younger than that
   * faction's window. The player's window of 8589934592 is eight times the 1073741824 given to
   * other factions. Without a conquest claim it returns false.
   */
  public boolean isRecentConquest(Faction faction) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (conquestClaim != null) {
        long now = context.getClock().getTimeInMillans();
        if (faction.isPlayerFaction()) {
          return ((conquestClaim.getFaction() == faction)&&((now-conquestClaim.getTimeInMillans()) < 8589934592L));
        } else {
          return ((conquestClaim.getFaction() == faction)&&((now-conquestClaim.getTimeInMillans()) < 1073741824L));
        }
      }
    } finally {
      lock.unlock();
    }
    return false;
  }
  
  /**
   * Checks three rules in order. First, a recent player conquest. Second, a player sovereignty
   * claim younger than 8589934592. Third, the player is among the occupiers and has either a fleet
   * whose spares time is within 536870912 or a total fleet volume of at least 10000000. If none
   * holds, it returns false.
   */
  public boolean isPlayerOccupied() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      Faction playerFaction = context.getFactionManager().getPlayerFaction();
      long now = context.getClock().getTimeInMillans();
      
      if (isRecentConquest(playerFaction)) {
        return true; // single most important occupation rule
      } else {
        SovereigntyClaim claim = sovereigntyClaims.get( playerFaction );
        if ((claim != null)&&((now-claim.getTimeInMillans()) < 8589934592L)) {
          return true;
        } else {
          boolean playerPresent = false;
          for (Faction faction:occupyingFactions) {
            if (faction.isPlayerFaction()) {
              playerPresent = true;
              break;
            }
          }
          if (playerPresent) {
            boolean recentSpares = false;
            long fleetVolume = 0;
            for (Fleet fleet:getPlayerFleets()) {
              fleetVolume += fleet.getVolume();
              if ((now-fleet.getLastSparesTime()) < 536870912L) {
                recentSpares = true;
              }
            }
            return ((recentSpares)||(fleetVolume >= 10000000)); // recent spares, or enough fleet volume
          }
        }
      }
    } finally {
      lock.unlock();
    }
    
    return false;
  }
  
  // Info Pane Generator
  private static final class SolarModelInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
    private final SolarModel solarModel;

    public SolarModelInfoGenerator(SolarModel model) {
      this.solarModel = model;
    }
    
    public Object getSource() {
      return solarModel;
    }
    
    public List<InfoPanel> getPanels() {
      return solarModel.getInfoPanels();
    }
    
    public String getName() {
      return solarModel.getName();
    }

    public void setName(String newName) {
      solarModel.setPlayerName(newName);
    }

    public boolean isNameEditable() {
      return (!(solarModel.getVolume() instanceof DeepSpace));
    }

    public boolean isRemoved() {
      return solarModel.getVolume().isDestroyed();
    }

    public String getParentName() {
      return null;
    }

    public void showParent() {}
    
  }
  
  /**
   * A search state for getMixedRouteTo. pathCost counts appended waypoints, transfuseJumps totals
   * the unlinked jumps, and lastTransfuseJumps holds the jumps of the final step. The queue
   * priority is pathCost + heuristic + transfuseJumps.
   */
  private static class MixedRoute implements Comparable<MixedRoute> {
    private LinkedList<SolarModel> route;
    private double pathCost;
    private double heuristicCost;
    private int transfuseJumps;
    private int lastTransfuseJumps = 0;

    public MixedRoute(SolarModel source, double initHeuristic) { // starting vertex
      this.route = new LinkedList<SolarModel>();
      this.route.add(source);
      this.pathCost = 0;
      this.heuristicCost = initHeuristic;
      this.transfuseJumps = 0;
    }
    
    public MixedRoute(LinkedList<SolarModel> route, double pathCost, double heuristic, int totalTransfuseJumps, int transfuseJumps) {
      this.route = route;
      this.pathCost = pathCost;
      this.heuristicCost = heuristic;
      this.transfuseJumps = totalTransfuseJumps;
      this.lastTransfuseJumps = transfuseJumps;
    }
    
    public int getNumberOfWaypoints() {
      return route.size();
    }
    
    public LinkedList<SolarModel> getRoute() {
      return route;
    }

    public SolarModel getLastSystem() {
      return route.peekLast();
    }
    
    /**
     * If both the new step and the previous step are jumps and the route has at least two entries,
     * the previous tip is replaced. The jumps are recomputed from the entry before it, and
     * pathCost stays the same. For example, [S, M] with a last step of 2 jumps, appending T at a
     * distance of 4.2 from S with a jump size of 1.0, gives [S, T] and a total of 2 - 2 + 4 = 4.
     * Otherwise the system is appended, pathCost rises by 1, and the jumps are added to the total.
     */
    public MixedRoute append(SolarModel newSystem, double heuristic, int jumps, double jumpSize) {
      LinkedList<SolarModel> newRoute = new LinkedList<SolarModel>(route);
      if (((jumps > 0) && (lastTransfuseJumps != 0))&&(newRoute.size() >= 2)) { // new heuristic components are greater than current, and we have a cost to recalculate. Last route item is the master matrix host.
        newRoute.removeLast(); // toss the hostpadding waypoint. Now the end is the guy who hosted us!
        int adjJumps = (int) (Math.ceil(newRoute.getLast().getStraightLineDistance(newSystem)/jumpSize)-1);
        newRoute.add(newSystem); // NOW we go there
        return new MixedRoute(newRoute,pathCost,heuristic,this.transfuseJumps-lastTransfuseJumps+adjJumps,adjJumps); // remove last pregrid, add adjusted pregrid, will be the last item on the list
        // this construct drops the last host waypoint
      } else {
        newRoute.add(newSystem);
        return new MixedRoute(newRoute,pathCost+1,heuristic,this.transfuseJumps+jumps,jumps);
      }
    }
    
    /**
     * Compares only the costs, so two different routes with equal costs are equal.
     */
    public boolean equals(Object obj) {
      if (obj instanceof MixedRoute) {
        MixedRoute that = (MixedRoute) obj;
        return ((that.pathCost == this.pathCost) && (that.heuristicCost == this.heuristicCost) && (that.transfuseJumps == this.transfuseJumps));
      } else {
        return false;
      }
    }
    
    public int compareTo(MixedRoute that) {
      double thisDist = this.pathCost + this.heuristicCost + this.transfuseJumps;
      double thatDist = that.pathCost + that.heuristicCost + that.transfuseJumps;
    
      if (thisDist > thatDist) {
        return 1;
      } else if (thisDist < thatDist) {
        return -1;
      } else {
        return 0;
      }
    }
    
    public String toString() {
      return "pathCost="+pathCost+" heuristic="+heuristicCost+" transfuse="+transfuseJumps+" route=\n"+route;
    }
  }
  
  /**
   * A search state for getArterialRouteTo. pathCost is the sum of the straight-line hop distances,
   * and the queue orders entries by pathCost + heuristic.
   */
  private static class ArterialRoute implements Comparable<ArterialRoute> {
    private LinkedList<SolarModel> route;
    private double pathCost;
    private double heuristicCost;

    public ArterialRoute(SolarModel source, double initHeuristic) { // starting vertex
      this.route = new LinkedList<SolarModel>();
      route.add(source);
      this.pathCost = 0;
      this.heuristicCost = initHeuristic;
    }
    
    public ArterialRoute(LinkedList<SolarModel> route, double pathCost, double heuristic) {
      this.route = route;
      this.pathCost = pathCost;
      this.heuristicCost = heuristic;
    }
    
    public int getNumberOfWaypoints() {
      return route.size();
    }
    
    public LinkedList<SolarModel> getRoute() {
      return route;
    }
    
    public SolarModel getLastSystem() {
      return route.peekLast();
    }
    
    /**
     * Copies the route so entries that branch from the same state never share a list. It then adds
     * the hop distance to the path cost and replaces the heuristic.
     */
    public ArterialRoute append(SolarModel newSystem, double stepCost, double heuristic) {
      LinkedList<SolarModel> newRoute = new LinkedList<SolarModel>(route);
      newRoute.add(newSystem);
      return new ArterialRoute(newRoute,pathCost+stepCost,heuristic);
    }
    
    public boolean equals(Object obj) {
      if (obj instanceof ArterialRoute) {
        ArterialRoute that = (ArterialRoute) obj;
        return ((that.pathCost == this.pathCost)&&(that.heuristicCost == this.heuristicCost));
      } else {
        return false;
      }
    }
    
    public int compareTo(ArterialRoute that) {
      double thisDist = this.pathCost + this.heuristicCost;
      double thatDist = that.pathCost + that.heuristicCost;
    
      if (thisDist > thatDist) {
        return 1;
      } else if (thisDist < thatDist) {
        return -1;
      } else {
        return 0;
      }
    }
    
    public String toString() {
      return "pathCost="+pathCost+" heuristic="+heuristicCost+" route=\n"+route;
    }
  }

}
