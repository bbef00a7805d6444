/*
 * A unit that is ticked repeatedly until it reports itself destroyed.
 */
package diaspora.solar.object.fleet.agent;

public interface AgentTickable {
	void tick();
	
	boolean isDestroyed();
}
