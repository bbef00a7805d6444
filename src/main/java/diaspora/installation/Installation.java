package diaspora.installation;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Everything a station, base or ship carries inside its hull: the hull itself (real estate) and
 * the module types built in it. Built hull modules are handed out to the module types by
 * checkAllocation, and each type then constructs up to its allocation.
 */
public class Installation implements Destructable
{
	private InstallationContainer installationContainer;
	/**
	 * Set only by destroy. isDestroyed also reports true once the container is destroyed.
	 */
	private boolean destroyed = false;

	private InstallationRealEstateModel realEstateModel = new InstallationRealEstateModel();
	private InstallationEquipmentBayModel equipmentBayModel = new InstallationEquipmentBayModel();
	private InstallationIndustrialModel industrialModel = new InstallationIndustrialModel();
	private InstallationResearchModel researchModel = new InstallationResearchModel();
	private InstallationCargoBayModel cargoBayModel = new InstallationCargoBayModel();
	private InstallationDockModel dockModel = new InstallationDockModel();
	private InstallationShipyardModel shipyardModel = new InstallationShipyardModel();
	private InstallationAccommodationModel accommodationModel = new InstallationAccommodationModel();
	private InstallationRecreationModel recreationModel = new InstallationRecreationModel();

	public Installation()
	{
	}

	/**
	 * Attaches the installation and every model to the container; call recover afterwards to
	 * start or resume construction.
	 */
	public void init(DiasporaContext context, InstallationContainer installationContainer)
	{
		this.installationContainer = installationContainer;
		// The hull model is not in getModels, so it is initialized separately.
		realEstateModel.init(context, this);
		for(InstallationGenericModel model : getModels())
			model.init(context, this);
	}

	public void recover()
	{
		// The hull model is not in getModels, so it is recovered separately.
		realEstateModel.recover();
		for(InstallationGenericModel model : getModels())
			model.recover();
	}

	public InstallationContainer getInstallationContainer()
	{
		return installationContainer;
	}

	/**
	 * The module types in the order they are served by checkAllocation: equipment first, so
	 * drives and defences are built before anything else.
	 */
	private InstallationGenericModel[] getModels()
	{
		return new InstallationGenericModel[] {
			equipmentBayModel,
			cargoBayModel,
			dockModel,
			shipyardModel,
			accommodationModel,
			recreationModel,
			industrialModel,
			researchModel
		};
	}

	private final ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	/**
	 * Hands built hull modules that no module type holds yet to the types whose allocation is
	 * short of their specification, in the order of getModels. Example: 100 built hull modules,
	 * 70 allocated, cargo specified 40 with 30 allocated gets 10, leaving 20 for the next types.
	 */
	public void checkAllocation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(isDestroyed())
				return;
			// This is negative when allocations exceed the built hull modules, for instance after
			// destroyModules shrinks the hull. No type is granted anything then.
			long free = realEstateModel.getModules() - getTotalAllocatedModules();
			for(InstallationGenericModel model : getModels())
			{
				// Once nothing is free, later types in getModels get nothing, so their order sets
				// who waits.
				if(free <= 0L)
					break;
				final long wanted = model.getSpecifiedModules() - model.getAllocatedModules();
				if(wanted > 0L)
				{
					// A grant never exceeds what is free, so this pass never pushes the total
					// allocation past the built hull.
					final long granted = Math.min(wanted, free);
					model.updateAllocatedModules(model.getAllocatedModules() + granted);
					free -= granted;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Hull modules allocated to the module types.
	 */
	public long getTotalAllocatedModules()
	{
		long total = 0L;
		for(InstallationGenericModel model : getModels())
			total += model.getAllocatedModules();
		return total;
	}

	/**
	 * Hull modules the module types are specified to take.
	 */
	public long getTotalSpecifiedModules()
	{
		long total = 0L;
		for(InstallationGenericModel model : getModels())
			total += model.getSpecifiedModules();
		return total;
	}

	/**
	 * Hull modules in use: for each type the larger of its built and allocated modules, so
	 * modules reserved for construction count as used.
	 */
	public long getTotalUsedModules()
	{
		long total = 0L;
		for(InstallationGenericModel model : getModels())
			total += Math.max(model.getModules(), model.getAllocatedModules());
		return total;
	}

	/**
	 * Destroys hull modules, for instance through damage. Modules no type uses go first; the rest
	 * is taken from the module types in proportion to their built modules, rounding up. No
	 * materials are recovered.
	 */
	public void destroyModules(long count)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Zero or negative counts change nothing and fire no update.
			if(count <= 0L)
				return;
			// No more than the built hull can be destroyed.
			count = Math.min(count, realEstateModel.getModules());
			// Unused hull modules absorb the loss first. Example: hull 100, used 80, count 30
			// takes 20 unused and 10 from the types. If used exceeds the hull, the max gives 0 and
			// all of count comes from the types.
			long fromModels = count - Math.max(0L, realEstateModel.getModules() - getTotalUsedModules());
			long totalBuilt = 0L;
			for(InstallationGenericModel model : getModels())
				totalBuilt += model.getModules();
			// With no built modules in any type there is nothing to take. This also avoids
			// dividing by zero.
			if(fromModels > 0L && totalBuilt > 0L)
			{
				long remaining = Math.min(fromModels, totalBuilt);
				for(InstallationGenericModel model : getModels())
				{
					if(remaining <= 0L)
						break;
					// Example: fromModels 10, totalBuilt 30, a type with 10 built gets ceil(100 /
					// 30) = 4. Because of rounding up, earlier types in getModels can take more
					// than their share, and remaining then leaves less for later ones.
					final long share = Math.min(remaining, Math.min(model.getModules(),
						(long) Math.ceil((double) fromModels * model.getModules() / totalBuilt)));
					if(share > 0L)
					{
						model.destroyModules(share);
						remaining -= share;
					}
				}
			}
			// The hull loses the full count even if the types lost fewer modules.
			realEstateModel.setModules(realEstateModel.getModules() - count);
			installationContainer.fireHullModelUpdated();
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Multiplies the specified size of the hull, of every module type and of every factory,
	 * facility and piece of equipment, so the installation grows in proportion. Multipliers below
	 * 2 leave it unchanged.
	 */
	public void scale(int multiplier)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Multipliers of 1, 0 and below return here.
			if(multiplier < 2)
				return;
			realEstateModel.scale(multiplier);
			for(InstallationGenericModel model : getModels())
				model.scale(multiplier);
			// Factories, facilities and equipment are gathered into one list so they are scaled
			// alike.
			final List<Extendable> contents = new ArrayList<Extendable>(industrialModel.getFactories());
			contents.addAll(researchModel.getFacilities());
			contents.addAll(equipmentBayModel.getEquipment());
			for(Extendable content : contents)
				content.incAndGetSpecifiedModules(content.getSpecifiedModules() * (multiplier - 1));
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * A shortage of spare parts destroys modules of every type by a statistical test against the
	 * shortfall.
	 */
	public void sparesShortfall(double shortfall)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			for(InstallationGenericModel model : getModels())
				model.sparesShortfall(shortfall);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Marks the installation destroyed, which stops all construction and manufacturing, and
	 * destroys its factories and facilities.
	 */
	@Override
	public void destroy()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// A second call does nothing, so factories and facilities are destroyed once.
			if(destroyed)
				return;
			destroyed = true;
			// Each factory or facility removes itself from its model, so the lists are copied.
			for(Factory factory : new ArrayList<Factory>(industrialModel.getFactories()))
			{
				if(!factory.isDestroyed())
					factory.destroy();
			}
			for(Facility facility : new ArrayList<Facility>(researchModel.getFacilities()))
			{
				if(!facility.isDestroyed())
					facility.destroy();
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * An installation counts as destroyed once destroyed itself or once its container is.
	 */
	@Override
	public boolean isDestroyed()
	{
		return destroyed || (installationContainer != null && installationContainer.isDestroyed());
	}

	public InstallationRealEstateModel getRealEstateModel()
	{
		return realEstateModel;
	}

	public void setRealEstateModel(InstallationRealEstateModel realEstateModel)
	{
		this.realEstateModel = realEstateModel;
	}

	public InstallationEquipmentBayModel getEquipmentBayModel()
	{
		return equipmentBayModel;
	}

	public void setEquipmentBayModel(InstallationEquipmentBayModel equipmentBayModel)
	{
		this.equipmentBayModel = equipmentBayModel;
	}

	public InstallationIndustrialModel getIndustrialModel()
	{
		return industrialModel;
	}

	public void setIndustrialModel(InstallationIndustrialModel industrialModel)
	{
		this.industrialModel = industrialModel;
	}

	public InstallationResearchModel getResearchModel()
	{
		return researchModel;
	}

	public void setResearchModel(InstallationResearchModel researchModel)
	{
		this.researchModel = researchModel;
	}

	public InstallationCargoBayModel getCargoBayModel()
	{
		return cargoBayModel;
	}

	public void setCargoBayModel(InstallationCargoBayModel cargoBayModel)
	{
		this.cargoBayModel = cargoBayModel;
	}

	public InstallationDockModel getDockModel()
	{
		return dockModel;
	}

	public void setDockModel(InstallationDockModel dockModel)
	{
		this.dockModel = dockModel;
	}

	public InstallationShipyardModel getShipyardModel()
	{
		return shipyardModel;
	}

	public void setShipyardModel(InstallationShipyardModel shipyardModel)
	{
		this.shipyardModel = shipyardModel;
	}

	public InstallationAccommodationModel getAccommodationModel()
	{
		return accommodationModel;
	}

	public void setAccommodationModel(InstallationAccommodationModel accommodationModel)
	{
		this.accommodationModel = accommodationModel;
	}

	public InstallationRecreationModel getRecreationModel()
	{
		return recreationModel;
	}

	public void setRecreationModel(InstallationRecreationModel recreationModel)
	{
		this.recreationModel = recreationModel;
	}
}
