/*
 * Formation-phase panel that shows the fleet's members in an InitialView table, with toolbar
 * actions to change the designation of selected members, dock selected mobile members into another
 * member, or undock them. Each action edits FleetMember objects directly and then calls updateView
 * to repaint the rows. The Commit button hands control to the owning dialog's startEngagement.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.DockSummaryRenderer;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

public class InitialViewPanel extends JPanel{
	private static final Logger logger = Logger.getLogger(InitialViewPanel.class.getName());
	
	private final DiasporaContext context;
	private final Fleet fleet;
	private final InitialView view;
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	
	public InitialViewPanel(DiasporaContext context, final EngagementDialog dlg, final Fleet fleet){
		this.context = context;
		this.fleet = fleet;
		view = new InitialView(fleet.getConstituents());
		
		setLayout(new BorderLayout());
		
		table = new JTable(view);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Toggling volume twice leaves it descending. The row sorter then puts designation in
		// front as the ascending primary key, with volume kept as the tie-breaker.
		table.getRowSorter().toggleSortOrder(InitialView.COL_VOLUME);
		table.getRowSorter().toggleSortOrder(InitialView.COL_VOLUME);
		table.getRowSorter().toggleSortOrder(InitialView.COL_DESIGNATION);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
	    table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
	    table.setDefaultRenderer(Long.class, new LongRenderer());
	    table.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
	    table.setDefaultRenderer(DockSummary.class, new DockSummaryRenderer());
		
		// Applies one chosen designation to every selected row; cancelling the dialog returns null
		// and changes nothing.
		ToolAction changeDesignation = new ToolAction(
				IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"),
				"change designation"){
			@Override
			public void actionPerformed(ActionEvent e) {
				Designation[] designations = Designation.values();
				Designation selected = (Designation)JOptionPane.showInputDialog(
						InitialViewPanel.this, 
						"Select designation", 
						"Change designation",
						JOptionPane.QUESTION_MESSAGE, 
						null, 
						designations, 
						null);
				if (selected != null){
					// View rows are converted to model indices because the sorter reorders the
					// displayed rows.
					for (int viewRowIdx : table.getSelectedRows()){
						int idx = table.convertRowIndexToModel(viewRowIdx);
						view.getMember(idx).setDesignation(selected);
					}
					updateView();
				}
			}
		};
		
		ToolAction dockMember = new ToolAction(
				IconLoader.getIcon("diaspora/icons/dias_connect.png"),
				"dock member"){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only mobile members are collected; other selected rows are skipped and add
				// nothing to totalVolume.
				int[] selected = table.getSelectedRows();
				List<FleetMember> dockables = new LinkedList<FleetMember>();
				long totalVolume = 0;
				for (int viewRowIdx : selected){
					int idx = table.convertRowIndexToModel(viewRowIdx);
					FleetMember member = view.getMember(idx);
					if (member.isMobile()){
						totalVolume += member.getVolume();
						dockables.add(member);
					}
				}
				if (dockables.size() > 0){
					List<FleetMember> available = new LinkedList<FleetMember>();
					for (FleetMember member : fleet.getConstituents()){
						// A candidate must have room for the combined volume of every selected
						// mobile member, since all of them go into the same dock.
						if (member.getDockModel().getAvailableCapacity() >= totalVolume){
							available.add(member);
						}
					}
					if (available.size() == 0){
						JOptionPane.showMessageDialog(
								InitialViewPanel.this, 
								"No fleet members have sufficient available capacity",
								"Unable to dock", 
								JOptionPane.ERROR_MESSAGE);
					} else {
						// Sorting by descending available capacity makes avArr[0], the default
						// choice, the roomiest dock.
						Collections.sort(available, new Comparator<FleetMember>(){
							@Override
							public int compare(FleetMember m1, FleetMember m2) {
								long cap1 = m1.getDockModel().getAvailableCapacity();
								long cap2 = m2.getDockModel().getAvailableCapacity();
								return Long.compare(cap2, cap1);
							}
						});
						FleetMember[] avArr = available.toArray(new FleetMember[available.size()]);
						FleetMember dock = (FleetMember)JOptionPane.showInputDialog(
								InitialViewPanel.this, 
								"Select dock", 
								"Select dock", 
								JOptionPane.PLAIN_MESSAGE, 
								null, 
								avArr, 
								avArr[0]);
						// The dialog returns null on cancel, in which case nothing is docked.
						if (dock != null){
							for (FleetMember dockable : dockables){
								dockable.setDocked(dock);
							}
							updateView();
						}
					}
				} else {
					JOptionPane.showMessageDialog(
							InitialViewPanel.this, 
							"No mobile fleet members selected",
							"Unable to dock", 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		
		// Undocks every selected row's member and then refreshes the table.
		ToolAction undockMember = new ToolAction(
				IconLoader.getIcon("diaspora/icons/dias_disconnect.png"),
				"undock member"){
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int viewRowIdx : table.getSelectedRows()){
					int idx = table.convertRowIndexToModel(viewRowIdx);
					view.getMember(idx).undock();
				}
				updateView();
			}
		};
		
		toolbar.add(new JButton(changeDesignation));
		toolbar.add(new JButton(dockMember));
		toolbar.add(new JButton(undockMember));
		
		add(new JScrollPane(table), BorderLayout.CENTER);
		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("Commit >");
		ok.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts the engagement with the formation as it stands; this panel does not
				// re-check it.
				dlg.startEngagement();
			}
		});
		buttonPanel.add(ok);
		add(buttonPanel, BorderLayout.SOUTH);

		JLabel review = new JLabel(
				"<html><b>Formation Phase</b>: " +
				"this is your last opportunity to change the formation of your fleet" +
				"</html>"
				);
		review.setFont(review.getFont().deriveFont(Font.ITALIC));
		add(review, BorderLayout.NORTH);
		setPreferredSize(new Dimension(400, 200));
	}
	
	/**
	 * Repaints the existing rows only; it works because members change in place and the row set
	 * never changes.
	 */
	public void updateView(){
		view.update();
	}
}
