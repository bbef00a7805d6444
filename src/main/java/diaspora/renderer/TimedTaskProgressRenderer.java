/*
 * Draws a TimedTaskProgress table cell as one reused progress bar whose painted text is the
 * progress's own status, or "--" for a null cell. Pending gives an empty bar, complete gives a
 * full bar, and a running task fills to its elapsed share of the duration.
 */
package diaspora.renderer;

import diaspora.swing.DProgressBar;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TimedTaskProgressRenderer extends DProgressBar implements TableCellRenderer {

   private final int MAX = 10000;
   private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

   public TimedTaskProgressRenderer() {
      super();      

      setStringPainted(true);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {         
      if (value == null) {
         setMaximum(1);
         setValue(0);
         setString("--");
      } else {
         TimedTaskProgress progress = (TimedTaskProgress) value;
         if (progress.isPending()) {
            setMaximum(1);
            setValue(0);
         } else if (progress.isComplete()) {
            setMaximum(1);
            setValue(1);
         } else {
            setMaximum(MAX);
            
            long clock = progress.getClockTimeMillans();
            long completion = progress.getCompletionTimeMillans();
            long duration = progress.getDurationMillans();
            // Clamped so a clock past completion gives a full bar.
            long remaining = Math.max(0, completion - clock);

            int percentage;
            // With a duration of 20000 ms and 5000 ms remaining, the fill is 10000 * 15000 / 20000
            // = 7500. A zero duration shows a full bar.
            if (duration == 0)
               percentage = MAX;
            else
               percentage = (int) (MAX * (duration - remaining) / duration);

            setValue(percentage);
         }
         
         // Set after every state branch, so pending and complete cells also show their status text
         // rather than a fixed label.
         setString(progress.getStatus());
      } 
      
      return this;
   }
}
