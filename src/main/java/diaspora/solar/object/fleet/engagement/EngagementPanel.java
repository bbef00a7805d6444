/*
 * Runs one turn-based fleet engagement on screen: two tables list each force's participants, two
 * more list their effectors, and progress bars show threat, deployment points, rear manoeuvres and
 * active members. The player stages manoeuvres, interdictions and effector targets through toolbar
 * actions that check the friendly force's budgets, and each change refreshes the bars and button
 * states through the update helpers. Committing a turn lets the opposing agent act, then commits
 * every phase on both forces in a fixed order and advances or fast-forwards the turn counter.
 * startTurn then reinitialises both forces, picks what the disengage button will do and lets the
 * friendly agent act. With the Auto toggle on, each commit schedules the next one on a timer
 * thread that hands the work back to the Swing event thread.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Group;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.renderer.BriefEmplacementRenderer;
import diaspora.renderer.DeploymentRenderer;
import diaspora.renderer.DeploymentStringRenderer;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.EffectorResultString;
import diaspora.renderer.EffectorResultStringRenderer;
import diaspora.renderer.EffectorStateString;
import diaspora.renderer.EffectorStateStringRenderer;
import diaspora.renderer.EmplacementStringRenderer;
import diaspora.renderer.LongFieldProgress;
import diaspora.renderer.LongFieldProgressRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressPercentageRenderer;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.swing.DProgressBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Holds both forces, their agents and every widget for one engagement. The scheduler thread only
 * ever posts autoCommit's work back to the event thread; all widget and force changes happen in
 * the constructor, in listeners or in code they call.
 */
public class EngagementPanel extends JPanel
{
    /**
     * Used in commitTurn's fast-forward, where the turn jumps to (nmax - MAX_DEPLOYMENT_ROLLOVER -
     * 1) * 4, so a cheapest cost of 9 gives turn 16.
     */
    public static final int MAX_DEPLOYMENT_ROLLOVER = 4;

    /**
     * One timer thread shared by every panel; it only delays autoCommit, which then queues the
     * real commit on the event thread.
     */
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newScheduledThreadPool(1);

    /**
     * Threat bars run from 0 to 10000, so the active-to-initial ratio shows in steps of 0.01
     * percent; 75 percent is the value 7500.
     */
    private static final int PROG_MAX = 10000;

    /**
     * Percent text for the threat bars, with grouping commas and at most one decimal: 12.34 shows
     * as 12.3 and 1234 as 1,234.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.#");

    /**
     * Renderers are static and shared across all panels; the two table factories install some of
     * them by column class.
     */
    private static final TableCellRenderer LONG_RENDERER =
            new LongRenderer();
    
    private static final TableCellRenderer LONG_PROGRESS_VALUE_RENDERER =
            new LongProgressValueOnlyRenderer();

    private static final TableCellRenderer LONG_PROGRESS_RENDERER =
            new LongProgressRenderer();

    private static final TableCellRenderer LONG_PROGRESS_PCT_RENDERER =
            new LongProgressPercentageRenderer();

    private static final TableCellRenderer LONG_FIELD_PROGRESS_RENDERER =
            new LongFieldProgressRenderer();

    private static final TableCellRenderer DESIGNATION_RENDERER =
            new DesignationRenderer();
    
    private static final TableCellRenderer DESIGNATED_STRING_RENDERER =
            new DesignatedStringRenderer();

    private static final TableCellRenderer PARTICIPANT_RENDERER =
            new ParticipantRenderer();

    private static final TableCellRenderer EFFECTOR_RENDERER =
            new EffectorRenderer();

    private static final TableCellRenderer DEPLOYMENT_STRING_RENDERER =
            new DeploymentStringRenderer();

    private static final TableCellRenderer DEPLOYMENT_RENDERER =
            new DeploymentRenderer();
    
    private static final TableCellRenderer EMPLACEMENT_RENDERER =
            new BriefEmplacementRenderer();

    private static final TableCellRenderer EMPLACEMENT_STRING_RENDERER =
            new EmplacementStringRenderer();

    private static final TableCellRenderer EFFECTOR_STATE_STRING_RENDERER =
            new EffectorStateStringRenderer();

    private static final TableCellRenderer EFFECTOR_RESULT_STRING_RENDERER =
            new EffectorResultStringRenderer();

    /**
     * Typed as a plain JDialog; the listeners that need EngagementDialog methods reach them
     * through the constructor parameter instead.
     */
    private final JDialog dialog;
    
    private final Force friendlyForce;

    private final Force opposingForce;

    /**
     * The friendly agent acts at the start of each turn and the opposing agent acts at commit
     * time; both are also asked about auto settings, targeting and disengagement.
     */
    private final CombatAgent friendlyAgent;
    
    private final CombatAgent opposingAgent;

    private final DiasporaContext context;

    /**
     * Shows remaining rear manoeuvres out of the friendly maximum, which startTurn resets every
     * turn.
     */
    private final JProgressBar progRear;

    /**
     * Shows remaining friendly deployment points, with any rollover in parentheses.
     */
    private final JProgressBar progDeployment;
    
    private final JProgressBar friendlyThreat;
    
    private final JProgressBar opposingThreat;

    /**
     * Shows active plus pending forward members against fleet coordination. Unlike the friendly
     * rear and deployment bars, its maximum is fixed at construction.
     */
    private final JProgressBar friendlyActive;
    
    private final JProgressBar opposingActive;
    
    /**
     * Participant tables are sorted, so every row index read from them goes through
     * convertRowIndexToModel before the view is asked for a participant.
     */
    private final JTable tabFriendly;

    private final JTable tabOpposing;

    private final JTable tabFriendlyEffectors;

    private final JTable tabOpposingEffectors;
    
    /**
     * Toolbar buttons take their icon and handler from ToolAction objects set in the panel
     * builders. They start disabled, and the update helpers enable them from the current
     * selection.
     */
    private final JButton buttDeployFriendly = new JButton();
    
    private final JButton buttRetreatFriendly = new JButton();

    private final JButton buttCancelFriendly = new JButton();

    private final JButton buttInterdictOpposing = new JButton();

    private final JButton buttCancelOpposing = new JButton();

    private final JButton buttEffectorTarget = new JButton();
    
    private final JButton buttEffectorCancel = new JButton();

    /**
     * The constructor overwrites the three auto checkboxes from the friendly agent; shoot to kill
     * keeps its unchecked start.
     */
    private final JCheckBox cbAutoShuffle = new JCheckBox("Auto shuffle", true);

    private final JCheckBox cbAutoDeploy = new JCheckBox("Auto deploy", true);

    private final JCheckBox cbAutoTarget = new JCheckBox("Auto target", true);

    private final JCheckBox cbShootToKill = new JCheckBox("Shoot To Kill", false);

    /**
     * Its label and effect follow disengageOption, which updateDisengagementOption sets.
     */
    private final JButton disengage = new JButton("Capitulate");

    /**
     * While it is selected, each commit schedules the next one. commitTurn deselects it on a win
     * or a loss.
     */
    private final JToggleButton fullAuto = new JToggleButton("Auto >>");

    /**
     * Created after the fullAuto listener is registered; that listener only reads it when the
     * toggle changes, which is after construction.
     */
    private final JButton nextButton;

    /**
     * Recomputed at every turn start; the disengage button's listener branches on it.
     */
    private DisengagementOption disengageOption = DisengagementOption.Capitulate;

    /**
     * Turn counter passed to the agents and forces; commitTurn advances it by one or fast-forwards
     * it.
     */
    private int turn = 0;

    /**
     * Latch flags: each side's Hostilities diplomatic event is dispatched at most once per panel.
     * That happens on the first commit where that side's PD, Nova or AM phase reports hostilities.
     */
    private boolean friendlyEffected = false;

    private boolean opposingEffected = false;

    /**
     * Runs on the scheduler thread, so it touches no Swing state itself and only queues swingRun
     * on the event thread.
     */
    private final Runnable autoCommit = new Runnable ()
    {
        private final Runnable swingRun = new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Checked again on the event thread because the player may have switched
                        // Auto off during the 250 ms delay.
                        if (fullAuto.isSelected()) {
                            commitTurn();
                        }
                    } catch (Exception e) {
                        // If a commit throws, the trace is printed and commitTurn never reaches
                        // its scheduling step, so the auto chain stops.
                        e.printStackTrace();
                    }
                }
            };
        
        @Override
        public void run()
        {
            SwingUtilities.invokeLater(swingRun);
        }
    };
    
    /**
     * Wraps one component in a titled border so the bars get captions.
     */
    private final JPanel getTitledPanel(Component inner, String title)
    {
        final JPanel jp = new JPanel(new BorderLayout());
        jp.add(inner,
               BorderLayout.CENTER);
        jp.setBorder(new TitledBorder(title));
        return jp;
    }

    /**
     * Puts a second component, here an auto checkbox, to the right of the main one inside the
     * titled border.
     */
    private final JPanel getTitledPanel(Component inner, Component linner, String title)
    {
        final JPanel jp = new JPanel(new BorderLayout());
        jp.add(inner,
               BorderLayout.CENTER);
        jp.add(linner,
               BorderLayout.EAST);
        jp.setBorder(new TitledBorder(title));
        return jp;
    }

    /**
     * Builds all widgets, wires the listeners and then starts turn 0. The forces and agents are
     * kept for the panel's whole life and are never replaced.
     */
    public EngagementPanel(EngagementDialog dialog,
                           Force friendlyForce,
                           CombatAgent friendlyAgent,
                           Force opposingForce,
                           CombatAgent opposingAgent,
                           DiasporaContext context)
    {
        super();

        this.dialog = dialog;
        this.context = context;
        this.friendlyForce = friendlyForce;
        this.friendlyAgent = friendlyAgent;
        this.opposingForce = opposingForce;
        this.opposingAgent = opposingAgent;

        context.getFactionManager().getPlayerFaction();

        // The checkboxes mirror the agent's current auto flags rather than their declared
        // defaults.
        this.cbAutoShuffle.setSelected(friendlyAgent.isAutoShuffle());
        this.cbAutoDeploy.setSelected(friendlyAgent.isAutoDeploy());
        this.cbAutoTarget.setSelected(friendlyAgent.isAutoTarget());

        setLayout(new BorderLayout());

        // Bar maxima come from the forces now; startTurn refreshes the rear and deployment maxima
        // each turn.
        progRear = new DProgressBar(0, friendlyForce.getMaxRetreat());
        progDeployment = new DProgressBar(0, friendlyForce.getMaxDeploymentPoints());
        friendlyThreat = new DProgressBar(0, PROG_MAX);
        opposingThreat = new DProgressBar(0, PROG_MAX);
        friendlyActive = new DProgressBar(0, friendlyForce.getFleetCoordination());
        opposingActive = new DProgressBar(0, opposingForce.getFleetCoordination());

        // Threat bars get their first value here; the other bars wait for updateProgress at the
        // end of startTurn.
        setThreatRemaining(friendlyForce, friendlyThreat);
        setThreatRemaining(opposingForce, opposingThreat);

        // The tables must exist before the panel builders run, because those builders put them in
        // scroll panes and attach selection listeners.
        tabFriendly =
            createParticipantViewTable(friendlyForce.getParticipantView());

        tabOpposing =
            createParticipantViewTable(opposingForce.getParticipantView());

        tabFriendlyEffectors =
            createEffectorViewTable(friendlyForce.getEffectorView());

        tabOpposingEffectors =
            createEffectorViewTable(opposingForce.getEffectorView());

        // Friendly side goes on the left and opposing on the right. The friendly effectors sit
        // east of their fleet and the opposing effectors west of theirs, so the two effector lists
        // meet in the middle.
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(getFriendlyPanel());
        mainPanel.add(getOpposingPanel());
        add(mainPanel, BorderLayout.CENTER);

        final JPanel buttPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // Inside these listeners, dialog, the forces and the agents refer to the constructor
        // parameters, which is why startLoot on EngagementDialog can be called.
        disengage.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    switch (disengageOption) {
                    // Stalemate and Disengage close the dialog with no losses.
                    case Stalemate:
                    case Disengage:
                        dialog.setVisible(false);
                        dialog.dispose();
                        break;
                    // Capitulating destroys every friendly member, so the player is asked first;
                    // answering no leaves the engagement open.
                    case Capitulate: {
                        final int rval = JOptionPane.showConfirmDialog
                            (EngagementPanel.this,
                             "Really capitulate? This will cause " +
                             "loss of all assets",
                             "Confirm capitulation",
                             JOptionPane.YES_NO_OPTION);
                        
                        if (rval == JOptionPane.YES_OPTION) {
                            for (Participant p:
                                     friendlyForce.getParticipants()) {
                                p.getMember().destroy();
                            }
                            
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    }
                        break;
                    // Retreat destroys only friendly members whose deployment is Disabled; the
                    // others leave when the dialog closes.
                    case Retreat: {
                        final int rval = JOptionPane.showConfirmDialog
                            (EngagementPanel.this,
                             "Really retreat? This will cause " +
                             "loss of all disabled assets",
                             "Confirm retreat",
                             JOptionPane.YES_NO_OPTION);
                        
                        if (rval == JOptionPane.YES_OPTION) {
                            for (Participant p: friendlyForce.getParticipants()) {
                                if (p.getDeployment() == DeploymentArea.Disabled) {
                                    p.getMember().destroy();
                                }
                            }
                            
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    }
                        break;
                    // After a win the button hands over to the dialog's loot step instead of
                    // closing the dialog.
                    case PlayerWin:
                        dialog.startLoot();
                        break;
                    // Defeat is not confirmed: the members are destroyed and the dialog closes at
                    // once.
                    case PlayerLoss: {
                        /* defeat: all friendly members are destroyed */
                        for (Participant p: friendlyForce.getParticipants()) {
                            p.getMember().destroy();
                        }

                        dialog.setVisible(false);
                        dialog.dispose();
                        break;
                    }
                    default:
                        break;
                    }
                }
            });
        buttPanel.add(disengage);

        // Turning Auto on hands control to the agent and commits straight away. Turning it off
        // restores the buttons, but Commit is enabled only if the toggle itself still is, and
        // after a win or a loss it is not.
        fullAuto.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        friendlyAgent.setFullAuto(true);
                        disengage.setEnabled(false);
                        nextButton.setEnabled(false);
                        commitTurn();
                    } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                        friendlyAgent.setFullAuto(false);
                        disengage.setEnabled(true);
                        nextButton.setEnabled(fullAuto.isEnabled());
                    }
                }
            });
        buttPanel.add(fullAuto);
        
        // Commits one turn; registerDefaultButton also lets Enter trigger it.
        nextButton = new JButton("Commit >");
        nextButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    commitTurn();
                }
            });
        buttPanel.add(nextButton);

        add(buttPanel, BorderLayout.SOUTH);

        // Each auto checkbox stores its choice on the agent and writes it as 1 or 0 under a fixed
        // AI integer key on the player faction. Switching one on makes the agent choose at once
        // and refreshes the view, so the result shows before commit.
        cbAutoShuffle.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    final boolean autoShuffle = cbAutoShuffle.isSelected();

                    friendlyAgent.setAutoShuffle(autoShuffle);
                    
                    context.getFactionManager().getPlayerFaction().putAIIntegerValue
                        (51,
                         autoShuffle ? 1L : 0L);

                    // Switching off keeps whatever the agent had already chosen.
                    if (autoShuffle) {
                        friendlyAgent.chooseRetreat();
                        friendlyForce.getParticipantView().update();
                    }
                }
            });

        cbAutoDeploy.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    final boolean autoDeploy = cbAutoDeploy.isSelected();

                    friendlyAgent.setAutoDeploy(autoDeploy);
                    
                    context.getFactionManager().getPlayerFaction().putAIIntegerValue
                        (52,
                         autoDeploy ? 1L : 0L);

                    if (autoDeploy) {
                        // Deployment is chosen before interdiction. Both draw on the friendly
                        // deployment budget that updateFriendlyFleetButtons and
                        // updateOpposingFleetButtons check.
                        friendlyAgent.chooseDeployment();
                        friendlyAgent.chooseInterdiction();
                        friendlyForce.getParticipantView().update();
                    }
                }
            });

        cbAutoTarget.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    final boolean autoTarget = cbAutoTarget.isSelected();

                    friendlyAgent.setAutoTarget(autoTarget);

                    context.getFactionManager().getPlayerFaction().putAIIntegerValue
                        (53,
                         autoTarget ? 1L : 0L);

                    if (autoTarget) {
                        friendlyAgent.chooseTargetting();
                        friendlyForce.getEffectorView().update();
                    }
                }
            });

        // Unlike the other three options, shoot to kill is not written to the faction. Turning it
        // on re-runs the agent's targeting.
        cbShootToKill.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    final boolean shootToKill = cbShootToKill.isSelected();

                    friendlyAgent.setShootToKill(shootToKill);

                    if (shootToKill) {
                        friendlyAgent.chooseTargetting();
                        friendlyForce.getEffectorView().update();
                    }
                }
            });

        // Runs last because startTurn updates the tables, bars and buttons built above.
        startTurn(0);
    }
    
    /**
     * Resolves one turn. The friendly agent already acted in startTurn, so only the opposing agent
     * acts here. Both forces then commit rear manoeuvres, deployments, EPM, PD, Nova, AM and
     * targeting, each phase for both sides before the next.
     */
    private void commitTurn()
    {
        opposingAgent.act(turn);

        friendlyForce.commitRearManoeuvres();
        opposingForce.commitRearManoeuvres();

        friendlyForce.commitDeploymentManoeuvres();
        opposingForce.commitDeploymentManoeuvres();
        
        friendlyForce.commitEPM();
        opposingForce.commitEPM();

        // The non-short-circuit |= makes every PD, Nova and AM commit run, even after hostilities
        // are already flagged.
        boolean friendlyHostilities = false;
        boolean opposingHostilities = false;

        friendlyHostilities |= friendlyForce.commitPD();
        opposingHostilities |= opposingForce.commitPD();

        friendlyHostilities |= friendlyForce.commitNova();
        opposingHostilities |= opposingForce.commitNova();

        friendlyHostilities |= friendlyForce.commitAM();
        opposingHostilities |= opposingForce.commitAM();

        // Each side's event names its own faction first and the other faction second.
        if (!friendlyEffected && friendlyHostilities) {
            context.getFactionManager().dispatchDiplomaticEvent
                (new DiplomaticEvent(DiplomaticEventType.Hostilities,
                                     friendlyForce.getFleet().getFaction(),
                                     opposingForce.getFleet().getFaction()));
            friendlyEffected = true;
        }

        if (!opposingEffected && opposingHostilities) {
            context.getFactionManager().dispatchDiplomaticEvent
                (new DiplomaticEvent(DiplomaticEventType.Hostilities,
                                     opposingForce.getFleet().getFaction(),
                                     friendlyForce.getFleet().getFaction()));
            opposingEffected = true;
        }
        
        // Targeting commits only after all weapon phases have run.
        friendlyForce.commitTargetting();
        opposingForce.commitTargetting();

        /* only the opposing force may disengage */
        opposingAgent.checkDisengagement(turn);

        // While both sides still have active forward members, play moves to the next turn.
        if (friendlyForce.hasActiveForward() && opposingForce.hasActiveForward()) {
            startTurn(++turn);
        } else if (friendlyForce.getRear().size() +
                   friendlyForce.getStaging().size() == 0 &&
                   opposingForce.getRear().size() +
                   opposingForce.getStaging().size() == 0) {
            /* nothing left to deploy on either side, so advance
             * a single turn.
             */
            startTurn(++turn);   
        } else {
            /* nobody can do anything to the active forces, so
             * we may fast-forward to when the fastest deployment
             * requirement (rear retreat or staging deployment)
             * can be satisfied.
             */
            int nmax = Integer.MAX_VALUE;

            // Reached only when at least one side has rear or staging members, so nmax ends as the
            // cheapest deployment cost among them.
            for (Participant p: friendlyForce.getRear()) {
                nmax = Math.min(nmax, p.getDeploymentCost());
            }

            for (Participant p: friendlyForce.getStaging()) {
                nmax = Math.min(nmax, p.getDeploymentCost());
            }

            for (Participant p: opposingForce.getRear()) {
                nmax = Math.min(nmax, p.getDeploymentCost());
            }

            for (Participant p: opposingForce.getStaging()) {
                nmax = Math.min(nmax, p.getDeploymentCost());
            }

            // For example, turn 3 with a cheapest cost of 9 gives max(4, (9 - 4 - 1) * 4) = 16. A
            // cost of 5 or less makes the second term 0 or negative, so the turn just moves to
            // turn + 1.
            turn = Math.max(turn + 1, (nmax - MAX_DEPLOYMENT_ROLLOVER - 1) * 4);
            startTurn(turn);
        }

        // Runs after startTurn, so disengageOption already reflects the new turn.
        if (fullAuto.isSelected()) {
            switch (disengageOption) {
            // Deselecting fires the fullAuto item listener, which clears the agent's full-auto
            // flag and re-enables the disengage button, now labelled Loot or Defeat.
            case PlayerLoss:
            case PlayerWin:
                fullAuto.setSelected(false);
                break;
            default:
                /* commit the next turn after a short delay */
                SCHEDULER.schedule(autoCommit, 250, TimeUnit.MILLISECONDS);
                break;
            }
        }
    }

    /**
     * Needs the panel to be inside a window, because getRootPane is null until then.
     */
    void registerDefaultButton()
    {
        getRootPane().setDefaultButton(nextButton);
    }

    /**
     * Friendly side: threat, rear manoeuvre, deployment and active bars sit on top, with the
     * shuffle and deploy checkboxes beside their bars. The fleet and effector panels sit below.
     */
    private final Component getFriendlyPanel()
    {
        final JPanel friendlyPanel = new JPanel(new BorderLayout());
        friendlyPanel.setBorder(new TitledBorder(friendlyForce.getFleet().getName()));

        final JPanel progPanel = new JPanel(new BorderLayout());

        final JPanel p1Panel = new JPanel();
        p1Panel.setLayout(new BoxLayout(p1Panel, BoxLayout.Y_AXIS));
        

        friendlyThreat.setStringPainted(true);
        p1Panel.add(getTitledPanel(friendlyThreat, "Threat"));

        progRear.setStringPainted(true);
        p1Panel.add(getTitledPanel(progRear, cbAutoShuffle, "Rear Manoeuvring Actions"));
        
        progDeployment.setStringPainted(true);
        p1Panel.add(getTitledPanel(progDeployment, cbAutoDeploy, "Deployment Points"));

        friendlyActive.setStringPainted(true);
        p1Panel.add(getTitledPanel(friendlyActive, "Active Members"));

        progPanel.add(p1Panel, BorderLayout.CENTER);
        
        friendlyPanel.add(progPanel, BorderLayout.NORTH);

        friendlyPanel.add(getFriendlyFleetPanel(), BorderLayout.CENTER);
        friendlyPanel.add(getFriendlyEffectorPanel(), BorderLayout.EAST);

        return friendlyPanel;
    }

    /**
     * Opposing side shows only threat and active bars, because only the friendly budgets are
     * shown.
     */
    private final Component getOpposingPanel()
    {
        final JPanel opposingPanel = new JPanel(new BorderLayout());
        opposingPanel.setBorder(new TitledBorder(opposingForce.getFleet().getName()));

        final JPanel progPanel = new JPanel(new BorderLayout());
        
        final JPanel p1Panel = new JPanel();
        p1Panel.setLayout(new BoxLayout(p1Panel, BoxLayout.Y_AXIS));

        opposingThreat.setStringPainted(true);
        p1Panel.add(getTitledPanel(opposingThreat, "Threat"));
        
        opposingActive.setStringPainted(true);
        p1Panel.add(getTitledPanel(opposingActive, "Active Members"));
        
        progPanel.add(p1Panel, BorderLayout.CENTER);

        opposingPanel.add(progPanel, BorderLayout.NORTH);

        opposingPanel.add(getOpposingFleetPanel(), BorderLayout.CENTER);
        opposingPanel.add(getOpposingEffectorPanel(), BorderLayout.WEST);

        return opposingPanel;
    }

    /**
     * Fleet table with a vertical toolbar. Each action walks the selected rows, and the selection
     * listener links this table to both effector views.
     */
    private final Component getFriendlyFleetPanel()
    {
        final JPanel pleft = new JPanel(new BorderLayout());
        pleft.setBorder(new TitledBorder("Fleet"));

        final JScrollPane jsp = new JScrollPane(tabFriendly);

        pleft.add(jsp, BorderLayout.CENTER);
		
		final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		
		{
            final ToolAction a_deploy =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_up.png"),
                               "deploy")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Each selected participant is checked on its own, and those that fail
                        // checkDeploy are skipped without notice.
                        for (int i: tabFriendly.getSelectedRows()) {
                            final Participant p =
                                friendlyForce.getParticipantView().getParticipant
                                (tabFriendly.convertRowIndexToModel(i));
                            
                            if (friendlyForce.checkDeploy(p)) {
                                friendlyForce.setPendingForward(p);
                            }
                        }

                        // The opposing buttons are refreshed too, because interdiction is gated on
                        // the same friendly deployment points.
                        updateProgress();
                        updateFriendlyFleetButtons();
                        updateOpposingFleetButtons();
                    }
                };

            buttDeployFriendly.setAction(a_deploy);
            buttDeployFriendly.setEnabled(false);
            buttDeployFriendly.setRequestFocusEnabled(false);
            toolBar.add(buttDeployFriendly);
		}

        {
            final ToolAction a_retreat =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_undo.png"),
                               "manoeuvre to rear")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i: tabFriendly.getSelectedRows()) {
                            final Participant p =
                                friendlyForce.getParticipantView().getParticipant
                                (tabFriendly.convertRowIndexToModel(i));
                            
                            if (friendlyForce.checkRetreat(p)) {
                                friendlyForce.setPendingRear(p);
                            }
                        }

                        updateProgress();
                        updateFriendlyFleetButtons();
                        updateOpposingFleetButtons();
                    }
                };
            
            buttRetreatFriendly.setAction(a_retreat);
            buttRetreatFriendly.setEnabled(false);
            buttRetreatFriendly.setRequestFocusEnabled(false);
            toolBar.add(buttRetreatFriendly);
        }

        {
            final ToolAction a_cancel =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"),
                               "cancel manoeuvre to rear")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i: tabFriendly.getSelectedRows()) {
                            final Participant p =
                                friendlyForce.getParticipantView().getParticipant
                                (tabFriendly.convertRowIndexToModel(i));
                            
                            // Points are refunded to the friendly force before the participant's
                            // pending move is undone.
                            friendlyForce.refund(p);
                            friendlyForce.undoPending(p);
                        }
                        
                        updateProgress();
                        updateFriendlyFleetButtons();
                        updateOpposingFleetButtons();
                    }
                };
            
            buttCancelFriendly.setAction(a_cancel);
            buttCancelFriendly.setEnabled(false);
            buttCancelFriendly.setRequestFocusEnabled(false);
            toolBar.add(buttCancelFriendly);
        }

        {
            // Wizard-mode only: after one confirmation, marks every selected participant Disabled
            // with no budget check.
            final ToolAction a_smite =
                new ToolAction("-", "smite")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        final int[] sel = tabFriendly.getSelectedRows();
                        
                        if (sel.length > 0) {
                            final int rval = JOptionPane.showConfirmDialog
                                (EngagementPanel.this,
                                 "Confirm smite " + sel.length,
                                 "Confirm smite",
                                 JOptionPane.YES_NO_OPTION);
                            
                            if (rval == JOptionPane.YES_OPTION) {
                                for (int i: sel) {
                                    friendlyForce.getParticipantView().getParticipant
                                        (tabFriendly.convertRowIndexToModel(i))
                                        .setDeployment(DeploymentArea.Disabled);
                                }
                                
                                updateProgress();
                                updateFriendlyFleetButtons();
                                updateOpposingFleetButtons();
                            }
                        }
                    }
                };

            // Outside wizard mode the action is built but never added to the toolbar.
            if (context.isWizardMode()) {
                final JButton b = new JButton(a_smite);
                b.setRequestFocusEnabled(false);
                toolBar.add(b);
            }
        }

        toolBar.setFloatable(false);
        pleft.add(toolBar, BorderLayout.EAST);

        // Selecting friendly participants shows their effectors. In the opposing effector table it
        // shows every opposing effector aimed at them.
        tabFriendly.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // Skips intermediate events while a drag selection is still changing.
                    if (e.getValueIsAdjusting()) return;

                    updateFriendlyFleetButtons();

                    final List<Participant> selParts = new LinkedList<>();

                    for (int i: tabFriendly.getSelectedRows()) {
                        selParts.add(friendlyForce.getParticipantView().getParticipant
                                     (tabFriendly.convertRowIndexToModel(i)));
                    }

                    // An empty selection passes an empty list, which is also what happens when the
                    // other table's listener clears this one.
                    friendlyForce.getEffectorView().setParticipants(selParts);

                    if (selParts.size() > 0) {
                        // Clearing fires the opposing table's listener first, which sets the
                        // opposing effector view to an empty participant list. setEffectors below
                        // runs after it and sets the final content. If nothing is selected there,
                        // the clear fires no event.
                        tabOpposing.clearSelection();
                        
                        final List<Effector> selEffs = new LinkedList<>();

                        for (Participant op: opposingForce.getParticipants()) {
                            for (Effector eff: op.getEffectors()) {
                                // contains walks the linked list with equals, so this check is a
                                // linear scan for each effector.
                                if (selParts.contains(eff.getTarget())) {
                                    selEffs.add(eff);
                                }
                            }
                        }

                        opposingForce.getEffectorView().setEffectors(selEffs);
                    }
                }
            });

        // Sets the starting size of the fleet panel in the horizontal box.
        pleft.setPreferredSize(new Dimension(300, 500));
        return pleft;
    }

    /**
     * Mirror of the friendly fleet panel for the opposing fleet, except its actions are
     * interdictions paid from the friendly budget.
     */
    private final Component getOpposingFleetPanel()
    {
        final JPanel pright = new JPanel(new BorderLayout());
        pright.setBorder(new TitledBorder("Fleet"));
        
        final JScrollPane jsp = new JScrollPane(tabOpposing);

        pright.add(jsp, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		
		{
            final ToolAction a_interdict =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_redo.png"),
                               "interdict")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i: tabOpposing.getSelectedRows()) {
                            final Participant p =
                                opposingForce.getParticipantView().getParticipant
                                (tabOpposing.convertRowIndexToModel(i));
                            
                            // Interdiction is judged against the friendly force's budget, and then
                            // the opposing participant is marked pending forward.
                            if (friendlyForce.checkInterdict(opposingForce, p)) {
                                opposingForce.setPendingForward(p);
                            }
                        }
                        
                        updateProgress();
                        updateFriendlyFleetButtons();
                        updateOpposingFleetButtons();
                    }
                };

            buttInterdictOpposing.setAction(a_interdict);
            buttInterdictOpposing.setEnabled(false);
            buttInterdictOpposing.setRequestFocusEnabled(false);
            toolBar.add(buttInterdictOpposing);
		}

        {
            final ToolAction a_cancel =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"),
                               "cancel interdiction")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i: tabOpposing.getSelectedRows()) {
                            final Participant p =
                                opposingForce.getParticipantView().getParticipant
                                (tabOpposing.convertRowIndexToModel(i));
                            
                            // The friendly force gets the refund because it paid for the
                            // interdiction; the pending move is undone on the opposing force.
                            friendlyForce.refund(p);
                            opposingForce.undoPending(p);
                        }
                        
                        updateProgress();
                        updateFriendlyFleetButtons();
                        updateOpposingFleetButtons();
                    }
                };
            
            buttCancelOpposing.setAction(a_cancel);
            buttCancelOpposing.setEnabled(false);
            buttCancelOpposing.setRequestFocusEnabled(false);
            toolBar.add(buttCancelOpposing);
		}
        
        {
            // Same wizard smite as on the friendly side, aimed at opposing participants.
            final ToolAction a_smite =
                new ToolAction("-", "smite")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        final int[] sel = tabOpposing.getSelectedRows();
                        
                        if (sel.length > 0) {
                            final int rval = JOptionPane.showConfirmDialog
                                (EngagementPanel.this,
                                 "Confirm smite " + sel.length,
                                 "Confirm smite",
                                 JOptionPane.YES_NO_OPTION);
                            
                            if (rval == JOptionPane.YES_OPTION) {
                                for (int i: sel) {
                                    opposingForce.getParticipantView().getParticipant
                                        (tabOpposing.convertRowIndexToModel(i))
                                        .setDeployment(DeploymentArea.Disabled);
                                }
                                
                                updateProgress();
                                updateFriendlyFleetButtons();
                                updateOpposingFleetButtons();
                            }
                        }
                    }
                };

            if (context.isWizardMode()) {
                final JButton b = new JButton(a_smite);
                b.setRequestFocusEnabled(false);
                toolBar.add(b);
            }
        }

        toolBar.setFloatable(false);
        pright.add(toolBar, BorderLayout.EAST);
        
        // Mirror of the friendly listener: shows the selected opposing participants' effectors,
        // and the friendly effectors aimed at them.
        tabOpposing.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    if (e.getValueIsAdjusting()) return;

                    updateOpposingFleetButtons();

                    final List<Participant> selParts = new LinkedList<>();

                    for (int i: tabOpposing.getSelectedRows()) {
                        selParts.add(opposingForce.getParticipantView().getParticipant
                                     (tabOpposing.convertRowIndexToModel(i)));
                    }

                    opposingForce.getEffectorView().setParticipants(selParts);

                    if (selParts.size() > 0) {
                        tabFriendly.clearSelection();

                        final List<Effector> selEffs = new LinkedList<>();

                        for (Participant fr: friendlyForce.getParticipants()) {
                            for (Effector eff: fr.getEffectors()) {
                                if (selParts.contains(eff.getTarget())) {
                                    selEffs.add(eff);
                                }
                            }
                        }

                        friendlyForce.getEffectorView().setEffectors(selEffs);
                    }
                }
            });

        pright.setPreferredSize(new Dimension(300, 500));
        return pright;
    }
    
    /**
     * Friendly effectors, with the auto-target and shoot-to-kill checkboxes above and the target
     * and cancel actions beside them.
     */
    private final Component getFriendlyEffectorPanel()
    {
        final JPanel friendlyPanel = new JPanel(new BorderLayout());
        friendlyPanel.setBorder(new TitledBorder("Effectors"));

        final JPanel controlPanel = new JPanel(new GridLayout(2, 1));
        controlPanel.add(cbAutoTarget);
        controlPanel.add(cbShootToKill);
        friendlyPanel.add(controlPanel, BorderLayout.NORTH);
        
        final JScrollPane jsp = new JScrollPane(tabFriendlyEffectors);
        friendlyPanel.add(jsp, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		
        {
            final ToolAction a_target =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_target4.png"),
                               "target")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only Idle, Locked and Tracking effectors can take a new target; other
                        // effectors in the selection are dropped.
                        final int[] sel = tabFriendlyEffectors.getSelectedRows();

                        final List<Effector> selEffectors = new LinkedList<>();

                        for (int i: sel) {
                            final Effector eff =
                                friendlyForce.getEffectorView().getEffector
                                (tabFriendlyEffectors.convertRowIndexToModel(i));

                            switch (eff.getState()) {

                            case Idle:
                            case Locked:
                            case Tracking:
                                selEffectors.add(eff);
                                break;
                            default:
                                break;

                            }
                        }

                        if (selEffectors.size() > 0) {
                            final List<Participant> targets = new LinkedList<>();

                            // Candidate targets are opposing members that are Forward or Disabled,
                            // the same test updateFriendlyEffectorButtons uses to enable the
                            // button.
                            for (Participant p: opposingForce.getParticipants()) {
                                switch (p.getDeployment()) {
                                case Forward:
                                case Disabled:
                                    targets.add(p);
                                    break;
                                default:
                                    /* nothing */
                                    break;
                                }
                            }

                            // With no eligible effector or no target, the targeting dialog is not
                            // shown.
                            if (targets.size() > 0) {
                                final EffectorTargettingDialog etd = new EffectorTargettingDialog
                                    (dialog, selEffectors, targets);

                                etd.pack();
                                etd.setVisible(true);
                                
                                // A cancel and a null target both leave every effector's current
                                // target unchanged.
                                if (!etd.isCancelled()) {
                                    final Participant p = etd.getTarget();

                                    if (p != null) {
                                        /* lock all selected effectors onto the target */
                                        for (Effector eff: selEffectors) {
                                            // The effect is chosen per emplacement type, so a
                                            // mixed selection can apply different effects to the
                                            // same target.
                                            eff.setTarget(p, etd.getEffect(eff.getEmplacement().getType()));
                                        }
                                    }
                                }
                            }
                        }

                        // Refreshes the buttons and the effector view so the new states show.
                        updateFriendlyEffectorButtons();
                    }
                };

            buttEffectorTarget.setAction(a_target);
            buttEffectorTarget.setEnabled(false);
            toolBar.add(buttEffectorTarget);
        }
        
        {
            final ToolAction a_cancel =
                new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"),
                               "cancel")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        for (int i: tabFriendlyEffectors.getSelectedRows()) {
                            final Effector eff =
                                friendlyForce.getEffectorView().getEffector
                                (tabFriendlyEffectors.convertRowIndexToModel(i));

                            // Only Locked and Tracking effectors have a target to clear; clearing
                            // passes null for both the target and the effect.
                            switch (eff.getState()) {
                            case Locked:
                            case Tracking:
                                eff.setTarget(null, null);
                                break;
                            default:
                                break;
                                
                            }

                            updateFriendlyEffectorButtons();
                        }
                    }
                };

            buttEffectorCancel.setAction(a_cancel);
            buttEffectorCancel.setEnabled(false);
            toolBar.add(buttEffectorCancel);
        }

        toolBar.setFloatable(false);
        friendlyPanel.add(toolBar, BorderLayout.EAST);

        // Effector selection only changes which buttons are enabled.
        tabFriendlyEffectors.getSelectionModel().addListSelectionListener
            (new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e)
                    {
                        if (e.getValueIsAdjusting()) return;

                        updateFriendlyEffectorButtons();
                    }
                });
        
        friendlyPanel.setPreferredSize(new Dimension(300, 500));
        return friendlyPanel;
    }

    /**
     * Opposing effectors are display only, with no toolbar and no selection listener.
     */
    private final Component getOpposingEffectorPanel()
    {
        final JPanel opposingPanel = new JPanel(new BorderLayout());
        opposingPanel.setBorder(new TitledBorder("Effectors"));

        final JScrollPane jsp = new JScrollPane(tabOpposingEffectors);
        opposingPanel.add(jsp, BorderLayout.CENTER);
        
        opposingPanel.setPreferredSize(new Dimension(300, 500));
        return opposingPanel;
    }

    /**
     * The parameter is the new turn number; the caller has already set the turn field.
     */
    private final void startTurn(int turn)
    {
        // For example, friendly active threat 250 against 100 gives 250 > 200, so a non-Privateer
        // opponent switches to shoot to kill. Nothing in this panel switches it back.
        if (opposingForce.getFleet().getFaction().getGroup() != Group.Privateer &&
            friendlyForce.getActiveThreat() > opposingForce.getActiveThreat() * 2L) {
            /* opposing force outmatched - start shooting to kill. */
            opposingAgent.setShootToKill(true);
        }
        
        // Forces are initialised before the bar maxima are read, so the maxima belong to the new
        // turn.
        friendlyForce.initTurn(turn);
        opposingForce.initTurn(turn);

        progRear.setMaximum(friendlyForce.getMaxRetreat());
        progDeployment.setMaximum(friendlyForce.getMaxDeploymentPoints());

        // Deployment areas change with the turn, so both participant tables are sorted again.
        resortParticipants(tabFriendly);
        resortParticipants(tabOpposing);

        // Disengagement is worked out after initTurn and before the friendly agent acts.
        updateDisengagementOption();
        updateFriendlyFleetButtons();
        updateOpposingFleetButtons();
        
        friendlyForce.getEffectorView().update();
        opposingForce.getEffectorView().update();

        // The friendly agent acts on the new turn after the views are refreshed; updateProgress
        // follows so its choices show on the bars.
        friendlyAgent.act(turn);

        updateProgress();
    }

    /**
     * Resets both sort keys, column 1 ascending then column 0 descending, and forces a full
     * re-sort. Any sort the user picked by clicking a header is lost.
     */
    private final void resortParticipants(JTable jt)
    {
        final List<RowSorter.SortKey> sortKeys = new LinkedList<>();
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
        jt.getRowSorter().setSortKeys(sortKeys);
        jt.getRowSorter().allRowsChanged();
    }

    /**
     * Rewrites every bar from the forces' current numbers; called after each change to pending
     * moves and at the end of startTurn.
     */
    private final void updateProgress()
    {
        progDeployment.setValue(friendlyForce.getRemainingDeploymentPoints());
        // For example, 6 remaining of 10 with 2 rollover shows "6 / 10 (+2)"; with no rollover it
        // shows just "6 / 10".
        if (friendlyForce.getRolloverDeploymentPoints() == 0) {
            progDeployment.setString(friendlyForce.getRemainingDeploymentPoints() + " / "
                                     + friendlyForce.getMaxDeploymentPoints());
        } else {
            progDeployment.setString(friendlyForce.getRemainingDeploymentPoints() + " / "
                                     + friendlyForce.getMaxDeploymentPoints() +
                                     " (+" + friendlyForce.getRolloverDeploymentPoints() +")");
        }

        progRear.setValue(friendlyForce.getRemainingRetreat());
        progRear.setString(friendlyForce.getRemainingRetreat() + " / "
                           + friendlyForce.getMaxRetreat());

        setActive(friendlyForce, friendlyActive);
        setActive(opposingForce, opposingActive);

        setThreatRemaining(friendlyForce, friendlyThreat);
        setThreatRemaining(opposingForce, opposingThreat);
    }

    /**
     * A button is enabled if at least one selected row allows its action, so a mixed selection
     * enables buttons that only some rows can use.
     */
    private final void updateFriendlyFleetButtons()
    {
        final int[] sel = tabFriendly.getSelectedRows();

        boolean canDeploy = false;
        boolean canRetreat = false;
        boolean canCancel = false;

        for (int i: sel) {
            final Participant p =
                friendlyForce.getParticipantView().getParticipant
                (tabFriendly.convertRowIndexToModel(i));

            if (p.getDeployment() == DeploymentArea.Staging) {
                // For example, with a deployment maximum of 10 and 6 spent, a staging member
                // costing 4 can deploy (10 <= 10) but one costing 5 cannot.
                if (friendlyForce.getSpentRetreat() < friendlyForce.getMaxRetreat()) {
                    canRetreat = true;
                }

                if (p.getDeploymentCost() + friendlyForce.getSpentDeploymentPoints()
                    <= friendlyForce.getMaxDeploymentPoints()) {
                    canDeploy = true;
                }
            }

            // Cancel is offered for either kind of pending move.
            if (p.getDeployment() == DeploymentArea.PendingRear ||
                p.getDeployment() == DeploymentArea.PendingForward) {
                canCancel = true;
            }
        }

        buttDeployFriendly.setEnabled(canDeploy);
        buttRetreatFriendly.setEnabled(canRetreat);
        buttCancelFriendly.setEnabled(canCancel);

        // Refreshes the table so changed deployment states redraw.
        friendlyForce.getParticipantView().update();
    }

    /**
     * Target needs a selected effector that is Idle, Locked or Tracking, plus at least one
     * opposing member that is Forward or Disabled. Cancel needs a selected effector that is Locked
     * or Tracking.
     */
    private final void updateFriendlyEffectorButtons()
    {
        final int[] sel = tabFriendlyEffectors.getSelectedRows();

        boolean canTarget = false;
        boolean canCancel = false;

        boolean hasTarget = false;

        for (Participant p: opposingForce.getParticipants()) {
            switch (p.getDeployment()) {
            case Forward:
            case Disabled:
                hasTarget = true;
                break;
            default:
                /* noop */
            }
        }
        
        for (int i: sel) {
            final Effector eff =
                friendlyForce.getEffectorView().getEffector
                (tabFriendlyEffectors.convertRowIndexToModel(i));

            switch (eff.getState()) {
            case Idle:
                canTarget = true;
                break;
            // Locked and Tracking fall through into default, which does nothing more.
            case Locked:
            case Tracking:
                canTarget = true;
                canCancel = true;
            default:
                /* do nothing */
            }
        }

        canTarget &= hasTarget;

        buttEffectorTarget.setEnabled(canTarget);
        buttEffectorCancel.setEnabled(canCancel);

        friendlyForce.getEffectorView().update();
    }

    /**
     * Interdiction needs a staging opposing member whose cost fits in the friendly deployment
     * budget; cancel needs one that is pending forward.
     */
    private final void updateOpposingFleetButtons()
    {
        final int[] sel = tabOpposing.getSelectedRows();

        boolean canInterdict = false;
        boolean canCancel = false;

        for (int i: sel) {
            final Participant p =
                opposingForce.getParticipantView().getParticipant
                (tabOpposing.convertRowIndexToModel(i));

            if (p.getDeploymentCost() + friendlyForce.getSpentDeploymentPoints()
                <= friendlyForce.getMaxDeploymentPoints() &&
                p.getDeployment() == DeploymentArea.Staging) {
                canInterdict = true;
            }

            if (p.getDeployment() == DeploymentArea.PendingForward) {
                canCancel = true;
            }
        }

        buttInterdictOpposing.setEnabled(canInterdict);
        buttCancelOpposing.setEnabled(canCancel);

        opposingForce.getParticipantView().update();
    }

    /**
     * Builds a sortable, multi-select participant table. Auto row sorting creates the row sorter
     * that setSortKeys below relies on.
     */
    private final JTable createParticipantViewTable(ParticipantView pview)
    {
        final JTable jt = new JTable(pview);
        jt.setAutoCreateRowSorter(true);
        jt.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jt.getTableHeader().setReorderingAllowed(false);

        final List<RowSorter.SortKey> sortKeys = new LinkedList<>();
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
        jt.getRowSorter().setSortKeys(sortKeys);

        jt.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Cells are rendered by column class, so a model column reporting Participant, Long,
        // LongProgress, LongFieldProgress or DeploymentArea picks up the matching renderer.
        jt.setDefaultRenderer(Participant.class, PARTICIPANT_RENDERER);
        jt.setDefaultRenderer(Long.class, LONG_RENDERER);
        jt.setDefaultRenderer(LongProgress.class, LONG_PROGRESS_PCT_RENDERER);
        jt.setDefaultRenderer(LongFieldProgress.class, LONG_FIELD_PROGRESS_RENDERER);
        jt.setDefaultRenderer(DeploymentArea.class, DEPLOYMENT_RENDERER);
        
        // Rows are four default rows tall.
        jt.setRowHeight(4 * jt.getRowHeight());

        jt.getColumnModel().getColumn(0).setPreferredWidth(175);
        jt.getColumnModel().getColumn(1).setPreferredWidth(125);

        return jt;
    }

    /**
     * Same setup for the effector tables, with the effector renderers and widths for three
     * columns.
     */
    private final JTable createEffectorViewTable(EffectorView eview)
    {
        final JTable jt = new JTable(eview);
        jt.setAutoCreateRowSorter(true);
        jt.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jt.getTableHeader().setReorderingAllowed(false);

        final List<RowSorter.SortKey> sortKeys = new LinkedList<>();
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
        jt.getRowSorter().setSortKeys(sortKeys);

        jt.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jt.setDefaultRenderer(Effector.class, EFFECTOR_RENDERER);
        jt.setDefaultRenderer(EffectorStateString.class, EFFECTOR_STATE_STRING_RENDERER);
        jt.setDefaultRenderer(EffectorResultString.class, EFFECTOR_RESULT_STRING_RENDERER);

        jt.setRowHeight(4 * jt.getRowHeight());

        jt.getColumnModel().getColumn(0).setPreferredWidth(75);
        jt.getColumnModel().getColumn(1).setPreferredWidth(100);
        jt.getColumnModel().getColumn(2).setPreferredWidth(50);

        return jt;
    }

    /**
     * Decides what the disengage button offers. A member counts as alive unless it is Disabled or
     * Destroyed, and the first matching case below wins.
     */
    private void updateDisengagementOption()
    {
        boolean friendlyAlive = false;
        boolean opposingAlive = false;

        for (Participant p: friendlyForce.getParticipants()) {
            switch (p.getDeployment()) {
            case Disabled:
            case Destroyed:
                /* noop */
                break;
            default:
                friendlyAlive = true;
                break;
            }
        }

        for (Participant p: opposingForce.getParticipants()) {
            switch (p.getDeployment()) {
            case Disabled:
            case Destroyed:
                /* noop */
                break;
            default:
                opposingAlive = true;
                break;
            }
        }

        // Only the opposing side is out, which is a win. Commit and Auto are disabled, leaving
        // Loot as the way forward.
        if (!opposingAlive && friendlyAlive) {
            disengageOption = DisengagementOption.PlayerWin;
            disengage.setText("Loot");

            nextButton.setEnabled(false);
            fullAuto.setEnabled(false);
            
        } else if (!friendlyAlive && opposingAlive) {
            // Only the friendly side is out, which is a defeat, with the same lockout of Commit
            // and Auto.
            disengageOption = DisengagementOption.PlayerLoss;
            disengage.setText("Defeat");

            nextButton.setEnabled(false);
            fullAuto.setEnabled(false);
        } else if ((!friendlyAlive && !opposingAlive) ||
                   opposingAgent.desiresDisengage()) {
            // Reached when both sides are out or the opposing agent wants to stop.
            disengageOption = DisengagementOption.Stalemate;
            disengage.setText("Stalemate");
        } else if (!opposingForce.getFleet().getFaction().isHostileTowardsPlayer()) {
            // An opponent not hostile to the player allows a free disengagement.
            disengageOption = DisengagementOption.Disengage;
            disengage.setText("Disengage");
        } else if (!opposingForce.getFleet().isMobile()) {
            // A hostile but immobile opposing fleet lets the player retreat at the cost of its
            // disabled members.
            disengageOption = DisengagementOption.Retreat;
            disengage.setText("Retreat");
        } else {
            // A hostile, mobile opponent leaves capitulation as the only choice.
            disengageOption = DisengagementOption.Capitulate;
            disengage.setText("Capitulate");
        }
    }

    /**
     * For example, active 750 of initial 1000 sets the bar to 7500 of 10000 and the text to 75%.
     */
    private final void setThreatRemaining(Force force, JProgressBar pb)
    {
        final double active = force.getActiveThreat();
        final double init = force.getInitialThreat();
        
        pb.setValue((int)(PROG_MAX * active / init));
        pb.setString(String.format("%s%%", DECIMAL_FORMAT.format(100 * active / init)));
    }

    /**
     * For example, 3 active forward and 1 pending forward with coordination 5 shows "4 / 5".
     */
    private final void setActive(Force force, JProgressBar pb)
    {
        final int act = force.getActiveForward() + force.getPendingForward();
        final int max = force.getFleetCoordination();

        pb.setValue(act);
        pb.setString(act + " / " + max);
    }
}
