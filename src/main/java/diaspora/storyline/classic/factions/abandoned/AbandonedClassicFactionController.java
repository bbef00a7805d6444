/*
 * Controls a faction that never acts. At construction it builds a fixed set of hulk designs from
 * the faction's seed. During seeding it may place damaged, looted station fleets at a system's
 * filament field, planets, satellites, asteroid belts and primary. Each seed placement rolls d100.
 * A create*SeedFleet method then assembles the base stations and picks random scout hulls from
 * shipDesigns. prepareFleet damages the result, and seed adds it to the solar model and sets its
 * orbit. Many lifecycle, diplomacy and military hooks are empty or return fixed values such as
 * false, zero or null.
 */
package diaspora.storyline.classic.factions.abandoned;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.NameUtil;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.freight.FreightType;
import diaspora.galactic.object.Volume;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.factory.FactoryType;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.RockyPlanet;
import diaspora.solar.object.Satellite;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.solar.object.fleet.task.FleetTaskCallback;
import diaspora.solar.object.fleet.task.RecoverableTask;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.FactionMarketQuote;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AbandonedClassicFactionController extends AbstractClassicFactionController {
	/**
	 * Accepts only systems whose proportional distance from the centre lies in 0.85 to 1.00
	 * inclusive, so 0.9 passes and 0.84 fails. getRouteConstraint returns this one instance for
	 * every fleet.
	 */
	private final RouteConstraint standardRouteConstraint = new RouteConstraint() {
		public boolean accepts(SolarModel solarModel) {
			double proportionalDistance = solarModel.getProportionalDistanceFromCentre();
			
			return ((proportionalDistance >= 0.85) && (proportionalDistance <= 1.00)); 
		}
	};

	/**
	 * Filled once by the constructor and never changed here. Every seed method copies it into a
	 * list to pick random hulls. It always holds at least the base hulk, so nextInt(size) there
	 * never gets zero.
	 */
	private final Set<MobileHullDesign> shipDesigns = new HashSet<MobileHullDesign>();
	/**
	 * Built once in the constructor and returned by getMunitionModel for the whole faction.
	 */
	private final MunitionModel munitionModel;

	public AbandonedClassicFactionController(Faction faction) {
		super(faction, new AbandonedNameFactory());
		
		munitionModel = new InfiniteMunitionModel(1, 1, false, false);

		// Relies on the faction field set by the super constructor, since the design seed and UIDs
		// both come from it.
		createShipDesigns();
	}

	private void createShipDesigns() {
		// Seeded from the faction rather than the context randomizer, so the same faction seed
		// always yields the same designs.
		Random rnd = new Random(faction.getSeed());

		int uid = 0;
		
		// Hulks
		double commonTechLevel = 0.5d + (rnd.nextInt(7) * 0.1);
		// commonTechLevel above runs from 0.5 to 1.1 in steps of 0.1 (nextInt(7) gives 0..6). This
		// one runs from 0.2 to 0.4 in steps of 0.025 (nextInt(9) gives 0..8).
		double specialisedTechLevel = 0.2d + (rnd.nextInt(9) * 0.025);
		// This one empty manifest is passed to every design built below.
		Map<EquipmentType, Integer> manifest = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
		// Base hulk size is 5 to 8.
		int baseSize = 5 + rnd.nextInt(4);
		List<Emplacement> emplacements = new LinkedList<Emplacement>();

		// The first design takes uid 0. Later designs count up from it, so each UID within the
		// faction is distinct.
		MobileHullDesign hulk = MobileHullDesignFactory.createMobileHullDesign(
				getShipDesignUID(faction, "HK", uid++), "HK", "Type " + baseSize + " Hulk", baseSize, 
				commonTechLevel, specialisedTechLevel, 0, 0, 1, 0, 0, 0,
				null, manifest, 0, emplacements, AbandonedGroupStaticData.ATTRIBUTES, Designation.None);
		
		shipDesigns.add(hulk);	
		
		// Types 7 to 16 are for stations...
		
		int nextSize = (baseSize + 2 + rnd.nextInt(baseSize / 4));
		
		// The first station size is baseSize + 2 + nextInt(baseSize / 4). For base sizes 5 to 7
		// the bound is 1, so the roll is always 0; for 8 it is 0 or 1. For example, base 6 gives
		// 8, then 8 + 2 + nextInt(2) gives 10 or 11. Each step adds at least 2, so the loop ends.
		// The bound nextSize / 4 stays above zero because sizes here are at least 7.
		while(nextSize <= 16) {
			// Each station design gets new emplacement and factory lists: an extractor and an
			// infrastructure emplacement, plus extraction and refinery factories.
			List<Emplacement> emplacement = new LinkedList<Emplacement>();
			
			emplacement.add(new Emplacement(EmplacementType.Extractor, 1, 1));
			emplacement.add(new Emplacement(EmplacementType.Infrastructure, 1, 1));
			
			List<FactoryDesign> factories = new LinkedList<FactoryDesign>();
			
			factories.add(new FactoryDesign(FactoryType.Extraction, 3, null));
			factories.add(new FactoryDesign(FactoryType.Refinery, 1, null));
			
			hulk = MobileHullDesignFactory.createMobileHullDesign(
					getShipDesignUID(faction, "HK", uid++), "HK", "Type " + nextSize + " Hulk", nextSize, 
					commonTechLevel, specialisedTechLevel, 0, 0, 75, 0, 0, 500,
					factories, manifest, 0, emplacement, AbandonedGroupStaticData.ATTRIBUTES, Designation.None);
			shipDesigns.add(hulk);
		
			// Adds 2 to 2 + nextSize / 4 - 1. For example, 12 becomes 14, 15 or 16.
			nextSize = (nextSize + 2 + rnd.nextInt(nextSize / 4));
		}
		
		// now do the BIG base stations...
		for(; nextSize <= 26; nextSize = (nextSize + 2 + rnd.nextInt(nextSize / 4))) {
			// Carries on from the first size above 16, found by the loop above, up to 26. These
			// designs have an empty emplacement list and no factories. For example, 15 + 2 +
			// nextInt(3) gives 17 to 19 as the first big design.
			List<Emplacement> emplacement = new LinkedList<Emplacement>();
			
			hulk = MobileHullDesignFactory.createMobileHullDesign(
					getShipDesignUID(faction, "HK", uid++), "HK", "Type " + nextSize + " Hulk", nextSize, 
					commonTechLevel, specialisedTechLevel, 0, 0, 1, 0, 0, 0,
					null, manifest, 0, emplacement, AbandonedGroupStaticData.ATTRIBUTES, Designation.None);
			shipDesigns.add(hulk);		
		}
	}

	/**
	 * Builds the faction UID, a slash, the symbol, a dash and the counter. For example, uid 3 with
	 * "HK" ends in "/HK-3".
	 */
	private String getShipDesignUID(Faction faction, String symbol, int uid) {
		return String.format("%s/%s-%d", faction.getUID(), symbol, uid);
	}

	public void resetScout(Fleet fleet) {
		// not needed...
	}

	public void resetAssault(Fleet fleet) {
		// not needed...
	}

	protected final void establishControlImpl(Fleet fleet) {
		// not needed...
	}

	public void dailyTick(double deltaTime) {
		// do nothing...
	}

	public FleetTaskCallback getTaskCallback(final Fleet fleet,
			final RecoverableTask task) {
		// Every fleet and task gets the same shared default callback; neither argument is read.
		return DEFAULT_TASK_CALLBACK;	
	}

	public FleetTaskCallback getDefaultTaskCallback(Fleet fleet) {
		return DEFAULT_TASK_CALLBACK;
	}

	public void factionFleetLeft(Fleet fleet, SolarModel solarModel) {
		// no-op
	}

	public void factionFleetArrived(Fleet fleet, SolarModel solarModel) {
		// no-op
	}

	private void factionFleetArrivedImpl(Fleet fleet, SolarModel solarModel) {
		// no-op
	}

	public void factionFleetPostPlayerCombat(
			SolarModel solarModel, Fleet factionFleet, Fleet playerFleet,
			long duration) {
		// no-op
	}

	public void factionFleetRemoved(Faction sector, Fleet fleet,
			SolarModel solarModel) {
		// not needed...
	}

	/**
	 * Returns the live set rather than a copy, so a caller that changes it alters the hulls later
	 * seed fleets pick from.
	 */
	public Set<MobileHullDesign> getShipDesigns() {
		return shipDesigns;
	}

	public SkillModel createSkillModel() {			
		// Called once for each fleet member the seed methods create.
		return AbandonedGroupStaticData.createSkillModel();
	}

	/**
	 * Returns a value from avg up to just under 2 × avg, truncated to long. For example, avg 10000
	 * with nextDouble 0.5 gives 15000, and avg 0 gives 0.
	 */
	private static final long getRandomModules(long avg, Random rnd) {
		return (long) (avg + (rnd.nextDouble() * avg));
	}

	/**
	 * Returns 1 to 100, so "d100() < 8" passes on 1 to 7 (7 in 100) and "< 10" passes on 1 to 9.
	 */
	private final int d100() {
		return (1 + context.getRandomizer().nextInt(100));
	}
	
	private final Fleet prepareFleet(Fleet fleet) {
		// randomly (based on size) damage each member...
		for(FleetMember member : fleet.getConstituents()) {
			double volume = member.getVolume();
			
			// Volume times a roll of 10 to 24 percent, truncated to a whole number. For example,
			// volume 1000 with roll 15 gives 150.
			double damageTicks = (long) ((volume * (10 + context.getRandomizer().nextInt(15))) / 100.0); 
			
			// Damage comes in 50 equal hits, each truncated, so 150 gives 50 × 3 = 150, but 149
			// gives 50 × 2 = 100. The max(1, …) makes every member take at least 50 points however
			// small it is.
			for(int i = 0; i < 50; i++)
				member.receiveDamage(Math.max(1, (long)(damageTicks / 50)));
			
			// add some crappy loot...
			member.addLoot(fleet.getFreightStore(), 2);
		}
		
		return fleet;
	}

	/**
	 * Builds an Extraction-designated fleet around one belt station sized from ten times the
	 * field's AI extraction figure.
	 */
	private final Fleet createFilamentSeedFleet(SolarModel solarModel, OrbitalResourceField field) {
		String sectionName = nameFactory.getStationName(faction, solarModel, "Outpost");
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.Extraction);
		
		Random rnd = context.getRandomizer();
		
		// the belt station itself...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(10L * field.getAIExtraction(), rnd), AbandonedGroupStaticData.STATION_BELT_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover(); 
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		// nextInt(3) - 1 gives -1, 0 or 1. At -1 the loop below does not run, so there is at most
		// one scout, and none in two of three cases.
		int numberOfShips = rnd.nextInt(3) - 1;
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	private final Fleet createPlanetSeedFleet(SolarModel solarModel, RockyPlanet planet) {
		String systemName = nameFactory.getSystemName(faction, solarModel);
		
		// Names the fleet after the system plus the planet's ordinal in Roman numerals, so ordinal
		// 3 gives "System III".
		String sectionName = String.format("%s %s", systemName, NameUtil.toRomanNumerals(planet.getOrdinal()));
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.General);
		
		Random rnd = context.getRandomizer();
		
		// a base with all of the factories bar habs...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(40L * planet.getAISupport(), rnd), AbandonedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover();
		
		// Planet habitats average a million modules, a hundred times the satellite habitat below.
		FleetMember habitats = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), getRandomModules(1000000, rnd),
				AbandonedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		habitats.init(context);
		habitats.setFleet(seedFleet);
		habitats.recover();
		
		// the bound is re-rolled on every pass
		for(int i = 0; i < 2 + rnd.nextInt(6); i++) {
			// The loop test 2 + nextInt(6) rolls afresh each pass. The first two passes always run
			// because the bound is never below 2, and no run reaches an eighth pass because the
			// bound is never above 7. So there are two to seven extraction stations, with fewer
			// favoured than a uniform pick would give.
			FleetMember extraction = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
					getRandomModules(10000, rnd), AbandonedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE,
					createSkillModel());
			extraction.init(context);
			extraction.setFleet(seedFleet);
			extraction.recover();
			
		}
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		// Zero to two scouts.
		int numberOfShips = rnd.nextInt(3);
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	private final Fleet createSatelliteSeedFleet(SolarModel solarModel, Satellite satellite) {
		String systemName = nameFactory.getSystemName(faction, solarModel);
		
		// Ordinal 1 maps to 'a', 2 to 'b', and so on. With the parent's numeral, parent 4 and
		// ordinal 2 give "System IVb".
		char suffix = (char) ('a' + (satellite.getOrdinal() - 1));  
		
		String sectionName = String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), suffix);
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.Manufacturing);
		
		Random rnd = context.getRandomizer();
		
		// a base with all of the factories bar habs...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(40L * satellite.getAISupport(), rnd), AbandonedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover();

		FleetMember habitats = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), getRandomModules(10000, rnd),
				AbandonedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, createSkillModel());
		habitats.init(context);
		habitats.setFleet(seedFleet);
		habitats.recover();
				
		// the bound is re-rolled on every pass
		for(int i = 0; i < 2 + rnd.nextInt(6); i++) {
			FleetMember extraction = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
					getRandomModules(1000, rnd), AbandonedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE,
					createSkillModel());
			extraction.init(context);
			extraction.setFleet(seedFleet);
			extraction.recover();
			
		}
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		// Zero or one scout.
		int numberOfShips = rnd.nextInt(2);
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	/**
	 * Unlike the filament fleet, this one uses a hundred times the field's AI extraction figure,
	 * General designation, two to seven extraction stations and zero to two scouts.
	 */
	private final Fleet createBeltSeedFleet(SolarModel solarModel, OrbitalResourceField field) {
		String sectionName = nameFactory.getStationName(faction, solarModel, "Outpost");
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.General);
		
		Random rnd = context.getRandomizer();
		
		// the belt station itself...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(100L * field.getAIExtraction(), rnd), AbandonedGroupStaticData.STATION_BELT_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover();
		
		// the bound is re-rolled on every pass
		for(int i = 0; i < 2 + rnd.nextInt(6); i++) {
			FleetMember extraction = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
					getRandomModules(10000, rnd), AbandonedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE,
					createSkillModel());
			extraction.init(context);
			extraction.setFleet(seedFleet);
			extraction.recover();
			
		}
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		int numberOfShips = rnd.nextInt(3);
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	/**
	 * Hub fleets always get at least one scout, since 1 + nextInt(3) gives 1 to 3.
	 */
	private final Fleet createHubSeedFleet(SolarModel solarModel, long modules) {
		String sectionName = nameFactory.getHubName(faction, solarModel);
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.Habitat);
		
		Random rnd = context.getRandomizer();
		
		// the hub station itself...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(modules, rnd), AbandonedGroupStaticData.STATION_HUB_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover();
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		int numberOfShips = 1 + rnd.nextInt(3);
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	/**
	 * Shares the hub naming call but uses Military designation, the outpost template and zero or
	 * one scout. The module average is passed in by seed.
	 */
	private final Fleet createOutpostSeedFleet(SolarModel solarModel, long modules) {
		String sectionName = nameFactory.getHubName(faction, solarModel);
		
		Fleet seedFleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), sectionName));
		seedFleet.init(context);
		seedFleet.setFaction(faction);
		seedFleet.setDesignation(Designation.Military);
		
		Random rnd = context.getRandomizer();
		
		// the outpost station itself...
		FleetMember base = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), 
				getRandomModules(modules, rnd), AbandonedGroupStaticData.STATION_OUTPOST_TEMPLATE,
				createSkillModel());
		base.init(context);
		base.setFleet(seedFleet);
		base.recover();
		
		List<MobileHullDesign> lightShipDesigns = new LinkedList<MobileHullDesign>(shipDesigns);
		
		int numberOfShips = rnd.nextInt(2);
		
		for(int i = 0; i < numberOfShips; i++) {
			FleetMember scout = lightShipDesigns.get(rnd.nextInt(lightShipDesigns.size())).createLightweightFleetMember(context.getUIDManager().obtainShipUID(), createSkillModel());
			scout.init(context);
			scout.setFleet(seedFleet);
			scout.recover();	
		}
		
		return prepareFleet(seedFleet);
	}
	
	public void seed(Volume volume, DiasporaContext context, Faction controller) {
		// Seed the abandoned fleets and station bases...
		
		SolarModel solarModel = volume.getSolarModel();
		
		nameFactory.getSystemName(controller, solarModel);
		context.getRandomizer();
		
		OrbitalResourceField filamentField = solarModel.getFilamentField();
		
		// Planets, satellites and belts are considered only inside this block, so a system without
		// a filament field never seeds them. The primary-centred seeding further down runs either
		// way.
		if(filamentField != null) {
			// A 7 in 100 chance.
			if(d100() < 8) {
				Fleet factionFleet = createFilamentSeedFleet(solarModel, filamentField);
				
				solarModel.addSolarObject(factionFleet);
				
				// Each kind of seed fleet passes a different second value with 100 here: 12 for
				// filament, 1 for planet and satellite, 2 for belts, 16 for hub, 22 and 23 for
				// outposts.
				factionFleet.putAIIntegerValue(100, 12);
				
				OrbitalConfiguration oc = filamentField.getOrbitalConfiguration();
				
				// The fleet takes the field's orbital period, radius and speed, so it travels with
				// the field it was seeded at.
				factionFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(filamentField, 0, oc.getOrbitalPeriod(), 0,
						oc.getOrbitalRadius(), oc.getOrbitalSpeed()));		
			}
			
			// faction fleets
			for(RockyPlanet planet : solarModel.getRockyPlanets()) {
				if(AbandonedGroupStaticData.isPlanetSeedCandidate(planet)) {
					if(d100() < 10) {
						// Planets already linked to a fleet are skipped. The link is then set on
						// both sides, so each planet holds at most one seed fleet from this pass.
						if(planet.getLinkedFleet() == null) {
							Fleet factionFleet = createPlanetSeedFleet(solarModel, planet);
							
							solarModel.addSolarObject(factionFleet);
							
							factionFleet.putAIIntegerValue(100, 1);
							factionFleet.setLinkedPlanet(planet);
							
							planet.setLinkedFleet(factionFleet);
						}	
					}
				}
			}
			
			for(Satellite satellite : solarModel.getSatellites()) {
				if(AbandonedGroupStaticData.isSatelliteSeedCandidate(satellite)) {
					// A 7 in 100 chance per candidate satellite, each rolled on its own.
					if(d100() < 8) {
						if(satellite.getLinkedFleet() == null) {
							Fleet factionFleet = createSatelliteSeedFleet(solarModel, satellite);
							
							solarModel.addSolarObject(factionFleet);
							
							factionFleet.putAIIntegerValue(100, 1);
							factionFleet.setLinkedPlanet(satellite);
							
							satellite.setLinkedFleet(factionFleet);
						}	
					}
				}
			}
			
			OrbitalResourceField outerBelt = solarModel.getOuterAsteroidField();
			OrbitalResourceField innerBelt = solarModel.getInnerAsteroidField();
			
			// Outer and inner belts roll separately, so a system can get two belt fleets.
			if(outerBelt != null) {
				if(d100() < 8) {
					Fleet factionFleet = createBeltSeedFleet(solarModel, outerBelt);
					
					solarModel.addSolarObject(factionFleet);
					
					factionFleet.putAIIntegerValue(100, 2);

					OrbitalConfiguration oc = outerBelt.getOrbitalConfiguration();
					
					factionFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(outerBelt, 0, oc.getOrbitalPeriod(), 0,
							oc.getOrbitalRadius(), oc.getOrbitalSpeed()));		
				}
			}
			
			if(innerBelt != null) {
				if(d100() < 8) {
					Fleet factionFleet = createBeltSeedFleet(solarModel, innerBelt);
					
					solarModel.addSolarObject(factionFleet);
					
					factionFleet.putAIIntegerValue(100, 2);
					
					OrbitalConfiguration oc = innerBelt.getOrbitalConfiguration();
					
					factionFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(innerBelt, 0, oc.getOrbitalPeriod(), 0,
							oc.getOrbitalRadius(), oc.getOrbitalSpeed()));		
				}
			}
		}
		
		Orbitable primary = solarModel.getPrimaryOrbitable();
		
		if(primary != null) {
			// The checks form an else-if chain, so at most one primary-centred fleet is placed. A
			// system that qualifies as a hub never gets an outpost, even when its hub roll fails.
			if(AbandonedGroupStaticData.isHubCandidate(solarModel)) {
				if(d100() < 8) {
					Fleet hubFleet = createHubSeedFleet(solarModel, 1000000);

					solarModel.addSolarObject(hubFleet);
					
					hubFleet.putAIIntegerValue(100, 16);
					
					OrbitalConfiguration oc = primary.getOrbitalConfiguration();
					
					// The cast requires the primary to be a SolarObject, and fails at run time
					// with ClassCastException otherwise.
					hubFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0, oc.getOrbitalPeriod(), 0,
							oc.getOrbitalRadius(), oc.getOrbitalSpeed()));	
				}
			} else if (AbandonedGroupStaticData.isMajorOutpostCandidate(solarModel)) { 
				if(d100() < 8) {
					// A major outpost averages 300,000 modules, ten times the minor outpost below.
					Fleet hubFleet = createOutpostSeedFleet(solarModel, 300000);

					solarModel.addSolarObject(hubFleet);
					
					hubFleet.putAIIntegerValue(100, 22);
					
					OrbitalConfiguration oc = primary.getOrbitalConfiguration();
					
					hubFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0, oc.getOrbitalPeriod(), 0,
							oc.getOrbitalRadius(), oc.getOrbitalSpeed()));	
				}
			} else if(AbandonedGroupStaticData.isMinorOutpostCandidate(solarModel)) {
				if(d100() < 8) {
					Fleet hubFleet = createOutpostSeedFleet(solarModel, 30000);

					solarModel.addSolarObject(hubFleet);
					
					hubFleet.putAIIntegerValue(100, 23);
					
					OrbitalConfiguration oc = primary.getOrbitalConfiguration();
					
					hubFleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0, oc.getOrbitalPeriod(), 0,
							oc.getOrbitalRadius(), oc.getOrbitalSpeed()));	
				}
			}
		}
	}

	/**
	 * Returns null, so callers receive no member from this faction.
	 */
	public LightweightBaseFleetMember addOrbitalFleetMember(
			DiasporaContext context, Fleet orbitalFleet) {
		// not required...
		return null;
	}

	public LightweightBaseFleetMember addBaseFleetMember(
			DiasporaContext context, Fleet baseFleet) {
		// not required...
		return null;
	}

	public LightweightBaseTemplate getBaseTemplate(String hullUID) {
		// Looks the template up by hull UID in the static data.
		return AbandonedGroupStaticData.getBaseTemplate(hullUID);
	}

	public RouteConstraint getRouteConstraint(Fleet fleet) {
		// The same constraint is returned for every fleet; the fleet argument is not read.
		return standardRouteConstraint;
	}

	public MunitionModel getMunitionModel() {
		return munitionModel;
	}

	protected boolean isFriend(Faction faction) {
		// No faction is ever a friend or a rival here.
		return false;
	}

	protected boolean isRival(Faction faction) {
		return false;
	}

	protected void updateTreaties(FactionRelation fields) {
		// no-op
	}

	public void incTurnover(Faction sector, BigInteger value) {
		// no-op
	}

	public void incForeignAid(Faction faction, BigInteger value) {
		// no-op
	}

	public void evacuateFleet(Fleet fleet) {
		// no-op
	}

	public final Fleet getGuardFleet(SolarModel solarModel) {
		// This faction has no guard or sovereign fleet in any system.
		return null;
	}

	public Fleet getPrimarySovereignFleet(SolarModel solarModel) {
		return null;
	}

	protected void beginHostilities(Faction faction) {
		// no-op
	}

	protected void updatePlayerOpinion(FactionRelation playerRelations,
			int addIndulgences, int addConcessions) {
		// no-op
	}
	
	public boolean isFactionDead() {
		// never dead: it's a zombie!
		return false;
	}

	protected void checkOffence(SolarModel solarModel) {
	}

	protected void checkDefence(SolarModel solarModel) {
	}

	public boolean isFactionViable() {
		// Always viable, matching isFactionDead, which is never true.
		return true;
	}

	protected int getAssaultFleetMaxSize() {
		// Assault and defence sizes, durations, counts and threat all return zero here and below.
		return 0;
	}

	protected int getDefenceFleetMaxSize() {
		return 0;
	}

	protected void militaryJump(Fleet fleet, SolarModel currentModel) {
	}

	protected boolean isAssaultCandidate(Fleet fleet) {
		return false;
	}

	protected String getAssaultFleetName(Fleet fleet, SolarModel solarModel) {
		// Assault and defence names both reuse the fleet's current name.
		return fleet.getName();
	}

	protected String getDefenceFleetName(Fleet fleet, SolarModel solarModel) {
		return fleet.getName();
	}

	protected long getAssaultTickDurationMillans() {
		return 0;
	}

	protected long getDefenceTickDurationMillans() {
		return 0;
	}

	protected int getDesiredNumberDefenceFleets() {
		return 0;
	}

	protected double getDesiredDefenceFleetThreat() {
		return 0;
	}

	public boolean wouldJoinAlliance(Alliance alliance) {
		// This faction neither joins nor admits anyone to any alliance.
		return false;
	}

	public boolean wouldAcceptFactionInAlliance(Faction asker, Alliance alliance) {
		return false;
	}

	public boolean checkSeedPrecondition(SolarModel solarModel) {
		// Returns false for every system.
		return false;
	}

	public void preAssault() {
	}

	public FactionMarketQuote getQuote(FreightType freightType) {
		// Returns no market quote for any freight type.
		return null;
	}

}
