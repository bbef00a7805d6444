package diaspora.storyline.classic.factions.interior;

import static diaspora.freight.FreightType.*;

import diaspora.DiasporaContext;
import diaspora.faction.FleetDesign;
import diaspora.faction.FleetDesignMember;
import diaspora.faction.NameUtil;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.MountingList;
import diaspora.settings.SettingsListener;
import diaspora.solar.RouteConstraint;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.InfiniteMunitionModel;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;
import diaspora.solar.object.fleet.member.LightweightBaseTemplate;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MunitionModel;
import diaspora.storyline.classic.AbstractClassicFactionController;
import diaspora.storyline.classic.ClassicFactionMerchandisePrices;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class InteriorClassicFactionController extends AbstractClassicFactionController implements SettingsListener {

    private FreightType increasedDemandMerchandise = null;
    private FreightType decreasedDemandMerchandise = null;

    private final ClassicFactionMerchandisePrices merchandisePrices;

    private final List<MobileHullTypeDesigns> militaryGuard = new LinkedList<>();
    private final List<MobileHullTypeDesigns> militaryInterdiction = new LinkedList<>();
    private final List<MobileHullTypeDesigns> militaryTackle = new LinkedList<>();

    private final List<MobileHullDesign> cargoDesigns = new LinkedList<>();
    private final List<MobileHullDesign> passengerDesigns = new LinkedList<>();

    private final List<MobileHullDesign> extractionDesigns = new LinkedList<>();
    private final List<MobileHullDesign> manufacturingDesigns = new LinkedList<>();

    private MobileHullDesign military1;
    private MobileHullDesign military2;
    private MobileHullDesign military3;

    private final FreightStoreLimits HUB_LIMITS = new FreightStoreLimits();
    private final FreightStoreLimits HUB_LIMITS_REFUGEES = new FreightStoreLimits();
    private final FreightStoreLimits OTHER_LIMITS = new FreightStoreLimits();

    private final MunitionModel munitionModel = new InfiniteMunitionModel(2.0, 2.0, true, true);

    /**
     * Each call takes a new ship UID from the context. The member is initialised first, then
     * attached to the fleet, and recover runs on the attached member.
     */
    public LightweightBaseFleetMember addBaseExtractionFleetMember(final DiasporaContext diasporaContext,
                                                                   final Fleet fleet, final long designNumber) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(diasporaContext.getUIDManager().obtainShipUID(),
                designNumber, InteriorGroupStaticData.STATION_BASE_EXTRACTION_TEMPLATE, createSkillModel());
        fleetMember.init(diasporaContext);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

    /**
     * Same construction order as the extraction base, but built from the manufacturing template.
     */
    public LightweightBaseFleetMember addBaseManufacturingFleetMember(final DiasporaContext diasporaContext,
                                                                      final Fleet fleet, final long designNumber) {
        final LightweightBaseFleetMember fleetMember = new LightweightBaseFleetMember(diasporaContext.getUIDManager().obtainShipUID(),
                designNumber, InteriorGroupStaticData.STATION_BASE_MANUFACTURING_TEMPLATE, createSkillModel());
        fleetMember.init(diasporaContext);
        fleetMember.setFleet(fleet);
        fleetMember.recover();
        return fleetMember;
    }

    @Override
    public LightweightBaseTemplate getBaseTemplate(final String designName) {
        return InteriorGroupStaticData.getBaseTemplate(designName);
    }

    /**
     * Needs at least two extraction designs, two manufacturing designs, and one cargo and one
     * passenger design. The seed has 8 extraction, 2 cargo, 2 passenger, 2 manufacturing and 30
     * military members, 44 in all.
     */
    private FleetDesign createFilamentSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(0)));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(1)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(cargoDesigns.get(0)));
            members.add(new FleetDesignMember(passengerDesigns.get(0)));
        }
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.Extraction, members);
    }

    /**
     * Builds the same members in the same order as the filament seed: 44 members with the
     * Extraction designation.
     */
    private FleetDesign createBeltSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(0)));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(extractionDesigns.get(1)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(cargoDesigns.get(0)));
            members.add(new FleetDesignMember(passengerDesigns.get(0)));
        }
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.Extraction, members);
    }

    /**
     * 4 civilian members plus 30 military ones make 34, under the General designation.
     */
    private FleetDesign createHubSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    /**
     * The only seed without manufacturing members: cargo, passenger and 30 military, 32 in all.
     */
    private FleetDesign createOutpostSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    private FleetDesign createPlanetSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    private FleetDesign createSatelliteSeedFleetDesign() {
        final List<FleetDesignMember> members = new LinkedList<>();
        members.add(new FleetDesignMember(cargoDesigns.get(0)));
        members.add(new FleetDesignMember(passengerDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(0)));
        members.add(new FleetDesignMember(manufacturingDesigns.get(1)));
        addMilitarySeed(members);
        return new FleetDesign(Designation.General, members);
    }

    /**
     * Adds 30 members to every seed: 4 each of military1, military2 and military3, then 2 of the
     * first design of each of the first three guard, tackle and interdiction groups. military1 to
     * military3 must already be set. Each of the three lists needs at least three entries, each
     * with a non-empty designs list, or get throws IndexOutOfBoundsException.
     */
    private void addMilitarySeed(final List<FleetDesignMember> members) {
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military1));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military2));
        }
        for (int index = 0; index < 4; ++index) {
            members.add(new FleetDesignMember(military3));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(0).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(1).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryGuard.get(2).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryTackle.get(2).designs.get(0)));
        }
        for (int index = 0; index < 2; ++index) {
            members.add(new FleetDesignMember(militaryInterdiction.get(2).designs.get(0)));
        }
    }

    @Override
    public MountingList getBaseMountingList(final FleetMember fleetMember) {
        // The lock is held for the whole build, so the hardpoint limits and the mounting list come
        // from one locked pass.
        final ReentrantLock lock = getLock();
        lock.lock();
        try {
            long volumeLimit = fleetMember.getHardpointVolumeLimit();
            final int countLimit = fleetMember.getHardpointCountLimit();
            final MountingList mountingList = new MountingList();
            switch (fleetMember.getDesignation()) {
            // Manufacturing and Extraction members get only half their hardpoint volume for
            // dissociators. Integer division rounds down, so a limit of 10001 becomes 5000.
            case Manufacturing:
            case Extraction:
                volumeLimit /= 2;
                break;
            default:
                break;
            }
            // Keep adding dissociators of doubling size; a failed attempt restarts at the smallest size,
            // and the fifth failure ends the search.
            int initialValue = 200;
            int remainingCount = 4;
            // The loop leaves only through the failure branch, so the list ends once a fifth
            // placement has failed. On success the size doubles: 200, 400, 800, … 51200, then
            // 100000 because 102400 is capped. A success at the 100000 cap starts the sizes again
            // at 200.
            while (true) {
                if (!tryAddMounting(mountingList, EmplacementType.PhysicalDissociator, initialValue,
                        1, volumeLimit, countLimit)) {
                    --remainingCount;
                    // remainingCount starts at 4 and the loop breaks only when it goes below zero,
                    // so four failures are tolerated and the fifth stops the search.
                    if (remainingCount < 0) {
                        break;
                    }
                    initialValue = 200;
                    continue;
                }
                if (initialValue >= 100000) {
                    initialValue = 200;
                    continue;
                }
                initialValue = Math.min(100000, initialValue * 2);
            }
            return mountingList;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The three-argument setFreightLimits and setMarketPrice write the same values into both hub
     * tables. OTHER_LIMITS gets only the foreign aid entries set at the end. A null store minimum
     * is passed unchanged for xenotech goods, pirates and prisoners. Refined goods pass only a
     * forced price, while xenotech goods and live cargo pass only an initial price.
     */
    public void initMarket() {
        setFreightLimits(REFINED_METALS_FERROUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_NONFERROUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_PRECIOUS, 100, 0, 10000);
        setFreightLimits(REFINED_METALS_RARE, 20, 0, 10000);
        setFreightLimits(REFINED_METALS_SUPERHEAVY, 20, 0, 10000);
        setFreightLimits(REFINED_INDUSTRIAL, 100, 0, 10000);
        setFreightLimits(REFINED_COMPOUNDS_ORGANIC, 100, 0, 10000);
        setFreightLimits(REFINED_COMPOUNDS_INORGANIC, 100, 0, 10000);
        setFreightLimits(REFINED_WATER, 100, 0, 10000);
        setFreightLimits(REFINED_K_FILAMENTS, 100, 0, 10000);
        setFreightLimits(REFINED_Q_FILAMENTS, 20, 0, 10000);
        setFreightLimits(REFINED_E_FILAMENTS, 20, 0, 10000);
        setFreightLimits(XENOTECH_COMMAND_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_DEFLECTOR_FIELD_GENERATORS, 50, null, 10000);
        setFreightLimits(XENOTECH_DEFLECTOR_FIELD_STABILISERS, 50, null, 10000);
        setFreightLimits(XENOTECH_EPM_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_HULL_PLATING, 50, null, 10000);
        setFreightLimits(XENOTECH_JUMP_ACTUATORS, 50, null, 10000);
        setFreightLimits(XENOTECH_WARP_INDUCTORS, 50, null, 10000);
        setFreightLimits(XENOTECH_WEAPON_SYSTEMS, 50, null, 10000);
        setFreightLimits(XENOTECH_DREDGE_COMPONENTS, 50, null, 10000);
        setFreightLimits(MERCHANDISE_BEVERAGE, 32, 0, 10000);
        setFreightLimits(MERCHANDISE_FRUIT, 32, 0, 10000);
        setFreightLimits(MERCHANDISE_SPICES, 28, 0, 10000);
        setFreightLimits(MERCHANDISE_PSYCHOACTIVE, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_GEMSTONES, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_PETS, 16, 0, 10000);
        setFreightLimits(MERCHANDISE_FLOWERS, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_ESSENTIAL_OILS, 20, 0, 10000);
        setFreightLimits(MERCHANDISE_MINERALS_ORNAMENTAL, 28, 0, 10000);
        setFreightLimits(SUPPLIES_FOREIGN_AID, 500, 0, 10000);
        setFreightLimits(LIVE_REFUGEES, 100, 0, 10000);
        setFreightLimits(LIVE_PIRATES, 50, null, 10000);
        setFreightLimits(LIVE_PRISONERS, 50, null, 10000);
        setMarketPrice(REFINED_METALS_FERROUS, null, 2L);
        setMarketPrice(REFINED_METALS_NONFERROUS, null, 4L);
        setMarketPrice(REFINED_METALS_PRECIOUS, null, 5L);
        setMarketPrice(REFINED_METALS_RARE, null, 12L);
        setMarketPrice(REFINED_METALS_SUPERHEAVY, null, 24L);
        setMarketPrice(REFINED_INDUSTRIAL, null, 2L);
        setMarketPrice(REFINED_COMPOUNDS_ORGANIC, null, 3L);
        setMarketPrice(REFINED_COMPOUNDS_INORGANIC, null, 3L);
        setMarketPrice(REFINED_WATER, null, 1L);
        setMarketPrice(REFINED_K_FILAMENTS, null, 4L);
        setMarketPrice(REFINED_Q_FILAMENTS, null, 16L);
        setMarketPrice(REFINED_E_FILAMENTS, null, 12L);
        setMarketPrice(SUPPLIES_FOREIGN_AID, 0L, null);
        // The merchandise prices depend on increasedDemandMerchandise and
        // decreasedDemandMerchandise, which are read here. A type set as increased demand gets
        // base plus one, so beverage becomes 23 instead of 22. While both fields are still null,
        // every type gets its plain base value.
        setBaseMerchandiseMarketPrice(MERCHANDISE_BEVERAGE, 22);
        setBaseMerchandiseMarketPrice(MERCHANDISE_FRUIT, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_SPICES, 13);
        setBaseMerchandiseMarketPrice(MERCHANDISE_PSYCHOACTIVE, 15);
        setBaseMerchandiseMarketPrice(MERCHANDISE_GEMSTONES, 74);
        setBaseMerchandiseMarketPrice(MERCHANDISE_PETS, 26);
        setBaseMerchandiseMarketPrice(MERCHANDISE_FLOWERS, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_ESSENTIAL_OILS, 12);
        setBaseMerchandiseMarketPrice(MERCHANDISE_MINERALS_ORNAMENTAL, 54);
        setMarketPrice(XENOTECH_COMMAND_SYSTEMS, 13L, null);
        setMarketPrice(XENOTECH_DEFLECTOR_FIELD_GENERATORS, 6L, null);
        setMarketPrice(XENOTECH_DEFLECTOR_FIELD_STABILISERS, 7L, null);
        setMarketPrice(XENOTECH_EPM_SYSTEMS, 8L, null);
        setMarketPrice(XENOTECH_HULL_PLATING, 6L, null);
        setMarketPrice(XENOTECH_JUMP_ACTUATORS, 4L, null);
        setMarketPrice(XENOTECH_WARP_INDUCTORS, 3L, null);
        setMarketPrice(XENOTECH_WEAPON_SYSTEMS, 10L, null);
        setMarketPrice(XENOTECH_DREDGE_COMPONENTS, 10L, null);
        setMarketPrice(LIVE_PIRATES, 8L, null);
        setMarketPrice(LIVE_PRISONERS, 4L, null);
        // Refugees are where the two hub tables differ. HUB_LIMITS starts refugees at a price of
        // 12, while HUB_LIMITS_REFUGEES forces their price to 0.
        setMarketPrice(HUB_LIMITS, LIVE_REFUGEES, 12L, null);
        setMarketPrice(HUB_LIMITS_REFUGEES, LIVE_REFUGEES, null, 0L);
        // OTHER_LIMITS holds only foreign aid: a limit of 500, a store range of 0 to 10000 and an
        // initial price of 0.
        setFreightLimits(OTHER_LIMITS, SUPPLIES_FOREIGN_AID, 500, 0, 10000);
        setMarketPrice(OTHER_LIMITS, SUPPLIES_FOREIGN_AID, 0L, null);
    }

    /**
     * Writes the same limit into both hub tables so they stay identical for every type except
     * refugee pricing.
     */
    protected final void setFreightLimits(final FreightType freightType, final int limit,
                                          final Integer storeMin, final Integer storeMax) {
        setFreightLimits(HUB_LIMITS, freightType, limit, storeMin, storeMax);
        setFreightLimits(HUB_LIMITS_REFUGEES, freightType, limit, storeMin, storeMax);
    }

    /**
     * Writes to both hub tables; to change only one, call the four-argument overload with that
     * table.
     */
    protected final void setMarketPrice(final FreightType freightType,
                                        final Long initialMarketPrice, final Long forcedMarketPrice) {
        setMarketPrice(HUB_LIMITS, freightType, initialMarketPrice, forcedMarketPrice);
        setMarketPrice(HUB_LIMITS_REFUGEES, freightType, initialMarketPrice, forcedMarketPrice);
    }

    /**
     * The demand fields are compared by reference. Only one branch applies, so a type set as both
     * increased and decreased demand gets the increase.
     */
    private void setBaseMerchandiseMarketPrice(final FreightType freightType, final long baseValue) {
        if (freightType == increasedDemandMerchandise) {
            merchandisePrices.initBasePrice(freightType, baseValue + 1);
        } else if (freightType == decreasedDemandMerchandise) {
            merchandisePrices.initBasePrice(freightType, baseValue - 1);
        } else {
            merchandisePrices.initBasePrice(freightType, baseValue);
        }
    }

    @Override
    public RouteConstraint getRouteConstraint(final Fleet fleet) {
        // The fleet argument is ignored, so every fleet of this faction gets the same passive
        // route constraint.
        return passiveRouteConstraint;
    }

    @Override
    public MunitionModel getMunitionModel() {
        // All fleets share one munition model instance, created once with the controller.
        return munitionModel;
    }

    public String getRandomFleetNumber(final Random random) {
        return NameUtil.getOrdinal(getRandomFleetReportingNumber(random));
    }

    /**
     * Returns a number from 1 to 999 inclusive; nextInt(999) yields 0 to 998.
     */
    public int getRandomFleetReportingNumber(final Random random) {
        return 1 + random.nextInt(999);
    }

    /**
     * The name is an ordinal of a 1 to 999 number followed by the system name and "Fleet".
     */
    public String getRandomMilitaryFleetName(final SolarModel solarModel, final Random random) {
        return getRandomFleetNumber(random) + " " + nameFactory.getSystemName(faction, solarModel) + " Fleet";
    }

    /**
     * Two letters and a reporting number padded to three digits, so a draw of 'Q', 'K' and 42
     * gives "QK042". Three calls draw from the same Random in letter, letter, number order.
     */
    public String getRandomGeneralFleetName(final Random random) {
        return String.format("%c%c%03d", getRandomFleetRouteIdentifier(random),
                getRandomFleetRouteIdentifier(random), getRandomFleetReportingNumber(random));
    }

    // A random upper-case letter A-Z.
    public char getRandomFleetRouteIdentifier(final Random random) {
        // nextInt(26) gives 0 to 25, so the code runs from 65 to 90. That range fits in a byte, so
        // the cast through byte does not change it.
        return (char) (byte) (65 + random.nextInt(26));
    }

}
