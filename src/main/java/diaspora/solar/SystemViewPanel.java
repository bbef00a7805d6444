/*
 * Shows a solar model's description above a table of its system objects and, beside the table, a
 * toolbar that is rebuilt for the selected object from its own tabular actions. An object that is
 * a VisitablePlanet also gets a view world action that builds a world model seeded from its UID
 * and shows it in the world frame. The objects are copied once into a list whose indexes are the
 * model rows, and the automatic row sorter maps them to view rows. select lets other code pick an
 * object in this table by matching it against that list.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.DoubleRenderer;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;
import diaspora.solar.object.VisitablePlanet;
import diaspora.world.WorldFrame;
import diaspora.world.WorldModel;
import diaspora.world.palette.ElevationPalette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The system tab of a solar model's information: the system's description and a table of its
 * bodies (stars, planets, satellites, fields and links), with the selected body's actions beside
 * it. Remarks are shown once the system has been scanned (or in wizard mode). The surface of a
 * body that fleets can visit is shown in the world window.
 */
@SuppressWarnings("serial")
public class SystemViewPanel extends InfoPanel {
	/**
	 * Column indexes matching the order of COLUMN_NAMES.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_TYPE = 1;
	private static final int COL_RADIUS = 2;
	private static final int COL_ANGLE = 3;
	private static final int COL_REMARKS = 4;

	/**
	 * Size and crater factor of the surfaces shown in the world window; the body's UID seeds its
	 * surface, so a body always shows the same one.
	 */
	private static final int WORLD_SIZE = 6;
	private static final int WORLD_CRATER_FACTOR = 200;

	/**
	 * getColumnCount uses this array's length, so a new name also needs a case in getValueAt and
	 * getColumnClass.
	 */
	private static final String[] COLUMN_NAMES = {"Name", "Type", "Radius (Gm)", "Angle", "Remarks"};

	private final DiasporaContext context;
	private final SolarModel solarModel;
	/**
	 * List of the system objects taken at construction; its indexes are the model rows, and select
	 * searches it.
	 */
	private final List<SolarObject> objects;
	private final JTable table;
	private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

	private final AbstractTableModel view = new AbstractTableModel() {
		@Override
		public int getRowCount() {
			return objects.size();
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
			// The type column reports SolarObjectType; no renderer is set for that class, so
			// JTable falls back to its Object renderer.
			switch (column) {
			case COL_TYPE:
				return SolarObjectType.class;
			case COL_RADIUS:
			case COL_ANGLE:
				return Double.class;
			default:
				return String.class;
			}
		}

		@Override
		public Object getValueAt(int row, int column) {
			SolarObject object = objects.get(row);
			switch (column) {
			case COL_NAME:
				return object.getName();
			case COL_TYPE:
				return object.getType();
			// Example: a radius of 250 system units gives 2.5, that is 2,500,000 km.
			case COL_RADIUS:
				// Dividing by 100 gives gigametres: a system unit is 10000 km.
				return object.getPosition().getRadius() / 100d;
			case COL_ANGLE:
				return object.getPosition().getAngle();
			case COL_REMARKS:
				// isScanned is checked each time a cell is read, so remarks show on the next
				// repaint after scanning.
				return isScanned() ? object.getAllRemarks() : null;
			default:
				return null;
			}
		}
	};

	public SystemViewPanel(final DiasporaContext context, final SolarModel solarModel) {
		super("System");
		this.context = context;
		this.solarModel = solarModel;
		this.objects = new ArrayList<SolarObject>(solarModel.getSystemObjects());

		setLayout(new BorderLayout());

		final JTextArea description = new JTextArea();
		description.setEditable(false);
		description.setOpaque(false);
		StringBuilder sb = new StringBuilder();
		// Lines are joined with a newline between them and none at the end, so the lines a and b
		// give the text a, a newline, then b.
		for (String line : solarModel.getVolume().getDescription(context.getGameStatusManager().getGameState())) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(line);
		}
		description.setText(sb.toString());
		add(description, BorderLayout.NORTH);

		table = new JTable(view);
		// The automatic sorter makes view rows differ from model rows once sorted, hence the
		// conversions in updateToolbar and select.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Double.class, new DoubleRenderer());
		add(new JScrollPane(table), BorderLayout.CENTER);

		toolbar.setFloatable(false);
		add(toolbar, BorderLayout.EAST);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					updateToolbar();
			}
		});

		setPreferredSize(new Dimension(400, 200));
	}

	private boolean isScanned() {
		return context.isWizardMode() || solarModel.getVolume().isPlayerScanned();
	}

	/**
	 * Shows the actions of the selected body.
	 */
	private void updateToolbar() {
		// Clears the previous selection's buttons first, so the toolbar is empty when nothing is
		// selected.
		toolbar.removeAll();
		int row = table.getSelectedRow();
		if (row >= 0) {
			// The view row is converted to a model row before indexing the object list.
			final SolarObject object = objects.get(table.convertRowIndexToModel(row));
			for (ToolAction action : object.getTabularActions())
				toolbar.add(new JButton(action));

			if (object instanceof VisitablePlanet) {
				toolbar.add(new JButton(new ToolAction(IconLoader.getIcon("diaspora/icons/dias_moon_full.png"), "view world") {
					@Override
					public void actionPerformed(ActionEvent e) {
						// A new world model is built on each click; seeding it from the UID's hash
						// gives the same surface each time.
						WorldModel worldModel = new WorldModel(WORLD_SIZE, WORLD_CRATER_FACTOR, object.getUID().hashCode(), new ElevationPalette());
						worldModel.init(context);
						WorldFrame worldFrame = context.getFrameManager().getWorldFrame();
						worldFrame.setTitle(object.getName());
						worldFrame.setWorldModel(worldModel);
						worldFrame.setVisible(true);
						worldFrame.toFront();
					}
				}));
			}
		}
		// Needed after adding or removing buttons in a container already on screen, or the toolbar
		// keeps its old layout.
		toolbar.revalidate();
		toolbar.repaint();
	}

	/**
	 * Selects the given body, if it is one of this system's.
	 */
	@Override
	public void select(final Object currentlySelected) {
		// Deferred to the Swing event thread, so callers on any thread may use it.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// indexOf matches by equals; an object not in this system gives -1 and leaves the
				// selection unchanged.
				int index = objects.indexOf(currentlySelected);
				if (index >= 0) {
					// The model index is converted to the view row, since the table may be sorted.
					int row = table.convertRowIndexToView(index);
					table.getSelectionModel().setSelectionInterval(row, row);
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Drops the selected object's action buttons from the toolbar.
		toolbar.removeAll();
	}
}
