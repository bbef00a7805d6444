/*
 * Read-only dock load and capacity pair, shown by DockSummaryRenderer.
 */
package diaspora.solar.object.fleet.member;

public interface DockSummary {

	long getDockLoad();

	long getDockCapacity();
	
}
