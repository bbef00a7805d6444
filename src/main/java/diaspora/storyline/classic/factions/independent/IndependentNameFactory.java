/*
 * Generates names for the independent faction's ships, systems, cities, stations, hubs and
 * outposts, plus ship type classes. System, hub and outpost names come from a Random seeded with
 * the system seed, so a given system always gets the same name. Hub and outpost names are that
 * system name with a suffix. Ship, city and station names draw from one shared static Random and
 * differ on each call, and syllable names come from IndependentNames.getMajorName.
 */
package diaspora.storyline.classic.factions.independent;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.Random;

public class IndependentNameFactory implements FactionNameFactory {

    /**
     * Unseeded and shared by all instances and static calls, so names built from it are not
     * repeatable.
     */
    private static final Random RANDOM = new Random();

    public static char getRandomLetter() {
        return getRandomLetter(RANDOM);
    }

    public static char getRandomLetter(Random r) {
        return (char) ('A' + r.nextInt(26));
    }

    /**
     * Limited to the first eight letters, A to H.
     */
    public static char getRandomVariant(Random r) {
        return (char) ('A' + r.nextInt(8));
    }

    /**
     * The % result is negative for a negative seed, so Math.abs keeps the offset in 0 to 25; a
     * seed of -27 gives -1, then 1, then B.
     */
    public static char getFactionCode(Faction faction) {
        return (char) ('A' + Math.abs(faction.getSeed() % 26));
    }

    @Override
    public String getShipName(Faction faction, MobileHullDesign design) {
        // Military names look like XB-00042Q, with numbers from 1 to 99999; others start with Z
        // and take 10000 to 109998, which can reach six digits.
        if (design.getDesignation() == Designation.Military) {
            return String.format("X%c-%05d%c", getFactionCode(faction), 1 + RANDOM.nextInt(99999), getRandomLetter());
        } else {
            return String.format("Z%c-%05d%c", getFactionCode(faction), 10000 + RANDOM.nextInt(99999), getRandomLetter());
        }
    }

    @Override
    public String getSystemName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random r = new Random(seed);
        // nextInt(3) gives 0, 1 or 2, so n is 2 for two outcomes and 3 for one: a head and a tail,
        // sometimes with one middle syllable.
        int n = 2 + Math.max(0, r.nextInt(3) - 1);
        return IndependentNames.getMajorName(r, n);
    }

    @Override
    public String getCityName(Faction faction) {
        int n = 2 + Math.max(0, RANDOM.nextInt(3) - 1);
        return IndependentNames.getMajorName(RANDOM, n);
    }

    @Override
    public String getStationName(Faction faction, SolarModel model, String baseName) {
        // Appends a four-digit number from 0001 to 9999 to the given base name.
        return String.format("%s %04d", baseName, 1 + RANDOM.nextInt(9999));
    }

    @Override
    public String getHubName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random r = new Random(seed);
        // Reuses getSystemName, so the hub is named after its system with Den added.
        return String.format("%s Den", getSystemName(faction, solarModel));
    }

    @Override
    public String getOutpostName(Faction faction, SolarModel solarModel) {
        long seed = solarModel.getSystemSeed();
        Random r = new Random(seed);
        return String.format("%s Freeport", getSystemName(faction, solarModel));
    }

    /**
     * Picks a manufacturer with r; the last decimal digit of its naming seed then fixes the
     * format, while r fills in the details, and digits 0, 8 and 9 reach the default below. An
     * empty list makes nextInt throw, an empty majorSystem fails at charAt(0), and cases 4 and 5
     * need a name of at least two characters. For example, with digit 7, designation 2 and a
     * nextInt(899) of 45 give the name, a space and 2145.
     */
    public static String getShipTypeClass(Faction faction, String majorSystem, int designation, Random r, List<ShipManufacturer> suggestedManufacturers) {
        ShipManufacturer shipManufacturer = suggestedManufacturers.get(r.nextInt(suggestedManufacturers.size()));
        switch ((int) Math.abs(shipManufacturer.getNamingSeed() % 10)) {
            case 1:
                if (r.nextInt(3) == 0) {
                    return shipManufacturer.getName() + " " + IndependentNames.getMajorName(r, 2 + r.nextInt(3)) + " " + NameUtil.toRomanNumerals(2 + r.nextInt(8));
                }
                return shipManufacturer.getName() + " " + IndependentNames.getMajorName(r, 2 + r.nextInt(3));
            case 2:
                if (r.nextInt(3) == 0) {
                    return String.format("%s %c-%d%d%c", shipManufacturer.getName(), majorSystem.charAt(0), designation, 1 + r.nextInt(9), getRandomVariant(r));
                }
                return String.format("%s %c-%d%d", shipManufacturer.getName(), majorSystem.charAt(0), designation, 1 + r.nextInt(9));
            case 3:
                return String.format("%s %c/%c-%d%d", shipManufacturer.getName(), majorSystem.charAt(0), getRandomVariant(r), designation, 1 + r.nextInt(9));
            case 4:
                if (r.nextInt(3) == 0) {
                    return String.format("%s-%d%02d%c", shipManufacturer.getName().substring(0, 2), designation, 10 + r.nextInt(89), getRandomVariant(r));
                }
                return String.format("%s-%d%02d", shipManufacturer.getName().substring(0, 2), designation, 10 + r.nextInt(89));
            case 5:
                if (r.nextInt(3) == 0) {
                    return String.format("%s-%c%c%d%02d%c", shipManufacturer.getName().substring(0, 2), majorSystem.charAt(0), getRandomLetter(r), designation, 10 + r.nextInt(89), getRandomVariant(r));
                }
                return String.format("%s-%c%c%d%02d", shipManufacturer.getName().substring(0, 2), majorSystem.charAt(0), getRandomLetter(r), designation, 10 + r.nextInt(89));
            case 6:
                if (r.nextInt(3) == 0) {
                    return String.format("%s %c%c%d%d%c", shipManufacturer.getName(), majorSystem.charAt(0), getRandomLetter(r), designation, 1 + r.nextInt(9), getRandomVariant(r));
                }
                return String.format("%s %c%c%d%d", shipManufacturer.getName(), majorSystem.charAt(0), getRandomLetter(r), designation, 1 + r.nextInt(9));
            case 7:
                if (r.nextInt(3) == 0) {
                    return String.format("%s %d%03d%c", shipManufacturer.getName(), designation, 100 + r.nextInt(899), getRandomVariant(r));
                }
                return String.format("%s %d%03d", shipManufacturer.getName(), designation, 100 + r.nextInt(899));
        }

        // Default type class naming convention.
        if (r.nextInt(3) == 0) {
            return shipManufacturer.getName() + " " + IndependentNames.getMajorName(r, 2 + r.nextInt(3)) + " Mark " + NameUtil.toRomanNumerals(2 + r.nextInt(8));
        }
        return shipManufacturer.getName() + " " + IndependentNames.getMajorName(r, 2 + r.nextInt(3));
    }

}
