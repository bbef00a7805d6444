/*
 * Paints a NewsItem table cell as its headline in a label inside an opaque panel, and marks unread
 * items in blue. The table calls getTableCellRendererComponent for each cell it paints. The same
 * panel is restyled and returned on every call, so each call must reset the border, the text and
 * both colours.
 */
package diaspora.faction.diplomacy.news;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class NewsItemRenderer extends JPanel implements TableCellRenderer {

	private final JLabel label = new JLabel();

	private static final Color COL_UNREAD = Color.BLUE;
	private static final Color COL_UNREAD_SELECTED = COL_UNREAD.brighter();
	
	/**
	 * One of these two borders is set on each call. The default is an empty border with the focus
	 * border's insets, so the headline does not shift when focus moves onto or off a cell.
	 */
	private final Border focusBorder;
	private final Border defaultBorder;

	public NewsItemRenderer() {
		setOpaque(true);
		label.setOpaque(true);

		Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (b == null) {
			b = new LineBorder(Color.GRAY, 1);
		}
		focusBorder = b;
		defaultBorder = new EmptyBorder(b.getBorderInsets(this));

		setLayout(new BorderLayout());
		this.add(label, BorderLayout.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (hasFocus) {
			setBorder(focusBorder);
		} else {
			setBorder(defaultBorder);
		}

		// Cell values must be NewsItem instances. A null value fails at the getHeadline call.
		NewsItem item = (NewsItem) value;
		label.setText(item.getHeadline());

		if (isSelected) {
			setAllBackground(table.getSelectionBackground());
			if (item.isRead()) {
				setAllForeground(table.getSelectionForeground());
			} else {
				setAllForeground(COL_UNREAD_SELECTED);
			}
		} else {
			setAllBackground(table.getBackground());
			if (item.isRead()) {
				setAllForeground(table.getForeground());
			} else {
				setAllForeground(COL_UNREAD);
			}
		}
		return this;
	}

	/**
	 * Colours are set on both the panel and the label, because each one is opaque and paints its
	 * own background.
	 */
	private final void setAllBackground(Color c) {
		super.setBackground(c);
		label.setBackground(c);
	}
	private final void setAllForeground(Color c) {
		super.setForeground(c);
		label.setForeground(c);
	}
}
