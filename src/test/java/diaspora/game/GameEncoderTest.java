/*
 * Tests that a game saved from the galaxy window's File menu loads back and saves again unchanged,
 * and that big integers survive the save format. The first test saves with Save As, decodes the
 * gzip file, loads it with Load, waits for the new galaxy frame and its restore to finish,
 * compares the two games, then saves with Save and compares the two files. The menu, choose and
 * decode helpers drive Swing from the test thread by posting clicks and polling open windows. The
 * second test writes values with GameEncoder and reads them back in the same order with
 * AbstractDecoder10.
 */
package diaspora.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.faction.Faction;
import diaspora.galactic.GameGalacticFrame;
import diaspora.solar.object.fleet.Fleet;
import diaspora.time.PauseLock;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Save As, Load and Save in the galaxy window.
 */
class GameEncoderTest {

	/**
	 * JUnit supplies a new temporary directory for each test, so save files never collide between
	 * runs.
	 */
	@TempDir
	File dir;

	@Test
	void gameSavedFromTheGalaxyWindowLoadsBackIntoTheSameState() throws Exception {

		DiasporaContext context = NewGame.startInCluster();
		// The chooser is given the bare name "game" below, so the test expects Save As to add the
		// .dsf extension.
		File file = new File(dir, "game.dsf");

		// Save As... asks for a file; the game is written to it in the background.
		menu(context, "Save As...");
		choose(new File(dir, "game"));
		// Saving runs in the background, so the test polls until the file appears before decoding
		// it.
		NewGame.await(file::exists);
		SaveFile saved = decode(file);

		// Load... replaces the running game with the one in the file.
		PauseLock held = new PauseLock("test");
		// The lambda below cannot assign a local variable, so the frame's context is passed out
		// through this reference.
		AtomicReference<DiasporaContext> loaded = new AtomicReference<DiasporaContext>();
		// This snapshot of the windows lets the poll tell the newly opened galaxy frame from the
		// one already on screen.
		List<Window> before = Arrays.asList(Window.getWindows());
		menu(context, "Load...");
		choose(file);
		// The frame's context is private, so it is read by reflection.
		Field contextField = GameGalacticFrame.class.getDeclaredField("context");
		contextField.setAccessible(true);
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof GameGalacticFrame && w.isDisplayable() && !before.contains(w)) {
					// Holds the loaded game still, so it is saved as it was restored.
					loaded.set((DiasporaContext) contextField.get(w));
					// The clock is paused in the same poll that finds the frame, so the game
					// cannot advance between being restored and being compared or re-saved.
					loaded.get().getClock().pause(held);
					return true;
				}
			}
			return false;
		});
		DiasporaContext restored = loaded.get();
		// The cluster is restored under a progress dialog that is destroyed once the work is done.
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof GeneralProgressDialog && w.isShowing())
					return false;
			}
			// The restore counts as finished only when no progress dialog is showing and the
			// galactic model has been set.
			return restored.getGalacticModel() != null;
		});
		assertNotSame(context, restored);
		// The replaced game's work stops with it.
		assertTrue(context.getAsyncExecutorService().isShutdown());
		assertEquals(GameState.ACTIVE, restored.getGameStatusManager().getGameState());
		assertEquals(saved.getGeneratorKey().getUID(), restored.getGalacticModel().getGeneratorKey().getUID());
		assertEquals(describe(saved.getFactions()), describe(restored.getFactionManager().getFactions()));
		// The original game still holds its own state after its executor is shut down, so its
		// first player fleet can be compared with the restored one.
		Fleet fleet = context.getFactionManager().getPlayerFaction().getFleets().get(0);
		Fleet restoredFleet = restored.getFactionManager().getPlayerFaction().getFleets().get(0);
		assertEquals(fleet.getConstituents().size(), restoredFleet.getConstituents().size());
		assertEquals(fleet.getTotalInhabitants(), restoredFleet.getTotalInhabitants());
		assertEquals(fleet.getSolarModel().getUID(), restoredFleet.getSolarModel().getUID());

		// Save writes the loaded game back to the file it came from, without asking.
		Object key = Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
		menu(restored, "Save");
		// Save counts as done once the path exists and reports a different file key from the one
		// recorded above.
		NewGame.await(() -> file.exists() && !key.equals(Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey()));
		SaveFile resaved = decode(file);
		assertEquals(describe(saved.getFactions()), describe(resaved.getFactions()));
		assertEquals(saved.getPlayerNamedObjects(), resaved.getPlayerNamedObjects());
		assertEquals(saved.getGalacticModelSaveData().getScannedSystemUIDs(), resaved.getGalacticModelSaveData().getScannedSystemUIDs());
		// The clock may run briefly before it is paused, so the re-saved time may be later, but it
		// must never be earlier.
		assertTrue(resaved.getClockTimeInMillans() >= saved.getClockTimeInMillans());
	}

	@Test
	void bigIntegersOfEveryLengthComeBack() throws IOException {

		// Drams and treaty costs are written as a length and the two's-complement bytes.
		BigInteger[] values = { BigInteger.ZERO, BigInteger.valueOf(-1L), BigInteger.valueOf(255L),
				BigInteger.ONE.shiftLeft(1100), BigInteger.ONE.shiftLeft(2047).negate() };
		// The values span byte lengths: zero and -1 take one byte, 255 needs two (0x00 0xFF,
		// because a sign bit is required), 2^1100 takes 1100/8+1 = 138, and -2^2047 takes 2047/8+1
		// = 256, more than a single byte can count.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GameEncoder encoder = new GameEncoder(out, null);
		for (BigInteger value : values) {
			encoder.writeBigInteger(value);
		}
		// The encoder is closed before toByteArray, so any bytes it still buffers reach the
		// stream.
		encoder.close();
		// The values are read back in the same order they were written, because the stream holds
		// no separators other than the length prefixes.
		AbstractDecoder10 decoder = new AbstractDecoder10(new ByteArrayInputStream(out.toByteArray()), null);
		for (BigInteger value : values) {
			assertEquals(value, decoder.readBigInteger());
		}
	}

	/**
	 * The click is posted to the event thread and this method returns without waiting for it, so
	 * callers follow it with choose or an await.
	 */
	private static void menu(DiasporaContext context, String item) throws Exception {

		GameGalacticFrame frame = (GameGalacticFrame) context.getFrameManager().getGalaxyFrame();
		SwingUtilities.invokeLater(() -> {
			// The first menu in the galaxy frame's bar is taken to be File.
			JMenu file = frame.getJMenuBar().getMenu(0);
			NewGame.find(file.getPopupMenu(), AbstractButton.class, item).doClick();
		});
	}

	/**
	 * Picks the file in the file chooser that the menu item opened.
	 */
	private static void choose(File file) throws Exception {

		// Each poll scans the open windows for a file chooser and approves the file as soon as one
		// is showing.
		NewGame.await(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing windows are searched, so choosers in hidden or closed dialogs are
				// passed over.
				JFileChooser chooser = w.isShowing() ? NewGame.find(w, JFileChooser.class, null) : null;
				if (chooser != null) {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
					return true;
				}
			}
			return false;
		});
	}

	private static SaveFile decode(File file) throws IOException {

		// Save files are gzip-compressed, so the decoder reads through a GZIPInputStream.
		GameDecoder decoder = new GameDecoder(new GZIPInputStream(new FileInputStream(file)), null);
		SaveFile saveFile = decoder.readSaveFile();
		decoder.close();
		return saveFile;
	}

	/**
	 * Each faction with its fleets, agents, designs, limits and drams.
	 */
	private static List<String> describe(Iterable<Faction> factions) {

		// Each faction adds one line and each of its fleets one more, in iteration order, so
		// comparing two lists also checks that the order matches.
		List<String> result = new ArrayList<String>();
		for (Faction faction : factions) {
			result.add(faction.getUID() + " " + faction.getName() + " " + faction.getDrams() + " " + faction.getAgentsList().size()
					+ " agents " + faction.getShipDesignsList().size() + " designs " + faction.getFreightStoreLimits().keySet());
			for (Fleet fleet : faction.getFleets()) {
				result.add(fleet.getUID() + " " + fleet.getDescriptor().getName() + " " + fleet.getFreightStore().getItems().size() + " stores");
			}
		}
		return result;
	}
}
