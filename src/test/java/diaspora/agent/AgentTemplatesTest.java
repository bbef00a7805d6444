package diaspora.agent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightStoreLimitsUtil;
import diaspora.freight.FreightType;
import diaspora.game.InitialFleetViewFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.AbsoluteOrbitingConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.awt.Frame;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent templates that a new game gives the player faction, run by fleets in a charted cluster.
 */
class AgentTemplatesTest {

	private static DiasporaContext context;
	private static Faction faction;
	private static SolarModel system;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.start();
		faction = context.getFactionManager().getPlayerFaction();
		// Sets out for the smallest cluster with the clock released, and waits until the charting
		// lets the clock go.
		SwingUtilities.invokeAndWait(() -> {
			context.getClock().release();
			for (Frame f : Frame.getFrames()) {
				if (f instanceof InitialFleetViewFrame && f.isDisplayable()) {
					try {
						JSpinner systems = (JSpinner) field(f, "spSystems");
						systems.setValue(50);
						((JButton) field(f, "btnSetOut")).doClick();
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
		waitFor(() -> !context.getClock().isPaused(), 60);
		for (SolarModel model : context.getGalacticModel().getSolarModelsByUID().values()) {
			if (model.getPrimaryOrbitable() != null) {
				system = model;
				break;
			}
		}
		assertNotNull(system);
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	/**
	 * A fleet of one ship of the named design, in orbit of the system's primary, as arriving fleets
	 * are placed.
	 */
	static Fleet fleet(String designName, String limits) {
		BigLock.getLock().lock();
		try {
			MobileHullDesign design = null;
			for (MobileHullDesign d : faction.getShipDesignsList()) {
				if (d.getDisplayName().equals(designName))
					design = d;
			}
			FleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(), faction.createSkillModel());
			Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), designName));
			fleet.init(context);
			member.setFleet(fleet);
			member.init(context);
			member.recover();
			fleet.setDesignation(member.getDesignation());
			fleet.setFaction(faction);
			fleet.setFreightStoreLimitID(limits);
			system.addSolarObject(fleet);
			Orbitable primary = system.getPrimaryOrbitable();
			OrbitalConfiguration oc = primary.getOrbitalConfiguration();
			fleet.setOrbitingConfiguration(new AbsoluteOrbitingConfiguration((SolarObject) primary, 0L, oc.getOrbitalPeriod(), 0.0d,
				oc.getOrbitalRadius(), oc.getOrbitalSpeed()));
			return fleet;
		} finally {
			BigLock.getLock().unlock();
		}
	}

	static Agent template(String name) {
		for (Agent agent : faction.getAgentsList()) {
			if (agent.getName().equals(name))
				return agent;
		}
		throw new AssertionError(name);
	}

	private static final FreightType product = FreightType.PRODUCTS_COMMUNICATIONS;

	@Test
	void pointToPointDeliveryCollectsFromSourceAndDeliversToDest() throws Exception {
		// The carrier takes in all it can and gives away all it has; the destination wants
		// products, which the source has over its export threshold.
		FreightStoreLimits carrierLimits = new FreightStoreLimits();
		carrierLimits.setBPImportThreshold(product, FreightStoreLimits.BP);
		carrierLimits.setBPExportThreshold(product, 0);
		faction.addFreightStoreLimits("Carrier", carrierLimits);
		Fleet source = fleet("Freighter Hauler", FreightStoreLimitsUtil.HUB);
		Fleet dest = fleet("Freighter Hauler", FreightStoreLimitsUtil.SEED);
		Fleet carrier = fleet("Freighter Hauler", "Carrier");
		source.getFreightStore().addUpdate(new FreightItem(product, source.getFreightStore().getAvailableCapacity(product)));
		dest.getFreightStore().dump(product, dest.getFreightStore().getLoad(product));
		carrier.getFreightStore().dump(product, carrier.getFreightStore().getLoad(product));

		System.out.println("D0 " + source.getFreightStore().getLoad(product) + " " + dest.getFreightStore().getLoad(product) + " " + carrier.getFreightStore().getLoad(product) + " cap " + source.getFreightStore().getCapacity() + " lim " + source.getFreightStore().getLimits() + " exp " + source.getFreightStore().getExportAmount(product) + " imp " + carrier.getFreightStore().getImportAmount(product) + " climits " + carrier.getFreightStore().getLimits());
		Agent agent = template("Point-to-Point Delivery").copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), "Delivery"));
		agent.getBeliefSet().put("SOURCE", new FleetConstant(source));
		agent.getBeliefSet().put("DEST", new FleetConstant(dest));
		if (System.getenv("NOAGENT") == null) carrier.setAgent(agent);

		for (int i = 0; i < 10; i++) {
			Thread.sleep(1000);
			StringBuilder sb = new StringBuilder("T " + context.getClock().getTimeInMillans() + " paused " + context.getClock().isPaused() + " state " + agent.getState() + " task " + carrier.getTask());
			for (diaspora.agent.behaviour.Behaviour b : agent.getBehaviours())
				sb.append(" | " + b.getName() + " " + b.getState() + " " + b.getEffectiveUtility() + " pre " + b.getPrecondition().evaluate(agent));
			sb.append(" loads s/c/d " + source.getFreightStore().getLoad(product) + "/" + carrier.getFreightStore().getLoad(product) + "/" + dest.getFreightStore().getLoad(product));
			sb.append(" exp " + source.hasExportsTo(carrier) + " " + source.getFreightStore().getExportAmount(product) + " imp " + carrier.getFreightStore().getImportAmount(product));
			System.out.println(sb);
		}
		waitFor(() -> dest.getFreightStore().getLoad(product) > 0, 15);
		System.out.println("carrier " + carrier.getFreightStore().getLoad(product) + " source " + source.getFreightStore().getLoad(product));
	}
}
