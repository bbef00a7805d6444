/*
 * Builds a tabbed Swing editor for one behaviour of an agent: a task tab with three read-only HTML
 * panes (task, utility, switching cost), a preconditions tab with a table of conjunctions and a
 * toolbar, and a postconditions tab handed to BeliefChangeSetViewPanel. Each HTML pane is filled
 * by refreshTermEditor, which has the root term write its HTML into a builder and register one
 * TermEditor per link key in that pane's map. A click on a pane finds the anchor under the pointer
 * and opens a popup, either for the root term (key ROOT_KEY) or for the editor registered under
 * the clicked key. The popup helpers receive this panel as the container together with the pane,
 * so the link keys and the maps must be rebuilt together whenever a pane's text changes.
 */
package diaspora.agent.behaviour;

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
import diaspora.agent.term.NumberTerm;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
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

public class BehaviourViewPanel extends JPanel implements TermEditorContainer
{
	private static final Logger logger = Logger.getLogger(BehaviourViewPanel.class.getName());
	
	// link target of the root term in the editor panes
	public static final String ROOT_KEY = "r";
	
	private final DiasporaContext context;
	private final Agent agent;
	private final Behaviour behaviour;

	private final JLabel labName = new JLabel();
	private JTabbedPane tabbed = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

	/**
	 * Task pane HTML; each link key in it is looked up in taskTermEditors, which refreshTermEditor
	 * clears and refills together with the text so keys and editors stay in step.
	 */
	private JEditorPane taskEditorPane = new JEditorPane("text/html", "");
	private Map<String, TermEditor> taskTermEditors = new HashMap<String, TermEditor>();

	/**
	 * The placeholder text is replaced at once, because getUtilityEditorPanel calls
	 * refreshTermEditor before the pane is shown; the same holds for the switching cost pane.
	 */
	private JEditorPane utilityEditorPane = new JEditorPane("text/html", "<html>--</html>");
	private Map<String, TermEditor> utilityTermEditors = new HashMap<String, TermEditor>();

	private JEditorPane switchingCostEditorPane = new JEditorPane("text/html", "<html>--</html>");
	private Map<String, TermEditor> switchingCostTermEditors = new HashMap<String, TermEditor>();

	public BehaviourViewPanel(DiasporaContext context, Agent agent, Behaviour behaviour)
	{
		setLayout(new BorderLayout());

		// The fields must be assigned before the tab builders below run, since those builders call
		// refreshTermEditor, which reads behaviour.
		this.context = context;
		this.agent = agent;
		this.behaviour = behaviour;
		
		
		// Tabs appear in the order they are added: task, preconditions, postconditions.
		tabbed.add("Task", getTaskTab());
		tabbed.add("Preconditions", getPreconditionPanel());
		tabbed.add("Postconditions", getPostconditionPanel());
		
		add(tabbed, BorderLayout.CENTER);
	}
		
	private Component getTaskTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		
		left.add(getTaskEditorPanel());
		left.add(getUtilityEditorPanel());
		left.add(getSwitchingCostEditorPanel());
		
		panel.add(left, BorderLayout.NORTH);
		panel.setPreferredSize(new Dimension(400, 200));
		
		return panel;
	}

	private Component getUtilityEditorPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Rendering the content first means the preferred size taken as the minimum size below
		// reflects the real term text rather than the placeholder.
		refreshTermEditor(utilityEditorPane);
		utilityEditorPane.setEditable(false);
		utilityEditorPane.setMinimumSize(utilityEditorPane.getPreferredSize());
		// clicking a term link opens its editing popup
		utilityEditorPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Point pt = new Point(e.getX(), e.getY());
				// viewToModel turns the click point into a document offset, and
				// getCharacterElement gives the leaf text element at that offset; text inside an a
				// tag carries that tag's attributes under HTML.Tag.A.
				int pos = utilityEditorPane.viewToModel(pt);
				HTMLDocument doc = (HTMLDocument)utilityEditorPane.getDocument();
				Element e1 = doc.getCharacterElement(pos);
				AttributeSet a = e1.getAttributes();
				AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
				// Clicks that do not land on a link are ignored.
				if( anchor == null )
					return;
				Object href = anchor.getAttribute(HTML.Attribute.HREF);
				if( href != null )
				{
					String key = href.toString();
					if( key.equals(ROOT_KEY) )
					{
						// The root utility term is edited through an ad hoc TermEditor that reads
						// and writes the behaviour directly; set casts to NumberTerm, matching the
						// Number type reported by getType.
						JPopupMenu popup = TermEditorUtil.getTermPopupMenu(context, BehaviourViewPanel.this, agent, new TermEditor() {
							@Override public void set(Term term) {
								behaviour.setUtility((NumberTerm)term);
							}
							@Override public TermType getType() {
								return TermType.Number;
							}
							@Override public Term get() {
								return behaviour.getUtility();
							}
						}, BehaviourViewPanel.this, utilityEditorPane, false);
						// The helper may return null, in which case no popup is shown.
						if( popup != null )
							popup.show(utilityEditorPane, e.getX(), e.getY());
					}
					else
					{
						// A key with no registered editor is ignored, so no popup opens for it.
						TermEditor editor = utilityTermEditors.get(key);
						if( editor != null )
						{
							JPopupMenu popup = TermEditorUtil.getTermPopupMenu(context, BehaviourViewPanel.this, agent, editor, BehaviourViewPanel.this, utilityEditorPane, false);
							if( popup != null )
								popup.show(utilityEditorPane, e.getX(), e.getY());
						}
					}
				}
			}
		});
		panel.add(utilityEditorPane, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder("Utility"));
		return panel;
	}

	private Component getSwitchingCostEditorPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		refreshTermEditor(switchingCostEditorPane);
		switchingCostEditorPane.setEditable(false);
		switchingCostEditorPane.setMinimumSize(switchingCostEditorPane.getPreferredSize());
		switchingCostEditorPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Point pt = new Point(e.getX(), e.getY());
				int pos = switchingCostEditorPane.viewToModel(pt);
				HTMLDocument doc = (HTMLDocument)switchingCostEditorPane.getDocument();
				Element e1 = doc.getCharacterElement(pos);
				AttributeSet a = e1.getAttributes();
				AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
				if( anchor == null )
					return;
				Object href = anchor.getAttribute(HTML.Attribute.HREF);
				if( href != null )
				{
					String key = href.toString();
					if( key.equals(ROOT_KEY) )
					{
						// Same pattern as the utility pane, but the ad hoc editor reads and writes
						// the behaviour's switching cost.
						JPopupMenu popup = TermEditorUtil.getTermPopupMenu(context, BehaviourViewPanel.this, agent, new TermEditor() {
							@Override public void set(Term term) {
								behaviour.setSwitchingCost((NumberTerm)term);
							}							
							@Override public TermType getType() {
								return TermType.Number;
							}							
							@Override public Term get() {
								return behaviour.getSwitchingCost();
							}
						}, BehaviourViewPanel.this, switchingCostEditorPane, false);
						if( popup != null )
							popup.show(switchingCostEditorPane, e.getX(), e.getY());
					}
					else
					{
						TermEditor editor = switchingCostTermEditors.get(key);
						if( editor != null )
						{
							JPopupMenu popup = TermEditorUtil.getTermPopupMenu(context, BehaviourViewPanel.this, agent, editor, BehaviourViewPanel.this, switchingCostEditorPane, false);
							if( popup != null )
								popup.show(switchingCostEditorPane, e.getX(), e.getY());
						}
					}
				}
			}
		});
		panel.add(switchingCostEditorPane, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder("Switching Cost"));
		return panel;
	}

	private Component getTaskEditorPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		refreshTermEditor(taskEditorPane);
		taskEditorPane.setEditable(false);
		taskEditorPane.setMinimumSize(taskEditorPane.getPreferredSize());
		taskEditorPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Point pt = new Point(e.getX(), e.getY());
				int pos = taskEditorPane.viewToModel(pt);
				HTMLDocument doc = (HTMLDocument)taskEditorPane.getDocument();
				Element e1 = doc.getCharacterElement(pos);
				AttributeSet a = e1.getAttributes();
				AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
				if( anchor == null )
					return;
				Object href = anchor.getAttribute(HTML.Attribute.HREF);
				if( href != null )
				{
					String key = href.toString();
					if( key.equals(ROOT_KEY) )
					{
						// The root of the task pane is edited through TaskEditorUtil with the
						// behaviour itself, not through a TermEditor, so the whole task can be
						// handled rather than one term.
						JPopupMenu popup = TaskEditorUtil.getTaskPopupMenu(context, BehaviourViewPanel.this, agent, behaviour, BehaviourViewPanel.this, taskEditorPane);
						if( popup != null )
							popup.show(taskEditorPane, e.getX(), e.getY());
					}
					else
					{
						TermEditor editor = taskTermEditors.get(key);
						if( editor != null )
						{
							JPopupMenu popup = TermEditorUtil.getTermPopupMenu(context, BehaviourViewPanel.this, agent, editor, BehaviourViewPanel.this, taskEditorPane, false);
							if( popup != null )
								popup.show(taskEditorPane, e.getX(), e.getY());
						}
					}
				}
			}
		});
		panel.add(taskEditorPane, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder("Task"));
		return panel;
	}

	/**
	 * Picks the pane by identity; any other object is ignored. Each branch clears the pane's
	 * editor map before prepareEditors refills it, so keys from the previous rendering cannot
	 * reach editors for terms that are no longer shown.
	 */
	@Override
	public void refreshTermEditor(Object o)
	{
		if( o == taskEditorPane )
		{
			StringBuilder sb = new StringBuilder();
			taskTermEditors.clear();
			behaviour.getTask().prepareEditors(ROOT_KEY, taskTermEditors, sb);
			taskEditorPane.setText(sb.toString());
		}
		else if( o == utilityEditorPane )
		{
			StringBuilder sb = new StringBuilder("<html>");
			utilityTermEditors.clear();
			behaviour.getUtility().prepareEditors(ROOT_KEY, utilityTermEditors, sb);
			sb.append("</html>");
			utilityEditorPane.setText(sb.toString());
		}
		else if( o == switchingCostEditorPane )
		{
			StringBuilder sb = new StringBuilder();
			switchingCostTermEditors.clear();
			behaviour.getSwitchingCost().prepareEditors(ROOT_KEY, switchingCostTermEditors, sb);
			switchingCostEditorPane.setText(sb.toString());
		}
	}
	
	private Component getPreconditionPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Each table row is one conjunction of the behaviour's precondition; every action below
		// changes the precondition directly and then calls reload to resync the table.
		final ConditionTableModel tableModel = new ConditionTableModel(behaviour.getPrecondition());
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
				// A new condition is a conjunction holding a single True predicate with its
				// negation flag set.
				Predicate p = new True();
				p.setNegation(true);
				Conjunction c = new Conjunction();
				c.add(p);
				behaviour.getPrecondition().add(c);
				tableModel.reload();
			}
		};
		final ToolAction actionDelete = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete condition")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Rows are view indices, so each one is converted to a model index before the
				// conjunction is fetched.
				int[] rows = table.getSelectedRows();
				if( rows.length > 0 )
				{
					// The prompt counts rows through countToString, e.g. three selected rows give
					// "Really delete 3 conjunctions?".
					if( JOptionPane.showConfirmDialog(BehaviourViewPanel.this, "Really delete "+countToString("conjunction", rows.length)+"?", "Confirm deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
					{
						// All selected conjunctions are collected before any is removed, so
						// removing one cannot shift the model rows that are still to be read.
						Conjunction[] selected = new Conjunction[rows.length];
						for( int i = 0; i < rows.length; i++ )
							selected[i] = tableModel.getConjunction(table.convertRowIndexToModel(rows[i]));
						for( Conjunction c : selected )
							behaviour.getPrecondition().remove(c);
						tableModel.reload();
					}
				}
			}
		};
		// Delete and edit start disabled; the selection listener below enables them.
		actionDelete.setEnabled(false);
		final ToolAction actionEdit = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit condition")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int[] rows = table.getSelectedRows();
				if( rows.length == 1 )
				{
					Conjunction c = tableModel.getConjunction(table.convertRowIndexToModel(rows[0]));
					// The dialog edits a copy, so cancelling leaves the stored conjunction
					// unchanged.
					Conjunction d = c.copy();
					ConjunctionEditorDialog dlg = new ConjunctionEditorDialog(SwingUtilities.getWindowAncestor(BehaviourViewPanel.this), context, agent, false, d);
					dlg.pack();
					dlg.setVisible(true);
					if( !dlg.isCancelled() )
					{
						Conjunction e1 = dlg.getConjunction();
						// A conjunction left with no predicates is removed; otherwise the edited
						// copy replaces the original in the precondition.
						if( e1.getPredicates().size() == 0 )
							behaviour.getPrecondition().remove(c);
						else
							behaviour.getPrecondition().replace(c, e1);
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
				// Intermediate events during a drag selection are skipped; delete is enabled for
				// one or more rows, edit only for exactly one.
				if( !e.getValueIsAdjusting() )
				{
					int[] rows = table.getSelectedRows();
					actionDelete.setEnabled(rows.length > 0);
					actionEdit.setEnabled(rows.length == 1);
				}
			}
		}
		);
		toolbar.add(new JButton(actionAdd));
		toolbar.add(new JButton(actionDelete));
		toolbar.add(new JButton(actionEdit));
		// A fixed toolbar on the east side holds the three condition buttons.
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.EAST);
		panel.setBorder(new TitledBorder("Conditions"));
		return panel;
	}

	private Component getPostconditionPanel()
	{
		// The postcondition tab is a BeliefChangeSetViewPanel built on the behaviour's
		// postcondition set, with null as its last argument.
		BeliefChangeSetViewPanel panel = new BeliefChangeSetViewPanel(context, agent, behaviour.getPostcondition(), null);
		return panel;
	}

	/**
	 * Adds an "s" unless the count is exactly 1, e.g. (conjunction, 1) gives "1 conjunction" and
	 * (conjunction, 0) gives "0 conjunctions".
	 */
	private static final String countToString(String n, int c)
	{
		if( c == 1 )
			return c+" "+n;
		return c+" "+n+"s";
	}

}
