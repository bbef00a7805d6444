/*
 * Keeps one current system in solarModel and mirrors its orbitables in orbitableModel for a
 * single-selection list. setSolarModel is the only path that changes the system. The constructor
 * calls it, and so does the Change button after a confirmed SystemDialog; each call refills the
 * list and disables Ok. A selection listener re-enables Ok whenever an orbitable is selected, so a
 * confirmed dialog always has a selection to return.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.variable.system.SystemDialog;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal picker for an orbitable: the orbitables of one system are listed by name, and the system
 * can be changed through the system picker. The caller reads isCancelled(), getSolarModel() and
 * getOrbitable() after the dialog closes.
 */
public class OrbitableDialog extends JDialog {

    private final DiasporaContext context;

    /**
     * Starts true, so closing through the window frame counts as a cancel; only Ok sets it false.
     */
    private boolean cancelled = true;

    /**
     * May be null when no system has been given or picked; the label then shows "--".
     */
    private SolarModel solarModel;

    private final JLabel lSolarModel = new JLabel();

    private final DefaultListModel<Orbitable> orbitableModel = new DefaultListModel<Orbitable>();

    private final JList<Orbitable> lOrbitable = new JList<Orbitable>(orbitableModel);

    private final JButton ok = new JButton("Ok");

    /**
     * Lists the orbitables of the given system, selecting the current value if it lies there; a
     * null system starts with an empty list until a system is picked.
     */
    public OrbitableDialog(final Window parent, final DiasporaContext context, final SolarModel system, final OrbitableValue currentValue) {
        super(parent, "Orbitable Selection", Dialog.ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        this.context = context;

        // Only one orbitable can be chosen, so getSelectedValue gives the whole answer.
        lOrbitable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lOrbitable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Ok follows the selection. Clearing the list in setSolarModel drops the
                    // selection, and this listener then disables Ok as well.
                    ok.setEnabled(lOrbitable.getSelectedValue() != null);
                }
            }
        });

        add(getButtonsPanel(), BorderLayout.SOUTH);
        add(getMainPanel(), BorderLayout.CENTER);

        // Runs before the preselection below, so the list is already filled when the current value
        // is looked up in it.
        setSolarModel(system);
        // The current value is preselected only when its system is the very same object shown
        // here. For example, a value in another system leaves nothing selected and Ok disabled.
        if (currentValue != null && currentValue.getSystem() == system && currentValue.getOrbitable() != null) {
            // The true argument scrolls the list to the item; if the item is not in the list,
            // nothing is selected.
            lOrbitable.setSelectedValue(currentValue.getOrbitable(), true);
        }

        setPreferredSize(new Dimension(400, 400));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private final Component getMainPanel() {
        final JPanel main = new JPanel(new BorderLayout());

        final JPanel systemPanel = new JPanel(new BorderLayout());
        systemPanel.setBorder(new TitledBorder("System"));
        systemPanel.add(lSolarModel, BorderLayout.CENTER);
        final JButton change = new JButton("Change...");
        change.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Opens on the current system. The dialog is modal, so setVisible blocks until the
                // user closes it.
                final SystemDialog dialog = new SystemDialog(OrbitableDialog.this, context, solarModel);
                dialog.pack();
                dialog.setVisible(true);
                // A cancelled pick keeps the current system, its list and its selection unchanged.
                if (!dialog.isCancelled()) {
                    setSolarModel(dialog.getSolarModel());
                }
            }
        });
        systemPanel.add(change, BorderLayout.EAST);
        main.add(systemPanel, BorderLayout.NORTH);

        final JPanel orbitablePanel = new JPanel(new BorderLayout());
        orbitablePanel.setBorder(new TitledBorder("Orbitable"));
        orbitablePanel.add(new JScrollPane(lOrbitable), BorderLayout.CENTER);
        main.add(orbitablePanel, BorderLayout.CENTER);

        return main;
    }

    /**
     * Shows the system and lists its orbitables in name order; the selection is cleared.
     */
    private final void setSolarModel(final SolarModel system) {
        this.solarModel = system;
        lSolarModel.setText(system == null ? "--" : system.getName());
        orbitableModel.clear();
        if (system != null) {
            for (Orbitable orbitable : system.getOrbitableSortedList()) {
                orbitableModel.addElement(orbitable);
            }
        }
        // Disables Ok directly, not only through the selection listener, so a freshly filled list
        // never starts with Ok enabled.
        ok.setEnabled(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SolarModel getSolarModel() {
        return solarModel;
    }

    /**
     * Reads the list's live selection, which is null only if the dialog closed without Ok.
     */
    public Orbitable getOrbitable() {
        return lOrbitable.getSelectedValue();
    }

    private Component getButtonsPanel() {
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));

        final JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Set again here because the flag is only ever reset by Ok; a later Cancel still
                // reports a cancel.
                cancelled = true;
                OrbitableDialog.this.setVisible(false);
                OrbitableDialog.this.dispose();
            }
        });

        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                cancelled = false;
                OrbitableDialog.this.setVisible(false);
                OrbitableDialog.this.dispose();
            }
        });
        // Starts disabled until an orbitable is selected, so Ok never returns no orbitable.
        ok.setEnabled(false);

        buttons.add(ok);
        buttons.add(cancel);

        return buttons;
    }
}
