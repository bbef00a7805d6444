/*
 * Right-aligned text form of a BasisPointsPercentage: the basis-point amount is divided by 100 and
 * shown with two decimals and a percent sign. A null cell, a null amount or a negative amount
 * shows "--".
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class BasisPointsPercentageRenderer extends DefaultTableCellRenderer {
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

	public BasisPointsPercentageRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if(value == null)
			setText("--");
		else {
			BasisPointsPercentage percentage = (BasisPointsPercentage) value;
			Integer amount = percentage.getValue();
			if(amount == null || amount < 0)
				setText("--");
			else
				setText(DECIMAL_FORMAT.format(((double) amount)/100.0) + "%");
		}
		return component;
	}

}
