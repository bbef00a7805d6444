/*
 * Paints a TreatyType table cell with its text on the type's own colours. The primary colour is
 * the background, darkened when the cell is selected, and the secondary colour is the text. A null
 * cell shows "--" on the table's normal or selection colours.
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.TreatyType;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TreatyTypeRenderer extends DefaultTableCellRenderer {
   
   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
     Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
     TreatyType treaty = (TreatyType)value;

     // Colours are reset because the same component draws every cell, so a previous type's colours
     // would otherwise remain.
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
           setBackground(treaty.getPrimaryColor().darker());
        else 
           setBackground(treaty.getPrimaryColor());

        setForeground(treaty.getSecondaryColor());
     }

     
     return renderer;
   }
}
