package diaspora.game;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.galactic.GalaxyFrame;
import diaspora.galactic.SystemNumberEditor;
import diaspora.galactic.generator.GalaxyGeneratorFactory;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The first screen of a new game: the player sets up the fleet that sets out for the cluster (a
 * number of ships of each of the faction's designs) and the size of the cluster. Setting out
 * builds the fleet, shows the galaxy window and generates the cluster there, where the player
 * then chooses the system to arrive in.
 */
@SuppressWarnings("serial")
public class InitialFleetViewFrame extends JFrame {
	/**
	 * The version of the cluster generator that new games use.
	 */
	private static final int GENERATOR_VERSION = 1;

	/**
	 * These are the bounds of the cluster systems spinner, which steps by 10.
	 */
	private static final int MIN_SYSTEMS = 50;
	private static final int DEFAULT_SYSTEMS = 150;
	private static final int MAX_SYSTEMS = 500;

	/**
	 * The player's fleet is what is left of the 7th fleet.
	 */
	private static final String FLEET_NAME = "7th Fleet";

	/**
	 * Days of replenishments and spares the fleet carries, as multiples of its daily needs.
	 */
	private static final long PROVISION_DAYS = 600L;

	/**
	 * These are model column indices, and COLUMN_NAMES follows the same order.
	 */
	private static final int COL_DESIGN = 0;
	private static final int COL_DESIGNATION = 1;
	private static final int COL_VOLUME = 2;
	private static final int COL_COUNT = 3;

	private static final String[] COLUMN_NAMES = {"Design", "Designation", "Volume", "Ships"};

	private final DiasporaContext context;
	private final List<MobileHullDesign> designs;
	/**
	 * counts[i] is the ship count for designs.get(i), and both keep the same order.
	 */
	private final int[] counts;

	private final JComboBox<InitialFleetSize> cbSize = new JComboBox<InitialFleetSize>(InitialFleetSize.values());
	private final JSpinner spSystems = new JSpinner(new SpinnerNumberModel(DEFAULT_SYSTEMS, MIN_SYSTEMS, MAX_SYSTEMS, 10));
	private final JLabel lblTotal = new JLabel();
	private final JButton btnSetOut = new JButton("Set out");

	/**
	 * Set while a preset size fills in the counts, so that the change does not make the fleet
	 * eccentric.
	 */
	private boolean applyingSize = false;

	/**
	 * Row indices here are model rows. The table's sorter maps view rows to them, so sorting the
	 * view never misaligns counts.
	 */
	private final AbstractTableModel view = new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return designs.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Integer for the count column makes the table's number editor hand an Integer to
			// setValueAt.
			switch (column) {
			case COL_DESIGNATION:
				return Designation.class;
			case COL_VOLUME:
				return Long.class;
			case COL_COUNT:
				return Integer.class;
			default:
				return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == COL_COUNT;
		}

		@Override
		public Object getValueAt(int row, int column) {
			MobileHullDesign design = designs.get(row);
			switch (column) {
			case COL_DESIGN:
				return design.getDisplayName();
			case COL_DESIGNATION:
				return design.getDesignation();
			case COL_VOLUME:
				return design.getVolume();
			case COL_COUNT:
				return counts[row];
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Values that are not an Integer, and every other column, are ignored.
			if (column == COL_COUNT && value instanceof Integer) {
				// Counts are clamped to 0..99, so a typed 150 becomes 99 and -3 becomes 0.
				counts[row] = Math.max(0, Math.min(99, (Integer) value));
				fireTableCellUpdated(row, column);
				// A fleet the player has composed is eccentric.
				if (!applyingSize)
					cbSize.setSelectedItem(InitialFleetSize.Eccentric);
				updateTotal();
			}
		}
	};

	public InitialFleetViewFrame(DiasporaContext context) {
		super("Initial Fleet");
		this.context = context;

		// The designs are sorted by volume, largest first. createFleet relies on this order to
		// pick the fleet's designation.
		designs = context.getFactionManager().getPlayerFaction().getShipDesignsList();
		Collections.sort(designs, new Comparator<MobileHullDesign>() {
			@Override
			public int compare(MobileHullDesign a, MobileHullDesign b) {
				// The arguments are swapped to give descending order.
				return Long.compare(b.getVolume(), a.getVolume());
			}
		});
		// Every count is 0 until a size is applied.
		counts = new int[designs.size()];

		setIconImage(IconLoader.getImage("diaspora/icons/starfield.png"));
		setLayout(new BorderLayout());

		JTextArea introduction = new JTextArea(
				"Set up the fleet that sets out for the cluster, and the size of the cluster.\n"
						+ "Once the cluster has been charted, choose a reachable system at its edge to arrive in.");
		introduction.setEditable(false);
		introduction.setOpaque(false);
		introduction.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(introduction, BorderLayout.NORTH);

		JTable table = new JTable(view);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(Long.class, new LongRenderer());
		JScrollPane tablePane = new JScrollPane(table);
		tablePane.setBorder(new TitledBorder("Fleet"));
		tablePane.setPreferredSize(new Dimension(500, 250));
		add(tablePane, BorderLayout.CENTER);

		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(new JLabel("Fleet size"));
		options.add(cbSize);
		options.add(new JLabel("Cluster systems"));
		spSystems.setEditor(new SystemNumberEditor(spSystems));
		options.add(spSystems);
		options.add(lblTotal);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSetOut);

		JPanel south = new JPanel(new BorderLayout());
		south.add(options, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);

		cbSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applySize((InitialFleetSize) cbSize.getSelectedItem());
			}
		});

		btnSetOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setOut();
			}
		});

		// Selecting the item may already run applySize through the listener. Calling it again only
		// rewrites the same counts.
		cbSize.setSelectedItem(InitialFleetSize.Standard);
		applySize(InitialFleetSize.Standard);

		// There is nothing to go back to: closing the first screen ends the game.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Fills in the counts of a preset size; an eccentric fleet keeps the counts it has.
	 */
	private void applySize(InitialFleetSize size) {
		// Null covers an empty selection.
		if (size == null || size == InitialFleetSize.Eccentric)
			return;

		// The flag is set only for the fill, and finally clears it even if a table listener
		// throws.
		applyingSize = true;
		try {
			for (int i = 0; i < counts.length; i++)
				counts[i] = size.getShipsPerDesign();
			view.fireTableDataChanged();
		} finally {
			applyingSize = false;
		}
		updateTotal();
	}

	private void updateTotal() {
		int ships = 0;
		long volume = 0L;
		for (int i = 0; i < counts.length; i++) {
			ships += counts[i];
			// The product is computed as long. For example, 2 ships of volume 1200 and 3 of volume
			// 500 give 5 ships and volume 3900.
			volume += counts[i] * designs.get(i).getVolume();
		}
		lblTotal.setText(String.format("%d ships, volume %d", ships, volume));
		// With no ships there is nothing to set out with.
		btnSetOut.setEnabled(ships > 0);
	}

	/**
	 * Builds the fleet, then shows the galaxy window and charts the cluster there.
	 */
	private void setOut() {
		InitialFleetSize size = (InitialFleetSize) cbSize.getSelectedItem();
		// The spinner model keeps this value within 50..500.
		int systems = ((Number) spSystems.getValue()).intValue();

		Faction playerFaction = context.getFactionManager().getPlayerFaction();

		// The faction and the UID manager are changed under the shared lock from BigLock.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// Stored by ordinal, so the order of InitialFleetSize must not change.
			playerFaction.putAIIntegerValue(57, size.ordinal());
			createFleet(playerFaction);
		} finally {
			lock.unlock();
		}

		// dispose does not trigger EXIT_ON_CLOSE, so the program keeps running into the galaxy
		// window.
		setVisible(false);
		dispose();

		GalaxyFrame galaxyFrame = context.getFrameManager().getGalaxyFrame();
		galaxyFrame.display(true);

		// A fresh random seed gives each new game its own cluster. The key also carries the
		// generator version and the chosen system count.
		GalaxyGeneratorFactory.getInitialConfiguration(galaxyFrame, new GalaxyGeneratorKey(GENERATOR_VERSION, context.getRandomizer().nextLong(), systems));
	}

	/**
	 * Builds the player's fleet from the chosen ships, with its people, replenishments, spares and
	 * stores on board. It joins a system when the player arrives.
	 */
	private void createFleet(Faction playerFaction) {
		// There is one member per ship, in design order, so ships of the largest chosen design
		// come first.
		List<FleetMember> members = new ArrayList<FleetMember>();
		for (int i = 0; i < counts.length; i++) {
			for (int n = 0; n < counts[i]; n++) {
				FleetMember member = designs.get(i).createDefaultFleetMember(context.getUIDManager().obtainShipUID(), playerFaction.createSkillModel());
				members.add(member);
			}
		}
		// Set out is disabled at zero ships, and this check also stops an empty fleet from being
		// built.
		if (members.isEmpty())
			return;

		// The largest ship comes first and gives the fleet its designation.
		FleetMember largest = members.get(0);

		Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), FLEET_NAME));
		fleet.init(context);
		for (FleetMember member : members) {
			member.setFleet(fleet);
			member.init(context);
			member.recover();
		}
		fleet.setDesignation(largest.getDesignation());
		fleet.setFaction(playerFaction);

		// A tenth of the accommodation is taken up, and the population is settled before the
		// fleet arrives.
		long[] totalInhabitants = new long[256];
		long[] totalInhabitantsScratchpad = new long[256];
		long totalAccommodation = fleet.getTotalAccommodation();
		// With no accommodation both arrays stay all zero and no breeding runs.
		if (totalAccommodation > 0L) {
			// For example, an accommodation of 5000 starts both arrays with 500 in entry 30.
			totalInhabitants[30] = totalAccommodation / 10L;
			totalInhabitantsScratchpad[30] = totalAccommodation / 10L;
			for (int i = 0; i < 2000; ++i) {
				Fleet.breedInhabitants(totalInhabitants, totalInhabitantsScratchpad, totalAccommodation, Long.MAX_VALUE, Long.MAX_VALUE, true);
			}
		}
		fleet.setInhabitants(totalInhabitants, totalInhabitantsScratchpad);
		// For example, an accommodation of 5000 gives 3,000,000 replenishments.
		fleet.setReplenishments(fleet.getTotalAccommodation() * PROVISION_DAYS);
		fleet.setSpares(fleet.getTotalMaintenance() * PROVISION_DAYS);
		fleet.setFreightStoreLimitID("Seed");

		// Munitions, products and supplies are filled to capacity.
		for (FreightType freightType : FreightType.values()) {
			switch (freightType.getFreightClass()) {
			case MUNITIONS:
			case PRODUCTS:
			case SUPPLIES:
				fleet.getFreightStore().addUpdate(new FreightItem(freightType, fleet.getFreightStore().getAvailableCapacity(freightType)));
				break;
			default:
				break;
			}
		}
	}
}
