package diaspora.faction;

import diaspora.solar.object.fleet.member.MobileHullDesign;

/**
 * One ship of a fleet design: the hull design it is built from.
 */
public class FleetDesignMember {
   /**
    * Stored as passed, so several members may share one design object.
    */
   private final MobileHullDesign design;

   public FleetDesignMember(MobileHullDesign design) {
      this.design = design;
   }

   public MobileHullDesign getDesign() {
      return design;
   }
}
