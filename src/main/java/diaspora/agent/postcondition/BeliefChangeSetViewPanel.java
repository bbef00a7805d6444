/*
 * Swing editor for a BeliefChangeSet. A single-selection table lists the set's changes, a toolbar
 * adds and deletes them, and an HTML pane below shows the selected change's term as links.
 * Selecting a row stores that change in editing and rebuilds the pane through refreshTermEditor,
 * which also refills termEditors with the editors behind the links. Clicking a link finds its
 * editor and opens a popup from TermEditorUtil to replace that part of the term. The table model
 * keeps its own list, so it must be reloaded after each edit of the set.
 */
package diaspora.agent.postcondition;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.belief.BeliefSetViewPanel;
import diaspora.agent.service.Service;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.command.ToolAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Edits a postcondition: the table lists the belief changes, and the pane below edits the term of
 * the selected one. For a service (not null) the terms may name the fleet client.
 */
public class BeliefChangeSetViewPanel extends JPanel implements TermEditorContainer
{
	// link target of the root term in the editor pane
	public static final String ROOT_KEY = "r";

	private final DiasporaContext context;
	private final Agent agent;
	private final BeliefChangeSet changeSet;
	/**
	 * Only the presence of a service is kept; this flag is passed to every term popup.
	 */
	private final boolean fleetClientAllowed;

	private final ChangeTableModel tableModel = new ChangeTableModel();
	private final JTable table = new JTable(tableModel);
	private final JEditorPane editorPane = new JEditorPane("text/html", "<html>--</html>");
	/**
	 * Filled by prepareEditors from the link keys it writes into the pane and cleared on each
	 * refresh, so an old link's key finds no editor.
	 */
	private final Map<String, TermEditor> termEditors = new HashMap<String, TermEditor>();
	/**
	 * The change shown in the pane; null when no row is selected, and clicks on the pane are then
	 * ignored.
	 */
	private BeliefChange editing = null;

	public BeliefChangeSetViewPanel(DiasporaContext context, Agent agent, BeliefChangeSet changeSet, Service service)
	{
		super(new BorderLayout());

		this.context = context;
		this.agent = agent;
		this.changeSet = changeSet;
		this.fleetClientAllowed = service != null;

		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(400, 100));

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		ToolAction actionAdd = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add belief change")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				addChange();
			}
		};
		final ToolAction actionDelete = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete belief change")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int row = table.getSelectedRow();
				if( row >= 0 )
				{
					// Maps the view row to the model list; with no sorter set on the table the two
					// indexes are equal.
					BeliefChange change = tableModel.getChange(table.convertRowIndexToModel(row));
					if( JOptionPane.showConfirmDialog(BeliefChangeSetViewPanel.this, "Really delete the change of "+change.getKey()+"?", "Confirm deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION )
					{
						// The set is changed first and then the table reloaded, because the model
						// holds its own list of changes. The reload clears the selection, which
						// through the selection listener empties the pane and disables this
						// action.
						BeliefChangeSetViewPanel.this.changeSet.remove(change.getKey());
						tableModel.reload();
					}
				}
			}
		};
		// Stays off until a row is selected; the selection listener keeps it in step.
		actionDelete.setEnabled(false);
		toolbar.add(new JButton(actionAdd));
		toolbar.add(new JButton(actionDelete));
		toolbar.setFloatable(false);
		tablePanel.add(toolbar, BorderLayout.EAST);
		tablePanel.setBorder(new TitledBorder("Belief Changes"));

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Only the last event of a selection gesture is handled, so the pane is rebuilt
				// once per change of row.
				if( !e.getValueIsAdjusting() )
				{
					int row = table.getSelectedRow();
					actionDelete.setEnabled(row >= 0);
					editing = row >= 0 ? tableModel.getChange(table.convertRowIndexToModel(row)) : null;
					// Passing editorPane meets the guard in refreshTermEditor, which ignores any
					// other object.
					refreshTermEditor(editorPane);
				}
			}
		});

		editorPane.setEditable(false);
		editorPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if( editing == null )
					return;
				// Turns the click point into a document offset and reads the link attributes of
				// the character there; a click off a link returns early.
				int pos = editorPane.viewToModel(new Point(e.getX(), e.getY()));
				HTMLDocument doc = (HTMLDocument)editorPane.getDocument();
				Element e1 = doc.getCharacterElement(pos);
				AttributeSet anchor = (AttributeSet)e1.getAttributes().getAttribute(HTML.Tag.A);
				if( anchor == null )
					return;
				Object href = anchor.getAttribute(HTML.Attribute.HREF);
				if( href == null )
					return;
				String key = href.toString();
				// The root key gets an editor over the change itself, so a change whose term is
				// null, shown as a single "?" link, can still be edited.
				TermEditor editor = key.equals(ROOT_KEY) ? getRootEditor(editing) : termEditors.get(key);
				if( editor == null )
					return;
				// The panel is both the parent for dialogs and the container to refresh, with
				// editorPane as the object to refresh; refreshTermEditor acts only when handed
				// editorPane.
				JPopupMenu popup = TermEditorUtil.getTermPopupMenu(BeliefChangeSetViewPanel.this.context, BeliefChangeSetViewPanel.this, BeliefChangeSetViewPanel.this.agent, editor, BeliefChangeSetViewPanel.this, editorPane, fleetClientAllowed);
				if( popup != null )
					popup.show(editorPane, e.getX(), e.getY());
			}
		});
		JPanel editorPanel = new JPanel(new BorderLayout());
		editorPanel.add(editorPane, BorderLayout.CENTER);
		editorPanel.setBorder(new TitledBorder("Value"));

		add(tablePanel, BorderLayout.CENTER);
		add(editorPanel, BorderLayout.SOUTH);
		// Fills the table at start; nothing is selected yet, so the pane shows the "--"
		// placeholder.
		tableModel.reload();
	}

	/**
	 * Asks for a belief that has no change yet and adds a change that sets it to its current value,
	 * or to a blank constant of its type.
	 */
	private void addChange()
	{
		List<String> keys = new ArrayList<String>(agent.getBeliefSet().getBeliefs().keySet());
		// Beliefs that already have a change are taken out, so each belief gets at most one
		// change; e.g. beliefs a, b and c with a change for b offer a and c.
		keys.removeAll(changeSet.getChanges().keySet());
		if( keys.isEmpty() )
		{
			JOptionPane.showMessageDialog(this, "Every belief already has a change.", "Add belief change", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Object key = JOptionPane.showInputDialog(this, "Belief", "Add belief change", JOptionPane.QUESTION_MESSAGE, null, keys.toArray(), keys.get(0));
		// Null means the dialog was cancelled.
		if( key == null )
			return;
		ConstantTerm current = agent.getBeliefSet().get(key.toString());
		// Starts from the belief's current value through copy(), or else from a blank term of the
		// belief's type, which may itself be null.
		Term term = current != null ? current.copy() : BeliefSetViewPanel.getBlankTerm(agent.getBeliefSet().getType(key.toString()));
		if( term != null )
			term.init(agent);
		// The table is reloaded after the set changes, so the new change shows as a row.
		changeSet.add(key.toString(), term);
		tableModel.reload();
	}

	private TermEditor getRootEditor(final BeliefChange change)
	{
		// The editor reads and writes the change's term directly and takes its type from the
		// agent's belief, so a replacement term must have the belief's type.
		return new TermEditor()
		{
			@Override public void set(Term term) { change.setTerm(term); }
			@Override public TermType getType() { return agent.getBeliefSet().getType(change.getKey()); }
			@Override public Term get() { return change.getTerm(); }
		};
	}

	@Override
	public void refreshTermEditor(Object o)
	{
		if( o != editorPane )
			return;
		// Cleared before rendering, so only editors of the term now shown can be reached from
		// links.
		termEditors.clear();
		if( editing == null )
		{
			editorPane.setText("<html>--</html>");
			return;
		}
		StringBuilder sb = new StringBuilder("<html>");
		if( editing.getTerm() == null )
			TermEditorUtil.appendLink(sb, ROOT_KEY, "?");
		else
			editing.getTerm().prepareEditors(ROOT_KEY, termEditors, sb);
		sb.append("</html>");
		editorPane.setText(sb.toString());
		// Repaints the table so the Value column shows the term as it is now.
		table.repaint();
	}

	/**
	 * Rows are the changes of the set in key order.
	 */
	private final class ChangeTableModel extends AbstractTableModel
	{
		/**
		 * A snapshot of the set's changes in key order; it goes stale when the set changes and
		 * stays so until reload runs.
		 */
		private List<BeliefChange> changes = new ArrayList<BeliefChange>();

		public void reload()
		{
			changes = new ArrayList<BeliefChange>(changeSet.getChanges().values());
			fireTableDataChanged();
		}

		public BeliefChange getChange(int row)
		{
			return changes.get(row);
		}

		@Override
		public int getRowCount()
		{
			return changes.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? "Belief" : "Value";
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			BeliefChange change = changes.get(row);
			// String.valueOf shows a change without a term as "null".
			return column == 0 ? change.getKey() : String.valueOf(change.getTerm());
		}
	}
}
