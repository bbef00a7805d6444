/*
 * Shows, in a two-column table, the AI context that one fleet carries, with each tag's name and
 * value rendered through the storyline's constants. While the parent frame is visible, the
 * renderer executor runs a refresh at once and then five seconds after each one ends. Each refresh
 * runs on the Swing thread and rebuilds every row from the fleet's integer, string and string-set
 * maps while holding the big lock. Hiding the frame cancels the schedule.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.storyline.StorylineConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Wizard-mode panel showing the AI context a faction's controller keeps on one of its fleets, as
 * tag and value, named by the storyline's constants. The table is refreshed every five seconds
 * while the parent frame is visible.
 */
@SuppressWarnings("serial")
public class FactionFleetAIContextViewPanel extends InfoPanel {

	private final DiasporaContext context;
	private final Faction faction;
	private final Fleet fleet;
	/**
	 * The row model; its update method reads the fleet and the storyline constants while holding
	 * the big lock.
	 */
	private final FleetAIContextView view;
	private final JTable table;

	private final Runnable renderRunnable = new Runnable() {

		@Override
		public void run() {
			view.update();
		}
	};

	private ScheduledFuture<?> renderFuture;

	public FactionFleetAIContextViewPanel(DiasporaContext context, Faction faction, Fleet fleet) {
		super("AI Context");
		this.context = context;
		this.faction = faction;
		this.fleet = fleet;
		this.view = new FleetAIContextView();
		setLayout(new BorderLayout());
		table = new JTable(view);
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		// Sorts ascending by the tag column from the start; rows are rebuilt in map order, so the
		// sorter is what keeps them in a steady order.
		table.getRowSorter().toggleSortOrder(0);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(table), BorderLayout.CENTER);
		setPreferredSize(new Dimension(400, 200));
	}

	/**
	 * Nothing to unhook: this panel registers no listeners, and setParentFrameVisible(false) stops
	 * the refresh schedule.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void setParentFrameVisible(boolean visible) {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible) {
				// Only one schedule runs at a time; a visible call while one is running does
				// nothing.
				if (renderFuture == null || renderFuture.isCancelled()) {
					// Zero initial delay fills the table at once.
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

						@Override
						public void run() {
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							}
							catch (Exception ex) {
								// A failed refresh is replaced by the next one.
							}
						}
					}, 0, 5, TimeUnit.SECONDS);
				}
			}
			else if (renderFuture != null) {
				// A refresh already in progress is allowed to finish; clearing the handle lets the
				// next visible call start a new schedule.
				renderFuture.cancel(false);
				renderFuture = null;
			}
		}
		finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + faction.getName() + ":" + fleet.getName() + "]";
	}

	/**
	 * The fleet's integer, string and string-set context, one row per tag. Rebuilt on the Swing
	 * event thread by update.
	 */
	private final class FleetAIContextView extends AbstractTableModel {
		private static final int COL_TAG = 0;
		private static final int COL_VALUE = 1;

		/**
		 * One two-element array per row, holding the tag name at index 0 and the rendered value at
		 * index 1, to match COL_TAG and COL_VALUE.
		 */
		private final ArrayList<String[]> values = new ArrayList<String[]>();

		@Override
		public int getRowCount() {
			return values.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case COL_TAG:
					return "Tag";
				case COL_VALUE:
					return "Value";
				default:
					return "col " + column;
			}
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The column index maps directly onto the row array.
			return values.get(rowIndex)[columnIndex];
		}

		public void update() {
			// The fleet's context is read under the big lock, the same lock the panel holds when
			// starting or stopping its schedule.
			final ReentrantLock lock = getLock();
			lock.lock();
			try {
				StorylineConstants constants = context.getStoryline().getConstants();
				// The old count is kept before clearing, so the code below can choose which table
				// event to fire.
				int oldRowCount = values.size();
				values.clear();
				// The three maps are added in turn: integer, then string, then string-set. A tag
				// that appears in more than one map gives one row for each map.
				for (Entry<Integer, Long> entry : fleet.getAIIntegerContext().entrySet()) {
					int key = entry.getKey().intValue();
					values.add(new String[] { constants.getTagName(key), constants.getTagValue(key, entry.getValue(), context) });
				}
				for (Entry<Integer, String> entry : fleet.getAIStringContext().entrySet()) {
					int key = entry.getKey().intValue();
					values.add(new String[] { constants.getTagName(key), constants.getTagValue(key, entry.getValue(), context) });
				}
				for (Entry<Integer, Set<String>> entry : fleet.getAIStringSetContext().entrySet()) {
					int key = entry.getKey().intValue();
					values.add(new String[] { constants.getTagName(key), constants.getTagValue(key, entry.getValue(), context) });
				}
				// With the same number of rows an update keeps the table's selection.
				if (values.size() == oldRowCount) {
					if (oldRowCount > 0)
						fireTableRowsUpdated(0, oldRowCount - 1);
				}
				else
					fireTableDataChanged();
			}
			finally {
				lock.unlock();
			}
		}
	}
}
