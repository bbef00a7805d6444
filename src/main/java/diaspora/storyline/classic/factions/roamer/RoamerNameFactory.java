/*
 * Generates Roamer names for ships, systems, cities, stations, hubs, outposts and ship type
 * classes. Ship, city and station names draw from one shared unseeded Random, so they differ
 * between calls. System names use a Random seeded from the system seed and repeat for the same
 * system, and hub and outpost names reuse the system name. A faction's code letter comes from its
 * seed, and getShipTypeClass picks a manufacturer and formats a class name in the style chosen by
 * that manufacturer's naming seed.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.Random;

public class RoamerNameFactory implements FactionNameFactory {
    private final static Random RANDOM = new Random();

    public static char getRandomLetter() {
        return getRandomLetter(RANDOM);
    }

    public static char getRandomLetter(Random random) {
        // 'A' plus a draw of 0 to 25 covers the letters A to Z.
        return (char)((int)'A'+random.nextInt(26));
    }

    public static char getRandomVariant(Random random) {
        // Uses only the first eight letters, A to H.
        return (char)((int)'A'+random.nextInt(8));
    }

    public static char getFactionCode(FleetMember fleetMember) {
        Fleet fleet = fleetMember.getFleet();
        if (fleet == null) return '?';
        return getFactionCode(fleet.getFaction());
    }

    public static char getFactionCode(Faction faction) {
        if (faction == null) return '?';
        // Java's % keeps the sign of the seed, so abs maps the remainder from -25..25 into 0..25.
        // Example: seed 53 gives 1 and 'B'; seed -27 gives -1, then 1, which is also 'B'.
        return (char)('A' + Math.abs(faction.getSeed() % 26));
    }

    @Override
    public String getShipName(Faction faction, MobileHullDesign hull) {
        if (hull.getDesignation() == Designation.Military) {
            return String.format("RX%c-%05d%c", getFactionCode(faction), (1 + RANDOM.nextInt(99999)), getRandomLetter());
        } else {
            return String.format("RP%c-%05d%c", getFactionCode(faction), (10000 + RANDOM.nextInt(99999)), getRandomLetter());
        }
    }

    @Override
    public String getSystemName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random random = new Random(seed);
        // nextInt(3) - 1 is -1, 0 or 1, and max clamps it to 0, 0 or 1. So names get two syllables
        // two times in three and three syllables once in three.
        return RoamerNames.getMajorName(random, 2 + Math.max(0, random.nextInt(3) - 1));
    }

    @Override
    public String getCityName(Faction faction) {
        int syllables = 2 + Math.max(0, RANDOM.nextInt(3) - 1);
        return RoamerNames.getMajorName(RANDOM, syllables);
    }

    @Override
    public String getStationName(Faction faction, SolarModel solarModel, String type) {
        // Example: type "Depot" and a draw of 41 give "Depot 0042".
        return String.format("%s %04d", type, 1 + RANDOM.nextInt(9999));
    }

    @Override
    public String getHubName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random random = new Random(seed);
        // Reuses getSystemName, which reseeds from the system seed, so the prefix matches that
        // system's name.
        return String.format("%s Colony", getSystemName(faction, solarModel));
    }

    @Override
    public String getOutpostName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random random = new Random(seed);
        return String.format("%s Camp", getSystemName(faction, solarModel));
    }

    /**
     * The manufacturer list must be non-empty, or nextInt(0) throws. key needs at least one
     * character, and styles 4 and 5 need a manufacturer name of two or more characters. In most
     * styles a 1-in-3 draw adds a suffix: a variant letter, a Roman numeral, or "Mark" and a
     * numeral.
     */
    public static String getShipTypeClass(Faction faction, String key, int serial, Random random,
                                          List<ShipManufacturer> manufacturers) {
        ShipManufacturer shipManufacturer = manufacturers.get(random.nextInt(manufacturers.size()));
        // Taking abs of the remainder gives 0 to 9; 8 and 9 have no case of their own and use the
        // default style.
        switch ((int)Math.abs(shipManufacturer.getNamingSeed() % 10)) {
            case 1:
                if (random.nextInt(3) == 0) {
                    return shipManufacturer.getName() + " " + RoamerNames.getMajorName(random, 2 + random.nextInt(3))
                            + " " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
                }
                return shipManufacturer.getName() + " " + RoamerNames.getMajorName(random, 2 + random.nextInt(3));

            case 2:
                if (random.nextInt(3) == 0) {
                    return String.format("%s %c-%d%d%c", shipManufacturer.getName(), key.charAt(0), serial, 1
                            + random.nextInt(9), getRandomVariant(random));
                }
                return String.format("%s %c-%d%d", shipManufacturer.getName(), key.charAt(0), serial,
                        1 + random.nextInt(9));

            // Example: a key starting with F, variant C, serial 3 and digit 5 give "<name>
            // F/C-35".
            case 3:
                return String.format("%s %c/%c-%d%d", shipManufacturer.getName(), key.charAt(0),
                        getRandomVariant(random), serial, 1 + random.nextInt(9));

            // Uses only the first two letters of the manufacturer name. Example: serial 3 and a
            // draw of 17 give "<first two letters>-317".
            case 4:
                if (random.nextInt(3) == 0) {
                    return String.format("%s-%d%02d%c", shipManufacturer.getName().substring(0,2), serial,
                            10 + random.nextInt(89), getRandomVariant(random));
                }
                return String.format("%s-%d%02d", shipManufacturer.getName().substring(0,2), serial,
                        10 + random.nextInt(89));

            case 5:
                if (random.nextInt(3) == 0) {
                    return String.format("%s-%c%c%d%02d%c", shipManufacturer.getName().substring(0, 2),
                            key.charAt(0), getRandomLetter(random), serial, 10 + random.nextInt(89),
                            getRandomVariant(random));
                }
                return String.format("%s-%c%c%d%02d", shipManufacturer.getName().substring(0, 2), key.charAt(0),
                        getRandomLetter(random), serial, 10 + random.nextInt(89));

            case 6:
                if (random.nextInt(3) == 0) {
                    return String.format("%s %c%c%d%d%c", shipManufacturer.getName(), key.charAt(0),
                            getRandomLetter(random), serial, 1 + random.nextInt(9), getRandomVariant(random));
                }
                return String.format("%s %c%c%d%d", shipManufacturer.getName(), key.charAt(0),
                        getRandomLetter(random), serial, 1 + random.nextInt(9));

            // Example: serial 3 and a draw of 142 give "<name> 3142".
            case 7:
                if (random.nextInt(3) == 0) {
                    return String.format("%s %d%03d%c", shipManufacturer.getName(), serial, 100 + random.nextInt(899),
                            getRandomVariant(random));
                }
                return String.format("%s %d%03d", shipManufacturer.getName(), serial, 100 + random.nextInt(899));

            case 0:
            default:
                if (random.nextInt(3) == 0) {
                    return shipManufacturer.getName() + " " + RoamerNames.getMajorName(random, 2 + random.nextInt(3))
                            + " Mark " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
                }
                return shipManufacturer.getName() + " " + RoamerNames.getMajorName(random, 2 + random.nextInt(3));
        }
    }


}
