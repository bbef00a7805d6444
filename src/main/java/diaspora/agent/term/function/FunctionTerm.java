package diaspora.agent.term.function;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A term that computes its value from its argument terms, such as Add( num, num ). The typed
 * subclasses say how many arguments they take and of which types, and compute the value; an
 * argument that is missing or yields null makes the value null.
 */
public abstract class FunctionTerm implements Term {

    /**
     * Each subclass constructor sizes this to its argument count; entries stay null until set. The
     * walks below assume the array itself is not null.
     */
    protected Term[] terms;

    protected FunctionTerm(final Term[] terms) {
        this.terms = terms;
    }

    public Term[] getTerms() {
        return terms;
    }

    public void setTerms(final Term[] terms) {
        this.terms = terms;
    }

    /**
     * The name shown for the function, such as "Add".
     */
    public abstract String getName();

    /**
     * The type of the argument at the index, or null past the last argument.
     */
    public abstract TermType getTermType(int index);

    /**
     * A new function of this kind, whose arguments are then set by copy and bindFleetClient. Every
     * function has a public no-argument constructor, which the editor menus use too.
     */
    protected FunctionTerm create() {
        try {
            // A subclass without a public no-argument constructor builds fine but fails here, on
            // its first copy or bind.
            return getClass().getConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + getClass(), e);
        }
    }

    /**
     * The argument at the index if it is a term of the given type, else null.
     */
    protected final <T extends Term> T getTerm(final int index, final Class<T> type) {
        // An index out of range and an argument of the wrong term type both read as missing, so
        // evaluate yields null instead of throwing.
        if (terms == null || index < 0 || index >= terms.length) {
            return null;
        }
        return type.isInstance(terms[index]) ? type.cast(terms[index]) : null;
    }

    @Override
    public void init(final Agent agent) {
        for (Term term : terms) {
            if (term != null) {
                term.init(agent);
            }
        }
    }

    @Override
    public void recover(final RecoveryYellowPages pages) {
        for (Term term : terms) {
            if (term != null) {
                term.recover(pages);
            }
        }
    }

    @Override
    public Term copy() {
        final FunctionTerm copy = create();
        // A deep copy: each argument is copied, so editing the copy's arguments leaves this term
        // unchanged.
        final Term[] copies = new Term[terms.length];
        for (int i = 0; i < terms.length; i++) {
            copies[i] = terms[i] == null ? null : terms[i].copy();
        }
        copy.setTerms(copies);
        return copy;
    }

    @Override
    public Term bindFleetClient(final Fleet client) {
        // Builds a new function rather than changing this one; each argument decides for itself
        // how it binds.
        final FunctionTerm bound = create();
        final Term[] boundTerms = new Term[terms.length];
        for (int i = 0; i < terms.length; i++) {
            boundTerms[i] = terms[i] == null ? null : terms[i].bindFleetClient(client);
        }
        bound.setTerms(boundTerms);
        return bound;
    }

    @Override
    public boolean depends(final String key) {
        // True if any argument depends on the key; a function with no arguments gives false.
        for (Term term : terms) {
            if (term != null && term.depends(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dependsFactionVariable(final String key) {
        for (Term term : terms) {
            if (term != null && term.dependsFactionVariable(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void renameFactionVariable(final String oldKey, final String newKey) {
        for (Term term : terms) {
            if (term != null) {
                term.renameFactionVariable(oldKey, newKey);
            }
        }
    }

    @Override
    public void clearVariables() {
        for (Term term : terms) {
            if (term != null) {
                term.clearVariables();
            }
        }
    }

    /**
     * Writes "Name( a, b )": the name is this term's link, and argument i is edited under the key
     * "key.i". A missing argument shows as a "?" link so that it can be set.
     */
    @Override
    public void prepareEditors(final String key, final Map<String, TermEditor> editors, final StringBuilder sb) {
        TermEditorUtil.appendLink(sb, key, getName());
        sb.append("( ");
        for (int i = 0; i < terms.length; i++) {
            // Each editor keeps its own index, so it reads and writes only its own argument.
            final int index = i;
            final String termKey = key + "." + i;
            editors.put(termKey, new TermEditor() {

                @Override
                public void set(final Term term) {
                    // Reads the field at every call, so an editor follows a later setTerms but
                    // needs the index to stay in range.
                    terms[index] = term;
                }

                @Override
                public Term get() {
                    return terms[index];
                }

                @Override
                public TermType getType() {
                    return getTermType(index);
                }
            });
            // An unset argument still gets its editor above, so the "?" link can set it.
            if (terms[i] == null) {
                TermEditorUtil.appendLink(sb, termKey, "?");
            } else {
                terms[i].prepareEditors(termKey, editors, sb);
            }
            // A comma goes only between arguments; a function without arguments shows as "Name(
            // )".
            if (i < terms.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(" )");
    }

    /**
     * For example "Add( 1, SPEED )".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getName()).append("( ");
        for (int i = 0; i < terms.length; i++) {
            sb.append(terms[i] == null ? "?" : terms[i].toString());
            if (i < terms.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append(" )").toString();
    }
}
