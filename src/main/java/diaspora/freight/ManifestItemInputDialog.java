/*
 * Modal dialog for entering one manifest item: the user picks a freight class, then a type from
 * that class, and enters a volume. The static block sorts the classes, and each class's types, by
 * display text once, so every dialog shares the same lists. Changing the class swaps the type
 * list, and Ok parses the volume into a ManifestItem. The static showInputDialog helpers show the
 * dialog, wait for it to close, and return the item or null.
 */
package diaspora.freight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class ManifestItemInputDialog extends JDialog
{
    private static final FreightClass[] freightClasses;
    /**
     * Maps each class to its types sorted by toString; a class with no types maps to an empty
     * array.
     */
    private static final EnumMap<FreightClass,FreightType[]> typesMap = new EnumMap<FreightClass,FreightType[]>(FreightClass.class);

    static
    {
        freightClasses = FreightClass.values();

        // Sorting this array also fixes the order of the class combo box, which is built from it.
        Arrays.sort(freightClasses, new Comparator<FreightClass>()
        {
            @Override
            public int compare(FreightClass a, FreightClass b)
            {
                return a.toString().compareTo(b.toString());
            }
        });

        Comparator<FreightType> comparator = new Comparator<FreightType>()
        {
            @Override
            public int compare(FreightType a, FreightType b)
            {
                return a.toString().compareTo(b.toString());
            }
        };

        for (FreightClass cls : freightClasses)
        {
            List<FreightType> tmp = new LinkedList<FreightType>();

            for (FreightType type : FreightType.values())
            {
                if (type.getFreightClass() == cls)
                {
                    tmp.add(type);
                }
            }

            FreightType[] a = tmp.toArray(new FreightType[tmp.size()]);
            Arrays.sort(a, comparator);
            typesMap.put(cls, a);
        }
    }

    /**
     * Starts with the first sorted class selected, which the constructor uses to fill the first
     * type list.
     */
    private final JComboBox<FreightClass> cbClass = new JComboBox<FreightClass>(freightClasses);
    private final JComboBox<FreightType> cbType = new JComboBox<FreightType>();
    private final JTextField tfVolume = new JTextField(10);

    private ManifestItem item;
    /**
     * Stays true unless Ok succeeds, so both Cancel and the window's close button report the
     * dialog as canceled.
     */
    private boolean canceled = true;

    private final JPanel getTitledComponent(JComponent c, String title)
    {
        JPanel val = new JPanel();
        val.setLayout(new BoxLayout(val, BoxLayout.Y_AXIS));
        val.add(c);
        val.setBorder(new TitledBorder(title));
        return val;
    }

    private JButton getJButton(String text, ActionListener actionListener)
    {
        JButton val = new JButton(text);
        val.addActionListener(actionListener);
        return val;
    }

    public ManifestItemInputDialog(Window parent, String title)
    {
        this(parent, title, null, null);
    }

    public ManifestItemInputDialog(Window parent, String title, FreightType type, Long volume)
    {
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // Fills the type list for the class selected at start, because the listener added below
        // reacts only to later changes.
        this.cbType.setModel(new DefaultComboBoxModel<FreightType>(typesMap.get((FreightClass) cbClass.getSelectedItem())));

        contentPane.add(getTitledComponent(cbClass, "Class"));
        contentPane.add(getTitledComponent(cbType, "Type"));
        contentPane.add(getTitledComponent(tfVolume, "Volume"));
        contentPane.add(Box.createVerticalGlue());

        this.cbClass.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Runs on deselection and selection events alike and rebuilds from the current
                // selection each time, so the last event leaves the right list.
                FreightClass cls = (FreightClass) cbClass.getSelectedItem();
                cbType.setModel(new DefaultComboBoxModel<FreightType>(typesMap.get(cls)));
            }
        });

        // The class must be selected first. That fires the listener and swaps in the type list
        // containing type, so the setSelectedItem(type) call below searches the right list.
        if (type != null)
        {
            this.cbClass.setSelectedItem(type.getFreightClass());
            this.cbType.setSelectedItem(type);
        }

        if (volume != null)
        {
            this.tfVolume.setText(volume.toString());
        }

        add(contentPane, BorderLayout.NORTH);

        JPanel buttonPane = new JPanel(new FlowLayout());
        buttonPane.add(getJButton("Ok", new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // With no type selected, the click does nothing and the dialog stays open.
                FreightType type = (FreightType) cbType.getSelectedItem();
                if (type != null)
                {
                    try
                    {
                        // Any text the Long constructor accepts is taken, negative numbers
                        // included; for example, " 120 " becomes 120 after trimming.
                        long volume = new Long(tfVolume.getText().trim());

                        item = new ManifestItem(type, volume);
                    }
                    catch (NumberFormatException e2)
                    {
                        // Bad input outlines the field in red and returns without closing, leaving
                        // canceled true.
                        tfVolume.setBorder(new LineBorder(Color.RED, 2));
                        return;
                    }
                    canceled = false;
                    close();
                }
            }
        }));
        buttonPane.add(getJButton("Cancel", new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                close();
            }
        }));
        add(buttonPane, BorderLayout.SOUTH);

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    public ManifestItem getManifestItem()
    {
        return this.item;
    }

    public boolean isCanceled()
    {
        return this.canceled;
    }

    private void close()
    {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Packs to get the natural height, then fixes the width at 400. setVisible blocks, because the
     * dialog is application-modal, until Ok or Cancel closes it.
     */
    public static ManifestItem showInputDialog(Component component, String title)
    {
        Window w = SwingUtilities.getWindowAncestor(component);

        ManifestItemInputDialog md = new ManifestItemInputDialog(w, title);
        md.pack();
        md.setSize(new Dimension(400, md.getSize().height));
        md.setVisible(true);

        if (!md.isCanceled()) return md.getManifestItem();

        return null;
    }

    /**
     * Same as the helper above, but it preselects type and fills in volume; a null for either
     * leaves that control in its starting state.
     */
    public static ManifestItem showInputDialog(Component component, String title, FreightType type, Long volume)
    {
        Window w = SwingUtilities.getWindowAncestor(component);

        ManifestItemInputDialog md = new ManifestItemInputDialog(w, title, type, volume);
        md.pack();
        md.setSize(new Dimension(400, md.getSize().height));
        md.setVisible(true);

        if (!md.isCanceled()) return md.getManifestItem();

        return null;
    }
}
