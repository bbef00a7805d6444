/*
 * Checks that GalaxyGenerator1 charts a cluster determined by its key, and that starter systems
 * and links in the result are consistent. A game started once supplies the galaxy frame passed to
 * each generation. describe flattens each system into one line, so two lists compare whole
 * clusters.
 */
package diaspora.galactic.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.NewGame;
import diaspora.galactic.GalaxyFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cluster generator of new games, reporting to the game's galaxy window.
 */
class GalaxyGenerator1Test {

	private static GalaxyFrame frame;

	@BeforeAll
	static void startGame() throws Exception {
		frame = NewGame.start().getFrameManager().getGalaxyFrame();
	}

	/**
	 * A saved game keeps only the key and charts the cluster again on loading.
	 */
	@Test
	void theSameKeyChartsTheSameClusterAndAnotherSeedAnother() {
		// With this key, the last field equals the number of systems charted, as the size assert
		// shows.
		GalaxyGeneratorKey key = new GalaxyGeneratorKey(1, 42L, 60);

		List<String> first = describe(new GalaxyGenerator1().getInitialConfiguration(key, frame));
		List<String> again = describe(new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 42L, 60), frame));
		List<String> other = describe(new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 43L, 60), frame));

		assertEquals(60, first.size());
		assertEquals(first, again);
		// Changing only the second field, 42 → 43, must change the cluster.
		assertNotEquals(first, other);
	}

	@Test
	void startersLieLinkedInTheNeutralZoneAndLinksLeadBothWays() {
		GalaxyInitialConfiguration cluster = new GalaxyGenerator1().getInitialConfiguration(new GalaxyGeneratorKey(1, 7L, 80), frame);

		Map<String, SystemInitialConfiguration> byUID = new HashMap<String, SystemInitialConfiguration>();
		for (SystemInitialConfiguration system : cluster.getSystems())
			byUID.put(system.getUID(), system);

		int starters = 0;
		for (SystemInitialConfiguration system : cluster.getSystems()) {
			if (system.isStarterSystem()) {
				starters++;
				// Each starter lies at a proportional distance of at least 0.85 from the centre
				// and has at least one link.
				assertTrue(system.getProportionalDistanceFromCentre() >= 0.85d);
				assertFalse(system.getArterialLinks().isEmpty());
			}
			for (LinkInitialConfiguration link : system.getArterialLinks()) {
				boolean back = false;
				// The system a link names must link back. A link to a UID missing from the cluster
				// would fail with a NullPointerException from the byUID lookup.
				for (LinkInitialConfiguration other : byUID.get(link.getForeignUID()).getArterialLinks())
					back |= other.getForeignUID().equals(system.getUID());
				assertTrue(back, link.getUID());
			}
		}
		assertTrue(starters > 0);
	}

	private static List<String> describe(GalaxyInitialConfiguration cluster) {
		List<String> lines = new ArrayList<String>();
		for (SystemInitialConfiguration system : cluster.getSystems()) {
			// %f prints six decimals, so positions that differ only beyond that compare as equal.
			StringBuilder sb = new StringBuilder(String.format("%s %s %f %f %b %d %d %d", system.getUID(), system.getBaseName(),
					system.getX(), system.getY(), system.isStarterSystem(), system.getStars().size(), system.getPlanets().size(),
					system.getSystemSeed()));
			for (LinkInitialConfiguration link : system.getArterialLinks())
				sb.append(' ').append(link.getForeignUID());
			lines.add(sb.toString());
		}
		return lines;
	}
}
