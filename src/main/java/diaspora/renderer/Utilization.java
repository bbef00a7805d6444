/*
 * A mutable wrapper around a utilization fraction, defaulting to 0, where the renderer shows 1.0
 * as 100%. Equality is exact double equality and ordering follows Double.compare, so lower
 * utilization sorts first.
 */
package diaspora.renderer;

public class Utilization implements Comparable<Utilization>{

   private double utilization = 0.00;

   public Utilization() {
      this(0.00);
   }

   public Utilization(double utilization) {
      this.utilization = utilization;     
   }   

   public double getUtilization() {
      return utilization;
   }

   public void setUtilization(double utilization) {
      this.utilization = utilization;
   }      

   @Override
   public boolean equals(Object that) {
      if (that instanceof Utilization)
         return ((Utilization)that).utilization == this.utilization;
      else 
         return false;
   }

   @Override
   public int compareTo(Utilization o) {
      return Double.compare(utilization, o.utilization);
   }

}
