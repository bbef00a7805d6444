package diaspora.installation;

/**
 * Signals a shipyard order for a hull larger than the shipyard can build.
 */
public class InstallationShipyardOverflowException extends Exception
{
	/**
	 * Thrown by InstallationShipyardModel.add before the order is queued, so the queue stays
	 * unchanged.
	 */
	public InstallationShipyardOverflowException(String message)
	{
		super(message);
	}
}
