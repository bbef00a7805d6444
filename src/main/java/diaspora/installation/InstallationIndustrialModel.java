package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.factory.Factory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Industrial modules of an installation and the factories built in them. Built industrial modules
 * are handed out to the factories by checkAllocation, and each factory then constructs up to its
 * allocation.
 */
public class InstallationIndustrialModel extends AbstractInstallationGenericModel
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
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	private List<Factory> factories = new LinkedList<Factory>();
	private boolean contentsRecovered = false;

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
		contentsRecovered = false;
		for(Factory factory : factories)
			factory.init(context, installation);
	}

	@Override
	public void recover()
	{
		super.recover();
		// Like the module construction, the contents are recovered once per init.
		if(contentsRecovered)
			return;
		contentsRecovered = true;
		for(Factory factory : new ArrayList<Factory>(factories))
			factory.recover();
	}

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
			if(factories.remove(factory))
			{
				installation.getInstallationContainer().fireFactoryRemoved(factory);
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
		for(Factory factory : factories)
		{
			if(!factory.isComplete() || factory.getModules() != factory.getSpecifiedModules())
				return false;
		}
		return true;
	}

	/**
	 * Hands built industrial modules that no factory holds yet to factories whose allocation is
	 * short of their specification. Factories with construction suspended first give back the
	 * allocation they have not built on.
	 */
	public void checkAllocation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(installation == null || installation.isDestroyed())
				return;
			for(Factory factory : factories)
			{
				if(factory.isConstructionSuspended() && factory.getAllocatedModules() > factory.getModules())
					factory.updateAllocatedModules(factory.getModules());
			}
			long free = modules - getFactoryAllocatedModules();
			for(Factory factory : factories)
			{
				if(free <= 0L)
					break;
				if(factory.isConstructionSuspended())
					continue;
				final long wanted = factory.getSpecifiedModules() - factory.getAllocatedModules();
				if(wanted > 0L)
				{
					final long granted = Math.min(wanted, free);
					factory.updateAllocatedModules(factory.getAllocatedModules() + granted);
					free -= granted;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	private long getFactoryAllocatedModules()
	{
		long total = 0L;
		for(Factory factory : factories)
			total += Math.max(factory.getModules(), factory.getAllocatedModules());
		return total;
	}

	/**
	 * Tells the installation's holder that factory work changed.
	 */
	public void fireTaskUpdated()
	{
		if(installation != null && installation.getInstallationContainer() != null)
			installation.getInstallationContainer().fireHullModelUpdated();
	}

	/**
	 * Newly built industrial modules can be handed to the factories at once.
	 */
	@Override
	protected void fireModulesUpdated()
	{
		checkAllocation();
	}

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

	/**
	 * Only modules no factory holds may be deconstructed.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		return modules - getFactoryAllocatedModules();
	}

	/**
	 * Modules no factory holds are lost first; the rest is taken from the factories in proportion
	 * to their size, rounding up.
	 */
	@Override
	public void destroyModules(long modulesDestroyed)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(modulesDestroyed <= 0)
				return;
			modulesDestroyed = Math.min(modules, modulesDestroyed);
			long fromFactories = modulesDestroyed - Math.max(0L, modules - getFactoryAllocatedModules());
			long factoryModules = 0L;
			for(Factory factory : factories)
				factoryModules += factory.getModules();
			if(fromFactories > 0L && factoryModules > 0L)
			{
				long remaining = fromFactories;
				for(Factory factory : new ArrayList<Factory>(factories))
				{
					if(remaining <= 0L)
						break;
					final long share = Math.min(remaining, Math.min(factory.getModules(),
						(long) Math.ceil((double) fromFactories * factory.getModules() / factoryModules)));
					if(share > 0L)
					{
						factory.destroyModules(share);
						remaining -= share;
					}
				}
			}
			incModules(-modulesDestroyed);
		}
		finally
		{
			lock.unlock();
		}
	}
}
