/*
 * Evaluates a set of Conjunctions as an OR: the condition holds as soon as any one Conjunction
 * holds, and an empty Condition never holds. The members that read or change the list take the
 * ReentrantLock from BigLock.getLock() first. init, recover, renameFactionVariable,
 * clearVariables, copy and bindFleetClient walk the list directly and pass each call down to every
 * Conjunction. copy and bindFleetClient build a new Condition from the per-Conjunction results
 * instead of changing this one.
 */
package diaspora.agent.condition;

import diaspora.BigLock;
import diaspora.agent.Agent;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A disjunction of Conjunctions.
 */

public class Condition {
	/**
	 * Order matters for replace, which keeps a replaced entry in its old slot, and for evaluate,
	 * which stops at the first Conjunction that holds.
	 */
	private final List<Conjunction> conjunctions = new LinkedList<Conjunction>();

	public void init(final Agent agent) {
		for (final Conjunction disjunction : conjunctions) {
			disjunction.init(agent);
		}
	}

	public void recover(final RecoveryYellowPages rsp) {
		for (final Conjunction disjunction : conjunctions) {
			disjunction.recover(rsp);
		}
	}

	public List<Conjunction> getConjunctions() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// Returns the live list, not a copy; ConditionTableModel copies it into its own
			// snapshot.
			return conjunctions;
		} finally {
			lock.unlock();
		}
	}

	public boolean add(final Conjunction disjunction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return conjunctions.add(disjunction);
		} finally {
			lock.unlock();
		}
	}

	public boolean remove(final Conjunction disjunction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return conjunctions.remove(disjunction);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replace a Conjunction with a new Conjunction.
	 * <p>
	 * The new Conjunction takes the place of the old Conjunction if the old
	 * Conjunction existed in the Condition or is added to the end.
	 * 
	 * @param oldDisjunction
	 *            The old Conjunction
	 * @param newDisjunction
	 *            The new Conjunction
	 */
	public void replace(final Conjunction oldDisjunction,
			final Conjunction newDisjunction) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			final int index = conjunctions.indexOf(oldDisjunction);
			if (index >= 0) {
				conjunctions.set(index, newDisjunction);
			} else {
				conjunctions.add(newDisjunction);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Short-circuits: for [A∧B, C] with A true and B false, the first Conjunction fails, C is then
	 * checked, and C's result is the answer.
	 */
	public boolean evaluate(final Agent agent) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (final Conjunction disjunction : conjunctions) {
				if (disjunction.evaluate(agent)) {
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * True if any Conjunction reports a dependency on key, stopping at the first one that does.
	 */
	public boolean depends(final String key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (final Conjunction disjunction : conjunctions) {
				if (disjunction.depends(key)) {
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	public boolean dependsFactionVariable(final String key) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			for (final Conjunction disjunction : conjunctions) {
				if (disjunction.dependsFactionVariable(key)) {
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	public void renameFactionVariable(final String oldKey, final String newKey) {
		for (final Conjunction disjunction : conjunctions) {
			disjunction.renameFactionVariable(oldKey, newKey);
		}
	}

	public void clearVariables() {
		for (final Conjunction disjunction : conjunctions) {
			disjunction.clearVariables();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}

	/**
	 * Each Conjunction is copied through Conjunction.copy, so adding to or removing from the
	 * copy's list leaves this Condition's list untouched.
	 */
	public Condition copy() {
		final Condition disjunction = new Condition();
		for (final Conjunction conjunction : conjunctions) {
			disjunction.add(conjunction.copy());
		}
		return disjunction;
	}

	public Condition bindFleetClient(final Fleet fc) {
		final Condition disjunction = new Condition();
		for (final Conjunction conjunction : conjunctions) {
			disjunction.add(conjunction.bindFleetClient(fc));
		}
		return disjunction;
	}
}
