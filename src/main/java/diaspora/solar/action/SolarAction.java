/*
 * Base contract for named solar actions, extended by object and point variants.
 */
package diaspora.solar.action;

public interface SolarAction {
	public String getName();
}
