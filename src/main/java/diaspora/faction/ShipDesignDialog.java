/*
 * Builds or edits a mobile hull design through a modal dialog. For a new design the constructor
 * adds the layout and shares panels. Every spinner and the factory combo then refresh a preview
 * that createDesign makes under the UID "preview", and getDesign(uid) runs the same createDesign
 * under the real UID. For an existing design only the description panel is shown and the summary
 * is computed once from that design. getDesign(uid) copies it and getDesign() changes it in place,
 * both applying the typed type, class and designation.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.installation.equipment.EquipmentType;
import diaspora.installation.factory.FactoryDesign;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.MobileHullDesignFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for a ship design. A new design is laid out from a hull class, drive performance
 * and the shares of the hull given to cargo, crew, equipment and weapons, as the design factory
 * builds it. An existing design, edited or copied, keeps its layout: only its type, class and
 * designation change. isCancelled stays true unless Ok is pressed.
 */
@SuppressWarnings("serial")
public class ShipDesignDialog extends HullDesignDialog
{
    /**
     * Labels of the factory combo. getFactoryTemplate maps indexes 1 to 4 to the factory
     * templates, so this order must match its switch.
     */
    private static final String[] FACTORY_TEMPLATES = { "None", "Refinery", "Manufacturing", "Extraction", "Extraction and refinery" };
    private final FactionKnowledge factionKnowledge;
    /**
     * The design being edited or copied, or null for a new design. It decides which panels exist
     * and which path getDesign and updateSummary take.
     */
    private final MobileHullDesign original;

    private final JTextField tfType = new JTextField(12);
    private final JTextField tfClass = new JTextField(6);
    /**
     * Hull class runs from 1 to 100, and the drive and SEW values run from 0 to 100 in steps of
     * 0.1. Module counts start at 0 with an Integer.MAX_VALUE bound, and the hull shares run from
     * 0 to 1000.
     */
    private final SpinnerNumberModel spHullClass = new SpinnerNumberModel(1, 1, 100, 1);
    private final SpinnerNumberModel spAcceleration = new SpinnerNumberModel(1.0, 0.0, 100.0, 0.1);
    private final SpinnerNumberModel spJumpRange = new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1);
    private final SpinnerNumberModel spSEWRange = new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1);
    private final SpinnerNumberModel spDock = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
    private final SpinnerNumberModel spShipyard = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
    private final SpinnerNumberModel spCargo = new SpinnerNumberModel(10, 0, 1000, 1);
    private final SpinnerNumberModel spAccommodation = new SpinnerNumberModel(5, 0, 1000, 1);
    private final SpinnerNumberModel spRecreation = new SpinnerNumberModel(1, 0, 1000, 1);
    /**
     * Labelled Industry share in the layout panel, and passed to the design factory right after
     * the recreation share.
     */
    private final SpinnerNumberModel spVacant = new SpinnerNumberModel(0, 0, 1000, 1);
    private final JComboBox<String> cbFactories = new JComboBox<String>(FACTORY_TEMPLATES);

    /**
     * A dialog for a new design.
     */
    public ShipDesignDialog(DiasporaContext context, Window owner, FactionKnowledge factionKnowledge)
    {
        this(context, owner, factionKnowledge, null, true);
    }

    /**
     * @param design the design to edit or copy, or null for a new design
     * @param copy true when the dialog makes a copy of the design, false when it edits it
     */
    public ShipDesignDialog(DiasporaContext context, Window owner, FactionKnowledge factionKnowledge, MobileHullDesign design, boolean copy)
    {
        // The title tells the three modes apart: no design means new, otherwise the flag chooses
        // copy or edit.
        super(owner, design == null ? "New Ship Design" : copy ? "Copy Ship Design" : "Edit Ship Design");
        this.factionKnowledge = factionKnowledge;
        this.original = design;
        setLayout(new BorderLayout());

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(getDescriptionPanel());
        // Only a new design gets the layout and shares panels, so for an existing design the share
        // maps stay empty and its layout is never recomputed.
        if (design == null)
        {
            main.add(getLayoutPanel());
            main.add(getSharesPanel("Equipment shares", equipmentShares, EQUIPMENT_SHARES, 0));
            main.add(getSharesPanel("Weapon shares", weaponShares, WEAPON_SHARES, 1));
            main.add(lSummary);
        }
        else
        {
            tfType.setText(design.getType());
            tfClass.setText(design.getTypeClass());
            cbDesignation.setSelectedItem(design.getDesignation());
            // The summary of an existing design is set once here, because updateSummary leaves the
            // label alone when original is set.
            lSummary.setText(getSummary(design));
            main.add(lSummary);
        }
        add(main, BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Runs after the shares panels have filled the share maps, so the first preview of a new
        // design already includes the default weapon shares of 1 each.
        updateSummary();
    }

    private JComponent getDescriptionPanel()
    {
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("Type"));
        p.add(tfType);
        p.add(new JLabel("Class"));
        p.add(tfClass);
        p.add(new JLabel("Designation"));
        p.add(cbDesignation);
        return getTitled(p, "Description");
    }

    private JComponent getLayoutPanel()
    {
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("Hull class"));
        p.add(spinner(spHullClass));
        p.add(new JLabel("Acceleration (g)"));
        p.add(spinner(spAcceleration));
        p.add(new JLabel("Jump range"));
        p.add(spinner(spJumpRange));
        p.add(new JLabel("SEW range"));
        p.add(spinner(spSEWRange));
        p.add(new JLabel("Dock modules"));
        p.add(spinner(spDock));
        p.add(new JLabel("Shipyard modules"));
        p.add(spinner(spShipyard));
        p.add(new JLabel("Cargo share"));
        p.add(spinner(spCargo));
        p.add(new JLabel("Accommodation share"));
        p.add(spinner(spAccommodation));
        p.add(new JLabel("Recreation share"));
        p.add(spinner(spRecreation));
        p.add(new JLabel("Industry share"));
        p.add(spinner(spVacant));
        p.add(new JLabel("Factories"));
        p.add(cbFactories);
        // The factory choice changes the design without touching any spinner, so it needs its own
        // refresh.
        cbFactories.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateSummary();
            }
        });
        return getTitled(p, "Layout");
    }

    @Override
    protected String getIncompleteMessage()
    {
        // A type or class that is blank or only whitespace blocks Ok.
        if (tfType.getText().trim().isEmpty() || tfClass.getText().trim().isEmpty())
            return "A design needs a type and a class";
        return null;
    }

    private static String getSummary(MobileHullDesign design)
    {
        // Two-line HTML label text. %,d groups thousands, so a volume of 12345 reads 12,345, and
        // acceleration and jump range show two decimals.
        return String.format("<html>Volume %,d, cargo %,d, inhabitants %,d<br>acceleration %.2fg, jump %.2f, threat %,d</html>",
            design.getVolume(), design.getCargoCapacity(), design.getInhabitantCapacity(),
            design.getAccelerationInG(), design.getJumpDriveRange(), design.getThreat());
    }

    @Override
    protected void updateSummary()
    {
        if (original == null)
        {
            // Builds a throwaway design under the UID "preview" on every change, through the same
            // path as getDesign, so the label shows what getDesign would return.
            lSummary.setText(getSummary(createDesign("preview")));
        }
    }

    private List<FactoryDesign> getFactoryTemplate()
    {
        // Index 0 ("None") falls to the default and gives null, which is passed to the factory as
        // the template.
        switch (cbFactories.getSelectedIndex())
        {
        case 1: return MobileHullDesignFactory.REFINERY_FACTORY_TEMPLATE;
        case 2: return MobileHullDesignFactory.MANUFACTURING_FACTORY_TEMPLATE;
        case 3: return MobileHullDesignFactory.EXTRACTION_FACTORY_TEMPLATE;
        case 4: return MobileHullDesignFactory.EXTRACTION_REFINERY_FACTORY_TEMPLATE;
        default: return null;
        }
    }

    /**
     * Lays out a new design from the dialog's values.
     */
    private MobileHullDesign createDesign(String uid)
    {
        // Only positive shares are kept, so an equipment type left at 0 is absent from the map
        // handed to the factory.
        Map<EquipmentType, Integer> equipment = new EnumMap<EquipmentType, Integer>(EquipmentType.class);
        for (Map.Entry<EquipmentType, SpinnerNumberModel> e : equipmentShares.entrySet())
        {
            int share = e.getValue().getNumber().intValue();
            if (share > 0)
                equipment.put(e.getKey(), share);
        }
        // Each weapon type with a positive share becomes one Emplacement built from the type and
        // that share. With the defaults, all four types appear with share 1.
        List<Emplacement> emplacements = new LinkedList<Emplacement>();
        for (Map.Entry<EmplacementType, SpinnerNumberModel> e : weaponShares.entrySet())
        {
            int share = e.getValue().getNumber().intValue();
            if (share > 0)
                emplacements.add(new Emplacement(e.getKey(), share, 1));
        }
        // Trimmed text keeps surrounding spaces out of the design. During a preview either field
        // may still be empty.
        String type = tfType.getText().trim();
        String typeClass = tfClass.getText().trim();
        MobileHullDesign design = MobileHullDesignFactory.createMobileHullDesign(uid, type, typeClass,
            spHullClass.getNumber().intValue(), spAcceleration.getNumber().doubleValue(), spJumpRange.getNumber().doubleValue(),
            spDock.getNumber().longValue(), spShipyard.getNumber().longValue(), spCargo.getNumber().longValue(),
            spAccommodation.getNumber().longValue(), spRecreation.getNumber().longValue(), spVacant.getNumber().longValue(),
            getFactoryTemplate(), equipment, spSEWRange.getNumber().doubleValue(), emplacements,
            new DefaultAttributeModel(), (Designation) cbDesignation.getSelectedItem());
        // Both the preview and the final design get the dialog's faction knowledge before being
        // returned.
        design.setFactionKnowledge(factionKnowledge);
        return design;
    }

    /**
     * The new design, or the copy of the design, under the given UID; read only if not
     * cancelled.
     */
    public MobileHullDesign getDesign(String uid)
    {
        MobileHullDesign design;
        if (original == null)
        {
            design = createDesign(uid);
        }
        else
        {
            // The copy takes the new UID, and the description and designation below are set on the
            // copy rather than on original.
            design = original.copy(uid);
            // The third argument joins type and class with a hyphen, so type Frigate with class A
            // gives Frigate-A.
            design.setDescription(tfType.getText().trim(), tfClass.getText().trim(),
                tfType.getText().trim() + "-" + tfClass.getText().trim());
            design.setDesignation((Designation) cbDesignation.getSelectedItem());
        }
        return design;
    }

    /**
     * The edited design, changed in place; read only if not cancelled.
     */
    public MobileHullDesign getDesign()
    {
        // Meant for edit mode. It changes original itself, with the same hyphen-joined name as the
        // copy path, and returns it.
        original.setDescription(tfType.getText().trim(), tfClass.getText().trim(),
            tfType.getText().trim() + "-" + tfClass.getText().trim());
        original.setDesignation((Designation) cbDesignation.getSelectedItem());
        return original;
    }
}
