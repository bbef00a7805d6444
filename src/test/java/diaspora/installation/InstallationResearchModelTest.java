/*
 * Walks the research screen of a one-ship test fleet. The test moves 20 modules from the cargo bay
 * to research and opens the add-facility dialog from the member's last info panel. It picks the
 * first facility type with 20 modules, then checks that the facility shows in the panel's table
 * and starts a research task once the clock runs. Model changes are made under BigLock, Swing
 * reads and clicks run on the Swing thread, and the test thread polls with deadlines in between.
 */
package diaspora.installation;

import static diaspora.NewGame.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.info.InfoPanel;
import diaspora.installation.research.Facility;
import diaspora.installation.research.FacilityDesignDialog;
import diaspora.installation.research.FacilityResearchTask;
import diaspora.installation.research.FacilityView;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InstallationResearchModelTest {

	@Test
	void facilityChosenOnTheResearchScreenShowsThereAndStartsResearching() throws Exception {
		DiasporaContext context = NewGame.start();
		DefaultFleetMember freighter = (DefaultFleetMember) StartedFleet.create(context, Designation.Cargo);
		Installation installation = freighter.getHullModel().getInstallation();
		InstallationResearchModel research = installation.getResearchModel();
		ReentrantLock lock = BigLock.getLock();
		// Module counts change only while the big lock is held; the unlock sits in finally so a
		// failure cannot leave the lock held.
		lock.lock();
		try {
			InstallationCargoBayModel cargo = installation.getCargoBayModel();
			// Taking 20 modules from the cargo bay frees the 20 that research is given next.
			cargo.updateSpecifiedModules(cargo.getSpecifiedModules() - 20);
			research.updateSpecifiedModules(20);
		} finally {
			lock.unlock();
		}
		// The member's info frame asks for its panels on the Swing thread; research has one now.
		AtomicReference<InfoPanel> screen = new AtomicReference<InfoPanel>();
		SwingUtilities.invokeAndWait(() -> {
			List<InfoPanel> panels = freighter.getInfoPanels();
			// The research panel is taken as the last panel in the list.
			screen.set(panels.get(panels.size() - 1));
		});
		// invokeLater rather than invokeAndWait: the button's handler does not return until the
		// dialog closes, so waiting on it would block the test thread that has to fill in the
		// dialog.
		SwingUtilities.invokeLater(() -> find(screen.get(), AbstractButton.class, "Add new facility...").doClick());
		FacilityDesignDialog dialog = null;
		// Checks every window every 20 ms, for up to 5 s, until the dialog is showing.
		for (long deadline = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < deadline; Thread.sleep(20)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof FacilityDesignDialog && w.isShowing())
					dialog = (FacilityDesignDialog) w;
			}
		}
		FacilityDesignDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			find(shown, JTable.class, null).setRowSelectionInterval(0, 0);
			// The spinner takes a Long; 20 uses all the modules research was given.
			find(shown, JSpinner.class, null).setValue(20L);
			find(shown, AbstractButton.class, "Ok").doClick();
		});
		// The add button's handler goes on once the dialog has closed; the table learns of the
		// facility on the Swing thread after that.
		JTable facilities = find(screen.get(), JTable.class, FacilityView.class.getName());
		AtomicInteger rows = new AtomicInteger();
		for (long deadline = System.currentTimeMillis() + 5000; rows.get() == 0 && System.currentTimeMillis() < deadline; Thread.sleep(20))
			SwingUtilities.invokeAndWait(() -> rows.set(facilities.getRowCount()));
		assertEquals(1, rows.get());
		assertEquals(1, research.getFacilities().size());

		Facility facility = research.getFacilities().get(0);
		// Once the clock runs, the facility's task must become a FacilityResearchTask; runUntil
		// gives up after 15000 ms.
		assertTrue(StartedFleet.runUntil(context, () -> facility.getTask() instanceof FacilityResearchTask, 15000));
		assertEquals(20, research.getModules());
		// The single facility holds all 20 research modules.
		assertEquals(20, facility.getModules());
	}

}
