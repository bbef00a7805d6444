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
		for (Faction f : context.getFactionManager().getFactions()) if (f.getGroup() == Group.valueOf(System.getProperty("group", "Interior")) && !f.getFleetsList().isEmpty()) ai = f;
		final Faction other = ai;
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof diaspora.info.InfoFrame) w.setVisible(false); });
		String step = System.getProperty("step", "info");
		String tab = System.getProperty("tab");
		if (Boolean.getBoolean("clock")) { context.getClock().setRate(1 << 21); Thread.sleep(8000); context.getClock().setRate(1); }
		SwingUtilities.invokeAndWait(() -> {
			context.getWizardState().setEnabled(Boolean.getBoolean("wizard"));
			switch (step) {
			case "info": player.showInfoFrame(null, tab); break;
			case "msg": player.showMessageFrame(null, tab); break;
			case "dip": context.getFrameManager().getDiplomacyFrame().showInfo(other.getDiplomacyInfoGenerator(player), tab); break;
			case "aiinfo": other.showInfoFrame(null, tab); break;
			case "fleet": context.getFrameManager().getFleetFrame().showInfo(other.getFleetsList().get(0).getInfoGenerator(), tab); break;
			}
		});
		Thread.sleep(Long.getLong("hold", 3000));
	}
}
