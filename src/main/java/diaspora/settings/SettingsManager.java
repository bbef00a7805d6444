/*
 * Holds the player-adjustable campaign settings, each with a default, and tells registered
 * SettingsListener objects when some of them change. Each recover method only assigns its field,
 * with no comparison, lock or notification. Setters for the build rates, storyline rate and flags
 * take the lock from BigLock, compare with the current value, and only on a real change assign and
 * call each listener with the old and new values. The hostility setters follow the same
 * compare-and-notify pattern without taking the lock. Setters for the AI support, AI influence and
 * research factors only assign.
 */
package diaspora.settings;

import diaspora.BigLock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

////////////////////////////////////////////////////////////////////////////////
/**
  * This class manages the persistent campaign settings that the player can
  * change.
  *
  ******/

public class SettingsManager {

  ////////////////////////////////////////////////////////////////////////////
  // Private member data.
  //

  // List of registered SettingsListener instances.
  private final List<SettingsListener> listeners =
    new CopyOnWriteArrayList<SettingsListener>();

  // Rate at which all player assets are built -- 1.0 uses default construction
  // pace.
  private double playerBuildRate = 1.0;

  // Rate at which all AI faction assets are built -- 1.0 uses default
  // construction pace.
  private double aiBuildRate = 1.0;

  // Rate at which early game storylines progress.
  private double storylineProgressionRate = 1.0;

  // Miscellaneous persisted flags.
  private int flags = 0;

  // Factor affecting the number of ships AI's can support per system.
  private double aiSupportFactor = 1.0;

  // Factor affecting the amount of influence gained by AI factions.
  private double aiInfluenceFactor = 1.0;

  // Factor affecting the chances of success of research-related tasks.
  private double researchRate = 1.0;

  // Hostility levels for interior factions.
  private int interiorHostility = 1;

  // Hostility levels for outcast factions.
  private int outcastHostility = 2;

  ////////////////////////////////////////////////////////////////////////////
  // Public interface methods.
  //

  public void recoverAISupportFactor(double aiSupportFactor) {
    this.aiSupportFactor = aiSupportFactor;
  }

  /**
   * SettingsListener has no callback for this factor, so this setter, like the recover method
   * above it, only assigns.
   */
  public void setAISupportFactor(double aiSupportFactor) {
    this.aiSupportFactor = aiSupportFactor;
  }

  public double getAISupportFactor() {
    return aiSupportFactor;
  }

  public void recoverAIInfluenceFactor(double aiInfluenceFactor) {
    this.aiInfluenceFactor = aiInfluenceFactor;
  }

  public void setAIInfluenceFactor(double aiInfluenceFactor) {
    this.aiInfluenceFactor = aiInfluenceFactor;
  }

  public double getAIInfluenceFactor() {
    return aiInfluenceFactor;
  }

  public void recoverResearchRate(double researchRate) {
    this.researchRate = researchRate;
  }

  public void setResearchRate(double researchRate) {
    this.researchRate = researchRate;
  }

  public double getResearchRate() {
    return researchRate;
  }

  public void recoverPlayerBuildRate(double playerBuildRate) {
    this.playerBuildRate = playerBuildRate;
  }

  public void recoverAIBuildRate(double aiBuildRate) {
    this.aiBuildRate = aiBuildRate;
  }

  public void recoverStorylineProgressionRate(
      double storylineProgressionRate) {
    this.storylineProgressionRate = storylineProgressionRate;
  }

  public void setPlayerBuildRate(double playerBuildRate) {
    // The lock is taken before the comparison so that compare, assign and notify form one step
    // with respect to other holders of the shared lock; being reentrant, a listener on the same
    // thread may call another locked setter without blocking.
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      // Exact double comparison: setting 1.0 when the rate is already 1.0 calls no listener, while
      // 1.0 to 1.5 calls each listener with (1.0, 1.5).
      if (playerBuildRate != this.playerBuildRate) {
        double oldValue = this.playerBuildRate;
        this.playerBuildRate = playerBuildRate;

        // Notify listeners.
        for (SettingsListener listener : listeners) {
          // Listeners run on the caller's thread while the lock is held; an exception from one
          // skips the remaining listeners and leaves the new value assigned.
          listener.playerBuildRateChanged(SettingsManager.this, oldValue,
            this.playerBuildRate);
        }
      }
    } finally {
      // Unlocking in finally releases the lock even when a listener throws.
      lock.unlock();
    }
  }

  public void setAIBuildRate(double aiBuildRate) {
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      if (aiBuildRate != this.aiBuildRate) {
        double oldValue = this.aiBuildRate;
        this.aiBuildRate = aiBuildRate;

        // Notify listeners.
        for (SettingsListener listener : listeners) {
          listener.aiBuildRateChanged(SettingsManager.this, oldValue,
            this.aiBuildRate);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  public void setStorylineProgressionRate(
      double storylineProgressionRate) {
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      if (storylineProgressionRate != this.storylineProgressionRate) {
        double oldValue = this.storylineProgressionRate;
        this.storylineProgressionRate = storylineProgressionRate;

        // Notify listeners.
        for (SettingsListener listener : listeners) {
          listener.storylineProgressionRateChanged(SettingsManager.this,
            oldValue, this.storylineProgressionRate);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  public double getPlayerBuildRate() {
    return playerBuildRate;
  }

  public double getAIBuildRate() {
    return aiBuildRate;
  }

  public double getStorylineProgressionRate() {
    return storylineProgressionRate;
  }

  public void recoverInteriorHostility(int interiorHostility) {
    this.interiorHostility = interiorHostility;
  }

  /**
   * No lock is taken here, so the comparison, assignment and notification are not serialized with
   * the locked setters.
   */
  public void setInteriorHostility(int interiorHostility) {
    if (this.interiorHostility != interiorHostility) {
      int oldValue = this.interiorHostility;
      this.interiorHostility = interiorHostility;

      // Notify listeners.
      for (SettingsListener listener : listeners) {
        // The parameter equals the field just assigned, so listeners get the new value either way.
        listener.interiorHostilityChanged(SettingsManager.this, oldValue,
          interiorHostility);
      }
    }
  }

  public int getInteriorHostility() {
    return interiorHostility;
  }

  public void recoverOutcastHostility(int outcastHostility) {
    this.outcastHostility = outcastHostility;
  }

  public void setOutcastHostility(int outcastHostility) {
    if (this.outcastHostility != outcastHostility) {
      int oldValue = this.outcastHostility;
      this.outcastHostility = outcastHostility;

      // Notify listeners.
      for (SettingsListener listener : listeners) {
        listener.outcastHostilityChanged(SettingsManager.this, oldValue,
          outcastHostility);
      }
    }
  }

  public int getOutcastHostility() {
    return outcastHostility;
  }

  public void recoverFlags(int flags) {
    this.flags = flags;
  }

  public void setFlags(int flags) {
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      // Flags are compared as a whole int: replacing 5 with 5 notifies nobody, replacing 5 with 1
      // calls flagsChanged with (5, 1).
      if (flags != this.flags) {
        int oldFlags = this.flags;
        this.flags = flags;

        // Notify listeners.
        for (SettingsListener listener : listeners) {
          listener.flagsChanged(SettingsManager.this, oldFlags, flags);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  public int getFlags() {
    return flags;
  }

  /**
   * True if any bit of flag is set: with flags 5 (binary 101), isFlag(6) checks 110 and returns
   * true because bit 4 overlaps.
   */
  public boolean isFlag(int flag) {
    return ((flags & flag) != 0);
  }

  /**
   * Changes bits directly with no lock and no flagsChanged call; only setFlags notifies.
   */
  public void setFlag(int flag) {
    flags |= flag;
  }

  public void resetFlag(int flag) {
    // Clears the given bits: flags 5 with resetFlag(4) leaves 1.
    flags &= (~flag);
  }

  public void addSettingsListener(SettingsListener listener) {
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      // The copy-on-write list lets the setters iterate over a snapshot while listeners are added
      // or removed; adding the same listener twice is allowed and yields two callbacks per change.
      listeners.add(listener);
    } finally {
      lock.unlock();
    }
  }
  
  public void removeSettingsListener(SettingsListener listener) {
    ReentrantLock lock = getLock();
    lock.lock();

    try {
      // Removes only the first occurrence of the listener; a listener with no entry in the list
      // leaves it unchanged.
      listeners.remove(listener);
    } finally {
      lock.unlock();
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Private helper functions
  //

  private ReentrantLock getLock() {
    // Every locked method here uses this one lock from BigLock, so they are serialized with any
    // other code that takes it.
    return BigLock.getLock();
  }

}
