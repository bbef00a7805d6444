/*
 * Describes recreation modules as one module type of an installation. It sets a per-module
 * manifest of landscaping, prefab, life support and furnishings, a refund that lists the same
 * items, the base construction time and a minimum of zero. Unlike the dock type, it fires no event
 * when its modules change. Destruction holds the model's lock and removes no more modules than are
 * built.
 */
package diaspora.installation;

import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Recreation (landscaped) modules of an installation, which keep its inhabitants content.
 */
public class InstallationRecreationModel extends AbstractInstallationGenericModel
{
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 2l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList<ManifestItem>();
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_LANDSCAPING, 3));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_LIFE_SUPPORT, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_FURNISHINGS, 1));
		DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	/**
	 * The body is empty, so no listener is told when recreation modules change.
	 */
	@Override
	protected void fireModulesUpdated() {}

	@Override
	protected long getBaseConstructionTimeMillans()
	{
		return BASE_CONSTRUCTION_TIME_MILLANS;
	}

	@Override
	public long getMinimumModules()
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return "Recreation";
	}

	@Override
	public List<ManifestItem> getConstructionManifest()
	{
		return CONSTRUCTION_MANIFEST;
	}

	@Override
	protected List<FreightItem> getConstructionRefund()
	{
		return DECONSTRUCTION_REFUND;
	}

	@Override
	protected long getMaxDeconstruct()
	{
		// Every built module may be deconstructed, which fits the zero minimum.
		return modules;
	}

	/**
	 * Removes modules without recovering their materials. Counts of zero or below are ignored.
	 */
	@Override
	public void destroyModules(long modulesDestroyed)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// The clamp keeps the count at zero or above. For example, with 2 built and 10
			// destroyed, incModules is passed -2.
			if(modulesDestroyed > 0)
				incModules(-Math.min(modules, modulesDestroyed));
		}
		finally
		{
			lock.unlock();
		}
	}
}
