/*
 * Draws each inbox cell as a panel holding a text area, with the sender's name on the first line
 * and the subject on the second. The table reuses one instance for every cell, so each call resets
 * the border, the text and both colours. Unread messages get a blue foreground, a brighter blue
 * when selected; read messages use the table's own colours.
 */
package diaspora.faction.diplomacy.correspondence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class MessageRenderer extends JPanel implements TableCellRenderer {
  private final JTextArea textArea = new JTextArea();
  private final Border focusBorder;
  private final Border defaultBorder;

  private static final Color COL_UNREAD = Color.BLUE;
  private static final Color COL_UNREAD_SELECTED = COL_UNREAD.brighter();

  public MessageRenderer() {
    setOpaque(true);
    textArea.setOpaque(true);
    
    Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
    if (focusBorder == null) {
      focusBorder = new LineBorder(Color.GRAY, 1);
    }
    this.focusBorder = focusBorder;
    // An empty border with the focus border's insets keeps the text from shifting when focus moves
    // between cells.
    defaultBorder = new EmptyBorder(focusBorder.getBorderInsets(this));
    
    this.setLayout(new BorderLayout());
    this.add(textArea, BorderLayout.CENTER);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
    
    if (hasFocus) {
      setBorder(focusBorder);
    } else {
      setBorder(defaultBorder);
    }

    // The value must be a Message with a non-null sender, or the cast or getName throws.
    Message msg = (Message) value;
    textArea.setText(msg.getSender().getName() + "\n" + msg.getSubject());
    
    if (isSelected) {
      setAllBackground(table.getSelectionBackground());
      
      if (msg.isRead()) {
        setAllForeground(table.getSelectionForeground());
      } else {
        setAllForeground(COL_UNREAD_SELECTED);
      }
    } else {
      setAllBackground(table.getBackground());

      if (msg.isRead()) {
        setAllForeground(table.getForeground());
      } else {
        setAllForeground(COL_UNREAD);
      }
    }

    return this;
  }
  
  /**
   * Both the panel and the text area are opaque, so both must take the colour or the panel's edges
   * would show a different one.
   */
  private final void setAllBackground(Color color) {
    super.setBackground(color);
    textArea.setBackground(color);
  }
  
  private final void setAllForeground(Color color) {
    super.setForeground(color);
    textArea.setForeground(color);
  }
}
