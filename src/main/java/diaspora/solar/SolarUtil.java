/*
 * Returns (major − f) / 2 with f = √(major² − minor²); axes 5 and 3 give 0.5.
 */
package diaspora.solar;

public final class SolarUtil {

  public static final double getEllipseFocalPoint(double majorAxis, double minorAxis) {

    // focal length
    double f = Math.sqrt(majorAxis * majorAxis - minorAxis * minorAxis);

    // focal x
    return (majorAxis - f) / 2.;
  }
}
