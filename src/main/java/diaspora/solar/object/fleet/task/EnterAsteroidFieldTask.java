/*
 * Moves a fleet to an asteroid field and, on arrival, makes it orbit there. start plans a mining
 * motion path from the fleet's current motion to the field's orbit, hands the segments to the
 * fleet and schedules this task's run at the planned arrival time. run then sets the fleet
 * orbiting the field and ends the task. recover puts the same schedule back from saved values
 * without planning motion again, and dispose makes a pending run do nothing.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;
import java.util.LinkedList;

/**
 * Moves a fleet into an asteroid field's orbit around the star and, when the scheduled arrival
 * time comes, sets it orbiting in the field.
 */
public class EnterAsteroidFieldTask extends AbstractFleetTask implements Runnable {

    private final OrbitalResourceField field;
    /**
     * Set from the plan's ETA in start or from the saved value in recover; run uses it as the time
     * the orbit begins.
     */
    private long arrivalTime;
    /**
     * Taken from the field when the task is made; recover may replace it with the saved
     * configuration, so the orbit matches the one that was planned before saving.
     */
    private OrbitalConfiguration orbitalConfig;
    /**
     * Cleared by dispose, so a run already scheduled with the task manager returns without
     * touching the fleet.
     */
    protected boolean isActive = true;
    
    public EnterAsteroidFieldTask(Fleet fleet, DiasporaContext context,
            FleetTaskCallback callback,
            OrbitalResourceField field, FleetTask chainedTask) {
        super(fleet, context, callback, chainedTask);

        this.field = field;
        this.orbitalConfig = field.getOrbitalConfiguration();
    }
    
    public void start() {
        if (fleet.getOrbitingResourceField() == field) {
            /* already in the field */
            endTask();
            return;
        }
        
        long now = context.getClock().getTimeInMillans();
        
        // A null plan means the field's orbit cannot be reached from the fleet's present position,
        // heading, speed and acceleration.
        LinkedList segments =
            MotionPlan.getMiningMotionPlan(
                    fleet.getX(), fleet.getY(),
                    fleet.getAngle(),
                    fleet.getSpeed(), fleet.getAcceleration(),
                    orbitalConfig,
                    now);
        
        if (segments == null) {
            /* can't reach */
            fail();
            return;
        } else {
            arrivalTime = MotionPlan.getETA(segments, now);
            
            fleet.setMotionSegments(segments, now);

            context.getTaskManager().scheduleAbsolute(this, arrivalTime);
        }
    }
    
    /**
     * Only the scheduled run is restored; the fleet's motion segments are not set here. A null
     * expectedConfig keeps the field's own configuration, and nothing is scheduled when the fleet
     * already orbits the field.
     */
    public void recover(final OrbitalConfiguration expectedConfig,
            final long arrivalTime) {
        
        if (fleet.getOrbitingResourceField() == field) {
            return;
        }
        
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
        
        if (orbitalConfig == null) {
            return;
        }
        
        // The field lies round the star at the origin; the orbit starts at the fleet's bearing.
        double direction = MotionPlan.getBearing(fleet.getX(), fleet.getY());
        
        // The orbit is timed from the scheduled arrival rather than from when run happens, and
        // takes its period, radius and speed from the stored configuration.
        fleet.setOrbitingConfiguration(
            new AbsoluteOrbitingConfiguration(
                    field,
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
        return "enter " + field.getName();
    }

    public void lastMotionSegmentsComplete(final long pathRealTime,
            final long actualTime) {
        /* do nothing */
    }

    public RecoverableTask getRecoverableTask() {
        // The arrival time and configuration are saved so that recover can reschedule the run
        // without planning a new path.
        return new RecoverableEnterAsteroidFieldTask(
                getBehaviourUID(),
                field.getUID(),
                orbitalConfig,
                arrivalTime,
                chainedTask == null ? null : chainedTask.getRecoverableTask());
    }

    public String getFieldUID() {
        return field.getUID();
    }

    public OrbitalConfiguration getOrbitalConfiguration() {
        return orbitalConfig;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    @Override
    public SolarModel getDestination() {
        return field.getSolarModel();
    }
}
