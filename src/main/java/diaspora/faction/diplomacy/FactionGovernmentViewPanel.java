/*
 * Displays a faction's government name, a metrics table, its influence with another party and that
 * faction's pending legislation, with actions to propose or influence legislation. One refresh
 * runnable updates the label, the influence bar, both table models and the propose action
 * together. setParentFrameVisible runs that refresh on the Swing event thread every 50 ms while
 * the parent frame is visible, and starts or stops it under the global BigLock. The panel
 * registers as a wizard state listener in the constructor and unregisters in dispose. Wizard mode
 * shows or hides a button that adds influence. Proposing legislation pauses the game clock while
 * the dialog is open.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.WizardStateListener;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.DeadlineProgress;
import diaspora.renderer.DeadlineProgressRenderer;
import diaspora.renderer.IntegerPercentRenderer;
import diaspora.renderer.LegislationTypeRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressValueOnlyRenderer;
import diaspora.swing.DProgressBar;
import diaspora.time.PauseLock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Faction government info panel.
 */
@SuppressWarnings("serial")
public class FactionGovernmentViewPanel extends InfoPanel implements WizardStateListener {
  
  /**
   * Influence format.
   */
  private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
  
  /**
   * Context data
   */
  private final DiasporaContext context;
  /**
   * Faction whose government, metrics and legislation are shown.
   */
  private final Faction faction;
  /**
   * Relation to the other party; it supplies the influence value and is handed to both legislation
   * dialogs.
   */
  private final FactionRelation relation;
  
  /**
   * Table model for the government metrics; the refresh runnable updates it.
   */
  private final GovernmentMetricsView metricsView;
  /**
   * Table model for the pending legislation; the influence action reads rows from it.
   */
  private final PendingLegislationView pendingLegislationView;
  
  /**
   * Components that need to be updated.
   */
  private final JLabel governmentLabel = new JLabel("--");
  /**
   * The bar is bounded to 0..65535, while its text is set separately to the exact formatted
   * influence.
   */
  private final JProgressBar influence = new DProgressBar(0, 65535);
  /**
   * Assigned in getInfluencePanel; wizardStateChanged adds and removes buttons on it.
   */
  private JToolBar influenceToolbar;
  /**
   * Wizard-only buttons, built once in getInfluencePanel and then added to or removed from the
   * toolbar as wizard mode changes.
   */
  private JButton[] influenceWizardTools;
  
  /**
   * Actions
   */
  private final ToolAction proposeAction;

  /**
   * Global refresh runnable.
   */
  private final Runnable renderRunnable = new Runnable() {
    // Runs on the Swing event thread through invokeAndWait from the scheduled task in
    // setParentFrameVisible.
    @Override
    public void run() {
      governmentLabel.setText(faction.getGovernment().toString());
      
      influence.setValue(relation.getInfluence());
      influence.setString(DECIMAL_FORMAT.format(relation.getInfluence()));
      
      metricsView.update();
      pendingLegislationView.update();
      
      // Also requires positive influence, unlike the constructor's first setting. For example, at
      // 0 influence the first refresh disables the action.
      proposeAction.setEnabled(faction.getFactionController().canProposeLegislation() && relation.getInfluence() > 0);
    }
  };

  /**
   * Rendering future.
   */
  private ScheduledFuture<?> renderFuture;
  
  /**
   * Constructor.
   * @param context context
   * @param faction faction
   * @param other other party
   */
  public FactionGovernmentViewPanel(final DiasporaContext context, final Faction faction, final Faction other) {
    super("Government");
    
    this.context = context;
    this.faction = faction;
    relation = faction.getRelationTo(other);
    
    metricsView = new GovernmentMetricsView(faction);
    pendingLegislationView = new PendingLegislationView(faction, context);
    
    // Registered before the toolbar exists; dispose removes this registration.
    context.getWizardState().addWizardStateListener(this);
    
    this.setLayout(new BorderLayout());

    proposeAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "propose legislation") {
      // One pause lock per action instance, so each pause is matched by a release of the same
      // lock.
      private final PauseLock pauseLock = new PauseLock("propose legislation");
      
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The finally block releases the pause even if building or showing the dialog throws.
        context.getClock().pause(pauseLock);
        try {
          final ProposeLegislationDialog dialog = new ProposeLegislationDialog(SwingUtilities.getWindowAncestor(FactionGovernmentViewPanel.this),
              relation, context);
          dialog.pack();
          dialog.setVisible(true);
        } finally {
          context.getClock().release(pauseLock);
        }
      }
    };
    // Initial state until the first scheduled refresh also takes influence into account.
    proposeAction.setEnabled(faction.getFactionController().canProposeLegislation());
    
    this.add(this.getMetricsPanel(), BorderLayout.NORTH);
    this.add(this.getInfluencePanel(), BorderLayout.CENTER);
  }

  /**
   * Build the metrics portion of the panel.
   * @return metrics panel
   */
  private Component getMetricsPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    
    // Government name
    governmentLabel.setFont(governmentLabel.getFont().deriveFont(16f));
    // Initial text, shown until the first refresh overwrites it.
    governmentLabel.setText(faction.getGovernment().toString());
    final JPanel labelPanel = new JPanel(new FlowLayout());
    labelPanel.add(governmentLabel);
    panel.add(labelPanel, BorderLayout.NORTH);
    
    // Table
    final JTable table = new JTable(metricsView);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    
    // Column tweaks
    table.getColumnModel().getColumn(0).setPreferredWidth(400);
    table.getColumnModel().getColumn(1).setPreferredWidth(50);
    
    // Renderers
    table.setDefaultRenderer(LongProgress.class, new LongProgressValueOnlyRenderer());
    
    // The table has no scroll pane, so its header is added by hand above it in a vertical box;
    // without this the header would not appear.
    final JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
    tablePanel.add(table.getTableHeader());
    tablePanel.add(table);
    panel.add(tablePanel, BorderLayout.CENTER);
    
    panel.setBorder(new TitledBorder("Metrics"));
    return panel;
  }

  /**
   * Build the influence portion of the panel.
   * @return influence panel
   */
  private Component getInfluencePanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    
    // Progressbar
    influence.setValue(relation.getInfluence());
    // Makes the bar paint the formatted influence string instead of a percentage.
    influence.setStringPainted(true);
    influence.setString(DECIMAL_FORMAT.format(relation.getInfluence()));
    final JPanel influencePanel = new JPanel(new BorderLayout());
    influencePanel.add(influence, BorderLayout.CENTER);
    influencePanel.setBorder(new TitledBorder("Influence"));
    panel.add(influencePanel, BorderLayout.NORTH);
    
    // Pending
    final JPanel legislationPanel = new JPanel(new BorderLayout());
    
    final JTable table = new JTable(pendingLegislationView);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    // The influence action works on one bill, so only one row can be selected.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // Column tweaks
    table.getColumnModel().getColumn(0).setPreferredWidth(600);
    table.getColumnModel().getColumn(1).setPreferredWidth(100);
    table.getColumnModel().getColumn(2).setPreferredWidth(50);
    table.getColumnModel().getColumn(3).setPreferredWidth(100);
    
    // Renderers
    table.getColumnModel().getColumn(2).setCellRenderer(new IntegerPercentRenderer());
    // Renders the deadline progress column of the pending legislation model.
    table.setDefaultRenderer(DeadlineProgress.class, new DeadlineProgressRenderer());
    table.setDefaultRenderer(LegislationType.class, new LegislationTypeRenderer());
    
    legislationPanel.add(new JScrollPane(table), BorderLayout.CENTER);

    // Control toolbar
    influenceToolbar = new JToolBar(JToolBar.VERTICAL);
    
    final ToolAction influenceAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "influence legislation") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // A value of -1 means no selection and is skipped.
        final int selectedRow = table.getSelectedRow();
        
        if (selectedRow >= 0) {
          // This table has no row sorter, so the converted index equals the view index.
          final PendingLegislation datum = pendingLegislationView.getDatum(table.convertRowIndexToModel(selectedRow));

          final InfluenceLegislationDialog dialog = new InfluenceLegislationDialog(SwingUtilities.getWindowAncestor(
              FactionGovernmentViewPanel.this), relation, datum, context);
          dialog.pack();
          dialog.setVisible(true);
        }
      }
    };
    // The action is enabled only while exactly one row is selected.
    influenceAction.setEnabled(false);
    
    influenceWizardTools = new JButton[] { 
        new JButton(new ToolAction("+1k", "add influence") {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // Each click adds 1000 to the relation's influence.
            relation.incrementInfluence(1000);
          }
        })
    };
    
    // Covers wizard mode being on when the panel is built; later changes arrive through
    // wizardStateChanged.
    if (context.isWizardMode()) {
      for (JButton button : influenceWizardTools) {
        influenceToolbar.add(button);
      }
    }
    
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          @Override
          public void valueChanged(final ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
              final int[] selectedRows = table.getSelectedRows();
              influenceAction.setEnabled(selectedRows.length == 1);
            }
          }
        }
    );
    // Wizard buttons added at build time come before these two. Buttons added later by
    // wizardStateChanged go after them.
    influenceToolbar.add(new JButton(influenceAction));
    influenceToolbar.add(new JButton(proposeAction));
    
    influenceToolbar.setFloatable(false);
    legislationPanel.add(influenceToolbar, BorderLayout.EAST);

    legislationPanel.setBorder(new TitledBorder("Pending Legislation"));
    
    panel.add(legislationPanel, BorderLayout.CENTER);
    
    return panel;
  }

  
  /**
   * Helper method to embed a component into a titled pane.
   * @param component component
   * @param title title
   * @return panel
   */
  private static Component getTitledComponent(final Component component, final String title) {
    // Wraps the component in a BorderLayout panel with a titled border; nothing in this file calls
    // it.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(component, BorderLayout.CENTER);
    panel.setBorder(new TitledBorder(title));
    return panel;
  }
  
  /**
   * Stops listening for wizard state changes.
   */
  @Override
  public void dispose() {
    // Undoes the registration from the constructor, so the wizard state no longer refers to this
    // panel.
    context.getWizardState().removeWizardStateListener(this);
  }
  
  /**
   * Helper method to get the lock for updating the view.
   * @return lock
   */
  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }
  
  /**
   * Handles showing/hiding parent frame by starting or stopping the periodic renderer.
   * @param visible visibility state
   */
  @Override
  public void setParentFrameVisible(final boolean visible) {
    // The lock keeps two show or hide calls from racing on renderFuture.
    final ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (visible) {
        // Schedules only when no task is running, so repeated show calls never start a second
        // refresher.
        if (renderFuture == null || renderFuture.isCancelled()) {
          // Uses a fixed delay: the first run starts after 50 ms, and each later run starts 50 ms
          // after the previous one ends. invokeAndWait blocks until the refresh finishes, so
          // refreshes never pile up.
          renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
            public void run() {
              try {
                // Exceptions are caught because one escaping from a scheduleWithFixedDelay task
                // would stop all later runs.
                SwingUtilities.invokeAndWait(renderRunnable);
              } catch (Exception e) {
                // Ignore all exceptions here
              }
            }
          }, 50, 50, TimeUnit.MILLISECONDS);
        }
      } else if (renderFuture != null) {
        // cancel(false) lets a refresh that has already started finish. Clearing the field lets
        // the next show call schedule a new task.
        renderFuture.cancel(false);
        renderFuture = null;
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public String toString() {
    // Names the panel by class and faction name.
    return getClass().getName() + " [" + faction.getName() + "]";
  }

  @Override
  public void wizardStateChanged(final boolean wizardState) {
    // Moves the toolbar change onto the Swing event thread.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Added buttons go to the end of the toolbar, after the influence and propose buttons.
        if (wizardState) {
          for (JButton button : influenceWizardTools) {
            influenceToolbar.add(button);
          }
        } else {
          for (JButton button : influenceWizardTools) {
            influenceToolbar.remove(button);
          }
        }
        
        // Revalidating lays out the toolbar again after its children change, and repainting
        // redraws it.
        influenceToolbar.revalidate();
        influenceToolbar.repaint();
      }
    });
  }
}
