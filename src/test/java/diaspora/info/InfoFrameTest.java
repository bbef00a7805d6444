/*
 * Opens the system information frame for the player's starting system on its "Fleets" tab. It
 * checks the title label, the tab order and which tab is selected. It then asks the System tab to
 * select the last body and waits for that body's row to be selected. Tab names are read from each
 * tab component's name, not from the tab title.
 */
package diaspora.info;

import static org.junit.jupiter.api.Assertions.assertEquals;

import diaspora.DiasporaContext;
import diaspora.NewGame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.SolarObject;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InfoFrameTest {

	@Test
	void systemInformationOpensOnTheNamedTabAndSelectsTheBody() throws Exception {
		DiasporaContext context = NewGame.startInCluster();
		SolarModel home = context.getFactionManager().getPlayerFaction().getFleetsList().get(0).getSolarModel();

		// showInfo runs on the Swing thread; the frame is then found among all windows by its
		// "System View" title.
		SwingUtilities.invokeAndWait(() -> context.getFrameManager().getSystemInfoFrame().showInfo(home.getInfoGenerator(), "Fleets"));
		InfoFrame frame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof InfoFrame && w.isShowing() && "System View".equals(((InfoFrame) w).getTitle()))
				frame = (InfoFrame) w;
		}
		// The final copy lets the lambdas below use the frame that the loop found.
		InfoFrame info = frame;
		JTabbedPane tabs = NewGame.find(info, JTabbedPane.class, null);
		assertEquals(home.getName(), NewGame.find(info, JLabel.class, null).getText());

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.add(tabs.getTabComponentAt(i).getName());
		assertEquals(Arrays.asList("System", "Resources", "Fleets", "Sovereignty", "Variables"), names);
		// await polls until the selected tab is "Fleets" rather than reading it once.
		NewGame.await(() -> "Fleets".equals(tabs.getTabComponentAt(tabs.getSelectedIndex()).getName()));

		// Selecting a body on the system tab selects its row.
		SolarObject body = home.getSystemObjects().get(home.getSystemObjects().size() - 1);
		SwingUtilities.invokeAndWait(() -> info.selectTab("System", body));
		JTable table = NewGame.find(info, JTable.class, null);
		// Column 0 of the selected row must hold the body's name.
		NewGame.await(() -> table.getSelectedRow() >= 0 && body.getName().equals(table.getValueAt(table.getSelectedRow(), 0)));
	}
}
