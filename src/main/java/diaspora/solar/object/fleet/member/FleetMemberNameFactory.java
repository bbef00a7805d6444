/*
 * Produces a name string for a given fleet member.
 */
package diaspora.solar.object.fleet.member;

public interface FleetMemberNameFactory {

	String getName(FleetMember member);

}
