/*
 * Swing panel that edits a Service in four tabs: task with utility and switching cost, clients,
 * preconditions and postconditions. Each term pane is a read-only HTML pane. refreshTermEditor
 * rebuilds its text from the term's prepareEditors output, which also fills the pane's map from
 * link keys to term editors. A click on a link finds the editor for its key, or a root editor for
 * the whole term, and opens a popup. That popup gets this panel as the TermEditorContainer and the
 * pane to redraw. Precondition conjunctions are added, deleted and edited through a table and a
 * toolbar.
 */
package diaspora.agent.service;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.condition.ConditionTableModel;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.condition.ConjunctionEditorDialog;
import diaspora.agent.postcondition.BeliefChangeSetViewPanel;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.True;
import diaspora.agent.task.TaskEditorUtil;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.command.ToolAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Edits one service: its clients (type and the systems or fleets it covers), task, utility,
 * switching cost, preconditions and postconditions. Terms of a service may name the fleet client.
 */
public class ServiceViewPanel extends JPanel implements TermEditorContainer
{
	// link target of the root term in the editor panes
	public static final String ROOT_KEY = "r";

	private final DiasporaContext context;
	private final Agent agent;
	private final Service service;

	private final JTabbedPane tabbed = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

	private final JEditorPane taskEditorPane = new JEditorPane("text/html", "");
	private final JEditorPane utilityEditorPane = new JEditorPane("text/html", "");
	private final JEditorPane switchingCostEditorPane = new JEditorPane("text/html", "");
	/**
	 * Shows the systems term or the fleets term, depending on the service type at the moment of
	 * drawing.
	 */
	private final JEditorPane clientsEditorPane = new JEditorPane("text/html", "");

	/**
	 * The editors of the subterms shown in each pane, keyed by their link targets.
	 */
	private final Map<JEditorPane, Map<String, TermEditor>> termEditors = new HashMap<JEditorPane, Map<String, TermEditor>>();

	public ServiceViewPanel(DiasporaContext context, Agent agent, Service service)
	{
		setLayout(new BorderLayout());

		this.context = context;
		this.agent = agent;
		this.service = service;

		// The tabs are built after the fields are set because getEditorPanel draws each pane at
		// once and reads service.
		tabbed.add("Task", getTaskTab());
		tabbed.add("Clients", getClientsPanel());
		tabbed.add("Preconditions", getPreconditionPanel());
		// The postcondition tab works on the BeliefChangeSet the service holds when this panel is
		// built.
		tabbed.add("Postconditions", new BeliefChangeSetViewPanel(context, agent, service.getPostcondition(), service));

		add(tabbed, BorderLayout.CENTER);
	}

	private Component getTaskTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

		left.add(getEditorPanel(taskEditorPane, "Task"));
		left.add(getEditorPanel(utilityEditorPane, "Utility"));
		left.add(getEditorPanel(switchingCostEditorPane, "Switching Cost"));

		panel.add(left, BorderLayout.NORTH);
		// The task tab asks for a preferred size of 400 by 200 pixels.
		panel.setPreferredSize(new Dimension(400, 200));

		return panel;
	}

	private Component getClientsPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		final JComboBox<ServiceType> typeBox = new JComboBox<ServiceType>(ServiceType.values());
		typeBox.setSelectedItem(service.getType());
		typeBox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Changing the type switches which term the clients pane shows, so the pane is
				// redrawn at once; the unused term stays on the service.
				service.setType((ServiceType)typeBox.getSelectedItem());
				refreshTermEditor(clientsEditorPane);
			}
		});
		JPanel typePanel = new JPanel(new BorderLayout());
		typePanel.add(typeBox, BorderLayout.WEST);
		typePanel.setBorder(new TitledBorder("Type"));
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(typePanel);
		top.add(getEditorPanel(clientsEditorPane, "Clients"));
		panel.add(top, BorderLayout.NORTH);
		return panel;
	}

	private Component getEditorPanel(final JEditorPane pane, String title)
	{
		JPanel panel = new JPanel(new BorderLayout());
		// The pane's editor map must exist before refreshTermEditor runs, because that method
		// ignores panes it has no map for.
		termEditors.put(pane, new HashMap<String, TermEditor>());
		refreshTermEditor(pane);
		pane.setEditable(false);
		// Taken after the first text is set, so the box layout cannot shrink the pane below its
		// first drawn content.
		pane.setMinimumSize(pane.getPreferredSize());
		// clicking a term link opens its editing popup
		pane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Maps the click to a document offset and reads the anchor attribute of the
				// character there; a click outside a link, or on one without an href, returns
				// early.
				int pos = pane.viewToModel(new Point(e.getX(), e.getY()));
				HTMLDocument doc = (HTMLDocument)pane.getDocument();
				Element e1 = doc.getCharacterElement(pos);
				AttributeSet anchor = (AttributeSet)e1.getAttributes().getAttribute(HTML.Tag.A);
				if( anchor == null )
					return;
				Object href = anchor.getAttribute(HTML.Attribute.HREF);
				if( href == null )
					return;
				String key = href.toString();
				JPopupMenu popup;
				if( key.equals(ROOT_KEY) && pane == taskEditorPane )
					// The root of the task pane replaces the whole task.
					popup = TaskEditorUtil.getTaskPopupMenu(context, ServiceViewPanel.this, agent, service, ServiceViewPanel.this, taskEditorPane);
				else
				{
					// Keys other than ROOT_KEY come from the map filled by the last refresh, so a
					// key that the last refresh did not fill finds no editor and the click is
					// ignored.
					TermEditor editor = key.equals(ROOT_KEY) ? getRootEditor(pane) : termEditors.get(pane).get(key);
					if( editor == null )
						return;
					popup = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, editor, ServiceViewPanel.this, pane, true);
				}
				// The popup may be null, in which case nothing is shown.
				if( popup != null )
					popup.show(pane, e.getX(), e.getY());
			}
		});
		panel.add(pane, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	/**
	 * The editor that replaces the whole term shown in a pane; the task pane has none.
	 */
	private TermEditor getRootEditor(JEditorPane pane)
	{
		// Each call builds a new editor whose set writes straight to the service, so a replacement
		// term takes effect on the service itself.
		if( pane == utilityEditorPane )
			return new TermEditor() {
				@Override public void set(Term term) { service.setUtility((NumberTerm)term); }
				@Override public TermType getType() { return TermType.Number; }
				@Override public Term get() { return service.getUtility(); }
			};
		if( pane == switchingCostEditorPane )
			return new TermEditor() {
				@Override public void set(Term term) { service.setSwitchingCost((NumberTerm)term); }
				@Override public TermType getType() { return TermType.Number; }
				@Override public Term get() { return service.getSwitchingCost(); }
			};
		if( pane == clientsEditorPane )
		{
			// The clients root follows the type at call time: Fleets edits the fleet list, and any
			// other type edits the system list.
			if( service.getType() == ServiceType.Fleets )
				return new TermEditor() {
					@Override public void set(Term term) { service.setFleets((FleetListTerm)term); }
					@Override public TermType getType() { return TermType.FleetList; }
					@Override public Term get() { return service.getFleets(); }
				};
			return new TermEditor() {
				@Override public void set(Term term) { service.setSystems((SystemListTerm)term); }
				@Override public TermType getType() { return TermType.SystemList; }
				@Override public Term get() { return service.getSystems(); }
			};
		}
		// The task pane and any other pane get null; refreshTermEditor deals with the task pane
		// before it calls this method.
		return null;
	}

	@Override
	public void refreshTermEditor(Object o)
	{
		Map<String, TermEditor> editors = termEditors.get(o);
		// Only the panes of this panel are redrawn.
		if( editors == null )
			return;
		JEditorPane pane = (JEditorPane)o;
		StringBuilder sb = new StringBuilder("<html>");
		// Old editors are cleared before prepareEditors refills the map, so keys from the previous
		// text cannot linger.
		editors.clear();
		// The whole term is drawn with ROOT_KEY as its link, and the subterms' editors go into the
		// map under their own link keys.
		if( pane == taskEditorPane )
			service.getTask().prepareEditors(ROOT_KEY, editors, sb);
		else
			getRootEditor(pane).get().prepareEditors(ROOT_KEY, editors, sb);
		sb.append("</html>");
		pane.setText(sb.toString());
	}

	private Component getPreconditionPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Wraps the Condition the service holds now; each action below changes that condition and
		// then reloads the model.
		final ConditionTableModel tableModel = new ConditionTableModel(service.getPrecondition());
		final JTable table = new JTable(tableModel);
		table.setTableHeader(null);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		panel.add(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		final ToolAction actionAdd = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add condition")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// A new row is a conjunction with one predicate, negated True, which evaluates to
				// False until it is edited.
				Predicate p = new True();
				p.setNegation(true);
				Conjunction c = new Conjunction();
				c.add(p);
				service.getPrecondition().add(c);
				tableModel.reload();
			}
		};
		final ToolAction actionDelete = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete condition")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int[] rows = table.getSelectedRows();
				// Nothing happens when no row is selected or when the user declines the
				// confirmation.
				if( rows.length > 0 && JOptionPane.showConfirmDialog(ServiceViewPanel.this, "Really delete "+countToString("conjunction", rows.length)+"?", "Confirm deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
				{
					// All conjunctions are collected before any is removed, since removing one
					// shifts the rows still to be read. convertRowIndexToModel maps view rows to
					// model rows.
					Conjunction[] selected = new Conjunction[rows.length];
					for( int i = 0; i < rows.length; i++ )
						selected[i] = tableModel.getConjunction(table.convertRowIndexToModel(rows[i]));
					for( Conjunction c : selected )
						service.getPrecondition().remove(c);
					tableModel.reload();
				}
			}
		};
		// Delete and Edit start disabled because the table starts with no selection.
		actionDelete.setEnabled(false);
		final ToolAction actionEdit = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit condition")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int[] rows = table.getSelectedRows();
				// Only a single selected row is edited; the selection listener enables Edit just
				// in that case.
				if( rows.length == 1 )
				{
					Conjunction c = tableModel.getConjunction(table.convertRowIndexToModel(rows[0]));
					// The dialog edits a copy, so cancelling leaves the original untouched. The
					// predicates of a service may name the fleet client.
					ConjunctionEditorDialog dlg = new ConjunctionEditorDialog(SwingUtilities.getWindowAncestor(ServiceViewPanel.this), context, agent, true, c.copy());
					dlg.pack();
					dlg.setVisible(true);
					if( !dlg.isCancelled() )
					{
						Conjunction e1 = dlg.getConjunction();
						// Saving an empty conjunction deletes the row instead of storing a
						// conjunction with no predicates.
						if( e1.getPredicates().size() == 0 )
							service.getPrecondition().remove(c);
						else
							service.getPrecondition().replace(c, e1);
						tableModel.reload();
					}
				}
			}
		};
		actionEdit.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// The buttons are updated once the selection settles: Delete for one or more rows,
				// Edit for exactly one.
				if( !e.getValueIsAdjusting() )
				{
					int[] rows = table.getSelectedRows();
					actionDelete.setEnabled(rows.length > 0);
					actionEdit.setEnabled(rows.length == 1);
				}
			}
		});
		toolbar.add(new JButton(actionAdd));
		toolbar.add(new JButton(actionDelete));
		toolbar.add(new JButton(actionEdit));
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.EAST);
		panel.setBorder(new TitledBorder("Conditions"));
		return panel;
	}

	private static final String countToString(String n, int c)
	{
		// Adds a plural s except for exactly one, giving "1 conjunction" but "0 conjunctions" and
		// "3 conjunctions".
		if( c == 1 )
			return c+" "+n;
		return c+" "+n+"s";
	}
}
