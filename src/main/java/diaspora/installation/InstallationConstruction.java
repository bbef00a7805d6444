/*
 * Tracks progress in building an installation against its InstallationDesign. update() recomputes
 * the cached counts and flags. The task total adds up the designed counts of nine module
 * categories plus the modules of each factory, facility and equipment design. The completed count
 * adds up the built counterparts from the installation's models. setInstallation and
 * setInstallationDesign must be called before init or update. startConstruction allocates the
 * designed real estate and then refreshes.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.research.Facility;
import diaspora.installation.research.FacilityDesign;

import java.util.List;

public class InstallationConstruction
{
	private Installation installation;
	private DiasporaContext context;
	private InstallationDesign installationDesign;
	
	/**
	 * These counts and flags are only as current as the last call to update.
	 */
	private long tasksTotal = 0;
	private long tasksComplete = 0;
	private boolean constructionStarted = false;
	private boolean realEstateComplete = false;
	private boolean modulesComplete = false;
	private boolean fittingsComplete = false;
	private boolean equipmentComplete = false;
	
	/**
	 * init forwards to the installation, so setInstallation must already have been called.
	 */
	public void init(DiasporaContext context, InstallationContainer installationContainer)
	{
		this.context = context;
		this.installation.init(context, installationContainer);
	}
	
	public void recover()
	{
		this.installation.recover();
		// Refreshes the cached progress so that it reflects the recovered state.
		update();
	}
	
	public void update()
	{
		// For example, a design with 4 real-estate modules, 2 cargo modules and one factory design
		// of 3 modules gives 9 tasks.
		tasksTotal = (installationDesign.getRealEstateModules()
			+ installationDesign.getCargoModules()
			+ installationDesign.getDockModules()
			+ installationDesign.getShipyardModules()
			+ installationDesign.getEquipmentModules()
			+ installationDesign.getIndustrialModules()
			+ installationDesign.getResearchModules()
			+ installationDesign.getAccommodationModules()
			+ installationDesign.getRecreationModules()
			+ getFittingsTasksTotal());
		tasksComplete = (installation.getRealEstateModel().getModules()
			+ installation.getCargoBayModel().getModules()
			+ installation.getDockModel().getModules()
			+ installation.getShipyardModel().getModules()
			+ installation.getEquipmentBayModel().getModules()
			+ installation.getIndustrialModel().getModules()
			+ installation.getResearchModel().getModules()
			+ installation.getAccommodationModel().getModules()
			+ installation.getRecreationModel().getModules()
			+ getFittingsTasksComplete());
		// Construction counts as started only when the allocated real estate exactly equals the
		// design, which startConstruction brings about.
		constructionStarted = installation.getRealEstateModel().getAllocatedModules() == installationDesign.getRealEstateModules();
		realEstateComplete = constructionStarted && installation.getRealEstateModel().isComplete();
		// Real estate is not part of this check. Every other category must exactly match the
		// design, so having more modules than designed also counts as incomplete.
		modulesComplete = installation.getEquipmentBayModel().getModules() == installationDesign.getEquipmentModules()
			&& installation.getCargoBayModel().getModules() == installationDesign.getCargoModules()
			&& installation.getDockModel().getModules() == installationDesign.getDockModules()
			&& installation.getShipyardModel().getModules() == installationDesign.getShipyardModules()
			&& installation.getAccommodationModel().getModules() == installationDesign.getAccommodationModules()
			&& installation.getRecreationModel().getModules() == installationDesign.getRecreationModules()
			&& installation.getIndustrialModel().getModules() == installationDesign.getIndustrialModules()
			&& installation.getResearchModel().getModules() == installationDesign.getResearchModules();
		// Fittings count as complete only after all modules are, and only when factories,
		// facilities and equipment all report complete.
		fittingsComplete = modulesComplete && installation.getIndustrialModel().areFactoriesComplete() && installation.getResearchModel().areFacilitiesComplete() && installation.getEquipmentBayModel().isEquipmentComplete();
	}

	public List<FactoryDesign> getFactoryDesigns()
	{
		return installationDesign.getFactoryDesigns();
	}

	public List<FacilityDesign> getFacilityDesigns()
	{
		return installationDesign.getFacilityDesigns();
	}

	public List<EquipmentDesign> getEquipmentDesigns()
	{
		return installationDesign.getEquipmentDesigns();
	}

	public InstallationDesign getInstallationDesign()
	{
		return installationDesign;
	}

	public void setInstallationDesign(InstallationDesign installationDesign)
	{
		this.installationDesign = installationDesign;
	}

	public Installation getInstallation()
	{
		return installation;
	}

	public void setInstallation(Installation installation)
	{
		this.installation = installation;
	}

	public boolean isConstructionStarted()
	{
		return constructionStarted;
	}

	public boolean isRealEstateComplete()
	{
		return realEstateComplete;
	}
	
	public boolean areModulesComplete()
	{
		return modulesComplete;
	}

	public long getTasksTotal()
	{
		return tasksTotal;
	}

	/**
	 * Design-side counterpart of getFittingsTasksComplete.
	 */
	private long getFittingsTasksTotal()
	{
		long total = 0;
		for(FactoryDesign fd: getFactoryDesigns())
		{
			total += fd.getModules();
		}
		for(FacilityDesign fd: getFacilityDesigns())
		{
			total += fd.getModules();
		}
		for(EquipmentDesign ed: getEquipmentDesigns())
		{
			total += ed.getModules();
		}
		return total;
	}
	
	public long getTasksComplete()
	{
		return tasksComplete;
	}

	public boolean areFittingsComplete()
	{
		return fittingsComplete;
	}
	
	/**
	 * Sums the modules of the built factories, facilities and equipment.
	 */
	private long getFittingsTasksComplete()
	{
		long total = 0;
		for(Factory factory: installation.getIndustrialModel().getFactories())
			total += factory.getModules();
		for(Facility facility: installation.getResearchModel().getFacilities())
			total += facility.getModules();
		for(Equipment equipment: installation.getEquipmentBayModel().getEquipment())
		{
			total += equipment.getModules();
		}
		return total;
	}

	/**
	 * Forwards to the installation without refreshing the cached progress; call update afterwards.
	 */
	public void destroy()
	{
		installation.destroy();
	}

	public void destroyModules(long mod)
	{
		installation.destroyModules(mod);
	}

	public void startConstruction()
	{
		// Allocating the designed real-estate modules makes constructionStarted true on the update
		// that follows.
		installation.getRealEstateModel().updateAllocatedModules(installationDesign.getRealEstateModules());
		update();
	}
}
