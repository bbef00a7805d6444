package diaspora.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table whose columns are laid out at their ideal width: each column is made as wide as the
 * widest of its rendered cells (and its header), and the last column takes what is left.
 */
@SuppressWarnings("serial")
public class IdealColumnTable extends JTable {
	private static final int MARGIN = 6;

	public IdealColumnTable(TableModel model) {
		super(model);
		// Only the last column absorbs the difference with the table width, so the widths set in
		// doLayout hold for the others.
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	}

	@Override
	public void doLayout() {
		for (int column = 0; column < getColumnCount(); column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);

			int width = 0;

			// With no header the width starts at zero and comes from the cells alone.
			if (getTableHeader() != null) {
				TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
				if (headerRenderer == null)
					headerRenderer = getTableHeader().getDefaultRenderer();
				// Row -1 is how renderers are told they are drawing a header.
				Component header = headerRenderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, column);
				width = header.getPreferredSize().width;
			}

			for (int row = 0; row < getRowCount(); row++) {
				// prepareRenderer loads each cell's value first, so the size fits the real
				// content. Every cell is rendered on each layout.
				Component cell = prepareRenderer(getCellRenderer(row, column), row, column);
				width = Math.max(width, cell.getPreferredSize().width);
			}

			// The widest cell at 94 pixels gives a column of 100.
			tableColumn.setPreferredWidth(width + MARGIN);
		}

		// Runs last, so the resize works from the widths just set.
		super.doLayout();
	}
}
