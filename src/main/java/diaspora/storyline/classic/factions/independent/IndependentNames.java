/*
 * Builds invented names by joining a random head syllable, zero or more middle syllables and a
 * tail syllable, each taken from its own fixed list. Each pick takes one nextInt from the supplied
 * Random, so the same seed gives the same sequence of names.
 */
package diaspora.storyline.classic.factions.independent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class IndependentNames {

    private static final List<String> MAJOR_NAME_HEAD = asList("Es", "Kin", "Tud", "H", "Ash", "Tor", "Nay", "Maq", "Mas", "Sar", "Eb", "B", "Et", "Nar", "Yis", "Odts", "Geug", "Shin", "In", "Ozb", "Hus", "Chag", "D", "Amb", "Sh", "Yek", "Adar", "Khub", "Al", "Kh");
    private static final List<String> MAJOR_NAME_MID = asList("ai", "o", "ie", "a", "olo", "u", "oda", "ega", "akha", "ara", "enbi", "uu", "orte", "oo", "e", "i", "ata", "ota", "ala", "aqa", "ebe", "olu", "emu", "ele", "urge", "anchi", "ile", "anga", "ude", "okho", "ede", "engri");
    private static final List<String> MAJOR_NAME_TAIL = asList("dge", "gh", "qa", "tei", "sh", "r", "tu", "tai", "ra", "dai", "rgu", "khan", "mbu", "na", "k", "ka", "ya", "ki", "sken", "lma", "bish", "dus", "gt", "g", "n", "lja", "chu", "lji", "dus", "lad", "mur", "rin", "chi", "gin", "ghul", "gor", "noi", "ge");

    private IndependentNames() {
    }

    public static ArrayList<String> asList(String... values) {
        ArrayList<String> target = new ArrayList<>();
        for (String value : values) {
            target.add(value);
        }
        return target;
    }

    /**
     * An empty list makes nextInt(0) throw IllegalArgumentException.
     */
    public static String getRandomElement(List<String> list, Random r) {
        return list.get(r.nextInt(list.size()));
    }

    /**
     * Complexity n gives one head, n - 2 middles and one tail, and values below 2 are raised to 2;
     * for example, picks of Tor, a and n at complexity 3 give Torana.
     */
    public static String getMajorName(Random r, int complexity) {
        if (complexity < 2) {
            complexity = 2;
        }

        StringBuilder name = new StringBuilder(getRandomElement(MAJOR_NAME_HEAD, r));
        for (int i = 0; i < complexity - 2; i++) {
            name.append(getRandomElement(MAJOR_NAME_MID, r));
        }
        name.append(getRandomElement(MAJOR_NAME_TAIL, r));
        return name.toString();
    }

    /**
     * Prints fifty sample names of complexity 3 from an unseeded Random.
     */
    public static void main(String[] args) {
        Random r = new Random();
        for (int i = 0; i < 50; i++) {
            System.out.println(getMajorName(r, 3));
        }
    }

}
