package diaspora.sound;

import diaspora.DiasporaContext;

import java.util.Collection;

/**
 * Loads and owns the game's audio clips and applies one master gain, in dB, to all of them.
 */
public interface AudioManager {

    /**
     * Populates the internal state of this class given a parent
     * DiasporaContext.
     * 
     * @param context the context through which this object will
     * do its job.
     */
    public void init(DiasporaContext context);

    /**
     * Cleans up any threads or other resources associated with this object.
     */
    public void dispose();

    /**
     * Returns the DiasporaAudioClip associated with the passed name, or
     * null if no clip can be found.
     */
    public DiasporaAudioClip getClip(String clipName);

    /**
     * Returns a Collection of all audio clips known to this manager.
     */
    public Collection<DiasporaAudioClip> getClips();

    /**
     * Returns the master gain for the audio manager, in dB.
     */
    public float getMasterGain();

    /**
     * Sets the master gain for the audio manager, in dB.
     */
    public void setMasterGain(float masterGain);

    /**
     * Returns the single player kept for the passed clip, creating it on first request, so every
     * caller shares that clip's scheduling state.
     */
    public DiasporaAudioPlayer getPlayer(DiasporaAudioClip clip);
}
