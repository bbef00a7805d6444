package diaspora.faction.diplomacy.news;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.faction.FactionAdapter;
import diaspora.info.InfoPanel;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.time.TimeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * News panel: a list of headlines, newest first, with the full story of the selected item beside
 * it and actions to delete items and to find the system a story happened in. Items are marked read
 * when they are shown; the tab counts the unread ones.
 */
@SuppressWarnings("serial")
public class FactionNewsViewPanel extends InfoPanel {

	private final DiasporaContext context;
	private final Faction faction;
	private final NewsView view;
	private final JTable table;
	private final String tabName;

	public FactionNewsViewPanel(final DiasporaContext context, final Faction faction) {
		this(context, faction, null, "News");
	}

	/**
	 * @param faction
	 *          the faction whose news is shown
	 * @param concerning
	 *          when not null, only the news that concerns this faction is shown
	 * @param tabName
	 *          name of the tab
	 */
	protected FactionNewsViewPanel(final DiasporaContext context, final Faction faction, final Faction concerning, final String tabName) {
		super(tabName);
		this.context = context;
		this.faction = faction;
		this.tabName = tabName;
		this.view = new NewsView(faction, concerning);

		// Any model change, including items being read, recomputes the unread count on the tab.
		view.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				int unread = view.getUnreadCount();
				// Shows the count in bold, e.g. "News [3]"; with nothing unread the plain name
				// comes back.
				if (unread > 0)
					tabComponent.updateLabel("<html>" + FactionNewsViewPanel.this.tabName + " <b>[" + unread + "]</b></html>");
				else
					tabComponent.updateLabel(FactionNewsViewPanel.this.tabName);
			}
		});

		setLayout(new BorderLayout());

		table = new JTable(view);
		// Sorting works on the view only, so every row read from the selection must go through
		// convertRowIndexToModel.
		table.setAutoCreateRowSorter(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Descending on the news column puts the newest item first.
		sortKeys.add(new RowSorter.SortKey(NewsView.COL_NEWS, SortOrder.DESCENDING));
		table.getRowSorter().setSortKeys(sortKeys);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Applies to the news column only while the model's getColumnClass reports NewsItem.class
		// for it.
		table.setDefaultRenderer(NewsItem.class, new NewsItemRenderer());
		table.getColumnModel().getColumn(NewsView.COL_NEWS).setPreferredWidth(300);

		final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Items are collected first because removing them shifts the model indices.
				List<NewsItem> deleteList = new LinkedList<NewsItem>();
				for (int row : table.getSelectedRows())
					deleteList.add(view.getItem(table.convertRowIndexToModel(row)));
				for (NewsItem item : deleteList)
					faction.removeNewsItem(item);
			}
		};
		deleteAction.setEnabled(false);

		final ToolAction locateAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_arrow_in.png"), "locate") {

			@Override
			public void actionPerformed(ActionEvent e) {
				NewsItem item = getSelectedItem();
				// Nothing happens for an item without a location; the button is disabled for those
				// too.
				if (item != null && item.getLocation() != null)
					context.getFrameManager().getGalaxyFrame().locateGalactic(item.getLocation().getVolume());
			}
		};
		locateAction.setEnabled(false);

		final ToolAction viewSystemAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "view system") {

			@Override
			public void actionPerformed(ActionEvent e) {
				NewsItem item = getSelectedItem();
				if (item != null && item.getLocation() != null) {
					SolarFrame solarFrame = context.getFrameManager().getSolarFrame();
					// Fetched on each use, since which solar frame the manager returns depends on
					// the game state.
					solarFrame.setSolarModel(item.getLocation());
					solarFrame.setVisible(true);
					solarFrame.toFront();
				}
			}
		};
		viewSystemAction.setEnabled(false);

		add(new JScrollPane(table), BorderLayout.WEST);

		JPanel rightPanel = new JPanel(new BorderLayout());
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
		final JLabel headlineLabel = new JLabel(" ");
		final JLabel categoryLabel = new JLabel(" ");
		final JLabel timeLabel = new JLabel(" ");
		// 1.5 times the default size, with bold cleared from the style.
		headlineLabel.setFont(headlineLabel.getFont().deriveFont(headlineLabel.getFont().getStyle() & ~Font.BOLD, headlineLabel.getFont().getSize2D() * 1.5f));
		// The other two labels reuse the headline's derived font.
		categoryLabel.setFont(headlineLabel.getFont());
		timeLabel.setFont(headlineLabel.getFont());
		headerPanel.add(headlineLabel);
		headerPanel.add(categoryLabel);
		headerPanel.add(timeLabel);
		rightPanel.add(headerPanel, BorderLayout.NORTH);

		final JEditorPane messagePane = new JEditorPane();
		messagePane.setContentType("text/html");
		messagePane.setEditable(false);
		rightPanel.add(new JScrollPane(messagePane), BorderLayout.CENTER);

		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		toolBar.add(new JButton(deleteAction));
		toolBar.add(new JButton(locateAction));
		toolBar.add(new JButton(viewSystemAction));
		toolBar.setFloatable(false);
		rightPanel.add(toolBar, BorderLayout.EAST);
		add(rightPanel, BorderLayout.CENTER);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent event) {
				// Skips the interim events of a drag, so only the final selection updates the
				// details.
				if (event.getValueIsAdjusting())
					return;
				// With several rows selected, the details show the first one in view order.
				int viewIdx = table.getSelectedRow();
				if (viewIdx > -1) {
					int idx = table.convertRowIndexToModel(viewIdx);
					NewsItem item = view.getItem(idx);
					headlineLabel.setText(item.getHeadline());
					categoryLabel.setText(item.getCategory().toString());
					timeLabel.setText(TimeUtil.timeToString(item.getTimestampMillans()));
					messagePane.setText(item.getMessage());
					// Moves the caret to the start so the story opens scrolled to the top.
					messagePane.setCaretPosition(0);

					// Marks the item read on first view; the row update refreshes the renderer and
					// the tab count.
					if (!item.isRead()) {
						item.setRead(true);
						view.fireTableRowsUpdated(idx, idx);
					}

					SolarModel location = item.getLocation();
					locateAction.setEnabled(location != null);
					viewSystemAction.setEnabled(location != null);
					// Delete works on any selection; locate and view need a location.
					deleteAction.setEnabled(true);
				}
				else {
					// A single space keeps each label at its normal height while it is empty.
					headlineLabel.setText(" ");
					categoryLabel.setText(" ");
					timeLabel.setText(" ");
					messagePane.setText("");
					locateAction.setEnabled(false);
					viewSystemAction.setEnabled(false);
					deleteAction.setEnabled(false);
				}
			}
		});

		setPreferredSize(new Dimension(400, 200));
	}

	/**
	 * The model item for the first selected row, or null when nothing is selected.
	 */
	private NewsItem getSelectedItem() {
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		return view.getItem(table.convertRowIndexToModel(row));
	}

	/**
	 * Selects the given news item, once it has reached the table.
	 */
	@Override
	public void select(final Object currentlySelected) {
		if (!(currentlySelected instanceof NewsItem))
			return;
		// Queued behind the model's own updates, so an item that has only just been added is
		// already in the table.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				int index = view.indexOf((NewsItem) currentlySelected);
				if (index < 0)
					return;
				// -1 when the sorter does not show the row.
				int row = table.convertRowIndexToView(index);
				if (row >= 0) {
					table.setRowSelectionInterval(row, row);
					// Scrolls the enclosing scroll pane until the selected row is in sight.
					table.scrollRectToVisible(table.getCellRect(row, 0, true));
				}
			}
		});
	}

	/**
	 * A panel shown again after its frame was closed, as the cached diplomatic panels are,
	 * listens to the faction again.
	 */
	@Override
	public void setParentFrameVisible(final boolean visible) {
		// Hiding does nothing here, and attach ignores a call while still registered.
		if (visible)
			view.attach();
	}

	/**
	 * Detaches the model from the faction.
	 */
	@Override
	public void dispose() {
		// Clears the attached flag, so a later attach registers again.
		view.dispose();
	}

	/**
	 * One-column model over a faction's news, optionally only the news that concerns another
	 * faction. The row list is only changed on the Swing event thread.
	 */
	private static final class NewsView extends AbstractTableModel {
		public static final int COL_NEWS = 0;

		private final Faction faction;
		private final Faction concerning;
		/**
		 * Not final: a news image replaces the whole list.
		 */
		private ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		/**
		 * Keeps the listener from being added twice.
		 */
		private boolean attached = false;

		private final FactionAdapter listener = new FactionAdapter() {

			@Override
			public void factionNewsImage(Faction source, Collection<NewsItem> image) {
				// Filtering runs on the caller's thread; only the swap of the list is queued to
				// the event thread.
				final ArrayList<NewsItem> filtered = new ArrayList<NewsItem>();
				for (NewsItem item : image)
					if (accepts(item))
						filtered.add(item);
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						items = filtered;
						fireTableDataChanged();
					}
				});
			}

			@Override
			public void factionNewsItemAdded(Faction source, final NewsItem newsItem) {
				// Filtered before queueing. Removals need no filter, as indexOf finds nothing for
				// an item never added.
				if (!accepts(newsItem))
					return;
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// Appended at the model's end; the sorter places it by time in the view.
						int row = items.size();
						items.add(newsItem);
						fireTableRowsInserted(row, row);
					}
				});
			}

			@Override
			public void factionNewsItemRemoved(Faction source, final NewsItem newsItem) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						int row = items.indexOf(newsItem);
						// Items not in the list, such as ones the filter dropped, are ignored.
						if (row >= 0) {
							items.remove(row);
							fireTableRowsDeleted(row, row);
						}
					}
				});
			}
		};

		public NewsView(Faction faction, Faction concerning) {
			this.faction = faction;
			this.concerning = concerning;
			attach();
		}

		/**
		 * Registers with the faction unless already registered; registering delivers the current
		 * news as an image.
		 */
		public void attach() {
			if (!attached) {
				attached = true;
				faction.addFactionListener(listener);
			}
		}

		/**
		 * With no concerning faction every item is shown.
		 */
		private boolean accepts(NewsItem item) {
			return concerning == null || item.concerns(concerning);
		}

		public NewsItem getItem(int row) {
			return items.get(row);
		}

		public int indexOf(NewsItem item) {
			// NewsItem keeps identity equality, so this finds the very same object, not an equal
			// copy.
			return items.indexOf(item);
		}

		/**
		 * Counted afresh on every call; the tab label calls it on each model change.
		 */
		public int getUnreadCount() {
			int count = 0;
			for (NewsItem item : items)
				if (!item.isRead())
					count++;
			return count;
		}

		public void dispose() {
			attached = false;
			faction.removeFactionListener(listener);
		}

		@Override
		public int getRowCount() {
			return items.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == COL_NEWS ? "News" : "col " + column;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == COL_NEWS ? NewsItem.class : Object.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			NewsItem item = items.get(row);
			// Only one column, so any other index yields null.
			return column == COL_NEWS ? item : null;
		}
	}
}
