package diaspora.util;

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
		// Null and empty strings come back as given.
		if (s == null || s.isEmpty())
			return s;
		// The rest is kept as is: "mIXED" becomes "MIXED".
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * Joins the items as an English list: "A", "A and B", "A, B and C"; a faction's
	 * toString is its name.
	 */
	public static String listToString(List<?> items) {
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < items.size(); index++) {
			if (index > 0)
				sb.append(index == items.size() - 1 ? " and " : ", ");
			// An empty list gives "". A null item appears as "null".
			sb.append(items.get(index));
		}
		return sb.toString();
	}
}
