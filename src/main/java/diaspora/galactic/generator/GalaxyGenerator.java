/*
 * Builds a galaxy's initial configuration from a generator key and a frame.
 */
package diaspora.galactic.generator;

import diaspora.galactic.GalaxyFrame;

public interface GalaxyGenerator {
	public GalaxyInitialConfiguration getInitialConfiguration(GalaxyGeneratorKey key, GalaxyFrame frame);
}
