package diaspora.storyline.classic.factions.interior;

import diaspora.faction.Faction;
import diaspora.faction.FactionNameFactory;
import diaspora.faction.NameUtil;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.List;
import java.util.Random;

/**
 * Names for the interior factions: ship registries, system, city, station, hub and outpost names,
 * and ship type classes. Names not tied to a seed come from one shared unseeded Random.
 */
public class InteriorNameFactory implements FactionNameFactory
{
	/**
	 * Names drawn from it differ from run to run and cannot be replayed from any game seed.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Variant suffixes span only 'A'..'H'.
	 */
	public static char getRandomVariant(Random random)
	{
		return (char) ('A' + random.nextInt(8));
	}

	/**
	 * The faction's code letter, 'A'..'Z', taken from its seed.
	 */
	public static char getFactionCode(Faction faction)
	{
		if (faction == null) return '?';
		// The remainder keeps the sign of the seed, -25..25, and abs brings it to 0..25; a seed of
		// -27 gives 1, so 'B'.
		return (char) ('A' + Math.abs(faction.getSeed() % 26));
	}

	/**
	 * Military hulls get an "IN" registry, other hulls an "IC" one.
	 */
	@Override
	public String getShipName(Faction faction, MobileHullDesign design)
	{
		if (design.getDesignation() == Designation.Military) {
			// Unseeded, so the same faction and design get a new registry on each call, unlike
			// fleet member names seeded by UID.
			return String.format("IN%c-%05d%c", getFactionCode(faction), 1 + RANDOM.nextInt(99999), NameUtil.getRandomLetter(RANDOM));
		}
		return String.format("IC%c-%05d%c", getFactionCode(faction), 1 + RANDOM.nextInt(99999), NameUtil.getRandomLetter(RANDOM));
	}

	/**
	 * Seeded by the system seed, so a system always gets the same name.
	 */
	@Override
	public String getSystemName(Faction faction, SolarModel model)
	{
		// Station, hub and outpost names start from this, so they share the system's name.
		Random random = new Random(model.getSystemSeed());
		return NameUtil.getMajorName(random, 1);
	}

	@Override
	public String getStationName(Faction faction, SolarModel model, String region)
	{
		return String.format("%s %s %s", getSystemName(faction, model), region, NameUtil.toRomanNumerals(1 + RANDOM.nextInt(20)));
	}

	@Override
	public String getHubName(Faction faction, SolarModel model)
	{
		return String.format("%s Prime", getSystemName(faction, model));
	}

	@Override
	public String getOutpostName(Faction faction, SolarModel model)
	{
		return String.format("%s Station", getSystemName(faction, model));
	}

	@Override
	public String getCityName(Faction faction)
	{
		// The second argument is 1 or 2, drawn before the name.
		return NameUtil.getMajorName(RANDOM, 1 + RANDOM.nextInt(2));
	}

	/**
	 * Picks a manufacturer at random and formats a class name in the style fixed by that
	 * manufacturer's naming seed, so one manufacturer always uses one style. The list must not be
	 * empty and the category must have at least one character.
	 */
	public static String getShipTypeClass(Faction faction, String category, int classNumber, Random random, List<ShipManufacturer> shipManufacturers)
	{
		ShipManufacturer manufacturer = shipManufacturers.get(random.nextInt(shipManufacturers.size()));
		// The remainder can be negative; abs maps it to 0..3, so a seed of -5 picks style 1.
		switch ((int) Math.abs(manufacturer.getNamingSeed() % 4))
		{
		case 0:
			// mfr <name> Mark II
			if (random.nextInt(3) == 0) {
				return manufacturer.getName() + " " + NameUtil.getMajorName(random, 1) + " Mark " + NameUtil.toRomanNumerals(2 + random.nextInt(8));
			}
			return manufacturer.getName() + " " + NameUtil.getMajorName(random, 1);
		case 1:
			// mfr X-12 V
			if (random.nextInt(3) == 0) {
				// Category "Frigate", class 12, digit 3 and variant 'C' give "<name> F-123C".
				return String.format("%s %c-%d%d%c", manufacturer.getName(), category.charAt(0), classNumber, 1 + random.nextInt(9), getRandomVariant(random));
			}
			return String.format("%s %c-%d%d", manufacturer.getName(), category.charAt(0), classNumber, 1 + random.nextInt(9));
		case 2:
			// mfr 12-123
			return String.format("%s %d%03d", manufacturer.getName(), classNumber, 100 + random.nextInt(899));
		default:
			// mfr <name> class
			return manufacturer.getName() + " " + NameUtil.getMajorName(random, 1) + " Class";
		}
	}
}
