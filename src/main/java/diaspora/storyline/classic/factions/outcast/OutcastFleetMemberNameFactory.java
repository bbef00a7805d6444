/*
 * Builds a repeatable registry for an outcast fleet member. Military members get "AN" and all
 * others get "AC", followed by the faction code letter, a number and a letter. The code letter,
 * number and letter come from helpers on OutcastNameFactory and a Random seeded by the member's
 * UID.
 */
package diaspora.storyline.classic.factions.outcast;

import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;

import java.util.Random;

/**
 * Names outcast fleet members with the registries OutcastNameFactory gives their ships. Seeding
 * from the UID makes the name repeatable.
 */
public class OutcastFleetMemberNameFactory implements FleetMemberNameFactory
{
    @Override
    public String getName(FleetMember fleetMember)
    {
        // The number and the letter are drawn in this order from this one Random, so a given UID
        // always yields the same registry.
        Random random = new Random(fleetMember.getUID());
        if (fleetMember.getDesignation() == Designation.Military) {
            // For a military member the number is 1 to 99999, zero-padded to five digits: a draw
            // of 41 gives 00042.
            return String.format("AN%c-%05d%c", OutcastNameFactory.getFactionCode(fleetMember), 1 + random.nextInt(99999),
                    OutcastNameFactory.getRandomLetter(random));
        }
        return String.format("AC%c-%05d%c", OutcastNameFactory.getFactionCode(fleetMember), 10000 + random.nextInt(99999),
                OutcastNameFactory.getRandomLetter(random));
    }
}
