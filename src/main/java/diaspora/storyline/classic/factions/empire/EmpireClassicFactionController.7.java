package diaspora.storyline.classic.factions.empire;

import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {


	private final ClassicFactionMerchandisePrices merchandisePrices;

	@Override
	protected void preAssault()
	{
		super.preAssault();

		//força uma guerra se necessário
		String neighbourFactionUID = faction.removeAIStringValue(145);
		// The stored neighbour UID is removed whether or not the 1 in 20 roll succeeds, so a
		// forced war gets a single chance.
		if (neighbourFactionUID != null && context.getRandomizer().nextInt(20) == 0)
		{
			Faction otherFaction = context.getFactionManager().getFactionByUID(neighbourFactionUID);
			if (otherFaction != null)
				declareWar(otherFaction);
		}

		//atualiza a hostilidade
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		if (!faction.isAlliedWith(playerFaction) && context.getSettingsManager().getInteriorHostility() >= 2)
		{
			double threat = faction.getThreat();
			if (threat > 0)
			{
				// The ratio of the player's threat to this faction's threat scales the rivalry
				// penalty; a player twice as strong gives 2 * -40 = -80. The threat > 0 check
				// guards the division.
				double hostility = playerFaction.getThreat() / threat;
				FactionRelation rel = faction.getRelationTo(playerFaction);
				int animosity = (int) (hostility * -40);
				rel.setOpinionModifier(OpinionModifierTrigger.Rivalry, animosity);
			}
		}
		else
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);

		//declara guerra a um vizinho quando não está em guerra e o conflito está avançado
		int conflictStage = getConflictStage();

		int wars = faction.getHostileMajorFactions().size();
		if (wars == 0 && conflictStage >= 2)
		{
			// Value 133 is a cooldown counted down once per pass and never below zero; war is only
			// considered once it reaches zero.
			long attempts = faction.getAIIntegerValue(133, 0L);
			faction.putAIIntegerValue(133, Math.max(0, attempts - 1L));

			// Later conflict stages lower the multiplier, so the faction accepts stronger victims
			// as the conflict advances.
			double warMod;
			if (conflictStage >= 7)
				warMod = 0.75;
			else if (conflictStage >= 6)
				warMod = 1;
			else if (conflictStage >= 5)
				warMod = 1.25;
			else
				warMod = 1.5;

			if (attempts <= 0)
			{
				List<FactionNeighbour> neighbours;
				if (conflictStage >= 5)
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Federation, Group.Human);
				else if (conflictStage >= 4)
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Human);
				else
					neighbours = getHubNeighbours(Group.Outcast);

				//escolhe o vizinho não aliado com a menor ameaça líquida
				double minThreat = faction.getAlliedThreat();
				Faction victim = null;
				double victimThreat = 0;
				for (FactionNeighbour neighbour : neighbours)
				{
					Faction fac = neighbour.getFaction();
					if (!faction.isAlliedWith(fac))
					{
						if (fac.isPlayerFaction())
						{
							// The player is only a candidate once opinion has fallen to -50 or
							// lower; other neighbours need only be non-allied.
							if (faction.getRelationTo(fac).getOpinion() <= -50)
							{
								double count = fac.getAlliedThreat() - fac.getAlliedHostileThreat();
								if (victim == null || count < victimThreat)
								{
									victim = fac;
									victimThreat = count;
								}
							}
						}
						else
						{
							double count = fac.getAlliedThreat() - fac.getAlliedHostileThreat();
							if (victim == null || count < victimThreat)
							{
								victim = fac;
								victimThreat = count;
							}
						}
					}
				}
				if (victim != null && minThreat > victimThreat * warMod)
				{
					declareWar(victim);
					// After a war the cooldown is reset to a value from 4 to 8 passes.
					faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(3) + context.getRandomizer().nextInt(3));
					switch (victim.getGroup())
					{
						case Interior:
						case Federation:
							//aumenta o total de guerra global ao atacar as grandes facções
							context.getStoryline().incAIIntegerValue(15, 1L);
							break;
						default:
							break;
					}
				}
			}
		}

		//facção inviável entrega as suas frotas ao jogador
		if (!isFactionViable() && !faction.isHostileTowardsPlayer())
		{
			for (final Fleet fleet : faction.getFleets())
			{
				context.getTaskManager().scheduleRelative(new Runnable()
				{
					@Override
					public void run()
					{
						SolarModel solarModel = fleet.getSolarModel();
						if (!fleet.isDestroyed() && solarModel != null)
						{
							Faction player = context.getFactionManager().getPlayerFaction();
							if (faction.getRelationTo(context.getFactionManager().getPlayerFaction()).getOpinion() > 0)
								giveFleetToPlayer(fleet, solarModel, player, fleet.getName(), "Mayday Mayday Mayday! This is " + fleet.getName() + ". Our position is " + solarModel.getName() + ".\n\n" + "Our government has collapsed; we are low on supplies and require immediate assistance\n\n");
						}
					}

					@Override
					public String toString()
					{
						return fleet + " handover";
					}
				}, (long) (context.getRandomizer().nextDouble() * 16777216.0 * 64.0));
			}
		}
	}

	@Override
	protected void militaryJump(Fleet fleet, SolarModel model)
	{
		fleet.asyncGeneralJump(model, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel model)
	{
		return EmpireGroupStaticData.getRandomAssaultFleetName(context.getRandomizer());
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel model)
	{
		return EmpireGroupStaticData.getRandomDefenceFleetName(context.getRandomizer());
	}

	@Override
	public void resetAssault(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if (fleet != null)
			{
				SolarModel solarModel = fleet.getSolarModel();
				// The solar model is read before the base reset so the seeding check uses the
				// system the fleet was in.
				super.resetAssault(fleet);
				if (solarModel != null && solarModel.getPrimarySovereign() == null
						&& (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)
						|| EmpireGroupStaticData.isNavalBaseCandidate(solarModel)))
				{
					//procura uma base ou posto já existente no sistema
					Fleet existingBase = null;
					// Fleet types 16, 22 and 23 are the naval base and outpost types assigned by
					// assaultSeedPrimary, so an existing one blocks a second seed.
					for (Fleet other : solarModel.getFactionFleets(faction))
					{
						Long fleetType = other.getAIIntegerValue(100);
						if (fleetType != null)
						{
							switch (fleetType.intValue())
							{
								case 16:
								case 22:
								case 23:
									existingBase = other;
									break;
								default:
									break;
							}
						}
					}
					if (existingBase == null)
						assaultSeedPrimary(solarModel, fleet);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Takes up to two IGA, two IFA and one IDA ships, chosen at random, into a new habitat fleet
	 * of type 15; returns null when none of these types are present.
	 */
	private Fleet createAssaultSeedFleet(Fleet fleet)
	{
		int remainingIGA = 2;
		int remainingIFA = 2;
		int remainingIDA = 1;
		List<FleetMember> selectedShips = new LinkedList<FleetMember>();
		List<FleetMember> ships = new LinkedList<FleetMember>(fleet.getConstituents());
		Collections.shuffle(ships);
		for (FleetMember ship : ships)
		{
			if (ship.getType().equals("IGA") && remainingIGA > 0)
			{
				selectedShips.add(ship);
				remainingIGA--;
			}
			if (ship.getType().equals("IFA") && remainingIFA > 0)
			{
				selectedShips.add(ship);
				remainingIFA--;
			}
			if (ship.getType().equals("IDA") && remainingIDA > 0)
			{
				selectedShips.add(ship);
				remainingIDA--;
			}
		}
		if (selectedShips.size() > 0)
		{
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), EmpireGroupStaticData.getRandomSeedFleetName(context.getRandomizer()));
			Fleet seedFleet = new Fleet(descriptor);
			seedFleet.init(context);
			for (FleetMember ship : selectedShips)
			{
				// Docked contents are cleared before a ship changes fleet.
				ship.getDockModel().removeAll();
				ship.setFleet(seedFleet);
			}
			seedFleet.putAIIntegerValue(100, 15L);
			seedFleet.spawnFrom(fleet);
			seedFleet.setDesignation(Designation.Habitat);
			orbitPrimary(seedFleet);
			return seedFleet;
		}
		return null;
	}

	private void assaultSeedPrimary(SolarModel model, Fleet fleet)
	{
		Orbitable primary = model.getPrimaryOrbitable();
		if (primary != null)
		{
			// Naval base candidacy is checked first, so a system matching several kinds gets the
			// naval base.
			if (EmpireGroupStaticData.isNavalBaseCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 16L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getHubName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
			else if (EmpireGroupStaticData.isMajorOutpostCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 22L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getOutpostName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
			else if (EmpireGroupStaticData.isMinorOutpostCandidate(model))
			{
				Fleet seedFleet = createAssaultSeedFleet(fleet);
				if (seedFleet != null)
				{
					seedFleet.putAIIntegerValue(100, 23L);
					seedFleet.putAIStringValue(120, primary.getUID());
					seedFleet.buildOrbital(primary);
					seedFleet.setName(nameFactory.getOutpostName(faction, model));
					seedFleet.setDesignation(Designation.Military);
					establishControl(seedFleet);
				}
			}
		}
	}

	@Override
	protected int getDesiredNumberDefenceFleets()
	{
		// One defence fleet plus one per five hub fleets; 12 hub fleets give 3.
		return 1 + hubFleets.size() / 5;
	}

	@Override
	public boolean wouldJoinAlliance(Alliance alliance)
	{
		return false;
	}


	@Override
	public boolean checkSeedPrecondition(SolarModel model)
	{
		return !isNonPlayerOccupied(model)
				&& (!model.isPlayerOccupied() || model.isRecentConquest(faction))
				&& (!faction.isPlayerHostile() || getDesiredThreat(model) == 0)
				&& (isNeutralZoneDissolved() || model.getProportionalDistanceFromCentre() < 0.85);
	}

	@Override
	public FactionMarketQuote getQuote(FreightType type)
	{
		return merchandisePrices.getQuote(type);
	}


	@Override
	protected void updateWarWeariness()
	{
		// War weariness rises by one on about half the passes while at war, and falls by two per
		// pass at peace; an odd value can go one below zero.
		long value = faction.getAIIntegerValue(146, 0L);
		if (faction.getHostileMajorFactionCount() > 0)
		{
			//a facção está em guerra
			if (context.getRandomizer().nextDouble() < 0.5)
				faction.putAIIntegerValue(146, value + 1);
		}
		else if (value > 0)
			//decaimento
			faction.putAIIntegerValue(146, value - 2);
	}

	@Override
	public void playerBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void aiBuildRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void storylineProgressionRateChanged(SettingsManager manager, double oldRate, double newRate)
	{
	}

	@Override
	public void flagsChanged(SettingsManager manager, int oldFlags, int newFlags)
	{
	}

	@Override
	public void interiorHostilityChanged(SettingsManager manager, int oldValue, int newValue)
	{
		updatePlayerAnimosity();
	}

	@Override
	public void outcastHostilityChanged(SettingsManager manager, int oldValue, int newValue)
	{
	}

	/**
	 * Applies a fixed -10 animosity only when interior hostility is at least 2 and the player is
	 * not allied, otherwise clears it.
	 */
	protected void updatePlayerAnimosity()
	{
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		if (context.getSettingsManager().getInteriorHostility() >= 2 && !faction.isAlliedWith(playerFaction))
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
		else
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
	}

	/**
	 * Holds hull designs of one type with the class and type count limits given at construction.
	 */
	private static final class MobileHullTypeDesigns
	{
		private final String type;
		private final int minClassCount, maxTypeCount;
		private final MobileHullDesign[] designs;

		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign[] designs)
		{

			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
	}

	private final class FactionTreatyOpinionTick implements Runnable
	{
		public FactionTreatyOpinionTick()
		{
		}

		@Override
		public void run()
		{
			try
			{
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation rel = faction.getRelationTo(playerFaction);
				if (rel.isActiveTreaty(TreatyType.CulturalExchange))
				{
					double population = faction.getPopulation();
					// Prestige is read and reset to zero in one step, so each tick judges only
					// what accumulated since the previous tick.
					long prestige = faction.getAndSetAIIntegerValue(144, 0L);
					if (population > 0 && prestige > 0)
					{
						int opinionMod = Math.max(0, rel.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// The prestige threshold doubles with each point of cultural influence, so
						// with population 100 and modifier 3 the bar is 800, and prestige above
						// 1600 is needed to raise it further.
						double influence = population * Math.pow(2, opinionMod);
						if (prestige > influence * 2)
						{
							if (opinionMod < 20 && (context.getRandomizer().nextDouble() < 0.5))
								rel.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, opinionMod + 1);
						}
						else if (prestige < influence)
						{
							if (context.getRandomizer().nextDouble() < 0.5)
								rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
						}
					}
					else
						rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}
				else
					rel.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);

				Treaty nonAggPact = rel.getActiveTreaty(TreatyType.NonAggressionPact);
				if (nonAggPact != null)
				{
					// The clock difference is divided by 2^32 and then by 16, so one opinion point
					// accrues per 2^36 millans of pact age, capped at 10; a pact of 3 * 2^36
					// millans gives 3.
					int opinionMod = (int) Math.min(10, (context.getClock().getTimeInMillans() - nonAggPact.getCreationTimeMillans()) / 0x100000000L / 16L);
					rel.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, opinionMod);
				}
				if (faction.isAlliedWith(playerFaction))
				{
					long alliance = Math.max(faction.getAIIntegerValue(138, 0L), faction.getAIIntegerValue(138, 0L));
					// Alliance opinion grows twice as fast as the pact bonus, one point per 2^35
					// millans since the stored value 138, capped at 20.
					int opinionMod = (int) Math.min(20, (context.getClock().getTimeInMillans() - alliance) / 0x100000000L / 8L);
					rel.setOpinionModifier(OpinionModifierTrigger.Alliance, opinionMod);
				}
			}
			finally
			{
				// Rescheduling sits in finally so the tick keeps running even when the body
				// throws; the next call time is also stored in value 117.
				long callTimeForward = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, callTimeForward);
				context.getTaskManager().scheduleAbsolute(this, callTimeForward);
			}
		}
	}

	private final class FleetSeedTick implements Runnable
	{
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(final Fleet fleet)
		{
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run()
		{
			// A changed control serial means the fleet was handed over or re-controlled since this
			// tick was created; the tick then stops and is not rescheduled.
			if (!fleet.isDestroyed() && fleet.getControlSN() == controlSN)
			{
				try
				{
					dispatchSeed(fleet);
				}
				finally
				{
					// Rescheduling happens only while the fleet is still valid, and the next call
					// time is stored in fleet value 112.
					long callTimeForward = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
					fleet.putAIIntegerValue(112, callTimeForward);
					context.getTaskManager().scheduleAbsolute(this, callTimeForward);
				}
			}
		}
	}

	private final class FactionTrafficTick implements Runnable
	{
		public FactionTrafficTick()
		{
		}

		@Override
		public void run()
		{
			try
			{
				SolarModel solarModel = watchedSystem;
				if (solarModel == null)
					return;
				List<Fleet> choices = new LinkedList<Fleet>();
				for (final Fleet fleet : solarModel.getFactionFleets(faction))
				{
					final Long fleetType = fleet.getAIIntegerValue(100);
					if (fleetType != null)
					{
						switch ((int) (long) fleetType)
						{
							case 1:
							case 2:
							case 12:
							case 16:
							case 19:
							case 22:
							case 23:
							{
								choices.add(fleet);
								break;
							}
						}
					}
				}
				// At least two fleets are required because the dispatching fleet is removed from
				// the list before a target is drawn, so the target is always a different fleet.
				if (choices.size() > 1)
				{
					Fleet dispatchFleet = choices.remove(context.getRandomizer().nextInt(choices.size()));
					Fleet targetFleet = choices.get(context.getRandomizer().nextInt(choices.size()));
					LinkedList<FleetMember> cargoShips = new LinkedList<FleetMember>();
					for (FleetMember ship : dispatchFleet.getConstituents())
					{
						if (ship.isMobile() && ship.getAcceleration() > 0)
						{
							switch (ship.getDesignation())
							{
								case Cargo:
								case Habitat:
									cargoShips.add(ship);
							}
						}
					}
					Collections.shuffle(cargoShips);
					List<FleetMember> selectedShips = new LinkedList<FleetMember>();
					// Sends one or two ships, fewer if the fleet has fewer eligible cargo or
					// habitat ships; zero eligible ships sends nothing.
					int maxCount = Math.min(cargoShips.size(), 1 + context.getRandomizer().nextInt(2));
					for (int i = 0; i < maxCount; i++)
						selectedShips.add(cargoShips.removeFirst());
					if (selectedShips.size() > 0)
					{
						final FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), EmpireGroupStaticData.getRandomIntraSystemTransportFleetName(context.getRandomizer()));
						Fleet newFleet = new Fleet(descriptor);
						newFleet.init(context);
						for (FleetMember ship : selectedShips)
						{
							ship.getDockModel().removeAll();
							ship.setFleet(newFleet);
						}
						newFleet.putAIIntegerValue(100, 28L);
						newFleet.spawnFrom(dispatchFleet);
						newFleet.setDesignation(Designation.General);
						newFleet.rendezvous(targetFleet, new JoinRendezvousAction(), DEFAULT_TASK_CALLBACK);
					}
				}
			}
			finally
			{
				// The traffic tick always reschedules itself, including when no system is watched
				// and the body returns early.
				long callTimeForward = context.getClock().getTimeInMillans() + getLocalTrafficTickDurationMillans();
				context.getTaskManager().scheduleAbsolute(this, callTimeForward);
			}
		}
	}
}
