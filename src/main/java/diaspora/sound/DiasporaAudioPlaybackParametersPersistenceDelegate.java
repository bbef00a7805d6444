/*
 * Lets java.beans encoders such as XMLEncoder persist DiasporaAudioPlaybackParameters, which has
 * neither a no-argument constructor nor setters, by recording the object as a call to its
 * three-argument constructor.
 */
package diaspora.sound;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class DiasporaAudioPlaybackParametersPersistenceDelegate extends PersistenceDelegate {

    protected Expression instantiate(Object oldInstance, Encoder out) {
        DiasporaAudioPlaybackParameters pp = (DiasporaAudioPlaybackParameters) oldInstance;
        return new Expression(
            oldInstance,
            oldInstance.getClass(),
            "new",
            new Object[]{pp.getClipName(),
                pp.getLoopCounter(),
                pp.getMillisecondsDelay()});
    }

    /**
     * Equal values count as a match.
     */
    protected boolean mutatesTo(Object oldInstance, Object newInstance) {
        return oldInstance.equals(newInstance);
    }
}
