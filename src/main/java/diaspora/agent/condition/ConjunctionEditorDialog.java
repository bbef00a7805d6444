/*
 * Modal dialog for editing one Conjunction. A table lists its Predicates, a side toolbar adds and
 * deletes them, and an HTML pane below shows the single selected Predicate with links that open
 * term popup menus. Add, delete and link edits change the Conjunction passed in at once and then
 * refresh the ConjunctionTableModel snapshot. Ok and Cancel only set the cancelled flag and close
 * the dialog, and callers read that flag through isCancelled. predicateEditRow ties the selection,
 * the HTML pane and the term editors together.
 */
package diaspora.agent.condition;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.True;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.command.ToolAction;
import diaspora.swing.IdealColumnTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ConjunctionEditorDialog extends JDialog implements TermEditorContainer {
	private static final Logger logger = Logger.getLogger(ConjunctionEditorDialog.class.getName());

	/**
	 * The href used for the link that stands for the whole selected Predicate; every other link
	 * key is looked up in predicateTermEditors.
	 */
	public static final String ROOT_KEY = "r";
	private final DiasporaContext context;
	private final Agent agent;
	private final boolean service;
	private final Conjunction conjunction;
	private final ConjunctionTableModel view;
	/**
	 * Starts true so that closing the window without pressing Ok also reads as cancelled.
	 */
	private boolean cancelled = true;

	private static final String defaultText = "<html><i>select predicate to edit</i></html>";
	private JEditorPane predicateEditorPane = new JEditorPane("text/html", defaultText);
	/**
	 * Filled by Predicate.prepareEditors while building the pane's HTML, mapping each link's href
	 * to the editor for that term; it is cleared whenever the pane is rebuilt or reset.
	 */
	private Map<String, TermEditor> predicateTermEditors = new HashMap<String, TermEditor>();
	/**
	 * Model index of the Predicate shown in the pane, or -1 when zero or several rows are
	 * selected.
	 */
	private int predicateEditRow = -1;

	public ConjunctionEditorDialog(
			final Window owner,
			final DiasporaContext context,
			final Agent agent,
			final boolean service,
			final Conjunction disjunction) {
		super(owner, "Conjunction editor", ModalityType.APPLICATION_MODAL);
		this.setLayout(new BorderLayout());
		this.context = context;
		this.agent = agent;
		this.service = service;
		this.conjunction = disjunction;
		this.view = new ConjunctionTableModel(disjunction);

		this.add(getTablePanel(), BorderLayout.CENTER);

		final JPanel finishings = new JPanel(new BorderLayout());
		finishings.add(getButtonsPanel(), BorderLayout.SOUTH);
		this.add(finishings, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(450, 200));
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// table is assigned inside getTablePanel, so this call relies on that panel having been
		// built above.
		table.doLayout();
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public Conjunction getConjunction() {
		return conjunction;
	}

	private Component getButtonsPanel() {
		final JPanel panel = new JPanel(new FlowLayout());
		final JButton okButton = new JButton("Ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ConjunctionEditorDialog.this.cancelled = false;
				ConjunctionEditorDialog.this.setVisible(false);
				ConjunctionEditorDialog.this.dispose();
			}
		});
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				ConjunctionEditorDialog.this.cancelled = true;
				ConjunctionEditorDialog.this.setVisible(false);
				ConjunctionEditorDialog.this.dispose();
			}
		});
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}

	private JTable table;

	private Component getTablePanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		table = new IdealColumnTable(view);
		table.setTableHeader(null);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(400, 100));
		panel.add(scrollPane, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		final ToolAction addAction = new ToolAction(
				IconLoader.getIcon("diaspora/icons/dias_add.png"),
				"add predicate") {
			public void actionPerformed(final ActionEvent ae) {
				// New rows start as a True predicate with its negation set; the table shows the
				// row only after reload takes a new snapshot.
				final True predicate = new True();
				predicate.setNegation(true);
				conjunction.add(predicate);
				view.reload();
			}
		};
		final ToolAction deleteAction = new ToolAction(
				IconLoader.getIcon("diaspora/icons/dias_delete.png"),
				"delete predicate") {
			public void actionPerformed(final ActionEvent ae) {
				final int[] selRows = table.getSelectedRows();
				if(selRows.length > 0) {
					if(JOptionPane.showConfirmDialog(ConjunctionEditorDialog.this,
							"Really delete " + countToString("predicate", selRows.length) + "?",
							"Confirm deletion",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// View rows are converted to model order and resolved against the snapshot
						// into Predicate objects. Removal then goes by equality, so for each one
						// the first equal Predicate in the Conjunction is removed.
						final Predicate[] predicates = new Predicate[selRows.length];
						for(int i = 0; i < selRows.length; i++) {
							predicates[i] = view.getPredicate(table.convertRowIndexToModel(selRows[i]));
						}
						for(final Predicate predicate : predicates) {
							conjunction.remove(predicate);
						}
						view.reload();
					}
				}
			}
		};
		// The selection listener below enables this only while at least one row is selected.
		deleteAction.setEnabled(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				// Ignores intermediate events during a drag. One selected row loads that Predicate
				// into the pane; anything else restores the placeholder text and drops the term
				// editors.
				if(!e.getValueIsAdjusting()) {
					final int[] selRows = table.getSelectedRows();
					deleteAction.setEnabled(selRows.length > 0);
					if(selRows.length == 1) {
						predicateEditRow = table.convertRowIndexToModel(selRows[0]);
						final Predicate predicate = view.getPredicate(predicateEditRow);
						refreshTermEditor(predicate);
					} else {
						predicateEditorPane.setText(defaultText);
						predicateTermEditors.clear();
						predicateEditRow = -1;
					}
				}
			}
		});
		toolBar.add(new JButton(addAction));
		toolBar.add(new JButton(deleteAction));
		toolBar.setFloatable(false);
		panel.add(toolBar, BorderLayout.EAST);

		predicateEditorPane.setEditable(false);
		predicateEditorPane.setMinimumSize(predicateEditorPane.getPreferredSize());
		predicateEditorPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(final MouseEvent e) {
				final Point point = new Point(e.getX(), e.getY());
				// Maps the click to a document offset and reads the anchor attributes of the
				// character there. HTMLDocument stores an anchor's attributes as an AttributeSet
				// under the HTML.Tag.A key, so a click off any link gives null and does nothing.
				final int position = predicateEditorPane.viewToModel(point);
				final HTMLDocument doc = (HTMLDocument) predicateEditorPane.getDocument();
				final Element elem = doc.getCharacterElement(position);
				final AttributeSet a = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
				if(a != null) {
					final Object ref = a.getAttribute(HTML.Attribute.HREF);
					if(ref != null) {
						final String key = ref.toString();
						final Predicate current = view.getPredicate(predicateEditRow);
						// The root link edits the Predicate itself, so the editor built here
						// replaces it in both the Conjunction and the view's snapshot row, instead
						// of changing a term inside it.
						if(key.equals(ROOT_KEY)) {
							final JPopupMenu popupMenu = TermEditorUtil.getTermPopupMenu(
									context,
									ConjunctionEditorDialog.this,
									agent,
									new TermEditor() {
										public void set(final Term rhs) {
											final Predicate predicate = (Predicate) rhs;
											conjunction.replace(current, predicate);
											view.set(predicateEditRow, predicate);
										}
										public TermType getType() {
											return TermType.Predicate;
										}
										public Term get() {
											return current;
										}
									},
									ConjunctionEditorDialog.this,
									predicateEditorPane,
									service);
							// getTermPopupMenu may return null, in which case no menu is shown.
							if(popupMenu != null) {
								popupMenu.show(predicateEditorPane, e.getX(), e.getY());
							}
						} else {
							// Keys without a registered editor are ignored.
							final TermEditor termEditor = predicateTermEditors.get(key);
							if(termEditor != null) {
								final JPopupMenu popupMenu = TermEditorUtil.getTermPopupMenu(
										context,
										ConjunctionEditorDialog.this,
										agent,
										termEditor,
										ConjunctionEditorDialog.this,
										predicateEditorPane,
										service);
								if(popupMenu != null) {
									popupMenu.show(predicateEditorPane, e.getX(), e.getY());
								}
							}
						}
					}
				}
			}
		});
		panel.add(predicateEditorPane, BorderLayout.SOUTH);


		panel.setBorder(new TitledBorder("Predicates"));
		return panel;
	}

	/**
	 * Rebuilds the pane for the Predicate at predicateEditRow. The editor map is cleared and
	 * refilled by prepareEditors under the root key, which also appends the HTML. A row-updated
	 * event is then queued so the table redraws that row's text. It expects predicateEditRow to be
	 * a valid row, not -1.
	 */
	public void refreshTermEditor(final Object source) {
		final Predicate predicate = view.getPredicate(predicateEditRow);
		predicateTermEditors.clear();
		final StringBuilder bui = new StringBuilder("<html>");
		predicate.prepareEditors(ROOT_KEY, predicateTermEditors, bui);
		bui.append("</html>");
		predicateEditorPane.setText(bui.toString());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				view.fireTableRowsUpdated(predicateEditRow, predicateEditRow);
			}
		});
		table.doLayout();
	}

	
	/**
	 * Adds an "s" for any count but one: 1 gives "1 predicate", 3 gives "3 predicates" and 0 gives
	 * "0 predicates".
	 */
	private static final String countToString(final String suffix, final int count) {
		if(count == 1) {
			return count + " " + suffix;
		} else {
			return count + " " + suffix + "s";
		}
	}
}
