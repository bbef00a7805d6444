/*
 * Models an installation's accommodation modules, each of which houses five inhabitants. Adding or
 * removing modules goes through incModules under the model's lock. A removal is refused when the
 * container's inhabitants would no longer fit in its total accommodation; otherwise the base class
 * applies the change. Destroying modules first kills a share of the inhabitants in proportion to
 * the accommodation lost, then lowers the count. The construction cost and the deconstruction
 * refund are fixed static lists of the same seven freight types and quantities.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class InstallationAccommodationModel extends AbstractInstallationGenericModel
{
	/**
	 * The l suffix on 16 makes the product long, which gives 3 * 16 * 1024 * 1024 = 50,331,648.
	 */
	private static final long BASE_CONSTRUCTION_TIME_MILLANS =3*16l*1024*1024;
	public static final int INHABITANTS_PER_MODULE = 5;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	/**
	 * The refund lists the same freight types and quantities, in the same order, as the
	 * construction manifest.
	 */
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList();
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_LIFE_SUPPORT, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_FURNISHINGS, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONSUMER_ELECTRONICS, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_COMMUNICATIONS, 1));
		DECONSTRUCTION_REFUND = new LinkedList();
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_LIFE_SUPPORT, 2));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_PREFAB, 2));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_FURNISHINGS, 2));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_CONSUMER_ELECTRONICS, 1));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		DECONSTRUCTION_REFUND.add(new FreightItem(FreightType.PRODUCTS_COMMUNICATIONS, 1));
	}

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
	}

	@Override
	public void setModules(long modules)
	{
		super.setModules(modules);
	}

	/**
	 * Five inhabitants per module, so 4 modules give a capacity of 20. The count is read without
	 * taking the lock.
	 */
	public long getInhabitantCapacity()
	{
		return modules * INHABITANTS_PER_MODULE;
	}

	/**
	 * Deliberately empty, so module changes in this model send no notification from here.
	 */
	@Override
	protected void fireModulesUpdated() {}

	@Override
	protected long getBaseConstructionTimeMillans()
	{
		return BASE_CONSTRUCTION_TIME_MILLANS;
	}

	/**
	 * Zero means every accommodation module may be removed.
	 */
	@Override
	public long getMinimumModules()
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return "Accommodation";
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
	 * Every built module may be deconstructed; the inhabitant check in incModules is the only
	 * limit.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		return modules;
	}

	/**
	 * The lock is reentrant, so destroy can call through here while it already holds the lock. The
	 * accommodation check runs first, and if it refuses, the base module count is left unchanged
	 * and false is returned.
	 */
	@Override
	protected boolean incModules(long val)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(!incrementAccommodation(val * INHABITANTS_PER_MODULE))
				return false;
			return super.incModules(val);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Only checks and changes nothing. Any positive value passes. Otherwise the inhabitants must
	 * fit into the total accommodation plus val: with 12 inhabitants and 20 accommodation,
	 * removing one module (val -5) passes because 12 <= 15, but removing two fails because 12 >
	 * 10.
	 */
	private boolean incrementAccommodation(long val)
	{
		if(val > 0)
			return true;
		if(installation.getInstallationContainer().getTotalInhabitants() <= installation.getInstallationContainer().getTotalAccommodation() + val)
			return true;
		return false;
	}

	/**
	 * Destroys all modules while holding the lock, so the count cannot change between reading it
	 * and destroying.
	 */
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
	public void destroyModules(long modulesDestroyed)
	{
		// Zero or negative counts do nothing.
		if(modulesDestroyed > 0)
		{
			// Kills are proportional to the share of accommodation lost: 12 inhabitants, 20
			// accommodation and 1 module destroyed give 12 * 5 / 20 = 3. The result is truncated
			// toward zero. With zero total accommodation, the double division gives infinity or
			// NaN, and the cast turns these into Long.MAX_VALUE or 0.
			final double killProportion = (double)installation.getInstallationContainer().getTotalInhabitants() * (double)(modulesDestroyed * INHABITANTS_PER_MODULE) / (double)installation.getInstallationContainer().getTotalAccommodation();
			final long killedInhabitants = (long)killProportion;
			// Killing happens before incModules, so the inhabitant check there sees the reduced
			// population.
			installation.getInstallationContainer().killInhabitants(killedInhabitants);
			incModules(-modulesDestroyed);
		}
	}

	/**
	 * Copies only the module, specified and allocated counts into a fresh model; init is not
	 * called on the copy.
	 */
	public InstallationAccommodationModel copy()
	{
		InstallationAccommodationModel model = new InstallationAccommodationModel();
		model.setModules(modules);
		model.setSpecifiedModules(specifiedModules);
		model.setAllocatedModules(allocatedModules);
		return model;
	}
}
