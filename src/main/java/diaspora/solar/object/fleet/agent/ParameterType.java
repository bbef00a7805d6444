/*
 * Kinds of value a parameter key declares alongside its name.
 */
package diaspora.solar.object.fleet.agent;

public enum ParameterType {
	Integer,
	Decimal,
	Enumeration,
	
	Waypoint,
	Mobile,
	
	Tuple,
	List;
}
