/*
 * Models a fleet of members inside a solar system and on the galactic map: it sums member figures
 * into a FleetCapabilities snapshot, moves by motion segments, an orbit or a planet link, and runs
 * FleetTasks installed through setTask by menu actions, AI callbacks or recovery. Daily ticks draw
 * replenishments, spares, luxuries, repair points and munitions from its FreightStore, age and
 * breed an age-by-sex population, and raise or retract player faction alerts. Player commands come
 * from the solar and galactic action objects built in init, which check targets and chain jumps
 * when bit 1 of the input flags asks to append. Engagements are serialised through a static flag
 * and condition so only one runs at a time. Nearly all mutable state is read and written under the
 * single global BigLock from getLock; init must run before use, and recover completes a loaded
 * fleet.
 */
package diaspora.solar.object.fleet;
import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.AgentLink;
import diaspora.agent.AgentLinkPanel;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.ActiveAI;
import diaspora.command.ToolAction;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionAlertLevel;
import diaspora.faction.FactionAlertType;
import diaspora.faction.FactionController;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreAlertListener;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightStoreViewPanel;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.LuxuryStore;
import diaspora.freight.ManifestItem;
import diaspora.freight.MarketQuote;
import diaspora.freight.MarketViewPanel;
import diaspora.freight.TradeItem;
import diaspora.galactic.GalacticViewMode;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.PolarCoordinates;
import diaspora.galactic.object.SolarSystem;
import diaspora.galactic.object.Volume;
import diaspora.game.GameState;
import diaspora.game.RecoveryYellowPages;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.LabelProperties;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.PolarPosition;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;
import diaspora.solar.object.SolarScale;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.composition.FleetComposition;
import diaspora.solar.object.fleet.engagement.AutoEngagement;
import diaspora.solar.object.fleet.engagement.EngagementDialog;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHullModel;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.motion.MotionPlan;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.motion.TerminalMotionSegment;
import diaspora.solar.object.fleet.task.AbstractFleetTask;
import diaspora.solar.object.fleet.task.ArterialJumpTask;
import diaspora.solar.object.fleet.task.BuildBaseTask;
import diaspora.solar.object.fleet.task.BuildStationTask;
import diaspora.solar.object.fleet.task.DeepSpaceJumpTask;
import diaspora.solar.object.fleet.task.EnterAsteroidFieldTask;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.GeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.GeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.solar.object.fleet.task.JumpTask;
import diaspora.solar.object.fleet.task.MoveToTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.PendingGeneralJumpToSystemTask;
import diaspora.solar.object.fleet.task.PlanetaryLandingTask;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RelativeOrbitTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.solar.object.fleet.task.SchwarzschildJumpTask;
import diaspora.solar.object.fleet.task.StarOrbitTask;
import diaspora.solar.object.fleet.task.StopTask;
import diaspora.solar.object.fleet.task.SystemJumpTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToDeepSpaceTask;
import diaspora.solar.object.fleet.task.TransfuseJumpToSystemTask;
import diaspora.sound.DiasporaAudioClip;
import diaspora.sound.DiasporaAudioPlaybackParameters;
import diaspora.sound.DiasporaAudioPlayer;
import diaspora.swing.AbstractHistoryItem;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.util.ProbabilityFunction;
import diaspora.util.StatisticsUtil;
import diaspora.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A fleet of one or more ships, shuttles and other spacecraft.
 *
 */
public class Fleet 
extends SolarObject 
implements FleetMemberListener, GalacticObject, FreightStoreMarketListener {

/**
 * Snapshot of figures summed from the members; updateFleetCapabilities zeroes each field and
 * rebuilds it on every member, equipment, docking or faction change, so nothing here builds up
 * across calls.
 */
private static final class FleetCapabilities {
	
	/**
	 * True only if every member reports isMobile, so one immobile member makes the whole fleet
	 * immobile and turns off moving, joining and jumping in the actions below; an empty fleet
	 * counts as mobile because the flag starts true.
	 */
	private boolean isMobile;
	
	/**
	 * Lowest acceleration among undocked members; it is 0 with no members and stays at its -1 seed
	 * when every member is docked, so moveAction, which needs a value above 0, is offered in
	 * neither case.
	 */
	private double acceleration;
	
	/**
	 * volume sums only undocked members and feeds the SCU label and the primary-faction check;
	 * mobileVolume sums every mobile member whether docked or not.
	 */
	private long volume, mobileVolume;
	
	/**
	 * Label lines returned by getDescription: name, "Fleet", the faction name for non-player
	 * fleets, the member count, the undocked volume in SCU, and "[Tracked]" for a tracked foreign
	 * fleet.
	 */
	private String[] description;
	
	/**
	 * Shape and label offset used by drawSelf, getLabelTransform and drawGalacticForeground;
	 * rebuilt by FleetDrawPropertiesFactory at the end of each recompute.
	 */
	private FleetDrawProperties drawProperties;
	
	/**
	 * Sum of member inhabitant capacity, docked members included; it caps births, transfers and
	 * assimilation, and scales the replenishment bounds in acquireReplenishments.
	 */
	private long accommodation;
	
	/**
	 * Sum of member recreation modules; breedInhabitants uses its ratio to the population to scale
	 * births.
	 */
	private long recreation;
	
	/**
	 * Smallest current jump range among undocked members, so the weakest drive sets the fleet's
	 * reach; a value of 0 or below means the jump actions are not offered and jump calculations
	 * return null.
	 */
	private double jumpDriveRange;
	
	/**
	 * Sum of every member's threat value, docked or not; mobileThreat counts only the mobile
	 * members.
	 */
	private double threat;
	
	private double mobileThreat;
	
	/**
	 * Largest SEW range among undocked members; a change makes the solar model recalculate the
	 * player's SEW range.
	 */
	private double sewRange;
	
	/**
	 * Sum of member maintenance; it is the daily spare-parts use in playerDailyTick and the
	 * divisor in getSparesDays.
	 */
	private long maintenance;
	
	/**
	 * True when the faction controller says so or any member is sovereign; a change makes the
	 * solar model recalculate its primary faction.
	 */
	private boolean sovereign;
	
	/**
	 * Maintenance of mobile members only, given in SCU by getMobileMaintenanceSCU.
	 */
	private long mobileMaintenance;
	
	/**
	 * True when any member has construction suspended.
	 */
	private boolean constructionSuspended;
	
	/**
	 * Set when every undocked member wants a jump range above 0 but the combined range is exactly
	 * 0; checkDailyAlerts retracts the jump-drive alert once this clears.
	 */
	private boolean jumpDriveInoperative;
	
}

/**
 * Fleet-wide munition ledgers, one per munition type; desired and current are rebuilt from the
 * members by updateFleetCapabilities, while each remainder keeps stock already drawn from the
 * store but not yet handed out.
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
	 * Clears the per-recompute totals before members are summed again; MunitionState.reset leaves
	 * the remainders alone, so stock already taken from the freight store is kept.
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

/**
 * Per-freight-type alert state for the freight limit listener: the raised alert plus the time of
 * the latest breach, so a retraction can be held back until that breach is old enough.
 */
private static final class FleetFreightAlert {

	/**
	 * The faction alert currently raised for this freight type, or null.
	 */
	private FactionAlert alert;
	
	/**
	 * Clock time of the most recent limit breach; the retract task acts only when at least its
	 * delay has passed since this time.
	 */
	private long lastBreachTimeMillans = 0L;
	
}

/**
 * Used by recover to report a saved system that cannot be found.
 */
private static final Logger logger = Logger.getLogger(Fleet.class.getName());

private static final boolean FIX_ORBITS = false;

/**
 * Bit masks kept in flags and tested with isFlag; each is a distinct power of two so they can be
 * combined.
 */
public static int FLAG_NoHostileAlert = 0x1;

/**
 * When set, playerDailyTick moves live refugees from the freight store into the population.
 */
public static int FLAG_AssimilateRefugees = 0x2;

/**
 * When set, playerDailyTick moves live pirates from the freight store into the population.
 */
public static int FLAG_AssimilatePirates = 0x4;

/**
 * When set, playerDailyTick moves live prisoners from the freight store into the population.
 */
public static int FLAG_AssimilatePrisoners = 0x8;

/**
 * When set, breedInhabitants is called with reproduction disallowed, so no births occur.
 */
public static int FLAG_RestrictReproduction = 0x10;

/**
 * Only need one of these
 */
private static final Random RANDOM = new Random();

/**
 * Number of age slots in each inhabitant array, so ages run from 0 to 255; when breedInhabitants
 * ages everyone, slot 255 is overwritten by the people moving up from 254.
 */
public static final int INHABITANT_MAX_AGE = 256;

/**
 * Spare-part units per SCU; the same 2048 appears as a literal in getMaintenanceSCU and
 * acquireSpareParts.
 */
public static final int SPARES_PER_SCU = 2048;

/**
 * The galactic range of a fleet in pixels
 */
public static final double RANGE = SolarScale.metresToPixels(1.78932016673766370e10);

/**
 * Callback for player-issued tasks: every hook is empty and it has no Behaviour, so completion,
 * failure and interruption need no follow-up; recover swaps in a controller or behaviour callback
 * when one exists.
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

/**
 * One-unit outline stroke for the fleet icon in the solar and galactic views.
 */
private static final Stroke outlineStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

/**
 * Length in unscaled units of the trail line PATH.
 */
private static final int DRAW_DEPTH = 15;

private static final double MAGNIFY_FACTOR = 3.2e1;

/**
 * Stroke for the trail drawn behind a freely moving fleet.
 */
private static final Stroke PATH_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

/**
 * Trail segment from the fleet origin back along the negative x axis; under the rotated positional
 * transform it points away from the heading, and getPathTransform scales it by 1/zoom so it keeps
 * its screen size.
 */
private static final Line2D.Double PATH = new Line2D.Double(0.0, 0.0, (double)(-DRAW_DEPTH), 0.0);

/**
 * Circle of radius RANGE centred on the fleet, filled and outlined by drawSelf.
 */
private static final Ellipse2D.Double RANGE_SHAPE = new Ellipse2D.Double(-RANGE, -RANGE, 2.0*RANGE, 2.0*RANGE);

/**
 * For the galactic map
 */
protected double lastX = 0.0, lastY = 0.0;

/**
 * Time of the last position sample used for the trend; 0 means no sample yet, so the first update
 * only sets a baseline.
 */
protected long lastTrendTime = 0;

/**
 * Bearing of the displacement between the last two position samples; getInterceptConfig puts it in
 * place of a target's predicted bearing.
 */
protected double trendBearing = 0.0;

/**
 * Distance covered per millan between the last two samples; getInterceptConfig takes the larger of
 * this and the predicted speed.
 */
protected double trendSpeed = 0.0;

/**
 * Owning faction, set through setFaction, which also registers the fleet with it; most actions
 * compare it by reference to tell friend from foe.
 */
protected Faction faction;

/**
 * Bit set of the FLAG_ values.
 */
protected int flags;

/**
 * Tool that orbits the system's primary; setSolarModel enables it only when the new system has a
 * primary orbitable.
 */
protected ToolAction orbitPrimaryAction;

/**
 * Opens the solar command menu, first asking to suspend an agent that is in control.
 */
protected ToolAction solarCommandAction;

/**
 * Opens the galactic command menu, first asking to suspend an agent that is in control.
 */
protected ToolAction galacticCommandAction;

/**
 * Runs prepareForJump.
 */
protected ToolAction dockAction;

/**
 * Opens the diplomacy view of this fleet's faction and records it as seen by the player.
 */
protected ToolAction communicateAction;

/**
 * Lets the player pick one of their fleets to intercept this one.
 */
protected ToolAction interceptToolAction;

/**
 * Shows this fleet's info panels in the fleet frame.
 */
protected ToolAction propertiesAction;

/**
 * Lets the player choose a new designation; a cancelled choice changes nothing.
 */
protected ToolAction designationToolAction;

/**
 * Sends a chosen player fleet here to rendezvous with an export action.
 */
protected ToolAction callInDeliveryToolAction;

/**
 * Sends a chosen player fleet here to rendezvous with an import action.
 */
protected ToolAction callForCollectionToolAction;

/**
 * Link to the agent controlling the fleet; setFaction clears its agent and destroy releases it.
 */
protected AgentLink agentLink;

/**
 * Cruising speed in metres per second
 */
protected double speed;

/**
 * Queue of motion pieces whose head is the segment in progress; updateNavigationalConfiguration
 * drops finished segments. The setters keep this, the orbit and the planet link exclusive: setting
 * a plan clears the orbit and the planet, setting an orbit clears the plan and the planet.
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

/**
 * Orbit the fleet follows when it has no motion segments; also read by drawSelf, getOrbiting and
 * spawnFrom.
 */
protected volatile OrbitingConfiguration orbitingConfiguration;

/**
 * Planet this fleet is landed on or based at; while set, position comes from the planet and
 * drawSelf shows only the range circle.
 */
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

/**
 * Scratch configuration for this fleet's own state, reused on each update and draw so nothing is
 * allocated; it is shared, so it is only touched while the big lock is held.
 */
protected final NavigationalConfiguration configBuffer1 = new NavigationalConfiguration();

/**
 * Second scratch configuration, used for the intercepted fleet's predicted state.
 */
protected final NavigationalConfiguration configBuffer2 = new NavigationalConfiguration();

/**
 * Colour scheme for the fleet icon; drawing falls back to None when it is null.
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

/**
 * Sorted string sets per key, kept by addAIStringSetValue and removeAIStringSetValue.
 */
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
 * One lazily created alert record per freight type, indexed by ordinal; getFleetFreightAlert fills
 * empty slots and destroy clears them.
 */
private FleetFreightAlert[] freightAlerts = new FleetFreightAlert[FreightType.values().length];

/**
 * Fleets offered by the interceptor and delivery pickers: mobile, and either already in this
 * fleet's system or able to jump.
 */
private final FleetFilter INTERCEPT_FILTER = new FleetFilter() {

	@Override
	public boolean accepts(Fleet fleet) {

		return fleet.isMobile() && ( fleet.getSolarModel() == solarModel || fleet.isJumpCapable() );

	}
	
};

/**
 * GUARDED BY <code>this</code>
 */
private final FleetMunitions fleetMunitions = new FleetMunitions();

/**
 * Current capability snapshot; read throughout the class and rebuilt in place by
 * updateFleetCapabilities.
 */
private final FleetCapabilities fleetCapabilities = new FleetCapabilities();

/**
 * GUARDED BY <code>listeners</code>
 */
private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();

/**
 * GUARDED BY <code>constituents</code>
 */
private final List<FleetMember> constituents = new LinkedList<FleetMember>();

/**
 * Receive market quotes forwarded by quoteImage; each is sent the store's current quotes when
 * added.
 */
private List<FleetMarketListener> marketListeners = new LinkedList<FleetMarketListener>();

/**
 * Receive behaviourTargetAdded and behaviourTargetRemoved; each is sent the current set when
 * added.
 */
private List<FleetBehaviourTargetListener> behaviourTargetListeners = new LinkedList<FleetBehaviourTargetListener>();

/**
 * Told of every task change by setTask and fireTaskUpdated; each is sent the current task when
 * added.
 */
private List<FleetTaskListener> taskListeners = new LinkedList<FleetTaskListener>();

/**
 * Cargo hold; its capacity is reset from the members' cargo capacity on each recompute, and it is
 * the source for supplies, spares, repair material, munitions and assimilated people.
 */
private final FreightStore freightStore;

/**
 * Key of the faction's freight store limits; setFreightStoreLimitID resolves it to limits when a
 * faction is present.
 */
private String freightStoreLimitsID;

/**
 * The class of ships, shuttles, barges etc and the quantities of
 * each in this fleet
 */
protected FleetDescriptor descriptor;

/**
 * Built on first request by getInfoGenerator and reused; updateInfoGenerator notifies it on the
 * event thread.
 */
private FleetInfoGenerator infoGenerator;

/**
 * Motion plan read from a saved game; recover installs it as motionSegments.
 */
private final LinkedList<MotionSegment> recoveredMotionSegments;

/**
 * UID of the system the fleet was saved in; recover looks it up and adds the fleet there.
 */
private final String recoveredSystemUID;

/**
 * UID of the planet the fleet was linked to when saved; set by setLinkedPlanetUID and resolved by
 * recover.
 */
private String recoveredLinkedPlanetUID;

/*
 * May be required in the transition from restoration
 * process to game ...
 */
private final Collection<FleetMember> recoveredConstituents;

/**
 * Saved orbit, rebuilt against the recovered system in recover.
 */
private final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration;

/**
 * Saved task, rebuilt in recover with the callback chosen there.
 */
private final RecoverableTask recoveredTask;

/**
 * Route constraint used for player-issued jump routing; calculateBestJump prefers the faction
 * controller's constraint when there is a controller.
 */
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

/**
 * replenishments fall by one per inhabitant each day and spares by the fleet maintenance each day;
 * both are refilled from the freight store in whole units worth 512 and 2048 respectively.
 */
private long replenishments, spares;

/**
 * Luxury goods held for inhabitants; drawn from the freight store and consumed daily, and the
 * consume result sets culturalFactor.
 */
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
 * Menu headings passed to queryAction, chosen by whether the command starts a new task or appends
 * to the current one.
 */
private final String[] newCommandDescription = { "[New task]" };

private final String[] appendCommandDescription = { "[Append task]" };

/**
 * Action lists built in init and handed to the solar and galactic command menus; null until init
 * runs.
 */
private SolarPointAction[] solarPointActions;

private SolarObjectAction[] solarObjectActions;

private GalacticPointAction[] galacticPointActions;

private GalacticObjectAction[] galacticObjectActions;

/**
 * Menu entry that does nothing when chosen; it is listed only for a fleet with no jump range
 * aiming at another volume, so the menu shows why no jump is offered.
 */
private final GalacticObjectAction galacticJumpIncapableAction = new GalacticObjectAction() {

	public String getName() { return "Jump Incapable"; }

	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) { }

	public boolean isValidTarget(int inputFlags, GalacticObject target) { 
		
		// No range, the target is a volume, and it is not the fleet's current one.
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
	
	// Arterial jumps need a mobile fleet with range and a solar system target. When bit 1 of the
	// flags asks to append to an existing task, the target is checked against the end of the
	// queued chain instead of the current location.
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		if ( !fleetCapabilities.isMobile || fleetCapabilities.jumpDriveRange <= 0.0 ) return false;
		
		if ( !(target instanceof SolarSystem) ) return false;
		
		// Appending: the last queued jump decides where the next leg would start.
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SolarModel targetModel = ((SystemJumpTask)lastJump).getTarget();
					
					// A chain ending with a system jump can continue only from a solar system and
					// only to a different one.
					return ( targetModel.getVolume() instanceof SolarSystem ) && ( targetModel.getVolume() != target );
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					/*
					 * No arterial jump may follow a deep space jump
					 */
					return false;
					
				}
				
			}
			
		}
		
		// Not appending, or nothing queued yet: the fleet must be in a solar system other than the
		// target.
		return (solarModel.getVolume() instanceof SolarSystem) && ( solarModel.getVolume() != target );
		
	}
	
	// Mirrors isValidTarget: appends an arterial leg from the end of a system jump, a general leg
	// from the end of a deep space jump, or a first leg from the current system; without the
	// append bit it replaces the current task.
	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {
		
		final SolarSystem system = (SolarSystem)target;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask systemJump = (SystemJumpTask)lastJump;
					
					final ArterialJumpTask jump = getArterialJumpTask(systemJump.getTarget(), system.getSolarModel(), routeConstraint, null);
					
					// A null result means no arterial route or link was found, so nothing is
					// appended.
					if ( jump != null ) task.appendChainedTask(jump);
					
				} else if ( lastJump instanceof DeepSpaceJumpTask ) {
					
					final DeepSpaceJumpTask deepSpaceJump = (DeepSpaceJumpTask)lastJump;
					
					// From a deep space end point a general jump task is chained.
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

private final GalacticObjectAction galacticTransfuseJumpAction = new GalacticObjectAction() {
	
	public String getName() { return "Jump (transfuse)"; }
	
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		// Transfuse jumps accept any volume, deep space cells included, given a mobile fleet with
		// range.
		if (!fleetCapabilities.isMobile || fleetCapabilities.jumpDriveRange <= 0.0 || !(target instanceof Volume) ) return false;
		
		// Appending: the target is compared with the destination of the last queued jump.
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
		
		// Otherwise any volume other than the current one.
		return (solarModel.getVolume() != target);
		
	}
	
	// Appends a transfuse leg from the end of the queued chain or from the current system; without
	// the append bit it replaces the current task.
	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {
		
		final Volume volume = (Volume)target;
		
		if ( task != null && (inputFlags & 1) != 0 ) {
			
			final JumpTask lastJump = task.getLastJumpTask();
			
			if ( lastJump != null ) {
				
				if ( lastJump instanceof SystemJumpTask ) {
					
					final SystemJumpTask solarJump = (SystemJumpTask)lastJump;
					
					final JumpTask jump = getTransfuseJumpTask(solarJump.getTarget(), volume.getSolarModel(), routeConstraint, null);
					
					// Returning ends the call; when no jump could be built nothing changes.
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

private final GalacticObjectAction galacticGeneralJumpToSystemAction = new GalacticObjectAction() {
	
	public String getName() { return "Jump (general)"; }
	
	public boolean isValidTarget(int inputFlags, GalacticObject target) {
		
		// General jumps accept any volume, given a mobile fleet with range.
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
					
					// After a deep space jump any volume is accepted.
					return true;
					
				}
				
			}
			
		}
		
		// Otherwise any volume other than the current one.
		return (solarModel.getVolume() != target);
		
	}
	
	// Appends a routed general leg from the end of the queued chain or from the current system;
	// without the append bit it replaces the current task.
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
		
		// Only a plain click, with no modifier flags, may target an intercept.
		if ( inputFlags != 0 ) return false;
		
		if ( target == Fleet.this ) return false;
		
		if ( target instanceof Fleet ) return (((Fleet)target).getFaction() != faction);
		
		if ( target instanceof Planet ) {
			
			final Fleet linkedFleet = ((Planet)target).getLinkedFleet();
			
			return (linkedFleet != null) && (linkedFleet != Fleet.this) && (linkedFleet.getFaction() != faction);
			
		}
		
		return false;
		
	}

	public void act(Point2D.Double point, int inputFlags, GalacticObject target, Object parameters, DiasporaClock clock) {

		Fleet victim = null;
		
		// A planet stands for the fleet linked to it.
		if ( target instanceof Fleet ) victim = (Fleet)target;
		else if ( target instanceof Planet ) victim = ((Planet)target).getLinkedFleet();
		
		// intercept clears the task instead when the victim is null or destroyed.
		intercept(victim);
		
	}

	public List<Object> getParameters(int inputFlags, GalacticObject target) { return null; }
	
};

/**
 * Point counterpart of the jump-incapable entry; choosing it does nothing.
 */
private final GalacticPointAction galacticPointJumpIncapableAction = new GalacticPointAction() {
	
	public String getName() { return "Jump Incapable"; }
	
	public void act(Point2D.Double point, int inputFlags, DiasporaClock clock) { ; }
	
	// Listed only when the fleet has no jump range.
	public boolean isValid() { return fleetCapabilities.jumpDriveRange <= 0.0; }
	
};

// ACTIONS

private final GalacticPointAction galacticPointTransfuseJumpAction = new GalacticPointAction() {
	@Override
	public String getName() {
		return "Jump (transfuse)";
	}

	@Override
	public boolean isValid() {
		// Needs a mobile fleet with positive jump range.
		return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0d;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
		// Without the append bit, or with no task to append to, the clicked point becomes a new
		// transfuse jump into deep space.
		if(task == null || (flags & 1) == 0) {
			transfuseJump(clickPos);
			return;
		}

		// flag bit 1 set: chain the jump onto the current task
		JumpTask lastJumpTask = task.getLastJumpTask();
		if(lastJumpTask != null) {
			if(lastJumpTask instanceof SystemJumpTask) {
				SystemJumpTask systemJumpTask = (SystemJumpTask) lastJumpTask;
				// The next leg starts from the system the last queued jump ends in.
				JumpTask jumpTask = getTransfuseJumpTask(systemJumpTask.getTarget(), clickPos, null);
				if(jumpTask != null) {
					task.appendChainedTask(jumpTask);
				}
			} else if(lastJumpTask instanceof DeepSpaceJumpTask) {
				DeepSpaceJumpTask deepSpaceJumpTask = (DeepSpaceJumpTask) lastJumpTask;
				// A deep space end point is turned into a solar model by peekDeepSpaceSolarModel
				// so the next leg can start there.
				JumpTask jumpTask = getTransfuseJumpTask(context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceJumpTask.getTarget()), clickPos, null);
				if(jumpTask != null) {
					task.appendChainedTask(jumpTask);
				}
			}
		} else {
			// No queued jump yet: the first chained leg starts from the current system.
			JumpTask jumpTask = getTransfuseJumpTask(solarModel, clickPos, null);
			if(jumpTask != null) {
				task.appendChainedTask(jumpTask);
			}
		}
	}
};

private final GalacticPointAction galacticPointGeneralJumpAction = new GalacticPointAction() {
	@Override
	public String getName() {
		return "Jump (general)";
	}

	@Override
	public boolean isValid() {
		// Needs a mobile fleet with positive jump range.
		return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0d;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
		// Without the append bit, or with no task to append to, the clicked point becomes a new
		// routed general jump.
		if(task == null || (flags & 1) == 0) {
			generalJump(clickPos);
			return;
		}

		// flag bit 1 set: chain the jump onto the current task
		JumpTask lastJumpTask = task.getLastJumpTask();
		if(lastJumpTask != null) {
			if(lastJumpTask instanceof SystemJumpTask) {
				SystemJumpTask systemJumpTask = (SystemJumpTask) lastJumpTask;
				JumpTask jumpTask = getGeneralJumpTask(systemJumpTask.getTarget(), clickPos, routeConstraint, null);
				if(jumpTask != null) {
					task.appendChainedTask(jumpTask);
				}
			} else if(lastJumpTask instanceof DeepSpaceJumpTask) {
				DeepSpaceJumpTask deepSpaceJumpTask = (DeepSpaceJumpTask) lastJumpTask;
				// A deep space end point is turned into a solar model so routing can start from
				// it.
				JumpTask jumpTask = getGeneralJumpTask(context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceJumpTask.getTarget()), clickPos, routeConstraint, null);
				if(jumpTask != null) {
					task.appendChainedTask(jumpTask);
				}
			}
		} else {
			JumpTask jumpTask = getGeneralJumpTask(solarModel, clickPos, routeConstraint, null);
			if(jumpTask != null) {
				task.appendChainedTask(jumpTask);
			}
		}
	}
};

private final SolarPointAction moveAction = new SolarPointAction() {
	@Override
	public String getName() {
		return "Move";
	}

	@Override
	public boolean isValid() {
		// Requires a mobile fleet that can accelerate.
		return fleetCapabilities.isMobile && fleetCapabilities.acceleration > 0.0;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
		moveTo(clickPos.x, clickPos.y, 0d);
	}
};

private final SolarPointAction stopAction = new SolarPointAction() {
	@Override
	public String getName() {
		return "Stop";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, DiasporaClock clock) {
		// Clearing first interrupts the running task; stop then installs a StopTask, or, when
		// orbiting, clears the task again and leaves the orbit in place.
		setTask(null);
		stop();
	}
};

private final SolarObjectAction buildOrbitalAction = new SolarObjectAction() {
	@Override
	public String getName() {
		return "Build orbital station";
	}

	@Override
	public boolean isValidTarget(int flags, SolarObject target) {
		if(flags != 0) {
			return false;
		}
		// Only a plain click; BuildStationTask decides whether this fleet can build at the target.
		return BuildStationTask.canFleetAchieve(Fleet.this, target);
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
		// warn player about occupying
		if(faction.occupationWillBreachContainmentDemand(solarModel)
				&& JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Occupying this system will breach demands placed upon you.\nThis may have severe consequences, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		// Other factions already occupying the system are named in a second confirmation;
		// cancelling either one aborts.
		List<Faction> nonZeroState = getNonPlayerLocalOccupiers();
		if(nonZeroState.size() > 0 && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), StringUtil.listToString(nonZeroState) + " occupy this system.\nThis will be reduce relations, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		// A resource field needs the zone chosen from getParameters; other orbitables build
		// directly.
		if(target instanceof OrbitalResourceField) {
			ResourceZone zone = (ResourceZone) parameter;
			buildOrbital((OrbitalResourceField) target, zone.getType());
		} else if(target instanceof Orbitable) {
			buildOrbital((Orbitable) target);
		}
	}

	@Override
	public List<Object> getParameters(int flags, SolarObject target) {
		// For a resource field each resource zone becomes a choice; other targets need no
		// parameter.
		if(target instanceof OrbitalResourceField) {
			OrbitalResourceField orf = (OrbitalResourceField) target;
			List<Object> parameters = new LinkedList<Object>();
			for(ResourceZone resourceZone : orf.getResourceZones()) {
				parameters.add(resourceZone);
			}
			return parameters;
		}
		return null;
	}
};

private final SolarObjectAction buildBaseAction = new SolarObjectAction() {
	@Override
	public String getName() {
		return "Build base station";
	}

	@Override
	public boolean isValidTarget(int flags, SolarObject target) {
		if(flags != 0) {
			return false;
		}
		if(target instanceof VisitablePlanet) {
			 Planet p = (Planet) target;
			 // Only visitable planets qualify, and BuildBaseTask decides whether this fleet can
			 // build there.
			 return BuildBaseTask.canFleetAchieve(Fleet.this, (Planet) target);
		}
		return false;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
		// warn player about occupying
		if(faction.occupationWillBreachContainmentDemand(solarModel)
				&& JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Occupying this system will breach demands placed upon you.\nThis may have severe consequences, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		List<Faction> nonZeroState = getNonPlayerLocalOccupiers();
		if(nonZeroState.size() > 0 && JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), StringUtil.listToString(nonZeroState) + " occupy this system.\nThis will be reduce relations, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		ResourceZone zone = (ResourceZone) parameter;
		// parameter is one of the zones listed by getParameters; its type is passed on to
		// buildBase.
		buildBase((Planet) target, zone.getType());
	}

	@Override
	public List<Object> getParameters(int flags, SolarObject target) {
		// The cast relies on isValidTarget having accepted only a VisitablePlanet.
		VisitablePlanet planet = (VisitablePlanet) target;
		List<Object> parameters = new LinkedList<Object>();
		for(ResourceZone resourceZone : planet.getResourceZones()) {
			parameters.add(resourceZone);
		}
		return parameters;
	}
};

private final SolarObjectAction schwarzschildJumpAction = new SolarObjectAction() {
	@Override
	public String getName() {
		return "Schwarzschild Jump";
	}

	@Override
	public boolean isValidTarget(int flags, SolarObject target) {
		if(flags != 0) {
			return false;
		}
		if(target instanceof OrbitableStar) {
			 // Only stars qualify, and SchwarzschildJumpTask decides whether this fleet can make
			 // the jump.
			 return SchwarzschildJumpTask.canFleetAchieve(Fleet.this, (OrbitableStar) target);
		}
		return false;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
		schwarzschildJump((OrbitableStar) target);
	}

	@Override
	public List<Object> getParameters(int flags, SolarObject target) {
		return null;
	}
};

private final SolarObjectAction planetaryLandingAction = new SolarObjectAction() {
	@Override
	public String getName() {
		return "Land";
	}

	@Override
	public boolean isValidTarget(int flags, SolarObject target) {
		if(flags != 0) {
			return false;
		}
		if(target instanceof VisitablePlanet) {
			 // Only visitable planets qualify, and PlanetaryLandingTask decides whether this fleet
			 // can land.
			 return PlanetaryLandingTask.canFleetAcheive(Fleet.this, (Planet) target);
		}
		return false;
	}

	@Override
	public void act(Point2D.Double clickPos, int flags, SolarObject target, Object parameter, DiasporaClock clock) {
		planetaryLanding((Planet) target);
	}

	@Override
	public List<Object> getParameters(int flags, SolarObject target) {
		return null;
	}
};

/**
 * Import and export share the same validity rule and differ only in the rendezvous action handed
 * over on arrival.
 */
private final GeneralObjectAction importAction = new GeneralObjectAction() {
	// One action object is reused for every import order from this fleet.
	private final RendezvousAction action = new ImportRendezvousAction();

	@Override
	public String getName() {
		return "Import";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		// A planet target is resolved to its linked fleet.
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		// Nothing to trade with, or the fleet itself.
		if(other == null || other == Fleet.this) {
			return false;
		}
		// same faction, this is always valid
		if(other.getFaction() == faction) {
			return true;
		}
		// different faction, need an active trade treaty
		return faction.getRelationTo(other.getFaction()).isActiveTreaty(TreatyType.Trade);
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		rendezvous(other, action);
	}
};

/**
 * Export order; same target rule as import.
 */
private final GeneralObjectAction exportAction = new GeneralObjectAction() {
	private final RendezvousAction action = new ExportRendezvousAction();

	@Override
	public String getName() {
		return "Export";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		if(other == null || other == Fleet.this) {
			return false;
		}
		// same faction, this is always valid
		if(other.getFaction() == faction) {
			return true;
		}
		// different faction, need an active trade treaty
		return faction.getRelationTo(other.getFaction()).isActiveTreaty(TreatyType.Trade);
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		rendezvous(other, action);
	}
};

private final GeneralObjectAction trackGeneralAction = new GeneralObjectAction() {
	private final RendezvousAction action = new TrackRendezvousAction();

	@Override
	public String getName() {
		return "Track";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		// Nothing to follow, or the fleet itself.
		if(other == null || other == Fleet.this) {
			return false;
		}
		// only foreign fleets can be tracked
		return other.getFaction() != faction;
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		rendezvous(other, action);
	}
};

/**
 * Tribute goes only to another faction that neither side is hostile to, and only when this fleet
 * holds what is demanded.
 */
private final GeneralObjectAction deliverTributeAction = new GeneralObjectAction() {
	private final RendezvousAction action = new DeliverTributeRendezvousAction();

	@Override
	public String getName() {
		return "Deliver Tribute";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		if(other == null) {
			return false;
		}
		// no tribute to the own faction
		if(other.getFaction() == faction) {
			return false;
		}
		// no tribute if either faction is hostile towards the other
		if(faction.isHostileTowards(other.getFaction()) || other.getFaction().isHostileTowards(faction)) {
			return false;
		}
		// The freight store must hold something meeting the other faction's tribute demands.
		return hasTributeFor(other);
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		rendezvous(other, action);
	}
};

private final GeneralObjectAction rearmAction = new GeneralObjectAction() {
	private final RendezvousAction action = new RearmRendezvousAction();

	@Override
	public String getName() {
		return "Rearm";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		if(target == Fleet.this) {
			return false;
		}
		// Rearming is only with fleets of the same faction.
		if(target instanceof Fleet) {
			return ((Fleet) target).getFaction() == faction;
		}
		if(target instanceof Planet) {
			Fleet fleet = ((Planet) target).getLinkedFleet();
			return fleet != null && fleet != Fleet.this && fleet.getFaction() == faction;
		}
		return false;
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		rendezvous(other, action);
	}
};

private final GeneralObjectAction transferAction = new GeneralObjectAction() {
	// Clock pause held while the freight transfer dialog is open.
	private final PauseLock pauseLock = new PauseLock("rendezvous");

	@Override
	public String getName() {
		return "Transfer Freight";
	}

	@Override
	protected boolean isValidGeneralTarget(int flags, Object target) {
		if(flags != 0) {
			return false;
		}
		if(target == Fleet.this) {
			return false;
		}
		if(target instanceof Fleet) {
			return ((Fleet) target).getFaction() == faction;
		}
		if(target instanceof Planet) {
			Fleet fleet = ((Planet) target).getLinkedFleet();
			return fleet != null && fleet != Fleet.this && fleet.getFaction() == faction;
		}
		return false;
	}

	@Override
	protected List<Object> getGeneralParameters(int flags, Object target) {
		return null;
	}

	@Override
	protected void actGeneral(Point2D.Double clickPos, int flags, Object target, Object extra, DiasporaClock clock) {
		Fleet other = null;
		if(target instanceof Fleet) {
			other = (Fleet) target;
		} else if(target instanceof Planet) {
			other = ((Planet) target).getLinkedFleet();
		}
		// A planet with no linked fleet gives nothing to transfer with.
		if(other == null) {
			return;
		}
		// open dialog paused
		context.getClock().pause(pauseLock);
		// The clock stays paused until the dialog returns; the finally releases the pause even
		// when the dialog or rendezvous throws.
		try {
			FreightRendezvousActionDialog d = new FreightRendezvousActionDialog(context.getFrameManager().getSolarFrame(), Fleet.this, other, context);
			d.pack();
			d.setVisible(true);
			if(!d.isCanceled()) {
				rendezvous(other, d.getRendezvousAction());
			}
		} finally {
			context.getClock().release(pauseLock);
		}
	}
};

private final GeneralObjectAction immigrationAction = new GeneralObjectAction()
{
	@Override
	public String getName() { return "Immigration"; }
	private final PauseLock pauseLock = new PauseLock("rendezvous");

	@Override
	protected boolean isValidGeneralTarget(int index, Object target)
	{
		if (index != 0) return false;
		// This fleet needs some accommodation, and the source must be a friendly fleet with
		// inhabitants.
		if (Fleet.this.getTotalAccommodation() <= 0) return false;
		if (target == Fleet.this) return false;
		if (target instanceof Fleet)
		{
			final Fleet fleet = (Fleet)target;
			return fleet.getFaction() == Fleet.this.faction && fleet.getTotalInhabitants() > 0;
		}
		if (target instanceof Planet)
		{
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
			// The clock stays paused while the immigration dialog is shown and is released in the
			// finally.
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
		// This fleet needs inhabitants, and the destination must be a friendly fleet with
		// accommodation.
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
		// Only a mobile fleet can go and join another, which must share its faction.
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
		// Any foreign fleet, or a planet whose linked fleet is foreign, can be intercepted.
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
		// Needs jump range and an inter-system link as target.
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
		// A mobile fleet may orbit any orbitable body.
		return isMobile() && object instanceof Orbitable;
	}
	@Override
	public void act(Point2D.Double point, int index, SolarObject object, Object target, DiasporaClock clock) { orbit((Orbitable)object); }
	@Override
	public List< Object > getParameters(int index, SolarObject object) { return null; }
};

private final SolarObjectAction orbitAction2 = new SolarObjectAction()
{
	@Override
	public String getName() { return "Orbit"; }
	@Override
	public boolean isValidTarget(int index, SolarObject object)
	{
		if (index != 0) return false;
		// A mobile fleet may enter any orbital resource field.
		return isMobile() && object instanceof OrbitalResourceField;
	}
	@Override
	public void act(Point2D.Double point, int index, SolarObject object, Object target, DiasporaClock clock) { orbit((OrbitalResourceField)object); }
	@Override
	public List< Object > getParameters(int index, SolarObject object) { return null; }
};

/**
 * Turns freight store limit alerts into player faction alerts after a fixed delay: a breach gone
 * within the delay never raises, and an alert is retracted only when the latest breach is at least
 * that delay old.
 */
private final FreightStoreAlertListener freightStoreAlertListener = new FreightStoreAlertListener()
{
	@Override
	public void freightStoreLimitAlertRemoved(final FreightStore store, final FreightType type)
	{
		// Only player fleets track these alerts; the retraction is scheduled after the same delay
		// used for raising.
		if (faction != null && faction.isPlayerFaction()) context.getTaskManager().scheduleRelative(new Runnable()
		{
			@Override
			public void run()
			{
				// The store may have alerted again meanwhile, in which case the alert stays.
				if (!store.isAlerted(type))
				{
					final FleetFreightAlert alert = getFleetFreightAlert(type);
					final FactionAlert factionAlert = alert.alert;
					// Keeps the alert while the latest breach is younger than the delay.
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
		// A null context means the fleet has not been initialised, and empty fleets raise nothing.
		if (context != null && faction != null && faction.isPlayerFaction() && Fleet.this.getNumberOfMembers() > 0)
		{
			final FleetFreightAlert ffAlert = getFleetFreightAlert(type);
			// Recording the breach time here lets a pending retract task see that a fresh breach
			// happened.
			ffAlert.lastBreachTimeMillans = context.getClock().getTimeInMillans();
			context.getTaskManager().scheduleRelative(new Runnable()
			{
				@Override
				public void run()
				{
					// The fleet may have been destroyed during the delay.
					if (isDestroyed()) return;
					if (store.isAlerted(type))
					{
						FactionAlert alert = ffAlert.alert;
						// Raises only if no alert is held or the faction no longer has it, so the
						// same breach is not raised twice.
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

/**
 * Fleet this one has joined, set and read by setJoined and getJoined under the lock.
 */
private Fleet joined = null;

// Single-unit manifests for each freight type.
private static final List< ManifestItem > SUPPLIES = new LinkedList< ManifestItem >();

/**
 * Each static list below is a one-item manifest of a single unit, passed to FreightStore.acquire
 * as the template for the freight type to draw.
 */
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

/**
 * Starts true so the first daily tick checks for damage; repairPlayer clears it once no member
 * wants repair, and memberNeedsRepairs sets it again.
 */
private boolean needsRepairs = true;

/**
 * dailyMunitionsCheck redistributes only when the store's munitions-received number differs from
 * this one.
 */
private long lastMunitionsCheckStoreReceivedSequenceNumber = -1L;

/**
 * Translucent fill and a more opaque outline for the galactic jump range ring.
 */
private static final Color JUMP_RANGE_COLOR = new Color(0, 160, 230, 10);

private static final Color JUMP_RANGE_COLOR_FADED = new Color(0, 160, 230, 100);

/**
 * Clock pause held while an engagement is being announced or confirmed.
 */
private final PauseLock combatLock = new PauseLock("interception");

/**
 * Sound played while an engagement message is showing and removed once the dialog closes.
 */
private final static DiasporaAudioPlaybackParameters SOUND_ENGAGEMENT =
	new DiasporaAudioPlaybackParameters("col03.wav", 3, 1);

/**
 * Serves to ensure that only one engagement can happen at a time.
 */
private final static Condition noEngagement = getLock().newCondition();

/**
 * Shared by all fleets: engageSingle waits on noEngagement while it is set, and queryEngage clears
 * it and signals when done.
 */
private static boolean engagementInProgress = false;

/**
 * Behaviours currently aiming at this fleet; getBehaviourTargetCount counts them by root name.
 */
private final Set< Behaviour > behaviourTargets = new HashSet< Behaviour >();

/**
 * New empty fleet: an empty cargo store with 0 capacity, a default navigational configuration and
 * no recovered state.
 */
public Fleet(final FleetDescriptor descriptor)
{
	this( descriptor, new FreightStore("Cargo", 0L), null, new NavigationalConfiguration(), null, new LinkedList< FleetMember >(), null, null, null );
}

/**
 * Shared by new and restored fleets; the recovered arguments are held until recover wires them
 * into a solar model.
 */
public Fleet(final FleetDescriptor descriptor, final FreightStore freightStore, final String freightStoreLimitsID,
	final NavigationalConfiguration initialConditions, final LinkedList< MotionSegment > recoveredMotionSegments,
	final Collection< FleetMember > recoveredConstituents, final String recoveredSystemUID, final RecoverableOrbitingConfiguration recoveredOrbitingConfiguration,
	final RecoverableTask recoveredTask)
{
	// Passes the descriptor's UID and name and the initial position and bearing to SolarObject.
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

	// Keeps the cached name, info panel and description in step with descriptor renames; setName
	// goes through the descriptor, so this listener is where the name field changes.
	descriptor.addFleetDescriptorListener(new FleetDescriptorListener()
	{
		@Override
		public void nameChanged(FleetDescriptor descriptor, String oldName, String newName)
		{
			name = newName;
			updateInfoGenerator();

			// Rebuilding capabilities renews the description lines, which start with the name.
			updateFleetCapabilities();
		}
	});

	// Registers this fleet so quoteImage can forward the store's market quotes.
	freightStore.addFreightStoreMarketListener(this);
	this.recoveredConstituents = recoveredConstituents;
}

/**
 * Landing pins the fleet to the planet, so any orbit or motion plan is dropped; passing null only
 * clears the fleet's side of the link.
 */
public void setLinkedPlanet(final Planet linkedPlanet)
{
	final ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		if (linkedPlanet != null)
		{
			orbitingConfiguration = null;
			motionSegments = null;
		}
		this.linkedPlanet = linkedPlanet;
	}
	finally { lock.unlock(); }
}

public void setLinkedPlanetUID(final String recoveredLinkedPlanetUID)
{
	this.recoveredLinkedPlanetUID = recoveredLinkedPlanetUID;
}

/**
 * Without a faction the ID is only stored; with one it is resolved to limits and applied to the
 * store.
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
 * Compacts the age arrays into one datum per age holding anyone; empty ages are skipped, so an
 * empty fleet gives an empty list.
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
 * Returns the live arrays, not copies; writes to them bypass totalInhabitants and the listeners.
 */
public long[] getMaleInhabitants() { return maleInhabitants; }

public long[] getFemaleInhabitants() { return femaleInhabitants; }

/**
 * Writes each datum's counts into its age slot and rebuilds totalInhabitants from the data alone;
 * ages absent from the data keep their old counts.
 */
public void setInhabitantData(Collection<InhabitantDatum> inhabitantData)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		totalInhabitants = 0;
		for (InhabitantDatum datum : inhabitantData)
		{
			maleInhabitants[datum.getAge()] = datum.getMale();
			femaleInhabitants[datum.getAge()] = datum.getFemale();
			totalInhabitants += datum.getMale() + datum.getFemale();
		}
		// Listeners get copies, so later changes to the arrays do not reach them.
		long[] maleInhabitantsEvent = maleInhabitants.clone();
		long[] femaleInhabitantsEvent = femaleInhabitants.clone();
		for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
	}
	finally
	{lock.unlock();}
}

/**
 * Array form of the collection setter, with the same rules.
 */
public void setInhabitantData(InhabitantDatum[] inhabitantData)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		totalInhabitants = 0;
		for (InhabitantDatum datum : inhabitantData)
		{
			maleInhabitants[datum.getAge()] = datum.getMale();
			femaleInhabitants[datum.getAge()] = datum.getFemale();
			totalInhabitants += datum.getMale() + datum.getFemale();
		}
		long[] maleInhabitantsEvent = maleInhabitants.clone();
		long[] femaleInhabitantsEvent = femaleInhabitants.clone();
		for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
	}
	finally
	{lock.unlock();}
}

/**
 * Adopts the given arrays themselves, not copies, and recounts the total over every age.
 */
public void setInhabitants(long[] maleInhabitants, long[] femaleInhabitants)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		this.maleInhabitants = maleInhabitants;
		this.femaleInhabitants = femaleInhabitants;

		long[] maleInhabitantsEvent = this.maleInhabitants.clone();
		long[] femaleInhabitantsEvent = this.femaleInhabitants.clone();

		totalInhabitants = 0;
		for (int index = 0; index < maleInhabitants.length; index++)
			totalInhabitants += (maleInhabitants[index] + femaleInhabitants[index]);

		for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
	}
	finally
	{lock.unlock();}
}

/**
 * Adds age by age over the arguments' length; arguments longer than INHABITANT_MAX_AGE throw
 * ArrayIndexOutOfBoundsException.
 */
public void addInhabitants(long[] maleInhabitants, long[] femaleInhabitants)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		for (int index = 0; index < maleInhabitants.length; index++)
		{
			this.maleInhabitants[index] += maleInhabitants[index];
			this.femaleInhabitants[index] += femaleInhabitants[index];
			totalInhabitants += (maleInhabitants[index] + femaleInhabitants[index]);
		}

		long[] maleInhabitantsEvent = this.maleInhabitants.clone();
		long[] femaleInhabitantsEvent = this.femaleInhabitants.clone();

		for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
	}
	finally
	{lock.unlock();}
}

/**
 * Adds to a single age and notifies listeners with copies of the arrays.
 */
public void addInhabitants(int age, long male, long female)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		maleInhabitants[age] += male;
		femaleInhabitants[age] += female;
		totalInhabitants += (male + female);

		long[] maleInhabitantsEvent = this.maleInhabitants.clone();
		long[] femaleInhabitantsEvent = this.femaleInhabitants.clone();

		for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
	}
	finally
	{lock.unlock();}
}

/**
 * Lazily creates the alert record for a freight type, so each slot is allocated at most once.
 */
private FleetFreightAlert getFleetFreightAlert(FreightType freightType)
{
	int index = freightType.ordinal();
	FleetFreightAlert alert = freightAlerts[index];
	if (alert == null) alert = freightAlerts[index] = new FleetFreightAlert();
	return alert;
}

/**
 * Must run before the fleet is used: it initialises the agent link and store, builds the menus and
 * tool actions that need context, initialises members, computes capabilities and attaches the
 * freight alert listener.
 */
@Override public void init(DiasporaContext context)
{
	super.init(context);

	agentLink.init(context);

	freightStore.init(context);

	// Point actions in the solar view.
	solarPointActions = new SolarPointAction[]
	{
		moveAction,
		stopAction,
	};

	// Object actions in the solar view; GeneralObjectAction entries appear here and in the
	// galactic list because they implement both interfaces.
	solarObjectActions = new SolarObjectAction[]
	{
		planetaryLandingAction,
		buildOrbitalAction,
		buildBaseAction,
		importAction,
		exportAction,
		deliverTributeAction,
		rearmAction,
		transferAction,
		immigrationAction,
		emigrationAction,
		joinAction,
		interceptGeneralAction,
		skipAction,
		orbitAction1,
		orbitAction2,
		schwarzschildJumpAction,
		trackGeneralAction,
	};

	galacticObjectActions = new GalacticObjectAction[]
	{
		galacticJumpIncapableAction,
		galacticArterialJumpAction,
		galacticTransfuseJumpAction,
		galacticGeneralJumpToSystemAction,
		importAction,
		exportAction,
		deliverTributeAction,
		rearmAction,
		transferAction,
		immigrationAction,
		emigrationAction,
		joinAction,
		interceptGeneralAction,
		trackGeneralAction,
	};

	galacticPointActions = new GalacticPointAction[]
	{
		galacticPointJumpIncapableAction,
		galacticPointTransfuseJumpAction,
		galacticPointGeneralJumpAction,
	};

	// If an active agent controls the fleet, the player must confirm suspending it before a manual
	// command; cancelling aborts.
	solarCommandAction = new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command " + getName())
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			Agent agent = Fleet.this.agentLink.getAgent();
			if (agent != null && !agent.isSuspended())
			{
				if (JOptionPane.showConfirmDialog(
					context.getFrameManager().getSolarFrame(),
					"This fleet is under agent control. Suspend agent?",
					"Confirm override agent",
					JOptionPane.OK_CANCEL_OPTION)
				!= JOptionPane.OK_OPTION) return;
				agent.setSuspended(true);
			}
			// The event modifiers are passed on; bit 1 is ActionEvent.SHIFT_MASK, which
			// querySolarCommand treats as append to the current task.
			Fleet.this.querySolarCommand(event.getModifiers());
		}
	};

	orbitPrimaryAction = new ToolAction(getIcon("diaspora/icons/dias_arrow_clockwise.png"), "orbit primary")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			// Does nothing outside a system or when the system has no primary.
			if (Fleet.this.solarModel != null)
			{
				Orbitable primary = Fleet.this.solarModel.getPrimaryOrbitable();
				if (primary != null) Fleet.this.orbit(primary);
			}
		}
	};

	galacticCommandAction = new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command " + getName())
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			Agent agent = Fleet.this.agentLink.getAgent();
			if (agent != null && !agent.isSuspended())
			{
				if (JOptionPane.showConfirmDialog(
					context.getFrameManager().getSolarFrame(),
					"This fleet is under agent control. Suspend agent?",
					"Confirm override agent",
					JOptionPane.OK_CANCEL_OPTION)
				!= JOptionPane.OK_OPTION) return;
				agent.setSuspended(true);
			}
			Fleet.this.queryGalacticCommand(event.getModifiers());
		}
	};

	dockAction = new ToolAction(getIcon("diaspora/icons/dias_connect.png"), "auto-dock")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			Fleet.this.prepareForJump();
		}
	};

	propertiesAction = new ToolAction(getIcon("diaspora/icons/dias_information.png"), "properties for " + getName())
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			context.getFrameManager().getFleetFrame().showInfo(Fleet.this.getInfoGenerator());
		}
	};

	communicateAction = new ToolAction(getIcon("diaspora/icons/dias_comment.png"), "communicate with " + getName())
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			// Shows the diplomacy view of this fleet's faction as seen by the player and marks it
			// seen in this system.
			Faction otherfactionRef = Fleet.this.getFaction();
			Faction playerFaction = context.getFactionManager().getPlayerFaction();
			if (otherfactionRef != null)
			{
				context.getFrameManager().getDiplomacyFrame().showInfo(otherfactionRef.getDiplomacyInfoGenerator(playerFaction));
				playerFaction.setSeen(otherfactionRef, true, Fleet.this.getSolarModel());
			}
		}
	};

	interceptToolAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_target4.png"), "intercept")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			// The chosen player fleet becomes the interceptor of this fleet.
			FleetSelectionDialog dialog = new FleetSelectionDialog(
				null,
				"Select interceptor",
				context,
				context.getFactionManager().getPlayerFaction(),
				Fleet.this.INTERCEPT_FILTER
			);
			dialog.pack();
			dialog.setVisible(true);
			if (!dialog.isCancelled())
			{
				Fleet fleet = dialog.getFleet();
				if (fleet != null) fleet.intercept(Fleet.this);
			}
		}
	};

	designationToolAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"), "change designation")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			Designation newDesignation = (Designation)JOptionPane.showInputDialog(
				null,
				"Select designation",
				"Change designation",
				JOptionPane.QUESTION_MESSAGE,
				null,
				Designation.values(),
				null
			);
			if (newDesignation != null) Fleet.this.setDesignation(newDesignation);
		}
	};

	callInDeliveryToolAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_package_in.png"), "call in delivery")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			FleetSelectionDialog dialog = new FleetSelectionDialog(
				null,
				"Select delivery fleet",
				context,
				context.getFactionManager().getPlayerFaction(),
				Fleet.this.INTERCEPT_FILTER
			);
			dialog.pack();
			dialog.setVisible(true);
			if (!dialog.isCancelled())
			{
				Fleet fleet = dialog.getFleet();
				// The chosen fleet comes here and exports to this fleet.
				if (fleet != null) fleet.rendezvous(Fleet.this, new ExportRendezvousAction());
			}
		}
	};

	callForCollectionToolAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_package_go.png"), "call for collection")
	{
		@Override public void actionPerformed(ActionEvent event)
		{
			FleetSelectionDialog dialog = new FleetSelectionDialog(
				null,
				"Select collection fleet",
				context,
				context.getFactionManager().getPlayerFaction(),
				Fleet.this.INTERCEPT_FILTER
			);
			dialog.pack();
			dialog.setVisible(true);
			if (!dialog.isCancelled())
			{
				Fleet fleet = dialog.getFleet();
				// The chosen fleet comes here and imports from this fleet.
				if (fleet != null) fleet.rendezvous(Fleet.this, new ImportRendezvousAction());
			}
		}
	};

	// Members are initialised from both the live and the recovered list, since a restored fleet
	// holds its members in the latter until recover.
	for (FleetMember member : constituents) member.init(context);
	for (FleetMember member : recoveredConstituents) member.init(context);

	// Capabilities and daily alerts are computed only once context exists; the alert listener is
	// attached last.
	updateFleetCapabilities();
	checkDailyAlerts();
	freightStore.addAlertListener(freightStoreAlertListener);
}

/**
 * Routed through the descriptor; its listener updates name and description.
 */
@Override public void setName(String name) {descriptor.setName(name);}

/**
 * Draws the fleet in the solar view and reports whether hitRectangle touches the icon or label;
 * nothing is drawn in an unmonitored system unless wizard mode is on.
 */
@Override public boolean drawSelf(Graphics2D graphics, long timeMillans, long lastDrawnMillis, double zoom, Rectangle hitRectangle,
		Rectangle clipRectangle, FontMetrics metrics, List<LabelProperties> labels, Rectangle2D.Double viewBounds)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		if (solarModel == null) return false;
		if (!solarModel.getVolume().isPlayerMonitored() && !context.isWizardMode()) return false;

		// Advances the position to the frame time before anything is drawn.
		this.lastDrawnMillis = lastDrawnMillis;
		updateNavigationalConfiguration(timeMillans);

		AffineTransform savedTransform = graphics.getTransform();
		Stroke savedStroke = graphics.getStroke();
		try
		{
			// For a selected commandable fleet one guide is drawn: an intercept line when the
			// target shares the system, else the motion plan, else the orbit.
			if (selected && isPlayerCommandable())
			{
				if (intercepting != null && intercepting.getSolarModel() == solarModel)
				{
					getPerfectPredictedNavigationalConfig(timeMillans, configBuffer1);
					intercepting.getPerfectPredictedNavigationalConfig(timeMillans, configBuffer2);
					Color interceptIndicatorColor;
					// An InterceptTask supplies its own line colour; red otherwise.
					if (task != null && task instanceof InterceptTask) interceptIndicatorColor = ((InterceptTask)task).getInterceptIndicatorColor();
					else interceptIndicatorColor = Color.RED;
					graphics.setColor(interceptIndicatorColor);
					graphics.setStroke(SolarCanvas.getStroke((float)(0.4 / zoom)));
					SolarCanvas.drawClippedLine(graphics, configBuffer1.getX(), configBuffer1.getY(), configBuffer2.getX(), configBuffer2.getY(), viewBounds);
					graphics.setStroke(savedStroke);
				}
				else if (motionSegments != null)
				{
					graphics.setColor(faction.getFactionColours().getFadedColor());
					for (MotionSegment segment : motionSegments) segment.drawMotionPlan(graphics, timeMillans, zoom, viewBounds);
				}
				else if (orbitingConfiguration != null)
				{
					graphics.setColor(faction.getFactionColours().getFadedColor());
					orbitingConfiguration.drawSelf(graphics, timeMillans, zoom, clipRectangle, viewBounds);
				}
			}

			// From here drawing is in fleet-centred, heading-rotated coordinates.
			graphics.transform(getPositionalTransform(timeMillans));
			graphics.setColor(faction.getFactionColours().getRangeColor());
			graphics.fill(RANGE_SHAPE);
			float scaledSize = (float)(6.0 / zoom);
			graphics.setStroke(SolarCanvas.getStroke((float)(0.8 / zoom)));
			graphics.setColor(faction.getFactionColours().getFadedColor());
			graphics.draw(RANGE_SHAPE);

			// A fleet linked to a planet is drawn only as its range
			if (linkedPlanet != null) return false;

			int drawCount = 0;
			AffineTransform positionalTransform = graphics.getTransform();
			graphics.transform(getShapeTransform(zoom));
			// The icon is scaled by 1/zoom so it keeps a constant screen size.
			Path2D.Double shape = fleetCapabilities.drawProperties.getShape();
			if (designation == null) designation = Designation.None;
			graphics.setColor(designation.getPrimaryColor());
			graphics.fill(shape);
			// Player fleets outline in their designation's second colour, others in the colour of
			// the faction's player attitude.
			if (faction.isPlayerFaction()) graphics.setColor(designation.getSecondaryColor());
			else graphics.setColor(faction.getPlayerAttitude().getPrimaryColor());
			graphics.setStroke(outlineStroke);
			graphics.draw(shape);
			// Hit-testing uses the icon shape under the current transform.
			boolean hit = hitRectangle != null && graphics.hit(hitRectangle, shape, false);
			graphics.setTransform(positionalTransform);

			// The trail is drawn only while moving freely, not in orbit.
			if (speed > 0.0 && orbitingConfiguration == null)
			{
				graphics.transform(getPathTransform(zoom));
				graphics.setColor(Color.WHITE);
				graphics.setStroke(PATH_STROKE);
				graphics.draw(PATH);
				graphics.setTransform(positionalTransform);
			}

			// Names appear only at or above displayNameZoomFactor; the label is queued with its
			// absolute transform for later drawing rather than drawn here.
			if (zoom >= displayNameZoomFactor)
			{
				AffineTransform labelTransform = getLabelTransform(zoom);
				AffineTransform absoluteLabelTransform = (AffineTransform)graphics.getTransform().clone();
				absoluteLabelTransform.concatenate(labelTransform);
				graphics.transform(labelTransform);
				Rectangle2D stringBounds = metrics.getStringBounds(name, graphics);
				// The label's bounds count as part of the hit area.
				hit |= hitRectangle != null && graphics.hit(hitRectangle, stringBounds, false);
				labels.add(new LabelProperties(absoluteLabelTransform, faction.getFactionColours().getPrimaryColor(), name));
			}
			return hit;
		}
		finally
		{
			// Graphics state is restored on every path, including the early return for a linked
			// planet.
			graphics.setStroke(savedStroke);
			graphics.setTransform(savedTransform);
		}
	}
	finally {lock.unlock();}
}

public RecoverableOrbitingConfiguration getRecoverableOrbitingConfiguration()
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		// Null when not orbiting; otherwise the orbit's own saveable form.
		if (orbitingConfiguration == null) return null;
		else return orbitingConfiguration.getRecoverableOrbitingConfiguration();
	}
	finally {lock.unlock();}
}

public Planet getLinkedPlanet() {return linkedPlanet;}

public String getLinkedPlanetUID() {return linkedPlanet == null ? null : linkedPlanet.getUID();}

/**
 * Second phase of loading: places the fleet in its saved system, restores orbit, planet link,
 * members, motion and task, then reattaches alerting and any pending spares shortfall. An unknown
 * system UID is logged and the method returns at once, before members or task are recovered.
 */
public void recover(RecoveryYellowPages model) {
	SolarModel sm = null;
	if (recoveredSystemUID != null) {
		sm = model.getSolarModel(recoveredSystemUID);
		if (sm == null) {
			logger.info(getName() + ": could not find " + recoveredSystemUID);
			return;
		}

		sm.addSolarObject(this);
		if (recoveredOrbitingConfiguration != null) {
			OrbitingConfiguration oc = recoveredOrbitingConfiguration.recover(sm);
			if (oc != null) {
				setOrbitingConfiguration(oc);
			}
		}
		if (recoveredLinkedPlanetUID != null) {
			SolarObject so = sm.getByUID(recoveredLinkedPlanetUID);
			if (so != null && so instanceof Planet) {
				Planet planet = (Planet) so;
				// Both sides of the link are set: the fleet's field and the planet's back
				// reference.
				linkedPlanet = planet;
				planet.setLinkedFleet(this);
			}
		}
	}

	// Every member gets its fleet in a first pass and is recovered in a second.
	for (FleetMember f : recoveredConstituents) {
		f.recoverFleet(this);
	}
	for (FleetMember f : recoveredConstituents) {
		f.recover();
	}
	// The holding list is emptied once its members are recovered.
	recoveredConstituents.clear();
	updateFleetCapabilities();

	if (recoveredMotionSegments != null) {
		motionSegments = recoveredMotionSegments;
	}

	if (recoveredTask != null) {

		// Callback priority: a saved behaviour UID wins, then the faction controller for
		// non-player fleets, then the no-op manual callback.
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
		// Build and landing tasks are not resumed after loading; other recovered tasks are
		// installed directly, without start() being called, and their callback is told.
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
	// A shortfall saved by playerDailyTick is scheduled again at its stored time, the stored
	// percentage turned back into a fraction, so 7 becomes 0.07.
	if (whenToExhaustAiKey != null && failureChanceAiKey != null) {
		SparesShortfall sparesShortfall = new SparesShortfall(failureChanceAiKey.doubleValue() / 100.0);
		context.getTaskManager().scheduleAbsolute(sparesShortfall, whenToExhaustAiKey);
	}
}

@Override
public String[] getDescription(GameState gameState) {
	// Wizard mode appends threat, mobile threat and maintenance in SCU after the normal lines.
	if (context.isWizardMode()) {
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
	return AffineTransform.getScaleInstance(1 / perspective, 1 / perspective);
}

protected AffineTransform getShapeTransform(double perspective) {
	// Rotating by the negative heading undoes the positional rotation, so the icon stays upright;
	// it is then scaled by 1/zoom.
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
	// Same counter-rotation as the icon, at 0.8 scale, shifted by the draw properties' label
	// offset.
	AffineTransform labelTransform = AffineTransform.getRotateInstance(-getAngle());
	labelTransform.concatenate(AffineTransform.getScaleInstance(0.8 / perspective, 0.8 / perspective));
	Point2D.Double offset = fleetCapabilities.drawProperties.getLabelOffset();
	labelTransform.concatenate(AffineTransform.getTranslateInstance(offset.x, offset.y));
	return labelTransform;
}

/**
 * Advances the fleet to time from the linked planet, the motion segments (consuming finished ones
 * and telling the task) or the orbit, then updates the trend and, while intercepting, replans.
 * Calls for a time at or before the last update do nothing.
 */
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

		// Nullified means no new position; it stays set when no source of motion applies.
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
			boolean TerminalMotionSegmentTested = false;
			// The loop drops every segment that ended before time, leaving configBuffer1 at the
			// end state of the last one dropped, and stops at the first segment still running.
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
					// A finished segment is removed and its end state kept in case no later
					// segment applies.
					motionSegments.removeFirst();
					ms.getEndNavigationalConfiguration(configBuffer1);
				}
				if (motionSegments.isEmpty()) {
					// Plan exhausted: the task is told with both times set to now.
					if (task != null) {
						task.lastMotionSegmentsComplete(time, time);
					}
					break;
				}

				MotionSegment nextMotionSegment;
				nextMotionSegment = motionSegments.peekFirst();

				long endTime = ms.getEndTimeInMillans();

				// When the next segment is the terminal one, the fleet's state is committed first
				// so the task sees it, and the task is told with the real end time; the flag
				// limits this to once per call.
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

			// Trend is the displacement since the previous sample over the elapsed millans; moving
			// 30 units in 10 millans gives trendSpeed 3.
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

		// Recorded even when nothing moved, so repeat calls for the same time return early.
		positionTimeInMillans = time;

		// Intercept tracking
		if (intercepting != null) {
			// Intercept tracking: estimate the time to reach the target and replan when the aim
			// drifts.
			intercepting.getPerfectPredictedNavigationalConfig(time, configBuffer2);
			double dx = configBuffer2.getX() - x;
			double dy = configBuffer2.getY() - y;
			double distance = Math.sqrt(dx * dx + dy * dy);

			// Time to target from the closing speed and this fleet's acceleration; -1 when it
			// cannot accelerate.
			long tti = minimumTimeToTargetMillans(speed + configBuffer2.getSpeed(), fleetCapabilities.acceleration, distance);
			boolean overrideInterceptTracking = false;
			if (task != null && task instanceof InterceptTask) {
				InterceptTask interceptTask = (InterceptTask) task;
				interceptTask.interceptTick(time, distance, tti);
				// An InterceptTask can stop automatic replanning.
				overrideInterceptTracking = interceptTask.overrideInterceptTracking();
			}

			if (intercepting != null && !intercepting.isDestroyed()) {
				// Replanning needs a usable time estimate and no veto.
				if (!overrideInterceptTracking && tti >= 0) {
					// Target state predicted at now plus the time to target, using its trend
					// bearing and speed.
					getInterceptConfig(intercepting, time + tti, configBuffer2);
					Point2D.Double point = new Point2D.Double(configBuffer2.getX(), configBuffer2.getY());
					// replot when there is no plan or the predicted intercept point moved by more than a tenth of the distance
					if (motionSegments == null || motionSegments.size() == 0 || motionSegments.peekFirst() instanceof TerminalMotionSegment
							|| interceptPoint == null || separation(interceptPoint, point) > distance * 0.1) {
						// The new course starts now and aims at the predicted point.
						intercept(configBuffer2.getX(), configBuffer2.getY(), configBuffer2.getSpeed(), configBuffer2.getBearing(), time);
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
 * Predicts where intercepted will be at time, then replaces the bearing with its trend bearing and
 * raises the speed to its trend speed if that is larger.
 */
public final void getInterceptConfig(Fleet intercepted, long time, NavigationalConfiguration cws) {
	intercepted.getPerfectPredictedNavigationalConfig(time, cws);
	cws.setBearing(intercepted.trendBearing);
	cws.setSpeed(Math.max(cws.getSpeed(), intercepted.trendSpeed));
}

/**
 * Solves d = v t + a t² / 2 for the positive t, truncated to whole millans; v 0, a 2, d 100 gives
 * sqrt(400) / 2 = 10. Returns -1 when acceleration is 0 or below.
 */
private final static long minimumTimeToTargetMillans(double v_int, double afa, double df) {
	if (afa <= 0.0) {
		return -1;
	}
	return (long) ((-v_int + Math.sqrt(v_int * v_int + 2 * afa * df)) / afa);
}

/**
 * Euclidean distance between two points.
 */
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
 * Goes within RANGE of target, then takes up the target's parking: orbit the planet it is linked
 * to, the body it orbits, or the field it is in; with none of these the follow-on is null.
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
 * A null or destroyed target clears the task instead.
 */
public void rendezvous(Fleet target, RendezvousAction action, FleetTaskCallback taskCallback) {
	if (target != null && !target.isDestroyed()) {
		setTask(new RendezvousTask(this, context, taskCallback, target, RANGE, action));
	} else {
		setTask(null);
	}
}

/**
 * A null or destroyed target clears the task instead of intercepting.
 */
public void intercept(Fleet target) {
	if (target != null && !target.isDestroyed()) {
		setTask(new InterceptTask(this, context, MANUAL_TASK_CALLBACK, target, RANGE));
	} else {
		setTask(null);
	}
}

/**
 * Enters the resource field with no follow-on task.
 */
public void orbit(OrbitalResourceField orf) {
	setTask(new EnterAsteroidFieldTask(this, context, MANUAL_TASK_CALLBACK, orf, null));
}

/**
 * The station task runs once the fleet is inside the field.
 */
public void buildOrbital(OrbitalResourceField orf, ResourceType forOrbital) {
	BuildStationTask buildStationTask = new BuildStationTask(this, context, MANUAL_TASK_CALLBACK, orf, forOrbital);
	setTask(new EnterAsteroidFieldTask(this, context, MANUAL_TASK_CALLBACK, orf, buildStationTask));
}

/**
 * Already landed at the orbiter: build at once; otherwise orbit it first, the star or relative
 * orbit task chosen by type.
 */
public void buildOrbital(Orbitable orbiter) {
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

/**
 * Already landed there: build at once; otherwise orbit the planet first.
 */
public void buildBase(Planet planet, ResourceType forOrbital) {
	if (getLinkedPlanet() == planet) {
		setTask(new BuildBaseTask(this, context, MANUAL_TASK_CALLBACK, planet, forOrbital));
	} else {
		BuildBaseTask buildBaseTask = new BuildBaseTask(this, context, MANUAL_TASK_CALLBACK, planet, forOrbital);
		setTask(new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, planet, buildBaseTask));
	}
}

/**
 * Orbit the planet first; the landing task follows.
 */
public void planetaryLanding(Planet target) {
	PlanetaryLandingTask planetaryLandingTask = new PlanetaryLandingTask(this, context, MANUAL_TASK_CALLBACK, target);
	setTask(new RelativeOrbitTask(this, context, MANUAL_TASK_CALLBACK, target, planetaryLandingTask));
}

/**
 * Moves to the point (0, 0) and then runs the jump task.
 */
public void schwarzschildJump(OrbitableStar target) {
	SchwarzschildJumpTask schwarzschildJumpTask = new SchwarzschildJumpTask(this, context, MANUAL_TASK_CALLBACK);
	setTask(new MoveToTask(this, context, MANUAL_TASK_CALLBACK, 0.0, 0.0, 0.0, schwarzschildJumpTask));
}

/**
 * Stars need the star orbit task; every other orbitable a relative orbit.
 */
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

/**
 * Arterial jump along one link, with no onward waypoints or follow-on task.
 */
public void jump(InterSystemLink isl) {
	// TODO TEST/validate intersystem link here
	setTask(new ArterialJumpTask(this, context, MANUAL_TASK_CALLBACK, isl, null, null));
}

public DeepSpaceKey calcJumpTowards(SolarModel other) {
	return calcJumpTowards(solarModel, other);
}

/**
 * Returns null when other is within range, meaning a direct jump; otherwise a deep space key one
 * full jump towards it. Range 1 from (0, 0) at a bearing of 0 gives the key (20000, 0).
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
 * Same as the system version but starting from a deep space cell.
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

public DeepSpaceKey calcJumpTowards(final DeepSpaceKey destination)
{
	return calcJumpTowards(solarModel, destination);
}

/**
 * Unlike the SolarModel versions, a destination within range is returned itself rather than null,
 * so the jump goes straight there.
 */
public DeepSpaceKey calcJumpTowards(final SolarModel startModel,
									final DeepSpaceKey destination)
{
	final double d = startModel.getStraightLineDistance(new Point2D.Double(destination.getX(), destination.getY()));

	if (d <= fleetCapabilities.jumpDriveRange + 0.01)
	{
		return destination;
	}
	else
	{
		final double bearing =
				MotionPlan.getBearing(destination.getX() - startModel.getX(),
									  destination.getY() - startModel.getY());
		final double x =
				startModel.getX()
						+ fleetCapabilities.jumpDriveRange * 20000 * Math.cos(bearing);
		final double y =
				startModel.getY()
						+ fleetCapabilities.jumpDriveRange * 20000 * Math.sin(bearing);

		return new DeepSpaceKey(x, y);
	}
}

/**
 * Deep space to deep space, with the same rule of returning the destination when in range.
 */
public DeepSpaceKey calcJumpTowards(final DeepSpaceKey startKey,
									final DeepSpaceKey destination)
{
	final double d =
			startKey.getStraightLineDistance(new Point2D.Double(destination.getX(), destination.getY()));

	if (d <= fleetCapabilities.jumpDriveRange + 0.01)
	{
		return destination;
	}
	else
	{
		final double bearing =
				MotionPlan.getBearing(destination.getX() - startKey.getX(),
									  destination.getY() - startKey.getY());
		final double x =
				startKey.getX()
						+ fleetCapabilities.jumpDriveRange * 20000 * Math.cos(bearing);
		final double y =
				startKey.getY()
						+ fleetCapabilities.jumpDriveRange * 20000 * Math.sin(bearing);

		return new DeepSpaceKey(x, y);
	}
}

/**
 * Uses the manual callback; nothing changes when no jump can be built.
 */
public void transfuseJump(final SolarModel destination)
{
	final FleetTask task = calculateTransfuseJump(destination, null,
												  MANUAL_TASK_CALLBACK);
	if (task != null)
	{
		setTask(task);
	}
}

public void transfuseJump(final SolarModel destination,
						  final FleetTask ftask)
{
	final FleetTask task = calculateTransfuseJump(destination, ftask,
												  MANUAL_TASK_CALLBACK);
	if (task != null)
	{
		setTask(task);
	}
}

/**
 * Builds a transfuse task from a system with the manual callback.
 */
private JumpTask getTransfuseJumpTask(final SolarModel from,
									  final SolarModel destination,
									  final RouteConstraint routeConstraint,
									  final FleetTask followOnTask)
{
	return calculateTransfuseJump(from, destination, followOnTask,
								  MANUAL_TASK_CALLBACK);
}

private JumpTask getTransfuseJumpTask(final DeepSpaceKey from,
									  final SolarModel destination,
									  final RouteConstraint routeConstraint,
									  final FleetTask followOnTask)
{
	return calculateTransfuseJump(from, destination, followOnTask,
								  MANUAL_TASK_CALLBACK);
}

public void transfuseJump(final SolarModel destination,
						  final FleetTaskCallback callback)
{
	final FleetTask task = calculateTransfuseJump(destination, null,
												  callback);
	if (task != null)
	{
		setTask(task);
	}
}

/**
 * Picks a general jump with the faction controller's route constraint when a controller exists,
 * else this fleet's own; null when the fleet has no jump range.
 */
public FleetTask calculateBestJump(final SolarModel destination,
								   final FleetTask followOnTask,
								   final FleetTaskCallback callback)
{
	if (fleetCapabilities.jumpDriveRange <= 0)
	{
		return null;
	}

	RouteConstraint routeConstraint = this.routeConstraint;
	final FactionController factionController =
			faction.getFactionController();
	if (factionController != null)
	{
		routeConstraint = factionController.getRouteConstraint(this);
	}

	return calculateGeneralJump(destination, followOnTask, callback,
								routeConstraint);
}

public FleetTask calculateTransfuseJump(final SolarModel destination,
										final FleetTask followOnTask,
										final FleetTaskCallback callback)
{
	return calculateTransfuseJump(solarModel, destination, followOnTask,
								  callback);
}

/**
 * Null when destroyed; raises the jump-incapable alert and returns null when the fleet cannot
 * jump. A deep space target gets a deep space task, anything else a system task, and the first hop
 * comes from calcJumpTowards.
 */
public JumpTask calculateTransfuseJump(final SolarModel currentModel,
									   final SolarModel nextModel,
									   final FleetTask followOnTask,
									   final FleetTaskCallback callback)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}

	if (nextModel.getVolume() instanceof DeepSpace)
	{
		final DeepSpaceKey deepSpaceKey =
				((DeepSpace) nextModel.getVolume()).getKey();
		return new TransfuseJumpToDeepSpaceTask(
			this,
			context,
			callback,
			calcJumpTowards(currentModel, deepSpaceKey),
			deepSpaceKey,
			followOnTask);
	}

	return new TransfuseJumpToSystemTask(
		this,
		context,
		callback,
		calcJumpTowards(currentModel, nextModel),
		nextModel,
		followOnTask);
}

/**
 * Same as the system form but starting from a deep space key.
 */
public JumpTask calculateTransfuseJump(final DeepSpaceKey currentDeepSpaceKey,
									   final SolarModel nextModel,
									   final FleetTask followOnTask,
									   final FleetTaskCallback callback)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}

	if (nextModel.getVolume() instanceof DeepSpace)
	{
		final DeepSpaceKey deepSpaceKey =
				((DeepSpace) nextModel.getVolume()).getKey();
		return new TransfuseJumpToDeepSpaceTask(
			this,
			context,
			callback,
			calcJumpTowards(currentDeepSpaceKey, deepSpaceKey),
			deepSpaceKey,
			followOnTask);
	}

	return new TransfuseJumpToSystemTask(
		this,
		context,
		callback,
		calcJumpTowards(currentDeepSpaceKey, nextModel),
		nextModel,
		followOnTask);
}

public void transfuseJump(final Point2D.Double coords)
{
	transfuseJump(coords, null);
}

/**
 * Clicked coordinates become a deep space transfuse jump from the current system.
 */
public void transfuseJump(final Point2D.Double coords,
						  final FleetTask ftask)
{
	final JumpTask task = getTransfuseJumpTask(solarModel, coords, ftask);
	if (task != null)
	{
		setTask(task);
	}
}

/**
 * The point becomes a deep space key; calcJumpTowards returns that key when within range,
 * otherwise a key one jump towards it.
 */
private JumpTask getTransfuseJumpTask(final SolarModel startSolarModel,
									  final Point2D.Double coords,
									  final FleetTask followOnTask)
{
	if (fleetCapabilities.jumpDriveRange <= 0)
	{
		return null;
	}

	final DeepSpaceKey dsk = new DeepSpaceKey(coords.x, coords.y);
	return new TransfuseJumpToDeepSpaceTask(
		this,
		context,
		MANUAL_TASK_CALLBACK,
		calcJumpTowards(startSolarModel, dsk),
		dsk,
		followOnTask);
}

public void generalJump(final Point2D.Double coords)
{
	generalJump(coords, null);
}

public void generalJump(final Point2D.Double coords,
						final FleetTask followOnTask)
{
	final JumpTask task =
			getGeneralJumpTask(solarModel, coords, routeConstraint, followOnTask);
	if (task != null)
	{
		setTask(task);
	}
}

/**
 * The route from the start system is found within the fleet's jump range and the given constraint.
 */
private JumpTask getGeneralJumpTask(final SolarModel startSolarModel,
									final Point2D.Double coords,
									final RouteConstraint routeConstraint,
									final FleetTask followOnTask)
{
	if (fleetCapabilities.jumpDriveRange <= 0)
	{
		return null;
	}

	final DeepSpaceKey dsk = new DeepSpaceKey(coords.x, coords.y);
	final LinkedList waypoints =
			startSolarModel.getGeneralRouteTo(dsk, getJumpRange(),
											  routeConstraint);
	return new GeneralJumpToDeepSpaceTask(this, context, MANUAL_TASK_CALLBACK, dsk, waypoints, followOnTask);

}

/**
 * Uses the manual callback and this fleet's route constraint.
 */
public void generalJump(final SolarModel destination)
{
	generalJump(destination, null, MANUAL_TASK_CALLBACK, routeConstraint);
}

public void generalJump(final SolarModel destination,
						final FleetTask followOnTask)
{
	generalJump(destination, followOnTask, MANUAL_TASK_CALLBACK, routeConstraint);
}

public void generalJump(final SolarModel destination,
						final FleetTaskCallback callback,
						final RouteConstraint routeConstraint)
{
   generalJump(destination, null, callback, routeConstraint);
}

public void generalJump(final SolarModel destination,
						final FleetTask followOnTask,
						final FleetTaskCallback callback,
						final RouteConstraint routeConstraint)
{
	final FleetTask task =
			calculateGeneralJump(destination, followOnTask, callback,
								 routeConstraint);
	if (task != null)
	{
		setTask(task);
	}
}

public FleetTask calculateGeneralJump(final SolarModel destination,
									  final FleetTask followOnTask,
									  final FleetTaskCallback callback)
{
	return calculateGeneralJump(destination, followOnTask, callback,
								routeConstraint);
}

public FleetTask calculateGeneralJump(final SolarModel destination,
									  final FleetTask followOnTask,
									  final FleetTaskCallback callback,
									  final RouteConstraint routeConstraint)
{
	return calculateGeneralJump(solarModel, destination, followOnTask,
								callback, routeConstraint);
}

public JumpTask calculateGeneralJump(final DeepSpaceKey deepSpaceKey,
									 final SolarModel destination,
									 final FleetTask followOnTask,
									 final FleetTaskCallback callback,
									 final RouteConstraint routeConstraint)
{
	return calculateGeneralJump(
		context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceKey),
		destination, followOnTask, callback, routeConstraint);
}

public JumpTask calculateGeneralJump(final SolarModel startSolarModel,
									 final DeepSpaceKey deepSpaceKey,
									 final FleetTask followOnTask,
									 final FleetTaskCallback callback,
									 final RouteConstraint routeConstraint)
{
	return calculateGeneralJump(startSolarModel,
								context.getGalacticModel().peekDeepSpaceSolarModel(deepSpaceKey),
								followOnTask, callback, routeConstraint);
}

/**
 * Waypoints come from getGeneralRouteTo with the current jump range; the task type follows whether
 * the destination is deep space.
 */
public JumpTask calculateGeneralJump(final SolarModel currentModel,
									 final SolarModel nextModel,
									 final FleetTask followOnTask,
									 final FleetTaskCallback callback,
									 final RouteConstraint routeConstraint)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}

	final LinkedList<SolarModel> waypoints =
			currentModel.getGeneralRouteTo(nextModel,
										   getJumpRange(), routeConstraint);

	if (nextModel.getVolume() instanceof DeepSpace)
	{
		final DeepSpaceKey deepSpaceKey =
				((DeepSpace) nextModel.getVolume()).getKey();
		return new GeneralJumpToDeepSpaceTask(
			this,
			context,
			callback,
			deepSpaceKey,
			waypoints,
			followOnTask);
	}

	return new GeneralJumpToSystemTask(
		this,
		context,
		callback,
		nextModel,
		waypoints,
		followOnTask);
}

public void asyncGeneralJump(final SolarModel destination,
							 final FleetTaskCallback callback,
							 final RouteConstraint routeConstraint)
{
	asyncGeneralJump(destination, null, callback, routeConstraint);
}

public void asyncGeneralJump(final SolarModel destination,
							 final FleetTask followOnTask,
							 final FleetTaskCallback callback,
							 final RouteConstraint routeConstraint)
{
	final FleetTask task =
			asyncCalculateGeneralJump(destination, followOnTask, callback,
									  routeConstraint);
	if (task != null)
	{
		setTask(task);
	}
}

public FleetTask asyncCalculateGeneralJump(final SolarModel destination,
										   final FleetTask followOnTask,
										   final FleetTaskCallback callback,
										   final RouteConstraint routeConstraint)
{
	return asyncCalculateGeneralJump(solarModel, destination, followOnTask,
									 callback, routeConstraint);
}

/**
 * Unlike calculateGeneralJump no route is computed here; the pending tasks get only the
 * destination.
 */
public JumpTask asyncCalculateGeneralJump(final SolarModel currentModel,
										  final SolarModel nextModel,
										  final FleetTask followOnTask,
										  final FleetTaskCallback callback,
										  final RouteConstraint routeConstraint)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}

	if (nextModel.getVolume() instanceof DeepSpace)
	{
		final DeepSpaceKey deepSpaceKey =
				((DeepSpace) nextModel.getVolume()).getKey();
		return new PendingGeneralJumpToDeepSpaceTask(
			this,
			context,
			callback,
			deepSpaceKey,
			followOnTask);
	}

	return new PendingGeneralJumpToSystemTask(
		this,
		context,
		callback,
		nextModel,
		followOnTask);
}

public void arterialJump(final SolarModel destination)
{
	arterialJump(destination, routeConstraint, null);
}

public void arterialJump(final SolarModel destination,
						 final RouteConstraint routeConstraint)
{
	arterialJump(destination, routeConstraint, null);
}

public void arterialJump(final SolarModel destination,
						 final FleetTask ftask)
{
	arterialJump(destination, routeConstraint, ftask);
}

private JumpTask getGeneralJumpTask(final SolarModel startSolarModel,
									final SolarModel destination,
									final RouteConstraint routeConstraint,
									final FleetTask ftask)
{
	return calculateGeneralJump(startSolarModel, destination, ftask,
								MANUAL_TASK_CALLBACK, routeConstraint);
}

private JumpTask getGeneralJumpTask(final DeepSpaceKey from,
									final SolarModel destination,
									final RouteConstraint routeConstraint,
									final FleetTask ftask)
{
	return calculateGeneralJump(from, destination, ftask,
								MANUAL_TASK_CALLBACK, routeConstraint);
}

/**
 * The arterial route lists systems from start to destination: the first is removed and must be the
 * start, the second is reached by the arterial link, and the rest become onward waypoints.
 */
private ArterialJumpTask getArterialJumpTask(final SolarModel startSolarModel,
											 final SolarModel destination,
											 final RouteConstraint routeConstraint,
											 final FleetTask ftask)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}

	final LinkedList<SolarModel> waypoints =
			startSolarModel.getArterialRouteTo(destination,
										   routeConstraint);
	// No arterial route exists.
	if (waypoints == null)
	{
		return null;
	}

	// This should not happen
	final SolarModel startingPoint = waypoints.removeFirst();
	if (startingPoint != startSolarModel)
	{
		return null;
	}

	final SolarModel finishingPoint = waypoints.removeFirst();
	// No direct link to the first hop means no task.
	final InterSystemLink jl = startingPoint.getArterialLink(finishingPoint);
	if (jl != null)
	{
		return new ArterialJumpTask(this, context, MANUAL_TASK_CALLBACK, jl, waypoints, ftask);
	}

	return null;
}

public void arterialJump(final SolarModel destination,
						 final RouteConstraint routeConstraint,
						 final FleetTask followOnTask)
{
	final ArterialJumpTask task = getArterialJumpTask(solarModel,
			destination, routeConstraint, followOnTask);
	if (task != null)
	{
		setTask(task);
	}
}

/**
 * Removes the first two entries of the given waypoints list, so the caller's list is changed; it
 * must start at the current system.
 */
public FleetTask calculateArterialJump(final SolarModel destination,
									   final LinkedList<SolarModel> waypoints,
									   final FleetTask followOnTask,
									   final FleetTaskCallback callback)
{
	if (isDestroyed())
	{
		return null;
	}

	if (!isJumpCapable())
	{
		raiseJumpIncapableAlert();
		return null;
	}


	// This should not happen
	final SolarModel startingPoint = waypoints.removeFirst();
	if (startingPoint != solarModel)
	{
		return null;
	}

	final SolarModel finishingPoint = waypoints.removeFirst();
	final InterSystemLink jl = solarModel.getArterialLink(finishingPoint);
	if (jl != null)
	{
		return new ArterialJumpTask(this, context, callback, jl, waypoints, followOnTask);
	}

	return null;
}

/**
 * Brings an angle into [0, 2π) by adding or subtracting one turn; only inputs within one turn of
 * that range land inside it, so -π/2 becomes 3π/2 while -5π stays negative.
 */
public static final double normalizeAngle(double angle)
{
	if (angle < 0)
	{
		return angle + 2 * Math.PI;
	}
	else if (angle >= 2 * Math.PI)
	{
		return angle - 2 * Math.PI;
	}
	else
	{
		return angle;
	}
}

/**
 * Orbit the system's primary with the given callback; null when there is no system or no primary.
 */
public FleetTask getIdleTask(final FleetTaskCallback callback)
{
	if (solarModel != null)
	{
		final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
		if (primaryOrbitable != null)
		{
			if (primaryOrbitable instanceof OrbitableStar)
			{
				return new StarOrbitTask(this, context, callback,
										 (OrbitableStar) primaryOrbitable, null);
			}
			else
			{
				return new RelativeOrbitTask(this, context, callback, primaryOrbitable, null);
			}
		}
	}

	return null;
}

/**
 * A moving fleet gets a StopTask; an orbiting one only drops its task and keeps orbiting.
 */
public void stop()
{
	if (orbitingConfiguration == null)
	{
		setTask(new StopTask(this, context, MANUAL_TASK_CALLBACK));
	}
	else
	{
		setTask(null);
	}
}

/**
 * Replaces the task with a move to the point.
 */
public void moveTo(final double targetX, final double targetY,
				   final double maxSpeed)
{
	setTask(new MoveToTask(this, context, MANUAL_TASK_CALLBACK, targetX, targetY, maxSpeed));
}

/**
 * Replaces the motion plan with an intercept course from the current state to the given point and
 * velocity, and keeps the aim point for the drift check in updateNavigationalConfiguration.
 */
public void intercept(final double px, final double py, final double pvx,
					  final double pvy, final long initialTimeInMillans)
{
	setMotionSegments(MotionPlan.getInterceptMotionSegments(x, y, angle,
			speed, fleetCapabilities.acceleration, px, py, pvx, pvy, initialTimeInMillans),
					  initialTimeInMillans);
	interceptPoint = new Point2D.Double(px, py);
}

protected static final double m2Px(final double x)
{
	return SolarScale.metresToPixels(x);
}

protected static final double px2M(final double x)
{
	return SolarScale.pixelsToMetres(x);
}

/**
 * Straight-line extrapolation from the last update, ignoring the motion plan. A time before the
 * last update logs a warning with a stack trace and returns the last position.
 */
public void getEstimatedPredictedNavigationalConfig(final long millansInFuture,
													final NavigationalConfiguration ncfg)
{
	final ReentrantLock lock = getLock();

	lock.lock();
	try
	{
		ncfg.setNullified(false);
		ncfg.setSpeed(speed);
		ncfg.setBearing(angle);

		final long elapsedTime = millansInFuture - positionTimeInMillans;

		if (elapsedTime < 0)
		{
			logger.log(Level.WARNING,
					"Trying to obtain historical navigational configuration", new Exception());
			ncfg.setX(x);
			ncfg.setY(y);
		}
		else if (elapsedTime == 0)
		{
			ncfg.setX(x);
			ncfg.setY(y);
		}
		else
		{
			// Linear extrapolation from the last known position and velocity
			ncfg.setX(x + vx * elapsedTime);
			ncfg.setY(y + vy * elapsedTime);
		}
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * Same as getPerfectPredictedNavigationalConfig.
 */
public void getSpawnedFleetNavigationalConfiguration(final long millansInFuture,
											  final NavigationalConfiguration ncfg)
{
	final ReentrantLock lock = getLock();

	lock.lock();
	try
	{
		getPerfectPredictedNavigationalConfig(millansInFuture, ncfg);
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * Walks the motion plan: segments ending before the time leave their end state, the first segment
 * spanning it gives the exact state, and the terminal segment is skipped. Without a plan the orbit
 * is used, and if nothing applies the last known state is returned.
 */
public void getPerfectPredictedNavigationalConfig(final long millansInFuture,
												  final NavigationalConfiguration ncfg)
{
	final ReentrantLock lock = getLock();

	lock.lock();
	try
	{
		ncfg.setNullified(true);
		final OrbitingConfiguration orb = orbitingConfiguration;
		if (motionSegments != null)
		{
			for (final MotionSegment ms : motionSegments)
			{
				if (ms instanceof TerminalMotionSegment)
				{
					// Ignore
				}
				else if (millansInFuture > ms.getEndTimeInMillans())
				{
					ms.getEndNavigationalConfiguration(ncfg);
				}
				else if (millansInFuture > ms.getStartTimeInMillans())
				{
					ms.getNavigationalConfiguration(millansInFuture, ncfg);
					break;
				}
			}
		}
		else if (orb != null)
		{
			orb.getNavigationalConfiguration(millansInFuture, ncfg);
		}

		// This should not really happen
		if (ncfg.isNullified())
		{
			ncfg.setNullified(false);
			ncfg.setX(x);
			ncfg.setY(y);
			ncfg.setSpeed(speed);
			ncfg.setBearing(angle);
		}
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * A plan takes the fleet out of orbit and off any planet; clearing the plan zeroes the speed.
 */
public void setMotionSegments(final LinkedList<MotionSegment> segs,
							  final long initialTimeInMillans)
{
	final ReentrantLock lock = getLock();

	lock.lock();
	try
	{
		if (segs != null)
		{
			orbitingConfiguration = null;
			leavePlanet();
		}
		else
		{
			speed = 0;
		}

		motionSegments = segs;
	}
	finally
	{
		lock.unlock();
	}
}

public List<MotionSegment> getMotionSegments()
{
	return motionSegments;
}

/**
 * An orbit clears the motion plan and any planet link; null only clears the orbit.
 */
public void setOrbitingConfiguration(final OrbitingConfiguration orb)
{
	final ReentrantLock lock = getLock();

	lock.lock();
	try
	{
		if (orb != null)
		{
			motionSegments = null;
			leavePlanet();
		}

		orbitingConfiguration = orb;
	}
	finally
	{
		lock.unlock();
	}
}

public FleetTask getTask()
{
	final ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		return task;
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * Falls back to lastTask while a behaviour has cleared the task between steps.
 */
public FleetTask getCurrentOrLastTask()
{
	final ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		return task != null ? task : lastTask;
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * After the change a non-player fleet rechecks the player's intrusion alert, since the new task
 * can change its destination.
 */
public void setTask(final FleetTask task)
{
	setTask(task, false);

	if (!faction.isPlayerFaction() && solarModel != null)
	{
		final Attitude attitude = faction.getPlayerAttitude();
		final boolean playerMonitored = solarModel.getVolume().isPlayerMonitored();
		checkIntrusionAlert(solarModel, attitude, playerMonitored);
	}
}

/**
 * An equal task is ignored. Otherwise the old task is disposed or interrupted, kept as lastTask,
 * and the new one started and announced to task listeners; null simply clears.
 */
public void setTask(FleetTask task, boolean dispose) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (this.task != null) {
			// Reissuing the same order keeps the running task.
			if (task != null && this.task.equals(task)) return;
			if (dispose) this.task.dispose();
			else this.task.interrupt();
		}
		lastTask = this.task;
		this.task = task;
		if (task != null) task.start();
		for (FleetTaskListener l: taskListeners) l.fleetTaskUpdated(this, task);
	} finally {
		lock.unlock();
	}
}

/**
 * Announces the current task again, for changes made inside it.
 */
public void fireTaskUpdated() {
	for (FleetTaskListener l: taskListeners) l.fleetTaskUpdated(this, task);
}

/**
 * A non-terminal task describes itself; otherwise the landing or the orbit does, and null when
 * there is neither.
 */
public String getTaskDescription() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (task != null && !task.isTerminal()) return task.getDescription();
		if (linkedPlanet != null) {
			return "landed on " + linkedPlanet.getName();
		} else {
			if (this.orbitingConfiguration == null) return null;
			return this.orbitingConfiguration.getDescription();
		}
	} finally {
		lock.unlock();
	}
}

/**
 * Registers with the interception manager so it watches this fleet.
 */
public void addInterceptor(Fleet fleet) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		interceptors.add(fleet);
		context.getInterceptionManager().addFleet(this);
	} finally {
		lock.unlock();
	}
}

/**
 * Leaves the manager only when no one intercepts this fleet and it intercepts no one.
 */
public void removeInterceptor(Fleet fleet) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		interceptors.remove(fleet);
		if (interceptors.size() == 0 && intercepting == null) {
			context.getInterceptionManager().removeFleet(this);
		}
	} finally {
		lock.unlock();
	}
}

@Override
public String toString() {
	return name;
}

/**
 * Every fleet uses the single global BigLock, so locking here serialises with all other state
 * guarded by it; being reentrant, nested calls within the class do not block.
 */
private final static ReentrantLock getLock() {
	return BigLock.getLock();
}

public void setJoined(Fleet joined) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		this.joined = joined;
	} finally {
		lock.unlock();
	}
}

public Fleet getJoined() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		return this.joined;
	} finally {
		lock.unlock();
	}
}

/**
 * Tears down in order: members, task, planet link, system membership, faction, store, agent, and
 * every alert raised for this fleet.
 */
@Override
public void destroy() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		super.destroy();

		// Remove constituent ships.
		Iterator<FleetMember> mit = new LinkedList<FleetMember>(constituents).iterator();
		while (mit.hasNext()) {
			FleetMember member = mit.next();
			member.destroy();
		}

		if (task != null) task.dispose();

		if (linkedPlanet != null) {
			linkedPlanet.removeLinkedFleet(this);
			linkedPlanet = null;
		}

		// The system is kept before removal so the faction is told which system the fleet left.
		SolarModel solarModel = this.solarModel;
		if (this.solarModel != null) {
			this.solarModel.removeSolarObject(this);
		}

		if (faction != null) faction.removeFleet(this, solarModel);

		freightStore.removeFreightStoreMarketListener(this);
		freightStore.destroy();

		agentLink.destroy();
		if (intrusionAlert != null) {
			context.getFactionManager().getPlayerFaction().retractAlert(intrusionAlert);
			intrusionAlert = null;
		}

		context.getFactionManager().getPlayerFaction().removeFleetSighting(this);

		if (sparesAlert != null) {
			this.faction.retractAlert(sparesAlert);
			sparesAlert = null;
		}

		if (replenishmentsAlert != null) {
			this.faction.retractAlert(replenishmentsAlert);
			replenishmentsAlert = null;
		}

		for (int i = 0; i < freightAlerts.length; i++) {
			FleetFreightAlert fa = freightAlerts[i];
			// Each freight alert record is retracted and its slot emptied.
			if (fa != null) faction.retractAlert(fa.alert);
			freightAlerts[i] = null;
		}

		updateInfoGenerator();

	} finally {
		lock.unlock();
	}
}

public Faction getFaction() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		return this.faction;
	} finally {
		lock.unlock();
	}
}

/**
 * Changing owner drops the agent, retracts supply alerts raised for the old owner, moves the fleet
 * between factions, and refreshes members and capabilities; the same faction does nothing.
 */
public void setFaction(Faction faction) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (this.faction == faction) return;

		this.agentLink.setAgent(null); // remove all agents.

		if (this.faction != null) {
			// The replenishments alert may be outdated now.
			if (this.replenishmentsAlert != null) {
				this.faction.retractAlert(replenishmentsAlert);
				replenishmentsAlert = null;
			}

			// The spares alert may be outdated now.
			if (this.sparesAlert != null) {
				this.faction.retractAlert(sparesAlert);
				sparesAlert = null;
			}

			this.faction.removeFleet(this, this.solarModel);
		}

		this.faction = faction;

		// A null faction throws here.
		faction.addFleet(this);

		// Let all members know of change so they get updates
		// to spares etc.
		for (FleetMember member: this.constituents) {
			member.updateFactionKnowledge(this.faction);
		}

		this.updateFleetCapabilities();

	} finally {
		lock.unlock();
	}
}

@Override
public SolarModel getSolarModel() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		return solarModel;
	} finally {
		lock.unlock();
	}
}

/**
 * @return the descriptor
 */
public FleetDescriptor getDescriptor() {
	return descriptor;
}

@Override
public String getName() {
	return descriptor.getName();
}

/**
 * Adds a fleet listener.
 * @param listener
 */
public final void addFleetListener(FleetListener listener) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		listeners.add(listener);
		// The new listener first gets a full image of members, accommodation, inhabitants and
		// supply days.
		listener.fleetImage(this, getConstituents(), fleetCapabilities.accommodation, maleInhabitants.clone(), femaleInhabitants.clone(), getReplenishmentsDays(), getSparesDays());
	} finally {
		lock.unlock();
	}
}

/**
 * Removes a fleet listener.
 * @param listener
 */
public final void removeFleetListener(FleetListener listener) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		this.listeners.remove(listener);
	} finally {
		lock.unlock();
	}
}

/**
 * Add a member to the fleet.
 * @param fleetMember
 */
public void add(FleetMember fleetMember) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Listeners hear only of members actually added; the member is then wired up, capabilities
		// are rebuilt, munitions are redistributed and repairs are flagged for a damaged newcomer.
		if (constituents.add(fleetMember)) {
			// Notify the fleet listeners.
			for (FleetListener listener: this.listeners)
				listener.fleetMemberAdded(this, fleetMember);
		}

		fleetMember.addFleetMemberListener(this);

		this.updateFleetCapabilities();

		this.redistributePlayerMunitions();

		if (fleetMember.getDesiredRepair() > 0) {
			this.memberNeedsRepairs();
		}

	} finally {
		lock.unlock();
	}
}

/**
 * Re-adds a fleet-member that's just been recovered.
 * @param member
 */
public void recoverMember(FleetMember member) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Loading path: no listeners, capability rebuild or munitions; recover rebuilds
		// capabilities afterwards.
		constituents.add(member);
		member.addFleetMemberListener(this);
	} finally {
		lock.unlock();
	}
}

/**
 * Remove a member from the fleet.
 * @param fleetMember
 */
public void remove(FleetMember fleetMember) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Listeners hear only of members actually removed; capabilities are rebuilt either way.
		if (constituents.remove(fleetMember)) {
			// Notify the fleet listeners.
			for (FleetListener listener: this.listeners)
				listener.fleetMemberRemoved(this, fleetMember);
		}

		fleetMember.removeFleetMemberListener(this);

		this.updateFleetCapabilities();

	} finally {
		lock.unlock();
	}
}

/**
 * Gets the constituent fleet members.
 * @return a collection of fleet members.
 */
public final List<FleetMember> getConstituents() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Returns a copy, so callers may iterate while members change.
		return new LinkedList<FleetMember>(constituents);
	} finally {
		lock.unlock();
	}
}

public final int getNumberOfMembers() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		return constituents.size();
	} finally {
		lock.unlock();
	}
}

/**
 * Breaks both sides of the planet link.
 */
public void leavePlanet() {
	if (linkedPlanet != null) {

		this.linkedPlanet.removeLinkedFleet(this);
		this.setLinkedPlanet(null);
	}
}

/**
 * Recomputes the snapshot and reacts to two changes: a new SEW range makes the system recalculate
 * the player's SEW range, and a mobility change updates sightings and, on becoming immobile, links
 * the fleet to an unclaimed visitable planet it orbits.
 */
public void updateFleetCapabilities() {
	boolean wasMobile = fleetCapabilities.isMobile;
	double previousSEWRange = fleetCapabilities.sewRange;

	updateFleetCapabilities(fleetCapabilities);

	if (solarModel != null && fleetCapabilities.sewRange != previousSEWRange) {
		this.solarModel.recalcPlayerSEWRange();
	}

	if (wasMobile != fleetCapabilities.isMobile) {
		if (fleetCapabilities.isMobile) {
			// Mobile fleets are removed from the player's fleet sightings.
			this.context.getFactionManager().getPlayerFaction().removeFleetSighting(this);
		} else {
			// Only the player faction gets sightings of foreign fleets.
			if (solarModel != null && solarModel.getVolume().isPlayerMonitored() && !this.faction.isPlayerFaction())
				this.context.getFactionManager().getPlayerFaction().addFleetSystemSighting(this, solarModel);

			// Establish a link with the parking orbit.
			final Orbitable o = getOrbiting();
			if (o != null && o instanceof VisitablePlanet) {
				Planet p = (Planet) o;
				if (p.getLinkedFleet() == null) {
					setLinkedPlanet(p);
					p.setLinkedFleet(this);
				}
			}
		}
	}
}

public void updateFactionKnowledge() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Let all members know of change so they get updates to spares etc.
		for (FleetMember member: this.constituents) {
			member.updateFactionKnowledge(this.faction);
		}
		this.updateFleetCapabilities();

	} finally {
		lock.unlock();
	}
}

/**
 * Refills the given composition from the current members and returns it.
 */
public FleetComposition getFleetComposition(FleetComposition fleetComposition) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		fleetComposition.reset();
		for (FleetMember member: this.constituents) {
			fleetComposition.add(member);
		}
		return fleetComposition;
	} finally {
		lock.unlock();
	}
}

/**
 * Recalculates the fleet capabilities into the given snapshot.
 * @param capabilities The snapshot object to populate.
 */
private final void updateFleetCapabilities(FleetCapabilities capabilities) {
	// Zeroes the snapshot and munition totals, then sums or takes extremes over members. With no
	// members it sets zero acceleration, zero cargo capacity and a zero-member description and
	// returns early, so accommodation listeners and the primary-faction check are skipped.
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		FactionController factionController = null;
		if (this.faction != null) factionController = this.faction.getFactionController();
		// Previous values are kept to detect changes others must hear about.
		boolean wasSovereign = capabilities.sovereign;
		long prevVolume = capabilities.volume;
		long prevAccommodation = capabilities.accommodation;

		// Reset calculated properties.
		capabilities.isMobile = true;
		if (factionController != null) {
			capabilities.sovereign = factionController.isSovereign(this);
		} else {
			capabilities.sovereign = false;
		}

		capabilities.accommodation = 0;
		capabilities.volume = 0;
		capabilities.mobileVolume = 0;
		capabilities.recreation = 0;
		capabilities.threat = 0;
		capabilities.mobileThreat = 0;
		capabilities.sewRange = 0;
		capabilities.maintenance = 0;
		capabilities.mobileMaintenance = 0;
		capabilities.constructionSuspended = false;
		capabilities.jumpDriveInoperative = false;

		fleetMunitions.reset();

		if (this.constituents.size() == 0) {
			capabilities.acceleration = 0;

			if (this.faction != null && !this.faction.isPlayerFaction()) {
				capabilities.description = new String [] { this.getName(), "Fleet", this.faction.getName(), "0 members", "0 SCU" };
			} else {
				capabilities.description = new String [] { this.getName(), "Fleet", "0 members", "0 SCU" };
			}

			capabilities.volume = 0;
			this.freightStore.setCapacity(0);

			capabilities.drawProperties = FleetDrawPropertiesFactory.getFleetDrawProperties(this);
			return;

		} else {
			int memberCount = 0;
			// -1 marks that no undocked member has been seen yet for the minimum computations.
			double acceleration = -1;
			double jumpRange = -1;
			long freightCapacity = 0;
			boolean allJumpDrivesDesired = true;

			for (FleetMember member: this.constituents) {	
				// Cargo, accommodation, threat and maintenance count docked members too.
				freightCapacity += member.getCargoCapacity();

				capabilities.accommodation += member.getInhabitantCapacity();
				capabilities.recreation += member.getRecreationModules();

				capabilities.isMobile = capabilities.isMobile && member.isMobile();

				capabilities.threat += member.getThreatValue();

				capabilities.maintenance += member.getMaintenance();

				capabilities.sovereign |= member.isSovereign();

				capabilities.constructionSuspended |= member.isConstructionSuspended();

				if (member.isMobile()) {
					capabilities.mobileMaintenance += member.getMaintenance();
					capabilities.mobileThreat+= member.getThreatValue();
					capabilities.mobileVolume += member.getVolume();
				}

				// Only undocked members count towards these properties.
				if (member.getDockedWith() == null) {
					if (acceleration < 0) acceleration = member.getAcceleration();
					else acceleration = Math.min(acceleration, member.getAcceleration());

					// The fleet's range is the smallest current range among undocked members.
					DoubleProperty jumpRangeProp = member.getJumpDriveRangeProperty();

					if (jumpRange < 0) jumpRange = jumpRangeProp.getCurrent();
					else jumpRange = Math.min(jumpRange, jumpRangeProp.getCurrent());

					// A member whose desired range is 0 or below makes allJumpDrivesDesired false.
					allJumpDrivesDesired &= (jumpRangeProp.getDesired() > 0);

					capabilities.sewRange = Math.max(capabilities.sewRange, member.getSEWRange());

					capabilities.volume += member.getVolume();
					memberCount++;
				}

				MunitionModel mm = member.getMunitionModel();
				mm.calcDesires();

				fleetMunitions.nova.desired += mm.getDesiredNova();
				fleetMunitions.complexNova.desired += mm.getDesiredNova();
				fleetMunitions.antimatter.desired += mm.getDesiredAntimatter();
				fleetMunitions.collapsedAntimatter.desired += mm.getDesiredAntimatter();
				fleetMunitions.mirrorField.desired += mm.getDesiredMirrorField();
				fleetMunitions.ablativeArmour.desired += mm.getDesiredAblativeArmour();

				fleetMunitions.nova.current += mm.getNova();
				fleetMunitions.antimatter.current += mm.getAntimatter();
				fleetMunitions.complexNova.current += mm.getComplexNova();
				fleetMunitions.collapsedAntimatter.current += mm.getCollapsedAntimatter();
				fleetMunitions.mirrorField.current += mm.getMirrorField();
				fleetMunitions.ablativeArmour.current += mm.getAblativeArmour();

			}

			// Inoperative when every drive wants range but the fleet has none.
			capabilities.jumpDriveInoperative = allJumpDrivesDesired && jumpRange == 0;

			capabilities.acceleration = acceleration;
			capabilities.jumpDriveRange = jumpRange;

			// Cargo capacity follows the members on every recompute.
			this.freightStore.setCapacity(freightCapacity);

			if (this.faction != null && !this.faction.isPlayerFaction()) {
				if (isTracked()) {
					// For a tracked foreign fleet of 3 members and volume 1500 the last lines read
					// "3 members", "1.50e+03 SCU" and "[Tracked]".
					capabilities.description = new String [] { this.getName(), "Fleet", faction.getName(), memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)), "[Tracked]" };

				} else {
					capabilities.description = new String [] { this.getName(), "Fleet", faction.getName(), memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)) };
				}

			} else {
				capabilities.description = new String [] { this.getName(), "Fleet", memberCount == 1 ? "1 member" : memberCount + " members", String.format("%.3g SCU", new BigDecimal (capabilities.volume)) };
			}
			capabilities.drawProperties = FleetDrawPropertiesFactory.getFleetDrawProperties(this);
		}

		// Accommodation listeners hear only of a change.
		if (prevAccommodation != capabilities.accommodation) {
			for (FleetListener listener: this.listeners) listener.fleetAccommodationUpdated(this, this.fleetCapabilities.accommodation);
		}

		if (this.solarModel != null) {
			// The system's primary faction depends on sovereignty and volume, so it is
			// recalculated when either changed.
			if (wasSovereign != capabilities.sovereign || prevVolume != capabilities.volume) {
				this.solarModel.recalcPrimaryFaction();
			}
		}

	} finally {
		lock.unlock();
	}
}

public FreightStore getFreightStore() {
	return freightStore;
}

public void spawnFrom(Fleet parentFleet) {
	spawnFrom(parentFleet, parentFleet.getFaction());
}

/**
 * Sets up a fleet split from parentFleet: owner, position and heading at the parent's current
 * state, same system, speed, freight limits, the largest member's designation, and the parent's
 * orbit or a stop.
 */
public void spawnFrom(Fleet parentFleet, Faction faction) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		this.setFaction(faction);

		if (!faction.isPlayerFaction()) {
			// Non-player parents first discard stock over their limits.
			parentFleet.getFreightStore().dumpOverLimit();
		}

		// The parent is advanced to now so the copied position is current.
		parentFleet.updateNavigationalConfiguration(this.context.getClock().getTimeInMillans());
		this.setLocation(parentFleet.x, parentFleet.y);
		this.rotate(parentFleet.angle);
		parentFleet.solarModel.addSolarObject(this);
		this.speed = parentFleet.speed;
		FleetMember biggest = null;
		for (FleetMember member: this.constituents) {
			// The largest member by volume wins; on ties the first one is kept.
			if (biggest == null) {
				biggest = member;
			} else {
				// Set the designation of the new fleet to be 
				// that of the largest constituent.

				if (member.getVolume() > biggest.getVolume()) {
					biggest = member;
				}
			}
		}

		if (biggest != null)
			this.setDesignation(biggest.getDesignation());
		else
			this.setDesignation(parentFleet.getDesignation());

		this.setFreightStoreLimitID(parentFleet.getFreightStoreLimitID());
		updateFleetCapabilities();

		// Orbiting parents pass on their orbit through copy(); otherwise the child is stopped.
		if (parentFleet.orbitingConfiguration != null)
			this.orbitingConfiguration = parentFleet.orbitingConfiguration.copy();
		else
			this.stop();

	} finally {
		lock.unlock();
	}
}

public void teleportTo(Fleet teleportTarget) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		setLocation(teleportTarget.x, teleportTarget.y);
	} finally {
		lock.unlock();
	}
}

public String getSystemUID() {
	return (solarModel == null ? null : solarModel.getUID());
}

/**
 * A new object, not one of the scratch buffers.
 */
public NavigationalConfiguration getNavigationalConfiguration() {
	return new NavigationalConfiguration(x, y, angle, speed, false);
}

public double getSpeed() {
	return speed;
}

public double getAcceleration() {
	return fleetCapabilities.acceleration;
}

public double getJumpRange() {
	return fleetCapabilities.jumpDriveRange;
}

public long getVolume() {
	return fleetCapabilities.volume;
}

public long getMobileVolume() {
	return fleetCapabilities.mobileVolume;
}

public double getThreat() {
	return fleetCapabilities.threat;
}

public double getMobileThreat() {
	return fleetCapabilities.mobileThreat;
}

public OrbitingConfiguration getOrbitingConfiguration() {
	return orbitingConfiguration;
}

/**
 * Moves this fleet's interceptor registration from the old target to the new one and resets the
 * aim point; with no target and no interceptors it leaves the interception manager.
 */
public void setIntercepting(Fleet fleet) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (intercepting != null)
			intercepting.removeInterceptor(this);
		intercepting = fleet;
		interceptPoint = null;
		if (intercepting != null) {
			intercepting.addInterceptor(this);
			context.getInterceptionManager().addFleet(this);
		} else if (interceptors.size() == 0 && intercepting == null)
			context.getInterceptionManager().removeFleet(this);
	} finally {
		lock.unlock();
	}
}

public void updateFleetDocked() {
	updateFleetCapabilities();
}

public boolean isMobile() {
	return fleetCapabilities.isMobile;
}

public void fleetMemberNameChanged(FleetMember source, String oldName) {
}

public void fleetMemberDesignationChanged(FleetMember source, Designation oldDesignation) {
}

public void fleetMemberHullModelUpdated(FleetMember source, FleetMemberHullModel oldModel) {
	updateFleetCapabilities();
}

public void fleetMemberEquipmentUpdated(FleetMember source) {
	updateFleetCapabilities();
}

/**
 * New mounts change munition desires, so stocks are redistributed.
 */
public void fleetMemberMountsUpdated(FleetMember source) {
	updateFleetCapabilities();
	redistributePlayerMunitions();
}

public void fleetMemberFactoryAdded(FleetMember source, Factory factory) {
}

public void fleetMemberFactoryRemoved(FleetMember source, Factory factory) {
}

public void fleetMemberFacilityAdded(FleetMember source, Facility facility) {
}

public void fleetMemberFacilityRemoved(FleetMember source, Facility facility) {
}

public void setAgent(Agent agent) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		agentLink.setAgent(agent);
	} finally {
		lock.unlock();
	}
}

public void updateFleetShipyard() {
	updateFleetCapabilities();
}

/**
 * Created once and reused.
 */
public InfoGenerator getInfoGenerator() {
	if (infoGenerator != null)
		return infoGenerator;
	infoGenerator = new FleetInfoGenerator(this);
	return infoGenerator;
}

/**
 * Player fleets get full management panels; others get view, market and export panels, plus store
 * and controller panels in wizard mode.
 */
private List<InfoPanel> getInfoPanels() {
	final List<InfoPanel> list = new LinkedList<InfoPanel>();

	if (faction != null) {
		if (faction.isPlayerFaction()) {
			list.add(new DefaultFleetViewPanel(this, context));
			list.add(new FreightStoreViewPanel(this, faction, freightStore, context, false));
			list.add(new FleetFactoryViewPanel(this, context));
			list.add(new FleetFacilityViewPanel(this, context));
			list.add(new FleetShipyardViewPanel(this, context));

			list.add(new FleetInhabitantsViewPanel(this, context));
			list.add(new AgentLinkPanel(context, agentLink));

		} else {
			list.add(new ForeignFleetViewPanel(this, context));
			list.add(new MarketViewPanel(this, faction, freightStore, context));
			list.add(new ExportFleetViewPanel(this, context));
			if (context.isWizardMode()) {
				list.add(new FreightStoreViewPanel(this, faction, freightStore, context, true));						
				final FactionController controller = faction.getFactionController();
				if (controller != null) {
					final InfoPanel infoPanel = controller.getInfoPanel(context, this);
					if (infoPanel != null)
						list.add(infoPanel);
				}
			}
		}
	}

	return list;
}

/**
 * Bit 1 of screenY, which carries the event modifiers, with an appendable task opens the menu in
 * append mode and passes the modifiers on as the actions' flags; otherwise the flags are 0 and the
 * chosen action replaces the task.
 */
public void querySolarCommand(int screenY) {
	if ((screenY & 1) != 0 && task != null && task.isAppendable())
		context.getFrameManager().getSolarFrame().queryAction(this, appendCommandDescription, screenY, solarPointActions, solarObjectActions);
	else
		context.getFrameManager().getSolarFrame().queryAction(this, newCommandDescription, 0, solarPointActions, solarObjectActions);
}

public void queryGalacticCommand(int screenY) {
	if ((screenY & 1) != 0 && task != null && task.isAppendable())
		context.getFrameManager().getGalaxyFrame().queryAction(this, appendCommandDescription, screenY, galacticPointActions, galacticObjectActions);
	else
		context.getFrameManager().getGalaxyFrame().queryAction(this, newCommandDescription, 0, galacticPointActions, galacticObjectActions);
}

/**
 * Survivors of one year's ageing: each person dies with chance 0.0002, multiplied by 1.05 per year
 * above 64, so age 78 gives about 0.0004; from age 239 the chance reaches 1 and nobody survives.
 */
private static long trim(long amount, int age) {
	double baseCulling = 0.0002d;
	if (age > 64)
		baseCulling *= Math.pow(1.05d, age - 64);
	if (baseCulling >= 1d)
		return 0;
	return amount - StatisticsUtil.getTestResult(amount, baseCulling);
}

/**
 * Sends listeners copies of the arrays.
 */
private void updateInhabitants() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		final long[] newMale = maleInhabitants.clone();
		final long[] newFemale = femaleInhabitants.clone();
		for (final FleetListener listener : listeners)
			listener.fleetInhabitantsUpdated(this, newMale, newFemale);
	} finally {
		lock.unlock();
	}
}

/**
 * Moves counts for one age between the two fleets and keeps both totals in step; it takes no lock
 * and checks nothing, so callers hold the lock and bound the counts.
 */
private void transferInhabitants(Fleet targetFleet, int age, long maleCount, long femaleCount) {
	targetFleet.maleInhabitants[age] += maleCount;
	maleInhabitants[age] -= maleCount;
	targetFleet.femaleInhabitants[age] += femaleCount;
	femaleInhabitants[age] -= femaleCount;
	targetFleet.totalInhabitants += maleCount + femaleCount;
	totalInhabitants -= maleCount + femaleCount;
}

/**
 * Moves a random share of ages startAge to endAge into targetFleet, capped by its free room: first
 * a proportional cut per age rounded down, then the rest one person at a time.
 */
private void transferRandomInhabitants(Fleet targetFleet, int startAge, int endAge, double baseTransferProbability) {
	// endAge is inclusive; 0 to 256 becomes the bound 256 after the min with the array length.
	endAge = Math.min(endAge + 1, maleInhabitants.length);
	long toTransfer = 0;
	for (int age = startAge; age < endAge; age++)
		toTransfer += maleInhabitants[age] + femaleInhabitants[age];
	// The pool and probability go to StatisticsUtil.getTestResult, whose result is the number to
	// move.
	toTransfer = StatisticsUtil.getTestResult(toTransfer, baseTransferProbability);
	// The target never receives more people than it has free accommodation, and none when it is full.
	toTransfer = Math.max(0L, Math.min(targetFleet.getTotalAccommodation() - targetFleet.totalInhabitants, toTransfer));
	// The ratio is over the whole population, so with a partial range the proportional pass moves
	// less than toTransfer: 1000 people, 400 in range and 100 to move give a 0.1 ratio, 40 moved,
	// 60 left for the random pass.
	final double transferRatio = (double)toTransfer / totalInhabitants;
	for (int age = startAge; age < endAge; age++) {
		final long maleCount = (long)(maleInhabitants[age] * transferRatio);
		final long femaleCount = (long)(femaleInhabitants[age] * transferRatio);
		transferInhabitants(targetFleet, age, maleCount, femaleCount);
		toTransfer -= maleCount + femaleCount;
	}
	while (toTransfer > 0) {
		toTransfer--;
		// Picks a position within the whole population and walks the range's ages, male then
		// female per age; a position past the range's people moves nobody on that draw.
		long remainder = Math.round(context.getRandomizer().nextDouble() * totalInhabitants);
		for (int age = startAge; age < endAge; age++) {
			remainder -= maleInhabitants[age];
			if (remainder < 0) {
				transferInhabitants(targetFleet, age, 1, 0);
				break;
			}
			remainder -= femaleInhabitants[age];
			if (remainder < 0) {
				transferInhabitants(targetFleet, age, 0, 1);
				break;
			}
		}
	}
}

public void transferPassengers(Fleet targetFleet) {
	transferPassengers(targetFleet, 0, 256);
}

/**
 * Supplies set the direction: people come here at rate 0.5 when this fleet has 10 or more days of
 * replenishments or the target has fewer than 10, and go to the target at 0.005 when it has 10 or
 * more days.
 */
public void transferPassengers(Fleet targetFleet, int startAge, int endAge) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (getReplenishmentsDays() >= 10L || targetFleet.getReplenishmentsDays() < 10L)
			targetFleet.transferRandomInhabitants(this, startAge, endAge, 0.5d);
		if (targetFleet.getReplenishmentsDays() >= 10L)
			transferRandomInhabitants(targetFleet, startAge, endAge, 0.005d);
		updateInhabitants();
		targetFleet.updateInhabitants();
	} finally {
		lock.unlock();
	}
}

/**
 * Ages every cohort by one year with trim mortality, counts potential parents aged 30 to 100, then
 * adds births when allowed and supplied, bounded by 95% of accommodation and by 1% of that cap
 * plus one. Returns the new total; the arrays are changed in place.
 */
public static long breedInhabitants(long[] male, long[] female, long accommodation, long replenishments, long recreation, boolean allowReproduction) {
	long total = 0;
	long potentialFathers = 0;
	long potentialMothers = 0;
	long deaths = 0;
	// every cohort ages by one year, losing some members on the way
	for (int age = male.length - 1; age > 0; age--) {
		// The count before mortality; its difference from the trimmed count is this year's deaths.
		final long maleDeadDrop = male[age - 1];
		final long femaleDeadDrop = female[age - 1];
		final long maleDrop = trim(male[age - 1], age);
		final long femaleDrop = trim(female[age - 1], age);
		deaths += (maleDeadDrop - maleDrop) + (femaleDeadDrop - femaleDrop);
		// Parent ages are checked after ageing.
		if (age >= 30 && age <= 100) {
			potentialFathers += maleDrop;
			potentialMothers += femaleDrop;
		}
		total += maleDrop + femaleDrop;
		male[age] = maleDrop;
		female[age] = femaleDrop;
	}
	female[0] = male[0] = 0; // zero population growth if not enough supplies
	if (allowReproduction && replenishments > 0) {
		// Births are limited by fathers times ten or half the mothers; 100 fathers and 300 mothers
		// give 150.
		double rawBirths = Math.min(potentialFathers * 10d, potentialMothers / 2d);
		// With less recreation than people, 10% of births always happen and the other 90% scale
		// with the recreation share: 150 raw births with recreation for half the people give 15 +
		// 67.5, truncated to 82, and never below 1.
		if (rawBirths > 0 && recreation < total)
			rawBirths = Math.max(1d, (long)(rawBirths * 0.1d + recreation / (double)total * rawBirths * 0.9d));
		rawBirths = Math.ceil(rawBirths);
		// Randomised around 80% of raw with two independent draws of up to 20% each in opposite
		// directions, so births range from 60% to 100% with a mean of 80%.
		final long births = Math.round(rawBirths * 4d / 5d + RANDOM.nextDouble() * rawBirths / 5d - RANDOM.nextDouble() * rawBirths / 5d);
		final long maxPop = Math.round(accommodation * 0.95d);
		// Accommodation 1000 gives maxPop 950; with 900 people after ageing and 10 deaths the room
		// is 40 and the growth cap is 1 + 9 = 10, so at most 10 births.
		final long actualBirths = Math.min(maxPop - total - deaths, Math.min(births, 1l + maxPop / 100l));
		if (actualBirths > 0) {
			total += actualBirths;
			// Births are split between sexes by StatisticsUtil.getTestResult with probability 0.5.
			male[0] = StatisticsUtil.getTestResult(actualBirths, 0.5d);
			female[0] = actualBirths - male[0];
		}
	}
	return total;
}

/**
 * Rebuilds capabilities first so accommodation and recreation are current, replaces
 * totalInhabitants with the returned total, notifies listeners and gives the task an inhabitant
 * tick.
 */
public void breedInhabitants() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		updateFleetCapabilities();
		totalInhabitants = breedInhabitants(maleInhabitants, femaleInhabitants, fleetCapabilities.accommodation, replenishments, fleetCapabilities.recreation, !isFlag(FLAG_RestrictReproduction));
		final long[] newMale = maleInhabitants.clone();
		final long[] newFemale = femaleInhabitants.clone();
		for (final FleetListener listener : listeners)
			listener.fleetInhabitantsUpdated(this, newMale, newFemale);
		if (task != null)
			task.inhabitantTick();
	} finally {
		lock.unlock();
	}
}

/**
 * Each age loses a random share with the probability pf gives for that age.
 */
public void killInhabitants(ProbabilityFunction pf) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		for (int age = 0; age < maleInhabitants.length; age++) {
			long maleDeaths = StatisticsUtil.getTestResult(maleInhabitants[age], pf.p(age));
			long femaleDeaths = StatisticsUtil.getTestResult(femaleInhabitants[age], pf.p(age));
			maleInhabitants[age] -= maleDeaths;
			femaleInhabitants[age] -= femaleDeaths;
			totalInhabitants -= maleDeaths + femaleDeaths;
		}
		final long[] newMale = maleInhabitants.clone();
		final long[] newFemale = femaleInhabitants.clone();
		for (final FleetListener listener : listeners)
			listener.fleetInhabitantsUpdated(this, newMale, newFemale);
	} finally {
		lock.unlock();
	}
}

public long getTotalInhabitants() {
	return totalInhabitants;
}

public long getTotalAccommodation() {
	return fleetCapabilities.accommodation;
}

public long getTotalMaintenance() {
	return fleetCapabilities.maintenance;
}

/**
 * Maintenance in SCU of spare parts at 2048 units each, so 4096 maintenance is 2 SCU.
 */
public double getMaintenanceSCU() {
	return fleetCapabilities.maintenance / 2048d;
}

public double getMobileMaintenanceSCU() {
	return fleetCapabilities.mobileMaintenance / 2048d;
}

public long getReplenishments() {
	return replenishments;
}

public void setReplenishments(long replenishments) {
	this.replenishments = replenishments;
}

public Map<FreightType, Long> getLuxuries() {
	return luxuryStore.getStores();
}

public void setLuxuries(Map<FreightType, Long> luxuries) {
	this.luxuryStore.setStores(luxuries);
}

public void setCulturalFactor(int culturalFactor) {
	this.culturalFactor = culturalFactor;
}

public int getCulturalFactor() {
	return culturalFactor;
}

public long getSpares() {
	return spares;
}

public void setSpares(long spares) {
	this.spares = spares;
}

public long getLastSparesTime() {
	return lastSparesTime;
}

public void setLastSparesTime(long lastSparesTime) {
	this.lastSparesTime = lastSparesTime;
}

public long getMunitionsAblativeArmourRemainder() {
	return fleetMunitions.ablativeArmour.remainder;
}

public void setMunitionsAblativeArmourRemainder(long remainder) {
	fleetMunitions.ablativeArmour.remainder = Math.max(0l, remainder);
}

public long getMunitionsMirrorFieldRemainder() {
	return fleetMunitions.mirrorField.remainder;
}

public void setMunitionsMirrorFieldRemainder(long remainder) {
	fleetMunitions.mirrorField.remainder = Math.max(0l, remainder);
}

public long getMunitionsNovaRemainder() {
	return fleetMunitions.nova.remainder;
}

public void setMunitionsNovaRemainder(long remainder) {
	fleetMunitions.nova.remainder = Math.max(0l, remainder);
}

public long getMunitionsComplexNovaRemainder() {
	return fleetMunitions.complexNova.remainder;
}

public void setMunitionsComplexNovaRemainder(long remainder) {
	fleetMunitions.complexNova.remainder = Math.max(0l, remainder);
}

public long getMunitionsAntimatterRemainder() {
	return fleetMunitions.antimatter.remainder;
}

public void setMunitionsAntimatterRemainder(long remainder) {
	fleetMunitions.antimatter.remainder = Math.max(0l, remainder);
}

public long getMunitionsCollapsedAntimatterRemainder() {
	return fleetMunitions.collapsedAntimatter.remainder;
}

public void setMunitionsCollapsedAntimatterRemainder(long remainder) {
	fleetMunitions.collapsedAntimatter.remainder = Math.max(0l, remainder);
}

public long getHullRepairRemainder() {
	return hullRepairRemainder;
}

public void setHullRepairRemainder(long hullRepairRemainder) {
	this.hullRepairRemainder = hullRepairRemainder;
}

/**
 * Keeps replenishments between 513 and 1024 per berth: above the top it is cut down, below the
 * floor whole units worth 512 are bought; 10 berths and none held buy 1 + 5130/512 = 11 units,
 * 5632. Other stores are limited to what they export.
 */
public void acquireReplenishments(FreightStore source) {
	if (replenishments > fleetCapabilities.accommodation * 1024L)
		replenishments = fleetCapabilities.accommodation * 1024L;
	else if (replenishments < fleetCapabilities.accommodation * 513L)
	{
		long targetAmount = 1 + (fleetCapabilities.accommodation * 513L - replenishments) / 512L;
		if (source != freightStore)
			targetAmount = Math.min(targetAmount, source.getExportAmount(FreightType.SUPPLIES_REPLENISHMENTS));
		final long acquiredAmount = source.acquire(SUPPLIES, new LinkedList<ManifestItem>(), targetAmount, new LinkedList<ManifestItem>());
		replenishments += acquiredAmount * 512L;
	}			
}

public void acquireLuxuries() {
	luxuryStore.acquireLuxuries(freightStore, totalInhabitants);
}

/**
 * Same scheme for spares: capped at 600 times maintenance and topped up below 512 times in units
 * of 2048; maintenance 100 and none held buys 1 + 51200/2048 = 26 units, 53248 spares.
 * lastSparesTime is stamped only when something arrived.
 */
public void acquireSpareParts(FreightStore source) {
	if (spares > fleetCapabilities.maintenance * 600L)
		spares = fleetCapabilities.maintenance * 600L;
	else if (spares < fleetCapabilities.maintenance * 512L)
	{
		long targetAmount = 1 + (fleetCapabilities.maintenance * 512L - spares) / 2048L;
		if (source != freightStore)
			targetAmount = Math.min(targetAmount, source.getExportAmount(FreightType.SUPPLIES_SPARE_PARTS));
		final long acquiredAmount = source.acquire(SPARES, new LinkedList<ManifestItem>(), targetAmount, new LinkedList<ManifestItem>());
		if (acquiredAmount > 0)
			lastSparesTime = context.getClock().getTimeInMillans();
		spares += acquiredAmount * 2048L;
	}			
}

/**
 * Player fleets only. A supplies alert is raised below one day's replenishments and retracted only
 * above 32 days, so between 1 and 32 days an existing alert is left as it is; spares work the same
 * against maintenance.
 */
public void checkDailyAlerts() {
	if (faction != null && faction.isPlayerFaction()) {
		if (replenishments < totalInhabitants) {
			if (replenishmentsAlert == null || !faction.hasAlert(replenishmentsAlert))
				replenishmentsAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.Supplies, getName() + " has run out of replenishments", this, null);
		} else {
			if (replenishmentsAlert != null) {
				if (replenishments > totalInhabitants * 32L) {
					faction.retractAlert(replenishmentsAlert);
					replenishmentsAlert = null;
				}
			}
		}

		if (spares < fleetCapabilities.maintenance) {
			if (sparesAlert == null || !faction.hasAlert(sparesAlert))
				sparesAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.Supplies, getName() + " has run out of spare parts", this, null);
		} else {
			if (sparesAlert != null) {
				if (spares > fleetCapabilities.maintenance * 32L) {
					faction.retractAlert(sparesAlert);
					sparesAlert = null;
				}
			}
		}

		// The jump-drive alert is retracted once the drives are no longer inoperative.
		if (!fleetCapabilities.jumpDriveInoperative && jumpDriveAlert != null) {
			faction.retractAlert(jumpDriveAlert);
			jumpDriveAlert = null;
		}
	}
}

/**
 * <code>SparesShortfall</code> event happens on the fleet at unpredictable times to cause breakdowns in functioning.
 */
private final class SparesShortfall implements Runnable {

	/**
	 * <code>failureChance</code> chance of failure for any one thing going wrong.
	 */
	private final double failureChance;

	/**
	 * Constructs a SparesShortfall.
	 * @param failureChance double chance of failure
	 */
	public SparesShortfall(double failureChance) {
		this.failureChance = failureChance;
	}

	/**
	 * Each member has a 1 in 20 chance of suffering the shortfall; keys 147 and 148 are then
	 * removed so recover does not schedule it again.
	 */
	public void run() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (FleetMember member : constituents) {
				if (context.getRandomizer().nextInt(20) == 0) {
					member.sparesShortfall(failureChance);
				}
			}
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

/**
 * Daily death chance by age for inhabitants short of replenishments: the base chance up to 64,
 * multiplied by 1.05 per year beyond.
 */
private final class NoReplenishmentDeathChance implements ProbabilityFunction {

	/**
	 * <code>basicDeathChance</code> the basic death chance per person per day.
	 */
	private final double basicDeathChance;

	/**
	 * Constructs a NoReplenishmentDeathChance.
	 * @param basicDeathChance double basic death chance
	 */
	public NoReplenishmentDeathChance(double basicDeathChance) {
		this.basicDeathChance = basicDeathChance;
	}

	public double p(double x) {
		// the chance grows exponentially above 64
		if (x > 64) {
			return basicDeathChance * Math.pow(1.05, x - 64);
		} else {
			return basicDeathChance;
		}
	}

}

/**
 * Ledger for one munition type: desired and current are fleet totals rebuilt each recompute and
 * remainder is stock held back; subclasses bind it to a freight type, a one-unit manifest and the
 * matching member setter and desire getter.
 */
private abstract static class MunitionState {

	/**
	 * <code>remainder</code> resupply amount received but not yet allocated amongst the members.
	 */
	private long desired, current, remainder;

	/**
	 * Resets the desired and current values to zero.
	 */
	public void reset() {
		desired = 0L;
		current = 0L;
	}

	/**
	 * Positive when members want more than they hold; acquireMunitions does nothing otherwise.
	 */
	public long getNeed() {
		return desired - current;
	}

	public abstract FreightType getFreightType();

	public abstract List<ManifestItem> getManifest();

	public abstract void setMemberCurrent(MunitionModel munitionModel, long v2);

	public abstract long getMemberDesired(MunitionModel munitionModel);

}

/**
 * Player faction only, and not while the earlier alert is still held.
 */
public void raiseJumpIncapableAlert() {
	if (faction.isPlayerFaction() && (jumpDriveAlert == null || !faction.hasAlert(jumpDriveAlert))) {
		jumpDriveAlert = faction.raiseAlert(FactionAlertLevel.INFO, FactionAlertType.JumpDrive, getName()
				+ " is jump incapable", Fleet.this, null);
	}
}

/**
 * Call this once a day for the player's faction fleets.
 */
public void playerDailyTick() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Daily upkeep in a fixed order: luxuries, replenishments with deaths from shortage,
		// spares with a scheduled breakdown risk, listener update, repairs, munitions, alerts,
		// cultural factor and optional assimilation.
		acquireLuxuries();
		int luxuryModifier = luxuryStore.consume(totalInhabitants);

		acquireReplenishments(freightStore);
		// The death chance grows with the shortfall share: 1000 people with 600 replenishments
		// give 0.0001 × 400 / 1000 = 0.00004 per person.
		if (replenishments < totalInhabitants) {
			final double deathChance = 0.0001 * (totalInhabitants - replenishments) / totalInhabitants;
			killInhabitants(new NoReplenishmentDeathChance(deathChance));
		}
		this.replenishments = Math.max(0L, this.replenishments - this.totalInhabitants);

		acquireSpareParts(freightStore);
		// Failure chance is 0.1 times the shortfall share; the breakdown fires at a random time up
		// to 0x1000000 / 2 millans ahead, and both are stored under keys 147 and 148 so a reload
		// can schedule it again.
		if (spares < fleetCapabilities.maintenance) {
			final double failureChance = 0.1 * (fleetCapabilities.maintenance - spares) / fleetCapabilities.maintenance;
			final long time = context.getClock().getTimeInMillans()
					+ (long) (context.getRandomizer().nextDouble() * 0x1000000 / 2);
			putAIIntegerValue(147, time);
			// Stored as whole percent, so 0.034 becomes 3.
			putAIIntegerValue(148, (long) (failureChance * 100.0));
			context.getTaskManager().scheduleAbsolute(new SparesShortfall(failureChance), time);
		}
		// Spares never go below 0.
		spares = Math.max(0L, spares - fleetCapabilities.maintenance);

		long supplyDays = getReplenishmentsDays();
		long sparesDays = getSparesDays();
		for (FleetListener fleetListener : listeners) {
			fleetListener.fleetSuppliesUpdated(this, supplyDays, sparesDays);
		}

		repairPlayer();
		dailyMunitionsCheck();

		checkDailyAlerts();

		// culturalFactor is 1 plus 5 per luxury modifier step while supplied, and 0 without
		// replenishments.
		if (replenishments > 0L) {
			culturalFactor = 1 + (luxuryModifier * 5);
		} else {
			culturalFactor = 0;
		}

		boolean demographialUpdate = false;
		if (isFlag(FLAG_AssimilateRefugees)) {
			final long assimilatedNeutrals = getAssimilatedNeutrals(REFUGEES);
			if (assimilatedNeutrals > 0L) {
				demographialUpdate = true;
				totalInhabitants += assimilatedNeutrals;
				for (int count = 0; count < assimilatedNeutrals; count++) {
					// Refugees get a uniform age from 0 to 149 and either sex with equal odds.
					int demo = context.getRandomizer().nextInt(150 * 2);
					if (demo < 150) {
						maleInhabitants[demo] += 1L;
					} else {
						femaleInhabitants[demo - 150] += 1L;
					}
				}
			}
		}
		if (isFlag(FLAG_AssimilatePirates)) {
			final long assimilatedHostiles = getAssimilatedHostiles(PIRATES);
			if (assimilatedHostiles > 0L) {
				demographialUpdate = true;
				totalInhabitants += assimilatedHostiles;
				for (int count = 0; count < assimilatedHostiles; count++) {
					// Pirates and prisoners get ages 20 to 69: males map 0..49 to 20..69, and
					// females map 50..99, minus 30, to the same range.
					int demo = context.getRandomizer().nextInt(50 * 2);
					if (demo < 50) {
						maleInhabitants[20 + demo] += 1L;
					} else {
						femaleInhabitants[demo - 30] += 1L;
					}
				}
			}
		}
		if (isFlag(FLAG_AssimilatePrisoners)) {
			final long assimilatedHostiles = getAssimilatedHostiles(PRISONERS);
			if (assimilatedHostiles > 0L) {
				demographialUpdate = true;
				totalInhabitants += assimilatedHostiles;
				for (int count = 0; count < assimilatedHostiles; count++) {
					int demo = context.getRandomizer().nextInt(50 * 2);
					if (demo < 50) {
						maleInhabitants[20 + demo] += 1L;
					} else {
						femaleInhabitants[demo - 30] += 1L;
					}
				}
			}
		}
		// Listeners are told only when someone was assimilated.
		if (demographialUpdate) {
			long[] maleCounts = maleInhabitants.clone();
			long[] femaleCounts = femaleInhabitants.clone();
			for (FleetListener fleetListener : listeners) {
				fleetListener.fleetInhabitantsUpdated(this, maleCounts, femaleCounts);
			}
		}
	} finally {
		lock.unlock();
	}
}

/**
 * Wants about max(50, accommodation / 5000) people scaled by 1 plus a Gaussian draw, capped by
 * free room; acquires from the store only when positive and returns what was actually taken.
 */
private long getAssimilatedNeutrals(List<ManifestItem> prey) {
	long desiredAssimilation = Math.min(fleetCapabilities.accommodation - totalInhabitants, (long) (Math.max(50L,
			fleetCapabilities.accommodation / 5000L) * (1.0 + context.getRandomizer().nextGaussian())));
	return desiredAssimilation > 0L ? freightStore.acquire(prey, new LinkedList(), desiredAssimilation,
			new LinkedList()) : 0L;
}

/**
 * Base is max(5, accommodation / 100000) scaled by a Gaussian draw minus 1, so the count is
 * positive only on draws above 1; otherwise nothing is acquired.
 */
private long getAssimilatedHostiles(List<ManifestItem> prey) {
	long desiredAssimilation = Math.min(fleetCapabilities.accommodation - totalInhabitants,
			(long) (Math.max(5L, fleetCapabilities.accommodation / 100000L) * (context.getRandomizer().nextGaussian() - 1.0D)));
	return desiredAssimilation > 0L ? freightStore.acquire(prey, new LinkedList(), desiredAssimilation,
			new LinkedList()) : 0L;
}

/**
 * Inform the fleet that a member of it needs repairs.
 */
public void memberNeedsRepairs() {
	needsRepairs = true;
}

/**
 * Pays for hull repair from hullRepairRemainder topped up from the store in units of 32 points.
 * With enough, every member is fully repaired; otherwise each gets the same fraction of its need
 * rounded down, and leftovers carry over.
 */
private final void repairPlayer() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (!needsRepairs) {
			return;
		}

		long desiredRepair = 0L;
		long remainder = hullRepairRemainder;
		for (FleetMember memberShip : constituents) {
			desiredRepair += memberShip.getDesiredRepair();
		}
		if (desiredRepair <= 0L) {
			needsRepairs = false;
			return;
		}

		if (remainder < desiredRepair) {
			// Need 100 with 10 held asks for 1 + 90/32 = 3 units, adding 96 for 106 in all.
			long busloads = 1L + ((desiredRepair - remainder) / 32L);
			remainder += (freightStore.acquire(SUPPLIES_REPAIR, new LinkedList(), busloads,
					new LinkedList()) * 32L);
		}
		if (remainder >= desiredRepair) {
			for (FleetMember memberShip : constituents) {
				long memberRepair = memberShip.getDesiredRepair();
				memberShip.repair(memberRepair);
				remainder -= memberRepair;
			}
		} else {
			// 50 points for a need of 100 gives each member half its request.
			double modifier = 1.0 * remainder / desiredRepair;
			for (FleetMember memberShip : constituents) {
				long memberRepair = (long) (memberShip.getDesiredRepair() * modifier);
				memberShip.repair(memberRepair);
				remainder -= memberRepair;
			}
		}
		hullRepairRemainder = remainder;
	} finally {
		lock.unlock();
	}
}

/**
 * Automatically repairs the fleet - used to emulate normal behaviour of AI fleets. Does not use a repair remainder, it all goes,
 * and does not used up supplies.
 */
public final void repairAI() {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Repairs every damaged member in full without drawing supplies, rebuilding capabilities
		// only if something was repaired.
		boolean repaired = false;
		for (FleetMember memberShip : constituents) {
			long memberRepair = memberShip.getDesiredRepair();
			if (memberRepair > 0L) {
				memberShip.repair(memberRepair);
				repaired = true;
			}
		}
		if (repaired) {
			updateFleetCapabilities();
		}
	} finally {
		lock.unlock();
	}
}

/**
 * Redistributes only when the store reports a new munitions delivery number since the last check.
 */
private final void dailyMunitionsCheck() {
	final int munitionsReceivedSequenceNumber = freightStore.getMunitionsReceivedSequenceNumber();
	if (munitionsReceivedSequenceNumber != lastMunitionsCheckStoreReceivedSequenceNumber) {
		redistributePlayerMunitions();
	}
	lastMunitionsCheckStoreReceivedSequenceNumber = munitionsReceivedSequenceNumber;
}

/**
 * Call this to transfer all munitions back into the ships from the freight store.
 */
public final void redistributePlayerMunitions() {
	// The fleet's own store is the source, so no export limit applies.
	acquireMunitions(freightStore);
}

/**
 * Fills one munition type: buys enough 512-round units for the need, limited to exports for other
 * stores, pools them with what members hold and any remainder, then gives each member its full
 * desire if the pool suffices, otherwise the same fraction; the unallocated rest becomes the
 * remainder.
 */
private final void acquireMunitions(MunitionState munitionState, FreightStore freightStore) {
	if (munitionState.getNeed() > 0L) {
		// A need of 1000 buys 1 + 1000/512 = 2 units, 1024 rounds.
		long needBusloads = 1L + munitionState.getNeed() / 512L;
		if (freightStore != this.freightStore) {
			needBusloads = Math.min(needBusloads, freightStore.getExportAmount(munitionState.getFreightType()));
		}
		long hopeful = freightStore.acquire(munitionState.getManifest(), new LinkedList(), needBusloads,
				new LinkedList());
		long remainder = munitionState.current + munitionState.remainder
				+ (hopeful * 512L);
		// Nothing at all: every member is set to zero.
		if (remainder == 0L) {
			for (FleetMember memberShip : constituents) {
				munitionState.setMemberCurrent(memberShip.getMunitionModel(), 0L);
			}
			munitionState.current = munitionState.remainder = 0L;
		} else {
			if (remainder >= munitionState.desired) {
				for (FleetMember memberShip : constituents) {
					MunitionModel memberAmmo = memberShip.getMunitionModel();
					munitionState.setMemberCurrent(memberAmmo, munitionState.getMemberDesired(memberAmmo));
				}
				munitionState.current = munitionState.desired;
				munitionState.remainder = 0L;
			} else {
				// A pool of 300 against a desire of 600 gives each member half, rounded down; what
				// rounding leaves stays in remainder.
				final double modifier = 1.0 * remainder / munitionState.desired;
				long reallocated = 0L;
				for (FleetMember memberShip : constituents) {
					MunitionModel memberAmmo = memberShip.getMunitionModel();
					long memberAmount = (long) (munitionState.getMemberDesired(memberAmmo) * modifier);
					munitionState.setMemberCurrent(memberAmmo, memberAmount);
					reallocated += memberAmount;
				}
				munitionState.current = reallocated;
				munitionState.remainder = Math.max(0L, remainder - reallocated);
			}
		}
	}
}

/**
 * Redistributes munitions basically as far as they'll go amongst the member ships.
 * @param freightStore freight store which munitions might be obtainable from
 */
public final void acquireMunitions(FreightStore freightStore) {
	ReentrantLock lock = getLock();
	lock.lock();
	try {
		// The six types are filled in a fixed order under the lock.
		acquireMunitions(fleetMunitions.nova, freightStore);
		acquireMunitions(fleetMunitions.antimatter, freightStore);
		acquireMunitions(fleetMunitions.complexNova, freightStore);
		acquireMunitions(fleetMunitions.collapsedAntimatter, freightStore);
		acquireMunitions(fleetMunitions.mirrorField, freightStore);
		acquireMunitions(fleetMunitions.ablativeArmour, freightStore);
	} finally {
		lock.unlock();
	}
}

/**
 * Calculates the number of days of replenishments left, given the current inhabitants of the fleet.
 * @return long number of days of replenishments left (or 0L)
 */
public long getReplenishmentsDays() {
	// With no inhabitants any stock counts as 1024 days and none as 0; 3000 for 100 people is 30
	// days.
	if (totalInhabitants > 0L) {
		return replenishments / totalInhabitants;
	} else if (replenishments > 0L) {
		return 1024L;
	} else {
		return 0L;
	}
}

/**
 * Calculates the number of days of maintenance supplies left.
 * @return long number of days left
 */
public long getSparesDays() {
	// With no maintenance any spares count as 1024 days and none as 0.
	if (fleetCapabilities.maintenance > 0L) {
		return spares / fleetCapabilities.maintenance;
	} else if (spares > 0L) {
		return 1024L;
	} else {
		return 0L;
	}
}

/**
 * @see diaspora.galactic.object.GalacticObject#getGalacticX()
 */
public double getGalacticX() {
	// A fleet's galactic position is its volume's, so solarModel must be set.
	return solarModel.getVolume().getGalacticX();
}

/**
 * @see diaspora.galactic.object.GalacticObject#getGalacticY()
 */
public double getGalacticY() {
	return solarModel.getVolume().getGalacticY();
}

/**
 * @see diaspora.galactic.object.GalacticObject#getGalacticPickName()
 */
public String getGalacticPickName() {
	return getName();
}

/**
 * @see diaspora.galactic.object.GalacticObject#getGalacticPositionalTransform()
 */
public AffineTransform getGalacticPositionalTransform() {
	return solarModel.getVolume().getGalacticPositionalTransform();
}

/**
 * @see diaspora.galactic.object.GalacticObject#drawGalacticBackground(java.awt.Graphics2D, double, diaspora.galactic.GalacticViewMode)
 */
public void drawGalacticBackground(Graphics2D g, double galacticZoom, GalacticViewMode viewMode) {
	Stroke stroke = g.getStroke();
	FleetTask task = this.task;
	double x = this.solarModel.getX(), y = this.solarModel.getY();
	SolarModel lastSystem = this.solarModel;
	boolean primary = true;
	// For commandable fleets, draws the queued jump chain with each leg starting where the
	// previous ended: arterial legs are thick in the primary colour for the first task and faded
	// after, and all other legs are thin and faded.
	if (this.isPlayerCommandable()) {
		while (task != null && !task.isTerminal()) {
			// An intercept that changes system is drawn through its system-changing subtask.
			if (task instanceof InterceptTask) {
				task = ((InterceptTask) task).getChangeSystemSubTask();
			}
			if (task instanceof ArterialJumpTask) {
				ArterialJumpTask jumpTask = (ArterialJumpTask) task;
				if (primary) {
					g.setColor(faction.getFactionColours().getPrimaryColor());
				} else {
					g.setColor(faction.getFactionColours().getFadedColor());
				}
				g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
				SolarModel nextSystem = jumpTask.getLink().getForeignSystem();
				g.draw(new Line2D.Double(x, y, nextSystem.getX(), nextSystem.getY()));
				for (SolarModel onward : jumpTask.getOnwardRoute()) {
					g.draw(new Line2D.Double(nextSystem.getX(), nextSystem.getY(), onward.getX(),
							onward.getY()));
					nextSystem = onward;
				}
				// The next leg starts from the last system of this arterial route.
				lastSystem = nextSystem;
				x = nextSystem.getX();
				y = nextSystem.getY();
			} else if (task instanceof TransfuseJumpToSystemTask) {
				TransfuseJumpToSystemTask jumpTask = (TransfuseJumpToSystemTask) task;
				g.setColor(faction.getFactionColours().getFadedColor());
				g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
				g.draw(new Line2D.Double(x, y, jumpTask.getTargetX(), jumpTask.getTargetY()));
				x = jumpTask.getTargetX();
				y = jumpTask.getTargetY();
				lastSystem = jumpTask.getTarget();
			} else if (task instanceof TransfuseJumpToDeepSpaceTask) {
				TransfuseJumpToDeepSpaceTask jumpTask = (TransfuseJumpToDeepSpaceTask) task;
				g.setColor(faction.getFactionColours().getFadedColor());
				g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
				g.draw(new Line2D.Double(x, y, jumpTask.getTargetX(), jumpTask.getTargetY()));
				x = jumpTask.getTargetX();
				y = jumpTask.getTargetY();
				// Deep space has no system, so the next leg cannot be tested for an arterial link.
				lastSystem = null;
			} else if (task instanceof GeneralJumpToSystemTask) {
				GeneralJumpToSystemTask jumpTask = (GeneralJumpToSystemTask) task;
				LinkedList<SolarModel> waypoints = jumpTask.getWaypoints();
				if (waypoints.size() > 0) {
					for (Iterator<SolarModel> waypointIt = waypoints.iterator(); waypointIt.hasNext();) {
						SolarModel waypoint = waypointIt.next();
						// A waypoint reachable by arterial link from the previous system is drawn
						// thick.
						if (lastSystem != null && lastSystem.getArterialLink(waypoint) != null) {
							if (primary) {
								g.setColor(faction.getFactionColours().getPrimaryColor());
							} else {
								g.setColor(faction.getFactionColours().getFadedColor());
							}
							g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
						} else {
							g.setColor(faction.getFactionColours().getFadedColor());
							g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
						}
						g.draw(new Line2D.Double(x, y, waypoint.getX(), waypoint.getY()));
						lastSystem = waypoint;
						x = waypoint.getX();
						y = waypoint.getY();
					}
				}
				// A final thin leg reaches the target when the waypoints stop short of it.
				if (lastSystem != jumpTask.getTarget()) {
					g.setColor(faction.getFactionColours().getFadedColor());
					g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
					g.draw(new Line2D.Double(x, y, jumpTask.getTarget().getX(), jumpTask.getTarget().getY()));
				}
				lastSystem = jumpTask.getTarget();
				x = lastSystem.getX();
				y = lastSystem.getY();
			} else if (task instanceof GeneralJumpToDeepSpaceTask) {
				GeneralJumpToDeepSpaceTask jumpTask = (GeneralJumpToDeepSpaceTask) task;
				LinkedList<SolarModel> waypoints = jumpTask.getWaypoints();
				if (waypoints.size() > 0) {
					for (Iterator<SolarModel> waypointIt = waypoints.iterator(); waypointIt.hasNext();) {
						SolarModel waypoint = waypointIt.next();
						if (lastSystem != null && lastSystem.getArterialLink(waypoint) != null) {
							if (primary) {
								g.setColor(faction.getFactionColours().getPrimaryColor());
							} else {
								g.setColor(faction.getFactionColours().getFadedColor());
							}
							g.setStroke(SolarCanvas.getStroke((float) (1.6 / galacticZoom)));
						} else {
							g.setColor(faction.getFactionColours().getFadedColor());
							g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
						}
						g.draw(new Line2D.Double(x, y, waypoint.getX(), waypoint.getY()));
						lastSystem = waypoint;
						x = waypoint.getX();
						y = waypoint.getY();
					}
				}
				g.setColor(faction.getFactionColours().getFadedColor());
				g.setStroke(SolarCanvas.getStroke((float) (0.8 / galacticZoom)));
				g.draw(new Line2D.Double(x, y, jumpTask.getTarget().getX(), jumpTask.getTarget().getY()));
				lastSystem = null;
				x = jumpTask.getTarget().getX();
				y = jumpTask.getTarget().getY();
			}
			if (task != null) {
				// Moves on to the next chained task.
				task = task.getChainedTask();
			} else {
				task = null;
			}
			primary = false;
		}
	}
	g.setStroke(stroke);
}

@Override
public void drawGalacticForeground(Graphics2D g2d, double zoomLevel, Rectangle clip, List<GalacticObject> selection, GalacticViewMode galacticViewMode, GalacticObject lastClicked)
{
AffineTransform previous = g2d.getTransform();
g2d.transform(this.getGalacticPositionalTransform());

// Draws the jump range ring, at the same 20000 scale calcJumpTowards uses, only for mobile fleets
// with range.
if (this.fleetCapabilities.jumpDriveRange > 0 && this.isMobile())
{
  double jrange = this.fleetCapabilities.jumpDriveRange * 20000;

  Stroke original = g2d.getStroke();

  Ellipse2D.Double ring = new Ellipse2D.Double(-jrange, -jrange, 2 * jrange, 2 * jrange);

  g2d.setColor(JUMP_RANGE_COLOR);
  g2d.fill(ring);

  g2d.setStroke(SolarCanvas.getStroke((float)(1/zoomLevel)));
  g2d.setColor(JUMP_RANGE_COLOR_FADED);
  g2d.draw(ring);

  g2d.setStroke(original);
}

// The icon then keeps a constant screen size.
g2d.transform(this.getGalacticShapeTransform(zoomLevel));

Path2D.Double shape = this.fleetCapabilities.drawProperties.getShape();

// Sanity check.
if (designation == null)
  designation = Designation.None;

g2d.setColor(designation.getPrimaryColor());
g2d.fill(shape);

g2d.setColor(designation.getSecondaryColor());
g2d.setStroke(outlineStroke);
g2d.draw(shape);

g2d.setTransform(previous);
}

public boolean isPlayerCommandable()
{
// Wizard mode lets any fleet be commanded.
return this.faction.isPlayerFaction() || this.context.isWizardMode();
}

@Override
public ToolAction[] getSolarActions()
{
// Tool bar for the solar view: mobile fleets also get orbit-primary, foreign commandable ones
// communication, and non-commandable ones intercept, plus communication when their group is
// diplomatic.
if (this.faction.isPlayerFaction())
{
  if (this.isMobile())
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.orbitPrimaryAction, this.solarCommandAction };
  else
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.solarCommandAction };
}
else if (this.isPlayerCommandable())
{
  if (this.isMobile())
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.orbitPrimaryAction, this.solarCommandAction };
  else
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.solarCommandAction };
}
else if (this.faction.getGroup().isDiplomatic())
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
else
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
}

@Override
public ToolAction[] getInfoActions()
{
// Player fleets get auto-dock; foreign ones intercept, plus communication when their group is
// diplomatic.
if (this.faction.isPlayerFaction())
  return new ToolAction[] { this.locateAction, this.watchAction, this.dockAction };
else if (this.faction.getGroup().isDiplomatic())
  return new ToolAction[] { this.locateAction, this.watchAction, this.communicateAction, this.interceptToolAction };
else
  return new ToolAction[] { this.locateAction, this.watchAction, this.interceptToolAction };
}

@Override
public ToolAction[] getTabularActions()
{
// Foreign fleets offer delivery and collection calls only under an active trade treaty with the
// player.
if (this.faction.isPlayerFaction())
{
  if (this.isMobile())
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.callInDeliveryToolAction, this.callForCollectionToolAction, this.designationToolAction, this.orbitPrimaryAction };
  else
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.callInDeliveryToolAction, this.callForCollectionToolAction, this.designationToolAction };
}
else if (this.faction.getGroup().isDiplomatic())
{
  if (this.faction.getRelationTo(this.context.getFactionManager().getPlayerFaction()).isActiveTreaty(TreatyType.Trade))
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction, this.callInDeliveryToolAction, this.callForCollectionToolAction };
  else
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
}
else
{
  if (this.faction.getRelationTo(this.context.getFactionManager().getPlayerFaction()).isActiveTreaty(TreatyType.Trade))
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction, this.callInDeliveryToolAction, this.callForCollectionToolAction };
  else
	return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
}
}

@Override
public ToolAction[] getGalacticActions()
{
// Galactic tool bar, following the same faction rules as the solar one.
if (this.faction.isPlayerFaction())
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.galacticCommandAction };
else if (this.isPlayerCommandable())
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.galacticCommandAction };
else if (this.faction.getGroup().isDiplomatic())
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.communicateAction, this.interceptToolAction };
else
  return new ToolAction[] { this.locateAction, this.watchAction, this.propertiesAction, this.interceptToolAction };
}

//
// Intercept/engage handling
//

public void clearIntercept(Fleet intercept)
{
// Stops the fleet only if it still intercepts the given fleet, so a stale request leaves a newer
// order alone.
ReentrantLock lock = Fleet.getLock();
lock.lock();
try
{
  if (this.intercepting != intercept)
	return;
  this.stop();
}
finally
{
  lock.unlock();
}
}

/**
 * Undocks everyone, then redocks each surviving member to its saved carrier; a destroyed carrier
 * is replaced by following the mapping to that carrier's own carrier until a live one is found, or
 * the member stays undocked.
 */
public void restoreDockState(Map<FleetMember, FleetMember> mapping)
{
ReentrantLock lock = Fleet.getLock();
lock.lock();
try
{
  // Undock all members.
  for (FleetMember member : this.constituents)
	member.undock();
  for (Map.Entry<FleetMember, FleetMember> entry : mapping.entrySet())
  {
	// Find the new representative for the original member.
	FleetMember key = entry.getKey();
	if (key.isDestroyed())
	  continue;
	FleetMember member = entry.getValue();
	while (member != null && member.isDestroyed())
	  member = mapping.get(member);
	if (member == null || member.isDestroyed())
	  continue;

	// Redock.
	key.setDocked(member);
  }
}
finally
{
  lock.unlock();
}
}

public Map<FleetMember, FleetMember> getDockState()
{
ReentrantLock lock = Fleet.getLock();
lock.lock();
try
{
  // Maps every member to its carrier, or to null when undocked.
  Map<FleetMember, FleetMember> map = new HashMap<FleetMember, FleetMember>();
  for (FleetMember member : this.constituents)
	map.put(member, member.getDockedWith());
  return map;
}
finally
{
  lock.unlock();
}
}

/**
 * On the event thread the work goes to the task manager, so the wait for a running engagement does
 * not block Swing; elsewhere engageSingle runs directly.
 */
public void engage(final Fleet target)
{
if (SwingUtilities.isEventDispatchThread())
{
  this.context.getTaskManager().execute(new Runnable()
  {
	public void run()
	{
	  Fleet.this.engageSingle(target);
	}

	@Override
	public String toString()
	{
	  return "Fleet.Engage";
	}
  });
}
else
  this.engageSingle(target);
}

/**
 * Waits until no other engagement runs, claims the slot, then shows the engagement on the event
 * thread; an interrupt while waiting drops it.
 */
private void engageSingle(final Fleet target)
{
try
{
  ReentrantLock lock = this.getLock();
  lock.lock();
  try
  {
	// await releases the BigLock while waiting, letting the running engagement finish and signal;
	// the loop rechecks the flag after each wakeup.
	while (Fleet.engagementInProgress)
	  Fleet.noEngagement.await();
	Fleet.engagementInProgress = true;
	SwingUtilities.invokeLater(new Runnable()
	{
	  public void run()
	  {
		Fleet.this.queryEngage(target);
	  }
	});
  }
  finally
  {
	lock.unlock();
  }
}
catch (InterruptedException e)
{
  // Ignored.
}
}

/**
 * Runs on the event thread. It returns when either side is gone, the intercept has changed or both
 * share a faction; without the player it auto-resolves; otherwise it pauses the clock, warns or
 * asks to confirm war, and runs engageImpl. The finally frees the slot and wakes one waiter.
 */
private void queryEngage(Fleet other)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  if (Fleet.this.isDestroyed() || other.isDestroyed())
	return;
  if (Fleet.this.intercepting != other)
	return;
  if (Fleet.this.getFaction() == other.getFaction())
	return;

  // Normalize locals.
  Fleet player = null;
  Fleet npc = null;
  Faction playerFaction = this.context.getFactionManager().getPlayerFaction();
  if (Fleet.this.faction == playerFaction)
  {
	player = Fleet.this;
	npc = other;
  }
  else if (other.getFaction() == playerFaction)
  {
	player = other;
	npc = Fleet.this;
  }

  // If the player is not involved, do a simplified (auto-resolve) battle.
  if (player == null)
  {
	new AutoEngagement(Fleet.this, other, this.context).resolve();
	return;
  }

  final Fleet finalPlayer = player;
  final Fleet finalNPC = npc;
  this.context.getFrameManager().getSolarFrame().watch(finalPlayer);
  this.context.getClock().pause(this.combatLock);
  try
  {
	// Check hostility.
	boolean hostile = Fleet.this.faction.isHostileTowards(other.getFaction()) || other.getFaction().isConvenienceFaction();
	if (hostile)
	{
	  String message1;
	  if (finalPlayer == Fleet.this)
		message1 = finalPlayer.getName() + " is engaging " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName();
	  else
		message1 = finalPlayer.getName() + " is engaged by " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName();

	  // Engage with no further confirmation.
	  DiasporaAudioClip audioClip = this.context.getAudioManager().getClip(Fleet.SOUND_ENGAGEMENT.getClipName());
	  DiasporaAudioPlayer audioPlayer = null;
	  if (audioClip != null)
	  {
		audioPlayer = this.context.getAudioManager().getPlayer(audioClip);
		audioPlayer.add(Fleet.SOUND_ENGAGEMENT);
	  }
	  try
	  {
		JOptionPane.showMessageDialog(this.context.getFrameManager().getSolarFrame(), message1, "Fleet Engagement", JOptionPane.WARNING_MESSAGE);
	  }
	  finally
	  {
		if (audioPlayer != null)
		  audioPlayer.remove(Fleet.SOUND_ENGAGEMENT);
	  }

	  // Engage.
	  engageImpl(finalPlayer, finalNPC, this.context);
	}
	else if (finalPlayer == Fleet.this)
	{
	  // A peaceful target attacked by the player needs confirmation; Cancel clears the intercept.
	  // A peaceful NPC intercepting the player falls through with no engagement.
	  Faction npcFaction = other.getFaction();

	  DiasporaAudioClip audioClip = this.context.getAudioManager().getClip(Fleet.SOUND_ENGAGEMENT.getClipName());
	  DiasporaAudioPlayer audioPlayer = null;
	  if (audioClip != null)
	  {
		audioPlayer = this.context.getAudioManager().getPlayer(audioClip);
		audioPlayer.add(Fleet.SOUND_ENGAGEMENT);
	  }
	  try
	  {
		Object[] options = new Object[] { "Ok", "Cancel" };
		int choice = JOptionPane.showOptionDialog(
		  this.context.getFrameManager().getSolarFrame(),
		  finalPlayer.getName() + " is engaging " + finalNPC.getName() + " in " + Fleet.this.solarModel.getName() + "\nThis is an act of war on " + npcFaction.getFullName(false) + ", proceed?",
		  "Confirm engagement", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
		  options[1]);
		if (choice != JOptionPane.OK_OPTION)
		{
		  finalPlayer.clearIntercept(other);
		  return;
		}
		// Accepting makes the player hostile to the NPC's faction before combat.
		playerFaction.setHostileTowards(npcFaction);
	  }
	  finally
	  {
		if (audioPlayer != null)
		  audioPlayer.remove(Fleet.SOUND_ENGAGEMENT);
	  }

	  // Engage.
	  engageImpl(finalPlayer, finalNPC, this.context);
	}
  }
  finally
  {
	this.context.getClock().release(this.combatLock);
  }
}
finally
{
  Fleet.engagementInProgress = false;
  Fleet.noEngagement.signal();
  lock.unlock();
}
}

/**
 * Runs the engagement dialog, then settles docking, losses, destruction, diplomatic events, a
 * possible sovereignty claim and the NPC controller's bookkeeping.
 */
public static void engageImpl(Fleet player, Fleet npc, DiasporaContext context)
{
ReentrantLock lock = Fleet.getLock();
lock.lock();
try
{
  if (player.isDestroyed() || npc.isDestroyed())
	return;

  // Capture pre-battle locals.
  SolarModel solarModel = player.getSolarModel();
  Faction primarySovereign = solarModel.getPrimarySovereign();

  // Reset the clock rate.
  context.getClockController().setRate(1);

  // Capture pre-battle losses data.
  boolean systemHadPlayerSovereignty = player.isSovereign();
  // Losses are the share of undocked volume lost; 1000 before and 250 after gives 0.75.
  double startingPlayerVolume = player.getVolume();
  boolean systemHadNPCSovereignty = npc.isSovereign();
  double startingNPCVolume = npc.getVolume();
  long startingNPCInhabitants = npc.getTotalAccommodation();

  // Redistribute to ensure all fleet members with capability X contain some. 
  player.redistributePlayerMunitions();

  // Momentarily clear fleet intercepts.
  player.clearIntercept(npc);
  npc.clearIntercept(player);

  // Capture pre-battle dock states.
  Map<FleetMember, FleetMember> playerDockState = player.getDockState();
  Map<FleetMember, FleetMember> npcDockState = npc.getDockState();

  // Run through the GUI giving the user ability to select and launch weapons during the engagement.
  EngagementDialog dialog = new EngagementDialog(context.getFrameManager().getSolarFrame(), player, npc, context);
  dialog.pack();
  dialog.setVisible(true);

  Faction npcFaction = npc.getFaction();
  Faction playerFaction = player.getFaction();
  double playerLosses = 0;
  // An emptied fleet is destroyed and counted as a total loss.
  if (player.getNumberOfMembers() == 0)
  {
	player.destroy();
	playerLosses = 1;
  }
  else
  {
	// Dock the fleet back together.
	player.restoreDockState(playerDockState);
	// Docks are restored before measuring, since volume counts only undocked members.
	player.updateFleetCapabilities();

	// Calculate player losses.
	playerLosses = 1 - player.getVolume() / startingPlayerVolume;

	// Redistribute ammo once more to cover any weapon losses.
	player.redistributePlayerMunitions();
  }

  // Report the outcome of combat to diplomacy.
  context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, npc.getFaction(), player.getFaction(), new CombatConclusionAttachment(
	  solarModel, playerLosses, systemHadPlayerSovereignty)));

  double npcLosses = 0;
  if (npc.getNumberOfMembers() == 0)
  {
	npc.destroy();
	npcLosses = 1;

	// Check for conquest loot.
	if (!player.isDestroyed())
	{
	  // A claim is offered only when a non-player sovereign held the system before the battle and
	  // nobody does after it.
	  Faction finalPrimarySovereign = solarModel.getPrimarySovereign();
	  if (primarySovereign != null && !primarySovereign.isPlayerFaction() && finalPrimarySovereign == null)
	  {
		int choice = JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(), "Claim sovereignty of this system?", "Claim Sovereignty", JOptionPane.YES_NO_OPTION);
		if (choice == JOptionPane.YES_OPTION)
		  solarModel.setConquestClaim(new SovereigntyClaim(context.getFactionManager().getPlayerFaction(), context.getClock().getTimeInMillans()));
	  }
	}
  }
  else
  {
	// Dock the fleet back together.
	npc.restoreDockState(npcDockState);
	npc.updateFleetCapabilities();

	// Calculate NPC losses.
	npcLosses = 1 - npc.getVolume() / startingNPCVolume;
  }

  context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, player.getFaction(), npc.getFaction(), new CombatConclusionAttachment(
	  solarModel, npcLosses, systemHadNPCSovereignty)));

  // Post combat bookkeeping for the faction that got attacked.
  npcFaction.getFactionController().factionFleetPostPlayerCombat(solarModel, npc, player, startingNPCInhabitants);
}
finally
{
  lock.unlock();
}
}

/**
 * Removes kills people: each age first loses its proportional share rounded down, then the rest go
 * one at a time at random, weighted by count; 10 kills among 100 take 10% of each cohort, then the
 * rounding leftovers.
 */
public void killInhabitants(long kills)
{
ReentrantLock lock = this.getLock();
lock.lock();
try
{
  long count = kills;
  long startingInhabitants = this.totalInhabitants;
  if (kills <= 0 || startingInhabitants <= 0)
	return;

  // Apply a percentage hit.
  for (int i = 0; i < this.maleInhabitants.length; ++i)
  {
	long mkills = (long)(((double)this.maleInhabitants[i]) * ((double)kills) / ((double)startingInhabitants));
	this.maleInhabitants[i] -= mkills;
	this.totalInhabitants -= mkills;
	count -= mkills;
	long fkills = (long)(((double)this.femaleInhabitants[i]) * ((double)kills) / ((double)startingInhabitants));
	this.femaleInhabitants[i] -= fkills;
	this.totalInhabitants -= fkills;
	count -= fkills;
  }

  // Apply randomly so people with more remaining get attacked more.
  while (count > 0)
  {
	// A random index into the population; the walk below finds whose cohort holds it.
	long random = Math.abs(this.context.getRandomizer().nextLong()) % this.totalInhabitants;
	for (int i = 0; i < this.maleInhabitants.length; ++i)
	{
	  if (random < this.maleInhabitants[i])
	  {
		this.maleInhabitants[i] -= 1;
		this.totalInhabitants -= 1;
		break;
	  }
	  random -= this.maleInhabitants[i];
	  if (random < this.femaleInhabitants[i])
	  {
		this.femaleInhabitants[i] -= 1;
		this.totalInhabitants -= 1;
		break;
	  }
	  random -= this.femaleInhabitants[i];
	}
	count -= 1;
  }

  // Inform listeners of the update.
  long[] finalMale = maleInhabitants.clone();
  long[] finalFemale = femaleInhabitants.clone();
  for (FleetListener listener : this.listeners)
	listener.fleetInhabitantsUpdated(this, finalMale, finalFemale);
}
finally
{
  lock.unlock();
}
}

public void dailyTick()
{
// Nothing.
}

/*
* AI Context
*/

public final Map<Integer, String> getAIStringContext()
{
// Returns the live map; the lock covers only reading the field, not later use of the map.
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.aiStringContext;
}
finally
{
  lock.unlock();
}
}

public final void setAIStringContext(Map<Integer, String> aiStringContext)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  this.aiStringContext = aiStringContext;
}
finally
{
  lock.unlock();
}
}

public final Map<Integer, Long> getAIIntegerContext()
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.aiIntegerContext;
}
finally
{
  lock.unlock();
}
}

public final void setAIIntegerContext(Map<Integer, Long> aiIntegerContext)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  this.aiIntegerContext = aiIntegerContext;
}
finally
{
  lock.unlock();
}
}

public final Map<Integer, Set<String>> getAIStringSetContext()
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.aiStringSetContext;
}
finally
{
  lock.unlock();
}
}

public final void setAIStringSetContext(Map<Integer, Set<String>> aiStringSetContext)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  this.aiStringSetContext = aiStringSetContext;
}
finally
{
  lock.unlock();
}
}

public final void putAIStringValue(int key, String value)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  this.aiStringContext.put(key, value);
}
finally
{
  lock.unlock();
}
}

public final String getAIStringValue(int key)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.aiStringContext.get(key);
}
finally
{
  lock.unlock();
}
}

/**
* @return True if the fleet has an active task to travel to a target.
*/
public final boolean hasActiveTravelTask()
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.task != null && this.task.isActiveTravelTask();
}
finally
{
  lock.unlock();
}
}

/**
* @return True if the fleet has an active task to join a fleet.
*/
public final boolean hasActiveJoinTask()
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.task != null && this.task.isActiveJoinTask();
}
finally
{
  lock.unlock();
}
}

/**
* @return True if the fleet has an active task to construct a given object.
*/
public final boolean hasActiveBuildTask(SolarObject object)
{
ReentrantLock lock = Fleet.this.getLock();
lock.lock();
try
{
  return this.task != null && this.task.isBuildTask(object);
}
finally
{
  lock.unlock();
}
}

public final String removeAIStringValue(final int key) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return aiStringContext.remove(key);
	} finally {
		lock.unlock();
	}
}

public final void putAIIntegerValue(final int key, final long value) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		aiIntegerContext.put(key, value);
	} finally {
		lock.unlock();
	}
}

/**
 * Null when the key is absent.
 */
public final Long getAIIntegerValue(final int key) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return aiIntegerContext.get(key);
	} finally {
		lock.unlock();
	}
}

/**
 * Returns def when the key is absent.
 */
public final long getAIIntegerValue(final int key, final long def) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		final Long result = aiIntegerContext.get(key);
		return result == null ? def : result;
	} finally {
		lock.unlock();
	}
}

/**
 * A missing key starts from 0.
 */
public final void incAIIntegerValue(final int key, final long inc) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		final long cur = aiIntegerContext.getOrDefault(key, 0l);
		aiIntegerContext.put(key, cur + inc);
	} finally {
		lock.unlock();
	}
}

public final Long removeAIIntegerValue(final int key) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return this.aiIntegerContext.remove(key);
	} finally {
		lock.unlock();
	}
}

/**
 * Creates a sorted set on first use; returns false when the value was already present.
 */
public final boolean addAIStringSetValue(final int key,
		final String value) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		Set<String> set = aiStringSetContext.get(key);
		if (set == null) {
			set = new TreeSet<>();
			aiStringSetContext.put(key, set);
		}
		return set.add(value);
	} finally {
		lock.unlock();
	}
}

public final Set<String> getAIStringSetValues(final int key) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return aiStringSetContext.get(key);
	} finally {
		lock.unlock();
	}
}

/**
 * False when there is no set or the value was not in it.
 */
public final boolean removeAIStringSetValue(final int key, final String value) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		Set<String> set = aiStringSetContext.get(key);
		if (set == null)
			return false;
		return set.remove(value);
	} finally {
		lock.unlock();
	}
}

/**
 * Injects a target storage volume level by scaling up the desired module
 * counts of the lightweight members; counts are never scaled down.
 * 
 * @param volume the desired final volume to have
 */
public void aiSetDesiredVolume(final long volume) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// The target volume is divided by 30 and compared with the total desired modules: 3000 and
		// 50 modules give d = 100 / 50 = 2, doubling each count.
		final long dVolume = volume / 30L;
		double fMods = 0D;
		for (final FleetMember member : constituents) {
			if (member instanceof LightweightBaseFleetMember)
				fMods += ((LightweightBaseFleetMember) member)
						.getDesiredModules();
		}

		// No lightweight members or no desired modules: nothing to scale.
		if (fMods <= 0D)
			return;

		final double d = (double) dVolume / fMods;
		if (d > 1D) {
			for (final FleetMember member : constituents) {
				if (member instanceof LightweightBaseFleetMember)
					((LightweightBaseFleetMember) member)
							.setDesiredModules((long) (((LightweightBaseFleetMember) member)
									.getDesiredModules() * d));
			}
		}
	} finally {
		lock.unlock();
	}
}

/**
 * @return the AI currently controlling this fleet, or null if there is
 *         none or it has been destroyed
 */
public ActiveAI getActiveAI() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// A destroyed AI is forgotten here, so later reads see null.
		if (activeAI == null || activeAI.isDestroyed())
			return activeAI = null;
		else
			return activeAI;
	} finally {
		lock.unlock();
	}
}

public void setActiveAI(ActiveAI activeAI) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		this.activeAI = activeAI;
	} finally {
		lock.unlock();
	}
}

public Fleet getIntercepting() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// A destroyed target reads as null.
		return intercepting == null || intercepting.isDestroyed() ? null
				: intercepting;
	} finally {
		lock.unlock();
	}
}

/**
 * Relative orbits name their orbitable directly; absolute orbits count only when the orbited
 * object is Orbitable.
 */
public Orbitable getOrbiting() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (orbitingConfiguration == null)
			return null;
		if (orbitingConfiguration instanceof RelativeOrbitingConfiguration)
			return ((RelativeOrbitingConfiguration) orbitingConfiguration)
					.getOrbitable();
		if (orbitingConfiguration instanceof AbsoluteOrbitingConfiguration) {
			final SolarObject o = ((AbsoluteOrbitingConfiguration) orbitingConfiguration)
					.getOrbiting();
			if (o instanceof Orbitable)
				return (Orbitable) o;
		}
		return null;
	} finally {
		lock.unlock();
	}
}

/**
 * @return the resource zones being interacted with locally, either because
 *         this fleet is in orbit of a resource zone or it has landed on a
 *         planet with resource zones
 */
public List<ResourceZone> getLocalResourceZones() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// is it the orbiting orbitable
		final OrbitalResourceField orf = getOrbitingResourceField();
		// Field zones take priority over the linked planet's; null when neither applies.
		if (orf != null)
			return orf.getResourceZones();
		// it's the linked planet...
		final Planet linkedPlanet = getLinkedPlanet();
		if (linkedPlanet != null
				&& linkedPlanet instanceof VisitablePlanet)
			return ((VisitablePlanet) linkedPlanet).getResourceZones();
		return null;
	} finally {
		lock.unlock();
	}
}

/**
 * If the fleet is not in orbit of an orbital resource field, it returns null
 * otherwise it returns the field
 * @return the orbited resource field, or null
 */
public OrbitalResourceField getOrbitingResourceField() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// Only absolute orbits can be around a resource field.
		if (!(orbitingConfiguration instanceof AbsoluteOrbitingConfiguration))
			return null;
		{
			final SolarObject so = ((AbsoluteOrbitingConfiguration) orbitingConfiguration)
					.getOrbiting();
			if (!(so instanceof OrbitalResourceField))
				return null;
			return (OrbitalResourceField) so;
		}
	} finally {
		lock.unlock();
	}
}

/**
 * Destroys the undocked members that cannot jump, so that the rest of the
 * fleet can jump. Nothing is destroyed if the fleet can already jump or if
 * no member is docked or has a desired jump range.
 */
public void sacrificeForJump() {
	// Nothing to do when the fleet can already jump.
	if (getJumpRange() > 0)
		return;
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		boolean jumpie = false;
		final List<FleetMember> stranded = new LinkedList<>();
		// Members docked or wanting range count as survivors; the stranded are destroyed only if
		// at least one survivor exists.
		for (FleetMember member : constituents) {
			if (member.getJumpDriveRangeProperty().getDesired() <= 0
					&& member.getDockedWith() == null)
				stranded.add(member);
			else
				jumpie = true;
		}
		if (jumpie)
			for (FleetMember member : stranded)
				member.destroy();
	} finally {
		lock.unlock();
	}
}

/**
 * Docks the undocked members without jump range into the given carriers,
 * largest members first.
 * @param carriers the members to dock into; sorted by available capacity,
 *            largest first
 * @param orbital only members of this designation are docked
 */
public void autoDock(final List<FleetMember> carriers,
		Designation orbital) {
	final List<FleetMember> dockable = new LinkedList<>();
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		// The caller's carrier list is sorted in place below.
		for (FleetMember c : constituents) {
			if (c.getDockedWith() == null && c.getJumpDriveRange() <= 0d
					&& c.getDesignation() == orbital)
				dockable.add(c);
		}
		Collections.sort(dockable, new Comparator<FleetMember>() {

			@Override
			public int compare(FleetMember o1, FleetMember o2) {
				return Long.compare(o2.getVolume(), o1.getVolume());
			}
		});
		Collections.sort(carriers, new Comparator<FleetMember>() {

			@Override
			public int compare(FleetMember o1, FleetMember o2) {
				return Long.compare(o2.getDockModel()
						.getAvailableCapacity(), o1.getDockModel()
						.getAvailableCapacity());
			}
		});
		// once a member could not be docked, only smaller ones are tried
		long next = Long.MAX_VALUE;
		// Greedy fit, largest first: a member that fits nowhere sets a size bound, and later
		// members at or above that size are skipped without trying.
		nextMember: for (FleetMember candidate : dockable) {
			if (candidate.getVolume() >= next)
				continue;
			for (FleetMember carrier : carriers) {
				if (candidate.setDocked(carrier))
					continue nextMember;
			}
			next = candidate.getVolume();
		}
	} finally {
		lock.unlock();
	}
}

/**
 * Undocks all members and then docks the members without jump range into
 * the jump-capable members with dock capacity, largest members first.
 */
public void prepareForJump() {
	// Nothing to do when the fleet can already jump.
	if (getJumpRange() > 0)
		return;
	final List<FleetMember> dockable = new LinkedList<>();
	final List<FleetMember> carriers = new LinkedList<>();
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		for (FleetMember c : constituents) {
			// Everyone is undocked first so docking starts from empty carriers.
			c.undock();
			if (c.getJumpDriveRange() <= 0d)
				dockable.add(c);
			else if (c.getDockModel().getDockCapacity() > 0L)
				carriers.add(c);
		}
	} finally {
		lock.unlock();
	}
	// Sorting and docking run after the lock is released.
	Collections.sort(dockable, new Comparator<FleetMember>() {

		@Override
		public int compare(FleetMember o1, FleetMember o2) {
			return Long.compare(o2.getVolume(), o1.getVolume());
		}
	});
	Collections.sort(carriers, new Comparator<FleetMember>() {

		@Override
		public int compare(FleetMember o1, FleetMember o2) {
			return Long.compare(o2.getDockModel().getAvailableCapacity(),
					o1.getDockModel().getAvailableCapacity());
		}
	});
	long next = Long.MAX_VALUE;
	nextMember: for (FleetMember candidate : dockable) {
		if (candidate.getVolume() >= next)
			continue;
		for (FleetMember carrier : carriers) {
			if (candidate.setDocked(carrier))
				continue nextMember;
		}
		next = candidate.getVolume();
	}
}

/**
 * Moving systems: the old system's controller hears of the departure, orbit, speed and plan are
 * reset, intrusion is rechecked for non-player fleets, the new system's controller hears of the
 * arrival, and the orbit-primary tool is updated on the event thread.
 */
@Override
public void setSolarModel(SolarModel solarModel) {
	if (this.solarModel == solarModel)
		return;

	final FactionController fc = faction.getFactionController();
	if (this.solarModel != null && fc != null)
		fc.factionFleetLeft(this, this.solarModel);
	super.setSolarModel(solarModel);
	orbitingConfiguration = null;
	speed = 0D;
	motionSegments = null;

	if (!faction.isPlayerFaction() && solarModel != null) {
		checkIntrusionAlert(solarModel,
				faction.getPlayerAttitude(),
				solarModel.getVolume().isPlayerMonitored());
		if (!solarModel.getVolume().isPlayerMonitored())
			updateInfoGenerator();
	}
	if (this.solarModel != null && fc != null)
		fc.factionFleetArrived(this, this.solarModel);

	SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
			Fleet.this.orbitPrimaryAction.setEnabled(solarModel != null
					&& solarModel.getPrimaryOrbitable() != null);
		}
	});
}

public void updateInfoGenerator() {
	// The update runs on the event thread.
	SwingUtilities.invokeLater(new Runnable() {

		@Override
		public void run() {
			if (infoGenerator != null)
				infoGenerator.fireUpdated();
		}
	});
}

/**
 * Recalculates the system attitude and, when the player faction's attitude
 * towards this fleet's faction changed, rechecks the intrusion alert.
 * @param faction the faction whose attitude changed
 * @param targetFaction the faction the attitude is towards
 * @param newAttitude the new attitude
 */
public void factionAttitudeChanged(
		Faction faction,
		Faction targetFaction,
		Attitude newAttitude) {
	final SolarModel solarModel = this.solarModel;
	if (solarModel != null) {
		solarModel.recalcSystemAttitude();
		// Only the player's attitude towards this fleet's faction affects the intrusion alert.
		if (faction.isPlayerFaction() && targetFaction == this.faction)
			checkIntrusionAlert(solarModel,
					newAttitude,
					solarModel.getVolume().isPlayerMonitored());
	}
}

/**
 * takes travel destination into account
 * @return the task's destination, or the current solar model if there is
 *         none
 */
private SolarModel getDestination() {
	final FleetTask task = this.task;
	SolarModel result = null;
	// The task's destination, or the current system when there is none.
	if (task != null)
		result = task.getDestination();
	if (result != null)
		return result;
	return getSolarModel();
}

/**
 * Keeps the player's intrusion alert for this foreign fleet in step: where player fleets raise
 * hostile alerts, a hostile fleet gets an OCCUPIED SYSTEM warning; in a monitored system the same
 * is judged against the task's destination with a plain message; any other case retracts it.
 */
private void checkIntrusionAlert(final SolarModel solarModel,
		final Attitude newAttitude,
		final boolean playerMonitored) {
	final Faction PLAYER_FACTION = context
			.getFactionManager()
			.getPlayerFaction();
	SolarModel alertModel = null;
	if (intrusionAlert != null) {
		// The alert follows the fleet to its current system; the old system is kept to detect a
		// move.
		alertModel = intrusionAlert.getSolarModel();
		intrusionAlert.setSolarModel(solarModel);
	}
	if (solarModel.hasHostileAlertingPlayerFleets()) {
		switch (newAttitude) {
		case Hostile: {
			final String message = newAttitude + " fleet " + getName() + " (" +
					faction.getName() + ") detected (OCCUPIED SYSTEM)";
			if (intrusionAlert == null || !PLAYER_FACTION.hasAlert(intrusionAlert)) {
				intrusionAlert = PLAYER_FACTION.raiseAlert(
						FactionAlertLevel.WARNING,
						FactionAlertType.Intrusion,
						message,
						this,
						solarModel);
			} else if (alertModel != solarModel || !intrusionAlert
					.getMessage().endsWith("(OCCUPIED SYSTEM)")) {
				// Escalates when the fleet moved or the alert was raised as a plain detection.
				intrusionAlert.setMessage(message);
				PLAYER_FACTION.escalateAlert(intrusionAlert);
			}
			break;
		}
		default: {
			if (intrusionAlert != null) {
				PLAYER_FACTION.retractAlert(intrusionAlert);
				intrusionAlert = null;
			}
			break;
		}
		}
	} else if (playerMonitored) {
		// In a monitored system, warn only if the fleet is heading for a system whose player
		// fleets raise hostile alerts.
		final SolarModel destination = getDestination();
		if (destination != null && destination.hasHostileAlertingPlayerFleets()) {
			final String message = newAttitude + " fleet " + getName() + " (" +
					faction.getName() + ") detected";
			switch (newAttitude) {
			case Hostile: {
				if (intrusionAlert == null || !PLAYER_FACTION.hasAlert(intrusionAlert)) {
					intrusionAlert = PLAYER_FACTION.raiseAlert(
							FactionAlertLevel.WARNING,
							FactionAlertType.Intrusion,
							message,
							this,
							solarModel);
				} else
					intrusionAlert.setMessage(message);
				break;
			}
			default: {
				if (intrusionAlert != null) {
					PLAYER_FACTION.retractAlert(intrusionAlert);
					intrusionAlert = null;
				}
				break;
			}}
		} else if (intrusionAlert != null) {
			PLAYER_FACTION.retractAlert(intrusionAlert);
			intrusionAlert = null;
		}
	} else if (intrusionAlert != null) {
		PLAYER_FACTION.retractAlert(intrusionAlert);
		intrusionAlert = null;
	}
}

public void updateSolarModelMonitored(final SolarModel solarModel, final boolean playerMonitored) {
	if (!faction.isPlayerFaction()) {
		checkIntrusionAlert(solarModel,
				faction.getPlayerAttitude(),
				playerMonitored);
		if (!playerMonitored)
			updateInfoGenerator();
	}
}

public void checkIntrusion(final boolean playerMonitored) {
	if (!faction.isPlayerFaction()) {
		checkIntrusionAlert(solarModel,
				faction.getPlayerAttitude(),
				playerMonitored);
	}
}

/**
 * Needs both mobility and positive jump range.
 */
public boolean isJumpCapable() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return fleetCapabilities.isMobile && fleetCapabilities.jumpDriveRange > 0D;
	} finally {
		lock.unlock();
	}
}

/**
 * Requires a diplomatic faction group as well as the sovereign flag.
 */
public boolean isSovereign() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return faction.getGroup().isDiplomatic()
				&& fleetCapabilities.sovereign;
	} finally {
		lock.unlock();
	}
}

public boolean isConstructionSuspended() {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return fleetCapabilities.constructionSuspended;
	} finally {
		lock.unlock();
	}
}

@Override
public void fleetMemberFleetChanged(FleetMember member, Fleet newFleet) {
}

/**
 * The same faction trades freely, other factions need an active trade treaty, and otherwise there
 * is nothing.
 */
public boolean hasExportsTo(Fleet other) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (faction == other.faction)
			return freightStore.hasExportsToFriendly(other.getFreightStore());
		else if (faction.getRelationTo(other.faction)
				.isActiveTreaty(TreatyType.Trade))
			return freightStore.hasExportsToForeign(other.getFreightStore());
		else
			return false;
	} finally {
		lock.unlock();
	}
}

public boolean hasTributeFor(final Fleet other) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		Map<FreightType, FactionDemand> demands = getFaction()
				.getTributeDemands(other.getFaction());
		// Demands are those this fleet's faction owes the other's.
		return freightStore.hasTributeFor(other.getFreightStore(), demands);
	} finally {
		lock.unlock();
	}
}

public List<TradeItem> getTributeFor(final Fleet other) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		Map<FreightType, FactionDemand> demands = getFaction()
				.getTributeDemands(other.getFaction());
		return getTributeFor(other, demands);
	} finally {
		lock.unlock();
	}
}

/**
 * @param other fleet receiving the tribute
 * @param demands tribute demanded per freight type
 * @return the items to hand over as tribute
 */
public List<TradeItem> getTributeFor(
		final Fleet other,
		Map<FreightType, FactionDemand> demands) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		return freightStore.getTributeFor(other.getFreightStore(), demands);
	} finally {
		lock.unlock();
	}
}

/**
 * Exports go to fleets of the same faction, or to fleets of factions with
 * an active trade treaty.
 * @param other fleet receiving the exports
 * @return the items to export, empty if there is no trade
 */
public List<TradeItem> getExportsTo(Fleet other) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (faction == other.faction)
			return freightStore.getExportsToFriendly(other.getFreightStore());
		else if (faction.getRelationTo(other.faction)
				.isActiveTreaty(TreatyType.Trade))
			return
					freightStore.getExportsToForeign(
							other.getFreightStore(),
							faction != null && faction.isPlayerFaction());
		else
			return Collections.emptyList();
	} finally {
		lock.unlock();
	}
}

/**
 * Distribution only happens between fleets of the same faction.
 * @param other fleet receiving the goods
 * @return the items to distribute, empty for fleets of other factions
 */
public List<TradeItem> getDistributionTo(Fleet other) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (faction == other.faction)
			return freightStore.getDistributionToFriendly(other.getFreightStore());
		else
			return Collections.emptyList();
	} finally {
		lock.unlock();
	}
}

/**
 * Same trade rule, limited to the given freight types.
 */
public boolean hasExportsTo(final Fleet other, final FreightTypeSet typeSet) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (faction == other.faction)
			return freightStore.hasExportsToFriendly(other.getFreightStore(), typeSet);
		else if (faction.getRelationTo(other.faction)
				.isActiveTreaty(TreatyType.Trade))
			return freightStore.hasExportsToForeign(other.getFreightStore(), typeSet);
		else
			return false;
	} finally {
		lock.unlock();
	}
}

public List<TradeItem> getExportsTo(Fleet other, final FreightTypeSet typeSet) {
	final ReentrantLock lock = getLock();
	lock.lock();
	try {
		if (faction == other.faction)
			return
					freightStore.getExportsToFriendly(
							other.getFreightStore(),
							typeSet);
		else if (faction.getRelationTo(other.faction)
				.isActiveTreaty(TreatyType.Trade))
			return
					freightStore.getExportsToForeign(
							other.getFreightStore(),
							typeSet,
							faction != null && faction.isPlayerFaction());
		else
			return Collections.emptyList();
	} finally {
		lock.unlock();
	}
}

public void queryAddStructure(final Component component) {
	queryAddStructure(component, null);
}

/**
 * Queries the addition of a structure to the fleet on the event dispatch
 * thread.
 * @param component the component this query is being requested from, to use
 *            as the dialog's component
 * @param preferredResource resource type passed on to the query, may be
 *            null
 */
public void queryAddStructure(final Component component, final ResourceType preferredResource) {
	// Runs the dialog on the event thread, directly when already there.
	if (EventQueue.isDispatchThread()) {
		queryAddStructureImpl(component, preferredResource);
	} else
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				queryAddStructureImpl(component, preferredResource);
			}
		});
}

/**
 * Pauses the clock, confirms breaching demands and hurting relations, then offers structures for
 * where the fleet is: a resource field, a visitable planet it orbits or is landed on, or open
 * space around another orbitable. A planet already linked to another fleet gets no dialog.
 */
private void queryAddStructureImpl(final Component parent, ResourceType filterZone)
{
	PauseLock pl = new PauseLock("add structure");
	context.getClock().pause(pl);

	try
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (faction.occupationWillBreachContainmentDemand(solarModel))
			{
				if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(parent), "Occupying this system " + "will breach demands placed upon you." +
						"\nThis may have severe consequences, proceed?", "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				{
					return;
				}
			}

			List<Faction> occupyingFactions = getNonPlayerLocalOccupiers();
			if (occupyingFactions.size() > 0)
			{
				String occupiers = StringUtil.listToString(occupyingFactions) + " occupy this system.\n";
				occupiers += "This will be reduce relations, proceed?";

				if (JOptionPane.showConfirmDialog(context.getFrameManager().getSolarFrame(),
						occupiers, "Confirm build", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				{
					return;
				}
			}

			Orbitable orbitable = getOrbiting();
			OrbitalResourceField orf = getOrbitingResourceField();

			Faction faction = getFaction();
			// The cast relies on any linked planet being a VisitablePlanet.
			VisitablePlanet planet = (VisitablePlanet)getLinkedPlanet();

			// An orbited visitable planet overrides the linked one.
			if (null != orbitable && orbitable instanceof VisitablePlanet)
			{
				planet = (VisitablePlanet)orbitable;
			}

			List<ResourceType> orfZones = new LinkedList<ResourceType>();
			if (null != orf)
			{
				for (ResourceZone z : orf.getResourceZones())
				{
					orfZones.add(z.getType());
				}

				AddStructureDialog dialog = new AddStructureDialog(
						SwingUtilities.getWindowAncestor(parent), context,
						faction, this, StructureLocation.ResourceField,
						orfZones, filterZone);
				dialog.pack();
				dialog.setVisible(true);

				if (!dialog.isCancelled())
				{
					dialog.addToFleet(this);
				}
			}
			else if (null != planet)
			{
				Planet dictatorPlanet = (Planet)planet;

				Fleet linkedFleet = dictatorPlanet.getLinkedFleet();
				if (null != linkedFleet && linkedFleet != this)
				{
					// Another fleet is already linked to this planet.
				}
				else
				{
					for (ResourceZone z : planet.getResourceZones())
					{
						orfZones.add(z.getType());
					}

					AddStructureDialog dialog = new AddStructureDialog(
							SwingUtilities.getWindowAncestor(parent), context,
							faction, this, StructureLocation.Planet, orfZones,
							filterZone);
					dialog.pack();
					dialog.setVisible(true);

					if (!dialog.isCancelled())
					{
						dialog.addToFleet(this);
						// After building on a planet the fleet and planet are linked both ways.
						setLinkedPlanet(dictatorPlanet);
						dictatorPlanet.setLinkedFleet(this);
					}
				}
			}
			else if (null != orbitable)
			{
				AddStructureDialog dialog = new AddStructureDialog(
						SwingUtilities.getWindowAncestor(parent), context,
						faction, this, StructureLocation.OuterSpace, orfZones,
						filterZone);
				dialog.pack();
				dialog.setVisible(true);

				if (!dialog.isCancelled())
				{
					dialog.addToFleet(this);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	finally
	{
		context.getClock().release(pl);
	}
}

/**
 * Occupying factions of the current system other than the player.
 */
private List<Faction> getNonPlayerLocalOccupiers()
{
	List<Faction> occupiers = new LinkedList<Faction>();

	SolarModel sm = getSolarModel();
	for (Faction faction : sm.getOccupyingFactions())
	{
		if (!faction.isPlayerFaction())
		{
			occupiers.add(faction);
		}
	}

	return occupiers;
}

@Override public boolean isAlwaysVisible()
{
	return false;
}

public void addFleetMarketListener(FleetMarketListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		marketListeners.add(listener);
		// The new listener first gets the store's current quotes.
		listener.quoteImage(this, freightStore.getMarketQuotes());
	}
	finally
	{
		lock.unlock();
	}
}

public void removeFleetMarketListener(FleetMarketListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		marketListeners.remove(listener);
	}
	finally
	{
		lock.unlock();
	}
}

/**
 * Forwards store quotes to the fleet market listeners with this fleet as the source.
 */
@Override public void quoteImage(FreightStore freightStore, ArrayList<MarketQuote> quotes)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		if (marketListeners.size() > 0)
		{
			for (FleetMarketListener listener : marketListeners)
			{
				listener.quoteImage(this, quotes);
			}
		}
	}
	finally
	{
		lock.unlock();
	}
}

public void setControlSN(int controlSN)
{
	this.controlSN = controlSN;
}

public int getControlSN()
{
	return controlSN;
}

/**
 * For immobile fleets, the UID of what anchors them: linked planet, then resource field, then
 * orbited body; null for mobile fleets or with no anchor.
 */
public String getBaseObjectUID()
{
	if (false == isMobile())
	{
		Planet linkedPlanet = getLinkedPlanet();
		if (null != linkedPlanet)
		{
			return linkedPlanet.getUID();
		}

		OrbitalResourceField orf = getOrbitingResourceField();
		if (null != orf)
		{
			return orf.getUID();
		}

		Orbitable orbitable = getOrbiting();
		if (null != orbitable)
		{
			return orbitable.getUID();
		}
	}
	return null;
}

public int getFlags()
{
	return flags;
}

public void setFlags(int flags)
{
	this.flags = flags;
}

public boolean isFlag(int flag)
{
	// True when any bit of flag is set.
	return (flags & flag) != 0;
}

public void setFlag(int flag)
{
	flags |= flag;
}

public void resetFlag(int flag)
{
	flags &= ~flag;
}

public void addBehaviourTarget(Behaviour behaviour)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		behaviourTargets.add(behaviour);

		// Listeners hear of each added target, duplicates included.
		for (FleetBehaviourTargetListener listener : behaviourTargetListeners)
		{
			listener.behaviourTargetAdded(this, behaviour);
		}
	}
	finally
	{
		lock.unlock();
	}		
}

public void removeBehaviourTarget(Behaviour behaviour)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		behaviourTargets.remove(behaviour);

		for (FleetBehaviourTargetListener listener : behaviourTargetListeners)
		{
			listener.behaviourTargetRemoved(this, behaviour);
		}
	}
	finally
	{
		lock.unlock();
	}	
}

/**
 * Counts behaviours with the given root name, leaving out those of ignoreAgent.
 */
public int getBehaviourTargetCount(String behaviourRootName, Agent ignoreAgent)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		int count = 0;
		for (Behaviour behaviour : behaviourTargets)
		{
			if (behaviour.getRootName().equals(behaviourRootName)
					&& behaviour.getAgent() != ignoreAgent)
			{
				count++;
			}
		}
		return count;
	}
	finally
	{
		lock.unlock();
	}
}

public Set<Behaviour> getBehaviourTargets()
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		return new HashSet<Behaviour>(behaviourTargets);
	}
	finally
	{
		lock.unlock();
	}
}

public void addFleetBehaviourTargetListener(FleetBehaviourTargetListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		behaviourTargetListeners.add(listener);
		listener.behaviourTargetImage(this, getBehaviourTargets());
	}
	finally
	{
		lock.unlock();
	}
}

public void removeFleetBehaviourTargetListener(FleetBehaviourTargetListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		behaviourTargetListeners.remove(listener);
	}
	finally
	{
		lock.unlock();
	}
}

public void addFleetTaskListener(FleetTaskListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		taskListeners.add(listener);
		listener.fleetTaskUpdated(this, task);
	}
	finally
	{
		lock.unlock();
	}
}

public void removeFleetTaskListener(FleetTaskListener listener)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		taskListeners.remove(listener);
	}
	finally
	{
		lock.unlock();
	}
}

@Override public PolarPosition getPosition()
{
	// Brings the position up to the clock time, then converts it to polar coordinates.
	updateNavigationalConfiguration(context.getClock().getTimeInMillans());

	PolarCoordinates coords = PolarCoordinates.getPolarCoordinates(x, y);

	return new PolarPosition(coords.getRadius(), coords.getDegrees());
}

public void bottleneckThresholdUpdated()
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		for (FleetMember member : constituents)
		{
			member.bottleneckThresholdUpdated();
		}
	}
	finally
	{
		lock.unlock();
	}
}

public void decTracked()
{
	// Counts tracking down by one while positive; a negative value is never decremented, so it
	// stays tracked.
	if (trackedDian > 0)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			boolean wasTracked = isTracked();

			--trackedDian;

			boolean nowTracked = isTracked();

			if (solarModel != null && nowTracked != wasTracked)
			{
				// Reaching zero changes the description, so it is rebuilt and the system told.
				updateFleetCapabilities();
				solarModel.fleetTrackedStateChanged(this, nowTracked);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
}

/**
 * Overrides all existing tracking status.
 */
public void setTracked(long dian)
{
	// Bypasses the change notifications that addTracked and decTracked send.
	trackedDian = dian;
}

/**
 * A negative argument replaces the value outright; otherwise the larger of the two is kept unless
 * the current value is already negative. The system is told when tracked state flips.
 */
public void addTracked(long dian)
{
	ReentrantLock lock = getLock();
	lock.lock();
	try
	{
		boolean wasTracked = isTracked();

		  if (dian < 0l)
		{
			trackedDian = dian;
		}
		else if (trackedDian >= 0l)
		{
			trackedDian = Math.max(trackedDian, dian);
		}

		  boolean nowTracked = isTracked();

		if (solarModel != null && nowTracked != wasTracked)
		{
			updateFleetCapabilities();
			solarModel.fleetTrackedStateChanged(this, nowTracked);
		}
	}
	finally
	{
		lock.unlock();
	}
}

public long getTrackedDian()
{
	return trackedDian;
}

public boolean isTracked()
{
	// Any non-zero count, negative included, means tracked.
	return trackedDian != 0L;
}

/**
 * Adapter presenting the fleet to info frames; every call reads the fleet live.
 */
private static final class FleetInfoGenerator extends AbstractHistoryItem implements InfoGenerator
{
	private final Fleet fleet;

	public FleetInfoGenerator(Fleet fleet)
	{
		this.fleet = fleet;
	}

	@Override public Object getSource()
	{
		return fleet;
	}

	@Override public List<InfoPanel> getPanels()
	{
		return fleet.getInfoPanels();
	}

	@Override public String getName()
	{
		return fleet.getName();
	}

	@Override public void setName(String name)
	{
		fleet.setName(name);
	}

	@Override public boolean isNameEditable()
	{
		return fleet.isPlayerCommandable();
	}

	@Override public boolean isRemoved()
	{
		// Destroyed fleets are removed; outside wizard mode so are foreign fleets in unmonitored
		// systems.
		if (fleet.isDestroyed())
		{
			return true;
		}

		if (false == fleet.context.isWizardMode())
		{
			Faction faction = fleet.getFaction();
			if (false == (null == faction || faction.isPlayerFaction()))
			{
				SolarModel sm = fleet.getSolarModel();
				if (false == (null == sm || sm.getVolume().isPlayerMonitored()))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override public String getParentName()
	{
		return null;
	}

	@Override public void showParent()
	{
	}
}

/**
 * Lets one action serve both solar and galactic menus by routing both interfaces' calls to three
 * methods that take any target.
 */
private abstract class GeneralObjectAction
		implements SolarObjectAction, GalacticObjectAction
{
	@Override public boolean isValidTarget(int id, GalacticObject galacticObject)
	{
		return isValidGeneralTarget(id, galacticObject);
	}

	@Override public List<Object> getParameters(int id, GalacticObject galacticObject)
	{
		return getGeneralParameters(id, galacticObject);
	}

	@Override public void act(Point2D.Double positionOnScreen, int id,
			GalacticObject galacticObject, Object param, DiasporaClock clock)
	{
		actGeneral(positionOnScreen, id, galacticObject, param, clock);
	}

	@Override public boolean isValidTarget(int id, SolarObject solarObject)
	{
		return isValidGeneralTarget(id, solarObject);
	}

	@Override public List<Object> getParameters(int id, SolarObject solarObject)
	{
		return getGeneralParameters(id, solarObject);
	}

	@Override public void act(Point2D.Double positionOnScreen, int id,
			SolarObject solarObject, Object param, DiasporaClock clock)
	{
		actGeneral(positionOnScreen, id, solarObject, param, clock);
	}

	protected abstract boolean isValidGeneralTarget(int id, Object target);
	protected abstract List<Object> getGeneralParameters(int id, Object target);
	protected abstract void actGeneral(Point2D.Double positionOnScreen, int id, Object target, Object param,
			DiasporaClock clock);
}

/**
 * Binds a ledger to ablative armour: its freight type, one-unit manifest, member setter and desire
 * getter.
 */
public static final class AblativeArmourMunitionState extends MunitionState
{
	public AblativeArmourMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_ABLATIVE_ARMOUR;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_ABLATIVE_ARMOUR;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setAblativeArmour(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredAblativeArmour();
	}
}

/**
 * Binds a ledger to mirror field countermeasures.
 */
public static final class MirrorFieldMunitionState extends MunitionState
{
	public MirrorFieldMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_MIRROR_FIELD;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_MIRROR_FIELD;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setMirrorField(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredMirrorField();
	}
}

/**
 * Binds a ledger to collapsed antimatter warheads.
 */
public static final class CollapsedAntimatterMunitionState extends MunitionState
{
	public CollapsedAntimatterMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_COLLAPSED_ANTIMATTER;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_COLLAPSED_ANTIMATTER;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setCollapsedAntimatter(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredAntimatter();
	}
}

/**
 * Binds a ledger to complex nova warheads.
 */
public static final class ComplexNovaMunitionState extends MunitionState
{
	public ComplexNovaMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_COMPLEX_NOVA;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_COMPLEX_NOVA;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setComplexNova(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredNova();
	}
}

/**
 * Binds a ledger to antimatter warheads.
 */
public static final class AntimatterMunitionState extends MunitionState
{
	public AntimatterMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_ANTIMATTER;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_ANTIMATTER;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setAntimatter(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredAntimatter();
	}
}

/**
 * Binds a ledger to nova warheads.
 */
public static final class NovaMunitionState extends MunitionState
{
	public NovaMunitionState()
	{
	}

	@Override public FreightType getFreightType()
	{
		return FreightType.MUNITIONS_NOVA;
	}

	@Override public List<ManifestItem> getManifest()
	{
		return MUNITIONS_NOVA;
	}

	@Override public void setMemberCurrent(MunitionModel munitions, long current)
	{
		munitions.setNova(current);
	}

	@Override public long getMemberDesired(MunitionModel munitions)
	{
		return munitions.getDesiredNova();
	}
}

}
