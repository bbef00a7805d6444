/*
 * Shows, in a table, the faction's system variables whose key names this solar model's system, by
 * wrapping the faction's whole variable set in a table model and hiding the other systems' rows
 * with a row filter. The add action asks a dialog for a definition and stores an unset variable
 * under a key that pairs that definition with this system. The delete action removes every
 * selected variable from the faction's set. The delete button is enabled only while at least one
 * row is selected.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.faction.variable.system.FactionSystemVariableSetView;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

/**
 * The variables tab of a solar model's information: the faction's system variables held for this
 * system. New variables are made for this system from one of the faction's definitions; they
 * start unset, for the faction's agents to set.
 */
@SuppressWarnings("serial")
public class SolarFactionVariablesViewPanel extends InfoPanel {
	/**
	 * Table model over all of the faction's system variables, for every system; it is released in
	 * dispose.
	 */
	private final FactionSystemVariableSetView view;

	public SolarFactionVariablesViewPanel(final DiasporaContext context, final Faction faction, final SolarModel solarModel) {
		super("Variables");
		// The model holds rows for every system, so view rows and model rows differ once the
		// filter below is installed.
		this.view = new FactionSystemVariableSetView(faction.getFactionSystemVariables());

		setLayout(new BorderLayout());

		final JTable table = new JTable(view);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Only this system's variables are shown.
		final SystemConstant system = SystemConstant.getConstant(solarModel);
		// The entry identifier is the model row index, so the filter looks up that row's variable
		// and keeps it only when its key's system equals this system's constant.
		TableRowSorter<FactionSystemVariableSetView> sorter = new TableRowSorter<FactionSystemVariableSetView>(view);
		sorter.setRowFilter(new RowFilter<FactionSystemVariableSetView, Integer>() {
			@Override
			public boolean include(RowFilter.Entry<? extends FactionSystemVariableSetView, ? extends Integer> entry) {
				return system.equals(entry.getModel().getVariable(entry.getIdentifier()).getKey().getSystem());
			}
		});
		table.setRowSorter(sorter);

		// Creates a variable for this system from a definition chosen in the dialog.
		final ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new system variable") {
			@Override
			public void actionPerformed(ActionEvent e) {
				NewSolarFactionSystemVariableDialog dialog = new NewSolarFactionSystemVariableDialog(SwingUtilities.getWindowAncestor(SolarFactionVariablesViewPanel.this), context, faction);
				dialog.pack();
				dialog.setLocationRelativeTo(SolarFactionVariablesViewPanel.this);
				dialog.setVisible(true);
				// The dialog's result is read after setVisible returns; a cancelled dialog or one
				// with no definition chosen creates nothing.
				if (dialog.isCancelled() || dialog.getDefinition() == null)
					return;
				// The key joins the chosen definition with this solar model's system constant, the
				// same constant the row filter compares against.
				FactionSystemVariableKey key = new FactionSystemVariableKey(dialog.getDefinition(), SystemConstant.getConstant(solarModel));
				// An existing variable is kept as it is.
				if (!faction.getFactionSystemVariables().getFactionSystemVariables().containsKey(key))
					faction.getFactionSystemVariables().addUpdate(key, null);
			}
		};
		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete system variable") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// All keys are gathered before any removal, so no view index is converted to a
				// model index after the set has already changed.
				List<FactionSystemVariableKey> selected = new ArrayList<FactionSystemVariableKey>();
				// Selected indexes are view rows; without the conversion a filtered table would
				// map them to other systems' variables.
				for (int row : table.getSelectedRows())
					selected.add(view.getVariable(table.convertRowIndexToModel(row)).getKey());
				for (FactionSystemVariableKey key : selected)
					faction.getFactionSystemVariables().remove(key);
			}
		};
		// Starts disabled because nothing is selected yet; the listener below turns it on.
		deleteAction.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still being dragged are skipped; only the
				// final selection sets the button.
				if (!e.getValueIsAdjusting())
					deleteAction.setEnabled(table.getSelectedRowCount() > 0);
			}
		});

		JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		toolbar.add(new JButton(addAction));
		toolbar.add(new JButton(deleteAction));
		toolbar.setFloatable(false);

		add(new JScrollPane(table), BorderLayout.CENTER);
		add(toolbar, BorderLayout.EAST);

		setPreferredSize(new Dimension(400, 200));
	}

	/**
	 * Unhooks the table model from the faction's variable set.
	 */
	@Override
	public void dispose() {
		view.dispose();
	}
}
