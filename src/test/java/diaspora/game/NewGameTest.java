package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import org.junit.jupiter.api.Test;

class NewGameTest {

	@Test
	void newGameOpensTheInitialFleetScreenWithThePausedClock() throws Exception {

		DiasporaContext context = NewGame.start();

		assertEquals(GameState.INITIALIZE, context.getGameStatusManager().getGameState());
		assertTrue(context.getClock().isPaused());

		Faction player = context.getFactionManager().getPlayerFaction();
		assertTrue(player.isPlayerFaction());
		assertFalse(player.getShipDesignsList().isEmpty());
	}

	@Test
	void startingInTheClusterLeavesTheGameActiveWithThePlayersFleetInTheChosenSystem() throws Exception {

		DiasporaContext context = NewGame.startInCluster();

		assertEquals(GameState.ACTIVE, context.getGameStatusManager().getGameState());
		assertTrue(context.getFactionManager().getFactions().size() > 1);
		// The storyline has started: the player is welcomed to the cluster.
		assertFalse(context.getFactionManager().getPlayerFaction().getMessagesList().isEmpty());

		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		SolarModel chosen = fleet.getSolarModel();
		assertTrue(chosen.isStarterSystem());
		assertTrue(chosen.getPlayerFleets().contains(fleet));
	}
}
