/*
 * Models an installation's cargo bay modules, each adding 20 units of freight capacity, which are
 * counted in cargoCapacity. Module changes pass through incModules under the model lock. There the
 * capacity is adjusted first, and a removal is refused unless the container's freight store has at
 * least that much capacity free. How many modules may be deconstructed is limited by the store's
 * free capacity. Destroying modules removes store capacity before lowering the count.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class InstallationCargoBayModel extends AbstractInstallationGenericModel
{
	/**
	 * 2 * 16 * 1024 * 1024 = 33,554,432, computed in long arithmetic.
	 */
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 2l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CARGO_BAY_MODULE_MANIFEST;
	private static final List<FreightItem> CARGO_BAY_MODULE_REFUND;

	static
	{
		CARGO_BAY_MODULE_MANIFEST = new LinkedList();
		CARGO_BAY_MODULE_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CARGO_BAY_MODULE_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
		CARGO_BAY_MODULE_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		// Same items and quantities as the manifest, with control systems listed before heavy
		// machinery.
		CARGO_BAY_MODULE_REFUND = new LinkedList();
		CARGO_BAY_MODULE_REFUND.add(new FreightItem(FreightType.PRODUCTS_PREFAB, 2));
		CARGO_BAY_MODULE_REFUND.add(new FreightItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		CARGO_BAY_MODULE_REFUND.add(new FreightItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
	}

	/**
	 * Kept at 20 per module by setModules and incrementFreightCapacity.
	 */
	private long cargoCapacity = 0l;

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
	}

	@Override
	public void setModules(long modules)
	{
		super.setModules(modules);
		// Overwrites any running total with 20 per module, e.g. 3 modules give 60.
		this.cargoCapacity = 20l * modules;
	}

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
		return "Cargo Bay";
	}

	public long getCargoCapacity()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return cargoCapacity;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Positive changes always apply. A negative change applies only if the store has at least that
	 * much free capacity: removing 2 modules (val -80... see incModules) requires 40 free units
	 * for val -40.
	 */
	private boolean incrementFreightCapacity(long val)
	{
		if(val > 0)
		{
			cargoCapacity += val;
			return true;
		}
		if(installation.getInstallationContainer().getFreightStore().getAvailableCapacity() >= -val)
		{
			cargoCapacity += val;
			return true;
		}
		return false;
	}

	@Override
	public List<ManifestItem> getConstructionManifest()
	{
		return CARGO_BAY_MODULE_MANIFEST;
	}
	
	@Override
	protected List<FreightItem> getConstructionRefund()
	{
		return CARGO_BAY_MODULE_REFUND;
	}

	@Override
	protected long getMaxDeconstruct()
	{
		// Integer division rounds down, so 45 free units allow 2 modules to be deconstructed.
		return installation.getInstallationContainer().getFreightStore().getAvailableCapacity() / 20l;
	}
	
	@Override
	protected boolean incModules(long mod)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Capacity is adjusted before the base count; if the capacity change is refused, the
			// module count stays as it was and false is returned.
			if(!incrementFreightCapacity(mod * 20l))
				return false;
			return super.incModules(mod);
		}
		finally
		{
			lock.unlock();
		}
	}

	public void destroy()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			destroyModules(modules);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void destroyModules(long mod)
	{
		// Zero or negative counts do nothing. The store's capacity is removed before the module
		// count is lowered.
		if(mod > 0)
		{
			installation.getInstallationContainer().getFreightStore().destroyCapacity(mod * 20l);
			incModules(-mod);
		}
	}

	/**
	 * setModules on the copy also recomputes its cargoCapacity from the copied count.
	 */
	public InstallationCargoBayModel copy()
	{
		InstallationCargoBayModel model = new InstallationCargoBayModel();
		model.setModules(modules);
		model.setSpecifiedModules(specifiedModules);
		model.setAllocatedModules(allocatedModules);
		return model;
	}
}
