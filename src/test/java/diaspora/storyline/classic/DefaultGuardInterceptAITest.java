/*
 * Checks that both the default and the Roamer guard intercept AI send an Involved guard fleet to
 * join its faction's primary sovereign fleet once a hostile player fleet enters the system. One
 * game is started for the class and shared by both tests. Each test passes a factory for its AI to
 * one helper, which sets up the encounter under the game lock and runs a single tick.
 */
package diaspora.storyline.classic;

import static diaspora.NewGame.locked;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.installation.StartedFleet;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.storyline.classic.factions.roamer.RoamerGuardInterceptAI;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultGuardInterceptAITest {

	/**
	 * Shared by both tests, so whichever runs second starts from a game the first has already
	 * changed, with hostility set and an extra guard fleet added.
	 */
	private static DiasporaContext context;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
	}

	/**
	 * Whether a one-ship guard of the Involved, in a system one of their sovereign fleets holds, is
	 * joining that fleet after the AI's first tick, once the player's fleet, at war with them, has
	 * come into the system.
	 */
	private static boolean joinsTheSovereignFleet(BiFunction<ClassicFactionController, Fleet, AbstractInterceptAI> guardAI) throws Exception {
		Faction player = context.getFactionManager().getPlayerFaction();
		Faction involved = context.getFactionManager().getFactions().stream().filter(f -> f.getGroup() == Group.Involved).findFirst().get();
		ClassicFactionController controller = (ClassicFactionController) involved.getFactionController();
		// This takes the first system holding an Involved fleet for which the controller reports a
		// primary sovereign fleet; get() throws if there is none, which fails the test.
		SolarModel system = involved.getFleetsList().stream().map(Fleet::getSolarModel)
				.filter(s -> controller.getPrimarySovereignFleet(s) != null).findFirst().get();
		Fleet guard = StartedFleet.create(context, Designation.Cargo).getFleet();
		// The lambda cannot assign a local, so the result read inside the locked block is carried
		// out through this holder.
		AtomicBoolean joining = new AtomicBoolean();
		locked(() -> {
			involved.setHostileTowards(player);
			guard.setFaction(involved);
			system.addSolarObject(guard);
			system.addSolarObject(player.getFleetsList().get(0));
			// Only one tick runs, at the current game time, so the join task must already exist
			// after it.
			guardAI.apply(controller, guard).tick(context.getClock().getTimeInMillans());
			joining.set(guard.hasActiveJoinTask());
		});
		return joining.get();
	}

	@Test
	void anOutmatchedGuardGoesToJoinTheSovereignFleet() throws Exception {
		assertTrue(joinsTheSovereignFleet((controller, guard) -> new DefaultGuardInterceptAI(controller, context, guard.getFaction(), guard)));
	}

	@Test
	void anOutmatchedRoamerGuardGoesToJoinTheSovereignFleet() throws Exception {
		assertTrue(joinsTheSovereignFleet((controller, guard) -> new RoamerGuardInterceptAI(controller, context, guard.getFaction(), guard)));
	}
}
