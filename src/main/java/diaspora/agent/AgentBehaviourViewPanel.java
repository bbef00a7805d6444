/*
 * Shows an agent's behaviours in a table backed by AgentBehaviourView. A vertical toolbar beside
 * the table adds, copies, deletes, enables and disables behaviours, and a scrollable area below
 * shows a BehaviourViewPanel for the selected behaviour when exactly one row is selected. Each
 * finished selection change runs updateTools, which enables each action from the selection size
 * and the suspended state of the selected behaviours, and then rebuilds the lower area. The
 * actions act on the agent (addBehaviour, removeBehaviour) or on each selected behaviour
 * (setSuspended). The widths of the first two columns are restored from user preferences at
 * construction and saved whenever a column margin changes.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.Utilities;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourDescriptor;
import diaspora.agent.behaviour.BehaviourViewPanel;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class AgentBehaviourViewPanel extends InfoPanel {

    private final DiasporaContext context;
    
    private final Agent agent;

    private final AgentBehaviourView view;

    /**
     * Starts true and is cleared only by dispose.
     */
    public boolean open = true;

    private final JTable table;
    
    private final JPanel behaviourPanel;

    private ToolAction addAction;

    private ToolAction copyAction;

    private ToolAction deleteAction;

    private ToolAction enableAction;

    private ToolAction disableAction;
    
    public AgentBehaviourViewPanel(DiasporaContext context, Agent agent) {

        super("Behaviours");
        
        this.context = context;
        
        this.agent = agent;

        // Table model for the agent's behaviours; dispose below releases it through its own
        // dispose.
        view = new AgentBehaviourView(agent);

        setLayout(new BorderLayout());
        
        // Make table...
        
        table = new JTable(view);
        
        // ...and then determine widths
        
        table.getColumn("Effective Utility").setPreferredWidth(100);
        
        // Holds the detail view of the selected behaviour; the selection listener empties it
        // before adding, so it holds at most one panel.
        behaviourPanel = new JPanel();
        
        behaviourPanel.setLayout(new BoxLayout(behaviourPanel, BoxLayout.Y_AXIS));
        
        // getTablePanel also creates the five actions, so it must run before the selection
        // listener below can call updateTools, which uses them.
        add(getTablePanel(), BorderLayout.NORTH);
        
        add(new JScrollPane(behaviourPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
        
        // Adjusting events are skipped, so the detail area is rebuilt once per finished selection
        // gesture rather than at every step of a drag.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent event) {

                if (event.getValueIsAdjusting() == false) {

                    updateTools();

                    int[] rows = table.getSelectedRows();

                    // With exactly one selected row that behaviour is shown; with none or several
                    // the area is just emptied.
                    if (rows.length == 1) {

                        behaviourPanel.removeAll();

                        // Row indices are converted from view to model order, which keeps the
                        // lookup correct even if a row sorter is later attached.
                        layoutBehaviour(view.getBehaviour(table.convertRowIndexToModel(rows[0])));

                        // Swing does not lay out again after children change, so revalidate and
                        // repaint are needed for the new panel to appear.
                        behaviourPanel.revalidate();

                        behaviourPanel.repaint();

                    }

                    else {

                        behaviourPanel.removeAll();

                        behaviourPanel.revalidate();

                        behaviourPanel.repaint();

                    }

                }

            }

        });

        // Runs after the table exists because it sets preferred widths on the first two columns,
        // replacing any width set earlier for those two, and then starts listening for resizes.
        recover();

    }

    /**
     * Only appends; callers must empty behaviourPanel first or panels would pile up.
     */
    private void layoutBehaviour(Behaviour behaviour) {
        
        behaviourPanel.add(new BehaviourViewPanel(context, agent, behaviour));

    }

    private JComponent getTablePanel() {
        
        JPanel panel = new JPanel(new BorderLayout());
        
        // No sorter, so view and model row order coincide.
        table.setAutoCreateRowSorter(false);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        table.getTableHeader().setReorderingAllowed(false);
        
        // Several rows may be selected so delete, enable and disable can act on all of them; copy
        // still needs exactly one.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        JToolBar bar = new JToolBar(JToolBar.VERTICAL);
        
        addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"),
                                   "add behaviour") {

            public void actionPerformed(ActionEvent event) {
                
                // Returns null on cancel, in which case nothing is created; an empty name is
                // accepted.
                String description = JOptionPane.showInputDialog(AgentBehaviourViewPanel.this,
                                                                 "Behaviour name",
                                                                 "Create new behaviour",
                                                                 JOptionPane.QUESTION_MESSAGE);
                
                if (description != null) {
                    
                    // Each new behaviour gets a fresh UID from the context's UID manager.
                    Behaviour added = new Behaviour(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(),
                                                                            description));

                    // The behaviour is initialised with the context and agent before being added,
                    // and is suspended so it does not run until the user enables it.
                    added.init(context, agent);
                    
                    added.setSuspended(true);
                    
                    agent.addBehaviour(added);
                    
                }

            }

        };
        
        copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"),
                                    "copy behaviour") {
            
            public void actionPerformed(ActionEvent event) {

                int[] rows = table.getSelectedRows();

                // Copy acts only on a single selected row; the dialog is prefilled with the
                // original's name.
                if (rows.length == 1) {

                    Behaviour behaviour = view.getBehaviour(table.convertRowIndexToModel(rows[0]));
                    
                    String description = JOptionPane.showInputDialog(AgentBehaviourViewPanel.this,
                                                                     "Behaviour name",
                                                                     behaviour.getName());

                    if (description != null) {

                        // The copy gets its own new UID and is suspended whatever the original's
                        // state.
                        Behaviour copied = behaviour.copy(new BehaviourDescriptor(context.getUIDManager().obtainBehaviourUID(),
                                                                                  description));

                        copied.setSuspended(true);

                        agent.addBehaviour(copied);

                    }

                }

            }

        };
        
        deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"),
                                      "delete behaviour") {
            
            public void actionPerformed(ActionEvent event) {

                int[] rows = table.getSelectedRows();
                
                // The confirmation text counts the rows, e.g. 1 row gives "1 behaviour" and 3 give
                // "3 behaviours"; answering No or closing the dialog deletes nothing.
                if (rows.length > 0 &&
                    (JOptionPane.showConfirmDialog(AgentBehaviourViewPanel.this,
                                                   "Really delete " + countToString("behaviour", rows.length) + "?",
                                                   "Confirm behaviour deletion",
                                                   JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
                    
                    for (int index : rows) {
                        
                        Behaviour behaviour = view.getBehaviour(table.convertRowIndexToModel(index));
                        
                        agent.removeBehaviour(behaviour);
                        
                    }

                }

            }
            
        };

        // No row is selected yet, so delete starts disabled; updateTools sets it from the
        // selection afterwards.
        deleteAction.setEnabled(false);

        enableAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"),
                                      "enable behaviour") {

            public void actionPerformed(ActionEvent event) {

                int[] rows = table.getSelectedRows();

                if (rows.length > 0) {

                    for (int row : rows) {

                        view.getBehaviour(table.convertRowIndexToModel(row)).setSuspended(false);

                    }
                    
                    // Changing suspension does not change the selection, so the listener would not
                    // fire; calling updateTools here swaps which of enable and disable is lit.
                    updateTools();

                }

            }

        };

        enableAction.setEnabled(false);

        disableAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"),
                                       "disable behaviour") {

            public void actionPerformed(ActionEvent event) {

                int[] rows = table.getSelectedRows();

                if (rows.length > 0) {

                    for (int row : rows) {

                        view.getBehaviour(table.convertRowIndexToModel(row)).setSuspended(true);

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
        
        panel.setBorder(new TitledBorder("Behaviours"));
        
        return panel;
        
    }
    
    /**
     * Copy needs exactly one row and delete at least one. Enable is lit if any selected behaviour
     * is suspended and disable if any is running, so a mixed selection of one suspended and one
     * running behaviour lights both.
     */
    private final void updateTools() {

        int[] rows = table.getSelectedRows();
        
        copyAction.setEnabled(rows.length == 1);

        deleteAction.setEnabled(rows.length > 0);
        
        boolean suspended = false, active = false;
        
        for (int row : rows) {
            
            Behaviour behaviour = view.getBehaviour(table.convertRowIndexToModel(row));
            
            suspended = suspended || behaviour.isSuspended();
            
            active = active || !behaviour.isSuspended();
            
        }
        
        enableAction.setEnabled(rows.length > 0 && suspended);
        
        disableAction.setEnabled(rows.length > 0 && active);
        
    }

    /**
     * Reads an encoded Integer for each of the keys "col0.width" and "col1.width", falling back to
     * 200 when none is stored. It then registers a listener so every width change is written back.
     */
    private final void recover() {

        Preferences prefs = getUserPrefs();

        // Assumes the column model has at least two columns.
        for (int i = 0 ; i < 2 ; i ++) {

            Integer v = (Integer) Utilities.recoverEncodedObject(prefs,
                                                                 "col" + i + ".width");

            if (v != null) {

                table.getColumnModel().getColumn(i).setPreferredWidth(v);

            }

            else {

                table.getColumnModel().getColumn(i).setPreferredWidth(200);

            }

        }

        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnSelectionChanged(ListSelectionEvent event) {

            }

            public void columnRemoved(TableColumnModelEvent event) {

            }

            public void columnMoved(TableColumnModelEvent event) {

            }

            // Only width changes matter here; this fires whenever column widths change, including
            // repeatedly while a column is dragged, so persist may run many times.
            public void columnMarginChanged(ChangeEvent event) {

                persist();

            }

            public void columnAdded(TableColumnModelEvent event) {

            }

        });

    }

    /**
     * One preferences node for the package, so the stored widths are shared by every instance of
     * this panel.
     */
    protected static Preferences getUserPrefs() {

        return Preferences.userNodeForPackage(AgentBehaviourViewPanel.class);

    }

    /**
     * Saves the current actual widths, not the preferred ones, in the encoded form that recover
     * reads back.
     */
    protected void persist() {

        Preferences prefs = getUserPrefs();

        for (int i = 0 ; i < 2 ; i ++) {

            prefs.put("col" + i + ".width",
                      Utilities.xmlEncode(table.getColumnModel().getColumn(i).getWidth()));

        }

    }

    /**
     * Marks the panel closed and releases the table model.
     */
    @Override
    public void dispose() {

        open = false;

        view.dispose();

    }

    /**
     * Appends "s" whenever count is not 1, so 0 gives "0 behaviours".
     */
    private static final String countToString(String noun, int count) {

        return (count == 1) ? (count + " " + noun) : (count + " " + noun + "s");

    }

}
