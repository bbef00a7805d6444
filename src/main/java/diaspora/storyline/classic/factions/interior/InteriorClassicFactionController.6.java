package diaspora.storyline.classic.factions.interior;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FleetDesign;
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
import java.util.Random;
import java.util.Set;

/**
 * Seeds and re-staffs the stations of one faction in a star system. Each fleet gets an AI integer
 * under key 100 that differs by role. The same role also gets the same name pattern and
 * designation in seed, addOrbitalFleetMember and addBaseFleetMember, so a change to one path
 * should be matched in the others.
 */
public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

	/**
	 * The same set instance is returned by getShipDesigns, so callers see and share any change to
	 * it.
	 */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();

	private FleetDesign seedFleetFilament;
	private FleetDesign seedFleetBelt;
	private FleetDesign seedFleetPlanet;
	private FleetDesign seedFleetSatellite;
	private FleetDesign seedFleetHub;
	private FleetDesign seedFleetOutpost;

	/**
	 * Builds the starting stations of the faction in the volume's star system. Resource fields,
	 * planets, satellites and belts are seeded only when the system has a filament field. The hub
	 * or outpost on the primary orbitable is decided separately and does not depend on it.
	 */
	@Override
	public void seed(final Volume volume, final DiasporaContext context, final Faction faction) {

		// The star system to seed
		final SolarModel solarModel = volume.getSolarModel();
		final String systemName = nameFactory.getSystemName(faction, solarModel);
		final Random randomizer = context.getRandomizer();

		// Seed the orbital resource field with a single fleet
		final OrbitalResourceField filamentField = solarModel.getFilamentField();
		// Everything up to the closing brace of this block, including the planet, satellite and
		// belt fleets, is skipped in a system without a filament field.
		if (filamentField != null) {

			final String stationName = nameFactory.getStationName(faction, solarModel, "Outpost");
			// The fleet is registered with the solar model before its orbit and members are set.
			// The later calls therefore act on an object that is already part of the model.
			final Fleet fleet = seedFleetFilament.create(stationName, faction, nameFactory, context);
			solarModel.addSolarObject(fleet);
			
			// Key 100 holds a role value read by the AI. Here 12 marks a filament extraction
			// station, the same value addOrbitalFleetMember writes for a Filament belt.
			fleet.putAIIntegerValue(100, 12L);

			final OrbitalConfiguration orbitalConfiguration = filamentField.getOrbitalConfiguration();
			
			final int startingPhase = 0;
			final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
			final double initialAnomaly = 0;
			// The fleet copies the field's own radius, period and speed, starting at phase 0 and
			// anomaly 0. It therefore moves with the field rather than on an independent orbit.
			final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
			final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
			
			// Place the fleet in orbit
			final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
				filamentField,
				startingPhase,
				orbitalPeriod,
				initialAnomaly,
				semimajorAxis,
				orbitalSpeed);
			fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

			// Seed some ships into this fleet
			final long extractionMass = 1000L * filamentField.getAIExtraction();
			addManufacturingStationFleetMember(context, fleet, getRandomModules(extractionMass, randomizer));
			
			// Seed colonies and mines on suitable rocky planets
			for (RockyPlanet planet : solarModel.getRockyPlanets()) {
				// The seed test is checked before the mine test, so a planet that passes both
				// becomes a colony, never a mine.
				if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {					
					
					// Names follow "<system> <roman ordinal>", for example "Sol III" for ordinal
					// 3. The same format is rebuilt when the fleet is re-staffed later.
					final String fleetName = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
					final Fleet planetFleet = seedFleetPlanet.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(planetFleet);
					
					planetFleet.putAIIntegerValue(100, 1L);
					
					// A colony gets one large habitat, manufacturing scaled at 4000 per support
					// unit, and seven extraction members in three tiers: three of 50000, three of
					// 5000 and one of 500.
					addBaseHabitatFleetMember(context, planetFleet, getRandomModules(100000000L, randomizer));
					addBaseManufacturingFleetMember(context, planetFleet, getRandomModules(4000L * planet.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(50000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(5000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(500L, randomizer));					
					
					// Establish the link
					planetFleet.setLinkedPlanet(planet);
					planet.setLinkedFleet(planetFleet);
					
				} else if (InteriorGroupStaticData.isPlanetMineCandidate(planet)) {					
					
					final String fleetName = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
					final Fleet planetFleet = seedFleetPlanet.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(planetFleet);
					
					// 19 marks a mining fleet. The value matches addOrbitalFleetMember and
					// addBaseFleetMember.
					planetFleet.putAIIntegerValue(100, 19L);		
					
					// A mine has no habitat. Its manufacturing is scaled at 400 per support unit,
					// one tenth of a colony's, and its extraction tiers are 10000, 1000 and 100.
					addBaseManufacturingFleetMember(context, planetFleet, getRandomModules(400L * planet.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(10000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, planetFleet, getRandomModules(100L, randomizer));
					
					// Establish the link
					planetFleet.setLinkedPlanet(planet);
					planet.setLinkedFleet(planetFleet);
					
				}
				
			}
			
			// Seed colonies on suitable satellites
			for (Satellite satellite : solarModel.getSatellites()) {
				if (InteriorGroupStaticData.isSatelliteSeedCandidate(satellite)) {					
					
					// The satellite ordinal is taken as 1-based and turned into a letter: 1 gives
					// 'a', 2 gives 'b'. The name is then, for example, "Sol IIIb" for the second
					// moon of planet III.
					final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
					final String fleetName = String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal);
					final Fleet satelliteFleet = seedFleetSatellite.create(fleetName, faction, nameFactory, context);
					solarModel.addSolarObject(satelliteFleet);					

					satelliteFleet.putAIIntegerValue(100, 1L);
					
					// Satellite colonies use habitat 10000 and extraction tiers 1000, 100 and 10,
					// far smaller than a planet colony. Manufacturing keeps the same 4000 per
					// support unit.
					addBaseHabitatFleetMember(context, satelliteFleet, getRandomModules(10000L, randomizer));
					addBaseManufacturingFleetMember(context, satelliteFleet, getRandomModules(4000L * satellite.getAISupport(), randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(1000L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(100L, randomizer));
					addBaseExtractionFleetMember(context, satelliteFleet, getRandomModules(10L, randomizer));
					
					// Establish the link
					satelliteFleet.setLinkedPlanet(satellite);
					satellite.setLinkedFleet(satelliteFleet);
					
				}
			}			
			
			// Seed a single fleet in each asteroid belt
			final OrbitalResourceField outerAsteroidField = solarModel.getOuterAsteroidField();
			final OrbitalResourceField innerAsteroidField = solarModel.getInnerAsteroidField();
			// The outer and inner belts are handled independently. A system with both gets two
			// belt fleets, each tagged 2.
			if (outerAsteroidField != null) {

				final String beltStationName = nameFactory.getStationName(faction, solarModel, "Outpost");
				final Fleet beltFleet = seedFleetBelt.create(beltStationName, faction, nameFactory, context);
				solarModel.addSolarObject(beltFleet);
				
				beltFleet.putAIIntegerValue(100, 2L);

				final OrbitalConfiguration beltOrbitalConfiguration = outerAsteroidField.getOrbitalConfiguration();
				
				final int beltStartingPhase = 0;
				final long beltOrbitalPeriod = beltOrbitalConfiguration.getOrbitalPeriod();
				final double beltInitialAnomaly = 0;
				final double beltSemimajorAxis = beltOrbitalConfiguration.getOrbitalRadius();
				final double beltOrbitalSpeed = beltOrbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration beltOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					outerAsteroidField,
					beltStartingPhase,
					beltOrbitalPeriod,
					beltInitialAnomaly,
					beltSemimajorAxis,
					beltOrbitalSpeed);
				beltFleet.setOrbitingConfiguration(beltOrbitingConfiguration);

				// Seed some ships into this fleet
				final long beltExtractionMass = 2000L * outerAsteroidField.getAIExtraction();
				addManufacturingStationFleetMember(context, beltFleet, getRandomModules(beltExtractionMass, randomizer));
				
			}
			if (innerAsteroidField != null) {

				final String beltStationName = nameFactory.getStationName(faction, solarModel, "Outpost");
				final Fleet beltFleet = seedFleetBelt.create(beltStationName, faction, nameFactory, context);
				solarModel.addSolarObject(beltFleet);

				beltFleet.putAIIntegerValue(100, 2L);
				
				final OrbitalConfiguration beltOrbitalConfiguration = innerAsteroidField.getOrbitalConfiguration();
				
				final int beltStartingPhase = 0;
				final long beltOrbitalPeriod = beltOrbitalConfiguration.getOrbitalPeriod();
				final double beltInitialAnomaly = 0;
				final double beltSemimajorAxis = beltOrbitalConfiguration.getOrbitalRadius();
				final double beltOrbitalSpeed = beltOrbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration beltOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					innerAsteroidField,
					beltStartingPhase,
					beltOrbitalPeriod,
					beltInitialAnomaly,
					beltSemimajorAxis,
					beltOrbitalSpeed);
				beltFleet.setOrbitingConfiguration(beltOrbitingConfiguration);

				// Seed some ships into this fleet
				final long beltExtractionMass = 2000L * innerAsteroidField.getAIExtraction();
				addManufacturingStationFleetMember(context, beltFleet, getRandomModules(beltExtractionMass, randomizer));
				
			}
			
		}		
		
		final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
		// At most one of hub, major outpost or minor outpost is placed, checked in that order. A
		// system that passes none gets no primary station.
		if (primaryOrbitable != null) {
			if (InteriorGroupStaticData.isHubCandidate(solarModel)) {

				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetHub.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				fleet.putAIIntegerValue(100, 16L);

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet
				addHubFleetMember(context, fleet, getRandomModules(100000000L, randomizer));
				
			} else if (InteriorGroupStaticData.isMajorOutpostCandidate(solarModel)) {
			
				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetOutpost.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				// 22 marks a major outpost and 23 a minor outpost. addOrbitalFleetMember reuses 23
				// for an outpost on a primary rocky planet.
				fleet.putAIIntegerValue(100, 22L);			

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet				
				addOutpostFleetMember(context, fleet, 30000000L);
				
			} else if (InteriorGroupStaticData.isMinorOutpostCandidate(solarModel)) {
			
				final String hubName = nameFactory.getHubName(faction, solarModel);
				final Fleet fleet = seedFleetOutpost.create(hubName, faction, nameFactory, context);
				solarModel.addSolarObject(fleet);
				
				fleet.putAIIntegerValue(100, 23L);				

				final OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();
				
				final int startingPhase = 0;
				final long orbitalPeriod = orbitalConfiguration.getOrbitalPeriod();
				final double initialAnomaly = 0;
				final double semimajorAxis = orbitalConfiguration.getOrbitalRadius();
				final double orbitalSpeed = orbitalConfiguration.getOrbitalSpeed();
				
				// Place the fleet in orbit
				final AbsoluteOrbitingConfiguration fleetOrbitingConfiguration = new AbsoluteOrbitingConfiguration(
					(SolarObject) primaryOrbitable,
					startingPhase,
					orbitalPeriod,
					initialAnomaly,
					semimajorAxis,
					orbitalSpeed);
				fleet.setOrbitingConfiguration(fleetOrbitingConfiguration);

				// Seed some ships into this fleet				
				addOutpostFleetMember(context, fleet, 3000000L);
				
			}
		}
	
	}
	
	@Override
	public Set<MobileHullDesign> getShipDesigns() {
		return shipDesigns;
	}

	@Override
	public SkillModel createSkillModel() {
		return InteriorGroupStaticData.createSkillModel();
	}	
	
	/**
	 * Creates a new hub station component.
	 */
	public LightweightBaseFleetMember addHubFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		// Every member gets a fresh ship UID and its own skill model. The order init, setFleet,
		// recover is the same in all the add methods; keep it when adding a new one.
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_HUB_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Creates a new outpost component.
	 */
	public LightweightBaseFleetMember addOutpostFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_OUTPOST_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Creates a new manufacturing station component.
	 */
	public LightweightBaseFleetMember addManufacturingStationFleetMember(final DiasporaContext simulationContext, final Fleet fleet, final long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_BELT_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}

	/**
	 * Adds a member to a fleet that already exists and resets its name, role tag and designation.
	 * A fleet in a resource field becomes an extraction station. A fleet linked to a planet
	 * becomes an outpost, colony or mine. A fleet orbiting the primary becomes a hub or outpost.
	 * Returns null when no case applies.
	 */
	@Override
	public LightweightBaseFleetMember addOrbitalFleetMember(final DiasporaContext simulationContext, final Fleet fleet) {
		
		final OrbitalResourceField orbitingResourceField = fleet.getOrbitingResourceField();
		if (orbitingResourceField != null) {
			
			final SolarModel solarModel = orbitingResourceField.getSolarModel();
			// Only Filament is distinguished. Every other belt type takes the default belt setup,
			// with tag 2 and 2000 per extraction unit.
			switch (orbitingResourceField.getBeltType()) {
				case Filament: {
					
					fleet.setName(nameFactory.getStationName(faction, solarModel, "Outpost"));
					fleet.putAIIntegerValue(100, 12L);
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addManufacturingStationFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(1000L * orbitingResourceField.getAIExtraction(), simulationContext.getRandomizer()));
					return fleetMember;					
				}
				default: {
					
					fleet.setName(nameFactory.getStationName(faction, solarModel, "Outpost"));
					fleet.putAIIntegerValue(100, 2L);
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addManufacturingStationFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(2000L * orbitingResourceField.getAIExtraction(), simulationContext.getRandomizer()));
					return fleetMember;
					
				}				
			}
			
		} else {
			
			final Planet linkedPlanet = fleet.getLinkedPlanet();
			if (linkedPlanet != null) {
				
				final String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
				final SolarModel solarModel = linkedPlanet.getSolarModel();
				final Orbitable primaryOrbitable = solarModel.getPrimaryOrbitable();
				if (linkedPlanet instanceof RockyPlanet) { 
					
					final RockyPlanet planet = (RockyPlanet)linkedPlanet;
					
					// A rocky planet that is the primary becomes a minor outpost whatever its seed
					// or mine status, so this check must stay before them.
					if (planet == primaryOrbitable) {
						
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(3000000L);
						return fleetMember;
					}
					
					if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {
					
						fleet.putAIIntegerValue(100, 1L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(200000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isPlanetMineCandidate(planet)) {
						
						fleet.putAIIntegerValue(100, 19L);
						fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
						fleet.setDesignation(Designation.Extraction);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addBaseManufacturingFleetMember(simulationContext, fleet, 1L);
						// The mine target here is 40 per support unit. That is one tenth of the
						// 400 used in seed, so re-staffed mines aim smaller.
						fleetMember.setDesiredModules(getRandomModules(40L * linkedPlanet.getAISupport(), simulationContext.getRandomizer()));
						return fleetMember;
						
					}
					
				} else if (linkedPlanet instanceof Satellite) { 					
					
					final Satellite satellite = (Satellite)linkedPlanet;
					
					fleet.putAIIntegerValue(100, 1L);
					fleet.setDesignation(Designation.General);
					final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
					fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal));						
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(200000L);
					return fleetMember;					
					
				}
				
			}
			
			// This is reached when there is no linked planet, or when a rocky planet matched no
			// case above. The fleet may then still be on the primary orbitable.
			final Orbitable orbiting = fleet.getOrbiting();
			if (orbiting != null) {
				
				final SolarModel solarModel = orbiting.getSolarModel();
				if (orbiting == solarModel.getPrimaryOrbitable()) {
					
					if (InteriorGroupStaticData.isHubCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 16L);
						fleet.setName(nameFactory.getHubName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addHubFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(100000000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isMajorOutpostCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 22L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(30000000L);
						return fleetMember;
						
					} else if (InteriorGroupStaticData.isMinorOutpostCandidate(solarModel)) {
						
						fleet.putAIIntegerValue(100, 23L);
						fleet.setName(nameFactory.getOutpostName(faction, solarModel));
						fleet.setDesignation(Designation.General);
						establishControl(fleet);
						
						// Seed some ships into this fleet
						final LightweightBaseFleetMember fleetMember = addOutpostFleetMember(simulationContext, fleet, 1L);
						fleetMember.setDesiredModules(3000000L);
						return fleetMember;
						
					}
					
				}
				
			}
			
		}
		
		return null;
	
	}	

	/**
	 * Unlike addOrbitalFleetMember, any rocky planet that is not a seed candidate is treated as a
	 * mine, with no mine-candidate test. Returns null when the fleet has no linked planet or the
	 * planet is neither rocky nor a satellite.
	 */
	@Override
	public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext simulationContext, Fleet fleet) {
		
		final Planet linkedPlanet = fleet.getLinkedPlanet();
		if (linkedPlanet != null) {
			
			final String systemName = nameFactory.getSystemName(faction, linkedPlanet.getSolarModel());
			if (linkedPlanet instanceof RockyPlanet) { 
				
				final RockyPlanet planet = (RockyPlanet)linkedPlanet;
				
				if (InteriorGroupStaticData.isPlanetSeedCandidate(planet)) {
				
					fleet.putAIIntegerValue(100, 1L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					fleet.setDesignation(Designation.General);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
					// Re-staffed colonies aim for 200000 modules, whether on a planet or a
					// satellite. This target is fixed, unlike the sizes used in seed.
					fleetMember.setDesiredModules(200000L);
					return fleetMember;
					
				} else {
					
					fleet.putAIIntegerValue(100, 19L);
					fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal())));
					fleet.setDesignation(Designation.Extraction);
					establishControl(fleet);
					
					// Seed some ships into this fleet
					final LightweightBaseFleetMember fleetMember = addBaseManufacturingFleetMember(simulationContext, fleet, 1L);
					fleetMember.setDesiredModules(getRandomModules(40L * linkedPlanet.getAISupport(), simulationContext.getRandomizer()));
					return fleetMember;
					
				}
				
			} else if (linkedPlanet instanceof Satellite) { 					
			
				final Satellite satellite = (Satellite)linkedPlanet;
				
				fleet.putAIIntegerValue(100, 1L);
				fleet.setDesignation(Designation.General);
				final char satelliteOrdinal = (char)('a' + (satellite.getOrdinal() - 1));
				fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satelliteOrdinal));						
				establishControl(fleet);
				
				// Seed some ships into this fleet
				final LightweightBaseFleetMember fleetMember = addBaseHabitatFleetMember(simulationContext, fleet, 1L);
				fleetMember.setDesiredModules(200000L);
				return fleetMember;
				
			}
			
		}
		
		return null;
	
	}	

	/**
	 * Creates a new inhabited space station component.
	 */
	public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext simulationContext, Fleet fleet, long initialModules) {
		
		final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(
			simulationContext.getUIDManager().obtainShipUID(),
			initialModules,
			InteriorGroupStaticData.STATION_BASE_HABITAT_TEMPLATE,
			createSkillModel());
		
		fleetMember.init(simulationContext);
		fleetMember.setFleet(fleet);	
		fleetMember.recover();
		return fleetMember;
	
	}	
	
}
