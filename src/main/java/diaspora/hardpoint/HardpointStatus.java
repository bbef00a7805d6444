/*
 * Lifecycle states of a hardpoint, from pending through construction, activity, repair and
 * deconstruction.
 */
package diaspora.hardpoint;

public enum HardpointStatus {
	Pending,
	Constructing,
	Repairing,
	Active,
	Deconstructing
}
