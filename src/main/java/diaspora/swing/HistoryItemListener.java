/*
 * Callback an item makes to each listener from fireUpdated, passing itself.
 */
package diaspora.swing;

public interface HistoryItemListener {
	void historyItemUpdated(HistoryItem item);
}
