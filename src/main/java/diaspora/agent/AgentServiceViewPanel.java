/*
 * Shows an agent's services in a table backed by AgentServiceView, with a vertical toolbar to add,
 * copy, delete, enable and disable them, and a detail area that holds a ServiceViewPanel for the
 * one selected row. Each selection change calls updateTools and rebuilds the detail area, and
 * every action maps table rows to model indices before asking the view for a Service. The widths
 * of the first two columns are read from user preferences when the panel is built and written back
 * whenever a column margin changes.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.agent.service.ServiceViewPanel;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * View panel to display a service view, such as the one in {@link Agent}.
 */
public class AgentServiceViewPanel extends InfoPanel {

	private final DiasporaContext context;

	private final Agent agent;

	private final AgentServiceView view;

	/**
	 * Starts true and is set false only by dispose.
	 */
	public boolean open = true;

	private final JTable table;

	private final JPanel servicePanel;

	private ToolAction addAction;

	private ToolAction copyAction;

	private ToolAction deleteAction;

	private ToolAction enableAction;

	private ToolAction disableAction;

	/**
	 * The table and servicePanel must exist before getTablePanel runs, because it configures the
	 * table and creates the actions that updateTools later uses; recover runs last because it
	 * needs the table's column model.
	 */
	public AgentServiceViewPanel(final DiasporaContext context, final Agent agent) {
		super("Services");

		this.context = context;
		this.agent = agent;

		this.view = new AgentServiceView(agent);

		setLayout(new BorderLayout());

		this.table = new JTable(view);
		// The column is looked up by its header identifier. recover later sets the preferred
		// widths of columns 0 and 1, which replaces this value if "State" is one of them.
		table.getColumn("State").setPreferredWidth(150);

		this.servicePanel = new JPanel();
		servicePanel.setLayout(new BoxLayout(servicePanel, BoxLayout.Y_AXIS));

		add(getTablePanel(), BorderLayout.NORTH);
		add(new JScrollPane(servicePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		// update tools when the list selection changes
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(final ListSelectionEvent event) {

				// Events fired while the selection is still being dragged are skipped, so tools
				// and details update once per final selection.
				if (!event.getValueIsAdjusting()) {
					updateTools();

					// update the displayed service
					int[] selected = table.getSelectedRows();
					// Details appear only for exactly one selected row; zero or several rows leave
					// the area empty.
					if (selected.length == 1) {
						servicePanel.removeAll();
						layoutService(view.getService(table.convertRowIndexToModel(selected[0])));
						// Swing does not lay out again by itself after children are removed or
						// added, so revalidate and repaint are needed.
						servicePanel.revalidate();
						servicePanel.repaint();
					} else {
						servicePanel.removeAll();
						servicePanel.revalidate();
						servicePanel.repaint();
					}
				}
			}
		});

		recover();
	}

	/**
	 * Lay out the given {@link Service} into the service panel.
	 * 
	 * @param service
	 *            the {@link Service} to lay out
	 */
	private void layoutService(final Service service) {
		this.servicePanel.add(new ServiceViewPanel(this.context, this.agent, service));
	}

	/**
	 * Create the component which displays the list of services and tools to manipulate them.
	 * 
	 * @return the component
	 */
	private JComponent getTablePanel() {
		final JPanel panel = new JPanel(new BorderLayout());

		// No row sorter is installed, so view and model rows match, but the code still converts
		// indices everywhere.
		this.table.setAutoCreateRowSorter(false);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		this.table.getTableHeader().setReorderingAllowed(false);
		// Several ranges can be selected, so delete, enable and disable can each act on many
		// services at once.
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panel.add(new JScrollPane(this.table), BorderLayout.CENTER);

		final JToolBar bar = new JToolBar(SwingConstants.VERTICAL);

		addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add service") {

			public void actionPerformed(final ActionEvent event) {
				String name = JOptionPane
						.showInputDialog(AgentServiceViewPanel.this, "Service name", "Create new service",
								JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog returns null, and then no service is created.
				if (name != null) {
					Service service = new Service(new ServiceDescriptor(context.getUIDManager()
							.obtainServiceUID(), name));
					service.init(context, agent);
					// The new service is initialised for this context and agent and suspended
					// before it is added, so it stays idle until it is enabled.
					service.setSuspended(true);
					agent.addService(service);
				}
			}
		};

		copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy service") {

			public void actionPerformed(final ActionEvent event) {
				int[] selected = table.getSelectedRows();
				// Copy acts only on a single selection; updateTools also disables the action for
				// any other count.
				if (selected.length == 1) {
					Service src = view.getService(table.convertRowIndexToModel(selected[0]));
					String name = JOptionPane.showInputDialog(AgentServiceViewPanel.this, "Service name", src
							.getName());
					if (name != null) {
						// The copy gets a fresh UID and the entered name, and like a new service
						// it is added suspended.
						Service dst = src.copy(new ServiceDescriptor(context.getUIDManager().obtainServiceUID(),
								name));
						dst.setSuspended(true);
						agent.addService(dst);
					}
				}
			}
		};

		deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete service") {

			public void actionPerformed(final ActionEvent event) {
				int[] selected = table.getSelectedRows();

				if (selected.length > 0) {
					int option = JOptionPane.showConfirmDialog(AgentServiceViewPanel.this, "Really delete "
							+ countToString("service", selected.length) + "?", "Confirm service deletion",
							JOptionPane.YES_NO_OPTION);
					// Only YES deletes; NO or closing the dialog leaves every service in place.
					// Each chosen service is removed from the agent and then destroyed.
					switch (option) {
					case JOptionPane.YES_OPTION:
						for (int index : selected) {
							Service service = view.getService(table.convertRowIndexToModel(index));
							agent.removeService(service);
							service.destroy();
						}
					}
				}
			}
		};
		// Delete, enable and disable start disabled because nothing is selected yet, while add and
		// copy start enabled.
		deleteAction.setEnabled(false);

		enableAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"),
				"enable service") {

			public void actionPerformed(final ActionEvent event) {
				int[] selected = table.getSelectedRows();
				if (selected.length > 0) {
					for (int index : selected) {
						view.getService(table.convertRowIndexToModel(index)).setSuspended(false);
					}
					// Suspension changed without a selection change, so the tools are refreshed
					// explicitly.
					updateTools();
				}
			}
		};
		enableAction.setEnabled(false);

		disableAction = new ToolAction(IconLoader
				.getIcon("diaspora/icons/dias_control_pause_blue.png"), "disable service") {

			public void actionPerformed(final ActionEvent event) {
				int[] selected = table.getSelectedRows();
				if (selected.length > 0) {

					for (int index : selected) {
						view.getService(table.convertRowIndexToModel(index)).setSuspended(true);
					}
					updateTools();
				}
			}
		};
		disableAction.setEnabled(false);

		bar.add(new JButton(addAction));
		bar.add(new JButton(copyAction));
		bar.add(new JButton(deleteAction));
		bar.add(new JButton(enableAction));
		bar.add(new JButton(disableAction));
		bar.setFloatable(false);

		panel.add(bar, BorderLayout.EAST);
		panel.setPreferredSize(new Dimension(400, 200));

		panel.setBorder(new TitledBorder("Services"));

		return panel;
	}

	/**
	 * Update and enable only those tools relevant for the selected entries.
	 */
	private final void updateTools() {
		// total number of selected entries
		int[] rows = this.table.getSelectedRows();
		this.copyAction.setEnabled(rows.length == 1);
		this.deleteAction.setEnabled(rows.length > 0);

		/*
		 * Determine whether any of the selected entries is enabled and whether any is disabled.
		 */
		boolean enabled = false;
		boolean disabled = false;
		for (int index : rows) {
			Service service = this.view.getService(this.table.convertRowIndexToModel(index));
			// Once a flag is true it stays true. For a selection with one running and one
			// suspended service, both flags end true and both enable and disable become available.
			enabled = enabled ? true : !service.isSuspended();
			disabled = disabled ? true : service.isSuspended();
		}
		// With no rows both flags stay false, so the length check only restates that case.
		this.enableAction.setEnabled(rows.length > 0 && disabled);
		this.disableAction.setEnabled(rows.length > 0 && enabled);
	}

	/**
	 * Retrieve previously saved column widths using default preferences.
	 */
	private final void recover() {

		final Preferences prefs = getUserPrefs();

		// Only columns 0 and 1 are handled, under the keys "col0.width" and "col1.width"; a
		// missing entry falls back to a width of 200.
		for (int i = 0; i < 2; ++i) {
			final Integer width = (Integer) Utilities.recoverEncodedObject(prefs, "col" + i
					+ ".width");
			if (width != null) {
				this.table.getColumnModel().getColumn(i).setPreferredWidth(width);
			} else {
				// set default
				this.table.getColumnModel().getColumn(i).setPreferredWidth(200);
			}
		}

		// persist column widths if they get changed
		this.table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			public void columnSelectionChanged(ListSelectionEvent event) {
			}

			public void columnRemoved(TableColumnModelEvent event) {
			}

			public void columnMoved(TableColumnModelEvent event) {
			}

			// Margin changes fire as columns are resized, so every width change is written to
			// preferences at once.
			public void columnMarginChanged(ChangeEvent event) {
				AgentServiceViewPanel.this.persist();
			}

			public void columnAdded(TableColumnModelEvent event) {
			}
		});
	}

	/**
	 * Return the preferences used for this view.
	 * 
	 * @return user preferences
	 */
	protected static Preferences getUserPrefs() {
		// The node is chosen by package, so every instance of this panel reads and writes the same
		// keys.
		return Preferences.userNodeForPackage(AgentServiceViewPanel.class);
	}

	/**
	 * Save all changes to the column layout.
	 */
	protected void persist() {
		final Preferences prefs = getUserPrefs();
		for (int i = 0; i < 2; ++i) {
			// The current actual width is stored, XML-encoded through Utilities, which recover
			// decodes back into an Integer.
			prefs.put("col" + i + ".width", Utilities.xmlEncode(this.table.getColumnModel().getColumn(i)
					.getWidth()));
		}
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void dispose() {
		// Marks the panel closed and lets the table model release its resources.
		this.open = false;
		this.view.dispose();
	}

	/**
	 * Convert a count with singular name to a string, creating a plural form as well.
	 * 
	 * @param name
	 *            singular form of the name
	 * @param count
	 *            the count to convert
	 * @return a string description of the count like "<count> <plural-name>"
	 */
	private final static String countToString(final String name, final int count) {
		// For example, ("service", 3) gives "3 services", ("service", 1) gives "1 service", and a
		// count of 0 gives "0 services".
		return (count == 1) ? count + " " + name : count + " " + name + "s";
	}
}
