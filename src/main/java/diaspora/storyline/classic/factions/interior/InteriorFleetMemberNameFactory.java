package diaspora.storyline.classic.factions.interior;

import diaspora.faction.NameUtil;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.FleetMemberNameFactory;

import java.util.Random;

/**
 * Names interior fleet members by registry. Seeding from the UID makes the name repeatable: the
 * same member always gets the same number and letter.
 */
public class InteriorFleetMemberNameFactory implements FleetMemberNameFactory
{
	@Override
	public String getName(FleetMember fleetMember)
	{
		Random random = new Random(fleetMember.getUID());
		Fleet fleet = fleetMember.getFleet();
		// A member with no fleet gets '?' as its faction code, and getFactionCode gives '?' for a
		// fleet with no faction.
		char factionCode = fleet == null ? '?' : InteriorNameFactory.getFactionCode(fleet.getFaction());
		if (fleetMember.getDesignation() == Designation.Military) {
			// The serial runs 1..99999, zero-padded to five digits, e.g. "INK-00042B"; the UID
			// seed makes it repeat for the same member.
			return String.format("IN%c-%05d%c", factionCode, 1 + random.nextInt(99999), NameUtil.getRandomLetter(random));
		}
		return String.format("IC%c-%05d%c", factionCode, 1 + random.nextInt(99999), NameUtil.getRandomLetter(random));
	}
}
