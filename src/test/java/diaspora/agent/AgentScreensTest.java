/*
 * Tests the agent screens on one new game started before all the tests and shared by them. One
 * test builds the info, behaviour and service panels for every agent of the player faction.
 * Another checks the term links a task writes into its editing HTML. A third moves a block of rows
 * in the fleet list dialog. Swing work runs on the event thread, and NewGame's helpers find the
 * components and wait for them.
 */
package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourViewPanel;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceViewPanel;
import diaspora.agent.task.AgentTask;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.FleetListDialog;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.info.InfoPanel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.FleetFactionListView;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The screens that show and edit the faction's agents.
 */
class AgentScreensTest {

	/**
	 * Shared by every test of the class, so changes one test makes to the game are seen by the
	 * tests that run after it.
	 */
	private static DiasporaContext context;

	@BeforeAll
	static void start() throws Exception {
		context = NewGame.start();
	}

	@Test
	void everyTemplateOpensWithItsBehaviourAndServicePanels() throws Exception {
		// A one-element array, so the lambda run on the event thread can count the panels.
		int[] panels = new int[1];
		// Panels are Swing components, so they are built and disposed on the event thread, and the
		// count is read only after this call returns.
		SwingUtilities.invokeAndWait(() -> {
			for (Agent agent : context.getFactionManager().getPlayerFaction().getAgentsList()) {
				for (InfoPanel panel : agent.getInfoGenerator().getPanels()) {
					panel.dispose();
					panels[0]++;
				}
				for (Behaviour behaviour : agent.getBehaviours())
					new BehaviourViewPanel(context, agent, behaviour);
				for (Service service : agent.getServices())
					new ServiceViewPanel(context, agent, service);
			}
		});
		// The expected total is written as 7 times 4 and summed over all the player's agents; it
		// changes if the templates of a new game change.
		assertEquals(7 * 4, panels[0]);
	}

	@Test
	void aTermLinkEditsTheSlotOfItsTask() {
		Agent agent = context.getFactionManager().getPlayerFaction().getAgentsList().stream()
			.filter(a -> a.getName().equals("Point-to-Point Delivery")).findFirst().get();
		// Index 1 is the behaviour whose task renders as Import, as the HTML check below shows.
		AgentTask collect = agent.getBehaviours().get(1).getTask().copy();
		Map<String, TermEditor> editors = new HashMap<>();
		StringBuilder html = new StringBuilder();

		// The prefix "task" names the keys: the task's own link is "task" and its first term's
		// link is "task.0".
		collect.prepareEditors("task", editors, html);

		assertEquals("<a href=\"task\">Import</a>( <a href=\"task.0\">SOURCE</a> )", html.toString());
		TermEditor source = editors.get("task.0");
		assertEquals(TermType.Fleet, source.getType());
		// Setting through the editor is then checked by reading the task's first term directly.
		source.set(new ThisFleetConstant());
		assertTrue(collect.getTerms()[0] instanceof ThisFleetConstant);
	}

	@Test
	void aBlockOfFleetsMovesUpAndDownInOrder() throws Exception {
		List<Fleet> fleets = new ArrayList<>();
		for (String name : List.of("A", "B", "C")) {
			// Three fleets A, B and C with fresh UIDs; they are initialised but placed in no
			// system.
			Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
			fleet.init(context);
			fleets.add(fleet);
		}
		FleetListConstant[] chosen = new FleetListConstant[1];
		// invokeLater is used because the dialog is modal and would block invokeAndWait; chosen is
		// filled once the dialog closes.
		SwingUtilities.invokeLater(() -> chosen[0] = TermEditorUtil.showFleetListConstantDialog(context, new JPanel(),
			context.getFactionManager().getPlayerFaction(), new FleetList(fleets)));
		NewGame.await(() -> NewGame.showing(FleetListDialog.class) != null);
		Window dialog = NewGame.showing(FleetListDialog.class);
		List<Fleet> order = new ArrayList<>();

		// Rows 2-3 go up, and the dialog keeps them selected for the move back down.
		SwingUtilities.invokeAndWait(() -> {
			JTable table = NewGame.find(dialog, JTable.class, FleetFactionListView.class.getName());
			// Rows 1 and 2 hold B and C, so moving them up gives B, C, A.
			table.setRowSelectionInterval(1, 2);
			NewGame.find(dialog, AbstractButton.class, "move up").doClick();
			// The order is copied into the list before the move back down changes it again.
			order.addAll(((FleetFactionListView) table.getModel()).getFleetList().getFleets());
			NewGame.find(dialog, AbstractButton.class, "move down").doClick();
			NewGame.find(dialog, AbstractButton.class, "Ok").doClick();
		});
		NewGame.await(() -> chosen[0] != null);

		// After the move up the order was B, C, A, and after the move down the Ok result is the
		// original A, B, C.
		assertEquals(List.of(fleets.get(1), fleets.get(2), fleets.get(0)), order);
		assertEquals(fleets, chosen[0].getValue().getFleets());
	}
}
