/*
 * Opens faction and diplomacy screens in a cluster game, then goes through the legislation
 * dialogs. A single game and the interior faction with the most fleets are set up once and shared
 * by both tests. A JVM-wide handler records uncaught exceptions from any thread. The first test
 * opens several frames on the event thread and polls the showing windows for the simple class
 * names of InfoPanels, then requires that nothing was thrown. The second sets the influence held
 * to 50000, proposes and then backs a legislation through its dialogs, and checks the influence
 * deducted for each step.
 */
package diaspora.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.InfluenceLegislationDialog;
import diaspora.faction.diplomacy.PendingLegislation;
import diaspora.faction.diplomacy.PendingLegislationView;
import diaspora.faction.diplomacy.ProposeLegislationDialog;
import diaspora.info.InfoPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FactionScreensTest {

	private static DiasporaContext context;
	private static Faction player;
	private static Faction interior;
	/**
	 * Filled by the default handler from whichever thread throws; the first test requires it to be
	 * empty.
	 */
	private static final List<Throwable> failures = new ArrayList<Throwable>();

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
		player = context.getFactionManager().getPlayerFaction();
		// A faction replaces the current pick only with strictly more fleets, so ties keep the
		// earlier one; none found leaves `interior` null.
		for (Faction faction : context.getFactionManager().getFactions())
			// The interior faction with the most fleets; one with none is destroyed on the first day.
			if (faction.getGroup() == Group.Interior && (interior == null || faction.getFleetsList().size() > interior.getFleetsList().size()))
				interior = faction;
		// Applies to every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
	}

	@Test
	void factionScreensOpenWithAllTheirPanels() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			context.getWizardState().setEnabled(true);
			player.showInfoFrame(null, "Variables");
			player.showMessageFrame(null, "News");
			interior.showInfoFrame(null, "AI Context");
			context.getFrameManager().getDiplomacyFrame().showInfo(interior.getDiplomacyInfoGenerator(player));
			context.getFrameManager().getFleetFrame().showInfo(interior.getFleetsList().get(0).getInfoGenerator());
		});
		Set<String> panels = new TreeSet<String>();
		// The set is cleared on each poll, so it lists only panels showing at that moment; waiting
		// stops once the fleet AI context panel is there.
		NewGame.await(() -> {
			panels.clear();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					collect(w, panels);
			return panels.contains("FactionFleetAIContextViewPanel");
		});
		for (String panel : new String[] {"FactionAssetViewPanel", "FactionVariablesViewPanel", "FactionFreightLimitsViewPanel",
				"FactionAIContextViewPanel", "FactionNewsViewPanel", "FactionBottleneckedFactoryViewPanel",
				"FactionDiplomaticRelationsViewPanel", "FactionDiplomaticTreatiesViewPanel", "FactionGovernmentViewPanel",
				"FactionRelatedNewsViewPanel", "FactionVisibleFleetsViewPanel", "FactionDiplomacyViewPanel"})
			assertTrue(panels.contains(panel), panel + " in " + panels);
		// No uncaught exception may have been thrown while the screens opened.
		assertEquals(List.of(), failures);
	}

	@Test
	void proposingAndInfluencingLegislationSpendTheInfluenceHeld() throws Exception {
		FactionRelation relation = interior.getRelationTo(player);
		// Influence is held within 0..65535.
		relation.incrementInfluence(-relation.getInfluence() + 50000);
		// A snapshot, so that the legislation added by the proposal can be told apart afterwards.
		List<PendingLegislation> before = new ArrayList<PendingLegislation>(interior.getPendingLegislation());
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getDiplomacyFrame()
				.showInfo(interior.getDiplomacyInfoGenerator(player), "Government"));

		// Propose the first possible legislation.
		click(button("propose legislation"));
		Window propose = dialog(ProposeLegislationDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Takes the first row in the dialog's table and presses Propose.
			NewGame.find(propose, JTable.class, null).setRowSelectionInterval(0, 0);
			NewGame.find(propose, AbstractButton.class, "Propose").doClick();
		});
		List<PendingLegislation> after = new ArrayList<PendingLegislation>(interior.getPendingLegislation());
		// What is left is exactly what the proposal added.
		after.removeAll(before);
		assertEquals(1, after.size());
		PendingLegislation proposed = after.get(0);
		int afterProposal = relation.getInfluence();
		// Proposing costs the influence for PROPOSAL_POINTS.
		assertEquals(50000 - proposed.getInfluenceCost(ProposeLegislationDialog.PROPOSAL_POINTS), afterProposal);

		// Back it by five points.
		int probability = proposed.getProbability();
		// The table is refreshed on a timer, so the new row shows up shortly.
		NewGame.await(() -> {
			// Looks through tables backed by a PendingLegislationView for the row whose first
			// column is the proposed policy, and selects it.
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (JTable table : tables(w, new ArrayList<JTable>()))
						if (table.getModel() instanceof PendingLegislationView)
							for (int row = 0; row < table.getRowCount(); row++)
								if (proposed.getPolicy().equals(table.getValueAt(row, 0))) {
									table.setRowSelectionInterval(row, row);
									return true;
								}
			return false;
		});
		click(button("influence legislation"));
		Window influence = dialog(InfluenceLegislationDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The spinner is given a Long.
			NewGame.find(influence, JSpinner.class, null).setValue(5L);
			NewGame.find(influence, AbstractButton.class, "Ok").doClick();
		});
		// The probability is capped at 100: from 97, five more points reach only 100, a gain of 3.
		int expected = Math.min(100, probability + 5);
		assertEquals(expected, proposed.getProbability());
		// Only the points actually gained are charged: the cost of expected − probability.
		assertEquals(afterProposal - proposed.getInfluenceCost(expected - probability), relation.getInfluence());
	}

	/**
	 * Depth-first over the children, recording the simple class name of each InfoPanel found at
	 * any depth.
	 */
	private static void collect(Container container, Set<String> panels) {
		for (Component c : container.getComponents()) {
			if (c instanceof InfoPanel)
				panels.add(c.getClass().getSimpleName());
			if (c instanceof Container)
				collect((Container) c, panels);
		}
	}

	private static List<JTable> tables(Container container, List<JTable> found) {
		for (Component c : container.getComponents()) {
			if (c instanceof JTable)
				found.add((JTable) c);
			if (c instanceof Container)
				tables((Container) c, found);
		}
		return found;
	}

	/**
	 * The button of a tool action, found by its tooltip in the showing windows.
	 */
	private static AbstractButton button(String tip) throws Exception {
		// Matches are kept across polls, and the first one found is returned once it is enabled.
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		NewGame.await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					buttons(w, tip, found);
			return !found.isEmpty() && found.get(0).isEnabled();
		});
		return found.get(0);
	}

	private static void buttons(Container container, String tip, List<AbstractButton> found) {
		for (Component c : container.getComponents()) {
			// Only buttons that are showing count, matched by their tooltip text.
			if (c instanceof AbstractButton && c.isShowing() && tip.equals(((AbstractButton) c).getToolTipText()))
				found.add((AbstractButton) c);
			if (c instanceof Container)
				buttons((Container) c, tip, found);
		}
	}

	/**
	 * Clicks later, as the button opens a modal dialog.
	 */
	private static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Waits for a showing window of the given class and returns the first one found.
	 */
	private static Window dialog(Class<? extends Window> kind) throws Exception {
		List<Window> found = new ArrayList<Window>();
		NewGame.await(() -> {
			for (Window w : Window.getWindows())
				if (kind.isInstance(w) && w.isShowing())
					found.add(w);
			return !found.isEmpty();
		});
		return found.get(0);
	}
}
