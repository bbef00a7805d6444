/*
 * Repaint manager that reports Swing work done off the event dispatch thread. Each invalidation or
 * dirty region runs checkThreadViolations, which scans the current stack. It prints an exception
 * trace unless the call comes from an image update, is a repaint not reached through Swing
 * classes, or targets the component reported last.
 */
package diaspora.swing;

import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

@SuppressWarnings("all")
public class CheckEDTViolationRepaintManager extends RepaintManager {
	private WeakReference<JComponent> lastComponent;

	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolations(component);
		super.addInvalidComponent(component);
	}

	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolations(component);
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolations(JComponent c) {
		if (!SwingUtilities.isEventDispatchThread()) {
			boolean imageUpdate = false;
			boolean repaint = false;
			boolean firstComponent = false;

			// Frames run from the current method outward, so frames after a "repaint" match are
			// its callers.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();

			for (StackTraceElement st : stack) {
				// A javax.swing frame among the callers of the last repaint marks the repaint as
				// reached through Swing.
				if (repaint && st.getClassName().startsWith("javax.swing.")) {
					firstComponent = true;
				}
				if (repaint && "imageUpdate".equals(st.getMethodName())) {
					imageUpdate = true;
				}
				if ("repaint".equals(st.getMethodName())) {
					repaint = true;
					// A later (outer) repaint frame resets the flag, so only the outermost
					// repaint's callers count.
					firstComponent = false;
				}
			}

			if (imageUpdate) {
				// assuming it is java's fault
				// at least it is not fixable
				return;
			} else if (repaint && !firstComponent) {
				// swing will eventually get there
				return;
			} else if (lastComponent != null && c == lastComponent.get()) {
				// already reported
				return;
			}

			// Only the latest component is remembered, and weakly so it can still be collected;
			// alternating between two components reports each time.
			lastComponent = new WeakReference<JComponent>(c);

			// report the violation
			new Exception("swing thread violation").printStackTrace();
		}
	}
}
