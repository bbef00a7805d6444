/*
 * Modal dialog that lists the faction's freight store limit names in sorted order for single
 * selection. It preselects the current name when that name is present. Ok is enabled only while a
 * name is selected, and it records the choice. After setVisible(true) returns, the caller reads
 * isCancelled and then getLimitID.
 */
package diaspora.freight;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SetFreightStoreLimitsDialog 
extends JDialog {
    private static final Logger logger =
        Logger.getLogger(SetFreightStoreLimitsDialog.class.getName());
        
    private final DiasporaContext context;
    private final Faction faction;
    /**
     * Starts true so closing the window, which disposes without touching this flag, counts as
     * cancel.
     */
    private boolean cancelled = true;
    private final JList<String> lLimits = 
        new JList<>();
    /**
     * A field because both checkOk and getButtonsPanel need the same button.
     */
    private final JButton ok = new JButton("Ok");

    private final String current;

    public SetFreightStoreLimitsDialog(Window window,
                                      DiasporaContext context,
                                      Faction faction,
                                      String current) {
        super(window, 
              "Set Freight Store Limits", 
              Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        this.context = context;
        this.faction = faction;
        this.current = current;
        
        // The order matters: getButtonsPanel disables ok, then getMainPanel's checkOk enables it
        // for a preselected value; reversed, ok would stay disabled despite a selection.
        add(getButtonsPanel(), BorderLayout.SOUTH);
        add(getMainPanel(), BorderLayout.CENTER);
        setPreferredSize(new Dimension(500,400));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    private final Component getTitledComponent(Component c, 
                                         String title) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

    private final Component getMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new TitledBorder("Limits"));
        mainPanel.add(
            new JScrollPane(lLimits),
            BorderLayout.CENTER);
        lLimits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lLimits.getSelectionModel()
            .addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent lse) {
                        // Skips intermediate events while the selection is being dragged, updating
                        // once it settles.
                        if (!lse.getValueIsAdjusting()) {
                            checkOk();
                        }
                    }
                });
        // The model must be set before setSelectedValue, which searches it; a current name absent
        // from the list leaves nothing selected.
        lLimits.setModel(getLimitListModel());

        
        if (current != null) {
            lLimits.setSelectedValue(current, true);
        }

        // Syncs limitsName and ok with the initial selection even if no selection event fired.
        checkOk();

        return mainPanel;
    }

    private final ListModel<String> getLimitListModel() {
        // TreeSet copies the key names and orders them by natural String order, so the list is
        // alphabetical.
        Set<String> names = new TreeSet<>(faction.getFreightStoreLimits().keySet());            
        DefaultListModel<String> m = new DefaultListModel<>();
        for (String name : names) {
            m.addElement(name);
        }
        return m;
    }

    /**
     * Last selection seen by checkOk; it may be non-null after cancel, so check isCancelled first.
     */
    private String limitsName;

    private final void checkOk() {
        limitsName = lLimits.getSelectedValue();
        ok.setEnabled(limitsName != null);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getLimitID() {
        return limitsName;
    }


    private Component getButtonsPanel() {
        JPanel p =
            new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Closing by button sets the flag before hiding, so modal setVisible returns
                    // with it already decided.
                    cancelled = true;
                    setVisible(false);
                    dispose();
                }
            });

        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cancelled = false;
                    setVisible(false);
                    dispose();
                }
            });
        ok.setEnabled(false);
        p.add(ok);
        p.add(cancel);
        return p;
    }



}
