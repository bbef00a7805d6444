package diaspora.storyline.classic.factions.empire;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.NameUtil;
import diaspora.galactic.object.Volume;
import diaspora.settings.SettingsListener;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Faction controller for the Empire: reacts to combat outcomes, seeds the starting bases of a
 * solar system, picks interdiction targets and fills in base fleet members for fleets it takes over.
 */
public class EmpireClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

	/** Inter-system transport fleets tracked by this controller. */
	private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();

	@Override
	public void factionFleetPostPlayerCombat(SolarModel model, Fleet fleet, Fleet otherFleet, long time) {
		// AI type 100 decides the reaction. Types 1, 2, 16, 22 and 23 are the kinds seed() and
		// addOrbitalFleetMember() give to bases and outposts, so losing one to the player spawns
		// refugees and then re-checks the armistice.
		if (fleet.isDestroyed()) {
			Long type = fleet.getAIIntegerValue(100);
			if (type != null) {
				switch ((int) type.longValue()) {
				case 1 : 
				case 2 : 
				case 16 : 
				case 22 : 
				case 23: {
					createRefugees(model, time);
					
					checkPlayerArmistice();
				} break;
				// For type 7, the system UID stored under AI value 111 is recorded in storyline
				// set 3 only when that system still holds player fleets. A missing UID or unknown
				// system is skipped.
				case 7: {
					String systemUID = fleet.getAIStringValue(111);
					if (systemUID != null) {
						SolarModel otherModel = context.getGalacticModel().getSolarModelByUID(systemUID);
						if (otherModel != null) {
							if (otherModel.hasPlayerFleets()) {
								context.getStoryline().addAIStringSetValue(3, systemUID);
							}
						}
					}
				} break;
				}
			}
		} else {
			// A surviving fleet is reset whatever its type.
			resetFleet(fleet);
		}
	}
	
	@Override
	public void factionFleetPostAICombat(SolarModel model, Fleet fleet, Fleet otherFleet, long time) {
		// Same base types as after player combat, but an AI-versus-AI loss only creates refugees;
		// the armistice check is left out.
		if (fleet.isDestroyed()) {
			Long type = fleet.getAIIntegerValue(100);
			if (type != null) {
				switch ((int) type.longValue()) {
				case 1 : 
				case 2 : 
				case 16 : 
				case 22 : 
				case 23: {
					createRefugees(model, time);
				} break;
				}
			}
		} else {
			resetFleet(fleet);
		}
	}
	
	@Override
	public Fleet queryInterdict(Fleet fleet, List<Fleet> fleets) {
		double threat = fleet.getThreat();
		Fleet target = null;
		double bestDelta = 0;
		for (Fleet otherFleet : fleets) {
			double otherThreat = otherFleet.getThreat();
			// Only fleets with at least half this fleet's threat are eligible. With threat 10, a
			// fleet of threat 4 is ignored and one of threat 5 qualifies.
			if (otherThreat >= (threat/2)) {
				if (target == null) {
					target = otherFleet;
					bestDelta = Math.abs(threat - otherThreat);
				} else {
					double delta = Math.abs(threat - otherThreat);
					// Strict less-than keeps the earliest fleet in the list when two deltas tie.
					// The closest match wins whether it is stronger or weaker: threat 10 prefers 9
					// (delta 1) over 12 (delta 2).
					if (delta < bestDelta) {
						target = otherFleet;
						bestDelta = delta;
					}
				}
			}
		}
		// Null when the list is empty or no fleet reaches the half-threat bar.
		return target;
	}


	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel model) {
		super.factionFleetRemoved(faction, fleet, model);
		
		Long type = fleet.getAIIntegerValue(100);
		// A null type maps to 0, which matches no case, so untyped fleets are skipped without
		// unboxing a null.
		switch ((type == null) ? 0 : (int) type.longValue()) {
		case 13: {
			// Type 13 fleets are kept in interSystemTransportFleets, so they must be dropped here
			// or the set keeps removed fleets.
			interSystemTransportFleets.remove(fleet);		
		} break;
		}		
	}
	
	
	@Override
	public void resetScout(Fleet fleet) {
		// Done under the controller lock so the destroyed/jump-capable check and the re-orbit are
		// not interleaved with other lock holders.
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Destroyed or non-jumping scouts are left where they are.
			if (fleet.isDestroyed() || !fleet.isJumpCapable()) {
				return;
			} 

			orbitRandom(fleet);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns a value in [base, 2*base): nextDouble() is in [0,1), so base 1000 gives 1000..1999.
	 * The double is cast back to long, so very large bases lose low-order precision.
	 */
	private final static long getRandomModules(long base, Random randomizer) {
		return (long) (base + (randomizer.nextDouble()*base));
	}


	@Override
	public void seed(Volume volume, DiasporaContext context, Faction faction) {
		// Seeds the Empire's starting stations in one system. Everything except the naval base or
		// outposts depends on the system having a filament field.
		SolarModel solarModel = volume.getSolarModel();
		String systemName = nameFactory.getSystemName(faction, solarModel);
		Random randomiser = context.getRandomizer();
		
		// place the filament station ... 
		{
			OrbitalResourceField field = solarModel.getFilamentField();
			if (field != null) {
				String stationName = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
				// Each seed is added to the solar model before its AI type, orbit and members are
				// set.
				Fleet stationFleet = EmpireGroupStaticData.FLEET_SEED_FILAMENT.create(stationName, faction, nameFactory, context);
				solarModel.addSolarObject(stationFleet);	
				
				// register the simple ai
				stationFleet.putAIIntegerValue(100, 12L);
				
				// position in orbit ...
				OrbitalConfiguration fieldOrbit = field.getOrbitalConfiguration();
				// These two results are discarded; the same values are read again in the next
				// line.
				fieldOrbit.getOrbitalPeriod();
				fieldOrbit.getOrbitalRadius();
				stationFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(field, 0L, fieldOrbit.getOrbitalPeriod(), 0.0, fieldOrbit.getOrbitalRadius(), fieldOrbit.getOrbitalSpeed()));
				
				// get the station running ...
				addManufacturingStationFleetMember(context, stationFleet, getRandomModules(1500L*field.getAIExtraction(), randomiser));				
		
				// the remaining seeds are only placed in systems with a filament field
		
				// place the planet seeds ...
				for (RockyPlanet planet : solarModel.getRockyPlanets()) {
					// A planet is either a seed colony (type 1) or a mine (type 19), never both;
					// the seed check takes precedence.
					if (EmpireGroupStaticData.isPlanetSeedCandidate(planet)) {
						// A planet with ordinal 3 in a system named S is named "S III".
						String name = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_PLANET.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 1L);

						// get the station running ...
						addBaseHabitatFleetMember(context, fleet, getRandomModules(10000000000L, randomiser));
						// The manufacturing size follows the planet's AI support. Support 5 gives
						// 200000..399999 modules.
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(40000L*planet.getAISupport(), randomiser));
						
						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(planet);
						// The link is set in both directions so the planet and its fleet can each
						// find the other.
						planet.setLinkedFleet(fleet);
						
					} else if (EmpireGroupStaticData.isPlanetMineCandidate(planet)) {
						String name = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_PLANET.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 19L);

						// get the station running ...
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(400L*planet.getAISupport(), randomiser));

						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(planet);
						planet.setLinkedFleet(fleet);
						

					}
				}
				
				// place the satellite seeds ...
				for (Satellite satellite : solarModel.getSatellites()) {
					if (EmpireGroupStaticData.isSatelliteSeedCandidate(satellite)) {
						// Satellite ordinal 1 maps to 'a', 2 to 'b', so moon 2 of planet 3 becomes
						// "S IIIb". This assumes ordinals start at 1.
						char ord = (char) ('a' + (satellite.getOrdinal()-1));
						String name = String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), ord);
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_SATELLITE.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 1L);

						// get the station running ...
						addBaseHabitatFleetMember(context, fleet, getRandomModules(1000000, randomiser));
						addBaseManufacturingFleetMember(context, fleet, getRandomModules(40000L*satellite.getAISupport(), randomiser));
						
						// add the extraction modules ...
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(100000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(10000, randomiser));
						addBaseExtractionFleetMember(context, fleet, getRandomModules(1000, randomiser));
						
						// link ...
						fleet.setLinkedPlanet(satellite);
						satellite.setLinkedFleet(fleet);
						
					}
				}
				
				// place the mining stations ...
				{
					// The inner and outer belts each get their own type 2 station with a 2500 ×
					// extraction factor. Either belt may be absent.
					OrbitalResourceField outer = solarModel.getOuterAsteroidField();
					OrbitalResourceField inner = solarModel.getInnerAsteroidField();
					
					// outer field...
					if (outer != null) {
						String name = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_BELT.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 2L);
						
						// position in orbit ...
						OrbitalConfiguration orbit = outer.getOrbitalConfiguration();
						fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(outer, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
						
						// get the station running ...
						addManufacturingStationFleetMember(context, fleet, getRandomModules(2500L*outer.getAIExtraction(), randomiser));				
					}
					
					// inner
					if (inner != null) {
						String name = nameFactory.getStationName(faction, solarModel, "Imperial Supply Base");
						Fleet fleet = EmpireGroupStaticData.FLEET_SEED_BELT.create(name, faction, nameFactory, context);
						solarModel.addSolarObject(fleet);	
						
						// register the simple ai
						fleet.putAIIntegerValue(100, 2L);
						
						// position in orbit ...
						OrbitalConfiguration orbit = inner.getOrbitalConfiguration();
						fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(inner, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
						
						// get the station running ...
						addManufacturingStationFleetMember(context, fleet, getRandomModules(2500L*inner.getAIExtraction(), randomiser));				
					}

					
				}	
			}
		}
		
		// place a base?
		{
			// The naval base, major outpost and minor outpost are mutually exclusive and checked
			// in that order. A system without a primary orbitable gets none of them.
			Orbitable primary = solarModel.getPrimaryOrbitable();
			if (primary != null) {
				if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
					String name = nameFactory.getHubName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_NAVALBASE.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 16L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					// The primary is cast to SolarObject for the orbit anchor, so primaries are
					// expected to be solar objects.
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addNavalBaseFleetMember(context, fleet, getRandomModules(10000000000L, randomiser));	
				} else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
					String name = nameFactory.getOutpostName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 22L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addOutpostFleetMember(context, fleet, 50000000L);
					
				} else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
					String name = nameFactory.getOutpostName(faction, solarModel);
					Fleet fleet = EmpireGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, nameFactory, context);
					solarModel.addSolarObject(fleet);	
					
					// register the simple ai
					fleet.putAIIntegerValue(100, 23L);
					
					// position in orbit ...
					OrbitalConfiguration orbit = primary.getOrbitalConfiguration();
					fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, orbit.getOrbitalPeriod(), 0.0, orbit.getOrbitalRadius(), orbit.getOrbitalSpeed()));
					
					// get the station running ...
					addOutpostFleetMember(context, fleet, 5000000L);
				}
			}
		}
	}
	


	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		return EmpireGroupStaticData.SHIP_DESIGNS;
	}

	@Override
	public SkillModel createSkillModel() {
		return EmpireGroupStaticData.createSkillModel();
	}

	
	/**
	 * The three add*FleetMember helpers differ only in template. Each member gets a new ship UID
	 * and a new skill model, is initialised before it is attached to the fleet, and is then
	 * recovered.
	 */
	public LightweightBaseFleetMember addNavalBaseFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_NAVALBASE_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}

	public LightweightBaseFleetMember addOutpostFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_OUTPOST_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}
	
	public LightweightBaseFleetMember addManufacturingStationFleetMember(DiasporaContext context, Fleet fleet, long modules) {
		LightweightBaseFleetMember member = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), modules, EmpireGroupStaticData.STATION_BELT_TEMPLATE, createSkillModel());
		member.init(context);
		member.setFleet(fleet);
		member.recover();
		return member;
	}
	
	/**
	 * Turns an existing fleet into an Empire base whose type, name and designation match what
	 * seed() would have produced. Each case starts the member at 1 module and sets the target as
	 * desired modules, so the base grows toward it rather than starting full.
	 */
	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet) {
		OrbitalResourceField ring = fleet.getOrbitingResourceField();
		if (ring != null) {				
			SolarModel model = ring.getSolarModel();
			// Filament rings use type 12 and a 1500 factor. Every other belt type uses type 2 and
			// a 2500 factor, as in seed().
			switch (ring.getBeltType()) {			
			case Filament: {
				fleet.setName(nameFactory.getStationName(faction, model, "Imperial Supply Base"));
				fleet.putAIIntegerValue(100, 12L);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember member = addManufacturingStationFleetMember(context, fleet, 1);
				member.setDesiredModules(getRandomModules(1500L*ring.getAIExtraction(), context.getRandomizer()));
				return member;
			}
			default: {
				fleet.setName(nameFactory.getStationName(faction, model, "Imperial Supply Base"));
				fleet.putAIIntegerValue(100, 2L);
				fleet.setDesignation(Designation.Extraction);
				establishControl(fleet);
				LightweightBaseFleetMember member = addManufacturingStationFleetMember(context, fleet, 1);
				member.setDesiredModules(getRandomModules(2500L*ring.getAIExtraction(), context.getRandomizer()));
				return member;
			}}
	
		} else {					
			Planet linkedPlanet = fleet.getLinkedPlanet();
			if (linkedPlanet != null) {
				String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
	
				SolarModel solarModel = linkedPlanet.getSolarModel();
				Orbitable primary = solarModel.getPrimaryOrbitable();
				
				if (linkedPlanet instanceof RockyPlanet) {
					RockyPlanet rockyPlanet = (RockyPlanet) linkedPlanet;
					// A rocky planet that is the system primary becomes a minor outpost (type 23),
					// ahead of the seed and mine checks.
					if (rockyPlanet == primary) {
						// an outpost ...
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(5000000);
						return member;
					} else if (EmpireGroupStaticData.isPlanetSeedCandidate(rockyPlanet)) {
						fleet.putAIIntegerValue(100, 1L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1);
						// This target is fixed at 200000, unlike seed(), which randomises habitat
						// size.
						member.setDesiredModules(200000);
						return member;
					} else if (EmpireGroupStaticData.isPlanetMineCandidate(rockyPlanet)) {
						fleet.putAIIntegerValue(100, 19L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						LightweightBaseFleetMember member = addBaseManufacturingFleetMember(context, fleet, 1);
						// This uses a 40 × support factor for the mine, while seed() uses 400 ×.
						member.setDesiredModules(getRandomModules(40L*linkedPlanet.getAISupport(), context.getRandomizer()));
						return member;
					}				
				} else if (linkedPlanet instanceof Satellite) {
					Satellite moon = (Satellite) linkedPlanet;
					fleet.putAIIntegerValue(100, 1L);
					fleet.setDesignation(Designation.General);
					char ord = (char) ('a' + (moon.getOrdinal()-1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(moon.getParentOrdinal()), ord));
					
					establishControl(fleet);
					LightweightBaseFleetMember member = addBaseHabitatFleetMember(context, fleet, 1);
					member.setDesiredModules(200000);
					return member;
				}
			}
			
			// fall back to the orbited body
			Orbitable orbiting = fleet.getOrbiting();
			if (orbiting != null) {
				SolarModel solarModel = orbiting.getSolarModel();
				
				// The fallback only applies to fleets orbiting the system primary and uses the
				// same base/outpost order as seed().
				if (orbiting == solarModel.getPrimaryOrbitable()) {
				
					if (EmpireGroupStaticData.isNavalBaseCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 16L);
						fleet.setName(nameFactory.getHubName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addNavalBaseFleetMember(context, fleet, 1);
						member.setDesiredModules(10000000000L);
						return member;
					} else if (EmpireGroupStaticData.isMajorOutpostCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 22L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(50000000);
						return member;
					} else if (EmpireGroupStaticData.isMinorOutpostCandidate(solarModel)) {
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.Military);
						establishControl(fleet);
						LightweightBaseFleetMember member = addOutpostFleetMember(context, fleet, 1);
						member.setDesiredModules(5000000);
						return member;
					}
				}
			}
		}		
		// Null means the fleet fits no Empire base role and no member was added.
		return null;	
	}
}
