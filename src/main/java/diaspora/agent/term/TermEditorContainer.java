package diaspora.agent.term;

/**
 * A view that shows terms through TermEditors; it redraws the terms of the given context after an
 * editor has replaced one.
 */
public interface TermEditorContainer {

    /**
     * termContext names the terms to redraw; it is passed through as given.
     */
    public void refreshTermEditor(Object termContext);
}
