/*
 * Modal dialog that lets the user pick one of the faction's variable definitions from a combo box.
 * The Ok button is enabled only while a definition is selected, and each selection change
 * recomputes both that state and the stored definition. Closing by Cancel or the window frame
 * leaves the dialog marked cancelled; only Ok clears that flag. Because the dialog is
 * application-modal, setVisible(true) returns only after it closes, and the caller then reads
 * isCancelled and getDefinition.
 */
package diaspora.faction.variable.global;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.variable.definition.FactionVariableDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class NewFactionGlobalVariableDialog extends JDialog {

    private static final Logger logger = Logger.getLogger(NewFactionGlobalVariableDialog.class.getName());

    private final DiasporaContext context;

    /**
     * Starts true so that any close other than Ok counts as cancelled.
     */
    private boolean cancelled = true;

    private final JComboBox<FactionVariableDefinition> cbKey;

    private boolean updating = false;

    private final JButton ok = new JButton("Ok");

    private FactionVariableDefinition definition;

    public NewFactionGlobalVariableDialog(Window window,
            DiasporaContext context, Faction faction) {
        super(window, "New Variable", Dialog.ModalityType.APPLICATION_MODAL);

        setLayout(new BorderLayout());

        this.context = context;

        // The combo box is filled once from an array copy of the definitions at construction, so
        // later changes to the faction's definitions do not appear in it.
        Collection<FactionVariableDefinition> definitions = faction
                .getFactionVariableDefinitions().getDefinitions();
        this.cbKey = new JComboBox<FactionVariableDefinition>(definitions
                .toArray(new FactionVariableDefinition[definitions.size()]));

        add(getMainPanel(), BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);

        // Runs once before any selection event so the Ok state and stored definition match the
        // initial selection. With no definitions the selection is null and Ok stays disabled.
        checkOk();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private final Component getTitledComponent(Component c, String title) {
        final JPanel p = new JPanel(new BorderLayout());
        p.add(c, BorderLayout.CENTER);
        p.setBorder(new TitledBorder(title));
        return p;
    }

    private final Component getMainPanel() {
        final JPanel p = new JPanel(new BorderLayout());

        p.add(getTitledComponent(this.cbKey, "Key"), BorderLayout.CENTER);
        this.cbKey.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                checkOk();
            }
        });

        return p;
    }

    private final void checkOk() {
        this.definition = (FactionVariableDefinition) this.cbKey
                .getSelectedItem();
        this.ok.setEnabled(definition != null);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Returns the selection recorded by the last checkOk, meaningful only when isCancelled is
     * false.
     */
    public FactionVariableDefinition getDefinition() {
        return this.definition;
    }

    private Component getButtonsPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                setVisible(false);
                dispose();
            }
        });

        this.ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                setVisible(false);
                dispose();
            }
        });

        p.add(ok);
        p.add(cancel);

        return p;
    }
}
