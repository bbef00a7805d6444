/*
 * Drives the "Set limits" button of FreightStoreViewPanel and the dialog it opens, to rebind a
 * fleet's store from the seed limit set to the hub set. The panel is shown in a frame on the event
 * thread. The button click is queued without waiting, and the test thread then polls for the
 * dialog. Selection and Ok run in one event-thread task, and the results are checked after the
 * queue is flushed.
 */
package diaspora.freight;

import static diaspora.NewGame.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SetFreightStoreLimitsDialogTest {

	@SuppressWarnings("unchecked")
	@Test
	void choosingLimitsInTheCargoPanelAppliesTheFactionsLimitsToTheFleet() throws Exception {
		DiasporaContext context = NewGame.start();
		Faction player = context.getFactionManager().getPlayerFaction();
		Fleet fleet = FreightStoreTest.fleet(context, Designation.Cargo, FreightStoreLimitsUtil.SEED);
		FreightStore store = fleet.getFreightStore();
		AtomicReference<JFrame> frame = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			frame.set(new JFrame());
			frame.get().add(new FreightStoreViewPanel(fleet, player, store, context, false));
			frame.get().pack();
			frame.get().setVisible(true);
		});
		// The click is queued with invokeLater, so the test thread goes on to poll instead of
		// waiting for the click to finish.
		SwingUtilities.invokeLater(() -> find(frame.get(), AbstractButton.class, "Set limits").doClick());

		AtomicReference<SetFreightStoreLimitsDialog> dialog = new AtomicReference<>();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls the open windows on the event thread every 20 ms for up to 5 s; if no showing
		// dialog is found, dialog stays null and the next step fails.
		while (dialog.get() == null && System.currentTimeMillis() < deadline) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof SetFreightStoreLimitsDialog && w.isShowing()) {
						dialog.set((SetFreightStoreLimitsDialog) w);
					}
				}
			});
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(() -> {
			JList<String> list = find(dialog.get(), JList.class, null);
			assertEquals(FreightStoreLimitsUtil.SEED, list.getSelectedValue());
			// The list offers three named limit sets and starts on the fleet's current one, seed.
			assertEquals(3, list.getModel().getSize());
			list.setSelectedValue(FreightStoreLimitsUtil.HUB, false);
			find(dialog.get(), AbstractButton.class, "Ok").doClick();
		});
		// An empty task runs after everything the Ok click queued, so the checks below see its
		// effects.
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(!dialog.get().isDisplayable());
		assertEquals(FreightStoreLimitsUtil.HUB, fleet.getFreightStoreLimitID());
		// The store now uses the faction's own hub limits object, not a copy.
		assertSame(player.getFreightStoreLimits(FreightStoreLimitsUtil.HUB), store.getLimits());
		SwingUtilities.invokeAndWait(() -> frame.get().dispose());
	}
}
