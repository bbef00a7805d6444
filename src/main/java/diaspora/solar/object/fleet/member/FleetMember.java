/*
 * Defines what every fleet member exposes: identity, name and designation; its fleet and docking
 * links; hull-derived figures such as volume, acceleration and ranges; armour, deflector and EPM
 * combat values; and access to its attribute, skill, munition, dock and shipyard models. It also
 * declares listener registration alongside a set of fire methods for dock, shipyard, equipment,
 * hull, factory and facility changes, plus the init, recover and recoverFleet lifecycle calls.
 * Many getters share names and types with FleetMemberHullModel's.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.faction.Faction;
import diaspora.freight.FreightStore;
import diaspora.hardpoint.EmplacementType;
import diaspora.hardpoint.HardpointContainer;
import diaspora.hardpoint.MountingList;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.installation.InstallationShipyardModel;
import diaspora.installation.ShipyardSummary;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;
import diaspora.solar.object.fleet.Fleet;

import java.util.List;

/**
 * Ships, Jump gates, stations, and other fleet members
 */
public interface FleetMember extends Destructable, HardpointContainer {

	void init(DiasporaContext context);

	/**
	 * Special usecase recovery method for game loading
	 *
	 * @param fleet
	 */
	void recoverFleet(Fleet fleet);

	void recover();

	long getUID();

	void setUID(long uid);

	void setName(String name);

	String getName();

	void setDesignation(Designation d);

	Designation getDesignation();

	void setFleet(Fleet aFleet);

	/**
	 * May return null; FleetMemberInfoGenerator treats a null fleet as meaning no parent and no
	 * name editing.
	 */
	Fleet getFleet();

	long getVolume();

	long getSpecifiedVolume();

	boolean isExtensible();

	void scale(int scale);

	void addFleetMemberListener(FleetMemberListener listener);

	void removeFleetMemberListener(FleetMemberListener listener);

	FleetMember getDockedWith();

	boolean setDocked(FleetMember member);

	void undock();

	AttributeModel getAttributeModel();

	SkillModel getSkillModel();

	void suspendConstruction(boolean suspend);

	boolean isConstructionSuspended();

	/**
	 * The returned summary is the cell value that DockSummaryRenderer draws.
	 */
	DockSummary getDockSummary();

	ShipyardSummary getShipyardSummary();

	DockModel getDockModel();

	InstallationShipyardModel getShipyardModel();

	void fireDockContentsChanged();

	void fireShipyardContentsChanged();

	void fireEquipmentUpdated();

	void fireHullModelUpdated();

	void fireFactoryAdded(Factory factory);

	void fireFactoryRemoved(Factory factory);

	void fireFacilityAdded(Facility facility);

	void fireFacilityRemoved(Facility facility);

	int getHullClass();

	boolean isMobile();

	CapabilitiesView getCapabilitiesView();

	long getThreatValue();

	void healAll();

	void rearm();

	double getAcceleration();

	double getAccelerationInG();

	DoubleProperty getAccelerationInGProperty();

	DoubleProperty getJumpDriveRangeProperty();

	InfoPanel getConfigurationPanel();

	long getDamage();

	String getType();

	String getTypeClass();

	long getCargoCapacity();

	long getInhabitantCapacity();

	long getRecreationModules();

	double getJumpDriveRange();

	double getSEWRange();

	double getDredgeFactor();

	double getInfrastructureFactor();

	double getWarpBoost();

	MountingList getHardpoints();

	List<Factory> getFactories();

	List<Facility> getFacilities();

	boolean checkSoulIntegrity();

	void receiveDamage(long damage);

	boolean generateMirrorField();

	boolean installAblativeArmour();

	double getArmourStrength();

	double getDesiredArmourStrength();

	double getArmourResistanceMultiplier(EmplacementType type);

	double getDeflectorFieldStrength();

	double getDesiredDeflectorFieldStrength();

	double getDeflectorResistanceMultiplier(EmplacementType type);

	double getDeflectorStabiliserBoost();

	double getAntiMatterYieldMultiplier();

	double getNovaYieldMultiplier();

	double getEMYieldMultiplier();

	double getDissociatorYieldMultiplier();

	int getTargettingBonus();

	int getEvasionBonus();

	double getEPMStrength();

	double getDesiredEPMStrength();

	double getEPMAgencyBoost();

	double getEPMResistanceMultiplier();

	double getHullResistanceMultiplier(EmplacementType type);

	boolean containsInstallation(Installation installation);

	long getDesiredRepair();

	void repair(long volume);

	/**
	 * DefaultMunitionModel is one implementation, and it derives its desired stock levels from the
	 * hull model.
	 */
	MunitionModel getMunitionModel();

	long getMaintenance();

	double getMaintenanceSCU();

	boolean isSovereign();

	/**
	 * FleetMemberHardpointCapacityTableModel compares the specified limits against the
	 * getHardpoints() totals to show used and free hardpoint capacity.
	 */
	int getHardpointCountLimit();

	long getHardpointVolumeLimit();

	int getSpecifiedHardpointCountLimit();

	long getSpecifiedHardpointVolumeLimit();

	void updateFactionKnowledge(Faction f);

	void addLoot(FreightStore fs, double range);

	InfoGenerator getInfoGenerator();

	/**
	 * FleetMemberInfoGenerator returns this list unchanged as its panels.
	 */
	List<InfoPanel> getInfoPanels();

	/**
	 * Maintenance or fuel
	 */
	void sparesShortfall(double supplyRatio);

	long getExportPrice();

	ResourceZone getResourceZone();

	void bottleneckThresholdUpdated();

}
