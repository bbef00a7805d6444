package diaspora.storyline.classic;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;

import org.junit.jupiter.api.Test;

class ScratchRunTest {
	@Test
	void run() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		long end = System.currentTimeMillis() + 45000;
		while (System.currentTimeMillis() < end) {
			if (context.getClock().getRate() < (1 << 21)) context.getClock().setRate(1 << 21);
			Thread.sleep(200);
		}
		System.out.println("TIME " + context.getClock().getTimeInMillans());
		for (Faction f : context.getFactionManager().getFactions())
			System.out.println("FACTION " + f.getName() + " " + f.getGroup() + " fleets=" + f.getFleetsList().size() + " alliance=" + f.getAlliance());
		for (diaspora.faction.diplomacy.news.NewsItem n : context.getFactionManager().getPlayerFaction().getNewsList()) System.out.println("NEWS " + n);
		for (diaspora.faction.diplomacy.correspondence.Message n : context.getFactionManager().getPlayerFaction().getMessagesList()) System.out.println("MSG " + n.getSubject() + " from " + n.getSender());
	}
}
