package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.interdiction.InterdictionUtil;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Sends a fleet to another solar system via an arterial link, following an optional onward route.
 */

public class ArterialJumpTask extends SystemJumpTask implements Runnable {
	
	private static final Logger logger = Logger.getLogger(ArterialJumpTask.class.getName());

	// -------
	// Fields
	// -------
	
	private InterSystemLink link;
	private long arrivalTime;
	private final LinkedList<SolarModel> onwardRoute;
	
	// ------------
	// Construction
	// ------------
	
	/**
	 * Instantiates a new jump task.
	 * @param onwardRoute The onward route. May be null.
	 */
	public ArterialJumpTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, InterSystemLink link, LinkedList<SolarModel> onwardRoute, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.link = link;
		// A null route becomes an empty list, so later code never checks for null.
		if (onwardRoute != null) {
			this.onwardRoute = onwardRoute;
		}
		else {
			this.onwardRoute = new LinkedList<SolarModel>();
		}
	}
	
	// ----------------
	// Public interface
	// ----------------

	public InterSystemLink getLink() {
		return link;
	}
	
	public LinkedList<SolarModel> getOnwardRoute() {
		return onwardRoute;
	}
	
	// ----
	// Task
	// ----
		
	public void start() {		
		
		// Fleet may have been destroyed.
		if (fleet.isDestroyed() || fleet.getNumberOfMembers() == 0) {
			return;
		}
		
		long timeInMillans = context.getClock().getTimeInMillans();
		AffineTransform positionalTransform = link.getPositionalTransform(timeInMillans);
		Point2D.Double linkPosition = new Point2D.Double(0, 0);
		positionalTransform.transform(linkPosition, linkPosition);
		
		double dY = fleet.getY() - linkPosition.y;
		double dX = fleet.getX() - linkPosition.x;
		
		// If fleet is already aligned with the link then jump now
		if (Math.sqrt(dX * dX + dY * dY) < (Fleet.RANGE / 100)) {
			this.arrivalTime = timeInMillans;
			context.getTaskManager().scheduleAbsolute(this, arrivalTime);
		}
		
		// Fleet needs a motion-plan
		else {
			LinkedList plan = MotionPlan.getJumpMotionPlan(
					// Initial state
					fleet.getX(), fleet.getY(), fleet.getAngle(), 
					fleet.getSpeed(), fleet.getAcceleration(),
					// Final configuration
					link, timeInMillans);
			
			// A null plan means the link cannot be reached, so the task fails.
			if (plan != null) {
				this.arrivalTime = MotionPlan.getETA(plan, timeInMillans);
				// Set the motion-plan
				fleet.setMotionSegments(plan, timeInMillans);
				context.getTaskManager().scheduleAbsolute(this, arrivalTime);
			}
			else {
				logger.info(fleet + " [" + fleet.getNumberOfMembers() + " members] (" + fleet.getFaction() + "): no motion {arterial}");
				fail();
			}
		}		
	}

	/**
	 * Sets the ETA and, if positive, schedules the task to be executed.
	 * 
	 * @param arrivalTime The arrivalTime to set.
	 */
	public void recoverArrivalTime(long arrivalTime) {
		// A zero or negative time is stored but not scheduled, so nothing runs until start is
		// called.
		this.arrivalTime = arrivalTime;
		if (arrivalTime > 0) {
			context.getTaskManager().scheduleAbsolute(this, arrivalTime);
		}
	}

	public void run() {
		// dispose clears isActive, so a run already scheduled does nothing after the task ends.
		if (isActive) {
			//----------------
			// Can't jump if
			//----------------
			
			// fleet has been destroyed in transit
			if (fleet.isDestroyed()) {
				return;
			}
			
			// fleet is not jump capable
			if (!fleet.isJumpCapable()) {
				fleet.raiseJumpIncapableAlert();
				fail();
				return;
			}
			
			//---------------------------
			// Has fleet arrived in time?
			//---------------------------
			

			// Calculate the link's position at the arrival time
			AffineTransform positionalTransform = link.getPositionalTransform(arrivalTime);
			Point2D.Double linkPosition = new Point2D.Double(0, 0);
			positionalTransform.transform(linkPosition, linkPosition);

			// Get where the fleet will be at the arrivalTime.
			NavigationalConfiguration fleetConfig = new NavigationalConfiguration();
			fleet.getPerfectPredictedNavigationalConfig(arrivalTime, fleetConfig);
			
			double dY = fleetConfig.getY() - linkPosition.y;
			double dX = fleetConfig.getX() - linkPosition.x;
			double distance = Math.sqrt(dX * dX + dY * dY);
			// Out-of-range only retries while the fleet was drawn in the last 500 ms; otherwise
			// the jump goes ahead at any distance.
			if (distance > Fleet.RANGE && System.currentTimeMillis() - fleet.getLastDrawnMillis() < 500) {
				logger.info(fleet.getName() + "." + hashCode() + ": jump failed (not in range" 
						+ " dist= " + distance + ", range=" + Fleet.RANGE + ")");
				retry();
				return;
			}
			
			//-----------------
			// Do the jump
			//-----------------

			// Work out where the fleet will arrive
			AffineTransform arrivalTransform = link.getForeignLink().getPositionalTransform(arrivalTime);
			Point2D.Double arrivalPosition = new Point2D.Double(0, 0);
			arrivalTransform.transform(arrivalPosition, arrivalPosition);
				
			// Move the fleet to the foreign system
			link.getForeignSystem().addSolarObject(fleet);
			fleet.setLocation(arrivalPosition.x, arrivalPosition.y);

			// Interdiction attempt
			InterdictionUtil.checkArterialInterdiction(fleet, arrivalTime, context);
			
			// Did we survive?
			if (fleet.isDestroyed()) {
				return;
			}		
			
			// Look for onward route
			if (onwardRoute.size() > 0) {
				SolarModel nextDestination = onwardRoute.removeFirst();
				InterSystemLink link = this.link.getForeignSystem().getArterialLink(nextDestination);
				if (link != null) {
					this.link = link;
					start();
				}
				else {
					endTask();
				}
			}
			else {
				endTask();
			}
		}
	}

	@Override
	protected void endTask() {
		if (chainedTask != null) {
			fleet.setTask(chainedTask, true);
		}
		else {
			// The fallback orbit task is only used while this is still the fleet's current task,
			// so a replacement is not overwritten.
			if (fleet.getTask() == this) {
				FleetTask orbitTask = getOrbitTask(fleet.getSolarModel());
				if (orbitTask != null) {
					fleet.setTask(orbitTask, true);
				}
				else {
					complete();
				}
			}
			else {
				complete();
			}
		}		
	}

	protected void retry() {
		start();
	}

	public void dispose() {
		isActive = false;
	}

	public String getDescription() {
		// The description names the final system of the route, not the next hop.
		if (onwardRoute != null && onwardRoute.size() > 0) {
			return "arterial jump to " + onwardRoute.peekLast().getName();
		}
		return "arterial jump to " + link.getForeignSystem().getName();
	}

	public void lastMotionSegmentsComplete(long startTime, long endTime) {
	}
	
	// ---------------
	// Recovery method
	// ---------------
	
	public RecoverableTask getRecoverableTask() {
		List<String> UIDs = new LinkedList<String>();
		for (SolarModel link : onwardRoute) {
			UIDs.add(link.getUID());
		}
		// The route is saved as UIDs, since the recovered task holds UIDs rather than live
		// objects.
		return new RecoverableArterialJumpTask(getBehaviourUID(), link.getUID(), UIDs, arrivalTime, chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public String getLinkUID() {
		return link.getUID();
	}
		
	public long getArrivalTime() {
		return arrivalTime;
	}

	public void inhabitantTick() {
	}

	public SolarModel getDestination() {
		if (link != null) {
			return link.getForeignSystem();
		}
		else if (onwardRoute.size() > 0) {
			return onwardRoute.getFirst();
		}
		else {
			return null;
		}
	}

	public SolarModel getTarget() {
		if (onwardRoute.size() > 0) {
			return onwardRoute.peekLast();
		}
		else if (link != null) {
			return link.getForeignSystem();
		}
		else {
			return null;
		}
	}
}
