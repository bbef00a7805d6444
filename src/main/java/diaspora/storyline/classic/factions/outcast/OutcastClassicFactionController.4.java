package diaspora.storyline.classic.factions.outcast;
import diaspora.freight.FreightStoreLimits;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.composition.DesignationCountFleetComposition;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController
		implements SettingsListener {

	private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();
	private final Map<String, Fleet> scoutFleetsBySolarModelUID = new TreeMap<String, Fleet>();

	private final Set<Fleet> filamentFleets = new HashSet<Fleet>();

	/**
	 * An ArrayList, since defence building picks designs by random index.
	 */
	private final ArrayList<MobileHullDesign> combatDesigns = new ArrayList<MobileHullDesign>();

	private final List<MobileHullDesign> cargoDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> passengerDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> extractionDesigns = new LinkedList<MobileHullDesign>();
	private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<MobileHullDesign>();

	private int controlSN = 0;

	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

	/**
	 * AI value 102 holds an absolute due time, so a fleet that already has one keeps it instead of
	 * being given a new delay.
	 */
	private final void scheduleShipyard(Fleet fleet) {
		Long aiIntegerValue = fleet.getAIIntegerValue(102);

		if (aiIntegerValue == null) {
			aiIntegerValue = context.getClock().getTimeInMillans() + getShipyardTickDurationMillans();
			fleet.putAIIntegerValue(102, aiIntegerValue);
		}

		context.getTaskManager().scheduleAbsolute(new FleetShipyardTick(fleet), aiIntegerValue);
	}

	@Override
	protected final void establishControlImpl(Fleet fleet) {
		if (!fleet.isDestroyed() &&
				fleet.getSolarModel() != null) {
			// Every established fleet takes the next serial, even one with no role or an unknown
			// role, so later fleets see higher numbers.
			fleet.setControlSN(++controlSN);

			// AI value 100 selects the role the fleet plays
			Long aiIntegerValue = fleet.getAIIntegerValue(100);

			if (aiIntegerValue != null) {
				switch (aiIntegerValue.intValue()) {
				case 7: {
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					scoutFleetsBySolarModelUID.put(aiStringValue, fleet);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getScoutTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetScoutTick(fleet), aiIntegerValue2);
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					checkOffence(fleet.getSolarModel());
					break;
				}
				case 8:
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					checkOffence(fleet.getSolarModel());
					break;
				case 1:
				case 2:
				case 19: {
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					fleet.getFreightStore().setLimits(OTHER_LIMITS);
					break;
				}
				case 16:
				case 18: {
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(116);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getFreightTickDurationMillans();
						fleet.putAIIntegerValue(116, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetFreightTick(fleet), aiIntegerValue2);
					// Hub roles share the single HUB_LIMITS object; the other base roles share
					// OTHER_LIMITS.
					fleet.getFreightStore().setLimits(HUB_LIMITS);
					break;
				}
				case 12: {
					filamentFleets.add(fleet);
					scheduleShipyard(fleet);
					scheduleSeed(fleet);
					addSovereigntyClaim(fleet.getSolarModel());
					fleet.getSolarModel().setAIName(nameFactory.getSystemName(faction, fleet.getSolarModel()));
					fleet.getSolarModel().addSolarModelListener(aiSolarModelListener);
					fleet.getFreightStore().setLimits(OTHER_LIMITS);
					break;
				}
				case 3: {
					// AI value 109 keeps the UID of the system where the fleet was first
					// established, and later calls register under that stored UID rather than the
					// current system.
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerGuardFleet(aiStringValue, fleet);
					checkSystemGuard(fleet.getSolarModel());
					break;
				}
				case 10: {
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerInterdictionFleet(aiStringValue, fleet);
					checkSystemInterdiction(fleet.getSolarModel());
					// Scout, interdiction and transport ticks all keep their due time in AI value
					// 105.
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getInterdictionTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetInterdictionTick(fleet), aiIntegerValue2);
					break;
				}
				case 5: {
					String aiStringValue = fleet.getAIStringValue(109);

					if (aiStringValue == null) {
						aiStringValue = fleet.getSolarModel().getUID();
						fleet.putAIStringValue(109, aiStringValue);
					}

					registerTackleFleet(aiStringValue, fleet);
					checkSystemTackle(fleet.getSolarModel());
					break;
				}
				case 13: {
					interSystemTransportFleets.add(fleet);
					Long aiIntegerValue2 = fleet.getAIIntegerValue(105);

					if (aiIntegerValue2 == null) {
						aiIntegerValue2 = context.getClock().getTimeInMillans() + getTransportTickDurationMillans();
						fleet.putAIIntegerValue(105, aiIntegerValue2);
					}

					context.getTaskManager().scheduleAbsolute(new FleetTransportTick(fleet), aiIntegerValue2);
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Destroyed scouts are removed here rather than on destruction, so a lookup returns either a
	 * live fleet or null.
	 */
	private final Fleet getScoutFleet(SolarModel solarModel) {
		Fleet scoutFleet = scoutFleetsBySolarModelUID.get(solarModel.getUID());

		if (scoutFleet == null) {
			return null;
		}

		if (scoutFleet.isDestroyed()) {
			scoutFleetsBySolarModelUID.remove(solarModel.getUID());
			return null;
		}

		return scoutFleet;
	}

	/**
	 * Each duration is a base plus up to a random spread; the legislative tick falls between
	 * 536870912 and 671088640, a 25% spread.
	 */
	protected long getLegislativeTickDurationMillans() {
		return (long)(536870912d + context.getRandomizer().nextDouble() * 134217728d);
	}

	private final long getLocalTrafficTickDurationMillans() {
		return (long)(33554432d + context.getRandomizer().nextDouble() * 8388608d);
	}

	private final long getShipyardTickDurationMillans() {
		return (long)(134217728d + context.getRandomizer().nextDouble() * 33554432d);
	}

	/**
	 * 402653184 plus up to 201326592 gives a 50% spread; seed, defence, demand and treaty
	 * durations also use 50%, the others 25%.
	 */
	private final long getScoutTickDurationMillans() {
		return (long)(402653184d + context.getRandomizer().nextDouble() * 201326592d);
	}

	private final long getSeedTickDurationMillans() {
		return (long)(2147483648d + context.getRandomizer().nextDouble() * 1073741824d);
	}

	@Override
	protected long getAssaultTickDurationMillans() {
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 1073741824d);
	}

	@Override
	protected long getDefenceTickDurationMillans() {
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 2147483648d);
	}

	private final long getDemandTickDurationMillans() {
		return (long)(34359738368d + context.getRandomizer().nextDouble() * 17179869184d);
	}

	private final long getFreightTickDurationMillans() {
		return (long)(67108864d + context.getRandomizer().nextDouble() * 16777216d);
	}

	private final long getTreatyOpinionTickDurationMillans() {
		return (long)(4294967296d + context.getRandomizer().nextDouble() * 2147483648d);
	}

	@Override
	public void yearlyTick() {
		double threat = faction.getThreat();
		List<Double> aiDoubleList = faction.getAIDoubleList(122);
		// Index 0 holds the newest threat value.
		aiDoubleList.add(0, threat);

		// keeps the threat history of the last eight years
		if (aiDoubleList.size() > 8) {
			aiDoubleList.remove(aiDoubleList.size() - 1);
		}

		faction.putAIDoubleList(122, aiDoubleList);
	}

	@Override
	public void dailyTick(double timeStepDays) {
		// The lock spans both the inherited daily work and the rescheduling, so neither runs
		// alongside other locked controller work.
		ReentrantLock lock = getLock();
		lock.lock();

		try {
			super.dailyTick(timeStepDays);
			// The next daily tick falls 0 to 65536 millans from now, since 16777216 / 256 = 65536.
			long dailyTickMillans = context.getClock().getTimeInMillans() + (long)(context.getRandomizer().nextDouble() * 16777216d / 256);
			faction.putAIIntegerValue(123, dailyTickMillans);
			context.getTaskManager().scheduleAbsolute(DAILY_TICK, dailyTickMillans);
		} finally {
			lock.unlock();
		}
	}

	private void checkHubComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		// A hub member is added only to a based fleet with more than 10000 freight capacity that
		// has none yet; its modules scale with 50 times the system's AI support.
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_HUB_TEMPLATE.getDesignation());

			if (count == 0) {
				SolarModel solarModel = fleet.getSolarModel();

				if (solarModel == null) {
					return;
				}

				addHubFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(50L * solarModel.getAISupport(), context.getRandomizer()));
			}
		}
	}

	private void checkBeltBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation());
			OrbitalResourceField orbitalResourceField = fleet.getOrbitingResourceField();

			if (count == 0 &&
					orbitalResourceField != null) {
				// Belt hives get 500 times the field's extraction in modules, against 200 for
				// filament bases.
				addHiveFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(500L * orbitalResourceField.getAIExtraction(), context.getRandomizer()));
			}
		}
	}

	private void checkFilamentBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		if (fleet.getBaseObjectUID() != null &&
				fleet.getFreightStore().getCapacity() > 10000) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_ORBITAL_TEMPLATE.getDesignation());
			OrbitalResourceField orbitalResourceField = fleet.getOrbitingResourceField();

			if (count == 0 &&
					orbitalResourceField != null) {
				addHiveFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(200L * orbitalResourceField.getAIExtraction(), context.getRandomizer()));
			}
		}
	}

	private void checkPlanetaryBaseComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		Planet planet = fleet.getLinkedPlanet();

		if (fleet.getFreightStore().getCapacity() > 10000 &&
				planet != null) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_HABITAT_TEMPLATE.getDesignation());

			// Habitat target is min(controlSN, 6): serial 2 gets 2, serial 6 or more gets 6. The
			// local count is bumped per add so the loop ends without re-reading the composition.
			while (count < Math.min(controlSN, 6)) {
				addBaseHabitatFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(20L * planet.getAISupport(), context.getRandomizer()));
				++count;
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());

			if (count < 1) {
				addBaseManufacturingFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(200L * planet.getAIExtraction(), context.getRandomizer()));
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());

			// Extraction target is min(7 × controlSN, 21): serial 1 gets 7, serial 3 or more gets
			// 21.
			while (count < Math.min(7 * controlSN, 21)) {
				addBaseExtractionFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(10L * planet.getAIExtraction(), context.getRandomizer()));
				++count;
			}
		}
	}

	private void checkPlanetaryMineComposition(final Fleet fleet,
			final int controlSN,
			final DesignationCountFleetComposition composition) {
		Planet planet = fleet.getLinkedPlanet();

		if (fleet.getFreightStore().getCapacity() > 10000 &&
				planet != null) {
			int count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE.getDesignation());

			if (count < 1) {
				addBaseManufacturingFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(50L * planet.getAIExtraction(), context.getRandomizer()));
			}

			count = composition.getStaticMemberCount(OutcastGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE.getDesignation());

			// Mines cap extraction stations at 14, reached from serial 2.
			while (count < Math.min(7 * controlSN, 14)) {
				addBaseExtractionFleetMember(context, fleet, 1).
						setDesiredModules(getRandomModules(5L * planet.getAIExtraction(), context.getRandomizer()));
				++count;
			}
		}
	}

	/**
	 * Returns true only while a pending design still can't be built; the value is cleared once the
	 * design is missing, too large for the biggest shipyard or built. Build capacity is one
	 * thirtieth of total shipyard capacity, so 3000 gives 100.
	 */
	private boolean checkExistingBuild(Fleet fleet, int controlSN, DefaultFleetComposition composition, AtomicLong m) {
		long capacity = composition.getTotalShipyardCapacity() / 30;

		// AI value 113 holds the UID of a design whose build is still pending
		String targetDesignUID = fleet.getAIStringValue(113);

		if (targetDesignUID != null) {
			try {
				MobileHullDesign specification = faction.getShipDesign(targetDesignUID);

				if (specification == null ||
						composition.getMaxShipyardCapacity() < specification.getVolume() ||
						tryBuildMember(fleet, specification, m, capacity)) {
					fleet.removeAIStringValue(113);
					return false;
				} else {
					return true;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				fleet.removeAIStringValue(113);
				return false;
			}
		}

		return false;
	}

	/**
	 * The budget is the system's AI support minus current mobile maintenance; only the four listed
	 * types are built, each class up to two members.
	 */
	private boolean checkBasicBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		long capacity = composition.getTotalShipyardCapacity() / 30;
		long mass = fleet.getSolarModel().getAISupport();

		if (fleet.getMobileMaintenanceSCU() > mass) {
			return false;
		}

		double remainingMaintenance = mass - fleet.getMobileMaintenanceSCU();

		for (MobileHullDesign design : combatDesigns) {
			if (design.getType().equals("ACU") ||
					design.getType().equals("ACO") ||
					design.getType().equals("ADG") ||
					design.getType().equals("ACR")) {
				double designMaintenance = design.getMaintenanceSCU();

				if (composition.getMemberClassCount(design.getTypeClass()) < 2 &&
						composition.getMaxShipyardCapacity() >= design.getVolume() &&
						remainingMaintenance >= designMaintenance) {
					if (tryBuildMember(fleet, design, m, capacity)) {
						remainingMaintenance -= designMaintenance;
						continue;
					} else {
						// Returns at the first failed build without recording AI value 113.
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean checkStandardBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		long capacity = composition.getTotalShipyardCapacity() / 30;
		long mass = fleet.getSolarModel().getAISupport();

		if (fleet.getMobileMaintenanceSCU() > mass) {
			return false;
		}

		double remainingMaintenance = mass - fleet.getMobileMaintenanceSCU();

		for (MobileHullDesign design : combatDesigns) {
			double designMaintenance = design.getMaintenanceSCU();

			if (composition.getMemberClassCount(design.getTypeClass()) < 2 &&
					composition.getMaxShipyardCapacity() >= design.getVolume() &&
					remainingMaintenance >= designMaintenance) {
				if (tryBuildMember(fleet, design, m, capacity)) {
					remainingMaintenance -= designMaintenance;
					continue;
				} else {
					return true;
				}
			}
		}

		return false;
	}

	private boolean checkBaseDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long maintenance, AtomicLong m) {
		// Builds at most 10 random attempts, stopping once the remaining maintenance budget
		// reaches zero; each class is capped at 20 members and each type at 60.
		if (fleet.getMobileMaintenanceSCU() > maintenance) {
			return false;
		}

		long capacity = composition.getTotalShipyardCapacity() / 30;
		int count = 0;

		for (MobileHullDesign design : combatDesigns) {
			if (design.getVolume() <= composition.getMaxShipyardCapacity()) {
				++count;
			}
		}

		if (count > 0) {
			int iteration = 0;
			double remainingMaintenance = maintenance - fleet.getMobileMaintenanceSCU();

			while (remainingMaintenance > 0 &&
					iteration < 10) {
				++iteration;

				// The index is drawn from the first count entries of combatDesigns, so this pick
				// matches the designs counted above only while the list holds the designs that fit
				// ahead of those that don't.
				int designIndex = context.getRandomizer().nextInt(count);
				MobileHullDesign design = combatDesigns.get(designIndex);
				int typeClassMemberCount = composition.getMemberClassCount(design.getTypeClass());
				int typeMemberCount = composition.getMemberTypeCount(design.getType());
				double designMaintenance = design.getMaintenanceSCU();

				if (typeClassMemberCount < 20 &&
						typeMemberCount < 60 &&
						remainingMaintenance >= designMaintenance) {
					if (tryBuildMember(fleet, design, m, capacity)) {
						remainingMaintenance -= designMaintenance;
					} else { 
						// Recording the blocked design in AI value 113 makes the next
						// checkExistingBuild retry it before any new random pick.
						fleet.putAIStringValue(113, design.getUID());
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns true only when the chosen design fails to build; false means either success or no
	 * design fits. Capacity here is the shipyard module limit, not the total/30 used by the
	 * defence checks.
	 */
	private boolean buildRandom(Fleet fleet, List<MobileHullDesign> availableDesigns, DefaultFleetComposition composition, AtomicLong m) {
		LinkedList<MobileHullDesign> designs = new LinkedList<MobileHullDesign>();

		for (MobileHullDesign design : availableDesigns) {
			if (design.getVolume() <= composition.getMaxShipyardCapacity()) {
				designs.add(design);
			}
		}

		if (designs.size() > 0) {
			Collections.shuffle(designs);
			MobileHullDesign design = designs.removeFirst();

			if (tryBuildMember(fleet, design, m, composition.getShipyardMaxModules())) {
				return false;
			} else { 
				fleet.putAIStringValue(113, design.getUID());
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks run in the order cargo, passenger, manufacturing, extraction, and stop at the first
	 * blocked build. Each cap grows with controlSN up to 10, 8, 4 and 4.
	 */
	private boolean checkGeneralAncillaryFleet(Fleet fleet, int controlSN, DefaultFleetComposition composition, AtomicLong m) {
		if (composition.getMemberTypeCount("LGR") < Math.min(controlSN, 10) &&
				buildRandom(fleet, cargoDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("TKR") < Math.min(controlSN, 8) &&
				buildRandom(fleet, passengerDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("BLR") < Math.min(controlSN, 4) &&
				buildRandom(fleet, manufacturingDesigns, composition, m)) {
			return true;
		}

		if (composition.getMemberTypeCount("MNR") < Math.min(controlSN, 4) &&
				buildRandom(fleet, extractionDesigns, composition, m)) {
			return true;
		}

		return false;
	}

}
