/*
 * Renders a RankedDesignatedString as a panel with the text in the centre and the rank as a
 * bracketed label on the right, coloured by the entry's Designation. The one panel and its two
 * children are reused for every cell, so each call resets the border, both texts and the colours
 * of all three components. A null cell shows "--" and "[--]" in the Designation.None colours.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class RankedDesignatedStringRenderer extends JPanel implements TableCellRenderer
{
	private final JTextArea textArea;
	private final JLabel rankLabel;
	private final Border focusBorder;
	private final Border defaultBorder;
	public RankedDesignatedStringRenderer()
	{
		super();
		textArea = new JTextArea();
		rankLabel = new JLabel("");
		
		this.setOpaque(true);
		textArea.setOpaque(true);
		rankLabel.setOpaque(true);
		// Borrows the look-and-feel focus border, falling back to a one-pixel grey line when none
		// is defined.
		Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (focusBorder==null)
			focusBorder = new LineBorder(Color.GRAY, 1);
		this.focusBorder = focusBorder;
		// The unfocused border is empty but has the same insets as the focus border, so the
		// content does not shift when focus moves onto or off a cell.
		this.defaultBorder = new EmptyBorder(focusBorder.getBorderInsets(this));
		this.setLayout(new BorderLayout());
		this.add(textArea, BorderLayout.CENTER);
		this.add(rankLabel, BorderLayout.EAST);
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (hasFocus)
			this.setBorder(focusBorder);
		else
			this.setBorder(defaultBorder);
		Designation d = null;
		if (value==null)
		{
			textArea.setText("--");
			rankLabel.setText("[--]");
			d = Designation.None;
		}
		else
		{
			RankedDesignatedString rds = (RankedDesignatedString)value;
			textArea.setText(rds.getValue());
			// %02d pads to two digits, e.g. rank 7 shows "[07]" and 12 shows "[12]".
			rankLabel.setText(String.format("[%02d]", rds.getRank()));
			d = rds.getDesignation();
		}
		// Selection darkens the designation's primary colour instead of using the table's
		// selection colour, so selected cells keep the designation's hue.
		if (isSelected)
			setAllBackground(d.getPrimaryColor().darker());
		else
			setAllBackground(d.getPrimaryColor());
		setAllForeground(d.getSecondaryColor());
		return this;
	}
	/**
	 * Colours the panel and both children, because textArea and rankLabel are opaque and would
	 * otherwise paint their own backgrounds over the panel's.
	 */
	private final void setAllBackground(Color c)
	{
		super.setBackground(c);
		textArea.setBackground(c);
		rankLabel.setBackground(c);
	}
	private final void setAllForeground(Color c)
	{
		super.setForeground(c);
		textArea.setForeground(c);
		rankLabel.setForeground(c);
	}
}
