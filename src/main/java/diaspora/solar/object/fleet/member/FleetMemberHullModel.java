/*
 * Contract for the hull part of a fleet member. It is initialised with its owning member and
 * context, and supplies performance figures, capacities, the installation, and the munition,
 * attribute and skill models.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.destructable.Destructable;
import diaspora.faction.FactionKnowledge;
import diaspora.hardpoint.HardpointContainer;
import diaspora.info.InfoPanel;
import diaspora.installation.Installation;
import diaspora.renderer.DoubleProperty;
import diaspora.resource.ResourceZone;

public interface FleetMemberHullModel extends Destructable, HardpointContainer {

	void init(FleetMember fleetMember, DiasporaContext context);

	void recover();

	String getType();

	String getTypeClass();

	double getAcceleration();

	double getAccelerationInG();

	double getJumpDriveRange();

	double getSEWRange();

	double getDredgeFactor();

	double getInfrastructureFactor();

	double getWarpBoost();

	DoubleProperty getAccelerationInGProperty();

	DoubleProperty getJumpDriveRangeProperty();

	/**
	 * DefaultMunitionModel reads this installation's equipment bay for its deflector and armour
	 * module counts.
	 */
	Installation getInstallation();

	long getVolume();

	long getSpecifiedVolume();

	long getDamage();

	long getCargoCapacity();

	long getAccommodation();

	void fireDockContentsChanged();

	void fireHullModelUpdated();

	/**
	 * has a jump drive
	 */
	boolean isMobile();

	InfoPanel getConfigurationPanel();

	MunitionModel getMunitionModel();

	AttributeModel getAttributeModel();

	SkillModel getSkillModel();

	boolean isSovereign();

	void updateFactionKnowledge(FactionKnowledge fk);

	boolean isExtensible();

	ResourceZone getResourceZone();

}
