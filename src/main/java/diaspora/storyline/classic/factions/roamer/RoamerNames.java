/*
 * Builds invented names by joining a random head, syllables minus two middle pieces and a tail,
 * each drawn from a fixed list; main prints fifty three-syllable samples.
 */
package diaspora.storyline.classic.factions.roamer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("unused")
public final class RoamerNames {

    private RoamerNames() {  }

    public static ArrayList<String> asList(String... strings) {
        ArrayList<String> list = new ArrayList<>();
        for (String s : strings) list.add(s);
        return list;
    }

    private static final List<String> MAJOR_NAME_HEAD = asList("Es","Kin","Tud","H","Ash","Tor","Nay","Maq","Mas","Sar","Eb","B","Et","Nar","Yis","Odts","Geug","Shin","In","Ozb","Hus","Chag","D","Amb","Sh","Yek","Adar","Khub","Al","Kh");

    private static final List<String> MAJOR_NAME_MID = asList("ai","o","ie","a","olo","u","oda","ega","akha","ara","enbi","uu","orte","oo","e","i","ata","ota","ala","aqa","ebe","olu","emu","ele","urge","anchi","ile","anga","ude","okho","ede","engri");

    private static final List<String> MAJOR_NAME_TAIL = asList("dge","gh","qa","tei","sh","r","tu","tai","ra","dai","rgu","khan","mbu","na","k","ka","ya","ki","sken","lma","bish","dus","gt","g","n","lja","chu","lji","dus","lad","mur","rin","chi","gin","ghul","gor","noi","ge");

    public static String getRandomElement(List<String> elements, Random random) {
        // Picks uniformly by index; an empty list would make nextInt throw.
        return elements.get(random.nextInt(elements.size()));
    }

    public static String getMajorName(Random random, int syllables) {
        // Values below 2 are raised to 2, so a name always has at least a head and a tail.
        if (syllables < 2) syllables = 2;
        StringBuilder sb = new StringBuilder(getRandomElement(MAJOR_NAME_HEAD, random));
        // Example: 3 syllables with draws Tor, a and na give Torana; with 2 syllables the middle
        // list is skipped.
        for (int i = 0; i < syllables-2; i++) sb.append(getRandomElement(MAJOR_NAME_MID, random));
        sb.append(getRandomElement(MAJOR_NAME_TAIL, random));
        return sb.toString();
    }

    public static void main(String[] args) {
        Random random = new Random();
        for (int i = 0; i < 50; i++) {
            System.out.println(getMajorName(random, 3));
        }
    }
}
