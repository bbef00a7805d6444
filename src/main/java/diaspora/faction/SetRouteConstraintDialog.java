/*
 * Modal dialog that lets the user pick one of a faction's route constraints from a
 * single-selection list, preselecting the current one when one is given. Ok and Cancel both hide
 * and dispose the dialog, and only Ok clears the cancelled flag. After setVisible(true) returns,
 * isCancelled tells whether Ok was pressed and getConstraint gives the chosen constraint.
 * Disposing does not discard the list, so its selection can still be read.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.solar.PlayerRouteConstraint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

public class SetRouteConstraintDialog extends JDialog
{
    private final static Logger logger = Logger.getLogger(SetRouteConstraintDialog.class.getName());
    private final DiasporaContext context;
    private final Faction faction;
    /**
     * Starts true so that closing the window through its frame, which disposes it, counts as a
     * cancel.
     */
    private boolean cancelled = true;
    private final JList<PlayerRouteConstraint> lConstraints = new JList<>();
    private final JButton ok = new JButton("Ok");
    /**
     * Constraint to preselect; null leaves the list without a selection.
     */
    private final PlayerRouteConstraint current;
    
    public SetRouteConstraintDialog(Window parent, DiasporaContext context, Faction faction, PlayerRouteConstraint current)
    {
        // APPLICATION_MODAL makes setVisible(true) block the caller until the dialog is hidden.
        super(parent, "Set Route Constraints", Dialog.ModalityType.APPLICATION_MODAL);
        this.setLayout(new BorderLayout());
        
        // These fields are set before the panels are built because getMainPanel reads faction and
        // current.
        this.context = context;
        this.faction = faction;
        this.current = current;
        
        this.add(getButtonsPanel(), BorderLayout.SOUTH);
        this.add(getMainPanel(), BorderLayout.CENTER);
        this.setPreferredSize(new Dimension(500, 400));
        
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
    private final Component getTitledComponent(Component component, String title)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.CENTER);
        panel.setBorder(new TitledBorder(title));
        return panel;
    }
    
    private final Component getMainPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder("Constraints"));
        panel.add(new JScrollPane(lConstraints), BorderLayout.CENTER);
        
        lConstraints.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model must be in place before setSelectedValue, which matches current by equals and
        // selects nothing if no element matches. Passing true scrolls the match into view.
        lConstraints.setModel(getConstraintListModel());
        
        if (current != null)
        {
            lConstraints.setSelectedValue(current, true);
        }
        
        return panel;
    }
    
    private final ListModel<PlayerRouteConstraint> getConstraintListModel()
    {
        DefaultListModel<PlayerRouteConstraint> model = new DefaultListModel<>();
        
        // Each map value is cast to PlayerRouteConstraint, so a value of another type throws
        // ClassCastException. List order follows the map's value iteration.
        for (Object o : faction.getRouteConstraints().values())
        {
            model.addElement((PlayerRouteConstraint) o);
        }
        
        return model;
    }
    
    public boolean isCancelled()
    {
        return this.cancelled;
    }
    
    public PlayerRouteConstraint getConstraint()
    {
        // Returns null when nothing is selected, for example when current was null and Ok was
        // pressed without choosing.
        return lConstraints.getSelectedValue();
    }
    
    private Component getButtonsPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton cancel = new JButton("Cancel");
        
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                cancelled = true;
                setVisible(false);
                dispose();
            }
        });
        
        ok.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // The flag is set before hiding, so it already reads false when the blocked
                // setVisible call returns.
                cancelled = false;
                setVisible(false);
                dispose();
            }
        });
        
        panel.add(ok);
        panel.add(cancel);
        
        return panel;
    }
}
