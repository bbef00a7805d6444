/*
 * Keeps a history item's listeners in a copy-on-write list and calls each one on fireUpdated;
 * subclasses supply isRemoved. Iterating over a snapshot lets a listener unregister itself during
 * the callback, as History's nodes do when an item reports removal.
 */
package diaspora.swing;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractHistoryItem implements HistoryItem {
	private final CopyOnWriteArrayList<HistoryItemListener> listeners = new CopyOnWriteArrayList<HistoryItemListener>();


	@Override
	public void fireUpdated() {
		for (HistoryItemListener listener : listeners) {
			listener.historyItemUpdated(this);
		}
	}

	@Override
	public void addHistoryItemListener(HistoryItemListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeHistoryItemListener(HistoryItemListener listener) {
		listeners.remove(listener);

	}
}
