package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.research.Facility;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * Research modules of an installation and the facilities built in them. Built research modules
 * are handed out to the facilities by checkAllocation, and each facility then constructs up to its
 * allocation.
 */
public class InstallationResearchModel extends AbstractInstallationContentsModel<Facility>
{
	/**
	 * 2 * 16 * 1024 * 1024 = 33,554,432 millans.
	 */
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

	/**
	 * Replaced as a whole by setFacilities.
	 */
	private List<Facility> facilities = new LinkedList<Facility>();
	private InstallationResearchConfigurationPanel configurationPanel;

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
		// Negative when facilities specify more modules than this model; the table shows that as
		// zero.
		return specifiedModules - total;
	}

	/**
	 * Adds a new facility, starts its construction and hands it research modules. A null facility,
	 * as a vacant design creates, is ignored.
	 */
	public void addFacility(Facility facility)
	{
		// Returns before taking the lock.
		if(facility == null)
			return;
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			facilities.add(facility);
			// The facility is initialized and recovered before anyone is told of it, and modules
			// are reallocated only after it is in the list, so it gets a share.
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
		// The panel is a Swing component, so it is created and returned only on the event thread;
		// the other methods forward to it only once it exists.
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
			// An unknown or already removed facility makes remove return false, so nothing is
			// fired or reallocated.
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
		return areContentsComplete();
	}

	/**
	 * Tells the configuration panel, once there is one, that facility work changed.
	 */
	public void fireTaskUpdated()
	{
		if(configurationPanel != null)
			configurationPanel.fireTaskUpdated();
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

	@Override
	protected List<Facility> getContents()
	{
		return facilities;
	}

	@Override
	protected void initContent(Facility facility, DiasporaContext context, Installation installation)
	{
		// The same initialization addFacility applies to a new facility.
		facility.init(context, installation);
	}

	@Override
	protected void recoverContent(Facility facility)
	{
		facility.recover();
	}

	@Override
	protected boolean isContentComplete(Facility facility)
	{
		return facility.isComplete();
	}

	@Override
	protected boolean isContentSuspended(Facility facility)
	{
		return facility.isSuspended();
	}

	@Override
	protected long getContentAllocatedModules(Facility facility)
	{
		return facility.getAllocatedModules();
	}

	@Override
	protected void updateContentAllocatedModules(Facility facility, long allocatedModules)
	{
		facility.updateAllocatedModules(allocatedModules);
	}

	@Override
	protected void destroyContentModules(Facility facility, long modulesDestroyed)
	{
		facility.destroyModules(modulesDestroyed);
	}
}
