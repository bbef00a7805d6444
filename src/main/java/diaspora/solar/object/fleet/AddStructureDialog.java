package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionStructureDesignView;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.DoubleRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.resource.ResourceType;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog in which the player picks one of the faction's structure designs, and the
 * resource zone it works when there are any, to build where a fleet lies: a station in a resource
 * field or in orbit, or a base on a planet. {@link #addToFleet(Fleet)} then adds the new
 * structure, still to be constructed, to the fleet.
 */
public class AddStructureDialog extends JDialog {

	private final DiasporaContext context;
	private final Faction faction;
	private final StructureLocation location;
	private final FactionStructureDesignView designView;
	private final JTable table;
	private final JComboBox<ResourceType> zoneBox = new JComboBox<ResourceType>();
	private final JButton ok = new JButton("Ok");

	/**
	 * Starts true, so closing the window counts as cancelling; only Ok sets it to false.
	 */
	private boolean cancelled = true;

	/**
	 * @param zones the resource zones at the site, which may be empty
	 * @param preferredZone the zone to offer first, or null
	 */
	public AddStructureDialog(final Window window, final DiasporaContext context, final Faction faction,
			final Fleet fleet, final StructureLocation location, final List<ResourceType> zones,
			final ResourceType preferredZone) {
		// The title names a base on a planet and a station anywhere else, matching the flag passed
		// at creation.
		super(window, location == StructureLocation.Planet ? "Build base" : "Build station",
				Dialog.ModalityType.APPLICATION_MODAL);
		this.context = context;
		this.faction = faction;
		this.location = location;
		// This view is released in dispose(), so every way of closing must go through dispose.
		this.designView = new FactionStructureDesignView(faction);
		this.table = new JTable(designView);

		setLayout(new BorderLayout());
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					// Ok works only with a design selected. This means isCancelled() false always
					// comes with a design.
					ok.setEnabled(table.getSelectedRow() >= 0);
				}
			}
		});
		add(getTitledComponent(new JScrollPane(table), "Designs for " + fleet.getName()), BorderLayout.CENTER);

		// A site without resource zones builds a structure that works none.
		for (ResourceType zone : zones) {
			zoneBox.addItem(zone);
		}
		// A preferred zone absent from the list is ignored. The box then keeps its first item,
		// which a combo box selects when the item is added.
		if (preferredZone != null && zones.contains(preferredZone)) {
			zoneBox.setSelectedItem(preferredZone);
		}
		final JPanel south = new JPanel(new BorderLayout());
		// With no zones the box stays hidden and empty. Its selection is then null, and the
		// structure works no zone.
		if (!zones.isEmpty()) {
			south.add(getTitledComponent(zoneBox, "Resource zone"), BorderLayout.NORTH);
		}
		south.add(getButtonsPanel(), BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);

		// Closing the window runs dispose(), which also releases the design view, and cancelled
		// stays true.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setPreferredSize(new Dimension(1000, 400));
	}

	private Component getTitledComponent(final Component component, final String title) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(component, BorderLayout.CENTER);
		panel.setBorder(new TitledBorder(title));
		return panel;
	}

	private Component getButtonsPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Ok starts disabled and is enabled only once a row is selected.
		ok.setEnabled(false);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				close();
			}
		});
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				close();
			}
		});
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}

	private void close() {
		// Hiding the modal dialog returns control to the caller that showed it.
		setVisible(false);
		dispose();
	}

	@Override
	public void dispose() {
		designView.dispose();
		super.dispose();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Adds a new structure of the chosen design to the fleet: a base on a planet, a station
	 * elsewhere, working the chosen resource zone if any. Nothing is added when no design was
	 * chosen.
	 */
	public void addToFleet(final Fleet fleet) {
		final int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		// The selected row is a view row, mapped back before asking the design view.
		final StaticHullDesign design = designView.getMember(table.convertRowIndexToModel(row));
		// This is null when the site offered no resource zones.
		final ResourceType zone = (ResourceType) zoneBox.getSelectedItem();
		// The last argument is true only when building a base on a planet.
		final FleetMember member = design.createDefaultFleetMember(context.getUIDManager().obtainShipUID(),
				faction.createSkillModel(), zone, location == StructureLocation.Planet);
		member.init(context);
		member.setFleet(fleet);
		member.recover();
	}
}
