/*
 * Progress bar whose display string is also stored as the accessible description. Its accessible
 * context reports no current, minimum or maximum value and refuses value changes, so the text is
 * what accessibility sees.
 */
package diaspora.swing;

import javax.accessibility.AccessibleContext;
import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class DProgressBar extends JProgressBar {
	public DProgressBar() {
		super();
	}

	public DProgressBar(BoundedRangeModel brm) {
		super(brm);
	}

	public DProgressBar(int orient) {
		super(orient);
	}

	public DProgressBar(int min, int max) {
		super(min, max);
	}

	public DProgressBar(int orient, int min, int max) {
		super(orient, min, max);
	}

	@Override
	public void setString(String s) {
		super.setString(s);
		// The key matches AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, which Swing's
		// accessible components read for their description.
		this.putClientProperty("AccessibleDescription", s);
	}

	@Override
	public AccessibleContext getAccessibleContext() {
		// Created once and cached in the inherited accessibleContext field, so later calls return
		// the same instance.
		if (accessibleContext == null) {
			accessibleContext = new AccessibleDProgressBar();
		}
		return accessibleContext;
	}

	protected class AccessibleDProgressBar extends AccessibleJProgressBar {
		protected AccessibleDProgressBar() {
			super();
		}

		@Override
		public Number getCurrentAccessibleValue() {
			// Null here and in the min and max getters hides the numeric range;
			// setCurrentAccessibleValue returns false to refuse any change.
			return null;
		}

		@Override
		public boolean setCurrentAccessibleValue(Number n) {
			return false;
		}

		@Override
		public Number getMinimumAccessibleValue() {
			return null;
		}

		@Override
		public Number getMaximumAccessibleValue() {
			return null;
		}
	}
}
