package diaspora.storyline.classic.factions.outcast;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.OpinionModifierTrigger;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;
import diaspora.freight.FreightType;
import diaspora.galactic.object.RogueSystem;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
	protected Set<FactionDemand> tributeDemands = new HashSet<>();
	/**
	 * The EnumSet holds each freight type once, however many tribute demands name it.
	 */
	protected Set<FreightType> demandedFreight = EnumSet.noneOf(FreightType.class);

	private final double factionDemandMultiplier;
	private final MunitionModel munitionModel;

	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		OrbitalResourceField field = fleet.getOrbitingResourceField();
		if(field != null) {
			SolarModel model = field.getSolarModel();
			String systemName = nameFactory.getSystemName(faction, model);
			switch(field.getBeltType()) {
			case Filament:
				fleet.setName(nameFactory.getStationName(faction, model, systemName + " Outpost"));
				fleet.putAIIntegerValue(100, 12l);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember1 = addHiveFleetMember(context, fleet, 1);
				// Filament outposts want 200 modules per unit of AI extraction, and other belt
				// types want 500, e.g. extraction 3 gives 600 against 1500.
				baseMember1.setDesiredModules(200l*field.getAIExtraction());
				return baseMember1;
			default:
				fleet.setName(nameFactory.getStationName(faction, model, systemName + " Outpost"));
				fleet.putAIIntegerValue(100, 2l);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember2 = addHiveFleetMember(context, fleet, 1);
				baseMember2.setDesiredModules(500l*field.getAIExtraction());
				return baseMember2;
			}
		}
		Planet linkedPlanet = fleet.getLinkedPlanet();
		if(linkedPlanet != null) {
			String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
			SolarModel model = linkedPlanet.getSolarModel();
			Orbitable primaryOrbitable = model.getPrimaryOrbitable();
			if(linkedPlanet instanceof RockyPlanet) {
				RockyPlanet planet = (RockyPlanet)linkedPlanet;
				if(planet == primaryOrbitable) {
					//Hub.
					fleet.putAIIntegerValue(100, 18l);
					fleet.setName(systemName);
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addHubFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(getRandomModules(2500000l, context.getRandomizer()));
					return baseMember;
				} else {
					// A non-primary rocky planet that is neither a seed nor a mine candidate gets
					// no base here and falls through to the orbiting check below.
					if(OutcastGroupStaticData.isPlanetSeedCandidate(model, planet)) {
						//Habitat.
						fleet.putAIIntegerValue(100, 1l);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
						baseMember.setDesiredModules(200000l);
						return baseMember;
					} else if(OutcastGroupStaticData.isPlanetMineCandidate(planet)) {
						//Mine.
						fleet.putAIIntegerValue(100, 19l);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						LightweightBaseFleetMember baseMember = addBaseManufacturingFleetMember(context, fleet, 1);
						baseMember.setDesiredModules(getRandomModules(50l*linkedPlanet.getAIExtraction(), context.getRandomizer()));
						return baseMember;
					}
				}
			} else if(linkedPlanet instanceof Satellite) {
				Satellite satellite = (Satellite)linkedPlanet;
				//Habitat.
				fleet.putAIIntegerValue(100, 1l);
				fleet.setDesignation(Designation.General);
				// Ordinal 1 maps to 'a', so parent ordinal 4 with satellite ordinal 3 gives
				// "<system> IVc".
				char satelliteIdentifier = (char)('a'+(satellite.getOrdinal()-1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteIdentifier));
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(200000l);
				return baseMember;
			}
		}
		Orbitable orbiting = fleet.getOrbiting();
		if(orbiting != null) {
			SolarModel model = orbiting.getSolarModel();
			if(orbiting == model.getPrimaryOrbitable()) {
				//Hub around the primary.
				fleet.putAIIntegerValue(100, 16l);
				fleet.setName(nameFactory.getHubName(faction, model));
				fleet.setDesignation(Designation.General);
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addHubFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(getRandomModules(2500000l, context.getRandomizer()));
				return baseMember;
			}
		}
		// Reached when no resource field, no matching linked planet and no primary orbit applies.
		return null;
	}

	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
		Planet linkedPlanet = fleet.getLinkedPlanet();
		if(linkedPlanet!=null) {
			SolarModel model = linkedPlanet.getSolarModel();
			Orbitable primaryOrbitable = model.getPrimaryOrbitable();
			String systemName = nameFactory.getSystemName(faction, model);
			if(linkedPlanet instanceof RockyPlanet) {
				RockyPlanet planet = (RockyPlanet)linkedPlanet;
				// Every rocky planet gets a base here: seed candidates get a habitat, all others
				// get a mine.
				if(OutcastGroupStaticData.isPlanetSeedCandidate(linkedPlanet.getSolarModel(), planet)) {
					//Habitat.
					fleet.putAIIntegerValue(100, 1l);
					if(planet == primaryOrbitable) {
						fleet.setName(systemName);
					} else {
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					}
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(25000l);
					return baseMember;
				} else {
					//Mine.
					fleet.putAIIntegerValue(100, 19l);
					if(planet == primaryOrbitable) {
						fleet.setName(systemName);
					} else {
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					}
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					LightweightBaseFleetMember baseMember = addBaseManufacturingFleetMember(context, fleet, 1);
					baseMember.setDesiredModules(getRandomModules(50l*linkedPlanet.getAIExtraction(), context.getRandomizer()));
					return baseMember;
				}
			} else if(linkedPlanet instanceof Satellite) {
				Satellite satellite = (Satellite)linkedPlanet;
				//Habitat.
				fleet.putAIIntegerValue(100, 1l);
				fleet.setDesignation(Designation.General);
				// In a rogue system a satellite is named by its own ordinal alone, e.g. ordinal 2
				// gives "<system> II", with no letter suffix.
				if(model.getVolume() instanceof RogueSystem) {
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(satellite.getOrdinal())));
				} else {
					char satelliteIdentifier = (char)('a'+(satellite.getOrdinal()-1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteIdentifier));
				}
				establishControl(fleet);
				LightweightBaseFleetMember baseMember = addBaseHabitatFleetMember(context, fleet, 1);
				baseMember.setDesiredModules(25000l);
				return baseMember;
			}
		}
		return null;
	}

	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long engageability) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(
				context.getUIDManager().obtainShipUID(), engageability,
				OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
		member.init(context);

		member.setFleet(fleet);
		member.recover();

		return member;
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String reference) {
		return OutcastGroupStaticData.getBaseTemplate(reference);
	}

	@Override
	public MountingList getBaseMountingList(FleetMember baseMember) {
		// The lock is held for the whole mounting build and released in the finally block.
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			long volumeCap = baseMember.getHardpointVolumeLimit();
			int countCap = baseMember.getHardpointCountLimit();
			MountingList mountingList = new MountingList();
			Designation des = baseMember.getDesignation();
			switch(des) {
			case Extraction:
			case Manufacturing:
				// Extraction and Manufacturing bases get half the hardpoint volume with integer
				// division, e.g. 9001 becomes 4500; the count limit stays as it is.
				volumeCap /= 2;
				break;
			default:
				break;
			}

			//Keep adding mounting pairs with growing size; after a failure restart at the smallest size, until retries run out.
			int size = 50;
			// The fifth failed pair ends the loop: retries runs 3, 2, 1, 0, and reaching -1 breaks
			// out.
			int retries = 4;
			while(true) {
				// A pair counts only if both mountings fit; when NovaEmission fails, AntiMatter is
				// not tried at that size.
				if(tryAddMounting(mountingList, EmplacementType.NovaEmission, size, 4, volumeCap, countCap) && tryAddMounting(mountingList,
						EmplacementType.AntiMatter, size, 4, volumeCap, countCap)) {
					// Sizes go 50, 100, 200 … 51200, then min() caps the next one at 100000; after
					// a pair fits at 100000 the sequence starts over at 50.
					if(size >= 100000) {
						size = 50;
					} else {
						size = Math.min(100000, size*2);
					}
					continue;
				}
				retries--;
				if(retries < 0) {
					break;
				}
				size = 50;
			}

			return mountingList;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {
		return passiveRouteConstraint;
	}

	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	public String getRandomFleetNumber(Random random) {
		int num = getRandomFleetReportingNumber(random);
		return NameUtil.getOrdinal(num);
	}

	public int getRandomFleetReportingNumber(Random random) {
		// nextInt(999) yields 0..998, so the reporting number is 1..999.
		return 1+random.nextInt(999);
	}

	public String getRandomInterdictionFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Interceptors";
	}

	@Override
	protected String getAssaultFleetName(Fleet fleet, SolarModel targetModel){
		return getRandomAssaultFleetName(targetModel, context.getRandomizer());
	}

	@Override
	protected String getDefenceFleetName(Fleet fleet, SolarModel model){
		return getRandomDefenceFleetName(model, context.getRandomizer());
	}

	public String getRandomAssaultFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Berserkers";
	}

	public String getRandomDefenceFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Guards";
	}

	public String getRandomScoutFleetName(SolarModel model, Random random) {
		return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, model) + " Seekers";
	}

	public String getRandomGeneralFleetName(Random random) {
		// Example: route 'K' and number 7 give "AGK007"; the number is zero-padded to three
		// digits.
		return String.format("AG%c%03d", getRandomFleetRouteIdentifier(random), getRandomFleetReportingNumber(random));
	}

	public static char getRandomFleetRouteIdentifier(Random random) {
		// nextInt(26) picks an offset of 0..25, giving 'A' through 'Z'.
		return (char)((byte)('A')+random.nextInt('Z'-'A'+1));
	}

	@Override
	protected int getCulturalExchangeTreatyPrerequisite(){
		return 10;
	}

	@Override
	public BigInteger getRestitutionDrams(FactionRelation relation){
		int tributePressure = relation.getOpinionModifier(OpinionModifierTrigger.Tribute);
		int miningPressure = relation.getOpinionModifier(OpinionModifierTrigger.MiningViolation);
		// Null rather than zero means nothing is owed; acceptRestitution sets both modifiers to 0,
		// which leads back to this branch.
		if(tributePressure >= 0 && miningPressure >= 0) {
			//No restitution required.
			return null;
		}
		// Worked example: tribute -2, mining -1, multiplier 1.5 gives 20000000*2*1.5 + 20000000*1
		// = 80000000. Only the tribute share is scaled by the multiplier.
		return BigInteger.valueOf((long)(20000000*-tributePressure*factionDemandMultiplier) + 20000000*-miningPressure);
	}

	@Override
	public void acceptRestitution(Faction requisitor){
		FactionRelation tradeFactionRel = faction.getRelationTo(requisitor);
		tradeFactionRel.setOpinionModifier(OpinionModifierTrigger.Tribute, 0);
		tradeFactionRel.setOpinionModifier(OpinionModifierTrigger.MiningViolation, 0);
	}

	@Override
	public void playerDemandAdded(FactionDemand demand){
		super.playerDemandAdded(demand);

		switch(demand.getType()) {
			case Tribute:
				tributeDemands.add(demand);
				TributeFactionDemandModel tributeModel = (TributeFactionDemandModel)demand.getModel();
				demandedFreight.add(tributeModel.getFreightType());
				break;
			default:
				break;
		}
	}

	@Override
	public void playerDemandRemoved(FactionDemand demand){
		super.playerDemandRemoved(demand);

		switch(demand.getType()) {
			case Tribute:
				TributeFactionDemandModel tributeModel = (TributeFactionDemandModel)demand.getModel();
				// The tribute modifier is shrunk only when a demand still in force is satisfied;
				// expired demands leave it unchanged.
				if(!demand.isExpired() && tributeModel.isSatisfied()) {
					faction.getRelationTo(context.getFactionManager().getPlayerFaction())
						.shrinkOpinionModifier(OpinionModifierTrigger.Tribute, 1);
				}
				tributeDemands.remove(demand);
				demandedFreight.remove(tributeModel.getFreightType());
				break;
			default:
				break;
		}
	}

	@Override
	public void evacuateFleet(Fleet fleet){
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			// Destroyed fleets and fleets that cannot jump are left alone.
			if(fleet.isDestroyed()) {
				return;
			}
			if(!fleet.isJumpCapable()) {
				return;
			}
			//Proceed to evac target...
			String evacTargetUID = fleet.getAIStringValue(111);
			if(evacTargetUID != null) {
				SolarModel evacTarget = context.getGalacticModel().getSolarModelByUID(evacTargetUID);
				if(evacTarget != null && fleet.getSolarModel() != evacTarget) {
					fleet.sacrificeForJump();
					fleet.generalJump(evacTarget, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}
			//Otherwise jump to a random adjacent system.
			ArrayList<SolarModel> adjSystems = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> knownSet = faction.getAIStringSetValues(104);
			Iterator<SolarModel> itAdj = adjSystems.iterator();
			while(itAdj.hasNext()) {
				SolarModel adj = itAdj.next();
				// Only a faction hostile to the player drops adjacent systems listed in its set
				// 104; other factions keep all of them.
				if(faction.isHostileTowardsPlayer() && knownSet.contains(adj.getUID())) {
					//Avoid venturing into possibly patrolled systems!
					itAdj.remove();
				}
			}
			if(adjSystems.size() > 0) {
				SolarModel jumpTarget = adjSystems.get(context.getRandomizer().nextInt(adjSystems.size()));
				// The current system goes to 107 and the chosen system to 111, so a later call
				// that finds the fleet elsewhere heads back toward that target through the branch
				// above.
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, jumpTarget.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(jumpTarget, DEFAULT_TASK_CALLBACK);
			} else {
				//Fall back to the home system.
				SolarModel homeSystem = getHomeSystem(fleet);
				// Without a home system UID in 109, the fleet stays where it is.
				if(homeSystem==null) {
					return;
				}
				if(fleet.getSolarModel() == homeSystem) {
					//If fleet is already in home system, wait it out.
					return;
				}
				fleet.putAIStringValue(111, homeSystem.getUID());
				fleet.sacrificeForJump();
				fleet.generalJump(homeSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
			}
		} finally {
			lock.unlock();
		}
	}

	private SolarModel getHomeSystem(Fleet fleet) {
		String uid = fleet.getAIStringValue(109);
		if(uid != null) {
			return context.getGalacticModel().getSolarModelByUID(uid);
		} else {
			return null;
		}
	}

	@Override
	public Fleet getPrimarySovereignFleet(SolarModel model){
		for(Fleet fleet : model.getFactionFleets(faction)) {
			// Only AI value 100 codes 2, 16 and 18 count as sovereign. These are set for
			// non-Filament belt outposts and for the two hub cases in addOrbitalFleetMember, so
			// fleets coded 12, 1 or 19 are never returned. The first match in the faction's fleet
			// order wins.
			Long key = fleet.getAIIntegerValue(100);
			if(key != null) {
				switch(key.intValue()) {
					case 2:
					case 16:
					case 18:
						return fleet;
					default:
						break;
				}
			}
		}
		return null;
	}

	@Override
	protected void beginHostilities(Faction hostileFaction){
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// A set, so a system holding several of the faction's fleets is checked only once.
			Set<SolarModel> systems = new HashSet<>();
			for(Fleet fleet : faction.getFleetsList()) {
				if(fleet.getSolarModel() != null) {
					systems.add(fleet.getSolarModel());
				}
			}

			// The systems are gathered while the lock is held, and the per-system checks are
			// handed to the task manager as a single task.
			context.getTaskManager().execute(new Runnable(){
				@Override
				public void run() {
					for(SolarModel model : systems) {
						checkOffence(model);
						checkSystemGuard(model);
						checkSystemTackle(model);
						checkSystemInterdiction(model);
					}
				}
			});
		} finally {
			lock.unlock();
		}
	}
}
