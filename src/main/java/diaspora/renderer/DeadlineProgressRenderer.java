/*
 * Draws a DeadlineProgress as a progress bar of the time remaining out of the full duration, with
 * TimeUtil writing the remaining time as the label. Expired entries show an empty bar labelled
 * "Expired", and null cells show a full bar labelled "--".
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;
import diaspora.time.TimeUtil;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DeadlineProgressRenderer extends DProgressBar
		implements TableCellRenderer {

	private final int MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public DeadlineProgressRenderer() {
		super();
		setStringPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null) {
			setMaximum(1);
			setValue(1);
			setString("--");
			return this;
		} else {
			DeadlineProgress deadlineProgress = (DeadlineProgress) value;
			if (deadlineProgress.isExpired()) {
				setMaximum(1);
				setValue(0);
				setString("Expired");
				return this;
			} else {
				setMaximum(MAX);
				long clockTimeMillans = deadlineProgress
						.getClockTimeMillans();
				long deadlineTimeMillans = deadlineProgress
						.getDeadlineTimeMillans();
				long durationMillans = deadlineProgress.getDurationMillans();
				long delta = Math.max(0, deadlineTimeMillans - clockTimeMillans);
				// The fill is remaining time over duration, scaled to MAX: 250 ms left of 1000
				// gives 250 * 10000 / 1000 = 2500, a quarter-full bar. The multiplication is done
				// in long before the int cast, and a zero duration gives an empty bar instead of
				// dividing by zero.
				if (durationMillans == 0)
					setValue(0);
				else
					setValue((int) ((delta * MAX) / durationMillans));
				setString(TimeUtil.timeToString(delta));
				return this;
			}
		}
	}

}
