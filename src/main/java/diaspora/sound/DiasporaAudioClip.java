/*
 * Wraps a javax.sound Clip whose audio is read fully into memory from a URL or a file. init opens
 * the stream and converts it to 16-bit signed PCM if the system cannot play the source format
 * directly. It then opens the clip and looks up its master gain control, which may be absent.
 * loop, loopContinuously, stop and play all hold the ReentrantLock from BigLock, so their stop,
 * rewind and start steps are not interleaved by other threads. The length and position queries
 * read the clip without that lock.
 */
package diaspora.sound;

import diaspora.BigLock;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class DiasporaAudioClip {

    private final String name;
    private final String path;
    private AudioFormat originalFormat;
    private AudioFormat workingFormat;
    private Clip workingClip;
    private FloatControl gainControl;

    public DiasporaAudioClip(String name, URL url)
        throws UnsupportedAudioFileException, IOException, LineUnavailableException {
        this.name = name;
        this.path = url.toString();
        init(AudioSystem.getAudioInputStream(url));
    }

    public DiasporaAudioClip(File file)
        throws UnsupportedAudioFileException, IOException, LineUnavailableException {
        this.name = file.getName();
        this.path = file.getCanonicalPath();
        init(AudioSystem.getAudioInputStream(file));
    }

    private void init(AudioInputStream ais) throws LineUnavailableException, IOException {
        // The line info is first built from the source format only to test whether the system can
        // play it as is.
        DataLine.Info info = new DataLine.Info(Clip.class, ais.getFormat());
        originalFormat = ais.getFormat();
        if (!AudioSystem.isLineSupported(info)) {
            // convert to 16-bit signed PCM when the original format cannot be played directly
            workingFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                originalFormat.getSampleRate(),
                16,
                originalFormat.getChannels(),
                originalFormat.getChannels() * 2,
                originalFormat.getFrameRate(),
                false);
            // The converted stream wraps the original; the frame size is channels times 2 bytes,
            // so stereo gives 4-byte frames, and false selects little-endian order.
            ais = AudioSystem.getAudioInputStream(workingFormat, ais);
            info = new DataLine.Info(Clip.class, ais.getFormat());

        } else {
            workingFormat = originalFormat;
        }

        try {
            workingClip = (Clip) AudioSystem.getLine(info);
            // open reads all the audio data into the clip, which is why the stream can be closed
            // right after; the finally block also closes it if getLine or open throws.
            workingClip.open(ais);
        } finally {
            ais.close();
        }

        try {
            // getControl throws IllegalArgumentException when the line has no such control; a null
            // gainControl makes setMasterGain do nothing.
            gainControl = (FloatControl) workingClip.getControl(FloatControl.Type.MASTER_GAIN);
        } catch (IllegalArgumentException ex) {
            gainControl = null;
        }
    }

    public long getMicrosecondLength() {
        return workingClip.getMicrosecondLength();
    }

    public int getFrameLength() {
        return workingClip.getFrameLength();
    }

    public int getFramePosition() {
        return workingClip.getFramePosition();
    }

    public boolean isPlaying() {
        return workingClip.isRunning();
    }

    /**
     * If the passed loopCounter is 1, plays the clip once, otherwise
     * loops the clip exactly loopCounter number of times.
     */
    public void loop(int loopCounter) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            // Stops any current playback and rewinds, so each call restarts the clip from its
            // first frame.
            if (workingClip.isRunning()) {
                workingClip.stop();
            }

            workingClip.setFramePosition(0);
            if (loopCounter == 1) {
                workingClip.start();
            } else {
                // Clip.loop repeats that many times after the first pass, so loopCounter 3 calls
                // loop(2) and gives three passes.
                workingClip.loop(loopCounter - 1);
            }

        } finally {
            lock.unlock();
        }
    }

    public void loopContinuously() {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (workingClip.isRunning()) {
                workingClip.stop();
            }

            workingClip.setFramePosition(0);
            workingClip.loop(Clip.LOOP_CONTINUOUSLY);

        } finally {
            lock.unlock();
        }
    }

    public void stop() {
        ReentrantLock lock = getLock();
        lock.lock();

        try {
            // Rewinding after stopping makes the next start begin at the beginning instead of
            // where playback paused.
            workingClip.stop();
            workingClip.setFramePosition(0);

        } finally {
            lock.unlock();
        }
    }

    public boolean play() {
        ReentrantLock lock = getLock();
        lock.lock();

        try {
            // Unlike loop, play does not interrupt a clip that is already running; it returns
            // false and leaves it playing.
            if (workingClip.isRunning()) {
                return false;
            }

            workingClip.setFramePosition(0);
            workingClip.start();

            return true;

        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the master gain in dB for the clip, clamped to the range
     * supported by the gain control.
     */
    public void setMasterGain(float gain) {
        // Out-of-range requests are clamped, not rejected: if the control's maximum is 6 dB, a
        // request of 10 dB sets 6 dB.
        if (gainControl != null) {
            if (gain > gainControl.getMaximum()) {
                gainControl.setValue(gainControl.getMaximum());

            } else if (gain < gainControl.getMinimum()) {
                gainControl.setValue(gainControl.getMinimum());

            } else {
                gainControl.setValue(gain);
            }
        }
    }

    public Clip getWorkingClip() {
        return workingClip;
    }

    public AudioFormat getOriginalFormat() {
        return originalFormat;
    }

    public AudioFormat getWorkingFormat() {
        return workingFormat;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public FloatControl getGainControl() {
        return gainControl;
    }

    public String toString() {
        return name;
    }

    /**
     * Every playback method goes through this lock, so the same lock must not be held elsewhere
     * while waiting on audio.
     */
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }
}
