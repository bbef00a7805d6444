package diaspora.storyline.classic.factions.privateer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PrivateerNames {
	private static final List<String> MAJOR_NAME_HEAD = asList(
			"Es",
			"Kin",
			"Tud",
			"H",
			"Ash",
			"Tor",
			"Nay",
			"Maq",
			"Mas",
			"Sar",
			"Eb",
			"B",
			"Et",
			"Nar",
			"Yis",
			"Odts",
			"Geug",
			"Shin",
			"In",
			"Ozb",
			"Hus",
			"Chag",
			"D",
			"Amb",
			"Sh",
			"Yek",
			"Adar",
			"Khub",
			"Al",
			"Kh");
	
	private static final List<String> MAJOR_NAME_MID = asList(
			"ai",
			"o",
			"ie",
			"a",
			"olo",
			"u",
			"oda",
			"ega",
			"akha",
			"ara",
			"enbi",
			"uu",
			"orte",
			"oo",
			"e",
			"i",
			"ata",
			"ota",
			"ala",
			"aqa",
			"ebe",
			"olu",
			"emu",
			"ele",
			"urge",
			"anchi",
			"ile",
			"anga",
			"ude",
			"okho",
			"ede",
			"engri"
			);
	
	private static final List<String> MAJOR_NAME_TAIL = asList(
			"dge",
			"gh",
			"qa",
			"tei",
			"sh",
			"r",
			"tu",
			"tai",
			"ra",
			"dai",
			"rgu",
			"khan",
			"mbu",
			"na",
			"k",
			"ka",
			"ya",
			"ki",
			"sken",
			"lma",
			"bish",
			"dus",
			"gt",
			"g",
			"n",
			"lja",
			"chu",
			"lji",
			"dus",
			"lad",
			"mur",
			"rin",
			"chi",
			"gin",
			"ghul",
			"gor",
			"noi",
			"ge"
			);
	
	private PrivateerNames() {}
	
	/**
	 * A cheap way to construct a list without having to worry about
	 * lots of calls to {@link List#add(Object)}
	 * 
	 * @param strs the elements
	 * @return a new mutable list holding the elements in order
	 */
	public static ArrayList<String> asList(String... strs) {
		ArrayList<String> l = new ArrayList<String>();
		for(String s : strs) l.add(s);
		return l;
	}
	
	public static String getRandomElement(List<String> l, Random r) {
		return l.get(r.nextInt(l.size()));
	}
	
	/**
	 * Builds a head, then syllableCount minus two middles, then a tail; with three syllables
	 * "Es"+"o"+"dge" gives "Esodge".
	 */
	public static String getMajorName(Random r, int syllableCount) {
		// Minimal name has two syllables
		if(syllableCount < 2) syllableCount = 2;
		
		// Start with the head
		String n = getRandomElement(MAJOR_NAME_HEAD, r);
		StringBuilder b = new StringBuilder(n);
		
		// Add in the required number of middles
		for(int i = 0; i < syllableCount - 2; ++i) {
			b.append(getRandomElement(MAJOR_NAME_MID, r));
		}
		
		// Finish with a tail
		b.append(getRandomElement(MAJOR_NAME_TAIL, r));
		
		return b.toString();
	}
	
	/**
	 * Prints fifty sample three-syllable names for checking the syllable tables by eye.
	 */
	public static void main(String[] args) {
		Random r = new Random();
		for(int i = 0; i < 50; ++i) {
			System.out.println(getMajorName(r, 3));
		}
	}
}
