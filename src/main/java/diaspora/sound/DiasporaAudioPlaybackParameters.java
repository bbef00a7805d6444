package diaspora.sound;

/**
 * Describes one request for a clip: how many times to play it and how long the delay is. A null
 * clip name turns off the checks on the other two values.
 */
public class DiasporaAudioPlaybackParameters {

    private String clipName;
    private int loopCounter;
    private int millisecondsDelay;

    public DiasporaAudioPlaybackParameters(String clipName, int loopCounter, int millisecondsDelay) {
        // Both checks are skipped when clipName is null, so an empty description may carry any
        // numbers.
        if (clipName != null && loopCounter <= 0) {
            throw new IllegalArgumentException("loopCounter must be greater than zero");
        }

        if (clipName != null && millisecondsDelay < 0) {
            throw new IllegalArgumentException("millisecondsDelay must be greater than or equal to zero");
        }

        this.clipName = clipName;
        this.loopCounter = loopCounter;
        this.millisecondsDelay = millisecondsDelay;
    }

    /**
     * Returns the name of the clip, may be null.  If null, loopCounter
     * and millisecondsDelay should be ignored.
     */
    public String getClipName() {
        return clipName;
    }

    /**
     * Returns the number of times to loop the clip.
     */
    public int getLoopCounter() {
        return loopCounter;
    }

    /**
     * Returns the number of milliseconds to pause between clip loops.
     */
    public int getMillisecondsDelay() {
        return millisecondsDelay;
    }

    /**
     * No matching hashCode override, so equal instances can still be two entries in a HashSet.
     */
    public boolean equals(Object other) {
        if (other instanceof DiasporaAudioPlaybackParameters) {
            DiasporaAudioPlaybackParameters daPlayer = (DiasporaAudioPlaybackParameters) other;
            return equals(daPlayer.clipName, clipName) &&
                daPlayer.loopCounter == loopCounter &&
                daPlayer.millisecondsDelay == millisecondsDelay;
        }

        return false;
    }

    /**
     * Null-tolerant string equality: two nulls are equal, and null never equals a non-null string.
     */
    private static boolean equals(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;

        } else if (s1 != null) {
            return s1.equals(s2);

        } else {
            return false;
        }
    }
}
