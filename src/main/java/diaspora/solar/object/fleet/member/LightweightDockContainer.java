/*
 * Callback that LightweightDockModel calls after a docked member has been added or removed.
 */
package diaspora.solar.object.fleet.member;

public interface LightweightDockContainer {

	  public void fireDockContentsChanged();
	
}
