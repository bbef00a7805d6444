/*
 * Shows a DoubleProperty cell's current value to two decimals, or "--" when it is exactly zero.
 * The cell is painted orange, darkened when selected, whenever the current value is below the
 * desired one, and otherwise gets the table's normal or selection background.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ZeroIsNullDoublePropertyRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");
    private Color BG_UNDER_CAPACITY = Color.ORANGE;
    
    public ZeroIsNullDoublePropertyRenderer() { 
        super();
        setHorizontalAlignment(SwingConstants.RIGHT);
    }           

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The cell value must be a non-null DoubleProperty.
        DoubleProperty property = (DoubleProperty) value; 
        // The comparison is exact, so 0.001 prints as 0.00 rather than "--".
        if (property.getCurrent() == 0)
            setText("--");
        else
            setText(DECIMAL_FORMAT.format(property.getCurrent()));
        
        if (property.getCurrent() < property.getDesired()) {
            if (isSelected) 
                setBackground(BG_UNDER_CAPACITY.darker());
            else 
                setBackground(BG_UNDER_CAPACITY);
        } else {
            // The background is reset explicitly because the same renderer draws every cell, so an
            // orange set for one cell would otherwise persist.
            if (isSelected) 
                setBackground(table.getSelectionBackground());
            else 
                setBackground(table.getBackground());
        }

        return renderer;       
    }   
}
