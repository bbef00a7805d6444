/*
 * Accepts tickables for repeated ticking once init has supplied a context.
 */
package diaspora.solar.object.fleet.agent;

public interface AgentTickManager {
	void init(AgentContext context);
	
	void addTickable(AgentTickable tickable);
}
