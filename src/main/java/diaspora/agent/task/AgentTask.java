package diaspora.agent.task;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.task.FleetTask;

import java.util.Map;

/**
 * What a behaviour or service does: written as Name( term, ... ), it turns its terms into a fleet
 * task for the agent's managed fleet.
 */
public interface AgentTask
{
	public void init( DiasporaContext context, Agent agent );

	public void recover( RecoveryYellowPages pages );

	public String getName();

	/**
	 * Default constructors size the term array to this count.
	 */
	public int getNumberOfTerms();

	/**
	 * The implementations here return null for an index outside 0 to getNumberOfTerms() - 1.
	 */
	public TermType getTermType( int index );

	/**
	 * AbstractAgentTask returns its own array, so writes to it change the task.
	 */
	public Term[] getTerms();

	/**
	 * Returns the fleet task for the agent's managed fleet, reporting to the behaviour, or null
	 * when there is nothing to do.
	 */
	public FleetTask evaluate( Agent agent, Behaviour behaviour );

	/**
	 * Returns the fleet this task works on, or null when it works on none.
	 */
	public Fleet getTarget( Agent agent );

	/**
	 * Copies must be independent enough that editing one does not change the other.
	 */
	public AgentTask copy();

	/**
	 * Copy whose fleet client terms stand for the given client fleet.
	 */
	public AgentTask bindFleetClient( Fleet client );

	public boolean depends( String key );

	public boolean dependsFactionVariable( String key );

	public void renameFactionVariable( String oldKey, String newKey );

	public void clearVariables();

	public void prepareEditors( String key, Map<String, TermEditor> editors, StringBuilder sb );
}
