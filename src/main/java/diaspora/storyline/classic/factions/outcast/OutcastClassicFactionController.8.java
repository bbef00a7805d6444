package diaspora.storyline.classic.factions.outcast;
import diaspora.faction.Faction;
import diaspora.faction.FactionNeighbour;
import diaspora.faction.Government;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.freight.FreightType;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.settings.SettingsListener;
import diaspora.settings.SettingsManager;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import diaspora.storyline.classic.FactionMarketQuote;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
	
	private final ClassicFactionMerchandisePrices merchandisePrices;

	/**
	 * Rare freight types are gathered from the resources and indigenous life of every occupied
	 * system. Repeats collapse in the set, and resources without a rare freight type are ignored.
	 */
	private Set<FreightType>getAvailableRares(Faction faction) {
		Set<FreightType> rares = new HashSet<FreightType>();
		for(final SolarModel model: faction.getOccupiedSystemsSet()) {
			for(final ResourceType resource: model.getResourceTypes()) {
				switch(resource) {
				case MERCHANDISE_GEMSTONES:
					rares.add(FreightType.MERCHANDISE_GEMSTONES);
					break;
				case MERCHANDISE_MINERALS_ORNAMENTAL:
					rares.add(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL);
					break;
				case E_FILAMENTS:
					rares.add(FreightType.REFINED_E_FILAMENTS);
					break;
				case Q_FILAMENTS:
					rares.add(FreightType.REFINED_Q_FILAMENTS);
					break;

				case METALS_RARE:
					rares.add(FreightType.REFINED_METALS_RARE);
					break;

				case METALS_SUPERHEAVY:
					rares.add(FreightType.REFINED_METALS_SUPERHEAVY);
					break;

				default:
					continue;
				}
			}
			
			for(final IndigenousLife life: model.getIndigenousLife()) {
				switch(life) {
				case BEVERAGE:
					rares.add(FreightType.MERCHANDISE_BEVERAGE);
					break;
				case FRUIT:
					rares.add(FreightType.MERCHANDISE_FRUIT);
					break;
				case PETS:
					rares.add(FreightType.MERCHANDISE_PETS);
					break;
				case PSYCHOACTIVE:
					rares.add(FreightType.MERCHANDISE_PSYCHOACTIVE);
					break;
				case SPICE:
					rares.add(FreightType.MERCHANDISE_SPICES);
					break;
				case FLOWERS:
					rares.add(FreightType.MERCHANDISE_FLOWERS);
					break;
				case OILS:
					rares.add(FreightType.MERCHANDISE_ESSENTIAL_OILS);
					break;
				}
			}
		}
		return rares;
	}
	
	protected Set<FactionDemand> tributeDemands = new HashSet<FactionDemand>();

	private void scheduleSeed(Fleet fleet) {
		final Long nextTickTime = fleet.getAIIntegerValue(112);
		long nextTick;
		// The next tick time is kept in the fleet's AI value 112, so a fleet that already has one
		// resumes at that time instead of starting a new interval.
		if(nextTickTime == null) {
			nextTick = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, nextTick);
		} else {
			nextTick = nextTickTime;
		}
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), nextTick);
	}

	@Override
	public boolean isFactionViable() {
		return faction.getNumberOccupiedSystems() > 0;
	}
	
	@Override
	protected void militaryJump(final Fleet fleet, final SolarModel target) {
		fleet.asyncGeneralJump(target, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
	}

	@Override
	public void governmentUpdated(Faction faction, Government value) {
		ReentrantLock mutex = getLock();
		
		mutex.lock();
		try {
			updateAnimosity();
			if(!isDemanding(value)) {
				Faction pf = context.getFactionManager().getPlayerFaction();
				if(tributeDemands.size() > 0) {
					// The loop iterates over a copy, so it is unaffected if removing a demand
					// changes tributeDemands.
					for(FactionDemand d: new HashSet<FactionDemand>(tributeDemands)) {
						pf.removeDemand(d);
					}
				}
				FactionRelation relation = faction.getRelationTo(pf);
				relation.setOpinionModifier(OpinionModifierTrigger.Tribute, 0);
			}
			
			if(faction.getAlliance() == null) {
				for(Faction f: faction.getHostileMajorFactions()) {
					if(f.getAlliance() != null) {
						continue;
					}

					
					// Peace is offered only to Interior or Outcast factions outside any alliance.
					switch(f.getGroup()) {
					case Interior:
					case Outcast:
						break;

					default:
						continue;
					}
					
					// Peace requires that neither government holds antipathy toward the other.
					if(!isAntipathy(value, f.getGovernment()) && !isAntipathy(f.getGovernment(), value)) {
						effectNPCPeace(faction, f);
					}
				}
			}
		} finally {
			mutex.unlock();
		}

	}
	
	@Override
	protected void preAssault() {
		super.preAssault();
		
		String uid = faction.removeAIStringValue(145);
		// The stored UID is removed whether or not it is used, so it gets only one chance, with
		// odds of 1 in 20.
		if(uid != null && context.getRandomizer().nextInt(20) == 0) {
			Faction other = context.getFactionManager().getFactionByUID(uid);
			if(other != null) {
				declareWar(other);
			}
		}
	
		final int conflictStage = getConflictStage();
		if(faction.getHostileMajorFactions().size() == 0  && conflictStage > 0) {
			long nextTestTick = faction.getAIIntegerValue(133, 0l);
			// The countdown drops by one on every call and stops at zero. The test below uses the
			// value read before the decrement.
			faction.putAIIntegerValue(133, Math.max(0l, nextTestTick - 1l));
			
			if(nextTestTick <= 0l) {
				List<FactionNeighbour> neighbours = faction.getFactionNeighbours();
				double threat = faction.getAlliedThreat();
				if(threat > 0.0) {

					Faction backstab = null;
					double deficit = 0.0;
					
					for(FactionNeighbour n: neighbours) {
						Faction political = n.getFaction();
						// The player faction is handled separately and never reaches the antipathy
						// check below. It becomes a candidate only when outcast hostility is 4 or
						// more, the government is aggressive, the conflict stage is at least 3,
						// and opinion is -50 or lower.
						if(political.isPlayerFaction()) {
							if(!faction.isAlliedWith(political) && 
									context.getSettingsManager().getOutcastHostility() >= 4 && faction.getGovernment().isAggressive()) {
								if(conflictStage >= 3) {
									double selfThreat = faction.getThreat();
									if(selfThreat > 0.0) {
										double ratio = political.getThreat() / selfThreat;
										// Rivalry scales with the player's threat relative to our
										// own. For example, player threat 50 against our 100 gives
										// a ratio of 0.5 and a modifier of -20.
										faction.getRelationTo(political).setOpinionModifier(OpinionModifierTrigger.Rivalry, (int)(ratio * -40.0));
									}
									if(faction.getRelationTo(political).getOpinion() <= -50) {
										selfThreat =  political.getAlliedThreat() - political.getAlliedHostileThreat();
										// Among the candidates, the target with the lowest net
										// threat (allied threat minus allied hostile threat) is
										// chosen.
										if(backstab == null || selfThreat < deficit) {
											backstab = political;
											deficit = selfThreat;
										}
									}
								}
							} else {
								// Rivalry is cleared whenever the hostility or aggression
								// condition does not hold.
								faction.getRelationTo(political).setOpinionModifier(OpinionModifierTrigger.Rivalry, 0);
							}
							continue;
						}
						
						if(!faction.isAlliedWith(political) && isAntipathy(faction.getGovernment(), political.getGovernment())) {
							double selfThreat = political.getAlliedThreat() - political.getAlliedHostileThreat();
							if(backstab == null || selfThreat < deficit) {
								backstab = political;
								deficit = selfThreat;
							}
						}
					}

					if(backstab != null) {
						long wearyness = faction.getAIIntegerValue(146, 0l);
						// Worked example: threat 3.0 and deficit 1.0 give (3.0 / 1.0 - 1.1) * 0.05
						// = 0.095, under the 0.1 cap. A weariness of 10 then takes off 0.05,
						// leaving 0.045. A deficit of zero or less gives the full 0.1. At
						// weariness 20 or more the chance is never above zero, so no war is
						// declared.
						double prob = Math.min(0.1, deficit <= 0.0 ? 0.1 : (threat / deficit - 1.1) * 0.05) - wearyness * 0.005;
						if(prob > 0.0 && context.getRandomizer().nextDouble() <= prob) {
							declareWar(backstab);
							// After a declaration, the next backstab test waits 4 to 8 calls (4 +
							// 0..2 + 0..2).
							faction.putAIIntegerValue(133, 4 + context.getRandomizer().nextInt(3) + context.getRandomizer().nextInt(3));
						}
					}
				}
			}
			
		}
	}
	
	@Override
	protected int getAssaultFleetMaxSize() {
		return 600;
	}
	
	@Override
	protected Set<SolarModel> getDiscoveredPlayerSystems() {
		Set<String> playerSystems = faction.getAIStringSetValues(104);
		Set<SolarModel> discovered = new TreeSet<SolarModel>();
		// UIDs that no longer resolve to a system are skipped.
		for(String uid: playerSystems) {
			SolarModel system = context.getGalacticModel().getSolarModelByUID(uid);
			if(system != null) {
				discovered.add(system);
			}
		}
		return discovered;
	}
	
	@Override
	public void resetAssault(Fleet fleet) {
		ReentrantLock mutex = getLock();
		mutex.lock();
		try {
			if(fleet != null) {
				// The system is read before super.resetAssault, so the seed check applies to where
				// the fleet was.
				SolarModel old = fleet.getSolarModel();
				super.resetAssault(fleet);
				if(old != null && old.getPrimarySovereign() == null && isSeedCandidate(old)) {
					Fleet seed = null;
					for(Fleet f: old.getFactionFleets(faction)) {
						final Long aiValue = f.getAIIntegerValue(100);
						if(aiValue == null) {
							continue;
						}
						// Values 16 and 18 are the markers assaultSeedPrimary sets on hub and
						// planet seeds. If such a fleet already exists, no second seed is created.
						switch(aiValue.intValue()) {
						case 16:
						case 18:
							seed = f;
							break;
							
						default:
						}
					}
					
					if(seed == null) {
						assaultSeedPrimary(old, fleet);
					}
				}
			}
		} finally {
			mutex.unlock();
		}
	}	
	
	private Fleet createAssaultSeedFleet(Fleet assault) {
		// At most two mobile members of type "ACR" are taken, picked at random by the shuffle.
		int count = 2;
		List<FleetMember> availableSeedComponents = new LinkedList<FleetMember>();
		
		List<FleetMember> constituents = new LinkedList<FleetMember>(assault.getConstituents());
		Collections.shuffle(constituents);
		
		for(FleetMember member: constituents) {
			if(!member.isMobile() || !member.getType().equals("ACR")) {
				continue;
			}
			
			if(count > 0) {
				availableSeedComponents.add(member);
				--count;
			}
		}
		
		// With no eligible member, no fleet is made and null is returned.
		if(availableSeedComponents.size() > 0) {
			FleetDescriptor fd = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet fleet = new Fleet(fd);
			fleet.init(context);
			
			for(FleetMember member: availableSeedComponents) {
				member.getDockModel().removeAll();
				member.setFleet(fleet);
			}
			
			// This marker is overwritten with 16 or 18 by assaultSeedPrimary once the primary type
			// is known.
			fleet.putAIIntegerValue(100, 15L);
			fleet.spawnFrom(assault);
			fleet.setDesignation(Designation.Habitat);
			orbitPrimary(fleet);
			return fleet;
		}
		
		return null;
	}

	private void assaultSeedPrimary(SolarModel target, Fleet assault) {
		Orbitable primary = target.getPrimaryOrbitable();
		if(primary == null) {
			return;
		}
		
		Fleet newlyOwnedHub = createAssaultSeedFleet(assault);
		if(newlyOwnedHub == null) {
			return;
		}
		
		if(primary instanceof RockyPlanet) {
			String name = nameFactory.getSystemName(faction, target);
			
			newlyOwnedHub.putAIIntegerValue(100, 18L);

			newlyOwnedHub.setName(name);
		} else {
			newlyOwnedHub.putAIIntegerValue(100, 16L);
			newlyOwnedHub.setName(nameFactory.getHubName(faction, target));
		}
		newlyOwnedHub.putAIStringValue(120, primary.getUID());
		
		newlyOwnedHub.buildOrbital(primary);
		newlyOwnedHub.setDesignation(Designation.General);
		establishControl(newlyOwnedHub);
	}
	
	@Override
	public boolean canProposeLegislation() {
		return true;
	}
	
	@Override
	protected int getDefenceFleetMaxSize() {
		return 0;
	}

	@Override
	protected int getDesiredNumberDefenceFleets() {
		return 0;
	}

	@Override
	protected double getDesiredDefenceFleetThreat() {
		return 0;
	}

	@Override
	protected void updateWarWeariness() {
		long weariness = faction.getAIIntegerValue(146, 0l);
		if(faction.getHostileMajorFactionCount() > 0) {
			// While at war, weariness rises by one on half of calls on average. In peace it falls
			// by two per call.
			if(context.getRandomizer().nextDouble() < 0.5) {
				faction.putAIIntegerValue(146, weariness + 1l);
			}
		} else if(weariness > 0l) {
			faction.putAIIntegerValue(146, weariness - 2l);
		}
	}

	@Override
	protected EnumSet<Government> getCompatibleGovernments() {
		EnumSet<Government> compatible = super.getCompatibleGovernments();
		// Federation governments are never compatible with this faction.
		compatible.remove(Government.Federation);
		return compatible;
	}

	@Override
	public void playerBuildRateChanged(SettingsManager source, double oldValue, double newValue) {
	}

	@Override
	public void aiBuildRateChanged(SettingsManager source, double oldValue, double newValue) {
	}
	
	@Override
	public void storylineProgressionRateChanged(SettingsManager source, double oldValue, double newValue) {
		
	}
	
	@Override
	public void flagsChanged(SettingsManager source, int oldValue, int newValue) {
	}

	@Override
	public void interiorHostilityChanged(SettingsManager source, int oldValue, int newValue) {
	}
	
	@Override
	public void outcastHostilityChanged(SettingsManager source, int oldValue, int newValue) {
		updatePlayerAnimosity();
	}
	

	@Override
	public boolean checkSeedPrecondition(SolarModel model) {
		// Until the neutral zone is dissolved, only systems at a proportional distance of 1.0 or
		// more from the centre can be seeded.
		if(!isNeutralZoneDissolved() && model.getProportionalDistanceFromCentre() < 1.0) {
			return false;
		}
		// While hostile to the player, only systems with zero desired threat qualify.
		return !isNonPlayerOccupied(model) && (!model.isPlayerOccupied() || model.isRecentConquest(faction)) && (!faction.isPlayerHostile() || getDesiredThreat(model) == 0.0);
	}
	
	private final class FleetSeedTick implements Runnable {
		private final Fleet fleet;
		/**
		 * The control serial number is captured at creation. If it changes later, the tick stops
		 * without rescheduling.
		 */
		private final int controlSN;
		
		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}
		@Override
		public void run() {
			// stop once the fleet is gone or has been taken over by another controller
			if(fleet.isDestroyed() || fleet.getControlSN() != controlSN) {
				return;
			}
			try {
				dispatchSeed(fleet);
			} finally {
				// The reschedule sits in finally, so the tick continues even if dispatchSeed
				// throws. It also refreshes value 112 for scheduleSeed.
				long nextTick = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
				fleet.putAIIntegerValue(112, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}

	private final class FactionDemandTick implements Runnable {
		public FactionDemandTick() {
		}

		@Override
		public final void run() {
			try {
				considerDemand();
			} finally {
				long nextTick = context.getClock().getTimeInMillans() + getDemandTickDurationMillans();
				faction.putAIIntegerValue(121, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);			
			}
		}
	}

	
	@Override
	public FactionMarketQuote getQuote(FreightType freight) {
		return merchandisePrices.getQuote(freight);
	}

	private final class FactionTreatyOpinionTick implements Runnable {
		public FactionTreatyOpinionTick() {
		}

		@Override
		public final void run() {
			try {
				Faction pf = context.getFactionManager().getPlayerFaction();
				FactionRelation relation = faction.getRelationTo(pf);
				if(relation.isActiveTreaty(TreatyType.CulturalExchange)) {
					double population = faction.getPopulation();
					// Culture points are read and reset to zero in one step, so each tick judges
					// only what was gathered since the last one.
					long culturePoints = faction.getAndSetAIIntegerValue(144, 0l);
					if(population > 0.0 && culturePoints > 0l) {
						int sensitivity = Math.max(0, relation.getOpinionModifier(OpinionModifierTrigger.CulturalInfluence));
						// The expectation doubles with each point of sensitivity. For example,
						// population 100 at sensitivity 3 expects 800. More than 1600 points may
						// raise the sensitivity, and fewer than 800 may lower it.
						double expectation = population * Math.pow(2.0, sensitivity);
						if(culturePoints > 2.0 * expectation) {
							// Sensitivity is raised only while below 20, which keeps 2^sensitivity
							// bounded.
							if(sensitivity < 20 && context.getRandomizer().nextDouble() < 0.5) {
								relation.setOpinionModifier(OpinionModifierTrigger.CulturalInfluence, sensitivity + 1);
							}
						} else if(culturePoints < expectation) {
							if(context.getRandomizer().nextDouble() < 0.5) {
								relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
							}
						}
					} else {
						relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
					}
				} else {
					relation.shrinkOpinionModifier(OpinionModifierTrigger.CulturalInfluence, 1);
				}
				
				Treaty looping = relation.getActiveTreaty(TreatyType.NonAggressionPact);
				if(looping != null) {
					// goodwill grows with the age of the pact, capped at the maximum modifier
					final int maxOpinionModifier = 10;
					final int periods = 16;
					// Goodwill rises one point per 16 blocks of 4294967296 clock units since the
					// pact was created, capped at 10. For example, 48 blocks elapsed gives 3.
					int goodWill = (int)Math.min(maxOpinionModifier, (context.getClock().getTimeInMillans() - looping.getCreationTimeMillans()) / 4294967296L / periods);
					relation.setOpinionModifier(OpinionModifierTrigger.NonAggressionPact, goodWill);
				}

				if(faction.isAlliedWith(pf)) {
					long allianceTime = Math.max(faction.getAIIntegerValue(138, 0l), faction.getAIIntegerValue(138, 0l));
					// Loyalty rises one point per 8 blocks of 4294967296 units since the stored
					// time, capped at 20. If no time is stored, the default 0 counts the whole
					// clock time.
					int loyalty = (int)Math.min(20, (context.getClock().getTimeInMillans() - allianceTime) / 4294967296L / 8);
					relation.setOpinionModifier(OpinionModifierTrigger.Alliance, loyalty);
				}
			} finally {
				long nextTick = context.getClock().getTimeInMillans() + getTreatyOpinionTickDurationMillans();
				faction.putAIIntegerValue(117, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);			
			}
		}
	}
	
	private final class NewLegislationTick implements Runnable {
		public NewLegislationTick() {
		}

		@Override
		public void run() {
			final long now = context.getClock().getTimeInMillans();
			final long nextTick = now + getLegislativeTickDurationMillans();
			// The next tick is recorded before the work runs, so it is stored even if
			// addPendingLegislation throws.
			faction.putAIIntegerValue(149, nextTick);
			try {
				addPendingLegislation(now);
			} finally {
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}
	
	private final class CheckPendingLegislationTick implements Runnable {
		public CheckPendingLegislationTick() {
		}

		@Override
		public void run() {
			final long now = context.getClock().getTimeInMillans();
			try {
				checkPendingLegislation(now);
			} finally {
				if(faction.getPendingLegislationCount() > 0) {
					// wake up at the earliest pending deadline
					long next = -1l;
					for(PendingLegislation pending: faction.getPendingLegislation()) {
						// -1 marks that no deadline has been seen yet. The task then wakes at the
						// earliest deadline.
						if(next < 0l || pending.getDeadlineMillans() < next) {
							next = pending.getDeadlineMillans();
						}
					}
					context.getTaskManager().scheduleAbsolute(this, next);
				} else {
					// With nothing pending, the check falls back to a fixed polling interval.
					context.getTaskManager().scheduleAbsolute(this, now + getPendingLegislationTickTimeMillans());
				}
			}
		}
	}
	
}
