package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentType;

import java.util.LinkedList;
import java.util.List;

/**
 * Equipment bay modules of an installation and the equipment (drives, armour, deflectors, EPM)
 * fitted in them. Built bay modules are handed out to the equipment by checkAllocation, and each
 * piece then constructs up to its allocation.
 */
public class InstallationEquipmentBayModel extends AbstractInstallationContentsModel<Equipment>
{
	/**
	 * 2 * 16 * 1024 * 1024 = 33,554,432 millans, the same as the dock and industrial models.
	 */
	private static final long BASE_CONSTRUCTION_TIME_MILLANS = 2l * 16l * 1024 * 1024;
	public static final List<ManifestItem> CONSTRUCTION_MANIFEST;
	private static final List<FreightItem> DECONSTRUCTION_REFUND;

	static
	{
		CONSTRUCTION_MANIFEST = new LinkedList<ManifestItem>();
		// Unlike the dock and industrial manifests, this one has no control systems.
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_PREFAB, 2));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_HEAVY_MACHINERY, 1));
		CONSTRUCTION_MANIFEST.add(new ManifestItem(FreightType.PRODUCTS_POWER_SUPPLIES, 1));
		DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	/**
	 * getEquipment returns this list itself, not a copy.
	 */
	private List<Equipment> equipment = new LinkedList<Equipment>();

	public List<Equipment> getEquipment()
	{
		return equipment;
	}

	/**
	 * Bean setter used when loading and building installations; the equipment is initialized by
	 * init.
	 */
	public void setEquipment(List<Equipment> equipment)
	{
		this.equipment = equipment;
	}

	/**
	 * Armour modules specified, which set the ablative armour a hull wants.
	 */
	public long getSpecifiedArmourModules()
	{
		return getSpecifiedModules(EquipmentType.Armour);
	}

	/**
	 * Deflector field modules specified, which set the mirror field a hull wants.
	 */
	public long getSpecifiedDeflectorModules()
	{
		return getSpecifiedModules(EquipmentType.DeflectorField);
	}

	/**
	 * Sums specified modules, not built ones, over the equipment of one type.
	 */
	private long getSpecifiedModules(EquipmentType type)
	{
		long total = 0L;
		for(Equipment item : equipment)
		{
			if(item.getEquipmentType() == type)
				total += item.getSpecifiedModules();
		}
		return total;
	}

	/**
	 * True once every piece of equipment is built to its specified size.
	 */
	public boolean isEquipmentComplete()
	{
		return areContentsComplete();
	}

	/**
	 * Tells the installation's holder that its equipment changed.
	 */
	public void fireTaskUpdated()
	{
		// The null checks let this run before init attaches an installation and container.
		if(installation != null && installation.getInstallationContainer() != null)
			installation.getInstallationContainer().fireEquipmentUpdated();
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
		return "Equipment";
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
	protected List<Equipment> getContents()
	{
		return equipment;
	}

	@Override
	protected void initContent(Equipment item, DiasporaContext context, Installation installation)
	{
		item.init(context, installation);
	}

	@Override
	protected void recoverContent(Equipment item)
	{
		item.recover();
	}

	@Override
	protected boolean isContentComplete(Equipment item)
	{
		return item.isComplete();
	}

	@Override
	protected boolean isContentSuspended(Equipment item)
	{
		return item.isConstructionSuspended();
	}

	@Override
	protected long getContentAllocatedModules(Equipment item)
	{
		return item.getAllocatedModules();
	}

	@Override
	protected void updateContentAllocatedModules(Equipment item, long allocatedModules)
	{
		item.updateAllocatedModules(allocatedModules);
	}

	@Override
	protected void destroyContentModules(Equipment item, long modulesDestroyed)
	{
		item.destroyModules(modulesDestroyed);
	}
}
