package diaspora.storyline.classic.factions.outcast;

import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.ExportRendezvousAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.JoinRendezvousAction;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.solar.object.fleet.task.RendezvousTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class OutcastClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

	private final Set<Fleet>           interSystemTransportFleets = new HashSet<>();
	private final ArrayList<MobileHullDesign> combatDesigns  = new ArrayList<>();
	private final List<MobileHullDesign> extractionDesigns = new LinkedList<>();
	private final DefaultFleetComposition          battleFleetComposition = new DefaultFleetComposition();
	private final DefaultFleetComposition seedFleetComposition  = new DefaultFleetComposition();

	private boolean checkInterSystemTransportFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong aiSupport) {
		// Creates transport fleets only while there are fewer of them than occupied systems.
		if(interSystemTransportFleets.size() < getOccupiedSystems().size()){
			return createInterSystemTransportFleet(fleet, number, composition);
		}
		return false;
	}

	private boolean createInterSystemTransportFleet(Fleet fleet, int number, DefaultFleetComposition composition) {
		// Capacity thresholds in this class: 500_000 for transport and interdiction, 200_000 for
		// seed, 100_000 for guard, tackle and scout.
		if(composition.getMaxShipyardCapacity() < 500_000){
			return false;
		}
		int freighters = 1 + context.getRandomizer().nextInt(4);
		int trs = freighters;
		List<FleetMember> candidates = new LinkedList<>();
		// Shuffles a copy so members are picked at random while the source fleet's list keeps its
		// order.
		List<FleetMember> constituents = new LinkedList<>(fleet.getConstituents());
		Collections.shuffle(constituents);
		for (FleetMember fleetMember : constituents) {
			if(fleetMember.isMobile()){
				if(fleetMember.getType().equals("ACR") && freighters > 0){
					candidates.add(fleetMember);
					freighters--;
				}
				if(fleetMember.getDesignation() == Designation.Cargo && trs > 0){
					candidates.add(fleetMember);
					trs--;
				}
			}
		}
		// Success only needs the Cargo quota filled, and both quotas start at the same random
		// count of 1 to 4.
		if(candidates.size() > 0 && trs == 0){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			// Command type 13 marks transport fleets for arrival handling.
			newFleet.putAIIntegerValue(100, 13);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Cargo);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong aiSupport) {
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet guardFleet = getGuardFleet(fleet.getSolarModel());
			if (guardFleet == null) {
				return createGuardFleet(fleet, composition, solarModel.getAISupport());
			} else {
				return checkGuardFleet(fleet, composition, guardFleet, solarModel.getAISupport(), aiSupport);
			}
		}
		return false;
	}

	private boolean createGuardFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		return createDefenceFleet(fleet, composition, aiSupport, 3, getRandomDefenceFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean createAttackFleet(Fleet fleet, DefaultFleetComposition composition, long budget, int	sequence, String name) {
		List<FleetMember> candidates = new LinkedList<>();
		long remaining = budget;
		for (MobileHullDesign designObject : combatDesigns) {
			MobileHullDesign design = designObject;
			// The budget is only checked before each design, so the last design taken may leave
			// remaining negative. A fresh empty composition means existing members are not counted
			// against the request.
			if(remaining > 0){
				remaining -= tryObtainMultiple(design, 1, candidates, new DefaultFleetComposition(), fleet);
			}
		}
		if(candidates.size() > 0) {
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name);
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			newFleet.putAIIntegerValue(100, sequence);
			newFleet.spawnFrom(fleet);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkAttackFleet(Fleet fleet, DefaultFleetComposition composition, Fleet attackFleet, long maxSCU, int sequence) {
		if(attackFleet.getMaintenanceSCU() > maxSCU){
			return false;
		} else {
			// battleFleetComposition is a shared scratch field that is refilled here on every
			// call, so nothing from an earlier call may be read from it.
			attackFleet.getFleetComposition(battleFleetComposition);
			List<FleetMember> candidates = new LinkedList<>();
			// delta is the upkeep still free under maxSCU, e.g. maxSCU 100_000 with a fleet upkeep
			// of 70_000 leaves 30_000. The last pick can push it below zero, so the cap can be
			// overshot by one member.
			double delta = maxSCU - attackFleet.getMaintenanceSCU();
			if(delta > 0) {
				for (MobileHullDesign mobileHullDesign : combatDesigns) {
					if(delta <= 0) {
						break;
					}
					MobileHullDesign design = mobileHullDesign;
					// The first pass adds one member of each combat design class the fleet lacks.
					// The random top-up below runs only if budget is left after that.
					if (battleFleetComposition.getMemberClassCount(design.getTypeClass()) < 1) {
						delta -= tryObtainMultiple(design, 1, candidates, battleFleetComposition, fleet);
					}
				}
			}
			if(delta > 0){
				List<FleetMember> members = composition.getMilitaryMobileMembers();
				Collections.shuffle(members);
				Map<String, Integer> map = new TreeMap<>();
				for (FleetMember member : members) {
					// Caps each class at 20 members in the target fleet, counting existing ones:
					// the limit drops by one per pick, so a class with 18 already aboard gets at
					// most 2 more.
					int limit = map.getOrDefault(member.getTypeClass(), 20);
					if (limit > battleFleetComposition.getMemberClassCount(member.getTypeClass())){
						map.put(member.getTypeClass(), limit - 1);
						candidates.add(member);
						delta -= member.getMaintenanceSCU();
						if(delta <= 0){
							break;
						}
					}
				}
			}
			if(candidates.size() > 0){
				FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
				Fleet newFleet = new Fleet(descriptor);
				newFleet.init(context);
				for (FleetMember candidate : candidates) {
					candidate.getDockModel().removeAll();
					candidate.setFleet(newFleet);
				}
				newFleet.putAIIntegerValue(100, sequence);
				newFleet.spawnFrom(fleet);
				// Reinforcements join the existing fleet through a rendezvous instead of orbiting
				// as a new fleet.
				newFleet.setTask(new RendezvousTask(newFleet, context, DEFAULT_TASK_CALLBACK, attackFleet, Fleet.RANGE, new JoinRendezvousAction()));
				return true;
			}
			return false;
		}
	}

	private boolean createDefenceFleet(Fleet fleet, DefaultFleetComposition composition, long budget, int	sequence, String name) {
		List<FleetMember> candidates = new LinkedList<>();
		long remaining = budget;
		for (MobileHullDesign designObject : combatDesigns) {
			MobileHullDesign design = designObject;
			if(remaining > 0){
				// Unlike attack fleets, each combat design is requested twice.
				remaining -= tryObtainMultiple(design, 2, candidates, new DefaultFleetComposition(), fleet);
			}
		}
		if(candidates.size() > 0) {
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name);
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			newFleet.putAIIntegerValue(100, sequence);
			newFleet.spawnFrom(fleet);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkDefenceFleet(Fleet fleet, DefaultFleetComposition composition, Fleet defenceFleet, long maxSCU, int sequence) {
		if(defenceFleet.getMaintenanceSCU() > maxSCU){
			return false;
		} else {
			defenceFleet.getFleetComposition(battleFleetComposition);
			List<FleetMember> candidates = new LinkedList<>();
			double delta = maxSCU - defenceFleet.getMaintenanceSCU();
			if(delta < 0){
				return false;
			}
			for (MobileHullDesign mobileHullDesign : combatDesigns) {
				if(delta <= 0) {
					break;
				}
				MobileHullDesign design = mobileHullDesign;
				int typeCount = battleFleetComposition.getMemberClassCount(design.getTypeClass());
				// Tops each design class up to two members, e.g. one present means one more is
				// requested.
				if (typeCount < 2) {
					delta -= tryObtainMultiple(design, 2 - typeCount, candidates, battleFleetComposition, fleet);
				}
			}
			if(delta > 0){
				List<FleetMember> members = composition.getMilitaryMobileMembers();
				Collections.shuffle(members);
				Map<String, Integer> map = new TreeMap<>();
				for (FleetMember member : members) {
					// Same per-class cap as the attack top-up, but at 40: with 35 of a class
					// aboard, at most 5 more are picked.
					int limit = map.getOrDefault(member.getTypeClass(), 40);
					if (limit > battleFleetComposition.getMemberClassCount(member.getTypeClass())){
						map.put(member.getTypeClass(), limit - 1);
						candidates.add(member);
						delta -= member.getMaintenanceSCU();
						if(delta <= 0){
							break;
						}
					}
				}
			}
			if(candidates.size() > 0){
				FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "Transfer");
				Fleet newFleet = new Fleet(descriptor);
				newFleet.init(context);
				for (FleetMember candidate : candidates) {
					candidate.getDockModel().removeAll();
					candidate.setFleet(newFleet);
				}
				newFleet.putAIIntegerValue(100, sequence);
				newFleet.spawnFrom(fleet);
				newFleet.setTask(new RendezvousTask(newFleet, context, DEFAULT_TASK_CALLBACK, defenceFleet, Fleet.RANGE, new JoinRendezvousAction()));
				return true;
			}
			return false;
		}
	}

	private boolean checkGuardFleet(Fleet fleet, DefaultFleetComposition composition, Fleet guardFleet, long aiSupport, AtomicLong aiAvailability) {
		// Budget is a sixth of the system's AI support in whole-number division, e.g. 600_000
		// gives 100_000. Transfers use command type 4.
		return checkDefenceFleet(fleet, composition, guardFleet, aiSupport / 6, 4);
	}

	private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong occupation) {
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet tackleFleet = getTackleFleet(fleet.getSolarModel());
			if (tackleFleet == null) {
				return createTackleFleet(fleet, composition, solarModel.getAISupport());
			}
			return checkTackleFleet(fleet, composition, tackleFleet, solarModel.getAISupport(), occupation);
		}
		return false;
	}

	private boolean createTackleFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		return createDefenceFleet(fleet, composition, aiSupport, 5, getRandomDefenceFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean checkTackleFleet(Fleet fleet, DefaultFleetComposition composition, Fleet tackleFleet, long aiSupport, AtomicLong aiAvailability) {
		// Same sizing as the guard fleet, but transfers are tagged with command type 6.
		return checkDefenceFleet(fleet, composition, tackleFleet, aiSupport / 6, 6);
	}

	private boolean checkScoutFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		if(getScoutFleet(fleet.getSolarModel()) == null) {
			return createScoutFleet(fleet, composition);
		}
		return false;
	}

	private Fleet createSeedFleet(Fleet fleet) {
		fleet.getFleetComposition(seedFleetComposition);
		if(seedFleetComposition.getMaxShipyardCapacity() < 200_000L){
			return null;
		}
		// Quotas: 2 to 4 miners, 1 to 2 cargo, 1 to 2 habitat, 1 manufacturing, 2 to 4 ACR.
		int minerCount = 2 + context.getRandomizer().nextInt(3);
		int tr = 1 + context.getRandomizer().nextInt(2);
		int pgm = 1 + context.getRandomizer().nextInt(2);
		int zuc = 1;
		int acr = 2 + context.getRandomizer().nextInt(3);
		List<FleetMember> candidates = new LinkedList<>();
		List<FleetMember> fcmList = new LinkedList<>(fleet.getConstituents());
		Collections.shuffle(fcmList);
		for (FleetMember fmc : fcmList) {
			if(fmc.isMobile()){
				if(fmc.getType().equals("ACR") && acr > 0){
					candidates.add(fmc);
					acr--;
				}
				if(fmc.getDesignation() == Designation.Cargo && tr > 0){
					candidates.add(fmc);
					tr--;
				}
				if(fmc.getDesignation() == Designation.Habitat && pgm > 0){
					candidates.add(fmc);
					pgm--;
				}
				if(fmc.getDesignation() == Designation.Extraction && minerCount > 0){
					candidates.add(fmc);
					minerCount--;
				}
				if(fmc.getDesignation() == Designation.Manufacturing && zuc > 0){
					candidates.add(fmc);
					zuc--;
				}
			}
		}
		// Only the manufacturing, cargo and habitat quotas must be met. Miners and ACR members are
		// taken as available, and those counts may stay unfilled.
		if(zuc == 0 && tr == 0 && pgm == 0){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomGeneralFleetName(context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);

			}
			// Command type 15 makes the arrival handler seed the target system.
			newFleet.putAIIntegerValue(100, 15);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Habitat);
			orbitPrimary(newFleet);
			return newFleet;
		}
		return null;
	}

	private boolean createScoutFleet(Fleet fleet, DefaultFleetComposition composition) {
		if(composition.getMaxShipyardCapacity() < 100_000L){
			return false;
		}
		List<FleetMember> candidates = new LinkedList<>();
		List<FleetMember> fcmList = fleet.getConstituents();
		List<FleetMember> tmpList = new LinkedList<>();
		for (FleetMember fmc : fcmList) {
			if(fmc.getType().equals("ACU") || fmc.getType().equals("ACO") || fmc.getType().equals("ADG")){
				tmpList.add(fmc);
			}
		}
		Collections.shuffle(tmpList);
		// Takes 3 to 5 of the ACU, ACO and ADG members. Fewer than 3 available means no scout
		// fleet.
		int count = 3 + context.getRandomizer().nextInt(3);
		for (int i = 0; i < count && tmpList.size() > 0; i++){
			candidates.add(tmpList.remove(0));
		}
		if(candidates.size() >= 3){
			FleetDescriptor descriptor = new FleetDescriptor(context.getUIDManager().obtainFleetUID(), getRandomScoutFleetName(fleet.getSolarModel(), context.getRandomizer()));
			Fleet newFleet = new Fleet(descriptor);
			newFleet.init(context);
			for (FleetMember candidate : candidates) {
				candidate.getDockModel().removeAll();
				candidate.setFleet(newFleet);
			}
			// Command type 7 makes the fleet orbit randomly when it arrives at its target.
			newFleet.putAIIntegerValue(100, 7);
			newFleet.spawnFrom(fleet);
			newFleet.setDesignation(Designation.Military);
			orbitPrimary(newFleet);
			return true;
		}
		return false;
	}

	private boolean checkBeltBasePrimaryFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		// Builds while the MNR count is below number, capped at 24, e.g. number 30 targets 24 and
		// number 10 targets 10.
		if(composition.getMemberTypeCount("MNR") < Math.min(number, 24)){
			if(buildRandom(fleet, extractionDesigns, composition, occupation)){
				return true;
			}
		}
		return false;
	}

	private boolean checkFilamentBasePrimaryFleet(Fleet fleet, int number, DefaultFleetComposition composition, AtomicLong occupation) {
		// Filament bases cap the MNR target at 6.
		if(composition.getMemberTypeCount("MNR") < Math.min(number, 6)){
			if(buildRandom(fleet, extractionDesigns, composition, occupation)){
				return true;
			}
		}
		return false;
	}

	private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, AtomicLong occupation) {
		SolarModel solarModel = fleet.getSolarModel();
		if(solarModel != null) {
			Fleet interdictionFleet = getInterdictionFleet(solarModel);
			if (interdictionFleet == null) {
				return createInterdictionFleet(fleet, composition, solarModel.getAISupport());
			}
			return checkInterdictionFleet(fleet, composition, interdictionFleet, solarModel.getAISupport(), occupation);
		}
		return false;
	}

	private boolean createInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, long aiSupport) {
		if(composition.getMaxShipyardCapacity() < 500_000L){
			return false;
		}
		return createAttackFleet(fleet, composition, aiSupport, 10, getRandomInterdictionFleetName(fleet.getSolarModel(), context.getRandomizer()));
	}

	private boolean checkInterdictionFleet(Fleet fleet, DefaultFleetComposition composition, Fleet interdictionFleet, long aiSupport, AtomicLong occupation) {
		// Interdiction reinforcements may use half the AI support, and transfers carry command
		// type 11.
		return checkAttackFleet(fleet, composition, interdictionFleet, aiSupport / 2, 11);
	}

	@Override
	public FleetTaskCallback getTaskCallback(Fleet fleet, RecoverableTask recoverableTask) {
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
		return DEFAULT_TASK_CALLBACK;
	}

	@Override
	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
		// Stops listening to the system once this faction has no fleets left in it. Arrivals of
		// type 7 and 8 add the listener again.
		if(solarModel.getFactionFleets(faction).size() == 0){
			solarModel.removeSolarModelListener(aiSolarModelListener);
		}
	}

	@Override
	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {
		// Arrival handling runs on the task manager under the controller lock, so it is serialized
		// with other work that holds the same lock.
		context.getTaskManager().execute(new Runnable() {
			@Override
			public void run() {
				ReentrantLock lock = getLock();
				lock.lock();
				try {

					factionFleetArrivedImpl(fleet, solarModel);
				} finally {
					lock.unlock();
				}
			}
		});
	}

	private void factionFleetArrivedImpl(Fleet fleet, SolarModel solarModel) {

		checkForPlayer(solarModel);
		// AI value 100 holds the fleet's command type
		Long intValue = fleet.getAIIntegerValue(100);
		String initialLocation = fleet.getAIStringValue(109);
		String finalLocation = fleet.getAIStringValue(111);
		if(intValue != null) {
			switch (intValue.intValue()) {
				case 7:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())){
						// Clearing value 111 means the same arrival is not handled twice on a
						// later arrival in this system.
						fleet.removeAIStringValue(111);
						orbitRandom(fleet);
					}
					solarModel.addSolarModelListener(aiSolarModelListener);
					checkOffence(solarModel);
					break;
				case 8:
					solarModel.addSolarModelListener(aiSolarModelListener);
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						// A fleet whose start and target are this system returns to primary orbit.
						// A fleet from elsewhere begins an assault.
						if (Objects.equals(initialLocation, solarModel.getUID())) {
							orbitPrimary(fleet);
							checkOffence(solarModel);
						} else {
							beginAssault(fleet, solarModel);
						}
					} else {
						checkOffence(solarModel);
					}
					break;
				case 13:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						Fleet taskFleet = getTransportTarget(solarModel);
						if (taskFleet != null) {
							// Transport fleets hand over cargo to the target found here. With no
							// target they stay in primary orbit.
							fleet.rendezvous(taskFleet, new ExportRendezvousAction(), TRANSPORT_TASK_CALLBACK);
						} else {
							orbitPrimary(fleet);
						}
					}
					break;
				case 15:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						seed(fleet, solarModel);
					}
					break;
				case 20:
					if(finalLocation != null && finalLocation.equals(solarModel.getUID())) {
						fleet.removeAIStringValue(111);
						aggressiveSeed(fleet, solarModel);
					}
					break;
			}
		}
	}

	private void aggressiveSeed(Fleet fleet, SolarModel solarModel) {
		// If another non-player faction holds the system, the fleet jumps back to the system
		// stored in value 109. If that value or system is missing, the fleet stays where it is.
		if(isNonPlayerOccupied(solarModel)){
			String initialLocation = fleet.getAIStringValue(109);
			if(initialLocation != null) {
				SolarModel initialModel = context.getGalacticModel().getSolarModelByUID(initialLocation);
				if(initialModel != null){
					fleet.generalJump(initialModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
				}
			}
		} else {
			seedImpl(fleet, solarModel);
		}
	}

}
