package diaspora.storyline.classic.factions.involved;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class InvolvedClassicFactionController extends AbstractClassicFactionController
    {
	private static final class MobileHullTypeDesigns
		{
		private final String type;
		private final int minClassCount, maxTypeCount;
		private final MobileHullDesign[] designs;

		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs)
			{
			super();
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
			}
		}

	private final class FactionTreatyOpinionTick implements Runnable
		{
		/*
		 * Recomputes the treaty-based opinion modifiers towards the player, then reschedules itself
		 */
		public FactionTreatyOpinionTick()
			{
			}

		public void run()
			{
			try
				{
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(playerFaction);
				if (relation.isActiveTreaty(TreatyType.CulturalExchange))
					{
					double factionSize = faction.getPopulation();
					long thaw = faction.getAndSetAIIntegerValue(144, 0L);
					// With zero population or nothing accumulated under key 144, the modifier
					// decays by 1, the same as having no cultural treaty.
					if (factionSize > 0 && thaw > 0)
						{
						// Negative modifiers count as 0 here, and each step of the modifier
						// doubles the threshold. For example, population 1000 and modifier 3 give
						// a threshold of 8000. Above 16000 the modifier may rise to 4, below 8000
						// it may fall by 1, and in between it stays.
						int mod = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						factionSize *= Math.pow(2, mod);
						if (thaw > factionSize * 2)
							{
							// The modifier is never raised past 20 here, and each rise or fall
							// happens on only half the ticks.
							if (mod < 20 && context.getRandomizer().nextDouble() < 0.5)
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, mod + 1);
							}
						else if (thaw < factionSize)
							{
							if (context.getRandomizer().nextDouble() < 0.5)
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					else
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				else
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);

				Treaty treaty = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if (treaty != null)
					{
					long timeElapsedMillans = context.getClock().getTimeInMillans() - treaty.getCreationTimeMillans();
					// Elapsed time is divided by 2^32 and then by 16, then capped at 10, so the
					// modifier climbs by one per 2^36 millans up to 10.
					int timeElapsedYears = (int) Math.min(10, timeElapsedMillans / 4294967296L / 16);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, timeElapsedYears);
					}

				if (faction.isAlliedWith(playerFaction))
					{
					long allianceTime = Math.max(faction.getAIIntegerValue(138, 0L),
							faction.getAIIntegerValue(138, 0L));
					// Same scheme with a divisor of 2^32 * 8 and a cap of 20, so this modifier
					// grows twice as fast as the pact modifier and goes twice as high.
					int timeElapsedYears = (int) Math.min(20, (context.getClock().getTimeInMillans() - allianceTime) / 4294967296L / 8);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, timeElapsedYears);
					}
				}
			finally
				{
				long runTimeMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				// The next run time is stored under key 117 before scheduling, so the stored value
				// always matches the pending task.
				faction.putAIIntegerValue(117, runTimeMillans);
				context.getTaskManager().scheduleAbsolute(this, runTimeMillans);
				}
			}
		}

	private final class FactionEncroachmentTick implements Runnable
		{
		/*
		 * Puts the faction on a war footing when too many player ships gather near the centre, then reschedules itself
		 */
		public void run()
			{
			final ReentrantLock lock = getLock();
			lock.lock();
			try
				{
				// Once on war footing the check is skipped. Flag 131 is never cleared here.
				if (!onWarFooting())
					{
					double encroachmentFleetStrength = 0;
					for (Fleet fleet : context.getFactionManager().getPlayerFaction().getFleets())
						{
						SolarModel solarModel = fleet.getSolarModel();
						if (solarModel != null)
							if (solarModel.getProportionalDistanceFromCentre() < 0.3)
								encroachmentFleetStrength += fleet.getNumberOfMembers();
						}

					// The threshold is 50 ships per hub fleet, so 4 hubs tolerate 200 ships. With
					// no hub fleets, any single ship inside 0.3 of the centre triggers war
					// footing.
					if (encroachmentFleetStrength > hubFleets.size() * 50)
						faction.putAIIntegerValue(131, 1L);
					}
				}
			finally
				{
				// The lock is released before rescheduling, so the scheduler is not called while
				// holding it.
				lock.unlock();
				long runTimeMillans = context.getClock().getTimeInMillans() + getEncroachmentTickDurationMillans();
				faction.putAIIntegerValue(119, runTimeMillans);
				context.getTaskManager().scheduleAbsolute(this, runTimeMillans);
				}
			}
		}

	private final ClassicFactionMerchandisePrices merchandisePrices;
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

	private final MunitionModel munitionModel = new InfiniteMunitionModel(2, 2, true, true);

	public LightweightBaseTemplate getBaseTemplate(String implementation)
		{
		return InvolvedGroupStaticData.getBaseTemplate(implementation);
		}

	public MountingList getBaseMountingList(FleetMember member)
		{
		int attempts;

		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			long volume = member.getHardpointVolumeLimit();
			int count = member.getHardpointCountLimit();
			MountingList mountingList = new MountingList();
			// Five failed placements in total end the loop, and whatever was mounted before then
			// is kept. Each failure restarts the index at 200.
			attempts = 4;
			switch (member.getDesignation())
				{
				case Extraction:
				case Manufacturing:
					// Extraction and Manufacturing hulls get only half the hardpoint volume for
					// these mountings.
					volume /= 2;
					break;
				}
			outerloop: for (int index = 200;;)
				{
				if (!tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, index, 1, volume, count))
					{
					if (--attempts < 0) // Give up after repeated failures, keeping whatever was mounted so far
						break outerloop;
					index = 200;
					continue outerloop;
					}
				// Each electromagnetic mounting uses half the dissociator index and a count of 2.
				if (!tryAddMounting(mountingList, EmplacementType.ElectroMagnetic, index / 2, 2, volume, count))
					{
					if (--attempts < 0)
						break outerloop;
					index = 200;
					continue outerloop;
					}
				// 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 100000 (limit), then start over from 200
				if (index >= 100000)
					index = 200;
				else
					index = Math.min(100000, index * 2);
				}

			return mountingList;
			}
		finally
			{
			lock.unlock();
			}
		}

	public void initMarket()
		{
// METALS/MINERALS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_RARE, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, 100, 0, null);

// CHEMICALS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_WATER, 100, 0, null);

// FILAMENTS
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, 100, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, 20, 0, null);
		setFreightLimits(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, 20, 0, null);

// XENOTECH
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_EPM_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_HULL_PLATING, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WARP_INDUCTORS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);

// MERCHANDISE
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_BEVERAGE, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FRUIT, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_SPICES, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PSYCHOACTIVE, 50, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_GEMSTONES, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_PETS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_FLOWERS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_ESSENTIAL_OILS, 25, 0, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 50, 0, 10000);

// LIFEFORMS
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_REFUGEES, 100, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_PIRATES, 50, null, 10000);
		setFreightLimits(HUB_LIMITS, FreightType.LIVE_PRISONERS, 50, null, 10000);

// PRICES
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_FERROUS, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_NONFERROUS, null, 2L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_PRECIOUS, null, 3L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_RARE, null, 8L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_METALS_SUPERHEAVY, null, 10L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_INDUSTRIAL, null, 1L);

		setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_ORGANIC, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_COMPOUNDS_INORGANIC, null, 1L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_WATER, null, 1L);

		setMarketPrice(HUB_LIMITS, FreightType.REFINED_K_FILAMENTS, null, 2L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_Q_FILAMENTS, null, 10L);
		setMarketPrice(HUB_LIMITS, FreightType.REFINED_E_FILAMENTS, null, 8L);

		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 23L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 15L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 71L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 26L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 52L);

		setMarketPrice(HUB_LIMITS, FreightType.LIVE_REFUGEES, 2L, null);
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_PIRATES, 1L, null);
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_PRISONERS, 1L, null);

		setFreightLimits(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 500, 0, 10000);
		setMarketPrice(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		}

	public RouteConstraint getRouteConstraint(Fleet fleet)
		{
		return passiveRouteConstraint;
		}

	public MunitionModel getMunitionModel()
		{
		return munitionModel;
		}

	protected boolean isRival(Faction faction)
		{
		return false;
		}

	public void evacuateFleet(Fleet fleet)
		{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			if (fleet.isDestroyed() || !fleet.isJumpCapable())
				return;

			// A destination recorded under key 111 by an earlier evacuation is resumed. This
			// applies only while that system still resolves and the fleet is not already there.
			String aiStringValue = fleet.getAIStringValue(111);
			if (aiStringValue != null)
				{
				SolarModel targetSystem = context.getGalacticModel().getSolarModelByUID(aiStringValue);
				if (targetSystem != null)
					if (fleet.getSolarModel() != targetSystem)
						{
						fleet.sacrificeForJump();
						fleet.generalJump(targetSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						return;
						}
				}

			// Both lists are copies, so filtering never touches the list returned by the solar
			// model.
			List<SolarModel> targetList = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			List<SolarModel> testList = new ArrayList<SolarModel>(targetList);
			for (Iterator<SolarModel> iterator = testList.iterator(); iterator.hasNext();)
				{
				SolarModel model = iterator.next();
				// Systems holding player fleets are avoided only when the faction is hostile to
				// the player.
				if (faction.isHostileTowardsPlayer() && model.hasPlayerFleets())
					iterator.remove();
				}

			SolarModel selectSystem = selectRandom(testList);
			// If every neighbour was filtered out, any adjacent system is accepted instead.
			if (selectSystem == null)
				selectSystem = selectRandom(targetList);

			if (selectSystem != null)
				{
				// The origin is stored under key 107 and the destination under key 111 before
				// jumping, so a later call resumes towards the same system.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, selectSystem.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(selectSystem, DEFAULT_TASK_CALLBACK);
				}
			else
				{
				// Fallback - no adjacent system to flee to.
				orbitRandom(fleet);
				}
			}
		finally
			{
			lock.unlock();
			}
		}

	private SolarModel selectRandom(List<SolarModel> list)
		{
		// Returns null on an empty list. Otherwise each element is equally likely.
		if (list.size() == 0)
			return null;
		return list.get(context.getRandomizer().nextInt(list.size()));
		}

	public Fleet getPrimarySovereignFleet(SolarModel solarModel)
		{
		// Returns the first fleet whose value under key 100 is 16, 22 or 23. Fleets without that
		// value are skipped, and null means none matched.
		for (Fleet sub : solarModel.getFactionFleets(faction))
			{
			Long desig = sub.getAIIntegerValue(100);
			if (desig != null)
				{
				switch (desig.intValue())
					{
					case 16:
					case 22:
					case 23:
						return sub;
					}
				}
			}
		return null;
		}

	protected void beginHostilities(Faction aggressor)
		{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
			{
			faction.putAIIntegerValue(131, 1L);
			// Systems are collected as a set under the lock, so each system is checked once even
			// when several fleets share it. The checks then run as a separate task on that
			// snapshot.
			final Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet : faction.getFleetsList())
				if (fleet.getSolarModel() != null)
					systems.add(fleet.getSolarModel());

			context.getTaskManager().execute(new Runnable()
				{
				public void run()
					{
					for (SolarModel solarModel : systems)
						{
						checkOffence(solarModel);
						checkSystemGuard(solarModel);
						checkSystemTackle(solarModel);
						checkSystemInterdiction(solarModel);
						}
					}
				});
			}
		finally
			{
			lock.unlock();
			}
		}

	/**
	 * @return Whether the recorded build is still in progress.
	 */
	private boolean checkExistingBuild(Fleet fleet, int designation, DefaultFleetComposition composition, AtomicLong maxBudget)
		{
		// The build chunk is one thirtieth of total shipyard capacity, so 900 gives 30.
		long lastBuildCapacityChunk = composition.getTotalShipyardCapacity() / 30;
		String lastBuildUID = fleet.getAIStringValue(113);
		if (lastBuildUID != null)
			{
			try
				{
				MobileHullDesign lastDesign = faction.getShipDesign(lastBuildUID);
				// Returns true only when the recorded design still exists, fits the maximum
				// shipyard capacity, and tryBuildMember returns false. In every other case,
				// including an index error, the record under key 113 is removed.
				if (lastDesign != null && composition.getMaxShipyardCapacity() >= lastDesign.getVolume())
					if (!tryBuildMember(fleet, lastDesign, maxBudget, lastBuildCapacityChunk))
						return true;
				}
			catch (ArrayIndexOutOfBoundsException e)
				{
				}
			fleet.removeAIStringValue(113);
			}
		return false;
		}

	private void scheduleSeed(final Fleet fleet)
		{
		long seedMillans = 0;
		Long mark = fleet.getAIIntegerValue(112);
		// An existing stored time is reused, so calling this again does not push the seed tick
		// later. A new time is stored only when none is recorded.
		if (mark == null)
			{
			seedMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, seedMillans);
			}
		else
			seedMillans = mark;
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), seedMillans);
		}

	public boolean isFactionViable()
		{
		return true;
		}

	protected int getAssaultFleetMaxSize()
		{
		return 1000;
		}

	protected int getDefenceFleetMaxSize()
		{
		return 1000;
		}

	protected void militaryJump(Fleet fleet, SolarModel solarModel)
		{
		fleet.asyncGeneralJump(solarModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
		}

	protected Set<SolarModel> getDiscoveredPlayerSystems()
		{
		// A TreeSet drops duplicate systems when several player fleets share one. It needs
		// SolarModel to be comparable.
		Set<SolarModel> retreatenclaves = new TreeSet<SolarModel>();
		Faction player = context.getFactionManager().getPlayerFaction();
		for (Fleet fleet : player.getFleets())
			{
			SolarModel model = fleet.getSolarModel();
			if (model != null)
				retreatenclaves.add(model);
			}
		return retreatenclaves;
		}

	protected String getAssaultFleetName(Fleet fleet, SolarModel targetSystem)
		{
		return InvolvedGroupStaticData.getRandomAssaultFleetName(context.getRandomizer());
		}

	protected String getDefenceFleetName(Fleet commander, SolarModel systemModel)
		{
		return InvolvedGroupStaticData.getRandomDefenceFleetName(context.getRandomizer());
		}

	protected void prepareDefence()
		{
		// Defence is prepared only while on war footing.
		if (!onWarFooting())
			return;
		
		super.prepareDefence();
		}

	protected int getDesiredNumberDefenceFleets()
		{
		// There is one defence fleet plus one per five hub fleets, so 12 hubs give 3.
		return 1 + hubFleets.size() / 5;
		}

	public boolean wouldJoinAlliance(Alliance alliance)
		{
		return false;
		}

	public boolean wouldAcceptFactionInAlliance(Faction aspirant, Alliance alliance)
		{
		return false;
		}

	public boolean checkSeedPrecondition(SolarModel solarModel)
		{
		// The system must have no other non-player occupant, be free of the player unless this
		// faction recently conquered it, and carry no desired threat if the faction is
		// player-hostile. It must also lie inside 0.85 of the centre unless the neutral zone is
		// dissolved.
		boolean candidate = !isNonPlayerOccupied(solarModel) &&
				(!solarModel.isPlayerOccupied() || solarModel.isRecentConquest(faction)) &&
				(!faction.isPlayerHostile() || getDesiredThreat(solarModel) == 0) &&
				(isNeutralZoneDissolved() || solarModel.getProportionalDistanceFromCentre() < 0.85);
		return candidate;
		}

	public FactionMarketQuote getQuote(FreightType type)
		{
		return merchandisePrices.getQuote(type);
		}

	private final class FleetSeedTick implements Runnable
		{
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(Fleet fleet)
			{
			this.fleet = fleet;
			// The control serial is captured at construction, so a tick created before control
			// changed becomes a no-op.
			this.controlSN = fleet.getControlSN();
			}

		public void run()
			{
			// This returns before the try, so a destroyed fleet or a change of control stops the
			// chain for good instead of rescheduling.
			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN)
				return;
			try
				{
				dispatchSeed(fleet);
				}
			finally
				{
				long seedMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
				fleet.putAIIntegerValue(112, seedMillans);
				context.getTaskManager().scheduleAbsolute(this, seedMillans);
				}
			}
		}
    }
