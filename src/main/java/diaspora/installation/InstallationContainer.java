/*
 * Services that an installation reaches through the object that holds it. These are hardpoints,
 * the freight store, extension cost and refund, faction, fleet, solar and resource-zone lookups,
 * inhabitant counts, and hooks fired when the hull, equipment, dock, shipyard, factories or
 * facilities change. In these files, the accommodation model uses the inhabitant methods and the
 * cargo bay model uses the freight store.
 */
package diaspora.installation;

import diaspora.destructable.Destructable;
import diaspora.faction.Faction;
import diaspora.freight.FreightItem;
import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;
import diaspora.hardpoint.MountingList;
import diaspora.installation.factory.Factory;
import diaspora.installation.research.Facility;
import diaspora.resource.ResourceZone;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.Designation;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.member.SkillModel;

import java.util.Collection;
import java.util.List;

public interface InstallationContainer extends Destructable
{
	public MountingList getHardpoints();
	public FreightStore getFreightStore();
	public List<ManifestItem> getModuleExtensionCost();
	public List<FreightItem> getModuleDeconstructionRefund();
	public long getExtensionConstructionTimeMillans();
	public void fireHullModelUpdated();
	public void fireEquipmentUpdated();
	public void fireDockContentsChanged();
	public void fireShipyardContentsChanged();
	public void fireFactoryAdded(Factory factory);
	public void fireFactoryRemoved(Factory factory);
	public void fireFacilityAdded(Facility facility);
	public void fireFacilityRemoved(Facility facility);
	public boolean isMobile();
	public Fleet getFleet();
	public Faction getFaction();
	public SolarModel getSolarModel();
	public FleetMember getFleetMember();
	public String getName();
	public Designation getDesignation();
	public ResourceZone getResourceZone();
	public Collection<ResourceZone> getResourceZones();
	public ResourceZone getResourceZone(FreightType input);
	/**
	 * The accommodation model calls this with a truncated share of the inhabitants when modules
	 * are destroyed.
	 */
	public void killInhabitants(long val);
	/**
	 * The accommodation model compares this with getTotalAccommodation to decide whether modules
	 * may be removed.
	 */
	public long getTotalInhabitants();
	/**
	 * The divisor in the accommodation model's kill share, and the upper limit for inhabitants
	 * when modules are removed.
	 */
	public long getTotalAccommodation();
	public AttributeModel getAttributeModel();
	public SkillModel getSkillModel();
}
