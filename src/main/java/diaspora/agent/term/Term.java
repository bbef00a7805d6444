package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * A node of the agent language: a value that conditions, utilities, postconditions and tasks are
 * built from. Each typed sub-interface (FleetTerm, NumberTerm ...) adds the evaluate method that
 * yields its value for an agent.
 */
public interface Term {

    /**
     * Binds the term, and every term under it, to the agent that owns it.
     */
    public void init(Agent agent);

    /**
     * Resolves the game objects that a loaded term names by UID.
     */
    public void recover(RecoveryYellowPages pages);

    /**
     * Deep copy: a change to the copy never reaches this term.
     */
    public Term copy();

    /**
     * Copy in which every FleetClient term stands for the given client fleet.
     */
    public Term bindFleetClient(Fleet client);

    /**
     * True if the term reads the agent belief of this key.
     */
    public boolean depends(String key);

    /**
     * True if the term reads the faction variable of this key.
     */
    public boolean dependsFactionVariable(String key);

    /**
     * Points every read of faction variable oldKey, in this term and the terms under it, at newKey
     * instead. A term that reads no faction variable leaves itself unchanged.
     */
    public void renameFactionVariable(String oldKey, String newKey);

    /**
     * Forgets the game objects (fleets, factions, systems) that constants under this term name, so
     * that the term can be saved as a template for another game.
     */
    public void clearVariables();

    /**
     * Writes the term as HTML in which each editable part is a link whose href is the key of its
     * editor, and puts the editors of the terms under this one into the map. The key given is this
     * term's own: the caller holds the editor that replaces this term.
     */
    public void prepareEditors(String key, Map<String, TermEditor> editors, StringBuilder sb);
}
