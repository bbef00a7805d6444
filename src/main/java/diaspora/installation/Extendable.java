package diaspora.installation;

/**
 * Something sized in modules whose specified size can be changed step by step, such as a module
 * type of an installation, a factory, a facility or equipment.
 */
public interface Extendable
{
	/**
	 * These are the built modules, which may differ from the specified target.
	 */
	public long getModules();

	public long getSpecifiedModules();

	/**
	 * Changes the specified modules by a delta and returns the new specified count.
	 */
	public long incAndGetSpecifiedModules(long modulesDelta);
}
