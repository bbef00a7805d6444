package diaspora.solar;

import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;

/**
 * The name of a resource found in a system, mined or living, and whether it is rare. Indigenous
 * life always counts as rare.
 */
public class SystemResource implements Comparable<SystemResource> {
	/**
	 * Rows sort by this name, and the tables show it through their renderers.
	 */
	private final String resource;
	private final boolean rare;

	public SystemResource(ResourceType type) {
		this(type.toString(), type.isRare());
	}

	/**
	 * Life is always marked rare, whatever kind it is.
	 */
	public SystemResource(IndigenousLife life) {
		this(life.toString(), true);
	}

	public SystemResource(String resource, boolean rare) {
		this.resource = resource;
		this.rare = rare;
	}

	public String getResource() {
		return resource;
	}

	public boolean isRare() {
		return rare;
	}

	@Override
	public int compareTo(SystemResource o) {
		return resource.compareTo(o.resource);
	}

	@Override
	public String toString() {
		return resource;
	}
}
