package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.MobileHullDesign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fleet to build: its designation and the hull design of each ship. AI factions create their
 * fleets from these.
 */
public class FleetDesign {
   private final Designation designation;
   private final List<FleetDesignMember> members;

   public FleetDesign(Designation designation, List<FleetDesignMember> members) {
      this.designation = designation;
      // Copied, so later changes to the caller's list do not alter the design; the copy cannot be
      // modified.
      this.members = Collections.unmodifiableList(new ArrayList<FleetDesignMember>(members));
   }

   /**
    * Builds the fleet for the faction and names it after its first ship.
    */
   public Fleet create(Faction faction, FactionNameFactory nameFactory, DiasporaContext context) {
      // Built without a name first. A design with no members leaves the fleet's name null.
      Fleet fleet = create(null, faction, nameFactory, context);
      List<FleetMember> constituents = fleet.getConstituents();
      if (!constituents.isEmpty()) {
         fleet.setName(constituents.get(0).getName());
      }
      return fleet;
   }

   /**
    * Builds the fleet for the faction: one lightweight member per design member, named by the name
    * factory and trained in the faction's skill model. The fleet is not yet placed in a system.
    */
   public Fleet create(String name, Faction faction, FactionNameFactory nameFactory, DiasporaContext context) {
      // Each call takes a new fleet UID, so one design can be built any number of times.
      Fleet fleet = new Fleet(new FleetDescriptor(context.getUIDManager().obtainFleetUID(), name));
      fleet.init(context);
      fleet.setFaction(faction);
      fleet.setDesignation(designation);
      for (FleetDesignMember member : members) {
         MobileHullDesign design = member.getDesign();
         // Each ship gets its own UID and a skill model of its own from the faction.
         FleetMember fleetMember = design.createLightweightFleetMember(context.getUIDManager().obtainShipUID(),
               faction.createSkillModel());
         // With no name factory, or when it gives null, the ship keeps the name it was created
         // with.
         String shipName = nameFactory == null ? null : nameFactory.getShipName(faction, design);
         if (shipName != null) {
            fleetMember.setName(shipName);
         }
         fleetMember.init(context);
         fleetMember.setFleet(fleet);
         fleetMember.recover();
      }
      return fleet;
   }
}
