package diaspora.settings;

////////////////////////////////////////////////////////////////////////////////
/**
  * Interface for objects that want to be updated on changes to settings.
  *
  ******/

public interface SettingsListener {

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the player's build rate changes.
    * @param source manager that forwarded the call
    * @param oldValue old player build rate
    * @param newValue new player build rate
    ******/

  public void playerBuildRateChanged(SettingsManager source, double oldValue,
    double newValue);

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the AI build rate changes.
    * @param source manager that forwarded the call
    * @param oldValue old AI build rate
    * @param newValue new AI build rate
    ******/

  public void aiBuildRateChanged(SettingsManager source, double oldValue,
    double newValue);

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the storyline progression rate changes.
    * @param source manager that forwarded the call
    * @param oldValue old storyline progression rate
    * @param newValue new storyline progression rate
    ******/

  public void storylineProgressionRateChanged(SettingsManager source,
    double oldValue, double newValue);

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the persistent flags change.
    * @param source manager that forwarded the call
    * @param oldFlags old flags
    * @param newFlags new flags
    ******/

  public void flagsChanged(SettingsManager source, int oldFlags, int newFlags);

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the interior hostility changes.
    * @param source manager that forwarded the call
    * @param oldValue old interior hostility
    * @param newValue new interior hostility
    ******/

  public void interiorHostilityChanged(SettingsManager source, int oldValue, 
    int newValue);

  ////////////////////////////////////////////////////////////////////////////
  /**
    * Called when the outcast hostility changes.
    * @param source manager that forwarded the call
    * @param oldValue old outcast hostility
    * @param newValue new outcast hostility
    ******/

  public void outcastHostilityChanged(SettingsManager source, int oldValue, 
    int newValue);
}
