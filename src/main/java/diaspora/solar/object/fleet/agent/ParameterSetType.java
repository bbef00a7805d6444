/*
 * Kinds of parameter set, stored by ParameterSet and returned from getType.
 */
package diaspora.solar.object.fleet.agent;

public enum ParameterSetType {
	Shared, Exclusive
}
