package diaspora.faction;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the colours of new factions. The first faction of a group takes the group's colour;
 * each further faction of the same group takes a shade shifted in hue, so that neighbouring
 * factions of one group can still be told apart.
 */
public final class FactionColoursFactory
{
	/**
	 * Hue step between factions of the same group; the golden ratio spreads the shades evenly.
	 */
	private static final float HUE_STEP = 0.618034f;

	/**
	 * Counts the colours issued per group. It is read and changed only inside the synchronized
	 * methods.
	 */
	private static final Map<Group, Integer> issued = new EnumMap<Group, Integer>(Group.class);

	private FactionColoursFactory()
	{
	}

	/**
	 * Starts the count afresh for a new game, whose first faction of each group takes the group's colour again.
	 */
	public static synchronized void reset()
	{
		issued.clear();
	}

	public static synchronized FactionColours getFactionColours(Group group)
	{
		Integer count = issued.get(group);
		// n is this faction's position within its group, counting from 0.
		int n = count == null ? 0 : count.intValue();
		issued.put(group, n + 1);

		Color base = group.getPrimaryColor();
		if (n == 0)
			return new FactionColours(base);

		float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
		// Example: a base hue of 0.10 for the third faction (n = 2) gives 0.10 + 1.236068 =
		// 1.336068, which the remainder brings back into 0 to 1 as 0.336068.
		float hue = (hsb[0] + n * HUE_STEP) % 1.0f;
		// Greys have no hue to shift, so they are given some colour.
		float saturation = Math.max(hsb[1], 0.5f);
		// Brightness has a floor of 0.6, just as saturation has a floor of 0.5.
		float brightness = Math.max(hsb[2], 0.6f);
		return new FactionColours(Color.getHSBColor(hue, saturation, brightness));
	}
}
