/*
 * For each agent of the player in a new game, saves a cleared copy with AgentEncoder, loads it
 * back with AgentDecoder as a new agent of the faction, and requires that encoding the loaded
 * agent gives the same bytes. encode wraps one save into a byte array.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.faction.Faction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Saving and loading an agent as the faction's agent screen does it.
 */
class AgentEncoderTest {

	@Test
	void savedAgentLoadsBackIntoTheFactionWithItsBeliefsBehavioursAndServices() throws Exception {

		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		int agents = player.getAgentsList().size();

		for (Agent agent : player.getAgentsList()) {
			// "save agent": a fresh copy with its variables cleared is written.
			Agent saved = agent.copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), agent.getName()));
			saved.init(context, player);
			saved.clearVariables();
			byte[] bytes = encode(player, saved);

			// "load agent"
			AgentDecoder decoder = new AgentDecoder(new ByteArrayInputStream(bytes));
			EncodedAgent encoded = decoder.readEncodedAgent();
			decoder.close();
			// The loaded agent gets another fresh UID and joins the faction, which is what doubles
			// the agent count checked at the end.
			Agent loaded = encoded.create(player, context.getUIDManager().obtainAgentUID());
			loaded.init(context, player);
			player.addAgent(loaded);

			assertEquals(agent.getName(), loaded.getName());
			assertTrue(loaded.getBehaviours().size() + loaded.getServices().size() > 0, agent.getName());
			// Re-encoding the loaded agent must reproduce the saved bytes exactly.
			assertArrayEquals(bytes, encode(player, loaded), agent.getName());
		}
		assertEquals(2 * agents, player.getAgentsList().size());
	}

	private static byte[] encode(Faction faction, Agent agent) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AgentEncoder encoder = new AgentEncoder(out);
		encoder.persistAgent(faction, agent);
		// The bytes are taken only after the encoder is closed.
		encoder.close();
		return out.toByteArray();
	}
}
