/*
 * Slows a point along a fixed bearing under constant acceleration until its speed reaches zero,
 * then holds it at the stopping point. The constructor computes the stopping time and stopping
 * position once. getNavigationalConfiguration interpolates between the start and that point, and
 * nothing is drawn.
 */
package diaspora.solar.object.fleet.motion;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class TerminalMotionSegment implements MotionSegment {
    private final double x0;
    private final double y0;
    private final double u;
    private final double a;
    private final long startTimeInMillans;
    private final long endTimeInMillans;

    private final double x1;
    private final double y1;
    private final double dx;
    private final double dy;
    private final double bearing;

    public TerminalMotionSegment(double x0, double y0, double u, double a, double bearing, long startTimeInMillans){
        this.x0 = x0;
        this.y0 = y0;
        this.u = u;
        this.a = a;
        this.startTimeInMillans = startTimeInMillans;

        // The stopping time is -u / a truncated to a whole time unit, and it is positive only when
        // a and u have opposite signs; u 3, a -0.5 gives 6.
        long timeToStop = (long)(-u / a);
        this.endTimeInMillans = startTimeInMillans + timeToStop;

        this.bearing = bearing;
        this.dx = Math.cos(bearing);
        this.dy = Math.sin(bearing);

        // Uses the truncated stop time, so the stored end point matches the interpolation at
        // endTimeInMillans: u 3, a -0.5, t 6 gives 18 - 9 = 9.
        double distance = u * timeToStop + 0.5 * a * timeToStop * timeToStop;
        this.x1 = x0 + this.dx * distance;
        this.y1 = y0 + this.dy * distance;
    }

    public double getX0() { return this.x0; }
    public double getY0() { return this.y0; }
    public double getSpeed() { return this.u; }
    public double getAcceleration() { return this.a; }
    public double getBearing() { return this.bearing; }

    public long getEndTimeInMillans(){ return this.endTimeInMillans; }

    public void getNavigationalConfiguration(long time, NavigationalConfiguration nav){
        nav.setNullified(false);
        nav.setBearing(this.bearing);
        // Before the start the state is the initial position and speed; from the end time on it is
        // the stopping point.
        if (time <= this.startTimeInMillans) {
            nav.setX(this.x0);
            nav.setY(this.y0);
            nav.setSpeed(this.u);
        } else {
            if (time >= this.endTimeInMillans) {
                nav.setX(this.x1);
                nav.setY(this.y1);
                // After the stop, speed is reported as exactly zero rather than u + a*t.
                nav.setSpeed(0.0);
            } else {
                double t = time - this.startTimeInMillans;
                double distance = this.u * t + 0.5 * this.a * t * t;
                nav.setX(this.x0 + this.dx * distance);
                nav.setY(this.y0 + this.dy * distance);
                nav.setSpeed(this.u + this.a * t);
            }
        }
    }

    public long getStartTimeInMillans(){
        return this.startTimeInMillans;
    }

    public void getEndNavigationalConfiguration(NavigationalConfiguration nav) {
        // At the end time this yields x1, y1 with speed zero.
        getNavigationalConfiguration(this.endTimeInMillans, nav);
    }

    /**
     * Nothing is drawn for this segment.
     */
    public void drawMotionPlan(Graphics2D g, long time, double scale, Rectangle2D.Double clip) { }
}
