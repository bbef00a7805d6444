package diaspora.storyline.classic.factions.empire;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.NameUtil;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.composition.DefaultFleetComposition;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {
	private final ClassicFactionMerchandisePrices merchandisePrices;
	private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
	private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();
	private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();
	
	private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);
	
	private final class FleetSeedTick implements Runnable {
		private final Fleet fleet;
		private final int controlSN;
		
		public FleetSeedTick(Fleet fleet) {
			this.fleet = fleet;
			this.controlSN = fleet.getControlSN();
		}
		
		@Override
		public void run() {
			// A tick is dropped without rescheduling when the fleet is destroyed or its control
			// serial has changed since this tick was created. This stops a stale tick chain from
			// running alongside a newer one scheduled after control changed hands.
			if (fleet.isDestroyed() || fleet.getControlSN() != controlSN) return;
			try {
				dispatchSeed(fleet);
			} finally {
				long nextTick = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
				// AI value 112: time of the next seed tick
				fleet.putAIIntegerValue(112, nextTick);
				context.getTaskManager().scheduleAbsolute(this, nextTick);
			}
		}
	}

	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet) {
		Planet planet = fleet.getLinkedPlanet();
		if (planet != null) {
			String systemName = nameFactory.getSystemName(faction, planet.getSolarModel());
			if (planet instanceof RockyPlanet) {
				RockyPlanet gaia = (RockyPlanet) planet;
				if (EmpireGroupStaticData.isPlanetSeedCandidate(gaia)) {
					// AI value 100: fleet persona
					fleet.putAIIntegerValue(100, 1L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(gaia.getOrdinal())));
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					
					LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1L);
					member.setDesiredModules(200000L);
					return member;
				} else {
					fleet.putAIIntegerValue(100, 19L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(gaia.getOrdinal())));
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					LightweightBaseFleetMember member = addBaseManufacturingFleetMember(context, fleet, 1L);
					// The module target scales with the planet's AI support. For example, a
					// support value of 5 passes 200 to getRandomModules.
					member.setDesiredModules(getRandomModules(40L * planet.getAISupport(), context.getRandomizer()));
					return member;
				}
			} else if (planet instanceof Satellite) {
				Satellite luna = (Satellite) planet;
				fleet.putAIIntegerValue(100, 1L);
				fleet.setDesignation(Designation.General);
				// The satellite ordinal is taken as 1-based and mapped to a letter: ordinal 1
				// gives 'a' and ordinal 3 gives 'c'. The result is appended to the parent's Roman
				// numeral, as in "<system> IIc".
				char code = (char) ('a' + (luna.getOrdinal() - 1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(luna.getParentOrdinal()), code));
				establishControl(fleet);
				
				LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1L);
				member.setDesiredModules(200000L);
				return member;
			}
		}
		// Fleets with no linked planet, or whose planet is neither a RockyPlanet nor a Satellite,
		// get no base member.
		return null;
	}

	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long citizens) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), citizens, EmpireGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	@Override
	public LightweightBaseTemplate getBaseTemplate(String ordinason) {
		return EmpireGroupStaticData.getBaseTemplate(ordinason);
	}
	
	@Override
	public MountingList getBaseMountingList(FleetMember leadMember) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			long capacity = leadMember.getHardpointVolumeLimit();
			int emplacements = leadMember.getHardpointCountLimit();
			
			MountingList mountingList = new MountingList();
			switch(leadMember.getDesignation()) {
			case Extraction:
			case Manufacturing:
				// Extraction and Manufacturing leads get half the hardpoint volume; the
				// fall-through into default is deliberate and does nothing more. For example, a
				// volume limit of 50000 becomes 25000 for these designations.
				capacity /= 2;
			default:
				break;
			}
			// grow the mount size while mountings fit; restart from the smallest size after a failure,
			// giving up after the fifth failure
			int mountSize = 200;
			int defenceClass = 4;
			while (true) {
				if (tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, mountSize, 1, capacity, emplacements)) {
					// After a success at the largest size (100000) the size wraps back to 200
					// rather than staying at the cap, so capacity is packed with a fresh run of
					// doubling sizes: 200, 400, 800 and so on up to 100000.
					if (mountSize >= 100000) mountSize = 200;
					else mountSize = Math.min(100000, mountSize * 2);
				} else {
					// defenceClass starts at 4 and is decremented before the test, so the loop
					// gives up on the fifth failed mounting. Successes never reset it, so the loop
					// always ends once five attempts in total have failed.
					if (--defenceClass < 0) return mountingList;
					mountSize = 200;
				}
			}
		} finally {
			reentrantLock.unlock();
		}
	}
	
	public void initMarket() {
		setFreightLimits(FreightType.REFINED_METALS_FERROUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_NONFERROUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_PRECIOUS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_RARE, 20, 0, null);
		setFreightLimits(FreightType.REFINED_METALS_SUPERHEAVY, 20, 0, null);
		setFreightLimits(FreightType.REFINED_INDUSTRIAL, 100, 0, null);
		setFreightLimits(FreightType.REFINED_COMPOUNDS_ORGANIC, 100, 0, null);
		setFreightLimits(FreightType.REFINED_COMPOUNDS_INORGANIC, 100, 0, null);
		setFreightLimits(FreightType.REFINED_WATER, 100, 0, null);
		setFreightLimits(FreightType.REFINED_K_FILAMENTS, 100, 0, null);
		setFreightLimits(FreightType.REFINED_Q_FILAMENTS, 20, 0, null);
		setFreightLimits(FreightType.REFINED_E_FILAMENTS, 20, 0, null);
		
		// A null buy limit with a sell limit of 10000 is paired below with a buy price only. These
		// goods are given a buy price and no sell price.
		setFreightLimits(FreightType.XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_EPM_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_HULL_PLATING, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_WARP_INDUCTORS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
		setFreightLimits(FreightType.XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);
		
		setFreightLimits(FreightType.MERCHANDISE_BEVERAGE, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_FRUIT, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_SPICES, 24, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_PSYCHOACTIVE, 20, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_GEMSTONES, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_PETS, 32, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_FLOWERS, 16, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_ESSENTIAL_OILS, 16, 0, 10000);
		setFreightLimits(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 32, 0, 10000);
		
		setFreightLimits(FreightType.LIVE_REFUGEES, 100, 0, 10000);
		setFreightLimits(FreightType.LIVE_PIRATES, 50, null, 10000);
		setFreightLimits(FreightType.LIVE_PRISONERS, 50, null, 10000);
		
		setFreightLimits(FreightType.SUPPLIES_FOREIGN_AID, 100, 0, 10000);
		
		setMarketPrice(FreightType.REFINED_METALS_FERROUS, null, 2L);
		setMarketPrice(FreightType.REFINED_METALS_NONFERROUS, null, 4L);
		setMarketPrice(FreightType.REFINED_METALS_PRECIOUS, null, 5L);
		setMarketPrice(FreightType.REFINED_METALS_RARE, null, 12L);
		setMarketPrice(FreightType.REFINED_METALS_SUPERHEAVY, null, 24L);
		setMarketPrice(FreightType.REFINED_INDUSTRIAL, null, 2L);
		setMarketPrice(FreightType.REFINED_COMPOUNDS_ORGANIC, null, 3L);
		setMarketPrice(FreightType.REFINED_COMPOUNDS_INORGANIC, null, 3L);
		setMarketPrice(FreightType.REFINED_WATER, null, 1L);
		setMarketPrice(FreightType.REFINED_K_FILAMENTS, null, 8L);
		setMarketPrice(FreightType.REFINED_Q_FILAMENTS, null, 16L);
		setMarketPrice(FreightType.REFINED_E_FILAMENTS, null, 12L);
		
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_BEVERAGE, 22L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FRUIT, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_SPICES, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PSYCHOACTIVE, 13L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_GEMSTONES, 75L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_PETS, 26L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_FLOWERS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_ESSENTIAL_OILS, 12L);
		merchandisePrices.initBasePrice(FreightType.MERCHANDISE_MINERALS_ORNAMENTAL, 55L);
		
		setMarketPrice(FreightType.XENOTECH_COMMAND_SYSTEMS, 12L, null);
		setMarketPrice(FreightType.XENOTECH_DEFLECTOR_FIELD_GENERATORS, 5L, null);
		setMarketPrice(FreightType.XENOTECH_DEFLECTOR_FIELD_STABILISERS, 6L, null);
		setMarketPrice(FreightType.XENOTECH_EPM_SYSTEMS, 7L, null);
		setMarketPrice(FreightType.XENOTECH_HULL_PLATING, 5L, null);
		setMarketPrice(FreightType.XENOTECH_JUMP_ACTUATORS, 3L, null);
		setMarketPrice(FreightType.XENOTECH_WARP_INDUCTORS, 2L, null);
		setMarketPrice(FreightType.XENOTECH_WEAPON_SYSTEMS, 9L, null);
		setMarketPrice(FreightType.XENOTECH_DREDGE_COMPONENTS, 8L, null);
		
		
		// refugees: first price on HUB_LIMITS, second price on HUB_LIMITS_REFUGEES
		setMarketPrice(HUB_LIMITS, FreightType.LIVE_REFUGEES, 12L, null);
		setMarketPrice(HUB_LIMITS_REFUGEES, FreightType.LIVE_REFUGEES, null, 0L);
		
		
		setMarketPrice(FreightType.LIVE_PIRATES, 2L, null);
		setMarketPrice(FreightType.LIVE_PRISONERS, 2L, null);
		
		
		setMarketPrice(FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		
		// OTHER_LIMITS is only set up for foreign aid, with a quantity of 500 instead of the hub's
		// 100.
		setFreightLimits(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 500, 0, 10000);
		setMarketPrice(OTHER_LIMITS, FreightType.SUPPLIES_FOREIGN_AID, 0L, null);
		
	}
	
	/** Set the store limits for the specified good in both hub FreightStoreLimits. */
	protected final void setFreightLimits(FreightType good, int quantity, Integer buyLimit, Integer sellLimit) {
		setFreightLimits(HUB_LIMITS, good, quantity, buyLimit, sellLimit);
		setFreightLimits(HUB_LIMITS_REFUGEES, good, quantity, buyLimit, sellLimit);
	}
	
	/** Set the prices for the specified good in both hub FreightStoreLimits. */
	protected final void setMarketPrice(FreightType good, Long buyPrice, Long sellPrice) {
		setMarketPrice(HUB_LIMITS, good, buyPrice, sellPrice);
		setMarketPrice(HUB_LIMITS_REFUGEES, good, buyPrice, sellPrice);
	}
	
	@Override
	public RouteConstraint getRouteConstraint(Fleet fleet) {
		return passiveRouteConstraint;
	}
	
	@Override
	public MunitionModel getMunitionModel() {
		return munitionModel;
	}
	
	@Override
	protected boolean isRival(Faction rival) {
		switch (rival.getGroup()) {
		case Federation:
			return true;
		default:
			return super.isRival(rival);
		}
	}
	
	@Override
	public void evacuateFleet(Fleet fleet) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			if (fleet.isDestroyed()) return;
			if (!fleet.isJumpCapable()) return;
			
			// AI value 111: UID of the jump target system
			String targetHomeSystemUID = fleet.getAIStringValue(111);
			if (targetHomeSystemUID != null) {
				SolarModel systemModel = context.getGalacticModel().getSolarModelByUID(targetHomeSystemUID);
				if (systemModel != null) {
					if (fleet.getSolarModel() != systemModel) {
						fleet.sacrificeForJump();
						fleet.generalJump(systemModel, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
						return;
					}
				}
			}
			
			ArrayList<SolarModel> adjacent = new ArrayList<>(fleet.getSolarModel().getAIAdjacentModels());
			Set<String> attackedSystems = context.getStoryline().getAIStringSetValues(3);
			for (Iterator<SolarModel> it = adjacent.iterator(); it.hasNext();) {
				SolarModel adjacentSystemModel = it.next();
				// When the faction is hostile toward the player, adjacent systems listed in
				// storyline string set 3 are excluded as evacuation targets.
				if (faction.isHostileTowardsPlayer() && attackedSystems.contains(adjacentSystemModel.getUID())) {
					it.remove();
				}
			}
			if (adjacent.size() > 0) {
				// One of the remaining adjacent systems is picked uniformly at random. The origin
				// and the target are both recorded so that a later call resumes the same
				// evacuation.
				SolarModel targetSystem = adjacent.get(context.getRandomizer().nextInt(adjacent.size()));
				// AI value 107: UID of the system being evacuated
				fleet.putAIStringValue(107, fleet.getSolarModel().getUID());
				fleet.putAIStringValue(111, targetSystem.getUID());
				fleet.sacrificeForJump();
				fleet.transfuseJump(targetSystem, DEFAULT_TASK_CALLBACK);
			} else {
				// With no usable adjacent system, the fleet falls back to its home system. Nothing
				// happens if there is no home system or the fleet is already in it.
				SolarModel targetSystem = getHomeSystem(fleet);
				if (targetSystem == null) return;
				if (fleet.getSolarModel() == targetSystem) return;
				
				fleet.putAIStringValue(111, targetSystem.getUID());
				fleet.sacrificeForJump();
				fleet.generalJump(targetSystem, DEFAULT_TASK_CALLBACK, passiveRouteConstraint);
			}
		} finally {
			reentrantLock.unlock();
		}
	}
	
	private SolarModel getHomeSystem(Fleet fleet) {
		// AI value 109: UID of the home system
		String homeSystemUID = fleet.getAIStringValue(109);
		if (homeSystemUID == null) return null;
		return context.getGalacticModel().getSolarModelByUID(homeSystemUID);
	}
	
	@Override
	public Fleet getPrimarySovereignFleet(SolarModel solarModel) {
		for (Fleet fleet: solarModel.getFactionFleets(faction)) {
			Long persona = fleet.getAIIntegerValue(100);
			if (persona != null) {
				// Only personas 16, 22 and 23 count as sovereign fleets. The first such fleet
				// found in the faction's fleet list for the system is returned.
				switch(persona.intValue()) {
				case 16:
				case 22:
				case 23:
					return fleet;
				default: continue;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void beginHostilities(Faction rival) {
		ReentrantLock reentrantLock = getLock();
		reentrantLock.lock();
		try {
			// Systems are collected into a set while the lock is held, so each system is checked
			// once. The checks themselves run later as a separate task.
			Set<SolarModel> systems = new HashSet<>();
			for(Fleet fleet : faction.getFleetsList()) {
				if (fleet.getSolarModel() != null) systems.add(fleet.getSolarModel());
			}
			context.getTaskManager().execute(new Runnable() {
				@Override
				public void run() {
					for (SolarModel system: systems) {
						checkOffence(system);
						checkSystemGuard(system);
						checkSystemTackle(system);
						checkSystemInterdiction(system);
					}
				}
			});
		} finally {
			reentrantLock.unlock();
		}
	}
	
	private boolean checkExistingBuild(Fleet fleet, int persona, DefaultFleetComposition reserves, AtomicLong budget) {
		// minMemberCapacity is one thirtieth of total shipyard capacity, in integer division. For
		// example, a total of 3000 gives 100.
		long minMemberCapacity = (reserves.getTotalShipyardCapacity() / 30);
		// AI value 113: design of the pending build order
		String aiStringValue = fleet.getAIStringValue(113);
		if (aiStringValue != null) {
			try {
				MobileHullDesign design = faction.getShipDesign(aiStringValue);
				// The pending order is cleared, returning false, when the design is unknown, too
				// large for the largest shipyard, or tryBuildMember returns true. It is kept,
				// returning true, only while the build is still waiting.
				if (design == null || reserves.getMaxShipyardCapacity() < design.getVolume()
						|| tryBuildMember(fleet, design, budget, minMemberCapacity)) {
					fleet.removeAIStringValue(113);
					return false;
				}
				return true;
			} catch (ArrayIndexOutOfBoundsException e) {
				fleet.removeAIStringValue(113);
				return false;
			}
		}
		return false;
	}
	
	private void scheduleSeed(Fleet fleet) {
		Long tickTimeLong = fleet.getAIIntegerValue(112);
		long tickTime;
		// If no tick time is stored, the first tick is one full seed interval from now and that
		// time is recorded. A stored time is reused as it is, even if it is already in the past.
		if (tickTimeLong == null) {
			tickTime = context.getClock().getTimeInMillans() + getSeedTickDurationMillans();
			fleet.putAIIntegerValue(112, tickTime);
		} else {
			tickTime = tickTimeLong.longValue();
		}
		context.getTaskManager().scheduleAbsolute(new FleetSeedTick(fleet), tickTime);
	}
	
	@Override
	public boolean isFactionViable() {
		// The faction stays viable only while it occupies at least one system.
		return (faction.getNumberOccupiedSystems() > 0);
	}
	
	@Override
	protected int getAssaultFleetMaxSize() {
		return 1000;
	}
	
	@Override
	protected int getDefenceFleetMaxSize() {
		return 1000;
	}
	
}
