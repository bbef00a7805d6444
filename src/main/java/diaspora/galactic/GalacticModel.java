package diaspora.galactic;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.generator.LinkInitialConfiguration;
import diaspora.galactic.generator.PlanetInitialConfiguration;
import diaspora.galactic.generator.StarInitialConfiguration;
import diaspora.galactic.generator.SystemInitialConfiguration;
import diaspora.galactic.generator.SystemResourceFieldInitialConfiguration;
import diaspora.galactic.object.DeepSpace;
import diaspora.galactic.object.DeepSpaceKey;
import diaspora.galactic.object.GalacticObject;
import diaspora.galactic.object.RogueSystem;
import diaspora.galactic.object.SolarSystem;
import diaspora.galactic.object.Volume;
import diaspora.info.InfoFrame;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarModel;
import diaspora.swing.AbstractHistoryItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * The cluster: every system's volume (systems on the arterial network and rogue systems), the
 * regions of deep space that fleets have jumped to, keyed by {@link DeepSpaceKey}, and the key
 * the cluster was generated from. Distances in parsecs are galactic units divided by 20000.
 */
public class GalacticModel {
	/**
	 * Galactic units to the parsec.
	 */
	private static final double PARSEC = 20000d;

	/**
	 * Objects closer than this (in parsecs) count as near one another; it exceeds every sensor
	 * and jump range.
	 */
	private static final double NEAR_PARSECS = 32d;

	/**
	 * Prefix of the UIDs of deep space solar models; the rest of the UID encodes the key.
	 */
	private static final String DEEP_SPACE_UID_PREFIX = "DS:";

	private static final String DEEP_SPACE_BACKGROUND = "diaspora/icons/starfield.png";

	private DiasporaContext context;
	private GalaxyGeneratorKey generatorKey;
	private String backgroundURL;

	/**
	 * Systems on the arterial network, by solar model UID.
	 */
	private final Map<String, SolarModel> solarModelsByUID = new ConcurrentSkipListMap<String, SolarModel>();
	/**
	 * Systems off the network, by solar model UID.
	 */
	private final Map<String, RogueSystem> rogueSystemsByUID = new ConcurrentSkipListMap<String, RogueSystem>();
	/**
	 * The volumes of both, by solar model UID.
	 */
	private final Map<String, Volume> volumesByUID = new ConcurrentSkipListMap<String, Volume>();
	/**
	 * Regions are created lazily, the first time a key is asked for.
	 */
	private final Map<DeepSpaceKey, DeepSpace> deepSpaces = new ConcurrentHashMap<DeepSpaceKey, DeepSpace>();

	/**
	 * Every volume and region of deep space, in drawing order.
	 */
	private final List<GalacticObject> galacticObjects = new CopyOnWriteArrayList<GalacticObject>();

	private InfoFrame lastInfoFrame;

	/**
	 * Builds the cluster's systems from the generator's configuration: first every solar model
	 * with its volume, then the arterial links and the AI adjacencies between them.
	 */
	public void init(DiasporaContext context, GalaxyInitialConfiguration configuration) {
		this.context = context;
		this.generatorKey = configuration.getGeneratorKey();
		this.backgroundURL = configuration.getBackgroundURL();

		// Holds rogue systems too, so links and adjacencies can name either kind.
		Map<String, SolarModel> models = new ConcurrentHashMap<String, SolarModel>();

		for (SystemInitialConfiguration system : configuration.getSystems()) {
			SolarModel solarModel = new SolarModel(context, system);
			models.put(system.getUID(), solarModel);

			Volume volume;
			if (system.isArterialSystem()) {
				volume = new SolarSystem(system.getX(), system.getY(), solarModel, context);
				solarModelsByUID.put(system.getUID(), solarModel);
			} else {
				RogueSystem rogueSystem = new RogueSystem(system.getX(), system.getY(), solarModel, context);
				rogueSystemsByUID.put(system.getUID(), rogueSystem);
				volume = rogueSystem;
			}
			volumesByUID.put(system.getUID(), volume);
			// Volumes are drawn in configuration order; regions of deep space are appended as
			// created and so drawn after them.
			galacticObjects.add(volume);
		}

		// A second pass, because a link may name a system listed later.
		for (SystemInitialConfiguration system : configuration.getSystems()) {
			SolarModel solarModel = models.get(system.getUID());

			for (LinkInitialConfiguration link : system.getArterialLinks()) {
				SolarModel foreign = models.get(link.getForeignUID());
				// Links to UIDs that aren't in the configuration are skipped.
				if (foreign != null)
					solarModel.addArterialLink(foreign, link);
			}

			for (String adjacentUID : system.getAIAdjacentSystems()) {
				SolarModel adjacent = models.get(adjacentUID);
				// A system listed as adjacent to itself is skipped.
				if (adjacent != null && adjacent != solarModel)
					solarModel.addAIAdjacentModel(adjacent);
			}
		}
	}

	public GalaxyGeneratorKey getGeneratorKey() {
		return generatorKey;
	}

	public String getBackgroundURL() {
		return backgroundURL;
	}

	public Map<String, SolarModel> getSolarModelsByUID() {
		return solarModelsByUID;
	}

	public Map<String, RogueSystem> getRogueSystemsByUID() {
		return rogueSystemsByUID;
	}

	public Map<String, Volume> getVolumesByUID() {
		return volumesByUID;
	}

	/**
	 * @return every volume and region of deep space
	 */
	public List<GalacticObject> getGalacticObjects() {
		return galacticObjects;
	}

	/**
	 * Finds a system, rogue system or region of deep space by its solar model UID; a deep space
	 * UID names its region, which is created if fleets have not been there yet.
	 * 
	 * @return the solar model, or null if the UID names none
	 */
	public SolarModel getSolarModelByUID(String uid) {
		if (uid == null)
			return null;

		// A known volume wins. Otherwise a deep space UID is decoded, and its region is created
		// and added to the cluster if new.
		Volume volume = volumesByUID.get(uid);
		if (volume != null)
			return volume.getSolarModel();

		DeepSpaceKey key = getDeepSpaceKey(uid);
		if (key != null)
			return getDeepSpace(key).getSolarModel();

		return null;
	}

	/**
	 * @return the solar models of every system and rogue system, in their natural order
	 */
	public List<SolarModel> getSolarModelSortedList() {
		List<SolarModel> list = new ArrayList<SolarModel>(volumesByUID.size());
		for (Volume volume : volumesByUID.values())
			list.add(volume.getSolarModel());
		// Uses SolarModel's own ordering.
		Collections.sort(list);
		return list;
	}

	/**
	 * @return the region of deep space for the key, created on first use
	 */
	public DeepSpace getDeepSpace(DeepSpaceKey key) {
		// The lock makes look-up-then-create atomic, so each key gets one region. The canvas draws
		// under the same lock.
		ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			DeepSpace deepSpace = deepSpaces.get(key);
			if (deepSpace == null) {
				deepSpace = createDeepSpace(key);
				deepSpaces.put(key, deepSpace);
				galacticObjects.add(deepSpace);
			}
			return deepSpace;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the region of deep space for the key, or null if it has not been created
	 */
	public DeepSpace peekDeepSpace(DeepSpaceKey key) {
		// No lock and no creation.
		return deepSpaces.get(key);
	}

	/**
	 * @return the solar model of the region of deep space for the key; when the region has not
	 *         been created, a model standing for it that is not added to the cluster
	 */
	public SolarModel peekDeepSpaceSolarModel(DeepSpaceKey key) {
		DeepSpace deepSpace = peekDeepSpace(key);
		// A region made here is not stored; each call for an absent key builds a new one.
		if (deepSpace == null)
			deepSpace = createDeepSpace(key);
		return deepSpace.getSolarModel();
	}

	private DeepSpace createDeepSpace(DeepSpaceKey key) {
		// Prefix, then the raw bits of x and y and the seed, 16 hex digits each. For example, x =
		// 1.0 gives 3ff0000000000000. Raw bits let the key round-trip exactly, negatives included.
		String uid = String.format("%s%016x:%016x:%016x", DEEP_SPACE_UID_PREFIX, Double.doubleToLongBits(key.getX()), Double.doubleToLongBits(key.getY()), key.getSeed());
		String name = String.format("Deep Space %s", key);

		double proportionalDistanceFromCentre = 0d;
		// Zero without a key or a positive extent. For example, (30000, 40000) with extent 100000
		// gives 0.5.
		if (generatorKey != null && generatorKey.getClusterExtent() > 0)
			proportionalDistanceFromCentre = Math.sqrt(key.getX() * key.getX() + key.getY() * key.getY()) / generatorKey.getClusterExtent();

		SystemInitialConfiguration configuration = new SystemInitialConfiguration(uid, name, DEEP_SPACE_BACKGROUND, key.getX(), key.getY(),
				new LinkedList<StarInitialConfiguration>(), new LinkedList<SystemResourceFieldInitialConfiguration>(), new LinkedList<PlanetInitialConfiguration>(),
				key.getSeed(), key.getNextLinkMinorAxis(), proportionalDistanceFromCentre);

		return new DeepSpace(key, new SolarModel(context, configuration), context);
	}

	/**
	 * @return the key that a deep space UID encodes, or null if the UID is not one
	 */
	private static DeepSpaceKey getDeepSpaceKey(String uid) {
		if (!uid.startsWith(DEEP_SPACE_UID_PREFIX))
			return null;

		String[] parts = uid.substring(DEEP_SPACE_UID_PREFIX.length()).split(":");
		if (parts.length != 3)
			return null;

		try {
			// Parsed unsigned: negative coordinates and large seeds set the top bit, which a
			// signed parse of 16 hex digits would reject.
			double x = Double.longBitsToDouble(Long.parseUnsignedLong(parts[0], 16));
			double y = Double.longBitsToDouble(Long.parseUnsignedLong(parts[1], 16));
			long seed = Long.parseUnsignedLong(parts[2], 16);
			return new DeepSpaceKey(x, y, seed);
		} catch (NumberFormatException e) {
			// A malformed deep space UID names nothing.
			return null;
		}
	}

	/**
	 * @return the systems, rogue systems and regions of deep space within reach of the object
	 */
	public Set<GalacticObject> getObjectsNear(GalacticObject galacticObject) {
		Set<GalacticObject> near = new LinkedHashSet<GalacticObject>();
		for (GalacticObject other : galacticObjects) {
			// Scans every object, excluding the object itself. 32 parsecs is 640000 units.
			if (other != galacticObject && getParsecDistance(galacticObject, other) <= NEAR_PARSECS)
				near.add(other);
		}
		return near;
	}

	/**
	 * @return the volume on the arterial network nearest to the point, or null if there is none
	 */
	public Volume getNearestLinkedVolume(DeepSpaceKey target) {
		return getNearestLinkedVolume(target.getX(), target.getY());
	}

	/**
	 * @return the volume on the arterial network nearest to the given one (itself, if it is on the
	 *         network), or null if there is none
	 */
	public Volume getNearestLinkedVolume(Volume volume) {
		return getNearestLinkedVolume(volume.getGalacticX(), volume.getGalacticY());
	}

	private Volume getNearestLinkedVolume(double x, double y) {
		Volume nearest = null;
		double nearestDistance = 0d;
		for (Volume volume : volumesByUID.values()) {
			// Only volumes with at least one arterial link count.
			if (volume.getSolarModel().getArterialLinkedModels().isEmpty())
				continue;

			double dx = volume.getGalacticX() - x;
			double dy = volume.getGalacticY() - y;
			// Squared distance keeps the order without a square root.
			double distance = dx * dx + dy * dy;
			// Strictly less, so on a tie the first volume in UID order wins.
			if (nearest == null || distance < nearestDistance) {
				nearest = volume;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * @return the threat to the faction from hostile fleets in deep space within the range (in
	 *         parsecs) of the volume
	 */
	public double getHostileDeepSpaceThreatNear(Faction faction, Volume volume, double parsecs) {
		double threat = 0d;
		for (DeepSpace deepSpace : deepSpaces.values()) {
			// Only regions already created count.
			if (getParsecDistance(deepSpace, volume) <= parsecs)
				threat += deepSpace.getSolarModel().getHostileThreat(faction);
		}
		return threat;
	}

	/**
	 * @return the state of the cluster's volumes that a save must keep
	 */
	public GalacticModelSaveData getGalacticModelSaveData() {
		GalacticModelSaveData saveData = new GalacticModelSaveData();
		// Only volumes are added; regions of deep space are not.
		for (Volume volume : volumesByUID.values())
			saveData.addObject(volume);
		return saveData;
	}

	/**
	 * @return the distance between the two objects in parsecs
	 */
	public static double getParsecDistance(GalacticObject a, GalacticObject b) {
		double dx = a.getGalacticX() - b.getGalacticX();
		double dy = a.getGalacticY() - b.getGalacticY();
		// For example, dx 30000 and dy 40000 give 50000 units, or 2.5 parsecs.
		return Math.sqrt(dx * dx + dy * dy) / PARSEC;
	}

	/**
	 * Sorts the systems nearest first, as seen from the origin.
	 */
	public static void sortByDistance(final SolarModel origin, List<SolarModel> systems) {
		// The sort is stable, so systems at equal distance keep their order.
		Collections.sort(systems, new Comparator<SolarModel>() {
			@Override
			public int compare(SolarModel a, SolarModel b) {
				return Double.compare(origin.getStraightLineDistance(a), origin.getStraightLineDistance(b));
			}
		});
	}

	/**
	 * Shows the cluster information frame (one at a time), on the given tab if one is named.
	 */
	public void showInfoFrame(Component parent, String tabTitle) {
		// Nothing is shown until the cluster has been built.
		if (context == null)
			return;

		// One frame at a time. A showing frame is brought forward; a closed one is disposed and
		// deregistered before a new one is built.
		if (lastInfoFrame != null) {
			if (lastInfoFrame.isShowing()) {
				lastInfoFrame.toFront();
				if (tabTitle != null)
					lastInfoFrame.selectTab(tabTitle, null);
				return;
			}

			lastInfoFrame.dispose();
			context.getFrameManager().deregisterFrame(lastInfoFrame);
		}

		lastInfoFrame = new InfoFrame(new ClusterInfoGenerator(this), "Cluster View", IconLoader.getImage("diaspora/icons/starfield.png"));
		lastInfoFrame.setLocationRelativeTo(parent);
		lastInfoFrame.setVisible(true);
		lastInfoFrame.toFront();
		context.getFrameManager().registerFrame(lastInfoFrame);

		if (tabTitle != null)
			lastInfoFrame.selectTab(tabTitle, null);
	}

	/**
	 * Info generator of the cluster.
	 */
	private static final class ClusterInfoGenerator extends AbstractHistoryItem implements InfoGenerator {
		private final GalacticModel galacticModel;

		public ClusterInfoGenerator(GalacticModel galacticModel) {
			this.galacticModel = galacticModel;
		}

		@Override
		public Object getSource() {
			return galacticModel;
		}

		@Override
		public String getParentName() {
			return null;
		}

		@Override
		public void showParent() {
		}

		@Override
		public String getName() {
			return "Cluster " + galacticModel.getGeneratorKey().getUID();
		}

		@Override
		public void setName(String name) {
		}

		@Override
		public boolean isNameEditable() {
			return false;
		}

		@Override
		public List<InfoPanel> getPanels() {
			List<InfoPanel> panels = new LinkedList<InfoPanel>();
			panels.add(new ClusterSystemsViewPanel(galacticModel));
			return panels;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}
	}

	/**
	 * Table of the cluster's systems, with the selected system's actions beside it.
	 */
	@SuppressWarnings("serial")
	private static final class ClusterSystemsViewPanel extends InfoPanel {
		private static final String[] COLUMNS = {"System", "Class", "Extent", "Sovereign", "Scanned"};

		private final List<Volume> volumes;
		private final JTable table;
		private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);

		private final AbstractTableModel view = new AbstractTableModel() {
			@Override
			public int getRowCount() {
				return volumes.size();
			}

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public String getColumnName(int column) {
				return COLUMNS[column];
			}

			@Override
			public Class<?> getColumnClass(int column) {
				switch (column) {
				case 2:
					return Double.class;
				case 4:
					return Boolean.class;
				default:
					return String.class;
				}
			}

			@Override
			public Object getValueAt(int row, int column) {
				Volume volume = volumes.get(row);
				SolarModel solarModel = volume.getSolarModel();
				switch (column) {
				case 0:
					return solarModel.getName();
				case 1:
					return solarModel.getBriefSystem();
				case 2:
					return solarModel.getProportionalDistanceFromCentre();
				case 3:
					// Sovereignty is known only for scanned systems.
					Faction sovereign = volume.isPlayerScanned() ? solarModel.getPrimarySovereign() : null;
					return sovereign == null ? "" : sovereign.getName();
				default:
					return volume.isPlayerScanned();
				}
			}
		};

		public ClusterSystemsViewPanel(GalacticModel galacticModel) {
			super("Systems");

			// Rogue systems are listed only once the player has found them.
			volumes = new ArrayList<Volume>();
			for (Volume volume : galacticModel.getVolumesByUID().values()) {
				if (volume.isPlayerDetected())
					volumes.add(volume);
			}

			setLayout(new BorderLayout());

			table = new JTable(view);
			// The sorter is set explicitly, so view rows differ from model rows and need
			// converting.
			table.setAutoCreateRowSorter(false);
			table.setRowSorter(new TableRowSorter<AbstractTableModel>(view));
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setReorderingAllowed(false);
			add(new JScrollPane(table), BorderLayout.CENTER);

			toolbar.setFloatable(false);
			add(toolbar, BorderLayout.EAST);

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate selection events are ignored; the toolbar is rebuilt once the
					// selection settles.
					if (!e.getValueIsAdjusting())
						updateToolbar();
				}
			});

			setPreferredSize(new Dimension(500, 300));
		}

		private void updateToolbar() {
			toolbar.removeAll();
			int row = table.getSelectedRow();
			if (row >= 0) {
				// The sorter may reorder rows, so the view row is mapped back to the list index.
				Volume volume = volumes.get(table.convertRowIndexToModel(row));
				for (ToolAction action : volume.getTabularActions())
					toolbar.add(new JButton(action));
			}
			toolbar.revalidate();
			toolbar.repaint();
		}

		@Override
		public void select(final Object currentlySelected) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// -1 for anything not listed, such as an undetected system; nothing is
					// selected then.
					int index = volumes.indexOf(currentlySelected);
					if (index >= 0) {
						int row = table.convertRowIndexToView(index);
						table.getSelectionModel().setSelectionInterval(row, row);
					}
				}
			});
		}

		@Override
		public void dispose() {
			toolbar.removeAll();
		}
	}
}
