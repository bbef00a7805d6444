package diaspora.faction.diplomacy.news;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.PendingLegislation;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

class NewsTest {

	@Test
	void legislationNewsReachesThePlayerAndTheLatestNewsAsTheClockRuns() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Faction player = context.getFactionManager().getPlayerFaction();
		// The interior faction with the most fleets; one with none is destroyed on the first day.
		Faction interior = null;
		for (Faction faction : context.getFactionManager().getFactions())
			if (faction.getGroup() == Group.Interior && (interior == null || faction.getFleetsList().size() > interior.getFleetsList().size()))
				interior = faction;
		// Marked as seen before the proposal, so that news of it reaches the player's list.
		player.setSeen(interior, true);

		// The first legislation the controller offers as possible.
		PendingLegislation legislation = interior.getFactionController().getPossiblePendingLegislation().iterator().next();
		interior.addPendingLegislation(legislation);
		String quoted = "the policy \"" + legislation.getPolicy() + "\"";
		assertTrue(player.getNewsList().stream().anyMatch(item -> item.getMessage().endsWith("proposed " + quoted)));

		// Urgent news drops the rate to 1, so the wait raises it again.
		List<NewsItem> decided = new ArrayList<NewsItem>();
		NewGame.await(() -> {
			// 1 << 21 = 2097152.
			if (context.getClock().getRate() < (1 << 21))
				context.getClock().setRate(1 << 21);
			for (NewsItem item : player.getNewsList())
				if (item.getMessage().endsWith("enacted " + quoted) || item.getMessage().endsWith("rejected " + quoted))
					decided.add(item);
			return !decided.isEmpty();
		});
		assertEquals(NewsCategory.Politics, decided.get(0).getCategory());

		// The galaxy window shows the headline of the player's latest news (as plain text, since
		// the HTML may be wrapped).
		NewGame.await(() -> {
			JEditorPane latest = NewGame.find((Window) context.getFrameManager().getGalaxyFrame(), JEditorPane.class, null);
			// The document text, trimmed, is compared with the headline so that markup and
			// wrapping do not matter.
			String shown = latest.getDocument().getText(0, latest.getDocument().getLength()).trim();
			List<NewsItem> news = player.getNewsList();
			return !shown.isEmpty() && news.stream().anyMatch(item -> item.getHeadline().equals(shown));
		});
	}
}
