/*
 * Paints a Treaty table cell with its text on the treaty type's colours. The primary colour is the
 * background, darkened when the cell is selected, and the secondary colour is the text. A null
 * cell shows "--" on the table's normal or selection colours.
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.Treaty;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TreatyRenderer extends DefaultTableCellRenderer {
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
     Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
     Treaty treaty = (Treaty)value;

     // Colours are reset here because the same component draws every cell, so one treaty's colours
     // would otherwise carry over to empty cells.
     if (value == null) {
        setText("--");
        if (isSelected) {
           setBackground(table.getSelectionBackground());
           setForeground(table.getSelectionForeground());
        }
        else {
           setBackground(table.getBackground());
           setForeground(table.getForeground());
        }
     } else {

        setText(treaty.toString());

        if (isSelected) 
           setBackground(treaty.getType().getPrimaryColor().darker());
        else 
           setBackground(treaty.getType().getPrimaryColor());

        setForeground(treaty.getType().getSecondaryColor());
     }

     
     return renderer;
   }
}
