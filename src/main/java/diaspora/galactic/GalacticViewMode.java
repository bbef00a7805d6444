/*
 * Enumerates the five modes of the galactic view.
 */
package diaspora.galactic;

public enum GalacticViewMode {
	Attitude,
	Faction,
	Alliance,
	Remarkable,
	Scanned
}
