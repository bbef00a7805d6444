/*
 * Sends the player's fleet on its "Jump (transfuse)" galactic action to the nearest other system.
 * It then waits until the fleet's solar model is that system, with the clock sped up and released
 * so the jump can finish while the test polls.
 */
package diaspora.solar.object.fleet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.solar.SolarModel;

import java.lang.reflect.Field;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The fleet's transfuse jump order on the galaxy map, taken to the nearest other system.
 */
class TransfuseJumpTest {

	@Test
	void aTransfuseJumpBringsTheFleetToTheChosenSystem() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// At rate 16384 the jump completes within the await's polling; a paused clock is also
		// released, since otherwise no game time passes.
		context.getClock().setRate(16384);
		if (context.getClock().isPaused())
			context.getClock().release();
		SolarModel home = fleet.getSolarModel();
		SolarModel nearest = null;
		for (SolarModel model : context.getGalacticModel().getSolarModelsByUID().values()) {
			// Linear search by straight-line distance from home: the first candidate seeds
			// nearest, and only a strictly shorter distance replaces it.
			if (model != home && (nearest == null || home.getStraightLineDistance(model) < home.getStraightLineDistance(nearest)))
				nearest = model;
		}
		SolarModel target = nearest;
		// The actions are read from the private field galacticObjectActions by reflection, so
		// renaming that field breaks this test at run time.
		Field field = Fleet.class.getDeclaredField("galacticObjectActions");
		field.setAccessible(true);
		GalacticObjectAction transfuse = null;
		for (GalacticObjectAction action : (GalacticObjectAction[]) field.get(fleet)) {
			if (action.getName().equals("Jump (transfuse)"))
				transfuse = action;
		}
		GalacticObjectAction order = transfuse;
		// Checking the target first makes a failure point at the action's target rule rather than
		// at the jump itself.
		assertTrue(order.isValidTarget(0, target.getVolume()));
		SwingUtilities.invokeAndWait(() -> {
			// The action runs on the event thread under the BigLock, and the unlock sits in
			// finally so an exception from act cannot leave the lock held.
			ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try {
				order.act(null, 0, target.getVolume(), null, context.getClock());
			} finally {
				lock.unlock();
			}
		});
		NewGame.await(() -> fleet.getSolarModel() == target);
	}
}
