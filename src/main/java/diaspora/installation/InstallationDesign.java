package diaspora.installation;

import diaspora.installation.equipment.Equipment;
import diaspora.installation.equipment.EquipmentDesign;
import diaspora.installation.factory.Factory;
import diaspora.installation.factory.FactoryDesign;
import diaspora.installation.research.Facility;
import diaspora.installation.research.FacilityDesign;

import java.util.LinkedList;
import java.util.List;

/**
 * Blueprint of an installation: the modules of each type, the factory, facility and equipment
 * designs, and vacant modules left unassigned. The hull (real estate) size is the sum of them all.
 */
public class InstallationDesign
{
	/**
	 * Vacant modules add to the hull size only. No module type is specified with them.
	 */
	private long vacantRealEstateModules = 0L;
	private long cargoModules = 0L;
	private long dockModules = 0L;
	private long shipyardModules = 0L;
	private long accommodationModules = 0L;
	private long recreationModules = 0L;
	/**
	 * The getters return these lists themselves, so a caller's changes alter the design.
	 */
	private List<FactoryDesign> factoryDesigns = new LinkedList<FactoryDesign>();
	private List<FacilityDesign> facilityDesigns = new LinkedList<FacilityDesign>();
	private List<EquipmentDesign> equipmentDesigns = new LinkedList<EquipmentDesign>();

	public InstallationDesign()
	{
	}

	/**
	 * Hull modules needed to hold every module of the design, vacant ones included.
	 */
	public long getRealEstateModules()
	{
		// The parts are added without any check, so a negative count lowers the hull size.
		return vacantRealEstateModules
			+ cargoModules
			+ dockModules
			+ shipyardModules
			+ accommodationModules
			+ recreationModules
			+ getIndustrialModules()
			+ getResearchModules()
			+ getEquipmentModules();
	}

	public long getVacantRealEstateModules()
	{
		return vacantRealEstateModules;
	}

	public void setVacantRealEstateModules(long vacantRealEstateModules)
	{
		this.vacantRealEstateModules = vacantRealEstateModules;
	}

	public long getCargoModules()
	{
		return cargoModules;
	}

	public void setCargoModules(long cargoModules)
	{
		this.cargoModules = cargoModules;
	}

	public long getDockModules()
	{
		return dockModules;
	}

	public void setDockModules(long dockModules)
	{
		this.dockModules = dockModules;
	}

	public long getShipyardModules()
	{
		return shipyardModules;
	}

	public void setShipyardModules(long shipyardModules)
	{
		this.shipyardModules = shipyardModules;
	}

	public long getAccommodationModules()
	{
		return accommodationModules;
	}

	public void setAccommodationModules(long accommodationModules)
	{
		this.accommodationModules = accommodationModules;
	}

	public long getRecreationModules()
	{
		return recreationModules;
	}

	public void setRecreationModules(long recreationModules)
	{
		this.recreationModules = recreationModules;
	}

	/**
	 * Industrial modules: the sum of the factory designs' modules.
	 */
	public long getIndustrialModules()
	{
		long total = 0L;
		for(FactoryDesign design : factoryDesigns)
			total += design.getModules();
		return total;
	}

	/**
	 * Research modules: the sum of the facility designs' modules.
	 */
	public long getResearchModules()
	{
		long total = 0L;
		for(FacilityDesign design : facilityDesigns)
			total += design.getModules();
		return total;
	}

	/**
	 * Equipment bay modules: the sum of the equipment designs' modules.
	 */
	public long getEquipmentModules()
	{
		long total = 0L;
		for(EquipmentDesign design : equipmentDesigns)
			total += design.getModules();
		return total;
	}

	public List<FactoryDesign> getFactoryDesigns()
	{
		return factoryDesigns;
	}

	public void setFactoryDesigns(List<FactoryDesign> factoryDesigns)
	{
		this.factoryDesigns = factoryDesigns;
	}

	public List<FacilityDesign> getFacilityDesigns()
	{
		return facilityDesigns;
	}

	public void setFacilityDesigns(List<FacilityDesign> facilityDesigns)
	{
		this.facilityDesigns = facilityDesigns;
	}

	public List<EquipmentDesign> getEquipmentDesigns()
	{
		return equipmentDesigns;
	}

	public void setEquipmentDesigns(List<EquipmentDesign> equipmentDesigns)
	{
		this.equipmentDesigns = equipmentDesigns;
	}

	public void addEquipmentDesign(EquipmentDesign equipmentDesign)
	{
		equipmentDesigns.add(equipmentDesign);
	}

	/**
	 * Creates an empty installation specified to this design: every module type, factory,
	 * facility and piece of equipment is specified at its design size with nothing built, so
	 * construction starts once the hull is allocated (see InstallationConstruction). Vacant
	 * factory and facility designs create nothing.
	 */
	public Installation createInstallation()
	{
		final Installation installation = new Installation();
		installation.getCargoBayModel().setSpecifiedModules(cargoModules);
		installation.getDockModel().setSpecifiedModules(dockModules);
		installation.getShipyardModel().setSpecifiedModules(shipyardModules);
		installation.getAccommodationModel().setSpecifiedModules(accommodationModules);
		installation.getRecreationModel().setSpecifiedModules(recreationModules);
		// Industrial, research and equipment sizes are the sums over their designs. Changing a
		// design's modules therefore changes these sizes.
		installation.getIndustrialModel().setSpecifiedModules(getIndustrialModules());
		installation.getResearchModel().setSpecifiedModules(getResearchModules());
		installation.getEquipmentBayModel().setSpecifiedModules(getEquipmentModules());

		final List<Factory> factories = new LinkedList<Factory>();
		for(FactoryDesign design : factoryDesigns)
		{
			final Factory factory = design.createFactory();
			// A design that creates no factory still counts its modules in the industrial size set
			// above.
			if(factory != null)
				factories.add(factory);
		}
		installation.getIndustrialModel().setFactories(factories);

		final List<Facility> facilities = new LinkedList<Facility>();
		for(FacilityDesign design : facilityDesigns)
		{
			final Facility facility = design.createFacility();
			if(facility != null)
				facilities.add(facility);
		}
		installation.getResearchModel().setFacilities(facilities);

		final List<Equipment> equipment = new LinkedList<Equipment>();
		// Equipment designs are not checked for null. Each design adds one piece.
		for(EquipmentDesign design : equipmentDesigns)
			equipment.add(design.createEquipment());
		installation.getEquipmentBayModel().setEquipment(equipment);
		return installation;
	}
}
