/*
 * Moves a point clockwise along a circular arc under constant tangential acceleration, increasing
 * the angle from theta0 by extent radians. End time and end speed are solved once in the
 * constructor from arc length, initial speed and acceleration. getAngle, which is built on
 * getDistance, feeds both the navigational state and the drawing of the remaining arc. Times
 * outside the segment are clamped to the arc's endpoints.
 */
package diaspora.solar.object.fleet.motion;

import diaspora.solar.SolarCanvas;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class ClockwiseArcMotionSegment implements MotionSegment {
    private final double x0;
    private final double y0;
    private final double diameter;
    private final double radius;
    private final double cx;
    private final double cy;
    private final double theta0;
    private final double u;
    private long startTimeInMillans;
    private final double extent;
    private final double v;
    private long endTimeInMillans;
    private final double a;

    private final double s;

    public ClockwiseArcMotionSegment(double x0, double y0, double radius, double theta0, double u, long startTimeInMillans, double extent, double a) {
        this.x0 = x0;
        this.y0 = y0;

        this.diameter = radius * 2.0;
        this.radius = radius;
        // cx and cy lie one radius past x0 and y0, which act as the corner of the circle's
        // bounding square.
        this.cx = x0 + radius;
        this.cy = y0 + radius;

        this.theta0 = theta0;

        this.u = u;
        this.startTimeInMillans = startTimeInMillans;
        this.a = a;
        this.extent = extent;
        // Arc length is the radius times the extent in radians.
        this.s = radius * extent;

        double dt;
        // dt solves s = u*dt + a*dt*dt/2 for its positive root; u 2, a 1, s 30 gives root 64, dt
        // (-2 + 8) / 1 = 6 and v = 8.
        if (a != 0.0) {
            double root = u * u + 2 * a * s;
            // If the speed would reach zero before s is covered, clamping the root makes dt = -u /
            // a, the stopping moment.
            if (root < 0.0) {
                root = 0.0;
            }
            dt = (-u + Math.sqrt(root)) / a;
        } else {
            // Zero acceleration leaves plain distance over speed: s 30 at u 3 takes 10.
            dt = s / u;
        }

        // Truncation to a whole time unit can leave the evaluated end slightly short of the exact
        // end.
        this.endTimeInMillans = (long) (startTimeInMillans + dt);
        this.v = u + a * dt;
    }

    public double getX0() { return this.x0; }
    public double getY0() { return this.y0; }
    public double getSpeed0() { return this.u; }
    public double getRadius() { return this.radius; }
    public double getTheta0() { return this.theta0; }
    public double getExtent() { return this.extent; }
    public double getAcceleration() { return this.a; }
    public long getEndTimeInMillans() { return this.endTimeInMillans; }

    public void getNavigationalConfiguration(long time, NavigationalConfiguration nav) {

        double theta = this.getAngle(time);
        // heading is tangent to the circle, a quarter turn ahead of the radius angle
        double bearing = theta + Math.PI / 2.0;

        // A bearing past a full turn is wrapped back; theta 5.0 gives 6.57, stored as 0.29.
        if (bearing > 2.0 * Math.PI) {
            bearing -= 2.0 * Math.PI;
        }

        nav.setNullified(false);
        nav.setBearing(bearing);
        nav.setX(this.cx + this.radius * Math.cos(theta));
        nav.setY(this.cy + this.radius * Math.sin(theta));

        // Speed grows linearly from the start and is not clamped to the segment's span, unlike the
        // angle.
        double dt = time - this.startTimeInMillans;
        nav.setSpeed(this.u + this.a * dt);
    }
    public long getStartTimeInMillans() {
        return this.startTimeInMillans;
    }
    /**
     * Distance along the arc, 0 before the start and s from the end time on.
     */
    private final double getDistance(long time) {
        if (time <= this.startTimeInMillans) {
            return 0.0;
        } else if (time >= this.endTimeInMillans) {
            return this.s;
        } else {
            double dt = time - this.startTimeInMillans;
            return u * dt + 0.5 * a * dt * dt;
        }
    }
    private final double getAngle(long time) {
        if (time <= this.startTimeInMillans) {
            return this.theta0;
        } else if (time >= this.endTimeInMillans) {
            return this.theta0 + this.extent;
        } else {
            double distance = this.getDistance(time);
            double arc = distance / this.radius;
            return this.theta0 + arc;
        }
    }

    public void getEndNavigationalConfiguration(NavigationalConfiguration nav) {
        this.getNavigationalConfiguration(this.endTimeInMillans, nav);
        // v from the unrounded duration replaces the speed computed at the truncated end time.
        nav.setSpeed(this.v);
    }

    public void drawMotionPlan(Graphics2D g, long time, double scale, Rectangle2D.Double clip) {

        Stroke originalStroke = g.getStroke();
        // The line width scales as 0.4 over scale, and the previous stroke is put back after
        // drawing.
        g.setStroke(SolarCanvas.getStroke((float)(0.4f / scale)));

        // a1 is the final angle; chords run upward from the current angle to it.
        double a1 = this.theta0 + this.extent;
        // The next line puts a2 on the next multiple of 0.2 above theta, e.g. theta 1.05 gives
        // 1.05 + 0.15 = 1.2.
        double theta = this.getAngle(time);

        // the remaining arc is drawn as chords between multiples of 0.2 radians
        double a2 = theta + (0.2 - (theta % 0.2));

        double x1 = this.cx + radius * Math.cos(theta);
        double y1 = this.cy + radius * Math.sin(theta);
        // Each loop pass draws one chord and advances the grid angle by 0.2 until it reaches a1.
        while (a2 < a1) {
            double x2 = this.cx + radius * Math.cos(a2);
            double y2 = this.cy + radius * Math.sin(a2);
            SolarCanvas.drawClippedLine(g, x1, y1, x2, y2, clip);
            x1 = x2;
            y1 = y2;

            a2 += 0.2;
        }
        // Closes the arc with a chord to a1 when the grid did not land on it exactly.
        if (a2 != a1) {
            SolarCanvas.drawClippedLine(g, x1, y1, this.cx + radius * Math.cos(a1), this.cy + radius * Math.sin(a1), clip);
        }

        g.setStroke(originalStroke);
    }
}
