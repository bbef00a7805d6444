package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.NewGame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ScratchScreensTest {
	@Test
	void run() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t); e.printStackTrace(System.out); });
		DiasporaContext context = NewGame.startInCluster();
		Faction player = context.getFactionManager().getPlayerFaction();
		Faction ai = null;
		for (Faction f : context.getFactionManager().getFactions()) if (f.getGroup() == Group.Involved) ai = f;
		final Faction other = ai;
		String step = System.getProperty("step", "info");
		SwingUtilities.invokeAndWait(() -> {
			switch (step) {
			case "info": player.showInfoFrame(null, "Diplomacy"); break;
			case "msg": player.showMessageFrame(null, "News"); break;
			case "dip": context.getFrameManager().getDiplomacyFrame().showInfo(other.getDiplomacyInfoGenerator(player)); break;
			case "aiinfo": other.showInfoFrame(null, null); break;
			}
		});
		Thread.sleep(Long.getLong("hold", 3000));
	}
}
