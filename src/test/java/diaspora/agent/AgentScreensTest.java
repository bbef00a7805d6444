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
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.info.InfoPanel;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The screens that show and edit the faction's agents.
 */
class AgentScreensTest {

	private static DiasporaContext context;

	@BeforeAll
	static void start() throws Exception {
		context = NewGame.start();
	}

	@Test
	void everyTemplateOpensWithItsBehaviourAndServicePanels() throws Exception {
		int[] panels = new int[1];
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
		assertEquals(7 * 4, panels[0]);
	}

	@Test
	void aTermLinkEditsTheSlotOfItsTask() {
		Agent agent = context.getFactionManager().getPlayerFaction().getAgentsList().stream()
			.filter(a -> a.getName().equals("Point-to-Point Delivery")).findFirst().get();
		AgentTask collect = agent.getBehaviours().get(1).getTask().copy();
		Map<String, TermEditor> editors = new HashMap<>();
		StringBuilder html = new StringBuilder();

		collect.prepareEditors("task", editors, html);

		assertEquals("<a href=\"task\">Import</a>( <a href=\"task.0\">SOURCE</a> )", html.toString());
		TermEditor source = editors.get("task.0");
		assertEquals(TermType.Fleet, source.getType());
		source.set(new ThisFleetConstant());
		assertTrue(collect.getTerms()[0] instanceof ThisFleetConstant);
	}
}
