package diaspora.faction;

import java.util.Random;

/**
 * Helpers for making names: roman numerals, ordinals, random letters and made-up proper names.
 */
public final class NameUtil
{
	/**
	 * Values run in descending order and pair by index with ROMAN_SYMBOLS. The subtractive pairs
	 * such as 900 for CM are included, so the greedy loop below needs this order.
	 */
	private static final int[] ROMAN_VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] ROMAN_SYMBOLS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	private static final String[] ONSETS = { "b", "c", "d", "f", "g", "h", "k", "l", "m", "n", "p", "r", "s", "t", "v", "z",
			"br", "cr", "dr", "gr", "kr", "pr", "tr", "st", "th", "ch", "sh", "ph" };
	/**
	 * The repeats of a, e and o make those vowels more likely.
	 */
	private static final String[] VOWELS = { "a", "e", "i", "o", "u", "a", "e", "o", "ae", "ia", "io", "y" };
	/**
	 * Four of twelve codas are empty, so one word in three ends on its last vowel.
	 */
	private static final String[] CODAS = { "", "", "", "", "n", "r", "s", "l", "x", "th", "nd", "rn" };

	private NameUtil()
	{
	}

	/**
	 * For example 4 gives "IV" and 1999 gives "MCMXCIX". Numbers below 1 have no roman form and
	 * are given in digits.
	 */
	public static String toRomanNumerals(int number)
	{
		// Zero and negative numbers come back as plain digits, for example -3 gives "-3".
		if (number < 1)
			return Integer.toString(number);
		StringBuilder builder = new StringBuilder();
		int remainder = number;
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			// Example 1999: M leaves 999, CM leaves 99, XC leaves 9, IX leaves 0. There is no
			// upper bound, so 5000 gives "MMMMM".
			while (remainder >= ROMAN_VALUES[i]) {
				builder.append(ROMAN_SYMBOLS[i]);
				remainder -= ROMAN_VALUES[i];
			}
		}
		return builder.toString();
	}

	/**
	 * For example 1 gives "1st", 12 gives "12th" and 23 gives "23rd".
	 */
	public static String getOrdinal(int number)
	{
		// 11, 12 and 13 take "th", and so do 111 to 113. Negatives use the suffix of their
		// absolute value, so -1 gives "-1st".
		int lastTwo = Math.abs(number) % 100;
		String suffix;
		if (lastTwo >= 11 && lastTwo <= 13)
			suffix = "th";
		else {
			switch (lastTwo % 10) {
				case 1:
					suffix = "st";
					break;
				case 2:
					suffix = "nd";
					break;
				case 3:
					suffix = "rd";
					break;
				default:
					suffix = "th";
					break;
			}
		}
		return number + suffix;
	}

	/**
	 * A capital letter from A to Z.
	 */
	public static char getRandomLetter(Random random)
	{
		return (char) ('A' + random.nextInt(26));
	}

	/**
	 * A made-up proper name of the given number of words, each of two or three syllables and
	 * capitalised, for example "Tharon Velis".
	 */
	public static String getMajorName(Random random, int words)
	{
		StringBuilder builder = new StringBuilder();
		// A word count of zero or less still gives one word.
		for (int w = 0; w < Math.max(1, words); w++) {
			if (w > 0)
				builder.append(' ');
			builder.append(getWord(random));
		}
		return builder.toString();
	}

	private static String getWord(Random random)
	{
		StringBuilder word = new StringBuilder();
		int syllables = 2 + random.nextInt(2);
		for (int s = 0; s < syllables; s++) {
			// A word may open on a vowel; later syllables always have an onset so vowels do not run
			// together.
			if (s > 0 || random.nextInt(4) != 0)
				word.append(ONSETS[random.nextInt(ONSETS.length)]);
			word.append(VOWELS[random.nextInt(VOWELS.length)]);
		}
		word.append(CODAS[random.nextInt(CODAS.length)]);
		// Every vowel is non-empty, so the word is never empty and its first character can be
		// capitalised.
		word.setCharAt(0, Character.toUpperCase(word.charAt(0)));
		return word.toString();
	}
}
