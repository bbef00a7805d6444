/*
 * Wraps any value as a history item that never reports itself removed, so History drops it only
 * through an explicit remove.
 */
package diaspora.swing;

public class DefaultHistoryItem<X> extends AbstractHistoryItem {
	private final X x;

	public DefaultHistoryItem(X x) {
		this.x = x;
	}

	public X get() {
		return x;
	}

	@Override
	public boolean isRemoved() {
		return false;
	}
}
