package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.solar.object.fleet.member.MobileHullConstruction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shipyard modules of an installation and the queue of hulls ordered from them. Each module gives
 * MODULE_USABLE_VOLUME of building capacity; hulls are started in queue order while their volume
 * fits into the capacity left by the hulls already under construction, and are launched once
 * their construction is complete.
 */
public class InstallationShipyardModel extends AbstractInstallationGenericModel
{
	/**
	 * 3 * 16 * 1024 * 1024 = 50,331,648 millans.
	 */
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 3l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	/**
	 * Real time between checks of the queue for hulls to start or launch.
	 */
	private static final long QUEUE_CHECK_MILLIS = 5000L;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList<ManifestItem>();
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_DROIDS, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_TOOLS, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	private List<MobileHullConstruction> contents = new LinkedList<MobileHullConstruction>();
	private final List<InstallationShipyardView> views = new CopyOnWriteArrayList<InstallationShipyardView>();
	/**
	 * Guarded by the lock; keeps at most one queue check pending.
	 */
	private boolean queueCheckScheduled = false;
	private boolean contentsRecovered = false;

	private final Runnable queueCheck = new Runnable()
	{
		@Override
		public void run()
		{
			final ReentrantLock lock = getLock();
			lock.lock();
			try
			{
				// Cleared before checking so checkQueue can schedule the next run.
				queueCheckScheduled = false;
				checkQueue();
			}
			finally
			{
				lock.unlock();
			}
		}

		@Override
		public String toString()
		{
			return "InstallationShipyardModel.queueCheck";
		}
	};

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
		// Reset so the next recover recovers the orders again.
		contentsRecovered = false;
		for(MobileHullConstruction construction : contents)
			construction.init(context, installation.getInstallationContainer());
	}

	@Override
	public void recover()
	{
		super.recover();
		// Like the module construction, the orders are recovered once per init.
		if(contentsRecovered)
			return;
		contentsRecovered = true;
		for(MobileHullConstruction construction : contents)
			construction.recover();
		// Recovered orders may be ready to start or launch.
		checkQueue();
	}

	public List<MobileHullConstruction> getContents()
	{
		return contents;
	}

	/**
	 * Bean setter used when loading; the constructions are initialized by init.
	 */
	public void setContents(List<MobileHullConstruction> contents)
	{
		this.contents = contents;
	}

	/**
	 * Volume of hull the built modules can hold under construction.
	 */
	public long getShipyardCapacity()
	{
		// Example: 3 modules give 3 * MODULE_USABLE_VOLUME.
		return modules * InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	/**
	 * Volume of hull the specified modules will hold; the largest hull that may be ordered.
	 */
	public long getSpecifiedShipyardCapacity()
	{
		return specifiedModules * InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	/**
	 * Volume of the hulls under construction.
	 */
	public long getShipyardLoad()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			long load = 0L;
			for(MobileHullConstruction construction : contents)
			{
				if(construction.getInstallationConstruction().isConstructionStarted())
					load += construction.getVolume();
			}
			return load;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Queues a hull at the end of the orders.
	 * 
	 * @throws InstallationShipyardOverflowException if the hull is larger than the specified
	 *             capacity of the shipyard
	 */
	public void add(MobileHullConstruction construction) throws InstallationShipyardOverflowException
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Checked against the specified capacity, not the built one, so a hull may wait for
			// modules still to be built but is refused if it could never fit.
			if(construction.getVolume() > getSpecifiedShipyardCapacity())
				throw new InstallationShipyardOverflowException("Hull volume " + construction.getVolume()
					+ " exceeds shipyard capacity " + getSpecifiedShipyardCapacity());
			contents.add(construction);
			// Initialized after it is in the list, with the installation's container.
			construction.init(context, installation.getInstallationContainer());
			fireContentsChanged();
			checkQueue();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Takes a hull out of the orders; the caller decides what happens to it.
	 */
	public void remove(MobileHullConstruction construction)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(contents.remove(construction))
			{
				fireContentsChanged();
				checkQueue();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Moves the order at index from to index to, shifting the orders between them by one.
	 * Example: orders A B C D with shift(0, 2) become B C A D.
	 */
	public void shift(int from, int to)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(from < 0 || to < 0 || from >= contents.size() || to >= contents.size() || from == to)
				return;
			// Reordering does not start hulls at once; the next queue check uses the new order.
			contents.add(to, contents.remove(from));
			fireContentsChanged();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Reports a change in an order, such as its designation or suspension, to the views.
	 */
	public void update(MobileHullConstruction construction)
	{
		// The row is the order's index in the model's list, which the views' snapshots follow.
		final int row = contents.indexOf(construction);
		if(row >= 0)
		{
			for(InstallationShipyardView view : views)
				view.orderUpdated(row);
		}
	}

	/**
	 * Launches finished hulls and starts queued ones, in order, while they fit into the capacity
	 * left by the hulls under construction. A hull whose construction is suspended is not
	 * started; a queued hull too large for the capacity left waits, but smaller ones behind it may
	 * start. Runs again every few seconds while orders remain.
	 */
	public void checkQueue()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(installation == null || installation.isDestroyed())
				return;

			boolean changed = false;
			// Iterates a copy because launched hulls are removed from contents inside the loop.
			for(MobileHullConstruction construction : new ArrayList<MobileHullConstruction>(contents))
			{
				final InstallationConstruction installationConstruction = construction.getInstallationConstruction();
				if(installationConstruction.isConstructionStarted())
				{
					// Updated before testing completion so the test sees current state.
					installationConstruction.update();
					if(installationConstruction.isRealEstateComplete()
						&& installationConstruction.areModulesComplete()
						&& installationConstruction.areFittingsComplete())
					{
						contents.remove(construction);
						construction.launch();
						changed = true;
					}
				}
			}

			// Computed after launches so capacity they freed can be used at once. If modules were
			// destroyed under running hulls this is negative and nothing starts.
			long free = getShipyardCapacity() - getShipyardLoad();
			for(MobileHullConstruction construction : contents)
			{
				final InstallationConstruction installationConstruction = construction.getInstallationConstruction();
				if(!installationConstruction.isConstructionStarted()
					&& !installationConstruction.getInstallation().getRealEstateModel().isConstructionSuspended()
					&& construction.getVolume() <= free)
				{
					installationConstruction.startConstruction();
					// Reduced here because the load is not read again in this pass; without it
					// several hulls could claim the same capacity.
					free -= construction.getVolume();
					changed = true;
				}
			}

			if(changed)
				fireContentsChanged();

			// Keeps polling while orders remain and stops on an empty queue; add starts it again.
			if(!contents.isEmpty() && !queueCheckScheduled)
			{
				queueCheckScheduled = true;
				context.getTaskManager().scheduleReal(queueCheck, QUEUE_CHECK_MILLIS);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	void addView(InstallationShipyardView view)
	{
		views.add(view);
	}

	void removeView(InstallationShipyardView view)
	{
		views.remove(view);
	}

	private void fireContentsChanged()
	{
		// The container may be absent before init.
		if(installation != null && installation.getInstallationContainer() != null)
			installation.getInstallationContainer().fireShipyardContentsChanged();
		for(InstallationShipyardView view : views)
			view.contentsChanged();
	}

	/**
	 * A change in capacity may let queued hulls start.
	 */
	@Override
	protected void fireModulesUpdated()
	{
		for(InstallationShipyardView view : views)
			view.contentsChanged();
		// Before init there is no context to schedule with, so the queue is not checked.
		if(context != null)
			checkQueue();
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
		return "Shipyard";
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
	 * Only modules not holding hulls under construction may be deconstructed.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		// Ceiling division: with a usable volume of 100 per module, a load of 250 occupies 3
		// modules, so only the rest may go.
		return modules - (getShipyardLoad() + InstallationRealEstateModel.MODULE_USABLE_VOLUME - 1) / InstallationRealEstateModel.MODULE_USABLE_VOLUME;
	}

	/**
	 * Removes modules without recovering their materials. Hulls already under construction carry
	 * on.
	 */
	@Override
	public void destroyModules(long modulesDestroyed)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Clamped to the built modules so the count never goes below zero.
			if(modulesDestroyed > 0)
				incModules(-Math.min(modules, modulesDestroyed));
		}
		finally
		{
			lock.unlock();
		}
	}
}
