package diaspora.solar.object.fleet;

import static diaspora.NewGame.locked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.solar.object.fleet.member.FleetMember;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rearming: a fleet takes the nova it lacks from the exported munitions of another of the
 * player's fleets.
 */
class RearmRendezvousActionTest {

	@Test
	void theFleetTakesMunitionsFromTheOtherFleetsStore() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleetsList().get(0);
		NewGame.await(() -> fleet.getSolarModel() != null && fleet.getOrbiting() != null);
		// The first member that wants nova; the start must have one, or get() throws.
		FleetMember armed = fleet.getConstituents().stream().filter(m -> m.getMunitionModel().getDesiredNova() > 0).findFirst().get();
		// The armed member, out of nova, stays; the others are set apart as the split does.
		Fleet other = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "other"));
		FreightType nova = FreightType.MUNITIONS_NOVA;
		FreightStore store = other.getFreightStore();
		// One locked block, so the game never sees the members halfway between fleets.
		locked(() -> {
			// With no nova, the armed member lacks its full desired amount.
			armed.getMunitionModel().setNova(0L);
			other.init(context);
			for (FleetMember member : new ArrayList<>(fleet.getConstituents())) {
				if (member != armed)
					member.setFleet(other);
			}
			other.spawnFrom(fleet);
			// 100 nova goes into the other fleet's store, the only source to draw from.
			store.addUpdate(new FreightItem(nova, 100L), false);
			FreightStoreLimits limits = new FreightStoreLimits();
			// A threshold of 0 for nova lets the other fleet's stock be handed out.
			limits.setBPExportThreshold(nova, 0);
			store.setLimits(limits);
		});
		assertEquals(List.of(armed), fleet.getConstituents());
		long own = fleet.getFreightStore().getLoad(nova);
		long before = store.getLoad(nova);
		if (context.getClock().isPaused())
			context.getClock().release();
		// The fleet's rearm order meets the other fleet and takes on what it lacks.
		locked(() -> fleet.rendezvous(other, new RearmRendezvousAction()));
		// The rendezvous is over once the fleet has no task or its task is terminal.
		NewGame.await(() -> fleet.getTask() == null || fleet.getTask().isTerminal());
		assertTrue(store.getLoad(nova) < before);
		assertTrue(armed.getMunitionModel().getNova() > 0);
		// The nova goes to the member, so the fleet's own store is unchanged.
		assertEquals(own, fleet.getFreightStore().getLoad(nova));
	}
}
