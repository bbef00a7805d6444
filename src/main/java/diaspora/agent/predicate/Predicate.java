package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.function.FunctionTerm;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A test over its terms, written as Name( term, ... ). Conjunctions of predicates make the
 * conditions of behaviours and services. A negated predicate holds when its test is False; a test
 * that meets a term without a value is Unknown either way.
 */
public abstract class Predicate extends FunctionTerm {
	/**
	 * Negation is a field of this class, not a term, so every copy or bound form has to carry it
	 * over, as copy and bindFleetClient do.
	 */
	private boolean negation = false;

	protected Predicate(final Term[] terms) {
		super(terms);
	}

	public boolean isNegation() {
		return negation;
	}

	public void setNegation(final boolean negation) {
		this.negation = negation;
	}

	/**
	 * Flips the negation of this predicate and returns it, so a negated predicate can be built in
	 * one expression.
	 */
	public Predicate negate() {
		// Changes this predicate in place rather than making a new one; calling it twice restores
		// the original.
		negation = !negation;
		return this;
	}

	/**
	 * The test itself, before negation.
	 */
	protected abstract Truth test(Agent agent);

	public Truth evaluate(final Agent agent) {
		final Truth truth = test(agent);
		return negation ? truth.not() : truth;
	}

	/**
	 * Deep copy of the terms, keeping the negation. The copy is not initialised.
	 */
	@Override
	public Term copy() {
		final Predicate copy = (Predicate) super.copy();
		// Negation is set on the copy explicitly; without it a negated predicate would come back
		// in its plain form.
		copy.setNegation(negation);
		return copy;
	}

	@Override
	public Term bindFleetClient(final Fleet fc) {
		final Predicate bound = (Predicate) super.bindFleetClient(fc);
		bound.setNegation(negation);
		return bound;
	}

	@Override
	public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
		if (negation) {
			// The HTML entity for the same ¬ sign toString puts before the name.
			sb.append("&not;");
		}
		super.prepareEditors(key, editors, sb);
	}

	@Override
	public String toString() {
		return negation ? "¬" + super.toString() : super.toString();
	}

	/**
	 * Compares two values of a test: a missing value makes the test Unknown.
	 */
	protected static Truth equal(final Object first, final Object second) {
		if (first == null || second == null) {
			return Truth.Unknown;
		}
		// The equals of the first value decides, so the types' own equality applies.
		return Truth.valueOf(first.equals(second));
	}
}
