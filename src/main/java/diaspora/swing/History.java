/*
 * Back-and-forward history kept as a doubly linked list of nodes with a current pointer. add
 * either moves back to an earlier occurrence of the item or appends after current, cutting off the
 * forward entries. Each node listens to its item: it unlinks itself when the item reports removal,
 * and it relays updates to history listeners only while it is current.
 */
package diaspora.swing;

import java.util.concurrent.CopyOnWriteArrayList;

public class History<X extends HistoryItem> {
	private final CopyOnWriteArrayList<HistoryListener<X>> listeners = new CopyOnWriteArrayList<HistoryListener<X>>();
	private History<X>.HistoryNode current;

	public History() {
		current = null;
	}

	/**
	 * Removes the current node; the next entry becomes current if one exists, otherwise the
	 * previous one.
	 */
	public void remove() {
		if (current != null) {
			current.remove();
		}
	}

	public void add(X x) {
		if (x == null) return;

		if (current != null) {
			// Items are matched by identity (==), not equals.
			if (current.value == x) {
				// already in the history
				return;
			}

			// Only entries behind current are searched: with A,B,C and current C, adding A makes A
			// current and keeps B,C as forward entries.
			HistoryNode p = current.prev;

			while (p != null) {
				if (p.value == x) {
					current = p;
					return;
				}

				p = p.prev;
			}
		}

		HistoryNode node = new HistoryNode(x);

		if (current != null) {
			if (current.next != null) {
				// Detaching the old forward chain drops everything after current before the new
				// node is linked in.
				current.next.prev = null;
			}
			current.next = node;
			node.prev = current;
		}

		current = node;
	}

	public boolean hasNext() {
		return current != null && current.next != null;
	}

	public X current() {
		if (current != null) {
			return current.value;
		}

		return null;
	}

	public X next() {
		if (current != null && current.next != null) {
			current = current.next;
			return current.value;
		}

		return null;
	}

	public boolean hasPrev() {
		return current != null && current.prev != null;
	}

	public X prev() {
		if (current != null && current.prev != null) {
			current = current.prev;
			return current.value;
		}

		return null;
	}

	public void fireUpdated() {
		for (HistoryListener<X> listener : listeners) {
			listener.historyUpdated(this);
		}
	}

	public void addHistoryListener(HistoryListener<X> listener) {
		listeners.add(listener);
	}

	public void removeHistoryListener(HistoryListener<X> listener) {
		listeners.remove(listener);
	}

	private class HistoryNode implements HistoryItemListener {
		private final X value;

		private History<X>.HistoryNode prev;
		private History<X>.HistoryNode next;

		public HistoryNode(X value) {
			this.value = value;
			// Each node registers itself as its item's listener; remove unregisters it.
			this.value.addHistoryItemListener(this);
		}

		@Override
		public void historyItemUpdated(HistoryItem item) {
			if (item.isRemoved()) {
				remove();
			} else {
				// Updates from non-current items are ignored, so listeners hear only about the
				// visible entry.
				if (current == this) {
					fireUpdated();
				}
			}
		}

		public void remove() {
			value.removeHistoryItemListener(this);

			if (prev != null) {
				prev.next = next;
			}

			if (next != null) {
				next.prev = prev;
			}

			// Moving current forward first keeps a later entry visible; it falls back to prev, or
			// null when the list is empty.
			if (current == this) {
				if (next != null) {
					current = next;
				} else {
					current = prev;
				}
			}

			// Listeners are told after every removal, even when the removed node was not current.
			fireUpdated();
		}
	}
}
