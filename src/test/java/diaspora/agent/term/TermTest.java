/*
 * Tests how agents copied from the player faction's templates read beliefs and faction variables.
 * One test applies the Routed Passenger Transport postcondition to a three-fleet route belief,
 * checking the computed change against the belief left in place. The other asks which service or
 * behaviour first depends on a belief or faction variable, and how a rename inside a service
 * changes that answer.
 */
package diaspora.agent.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.function.fleet.GetFleet;
import diaspora.agent.term.belief.FleetListBeliefTerm;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * How the terms of the faction's agent templates read beliefs and faction variables.
 */
class TermTest {

	private static DiasporaContext context;

	@BeforeAll
	static void start() throws Exception {
		context = NewGame.start();
	}

	/**
	 * Fails with the template name if the player faction has no agent by that name.
	 */
	private static Agent copy(String template) {
		for (Agent agent : context.getFactionManager().getPlayerFaction().getAgentsList()) {
			if (agent.getName().equals(template))
				return agent.copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), template));
		}
		throw new AssertionError(template);
	}

	private static Fleet fleet(String name) {
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		fleet.init(context);
		return fleet;
	}

	@Test
	void theRoutePostconditionRotatesACopyAndLeavesTheBeliefUntilApplied() {
		Agent agent = copy("Routed Passenger Transport");
		Fleet a = fleet("a");
		Fleet b = fleet("b");
		Fleet c = fleet("c");
		// The route is wrapped in a mutable list so that any change made to it in place would show
		// up in the checks below.
		FleetList route = new FleetList(new ArrayList<>(List.of(a, b, c)));
		agent.getBeliefSet().put("ROUTE", new FleetListConstant(route));
		Behaviour transport = agent.getBehaviours().get(0);

		// Only computes the belief changes; the ROUTE belief itself is not replaced here.
		Map<String, ConstantTerm> changes = transport.getPostcondition().getConcreteChanges(agent);

		FleetList rotated = ((FleetListConstant) changes.get("ROUTE")).getValue();
		// The route is rotated one step to the left: [a, b, c] becomes [b, c, a].
		assertEquals(List.of(b, c, a), List.of(rotated.get(0), rotated.get(1), rotated.get(2)));
		assertSame(a, route.get(0));
		// The task's first term still reads the unapplied belief, so the current stop is a.
		assertSame(a, ((FleetTerm) transport.getTask().getTerms()[0]).evaluate(agent));
		// Index 3 lies past the end of the three-fleet route (indices 0 to 2), and the lookup
		// yields null instead of throwing.
		assertNull(new GetFleet(new FleetListBeliefTerm("ROUTE"), new NumberConstant(3.0)).evaluate(agent));
	}

	@Test
	void anAgentNamesWhatReadsABeliefOrAFactionVariable() {
		Agent delivery = copy("Point-to-Point Delivery");
		// Returns the name of the first service or behaviour that reads the belief, or null when
		// none does.
		assertEquals("Idle", delivery.depends("SOURCE"));
		assertEquals("Deliver", delivery.depends("DEST"));
		assertNull(delivery.depends("ROUTE"));

		// The service comes before the behaviours.
		Agent distribution = copy("Product Distribution");
		assertEquals("Deliver", distribution.dependsFactionVariable("PRODUCT_SOURCE"));
		// The rename touches the service only, so the Idle behaviour still reads PRODUCT_SOURCE
		// while the Deliver service now reads DEPOT.
		distribution.getServices().get(0).renameFactionVariable("PRODUCT_SOURCE", "DEPOT");
		assertEquals("Idle", distribution.dependsFactionVariable("PRODUCT_SOURCE"));
		assertEquals("Deliver", distribution.dependsFactionVariable("DEPOT"));
	}
}
