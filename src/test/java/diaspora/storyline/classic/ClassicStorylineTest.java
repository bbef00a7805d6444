/*
 * Checks the classic storyline on one game that is started once and shared by every test in the
 * class. The tests cover the controller given to each AI faction, the player's opening message and
 * demand, the number of fleet remnants still to arrive, AI fleets spawning as the clock runs, the
 * independents' freighter, and the search for privateer bases. Changes one test makes, such as the
 * clock rate, stored AI values or destroyed bases, are seen by the tests that run after it.
 */
package diaspora.storyline.classic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.faction.diplomacy.demand.FactionDemandType;
import diaspora.game.InitialFleetSize;
import diaspora.installation.StartedFleet;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.classic.factions.independent.IndependentClassicFactionController;
import diaspora.storyline.classic.factions.privateer.PrivateerClassicFactionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClassicStorylineTest {

	private static DiasporaContext context;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
	}

	@Test
	void newGameGivesEachAIFactionItsGroupsControllerAndTheInvolvedWelcomeThePlayer() {
		Faction player = context.getFactionManager().getPlayerFaction();
		// Only the player faction has no controller; the loop below requires one for each AI
		// faction.
		assertNull(player.getFactionController());

		Set<Group> groups = new HashSet<Group>();
		for (Faction faction : context.getFactionManager().getFactions()) {
			if (faction.isPlayerFaction())
				continue;
			groups.add(faction.getGroup());
			// Each controller class is named after its group, e.g. InteriorClassicFactionController.
			assertEquals(faction.getGroup().name() + "ClassicFactionController",
					faction.getFactionController().getClass().getSimpleName(), faction.getName());
		}
		// These three groups must all be present; other groups are allowed as well.
		assertTrue(groups.contains(Group.Involved) && groups.contains(Group.Interior) && groups.contains(Group.Outcast), groups.toString());

		// The welcome must be the player's first message and the containment demand the player's
		// first demand.
		Message welcome = player.getMessagesList().get(0);
		assertEquals("Welcome", welcome.getSubject());
		FactionDemand containment = player.getDemandsList().get(0);
		assertEquals(FactionDemandType.Containment, containment.getModel().getType());
		assertEquals(Group.Involved, containment.getFaction().getGroup());
	}

	@Test
	void theInitialFleetSizeDecidesTheFleetRemnantsStillToArrive() {
		ClassicStoryline storyline = (ClassicStoryline) context.getStoryline();
		Faction player = context.getFactionManager().getPlayerFaction();

		// The fixture sets out with the standard fleet: four to seven remnants follow it.
		long remnants = storyline.getAIIntegerValue(6);
		// This is read before startGame runs again below, so it is the count set when the
		// fixture's game began.
		assertTrue(remnants >= 4 && remnants <= 7, "remnants " + remnants);

		// A fleet the player composed (eccentric) is followed by none.
		player.putAIIntegerValue(57, InitialFleetSize.Eccentric.ordinal());
		// startGame is run again after the player's stored fleet-size value changes, and the count
		// is worked out afresh from it.
		storyline.startGame();
		assertEquals(0L, storyline.getAIIntegerValue(6).longValue());
	}

	@Test
	void aiFactionsSpawnFleetsAsTheClockRuns() throws Exception {
		// Every fleet existing before the clock runs is recorded; any fleet of an AI faction that
		// is not in this set passes the test.
		Set<String> fleetUIDs = new HashSet<String>();
		for (Faction faction : context.getFactionManager().getFactions())
			for (Fleet fleet : faction.getFleetsList())
				fleetUIDs.add(fleet.getUID());

		// Urgent news drops the rate to 1, so the wait raises it again.
		NewGame.await(() -> {
			// 1 << 21 is 2,097,152; the rate is set again on each poll whenever it falls below
			// that.
			if (context.getClock().getRate() < (1 << 21))
				context.getClock().setRate(1 << 21);
			for (Faction faction : context.getFactionManager().getFactions())
				if (!faction.isPlayerFaction())
					for (Fleet fleet : faction.getFleetsList())
						if (!fleetUIDs.contains(fleet.getUID()))
							return true;
			return false;
		});
		assertFalse(context.getClock().isPaused());
	}

	@Test
	void theIndependentsSpawnTickSendsOutAFreighter() throws Exception {
		Faction independent = context.getFactionManager().getIndependentFaction();
		int before = independent.getFleetsList().size();
		NewGame.locked(() -> ((IndependentClassicFactionController) independent.getFactionController()).spawnFreighter());
		// The spawn must add exactly one fleet.
		assertEquals(before + 1, independent.getFleetsList().size());
	}

	@Test
	void theSearchForPrivateerBasesGoesOnWhileThereAreNone() throws Exception {
		ClassicStoryline storyline = (ClassicStoryline) context.getStoryline();
		// A one-element array lets the lambda hand back the value it reads.
		long[] due = new long[1];
		NewGame.locked(() -> {
			Faction privateer = context.getFactionManager().getPrivateerFaction();
			// A copy of the list is iterated, so the loop is unaffected if destroying a base
			// removes it from getBases().
			for (Fleet base : new ArrayList<Fleet>(((PrivateerClassicFactionController) privateer.getFactionController()).getBases()))
				base.destroy();
			// The search falls due now: a new storyline pace reschedules it from the stored time.
			storyline.putAIIntegerValue(11, context.getClock().getTimeInMillans());
			// Raising the pace by one triggers the rescheduling, so the due time is read only
			// after this call.
			context.getSettingsManager().setStorylineProgressionRate(context.getSettingsManager().getStorylineProgressionRate() + 1);
			due[0] = storyline.getAIIntegerValue(11);
		});
		// The test passes if the stored time moves past the value read above within the limit,
		// which shows that the search ran again.
		assertTrue(StartedFleet.runUntil(context, () -> storyline.getAIIntegerValue(11) > due[0], 5000));
		// The other cases run with the clock going.
		context.getClock().release();
	}
}
