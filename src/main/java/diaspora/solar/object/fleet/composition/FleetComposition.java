/*
 * An accumulator cleared by reset and fed fleet members one by one through add.
 */
package diaspora.solar.object.fleet.composition;

import diaspora.solar.object.fleet.member.FleetMember;

public interface FleetComposition {
	public void reset();
	
	public void add(FleetMember member);
}
