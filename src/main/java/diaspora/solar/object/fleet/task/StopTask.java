/*
 * Brings a fleet to a halt. start gives the fleet a linear deceleration path built from its
 * current position, heading, speed and acceleration. The task ends only when the fleet reports
 * that its last motion segments have finished. The destination is simply the fleet's current solar
 * model.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.util.LinkedList;

public class StopTask extends AbstractFleetTask {

    /**
     * Guards endTask so that a repeated completion callback ends the task only once.
     */
    private boolean complete = false;
    
    public StopTask(final Fleet fleet,
            final DiasporaContext context, final FleetTaskCallback callback) {
        super(fleet, context, callback, null);
    }

    public void start() {
    	final long now = context.getClock().getTimeInMillans();
    	final LinkedList stopMotionSegments =
    		MotionPlan.getLinearDecelerationSegment(
    				fleet.getX(), fleet.getY(),
    				fleet.getAngle(),
    				fleet.getSpeed(), fleet.getAcceleration(),
    				now);
    	
        fleet.setMotionSegments(stopMotionSegments, now);
    	
        /* callback will be received to complete */
    }

    public void dispose() {
        /* nothing to do? */
    }

    public String getDescription() {
        return "stop";
    }

    public void lastMotionSegmentsComplete(final long pathRealTime,
    		final long actualTime) {
        // The first callback ends the task; any later one is ignored.
        if (!complete) {
        	complete = true;
        	endTask();
        }
    }

    public RecoverableTask getRecoverableTask() {
        return new RecoverableStopTask(getBehaviourUID(),
                chainedTask == null ? null : chainedTask.getRecoverableTask());
    }

    @Override
    public void inhabitantTick() {
        /* do nothing */
    }
    
    @Override
    public SolarModel getDestination() {
        return fleet.getSolarModel();
    }
}
