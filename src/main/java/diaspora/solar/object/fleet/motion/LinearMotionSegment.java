/*
 * Moves a point along a straight line from x0, y0 to x1, y1 under constant acceleration between
 * given start and end times. The caller supplies distance, end speed and end time, and they are
 * kept as given rather than derived. Positions come from the fraction of s covered, so dx and dy
 * hold the whole displacement, not a unit direction.
 */
package diaspora.solar.object.fleet.motion;

import diaspora.solar.SolarCanvas;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class LinearMotionSegment implements MotionSegment {
    private final double x0;
    private final double y0;
    private final double u;
    private final long startTimeInMillans;

    private final double x1;
    private final double y1;
    private final double v;
    private final long endTimeInMillans;

    private final double a;
    private final double dx;
    private final double dy;
    private final double s;
    private final double bearing;

    private final NavigationalConfiguration drawConfig = new NavigationalConfiguration();

    /**
     * s must be the length from x0, y0 to x1, y1, and endTimeInMillans the time u and a take to
     * cover it, since positions are scaled by s and clamped at the end time.
     */
    public LinearMotionSegment(double x0, double y0, double u, long startTimeInMillans,
                                double x1, double y1, double v, long endTimeInMillans,
                                double a, double s) {
        this.x0 = x0;
        this.y0 = y0;
        this.u = u;
        this.startTimeInMillans = startTimeInMillans;
        this.x1 = x1;
        this.y1 = y1;
        this.v = v;
        this.endTimeInMillans = endTimeInMillans;
        this.a = a;
        this.s = s;

        this.dy = y1 - y0;
        this.dx = x1 - x0;

        // The bearing is derived once from the displacement by MotionPlan.getBearing and holds for
        // the whole segment.
        this.bearing = MotionPlan.getBearing(this.dx, this.dy);
    }

    public double getX0() { return this.x0; }
    public double getY0() { return this.y0; }
    public double getSpeed0() { return this.u; }
    public long getStartTimeInMillans() { return this.startTimeInMillans; }

    public double getX1() { return this.x1; }
    public double getY1() { return this.y1; }
    public double getSpeed1() { return this.v; }

    public double getAcceleration() { return this.a; }
    public double getDistance() { return this.s; }
    public long getEndTimeInMillans() { return this.endTimeInMillans; }

    public void getNavigationalConfiguration(long time, NavigationalConfiguration nav) {
        nav.setNullified(false);
        nav.setBearing(this.bearing);
        // Outside the time span the state is pinned to the start values or to the end values.
        if (time <= this.startTimeInMillans) {
            nav.setX(this.x0);
            nav.setY(this.y0);
            nav.setSpeed(this.u);
        } else {
            if (time >= this.endTimeInMillans) {
                nav.setX(this.x1);
                nav.setY(this.y1);
                nav.setSpeed(this.v);
            } else {
                double t = time - this.startTimeInMillans;
                // Worked case: u 1, a 0, s 100 from x 0 to 100 at t 25 gives distance 25, fraction
                // 0.25, so x is 25.
                double distance = this.u * t + 0.5 * this.a * t * t;
                // fraction of the segment covered so far
                distance /= this.s;
                nav.setX(this.x0 + this.dx * distance);
                nav.setY(this.y0 + this.dy * distance);
                nav.setSpeed(this.u + this.a * t);
            }
        }
    }

    /**
     * Writes the stored end values directly instead of evaluating at the end time.
     */
    public void getEndNavigationalConfiguration(NavigationalConfiguration nav) {
        nav.setNullified(false);
        nav.setBearing(this.bearing);
        nav.setX(this.x1);
        nav.setY(this.y1);
        nav.setSpeed(this.v);
    }

    public void drawMotionPlan(Graphics2D g, long time, double scale, Rectangle2D.Double clip) {
        this.getNavigationalConfiguration(time, this.drawConfig);
        Stroke originalStroke = g.getStroke();
        g.setStroke(SolarCanvas.getStroke((float)(0.4f / scale)));
        // Only the part not yet travelled is drawn, from the current position to the endpoint,
        // with the caller's stroke restored afterwards.
        SolarCanvas.drawClippedLine(g, this.drawConfig.getX(), this.drawConfig.getY(), this.x1, this.y1, clip);
        g.setStroke(originalStroke);
    }
}
