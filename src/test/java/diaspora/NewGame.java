package diaspora;

import diaspora.galactic.GalacticModel;
import diaspora.galactic.GalaxyFrame;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.InitialFleetViewFrame;
import diaspora.solar.ChooseGalaxySolarFrame;
import diaspora.solar.NewGameInitializationDialog;
import diaspora.solar.SolarModel;
import diaspora.solar.action.SolarObjectAction;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Test fixture: starts a new game as the start class does, and hands back its context while the
 * new-game screen is open, or once the player has set out and arrived in the cluster.
 */
public final class NewGame {

	/**
	 * The limit for each await, not for a whole test.
	 */
	private static final long TIMEOUT_MILLIS = 90000L;

	private NewGame() {
	}

	public static DiasporaContext start() throws Exception {

		// Waits for the event thread, so the new game's frames exist once this returns.
		SwingUtilities.invokeAndWait(GameFactory::createNewGame);

		InitialFleetViewFrame frame = null;
		// With several matching frames the last one in getFrames order is kept.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof InitialFleetViewFrame && f.isDisplayable()) {
				frame = (InitialFleetViewFrame) f;
			}
		}
		// Reads the private field "context" by name: renaming it breaks this only at run time.
		Field field = InitialFleetViewFrame.class.getDeclaredField("context");
		field.setAccessible(true);
		return (DiasporaContext) field.get(frame);
	}

	/**
	 * Starts a new game and sets out from the initial fleet screen with the smallest cluster, as
	 * the player does; returns once the cluster has been charted, while the player chooses the
	 * system to arrive in.
	 */
	public static DiasporaContext setOut() throws Exception {

		DiasporaContext context = start();
		Window fleetScreen = null;
		for (Frame f : Frame.getFrames()) {
			if (f instanceof InitialFleetViewFrame && f.isDisplayable()) {
				fleetScreen = f;
			}
		}
		// A final copy, since the lambda cannot capture fleetScreen, which the loop reassigns.
		Window screen = fleetScreen;
		SwingUtilities.invokeAndWait(() -> {
			JSpinner systems = find(screen, JSpinner.class, null);
			// The spinner's minimum gives the smallest cluster.
			systems.setValue(((SpinnerNumberModel) systems.getModel()).getMinimum());
			find(screen, AbstractButton.class, "Set out").doClick();
		});

		// The cluster is restored under a progress dialog that is destroyed once the work is done.
		GalaxyFrame galaxyFrame = context.getFrameManager().getGalaxyFrame();
		// A loaded model alone is not enough; the progress dialog may still be showing while the
		// work goes on.
		await(() -> galaxyFrame.getGalacticModel() != null && !galaxyFrame.getGalacticModel().getSolarModelsByUID().isEmpty()
				&& showing(GeneralProgressDialog.class) == null);
		return context;
	}

	/**
	 * Starts a new game as the player does: sets out, views a starter system, accepts it and
	 * confirms, and waits until the game is active with the player's fleet in that system.
	 */
	public static DiasporaContext startInCluster() throws Exception {

		DiasporaContext context = setOut();
		GalaxyFrame galaxyFrame = context.getFrameManager().getGalaxyFrame();
		GalacticModel galacticModel = galaxyFrame.getGalacticModel();
		SolarModel starter = null;
		// This yields the last starter, in the map's order, with a resource-zone planet; failing
		// that, the first starter.
		for (SolarModel solarModel : galacticModel.getSolarModelsByUID().values()) {
			// A starter system may have no planets; one with a planet to build a base on is taken first.
			if (solarModel.isStarterSystem() && (starter == null || solarModel.getRockyPlanets().stream()
					.anyMatch(p -> !p.getResourceZones().isEmpty())))
				starter = solarModel;
		}
		// A final copy for the lambda below.
		SolarModel chosen = starter;

		// "view system" opens the system in the choosing window; Accept asks for confirmation.
		SwingUtilities.invokeAndWait(() -> chosen.getVolume().getGalacticActions()[0].actionPerformed(null));
		Window chooser = (Window) context.getFrameManager().getSolarFrame();
		if (!(chooser instanceof ChooseGalaxySolarFrame))
			throw new IllegalStateException("not choosing: " + chooser);
		// invokeLater, not invokeAndWait: Accept opens a modal confirmation that would block this
		// task until answered, and answer clicks it.
		SwingUtilities.invokeLater(() -> find(chooser, AbstractButton.class, "Accept").doClick());
		answer("OptionPane.yesButtonText");
		awaitArrival(context);
		return context;
	}

	/**
	 * Waits until the game is active, the new-game initialization, which lands the fleets and
	 * starts the storyline after that, has finished its work, and the player's first fleet is placed.
	 */
	public static void awaitArrival(DiasporaContext context) throws Exception {
		// The fleet check comes with the other two, since the game turns active before
		// initialization places the fleets.
		await(() -> context.getGameStatusManager().getGameState() == GameState.ACTIVE && !initializing()
				&& context.getFactionManager().getPlayerFaction().getFleets().stream().anyMatch(f -> f.getSolarModel() != null));
	}

	/**
	 * Whether a thread is running the work of a new-game initialization dialog.
	 */
	private static boolean initializing() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement element : stack) {
				// startsWith also matches the dialog's nested and anonymous classes, whose names
				// add a "$" part.
				if (element.getClassName().startsWith(NewGameInitializationDialog.class.getName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Waits for a question dialog and answers it with the button named by the look and feel key,
	 * such as "OptionPane.yesButtonText".
	 */
	public static void answer(String buttonKey) throws Exception {
		// The look and feel's text, so the button is found whatever the locale.
		String text = UIManager.getString(buttonKey);
		await(() -> {
			for (Window w : Window.getWindows()) {
				// Only a dialog holding a JOptionPane counts; the first one showing is answered.
				if (w instanceof JDialog && w.isShowing() && find(w, JOptionPane.class, null) != null) {
					find(w, AbstractButton.class, text).doClick();
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * The showing window of the kind, or null.
	 */
	public static Window showing(Class<? extends Window> kind) {
		for (Window w : Window.getWindows()) {
			if (kind.isInstance(w) && w.isShowing())
				return w;
		}
		return null;
	}

	/**
	 * The fleet's action of the name that the solar window offers for a click on an object.
	 */
	public static SolarObjectAction solarObjectAction(Fleet fleet, String name) throws Exception {
		Field field = Fleet.class.getDeclaredField("solarObjectActions");
		field.setAccessible(true);
		for (SolarObjectAction action : (SolarObjectAction[]) field.get(fleet)) {
			if (action.getName().equals(name))
				return action;
		}
		// Null when no action has that name.
		return null;
	}

	/**
	 * Gives the order as the game's windows do: on the event thread, holding the big lock.
	 */
	public static void locked(Runnable order) throws Exception {
		// Event thread first, then the lock, the same order the game's windows take them.
		SwingUtilities.invokeAndWait(holdingTheLock(order));
	}

	/**
	 * Gives the order as {@link #locked} does, but returns at once: for an order that opens a
	 * modal dialog.
	 */
	public static void lockedLater(Runnable order) {
		// Returns before the order runs, so the caller can answer the modal dialog it opens.
		SwingUtilities.invokeLater(holdingTheLock(order));
	}

	private static Runnable holdingTheLock(Runnable order) {
		return () -> {
			ReentrantLock lock = BigLock.getLock();
			// Locked before the try, so unlock runs only after a lock that was taken, even when
			// the order throws.
			lock.lock();
			try {
				order.run();
			} finally {
				lock.unlock();
			}
		};
	}

	/**
	 * A second fleet of all the fleet's members but one, set apart as the split does.
	 */
	public static Fleet splitOff(DiasporaContext context, Fleet fleet) throws Exception {
		Fleet other = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), "other"));
		locked(() -> {
			// init runs before members are moved. subList(1, …) keeps the first member in the
			// original fleet; a one-member fleet moves no one.
			other.init(context);
			for (FleetMember member : fleet.getConstituents().subList(1, fleet.getConstituents().size()))
				member.setFleet(other);
			other.spawnFrom(fleet);
		});
		return other;
	}

	/**
	 * Polls the condition on the event thread until it holds, or fails after the timeout.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
		AtomicBoolean holds = new AtomicBoolean();
		while (true) {
			// The condition runs on the event thread, which owns the Swing state it reads. The
			// AtomicBoolean carries the result back. A checked exception is wrapped because a
			// Runnable cannot throw one.
			SwingUtilities.invokeAndWait(() -> {
				try {
					holds.set(condition.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (holds.get())
				return;
			// The deadline is checked after each try, so the condition always gets at least one
			// look. Polls every 50 ms.
			if (System.currentTimeMillis() > deadline)
				throw new IllegalStateException("condition not met in " + TIMEOUT_MILLIS + " ms");
			Thread.sleep(50L);
		}
	}

	/**
	 * The first component of the kind in the container: with the text or tooltip, for buttons, or with
	 * the model's class name, for tables.
	 */
	public static <T extends Component> T find(Container container, Class<T> kind, String text) {
		// Depth first: each child is checked before its descendants. A null text matches any
		// component of the kind. Tables match on the model's full class name.
		for (Component c : container.getComponents()) {
			if (kind.isInstance(c) && (text == null
					|| c instanceof AbstractButton && (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText()))
					|| c instanceof JTable && text.equals(((JTable) c).getModel().getClass().getName())))
				return kind.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, kind, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
