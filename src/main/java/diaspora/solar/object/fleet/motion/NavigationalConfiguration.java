package diaspora.solar.object.fleet.motion;

/**
 * Where a fleet is and how it moves at one moment: position, bearing and speed. A nullified
 * configuration holds no valid position; motion segments clear the flag when they fill one in.
 */
public class NavigationalConfiguration {
    /**
     * A plain mutable holder with no locking. One instance may be reused as a buffer, so copy the
     * values to keep them.
     */
    private double x;
    private double y;
    private double bearing;
    private double speed;
    private boolean nullified;

    /**
     * Starts nullified, at the origin and at rest.
     */
    public NavigationalConfiguration() {
        this(0.0, 0.0, 0.0, 0.0, true);
    }

    public NavigationalConfiguration(double x, double y, double bearing, double speed, boolean nullified) {
        this.x = x;
        this.y = y;
        this.bearing = bearing;
        this.speed = speed;
        this.nullified = nullified;
    }

    public double getX() { return x; }
    public void setX(double x) { this.x = x; }

    public double getY() { return y; }
    public void setY(double y) { this.y = y; }

    public double getBearing() { return bearing; }
    public void setBearing(double bearing) { this.bearing = bearing; }

    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }

    public boolean isNullified() { return nullified; }
    /**
     * Setting the coordinates does not clear this flag; it has to be cleared on its own.
     */
    public void setNullified(boolean nullified) { this.nullified = nullified; }
}
