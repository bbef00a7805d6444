/*
 * Shows the current and the possible treaties of one faction relation in two tables, one above the
 * other, each sorted by its first column. Both table models and both toolbar actions share the
 * single relation that the constructor fetches. The cancel action maps the selected rows to
 * treaties and asks the faction manager to cancel the ones whose type allows unilateral
 * cancelling. The add action confirms a war, charges any cost to the relation's target and then
 * handles the chosen type. Restitution and Armistice change the relation directly, and every other
 * type is added as a treaty. Selection listeners enable each action only for a selection it can
 * act on.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.alliance.Alliance;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.info.InfoPanel;
import diaspora.renderer.BigIntegerRenderer;
import diaspora.renderer.TreatyTypeRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Info panel for showing view of diplomatic treaties between factions.
 */
@SuppressWarnings("serial")
public class FactionDiplomaticTreatiesViewPanel extends InfoPanel {
  /**
   * Backing Faction data; may be modified.
   */
  private final DiasporaContext context;
  /**
   * Faction whose view this panel shows; it is stored but never read by the code in this file.
   */
  private final Faction faction;
  /**
   * Relation from the faction to the other party, fetched once in the constructor, so the panel
   * stays bound to that pair for its whole life.
   */
  private final FactionRelation relation;
  
  /**
   * Table model over the relation's treaties that are in force; the cancel action reads treaties
   * from it by model row.
   */
  private final TreatyView currentView;
  /**
   * Table model over the relation's possible treaties; the add action reads the chosen offer from
   * it by model row.
   */
  private final PossibleTreatyView possibleView;
  
  /**
   * Cost format.
   */
  private final DecimalFormat COST_FORMAT = new DecimalFormat("#,###");
  
  /**
   * Constructor.
   * @param context context
   * @param faction faction
   * @param other other party for relations
   */
  @SuppressWarnings("unchecked")
  public FactionDiplomaticTreatiesViewPanel(final DiasporaContext context, final Faction faction, final Faction other) {
    super("Treaties");
    
    this.context = context;
    this.faction = faction;
    // Both views below wrap this same relation object, so a change made through it shows up in
    // both tables.
    relation = faction.getRelationTo(other);
    
    currentView = new TreatyView(relation);
    possibleView = new PossibleTreatyView(relation);
    
    setLayout(new BorderLayout());
    
    final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    pane.setTopComponent(this.getCurrentTreatiesTablePanel());
    pane.setBottomComponent(this.getAvailableTreatiesTablePanel());
    // A weight of 0.5 gives each table half of any extra height when the split pane is resized.
    pane.setResizeWeight(0.50);
    pane.setOneTouchExpandable(true);
    this.add(pane, BorderLayout.CENTER);
    
    this.setPreferredSize(new Dimension(800, 400));
    this.setMinimumSize(new Dimension(800, 400));
  }
  
  /**
   * Build the current treaties portion of the panel.
   * @return current treaties panel
   */
  private Component getCurrentTreatiesTablePanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    
    // Table
    final JTable table = new JTable(currentView);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    // The automatic row sorter must exist before getRowSorter is used below. Because of sorting,
    // view rows differ from model rows, so every lookup converts the index first.
    table.setAutoCreateRowSorter(true);
    final List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
    table.getRowSorter().setSortKeys(sortKeys);
    // Multiple selection lets one click of the cancel action cancel several treaties.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    // Set specific renderers
    table.setDefaultRenderer(TreatyType.class, new TreatyTypeRenderer());
    
    // Column tweaks
    table.getColumnModel().getColumn(0).setPreferredWidth(400);
    
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    
    // Control toolbar
    final JToolBar bar = new JToolBar(JToolBar.VERTICAL);
    
    final ToolAction cancelAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"), "cancel treaty") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // Changes to treaties invalidate the table underneath us, so collect the selection first.
        final int[] selectedRows = table.getSelectedRows();
        final List<Treaty> selectedTreaties = new LinkedList<Treaty>();
        
        for (final int i : selectedRows) {
          selectedTreaties.add(currentView.getDatum(table.convertRowIndexToModel(i)));
        }
        
        for (final Treaty treaty : selectedTreaties) {
          // A selected treaty whose type cannot be cancelled unilaterally is skipped without any
          // message.
          if (treaty.getType().canUnilaterallyCancel()) {
            // The owner and the target are passed in that order, matching the relation's
            // direction.
            context.getFactionManager().cancelTreaty(relation.getOwner(), relation.getTarget(), treaty.getType());
          }
        }
      }
    };
    // The action stays disabled until the selection listener finds rows that can all be cancelled.
    cancelAction.setEnabled(false);
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          @Override
          public void valueChanged(final ListSelectionEvent e) {
            // Events fired while the selection is still changing are ignored, so the check runs
            // once the selection settles.
            if (!e.getValueIsAdjusting()) {
              final int[] selectedRows = table.getSelectedRows();
              if (selectedRows.length > 0) {
                boolean allCancelable = true;
                for (int i = 0; i < selectedRows.length; i++) {
                  // ANDs the flag over every selected row. For example, with three rows selected
                  // and one not cancellable, the result is false and the button stays disabled.
                  allCancelable &= currentView.getDatum(table.convertRowIndexToModel(selectedRows[i])).getType().canUnilaterallyCancel();
                }
                cancelAction.setEnabled(allCancelable);
              } else {
                cancelAction.setEnabled(false);
              }
            }
          }
        }
    );
    bar.add(new JButton(cancelAction));
    
    bar.setFloatable(false);
    
    panel.add(bar, BorderLayout.EAST);
    
    panel.setBorder(new TitledBorder("Current"));
    return panel;
  }

  /**
   * Build the possible treaties portion of the panel.
   * @return possible treaties panel
   */
  private Component getAvailableTreatiesTablePanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    
    // Table
    final JTable table = new JTable(possibleView);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.getTableHeader().setReorderingAllowed(false);
    table.setAutoCreateRowSorter(true);
    final List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
    table.getRowSorter().setSortKeys(sortKeys);
    // The add action acts on exactly one offer, so only one row can be selected.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    // Set specific renderers
    table.setDefaultRenderer(TreatyType.class, new TreatyTypeRenderer());
    // Renders the BigInteger cost column of the possible treaty model.
    table.setDefaultRenderer(BigInteger.class, new BigIntegerRenderer());
    
    // Column tweaks
    table.getColumnModel().getColumn(0).setPreferredWidth(300);
    table.getColumnModel().getColumn(1).setPreferredWidth(100);
    
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    
    // Control toolbar
    final JToolBar bar = new JToolBar(JToolBar.VERTICAL);
    
    final ToolAction acceptAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add treaty") {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, and the next check guards against
        // that.
        final int selectedRow = table.getSelectedRow();
        
        if (selectedRow >= 0) {
          final PossibleTreaty datum = possibleView.getDatum(table.convertRowIndexToModel(selectedRow));
          
          // Confirm willingness to declare war
          switch(datum.getType()) {
            case War:
              // Any answer other than Yes, including closing the dialog, stops before any payment
              // or treaty change.
              if (JOptionPane.showConfirmDialog(FactionDiplomaticTreatiesViewPanel.this, 
                  "Are you sure you wish to declare war?", "Confirm declaration of war", 
                  JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
              {
                return;
              }
            // A confirmed War reaches this point and carries on to the cost check below.
            default:
              // No specific action to take; just fall through
              break;
          }
          
          // Check for price
          if (datum.getCostDrams().compareTo(BigInteger.ZERO) > 0) {
            // Obviously, we need the cash to buy
            if (datum.getCostDrams().compareTo(relation.getTarget().getDrams()) > 0) {
              // Raised when the cost is above the target's drams. For example, a cost of 1500
              // against 1000 drams shows "1,500" and stops. A cost equal to the balance is
              // allowed, because only a greater value fails.
              JOptionPane.showMessageDialog(FactionDiplomaticTreatiesViewPanel.this, 
                  "This treaty will cost " + COST_FORMAT.format(datum.getCostDrams()) + " drams. You cannot afford it.", 
                  "Unable to add treaty", JOptionPane.ERROR_MESSAGE);
              return;
            } else if (JOptionPane.showConfirmDialog(FactionDiplomaticTreatiesViewPanel.this, 
                  "This treaty will cost " + COST_FORMAT.format(datum.getCostDrams()) + " drams. Are you sure?", 
                  "Confirm payment", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
              {
                // Declining the payment stops here, so nothing has been deducted yet.
                return;
              } else {
                // Pay
                relation.getTarget().incDrams(datum.getCostDrams().negate());
              }
          }
          
          // The cost, if any, has already been paid at this point.
          switch (datum.getType()) {
            case Restitution:
              // Restitution is handed to the owner's faction controller and is not added as a
              // treaty.
              final FactionController factionController = relation.getOwner().getFactionController();
              
              // Without a controller, nothing is accepted and the Restitution offer stays listed.
              if (factionController != null) {
                factionController.acceptRestitution(relation.getTarget());
                
                // Remove possibility
                relation.removePossibleTreaty(TreatyType.Restitution);
              }
              
              break;
            // An armistice adds no treaty. It clears both hostility opinion modifiers and cancels
            // the War treaties between the two sides.
            case Armistice:
              // Reset hostility opinion modifiers
              relation.setOpinionModifier(OpinionModifierTrigger.Hostilities, 0);
              relation.setOpinionModifier(OpinionModifierTrigger.HostilitiesVFriend, 0);
              
              // Figure out what sort of transfer we're doing
              final Alliance ownerAlliance = relation.getOwner().getAlliance();
              // Each side is expanded to all members of its alliance when it has one, otherwise to
              // the faction itself.
              final Alliance targetAlliance = relation.getTarget().getAlliance();
              
              // Cancels War for every owner member and target member pair. For example, alliances
              // of 2 and 3 members give 6 cancel calls.
              if (ownerAlliance != null && targetAlliance != null) {
                // Full alliance to alliance war cancellation
                for (final Faction targetMember : targetAlliance.getMembers()) {
                  for (final Faction ownerMember : ownerAlliance.getMembers()) {
                    context.getFactionManager().cancelTreaty(ownerMember, targetMember, TreatyType.War);
                  }
                }
              } else if (ownerAlliance != null) {
                // Alliance to faction war cancellation
                for (final Faction ownerMember : ownerAlliance.getMembers()) {
                  // Each owner alliance member is paired with the single target faction.
                  context.getFactionManager().cancelTreaty(ownerMember, relation.getTarget(), TreatyType.War);
                }
              } else if (targetAlliance != null) {
                // Faction to alliance war cancellation
                for (final Faction targetMember : targetAlliance.getMembers()) {
                  // The single owner faction is paired with each target alliance member.
                  context.getFactionManager().cancelTreaty(relation.getOwner(), targetMember, TreatyType.War);
                }
              } else {
                // Faction to faction war cancellation
                context.getFactionManager().cancelTreaty(relation.getOwner(), relation.getTarget(), TreatyType.War);
              }
              
              // Remove possibilities
              relation.removePossibleTreaty(TreatyType.Armistice);
              
              break;
            // Every other type, including a confirmed War, is added between owner and target
            // through the faction manager.
            default:
              // Add the new treaty
              context.getFactionManager().addTreaty(relation.getOwner(), relation.getTarget(), datum.getType());

              break;
          }
        }
      }
    };
    // The action stays disabled until the listener sees exactly one selected row.
    acceptAction.setEnabled(false);
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          @Override
          public void valueChanged(final ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
              final int[] selectedRows = table.getSelectedRows();
              acceptAction.setEnabled(selectedRows.length == 1);
            }
          }
        }
    );
    bar.add(new JButton(acceptAction));
    
    bar.setFloatable(false);
    
    panel.add(bar, BorderLayout.EAST);
    
    panel.setBorder(new TitledBorder("Available"));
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
   * No op.
   */
  @Override
  public void dispose() {
    // No op
  }
  
  /**
   * No op.
   */
  @Override
  public void setParentFrameVisible(final boolean visible) {
    // No op
  }
  
  /**
   * Helper method to get the lock for updating the view.
   * @return lock
   */
  private ReentrantLock getLock() {
    // Returns the global BigLock; nothing in this file calls this method.
    return BigLock.getLock();
  }
}
