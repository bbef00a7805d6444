/*
 * Builds a two-table capture screen: the left table lists the loser's capturable ships, the right
 * one those chosen, and two buttons between them move the selected rows across. Both tables are
 * backed by CaptureFleetView models, so a move is a removal from one model and an addition to the
 * other. Only on Ok is each chosen ship moved into the winner's fleet, after which the dialog is
 * handed the next panel.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.DoublePropertyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Lets the winner of an engagement choose which of the loser's capturable ships to take. On Ok
 * the captured ships join the winner's fleet, and the next loot panel is shown.
 */
public class EngagementLootCapturePanel extends JPanel {

	/**
	 * Kept so capture() can move on to the next loot panel.
	 */
	private final EngagementDialog dialog;
	private final Fleet fleetWinner;
	private final JPanel nextPanel;
	
	//the ships that can still be taken
	private final CaptureFleetView available;
	//the ships chosen for capture
	private final CaptureFleetView captured = new CaptureFleetView();
	
	/**
	 * @param capturable the loser's ships that survived to be captured, already inflated for the
	 * winner's faction
	 * @param nextPanel the panel shown once the captures are settled
	 */
	public EngagementLootCapturePanel(final EngagementDialog dialog,
			final Fleet fleetWin, final Fleet fleetLose, final List<FleetMember> capturable,
			final DiasporaContext context, final JPanel nextPanel) {
		super(new BorderLayout());
		this.dialog = dialog;
		this.fleetWinner = fleetWin;
		this.nextPanel = nextPanel;
		// Every capturable ship starts on the left; the captured view starts empty.
		this.available = new CaptureFleetView(capturable);
		
		final JTable availableTable = createTable(available);
		final JTable capturedTable = createTable(captured);
		
		final JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		buttons.add(Box.createVerticalGlue());
		// The release button is the capture button with the table and the two views swapped.
		buttons.add(createMoveButton(">", "capture", availableTable, available, captured));
		buttons.add(createMoveButton("<", "release", capturedTable, captured, available));
		buttons.add(Box.createVerticalGlue());
		
		final JPanel centre = new JPanel(new BorderLayout());
		centre.add(getTitledPanel(new JScrollPane(availableTable), fleetLose.getName()), BorderLayout.CENTER);
		centre.add(buttons, BorderLayout.EAST);
		
		// GridLayout(1, 2) gives both halves equal width, so the move buttons take their room out
		// of the left half.
		final JPanel tables = new JPanel(new java.awt.GridLayout(1, 2));
		tables.add(centre);
		tables.add(getTitledPanel(new JScrollPane(capturedTable), "Captured by " + fleetWin.getName()));
		add(tables, BorderLayout.CENTER);
		
		final JPanel ps = new JPanel(new FlowLayout());
		final JButton buttonSubmit = new JButton("Ok");
		buttonSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				capture();
			}
		});
		ps.add(buttonSubmit);
		add(ps, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(1200, 600));
	}
	
	private final JPanel getTitledPanel(final Component component, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}
	
	private JTable createTable(final CaptureFleetView view) {
		final JTable table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Rows need not be adjacent to be selected together, so one click of a move button can
		// move many ships.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Renderers are registered per column class, so each column is drawn by the renderer for
		// the class CaptureFleetView reports for it.
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
		table.setDefaultRenderer(DoubleProperty.class, new DoublePropertyRenderer());
		return table;
	}
	
	/**
	 * A button moving the selected rows of one view to the other.
	 */
	private JButton createMoveButton(final String text, final String tip, final JTable fromTable,
			final CaptureFleetView from, final CaptureFleetView to) {
		final JButton button = new JButton(text);
		button.setToolTipText(tip);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final List<FleetMember> moved = new LinkedList<FleetMember>();
				// All selected members are looked up before either view changes, so the later row
				// numbers still point at the ships that were selected. convertRowIndexToModel
				// gives the same number while the table has no sorter.
				for (int row : fromTable.getSelectedRows()) {
					moved.add(from.get(fromTable.convertRowIndexToModel(row)));
				}
				fromTable.clearSelection();
				from.remove(moved);
				to.add(moved);
			}
		});
		return button;
	}
	
	/**
	 * The captured ships join the winner's fleet; then the next loot panel takes over.
	 */
	private void capture() {
		// Only members still in the captured view when Ok is pressed change fleet, and each has
		// recover() called after joining.
		for (FleetMember member : captured.getMembers()) {
			member.setFleet(fleetWinner);
			member.recover();
		}
		// The dialog is told to show the next panel only after every captured member has moved.
		dialog.nextLoot(nextPanel);
	}
}
