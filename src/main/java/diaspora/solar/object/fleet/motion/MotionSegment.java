/*
 * Contract for one timed piece of motion: start and end times, state written into a
 * caller-supplied NavigationalConfiguration, and drawing.
 */
package diaspora.solar.object.fleet.motion;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface MotionSegment {
    long getStartTimeInMillans();
    long getEndTimeInMillans();
    void getNavigationalConfiguration(long time, NavigationalConfiguration nav);
    void getEndNavigationalConfiguration(NavigationalConfiguration nav);
    void drawMotionPlan(Graphics2D g, long time, double scale, Rectangle2D.Double clip);
}
