/*
 * Generated solar system with position, stars, resource fields, planets and a seed. The
 * constructor derives the system's solar mass from its first star, and its remarkable and filament
 * flags from its fields and planets. A Random seeded from systemSeed drives addArterialLink, so
 * the same seed and the same sequence of calls yield the same link orbits. Each new link pushes
 * the next link's axis further out. Links and setStarterSystem are applied after construction, and
 * replaceBaseName renames the members that carry the base name.
 */
package diaspora.galactic.generator;

import diaspora.solar.ResourceBeltType;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class SystemInitialConfiguration {
	private final String uid;
	private String baseName;
	private final String backgroundURL;
	private final double x, y;
	private final List<StarInitialConfiguration> stars;
	private final List<SystemResourceFieldInitialConfiguration> resourceFields;
	private final List<PlanetInitialConfiguration> planets;
	private final long systemSeed;
	/**
	 * Every random draw for links comes from this generator, so reordering or adding draws changes
	 * all later links.
	 */
	private final Random systemRandom;
	/**
	 * Axis that the next arterial link starts from; it only grows as links are added.
	 */
	private int nextLinkMinorAxis;
	private final List<LinkInitialConfiguration> arterialLinks = new LinkedList<LinkInitialConfiguration>();
	/**
	 * A TreeSet, so duplicate UIDs collapse and iteration is sorted.
	 */
	private final Set<String> aiAdjacentSystems = new TreeSet<String>();
	private final int solarMass;
	private boolean starterSystem;
	private final double proportionalDistanceFromCentre;
	private final boolean remarkable;
	private final boolean hasFilaments;

	public SystemInitialConfiguration(String uid, String baseName, String backgroundURL, double x, double y, List<StarInitialConfiguration> stars, List<SystemResourceFieldInitialConfiguration> resourceFields, List<PlanetInitialConfiguration> planets, long systemSeed, int nextLinkMinorAxis, double proportionalDistanceFromCentre) {
		super();
		this.uid = uid;
		this.baseName = baseName;
		this.backgroundURL = backgroundURL;
		this.x = x;
		this.y = y;
		this.stars = stars;
		this.resourceFields = resourceFields;
		this.planets = planets;
		
		if (stars.size() > 0) {
			// Only the first star's mass counts; an empty star list gives 0.
			this.solarMass = stars.get(0).getSolarMass();
		} else {
			this.solarMass = 0;
		}

		this.nextLinkMinorAxis = nextLinkMinorAxis;
		this.systemSeed = systemSeed;
		this.proportionalDistanceFromCentre = proportionalDistanceFromCentre;
		systemRandom = new Random(systemSeed);
		
		boolean rmk = false;
		boolean haveFilaments = false;
		
		// Remarkable if any resource field or planet is remarkable, since stars do not count.
		// Filaments are present if any field's type is Filament.
		for (SystemResourceFieldInitialConfiguration srfic : resourceFields) {
			rmk |= srfic.isRemarkable();
			haveFilaments |= (srfic.getType() == ResourceBeltType.Filament);
		}

		for (PlanetInitialConfiguration pic : planets) {
			rmk |= pic.isRemarkable();
		}
		
		remarkable = rmk;
		hasFilaments = haveFilaments;
	}

	public void replaceBaseName(String baseName) {
		String oldBaseName = this.baseName;
		// The old name is kept so each member can swap it for the new one; arterial links keep
		// their names.
		this.baseName = baseName;
		
		for (StarInitialConfiguration star : stars) {
			star.replaceBasename(oldBaseName, baseName);
		}
		
		for (SystemResourceFieldInitialConfiguration field : resourceFields) {
			field.replaceBasename(oldBaseName, baseName);
		}
		
		for (PlanetInitialConfiguration planet : planets) {
			planet.replaceBasename(oldBaseName, baseName);
		}
	}
	
	public void setStarterSystem(boolean starterSystem) {
		this.starterSystem = starterSystem;
	}
	
	public boolean isStarterSystem() {
		return starterSystem;
	}
	
	public void addAIAdjacentSystem(String adjacentSystem) {
		aiAdjacentSystems.add(adjacentSystem);
	}
	
	public void addArterialLink(String uid, String name, String foreignUID) {
		// Random error of 0 up to, but not including, 17 percent.
		double errorPercent = (systemRandom.nextDouble() * 17); 
		// For example, with nextLinkMinorAxis 1000 and an error of 10, the axis is 1000 * 110 /
		// 100 = 1100.
		int minorAxis = (int)(nextLinkMinorAxis * (100 + errorPercent) / 100);
		// Angle in [0, π).
		double initialAngle = Math.PI * systemRandom.nextDouble();
		long solarOrbitalPeriod = getSolarOrbitalPeriod(solarMass, minorAxis / 2);
		// The remainder lies in (-period, period) and is made non-negative below. A period of 0,
		// which happens when minorAxis is below 2, makes % throw ArithmeticException.
		long epoch = systemRandom.nextLong() % solarOrbitalPeriod;
		
		if (epoch < 0) {
			epoch = -epoch;
		}
		
		// The randomised axis becomes the orbit's major axis and the unrandomised one its minor
		// axis, so the major is never smaller.
		arterialLinks.add(new LinkInitialConfiguration(uid, "#" + name, foreignUID, solarOrbitalPeriod, epoch, minorAxis, nextLinkMinorAxis, initialAngle));
		// Linked systems also count as AI-adjacent.
		aiAdjacentSystems.add(foreignUID);
		// Grows by a factor in [1, 1.5), centred on 1.25, and truncated to int: 1100 becomes about
		// 1375.
		nextLinkMinorAxis = (int)(minorAxis * (1 + (systemRandom.nextDouble() + systemRandom.nextDouble()) / 4)); 
	}

	public int getNextArterialLinkMinorAxis() {
		return nextLinkMinorAxis;
	}
	
	private final long getSolarOrbitalPeriod(int solarMass, int solarOrbitalMajor) {
		// period grows with the 3/2 power of the orbital axis
	    return (long)(Math.max(10, 1000000.0 / solarMass) * Math.pow(Math.pow(solarOrbitalMajor, 3), 0.5));
	}
	
	public List<LinkInitialConfiguration> getArterialLinks() {
		return arterialLinks;
	}
	
	public Set<String> getAIAdjacentSystems() {
		return aiAdjacentSystems;
	}
	
	public String getBaseName() {
		return baseName;
	}
	
	public String getUID() {
		return uid;
	}
	
	public String getBackgroundURL() {
		return backgroundURL;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public List<StarInitialConfiguration> getStars() {
		return stars;
	}

	public List<SystemResourceFieldInitialConfiguration> getResourceFields() {
		return resourceFields;
	}

	public List<PlanetInitialConfiguration> getPlanets() {
		return planets;
	}
	
	public long getSystemSeed() {
		return systemSeed;
	}
	
	public double getProportionalDistanceFromCentre() {
		return proportionalDistanceFromCentre;
	}
	
	public boolean isArterialSystem() {
		// A system is arterial once at least one link has been added.
		return arterialLinks.size() > 0;
	}

	public boolean isRemarkable() {
		return remarkable;
	}
	
	public boolean hasFilaments() {
		return hasFilaments;
	}
}
