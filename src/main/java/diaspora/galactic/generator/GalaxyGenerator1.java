/*
 * Turns a generator key into a whole cluster configuration in one call to getInitialConfiguration.
 * It places sites, joins the linked ones in linkSites, adds rogue sites, and then has createSystem
 * build each system's stars, planets, moons and belts. After that it writes links, starter flags
 * and AI adjacency onto the finished configurations. A Site carries a system's position, its links
 * and, once built, its configuration from one pass to the next. One Random seeded from the key
 * drives layout, naming and each system's own seed, so adding, removing or reordering a draw on it
 * changes every later system. Draws inside createSystem use that system's own Random and affect
 * only that system.
 */
package diaspora.galactic.generator;

import diaspora.faction.NameUtil;
import diaspora.galactic.GalaxyFrame;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The first cluster generator. Everything follows from the key's seed, so a key always gives the
 * same cluster, with the same UIDs.
 * <p>
 * Four systems in five lie in the cluster disc (of radius the cluster extent) and are joined by
 * arterial links: a spanning tree of the shortest links, with some further short links. The rest
 * are rogue systems without links, most of them beyond the cluster's edge. Starter systems are
 * the linked systems in the neutral zone, the outer band of the disc. Every system is also
 * AI-adjacent to its nearest neighbours.
 * <p>
 * System coordinates are in units of 10000 km: an astronomical unit is 15000 units. Star masses
 * are in units of 2E27 kg and star radii in units of 700 km, so the sun is 1000 of each.
 */
public class GalaxyGenerator1 implements GalaxyGenerator {
	private static final String BACKGROUND_URL = "diaspora/icons/starfield.png";

	/**
	 * Systems are at least this far apart, in galactic units (1.5 parsecs).
	 */
	private static final double MIN_SEPARATION = 30000d;

	/**
	 * Bounds of the neutral zone, as proportions of the cluster extent.
	 */
	private static final double NEUTRAL_ZONE_START = 0.85d;
	/**
	 * Linked sites are placed inside the extent, so their proportional distance is below 1 and
	 * this bound never excludes one of them.
	 */
	private static final double NEUTRAL_ZONE_END = 1.0d;

	/**
	 * Adjacency is also added from the other end, so a system can end up with more than this many
	 * AI neighbours.
	 */
	private static final int AI_NEIGHBOURS = 4;

	/**
	 * Names are two or three of these joined, with the first letter capitalised.
	 */
	private static final String[] SYLLABLES = {
			"al", "an", "ar", "as", "be", "bel", "bra", "ca", "cor", "da", "del", "dor", "e", "el", "en", "er", "fa", "gar", "gor", "ha",
			"i", "il", "is", "ka", "kal", "kor", "la", "lin", "lo", "ma", "mar", "mi", "mor", "na", "nar", "no", "o", "or", "pa", "per",
			"ra", "ran", "ri", "ro", "sa", "sel", "so", "ta", "tar", "te", "thal", "ti", "to", "u", "ul", "va", "vel", "xa", "ya", "ze"};

	/**
	 * Every zone set draws from these; the rare list below is added only with a chance given by
	 * the caller.
	 */
	private static final ResourceType[] COMMON_RESOURCES = {
			ResourceType.METALS_FERROUS, ResourceType.METALS_NONFERROUS, ResourceType.METALS_PRECIOUS, ResourceType.MINERALS_INDUSTRIAL,
			ResourceType.MINERALS_ORGANIC, ResourceType.MINERALS_INORGANIC, ResourceType.WATER};

	private static final ResourceType[] RARE_RESOURCES = {
			ResourceType.METALS_RARE, ResourceType.METALS_SUPERHEAVY, ResourceType.MERCHANDISE_GEMSTONES,
			ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL};

	/**
	 * A system's place while the cluster is laid out.
	 */
	private static final class Site {
		final double x, y;
		final boolean rogue;
		/**
		 * Kept symmetric by link(); only linked sites are passed to linkSites, so rogue sites keep
		 * this empty.
		 */
		final List<Site> links = new ArrayList<Site>();
		/**
		 * Null until the systems pass; the link, starter and adjacency passes read it, so they
		 * must run after that pass.
		 */
		SystemInitialConfiguration configuration;

		Site(double x, double y, boolean rogue) {
			this.x = x;
			this.y = y;
			this.rogue = rogue;
		}

		double distance(Site other) {
			double dx = other.x - x;
			double dy = other.y - y;
			return Math.sqrt(dx * dx + dy * dy);
		}
	}

	@Override
	public GalaxyInitialConfiguration getInitialConfiguration(GalaxyGeneratorKey key, GalaxyFrame frame) {
		Random random = new Random(key.getSeed());
		double extent = key.getClusterExtent();

		// At least two systems; one in five, rounded down, is rogue. For example, 23 gives 4 rogue
		// and 19 linked, and 2 gives none rogue.
		int total = Math.max(2, key.getTotalSolarSystems());
		int rogueCount = total / 5;
		int linkedCount = total - rogueCount;

		/*
		 * Sites
		 */
		List<Site> linked = new ArrayList<Site>(linkedCount);
		List<Site> all = new ArrayList<Site>(total);
		for (int i = 0; i < linkedCount; i++) {
			// Uniform over the disc's area, kept clear of the sites already placed.
			Site site = placeSite(random, all, 0d, extent, false);
			linked.add(site);
			all.add(site);
		}
		// The frame hears of progress three times: after placing, after linking, and after
		// adjacency.
		frame.generationProgress(key, all.size(), 0, 0, 0);

		/*
		 * Arterial links: a minimum spanning tree, then further short links.
		 */
		int links = linkSites(random, linked);
		// Rogue sites are placed only after linking, so they can never join the tree or the extra
		// links.
		frame.generationProgress(key, all.size(), links, 0, 0);

		/*
		 * Rogue systems: most beyond the cluster's edge, where the outcasts live, the rest within.
		 */
		for (int i = 0; i < rogueCount; i++) {
			Site site;
			// Seventy percent go in the ring from 1.05 to 1.6 extents, the rest between 0.2 and 1
			// extent.
			if (random.nextDouble() < 0.7d)
				site = placeSite(random, all, extent * 1.05d, extent * 1.6d, true);
			else
				site = placeSite(random, all, extent * 0.2d, extent, true);
			all.add(site);
		}

		/*
		 * Systems
		 */
		Set<String> names = new HashSet<String>();
		List<SystemInitialConfiguration> systems = new ArrayList<SystemInitialConfiguration>(total);
		for (int i = 0; i < all.size(); i++) {
			Site site = all.get(i);
			// Indices follow the order of the all list, linked sites first. With 19 linked sites
			// the first rogue system is S19.
			String uid = String.format("%s-S%d", key.getUID(), i);
			// Retries on a taken name consume extra draws from the shared Random.
			String name = createUniqueName(random, names);
			site.configuration = createSystem(random, uid, name, site, extent);
			systems.add(site.configuration);
		}

		for (Site site : linked) {
			for (Site other : site.links) {
				SystemInitialConfiguration foreign = other.configuration;
				// Each link is written from both ends, as A/L/B on A and B/L/A on B, because
				// Site.links is symmetric.
				site.configuration.addArterialLink(site.configuration.getUID() + "/L/" + foreign.getUID(), foreign.getBaseName(), foreign.getUID());
			}

			double proportionalDistance = site.configuration.getProportionalDistanceFromCentre();
			// A linked system is a starter when it lies in the neutral zone band and has a star.
			site.configuration.setStarterSystem(proportionalDistance >= NEUTRAL_ZONE_START && proportionalDistance <= NEUTRAL_ZONE_END
					&& !site.configuration.getStars().isEmpty());
		}

		/*
		 * AI adjacency: every system and its nearest neighbours, both ways.
		 */
		int graphEdges = 0;
		for (Site site : all) {
			List<Site> nearest = getNearest(site, all, AI_NEIGHBOURS);
			for (Site other : nearest) {
				// Only the add on the site's own side is counted. The reverse entry made through
				// addAIAdjacentSystem is not.
				if (site.configuration.getAIAdjacentSystems().add(other.configuration.getUID()))
					graphEdges++;
				other.configuration.addAIAdjacentSystem(site.configuration.getUID());
			}
		}
		frame.generationProgress(key, all.size(), links, rogueCount, graphEdges);

		return new GalaxyInitialConfiguration(key, BACKGROUND_URL, systems);
	}

	/**
	 * Tries up to 50 random points and returns the first one at least MIN_SEPARATION from every
	 * placed site. If all 50 fail, it returns the last candidate, so the separation can be broken
	 * in crowded clusters.
	 */
	private static Site placeSite(Random random, List<Site> placed, double innerRadius, double outerRadius, boolean rogue) {
		Site site = null;
		for (int attempt = 0; attempt < 50; attempt++) {
			// Square root of a uniform draw between the squared radii spreads sites evenly by
			// area. With inner radius 0, a draw of 0.25 gives half the outer radius.
			double r = Math.sqrt(innerRadius * innerRadius + random.nextDouble() * (outerRadius * outerRadius - innerRadius * innerRadius));
			double angle = random.nextDouble() * Math.PI * 2d;
			site = new Site(r * Math.cos(angle), r * Math.sin(angle), rogue);

			boolean clear = true;
			for (Site other : placed) {
				if (site.distance(other) < MIN_SEPARATION) {
					clear = false;
					break;
				}
			}
			if (clear)
				break;
		}
		return site;
	}

	/**
	 * Joins the sites with a minimum spanning tree and adds, with some chance, each site's other
	 * short links.
	 * 
	 * @return the number of links (each counted once)
	 */
	private static int linkSites(Random random, List<Site> sites) {
		int count = sites.size();
		// A single site, or none, gets no links.
		if (count < 2)
			return 0;

		// Prim's algorithm.
		boolean[] inTree = new boolean[count];
		// best[i] is the shortest known distance from site i to the tree, and parent[i] is the
		// tree site it belongs to. Starting best[0] at zero makes site 0 the root.
		double[] best = new double[count];
		int[] parent = new int[count];
		for (int i = 0; i < count; i++) {
			best[i] = Double.MAX_VALUE;
			parent[i] = -1;
		}
		best[0] = 0d;
		int links = 0;
		// Ends up holding, for each site, the longest tree link touching it. It is set when the
		// site joins and raised when a child joins under it.
		double[] treeLength = new double[count];
		for (int n = 0; n < count; n++) {
			int next = -1;
			for (int i = 0; i < count; i++) {
				// Strict comparison means ties go to the lowest index, which keeps the tree the
				// same for the same sites.
				if (!inTree[i] && (next < 0 || best[i] < best[next]))
					next = i;
			}
			inTree[next] = true;
			// Only the root has no parent, since every site gets a distance from the first site
			// added.
			if (parent[next] >= 0) {
				link(sites.get(next), sites.get(parent[next]));
				treeLength[next] = best[next];
				treeLength[parent[next]] = Math.max(treeLength[parent[next]], best[next]);
				links++;
			}
			for (int i = 0; i < count; i++) {
				if (!inTree[i]) {
					double d = sites.get(next).distance(sites.get(i));
					if (d < best[i]) {
						best[i] = d;
						parent[i] = next;
					}
				}
			}
		}

		// Extra links make loops, so most routes have an alternative.
		for (int i = 0; i < count; i++) {
			Site site = sites.get(i);
			for (Site other : getNearest(site, sites, 3)) {
				if (site.links.contains(other) || site.links.size() >= 5 || other.links.size() >= 5)
					continue;
				// The chance is drawn only when the distance test passes, so the number of draws
				// depends on the layout.
				if (site.distance(other) <= treeLength[i] * 1.3d && random.nextDouble() < 0.35d) {
					link(site, other);
					links++;
				}
			}
		}
		return links;
	}

	private static void link(Site a, Site b) {
		a.links.add(b);
		b.links.add(a);
	}

	/**
	 * Sorts a copy by distance from the site and returns a view of its first count entries. Site
	 * does not override equals, so remove drops the site itself by identity.
	 */
	private static List<Site> getNearest(final Site site, List<Site> sites, int count) {
		List<Site> others = new ArrayList<Site>(sites);
		others.remove(site);
		Collections.sort(others, (a, b) -> Double.compare(site.distance(a), site.distance(b)));
		return others.subList(0, Math.min(count, others.size()));
	}

	private static String createUniqueName(Random random, Set<String> names) {
		while (true) {
			StringBuilder sb = new StringBuilder();
			// Two or three syllables, each picked independently.
			int syllables = 2 + random.nextInt(2);
			for (int i = 0; i < syllables; i++)
				sb.append(SYLLABLES[random.nextInt(SYLLABLES.length)]);
			String name = Character.toUpperCase(sb.charAt(0)) + sb.substring(1);
			if (names.add(name))
				return name;
		}
	}

	/*
	 * Systems and their bodies
	 */

	private static SystemInitialConfiguration createSystem(Random random, String uid, String name, Site site, double extent) {
		// Drawn from the shared Random and also stored in the configuration; every later draw for
		// this system uses systemRandom.
		long systemSeed = random.nextLong();
		Random systemRandom = new Random(systemSeed);

		List<StarInitialConfiguration> stars = new LinkedList<StarInitialConfiguration>();
		List<SystemResourceFieldInitialConfiguration> fields = new LinkedList<SystemResourceFieldInitialConfiguration>();
		List<PlanetInitialConfiguration> planets = new LinkedList<PlanetInitialConfiguration>();

		// Rogue systems are often starless or dim; the others have one star, sometimes two.
		int starCount;
		// Rogue systems are starless 40% of the time; linked systems always get one star, or two
		// with a 15% chance.
		if (site.rogue)
			starCount = systemRandom.nextDouble() < 0.4d ? 0 : 1;
		else
			starCount = systemRandom.nextDouble() < 0.15d ? 2 : 1;

		// These stay zero for a starless system, and later code takes a zero temperature to mean
		// no star.
		StarType primaryType = null;
		double companionOrbit = 0d;
		int solarMass = 0;
		double primaryRadius = 0d;
		int primaryTemperature = 0;
		for (int i = 0; i < starCount; i++) {
			StarType type = site.rogue ? pickRogueStarType(systemRandom) : pickStarType(systemRandom);
			String starName = starCount > 1 ? name + " " + (char) ('A' + i) : name;
			StarInitialConfiguration star;
			if (i == 0) {
				star = createStar(systemRandom, uid + "/S" + i, starName, type, 0, 0);
				primaryType = type;
				solarMass = star.getSolarMass();
				primaryRadius = star.getSolarRadius();
				primaryTemperature = star.getTemperature();
			} else {
				// The companion orbits the primary, close in.
				int major = 2 * (int) (Math.max(primaryRadius, 200d) * (3d + systemRandom.nextDouble() * 5d));
				companionOrbit = major / 2d;
				// The companion's period uses the primary's mass alone; the total mass is summed
				// only after it is made.
				star = createStar(systemRandom, uid + "/S" + i, starName, type, major, solarMass);
				solarMass += star.getSolarMass();
			}
			stars.add(star);
		}

		// The first orbit lies clear of the stars; each further orbit is wider by a factor.
		double orbit = Math.max(Math.max(4000d, companionOrbit * 3d), Math.max(primaryRadius, 200d) * 4d) * (0.8d + systemRandom.nextDouble() * 0.4d);
		// Beyond the frost line (which grows with the stars' output) gas giants are common.
		double frostLine = 40000d * Math.sqrt(Math.max(solarMass, 50) / 1000d) * (primaryTemperature > 0 ? primaryTemperature / 5800d : 0.5d);
		// Starless systems get 1 to 3 planets, the others 0 to 8.
		int planetCount = starCount == 0 ? 1 + systemRandom.nextInt(3) : systemRandom.nextInt(9);
		boolean lifePossible = primaryType != null && primaryType.canSupportLife();
		// Floors the mass used for periods at 100, so a starless system still gives finite
		// periods.
		double effectiveMass = Math.max(solarMass, 100);

		boolean innerBelt = false;
		for (int i = 0; i < planetCount; i++) {
			String planetUID = uid + "/P" + i;
			String planetName = name + " " + NameUtil.toRomanNumerals(i + 1);

			// An inner belt takes the place of one inner planet.
			if (!innerBelt && orbit < frostLine && i > 0 && systemRandom.nextDouble() < 0.25d) {
				innerBelt = true;
				double width = orbit * 0.2d;
				fields.add(new SystemResourceFieldInitialConfiguration(uid + "/F/Inner", name + " Inner Belt", ResourceBeltType.Inner, solarMass, orbit - width / 2d, width,
						createZones(systemRandom, uid + "/F/Inner", 2 + systemRandom.nextInt(3), 0.1d)));
				orbit *= 1.35d + systemRandom.nextDouble() * 0.4d;
			}

			// Gas giants are 75% likely beyond the frost line and 10% likely inside it.
			boolean gasGiant = orbit > frostLine ? systemRandom.nextDouble() < 0.75d : systemRandom.nextDouble() < 0.1d;
			double temperature = getEquilibriumTemperature(primaryTemperature, primaryRadius, orbit);
			if (gasGiant)
				planets.add(createGasGiant(systemRandom, planetUID, planetName, i + 1, orbit, effectiveMass, primaryTemperature, primaryRadius));
			else
				planets.add(createRockyPlanet(systemRandom, planetUID, planetName, i + 1, orbit, effectiveMass, temperature, lifePossible));

			orbit *= 1.35d + systemRandom.nextDouble() * 0.4d;
		}

		// Only with a star, at 40% odds. The belt starts at the next orbit after the last planet,
		// and its width pushes the filament field and the link orbit further out.
		if (starCount > 0 && systemRandom.nextDouble() < 0.4d) {
			double width = orbit * 0.3d;
			fields.add(new SystemResourceFieldInitialConfiguration(uid + "/F/Outer", name + " Outer Belt", ResourceBeltType.Outer, solarMass, orbit, width,
					createZones(systemRandom, uid + "/F/Outer", 2 + systemRandom.nextInt(3), 0.15d)));
			orbit += width;
		}

		// Filaments gather about black holes, neutron stars and hot giants.
		boolean exotic = primaryType == StarType.Q || primaryType == StarType.E || primaryType == StarType.B;
		if (starCount > 0 && systemRandom.nextDouble() < (exotic ? 0.8d : 0.03d)) {
			double width = orbit * 0.2d;
			List<ResourceZoneInitialConfiguration> zones = new LinkedList<ResourceZoneInitialConfiguration>();
			// A filament field has one zone of a single filament type, with amounts of 20 to 99
			// each.
			zones.add(new ResourceZoneInitialConfiguration(uid + "/F/Filament", systemRandom.nextBoolean() ? ResourceType.E_FILAMENTS : ResourceType.Q_FILAMENTS,
					20 + systemRandom.nextInt(80), 20 + systemRandom.nextInt(80)));
			fields.add(new SystemResourceFieldInitialConfiguration(uid + "/F/Filament", name + " Filament Field", ResourceBeltType.Filament, solarMass, orbit, width, zones));
			orbit += width;
		}

		// Links orbit beyond every body.
		int nextLinkMinorAxis = (int) (orbit * 2.4d);

		// Rogue systems beyond the edge get values above 1, from 1.05 up to 1.6.
		double proportionalDistance = Math.sqrt(site.x * site.x + site.y * site.y) / extent;

		return new SystemInitialConfiguration(uid, name, BACKGROUND_URL, site.x, site.y, stars, fields, planets, systemSeed, nextLinkMinorAxis, proportionalDistance);
	}

	private static StarType pickStarType(Random random) {
		// Cumulative thresholds give M 38%, K 20%, G 14%, F 10%, A 5%, B 3%, D 4%, L 2%, and 1%
		// each for T, Y, E and Q.
		double r = random.nextDouble();
		if (r < 0.38d)
			return StarType.M;
		if (r < 0.58d)
			return StarType.K;
		if (r < 0.72d)
			return StarType.G;
		if (r < 0.82d)
			return StarType.F;
		if (r < 0.87d)
			return StarType.A;
		if (r < 0.90d)
			return StarType.B;
		if (r < 0.94d)
			return StarType.D;
		if (r < 0.96d)
			return StarType.L;
		if (r < 0.97d)
			return StarType.T;
		if (r < 0.98d)
			return StarType.Y;
		if (r < 0.99d)
			return StarType.E;
		return StarType.Q;
	}

	private static StarType pickRogueStarType(Random random) {
		// Rogue odds are M 30%, L 20%, T 15%, Y 10%, D 15%, E 5% and Q 5%.
		double r = random.nextDouble();
		if (r < 0.3d)
			return StarType.M;
		if (r < 0.5d)
			return StarType.L;
		if (r < 0.65d)
			return StarType.T;
		if (r < 0.75d)
			return StarType.Y;
		if (r < 0.9d)
			return StarType.D;
		if (r < 0.95d)
			return StarType.E;
		return StarType.Q;
	}

	private static int between(Random random, int low, int high) {
		// Inclusive at both ends; between(random, 10, 30) has 21 possible values.
		return low + random.nextInt(high - low + 1);
	}

	/**
	 * @param major
	 *            the major diameter of the star's orbit about the primary; zero for the primary,
	 *            which stands still at the centre
	 * @param primaryMass
	 *            the mass the star orbits
	 */
	private static StarInitialConfiguration createStar(Random random, String uid, String name, StarType type, int major, int primaryMass) {
		int mass;
		double radius;
		int temperature;
		// Cases draw mass, then radius, then temperature. Q draws only mass and E skips radius, so
		// the draws that follow shift with the type. The default branch covers Y and any type not
		// listed.
		switch (type) {
		case Q:
			mass = between(random, 5000, 20000);
			radius = 0.05d;
			temperature = 0;
			break;
		case E:
			mass = between(random, 1400, 2000);
			radius = 0.02d;
			temperature = between(random, 100000, 600000);
			break;
		case B:
			mass = between(random, 2500, 16000);
			radius = between(random, 2500, 7000);
			temperature = between(random, 10000, 30000);
			break;
		case A:
			mass = between(random, 1500, 2500);
			radius = between(random, 1400, 2500);
			temperature = between(random, 7500, 10000);
			break;
		case F:
			mass = between(random, 1100, 1500);
			radius = between(random, 1100, 1400);
			temperature = between(random, 6000, 7500);
			break;
		case G:
			mass = between(random, 800, 1100);
			radius = between(random, 900, 1100);
			temperature = between(random, 5200, 6000);
			break;
		case K:
			mass = between(random, 500, 800);
			radius = between(random, 700, 950);
			temperature = between(random, 3700, 5200);
			break;
		case M:
			mass = between(random, 100, 500);
			radius = between(random, 100, 600);
			temperature = between(random, 2400, 3700);
			break;
		case D:
			mass = between(random, 500, 1400);
			radius = between(random, 8, 20);
			temperature = between(random, 8000, 40000);
			break;
		case L:
			mass = between(random, 60, 100);
			radius = between(random, 80, 120);
			temperature = between(random, 1300, 2400);
			break;
		case T:
			mass = between(random, 20, 60);
			radius = between(random, 80, 120);
			temperature = between(random, 550, 1300);
			break;
		default:
			mass = between(random, 10, 30);
			radius = between(random, 80, 120);
			temperature = between(random, 300, 550);
			break;
		}

		long period = 0;
		long epoch = 0;
		int minor = 0;
		double angle = 0d;
		// Only a companion has a major axis. The primary keeps zero period, epoch and axes.
		if (major > 0) {
			minor = (int) (major * (0.9d + random.nextDouble() * 0.1d));
			period = getOrbitalPeriod(primaryMass, major / 2d);
			epoch = Math.floorMod(random.nextLong(), period);
			angle = random.nextDouble() * Math.PI * 2d;
		}

		// Fleets park at a little beyond the drawn star (whose radius is half the star's).
		OrbitalConfiguration parking = new OrbitalConfiguration(Math.max(radius, 100d) * 0.75d + 100d, 1L << 24);

		return new StarInitialConfiguration(uid, name, type, period, epoch, major, minor, angle, mass, radius, temperature, parking);
	}

	/**
	 * The same law as SolarModel.getSolarOrbitalPeriod.
	 */
	private static long getOrbitalPeriod(double solarMass, double distance) {
		// A mass of 1000 at 15000 units gives 1000 × 15000^1.5, about 1.84E9. The factor floors at
		// 10 for masses of 100000 and above, and the result is at least 1, so floorMod never
		// divides by zero.
		return Math.max(1L, (long) (Math.max(10d, 1000000d / Math.max(solarMass, 1d)) * Math.pow(distance, 1.5d)));
	}

	/**
	 * @return the temperature in kelvin of a body at the distance from the star
	 */
	private static double getEquilibriumTemperature(int starTemperature, double starRadius, double distance) {
		// Starless systems give every body 40 K.
		if (starTemperature <= 0)
			return 40d;
		// Radii in metres: the star's unit is 700 km, the orbit's 10000 km.
		double rStar = starRadius * 7e5d;
		double d = distance * 1e7d;
		// For 5800 K, radius 1000 at 15000 units: rStar = 7E8 m and d = 1.5E11 m, giving 5800 ×
		// sqrt(0.00233) × 0.9 ≈ 252 K. The floor is 20 K.
		return Math.max(20d, starTemperature * Math.sqrt(rStar / (2d * d)) * 0.9d);
	}

	private static List<ResourceZoneInitialConfiguration> createZones(Random random, String parentUID, int count, double rareChance) {
		// Repeated picks collapse in the EnumSet, so count is an upper bound on zones. The zones
		// come out in enum order.
		Set<ResourceType> types = EnumSet.noneOf(ResourceType.class);
		for (int i = 0; i < count; i++)
			types.add(COMMON_RESOURCES[random.nextInt(COMMON_RESOURCES.length)]);
		if (random.nextDouble() < rareChance)
			types.add(RARE_RESOURCES[random.nextInt(RARE_RESOURCES.length)]);

		List<ResourceZoneInitialConfiguration> zones = new LinkedList<ResourceZoneInitialConfiguration>();
		for (ResourceType type : types)
			zones.add(new ResourceZoneInitialConfiguration(parentUID, type, 10 + random.nextInt(91), 10 + random.nextInt(91)));
		return zones;
	}

	private static PlanetInitialConfiguration createGasGiant(Random random, String uid, String name, int ordinal, double orbit, double solarMass,
			int starTemperature, double starRadius) {
		int radius = between(random, 20000, 80000);
		// With the factor at 1, a radius of 30000 gives 900000000 × 9.8 / 60000 = 147000.
		int mass = (int) (radius * (double) radius * (0.5d + random.nextDouble() * 2d) * 9.8d / 60000d);
		int major = (int) (orbit * 2d);
		int minor = (int) (major * (0.93d + random.nextDouble() * 0.07d));
		long period = getOrbitalPeriod(solarMass, orbit);
		long epoch = Math.floorMod(random.nextLong(), period);
		double angle = random.nextDouble() * Math.PI * 2d;
		Color color = new Color(between(random, 120, 255), between(random, 90, 220), between(random, 60, 230));
		double drawnRadius = radius / 1000d;
		OrbitalConfiguration parking = new OrbitalConfiguration(drawnRadius * 3d + 20d, 1L << 23);

		// Moons orbit well outside the planet.
		List<VisitablePlanetInitialConfiguration> satellites = new LinkedList<VisitablePlanetInitialConfiguration>();
		int satelliteCount = random.nextInt(7);
		// Moons start 4 to 6 drawn radii out, and each next orbit is 1.4 to 2.2 times wider. They
		// are named with a, b, c after the planet.
		double satelliteOrbit = drawnRadius * (4d + random.nextDouble() * 2d);
		// Moons share the planet's equilibrium temperature; gas giant moons never get life because
		// lifePossible is passed as false.
		double temperature = getEquilibriumTemperature(starTemperature, starRadius, orbit);
		for (int i = 0; i < satelliteCount; i++) {
			satellites.add(createSatellite(random, uid + "/M" + i, name + (char) ('a' + i), i + 1, satelliteOrbit, mass, temperature, false));
			satelliteOrbit *= 1.4d + random.nextDouble() * 0.8d;
		}

		return new PlanetInitialConfiguration(uid, name, period, epoch, major, minor, angle, ordinal, mass, radius, color, parking, satellites);
	}

	private static VisitablePlanetInitialConfiguration createRockyPlanet(Random random, String uid, String name, int ordinal, double orbit, double solarMass,
			double temperature, boolean lifePossible) {
		int radius = between(random, 1500, 9000);
		// Masses give surface gravities from 0.2g to 2g.
		int mass = (int) (radius * (double) radius * (0.2d + random.nextDouble() * 1.8d) * 9.8d / 60000d);
		int major = (int) (orbit * 2d);
		int minor = (int) (major * (0.9d + random.nextDouble() * 0.1d));
		long period = getOrbitalPeriod(solarMass, orbit);
		long epoch = Math.floorMod(random.nextLong(), period);
		double angle = random.nextDouble() * Math.PI * 2d;
		int atmosphere = getAtmosphere(random, radius);
		int surfaceTemp = getSurfaceTemperature(temperature, atmosphere);
		Color color = new Color(between(random, 90, 200), between(random, 70, 170), between(random, 50, 150));
		double drawnRadius = radius / 1000d;
		OrbitalConfiguration parking = new OrbitalConfiguration(drawnRadius * 4d + 20d, 1L << 23);

		List<VisitablePlanetInitialConfiguration> satellites = new LinkedList<VisitablePlanetInitialConfiguration>();
		// Half of rocky planets have no moon; the rest have one or two.
		int satelliteCount = random.nextDouble() < 0.5d ? 0 : 1 + random.nextInt(2);
		double satelliteOrbit = drawnRadius * (8d + random.nextDouble() * 8d);
		for (int i = 0; i < satelliteCount; i++) {
			satellites.add(createSatellite(random, uid + "/M" + i, name + (char) ('a' + i), i + 1, satelliteOrbit, mass, temperature, lifePossible));
			satelliteOrbit *= 1.5d + random.nextDouble();
		}

		List<ResourceZoneInitialConfiguration> zones = createZones(random, uid, 1 + random.nextInt(4), 0.12d);

		return new VisitablePlanetInitialConfiguration(uid, name, period, epoch, major, minor, angle, ordinal, mass, radius, color, parking, satellites,
				atmosphere, surfaceTemp, zones, createLife(random, lifePossible, atmosphere, surfaceTemp));
	}

	private static VisitablePlanetInitialConfiguration createSatellite(Random random, String uid, String name, int ordinal, double orbit, int planetMass,
			double temperature, boolean lifePossible) {
		int radius = between(random, 300, 3000);
		int mass = (int) (radius * (double) radius * (0.1d + random.nextDouble() * 0.4d) * 9.8d / 60000d);
		int major = (int) (orbit * 2d);
		int minor = (int) (major * (0.95d + random.nextDouble() * 0.05d));
		// Moons go round in a few days.
		long period = Math.max(1L << 18, (long) ((1L << 22) * Math.pow(orbit / 50d, 1.5d) / Math.sqrt(Math.max(1d, planetMass / 60000d))));
		long epoch = Math.floorMod(random.nextLong(), period);
		double angle = random.nextDouble() * Math.PI * 2d;
		// Moons of radius 1500 or less are always airless and make no atmosphere draws.
		int atmosphere = radius > 1500 ? getAtmosphere(random, radius) : 0;
		int surfaceTemp = getSurfaceTemperature(temperature, atmosphere);
		Color color = new Color(between(random, 110, 210), between(random, 110, 210), between(random, 110, 210));
		OrbitalConfiguration parking = new OrbitalConfiguration(radius / 1000d * 4d + 10d, 1L << 22);

		List<ResourceZoneInitialConfiguration> zones = createZones(random, uid, 1 + random.nextInt(3), 0.08d);

		return new VisitablePlanetInitialConfiguration(uid, name, period, epoch, major, minor, angle, ordinal, mass, radius, color, parking, null,
				atmosphere, surfaceTemp, zones, createLife(random, lifePossible, atmosphere, surfaceTemp));
	}

	/**
	 * @return the surface pressure in pascals; large bodies keep thicker atmospheres
	 */
	private static int getAtmosphere(Random random, int radius) {
		double r = random.nextDouble();
		// 30% of bodies are airless. An Earth-size radius of 6400 with an exponent of 5 gives 1E5
		// Pa, and the cap is 1E7.
		if (r < 0.3d)
			return 0;
		double scale = radius / 6400d;
		return (int) Math.min(1.0e7d, scale * scale * Math.pow(10d, 2d + random.nextDouble() * 4.5d));
	}

	/**
	 * An atmosphere warms the surface above the body's equilibrium temperature.
	 */
	private static int getSurfaceTemperature(double temperature, int atmosphere) {
		// No atmosphere leaves the temperature unchanged. 99000 Pa gives 1 + 0.15 × 2 = 1.3,
		// turning 252 K into 327 K.
		double greenhouse = 1d + 0.15d * Math.log10(1d + atmosphere / 1000d);
		return (int) (temperature * greenhouse);
	}

	/**
	 * Life needs a star that can support it, air and liquid water.
	 */
	private static Set<IndigenousLife> createLife(Random random, boolean lifePossible, int atmosphere, int surfaceTemp) {
		Set<IndigenousLife> life = EnumSet.noneOf(IndigenousLife.class);
		// The 70% chance is drawn only when every condition holds. Up to three kinds are drawn,
		// and repeats collapse in the set.
		if (lifePossible && atmosphere >= 20000 && atmosphere <= 500000 && surfaceTemp >= 250 && surfaceTemp <= 340 && random.nextDouble() < 0.7d) {
			IndigenousLife[] kinds = IndigenousLife.values();
			int count = 1 + random.nextInt(3);
			for (int i = 0; i < count; i++)
				life.add(kinds[random.nextInt(kinds.length)]);
		}
		return life;
	}
}
