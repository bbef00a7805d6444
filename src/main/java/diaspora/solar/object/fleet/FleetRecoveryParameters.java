/*
 * Declares an empty fleet recovery parameter type with no members.
 */
package diaspora.solar.object.fleet;

public class FleetRecoveryParameters
{
}
