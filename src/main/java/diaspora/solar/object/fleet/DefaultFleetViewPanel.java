package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.ShipyardSummaryRenderer;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The members of a fleet, as the fleet's first info tab. For the player's own fleets the tool
 * bar opens a member's properties, splits the selected members off into a new fleet, destroys
 * them, or (in wizard mode) adds ships through the create-fleet wizard.
 */
public class DefaultFleetViewPanel extends FleetTableViewPanel<FleetView> {

	protected final Fleet fleet;
	protected final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);

	public DefaultFleetViewPanel(final Fleet fleet, final DiasporaContext context) {
		// Fleets opened through this constructor always get the split, destroy and create tools.
		this(fleet, context, true);
	}

	/**
	 * @param manage whether the tool bar offers the split, destroy and create actions
	 */
	protected DefaultFleetViewPanel(final Fleet fleet, final DiasporaContext context, final boolean manage) {
		super("Fleet", context, new FleetView(fleet), FleetView.COL_MEMBER);
		this.fleet = fleet;
		// Several members may be selected at once, because split and destroy act on all of them.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(LongProgress.class, new LongProgressMaxOnlyRenderer());
		table.setDefaultRenderer(DockSummary.class, new DockSummaryRenderer());
		table.setDefaultRenderer(ShipyardSummary.class, new ShipyardSummaryRenderer());
		table.setDefaultRenderer(DoubleProperty.class, new DoublePropertyRenderer());

		final JButton properties = addTool("dias_information.png", "show member properties", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final List<FleetMember> selected = getSelectedMembers();
				if (selected.size() == 1) {
					context.getFrameManager().getFleetMemberFrame().showInfo(selected.get(0).getInfoGenerator());
				}
			}
		});
		// Only the tools that need a partial selection go here; the wizard button is kept out so
		// its state never changes.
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
				// Adding ships needs no selection, so this button stays enabled.
				addTool("dias_add.png", "add ships to the fleet", new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						final CreateFleetWizard wizard = new CreateFleetWizard(SwingUtilities.getWindowAncestor(DefaultFleetViewPanel.this), fleet, context);
						wizard.pack();
						wizard.setVisible(true);
						wizard.dispose();
					}
				}).setEnabled(true);
			}
		}
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.EAST);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				// For example, in a fleet of 3, selecting 1 or 2 members enables split and
				// destroy, while selecting 0 or 3 disables them.
				final int selected = table.getSelectedRowCount();
				properties.setEnabled(selected == 1);
				// Some member has to stay behind in this fleet.
				for (JButton button : manageButtons) {
					button.setEnabled(selected > 0 && selected < view.getRowCount());
				}
			}
		});
	}

	private JButton addTool(final String icon, final String tip, final ActionListener listener) {
		final JButton button = new JButton(IconLoader.getIcon("diaspora/icons/" + icon));
		button.setToolTipText(tip);
		button.addActionListener(listener);
		// Every tool starts disabled until a selection enables it. A tool that needs no selection
		// must be enabled by its caller.
		button.setEnabled(false);
		toolBar.add(button);
		return button;
	}

	private List<FleetMember> getSelectedMembers() {
		final List<FleetMember> members = new ArrayList<FleetMember>();
		for (int row : table.getSelectedRows()) {
			// Selected rows are view rows, mapped back to the model before reading members.
			members.add(view.getMember(table.convertRowIndexToModel(row)));
		}
		return members;
	}

	/**
	 * A new fleet of this fleet's faction, at its place, holding the given members.
	 */
	private Fleet spawn(final List<FleetMember> members, final String name) {
		// Each spawned fleet gets a fresh UID, even if it later rejoins.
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
		// This repeats the button rule, so a split never empties this fleet or makes an empty one.
		if (members.isEmpty() || members.size() >= view.getRowCount()) {
			return;
		}
		final Fleet newFleet = spawn(members, fleet.getName() + " (split)");
		final FleetSplitDialog dialog = new FleetSplitDialog(SwingUtilities.getWindowAncestor(this), fleet, newFleet, context);
		dialog.pack();
		dialog.setVisible(true);
		// isCancelled is read once the dialog has closed and setVisible has returned.
		if (dialog.isCancelled()) {
			// The split-off fleet is joined back into this one through the join rendezvous.
			new JoinRendezvousAction().doRendezvous(newFleet, fleet);
		}
	}

	/**
	 * The selected members are set apart in a fleet of their own, from which the destroy dialog
	 * lets cargo and inhabitants be saved; on Ok they are destroyed, on Cancel they rejoin.
	 */
	private void destroyMembers() {
		final List<FleetMember> members = getSelectedMembers();
		// The same rule as split: at least one member stays, and at least one is chosen.
		if (members.isEmpty() || members.size() >= view.getRowCount()) {
			return;
		}
		final Fleet doomed = spawn(members, fleet.getName() + " (destroy)");
		final FleetMemberDestroyDialog dialog = new FleetMemberDestroyDialog(SwingUtilities.getWindowAncestor(this), fleet, doomed, context);
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.isCancelled()) {
			// Cancelling joins the set-apart members back into this fleet.
			new JoinRendezvousAction().doRendezvous(doomed, fleet);
		} else {
			// Destroying the fleet destroys its members.
			doomed.destroy();
		}
	}

	@Override
	protected void updateView() {
		view.update();
	}

	@Override
	protected void disposeView() {
		view.dispose();
	}
}
