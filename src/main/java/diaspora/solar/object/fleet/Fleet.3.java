package diaspora.solar.object.fleet;
import diaspora.agent.AgentLink;
import diaspora.agent.behaviour.Behaviour;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionAlertLevel;
import diaspora.faction.FactionAlertType;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreAlertListener;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.sound.DiasporaAudioPlaybackParameters;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fleet in a solar system. It is also a galactic object, and it listens both to its members and
 * to market events on its own freight store.
 */
public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener
{
	// Fleet
	protected Faction faction;
	protected AgentLink agentLink;
	protected double speed;
	/**
	 * This is a sequence of motions that will be effected.
	 * <br/>
	 * Modifications to this list should be made within the lock from {@link #getLock()}.
	 */
	protected volatile LinkedList< MotionSegment > motionSegments = null;

	/**
	 * Modifications to this member should only be made within the lock from {@link #getLock()}.
	 */
	protected volatile OrbitingConfiguration orbitingConfiguration;

	/**
	 * This signifies that the fleet is orbiting a planet.
	 */
	protected volatile Planet linkedPlanet;

	// Members
	protected Designation designation = Designation.None;
	
	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();
	private final FreightStore freightStore;
	private String freightStoreLimitsID;

	// User Interface
	protected FleetDescriptor descriptor;

	// Recovery Data
	private final LinkedList< MotionSegment > recoveredMotionSegments;
	private final String recoveredSystemUID;
	private String recoveredLinkedPlanetUID;
	/**
	 * Recovery data is kept exactly as given to the constructor. Only the linked planet UID can
	 * change later, through setLinkedPlanetUID.
	 */
	private final Collection< FleetMember > recoveredConstituents;
	private final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration;
	private final RecoverableTask recoveredTask;
	
	// Other
	/**
	 * Assigning a reference here prevents its garbage collection
	 * until this object is also garbage collected.
	 */
	private PlayerRouteConstraint routeConstraint;


	// Player Data
	private long[] maleInhabitants = new long[ 256 ];
	private long[] femaleInhabitants = new long[ 256 ];

	/**
	 * Holds the alert state for one freight type. The alert is null when no faction alert is
	 * currently raised for that type.
	 */
	private static final class FleetFreightAlert
	{
		private FactionAlert alert;
		/**
		 * {@link DiasporaClock} time in Millans at which the last
		 * below-level event was triggered.
		 */
		private long lastBreachTimeMillans = 0;
	}

	private final GeneralObjectAction immigrationAction = new GeneralObjectAction()
	{
		@Override
		public String getName() { return "Immigration"; }
		private final PauseLock pauseLock = new PauseLock("rendezvous");

		@Override
		protected boolean isValidGeneralTarget(int index, Object target)
		{
			if (index != 0) return false;
			// Immigration needs room in this fleet and inhabitants in the source. Emigration
			// checks the reverse.
			if (Fleet.this.getTotalAccommodation() <= 0) return false;
			if (target == Fleet.this) return false;
			if (target instanceof Fleet)
			{
				final Fleet fleet = (Fleet)target;
				return fleet.getFaction() == Fleet.this.faction && fleet.getTotalInhabitants() > 0;
			}
			if (target instanceof Planet)
			{
				// A planet is a valid target only through its linked fleet. That fleet must exist,
				// must not be this fleet, and must belong to the same faction.
				final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
				return linkedFleet != null && linkedFleet != Fleet.this && linkedFleet.getFaction() == Fleet.this.faction && linkedFleet.getTotalInhabitants() > 0;
			}
			return false;
		}

		@Override
		protected void actGeneral(Point2D.Double point, int index, Object target, Object secondary, DiasporaClock clock)
		{
			Fleet fleet = null;
			if (target instanceof Fleet) fleet = (Fleet)target;
			else if (target instanceof Planet) fleet = ((Planet)target).getLinkedFleet();
			if (fleet != null)
			{
				// Game time is held while the dialog is shown. The finally block releases the
				// pause even if building or showing the dialog throws, so the clock is never left
				// paused.
				context.getClock().pause(pauseLock);
				try
				{
					final ImmigrateRendezvousActionDialog dialog = new ImmigrateRendezvousActionDialog(
						context.getFrameManager().getSolarFrame(), Fleet.this, fleet, context
					);
					dialog.pack();
					dialog.setVisible(true);
					if (!dialog.isCancelled())
					{
						rendezvous(fleet, dialog.getRendezvousAction());
					}
				}
				finally
				{
					context.getClock().release(pauseLock);
				}
			}
		}
		@Override
		protected List< Object > getGeneralParameters(int index, Object target) { return null; }
	};

	/**
	 * Instance of {@link GeneralObjectAction} that represents an action to undergo emigration into
	 * an {@link Fleet} or {@link Planet}.
	 */
	private final GeneralObjectAction emigrationAction = new GeneralObjectAction()
	{
		private final PauseLock pauseLock = new PauseLock("rendezvous");

		@Override
		public String getName() { return "Emigration"; }

		@Override
		protected boolean isValidGeneralTarget(int index, Object target)
		{
			if (index != 0) return false;
			// Emigration needs at least one inhabitant here and accommodation in the destination.
			if (Fleet.this.getTotalInhabitants() == 0) return false;
			if (target == Fleet.this) return false;
			if (target instanceof Fleet)
			{
				final Fleet fleet = (Fleet)target;
				return fleet.getFaction() == Fleet.this.faction && fleet.getTotalAccommodation() > 0;
			}
			if (target instanceof Planet)
			{
				final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
				return linkedFleet != null && linkedFleet != Fleet.this && linkedFleet.getFaction() == Fleet.this.faction && linkedFleet.getTotalAccommodation() > 0;
			}
			return false;
		}
		@Override
		protected void actGeneral(Point2D.Double point, int index, Object target, Object secondary, DiasporaClock clock)
		{
			Fleet fleet = null;
			if (target instanceof Fleet) fleet = (Fleet)target;
			else if (target instanceof Planet) fleet = ((Planet)target).getLinkedFleet();
			if (fleet != null)
			{
				context.getClock().pause(pauseLock);
				try
				{
					final EmigrateRendezvousActionDialog dialog = new EmigrateRendezvousActionDialog(
						context.getFrameManager().getSolarFrame(), Fleet.this, fleet, context
					);
					dialog.pack();
					dialog.setVisible(true);
					if (!dialog.isCancelled())
					{
						rendezvous(fleet, dialog.getRendezvousAction());
					}
				}
				finally
				{
					context.getClock().release(pauseLock);
				}
			}
		}
		@Override
		protected List< Object > getGeneralParameters(int index, Object target) { return null; }
	};
	
	/**
	 * Instance of {@link GeneralObjectAction} that represents an action to join a {@link Fleet} or {@link Planet}.
	 */
	private final GeneralObjectAction joinAction = new GeneralObjectAction()
	{
		private final RendezvousAction action = new JoinRendezvousAction();

		@Override
		public String getName() { return "Join"; }

		@Override
		protected boolean isValidGeneralTarget(int index, Object target)
		{
			if (index != 0) return false;
			// Only a mobile fleet can travel to join another.
			if (!Fleet.this.fleetCapabilities.isMobile) return false;
			if (target == Fleet.this) return false;
			if (target instanceof Fleet)
			{
				return ((Fleet)target).getFaction() == Fleet.this.faction;
			}
			if (target instanceof Planet)
			{
				final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
				return linkedFleet != null && linkedFleet != Fleet.this && linkedFleet.getFaction() == Fleet.this.faction;
			}
			return false;
		}
		@Override
		protected void actGeneral(Point2D.Double point, int index, Object target, Object secondary, DiasporaClock clock)
		{
			Fleet fleet = null;
			if (target instanceof Fleet) fleet = (Fleet)target;
			else if (target instanceof Planet) fleet = ((Planet)target).getLinkedFleet();
			Fleet.this.rendezvous(fleet, action);
		}
		@Override
		protected List< Object > getGeneralParameters(int index, Object target) { return null; }
	};
	
	/**
	 * Instance of {@link GeneralObjectAction} that represents an action to intercept or attack another
	 * {@link Fleet}, this is the "general" variant of the logic.
	 */
	private final GeneralObjectAction interceptGeneralAction = new GeneralObjectAction()
	{
		@Override
		public String getName() { return "Intercept"; }
		@Override
		protected boolean isValidGeneralTarget(int index, Object target)
		{
			if (index != 0) return false;
			if (target == Fleet.this) return false;
			if (target instanceof Fleet)
			{
				return ((Fleet)target).getFaction() != Fleet.this.faction;
			}
			if (target instanceof Planet)
			{
				final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
				return linkedFleet != null && linkedFleet != Fleet.this && linkedFleet.getFaction() != Fleet.this.faction;
			}
			return false;
		}
		@Override
		protected void actGeneral(Point2D.Double point, int index, Object target, Object secondary, DiasporaClock clock)
		{
			Fleet fleet = null;
			if (target instanceof Fleet) fleet = (Fleet)target;
			else if (target instanceof Planet) fleet = ((Planet)target).getLinkedFleet();
			Fleet.this.intercept(fleet);
		}
		@Override
		protected List< Object > getGeneralParameters(int index, Object target) { return null; }
	};

	/**
	 * Instance of {@link SolarObjectAction} that represents an action to skip to another system.
	 */
	private final SolarObjectAction skipAction = new SolarObjectAction()
	{
		@Override
		public String getName() { return "Jump"; }

		@Override
		public boolean isValidTarget(int index, SolarObject object)
		{
			if (index != 0) return false;
			// Jumping requires a positive jump range. A range of zero or less disables the action
			// for every link.
			return getJumpRange() > 0.0 && object instanceof InterSystemLink;
		}
		@Override
		public void act(Point2D.Double point, int index, SolarObject object, Object target, DiasporaClock clock) { jump((InterSystemLink)object); }
		@Override
		public List< Object > getParameters(int index, SolarObject object) { return null; }
	};

	private final SolarObjectAction orbitAction1 = new SolarObjectAction()
	{
		@Override
		public String getName() { return "Orbit"; }
		@Override
		public boolean isValidTarget(int index, SolarObject object)
		{
			if (index != 0) return false;
			return isMobile() && object instanceof Orbitable;
		}
		@Override
		public void act(Point2D.Double point, int index, SolarObject object, Object target, DiasporaClock clock) { orbit((Orbitable)object); }
		@Override
		public List< Object > getParameters(int index, SolarObject object) { return null; }
	};
	
	/**
	 * This is a second action with the same name. It covers resource fields, which the Orbitable
	 * action above does not accept.
	 */
	private final SolarObjectAction orbitAction2 = new SolarObjectAction()
	{
		@Override
		public String getName() { return "Orbit"; }
		@Override
		public boolean isValidTarget(int index, SolarObject object)
		{
			if (index != 0) return false;
			return isMobile() && object instanceof OrbitalResourceField;
		}
		@Override
		public void act(Point2D.Double point, int index, SolarObject object, Object target, DiasporaClock clock) { orbit((OrbitalResourceField)object); }
		@Override
		public List< Object > getParameters(int index, SolarObject object) { return null; }
	};

	private final FreightStoreAlertListener freightStoreAlertListener = new FreightStoreAlertListener()
	{
		@Override
		public void freightStoreLimitAlertRemoved(final FreightStore store, final FreightType type)
		{
			// Retraction is deferred and re-checked rather than done at once. A store that dips
			// below its limit again within the delay keeps its alert.
			if (faction != null && faction.isPlayerFaction()) context.getTaskManager().scheduleRelative(new Runnable()
			{
				@Override
				public void run()
				{
					if (!store.isAlerted(type))
					{
						final FleetFreightAlert alert = getFleetFreightAlert(type);
						final FactionAlert factionAlert = alert.alert;
						// The alert is retracted only if the last breach is at least 33554432
						// Millans old. Because addition writes a newer breach time, the wait
						// restarts. For example, a breach at t=10 blocks a retraction check at
						// t=33554440, since only 33554430 has passed.
						if (factionAlert != null && context.getClock().getTimeInMillans() - alert.lastBreachTimeMillans >= 33554432L)
						{
							faction.retractAlert(factionAlert);
							alert.alert = null;
						}
					}
				}
				@Override
				public String toString() { return "Fleet.RetractFreightAlert (" + type + ")"; }
			}, 33554432L);
		}

		@Override
		public void freightStoreLimitAlertAdded(final FreightStore store, final FreightType type)
		{
			// Alerts are raised only for a player faction, and only while the fleet has at least
			// one member.
			if (context != null && faction != null && faction.isPlayerFaction() && Fleet.this.getNumberOfMembers() > 0)
			{
				final FleetFreightAlert ffAlert = getFleetFreightAlert(type);
				// The breach time is recorded immediately, not inside the deferred task. This lets
				// a retraction check that is already scheduled see it.
				ffAlert.lastBreachTimeMillans = context.getClock().getTimeInMillans();
				context.getTaskManager().scheduleRelative(new Runnable()
				{
					@Override
					public void run()
					{
						// Once the fleet is destroyed, no alert is raised for it.
						if (isDestroyed()) return;
						if (store.isAlerted(type))
						{
							FactionAlert alert = ffAlert.alert;
							// The alert is raised again if none exists or if the faction no longer
							// holds the earlier one. This prevents duplicates for a single
							// continuous breach.
							if (alert == null || !faction.hasAlert(alert))
							{
								ffAlert.alert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.FreightLimit, Fleet.this.getName() + ": below threshold on " + type, Fleet.this, null);
							}
						}
					}
					@Override
					public String toString() { return "Fleet.RaiseFreightAlert (" + type + ")"; }
				}, 33554432L);
			}
		}
	};
	
	// Routing
	private final double aTanMax = Math.atan(0.5d);
	private Fleet joined = null;

	// Single-unit manifests for each freight type.
	private static final List< ManifestItem > SUPPLIES = new LinkedList< ManifestItem >();
	static
	{
		SUPPLIES.add( new ManifestItem(FreightType.SUPPLIES_REPLENISHMENTS, 1L) );
	}
	private static final List< ManifestItem > SPARES = new LinkedList< ManifestItem >();
	static
	{
		SPARES.add( new ManifestItem(FreightType.SUPPLIES_SPARE_PARTS, 1L) );
	}
	private static final List< ManifestItem > PIRATES = new LinkedList< ManifestItem >();
	static
	{
		PIRATES.add( new ManifestItem(FreightType.LIVE_PIRATES, 1L) );
	}
	private static final List< ManifestItem > PRISONERS = new LinkedList< ManifestItem >();
	static
	{
		PRISONERS.add( new ManifestItem(FreightType.LIVE_PRISONERS, 1L) );
	}
	private static final List< ManifestItem > REFUGEES = new LinkedList< ManifestItem >();
	static
	{
		REFUGEES.add( new ManifestItem(FreightType.LIVE_REFUGEES, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_NOVA = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_NOVA.add( new ManifestItem(FreightType.MUNITIONS_NOVA, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_COMPLEX_NOVA = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_COMPLEX_NOVA.add( new ManifestItem(FreightType.MUNITIONS_COMPLEX_NOVA, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_ANTIMATTER = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_ANTIMATTER.add( new ManifestItem(FreightType.MUNITIONS_ANTIMATTER, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_COLLAPSED_ANTIMATTER = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_COLLAPSED_ANTIMATTER.add( new ManifestItem(FreightType.MUNITIONS_COLLAPSED_ANTIMATTER, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_MIRROR_FIELD = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_MIRROR_FIELD.add( new ManifestItem(FreightType.MUNITIONS_MIRROR_FIELD, 1L) );
	}
	private static final List< ManifestItem > MUNITIONS_ABLATIVE_ARMOUR = new LinkedList< ManifestItem >();
	static
	{
		MUNITIONS_ABLATIVE_ARMOUR.add( new ManifestItem(FreightType.MUNITIONS_ABLATIVE_ARMOUR, 1L) );
	}
	private static final List< ManifestItem > SUPPLIES_REPAIR = new LinkedList< ManifestItem >();
	static
	{
		SUPPLIES_REPAIR.add( new ManifestItem(FreightType.SUPPLIES_HULL_REPAIR, 1L) );
	}

	private boolean needsRepairs = true;
	private long lastMunitionsCheckStoreReceivedSequenceNumber = -1L;
	private static final Color JUMP_RANGE_COLOR = new Color(0, 160, 230, 10);
	private static final Color JUMP_RANGE_COLOR_FADED = new Color(0, 160, 230, 100);
	private final PauseLock combatLock = new PauseLock("interception");

	private final static DiasporaAudioPlaybackParameters SOUND_ENGAGEMENT =
		new DiasporaAudioPlaybackParameters("col03.wav", 3, 1);

	/**
	 * Serves to ensure that only one engagement can happen at a time.
	 */
	private final static Condition noEngagement = getLock().newCondition();

	/**
	 * Shared by all fleets. It should be read and written under the same lock as noEngagement.
	 */
	private static boolean engagementInProgress = false;

	private final Set< Behaviour > behaviourTargets = new HashSet< Behaviour >();

	public Fleet(final FleetDescriptor descriptor)
	{
		// A fleet with no recovery data. It gets an empty member list, no freight limits, and null
		// segments, system, orbit and task.
		this( descriptor, new FreightStore("Cargo", 0L), null, new NavigationalConfiguration(), null, new LinkedList< FleetMember >(), null, null, null );
	}

	public Fleet(final FleetDescriptor descriptor, final FreightStore freightStore, final String freightStoreLimitsID,
		final NavigationalConfiguration initialConditions, final LinkedList< MotionSegment > recoveredMotionSegments,
		final Collection< FleetMember > recoveredConstituents, final String recoveredSystemUID, final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration,
		final RecoverableTask recoveredTask)
	{
		super(
			SolarObjectType.Fleet, descriptor.getUID(), descriptor.getName(), 15, 1.0e-6d, 32d,
			initialConditions.getX(), initialConditions.getY(), initialConditions.getBearing()
		);
		this.descriptor = descriptor;
		speed = initialConditions.getSpeed();
		this.recoveredMotionSegments = recoveredMotionSegments;
		this.recoveredSystemUID = recoveredSystemUID;
		this.recoveredOrbitingConfiguration = recoveredOrbitingConfiguration;
		this.recoveredTask = recoveredTask;
		agentLink = new AgentLink(this);
		this.freightStore = freightStore;
		this.freightStoreLimitsID = freightStoreLimitsID;
		
		// On a rename, the cached name is updated before the info generator and capabilities are
		// refreshed.
		descriptor.addFleetDescriptorListener(new FleetDescriptorListener()
		{
			@Override
			public void nameChanged(FleetDescriptor descriptor, String oldName, String newName)
			{
				name = newName;
				updateInfoGenerator();
				
				updateFleetCapabilities();
			}
		});
		
		freightStore.addFreightStoreMarketListener(this);
		this.recoveredConstituents = recoveredConstituents;
	}
	
	/**
	 * Runs under the fleet lock, as required for orbitingConfiguration and motionSegments.
	 */
	public void setLinkedPlanet(final Planet linkedPlanet)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (linkedPlanet != null)
			{
				// Linking to a planet drops any orbit and any pending motion. Unlinking with null
				// leaves both untouched.
				orbitingConfiguration = null;
				motionSegments = null;
			}
			this.linkedPlanet = linkedPlanet;
		}
		finally { lock.unlock(); }
	}
	
	/**
	 * Only the UID is stored here. The planet itself is not looked up.
	 */
	public void setLinkedPlanetUID(final String recoveredLinkedPlanetUID)
	{
		this.recoveredLinkedPlanetUID = recoveredLinkedPlanetUID;
	}
	
	/**
	 * The limits are applied only when a faction is set. Without one, only the ID is stored and
	 * the store's current limits stay as they are.
	 */
	public void setFreightStoreLimitID(final String freightStoreLimitsID)
	{
		this.freightStoreLimitsID = freightStoreLimitsID;
		if (faction != null)
		{
			final FreightStoreLimits freightStoreLimits = faction
				.getFreightStoreLimits(freightStoreLimitsID);
			freightStore.setLimits(freightStoreLimits);
		}
	}
	public String getFreightStoreLimitID() { return freightStoreLimitsID; }
	
	public void setRouteConstraint(final PlayerRouteConstraint routeConstraint)
	{
		this.routeConstraint = routeConstraint;
	}
	public PlayerRouteConstraint getRouteConstraint() { return routeConstraint; }

	public void setDesignation(Designation designation) { this.designation = designation; }
	public Designation getDesignation() { return designation; }
	
	/**
	 * Returns a new list built under the lock. Indices whose male and female counts are both zero
	 * are left out, so an empty fleet yields an empty list.
	 */
	public Collection< InhabitantDatum > getInhabitantData()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			final List< InhabitantDatum > inhabitantData = new LinkedList< InhabitantDatum >();
			for (int i=0; i<maleInhabitants.length; i++)
			{
				if (maleInhabitants[i] > 0 || femaleInhabitants[i] > 0)
					inhabitantData.add( new InhabitantDatum(i, maleInhabitants[i], femaleInhabitants[i]) );
			}
			return inhabitantData;
		}
		finally { lock.unlock(); }
	}
	/**
	 * Returns the live array rather than a copy. Changes made through it affect this fleet and
	 * bypass the lock.
	 */
	public long[] getMaleInhabitants() { return maleInhabitants; }
	public long[] getFemaleInhabitants() { return femaleInhabitants; }
}
