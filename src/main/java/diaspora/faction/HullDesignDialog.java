/*
 * Base for the modal ship and structure design dialogs, holding the shared controls and the Ok and
 * Cancel handling. Subclasses build their panels with getSharesPanel and spinner, which wire each
 * spinner to the subclass's updateSummary, so the summary label follows every change. Ok asks the
 * subclass's getIncompleteMessage and closes only when it returns null, clearing the cancelled
 * flag. Cancel and closing the window leave the flag true.
 */
package diaspora.faction;

import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * What the ship and structure design dialogs share: the designation, the equipment and weapon
 * shares, the summary line and the Ok and Cancel buttons. Subclasses lay out the rest, keep the
 * summary up to date and say what a design still lacks. isCancelled stays true unless Ok is
 * pressed.
 */
@SuppressWarnings("serial")
abstract class HullDesignDialog extends JDialog
{
    /**
     * The equipment types offered as shares, in display order. getSharesPanel makes one spinner
     * for each and keys equipmentShares by these types.
     */
    protected static final EquipmentType[] EQUIPMENT_SHARES = { EquipmentType.Armour, EquipmentType.DeflectorField,
        EquipmentType.DeflectorStabliser, EquipmentType.EPMShell, EquipmentType.EPMAgency };
    /**
     * The weapon emplacement types offered as shares, keying weaponShares in the same way.
     */
    protected static final EmplacementType[] WEAPON_SHARES = { EmplacementType.NovaEmission, EmplacementType.AntiMatter,
        EmplacementType.ElectroMagnetic, EmplacementType.PhysicalDissociator };

    /**
     * Starts true so that closing the dialog any way other than a successful Ok counts as
     * cancelled.
     */
    private boolean cancelled = true;

    protected final JComboBox<Designation> cbDesignation = new JComboBox<Designation>(Designation.values());
    /**
     * Filled only by getSharesPanel. When a subclass skips the shares panels these maps stay
     * empty, so code reading them finds no shares.
     */
    protected final Map<EquipmentType, SpinnerNumberModel> equipmentShares = new EnumMap<EquipmentType, SpinnerNumberModel>(EquipmentType.class);
    protected final Map<EmplacementType, SpinnerNumberModel> weaponShares = new EnumMap<EmplacementType, SpinnerNumberModel>(EmplacementType.class);
    protected final JLabel lSummary = new JLabel();

    protected HullDesignDialog(Window owner, String title)
    {
        // Application modality makes setVisible(true) block until the dialog is hidden, so the
        // caller can read isCancelled and the design straight afterwards.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
    }

    protected abstract void updateSummary();

    /**
     * The message shown when Ok is pressed on an incomplete design, or null when it is complete.
     */
    protected abstract String getIncompleteMessage();

    protected static JComponent getTitled(JComponent c, String title)
    {
        c.setBorder(new TitledBorder(title));
        return c;
    }

    /**
     * Wraps a model in a spinner whose every value change calls updateSummary. Subclasses use it
     * for each spinner that affects the design.
     */
    protected JSpinner spinner(SpinnerNumberModel model)
    {
        model.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                updateSummary();
            }
        });
        return new JSpinner(model);
    }

    /**
     * Builds a two-column grid with one label and spinner per key. Each spinner runs from 0 to
     * 1000 in steps of 1 and starts at initial. Its model is stored in shares under the key so the
     * subclass can read the values later.
     */
    protected <K> JComponent getSharesPanel(String title, Map<K, SpinnerNumberModel> shares, K[] keys, int initial)
    {
        JPanel p = new JPanel(new GridLayout(0, 2));
        for (K key : keys)
        {
            SpinnerNumberModel model = new SpinnerNumberModel(initial, 0, 1000, 1);
            shares.put(key, model);
            p.add(new JLabel(key.toString()));
            p.add(spinner(model));
        }
        return getTitled(p, title);
    }

    protected JComponent getButtonsPanel()
    {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton ok = new JButton("Ok");
        ok.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String message = getIncompleteMessage();
                // An incomplete design shows an error box and keeps the dialog open with nothing
                // changed.
                if (message != null)
                {
                    JOptionPane.showMessageDialog(HullDesignDialog.this, message,
                        "Incomplete design", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Cleared before hiding, so the flag is already false when the blocked setVisible
                // call returns to the caller.
                cancelled = false;
                setVisible(false);
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelled = true;
                setVisible(false);
                dispose();
            }
        });
        p.add(ok);
        p.add(cancel);
        p.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return p;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
