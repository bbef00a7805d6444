/*
 * Names privateer fleet members as a prefix, a number and a letter, all derived from the member's
 * UID.
 */
package diaspora.storyline.classic.factions.privateer;

import diaspora.faction.NameUtil;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;

import java.util.Random;

public class PrivateerFleetMemberNameFactory implements FleetMemberNameFactory
{

    
    public String getName(FleetMember fleetMember)
    {
        // Seeding with the UID gives each member the same name on every call. Military members get
        // XP and a number from 1 to 99999; all others get ZP and a number from 10000 to 109998.
        Random r = new Random(fleetMember.getUID());
        if (fleetMember.getDesignation() == Designation.Military) {
            return String.format("XP-%05d%c", 1 + r.nextInt(99999), NameUtil.getRandomLetter(r));
        }
        else {
            return String.format("ZP-%05d%c", 10000 + r.nextInt(99999), NameUtil.getRandomLetter(r));
        }
    }

}
