package diaspora.agent.term;

/**
 * Edits one slot of a term tree: reads the term in the slot, replaces it, and tells which type of
 * term the slot takes.
 */
public interface TermEditor {

    public void set(Term term);

    public Term get();

    /**
     * The type of term this slot takes.
     */
    public TermType getType();
}
