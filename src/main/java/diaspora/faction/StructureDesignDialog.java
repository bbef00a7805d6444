/*
 * Builds or edits a static hull design through a modal dialog. For a new design, createDesign
 * divides the hull modules in proportion to the layout and equipment shares, then splits the
 * hardpoint space between an optional sensor and the weapons. Every spinner change rebuilds that
 * design under the UID "preview" to refresh the summary, and getDesign(uid) builds it once more
 * under the real UID. For an existing design only the description fields are shown and the summary
 * comes from the design itself. getDesign(uid) copies that design, while getDesign() changes it in
 * place.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.hardpoint.Emplacement;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointModel;
import diaspora.hardpoint.HardpointUtil;
import diaspora.hardpoint.MountingList;
import diaspora.installation.InstallationDesign;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.equipment.EquipmentType;
import diaspora.solar.object.fleet.member.DefaultAttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for a structure design. A new design divides a number of hull modules between
 * cargo, dock, shipyard, crew, industry and equipment by shares, and the hardpoint space between a
 * sensor and weapons. An existing design, edited or copied, keeps its layout: only its class, name
 * prefix and designation change. isCancelled stays true unless Ok is pressed.
 */
@SuppressWarnings("serial")
public class StructureDesignDialog extends HullDesignDialog
{
    private final FactionKnowledge factionKnowledge;
    /**
     * The design being edited or copied, or null for a new one. It chooses the panels and the path
     * taken by updateSummary and getDesign.
     */
    private final StaticHullDesign original;

    private final JTextField tfClass = new JTextField(12);
    private final JTextField tfPrefix = new JTextField(12);
    /**
     * The hull module count runs from 1 to 1,000,000,000 in steps of 100 and is held as a long.
     * The share spinners below run from 0 to 1000, and only their ratios matter.
     */
    private final SpinnerNumberModel spModules = new SpinnerNumberModel(1000L, 1L, 1000000000L, 100L);
    private final SpinnerNumberModel spSEWRange = new SpinnerNumberModel(0.0, 0.0, 100.0, 0.1);
    private final SpinnerNumberModel spCargo = new SpinnerNumberModel(10, 0, 1000, 1);
    private final SpinnerNumberModel spDock = new SpinnerNumberModel(0, 0, 1000, 1);
    private final SpinnerNumberModel spShipyard = new SpinnerNumberModel(0, 0, 1000, 1);
    private final SpinnerNumberModel spAccommodation = new SpinnerNumberModel(5, 0, 1000, 1);
    private final SpinnerNumberModel spRecreation = new SpinnerNumberModel(1, 0, 1000, 1);
    private final SpinnerNumberModel spIndustry = new SpinnerNumberModel(0, 0, 1000, 1);

    /**
     * A dialog for a new design.
     */
    public StructureDesignDialog(DiasporaContext context, Window owner, FactionKnowledge factionKnowledge)
    {
        this(context, owner, factionKnowledge, null, true);
    }

    /**
     * @param design the design to edit or copy, or null for a new design
     * @param copy true when the dialog makes a copy of the design, false when it edits it
     */
    public StructureDesignDialog(DiasporaContext context, Window owner, FactionKnowledge factionKnowledge, StaticHullDesign design, boolean copy)
    {
        super(owner, design == null ? "New Structure Design" : copy ? "Copy Structure Design" : "Edit Structure Design");
        this.factionKnowledge = factionKnowledge;
        this.original = design;
        setLayout(new BorderLayout());

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(getDescriptionPanel());
        // Only a new design gets the layout and shares panels. For an existing design the share
        // maps stay empty and its layout is kept.
        if (design == null)
        {
            main.add(getLayoutPanel());
            main.add(getSharesPanel("Equipment shares", equipmentShares, EQUIPMENT_SHARES, 0));
            main.add(getSharesPanel("Weapon shares", weaponShares, WEAPON_SHARES, 1));
        }
        else
        {
            tfClass.setText(design.getTypeClass());
            tfPrefix.setText(design.getNamePrefix());
            cbDesignation.setSelectedItem(design.getDesignation());
        }
        main.add(lSummary);
        add(main, BorderLayout.CENTER);
        add(getButtonsPanel(), BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Called last so that the first preview of a new design sees the filled share maps. For an
        // existing design it fills the label from original.
        updateSummary();
    }

    private JComponent getDescriptionPanel()
    {
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("Class"));
        p.add(tfClass);
        p.add(new JLabel("Name prefix"));
        p.add(tfPrefix);
        p.add(new JLabel("Designation"));
        p.add(cbDesignation);
        return getTitled(p, "Description");
    }

    private JComponent getLayoutPanel()
    {
        JPanel p = new JPanel(new GridLayout(0, 2));
        p.add(new JLabel("Hull modules"));
        p.add(spinner(spModules));
        p.add(new JLabel("SEW range"));
        p.add(spinner(spSEWRange));
        p.add(new JLabel("Cargo share"));
        p.add(spinner(spCargo));
        p.add(new JLabel("Dock share"));
        p.add(spinner(spDock));
        p.add(new JLabel("Shipyard share"));
        p.add(spinner(spShipyard));
        p.add(new JLabel("Accommodation share"));
        p.add(spinner(spAccommodation));
        p.add(new JLabel("Recreation share"));
        p.add(spinner(spRecreation));
        p.add(new JLabel("Industry share"));
        p.add(spinner(spIndustry));
        return getTitled(p, "Layout");
    }

    @Override
    protected String getIncompleteMessage()
    {
        // Only a blank class blocks Ok. An empty prefix is allowed because getPrefix falls back to
        // the class.
        if (tfClass.getText().trim().isEmpty())
            return "A design needs a class";
        return null;
    }

    @Override
    protected void updateSummary()
    {
        // An existing design is summarised as it stands, while a new one is rebuilt from the
        // current values on every call.
        StaticHullDesign design = original != null ? original : createDesign("preview");
        // %,d groups thousands, so 12345 shows as 12,345. The second line gives dock and shipyard
        // capacity along with threat.
        lSummary.setText(String.format("<html>Volume %,d, cargo %,d, inhabitants %,d<br>dock %,d, shipyard %,d, threat %,d</html>",
            design.getVolume(), design.getCargoCapacity(), design.getInhabitantCapacity(),
            design.getDockCapacity(), design.getShipyardCapacity(), design.getThreat()));
    }

    /**
     * Reads a share spinner as an int.
     */
    private static int share(SpinnerNumberModel model)
    {
        return model.getNumber().intValue();
    }

    /**
     * Lays out a new design from the dialog's values: each kind of module gets its share of the
     * hull, rounded down; the hardpoint space goes first to the sensor the SEW range needs, and
     * the rest to the weapons by their shares.
     */
    private StaticHullDesign createDesign(String uid)
    {
        long modules = spModules.getNumber().longValue();
        // The sum covers every layout share and every equipment share. With the defaults (cargo
        // 10, accommodation 5, recreation 1, equipment 0) it is 16.
        double total = share(spCargo) + share(spDock) + share(spShipyard) + share(spAccommodation)
            + share(spRecreation) + share(spIndustry);
        for (SpinnerNumberModel model : equipmentShares.values())
            total += share(model);

        InstallationDesign d = new InstallationDesign();
        if (total > 0)
        {
            // Each count is share × modules / total, cut down to a whole number. With 1000 modules
            // and the default total of 16, cargo gets 625, accommodation 312 and recreation 62, so
            // 999 are placed and one module is lost to rounding. The product is a long of at most
            // 1000 × 1,000,000,000, so it cannot overflow before the division.
            d.setCargoModules((long) (share(spCargo) * modules / total));
            d.setDockModules((long) (share(spDock) * modules / total));
            d.setShipyardModules((long) (share(spShipyard) * modules / total));
            d.setAccommodationModules((long) (share(spAccommodation) * modules / total));
            d.setRecreationModules((long) (share(spRecreation) * modules / total));
            d.setVacantRealEstateModules((long) (share(spIndustry) * modules / total));
            for (Map.Entry<EquipmentType, SpinnerNumberModel> e : equipmentShares.entrySet())
            {
                // An equipment type whose count rounds down to 0 gets no equipment design at all.
                long equipmentModules = (long) (share(e.getValue()) * modules / total);
                if (equipmentModules > 0)
                    d.addEquipmentDesign(new EquipmentDesign(e.getKey(), equipmentModules));
            }
        }
        else
        {
            // With every share at 0 there is nothing to divide by, so the whole hull is left as
            // vacant real estate.
            d.setVacantRealEstateModules(modules);
        }

        MountingList mountings = new MountingList();
        // Hardpoint space is derived from the real-estate module count through HardpointUtil. The
        // sensor takes its piece first and the weapons split the rest.
        long space = HardpointUtil.getHardpointVolume(d.getRealEstateModules());
        double sewRange = spSEWRange.getNumber().doubleValue();
        if (sewRange > 0)
        {
            // Sensor size grows with the cube of the SEW range, at 100 per unit cubed, and is
            // never below the sensor's minimum size. A range of 2.0 gives 2³ × 100 = 800 unless
            // the minimum is larger.
            int sensorSize = (int) Math.max(EmplacementType.Sensor.getMinSize(), Math.ceil(Math.pow(sewRange, 3.0) * 100.0));
            // A sensor too large for the hardpoint space is left out entirely, and the whole space
            // stays available to the weapons.
            if (sensorSize <= space)
            {
                mountings.add(new HardpointModel(new Emplacement(EmplacementType.Sensor, sensorSize, 1)));
                space -= sensorSize;
            }
        }
        double weapons = 0;
        for (SpinnerNumberModel model : weaponShares.values())
            weapons += share(model);
        if (weapons > 0)
        {
            for (Map.Entry<EmplacementType, SpinnerNumberModel> e : weaponShares.entrySet())
            {
                // Each weapon gets share × space / sum of weapon shares, cut down. With the four
                // default shares of 1 and 1000 units of space left, each weapon gets 250.
                int size = (int) (share(e.getValue()) * space / weapons);
                // A weapon whose size rounds to 0, including one with share 0, gets no mounting.
                if (size > 0)
                    mountings.add(new HardpointModel(new Emplacement(e.getKey(), size, 1)));
            }
        }

        StaticHullDesign design = new StaticHullDesign(uid, tfClass.getText().trim(), getPrefix(), d, mountings,
            new DefaultAttributeModel());
        design.setDesignation((Designation) cbDesignation.getSelectedItem());
        design.setFactionKnowledge(factionKnowledge);
        return design;
    }

    private String getPrefix()
    {
        String prefix = tfPrefix.getText().trim();
        // A blank prefix is replaced by the trimmed class, so class Outpost with no prefix gives
        // the prefix Outpost.
        return prefix.isEmpty() ? tfClass.getText().trim() : prefix;
    }

    /**
     * The new design, or the copy of the design, under the given UID; read only if not
     * cancelled.
     */
    public StaticHullDesign getDesign(String uid)
    {
        if (original == null)
            return createDesign(uid);
        // The copy takes the new UID. Only its class, prefix and designation are then changed, and
        // its layout stays as copied.
        StaticHullDesign design = original.copy(uid);
        design.setDescription(tfClass.getText().trim(), getPrefix());
        design.setDesignation((Designation) cbDesignation.getSelectedItem());
        return design;
    }

    /**
     * The edited design, changed in place; read only if not cancelled.
     */
    public StaticHullDesign getDesign()
    {
        // Meant for edit mode. It changes original itself and returns it.
        original.setDescription(tfClass.getText().trim(), getPrefix());
        original.setDesignation((Designation) cbDesignation.getSelectedItem());
        return original;
    }
}
