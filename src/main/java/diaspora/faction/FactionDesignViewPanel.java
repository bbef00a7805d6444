/*
 * Builds a two-tab Swing panel that lists a faction's ship designs (MobileHullDesign) and
 * structure designs (StaticHullDesign), each in a sortable, multi-select table backed by a view
 * model built from the faction. Each tab has a vertical toolbar of actions that read the table
 * selection and convert view rows to model rows. The actions then open a design dialog, add,
 * update or remove designs on the faction, change designations in place, show design info, or pass
 * designs to GameFactory to save or load. A selection listener per table turns each action on or
 * off by how many rows are selected. The views must be released through dispose when the panel is
 * discarded.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.game.GameFactory;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.ZeroIsNullDoubleRenderer;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FactionDesignViewPanel extends InfoPanel
{
    private final DiasporaContext context;
    private final Faction faction;
    /**
     * Table model for the Ships tab, created from the faction in the constructor and released in
     * dispose.
     */
    private FactionShipDesignView shipView;
    /**
     * Table model for the Structures tab, with the same lifecycle as shipView.
     */
    private FactionStructureDesignView structureView;

    public FactionDesignViewPanel(DiasporaContext context, Faction faction)
    {
        super("Designs");

        this.context = context;
        this.faction = faction;
        // Both views must exist before the tab panels are built, because each table is created
        // directly on its view.
        this.shipView = new FactionShipDesignView(faction);
        this.structureView = new FactionStructureDesignView(faction);

        setLayout(new BorderLayout());
        JTabbedPane pane = new JTabbedPane();
        // JTabbedPane.add(Component) takes the tab title from the component's name, so the setName
        // calls in the create methods label the tabs.
        pane.add(createShipPanel());
        pane.add(createStructurePanel());

        add(pane, BorderLayout.CENTER);
        setPreferredSize(new Dimension(400, 200));
    }

    private JPanel createShipPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        // This name becomes the tab title when the panel is added to the JTabbedPane.
        panel.setName("Ships");

        // create members table from model
        final JTable table = new JTable(shipView);
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // DefaultRowSorter keeps earlier sort keys as secondary keys. Toggling column 4 twice
        // makes it descending, and toggling column 0 then makes column 0 the ascending primary
        // key. Rows end up sorted by column 0, with ties ordered by column 4 descending.
        table.getRowSorter().toggleSortOrder(4);
        table.getRowSorter().toggleSortOrder(4);
        table.getRowSorter().toggleSortOrder(0);
        // Multiple selection lets delete, designation and save act on several designs at once.
        // Copy, edit and show only work with exactly one selected row.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        // create tool bar with buttons
        JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

        // Always enabled, because adding needs no selection.
        final ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ShipDesignDialog dialog = new ShipDesignDialog(context,
                	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge());
                // isCancelled is read as soon as setVisible returns, so the result only makes
                // sense if the dialog blocks until it is closed.
                dialog.pack();
                dialog.setVisible(true);
                // A new ship design UID is obtained only when the dialog is accepted, so a
                // cancelled dialog uses up no UID.
                if (!dialog.isCancelled())
                    faction.addShipDesign(dialog.getDesign(context.getUIDManager().obtainShipDesignUID()));
            }
        };

        final ToolAction copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    // Row indices from the table are view indices under the active sorter and must
                    // go through convertRowIndexToModel before indexing shipView.
                    MobileHullDesign design = shipView.getMember(table.convertRowIndexToModel(rows[0]));

                    ShipDesignDialog dialog = new ShipDesignDialog(context,
                    	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge(), design, true);
                    dialog.pack();
                    dialog.setVisible(true);
                    if (!dialog.isCancelled())
                        faction.addShipDesign(dialog.getDesign(context.getUIDManager().obtainShipDesignUID()));
                }
            }
        };
        copyAction.setEnabled(false);

        final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length > 0)
                {
                    // The prompt is pluralised by countToString. Selecting 3 rows asks "Really
                    // delete 3 designs?" and selecting 1 asks "Really delete 1 design?".
                    if (JOptionPane.showConfirmDialog(FactionDesignViewPanel.this,
                         "Really delete " + countToString("design", rows.length) + "?", "Confirm design deletion",
                         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        // All selected designs are looked up before any are removed, so every
                        // view-to-model conversion uses the selection as it stood before the
                        // faction changed.
                        MobileHullDesign[] arr = new MobileHullDesign[rows.length];
                        for (int i = 0; i < arr.length; i++)
                            arr[i] = shipView.getMember(table.convertRowIndexToModel(rows[i]));
                        for (MobileHullDesign d : arr)
                        {
                            faction.removeShipDesign(d);
                            // Each design is marked removed after being taken off the faction, so
                            // anything still holding a reference to it can see its new state.
                            d.setRemoved(true);
                        }
                    }
                }
            }
        };
        deleteAction.setEnabled(false);

        final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    MobileHullDesign design = shipView.getMember(table.convertRowIndexToModel(rows[0]));

                    ShipDesignDialog dialog = new ShipDesignDialog(context,
                    	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge(), design, false);
                    dialog.pack();
                    dialog.setVisible(true);
                    if (!dialog.isCancelled())
                        faction.updateShipDesign(dialog.getDesign());
                }
            }
        };
        editAction.setEnabled(false);

        final ToolAction designationAction = new ToolAction(
        	IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"), "change designation")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Designation[] designations = Designation.values();
                // With a values array, showInputDialog shows a choice of all Designation constants
                // and returns null on cancel, so the null check below turns cancel into a no-op.
                Designation d = (Designation)JOptionPane.showInputDialog(FactionDesignViewPanel.this,
		                    "Select designation", "Change designation", JOptionPane.QUESTION_MESSAGE,
                    		null, designations, null);
		// Changing a designation does not add or remove rows, so view-to-model conversion inside
		// the loop stays valid for every selected row.
		if (d != null)
                    for (int i : table.getSelectedRows())
        	    {
                        int row = table.convertRowIndexToModel(i);
                	shipView.getMember(row).setDesignation(d);
                	// The design is changed directly rather than through the faction, so each
                	// changed row is announced to the table here to make it repaint.
                	shipView.fireTableRowsUpdated(row, row);
	            }
            }
        };
        designationAction.setEnabled(false);

        final ToolAction propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"),
        	"show design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    MobileHullDesign design = shipView.getMember(table.convertRowIndexToModel(rows[0]));
		    // Info is built against the faction's knowledge and shown in the shared design frame,
		    // not in this panel.
		    InfoGenerator infoGenerator = design.getInfoGenerator(context, faction.getFactionKnowledge());
                    context.getFrameManager().getDesignFrame().showInfo(infoGenerator);
                }
            }
        };
        propertiesAction.setEnabled(false);

	final ToolAction saveAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_save.png"),
                                                    "save designs")
	{
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
		if (rows.length > 0)
	        {
		    // Selected designs are collected in view order, so the saved list follows the
		    // on-screen sort.
		    List<MobileHullDesign> designs = new LinkedList<MobileHullDesign>();
		    for (int i = 0; i < rows.length; i++)
                        designs.add(shipView.getMember(table.convertRowIndexToModel(rows[i])));
		    // This panel is passed as the component argument, and the saving itself is handled by
		    // GameFactory.
		    GameFactory.saveShipDesigns(FactionDesignViewPanel.this, designs);
        	}
            }
	};
        saveAction.setEnabled(false);

        // Like add, load is never disabled, because it does not depend on the selection.
        final ToolAction loadAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_load.png"),
                                                    "load designs")
	{
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e)
            {
		// The unchecked cast trusts GameFactory to return ship designs. A null result means
		// nothing is added.
		List<MobileHullDesign> newDesigns =
                        (List<MobileHullDesign>)GameFactory.loadShipDesigns(FactionDesignViewPanel.this);
		if (newDesigns != null)
		{
                    // The faction's current list is fetched once, before any loaded design is
                    // added.
                    List<? extends MobileHullDesign> designs = faction.getShipDesignsList();

        	    for (MobileHullDesign newDesign : newDesigns)
                    {
                        boolean exists = false;
                	for (MobileHullDesign design : designs)
                            if (design.designEquals(newDesign))
                            {
				exists = true;
				break;
                            }
                        if (!exists)
                            faction.addShipDesign(newDesign.copy(context.getUIDManager().obtainShipDesignUID()));
                    }
                }
            }
        };

        toolbar.add(addAction);
        toolbar.add(copyAction);
        toolbar.add(deleteAction);
        toolbar.add(editAction);
        toolbar.add(designationAction);
        toolbar.add(propertiesAction);
        toolbar.add(saveAction);
        toolbar.add(loadAction);
        toolbar.setFloatable(false);
        panel.add(toolbar, BorderLayout.EAST);

        // add hull list selection listener
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
        	// Intermediate events during a drag selection are ignored, and the action states are
        	// updated once when the selection settles.
        	if (!event.getValueIsAdjusting())
                {
                    int[] rows = table.getSelectedRows();
                    // One selected row enables copy, edit and show. For example, selecting 3 rows
                    // leaves delete, designation and save enabled and disables copy, edit and
                    // show, while an empty selection disables all six.
                    copyAction.setEnabled(rows.length == 1);
                    deleteAction.setEnabled(rows.length > 0);
                    editAction.setEnabled(rows.length == 1);
                    designationAction.setEnabled(rows.length > 0);
                    propertiesAction.setEnabled(rows.length == 1);
		    saveAction.setEnabled(rows.length > 0);
                }
            }
        });

	// set cell renderer
	table.setDefaultRenderer(Designation.class, new DesignationRenderer());
	// JTable chooses a cell renderer by the column class the view reports, so these mappings apply
	// only to columns whose class is exactly one of these types.
	table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
	table.setDefaultRenderer(Long.class, new LongRenderer());
	table.setDefaultRenderer(Double.class, new ZeroIsNullDoubleRenderer());

        return panel;
    }

    private JPanel createStructurePanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("Structures");

        // create members table from model
        final JTable table = new JTable(structureView);
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // Same sorter trick as the ship table: column 3 is toggled twice to descending, and column
        // 1 then becomes the ascending primary key, with column 3 descending as the tie-breaker.
        table.getRowSorter().toggleSortOrder(3);
        table.getRowSorter().toggleSortOrder(3);
        table.getRowSorter().toggleSortOrder(1);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        // create tool bar with buttons
        JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

        final ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                StructureDesignDialog dialog = new StructureDesignDialog(context,
                	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge());
                dialog.pack();
                dialog.setVisible(true);
                if (!dialog.isCancelled())
                    faction.addStructureDesign(dialog.getDesign(context.getUIDManager().obtainStructureDesignUID()));
            }
        };

        final ToolAction copyAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_wand.png"), "copy design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    // The view row is converted to a model row before reading structureView,
                    // because the sorter reorders the view.
                    StaticHullDesign design = structureView.getMember(table.convertRowIndexToModel(rows[0]));

                    StructureDesignDialog dialog = new StructureDesignDialog(context,
                    	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge(), design, true);
                    dialog.pack();
                    dialog.setVisible(true);
                    if (!dialog.isCancelled())
                        faction.addStructureDesign(dialog.getDesign(context.getUIDManager().obtainStructureDesignUID()));
                }
            }
        };
        copyAction.setEnabled(false);

        final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length > 0)
                {
                    if (JOptionPane.showConfirmDialog(FactionDesignViewPanel.this,
                         "Really delete " + countToString("design", rows.length) + "?", "Confirm design deletion",
                         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        // As in the ship tab, every selected design is resolved before any is
                        // removed from the faction.
                        StaticHullDesign[] arr = new StaticHullDesign[rows.length];
                        for (int i = 0; i < arr.length; i++)
                            arr[i] = structureView.getMember(table.convertRowIndexToModel(rows[i]));
                        for (StaticHullDesign d : arr)
                        {
                            faction.removeStructureDesign(d);
                            // Each removed structure design is flagged as removed after leaving
                            // the faction.
                            d.setRemoved(true);
                        }
                    }
                }
            }
        };
        deleteAction.setEnabled(false);

        final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    StaticHullDesign design = structureView.getMember(table.convertRowIndexToModel(rows[0]));

                    StructureDesignDialog dialog = new StructureDesignDialog(context,
                    	SwingUtilities.getWindowAncestor(FactionDesignViewPanel.this), faction.getFactionKnowledge(), design, false);
                    dialog.pack();
                    dialog.setVisible(true);
                    if (!dialog.isCancelled())
                        faction.updateStructureDesign(dialog.getDesign());
                }
            }
        };
        editAction.setEnabled(false);

        final ToolAction designationAction = new ToolAction(
        	IconLoader.getIcon("diaspora/icons/dias_chart_organisation.png"), "change designation")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Designation[] designations = Designation.values();
                Designation d = (Designation)JOptionPane.showInputDialog(FactionDesignViewPanel.this,
		                    "Select designation", "Change designation", JOptionPane.QUESTION_MESSAGE,
                    		null, designations, null);
		// Cancel in the input dialog yields null and leaves every selected structure unchanged.
		if (d != null)
                    for (int i : table.getSelectedRows())
        	    {
                        int row = table.convertRowIndexToModel(i);
                	structureView.getMember(row).setDesignation(d);
                	// Each changed row is announced to the table, because the design is changed
                	// outside the table model.
                	structureView.fireTableRowsUpdated(row, row);
	            }
            }
        };
        designationAction.setEnabled(false);

        final ToolAction propertiesAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"),
        	"show design")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int[] rows = table.getSelectedRows();
                if (rows.length == 1)
                {
                    StaticHullDesign design = structureView.getMember(table.convertRowIndexToModel(rows[0]));
		    // Info is built with the faction's knowledge and shown in the design frame.
		    InfoGenerator infoGenerator = design.getInfoGenerator(context, faction.getFactionKnowledge());
                    context.getFrameManager().getDesignFrame().showInfo(infoGenerator);
                }
            }
        };
        propertiesAction.setEnabled(false);

	final ToolAction saveAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_save.png"),
                                                    "save designs")
	{
            @Override
            public void actionPerformed(ActionEvent e)
            {
        	int[] rows = table.getSelectedRows();
		if (rows.length > 0)
	        {
		    // Selected structure designs are gathered in on-screen order before being handed to
		    // GameFactory.
		    List<StaticHullDesign> designs = new LinkedList<StaticHullDesign>();
		    for (int i = 0; i < rows.length; i++)
                        designs.add(structureView.getMember(table.convertRowIndexToModel(rows[i])));
		    GameFactory.saveStructureDesigns(FactionDesignViewPanel.this, designs);
        	}
            }
	};
        saveAction.setEnabled(false);

        final ToolAction loadAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_load.png"),
                                                    "load designs")
	{
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e)
            {
		// The unchecked cast trusts GameFactory to return structure designs. Null skips the merge.
		List<StaticHullDesign> newDesigns =
                        (List<StaticHullDesign>)GameFactory.loadStructureDesigns(FactionDesignViewPanel.this);
		if (newDesigns != null)
		{
                    List<? extends StaticHullDesign> designs = faction.getStructureDesignsList();

		    for (StaticHullDesign newDesign : newDesigns)
                    {
                        boolean exists = false;
                	for (StaticHullDesign design : designs)
                            if (design.designEquals(newDesign))
                            {
				exists = true;
				break;
                            }
                        if (!exists)
                            faction.addStructureDesign(newDesign.copy(context.getUIDManager().obtainStructureDesignUID()));
                    }
                }
            }
        };

        toolbar.add(addAction);
        toolbar.add(copyAction);
        toolbar.add(deleteAction);
        toolbar.add(editAction);
        toolbar.add(designationAction);
        toolbar.add(propertiesAction);
        toolbar.add(saveAction);
        toolbar.add(loadAction);
        toolbar.setFloatable(false);
        panel.add(toolbar, BorderLayout.EAST);

        // add hull list selection listener
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
        	// Action states are recomputed only once the selection stops adjusting.
        	if (!event.getValueIsAdjusting())
                {
                    int[] rows = table.getSelectedRows();
                    // The rules match the ship tab: single-row actions need exactly one row, and
                    // bulk actions need at least one.
                    copyAction.setEnabled(rows.length == 1);
                    deleteAction.setEnabled(rows.length > 0);
                    editAction.setEnabled(rows.length == 1);
                    designationAction.setEnabled(rows.length > 0);
                    propertiesAction.setEnabled(rows.length == 1);
		    saveAction.setEnabled(rows.length > 0);
                }
            }
        });

	// set cell renderer
	table.setDefaultRenderer(Designation.class, new DesignationRenderer());
	// Renderers are looked up by column class, as in the ship table.
	table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
	table.setDefaultRenderer(Long.class, new LongRenderer());
	table.setDefaultRenderer(Double.class, new ZeroIsNullDoubleRenderer());

        return panel;
    }

    @Override
    public void dispose()
    {
        // Releases both view models. The panel should not be used after this, because its tables
        // are still bound to these views.
        shipView.dispose();
        structureView.dispose();
    }

    // private static methods
    private final static String countToString(String text, int count)
    {
        // The suffix "s" is added for every count except 1: 1 gives "1 design", and both 0 and 2
        // give plural forms such as "2 designs".
        return (count == 1) ? count + " " + text : count + " " + text + "s";
    }
}
