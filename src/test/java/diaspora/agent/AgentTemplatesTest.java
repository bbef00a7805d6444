/*
 * Runs the player faction's agent templates in a live cluster. The class starts one game, waits
 * for the clock to run, adds a "Carrier" freight limit and gathers the systems that have a primary
 * orbitable. Each test takes its own system through system(), builds fleets there with fleet() and
 * copies a template found by template(). It sets the copy's beliefs, gives it to a fleet, then
 * polls with NewGame.await until the expected freight, route, position or tracking state appears.
 * Fleets are built, and behaviours removed, while holding the big lock.
 */
package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourViewPanel;
import diaspora.agent.task.TaskEditorUtil;
import diaspora.agent.term.FleetList;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.faction.Faction;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightStoreLimitsUtil;
import diaspora.freight.FreightType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent templates that a new game gives the player faction, run by fleets in a charted cluster.
 */
class AgentTemplatesTest {

	/**
	 * The one freight type that every delivery test moves and checks.
	 */
	private static final FreightType product = FreightType.PRODUCTS_COMMUNICATIONS;

	private static DiasporaContext context;
	private static Faction faction;
	/**
	 * Systems not yet handed out; system() removes each one it returns, so no two tests share a
	 * system.
	 */
	private static final List<SolarModel> systems = new ArrayList<>();

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
		faction = context.getFactionManager().getPlayerFaction();
		// Agents act once the game lets the clock go after the arrival.
		NewGame.await(() -> !context.getClock().isPaused());
		// A carrier takes in all the products it can and gives away all it has.
		FreightStoreLimits carrierLimits = new FreightStoreLimits();
		carrierLimits.setBPImportThreshold(product, FreightStoreLimits.BP);
		carrierLimits.setBPExportThreshold(product, 0);
		// Fleets pick up these limits by the ID "Carrier" through setFreightStoreLimitID.
		faction.addFreightStoreLimits("Carrier", carrierLimits);
		for (SolarModel system : context.getGalacticModel().getSolarModelsByUID().values()) {
			// Only systems with a primary orbitable are kept, since fleet() puts each fleet in
			// orbit around it.
			if (system.getPrimaryOrbitable() != null)
				systems.add(system);
		}
	}

	/**
	 * A system for one test only, that no hostile fleet is in; an empty one if asked, and one of
	 * the empty ones while more than one is left.
	 */
	private static SolarModel system(boolean empty) {
		// Empty systems are counted first so that one can be held back for the tests that ask for
		// an empty system.
		long empties = systems.stream().filter(system -> system.getFleets().isEmpty()).count();
		for (SolarModel system : systems) {
			// An empty system goes to a request for an empty one, or to any request while more
			// than one empty is left. A non-empty one goes only to a non-empty request once at
			// most one empty remains, and only if none of its fleets is hostile to the player.
			// Example: with two empties left, a non-empty request takes an empty one, leaving one
			// for later.
			if (system.getFleets().isEmpty() ? empty || empties > 1 : !empty && empties <= 1 && system.getHostileFleets(faction).isEmpty()) {
				// Returning right after the removal means the loop's iterator is not advanced
				// again, so no ConcurrentModificationException is thrown.
				systems.remove(system);
				return system;
			}
		}
		// Reached once the tests have used up the fitting systems.
		throw new AssertionError("no system left");
	}

	/**
	 * A fleet of one ship of each named design, in orbit of the system's primary as arriving fleets
	 * are placed; the first ship gives the fleet its designation.
	 */
	private static Fleet fleet(SolarModel system, String limits, String... designNames) {
		// Building fleets and adding them to a system changes game state, so it is done while
		// holding the big lock.
		BigLock.getLock().lock();
		try {
			// The fleet is named after its first design name.
			Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), designNames[0]));
			fleet.init(context);
			for (String designName : designNames) {
				// Each design whose display name matches adds a ship; a name that matches no
				// design adds nothing and raises no error.
				for (MobileHullDesign design : faction.getShipDesignsList()) {
					if (design.getDisplayName().equals(designName)) {
						// Each ship gets a fresh ship UID and a skill model from the faction.
						FleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), faction.createSkillModel());
						member.setFleet(fleet);
						member.init(context);
						member.recover();
						// The reference comparison works because string literals are interned, so
						// a later argument with the same text as the first also sets the
						// designation.
						if (designName == designNames[0])
							fleet.setDesignation(member.getDesignation());
					}
				}
			}
			// Faction and freight limits are set before the fleet is added to the system.
			fleet.setFaction(faction);
			fleet.setFreightStoreLimitID(limits);
			system.addSolarObject(fleet);
			Orbitable primary = system.getPrimaryOrbitable();
			OrbitalConfiguration oc = primary.getOrbitalConfiguration();
			// The fleet orbits the primary, taking its period, radius and speed from the primary's
			// own orbital configuration; the other two arguments are zero.
			fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, oc.getOrbitalPeriod(), 0.0d,
				oc.getOrbitalRadius(), oc.getOrbitalSpeed()));
			return fleet;
		} finally {
			// Unlocked in finally, so a failure while building cannot leave the lock held for the
			// other tests.
			BigLock.getLock().unlock();
		}
	}

	/**
	 * Finds the player faction's agent by name; the tests run copies of it, never the template
	 * itself.
	 */
	private static Agent template(String name) {
		for (Agent agent : faction.getAgentsList()) {
			if (agent.getName().equals(name))
				return agent;
		}
		// The message is the name that was not found.
		throw new AssertionError(name);
	}

	@Test
	void pointToPointDeliveryCollectsFromSourceAndDeliversToDest() throws Exception {
		// The destination wants products, which the source has over its export threshold.
		SolarModel system = system(false);
		Fleet source = fleet(system, FreightStoreLimitsUtil.HUB, "Freighter Hauler");
		Fleet dest = fleet(system, FreightStoreLimitsUtil.SEED, "Freighter Hauler");
		Fleet carrier = fleet(system, "Carrier", "Freighter Hauler");
		// The source is filled to capacity, while the destination and the carrier start with none
		// of the product.
		source.getFreightStore().addUpdate(new FreightItem(product, source.getFreightStore().getAvailableCapacity(product)));
		dest.getFreightStore().dump(product, dest.getFreightStore().getLoad(product));
		carrier.getFreightStore().dump(product, carrier.getFreightStore().getLoad(product));

		// Read after filling: the delivery must move exactly this export amount.
		long exported = source.getFreightStore().getExportAmount(product);
		long sourceLoad = source.getFreightStore().getLoad(product);
		assertTrue(exported > 0);

		Agent agent = template("Point-to-Point Delivery").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Delivery"));
		agent.getBeliefSet().put("SOURCE", new FleetConstant(source));
		agent.getBeliefSet().put("DEST", new FleetConstant(dest));
		// The beliefs are put in before the agent goes to the carrier.
		carrier.setAgent(agent);

		// Collect takes the source's exports aboard, then Deliver hands them all to the destination.
		NewGame.await(() -> dest.getFreightStore().getLoad(product) == exported && carrier.getFreightStore().getLoad(product) == 0);
		// The source keeps its load minus the export, so a load of 1000 with an export of 600
		// leaves 400.
		assertEquals(sourceLoad - exported, source.getFreightStore().getLoad(product));
	}

	@Test
	void deliveryServiceServesAMilitaryClientWithABehaviourBoundToIt() throws Exception {
		SolarModel system = system(false);
		Fleet source = fleet(system, FreightStoreLimitsUtil.UNLIMITED, "Freighter Hauler");
		Fleet carrier = fleet(system, "Carrier", "Freighter Hauler");
		// The client's first ship is a battleship, so fleet() gives the fleet that ship's
		// designation, with a freighter alongside.
		Fleet client = fleet(system, FreightStoreLimitsUtil.SEED, "Battleship Citadel", "Freighter Hauler");
		client.getFreightStore().dump(product, client.getFreightStore().getLoad(product));
		// The carrier starts with 1000 units, and all of them must reach the client.
		carrier.getFreightStore().addUpdate(new FreightItem(product, 1000L));

		Agent agent = template("Delivery Service").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Service"));
		agent.getBeliefSet().put("SOURCE", new FleetConstant(source));
		carrier.setAgent(agent);

		// The behaviour serving the client lives while it delivers: watch for it until the freight is in.
		List<Behaviour> served = new ArrayList<>();
		NewGame.await(() -> {
			for (Behaviour behaviour : agent.getBehaviours()) {
				// Each bound behaviour is recorded once, so served.size() counts the distinct ones
				// seen over all the polls.
				if (behaviour.getServiceBinding() != null && !served.contains(behaviour))
					served.add(behaviour);
			}
			return client.getFreightStore().getLoad(product) == 1000L;
		});
		// Exactly one behaviour served the client; it is bound to this client and rooted at
		// Deliver.
		assertEquals(1, served.size());
		assertSame(client, served.get(0).getServiceBinding().getClient());
		assertEquals("Deliver", served.get(0).getRootName());
	}

	@Test
	void productDistributionCollectsFromTheProductSourceOfItsSystem() throws Exception {
		SolarModel system = system(false);
		Fleet hub = fleet(system, FreightStoreLimitsUtil.HUB, "Freighter Hauler");
		Fleet truck = fleet(system, "Carrier", "Freighter Hauler");
		hub.getFreightStore().addUpdate(new FreightItem(product, hub.getFreightStore().getAvailableCapacity(product)));
		truck.getFreightStore().dump(product, truck.getFreightStore().getLoad(product));
		long exported = hub.getFreightStore().getExportAmount(product);
		// No belief is set here: the hub is made known only as this system's PRODUCT_SOURCE in the
		// faction's system variables.
		faction.getFactionSystemVariables().addUpdate(new FactionSystemVariableKey(faction.getFactionVariableDefinitions().get("PRODUCT_SOURCE"),
			SystemConstant.getConstant(system)), new FleetConstant(hub));

		truck.setAgent(template("Product Distribution").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Truck")));

		// Only the collection is checked: the truck must end up holding exactly the hub's export
		// amount.
		NewGame.await(() -> truck.getFreightStore().getLoad(product) == exported);
	}

	@Test
	void routedPassengerTransportMovesTheNextFleetOfItsRouteToTheFront() throws Exception {
		SolarModel system = system(false);
		Fleet a = fleet(system, FreightStoreLimitsUtil.SEED, "Colony Ship Ark");
		Fleet b = fleet(system, FreightStoreLimitsUtil.SEED, "Colony Ship Ark");
		Fleet c = fleet(system, FreightStoreLimitsUtil.SEED, "Colony Ship Ark");
		Fleet transport = fleet(system, FreightStoreLimitsUtil.SEED, "Colony Ship Ark");
		Agent agent = template("Routed Passenger Transport").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Route"));
		// The fleets are wrapped in an ArrayList, which, unlike the list from List.of, can be
		// changed.
		agent.getBeliefSet().put("ROUTE", new FleetListConstant(new FleetList(new ArrayList<>(List.of(a, b, c)))));

		transport.setAgent(agent);

		// Once the transfer with a is done, the route turns by one: b leads and a goes last.
		NewGame.await(() -> route(agent).get(0) == b);
		// After one turn of the route the order is b, c, a.
		assertEquals(List.of(b, c, a), List.of(route(agent).get(0), route(agent).get(1), route(agent).get(2)));
	}

	private static FleetList route(Agent agent) {
		return ((FleetListConstant) agent.getBeliefSet().get("ROUTE")).getValue();
	}

	@Test
	void aBehaviourGivenMoveToInItsScreenMovesTheFleetToThePoint() throws Exception {
		SolarModel system = system(true);
		Fleet fleet = fleet(system, FreightStoreLimitsUtil.SEED, "Frigate Arrow");
		// The target is 90% of each coordinate, so a fleet at (100, 50) is sent to (90, 45).
		fleet.getPosition();
		double x = fleet.getX() * 0.9, y = fleet.getY() * 0.9;
		Agent agent = template("Point-to-Point Delivery").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Mover"));
		Behaviour idle = agent.getBehaviours().get(0);

		// The task link of the behaviour's screen opens the task menu; MoveTo is chosen and given the point.
		NewGame.locked(() -> {
			BehaviourViewPanel panel = new BehaviourViewPanel(context, agent, idle);
			JPopupMenu menu = TaskEditorUtil.getTaskPopupMenu(context, panel, agent, idle, panel, NewGame.find(panel, JEditorPane.class, null));
			NewGame.find(menu, AbstractButton.class, "MoveTo( system, x, y )").doClick();
			Map<String, TermEditor> editors = new HashMap<>();
			// Once MoveTo is chosen, the editors are prepared again under the panel's root key;
			// "r.1" and "r.2" are the x and y terms that follow the system in MoveTo( system, x, y
			// ).
			idle.getTask().prepareEditors(BehaviourViewPanel.ROOT_KEY, editors, new StringBuilder());
			editors.get("r.1").set(new NumberConstant(x));
			editors.get("r.2").set(new NumberConstant(y));
		});
		// The fleet gets the agent only after its task has been set through the screen.
		fleet.setAgent(agent);

		// The fleet counts as arrived when its straight-line distance to the point is under 0.01.
		NewGame.await(() -> fleet.getPosition() != null && Math.hypot(fleet.getX() - x, fleet.getY() - y) < 0.01);
	}

	@Test
	void trackerTracksEveryFleetOfItsSystemInTurnThenIdlesInOrbit() throws Exception {
		// The system is empty when handed out, so besides the tracker it holds only the two fleets
		// made here.
		SolarModel system = system(true);
		Fleet tracker = fleet(system, FreightStoreLimitsUtil.SEED, "Frigate Arrow");
		Fleet first = fleet(system, FreightStoreLimitsUtil.SEED, "Destroyer Lance");
		Fleet second = fleet(system, FreightStoreLimitsUtil.SEED, "Freighter Hauler");

		Agent agent = template("Tracker").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Tracker"));

		tracker.setAgent(agent);

		// Both other fleets must end up tracked and the agent back in its Idle behaviour.
		NewGame.await(() -> first.isTracked() && second.isTracked() && "Idle".equals(agent.getActiveBehaviourName()));
	}

	@Test
	void removingTheActiveBehaviourLeavesNoneActive() throws Exception {
		Fleet tracker = fleet(system(false), FreightStoreLimitsUtil.SEED, "Frigate Arrow");
		Agent agent = template("Tracker").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Tracker"));
		tracker.setAgent(agent);
		// A negative index means no behaviour is active yet.
		NewGame.await(() -> agent.getActiveBehaviourIndex() >= 0);

		BigLock.getLock().lock();
		try {
			// The active behaviour is removed while the lock is held; afterwards the agent reports
			// no active name.
			agent.removeBehaviour(agent.getBehaviours().get(agent.getActiveBehaviourIndex()));
			assertNull(agent.getActiveBehaviourName());
		} finally {
			BigLock.getLock().unlock();
		}
	}
}
