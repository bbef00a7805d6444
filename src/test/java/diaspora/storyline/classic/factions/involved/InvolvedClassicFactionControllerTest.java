package diaspora.storyline.classic.factions.involved;

import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.LightweightBaseFleetMember;

import java.lang.reflect.Constructor;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class InvolvedClassicFactionControllerTest {

	@Test
	void aShipyardWithNoGCUForAContactFleetTicksOn() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction involved = context.getFactionManager().getFactions().stream().filter(f -> f.getGroup() == Group.Involved).findFirst().get();
		InvolvedClassicFactionController controller = (InvolvedClassicFactionController) involved.getFactionController();

		// The Involved found a minor outpost, as a new game seeds them, in a system of theirs to be.
		SolarModel system = context.getFrameManager().getGalaxyFrame().getGalacticModel().getSolarModelsByUID().values().stream()
				.filter(s -> s.getFilamentField() == null && s.getAISupport() > 0 && s.getPrimaryOrbitable() != null
						&& involved.getFleetsList().stream().noneMatch(f -> f.getSolarModel() == s))
				.findFirst().get();
		NewGame.locked(() -> controller.seed(system.getVolume(), context, involved));
		Fleet shipyard = involved.getFleetsList().stream().filter(f -> f.getSolarModel() == system).findFirst().get();
		// FleetShipyardTick is a non-static inner class, so its constructor takes the controller
		// first.
		Constructor<?> constructor = Class.forName(InvolvedClassicFactionController.class.getName() + "$FleetShipyardTick")
				.getDeclaredConstructor(InvolvedClassicFactionController.class, Fleet.class);
		constructor.setAccessible(true);

		// Its station, still growing, has a shipyard of 2,000,000 that fits a GCV Plains but no GCU.
		// Without AI support the outpost builds no defence and its guard takes no more, so its
		// ticks soon come to the contact fleet.
		NewGame.locked(() -> ((LightweightBaseFleetMember) shipyard.getConstituents().stream()
				.filter(m -> m instanceof LightweightBaseFleetMember).findFirst().get()).setModules(1000000L));
		context.getSettingsManager().setAISupportFactor(0);
		// Eight ticks in a row, each of which must reschedule itself.
		for (int i = 0; i < 8; i++) {
			// The outpost and the fleets its ticks spawn come under the controller through the task
			// manager.
			CountDownLatch handled = new CountDownLatch(1);
			// The latch opens only once the task manager has run this task, so the next tick
			// starts after it.
			context.getTaskManager().scheduleRelative(handled::countDown, 1);
			handled.await();
			Runnable tick = (Runnable) constructor.newInstance(controller, shipyard);
			NewGame.locked(() -> {
				// at the full launch rate
				shipyard.putAIIntegerValue(103, 1000000L);
				// Reset to 0 before each run, so a time after now can only come from this tick.
				shipyard.putAIIntegerValue(102, 0L);
				tick.run();
			});
			assertTrue(shipyard.getAIIntegerValue(102) > context.getClock().getTimeInMillans(), "tick " + i);
		}
	}
}
