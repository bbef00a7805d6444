/*
 * Shows a SolarSovereigntyView in a sortable, single-selection table with a contact button. Rows
 * are shown only in wizard mode or once the player has scanned the solar volume, and the filter is
 * reinstalled whenever the wizard state changes. Selecting a row of a foreign faction enables the
 * contact action, which marks that faction as seen by the player faction and opens the diplomacy
 * frame on it. While the parent frame is visible, a scheduled task redraws the table every 50 ms;
 * hiding the frame cancels that task.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.WizardStateListener;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.FactionRenderer;
import diaspora.renderer.TimeRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class SolarSovereigntyViewPanel extends InfoPanel implements WizardStateListener {

  private final DiasporaContext context;
  private final SolarModel solarModel;
  private final SolarSovereigntyView view;
  private TableRowSorter<SolarSovereigntyView> tableSorter;
  
  /**
   * Set to false by dispose.
   */
  public boolean open = true;
  private final JTable table;

  private final Runnable renderRunnable = new Runnable() {
    @Override
    public void run() {
      SolarSovereigntyViewPanel.this.view.update();
    }
  };

  /**
   * Null or cancelled when no redraw is scheduled. It is read and replaced only while the global
   * lock is held.
   */
  private ScheduledFuture<?> renderFuture;

  public SolarSovereigntyViewPanel(final DiasporaContext context, final SolarModel solarModel) {
    super("Sovereignty");
    this.context = context;
    this.solarModel = solarModel;
    view = new SolarSovereigntyView(context, solarModel);
    setLayout(new BorderLayout());

    table = new JTable(view);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    table.getTableHeader().setReorderingAllowed(false);

    tableSorter = new TableRowSorter<SolarSovereigntyView>(view);
    table.setRowSorter(tableSorter);
    // Installs the visibility filter before the sort keys.
    setFilter();
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();

    // Sorts by claim time ascending, so the earliest claim is listed first.
    sortKeys.add(new RowSorter.SortKey(SolarSovereigntyView.COL_TIME, SortOrder.ASCENDING));
    tableSorter.setSortKeys(sortKeys);

    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    table.setDefaultRenderer(Faction.class, new FactionRenderer());
    table.setDefaultRenderer(Long.class, new TimeRenderer());
    add(new JScrollPane(table), BorderLayout.CENTER);

    JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

    final ToolAction contactAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_comment.png"), "contact") {
      @Override
      public void actionPerformed(ActionEvent ev) {
        // getSelectedRow gives a view index. Sorting and filtering can reorder rows, so it is
        // converted to a model index before the faction is looked up.
        int row = table.getSelectedRow();
        if (row >= 0) {
          row = table.convertRowIndexToModel(row);
          Faction faction = view.getFaction(row);
          // getFaction returns null for a stale index, in which case nothing happens.
          if (faction != null) {
            Faction playerFaction = context.getFactionManager().getPlayerFaction();
            playerFaction.setSeen(faction, true, solarModel);
            context.getFrameManager().getDiplomacyFrame().showInfo(faction.getDiplomacyInfoGenerator(playerFaction));
          }
        }
      }
    };
    contactAction.setEnabled(false);
    JButton contactButton = new JButton(contactAction);
    toolbar.add(contactButton);

    toolbar.setFloatable(false);
    add(toolbar, BorderLayout.EAST);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent ev) {
        // Intermediate events while the selection is still being adjusted are skipped, and only
        // the final selection is handled.
        if (!ev.getValueIsAdjusting()) {
          try {
            int row = table.getSelectedRow();
            if (row > -1) {
              row = table.convertRowIndexToModel(row);
              Faction faction = view.getFaction(row);
              // The player's own faction, or a null faction, leaves the contact action disabled.
              contactAction.setEnabled(faction != null && !faction.isPlayerFaction());
            }
            else {
              contactAction.setEnabled(false);
            }
          } catch (Exception ch) {
	    ch.printStackTrace();
	  }
        }
      }
    });
    setPreferredSize(new Dimension(400, 200));
    context.getWizardState().addWizardStateListener(this);
  }

  @Override
  public void dispose() {
    open = false;
    view.dispose();
  }

  @Override
  public void setParentFrameVisible(boolean parentVisible) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (parentVisible) {
        // A new task is scheduled only when none is active, so repeated visible notifications do
        // not stack up redraw tasks.
        if (renderFuture == null || renderFuture.isCancelled()) {
          // Runs first after 50 ms and then 50 ms after each run finishes. invokeAndWait blocks
          // the executor thread until update has run on the event thread.
          renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
              try {
        	// Exceptions are swallowed because an exception escaping a scheduleWithFixedDelay task
        	// would stop all of its later runs.
        	SwingUtilities.invokeAndWait(renderRunnable);
              }
              catch (Exception ex) {
        	// ignore
              }
            }
          }, 50, 50, TimeUnit.MILLISECONDS);
        }
      }
      else {
        if (renderFuture != null) {
          // cancel(false) lets a redraw already in progress finish. Clearing the field allows the
          // next visible call to schedule a new task.
          renderFuture.cancel(false);
          renderFuture = null;
        }
      }
    }
    finally {
      lock.unlock();
    }
  }

  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }

  
  /**
   * The condition is checked each time the sorter filters rows, not when the filter is installed.
   * Installing a filter again with setRowFilter makes the sorter re-filter at once.
   */
  private void setFilter (){
    tableSorter.setRowFilter(new RowFilter<SolarSovereigntyView, Integer>() {
      @Override
      public boolean include(javax.swing.RowFilter.Entry<? extends SolarSovereigntyView, ? extends Integer> entry) {
          if(context.isWizardMode() || solarModel.getVolume().isPlayerScanned())
            return true;
          else
            return false;
        }
    });
}

  /**
   * Reinstalls the filter on the event thread so the rows are re-filtered for the new wizard mode.
   */
  @Override
  public void wizardStateChanged(boolean newState) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        setFilter();
      }
    });
  }
}
