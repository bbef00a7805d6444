/*
 * Builds the messages tab: a sorted inbox table on the left and, on the right, sender, subject and
 * time labels, an HTML body pane, and a vertical toolbar of delete, locate, view-system and
 * contact actions. A FactionMessageView supplies the rows. A model listener rewrites the tab label
 * with the unread count, and a selection listener fills the reading pane, marks the message read
 * and enables only the actions that apply to it. Deleting asks the faction to remove messages;
 * rows leave the table only through the model's removal callback. dispose stops the model from
 * listening to the faction.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.swing.TabComponent;
import diaspora.time.TimeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FactionMessageViewPanel extends InfoPanel {
  private static final String ACTION_DELETE = "Delete";

  private final DiasporaContext context;
  private final Faction faction;
  private final FactionMessageView view;

  public boolean open = true;
  
  private final JTable table;

  public FactionMessageViewPanel(final DiasporaContext context, final Faction faction) {
    super("Messages");

    this.context = context;
    this.faction = faction;
    this.view = new FactionMessageView(faction);
    
    // This runs on every model event, including the row update fired when a message is marked
    // read, so the count drops as soon as a message is opened; tabComponent is inherited from
    // InfoPanel.
    view.addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(TableModelEvent e) {
        int unread = view.getUnreadCount();
        if (unread > 0) {
          // For example, with 3 unread messages the label becomes "Messages [3]", with the
          // bracketed count in bold through HTML.
          tabComponent.updateLabel("<html>Messages <b>[" + unread + "]</b></html>");
        } else {
          tabComponent.updateLabel("Messages");
        }
      }
    });
    
    setLayout(new BorderLayout());

    table = new JTable(view);
    // The automatic sorter compares cells through Message's compareTo, so rows order by timestamp;
    // the DESCENDING key set below puts the newest message first, and added messages are placed in
    // that order as they arrive.
    table.setAutoCreateRowSorter(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    sortKeys.add(new RowSorter.SortKey(FactionMessageView.COL_INBOX, SortOrder.DESCENDING));
    table.getRowSorter().setSortKeys(sortKeys);
    table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.setDefaultRenderer(Message.class, new MessageRenderer());
    table.getColumnModel().getColumn(FactionMessageView.COL_INBOX).setPreferredWidth(200);
    // Two and a half normal rows fit the renderer's two text lines, sender and subject; for
    // example, a normal height of 16 gives 16 * 2 + 8 = 40.
    table.setRowHeight(table.getRowHeight() * 2 + table.getRowHeight() / 2);

    // WHEN_IN_FOCUSED_WINDOW makes the Delete key work whenever this panel's window has focus, not
    // only when the table itself does.
    final InputMap inputMap = table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap actionMap = table.getActionMap();

    final Action deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // These are view indices, in sorted order.
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length > 0) {
          int remainingRowCount = table.getRowCount() - selectedRows.length;
          int maxIdx = -1;

          List<Message> deleteList = new LinkedList<Message>();
          // All messages are resolved to model indices before any removal, because each removal
          // shifts the indices of later rows.
          for (int idx : selectedRows) {
            deleteList.add(view.getMessage(table.convertRowIndexToModel(idx)));
            maxIdx = Math.max(maxIdx, idx);
          }

          for (Message message : deleteList) {
            // Each removal goes through the faction; the table changes only when the model
            // receives the matching removal event.
            faction.removeMessage(message);
          }

          // Selects the row that now sits just after the last deleted one. For example, deleting
          // view rows 2 and 5 out of 8 gives maxIdx 5 and newRow 5 + 1 - 2 = 4, which is the old
          // row 6; 6 rows remain, which is more than 4, so row 4 is selected.
          int newRow = maxIdx + 1 - selectedRows.length;
          if (remainingRowCount > newRow) {
            try {
              table.setRowSelectionInterval(newRow, newRow);
            } catch (IllegalArgumentException ex) {
              // ignore
            }
          } else if (remainingRowCount > 0) {
            try {
              table.setRowSelectionInterval(table.getRowCount() - 1, table.getRowCount() - 1);
            } catch (IllegalArgumentException ex) {
              // ignore
            }
          }
        }
      }
    };
    // Every action starts disabled; the selection listener enables each one once a row is selected
    // and it applies.
    deleteAction.setEnabled(false);

    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_DELETE);
    actionMap.put(ACTION_DELETE, deleteAction);

    JScrollPane tableScrollPane = new JScrollPane(table);
    // The table in WEST keeps its preferred width, and the right panel in CENTER takes the rest.
    add(tableScrollPane, BorderLayout.WEST);
    
    JPanel rightPanel = new JPanel(new BorderLayout());

    JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
    // The single space gives the empty labels their normal height, so the header does not
    // collapse.
    final JLabel fromLabel = new JLabel(" ");
    final JLabel subjectLabel = new JLabel(" ");
    final JLabel timeLabel = new JLabel(" ");
    // The subject font clears the bold bit from the style and scales the size by 1.5, so 12pt
    // becomes 18pt; the sender and time labels reuse this font.
    subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getStyle() & ~Font.BOLD, subjectLabel.getFont().getSize2D() * 1.5f));
    fromLabel.setFont(subjectLabel.getFont());
    timeLabel.setFont(subjectLabel.getFont());
    headerPanel.add(fromLabel);
    headerPanel.add(subjectLabel);
    headerPanel.add(timeLabel);
    rightPanel.add(headerPanel, BorderLayout.NORTH);

    final JEditorPane messagePane = new JEditorPane();
    messagePane.setContentType("text/html");
    messagePane.setEditable(false);
    rightPanel.add(messagePane, BorderLayout.CENTER);

    // The fleet takes precedence: with a fleet the galaxy frame locates it in solar view;
    // otherwise the frame is centred on the referenced system's volume.
    final Action locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns the lowest selected view row, so with several rows selected, this
        // and the next two actions use the top one.
        int selectedRow = table.getSelectedRow();
        if (selectedRow >= 0) {
          int idx = table.convertRowIndexToModel(selectedRow);
          Message msg = view.getMessage(idx);
          Fleet fleet = msg.getReferenceFleet();
          SolarModel solarModel = msg.getReferenceSolarModel();

          if (fleet != null) {
            context.getFrameManager().getGalaxyFrame().locateSolar(fleet);
          } else if (solarModel != null) {
            context.getFrameManager().getGalaxyFrame().locateGalactic(solarModel.getVolume());
          }
        }
      }
    };
    locateAction.setEnabled(false);

    // Prefers the fleet's current system and shows the fleet within it; if there is no fleet, or
    // the fleet has no system, it falls back to getReferenceLocation, which prefers the explicit
    // system.
    final Action trackByUIDAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "view system") {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow >= 0) {
          int idx = table.convertRowIndexToModel(selectedRow);
          Message msg = view.getMessage(idx);
          SolarFrame solarFrame = context.getFrameManager().getSolarFrame();

          SolarModel msgLocation = msg.getReferenceLocation();
          Fleet fleet = msg.getReferenceFleet();
          if (fleet != null) {
            SolarModel fleetLocation = fleet.getSolarModel();
            if (fleetLocation != null) {
              solarFrame.setSolarModel(fleetLocation, fleet);
              solarFrame.setVisible(true);
              solarFrame.toFront();
            } else if (msgLocation != null) {
              solarFrame.setSolarModel(msgLocation);
              solarFrame.setVisible(true);
              solarFrame.toFront();
            }
          } else if (msgLocation != null) {
            solarFrame.setSolarModel(msgLocation);
            solarFrame.setVisible(true);
            solarFrame.toFront();
          }
        }
      }
    };
    trackByUIDAction.setEnabled(false);
    
    final Action contactAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_comment.png"), "contact") {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow >= 0) {
          int idx = table.convertRowIndexToModel(selectedRow);
          Message msg = view.getMessage(idx);
          Faction contactFaction = msg.getSender();
          
          // Only a sender that is not a player faction can be contacted; the diplomacy info is
          // generated for this panel's faction.
          if (contactFaction != null && !contactFaction.isPlayerFaction()) {
            context.getFrameManager().getDiplomacyFrame().showInfo(contactFaction.getDiplomacyInfoGenerator(faction));
          }
        }
      }
    };
    contactAction.setEnabled(false);
    

    JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
    toolBar.add(new JButton(deleteAction));
    toolBar.add(new JButton(locateAction));
    toolBar.add(new JButton(trackByUIDAction));
    toolBar.add(new JButton(contactAction));
    toolBar.setFloatable(false);
    rightPanel.add(toolBar, BorderLayout.EAST);

    add(rightPanel, BorderLayout.CENTER);

    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent event) {
        // Intermediate events during a selection drag are skipped, so the pane updates once the
        // selection settles.
        if (!event.getValueIsAdjusting()) {
          // Any exception from here on is caught and printed, so a failure part-way leaves the
          // labels and actions set before it unchanged.
          try {
            int viewIdx = table.getSelectedRow();
            if (viewIdx > -1) {
              int idx = table.convertRowIndexToModel(viewIdx);
              Message msg = view.getMessage(idx);

              fromLabel.setText(msg.getSender().getName());
              subjectLabel.setText(msg.getSubject());
              timeLabel.setText(TimeUtil.timeToString(msg.getTimestampMillans()));
              messagePane.setText(msg.getMessage());

              // Marking a message read fires a row update, which repaints the row in normal
              // colours and, through the model listener, refreshes the unread count on the tab;
              // this happens only the first time a message is opened.
              if (!msg.isRead()) {
                msg.setRead(true);
                view.fireTableRowsUpdated(idx, idx);
              }

              SolarModel dest = msg.getReferenceLocation();
              // Locate and view-system share one test: a message is enabled for both only when it
              // yields a system.
              locateAction.setEnabled(dest != null);
              trackByUIDAction.setEnabled(dest != null);
              deleteAction.setEnabled(true);
              
              // Uses the same sender test as the contact action itself.
              contactAction.setEnabled(msg.getSender() != null && !msg.getSender().isPlayerFaction());
            } else {
              fromLabel.setText(" ");
              subjectLabel.setText(" ");
              timeLabel.setText(" ");
              messagePane.setText("");

              locateAction.setEnabled(false);
              trackByUIDAction.setEnabled(false);
              deleteAction.setEnabled(false);
              contactAction.setEnabled(false);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    setPreferredSize(new Dimension(400, 200));
  }
  
  @Override
  public TabComponent getTabComponent() {
    return tabComponent;
  }
  
  @Override
  public void dispose() {
    open = false;
    view.dispose();
  }

  private final ReentrantLock getLock() {
    return BigLock.getLock();
  }
}
