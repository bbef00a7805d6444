/*
 * Builds a three-tab panel, one table each for a faction's variable definitions, its global
 * variables and its per-system variables, with each table backed by a view over the matching set
 * on the faction. Each tab's add and delete actions open modal dialogs or read the table
 * selection, then change the faction's sets directly rather than the views; the tables show the
 * change because their views stay hooked to those sets until dispose is called. The only shared
 * state is the faction, the context passed to the dialogs and the three views.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.command.ToolAction;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.definition.FactionVariableDefinitionSetView;
import diaspora.faction.variable.definition.NewFactionVariableDefinitionDialog;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.global.FactionGlobalVariableSetView;
import diaspora.faction.variable.global.NewFactionGlobalVariableDialog;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.faction.variable.system.FactionSystemVariableSetView;
import diaspora.faction.variable.system.NewFactionSystemVariableDialog;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * A faction's variables, for its agents to read and set: the definitions (key and type), the
 * global variables and the variables held per system. Each tab adds and deletes its own entries;
 * deleting a definition deletes the variables made from it.
 */
@SuppressWarnings("serial")
public class FactionVariablesViewPanel extends InfoPanel {
	private final DiasporaContext context;
	private final Faction faction;
	/**
	 * The three views are built once in the constructor and live as long as the panel; each is the
	 * model of one tab's table.
	 */
	private final FactionVariableDefinitionSetView definitionView;
	private final FactionGlobalVariableSetView globalView;
	private final FactionSystemVariableSetView systemView;

	public FactionVariablesViewPanel(final DiasporaContext context, final Faction faction) {
		super("Variables");
		this.context = context;
		this.faction = faction;
		// Each view wraps the faction's own set, so any code that changes these sets is reflected
		// in the tables while the panel is attached.
		definitionView = new FactionVariableDefinitionSetView(faction.getFactionVariableDefinitions());
		globalView = new FactionGlobalVariableSetView(faction.getFactionGlobalVariables());
		systemView = new FactionSystemVariableSetView(faction.getFactionSystemVariables());

		setLayout(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		// The tab order set here is the order the user sees: definitions first, then global, then
		// systems.
		tabs.add("Definitions", createDefinitionsPanel());
		tabs.add("Global", createGlobalPanel());
		tabs.add("Systems", createSystemsPanel());
		add(tabs, BorderLayout.CENTER);

		setPreferredSize(new Dimension(400, 200));
	}

	private Component createDefinitionsPanel() {
		final JTable table = createTable(definitionView);
		ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new definition") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog's result is read right after setVisible returns, so these steps rely
				// on the dialog blocking until it is closed.
				NewFactionVariableDefinitionDialog dialog = new NewFactionVariableDefinitionDialog(SwingUtilities.getWindowAncestor(FactionVariablesViewPanel.this), context);
				dialog.pack();
				dialog.setLocationRelativeTo(FactionVariablesViewPanel.this);
				dialog.setVisible(true);
				if (dialog.isCancelled())
					return;
				// A key that is already defined shows an error and adds nothing, so add is only
				// reached with a key that is not yet in the set.
				if (faction.getFactionVariableDefinitions().get(dialog.getKey()) != null) {
					JOptionPane.showMessageDialog(FactionVariablesViewPanel.this, "A variable named \"" + dialog.getKey() + "\" is already defined",
							"Unable to define", JOptionPane.ERROR_MESSAGE);
					return;
				}
				faction.getFactionVariableDefinitions().add(dialog.getKey(), dialog.getTermType());
			}
		};
		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete definition") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Selected rows are turned into definitions before anything is removed. The table
				// sorts, so each view row is converted to its model row first; for example, after
				// a descending sort view row 0 may be model row 2.
				List<FactionVariableDefinition> selected = new ArrayList<FactionVariableDefinition>();
				for (int row : table.getSelectedRows())
					selected.add(definitionView.getDefinition(table.convertRowIndexToModel(row)));
				// An empty selection returns without asking, and anything but OK in the confirm
				// dialog returns without deleting.
				if (selected.isEmpty() || JOptionPane.showConfirmDialog(FactionVariablesViewPanel.this,
						"Delete the definitions and every variable made from them?", "Confirm", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
				// For each definition, its global and system variables are removed before the
				// definition itself, so no variable is ever left whose key has no definition.
				for (FactionVariableDefinition definition : selected) {
					faction.getFactionGlobalVariables().removeAll(definition.getKey());
					faction.getFactionSystemVariables().removeAll(definition.getKey());
					faction.getFactionVariableDefinitions().remove(definition.getKey());
				}
			}
		};
		return createTablePanel(table, addAction, deleteAction);
	}

	private Component createGlobalPanel() {
		final JTable table = createTable(globalView);
		ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new global variable") {

			@Override
			public void actionPerformed(ActionEvent e) {
				NewFactionGlobalVariableDialog dialog = new NewFactionGlobalVariableDialog(SwingUtilities.getWindowAncestor(FactionVariablesViewPanel.this), context, faction);
				dialog.pack();
				dialog.setLocationRelativeTo(FactionVariablesViewPanel.this);
				dialog.setVisible(true);
				// A cancelled dialog, or one closed with no definition chosen, changes nothing.
				if (dialog.isCancelled() || dialog.getDefinition() == null)
					return;
				// The global key is built from the definition alone, so a faction holds at most
				// one global variable per definition.
				FactionGlobalVariableKey key = new FactionGlobalVariableKey(dialog.getDefinition());
				// The variable starts unset; agents give it its value. An existing one is kept.
				if (!faction.getFactionGlobalVariables().getFactionGlobalVariables().containsKey(key))
					faction.getFactionGlobalVariables().addUpdate(key, null);
			}
		};
		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete global variable") {

			@Override
			public void actionPerformed(ActionEvent e) {
				List<FactionGlobalVariableKey> selected = new ArrayList<FactionGlobalVariableKey>();
				// As with definitions, keys are gathered through the row sorter's model index
				// before any removal can change the table.
				for (int row : table.getSelectedRows())
					selected.add(globalView.getVariable(table.convertRowIndexToModel(row)).getKey());
				// Unlike definitions, variables are deleted without a confirm dialog, and an empty
				// selection simply loops over nothing.
				for (FactionGlobalVariableKey key : selected)
					faction.getFactionGlobalVariables().remove(key);
			}
		};
		return createTablePanel(table, addAction, deleteAction);
	}

	private Component createSystemsPanel() {
		final JTable table = createTable(systemView);
		ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new system variable") {

			@Override
			public void actionPerformed(ActionEvent e) {
				NewFactionSystemVariableDialog dialog = new NewFactionSystemVariableDialog(SwingUtilities.getWindowAncestor(FactionVariablesViewPanel.this), context, faction);
				dialog.pack();
				dialog.setLocationRelativeTo(FactionVariablesViewPanel.this);
				dialog.setVisible(true);
				// All three of cancel, a missing definition and a missing system leave the
				// variables unchanged.
				if (dialog.isCancelled() || dialog.getDefinition() == null || dialog.getSolarModel() == null)
					return;
				// The key pairs the definition with the constant for the chosen system, so one
				// definition can have a separate variable in each system.
				FactionSystemVariableKey key = new FactionSystemVariableKey(dialog.getDefinition(), SystemConstant.getConstant(dialog.getSolarModel()));
				// The variable starts unset; agents give it its value. An existing one is kept.
				if (!faction.getFactionSystemVariables().getFactionSystemVariables().containsKey(key))
					faction.getFactionSystemVariables().addUpdate(key, null);
			}
		};
		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete system variable") {

			@Override
			public void actionPerformed(ActionEvent e) {
				List<FactionSystemVariableKey> selected = new ArrayList<FactionSystemVariableKey>();
				for (int row : table.getSelectedRows())
					selected.add(systemView.getVariable(table.convertRowIndexToModel(row)).getKey());
				for (FactionSystemVariableKey key : selected)
					faction.getFactionSystemVariables().remove(key);
			}
		};
		return createTablePanel(table, addAction, deleteAction);
	}

	/**
	 * All three tables share these settings; the views are passed in as plain table models.
	 */
	private static JTable createTable(AbstractTableModel model) {
		JTable table = new JTable(model);
		// The automatic row sorter lets the user sort by any column, which is why every action
		// maps view rows back to model rows.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Several rows, contiguous or not, can be selected so that one delete can remove many
		// entries.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return table;
	}

	/**
	 * The table with a vertical toolbar; delete is enabled only while rows are selected.
	 */
	private static JPanel createTablePanel(final JTable table, ToolAction addAction, final ToolAction deleteAction) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		// Delete starts disabled because a new table has no selection; the listener below keeps it
		// in step from then on.
		deleteAction.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Events sent while the selection is still being dragged are skipped, so the
				// action is updated once per finished change.
				if (!e.getValueIsAdjusting())
					deleteAction.setEnabled(table.getSelectedRowCount() > 0);
			}
		});
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.add(new JButton(addAction));
		toolBar.add(new JButton(deleteAction));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Unhooks the three table models from the faction's variable sets.
	 */
	@Override
	public void dispose() {
		// After these calls the tables no longer follow changes to the faction's sets.
		definitionView.dispose();
		globalView.dispose();
		systemView.dispose();
	}
}
