package diaspora.storyline.classic.factions.abandoned;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.Random;

/**
 * Names of the abandoned ruins: derelict registries, and the names of the ruined hubs and outposts. Names not tied to a seed come from one shared unseeded Random.
 */
public class AbandonedNameFactory implements FactionNameFactory
{
	private static final Random RANDOM = new Random();

	/**
	 * The faction's code letter, 'A'..'Z', taken from its seed.
	 */
	private static char getFactionCode(Faction faction)
	{
		if (faction == null) return '?';
		// % keeps the sign of a negative seed, so Math.abs is needed: seed 27 and seed -27 both
		// give 1, i.e. 'B'.
		return (char) ('A' + Math.abs(faction.getSeed() % 26));
	}

	/**
	 * Military hulls get a "XR" registry, other hulls a "XD" one.
	 */
	@Override
	public String getShipName(Faction faction, MobileHullDesign design)
	{
		String prefix = design.getDesignation() == Designation.Military ? "XR" : "XD";
		// The number runs 1 to 99999 and is padded to five digits: code B with 42 gives
		// "XRB-00042" followed by the letter.
		return String.format("%s%c-%05d%c", prefix, getFactionCode(faction), 1 + RANDOM.nextInt(99999), NameUtil.getRandomLetter(RANDOM));
	}

	/**
	 * Seeded by the system seed, so a system always gets the same name.
	 */
	@Override
	public String getSystemName(Faction faction, SolarModel model)
	{
		// A new Random with the same seed on each call makes the hub and outpost names share one
		// system name.
		Random random = new Random(model.getSystemSeed());
		return NameUtil.getMajorName(random, 1);
	}

	@Override
	public String getStationName(Faction faction, SolarModel model, String region)
	{
		// The number runs 1 to 9999, padded to four digits, e.g. "Core 0007" for a region "Core".
		return String.format("%s %04d", region, 1 + RANDOM.nextInt(9999));
	}

	@Override
	public String getHubName(Faction faction, SolarModel model)
	{
		return String.format("%s Ruins", getSystemName(faction, model));
	}

	@Override
	public String getOutpostName(Faction faction, SolarModel model)
	{
		return String.format("%s Wreck", getSystemName(faction, model));
	}

	@Override
	public String getCityName(Faction faction)
	{
		// The second argument is 1 or 2, picked at random on each call.
		return NameUtil.getMajorName(RANDOM, 1 + RANDOM.nextInt(2));
	}
}
