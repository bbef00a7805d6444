/*
 * Generates names for an outcast faction's ships, systems, cities, stations, hubs and outposts,
 * and builds manufacturer-styled ship type-class strings. Ship names embed a one-letter faction
 * code derived from the faction seed. System, hub and outpost names are seeded from the system
 * seed, so a given system always yields the same text, and the hub and outpost names extend that
 * system name. City, station and ship names draw from one shared static generator and differ per
 * call. Syllabic names come from OutcastNames.getMajorName.
 */
package diaspora.storyline.classic.factions.outcast;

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

public class OutcastNameFactory implements FactionNameFactory
{
    /**
     * Shared unseeded generator behind every non-reproducible name here: ship numbers and letters,
     * city names and station numbers.
     */
    private static final Random RANDOM = new Random();
    
    public static char getRandomLetter()
    {
        return getRandomLetter(RANDOM);
    }
    
    public static char getRandomLetter(Random r)
    {
        // nextInt(26) yields 0 to 25, so the result is a capital from A to Z.
        return (char)((int) 'A' + r.nextInt(26));
    }
    

    public static char getRandomVariant(Random r)
    {
        // Only the first eight capitals, A to H, serve as variant suffixes on type-class names.
        return (char)((int) 'A' + r.nextInt(8));
    }


    public static char getFactionCode(FleetMember fleetMember)
    {
        Fleet fleet = fleetMember.getFleet();
        // A member outside any fleet has no faction to read, so it gets the '?' code.
        if (fleet == null) return '?';
        return getFactionCode(fleet.getFaction());
    }
    

    public static char getFactionCode(Faction faction)
    {
        if (faction == null) return '?';
        // The remainder of a negative seed is negative, so Math.abs folds it into 0 to 25. A seed
        // of -27 gives -1, then 1, then 'B'.
        return (char) ((int) 'A' + Math.abs(faction.getSeed() % 26));
    }

    public String getShipName(Faction faction, MobileHullDesign hull)
    {
        // Military hulls get prefix AN and a number from 1 to 99999, zero-padded to five digits.
        // All other hulls get AC and a number from 10000 to 109998. Both end in a random capital.
        if (hull.getDesignation() == Designation.Military) {
            return String.format("AN%c-%05d%c", getFactionCode(faction), 1 + RANDOM.nextInt(99999), getRandomLetter());
        }
        return String.format("AC%c-%05d%c", getFactionCode(faction), 10000 + RANDOM.nextInt(99999), getRandomLetter());
    }
    
    public String getSystemName(Faction faction, SolarModel system)
    {
        long seed = system.getSystemSeed();
        Random r = new Random(seed);
        // nextInt(3)-1 is -1, 0 or 1, and negatives are clamped to 0, so two syllables come twice
        // as often as three. The generator seeded from the system makes the name repeatable for
        // that system.
        int syllables = 2 + Math.max(0,r.nextInt(3)-1);
        return OutcastNames.getMajorName(r, syllables);
    }
    
    
    @Override
    public String getCityName(Faction faction)
    {
        // Follows the same two-or-three syllable rule as system names, but uses the shared
        // generator, so repeated calls give different names.
        int syllables = 2 + Math.max(0,RANDOM.nextInt(3)-1);
        return OutcastNames.getMajorName(RANDOM, syllables);
    }

    public String getStationName(Faction faction, SolarModel system, String type)
    {
        // Builds the station type followed by a zero-padded number from 0001 to 9999. For example,
        // type Depot and a draw of 41 give 'Depot 0042'.
        return String.format("%s %04d", type, 1 + RANDOM.nextInt(9999));
    }
    
    public String getHubName(Faction faction, SolarModel system)
    {
        long seed = system.getSystemSeed();
        Random r = new Random(seed);
        // Reuses the seeded system name, so the hub of a given system is always that name plus '
        // Hive'.
        return String.format("%s Hive", getSystemName(faction, system));
    }
    

    public String getOutpostName(Faction faction, SolarModel system)
    {
        long seed = system.getSystemSeed();
        Random r = new Random(seed);
        // Works like the hub name but appends ' Nest'.
        return String.format("%s Nest", getSystemName(faction, system));
    }

    
    public static String getShipTypeClass(Faction faction, String category, int classNumber, Random random, List<ShipManufacturer> shipManufacturers)
    {
        // Picks a manufacturer uniformly, and an empty list makes nextInt throw. Every later draw
        // from random follows this one, so a seeded random reproduces the whole string.
        ShipManufacturer sm = shipManufacturers.get(random.nextInt(shipManufacturers.size()));
        
        final long mod = 10;
        
        // The style depends only on the manufacturer's naming seed, so each manufacturer always
        // names types in the same way. Math.abs of the remainder keeps the key in 0 to 9, and 0, 8
        // and 9 share one style.
        switch ((int) Math.abs(sm.getNamingSeed() % mod))
        {
        case 0:
        case 9:
        case 8:
            // mfr <name> Mark II
            if (random.nextInt(3) == 0) {
                return sm.getName() + " " + OutcastNames.getMajorName(random, 2+random.nextInt(3)) + " Mark " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
            }
            else {
                return sm.getName() + " " + OutcastNames.getMajorName(random, 2+random.nextInt(3));
            }
        case 1:
            // mfr <name> II
            if (random.nextInt(3) == 0) {
                return sm.getName() + " " + OutcastNames.getMajorName(random, 2+random.nextInt(3)) + " " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
            }
            else {
                return sm.getName() + " " + OutcastNames.getMajorName(random, 2+random.nextInt(3));
            }
        case 2:
            // mfr X - 12 V

            if (random.nextInt(3) == 0) {
                // For example, manufacturer Kor, category Frigate, class 3 and a digit draw of 4
                // give 'Kor F-35'. The category must be non-empty for charAt(0).
                return String.format("%s %c-%d%d%c", sm.getName(), category.charAt(0), classNumber, 1 + random.nextInt(9), getRandomVariant(random));
            }
            else {
                return String.format("%s %c-%d%d", sm.getName(), category.charAt(0), classNumber, 1 + random.nextInt(9));
            }
        case 3:
            // mfr X/A 12
            return String.format("%s %c/%c-%d%d", sm.getName(), category.charAt(0), getRandomVariant(random), classNumber, 1 + random.nextInt(9));
        case 4:
            // M- 123 S
            if (random.nextInt(3) == 0) { 
                // Cases 4 and 5 use the first two characters of the manufacturer name as a prefix,
                // so a name shorter than two characters throws. Using %02d with 10 to 98 keeps the
                // suffix at two digits.
                return String.format("%s-%d%02d%c", sm.getName().substring(0,2), classNumber, 10 + random.nextInt(89), getRandomVariant(random));
            }
            else {
                return String.format("%s-%d%02d", sm.getName().substring(0,2), classNumber, 10 + random.nextInt(89));
            }
        case 5:
            // M-MA 32 C      
            if (random.nextInt(3) == 0) { 
                return String.format("%s-%c%c%d%02d%c", sm.getName().substring(0,2), category.charAt(0), getRandomLetter(random), classNumber, 10 + random.nextInt(89), getRandomVariant(random));
            }
            else {
                return String.format("%s-%c%c%d%02d", sm.getName().substring(0,2), category.charAt(0), getRandomLetter(random), classNumber, 10 + random.nextInt(89));
            }
        case 6:
            // mfr SM 12 - 4
            if (random.nextInt(3) == 0) {
                return String.format("%s %c%c%d%d%c", sm.getName(), category.charAt(0), getRandomLetter(random), classNumber, 1 + random.nextInt(9), getRandomVariant(random));
            }
            else {
                return String.format("%s %c%c%d%d", sm.getName(), category.charAt(0), getRandomLetter(random), classNumber, 1 + random.nextInt(9));
            }
        case 7:
            // mfr 12-123
            
            if (random.nextInt(3) == 0) { 
                // 100 + nextInt(899) keeps the serial at three digits, 100 to 998, after the class
                // number.
                return String.format("%s %d%03d%c", sm.getName(), classNumber, 100 + random.nextInt(899), getRandomVariant(random));
            }
            else {
                return String.format("%s %d%03d", sm.getName(), classNumber, 100 + random.nextInt(899));
            }
        }
        return null;
    }
}
