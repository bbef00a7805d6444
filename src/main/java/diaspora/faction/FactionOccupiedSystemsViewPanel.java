/*
 * Hosts the occupied-systems table model in a sortable, filtered JTable, with a side toolbar that
 * acts on the single selected system. Each toolbar action converts the selected view row to a
 * model index, fetches the system from the model, and hands it to the solar, system-info or galaxy
 * frame. The row filter hides systems whose volume the player has not scanned, unless wizard mode
 * is on. While the parent frame is visible, a task repeats every second that reapplies the filter
 * on the event thread, so rows appear as systems become scanned.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

public class FactionOccupiedSystemsViewPanel extends InfoPanel
 {
 private final DiasporaContext       context;
 private final Faction               faction;
 private final FactionOccupiedSystemsView view;
 private final JTable                table;
 /**
  * Cleared by dispose.
  */
 public  boolean                     open        = true;
 private final JToolBar              toolbar     = new JToolBar(SwingConstants.VERTICAL);
 private TableRowSorter<FactionOccupiedSystemsView> tableSorter;

 /**
  * A row is kept when wizard mode is on or the system's volume is player-scanned, and is hidden
  * otherwise.
  */
 private final RowFilter<FactionOccupiedSystemsView, Integer> rowFilter 
  = new RowFilter<FactionOccupiedSystemsView, Integer>()
   {
   @Override
   public boolean include(Entry<? extends FactionOccupiedSystemsView, ? extends Integer> entry) 
    {
    // The entry identifier is the model row index, which is what getSystem expects.
    SolarModel system = entry.getModel().getSystem(entry.getIdentifier());
    return context.isWizardMode() || system.getVolume().isPlayerScanned();
    }
   };
 
 public FactionOccupiedSystemsViewPanel(DiasporaContext context, Faction faction)
  {
  super("Systems");
  this.context = context;
  this.faction = faction;
  view = new FactionOccupiedSystemsView(faction);
  setLayout(new BorderLayout());
    
  table = new JTable(view);
  table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  table.getTableHeader().setReorderingAllowed(false);
  tableSorter = new TableRowSorter<FactionOccupiedSystemsView>(view);
  // One toggle on a column with no sort sets an ascending sort by name.
  tableSorter.toggleSortOrder(FactionOccupiedSystemsView.COL_NAME);
  // Without this, rows added through fireTableRowsInserted would stay where they were appended
  // instead of taking their sorted place.
  tableSorter.setSortsOnUpdates(true);
  table.setRowSorter(tableSorter);
  table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  final ToolAction expandAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_bullet_arrow_down.png"), "expand system") 
   {
   @Override public void actionPerformed(ActionEvent e) 
    {
    int row = table.getSelectedRow();
    if (row >= 0)
     {
     // Needed because sorting and filtering make view rows differ from model rows, so using the
     // view index would fetch the wrong system.
     row = table.convertRowIndexToModel(row);
     SolarModel model = view.getSystem(row);
     SolarFrame frame = context.getFrameManager().getSolarFrame();
     frame.setSolarModel(model);
     frame.setVisible(true);
     frame.toFront();
     }
    }
   };
  // Starts disabled because nothing is selected at first. The selection listener enables it for
  // exactly one selected row.
  expandAction.setEnabled(false);

  final ToolAction informationAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show system information") 
   {
   @Override public void actionPerformed(ActionEvent e) 
    {
    int row = table.getSelectedRow();
    if (row >= 0)
     {
     row = table.convertRowIndexToModel(row);
     SolarModel model = view.getSystem(row);
     context.getFrameManager().getSystemInfoFrame().showInfo(model.getInfoGenerator());
     }
    }
   };

  final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate system") 
   {
   @Override public void actionPerformed(ActionEvent e) 
    {
    int row = table.getSelectedRow();
    if (row >= 0)
     {
     row = table.convertRowIndexToModel(row);
     SolarModel model = view.getSystem(row);
     context.getFrameManager().getGalaxyFrame().locateGalactic(model.getVolume());
     }
    }
   };
  locateAction.setEnabled(false);
  
  toolbar.add(new JButton(expandAction));
  toolbar.add(new JButton(informationAction));
  toolbar.add(new JButton(locateAction));
  
  table.getSelectionModel().addListSelectionListener
   (
   new ListSelectionListener()
    {
    @Override public void valueChanged(ListSelectionEvent e)
     { 
     // Skips the intermediate events of a drag so the buttons update once the selection settles.
     if (!e.getValueIsAdjusting()) 
      {
      // Single-selection mode means this array holds 0 or 1 rows, so the test amounts to whether
      // anything is selected.
      int rows[] = table.getSelectedRows();
      expandAction     .setEnabled(rows.length == 1);
      locateAction     .setEnabled(rows.length == 1);
      informationAction.setEnabled(rows.length == 1);
      }
     }
    }
   );
  
  add
   (
   new JScrollPane(table), BorderLayout.CENTER
   );
  
  toolbar.setFloatable(false);
  add(toolbar, BorderLayout.EAST);
  // Installs the filter at the start, so unscanned systems are hidden from the first display.
  setFilter();
  
  setPreferredSize(new Dimension(400, 200));
  }
 
 @Override public void dispose()
  {
  open = false;
  view.dispose();
  }
 
 private final ReentrantLock getLock()
  {
  return BigLock.getLock();
  }
 
 /**
  * Holds the repeating refresh task while the frame is visible, or null when it is hidden. It is
  * read and written only under the global lock.
  */
 private ScheduledFuture<?>  renderFuture;
 /**
  * Setting the row filter again makes the sorter re-run include on every row, which picks up
  * systems that have been scanned since the last pass.
  */
 private final Runnable renderRunnable
  = new Runnable()
   {
   @Override public void run()
    {
    setFilter();
    }
   }; 

 /**
  * Periodically refresh display.
  */
 @Override public void setParentFrameVisible(boolean visible)
  {
  // The global lock keeps the test-and-schedule below atomic, so repeated visibility calls cannot
  // start two refresh tasks.
  ReentrantLock lock = getLock();
  lock.lock();
  try
   {
   if (visible)
    {
    if ((renderFuture == null) || (renderFuture.isCancelled()))
     {
     renderFuture 
      = context
        .getRendererExecutorService()
        .scheduleWithFixedDelay
          (
          new Runnable()
           {
           @Override public void run()
            {
            try
             {
             // invokeAndWait holds the executor thread until the filter pass ends on the event
             // thread. The catch keeps an exception from ending the fixed-delay schedule, which
             // would otherwise stop all later runs.
             SwingUtilities.invokeAndWait(renderRunnable);
             }
            catch(Exception e)
             {
             }
            }
           }, 1, 1, TimeUnit.SECONDS
          );
     }
    }
   else
    {
    if (renderFuture != null)
     {
     // Passing false lets a refresh that is already running finish. The field is then cleared so
     // the next show schedules a new task.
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

 private void setFilter()
  {
  tableSorter.setRowFilter(rowFilter);
  }
 }
