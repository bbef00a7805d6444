package diaspora.solar.object.fleet;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.AgentLink;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.SolarCanvas;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.action.SolarPointAction;
import diaspora.solar.object.LabelProperties;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.Planet;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.motion.MotionSegment;
import diaspora.solar.object.fleet.motion.NavigationalConfiguration;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;
import diaspora.time.DiasporaClock;

import java.awt.BasicStroke;
import java.awt.Color;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject, FreightStoreMarketListener
{

	private static final Stroke outlineStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

	private static final Stroke PATH_STROKE = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

	/**
	 * A line 15 units long from the origin along negative x, drawn behind the fleet to show its
	 * heading.
	 */
	private static final Line2D.Double PATH = new Line2D.Double(0.0, 0.0, -15.0, 0.0);

	/**
	 * A circle of radius RANGE centred on the fleet's origin.
	 */
	private static final Ellipse2D.Double RANGE_SHAPE = new Ellipse2D.Double(-RANGE, -RANGE, 2.0 * RANGE, 2.0 * RANGE);

	protected Faction faction;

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

	protected double speed;

	protected volatile LinkedList<MotionSegment> motionSegments = null;
	protected volatile FleetTask task = null;
	protected volatile OrbitingConfiguration orbitingConfiguration; // Null == not orbiting
	protected volatile Planet linkedPlanet;

	protected Fleet intercepting = null;

	/**
	 * These buffers are reused on every draw to hold predicted positions. They are written only
	 * while the lock is held.
	 */
	protected final NavigationalConfiguration configBuffer1 = new NavigationalConfiguration();
	protected final NavigationalConfiguration configBuffer2 = new NavigationalConfiguration();

	protected Designation designation = Designation.None;

	/**
	 * Indexed by FreightType ordinal. Entries start out null and are created on first use by
	 * getFleetFreightAlert.
	 */
	private FleetFreightAlert[] freightAlerts = new FleetFreightAlert[FreightType.values().length];
	private static final class FleetFreightAlert
	{
		private FactionAlert alert;
		private long lastBreachTimeMillans = 0;
	}

	/**
	 * Accepts mobile fleets in this fleet's solar model, and mobile fleets elsewhere only if they
	 * can jump.
	 */
	private final FleetFilter INTERCEPT_FILTER = new FleetFilter()
	{
		public boolean accepts(Fleet fleet)
		{
			return fleet.isMobile() && (fleet.getSolarModel() == solarModel || fleet.isJumpCapable());
		}
	};

	private final FleetCapabilities fleetCapabilities = new FleetCapabilities();
	private final ArrayList<FleetListener> listeners = new ArrayList<FleetListener>();
	private final List<FleetMember> constituents = new LinkedList<FleetMember>();

	private final FreightStore freightStore;

	protected FleetDescriptor descriptor;
	private final Collection<FleetMember> recoveredConstituents;

	private long totalInhabitants = 0;
	/**
	 * Slots are indexed by age, so ages 0 to 255 are the only ones that can be held.
	 */
	private long[] maleInhabitants = new long[256];
	private long[] femaleInhabitants = new long[256];

	/**
	 * Only ages present in the data are overwritten. Each age indexes the 256-slot arrays, so an
	 * age outside 0 to 255 throws. Listeners are notified while the lock is still held.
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
			// Listeners get copies, so a listener that keeps or edits the arrays cannot change the
			// fleet's own counts.
			long[] maleInhabitantsEvent = maleInhabitants.clone();
			long[] femaleInhabitantsEvent = femaleInhabitants.clone();
			for (FleetListener listener : listeners) listener.fleetInhabitantsUpdated(this, maleInhabitantsEvent, femaleInhabitantsEvent);
		}
		finally
		{lock.unlock();}
	}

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
	 * Stores the caller's arrays themselves, so later writes by the caller change this fleet's
	 * counts without notifying listeners. The total is summed over the male array's length, so the
	 * female array must be at least as long.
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
	 * Adds the counts slot by slot. The male array sets the loop length, so the female array must
	 * be at least as long, and neither may be longer than 256.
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
	 * The age must be 0 to 255. Negative counts are added as given and lower both the slot and the
	 * total.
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
	 * Not locked itself. Concurrent first calls for the same type could each create an alert.
	 */
	private FleetFreightAlert getFleetFreightAlert(FreightType freightType)
	{
		int index = freightType.ordinal();
		FleetFreightAlert alert = freightAlerts[index];
		if (alert == null) alert = freightAlerts[index] = new FleetFreightAlert();
		return alert;
	}

	/**
	 * Order matters: super.init runs before the agent link, the freight store and the members are
	 * initialised. Capabilities and daily alerts are checked only after every member is
	 * initialised, and the alert listener is registered last.
	 */
	@Override public void init(DiasporaContext context)
	{
		super.init(context);

		agentLink.init(context);

		freightStore.init(context);

		solarPointActions = new SolarPointAction[]
		{
			moveAction,
			stopAction,
		};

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

		// The label reads the name once, here, so a later setName does not change it.
		solarCommandAction = new ToolAction(getIcon("diaspora/icons/dias_controller.png"), "command " + getName())
		{
			@Override public void actionPerformed(ActionEvent event)
			{
				Agent agent = Fleet.this.agentLink.getAgent();
				// While an active agent controls the fleet, the player must confirm suspending it.
				// Cancelling skips the command entirely.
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
				Fleet.this.querySolarCommand(event.getModifiers());
			}
		};

		orbitPrimaryAction = new ToolAction(getIcon("diaspora/icons/dias_arrow_clockwise.png"), "orbit primary")
		{
			@Override public void actionPerformed(ActionEvent event)
			{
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
				Faction otherfactionRef = Fleet.this.getFaction();
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				if (otherfactionRef != null)
				{
					context.getFrameManager().getDiplomacyFrame().showInfo(otherfactionRef.getDiplomacyInfoGenerator(playerFaction));
					playerFaction.setSeen(otherfactionRef, true, Fleet.this.getSolarModel());
				}
			}
		};

		// The player picks one of their own fleets that passes INTERCEPT_FILTER, and that fleet
		// intercepts this one.
		interceptToolAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_target4.png"), "intercept")
		{
			@Override public void actionPerformed(ActionEvent event)
			{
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

		// The chosen fleet meets this one with an export action. Collection below uses an import
		// action instead. Both use the intercept filter.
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
					if (fleet != null) fleet.rendezvous(Fleet.this, new ImportRendezvousAction());
				}
			}
		};

		for (FleetMember member : constituents) member.init(context);
		for (FleetMember member : recoveredConstituents) member.init(context);

		updateFleetCapabilities();
		checkDailyAlerts();
		freightStore.addAlertListener(freightStoreAlertListener);
	}

	private SolarPointAction[] solarPointActions;
	private SolarObjectAction[] solarObjectActions;
	private GalacticPointAction[] galacticPointActions;
	private GalacticObjectAction[] galacticObjectActions;

	/**
	 * The task is cleared before stopping. The stop action is valid in every state.
	 */
	private final SolarPointAction stopAction = new SolarPointAction()
	{
		@Override public String getName() {return "Stop";}
		@Override public boolean isValid() {return true;}
		@Override public void act(Point2D.Double location, int modifiers, DiasporaClock clock)
		{
			Fleet.this.setTask(null);
			Fleet.this.stop();
		}
	};

	/**
	 * Only the descriptor's name changes. Action labels built in init keep the old name.
	 */
	@Override public void setName(String name) {descriptor.setName(name);}

	/**
	 * Returns true only when the hit rectangle meets the fleet shape or its label. It returns
	 * false when nothing is drawn and when the fleet is linked to a planet. The lock is held for
	 * the whole draw, so the volatile fields keep one value throughout.
	 */
	@Override public boolean drawSelf(Graphics2D graphics, long timeMillans, long lastDrawnMillis, double zoom, Rectangle hitRectangle,
			Rectangle clipRectangle, FontMetrics metrics, List<LabelProperties> labels, Rectangle2D.Double viewBounds)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (solarModel == null) return false;
			// Fleets in volumes the player does not monitor are drawn only in wizard mode.
			if (!solarModel.getVolume().isPlayerMonitored() && !context.isWizardMode()) return false;

			this.lastDrawnMillis = lastDrawnMillis;
			updateNavigationalConfiguration(timeMillans);

			AffineTransform savedTransform = graphics.getTransform();
			Stroke savedStroke = graphics.getStroke();
			try
			{
				// Only a selected fleet the player can command shows its plan. An intercept line
				// to a target in the same solar model comes first, then the motion plan, then the
				// orbit.
				if (selected && isPlayerCommandable())
				{
					if (intercepting != null && intercepting.getSolarModel() == solarModel)
					{
						getPerfectPredictedNavigationalConfig(timeMillans, configBuffer1);
						intercepting.getPerfectPredictedNavigationalConfig(timeMillans, configBuffer2);
						Color interceptIndicatorColor;
						// Any task other than an InterceptTask, or no task, gives a red line.
						if (task != null && task instanceof InterceptTask) interceptIndicatorColor = ((InterceptTask)task).getInterceptIndicatorColor();
						else interceptIndicatorColor = Color.RED;
						graphics.setColor(interceptIndicatorColor);
						// Dividing by zoom keeps the line width fixed on screen. For example, zoom
						// 2 gives 0.2 model units, which is 0.4 units on screen.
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

				// The range circle is drawn before any zoom scaling, so it stays in model units
				// and grows with zoom, unlike the fleet shape.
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
				// This is kept so each overlay below can return to the fleet's position after
				// applying its own scaling.
				AffineTransform positionalTransform = graphics.getTransform();
				graphics.transform(getShapeTransform(zoom));
				Path2D.Double shape = fleetCapabilities.drawProperties.getShape();
				// A null designation is reset to None here so the colour lookups below have a
				// value.
				if (designation == null) designation = Designation.None;
				graphics.setColor(designation.getPrimaryColor());
				graphics.fill(shape);
				// Player fleets are outlined in their designation's secondary colour. Other fleets
				// are outlined in the colour of their faction's attitude to the player.
				if (faction.isPlayerFaction()) graphics.setColor(designation.getSecondaryColor());
				else graphics.setColor(faction.getPlayerAttitude().getPrimaryColor());
				graphics.setStroke(outlineStroke);
				graphics.draw(shape);
				boolean hit = hitRectangle != null && graphics.hit(hitRectangle, shape, false);
				graphics.setTransform(positionalTransform);

				// The trail line is drawn only while moving and not orbiting.
				if (speed > 0.0 && orbitingConfiguration == null)
				{
					graphics.transform(getPathTransform(zoom));
					graphics.setColor(Color.WHITE);
					graphics.setStroke(PATH_STROKE);
					graphics.draw(PATH);
					graphics.setTransform(positionalTransform);
				}

				// The label is not drawn here. It is added to the list with its full transform so
				// the caller can draw it later.
				if (zoom >= displayNameZoomFactor)
				{
					AffineTransform labelTransform = getLabelTransform(zoom);
					AffineTransform absoluteLabelTransform = (AffineTransform)graphics.getTransform().clone();
					absoluteLabelTransform.concatenate(labelTransform);
					graphics.transform(labelTransform);
					Rectangle2D stringBounds = metrics.getStringBounds(name, graphics);
					hit |= hitRectangle != null && graphics.hit(hitRectangle, stringBounds, false);
					labels.add(new LabelProperties(absoluteLabelTransform, faction.getFactionColours().getPrimaryColor(), name));
				}
				return hit;
			}
			finally
			{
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
			// Returns null while the fleet is not orbiting.
			if (orbitingConfiguration == null) return null;
			else return orbitingConfiguration.getRecoverableOrbitingConfiguration();
		}
		finally {lock.unlock();}
	}
	
	public Planet getLinkedPlanet() {return linkedPlanet;}
	/**
	 * Returns null when no planet is linked.
	 */
	public String getLinkedPlanetUID() {return linkedPlanet == null ? null : linkedPlanet.getUID();}

}
