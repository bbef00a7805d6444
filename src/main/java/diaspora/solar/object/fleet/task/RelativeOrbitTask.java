/*
 * Moves a fleet to an orbitable body and puts it into orbit there. start plans a motion path and
 * schedules an OrbitEntryRunnable at the path's ETA. checkEnterOrbit then compares the fleet's
 * position with the body's position at that time, and either sets a relative orbit and ends or
 * replans through start. A fleet already orbiting the body, or linked to it, finishes at once.
 * After loading, recoverArrivalTime takes the place of start and only reschedules the entry check.
 */
package diaspora.solar.object.fleet.task;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.OrbitingConfiguration;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.motion.MotionPlan;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * Forces navigation to the specified orbitable, rather than a position in space.
 */
public class RelativeOrbitTask extends AbstractFleetTask {
	
	private static final Logger logger = Logger.getLogger(RelativeOrbitTask.class.getName());

	private final Orbitable orbitable;
	private OrbitEntryRunnable currentRunnable = null;
	/**
	 * Absolute clock time of the scheduled entry check; it also becomes the orbit's mark time and
	 * is what getRecoverableTask saves.
	 */
	private long arrivalTime;
	
	public RelativeOrbitTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, Orbitable target, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.orbitable = target;
	}
	
	public Orbitable getOrbitable() {
		return orbitable;
	}
	
	@Override
	public void start() {
		if (currentRunnable != null) {
			currentRunnable.dispose();
		}
		long tsTime = context.getClock().getTimeInMillans();
		if (fleet.getOrbiting() == orbitable) {
			endTask();
			return;
		}
		// a fleet linked to the target planet goes straight into its orbit
		Planet linkedPlanet = fleet.getLinkedPlanet();
		if (linkedPlanet != null && linkedPlanet == orbitable) {
			OrbitalConfiguration oc = linkedPlanet.getOrbitalConfiguration();
			long period = oc.getOrbitalPeriod();
			double radius = oc.getOrbitalRadius();
			// The link is removed on both the fleet and the planet before orbiting, and the orbit
			// reuses the planet's own period and radius with mark time 0 and bearing 0.
			fleet.setLinkedPlanet(null);
			linkedPlanet.removeLinkedFleet(fleet);
			fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(linkedPlanet, 0L, period, radius, 0.0));
			endTask();
			return;
		}
		LinkedList moves = MotionPlan.getOrbitMotionPlan(fleet.getX(), fleet.getY(), fleet.getAngle(), fleet.getSpeed(), fleet.getAcceleration(), orbitable, tsTime);
		if (moves == null) {
			fail();
			return;
		}
		arrivalTime = MotionPlan.getETA(moves, tsTime);
		fleet.setMotionSegments(moves, tsTime);
		
		currentRunnable = new OrbitEntryRunnable();
		context.getTaskManager().scheduleAbsolute(currentRunnable, arrivalTime);
	}
	
	/**
	 * Unlike start, this plans no path; it only schedules the entry check at the saved time, and
	 * does nothing if the fleet already orbits the body.
	 */
	public void recoverArrivalTime(long arrivalTime) {
		if (fleet.getOrbiting() == orbitable) {
			return;
		}
		this.arrivalTime = arrivalTime;
		currentRunnable = new OrbitEntryRunnable();
		context.getTaskManager().scheduleAbsolute(currentRunnable, arrivalTime);
	}

	private void checkEnterOrbit() {
		OrbitalConfiguration oc = orbitable.getOrbitalConfiguration();
		long period = oc.getOrbitalPeriod();
		double radius = oc.getOrbitalRadius();
		long markTime = arrivalTime;
		AffineTransform orbitTransform = orbitable.getPositionalTransform(arrivalTime);
		Point2D.Double point = new Point2D.Double(0, 0);
		orbitTransform.transform(point, point);
		double dy = fleet.getY() - point.y;
		double dx = fleet.getX() - point.x;
		// If the fleet has not been drawn for 500 ms of wall time, the accuracy check is skipped
		// and the orbit is entered wherever the fleet is.
		boolean expiredAutopauseThreshold = System.currentTimeMillis() - fleet.getLastDrawnMillis() >= 500L;
		if (!expiredAutopauseThreshold) {
			// Distance from the body's centre is measured in orbit radii, and the accepted band
			// widens with clock rate: 0.8–1.2 below 4096, 0.7–1.3 from 4096, 0.5–1.5 from 8192.
			// Example: radius 100 and distance 125 give 1.25, accepted at rate 4096 but retried at
			// rate 1000. A retry replans from the current position.
			double relativeDistanceError = Math.sqrt(dx * dx + dy * dy) / radius;
			int currentRate = context.getClock().getRate();
			boolean retry = false;
			if (currentRate >= 8192) {
				if (relativeDistanceError < 0.5 || relativeDistanceError > 1.5) {
					retry = true;
				}
			}
			else if (currentRate >= 4096) {
				if (relativeDistanceError < 0.7 || relativeDistanceError > 1.3) {
					retry = true;
				}
			}
			else {
				if (relativeDistanceError < 0.8 || relativeDistanceError > 1.2) {
					retry = true;
				}
			}
			if (retry) {
				retry();
				return;
			}
		}
		// The fleet's bearing from the centre becomes the orbit's bearing, with arrivalTime as its
		// mark time.
		double bearing = MotionPlan.getBearing(dx, dy);
		fleet.setOrbitingConfiguration(getOrbitingConfiguration(markTime, period, radius, bearing));
		endTask();
	}
	
	protected void retry() {
		start();
	}
	
	protected OrbitingConfiguration getOrbitingConfiguration(long markTime, long period, double radius, double bearing) {
		return new RelativeOrbitingConfiguration(orbitable, markTime, period, radius, bearing);
	}
	
	@Override
	public void dispose() {
		if (currentRunnable != null) {
			currentRunnable.dispose();
			currentRunnable = null;
		}
	}
	
	@Override
	public String getDescription() {
		return "orbit " + orbitable.getName();
	}

	@Override
	public void lastMotionSegmentsComplete(long startTime, long endTime) {
	}
	
	@Override
	public RecoverableTask getRecoverableTask() {
		return new RecoverableRelativeOrbitTask(
				getBehaviourUID(),
				orbitable.getUID(),
				arrivalTime,
				(chainedTask == null ? null : chainedTask.getRecoverableTask()));
	}
	
	public String getOrbitableUID() {
		return orbitable.getUID();
	}
	
	public long getArrivalTime() {
		return arrivalTime;
	}
	
	@Override
	public SolarModel getDestination() {
		return orbitable.getSolarModel();
	}
	
	/**
	 * Disposal only clears a flag, so a run fired after disposal, or after the fleet is destroyed,
	 * does nothing.
	 */
	private final class OrbitEntryRunnable implements Runnable {
		
		private boolean active = true;
		
		public void dispose() {
			active = false;
		}
		
		@Override
		public void run() {
			if (!active) {
				return;
			}
			if (fleet.isDestroyed()) {
				return;
			}
			checkEnterOrbit();
		}
		
	}

}
