/*
 * Builds a fleet member's name from a Random seeded with its UID, so a given UID always gets the
 * same two letters and number; whether the member is military sets the number range.
 */
package diaspora.storyline.classic.factions.independent;

import diaspora.faction.NameUtil;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;

import java.util.Random;

/**
 * Factory for names of independent fleet members
 */
public class IndependentFleetMemberNameFactory implements FleetMemberNameFactory {

    @Override
    public String getName(FleetMember member) {
        Random r = new Random(member.getUID());

        if (member.getDesignation() == Designation.Military) {
            return String.format("ID-%c%c%05d", NameUtil.getRandomLetter(r), NameUtil.getRandomLetter(r), 1 + r.nextInt(99999));
        } else {
            // Non-military numbers run from 10000 to 109998, so %05d can print six digits here.
            return String.format("ID-%c%c%05d", NameUtil.getRandomLetter(r), NameUtil.getRandomLetter(r), 10000 + r.nextInt(99999));
        }
    }
}
