package diaspora.solar.object.fleet;
import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.GalacticObject;
import diaspora.game.GameState;
import diaspora.game.RecoveryYellowPages;
import diaspora.resource.ResourceType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.motion.TerminalMotionSegment;
import diaspora.solar.object.fleet.task.AbstractFleetTask;
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.BuildBaseTask;
import diaspora.solar.object.fleet.task.BuildStationTask;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.PlanetaryLandingTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.solar.object.fleet.task.SchwarzschildJumpTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * A group of ships.
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {

	private static final Logger logger = Logger.getLogger(Fleet.class.getName());

	/**
	 * A distance in metres converted to pixels, used as the range for rendezvous and intercept
	 * tasks.
	 */
	public final static double RANGE = SolarScale.metresToPixels(1.7893201667376637E10);

	// Trend tracking
	protected double lastX = 0D;

	protected double lastY = 0D;

	protected long lastTrendTime = 0L;

	protected double trendBearing = 0D;

	protected double trendSpeed = 0D;

	protected Faction faction;

	// Current motion
	protected double speed;

	protected double vx, vy;

	protected long positionTimeInMillans;

	protected Fleet intercepting = null;

	protected Point2D.Double interceptPoint = null;

	protected volatile LinkedList<MotionSegment> motionSegments = null;

	protected volatile FleetTask task = null;

	protected volatile OrbitingConfiguration orbitingConfiguration;

	protected volatile Planet linkedPlanet;

	/**
	 * Reused scratch buffers. updateNavigationalConfiguration writes them only while holding the
	 * fleet lock, so values read from them outside it can be overwritten.
	 */
	protected final NavigationalConfiguration configBuffer1 = new NavigationalConfiguration();

	protected final NavigationalConfiguration configBuffer2 = new NavigationalConfiguration();

	/**
	 * Capabilities of Fleet object
	 */
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

	// Recovered fleet members. Not kept around after recover()
	private final Collection<FleetMember> recoveredConstituents;

	private final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration;

	private final RecoverableTask recoveredTask;

	private final String recoveredSystemUID;

	private final LinkedList<MotionSegment> recoveredMotionSegments;

	private String recoveredLinkedPlanetUID;

	// Freight
	private final FreightStore freightStore;

	public void recover(RecoveryYellowPages model) {
		SolarModel sm = null;
		if (recoveredSystemUID != null) {
			sm = model.getSolarModel(recoveredSystemUID);
			if (sm == null) {
				logger.info(getName() + ": could not find " + recoveredSystemUID);
				// If the system cannot be found, nothing else is recovered: members, motion, task
				// and the freight listener all stay unset.
				return;
			}

			// Added to the system before the orbiting configuration and linked planet are resolved
			// against it.
			sm.addSolarObject(this);
			if (recoveredOrbitingConfiguration != null) {
				OrbitingConfiguration oc = recoveredOrbitingConfiguration.recover(sm);
				if (oc != null) {
					setOrbitingConfiguration(oc);
				}
			}
			if (recoveredLinkedPlanetUID != null) {
				SolarObject so = sm.getByUID(recoveredLinkedPlanetUID);
				// The planet link is set both ways, on this fleet and on the planet.
				if (so != null && so instanceof Planet) {
					Planet planet = (Planet) so;
					linkedPlanet = planet;
					planet.setLinkedFleet(this);
				}
			}
		}

		// Two passes: every member is given this fleet before any member's recover() runs. The
		// list is then cleared and capabilities are recomputed from the recovered members.
		for (FleetMember f : recoveredConstituents) {
			f.recoverFleet(this);
		}
		for (FleetMember f : recoveredConstituents) {
			f.recover();
		}
		recoveredConstituents.clear();
		updateFleetCapabilities();

		if (recoveredMotionSegments != null) {
			motionSegments = recoveredMotionSegments;
		}

		if (recoveredTask != null) {

			// Callback precedence is manual by default, then the faction controller's for
			// non-player factions, then a stored behaviour UID over both.
			FleetTaskCallback callback = MANUAL_TASK_CALLBACK;

			// set up the default callback for faction managed fleets
			if (faction != null && !faction.isPlayerFaction() && faction.getFactionController() != null) {
				callback = faction.getFactionController().getTaskCallback(this, recoveredTask);
			}

			// Override the default callback with planned behaviour.
			String callbackUid = recoveredTask.getBehaviourUID();
			if (callbackUid != null) {
				FleetTaskCallback behaviour = model.getBehaviour(callbackUid);
				if (behaviour != null) {
					callback = behaviour;
				}
			}

			FleetTask task = recoveredTask.recover(this, context, sm, callback, model, false);
			// Build and landing tasks are dropped on recovery, which leaves the fleet with no
			// task. The callback is told only about a task that is kept.
			if (task != null && !(task instanceof BuildBaseTask || task instanceof BuildStationTask || task instanceof PlanetaryLandingTask)) {
				this.task = task;
				callback.recover(task);
			}
		}
		if (sm != null) {
			sm.recalcPrimaryFaction();
		}

		freightStore.imageAlertListener(freightStoreAlertListener);

		// scheduled spares exhaustion: AI value 147 holds the time, 148 the failure chance in percent
        Long whenToExhaustAiKey = getAIIntegerValue(147);
        Long failureChanceAiKey = getAIIntegerValue(148);
        if (whenToExhaustAiKey != null && failureChanceAiKey != null) {
        	// Converts percent to a fraction, e.g. 25 becomes 0.25. The event is scheduled at an
        	// absolute time, not after a delay.
        	SparesShortfall sparesShortfall = new SparesShortfall(failureChanceAiKey.doubleValue() / 100.0);
        	context.getTaskManager().scheduleAbsolute(sparesShortfall, whenToExhaustAiKey);
        }
    }

	/**
	 * Each member independently has a 1 in 20 chance of a shortfall when this runs. It runs under
	 * the fleet lock, since it walks the constituents and edits AI values.
	 */
	private final class SparesShortfall implements Runnable {

		private final double failureChance;

		public SparesShortfall(double failureChance) {
			super();
			this.failureChance = failureChance;
		}

		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
        	try {
        	for (FleetMember member : constituents) {
        		if (context.getRandomizer().nextInt(20) == 0) {
        			member.sparesShortfall(failureChance);
        		}
        	}
        	// remove this key, effectively descheduling this event
        	removeAIIntegerValue(147);
        	removeAIIntegerValue(148);
        	} finally {
        		lock.unlock();
        	}
		}

		@Override
		public String toString() {
			return getName() + " spares shortfall";
		}

	}

	@Override
	public String[] getDescription(GameState gameState) {
		if (context.isWizardMode()) {
			// Wizard mode appends three lines after the normal description: threat, mobile threat
			// and maintenance, each to three significant figures.
			String returnArray[] = new String[fleetCapabilities.description.length + 3];
			System.arraycopy(fleetCapabilities.description, 0, returnArray, 0, fleetCapabilities.description.length);
			returnArray[returnArray.length - 3] = String.format("%.3g Threat", fleetCapabilities.threat);
			returnArray[returnArray.length - 2] = String.format("%.3g Mobile Threat", fleetCapabilities.mobileThreat);
			returnArray[returnArray.length - 1] = String.format("%.3g Maintenance", getMaintenanceSCU());
			return returnArray;
		} else {
			return fleetCapabilities.description;
		}
	}

	public double getSEWRange() {
		return fleetCapabilities.sewRange;
	}

	/**
	 * Gets the path transform, scaled for the given perspective.
	 * @param perspective
	 * @return
	 */
	protected AffineTransform getPathTransform(double perspective) {
		// Perspective must be non-zero; a perspective of 2 draws at half size.
		return AffineTransform.getScaleInstance(1 / perspective, 1 / perspective);
	}

	protected AffineTransform getShapeTransform(double perspective) {
		// Rotates by the negative of the angle that getPositionalTransform applies.
		AffineTransform transform = AffineTransform.getRotateInstance(-getAngle());
		transform.concatenate(AffineTransform.getScaleInstance(1 / perspective, 1 / perspective));
		return transform;
	}

	/**
	 * Gets the paintable transform for this object. This transform is
	 * for an icon of this object that is in galactic scale.
	 * @param perspective
	 * @return
	 */
	protected AffineTransform getGalacticShapeTransform(double perspective) {
		return AffineTransform.getScaleInstance(1 / perspective, 1 / perspective);
	}

	/**
	 * Gets the label positioning transform. This transform is
	 * for the positional transform of the name label.
	 * @param perspective
	 * @return
	 */
	protected AffineTransform getLabelTransform(double perspective) {
		AffineTransform labelTransform = AffineTransform.getRotateInstance(-getAngle());
		// The label is drawn at 0.8 of the icon scale, then shifted by the offset from the draw
		// properties.
		labelTransform.concatenate(AffineTransform.getScaleInstance(0.8 / perspective, 0.8 / perspective));
		Point2D.Double offset = fleetCapabilities.drawProperties.getLabelOffset();
		labelTransform.concatenate(AffineTransform.getTranslateInstance(offset.x, offset.y));
		return labelTransform;
	}

	public void updateNavigationalConfiguration(long time) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (isDestroyed()) {
				return;
			}

			// nothing new to report
			if (positionTimeInMillans >= time) {
				return;
			}

			/*
			 * local copies so the fields can't be set to
			 * null after the check
			 */
			Planet planet = linkedPlanet;
			OrbitingConfiguration orbitingConfiguration = this.orbitingConfiguration;
			MotionSegment ms;

			// Stays nullified if no branch below produces a configuration. Position and trend are
			// then left as they are, but positionTimeInMillans still advances.
			configBuffer1.setNullified(true);
			if (planet != null) {
				// linked to a planet: sit at its position
				AffineTransform transform = planet.getPositionalTransform(time);
				Point2D.Double point = new Point2D.Double(0, 0);
				transform.transform(point, point);
				configBuffer1.setX(point.x);
				configBuffer1.setY(point.y);
				configBuffer1.setSpeed(0D);
				configBuffer1.setNullified(false);
				configBuffer1.setBearing(0D);

			} else if (motionSegments != null) {
				// Finished segments are popped in order. configBuffer1 ends holding either the
				// running segment's configuration at time, or the end configuration of the last
				// popped one. The flag lets the task hear about the terminal segment at most once
				// per call.
				boolean TerminalMotionSegmentTested = false;
				do {
					if (motionSegments == null || motionSegments.isEmpty()) {
						break;
					} else {
						ms = motionSegments.getFirst();
					}
					if (time <= ms.getEndTimeInMillans()) {
						// Segment still running at this time.
						ms.getNavigationalConfiguration(time, configBuffer1);
						break;
					} else {
						motionSegments.removeFirst();
						ms.getEndNavigationalConfiguration(configBuffer1);
					}
					if (motionSegments.isEmpty()) {
						if (task != null) {
							// With no segments left, the task gets time for both arguments, unlike
							// the terminal case below, which passes the popped segment's end time.
							task.lastMotionSegmentsComplete(time, time);
						}
						break;
					}

					MotionSegment nextMotionSegment;
					nextMotionSegment = motionSegments.peekFirst();

					long endTime = ms.getEndTimeInMillans();

					if (task != null && !TerminalMotionSegmentTested && nextMotionSegment instanceof TerminalMotionSegment) {
						// Only the terminal segment is left: update position and tell the task once.
						setLocation(configBuffer1.getX(), configBuffer1.getY());
						speed = configBuffer1.getSpeed();
						vx = speed * Math.cos(angle);
						vy = speed * Math.sin(angle);
						setAngle(configBuffer1.getBearing());
						task.lastMotionSegmentsComplete(endTime, time);
						TerminalMotionSegmentTested = true;
						continue;
					}

				} while (true);
			} else if (orbitingConfiguration != null) {
				// There is an orbitingConfiguration but no motionSegments, so sit and orbit
				orbitingConfiguration.getNavigationalConfiguration(time, configBuffer1);
			}

			// if nullified then we have no new position to report.
			if (!configBuffer1.isNullified()) {

				// The first sample only seeds lastX, lastY and lastTrendTime. Trend speed is in
				// units per millisecond, e.g. a move of 3,4 over 1000 ms gives 0.005.
				if (lastTrendTime > 0L && time > lastTrendTime) {
					double dx = configBuffer1.getX() - lastX;
					double dy = configBuffer1.getY() - lastY;
					trendBearing = MotionPlan.getBearing(dx, dy);
					trendSpeed = Math.sqrt(dx * dx + dy * dy) / (time - lastTrendTime);
				}

				// Update the values for this new time.
				setLocation(configBuffer1.getX(), configBuffer1.getY());
				speed = configBuffer1.getSpeed();
				vx = speed * Math.cos(angle);
				vy = speed * Math.sin(angle);
				setAngle(configBuffer1.getBearing());

				lastX = configBuffer1.getX();
				lastY = configBuffer1.getY();
				lastTrendTime = time;
			}

			positionTimeInMillans = time;

			// Intercept tracking
			if (intercepting != null) {
				intercepting.getPerfectPredictedNavigationalConfig(time, configBuffer2);
				double dx = configBuffer2.getX() - x;
				double dy = configBuffer2.getY() - y;
				double distance = Math.sqrt(dx * dx + dy * dy);

				// Closing speed is taken as this fleet's speed plus the target's predicted speed.
				long tti = minimumTimeToTargetMillans(speed + configBuffer2.getSpeed(), fleetCapabilities.acceleration, distance);
				boolean overrideInterceptTracking = false;
				if (task != null && task instanceof InterceptTask) {
					InterceptTask interceptTask = (InterceptTask) task;
					interceptTask.interceptTick(time, distance, tti);
					overrideInterceptTracking = interceptTask.overrideInterceptTracking();
				}

	            // Tested again after the task tick; a destroyed target no longer drives
	            // replotting.
	            if (intercepting != null && !intercepting.isDestroyed()) {
					if (!overrideInterceptTracking && tti >= 0) {
						getInterceptConfig(intercepting, time + tti, configBuffer2);
						Point2D.Double point = new Point2D.Double(configBuffer2.getX(), configBuffer2.getY());
						// replot when there is no plan or the predicted intercept point moved by more than a tenth of the distance
						if (motionSegments == null || motionSegments.size() == 0 || motionSegments.peekFirst() instanceof TerminalMotionSegment
								|| interceptPoint == null || separation(interceptPoint, point) > distance * 0.1) {
							intercept(configBuffer2.getX(), configBuffer2.getY(), configBuffer2.getSpeed(), configBuffer2.getBearing(), time);
							// Kept so the next call can compare against it. With distance 1000, a
							// predicted point that moves more than 100 triggers a new intercept.
							interceptPoint = point;
						}
					}
				}
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Position comes from the perfect prediction, but bearing is the target's observed trend, and
	 * speed is at least its trend speed.
	 */
	public final void getInterceptConfig(Fleet intercepted, long time, NavigationalConfiguration cws) {
		intercepted.getPerfectPredictedNavigationalConfig(time, cws);
		cws.setBearing(intercepted.trendBearing);
		cws.setSpeed(Math.max(cws.getSpeed(), intercepted.trendSpeed));
	}

	/**
	 * Solves distance = v*t + a*t*t/2 for t. For example, v 0, a 2 and distance 100 give (0 +
	 * sqrt(400)) / 2 = 10, truncated to a long. Returns -1 when acceleration is zero or negative,
	 * and the caller then skips replotting.
	 */
	private final static long minimumTimeToTargetMillans(double v_int, double afa, double df) {
		if (afa <= 0.0) {
			return -1;
		}
		return (long) ((-v_int + Math.sqrt(v_int * v_int + 2 * afa * df)) / afa);
	}

	private final static double separation(Point2D.Double p, Point2D.Double q) {
		return Math.sqrt((p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y));
	}

	public double getVX() {
		return vx;
	}

	public double getVY() {
		return vy;
	}

	@Override
	public AffineTransform getPositionalTransform(long calculateTimeInMillans) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// The lock is reentrant, so updateNavigationalConfiguration can take it again. The
			// returned transform reflects the position at the requested time.
			updateNavigationalConfiguration(calculateTimeInMillans);

			// New position
			AffineTransform transform = AffineTransform.getTranslateInstance(x, y);

			// Plus rotate
			transform.concatenate(AffineTransform.getRotateInstance(getAngle()));
			return transform;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The follow-on orbit copies where the target sits: its linked planet first, then what it
	 * orbits, then its resource field. With none of these there is no follow-on task. Unlike the
	 * other overloads, target is not checked for null or destruction.
	 */
	public void rendezvous(Fleet target) {
		Planet planet =  target.getLinkedPlanet();
		Orbitable orbiter = target.getOrbiting();
		OrbitalResourceField orf = target.getOrbitingResourceField();
		AbstractFleetTask orbitTask = null;
		if (planet != null) {
			orbitTask = new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, planet, null);
		} else if (orbiter != null) {
			if (orbiter instanceof OrbitableStar) {
				orbitTask = new StarOrbitTask(this, context, MANUAL_TASK_CALLBACK, (OrbitableStar) orbiter, null);
			} else {
				orbitTask = new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, orbiter, null);
			}
		} else if (orf != null) {
			orbitTask = new EnterAsteroidFieldTask(this, context, MANUAL_TASK_CALLBACK, orf, null);
		}

		setTask(new RendezvousTask(this, context, MANUAL_TASK_CALLBACK, target, RANGE, null, orbitTask));
	}

	/* === Task Handling === */

	public void rendezvous(Fleet target, RendezvousAction action) {
		rendezvous(target, action, MANUAL_TASK_CALLBACK);
	}

	/**
	 * A null or destroyed target clears the current task instead.
	 */
	public void rendezvous(Fleet target, RendezvousAction action, FleetTaskCallback taskCallback) {
		if (target != null && !target.isDestroyed()) {
			setTask(new RendezvousTask(this, context, taskCallback, target, RANGE, action));
		} else {
			setTask(null);
		}
	}

	public void intercept(Fleet target) {
		if (target != null && !target.isDestroyed()) {
			setTask(new InterceptTask(this, context, MANUAL_TASK_CALLBACK, target, RANGE));
		} else {
			setTask(null);
		}
	}

	public void orbit(OrbitalResourceField orf) {
		setTask(new EnterAsteroidFieldTask(this, context, MANUAL_TASK_CALLBACK, orf, null));
	}

	public void buildOrbital(OrbitalResourceField orf, ResourceType forOrbital) {
		BuildStationTask buildStationTask = new BuildStationTask(this, context, MANUAL_TASK_CALLBACK, orf, forOrbital);
		setTask(new EnterAsteroidFieldTask(this, context, MANUAL_TASK_CALLBACK, orf, buildStationTask));
	}

	public void buildOrbital(Orbitable orbiter) {
		// Already linked to this orbiter, so the station is built at once without orbiting first.
		if (getLinkedPlanet() == orbiter) {
			setTask(new BuildStationTask(this, context, MANUAL_TASK_CALLBACK, orbiter));
		} else {
			BuildStationTask buildStationTask = new BuildStationTask(this, context, MANUAL_TASK_CALLBACK, orbiter);
			if (orbiter instanceof OrbitableStar) {
				setTask(new StarOrbitTask(this, context, MANUAL_TASK_CALLBACK, (OrbitableStar) orbiter, buildStationTask));
			} else {
				setTask(new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, orbiter, buildStationTask));
			}
		}
	}

	public void buildBase(Planet planet, ResourceType forOrbital) {
		// Already linked to this planet, so the base is built at once without orbiting first.
		if (getLinkedPlanet() == planet) {
			setTask(new BuildBaseTask(this, context, MANUAL_TASK_CALLBACK, planet, forOrbital));
		} else {
			BuildBaseTask buildBaseTask = new BuildBaseTask(this, context, MANUAL_TASK_CALLBACK, planet, forOrbital);
			setTask(new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, planet, buildBaseTask));
		}
	}

	public void planetaryLanding(Planet target) {
		PlanetaryLandingTask planetaryLandingTask = new PlanetaryLandingTask(this, context, MANUAL_TASK_CALLBACK, target);
		setTask(new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, target, planetaryLandingTask));
	}

	public void schwarzschildJump(OrbitableStar target) {
		SchwarzschildJumpTask schwarzschildJumpTask = new SchwarzschildJumpTask(this, context, MANUAL_TASK_CALLBACK);
		setTask(new MoveToTask(this, context, MANUAL_TASK_CALLBACK, 0.0, 0.0, 0.0, schwarzschildJumpTask));
	}

	private FleetTask getOrbitTask(Orbitable orbiting) {
		if (orbiting instanceof OrbitableStar) {
			return new StarOrbitTask(this, context, MANUAL_TASK_CALLBACK, (OrbitableStar) orbiting, null);
		} else {
			return new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, orbiting, null);
		}
	}


	public void orbit(Orbitable orbiting) {
	// Replace any existing task of this fleet with an orbital task
		setTask(getOrbitTask(orbiting));
	}

	public void jump(InterSystemLink isl) {
		// TODO TEST/validate intersystem link here
		setTask(new ArterialJumpTask(this, context, MANUAL_TASK_CALLBACK, isl, null, null));
	}

	public DeepSpaceKey calcJumpTowards(SolarModel other) {
		return calcJumpTowards(solarModel, other);
	}

	/**
	 * Returns null when the target is within jump drive range plus 0.01. Otherwise it returns a
	 * deep-space point along the bearing to the target, at jumpDriveRange times 20000 from the
	 * origin; e.g. a range of 0.5 gives 10000.
	 */
	public DeepSpaceKey calcJumpTowards(SolarModel origin, SolarModel other) {
		// TODO replace literals with constants
		// no intermediate jump needed when the target is within jump range (plus a small tolerance)
		if (origin.getStraightLineDistance(new Point2D.Double(other.getX(), other.getY())) <= fleetCapabilities.jumpDriveRange + 0.01) {
			return null;
		}
		double angle = MotionPlan.getBearing(other.getX() - origin.getX(), other.getY() - origin.getY());

		// limit to fleetCapabilities.jumpDriveRange
		double actual = fleetCapabilities.jumpDriveRange;

		// jump range scaled by 20000 towards the target
		double x = origin.getX() + actual * 20000 * Math.cos(angle);
		double y = origin.getY() + actual * 20000 * Math.sin(angle);

		return new DeepSpaceKey(x, y);
	}

	/**
	 * Same calculation as the SolarModel overload, but starting from a deep-space point.
	 */
	public DeepSpaceKey calcJumpTowards(DeepSpaceKey origin, SolarModel other) {
		// TODO replace literals with constants
		// no intermediate jump needed when the target is within jump range (plus a small tolerance)
		if (origin.getStraightLineDistance(new Point2D.Double(other.getX(), other.getY())) <= fleetCapabilities.jumpDriveRange + 0.01) {
			return null;
		}
		double angle = MotionPlan.getBearing(other.getX() - origin.getX(), other.getY() - origin.getY());

		// limit to fleetCapabilities.jumpDriveRange
		double actual = fleetCapabilities.jumpDriveRange;

		// jump range scaled by 20000 towards the target
		double x = origin.getX() + actual * 20000 * Math.cos(angle);
		double y = origin.getY() + actual * 20000 * Math.sin(angle);

		return new DeepSpaceKey(x, y);
	}

}
