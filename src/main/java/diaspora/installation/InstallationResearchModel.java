package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.research.Facility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * Research modules of an installation and the facilities built in them. Built research modules
 * are handed out to the facilities by checkAllocation, and each facility then constructs up to its
 * allocation.
 */
public class InstallationResearchModel extends AbstractInstallationGenericModel
{
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 2l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList<ManifestItem>();
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_SCIENTIFIC, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_CONTROL_SYSTEMS, 1));
		DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	private List<Facility> facilities = new LinkedList<Facility>();
	private boolean contentsRecovered = false;
	private InstallationResearchConfigurationPanel configurationPanel;

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
		contentsRecovered = false;
		for(Facility facility : facilities)
			facility.init(context, installation);
	}

	@Override
	public void recover()
	{
		super.recover();
		// Like the module construction, the contents are recovered once per init.
		if(contentsRecovered)
			return;
		contentsRecovered = true;
		for(Facility facility : new ArrayList<Facility>(facilities))
			facility.recover();
	}

	public List<Facility> getFacilities()
	{
		return facilities;
	}

	/**
	 * Bean setter used when loading and building installations; the facilities are initialized
	 * by init.
	 */
	public void setFacilities(List<Facility> facilities)
	{
		this.facilities = facilities;
	}

	/**
	 * Research modules specified but not yet claimed by a facility's specification.
	 */
	public long getSpecifiedFreeModules()
	{
		long total = 0L;
		for(Facility facility : facilities)
			total += facility.getSpecifiedModules();
		return specifiedModules - total;
	}

	/**
	 * Adds a new facility, starts its construction and hands it research modules. A null facility,
	 * as a vacant design creates, is ignored.
	 */
	public void addFacility(Facility facility)
	{
		if(facility == null)
			return;
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			facilities.add(facility);
			facility.init(context, installation);
			facility.recover();
			installation.getInstallationContainer().fireFacilityAdded(facility);
			if(configurationPanel != null)
				configurationPanel.addFacility(facility);
			checkAllocation();
			fireTaskUpdated();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * The research configuration panel of this installation, created on first use. It is told of
	 * added and removed facilities and of task changes.
	 */
	public InstallationResearchConfigurationPanel getConfigurationPanel()
	{
		if(!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Cannot get configuration panel outside swing thread");
		if(configurationPanel == null)
			configurationPanel = new InstallationResearchConfigurationPanel(installation, context);
		return configurationPanel;
	}

	/**
	 * Called by a facility that destroys itself.
	 */
	public void removeFacility(Facility facility)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(facilities.remove(facility))
			{
				installation.getInstallationContainer().fireFacilityRemoved(facility);
				if(configurationPanel != null)
					configurationPanel.removeFacility(facility);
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
	 * True once every facility is built to its specified size.
	 */
	public boolean areFacilitiesComplete()
	{
		for(Facility facility : facilities)
		{
			if(!facility.isComplete() || facility.getModules() != facility.getSpecifiedModules())
				return false;
		}
		return true;
	}

	/**
	 * Hands built research modules that no facility holds yet to facilities whose allocation is
	 * short of their specification. Suspended facilities first give back the allocation they have
	 * not built on.
	 */
	public void checkAllocation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(installation == null || installation.isDestroyed())
				return;
			for(Facility facility : facilities)
			{
				if(facility.isSuspended() && facility.getAllocatedModules() > facility.getModules())
					facility.updateAllocatedModules(facility.getModules());
			}
			long free = modules - getFacilityAllocatedModules();
			for(Facility facility : facilities)
			{
				if(free <= 0L)
					break;
				if(facility.isSuspended())
					continue;
				final long wanted = facility.getSpecifiedModules() - facility.getAllocatedModules();
				if(wanted > 0L)
				{
					final long granted = Math.min(wanted, free);
					facility.updateAllocatedModules(facility.getAllocatedModules() + granted);
					free -= granted;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	private long getFacilityAllocatedModules()
	{
		long total = 0L;
		for(Facility facility : facilities)
			total += Math.max(facility.getModules(), facility.getAllocatedModules());
		return total;
	}

	/**
	 * Tells the configuration panel, once there is one, that facility work changed.
	 */
	public void fireTaskUpdated()
	{
		if(configurationPanel != null)
			configurationPanel.fireTaskUpdated();
	}

	/**
	 * Newly built research modules can be handed to the facilities at once.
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
		return "Research";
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
	 * Only modules no facility holds may be deconstructed.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		return modules - getFacilityAllocatedModules();
	}

	/**
	 * Modules no facility holds are lost first; the rest is taken from the facilities in proportion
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
			long fromFacilities = modulesDestroyed - Math.max(0L, modules - getFacilityAllocatedModules());
			long facilityModules = 0L;
			for(Facility facility : facilities)
				facilityModules += facility.getModules();
			if(fromFacilities > 0L && facilityModules > 0L)
			{
				long remaining = fromFacilities;
				for(Facility facility : new ArrayList<Facility>(facilities))
				{
					if(remaining <= 0L)
						break;
					final long share = Math.min(remaining, Math.min(facility.getModules(),
						(long) Math.ceil((double) fromFacilities * facility.getModules() / facilityModules)));
					if(share > 0L)
					{
						facility.destroyModules(share);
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
