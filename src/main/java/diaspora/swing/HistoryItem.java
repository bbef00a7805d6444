/*
 * Contract for entries History tracks: a removal flag, an update broadcast and listener
 * registration.
 */
package diaspora.swing;

public interface HistoryItem {
	boolean isRemoved();
	void fireUpdated();

	void addHistoryItemListener(HistoryItemListener listener);
	void removeHistoryItemListener(HistoryItemListener listener);
}
