package diaspora.hardpoint;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.installation.equipment.EquipmentDesign;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks two sets of totals. "Specified" means what the design asks for: pending, constructing,
 * active and repairing mountings. "Allocated" means what occupies the container: deconstructing,
 * constructing, active and repairing mountings.
 */
public class MountingList implements Iterable<HardpointModel> {

  public static MountingList asList (List<HardpointModel> mountings) {
    MountingList list = new MountingList();
    for (HardpointModel mounting : mountings) {
      list.add (mounting);
    }
    return list;
  }
  
  /** List of hardpoints */
  private final List<HardpointModel> hardpoints;

  private long activeMaintenance = 0;
  private long specifiedMaintenance = 0;
  
  /** Scaling factor for SEW visibility. (sensorVolume / 100) ^ (1/3) */
  private double sewRange = 0;

  /** Scaling factor for ore dredging.
   * (extractorVolume ^ 2) / 5000. */
  private double dredgeFactor = 0;
  
  /** Scaling factor for infrastructure.
   * (infrastructureVolume ^ 2) / (5 ^ 2)
   */
  private double infrastructureFactor = 0;
  
  private double warpBoost = 0;
  
  /** Does it have EM weapons? */
  private boolean hasEM = false;

  /** Does it have barrage weapons? */
  private boolean hasBarrage = false;

  /** Does it have PD weapons? */
  private boolean hasPD = false;

  /** For sending notifications to listeners of this. */
  private final CopyOnWriteArrayList<HardpointListListener> listeners
    = new CopyOnWriteArrayList<HardpointListListener>();

  /** Total volume of all Active, Constructing, Repairing, and Pending mountings */
  private long specifiedVolume = 0;

  /** Total number of all Active, Constructing, Repairing, and Pending mountings */
  private int specifiedCount = 0;

  /** Total volume of all Deconstructing, Constructing, Repairing, and Active mountings. */
  private long allocatedVolume = 0;

  /** Total number of all Deconstructing, Constructing, Repairing, and Active mountings. */
  private int allocatedCount = 0;
  
  private DiasporaContext      context;
  private HardpointContainer   container;
  
  /** Task to check hardpoint availability. */
  private final PendingHardpointsTask checkPending = new PendingHardpointsTask();

  public MountingList() {
    hardpoints = new LinkedList<HardpointModel>();
  }
  
  /**
   * The given list is used directly, not copied, so changes through either reference are shared.
   */
  public MountingList (List<HardpointModel> hardpoints) {
    this.hardpoints = hardpoints;
  }

  public void init (DiasporaContext context, HardpointContainer container) {
    this.context    = context;
    this.container  = container;
    
    for (HardpointModel hardpoint : hardpoints)
      hardpoint.init (context, container);
  }
  
  /**
   * Rebuilds the volume and count totals from the mountings and recovers
   * each mounting, then schedules a check of pending mountings.
   */
  public void recover() {
    // Totals are rebuilt from scratch, so recover can be run again without counting a mounting
    // twice.
    specifiedVolume = 0;
    allocatedVolume = 0;
    specifiedCount  = 0;
    allocatedCount  = 0;
    
    for (HardpointModel hardpoint : hardpoints) {
      hardpoint.recover();  // load stuff specific to these Mountings
      include (hardpoint);
    }
    
    checkPendingHardpoints();  // schedule a check for pending mountings
  }

  /**
   * Statuses not listed here add nothing to either total.
   */
  private void include (HardpointModel hardpoint) {
    switch (hardpoint.getStatus()) {
    case Deconstructing:
      allocatedVolume += hardpoint.getVolume();
      allocatedCount++;
      break;

    case Pending:
      specifiedVolume += hardpoint.getVolume();
      specifiedCount++;
      break;

    case Constructing:
    case Active:
    case Repairing:
      specifiedVolume += hardpoint.getVolume();
      specifiedCount++;
      allocatedVolume += hardpoint.getVolume();
      allocatedCount++;
      break;
    
    default:
      break;
    }
  }
  
  public void destroy() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      for (HardpointModel mounting : hardpoints) {
        mounting.destroy();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Init and recover happen only once init has supplied both context and container. Before that
   * the mounting is just stored, and the later init/recover passes handle it.
   */
  public void add (HardpointModel hardpoint) {
    hardpoints.add (hardpoint);
    if (context != null && container != null) {
      hardpoint.init (context, container);
      hardpoint.recover();
    }
    include (hardpoint);
    for (HardpointListListener listener : listeners)
      listener.hardpointAdded (this, hardpoint);
    
    checkPendingHardpoints();
  }
  
  public void checkPendingHardpoints() {
    if (context != null)
      context.getTaskManager().execute (checkPending);
  }
  
  private void checkPendingHardpointsImpl() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      // A check can be queued before init. In that case it does nothing and no mounting starts
      // construction.
      if (this.context == null || this.container == null) return;  // not initialized yet
      
      long volume = container.getHardpointVolumeLimit() - allocatedVolume;
      int count   = container.getHardpointCountLimit() - allocatedCount;
      for (HardpointModel mounting : hardpoints) {
        if (mounting.getStatus() == HardpointStatus.Pending) {
          // Pending mountings are started in list order while both slots and volume remain. A
          // large mounting that does not fit is skipped, and a smaller one later in the list can
          // still start.
          if (count > 0 && volume >= mounting.getVolume()) {
            mounting.initializeConstruction();
            // The newly started mounting now occupies room, so it moves into the allocated totals.
            // It stays counted in the specified totals as before.
            allocatedVolume += mounting.getVolume();
            allocatedCount++;
            count--;
            volume -= mounting.getVolume();
          }
        }
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Only the specified totals drop here. The allocated totals are released when the mounting is
   * finally removed. A mounting already deconstructing is left unchanged, so repeat calls do not
   * subtract twice.
   */
  public void deconstruct (HardpointModel hardpoint) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      switch (hardpoint.getStatus()) {
      case Active:
      case Constructing:
      case Pending:
      case Repairing:
        specifiedVolume -= hardpoint.getVolume();
        specifiedCount--;
        hardpoint.initializeDeconstruction();
        break;
      }
    } finally {
      lock.unlock();
    }
  }

  public boolean remove (HardpointModel hardpoint) {
    if (hardpoints.remove (hardpoint)) {
      // Only constructing and deconstructing mountings give back allocated room here. Other
      // statuses leave the allocated totals unchanged.
      switch (hardpoint.getStatus()) {
      case Constructing:
        allocatedVolume -= hardpoint.getVolume();
        allocatedCount--;
        break;
      case Deconstructing:
        allocatedVolume -= hardpoint.getVolume();
        allocatedCount--;
        break;
      }
      for (HardpointListListener listener : listeners)
        listener.hardpointRemoved (this, hardpoint);
      
      // Room freed by the removal may let a pending mounting start.
      checkPendingHardpoints();
      return true;
    } else {
      return false;
    }
  }
  
  public List<HardpointModel> getHardpoints() {
    return hardpoints;
  }

  public void addHardpointListListener (HardpointListListener listener) {
    listeners.add (listener);
  }

  public void removeHardpointListListener (HardpointListListener listener) {
    listeners.remove (listener);
  }

  public int size() {
    return hardpoints.size();
  }

  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  @Override
  public Iterator<HardpointModel> iterator() {
    return hardpoints.iterator();
  }
  
  public void calcAbilities() {
    long sensorVolume      = 0;
    long extractorVolume   = 0;
    long infrastructureVolume = 0;
    long mobilityVolume    = 0;
    long baseMaintVolume   = 0;
    long totalVolume       = 0;
    
    hasBarrage = false;
    hasEM      = false;
    hasPD      = false;
    
    for (HardpointModel hardpoint : hardpoints) {
      totalVolume += hardpoint.getVolume();
      // Only active mountings give abilities. The effective volume, not the raw volume, feeds the
      // ability totals.
      if (hardpoint.isActive()) {
        Emplacement equip = hardpoint.getEmplacement();
        baseMaintVolume += hardpoint.getVolume();
        if (equip != null) {
          switch (equip.getType()) {
          case Extractor:
            extractorVolume += hardpoint.getEffectiveVolume();
            break;
          case Sensor:
            sensorVolume += hardpoint.getEffectiveVolume();
            break;
          case Infrastructure:
            infrastructureVolume += hardpoint.getEffectiveVolume();
            break;
          case Warp:
            mobilityVolume += hardpoint.getEffectiveVolume();
            break;
          case PhysicalDissociator:
            hasPD = true;
            break;
          case ElectroMagnetic:
            hasEM = true;
            break;
          case AntiMatter:
          case NovaEmission:
            hasBarrage = true;
            break;
          }
        }
      }
    }
    
    // Cube-root scaling, e.g. 800 sensor volume gives (8)^(1/3) = 2.0. The exponent is 0.333333,
    // so the result is very slightly below an exact cube root.
    sewRange = Math.pow (sensorVolume / 100.0, 0.333333);
    // Quadratic in volume, e.g. 100 extractor volume gives 10000 / 5000 = 2.0.
    dredgeFactor = Math.pow (extractorVolume, 2) / 5000.0;
    // Equal to (volume / 5)^2, e.g. 10 infrastructure volume gives 4.0.
    infrastructureFactor = Math.pow (infrastructureVolume / 5.0, 2);
    warpBoost = EquipmentDesign.getWarpPower (Math.pow (mobilityVolume / 16.0, 2));
    // Active maintenance counts only active mountings. Specified maintenance counts every mounting
    // in the list whatever its status. Both are 400 per unit of volume.
    activeMaintenance = baseMaintVolume * 400;
    specifiedMaintenance = totalVolume * 400;
  }
  
  /** @return Scaling factor for SEW visibility. (sensorVolume / 100) ^ (1/3) */
  public double getSEWRange() {
    return sewRange;
  }

  /** Scaling factor for ore dredging.
   * (extractorVolume ^ 2) / 5000.
   * @return  the dredgeFactor
   */
  public double getDredgeFactor() {
    return dredgeFactor;
  }

  /**
   * @return  the infrastructureFactor
   */
  public double getInfrastructureFactor() {
    return infrastructureFactor;
  }

  /**
   * @return  the warpBoost
   */
  public double getWarpBoost() {
    return warpBoost;
  }

  public long getSpecifiedVolume() {
    return specifiedVolume;
  }
  
  public int getSpecifiedCount() {
    return specifiedCount;
  }

  /** @return Does it have PD weapons? */
  public boolean hasPD() {
    return hasPD;
  }

  /** @return Does it have EM weapons? */
  public boolean hasEM() {
    return hasEM;
  }

  /** @return Does it have barrage weapons? */
  public boolean hasBarrage() {
    return hasBarrage;
  }
  
  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }

  /**
   * Create a clone of this list.
   * @return a clone of this list.
   */
  public MountingList copy() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      MountingList mountings = new MountingList();
      for (HardpointModel mounting : hardpoints)
        mountings.add (mounting.copy());
      return mountings;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Create a copy of this list made of the pending copy of each hardpoint.
   * @return a list of the pending copies of the hardpoints.
   */
  public MountingList copyPending() {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      MountingList mountings = new MountingList();
      for (HardpointModel mounting : hardpoints)
        mountings.add (mounting.copyPending());
      return mountings;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Compare the MountingList lists design elements, hardpoint by hardpoint.
   * @param list
   * @return true if both lists have the same size and every pair of hardpoints
   *  is design-equal.
   */
  public boolean designEquals (MountingList list) {
    // Order matters: mountings are compared pairwise by position, not as sets.
    if (hardpoints.size() != list.hardpoints.size()) return false;
    Iterator<HardpointModel> itr1 = hardpoints.iterator();
    Iterator<HardpointModel> itr2 = list.hardpoints.iterator();
    while (itr1.hasNext() && itr2.hasNext()) {
      HardpointModel mounting1 = itr1.next();
      HardpointModel mounting2 = itr2.next();
      if (!mounting1.designEquals(mounting2)) return false;
    }
    return true;
  }

  /**
   * Just for distribution of spares shortfalls.
   * @param randomness  passed on to the chosen mounting
   */
  public void sparesShortfall (double randomness) {
    // pick a random mounting to kick a spares shortfall.
    if (hardpoints.size() == 0) return;  // sanity check
    
    // Each mounting has an equal chance of being picked, whatever its volume.
    int i = context.getRandomizer().nextInt (hardpoints.size());
    HardpointModel mounting = hardpoints.get (i);
    if (mounting != null) {
      if (mounting.sparesShortfall (randomness))
        container.fireMountsUpdated();
    }
  }

  /**
   * Distribute some damage among the hardpoints.
   * @param damage
   */
  public void receiveDamage(long damage) {
    Random r = context.getRandomizer();
    // don't generally be wrecking hardpoints. just throw one in here once in a while.
    if (r.nextInt (4) == 0) {
      // Damage lands on a random point within the container's volume limit, walking the mountings
      // in list order. If the used volume is below that point, the hit misses every mounting.
      long targetVolume = (long) (r.nextDouble() * container.getHardpointVolumeLimit());
      long currVolume = 0;
      for (HardpointModel hardpoint : hardpoints) {
        currVolume += hardpoint.getVolume();
        if (currVolume >= targetVolume) {
          // reached the targeted hardpoint
          hardpoint.receiveDamage ((long) (Math.sqrt (damage) / 20.0));
          break;
        }
      }
    }
  }

  public void healAll() {
    for (HardpointModel hardpoint : hardpoints)
      hardpoint.repair();
  }

  public long getBaseMaintenance() {
    return activeMaintenance;
  }

  public long getSpecifiedMaintenance() {
    return specifiedMaintenance;
  }

  private final class PendingHardpointsTask implements Runnable
   {
    @Override
    public void run() {
      checkPendingHardpointsImpl();
    }
  }
}
