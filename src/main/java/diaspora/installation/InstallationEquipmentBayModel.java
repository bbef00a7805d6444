package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Equipment bay modules of an installation and the equipment (drives, armour, deflectors, EPM)
 * fitted in them. Built bay modules are handed out to the equipment by checkAllocation, and each
 * piece then constructs up to its allocation.
 */
public class InstallationEquipmentBayModel extends AbstractInstallationGenericModel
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
				DECONSTRUCTION_REFUND = new LinkedList<FreightItem>();
		for(ManifestItem item : CONSTRUCTION_MANIFEST)
			DECONSTRUCTION_REFUND.add(new FreightItem(item.getType(), item.getVolume()));
	}

	private List<Equipment> equipment = new LinkedList<Equipment>();
	private boolean contentsRecovered = false;

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
		contentsRecovered = false;
		for(Equipment item : equipment)
			item.init(context, installation);
	}

	@Override
	public void recover()
	{
		super.recover();
		// Like the module construction, the contents are recovered once per init.
		if(contentsRecovered)
			return;
		contentsRecovered = true;
		for(Equipment item : new ArrayList<Equipment>(equipment))
			item.recover();
	}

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
		for(Equipment item : equipment)
		{
			if(!item.isComplete() || item.getModules() != item.getSpecifiedModules())
				return false;
		}
		return true;
	}

	/**
	 * Hands built bay modules that no equipment holds yet to equipment whose allocation is short
	 * of its specification. Equipment with construction suspended first gives back the
	 * allocation it has not built on.
	 */
	public void checkAllocation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(installation == null || installation.isDestroyed())
				return;
			for(Equipment item : equipment)
			{
				if(item.isConstructionSuspended() && item.getAllocatedModules() > item.getModules())
					item.updateAllocatedModules(item.getModules());
			}
			long free = modules - getEquipmentAllocatedModules();
			for(Equipment item : equipment)
			{
				if(free <= 0L)
					break;
				if(item.isConstructionSuspended())
					continue;
				final long wanted = item.getSpecifiedModules() - item.getAllocatedModules();
				if(wanted > 0L)
				{
					final long granted = Math.min(wanted, free);
					item.updateAllocatedModules(item.getAllocatedModules() + granted);
					free -= granted;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	private long getEquipmentAllocatedModules()
	{
		long total = 0L;
		for(Equipment item : equipment)
			total += Math.max(item.getModules(), item.getAllocatedModules());
		return total;
	}

	/**
	 * Tells the installation's holder that its equipment changed.
	 */
	public void fireTaskUpdated()
	{
		if(installation != null && installation.getInstallationContainer() != null)
			installation.getInstallationContainer().fireEquipmentUpdated();
	}

	/**
	 * Newly built bay modules can be handed to the equipment at once.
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

	/**
	 * Only modules no equipment holds may be deconstructed.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		return modules - getEquipmentAllocatedModules();
	}

	/**
	 * Modules no equipment holds are lost first; the rest is taken from the equipment in
	 * proportion to its size, rounding up.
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
			long fromEquipment = modulesDestroyed - Math.max(0L, modules - getEquipmentAllocatedModules());
			long equipmentModules = 0L;
			for(Equipment item : equipment)
				equipmentModules += item.getModules();
			if(fromEquipment > 0L && equipmentModules > 0L)
			{
				long remaining = fromEquipment;
				for(Equipment item : new ArrayList<Equipment>(equipment))
				{
					if(remaining <= 0L)
						break;
					final long share = Math.min(remaining, Math.min(item.getModules(),
						(long) Math.ceil((double) fromEquipment * item.getModules() / equipmentModules)));
					if(share > 0L)
					{
						item.destroyModules(share);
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
