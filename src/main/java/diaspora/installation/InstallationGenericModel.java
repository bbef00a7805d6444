package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.ManifestItem;
import diaspora.renderer.TimedTaskProgress;

import java.util.List;

/**
 * One module type of an installation (cargo, dock, shipyard, equipment, accommodation,
 * recreation, industrial, research): built, allocated and specified module counts, and the
 * construction that moves the built count toward the allocation.
 */
public interface InstallationGenericModel extends Extendable
{
	public void init(DiasporaContext context, Installation installation);

	/**
	 * Reschedules construction after a load; runs once per init.
	 */
	public void recover();

	public String getName();

	@Override
	public long getModules();

	public long getAllocatedModules();

	@Override
	public long getSpecifiedModules();

	/**
	 * The fewest modules this type may be specified with.
	 */
	public long getMinimumModules();

	/**
	 * The fewest modules allowed is given by getMinimumModules.
	 */
	public void updateSpecifiedModules(long specifiedModules);

	/**
	 * Installation.checkAllocation only raises this, by no more than the free hull modules.
	 */
	public void updateAllocatedModules(long allocatedModules);

	/**
	 * Materials needed to construct one module.
	 */
	public List<ManifestItem> getConstructionManifest();

	public TimedTaskProgress getConstructionProgress();

	/**
	 * Destroys modules without recovering their materials.
	 */
	public void destroyModules(long modules);

	public void sparesShortfall(double shortfall);

	/**
	 * Installation.scale only calls this with 2 or more.
	 */
	public void scale(int scale);
}
