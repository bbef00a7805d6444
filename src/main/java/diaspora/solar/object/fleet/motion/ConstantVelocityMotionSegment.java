/*
 * Moves a point in a straight line at fixed speed and bearing from a start time with no end, so
 * its end time is Long.MAX_VALUE. Position is the start plus a unit direction times speed times
 * elapsed time. Drawing samples two positions through a scratch configuration.
 */
package diaspora.solar.object.fleet.motion;

import diaspora.solar.SolarCanvas;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class ConstantVelocityMotionSegment implements MotionSegment {
    private final double x0;
    private final double y0;
    private final long startTimeInMillans;

    private final double dx;
    private final double dy;
    private final double speed;
    private final double bearing;

    /**
     * Scratch configuration overwritten by every drawMotionPlan call, so the segment holds mutable
     * state between draws.
     */
    private final NavigationalConfiguration drawConfig = new NavigationalConfiguration();

    public ConstantVelocityMotionSegment(double x0, double y0, double speed, double bearing, long startTimeInMillans){
        this.speed = speed;
        this.bearing = bearing;
        this.x0 = x0;
        this.y0 = y0;
        this.startTimeInMillans = startTimeInMillans;

        // dx and dy form a unit vector along the bearing, so a distance multiplies them directly.
        this.dx = Math.cos(bearing);
        this.dy = Math.sin(bearing);
    }

    public double getX0() { return this.x0; }
    public double getY0() { return this.y0; }
    public double getSpeed() { return this.speed; }
    public double getBearing() { return this.bearing; }
    public long getEndTimeInMillans() { return Long.MAX_VALUE; }

    public void getNavigationalConfiguration(long time, NavigationalConfiguration nav){

        nav.setNullified(false);
        nav.setBearing(this.bearing);
        nav.setSpeed(this.speed);
        // Before the start the point stays at x0, y0; there is no upper clamp, since the segment
        // never ends.
        if (time <= this.startTimeInMillans) {
            nav.setX(this.x0);
            nav.setY(this.y0);
        } else {
            double t = time - this.startTimeInMillans;
            // For example, speed 0.5 over 40 time units gives a distance of 20 along the bearing.
            double distance = this.speed * t;
            nav.setX(this.x0 + this.dx * distance);
            nav.setY(this.y0 + this.dy * distance);
        }
    }
    public long getStartTimeInMillans(){
        return this.startTimeInMillans;
    }
    public void getEndNavigationalConfiguration(NavigationalConfiguration nav) {
        // Evaluated at Long.MAX_VALUE, so the end position lies as far out as the elapsed time up
        // to that value carries it.
        getNavigationalConfiguration(this.getEndTimeInMillans(), nav);
    }
    public void drawMotionPlan(Graphics2D g, long time, double scale, Rectangle2D.Double clip) {
        this.getNavigationalConfiguration(time, this.drawConfig);
        double x1 = this.drawConfig.getX();
        double y1 = this.drawConfig.getY();
        // The line runs from the current position to where the point will be 1,000,000 time units
        // later, because the segment has no end point to draw to.
        this.getNavigationalConfiguration(time + 1000000, this.drawConfig);
        double x2 = this.drawConfig.getX();
        double y2 = this.drawConfig.getY();

        Stroke originalStroke = g.getStroke();
        g.setStroke(SolarCanvas.getStroke((float)(0.4f / scale)));
        SolarCanvas.drawClippedLine(g, x1, y1, x2, y2, clip);
        g.setStroke(originalStroke);
    }
}
