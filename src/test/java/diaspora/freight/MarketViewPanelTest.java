/*
 * Checks that MarketViewPanel's table shows only the priced types of a hub fleet and follows the
 * store's load as it changes. findTable finds the panel's table. The test sets prices on the
 * faction's hub limits, builds the panel on the event thread, then waits for the table to reflect
 * the store before and after filling it.
 */
package diaspora.freight;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MarketViewPanelTest {

	/**
	 * Depth-first search of the component tree that returns the first JTable met, or null if there
	 * is none.
	 */
	static JTable findTable(Component c) {
		if (c instanceof JTable) {
			return (JTable) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTable t = findTable(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void theMarketShowsThePricedTypesWithTheSizesTheStoreWouldTrade() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		FreightStoreLimits hub = player.getFreightStoreLimits(FreightStoreLimitsUtil.HUB);
		// The prices go on the faction's shared hub limits before the fleet is bound to them; the
		// single row awaited below is this alloys entry.
		hub.setLimitPrices(FreightType.MATERIALS_ALLOYS, 40L, 60L);
		Fleet fleet = FreightStoreTest.fleet(context, Designation.Cargo, FreightStoreLimitsUtil.HUB);
		FreightStore store = fleet.getFreightStore();

		AtomicReference<JTable> table = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> table.set(findTable(new MarketViewPanel(fleet, player, store, context))));
		NewGame.await(() -> table.get().getRowCount() == 1);
		long limit = store.getLimit(FreightType.MATERIALS_ALLOYS);
		assertEquals(FreightType.MATERIALS_ALLOYS, table.get().getValueAt(0, 0));
		// With an empty store, column 2 holds the price of 40, column 3 about half the limit,
		// column 4 the price of 60 and column 5 zero.
		assertEquals(40L, table.get().getValueAt(0, 2));
		assertEquals(limit / 2, (Long) table.get().getValueAt(0, 3), 1L);
		assertEquals(60L, table.get().getValueAt(0, 4));
		assertEquals(0L, table.get().getValueAt(0, 5));

		// Filling alloys to the limit drives column 3 to 0 and column 5 to limit − limit / 2; for
		// example, a limit of 300 gives 150. Only column 3 is awaited before column 5 is read.
		store.addUpdate(new FreightItem(FreightType.MATERIALS_ALLOYS, limit));
		NewGame.await(() -> Long.valueOf(0L).equals(table.get().getValueAt(0, 3)));
		assertEquals(limit - limit / 2, (Long) table.get().getValueAt(0, 5), 1L);
	}
}
