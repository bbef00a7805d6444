package diaspora.sound;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class DiasporaAudioPlayer {

    private final DiasporaAudioClip clip;
    /**
     * Every description currently asking for this clip; the sound played is derived from all of
     * them together.
     */
    private final Set<DiasporaAudioPlaybackParameters> players =
            new HashSet<DiasporaAudioPlaybackParameters>();
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future = null;

    public DiasporaAudioPlayer(
            DiasporaAudioClip clip,
            ScheduledExecutorService executor) {
        this.clip = clip;
        this.executor = executor;
    }

    /**
     * Adds a player description of when to play the associated clip.
     */
    public void add(DiasporaAudioPlaybackParameters pp) {
        players.add(pp);
        reparameterize();
    }

    /**
     * Removes a player description of when to play the associated clip.
     */
    public void remove(DiasporaAudioPlaybackParameters pp) {
        players.remove(pp);
        reparameterize();
    }

    public int getPlayers() {
        return players.size();
    }

    /**
     * Stops the clip and restarts it from the combined descriptions; with none left, it stays
     * stopped.
     */
    private void reparameterize() {
        if (clip == null) {
            return;
        }

        if (future != null) {
            future.cancel(true);
            future = null;
        }

        clip.stop();

        if (players.size() == 0) {
            return;
        } else {

            // first, find the interval to use (the shortest delay or 0 for
            // continuous play), and the maximum loop counter
            int intervalMillis = Integer.MAX_VALUE;
            // Loop counts are merged by maximum, e.g. counts 2 and 5 with delays 300 and 100 give
            // loop(5).
            int maxLoopCounter = 0;
            for (DiasporaAudioPlaybackParameters parameters : players) {
                intervalMillis = Math.min(intervalMillis, parameters.getMillisecondsDelay());
                maxLoopCounter = Math.max(maxLoopCounter, parameters.getLoopCounter());
            }

            // Any description with zero delay makes the clip loop forever, whatever the loop
            // counts are.
            if (intervalMillis <= 0) {
                clip.loopContinuously();

            } else {
                clip.loop(maxLoopCounter);
            }
        }
    }
}
