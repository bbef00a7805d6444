package diaspora;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether wizard mode is on, and who is told when it changes.
 */
public class WizardState {
	private volatile boolean enabled = false;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while being told without disturbing
	 * the loop.
	 */
	private final List<WizardStateListener> listeners = new CopyOnWriteArrayList<WizardStateListener>();

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the state; listeners are told only when it changes.
	 */
	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled)
			return;

		this.enabled = enabled;

		// Listeners run on the thread that changed the state, not necessarily the event thread.
		for (WizardStateListener listener : listeners)
			listener.wizardStateChanged(enabled);
	}

	public void addWizardStateListener(WizardStateListener listener) {
		listeners.add(listener);
	}

	public void removeWizardStateListener(WizardStateListener listener) {
		listeners.remove(listener);
	}
}
