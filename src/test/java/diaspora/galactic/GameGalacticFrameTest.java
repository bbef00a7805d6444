/*
 * Exercises the galaxy window of a cluster game: view modes from the menu, locating and selecting
 * a system, the toolbar buttons and the clock key bindings. One game, its frame, the canvas and
 * the home system of the player's first fleet are set once in static fields and shared by every
 * test, so viewpoint, selection and clock state carry over between tests. Swing actions run
 * through invokeAndWait, and the helpers click, key and menuItem drive the window without real
 * input.
 */
package diaspora.galactic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.info.InfoFrame;
import diaspora.solar.SolarModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The galaxy window of a game started in the cluster.
 */
class GameGalacticFrameTest {

	private static DiasporaContext context;
	private static GameGalacticFrame frame;
	private static GalacticCanvas canvas;
	private static SolarModel home;

	@BeforeAll
	static void startInCluster() throws Exception {
		context = NewGame.startInCluster();
		frame = (GameGalacticFrame) context.getFrameManager().getGalaxyFrame();
		canvas = NewGame.find(frame, GalacticCanvas.class, null);
		// The home system is that of the player's first fleet.
		home = context.getFactionManager().getPlayerFaction().getFleetsList().get(0).getSolarModel();
	}

	@Test
	void viewMenuSwitchesTheModeAndKeepsTheChoiceWithThePlayer() throws Exception {
		// The order matters: after each choice, the player's AI integer value 55 holds the mode's
		// position plus one, for example Alliance → 3.
		GalacticViewMode[] modes = {GalacticViewMode.Attitude, GalacticViewMode.Faction, GalacticViewMode.Alliance,
				GalacticViewMode.Remarkable, GalacticViewMode.Scanned};
		for (int i = 0; i < modes.length; i++) {
			GalacticViewMode mode = modes[i];
			SwingUtilities.invokeAndWait(() -> menuItem(mode.name()).doClick());
			assertEquals(mode, canvas.getViewMode());
			assertEquals((long) (i + 1), context.getFactionManager().getPlayerFaction().getAIIntegerValue(55));
		}
	}

	@Test
	void locateCentresOnTheSystemAndOffersItsActions() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.locateGalactic(home.getVolume()));

		// Locating a system sets the view origin to its galactic coordinates.
		assertEquals(home.getVolume().getGalacticX(), frame.getViewOrigin().getX());
		assertEquals(home.getVolume().getGalacticY(), frame.getViewOrigin().getY());
		// Once the game is active a system offers jumps, no longer arrival.
		assertNotNull(NewGame.find(frame, AbstractButton.class, "jump fleet to system"));
		assertNull(NewGame.find(frame, AbstractButton.class, "arrive in this system"));

		// A click on empty space drops the selection; a click on the system selects it again.
		SwingUtilities.invokeAndWait(() -> {
			// A viewpoint at (1e12, 1e12) puts empty space under the centre, so the click there
			// clears the selection and the "view system" button goes away.
			canvas.setViewpoint(1e12d, 1e12d, 1e-3d);
			click(canvas.getWidth() / 2, canvas.getHeight() / 2);
		});
		assertNull(NewGame.find(frame, AbstractButton.class, "view system"));
		SwingUtilities.invokeAndWait(() -> {
			// Recentring on home makes the same centre click select it again.
			canvas.setViewpoint(home.getVolume().getGalacticX(), home.getVolume().getGalacticY(), 1e-3d);
			click(canvas.getWidth() / 2, canvas.getHeight() / 2);
		});

		// Its "view system" action shows it in the solar window.
		SwingUtilities.invokeAndWait(() -> NewGame.find(frame, AbstractButton.class, "view system").doClick());
		Window solarFrame = context.getFrameManager().getSolarFrame();
		assertTrue(solarFrame.isShowing());
		assertEquals(home.getName(), ((java.awt.Frame) solarFrame).getTitle());
	}

	@Test
	void centreAndClusterInformationFromTheToolbar() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The viewpoint is moved away from the origin first, so the reset to (0, 0) by
			// "centre" is visible. The canvas is painted at once in the same task, before the
			// origin is read.
			canvas.setViewpoint(12345d, 6789d, 1e-3d);
			NewGame.find(frame, AbstractButton.class, "centre").doClick();
			canvas.paintImmediately(canvas.getBounds());
		});
		assertEquals(0d, frame.getViewOrigin().getX());
		assertEquals(0d, frame.getViewOrigin().getY());

		SwingUtilities.invokeAndWait(() -> NewGame.find(frame, AbstractButton.class, "cluster information").doClick());
		// Waits until a showing InfoFrame titled "Cluster View" lists the home system in its first
		// column.
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof InfoFrame && w.isShowing() && "Cluster View".equals(((InfoFrame) w).getTitle()))
					return listed(NewGame.find(w, JTable.class, null), home.getName());
			}
			return false;
		});
	}

	@Test
	void clockKeysPauseAndChangeTheRate() throws Exception {
		// Space toggles pause twice, so the clock ends in whatever state it started in.
		boolean paused = context.getClock().isPaused();
		SwingUtilities.invokeAndWait(() -> key(KeyEvent.VK_SPACE, 0));
		assertFalse(paused == context.getClock().isPaused());
		SwingUtilities.invokeAndWait(() -> key(KeyEvent.VK_SPACE, 0));
		assertEquals(paused, context.getClock().isPaused());

		// Ctrl+Shift+minus sets the rate to 1, Ctrl+equals then raises it to 2, and Ctrl+minus
		// lowers it back to 1.
		SwingUtilities.invokeAndWait(() -> key(KeyEvent.VK_MINUS, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
		assertEquals(1, context.getClock().getRate());
		SwingUtilities.invokeAndWait(() -> key(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
		assertEquals(2, context.getClock().getRate());
		SwingUtilities.invokeAndWait(() -> key(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		assertEquals(1, context.getClock().getRate());
	}

	/**
	 * Compares column 0 of each row with equals on the name, so empty cells simply do not match.
	 */
	private static boolean listed(JTable table, String name) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (name.equals(table.getValueAt(row, 0)))
				return true;
		}
		return false;
	}

	/**
	 * Searches every menu of the frame's bar and skips null entries, which JMenu returns for
	 * non-item components. It throws AssertionError when no item has the text.
	 */
	private static JMenuItem menuItem(String text) {
		JMenuBar menuBar = frame.getJMenuBar();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			JMenu menu = menuBar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++) {
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	private static void click(int x, int y) {
		// A synthetic MOUSE_CLICKED with button 1, click count 1 and no modifiers, dispatched
		// straight to the canvas, so window focus is not needed.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	/**
	 * Runs the action that the frame binds to the key, as a key press anywhere in the window does.
	 */
	private static void key(int keyCode, int modifiers) {
		JRootPane root = frame.getRootPane();
		// Uses the root pane's WHEN_IN_FOCUSED_WINDOW input map to find the action name bound to
		// the key stroke, then calls that action directly.
		Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(keyCode, modifiers));
		root.getActionMap().get(name).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
	}
}
