/*
 * Shows a time value in a table cell as the text from TimeUtil.timeToString, or "--" when the cell
 * is empty, and keeps the default renderer's selection and focus colours.
 */
package diaspora.renderer;

import diaspora.time.TimeUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TimeRenderer extends DefaultTableCellRenderer {

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
     // take no action with regards to the selected or focused cell

     Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

     // A non-null value must be a Long, or the cast throws.
     if (value == null)
        setText("--");
     else 
        setText(TimeUtil.timeToString((long)value));

     return renderer;
   }   
}
