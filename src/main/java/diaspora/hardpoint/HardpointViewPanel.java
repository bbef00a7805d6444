/*
 * Builds a Swing panel for one fleet member that shows its magazine, its surface-mounting capacity
 * and its list of surface mountings, with toolbar actions to add and delete mountings. Adding
 * checks the member's count limit against the list's specified count, asks a HardpointDialog for
 * new mountings and adds them while they fit the volume limit. Deleting maps the selected table
 * rows back to model rows and deconstructs those mountings. While the parent frame is visible, a
 * task on the renderer executor refreshes the hardpoint view and capacity model on the Swing
 * thread every 50 ms, under the shared BigLock.
 */
package diaspora.hardpoint;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.EmplacementRenderer;
import diaspora.renderer.EmplacementString;
import diaspora.renderer.EmplacementStringRenderer;
import diaspora.renderer.HardpointStatusRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberHardpointCapacityTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class HardpointViewPanel extends InfoPanel
 {
  private static final TableCellRenderer LONG_RENDERER = new LongRenderer();
  
  private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat ("#,##0");

  private final DiasporaContext  context;
  private final FleetMember      member;
  /**
   * The member's own mounting list: the add and delete actions change it directly, and
   * hardpointView wraps it for the table.
   */
  private final MountingList     mountings;
  /**
   * Table model over mountings; renderRunnable refreshes it and dispose releases it.
   */
  private final HardpointView    hardpointView;
  private final FleetMemberHardpointCapacityTableModel capacityModel;
  private final JTable           hardpointTable;
  /**
   * Vertical toolbar that holds the add and delete buttons, placed on the east side of the
   * mountings panel.
   */
  private final JToolBar         toolbar = new JToolBar (JToolBar.VERTICAL);
  
  public HardpointViewPanel(DiasporaContext context, FleetMember member) {
    super ("Mountings");

    this.context = context;
    
    this.member = member;

    // These fields must be set before getMainPanel runs below, because the panel builders read
    // hardpointTable, capacityModel and mountings.
    this.mountings    = member.getHardpoints();
    this.hardpointView   = new HardpointView (mountings);
    this.capacityModel   = new FleetMemberHardpointCapacityTableModel (member);
    this.hardpointTable  = new JTable (hardpointView);
    
    setLayout(new BorderLayout());
    
    // Only vertical scrolling is offered, so content wider than the viewport is clipped rather
    // than scrolled sideways.
    add (new JScrollPane (getMainPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
    
    setPreferredSize (new Dimension (400, 200));
  }
  
  private Component getMainPanel() {
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout (new BoxLayout (mainPanel, BoxLayout.Y_AXIS));
    
    mainPanel.add (getMagazinePanel());
    mainPanel.add (getHardpointPanel());
    return mainPanel;
  }

  private Component getMagazinePanel() {
    JPanel magazinePanel = new JPanel();
    magazinePanel.setLayout (new BoxLayout (magazinePanel, BoxLayout.Y_AXIS));
    
    // The magazine table is not inside its own scroll pane, so its header is added by hand below;
    // otherwise no header would appear.
    JTable magazineTable = new JTable (member.getMunitionModel().getMagazineView());
    
    magazineTable.setDefaultRenderer (LongProgress.class, new LongProgressRenderer());
    magazineTable.setDefaultRenderer (EmplacementString.class,
                                      new EmplacementStringRenderer());
    
    magazinePanel.add (magazineTable.getTableHeader());
    magazinePanel.add (magazineTable);
    magazinePanel.setBorder (new TitledBorder ("Magazine"));
    return magazinePanel;
  }

  private Component getHardpointPanel() {
    JPanel hardpointPanel = new JPanel (new BorderLayout());
    hardpointPanel.setBorder(new TitledBorder ("Surface Mountings"));
    
    
    // With a row sorter, view row indices differ from model indices, which is why the delete
    // action converts each selected row before looking up its mounting.
    hardpointTable.setAutoCreateRowSorter(true);
    hardpointTable.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
    hardpointTable.getTableHeader().setReorderingAllowed (false);
    
    List<RowSorter.SortKey> sortKeys = new LinkedList<RowSorter.SortKey>();
    // Rows sort by column 1 in descending order first, and rows that tie there sort by column 0 in
    // ascending order.
    sortKeys.add (new RowSorter.SortKey (1, SortOrder.DESCENDING));
    sortKeys.add (new RowSorter.SortKey (0, SortOrder.ASCENDING));
    hardpointTable.getRowSorter().setSortKeys (sortKeys);
    
    // Renderers are picked by each column's declared class in HardpointView.
    hardpointTable.setDefaultRenderer (Long.class, new LongRenderer());
    hardpointTable.setDefaultRenderer (LongProgress.class, new LongProgressRenderer());
    hardpointTable.setDefaultRenderer (TimeProgress.class, new TimeProgressRenderer());
    hardpointTable.setDefaultRenderer (Emplacement.class, new EmplacementRenderer());
    hardpointTable.setDefaultRenderer (HardpointStatus.class,
                                    new HardpointStatusRenderer());

    // Multiple-interval selection lets one delete action deconstruct several mountings at once.
    hardpointTable.getSelectionModel().setSelectionMode (
      ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    ToolAction addAction = new ToolAction(IconLoader.getIcon ("diaspora/icons/dias_add.png"), "add mounting")
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Remaining slots equal the member's limit minus the list's specified count, which covers
        // Pending, Constructing, Active and Repairing mountings. For example, with a limit of 10
        // and 7 specified, 3 slots remain and the dialog is given 3 as its cap.
        int count = member.getSpecifiedHardpointCountLimit() - mountings.getSpecifiedCount();
        if (count > 0) {
          HardpointDialog mountingDialog = new HardpointDialog(SwingUtilities.getWindowAncestor(HardpointViewPanel.this), count, member.isMobile(), context);
          mountingDialog.pack();
          mountingDialog.setLocationRelativeTo(HardpointViewPanel.this);
          mountingDialog.setVisible(true);
          if (!mountingDialog.isCancelled()) {
            // Volume is checked one mounting at a time against a running total. For example, with
            // a limit of 100, 80 already used and three new mountings of 15 each, the first brings
            // the total to 95, and the second would make 110, so the error is shown and the loop
            // stops.
            long volume = member.getSpecifiedHardpointVolumeLimit();
            long usedVolume = mountings.getSpecifiedVolume();
            for (int i=0; i<mountingDialog.getCount(); i++) {
              HardpointModel mounting = mountingDialog.createHardpoint();
              if (mounting.getVolume() + usedVolume > volume) {
                JOptionPane.showMessageDialog (HardpointViewPanel.this, "Surface mounting capacity reached", "Unable to add mounting", JOptionPane.ERROR_MESSAGE);
                // Mountings added earlier in this loop stay in the list; only the rest are
                // dropped.
                return;
              }
              usedVolume += mounting.getVolume();
              // MountingList.add initialises the mounting if the list has a context and container,
              // updates the totals, notifies listeners and schedules the pending-construction
              // check.
              mountings.add(mounting);
            }
            return;
          }
        } else {
          JOptionPane.showMessageDialog (HardpointViewPanel.this, "Surface mounting count reached", "Unable to add mounting", JOptionPane.ERROR_MESSAGE);
        }
      }
    };
    
    ToolAction removeAction = new ToolAction(IconLoader.getIcon ("diaspora/icons/dias_delete.png"), "delete mounting")
    {
      @Override
      public void actionPerformed(ActionEvent e) {
        // These are view indices in sorted order, not model indices.
        int[] rowIndexes = hardpointTable.getSelectedRows();
        if (rowIndexes.length > 0) {
          String text = rowIndexes.length == 1 ? "mounting" : "mountings";
          if (JOptionPane.showConfirmDialog (HardpointViewPanel.this,
              "Really delete " + rowIndexes.length + ' ' + text + '?',
              "Confirm mounting deletion",
              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // Every selected row is resolved to its mounting before any is deconstructed, so
            // status changes made by deconstruct do not shift the rows still to be looked up.
            // deconstruct ignores mountings that are not Active, Constructing, Pending or
            // Repairing.
            HardpointModel[] tomb = new HardpointModel[rowIndexes.length];
            for (int i=0; i<tomb.length; i++) {
              tomb[i] = hardpointView.getHardpoint(hardpointTable.convertRowIndexToModel(rowIndexes[i]));
            }
            for (int i=0; i<tomb.length; i++) {
              mountings.deconstruct(tomb[i]);
            }
          }
        }
      }
    };
    // Delete starts disabled; the selection listener below enables it once at least one row is
    // selected.
    removeAction.setEnabled(false);
    
    JButton addButton = new JButton (addAction);
    JButton removeButton = new JButton (removeAction);
    toolbar.add(addButton);
    toolbar.add(removeButton);
    
    // Layout places capacity on top, the mountings table in the centre and the toolbar on the east
    // side.
    hardpointPanel.add (createCapacityPanel(), BorderLayout.NORTH);

    JPanel tablePanel = new JPanel();
    tablePanel.setLayout (new BoxLayout (tablePanel, BoxLayout.Y_AXIS));
    // The header is added by hand because the table is not in its own scroll pane.
    tablePanel.add (hardpointTable.getTableHeader());
    tablePanel.add (hardpointTable);
    hardpointPanel.add (tablePanel, BorderLayout.CENTER);
    
    toolbar.setFloatable (false);
    hardpointPanel.add (toolbar, BorderLayout.EAST);
    
    hardpointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
     {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        int[] rowIndexes = hardpointTable.getSelectedRows();
        removeButton.setEnabled(rowIndexes.length > 0);
      }
    });

    return hardpointPanel;
  }
  
  /**
   * The capacity table's width is fixed at 600 and its height at its preferred height. Its maximum
   * and minimum sizes are pinned so the vertical BoxLayout parent cannot stretch it.
   */
  private final JComponent createCapacityPanel() {
    JPanel capacityPanel = new JPanel();
    capacityPanel.setLayout (new BoxLayout (capacityPanel, BoxLayout.Y_AXIS));
    
    FlowLayout layout = new FlowLayout (FlowLayout.LEFT);
    JPanel tablePanel = new JPanel (layout);
    
    JTable capacityTable = new JTable (capacityModel);
    capacityTable.setDefaultRenderer (Long.class, new LongRenderer());
    capacityTable.setDefaultRenderer (LongProgress.class,
                                      new LongProgressRenderer());
    capacityTable.setMaximumSize (new Dimension (600,
                                    capacityTable.getPreferredSize().height));
    capacityTable.setPreferredSize (capacityTable.getMaximumSize());

    JPanel tableBox = new JPanel();
    tableBox.setLayout (new BoxLayout (tableBox, BoxLayout.Y_AXIS));
    tableBox.add (capacityTable.getTableHeader());
    tableBox.add (capacityTable);
    tableBox.setMaximumSize (capacityTable.getMaximumSize());
    tablePanel.add(tableBox);
    
    // The height is the preferred table height plus the header height plus the top and bottom flow
    // gaps. With FlowLayout's default 5-pixel gap, that adds 10 pixels.
    tablePanel.setMaximumSize (new Dimension (800, layout.getVgap()*2
                                        + capacityTable.getTableHeader().getPreferredSize().height
                                        + capacityTable.getPreferredSize().height));
    tablePanel.setMinimumSize (tablePanel.getMaximumSize());
    // Left alignment on every box child keeps the left edges lined up in BoxLayout instead of
    // centred.
    tablePanel.setAlignmentX (Component.LEFT_ALIGNMENT);
    capacityPanel.setAlignmentX (Component.LEFT_ALIGNMENT);
    capacityTable.setAlignmentX (Component.LEFT_ALIGNMENT);
    capacityTable.getTableHeader().setAlignmentX (Component.LEFT_ALIGNMENT);
    this.setAlignmentX (Component.LEFT_ALIGNMENT);
    capacityPanel.add (tablePanel);
    return capacityPanel;
  }

  /* (non-Javadoc)
   * @see diaspora.info.InfoPanel#dispose()
   */
  @Override
  public void dispose() {
    // Only the table view is released here; the render task is stopped separately through
    // setParentFrameVisible(false).
    hardpointView.dispose();
  }
  
  /**
   * This is the same global lock that MountingList takes in deconstruct and its pending check, so
   * refreshes and those changes do not overlap.
   */
  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }
  
  @Override
  public void setParentFrameVisible(boolean visible) {
    ReentrantLock lock = getLock();
    lock.lock();
    try {
      if (visible) {
        // A task is scheduled only if none is active, so repeated visible calls do not stack
        // refresh tasks.
        if (renderFuture == null || renderFuture.isCancelled())
          renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay (new Runnable() {
            @Override
            public void run() {
              try {
                // invokeAndWait blocks until the refresh finishes, so with a fixed delay the next
                // tick starts 50 ms after the previous refresh completes. Exceptions are caught
                // because an exception escaping run would stop all later scheduled runs.
                SwingUtilities.invokeAndWait (renderRunnable);
              } catch (Exception e) {}
            }
          }, 50, 50, TimeUnit.MILLISECONDS);
      } else {
        if (renderFuture != null) {
          // Passing false lets a refresh that is already running finish instead of interrupting
          // it.
          renderFuture.cancel (false);
          renderFuture = null;
        }
      }
    } finally {
      lock.unlock();
    }
  }
  
  /**
   * Runs on the event thread and holds BigLock while both models read mounting state.
   */
  private final Runnable renderRunnable = new Runnable() {

    @Override
    public void run() {
      ReentrantLock lock = getLock();
      lock.lock();
      try {
        HardpointViewPanel.this.hardpointView.update();
        HardpointViewPanel.this.capacityModel.update();
      } finally {
        lock.unlock();
      }
      
    }
  };
  
  /**
   * Null while no refresh is scheduled; it is read and written only while BigLock is held.
   */
  private ScheduledFuture<?> renderFuture;
}
