/*
 * Generates names for privateer ships, star systems, cities, stations, hubs and outposts, plus
 * design class strings for ship types. Ship serials, city names and station names draw from one
 * shared static Random, so they differ on every call. System, hub and outpost names reseed from
 * the system seed, so the same system always gets the same name. Hub and outpost names are the
 * system name with a suffix. Syllable-built names come from PrivateerNames.getMajorName.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.Random;

public class PrivateerNameFactory implements FactionNameFactory {
    /**
     * Shared by every method that takes no Random of its own, so their results cannot be
     * reproduced from run to run.
     */
    private static final Random RANDOM = new Random();
    
    public static char getRandomLetter() {
        return getRandomLetter(RANDOM);
    }
    
    public static char getRandomLetter(Random random) {
        // nextInt(26) yields 0..25, so the result is any letter from A to Z.
        return (char)('A' + random.nextInt('Z' - 'A' + 1));
    }
    
    public static char getRandomVariant(Random random) {
        // nextInt(8) limits variant letters to A through H.
        return (char)('A' + random.nextInt('H' - 'A' + 1));
    }
    
    public static char getFactionCode(Faction faction) {
        // The seed's remainder by 26 lies in -25..25, and abs maps it to 0..25; for example, seed
        // -29 gives remainder -3 and letter 'D'. A faction therefore always gets the same letter.
        return (char)('A' + Math.abs(faction.getSeed() % ('Z' - 'A' + 1)));
    }
    
    @Override
    public String getShipName(Faction faction, MobileHullDesign design) {
        if(design.getDesignation() == Designation.Military) {
            // Example: faction letter 'C', number 42 and letter 'Q' give "XC-00042Q", with %05d
            // zero-padding to five digits. Non-military ships below use prefix Z and start the
            // number at 10000.
            return String.format("X%c-%05d%c",
                    getFactionCode(faction),
                    1 + RANDOM.nextInt(99999),
                    getRandomLetter());
        } else {
            return String.format("Z%c-%05d%c",
                    getFactionCode(faction),
                    10000 + RANDOM.nextInt(99999),
                    getRandomLetter());
        }
    }
    
    @Override
    public String getSystemName(Faction faction, SolarModel model) {
        long namingSeed = model.getSystemSeed();
        // Seeding from the system seed makes each system's name repeatable.
        Random random = new Random(namingSeed);
        // nextInt(3)-1 is -1, 0 or 1, and max clamps -1 to 0, so names have two syllables two
        // times in three and three syllables otherwise.
        int syllables = 2 + Math.max(0, random.nextInt(3) - 1);
        return PrivateerNames.getMajorName(random, syllables);
    }
    
    @Override
    public String getCityName(Faction faction) {
        // Uses the same syllable distribution as getSystemName but draws from the shared Random,
        // so each call gives a new name.
        int len = Math.max(0, RANDOM.nextInt(3) - 1);
        return PrivateerNames.getMajorName(RANDOM, 2 + len);
    }
    
    @Override
    public String getStationName(Faction faction, SolarModel model, String city) {
        // Appends a zero-padded number from 0001 to 9999, for example "<city> 0042".
        return String.format("%s %04d", city, 1 + RANDOM.nextInt(9999));
    }
    
    @Override
    public String getHubName(Faction faction, SolarModel model) {
        long namingSeed = model.getSystemSeed();
        Random random = new Random(namingSeed);
        // Reuses the seeded system name, so a hub is named after its system plus " Den".
        return String.format("%s Den", getSystemName(faction, model));
    }
    
    @Override
    public String getOutpostName(Faction faction, SolarModel model) {
        long namingSeed = model.getSystemSeed();
        Random random = new Random(namingSeed);
        return String.format("%s Freeport", getSystemName(faction, model));
    }
    
    /**
     * Get the design class of a ship from a randomly chosen manufacturer, the
     * fighter code and the fighter number.
     * 
     * @param faction
     * @param fighterCode the fighter code; its first letter is used
     * @param fighterNbr the fighter number
     * @param random the random source
     * @param manufacturers the manufacturers to choose from
     * 
     * @return the design
     */
    public static String getShipTypeClass(Faction faction, String fighterCode, int fighterNbr, Random random, List<ShipManufacturer> manufacturers) {
        // nextInt throws IllegalArgumentException on an empty list, so at least one manufacturer
        // is required. The same random then drives every later choice, so a seeded Random
        // reproduces the whole class string.
        ShipManufacturer manufacturer = manufacturers.get(random.nextInt(manufacturers.size()));
        
        // The magnitude of the seed's last decimal digit picks the pattern, so each manufacturer
        // keeps one naming style. Digits 0, 8 and 9 fall to the default branch.
        switch((int)Math.abs(manufacturer.getNamingSeed() % 10)) {
        case 1:
            // In most patterns, a one-in-three draw adds a suffix: here a Roman numeral from 2 to
            // 9, elsewhere a variant letter from A to H.
            if(random.nextInt(3) == 0) {
                return manufacturer.getName() + " " +
                        PrivateerNames.getMajorName(random, 2 + random.nextInt(3)) +
                        " " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
            }
            
            return manufacturer.getName() + " " +
                PrivateerNames.getMajorName(random, 2 + random.nextInt(3));

        case 2:
            if(random.nextInt(3) == 0) {
                // Example: fighter code "Viper", number 4, digit 7 and variant 'B' give "<name>
                // V-47B".
                return String.format("%s %c-%d%d%c",
                    manufacturer.getName(),
                    fighterCode.charAt(0),
                    fighterNbr,
                    1 + random.nextInt(9),
                    getRandomVariant(random));
            }
            
            return String.format("%s %c-%d%d",
                    manufacturer.getName(),
                    fighterCode.charAt(0),
                    fighterNbr,
                    1 + random.nextInt(9));
        
        case 3:
            return String.format("%s %c/%c-%d%d",
                manufacturer.getName(),
                fighterCode.charAt(0),
                getRandomVariant(random),
                fighterNbr,
                1 + random.nextInt(9));

        case 4:
            if(random.nextInt(3) == 0) {
                // substring(0, 2) requires a manufacturer name of at least two characters.
                // Example: number 4 and draw 5 give 15, so the result is "<prefix>-415".
                return String.format("%s-%d%02d%c",
                        manufacturer.getName().substring(0, 2),
                        fighterNbr,
                        10 + random.nextInt(89),
                        getRandomVariant(random));
            }
            
            return String.format("%s-%d%02d",
                    manufacturer.getName().substring(0,2),
                    fighterNbr,
                    10 + random.nextInt(89));

        case 5:
            if(random.nextInt(3) == 0) {
                return String.format("%s-%c%c%d%02d%c",
                        manufacturer.getName().substring(0, 2),
                        fighterCode.charAt(0),
                        getRandomLetter(random),
                        fighterNbr,
                        10 + random.nextInt(89),
                        getRandomVariant(random));
            }
            
            return String.format("%s-%c%c%d%02d",
                    manufacturer.getName().substring(0, 2),
                    fighterCode.charAt(0),
                    getRandomLetter(random),
                    fighterNbr,
                    10 + random.nextInt(89));

        case 6:
            if(random.nextInt(3) == 0) {
                return String.format("%s %c%c%d%d%c",
                        manufacturer.getName(),
                        fighterCode.charAt(0),
                        getRandomLetter(random),
                        fighterNbr,
                        1 + random.nextInt(9),
                        getRandomVariant(random));
            }
            
            return String.format("%s %c%c%d%d",
                    manufacturer.getName(),
                    fighterCode.charAt(0),
                    getRandomLetter(random),
                    fighterNbr,
                    1 + random.nextInt(9));
        
        case 7:
            if(random.nextInt(3) == 0) {
                // 100+nextInt(899) is 100..998, so this part always has exactly three digits.
                return String.format("%s %d%03d%c",
                        manufacturer.getName(),
                        fighterNbr,
                        100 + random.nextInt(899),
                        getRandomVariant(random));
            }
            
            return String.format("%s %d%03d",
                    manufacturer.getName(),
                    fighterNbr,
                    100 + random.nextInt(899));
            
        // Same as case 1, except that the optional numeral is preceded by "Mark".
        default:
            if(random.nextInt(3) == 0) {
                return manufacturer.getName() + " " +
                        PrivateerNames.getMajorName(random, 2 + random.nextInt(3)) +
                        " Mark " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
            }
            
            return manufacturer.getName() + " " +
                    PrivateerNames.getMajorName(random, 2 + random.nextInt(3));
        }
    }
}
