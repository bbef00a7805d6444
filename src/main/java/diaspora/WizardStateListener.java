package diaspora;

/**
 * Told when wizard mode is switched on or off.
 */
public interface WizardStateListener {
	/**
	 * The argument is the new state: true means wizard mode was switched on.
	 */
	public void wizardStateChanged(boolean wizardState);
}
