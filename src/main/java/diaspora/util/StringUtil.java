package diaspora.util;

import diaspora.faction.Faction;

import java.util.Iterator;
import java.util.List;

/**
 * String helpers for messages shown to the player.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * @return the string with its first letter in upper case
	 */
	public static String capitalize(String s) {
		if (s == null || s.isEmpty())
			return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Joins the items as an English list: "A", "A and B", "A, B and C"; factions
	 * are named by their names.
	 */
	public static String listToString(List<?> items) {
		StringBuilder sb = new StringBuilder();
		int index = 0;
		int size = items.size();
		for (Iterator<?> it = items.iterator(); it.hasNext(); index++) {
			Object item = it.next();
			if (index > 0)
				sb.append(index == size - 1 ? " and " : ", ");
			sb.append(item instanceof Faction ? ((Faction) item).getName() : String.valueOf(item));
		}
		return sb.toString();
	}
}
