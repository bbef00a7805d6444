/*
 * Common base of galactic actions, each of which exposes a name.
 */
package diaspora.galactic.action;

public interface GalacticAction {
	public String getName();
}
