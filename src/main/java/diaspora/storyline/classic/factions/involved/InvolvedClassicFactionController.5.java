package diaspora.storyline.classic.factions.involved;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.NameUtil;
import diaspora.galactic.object.Volume;
import diaspora.resource.ResourceType;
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
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This controller seeds a faction's stations and bases per system and sets their fleet type under
 * AI integer key 100. It also reacts to those fleets being lost or removed.
 */
public class InvolvedClassicFactionController 
extends 
AbstractClassicFactionController 
{
    /**
     * These sets hold fleets of types 13, 31 and 29. factionFleetRemoved drops a fleet from the
     * set matching its type.
     */
    private final Set<Fleet> interSystemTransportFleets = new HashSet<Fleet>();
    private final Set<Fleet> svFleets = new HashSet<Fleet>();
    private final Set<Fleet> contactFleets = new HashSet<Fleet>();
    
    // AI string value 109 holds the targeted system, 120 the targeted object
    private void seed(Fleet fleet, SolarModel solarModel)
    {
        String AISystem = null;
        if (!isNonPlayerOccupied(solarModel) &&
                (!solarModel.isPlayerOccupied() || solarModel.isRecentConquest(this.faction)))
        {
            // The target system is recorded before any seeding choice is made. That way even the
            // orbitPrimary fallback leaves key 109 pointing at this system.
            fleet.putAIStringValue(109, solarModel.getUID());

            Orbitable orbitable = solarModel.getPrimaryOrbitable();
            Set<String> seeded = this.getSeededObjects(solarModel);
            String systemName = this.nameFactory.getSystemName(this.faction, solarModel);

            // Try to seed a belt
            OrbitalResourceField filamentField = solarModel.getFilamentField();
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, filamentField, seeded)) return;
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, solarModel.getInnerAsteroidField(), seeded)) return;
            if (filamentField != null && trySeedBelt(fleet, solarModel, systemName, solarModel.getOuterAsteroidField(), seeded)) return;

            // Try to seed an orbital
            if (orbitable != null && !seeded.contains(orbitable.getUID()))
            {
                if (InvolvedGroupStaticData.isOrbitalCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
                else if (InvolvedGroupStaticData.isMajorOutpostCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
                else if (InvolvedGroupStaticData.isMinorOutpostCandidate(solarModel))
                {
                    fleet.putAIStringValue(120, orbitable.getUID());
                    fleet.buildOrbital(solarModel.getPrimaryOrbitable());
                    return;
                }
            }

            // Try to seed a planet
            for (RockyPlanet p : solarModel.getRockyPlanets())
            {
                // Planets and satellites are considered only when the system has a filament field.
                // A body also has to pass isSeedCandidate, have no linked fleet and not already be
                // in the seeded set. Only the first match gets a base, because the method returns
                // straight after.
                if (filamentField != null && InvolvedGroupStaticData.isSeedCandidate(p) && p.getLinkedFleet() == null && !seeded.contains(p.getUID()))
                {
                    fleet.putAIStringValue(120, p.getUID());
                    fleet.buildBase(p, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }

            // Try to seed a satellite
            for (Satellite s : solarModel.getSatellites())
            {
                if (filamentField != null && InvolvedGroupStaticData.isSeedCandidate(s) &&  s.getLinkedFleet() == null && !seeded.contains(s.getUID()))
                {
                    fleet.putAIStringValue(120, s.getUID());
                    fleet.buildBase(s, ResourceType.MINERALS_INDUSTRIAL);
                    return;
                }
            }

            // This is the fallback when nothing could be seeded. Key 120 is not written on this
            // path, so it keeps whatever object it held before.
            this.orbitPrimary(fleet);
        }
        else if (((AISystem = fleet.getAIStringValue(109)) != null) &&
                 ((solarModel = this.context.getGalacticModel().getSolarModelByUID(AISystem)) != null))
        {
            fleet.generalJump(solarModel, DEFAULT_TASK_CALLBACK, this.passiveRouteConstraint);
        }
    }
    
    // AI integer value 100 holds the fleet type
    @Override
    public void factionFleetPostPlayerCombat(SolarModel solarModel, Fleet fleet, Fleet opposingFleet, long velocity)
    {
        if (fleet.isDestroyed())
        {
            Long type = fleet.getAIIntegerValue(100);
            if (type != null)
            {
                // Fleet types 1, 2, 16, 22 and 23 are the base, belt, orbital, major outpost and
                // minor outpost types set during seeding. Losing one of them to the player
                // triggers the armistice check. Type 12, the filament station, is not in this
                // list. Destroyed fleets of any other type get no follow-up.
                switch((int)type.intValue())
                {
                    case 1: 
                    case 2: 
                    case 16: 
                    case 22: 
                    case 23: 
                        this.checkPlayerArmistice();
                        return;
                }
            }
        }
        else
            this.resetFleet(fleet);
    }

    @Override
    public void factionFleetPostAICombat(SolarModel solarModel, Fleet fleet, Fleet opposingFleet, long velocity)
    {
        // After AI-versus-AI combat, surviving fleets are reset and destroyed ones are ignored. No
        // armistice check is made here, unlike after player combat.
        if (!fleet.isDestroyed())
        {
            this.resetFleet(fleet);
        }
    }
    
    @Override
    public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel source)
    {
        super.factionFleetRemoved(faction, fleet, source);
        Long fType = fleet.getAIIntegerValue(100);
        // A missing type is mapped to 0, which matches no case. Such fleets are removed only by
        // the superclass call above.
        switch(fType == null ? 0 : fType.intValue())
        {
            case 13:
                this.interSystemTransportFleets.remove(fleet);
                break;
            case 31:
                this.svFleets.remove(fleet);
                break;
            case 29:
                this.contactFleets.remove(fleet);
                break;
        }
    }

    @Override
    public void resetScout(Fleet fleet)
    {
        // The destroyed and jump-capable checks run under the controller lock. The return inside
        // try still releases the lock through finally.
        ReentrantLock rl = this.getLock();
        rl.lock();
        try
        {
            if (fleet.isDestroyed() || !fleet.isJumpCapable())
                return;
            this.orbitRandom(fleet);
        }
        finally
        {
            rl.unlock();
        }
    }
    
    @Override
    public Set<MobileHullDesign> getShipDesigns()
    {
        // This returns the same static set on every call, so changes made by a caller are seen by
        // all callers.
        return InvolvedGroupStaticData.SHIP_DESIGNS;
    }

    @Override
    public SkillModel createSkillModel()
    {
        return InvolvedGroupStaticData.createSkillModel();
    }
    
    @Override
    public void seed(Volume universe, DiasporaContext context, Faction faction)
    {
        SolarModel model = universe.getSolarModel();
            
        OrbitalResourceField filamentField = model.getFilamentField();
        if (filamentField != null)
        {
            // Fleet names get the suffix " fb" for the filament station, " ob" for the outer belt
            // and " ib" for the inner belt.
            Fleet fleet = InvolvedGroupStaticData.FLEET_SEED_FILAMENT.create(model.getName() + " fb", faction, this.nameFactory, context);
            model.addSolarObject(fleet);
            fleet.putAIIntegerValue(100, 12L);

            OrbitalConfiguration orbitalConfiguration = filamentField.getOrbitalConfiguration();

            long orbitalOffset = 0;
            double rightAscension = 0;
            long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
            long orbitalRadius = orbitalConfiguration.getOrbitalRadius();
            double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
            
            // The offset and right ascension are zero, so the station starts at the reference
            // angle. Its period, radius and speed are taken from the field's own orbit, so it
            // moves with the field.
            fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                    filamentField,
                    orbitalOffset,
                    orbitalPeriod2,
                    rightAscension,
                    orbitalRadius,
                    orbitalVelocity                    
            ));

            this.addManufacturingStationFleetMember(context, fleet, (400L * filamentField.getAIExtraction()));

            for(RockyPlanet planet : model.getRockyPlanets())
            {
                if (InvolvedGroupStaticData.isSeedCandidate(planet))
                {
                    Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_PLANET.create(planet.getName(), faction, this.nameFactory, context);
                    model.addSolarObject(fleet2);
                    fleet2.putAIIntegerValue(100, 1L);
                    // A rocky planet base gets one habitat holding 500000 and one manufacturing
                    // member scaled by support (support 4 gives 400). It also gets seven
                    // extraction members totalling 3×50000 + 3×20000 + 10000 = 220000.
                    this.addBaseHabitatFleetMember(context, fleet2, 500000);
                    this.addBaseManufacturingFleetMember(context, fleet2, 100L * planet.getAISupport());
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 50000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);
                    
                    // The link is set in both directions. The later seed pass skips bodies whose
                    // linked fleet is not null, so a linked body is never seeded twice.
                    fleet2.setLinkedPlanet(planet);
                    planet.setLinkedFleet(fleet2);
                }
            }

            for(Satellite sat : model.getSatellites())
            {
                if (InvolvedGroupStaticData.isSeedCandidate(sat))
                {
                    Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_SATELLITE.create(sat.getName(), faction, this.nameFactory, context);
                    model.addSolarObject(fleet2);
                    fleet2.putAIIntegerValue(100, 1L);
                    // A satellite base gets a 200000 habitat and support × 100 manufacturing. Its
                    // seven extraction members total 3×20000 + 3×10000 + 5000 = 95000.
                    this.addBaseHabitatFleetMember(context, fleet2, 200000);
                    this.addBaseManufacturingFleetMember(context, fleet2, 100L * sat.getAISupport());
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 20000);
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 10000);                    
                    this.addBaseExtractionFleetMember(context, fleet2, 5000);                    
                    
                    fleet2.setLinkedPlanet(sat);
                    sat.setLinkedFleet(fleet2);
                }
            }

            
            // The inner and outer belt fleets are only created inside the filament branch. A
            // system without a filament field gets no belt fleets, even if it has asteroid fields.
            OrbitalResourceField outerAsteroidField = model.getOuterAsteroidField();
            if (outerAsteroidField != null)
            {
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_BELT.create(model.getName() + " ob", faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 2L);
                OrbitalConfiguration outerOrbitalConfiguration = outerAsteroidField.getOrbitalConfiguration();

                long _ra = 0;
                double _rightAscension = 0;
                long _orbitalPeriod = outerOrbitalConfiguration.getOrbitalPeriod();
                long _orbitalRadius = outerOrbitalConfiguration.getOrbitalRadius();
                double _orbitalVelocity = outerOrbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        outerAsteroidField,
                        _ra,
                        _orbitalPeriod,
                        _rightAscension,
                        _orbitalRadius,
                        _orbitalVelocity                    
                ));
                this.addManufacturingStationFleetMember(context, fleet2, (100L * outerAsteroidField.getAIExtraction()));
            }
            
            OrbitalResourceField innerAsteroidField = model.getInnerAsteroidField();
            if (innerAsteroidField != null)
            {
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_BELT.create(model.getName() + " ib", faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 2L);
                OrbitalConfiguration outerOrbitalConfiguration = innerAsteroidField.getOrbitalConfiguration();

                long _ra = 0;
                double _rightAscension = 0;
                long _orbitalPeriod = outerOrbitalConfiguration.getOrbitalPeriod();
                long _orbitalRadius = outerOrbitalConfiguration.getOrbitalRadius();
                double _orbitalVelocity = outerOrbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        innerAsteroidField,
                        _ra,
                        _orbitalPeriod,
                        _rightAscension,
                        _orbitalRadius,
                        _orbitalVelocity                    
                ));
                this.addManufacturingStationFleetMember(context, fleet2, (100L * innerAsteroidField.getAIExtraction()));
            }
        }

        Orbitable primaryOrbitable = model.getPrimaryOrbitable();
        if (primaryOrbitable != null)
        {
            if (InvolvedGroupStaticData.isOrbitalCandidate(model))
            {
                String name = this.nameFactory.getHubName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_ORBITAL.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 16L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                long orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                // The primary orbitable must also be a SolarObject, or this cast throws
                // ClassCastException. The same holds for the two outpost branches below.
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));
                // Orbital hubs get 8 × 10^12 storage. Major outposts get 50000000, ten times the
                // minor outpost's 5000000. addOrbitalFleetMember uses the same three figures as
                // desired module counts.
                this.addBigOFleetMember(context, fleet2, 8000000000000L);
            }
            else if (InvolvedGroupStaticData.isMajorOutpostCandidate(model))
            {
                String name = this.nameFactory.getOutpostName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 22L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                long orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));

                this.addOutpostFleetMember(context, fleet2, 50000000L);
            }
            else if (InvolvedGroupStaticData.isMinorOutpostCandidate(model))
            {
                String name = this.nameFactory.getOutpostName(faction, model);
                Fleet fleet2 = InvolvedGroupStaticData.FLEET_SEED_OUTPOST.create(name, faction, this.nameFactory, context);
                model.addSolarObject(fleet2);
                fleet2.putAIIntegerValue(100, 23L);

                OrbitalConfiguration orbitalConfiguration = primaryOrbitable.getOrbitalConfiguration();

                long orbitalOffset = 0;
                long orbitalPeriod2 = orbitalConfiguration.getOrbitalPeriod();
                double rightAscension = 0;
                long orbitalRadius = orbitalConfiguration.getOrbitalRadius();
                double orbitalVelocity = orbitalConfiguration.getOrbitalSpeed();
                
                fleet2.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration(
                        (SolarObject) primaryOrbitable,
                        orbitalOffset,
                        orbitalPeriod2,
                        rightAscension,
                        orbitalRadius,
                        orbitalVelocity                    
                ));
                this.addOutpostFleetMember(context, fleet2, 5000000L);
            }
        }
    }
    
    public LightweightBaseFleetMember addBigOFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_ORBITAL_TEMPLATE, this.createSkillModel());
        // Each member is initialised, then attached to the fleet, and recover runs last. The other
        // add*FleetMember helpers follow the same order.
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addOutpostFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_OUTPOST_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addManufacturingStationFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BELT_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover(); 
        
        return shipFleetMember;
    }
    
    @Override
    public LightweightBaseFleetMember addBaseFleetMember(DiasporaContext context, Fleet fleet)
    {
        Planet planet = fleet.getLinkedPlanet();
        // Only rocky planets and satellites get a base. For a fleet with no linked planet, or any
        // other planet kind, this returns null.
        if (planet != null)
        {
            if (planet instanceof RockyPlanet)
            {
                RockyPlanet rockyPlanet = (RockyPlanet) planet;
                fleet.putAIIntegerValue(100, 1L);
                fleet.setName(rockyPlanet.getName());
                fleet.setDesignation(Designation.General);
                this.establishControl(fleet);

                LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                // 500000/25 evaluates to 20000, the same target the satellite branch uses. Rocky
                // planets and satellites therefore ask for equal habitat module counts here.
                baseHab.setDesiredModules(500000/25);
                return baseHab;
            }
            if (planet instanceof Satellite)
            {
                Satellite satellite = (Satellite) planet;
                fleet.putAIIntegerValue(100, 1L);
                fleet.setName(satellite.getName());
                fleet.setDesignation(Designation.General);
                this.establishControl(fleet);

                LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                baseHab.setDesiredModules(20000);
                return baseHab;
            }
        }
        return null;
    }

    @Override
    public LightweightBaseFleetMember addOrbitalFleetMember(DiasporaContext context, Fleet fleet)
    {
        OrbitalResourceField resourceField = fleet.getOrbitingResourceField();
        if (resourceField != null)
        {
            SolarModel solarModel = resourceField.getSolarModel();
            
            fleet.setName(resourceField.getName());
            // These multipliers and fleet types must stay in step with seed(Volume, ...). Filament
            // fields get type 12 and a target of 400 × extraction, so extraction 3 gives 1200.
            // Every other belt type gets type 2 and a target of 100 × extraction, so the same
            // field would give 300.
            switch(resourceField.getBeltType())
            {
                case Filament:
                    fleet.putAIIntegerValue(100, 12L);
                    fleet.setDesignation(Designation.Extraction);
                    this.establishControl(fleet);
                    LightweightBaseFleetMember resourceBelt = this.addManufacturingStationFleetMember(context, fleet, 1);
                    resourceBelt.setDesiredModules(400L * resourceField.getAIExtraction());
                    return resourceBelt;
                default:
                    fleet.putAIIntegerValue(100, 2L);
                    fleet.setDesignation(Designation.Extraction);
                    this.establishControl(fleet);
                    resourceBelt = this.addManufacturingStationFleetMember(context, fleet, 1);
                    resourceBelt.setDesiredModules(100L * resourceField.getAIExtraction());
                    return resourceBelt;
           }
        }
        else
        {
            Planet planet = fleet.getLinkedPlanet();
            if (planet != null)
            {
                String systemName = this.nameFactory.getSystemName(this.faction, planet.getSolarModel());
                
                if (planet instanceof RockyPlanet)
                {
                    RockyPlanet rockyPlanet = (RockyPlanet) planet;
                    fleet.putAIIntegerValue(100, 1L);
                    // A base on a rocky planet is named after the system plus the planet ordinal
                    // in Roman numerals, so ordinal 3 in "Vega" gives "Vega III".
                    // addBaseFleetMember instead uses the planet's own name.
                    fleet.setName(String.format("%s %s", systemName, NameUtil.toRomanNumerals(rockyPlanet.getOrdinal())));
                    fleet.setDesignation(Designation.General);
                    this.establishControl(fleet);
    
                    LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                    baseHab.setDesiredModules(500000/25);
                    return baseHab;
                }
                if (planet instanceof Satellite)
                {
                    Satellite satellite = (Satellite) planet;
                    fleet.putAIIntegerValue(100, 1L);
                    fleet.setDesignation(Designation.General);
                    // Satellite ordinals count from 1, so ordinal 1 gives 'a' and ordinal 2 gives
                    // 'b'. An ordinal of 0 would give the character just before 'a'. With system
                    // name "Vega", parent ordinal 2 and satellite ordinal 3, the fleet is named
                    // "Vega IIc".
                    char satName = (char) ('a' + (satellite.getOrdinal() - 1));
                    fleet.setName(String.format("%s %s%c", systemName, NameUtil.toRomanNumerals(satellite.getParentOrdinal()), satName));
                    this.establishControl(fleet);
    
                    LightweightBaseFleetMember baseHab = this.addBaseHabitatFleetMember(context, fleet, 1);
                    baseHab.setDesiredModules(20000);
                    return baseHab;
                }
            }

            Orbitable orbitable = fleet.getOrbiting();
            if (orbitable != null)
            {
                SolarModel toObject = orbitable.getSolarModel();
                // Orbitals and outposts are only built for a fleet orbiting the system's primary
                // orbitable. A fleet orbiting anything else falls through and gets null.
                if (orbitable == toObject.getPrimaryOrbitable())
                {
                    if (InvolvedGroupStaticData.isOrbitalCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 16L);
                        fleet.setName(this.nameFactory.getHubName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        // Members built here start with storage 1. Their size is then given as a
                        // target through setDesiredModules rather than as initial capacity.
                        LightweightBaseFleetMember orbital = this.addBigOFleetMember(context, fleet, 1);
                        orbital.setDesiredModules(8000000000000L);
                        return orbital;
                    }
                    else if (InvolvedGroupStaticData.isMajorOutpostCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 22L);
                        fleet.setName(this.nameFactory.getOutpostName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        LightweightBaseFleetMember outpost = this.addOutpostFleetMember(context, fleet, 1);
                        outpost.setDesiredModules(50000000L);
                        return outpost;
                    }
                    else if (InvolvedGroupStaticData.isMinorOutpostCandidate(toObject))
                    {
                        fleet.putAIIntegerValue(100, 23L);
                        fleet.setName(this.nameFactory.getOutpostName(this.faction, toObject));
                        fleet.setDesignation(Designation.Habitat);
                        this.establishControl(fleet);
                        LightweightBaseFleetMember outpost = this.addOutpostFleetMember(context, fleet, 1);
                        outpost.setDesiredModules(5000000L);
                        return outpost;
                    }               
                }
            }
        }
        return null;
    }

    public LightweightBaseFleetMember addBaseHabitatFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_HABITAT_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addBaseExtractionFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }

    public LightweightBaseFleetMember addBaseManufacturingFleetMember(DiasporaContext context, Fleet fleet, long maxStorageSpace)
    {
        LightweightBaseFleetMember shipFleetMember = new LightweightBaseFleetMember(context.getUIDManager().obtainShipUID(), maxStorageSpace, InvolvedGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, this.createSkillModel());
        shipFleetMember.init(context);
        shipFleetMember.setFleet(fleet);

        shipFleetMember.recover();
        
        return shipFleetMember;
    }
}
