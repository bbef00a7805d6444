/*
 * Shows a Utilization cell as a right-aligned whole percentage on a background whose hue moves
 * from green toward orange as utilization rises, darkened when the cell is selected. A null cell
 * is drawn as 0%.
 */
package diaspora.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class UtilizationRenderer extends DefaultTableCellRenderer {

   public UtilizationRenderer() {             
      setHorizontalAlignment(SwingConstants.RIGHT);
   }   

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      
      Utilization utilization = (Utilization) value;
      double utilizationPercent = 0;
      if (value != null)
         utilizationPercent = utilization.getUtilization();

      // hue runs from green at no utilization to orange at full utilization
      double h = 0.07f + (0.27f * (1.00 - utilizationPercent));
      // At 0 the hue is 0.34 and at 1.0 it is 0.07; at 0.5 it is 0.07 + 0.135 = 0.205, always with
      // full saturation and brightness.
      int rgb = Color.HSBtoRGB((float)h, 1, 1);
      Color background = new Color(rgb);

      // If selected cell, darken color
      if (isSelected)
         background = background.darker();
      
      setBackground(background) ;      
      
      // Truncates rather than rounds, so 0.999 shows as 99%.
      setText(String.format("%d%%", (int)(utilizationPercent * 100)));

      return renderer;
   }   
}
