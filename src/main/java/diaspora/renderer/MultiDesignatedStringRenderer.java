/*
 * Renders a DesignatedString in a text area, so text with line breaks spans several lines,
 * coloured with its designation's primary and secondary colours. The focus and non-focus borders
 * are built once in the constructor and swapped for each cell.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class MultiDesignatedStringRenderer extends JTextArea implements TableCellRenderer
{
	private final Border focusBorder;
	private final Border defaultBorder;

	public MultiDesignatedStringRenderer()
	{
		super();
		setOpaque(true);

		Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (border == null)
		{
			border = new LineBorder(Color.GRAY, 1);
		}
		this.focusBorder = border;
		// An empty border with the same insets as the focus border keeps the text from shifting
		// when focus moves between cells.
		this.defaultBorder = new EmptyBorder(border.getBorderInsets(this));
	}

	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
    {
		if (hasFocus)
		{
			setBorder(focusBorder);
		}
		else
		{
			setBorder(defaultBorder);
		}

		Designation designation;
		if (value == null)
		{
			setText("--");
			// Null cells use the None designation's colours with a "--" label.
			designation = Designation.None;
		}
		else
		{
			DesignatedString buf = (DesignatedString)value;
			setText(buf.getValue());
			designation = buf.getDesignation();
		}

		setBackground(designation.getPrimaryColor());
		setForeground(designation.getSecondaryColor());
		if (isSelected)
		{
			setBackground(getBackground().darker());
		}

		return this;
	}
}
