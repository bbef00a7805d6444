/*
 * Pairs a belief key with a term whose value the belief takes; the term may be null, and each
 * method that touches it checks for null and otherwise forwards the call to the term. copy and
 * bindFleetClient leave this change alone and build a new one with the same key and the term's
 * copied or bound form.
 */
package diaspora.agent.postcondition;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

/**
 * Sets one belief of the agent to the value of a term.
 */
public class BeliefChange {
	private final String key;
	/**
	 * Null until a term is given; toString then reads "key := null" and every forwarding method
	 * does nothing.
	 */
	private Term term;

	public BeliefChange(String key) {
		this.key = key;
	}

	public BeliefChange(String key, Term term) {
		this.key = key;
		this.term = term;
	}

	public String getKey() {
		return key;
	}

	public Term getTerm() {
		return term;
	}

	public void setTerm(Term term) {
		this.term = term;
	}

	public void init(Agent agent) {
		if (term != null)
			term.init(agent);
	}

	public void recover(RecoveryYellowPages pages) {
		if (term != null)
			term.recover(pages);
	}

	public BeliefChange copy() {
		return new BeliefChange(key, term == null ? null : term.copy());
	}

	public BeliefChange bindFleetClient(Fleet client) {
		return new BeliefChange(key, term == null ? null : term.bindFleetClient(client));
	}

	public boolean depends(String variable) {
		return term != null && term.depends(variable);
	}

	public boolean dependsFactionVariable(String variable) {
		return term != null && term.dependsFactionVariable(variable);
	}

	public void renameFactionVariable(String oldName, String newName) {
		if (term != null)
			term.renameFactionVariable(oldName, newName);
	}

	public void clearVariables() {
		if (term != null)
			term.clearVariables();
	}

	public String toString() {
		return key + " := " + term;
	}
}
