/*
 * Moves a fleet into orbit around a star in two stages. start plans a mining motion path from the
 * fleet's current position, heading, speed and acceleration to the star's orbital configuration,
 * then schedules run at the path's ETA. run fixes the orbit using that arrival time and ends the
 * task. recover rebuilds the schedule after a restore without replanning the path, and dispose
 * turns any pending run into a no-op.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.util.LinkedList;

public class StarOrbitTask extends AbstractFleetTask implements Runnable {

    private final OrbitableStar star;
    private long arrivalTime;
    /**
     * Read from the star at construction and not re-read later; recover may replace it with a
     * saved configuration.
     */
    private OrbitalConfiguration orbitalConfig;
    /**
     * Cleared by dispose and checked first in run, so a run that is already scheduled does nothing
     * once the task is disposed.
     */
    protected boolean isActive = true;
    
    public StarOrbitTask(Fleet fleet, DiasporaContext context,
            FleetTaskCallback callback,
            OrbitableStar star, FleetTask chainedTask) {
        super(fleet, context, callback, chainedTask);

        this.star = star;
        
        this.orbitalConfig = star.getOrbitalConfiguration();
    }
    
    public OrbitableStar getStar() {
        return star;
    }
    
    public void start() {
        // Reference comparison: if the fleet already orbits this very star, the task ends at once
        // without moving.
        if (fleet.getOrbiting() == star) {
            /* already orbiting the star */
            endTask();
            return;
        }
        
        long now = context.getClock().getTimeInMillans();
        
        LinkedList segments =
            MotionPlan.getMiningMotionPlan(
                    fleet.getX(), fleet.getY(),
                    fleet.getAngle(),
                    fleet.getSpeed(), fleet.getAcceleration(),
                    orbitalConfig,
                    now);
        
        // A null plan means the orbit cannot be reached, so the task fails instead of scheduling
        // anything.
        if (segments == null) {
            /* can't reach */
            fail();
            return;
        } else {
            arrivalTime = MotionPlan.getETA(segments, now);
            
            fleet.setMotionSegments(segments, now);

            // The ETA is both the stored arrival time and the time at which the task manager calls
            // run.
            context.getTaskManager().scheduleAbsolute(this, arrivalTime);
        }
    }
    
    public void recover(final OrbitalConfiguration expectedConfig,
            final long arrivalTime) {
        
        if (fleet.getOrbiting() == star) {
            /* already orbiting the star */
            return;
        }
        
        // A null saved configuration keeps the one read from the star at construction.
        if (expectedConfig != null)
            this.orbitalConfig = expectedConfig;
        
        this.arrivalTime = arrivalTime;
        
        context.getTaskManager().scheduleAbsolute(this, arrivalTime);
    }
    
    public void run() {
        if (!isActive)
            return;
        
        if (fleet.isDestroyed())
            return;
        
        // Without a configuration, run returns without ending or failing the task.
        if (orbitalConfig == null) {
            return;
        }
        
        // The bearing is taken from the fleet's position at the moment run fires and becomes the
        // starting direction of the orbit.
        double direction = MotionPlan.getBearing(fleet.getX(), fleet.getY());
        
        fleet.setOrbitingConfiguration(
            new AbsoluteOrbitingConfiguration(
                    star,
                    arrivalTime,
                    orbitalConfig.getOrbitalPeriod(),
                    direction,
                    orbitalConfig.getOrbitalRadius(),
                    orbitalConfig.getOrbitalSpeed()));
        
        endTask();
    }

    public void dispose() {
        isActive = false;
    }

    public String getDescription() {
        return "orbit " + star.getName();
    }

    /**
     * Arrival is driven by the scheduled run, so the end of the motion path is ignored here.
     */
    public void lastMotionSegmentsComplete(final long pathRealTime,
            final long actualTime) {
        /* do nothing */
    }

    public RecoverableTask getRecoverableTask() {
        return new RecoverableStarOrbitTask(
                getBehaviourUID(),
                star.getUID(),
                orbitalConfig,
                arrivalTime,
                chainedTask == null ? null : chainedTask.getRecoverableTask());
    }

    public String getStarUID() {
        return star.getUID();
    }

    public OrbitalConfiguration getOrbitalConfiguration() {
        return orbitalConfig;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    @Override
    public SolarModel getDestination() {
        return star.getSolarModel();
    }
}
