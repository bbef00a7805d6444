/*
 * Shows a numeric cell right-aligned with thousands separators and two decimals, so 12345.678
 * appears as 12,345.68, and shows "--" in place of an exact zero.
 */
package diaspora.renderer;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ZeroIsNullDoubleRenderer extends DefaultTableCellRenderer {

   private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");
   
   public ZeroIsNullDoubleRenderer() { 
      super();
      
      setHorizontalAlignment(SwingConstants.RIGHT);
   }           
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // The value must be a non-null Number, and any Number type is read through doubleValue.
      if (((Number) value).doubleValue() == 0)         
         setText("--");
      else 
         setText(DECIMAL_FORMAT.format((Number) value));  

      return renderer;
   }   
}
