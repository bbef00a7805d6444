package diaspora.solar.object.fleet;

import static diaspora.NewGame.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.SolarModel;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.object.InterSystemLink;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A fleet's jump along an arterial link to the neighbouring system, and the link's follow action.
 */
class ArterialJumpTest {

	@Test
	void jumpingAlongALinkBringsTheFleetToTheLinkedSystem() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		context.getClock().setRate(16384);
		if (context.getClock().isPaused())
			context.getClock().release();
		InterSystemLink found = null;
		// Takes the first link of any system that has one; if no system has a link, found stays
		// null and the steps below fail on it.
		for (SolarModel solarModel : context.getGalacticModel().getSolarModelsByUID().values()) {
			if (found == null && !solarModel.getInterSystemLinkSortedList().isEmpty())
				found = solarModel.getInterSystemLinkSortedList().get(0);
		}
		// An effectively final copy, so the lambdas below can capture it.
		InterSystemLink link = found;
		// Set down in the link's system, then take the fleet's "Jump" order on the link.
		locked(() -> link.getSolarModel().addSolarObject(fleet));
		// The action the solar window offers for a click on an object.
		SolarObjectAction order = NewGame.solarObjectAction(fleet, "Jump");
		assertTrue(order.isValidTarget(0, link));
		locked(() -> order.act(null, 0, link, null, context.getClock()));
		// The jump is done once the fleet sits in the system at the link's far end.
		NewGame.await(() -> fleet.getSolarModel() == link.getForeignSystem());

		// Following the link shows its other end, in the linked system.
		SwingUtilities.invokeAndWait(() -> link.getSolarActions()[2].actionPerformed(null));
		Frame solarFrame = context.getFrameManager().getSolarFrame();
		// The solar frame's title is the name of the system it shows.
		assertEquals(link.getForeignSystem().getName(), solarFrame.getTitle());
	}
}
