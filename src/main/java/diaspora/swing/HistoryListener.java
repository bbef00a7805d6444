/*
 * Callback History makes with itself after a node is removed or its current item updates.
 */
package diaspora.swing;

public interface HistoryListener<X extends HistoryItem> {
	void historyUpdated(History<X> history);
}
