/*
 * Tests the three-valued logic of a Delivery Service precondition and of a numeric comparison over
 * a division. A single agent copied from the player faction's template is shared by both tests. It
 * is the source of the predicate under test, and its belief set is changed by the first test.
 * Unknown results are produced by an unbound fleet client, a missing belief or a division by zero.
 * A bound predicate is checked against each belief value.
 */
package diaspora.agent.predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.condition.Condition;
import diaspora.agent.service.Service;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.function.number.Divide;
import diaspora.agent.term.Term;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The three-valued rules that the conditions of the faction's agent templates rest on.
 */
class PredicateTest {

	private static DiasporaContext context;
	/**
	 * Stays null if no template is named "Delivery Service"; if several are, the last one found
	 * wins.
	 */
	private static Agent agent;

	@BeforeAll
	static void start() throws Exception {
		context = NewGame.start();
		for (Agent template : context.getFactionManager().getPlayerFaction().getAgentsList()) {
			if (template.getName().equals("Delivery Service"))
				agent = template.copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Service"));
		}
	}

	/**
	 * Each fleet gets a fresh UID and must be initialised against the context before it is used as
	 * a term value.
	 */
	private static Fleet fleet(String name) {
		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		fleet.init(context);
		return fleet;
	}

	@Test
	void aNegatedTestOverAMissingValueStaysUnknownSoTheServiceConditionFails() {
		// ¬Equal( client, SOURCE ) from the Delivery Service's condition.
		Service service = agent.getServices().get(0);
		// The second predicate of the first conjunction of the first service's precondition.
		Predicate notSource = service.getPrecondition().getConjunctions().get(0).getPredicates().get(1);
		Fleet client = fleet("client");
		Fleet other = fleet("other");

		// Unbound, the client is no fleet.
		assertEquals(Truth.Unknown, notSource.evaluate(agent));
		// Binding replaces the client term in a returned predicate, which must be initialised
		// against the agent before it is evaluated.
		Predicate bound = (Predicate) notSource.bindFleetClient(client);
		bound.init(agent);
		assertEquals(Truth.Unknown, bound.evaluate(agent));

		// SOURCE is another fleet, so the equality is false and its negation is True; with SOURCE
		// set to the client itself the result is False.
		agent.getBeliefSet().put("SOURCE", new FleetConstant(other));
		assertEquals(Truth.True, bound.evaluate(agent));
		agent.getBeliefSet().put("SOURCE", new FleetConstant(client));
		assertEquals(Truth.False, bound.evaluate(agent));

		// The binding is a copy: the service's own predicate still names the client term.
		assertTrue(notSource.getTerms()[0] instanceof FleetClient);
		// SOURCE still holds the client here, so this predicate is False and the bound condition
		// as a whole evaluates to false.
		Condition condition = service.getPrecondition().bindFleetClient(client);
		condition.init(agent);
		assertFalse(condition.evaluate(agent));
	}

	@Test
	void aComparisonWithADivisionByZeroIsUnknownEitherWay() {
		Divide divide = new Divide();
		divide.setTerms(new Term[] { new NumberConstant(6.0), new NumberConstant(0.0) });
		NumberGreaterThanPredicate greater = new NumberGreaterThanPredicate();
		greater.setTerms(new Term[] { divide, new NumberConstant(1.0) });

		// Dividing by zero yields null rather than an infinite value.
		assertEquals(null, divide.evaluate(agent));
		// A comparison with a null operand is Unknown, and negating Unknown leaves it Unknown.
		assertEquals(Truth.Unknown, greater.evaluate(agent));
		assertEquals(Truth.Unknown, greater.negate().evaluate(agent));

		// With 6 and 3 the quotient is 2.0; the later False shows that negate() turned `greater`
		// itself around.
		divide.setTerms(new Term[] { new NumberConstant(6.0), new NumberConstant(3.0) });
		assertEquals(2.0, divide.evaluate(agent));
		// Still negated: not 2 > 1.
		assertEquals(Truth.False, greater.evaluate(agent));
	}
}
