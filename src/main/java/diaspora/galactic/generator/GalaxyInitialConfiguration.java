/*
 * Result of galaxy generation: the key that produced it, a background URL, and the system
 * configurations. The list is held exactly as passed in.
 */
package diaspora.galactic.generator;

import java.util.List;

public class GalaxyInitialConfiguration {
	private final GalaxyGeneratorKey key;
	private final String backgroundURL;
	private final List<SystemInitialConfiguration> systems;

	public GalaxyInitialConfiguration(GalaxyGeneratorKey key, String backgroundURL, List<SystemInitialConfiguration> systems) {
		super();
		this.key = key;
		this.backgroundURL = backgroundURL;
		this.systems = systems;
	}

	public GalaxyGeneratorKey getGeneratorKey() {
		return key;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public List<SystemInitialConfiguration> getSystems() {
		return systems;
	}
}
