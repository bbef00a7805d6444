/*
 * Draws a TimeProgress table cell as one reused progress bar with painted text. A null cell shows
 * an empty bar and "--", a pending one shows an empty bar labelled with any pending freight type,
 * a complete one shows a full bar, and otherwise the bar fills with elapsed time while the text
 * gives the remaining time.
 */
package diaspora.renderer;

import diaspora.freight.FreightType;
import diaspora.swing.DProgressBar;
import diaspora.time.TimeUtil;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TimeProgressRenderer extends DProgressBar implements TableCellRenderer {

   /**
    * Scale for a running task's fill, so progress is shown to a hundredth of a percent.
    */
   private final int MAX = 10000;
   private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

   public TimeProgressRenderer() {
      super();      

      setStringPainted(true);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {         
      if (value == null) {
         setMaximum(1);
         setValue(0);
         setString("--");
      } else if (((TimeProgress)value).isPending()) {
         setMaximum(1);
         setValue(0);
         FreightType pendingDeliveryType = ((TimeProgress)value).getPendingFreightType();
         if (pendingDeliveryType != null)
            setString("Pending [" + pendingDeliveryType + "]");
         else 
            setString("Pending");
      } else if (((TimeProgress)value).isComplete()) {
         setMaximum(1);
         setValue(1);
         setString("Complete");
      } else {
         setMaximum(MAX);

         TimeProgress progress = (TimeProgress) value;
         long clock = progress.getClockTimeMillans();
         long completion = progress.getCompletionTimeMillans();
         long duration = progress.getDurationMillans();
         // Clamped so a clock past the completion time shows zero remaining and a full bar.
         long remaining = Math.max(0, completion - clock);

         int percentage;
         // With a duration of 60000 ms and 15000 ms remaining, the fill is 10000 * 45000 / 60000 =
         // 7500 of 10000. A zero duration counts as finished instead of dividing by zero.
         if (duration == 0)
            percentage = MAX;
         else
            percentage = (int)((MAX * (duration - remaining)) / duration);           

         setValue(percentage);
         setString(TimeUtil.timeToString(remaining));
      }

      return this;
   }
}
