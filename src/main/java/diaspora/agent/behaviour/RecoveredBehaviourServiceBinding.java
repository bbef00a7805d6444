/*
 * Holds the UIDs of a service and a client fleet, and recover looks both up in a
 * RecoveryYellowPages to rebuild a BehaviourServiceBinding.
 */
package diaspora.agent.behaviour;

import diaspora.agent.service.Service;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

public class RecoveredBehaviourServiceBinding
{
	private final String serviceUID;
	private final String clientUID;
	
	public RecoveredBehaviourServiceBinding(String serviceUID, String clientUID)
	{
		this.serviceUID = serviceUID;
		this.clientUID = clientUID;
	}
	
	public BehaviourServiceBinding recover(RecoveryYellowPages yp)
	{
		// Returns null when either UID is missing or either lookup finds nothing.
		if( serviceUID == null || clientUID == null )
			return null;
		Service service = yp.getService(serviceUID);
		Fleet client = yp.getFleet(clientUID);
		if( service == null || client == null )
			return null;
		return new BehaviourServiceBinding(service, client);
	}
}
