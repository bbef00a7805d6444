/*
 * Lets the user pick one solar system from the galaxy's sorted list by typing a name prefix into a
 * field that filters the list below it. Each edit of the field rebuilds the list model,
 * auto-selects a lone match or keeps a still-matching earlier choice, and checkOk copies the
 * settled selection into solarModel and enables Ok only when something is selected. The dialog is
 * application-modal, so a caller shows it and, once it closes, reads isCancelled and
 * getSolarModel.
 */
package diaspora.faction.variable.system;

import diaspora.DiasporaContext;
import diaspora.solar.SolarModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SystemDialog extends JDialog {

    private static final Logger logger = Logger
            .getLogger(SystemDialog.class.getName());

    private final DiasporaContext context;

    /**
     * Starts true so that Cancel and the window close box both report cancellation; only the Ok
     * button sets it false.
     */
    private boolean cancelled = true;

    private final JTextField tfSolarModel = new JTextField(20);

    private final JList<SolarModel> lSolarModel = new JList<SolarModel>();

    private final JButton ok = new JButton("Ok");

    private boolean updating = false;

    /**
     * Mirrors the list's current selection through checkOk; it is not seeded from the constructor
     * argument, which only prefills the filter text.
     */
    private SolarModel solarModel;

    public SystemDialog(Window parent, DiasporaContext context,
            SolarModel solarModel) {
        super(parent, "System Selection", Dialog.ModalityType.APPLICATION_MODAL);

        setLayout(new BorderLayout());
        this.context = context;

        // The buttons panel is built first because it disables ok, and getMainPanel's initial
        // updateSolarModelList then re-enables it if the prefilled name yields a selection; the
        // reverse order would leave Ok disabled. context is assigned above because the main panel
        // already reads the galaxy list.
        add(getButtonsPanel(), "South");
        add(getMainPanel(solarModel), "Center");

        setPreferredSize(new Dimension(500, 400));
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private final Component getTitledComponent(Component component, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, "Center");
        panel.setBorder(new TitledBorder(title));

        return panel;
    }

    private final Component getMainPanel(SolarModel solarModel) {
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(new TitledBorder("System"));

        main.add(tfSolarModel, "North");
        main.add(new JScrollPane(lSolarModel), "Center");

        // The name is prefilled before the document listener is attached, so it triggers no event;
        // the explicit updateSolarModelList call below applies it. selectAll lets the first
        // keystroke replace the name.
        if (solarModel != null) {
            tfSolarModel.setText(solarModel.getName());
            tfSolarModel.selectAll();
        }

        tfSolarModel.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSolarModelList();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSolarModelList();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSolarModelList();
            }
        });

        lSolarModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lSolarModel.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Skipping adjusting events updates Ok and solarModel once per finished
                        // selection, not during a mouse drag.
                        if (!e.getValueIsAdjusting()) {
                            checkOk();
                        }
                    }
                });

        updateSolarModelList();

        return main;
    }

    /**
     * Rebuilds the filtered list while trying to keep the user's choice. Example: with Alpha,
     * Altair and Beta, typing "al" shows two rows and restores a selected Altair; typing "alp"
     * leaves only Alpha, which is selected automatically.
     */
    private final void updateSolarModelList() {
        // Read before setModel, because the list has no selection after its model is replaced.
        SolarModel selectedValue = lSolarModel.getSelectedValue();

        ListModel<SolarModel> m = getSystemListModel();
        updating = true;
        lSolarModel.setModel(m);
        updating = false;

        if (m.getSize() == 1) {
            lSolarModel.setSelectedIndex(0);
        } else {
            // A previous choice whose name no longer starts with the filter text stays unselected;
            // with no previous choice the selection is cleared explicitly.
            if (selectedValue != null) {
                String text = tfSolarModel.getText().toLowerCase();
                if (selectedValue.getName().toLowerCase().startsWith(text)) {
                    lSolarModel.setSelectedValue(selectedValue, true);
                }
            } else {
                lSolarModel.clearSelection();
            }
        }

        checkOk();
    }

    /**
     * Builds a fresh model on each call, keeping the galaxy list's order and comparing lowercased
     * names with the lowercased text; an empty field keeps every system.
     */
    private final ListModel<SolarModel> getSystemListModel() {
        String text = tfSolarModel.getText().toLowerCase();

        List<SolarModel> sortedList = context.getFrameManager()
                .getGalaxyFrame().getGalacticModel().getSolarModelSortedList();

        DefaultListModel<SolarModel> model = new DefaultListModel<SolarModel>();

        for (SolarModel solar : sortedList) {
            if (text.length() > 0) {
                if (solar.getName().toLowerCase().startsWith(text)) {
                    model.addElement(solar);
                }
            } else {
                model.addElement(solar);
            }
        }

        return model;
    }

    /**
     * Called from both the list listener and updateSolarModelList, so the field and the Ok state
     * follow each user pick and each rebuild.
     */
    private final void checkOk() {
        solarModel = lSolarModel.getSelectedValue();

        // Active state
        ok.setEnabled(solarModel != null);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public SolarModel getSolarModel() {
        return solarModel;
    }

    private Component getButtonsPanel() {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton cancel = new JButton("Cancel");
        // Both buttons hide and dispose the dialog, which ends the caller's modal wait; they
        // differ only in the cancelled flag, so getSolarModel still returns the last selection
        // after Cancel.
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                SystemDialog.this.setVisible(false);
                SystemDialog.this.dispose();
            }
        });

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                SystemDialog.this.setVisible(false);
                SystemDialog.this.dispose();
            }
        });
        ok.setEnabled(false);

        buttons.add(ok);
        buttons.add(cancel);

        return buttons;
    }
}
