/*
 * Gives the solar-window orders to one shared fleet. A cluster game is started once, the player's
 * first fleet is awaited in orbit, and the clock is sped up and released. Each test then issues an
 * order under the lock and polls until the fleet reflects it. Because the tests share the static
 * context and fleet and do not set their own order, each one must cope with the fleet wherever an
 * earlier test left it.
 */
package diaspora.solar.object.fleet.task;

import static diaspora.NewGame.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalResourceField;
import diaspora.solar.object.Planet;
import diaspora.solar.object.VisitablePlanet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.TrackRendezvousAction;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fleet orders of the solar window, given to the player's fleet in the system it arrived in.
 */
class FleetTaskTest {

	/**
	 * Set once in arrive and read by every test.
	 */
	private static DiasporaContext context;
	private static Fleet fleet;

	@BeforeAll
	static void arrive() throws Exception {
		context = NewGame.startInCluster();
		fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		// The fleet arrives in orbit of the starter system's star.
		await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// Rate 16384 lets moves, orbits and landings complete within await's polling.
		context.getClock().setRate(16384);
		if (context.getClock().isPaused())
			context.getClock().release();
	}

	/** Waits for the condition, reading the fleet where the clock has brought it. */
	private static void await(Callable<Boolean> condition) throws Exception {
		NewGame.await(() -> {
			// The returned position is discarded; only the call matters.
			fleet.getPosition();
			return condition.call();
		});
	}

	/**
	 * Returns the first VisitablePlanet in the system's orbitable list that has no linked fleet,
	 * so a planet taken by an earlier landing is skipped; throws IllegalStateException when none
	 * is free.
	 */
	private static Planet planet() {
		for (Orbitable orbitable : fleet.getSolarModel().getOrbitableSortedList()) {
			if (orbitable instanceof VisitablePlanet && ((Planet) orbitable).getLinkedFleet() == null)
				return (Planet) orbitable;
		}
		throw new IllegalStateException("no free planet in " + fleet.getSolarModel());
	}

	@Test
	void moveTakesTheFleetToThePointAndEndsTheTask() throws Exception {
		// The fleet must end within 1.0 of 2.0e9 on X and -1.0e9 on Y once its task is terminal.
		locked(() -> fleet.moveTo(2.0e9, -1.0e9, 0d));
		await(() -> fleet.getTask().isTerminal());
		assertEquals(2.0e9, fleet.getX(), 1.0);
		assertEquals(-1.0e9, fleet.getY(), 1.0);
	}

	@Test
	void orbitKeepsTheFleetOnThePlanet() throws Exception {
		Planet planet = planet();
		locked(() -> fleet.orbit(planet));
		await(() -> fleet.getOrbiting() == planet);
		// The task description must name the orbited planet.
		assertTrue(fleet.getTaskDescription().contains(planet.getName()));
	}

	@Test
	void enteringAnAsteroidFieldOrbitsTheField() throws Exception {
		OrbitalResourceField field = null;
		// Keeps the first non-null inner asteroid field across all systems, in map order.
		for (SolarModel solarModel : context.getGalacticModel().getSolarModelsByUID().values()) {
			if (field == null)
				field = solarModel.getInnerAsteroidField();
		}
		OrbitalResourceField belt = field;
		// Set down in the belt's system, as the fleet arrived in its first one.
		locked(() -> belt.getSolarModel().addSolarObject(fleet));
		locked(() -> fleet.orbit(belt));
		await(() -> fleet.getOrbitingResourceField() == belt);
	}

	@Test
	void landingLinksTheFleetToThePlanet() throws Exception {
		Planet planet = planet();
		locked(() -> fleet.planetaryLanding(planet));
		await(() -> fleet.getLinkedPlanet() == planet);
		assertSame(fleet, planet.getLinkedFleet());
	}

	@Test
	void aRendezvousWithNoFollowOnTaskCanBeSaved() throws Exception {
		// Ends with the first fleet of the last non-player faction that has any fleet, so the
		// rendezvous is with a foreign fleet.
		Fleet other = null;
		for (Faction faction : context.getFactionManager().getFactions()) {
			if (!faction.isPlayerFaction() && !faction.getFleetsList().isEmpty())
				other = faction.getFleetsList().get(0);
		}
		Fleet target = other;
		locked(() -> fleet.rendezvous(target, new TrackRendezvousAction()));
		// Read straight after the order without waiting, so the saved form comes from the freshly
		// created rendezvous task.
		RecoverableTask saved = fleet.getTask().getRecoverableTask();
		assertTrue(saved instanceof RecoverableRendezvousTask);
	}

	@Test
	void aChaseWhoseJumpFailedPlansTheJumpAgain() throws Exception {
		Fleet base = null;
		for (Faction faction : context.getFactionManager().getFactions()) {
			for (Fleet other : faction.getFleetsList()) {
				// A base elsewhere: a chase after a mobile fleet may end where its trail goes cold.
				if (!faction.isPlayerFaction() && !other.isMobile() && other.getSolarModel() != null && other.getSolarModel() != fleet.getSolarModel())
					base = other;
			}
		}
		Fleet target = base;
		FleetTask[] jumps = new FleetTask[2];
		// The first tick plans a jump subtask. Reporting that subtask as failed through
		// changeSystemCallback and ticking again must then plan a new one. Finally, stop ends the
		// chase before later tests use the fleet.
		locked(() -> {
			fleet.intercept(target);
			InterceptTask chase = (InterceptTask) fleet.getTask();
			chase.interceptTick(context.getClock().getTimeInMillans(), 0d, -1L);
			jumps[0] = chase.getChangeSystemSubTask();
			chase.changeSystemCallback.taskFailed(jumps[0]);
			chase.interceptTick(context.getClock().getTimeInMillans(), 0d, -1L);
			jumps[1] = chase.getChangeSystemSubTask();
			fleet.stop();
		});
		// assertNotSame compares identity: the re-planned jump must be a new task object, not the
		// failed one reused.
		assertNotSame(jumps[0], jumps[1]);
	}
}
