package diaspora.agent.predicate;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A test over its terms, written as Name( term, ... ). Conjunctions of predicates make the
 * conditions of behaviours and services. A negated predicate holds when its test is False; a test
 * that meets a term without a value is Unknown either way.
 */
public abstract class Predicate implements Term {
	protected Term[] terms;
	private boolean negation = false;

	protected Predicate(final Term[] terms) {
		this.terms = terms;
	}

	public Term[] getTerms() {
		return terms;
	}

	public void setTerms(final Term[] terms) {
		this.terms = terms;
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
		negation = !negation;
		return this;
	}

	public abstract String getName();

	public abstract int getNumberOfTerms();

	public abstract TermType getTermType(int index);

	/**
	 * The test itself, before negation.
	 */
	protected abstract Truth test(Agent agent);

	public Truth evaluate(final Agent agent) {
		final Truth truth = test(agent);
		return negation ? truth.not() : truth;
	}

	public void init(final Agent agent) {
		for (final Term term : terms) {
			if (term != null) {
				term.init(agent);
			}
		}
	}

	public void recover(final RecoveryYellowPages pages) {
		for (final Term term : terms) {
			if (term != null) {
				term.recover(pages);
			}
		}
	}

	public boolean depends(final String key) {
		for (final Term term : terms) {
			if (term != null && term.depends(key)) {
				return true;
			}
		}
		return false;
	}

	public boolean dependsFactionVariable(final String key) {
		for (final Term term : terms) {
			if (term != null && term.dependsFactionVariable(key)) {
				return true;
			}
		}
		return false;
	}

	public void renameFactionVariable(final String oldKey, final String newKey) {
		for (final Term term : terms) {
			if (term != null) {
				term.renameFactionVariable(oldKey, newKey);
			}
		}
	}

	public void clearVariables() {
		for (final Term term : terms) {
			if (term != null) {
				term.clearVariables();
			}
		}
	}

	/**
	 * Deep copy of the terms, keeping the negation. The copy is not initialised.
	 */
	public Term copy() {
		final Term[] copies = new Term[terms.length];
		for (int i = 0; i < terms.length; i++) {
			copies[i] = terms[i] == null ? null : terms[i].copy();
		}
		return newPredicate(copies);
	}

	/**
	 * Copy whose fleet client terms stand for the given client fleet.
	 */
	public Term bindFleetClient(final Fleet fc) {
		final Term[] bound = new Term[terms.length];
		for (int i = 0; i < terms.length; i++) {
			bound[i] = terms[i] == null ? null : terms[i].bindFleetClient(fc);
		}
		return newPredicate(bound);
	}

	private Predicate newPredicate(final Term[] newTerms) {
		final Predicate predicate;
		try {
			// Every predicate has a public no-argument constructor, which the editor menus use too.
			predicate = getClass().getConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot copy " + getClass(), e);
		}
		predicate.setTerms(newTerms);
		predicate.setNegation(negation);
		return predicate;
	}

	/**
	 * Writes the predicate as html, its name linked under key and each term linked under key.i,
	 * and puts an editor for each term slot under the same key.i.
	 */
	public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
		if (negation) {
			sb.append("&not;");
		}
		TermEditorUtil.appendLink(sb, key, getName());
		sb.append("(");
		for (int i = 0; i < terms.length; i++) {
			final int index = i;
			final String termKey = key + "." + i;
			editors.put(termKey, new TermEditor() {
				@Override
				public void set(final Term term) {
					terms[index] = term;
				}

				@Override
				public TermType getType() {
					return getTermType(index);
				}

				@Override
				public Term get() {
					return terms[index];
				}
			});
			sb.append(i == 0 ? " " : ", ");
			if (terms[i] == null) {
				TermEditorUtil.appendLink(sb, termKey, "?");
			} else {
				terms[i].prepareEditors(termKey, editors, sb);
			}
		}
		sb.append(terms.length == 0 ? ")" : " )");
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		if (negation) {
			sb.append("¬");
		}
		sb.append(getName()).append("(");
		for (int i = 0; i < terms.length; i++) {
			sb.append(i == 0 ? " " : ", ").append(terms[i]);
		}
		sb.append(terms.length == 0 ? ")" : " )");
		return sb.toString();
	}

	/**
	 * Compares two values of a test: a missing value makes the test Unknown.
	 */
	protected static Truth equal(final Object first, final Object second) {
		if (first == null || second == null) {
			return Truth.Unknown;
		}
		return Truth.valueOf(first.equals(second));
	}
}
