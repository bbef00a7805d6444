/*
 * Holds an immutable snapshot of a timed task's progress for a table cell, in one of three states:
 * pending, complete or running, each with a status text. The constructor is private, so instances
 * come only from the static factories, which set the flags and times. The renderer reads the
 * clock, duration and completion times to work out the fill. Equality and ordering look only at
 * the two flags and the completion time, so status, clock and duration never affect sorting.
 */
package diaspora.renderer;

public class TimedTaskProgress implements Comparable<TimedTaskProgress> {
   
   private final String status;
   private final boolean pending;
   private final boolean complete;
   private final long clockTimeMillans;
   private final long durationMillans;
   private final long completionTimeMillans;  

   /**
    * Shared complete instance with status "Complete" and all times zero.
    */
   private static final TimedTaskProgress COMPLETE = new TimedTaskProgress("Complete", false, true, 0, 0, 0);

   /**
    * A progress which is pending.
    */
   public static TimedTaskProgress getPending(String status) {
      // Times are zero because the renderer draws a pending task as an empty bar without reading
      // them.
      return new TimedTaskProgress(status, true, false, 0, 0, 0);
   }

   public static TimedTaskProgress getComplete() {
      return COMPLETE;
   }

   /**
    * A progress which is being worked on and has the data to determine the current progress. 
    */
   public static TimedTaskProgress getProgress(String status, long clockTimeMillans, long durationMillans, long completionTimeMillans) {
      return new TimedTaskProgress(status, false, false, clockTimeMillans, durationMillans, completionTimeMillans);
   }

   private TimedTaskProgress(String status, boolean isPending, boolean isComplete, long clockTimeMillans, long durationMillans, long completionTimeMillans) {
      this.status = status;
      this.pending = isPending;
      this.complete = isComplete;      
      this.clockTimeMillans = clockTimeMillans;
      this.completionTimeMillans = completionTimeMillans;
      this.durationMillans = durationMillans;
   }   

   public boolean isPending() {
      return pending;
   }
   
   public String getStatus() {
      return status;
   }

   public boolean isComplete() {
      return complete;
   }

   public long getDurationMillans() {
      return durationMillans;
   }

   public long getCompletionTimeMillans() {
      return completionTimeMillans;
   }   

   public long getClockTimeMillans() {
      return clockTimeMillans;
   }   

   @Override
   public boolean equals(Object that) {
      if (that instanceof TimedTaskProgress) {
         TimedTaskProgress thatProgress = ((TimedTaskProgress)that);
         return (this.pending == thatProgress.pending &&
                 this.complete == thatProgress.complete &&
                 this.completionTimeMillans == thatProgress.completionTimeMillans);
      } else
         return false;
   }

   @Override
   public int compareTo(TimedTaskProgress other) {
      // Pending entries sort first, then complete ones, then running ones by earliest completion
      // time. For example, a running task due at 5000 sorts before one due at 9000.
      if (other.pending == pending &&
          other.complete == complete &&
          other.completionTimeMillans == completionTimeMillans)
         return 0;
      else if (pending)
         return -1;
      else if (other.pending)
         return 1;
      else if (complete)
         return -1;
      else if (other.complete)
         return 1;
      else
         return Long.compare(completionTimeMillans, (long)other.completionTimeMillans);
   };
}
