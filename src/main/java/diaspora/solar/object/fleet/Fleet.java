package diaspora.solar.object.fleet;
import diaspora.agent.AgentLink;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.ActiveAI;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.LuxuryStore;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.SolarSystem;
import diaspora.galactic.object.Volume;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.DeepSpaceJumpTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.SystemJumpTask;
import diaspora.time.DiasporaClock;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * A fleet of one or more ships, shuttles and other spacecraft.
 *
 */
public class Fleet 
extends SolarObject 
implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {

/**
 * Capabilities of the fleet kept in one place. jumpDriveRange <= 0 is how the jump actions
 * recognise a fleet with no working drive, and isMobile gates every jump order.
 */
private static final class FleetCapabilities {
	
	private boolean isMobile;
	
	private double acceleration;
	
	private long volume, mobileVolume;
	
	private String[] description;
	
	private FleetDrawProperties drawProperties;
	
	private long accommodation;
	
	private long recreation;
	
	private double jumpDriveRange;
	
	private double threat;
	
	private double mobileThreat;
	
	private double sewRange;
	
	private long maintenance;
	
	private boolean sovereign;
	
	private long mobileMaintenance;
	
	private boolean constructionSuspended;
	
	private boolean jumpDriveInoperative;
	
}

/**
 * Munition counts held together; access is guarded by the owning Fleet instance.
 */
private static final class FleetMunitions {

	/**
	 * Nova warheads on board
	 */
	private final MunitionState nova = new NovaMunitionState();
	
	/**
	 * Antimatter warheads on board
	 */
	private final MunitionState antimatter = new AntimatterMunitionState();
	
	/**
	 * Complex nova warheads on board
	 */
	private final MunitionState complexNova = new ComplexNovaMunitionState();
	
	/**
	 * Collapsed antimatter warheads on board
	 */
	private final MunitionState collapsedAntimatter = new CollapsedAntimatterMunitionState();
	
	/**
	 * Mirror field countermeasures on board
	 */
	private final MunitionState mirrorField = new MirrorFieldMunitionState();
	
	/**
	 * Ablative armour on board
	 */
	private final MunitionState ablativeArmour = new AblativeArmourMunitionState();
	
	/**
	 * Clears all six munition states together so no kind is left holding stale counts.
	 */
	public void reset() {
		
		nova.reset();
		antimatter.reset();
		complexNova.reset();
		collapsedAntimatter.reset();
		mirrorField.reset();
		ablativeArmour.reset();
		
	}
	
}

private static final class FleetFreightAlert {

	private FactionAlert alert;
	
	/**
	 * Starts at zero.
	 */
	private long lastBreachTimeMillans = 0L;
	
}

private static final Logger logger = Logger.getLogger(Fleet.class.getName());

private static final boolean FIX_ORBITS = false;

/**
 * Bit values for the flags field; each is a distinct power of two so they combine with | and are
 * tested with &.
 */
public static int FLAG_NoHostileAlert = 0x1;

public static int FLAG_AssimilateRefugees = 0x2;

public static int FLAG_AssimilatePirates = 0x4;

public static int FLAG_AssimilatePrisoners = 0x8;

public static int FLAG_RestrictReproduction = 0x10;

/**
 * Only need one of these
 */
private static final Random RANDOM = new Random();

/**
 * Sizes the per-age inhabitant arrays, so ages run from 0 to 255.
 */
public static final int INHABITANT_MAX_AGE = 256;

public static final int SPARES_PER_SCU = 2048;

/**
 * The galactic range of a fleet in pixels
 */
public static final double RANGE = SolarScale.metresToPixels(1.78932016673766370e10);

/**
 * Callback for tasks given by hand. Every event is ignored and there is no Behaviour to report
 * back to, so getBehaviour returns null.
 */
private static final FleetTaskCallback MANUAL_TASK_CALLBACK = new FleetTaskCallback() {

	@Override
	public void taskInterrupted(FleetTask task) { }

	@Override
	public void taskComplete(FleetTask task) { }

	@Override
	public void taskFailed(FleetTask task) { }

	@Override
	public Behaviour getBehaviour() { return null; }

	@Override
	public void recover(FleetTask task) { }
	
};

private static final Stroke outlineStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

private static final int DRAW_DEPTH = 15;

private static final double MAGNIFY_FACTOR = 3.2e1;

private static final Stroke PATH_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

/**
 * Trail segment from the origin back DRAW_DEPTH (15) pixels along negative x.
 */
private static final Line2D.Double PATH = new Line2D.Double(0.0, 0.0, (double)(-DRAW_DEPTH), 0.0);

/**
 * Circle of radius RANGE centred on the origin, so its bounding box runs from -RANGE to +RANGE on
 * each axis (width 2*RANGE).
 */
private static final Ellipse2D.Double RANGE_SHAPE = new Ellipse2D.Double(-RANGE, -RANGE, 2.0*RANGE, 2.0*RANGE);

/**
 * For the galactic map
 */
protected double lastX = 0.0, lastY = 0.0;

protected long lastTrendTime = 0;

protected double trendBearing = 0.0;

protected double trendSpeed = 0.0;

protected Faction faction;

protected int flags;

protected ToolAction orbitPrimaryAction;

protected ToolAction solarCommandAction;

protected ToolAction galacticCommandAction;

protected ToolAction dockAction;

protected ToolAction communicateAction;

protected ToolAction interceptToolAction;

protected ToolAction propertiesAction;

protected ToolAction designationToolAction;

protected ToolAction callInDeliveryToolAction;

protected ToolAction callForCollectionToolAction;

protected AgentLink agentLink;

/**
 * Cruising speed in metres per second
 */
protected double speed;

/**
 * Null when no motion segments are set.
 */
protected volatile LinkedList<MotionSegment> motionSegments = null;

/**
 * Should only be assigned or read within <code>agentLock</code><br>
 * Should never be modified (except at construction) within <code>actionLock</code>
 */
protected volatile FleetTask task = null;

/**
 * NBNB we need to differentiate between the task in progress (<code>task</code>) and the
 * last task executed or that will be executed by the <code>Behaviour</code>, as the
 * <code>task</code> field is null if the <code>Behaviour</code> has requested a change
 * in the fleet's task.<br><br>Used by the <code>appendCommandDescription</code>
 */
protected volatile FleetTask lastTask = null;

/**
 * The task that would be restored upon resumption of a
 * suspended sequence (combat, jumping) or straight after
 * completion of a one-off Event sequence
 */
protected volatile FleetTask suspendedTask = null;

protected volatile OrbitingConfiguration orbitingConfiguration;

protected volatile Planet linkedPlanet;

/**
 * This is distinct from orbiting another
 * <code>SolarObject</code>: it's a reference to the
 * dominant <code>ActiveAI</code> taking charge of this fleet
 */
protected volatile ActiveAI activeAI = null;

/**
 * Set when a fleet is created or restored
 */
protected volatile int controlSN = -1;

/**
 * Executive committee for the task to combat this fleet
 */
protected List<Fleet> interceptors = new LinkedList<Fleet>();

/**
 * Executive committee for a fleet this fleet is intercepting
 */
protected Fleet intercepting = null;

/**
 * This is set once an intercept begins (to avoid the need
 * for deferencing <code>intercepting</code> the whole
 * time)
 */
protected Point2D.Double interceptPoint = null;

/**
 * Velocity in metres per second
 */
protected double vx, vy;

/**
 * Used to work out motion if no <code>MotionSegments</code>
 */
protected long positionTimeInMillans;

protected final NavigationalConfiguration configBuffer1 = new NavigationalConfiguration();

protected final NavigationalConfiguration configBuffer2 = new NavigationalConfiguration();

/**
 * Starts as Designation.None.
 */
protected Designation designation = Designation.None;

/**
 * A shared variable for communication between the <code>FleetAI</code>
 * that has control of this fleet and other <code>FleetAI</code>s.
 * Used, for example, to draw an invoice/quotation upon
 * completion of the tariff negotiation.
 */
protected Map<Integer, String> aiStringContext = new TreeMap<Integer, String>();

/**
 * A shared variable for communication between the <code>FleetAI</code>
 * that has control of this fleet and other <code>FleetAI</code>s.
 * Used, for example, to draw an invoice/quotation upon
 * completion of the tariff negotiation.
 */
protected Map<Integer, Long> aiIntegerContext = new TreeMap<Integer, Long>();

protected Map<Integer, Set<String>> aiStringSetContext = new TreeMap<Integer, Set<String>>();

/**
 * Used when waxing paranoid about security of military goods
 */
private FactionAlert intrusionAlert = null;

/**
 * We produce this alert if <em>all</em> constituent fleets
 * are over capacity. We shouldn't need to synchronize around it.
 */
private FactionAlert replenishmentsAlert = null;

/**
 * Necessary in the case a fleet is truly out of spares
 */
private FactionAlert sparesAlert = null;

/**
 * One-off message to report heavy damage to the
 * jump drive ...
 */
private FactionAlert jumpDriveAlert = null;

/**
 * Once the fleet is tracked, holds the value of the
 * <code>lifetimeMillans</code> in the <code>FleetAI</code>.
 */
private long trackedDian = 0;

/**
 * One slot per FreightType; every slot starts as null.
 */
private FleetFreightAlert[] freightAlerts = new FleetFreightAlert[FreightType.values().length];

private final FleetFilter INTERCEPT_FILTER = new FleetFilter() {

	@Override
	public boolean accepts(Fleet fleet) {

		// Only mobile fleets can be intercepted, and only if they share this fleet's solar model
		// or can jump, so a stationary or system-bound fleet elsewhere never qualifies.
		return fleet.isMobile() && ( fleet.getSolarModel() == solarModel || fleet.isJumpCapable() );

	}
	
};

/**
 * GUARDED BY <code>this</code>
 */
private final FleetMunitions fleetMunitions = new FleetMunitions();

private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

/**
 * GUARDED BY <code>listeners</code>
 */
private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();

/**
 * GUARDED BY <code>constituents</code>
 */
private final List<FleetMember> constituents = new LinkedList<FleetMember>();

private List<FleetMarketListener> marketListeners = new LinkedList<FleetMarketListener>();

private List<FleetBehaviourTargetListener> behaviourTargetListeners = new LinkedList<FleetBehaviourTargetListener>();

private List<FleetTaskListener> taskListeners = new LinkedList<FleetTaskListener>();

private final FreightStore freightStore;

private String freightStoreLimitsID;

/**
 * The class of ships, shuttles, barges etc and the quantities of
 * each in this fleet
 */
protected FleetDescriptor descriptor;

private FleetInfoGenerator infoGenerator;

/**
 * Held from restoration until the fleet is placed in the game.
 */
private final LinkedList<MotionSegment> recoveredMotionSegments;

private final String recoveredSystemUID;

private String recoveredLinkedPlanetUID;

/*
 * May be required in the transition from restoration
 * process to game ...
 */
private final Collection<FleetMember> recoveredConstituents;

private final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration;

private final RecoverableTask recoveredTask;

private PlayerRouteConstraint routeConstraint;


/*
 * *****************
 *    INHABITANTS
 * *****************
 */

/**
 * Total for the fleet
 */
private long totalInhabitants = 0;

/**
 * An array of <code>long</code>s per age: each element is the number of male
 * inhabitants of that age on the fleet (age in "years")
 */
private long[] maleInhabitants = new long[INHABITANT_MAX_AGE];

/**
 * An array of <code>long</code>s per age: each element is the number of female
 * inhabitants of that age on the fleet (age in "years")
 */
private long[] femaleInhabitants = new long[INHABITANT_MAX_AGE];

private long replenishments, spares;

private final LuxuryStore luxuryStore = new LuxuryStore();

/**
 * Used to determine when to update the numbers of spare parts fabricators
 */
private long lastSparesTime = 0;

/**
 * The multiplier to generate a higher proportion of female births in the presence
 * of "excessive" luxury goods
 */
private int culturalFactor = 1;

/**
 * In case of sparse (!) hull repair points left over from earlier repairs or questionable hull material
 */
private long hullRepairRemainder = 0;

/**
 * One-line description arrays, one for replacing the task and one for appending to it.
 */
private final String[] newCommandDescription = { "[New task]" };

private final String[] appendCommandDescription = { "[Append task]" };

private SolarPointAction[] solarPointActions;

private SolarObjectAction[] solarObjectActions;

private GalacticPointAction[] galacticPointActions;

private GalacticObjectAction[] galacticObjectActions;

/**
 * Placeholder galactic order shown when the fleet cannot jump; getParameters returns null.
 */
private final GalacticObjectAction galacticJumpIncapableAction = new GalacticObjectAction() {

	public String getName() { return "Jump Incapable"; }

	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) { }

	public boolean isValidTarget(int inputFlags, GalacticObject target) { 
		
		// Offered only when the fleet has no usable jump drive (range not positive) and another
		// volume is picked. The order shows the incapacity; act does nothing.
		return fleetCapabilities.jumpDriveRange <= 0.0 && (target instanceof Volume) && (solarModel.getVolume() != target); 
		
	}

	public List<Object> getParameters(int inputFlags, GalacticObject target) {

		return null;
		
	}
	
};

/**
 * Order for an arterial jump
 */
private final GalacticObjectAction galacticArterialJumpAction = new GalacticObjectAction() {
	
	public String getName() { return "Jump (arterial)"; }
	
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		// Both mobility and a positive jump drive range are required; a range of zero or less is
		// read as "no jump drive".
		if ( !fleetCapabilities.isMobile || fleetCapabilities.jumpDriveRange <= 0.0 ) return false;
		
		if ( !(target instanceof SolarSystem) ) return false;
		
		// Bit 1 of inputFlags means "append to the current task chain". In that case the target is
		// checked against the destination of the chain's last jump rather than against where the
		// fleet is now.
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SolarModel targetModel = ((SystemJumpTask)lastJump).getTarget();
					
					// An arterial jump needs a solar system at both ends. The last jump must have
					// landed in a SolarSystem, and the new target must be a different one.
					return ( targetModel.getVolume() instanceof SolarSystem ) && ( targetModel.getVolume() != target );
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					/*
					 * No arterial jump may follow a deep space jump
					 */
					return false;
					
				}
				
			}
			
		}
		
		// With no task, without the append bit, or with a chain that holds no jump yet, the target
		// is judged from the fleet's current volume.
		return (solarModel.getVolume() instanceof SolarSystem) && ( solarModel.getVolume() != target );
		
	}
	
	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {
		
		final SolarSystem system = (SolarSystem)target;
		
		// Mirrors isValidTarget: with the append bit and a task, the jump is chained onto the task
		// instead of replacing it.
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask systemJump = (SystemJumpTask)lastJump;
					
					final ArterialJumpTask jump = getArterialJumpTask(systemJump.getTarget(), system.getSolarModel(), routeConstraint, null);
					
					// If no arterial route is found (null), nothing is appended and the current
					// task is left as it was.
					if ( jump != null ) task.appendChainedTask(jump);
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					final DeepSpaceJumpTask deepSpaceJump = (DeepSpaceJumpTask)lastJump;
					
					final JumpTask jump = getGeneralJumpTask(deepSpaceJump.getTarget(), system.getSolarModel(), routeConstraint, null);
					
					if (jump != null) task.appendChainedTask(jump);
					
				}
				
			} else {
				
				/*
				 * The first chained task
				 */
				final ArterialJumpTask jump = getArterialJumpTask(solarModel, system.getSolarModel(), routeConstraint, null);
				
				if ( jump != null ) task.appendChainedTask(jump);
				
			}
			
		} else arterialJump(system.getSolarModel());
		
	}
	
	public List<Object> getParameters(int inputFlags, GalacticObject target) { return null; }
	
};

/**
 * Transfuse jump order; unlike the arterial jump it accepts any Volume, deep space included.
 */
private final GalacticObjectAction galacticTransfuseJumpAction = new GalacticObjectAction() {
	
	public String getName() { return "Jump (transfuse)"; }
	
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		if (!fleetCapabilities.isMobile || fleetCapabilities.jumpDriveRange <= 0.0 || !(target instanceof Volume) ) return false;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask solarJump = (SystemJumpTask)lastJump;
					
					/*
					 * Must differ from the destination of the last jump
					 */
					return ( solarJump.getTarget().getVolume() != target ); 
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					if ( target instanceof DeepSpace ) {
						
						/*
						 * Must be in a different cell from the last deep space jump
						 */
						return !((DeepSpaceJumpTask)lastJump).getTarget().equals( ((DeepSpace)target).getKey() );
						
					} else return true;
					
				}
				
			}
			
		}
		
		// A target equal to the current volume is refused, since there would be nothing to jump
		// to.
		return (solarModel.getVolume() != target);
		
	}
	
	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {
		
		final Volume volume = (Volume)target;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask solarJump = (SystemJumpTask)lastJump;
					
					// The new leg starts where the chain's last jump ends, not at the fleet's
					// current position.
					final JumpTask jump = getTransfuseJumpTask(solarJump.getTarget(), volume.getSolarModel(), routeConstraint, null);
					
					if ( jump != null ) {
						
						task.appendChainedTask(jump);
						
						return;
						
					}
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					final DeepSpaceJumpTask deepSpaceJump = (DeepSpaceJumpTask)lastJump;
					
					final JumpTask jump = getTransfuseJumpTask(deepSpaceJump.getTarget(), volume.getSolarModel(), routeConstraint, null);
					
					if ( jump != null ) {
						
						task.appendChainedTask(jump);
						
						return;
						
					}
					
				}
				
			} else {
				
				/*
				 * The first chained task
				 */
				final JumpTask jump = getTransfuseJumpTask(solarModel, volume.getSolarModel(), routeConstraint, null);
				
				if ( jump != null ) {
					
					task.appendChainedTask(jump);
					
					return;
					
				}
				
			}
			
		} else transfuseJump(volume.getSolarModel());
		
	}
	
	public List<Object> getParameters(int inputFlags, GalacticObject target) { return null; }
	
};

/**
 * General jump order to any Volume other than the start of the leg.
 */
private final GalacticObjectAction galacticGeneralJumpToSystemAction = new GalacticObjectAction() {
	
	public String getName() { return "Jump (general)"; }
	
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		if (!fleetCapabilities.isMobile || fleetCapabilities.jumpDriveRange <= 0.0 || !(target instanceof Volume) ) return false;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if (lastJump != null) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					/* 
					 * Can only jump between two different volumes
					 */
					return ( ((SystemJumpTask)lastJump).getTarget().getVolume() != target );
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					// After a deep space jump any volume is accepted, including another deep space
					// cell.
					return true;
					
				}
				
			}
			
		}
		
		return (solarModel.getVolume() != target);
		
	}
	
	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {
		
		final Volume volume = (Volume)target;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask systemJump = (SystemJumpTask)lastJump;
					
					final JumpTask jump = getGeneralJumpTask(systemJump.getTarget(), volume.getSolarModel(), routeConstraint, null);
					
					if (jump != null) {
						
						task.appendChainedTask(jump);
						
						return;
						
					}
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					final DeepSpaceJumpTask deepSpaceJump = (DeepSpaceJumpTask)lastJump;
					
					final JumpTask jump = getGeneralJumpTask(deepSpaceJump.getTarget(), volume.getSolarModel(), routeConstraint, null);
					
					if ( jump != null ) {
						
						task.appendChainedTask(jump);
						
						return;						
						
					}
					
				}
				
			} else {
				
				/*
				 * The first chained task
				 */
				final JumpTask jump = getGeneralJumpTask(solarModel, volume.getSolarModel(), routeConstraint, null);
				if (jump != null) {
					
					task.appendChainedTask(jump);
					
					return;
					
				}
				
			}
			
		} else generalJump(volume.getSolarModel());
		
	}
	
	public List<Object> getParameters(int inputFlags, GalacticObject target) { return null; }
	
};

private final GalacticObjectAction galacticInterceptAction = new GalacticObjectAction() {

	public String getName() { return "Intercept"; }

	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		// Intercept is offered only when no input flag is set, so it can never be appended to a
		// chain.
		if ( inputFlags != 0 ) return false;
		
		if ( target == Fleet.this ) return false;
		
		// Fleets of the same faction cannot be intercepted; faction identity is compared by
		// reference.
		if ( target instanceof Fleet ) return (((Fleet)target).getFaction() != faction);
		
		if ( target instanceof Planet ) {
			
			// A planet counts as a target only through its linked fleet, which must exist, differ
			// from this fleet and belong to another faction.
			final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
			
			return (linkedFleet != null) && (linkedFleet != Fleet.this) && (linkedFleet.getFaction() != faction);
			
		}
		
		return false;
		
	}

	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {

		Fleet victim = null;
		
		if ( target instanceof Fleet ) victim = (Fleet)target;
		else if ( target instanceof Planet ) victim = ((Planet)target).getLinkedFleet();
		
		intercept(victim);
		
	}

	public List<Object> getParameters(int inputFlags, GalacticObject target) { return null; }
	
};

private final GalacticPointAction galacticPointJumpIncapableAction = new GalacticPointAction() {
	
	public String getName() { return "Jump Incapable"; }
	
	public void act(Point2D.Double point, int inputFlags, DiasporaClock clock) { ; }
	
	// Valid only while jumpDriveRange is not positive; it stands in for the point jump orders, and
	// act does nothing.
	public boolean isValid() { return fleetCapabilities.jumpDriveRange <= 0.0; }
	
};

}
