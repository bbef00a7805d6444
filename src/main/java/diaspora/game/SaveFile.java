/*
 * Holds one saved game's state as a plain bundle that is filled either through the all-fields
 * constructor or the no-argument constructor plus setters, and is read back through getters. Every
 * value is stored and returned by reference, so the collections and maps handed in are shared with
 * whoever built the object, and changes made through either side are seen by the other. The
 * settings manager, storyline, galactic model data and both named-object maps have getters but no
 * setters, so they can only be supplied through the full constructor; after the empty constructor
 * they stay null unless filled by other means.
 */
package diaspora.game;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModelSaveData;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.storyline.Storyline;
import diaspora.uid.UIDManager;

import java.util.Collection;
import java.util.Map;

public class SaveFile
{
  private GalaxyGeneratorKey generatorKey;
  /**
   * Game clock reading kept under the "Millans" unit name, the same one the construction-time
   * fields in the hardpoint package use.
   */
  private long clockTimeInMillans;
  /**
   * Master gain is stored as given; nothing here checks or clamps its range.
   */
  private float masterGain;
  private UIDManager uidManager;
  private ResourceZoneManager resourceZoneManager;
  private SettingsManager settingsManager;
  private Storyline storyline;
  private Collection<Alliance> alliances;
  private Collection<Faction> factions;
  private GalacticModelSaveData galacticModelSaveData;
  /**
   * Names keyed and valued by plain strings, kept apart for objects named by the player and those
   * named by the AI.
   */
  private Map<String, String> playerNamedObjects;
  private Map<String, String> aiNamedObjects;

  /**
   * Leaves every reference field null and both numeric fields at zero until setters are called.
   */
  public SaveFile()
  {
  }

  /**
   * Keeps each argument as given with no null checks and no copying.
   */
  public SaveFile(GalaxyGeneratorKey generatorKey, long clockTimeInMillans,
             float masterGain, UIDManager uidManager,
             ResourceZoneManager resourceZoneManager,
             SettingsManager settingsManager, Storyline storyline,
             Collection<Alliance> alliances,
             Collection<Faction> factions,
             GalacticModelSaveData galacticModelSaveData,
             Map<String, String> playerNamedObjects,
             Map<String, String> aiNamedObjects)
  {
    this.generatorKey = generatorKey;
    this.clockTimeInMillans = clockTimeInMillans;
    this.masterGain = masterGain;
    this.uidManager = uidManager;
    this.resourceZoneManager = resourceZoneManager;
    this.settingsManager = settingsManager;
    this.storyline = storyline;
    this.alliances = alliances;
    this.factions = factions;
    this.galacticModelSaveData = galacticModelSaveData;
    this.playerNamedObjects = playerNamedObjects;
    this.aiNamedObjects = aiNamedObjects;
  }

  public GalaxyGeneratorKey getGeneratorKey()
  {
    return generatorKey;
  }

  public void setGeneratorKey(GalaxyGeneratorKey generatorKey)
  {
    this.generatorKey = generatorKey;
  }

  public UIDManager getUIDManager()
  {
    return uidManager;
  }

  public void setUIDManager(UIDManager uidManager)
  {
    this.uidManager = uidManager;
  }

  public ResourceZoneManager getResourceZoneManager()
  {
    return resourceZoneManager;
  }

  public SettingsManager getSettingsManager() {
    return settingsManager;
  }

  public Storyline getStoryline() {
    return storyline;
  }

  public void setResourceZoneManager(ResourceZoneManager resourceZoneManager)
  {
    this.resourceZoneManager = resourceZoneManager;
  }

  public long getClockTimeInMillans()
  {
    return clockTimeInMillans;
  }

  public void setClockTimeInMillans(long clockTimeInMillans)
  {
    this.clockTimeInMillans = clockTimeInMillans;
  }

  public float getMasterGain()
  {
    return masterGain;
  }

  public void setMasterGain(float masterGain)
  {
    this.masterGain = masterGain;
  }

  public Collection<Alliance> getAlliances() {
    return alliances;
  }

  public void setAlliances(Collection<Alliance> alliances) {
    this.alliances = alliances;
  }

  public Collection<Faction> getFactions() {
    return factions;
  }

  public void setFactions(Collection<Faction> factions) {
    this.factions = factions;
  }

  public GalacticModelSaveData getGalacticModelSaveData() {
    return galacticModelSaveData;
  }

  public Map<String, String> getPlayerNamedObjects() {
    return playerNamedObjects;
  }

  public Map<String, String> getAINamedObjects() {
    return aiNamedObjects;
  }
}
