/*
 * Edits a faction's named route constraints with a master-detail layout: a constraint list on the
 * west and a detail area in the centre. Adding, copying and deleting go through the faction, and
 * after each one the list model is rebuilt from the faction while keeping the current selection
 * where possible. Each change of selection throws away the detail area and builds a new one, with
 * a flags table and whitelist and blacklist panels. Those panels edit the constraint's UID sets
 * directly, and their lists show the sets resolved to systems and sorted by name.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.variable.system.SystemDialog;
import diaspora.info.InfoPanel;
import diaspora.solar.PlayerRouteConstraint;
import diaspora.solar.PlayerRouteConstraintFlagsView;
import diaspora.solar.SolarModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FactionRouteConstraintsViewPanel extends InfoPanel
 {
 private final DiasporaContext       context;
 private final Faction               faction;
 private final JList<PlayerRouteConstraint>  constraintsList = new JList<PlayerRouteConstraint>();
 /**
  * Replaced, not updated, each time the constraint selection changes. It starts as an empty
  * placeholder.
  */
 private JPanel                      viewPanel;
 
 public FactionRouteConstraintsViewPanel(DiasporaContext context, Faction faction)
  {
  super("Route Constraints");
  this.context = context;
  this.faction = faction;
  setLayout(new BorderLayout());

  viewPanel = new JPanel();
  add(viewPanel           , BorderLayout.CENTER);
  add(createListPanel()   , BorderLayout.WEST  );
  // Fills the list from the faction before the panel is shown.
  updateList();
    
  setPreferredSize(new Dimension(400, 200));
  }
 
 private JPanel createListPanel()
  {
  JPanel panel = new JPanel(new BorderLayout());
  panel.setBorder(new TitledBorder("Constraints"));
  panel.setPreferredSize(new Dimension(400, 400));
  panel.add(new JScrollPane(constraintsList), BorderLayout.CENTER);
  constraintsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  
  JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
  
  toolBar.add
    (
    new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "new constraint") 
     {
     @Override public void actionPerformed(ActionEvent e) 
      {
      // The result is null when the dialog is cancelled, and then nothing happens.
      String name = JOptionPane.showInputDialog(FactionRouteConstraintsViewPanel.this, "Enter name");
      if (name != null)
       {
       // When a constraint with this name already exists, none is created and the existing one is
       // selected instead.
       PlayerRouteConstraint constraint = faction.getRouteConstraint(name);
       if (constraint == null)
        {
        constraint = new PlayerRouteConstraint(name);
        faction.addRouteConstraint(name, constraint);
        updateList();
        }
       // Selecting the constraint fires the selection listener, which builds the detail panel for
       // it.
       constraintsList.setSelectedValue(constraint, true);
       }
      }
     }
    );
  
  final ToolAction copyAction 
   = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy constraints") 
     {
     @Override public void actionPerformed(ActionEvent e) 
      {
      PlayerRouteConstraint constraint = constraintsList.getSelectedValue();
      if (constraint != null)
       {
       String name = JOptionPane.showInputDialog(FactionRouteConstraintsViewPanel.this, "Enter name");
       if (name != null)
        {
        // The copy gets the entered name and replaces the original in the selection; the original
        // stays in the faction under its own name.
        constraint = constraint.copy(name);
        faction.addRouteConstraint(name, constraint);
        updateList();
        constraintsList.setSelectedValue(constraint, true);
        }
       }
      }
     };
   copyAction.setEnabled(false);
   toolBar.add(copyAction);
   
  final ToolAction deleteAction
   = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete constraints") 
     {
     @Override public void actionPerformed(ActionEvent e) 
      {
      PlayerRouteConstraint constraint = constraintsList.getSelectedValue();
      if (constraint != null)
       {
       // A constraint that is in use cannot be removed. The user is told so and the faction is
       // left as it was.
       if (faction.isRouteConstraintUsed(constraint))
        JOptionPane.showMessageDialog(FactionRouteConstraintsViewPanel.this, "Constraints are in use and cannot be deleted", "Unable to delete", JOptionPane.ERROR_MESSAGE);
       else
        if (0 == JOptionPane.showConfirmDialog(FactionRouteConstraintsViewPanel.this, "Confirm deletion of constraints", "Confirm", JOptionPane.OK_CANCEL_OPTION))
         faction.removeRouteConstraint(constraint.getName());
       // Runs even when nothing was deleted. After a deletion the old selection is no longer in
       // the model, so nothing is selected.
       updateList();
       }
      }
     };
   deleteAction.setEnabled(false);
   toolBar.add(deleteAction);
   
   constraintsList.getSelectionModel().addListSelectionListener
    (
    new ListSelectionListener()
     {
     @Override public void valueChanged(ListSelectionEvent e) 
      { 
      if (!e.getValueIsAdjusting()) 
       {
       PlayerRouteConstraint constraint = constraintsList.getSelectedValue();
       deleteAction.setEnabled(constraint != null);
       copyAction  .setEnabled(constraint != null);
       // The old detail panel is removed before the new one is added, so the centre region holds
       // only one. revalidate then lays out the swap.
       remove(viewPanel);
       viewPanel = createViewPanel(constraint);
       add(viewPanel, BorderLayout.CENTER);
       revalidate();
       }
      }
     }
    );
   
  toolBar.setFloatable(false);
  panel.add(toolBar, BorderLayout.EAST);
  
  return panel;
  }
 
 /**
  * Keeps the selection across the rebuild by matching the old value in the new model. When that
  * value is gone, setSelectedValue selects nothing.
  */
 private final void updateList()
  {
  PlayerRouteConstraint constraint = constraintsList.getSelectedValue();
  constraintsList.setModel(getRouteConstraintListModel());
  if (constraint != null)
   constraintsList.setSelectedValue(constraint, true);
  }
 
 private final ListModel<PlayerRouteConstraint> getRouteConstraintListModel()
  {
  DefaultListModel<PlayerRouteConstraint> model = new DefaultListModel<PlayerRouteConstraint>();
  // List order follows the iteration order of the faction's map values; it is not sorted here.
  for(PlayerRouteConstraint constraint: faction.getRouteConstraints().values())
   model.addElement(constraint);
  return model;
  }

 private final JComponent createFlagsPanel(PlayerRouteConstraint constraint)
  {
  JPanel panel = new JPanel();
  panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
  panel.setBorder(new TitledBorder("Flags"));
  JTable table = new JTable(new PlayerRouteConstraintFlagsView(constraint));
  table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  table.getTableHeader().setReorderingAllowed(false);
  table.setAutoCreateRowSorter(false);
  table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  // The table is not inside a scroll pane, so its header would not show unless it is added by hand
  // above the rows.
  panel.add(table.getTableHeader());
  panel.add(table);
  panel.setMaximumSize(table.getMaximumSize());
  panel.setAlignmentX(Component.LEFT_ALIGNMENT);
  table.setAlignmentX(Component.LEFT_ALIGNMENT);
  table.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);
  return panel; 
  }

 /**
  * Changes made through this panel go straight into the given UID set. The list shown is rebuilt
  * from that set after each change.
  */
 private JPanel createSolarModelListPanel(String name, final Set<String> uids)
  {
  final JList<SolarModel> list = new JList<SolarModel>();
  updateList(list, uids);
  
  JPanel panel = new JPanel(new BorderLayout());
  panel.add(new JScrollPane(list), BorderLayout.CENTER);
  panel.setBorder(new TitledBorder(name));
  
  JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
  
  toolBar.add
    (
    new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add system") 
     {
     @Override public void actionPerformed(ActionEvent e) 
      {
      // Modal dialog, so the code after setVisible runs only once it is closed.
      SystemDialog dialog = new SystemDialog(SwingUtilities.getWindowAncestor(FactionRouteConstraintsViewPanel.this), context, null);
      dialog.pack();
      dialog.setVisible(true);
      if (!dialog.isCancelled())
       {
       SolarModel model = dialog.getSolarModel();
       // A confirmed dialog that returns no system adds nothing, though the list is still
       // refreshed.
       if (model != null)
         uids.add(model.getUID());
       updateList(list, uids);
       }
      }
     }
    );
 
  final ToolAction deleteAction
   = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete system") 
     {
     @Override public void actionPerformed(ActionEvent e) 
      {
      SolarModel model = list.getSelectedValue();
      if (model != null)
       {
       // Removes by the system's UID from the backing set, then rebuilds the list.
       uids.remove(model.getUID());
       updateList(list, uids);
       }
      }
     };
   deleteAction.setEnabled(false);
   toolBar.add(deleteAction);
   
   list.getSelectionModel().addListSelectionListener
    (
    new ListSelectionListener()
     {
     @Override public void valueChanged(ListSelectionEvent e) 
      { 
      if (!e.getValueIsAdjusting()) 
       {
       SolarModel model = list.getSelectedValue();
       deleteAction.setEnabled(model != null);
       }
      }
     }
    );
   
  toolBar.setFloatable(false);
  panel.add(toolBar, BorderLayout.EAST);
  
  return panel;
  }
 
 /**
  * Resolves each UID through the galactic model and skips UIDs that do not resolve, so unknown
  * entries stay in the set but are never listed.
  */
 private final void updateList(JList<SolarModel> list, Set<String> uids)
  {
  SolarModel selectedValue = list.getSelectedValue();
  List<SolarModel> models = new LinkedList<SolarModel>();
  for(String uid: uids)
   {
   SolarModel model = context.getGalacticModel().getSolarModelByUID(uid);
   if (model != null)
    models.add(model);
   }
  Collections.sort
   (
   models,
   new Comparator<SolarModel>()
    {
    @Override
    public int compare(SolarModel o1, SolarModel o2) 
     {
     // String.compareTo is case-sensitive, so for example "Zeta" sorts before "alpha" because
     // uppercase letters come first.
     return o1.getName().compareTo(o2.getName());
     }
    }
   );
  DefaultListModel<SolarModel> modelList = new DefaultListModel<SolarModel>();
  for(SolarModel model: models)
   modelList.addElement(model);
  list.setModel(modelList);
  // Reselects by equals after the model swap, so a system that was just removed ends up
  // unselected.
  if (selectedValue != null)
   list.setSelectedValue(selectedValue, true);
  }
 
 private JPanel createViewPanel(PlayerRouteConstraint constraint)
  {
  JPanel panel = new JPanel(new BorderLayout());
  // With no selection an empty panel is returned, which clears the detail area.
  if (constraint == null)
   return panel;
  
  panel.add(createFlagsPanel(constraint), BorderLayout.NORTH);
  
  JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);

  JPanel subPanel = new JPanel();
  subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
  // The whitelist and blacklist panels sit side by side in the horizontal box.
  subPanel.add(createSolarModelListPanel("Whitelist", constraint.getWhitelist()));
  subPanel.add(createSolarModelListPanel("Blacklist", constraint.getBlacklist()));

  panel.add(subPanel, BorderLayout.CENTER);
  
  return panel;
  }
 
 @Override public void dispose() 
  {
  }
 }
