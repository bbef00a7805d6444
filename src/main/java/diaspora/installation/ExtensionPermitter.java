package diaspora.installation;

/**
 * Decides whether an Extendable may grow by a number of modules, for instance by the free space
 * of its installation.
 */
public interface ExtensionPermitter
{
	/**
	 * Returns true when the extendable may change its specified modules by modulesDelta.
	 */
	public boolean canExtend(Extendable extendable, long modulesDelta);
}
