package diaspora.storyline.classic.factions.involved;
import diaspora.freight.FreightStoreLimits;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.composition.ShipyardCapacityFleetComposition;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.AbstractClassicFactionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class InvolvedClassicFactionController extends AbstractClassicFactionController
{
	private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();

	private final Set<Fleet> svFleets = new HashSet<Fleet>();
	
	private final Set<Fleet> contactFleets = new HashSet<Fleet>();
	
	private final ShipyardCapacityFleetComposition seedFleetComposition = new ShipyardCapacityFleetComposition();
	
	private int controlSN = 0;
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

	private static final class MobileHullTypeDesigns
	{
		private final String type;
		private final int minClassCount;
		private final int maxTypeCount;
		private final MobileHullDesign [] designs;
		
		public MobileHullTypeDesigns(String type, int minClassCount, int maxTypeCount, MobileHullDesign [] designs)
		{
			this.type = type;
			this.minClassCount = minClassCount;
			this.maxTypeCount = maxTypeCount;
			this.designs = designs;
		}
	}

	private void dispatchSeed(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			SolarModel solarModel = fleet.getSolarModel();
			if (solarModel == null) return;
			// seedFleetComposition is shared scratch state filled here. It is only read while the
			// lock is held.
			fleet.getFleetComposition(seedFleetComposition);
			Set<AbstractClassicFactionController.SystemNeighbour> candidates = new HashSet<AbstractClassicFactionController.SystemNeighbour>();
			for (AbstractClassicFactionController.SystemNeighbour neighbour : getNeighbouringSystems(solarModel))
			{
				if (isSeedCandidate(neighbour.neighbour))
				{
					candidates.add(neighbour);
				}
			}
			// fall back to a previously remembered seed target
			String seedTargetUID = faction.getAIStringValue(125);
			if ((candidates.size() == 0) && (seedTargetUID != null))
			{
				SolarModel seedTarget = context.getGalacticModel().getSolarModelByUID(seedTargetUID);
				if ((seedTarget != null) && isSeedCandidate(seedTarget))
				{
					candidates.add(new AbstractClassicFactionController.SystemNeighbour(solarModel, seedTarget));
				}
			}
			if (candidates.size() > 0)
			{
				// TreeSet uses natural ordering, so SolarModel must be Comparable. It stops a
				// second fleet being sent to a system that several neighbour entries point at.
				Set<SolarModel> dispatched = new TreeSet<SolarModel>();
				for (AbstractClassicFactionController.SystemNeighbour neighbour : candidates)
				{
					if (dispatched.contains(neighbour.neighbour)) continue;
					Fleet seedFleet = getNearestIdleSeedFleet(neighbour.neighbour);
					if (seedFleet == null)
					{
						seedFleet = createSeedFleet(fleet, seedFleetComposition);
					}
					if (seedFleet != null)
					{
						// Key 109 records the system the seed fleet leaves from. resetAssault uses
						// it to send the fleet home.
						seedFleet.putAIStringValue(109, seedFleet.getSolarModel().getUID());
						if (neighbour.neighbour == seedFleet.getSolarModel())
						{
							seed(seedFleet, seedFleet.getSolarModel());
						}
						else
						{
							// Key 111 records the destination before the jump, so resetAssault can
							// resume the same jump.
							seedFleet.putAIStringValue(111, neighbour.neighbour.getUID());
							seedFleet.sacrificeForJump();
							seedFleet.generalJump(neighbour.neighbour, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						}
						dispatched.add(neighbour.neighbour);
						// Clear the remembered target once a fleet is actually sent there, so it
						// is not dispatched to twice.
						if ((seedTargetUID != null) && seedTargetUID.equals(neighbour.neighbour.getUID()))
						{
							faction.removeAIStringValue(125);
						}
						continue;
					}
					// No seed fleet could be found or built, so the target is remembered in 125
					// and the fallback above can retry it on a later pass.
					if (!isSeedTarget(neighbour.neighbour.getUID()))
					{
						faction.putAIStringValue(125, neighbour.neighbour.getUID());
					}
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void resetAssault(Fleet fleet)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Priority order: first finish any pending jump to the 111 target. Otherwise return to
			// the 109 base, or orbit its primary if already there.
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) return;
			String targetUID = fleet.getAIStringValue(111);
			if (targetUID != null)
			{
				SolarModel target = context.getGalacticModel().getSolarModelByUID(targetUID);
				if ((target != null) && (fleet.getSolarModel() != target))
				{
					fleet.sacrificeForJump();
					fleet.generalJump(target, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
					return;
				}
			}
			String baseGroupUID = fleet.getAIStringValue(109);
			if (baseGroupUID == null) return;
			SolarModel base = context.getGalacticModel().getSolarModelByUID(baseGroupUID);
			if (base == null) return;
			if (fleet.getSolarModel() == base)
			{
				orbitPrimary(fleet);
				return;
			}
			// Rewrite 111 to the base so an interrupted return jump also resumes.
			fleet.putAIStringValue(111, base.getUID());
			fleet.sacrificeForJump();
			fleet.generalJump(base, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
		}
		finally
		{
			lock.unlock();
		}
	}

	private ArrayList<SolarModel> shuffle(Set<SolarModel> set)
	{
		ArrayList<SolarModel> list = new ArrayList<SolarModel>(set);
		// Shuffles with Collections' own random source, not the context randomizer.
		Collections.shuffle(list);
		return list;
	}
	
	private final long getShipyardTickDurationMillans()
	{
		// Randomised delays are a base plus a random fraction of a spread, cut to long. Here
		// 67,108,864 plus up to 16,777,216 gives the range 67,108,864 to 83,886,080, upper end
		// excluded.
		return (long) (6.7108864E07 + context.getRandomizer().nextDouble() * 1.6777216E07);
	}

	private final long getFreightTickDurationMillans()
	{
		return (long) (6.7108864E07 + context.getRandomizer().nextDouble() * 1.6777216E07);
	}

	private final long getTrafficTickDurationMillans()
	{
		// 4,194,304 plus up to 1,048,576 millans.
		return (long) (4.194304E06 + context.getRandomizer().nextDouble() * 1.048576E06);
	}

	private final long getSVTransitTickDurationMillans()
	{
		return (long) (2.147483648E09 + context.getRandomizer().nextDouble() * 5.36870912E08);
	}

	private final long getContactTickDurationMillans()
	{
		// The spread is half the base here, not a quarter: 134,217,728 plus up to 67,108,864.
		return (long) (1.34217728E08 + context.getRandomizer().nextDouble() * 6.7108864E07);
	}

	private final long getSeedTickDurationMillans()
	{
		return (long) (5.36870912E08 + context.getRandomizer().nextDouble() * 2.68435456E08);
	}
	
	@Override
	protected long getAssaultTickDurationMillans()
	{
		// 4,294,967,296 plus up to 1,073,741,824. The base alone exceeds the int range, so the
		// arithmetic must stay in long.
		return (long) (4.294967296E09 + context.getRandomizer().nextDouble() * 1.073741824E09);
	}

	@Override
	protected long getDefenceTickDurationMillans()
	{
		return (long) (2.147483648E09 + context.getRandomizer().nextDouble() * 1.073741824E09);
	}

	private final long getEncroachmentTickDurationMillans()
	{
		return (long) (5.36870912E08 + context.getRandomizer().nextDouble() * 2.68435456E08);
	}

	private final long getTreatyOpinionTickDurationMillans()
	{
		return (long) (4.294967296E09 + context.getRandomizer().nextDouble() * 2.147483648E09);
	}
	
	@Override
	public void yearlyTick()
	{
		double threat = faction.getThreat();
		List<Double> aiThreat = faction.getAIDoubleList(122);
		// Newest threat goes first. The list is trimmed from the tail once it passes eight
		// entries.
		aiThreat.add(0, threat);
		if (aiThreat.size() > 8) aiThreat.remove(aiThreat.size() - 1);
		faction.putAIDoubleList(122, aiThreat);
	}

	@Override
	public void dailyTick(double threatScore)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			super.dailyTick(threatScore);
			Long playerThreatScore = context.getFactionManager().getPlayerFaction().getAIIntegerValue(50, 0l);
			// establish whether we need to go onto a war footing
			if ((threatScore > 1E15) || (playerThreatScore > 5E6))
			{
				faction.putAIIntegerValue(131, 1l);
			}
			// The next daily tick adds up to 2^24/256 = 65,536 millans of jitter. That time is
			// stored in 123 as well as scheduled.
			long time = context.getClock().getTimeInMillans() + (long) (context.getRandomizer().nextDouble() * 1.6777216E07 / 256.0);
			faction.putAIIntegerValue(123, time);
			context.getTaskManager().scheduleAbsolute(DAILY_TICK, time);
		}
		finally
		{
			lock.unlock();
		}
	}

	private void checkOrbitalComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		// need an orbital
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation()) == 0))
		{
			// Adds the orbital only when the fleet has a base object, more than 10,000 freight
			// capacity and no orbital yet. It wants 8 × 10^12 modules.
			addBigOFleetMember(context, fleet, 1l).setDesiredModules(8000l * 1000l * 1000l * 1000l);
		}
	}
	
	private void checkMajorOutpostComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation()) == 0))
		{
			// Major outposts want 5 × 10^7 modules. Minor outposts check the same template but
			// want 5 × 10^6.
			addOutpostFleetMember(context, fleet, 1l).setDesiredModules(50 * 1000l * 1000l);
		}
	}
	
	private void checkMinorOutpostComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000) && (composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE.getDesignation()) == 0))
		{
			addOutpostFleetMember(context, fleet, 1l).setDesiredModules(5 * 1000l * 1000l);
		}
	}
	
	private void checkBeltBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000))
		{
			int stationCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			OrbitalResourceField field = fleet.getOrbitingResourceField();
			if ((stationCount == 0) && (field != null))
			{
				// Needs an orbited resource field. Belt stations want 100 × extraction modules,
				// while the filament variant wants 400 × for the same template.
				addManufacturingStationFleetMember(context, fleet, 1l).setDesiredModules(100l * field.getAIExtraction());
			}
		}
	}
	
	private void checkFilamentBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		if ((fleet.getBaseObjectUID() != null) && (fleet.getFreightStore().getCapacity() > 10000))
		{
			int stationCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BELT_TEMPLATE.getDesignation());
			OrbitalResourceField field = fleet.getOrbitingResourceField();
			if ((stationCount == 0) && (field != null))
			{
				addManufacturingStationFleetMember(context, fleet, 1l).setDesiredModules(400l * field.getAIExtraction());
			}
		}
	}
	
	private void checkPlanetaryBaseComposition(Fleet fleet, int utilisation, DesignationCountFleetComposition composition)
	{
		Planet planet = fleet.getLinkedPlanet();
		if ((fleet.getFreightStore().getCapacity() > 10000) && (planet != null))
		{
			int habitatCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());
			// The composition counts are read once and not refreshed after adding, so the local
			// counters are what end these loops. A utilisation of zero or less adds no habitats.
			while (habitatCount < Math.min(utilisation, 12))
			{
				addBaseHabitatFleetMember(context, fleet, 1l).setDesiredModules(100l * planet.getAISupport());
				habitatCount++;
			}
			int manufactureCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());
			if (manufactureCount < 1)
			{
				addBaseManufacturingFleetMember(context, fleet, 1l).setDesiredModules(100l * planet.getAISupport());				
			}
			int extractionCount = composition.getStaticMemberCount(InvolvedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());
			// Extraction stations cap at min(7u, 21), so any utilisation of 3 or more gives 21.
			// Each wants 20 × extraction modules, or 80 × on a one-in-three roll.
			while (extractionCount < Math.min(utilisation * 7, 21))
			{
				LightweightBaseFleetMember member = addBaseExtractionFleetMember(context, fleet, 1l);
				long modules = 20l * planet.getAIExtraction();
				if (context.getRandomizer().nextInt(3) == 0)
				{
					modules *= 4;
				}
				member.setDesiredModules(modules);
				extractionCount++;
			}
		}
	}
	
	private boolean onWarFooting()
	{
		// A missing flag counts as not on a war footing.
		return faction.getAIIntegerValue(131, 0l) != 0;
	}
	
	private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long utilisation, AtomicLong usage)
	{
		// Contact designs are always checked first, war designs only on a war footing. A true
		// result means a build failed and the rest of the list is skipped.
		if (checkContactBaseDefenceFleet(fleet, composition, utilisation, usage)) return true;

		if (!onWarFooting()) return false;
		
		// The per-build shipyard cap is a thirtieth of the total, for example a total of 3000
		// gives 100.
		long maxShipyard = composition.getTotalShipyardCapacity() / 30;
		// Maintenance headroom is utilisation minus current mobile upkeep. Each design built
		// spends from it, so later designs may not fit.
		double limit = utilisation - fleet.getMobileMaintenanceSCU();
		if (limit <= 0) return false;
		
		for (int j = 0 ; j < MILITARY_WAR.length ; j++)
		{
			MobileHullTypeDesigns typeDesigns = MILITARY_WAR[j];
			for (int i = 0 ; i < typeDesigns.designs.length ; i++)
			{
				double maintenance = typeDesigns.designs[i].getMaintenanceSCU();
				// The class count comes from the unrefreshed composition, so several designs of
				// one class can be built in the same pass.
				if ((composition.getMemberClassCount(typeDesigns.designs[i].getTypeClass()) < typeDesigns.minClassCount) && 
						(composition.getMaxShipyardCapacity() >= typeDesigns.designs[i].getVolume()) &&
						(limit >= maintenance))
				{
					if (!tryBuildMember(fleet, typeDesigns.designs[i], usage, maxShipyard))
					{
						return true;
					}
					limit -= maintenance;
				}
			}
		}
		return false;
	}
	
	private boolean checkContactBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long utilisation, AtomicLong usage)
	{
		// Same budget rules as checkBaseDefenceFleet, but this applies whether or not the faction
		// is on a war footing.
		long maxShipyard = composition.getTotalShipyardCapacity() / 30;
		double limit = utilisation - fleet.getMobileMaintenanceSCU();
		if (limit <= 0) return false;
		
		for (int j = 0 ; j < MILITARY_CONTACT.length ; j++)
		{
			MobileHullTypeDesigns typeDesigns = MILITARY_CONTACT[j];
			for (int i = 0 ; i < typeDesigns.designs.length ; i++)
			{
				double maintenance = typeDesigns.designs[i].getMaintenanceSCU();
				if ((composition.getMemberClassCount(typeDesigns.designs[i].getTypeClass()) < typeDesigns.minClassCount) && 
						(composition.getMaxShipyardCapacity() >= typeDesigns.designs[i].getVolume()) &&
						(limit >= maintenance))
				{
					if (!tryBuildMember(fleet, typeDesigns.designs[i], usage, maxShipyard))
					{
						return true;
					}
					limit -= maintenance;
				}
			}
		}
		return false;
	}
	
	private boolean checkSVTransitFleet(Fleet fleet, int utilisation, DefaultFleetComposition composition, AtomicLong usage)
	{
		// Aims for one SV transit fleet per occupied system.
		if (svFleets.size() < getOccupiedSystems().size())
		{
			return createSVTransitFleet(fleet, utilisation, composition);
		}
		return false;
	}

	private void scheduleShipyard(Fleet fleet)
	{
		// A stored tick time in 102 is reused, so re-establishing control keeps the existing
		// schedule. A new random delay is drawn only when 102 is absent.
		Long timeMillans = fleet.getAIIntegerValue(102);
		if (timeMillans == null)
		{
			timeMillans = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
			fleet.putAIIntegerValue(102, timeMillans);
		}
		context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), timeMillans);
	}

	@Override
	protected final void establishControlImpl(Fleet fleet)
	{
		// Destroyed or system-less fleets return before receiving a control serial number. Fleets
		// with no class in 100 still receive one.
		if ((fleet.isDestroyed()) || (fleet.getSolarModel() == null)) return;
		
		fleet.setControlSN(++controlSN);
		
		Long fleetClass = fleet.getAIIntegerValue(100);
		if (fleetClass == null) return;
		
		String baseGroupUID;
		
		// Key 100 selects the fleet's role. Classes 1, 2, 12 and 23 set up a base, 16 a hub, and
		// 22 a base with a threat check.
		switch (fleetClass.intValue())
		{
			case 1:
			case 2:
			case 12:
			case 23:
			{
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				fleet.getFreightStore().setLimits(OTHER_LIMITS);
				break;
			}
			case 3:
			{
				// A guard, tackle or interdiction fleet with no stored base adopts its current
				// system as its base group.
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerGuardFleet(baseGroupUID, fleet);
				checkSystemGuard(fleet.getSolarModel());
				break;
			}
			case 5:
			{
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerTackleFleet(baseGroupUID, fleet);
				checkSystemTackle(fleet.getSolarModel());
				break;
			}
			case 8:
			{
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				checkOffence(fleet.getSolarModel());
				break;
			}
			case 10:
			{
				baseGroupUID = fleet.getAIStringValue(109);
				if (baseGroupUID == null)
				{
					baseGroupUID = fleet.getSolarModel().getUID();
					fleet.putAIStringValue(109, baseGroupUID);
				}
				registerInterdictionFleet(baseGroupUID, fleet);
				checkSystemInterdiction(fleet.getSolarModel());
				// Key 105 is this fleet's own role tick time. Interdiction, transport, contact and
				// SV fleets all use it, since each fleet has one class.
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetInterdictionTick(fleet), timeMillans);
				break;
			}
			case 13:
			{
				interSystemTransportFleets.add(fleet);
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetTransportTick(fleet), timeMillans);
				break;
			}
			case 16:
			{
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				Long timeMillans = fleet.getAIIntegerValue(116);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
					fleet.putAIIntegerValue(116, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new FleetFreightTick(fleet), timeMillans);
				// Only hubs get HUB_LIMITS and a freight tick. The two limit objects are single
				// instances shared by every fleet given them.
				fleet.getFreightStore().setLimits(HUB_LIMITS);
				scheduleSystemThreatCheck(fleet);
				break;
			}
			case 22:
			{
				scheduleShipyard(fleet);
				scheduleSeed(fleet);
				addSovereigntyClaim(fleet.getSolarModel());
				fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				fleet.getFreightStore().setLimits(OTHER_LIMITS);
				scheduleSystemThreatCheck(fleet);
				break;
			}
			case 29:
			{
				contactFleets.add(fleet);
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getContactTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new FleetContactTick(fleet), timeMillans);
				fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
				checkOffence(fleet.getSolarModel());
				break;
			}
			case 31:
			{
				svFleets.add(fleet);
				// SV fleets reuse the transport tick and its delay. Membership in svFleets is what
				// checkSVTransitFleet counts.
				Long timeMillans = fleet.getAIIntegerValue(105);
				if (timeMillans == null)
				{
					timeMillans = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
					fleet.putAIIntegerValue(105, timeMillans);
				}
				context.getTaskManager().scheduleAbsolute(new AbstractClassicFactionController.FleetTransportTick(fleet), timeMillans);
				break;
			}
			default:
				break;
		}
	}
}
