/*
 * Drives a non-player faction in the classic storyline. It turns diplomatic events, player trade,
 * aid and mining into opinion changes and treaty offers, and it moves the faction's fleets between
 * roles. Fleets carry a role tag under AI integer key 100, and registries mirror those tags:
 * guard, tackle and interdiction fleets keyed by home system UID, plus sets of hub, seed and
 * defence fleets. Self-rescheduling ticks for assault, defence, transport, interdiction and system
 * threat store their next run time as AI values, so a reloaded game resumes them. Most changes run
 * as queued tasks under one global lock, and subclasses supply sizes, intervals, names and jumps.
 */
package diaspora.storyline.classic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.ai.ActiveAI;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionAIContextViewPanel;
import diaspora.faction.FactionFleetAIContextViewPanel;
import diaspora.faction.FactionListener;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Government;
import diaspora.faction.GovernmentMetric;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.FactionRelationListener;
import diaspora.faction.diplomacy.LegislationType;
import diaspora.faction.diplomacy.OpinionModifier;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PossibleTreaty;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.DefaultFactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.faction.diplomacy.news.NewsCategory;
import diaspora.faction.diplomacy.news.NewsItem;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.galactic.GalacticModel;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.Volume;
import diaspora.game.RecoveryYellowPages;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointStatus;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.SolarModelListener;
import diaspora.solar.SovereigntyClaim;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightMobileFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.Storyline;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractClassicFactionController
	implements ClassicFactionController, FactionListener
{
	/**
	 * Callback whose every method does nothing and whose getBehaviour returns null. It is passed
	 * to rendezvous and transport jumps whose outcome the controller does not follow up, and
	 * getTaskCallback returns it for any recovered task.
	 */
	public static final FleetTaskCallback DEFAULT_TASK_CALLBACK = new FleetTaskCallback()
	{
		@Override
		public void taskInterrupted(final FleetTask task)
		{
		}

		@Override
		public void taskComplete(final FleetTask task)
		{
		}

		@Override
		public void taskFailed(final FleetTask task)
		{
		}

		@Override
		public Behaviour getBehaviour()
		{
			return null;
		}

		@Override
		public void recover(final FleetTask task)
		{
		}
	};

	/**
	 * Fixed list of the nine merchandise freight types.
	 */
	public static final FreightType[] MERCHANDISE_TYPES = new FreightType[] {
			FreightType.MERCHANDISE_BEVERAGE, FreightType.MERCHANDISE_ESSENTIAL_OILS,
			FreightType.MERCHANDISE_FLOWERS, FreightType.MERCHANDISE_FRUIT,
			FreightType.MERCHANDISE_GEMSTONES, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL,
			FreightType.MERCHANDISE_PETS, FreightType.MERCHANDISE_PSYCHOACTIVE,
			FreightType.MERCHANDISE_SPICES };

	/**
	 * Manifest with a single entry of 16 units of foreign-aid supplies, filled once by the static
	 * block below.
	 */
	protected static final List<ManifestItem> FOREIGN_AID;
	static {
		FOREIGN_AID = new LinkedList<ManifestItem>();
		FOREIGN_AID.add(new ManifestItem(FreightType.SUPPLIES_FOREIGN_AID, 16L));
	}

	protected final Faction faction;
	protected final FactionNameFactory nameFactory;

	/**
	 * Set by init. Every method that touches the clock, task manager, randomizer or faction
	 * manager needs init to have run first, which is why the AI solar model listener only reads it
	 * inside its callbacks.
	 */
	protected DiasporaContext context;

	/**
	 * Systems the player contests with this faction; each one lowers the Encroachment opinion
	 * modifier in updateContestedRelationModifier.
	 */
	protected Set<SolarModel> playerContestedSystems = new HashSet<SolarModel>();
	/**
	 * Last system reported active by watchStateChanged; it is cleared only when that same system
	 * reports inactive.
	 */
	protected SolarModel watchedSystem = null;

	/**
	 * Role registries keyed by a home solar model UID taken from fleet AI string key 109. Entries
	 * stay when a fleet dies or changes role; getGuardFleet, getTackleFleet and
	 * getInterdictionFleet purge stale ones on lookup. Each UID holds one fleet, so a later
	 * registration for the same UID replaces the earlier one.
	 */
	protected final Map<String, Fleet> guardFleetsBySolarModelUID = new TreeMap<String, Fleet>();
	protected final Map<String, Fleet> tackleFleetsBySolarModelUID = new TreeMap<String, Fleet>();
	protected final Map<String, Fleet> interdictionFleetsBySolarModelUID =
			new TreeMap<String, Fleet>();

	/**
	 * Fleets tagged 34 under key 100, searched by SystemThreatTick for a free defender and removed
	 * again in factionFleetRemoved.
	 */
	protected final Set<Fleet> factionDefenceFleets = new TreeSet<Fleet>();

	/**
	 * Fleets tagged 16. Disbanded assault and defence fleets rendezvous with them, and their count
	 * scales the commerce and aid thresholds in incTurnover and incForeignAid.
	 */
	protected final Set<Fleet> hubFleets = new HashSet<Fleet>();
	/**
	 * Fleets tagged 15 or 20; pruned lazily by getNearestIdleSeedFleet as well as in
	 * factionFleetRemoved.
	 */
	protected final Set<Fleet> seedFleets = new HashSet<Fleet>();

	/**
	 * On task completion it waits 524288 millans and then puts the fleet in orbit around its
	 * system's primary; interruption, failure and recovery are ignored.
	 */
	public final FleetTaskCallback TRANSPORT_TASK_CALLBACK = new FleetTaskCallback()
	{
		@Override
		public void taskInterrupted(final FleetTask task)
		{
		}

		@Override
		public void taskComplete(final FleetTask task)
		{
			context.getTaskManager().scheduleRelative(new Runnable()
				{
					@Override
					public void run()
					{
						orbitPrimary(task.getFleet());
					}

					@Override
					public String toString()
					{
						return "Transport Orbit Primary";
					}
				}, 524288L);
		}

		@Override
		public void taskFailed(final FleetTask task)
		{
		}

		@Override
		public Behaviour getBehaviour()
		{
			return null;
		}

		@Override
		public void recover(final FleetTask task)
		{
		}
	};

	/**
	 * Same as the transport callback except that the delayed step chooses an orbit through
	 * orbitRandom.
	 */
	public final FleetTaskCallback SCOUT_TASK_CALLBACK = new FleetTaskCallback()
	{
		@Override
		public void taskInterrupted(final FleetTask task)
		{
		}

		@Override
		public void taskComplete(final FleetTask task)
		{
			context.getTaskManager().scheduleRelative(new Runnable()
				{
					@Override
					public void run()
					{
						orbitRandom(task.getFleet());
					}

					@Override
					public String toString()
					{
						return "Scout Orbit Random";
					}
				}, 524288L);
		}

		@Override
		public void taskFailed(final FleetTask task)
		{
		}

		@Override
		public Behaviour getBehaviour()
		{
			return null;
		}

		@Override
		public void recover(final FleetTask task)
		{
		}
	};

	/**
	 * Base intervals for the repeating ticks; the matching get...TickDurationMillans methods add a
	 * random extra of up to a quarter of each base.
	 */
	private static final long BASE_TRANSPORT_TICK_TIME_MILLANS = 536870912L;
	protected static final long BASE_INTERDICTION_TICK_TIME_MILLANS = 8388608L;
	protected static final long BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS = 134217728L;
	protected static final long BASE_MOBILE_GUARD_TICK_TIME_MILLANS = 134217728L;
	protected static final long BASE_SYSTEM_THREAT_TICK_TIME_MILLANS = 8388608L;

	/**
	 * Current assault tick, kept so that new hostilities can cancel it and start a fresh chain
	 * through rescheduleAssaultTick.
	 */
	protected FactionAssaultTick nextAssaultTick = null;
	/**
	 * Built in the constructor through the overridable getAISolarModelListener. An override runs
	 * before any subclass constructor body, so it must not read subclass fields.
	 */
	protected final SolarModelListener aiSolarModelListener;

	/**
	 * At most one mining violation demand per system. playerDemandAdded fills it,
	 * playerDemandRemoved clears it and dailyTick ages demands out.
	 */
	protected Map<SolarModel, FactionDemand> miningViolationDemands = new TreeMap<SolarModel, FactionDemand>();

	/**
	 * Least opinion of the player this faction needs before it joins or accepts an alliance that
	 * includes the player.
	 */
	private static final int PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION = 40;

	public AbstractClassicFactionController(final Faction faction,
			final FactionNameFactory nameFactory)
	{
		this.faction = faction;
		this.nameFactory = nameFactory;
		aiSolarModelListener = getAISolarModelListener();
	}

	/**
	 * Binds the context, marks every other non-player faction as seen, listens for its own faction
	 * events and for changes in its relation to the player, then starts the assault and defence
	 * tick chains. Each chain's first run time is read from faction AI integer keys 110 and 137
	 * when present, so a reloaded game resumes the stored schedule. Otherwise it is now plus one
	 * tick and is stored. A non-positive duration from the subclass leaves that chain off.
	 */
	@Override
	public void init(final DiasporaContext context)
	{
		this.context = context;

		for (final Faction faction : context.getFactionManager().getFactions())
		{
			if (faction != this.faction && !faction.isPlayerFaction())
			{
				this.faction.getRelationTo(faction).setSeen(true);
			}
		}

		this.faction.addFactionListener(this);

		final Faction playerFaction = context.getFactionManager().getPlayerFaction();

		final FactionRelation relationToPlayer = faction.getRelationTo(playerFaction);

		// Every treaty or opinion notification becomes a queued task, so updateTreaties runs later
		// through the task manager rather than inside the notifier; influence changes are ignored.
		relationToPlayer.addFactionRelationListener(new FactionRelationListener()
		{
			@Override
			public void treatyImage(final FactionRelation relation,
					final Collection<Treaty> treaties,
					final Collection<PossibleTreaty> possibleTreaties)
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							updateTreaties(relationToPlayer);
						}

						@Override
						public String toString()
						{
							return faction.getName() + " treatyImage";
						}
					});
			}

			@Override
			public void opinionModifierImage(final FactionRelation relation,
					final Collection<OpinionModifier> modifiers)
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							updateTreaties(relationToPlayer);
						}

						@Override
						public String toString()
						{
							return faction.getName() + " opinionModifierImage";
						}
					});
			}

			@Override
			public void opinionModifierUpdated(final FactionRelation relation,
					final Collection<OpinionModifier> modifiers, final int oldOpinion,
					final int newOpinion)
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							updateTreaties(relationToPlayer);

							// Only a real change in opinion feeds the war check in
							// updatePlayerOpinion; a refresh with equal values just re-evaluates
							// treaties.
							if (oldOpinion != newOpinion)
							{
								updatePlayerOpinion(relationToPlayer, oldOpinion, newOpinion);
							}
						}

						@Override
						public String toString()
						{
							return faction.getName() + " opinionModifierUpdated";
						}
					});
			}

			@Override
			public void influenceImage(final FactionRelation relation, final int influence)
			{
			}

			@Override
			public void influenceUpdated(final FactionRelation relation, final int oldInfluence,
					final int newInfluence)
			{
			}

			@Override
			public String toString()
			{
				return getClass().getName() + " [" + relationToPlayer + "]";
			}
		});

		final long assaultTickDurationMillans = getAssaultTickDurationMillans();

		if (assaultTickDurationMillans > 0)
		{
			final Long aiIntegerValue = faction.getAIIntegerValue(110);
			long firstTick;

			if (aiIntegerValue == null)
			{
				firstTick = context.getClock().getTimeInMillans() + assaultTickDurationMillans;
				faction.putAIIntegerValue(110, firstTick);
			}
			else
			{
				firstTick = aiIntegerValue.longValue();
			}

			nextAssaultTick = new FactionAssaultTick();
			context.getTaskManager().scheduleAbsolute(nextAssaultTick, firstTick);
		}

		final long defenceTickDurationMillans = getDefenceTickDurationMillans();

		if (defenceTickDurationMillans > 0)
		{
			final Long aiIntegerValue = faction.getAIIntegerValue(137);
			long firstTick;

			if (aiIntegerValue == null)
			{
				firstTick = context.getClock().getTimeInMillans() + defenceTickDurationMillans;
				faction.putAIIntegerValue(137, firstTick);
			}
			else
			{
				firstTick = aiIntegerValue.longValue();
			}

			context.getTaskManager().scheduleAbsolute(new FactionDefenceTick(), firstTick);
		}
	}

	/**
	 * Starts a new assault chain one tick from now and stores its time in key 110. The caller
	 * cancels the old tick first; a cancelled tick returns without rescheduling, so only the new
	 * chain keeps running.
	 */
	protected void rescheduleAssaultTick()
	{
		final long assaultTickDurationMillans = getAssaultTickDurationMillans();

		if (assaultTickDurationMillans > 0)
		{
			final long nextTick = context.getClock().getTimeInMillans() + assaultTickDurationMillans;
			faction.putAIIntegerValue(110, nextTick);

			nextAssaultTick = new FactionAssaultTick();
			context.getTaskManager().scheduleAbsolute(nextAssaultTick, nextTick);
		}
	}

	/**
	 * Rebuilds the registries after a load. Fleets without a solar model are destroyed; every
	 * other fleet is registered by its role tag and handed to establishControlImpl at once,
	 * whereas establishControl queues the same two steps as a task.
	 */
	@Override
	public void recover(final RecoveryYellowPages pages)
	{
		for (final Fleet fleet : faction.getFleets())
		{
			if (fleet.getSolarModel() == null)
			{
				fleet.destroy();
			}
			else
			{
				registerFleet(fleet);
				establishControlImpl(fleet);
			}
		}
	}

	@Override
	public void establishControl(final Fleet fleet)
	{
		context.getTaskManager().execute(new Runnable()
			{
				@Override
				public void run()
				{
					registerFleet(fleet);
					establishControlImpl(fleet);
				}

				@Override
				public String toString()
				{
					return faction.getName() + "/" + fleet.getName() + " EstablishControl";
				}
			});
	}

	/**
	 * Files a fleet into the registry that matches its key 100 tag: 3 guard, 5 tackle and 10
	 * interdiction by home UID; 15 and 20 seed; 16 hub; 34 faction defence, which also gets an
	 * intercept check. Any other tag, or none, registers nothing.
	 */
	private void registerFleet(final Fleet fleet)
	{
		final Long aiIntegerValue = fleet.getAIIntegerValue(100);

		if (aiIntegerValue != null)
		{
			switch (aiIntegerValue.intValue())
			{
				case 3:
				{

					// A missing home UID is filled from the fleet's current system and stored, so
					// later registrations and returns use the same key.
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null)
					{
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerGuardFleet(aiStringValue, fleet);
					break;
				}
				case 5:
				{
					String aiStringValue = fleet.getAIStringValue(109);
					if (aiStringValue == null)
					{
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}
					registerTackleFleet(aiStringValue, fleet);
					break;
				}
				case 10:
				{
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null)
					{
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerInterdictionFleet(aiStringValue, fleet);
					break;
				}
				case 15:
					registerSeedFleet(fleet);
					break;
				case 16:
					registerHubFleet(fleet);
					break;
				case 20:
					registerSeedFleet(fleet);
					break;
				case 34:
					registerFactionDefenceFleet(fleet);
					checkFactionDefence(fleet);
					break;
			}
		}
	}

	/**
	 * Runs under the global lock. It refreshes the encroachment modifier, whose penalty grows with
	 * demand age. It also drops mining violation demands when this faction is destroyed, no longer
	 * occupies the demand's system, or has not updated the demand for more than 67108864 millans,
	 * which is twice the refresh interval used in playerMiningSystem.
	 */
	@Override
	public void dailyTick(final double delta)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			updateContestedRelationModifier();

			final Faction playerFaction = context.getFactionManager().getPlayerFaction();

			final long timeInMillans = context.getClock().getTimeInMillans();

			final List<FactionDemand> remove = new LinkedList<FactionDemand>();

			if (miningViolationDemands.size() > 0)
			{
				for (final FactionDemand demand : miningViolationDemands.values())
				{
					if (faction.isDestroyed()
							|| !isFactionOccupied(demand.getReferenceSolarModel(), faction))
					{
						remove.add(demand);
					}
					else
					{
						final long updatedMillans = demand.getUpdatedMillans();

						if (timeInMillans - updatedMillans > 67108864L)
						{
							remove.add(demand);
						}
					}
				}
			}

			// Removal is deferred to this second loop so that nothing done by removeDemand can
			// disturb the iteration over miningViolationDemands.
			for (final FactionDemand demand : remove)
			{
				playerFaction.removeDemand(demand);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void yearlyTick()
	{
	}

	@Override
	public FleetTaskCallback getTaskCallback(final Fleet fleet, final RecoverableTask task)
	{
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public void factionFleetLeft(final Fleet fleet, final SolarModel fromSolarModel)
	{
	}

	@Override
	public void factionFleetArrived(final Fleet fleet, final SolarModel toSolarModel)
	{
	}

	@Override
	public void factionFleetPostPlayerCombat(final SolarModel solarModel, final Fleet faction,
			final Fleet enemy, final long playerDamage)
	{
	}

	@Override
	public void factionFleetPostAICombat(final SolarModel solarModel, final Fleet faction,
			final Fleet enemy, final long playerDamage)
	{
	}

	/**
	 * Among local fleets whose threat is at least half the subject's, chooses the one whose threat
	 * is closest to it, or null when none qualifies. Example: a subject threat of 100 with
	 * candidates 40, 60 and 150 excludes 40 (below 50) and picks 60 (difference 40 against 50).
	 * Ties keep the first found, since only a strictly smaller difference replaces the choice.
	 */
	@Override
	public Fleet queryInterdict(final Fleet subject, final List<Fleet> localFleets)
	{
		final double threat = subject.getThreat();
		Fleet tackler = null;
		double smallestDifference = 0.0;

		for (final Fleet target : localFleets)
		{
			final double targetThreat = target.getThreat();
			if (targetThreat >= threat / 2)
			{
				if (tackler == null)
				{
					tackler = target;
					smallestDifference = Math.abs(threat - targetThreat);
				}
				else
				{
					final double difference = Math.abs(threat - targetThreat);

					if (difference < smallestDifference)
					{
						tackler = target;
						smallestDifference = difference;
					}
				}
			}
		}

		return tackler;
	}

	@Override
	public InfoPanel getInfoPanel(final DiasporaContext context)
	{
		return new FactionAIContextViewPanel(context, faction);
	}

	@Override
	public InfoPanel getInfoPanel(final DiasporaContext context, final Fleet fleet)
	{
		return new FactionFleetAIContextViewPanel(context, faction, fleet);
	}

	/**
	 * Acts only on changes made by this faction. Toward the player, any change refreshes
	 * encroachment demands in every occupied system. A switch from non-hostile to hostile also
	 * queues a task that drops the player's Tribute demands from this faction, updates treaties,
	 * begins hostilities and fires an assault at once. Toward other factions only the hostilities
	 * and immediate assault happen.
	 */
	@Override
	public void factionAttitudeChanged(final Faction source, final Faction target,
			final RelationSummary preSummary, final RelationSummary postSummary)
	{
		if (source != faction)
		{
			return;
		}

		if (target.isPlayerFaction())
		{
			for (final SolarModel solarModel : getOccupiedSystems())
			{
				solarModel.updateEncroachmentDemands();
			}

			if (!preSummary.isHostile() && postSummary.isHostile())
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							final List<FactionDemand> remove = new LinkedList<FactionDemand>();

							for (final FactionDemand demand : target.getFactionDemands(faction))
							{
								switch (demand.getType())
								{
									case Tribute:
										remove.add(demand);
										break;
								}
							}

							for (final FactionDemand demand : remove)
							{
								target.removeDemand(demand);
							}

							updateTreaties(postSummary.getRelation());

							beginHostilities(target);

							// The pending assault tick is cancelled before dispatching, so the old
							// timer does not fire soon after the immediate assault;
							// rescheduleAssaultTick then counts a full tick from now.
							if (nextAssaultTick != null)
							{
								nextAssaultTick.cancel();
								dispatchAssault();
								rescheduleAssaultTick();
							}
						}

						@Override
						public String toString()
						{
							return faction.getName() + " CheckDemands";
						}
					});
			}
		}
		else if (!preSummary.isHostile() && postSummary.isHostile())
		{
			context.getTaskManager().execute(new Runnable()
				{
					@Override
					public void run()
					{
						beginHostilities(target);

						if (nextAssaultTick != null)
						{
							nextAssaultTick.cancel();
							dispatchAssault();
							rescheduleAssaultTick();
						}
					}

					@Override
					public String toString()
					{
						return faction.getName() + " Dispatch Initial Assault";
					}
				});
		}
	}

	@Override
	public void addPlayerContestedSystem(final SolarModel solarModel)
	{
		playerContestedSystems.add(solarModel);
		updateContestedRelationModifier();
	}

	@Override
	public void removePlayerContestedSystem(final SolarModel solarModel)
	{
		playerContestedSystems.remove(solarModel);
		updateContestedRelationModifier();
	}

	/**
	 * Sets, rather than adds to, the Encroachment modifier, so the value always matches the
	 * current contested set. A system with an encroachment demand costs the demand's age divided
	 * by 268435456, in whole steps, plus one; a system without one costs a flat 10. Example: a
	 * demand aged 600000000 millans costs 2 + 1 = 3, so two such systems and one without a demand
	 * give -16.
	 */
	private void updateContestedRelationModifier()
	{
		final FactionRelation relationTo = faction.getRelationTo(context.getFactionManager()
				.getPlayerFaction());

		int modifier = 0;

		for (final SolarModel solarModel : playerContestedSystems)
		{
			final FactionDemand demand = solarModel.getEncroachmentDemand(faction);

			if (demand != null)
			{
				final long createdMillans = demand.getCreatedMillans();
				modifier -= (context.getClock().getTimeInMillans() - createdMillans)
						/ 268435456L + 1;
			}
			else
			{
				modifier -= 10;
			}
		}

		relationTo.setOpinionModifier(OpinionModifierTrigger.Encroachment, modifier);
	}

	/**
	 * Adjusts this faction's opinion of the event's agent by who the agent acted on. Trade and aid
	 * help when the object shares this faction's alliance and hurt when it is a hostile major
	 * faction. Hostilities and combat hurt when aimed at this faction or a friend and help when
	 * aimed at a rival. Events caused by this faction are ignored.
	 */
	@Override
	public void processDiplomaticEvent(final DiplomaticEvent event)
	{
		final Faction agent = event.getAgent();
		final Faction object = event.getObject();

		if (agent == faction)
		{
			return;
		}

		switch (event.getType())
		{
			case Commerce:
				if (object != faction)
				{
					if (isFriend(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.CommerceFriend, 1);
					}
					else if (isRival(object))
					{
						// A player agent is warned only when getAndIncOpinionModifier returns 0,
						// so the message depends on the value the call hands back rather than
						// going out on every trade.
						if (faction.getRelationTo(agent).getAndIncOpinionModifier(
								OpinionModifierTrigger.CommerceRival, -1) == 0)
						{
							if (agent.isPlayerFaction())
							{
								agent.addMessage(new Message(
										context.getClock().getTimeInMillans(), faction, "Cease trading with "
												+ object.getName(), "We must insist that you cease trading with our rivals "
												+ object.getFullName(false), true));
							}
						}
					}
				}
				break;
			case ForeignAid:
				if (object != faction)
				{
					if (isFriend(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.AidFriend, 1);
					}
					else if (isRival(object))
					{
						if (faction.getRelationTo(agent).getAndIncOpinionModifier(
								OpinionModifierTrigger.AidRival, -1) == 0)
						{
							if (agent.isPlayerFaction())
							{
								agent.addMessage(new Message(
										context.getClock().getTimeInMillans(), faction, "Cease giving aid to "
												+ object.getName(),
										"We must insist that you cease providing aid to our rivals "
												+ object.getFullName(false), true));
							}
						}
					}
				}
				break;
			case Hostilities:
				if (object == faction)
				{
					faction.getRelationTo(agent).incrementOpinionModifier(
							OpinionModifierTrigger.Hostilities, -10);
				}
				else
				{
					if (isFriend(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.HostilitiesVFriend, -2);
					}
					else if (isRival(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.HostilitiesVRival, 2);
					}
				}
				break;
			// The penalty scales with the attachment's damage. The factor is 80 or 20 for attacks
			// on this faction and 8 or 4 for attacks on others, with the larger factor when the
			// fight was sovereign. Example: a sovereign fight against this faction with damage 3
			// costs 240. The product is cast to int before use.
			case CombatConclusion:
			{
				final CombatConclusionAttachment attachment = (CombatConclusionAttachment) event
						.getAttachment();
				if (object == faction)
				{
					final FactionRelation relationTo = faction.getRelationTo(agent);
					final int opinionChange = (int) ((attachment.isSovereign() ? 80 : 20) * attachment
							.getDamage());
					relationTo.incrementOpinionModifier(OpinionModifierTrigger.Hostilities,
							-opinionChange);
				}
				else if (object.getGroup() == Group.Independent)
				{
					// Attacks on independents matter only where this faction is the primary
					// sovereign of the fight's location, for a fixed -2.
					if (attachment.getLocation().getPrimarySovereign() == faction)
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.HostilitiesVNeutral, -2);
					}
				}
				else
				{
					final int opinionChange = (int) ((attachment.isSovereign() ? 8 : 4) * attachment
							.getDamage());

					if (isFriend(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.HostilitiesVFriend, -opinionChange);
					}
					else if (isRival(object))
					{
						faction.getRelationTo(agent).incrementOpinionModifier(
								OpinionModifierTrigger.HostilitiesVRival, opinionChange);
					}
				}
				break;
			}
			// Last case, so no break is needed; a neutral zone violation always costs 20.
			case ViolationNeutralZone:
			{
				faction.getRelationTo(agent).incrementOpinionModifier(
						OpinionModifierTrigger.ViolationNeutralZone, -20);
			}
		}
	}

	/**
	 * Does nothing when the fleet has no system or the system has no primary orbitable;
	 * orbitFilament below follows the same rule for the filament field.
	 */
	protected final void orbitPrimary(final Fleet fleet)
	{
		final SolarModel solarModel = fleet.getSolarModel();

		if (solarModel != null)
		{
			final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
			if (primaryOrbitable != null)
			{
				fleet.orbit(primaryOrbitable);
			}
		}
	}

	protected final void orbitFilament(final Fleet fleet)
	{
		final SolarModel solarModel = fleet.getSolarModel();

		if (solarModel != null)
		{
			final OrbitalResourceField orbitalResourceField = solarModel.getFilamentField();

			if (orbitalResourceField != null)
			{
				fleet.orbit(orbitalResourceField);
			}
		}
	}

	/**
	 * One time in four it orbits the primary; otherwise it picks any orbitable uniformly, and the
	 * fleet stays put when the system has none.
	 */
	protected void orbitRandom(final Fleet fleet)
	{
		final SolarModel solarModel = fleet.getSolarModel();

		if (solarModel != null)
		{
			if (context.getRandomizer().nextInt(100) < 25)
			{
				orbitPrimary(fleet);
			}
			else
			{
				final List<Orbitable> list = solarModel.getOrbitableSortedList();

				if (list.size() > 0)
				{
					final int index = context.getRandomizer().nextInt(list.size());

					fleet.orbit(list.get(index));
				}
			}
		}
	}

	/**
	 * Collects (occupied, neighbour) pairs for every occupied system, each system also paired with
	 * itself. SystemNeighbour keeps Object identity equality, so the set never merges pairs that
	 * name the same systems.
	 */
	protected Set<SystemNeighbour> getNeighbouringSystems()
	{
		final Set<SystemNeighbour> neighbouringSystems = new HashSet<SystemNeighbour>();

		for (final SolarModel solarModel : getOccupiedSystems())
		{
			addNeighbouringSystems(neighbouringSystems, solarModel);
		}

		return neighbouringSystems;
	}

	protected Set<SystemNeighbour> getNeighbouringSystems(final SolarModel occupied)
	{
		final Set<SystemNeighbour> set = new HashSet<SystemNeighbour>();

		addNeighbouringSystems(set, occupied);

		return set;
	}

	protected void addNeighbouringSystems(final Set<SystemNeighbour> set, final SolarModel occupied)
	{
		set.add(new SystemNeighbour(occupied, occupied));

		for (final SolarModel neighbour : occupied.getAIAdjacentModels())
		{
			set.add(new SystemNeighbour(occupied, neighbour));
		}
	}

	/**
	 * Three target tiers copied into lists and shuffled, so the order in which targets within a
	 * tier are served changes on every call.
	 */
	public static final class AssaultTargets
	{
		public final ArrayList<TargetSystem> primaryTargets;
		public final ArrayList<TargetSystem> secondaryTargets;
		public final ArrayList<TargetSystem> tertiaryTargets;

		public AssaultTargets(final Set<TargetSystem> primary, final Set<TargetSystem> secondary,
				final Set<TargetSystem> tertiary)
		{
			primaryTargets = new ArrayList<TargetSystem>(primary);
			secondaryTargets = new ArrayList<TargetSystem>(secondary);
			tertiaryTargets = new ArrayList<TargetSystem>(tertiary);

			Collections.shuffle(primaryTargets);
			Collections.shuffle(secondaryTargets);
			Collections.shuffle(tertiaryTargets);
		}

		public int size()
		{
			return primaryTargets.size() + secondaryTargets.size() + tertiaryTargets.size();
		}
	}

	/**
	 * Equality uses the solar model's identity, while hashCode and compareTo use its UID. Threat
	 * plays no part, so two entries for the same system with different threats count as one in the
	 * tier sets and in contains checks.
	 */
	public static final class TargetSystem implements Comparable<TargetSystem>
	{
		private final SolarModel solarModel;
		private final double threat;

		public TargetSystem(final SolarModel solarModel, final double threat)
		{
			this.solarModel = solarModel;
			this.threat = threat;
		}

		public SolarModel getSolarModel()
		{
			return solarModel;
		}

		public double getThreat()
		{
			return threat;
		}

		@Override
		public int hashCode()
		{
			return solarModel.getUID().hashCode();
		}

		@Override
		public int compareTo(final TargetSystem other)
		{
			return this.solarModel.getUID().compareTo(other.solarModel.getUID());
		}

		@Override
		public boolean equals(final Object object)
		{
			if (!(object instanceof TargetSystem))
			{
				return false;
			}
			final TargetSystem targetSystem = (TargetSystem) object;
			return this.solarModel == targetSystem.solarModel;
		}

		@Override
		public String toString()
		{
			return solarModel.toString();
		}
	}

	/**
	 * Pair of an occupied system and one system the AI treats as adjacent to it, or the system
	 * itself.
	 */
	public final class SystemNeighbour
	{
		public final SolarModel occupied;
		public final SolarModel neighbour;

		public SystemNeighbour(final SolarModel occupied, final SolarModel neighbour)
		{
			this.occupied = occupied;
			this.neighbour = neighbour;
		}

		public SolarModel getOccupied()
		{
			return occupied;
		}

		public SolarModel getNeighbour()
		{
			return neighbour;
		}

		@Override
		public String toString()
		{
			return "(" + occupied + "-" + neighbour + ")";
		}
	}

	/**
	 * True when any occupier other than this faction is present, the player included.
	 */
	protected boolean isForeignOccupied(final SolarModel solarModel)
	{
		for (final Faction occupier : solarModel.getOccupyingFactions())
		{
			if (occupier != faction)
			{
				return true;
			}
		}
		return false;
	}

	protected boolean isFactionOccupied(final SolarModel solarModel, final Faction occupier)
	{
		return solarModel.getOccupyingFactions().contains(occupier);
	}

	/**
	 * Like isForeignOccupied but ignores the player, so only other AI factions count.
	 */
	protected boolean isNonPlayerOccupied(final SolarModel solarModel)
	{
		for (final Faction occupier : solarModel.getOccupyingFactions())
		{
			if (occupier != faction && !occupier.isPlayerFaction())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when at least one other non-player faction occupies the system and every such
	 * occupier is in the Roamer group; the first non-roamer found returns false at once.
	 */
	protected boolean isRoamerOccupied(final SolarModel solarModel)
	{
		boolean occupied = false;

		for (final Faction occupier : solarModel.getOccupyingFactions())
		{
			if (occupier != faction && !occupier.isPlayerFaction())
			{
				if (occupier.getGroup() == Group.Roamer)
				{
					occupied = true;
				}
				else
				{
					return false;
				}
			}
		}
		return occupied;
	}

	/**
	 * Claims the system with the current time. A faction allied with the player also marks the
	 * system's volume as scanned by the player.
	 */
	protected void addSovereigntyClaim(final SolarModel solarModel)
	{
		solarModel.addSovereigntyClaim(new SovereigntyClaim(faction, context.getClock()
				.getTimeInMillans()));

		if (faction.isAlliedWithPlayer())
		{
			solarModel.getVolume().setPlayerScanned(true);
		}
	}

	/**
	 * Grows with the square root of volume. Example: a volume of 25000000 has root 5000, divided
	 * by 2500 gives 2, plus 1 gives 3. Any volume under 6250000 gives 1.
	 */
	protected int getFleetScale(final Fleet fleet)
	{
		return (int) (1 + Math.sqrt(fleet.getVolume()) / 2500);
	}

	/**
	 * Builds one lightweight member of the design into the fleet when the budget in taskPub is at
	 * least the design's hull module count. The charge is the module count squared divided by
	 * buildFactor, which must be non-zero, so the budget can go below zero. Example: a budget of
	 * 50 with 20 modules and factor 4 passes the check, is charged 100 and ends at -50.
	 */
	protected boolean tryBuildMember(final Fleet fleet, final MobileHullDesign hullDesign,
			final AtomicLong taskPub, final long buildFactor)
	{
		final long volume = hullDesign.getHullModules();

		if (taskPub.get() >= volume)
		{
			taskPub.addAndGet(-(volume * volume / buildFactor));

			final FleetMember fleetMember = hullDesign.createLightweightFleetMember(
					context.getUIDManager().obtainShipUID(), createSkillModel());
			fleetMember.init(context);
			fleetMember.setFleet(fleet);
			fleetMember.recover();
			return true;
		}
		return false;
	}

	/**
	 * Same test and charge as the fleet version, but the new member is only initialised and added
	 * to the list; it is not attached to a fleet or recovered.
	 */
	protected boolean tryBuildMember(final List<FleetMember> fleetMembers,
			final MobileHullDesign hullDesign, final AtomicLong taskPub, final long buildFactor)
	{
		final long volume = hullDesign.getHullModules();

		if (taskPub.get() >= volume)
		{
			taskPub.addAndGet(-(volume * volume / buildFactor));

			final FleetMember fleetMember = hullDesign.createLightweightFleetMember(
					context.getUIDManager().obtainShipUID(), createSkillModel());
			fleetMember.init(context);
			fleetMembers.add(fleetMember);
			return true;
		}
		return false;
	}

	/**
	 * Every controller shares this one global lock. Because it is reentrant, nested locked calls
	 * such as checkOffence into checkForPlayer or beginAssault into resetAssault do not deadlock.
	 */
	protected final ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	/**
	 * Builds until the design's type class count reaches ensure, counting up from the
	 * composition's current count. It returns true when the target is met or the shipyard capacity
	 * is smaller than the hull volume. It returns false as soon as the budget cannot pay for
	 * another member. Example: with 2 existing, ensure 5 and budget for one build, one member is
	 * built and the next attempt returns false.
	 */
	protected boolean tryBuildMultiple(final MobileHullDesign hullDesign, final int ensure,
			final Fleet fleet, final DefaultFleetComposition composition, final long buildFactor,
			final AtomicLong taskPub)
	{
		for (int count = composition.getMemberClassCount(hullDesign.getTypeClass()); count < ensure; ++count)
		{
			if (composition.getMaxShipyardCapacity() >= hullDesign.getVolume())
			{
				if (!tryBuildMember(fleet, hullDesign, taskPub, buildFactor))
				{
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		return true;
	}

	protected boolean tryBuildMultiple(final MobileHullDesign hullDesign, final int ensure,
			final List<FleetMember> fleetMembers, final DefaultFleetComposition composition,
			final long buildFactor, final AtomicLong taskPub)
	{
		for (int count = composition.getMemberClassCount(hullDesign.getTypeClass()); count < ensure; ++count)
		{
			if (composition.getMaxShipyardCapacity() >= hullDesign.getVolume())
			{
				if (!tryBuildMember(fleetMembers, hullDesign, taskPub, buildFactor))
				{
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		return true;
	}

	/**
	 * Reads player faction key 50 with a default of 0, and returns 0 when there is no player
	 * faction.
	 */
	protected long getPeakPlayerThreat()
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();
		if (playerFaction == null)
		{
			return 0;
		}
		return playerFaction.getAIIntegerValue(50, 0L);
	}

	/**
	 * Instead of building, it adds existing members of the same type and type class from the fleet
	 * to the list until the class count reaches ensure. It returns the summed maintenance SCU of
	 * the members taken, or 0 when the count is already met. The members are not removed from the
	 * fleet.
	 */
	protected double tryObtainMultiple(final MobileHullDesign hullDesign, final int ensure,
			final List<FleetMember> fleetMembers, final DefaultFleetComposition composition,
			final Fleet fleet)
	{
		int count = composition.getMemberClassCount(hullDesign.getTypeClass());
		double ucTotal = 0;

		if (count >= ensure)
		{
			return ucTotal;
		}

		for (final FleetMember fleetMember : fleet.getConstituents())
		{
			if (!fleetMember.getType().equals(hullDesign.getType())
					|| !fleetMember.getTypeClass().equals(hullDesign.getTypeClass()))
			{
				continue;
			}

			fleetMembers.add(fleetMember);
			count += 1;
			ucTotal = ucTotal + fleetMember.getMaintenanceSCU();

			if (count >= ensure)
			{
				break;
			}
		}
		return ucTotal;
	}

	/**
	 * Picks uniformly among this faction's static, non-mobile fleets in the system, or returns
	 * null when there are none.
	 */
	protected Fleet getTransportTarget(final SolarModel solarModel)
	{
		final List<Fleet> targets = new ArrayList<Fleet>();

		for (final Fleet candidate : solarModel.getFleets())
		{
			if (candidate.isMobile())
			{
				continue;
			}

			if (candidate.getFaction() != faction)
			{
				continue;
			}
			targets.add(candidate);
		}

		if (targets.size() > 0)
		{
			final int index = context.getRandomizer().nextInt(targets.size());
			return targets.get(index);
		}
		return null;
	}

	/**
	 * Adds one hardpoint only if the list stays within both limits. One more entry must not exceed
	 * countLimit, and the specified volume plus size times count must not exceed volumeLimit.
	 * Example: 300 already used plus size 50 times count 4 reaches 500, which fails against a
	 * limit of 450.
	 */
	protected static boolean tryAddMounting(final MountingList mountingList,
			final EmplacementType emplacementType, final int size, final int count,
			final long volumeLimit, final int countLimit)
	{
		if (mountingList.size() + 1 > countLimit)
		{
			return false;
		}

		if (mountingList.getSpecifiedVolume() + size * count > volumeLimit)
		{
			return false;
		}

		mountingList.add(new HardpointModel(new Emplacement(emplacementType, size, count),
				HardpointStatus.Active));

		return true;
	}

	protected final void setFreightLimits(final FreightStoreLimits limits,
			final FreightType freightType, final int threshold, final Integer exportThreshold,
			final Integer importThreshold)
	{
		limits.setBPLimit(freightType, threshold);
		limits.setBPExportThreshold(freightType, exportThreshold);
		limits.setBPImportThreshold(freightType, importThreshold);
	}

	protected final void setMarketPrice(final FreightStoreLimits limits,
			final FreightType freightType, final Long buyPrice, final Long sellPrice)
	{
		limits.setLimitPrices(freightType, buyPrice, sellPrice);
	}

	/**
	 * Records mining violation demands by their system, so later mining there refreshes the same
	 * demand; demands without a system are ignored.
	 */
	@Override
	public void playerDemandAdded(final FactionDemand demand)
	{
		final SolarModel solarModel = demand.getReferenceSolarModel();

		switch (demand.getType())
		{
			case MiningViolation:
			{
				if (solarModel != null)
				{
					miningViolationDemands.put(solarModel, demand);
				}
				break;
			}
		}
	}

	@Override
	public void playerDemandRemoved(final FactionDemand demand)
	{
		final SolarModel solarModel = demand.getReferenceSolarModel();

		switch (demand.getType())
		{
			case MiningViolation:
			{
				if (solarModel != null)
				{
					// The two-argument remove drops the entry only while it still maps to this
					// demand, leaving a newer demand for the same system in place.
					miningViolationDemands.remove(solarModel, demand);
				}
				break;
			}
		}
	}

	/**
	 * Allies may mine freely. The first report in a system files a demand on the player and costs
	 * one MiningViolation point. Later reports cost one more only after more than 33554432 millans
	 * since the demand was last updated, and they restamp the demand, which also keeps dailyTick
	 * from expiring it.
	 */
	@Override
	public void playerMiningSystem(final SolarModel solarModel)
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();
		final FactionRelation relationToPlayer = faction.getRelationTo(playerFaction);

		if (relationToPlayer.isAllied())
		{
			return;
		}

		final long timeInMillans = context.getClock().getTimeInMillans();

		final FactionDemand demand = miningViolationDemands.get(solarModel);

		if (demand == null)
		{
			playerFaction.addDemand(new FactionDemand(context, 0, timeInMillans, 0L, faction,
					new DefaultFactionDemandModel(FactionDemandType.MiningViolation, "Cease resource extraction in "
							+ solarModel.getName()), null, solarModel));
			relationToPlayer.incrementOpinionModifier(OpinionModifierTrigger.MiningViolation, -1);
		}
		else
		{
			if (timeInMillans - demand.getUpdatedMillans() > 33554432L)
			{
				demand.setUpdatedMillans(timeInMillans);
				relationToPlayer.incrementOpinionModifier(OpinionModifierTrigger.MiningViolation, -1);
			}
		}
	}

	protected Set<SolarModel> getOccupiedSystems()
	{
		return faction.getOccupiedSystemsSet();
	}

	/**
	 * Leaves a band between offering and cancelling. At or above the prerequisite the treaty is
	 * offered, and below it the offer is withdrawn. At 10 or more below it, an active treaty is
	 * cancelled and the target is told. Example with prerequisite -20: opinion -25 withdraws the
	 * offer but keeps an active treaty, and -30 cancels it.
	 */
	protected void checkTreatyOpinionPrerequisites(final FactionRelation relationTo,
			final TreatyType type, final int opinion, final int prerequisite)
	{
		if (opinion >= prerequisite)
		{
			relationTo.addPossibleTreaty(new PossibleTreaty(type));
		}
		else
		{
			relationTo.removePossibleTreaty(type);

			if (opinion <= prerequisite - 10)
			{
				if (relationTo.isActiveTreaty(type))
				{
					relationTo.getTarget()
							.addMessage(
									new Message(context.getClock().getTimeInMillans(), faction, type
											+ " cancelled", faction.getFullName(true) + " "
											+ faction.getPresentPerfectTense() + " cancelled the "
											+ type, true));
					context.getFactionManager()
							.cancelTreaty(relationTo.getOwner(), relationTo.getTarget(), type);
				}
			}
		}
	}

	@Override
	public void factionFleetImage(final Faction faction, final Collection<Fleet> fleets)
	{
	}

	@Override
	public void factionFleetAdded(final Faction faction, final Fleet fleet)
	{
	}

	@Override
	public void factionAgentImage(final Faction faction, final Collection<Agent> agents)
	{
	}

	@Override
	public void factionAgentAdded(final Faction faction, final Agent agent)
	{
	}

	@Override
	public void factionAgentRemoved(final Faction faction, final Agent agent)
	{
	}

	@Override
	public void factionShipDesignImage(final Faction faction,
			final Collection<MobileHullDesign> shipDesigns)
	{
	}

	@Override
	public void factionShipDesignAdded(final Faction faction, final MobileHullDesign shipDesign)
	{
	}

	@Override
	public void factionShipDesignUpdated(final Faction faction, final MobileHullDesign shipDesign)
	{
	}

	@Override
	public void factionShipDesignRemoved(final Faction faction, final MobileHullDesign shipDesign)
	{
	}

	@Override
	public void factionDramsUpdated(final Faction faction, final BigInteger drams)
	{
	}

	@Override
	public void factionStructureDesignImage(final Faction faction,
			final Collection<StaticHullDesign> structureDesigns)
	{
	}

	@Override
	public void factionStructureDesignAdded(final Faction faction,
			final StaticHullDesign structureDesign)
	{
	}

	@Override
	public void factionStructureDesignUpdated(final Faction faction,
			final StaticHullDesign structureDesign)
	{
	}

	@Override
	public void factionStructureDesignRemoved(final Faction faction,
			final StaticHullDesign structureDesign)
	{
	}

	@Override
	public void factionDemandImage(final Faction faction, final Collection<FactionDemand> demands)
	{
	}

	@Override
	public void factionDemandAdded(final Faction faction, final FactionDemand demand)
	{
	}

	@Override
	public void factionDemandRemoved(final Faction faction, final FactionDemand demand)
	{
	}

	@Override
	public void factionMessageImage(final Faction faction, final Collection<Message> messages)
	{
	}

	@Override
	public void factionMessageAdded(final Faction faction, final Message message)
	{
	}

	@Override
	public void factionMessageRemoved(final Faction faction, final Message message)
	{
	}

	@Override
	public void factionNewsImage(final Faction faction, final Collection<NewsItem> newsItems)
	{
	}

	@Override
	public void factionNewsItemAdded(final Faction faction, final NewsItem newsItem)
	{
	}

	@Override
	public void factionNewsItemRemoved(final Faction faction, final NewsItem newsItem)
	{
	}

	@Override
	public void factionOccupiedSystemImage(final Faction faction,
			final Collection<SolarModel> occupiedSystems)
	{
	}

	@Override
	public void factionOccupiedSystemAdded(final Faction faction, final SolarModel solarModel)
	{
	}

	@Override
	public void factionOccupiedSystemRemoved(final Faction faction, final SolarModel solarModel)
	{
	}

	@Override
	public void factionAllianceUpdated(final Faction faction, final Alliance newAlliance)
	{
	}

	@Override
	public void factionNameChanged(final Faction faction, final String previousName)
	{
	}

	@Override
	public void factionPendingLegislationImage(final Faction faction,
			final Collection<PendingLegislation> legislation)
	{
	}

	@Override
	public void governmentUpdated(final Faction faction, final Government government)
	{
	}

	/**
	 * Subclass hooks giving the opinion each treaty needs in checkTreatyOpinionPrerequisites.
	 */
	protected int getCulturalExchangeTreatyPrerequisite()
	{
		return -20;
	}

	protected int getTradeTreatyPrerequisite()
	{
		return -20;
	}

	protected int getNonAggressionPactTreatyPrerequisite()
	{
		return -10;
	}

	/**
	 * While the relation is hostile, cultural exchange, trade, non-aggression and armistice
	 * treaties are cancelled and the first three withdrawn; otherwise each of the first three is
	 * offered or withdrawn by opinion. Bonus modifiers for a non-aggression pact or alliance are
	 * zeroed when those no longer hold, and the restitution offer follows the MiningViolation
	 * modifier.
	 */
	protected void updateTreaties(final FactionRelation relationToPlayer)
	{
		final int opinion = relationToPlayer.getOpinion();

		if (relationToPlayer.isHostile())
		{
			context.getFactionManager().cancelTreaty(relationToPlayer.getOwner(),
					relationToPlayer.getTarget(), TreatyType.CulturalExchange);
			context.getFactionManager().cancelTreaty(relationToPlayer.getOwner(),
					relationToPlayer.getTarget(), TreatyType.Trade);
			context.getFactionManager().cancelTreaty(relationToPlayer.getOwner(),
					relationToPlayer.getTarget(), TreatyType.NonAggressionPact);
			context.getFactionManager().cancelTreaty(relationToPlayer.getOwner(),
					relationToPlayer.getTarget(), TreatyType.Armistice);

			relationToPlayer.removePossibleTreaty(TreatyType.CulturalExchange);
			relationToPlayer.removePossibleTreaty(TreatyType.Trade);
			relationToPlayer.removePossibleTreaty(TreatyType.NonAggressionPact);
		}
		else
		{
			checkTreatyOpinionPrerequisites(relationToPlayer, TreatyType.CulturalExchange, opinion,
					getCulturalExchangeTreatyPrerequisite());

			checkTreatyOpinionPrerequisites(relationToPlayer, TreatyType.Trade, opinion,
					getTradeTreatyPrerequisite());

			checkTreatyOpinionPrerequisites(relationToPlayer, TreatyType.NonAggressionPact,
					opinion, getNonAggressionPactTreatyPrerequisite());
		}

		if (!relationToPlayer.isActiveTreaty(TreatyType.NonAggressionPact))
		{
			relationToPlayer.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, 0);
		}

		if (!faction.isAlliedWithPlayer())
		{
			relationToPlayer.setOpinionModifier(OpinionModifierTrigger.Alliance, 0);
		}

		final BigInteger amount = getRestitutionDrams(relationToPlayer);

		if (amount != null)
		{
			relationToPlayer.addPossibleTreaty(new PossibleTreaty(TreatyType.Restitution, amount));
		}
		else
		{
			relationToPlayer.removePossibleTreaty(TreatyType.Restitution);
		}
	}

	/**
	 * Friends share the same non-null alliance, so a faction with no alliance has no friends.
	 */
	protected boolean isFriend(final Faction other)
	{
		final Alliance allianceA = faction.getAlliance();
		if (allianceA != null && allianceA == other.getAlliance())
		{
			return true;
		}

		return false;
	}

	/**
	 * A rival is a major faction that this faction is hostile towards.
	 */
	protected boolean isRival(final Faction other)
	{
		if (other.getGroup().isMajorFaction())
		{
			if (faction.isHostileTowards(other))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Dead means no fleets left, whatever the faction's destroyed flag says.
	 */
	@Override
	public boolean isFactionDead()
	{
		return !faction.hasFleets();
	}

	@Override
	public String toString()
	{
		return getClass().getName() + " [" + faction.getName() + "]";
	}

	/**
	 * When opinion drops while the relation is not hostile, a queued task may declare war with
	 * odds of (-60 - newOpinion) * 5 percent. Opinion -70 gives 50, -80 or lower always declares
	 * and -60 or higher never does. An armistice blocks the declaration until it is older than
	 * 34359738368 millans.
	 */
	protected void updatePlayerOpinion(final FactionRelation relationToPlayer,
			final int oldOpinion, final int newOpinion)
	{
		if (oldOpinion > newOpinion)
		{
			if (!relationToPlayer.isHostile())
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							final int odds = (-60 - newOpinion) * 5;

							if (context.getRandomizer().nextInt(100) < odds)
							{
								final Treaty activeTreaty = relationToPlayer
										.getActiveTreaty(TreatyType.Armistice);

								if (activeTreaty == null
										|| activeTreaty.getCreationTimeMillans() < context
												.getClock().getTimeInMillans()
												- 34359738368L)
								{
									declareWarOnPlayer();
								}
							}
						}

						@Override
						public String toString()
						{
							return faction.getName() + " UpdatePlayerOpinion";
						}
					});
			}
		}
	}

	/**
	 * At war with the player with no armistice on offer, it counts whole war periods of 4294967296
	 * millans. After more than 5 periods, it offers an armistice when its allied threat is below
	 * the allied hostile threat, or by chance at min(war weariness, periods) percent. Example:
	 * weariness 20 after 8 periods gives 8 percent.
	 */
	protected void checkPlayerArmistice()
	{
		if (faction.isDestroyed())
		{
			return;
		}

		final Faction playerFaction = context.getFactionManager().getPlayerFaction();
		final FactionRelation relationToPlayer = faction.getRelationTo(playerFaction);

		if (!relationToPlayer.isPossibleTreaty(TreatyType.Armistice))
		{
			final Treaty warTreaty = relationToPlayer.getActiveTreaty(TreatyType.War);
			if (warTreaty != null)
			{
				final long duration = (context.getClock().getTimeInMillans() - warTreaty
						.getCreationTimeMillans())
						/ 4294967296L;

				if (duration > 5)
				{
					final double oddsPercentile = Math.min(getWarWeariness(), duration)
							* (1.0 / 100);

					if (faction.getAlliedThreat() - faction.getAlliedHostileThreat() < 0
							|| context.getRandomizer().nextDouble() < oddsPercentile)
					{
						relationToPlayer.addPossibleTreaty(new PossibleTreaty(TreatyType.Armistice));

						playerFaction.addMessage(new Message(context.getClock().getTimeInMillans(),
								faction, "Armistice offered", faction.getFullName(true) + " "
										+ faction.getPresentTense() + " offering an armistice.",
								true));
					}
				}
			}
		}
	}

	/**
	 * Does nothing when already hostile. A player target gets a direct message, while war between
	 * AI factions is reported as news to the player, who then counts both as seen. Hostility is
	 * set last, after the notices.
	 */
	protected void declareWar(final Faction other)
	{
		if (!faction.isHostileTowards(other))
		{
			if (other.isPlayerFaction())
			{
				other.setSeen(faction, true);
				other.addMessage(new Message(context.getClock().getTimeInMillans(), faction,
						"War declared", faction.getFullName(true) + " "
								+ faction.getPresentPerfectTense() + " declared war on you.", true));
			}
			else
			{
				final Faction playerFaction = context.getFactionManager().getPlayerFaction();

				final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
						NewsCategory.Conflict, faction.getName() + " declares war on "
								+ other.getName(), faction.getFullName(true) + " "
								+ faction.getPresentPerfectTense() + " declared war on "
								+ other.getFullName(false), false);

				newsItem.addFaction(faction);
				newsItem.addFaction(other);

				playerFaction.setSeen(faction, true);
				playerFaction.setSeen(other, true);

				playerFaction.addNewsItem(newsItem);
			}

			faction.setHostileTowards(other);
		}
	}

	protected void declareWarOnPlayer()
	{
		declareWar(context.getFactionManager().getPlayerFaction());
	}

	/**
	 * Throws IllegalArgumentException when another storyline is running, so isNeutralZoneDissolved
	 * and getConflictStage work only in the classic one.
	 */
	protected ClassicStoryline getClassicStoryline()
	{
		final Storyline storyline = context.getStoryline();
		if (storyline instanceof ClassicStoryline)
		{
			return (ClassicStoryline) storyline;
		}
		throw new IllegalArgumentException("Storyline is not classic");
	}

	protected boolean isNeutralZoneDissolved()
	{
		return getClassicStoryline().isNeutralZoneDissolved();
	}

	protected int getConflictStage()
	{
		return getClassicStoryline().getConflictStage();
	}

	/**
	 * Paying restitution resets the MiningViolation modifier to 0, so getRestitutionDrams returns
	 * null and the next treaty update withdraws the offer.
	 */
	@Override
	public void acceptRestitution(final Faction recipient)
	{
		faction.getRelationTo(recipient).setOpinionModifier(OpinionModifierTrigger.MiningViolation,
				0);
	}

	@Override
	public void factionDestroyed(final Faction faction)
	{
	}

	/**
	 * Under the lock, a fleet that finds no hostile fleets in the system is sent on through
	 * resetAssault; otherwise it gets an assault intercept AI unless it already has one.
	 */
	protected void beginAssault(final Fleet fleet, final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			if (!solarModel.hasHostileFleets(faction))
			{
				resetAssault(fleet);
			}
			else if (fleet.getActiveAI() == null)
			{
				final DefaultAssaultInterceptAI ai = new DefaultAssaultInterceptAI(this, context, faction, fleet);
				fleet.setActiveAI(context.getAIManager().addAI(ai));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public boolean isSovereign(final Fleet fleet)
	{
		return false;
	}

	/**
	 * Sums the threat of fleets hostile to this faction in the system, weighting non-player fleets
	 * by 1.25, with a floor of total hostile volume over 100000. Example: a player fleet of 100
	 * and an AI fleet of 80 give 200, but a combined volume of 30000000 sets the floor at 300, so
	 * 300 is returned. No hostile fleets gives 0.
	 */
	protected double getDesiredThreat(final SolarModel axisSolarModel)
	{
		double threat = 0;
		double volume = 0;

		for (final Fleet fleet : axisSolarModel.getHostileFleets(faction))
		{
			if (fleet.getFaction().isPlayerFaction())
			{
				threat = threat + fleet.getThreat();
			}
			else
			{
				threat = threat + fleet.getThreat() * 1.25;
			}

			volume += fleet.getVolume();
		}

		return Math.max(threat, volume / 100000);
	}

	/**
	 * Listener for systems where the faction has fleets. It detaches itself once the faction has
	 * none left there; a hostile fleet arriving while faction fleets remain queues a defence and
	 * offence check for that system.
	 */
	protected SolarModelListener getAISolarModelListener()
	{
		return new SolarModelAdapter()
		{
			@Override
			public void fleetRemoved(final SolarModel m, final Fleet fleet)
			{
				if (m.getFactionFleets(faction).size() == 0)
				{
					m.removeSolarModelListener(this);
				}
			}

			@Override
			public void fleetAdded(final SolarModel m, final Fleet fleet)
			{
				if (m.getFactionFleets(faction).size() == 0)
				{
					m.removeSolarModelListener(this);
				}
				else if (faction.isHostileTowards(fleet.getFaction()))
				{
					context.getTaskManager().execute(new Runnable()
						{
							@Override
							public void run()
							{
								checkDefence(m);
								checkOffence(m);
							}

							@Override
							public String toString()
							{
								return faction.getName() + "/" + m.getName() + " SolarModelListener";
							}
						});
				}
			}

			@Override
			public void watchStateChanged(final SolarModel watchedSystem, final boolean active)
			{
				if (active)
				{
					AbstractClassicFactionController.this.watchedSystem = watchedSystem;
				}
				else
				{
					if (AbstractClassicFactionController.this.watchedSystem == watchedSystem)
					{
						AbstractClassicFactionController.this.watchedSystem = null;
					}
				}
			}
		};
	}

	/**
	 * Charges 20000000 drams per negative MiningViolation point, so a modifier of -3 asks
	 * 60000000. Zero or positive gives null, meaning no restitution.
	 */
	public BigInteger getRestitutionDrams(final FactionRelation factionRelation)
	{
		final int opinion = factionRelation.getOpinionModifier(OpinionModifierTrigger.MiningViolation);

		if (opinion < 0)
		{
			return BigInteger.valueOf(20000000L * -opinion);
		}
		return null;
	}

	/**
	 * This and the converters below move a stored AI value to a new key. The old key is removed
	 * either way, and an absent value leaves the new key untouched.
	 */
	protected void convertFactionAIInteger(final int currentKey, final int newKey)
	{
		final Long oldValue = faction.removeAIIntegerValue(currentKey);
		if (oldValue != null)
		{
			faction.putAIIntegerValue(newKey, oldValue);
		}
	}

	protected void convertFleetAIInteger(final Fleet fleet, final int currentKey, final int newKey)
	{
		final Long oldValue = fleet.removeAIIntegerValue(currentKey);
		if (oldValue != null)
		{
			fleet.putAIIntegerValue(newKey, oldValue);
		}
	}

	protected void convertFactionAIDoubleList(final int currentKey, final int newKey)
	{
		final List<Double> oldValue = faction.removeAIDoubleList(currentKey);
		if (oldValue != null)
		{
			faction.putAIDoubleList(newKey, oldValue);
		}
	}

	protected void convertFactionAIStringSet(final int currentKey, final int newKey)
	{
		final Set<String> oldValue = faction.removeAIStringSet(currentKey);
		if (oldValue != null)
		{
			faction.putAIStringSet(newKey, oldValue);
		}
	}

	protected void convertFactionAIString(final int currentKey, final int newKey)
	{
		final String oldValue = faction.removeAIStringValue(currentKey);
		if (oldValue != null)
		{
			faction.putAIStringValue(newKey, oldValue);
		}
	}

	protected void convertFleetAIString(final Fleet fleet, final int currentKey, final int newKey)
	{
		final String oldValue = fleet.removeAIStringValue(currentKey);
		if (oldValue != null)
		{
			fleet.putAIStringValue(newKey, oldValue);
		}
	}

	/**
	 * Primary targets are this faction's occupied systems and their AI neighbours that hold any
	 * hostile threat. While the faction is hostile to the player, player-discovered systems with
	 * player fleets become secondary, and their neighbours not held by another AI faction become
	 * tertiary. Systems held by hostile AI factions are also secondary. A system already primary
	 * is never added to a lower tier.
	 */
	protected AssaultTargets getAssaultTargets()
	{
		final Set<TargetSystem> primaryTargets = new HashSet<TargetSystem>();
		final Set<TargetSystem> secondaryTargets = new HashSet<TargetSystem>();
		final Set<TargetSystem> tertiaryTargets = new HashSet<TargetSystem>();

		for (final SolarModel occupied : getOccupiedSystems())
		{
			final TargetSystem occupiedTarget = new TargetSystem(occupied, getDesiredThreat(occupied));
			// A system with no hostile fleets scores 0 in getDesiredThreat and is left out of the
			// primary tier.
			if (occupiedTarget.getThreat() > 0)
			{
				primaryTargets.add(occupiedTarget);
			}

			for (final SolarModel neighbour : occupied.getAIAdjacentModels())
			{
				final TargetSystem targetSystem = new TargetSystem(neighbour, getDesiredThreat(neighbour));
				if (targetSystem.getThreat() > 0)
				{
					primaryTargets.add(targetSystem);
				}
			}
		}

		if (faction.isHostileTowardsPlayer())
		{
			for (final SolarModel occupied : getDiscoveredPlayerSystems())
			{
				final TargetSystem occupiedTarget = new TargetSystem(occupied, getDesiredThreat(occupied));

				if (!primaryTargets.contains(occupiedTarget))
				{
					if (occupied.hasPlayerFleets())
					{
						secondaryTargets.add(occupiedTarget);
					}
				}

				for (final SolarModel neighbour : occupied.getAIAdjacentModels())
				{
					final TargetSystem targetSystem = new TargetSystem(neighbour,
							getDesiredThreat(neighbour));

					if (!primaryTargets.contains(targetSystem))
					{
						if (!secondaryTargets.contains(targetSystem))
						{
							if (!isNonPlayerOccupied(neighbour))
							{
								tertiaryTargets.add(targetSystem);
							}
						}
					}
				}
			}
		}

		for (final Faction hostileFaction : faction.getHostileFactions())
		{
			if (hostileFaction.isPlayerFaction())
			{
				continue;
			}

			for (final SolarModel occupied : hostileFaction.getOccupiedSystemsSet())
			{
				final TargetSystem occupiedTarget = new TargetSystem(occupied, getDesiredThreat(occupied));

				if (!primaryTargets.contains(occupiedTarget))
				{
					secondaryTargets.add(occupiedTarget);
				}
			}
		}

		return new AssaultTargets(primaryTargets, secondaryTargets, tertiaryTargets);
	}

	/**
	 * Joins alliance wars by declaring war on every major faction any alliance member is hostile
	 * to. It then advances war weariness and checks the player and AI armistice chances, so
	 * weariness changes once per assault dispatch.
	 */
	protected void preAssault()
	{
		if (faction.isDestroyed())
		{
			return;
		}

		final Alliance alliance = faction.getAlliance();

		if (alliance != null)
		{
			for (final Faction ally : alliance.getMembers())
			{
				for (final Faction rival : ally.getHostileMajorFactions())
				{
					if (!faction.isHostileTowards(rival))
					{
						declareWar(rival);
					}
				}
			}
		}

		updateWarWeariness();
		checkPlayerArmistice();
		checkNPCArmistice();
	}

	/**
	 * Under the lock and after the preDefence hook. With any hostile faction, it collects existing
	 * defence fleets (tag 34) and guard fleets (tag 3), strongest first, for allocation; with
	 * none, it sends the defence fleets back to hubs.
	 */
	protected void prepareDefence()
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			preDefence();

			if (faction.getHostileFactions().size() > 0)
			{
				final long timeInMillans = context.getClock().getTimeInMillans();
				final LinkedList<Fleet> crawlerFleets = new LinkedList<Fleet>();
				final LinkedList<Fleet> guardFleets = new LinkedList<Fleet>();

				for (final Fleet fleet : faction.getFleets())
				{
					switch ((int) fleet.getAIIntegerValue(100, 0L))
					{
						case 3:
						{
							guardFleets.add(fleet);
							break;
						}
						case 34:
						{
							crawlerFleets.add(fleet);
							break;
						}
					}
				}

				final Comparator<Fleet> fleetComparator = new Comparator<Fleet>()
					{
						@Override
						public int compare(final Fleet a, final Fleet b)
						{
							return Double.compare(b.getThreat(), a.getThreat());
						}
					};

				Collections.sort(crawlerFleets, fleetComparator);
				Collections.sort(guardFleets, fleetComparator);

				prepareDefence(crawlerFleets, guardFleets);
			}
			else
			{
				disbandDefence();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Builds up to getDesiredNumberDefenceFleets groups. Each group starts from the strongest
	 * remaining defence fleet, if any, then absorbs guard fleets strongest first until it reaches
	 * getDesiredDefenceFleetThreat or the member cap. A converted guard is retagged 34, renamed
	 * and taken out of the guard registry; when no defence fleet started the group, the first
	 * guard becomes its staging fleet and the rest rendezvous with it. With no guards nothing
	 * changes, while a zero desired threat or count disbands the defence.
	 */
	protected void prepareDefence(final LinkedList<Fleet> crawlerFleets,
			final LinkedList<Fleet> guardFleets)
	{
		final int fleetSizeMax = getAssaultFleetMaxSize();
		final double threat = getDesiredDefenceFleetThreat();
		final int desiredNFleets = getDesiredNumberDefenceFleets();

		if (threat == 0 || desiredNFleets == 0)
		{
			disbandDefence();
			return;
		}

		if (guardFleets.size() == 0)
		{
			return;
		}

		for (int fleetCount = 0; fleetCount < desiredNFleets; ++fleetCount)
		{
			double currentThreat = 0;
			Fleet staging = null;
			int stagingSize = 0;
			SolarModel stagingPoint = null;

			if (crawlerFleets.size() > 0)
			{
				staging = crawlerFleets.removeFirst();
				currentThreat = staging.getThreat();
				stagingSize = staging.getNumberOfMembers();
				stagingPoint = staging.getSolarModel();
			}

			while (guardFleets.size() > 0)
			{
				if (currentThreat >= threat)
				{
					break;
				}

				if (stagingSize >= fleetSizeMax)
				{
					break;
				}

				final Fleet taskFleet = guardFleets.removeFirst();

				currentThreat = currentThreat + taskFleet.getThreat();

				String homeUID = taskFleet.getAIStringValue(109);
				if (homeUID == null)
				{
					homeUID = taskFleet.getSolarModel().getUID();
					taskFleet.putAIStringValue(109, homeUID);
				}

				// Removes the registry entry only while it still names this fleet.
				guardFleetsBySolarModelUID.remove(homeUID, taskFleet);
				taskFleet.putAIIntegerValue(100, 34L);

				final String fleetName = getDefenceFleetName(taskFleet, taskFleet.getSolarModel());
				taskFleet.setName(fleetName);

				if (staging == null)
				{
					staging = taskFleet;
					stagingSize = staging.getNumberOfMembers();
					stagingPoint = taskFleet.getSolarModel();

					registerFactionDefenceFleet(staging);
				}
				else
				{
					stagingSize = stagingSize + taskFleet.getNumberOfMembers();

					final Fleet finalStaging = staging;

					context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							taskFleet.sacrificeForJump();
							taskFleet.rendezvous(finalStaging, new JoinRendezvousAction(),
									DEFAULT_TASK_CALLBACK);
						}

						@Override
						public String toString()
						{
							return taskFleet.getName() + " rendezvous jump";
						}
					});
				}
			}
		}
	}

	/**
	 * Under the lock, runs preAssault and computes targets. With targets, it queues one task to
	 * launch already staged groups and one to form new ones; with none, it sends assault fleets
	 * back to hubs.
	 */
	protected void dispatchAssault()
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			if (faction.isDestroyed())
			{
				return;
			}

			preAssault();

			final AssaultTargets targets = getAssaultTargets();

			if (targets.size() > 0)
			{
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							dispatchPendingAssault(targets);
						}

						@Override
						public String toString()
						{
							return faction.getName() + " DispatchPendingAssault";
						}
					});

				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							prepareAssault(targets);
						}

						@Override
						public String toString()
						{
							return faction.getName() + " PrepareAssault";
						}
					});

			}
			else
			{
				disbandAssault();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Launches fleets tagged 8 that still hold an assault target under key 114, clearing the key
	 * so each launch happens once. It also gathers jump-capable scouts (tag 7) with positive
	 * threat, then sends them strongest first, one per tertiary target, until scouts run out.
	 */
	protected void dispatchPendingAssault(final AssaultTargets targets)
	{
		final LinkedList<Fleet> scoutFleets = new LinkedList<Fleet>();

		for (final Fleet fleet : faction.getFleets())
		{
			final Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (aiIntegerValue != null)
			{
				switch (aiIntegerValue.intValue())
				{
					case 7:
					{
						if (fleet.getThreat() > 0)
						{
							if (fleet.isJumpCapable())
							{
								scoutFleets.add(fleet);
							}
						}
						break;
					}
					case 8:
					{
						final String assault = fleet.removeAIStringValue(114);
						if (assault != null)
						{
							final SolarModel solarModel = context.getGalacticModel()
									.getSolarModelByUID(assault);
							if (solarModel != null)
							{
								sendAssault(fleet, solarModel);
							}
						}
						break;
					}
				}
			}
		}

		final Comparator<Fleet> fleetComparator = new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(b.getThreat(), a.getThreat());
				}
			};
		Collections.sort(scoutFleets, fleetComparator);

		for (final TargetSystem tertiaryTarget : targets.tertiaryTargets)
		{
			if (scoutFleets.size() > 0)
			{
				final Fleet fleet = scoutFleets.removeFirst();
				final SolarModel target = tertiaryTarget.getSolarModel();
				context.getTaskManager().execute(new Runnable()
					{
						@Override
						public void run()
						{
							fleet.putAIStringValue(111, target.getUID());
							militaryJump(fleet, target);
						}

						@Override
						public String toString()
						{
							return fleet.getName() + " scout jump";
						}
					});
			}
		}
	}

	/**
	 * Queued through the task manager rather than run at once. A destroyed fleet is skipped;
	 * otherwise the home key 109 is filled if missing, key 111 records the target and the fleet
	 * jumps there with militaryJump.
	 */
	protected void sendAssault(final Fleet fleet, final SolarModel target)
	{
		context.getTaskManager().execute(new Runnable()
			{
				@Override
				public void run()
				{
					if (fleet.isDestroyed())
					{
						return;
					}

					if (fleet.getAIStringValue(109) == null)
					{
						final String uid = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, uid);
					}

					fleet.putAIStringValue(111, target.getUID());
					fleet.sacrificeForJump();
					militaryJump(fleet, target);
				}

				@Override
				public String toString()
				{
					return fleet.getName() + " assault jump";
				}
			});
	}

	/**
	 * Sends every fleet tagged 8 to rendezvous with a hub after clearing its pending target. Hubs
	 * are sorted weakest first and assault fleets strongest first, then paired round robin.
	 * Example: fleets A1 > A2 > A3 and hubs H1 < H2 give A1 to H1, A2 to H2 and A3 to H1. Nothing
	 * happens without hubs.
	 */
	protected void disbandAssault()
	{
		if (hubFleets.size() == 0)
		{
			return;
		}

		final List<Fleet> mobileHub = new ArrayList<Fleet>(hubFleets);
		Collections.sort(mobileHub, new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(a.getThreat(), b.getThreat());
				}
			});

		final List<Fleet> deploymentAssaultFleets = new ArrayList<Fleet>();

		for (final Fleet fleet : faction.getFleets())
		{
			final Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (aiIntegerValue != null)
			{
				switch (aiIntegerValue.intValue())
				{
					case 8:
					{
						fleet.removeAIStringValue(114);
						deploymentAssaultFleets.add(fleet);
						break;
					}
				}
			}
		}

		final Comparator<Fleet> fleetComparator = new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(b.getThreat(), a.getThreat());
				}
			};
		Collections.sort(deploymentAssaultFleets, fleetComparator);

		Iterator<Fleet> hubIter = mobileHub.iterator();

		for (final Fleet assault : deploymentAssaultFleets)
		{
			Fleet hub;

			if (hubIter.hasNext())
			{
				hub = hubIter.next();
			}
			else
			{
				hubIter = mobileHub.iterator();
				hub = hubIter.next();
			}

			final Fleet finalHub = hub;

			context.getTaskManager().execute(new Runnable()
				{
					@Override
					public void run()
					{
						assault.sacrificeForJump();
						assault.rendezvous(finalHub, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
					}

					@Override
					public String toString()
					{
						return faction.getName() + "/" + assault.getName() + " decommission jump";
					}
				});
		}
	}

	/**
	 * Same round-robin return to hubs as disbandAssault, for fleets tagged 34.
	 */
	protected void disbandDefence()
	{
		if (hubFleets.size() == 0)
		{
			return;
		}

		final List<Fleet> mobileHub = new ArrayList<Fleet>(hubFleets);
		Collections.sort(mobileHub, new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(a.getThreat(), b.getThreat());
				}
			});

		final List<Fleet> deploymentDefenceFleets = new ArrayList<Fleet>();

		for (final Fleet fleet : faction.getFleets())
		{
			final Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (aiIntegerValue != null)
			{
				switch (aiIntegerValue.intValue())
				{
					case 34:
					{
						deploymentDefenceFleets.add(fleet);
						break;
					}
				}
			}
		}

		final Comparator<Fleet> fleetComparator = new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(b.getThreat(), a.getThreat());
				}
			};
		Collections.sort(deploymentDefenceFleets, fleetComparator);

		Iterator<Fleet> hubIter = mobileHub.iterator();

		for (final Fleet defender : deploymentDefenceFleets)
		{
			Fleet hub;

			if (hubIter.hasNext())
			{
				hub = hubIter.next();
			}
			else
			{
				hubIter = mobileHub.iterator();
				hub = hubIter.next();
			}

			final Fleet finalHub = hub;

			context.getTaskManager().execute(new Runnable()
				{
					@Override
					public void run()
					{
						defender.sacrificeForJump();
						defender.rendezvous(finalHub, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
					}

					@Override
					public String toString()
					{
						return defender.getName() + " decommission jump";
					}
				});
		}
	}

	/**
	 * Gathers assault candidates strongest first and serves primary targets before secondary ones
	 * from the same pool, so the strongest fleets go to primaries; tertiary targets are left to
	 * scouts.
	 */
	protected void prepareAssault(final AssaultTargets targets)
	{
		final LinkedList<Fleet> deploymentAssaultFleets = new LinkedList<Fleet>();

		for (final Fleet fleet : faction.getFleets())
		{
			if (isAssaultCandidate(fleet))
			{
				deploymentAssaultFleets.add(fleet);
			}
		}

		final Comparator<Fleet> fleetComparator = new Comparator<Fleet>()
			{
				@Override
				public int compare(final Fleet a, final Fleet b)
				{
					return Double.compare(b.getThreat(), a.getThreat());
				}
			};

		Collections.sort(deploymentAssaultFleets, fleetComparator);
		prepareAssault(deploymentAssaultFleets, targets.primaryTargets);
		prepareAssault(deploymentAssaultFleets, targets.secondaryTargets);
	}

	/**
	 * Assault fleets (tag 8) qualify only when idle: no jump destination in key 111, no pending
	 * target in key 114 and no active AI. Interdiction fleets (tag 10) always qualify, and no
	 * other tag ever does.
	 */
	protected boolean isAssaultCandidate(final Fleet fleet)
	{
		final Long aiIntegerValue = fleet.getAIIntegerValue(100);

		if (aiIntegerValue != null)
		{
			switch (aiIntegerValue.intValue())
			{
				case 8:
					final String jumping = fleet.getAIStringValue(111);
					final String target = fleet.getAIStringValue(114);
					if (jumping != null || target != null)
					{
						return false;
					}
					final ActiveAI ai = fleet.getActiveAI();
					if (ai != null)
					{
						return false;
					}
					return true;
				case 10:
					return true;
			}
		}

		return false;
	}

	protected boolean isFleetPurpose(final Fleet fleet, final int purpose)
	{
		return isAIIntegerTagValue(fleet, 100, purpose);
	}

	protected boolean isAIIntegerTagValue(final Fleet fleet, final int tag, final int value)
	{
		final Long aiIntegerValue = fleet.getAIIntegerValue(tag);
		return aiIntegerValue != null && aiIntegerValue.intValue() == value;
	}

	/**
	 * For each target, pulls fleets off the front of the list until their summed threat reaches
	 * the target's desired threat. Each fleet pulled is retagged 8, renamed, dropped from the
	 * guard or interdiction registry and given the target UID under key 114. The first is the
	 * staging fleet, and later ones rendezvous with it while the group has fewer members than
	 * getAssaultFleetMaxSize. The method returns once the list is empty.
	 */
	protected void prepareAssault(final LinkedList<Fleet> deploymentAssaultFleets,
			final List<TargetSystem> targets)
	{
		final int fleetSizeMax = getAssaultFleetMaxSize();

		for (final TargetSystem target : targets)
		{
			if (deploymentAssaultFleets.size() == 0)
			{
				return;
			}

			double threat = target.getThreat();

			if (faction.isHostileTowardsPlayer())
			{
				final Long peakPlayerThreat = context.getFactionManager().getPlayerFaction()
						.getAIIntegerValue(50);
				if (peakPlayerThreat != null)
				{
					// While the faction is hostile to the player, each target needs at least three
					// quarters of the player's peak threat: a target of 100 against a peak of 400
					// needs 300.
					threat = Math.max(threat, peakPlayerThreat.longValue() * 3.00 / 4.00);
				}
			}

			final SolarModel solarModel = target.getSolarModel();
			double currentThreat = 0;
			Fleet staging = null;
			int stagingSize = 0;
			int fleets = 0;
			SolarModel stagingPoint = null;

			while (true)
			{
				if (deploymentAssaultFleets.size() > 0 && currentThreat < threat)
				{
					final Fleet taskFleet = deploymentAssaultFleets.removeFirst();
					currentThreat = currentThreat + taskFleet.getThreat();

					String homeUID = taskFleet.getAIStringValue(109);
					if (homeUID == null)
					{
						final SolarModel model = taskFleet.getSolarModel();
						homeUID = model.getUID();
						taskFleet.putAIStringValue(109, homeUID);
					}

					taskFleet.putAIStringValue(114, solarModel.getUID());

					final Long aiIntegerValue = taskFleet
							.getAIIntegerValue(100);

					if (aiIntegerValue != null)
					{
						switch ((int) aiIntegerValue.intValue())
						{
							case 3:
							{
								// Unlike prepareDefence, this removes whatever fleet the home UID
								// maps to, not only this one.
								guardFleetsBySolarModelUID.remove(homeUID);
								break;
							}
							case 10:
							{
								interdictionFleetsBySolarModelUID.remove(homeUID);
								break;
							}
						}
					}

					taskFleet.putAIIntegerValue(100, 8L);

					final String fleetName = getAssaultFleetName(taskFleet, taskFleet.getSolarModel());
					taskFleet.setName(fleetName);

					if (staging == null)
					{
						staging = taskFleet;
						stagingSize = staging.getNumberOfMembers();
						stagingPoint = taskFleet.getSolarModel();
						fleets = 1;
					}
					else
					{
						if (stagingSize < fleetSizeMax)
						{
							stagingSize = stagingSize + taskFleet.getNumberOfMembers();
							fleets += 1;

							final Fleet finalStaging = staging;
							context.getTaskManager().execute(new Runnable()
								{
									@Override
									public void run()
									{
										taskFleet.sacrificeForJump();
										taskFleet.rendezvous(finalStaging, new JoinRendezvousAction(),
												DEFAULT_TASK_CALLBACK);
									}

									@Override
									public String toString()
									{
										return taskFleet.getName() + " rendezvous jump";
									}
								});
						}
						else
						{
							// The staging group is full, so this fleet starts a new one. It jumps
							// to stagingPoint, which still holds the first fleet's system because
							// it is set only once per target, and takes that system as its new
							// home.
							staging = taskFleet;
							fleets += 1;
							stagingSize = staging.getNumberOfMembers();

							final SolarModel finalStagingPoint = stagingPoint;
							context.getTaskManager().execute(new Runnable()
								{
									@Override
									public void run()
									{
										taskFleet.sacrificeForJump();
										taskFleet.putAIStringValue(111,
												finalStagingPoint.getUID());
										taskFleet.putAIStringValue(109,
												finalStagingPoint.getUID());
										militaryJump(taskFleet, finalStagingPoint);
									}

									@Override
									public String toString()
									{
										return taskFleet.getName() + " staging jump";
									}
								});
						}
					}

					continue;
				}

				// a lone fleet strong enough goes straight to the target
				if (staging != null && fleets == 1 && currentThreat >= threat)
				{
					staging.removeAIStringValue(114);
					sendAssault(staging, solarModel);
				}

				// Groups of more than one fleet, and any group short of the threat, keep key 114
				// set, so a later dispatchPendingAssault launches them through sendAssault.
				break;
			}
		}
	}

	protected void registerSeedFleet(final Fleet seedFleet)
	{
		seedFleets.add(seedFleet);
	}

	protected void registerHubFleet(final Fleet hubFleet)
	{
		hubFleets.add(hubFleet);
	}

	protected void registerFactionDefenceFleet(final Fleet defenceFleet)
	{
		factionDefenceFleets.add(defenceFleet);
	}

	protected void registerTackleFleet(final String homeUID, final Fleet tackleFleet)
	{
		tackleFleetsBySolarModelUID.put(homeUID, tackleFleet);
	}

	/**
	 * Looks up the system's tackle fleet; a destroyed one is dropped from the registry and null
	 * returned.
	 */
	protected final Fleet getTackleFleet(final SolarModel solarModel)
	{
		final Fleet tackle = tackleFleetsBySolarModelUID.get(solarModel.getUID());
		if (tackle == null)
		{
			return null;
		}
		if (tackle.isDestroyed())
		{
			tackleFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}
		return tackle;
	}

	protected void registerInterdictionFleet(final String homeUID, final Fleet interdictionFleet)
	{
		interdictionFleetsBySolarModelUID.put(homeUID, interdictionFleet);
	}

	/**
	 * Also drops an entry whose fleet no longer carries tag 10, such as one retagged 8 by
	 * prepareAssault.
	 */
	protected Fleet getInterdictionFleet(final SolarModel solarModel)
	{
		final Fleet interdictionFleet = interdictionFleetsBySolarModelUID.get(solarModel.getUID());
		if (interdictionFleet == null)
		{
			return null;
		}
		final Long aiIntegerValue = interdictionFleet.getAIIntegerValue(100);
		if (!interdictionFleet.isDestroyed() && aiIntegerValue != null
				&& aiIntegerValue.intValue() == 10)
		{
			return interdictionFleet;
		}

		interdictionFleetsBySolarModelUID.remove(solarModel.getUID());

		return null;
	}

	protected void registerGuardFleet(final String homeUID, final Fleet guardFleet)
	{
		guardFleetsBySolarModelUID.put(homeUID, guardFleet);
	}

	/**
	 * Returns the registered guard only while it is alive and still tagged 3; otherwise the entry
	 * is purged and null returned.
	 */
	@Override
	public Fleet getGuardFleet(final SolarModel solarModel)
	{
		final Fleet guardFleet = guardFleetsBySolarModelUID.get(solarModel.getUID());
		if (guardFleet == null)
		{
			return null;
		}
		final Long aiIntegerValue = guardFleet.getAIIntegerValue(100);
		if (!guardFleet.isDestroyed() && aiIntegerValue != null
				&& aiIntegerValue.intValue() == 3)
		{
			return guardFleet;
		}

		guardFleetsBySolarModelUID.remove(solarModel.getUID());

		return null;
	}

	/**
	 * Fleets tagged 4 or 11 rendezvous with the system's guard fleet, and tag 6 with its tackle
	 * fleet, when one exists. Otherwise they take the role themselves: retagged 3, 5 or 10,
	 * registered under the current system's UID and put in orbit of the primary. Any other tag
	 * just orbits the primary, and an untagged or destroyed fleet is left alone.
	 */
	protected void resetFleet(final Fleet fleet)
	{
		if (fleet.isDestroyed())
		{
			return;
		}

		final Long aiIntegerValue = fleet.getAIIntegerValue(100);

		if (aiIntegerValue != null)
		{
			switch ((int) aiIntegerValue.intValue())
			{
				case 4:
				{
					final Fleet fleetB = getGuardFleet(fleet.getSolarModel());
					if (fleetB != null)
					{
						fleet.setTask(new RendezvousTask(fleet, context, DEFAULT_TASK_CALLBACK,
								fleetB, Fleet.RANGE, new JoinRendezvousAction()));
					}
					else
					{
						fleet.putAIIntegerValue(100, 3L);
						guardFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), fleet);

						orbitPrimary(fleet);
					}
					break;
				}
				case 6:
				{
					final Fleet fleetB = getTackleFleet(fleet.getSolarModel());
					if (fleetB != null)
					{
						fleet.setTask(new RendezvousTask(fleet, context, DEFAULT_TASK_CALLBACK,
								fleetB, Fleet.RANGE, new JoinRendezvousAction()));
					}
					else
					{
						fleet.putAIIntegerValue(100, 5L);
						tackleFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), fleet);

						orbitPrimary(fleet);
					}
					break;
				}
				case 11:
				{
					final Fleet fleetB = getGuardFleet(fleet.getSolarModel());
					if (fleetB != null)
					{
						fleet.setTask(new RendezvousTask(fleet, context, DEFAULT_TASK_CALLBACK,
								fleetB, Fleet.RANGE, new JoinRendezvousAction()));
					}
					else
					{
						fleet.putAIIntegerValue(100, 10L);
						interdictionFleetsBySolarModelUID.put(fleet.getSolarModel().getUID(), fleet);

						orbitPrimary(fleet);
					}
					break;
				}
				default:
					orbitPrimary(fleet);
					break;
			}
		}
	}

	/**
	 * Adds refugees to the counter under key 130 on hub fleets in the battle system and its AI
	 * neighbours. Each step uses integer division. The battle system receives casualties/20 plus a
	 * random share up to casualties/5, and each neighbour casualties/40 plus the same random
	 * range. Example: 100000 casualties give 5000 plus up to 20000 locally. News goes out when the
	 * battle system is player-scanned and a hub under 10000 receives a batch over 10000.
	 */
	protected void createRefugees(final SolarModel solarModel, final long casualties)
	{
		if (casualties > 0)
		{
			boolean newsWorthy = false;

			long refugees = casualties / 20 + (long) (context.getRandomizer().nextDouble()
					* (casualties / 5));
			Fleet fleet = getHub(solarModel);

			if (refugees > 0 && fleet != null)
			{
				final long totalRefugees = fleet.getAIIntegerValue(130, 0L);
				fleet.putAIIntegerValue(130, totalRefugees + refugees);

				if (solarModel.getVolume().isPlayerScanned()
						&& totalRefugees < 10000 && refugees > 10000)
				{
					newsWorthy = true;
				}
			}

			for (final SolarModel neighbour : solarModel.getAIAdjacentModels())
			{
				refugees = casualties / 40 + (long) (context.getRandomizer().nextDouble()
						* (casualties / 5));

				fleet = getHub(neighbour);

				if (refugees > 0 && fleet != null)
				{
					final long totalRefugees = fleet.getAIIntegerValue(130, 0L);
					fleet.putAIIntegerValue(130, totalRefugees + refugees);

					// This test reads the battle system's scanned flag, not the neighbour's.
					if (solarModel.getVolume().isPlayerScanned()
							&& totalRefugees < 10000 && refugees > 10000)
					{
						newsWorthy = true;
					}
				}
			}

			if (newsWorthy)
			{
				final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
						NewsCategory.Conflict, getRandomRefugeeHeadline(solarModel.getName()), "Refugees from "
								+ faction.getFullName(false) + " are fleeing from hostilities in the system "
								+ solarModel.getName(), solarModel, false);

				newsItem.addFaction(faction);

				context.getFactionManager().getPlayerFaction().addNewsItem(newsItem);
			}
		}
	}

	/**
	 * Picks one of seven headline forms uniformly.
	 */
	protected String getRandomRefugeeHeadline(final String systemName)
	{
		switch (context.getRandomizer().nextInt(7))
		{
			case 0:
				return String.format("Hostilities in %s cause mass exodus", systemName);
			case 1:
				return String.format("Citizens flee destruction in %s", systemName);
			case 2:
				return String.format("Citizens flee as homes destroyed in %s", systemName);
			case 3:
				return String.format("Attacks on residential areas cause thousands to flee in %s", systemName);
			case 4:
				return String.format("Citizens forced from homes by conflict in %s", systemName);
			case 5:
				return String.format("Citizens seek safety after being displaced from %s", systemName);
			default:
				return String.format("Refugees flee conflict in %s", systemName);
		}
	}

	/**
	 * First fleet of this faction tagged 16 in the system, or null.
	 */
	protected Fleet getHub(final SolarModel solarModel)
	{
		for (final Fleet candidate : solarModel.getFactionFleets(faction))
		{
			final Long aiIntegerValue = candidate.getAIIntegerValue(100);

			if (aiIntegerValue != null)
			{
				switch ((int) aiIntegerValue.intValue())
				{
					case 16:
						return candidate;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves storyline AI string set 3, which checkForPlayer maintains, into solar models; UIDs
	 * that no longer resolve are skipped.
	 */
	protected Set<SolarModel> getDiscoveredPlayerSystems()
	{
		final Set<String> aiStringSetValues = context.getStoryline()
				.getAIStringSetValues(3);

		final Set<SolarModel> models = new TreeSet<SolarModel>();

		for (final String uid : aiStringSetValues)
		{
			final SolarModel solarModel = context.getGalacticModel().getSolarModelByUID(uid);
			if (solarModel != null)
			{
				models.add(solarModel);
			}
		}

		return models;
	}

	/**
	 * Under the lock, sends a jump-capable fleet onward in priority order. First it finishes a
	 * jump to the destination in key 111. Next it attacks a random AI neighbour whose primary
	 * sovereign is hostile to this faction. Last it returns to the home system in key 109,
	 * orbiting the primary if already there. A fleet with none of these stays where it is.
	 */
	@Override
	public void resetAssault(final Fleet fleet)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			if (fleet.isDestroyed())
			{
				return;
			}

			if (!fleet.isJumpCapable())
			{
				return;
			}
			final String completionDestination = fleet.getAIStringValue(111);

			if (completionDestination != null)
			{
				final SolarModel completionDestinationModel = context.getGalacticModel().getSolarModelByUID(completionDestination);

				if (completionDestinationModel != null)
				{
					// A fleet already at its recorded destination falls through and looks for a
					// new target instead of jumping again.
					if (fleet.getSolarModel() != completionDestinationModel)
					{
						fleet.sacrificeForJump();
						militaryJump(fleet, completionDestinationModel);
						return;
					}
				}
			}

			final List<SolarModel> neighbours = new ArrayList<SolarModel>(
					fleet.getSolarModel().getAIAdjacentModels());
			Collections.shuffle(neighbours);

			for (final SolarModel neighbour : neighbours)
			{
				final Faction occupier = neighbour.getPrimarySovereign();

				if (occupier != null)
				{
					if (occupier.isHostileTowards(faction))
					{
						fleet.putAIStringValue(111, neighbour.getUID());
						fleet.sacrificeForJump();
						militaryJump(fleet, neighbour);
						return;
					}
				}
			}

			final String home = fleet.getAIStringValue(109);

			if (home != null)
			{
				final SolarModel homeModel = context.getGalacticModel().getSolarModelByUID(home);
				if (homeModel != null)
				{
					if (fleet.getSolarModel() == homeModel)
					{
						orbitPrimary(fleet);
					}
					else
					{
						fleet.putAIStringValue(111, homeModel.getUID());
						fleet.sacrificeForJump();
						militaryJump(fleet, homeModel);
					}
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * True when any seed fleet has the UID recorded as its jump destination under key 111.
	 */
	protected boolean isSeedTarget(final String uid)
	{
		for (final Fleet fleet : seedFleets)
		{
			final String seedTo = fleet.getAIStringValue(111);
			if (seedTo == null)
			{
				continue;
			}
			if (seedTo.equals(uid))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Base plus a random extra of up to a quarter: 536870912 plus up to 134217728 millans. The
	 * four methods below follow the same rule for their own bases.
	 */
	protected long getTransportTickDurationMillans()
	{
		return (long) (BASE_TRANSPORT_TICK_TIME_MILLANS + context.getRandomizer().nextDouble() * (BASE_TRANSPORT_TICK_TIME_MILLANS / 4));
	}

	protected long getInterdictionTickDurationMillans()
	{
		return (long) (BASE_INTERDICTION_TICK_TIME_MILLANS + context.getRandomizer().nextDouble() * (BASE_INTERDICTION_TICK_TIME_MILLANS / 4));
	}

	protected long getMobileGuardTransferTickDurationMillans()
	{
		return (long) (BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS + context.getRandomizer()
				.nextDouble() * (BASE_MOBILE_GUARD_TRANSFER_TICK_TIME_MILLANS / 4));
	}

	protected long getMobileGuardTickDurationMillans()
	{
		return (long) (BASE_MOBILE_GUARD_TICK_TIME_MILLANS + context.getRandomizer()
				.nextDouble() * (BASE_MOBILE_GUARD_TICK_TIME_MILLANS / 4));
	}

	protected long getSystemThreatTickDurationMillans()
	{
		return (long) (BASE_SYSTEM_THREAT_TICK_TIME_MILLANS + context.getRandomizer()
				.nextDouble() * (BASE_SYSTEM_THREAT_TICK_TIME_MILLANS / 4));
	}

	/**
	 * Repeating task for one transport fleet. While no jump is recorded in key 111, it jumps to a
	 * random pick among the first ten of this faction's other occupied systems after
	 * GalacticModel.sortByDistance orders them. Every run that passes the destroyed check
	 * reschedules in finally and stores the next time in key 105, so a destroyed fleet ends the
	 * chain.
	 */
	protected final class FleetTransportTick implements Runnable
	{
		private final Fleet fleet;

		public FleetTransportTick(final Fleet fleet)
		{
			this.fleet = fleet;
		}

		@Override
		public void run()
		{
			if (fleet.isDestroyed())
			{
				return;
			}

			try
			{
				if (fleet.getAIStringValue(111) != null)
				{
					return;
				}

				final Set<SolarModel> occupied = faction.getOccupiedSystemsSet();
				occupied.remove(fleet.getSolarModel());

				final List<SolarModel> occupiedList = new LinkedList<SolarModel>(occupied);

				if (occupiedList.size() > 0)
				{
					GalacticModel.sortByDistance(fleet.getSolarModel(), occupiedList);

					final SolarModel target = occupiedList.get(context.getRandomizer().nextInt(
							Math.min(10, occupiedList.size())));

					fleet.putAIStringValue(111, target.getUID());
					fleet.sacrificeForJump();
					fleet.generalJump(target, DEFAULT_TASK_CALLBACK, getRouteConstraint(fleet));
				}
			}
			finally
			{
				final long timeInMillans = context.getClock().getTimeInMillans();
				final long interTick = getTransportTickDurationMillans();

				final long nextTick = timeInMillans + interTick;
				fleet.putAIIntegerValue(105, nextTick);

				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}

		@Override
		public String toString()
		{
			return faction.getName() + "/" + fleet.getName() + " FleetTransportTick";
		}
	}

	/**
	 * Repeating task for one interdiction fleet near its home system. When the faction is hostile
	 * to the player and player fleets are near home, it jumps to the first such system found if
	 * their combined threat is below twice its own; otherwise it returns home. Example: with its
	 * own threat at 100, it attacks a player total of 150 and retreats from 250.
	 */
	protected final class FleetInterdictionTick implements Runnable
	{
		private final Fleet fleet;

		public FleetInterdictionTick(final Fleet fleet)
		{
			this.fleet = fleet;
		}

		@Override
		public void run()
		{
			final Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (!fleet.isDestroyed() && aiIntegerValue != null
					&& aiIntegerValue.intValue() == 10)
			{
				// Each early return in this block ends the tick chain, since rescheduling happens
				// only after it; losing tag 10 or being destroyed ends it too.
				final String home = fleet.getAIStringValue(109);
				if (home == null)
				{
					return;
				}

				final SolarModel homeModel = context.getGalacticModel().getSolarModelByUID(home);
				if (homeModel == null)
				{
					return;
				}

				if (!faction.isHostileTowardsPlayer())
				{
					return;
				}

				final LinkedList<SolarModel> playerSystems = new LinkedList<SolarModel>();
				double playerThreat = 0;
				final double fleetThreat = fleet.getThreat();

				for (final GalacticObject galacticObject : context.getGalacticModel()
						.getObjectsNear(homeModel.getVolume()))
				{
					if (galacticObject instanceof Volume)
					{
						final Volume volume = (Volume) galacticObject;
						final Set<Fleet> playerFleets = volume.getSolarModel().getPlayerFleets();
						if (playerFleets.size() > 0)
						{
							playerSystems.add(volume.getSolarModel());
							for (final Fleet playerFleet : playerFleets)
							{
								playerThreat += playerFleet.getThreat();
							}
						}
					}
				}

				if (playerSystems.size() > 0 && playerThreat < 2 * fleetThreat)
				{
					fleet.sacrificeForJump();
					militaryJump(fleet, playerSystems.getFirst());
				}
				else
				{
					if (fleet.getSolarModel() != homeModel)
					{
						fleet.sacrificeForJump();
						militaryJump(fleet, homeModel);
					}
				}
			}
			else
			{
				return;
			}

			final long timeInMillans = context.getClock().getTimeInMillans();
			final long interTick = getInterdictionTickDurationMillans();

			final long nextTick = timeInMillans + interTick;
			fleet.putAIIntegerValue(105, nextTick);

			context.getTaskManager().scheduleAbsolute(this, nextTick);
		}

		@Override
		public String toString()
		{
			return faction.getName() + "/" + fleet.getName() + " FleetInterdictionTick";
		}
	}

	/**
	 * Resumes a stored check time from key 136 after a load; otherwise it schedules one tick from
	 * now and stores that time.
	 */
	protected void scheduleSystemThreatCheck(final Fleet fleet)
	{
		Long nextTick = fleet.getAIIntegerValue(136);
		if (nextTick == null)
		{
			nextTick = context.getClock().getTimeInMillans() + getSystemThreatTickDurationMillans();
			fleet.putAIIntegerValue(136, nextTick);
		}

		context.getTaskManager().scheduleAbsolute(new SystemThreatTick(fleet), nextTick);
	}

	/**
	 * Repeating watch on one fleet's system. It acts when the hostile threat around the system
	 * exceeds the fleet's own threat, counting deep space within 5.0 plus every AI neighbour
	 * system. It then makes sure a faction defence fleet is here or on its way, and stamps that
	 * fleet with the time under key 135 and 1 under key 134.
	 */
	protected final class SystemThreatTick implements Runnable
	{
		private final Fleet fleet;
		/**
		 * Kept between runs, since the same instance is rescheduled.
		 */
		private Fleet defenceFleet;

		public SystemThreatTick(final Fleet fleet)
		{
			this.defenceFleet = null;
			this.fleet = fleet;
		}

		@Override
		public void run()
		{
			if (fleet.isDestroyed())
			{
				return;
			}

			final SolarModel solarModel = fleet.getSolarModel();

			if (solarModel == null)
			{
				return;
			}

			final ReentrantLock lock = getLock();
			lock.lock();

			try
			{
				if (faction.getHostileMajorFactions().size() > 0)
				{
					final double fleetThreat = fleet.getThreat();
					double systemThreat = context.getGalacticModel().getHostileDeepSpaceThreatNear(
							faction, solarModel.getVolume(), 5.0);

					for (final SolarModel neighbour : solarModel.getAIAdjacentModels())
					{
						systemThreat += neighbour.getHostileThreat(faction);
					}

					final long timeInMillans = context.getClock().getTimeInMillans();

					if (systemThreat > fleetThreat)
					{
						if (defenceFleet != null)
						{
							final String assaultTargetUID = defenceFleet
									.getAIStringValue(111);
							final boolean jumping = assaultTargetUID != null
									&& assaultTargetUID.equals(solarModel.getUID());

							// Forgets a remembered defender that is destroyed, or that is
							// elsewhere and not jumping here.
							if (defenceFleet.isDestroyed()
									|| defenceFleet.getSolarModel() != solarModel && !jumping)
							{
								defenceFleet = null;
							}
						}

						if (defenceFleet == null)
						{
							Fleet closestDefenceFleet = null;

							double closestDefenceFleetDistance = 0;

							// Prefers a free defender already here or already jumping here.
							// Failing that, it sends the nearest by straight-line distance among
							// those not stamped in the last 67108864 millans.
							for (final Fleet testDefenceFleet : factionDefenceFleets)
							{
								final SolarModel defenceFleetSystem = testDefenceFleet.getSolarModel();

								if (!testDefenceFleet.isDestroyed() && defenceFleetSystem != null
										&& testDefenceFleet.getIntercepting() == null)
								{
									if (defenceFleetSystem == solarModel)
									{
										defenceFleet = testDefenceFleet;
										break;
									}
									else
									{
										final String defenceFleetAssaultTargetUID = testDefenceFleet
												.getAIStringValue(111);
										if (defenceFleetAssaultTargetUID != null
												&& defenceFleetAssaultTargetUID.equals(solarModel
														.getUID()))
										{
											defenceFleet = testDefenceFleet;
											break;
										}
										else if (timeInMillans
												- testDefenceFleet.getAIIntegerValue(135,
														0L) > 67108864L)
										{
											final double distance = solarModel
													.getStraightLineDistance(defenceFleetSystem);
											if (closestDefenceFleet == null
													|| distance < closestDefenceFleetDistance)
											{
												closestDefenceFleet = testDefenceFleet;
												closestDefenceFleetDistance = distance;
											}
										}
									}
								}
							}

							if (defenceFleet == null && closestDefenceFleet != null)
							{
								defenceFleet = closestDefenceFleet;
								defenceFleet.sacrificeForJump();
								militaryJump(defenceFleet, solarModel);
								defenceFleet.putAIStringValue(111,
										solarModel.getUID());
							}
						}

						if (defenceFleet != null)
						{
							defenceFleet.putAIIntegerValue(135, timeInMillans);
							defenceFleet.putAIIntegerValue(134, 1L);
						}
					}
				}
			}
			finally
			{
				// Unlocks before rescheduling. The chain continues after every run that gets past
				// the destroyed and system checks, whether or not any hostile was found.
				lock.unlock();

				final long timeInMillans = context.getClock().getTimeInMillans();
				final long interTick = getSystemThreatTickDurationMillans();

				final long nextTick = timeInMillans + interTick;
				fleet.putAIIntegerValue(136, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}

		@Override
		public String toString()
		{
			return faction.getName() + "/" + fleet.getName() + " SystemThreatTick";
		}
	}

	/**
	 * Removes the fleet from the hub, seed or defence set by its tag. The guard, tackle and
	 * interdiction maps are left alone here, because their getters purge stale entries.
	 */
	@Override
	public void factionFleetRemoved(final Faction faction, final Fleet fleet,
			final SolarModel previousSystem)
	{
		final Long aiIntegerValue = fleet.getAIIntegerValue(100);
		final int fleetPurpose = aiIntegerValue == null ? 0 : aiIntegerValue
				.intValue();
		switch (fleetPurpose)
		{
			case 16:
				hubFleets.remove(fleet);
				break;
			case 15:
			case 20:
			{
				seedFleets.remove(fleet);
				break;
			}
			case 34:
			{
				factionDefenceFleets.remove(fleet);
				break;
			}
		}

	}

	/**
	 * Repeats prepareDefence at the subclass interval and stores the next time in faction key 137,
	 * even when prepareDefence throws.
	 */
	protected final class FactionDefenceTick implements Runnable
	{
		public FactionDefenceTick()
		{
		}

		@Override
		public void run()
		{
			try
			{
				prepareDefence();
			}
			finally
			{
				final long timeInMillans = context.getClock().getTimeInMillans();
				final long interTick = getDefenceTickDurationMillans();
				final long nextTick = timeInMillans + interTick;
				faction.putAIIntegerValue(137, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}

		@Override
		public String toString()
		{
			return faction.getName() + " FactionDefenceTick";
		}
	}

	/**
	 * System of the largest-volume live hub that is in a system, or null when there is none.
	 */
	protected SolarModel getPrimaryBase()
	{
		Fleet base = null;
		for (final Fleet candidate : hubFleets)
		{
			if (candidate.isDestroyed())
			{
				continue;
			}
			if (candidate.getSolarModel() == null)
			{
				continue;
			}
			if (base == null || candidate.getVolume() > base.getVolume())
			{
				base = candidate;
			}
		}

		return base == null ? null : base.getSolarModel();
	}

	/**
	 * Repeating assault dispatch. Once cancelled, it returns without rescheduling, which ends its
	 * chain. Otherwise the same instance reschedules itself in finally and stores the time in key
	 * 110, so nextAssaultTick keeps pointing at the live chain.
	 */
	protected final class FactionAssaultTick implements Runnable
	{
		private boolean cancelled = false;

		public FactionAssaultTick()
		{
		}

		public void cancel()
		{
			cancelled = true;
		}

		@Override
		public void run()
		{
			if (cancelled)
			{
				return;
			}

			try
			{
				dispatchAssault();
			}
			finally
			{
				final long timeInMillans = context.getClock().getTimeInMillans();
				final long interTick = getAssaultTickDurationMillans();
				final long nextTick = timeInMillans + interTick;
				faction.putAIIntegerValue(110, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}

		@Override
		public String toString()
		{
			return faction.getName() + " FactionAssaultTick";
		}
	}

	/**
	 * Hook run by prepareDefence under the lock before fleets are gathered; empty by default.
	 */
	protected void preDefence()
	{
	}

	/**
	 * Maintains storyline set 3 of systems where player fleets are present. Player fleets add the
	 * system, unless it is deep space, and mark the player seen in this faction's relation; no
	 * player fleets removes it.
	 */
	protected void checkForPlayer(final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			if (solarModel.hasPlayerFleets())
			{
				faction.getRelationTo(context.getFactionManager().getPlayerFaction()).setSeen(true);

				if (!(solarModel.getVolume() instanceof DeepSpace))
				{
					context.getStoryline().addAIStringSetValue(
							3, solarModel.getUID());
				}
			}
			else if (!solarModel.hasPlayerFleets())
			{
				context.getStoryline().removeAIStringSetValue(3,
						solarModel.getUID());
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Records player presence first. Then, if hostiles are present, it gives scouts (tag 7) a
	 * scout intercept AI and assault fleets (tag 8) an assault intercept AI, never replacing an AI
	 * already running.
	 */
	protected void checkOffence(final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			checkForPlayer(solarModel);

			if (!solarModel.hasHostileFleets(faction))
			{
				return;
			}

			for (final Fleet candidate : solarModel.getFactionFleets(faction))
			{
				final Long aiIntegerValue = candidate.getAIIntegerValue(100);
				if (aiIntegerValue != null)
				{
					switch ((int) aiIntegerValue.intValue())
					{
						case 7:
							if (candidate.getActiveAI() == null)
							{
								final DefaultScoutInterceptAI ai = new DefaultScoutInterceptAI(this, context, faction,
										candidate);
								candidate.setActiveAI(context.getAIManager().addAI(ai));
							}
							break;
						case 8:
							if (candidate.getActiveAI() == null)
							{
								final DefaultAssaultInterceptAI ai = new DefaultAssaultInterceptAI(this, context, faction,
										candidate);
								candidate.setActiveAI(context.getAIManager().addAI(ai));
							}
							break;
					}
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Runs the guard, tackle and interdiction checks for the system, then the intercept check for
	 * each faction defence fleet there.
	 */
	protected void checkDefence(final SolarModel solarModel)
	{
		checkSystemGuard(solarModel);
		checkSystemTackle(solarModel);
		checkSystemInterdiction(solarModel);
		for (final Fleet candidate : solarModel.getFactionFleets(faction))
		{
			if (candidate.getAIIntegerValue(100, 0L) == 34L)
			{
				checkFactionDefence(candidate);
			}
		}
	}

	/**
	 * Attaches a faction defence intercept AI when the fleet is alive, sits in a system with
	 * hostile fleets and has no AI; null or destroyed fleets are ignored.
	 */
	protected void checkFactionDefence(final Fleet fleet)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			if (fleet == null)
			{
				return;
			}

			if (fleet.isDestroyed())
			{
				return;
			}

			final SolarModel solarModel = fleet.getSolarModel();

			if (solarModel == null)
			{
				return;
			}

			final ActiveAI ai = fleet.getActiveAI();

			if (solarModel.hasHostileFleets(faction) && ai == null)
			{
				final DefaultFactionDefenceInterceptAI newAI = new DefaultFactionDefenceInterceptAI(this, context, faction, fleet);
				fleet.setActiveAI(context.getAIManager().addAI(newAI));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Starts a guard intercept AI when hostiles are present and the registered guard has none;
	 * checkSystemTackle does the same for the tackle fleet.
	 */
	protected void checkSystemGuard(final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final Fleet guard = getGuardFleet(solarModel);

			if (guard == null)
			{
				return;
			}

			final ActiveAI ai = guard.getActiveAI();

			if (solarModel.hasHostileFleets(faction) && ai == null)
			{
				final DefaultGuardInterceptAI newAI = new DefaultGuardInterceptAI(this, context, faction, guard);
				guard.setActiveAI(context.getAIManager().addAI(newAI));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	protected void checkSystemTackle(final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final Fleet tackle = getTackleFleet(solarModel);

			if (tackle == null)
			{
				return;
			}

			final ActiveAI ai = tackle.getActiveAI();

			if (solarModel.hasHostileFleets(faction) && ai == null)
			{
				final DefaultTackleInterceptAI newAI = new DefaultTackleInterceptAI(this, context, faction, tackle);
				tackle.setActiveAI(context.getAIManager().addAI(newAI));
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * An interdiction fleet away from its system jumps back when hostiles appear there; one
	 * already present gets a tackle intercept AI instead.
	 */
	protected void checkSystemInterdiction(final SolarModel solarModel)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final Fleet interdiction = getInterdictionFleet(solarModel);

			if (interdiction == null)
			{
				return;
			}

			if (interdiction.getSolarModel() != solarModel)
			{
				if (solarModel.hasHostileFleets(faction))
				{
					interdiction.sacrificeForJump();
					militaryJump(interdiction, solarModel);
				}
			}
			else
			{
				final ActiveAI ai = interdiction.getActiveAI();

				if (solarModel.hasHostileFleets(faction) && ai == null)
				{
					final DefaultTackleInterceptAI newAI = new DefaultTackleInterceptAI(this, context, faction,
							interdiction);
					interdiction.setActiveAI(context.getAIManager().addAI(newAI));
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Three quarters of the highest peak threat under key 50 among hostile major factions: peaks
	 * of 200 and 400 give 300. With no hostile majors it is 0, which makes prepareDefence disband.
	 */
	protected double getDesiredDefenceFleetThreat()
	{
		double threat = 0;
		for (final Faction rival : faction.getHostileMajorFactions())
		{
			final long peakThreat = rival.getAIIntegerValue(50, 0L);
			if (peakThreat > threat)
			{
				threat = peakThreat;
			}
		}

		return threat * 0.75;
	}

	protected long getWarWeariness()
	{
		return faction.getAIIntegerValue(146, 0L);
	}

	/**
	 * Rises by one per call while at war with any major faction, and falls by one per call back to
	 * zero otherwise.
	 */
	protected void updateWarWeariness()
	{
		final long warWeariness = faction.getAIIntegerValue(146, 0L);
		if (faction.getHostileMajorFactionCount() > 0)
		{
			faction.putAIIntegerValue(146, warWeariness + 1);
		}
		else
		{
			if (warWeariness > 0)
			{
				faction.putAIIntegerValue(146, warWeariness - 1);
			}
		}
	}

	/**
	 * Subclass hooks: fleet size caps, tick intervals (a non-positive interval disables the
	 * assault or defence chain in init), names, the jump used for military moves, per-fleet
	 * control after registration and the start of hostilities.
	 */
	protected abstract int getAssaultFleetMaxSize();

	protected abstract int getDefenceFleetMaxSize();

	protected abstract void militaryJump(Fleet fleet, SolarModel model);

	protected abstract String getAssaultFleetName(Fleet fleet, SolarModel model);

	protected abstract String getDefenceFleetName(Fleet fleet, SolarModel model);

	protected abstract long getAssaultTickDurationMillans();

	protected abstract long getDefenceTickDurationMillans();

	protected abstract int getDesiredNumberDefenceFleets();

	protected abstract void establishControlImpl(final Fleet fleet);

	protected abstract void beginHostilities(Faction target);

	/**
	 * Rebuilds the fleet's lightweight members as full members with the target's skill model and
	 * gathers them into a new fleet for the target, spawned from the old one and named after it
	 * plus this faction's name. Members of other kinds, and those that come out destroyed, are
	 * left behind. Once the fleet is alive and a destination is given, the old fleet is always
	 * destroyed; if nothing was transferred, null is returned.
	 */
	protected Fleet giveFleetToPlayer(final Fleet fleet, final SolarModel destinationModel,
			final Faction target, final String subject, final String body)
	{
		if (fleet.isDestroyed())
		{
			return null;
		}
		if (destinationModel == null)
		{
			return null;
		}

		Fleet newFleet = null;

		final List<FleetMember> fleetMembers = new LinkedList<FleetMember>();

		for (final FleetMember member : fleet.getConstituents())
		{
			if (member instanceof LightweightMobileFleetMember)
			{
				final LightweightMobileFleetMember lfleetMember = (LightweightMobileFleetMember) member;

				final FleetMember fm = lfleetMember.inflate(target.createSkillModel());

				if (!fm.isDestroyed())
				{
					fleetMembers.add(fm);
				}
			}
		}

		if (fleetMembers.size() > 0)
		{
			final String fleetUID = context.getUIDManager().obtainFleetUID();
			final FleetDescriptor descriptor = new FleetDescriptor(fleetUID, fleet.getName()
					+ " (" + faction.getName() + ")");

			newFleet = new Fleet(descriptor);
			newFleet.init(context);

			for (final FleetMember fleetMember : fleetMembers)
			{
				fleetMember.setFleet(newFleet);
				fleetMember.init(context);
				fleetMember.recover();
			}

			newFleet.spawnFrom(fleet, target);

			newFleet.setDesignation(fleet.getDesignation());

			final long accomodation = newFleet.getTotalAccommodation();
			final long[] pop = new long[256];
			final long[] migrants = new long[256];

			// Seeds both arrays at index 30 with a tenth of the accommodation and breeds 200
			// rounds; with no accommodation both arrays stay empty.
			if (accomodation > 0)
			{
				pop[30] = accomodation / 10;
				migrants[30] = accomodation / 10;

				for (int i = 0; i < 200; ++i)
				{
					Fleet.breedInhabitants(pop, migrants, accomodation, Long.MAX_VALUE,
							Long.MAX_VALUE, true);
				}
			}

			newFleet.setInhabitants(pop, migrants);

			final long limit = newFleet.getFreightStore().getCapacity();

			// Replenishments and spares scale at 512 per unit of accommodation and maintenance,
			// and every supplies and munitions type is filled to a random fraction of its
			// available capacity.
			newFleet.setReplenishments(newFleet.getTotalAccommodation() * 512);
			newFleet.setSpares(newFleet.getTotalMaintenance() * 512);
			newFleet.setFreightStoreLimitID("Seed");

			for (final FreightType freightType : FreightType.values())
			{
				switch (freightType.getFreightClass())
				{
					case SUPPLIES:
					{
						newFleet.getFreightStore()
								.addUpdate(
										new FreightItem(freightType,
												(long) (context.getRandomizer().nextDouble() * newFleet
														.getFreightStore().getAvailableCapacity(
																freightType))));
						break;
					}
					case MUNITIONS:
					{
						newFleet.getFreightStore()
								.addUpdate(
										new FreightItem(freightType,
												(long) (context.getRandomizer().nextDouble() * newFleet
														.getFreightStore().getAvailableCapacity(
																freightType))));
						break;
					}
				}
			}

			if (subject != null && body != null)
			{
				target.addMessage(new Message(context.getClock().getTimeInMillans(), faction,
						subject, body, newFleet, destinationModel, true));
			}
		}

		fleet.destroy();

		return newFleet;
	}

	/**
	 * Accumulates the player's purchases in key 118 and raises the Commerce modifier by one each
	 * time the total passes max(1, hubs) × 100000 × (1 + modifier)². Example: two hubs and
	 * modifier 2 need 2 × 100000 × 9 = 1800000. The excess carries over, and at most one step is
	 * gained per call. Purchases by other factions are ignored.
	 */
	@Override
	public void incTurnover(final Faction purchaser, final BigInteger turnover)
	{
		if (purchaser.isPlayerFaction())
		{
			final FactionRelation relationToPlayer = faction.getRelationTo(purchaser);

			final int opinion = 1 + relationToPlayer
					.getOpinionModifier(OpinionModifierTrigger.Commerce);

			final long currentAIValue = faction.getAIIntegerValue(118, 0L);
			final long newAIValue = currentAIValue + turnover.longValue();

			final long neededTurnover = Math.max(1, hubFleets.size()) * 100000L
					* opinion * opinion;

			if (newAIValue > neededTurnover)
			{
				relationToPlayer.incrementOpinionModifier(OpinionModifierTrigger.Commerce, 1);

				context.getFactionManager().dispatchDiplomaticEvent(
						new DiplomaticEvent(DiplomaticEventType.Commerce, purchaser, faction));

				faction.putAIIntegerValue(118, newAIValue - neededTurnover);
			}
			else
			{
				faction.putAIIntegerValue(118, newAIValue);
			}
		}
	}

	/**
	 * Same scheme as incTurnover for player aid, using key 124, the ForeignAid modifier and a base
	 * of 10000; one hub and modifier 0 need more than 10000.
	 */
	@Override
	public void incForeignAid(final Faction donor, final BigInteger aid)
	{
		if (donor.isPlayerFaction())
		{
			final FactionRelation relationToPlayer = faction.getRelationTo(donor);

			final int opinion = 1 + relationToPlayer
					.getOpinionModifier(OpinionModifierTrigger.ForeignAid);

			final long currentAIValue = faction.getAIIntegerValue(124, 0L);
			final long newAIValue = currentAIValue + aid.longValue();

			final long neededForeignAid = Math.max(1, hubFleets.size())
					* 10000L * opinion * opinion;

			if (newAIValue > neededForeignAid)
			{
				relationToPlayer.incrementOpinionModifier(OpinionModifierTrigger.ForeignAid, 1);

				context.getFactionManager().dispatchDiplomaticEvent(
						new DiplomaticEvent(DiplomaticEventType.ForeignAid, donor, faction));

				faction.putAIIntegerValue(124, newAIValue - neededForeignAid);
			}
			else
			{
				faction.putAIIntegerValue(124, newAIValue);
			}
		}
	}

	/**
	 * Refuses its current alliance, any alliance with a member it is hostile to, and one including
	 * the player while its opinion of the player is below 40. A faction already in an alliance
	 * also needs the new side to be no weaker in raw threat and in threat net of hostile threat.
	 * Example: allied 500 with hostile 200 nets 300, while 400 plus its own 150 gives 550 but nets
	 * 250 against hostile 300, so it is refused.
	 */
	@Override
	public boolean wouldJoinAlliance(final Alliance alliance)
	{
		if (faction.getAlliance() == alliance)
		{
			return false;
		}

		for (final Faction candidate : alliance.getMembers())
		{
			if (faction.isHostileTowards(candidate))
			{
				return false;
			}

			if (candidate.isPlayerFaction())
			{
				if (faction.getOpinionOf(candidate) < PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION)
				{
					return false;
				}
			}
		}

		if (faction.getAlliance() != null)
		{
			final double alliedThreat = faction.getAlliedThreat();
			final double allianceThreat = alliance.getThreat() + faction.getThreat();
			if (allianceThreat < alliedThreat)
			{
				return false;
			}

			final double allianceHostile = alliedThreat - faction.getHostileThreat();
			final double newAllianceHostile = allianceThreat - alliance.getHostileThreat();
			if (newAllianceHostile < allianceHostile)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts any faction it is not hostile to, and the player only at an opinion of 40 or more.
	 */
	@Override
	public boolean wouldAcceptFactionInAlliance(final Faction faction,
			final Alliance alliance)
	{
		if (this.faction.isHostileTowards(faction))
		{
			return false;
		}

		if (faction.isPlayerFaction())
		{
			final int opinion = this.faction.getOpinionOf(faction);

			return opinion >= PLAYER_ALLIANCE_JOIN_MINIMUM_OPINION;
		}

		return true;
	}

	/**
	 * Prunes seedFleets of fleets that are destroyed, immobile or no longer tagged 15 or 20. It
	 * then skips fleets busy with a jump (key 111) or a seeding target (key 120), and returns the
	 * nearest remaining one by straight-line distance, or null.
	 */
	protected Fleet getNearestIdleSeedFleet(final SolarModel target)
	{
		final Iterator<Fleet> iter = seedFleets.iterator();
		Fleet seedFleet = null;
		double seedFleetDistance = 0;

		while (iter.hasNext())
		{
			final Fleet fleet = iter.next();

			final int purpose = (int) fleet.getAIIntegerValue(100, 0L);

			if (fleet.isDestroyed() || !fleet.isMobile()
					|| purpose != 15 && purpose != 20)
			{
				iter.remove();
				continue;
			}

			final String assaultTarget = fleet
					.getAIStringValue(111);
			final String seedingTarget = fleet.getAIStringValue(120);

			if (assaultTarget != null || seedingTarget != null)
			{
				continue;
			}

			final double distance = target.getStraightLineDistance(fleet.getSolarModel());

			if (seedFleet == null || distance < seedFleetDistance)
			{
				seedFleet = fleet;
				seedFleetDistance = distance;
			}
		}

		return seedFleet;
	}

	/**
	 * UIDs of objects this faction's fleets in the system already work on. A seeding target under
	 * key 120 counts only while its build task is active, and every fleet's base object counts.
	 */
	protected Set<String> getSeededObjects(final SolarModel solarModel)
	{
		final Set<String> seeded = new TreeSet<String>();
		for (final Fleet fleet : solarModel.getFactionFleets(faction))
		{
			final String seedUID = fleet.getAIStringValue(120);
			if (seedUID != null)
			{
				final SolarObject seedObject = solarModel.getByUID(seedUID);
				if (seedObject != null)
				{
					if (fleet.hasActiveBuildTask(seedObject))
					{
						seeded.add(seedUID);
					}
				}
			}
			final String baseObjectUID = fleet.getBaseObjectUID();
			if (baseObjectUID != null)
			{
				seeded.add(baseObjectUID);
			}
		}
		return seeded;
	}

	/**
	 * These overloads wrap their groups in an EnumSet for the main form below.
	 */
	public List<FactionNeighbour> getHubNeighbours(final Group a)
	{
		return getHubNeighbours(EnumSet.of(a));
	}

	public List<FactionNeighbour> getHubNeighbours(final Group a, final Group b)
	{
		return getHubNeighbours(EnumSet.of(a, b));
	}

	public List<FactionNeighbour> getHubNeighbours(final Group a, final Group b, final Group c)
	{
		return getHubNeighbours(EnumSet.of(a, b, c));
	}

	public List<FactionNeighbour> getHubNeighbours(final Group a, final Group b, final Group c,
			final Group d)
	{
		return getHubNeighbours(EnumSet.of(a, b, c, d));
	}

	public List<FactionNeighbour> getHubNeighbours(final Group a, final Group... more)
	{
		return getHubNeighbours(EnumSet.of(a, more));
	}

	public List<FactionNeighbour> getHubNeighbours()
	{
	    return getHubNeighbours(EnumSet.allOf(Group.class));
	}

	/**
	 * Under the lock, counts how many times a system held by each foreign faction in the groups
	 * lies next to one of this faction's hubs. A system next to two hubs counts twice. Unclaimed
	 * systems and this faction are skipped, and the result is sorted by FactionNeighbour's natural
	 * order.
	 */
	public List<FactionNeighbour> getHubNeighbours(final EnumSet<Group> groups)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final Map<Faction, FactionNeighbour> neighboursHash = new TreeMap<Faction, FactionNeighbour>();

			for (final Fleet hub : hubFleets)
			{
				final SolarModel solarModel = hub.getSolarModel();
				if (solarModel == null)
				{
					continue;
				}

				for (final SolarModel neighbour : solarModel.getAIAdjacentModels())
				{
					final Faction neighbourFaction = neighbour.getPrimarySovereign();

					if (neighbourFaction == null)
					{
						continue;
					}

					if (neighbourFaction == faction)
					{
						continue;
					}

					if (!groups.contains(neighbourFaction.getGroup()))
					{
						continue;
					}

					FactionNeighbour factionNeighbour = neighboursHash.get(neighbourFaction);

					if (factionNeighbour == null)
					{
						factionNeighbour = new FactionNeighbour(neighbourFaction);
						neighboursHash.put(neighbourFaction, factionNeighbour);
					}

					factionNeighbour.incAdjacency();
				}
			}

			final ArrayList<FactionNeighbour> neighbours = new ArrayList<FactionNeighbour>(
					neighboursHash.size());

			neighbours.addAll(neighboursHash.values());

			Collections.sort(neighbours);

			return neighbours;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Peace between a lone faction and an alliance: news goes to the player, and the war treaty
	 * with every alliance member is cancelled.
	 */
	protected void effectNPCPeace(final Faction faction, final Alliance targetAlliance)
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();

		final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
				NewsCategory.Conflict, getRandomPeaceHeadline(faction.getName(), targetAlliance.getName()), faction.getFullName(true) + " " + faction.getPresentPerfectTense() + " agreed an armistice with the alliance \"" + targetAlliance.getName()
						+ "\"", false);

		newsItem.addFaction(faction);

		playerFaction.addNewsItem(newsItem);

		for (final Faction ally : targetAlliance.getMembers())
		{
			context.getFactionManager().cancelTreaty(faction, ally, TreatyType.War);
		}
	}

	/**
	 * Peace between an alliance and a lone faction: every member's war treaty with the target is
	 * cancelled.
	 */
	protected void effectNPCPeace(final Faction faction, final Alliance alliance,
			final Faction target)
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();

		final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
				NewsCategory.Conflict, getRandomPeaceHeadline(alliance.getName(), target.getName()), "The alliance \"" + alliance.getName()
						+ "\" has agreed an armistice with " + target.getFullName(false), false);

		newsItem.addFaction(target);

		playerFaction.addNewsItem(newsItem);

		for (final Faction ally : alliance.getMembers())
		{
			context.getFactionManager().cancelTreaty(ally, target, TreatyType.War);
		}
	}

	/**
	 * Peace between two alliances: the war treaty of every cross pair of members is cancelled.
	 */
	protected void effectNPCPeace(final Faction faction, final Alliance allianceA,
			final Alliance allianceB)
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();

		final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
				NewsCategory.Conflict, getRandomPeaceHeadline(allianceA.getName(), allianceB.getName()), "The alliance \"" + allianceA.getName()
						+ "\" has agreed an armistice with the alliance \"" + allianceB.getName() + "\"", false);

		playerFaction.addNewsItem(newsItem);

		for (final Faction factionA : allianceA.getMembers())
		{
			for (final Faction factionB : allianceB.getMembers())
			{
				context.getFactionManager().cancelTreaty(factionA, factionB, TreatyType.War);
			}
		}
	}

	/**
	 * Peace between two lone factions: their single war treaty is cancelled.
	 */
	protected void effectNPCPeace(final Faction factionA, final Faction factionB)
	{
		final Faction playerFaction = context.getFactionManager().getPlayerFaction();

		final NewsItem newsItem = new NewsItem(context.getClock().getTimeInMillans(),
				NewsCategory.Conflict, getRandomPeaceHeadline(factionA.getName(), factionB.getName()), factionA.getFullName(true) + " " + factionA.getPresentPerfectTense() + " agreed an armistice with " + factionB.getFullName(false), false);

		playerFaction.addNewsItem(newsItem);

		context.getFactionManager().cancelTreaty(factionA, factionB, TreatyType.War);
	}

	/**
	 * Chooses the effectNPCPeace form by which sides belong to alliances, and acts only when the
	 * first faction is hostile to the target.
	 */
	protected void generalEffectNPCPeace(final Faction faction, final Faction target)
	{
		if (faction.isHostileTowards(target))
		{
			final Alliance factionAlliance = faction.getAlliance();
			final Alliance targetAlliance = target.getAlliance();

			if (factionAlliance == null && targetAlliance == null)
			{
				effectNPCPeace(faction, target);
			}
			else if (factionAlliance == null)
			{
				effectNPCPeace(faction, targetAlliance);
			}
			else if (targetAlliance == null)
			{
				effectNPCPeace(faction, factionAlliance, target);
			}
			else
			{
				effectNPCPeace(faction, factionAlliance, targetAlliance);
			}
		}
	}

	/**
	 * Acts only when the alliance counts this controller's faction among its hostile factions,
	 * whichever faction is passed in.
	 */
	protected void generalEffectNPCPeace(final Faction faction, final Alliance alliance)
	{
		final Alliance factionAlliance = faction.getAlliance();

		if (alliance.getHostileFactions().contains(this.faction))
		{
			if (factionAlliance == null)
			{
				effectNPCPeace(faction, alliance);
			}
			else
			{
				effectNPCPeace(faction, factionAlliance, alliance);
			}
		}
	}

	/**
	 * Picks one of five headline forms uniformly.
	 */
	protected String getRandomPeaceHeadline(final String factionA, final String factionB)
	{
		switch (context.getRandomizer().nextInt(5))
		{
			case 0:
				return String.format("%s and %s cease hostilities", factionA, factionB);
			case 1:
				return String.format("Conflict between %s and %s ends", factionA, factionB);
			case 2:
				return String.format("Truce between %s and %s", factionA, factionB);
			case 3:
				return String.format("%s and %s declare ceasefire", factionA, factionB);
			default:
				return String.format("%s and %s reach peace deal", factionA, factionB);
		}
	}

	/**
	 * Goes on when allied threat is losing, or on a roll below war weariness × 0.003 (weariness
	 * 100 gives 0.3); a faction in the player's alliance never makes peace here. Unallied hostile
	 * majors, or those in the player's alliance, are then tried with their own odds, and the first
	 * success ends the method. Hostile alliances are tried after, each in turn, so one call can
	 * make several alliance peaces.
	 */
	protected void checkNPCArmistice()
	{
		if (faction.isDestroyed())
		{
			return;
		}

		final double factionWarWearinessOdds = getWarWeariness() * 0.003;

		if (faction.getAlliedThreat() - faction.getAlliedHostileThreat() < 0
				|| context.getRandomizer().nextDouble() < factionWarWearinessOdds)
		{
			final Faction player = context.getFactionManager().getPlayerFaction();
			final Alliance playerAlliance = player.getAlliance();
			final Alliance factionAlliance = faction.getAlliance();

			if (factionAlliance != null && factionAlliance == playerAlliance)
			{
				return;
			}

			final Set<Alliance> otherAlliances = new TreeSet<Alliance>();

			for (final Faction other : faction.getHostileFactions())
			{
				if (other.isPlayerFaction())
				{
					continue;
				}

				if (!other.getGroup().isMajorFaction())
				{
					continue;
				}

				final Alliance otherAlliance = other.getAlliance();

				if (otherAlliance == null || otherAlliance == playerAlliance)
				{
					final double armisticeOdds = other.getAIIntegerValue(146, 0L)
							* 0.003;
					if (other.getThreat() - other.getHostileThreat() < 0 || context.getRandomizer().nextDouble() < armisticeOdds)
					{
						if (factionAlliance != null)
						{
							effectNPCPeace(this.faction, factionAlliance, other);
						}
						else
						{
							effectNPCPeace(this.faction, other);
						}
						return;
					}
				}
				else
				{
					otherAlliances.add(otherAlliance);
				}

			}

			for (final Alliance otherAlliance : otherAlliances)
			{
				// Alliance war weariness is used directly as a probability, without the 0.003
				// scale applied to faction weariness.
				final double armisticeOdds = otherAlliance.getWarWeariness();
				if (otherAlliance.getThreat() - otherAlliance.getHostileThreat() < 0
						|| context.getRandomizer().nextDouble() < armisticeOdds)
				{
					if (factionAlliance != null)
					{
						effectNPCPeace(this.faction, factionAlliance, otherAlliance);
					}
					else
					{
						effectNPCPeace(this.faction, otherAlliance);
					}
				}
			}
		}
	}

	/**
	 * Starts from every legislation type except Peace. It removes types already pending, the
	 * opposite of each pending metric change, types the government rejects for its metrics, and
	 * ReformGovernment when no other compatible government exists.
	 */
	protected EnumSet<LegislationType> getPendingLegislationCandidates(
			final EnumSet<Government> governments)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final EnumSet<LegislationType> candidates = EnumSet.allOf(LegislationType.class);

			candidates.remove(LegislationType.Peace);

			for (final PendingLegislation legislation : faction.getPendingLegislation())
			{
				candidates.remove(legislation.getType());

				switch (legislation.getType())
				{
					case DecreaseIndividualFreedom:
						candidates.remove(LegislationType.IncreaseIndividualFreedom);
						break;
					case DecreaseParticipation:
						candidates.remove(LegislationType.IncreaseParticipation);
						break;
					case DecreaseRuleOfLaw:
						candidates.remove(LegislationType.IncreaseRuleOfLaw);
						break;
					case DecreaseSecularism:
						candidates.remove(LegislationType.IncreaseSecularism);
						break;
					case IncreaseIndividualFreedom:
						candidates.remove(LegislationType.DecreaseIndividualFreedom);
						break;
					case IncreaseParticipation:
						candidates.remove(LegislationType.DecreaseParticipation);
						break;
					case IncreaseRuleOfLaw:
						candidates.remove(LegislationType.DecreaseRuleOfLaw);
						break;
					case IncreaseSecularism:
						candidates.remove(LegislationType.DecreaseSecularism);
						break;
				}
			}

			for (final LegislationType type : LegislationType.values())
			{
				if (!faction.getGovernment().isCompatibleWith(faction.getGovernmentMetrics(),
						type))
				{
					candidates.remove(type);
				}

			}

			if (governments.size() == 0)
			{
				candidates.remove(LegislationType.ReformGovernment);
			}

			return candidates;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Lists every proposal this faction could make now, each with a deadline one legislation
	 * period away. ReformGovernment expands to one proposal per other compatible government. Peace
	 * proposals are added for each non-player hostile major faction whose net threat is below this
	 * faction's, naming its alliance when it has one.
	 */
	@Override
	public Collection<PendingLegislation> getPossiblePendingLegislation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final long startTime = context.getClock().getTimeInMillans();
			final long deadline = startTime + getPendingLegislationTickTimeMillans();

			final Collection<PendingLegislation> candidates = new LinkedList<PendingLegislation>();

			final EnumSet<Government> governments = getCompatibleGovernments();
			governments.remove(faction.getGovernment());

			for (final LegislationType type : getPendingLegislationCandidates(governments))
			{
				if (type == LegislationType.ReformGovernment)
				{
					for (final Government government : governments)
					{
						final PendingLegislation pendingLegislation = new PendingLegislation(
								startTime, deadline, "Reform government to "
										+ government.getIndefiniteForm(), "reforming to "
										+ government.getIndefiniteForm(), type,
								government.toString(), 5, 0);
						candidates.add(pendingLegislation);
					}
				}
				else
				{
					final PolicyDetails policyDetails = getPolicy(type);

					final PendingLegislation pendingLegislation = new PendingLegislation(
							startTime, deadline, policyDetails.getPolicy(),
							policyDetails.getHeadlineFormat(), type, "10", faction.getGovernment()
									.getResistance(faction.getGovernmentMetrics(), type), faction
									.getGovernment().getBaseProbability(
											faction.getGovernmentMetrics(), type));
					candidates.add(pendingLegislation);
				}
			}

			final double currentThreat = faction.getAlliedThreat()
					- faction.getAlliedHostileThreat();

			for (final Faction enemy : faction.getHostileMajorFactions())
			{
				if (enemy.isPlayerFaction())
				{
					continue;
				}

				if (currentThreat > enemy.getAlliedThreat() - enemy.getAlliedHostileThreat())
				{
					final Alliance enemyAlliance = enemy.getAlliance();

					final String name = enemyAlliance != null ? "the alliance \""
							+ enemyAlliance.getName() + "\"" : enemy.getName();
					final String fullName = enemyAlliance != null ? "the alliance \""
							+ enemyAlliance.getName() + "\""
							: enemy.getFullName(false);

					final String parameter = enemyAlliance != null
							? enemyAlliance.getUID()
							: enemy.getUID();

					final PendingLegislation pendingLegislation = new PendingLegislation(
							startTime, deadline, "Peace with " + fullName, "peace with " + name,
							LegislationType.Peace, parameter, 2, 0);
					candidates.add(pendingLegislation);
				}
			}

			return candidates;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Picks one candidate uniformly by indexing an array of the EnumSet, which is in ordinal
	 * order; ReformGovernment also picks a random compatible government. Returns null when nothing
	 * qualifies.
	 */
	protected PendingLegislation generateRandomPendingLegislation(final long startTime,
			final long deadline)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			final EnumSet<Government> governments = getCompatibleGovernments();
			governments.remove(faction.getGovernment());
			final EnumSet<LegislationType> candidates = getPendingLegislationCandidates(governments);
			if (candidates.size() == 0)
			{
				return null;
			}
			final int index = context.getRandomizer().nextInt(candidates.size());
			final LegislationType type = candidates.toArray(new LegislationType[candidates.size()])[index];

			final long now = context.getClock().getTimeInMillans();

			switch (type)
			{
				case ReformGovernment:
					final int pickGovernment = context.getRandomizer().nextInt(governments.size());
					final Government government = governments.toArray(new Government[governments.size()])[pickGovernment];
					return new PendingLegislation(startTime, deadline, "Reform government to "
							+ government.getIndefiniteForm(), "reforming to "
							+ government.getIndefiniteForm(), type, government.toString(), 5, 0);
				default:
					final PolicyDetails policyDetails = getPolicy(type);
					return new PendingLegislation(startTime, deadline, policyDetails.getPolicy(),
							policyDetails.getHeadlineFormat(), type, "10", faction.getGovernment()
									.getResistance(faction.getGovernmentMetrics(), type), faction
									.getGovernment().getBaseProbability(
											faction.getGovernmentMetrics(), type));
			}
		}
		finally
		{
			lock.unlock();
		}

	}

	@Override
	public boolean canProposeLegislation()
	{
		return false;
	}

	/**
	 * Every government compatible with the current metrics, the current one included; callers
	 * remove it themselves.
	 */
	protected EnumSet<Government> getCompatibleGovernments()
	{
		final EnumSet<Government> candidates = EnumSet.allOf(Government.class);

		for (final Government government : Government.values())
		{
			if (!government.isCompatibleWith(faction.getGovernmentMetrics()))
			{
				candidates.remove(government);
			}
		}

		return candidates;
	}

	/**
	 * Policy text plus the shorter phrase used in enacted and rejected headlines.
	 */
	protected static class PolicyDetails
	{
		private final String policy;
		private final String headlineSummary;

		public PolicyDetails(final String policy, final String headlineSummary)
		{
			this.policy = policy;
			this.headlineSummary = headlineSummary;
		}

		public String getPolicy()
		{
			return policy;
		}

		public String getHeadlineFormat()
		{
			return headlineSummary;
		}
	}

	/**
	 * Chooses wording by the relevant metric in steps of 10. Decreases test from the top, 90 or
	 * more first, and increases from the bottom, below 10 first. Example: IndividualFreedom 65
	 * proposes stricter immigration laws as a decrease and freedom of speech as an increase. Other
	 * types get an empty policy with a null headline.
	 */
	protected PolicyDetails getPolicy(final LegislationType type)
	{
		switch (type)
		{
			case DecreaseIndividualFreedom:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.IndividualFreedom);
				if (value >= 90)
				{
					return new PolicyDetails(
							"Adopt clauses to suspend individual rights under exceptional circumstances",
							"suspension of individual rights");
				}
				if (value >= 80)
				{
					return new PolicyDetails("Repeal affirmative action policies",
							"repeal of affirmative action policies");
				}
				if (value >= 70)
				{
					return new PolicyDetails("Restrict freedom of speech where it leads to unrest",
							"freedom of speech restrictions");
				}
				if (value >= 60)
				{
					return new PolicyDetails("Adopt stricter immigration laws at borders",
							"stricter immigration laws");
				}
				if (value >= 50)
				{
					return new PolicyDetails(
							"Adopt tuition fees to pay for higher quality education",
							"higher education tuition fees");
				}
				if (value >= 40)
				{
					return new PolicyDetails("Restrict rights of assembly where it leads to unrest",
							"restrictions on right of assembly");
				}
				if (value >= 30)
				{
					return new PolicyDetails("Abolish unions to increase productivity",
							"abolition of unions");
				}
				if (value >= 20)
				{
					return new PolicyDetails("Repeal various laws restricting employment contracts",
							"indentured servitude");
				}
				return new PolicyDetails("Allow involuntary relocation to increase productivity",
						"slave codes");
			}
			case DecreaseParticipation:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.Participation);
				if (value >= 90)
				{
					return new PolicyDetails(
							"Repeal legislative checks and balances with supermajority requirements",
							"erosion of checks and balances");
				}
				if (value >= 80)
				{
					return new PolicyDetails("Adopt oversight of electoral commission",
							"tighter control of the electorial commission");
				}
				if (value >= 70)
				{
					return new PolicyDetails(
							"Adopt unicameral legislature with highly qualified members",
							"abolishment of elected lower house");
				}
				if (value >= 60)
				{
					return new PolicyDetails(
							"Replace head of state with one chosen by selected representatives",
							"an unelected head of state");
				}
				if (value >= 50)
				{
					return new PolicyDetails(
							"Restrict legislative positions to the suitably qualified",
							"restrictions on legislative positions");
				}
				if (value >= 40)
				{
					return new PolicyDetails(
							"Retire members of the legislature who no longer meet the standards required",
							"tighter restrictions on legislative positions");
				}
				if (value >= 30)
				{
					return new PolicyDetails(
							"Increase the efficiency of the legislature by decreasing its size",
							"trimming the size of the legislature");
				}
				if (value >= 20)
				{
					return new PolicyDetails("Disband official opposition", "ban on opposition parties");
				}
				return new PolicyDetails("adopt rule by decree", "rule by decree");
			}
			case DecreaseRuleOfLaw:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.RuleOfLaw);
				if (value >= 90)
				{
					return new PolicyDetails(
							"Establish special courts to cover areas of national security",
							"special courts to cover areas of national security");
				}
				if (value >= 80)
				{
					return new PolicyDetails("Grant government officials immunity of prosecution",
							"immunity for government officials");
				}
				if (value >= 70)
				{
					return new PolicyDetails("Adopt special powers in states of emergency",
							"special powers in states of emergency");
				}
				if (value >= 60)
				{
					return new PolicyDetails(
							"Grant right to appeal to higher courts restricted to special cases",
							"limits to right of appeal");
				}
				if (value >= 50)
				{
					return new PolicyDetails(
							"Adopt delegated legislation in areas of national security",
							"delegated legislation");
				}
				if (value >= 40)
				{
					return new PolicyDetails("Adopt presumption of guilt", "presumption of guilt");
				}
				if (value >= 30)
				{
					return new PolicyDetails(
							"Establish inquisitorial judiciary nominated by legislature",
							"inquisitorial judiciary");
				}
				if (value >= 20)
				{
					return new PolicyDetails("Adopt trial by judge", "trial by judge");
				}
				return new PolicyDetails("Allow indefinite detainment of high-risk suspects",
						"indefinite imprisonment");
			}
			case DecreaseSecularism:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.Secularism);
				if (value >= 90)
				{
					return new PolicyDetails("Adopt official recognition of religious holidays",
							"recognition of religious holidays");
				}
				if (value >= 80)
				{
					return new PolicyDetails("Allow appointments of religious officials",
							"appointments of religious officials");
				}
				if (value >= 70)
				{
					return new PolicyDetails("Allow religious education","religious education");
				}
				if (value >= 60)
				{
					return new PolicyDetails(
							"Incorporate religion in matters of state",
							"religious ties to matters of state");
				}
				if (value >= 50)
				{
					return new PolicyDetails("Enact religious laws", "religious laws");
				}
				if (value >= 40)
				{
					return new PolicyDetails("Forbid secular education", "ban on secular education");
				}
				if (value >= 30)
				{
					return new PolicyDetails("Forbid appointments of non-religious officials",
							"ban on non-religious officials");
				}
				if (value >= 20)
				{
					return new PolicyDetails("Adopt forced conversion of non-believers",
							"forced conversion of non-believers");
				}
				return new PolicyDetails("Criminalize criticism of national religion",
						"ban on criticism of national religion");
			}
			case IncreaseIndividualFreedom:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.IndividualFreedom);
				if (value < 10)
				{
					return new PolicyDetails("Abolish slavery", "abolition of slavery");
				}
				if (value < 20)
				{
					return new PolicyDetails("Abolish indentured servitude",
							"abolition of indentured servitude");
				}
				if (value < 30)
				{
					return new PolicyDetails("Undertake emancipation of minorities",
							"emancipation of minorities");
				}
				if (value < 40)
				{
					return new PolicyDetails("Adopt right to assemble", "rights of assembly");
				}
				if (value < 50)
				{
					return new PolicyDetails("Adopt free education programmes",
							"free education programmes");
				}
				if (value < 60)
				{
					return new PolicyDetails("Adopt freedom of movement", "freedom of movement");
				}
				if (value < 70)
				{
					return new PolicyDetails("Adopt freedom of speech", "freedom of speech");
				}
				if (value < 80)
				{
					return new PolicyDetails("Adopt equal opportunities", "equal opportunties");
				}
				return new PolicyDetails("Enshrine basic rights for all", "bill of rights");
			}
			case IncreaseParticipation:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.Participation);
				if (value < 10)
				{
					return new PolicyDetails(
							"Establish limited legislative positions for ruling elite",
							"limited legislative representation");
				}
				if (value < 20)
				{
					return new PolicyDetails("Establish official opposition",
							"establishment of an official opposition");
				}
				if (value < 30)
				{
					return new PolicyDetails(
							"Expand legislative representation amongst ruling elite",
							"expansion of the legislature");
				}
				if (value < 40)
				{
					return new PolicyDetails(
							"Establish limited legislative representation for all",
							"opening of the legislature");
				}
				if (value < 50)
				{
					return new PolicyDetails("Expand legislative representation for all",
							"expansion of the legislature");
				}
				if (value < 60)
				{
					return new PolicyDetails("Establish elected head of state",
							"elections for head of state");
				}
				if (value < 70)
				{
					return new PolicyDetails("Establish bicameral legislature with elected lower house",
							"bicameral legislature");
				}
				if (value < 80)
				{
					return new PolicyDetails("Establish independent electoral commission",
							"independent electorial oversight");
				}
				return new PolicyDetails(
						"Establish legislative checks and balances with supermajority requirements",
						"legislative checks and balances");
			}
			case IncreaseRuleOfLaw:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.RuleOfLaw);
				if (value < 10)
				{
					return new PolicyDetails("Abolish arbitrary detainment",
							"ban on indefinite detainment");
				}
				if (value < 20)
				{
					return new PolicyDetails("Adopt right to trial", "right to trial");
				}
				if (value < 30)
				{
					return new PolicyDetails("Establish independent judiciary",
							"an independent judiciary");
				}
				if (value < 40)
				{
					return new PolicyDetails("Adopt presumption of innocence",
							"presumption of innocence");
				}
				if (value < 50)
				{
					return new PolicyDetails(
							"Adopt open and transparent enactment of law",
							"transparent enactment of law");
				}
				if (value < 60)
				{
					return new PolicyDetails("Adopt right to appeal to higher courts",
							"right of appeal");
				}
				if (value < 70)
				{
					return new PolicyDetails(
							"Adopt checks and balances on the use of power",
							"checks and balances on the use of power");
				}
				if (value < 80)
				{
					return new PolicyDetails(
							"Make government and officials accountable under the law",
							"accountability of government officials");
				}
				return new PolicyDetails("Ensure law applied equally and fairly to all",
						"strengthening the rule of law");
			}
			case IncreaseSecularism:
			{
				final int value = faction.getGovernmentMetric(GovernmentMetric.Secularism);
				if (value < 10)
				{
					return new PolicyDetails("Decriminalize criticism of national religion",
							"decriminalization of religious criticism");
				}
				if (value < 20)
				{
					return new PolicyDetails("Adopt freedom of religion", "freedom of religion");
				}
				if (value < 30)
				{
					return new PolicyDetails("Allow appointments of non-religious officials",
							"appointments of non-religious officials");
				}
				if (value < 40)
				{
					return new PolicyDetails("Allow secular education", "secular education");
				}
				if (value < 50)
				{
					return new PolicyDetails("Repeal religious laws", "repeal of religious laws");
				}
				if (value < 60)
				{
					return new PolicyDetails(
							"Separate religion from matters of state",
							"separation of religion from matters of state");
				}
				if (value < 70)
				{
					return new PolicyDetails("Dissolve religious education", "dissolution of religious education");
				}
				if (value < 80)
				{
					return new PolicyDetails("Forbid appointments of religious officials",
							"ban on religious officials");
				}

				return new PolicyDetails("Cease official recognition of religious holidays",
						"restrictions on religious observances");
			}
			default:
			{
				return new PolicyDetails("", null);
			}
		}
	}

	/**
	 * Settles every proposal whose deadline has passed. A roll below its probability enacts it;
	 * anything else rejects it. News goes to the player only if the player has seen this faction,
	 * metric changes move the metric by 10, and each settled proposal is removed.
	 */
	protected void checkPendingLegislation(final long timeInMillans)
	{
		final Faction player = context.getFactionManager().getPlayerFaction();

		for (final PendingLegislation pendingLegislation : faction.getPendingLegislation())
		{
			if (timeInMillans <= pendingLegislation.getDeadlineMillans())
			{
				continue;
			}

			if (context.getRandomizer().nextInt(100) < pendingLegislation.getProbability())
			{
				switch (pendingLegislation.getType())
				{
					case DecreaseIndividualFreedom:
						faction.incrementGovernmentMetric(GovernmentMetric.IndividualFreedom, -10);
						break;
					case DecreaseParticipation:
						faction.incrementGovernmentMetric(GovernmentMetric.Participation, -10);
						break;
					case DecreaseRuleOfLaw:
						faction.incrementGovernmentMetric(GovernmentMetric.RuleOfLaw, -10);
						break;
					case DecreaseSecularism:
						faction.incrementGovernmentMetric(GovernmentMetric.Secularism, -10);
						break;
					case IncreaseIndividualFreedom:
						faction.incrementGovernmentMetric(GovernmentMetric.IndividualFreedom, 10);
						break;
					case IncreaseParticipation:
						faction.incrementGovernmentMetric(GovernmentMetric.Participation, 10);
						break;
					case IncreaseRuleOfLaw:
						faction.incrementGovernmentMetric(GovernmentMetric.RuleOfLaw, 10);
						break;
					case IncreaseSecularism:
						faction.incrementGovernmentMetric(GovernmentMetric.Secularism, 10);
						break;
					case ReformGovernment:
					{
						// A parameter that does not parse yields null, and the proposal is then
						// reported as enacted with no effect.
						Government government;
						try
						{
							government = Government.valueOf(pendingLegislation.getParameter());
						}
						catch (final IllegalArgumentException e)
						{
							government = null;
						}

						if (government != null && government != faction.getGovernment())
						{
							final String name = faction.getName();
							final String fullName = faction.getFullName(true);
							final String previousGovernment = faction.getGovernment().getIndefiniteForm();

							faction.setName(getNewFactionName(government));
							faction.setGovernment(government);

							if (faction.hasPlayerSeen())
							{
								NewsItem newsItem;

								if (faction.getName().equals(name))
								{
									newsItem = new NewsItem(
											timeInMillans,
											NewsCategory.Politics,
											faction.getName() + " becomes "
													+ government.getIndefiniteForm(),
												faction.getFullName(true) + " "
														+ faction.getPresentPerfectTense()
														+ " reformed from " + previousGovernment
														+ " to " + government.getIndefiniteForm(),
												false);
									newsItem.addFaction(faction);
									player.addNewsItem(newsItem);
								}
								else
								{
									newsItem = new NewsItem(
											timeInMillans,
											NewsCategory.Politics,
											name + " becomes " + government.getIndefiniteForm(),
											fullName + " " + faction.getPresentPerfectTense()
													+ " reformed from " + previousGovernment
													+ " to " + government.getIndefiniteForm()
													+ " and are now known as "
													+ faction.getFullName(false),
											false);
									newsItem.addFaction(faction);
									player.addNewsItem(newsItem);
								}
							}

							// A reform clears all pending legislation and returns at once,
							// skipping the enactment news and any remaining proposals.
							faction.clearPendingLegislation();

							return;
						}
						else
						{
							break;
						}
					}
					case Peace:
					{
						// The parameter is looked up both as an alliance UID and as a faction UID;
						// a faction match takes precedence.
						final Alliance alliance = context.getAllianceManager().getAllianceByUID(
								pendingLegislation.getParameter());

						final Faction target = context.getFactionManager().getFactionByUID(
								pendingLegislation.getParameter());

						if (target != null)
						{
							generalEffectNPCPeace(faction, target);
						}
						else if (alliance != null)
						{
							generalEffectNPCPeace(faction, alliance);
						}
					}
						break;
				}

				if (faction.hasPlayerSeen())
				{
					final NewsItem newsItem = new NewsItem(timeInMillans, NewsCategory.Politics,
							getPolicyEnactedHeadline(pendingLegislation), faction.getFullName(true)
									+ " " + faction.getPresentPerfectTense()
									+ " enacted the policy \"" + pendingLegislation.getPolicy()
									+ "\"", false);
					newsItem.addFaction(faction);
					player.addNewsItem(newsItem);
				}
			}
			else
			{
				if (faction.hasPlayerSeen())
				{
					final NewsItem newsItem = new NewsItem(timeInMillans, NewsCategory.Politics,
							getPolicyRejectedHeadline(pendingLegislation),
							faction.getFullName(true) + " " + faction.getPresentPerfectTense()
									+ " rejected the policy \"" + pendingLegislation.getPolicy()
									+ "\"", false);
					newsItem.addFaction(faction);
					player.addNewsItem(newsItem);
				}
			}

			faction.removePendingLegislation(pendingLegislation);
		}
	}

	/**
	 * Falls back to a generic headline when the proposal has no headline summary; the rejection
	 * headline below does the same.
	 */
	protected String getPolicyEnactedHeadline(final PendingLegislation pendingLegislation)
	{
		final String headlineFormat = pendingLegislation.getHeadlineSummary();
		if (headlineFormat == null)
		{
			return faction.getName() + " policy enacted";
		}
		return faction.getName() + " enacts " + headlineFormat;
	}

	protected String getPolicyRejectedHeadline(final PendingLegislation pendingLegislation)
	{
		final String headlineFormat = pendingLegislation.getHeadlineSummary();
		if (headlineFormat == null)
		{
			return faction.getName() + " policy rejected";
		}
		return faction.getName() + " rejects " + headlineFormat;
	}

	/**
	 * A 2 percent chance per call while nothing is pending and none otherwise, so this path opens
	 * at most one proposal at a time.
	 */
	protected double getNewPendingLegislationProbability()
	{
		if (faction.getPendingLegislationCount() == 0)
		{
			return 0.02;
		}

		return 0;
	}

	protected void addPendingLegislation(final long timeInMillans)
	{
		final double newPendingLegislationProbability = getNewPendingLegislationProbability();
		if (context.getRandomizer().nextDouble() < newPendingLegislationProbability)
		{
			final PendingLegislation pendingLegislation = generateRandomPendingLegislation(
					timeInMillans, timeInMillans + getPendingLegislationTickTimeMillans());
			if (pendingLegislation != null)
			{
				faction.addPendingLegislation(pendingLegislation);
			}
		}
	}

	/**
	 * The default keeps the name. A subclass that renames on reform switches
	 * checkPendingLegislation to its renamed news form.
	 */
	protected String getNewFactionName(final Government government)
	{
		return faction.getName();
	}

	/**
	 * The relation is not symmetric. Anarchy, Dictatorship and Autocracy dislike every government,
	 * their own included, and Meritocracy dislikes only Autocracy. Oligarchy and Plutocracy
	 * dislike all but each other, Communist all but Socialist and Communist, Aristocracy all but
	 * itself, and Theocracy only Theocracy. Example: Communist towards Socialist is false, and
	 * Socialist towards Communist reaches the default, also false.
	 */
	protected boolean isAntipathy(final Government governmentA, final Government governmentB)
	{
		switch (governmentA)
		{
			case Anarchy:
			case Dictatorship:
			case Autocracy:
				return true;
			case Meritocracy:
				return governmentB == Government.Autocracy;
			case Oligarchy:
			case Plutocracy:
				return governmentB != Government.Plutocracy && governmentB != Government.Oligarchy;
			case Communist:
				return governmentB != Government.Socialist && governmentB != Government.Communist;
			case Aristocracy:
				return governmentB != Government.Aristocracy;
			case Theocracy:
				return governmentB == Government.Theocracy;
			default:
				return false;
		}
	}

	/**
	 * Length of a legislation period in millans, from proposal to deadline.
	 */
	protected long getPendingLegislationTickTimeMillans()
	{
		return 2147483648L;
	}

	/**
	 * Under the lock, fills a standard mounting list with pairs of NovaEmission and AntiMatter
	 * emplacements, four of each per mounting, within the member's hardpoint limits; manufacturing
	 * and extraction designs get half the volume. Sizes run 50, 100, 200 and upward to a cap of
	 * 100000. After four retries, the fifth failed pair returns the list. A pair whose first half
	 * fits and second does not keeps the first half.
	 */
	@Override
	public MountingList getBaseMountingList(final FleetMember fleetMember)
	{
		final ReentrantLock lock = getLock();
		lock.lock();

		try
		{
			long volumeLimit = fleetMember.getHardpointVolumeLimit();
			final int countLimit = fleetMember.getHardpointCountLimit();

			final MountingList mountingList = new MountingList();

			switch (fleetMember.getDesignation())
			{
				case Manufacturing:
				case Extraction:
					volumeLimit /= 2;
					break;
				default:
					break;
			}

			int size = 50;
			int retries = 4;

			// keep adding paired mountings of doubling size; on failure restart from the
			// smallest size, giving up after the retries run out
			while (true)
			{
				if (tryAddMounting(mountingList, EmplacementType.NovaEmission, size, 4, volumeLimit, countLimit)
						&& tryAddMounting(mountingList, EmplacementType.AntiMatter, size, 4, volumeLimit, countLimit))
				{
					size = size >= 100000 ? 50 : Math.min(100000, size * 2);
					continue;
				}

				if (--retries < 0)
				{
					return mountingList;
				}

				size = 50;
			}
		}
		finally
		{
			lock.unlock();
		}
	}
}
