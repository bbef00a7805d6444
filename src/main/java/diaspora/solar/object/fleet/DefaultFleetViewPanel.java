package diaspora.solar.object.fleet;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.info.InfoPanel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.ShipyardSummaryRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleProperty;
import diaspora.renderer.DoublePropertyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressMaxOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.DockSummary;
import diaspora.solar.object.fleet.member.DockSummaryRenderer;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The members of a fleet, as the fleet's first info tab. For the player's own fleets the tool
 * bar opens a member's properties, splits the selected members off into a new fleet, destroys
 * them, or (in wizard mode) adds ships through the create-fleet wizard.
 */
public class DefaultFleetViewPanel extends InfoPanel {

	protected final Fleet fleet;
	protected final DiasporaContext context;
	protected final FleetView memberView;
	protected final JTable memberTable;
	protected final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);

	/** Periodic refresh task to cancel when the frame is no longer shown. */
	private ScheduledFuture<?> renderFuture;

	private final Runnable renderRunnable = new Runnable() {
		public void run() {
			memberView.update();
		}
	};

	public DefaultFleetViewPanel(final Fleet fleet, final DiasporaContext context) {
		this(fleet, context, true);
	}

	/**
	 * @param manage whether the tool bar offers the split, destroy and create actions
	 */
	protected DefaultFleetViewPanel(final Fleet fleet, final DiasporaContext context, final boolean manage) {
		super("Fleet");
		this.fleet = fleet;
		this.context = context;
		setLayout(new BorderLayout());

		memberView = new FleetView(fleet);
		memberTable = new JTable(memberView);
		memberTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		memberTable.getTableHeader().setReorderingAllowed(false);
		final TableRowSorter<FleetView> sorter = new TableRowSorter<FleetView>(memberView);
		sorter.setSortsOnUpdates(true);
		sorter.toggleSortOrder(FleetView.COL_MEMBER);
		memberTable.setRowSorter(sorter);
		memberTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		memberTable.setDefaultRenderer(Designation.class, new DesignationRenderer());
		memberTable.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		memberTable.setDefaultRenderer(Long.class, new LongRenderer());
		memberTable.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
		memberTable.setDefaultRenderer(DockSummary.class, new DockSummaryRenderer());
		memberTable.setDefaultRenderer(ShipyardSummary.class, new ShipyardSummaryRenderer());
		memberTable.setDefaultRenderer(DoubleProperty.class, new DoublePropertyRenderer());
		add(new JScrollPane(memberTable), BorderLayout.CENTER);

		final JButton properties = addTool("dias_information.png", "show member properties", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final List<FleetMember> selected = getSelectedMembers();
				if (selected.size() == 1) {
					context.getFrameManager().getFleetMemberFrame().showInfo(selected.get(0).getInfoGenerator());
				}
			}
		});
		final List<JButton> manageButtons = new ArrayList<JButton>();
		if (manage) {
			manageButtons.add(addTool("dias_arrow_redo.png", "split the selected members into a new fleet", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					split();
				}
			}));
			manageButtons.add(addTool("dias_delete.png", "destroy the selected members", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					destroyMembers();
				}
			}));
			if (context.isWizardMode()) {
				addTool("dias_add.png", "add ships to the fleet", new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						final CreateFleetWizard wizard = new CreateFleetWizard(SwingUtilities.getWindowAncestor(DefaultFleetViewPanel.this), fleet, context);
						wizard.pack();
						wizard.setVisible(true);
						wizard.dispose();
					}
				});
			}
		}
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.EAST);

		memberTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				final int selected = memberTable.getSelectedRowCount();
				properties.setEnabled(selected == 1);
				// Some member has to stay behind in this fleet.
				for (JButton button : manageButtons) {
					button.setEnabled(selected > 0 && selected < memberView.getRowCount());
				}
			}
		});
		setPreferredSize(new Dimension(600, 300));
	}

	private JButton addTool(final String icon, final String tip, final ActionListener listener) {
		final JButton button = new JButton(IconLoader.getIcon("diaspora/icons/" + icon));
		button.setToolTipText(tip);
		button.addActionListener(listener);
		button.setEnabled(false);
		toolBar.add(button);
		return button;
	}

	private List<FleetMember> getSelectedMembers() {
		final List<FleetMember> members = new ArrayList<FleetMember>();
		for (int row : memberTable.getSelectedRows()) {
			members.add(memberView.getMember(memberTable.convertRowIndexToModel(row)));
		}
		return members;
	}

	/**
	 * A new fleet of this fleet's faction, at its place, holding the given members.
	 */
	private Fleet spawn(final List<FleetMember> members, final String name) {
		final Fleet spawned = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
		spawned.init(context);
		for (FleetMember member : members) {
			member.setFleet(spawned);
		}
		spawned.spawnFrom(fleet);
		return spawned;
	}

	/**
	 * The selected members leave in a new fleet; the split dialog then shares out the cargo and
	 * the inhabitants. Cancelling it brings everything back into this fleet.
	 */
	private void split() {
		final List<FleetMember> members = getSelectedMembers();
		if (members.isEmpty() || members.size() >= memberView.getRowCount()) {
			return;
		}
		final Fleet newFleet = spawn(members, fleet.getName() + " (split)");
		final FleetSplitDialog dialog = new FleetSplitDialog(SwingUtilities.getWindowAncestor(this), fleet, newFleet, context);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			new JoinRendezvousAction().doRendezvous(newFleet, fleet);
		}
	}

	/**
	 * The selected members are set apart in a fleet of their own, from which the destroy dialog
	 * lets cargo and inhabitants be saved; on Ok they are destroyed, on Cancel they rejoin.
	 */
	private void destroyMembers() {
		final List<FleetMember> members = getSelectedMembers();
		if (members.isEmpty() || members.size() >= memberView.getRowCount()) {
			return;
		}
		final Fleet doomed = spawn(members, fleet.getName() + " (destroy)");
		final FleetMemberDestroyDialog dialog = new FleetMemberDestroyDialog(SwingUtilities.getWindowAncestor(this), fleet, doomed, context);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			new JoinRendezvousAction().doRendezvous(doomed, fleet);
		} else {
			// Destroying the fleet destroys its members.
			doomed.destroy();
		}
	}

	@Override
	public void dispose() {
		setParentFrameVisible(false);
		memberView.dispose();
	}

	/**
	 * While the frame is shown, the member table is refreshed every 100 ms.
	 */
	@Override
	public void setParentFrameVisible(boolean active) {
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			if (active) {
				if (renderFuture == null || renderFuture.isCancelled()) {
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
						public void run() {
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception e) {
							}
						}
					}, 100, 100, TimeUnit.MILLISECONDS);
				}
			} else if (renderFuture != null) {
				renderFuture.cancel(false);
				renderFuture = null;
			}
		} finally {
			lock.unlock();
		}
	}
}
