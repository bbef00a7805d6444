/*
 * Edits a faction's named freight store limits. The left list shows the names of the faction's
 * limit sets in sorted order, and selecting one hands that set to the table model, which shows one
 * row per freight type. Toolbar actions add, copy, delete, save and load sets, and each refreshes
 * the list through updateList. The edit action or a double click opens a dialog that writes the
 * chosen type's rules directly into the selected set, after which the table is refreshed from that
 * set.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.freight.FreightStoreLimits;
import diaspora.freight.FreightType;
import diaspora.freight.LimitInputDialog;
import diaspora.game.GameFactory;
import diaspora.info.InfoPanel;
import diaspora.renderer.BasisPointsPercentage;
import diaspora.renderer.BasisPointsPercentageProgressRenderer;
import diaspora.renderer.BasisPointsPercentageRenderer;
import diaspora.renderer.FreightTypeRenderer;
import diaspora.renderer.LongRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for creating, copying and deleting a faction's named freight store limits, and for
 * editing the limit, thresholds and limit prices of each freight type in the selected set.
 */
@SuppressWarnings("serial")
public class FactionFreightLimitsViewPanel extends InfoPanel {
	private final Faction faction;
	private final JList<String> limitsList = new JList<String>();
	/**
	 * Table model holding the selected set; when it holds null, the table shows no rows.
	 */
	private final LimitsView view = new LimitsView();
	private final JTable table = new JTable(view);

	public FactionFreightLimitsViewPanel(DiasporaContext context, Faction faction) {
		super("Freight Limits");
		this.faction = faction;
		setLayout(new BorderLayout());

		add(createListPanel(), BorderLayout.WEST);
		add(createLimitsPanel(), BorderLayout.CENTER);
		// Fills the list after createListPanel has installed the selection listener, so a restored
		// selection reaches the table.
		updateList();

		setPreferredSize(new Dimension(400, 200));
	}

	private JPanel createListPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Limits"));
		panel.setPreferredSize(new Dimension(250, 400));
		panel.add(new JScrollPane(limitsList), BorderLayout.CENTER);
		limitsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);

		toolBar.add(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new limits") {

			@Override
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(FactionFreightLimitsViewPanel.this, "Enter name");
				// A cancelled dialog returns null. An existing name is not replaced; that set is
				// selected instead.
				if (name != null) {
					// A new set starts with the default rules of a freshly built
					// FreightStoreLimits.
					if (faction.getFreightStoreLimits(name) == null) {
						faction.addFreightStoreLimits(name, new FreightStoreLimits());
						updateList();
					}
					// Setting the selection fires the list's selection listener, which shows this
					// set in the table.
					limitsList.setSelectedValue(name, true);
				}
			}
		});

		final ToolAction copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy limits") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// When no set matches the selected name, the action does nothing and shows no
				// dialog.
				FreightStoreLimits limits = faction.getFreightStoreLimits(limitsList.getSelectedValue());
				if (limits != null) {
					String name = JOptionPane.showInputDialog(FactionFreightLimitsViewPanel.this, "Enter name");
					// A cancelled dialog or a name the faction already holds leaves the faction
					// unchanged, with no message.
					if (name != null && faction.getFreightStoreLimits(name) == null) {
						// The copy goes through the persistent form, which carries every rule.
						faction.addFreightStoreLimits(name, new FreightStoreLimits(limits.getPersistenceLimits(),
								limits.getPersistenceImportThresholds(), limits.getPersistenceExportThresholds(),
								limits.getPersistenceAlertThresholds(), limits.getPersistenceImportLimitPrices(),
								limits.getPersistenceExportLimitPrices()));
						updateList();
						limitsList.setSelectedValue(name, true);
					}
				}
			}
		};
		copyAction.setEnabled(false);
		toolBar.add(copyAction);

		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete limits") {

			@Override
			public void actionPerformed(ActionEvent e) {
				String name = limitsList.getSelectedValue();
				if (name != null) {
					// Limits still in use by a fleet are refused.
					if (faction.isFreightStoreLimitsUsed(name))
						JOptionPane.showMessageDialog(FactionFreightLimitsViewPanel.this, "Limits are in use and cannot be deleted",
								"Unable to delete", JOptionPane.ERROR_MESSAGE);
					else if (JOptionPane.showConfirmDialog(FactionFreightLimitsViewPanel.this, "Confirm deletion of limits", "Confirm",
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
						faction.removeFreightStoreLimits(name);
					// Runs whether or not the set was deleted; after a deletion the old name is
					// gone, so updateList empties the table.
					updateList();
				}
			}
		};
		deleteAction.setEnabled(false);
		toolBar.add(deleteAction);

		toolBar.add(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_save.png"), "save limits") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Saves all of the faction's sets, not only the selected one.
				GameFactory.saveCargoLimits(FactionFreightLimitsViewPanel.this, faction.getFreightStoreLimits());
			}
		});

		toolBar.add(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_load.png"), "load limits") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result skips the merge; otherwise each loaded set is added under its own
				// name.
				Map<String, FreightStoreLimits> loaded = GameFactory.loadCargoLimits(FactionFreightLimitsViewPanel.this);
				// As with new limits, a name the faction already holds is not replaced.
				if (loaded != null) {
					for (Map.Entry<String, FreightStoreLimits> entry : loaded.entrySet())
						if (faction.getFreightStoreLimits(entry.getKey()) == null)
							faction.addFreightStoreLimits(entry.getKey(), entry.getValue());
					updateList();
				}
			}
		});

		limitsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					String name = limitsList.getSelectedValue();
					copyAction.setEnabled(name != null);
					deleteAction.setEnabled(name != null);
					// The set is looked up by name on each change, so the table shows the
					// faction's current object for that name.
					view.setLimits(faction.getFreightStoreLimits(name));
				}
			}
		});

		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);
		return panel;
	}

	private JPanel createLimitsPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Freight Types"));

		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(FreightType.class, new FreightTypeRenderer());
		table.setDefaultRenderer(BasisPointsPercentage.class, new BasisPointsPercentageRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		// Only the limit column replaces its class renderer with a progress bar; the threshold
		// columns keep the plain percentage renderer.
		table.getColumnModel().getColumn(LimitsView.COL_LIMIT).setCellRenderer(new BasisPointsPercentageProgressRenderer());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit limit") {

			@Override
			public void actionPerformed(ActionEvent e) {
				editSelected();
			}
		};
		editAction.setEnabled(false);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					editAction.setEnabled(table.getSelectedRow() >= 0);
			}
		});
		// On a double click the first click has already selected the row, so editSelected acts on
		// the row that was clicked.
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					editSelected();
			}
		});

		JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		toolBar.add(new JButton(editAction));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);
		return panel;
	}

	/**
	 * Edits the rules of the selected freight type in a dialog. A type with no limit is shown with
	 * the whole capacity as its limit.
	 */
	private void editSelected() {
		FreightStoreLimits limits = view.getLimits();
		int row = table.getSelectedRow();
		if (limits == null || row < 0)
			return;
		// The view row is converted because the table may be sorted; a model row index is also the
		// position of its type in FreightType.values().
		FreightType type = view.getType(table.convertRowIndexToModel(row));
		Integer limit = limits.getBPLimit(type);
		// BP stands for the whole capacity in basis points, so a type with no limit is shown as
		// full.
		int shownLimit = limit != null ? limit.intValue() : FreightStoreLimits.BP;
		LimitInputDialog dialog = new LimitInputDialog(SwingUtilities.getWindowAncestor(this), type.toString(),
				limits.getBPImportThreshold(type), limits.getBPExportThreshold(type), limits.getBPAlertThreshold(type), shownLimit,
				limits.getImportLimitPrice(type), limits.getExportLimitPrice(type));
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isCanceled())
			return;
		// An unchanged whole-capacity limit is left unset, so the type stays unlimited.
		if (limit != null || dialog.getLimit() != FreightStoreLimits.BP)
			limits.setBPLimit(type, dialog.getLimit());
		// Thresholds and prices are written back on every confirmed edit, even when the dialog
		// left them unchanged.
		limits.setBPImportThreshold(type, dialog.getImportThreshold());
		limits.setBPExportThreshold(type, dialog.getExportThreshold());
		limits.setBPAlertThreshold(type, dialog.getAlertThreshold());
		limits.setLimitPrices(type, dialog.getImportLimitPrice(), dialog.getExportLimitPrice());
		// Repaints every row from the set that was just changed in place.
		view.fireTableDataChanged();
	}

	private void updateList() {
		// Replacing the model drops the selection, so it is restored if the name is still listed.
		String selected = limitsList.getSelectedValue();
		DefaultListModel<String> model = new DefaultListModel<String>();
		// The TreeSet sorts the names alphabetically, whatever order the faction's map keeps.
		for (String name : new TreeSet<String>(faction.getFreightStoreLimits().keySet()))
			model.addElement(name);
		// A new model clears the selection, so the previously selected name is set again just
		// below.
		limitsList.setModel(model);
		if (selected != null)
			limitsList.setSelectedValue(selected, true);
		// If the old name is no longer listed, for example after a deletion, the table is emptied.
		if (limitsList.getSelectedValue() == null)
			view.setLimits(null);
	}

	@Override
	public void dispose() {
	}

	/**
	 * The rules of one set of limits, one row per freight type.
	 */
	private static final class LimitsView extends AbstractTableModel {
		private static final int COL_TYPE = 0;
		private static final int COL_LIMIT = 1;
		private static final int COL_IMPORT = 2;
		private static final int COL_EXPORT = 3;
		private static final int COL_ALERT = 4;
		private static final int COL_IMPORT_PRICE = 5;
		private static final int COL_EXPORT_PRICE = 6;

		/**
		 * Rows follow the enum's declaration order, so row i always shows TYPES[i].
		 */
		private static final FreightType[] TYPES = FreightType.values();

		/**
		 * The selected set is the faction's own object, not a copy, so editSelected changes it in
		 * place.
		 */
		private FreightStoreLimits limits;

		public void setLimits(FreightStoreLimits limits) {
			this.limits = limits;
			fireTableDataChanged();
		}

		public FreightStoreLimits getLimits() {
			return limits;
		}

		public FreightType getType(int row) {
			return TYPES[row];
		}

		@Override
		public int getRowCount() {
			// With no set selected the row count is zero, so getValueAt is never called while
			// limits is null.
			return limits == null ? 0 : TYPES.length;
		}

		@Override
		public int getColumnCount() {
			return 7;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case COL_TYPE:
					return "Type";
				case COL_LIMIT:
					return "Limit";
				case COL_IMPORT:
					return "Import Threshold";
				case COL_EXPORT:
					return "Export Threshold";
				case COL_ALERT:
					return "Alert Threshold";
				case COL_IMPORT_PRICE:
					return "Import Limit Price";
				case COL_EXPORT_PRICE:
					return "Export Limit Price";
			}
			return "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
				case COL_TYPE:
					return FreightType.class;
				case COL_LIMIT:
				case COL_IMPORT:
				case COL_EXPORT:
				case COL_ALERT:
					return BasisPointsPercentage.class;
				case COL_IMPORT_PRICE:
				case COL_EXPORT_PRICE:
					return Long.class;
			}
			return Object.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FreightType type = TYPES[rowIndex];
			switch (columnIndex) {
				case COL_TYPE:
					return type;
				case COL_LIMIT:
					// getBPLimit can return null for a type with no limit, as editSelected shows,
					// and that value is passed on unchanged.
					return new BasisPointsPercentage(limits.getBPLimit(type));
				case COL_IMPORT:
					return new BasisPointsPercentage(limits.getBPImportThreshold(type));
				case COL_EXPORT:
					return new BasisPointsPercentage(limits.getBPExportThreshold(type));
				case COL_ALERT:
					return new BasisPointsPercentage(limits.getBPAlertThreshold(type));
				case COL_IMPORT_PRICE:
					return limits.getImportLimitPrice(type);
				case COL_EXPORT_PRICE:
					return limits.getExportLimitPrice(type);
			}
			return null;
		}
	}
}
