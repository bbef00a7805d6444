/*
 * Shows one faction's agents in a sortable, filterable table, with a vertical toolbar that
 * creates, copies, deletes, suspends, resumes, links, unlinks, inspects, locates, tracks, saves
 * and loads agents. FactionAgentView is the table model. Because the row sorter reorders and
 * filters rows, every action converts a selected view row to a model row before it asks the view
 * for the Agent. checkTools recomputes which tools are enabled whenever the selection or the model
 * changes. setParentFrameVisible starts or stops a 50 ms refresh of the view under the lock from
 * BigLock. The filter panel rebuilds the sorter's row filter from name, system and designation
 * inputs.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.AgentDescriptor;
import diaspora.agent.AgentState;
import diaspora.command.ToolAction;
import diaspora.game.EncodedAgent;
import diaspora.game.GameFactory;
import diaspora.info.InfoPanel;
import diaspora.renderer.AgentStateRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.PlainString;
import diaspora.renderer.PlainStringRenderer;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetSelectionDialog;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;

/**
 * Pause locking: This UI panel pauses the clock while the user selects a fleet to link an agent to.
 */
public class FactionAgentViewPanel extends InfoPanel
{
    private final DiasporaContext context;
    private final Faction faction;
    private final FactionAgentView view;
    /**
     * Starts true and is set to false by dispose.
     */
    public boolean open = true;

    private final JTable table;
    /**
     * The single sorter that holds both the sort order and the row filter; setFilter replaces its
     * filter on every input change.
     */
    private TableRowSorter<FactionAgentView> tableSorter;
    private final JComboBox<DesignationFilter> agentDesignationFilter = new JComboBox<>();
    private final JTextField tfName = new JTextField(15), tfSystem = new JTextField(20);

    private final ToolAction addAction;
    private final ToolAction copyAction;
    private final ToolAction deleteAction;
    private final ToolAction enableAction;
    private final ToolAction disableAction;
    private final ToolAction linkAction;
    private final ToolAction unlinkAction;
    private final ToolAction propertiesAction;
    private final ToolAction locateAction;
    private final ToolAction trackAction;
    private final ToolAction saveAction;
    private final ToolAction loadAction;
    /**
     * Refreshes the view's data. The scheduled task in setParentFrameVisible runs it on the event
     * dispatch thread through invokeAndWait.
     */
    private final Runnable renderRunnable = new Runnable()
    {
        public void run()
        {
            view.update();
        }
    };
    /**
     * Handle of the periodic refresh. It is null or cancelled when no refresh is running, and it
     * is only read or changed while the lock in setParentFrameVisible is held.
     */
    private ScheduledFuture<?> renderFuture;


    public FactionAgentViewPanel(final DiasporaContext context, final Faction faction)
    {
        super("Agents");
        this.context = context;
        this.faction = faction;
        // The panel builds its own view over the faction, and dispose disposes that view.
        view = new FactionAgentView(faction);

        setLayout(new BorderLayout());
        table = new JTable(view);
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        tableSorter = new TableRowSorter<FactionAgentView>(view);
        // Starts with the first column sorted in ascending order.
        tableSorter.toggleSortOrder(0);
        // Re-sorts when the model fires updates, so the order stays correct while the periodic
        // refresh changes values.
        tableSorter.setSortsOnUpdates(true);
        table.setRowSorter(tableSorter);
        // Several rows can be selected, so delete, enable, disable, unlink and properties act on
        // all of them; checkTools enables copy, link, save, locate and track for one row only.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        add(new JScrollPane(table), BorderLayout.CENTER);

        final JToolBar bar = new JToolBar(JToolBar.VERTICAL);

        addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                // showInputDialog returns null on cancel, and then nothing is created; any other
                // text, including an empty one, becomes the agent's name.
                final String s = JOptionPane.showInputDialog(FactionAgentViewPanel.this, "Agent name", "Create new agent", JOptionPane.QUESTION_MESSAGE);
                if (s != null)
                {
                    // Each new agent gets a fresh UID and is initialised with the context and
                    // faction before the faction receives it.
                    final AgentDescriptor descriptor = new AgentDescriptor(context.getUIDManager().obtainAgentUID(), s);
                    final Agent agent = new Agent(descriptor);
                    agent.init(context, faction);
                    faction.addAgent(agent);
                }
            }
        };

        copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                // Acts only when exactly one row is selected, which is the same rule checkTools
                // uses to enable this action.
                if (selectedRows.length == 1)
                {
                    // View and model rows differ once sorting or filtering applies. For example,
                    // if a filter hides model rows 0 and 1, view row 0 is model row 2.
                    final Agent agent = view.getAgent(table.convertRowIndexToModel(selectedRows[0]));

                    final String s = JOptionPane.showInputDialog(FactionAgentViewPanel.this, "Agent name", agent.getName());
                    if (s != null)
                    {
                        // The copy gets a new UID and the entered name, then goes through the same
                        // init and addAgent steps as a freshly created agent.
                        final Agent newAgent = agent.copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), s));
                        newAgent.init(context, faction);
                        faction.addAgent(newAgent);
                    }
                }
            }
        };
        copyAction.setEnabled(false);

        deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                // countToString builds the question; for example, three selected rows give "Really
                // delete 3 agents?".
                if (selectedRows.length > 0 && JOptionPane.showConfirmDialog(FactionAgentViewPanel.this, "Really delete " + countToString("agent", selectedRows.length) + "?", "Confirm agent deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    final Agent[] agents = new Agent[selectedRows.length];

                    // extract the agents to be removed, so that removing them doesn't break
                    // the row indices etc...
                    for (int i = 0; i < agents.length; i++)
                    {
                        agents[i] = view.getAgent(table.convertRowIndexToModel(selectedRows[i]));
                    }

                    // now remove the agents
                    for (final Agent agent : agents)
                    {
                        // Each agent is removed from the faction first and then destroyed.
                        faction.removeAgent(agent);
                        agent.destroy();
                    }
                }
            }
        };
        deleteAction.setEnabled(false);

        enableAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"), "enable agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                if (selectedRows.length > 0)
                {
                    for (final int i : selectedRows)
                    {
                        final Agent agent = view.getAgent(table.convertRowIndexToModel(i));
                        // Suspension feeds the enable and disable states, so checkTools runs after
                        // the loop.
                        agent.setSuspended(false);
                    }

                    checkTools();
                }
            }
        };
        enableAction.setEnabled(false);

        disableAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"), "disable agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                if (selectedRows.length > 0)
                {
                    for (final int i : selectedRows)
                    {
                        final Agent agent = view.getAgent(table.convertRowIndexToModel(i));
                        agent.setSuspended(true);
                    }

                    checkTools();
                }
            }
        };
        disableAction.setEnabled(false);

        linkAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_connect.png"), "link agent")
        {
            // Pause token owned by this action, used to pause the clock while the fleet dialog is
            // open.
            private final PauseLock pauseLock = new PauseLock("link agent");

            public void actionPerformed(final ActionEvent event)
            {
                final int selectedRow = table.getSelectedRow();

                if (selectedRow >= 0)
                {
                    // The finally block releases the pause even if building or showing the dialog
                    // throws.
                    context.getClock().pause(pauseLock);
                    try
                    {
                        final int convertRowIndexToModel = table.convertRowIndexToModel(selectedRow);
                        final Agent agent = view.getAgent(convertRowIndexToModel);

                        // The dialog receives the agent's current fleet. After the dialog returns,
                        // a choice that is not cancelled and not null is linked through
                        // fleet.setAgent.
                        final FleetSelectionDialog dialog = new FleetSelectionDialog(SwingUtilities.getWindowAncestor(FactionAgentViewPanel.this), "Select fleet to link", context, faction, agent.getManaging());
                        dialog.pack();
                        dialog.setVisible(true);
                        if (!dialog.isCancelled())
                        {
                            final Fleet fleet = dialog.getFleet();

                            if (fleet != null)
                            {
                                fleet.setAgent(agent);
                            }
                        }

                        checkTools();
                    }
                    finally
                    {
                        context.getClock().release(pauseLock);
                    }
                }
            }
        };
        linkAction.setEnabled(false);

        unlinkAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"), "unlink agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                if (selectedRows.length > 0)
                {
                    // Agents that manage no fleet are skipped, and the others are detached by
                    // clearing the fleet's agent.
                    for (final int selectedRow : selectedRows)
                    {
                        final int convertRowIndexToModel = table.convertRowIndexToModel(selectedRow);
                        final Agent agent = view.getAgent(convertRowIndexToModel);

                        final Fleet managing = agent.getManaging();
                        if (managing != null)
                        {
                            managing.setAgent(null);
                        }
                    }

                    checkTools();
                }
            }
        };
        unlinkAction.setEnabled(false);

        propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show agent properties")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int[] selectedRows = table.getSelectedRows();

                // Opens one info display in the agent frame for each selected row.
                for (int i : selectedRows)
                {
                    final Agent agent = view.getAgent(table.convertRowIndexToModel(i));

                    context.getFrameManager().getAgentFrame().showInfo(agent.getInfoGenerator());
                }
            }
        };
        propertiesAction.setEnabled(false);

        locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int selectedRow = table.getSelectedRow();
                if (selectedRow >= 0)
                {
                    final int idx = table.convertRowIndexToModel(selectedRow);
                    final Agent agent = view.getAgent(idx);
                    final Fleet managing = agent.getManaging();

                    // Agents that do not manage a fleet have no position to show, so nothing
                    // happens for them; the same check appears in trackAction.
                    if (managing != null)
                    {
                        context.getFrameManager().getGalaxyFrame().locateSolar(managing);
                    }
                }
            }
        };
        locateAction.setEnabled(false);

        trackAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "track agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int selectedRow = table.getSelectedRow();

                if (selectedRow >= 0)
                {
                    final int idx = table.convertRowIndexToModel(selectedRow);
                    final Agent agent = view.getAgent(idx);
                    final Fleet managing = agent.getManaging();

                    if (managing != null)
                    {
                        // Hands the agent's fleet to the solar frame to watch.
                        context.getFrameManager().getSolarFrame().watch(managing);
                    }
                }
            }
        };
        trackAction.setEnabled(false);

        saveAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_save.png"), "save agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                final int selectedRow = table.getSelectedRow();

                if (selectedRow >= 0)
                {
                    final int idx = table.convertRowIndexToModel(selectedRow);
                    final Agent agent = view.getAgent(idx);
                    // Saves a copy with a fresh UID and the same name, so clearVariables empties
                    // only the copy's variables and leaves the live agent's untouched.
                    final Agent newAgent = agent.copy(new AgentDescriptor(context.getUIDManager().obtainAgentUID(), agent.getName()));
                    newAgent.init(context, faction);
                    newAgent.clearVariables();

                    GameFactory.saveAgent(FactionAgentViewPanel.this, faction, newAgent);
                }
            }
        };
        saveAction.setEnabled(false);

        loadAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_load.png"), "load agent")
        {
            public void actionPerformed(final ActionEvent event)
            {
                // A null result means nothing was loaded. This action needs no selection, so it is
                // never disabled.
                final EncodedAgent agent = GameFactory.loadAgent(FactionAgentViewPanel.this);


                if (agent != null)
                {
                    // The loaded agent is created under a fresh UID for this faction, then
                    // initialised and added like any new agent.
                    final Agent newAgent = agent.create(faction, context.getUIDManager().obtainAgentUID());
                    newAgent.init(context, faction);
                    faction.addAgent(newAgent);
                }
            }
        };



        bar.add(new JButton(addAction));
        bar.add(new JButton(copyAction));
        bar.add(new JButton(deleteAction));
        bar.add(new JButton(enableAction));
        bar.add(new JButton(disableAction));
        bar.add(new JButton(linkAction));
        bar.add(new JButton(unlinkAction));
        bar.add(new JButton(propertiesAction));
        bar.add(new JButton(locateAction));
        bar.add(new JButton(trackAction));
        bar.add(new JButton(saveAction));
        bar.add(new JButton(loadAction));

        bar.setFloatable(false);
        add(bar, BorderLayout.EAST);
        add(getAgentFilterPanel(), BorderLayout.NORTH);

        // register our renderers
        table.setDefaultRenderer(Designation.class, new DesignationRenderer());
        table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
        table.setDefaultRenderer(Long.class, new LongRenderer());
        table.setDefaultRenderer(PlainString.class, new PlainStringRenderer());
        table.setDefaultRenderer(AgentState.class, new AgentStateRenderer());

        // when the selection changes, adjust the state of the tools
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(final ListSelectionEvent event)
            {
                // Skips the intermediate events fired while a selection is still being dragged and
                // waits for the final one.
                if (!event.getValueIsAdjusting())
                {
                    checkTools();
                }
            }
        });

        // also change the state of the tools when the table itself is changed
        table.getModel().addTableModelListener(new TableModelListener()
        {
            // Model changes such as adds, removals or refreshes can change suspension or fleet
            // links without any change to the selection, so the tools are rechecked here as well.
            public void tableChanged(final TableModelEvent event)
            {
                checkTools();
            }
        });

        // ensure a reasonable size
        setPreferredSize(new Dimension(400, 200));
    }

    /**
     * Defers the work with invokeLater so it reads the selection on the event dispatch thread once
     * the current event has finished. Multi-row tools depend on flags gathered from all selected
     * agents, and single-row tools need exactly one row.
     */
    private void checkTools()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                final int[] selectedRows = table.getSelectedRows();

                copyAction.setEnabled(selectedRows.length == 1);
                deleteAction.setEnabled(selectedRows.length > 0);
                propertiesAction.setEnabled(selectedRows.length > 0);

                boolean anyActive = false;
                boolean anySuspended = false;
                boolean anyManaged = false;
                for (final int row : selectedRows)
                {
                    final Agent agent = view.getAgent(table.convertRowIndexToModel(row));
                    // Each flag is set if any selected agent matches. For example, one suspended
                    // and one active agent enable both enable and disable.
                    anyActive |= !agent.isSuspended();
                    anySuspended |= agent.isSuspended();
                    anyManaged |= (agent.getManaging() != null);
                }

                unlinkAction.setEnabled(selectedRows.length > 0 && anyManaged);
                enableAction.setEnabled(selectedRows.length > 0 && anySuspended);
                disableAction.setEnabled(selectedRows.length > 0 && anyActive);

                // Link and save need exactly one row; locate and track also need that agent to
                // manage a fleet.
                if (selectedRows.length == 1)
                {
                    final int convertRowIndexToModel = table.convertRowIndexToModel(selectedRows[0]);
                    final Agent agent = view.getAgent(convertRowIndexToModel);
                    final Fleet managing = agent.getManaging();

                    locateAction.setEnabled(managing != null);
                    trackAction.setEnabled(managing != null);
                    linkAction.setEnabled(true);
                    saveAction.setEnabled(true);
                }
                else
                {
                    locateAction.setEnabled(false);
                    trackAction.setEnabled(false);
                    linkAction.setEnabled(false);
                    saveAction.setEnabled(false);
                }
            }
        });
    }

    /**
     * Marks the panel as closed and disposes the view. Any scheduled refresh is stopped only by
     * setParentFrameVisible(false).
     */
    public void dispose()
    {
        open = false;
        view.dispose();
    }

    /**
     * Returns a string of the form "X noun" if <code>count == 1</code> and "X nouns" otherwise. No pluralization occurs
     * on any word other than "noun".
     *
     * @param noun  the noun to appear in the returned string
     * @param count the value to qualify or quantify the noun
     * @return a counting string
     */
    private static final String countToString(final String noun, final int count)
    {
        // For example, a count of 1 gives "1 agent", while 0 or 3 give "0 agents" or "3 agents".
        return (count == 1 ? count + " " + noun : count + " " + noun + "s");
    }

    /**
     * Builds the name, system and designation filters; a change in any one of them calls
     * setFilter, which rebuilds the whole filter from all three.
     */
    private JPanel getAgentFilterPanel()
    {
        final JPanel panel = new JPanel(new FlowLayout());
        panel.setBorder(new TitledBorder("Filters"));

        // filter with the contents of a name field
        panel.add(wrap(tfName, "Name"));
        // Caret events fire on each edit and also on plain caret moves, so the filter is rebuilt
        // on every keystroke.
        tfName.addCaretListener(new CaretListener()
        {
            public void caretUpdate(final CaretEvent e)
            {
                setFilter();
            }
        });

        // filter with the contents of a system field
        panel.add(wrap(tfSystem, "System"));
        tfSystem.addCaretListener(new CaretListener()
        {
            public void caretUpdate(final CaretEvent e)
            {
                setFilter();
            }
        });

        // add a designation combo box
        agentDesignationFilter.addItem(new DesignationFilter(null));
        // The first item wraps a null designation, is shown as "--" and means no designation
        // filter; one item follows for each Designation value.
        for (final Designation designation : Designation.values())
        {
            agentDesignationFilter.addItem(new DesignationFilter(designation));
        }
        // Item events fire for both the deselected item and the newly selected one, so setFilter
        // can run twice for a single change.
        agentDesignationFilter.addItemListener(new ItemListener()
        {
            public void itemStateChanged(final ItemEvent event)
            {
                setFilter();
            }
        });
        panel.add(wrap(agentDesignationFilter, "Designation"));

        return panel;
    }

    /**
     * Puts the component inside a panel with a titled border, for labelled filter inputs.
     */
    private Component wrap(final Component component, final String title)
    {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(title));
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Reads the trimmed inputs once, so the new filter keeps those values until the next call.
     * Clearing the selection first resets the tools through the selection listener instead of
     * leaving rows selected that the new filter may hide.
     */
    private void setFilter()
    {
        final String name = tfName.getText().trim();
        final String system = tfSystem.getText().trim();
        final DesignationFilter desig = (DesignationFilter) agentDesignationFilter.getSelectedItem();

        table.clearSelection();

        tableSorter.setRowFilter(new RowFilter<FactionAgentView, Integer>()
        {
            public boolean include(final Entry<? extends FactionAgentView, ? extends Integer> entry)
            {
                // The entry's identifier is the model row index, which is why getAgent can take it
                // directly.
                final Agent agent = entry.getModel().getAgent(entry.getIdentifier());

                // A case-sensitive substring test: "ab" matches "Crab" but not "AB". An empty
                // field matches every agent.
                if (name.length() > 0 && !agent.getName().contains(name))
                {
                    return false;
                }
                if (system.length() > 0)
                {
                    final SolarModel solarModel = agent.getSolarModel();
                    // When system text is given, agents without a solar model are hidden.
                    if (solarModel == null || !solarModel.getName().contains(system))
                    {
                        return false;
                    }
                }
                // A null designation, the "--" item, lets every designation through.
                if (desig.designation != null && agent.getDesignation() != desig.designation)
                {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Runs under the shared lock so that starts and stops cannot interleave. Showing the frame
     * starts a refresh every 50 ms only if none is running, and hiding it cancels the refresh
     * without interrupting a run in progress. invokeAndWait blocks the scheduler thread until the
     * update has run, so refreshes do not pile up. Exceptions are caught because
     * scheduleWithFixedDelay stops all later runs once a run throws.
     */
    public void setParentFrameVisible(final boolean visible)
    {
        final ReentrantLock lock = getLock();
        lock.lock();
        try
        {
            if (visible)
            {
                if (renderFuture == null || renderFuture.isCancelled())
                {
                    renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                SwingUtilities.invokeAndWait(renderRunnable);
                            }
                            catch (final Exception e)
                            {
                                // don't do anything, just catch
                            }
                        }
                    }, 50L, 50L, TimeUnit.MILLISECONDS);
                }
            }
            else
            {
                if (renderFuture != null)
                {
                    renderFuture.cancel(false);
                    renderFuture = null;
                }
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns the lock from BigLock.getLock() that guards renderFuture.
     */
    private final ReentrantLock getLock()
    {
        return BigLock.getLock();
    }

    /**
     * Wraps a designation that may be null so the combo box can show "--" for the "any
     * designation" choice.
     */
    private final class DesignationFilter
    {
        private final Designation designation;

        public DesignationFilter(final Designation designation)
        {
            this.designation = designation;
        }

        @Override
        public String toString()
        {
            return designation == null ? "--" : designation.toString();
        }
    }
}
