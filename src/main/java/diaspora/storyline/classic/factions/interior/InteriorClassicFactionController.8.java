package diaspora.storyline.classic.factions.interior;

import diaspora.faction.Faction;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Government;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.freight.FreightType;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
	private final ClassicFactionMerchandisePrices merchandisePrices;
	private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();

	@Override
	public void evacuateFleet(final Fleet fleet) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			if (fleet.isDestroyed()) {
				// Fleet has already been destroyed
				return;
			}
			if (!fleet.isJumpCapable()) {
				return;
			}

			String evacUID = fleet.getAIStringValue(111);
			if (evacUID != null) {
				// If an evacuation destination is set and the fleet is not already there, jump to it
				SolarModel evacModel = context.getGalacticModel().getSolarModelByUID(evacUID);
				if (evacModel != null && fleet.getSolarModel() != evacModel) {
					fleet.sacrificeForJump();
					fleet.generalJump(evacModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}

			// Otherwise, pick a system to send our fleet to
			final List<SolarModel> possibleNeighbours = new ArrayList<SolarModel>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> besieged = context.getStoryline().getAIStringSetValues(3);
			for (Iterator<SolarModel> itr = possibleNeighbours.iterator(); itr.hasNext();) {
				SolarModel model = itr.next();
				// Listed systems are only excluded while the faction is hostile towards the
				// player; otherwise every adjacent system is a candidate.
				if (faction.isHostileTowardsPlayer() && besieged.contains(model.getUID())) {
					// Skip listed systems while hostile towards the player
					itr.remove();
				}
			}
			if (possibleNeighbours.size() > 0) {
				final SolarModel system = possibleNeighbours.get(context.getRandomizer().nextInt(possibleNeighbours.size()));
				// The current system is recorded before jumping, and the destination is stored
				// under key 111 so a later evacuation resumes towards it instead of picking again.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, system.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(system, DEFAULT_TASK_CALLBACK);
			} else {
				// No adjacent systems, jump to home system if possible
				SolarModel homeSystem = getHomeSystem(fleet);
				if (homeSystem != null) {
					if (fleet.getSolarModel() != homeSystem) {
						fleet.putAIStringValue(111, homeSystem.getUID());
						fleet.sacrificeForJump();
						fleet.generalJump(homeSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	private SolarModel getHomeSystem(Fleet fleet) {
		String homeSystemUID = fleet.getAIStringValue(109);
		if (homeSystemUID != null) {
			SolarModel model = context.getGalacticModel().getSolarModelByUID(homeSystemUID);
			if (model != null) {
				return model;
			}
		}
		return null;
	}

	@Override
	public Fleet getPrimarySovereignFleet(SolarModel model) {
		for (Fleet fleet : model.getFactionFleets(faction)) {
			Long fleetTypeLong = fleet.getAIIntegerValue(100);
			if (fleetTypeLong != null) {
				switch (fleetTypeLong.intValue()) {
				case 16:
				case 22:
				case 23:
					return fleet;
				default:
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected void beginHostilities(Faction enemyFaction) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			// Systems are collected under the faction lock, but the strike orders run later on the
			// task manager outside that lock.
			Set<SolarModel> systems = new HashSet<SolarModel>();
			for (Fleet fleet : faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) {
					systems.add(fleet.getSolarModel());
				}
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel model : systems) {
						// Issue strike orders to a fleet at any system with assets under our control
						checkOffence(model);
						checkSystemGuard(model);
						checkSystemTackle(model);
						checkSystemInterdiction(model);
					}
				}
			});
		} finally {
			factionLock.unlock();
		}
	}

	private void scheduleSeed(Fleet fleet) {
		long nextRunMillans;
		// A stored run time is reused so that an existing schedule is resumed rather than
		// restarted from now.
		Long nextRunMillansLong = fleet.getAIIntegerValue(112);
		if (nextRunMillansLong == null) {
			nextRunMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, nextRunMillans);
		} else {
			nextRunMillans = nextRunMillansLong;
		}
		context.getTaskManager().scheduleAbsolute(new InteriorClassicFactionController.FleetSeedTick(fleet), nextRunMillans);
	}

	@Override
	public boolean isFactionViable() {
		// Faction is considered viable if is has at least one system
		return faction.getNumberOccupiedSystems() > 0;
	}

	@Override
	public void governmentUpdated(Faction faction, Government government) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			// Peace is only made between unallied factions, and only when neither government holds
			// antipathy towards the other.
			if (faction.getAlliance() == null) {
				// Interior factions that aren't in an alliance can make peace with other major factions that are in conflict
				for (Faction otherFaction : faction.getHostileMajorFactions()) {
					if (otherFaction.getAlliance() == null) {
						switch (otherFaction.getGroup()) {
							case Outcast:
							case Interior:
								if (!isAntipathy(government, otherFaction.getGovernment())
									&& !isAntipathy(otherFaction.getGovernment(), government)) {

									effectNPCPeace(faction, otherFaction);
								}
								break;
							default:
								break;
						}
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void preAssault() {
		super.preAssault();

		// Occasionally declare war on the faction recorded under this key
		String formerEnemyUID = this.faction.removeAIStringValue(145);
		// The stored enemy is removed on every call, so the one-in-twenty chance of war is taken
		// once; on a miss the record is gone.
		if (formerEnemyUID != null && context.getRandomizer().nextInt(20) == 0) {
			Faction formerEnemy = context.getFactionManager().getFactionByUID(formerEnemyUID);
			if (formerEnemy != null) {
				declareWar(formerEnemy);
			}
		}

		// Decide whether we should declare war against one of our neighbours
		int conflictStage = getConflictStage();
		if (faction.getHostileMajorFactions().size() == 0 &&  conflictStage >= 3) {
			// The counter is decremented but the old value is tested below, so war is considered
			// on the call that reads zero, and the stored value never goes below zero.
			long peaceDuration = this.faction.getAIIntegerValue(133, 0l);
			this.faction.putAIIntegerValue(133, Math.max(0l, peaceDuration - 1));

			if (peaceDuration <= 0l) {
				final List<FactionNeighbour> neighbours;
				if (conflictStage >= 5) {
					// Preferred targets
					neighbours = getHubNeighbours(Group.Interior, Group.Outcast, Group.Human);
				} else {
					// Preferred target: Outcast
					neighbours = getHubNeighbours(Group.Outcast);
				}

				double threat = faction.getAlliedThreat();
				if (threat > 0.0d) {
					double lowestStrengthRatio = 0.0;
					Faction selectedFaction = null;
					for (FactionNeighbour neighbour : neighbours) {
						Faction neighbourFaction = neighbour.getFaction();

						if (neighbourFaction.isPlayerFaction()) {
							if (!faction.isAlliedWith(neighbourFaction)
								&& context.getSettingsManager().getInteriorHostility() >= 4
								&& faction.getGovernment().isAggressive()) {

								double myThreat = faction.getThreat();
								if (myThreat > 0.0d) {
									// A neighbour twice as strong as us gives a rivalry modifier
									// of -80; this is skipped when our own threat is zero to avoid
									// dividing by zero.
									double neighbourOpinionModifier = neighbourFaction.getThreat() / myThreat;
									// Increase rivalry towards player if we have less military power
									faction.getRelationTo(neighbourFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, (int)(neighbourOpinionModifier * -40.0d));
								}
								if (faction.getRelationTo(neighbourFaction).getOpinion() <= -50) {
									// Lower is weaker, so the neighbour with the least net allied
									// strength is chosen; the first candidate is always taken so
									// the initial 0.0 is not compared.
									double strengthRatio = neighbourFaction.getAlliedThreat() - neighbourFaction.getAlliedHostileThreat();
									if (selectedFaction == null || strengthRatio < lowestStrengthRatio) {
										selectedFaction = neighbourFaction;
										lowestStrengthRatio = strengthRatio;
									}
								}
							} else {
								// Reset rivalry
								faction.getRelationTo(neighbourFaction).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);
							}
						} else if (!faction.isAlliedWith(neighbourFaction)) {
							if (isAntipathy(faction.getGovernment(), neighbourFaction.getGovernment())) {
								double strengthRatio = neighbourFaction.getAlliedThreat() - neighbourFaction.getAlliedHostileThreat();
								if (selectedFaction == null || strengthRatio < lowestStrengthRatio) {
									selectedFaction = neighbourFaction;
									lowestStrengthRatio = strengthRatio;
								}
							}
						}
					}
					if (selectedFaction != null) {
						long warFatigue = this.faction.getAIIntegerValue(146, 0l);
						// Probability is capped at 0.10. A target with no net strength gets the
						// cap; otherwise it is one percent per unit of our threat ratio above 1.5,
						// e.g. threat 4 against ratio 1 gives 0.025. Each war fatigue point
						// subtracts 0.005, and a result of zero or less never declares war.
						double declareWarProbability = Math.min(
								0.10d,
								lowestStrengthRatio <= 0.0d
								? 0.10d
								: (threat / lowestStrengthRatio - 1.50d) * 0.01d)
							- warFatigue * 0.005d;

						if (declareWarProbability > 0.0d && context.getRandomizer().nextDouble() <= declareWarProbability) {
							this.declareWar(selectedFaction);
							// After a declaration, the peace counter is set to 4 to 10 ticks, and
							// it counts down by one per call only while the faction has no hostile
							// major factions.
							this.faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(4) + context.getRandomizer().nextInt(4));
						}
					}
				}
			}
		}

		// Only a faction with no occupied systems that is not hostile to the player gives its
		// fleets away.
		if (!isFactionViable() && !faction.isHostileTowardsPlayer()) {
			for (final Fleet fleet : faction.getFleets()) {
				context.getTaskManager().scheduleRelative(new Runnable() {
					@Override
					public void run() {
						SolarModel solarModel = fleet.getSolarModel();
						if (!fleet.isDestroyed() && solarModel != null) {
							Faction playerFaction = context.getFactionManager().getPlayerFaction();
							// Fleets are only handed over while the faction's opinion of the
							// player is positive; opinion is checked at run time, not when the
							// task was scheduled.
							if (faction.getRelationTo(context.getFactionManager().getPlayerFaction()).getOpinion() > 0) {
								giveFleetToPlayer(
										fleet,
										solarModel,
										playerFaction,

										fleet.getName(),

										"Mayday Mayday Mayday! This is " + fleet.getName() + ". "
											+ "Our position is " + solarModel.getName() + ".\n"
											+ "\n"
											+ "Our government has collapsed; we are low on supplies "
											+ "and require immediate assistance\n\n");
							}
						}
					}

					@Override
					public String toString() {
						return fleet + " handover";
					}
				}, (long)(context.getRandomizer().nextDouble() * 0x1000000l * 0x40l));
			}
		}
	}

	@Override
	protected int getAssaultFleetMaxSize() {
		return 1000;
	}

	@Override
	protected int getDefenceFleetMaxSize() {
		return 1000;
	}

	@Override
	protected void militaryJump(Fleet fleet, SolarModel destination) {
		// Interior factions use the passive route constraint for military jumps
		fleet.asyncGeneralJump(destination, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	protected String getAssaultFleetName(Fleet proposedFleet, SolarModel destination) {
		return getRandomFleetNumber(context.getRandomizer()) + " "
				+ nameFactory.getSystemName(faction, destination) + " Wing";
	}

	@Override
	protected String getDefenceFleetName(Fleet proposedFleet, SolarModel destination) {
		return getRandomFleetNumber(context.getRandomizer()) + " "
				+ nameFactory.getSystemName(faction, destination) + " Squadron";
	}

	@Override
	public void resetAssault(Fleet fleet) {
		ReentrantLock factionLock = getLock();
		factionLock.lock();
		try {
			if (fleet != null) {
				SolarModel systemAttacked = fleet.getSolarModel();

				super.resetAssault(fleet);

				// The idle seed fleet is looked up before the checks below; if none is found, one
				// is split from a sovereign fleet in the first neighbouring system this faction
				// owns.
				Fleet idleSeedFleet = getNearestIdleSeedFleet(systemAttacked);
				if (systemAttacked != null
						&& systemAttacked.getPrimarySovereign() != faction
						&& isSeedCandidate(systemAttacked)) {

					List<SystemNeighbour> neighbours = getNeighbouringSystems(systemAttacked);
					for (SystemNeighbour neighbour : neighbours) {
						if (neighbour.neighbour.getPrimarySovereign() == faction) {
							if (idleSeedFleet == null) {
								idleSeedFleet = createSeedFleet(neighbour.neighbour);
							}
							if (idleSeedFleet != null) {
								// The seed fleet records its origin under key 109, which
								// getHomeSystem later reads as its home, and the owned neighbour
								// under key 111 as its evacuation target.
								idleSeedFleet.putAIStringValue(109, idleSeedFleet.getSolarModel().getUID());
								idleSeedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
								idleSeedFleet.sacrificeForJump();
								idleSeedFleet.generalJump(systemAttacked, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
								break;
							}
						}
					}
				}
			}
		} finally {
			factionLock.unlock();
		}
	}

	protected Fleet createSeedFleet(SolarModel model) {
		for (Fleet fleet : model.getFactionFleets(faction)) {
			Long fleetTypeLong = fleet.getAIIntegerValue(100);
			if (fleetTypeLong != null) {
				switch (fleetTypeLong.intValue()) {
				case 1:
				case 2:
				case 12:
				case 16:
				case 19:
				case 22:
				case 23:
					// The composition object is a shared field reused on each call and refilled by
					// this fleet before splitting.
					fleet.getFleetComposition(seedFleetComposition);
					Fleet seedFleet = createSeedFleet(fleet, seedFleetComposition);
					if (seedFleet != null) {
						return seedFleet;
					}
					break;
				default:
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		// One defence fleet, plus one more for every five hub fleets: 12 hub fleets give 3.
		return 1 + hubFleets.size() / 5;
	}

	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		// Seeding requires no other non-player occupant, player occupation only if this faction
		// recently conquered it, no desired threat while player-hostile, and, until the neutral
		// zone is dissolved, a system inside 0.85 of the distance from the centre.
		return  !isNonPlayerOccupied(model)
				&& (!model.isPlayerOccupied() || model.isRecentConquest(faction))
				&& (!faction.isPlayerHostile() || getDesiredThreat(model) == 0.0d)
				&& (isNeutralZoneDissolved() || model.getProportionalDistanceFromCentre() < 0.85d);
	}

	@Override
	public boolean canProposeLegislation() {
		return true;
	}

	@Override
	public FactionMarketQuote getQuote(FreightType freightType) {
		return merchandisePrices.getQuote(freightType);
	}

	@Override
	public void playerBuildRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	public void aiBuildRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	public void storylineProgressionRateChanged(SettingsManager settingsManager, double oldRate, double newRate) {
	}

	@Override
	protected String getNewFactionName(Government government) {
		// Seeding the generator with the faction seed makes the name repeatable for the same
		// faction and government.
		return InteriorGroupStaticData.getNewFactionName(new Random(faction.getSeed()), government);
	}

	@Override
	public void flagsChanged(SettingsManager settingsManager, int oldFlags, int newFlags) {
	}

	@Override
	public void interiorHostilityChanged(SettingsManager settingsManager, int oldLevel, int newLevel) {
		updatePlayerAnimosity();
	}

	@Override
	public void outcastHostilityChanged(SettingsManager settingsManager, int oldLevel, int newLevel) {
	}

	protected void updatePlayerAnimosity() {
		Faction playerFaction = context.getFactionManager().getPlayerFaction();
		// Animosity applies only at interior hostility 4 or above, with an aggressive government
		// and no alliance with the player; otherwise it is reset to zero.
		if (context.getSettingsManager().getInteriorHostility() >= 4
				&& faction.getGovernment().isAggressive()
				&& !faction.isAlliedWith(playerFaction)) {
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, -10);
		} else {
			faction.getRelationTo(playerFaction).setOpinionModifier(OpinionModifierTrigger.Animosity, 0);
		}
	}

	@Override
	protected EnumSet<Government> getCompatibleGovernments() {
		EnumSet<Government> governments = super.getCompatibleGovernments();
		// Federation is removed from the inherited set, so this faction never takes that
		// government.
		governments.remove(Government.Federation);
		return governments;
	}

	private final class FactionTreatyOpinionTick implements Runnable {
		public FactionTreatyOpinionTick() {
		}

		@Override
		public void run() {
			try {
				Faction playerFaction = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(playerFaction);

				// Increase treaty opinion bonuses over time
				if (relation.isActiveTreaty(TreatyType.CulturalExchange)) {
					double population = faction.getPopulation();
					// The cultural score is read and reset to zero in one call, so each tick
					// judges only what accumulated since the previous tick.
					long _culturalScore = faction.getAndSetAIIntegerValue(144, 0l);
					if (population > 0l && _culturalScore > 0l) {
						double culturalScore = _culturalScore;
						int highestOpinion = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// The expected cultural level grows by half again per opinion point above
						// 8; at opinion 8 it equals the population, at opinion 10 it is 2.25 times
						// the population.
						double normalCulturalLevel = population * Math.pow(1.5, highestOpinion - 8);

						if (culturalScore > normalCulturalLevel * 2) {
							// Increase cultural influence at a moderate rate
							if (highestOpinion < 20 && context.getRandomizer().nextDouble() < 0.5) {
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, highestOpinion + 1);
							}
						} else if (culturalScore < normalCulturalLevel) {
							if (context.getRandomizer().nextDouble() < 0.5) {
								// Decay cultural influence already present
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					} else {
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				} else {
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}

				// Increase non-aggression opinion bonuses over time
				Treaty nonAggressionTreaty = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if (nonAggressionTreaty != null) {
					int opinionBonus = (int)Math.min(
							10L,
							(context.getClock().getTimeInMillans() - nonAggressionTreaty.getCreationTimeMillans()) / 0x100000000l / 16l);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, opinionBonus);
				}

				// Increase alliance opinion bonuses over time
				if (faction.isAlliedWith(playerFaction)) {
					long lastAllianceRevision = Math.max(
							faction.getAIIntegerValue(138, 0l),
							faction.getAIIntegerValue(138, 0l));
					// Same scaling as the non-aggression bonus but 8 units per point and a cap of
					// 20, so a 40-unit-old alliance revision gives 5. Both arguments of the max
					// read key 138, so the max returns that single value.
					int opinionBonus = (int)Math.min(20L, (context.getClock().getTimeInMillans() - lastAllianceRevision) / 0x100000000l / 8l);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, opinionBonus);
				}
			} finally {
				// Rescheduling sits in finally so a failure in one tick does not stop later ticks;
				// the next run time is stored under key 117 as well.
				long nextRunMillans = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, nextRunMillans);
				context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
			}
		}
	}

	private final class NewLegislationTick implements Runnable {
		public NewLegislationTick() {
		}

		@Override
		public void run() {
			long currentTimeMillans = context.getClock().getTimeInMillans();
			long nextRunMillans = currentTimeMillans + getLegislativeTickDurationMillans();
			// The next run time is stored before the work, so it survives even if adding
			// legislation throws.
			faction.putAIIntegerValue(149, nextRunMillans);
			try {
				addPendingLegislation(currentTimeMillans);
			} finally {
				context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
			}
		}
	}

	private final class CheckPendingLegislationTick implements Runnable {
		public CheckPendingLegislationTick() {
		}

		@Override
		public void run() {
			long currentTimeMillans = context.getClock().getTimeInMillans();
			try {
				checkPendingLegislation(currentTimeMillans);
			} finally {
				if (faction.getPendingLegislationCount() > 0) {
					// Run again at the earliest pending deadline
					long nextRunMillans = -1l;
					for (PendingLegislation legislation : faction.getPendingLegislation()) {
						// A negative value marks "none found yet", so the first deadline is always
						// taken and the earliest deadline wins.
						if (nextRunMillans < 0l || legislation.getDeadlineMillans() < nextRunMillans) {
							nextRunMillans = legislation.getDeadlineMillans();
						}
					}
					context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
				} else {
					// With nothing pending, the tick still reschedules itself at a fixed interval
					// so new legislation is picked up later.
					context.getTaskManager().scheduleAbsolute(this, currentTimeMillans + getPendingLegislationTickTimeMillans());
				}
			}
		}
	}

	private static final class MobileHullTypeDesigns {
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final List<MobileHullDesign> designs;

		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, List<MobileHullDesign> designs) {
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
	}

	private final class FleetSeedTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;

		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}

		@Override
		public void run() {
			// The control serial number captured at creation ends the loop if control of the fleet
			// changed or it was destroyed; in that case the tick is not rescheduled.
			if (!fleet.isDestroyed() && fleet.getControlSN() == controlSN) {
				try {
					dispatchSeed(fleet);
				} finally {
					long nextRunMillans = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
					fleet.putAIIntegerValue(112, nextRunMillans);
					context.getTaskManager().scheduleAbsolute(this, nextRunMillans);
				}
			}
		}
	}
}
