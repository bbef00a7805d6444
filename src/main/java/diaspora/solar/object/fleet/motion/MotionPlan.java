/*
 * Turns a fleet's position, heading and speed into a timed movement plan toward a fixed point, an
 * intercept point, a mining orbit, a jump link or an orbiting body. Geometry comes first: the path
 * builders produce candidate paths made of arcs on turning circles joined by tangent straights,
 * and the shortest candidate is kept. toMotionSegments, toStandardMotionSegments and
 * toAccelerationMotionSegments then remove the pieces of that path list front to back. They give
 * each piece an acceleration sign and carry end speed and end time into the next segment, and a
 * plan usually ends with a terminal segment. Jump and orbit plans repeat this inside a search over
 * arrival time, because their targets move. All working state is local to each call, and angles
 * are radians wrapped into [0, 2π) by normalizeAngle.
 */
package diaspora.solar.object.fleet.motion;

import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalEntryParameters;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.path.AnticlockwiseArcPathSegment;
import diaspora.solar.object.fleet.path.ArcPathSegment;
import diaspora.solar.object.fleet.path.ClockwiseArcPathSegment;
import diaspora.solar.object.fleet.path.LinearPathSegment;
import diaspora.solar.object.fleet.path.PathSegment;
import diaspora.solar.object.fleet.path.TurningCircleConfiguration;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static planning methods; the private constructor below prevents instances.
 */
public final class MotionPlan
{
/**
 * Floor for every turning circle radius: 1000 metres converted by SolarScale into the same units
 * as positions. getTurningCircleRadius and the bank manoeuvre both add their speed-dependent part
 * on top of it.
 */
private static final double MIN_TURN = SolarScale.metresToPixels(1000.0);

private MotionPlan()
{
}

/**
 * Builds a one-segment plan that brakes along the current bearing until the speed reaches zero.
 * With a = -accel, the stop time t = -u/a is truncated to a whole number, and s = u·t + ½·a·t² is
 * the distance covered. For example, speed 10 and accel 2 give t = 5 and s = 25, while speed 10
 * and accel 3 truncate t to 3 and give s = 16.5. The end speed is written as 0 in both cases. Zero
 * acceleration returns null because the stop time would be undefined.
 */
public static LinkedList<MotionSegment> getLinearDecelerationSegment(double x, double y, double bearing, double speed, double accel, long clock) {
    if ( accel == 0.0) {
        return null;
    }

    double a = -accel;
    double u = speed;
    long t = (long)(-u / a);

    double s = (u * t) + (0.5 * (a * t * t));
    // The stopping distance is projected onto the bearing to find the end point.
    double dx = Math.cos(bearing) * s;
    double dy = Math.sin(bearing) * s;

    LinkedList<MotionSegment> segments = new LinkedList<>();
    segments.addLast(new LinearMotionSegment(x, y, u, clock, x + dx, y + dy, 0.0, clock + t, a, s));
    return segments;
}

/**
 * Converts a geometric path into timed motion segments using one of three profiles chosen from the
 * break point: brake the whole way, accelerate the whole way, or accelerate and then brake. The
 * helpers remove segments from the given list, so callers should not rely on its contents
 * afterwards. With decelerate set, a terminal segment holding stopSpeed and -accel is appended at
 * the final position and time. Returns null for a null path, zero acceleration, or when the chosen
 * helper returns null.
 */
public static LinkedList<MotionSegment> toMotionSegments(double x,                               double y,                        double heading, LinkedList<PathSegment> path,
                                                               double entrySpeed, double stopSpeed, double accel,           long clock, boolean decelerate) {
    if (path == null || accel == 0.0) {
        return null;
    }

    NavigationalConfiguration config = new NavigationalConfiguration();

    // Measured before any helper runs, because the helpers empty the list as they go.
    double length = getPathLength(path);
    // distance along the path at which to switch from accelerating to decelerating
    double f = 4 * entrySpeed * entrySpeed + 4 * accel
            * (length + (stopSpeed * stopSpeed - stopSpeed * entrySpeed) / accel - (entrySpeed * entrySpeed - 2 * entrySpeed * stopSpeed + stopSpeed * stopSpeed) / (2 * accel));
    // f is a discriminant. Expanding it gives f/4 = u²/2 + v²/2 + a·L, so sqrt(f)/2 is the peak
    // speed w at which accelerating from u and then braking to v spans exactly L. Tiny negative
    // values from rounding are clamped to zero so the square root does not yield NaN.
    if (f < 0.0 && f > -1.0e-20) {
        f = 0.0;
    }
    // t = (w - u)/a is the time needed to reach peak speed, and breakPoint = u·t + ½·a·t² = (w² -
    // u²)/(2a) is the distance covered by then. Example: u = 0, v = 0, a = 1 and L = 100 give f =
    // 400, w = 10, t = 10 and breakPoint = 50, the midpoint.
    double t = (-2 * entrySpeed + Math.sqrt(f)) / (2 * accel);
    double breakPoint = (entrySpeed * t) + (0.5 * accel * t * t);
    LinkedList<MotionSegment> motion;
    // A negative break point means the entry speed is too high for any acceleration phase, so the
    // whole path is flown with the acceleration negated. A break point past the end means v²
    // exceeds u² + 2aL, so even accelerating all the way cannot reach stopSpeed. Both cases go to
    // the helper that can add a bank manoeuvre.
    if ( breakPoint < 0.0) {
        motion = toAccelerationMotionSegments(x, y, heading, path, entrySpeed, stopSpeed, -accel, length, clock);
    } else if ( breakPoint > length) {
        motion = toAccelerationMotionSegments(x, y, heading, path, entrySpeed, stopSpeed, accel, length, clock);
    } else {
        motion = toStandardMotionSegments(path, entrySpeed, accel, breakPoint, clock);
    }

    if (motion == null) {
        return null;
    }

    if (decelerate) {
        MotionSegment motionSegment = motion.peekLast();
        if (motionSegment != null) {
            // Reads position, bearing and time at the end of the last segment, so the terminal
            // segment starts exactly where and when the plan ends.
            motionSegment.getEndNavigationalConfiguration(config);
            motion.addLast(new TerminalMotionSegment(config.getX(), config.getY(), stopSpeed, -accel, config.getBearing(), motionSegment.getEndTimeInMillans()));
        }
    }

    return motion;
}

/**
 * Flies the whole path with one acceleration sign. All segments but the last are converted in
 * order, each starting at the previous end speed and time. If the constant rate that exactly turns
 * entrySpeed into stopSpeed over the length is below 1.2 times the given rate, it replaces that
 * rate and nothing is added. Otherwise a full-circle bank is inserted before a final arc, or after
 * a final straight, to absorb the rest of the speed change. The last segment is read with peekLast
 * and stays in the list.
 */
private static LinkedList<MotionSegment> toAccelerationMotionSegments(double x,                                    double y,                            double heading, LinkedList<PathSegment> path,
                                                                      double entrySpeed, double stopSpeed,     double accel,               double length,     long clock) {
    if (accel == 0.0) {
        return null;
    }

    LinkedList<MotionSegment> motion = new LinkedList<>();

    NavigationalConfiguration config = new NavigationalConfiguration();

    boolean turnRequired = true;
    // 2·length/(u + v) is the travel time at constant acceleration, so optaccel = (v - u) divided
    // by that time. Example: u = 10, v = 0 and length 50 give a time of 10 and optaccel = -1. With
    // accel -2 the ratio is 0.5, so -1 is used and no bank follows; with accel -0.5 the ratio is 2
    // and a bank is added.
    double optaccel = (stopSpeed - entrySpeed) / (2 * length / (entrySpeed + stopSpeed));
    if ( optaccel / accel < 1.2) {
        accel = optaccel;
        turnRequired = false;
    }

    double speed = entrySpeed;
    long time = clock;

    /*** Add each path segment to plan ***/
    while (path.size() > 1) {
        PathSegment pathSegment = path.removeFirst();

        // The time to cover the segment from the current speed gives the end speed through v = u +
        // a·t. The time is truncated to a whole number before it advances the clock, while
        // endSpeed keeps the untruncated value.
        double durationInSecs = getDurationFromInitialVelocity(speed, accel, pathSegment.getPathLength());
        long durationInMillis = (long)durationInSecs;
        double endSpeed = speed + (accel * durationInSecs);

        MotionSegment motionSegment = null;
        if ( pathSegment instanceof LinearPathSegment) {
            LinearPathSegment segment = (LinearPathSegment)pathSegment;
            Point2D.Double start = segment.getStartPoint();
            Point2D.Double end   = segment.getEndPoint();
            // Linear segments take both end points and their length; arc segments take the
            // circle's bounding box origin, radius, start angle and extent.
            motionSegment = new LinearMotionSegment(start.x, start.y, speed, time, end.x, end.y, endSpeed, time + durationInMillis, accel, pathSegment.getPathLength());
        } else if ( pathSegment instanceof AnticlockwiseArcPathSegment) {
            AnticlockwiseArcPathSegment segment = (AnticlockwiseArcPathSegment)pathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, time, segment.getExtent(), accel);
        } else if ( pathSegment instanceof ClockwiseArcPathSegment) {
            ClockwiseArcPathSegment segment = (ClockwiseArcPathSegment)pathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, time, segment.getExtent(), accel);
        } else {
            // Only the three segment kinds handled above are accepted; any other subclass stops
            // planning with an exception.
            throw new IllegalArgumentException("Unrecognized path segment type " + pathSegment.getClass().getName());
        }
        motion.addLast(motionSegment);

        time += durationInMillis;
        speed = endSpeed;
    }

    PathSegment finalPathSegment;
    {
        /*** Get last segment ***/
        finalPathSegment = path.peekLast();

        // A final straight is flown before the bank. Setting finalPathSegment to null afterwards
        // marks that no arc is left to append at the end.
        if (finalPathSegment != null &&  finalPathSegment instanceof LinearPathSegment) {
            // final segment is linear
            double durationInSecs = getDurationFromInitialVelocity(speed, accel, finalPathSegment.getPathLength());
            long durationInMillis = (long)durationInSecs;
            double endSpeed = speed + (accel * durationInSecs);

            LinearPathSegment segment = (LinearPathSegment)finalPathSegment;
            Point2D.Double start = segment.getStartPoint();
            Point2D.Double end = segment.getEndPoint();
            MotionSegment motionSegment = new LinearMotionSegment(start.x, start.y, speed, time, end.x, end.y, endSpeed, time + durationInMillis, accel, finalPathSegment.getPathLength());
            motion.addLast(motionSegment);

            // adjust for next turn
            time += durationInMillis;
            speed = endSpeed;
            finalPathSegment = null;
        }
    }

    if (turnRequired) {
        /*** Add bank manoeuvre ***/
        double targetSpeed = (finalPathSegment != null) ? (stopSpeed - (accel * getDurationFromFinalVelocity(stopSpeed, accel, finalPathSegment.getPathLength()))) : stopSpeed;

        // time_secs = (target - speed)/accel is the time the speed change takes, and raddigits is
        // the distance covered meanwhile. The radius is MIN_TURN plus that distance over 2π, so
        // one lap is 2π·MIN_TURN longer than the distance. Example: speed 10, target 0 and accel
        // -1 give a time of 10, a distance of 50 and a circumference of 2π·MIN_TURN + 50.
        double root = targetSpeed - speed;
        double denom = accel;
        double time_secs = root / denom;
        double raddigits = (speed * time_secs) + (0.5 * accel * time_secs * time_secs);
        double radius = MIN_TURN + raddigits / (2 * Math.PI);
        // diam holds twice the circumference, so diam/(target + speed) is the lap length divided
        // by the average speed: the time to fly one lap at constant acceleration. accel_bank is
        // the rate that completes the whole speed change within that lap.
        double diam = 2 * (2 * Math.PI) * radius;
        double numer = (targetSpeed + speed);
        double time_millis = diam / numer;
        double accel_bank = (targetSpeed - speed) / time_millis;

        MotionSegment prevMotionSegment = motion.peekLast();
        double x_bank;
        double y_bank;
        double header;
        // If nothing has been emitted yet, the bank starts from the plan's own starting position
        // and heading.
        if (prevMotionSegment != null) {
            prevMotionSegment.getEndNavigationalConfiguration(config);
            x_bank = config.getX();
            y_bank = config.getY();
            header = config.getBearing();
        } else {
            x_bank = x;
            y_bank = y;
            header = heading;
        }

        // A final clockwise arc gets an anticlockwise bank, and a final anticlockwise arc gets a
        // clockwise one. With no arc left, the direction is chosen at random with even odds, so
        // two calls with equal input may give different plans.
        if ( (finalPathSegment != null && finalPathSegment instanceof ClockwiseArcPathSegment) || (finalPathSegment == null && Math.random() < 0.5)) {
            TurningCircleConfiguration centre = getLeftHandCircleCentre(x_bank, y_bank, header, radius);
            // The circle is tangent to the current heading and the sweep is a full 2π lap, so the
            // fleet leaves the circle at the point where it entered.
            motion.addLast(new AnticlockwiseArcMotionSegment(centre.boundingBox.x, centre.boundingBox.y, centre.radius, centre.theta, speed, time, 2 * Math.PI, accel_bank));
        } else {
            TurningCircleConfiguration centre = getRightHandCircleCentre(x_bank, y_bank, header, radius);
            motion.addLast(new ClockwiseArcMotionSegment(centre.boundingBox.x, centre.boundingBox.y, centre.radius, centre.theta, speed, time, 2 * Math.PI, accel_bank));
        }
        // Speed and clock move on to the end of the bank, so the final arc starts where the bank
        // finishes.
        speed = targetSpeed;

        // adjust for next turn
        time += (long)time_millis;
    }

    // The final arc is appended last. It starts at the speed reached after the bank, or after the
    // earlier segments when no bank was added.
    if (finalPathSegment != null && finalPathSegment instanceof ArcPathSegment) {
        // final segment is arc
        MotionSegment motionSegment;
        if ( finalPathSegment instanceof AnticlockwiseArcPathSegment) {
            AnticlockwiseArcPathSegment segment = (AnticlockwiseArcPathSegment)finalPathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, time, segment.getExtent(), accel);
        } else if ( finalPathSegment instanceof ClockwiseArcPathSegment) {
            ClockwiseArcPathSegment segment = (ClockwiseArcPathSegment)finalPathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, time, segment.getExtent(), accel);
        } else {
            throw new IllegalArgumentException("Unrecognized path segment type " + finalPathSegment.getClass().getName());
        }
        motion.addLast(motionSegment);
    }

    return motion;
}

/**
 * Returns the left-hand turning circle for a craft at (x, y): the offset (0, -radius) is rotated
 * by the heading and added to the position. theta is the craft's angle as seen from the centre,
 * heading + π/2 wrapped once. Example: at (0, 0) with heading 0 and radius 5, the centre is (0,
 * -5) and theta is π/2.
 */
private static final TurningCircleConfiguration getLeftHandCircleCentre(double x, double y, double heading, double radius) {
    Point2D.Double centre = new Point2D.Double(0.0, -radius);
    AffineTransform.getRotateInstance(heading).transform(centre, centre);
    centre.x += x;
    centre.y += y;

    double phi = heading + (Math.PI / 2);
    if ( phi >= 2 * Math.PI) phi -= 2 * Math.PI;

    return new TurningCircleConfiguration(centre, radius, phi);
}

/**
 * Mirror of the left-hand case, using offset (0, radius) and theta = heading - π/2 wrapped once.
 * At (0, 0) with heading 0 and radius 5, the centre is (0, 5) and theta is 3π/2.
 */
private static final TurningCircleConfiguration getRightHandCircleCentre(double x, double y, double heading, double radius) {
    Point2D.Double centre = new Point2D.Double(0.0, radius);
    AffineTransform.getRotateInstance(heading).transform(centre, centre);
    centre.x += x;
    centre.y += y;

    double phi = heading - (Math.PI / 2);
    if ( phi < 0) phi += 2 * Math.PI;

    return new TurningCircleConfiguration(centre, radius, phi);
}

/**
 * Sums the lengths of all segments. A null path and an empty path both give 0.
 */
public static double getPathLength(List<PathSegment> path) {
    if (path == null) {
        return 0.0;
    } else {
        double length = 0.0;
        for (PathSegment segment : path) {
            length += segment.getPathLength();
        }
        return length;
    }
}

/**
 * Solves s = u·t + ½·a·t² for t with the quadratic formula, t = (-u ± sqrt(u² + 2as))/a, after
 * clamping a slightly negative discriminant to zero. The smallest non-negative root is returned,
 * otherwise t2. Example: u = 0, a = 2 and s = 9 give roots 3 and -3, so 3 is returned. When a
 * negative rate stops the fleet before s is covered, the discriminant stays negative and NaN comes
 * back.
 */
private static double getDurationFromInitialVelocity(double u, double a, double s) {
    double root = (u * u) + (2 * a * s);
    if (root < 0.0 && root > -0.0001) {
        root = 0.0;
    }

    double sqroot = Math.sqrt(root);

    double t1 = (-u + sqroot) / a;
    double t2 = (-u - sqroot) / a;
    if (t1 >= 0.0 && t2 >= 0.0) {
        return Math.min(t1, t2);
    }
    if (t1 >= 0.0) {
           return t1;
    }
    return t2;
}

/*
 * assume that
 * (target speed) = (target stop speed) - (accel * time taken for length)
 */
private static double getDurationFromFinalVelocity(double v, double a, double s) {
    // Solves s = v·t - ½·a·t² for the duration that ends at speed v, t = (v ± sqrt(v² - 2as))/a,
    // and returns the smallest non-negative root. Example: v = 10, a = 2 and s = 16 give roots 8
    // and 2, so 2 is returned; starting at 10 - 2·2 = 6 then covers 6·2 + ½·2·4 = 16.
    double root = (v * v) - (2 * a * s);
    if (root < 0.0 && root > -0.0001) {
        root = 0.0;
    }

    double sqroot = Math.sqrt(root);

    double t1 = (v + sqroot) / a;
    double t2 = (v - sqroot) / a;
    if (t1 >= 0.0 && t2 >= 0.0) {
        return Math.min(t1, t2);
    } else if (t1 >= 0.0) {
        return t1;
    } else {
        return t2;
    }
}

/**
 * Accelerates from entrySpeed until breakPointInMeters of path length is covered, then brakes at
 * the same rate over the rest. Segments are removed from the given list, so it is empty on return.
 * The segment that straddles the break point is split into an accelerating part and a braking
 * part. Returns null for a null or empty path or zero acceleration. A break point of zero skips
 * the first loop, so the whole path is braked.
 */
public static LinkedList<MotionSegment> toStandardMotionSegments(LinkedList<PathSegment> path, double entrySpeed, double accel, double breakPointInMeters, long clock) {
    if (path == null || path.size() == 0 || accel == 0.0) {
        return null;
    }

    LinkedList<MotionSegment> motion = new LinkedList<>();

    double speed = entrySpeed;
    double pathLen = 0.0;

    // A segment ending exactly at the break point goes through the full-acceleration branch,
    // because a split needs nextPathLen to be strictly past it. The loop then ends because pathLen
    // has reached the break point.
    while (pathLen < breakPointInMeters && path.size() > 0) {
        /*** Continue accelerating ***/
        PathSegment pathSegment = path.removeFirst();

        double mLength = pathSegment.getPathLength();
        double nextPathLen = pathLen + mLength;
        if (nextPathLen > breakPointInMeters) {
            /*** Accelerate to breakPointInMeters ***/
            double breakLen = (breakPointInMeters - pathLen);
            double decelLen = mLength - breakLen;
            double breakRatio = breakLen / mLength;

            double accelDurationInSecs = getDurationFromInitialVelocity(speed, accel, breakLen);
            long accelDurationInMillis = (long)accelDurationInSecs;
            double breakSpeed = speed + (accel * accelDurationInSecs);

            // The braking part starts at the speed reached at the break point. The two durations
            // are truncated separately before they advance the clock.
            double decelDurationInSecs = getDurationFromInitialVelocity(breakSpeed, -accel, decelLen);
            long decelDurationInMillis = (long)decelDurationInSecs;
            double endSpeed = breakSpeed - (accel * decelDurationInSecs);

            if (pathSegment instanceof LinearPathSegment) {
                LinearPathSegment segment = ((LinearPathSegment)pathSegment);
                Point2D.Double start = segment.getStartPoint();
                Point2D.Double end  = segment.getEndPoint();
                Point2D.Double mid  = new Point2D.Double(start.x + (breakRatio * (end.x - start.x)), start.y + (breakRatio * (end.y - start.y)));

                motion.addLast(new LinearMotionSegment(start.x, start.y, speed,       clock,                                  mid.x, mid.y, breakSpeed, clock + accelDurationInMillis, accel, breakLen));
                motion.addLast(new LinearMotionSegment(mid.x,   mid.y,   breakSpeed,  clock + accelDurationInMillis, end.x, end.y, endSpeed,   clock + accelDurationInMillis + decelDurationInMillis, -accel, decelLen));
            } else if ( pathSegment instanceof AnticlockwiseArcPathSegment) {
                AnticlockwiseArcPathSegment segment = ((AnticlockwiseArcPathSegment)pathSegment);
                TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();

                // Arcs are split by applying the same length ratio to their extent. An
                // anticlockwise arc lowers theta as it runs, so the second part starts at theta
                // minus the first extent.
                double breakExtent = segment.getExtent() * breakRatio;
                double decelExtent = segment.getExtent() - breakExtent;

                double breakTheta = normalizeAngle(tcConfig.theta - breakExtent);

                motion.addLast(new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed,      clock,                                  breakExtent, accel));
                motion.addLast(new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, breakTheta,    breakSpeed, clock + accelDurationInMillis, decelExtent, -accel));
            } else if ( pathSegment instanceof ClockwiseArcPathSegment) {
                ClockwiseArcPathSegment segment = ((ClockwiseArcPathSegment)pathSegment);
                TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();

                double breakExtent = segment.getExtent() * breakRatio;
                double decelExtent = segment.getExtent() - breakExtent;

                // Clockwise arcs raise theta as they run, so the second part starts at theta plus
                // the first extent.
                double breakTheta = normalizeAngle(tcConfig.theta + breakExtent);

                motion.addLast(new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed,     clock,                                  breakExtent, accel));
                motion.addLast(new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, breakTheta,   breakSpeed, clock + accelDurationInMillis, decelExtent, -accel));
            } else {
                throw new IllegalArgumentException("Unrecognized path segment type " + pathSegment.getClass().getName());
            }

            // pathLen moves past the break point here, which ends the first loop.
            speed = endSpeed;
            pathLen += mLength;
            clock += accelDurationInMillis + decelDurationInMillis;

        } else {
            /*** Accelerate fully ***/

            double durationInSecs = getDurationFromInitialVelocity(speed, accel, mLength);
            long durationInMillis = (long)durationInSecs;
            double endSpeed = speed + (accel * durationInSecs);

            MotionSegment motionSegment;
            if ( pathSegment instanceof LinearPathSegment) {
                LinearPathSegment segment = ((LinearPathSegment)pathSegment);
                Point2D.Double start = segment.getStartPoint();
                Point2D.Double end  = segment.getEndPoint();
                motionSegment = new LinearMotionSegment(start.x, start.y, speed, clock, end.x, end.y, endSpeed, clock + durationInMillis, accel, mLength);
            } else if ( pathSegment instanceof AnticlockwiseArcPathSegment) {
                AnticlockwiseArcPathSegment segment = ((AnticlockwiseArcPathSegment)pathSegment);
                TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
                motionSegment = new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, clock, segment.getExtent(), accel);
            } else if ( pathSegment instanceof ClockwiseArcPathSegment) {
                ClockwiseArcPathSegment segment = ((ClockwiseArcPathSegment)pathSegment);
                TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
                motionSegment = new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, clock, segment.getExtent(), accel);
            } else {
                throw new IllegalArgumentException("Unrecognized path segment type " + pathSegment.getClass().getName());
            }
            motion.addLast(motionSegment);

            speed = endSpeed;
            pathLen += mLength;
            clock += durationInMillis;
        }
    }

    // Any remaining segments lie wholly after the break point and are flown at -accel.
    while (path.size() > 0) {
        /*** Continue decelerating ***/
        PathSegment pathSegment = path.removeFirst();

        double mLength = pathSegment.getPathLength();
        double durationInSecs = getDurationFromInitialVelocity(speed, -accel, mLength);
        long durationInMillis = (long)durationInSecs;
        double endSpeed = speed - (accel * durationInSecs);

        // Tiny negative end speeds from rounding are set to exactly zero.
        if (endSpeed < 0.0 && endSpeed > -1.0e-20) {
            endSpeed = 0.0;
        }

        MotionSegment motionSegment;
        if ( pathSegment instanceof LinearPathSegment) {
            LinearPathSegment segment = (LinearPathSegment)pathSegment;
            Point2D.Double start = segment.getStartPoint();
            Point2D.Double end   = segment.getEndPoint();
            motionSegment = new LinearMotionSegment(start.x, start.y, speed, clock, end.x, end.y, endSpeed, clock + durationInMillis, -accel, mLength);
        } else if ( pathSegment instanceof AnticlockwiseArcPathSegment) {
            AnticlockwiseArcPathSegment segment = (AnticlockwiseArcPathSegment)pathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new AnticlockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, clock, segment.getExtent(), -accel);
        } else if ( pathSegment instanceof ClockwiseArcPathSegment) {
            ClockwiseArcPathSegment segment = (ClockwiseArcPathSegment)pathSegment;
            TurningCircleConfiguration tcConfig = segment.getTurningCircleConfig();
            motionSegment = new ClockwiseArcMotionSegment(tcConfig.boundingBox.x, tcConfig.boundingBox.y, tcConfig.radius, tcConfig.theta, speed, clock, segment.getExtent(), -accel);
        } else {
            throw new IllegalArgumentException("Unrecognized path segment type " + pathSegment.getClass().getName());
        }
        motion.addLast(motionSegment);

        speed = endSpeed;
        pathLen += mLength;
        clock += durationInMillis;
    }

    return motion;
}

/**
 * Wraps by a single 2π step, so the result lands in [0, 2π) only for inputs in [-2π, 4π). For
 * example, -0.5 becomes 2π - 0.5.
 */
private static final double normalizeAngle(double angle) {
    if ( angle < 0.0) {
        return angle + 2 * Math.PI;
    } else if ( angle >= 2 * Math.PI) {
        return angle - 2 * Math.PI;
    } else {
        return angle;
    }
}

/**
 * Plans a course to a fixed point. A left-turn-then-straight candidate and a
 * right-turn-then-straight candidate are built with the speed-derived turning radius, and the
 * shorter is kept, with the left-turn path winning ties. If the point lies inside both turning
 * circles, path stays null and the plan is only a terminal segment at the current position.
 */
public static LinkedList<MotionSegment> getInterceptMotionSegments(double x, double y, double bearing, double speed, double accel,
                                                                   double interceptX, double interceptY, double stopSpeed, double safetyFactor, long clock) {
    if ( accel == 0.0) {
        return null;
    }

    LinkedList<PathSegment> path = null;
    double pathlen = 0;

    LinkedList<PathSegment> pathcandidate;
    pathcandidate = getLSPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), interceptX, interceptY);
    if (pathcandidate != null) {
        path = pathcandidate;
        pathlen = getPathLength(pathcandidate);
    }
    pathcandidate = getRSPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), interceptX, interceptY);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }

    return toInterceptMotionSegments(x, y, bearing, path, speed, stopSpeed, accel, clock);
}

/*
 * Accelerates up to the break point (clamped to the path), decelerates for the rest,
 * and ends with a terminal segment at the reached speed.
 */
private static LinkedList<MotionSegment> toInterceptMotionSegments(double x, double y, double heading, LinkedList<PathSegment> path,
                                                                   double entrySpeed, double stopSpeed, double accel, long clock) {
    // With no reachable path, the fleet brakes where it is, keeping its entry speed and heading
    // from the current time.
    if (path == null) {
        LinkedList<MotionSegment> motion = new LinkedList<>();
        motion.addLast(new TerminalMotionSegment(x, y, entrySpeed, -accel, heading, clock));
        return motion;
    }

    NavigationalConfiguration config = new NavigationalConfiguration();

    double length = getPathLength(path);
    // Uses the same break point formula as toMotionSegments, but out-of-range values are clamped
    // into [0, length] instead of switching to a single-sign profile. As a result this plan never
    // contains a bank manoeuvre.
    double f = 4 * entrySpeed * entrySpeed + 4 * accel
            * (length + (stopSpeed * stopSpeed - stopSpeed * entrySpeed) / accel - (entrySpeed * entrySpeed - 2 * entrySpeed * stopSpeed + stopSpeed * stopSpeed) / (2 * accel));
    if (f < 0.0 && f > -1.0e-20) {
        f = 0.0;
    }
    double t = (-2 * entrySpeed + Math.sqrt(f)) / (2 * accel);
    double breakPoint = (entrySpeed * t) + (0.5 * accel * t * t);
    if ( breakPoint < 0.0) {
        breakPoint = 0.0;
    } else if (breakPoint > length) {
        breakPoint = length;
    }

    LinkedList<MotionSegment> motion = toStandardMotionSegments(path, entrySpeed, accel, breakPoint, clock);
    if (motion != null) {
        MotionSegment motionSegment = motion.peekLast();
        if (motionSegment != null) {
            motionSegment.getEndNavigationalConfiguration(config);
            // The terminal segment carries the speed actually reached at the end of the path, not
            // stopSpeed.
            motion.addLast(new TerminalMotionSegment(config.getX(), config.getY(), config.getSpeed(), -accel, config.getBearing(), motionSegment.getEndTimeInMillans()));
        }
    }

    return motion;
}

/**
 * Builds a left turn, a straight and an anticlockwise arc ending on the orbit entry circle. That
 * circle is centred at the entry parameters' final-turn centre, has the body's orbital radius and
 * ends at the final-turn angle. Both circles turn the same way, so the straight is an outer common
 * tangent with ratio (r - R)/d. Concentric circles give an empty path when the radii match and
 * null otherwise.
 */
private static final LinkedList<PathSegment> getLSOrbitPathTo(double x, double y, double bearing, double radius, Orbitable body,
                                                              OrbitalEntryParameters ep, long clock) {

    LinkedList<PathSegment> path = new LinkedList<>();

    double R = body.getOrbitalConfiguration().getOrbitalRadius();

    double r = radius;

    TurningCircleConfiguration leftCircle = getLeftHandCircleCentre(x, y, bearing, radius);

    TurningCircleConfiguration orbitTurningCircle = getOrbitTurningCircle(ep.finalTurnCentre.x, ep.finalTurnCentre.y, ep.finalTurnTheta, R);

    double dx = orbitTurningCircle.circleCentre.x - leftCircle.circleCentre.x;
    double dy = orbitTurningCircle.circleCentre.y - leftCircle.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        if ( r != R) {
            // There is no Ls start turning circle that intercepts the end arc
            return null;
        } else {
            // no path necessary
            return path;
        }
    }

    double ratio = (r - R) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    // i = π/2 - asin(ratio) is the angle at each centre between the centre line and the radius to
    // the tangent point. For same-direction turns those two radii are parallel, so a single angle
    // phi serves both circles.
    double i = (Math.PI / 2) - Math.asin(ratio);

    // The quadrant fix turns atan(dy/dx) into the direction from the start centre to the other
    // centre in [0, 2π), like atan2. For example, dx = -1 and dy = 0 give 0 + π = π, and dx = 0
    // with dy < 0 gives 3π/2.
    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi = normalizeAngle(theta + i);
    // Anticlockwise arcs run toward lower theta, so the sweep from the craft's angle to the
    // tangent point is leftCircle.theta - phi, wrapped into [0, 2π).
    double extent = normalizeAngle(leftCircle.theta - phi);

    AnticlockwiseArcPathSegment initialArc = new AnticlockwiseArcPathSegment(leftCircle, extent);
    path.add(initialArc);

    double arcExtent = normalizeAngle(phi - orbitTurningCircle.theta);
    // The final arc is described by its start: theta raised by arcExtent lands back on phi, and
    // sweeping arcExtent anticlockwise from there ends at the entry angle.
    TurningCircleConfiguration orbitStartConfig = new TurningCircleConfiguration(orbitTurningCircle.circleCentre, orbitTurningCircle.radius, normalizeAngle(orbitTurningCircle.theta + arcExtent));
    AnticlockwiseArcPathSegment finalArc = new AnticlockwiseArcPathSegment(orbitStartConfig, arcExtent);

    // The straight joins the two tangent points and sits between the arcs, so the list stays in
    // flying order.
    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Builds a right turn, a straight and an anticlockwise orbit arc. Opposite turning senses need the
 * crossing tangent, so ratio is (r + R)/d, and concentric circles never have one. The tangent
 * point on the orbit circle, phi1, lies opposite phi: theta + π/2 + alpha equals theta - i + π.
 */
private static final LinkedList<PathSegment> getRSOrbitPathTo(double x, double y, double bearing, double radius, Orbitable body,
                                                              OrbitalEntryParameters ep, long clock) {

    LinkedList<PathSegment> path = new LinkedList<>();

    double R = body.getOrbitalConfiguration().getOrbitalRadius();

    double r = radius;

    TurningCircleConfiguration rightCircle = getRightHandCircleCentre(x, y, bearing, radius);

    TurningCircleConfiguration orbitTurningCircle = getOrbitTurningCircle(ep.finalTurnCentre.x, ep.finalTurnCentre.y, ep.finalTurnTheta, R);

    double dx = orbitTurningCircle.circleCentre.x - rightCircle.circleCentre.x;
    double dy = orbitTurningCircle.circleCentre.y - rightCircle.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        // There is no Rs start turning circle that intercepts the end arc
        return null;
    }

    // Crossing tangents need the centres at least r + R apart; circles closer than that give a
    // ratio above 1 and the path is null.
    double ratio = (r + R) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    double alpha = Math.asin(ratio);
    double i = (Math.PI / 2) - alpha;

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi  = normalizeAngle(theta - i);
    double phi1 = normalizeAngle(theta + ((Math.PI / 2) + alpha));
    double extent = normalizeAngle(phi - rightCircle.theta);

    ClockwiseArcPathSegment initialArc = new ClockwiseArcPathSegment(rightCircle, extent);
    path.add(initialArc);

    double arcExtent = normalizeAngle(phi1 - orbitTurningCircle.theta);
    TurningCircleConfiguration orbitStartConfig = new TurningCircleConfiguration(orbitTurningCircle.circleCentre, orbitTurningCircle.radius, normalizeAngle(orbitTurningCircle.theta + arcExtent));
    AnticlockwiseArcPathSegment finalArc = new AnticlockwiseArcPathSegment(orbitStartConfig, arcExtent);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Builds a left-straight-left path between two poses, each with its own left turning circle.
 * Coincident circles of equal radius reduce to one anticlockwise arc from the start angle to the
 * end angle, or to an empty path when the angles match exactly. Differing radii on the same centre
 * give null.
 */
private static final LinkedList<PathSegment> getLSLPathTo(double x0, double y0, double bearing, double radius0, double x1, double y1, double bearing1, double radius1) {

    LinkedList<PathSegment> path = new LinkedList<>();

    double r0 = radius0;

    double r1 = radius1;

    TurningCircleConfiguration c0 = getLeftHandCircleCentre(x0, y0, bearing, radius0);

    TurningCircleConfiguration c1 = getLeftHandCircleCentre(x1, y1, bearing1, radius1);

    double dx = c1.circleCentre.x - c0.circleCentre.x;
    double dy = c1.circleCentre.y - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        if ( r0 != r1) {
            // There is no Ls start turning circle that intercepts the end arc
            return null;
        }
        // both turning circles coincide
        double extent = normalizeAngle(c0.theta - c1.theta);
        if ( extent == 0.0) {
            // no path necessary
            return path;
        } else {
            AnticlockwiseArcPathSegment segment = new AnticlockwiseArcPathSegment(c0, extent);
            path.add(segment);
            return path;
        }
    }

    // A ratio outside [-1, 1] means one circle contains the other, so no outer tangent exists.
    double ratio = (r0 - r1) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    double i = (Math.PI / 2) - Math.asin(ratio);

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi = normalizeAngle(theta + i);
    double extent = normalizeAngle(c0.theta - phi);

    AnticlockwiseArcPathSegment initialArc = new AnticlockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    // As in the orbit case, the final arc starts at phi and sweeps anticlockwise to c1.theta.
    double arcExtent = normalizeAngle(phi - c1.theta);
    TurningCircleConfiguration finalConfiguration = new TurningCircleConfiguration(c1.circleCentre, c1.radius, normalizeAngle(c1.theta + arcExtent));
    AnticlockwiseArcPathSegment finalArc = new AnticlockwiseArcPathSegment(finalConfiguration, arcExtent);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Right-straight-right mirror of the left-straight-left case. Both arcs are clockwise, so extents
 * run from lower to higher theta and the tangent point is theta - i.
 */
private static final LinkedList<PathSegment> getRSRPathTo(double x0, double y0, double bearing, double radius0, double x1, double y1, double bearing1, double radius1) {

    LinkedList<PathSegment> path = new LinkedList<>();

    double r0 = radius0;

    double r1 = radius1;

    TurningCircleConfiguration c0 = getRightHandCircleCentre(x0, y0, bearing, radius0);

    TurningCircleConfiguration c1 = getRightHandCircleCentre(x1, y1, bearing1, radius1);

    double dx = c1.circleCentre.x - c0.circleCentre.x;
    double dy = c1.circleCentre.y - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        if ( r0 != r1) {
            // There is no RSR start turning circle that intercepts the end arc
            return null;
        }
        // both turning circles coincide
        double extent = normalizeAngle(c1.theta - c0.theta);
        if ( extent == 0.0) {
            // no path necessary
            return path;
        } else {
            ClockwiseArcPathSegment segment = new ClockwiseArcPathSegment(c0, extent);
            path.add(segment);
            return path;
        }
    }

    double ratio = (r0 - r1) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    double i = (Math.PI / 2) - Math.asin(ratio);

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi = normalizeAngle(theta - i);
    double extent = normalizeAngle(phi - c0.theta);

    ClockwiseArcPathSegment initialArc = new ClockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    // The final clockwise arc starts at c1.theta - arcExtent, which is phi, and sweeps up to
    // c1.theta.
    double arcExtent = normalizeAngle(c1.theta - phi);
    TurningCircleConfiguration finalConfiguration = new TurningCircleConfiguration(c1.circleCentre, c1.radius, normalizeAngle(c1.theta - arcExtent));
    ClockwiseArcPathSegment finalArc = new ClockwiseArcPathSegment(finalConfiguration, arcExtent);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Builds a left-straight-right path using the crossing tangent, so ratio is (r0 + r1)/d and a zero
 * centre distance has no solution. phi1 = phi + π is the tangent point on the end circle; the
 * final clockwise arc starts there and ends at c1.theta.
 */
private static final LinkedList<PathSegment> getLSRPathTo(double x0, double y0, double bearing, double radius0, double x1, double y1, double bearing1, double radius1) {

    LinkedList<PathSegment> path = new LinkedList<>();

    double r0 = radius0;

    double r1 = radius1;

    TurningCircleConfiguration c0 = getLeftHandCircleCentre(x0, y0, bearing, radius0);

    TurningCircleConfiguration c1 = getRightHandCircleCentre(x1, y1, bearing1, radius1);

    double dx = c1.circleCentre.x - c0.circleCentre.x;
    double dy = c1.circleCentre.y - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        // There is no LSR start turning circle that intercepts the end arc
        return null;
    }

    double ratio = (r0 + r1) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    double i = (Math.PI / 2) - Math.asin(ratio);

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi = normalizeAngle(theta + i);
    double phi1 = normalizeAngle(theta + Math.PI + i);
    double extent = normalizeAngle(c0.theta - phi);

    AnticlockwiseArcPathSegment initialArc = new AnticlockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    double arcExtent = normalizeAngle(c1.theta - phi1);
    TurningCircleConfiguration finalConfiguration = new TurningCircleConfiguration(c1.circleCentre, c1.radius, normalizeAngle(c1.theta - arcExtent));
    ClockwiseArcPathSegment finalArc = new ClockwiseArcPathSegment(finalConfiguration, arcExtent);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Builds a right-straight-left path using the crossing tangent, with the turn senses of the
 * left-straight-right case swapped. phi1 = theta + π/2 + alpha equals phi + π, and the final
 * anticlockwise arc starts at phi1 and ends at c1.theta.
 */
private static final LinkedList<PathSegment> getRSLPathTo(double x0, double y0, double bearing, double radius0, double x1, double y1, double bearing1, double radius1) {

    LinkedList<PathSegment> path = new LinkedList<PathSegment>();

    double r0 = radius0;

    double r1 = radius1;

    TurningCircleConfiguration c0 = getRightHandCircleCentre(x0, y0, bearing, radius0);

    TurningCircleConfiguration c1 = getLeftHandCircleCentre(x1, y1, bearing1, radius1);

    double dx = c1.circleCentre.x - c0.circleCentre.x;
    double dy = c1.circleCentre.y - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        // There is no RSL start turning circle that intercepts the end arc
        return null;
    }

    double ratio = (r0 + r1) / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // no common tangent between the two circles
        return null;
    }

    double alpha = Math.asin(ratio);
    double i = (Math.PI / 2) - alpha;

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    double phi = normalizeAngle(theta - i);
    double phi1 = normalizeAngle(theta + ((Math.PI / 2) + alpha));
    double extent = normalizeAngle(phi - c0.theta);

    ClockwiseArcPathSegment initialArc = new ClockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    double arcExtent = normalizeAngle(phi1 - c1.theta);
    TurningCircleConfiguration finalConfiguration = new TurningCircleConfiguration(c1.circleCentre, c1.radius, normalizeAngle(c1.theta + arcExtent));
    AnticlockwiseArcPathSegment finalArc = new AnticlockwiseArcPathSegment(finalConfiguration, arcExtent);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), finalArc.getStartPoint()));
    path.add(finalArc);

    return path;
}

/**
 * Packs an orbit entry point, given as centre, radius and angle, into a turning circle
 * configuration.
 */
private static final TurningCircleConfiguration getOrbitTurningCircle(double x1, double y1, double theta1, double r1) {

    return new TurningCircleConfiguration(new Point2D.Double(x1, y1), r1, theta1);
}

/**
 * Plans a course to a fixed point that ends with a terminal segment at stopSpeed. Only the
 * left-turn and right-turn straight-line shapes are tried, so the arrival heading is whatever the
 * straight leg gives. Returns null for zero acceleration, or when the target lies inside both
 * starting turning circles.
 */
public static LinkedList<MotionSegment> getMotionSegmentsTo(double x, double y, double fleetBearing, double speed, double accel, double targetX, double targetY,
                                                            double stopSpeed, long startTime) {
    if ( accel == 0.0) {
        return null;
    }

    /*** compute arcs and centers ***/
    LinkedList<PathSegment> path = getMinLengthPathTo(x, y, fleetBearing, getTurningCircleRadius(speed, accel), targetX, targetY);
    if (path == null) {
        return null;
    } else {
        return toMotionSegments(x, y, fleetBearing, path, speed, stopSpeed, accel, startTime, true);
    }
}

/**
 * Keeps the shorter of the left-turn and right-turn paths; on equal length the left-turn path wins
 * because the comparison is strict.
 */
private static LinkedList<PathSegment> getMinLengthPathTo(double x, double y, double bearing, double radius, double x1, double y1) {

    LinkedList<PathSegment> path = null;
    double pathlen = 0.0;

    LinkedList<PathSegment> pathcandidate;
    pathcandidate = getLSPathTo(x, y, bearing, radius, x1, y1);
    if (pathcandidate != null) {
        path = pathcandidate;
        pathlen = getPathLength(pathcandidate);
    }
    pathcandidate = getRSPathTo(x, y, bearing, radius, x1, y1);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }

    return path;
}

/**
 * Tries left-straight-left, right-straight-right, left-straight-right and right-straight-left in
 * that order and keeps the shortest. Ties keep the earlier shape, and null comes back only when
 * all four fail.
 */
private static LinkedList<PathSegment> getMinLengthPathTo(double x0, double y0, double bearing0, double radius0,
                                                          double x1, double y1, double bearing1, double radius1) {

    LinkedList<PathSegment> path = null;
    double pathlen = 0.0;

    LinkedList<PathSegment> pathcandidate;
    pathcandidate = getLSLPathTo(x0, y0, bearing0, radius0, x1, y1, bearing1, radius1);
    if (pathcandidate != null) {
        path = pathcandidate;
        pathlen = getPathLength(pathcandidate);
    }
    pathcandidate = getRSRPathTo(x0, y0, bearing0, radius0, x1, y1, bearing1, radius1);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }
    pathcandidate = getLSRPathTo(x0, y0, bearing0, radius0, x1, y1, bearing1, radius1);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }
    pathcandidate = getRSLPathTo(x0, y0, bearing0, radius0, x1, y1, bearing1, radius1);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }

    return path;
}

private static LinkedList<MotionSegment> getMotionSegmentsToBearing(double x0, double y0, double fleetBearing0, double speed, double accel, double x1, double y1, double fleetBearing1,
                        double stopSpeed, long clock) {

    /*** compute arcs and centers ***/
    LinkedList<PathSegment> path = getMinLengthPathTo(x0, y0, fleetBearing0, getTurningCircleRadius(speed, accel), x1, y1, fleetBearing1, getTurningCircleRadius(stopSpeed, accel));
    // The end turning circle is sized from stopSpeed, the speed the fleet should have on arrival.
    // If all four candidates fail, the path is null and toMotionSegments returns null.
    return toMotionSegments(x0, y0, fleetBearing0, path, speed, stopSpeed, accel, clock, true);
}

/*
 * Path that turns left on the starting turning circle until it faces the target,
 * then flies straight to it.
 */
private static final LinkedList<PathSegment> getLSPathTo(double x, double y, double heading, double radius, double x1, double y1) {

    LinkedList<PathSegment> path = new LinkedList<PathSegment>();

    double r0 = radius;

    TurningCircleConfiguration c0 = getLeftHandCircleCentre(x, y, heading, radius);

    // dx and dy point from the left circle centre to the target.
    double dx = x1 - c0.circleCentre.x;
    double dy = y1 - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        // cannot be here
        return null;
    }

    // Example: r0 = 3 and d = 5 give asin(0.6) ≈ 0.6435 and i ≈ 0.9273 (the arccosine of 0.6). The
    // straight leg is then sqrt(25 - 9) = 4 long.
    double ratio = r0 / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // target lies inside the turning circle
        return null;
    }

    double i = (Math.PI / 2) - Math.asin(ratio);

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    // phi is the tangent point's angle on the circle, where the line to the target leaves the
    // circle tangentially.
    double phi = normalizeAngle(theta + i);

    double extent = normalizeAngle(c0.theta - phi);

    AnticlockwiseArcPathSegment initialArc = new AnticlockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), new Point2D.Double(x1, y1)));

    return path;
}

/*
 * Path that turns right on the starting turning circle until it faces the target,
 * then flies straight to it.
 */
private static final LinkedList<PathSegment> getRSPathTo(double x, double y, double heading, double radius, double x1, double y1) {

    LinkedList<PathSegment> path = new LinkedList<PathSegment>();

    double r0 = radius;

    TurningCircleConfiguration c0 = getRightHandCircleCentre(x, y, heading, radius);

    double dx = x1 - c0.circleCentre.x;
    double dy = y1 - c0.circleCentre.y;
    double d = Math.sqrt(dx*dx + dy*dy);

    if (d == 0.0) {
        // cannot be here
        return null;
    }

    double ratio = r0 / d;
    if (ratio < -1.0 || ratio > 1.0) {
        // target lies inside the turning circle
        return null;
    }

    double i = (Math.PI / 2) - Math.asin(ratio);

    double theta;
    if ( dx == 0.0) {
        theta = (dy > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        theta = Math.atan(dy / dx);

        if ( dx < 0.0) {
            theta += Math.PI;
        } else if (theta < 0.0) {
            theta += 2 * Math.PI;
        }
    }

    // For a clockwise turn the tangent point is at theta - i, and the arc sweeps upward from the
    // craft's angle to it.
    double extent = normalizeAngle(normalizeAngle(theta - i) - c0.theta);

    ClockwiseArcPathSegment initialArc = new ClockwiseArcPathSegment(c0, extent);
    path.add(initialArc);

    path.add(new LinearPathSegment(initialArc.getEndPoint(), new Point2D.Double(x1, y1)));

    return path;
}

/**
 * The radius grows with the square of speed: 1000·v²/a, truncated by step, plus MIN_TURN. Example:
 * speed 2 and accel 4 give 1000·4/4 = 1000, so the radius is MIN_TURN + 1000. Every public entry
 * point rejects zero acceleration before reaching this division.
 */
private static double getTurningCircleRadius(double speed, double accel) {
    return MIN_TURN + step(1000 * speed * speed / accel);
}

private static double step(double v) {
    // Truncates toward zero to six decimal places, since 10e6/10 is 1e6: 2.3456789 becomes
    // (int)2345678.9 = 2345678, then 2.345678. Inputs above about 2147.48 saturate at
    // Integer.MAX_VALUE, so the result never exceeds 2147.483647.
    return (int)((v * 10e6) / 10.0) / 1e6;
}

/**
 * Returns the bearing of the vector (x, y), normalized to [0, 2π).
 */
public static final double getBearing(double x, double y) {
    // Both (0, 0) and points straight down the negative y axis return 3π/2. Example: (-1, -1)
    // gives atan(1) = π/4, plus π, which is 5π/4.
    if (x == 0.0) {
        return (y > 0.0) ? Math.PI / 2 : (2 * Math.PI - Math.PI / 2);
    } else {
        double theta = Math.atan(y / x);
        if ( x < 0.0) {
            theta += Math.PI;
        }
        return normalizeAngle(theta);
    }
}

/**
 * Plans a path into the mining orbit, arriving tangentially at orbital speed.
 */
public static LinkedList<MotionSegment> getMiningMotionPlan(double x, double y, double bearing, double speed, double accel,
                                                            OrbitalConfiguration mining, long clock) {

    if ( accel == 0.0) {
        return null;
    }

    // The target is the point on the mining orbit at the fleet's own bearing from the coordinate
    // origin, so the orbit is treated as centred on the origin.
    double minebearing = getBearing(x, y);

    double dx = mining.getOrbitalRadius() * Math.cos(minebearing);
    double dy = mining.getOrbitalRadius() * Math.sin(minebearing);

    double stopSpeed = mining.getOrbitalSpeed();

    // The arrival heading is the radial bearing plus π/2, tangent to the orbit circle, and the
    // arrival speed is the orbital speed.
    return getMotionSegmentsToBearing(x, y, bearing, speed, accel, dx, dy,
                                      normalizeAngle(getBearing(dx, dy) + Math.PI / 2),
                                      stopSpeed, clock);

}

public static LinkedList<MotionSegment> getJumpMotionPlan(double x, double y, double bearing, double speed, double accel,
                                                          InterSystemLink jump, long clock) {

    if ( accel == 0.0) {
        return null;
    }

    // The arrival time must be searched for, because the jump point's position depends on it. With
    // clock 0 the first bound is 0; doubling keeps it at 0, so it moves straight to
    // Long.MAX_VALUE.
    long min = clock;
    long max = clock * 2L;

    LinkedList<MotionSegment> motion = null;
    // double the upper bound until the fleet arrives before it
    while (true) {
        motion = getJumpMotionSegments(x, y, bearing, speed, accel, jump, max, clock);
        // Doubling stops at the first bound that the plan arrives before. If the shift overflows
        // to zero or below, the bound becomes Long.MAX_VALUE.
        if (getETA(motion, clock) < max) {
            break;
        }
        max <<= 1;
        if (max <= 0) {
            max = Long.MAX_VALUE;
            break;
        }
    }

    // bisect for the arrival time
    while (max - min > 256) {
        long mid = (min + max) / 2;
        motion = getJumpMotionSegments(x, y, bearing, speed, accel, jump, mid, clock);
        long eta = getETA(motion, clock);

        if (eta < mid) {
            max = mid;
        } else if (eta == mid) {
            break;
        } else {
            min = mid;
        }
    }

    return motion;
}

/**
 * Aims at the point where the jump link's positional transform for time max places the origin, and
 * keeps the shorter of the left-turn and right-turn paths. If that point lies inside both turning
 * circles, it falls back to a straight stop along the current bearing. The arrival speed is zero.
 */
private static LinkedList<MotionSegment> getJumpMotionSegments(double x, double y, double bearing, double speed, double accel,
                                                               InterSystemLink jump, long max, long clock) {

    LinkedList<PathSegment> path = null;
    double pathlen = 0;

    AffineTransform jumpTransform = jump.getPositionalTransform(max);

    Point2D.Double endCoord = new Point2D.Double(0.0, 0.0);
    jumpTransform.transform(endCoord, endCoord);

    LinkedList<PathSegment> pathcandidate;
    pathcandidate = getLSPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), endCoord.x, endCoord.y);
    if (pathcandidate != null) {
        path = pathcandidate;
        pathlen = getPathLength(pathcandidate);
    }
    pathcandidate = getRSPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), endCoord.x, endCoord.y);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }

    if (path == null) {
        return getLinearDecelerationSegment(x, y, bearing, speed, accel, clock);
    } else {
        return toMotionSegments(x, y, bearing, path, speed, 0.0, accel, clock, true);
    }
}

/**
 * Plans a path into orbit around the given body.
 */
public static LinkedList<MotionSegment> getOrbitMotionPlan(double x, double y, double bearing, double speed, double accel,
                                                           Orbitable body, long clock) {

    if ( accel == 0.0) {
        return null;
    }

    // Same two-phase search as the jump plan, with the orbit entry point depending on the trial
    // arrival time.
    long min = clock;
    long max = clock * 2L;

    LinkedList<MotionSegment> motion = null;
    // double the upper bound until the fleet arrives before it
    while (true) {
        motion = getOrbitalMotionSegments(x, y, bearing, speed, accel, body, max, clock);
        if (getETA(motion, clock) < max) {
            break;
        }
        max <<= 1;
        if (max <= 0) {
            max = Long.MAX_VALUE;
            break;
        }
    }

    // bisect for the arrival time
    while (max - min > 256) {
        long mid = (min + max) / 2;
        motion = getOrbitalMotionSegments(x, y, bearing, speed, accel, body, mid, clock);
        long eta = getETA(motion, clock);

        if (eta < mid) {
            max = mid;
        } else if (eta == mid) {
            break;
        } else {
            min = mid;
        }
    }

    return motion;
}

/**
 * Returns the end time of the last non-terminal segment in the plan. A null plan, or one holding
 * only terminal segments, gives clock.
 */
public static final long getETA(LinkedList<MotionSegment> motion, long clock) {
    long eta = clock;
    if (motion != null) {
        for (MotionSegment motionSegment : motion) {
            if (!(motionSegment instanceof TerminalMotionSegment)) {
                eta = motionSegment.getEndTimeInMillans();
            }
        }
    }

    return eta;
}

private static LinkedList<MotionSegment> getOrbitalMotionSegments(double x, double y, double bearing, double speed, double accel,
                                                                  Orbitable body, long max, long clock) {

    LinkedList<PathSegment> path = null;
    double pathlen = 0;
    // The body's entry parameters are computed for arrival at time max, so each trial time in the
    // search gets its own entry circle and entry speed.
    OrbitalEntryParameters ep = body.getOrbitalEntryParameters(x, y, max);

    LinkedList<PathSegment> pathcandidate;
    pathcandidate = getLSOrbitPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), body, ep, max);
    if (pathcandidate != null) {
        path = pathcandidate;
        pathlen = getPathLength(pathcandidate);
    }
    pathcandidate = getRSOrbitPathTo(x, y, bearing, getTurningCircleRadius(speed, accel), body, ep, max);
    if (pathcandidate != null) {
        double candidatelen = getPathLength(pathcandidate);
        if (path == null || candidatelen < pathlen) {
            path = pathcandidate;
            pathlen = candidatelen;
        }
    }

    // If neither orbit path exists with the speed-derived radius, the left-turn shape is retried
    // with the start circle radius set to the body's orbital radius.
    if (path == null) {
        path = getLSOrbitPathTo(x, y, bearing, body.getOrbitalConfiguration().getOrbitalRadius(), body, ep, max);
    }

    // The arrival speed is the entry parameters' speed. If the retry also fails, path is null and
    // the result is null, which getETA treats as arriving at clock.
    return toMotionSegments(x, y, bearing, path, speed, ep.speed, accel, clock, true);
}
}
