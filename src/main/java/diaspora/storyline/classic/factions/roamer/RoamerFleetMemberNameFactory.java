/*
 * Builds a fleet member name from a Random seeded with the member's UID, so repeat calls for one
 * member draw the same numbers. Military members get the RX prefix and all others RP, followed by
 * the faction code letter from RoamerNameFactory.
 */
package diaspora.storyline.classic.factions.roamer;

import diaspora.faction.NameUtil;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;

import java.util.Random;

public class RoamerFleetMemberNameFactory implements FleetMemberNameFactory {
    @Override
    public String getName(FleetMember fleetMember) {
        Random random = new Random(fleetMember.getUID());
        if (fleetMember.getDesignation() == Designation.Military) {
            return String.format("RX%c-%05d%c", RoamerNameFactory.getFactionCode(fleetMember),
                    (1 + random.nextInt(99999)),
                    NameUtil.getRandomLetter(random) );
        } else {
            // The draws run from 10000 to 109998, so the number can print six digits; %05d only
            // pads shorter values.
            return String.format("RP%c-%05d%c", RoamerNameFactory.getFactionCode(fleetMember),
                    (10000 + random.nextInt(99999)),
                    NameUtil.getRandomLetter(random));
        }
    }
}
