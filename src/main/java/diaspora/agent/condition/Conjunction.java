/*
 * Evaluates a list of Predicates as an AND: it holds only if every Predicate's result is true, so
 * an empty Conjunction always holds. getPredicates returns the live list, which
 * ConjunctionTableModel copies into a snapshot. init, recover, renameFactionVariable and
 * clearVariables pass each call down to every Predicate in list order.
 */
package diaspora.agent.condition;

import diaspora.agent.Agent;
import diaspora.agent.predicate.Predicate;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Conjunction of Predicates.
 */

public class Conjunction {
	private final List<Predicate> predicates = new LinkedList<Predicate>();

	public void init(final Agent agent) {
		for (final Predicate predicate : predicates) {
			predicate.init(agent);
		}
	}

	public void recover(final RecoveryYellowPages rsp) {
		for (final Predicate predicate : predicates) {
			predicate.recover(rsp);
		}
	}

	public List<Predicate> getPredicates() {
		return predicates;
	}

	public boolean add(final Predicate predicate) {
		return predicates.add(predicate);
	}

	public boolean remove(final Predicate predicate) {
		return predicates.remove(predicate);
	}

	/**
	 * Replace a Predicate with a new Predicate.
	 * <p>
	 * The new Predicate takes the place of the old Predicate if the old
	 * Predicate existed in the Conjunction or is added to the end.
	 * 
	 * @param oldPredicate
	 *            The old Predicate
	 * @param newPredicate
	 *            The new Predicate
	 */
	public void replace(final Predicate oldPredicate,
			final Predicate newPredicate) {
		// indexOf matches by equals, so only the first equal Predicate is replaced; when none
		// matches, the new one is appended.
		final int index = predicates.indexOf(oldPredicate);
		if (index >= 0) {
			predicates.set(index, newPredicate);
		} else {
			predicates.add(newPredicate);
		}
	}

	public boolean evaluate(final Agent agent) {
		for (final Predicate predicate : predicates) {
			// Stops at the first Predicate whose result is not true: for [P, Q, R] with Q false, R
			// is never evaluated.
			if (!predicate.evaluate(agent).isTrue()) {
				return false;
			}
		}
		return true;
	}

	public boolean depends(final String key) {
		for (final Predicate predicate : predicates) {
			if (predicate.depends(key)) {
				return true;
			}
		}
		return false;
	}

	public boolean dependsFactionVariable(final String key) {
		for (final Predicate predicate : predicates) {
			if (predicate.dependsFactionVariable(key)) {
				return true;
			}
		}
		return false;
	}

	public void renameFactionVariable(final String oldKey, final String newKey) {
		for (final Predicate predicate : predicates) {
			predicate.renameFactionVariable(oldKey, newKey);
		}
	}

	public void clearVariables() {
		for (final Predicate predicate : predicates) {
			predicate.clearVariables();
		}
	}

	@Override
	public String toString() {
		// Joins Predicates with " ∧ ": three Predicates give "p1 ∧ p2 ∧ p3", one gives just its
		// own text, and none gives an empty string.
		final StringBuilder bui = new StringBuilder();
		final Iterator<Predicate> it = predicates.iterator();
		while(it.hasNext()) {
			final Predicate p = it.next();
			bui.append(p.toString());
			if(it.hasNext()) {
				bui.append(" ∧ ");
			}
		}
		return bui.toString();
	}
	
	public Conjunction copy() {
		final Conjunction conjunction = new Conjunction();
		for (final Predicate predicate : predicates) {
			conjunction.add((Predicate) predicate.copy());
		}
		return conjunction;
	}

	/**
	 * Builds a new Conjunction from each Predicate's bindFleetClient result, leaving this
	 * Conjunction's list unchanged.
	 */
	public Conjunction bindFleetClient(final Fleet fc) {
		final Conjunction conjunction = new Conjunction();
		for (final Predicate predicate : predicates) {
			conjunction.add((Predicate) predicate.bindFleetClient(fc));
		}
		return conjunction;
	}
}
