package diaspora.galactic.generator;

/**
 * Base layout of a body in a system: its UID, its name, its position and its initial angle. Names
 * are built from the system's base name, so a renamed system renames its bodies too.
 */
public abstract class SystemObjectInitialConfiguration {
	private final String uid;
	/**
	 * Not final, unlike the other fields: replaceBasename rewrites it when the system is renamed.
	 */
	private String name;
	private final int x;
	private final int y;
	private final double initialAngle;

	public SystemObjectInitialConfiguration(String uid, String name, int x, int y, double initialAngle) {
		this.uid = uid;
		this.name = name;
		this.x = x;
		this.y = y;
		this.initialAngle = initialAngle;
	}

	/**
	 * Puts the new base name in place of the old one in this body's name.
	 */
	public void replaceBasename(String oldBaseName, String newBaseName) {
		// Nothing changes when the old base name is null or empty. Every occurrence in the name is
		// replaced, not only the first. The new base name must not be null, or String.replace
		// throws.
		if (oldBaseName != null && oldBaseName.length() > 0 && name.contains(oldBaseName))
			name = name.replace(oldBaseName, newBaseName);
	}

	public String getUID() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * @return the angle, in radians, at which the body starts
	 */
	public double getAngle() {
		return initialAngle;
	}
}
