package diaspora.solar.object.fleet;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreMarketListener;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.freight.MarketQuote;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.PolarCoordinates;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.resource.ResourceType;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.PolarPosition;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberListener;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.swing.AbstractHistoryItem;
import diaspora.time.DiasporaClock;
import diaspora.time.PauseLock;
import diaspora.util.ProbabilityFunction;
import diaspora.util.StringUtil;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Fleet extends SolarObject implements FleetMemberListener, GalacticObject,
		FreightStoreMarketListener
{
	protected Faction faction;
	protected int flags;
	
	protected volatile FleetTask task = null;
	
	protected volatile Planet linkedPlanet;

	protected volatile int controlSN = -1;

	private long trackedDian = 0l;
	
	private final List<FleetMember> constituents = new LinkedList<FleetMember>();
	
	private List<FleetMarketListener> marketListeners = new LinkedList<FleetMarketListener>();
	private List<FleetBehaviourTargetListener> behaviourTargetListeners = new LinkedList<FleetBehaviourTargetListener>();
	
	private List<FleetTaskListener> taskListeners = new LinkedList<FleetTaskListener>();

	private final FreightStore freightStore;
	
	private static final List<ManifestItem> MUNITIONS_MIRROR_FIELD;
	private static final List<ManifestItem> MUNITIONS_ABLATIVE_ARMOUR;
	
	private void queryAddStructureImpl(final Component parent, ResourceType filterZone)
	{
		// The clock is paused before the lock is taken and released after it is unlocked, so the
		// modal dialogs below run with game time stopped and fleet state held.
		PauseLock pl = new PauseLock("add structure");
		context.getClock().pause(pl);

		try
		{
			ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				// Both confirmations run before any dialog, and either cancel returns with nothing
				// built; the finally blocks still release the lock and the clock pause.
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

				// This local shadows the faction field with the value from getFaction().
				Faction faction = getFaction();
				// The linked planet is the fallback, but a VisitablePlanet being orbited takes
				// precedence over it.
				VisitablePlanet planet = (VisitablePlanet)getLinkedPlanet();

				if (null != orbitable && orbitable instanceof VisitablePlanet)
				{
					planet = (VisitablePlanet)orbitable;
				}

				List<ResourceType> orfZones = new LinkedList<ResourceType>();
				// Precedence is resource field, then planet, then any other orbit; a fleet
				// orbiting nothing gets no dialog.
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
					// When a different fleet already owns the planet, no dialog is shown and
					// nothing is built.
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
							// The link is made in both directions, and only after the dialog is
							// confirmed.
							dialog.addToFleet(this);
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
	 * Returns a new list, empty when every occupier is a player faction.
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
			// The current quotes are pushed while the lock is held, so no update can slip in
			// between registering and receiving the first image.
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
					// Listeners receive this fleet as the source, not the freight store that
					// raised the quote.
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

	public String getBaseObjectUID()
	{
		// Only immobile fleets have a base: the linked planet, else the resource field, else the
		// orbited object. Mobile or unanchored fleets give null.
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

	/**
	 * True if any bit of the mask is set: with flags 0b0101, isFlag(0b0110) is true because bit
	 * 0b0100 is shared.
	 */
	public boolean isFlag(int flag)
	{
		return (flags & flag) != 0;
	}
	
	/**
	 * The flag setters do not take the fleet lock.
	 */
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
	
	public int getBehaviourTargetCount(String behaviourRootName, Agent ignoreAgent)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			int count = 0;
			for (Behaviour behaviour : behaviourTargets)
			{
				// Agents are compared by reference. With a null ignoreAgent, only behaviours whose
				// agent is null are left out.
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
			// A copy is returned, so callers can iterate it without the lock and see no later
			// changes.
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
			// getBehaviourTargets locks again; this works because ReentrantLock lets the holding
			// thread re-enter.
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
			// The first callback may carry a null task if none has been assigned.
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
		// The navigational state is brought up to the current clock time before x and y are read.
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
	
	/**
	 * A positive trackedDian counts down one step per call. Zero and negative values are left
	 * unchanged.
	 */
	public void decTracked()
	{
		if (trackedDian > 0)
		{
			ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				boolean wasTracked = isTracked();
					
				--trackedDian;
				
				boolean nowTracked = isTracked();
				
				// Capabilities are recalculated and the model notified only when the count reaches
				// zero, i.e. on the step from 1 to 0.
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
	}
	
	/**
	 * Overrides all existing tracking status.
	 */
	public void setTracked(long dian)
	{
		trackedDian = dian;
	}	
	
	public void addTracked(long dian)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			boolean wasTracked = isTracked();
			
	  		// A negative value always replaces the current one. A positive one never overrides a
	  		// negative value, and otherwise only raises the count: 3 with addTracked(2) stays 3,
	  		// while addTracked(5) gives 5.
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
	
	/**
	 * Any non-zero value counts as tracked, including negative ones.
	 */
	public boolean isTracked()
	{
		return trackedDian != 0L;
	}
	
	/**
	 * Gives each member a one-in-twenty chance (nextInt(20) == 0) to suffer the shortfall at the
	 * given failure chance.
	 */
	private final class SparesShortfall implements Runnable
	{
		private final double failureChance;
		
		public SparesShortfall(double failureChance)
		{
			this.failureChance = failureChance;
		}
		
		@Override public void run()
		{
			ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				for (FleetMember member : constituents)
				{
					if (context.getRandomizer().nextInt(20) == 0)
					{
						member.sparesShortfall(failureChance);
					}
						
				}
				
				// These AI values are cleared after every member has been processed, whether or
				// not any member was hit.
				removeAIIntegerValue(147);
				removeAIIntegerValue(148);
			}
			finally
			{
				lock.unlock();
			}
		}
		
		@Override public String toString()
		{
			return getName() + " spares shortfall";
		}
	}
	
	private final class NoReplenishmentDeathChance implements ProbabilityFunction
	{
		private final double basicDeathChance;
		
		public NoReplenishmentDeathChance(double basicDeathChance)
		{
			this.basicDeathChance = basicDeathChance;
		}
		
		/**
		 * Flat up to x = 64, then 5% more for each unit beyond that. At x = 78 this gives
		 * basicDeathChance * 1.05^14, about 1.98 times the base. This function sets no upper
		 * limit.
		 */
		@Override public double p(double x)
		{
			if (x > 64d)
			{
				return basicDeathChance * Math.pow(1.05d, x - 64d);
			}
			
			return basicDeathChance;
		}
	}
	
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
		
		/**
		 * A destroyed fleet is always removed. Outside wizard mode, a non-player fleet in a volume
		 * the player does not monitor is also treated as removed. A null faction or a null solar
		 * model keeps it visible.
		 */
		@Override public boolean isRemoved()
		{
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
	 * Sends the solar and galactic entry points to the same three abstract methods, with the
	 * target passed as Object, so subclasses handle both kinds in one place.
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
	
	private static final class FleetCapabilities
	{
		private boolean isMobile;
		private double acceleration;
		private long volume;
		private long mobileVolume;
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
	
	private static final class FleetMunitions
	{
		private final MunitionState nova = new NovaMunitionState();
		private final MunitionState antimatter = new AntimatterMunitionState();
		private final MunitionState complexNova = new ComplexNovaMunitionState();
		private final MunitionState collapsedAntimatter = new CollapsedAntimatterMunitionState();
		private final MunitionState mirrorField = new MirrorFieldMunitionState();
		private final MunitionState ablativeArmour = new AblativeArmourMunitionState();
		
		public void reset()
		{
			nova.reset();
			antimatter.reset();
			complexNova.reset();
			collapsedAntimatter.reset();
			mirrorField.reset();
			ablativeArmour.reset();
		}
	}
	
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
	
	private static abstract class MunitionState
	{
		private long desired;
		private long current;
		private long remainder;
		
		/**
		 * Only desired and current are cleared; remainder carries over across resets.
		 */
		public void reset()
		{
			desired = 0l;
			current = 0l;
		}
		
		/**
		 * Negative when current exceeds desired.
		 */
		public long getNeed()
		{
			return desired - current;
		}
		
		public abstract FreightType getFreightType();
		public abstract List<ManifestItem> getManifest();
		public abstract void setMemberCurrent(MunitionModel munitions, long current);
		public abstract long getMemberDesired(MunitionModel munitions);
	}
	
	private static final class FleetFreightAlert
	{
		private FactionAlert alert;
		private long lastBreachTimeMillans = 0;
	}
		
	/**
	 * Guarded by getLock(), like the listener lists and constituents.
	 */
	private final Set<Behaviour> behaviourTargets = new HashSet<Behaviour>();
}
