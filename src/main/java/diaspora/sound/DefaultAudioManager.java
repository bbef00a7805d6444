/*
 * Loads a fixed list of WAV resources from the classpath folder diaspora/sounds/ into clips keyed
 * by file name, and creates one DiasporaAudioPlayer per clip on first request. Each player shares
 * a single-thread scheduled executor. Until init runs, getClip returns null and getClips is empty.
 * The gain passed to the constructor or to setMasterGain is stored and applied to every loaded
 * clip. dispose stops the executor and closes each clip's line.
 */
package diaspora.sound;

import diaspora.DiasporaContext;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultAudioManager implements AudioManager {

    private static final Logger logger =
            Logger.getLogger(DefaultAudioManager.class.getName());
    private static final String[] internalClipNames = new String[]{
        "col01.wav",
        "col02.wav",
        "col03.wav",
        "crash01.wav",
        "dive01.wav",
        "dive02.wav",
        "GQ01.wav",
        "GQ02.wav",
        "GQ03.wav",
        "GQ04.wav",
        "GQ05.wav",
        "GQ06.wav",
        "GQ07.wav",
        "GQ08.wav",
        "GQ09.wav",
        "klaxx01.wav",
        "klaxx02.wav",
        "msl.wav",
        "mslJet01.wav",
        "mslJet02.wav",
        "PP01.wav",
        "PP02.wav",
        "PP03.wav",
        "sonar01.wav",
        "SSMaster01.wav",};
    private Map<String, DiasporaAudioClip> clips = new HashMap<String, DiasporaAudioClip>();
    private DiasporaContext context;
    private float masterGain;
    private Map<DiasporaAudioClip, DiasporaAudioPlayer> players =
            new HashMap<DiasporaAudioClip, DiasporaAudioPlayer>();
    /**
     * One worker thread, named DiasporaAudioThread so it is easy to spot in thread dumps, owned
     * here and handed to every player; dispose stops it.
     */
    private final ScheduledExecutorService audioExecutor =
            Executors.newScheduledThreadPool(1,
            new ThreadFactory() {

                public Thread newThread(Runnable r) {
                    return new Thread(r, "DiasporaAudioThread");
                }
            });

    /**
     * Instantiates the audio manager with default settings (master gain
     * of 1 dB).
     */
    public DefaultAudioManager() {
        this(1.0f);
    }

    public DefaultAudioManager(float masterGain) {
        this.masterGain = masterGain;
    }

    public void init(DiasporaContext context) {
        // A clip that is missing or fails to load is logged and skipped, so the manager still
        // works with a partial set and getClip returns null for that name.
        this.context = context;
        ClassLoader loader = DefaultAudioManager.class.getClassLoader();
        for (String clipName : internalClipNames) {
            // ClassLoader.getResource takes paths relative to the classpath root, so the path has
            // no leading slash.
            String path = "diaspora/sounds/" + clipName;
            URL url = loader.getResource(path);

            if (url == null) {
                logger.warning("Could not find clip " + path);

            } else {
                try {
                    DiasporaAudioClip clip = new DiasporaAudioClip(clipName, url);
                    // Applies the gain already stored, so a setMasterGain call made before init
                    // still takes effect.
                    clip.setMasterGain(masterGain);
                    clips.put(clip.getName(), clip);
                } catch (Exception ex) {
                    // Catches any Exception, covering unsupported formats, read errors and
                    // unavailable audio lines alike.
                    logger.log(Level.WARNING, "Failed to load internal clip " + clipName, ex);
                }
            }

        }
    }

    public void dispose() {
        audioExecutor.shutdownNow();
        for (DiasporaAudioClip clip : clips.values()) {
            // After this the clips stay in the map with closed lines, so the manager is not meant
            // to be used again.
            clip.getWorkingClip().close();
        }
    }

    public DiasporaAudioClip getClip(String clipName) {
        return clips.get(clipName);
    }

    public Collection<DiasporaAudioClip> getClips() {
        return clips.values();
    }

    public float getMasterGain() {
        return masterGain;
    }

    public void setMasterGain(float masterGain) {
        this.masterGain = masterGain;

        for(DiasporaAudioClip clip : clips.values()) {
            clip.setMasterGain(masterGain);
        }
    }

    public DiasporaAudioPlayer getPlayer(DiasporaAudioClip clip) {
        // Locking the map makes concurrent callers for the same clip receive one shared player.
        // The clip class does not override equals, so lookup is by object identity.
        synchronized (players) {
            DiasporaAudioPlayer result = players.get(clip);
            if (result == null) {
                result = new DiasporaAudioPlayer(clip, audioExecutor);
                players.put(clip, result);
            }

            return result;
        }
    }
}
