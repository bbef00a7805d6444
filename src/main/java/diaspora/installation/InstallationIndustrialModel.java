/*
 * Keeps the industrial module type of an installation and the list of factories placed in it. The
 * protected hook overrides map the contents base class's abstract steps onto the matching Factory
 * calls. This class supplies the per-module construction manifest, the refund, the base time and a
 * zero minimum. Factories arrive as a whole list through setFactories and leave one at a time
 * through removeFactory. Each removal holds the model's lock, fires a container event, reallocates
 * the built modules and sends a hull-model update notice.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.factory.Factory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Industrial modules of an installation and the factories built in them. Built industrial modules
 * are handed out to the factories by checkAllocation, and each factory then constructs up to its
 * allocation.
 */
public class InstallationIndustrialModel extends AbstractInstallationContentsModel<Factory>
{
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 2l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList<ManifestItem>();
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		// The refund copies each manifest entry's type and volume, so deconstructing returns what
		// construction consumed.
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	/**
	 * This is the live list shared with the base class through getContents. setFactories stores
	 * the given list itself rather than a copy, and getFactories hands out the same object.
	 */
	private List<Factory> factories = new LinkedList<Factory>();

	public List<Factory> getFactories()
	{
		return factories;
	}

	/**
	 * Bean setter used when loading and building installations; the factories are initialized
	 * by init.
	 */
	public void setFactories(List<Factory> factories)
	{
		this.factories = factories;
	}

	/**
	 * Called by a factory that destroys itself.
	 */
	public void removeFactory(Factory factory)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// remove returns false for a factory that is not in the list, such as on a repeated
			// call for the same factory. The event, reallocation and notice then happen only once
			// per factory.
			if(factories.remove(factory))
			{
				installation.getInstallationContainer().fireFactoryRemoved(factory);
				// Reallocation runs after the removal, so the modules that factory held can be
				// handed to the remaining factories before listeners are told.
				checkAllocation();
				fireTaskUpdated();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * True once every factory is built to its specified size.
	 */
	public boolean areFactoriesComplete()
	{
		return areContentsComplete();
	}

	/**
	 * Tells the installation's holder that factory work changed.
	 */
	public void fireTaskUpdated()
	{
		// Nothing fires without an installation and a container. Factory work is reported through
		// the container's general hull-model event, not a factory-specific one.
		if(installation != null && installation.getInstallationContainer() != null)
			installation.getInstallationContainer().fireHullModelUpdated();
	}

	@Override
	protected long getBaseConstructionTimeMillans()
	{
		return BASE_CONSTRUCTION_TIME_MILLANS;
	}

	@Override
	public long getMinimumModules()
	{
		// Zero lets an installation be specified with no industrial modules at all.
		return 0;
	}

	@Override
	public String getName()
	{
		return "Industrial";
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
	protected List<Factory> getContents()
	{
		// Returning the live list means the base class sees removals made by removeFactory at
		// once.
		return factories;
	}

	@Override
	protected void initContent(Factory factory, DiasporaContext context, Installation installation)
	{
		factory.init(context, installation);
	}

	@Override
	protected void recoverContent(Factory factory)
	{
		factory.recover();
	}

	@Override
	protected boolean isContentComplete(Factory factory)
	{
		return factory.isComplete();
	}

	@Override
	protected boolean isContentSuspended(Factory factory)
	{
		// Suspension is read from the factory's construction-suspended flag.
		return factory.isConstructionSuspended();
	}

	@Override
	protected long getContentAllocatedModules(Factory factory)
	{
		return factory.getAllocatedModules();
	}

	@Override
	protected void updateContentAllocatedModules(Factory factory, long allocatedModules)
	{
		factory.updateAllocatedModules(allocatedModules);
	}

	@Override
	protected void destroyContentModules(Factory factory, long modulesDestroyed)
	{
		factory.destroyModules(modulesDestroyed);
	}
}
