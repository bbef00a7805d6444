/*
 * Draws a BasisPointsPercentage as a progress bar scaled to MAX with the percentage printed on it.
 * A null cell, a null amount or a negative amount draws an empty bar labelled "--".
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BasisPointsPercentageProgressRenderer extends DProgressBar
implements TableCellRenderer {
	
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

	public BasisPointsPercentageProgressRenderer() {
		super();
		setStringPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if(value == null) {
			setMaximum(1);
			setValue(0);
			setString("--");			
		} else {
			BasisPointsPercentage percentage = (BasisPointsPercentage) value;
			Integer amount = percentage.getValue();
			setMaximum(BasisPointsPercentage.MAX);
			if(amount == null || amount < 0) {
				setValue(0);
				setString("--");
			} else {
				setValue(amount);
				// An amount of 2550 fills 2550 of 10000, a quarter of the bar plus a little, and
				// reads "25.50%" after dividing by 100.
				setString(DECIMAL_FORMAT.format(((double) amount)/100.0) + "%");
			}
		}
		return this;
	}

}
